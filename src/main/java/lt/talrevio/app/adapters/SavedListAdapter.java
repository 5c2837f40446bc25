package lt.talrevio.app.adapters;

import android.content.Context;

/**
 * The saved articles list; its rows are the history list's.
 */
public class SavedListAdapter extends HistoryListAdapter {
	public SavedListAdapter(Context context) {
		super(context);
	}
}
