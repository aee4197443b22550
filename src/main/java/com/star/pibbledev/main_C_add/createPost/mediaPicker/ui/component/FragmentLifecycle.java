package com.star.pibbledev.main_C_add.createPost.mediaPicker.ui.component;

/**
 * Start and stop hooks for fragments that host containers invoke.
 */
public interface FragmentLifecycle {
    /**
     * Perform any required operation on fragment start.
     */
    void onStartFragment();

    /**
     * Perform any required operation on fragment stop.
     */
    void onStopFragment();
}
