/*
 * Holds one article's data in public fields that other code fills in. getFullTitle adds the
 * comment count in parentheses when the count is positive. setURL parses a string into the url
 * field.
 */
package lt.talrevio.data.objects;

import android.text.SpannedString;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class Article {
	
	/**
	 * These are the type codes that ActivityArticle compares against its articleType extra.
	 */
	public static final int TYPE_NEWS = 1;
	public static final int TYPE_PAPER = 2;
	public static final int TYPE_VIDEO = 3;
	
	public String title;
	public String sid;
	public String text = "";
	public String author = null;
	public String date = null;
	public SpannedString textSpanable = null;
	public int sectionID;
	public String title2 = null;
	public String teaser = "";	
	public String fotoURL;
	public int commentCount = 0;
	public String videoSrc = null;
	public boolean isVideo = false;
	public boolean isPaper = false;
	public URL url = null;
	public List<Image> images = new ArrayList<Image>();
	public boolean full = false;
	
	public Image icon = null;
	public String categoryTitle = "";
	
	
	/**
	 * Copies only the text from the template; every other field, including full, keeps its current
	 * value.
	 */
	public void updateWithFullData(Article aTemplate) {
		this.text = aTemplate.text;		
	}
	
	public String getFullTitle() {
		// For title "X" with commentCount 3 the result is "X (3)"; a count of 0 or less returns
		// the bare title.
		if (commentCount > 0) {
			return title + " (" + commentCount + ")";
		}
		return title;
	}
	
	public void setURL(String url) {
		// On a malformed string the exception is printed and url keeps its previous value.
		try {
			this.url = new URL(url);
		} catch (Exception e) {
			System.out.println(e);
		}
	}
}
