/*
 * Copies the text of known XML elements into fields of the shared AppSettings singleton, where the
 * article and video parsers read their photo URL templates. characters accumulates text, and
 * endElement assigns it to the field matching the closing tag and then clears the buffer.
 * startDocument must run first to create that buffer. The closing settings element marks the
 * settings as loaded.
 */
package lt.talrevio.data.mine;

import android.util.Log;

import lt.talrevio.tab.AppSettings;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Application setting parser.
 */
public class SettingsHandler extends DefaultHandler {

    private StringBuilder builder;
    private String itemTag = "straipsnis";

    /**
     * Shared singleton, so values written here are seen by every holder of the same object.
     */
    private AppSettings set = AppSettings.getSingletonObject();

    public SettingsHandler() {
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
        // Tag names mostly match field names, but str_url is stored as news_article_by_id. Text of
        // unrecognised elements is dropped by the clear below.
        if (localName.equalsIgnoreCase("str_url")) {
            set.news_article_by_id = builder.toString();
        } else if (localName.equalsIgnoreCase("top6_url")) {
            set.top6_url = builder.toString();
        } else if (localName.equalsIgnoreCase("news_photo_url")) {
            set.news_photo_url = builder.toString();
        } else if (localName.equalsIgnoreCase("video_photo_url")) {
            set.video_photo_url = builder.toString();
        } else if (localName.equalsIgnoreCase("daily_photo_url")) {
            set.daily_photo_url = builder.toString();
        } else if (localName.equalsIgnoreCase("news_comments_url")) {
            set.news_comments_url = builder.toString();
        } else if (localName.equalsIgnoreCase("video_comments_url")) {
            set.video_comments_url = builder.toString();
        } else if (localName.equalsIgnoreCase("lr_comments_url")) {
            set.lr_comments_url = builder.toString();
        } else if (localName.equalsIgnoreCase("video_list")) {
            set.video_list = builder.toString();
        } else if (localName.equalsIgnoreCase("last_daily_url")) {
            set.last_daily_url = builder.toString();
        } else if (localName.equalsIgnoreCase("str_list_by_tema")) {
            set.str_list_by_tema = builder.toString();
        } else if (localName.equalsIgnoreCase("lr_first_page_img_url")) {
            set.lr_first_page_img_url = builder.toString();
        } else if (localName.equalsIgnoreCase("daily_article_by_id")) {
            set.daily_article_by_id = builder.toString();
        } else if (localName.equalsIgnoreCase("last_daily_url")) {
            set.last_daily_url = builder.toString();
        } else if (localName.equalsIgnoreCase("daily_articles")) {
            set.daily_articles = builder.toString();
        }
        // Checked apart from the chain so it runs whatever matched above; loaded becomes true only
        // when the settings element closes, so a parse that fails earlier leaves it unchanged.
        if (localName.equalsIgnoreCase("settings")) {
            Log.v("mano", "settings loaded");
            set.loaded = true;
        }
        // Clearing on every end tag keeps each value to the text read since the previous end tag.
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
    }

}
