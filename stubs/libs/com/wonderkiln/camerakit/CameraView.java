/*
 * Stand-in for CameraKit (com.wonderkiln.camerakit.CameraView), a camera device view. There is no camera here: the
 * view is a FrameLayout that, while started, shows a dark preview area saying that no camera is attached.
 * start()/stop() switch that state and isStarted() reports it; the crop-output setting is only kept, as nothing is
 * ever captured.
 */
package com.wonderkiln.camerakit;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class CameraView extends FrameLayout {

    private final TextView preview;
    private boolean started = false;
    private boolean cropOutput = false;

    public CameraView(Context context) {
        this(context, null);
    }

    public CameraView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        preview = new TextView(context);
        preview.setText("Camera preview (no camera attached)");
        preview.setTextColor(Color.LTGRAY);
        preview.setGravity(Gravity.CENTER);
        preview.setBackgroundColor(Color.parseColor("#FF202020"));
        preview.setVisibility(INVISIBLE);
        addView(preview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void start() {
        started = true;
        preview.setVisibility(VISIBLE);
    }

    public void stop() {
        started = false;
        preview.setVisibility(INVISIBLE);
    }

    public boolean isStarted() {
        return started;
    }

    public void setCropOutput(boolean cropOutput) {
        this.cropOutput = cropOutput;
    }
}
