/*
 * Draws the camera overlay for the barcode scanner library: a translucent mask around a centred
 * square window and a bracket at each of its four corners. The window rectangle is rebuilt from
 * the view size in onSizeChanged and in setupViewFinder. onDraw draws nothing until that rectangle
 * exists. The two paints are created once, from the constructor.
 */
package com.star.pibbledev.wallet.C_withdraw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.star.pibbledev.R;

import me.dm7.barcodescanner.core.IViewFinder;

public class Wallet_WithDraw_QRScanner_View extends View implements IViewFinder{

    /**
     * Paint for the four mask bands, in the black_alpha colour.
     */
    protected Paint finderMaskPaint;
    /**
     * Stroke paint for the corner brackets, 12 px wide, in the colorMain colour.
     */
    protected Paint borderPaint;
    Context mContext;
    /**
     * Stays null until updateFramingRect first runs; onDraw checks for null for that reason.
     */
    private Rect framingRect;
    int defaultBorderStrokeWidth = 12;
    int screenWidth, screenHeight;

    public Wallet_WithDraw_QRScanner_View(Context context) {
        super(context);
        this.mContext = context;
        init();
    }

    private void init() {
        finderMaskPaint = new Paint();
        finderMaskPaint.setColor(mContext.getColor(R.color.black_alpha));

        borderPaint = new Paint();
        borderPaint.setColor(mContext.getColor(R.color.colorMain));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(defaultBorderStrokeWidth);

        borderLineLength = 90;
    }

    @Override
    public void setupViewFinder() {
        updateFramingRect();
        invalidate();
    }

    @Override
    public Rect getFramingRect() {
        return framingRect;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (getFramingRect() == null) return;

        drawViewFinderMask(canvas);
        drawViewFinderBorder(canvas);
    }

    public void drawViewFinderMask(Canvas canvas) {
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        Rect framingRect = getFramingRect();

        // The four bands cover everything outside the window. The right and bottom bands start one
        // pixel past the rectangle's right and bottom edges, so those edge pixels stay unmasked.
        canvas.drawRect(0, 0, width, framingRect.top, finderMaskPaint);
        canvas.drawRect(0, framingRect.top, framingRect.left, framingRect.bottom + 1, finderMaskPaint);
        canvas.drawRect(framingRect.right + 1, framingRect.top, width, framingRect.bottom + 1, finderMaskPaint);
        canvas.drawRect(0, framingRect.bottom + 1, width, height, finderMaskPaint);
    }

    public void drawViewFinderBorder(Canvas canvas) {
        Rect framingRect = getFramingRect();

        // The stroke is centred on the line, so it reaches half its width, 6 px, to each side.
        // Each bracket line starts that far outside the corner so the two strokes of a corner meet
        // fully. Each line is still borderLineLength long: for example, from top-1-6 to
        // top-1+90-6.
        int borderStrokeWidth = defaultBorderStrokeWidth/2;
        canvas.drawLine(framingRect.left-1, framingRect.top-1-borderStrokeWidth, framingRect.left-1, framingRect.top-1+borderLineLength-borderStrokeWidth, borderPaint);
        canvas.drawLine(framingRect.left-1-borderStrokeWidth, framingRect.top-1, framingRect.left-1+borderLineLength-borderStrokeWidth, framingRect.top-1, borderPaint);

        canvas.drawLine(framingRect.left-1, framingRect.bottom+1+borderStrokeWidth, framingRect.left-1, framingRect.bottom+1-borderLineLength+borderStrokeWidth, borderPaint);
        canvas.drawLine(framingRect.left-1-borderStrokeWidth, framingRect.bottom+1, framingRect.left-1+borderLineLength-borderStrokeWidth, framingRect.bottom+1, borderPaint);

        canvas.drawLine(framingRect.right+1, framingRect.top-1-borderStrokeWidth, framingRect.right+1, framingRect.top-1+borderLineLength-borderStrokeWidth, borderPaint);
        canvas.drawLine(framingRect.right+1+borderStrokeWidth, framingRect.top-1, framingRect.right+1-borderLineLength+borderStrokeWidth, framingRect.top-1, borderPaint);

        canvas.drawLine(framingRect.right+1, framingRect.bottom+1+borderStrokeWidth, framingRect.right+1, framingRect.bottom+1-borderLineLength+borderStrokeWidth, borderPaint);
        canvas.drawLine(framingRect.right+1+borderStrokeWidth, framingRect.bottom+1, framingRect.right+1-borderLineLength+borderStrokeWidth, framingRect.bottom+1, borderPaint);

    }

    /**
     * Length in pixels of each bracket arm; init sets it to 90.
     */
    int borderLineLength;
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The new size is kept so that a later setupViewFinder call reuses it.
        screenWidth = w;
        screenHeight = h;
        updateFramingRect();
    }

    public synchronized void updateFramingRect() {
        int screenWith = screenWidth;
        int screenHeight = this.screenHeight;

        // The window is a square two-thirds of the view width, centred both ways. For a 1080x1920
        // view, scannerSize is 720, leftOffset 180 and topOffset 600, giving Rect(180, 600, 900,
        // 1320). Before any size is known both sizes are 0, which gives an empty Rect(0, 0, 0, 0).
        int scannerSize =  screenWith * 2 / 3;
        int leftOffset = 0, topOffset = 0;

        leftOffset = (screenWith - scannerSize) / 2;
        topOffset = (screenHeight - scannerSize) / 2;

        framingRect = new Rect(leftOffset, topOffset, screenWith - leftOffset, screenHeight - topOffset);
    }
}
