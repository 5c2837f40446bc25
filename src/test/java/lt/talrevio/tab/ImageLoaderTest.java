/*
 * Checks that ImageLoader puts a downloaded image only into a view whose tag still names that
 * image's address, and that a finished download is reused. The test reads the loader's private
 * executor to wait until every queued download has run.
 */
package lt.talrevio.tab;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import java.lang.reflect.Field;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ImageLoaderTest extends AppTest {

    /**
     * The two addresses differ in one query value only, so retagging a view from one to the other
     * must stop the first download's image from landing on it.
     */
    static final String SMALL = "http://img.news.example/show_foto/?id=51001&s=1&f=4";
    static final String LARGE = "http://img.news.example/show_foto/?id=51001&s=3&f=4";

    @Test
    public void aViewGetsOnlyTheImageItsTagStillNames() throws Exception {
        ImageLoader loader = new ImageLoader(RuntimeEnvironment.getApplication());
        ImageView reused = new ImageView(RuntimeEnvironment.getApplication());
        ImageView other = new ImageView(RuntimeEnvironment.getApplication());
        reused.setTag(SMALL);
        // Until its download finishes, the view shows the stub drawable.
        loader.DisplayImage(SMALL, null, reused);
        assertEquals(R.drawable.stub, shadowOf(reused.getDrawable()).getCreatedFromResId());
        // The view is retagged before the SMALL download has run, the way a recycled list row is.
        reused.setTag(LARGE);
        other.setTag(SMALL);
        loader.DisplayImage(SMALL, null, other);

        // Shutting the executor down and awaiting its termination runs every queued download
        // before the views are checked.
        Field f = ImageLoader.class.getDeclaredField("executor");
        f.setAccessible(true);
        ExecutorService executor = (ExecutorService) f.get(loader);
        executor.shutdown();
        executor.awaitTermination(30, TimeUnit.SECONDS);
        waitFor(() -> true);

        // reused still shows the stub, because its tag no longer names SMALL. other, whose tag
        // does, gets the 32 px wide bitmap.
        assertEquals(R.drawable.stub, shadowOf(reused.getDrawable()).getCreatedFromResId());
        assertEquals(32, ((BitmapDrawable) other.getDrawable()).getBitmap().getWidth());
        // The executor is already shut down, so the untagged view can only get SMALL from what the
        // loader kept after the earlier download.
        ImageView cached = new ImageView(RuntimeEnvironment.getApplication());
        loader.DisplayImage(SMALL, null, cached);
        assertEquals(32, ((BitmapDrawable) cached.getDrawable()).getBitmap().getWidth());
    }
}
