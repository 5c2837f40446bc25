package lt.talrevio.app.adapters;

import lt.talrevio.tab.orm.BrowsedArticle;
import lt.talrevio.tab.orm.HistoryItem;

/**
 * One row of the browser's history or saved list; hi or ba holds the record behind it.
 */
public class AdapterItem {
	public String title;
	public HistoryItem hi = null;
	public BrowsedArticle ba = null;
}
