/*
 * At application start, initializes Parse, saves this device's installation in the background, and
 * gives the DataStore singleton the app resources and an image loader before any activity uses
 * them.
 */
package lt.talrevio.tab;

import android.app.Application;

import com.parse.Parse;
import com.parse.ParseInstallation;

import lt.talrevio.data.mine.DataStore;

public class App  extends Application {
	
	@Override 
    public void onCreate() {
		super.onCreate();

		Parse.initialize( this, "YOUR_PARSE_APPLICATION_ID", "YOUR_PARSE_CLIENT_KEY");			
		
		ParseInstallation inst = ParseInstallation.getCurrentInstallation();
		inst.saveInBackground();

		DataStore ds = DataStore.getInstance();
		ds.res = getResources();
		ds.initImageLoader(this);
	}

}
