/*
 * Binds a video URL to the fragment's VideoView. init stores the URL, and resume attaches it once
 * the fragment has a view. pause pauses playback. destroyView stops playback and drops the view
 * reference, so the next resume finds the new view and loads again.
 */
package nl.alvinor.socie.helper;

import android.net.Uri;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;

import nl.alvinor.socie.R;

/** Plays a video in the VideoView R.id.video_view of a fragment's view; all calls are safe before init. */
public class VideoPlayerHelper {
    private final Fragment fragment;
    private String url;
    private VideoView videoView;

    public VideoPlayerHelper(Fragment fragment) {
        this.fragment = fragment;
    }

    public void init(String url) {
        this.url = url;
        resume();
    }

    /** Shows and loads the video again after destroyView. */
    public void resume() {
        // Returns early when there is no URL yet, the video is already bound, or the fragment has
        // no view.
        if (url == null || videoView != null || fragment.getView() == null) {
            return;
        }
        videoView = fragment.getView().findViewById(R.id.video_view);
        videoView.setVisibility(View.VISIBLE);
        MediaController controller = new MediaController(videoView.getContext());
        controller.setAnchorView(videoView);
        videoView.setMediaController(controller);
        // Returning true marks every playback error as handled, which keeps VideoView from showing
        // its own error dialog.
        videoView.setOnErrorListener((player, what, extra) -> true);
        videoView.setVideoURI(Uri.parse(url));
    }

    public void pause() {
        if (videoView != null) {
            videoView.pause();
        }
    }

    public void destroyView() {
        if (videoView != null) {
            videoView.stopPlayback();
            videoView = null;
        }
    }
}
