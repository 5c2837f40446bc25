/*
 * Builds a PaperSection from the newspaper feed while SAX parses it. Each skiltis element becomes
 * a Category. Each str element becomes an Article, added to the current category or, inside
 * atidaromieji, to the first category. Element text collects in builder, is read at each end tag
 * and then cleared. The handler also fills paper-wide fields: the cover image URL from the date
 * and the issue numbers. getPaper is called after parsing to attach the collected categories.
 */
package lt.talrevio.data.mine;

import java.util.ArrayList;
import java.util.List;

import lt.talrevio.data.objects.Article;
import lt.talrevio.data.objects.Category;
import lt.talrevio.data.objects.Image;
import lt.talrevio.data.objects.PaperSection;
import lt.talrevio.tab.AppSettings;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class NewspaperHandler extends DefaultHandler {
	private StringBuilder builder;

	private String itemTag = "straipsnis";
	private PaperSection paper = new PaperSection();
	private List<Category> cats = new ArrayList<Category>();
	private Category category;
	private Article article;

	/**
	 * True between atidaromieji tags. It sends finished articles to cats.get(0) instead of the
	 * current category, so at least one skiltis must have closed before then.
	 */
	private boolean inAtidarmieji = false;

	private AppSettings set = AppSettings.getSingletonObject();

	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		// Appends rather than replaces, because SAX may deliver one element's text in several
		// calls.
		builder.append(ch, start, length);
	}

	/**
	 * Removes the first article of the first category before attaching the list. This needs at
	 * least one category holding an article, and each further call removes another article.
	 */
	public PaperSection getPaper() {
		cats.get(0).articles.remove(0);
		paper.cats = cats;
		return paper;
	}

	public void endElement(String uri, String localName, String name)
			throws SAXException {
		super.endElement(uri, localName, name);
		
		if (localName.equalsIgnoreCase("str") && !inAtidarmieji) {
			category.articles.add(article);
		}
		
		if (localName.equalsIgnoreCase("str") && inAtidarmieji) {
			cats.get(0).articles.add(article);
			// The first category's title is overwritten on every article added inside
			// atidaromieji.
			cats.get(0).title = "Pirmas puslapis";
		}
		
		if (localName.equalsIgnoreCase("pavadinimas")) {
			category.title = builder.toString();
		} else if (localName.equalsIgnoreCase("skiltis")) {
			cats.add(category);
		} else if (localName.equalsIgnoreCase("atidaromieji")) {
			inAtidarmieji = false;
		}

		else if (localName.equalsIgnoreCase("title")) {
			article.title = builder.toString();
		} else if (localName.equalsIgnoreCase("title2")) {
			article.title2 = builder.toString();
		} else if (localName.equalsIgnoreCase("str_id")) {
			article.sid = builder.toString();
		}

		else if (localName.equalsIgnoreCase("kiek")) {
			// An empty kiek gives 0. Non-numeric text throws NumberFormatException, which ends the
			// parse.
			if (builder.length() > 0)
				article.commentCount = Integer.parseInt(builder.toString());
			else
				article.commentCount = 0;
		} else if (localName.equalsIgnoreCase("data")) {
			String str = builder.toString().trim();
			// The trimmed date text replaces #YYYYMMDD# in the cover image template and is also
			// kept as dateString.
			paper.imageSrc  = set.lr_first_page_img_url.replace("#YYYYMMDD#", str).trim();
			paper.dateString = str;
		}

		else if (localName.equalsIgnoreCase("nr1")) {
			paper.nrYearly = builder.toString();
		} else if (localName.equalsIgnoreCase("nr2")) {
			paper.nrTotal = builder.toString();
		}

		else if (localName.equalsIgnoreCase("istrauka")) {
			article.teaser = builder.toString();
		} else if (localName.equalsIgnoreCase("id_foto")
				&& builder.toString().length() > 2) {
			Image img = new Image();
			img.id = builder.toString();
			String fotoURL = set.daily_photo_url;
			fotoURL = fotoURL.replace("#FOTO_ID#", builder.toString());
			// The same template gives three sizes: #SIZE# set to 3 for small, 1 for medium and 5
			// for large.
			img.smallURL = fotoURL.replace("#SIZE#", "3");
			img.mediumURL = fotoURL.replace("#SIZE#", "1");
			img.largeURL = fotoURL.replace("#SIZE#", "5");
			article.icon = img;
		}

		// Cleared after every end tag, so a parent's text holds only what follows its last child.
		builder.setLength(0);

	}

	public void startDocument() throws SAXException {
		super.startDocument();
		// Created per document, so startDocument must run before any characters call.
		builder = new StringBuilder();
	}

	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);

		if (localName.equalsIgnoreCase("skiltis")) {
			category = new Category();
		} else if (localName.equalsIgnoreCase("atidaromieji")) {
			inAtidarmieji = true;
		} else if (localName.equalsIgnoreCase("str")) {
			article = new Article();
			// Marked as paper so DataMine.loadArticle later chooses the paper handler and URL
			// template.
			article.isPaper = true;
		}
	}
}
