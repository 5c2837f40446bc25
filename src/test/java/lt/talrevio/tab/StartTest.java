/*
 * Starting the main activity loads the mobile site into its web view and creates the shared
 * DataStore's resources and image loader.
 */
package lt.talrevio.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import lt.talrevio.data.mine.DataStore;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTest {

    @Test
    public void launcherShowsMobileSite() {
        ActivityMain a = Robolectric.setupActivity(ActivityMain.class);
        WebView web = (WebView) a.findViewById(R.id.myweb);
        // The address is read from the web view shadow's last loaded URL.
        assertEquals("https://m.dailynews.example", shadowOf(web).getLastLoadedUrl());
        assertNotNull(DataStore.getInstance().res);
        assertNotNull(DataStore.getInstance().imgLoader);
    }
}
