/*
 * Adapts a list of AdapterItems to a ListView, showing each item's title in one row. setItems
 * swaps in the caller's list and tells the view to redraw. getView fills a recycled row when the
 * list hands one back, and inflates the row layout only when none is given.
 */
package lt.talrevio.app.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import lt.talrevio.tab.R;

/**
 * List of AdapterItems, one title per row.
 */
public class HistoryListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<AdapterItem> items = new ArrayList<AdapterItem>();

	public HistoryListAdapter(Context context) {
		this.context = context;
	}

	public void setItems(ArrayList<AdapterItem> newItems) {
		items = newItems;
		notifyDataSetChanged();
	}

	public int getCount() {
		return items.size();
	}

	public AdapterItem getItem(int position) {
		return items.get(position);
	}

	/**
	 * The position serves as the id, so an id names the same item only until setItems replaces the
	 * list.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.row_history_item, null);
		}
		((TextView) convertView.findViewById(R.id.title)).setText(getItem(position).title);
		return convertView;
	}
}
