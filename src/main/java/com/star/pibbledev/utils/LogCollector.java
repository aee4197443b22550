package com.star.pibbledev.utils;

import android.content.Context;
import android.os.Process;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Collects this process's log lines from the device log (logcat), oldest first, for the log
 * file that Globals.sendEmailWithLog mails.
 */
public class LogCollector {
    private final static String TAG = "pbbLogCollector";

    private final Context mContext;

    public LogCollector(Context context) {
        mContext = context;
    }

    /**
     * Dumps the current log buffer of this process ("logcat -d" limited to our pid). Returns an
     * empty list when logcat cannot be run.
     */
    public ArrayList<String> collect() {
        ArrayList<String> lines = new ArrayList<>();
        java.lang.Process process = null;
        try {
            process = Runtime.getRuntime().exec(new String[] {
                    "logcat", "-d", "-v", "threadtime", "--pid=" + Process.myPid()
            });
            // stderr is not read; close it so a chatty logcat cannot block on a full pipe.
            process.getErrorStream().close();
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    lines.add(line);
                }
            }
            process.waitFor();
        } catch (Exception e) {
            MLog.e(TAG + ", collect : logcat failed. e=" + e.getMessage());
            lines.clear();
        } finally {
            if (process != null) process.destroy();
        }
        return lines;
    }
}
