package com.star.pibbledev.services.global.customView.videozoomy;

/**
 * Options of one VideoZoomy registration.
 */
public class ZoomyConfig {
    /** Hide the system bars while the target is zoomed. */
    private boolean immersiveModeEnabled = true;

    public boolean isImmersiveModeEnabled() {
        return immersiveModeEnabled;
    }

    public void setImmersiveModeEnabled(boolean immersiveModeEnabled) {
        this.immersiveModeEnabled = immersiveModeEnabled;
    }
}
