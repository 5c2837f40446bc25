/*
 * Shows a video player next to a list of the videos in one video category; flings, the category
 * list result or gotoArticle switch the category. Each switch runs updateData on a background
 * thread. It fetches categories from the DataStore and posts updateInterface to the UI thread,
 * which fills the list and, while initFirstVideo is set, selects a video through
 * initiateVideoFromIdx and showVideo. Playback starts only when the preview image is tapped. Two
 * layouts are handled: one holds a VideoListScreen that takes flings, the other a plain ListView
 * backed by VideoListAdapter.
 */
package lt.talrevio.tab;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import java.util.ArrayList;
import java.util.List;

import lt.talrevio.data.mine.DataStore;
import lt.talrevio.data.objects.Article;
import lt.talrevio.data.objects.Category;
import lt.talrevio.tab.layouts.VideoListScreen;

public class ActivityVideo extends FrameworkActivity {

	public ImageLoader imageLoader;
	RelativeLayout layout;
	/**
	 * Index of the selected video within its category; it is also passed to the comments screen.
	 */
	int articleIndex = 0;
	int categoryIndex = 0;
	Category category;
	/**
	 * Video category 0. On the first load the first video is taken from here.
	 */
	Category top4cat;
	/**
	 * Number of video categories; it bounds fling navigation to 0 through catCount - 1.
	 */
	int catCount = 0;
	MediaController mc = null;
	MediaPlayer mp = null;
	VideoListScreen.OnCustomFlingListener customFlingListener;
	Runnable loadData;
	ListView vidList = null;
	/**
	 * When true, the next updateInterface selects the video at articleIndex. It is cleared after
	 * use and set again by gotoArticle.
	 */
	boolean initFirstVideo = true;
	/**
	 * True until the first video is selected. It controls both the swap of category 0 for 1 in
	 * updateData and initiateVideoFromIdx reading from top4cat.
	 */
	boolean firstLoad = true;
	DataStore ds = DataStore.getInstance();
	/**
	 * Video currently shown; null until one is selected.
	 */
	Article art = null;
	/**
	 * Category the shown video came from, 0 for the first video. The comments screen receives it.
	 */
	int artCategoryIndex = 0;
	
	VideoView videoView;
	VideoListAdapter vadapt = null;
	VideoListScreen vList;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle bun = getIntent().getExtras();
		// Keys that are missing read as 0, which means the first category and the first video.
		articleIndex = bun.getInt("articleIndex");
		categoryIndex = bun.getInt("categoryIndex");
		firstLoad = true;
		type = Article.TYPE_VIDEO;
		
		// Shared by every background load; updateData ends by posting updateInterface back to the
		// UI thread.
		loadData = new Runnable() {
	    	public void run() {
	    		updateData();
	    	}
		};
		
		// A positive direction moves to the next category and any other value moves to the
		// previous one. The index is kept between 0 and catCount - 1, then the data is reloaded.
		customFlingListener = new VideoListScreen.OnCustomFlingListener() {
			public void onFling(int direction){
				if(direction > 0){
					if(categoryIndex < catCount - 1){
						categoryIndex++;
					}
				}else{
					if(categoryIndex > 0){
						categoryIndex--;
					}
				}
				// Loading runs off the UI thread; views are touched only after updateData posts
				// back.
				Thread thread = new Thread(null, loadData, "MagentoBackground");
		        thread.start();
			}
		};
		// The layout must exist before loading starts, because updateInterface reads vList and
		// vadapt.
		buildLayout();
		
		Thread thread = new Thread(null, loadData, "MagentoBackground");
        thread.start();
        
