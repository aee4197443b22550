/*
 * Several members work together here. init converts the dp constants to pixels and sets up the box
 * paint, the length filter and the grow-in animator. onMeasure asks for exactly ITEM_COUNT boxes
 * plus their gaps and padding. onTextChanged and onSelectionChanged keep the insertion point at
 * the end, and they start or reset the animation that feeds lastCharScale. onDraw reads the text,
 * the focus state and lastCharScale to paint the boxes and characters itself, so EditText's own
 * text drawing never runs.
 */
package com.star.pibbledev.services.global.customView;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import com.star.pibbledev.R;

/**
 * Code entry field drawn as ITEM_COUNT boxes, one character per box. It is an EditText, so
 * TextWatchers, setText and the soft keyboard work as usual; input is capped at ITEM_COUNT
 * characters and the cursor always stays at the end. With animation enabled a newly typed
 * character grows into its box.
 */
public class PinView extends AppCompatEditText {
    /**
     * ITEM_COUNT drives the length filter, the measured width and the number of boxes drawn, so
     * changing it changes all three together.
     */
    public static final int ITEM_COUNT = 4;

    private static final float ITEM_SIZE_DP = 48f;
    private static final float ITEM_SPACING_DP = 12f;
    private static final float LINE_WIDTH_DP = 1.5f;
    private static final float ITEM_RADIUS_DP = 6f;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF itemRect = new RectF();
    private final Rect textBounds = new Rect();

    private float itemSize;
    private float itemSpacing;
    private float itemRadius;
    private int lineColor;
    private int currentLineColor;

    private boolean isAnimationEnable = false;
    /**
     * lastCharScale is the scale of the newest character, 1 when it is drawn full size; the
     * animator moves it from 0.5 to 1.
     */
    private float lastCharScale = 1f;
    private ValueAnimator defaultAddAnimator;

    public PinView(Context context) {
        super(context);
        init();
    }

    public PinView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PinView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        // Sizes are converted to pixels once; at density 2 a box is 96 px, a gap 24 px and the
        // corner radius 12 px.
        itemSize = ITEM_SIZE_DP * density;
        itemSpacing = ITEM_SPACING_DP * density;
        itemRadius = ITEM_RADIUS_DP * density;

        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(LINE_WIDTH_DP * density);
        lineColor = ContextCompat.getColor(getContext(), R.color.light_gray);
        currentLineColor = ContextCompat.getColor(getContext(), R.color.colorMain);

        // The length filter is what limits input to ITEM_COUNT characters, including text pasted
        // or set in code.
        setFilters(new InputFilter[] { new InputFilter.LengthFilter(ITEM_COUNT) });
        setMaxLines(1);
        setCursorVisible(false);
        setLongClickable(false);
        // Without the default EditText background, only the boxes drawn in onDraw are visible.
        setBackground(null);

        defaultAddAnimator = ValueAnimator.ofFloat(0.5f, 1f);
        defaultAddAnimator.setDuration(150);
        defaultAddAnimator.setInterpolator(new DecelerateInterpolator());
        defaultAddAnimator.addUpdateListener(animation -> {
            lastCharScale = (float) animation.getAnimatedValue();
            invalidate();
        });
    }

    /**
     * Turns the grow-in animation of newly typed characters on or off.
     */
    public void setAnimationEnable(boolean enable) {
        isAnimationEnable = enable;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // At density 2 the wanted size is 4 * 96 + 3 * 24 = 456 px wide and 96 px high, plus
        // padding, before resolveSize applies the parent's limits.
        int desiredWidth = (int) Math.ceil(ITEM_COUNT * itemSize + (ITEM_COUNT - 1) * itemSpacing)
                + getPaddingLeft() + getPaddingRight();
        int desiredHeight = (int) Math.ceil(itemSize) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(desiredWidth, widthMeasureSpec),
                resolveSize(desiredHeight, heightMeasureSpec));
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (text == null) return;
        // Keep typing at the end, whatever the user tapped.
        if (start != text.length()) {
            setSelection(text.length());
        }
        // Only growing text animates, for example 2 to 3 characters. end() first jumps any running
        // animation to 1, so a fast typist restarts cleanly from 0.5.
        if (isAnimationEnable && defaultAddAnimator != null && lengthAfter > lengthBefore) {
            defaultAddAnimator.end();
            defaultAddAnimator.start();
        } else {
            // Deletions, replacements and disabled animation reset the scale, so no character is
            // left shrunk.
            lastCharScale = 1f;
        }
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        CharSequence text = getText();
        // Any tap or drag that moves the selection away from the end is undone here, so characters
        // are only added or removed at the end.
        if (text != null && (selStart != text.length() || selEnd != text.length())) {
            setSelection(text.length());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        CharSequence text = getText();
        int length = (text == null) ? 0 : text.length();

        float contentWidth = ITEM_COUNT * itemSize + (ITEM_COUNT - 1) * itemSpacing;
        // The boxes are centred inside the padding; when the view is narrower than the content,
        // the max() keeps them at the left padding and they overflow to the right.
        float left = getPaddingLeft() + Math.max(0f, (getWidth() - getPaddingLeft() - getPaddingRight() - contentWidth) / 2f);
        float top = getPaddingTop() + Math.max(0f, (getHeight() - getPaddingTop() - getPaddingBottom() - itemSize) / 2f);
        float halfLine = linePaint.getStrokeWidth() / 2f;

        Paint textPaint = getPaint();
        textPaint.setColor(getCurrentTextColor());

        for (int i = 0; i < ITEM_COUNT; i++) {
            float itemLeft = left + i * (itemSize + itemSpacing);
            // Insetting by half the stroke keeps the whole stroke inside the box's square.
            itemRect.set(itemLeft + halfLine, top + halfLine, itemLeft + itemSize - halfLine, top + itemSize - halfLine);

            // When focused, the highlighted box is the next empty one, or the last box once all
            // are filled; length 2 lights box 2, and length 4 lights box 3.
            boolean current = isFocused() && i == Math.min(length, ITEM_COUNT - 1);
            linePaint.setColor(current ? currentLineColor : lineColor);
            canvas.drawRoundRect(itemRect, itemRadius, itemRadius, linePaint);

            if (i < length) {
                String ch = String.valueOf(text.charAt(i));
                float oldSize = textPaint.getTextSize();
                // Only the newest character shrinks, and only while the animation is below full
                // size.
                boolean scaled = (i == length - 1) && lastCharScale < 1f;
                if (scaled) textPaint.setTextSize(oldSize * lastCharScale);
                textPaint.getTextBounds(ch, 0, 1, textBounds);
                float x = itemRect.centerX() - textPaint.measureText(ch) / 2f;
                // The baseline is placed so the glyph's ink bounds sit vertically centred in the
                // box.
                float y = itemRect.centerY() + textBounds.height() / 2f - textBounds.bottom;
                canvas.drawText(ch, x, y, textPaint);
                // The text paint is the EditText's own, so its size must be restored after drawing
                // the scaled character.
                if (scaled) textPaint.setTextSize(oldSize);
            }
        }
    }
}
