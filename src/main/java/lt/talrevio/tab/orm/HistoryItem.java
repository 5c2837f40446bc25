package lt.talrevio.tab.orm;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One row per id, and lastTime is indexed for lookups or ordering by time.
 */
@DatabaseTable(tableName = "historyItems")
public class HistoryItem {

	/** item id */
	@DatabaseField(id = true)
	public String id;

	/** last triggered time */
	@DatabaseField(index = true)
	public long lastTime = 0l;

	/** article title */
	@DatabaseField
	public String title = null;
	
	/** item url */
	@DatabaseField
	public String url = null;
	
}
