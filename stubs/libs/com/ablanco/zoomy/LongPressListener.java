/*
 * Stand-in for the Zoomy library (com.ablanco.zoomy.LongPressListener): called by a view registered with Zoomy.Builder
 * on a long press.
 */
package com.ablanco.zoomy;

import android.view.View;

public interface LongPressListener {
    void onLongPress(View v);
}
