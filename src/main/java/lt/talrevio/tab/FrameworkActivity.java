/*
 * A base activity that hides the title bar, obtains an ORMLite DataDao helper on demand and
 * releases it in onDestroy, and offers helpers to call once a layout is set.
 * attachDefaultListeners wires the newspaper image, category, home, logo and weather controls to
 * navigation methods. Those methods start other activities with intents carrying categoryIndex,
 * articleIndex and articleType extras. showWeather and showHorizontalAd look up optional views by
 * id and skip or swallow failures when a layout lacks them. showAd overlays a full-screen ad on a
 * rotating count, and the public boolean fields toggle these features.
 */
package lt.talrevio.tab;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.util.Random;

import lt.talrevio.data.mine.DataStore;
import lt.talrevio.data.objects.Article;
import lt.talrevio.data.objects.ArticleTag;
import lt.talrevio.data.objects.Forecast;
import lt.talrevio.data.objects.WeatherData;
import lt.talrevio.tab.orm.DataDao;

public class FrameworkActivity extends Activity 
{
	/**
	 * Request codes passed to startActivityForResult by showCategoryList and
	 * gotoArticleListWithReturn, so returned results can be told apart.
	 */
	public static final int REQUEST_CATEGORY_LIST = 1;
	public static final int REQUEST_ARTICLE_LIST = 2;
	
	Random randInt;
	/**
	 * When true and the layout has the category button, attachDefaultListeners shows and wires it.
	 * When false, the button keeps whatever visibility the layout gave it.
	 */
	public boolean rubrikosActive = true;
	public boolean settingsButtonEnabled = true;
	/**
	 * showCategoryList sets this to false before opening the category list.
	 */
	public boolean updateOnResume = false;
	/**
	 * The horizontal banner loads only when this is true and the device is in portrait.
	 */
	public boolean showHorizontalAd = false;
	/**
	 * Gates both the weather data fill in showWeather() and the visibility of the weather block in
	 * attachDefaultListeners.
	 */
	public boolean showWeather = true;
	public boolean hitCounterOnResume = true;
	/**
	 * A placeholder page loaded into the ad WebView when it is created and again in hideAd, so the
	 * next showing starts from it rather than the last ad.
	 */
	String adLoadingString = "<html><body style='padding:200px 0;'><center>Reklama...</center></body></html>";
	private LinearLayout adLayout = null;
	private WebView adView = null;
	private WebView horizontalAd = null;
	/**
	 * showAd shows the overlay only when ds.adCounter is a multiple of this. With 3, counter
	 * values 0, 3 and 6 show it, while 1, 2, 4 and 5 are skipped.
	 */
	public int adAlter = 3;
	
	private String counterURL = "http://img.newsportal.example/mobile_app/android_tab_counter.html";
	private WebView counter = null;

	/**
	 * Sent as the articleType extra by showCategoryList; it defaults to news.
	 */
	int type = Article.TYPE_NEWS;
	
	DataStore ds = DataStore.getInstance();
	AppSettings appSet = AppSettings.getSingletonObject();

