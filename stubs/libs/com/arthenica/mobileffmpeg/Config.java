/*
 * Stand-in for the mobile-ffmpeg library (com.arthenica.mobileffmpeg.Config): the return codes of a run, the
 * output of the last finished command (printLastCommandOutput writes it to the Android log), and the log and
 * statistics callbacks, which are global to all runs (each enable call replaces the previous callback).
 */
package com.arthenica.mobileffmpeg;

import android.util.Log;

public class Config {

    public static final int RETURN_CODE_SUCCESS = 0;
    public static final int RETURN_CODE_CANCEL = 255;

    private static final String TAG = "mobile-ffmpeg";

    private static volatile LogCallback logCallback;
    private static volatile StatisticsCallback statisticsCallback;
    private static volatile String lastCommandOutput = "";

    private Config() {
    }

    public static void enableLogCallback(LogCallback newLogCallback) {
        logCallback = newLogCallback;
    }

    public static void enableStatisticsCallback(StatisticsCallback newStatisticsCallback) {
        statisticsCallback = newStatisticsCallback;
    }

    public static void printLastCommandOutput(int logPriority) {
        for (String line : lastCommandOutput.split("\n")) {
            Log.println(logPriority, TAG, line);
        }
    }

    /** Hands one output line of a run to the log callback and, for a status line, to the statistics callback. */
    static void onOutputLine(long executionId, String line) {
        LogCallback log = logCallback;
        if (log != null) {
            log.apply(new LogMessage(executionId, line));
        }
        StatisticsCallback statistics = statisticsCallback;
        if (statistics != null) {
            Statistics parsed = Statistics.parse(executionId, line);
            if (parsed != null) {
                statistics.apply(parsed);
            }
        }
    }

    static void setLastCommandOutput(String output) {
        lastCommandOutput = output;
    }
}
