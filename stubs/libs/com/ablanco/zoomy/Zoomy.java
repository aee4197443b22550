/*
 * Stand-in for the Zoomy library (com.ablanco.zoomy.Zoomy), written from the app's callers. Builder.register()
 * puts a touch listener on the target view that
 *  - scales the view with a two-finger pinch (1x to 4x, around the fingers) and, when the fingers lift, animates
 *    it back to its normal size with the given interpolator; with immersive mode the system bars are hidden while
 *    zooming;
 *  - reports a single tap, a double tap and a long press to the tap, double-tap and long-press listeners.
 * The zoomed view is scaled in place (the library draws it in an overlay above the window).
 */
package com.ablanco.zoomy;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.Interpolator;

/**
 * register() throws IllegalArgumentException when no target was set, and otherwise replaces the
 * target's touch listener. The touch listener keeps the Builder itself, so later setter calls
 * still change its listeners, interpolator and immersive setting, but not its target. While a
 * pinch is under way, touches skip the tap detector, so no taps or long presses are reported. The
 * zoom ends on onScaleEnd or on the final lift or cancel, whichever comes first, and each new
 * pinch starts again from scale 1.
 */
public class Zoomy {

    private Zoomy() {
    }

    public static class Builder {
        private final Activity activity;
        private View targetView;
        private boolean immersiveModeEnabled = true;
        private Interpolator interpolator;
        private TapListener tapListener;
        private DoubleTapListener doubleTapListener;
        private LongPressListener longPressListener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder target(View target) {
            this.targetView = target;
            return this;
        }

        public Builder enableImmersiveMode(boolean enable) {
            this.immersiveModeEnabled = enable;
            return this;
        }

        public Builder interpolator(Interpolator interpolator) {
            this.interpolator = interpolator;
            return this;
        }

        public Builder tapListener(TapListener listener) {
            this.tapListener = listener;
            return this;
        }

        public Builder doubleTapListener(DoubleTapListener listener) {
            this.doubleTapListener = listener;
            return this;
        }

        public Builder longPressListener(LongPressListener listener) {
            this.longPressListener = listener;
            return this;
        }

        public void register() {
            if (targetView == null) {
                throw new IllegalArgumentException("Target view must not be null");
            }
            targetView.setOnTouchListener(new ZoomTouchListener(this));
        }
    }

    private static class ZoomTouchListener implements View.OnTouchListener {
        private static final float MAX_SCALE = 4f;
        private static final int IMMERSIVE_FLAGS = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

        private final Builder config;
        private final View target;
        private final GestureDetector gestureDetector;
        private final ScaleGestureDetector scaleGestureDetector;
        private float scale = 1f;
        private boolean zooming = false;
        private int savedSystemUiVisibility;

        ZoomTouchListener(Builder config) {
            this.config = config;
            this.target = config.targetView;
            gestureDetector = new GestureDetector(target.getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    return true;
                }

                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    if (ZoomTouchListener.this.config.tapListener != null) {
                        ZoomTouchListener.this.config.tapListener.onTap(target);
                    }
                    return true;
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    if (ZoomTouchListener.this.config.doubleTapListener != null) {
                        ZoomTouchListener.this.config.doubleTapListener.onDoubleTap(target);
                    }
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    if (!zooming && ZoomTouchListener.this.config.longPressListener != null) {
                        ZoomTouchListener.this.config.longPressListener.onLongPress(target);
                    }
                }
            });
            scaleGestureDetector = new ScaleGestureDetector(target.getContext(),
                    new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                        @Override
                        public boolean onScaleBegin(ScaleGestureDetector detector) {
                            startZoom(detector.getFocusX(), detector.getFocusY());
                            return true;
                        }

                        @Override
                        public boolean onScale(ScaleGestureDetector detector) {
                            scale = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                            target.setScaleX(scale);
                            target.setScaleY(scale);
                            return true;
                        }

                        @Override
                        public void onScaleEnd(ScaleGestureDetector detector) {
                            endZoom();
                        }
                    });
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            scaleGestureDetector.onTouchEvent(event);
            if (!zooming) {
                gestureDetector.onTouchEvent(event);
            }
            int action = event.getActionMasked();
            if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && zooming) {
                endZoom();
            }
            return true;
        }

        private void startZoom(float focusX, float focusY) {
            if (zooming) {
                return;
            }
            zooming = true;
            scale = 1f;
            target.setPivotX(focusX);
            target.setPivotY(focusY);
            if (target.getParent() != null) {
                target.getParent().requestDisallowInterceptTouchEvent(true);
            }
            if (config.immersiveModeEnabled) {
                View decor = config.activity.getWindow().getDecorView();
                savedSystemUiVisibility = decor.getSystemUiVisibility();
                decor.setSystemUiVisibility(savedSystemUiVisibility | IMMERSIVE_FLAGS);
            }
        }

        private void endZoom() {
            if (!zooming) {
                return;
            }
            zooming = false;
            scale = 1f;
            target.animate().scaleX(1f).scaleY(1f).setInterpolator(config.interpolator).setDuration(300).start();
            if (target.getParent() != null) {
                target.getParent().requestDisallowInterceptTouchEvent(false);
            }
            if (config.immersiveModeEnabled) {
                config.activity.getWindow().getDecorView().setSystemUiVisibility(savedSystemUiVisibility);
            }
        }
    }
}
