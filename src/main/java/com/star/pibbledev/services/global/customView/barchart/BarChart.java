package com.star.pibbledev.services.global.customView.barchart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.star.pibbledev.R;

import java.util.ArrayList;

/**
 * Vertical bar chart. Bars are added one by one with addBar and share the width equally; a bar's
 * height is its value relative to setBarMaxValue (values above the maximum are drawn full
 * height). Each bar shows its text above it and its title below the chart.
 */
public class BarChart extends View {
    private static final float BAR_WIDTH_RATIO = 0.4f;

    private final ArrayList<BarChartModel> aryBars = new ArrayList<>();
    private int barMaxValue = 0;

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF barRect = new RectF();
    private float density;

    public BarChart(Context context) {
        super(context);
        init();
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BarChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        density = getResources().getDisplayMetrics().density;
        barPaint.setColor(ContextCompat.getColor(getContext(), R.color.colorMain));
        textPaint.setColor(ContextCompat.getColor(getContext(), R.color.app_text_main));
        textPaint.setTextSize(12 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        titlePaint.setColor(ContextCompat.getColor(getContext(), R.color.app_text_sub2));
        titlePaint.setTextSize(11 * density);
        titlePaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setBarMaxValue(int maxValue) {
        barMaxValue = maxValue;
        invalidate();
    }

    public void addBar(BarChartModel barChartModel) {
        aryBars.add(barChartModel);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int desiredWidth = getSuggestedMinimumWidth() + getPaddingLeft() + getPaddingRight();
        int desiredHeight = (int) (150 * density) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(desiredWidth, widthMeasureSpec),
                resolveSize(desiredHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = aryBars.size();
        if (count == 0) return;

        float left = getPaddingLeft();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float top = getPaddingTop();
        float bottom = getHeight() - getPaddingBottom();

        float titleHeight = titlePaint.getFontSpacing() + 4 * density;
        float textHeight = textPaint.getFontSpacing() + 2 * density;
        float chartBottom = bottom - titleHeight;
        float chartHeight = Math.max(0f, chartBottom - top - textHeight);

        float slot = width / count;
        float barWidth = slot * BAR_WIDTH_RATIO;
        for (int i = 0; i < count; i++) {
            BarChartModel bar = aryBars.get(i);
            float centerX = left + slot * i + slot / 2f;

            float ratio = 0f;
            if (barMaxValue > 0) {
                ratio = Math.max(0f, Math.min(1f, (float) bar.getBarValue() / barMaxValue));
            }
            float barTop = chartBottom - chartHeight * ratio;
            barRect.set(centerX - barWidth / 2f, barTop, centerX + barWidth / 2f, chartBottom);
            if (ratio > 0f) {
                canvas.drawRoundRect(barRect, 2 * density, 2 * density, barPaint);
            }

            if (bar.getBarText() != null) {
                canvas.drawText(bar.getBarText(), centerX, barTop - 2 * density - textPaint.descent(), textPaint);
            }
            if (bar.getBarTitle() != null) {
                canvas.drawText(bar.getBarTitle(), centerX, bottom - titlePaint.descent(), titlePaint);
            }
        }
    }
}
