/*
 * Stand-in for the mobile-ffmpeg library (com.arthenica.mobileffmpeg.StatisticsCallback): receives the progress
 * of a running command, read from ffmpeg's "frame=... time=..." lines.
 */
package com.arthenica.mobileffmpeg;

public interface StatisticsCallback {
    void apply(Statistics statistics);
}
