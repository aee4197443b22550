package com.star.pibbledev.services.global.customview.videozoomy;

import android.view.View;

/**
 * Receives single taps on the registered target view.
 */
public interface VideoTapListener {
    void onTap(View v);
}
