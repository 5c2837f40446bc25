/*
 * Drives the video screen through its portrait grid, its landscape list and a failed load. open
 * builds the screen on the first video of category 0 and waits for its article to be set. Picking
 * a video from the grid or the list swaps the shown title without starting a new screen. The
 * comment link and flings carry or change the current category and article indices.
 */
package lt.talrevio.tab;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import lt.talrevio.data.mine.DataStore;
import lt.talrevio.tab.layouts.VideoListScreen;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class VideoTest extends AppTest {

    /**
     * art becomes non-null only once the video data has loaded and the first video is shown.
     */
    static ActivityController<ActivityVideo> open() {
        Intent i = new Intent().putExtra("categoryIndex", 0).putExtra("articleIndex", 0);
        ActivityController<ActivityVideo> c = Robolectric.buildActivity(ActivityVideo.class, i).setup();
        waitFor(() -> c.get().art != null);
        return c;
    }

    static String text(ActivityVideo a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void topVideoThenTheCategoryGridPlaysAndComments() {
        ActivityVideo a = open().get();
        assertEquals("Dienos žinios", text(a, R.id.title));
        assertEquals("Trumpa dienos žinių apžvalga.", text(a, R.id.teaser));
        assertEquals("2", text(a, R.id.comment_count));
        assertEquals(View.VISIBLE, a.findViewById(R.id.video_hover).getVisibility());
        assertEquals("REPORTAŽAI", text(a, R.id.subheader_category_title));
        // Before any other video is chosen, the comment link passes category 0 and article 0.
        a.findViewById(R.id.comment_count).performClick();
        Intent first = shadowOf(a).getNextStartedActivity();
        assertEquals(0, first.getIntExtra("categoryIndex", -1));
        assertEquals(0, first.getIntExtra("articleIndex", -1));

        VideoListScreen grid = (VideoListScreen) a.findViewById(R.id.video_list);
        // The first column sits three children down from the grid, and it holds 3 video items.
        ViewGroup firstColumn = (ViewGroup) ((ViewGroup) ((ViewGroup) grid.getChildAt(0)).getChildAt(0)).getChildAt(0);
        assertEquals(3, firstColumn.getChildCount());
        // Clicking the column's second item shows "Uosto rytas" in place of the first video.
        firstColumn.getChildAt(1).performClick();
        assertEquals("Uosto rytas", text(a, R.id.title));

        // Tapping the hover image hides the overlay and loads the clip's address into the
        // VideoView.
        a.findViewById(R.id.video_hover_image).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.video_hover).getVisibility());
        VideoView video = (VideoView) a.findViewById(R.id.video);
        assertEquals("http://video.news.example/clips/712.mp4", shadowOf(video).getVideoURIString());

        // After the grid pick, the comment link starts ActivityComments with articleType 3,
        // category 1 and article 1.
        a.findViewById(R.id.comment_count).performClick();
        Intent comments = shadowOf(a).getNextStartedActivity();
        assertEquals(ActivityComments.class.getName(), comments.getComponent().getClassName());
        assertEquals(3, comments.getIntExtra("articleType", 0));
        assertEquals(1, comments.getIntExtra("categoryIndex", -1));
        assertEquals(1, comments.getIntExtra("articleIndex", -1));

        // A fling of 1 moves to the next category, whose header appears once its load ends.
        a.customFlingListener.onFling(1);
        waitFor(() -> text(a, R.id.subheader_category_title).equals("POPULIARIAUSI"));
        // With the index already on the last category, a further fling leaves it there, and the
        // header then shows that category's name.
        a.categoryIndex = a.catCount - 1;
        a.customFlingListener.onFling(1);
        assertEquals(a.catCount - 1, a.categoryIndex);
        waitFor(() -> text(a, R.id.subheader_category_title).equals("SPORTAS"));
    }

    @Test
    public void aFailedLoadOrARotationBeforeItLeavesTheScreenEmpty() {
        DataStore.getInstance().loadSettings();
        AppSettings.getSingletonObject().video_list = "http://www.news-portal.example/_ipad/nera.asp";
        // The address is replaced before the screen starts, and the rotation arrives before the
        // load ends.
        ActivityController<ActivityVideo> c = Robolectric.buildActivity(ActivityVideo.class,
                new Intent().putExtra("categoryIndex", 0).putExtra("articleIndex", 0)).setup();
        // Once both the rotation and the failed load have run their course, the landscape list
        // must be empty.
        RuntimeEnvironment.setQualifiers("land");
        c.configurationChange(c.get().getResources().getConfiguration());
        waitForLoads();
        assertEquals(0, ((ListView) c.get().findViewById(R.id.video_list_view)).getAdapter().getCount());
    }

    @Test
    public void landscapeListsTheCategoryInAListView() {
        ActivityController<ActivityVideo> c = open();
        // The rotation keeps the shown video and lists the category in a ListView with its own
        // header.
        RuntimeEnvironment.setQualifiers("land");
        c.configurationChange(c.get().getResources().getConfiguration());
        ActivityVideo a = c.get();
        assertEquals("Dienos žinios", text(a, R.id.title));
        ListView list = (ListView) a.findViewById(R.id.video_list_view);
        // The REPORTAŽAI category lists 2 videos. Clicking position 1 shows the second one.
        assertEquals(2, list.getAdapter().getCount());
        TextView header = (TextView) a.findViewById(R.id.video_list_header).findViewById(R.id.title);
        assertEquals("REPORTAŽAI", header.getText().toString());
        list.performItemClick(null, 1, 1);
        assertEquals("Uosto rytas", text(a, R.id.title));
    }
}
