package lt.talrevio.tab.orm;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A saved article.
 */
@DatabaseTable(tableName = "savedArticles")
public class BrowsedArticle {
	/** article id */
	@DatabaseField(id = true)
	public String id = null;
	
	/** article title */
	@DatabaseField
	public String title = null;

	/** article url */
	@DatabaseField
	public String url = null;
	
	/** article body */
	@DatabaseField
	public String body = null;
	
	/** saved time */
	@DatabaseField
	public long savedTime = 0l;

	/** article date string */
	@DatabaseField
	public String date = null;

}
