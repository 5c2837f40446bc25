/*
 * Locates an article by category index and article index, with an optional sid, type and category
 * id. The no-argument constructor keeps news type and zero indexes.
 */
package lt.talrevio.data.objects;

public class ArticleTag {

	
	public static final int TYPE_NEWS = 1;
	public static final int TYPE_PAPER = 2;
	public static final int TYPE_VIDEO = 3;
	
	public int type = TYPE_NEWS;
	public int categoryIndex = 0;
	public int articleIndex = 0;
	public String articleId = null;
	public int catId = 0;
	
	public ArticleTag() {
		
	}
	public ArticleTag(int catidx, int artidx) {
		this.categoryIndex = catidx;
		this.articleIndex = artidx;
	}
	
}
