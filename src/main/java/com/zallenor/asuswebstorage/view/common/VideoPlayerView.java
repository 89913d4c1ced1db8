/*
 * Plays a video whose URI comes from the launching intent, preferring the SD path and falling back
 * to the HD path. When both paths are non-blank, a switch button is shown whose handler swaps
 * nowPlayingPath between them and reloads the view. If playback fails, the download path is handed
 * to any video viewer through an ACTION_VIEW intent and the activity closes. Tapping the video
 * toggles the switch button's visibility.
 */
package com.zallenor.asuswebstorage.view.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import com.zallenor.asuswebstorage.Res;

public class VideoPlayerView extends Activity {

    private VideoView mVideoView;
    private ImageView resolutionswitch;//resolution switch button;
    private String sdPath = "";
    private String hdPath = "";
    private String downloadPath = "";
    /**
     * Replaced by the fileId extra; Bundle.getLong yields 0 when the key is absent.
     */
    private long fileId = -999L;
    /**
     * The URI currently loaded; the switch compares it with hdPath to pick the other one.
     */
    private String nowPlayingPath = null;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        this.setContentView(Res.layout.videoview);
        mVideoView = (VideoView) this.findViewById(Res.id.video_view);
        Bundle b = this.getIntent().getExtras();
        sdPath = b.getString("Video_SD");
        hdPath = b.getString("Video_HD");
        downloadPath = b.getString("downloadPath");
        fileId = b.getLong("fileId");

        // Looked up defensively, so the icon updates below work on layouts without the button.
        if (this.findViewById(Res.id.resolutionswitch) != null) {
            resolutionswitch = (ImageView) this.findViewById(Res.id.resolutionswitch);
        }
        // A null or blank SD path falls back to HD even if HD is blank too.
        if (sdPath != null && sdPath.trim().length() > 0) {
            nowPlayingPath = sdPath;
            if (resolutionswitch != null) {
                resolutionswitch.setImageResource(Res.drawable.video_sd);
            }
        } else {
            nowPlayingPath = hdPath;
            if (resolutionswitch != null) {
                resolutionswitch.setImageResource(Res.drawable.video_hd);
            }
        }
        // Switching is offered only when both paths are non-blank.
        if (hdPath != null && hdPath.trim().length() > 0 && sdPath != null && sdPath.trim().length() > 0) {// can
            // change resolution
            resolutionswitch.setVisibility(View.VISIBLE);
        } else {
            resolutionswitch.setVisibility(View.GONE);
        }

        startPlaying();

    }

    private void startPlaying() {
        mVideoView.setVideoURI(Uri.parse(nowPlayingPath));
        MediaController mc = new MediaController(VideoPlayerView.this);
        mVideoView.setMediaController(mc);
        mVideoView.requestFocus();
        mVideoView.setKeepScreenOn(true);
        // Returning true marks the error as handled by this listener.
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            public boolean onError(MediaPlayer arg0, int arg1, int arg2) {
                // hand the video over to an external player
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri uri = Uri.parse(downloadPath);
                intent.setDataAndType(uri, "video/*");
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {

                }
                // Runs whether or not a viewer was found, so a failed playback always closes this
                // screen.
                finish();
                return true;
            }

        });
        mVideoView.setOnClickListener(new View.OnClickListener() {
            /**
             * Toggles the resolution switch button
             */
            public void onClick(View arg0) {
                // A tap hides a visible button and shows a hidden one.
                if (resolutionswitch.getVisibility() == View.VISIBLE) {
                    resolutionswitch.setVisibility(View.INVISIBLE);
                } else {
                    resolutionswitch.setVisibility(View.VISIBLE);
                }
            }

        });

        mVideoView.start();
    }

    /**
     * Responds to the orientation change: nothing is done here besides querying the display.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        wm.getDefaultDisplay();

    }

    // switch between SD and HD playback
    public void resolutionswitch(View v) {
        mVideoView.getCurrentPosition();
        // Example: while hdPath is playing a click loads sdPath and shows the SD icon; otherwise
        // it loads hdPath and shows the HD icon.
        if (nowPlayingPath.equals(hdPath)) {
            nowPlayingPath = sdPath;
            ((ImageView) v).setImageResource(Res.drawable.video_sd);
        } else {
            nowPlayingPath = hdPath;
            ((ImageView) v).setImageResource(Res.drawable.video_hd);
        }
        // Pauses, loads the other URI into the same view and starts it again.
        mVideoView.pause();
        mVideoView.setVideoURI(Uri.parse(nowPlayingPath));
        mVideoView.start();

    }

}
