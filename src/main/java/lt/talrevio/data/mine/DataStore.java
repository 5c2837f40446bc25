/*
 * Holds the app's process-wide data cache behind getInstance. Each getter loads its part through
 * DataMine on first use, or when forced, and then returns the cached value. The cache covers the
 * news, paper and video sections, the weather for one city, the location lists and per-category
 * article lists. A null result from DataMine is stored as is, so the next call tries again. reset
 * replaces the section caches, while weather, the location lists and the article map are kept.
 */
package lt.talrevio.data.mine;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lt.talrevio.data.objects.Article;
import lt.talrevio.data.objects.Category;
import lt.talrevio.data.objects.City;
import lt.talrevio.data.objects.Country;
import lt.talrevio.data.objects.NewsSection;
import lt.talrevio.data.objects.PaperSection;
import lt.talrevio.data.objects.VideoSection;
import lt.talrevio.data.objects.WeatherData;
import lt.talrevio.tab.ImageLoader;

public class DataStore {

	private static DataStore singletonObject;
	private DataMine mine;

	public NewsSection news = null;
	public PaperSection paper = null;
	public VideoSection video = null;
	public WeatherData weather = null;

	public List<Country> countries = null;
	public List<City> cities = null;

	/**
	 * Must be set before loadRequiredXMLFiles, because the raw location files are opened through
	 * it.
	 */
	public Resources res = null;
	public ImageLoader imgLoader = null;

	public int adCounter = 0;

	/**
	 * Created on the first getArticlesByCatId call and keyed by category id. A null value, from a
	 * failed load, makes the next lookup load again.
	 */
	Map<Integer, List<Article>> catArticleMap = null;

	public void initImageLoader(Context ctx) {
		imgLoader = new ImageLoader(ctx);
	}

	public void loadSettings() {
		mine.loadSettings();
	}

	/**
	 * Replaces DataMine and the news and video sections, and drops the paper, so the next access
	 * to each loads fresh data.
	 */
	public void reset() {
		mine = new DataMine();
		video = new VideoSection();
		news = new NewsSection();
		paper = null;
	}

	public void loadRequiredXMLFiles() {
		// Only cities is checked. If the city load failed, both lists are loaded again on the next
		// call.
		if (cities == null) {
			cities = mine.loadCityList(res);
			countries = mine.loadCountryList(res);
		}
	}

	public WeatherData getWeatherForCity(String cid) {
		// cid must be a decimal integer, otherwise NumberFormatException is thrown.
		int cint = Integer.parseInt(cid);

		// One city is cached. With cint 5 cached, asking for "5" reuses it, while asking for "7"
		// fetches new data and replaces it.
		if (weather == null || weather.cint != cint) {
			weather = mine.loadWeatherData(cid);
		}

		return weather;
	}

	public PaperSection getCurrentPaper() {
		if (paper == null)
			paper = mine.loadNewspaper();

		return paper;
	}

	public Category getTopVideo() {
		if (video.cats == null) {
			video.cats = mine.loadVideoNews();
			// move categories 1111 and 2525 to positions 1 and 2; 2525 goes right after the top
			// category until 1111 is moved in front of it
			int c = video.cats.size();
			// c is taken before the loop. Each remove is paired with an add, so the size stays c
			// and get(i) stays in range. For example, [A, B, 1111, 2525] becomes [A, 1111, B,
			// 2525] at i=2, then [A, 1111, 2525, B] at i=3.
			for (int i = 0; i < c; ++i) {
				Category cat = video.cats.get(i);
				if (cat.id == 1111) {
					video.cats.remove(i);
					video.cats.add(1, cat);
				}

				if (cat.id == 2525) {
					video.cats.remove(i);
					// The size check keeps get(1) from being called on a one-element list.
					video.cats.add(video.cats.size() > 1 && video.cats.get(1).id == 1111 ? 2 : 1, cat);
				}
			}
		}

		return video.cats.get(0);
	}

	public Category getFrontNews() {
		if (news.cats == null)
			news.cats = mine.loadTop6();

		return news.cats.get(0);
	}

	public List<Category> getNewsCategoryList() {
		if (news.cats == null) {
			news.cats = mine.loadTop6();
		}

		return news.cats;
	}

	public List<Category> getPaperCategoryList() {
		if (paper == null || paper.cats == null) {
			paper = mine.loadNewspaper();
		}
		return paper.cats;
	}

	public List<Category> getVideoCategoryList() {
		if (video == null || video.cats == null) {
			video.cats = mine.loadVideoNews();
		}

		return video.cats;
	}

