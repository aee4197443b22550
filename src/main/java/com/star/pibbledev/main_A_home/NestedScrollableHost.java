/*
 * Wraps one scrollable child inside a ViewPager2 and decides, per gesture, whether the pager or
 * the child gets a drag. On the first pre-draw it walks up the parents to the nearest ViewPager2
 * and caches it. Each intercept pass then feeds the event to handleInterceptTouchEvent, which only
 * toggles the parent's disallow-intercept flag. The host itself never intercepts, returning the
 * FrameLayout result.
 */
package com.star.pibbledev.main_A_home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.viewpager2.widget.ViewPager2;

public class NestedScrollableHost extends FrameLayout {

    /**
     * System touch slop in pixels; a move must exceed it, after axis scaling, before any decision
     * is made.
     */
    int touchSlop;
    float initialX;
    float initialY;
    ViewPager2 parentViewPager;

    public NestedScrollableHost(Context context) {
        super(context);
        init(context);
    }

    public NestedScrollableHost(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NestedScrollableHost(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        touchSlop = 0;
        initialX = 0f;
        initialY = 0f;
        // Overwrites the zero set above; the earlier assignments have no lasting effect.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The parent chain is only known once attached, so the lookup waits for the first
                // pre-draw; with no ViewPager2 ancestor the field ends null and touch handling is
                // skipped.
                ViewParent parent = getParent();
                while (parent != null && !(parent instanceof ViewPager2))
                    parent = parent.getParent();
                parentViewPager = (ViewPager2) parent;
                getViewTreeObserver().removeOnPreDrawListener(this);
                // The listener removes itself so the lookup runs once, and returning false cancels
                // this one draw pass.
                return false;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        handleInterceptTouchEvent(ev);
        return super.onInterceptTouchEvent(ev);
    }

    private boolean canChildScroll(int orientation, float delta) {
        // The finger delta is negated and truncated: a drag of dx 12.7 becomes -12, asking whether
        // the child can scroll toward its start.
        int direction = (int) -delta;
        // Only the first child is consulted; the host is expected to hold exactly one.
        View child = getChildAt(0);
        if (orientation == ViewPager2.ORIENTATION_HORIZONTAL) {
            return child.canScrollHorizontally(direction);
        } else if (orientation == ViewPager2.ORIENTATION_VERTICAL) {
            return child.canScrollVertically(direction);
        } else {
            // ViewPager2 defines only the horizontal and vertical orientations.
            throw new IllegalArgumentException();
        }
    }

    private void handleInterceptTouchEvent(MotionEvent event) {
        ViewPager2 parentViewPager = this.parentViewPager;
        if (parentViewPager == null) {
            return;
        }
        int orientation = parentViewPager.getOrientation();
        // A child that cannot scroll either way leaves the parents' interception untouched.
        if (!canChildScroll(orientation, -1f) && !canChildScroll(orientation, 1f)) {
            return;
        }
        int action = event.getAction();
        // Only a down and a move count; other actions change nothing.
        if (action != MotionEvent.ACTION_DOWN) {
            if (action == MotionEvent.ACTION_MOVE) {
                boolean isVpHorizontal = orientation == ViewPager2.ORIENTATION_HORIZONTAL;
                float dx = event.getX() - initialX;
                float dy = event.getY() - initialY;
                // Movement along the pager's axis counts half, favouring the cross axis: in a
                // horizontal pager, dx 20 and dy 12 give 10 and 12, so the gesture counts as
                // perpendicular.
                float scaledDx = Math.abs(dx) * (isVpHorizontal ? 0.5f : 1f);
                float scaledDy = Math.abs(dy) * (isVpHorizontal ? 1f : 0.5f);
                // Until the slop is passed the block set on the down event stays in force.
                if (scaledDx > touchSlop || scaledDy > touchSlop) {
                    if (isVpHorizontal == (scaledDy > scaledDx)) {
                        // Gesture is perpendicular, allow all parents to intercept
                        getParent().requestDisallowInterceptTouchEvent(false);
                    } else {
                        // Gesture is parallel, query child if movement in that direction is possible
                        getParent().requestDisallowInterceptTouchEvent(canChildScroll(orientation, isVpHorizontal ? dx : dy));
                    }
                }
            }
        } else {
            initialX = event.getX();
            initialY = event.getY();
            // Parents are blocked from the start of every gesture until a move settles who
            // scrolls.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

}
