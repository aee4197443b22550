/*
 * Abstracts the host window, exposing only its decor view as a ViewGroup.
 */
package com.star.pibbledev.services.global.customView.videozoomy;

import android.view.ViewGroup;

public interface TargetContainer {
    ViewGroup getDecorView();
}
