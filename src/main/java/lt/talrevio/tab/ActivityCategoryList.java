/*
 * Shows the categories of one article type and returns the position of the tapped one together
 * with that type. onCreate reads articleType from the intent, wires the list and starts a
 * background thread. That thread loads settings if needed and fetches from ds the list that
 * matches the type. It then refills the adapter on the UI thread.
 */
package lt.talrevio.tab;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import lt.talrevio.data.objects.Article;
import lt.talrevio.data.objects.Category;

/**
 * Category picker for one article type. The categories load off the UI thread; a pick returns
 * categoryIndex and articleType to the caller.
 */
public class ActivityCategoryList extends FrameworkActivity {

	int articleType = Article.TYPE_NEWS;
	List<Category> cats = new ArrayList<Category>();
	ArrayAdapter<Category> adapt;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no articleType extra the type is TYPE_NEWS, and any type other than paper or video
		// also loads the news list.
		articleType = getIntent().getIntExtra("articleType", Article.TYPE_NEWS);
		setContentView(R.layout.view_catlist);

		adapt = new ArrayAdapter<Category>(this, R.layout.row_catlist_item, R.id.title) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = super.getView(position, convertView, parent);
				((TextView) row.findViewById(R.id.title)).setText(getItem(position).title);
				return row;
			}
		};
		ListView list = (ListView) findViewById(R.id.list_view);
		list.setAdapter(adapt);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent resultIntent = new Intent();
				// Only the row position is returned, not the Category, so the caller must look it
				// up by index in the same type's category list.
				resultIntent.putExtra("categoryIndex", position);
				resultIntent.putExtra("articleType", articleType);
				setResult(RESULT_OK, resultIntent);
				finish();
			}
		});

		new Thread(null, loadCategories, "MagentoBackground").start();
	}

	private Runnable loadCategories = new Runnable() {
		public void run() {
			try {
				loadSettingsIfNeeded();
				if (articleType == Article.TYPE_PAPER) {
					cats = ds.getPaperCategoryList();
				} else if (articleType == Article.TYPE_VIDEO) {
					cats = ds.getVideoCategoryList();
				} else {
					cats = ds.getNewsCategoryList();
				}
			} catch (Exception e) {
				// Only logged; the UI step below still runs and shows whatever cats holds.
				Log.e("mano", "category list error", e);
			}
			// Adapter changes belong on the UI thread, so the result is posted back to it even
			// after an error.
			runOnUiThread(new Runnable() {
				public void run() {
					adapt.clear();
					// cats stays null when loading failed
					if (cats != null) {
						adapt.addAll(cats);
					}
				}
			});
		}
	};
}
