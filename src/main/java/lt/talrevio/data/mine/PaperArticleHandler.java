/*
 * Builds one Article from an XML document through SAX callbacks. startDocument creates the shared
 * text buffer, and characters appends to it. endElement copies the buffered text into the current
 * article or image, then clears the buffer. startElement creates the article on straipsnis, a
 * fresh image list on fotos and a new Image on each foto, and sets the readingArticle and
 * readingImages flags that decide which end tags are applied. After parsing, getArticle returns
 * the result, or null if no straipsnis element was seen.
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
 * Paper single article data parser.
 */
public class PaperArticleHandler extends DefaultHandler {

    /**
     * Collects character data since the last cleared end tag; it is created in startDocument, so
     * that callback must run before any other.
     */
    private StringBuilder builder;

    /**
     * Created at the straipsnis start tag; while it is null endElement applies nothing and does
     * not clear the buffer.
     */
    private Article currentItem;
    private boolean readingImages = false;
    /**
     * Turned off when a related_news, related_daily or related_video element starts, and turned
     * back on only by a new straipsnis, so title, author and date elements after that point are
     * ignored.
     */
    private boolean readingArticle = false;

    private String itemTag = "straipsnis";

    private String imagesTag = "fotos";
    private String imageTag = "foto";

    private Image currentImage;
    private List<Image> images;
    /**
     * Supplies daily_photo_url, the template for image links, which SettingsHandler fills from the
     * settings document.
     */
    private AppSettings set = AppSettings.getSingletonObject();

    public PaperArticleHandler() {
        super();
    }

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
        if (this.currentItem != null) {
            if (localName.equalsIgnoreCase("title") && this.readingArticle) {
                // find title
                this.currentItem.title = builder.toString();
            } else if (localName.equalsIgnoreCase("textas_plain")) {
                // find text
                String tmp = builder.toString().replace("\n\n\n\n\n\n", "[nl]").replace("\n\n\n\n", "[nl]").replace("\n\n", "[nl]").replace("\n \n", "[nl]").replace("\n",
                        " ");
                // Newline runs became [nl] markers and single newlines became spaces; these passes
                // collapse doubled markers, which then become blank lines. For example a, two
                // newlines, b, one newline, c gives a[nl]b c, then a tab, a, a blank line, b c.
                tmp = tmp.replace("[nl][nl]", "[nl]");
                tmp = tmp.replace("[nl][nl]", "[nl]");
                tmp = tmp.replace("[nl]", "\n\n");
                tmp = "\t" + tmp.replace("[nl]", "\n\n\t");
                this.currentItem.text = tmp;
            } else if ((localName.equalsIgnoreCase("autorius") || localName.equalsIgnoreCase("auth_full")) && this.readingArticle) {
                // find author
                if (this.currentItem.author == null) {
                    // Only the first autorius or auth_full value longer than one character is
                    // kept, with each <br> turned into a line break.
                    if (builder.toString().length() > 1) {
                        String tmp = builder.toString().replace("<br>", "\n");
                        this.currentItem.author = tmp;
                    }
                }
            } else if (localName.equalsIgnoreCase("data") && this.readingArticle) {
                // Likewise only the first date longer than one character is kept.
                if (this.currentItem.date == null) {
                    if (builder.toString().length() > 1) {
                        this.currentItem.date = builder.toString();
                    }
                }
            } else if (localName.equalsIgnoreCase("foto_big")) {
                this.currentItem.fotoURL = builder.toString();
            } else if (localName.equalsIgnoreCase("tema")) {
                // parseInt throws NumberFormatException on non-numeric or space-padded text, which
                // stops the parse.
                this.currentItem.sectionID = Integer.parseInt(builder.toString());
            } else if (localName.equalsIgnoreCase(imageTag) && (this.readingImages && this.readingArticle)) {
                // add image to the image list
                this.images.add(currentImage);
            } else if (localName.equalsIgnoreCase(imagesTag) && (this.readingImages && this.readingArticle)) {
                // add images to the current article
                this.readingImages = false;
                // The list is attached only when fotos closes; each image joined it when its foto
                // element closed.
                this.currentItem.images = images;
            } else if (localName.equalsIgnoreCase("foto_aprasas") && (this.readingImages && this.readingArticle)) {
                // image description
                this.currentImage.info = builder.toString().trim();
            } else if (localName.equalsIgnoreCase("id_foto") && (this.readingImages && this.readingArticle)) {
                // The photo id fills #FOTO_ID# in the template, then #SIZE# gets a different code
                // for each of the three sizes.
                this.currentImage.id = builder.toString();
                String fotoURL = set.daily_photo_url;
                fotoURL = fotoURL.replace("#FOTO_ID#", builder.toString());

                this.currentImage.smallURL = fotoURL.replace("#SIZE#", "3");
                this.currentImage.mediumURL = fotoURL.replace("#SIZE#", "1");
                this.currentImage.largeURL = fotoURL.replace("#SIZE#", "5");
                // Images join the list when foto closes, after id_foto, so an empty list here
                // means this is the first image, which becomes the article icon.
                if (this.images.size() == 0) {
                    this.currentItem.icon = this.currentImage;
                }
            } else if (localName.equalsIgnoreCase(this.itemTag)) {
                // Marks the article as complete once its straipsnis element closes.
                this.currentItem.full = true;
            }
            // Clearing after every applied end tag keeps each value to the text read since the
            // previous end tag.
            builder.setLength(0);
        }
    }

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        builder = new StringBuilder();
    }

    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, name, attributes);
        if (localName.equalsIgnoreCase(this.itemTag)) {
            // start article
            this.currentItem = new Article();

            this.readingArticle = true;

        } else if (localName.equalsIgnoreCase("related_news") || localName.equalsIgnoreCase("related_daily")
                || localName.equalsIgnoreCase("related_video")) {
            // related items are not part of this article
            this.readingArticle = false;
        } else if (localName.equalsIgnoreCase(imagesTag)) {
            // Each fotos element replaces the list, so images from an earlier fotos block are not
            // carried over.
            this.images = new ArrayList<Image>();
            this.readingImages = true;
        } else if (localName.equalsIgnoreCase(imageTag) && this.readingImages) {
            // Created only while readingImages is set, so foto elements outside fotos get no
            // Image.
            this.currentImage = new Image();
        }
    }

}
