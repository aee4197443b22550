/*
 * Stand-in for the NavigationTabStrip library (com.gigamole.navigationtabstrip), written from the app's callers: a row
 * of equally wide tab titles with a strip under the selected one. The selected title and the strip are drawn in
 * the active and strip colours, the rest in grey.
 * A tap on another tab selects it and calls the listener's onStartTabSelected, then onEndTabSelected, with that
 * tab's title and index. setTabIndex only moves the selection and calls no listener: the callers that need the
 * tab's work after setTabIndex call their onEndTabSelected themselves.
 */
package com.gigamole.navigationtabstrip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Draws and selects tabs with no animation: a tap moves the strip straight to the tapped tab,
 * where the library slides it across.
 */
public class NavigationTabStrip extends View {

    public interface OnTabStripSelectedIndexListener {
        void onStartTabSelected(String title, int index);

        void onEndTabSelected(String title, int index);
    }

    private static final int DEFAULT_ACTIVE_COLOR = Color.parseColor("#2196F3");
    private static final int DEFAULT_INACTIVE_COLOR = Color.parseColor("#9E9E9E");

    private final Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint stripPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private String[] titles = new String[0];
    private int tabIndex = 0;
    private int activeColor = DEFAULT_ACTIVE_COLOR;
    private OnTabStripSelectedIndexListener onTabStripSelectedIndexListener;

    public NavigationTabStrip(Context context) {
        this(context, null);
    }

    public NavigationTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NavigationTabStrip(Context context, AttributeSet attrs, int defStyleAttr) {
        // The library's own XML attributes, such as its colours and titles, are not read here, so
        // only the setters change them.
        super(context, attrs, defStyleAttr);
        titlePaint.setTextAlign(Paint.Align.CENTER);
        titlePaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                getResources().getDisplayMetrics()));
        stripPaint.setColor(DEFAULT_ACTIVE_COLOR);
        setClickable(true);
    }

    public void setTitles(String... titles) {
        this.titles = titles == null ? new String[0] : titles.clone();
        if (tabIndex >= this.titles.length) {
            tabIndex = 0;
        }
        requestLayout();
        invalidate();
    }

    /**
     * isForce is ignored here, and the strip always jumps at once; in the library it chooses
     * between an instant move and an animated one.
     */
    public void setTabIndex(int tabIndex, boolean isForce) {
        if (tabIndex < 0 || tabIndex >= titles.length) {
            return;
        }
        this.tabIndex = tabIndex;
        invalidate();
    }

    public int getTabIndex() {
        return tabIndex;
    }

    public void setOnTabStripSelectedIndexListener(OnTabStripSelectedIndexListener onTabStripSelectedIndexListener) {
        this.onTabStripSelectedIndexListener = onTabStripSelectedIndexListener;
    }

    public void setStripColor(int stripColor) {
        stripPaint.setColor(stripColor);
        invalidate();
    }

    public void setActiveColor(int activeColor) {
        this.activeColor = activeColor;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wantedHeight = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
                getResources().getDisplayMetrics()));
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(wantedHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (titles.length == 0) {
            return;
        }
        float tabWidth = (float) getWidth() / titles.length;
        float baseline = getHeight() / 2f - (titlePaint.descent() + titlePaint.ascent()) / 2f;
        for (int i = 0; i < titles.length; i++) {
            titlePaint.setColor(i == tabIndex ? activeColor : DEFAULT_INACTIVE_COLOR);
            canvas.drawText(titles[i] == null ? "" : titles[i], tabWidth * i + tabWidth / 2f, baseline, titlePaint);
        }
        float stripHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        canvas.drawRect(tabWidth * tabIndex, getHeight() - stripHeight, tabWidth * (tabIndex + 1), getHeight(), stripPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || titles.length == 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_UP:
                if (event.getY() >= 0 && event.getY() <= getHeight() && getWidth() > 0) {
                    int index = (int) (event.getX() / ((float) getWidth() / titles.length));
                    index = Math.max(0, Math.min(titles.length - 1, index));
                    performClick();
                    selectByTap(index);
                }
                return true;
            default:
                return true;
        }
    }

    private void selectByTap(int index) {
        if (index == tabIndex) {
            return;
        }
        String title = titles[index];
        if (onTabStripSelectedIndexListener != null) {
            onTabStripSelectedIndexListener.onStartTabSelected(title, index);
        }
        tabIndex = index;
        invalidate();
        if (onTabStripSelectedIndexListener != null) {
            onTabStripSelectedIndexListener.onEndTabSelected(title, index);
        }
    }
}
