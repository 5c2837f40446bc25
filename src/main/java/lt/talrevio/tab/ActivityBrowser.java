/*
 * Hosts an in-app WebView browser for the mobile portal. onCreate configures the view, picks a
 * start URL (the push payload's "u" field when it is http or https), and wires the footer buttons
 * to onClick. MyWebViewClient routes each navigation: portal pages load in place, live-stream
 * links open VideoPlayerActivity, and media, mail, phone and ad links go to external intents.
 * After each page finishes, the client asks the page through the HTMLOUT JavaScript bridge to
 * report its title and URL for history. Saving an article sends the page HTML over the same bridge
 * to ParseHtmlTask, which stores a BrowsedArticle; ReloadSavedTask and ReloadHistoryTask read the
 * tables back into the adapters behind the saved and history popups, which are views inflated once
 * and attached to or detached from the content layout.
 */
package lt.talrevio.tab;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.MailTo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import lt.talrevio.app.adapters.AdapterItem;
import lt.talrevio.app.adapters.HistoryListAdapter;
import lt.talrevio.app.adapters.SavedListAdapter;
import lt.talrevio.tab.helpers.FilenameUtils;
import lt.talrevio.tab.orm.BrowsedArticle;
import lt.talrevio.tab.orm.HistoryItem;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.TextNode;
import org.jsoup.select.Elements;

/**
 * Also the click listener for the footer buttons and for the save-article button inside the saved
 * popup; onClick dispatches on view id.
 */
