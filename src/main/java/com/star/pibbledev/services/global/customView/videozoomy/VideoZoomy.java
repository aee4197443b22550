/*
 * Attaches zoom handling to a view through a single-use builder. A Builder wraps an Activity,
 * Dialog or DialogFragment in the matching TargetContainer, and its chained setters store the
 * target view, an interpolator, the immersive-mode flag and three gesture callbacks. register()
 * hands these to a new ZoomableTouchListener, installs it on the target view and marks the builder
 * disposed, so later register() or option calls throw IllegalStateException.
 */
package com.star.pibbledev.services.global.customView.videozoomy;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.view.View;
import android.view.animation.Interpolator;

/**
 * This class is the entry point of Zoomy.
 */
public class VideoZoomy {

    /**
     * Private so the class is never instantiated; all use goes through the nested Builder.
     */
    private VideoZoomy() {
    }

    /**
     * <p>
     * Builder class for Zoomy.
     * </p>
     * <p>
     * You can control Zoomy, like immersive mode, zoom animation interpolator,
     * from the methods.
     * </p>
     * <p>
     * After operations, use <i>register</i> method to register zoomy controls to
     * the view.
     * </p>
     */
    public static class Builder {
        /**
         * Set only by a successful register() and checked by checkNotDisposed before each option
         * change.
         */
        private boolean mDisposed = false;
        /**
         * Stays null until enableImmersiveMode or register creates it, so both share one instance.
         */
        private ZoomyConfig mConfig;
        private final TargetContainer mTargetContainer;
        private Interpolator mZoomInterpolator;
        private View mTargetView;
        private VideoTapListener mVideoTapListener;
        private VideoLongPressListener mVideoLongPressListener;
        private VideoDoubleTapListener mdVideoDoubleTapListener;

        public Builder(Activity target) {
            mTargetContainer = new ActivityContainer(target);
        }

        public Builder(Dialog target) {
            mTargetContainer = new DialogContainer(target);
        }

        public Builder(DialogFragment target) {
            mTargetContainer = new DialogFragmentContainer(target);
        }

        public Builder target(View v) {
            mTargetView = v;
            return this;
        }

        /**
         * Creating the config here keeps the flag, because register reuses any config that is
         * already non-null.
         */
        public Builder enableImmersiveMode(boolean flag) {
            checkNotDisposed();
            if (null == mConfig) {
                mConfig = new ZoomyConfig();
            }
            mConfig.setImmersiveModeEnabled(flag);
            return this;
        }

        public Builder interpolator(Interpolator interpolator) {
            checkNotDisposed();
            mZoomInterpolator = interpolator;
            return this;
        }

        public Builder tapListener(VideoTapListener videoTapListener) {
            checkNotDisposed();
            mVideoTapListener = videoTapListener;
            return this;
        }

        public Builder longPressListener(VideoLongPressListener videoLongPressListener) {
            checkNotDisposed();
            mVideoLongPressListener = videoLongPressListener;
            return this;
        }

        public Builder doubleTapListener(VideoDoubleTapListener videoDoubleTapListener) {
            checkNotDisposed();
            mdVideoDoubleTapListener = videoDoubleTapListener;
            return this;
        }

        public void register() {
            checkNotDisposed();

            // Defaults apply when no option touched the config, e.g. register() straight after
            // construction.
            if (null == mConfig) {
                mConfig = new ZoomyConfig();
            }

            // target() accepts any value, so a missing view shows up only here; throwing now
            // leaves mDisposed false, so the builder can be retried after target().
            if (null == mTargetView) {
                throw new IllegalArgumentException("Target view must not be null");
            }

            // The interpolator and listeners go in as stored, so any that were never set arrive as
            // null.
            final ZoomableTouchListener zoomableTouchListener =
                    new ZoomableTouchListener(mTargetContainer,
                            mTargetView, mConfig, mZoomInterpolator, mVideoTapListener, mVideoLongPressListener,mdVideoDoubleTapListener);
            // A view keeps a single OnTouchListener, so this replaces any listener set earlier.
            mTargetView.setOnTouchListener(zoomableTouchListener);

            mDisposed = true;
        }

        private void checkNotDisposed() {
            if (mDisposed) {
                throw new IllegalStateException("Builder already disposed");
            }
        }
    }
}
