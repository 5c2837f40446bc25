/*
 * Shows the articles of one category of a chosen article type as a list, and lets the user step to
 * the previous or next category with buttons or a horizontal swipe. Each load shows a progress
 * dialog and starts a background thread, which reads the current category and the category count
 * from the shared DataStore. It then posts to the UI thread, which turns the category's articles
 * into rows for the adapter and closes the dialog. categoryIndex, catCount, cat and rows are
 * shared between these steps and the UI thread. A tapped row either opens the article screen or,
 * when the caller asked for a result, returns the chosen indices and finishes.
 */
package lt.talrevio.tab;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import lt.talrevio.data.mine.DataStore;
import lt.talrevio.data.objects.Article;
import lt.talrevio.data.objects.Category;
import lt.talrevio.data.objects.RowObject;
import lt.talrevio.tab.layouts.MyLinearLayout;

public class ActivityArticleList extends FrameworkActivity{

    private Category cat = null;
    /**
     * Position of the shown category within its article type. Every category change writes this
     * field before starting a load, because the background thread reads it rather than any
     * argument.
     */
    private int categoryIndex = 0;
    private boolean returnResult = false;
    private boolean readingSwipe = false;
    /**
     * Number of categories for the article type, refreshed on each load. It stays 0 until the
     * first load finishes, so the wraparound arithmetic in the swipe and button handlers depends
     * on a load having completed.
     */
    private int catCount = 0;
    int articleType = Article.TYPE_NEWS;
    
    DataStore ds = DataStore.getInstance();
    ProgressDialog loadingDialog = null;
    ListView myList;
    List<RowObject> rows;
    CustomArticleAdapter adapt;
    LinearLayout layout;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bun = getIntent().getExtras();
        categoryIndex = bun.getInt("categoryIndex");
        articleType = bun.getInt("articleType");
        // The caller asks for a result by passing returnResult as 1. A missing extra reads as 0,
        // which opens articles normally.
        returnResult = bun.getInt("returnResult", 0)==1;

        // Copies the article type into the inherited type field.
        type = articleType;
        
        MyLinearLayout mll = (MyLinearLayout) View.inflate(this, R.layout.view_article_list, null);
        setContentView(mll);
        
        TextView htv = (TextView) findViewById(R.id.super_header);
        // Any other type value leaves the header text as the layout defines it.
        switch(articleType){
        case Article.TYPE_NEWS:
            htv.setText("NAUJIENOS");
            break;
        case Article.TYPE_PAPER:
            htv.setText("DIENRAŠTIS");
            break;
        case Article.TYPE_VIDEO:
            htv.setText("VIDEO");
            break;
        }
        
        mll.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                
                if (mVelocityTracker == null) {
                    mVelocityTracker = VelocityTracker.obtain();
                }
                mVelocityTracker.addMovement(event);

