/*
 * Stand-in for the news portal's servers, which can't be reached from here. It serves every feed
 * the app reads (settings, TOP6, category lists, articles, the newspaper, videos, comments,
 * forecasts, photos) on port 80 of 127.0.0.1, routed by Host and path, rendered per request from a
 * data file: portal-data.xml beside this file, or the file named by the first argument or by
 * -Dportal.data. Posted comments are kept in memory. Runs with the JDK alone:
 *   java stubs/portal/NewsPortal.java [data.xml]
 * The app reaches it through stubs/hosts (-Djdk.net.hosts.file).
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class NewsPortal {
    static final String WWW = "http://www.news-portal.example";
    static final String IMG = "http://img.news.example/show_foto/";

    static class Comment {
        String name, date, text;
    }

    static class Item {
        String id, title, title2 = "", date = "", author = "", teaser = "", text = "", file = "", photo = "";
        int section;
        List<String[]> photos = new ArrayList<>();
        List<Comment> comments = new ArrayList<>();
    }

    static class Section {
        String id, title;
        List<Item> items = new ArrayList<>();
    }

    final List<Section> news = new ArrayList<>();
    final List<Section> paper = new ArrayList<>();
    final List<Section> videos = new ArrayList<>();
    final Map<String, Item> newsById = new HashMap<>(), paperById = new HashMap<>(), clipById = new HashMap<>();
    final List<String> top6 = new ArrayList<>(), opening = new ArrayList<>(), topVideos = new ArrayList<>();
    final Map<String, Element> cities = new LinkedHashMap<>();
    String paperDate, nr1, nr2;

    public static void main(String[] args) throws Exception {
        String data = args.length > 0 ? args[0] : System.getProperty("portal.data", "stubs/portal/portal-data.xml");
        NewsPortal portal = new NewsPortal(new File(data));
        int port = Integer.getInteger("portal.port", 80);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", portal::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("news portal stand-in on 127.0.0.1:" + port + " from " + data);
    }

    NewsPortal(File data) throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(data);
        Element root = doc.getDocumentElement();
        for (Element c : children(child(root, "news"), "category")) {
            news.add(section(c, newsById));
        }
        top6.addAll(words(child(root, "news").getAttribute("top6")));
        Element p = child(root, "newspaper");
        paperDate = p.getAttribute("date");
        nr1 = p.getAttribute("nr1");
        nr2 = p.getAttribute("nr2");
        opening.addAll(words(p.getAttribute("opening")));
        for (Element c : children(p, "section")) {
            Section s = section(c, paperById);
            s.items.forEach(i -> i.section = paper.size() + 1);
            paper.add(s);
        }
        Element v = child(root, "videos");
        topVideos.addAll(words(v.getAttribute("top")));
        for (Element c : children(v, "category")) {
            videos.add(section(c, clipById));
        }
        for (Element c : children(child(root, "weather"), "city")) {
            cities.put(c.getAttribute("id"), c);
        }
    }

    static Section section(Element c, Map<String, Item> byId) {
        Section s = new Section();
        s.id = c.getAttribute("id");
        s.title = c.getAttribute("title");
        for (Element a : children(c, "article")) {
            Item i = new Item();
            i.id = a.getAttribute("id");
            i.title = a.getAttribute("title");
            i.title2 = a.getAttribute("title2");
            i.date = a.getAttribute("date");
            i.author = a.getAttribute("author");
            i.file = a.getAttribute("file");
            Element t = child(a, "teaser");
            i.teaser = t == null ? "" : t.getTextContent().trim();
            Element x = child(a, "text");
            i.text = x == null ? "" : x.getTextContent().trim();
            for (Element ph : children(a, "photo")) {
                i.photos.add(new String[] {ph.getAttribute("id"), ph.getTextContent().trim()});
            }
            i.photo = i.photos.isEmpty() ? "" : i.photos.get(0)[0];
            for (Element ce : children(a, "comment")) {
                Comment cm = new Comment();
                cm.name = ce.getAttribute("name");
                cm.date = ce.getAttribute("date");
                cm.text = ce.getTextContent().trim();
                i.comments.add(cm);
            }
            s.items.add(i);
            byId.put(i.id, i);
        }
        return s;
    }

    static Element child(Element e, String name) {
        List<Element> l = children(e, name);
        return l.isEmpty() ? null : l.get(0);
    }

    static List<Element> children(Element e, String name) {
        List<Element> l = new ArrayList<>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && ((Element) n).getTagName().equals(name)) {
                l.add((Element) n);
            }
        }
        return l;
    }

    static List<String> words(String s) {
        List<String> l = new ArrayList<>();
        for (String w : s.trim().split("\\s+")) {
            if (!w.isEmpty()) {
                l.add(w);
            }
        }
        return l;
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static String el(String name, Object value) {
        return "<" + name + ">" + esc(String.valueOf(value)) + "</" + name + ">";
    }

    static Map<String, String> query(String q, Charset cs) {
        Map<String, String> m = new HashMap<>();
        if (q != null) {
            for (String pair : q.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    m.put(URLDecoder.decode(pair.substring(0, eq), cs), URLDecoder.decode(pair.substring(eq + 1), cs));
                }
            }
        }
        return m;
    }

    void handle(HttpExchange ex) throws IOException {
        String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = query(ex.getRequestURI().getRawQuery(), StandardCharsets.UTF_8);
        try {
            // Photos go out as octet-stream: the JVM's URL.getContent turns image/* into an AWT
            // image producer, where Android hands the app the stream it reads the cover from.
            if (host.equals("img.news.example") && path.equals("/show_foto/")) {
                send(ex, 200, "application/octet-stream", image(q.get("id"), q.get("s")));
                return;
            }
            String xml = null;
            synchronized (this) {
                if (host.equals("www1.newsportal.example") && path.equals("/_ixml/cache_orai_xml.asp")) {
                    xml = weather(q.get("miestas"));
                } else if (host.equals("www.news-portal.example")) {
                    xml = route(ex, path, q);
                }
            }
            if (xml == null) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "text/xml; charset=UTF-8",
                        ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + xml).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    String route(HttpExchange ex, String path, Map<String, String> q) throws IOException {
        switch (path) {
        case "/_ipad/settings.xml":
            return settings();
        case "/_ipad/top6.asp":
            return top6();
        case "/_ixml/xml/skiltys.xml": {
            StringBuilder b = new StringBuilder("<skiltys>");
            news.forEach(s -> b.append("<skiltis>").append(el("id", s.id)).append(el("pavadinimas", s.title)).append("</skiltis>"));
            return b.append("</skiltys>").toString();
        }
        case "/_ipad/news_str_by_skiltis.asp": {
            Section s = news.stream().filter(c -> c.id.equals(q.get("id"))).findFirst().orElse(null);
            if (s == null) {
                return null;
            }
            int kiek = q.containsKey("kiek") ? Integer.parseInt(q.get("kiek")) : s.items.size();
            StringBuilder b = new StringBuilder("<straipsniai>");
            s.items.stream().limit(kiek).forEach(i -> b.append(newsRow(i)));
            return b.append("</straipsniai>").toString();
        }
        case "/_ipad/straipsnis.asp":
            return article(newsById.get(q.get("id")), "tekstas");
        case "/_ipad/dienrastis.asp":
            return newspaper();
        case "/_ipad/dienrastis_str.asp":
            return article(paperById.get(q.get("id")), "textas_plain");
        case "/_ipad/video.asp":
            return videos();
        case "/_ipad/komentarai.asp":
            return comments(target(q.get("where"), q.get("id")), Integer.parseInt(q.get("nuo")), Integer.parseInt(q.get("iki")));
        case "/_ipad/insert_comment.asp": {
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            Charset cs = type.contains("charset=") ? Charset.forName(type.substring(type.indexOf("charset=") + 8).trim())
                    : StandardCharsets.UTF_8;
            Map<String, String> form = query(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1), cs);
            Item target = target(form.get("where"), form.get("id"));
            String name = form.getOrDefault("vardas", "").trim();
            String text = form.getOrDefault("komentaras", "").trim();
            boolean ok = target != null && !name.isEmpty() && !text.isEmpty();
            if (ok) {
                Comment c = new Comment();
                c.name = name;
                c.text = text;
                c.date = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
                target.comments.add(c);
            }
            return el("inserted", ok ? 1 : 0);
        }
        default:
            return null;
        }
    }

    Item target(String where, String id) {
        if ("news".equals(where)) {
            return newsById.get(id);
        } else if ("talrevio".equals(where)) {
            return paperById.get(id);
        } else if ("video".equals(where)) {
            return clipById.get(id);
        }
        return null;
    }

    String settings() {
        String photo = IMG + "?id=#FOTO_ID#&s=#SIZE#&f=";
        String comments = WWW + "/_ipad/komentarai.asp?id=#ID#&nuo=#NUO#&iki=#IKI#&where=";
        return "<settings>" + el("str_url", WWW + "/_ipad/straipsnis.asp?id=#STR_ID#")
                + el("top6_url", WWW + "/_ipad/top6.asp")
                + el("news_photo_url", photo + "4") + el("video_photo_url", photo + "2") + el("daily_photo_url", photo + "1")
                + el("news_comments_url", comments + "news") + el("video_comments_url", comments + "video")
                + el("lr_comments_url", comments + "talrevio")
                + el("video_list", WWW + "/_ipad/video.asp")
                + el("last_daily_url", WWW + "/_ipad/dienrastis.asp")
                + el("str_list_by_tema", WWW + "/_ipad/news_str_by_skiltis.asp?id=#ID#")
                + el("lr_first_page_img_url", IMG + "?id=#YYYYMMDD#&s=7&f=3")
                + el("daily_article_by_id", WWW + "/_ipad/dienrastis_str.asp?id=#ID#")
                + el("daily_articles", WWW + "/_ipad/dienrastis.asp") + "</settings>";
    }

    String newsRow(Item i) {
        return "<str>" + el("str_id", i.id) + el("pavadinimas", i.title) + el("tekstas", i.teaser) + el("data", i.date)
                + el("kiek", i.comments.size()) + el("foto_id", i.photo) + "</str>";
    }

    String top6() {
        StringBuilder b = new StringBuilder("<naujienos><top6>");
        top6.stream().map(newsById::get).forEach(i -> b.append(newsRow(i)));
        b.append("</top6><kiti_str>");
        for (Section s : news) {
            b.append("<tema>").append(el("id", s.id)).append(el("pavadinimas", s.title));
            s.items.stream().limit(3).forEach(i -> b.append(newsRow(i)));
            b.append("</tema>");
        }
        return b.append("</kiti_str></naujienos>").toString();
    }

    String article(Item i, String textTag) {
        if (i == null) {
            return null;
        }
        StringBuilder b = new StringBuilder("<straipsnis>");
        b.append(el("title", i.title)).append(el(textTag, i.text)).append(el("autorius", i.author)).append(el("data", i.date))
                .append(el("kiek", i.comments.size()));
        if (i.section > 0) {
            b.append(el("tema", i.section));
        }
        b.append("<fotos>");
        i.photos.forEach(p -> b.append("<foto>").append(el("id_foto", p[0])).append(el("foto_aprasas", p[1])).append("</foto>"));
        return b.append("</fotos></straipsnis>").toString();
    }

    String paperRow(Item i) {
        return "<str>" + el("str_id", i.id) + el("title", i.title) + el("title2", i.title2) + el("istrauka", i.teaser)
                + el("kiek", i.comments.size()) + el("id_foto", i.photo) + "</str>";
    }

    String newspaper() {
        StringBuilder b = new StringBuilder("<dienrastis>");
        b.append(el("data", paperDate)).append(el("nr1", nr1)).append(el("nr2", nr2));
        for (Section s : paper) {
            b.append("<skiltis>").append(el("pavadinimas", s.title));
            s.items.forEach(i -> b.append(paperRow(i)));
            b.append("</skiltis>");
        }
        b.append("<atidaromieji>");
        opening.stream().map(paperById::get).forEach(i -> b.append(paperRow(i)));
        return b.append("</atidaromieji></dienrastis>").toString();
    }

    String clip(Item i) {
        return "<clip>" + el("id", i.id) + el("pavadinimas", i.title) + el("tekstas", i.text) + el("koment_kiek", i.comments.size())
                + el("video_file", i.file) + el("foto_id", i.photo) + "</clip>";
    }

    String videos() {
        StringBuilder b = new StringBuilder("<video><top>");
        topVideos.stream().map(clipById::get).forEach(i -> b.append(clip(i)));
        b.append("</top><kiti>");
        for (Section s : videos) {
            b.append("<tema>").append(el("tema_id", s.id)).append(el("tema_pavadinimas", s.title));
            s.items.forEach(i -> b.append(clip(i)));
            b.append("</tema>");
        }
        return b.append("</kiti></video>").toString();
    }

    /** Comments nuo..iki, counted from the oldest, served newest first with their numbers. */
    String comments(Item i, int from, int to) {
        if (i == null) {
            return null;
        }
        StringBuilder b = new StringBuilder("<komentarai>");
        for (int n = Math.min(to, i.comments.size() - 1); n >= Math.max(from, 0); n--) {
            Comment c = i.comments.get(n);
            b.append("<komentaras>").append(el("nr", n + 1)).append(el("data", c.date)).append(el("vardas", c.name))
                    .append(el("tekstas", c.text)).append("</komentaras>");
        }
        return b.append("</komentarai>").toString();
    }

    String weather(String id) {
        Element c = cities.get(id);
        if (c == null) {
            return null;
        }
        StringBuilder b = new StringBuilder("<orai><miestas>");
        b.append(el("id", id)).append(el("pavadinimas", c.getAttribute("title"))).append("</miestas>");
        for (Element d : children(c, "day")) {
            b.append("<diena>").append(el("data", d.getAttribute("date"))).append(el("temp_diena", d.getAttribute("day")))
                    .append(el("temp_naktis", d.getAttribute("night")))
                    .append(el("ikona", IMG + "?id=orai" + d.getAttribute("icon") + "&s=2&f=0")).append("</diena>");
        }
        return b.append("</orai>").toString();
    }

    /** A small PNG, its side growing with the size code and its colour taken from the id. */
    static byte[] image(String id, String size) throws IOException {
        int side = 16 * (1 + Math.max(0, Math.min(8, size == null ? 1 : Integer.parseInt(size))));
        BufferedImage img = new BufferedImage(side, side, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((String.valueOf(id).hashCode() & 0xff) / 255f, 0.6f, 0.8f);
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
