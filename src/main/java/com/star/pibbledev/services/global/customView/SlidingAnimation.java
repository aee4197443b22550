/*
 * Each frame writes an interpolated height into the view's existing layout params and requests a
 * new layout. A view with no layout params is left alone for the whole animation.
 */
package com.star.pibbledev.services.global.customView;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animates a view's layout height from one pixel value to another, so the content below it
 * slides along.
 */
public class SlidingAnimation extends Animation {
    private final View mView;
    private final int mFromHeight;
    private final int mToHeight;

    public SlidingAnimation(View view, int fromHeight, int toHeight) {
        mView = view;
        mFromHeight = fromHeight;
        mToHeight = toHeight;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        ViewGroup.LayoutParams params = mView.getLayoutParams();
        if (params == null) return;
        // The height is linear in the interpolated time; animating from 0 to 200 at time 0.25
        // gives 50, and shrinking works the same way.
        params.height = (int) (mFromHeight + (mToHeight - mFromHeight) * interpolatedTime);
        mView.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
