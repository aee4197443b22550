/*
 * Draws a tab row bound to a ViewPager2 and keeps it in sync through a single page-change
 * callback. setViewPager registers that callback and builds the tabs. onPageScrolled stores the
 * page and scroll fraction and redraws, while onPageSelected also recolours the tab texts.
 * dispatchDraw paints the underline from mCurrentPosition and mCurrentOffset after the children
 * are drawn, so it lies on top of them along the bottom edge.
 */
package com.star.pibbledev.main_C_add.createPost.mediaPicker.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.star.pibbledev.R;
import com.star.pibbledev.services.global.Constants;

/**
 * Row of equal-width tabs for a ViewPager2, one per page, titled from Constants.mediaPickerTitle
 * by page index. Tapping a tab moves the pager to that page, and an underline under the tabs
 * follows the pager while it scrolls.
 */
public class PagerSlidingTabStrip extends LinearLayout {

    private ViewPager2 mPager;
    private int mCurrentPosition = 0;
    /**
     * Fraction from 0 to 1 of the way from mCurrentPosition toward the next page, as ViewPager2
     * reports it.
     */
    private float mCurrentOffset = 0f;

    private final Paint mIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mIndicatorHeight;
    private final int mActiveColor;
    private final int mInactiveColor;

    private final ViewPager2.OnPageChangeCallback mPageChangeCallback = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Only redraws; tab colours change when a page is selected, not during the drag.
            mCurrentPosition = position;
            mCurrentOffset = positionOffset;
            invalidate();
        }

        @Override
        public void onPageSelected(int position) {
            mCurrentPosition = position;
            // Resetting the offset snaps the underline fully under the selected tab.
            mCurrentOffset = 0f;
            updateTabColors();
            invalidate();
        }
    };

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        // The underline is drawn in dispatchDraw.
        setWillNotDraw(false);

        // 2dp converted to pixels for this screen's density.
        mIndicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        mActiveColor = ContextCompat.getColor(context, R.color.colorMain);
        mInactiveColor = ContextCompat.getColor(context, R.color.app_text_sub3);
        mIndicatorPaint.setColor(mActiveColor);
    }

    /**
     * Builds one tab per page of the pager's adapter, so the adapter must be set first. Calling it
     * again with another pager or adapter rebuilds the tabs and moves the listener.
     */
    public void setViewPager(ViewPager2 pager) {
        // Removes the callback from the old pager so it no longer moves this strip.
        if (mPager != null) {
            mPager.unregisterOnPageChangeCallback(mPageChangeCallback);
        }
        mPager = pager;
        mPager.registerOnPageChangeCallback(mPageChangeCallback);

        removeAllViews();
        RecyclerView.Adapter<?> adapter = mPager.getAdapter();
        int count = adapter == null ? 0 : adapter.getItemCount();
        for (int i = 0; i < count; i++) {
            // Zero width with weight 1 gives each tab an equal share of the strip, e.g. three tabs
            // on a 900px strip get 300px each.
            addView(createTab(i), new LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
        }

        // Matches the pager's current page so the strip is right before any callback fires.
        mCurrentPosition = mPager.getCurrentItem();
        mCurrentOffset = 0f;
        updateTabColors();
        invalidate();
    }

    private View createTab(final int position) {
        TextView tab = new TextView(getContext());
        tab.setGravity(Gravity.CENTER);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // Tabs beyond the titles array stay blank instead of failing.
        if (position < Constants.mediaPickerTitle.length) {
            tab.setText(Constants.mediaPickerTitle[position]);
        }
        tab.setOnClickListener(v -> {
            if (mPager != null) {
                // false jumps straight to the page without animating through the pages in between.
                mPager.setCurrentItem(position, false);
            }
        });
        return tab;
    }

    private void updateTabColors() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTextColor(i == mCurrentPosition ? mActiveColor : mInactiveColor);
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        // Guards the index, e.g. when there are no tabs yet or the pager is on a page with no tab.
        if (mCurrentPosition < 0 || mCurrentPosition >= getChildCount()) {
            return;
        }
        View current = getChildAt(mCurrentPosition);
        float left = current.getLeft();
        float right = current.getRight();
        // While scrolling, the underline slides between the current tab and the next one.
        if (mCurrentOffset > 0f && mCurrentPosition + 1 < getChildCount()) {
            View next = getChildAt(mCurrentPosition + 1);
            // Linear interpolation: with tabs at 0–300 and 300–600 and an offset of 0.25, the
            // underline spans 75 to 375.
            left = left + (next.getLeft() - left) * mCurrentOffset;
            right = right + (next.getRight() - right) * mCurrentOffset;
        }
        // The underline fills the bottom mIndicatorHeight pixels of the strip.
        canvas.drawRect(left, getHeight() - mIndicatorHeight, right, getHeight(), mIndicatorPaint);
    }
}
