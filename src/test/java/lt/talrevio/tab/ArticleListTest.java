/*
 * Drives ActivityArticleList under Robolectric against the portal server that AppTest starts on
 * the local machine. The helpers build a launch intent from a category index and an article type,
 * open the activity, and then poll the main looper until the list has rows and the category header
 * shows the title the test expects. The tests move between categories with the previous and next
 * buttons and with horizontal swipes. They inspect row views taken straight from the adapter, and
 * they check the intent that an item click starts or hands back. The titles and counts they assert
 * come from the server's data.
 */
package lt.talrevio.tab;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import lt.talrevio.data.mine.DataStore;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ArticleListTest extends AppTest {

    /**
     * The activity reads both extras. In these tests, type 1 goes with the NAUJIENOS super header
     * and type 2 with DIENRAŠTIS.
     */
    static Intent listIntent(int categoryIndex, int type) {
        return new Intent().putExtra("categoryIndex", categoryIndex).putExtra("articleType", type);
    }

    static ActivityArticleList open(Intent intent) {
        // setup() runs create, start and resume, so loading is already under way. The null title
        // lets waitForCategory accept any non-empty header.
        ActivityArticleList a = Robolectric.buildActivity(ActivityArticleList.class, intent).setup().get();
        waitForCategory(a, null);
        return a;
    }

    static String category(Activity a) {
        return ((TextView) a.findViewById(R.id.subheader_category_title)).getText().toString();
    }

    static void waitForCategory(Activity a, String title) {
        // When a title is given, waiting ends only once the header equals it and the list is
        // non-empty. A test that has just clicked to another category therefore does not pass on
        // the previous category's header.
        waitFor(() -> ((ListView) a.findViewById(R.id.list_view)).getAdapter().getCount() > 0
                && (title == null ? category(a).length() > 0 : category(a).equals(title)));
    }

    static View row(Activity a, int position) {
        ListView list = (ListView) a.findViewById(R.id.list_view);
        // A fresh row view comes from the adapter, with no view to recycle. The row is built
        // whether or not the ListView has laid out any children.
        return list.getAdapter().getView(position, null, list);
    }

    /** A horizontal drag across the screen's root, as a finger makes it. */
    static void swipe(Activity a, float fromX, float toX) {
        // The first child of the content frame is the root of the activity's own layout.
        View root = ((android.view.ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
        for (int i = 1; i <= 4; i++) {
            // There are four moves at fifths of the distance. For 400 to 100 they land at 340,
            // 280, 220 and 160, 20 ms apart, and the up event at 100 ms ends on toX. The y value
            // stays at 300, so the drag is purely horizontal.
            float x = fromX + (toX - fromX) * i / 5;
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, 300, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 300, 0));
    }

    @Test
    public void newsCategoryListsArticlesAndMovesAcrossCategories() {
        ActivityArticleList a = open(listIntent(0, 1));
        assertEquals("TOP6", category(a));
        assertEquals("NAUJIENOS", ((TextView) a.findViewById(R.id.super_header)).getText().toString());
        View first = row(a, 0);
        assertEquals("Vilniuje atidaryta nauja biblioteka (3)", ((TextView) first.findViewById(R.id.title)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.teaser).getVisibility());
        assertEquals(View.VISIBLE, first.findViewById(R.id.image).getVisibility());

        // Next moves one category forward and previous moves one back. Previous from TOP6 reaches
        // VERSLAS, so index 0 wraps to the last category. A swipe from 400 to 100 acts like next,
        // and one from 100 to 400 acts like previous.
        a.findViewById(R.id.button_next).performClick();
        waitForCategory(a, "LIETUVOJE");
        assertEquals(4, ((ListView) a.findViewById(R.id.list_view)).getAdapter().getCount());
        a.findViewById(R.id.button_prev).performClick();
        waitForCategory(a, "TOP6");
        a.findViewById(R.id.button_prev).performClick();
        waitForCategory(a, "VERSLAS");
        swipe(a, 400, 100);
        waitForCategory(a, "TOP6");
        swipe(a, 100, 400);
        waitForCategory(a, "VERSLAS");

        // a category whose article list fails to load leaves the shown rows working
        DataStore.getInstance().news.cats.get(3).id = 99;
        a.findViewById(R.id.button_prev).performClick();
        // The wait is on the dialog closing, because the failed category never brings its own rows
        // or title.
        waitFor(() -> a.loadingDialog == null);
        ((ListView) a.findViewById(R.id.list_view)).performItemClick(null, 1, 1);
        Intent article = shadowOf(a).getNextStartedActivity();
        assertEquals(ActivityArticle.class.getName(), article.getComponent().getClassName());
        // VERSLAS is index 4, the last category, reached by wrapping back from index 0. It stays
        // current because the move to index 3 failed.
        assertEquals(4, article.getIntExtra("categoryIndex", -1));
        assertEquals(1, article.getIntExtra("articleIndex", -1));
    }

    @Test
    public void newspaperListOpensWithoutNewsAndHidesImagesBySetting() {
        // commit() writes synchronously, so the setting is stored before the activity is built.
        PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication())
                .edit().putBoolean("hideListImages", true).commit();
        ActivityArticleList a = open(listIntent(1, 2));
        assertEquals("AKTUALIJOS", category(a));
        assertEquals("DIENRAŠTIS", ((TextView) a.findViewById(R.id.super_header)).getText().toString());
        assertEquals(View.GONE, row(a, 0).findViewById(R.id.image).getVisibility());
        // From index 1, next reaches index 2 (KULTŪRA). The newspaper has three sections, so the
        // following next wraps to index 0 (PIRMAS PUSLAPIS).
        a.findViewById(R.id.button_next).performClick();
        waitForCategory(a, "KULTŪRA");
        a.findViewById(R.id.button_next).performClick();
        waitForCategory(a, "PIRMAS PUSLAPIS");
    }

    @Test
    public void returnModeHandsTheIndexesBack() {
        // With returnResult set, an item click sets a result carrying the two indexes instead of
        // starting the article screen.
        ActivityArticleList a = open(listIntent(2, 1).putExtra("returnResult", 1));
        ((ListView) a.findViewById(R.id.list_view)).performItemClick(null, 1, 1);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(2, shadowOf(a).getResultIntent().getIntExtra("categoryIndex", -1));
        assertEquals(1, shadowOf(a).getResultIntent().getIntExtra("articleIndex", -1));
    }
}