	/**
	 * Returns the cached list unless it is missing or force is true. Category 1001 is filled from
	 * the first category of loadTop6 rather than loaded by id.
	 */
	public List<Article> getArticlesByCatId(int cid, boolean force) {
		List<Article> articles = new ArrayList<Article>();

		if (catArticleMap == null) {
			catArticleMap = new HashMap<Integer, List<Article>>();
		}

		articles = catArticleMap.get(cid);
		if (articles == null || force == true) { // load from api
			Category cat = new Category();
			cat.id = cid;
			if (cid == 1001) {
				List<Category> cats = mine.loadTop6();
				if (cats != null && cats.size() > 0)
					articles = cats.get(0).articles;
			} else {
				articles = mine.loadArticleListForCat(cat);
			}
			catArticleMap.put(cid, articles);
		}

		return articles;
	}

	/**
	 * Only TYPE_NEWS finds anything. Paper and video return null. The matching category's position
	 * is stored in index so it can be written back.
	 */
	public Category getCategoryById(int type, int id, boolean force) {

		Category cat = null;

		switch (type) {
		case Article.TYPE_NEWS:
			if (news.cats == null || force) {
				news.cats = mine.loadTop6();
			}
			for (int i = 0; i < news.cats.size(); ++i) {
				Category cc = news.cats.get(i);
				if (cc.id == id) {
					cat = cc;
					cat.index = i;
					break;
				}
			}

			if (!cat.full) {
				cat.setArticles(mine.loadArticleListForCat(cat));
				news.cats.set(cat.index, cat);
			}
			break;
		case Article.TYPE_PAPER:
			break;
		case Article.TYPE_VIDEO:
			break;
		}
		return cat;
	}

	/**
	 * Returns the category at position idx. A news category gets its article list loaded the first
	 * time it is used. Paper and video categories are returned as the feed delivered them.
	 */
	public Category getCategory(int type, int idx) {
		Category cat = null;

		switch (type) {
		case Article.TYPE_NEWS:
			if (news.cats == null)
				news.cats = mine.loadTop6();
			cat = news.cats.get(idx);

			if (!cat.full) {
				cat.setArticles(mine.loadArticleListForCat(cat));
				news.cats.set(idx, cat);
			}
			break;
		case Article.TYPE_PAPER:
			if (paper == null || paper.cats == null) {
				paper = mine.loadNewspaper();
			}

			cat = paper.cats.get(idx);
			break;
		case Article.TYPE_VIDEO:
			if (video == null || video.cats == null) {
				video.cats = mine.loadVideoNews();
			}

			cat = video.cats.get(idx);
			break;
		}

		return cat;
	}

	/**
	 * Calls size directly, so the list for that type must already be loaded by one of the getters.
	 */
	public int getCategoryCount(int type) {
		int res = 0;

		switch (type) {
		case Article.TYPE_NEWS:
			res = news.cats.size();
			break;
		case Article.TYPE_PAPER:
			res = paper.cats.size();
			break;
		case Article.TYPE_VIDEO:
			res = video.cats.size();
			break;
		}

		return res;
	}

	/**
	 * Copies the loaded text, images, date and author into the cached article, so later calls
	 * return it without fetching. loadArticle has already set its full flag.
	 */
	public Article getArticleByIndex(int type, int cidx, int aidx) {
		Category cat = getCategory(type, cidx);
		Article art = cat.articles.get(aidx);

		// A failed load returns null; the article then stays as listed and not full.
		Article temp = art.full ? null : mine.loadArticle(art);
		if (temp != null) {
			art.text = temp.text;
			art.images = temp.images;
			art.date = temp.date;
			art.author = temp.author;
			// The first image becomes the icon only when the listing gave none.
			if (art.icon == null && temp.images.size() > 0)
				art.icon = temp.images.get(0);
			cat.articles.set(aidx, art);
		}
		return art;
	}

	/**
	 * Replaces the article at aidx in the category at cidx, loading the category first if needed.
	 */
	public void updateArticleByIndex(int type, int cidx, int aidx, Article art) {
		Category cat = getCategory(type, cidx);
		cat.articles.set(aidx, art);
	}

	/**
	 * Synchronized, so concurrent first calls create only one instance.
	 */
	public static synchronized DataStore getInstance() {
		if (singletonObject == null) {
			singletonObject = new DataStore();
		}

		return singletonObject;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Always throws, so the singleton cannot be copied.
		throw new CloneNotSupportedException();
	}

	/**
	 * paper stays null here, so the first paper access loads it.
	 */
	private DataStore() {
		mine = new DataMine();
		video = new VideoSection();
		news = new NewsSection();
	}

}
