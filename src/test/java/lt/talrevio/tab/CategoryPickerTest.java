/*
 * Tests ActivityCategoryList, the picker that the header's RUBRIKOS button starts for a result.
 * pick() catches the request, builds the picker from that same intent so it keeps the caller's
 * extras, and waits for the expected row count. It then clicks a row and returns the picker's
 * result intent. The tests feed that result back to the caller and check what the caller does with
 * it. The last test checks that a failed load leaves the picker empty.
 */
package lt.talrevio.tab;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import lt.talrevio.data.mine.DataStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class CategoryPickerTest extends AppTest {

    /** Opens the picker the way the header's RUBRIKOS button asks for it and picks a row. */
    static Intent pick(Activity from, int position, int count) {
        from.findViewById(R.id.button_rubrikos).performClick();
        ShadowActivity.IntentForResult request = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(ActivityCategoryList.class.getName(), request.intent.getComponent().getClassName());
        ActivityCategoryList picker = Robolectric.buildActivity(ActivityCategoryList.class, request.intent).setup().get();
        ListView list = (ListView) picker.findViewById(R.id.list_view);
        // count is the number of rows expected for the type: 5 categories for news and 3 sections
        // for the newspaper.
        waitFor(() -> list.getAdapter().getCount() == count);
        list.performItemClick(null, position, position);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        return shadowOf(picker).getResultIntent();
    }

    @Test
    public void pickedCategoryReloadsTheList() {
        ActivityArticleList list = ArticleListTest.open(ArticleListTest.listIntent(0, 1));
        Intent result = pick(list, 2, 5);
        assertEquals(2, result.getIntExtra("categoryIndex", -1));
        assertEquals(1, result.getIntExtra("articleType", -1));
        // Once the result is handed back, the open list switches to category 2 without a new
        // activity.
        shadowOf(list).receiveResult(shadowOf(list).peekNextStartedActivity(), Activity.RESULT_OK, result);
        ArticleListTest.waitForCategory(list, "PASAULYJE");
    }

    @Test
    public void newspaperPickFromAnArticleOpensThatSectionsList() {
        ActivityArticle article = ArticleTest.open(1, 0, 2);
        Intent result = pick(article, 2, 3);
        assertEquals(2, result.getIntExtra("articleType", -1));
        // From an article, the picked section opens a list started with returnResult set. A pick
        // there then goes back to the article.
        shadowOf(article).receiveResult(new Intent(article, ActivityCategoryList.class), Activity.RESULT_OK, result);
        Intent list = shadowOf(article).getNextStartedActivity();
        assertEquals(ActivityArticleList.class.getName(), list.getComponent().getClassName());
        assertEquals(2, list.getIntExtra("categoryIndex", -1));
        assertEquals(1, list.getIntExtra("returnResult", 0));
        assertEquals("KULTŪRA", ArticleListTest.category(ArticleListTest.open(list)));
    }

    @Test
    public void aFailedLoadLeavesThePickerEmpty() {
        // Settings are loaded first, so the settings object exists before its video_list is
        // replaced. The type 3 picker then loads from that URL and fails.
        DataStore.getInstance().loadSettings();
        AppSettings.getSingletonObject().video_list = "http://www.news-portal.example/_ipad/nera.asp";
        ActivityCategoryList picker = Robolectric.buildActivity(ActivityCategoryList.class,
                new Intent().putExtra("articleType", 3)).setup().get();
        // A failed load changes nothing the test could poll for, so it waits for the app's loading
        // threads to end instead.
        waitForLoads();
        assertEquals(0, ((ListView) picker.findViewById(R.id.list_view)).getAdapter().getCount());
    }
}
