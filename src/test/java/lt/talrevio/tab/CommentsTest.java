/*
 * Tests ActivityComments, opened for an article type, category and article index, by waiting until
 * loadingDialog is null and reading rows straight from the activity's adapter. Comments come in
 * pages of ten, newest first, and each name line starts with the comment's number. The tests page
 * with buttons and swipes, and they post through the inline form, checking its validation toasts.
 * They also check that a new comment increases the count and shows first, and they open the
 * separate new-comment screen. Settings are loaded before each test because no article screen runs
 * first.
 */
package lt.talrevio.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import lt.talrevio.data.mine.DataStore;
import lt.talrevio.tab.layouts.MyRelativeLayout;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class CommentsTest extends AppTest {

    @Before
    public void settingsLoadedByTheArticleScreen() {
        DataStore.getInstance().loadSettings();
    }

    static ActivityComments open(int type, int categoryIndex, int articleIndex) {
        return open(new Intent().putExtra("articleType", type).putExtra("categoryIndex", categoryIndex)
                .putExtra("articleIndex", articleIndex));
    }

    static ActivityComments open(Intent i) {
        ActivityComments a = Robolectric.buildActivity(ActivityComments.class, i).setup().get();
        waitFor(() -> a.loadingDialog == null);
        return a;
    }

    static android.widget.BaseAdapter rows(ActivityComments a) {
        // The adapter field of the activity, read directly and not through the ListView.
        return a.adapt;
    }

    /** The comment rows' name lines, as the list shows them. */
    static String names(ActivityComments a) {
        ListView list = (ListView) a.findViewById(R.id.comment_list);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < rows(a).getCount(); i++) {
            // Each row is built fresh, with no view to recycle.
            b.append(((TextView) rows(a).getView(i, null, list).findViewById(R.id.name)).getText()).append(";");
        }
        return b.toString();
    }

    static void click(ActivityComments a, int id) {
        a.findViewById(id).performClick();
        waitFor(() -> a.loadingDialog == null);
    }

    @Test
    public void pagesOfTenNewestFirst() {
        // This article has 12 comments. Page one holds numbers 12 down to 3 and page two holds 2
        // and 1, so last and next reach the same page.
        ActivityComments a = open(1, 3, 1);
        assertEquals("KOMENTARAI", ((TextView) a.findViewById(R.id.super_header)).getText().toString());
        assertEquals(10, rows(a).getCount());
        assertTrue(names(a).startsWith("12. Paulina;11. Nojus;"));
        click(a, R.id.button_next);
        assertEquals("2. Benas;1. Aistė;", names(a));
        click(a, R.id.button_prev);
        assertEquals(10, rows(a).getCount());
        click(a, R.id.button_last);
        assertEquals("2. Benas;1. Aistė;", names(a));
        click(a, R.id.button_first);
        assertTrue(names(a).startsWith("12. Paulina;"));
        // A swipe from right to left moves to the next page, and one from left to right moves
        // back.
        ArticleListTest.swipe(a, 400, 100);
        waitFor(() -> a.loadingDialog == null && rows(a).getCount() == 2);
        ArticleListTest.swipe(a, 100, 400);
        waitFor(() -> a.loadingDialog == null && rows(a).getCount() == 10);
    }

    @Test
    public void newspaperAndVideoComments() {
        assertEquals("1. Rimas;", names(open(2, 1, 0)));
        assertEquals("2. Rasa;1. Jurgis;", names(open(3, 0, 0)));
    }

    @Test
    public void postingChecksSendsAndReloads() {
        ActivityComments a = open(1, 1, 2);
        View form = a.findViewById(R.id.new_comment_form);
        a.findViewById(R.id.button_new_comment).performClick();
        assertEquals(View.VISIBLE, form.getVisibility());
        // Opening the form hides the footer.
        assertEquals(View.GONE, a.findViewById(R.id.footer).getVisibility());

        EditText name = (EditText) a.findViewById(R.id.edit_name);
        EditText text = (EditText) a.findViewById(R.id.edit_comment);
        // This name is rejected with the first toast, and the blank text below gets the second
        // one.
        name.setText(" T ");
        text.setText("Labas");
        click(a, R.id.button_post_comment);
        assertEquals("Neteisingi duomenys.", ShadowToast.getTextOfLatestToast());

        name.setText("Žydrūnas");
        text.setText("   ");
        click(a, R.id.button_post_comment);
        assertEquals("Komentaro įrašyti nepavyko...", ShadowToast.getTextOfLatestToast());

        text.setText("Puiki mugė");
        // The count is taken before posting. After the reload, the new comment is the newest, so
        // it heads the list with number before + 1.
        int before = a.article.commentCount;
        click(a, R.id.button_post_comment);
        waitFor(() -> a.loadingDialog == null && rows(a).getCount() == before + 1);
        assertEquals(before + 1, a.article.commentCount);
        assertTrue(names(a).startsWith((before + 1) + ". Žydrūnas;"));
        assertEquals(View.GONE, form.getVisibility());
        // After a successful post the form closes and the comment field is cleared.
        assertEquals("", text.getText().toString());

        // A fresh comments screen shows the name already filled in, so the poster's name carries
        // over.
        ActivityComments again = open(1, 1, 2);
        assertEquals("Žydrūnas", ((EditText) again.findViewById(R.id.edit_name)).getText().toString());
    }

    @Test
    public void newCommentScreenShowsTheForm() {
        // Built with no extras at all, so only the layout is checked.
        ActivityNewComment a = Robolectric.setupActivity(ActivityNewComment.class);
        View root = ((android.view.ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(root instanceof MyRelativeLayout);
        assertEquals(View.VISIBLE, a.findViewById(R.id.edit_comment).getVisibility());
        assertEquals("Siųsti", ((TextView) a.findViewById(R.id.button_post_comment)).getText().toString());
    }
}
