/*
 * Shows one article at a time and lets the user step through articles and across categories by
 * fling or by the prev and next buttons. The position is a category index plus an article index.
 * moveToArticle, gotoArticle and onActivityResult change it and call startLoadingDataThread, which
 * shows a progress dialog and runs updateData on a background thread. updateData resolves the
 * category and the article through ds, then posts updateInterface to the UI thread.
 * updateInterface rebuilds the views, fills in text and media, dismisses the dialog and re-enables
 * flings. onResume reloads the data unless a finished update left updateOnResume true.
 */
package lt.talrevio.tab;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import lt.talrevio.data.objects.Article;
import lt.talrevio.data.objects.ArticleTag;
import lt.talrevio.data.objects.Category;
import lt.talrevio.data.objects.Image;
import lt.talrevio.tab.layouts.ArticleScrollView;
import lt.talrevio.tab.layouts.MediaScreen;

public class ActivityArticle extends FrameworkActivity {


	private int contentView = R.layout.view_article;
	RelativeLayout layout;
	RelativeLayout contentWrap;
	RelativeLayout contentLayout;
	
	
	MediaScreen ms;
	ArticleScrollView asv;
	
	/**
	 * A value of -1 makes updateData find the category by categoryId and then store that
	 * category's index here.
	 */
	int categoryIndex = 0;
	int categoryId = 0;
	int articleIndex = 0;
	int articleType = Article.TYPE_NEWS;
	/**
	 * Set by updateData. moveToArticle uses articlesInCat and catCount as bounds, and both stay 0
	 * until the first load finishes.
	 */
	int articlesInCat = 0;
	int catCount = 0;
	/**
	 * Set when stepping back into the previous category, so that updateData can jump to that
	 * category's last article once its size is known.
	 */
	boolean triggerLast = false;
	
	Category category = null;
	Article article = null;
	/**
	 * Stays true until the first focus gain redraws the media screen, or until
	 * onConfigurationChanged clears it.
	 */
	private boolean shouldRedrawOnFocus = true;
	/**
	 * Stays false while a load is running, so further flings are ignored.
	 */
	private boolean canFling = true;
	private boolean articleHasImages = false;
	
	

	LinearLayout mediaWrap = null;
	

	ArticleScrollView.OnCustomFlingListener flingListener;
	View.OnClickListener commentClickListener;


	ProgressDialog loadingDialog = null;



	int widgetId = 0;
	/**
	 * When set, updateData picks the article whose sid matches this value, ignoring case, in place
	 * of articleIndex. Every navigation path clears it.
	 */
	String articleId = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	 
		super.onCreate(savedInstanceState);

		layout = (RelativeLayout) View.inflate(this, contentView, null);
		setContentView(layout);
		
		
		contentWrap = (RelativeLayout) findViewById(R.id.content_wrap);

		Bundle bun = this.getIntent().getExtras();
		articleIndex = bun.getInt("articleIndex", 0);
		// The default of -1 sends a launch that has no categoryIndex extra through the categoryId
		// lookup.
		categoryIndex = bun.getInt("categoryIndex", -1);
		articleType = bun.getInt("articleType", 0);
		categoryId = bun.getInt("categoryId", 0);
		articleId = bun.getString("articleId");
		widgetId = bun.getInt("widgetId", 0);
		
		TextView htv = (TextView) findViewById(R.id.super_header);
		if (articleType == Article.TYPE_NEWS) {
			htv.setText("NAUJIENOS");
		} else {
			htv.setText("DIENRAŠTIS");
		}
		
		type = articleType;

		// Runs on the loader thread that startLoadingDataThread creates.
		this.updateArticle = new Runnable() {

			public void run() {
				updateData();
			}
		};
		
