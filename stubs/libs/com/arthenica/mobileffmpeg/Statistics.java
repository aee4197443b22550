/*
 * Stand-in for the mobile-ffmpeg library (com.arthenica.mobileffmpeg.Statistics): the progress of a running
 * command as ffmpeg reports it in its "frame=  N ... time=HH:MM:SS.ss ..." status lines: the number of video
 * frames written so far and the time position reached, in milliseconds.
 */
package com.arthenica.mobileffmpeg;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Statistics {

    private static final Pattern FRAME = Pattern.compile("frame=\\s*(\\d+)");
    private static final Pattern TIME = Pattern.compile("time=\\s*(-?)(\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");

    private final long executionId;
    private final int videoFrameNumber;
    private final int time;

    private Statistics(long executionId, int videoFrameNumber, int time) {
        this.executionId = executionId;
        this.videoFrameNumber = videoFrameNumber;
        this.time = time;
    }

    /** The statistics in an ffmpeg status line, or null when the line is no status line. */
    static Statistics parse(long executionId, String line) {
        Matcher frame = FRAME.matcher(line);
        Matcher time = TIME.matcher(line);
        boolean hasFrame = frame.find();
        boolean hasTime = time.find();
        if (!hasFrame && !hasTime) {
            return null;
        }
        int frameNumber = hasFrame ? Integer.parseInt(frame.group(1)) : 0;
        int millis = 0;
        if (hasTime) {
            double seconds = Integer.parseInt(time.group(2)) * 3600.0 + Integer.parseInt(time.group(3)) * 60.0
                    + Double.parseDouble(time.group(4));
            millis = (int) Math.round(seconds * 1000) * (time.group(1).isEmpty() ? 1 : -1);
        }
        return new Statistics(executionId, frameNumber, millis);
    }

    public int getVideoFrameNumber() {
        return videoFrameNumber;
    }

    public int getTime() {
        return time;
    }

    @Override
    public String toString() {
        return "Statistics{executionId=" + executionId + ", videoFrameNumber=" + videoFrameNumber + ", time=" + time + "}";
    }
}
