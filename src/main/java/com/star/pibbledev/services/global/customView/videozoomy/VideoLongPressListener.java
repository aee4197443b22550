/*
 * Long-press callback receiving a view; Builder passes it to ZoomableTouchListener.
 */
package com.star.pibbledev.services.global.customView.videozoomy;

import android.view.View;

public interface VideoLongPressListener {
    void onLongPress(View v);
}
