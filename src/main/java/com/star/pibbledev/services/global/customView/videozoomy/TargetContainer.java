package com.star.pibbledev.services.global.customview.videozoomy;

import android.view.ViewGroup;

/**
 * Supplies the decor view of the window that hosts the zoom target.
 */
public interface TargetContainer {
    ViewGroup getDecorView();
}
