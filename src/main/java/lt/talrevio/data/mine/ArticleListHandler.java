/*
 * SAX handler that turns an article list document into Articles, one per str element. startElement
 * starts a new Article each time str opens. endElement fills it from the text buffered since the
 * last closing tag and appends it when str closes. getItems returns the list in document order. A
 * foto_id longer than three characters becomes an icon Image with three size URLs.
 */
package lt.talrevio.data.mine;

import java.util.ArrayList;
import java.util.List;

import lt.talrevio.data.objects.Article;
import lt.talrevio.data.objects.Image;
import lt.talrevio.tab.AppSettings;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * One category's article list parser; each str element is one list row, named as in the TOP6 feed.
 */
public class ArticleListHandler extends DefaultHandler {

    private StringBuilder builder;

    /**
     * Made with the handler and never cleared, so parsing a second document with the same handler
     * appends to the first one's articles.
     */
    private List<Article> items = new ArrayList<Article>();
    private Article art;

    private AppSettings set = AppSettings.getSingletonObject();

    public List<Article> getItems() {
        return items;
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
        builder.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String name) throws SAXException {
        super.endElement(uri, localName, name);
        if (localName.equalsIgnoreCase("str")) {
            items.add(art);
        } else if (localName.equalsIgnoreCase("str_id")) {
            // str_id and data are trimmed, but titles and teasers keep their whitespace as served.
            art.sid = builder.toString().trim();
        } else if (localName.equalsIgnoreCase("pavadinimas")) {
            art.title = builder.toString();
        } else if (localName.equalsIgnoreCase("tekstas")) {
            art.teaser = builder.toString();
        } else if (localName.equalsIgnoreCase("data")) {
            art.date = builder.toString().trim();
        } else if (localName.equalsIgnoreCase("kiek") && builder.length() > 0) {
            art.commentCount = Integer.parseInt(builder.toString());
        } else if (localName.equalsIgnoreCase("foto_id") && builder.toString().length() > 3) {
            // Sizes as for the TOP6 icons: small 5, medium 7, large 3.
            Image img = new Image();
            img.id = builder.toString();
            String fotoURL = set.news_photo_url.replace("#FOTO_ID#", builder.toString());
            img.smallURL = fotoURL.replace("#SIZE#", "5");
            img.mediumURL = fotoURL.replace("#SIZE#", "7");
            img.largeURL = fotoURL.replace("#SIZE#", "3");
            art.icon = img;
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
        if (localName.equalsIgnoreCase("str")) {
            art = new Article();
        }
    }

}
