/*
 * Parses a TOP6 XML document into the public cats list of Category objects, each holding Article
 * entries. startElement opens a preset TOP6 category on top6, a new category on each tema outside
 * an article, and a new Article on each str. endElement fills fields of the current article or
 * category from the buffered text and clears the buffer. The readingArticle flag decides whether
 * pavadinimas names an article or a category, and whether a tema tag opens or closes a category.
 * startDocument must run first to create the buffer.
 */
package lt.talrevio.data.mine;

import java.util.ArrayList;
import java.util.List;

import lt.talrevio.data.objects.Article;
import lt.talrevio.data.objects.Category;
import lt.talrevio.data.objects.Image;
import lt.talrevio.tab.AppSettings;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * News TOP6 items data parser.
 */
public class Top6Handler extends DefaultHandler {

    private StringBuilder builder;

    private AppSettings set = AppSettings.getSingletonObject();

    private String top6_tag = "top6";
    private String categories_tag = "kiti_str";

    private boolean readingTop6 = false;
    private boolean readingCats = false;
    private boolean readingArticle = false;

    /**
     * Result list read by callers after parsing; a category is appended when top6 or an outer tema
     * element closes.
     */
    public List<Category> cats = new ArrayList<Category>();

    private Category cat;
    private Article art;
    private List<Article> articles = new ArrayList<Article>();

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
        builder.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String name) throws SAXException {
        super.endElement(uri, localName, name);
        if (localName.equalsIgnoreCase("str")) {
            // The article joins whichever category was opened last, so a str must follow a top6 or
            // tema start.
            cat.addArticle(art);
            readingArticle = false;
        } else if (localName.equalsIgnoreCase(top6_tag) || (localName.equalsIgnoreCase("tema") && !readingArticle)) {
            // A tema closing inside an article is not taken as the end of a category.
            cats.add(cat);
        } else if (localName.equalsIgnoreCase("id")) {
            cat.id = Integer.parseInt(builder.toString());
        } else if (localName.equalsIgnoreCase("str_id")) {
            art.sid = builder.toString().trim();
        } else if (localName.equalsIgnoreCase("data")) {
            art.date = builder.toString().trim();
        } else if (localName.equalsIgnoreCase("tekstas")) {
            art.teaser = builder.toString();
        } else if (localName.equalsIgnoreCase("kiek")) {
            // An empty kiek gives 0, while non-numeric or space-padded text makes parseInt throw
            // NumberFormatException.
            if (builder.length() > 0)
                art.commentCount = Integer.parseInt(builder.toString());
            else
                art.commentCount = 0;
        } else if (localName.equalsIgnoreCase("foto_id")) {
            // Ids of three characters or fewer leave the article without an icon; otherwise the
            // fixed template gets the id and one size code per size.
            if (builder.toString().length() > 3) {
                Image img = new Image();
                img.id = builder.toString();
                String fotoURL = "http://img.news.example/show_foto/?id=#FOTO_ID#&s=#SIZE#&f=4";
                fotoURL = fotoURL.replace("#FOTO_ID#", builder.toString());
                img.smallURL = fotoURL.replace("#SIZE#", "5");
                img.mediumURL = fotoURL.replace("#SIZE#", "7");
                img.largeURL = fotoURL.replace("#SIZE#", "3");
                art.icon = img;
            }
        } else if (localName.equalsIgnoreCase("pavadinimas")) {
            // A pavadinimas inside a str names the article; outside one it names the category.
            if (readingArticle)
                art.title = builder.toString();
            else
                cat.title = builder.toString();
        }
        builder.setLength(0);
    }

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        builder = new StringBuilder();
    }

    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, name, attributes);
        if (localName.equalsIgnoreCase(top6_tag)) {
            // start TOP6
            readingTop6 = true;
            readingCats = false;
            readingArticle = false;

            // The TOP6 category gets a fixed title, id 1001 and full set to true, while categories
            // opened from tema are marked not full.
            cat = new Category();
            cat.title = "TOP6";
            cat.id = 1001;
            cat.full = true;

        }
        if (localName.equalsIgnoreCase(categories_tag)) {
            // start CATS
            readingTop6 = false;
            readingCats = true;
            readingArticle = false;
        }
        // A tema inside an article opens no category, so it cannot replace the one that article
        // will join.
        if (localName.equalsIgnoreCase("tema") && !readingArticle) {
            cat = new Category();
            cat.full = false;
            readingArticle = false;

        }
        if (localName.equalsIgnoreCase("str")) {
            // start article
            art = new Article();
            readingArticle = true;
        }
    }

}
