/*
 * Stand-in for the mobile-ffmpeg library (com.arthenica.mobileffmpeg.ExecuteCallback): told, on the main thread,
 * when an FFmpeg.executeAsync run ends, with the run's id and ffmpeg's exit code.
 */
package com.arthenica.mobileffmpeg;

public interface ExecuteCallback {
    void apply(long executionId, int returnCode);
}
