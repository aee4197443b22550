/*
 * Stand-in for the Zoomy library (com.ablanco.zoomy.DoubleTapListener): called by a view registered with Zoomy.Builder
 * on a double tap.
 */
package com.ablanco.zoomy;

import android.view.View;

public interface DoubleTapListener {
    void onDoubleTap(View v);
}
