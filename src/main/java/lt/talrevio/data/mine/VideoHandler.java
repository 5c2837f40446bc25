/*
 * Parses a video list XML document into catList, a list of Category objects whose articles are
 * video Article entries. A top element opens a category titled TOP4, each tema_id start opens a
 * new category, and each clip start opens a new video marked full and isVideo. endElement fills
 * the current video or category from the buffered text and clears the buffer. Videos join the
 * current category when their clip closes, and a category is appended when a tema outside a clip
 * or the top element closes. startDocument must run first to create the buffer.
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
 * Videos list data parser.
 */
public class VideoHandler extends DefaultHandler {

    private StringBuilder builder;

    private Category category;
    private Article video;

    private String itemTag = "clip";

    /**
     * Read by callers after parsing; a category with no videos is never added.
     */
    public List<Category> catList = new ArrayList<Category>();
    boolean insideVideo = false;
    boolean insideTop = false;
    boolean ignoreOtherTitles = false;

    private AppSettings set = AppSettings.getSingletonObject();

    public VideoHandler() {
        super();

    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
        builder.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String name) throws SAXException {
        super.endElement(uri, localName, name);

        if (localName.equalsIgnoreCase(itemTag)) {
            // end article
            if (video.title != null && video.title.length() > 2) {
                category.articles.add(video);
            }
            insideVideo = false;
        } else if (localName.equalsIgnoreCase("pavadinimas")) {
            // find title
            video.title = builder.toString();
        } else if (localName.equalsIgnoreCase("tekstas")) {
            // find text
            this.video.teaser = builder.toString().trim();
            // Teaser and text both receive the same trimmed text.
            this.video.text = builder.toString().trim();

        } else if (localName.equalsIgnoreCase("koment_kiek")) {
            // An empty koment_kiek gives 0, while non-numeric or space-padded text makes parseInt
            // throw NumberFormatException.
            if (builder.length() > 0)
                this.video.commentCount = Integer.parseInt(builder.toString());
            else
                this.video.commentCount = 0;

        } else if (localName.equalsIgnoreCase("tema_pavadinimas") && !insideTop && !ignoreOtherTitles) {
            // insert category title
            category.title = builder.toString();
        } else if (localName.equalsIgnoreCase("tema_id")) {
            String currentID = builder.toString();

            // Ids 1111 and 2525 get fixed titles and set ignoreOtherTitles, so a later
            // tema_pavadinimas keeps them. The id is then parsed from the trimmed text anyway: for
            // 42 the id is 42 and the title comes from tema_pavadinimas. The match here is exact,
            // so padded text skips the fixed title but still parses.
            if (currentID.equalsIgnoreCase("1111")) {
                ignoreOtherTitles = true;
                category.title = "Naujausi";
                category.id = 1111;
            } else if (currentID.equalsIgnoreCase("2525")) {
                ignoreOtherTitles = true;
                category.title = "Populiariausi";
                category.id = 2525;
            }

            category.id = Integer.parseInt(builder.toString().trim());
        } else if (localName.equalsIgnoreCase("id")) {
            this.video.sid = builder.toString().trim();
        } else if (localName.equalsIgnoreCase("video_file")) {
            this.video.videoSrc = builder.toString().trim();
        } else if (localName.equalsIgnoreCase("foto_id")) {
            // Ids of two characters or fewer leave the video without an icon; otherwise
            // video_photo_url from the settings singleton gets the id and one size code per size.
            if (builder.toString().length() > 2) {
                // Construct new image object

                Image img = new Image();
                img.id = builder.toString();
                String fotoURL = set.video_photo_url;
                fotoURL = fotoURL.replace("#FOTO_ID#", builder.toString());

                img.smallURL = fotoURL.replace("#SIZE#", "3");
                img.mediumURL = fotoURL.replace("#SIZE#", "2");
                img.largeURL = fotoURL.replace("#SIZE#", "1");
                this.video.icon = img;
            }
        } else if (((localName.equalsIgnoreCase("tema") && !insideVideo) || localName.equalsIgnoreCase(this.topTag)) && this.category.articles.size() > 0) {
            // finish category
            catList.add(category);
        }
        // Clearing after each end tag keeps every value to the text read since the previous end
        // tag.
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
            // start article
            this.video = new Article();
            this.video.full = true;
            this.video.isVideo = true;
            this.insideVideo = true;
        } else if (localName.equalsIgnoreCase(this.topTag)) {
            // start TOP4
            this.insideTop = true;
            // insideTop stops tema_pavadinimas from renaming this TOP4 category until a kiti or
            // tema_id start clears it.
            this.insideVideo = false;
            this.category = new Category();
            this.category.title = "TOP4";
        } else if (localName.equalsIgnoreCase(kitiTag)) {
            // kiti only clears the flags, so following videos join the last category until a
            // tema_id start opens a new one.
            this.insideTop = false;
            this.insideVideo = false;
        } else if (localName.equalsIgnoreCase("tema_id")) {
            this.insideTop = false;
            this.insideVideo = false;
            // Each tema_id start opens a category whose id is set when that element closes, and
            // resets ignoreOtherTitles so the fixed-title rule applies to each category
            // separately.
            this.category = new Category();
            this.ignoreOtherTitles = false;
        }

    }

    /**
     * Declared after the methods but still initialised at construction, before any parse callback
     * reads them.
     */
    private String topTag = "top";
    private String kitiTag = "kiti";

}
