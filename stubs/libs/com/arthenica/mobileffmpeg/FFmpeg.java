/*
 * Stand-in for the mobile-ffmpeg library (com.arthenica.mobileffmpeg.FFmpeg): executeAsync runs the real ffmpeg
 * program of the host ("ffmpeg" on the PATH, e.g. Debian's /usr/bin/ffmpeg) with the given arguments on a
 * background thread, so video jobs really transcode. ffmpeg's output goes line by line (status lines end in a
 * carriage return) to Config's log and statistics callbacks and is kept for Config.printLastCommandOutput. When
 * ffmpeg exits, the callback gets the run's id and ffmpeg's exit code on the main thread. A program that cannot be
 * started gives return code 1.
 */
package com.arthenica.mobileffmpeg;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

public class FFmpeg {

    private static final String PROGRAM = "ffmpeg";
    private static final int RETURN_CODE_NOT_STARTED = 1;
    private static final AtomicLong executionIds = new AtomicLong(3000);
    private static final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "mobile-ffmpeg");
        thread.setDaemon(true);
        return thread;
    });

    private FFmpeg() {
    }

    public static long executeAsync(final String[] arguments, final ExecuteCallback executeCallback) {
        final long executionId = executionIds.incrementAndGet();
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        executor.execute(() -> {
            final int returnCode = run(executionId, arguments);
            if (executeCallback != null) {
                mainHandler.post(() -> executeCallback.apply(executionId, returnCode));
            }
        });
        return executionId;
    }

    private static int run(long executionId, String[] arguments) {
        List<String> command = new ArrayList<>();
        command.add(PROGRAM);
        command.addAll(Arrays.asList(arguments));
        StringBuilder output = new StringBuilder();
        int returnCode;
        try {
            Process process = new ProcessBuilder(command)
                    .redirectErrorStream(true)
                    .redirectInput(ProcessBuilder.Redirect.from(new File("/dev/null")))
                    .start();
            try (Reader reader = new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8)) {
                StringBuilder line = new StringBuilder();
                int c;
                while ((c = reader.read()) != -1) {
                    if (c == '\n' || c == '\r') {
                        if (line.length() > 0) {
                            output.append(line).append('\n');
                            Config.onOutputLine(executionId, line.toString());
                            line.setLength(0);
                        }
                    } else {
                        line.append((char) c);
                    }
                }
                if (line.length() > 0) {
                    output.append(line).append('\n');
                    Config.onOutputLine(executionId, line.toString());
                }
            }
            returnCode = process.waitFor();
        } catch (IOException e) {
            output.append(e.toString()).append('\n');
            returnCode = RETURN_CODE_NOT_STARTED;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            returnCode = Config.RETURN_CODE_CANCEL;
        }
        Config.setLastCommandOutput(output.toString());
        return returnCode;
    }
}
