/*
 * Draws a viewfinder overlay for the barcode scanner: the area outside a centered square is
 * darkened and a corner bracket is drawn at each corner. The square is recomputed from the view
 * size in onSizeChanged and setupViewFinder, and onDraw does nothing until it exists. The
 * interface's appearance setters change no fields, so colors, stroke width and bracket length are
 * those set in init.
 */
package com.star.pibbledev.wallet.C_withdraw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.star.pibbledev.R;

import me.dm7.barcodescanner.core.IViewFinder;

public class WalletWithdrawQRScannerView extends View implements IViewFinder {

	protected Paint finderMaskPaint;
	int borderLineLength;
	protected Paint borderPaint;
	/**
	 * Also used to extend the bracket arms by half a stroke.
	 */
	int defaultBorderStrokeWidth = 12;
	int screenWidth;
	int screenHeight;
	private Rect framingRect;
	Context mContext;

	public WalletWithdrawQRScannerView(Context context) {
		super(context);
		// Must be set before init, which reads colors from it.
		mContext = context;
		init();
	}

	private void init() {
		finderMaskPaint = new Paint();
		finderMaskPaint.setColor(mContext.getColor(R.color.black_alpha));

		borderPaint = new Paint();
		borderPaint.setColor(mContext.getColor(R.color.colorMain));
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(defaultBorderStrokeWidth);

		// Length of each bracket arm in pixels.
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
	public void setLaserEnabled(boolean isLaserEnabled) {

	}

	@Override
	public void setLaserColor(int laserColor) {

	}

	@Override
	public void setMaskColor(int maskColor) {
	}

	@Override
	public void setBorderColor(int borderColor) {

	}

	@Override
	public void setBorderStrokeWidth(int borderStrokeWidth) {

	}

	@Override
	public void setBorderLineLength(int borderLineLength) {

	}

	@Override
	public void setBorderCornerRadius(int borderCornerRadius) {

	}

	@Override
	public void setSquareViewFinder(boolean isSquareViewFinder) {

	}

	@Override
	public void setViewFinderOffset(int offset) {

	}

	@Override
	public void setBorderCornerRounded(boolean isBorderCornerRounded) {

	}

	@Override
	public void setBorderAlpha(float alpha) {

	}

	@Override
	public void onDraw(Canvas canvas) {
		// Stays null until the first size change or setupViewFinder call.
		if (getFramingRect() == null) {
			return;
		}

		drawViewFinderMask(canvas);
		drawViewFinderBorder(canvas);
	}

	/**
	 * Four bands (above, left, right, below) cover everything outside the frame; the +1 offsets
	 * start the right and bottom bands one pixel past the frame edge.
	 */
	public void drawViewFinderMask(Canvas canvas) {
		int width = canvas.getWidth();
		int height = canvas.getHeight();
		Rect framingRect = getFramingRect();

		canvas.drawRect(0, 0, width, framingRect.top, finderMaskPaint);
		canvas.drawRect(0, framingRect.top, framingRect.left, framingRect.bottom + 1, finderMaskPaint);
		canvas.drawRect(framingRect.right + 1, framingRect.top, width, framingRect.bottom + 1, finderMaskPaint);
		canvas.drawRect(0, framingRect.bottom + 1, width, height, finderMaskPaint);
	}

	/**
	 * Eight lines, two per corner, one pixel outside the frame. Each arm is extended by half the
	 * stroke width so the horizontal and vertical arms overlap into a square joint. Example:
	 * offset 6, the top-left vertical arm runs from top-7 to top+83.
	 */
	public void drawViewFinderBorder(Canvas canvas) {
		Rect framingRect = getFramingRect();

		int strokeOffset = defaultBorderStrokeWidth / 2;

		canvas.drawLine(framingRect.left - 1, framingRect.top - 1 - strokeOffset, framingRect.left - 1, framingRect.top - 1 + borderLineLength - strokeOffset, borderPaint);

		canvas.drawLine(framingRect.left - 1 - strokeOffset, framingRect.top - 1, framingRect.left - 1 + borderLineLength - strokeOffset, framingRect.top - 1, borderPaint);

		canvas.drawLine(framingRect.left - 1, framingRect.bottom + 1 + strokeOffset, framingRect.left - 1, framingRect.bottom + 1 - borderLineLength + strokeOffset, borderPaint);

		canvas.drawLine(framingRect.left - 1 - strokeOffset, framingRect.bottom + 1, framingRect.left - 1 + borderLineLength - strokeOffset, framingRect.bottom + 1, borderPaint);

		canvas.drawLine(framingRect.right + 1, framingRect.top - 1 - strokeOffset, framingRect.right + 1, framingRect.top - 1 + borderLineLength - strokeOffset, borderPaint);

		canvas.drawLine(framingRect.right + 1 + strokeOffset, framingRect.top - 1, framingRect.right + 1 - borderLineLength + strokeOffset, framingRect.top - 1, borderPaint);

		canvas.drawLine(framingRect.right + 1, framingRect.bottom + 1 + strokeOffset, framingRect.right + 1, framingRect.bottom + 1 - borderLineLength + strokeOffset, borderPaint);

		canvas.drawLine(framingRect.right + 1 + strokeOffset, framingRect.bottom + 1, framingRect.right + 1 - borderLineLength + strokeOffset, framingRect.bottom + 1, borderPaint);
	}

	@Override
	protected void onSizeChanged(int w, int h, int ow, int oh) {
		screenWidth = w;
		screenHeight = h;
		updateFramingRect();
	}

	/**
	 * Example: 1080x1920 gives a 720-pixel side, offsets 180 and 600, rect (180, 600, 900, 1320).
	 * When the height is below two thirds of the width, offsetY is negative.
	 */
	public synchronized void updateFramingRect() {
		// 화면 너비의 2/3 크기 정사각형을 가운데 배치
		int width = screenWidth * 2 / 3;
		int offsetX = (screenWidth - width) / 2;
		int offsetY = (screenHeight - width) / 2;
		framingRect = new Rect(offsetX, offsetY, screenWidth - offsetX, screenHeight - offsetY);
	}
}
