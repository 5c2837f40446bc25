/*
 * Opens ActivityArticle under Robolectric for a category index, an article index and a type, waits
 * until its loadingDialog field is null, and then gives it window focus. The tests check the
 * rendered title, body text, text size and media strip, and the activity each tap starts. They
 * also cover moving across articles and categories with buttons and flings, rebuilding on
 * rotation, the ad overlay's cycle, and failed loads reported by toast. The article content
 * asserted comes from the local portal server.
 */
package lt.talrevio.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import lt.talrevio.tab.layouts.MediaScreen;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

public class ArticleTest extends AppTest {

    static ActivityController<ActivityArticle> start(int categoryIndex, int articleIndex, int type) {
        Intent i = new Intent().putExtra("categoryIndex", categoryIndex).putExtra("articleIndex", articleIndex)
                .putExtra("articleType", type);
        ActivityController<ActivityArticle> c = Robolectric.buildActivity(ActivityArticle.class, i).setup();
        ActivityArticle a = c.get();
        // A null loadingDialog marks the end of the load. Each poll idles the main looper, so the
        // results the loading work posted get applied.
        waitFor(() -> a.loadingDialog == null);
        // Focus is delivered only after the load, so the activity receives it with the article
        // already in place.
        c.windowFocusChanged(true);
        return c;
    }

    static ActivityArticle open(int categoryIndex, int articleIndex, int type) {
        return start(categoryIndex, articleIndex, type).get();
    }

