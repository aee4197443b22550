/*
 * Stand-in for the CircularImageView library (com.github.abdularis.civ.AvatarImageView), written from the app's
 * callers: an ImageView drawn as a circle with a coloured ring. State SHOW_IMAGE (2) draws the image clipped to
 * the circle; state SHOW_INITIAL (1), or SHOW_IMAGE with no image, fills the circle with the avatar background
 * colour (the callers put the initials in a TextView of their own on top). The ring is drawn in the stroke colour.
 */
package com.github.abdularis.civ;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AvatarImageView extends ImageView {

    private static final int SHOW_INITIAL = 1;
    private static final int SHOW_IMAGE = 2;

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clipPath = new Path();
    private int state = SHOW_IMAGE;

    public AvatarImageView(Context context) {
        this(context, null);
    }

    public AvatarImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AvatarImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        backgroundPaint.setColor(Color.parseColor("#BDBDBD"));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.TRANSPARENT);
        strokePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        setScaleType(ScaleType.CENTER_CROP);
    }

    public void setState(int state) {
        this.state = state;
        invalidate();
    }

    public void setAvatarBackgroundColor(int color) {
        backgroundPaint.setColor(color);
        invalidate();
    }

    public void setStrokeColor(int color) {
        strokePaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        if (state == SHOW_IMAGE && getDrawable() != null) {
            clipPath.reset();
            clipPath.addCircle(cx, cy, radius, Path.Direction.CW);
            int saved = canvas.save();
            canvas.clipPath(clipPath);
            super.onDraw(canvas);
            canvas.restoreToCount(saved);
        } else {
            canvas.drawCircle(cx, cy, radius, backgroundPaint);
        }
        if (Color.alpha(strokePaint.getColor()) != 0) {
            canvas.drawCircle(cx, cy, radius - strokePaint.getStrokeWidth() / 2f, strokePaint);
        }
    }
}
