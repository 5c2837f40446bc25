/*
 * Clicks each options menu item on the main screen and checks which activity it starts and with
 * which article type.
 */
package lt.talrevio.tab;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class MenuTest extends AppTest {

    @Test
    public void menuItemsOpenTheirScreens() {
        ShadowActivity main = shadowOf(Robolectric.setupActivity(ActivityMain.class));
        // Each pair is a menu item id and the articleType its list screen must receive.
        int[][] items = {{R.id.menu_item_naujienos, 1}, {R.id.menu_item_dienrastis, 2}};
        for (int[] item : items) {
            // getNextStartedActivity removes the intent it returns, so each check sees only the
            // screen that the click just started.
            main.clickMenuItem(item[0]);
            Intent i = main.getNextStartedActivity();
            assertEquals(ActivityArticleList.class.getName(), i.getComponent().getClassName());
            assertEquals(item[1], i.getIntExtra("articleType", 0));
        }
        // The video and settings items are checked by their target class only.
        main.clickMenuItem(R.id.menu_item_video);
        assertEquals(ActivityVideo.class.getName(), main.getNextStartedActivity().getComponent().getClassName());
        main.clickMenuItem(R.id.menu_item_settings);
        assertEquals(ActivitySettings.class.getName(), main.getNextStartedActivity().getComponent().getClassName());
    }
}
