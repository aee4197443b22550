/*
 * Stand-in for the PullRefreshLayout library (com.baoyz.widget.PullRefreshLayout), written from the app's callers:
 * it hands the work on to androidx SwipeRefreshLayout. Pulling the content down past the threshold shows the
 * spinner and calls OnRefreshListener.onRefresh(); setRefreshing(false) hides the spinner again. setColor sets the
 * spinner colour. Every refresh style is drawn with SwipeRefreshLayout's own spinner; the style is only kept.
 */
package com.baoyz.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class PullRefreshLayout extends SwipeRefreshLayout {

    public static final int STYLE_SMARTISAN = 4;

    /** A PullRefreshLayout listener is a SwipeRefreshLayout listener, so setOnRefreshListener takes it as it is. */
    public interface OnRefreshListener extends SwipeRefreshLayout.OnRefreshListener {
    }

    private int refreshStyle;

    public PullRefreshLayout(Context context) {
        this(context, null);
    }

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRefreshStyle(int type) {
        refreshStyle = type;
    }

    public void setColor(int color) {
        setColorSchemeColors(color);
    }
}
