/*
 * Stand-in for the mobile-ffmpeg library (com.arthenica.mobileffmpeg.LogCallback): receives each line ffmpeg
 * writes while a command runs.
 */
package com.arthenica.mobileffmpeg;

public interface LogCallback {
    void apply(LogMessage message);
}
