/*
 * Covers the stream player and push messages. The player test calls the listeners the activity set
 * on its VideoView, to act as the player becoming ready or failing. The push tests send the push
 * broadcast to the app and count the notifications that result.
 */
package lt.talrevio.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.VideoView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.ShadowVideoView;

public class PlayerAndPushTest extends AppTest {

    @Test
    public void liveStreamPlaysOnceReady() {
        // The live extra picks the stream address; live 2 gives the address ending in live2.
        VideoPlayerActivity a = Robolectric.buildActivity(VideoPlayerActivity.class, new Intent().putExtra("live", 2))
                .setup().get();
        ShadowVideoView video = shadowOf((VideoView) a.findViewById(R.id.video));
        assertEquals("rtsp://ss1n.media.example:80/live/live2", video.getVideoURIString());
        assertTrue(ShadowProgressDialog.getLatestDialog().isShowing());
        // The prepared callback must hide the loading dialog and start playback.
        video.getOnPreparedListener().onPrepared(null);
        assertFalse(ShadowProgressDialog.getLatestDialog().isShowing());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        // a stream that fails takes the loading dialog down
        a = Robolectric.buildActivity(VideoPlayerActivity.class, new Intent()).setup().get();
        video = shadowOf((VideoView) a.findViewById(R.id.video));
        video.getOnErrorListener().onError(null, 1, 0);
        assertFalse(ShadowProgressDialog.getLatestDialog().isShowing());
    }

    /**
     * The broadcast goes only to this app's package and carries the JSON under com.parse.Data.
     * Pending work is given a turn, and the notification manager is returned so the caller can
     * inspect it.
     */
    static NotificationManager push(String json) {
        Context app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.parse.push.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("com.parse.Data", json));
        waitFor(() -> true);
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void pushWithAlertOpensTheBrowserAtItsUrl() {
        String json = "{\"alert\":\"Skubi žinia\",\"u\":\"http://m.portal.example/naujiena.asp?id=9\"}";
        NotificationManager nm = push(json);
        assertEquals(1, shadowOf(nm).size());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Skubi žinia", shadowOf(n).getContentText().toString());
        // defaults must be exactly the vibrate flag, with no other default set.
        assertEquals(Notification.DEFAULT_VIBRATE, n.defaults);
        // The notification's tap opens ActivityBrowser, which receives the whole JSON payload
        // unchanged.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(ActivityBrowser.class.getName(), open.getComponent().getClassName());
        assertEquals(json, open.getStringExtra("com.parse.Data"));
    }

    @Test
    public void pushWithoutAlertGivesNoNotification() {
        // A payload with no alert field must post nothing.
        assertEquals(0, shadowOf(push("{\"u\":\"http://m.portal.example\"}")).size());
    }
}
