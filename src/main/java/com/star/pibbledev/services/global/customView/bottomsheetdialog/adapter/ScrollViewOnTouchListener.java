package com.star.pibbledev.services.global.customView.bottomsheetdialog.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * Horizontal scroll view that lets the base class scroll on every event, then consumes down, up and
 * cancel, reporting up and cancel as clicks.
 */
public class ScrollViewOnTouchListener extends HorizontalScrollView {
    int itemWidth;
    int up_scrollX;
    int down_scrollX;

    public ScrollViewOnTouchListener(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollViewOnTouchListener(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Scrolling is handled here first; its return value is ignored and replaced by the result
        // below.
        super.onTouchEvent(ev);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                performClick();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Keeps the latest scroll offset while dragging.
                down_scrollX = getScrollX();
                break;
        }
        return false;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        return true;
    }
}
