/*
 * Shows one article's images full screen. Intent extras select the article by type, category index
 * and article index from the DataStore singleton, and mediaIndex picks the image shown first. A
 * MediaScreen sized to the display width shows the images, and a tap on it closes the activity. On
 * a configuration change the content view is set again, the same MediaScreen moves into the new
 * wrapper with the new width, and it is redrawn. It is also redrawn whenever the window gains
 * focus.
 */
package lt.talrevio.tab;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import lt.talrevio.data.mine.DataStore;
import lt.talrevio.data.objects.Article;
import lt.talrevio.data.objects.ArticleTag;
import lt.talrevio.tab.layouts.MediaScreen;

public class ActivityMedia extends Activity {
	LinearLayout layout;
	MediaScreen ms;
	Article article;
	RelativeLayout rl = null;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);  
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);  
        
        layout = (LinearLayout) View.inflate(this, R.layout.view_media,null);
        
        setContentView(layout);
        
        Bundle bun = getIntent().getExtras();
       
		int articleIndex = bun.getInt("articleIndex");
		int categoryIndex = bun.getInt("categoryIndex");
		int articleType = bun.getInt("articleType");
		
		// Index of the image MediaScreen shows first.
		int activeFeature = bun.getInt("mediaIndex");
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay(); 
		final int width = display.getWidth();
		
		DataStore ds = DataStore.getInstance();
		article = ds.getArticleByIndex(articleType,categoryIndex,articleIndex);
		
		rl = (RelativeLayout) findViewById(R.id.mediaWrap);
		ms = new MediaScreen(this);
		ms.fullScreen = true;
		ms.setOnScreenItemClickListener(new MediaScreen.OnScreenItemClickListener() {
	         @Override
	         public void onClick (ArticleTag atag){
	        	 goBack();
	         }
	     });
		ms.activeFeature = activeFeature;
		ms.width=width;
		ms.setItems(article.images);
		rl.addView(ms);
    }    
	
	private void goBack(){
		finish();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
		setContentView(R.layout.view_media);
		// Emptying the old wrapper detaches ms so it can be added to the new one; a view can have
		// only one parent.
		rl.removeAllViews();
		rl = (RelativeLayout) findViewById(R.id.mediaWrap);
		
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay(); 
		final int width = display.getWidth();
		
		// The new display width applies after rotation before ms is redrawn.
		ms.width=width;
		rl.addView(ms);
		ms.redraw();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	    super.onWindowFocusChanged(hasFocus);
	    if(hasFocus){
	    	ms.redraw();
	    }
	}
}
