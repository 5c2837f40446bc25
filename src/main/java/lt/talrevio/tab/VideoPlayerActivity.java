/*
 * Plays one of two live RTSP streams in a VideoView with a MediaController, picked by the integer
 * "live" intent extra. onCreate reads the extra and then runs initVideo. initVideo joins the
 * controller and view, shows a static loading dialog, and registers the prepared and error
 * listeners before it sets the URI. The prepared listener closes the dialog and starts playback.
 * The error listener only closes the dialog.
 */
package lt.talrevio.tab;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

public class VideoPlayerActivity extends FrameworkActivity {
    int live = 1;
    MediaController mc = null;
    private static ProgressDialog progressDialog = null;
    VideoView videoView = null;
    boolean stream = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        Intent intent = getIntent();
        // A missing extra falls back to 1, which selects the first stream URI below.
        this.live = intent.getIntExtra("live", 1);
        initVideo();
    }

    private void initVideo() {
        this.mc = new MediaController(this);
        this.mc.setEnabled(true);
        this.videoView = (VideoView) findViewById(R.id.video);
        this.videoView.setMediaController(this.mc);
        // The dialog is static, so the prepared and error listeners can reach it. It stays up
        // until the stream is prepared or fails; the view then shows its own error message.
        progressDialog = ProgressDialog.show(this, "", "Kraunamas srautas...", true);
        this.videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                VideoPlayerActivity.progressDialog.dismiss();
                // Playback is started again once the stream is prepared, so it begins as soon as
                // the stream is ready.
                VideoPlayerActivity.this.videoView.start();
            }
        });
        this.videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                VideoPlayerActivity.progressDialog.dismiss();
                return false;
            }
        });
        // The controller drives the VideoView through its MediaPlayerControl methods, so play,
        // pause and seek taps reach the stream.
        this.mc.setMediaPlayer(this.videoView);
        Uri video = null;
        if (this.live == 1) {
            video = Uri.parse("rtsp://live.media.example:80/fnYGuRjR/live");
        } else if (this.live == 2) {
            video = Uri.parse("rtsp://ss1n.media.example:80/live/live2");
        }
        // Stopping first releases any earlier player before the new URI is set. The listeners are
        // registered above, before setVideoURI begins preparing, so the prepared and error
        // callbacks are in place when preparation starts.
        this.videoView.stopPlayback();
        this.videoView.setVideoURI(video);
        this.videoView.requestFocus();
        this.videoView.start();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    // A dialog still up when the activity goes is dismissed with it.
    @Override
    public void onDestroy() {
        super.onDestroy();
        progressDialog.dismiss();
    }
}
