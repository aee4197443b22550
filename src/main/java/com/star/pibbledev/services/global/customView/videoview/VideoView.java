package com.star.pibbledev.services.global.customView.videoview;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;

/**
 * android.widget.VideoView that loops and can be muted. It starts muted; the mute state is
 * applied to every player the view prepares.
 */
public class VideoView extends android.widget.VideoView {
    private MediaPlayer mMediaPlayer;
    private boolean isMute = true;
    private MediaPlayer.OnPreparedListener mOnPreparedListener;

    public VideoView(Context context) {
        super(context);
        init();
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        super.setOnPreparedListener(mp -> {
            mMediaPlayer = mp;
            mp.setLooping(true);
            applyVolume();
            if (mOnPreparedListener != null) mOnPreparedListener.onPrepared(mp);
        });
    }

    /**
     * Called after this view has set up the prepared player.
     */
    @Override
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
        mOnPreparedListener = l;
    }

    public void setMute(boolean mute) {
        isMute = mute;
        applyVolume();
    }

    public boolean isMute() {
        return isMute;
    }

    private void applyVolume() {
        if (mMediaPlayer == null) return;
        float volume = isMute ? 0f : 1f;
        try {
            mMediaPlayer.setVolume(volume, volume);
        } catch (IllegalStateException e) {
            // The view released this player (surface gone); the next prepare applies the state.
            mMediaPlayer = null;
        }
    }
}