                // The first move of a gesture records its start x and sets readingSwipe, so later
                // move events do not reset the start point.
                if (event.getAction() == MotionEvent.ACTION_MOVE && !readingSwipe) {
                    readingSwipe = true;
                    startX = event.getX();
                } else if (event.getAction() == MotionEvent.ACTION_UP && readingSwipe) {
                    // Velocity is computed in pixels per 100 ms and only logged; the decision uses
                    // distance alone.
                    mVelocityTracker.computeCurrentVelocity(100);
                    Log.e("mano", "velocityX : " + mVelocityTracker.getXVelocity());
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                    readingSwipe = false;

                    // For example, a swipe from x 300 to x 200 gives distance 100 and left true,
                    // so it passes the 50 pixel threshold and moves to the next category.
                    float distance = Math.abs(event.getX() - startX);
                    boolean left = startX - event.getX() > 0;

                    if (distance > 50) {
                        if (left) {
                            categoryIndex = categoryIndex < catCount - 1 ? categoryIndex + 1 : 0;
                        } else {
                            categoryIndex = categoryIndex > 0 ? categoryIndex - 1 : catCount - 1;
                        }
                        loadDataForCatIndex(categoryIndex, false);
                    }
                }
                // Returning false leaves the event unconsumed, so it is still passed on for other
                // handling.
                return false;
            }
        });
        
        myList = (ListView)findViewById(R.id.list_view);
        myList.setEmptyView(findViewById(R.id.list_empty_view));
        
        // The runnable has to exist before the first loadDataForCatIndex call below, because the
        // background thread runs it.
        loadArticleList = new Runnable() {
            public void run() {
                loadArticleList();
            }
        };
        
        adapt = new CustomArticleAdapter();
        myList.setAdapter(adapt);

        myList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                goToArticle(position);
            }
        });
        
        super.attachDefaultListeners();
        attachCategoryListeners();
        
        // The adapter and listeners are set up before this first load, so the rows it produces
        // have somewhere to go.
        loadDataForCatIndex(categoryIndex, false);
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        
        // Refreshes the horizontal ad after a configuration change such as rotation.
        showHorizontalAd();
    }
    
	/**
	 * Each button is optional in the layout. When it is present, it is made visible and wired to
	 * the wrapping category step.
	 */
	private void attachCategoryListeners() {
		// Attach previous/next category button listeners
		TextView buttonPrev = (TextView)findViewById(R.id.button_prev);
		if (buttonPrev != null) {
			buttonPrev.setVisibility(View.VISIBLE);
			View.OnClickListener prevListener = new View.OnClickListener(){
				public void onClick(View v) {
					gotoPrevCategory();
				}
			};
			buttonPrev.setOnClickListener(prevListener);
		}
		
		TextView buttonNext = (TextView)findViewById(R.id.button_next);
		if (buttonNext != null) {
			buttonNext.setVisibility(View.VISIBLE);
			View.OnClickListener nextListener = new View.OnClickListener(){
				public void onClick(View v) {
					gotoNextCategory();
				}
			};
			buttonNext.setOnClickListener(nextListener);
		}
	}

	/**
	 * Wraps from the last category to the first. With catCount 5, index 4 becomes 0.
	 */
	private void gotoNextCategory() {
		categoryIndex = categoryIndex < catCount - 1 ? categoryIndex + 1 : 0;
		loadDataForCatIndex(categoryIndex, false);
	}

	/**
	 * Wraps from the first category to the last. With catCount 5, index 0 becomes 4.
	 */
	private void gotoPrevCategory() {
		categoryIndex = categoryIndex > 0 ? categoryIndex - 1 : catCount - 1;
		loadDataForCatIndex(categoryIndex, false);
	}
    
	@Override
	public void onResume() {
		super.onResume();
		
		// Rebinds the rows only when the stored preference differs from the adapter's flag, so
		// resuming with an unchanged setting costs nothing.
		boolean hide = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("hideListImages", false);
		if (adapt.hideImages != hide) {
			adapt.hideImages = hide;
			adapt.notifyDataSetChanged();
		}
	}

    /**
     * Shows a modal progress dialog and runs loadArticleList on a new thread. The thread reads
     * categoryIndex, so the parameters do not choose the category.
     */
    private void loadDataForCatIndex(int cid, boolean force) {
        loadingDialog = ProgressDialog.show(this, "", "Kraunamas straipsnių sąrašas...", true);
        Thread thread =  new Thread(null, loadArticleList, "MagentoBackground");
        thread.start();
    }
    
    private Runnable loadArticleList;

    
    private Runnable updateInterfaceWithData = new Runnable() {
        public void run() {
            updateInterfaceWithData();
        }
    };
    
    /**
     * Rebuilds rows from cat on every load and hands the new list to the adapter, so goToArticle
     * indexes the same list the adapter shows. Any failure is logged, both keep the old list and
     * the dialog still closes.
     */
    private void updateInterfaceWithData(){
        try{
            List<RowObject> newRows = new ArrayList<RowObject>();

            LinearLayout shl = (LinearLayout)findViewById(R.id.content_subheader);
            shl.setVisibility(View.VISIBLE);
            TextView tv = (TextView) findViewById(R.id.subheader_category_title);
            tv.setText(cat.title.toUpperCase());
            
            // CATEGORY ARTICLES
            for (int j=0;j<cat.articles.size();j++){
                Article art = cat.articles.get(j);
                RowObject ar = new RowObject();
                ar.type = RowObject.TYPE_ARTICLE;
                ar.title = art.getFullTitle();
                // articleIndex is the position within cat.articles, and it is the index
                // goToArticle later passes on with the category index.
                ar.articleIndex = j;
                ar.categoryIndex = categoryIndex;
                ar.image = art.icon;
                ar.teaser = art.teaser;
                newRows.add(ar);
            }

            rows = newRows;
            adapt.setItems(rows);

        }catch(Exception e){
            // A failure here skips the assignment of rows and the adapter update, so the previous
            // list remains on screen.
            Log.e("mano", "articleList: "+e.getMessage());
        }
        stopLoadingDialog();
    }
    
    private void stopLoadingDialog(){
        // The null check makes repeated calls harmless, because the reference is cleared after the
        // first dismiss.
        if(loadingDialog != null){
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }
    
    
    private void loadArticleList(){
        try{
            // Runs on the background thread. Settings are loaded first so the DataStore lookups
            // that follow can use them.
            loadSettingsIfNeeded();
            cat = ds.getCategory(articleType, categoryIndex);
            catCount = ds.getCategoryCount(articleType);
            
            // UI work is posted back to the main thread. The dialog is closed there, or in the
            // catch block below if the lookup throws.
            runOnUiThread(updateInterfaceWithData);
            
        }catch(Exception e){
            Log.e("mano", "error: "+e.getMessage());
            stopLoadingDialog();
        }
    
    }
    
    private void goToArticle(int pos){
        // Looks up the tapped position in the same list the adapter shows, so the position maps to
        // the row the user saw.
        RowObject r = rows.get(pos);
        int catidx = r.categoryIndex;
        int artidx = r.articleIndex;
        
        if(!returnResult){
            
            Intent myIntent = new Intent();
            myIntent.setClassName(this, ActivityArticle.class.getName());
            myIntent.putExtra("categoryIndex", catidx);
            myIntent.putExtra("articleIndex", artidx);
            myIntent.putExtra("articleType", articleType);
            startActivity(myIntent);
            
        }else{
            
            Intent resultIntent = new Intent();
            
            resultIntent.putExtra("articleIndex", artidx);
            resultIntent.putExtra("categoryIndex", catidx);
            // Disables animation for the hand-back. overridePendingTransition(0, 0) after finish
            // also removes the exit transition.
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION); 
            setResult(RESULT_OK, resultIntent);
            finish(); 
            overridePendingTransition ( 0, 0 );
            
        }
        
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // From the category list, a result naming a different category reloads the list. A missing
        // extra reads as 0.
        switch(requestCode){
        case REQUEST_CATEGORY_LIST:
            if(resultCode == RESULT_OK){
                int newCatIndex = data.getIntExtra("categoryIndex", 0);
                if(newCatIndex != categoryIndex){
                    categoryIndex = newCatIndex;
                    loadDataForCatIndex(categoryIndex, false);
                }
            }
            break;
        }
    }

    /**
     * Adapter over RowObject entries. It picks a row layout by each row's type and reuses recycled
     * views through a ViewHolder kept in the view tag.
     */
    private class CustomArticleAdapter extends BaseAdapter {
        private static final int TYPE_SIMPLE_ITEM = 0;
        private static final int TYPE_MAIN_ITEM = 1;
        private List<RowObject> rows = new ArrayList<RowObject>();
        private LayoutInflater mInflater;
        public boolean hideImages = false;

        public CustomArticleAdapter() {
            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public void setItems(List<RowObject> newItems) {
            rows = newItems;
            notifyDataSetChanged();
        }
        
        @Override
        public int getItemViewType(int position) {
            // The row's type value is used directly as the view type. The list only recycles
            // correctly when this value lies from 0 to getViewTypeCount() - 1.
            RowObject r = rows.get(position);
            return r.type;
        }

        @Override
        public int getViewTypeCount() {
            // Covers the three row layouts getView can inflate: article, category title and main
            // article.
            return 3;
        }

        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public RowObject getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return true;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
			int type = getItemViewType(position);
			RowObject r = rows.get(position);
			ViewHolder holder = null;

			// A view is inflated only when the list has none to recycle. A recycled view is one of
			// the same type, so its cached holder matches its layout.
			if (convertView == null) {

				holder = new ViewHolder();
				switch (type) {
				case RowObject.TYPE_ARTICLE:
					convertView = mInflater.inflate(R.layout.row_paper_article_list, null);
					break;
				case RowObject.TYPE_CATEGORY:
					convertView = mInflater.inflate(R.layout.row_category_title, null);
					break;
				case RowObject.TYPE_ARTICLE_MAIN:
					convertView = mInflater.inflate(R.layout.block_main_article, null);
					break;
				}

				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				holder.teaser = (TextView) convertView.findViewById(R.id.teaser);

				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (type == RowObject.TYPE_CATEGORY) {
				holder.title.setText(r.title.toUpperCase());
			} else {
				holder.title.setText(r.title);
			}

			// A teaser is shown only when it is longer than five characters. Shorter or null
			// teasers hide the view, so recycled rows do not keep old text.
			if (r.teaser != null && r.teaser.length() > 5) {
				holder.teaser.setVisibility(View.VISIBLE);
				holder.teaser.setText(r.teaser);
			} else {
				holder.teaser.setVisibility(View.GONE);
			}

			// Images are skipped when the user hides them or the row has none. A main article row
			// loads the large URL and other rows the small one; the URL is also stored as the
			// image view's tag.
			if (r.image != null && holder.image != null && !hideImages) {
				holder.image.setVisibility(View.VISIBLE);
				if (type == RowObject.TYPE_ARTICLE_MAIN) {
					holder.image.setTag(r.image.largeURL);
					ds.imgLoader.DisplayImage(r.image.largeURL, null, holder.image);
				} else {
					holder.image.setTag(r.image.smallURL);
					ds.imgLoader.DisplayImage(r.image.smallURL, null, holder.image);
				}
			} else {
				holder.image.setVisibility(View.GONE);
			}

			return convertView;
		}
        
    }
    
    /**
     * Caches a row's title, teaser and image views so getView does not look them up again on each
     * rebind.
     */
    public static class ViewHolder {
        public TextView title = null;
        public TextView teaser = null;
        public ImageView image = null;
    }
    
    
    private VelocityTracker mVelocityTracker;

    /**
     * Both thresholds are used only by MyGestureDetector, as pixels and pixels per second.
     */
    private static final int SWIPE_MIN_DISTANCE = 100;
    private static final int SWIPE_THRESHOLD_VELOCITY = 300;

    private float startX;
    private float endX;

    /**
     * Fling handler that accepts a gesture only when its horizontal travel is more than twice its
     * vertical travel. Unlike the touch listener, it clamps at the ends instead of wrapping and
     * does not start a load.
     */
    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            try {

                float x = Math.abs(e1.getX() - e2.getX());
                float y = Math.abs(e1.getY() - e2.getY());
                // Float division, so zero vertical travel gives infinity, which passes the ratio
                // test. For example, x 150 and y 50 give r 3.
                float r = x / y;

                Log.i("mano", "x: " + x + " y: " + y + " r: " + r);

                // A leftward fling of more than 100 pixels, faster than 300 in either direction
                // and with r over 2, moves to the next category and stops at the last one.
                if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY
                        && r > 2) {
                    // left
                    categoryIndex = categoryIndex < catCount - 1 ? categoryIndex + 1 : catCount - 1;
                    return true;
                } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY
                        && r > 2) {
                    // right
                    categoryIndex = categoryIndex > 0 ? categoryIndex - 1 : 0;
                    return true;
                }
            } catch (Exception e) {
            }
            // Flings that fail the tests, and any exception thrown while checking them, are
            // reported as not handled.
            return false;
        }
    }
    
}
