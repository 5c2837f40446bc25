/*
 * Checks the daily paper list: its rows of section headers and articles, and the indices a tapped
 * article passes on. A second test covers a load that fails.
 */
package lt.talrevio.tab;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import lt.talrevio.data.mine.DataStore;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PaperTest extends AppTest {

    @Test
    public void sectionsWithTheirArticlesOpenAsNewspaperArticles() {
        ActivityPaper a = Robolectric.setupActivity(ActivityPaper.class);
        ListView list = (ListView) a.findViewById(R.id.list_view);
        // The list fills after an asynchronous load, so the test waits until it has rows.
        waitFor(() -> list.getAdapter().getCount() > 0);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.append(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.title)).getText()).append(";");
        }
        // Eight rows: three section headers, each followed by its articles. A title may appear in
        // more than one section.
        assertEquals("PIRMAS PUSLAPIS;Seimas svarstys biudžetą (1);Mokyklose – nauja tvarka;"
                + "AKTUALIJOS;Seimas svarstys biudžetą (1);Mokyklose – nauja tvarka;KULTŪRA;Teatre – premjera;", rows.toString());
        // Row 7 is the only article under the third header (row 6). It opens as articleType 2 with
        // categoryIndex 2 and articleIndex 0, so article indices count from 0 within each section.
        list.performItemClick(null, 7, 7);
        Intent article = shadowOf(a).getNextStartedActivity();
        assertEquals(ActivityArticle.class.getName(), article.getComponent().getClassName());
        assertEquals(2, article.getIntExtra("articleType", 0));
        assertEquals(2, article.getIntExtra("categoryIndex", -1));
        assertEquals(0, article.getIntExtra("articleIndex", -1));
    }

    @Test
    public void aFailedLoadLeavesTheListEmpty() {
        DataStore.getInstance().loadSettings();
        // With the daily articles address replaced, the load fails, and the list's empty view is
        // shown.
        AppSettings.getSingletonObject().daily_articles = "http://www.news-portal.example/_ipad/nera.asp";
        ActivityPaper a = Robolectric.setupActivity(ActivityPaper.class);
        waitForLoads();
        assertEquals(View.VISIBLE, a.findViewById(R.id.list_empty_view).getVisibility());
    }
}
