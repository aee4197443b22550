/*
 * Turns raw taps into single or double click callbacks: each tap raises a shared counter and posts
 * a delayed check, and the first check to run reports the count, resets it and cancels the other
 * pending checks. Checks run on the Looper of the thread that constructs the instance.
 */
package com.star.pibbledev.services.global.doubleclick;

import android.os.Handler;
import android.view.View;

public class DoubleClick implements View.OnClickListener {

    private long DOUBLE_CLICK_INTERVAL;
    private final Handler mHandler = new Handler();
    private final DoubleClickListener doubleClickListener;
    private int clicks;
    private boolean isBusy = false;
    
    public DoubleClick(final DoubleClickListener doubleClickListener, final long DOUBLE_CLICK_INTERVAL) {
        this.doubleClickListener = doubleClickListener;
        this.DOUBLE_CLICK_INTERVAL = DOUBLE_CLICK_INTERVAL;
    }
    
    public DoubleClick(final DoubleClickListener doubleClickListener) {
        this(doubleClickListener, 300L);
        DOUBLE_CLICK_INTERVAL = 300L;
    }

    @Override
    public void onClick(final View view) {
        if(!this.isBusy) {
            this.isBusy = true;
            this.clicks++;
            // With a 300 ms interval, taps at 0 and 100 ms post checks due at 300 and 400 ms. The
            // 300 ms check sees clicks 2, fires onDoubleClick, resets, and removes the 400 ms
            // check.
            this.mHandler.postDelayed(() -> {
                if (this.clicks >= 2) {
                    this.doubleClickListener.onDoubleClick(view);
                }
                if(this.clicks == 1) {
                    this.doubleClickListener.onSingleClick(view);
                }
    
                this.clicks = 0;
                this.mHandler.removeCallbacksAndMessages(null);
            }, this.DOUBLE_CLICK_INTERVAL);
            this.isBusy  = false;
        }
    }
}
