/*
 * Opens the media screen on the second image of an article. It checks the paged layout, the
 * caption and the counter of that image, and that the screen starts scrolled to it. A drag must
 * leave the screen open, while a tap closes it.
 */
package lt.talrevio.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import lt.talrevio.data.mine.DataStore;
import lt.talrevio.tab.layouts.MediaScreen;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class GalleryTest extends AppTest {

    @Test
    public void imagesWithCaptionsAndCountersCloseOnTap() {
        DataStore.getInstance().loadSettings();
        // Article type 2, category 1, article 0 select the article, and mediaIndex 1 selects the
        // second of its two images.
        Intent i = new Intent().putExtra("articleType", 2).putExtra("categoryIndex", 1).putExtra("articleIndex", 0)
                .putExtra("mediaIndex", 1);
        ActivityController<ActivityMedia> c = Robolectric.buildActivity(ActivityMedia.class, i).setup();
        c.windowFocusChanged(true);
        ActivityMedia a = c.get();
        MediaScreen ms = (MediaScreen) ((RelativeLayout) a.findViewById(R.id.mediaWrap)).getChildAt(0);
        assertEquals(1, ms.activeFeature);
        LinearLayout pages = (LinearLayout) ms.getChildAt(0);
        assertEquals(2, pages.getChildCount());
        View second = pages.getChildAt(1);
        assertEquals("Finansų ministrė", ((TextView) second.findViewById(R.id.media_item_info)).getText().toString());
        // The counter is 1-based: mediaIndex 1 of 2 images reads "2/2".
        assertEquals("2/2", ((TextView) second.findViewById(R.id.media_item_count)).getText().toString());
        waitFor(() -> true);
        // Once pending work has run, the horizontal scroll equals one page width, which is page
        // index 1 times the width.
        assertEquals(ms.width, ms.getScrollX());

        long t = SystemClock.uptimeMillis();
        // The press at x 50 and the release at x 150, a second later, are a 100 px move, so they
        // count as a drag and must not finish the activity.
        ms.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        ms.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 150, 50, 0));
        assertFalse(a.isFinishing());
        // A tap from the article test helper is what closes the screen.
        ArticleTest.tap(ms);
        assertTrue(a.isFinishing());
    }
}
