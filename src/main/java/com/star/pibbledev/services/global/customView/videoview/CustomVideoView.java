package com.star.pibbledev.services.global.customView.videoview;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.star.pibbledev.utils.Utils;

/**
 * A looping, initially muted video with its poster image on top. The poster is loaded with the
 * given ImageLoader and stays until the first video frame is drawn (or for good if the video
 * cannot be played). Playback starts as soon as the video is ready.
 */
public class CustomVideoView extends FrameLayout {
    private final VideoView mVideoView;
    private final ImageView mPosterView;

    public CustomVideoView(Context context, String videoUrl, String posterUrl, ImageLoader imageLoader) {
        super(context);

        mVideoView = new VideoView(context);
        LayoutParams videoParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
        addView(mVideoView, videoParams);

        mPosterView = new ImageView(context);
        mPosterView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(mPosterView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (imageLoader != null && !Utils.isEmpty(posterUrl)) {
            imageLoader.displayImage(posterUrl, mPosterView);
        }

        mVideoView.setOnPreparedListener(mp -> mp.setOnInfoListener((player, what, extra) -> {
            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                mPosterView.setVisibility(View.GONE);
            }
            return false;
        }));
        // A video that cannot be played keeps its poster; no error dialog over the feed.
        mVideoView.setOnErrorListener((mp, what, extra) -> {
            mPosterView.setVisibility(View.VISIBLE);
            return true;
        });

        if (!Utils.isEmpty(videoUrl)) {
            mVideoView.setVideoPath(videoUrl);
            mVideoView.start();
        }
    }

    public VideoView getVideoView() {
        return mVideoView;
    }

    public void setMute(boolean mute) {
        mVideoView.setMute(mute);
    }
}
