/*
 * Runs the front-page screen, which on creation shows a JavaScript-enabled web view and otherwise
 * builds a native front page. The native path starts when the configuration changes while no load
 * is running: rebuildLayout inflates the front layout, and startLoadingThread shows a progress
 * dialog and runs updateApplicationData on a background thread. That method fetches the paper, the
 * top videos, the front news and the paper image from ds. It then posts either
 * updateApplicationWithData or popupAlert back to the UI thread. The first builds the flat row
 * list for NewsListAdapter and fills the video views, and both end by calling stopLoading. The
 * dataLoading flag links the two threads and blocks rebuilds while a load runs.
 */
package lt.talrevio.tab;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import lt.talrevio.data.objects.Article;
import lt.talrevio.data.objects.ArticleTag;
import lt.talrevio.data.objects.Category;
import lt.talrevio.data.objects.PaperSection;
import lt.talrevio.data.objects.RowObject;
import lt.talrevio.tab.layouts.VideoScreen;

public class ActivityMain extends FrameworkActivity {

	// Shows the mobile site in a web view instead of the native front page
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.web_layout);
	    WebView myWebView = (WebView) findViewById(R.id.myweb);
	    WebSettings webSettings = myWebView.getSettings();
	    webSettings.setJavaScriptEnabled(true);
	    myWebView.loadUrl("https://m.dailynews.example");
	}

	
	/**
	 * Dispatches a tapped tag by its type: news and paper tags open an article and video tags open
	 * a video. Any other type is ignored. The two checks are independent, so a tag that matched
	 * both would trigger both.
	 */
	public void articleClicked(ArticleTag atag){
		if (
				atag.type == ArticleTag.TYPE_NEWS || 
				atag.type == ArticleTag.TYPE_PAPER ) {
			gotoArticle(atag);
		}
		if (atag.type == ArticleTag.TYPE_VIDEO) {
			gotoVideo(atag);
		}
	}
	
	
	View.OnClickListener articleClick;
	
	/**
	 * Maps a list position to its entry in rows, the same list the adapter shows, so positions
	 * line up. Header rows carry articleIndex -1 and open their category's news list instead. For
	 * example, position 0 is always the first category header and leads to gotoArticleList(0,
	 * TYPE_NEWS).
	 */
	private void goToArticle(int pos){
		RowObject r = this.rows.get(pos);
		int catidx = r.categoryIndex;
		int artidx = r.articleIndex;
		Log.v("mano","cat: "+r.categoryId+" art: "+r.articleId);
		
		if (artidx>-1) {	
			Intent myIntent = new Intent();
			// ActivityArticle receives both the list indices and the article and category ids,
			// with the type fixed to news.
			myIntent.setClassName(ActivityMain.this, ActivityArticle.class.getName());          
			myIntent.putExtra("categoryIndex",catidx);
			myIntent.putExtra("articleIndex",artidx);	
			myIntent.putExtra("articleId",r.articleId);
			myIntent.putExtra("categoryId",r.categoryId);
			myIntent.putExtra("articleType",Article.TYPE_NEWS);
			startActivity(myIntent);
		} else {
			gotoArticleList(catidx,Article.TYPE_NEWS);
		}
	}
	
	RelativeLayout layout;
	/**
	 * Flat list of header and article rows built by updateApplicationWithData; list positions
	 * index straight into it.
	 */
	List<RowObject> rows;
	List<RowObject> videoRows;
	List<Article> videos;
	
	/**
	 * Rebuilds the native front page from scratch. It can run again after every rotation, so views
	 * kept in fields are re-attached to the new layout.
	 */
	private void rebuildLayout(){
		LinearLayout oldWrap = (LinearLayout) findViewById(R.id.vsWrap);
		// The reused VideoScreen still sits in the old wrapper; emptying that wrapper detaches it,
		// because a view can be added to only one parent.
		if (oldWrap!=null) {
			oldWrap.removeAllViews();
		}
		// The layout field keeps the new root so updateApplicationWithData can later remove the
		// splash view from it.
		layout = (RelativeLayout) View.inflate(this, contentView,null);
		setContentView(layout);
		LinearLayout wrapper =  (LinearLayout) findViewById(R.id.content_subheader);
		wrapper.setVisibility(View.GONE);
		// Orientation is read from the inflated layout itself: only a layout that contains the
		// landscape view counts as landscape.
		View l = findViewById(R.id.landscape);
		boolean landscape = false;
		if (l !=null) {
			landscape = true;
		}
		// Both adapters are created once and kept across rebuilds, so the rows they already hold
		// show at once in the new lists.
		if (adapt==null) {
			adapt = new NewsListAdapter();
		}
		if (vadapt==null) {
			vadapt = new VideoListAdapter();
		}
		myList  = (ListView)  findViewById(R.id.list_view);
		myList.setAdapter(adapt);
		
		// Portrait shows the video strip in a VideoScreen that is created once and reused.
		// Landscape shows the videos as a second list.
		if (!landscape) {	
			if (vs==null) {
				vs = new VideoScreen(this);
				vs.setOnScreenItemClickListener(new VideoScreen.OnScreenItemClickListener() {
					@Override
					public void onClick(ArticleTag atag) {
						gotoVideo(atag);
					}
				});
			}
			LinearLayout vsWrap = (LinearLayout) findViewById(R.id.vsWrap);
			vsWrap.addView(vs);
		} else { 
			vidList  = (ListView)  findViewById(R.id.video_list_view);
			vidList.setAdapter(vadapt);	
			vidList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                	ArticleTag atag = new ArticleTag(0,position);
                	gotoVideo(atag);
                }
            });
		}		
		
		myList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position goes to goToArticle, which resolves it against rows.
                goToArticle(position);
            }
        });		
		attachDefaultListeners();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
		// The layout is rebuilt and the data loaded only while dataLoading is false.
		if (!this.dataLoading) {
			rebuildLayout();
			// The rebuilt layout has fresh views, so a new load runs and fills them through
			// updateApplicationWithData.
			startLoadingThread();
		} else {
			Log.v("mano","will not rotate, data still loading");
		}
	}
	
	/**
	 * Layout resource inflated by every rebuildLayout call for the native front page.
	 */
	private int contentView = R.layout.view_front_pad;
	private int startView = R.layout.view_start_screen;
	
	private PaperSection paper=null;
	VideoScreen vs = null;
	Category newsTop6 =null;
	Category videoTop4 =null;
	
	private boolean shouldRedrawOnFocus = true;
	
	ListView myList = null;
	ListView vidList = null;
	NewsListAdapter adapt= null;
	VideoListAdapter vadapt= null;
	Drawable paperImage= null;
	RelativeLayout splash;
		
	ProgressDialog loadingDialog = null;
	
	/**
	 * Set to true on the UI thread before the load thread starts, and cleared only by stopLoading.
	 */
	boolean dataLoading = false;
	
	/**
	 * Time of the last successful load in whole seconds since the epoch; it stays 0 until the
	 * first one. The value selects the first-load or refresh message in the progress dialog.
	 */
	int lastLoadTime  = 0;

	@Override
	public void onResume(){
		super.onResume();
	}
	
	/**
	 * Wrapped as a Runnable so the background thread can post the alert to the UI thread with
	 * runOnUiThread.
	 */
	private Runnable popupAlert = new Runnable() {
		public void run() {
			popupAlert();
		}
	};
		
	/**
	 * Must run on the UI thread because it shows a dialog. The flag is set before the thread
	 * starts, so a rotation arriving at once already sees a load in progress.
	 */
	private void startLoadingThread(){
		if (lastLoadTime==0) {
			loadingDialog = ProgressDialog.show(ActivityMain.this, "", "Kraunami duomenys. Prašome palaukti.", true);
		} else {
			loadingDialog = ProgressDialog.show(ActivityMain.this, "", "Atnaujinami duomenys. Prašome palaukti.", true);
		}
		loadingDialog.getWindow().setGravity(Gravity.BOTTOM);
		
		dataLoading = true;
		Thread thread = new Thread(null, loadApplicationData, "MagentoBackground");
		thread.start(); 
	}
	
	/**
	 * The field is nulled, so repeated calls from popupAlert and updateApplicationWithData are
	 * no-ops. Either way the load has ended.
	 */
	private void stopLoading(){
		dataLoading = false;
		if (loadingDialog !=null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}
	
	/**
	 * Posted by the load thread; it builds the UI from the data fields filled by
	 * updateApplicationData.
	 */
	private Runnable updateApplicationWithData = new Runnable() {
		public void run() {
			updateApplicationWithData();
		}
	};
	
	private void updateApplicationWithData(){
		try {
			// Stops the loading state first, so the dialog is gone even if a later step throws.
			stopLoading();
			if (splash!=null) {
				layout.removeView(splash);
				splash = null;
			}
			// vs exists only once a portrait rebuild has created it; it is cleared before it gets
			// the new top videos.
			if (vs!=null) {
				vs.clear();
				vs.setItems(videoTop4.articles);
				vs.redraw();
			}
			// Built aside and handed to the adapter together with rows, so that a failure keeps both
			// on the old list.
			List<RowObject> newRows = new ArrayList<RowObject>();
			List<Category> list = ds.getNewsCategoryList();
			// Each category adds a header row with articleIndex -1, then up to 6 articles for the
			// first category and 3 for the others, capped by the category's size. With three
			// categories of 10, 2 and 5 articles this gives 1+6, 1+2 and 1+3, which is 14 rows.
			for (int i=0;i<list.size();i++) {
				int max;
				if (i==0) {
					max = 6;
				} else {
					max = 3;
				}
				Category c = list.get(i);
				if (max>c.articles.size()) {
					max = c.articles.size();
				}
				RowObject r = new RowObject();
				r.type = RowObject.TYPE_CATEGORY;
				r.title = c.title;
				r.categoryIndex = i;
				r.articleIndex = -1;
				newRows.add(r);
				for (int j=0;j<max;j++) { 
					Article art = c.articles.get(j);
					RowObject ar = new RowObject();
					ar.type = RowObject.TYPE_ARTICLE;
					ar.title = art.getFullTitle();
					ar.articleIndex = j;
					ar.categoryIndex = i;	
					ar.image = art.icon;
					ar.teaser = art.teaser;
					ar.articleId = art.sid;
					ar.categoryId = c.id;
					newRows.add(ar);
				}
			}
			rows = newRows;
			adapt.setItems(rows);
			
			// The video adapter gets the same list instance that the VideoScreen was given.
			vadapt.setItems(videoTop4.articles);
			
			showWeather();
			showHorizontalAd();
		} catch (Exception e){
			// popupAlert also calls stopLoading, which does nothing after the earlier call because
			// the dialog field is already null.
			popupAlert();
			Log.e("mano","data updating error ",e);
		} 
		
		// Any failure here, including a null paper, leaves the image as it was and shows no alert.
		// The drawable is fetched by updateApplicationData and kept in paperImage for later updates.
		try {
			ImageView iv = (ImageView) findViewById(R.id.newspaper_image);
			iv.setTag(paper.imageSrc);

			iv.setOnClickListener(new View.OnClickListener() {                    
				@Override
				public void onClick(View v) {
					gotoPaper();
				}
			});	
			iv.setImageDrawable(this.paperImage);
		} catch (Exception e){}
	}
	
	/**
	 * Body of the background load thread started by startLoadingThread.
	 */
	private Runnable loadApplicationData = new Runnable() {
		public void run() {
			updateApplicationData();
		}
	};
 
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	    super.onWindowFocusChanged(hasFocus);
	    if(hasFocus && this.shouldRedrawOnFocus){
	    	this.shouldRedrawOnFocus = false;
	    }
	}
	
	/**
	 * Must run on the UI thread; it shows a failure alert with a close button and ends the loading
	 * state.
	 */
	private void popupAlert(){
		new AlertDialog.Builder(this)
	    .setMessage("Nepavyko užkrauti duomenų")
	    .setPositiveButton("Uždaryti", null)
	    .show();
		stopLoading();
	}
	
	/**
	 * Runs on the background thread. Settings load first, then paper, videos and front news in
	 * that order. If any of these throws, the rest are skipped, lastLoadTime is left unchanged and
	 * popupAlert is posted instead of the UI update.
	 */
	private void updateApplicationData(){
		try {	
			loadSettingsIfNeeded();
			paper = ds.getCurrentPaper();
			videoTop4 = ds.getTopVideo();
			newsTop6 = ds.getFrontNews();	
			// The newspaper image is fetched here, off the UI thread; a failure only leaves it out.
			try {
				// The drawable is downloaded once per activity instance; later loads reuse it even
				// if the paper has changed.
				if (this.paperImage ==null) {
					InputStream in = (InputStream)new URL(paper.imageSrc).getContent();
					this.paperImage = Drawable.createFromStream(in, "src name");
					in.close();
				}
			} catch (Exception e){}
			
			this.lastLoadTime = (int) (System.currentTimeMillis()/1000);
			
			// Views may only be touched on the UI thread, so the update is posted there.
			runOnUiThread(updateApplicationWithData);		
		}catch (Exception e){
			runOnUiThread(popupAlert);
			Log.e("mano","dataloadingerror",e);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the shared image loader's cache when this activity is destroyed.
		ds.imgLoader.clearCache();
	}
	
	/**
	 * Shows the front-page rows, using each row's type as its view type. setItems replaces the
	 * whole list and refreshes the list view. BaseAdapter requires every type to lie between 0 and
	 * getViewTypeCount() - 1, here 0 to 2.
	 */
	private class NewsListAdapter extends BaseAdapter {
		
	    private List<RowObject> rows = new ArrayList<RowObject>();
	    private LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    
		public NewsListAdapter() {
	    }
	
	    public void setItems(List<RowObject> newItems) {
	    	this.rows = newItems;
	    	this.notifyDataSetChanged();
	    }
	
	    public int getItemViewType(int position) {
	    	RowObject r = this.rows.get(position);
	    	return r.type;
	    }
	    
	    public int getViewTypeCount() {
	    	return 3;
	    }
	      
	    public int getCount() {
	        return rows.size();
	    }
	
	    public RowObject getItem(int position) {
	        return rows.get(position);
	    }
	
	    public long getItemId(int position) {
	        return position;
	    }
	    
		public boolean areAllItemsEnabled() {
		   return true;
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {	
			int type = getItemViewType(position);
			RowObject r = rows.get(position);
		    ViewHolder holder;
		
		    // A recycled view always comes from a row of the same type, so the stored holder
		    // matches the layout. Only new views are inflated, with one layout per row type.
		    if (convertView == null) {
		        holder = new ViewHolder();     
		        
		        switch (type) {
		        	case RowObject.TYPE_ARTICLE:
		        		convertView = mInflater.inflate(R.layout.row_simple_article_front, null);
		        		break;
			        case RowObject.TYPE_CATEGORY: 
			            convertView = mInflater.inflate(R.layout.row_category_title_red, null);
			            break;
			        case RowObject.TYPE_ARTICLE_MAIN: 
			            convertView = mInflater.inflate(R.layout.block_main_article, null);
			            break;
		        }	 	
	
		        holder.title = (TextView) convertView.findViewById(R.id.title);
			    convertView.setTag(holder);		        
		    } else {
		        holder  = (ViewHolder) convertView.getTag();  
		    }
		    
		    // Category headers are shown in upper case, and other rows keep their titles as given.
		    if (type==RowObject.TYPE_CATEGORY) {
		    	holder.title.setText(r.title.toUpperCase());
		    } else {
		    	holder.title.setText(r.title);
		    }
		    return convertView;
		}
	}
	
	public static class VideoViewHolder {
	    public TextView title = null;
	    public ImageView image = null;
	}
	
	public static class ViewHolder {
	    public TextView title = null;
	}
	
	/**
	 * Shows the video articles, each in a row with a title and an image loaded through
	 * ds.imgLoader.
	 */
	private class VideoListAdapter extends BaseAdapter {
		private List<Article> rows = new ArrayList<Article>();
	    private LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    
		public VideoListAdapter() {
	    }
	
	    public void setItems(List<Article> newItems) {
	    	this.rows = newItems;
	    	this.notifyDataSetChanged();
	    }
	
	    public int getItemViewType(int position) {
	    	return 1;
	    }
	    
	    public int getViewTypeCount() {
	    	return 1;
	    }
	      
	    public int getCount() {
	        return rows.size();
	    }
	
	    public Article getItem(int position) {
	        return rows.get(position);
	    }
	
	    public long getItemId(int position) {
	        return position;
	    }
	    
		public boolean areAllItemsEnabled() {
		   return true;
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {	
			getItemViewType(position);
			Article r = rows.get(position);
		    VideoViewHolder holder;
		
		    if (convertView == null) {
		        holder = new VideoViewHolder();     
		        convertView = mInflater.inflate(R.layout.row_video, null);
		        holder.title = (TextView) convertView.findViewById(R.id.title);
			    holder.image = (ImageView) convertView.findViewById(R.id.image);
			    convertView.setTag(holder);		        
		    } else {
		        holder  = (VideoViewHolder) convertView.getTag();  
		    }
		    
		    // The tag and the load request carry the same URL, so a recycled row is tagged with
		    // its current article's image.
		    holder.image.setTag(r.icon.largeURL);
			ActivityMain.this.ds.imgLoader.DisplayImage(r.icon.largeURL, null, holder.image);
			holder.title.setText(r.title);
		    return convertView;
		}
	}

}
