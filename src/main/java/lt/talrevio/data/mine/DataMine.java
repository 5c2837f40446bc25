/*
 * Downloads XML feeds over HTTP, or reads them from bundled raw resources, and turns each into
 * data objects with a matching SAX handler. Each load method builds its own parser and handler,
 * parses, and then returns what the handler collected. Most feed URLs and URL templates come from
 * the AppSettings singleton. Failures are logged and the method returns null, so callers must
 * check the result. Most network feeds go through getFixedSourceFromURL, which buffers and trims
 * the body before parsing.
 */
package lt.talrevio.data.mine;

import android.content.res.Resources;
import android.util.Log;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import lt.talrevio.data.objects.Article;
import lt.talrevio.data.objects.Category;
import lt.talrevio.data.objects.City;
import lt.talrevio.data.objects.Comment;
import lt.talrevio.data.objects.Country;
import lt.talrevio.data.objects.PaperSection;
import lt.talrevio.data.objects.WeatherData;
import lt.talrevio.tab.AppSettings;
import lt.talrevio.tab.R;
import lt.talrevio.tab.helpers.StreamToString;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class DataMine {
	/**
	 * URL of the section list read by loadNewsSections.
	 */
	private String URLSections = "http://www.news-portal.example/_ixml/xml/skiltys.xml";

	/**
	 * Parses the remote settings feed with SettingsHandler and then drops the handler, so any
	 * effect comes from the handler itself. A failure only logs, with its stack trace.
	 */
	public void loadSettings() {
		try {
			URL url = new URL("http://www.news-portal.example/_ipad/settings.xml");

			Log.v("mano", "loading settings");
			
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser;
			parser = factory.newSAXParser();

			XMLReader xmlreader = parser.getXMLReader();
			SettingsHandler xmlhandler = new SettingsHandler();
			xmlreader.setContentHandler(xmlhandler);

			InputSource is = getFixedSourceFromURL(url);
			xmlreader.parse(is);
		} catch (Exception e) {
			Log.e("error", "ERROR: " + e.getMessage(), e);
		}
	}

	/**
	 * Returns the weather object the handler built for city id cid, or null if building the URL,
	 * fetching or parsing throws.
	 */
	public WeatherData loadWeatherData(String cid) {
		WeatherData wd = null;
		try {
			
			AppSettings set = AppSettings.getSingletonObject();
			
			// cid is appended as is as the query value, so cid "12" gives the configured address
			// followed by "?miestas=12".
			URL url = new URL(set.weather_for_city+"?miestas="+cid);

			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser;
			parser = factory.newSAXParser();

			XMLReader xmlreader = parser.getXMLReader();
			WeatherHandler xmlhandler = new WeatherHandler();
			xmlreader.setContentHandler(xmlhandler);

			InputSource is = getFixedSourceFromURL(url);
			xmlreader.parse(is);

			wd = xmlhandler.wd;
		} catch (Exception e) {
			Log.e("error", "ERROR: " + e.getMessage());
		}
		return wd;
	}

	/**
	 * Reads the city list from a bundled raw resource rather than the network, so the trimming
	 * step is not used. Returns null on any failure.
	 */
	public List<City> loadCityList(Resources res) {
		List<City> cities = null;
		try {
			InputStream istream = res.openRawResource(R.raw.orai_miestai);

			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser;
			parser = factory.newSAXParser();

			XMLReader xmlreader = parser.getXMLReader();
			LocationHandler xmlhandler = new LocationHandler();
			xmlreader.setContentHandler(xmlhandler);

			InputSource is = new InputSource(istream);
			xmlreader.parse(is);
			// The stream is closed only after a parse that did not throw.
			istream.close();

			cities = xmlhandler.cities;
		} catch (Exception e) {
			Log.e("error", "ERROR: " + e.getMessage());
		}
		return cities;
	}

	/**
	 * Same flow as loadCityList, but readingCountries is set before parsing, and the result is
	 * taken from the handler's countries list instead of cities.
	 */
	public List<Country> loadCountryList(Resources res) {
		List<Country> countries = null;
		try {
			InputStream istream = res.openRawResource(R.raw.orai_salys);

			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser;
			parser = factory.newSAXParser();

			XMLReader xmlreader = parser.getXMLReader();
			LocationHandler xmlhandler = new LocationHandler();
			xmlhandler.readingCountries = true;
			xmlreader.setContentHandler(xmlhandler);

			InputSource is = new InputSource(istream);
			xmlreader.parse(is);
			istream.close();

			countries = xmlhandler.countries;
		} catch (Exception e) {
			Log.e("error", "ERROR: " + e.getMessage());
		}
		return countries;
	}

	/**
	 * Fetches the daily paper feed from set.daily_articles and returns the section that the
	 * handler assembles.
	 */
	public PaperSection loadNewspaper() {
		PaperSection paper = null;
		try {
			AppSettings set = AppSettings.getSingletonObject();
			URL url = new URL(set.daily_articles);

			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser;
			parser = factory.newSAXParser();

			XMLReader xmlreader = parser.getXMLReader();
			NewspaperHandler xmlhandler = new NewspaperHandler();
			xmlreader.setContentHandler(xmlhandler);

			InputSource is = getFixedSourceFromURL(url);
			xmlreader.parse(is);

			// getPaper removes the first article of the first category each time it runs, so it is
			// called exactly once per parse.
			paper = xmlhandler.getPaper();
		} catch (Exception e) {
			Log.e("error", "ERROR: " + e.getMessage());
		}
		return paper;
	}

	/**
	 * Unlike most loaders here, this one parses the raw network stream directly, without the
	 * buffering and trimming step.
	 */
	public List<Category> loadTop6() {
		List<Category> cats = null;
		try {
			URL url = new URL("http://www.news-portal.example/_ipad/top6.asp");
			Log.v("DataMine", "Reading XML: " + url);

			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser;
			parser = factory.newSAXParser();

			XMLReader xmlreader = parser.getXMLReader();
			Top6Handler xmlhandler = new Top6Handler();
			xmlreader.setContentHandler(xmlhandler);

			// Closed only when the parse succeeds.
			InputStream stream = url.openStream();
			xmlreader.parse(new InputSource(stream));
			stream.close();

			cats = xmlhandler.cats;
		} catch (Exception e) {
			Log.e("error", "ERROR: " + e.getMessage(), e);
		}
		return cats;
	}

	/**
	 * Returns the category list the VideoHandler built from set.video_list, or null on failure.
	 */
	public List<Category> loadVideoNews() {
		List<Category> catList = null;
		try {
			AppSettings set =  AppSettings.getSingletonObject();
			URL url = new URL(set.video_list);

			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser;
			parser = factory.newSAXParser();

			XMLReader xmlreader = parser.getXMLReader();
			VideoHandler xmlhandler = new VideoHandler();
			xmlreader.setContentHandler(xmlhandler);

			InputSource is = getFixedSourceFromURL(url);
			xmlreader.parse(is);

			catList = xmlhandler.catList;
		} catch (Exception e) {
			Log.e("error", "ERROR: " + e.getLocalizedMessage() + " " + e.getMessage());
		}
		return catList;
	}

	/**
	 * Returns the section categories from URLSections, or null on failure.
	 */
	public List<Category> loadNewsSections() {
		List<Category> items = null;

		try {
			URL url = new URL(URLSections);

			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser;
			parser = factory.newSAXParser();

			XMLReader xmlreader = parser.getXMLReader();
			CategoryListHandler xmlhandler = new CategoryListHandler();
			xmlreader.setContentHandler(xmlhandler);

			InputSource is = getFixedSourceFromURL(url);
			xmlreader.parse(is);

			items = xmlhandler.getItems();
		} catch (Exception e) {
			Log.e("error", "ERROR: " + e.getMessage());
		}

		return items;
	}

	/**
	 * mode picks the comment URL template for news, paper or video articles. Any other mode leaves
	 * urlStr empty, new URL("") then throws MalformedURLException, and the method returns null.
	 */
	public List<Comment> loadComments(int mode, String id, int from, int to) {
		List<Comment> items = null;

		try {
			String urlStr = "";

			AppSettings set = AppSettings.getSingletonObject();
			switch (mode) {
			case Article.TYPE_NEWS:
				urlStr = set.news_comments_url;
				break;
			case Article.TYPE_PAPER:
				urlStr = set.lr_comments_url;
				break;
			case Article.TYPE_VIDEO:
				urlStr = set.video_comments_url;
				break;
			}

			// String.replace substitutes every occurrence. For example, id "42" with from 0 and to
			// 20 puts 42, 0 and 20 in place of #ID#, #NUO# and #IKI#.
			urlStr = urlStr.replace("#ID#", id);
			urlStr = urlStr.replace("#NUO#", String.valueOf(from));
			urlStr = urlStr.replace("#IKI#", String.valueOf(to));

			URL url = new URL(urlStr);

			Log.v("DataMine", "Comments: " + url);

			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser;
			parser = factory.newSAXParser();

			XMLReader xmlreader = parser.getXMLReader();
			CommentHandler xmlhandler = new CommentHandler();
			xmlreader.setContentHandler(xmlhandler);

			InputSource is = getFixedSourceFromURL(url);
			xmlreader.parse(is);

			items = xmlhandler.getItems();
			// A parse that collects nothing yields an empty list, so null means an exception
			// occurred.
			if (items == null)
				items = new ArrayList<Comment>();

		} catch (Exception e) {
			Log.e("error", "ERROR: " + e.getMessage());
		}

		return items;
	}

	/**
	 * Loads the full content of article a. a.isPaper selects both the handler and the URL
	 * template. The method returns a separate Article built by the handler, not a itself, or null
	 * on failure.
	 */
	public Article loadArticle(Article a) {
		Article article = null;

		try {
			AppSettings set = AppSettings.getSingletonObject();
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser;
			parser = factory.newSAXParser();
			XMLReader xmlreader = parser.getXMLReader();

			if (a.isPaper) {
				PaperArticleHandler xmlhandler = new PaperArticleHandler();
				String tmp = set.daily_article_by_id;
				// The paper template uses the #ID# placeholder and the news template uses
				// #STR_ID#. Both are filled with a.sid.
				tmp = tmp.replace("#ID#", a.sid);
				URL url = new URL(tmp);
				Log.v("DataMine", "Reading XML: " + url);
				xmlreader.setContentHandler(xmlhandler);
				InputSource is = getFixedSourceFromURL(url);
				xmlreader.parse(is);
				// Set on the passed-in article only after parsing finishes without throwing. The
				// returned handler article is not marked.
				a.full = true;
				article = xmlhandler.getArticle();
			} else {
				ArticleHandler xmlhandler = new ArticleHandler();
				String tmp = set.news_article_by_id;
				tmp = tmp.replace("#STR_ID#", a.sid);
				URL url = new URL(tmp);
				Log.v("DataMine", "Reading XML: " + url);
				xmlreader.setContentHandler(xmlhandler);
				InputSource is = getFixedSourceFromURL(url);
				xmlreader.parse(is);
				a.full = true;
				article = xmlhandler.getArticle();
			}
		} catch (Exception e) {
			Log.e("error", "ERROR: " + e.getMessage());
		}
		return article;
	}

	/**
	 * Requests the article list for cat.id with a fixed count of 20 in the query. For example, id
	 * 7 ends the URL with "?id=7&kiek=20".
	 */
	public List<Article> loadArticleListForCat(Category cat) {
		List<Article> items = null;
		try {

			String tmp = "http://www.news-portal.example/_ipad/news_str_by_skiltis.asp?id=" + cat.id + "&kiek=20";
			
			URL url = new URL(tmp);

			Log.v("mano", "url: " + url);

			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser;
			parser = factory.newSAXParser();

			XMLReader xmlreader = parser.getXMLReader();
			ArticleListHandler xmlhandler = new ArticleListHandler();
			xmlreader.setContentHandler(xmlhandler);

			InputSource is = getFixedSourceFromURL(url);
			xmlreader.parse(is);

			items = xmlhandler.getItems();

		} catch (Exception e) {
			Log.e("error", "ERROR: ", e);
		}

		return items;
	}

	// Reads the whole response and trims surrounding whitespace before parsing.
	private InputSource getFixedSourceFromURL(URL url) {
		// Returns null if opening or reading the stream fails. The whole body is held in memory as
		// a String. The trimmed copy replaces the network stream on the same InputSource, so
		// leading whitespace no longer comes before the XML declaration, which XML does not allow.
		InputSource source;
		try {
			source = new InputSource(url.openStream());
			InputStream stream = source.getByteStream();
			String str = StreamToString.convertStreamToString(stream);
			stream = StreamToString.StringToStream(str.trim());
			source.setByteStream(stream);

		} catch (Exception e) {
			source = null;
		}
		return source;
	}

}
