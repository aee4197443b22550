/*
 * Stand-in for the Zoomy library (com.ablanco.zoomy.TapListener): called by a view registered with Zoomy.Builder
 * on a single tap.
 */
package com.ablanco.zoomy;

import android.view.View;

public interface TapListener {
    void onTap(View v);
}
