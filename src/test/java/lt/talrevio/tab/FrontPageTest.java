/*
 * Drives the main activity's front page under Robolectric. Every test reaches the page through
 * rotate, which builds the activity, switches resource qualifiers and delivers a configuration
 * change. The tests expect that change to start a data load, and they wait for the load to end
 * before reading the views. The portrait test checks the news list, video strip, cover image and
 * weather, and the screen each tap opens. The other tests cover a failed load, a category that
 * failed to load elsewhere, and the landscape video list.
 */
package lt.talrevio.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import lt.talrevio.data.mine.DataStore;
import lt.talrevio.tab.layouts.VideoScreen;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class FrontPageTest extends AppTest {

    /**
     * The activity is set up first under the default qualifiers, then rebuilt for the new ones
     * through configurationChange. dataLoading must already be true right after that change, so
     * the change itself starts the load. The method returns only once dataLoading is false.
     */
    private ActivityMain rotate(String qualifiers) {
        ActivityController<ActivityMain> c = Robolectric.buildActivity(ActivityMain.class).setup();
        RuntimeEnvironment.setQualifiers(qualifiers);
        Configuration config = c.get().getResources().getConfiguration();
        c.configurationChange(config);
        final ActivityMain a = c.get();
        assertTrue(a.dataLoading);
        waitFor(() -> !a.dataLoading);
        return a;
    }

    /**
     * Builds a fresh row view (no view to reuse) and reads its title. Header rows and article rows
     * both carry R.id.title, so one helper reads either kind.
     */
    private String rowText(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void portraitFrontPageShowsNewsVideosCoverAndWeather() {
        ActivityMain a = rotate("port");
        ListView list = a.myList;
        // TOP6 header, its six articles, then each category with up to three articles
        assertEquals("TOP6", rowText(list, 0));
        assertEquals("Vilniuje atidaryta nauja biblioteka (3)", rowText(list, 1));
        assertEquals("LIETUVOJE", rowText(list, 7));
        // Worked count: the TOP6 header plus its 6 articles, then four categories, each a header
        // plus 3, 3, 2 and 2 articles, giving 7 + 4 + 4 + 3 + 3 = 21 rows.
        assertEquals(1 + 6 + (1 + 3) + (1 + 3) + (1 + 2) + (1 + 2), list.getAdapter().getCount());
        // Row 7 is the first category header. Its view is the TextView itself, so it is cast
        // directly, and its colour is compared as an opaque ARGB value.
        TextView red = (TextView) list.getAdapter().getView(7, null, list);
        assertEquals(0xFFC62828, red.getCurrentTextColor());

        // The video strip is the only child read from vsWrap, and its first child is the row that
        // holds 4 video items.
        VideoScreen vs = (VideoScreen) ((LinearLayout) a.findViewById(R.id.vsWrap)).getChildAt(0);
        assertEquals(4, ((LinearLayout) vs.getChildAt(0)).getChildCount());
        assertNotNull(((ImageView) a.findViewById(R.id.newspaper_image)).getDrawable());
        assertEquals("VILNIUS", ((TextView) a.findViewById(R.id.w_city)).getText().toString());

        // Row 1 is the first TOP6 article and opens ActivityArticle by its article id. Header row
        // 7 opens the category list with categoryIndex 1.
        list.performItemClick(null, 1, 1);
        Intent article = shadowOf(a).getNextStartedActivity();
        assertEquals(ActivityArticle.class.getName(), article.getComponent().getClassName());
        assertEquals("101", article.getStringExtra("articleId"));
        list.performItemClick(null, 7, 7);
        Intent catList = shadowOf(a).getNextStartedActivity();
        assertEquals(ActivityArticleList.class.getName(), catList.getComponent().getClassName());
        assertEquals(1, catList.getIntExtra("categoryIndex", -1));

        // Tapping the cover image starts a screen with articleType 2.
        a.findViewById(R.id.newspaper_image).performClick();
        assertEquals(2, shadowOf(a).getNextStartedActivity().getIntExtra("articleType", 0));
    }

    @Test
    public void aFailedLoadShowsTheAlert() {
        // The settings are marked loaded and the video list address is replaced, so the load
        // started by rotate fails and the alert carries this message.
        AppSettings set = AppSettings.getSingletonObject();
        set.loaded = true;
        set.video_list = "http://www.news-portal.example/_ipad/nera.asp";
        rotate("port");
        assertEquals("Nepavyko užkrauti duomenų", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void aCategoryListThatFailedToLoadLeavesTheShownRowsWorking() {
        ActivityMain a = rotate("port");
        // Category 2 gets id 99, and its list screen is then opened and left to finish its failed
        // load before the front page reloads.
        DataStore.getInstance().news.cats.get(2).id = 99;
        Robolectric.buildActivity(ActivityArticleList.class, ArticleListTest.listIntent(2, 1)).setup();
        waitForLoads();
        // Calling onConfigurationChanged directly starts another load on the same activity, which
        // the next line waits out.
        a.onConfigurationChanged(a.getResources().getConfiguration());
        waitFor(() -> !a.dataLoading);
        // The headers sit at rows 7, 11, 15 and 18, so row 16 is the first article under the
        // header at row 15. Its click must still carry categoryIndex 3.
        a.myList.performItemClick(null, 16, 16);
        assertEquals(3, shadowOf(a).getNextStartedActivity().getIntExtra("categoryIndex", -1));
    }

    @Test
    public void landscapeFrontPageListsVideosThatOpenTheVideoScreen() {
        // The landscape layout holds its own video list in place of the portrait strip.
        ActivityMain a = rotate("land");
        assertNotNull(a.findViewById(R.id.landscape));
        ListView videos = (ListView) a.findViewById(R.id.video_list_view);
        assertEquals(4, videos.getAdapter().getCount());
        assertEquals("Dienos žinios", rowText(videos, 0));
        // The clicked position is passed on unchanged as articleIndex: position 2 gives 2.
        videos.performItemClick(null, 2, 2);
        Intent video = shadowOf(a).getNextStartedActivity();
        assertEquals(ActivityVideo.class.getName(), video.getComponent().getClassName());
        assertEquals(2, video.getIntExtra("articleIndex", -1));
    }
}
