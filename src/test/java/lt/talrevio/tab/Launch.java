/*
 * Runs one screen outside the test suite. It reads system properties into an intent, builds the
 * named activity, optionally rotates it, and then polls until the loading dialog is gone and the
 * image thread pool is idle. It then prints the visible texts as an indented tree and draws the
 * decor view into a PNG. The image pool comes from the shared DataStore's loader, so settling is
 * judged over every image the screen requested.
 */
package lt.talrevio.tab;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.ThreadPoolExecutor;

import lt.talrevio.data.mine.DataStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowProgressDialog;

/**
 * The README's start command: starts one screen the way the app's host does, lets its loads
 * finish, prints the texts it shows and writes a PNG of it under target/. Not part of the test run.
 * -Dactivity=ActivityArticle (default ActivityMain), -Dextras=articleType=1,categoryIndex=0,
 * -Dorientation=land or port (the front page is built on a rotation).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h1280dp-xlarge-port-mdpi")
public class Launch extends AppTest {

    @Test
    public void launch() throws Exception {
        // the native graphics runtime starts here, on the main thread, before the image threads use it
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        String name = System.getProperty("activity", "ActivityMain");
        Intent intent = new Intent();
        // Each comma-separated pair splits at its first '=', and pairs without one are skipped.
        // Values of digits, with an optional leading minus, become int extras; all other values
        // become strings. For example, "articleType=1,t=a=b" gives the int 1 and the string "a=b".
        for (String pair : System.getProperty("extras", "").split(",")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                if (kv[1].matches("-?\\d+")) {
                    intent.putExtra(kv[0], Integer.parseInt(kv[1]));
                } else {
                    intent.putExtra(kv[0], kv[1]);
                }
            }
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName("lt.talrevio.tab." + name);
        ActivityController<? extends Activity> c = Robolectric.buildActivity(type, intent).setup();
        String orientation = System.getProperty("orientation", "");
        if (!orientation.isEmpty()) {
            // The "+" prefix adds the orientation to the qualifiers set by @Config instead of
            // replacing them, so size and density stay as configured.
            RuntimeEnvironment.setQualifiers("+" + orientation);
            c.configurationChange(c.get().getResources().getConfiguration());
        }
        c.windowFocusChanged(true);
        ThreadPoolExecutor images = imageThreads();
        // seen is a one-element array so the lambda can update it. It starts at -1, so the first
        // check never counts as settled. Settling therefore needs two checks in a row that see the
        // same task count, all of those tasks complete, and no showing dialog.
        long[] seen = {-1};
        // settled: no loading dialog, and every image task done, with no new one since the last look
        waitFor(() -> {
            ProgressDialog d = (ProgressDialog) ShadowProgressDialog.getLatestDialog();
            long tasks = images.getTaskCount();
            boolean settled = (d == null || !d.isShowing()) && images.getCompletedTaskCount() == tasks && tasks == seen[0];
            seen[0] = tasks;
            return settled;
        });
        View root = c.get().getWindow().getDecorView();
        print(root, "");
        // If the decor view has not been laid out, it falls back to 1280×800.
        int w = root.getWidth() > 0 ? root.getWidth() : 1280;
        int h = root.getHeight() > 0 ? root.getHeight() : 800;
        // The view is measured exactly at that size and then laid out, so the whole tree has
        // bounds before it is drawn into the bitmap.
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // For example, ActivityMain with orientation land is written to
        // target/screen-ActivityMain-land.png.
        File png = new File("target", "screen-" + name + (orientation.isEmpty() ? "" : "-" + orientation) + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen written to " + png.getPath());
    }

    /**
     * Reads the private executor field of the image loader held by DataStore, cast to
     * ThreadPoolExecutor so the task counts can be read.
     */
    static ThreadPoolExecutor imageThreads() throws Exception {
        Field f = ImageLoader.class.getDeclaredField("executor");
        f.setAccessible(true);
        return (ThreadPoolExecutor) f.get(DataStore.getInstance().imgLoader);
    }

    /**
     * Walks the tree depth first. A view that is not VISIBLE is skipped along with its whole
     * subtree. Non-empty texts print indented two spaces per level, and every line of a multi-line
     * text gets that indent.
     */
    static void print(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println(indent + ((TextView) v).getText().toString().replace("\n", "\n" + indent));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i), indent + "  ");
            }
        }
    }
}
