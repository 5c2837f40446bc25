/*
 * Holds a category's id, title, URL and article list. setArticles replaces the list and sets full
 * to true. addArticle only appends to the list and leaves full unchanged.
 */
package lt.talrevio.data.objects;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class Category {
	
	public int id;
	public String title;
	public URL url = null;
	public boolean full = false;
	public int articleCount = 0;
	/**
	 * -1 until some other code assigns the category its position.
	 */
	public int index = -1;
	
	
	public List<Article> articles = null;
	
	public Category() {
		articles = new ArrayList<Article>();
		this.full = false;		
	}
	
	
	public void setURL(String url) {
		try {
			this.url = new URL(url);
		} catch (Exception e) {
			System.out.println(e);
		}
	}


	public void addArticle(Article art) {
		articles.add(art);		
	}	
	
	public void setArticles(List<Article> arts) {
		articles = arts;
		full = true;		
	}
}