		this.commentClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				// Cleared so that returning from the comments screen reloads the article in
				// onResume.
				updateOnResume = false;
				Intent myIntent = new Intent();
				myIntent.setClassName(v.getContext(), ActivityComments.class.getName());
				myIntent.putExtra("categoryIndex", categoryIndex);
				myIntent.putExtra("articleIndex", articleIndex);
				myIntent.putExtra("articleType", articleType);
				startActivity(myIntent);
			}
		};
		
		this.flingListener = new ArticleScrollView.OnCustomFlingListener() {
			public void onCustomFling(int direction) {
				if (canFling) {
					moveToArticle(direction);
				}
			}
		};

		super.attachDefaultListeners();		

		
		
		attachArticleListeners();
		
		
		// Left false so the first onResume starts a load instead of drawing an empty layout.
		this.updateOnResume = false;
	}
	
	


	
	/**
	 * Negative direction moves forward, anything else moves back. Flings stay blocked until
	 * updateInterface re-enables them, or at once when there is nothing to load.
	 */
	private void moveToArticle(int direction) {
		// Cleared so updateData finds the article by the new index and not by the sid the activity
		// was opened with.
		articleId = null;
		boolean shouldLoad = false;
		canFling = false;
		// Example with 5 articles per category and 4 categories: forward from index 4 of category
		// 2 goes to index 0 of category 3, and forward from the last article of category 3 wraps
		// to category 0, index 0.
		if (direction < 0) {
			if (articleIndex < (articlesInCat -1)) {
				articleIndex = articleIndex + 1;
				Log.v("mano","articleidx: " +articleIndex);
				shouldLoad = true;
			} else if (categoryIndex < (catCount -1)) {
				articleIndex = 0;
				categoryIndex = categoryIndex + 1;
				shouldLoad = true;
			} else {
				articleIndex = 0;
				categoryIndex = 0;
				shouldLoad = true;
			}
		} else {
			if (articleIndex > 0) {
				articleIndex = articleIndex - 1;
				shouldLoad = true;
			} else if (categoryIndex > 0) {
				// The article index is set later through triggerLast, because this category's size
				// is not loaded yet.
				categoryIndex = categoryIndex - 1;
				triggerLast = true;
				shouldLoad = true;
			}			
		}				
		if (shouldLoad) {	
			// Cleared first so that a failed load leaves article null and updateInterface shows
			// the error toast.
			article = null;
			startLoadingDataThread();
			fadeOut();
			super.hitCounter();
		} else {
			canFling = true;
		}
	}





	/**
	 * Each button is shown and wired only if the current layout contains it, so this runs again
	 * after every re-inflation.
	 */
	private void attachArticleListeners() {
		TextView buttonPrev = (TextView) findViewById(R.id.button_prev);
		if (buttonPrev != null) {
			buttonPrev.setVisibility(View.VISIBLE);
			View.OnClickListener prevListener = new View.OnClickListener() {
				public void onClick(View v) {
					gotoPrevArticle();
				}
			};
			buttonPrev.setOnClickListener(prevListener);
		}
		
		TextView buttonNext = (TextView) findViewById(R.id.button_next);
		if (buttonNext != null) {
			buttonNext.setVisibility(View.VISIBLE);
			View.OnClickListener nextListener = new View.OnClickListener() {
				public void onClick(View v) {
					gotoNextArticle();
				}
			};
			buttonNext.setOnClickListener(nextListener);
		}
		
	}




	private void gotoNextArticle() {
		moveToArticle(-1);
	}



	/**
	 * A positive direction steps back.
	 */
	private void gotoPrevArticle() {
		moveToArticle(1);
	}


	/**
	 * Rebuilds the view tree for the new configuration and redraws from the data already held in
	 * memory, without loading again.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setContentView(R.layout.view_media);
		layout = (RelativeLayout) View.inflate(ActivityArticle.this, contentView, null);
		setContentView(layout);
		this.contentWrap = (RelativeLayout) findViewById(R.id.content_wrap);
		TextView htv = (TextView) findViewById(R.id.super_header);
		if (articleType == Article.TYPE_NEWS) {
			htv.setText("NAUJIENOS");
		} else {
			htv.setText("DIENRAŠTIS");
		}
		// With this false, updateInterface calls ms.redraw itself and onWindowFocusChanged stops
		// redrawing.
		this.shouldRedrawOnFocus = false;	
		super.attachDefaultListeners();
		attachArticleListeners();
		super.showWeather();
		updateInterface();		
	}

	@Override
	public void onResume() {
		super.onResume();
		// True after a completed updateInterface, so coming back only redraws. Leaving for
		// comments or media clears it, so the data is loaded again.
		if (updateOnResume) {
			updateInterface();
		} else {
			startLoadingDataThread();
		}
	}

	@Override
	public void onPause() {		
		super.onPause();
		// ms exists only once buildLayout has run, so a pause during the first load skips it.
		if (ms != null) {
			ms.clear();
		}
	}


	
	/**
	 * Called at the start of every updateInterface. It replaces the content view and the media
	 * screen with new instances and attaches their listeners again.
	 */
	private void buildLayout() {
		if (mediaWrap != null) {
			mediaWrap.removeAllViews();
		}
		contentWrap.removeAllViews();

		this.contentLayout = (RelativeLayout) View.inflate(this, R.layout.content_article, null);		
		asv = (ArticleScrollView) contentLayout.findViewById(R.id.asv);
		asv.setOnCustomFlingListener(flingListener);
		contentWrap.addView(contentLayout);			
		
		
		mediaWrap = (LinearLayout) this.findViewById(R.id.horWrap);		
		ms = new MediaScreen(this);
		ms.setOnScreenItemClickListener(new MediaScreen.OnScreenItemClickListener() {
			public void onClick(ArticleTag tag) {
				gotoMedia();					
			}
		});
		// ms is created again on every build and is always inserted as the first child of horWrap.
		this.mediaWrap.addView(ms, 0);
		
		TextView cmntv = (TextView) findViewById(R.id.comment_count);
		cmntv.setOnClickListener(commentClickListener);
		
	}


	private void gotoMedia() {
		this.updateOnResume = false;
		Intent myIntent = new Intent();
		myIntent.setClassName(this, ActivityMedia.class.getName());
		myIntent.putExtra("categoryIndex", categoryIndex);
		myIntent.putExtra("articleIndex", articleIndex);
		myIntent.putExtra("articleType", articleType);
		myIntent.putExtra("mediaIndex", ms.activeFeature);
		startActivity(myIntent);		
	}


	private void startLoadingDataThread() {
		// stopLoading dismisses this dialog at the end of updateInterface, which runs after every
		// load, whether it succeeded or not.
		loadingDialog = ProgressDialog.show(ActivityArticle.this, "" , "Kraunamas straipsnis...", true);
		Thread thread =  new Thread(null, updateArticle, "MagentoBackground");
		thread.start();
	}


	private void fadeOut() {
	}

	private void fadeIn() {
	}
	
	@Override
	public void gotoArticle(int cidx,int aidx) {
		updateOnResume = false;
		articleId = null;
		categoryIndex = cidx;
		articleIndex = aidx;
		startLoadingDataThread();
	}

	/**
	 * updateData posts this through runOnUiThread, so the views are changed only on the UI thread.
	 */
	private Runnable updateInterface = new Runnable() {
		public void run() {
			updateInterface();			 
		}
	};
	
	
	private void updateInterface() {
		buildLayout();

		
		Boolean landscape = false;
		// If the current layout contains a landscape view, the landscape branch below is used.
		View ls = this.findViewById(R.id.landscape);
		if (ls != null) {
			landscape = true;
		}
		
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The text size preference is stored as a string. For example, "16" gives 16sp body text
		// and an 18sp title.
		float textSize = Integer.parseInt(prefs.getString("articleTextSize", "14"));
		boolean hideArticleImages = prefs.getBoolean("hideArticleImages", false);
		TextView tv = (TextView) findViewById(R.id.subheader_category_title);
		if (this.category != null) {
			tv.setText(this.category.title.toUpperCase());
		}
		
		
		if (article != null && article.full) {
			TextView ttv = (TextView) findViewById(R.id.article_title);
			ttv.setText(article.title);
			ttv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize + 2);
			TextView tvv = (TextView) findViewById(R.id.article_view);
			tvv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
			String infoStr = "";
			// Example: with date "D" and author "A" the body starts "D\nA\n\n" before the text;
			// with neither, the body is the text alone.
			if (article.author != null && article.date != null) {
				infoStr = article.date + "\n" + article.author + "\n\n";
			} else if (article.author != null) {
				infoStr = article.author + "\n\n";
			} else if (article.date != null) {
				infoStr = article.date + "\n\n";
			}
			String text = infoStr + article.text;
			tvv.setText(text);
			tvv.postInvalidate();
			TextView cmntv = (TextView) findViewById(R.id.comment_count);
			
			cmntv.setText("" + article.commentCount);
			
			
			// Portrait gives the media screen the display width, and landscape gives it a fixed
			// 580.
			if (!landscape) {
				Display display = ((WindowManager) this.getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
				ms.width = display.getWidth();
			} else {
				ms.width = 580;
			}			
			
			
			if ((article.images.size() > 0 || article.icon != null) && !hideArticleImages) {
				Log.v("mano", "ms stuff " + ms.width);
				articleHasImages = true;
				ms.setVisibility(View.VISIBLE);
				mediaWrap.setVisibility(View.VISIBLE);
				// With no gallery images, the icon alone is shown as a one-item list.
				if (article.images.size() == 0) {
					List<Image> imglist = new ArrayList<Image>();
					imglist.add(article.icon);
					ms.setItems(imglist);
				} else {
					ms.setItems(article.images);
				}
				if (!shouldRedrawOnFocus) {
					ms.redraw();	
				}				
			} else {
				ms.setVisibility(View.GONE);
				mediaWrap.setVisibility(View.GONE);
				articleHasImages = false;
			}
			
		} else {
			// article is null, or not full, when loading failed in updateData.
			Toast.makeText(getApplicationContext(), "Nepavyko užkrauti šio straipsnio.", Toast.LENGTH_SHORT).show();
		}
		
		// These steps run whether or not the article loaded, so the dialog closes and flings come
		// back after every attempt.
		this.canFling = true;
		fadeIn();
		super.showHorizontalAd();
		this.stopLoading();
		this.showAd(layout);
		// Marks the shown data as current, so the next onResume only redraws.
		this.updateOnResume = true;
	}	
	
	
	private void stopLoading() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}		
	}




	private Runnable updateArticle;
	

	/**
	 * Runs on the loader thread. Any exception is logged and leaves the later fields unchanged,
	 * but updateInterface is still posted.
	 */
	private void updateData() {
		
		try {			
			loadSettingsIfNeeded();
			// The category is found by id and is forced to reload when the activity was opened
			// from a widget. Its index is kept for later navigation.
			if (categoryIndex == -1) {
				boolean forceReload = false;
				if (widgetId != 0) {
					forceReload = true;
				}
				category = ds.getCategoryById(articleType, categoryId, forceReload);
				categoryIndex = category.index;
			} else {
				category = ds.getCategory(articleType, categoryIndex);	
			}
			
			articlesInCat = category.articles.size();
			// Example: stepping back from category 2 into category 1, which holds 7 articles,
			// gives articleIndex 6.
			if (triggerLast) {
				triggerLast = false;
				articleIndex = articlesInCat -1;
			}
			int i = 0;
			// A sid match overrides articleIndex; if no sid matches, articleIndex keeps its value.
			if (articleId != null) {
				for (Article a : category.articles) {
					if (a.sid.equalsIgnoreCase(articleId)) {
						Log.v("mano","setting article index from:" + articleIndex + " to " + i );
						articleIndex = i;
						break;
					}
					i++;
				}
			}
			
			article = ds.getArticleByIndex(articleType, categoryIndex, articleIndex);

			// The category count is refreshed on every load for the wraparound check in
			// moveToArticle.
			catCount = ds.getCategoryCount(articleType);
		} catch (Exception e) {
			Log.e("mano", "article loading error",e);
		}		
		runOnUiThread(updateInterface);
	}






	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A category list returns a chosen category to list; an article list returns a position,
		// reloaded only if it differs.
		switch (requestCode) {
			case REQUEST_CATEGORY_LIST:
				if (resultCode == Activity.RESULT_OK) {
					int newCatIndex =  data.getIntExtra("categoryIndex", 0);
					int newType =  data.getIntExtra("articleType", 0);
					gotoArticleListWithReturn(newCatIndex, newType);					
				}
				break;
			case REQUEST_ARTICLE_LIST:
				if (resultCode == Activity.RESULT_OK) {
					int newCatIndex =  data.getIntExtra("categoryIndex", 0);
					int newArtIndex =  data.getIntExtra("articleIndex", 0);

					if ((categoryIndex != newCatIndex) || newArtIndex != articleIndex) {
						articleIndex = newArtIndex;
						categoryIndex = newCatIndex;
						articleId = null;
						startLoadingDataThread();
					}
				}
				break;
			
		}
		
	}

	@Override
	public void onWindowFocusChanged(boolean res) {
		super.onWindowFocusChanged(res);
		// Redraws only on the first focus gain and only when the article has images.
		// articleHasImages is set true only after buildLayout has created ms.
		if (res && shouldRedrawOnFocus) {				
			if (articleHasImages) {
				ms.redraw();
			}			
			shouldRedrawOnFocus = false;				
		}		
	}
}
