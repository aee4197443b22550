/*
 * Stand-in for the device's media player in tests (with DeviceMedia): like the device's player, once a file is
 * prepared it reports the video's frame size to an OnVideoSizeChangedListener on the main thread. The size is the
 * file's own (ffprobe).
 */
package com.star.pibbledev;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

@Implements(MediaPlayer.class)
public class DeviceMediaPlayer extends ShadowMediaPlayer {

    @RealObject
    private MediaPlayer player;

    @Implementation
    protected void setOnVideoSizeChangedListener(MediaPlayer.OnVideoSizeChangedListener listener) {
        if (listener == null || getDataSource() == null) return;
        String path = ReflectionHelpers.getField(getDataSource(), "dataSource");
        int[] size = DeviceMedia.probe(path);
        new Handler(Looper.getMainLooper()).post(() -> listener.onVideoSizeChanged(player, size[0], size[1]));
    }
}