	//orm lite
	//db provider
	private DataDao dao = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);	
				
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		ctx = this;
	}

	//get database object
	public DataDao db()
	{
		// The helper is fetched on the first call only. onDestroy releases it and resets dao, so a
		// later call would fetch a fresh one.
		if ( dao == null )
		{
			dao = OpenHelperManager.getHelper( this, DataDao.class );
		}
		
		return dao;
	}

	/**
	 * Set to this in onCreate.
	 */
	Context ctx;

	/**
	 * Loads the settings that every feed URL comes from, unless an earlier load already has. Runs
	 * on a loading thread, before the screen's first feed.
	 */
	public void loadSettingsIfNeeded()
	{
		if ( !appSet.loaded )
		{
			ds.loadSettings();
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}
	
	public void hitCounter()
	{
	}
	
	public void showHorizontalAd()
	{
		int ori = this.getResources().getConfiguration().orientation;
		
		// horizontalAd is assigned only in this branch. The else branch can therefore hide only a
		// banner this instance found earlier.
		if ( ori == Configuration.ORIENTATION_PORTRAIT && showHorizontalAd )
		{
			horizontalAd = (WebView) findViewById(R.id.webad_hor);
			
			if ( horizontalAd != null )
			{
				horizontalAd.setVisibility(View.VISIBLE);
				// A fixed 100% scale shows the page unscaled instead of fitting it to the width.
				horizontalAd.setInitialScale(100);
				horizontalAd.getSettings().setJavaScriptEnabled(true);
				horizontalAd.getSettings().setSupportZoom(false);
				horizontalAd.loadUrl("http://img.newsportal.example/mobile_app/tab_android.html");
			}
		}
		else
		{
			if ( horizontalAd != null )
				horizontalAd.setVisibility(View.GONE);
		}
	}
	
	public void showWeather()
	{
		if ( showWeather )
		{
			// Any failure is swallowed, leaving the weather views unchanged. That includes a
			// failed data fetch, an empty forecast list or a layout missing one of these views.
			try
			{
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
				// Uses "1" when the user has not stored a weatherCity preference.
				String currentCity = prefs.getString("weatherCity", "1");
				//get the data
				DataStore ds = DataStore.getInstance();
				WeatherData wd = ds.getWeatherForCity(currentCity);
				// Only the first forecast entry is used, for both the day/night line and the main
				// temperature.
				Forecast fore = wd.forecast.get(0);
				
				TextView wCityTitle = (TextView)	findViewById(R.id.w_city);
				TextView wTemps = (TextView)		findViewById(R.id.w_temps);
				TextView wMainTemp = (TextView)		findViewById(R.id.w_main_temp);
				ImageView wIcon = (ImageView)		findViewById(R.id.w_icon);
				
				wCityTitle.setText(wd.city.title.toUpperCase().trim());
				// For example, dayTemp 12 and nightTemp 4 give "D: 12° | N: 4°".
				wTemps.setText("D: "+fore.dayTemp+"\u00b0 | N: "+fore.nightTemp+"\u00b0");
				wMainTemp.setText(""+fore.dayTemp+"\u00b0");
				wIcon.setTag(fore.icon);
				ds.imgLoader.DisplayImage(fore.icon, this, wIcon);
				
			}
			catch ( Exception e ) {}
		}
	}

	public void showAd(ViewGroup contentView)
	{
		// The counter advances on both paths, so every call counts toward the rotation whether or
		// not an ad is shown.
		if ( ds.adCounter%adAlter != 0 )
		{
			ds.adCounter++;
			return;
		}
		
		ds.adCounter++;

		// The overlay is inflated and added to contentView only once per activity instance. Later
		// calls reuse it and ignore the contentView argument.
		if ( adLayout == null )
		{
			adLayout = (LinearLayout) View.inflate(this, R.layout.view_ad, null);
			LinearLayout.LayoutParams adParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			adLayout.setLayoutParams(adParams);
			
			// Returning true consumes every touch, so views beneath the full-screen overlay cannot
			// be tapped while it shows.
			adLayout.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) 
				{
					return true;
				}
			});
			
			Button hideButton = (Button) adLayout.findViewById(R.id.button_hide_ad);
			hideButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) 
				{
					hideAd();
				}
			});
			
			contentView.addView(adLayout);
		}
		
		// The WebView is configured once, and the placeholder page shows until the ad URL loads.
		if ( adView == null )
		{
			adView = (WebView) adLayout.findViewById(R.id.webad);
			adView.setInitialScale(100);
			adView.getSettings().setJavaScriptEnabled(true);
			adView.getSettings().setSupportZoom(false);
			adView.loadData(adLoadingString,"text/html","utf-8");
		}
		
		// Landscape is detected by whether the current layout contains a view with id landscape,
		// not from the device configuration.
		boolean isLandscape = findViewById(R.id.landscape) != null;
		
		if ( isLandscape )
		{
			adView.setInitialScale(86);
		}
		
		adView.loadUrl("http://img.newsportal.example/ad/ipad/ipad_app.html");
		adLayout.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
		//free resources

		//unload database
		//close connection
		if ( dao != null )
		{
			OpenHelperManager.releaseHelper();
			dao = null;
		}
	}
	
	public void hideAd()
	{
		// showAd sets adView during the same call that creates adLayout, so adView is non-null
		// here. Calling this before any ad was shown does nothing.
		if ( adLayout != null )
		{
			adLayout.setVisibility(View.GONE);
			adView.loadData(adLoadingString,"text/html","utf-8");
		}
	}
		
	public void attachDefaultListeners()
	{
		View paperImg = findViewById(R.id.newspaper_image);
		if ( paperImg != null )
		{
			paperImg.setOnClickListener( new OnClickListener() {
				
				@Override
				public void onClick(View v) 
				{
					//goto daily article list
					gotoPaper();
				}
			});
		}
		//setup top bar
		TextView ftv = (TextView)findViewById(R.id.button_rubrikos);
		if ( ftv != null && rubrikosActive )
		{
			ftv.setVisibility(View.VISIBLE);
			ftv.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) 
				{
					showCategoryList();
				}
			});
		}
		
		TextView home_button = (TextView) findViewById(R.id.button_home);
		ImageView logo = (ImageView) findViewById(R.id.logo);

		if ( home_button != null )
		{
			home_button.setVisibility(View.VISIBLE);
			OnClickListener homeListener = new OnClickListener() {

				@Override
				public void onClick(View v)
				{
					gotoHome();
				}
			};

			home_button.setOnClickListener(homeListener);
			// logo is used without a null check, so any layout with the home button must also
			// contain the logo view.
			logo.setOnClickListener(homeListener);
		}
		
		LinearLayout weatherButton = (LinearLayout) findViewById(R.id.w_block);
		if ( weatherButton != null )
		{
			if ( showWeather )
			{
				weatherButton.setVisibility(View.VISIBLE);
				OnClickListener weatherListener = new OnClickListener() {

					@Override
					public void onClick(View v)
					{
						gotoWeather();
					}
				};
				weatherButton.setOnClickListener(weatherListener);
			}
			else
			{
				weatherButton.setVisibility(View.GONE);
			}
		}
	}

	private void gotoWeather()
	{
		Intent myIntent = new Intent();
		// With CLEAR_TOP plus SINGLE_TOP, an existing instance of the target in the task is reused
		// and the activities above it are finished, instead of a second copy being stacked.
		myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		myIntent.setClassName(this, ActivityWeather.class.getName());
		startActivity(myIntent);
	}

	private void gotoHome()
	{
		Intent myIntent = new Intent();
		myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		myIntent.setClassName(this, ActivityMain.class.getName());
		startActivity(myIntent);
	}

	private void showOptions()
	{
		openOptionsMenu();
	}

	public void showCategoryList()
	{
		updateOnResume = false;
		Intent i = new Intent(this,ActivityCategoryList.class);
		// NO_ANIMATION suppresses the transition. articleType tells the list which content type's
		// categories to show.
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
		i.putExtra("articleType", type);
		startActivityForResult(i,REQUEST_CATEGORY_LIST);
	}
	
	public void gotoArticle(int cidx, int aidx)
	{
	}
	
	public void gotoArticleList(int catidx, int type)
	{
		// No flags are set, so each call stacks a new list activity, always opened at article
		// index 0.
		Intent myIntent = new Intent();
		myIntent.setClassName(this, ActivityArticleList.class.getName());
		myIntent.putExtra("categoryIndex", catidx);
		myIntent.putExtra("articleIndex", 0);
		myIntent.putExtra("articleType", type);
		startActivity(myIntent);
	}
	
	public void gotoArticleListWithReturn(int catidx, int type)
	{
		Intent myIntent = new Intent();
		myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		myIntent.setClassName(this, ActivityArticleList.class.getName());
		myIntent.putExtra("categoryIndex", catidx);
		myIntent.putExtra("articleIndex", 0);
		myIntent.putExtra("articleType", type);
		// Starting for a result with the returnResult extra lets the list hand a choice back under
		// REQUEST_ARTICLE_LIST.
		myIntent.putExtra("returnResult", 1);
		startActivityForResult(myIntent, REQUEST_ARTICLE_LIST);
	}
	
	public void gotoArticle(ArticleTag tag)
	{
		Log.v("mano", "goto article here");
		Intent myIntent = new Intent();
		myIntent.setClassName(this, ActivityArticle.class.getName());
		myIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		myIntent.putExtra("categoryIndex", tag.categoryIndex);
		myIntent.putExtra("articleIndex", tag.articleIndex);
		myIntent.putExtra("articleType", tag.type);
		startActivity(myIntent);
		// This replaces the transition suppressed by NO_ANIMATION with a fade.
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
	}

	public void gotoVideo(ArticleTag tag)
	{
		Intent myIntent = new Intent();
		myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		myIntent.setClassName(this, ActivityVideo.class.getName());
		myIntent.putExtra("categoryIndex", tag.categoryIndex);
		myIntent.putExtra("articleIndex", tag.articleIndex);
		// Only the indices and the fromTop4 marker are sent; tag.type is not passed on.
		myIntent.putExtra("fromTop4", 1);

		startActivity(myIntent);
	}
	
	public void gotoPaper()
	{
		// The paper list always opens at category 0.
		gotoArticleList(0, Article.TYPE_PAPER);
	}
	
	public void gotoSettings()
	{
		Intent myIntent = new Intent();
		myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		myIntent.setClassName(this, ActivitySettings.class.getName());
		startActivity(myIntent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		super.onOptionsItemSelected(item);

		switch( item.getItemId() )
		{
			case R.id.menu_item_naujienos:
				gotoArticleList(0, Article.TYPE_NEWS);
				break;

			case R.id.menu_item_dienrastis:
				gotoPaper();
				break;

			case R.id.menu_item_video:
				// The video entry opens category 0, article 0.
				ArticleTag tag = new ArticleTag(0, 0);
				tag.type = ArticleTag.TYPE_VIDEO;
				gotoVideo(tag);
				break;

			case R.id.menu_item_settings:
				gotoSettings();
				break;
		}

		// Unhandled item ids fall through the switch without action.
		return false;
	}
}
