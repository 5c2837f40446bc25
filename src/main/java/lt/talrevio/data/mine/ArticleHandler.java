/*
 * SAX handler that builds one Article from an article document. startDocument makes the shared
 * text buffer, and characters appends every text chunk to it. endElement copies the buffer into
 * the field that its closing tag names, then empties it. startElement creates the Article on
 * straipsnis, a fresh image list on fotos and a fresh Image on each foto. Fields that close before
 * the first straipsnis opens are dropped. Call getArticle after the parse ends.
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
 * News single article data parser: title, text, author, date and the fotos gallery.
 */
public class ArticleHandler extends DefaultHandler {

    private StringBuilder builder;

    private Article currentItem;
    private Image currentImage;
    private List<Image> images;

    private String itemTag = "straipsnis";

    private AppSettings set = AppSettings.getSingletonObject();

    /**
     * Returns null when the document had no straipsnis element.
     */
    public Article getArticle() {
        return this.currentItem;
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
        builder.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String name) throws SAXException {
        super.endElement(uri, localName, name);
        // With no Article yet there is nothing to fill, so closing tags before straipsnis opens
        // only clear the buffer.
        if (this.currentItem != null) {
            if (localName.equalsIgnoreCase("title")) {
                this.currentItem.title = builder.toString();
            } else if (localName.equalsIgnoreCase("tekstas")) {
                this.currentItem.text = builder.toString();
            } else if (localName.equalsIgnoreCase("autorius")) {
                this.currentItem.author = builder.toString();
            } else if (localName.equalsIgnoreCase("data")) {
                this.currentItem.date = builder.toString();
            } else if (localName.equalsIgnoreCase("kiek") && builder.length() > 0) {
                this.currentItem.commentCount = Integer.parseInt(builder.toString());
            } else if (localName.equalsIgnoreCase("foto")) {
                // Adds the Image made when this foto opened to the list made when fotos opened, so
                // a foto needs an enclosing fotos.
                this.images.add(currentImage);
            } else if (localName.equalsIgnoreCase("fotos")) {
                this.currentItem.images = images;
            } else if (localName.equalsIgnoreCase("foto_aprasas")) {
                this.currentImage.info = builder.toString().trim();
            } else if (localName.equalsIgnoreCase("id_foto")) {
                // Sizes as for the TOP6 icons: small 5, medium 7, large 3.
                this.currentImage.id = builder.toString();
                // The settings template gets the id in place of #FOTO_ID#, then each size copy
                // replaces #SIZE#; for id 51001 all three URLs share the id and differ only in the
                // size value.
                String fotoURL = set.news_photo_url.replace("#FOTO_ID#", builder.toString());
                this.currentImage.smallURL = fotoURL.replace("#SIZE#", "5");
                this.currentImage.mediumURL = fotoURL.replace("#SIZE#", "7");
                this.currentImage.largeURL = fotoURL.replace("#SIZE#", "3");
                // id_foto closes inside its foto, before that foto is added, so an empty list
                // means this is the first photo; the icon is that same Image object, not a copy.
                if (this.images.size() == 0) {
                    this.currentItem.icon = this.currentImage;
                }
            } else if (localName.equalsIgnoreCase(itemTag)) {
                // An article is marked full only when its straipsnis element closes.
                this.currentItem.full = true;
            }
        }
        // Emptied after every closing tag, matched or not, so each field gets only the text
        // written since the last closing tag.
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
        if (localName.equalsIgnoreCase(itemTag)) {
            this.currentItem = new Article();
        } else if (localName.equalsIgnoreCase("fotos")) {
            this.images = new ArrayList<Image>();
        } else if (localName.equalsIgnoreCase("foto")) {
            this.currentImage = new Image();
        }
    }

}