public class ActivityBrowser extends FrameworkActivity implements View.OnClickListener {
	/**
	 * The one WebView, assigned in onCreate; every navigation helper below dereferences it, so
	 * they all rely on onCreate having run.
	 */
	WebView myWeb=null;
	/**
	 * Request code that onActivityResult matches to route a file chooser result back to
	 * mUploadMessage.
	 */
	static final int FILECHOOSER_RESULTCODE = 1;
	static final String M_URL = "http://m.portal.example";
	static final String ARTICLE_URL_FULL_BIT = "http://m.portal.example/naujiena.asp?id=";
	/**
	 * Article pages are recognised by a substring match on this prefix, with or without a query.
	 */
	static final String ARTICLE_URL_BIT = "http://m.portal.example/naujiena.asp";
	ProgressBar progressBar;
	/**
	 * Inflated once in onCreate and reused; the same instances are added to and removed from the
	 * content layout, so each is attached at most once at a time.
	 */
	View historyPopupView = null;
	View savedPopupView = null;
	View errorPopup = null;
	HistoryListAdapter hadapt = null;
	SavedListAdapter sadapt = null;
	/**
	 * Pending upload callback set by openFileChooser; onActivityResult answers it once and clears
	 * it.
	 */
	ValueCallback<Uri> mUploadMessage = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.web_layout);
		
		Log.v("mano", "SDK_INT: "+Build.VERSION.SDK_INT);
		
		progressBar = (ProgressBar)findViewById(R.id.spinner);
		
		// Inflated with no parent so each popup can be added later with its own RelativeLayout
		// parameters.
		LayoutInflater layout=(LayoutInflater)getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);  
		historyPopupView = layout.inflate(R.layout.pop_history, null);
		savedPopupView = layout.inflate(R.layout.pop_saved, null);
		errorPopup = layout.inflate(R.layout.error_display, null);
		
		hadapt = new HistoryListAdapter(this);
		sadapt = new SavedListAdapter(this);
		
		// The save-article button stays hidden until an article page starts loading.
		disableSaveButton();
		String startUrl = M_URL;
		
	    Bundle extras = getIntent().getExtras();
	    if (extras != null) {
	    	Log.v("mano", "please work: " +  extras.getString("com.parse.Data"));
	    	
	    	// The push payload is a JSON string; only its optional "u" member is read.
	    	String jsonString = extras.getString("com.parse.Data");
	    	
	    	if (jsonString != null) {
	    		try {
	    			JSONObject mainObject = new JSONObject(jsonString);
	    			if (mainObject.has("u")) {
	    				String pushUrl = mainObject.getString("u");
	    				String scheme = Uri.parse(pushUrl).getScheme();
	    				// Only http or https URLs replace the start page; any other scheme, a
	    				// missing "u" or malformed JSON leaves M_URL, and parse errors are only
	    				// logged.
	    				if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
	    					startUrl = pushUrl;
	    				}
		    		}
	    		} catch (Exception e) {
	    			Log.e("mano", "error", e);
	    		}
	    	}
	    	
	    	Log.e("mano", "Dumping Intent start");
		    // Logs every extra key and value for diagnosis.
		    for(Iterator<String> iter = extras.keySet().iterator(); iter.hasNext();) {
		        String key = iter.next();
		        Log.e("mano", "[" + key + "=" + extras.get(key) + "]");
		    }
		    Log.e("mano", "Dumping Intent end");
	    }
		
		//web client that decides how clicked urls are handled
		MyWebViewClient client = new MyWebViewClient();
		
		//set up the javaScriptInterface for saving items
		MyJavaScriptInterface js = new MyJavaScriptInterface();
		// The bridge forwards to this activity, so the reference must be set before any page
		// script calls it.
		js.context = this;
		
		myWeb = (WebView)findViewById(R.id.myweb);
		// JavaScript must be on for the "javascript:" URLs that call the HTMLOUT bridge.
		myWeb.getSettings().setJavaScriptEnabled(true);
		myWeb.getSettings().setPluginState(WebSettings.PluginState.ON);
		myWeb.getSettings().setAllowFileAccess(true);
		// Pages are always fetched fresh instead of from the WebView cache.
		myWeb.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		myWeb.getSettings().setDomStorageEnabled(true);
		myWeb.getSettings().setDatabaseEnabled(true);
		
		//set interface for passing page html and history records back from the page
		myWeb.addJavascriptInterface(js, "HTMLOUT");
		
		//load our web client for in-app browsing
		myWeb.setWebViewClient(client);
		
		//link video views to the webview
		myWeb.setWebChromeClient(new MyWebChromeClient());
		
		// mContentView and mTargetView, assigned just below, are read by MyWebChromeClient only
		// when a page enters or leaves full-screen video.
		myWeb.loadUrl(startUrl);
		
        mContentView = (FrameLayout) findViewById(R.id.main_content);
        mTargetView = (FrameLayout) findViewById(R.id.target_view);
        
        //interface buttons
        findViewById(R.id.btn_share).setOnClickListener(this);
        findViewById(R.id.btn_forward).setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);
        // The saved-articles popup, and with it article saving, is reachable only on API 14 and
        // above; older devices lose the button entirely.
        if (isModernEnough()) {
        	findViewById(R.id.btn_save).setOnClickListener(this);
        } else {
        	findViewById(R.id.btn_save).setVisibility(View.GONE);
        }
        findViewById(R.id.btn_history).setOnClickListener(this);
        findViewById(R.id.btn_open_browser).setOnClickListener(this);
        findViewById(R.id.btn_reload).setOnClickListener(this);
	}
	
	public boolean isModernEnough() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}
	
	/**
	 * Pauses the WebView through reflection so page media stops, then opens VideoPlayerActivity
	 * with stream=true and the live channel (1 or 2, chosen in shouldOverrideUrlLoading);
	 * reflection failures are ignored so the player still opens.
	 */
	public void showStream(int live) {
		try {
		     Class.forName("android.webkit.WebView")
		          .getMethod("onPause", (Class[]) null)
		          .invoke(myWeb, (Object[]) null);

		} catch(Exception e) {}
		Intent myIntent = new Intent();
  	    myIntent.setClassName(this, VideoPlayerActivity.class.getName());
  	    myIntent.putExtra("stream", true);
  	    myIntent.putExtra("live", live);
  	    ActivityBrowser.this.startActivity(myIntent);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
    }

	
	public void validateButtons() {
		
	}
	
	/**
	 * The button lives in the saved popup; it is toggled on each page start and portal navigation
	 * according to whether the URL is an article.
	 */
	public void disableSaveButton() {
		if (savedPopupView != null) {
			View b = savedPopupView.findViewById(R.id.btn_save_article);
			b.setVisibility(View.GONE);
		}
	}
	
	public void enableSaveButton() {
		if (savedPopupView != null) {
			View b = savedPopupView.findViewById(R.id.btn_save_article);
			b.setVisibility(View.VISIBLE);
		}
	}
	
	public void willLoadAnArticle(String url) {
		HistoryItem hi = new HistoryItem();
		hi.url = url;
		
	}
	
	/**
	 * Save the parsed article to the saved articles
	 */
	public void saveParsedArticle(BrowsedArticle a) {
		// createOrUpdate keys on the article id, so saving the same article again replaces its
		// row; this runs on ParseHtmlTask's background thread and failures are only logged.
		try {
			db().getArticlesDao().createOrUpdate(a);
		} catch(Exception e) {
			Log.e("mano", "History Save Error", e);
		}
	}
	
	/**
	 * Called from the JavaScript bridge thread; parsing and storing happen in ParseHtmlTask.
	 */
	public void loadedArticleHtml(String html, String url) {
		new ParseHtmlTask().execute(html, url);
	}
	
	public void saveToHistory(String title, String url) {
		// Titles of three characters or fewer after trimming, such as "" or "abc", are not
		// recorded; title must be non-null.
		if (title.trim().length() > 3) {

			HistoryItem hi = new HistoryItem();
			hi.title = title;
			hi.url = url;
			// Keying on the URL makes a revisit update lastTime on the existing row instead of
			// adding a duplicate.
			hi.id = url; //use url as primary key for easier update
			// Stored in seconds, the field ReloadHistoryTask sorts on.
			hi.lastTime = System.currentTimeMillis()/1000L;
			try {
				db().getHistoryDao().createOrUpdate(hi);
			} catch (Exception e) {
				Log.e("mano", "History Save Error", e);
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
	    // Back walks WebView history and finishes the activity only when none is left; returning
	    // true keeps the default back handling from also running.
	    if (event.getAction() == KeyEvent.ACTION_DOWN) {
	        switch (keyCode){
	            case KeyEvent.KEYCODE_BACK:
					if (!goBack()) { //no history left, so close the activity
						finish();
					}
	                return true;
	        }
	    }
	    return super.onKeyDown(keyCode, event);
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (null == mUploadMessage) return;
            // A cancelled pick or missing intent still delivers null, which ends the pending
            // upload request in the page.
            Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
            mUploadMessage.onReceiveValue(result);
            // Cleared so a later result with no pending request returns early above.
            mUploadMessage = null;
        }
    }

	public void onStart() {
	  super.onStart();
	  // Analytics activity start and stop are paired with onStart and onStop.
	  EasyTracker.getInstance(this).activityStart(this);
	}

	public void onStop() {
	  super.onStop();
	  EasyTracker.getInstance(this).activityStop(this);
	}
	
	@Override
	 public void onPause() {
	  super.onPause();
	  
	  try {
		  Log.v("mano", "whatever audio manager things");
		  AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		  
          // Requesting transient music focus tells whichever component holds music focus to pause
          // or lower its output; onResume abandons the same request.
          audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
		
	      // WebView.onPause is invoked through reflection; every reflection failure is logged and
	      // otherwise ignored.
	      Class.forName("android.webkit.WebView")
	           .getMethod("onPause", (Class[]) null)
	           .invoke(myWeb, (Object[]) null);

      } catch(ClassNotFoundException e) {
    	  Log.v("mano", "class not found");
      } catch(NoSuchMethodException e) {
    	  Log.v("mano", "no such method");
      } catch(InvocationTargetException e) {
    	  Log.v("mano", "invocation");
      } catch(IllegalAccessException e) {
    	  Log.v("mano", "illegal");
      }
   }
	
	//the focus taken in onPause is given back and the page goes on when the activity returns
	@Override
	public void onResume() {
		super.onResume();
		((AudioManager) getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(audioFocusListener);
		myWeb.onResume();
	}
	
	/**
	 * Ignores focus changes; the same instance must be passed to request and abandon so the
	 * platform can match them.
	 */
	private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
		public void onAudioFocusChange(int focusChange) {}
	};
	
	public void trackPageLoad(String url) {
		EasyTracker easyTracker = EasyTracker.getInstance(this);
		if (easyTracker != null) {
			// One analytics event per finished page, with the URL as label.
			easyTracker.send(MapBuilder.createEvent("web_action", "page_load",url, null).build());
		}
	}
	
	public WebView getWebView() {
		return myWeb;
	}
	
	public static Intent newEmailIntent(Context context, String address, String subject, String body, String cc) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		// EXTRA_EMAIL and EXTRA_CC take string arrays, so each single address is wrapped.
		intent.putExtra(Intent.EXTRA_EMAIL, new String[]{ address });
		intent.putExtra(Intent.EXTRA_TEXT, body);
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_CC, new String[]{ cc });
		return intent;
	}
	
    static final String analyticsTrackerID = "UA-00000000-0";
    
    
	
	//create interface for javascript callback to java
	class MyJavaScriptInterface
	{

		/**
		 * Set by onCreate; the bridge methods are called from page script on a background thread
		 * and just forward to the activity.
		 */
		private ActivityBrowser context = null;
		
	    @SuppressWarnings("unused")
	    @JavascriptInterface
	    public void processHTML(String html, String url)
	    {
	    	// Entry point for saveCurrentArticle's injected script; @JavascriptInterface is what
	    	// exposes the method to page script on newer API levels.
	    	context.loadedArticleHtml(html, url);
	    }
	    
	    @JavascriptInterface
	    public void saveToHistory(String title, String url)
	    {
	        // Entry point for the script injected in onPageFinished.
	        context.saveToHistory(title, url);
	    }
	    
	}
	
	class MyWebViewClient extends WebViewClient 
	{
		/**
		 * One-shot guard: after a widget click is rerouted it stays false until onPageFinished
		 * re-arms it, so the click is posted only once per page.
		 */
		private boolean shouldIntercept = true;
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			Log.v("mano", "error code: "+errorCode);
			// Only failures under the portal prefix show the error panel; failing ads or
			// third-party resources are ignored.
			if (failingUrl.startsWith(M_URL)) {
				displayErrorPopup(failingUrl);
				Toast.makeText(ActivityBrowser.this, "Nepavyko užkrauti puslapio", Toast.LENGTH_SHORT).show();
				
				progressBar.setVisibility(View.GONE);
			}
		}
		
		@Override
		public void onPageFinished(WebView view, String url)
		{
			progressBar.setVisibility(View.GONE);
			
			// Re-arms widget-click interception for the next page.
			shouldIntercept = true;
			
			trackPageLoad(url);
			
			//record a loaded page into history
			runOnUiThread (new Runnable() {
	  	        // The injected script calls HTMLOUT.saveToHistory with the page title and URL,
	  	        // which ends in saveToHistory above.
	  	        public void run() {
	  	        	
	  	        	getWebView().loadUrl("javascript:HTMLOUT.saveToHistory(document.title, document.URL);");
	  	        }
	  	    });
		}
		
		@Override
		public WebResourceResponse shouldInterceptRequest(final WebView view, final String url) {
			if (this.shouldIntercept) {
				
				// Widget click-tracking requests are reposted as top-level loads so the browser
				// follows them to the target page.
				if (url.contains("api.cxense.com/public/widget/click/")) {
					//load widget clicks in the view itself, once until the page finishes; this runs
					//off the UI thread, so the load is posted to the view
					try {
						
						view.post(new Runnable() {
							public void run() {
								view.loadUrl(url);
							}
						});
						this.shouldIntercept = false;
						// Returning null still lets the WebView fetch this request itself,
						// alongside the posted load.
						return null;
					} catch (Exception e){
						
					}
				}
			}
			return super.shouldInterceptRequest(view, url);
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			progressBar.setVisibility(View.VISIBLE);
			
			// Same substring rule as shouldOverrideUrlLoading, so pages reached by redirect or
			// history also update the save button.
			if (url.contains(ARTICLE_URL_BIT)) {
				enableSaveButton();
				
				
			} else {
				disableSaveButton();
			}
				
		}
		
		@Override
		public void onLoadResource(WebView view, String url) {
			String extension = FilenameUtils.getExtension(url);
			// Scripts, PNG images and one tracking host return at once, before the ad checks.
			if (url.endsWith(".js") || "js".equals(extension) || "png".equals(extension) || url.contains("track.adform.net")) return;
			// With no hit-test result the resource load did not come from a touch, so it is left
			// alone.
			if (view.getHitTestResult() == null) return;
			//ad clicks loaded as resources are opened outside of the app
			if (url.startsWith("http://www.googleadservices.com/pagead/aclk")
					|| url.startsWith("http://googleads.g.doubleclick.net/aclk")
					|| url.startsWith("http://adclick.g.doubleclick.net/aclk")
					|| url.startsWith("http://eu2.madsone.com/click")		
					|| url.startsWith("http://googleads.g.doubleclick.net/pagead/aclk")) {
				// A hit-test type above 0 (UNKNOWN_TYPE) means the user touched something, so the
				// ad click opens outside the app and this load is stopped.
				if (view != null && view.getHitTestResult().getType() > 0) {
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			        view.getContext().startActivity(i);
			        view.stopLoading();
	            }
			}
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			//get rid of the error popup if the page changes
			closePopup(errorPopup);
			
			// Returning true tells the WebView not to load the URL itself. Every branch but the
			// first keeps true, so portal pages load only through the explicit view.loadUrl, and a
			// URL matching no branch is neither loaded nor opened.
			boolean isBlocked = true;
			
			URL u = null;
			// A URL that java.net.URL cannot parse leaves u null, which skips the host test below.
			try { u = new URL(url); }catch (Exception e) {}
			
			if (url.contains("freep.bite.lt")) {
				//let the WebView load this domain itself
				isBlocked = false;
			} else if (url.startsWith("http://tv.portal.example/live/")) {
				// The live-stream prefixes sit on a portal subdomain, so they must be checked
				// before the host branch, which would otherwise load them in place; "/live/" gives
				// channel 1 and "/live2" channel 2.
				showStream(1);
			} else if (url.startsWith("http://tv.portal.example/live2")) {
				showStream(2);
			} else if ((u != null && (u.getHost().equals("portal.example") || u.getHost().endsWith(".portal.example"))) || url.contains("api.cxense.com/public/widget/click/")) {
				if (url.contains(ARTICLE_URL_BIT)) {
					enableSaveButton();
				} else {
					disableSaveButton();
				}
				view.loadUrl(url);
			} else if (url.contains(".mp4") || url.contains(".m3u8")) {
				//this is a link to a video, play it in an external player
				playMediaFromUrl(url);
			} else if (url.startsWith("mailto:")) {
	    		//open the email client intent
		    	MailTo mt = MailTo.parse(url);
		    	// MailTo splits the address, subject, body and cc out of the mailto URL.
		    	Intent i = newEmailIntent(ActivityBrowser.this, mt.getTo(), mt.getSubject(), mt.getBody(), mt.getCc());
		    	ActivityBrowser.this.startActivity(Intent.createChooser(i, "Siųsti laišką..."));
	    	} else if (url.startsWith("tel:")) {
	    		//we're about to open a phone dialer app using strings in the href attr
	    		Intent callintent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
	    		ActivityBrowser.this.startActivity(Intent.createChooser(callintent, "Skambinti..."));
			//ad clicks are opened outside of the app
	    	} else if (url.startsWith("http://www.googleadservices.com/pagead/aclk")
					|| url.startsWith("http://googleads.g.doubleclick.net/aclk")
					|| url.startsWith("http://adclick.g.doubleclick.net/aclk")
					|| url.startsWith("http://eu2.madsone.com/click")
					|| url.startsWith("http://portaladlt.hit.gemius.pl/hitredir/") 
					|| url.startsWith("http://googleads.g.doubleclick.net/pagead/aclk")) {
				// Ad-click URLs open in an external app; this list also covers one redirect host
				// that onLoadResource does not.
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		        view.getContext().startActivity(i);
			} else if (url.contains(".portal.example/")) {
				//open this link in a browser
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		        // Reached only by URLs whose parsed host is not the portal, such as a redirect
		        // query carrying a portal address, or that java.net.URL could not parse; these
		        // open in an external browser.
		        view.getContext().startActivity(i);
			}
	        return isBlocked;
	    }
	    
	    
	}
	
	/**
	 * Generate the article html from its object payload
	 */
	private String generateHtmlFromSavedArticle(BrowsedArticle a) {
		// Builds a minimal page by concatenation; body is the stored inner HTML of the article's
		// content blocks, so it renders as markup.
		String html = "<html><body>";
		html += "<div style='padding:10px; width:96%;'>";
		html += "<h1>"+a.title+"</h1>";
		html += "<h3>"+a.date+"</h3>";
		html += "<p>"+a.body+"</p>";
		html += "</div></body></html>";
		return html;
	}
	
	private void maybeDeleteThisItem(final BrowsedArticle a) {
        // Confirmation for a long-pressed saved article; Yes deletes the row and refreshes the
        // list, and delete errors are ignored.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        // set title
        alertDialogBuilder.setTitle("Ištrinti?");
        // set dialog message
        alertDialogBuilder.setMessage("Norite ištrinti šį išsaugotą straipsnį?").setPositiveButton("Taip", new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                	db().getArticlesDao().delete(a);
                	new ReloadSavedTask().execute();
                } catch (Exception e) {}
            }
        }).setNegativeButton("Ne",null).show();
        
    }
	
	private class ParseHtmlTask extends AsyncTask<String, Void, BrowsedArticle> {
		
		@Override
		protected void onPreExecute() {
			
		}
		
		@Override
		protected BrowsedArticle doInBackground(String... params) {
			// params are the page HTML and its URL, in the order loadedArticleHtml passes them.
			String html = params[0];
			String url = params[1];
			
			BrowsedArticle a = null;
			Document doc = Jsoup.parse(html);
			try {
				a = new BrowsedArticle();
				// Takes the first text node of the headline h1; if the element is missing this
				// throws, leaving a with null fields, which onPostExecute reports as a failure.
				TextNode txt = (TextNode)doc.select(".news-page-headline h1").first().textNodes().get(0);
				// A title of one character or fewer also leaves url null, so nothing is saved.
				if (txt != null && txt.text().trim().length() > 1) {
					a.title = txt.text().trim();
					a.url = url;
					// The id is the URL minus the full article prefix, e.g.
					// "...naujiena.asp?id=123" gives "123".
					a.id = url.replace(ARTICLE_URL_FULL_BIT, "");
					a.date = doc.select(".news-page-headline h3").text();
					a.savedTime = System.currentTimeMillis()/1000L;
					a.body = "";
					// Every content block's inner HTML is appended in document order to form the
					// body.
					Elements bodyPages = doc.select(".news-page-content");
					for (Element e : bodyPages) {
						String str = e.html();
						if (str != null && str.length() > 0) {
							a.body = a.body + str;
						}
					}
				}
				
			} catch (Exception e) {
				
			}
			
			// Stored on this background thread only when parsing set an article URL.
			if (a != null && a.url != null && a.url.contains(ARTICLE_URL_BIT)) {
				saveParsedArticle(a);
			}
			
			return a;
		}
		
		@Override
		protected void onProgressUpdate(Void... result) {
			
		}
		
		@Override
		protected void onPostExecute(BrowsedArticle result) {
			// A null result or null url means nothing was saved; the saved list is refreshed and
			// the spinner from saveCurrentArticle hidden either way.
			if (result == null || result.url == null) {
				Toast.makeText(ActivityBrowser.this, "Nepavyko išsaugoti straipsnio", Toast.LENGTH_SHORT).show();
			}
			new ReloadSavedTask().execute();
			progressBar.setVisibility(View.GONE);
		}
	}
	
		
	
	private void playMediaFromUrl(String url) {
		try {
			Intent viewMediaIntent = new Intent();
		    viewMediaIntent.setAction(Intent.ACTION_VIEW);
	    	viewMediaIntent.setDataAndType(Uri.parse(url),"video/*");
	    	
	    	viewMediaIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		    
	    	startActivity(viewMediaIntent);
		} catch(Exception e) {
			Toast.makeText(this, "Nepavyko paleisti video", Toast.LENGTH_SHORT).show();
		}
		
	}
	
	private void shareLoadedUrl() {
		Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
    	sharingIntent.setType("text/plain");
    	// Shares whatever URL the WebView currently shows.
    	sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, myWeb.getUrl());
    	startActivity(Intent.createChooser(sharingIntent, "Dalintis nuoroda..."));
	}
	
	
	
	private boolean goBack() {
		
		// The result lets onKeyDown finish the activity when no history remains; the back button
		// ignores it.
		boolean didGoBack = false;
		if (myWeb.canGoBack()) {
			myWeb.goBack();
			didGoBack = true;
		}
		return didGoBack;
	}
	
	private void goForward() {
		closePopup(errorPopup);
		if (myWeb.canGoForward()) {
			myWeb.goForward();
		}
	}
	
	private void openInBrowser() {
		// Saved articles are shown with loadData, so their URL is a data URL that an external
		// browser cannot open.
		if (myWeb.getUrl().contains("data:text/html")) {
			//refuse to navigate a page without an http url
			Toast.makeText(this, "Negalima atidaryti šio puslapio", Toast.LENGTH_SHORT).show();
		} else {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
	        // set title
	        alertDialogBuilder.setTitle("Atverti naršyklėje?");
	        // set dialog message
	        alertDialogBuilder.setMessage("Norite atidaryti šį puslapį nustatytoje naršyklėje?").setPositiveButton("Taip", new DialogInterface.OnClickListener(){
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	            	// Reads the URL when Yes is tapped, not when the dialog opened.
	            	startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(myWeb.getUrl())));
	            }
	        }).setNegativeButton("Ne",null).show();
		}
	}
	
	private void reloadBrowser() {
		closePopup(errorPopup);
		myWeb.reload();
	}
	
	private void saveCurrentArticle() {
		String url = myWeb.getUrl();
		// On an article page the injected script sends the whole document HTML to processHTML,
		// which runs ParseHtmlTask; the spinner shown here is hidden in its onPostExecute.
		if (url.contains(ARTICLE_URL_BIT)) {
			url.replace(ARTICLE_URL_FULL_BIT, "");
			progressBar.setVisibility(View.VISIBLE);
			myWeb.loadUrl("javascript:HTMLOUT.processHTML(document.documentElement.outerHTML, document.URL);");
		} else {
			Toast.makeText(this, "Negalima išsaugoti šio puslapio", Toast.LENGTH_SHORT).show();
			progressBar.setVisibility(View.GONE);
		}
	}
	
	private void displayErrorPopup(String msg) {
		ViewGroup vg = (ViewGroup) findViewById(R.id.content);
		// An error panel already in the content layout returns early, so the same view is never
		// added twice.
		if (vg.findViewById(R.id.error_title) != null) return;
		
		if (errorPopup != null) {
			
			((TextView)errorPopup.findViewById(R.id.fail_url)).setText(msg);
		
			RelativeLayout.LayoutParams lay= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lay.addRule(RelativeLayout.CENTER_IN_PARENT);
			vg.addView(errorPopup, lay);
			errorPopup.setOnClickListener(new View.OnClickListener () {
				public void onClick(View v) {
					reloadBrowser();
				}
			});
			
			// The WebView stays hidden until closePopup removes the panel; tapping the panel
			// reloads the page, which also closes it.
			myWeb.setVisibility(View.INVISIBLE);
		}
         
	}
	
	/**
	 * Detaches the popup only if attached; the WebView is made visible again only when the popup
	 * is the error panel, compared by identity.
	 */
	private void closePopup(View pop) {
		try {
			Log.v("mano", "closing popup");
			if (pop != null && pop.getParent() != null) {
				((ViewGroup) pop.getParent()).removeView(pop);
			}
			if (pop == errorPopup) {
				myWeb.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			Log.e("mano", "error closing popup", e);
		}
	}
	
	/**
	 * Toggles the saved popup: shown when absent, removed when present unless force is true. The
	 * history popup is removed first so at most one list is shown.
	 */
	private void displaySavedPopup(boolean force) {
		ViewGroup vg = (ViewGroup) findViewById(R.id.content);
		
		if (historyPopupView != null) {
		    vg.removeView(historyPopupView);
    	}
		
		if (vg.findViewById(R.id.popup_saved) == null) {
            ListView savedList = (ListView)savedPopupView.findViewById(R.id.pop_list);
            
            View but = savedPopupView.findViewById(R.id.btn_save_article);
            // Routes the popup's save-article button to onClick, which calls saveCurrentArticle.
            but.setOnClickListener(this);
            
            savedList.setAdapter(sadapt);
            
            savedList.setOnItemLongClickListener(new android.widget.AdapterView.OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> parent,
						View view, int position, long id) {
				
					AdapterItem ai = sadapt.getItem(position);
					if (ai.ba != null) {
						maybeDeleteThisItem(ai.ba);
					}
					
					return true;
				}
            	
            });
            
            savedList.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					AdapterItem ai = sadapt.getItem(position);
					if (ai.ba != null) {
						String html = generateHtmlFromSavedArticle(ai.ba);
						
						
						closePopup(errorPopup);
						 
						ViewGroup vg = (ViewGroup) findViewById(R.id.content);
						vg.removeView(savedPopupView);
						
						// Shows the stored copy as a data URL, which openInBrowser then refuses.
						myWeb.loadData(html, "text/html; charset=UTF-8", null);
					}
				}
            	
            });
            
            // Refreshes the list asynchronously; the adapter fills in after the popup appears.
            new ReloadSavedTask().execute();
            
            RelativeLayout.LayoutParams lay= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            lay.addRule(RelativeLayout.ABOVE, R.id.footer);
            lay.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            vg.addView(savedPopupView, lay);
            
            //if we're showing this popup
            if (historyPopupView != null) {
    		    vg.removeView(historyPopupView);
        	}
		} else {
			if (!force) vg.removeView(savedPopupView);
		}
	}
	
	private void displayHistoryPopup() {
		ViewGroup vg = (ViewGroup) findViewById(R.id.content);
		// Toggles the history popup: built and attached when absent, removed when present; the
		// saved popup is left as it is.
		if (vg.findViewById(R.id.popup_history) == null) {
            ListView historyList = (ListView)historyPopupView.findViewById(R.id.pop_list);
            historyList.setAdapter(hadapt);
            historyList.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					AdapterItem ai = hadapt.getItem(position);
					if (ai.hi != null) {
						 closePopup(errorPopup);
						 // Loading the recorded URL goes through the WebView client like any other
						 // navigation.
						 myWeb.loadUrl(ai.hi.url);
						 
						 ViewGroup vg = (ViewGroup) findViewById(R.id.content);
						 vg.removeView(historyPopupView);
					}
				}
            	
            });
            new ReloadHistoryTask().execute();
            
            RelativeLayout.LayoutParams lay= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            lay.addRule(RelativeLayout.ABOVE, R.id.footer);
            vg.addView(historyPopupView, lay);
        } else vg.removeView(historyPopupView);
	}

	@Override
	public void onClick(View v) {
		// Ids not listed are ignored.
		switch(v.getId()) {
		case R.id.btn_back:
			goBack();
			break;
		case R.id.btn_forward:
			goForward();
			break;
		case R.id.btn_reload:
			reloadBrowser();
			break;
		case R.id.btn_history:
			displayHistoryPopup();
			break;
		case R.id.btn_save:
			displaySavedPopup(false);
			break;
		case R.id.btn_open_browser:
			openInBrowser();
			break;
		case R.id.btn_share:
			shareLoadedUrl();
			break;
		case R.id.btn_save_article:
			saveCurrentArticle();
			break;
		}
	}
	
	private class ReloadSavedTask extends AsyncTask<Void, Void, List<BrowsedArticle>> {
		@Override
		protected void onPreExecute() {
			
		}
		
		@Override
		protected List<BrowsedArticle> doInBackground(Void... params) {
			
			List<BrowsedArticle> list = null;
			try {
				
				// Newest saved articles first, by savedTime descending; any query error returns
				// null and leaves the adapter unchanged.
				QueryBuilder<BrowsedArticle, String> queryBuilder = db().getArticlesDao().queryBuilder();
				queryBuilder.orderBy("savedTime", false);
				
				PreparedQuery<BrowsedArticle> preparedQuery = queryBuilder.prepare();
		        list = db().getArticlesDao().query(preparedQuery);
		        
			} catch (Exception e) {
				
			}
			return list;
		}
		
		@Override
		protected void onProgressUpdate(Void... result) {
			
		}
		
		@Override
		protected void onPostExecute(List<BrowsedArticle> history) {
			// Rebuilds the whole adapter list, each item carrying its article in ba for the click
			// and long-press handlers.
			if (sadapt != null && history != null) {
				ArrayList<AdapterItem> items = new ArrayList<AdapterItem>();
				for(BrowsedArticle ba : history) {
					AdapterItem i = new AdapterItem();
					i.title = ba.title;
					i.ba = ba;
					items.add(i);
				}
				sadapt.setItems(items);
			}
			
		}
	}
	
	private class ReloadHistoryTask extends AsyncTask<Void, Void, List<HistoryItem>> {
		@Override
		protected void onPreExecute() {
			
		}
		
		@Override
		protected List<HistoryItem> doInBackground(Void... params) {
			
			List<HistoryItem> list = null;
			try {
				
				QueryBuilder<HistoryItem, String> queryBuilder = db().getHistoryDao().queryBuilder();
				// Only the 30 most recently visited pages, newest first.
				queryBuilder.orderBy("lastTime", false).limit(30);
				
				PreparedQuery<HistoryItem> preparedQuery = queryBuilder.prepare();
		        list = db().getHistoryDao().query(preparedQuery);
		        
			} catch (Exception e) {
				
			}
			return list;
		}
		
		@Override
		protected void onProgressUpdate(Void... result) {
			
		}
		
		@Override
		protected void onPostExecute(List<HistoryItem> history) {
			// A null list from a failed query keeps the previous entries; each item carries its
			// record in hi for the click handler.
			if (hadapt != null && history != null) {
				ArrayList<AdapterItem> items = new ArrayList<AdapterItem>();
				for(HistoryItem hi : history) {
					AdapterItem i = new AdapterItem();
					i.title = hi.title;
					i.hi = hi;
					items.add(i);
				}
				hadapt.setItems(items);
			}
			
		}
	}
	
	protected class MyWebChromeClient extends WebChromeClient {
		
        @Override
        public void onConsoleMessage(String message, int lineNumber, String sourceID) 
        {
            Log.d("MyApplication", message + " -- From line "
                                 + lineNumber + " of "
                                 + sourceID);
        }
        
        //HTML5 video support
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
        	Log.v("mano", "show custom view");
        	
            // Full-screen video: the page's view goes into mTargetView and the main content is
            // hidden until onHideCustomView reverses this.
            mCustomViewCallback = callback;
            mTargetView.addView(view);
            mCustomView = view;
            mContentView.setVisibility(View.GONE);
            mTargetView.setVisibility(View.VISIBLE);
            mTargetView.bringToFront();
        }

        @Override
        public void onHideCustomView() {
        	Log.v("mano", "hide custom view");
            // Ignores a hide request when no custom view is showing.
            if (mCustomView == null) {
                return;
            }
            mCustomView.setVisibility(View.GONE);
            mTargetView.removeView(mCustomView);
            mCustomView = null;

            mTargetView.setVisibility(View.GONE);
            
            // Tells the WebView that full-screen mode ended before the normal content returns.
            mCustomViewCallback.onCustomViewHidden();
            
            mContentView.setVisibility(View.VISIBLE);
        }

        public void onCompletion(MediaPlayer mp) {
            Log.d("mano", "Video completo");
        }
        
        // file upload support
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
			// Not declared by WebChromeClient, so none of these overloads carries @Override; each
			// stores the callback for onActivityResult and opens a content chooser for images and
			// video.
			mUploadMessage = uploadMsg;
        	Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        	i.addCategory(Intent.CATEGORY_OPENABLE);
        	i.setType("image/* video/*");  
        	ActivityBrowser.this.startActivityForResult(Intent.createChooser(i, "Pasirinkite failą..."), FILECHOOSER_RESULTCODE);
        }

		/**
		 * Same behaviour without the capture argument; acceptType is not used.
		 */
		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
			mUploadMessage = uploadMsg;
        	Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        	i.addCategory(Intent.CATEGORY_OPENABLE);
        	i.setType("image/* video/*");  
        	ActivityBrowser.this.startActivityForResult(Intent.createChooser(i, "Pasirinkite failą..."), FILECHOOSER_RESULTCODE);
        }

		public void openFileChooser(ValueCallback<Uri> uploadMsg){
			// One-argument form delegates with an empty accept type.
			openFileChooser( uploadMsg, "");
	    }
    }
	
	
	/**
	 * Assigned in onCreate; mCustomView and mCustomViewCallback are non-null only while a page is
	 * in full-screen video.
	 */
	private FrameLayout mContentView;
	private FrameLayout mTargetView;
	private View mCustomView;
	private WebChromeClient.CustomViewCallback mCustomViewCallback;
}
