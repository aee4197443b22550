/*
 * Callbacks DoubleClick fires once per click burst, passing the clicked view.
 */
package com.star.pibbledev.services.global.doubleclick;

import android.view.View;

public interface DoubleClickListener {
    void onSingleClick(final View view);
    void onDoubleClick(final View view);
}