        this.showHorizontalAd = false;
	}
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	 
	    // The category list returns a chosen category. The data is reloaded only when that category
	    // differs from the current one.
	    switch(requestCode) {
	    case REQUEST_CATEGORY_LIST:
	    	if(resultCode == RESULT_OK){
		    	int newCatIndex = data.getIntExtra("categoryIndex", 0);
		    	if(newCatIndex != categoryIndex){
		    		categoryIndex = newCatIndex;
		    		Thread thread = new Thread(null, loadData, "MagentoBackground");
		            thread.start(); 
		    		
		    	}
	    	}
	      break;
	    }
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
        // The layout is inflated again for the new configuration, so list items, titles, weather
        // and the current video are filled in again on the new views. The adapter and
        // MediaController survive because of the null checks in buildLayout. Before the first
        // load has finished there is no category or video to fill in yet.
        buildLayout();
        updateInterface();
		showWeather();
		
		if(art != null){
			showVideo();
		}
        
	}
	
	private void buildLayout(){
		// Each call inflates a fresh layout and replaces the content, so every view reference
		// below is looked up again.
		layout = (RelativeLayout)View.inflate(this, R.layout.view_video, null);
		setContentView(layout);
		
		TextView stitle = (TextView) findViewById(R.id.super_header);
        stitle.setText("VIDEO");
        
		vList = (VideoListScreen) findViewById(R.id.video_list);
		
		// The adapter is kept across rebuilds, so its rows survive a configuration change.
		if(vadapt == null){
			vadapt = new VideoListAdapter();
		}
		
		// The inflated layout decides the list type. With a VideoListScreen the subheader is shown
		// and flings switch category; otherwise the plain ListView is used and the subheader is
		// hidden.
		if(vList != null){
			LinearLayout ll = (LinearLayout) findViewById(R.id.content_subheader);
			ll.setVisibility(View.VISIBLE);
			vList.setOnCustomFlingListener(customFlingListener);
			vList.setOnVideoListItemClickedListener(new VideoListScreen.OnVideoListItemClickedListener() {
				public void onClick(int index){
					initiateVideoFromIdx(index);
				}
			});
		}else{
			LinearLayout ll = (LinearLayout) findViewById(R.id.content_subheader);
			ll.setVisibility(View.GONE);
			vidList = (ListView) findViewById(R.id.video_list_view);
			vidList.setAdapter(vadapt);
			vidList.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
		        public void onItemClick(AdapterView<?> parent, View view, int position, long id) { 
		        	initiateVideoFromIdx(position);
		        } 
		    });
		}
		
		// One MediaController is reused and anchored again to each new VideoView.
		if(mc == null){
			mc = new MediaController(this);
		}

		videoView = (VideoView) findViewById(R.id.video);
		mc.setAnchorView(videoView);
		videoView.setMediaController(mc);
		
		ImageView iv = (ImageView) findViewById(R.id.video_hover_image);
		// Tapping the preview image starts playback of art.
		iv.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	playVideo();
	        }
	    });
		
		super.attachDefaultListeners();
	}
	
	@Override
	public void gotoArticle(int cidx, int aidx){
		// Sets the target, and initFirstVideo makes the next interface update select that video.
		categoryIndex = cidx;
		articleIndex = aidx;
		initFirstVideo = true;
		Thread thread = new Thread(null, loadData, "MagentoBackground");
        thread.start();
	}
	
	/**
	 * Runs on a background thread. If an exception is caught, it is logged and category keeps its
	 * last value. The posted update then redraws the previous category, or returns early if
	 * nothing has loaded yet.
	 */
	private void updateData(){
		try{
			loadSettingsIfNeeded();
	    	// Video category 0 is the top category, and the first video always comes from it.
	    	// On the first load, index 0 is replaced by 1 for the list.
	    	top4cat = ds.getCategory(Article.TYPE_VIDEO,0);
	    	catCount  = ds.getCategoryCount(Article.TYPE_VIDEO);
	    	// Example: starting with categoryIndex 0, the list shows category 1 and categoryIndex
	    	// becomes 1. On later loads index 0 is used as is.
	    	if(categoryIndex == 0 && firstLoad){
	    		category = ds.getCategory(Article.TYPE_VIDEO, 1);
	    		categoryIndex = 1;
	    	}else{
			    category = ds.getCategory(Article.TYPE_VIDEO,categoryIndex);
	    	}
	    }catch(Exception e){
	    	Log.e("mano","error: "+e.getMessage());
	    }
		// Views may only be changed on the UI thread, so the refresh is posted there.
		runOnUiThread(updateInterface);
	}
	private Runnable updateInterface = new Runnable() {
    	public void run() {
    		updateInterface();
    	}
	};
	
	private void updateInterface(){
		// category stays null until a load succeeds
		if(category == null){
			return;
		}
		TextView tv;
		
		// In the fling layout the custom list is cleared and refilled and the title goes to the
		// subheader. In the ListView layout the title goes to the list header.
		if(vList != null){
			vList.clear();
        	if(category != null && category.articles != null){
        		vList.setItems(category.articles);
        	}
        	
        	tv = (TextView) findViewById(R.id.subheader_category_title);
			tv.setText(category.title.toUpperCase());
        }else{
        	LinearLayout ll = (LinearLayout) findViewById(R.id.video_list_header);
			tv = (TextView) ll.findViewById(R.id.title);
			tv.setText(category.title.toUpperCase());
        }
		
		// The adapter gets the same article list in both layouts.
		vadapt.setItems(category.articles);
		if(initFirstVideo){
			initFirstVideo = false;
			initiateVideoFromIdx(articleIndex);
		}
	}

    /**
     * Hides the preview overlay and streams art.videoSrc in the VideoView, so art must already be
     * set.
     */
    public void playVideo(){
    	RelativeLayout ll = (RelativeLayout) findViewById(R.id.video_hover);
    	ll.setVisibility(View.GONE);
    	
    	Uri uri = Uri.parse(art.videoSrc);
    	videoView.setVideoURI(uri);
    	videoView.requestFocus();
 	    videoView.start();
    }
    
	
	View.OnClickListener commentClickListener;
	
    /**
     * Records the index, builds the comments click listener and picks the video: from top4cat on
     * the first call, from the current category afterwards. showVideo then fills the views.
     */
    public void initiateVideoFromIdx(int idx){
    	articleIndex = idx;
    	// The listener reads artCategoryIndex and articleIndex when it is clicked, not when it is
    	// created.
    	commentClickListener = new View.OnClickListener() {
	        public void onClick(View v) {
	        	Intent myIntent = new Intent();
				myIntent.setClassName(v.getContext(), ActivityComments.class.getName());
				myIntent.putExtra("categoryIndex", artCategoryIndex);
				myIntent.putExtra("articleIndex", articleIndex);
				myIntent.putExtra("articleType", Article.TYPE_VIDEO);
				startActivity(myIntent);
	        	
	        }
	    };
    	    	
    	// the first video shown comes from the top category
    	if(firstLoad){
    		// Here idx refers to top4cat, even though the list shows a different category.
    		art = top4cat.articles.get(idx);
    		artCategoryIndex = 0;
    		firstLoad = false;
    	}else{
    		art = category.articles.get(idx);
    		artCategoryIndex = categoryIndex;
    	}
    	showVideo();
    }

    /**
     * Fills the views with art, the video that is shown.
     */
    private void showVideo(){
    	// The overlay is shown again and playback stopped, so switching video always returns to
    	// the preview image.
    	RelativeLayout ll = (RelativeLayout) findViewById(R.id.video_hover);
    	ll.setVisibility(View.VISIBLE);
    	
    	ImageView iv = (ImageView) findViewById(R.id.video_hover_image);
    	iv.setTag(art.icon.largeURL);
   	    ds.imgLoader.DisplayImage(art.icon.largeURL, null, iv);
   	    
   	    videoView.stopPlayback();
   	    
   	    TextView cmntv = (TextView) findViewById(R.id.comment_count);
   	    // Uses the listener built in initiateVideoFromIdx for this video.
   	    cmntv.setOnClickListener(commentClickListener);
   	    cmntv.setText(""+art.commentCount);
   	    
   	    TextView titletv = (TextView) findViewById(R.id.title);
   	    TextView teasertv = (TextView) findViewById(R.id.teaser);
   	    
   	    titletv.setText(art.title);
   	    teasertv.setText(art.teaser);
   	    
   	    showAd(layout);
    }
    

	
	/**
	 * Lists articles as rows of title and image. Recycled rows are reused through a
	 * VideoViewHolder kept in the row's tag.
	 */
	private class VideoListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private List<Article> rows = new ArrayList<Article>();

		public VideoListAdapter() {
			super();
			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		public void setItems(List<Article> newItems){
			// The list is held by reference, and the list view is told to redraw.
			this.rows = newItems;
			notifyDataSetChanged();
		}
		@Override
		public int getItemViewType(int position) {
			return 1;
		}
		@Override
		public int getViewTypeCount() {
			return 1;
		}
		@Override
		public int getCount() {
			return this.rows.size();
		}

		@Override
		public Article getItem(int position) {
			return this.rows.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the row id.
			return position;
		}
		
		@Override
		public boolean areAllItemsEnabled(){
			return true;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			VideoViewHolder holder;

			getItemViewType(position);

			Article r = this.rows.get(position);

			// A row is inflated only when no recycled view is passed in; otherwise its holder is
			// taken from the tag.
			if (convertView == null) {
				holder = new VideoViewHolder();
				convertView = mInflater.inflate(R.layout.row_video, null);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				
				convertView.setTag(holder);
			} else {
				holder = (VideoViewHolder) convertView.getTag();
			}
			
			holder.image.setTag(r.icon.largeURL);
    		ds.imgLoader.DisplayImage(r.icon.largeURL, null, holder.image);
    		holder.title.setText(r.title);

			return convertView;

		}

	}
	public static class VideoViewHolder {
		public TextView title = null;
		public ImageView image = null;
	}
}
