/*
 * Stand-in for the SwipeRevealLayout library (com.chauthai.swipereveallayout.SwipeRevealLayout), written from the
 * app's callers: a ViewGroup holding two children. The first child is the secondary view, laid out at the right
 * edge behind the second child, the main view. Dragging the main view to the left (androidx ViewDragHelper)
 * reveals the secondary view; on release it settles open or closed, whichever is nearer or the fling points to.
 * close(animation) slides or jumps back, setLockDrag(true) stops dragging, isOpened() tells whether it is open.
 */
package com.chauthai.swipereveallayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

/**
 * Always lays the first child at the right edge and lets the second child slide left by at most
 * the first child's width, settling open or closed on release. The library's layout can also
 * reveal from other drag edges and in other modes, chosen by the dragEdge and mode XML attributes.
 * This stub never reads them, so it always behaves as a reveal from the right edge.
 */
public class SwipeRevealLayout extends ViewGroup {

    /** Told when the layout settles open (true) or closed (false); used by ViewBinderHelper. */
    interface OnOpenStateChangeListener {
        void onOpenStateChanged(SwipeRevealLayout layout, boolean isOpened);
    }

    private final ViewDragHelper dragHelper;
    private int mainLeft = 0;
    private boolean isOpened = false;
    private boolean isLockDrag = false;
    private OnOpenStateChangeListener onOpenStateChangeListener;

    public SwipeRevealLayout(Context context) {
        this(context, null);
    }

    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * attrs and defStyleAttr only reach ViewGroup here, so the library's own attributes, such as
     * flingVelocity and minDistRequestDisallowParent, have no effect.
     */
    public SwipeRevealLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        dragHelper = ViewDragHelper.create(this, 1.0f, new DragCallback());
    }

    public void close(boolean animation) {
        View main = getMainView();
        if (main == null) {
            mainLeft = 0;
            setOpened(false);
            return;
        }
        if (animation) {
            if (dragHelper.smoothSlideViewTo(main, 0, main.getTop())) {
                ViewCompat.postInvalidateOnAnimation(this);
            } else {
                settled();
            }
        } else {
            dragHelper.abort();
            mainLeft = 0;
            main.offsetLeftAndRight(-main.getLeft());
            setOpened(false);
        }
    }

    /** Opens without animation; used by ViewBinderHelper to restore a remembered state. */
    void openInstantly() {
        View main = getMainView();
        View secondary = getSecondaryView();
        if (main == null || secondary == null) {
            return;
        }
        dragHelper.abort();
        mainLeft = -secondary.getWidth();
        main.offsetLeftAndRight(mainLeft - main.getLeft());
        setOpened(true);
        requestLayout();
    }

    public boolean isOpened() {
        return isOpened;
    }

    public void setLockDrag(boolean lock) {
        isLockDrag = lock;
    }

    void setOnOpenStateChangeListener(OnOpenStateChangeListener listener) {
        onOpenStateChangeListener = listener;
    }

    private View getSecondaryView() {
        return getChildCount() >= 2 ? getChildAt(0) : null;
    }

    private View getMainView() {
        if (getChildCount() >= 2) {
            return getChildAt(1);
        }
        return getChildCount() == 1 ? getChildAt(0) : null;
    }

    private int getOpenDistance() {
        View secondary = getSecondaryView();
        return secondary == null ? 0 : secondary.getWidth();
    }

    private void setOpened(boolean opened) {
        boolean changed = isOpened != opened;
        isOpened = opened;
        if (changed && onOpenStateChangeListener != null) {
            onOpenStateChangeListener.onOpenStateChanged(this, opened);
        }
    }

    private void settled() {
        View main = getMainView();
        mainLeft = main == null ? 0 : main.getLeft();
        setOpened(mainLeft != 0 && mainLeft <= -getOpenDistance());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View main = getMainView();
        View secondary = getSecondaryView();
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        if (main != null) {
            measureChild(main, widthMeasureSpec, heightMeasureSpec);
            height = main.getMeasuredHeight();
            if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
                width = main.getMeasuredWidth();
            }
        }
        if (secondary != null) {
            measureChild(secondary, MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        height += getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int top = getPaddingTop();
        View secondary = getSecondaryView();
        View main = getMainView();
        if (secondary != null) {
            secondary.layout(width - secondary.getMeasuredWidth(), top, width, top + secondary.getMeasuredHeight());
            if (isOpened) {
                mainLeft = -secondary.getMeasuredWidth();
            }
        }
        if (main != null) {
            main.layout(mainLeft, top, mainLeft + main.getMeasuredWidth(), top + main.getMeasuredHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (isLockDrag || getSecondaryView() == null) {
            return super.onInterceptTouchEvent(ev);
        }
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isLockDrag || getSecondaryView() == null) {
            return super.onTouchEvent(event);
        }
        dragHelper.processTouchEvent(event);
        return true;
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(@NonNull View child, int pointerId) {
            return !isLockDrag && child == getMainView() && getSecondaryView() != null;
        }

        @Override
        public int clampViewPositionHorizontal(@NonNull View child, int left, int dx) {
            return Math.max(-getOpenDistance(), Math.min(0, left));
        }

        @Override
        public int clampViewPositionVertical(@NonNull View child, int top, int dy) {
            return child.getTop();
        }

        @Override
        public int getViewHorizontalDragRange(@NonNull View child) {
            return getOpenDistance();
        }

        @Override
        public void onViewCaptured(@NonNull View capturedChild, int activePointerId) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }

        @Override
        public void onViewPositionChanged(@NonNull View changedView, int left, int top, int dx, int dy) {
            mainLeft = left;
        }

        @Override
        public void onViewReleased(@NonNull View releasedChild, float xvel, float yvel) {
            int openDistance = getOpenDistance();
            boolean open;
            if (xvel < -dragHelper.getMinVelocity()) {
                open = true;
            } else if (xvel > dragHelper.getMinVelocity()) {
                open = false;
            } else {
                open = releasedChild.getLeft() < -openDistance / 2;
            }
            dragHelper.settleCapturedViewAt(open ? -openDistance : 0, releasedChild.getTop());
            ViewCompat.postInvalidateOnAnimation(SwipeRevealLayout.this);
        }

        @Override
        public void onViewDragStateChanged(int state) {
            if (state == ViewDragHelper.STATE_IDLE) {
                settled();
            }
        }
    }
}
