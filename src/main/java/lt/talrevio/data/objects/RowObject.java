/*
 * Describes one list row, typed as an article, a category or a main article. It carries the
 * indexes and ids needed to find its source.
 */
package lt.talrevio.data.objects;

public class RowObject {

	public static final int TYPE_ARTICLE = 1;	
	public static final int TYPE_CATEGORY = 2;
	public static final int TYPE_ARTICLE_MAIN = 3;
	
	public int type;
	public String title;
	public Image image;
	public String teaser;
	public String articleId = null;
	public int categoryId = 0;
	public int categoryIndex = 0;
	public int articleIndex = 0;
}