    static String text(ActivityArticle a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * A real down and up pair at (50, 50), 10 ms apart, for views that react to touch events
     * rather than to performClick.
     */
    static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 50, 50, 0));
    }

    @Test
    public void articleShowsTextImagesAndMovesOn() {
        // The size is stored as the string "18". The assertion below expects 18 times
        // scaledDensity, so the value is applied in sp.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("articleTextSize", "18").commit();
        ActivityArticle a = open(0, 0, 1);
        assertEquals("Vilniuje atidaryta nauja biblioteka", text(a, R.id.article_title));
        // The body starts with a date line, an author line and a blank line, and then the article
        // text.
        assertTrue(text(a, R.id.article_view).startsWith("2026-12-17 09:10\nRūta Petrauskienė\n\nSostinėje"));
        float density = a.getResources().getDisplayMetrics().scaledDensity;
        assertEquals(18 * density, ((TextView) a.findViewById(R.id.article_view)).getTextSize(), 0.01);
        assertEquals("3", text(a, R.id.comment_count));
        // The MediaScreen is horWrap's first child. Its own first child is a row holding one child
        // per image, two in this article.
        MediaScreen ms = (MediaScreen) ((LinearLayout) a.findViewById(R.id.horWrap)).getChildAt(0);
        assertEquals(View.VISIBLE, ms.getVisibility());
        assertEquals(2, ((LinearLayout) ms.getChildAt(0)).getChildCount());

        tap(ms);
        Intent media = shadowOf(a).getNextStartedActivity();
        assertEquals(ActivityMedia.class.getName(), media.getComponent().getClassName());
        a.findViewById(R.id.comment_count).performClick();
        Intent comments = shadowOf(a).getNextStartedActivity();
        assertEquals(ActivityComments.class.getName(), comments.getComponent().getClassName());
        a.findViewById(R.id.w_block).performClick();
        assertEquals(ActivityWeather.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        a.findViewById(R.id.button_next).performClick();
        waitFor(() -> a.loadingDialog == null);
        assertEquals("Europoje – rekordiškai šilta žiema", text(a, R.id.article_title));
        a.findViewById(R.id.button_prev).performClick();
        waitFor(() -> a.loadingDialog == null);
        // The second previous starts from the first article of the first category and leaves that
        // article shown.
        a.findViewById(R.id.button_prev).performClick();
        waitFor(() -> a.loadingDialog == null);
        assertEquals("Vilniuje atidaryta nauja biblioteka", text(a, R.id.article_title));
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp-hdpi")
    public void rotationRebuildsTheArticleWithTheLandscapeStrip() {
        // Newspaper, category 1, first article, on the hdpi screen set by Config, where 1 dp is
        // 1.5 px.
        ActivityController<ActivityArticle> c = start(1, 0, 2);
        RuntimeEnvironment.setQualifiers("+land");
        c.configurationChange(c.get().getResources().getConfiguration());
        // The activity is fetched again after the configuration change, because the controller may
        // now hold a rebuilt instance.
        ActivityArticle a = c.get();
        assertEquals("DIENRAŠTIS", text(a, R.id.super_header));
        assertEquals("Seimas svarstys biudžetą", text(a, R.id.article_title));
        LinearLayout pages = (LinearLayout) a.ms.getChildAt(0);
        assertEquals(2, pages.getChildCount());
        // the strip is 580dp, 870px here; the pages drawn before the layout take its width
        waitFor(() -> a.ms.getWidth() == 870 && pages.getChildAt(0).getWidth() == 870);
        // The activity's own width field matches the measured width of the strip.
        assertEquals(870, a.ms.width);
    }

    @Test
    public void leavingDuringTheFirstLoadOrPickingAnotherArticle() {
        Intent i = new Intent().putExtra("categoryIndex", 0).putExtra("articleIndex", 0).putExtra("articleType", 1);
        // This activity is paused right after resume, while its first load may still be running.
        // Nothing is asserted, so the step passes as long as the pause throws nothing.
        Robolectric.buildActivity(ActivityArticle.class, i).create().start().resume().pause();

        // putExtra changes the same intent, so this launch carries both the indexes and an
        // articleId of 101.
        ActivityController<ActivityArticle> c = Robolectric.buildActivity(ActivityArticle.class, i.putExtra("articleId", "101")).setup();
        ActivityArticle a = c.get();
        waitFor(() -> a.loadingDialog == null);
        assertEquals("Vilniuje atidaryta nauja biblioteka", text(a, R.id.article_title));
        // The test feeds back the result the list screen would give for category 0, article 1, and
        // the activity then loads that article.
        a.gotoArticleListWithReturn(0, 1);
        Intent list = shadowOf(a).getNextStartedActivity();
        shadowOf(a).receiveResult(list, Activity.RESULT_OK, new Intent().putExtra("categoryIndex", 0).putExtra("articleIndex", 1));
        waitFor(() -> a.loadingDialog == null);
        assertEquals("Europoje – rekordiškai šilta žiema", text(a, R.id.article_title));
    }

    @Test
    public void movingPastACategoryEndOpensTheNextAndTheLastWrapsToTheFirst() {
        // Article 3 is the last one in category 1. A fling of -1 moves forward into category 2's
        // first article, and a fling of 1 moves back to category 1's last article.
        ActivityArticle a = open(1, 3, 1);
        assertEquals("Panevėžyje pasodinta šimtas liepų", text(a, R.id.article_title));
        a.flingListener.onCustomFling(-1);
        waitFor(() -> a.loadingDialog == null);
        assertEquals(2, a.categoryIndex);
        assertEquals("Europoje – rekordiškai šilta žiema", text(a, R.id.article_title));
        a.flingListener.onCustomFling(1);
        waitFor(() -> a.loadingDialog == null);
        assertEquals("Panevėžyje pasodinta šimtas liepų", text(a, R.id.article_title));

        // Article 1 of category 4 is the last article of the last category, so next wraps around
        // to category 0, article 0.
        ActivityArticle last = open(4, 1, 1);
        assertEquals("Startuolis pritraukė investicijų", text(last, R.id.article_title));
        last.findViewById(R.id.button_next).performClick();
        waitFor(() -> last.loadingDialog == null);
        assertEquals("Vilniuje atidaryta nauja biblioteka", text(last, R.id.article_title));
    }

    @Test
    public void adOverlayShowsOnEveryThirdLoadAndHides() {
        ActivityArticle a = open(0, 0, 1);
        View hide = a.findViewById(R.id.button_hide_ad);
        View overlay = (View) hide.getParent();
        assertEquals(View.VISIBLE, overlay.getVisibility());
        hide.performClick();
        assertEquals(View.GONE, overlay.getVisibility());
        // After it is hidden, the overlay stays gone for the next two loads and shows again on the
        // third. That is load 4, counting the first open as load 1.
        for (int i = 1; i <= 3; i++) {
            a.findViewById(R.id.button_next).performClick();
            waitFor(() -> a.loadingDialog == null);
            assertEquals(i == 3 ? View.VISIBLE : View.GONE, overlay.getVisibility());
        }
    }

    @Test
    public void hiddenImagesAndFailedLoad() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("hideArticleImages", true).commit();
        ActivityArticle a = open(0, 0, 1);
        // With hideArticleImages set, the whole image strip is gone.
        assertEquals(View.GONE, a.findViewById(R.id.horWrap).getVisibility());
        // This open ends in the failure toast asserted next.
        open(0, 99, 1);
        assertEquals("Nepavyko užkrauti šio straipsnio.", ShadowToast.getTextOfLatestToast());

        // the full text fails to load: the toast, and the comments still open
        AppSettings.getSingletonObject().news_article_by_id = "http://www.news-portal.example/_ipad/nera.asp?id=#STR_ID#";
        ActivityArticle failed = open(0, 1, 1);
        // Two toasts in all: one from the failed open above and one from this failed full-text
        // load.
        assertEquals(2, ShadowToast.shownToastCount());
        failed.findViewById(R.id.comment_count).performClick();
        // The comments screen is built from the intent the failed article started. A commentCount
        // of 1 shows it still received the article's data.
        ActivityComments comments = CommentsTest.open(shadowOf(failed).getNextStartedActivity());
        assertEquals(1, comments.article.commentCount);
    }
}
