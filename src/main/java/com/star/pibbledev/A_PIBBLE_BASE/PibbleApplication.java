package com.star.pibbledev.A_PIBBLE_BASE;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.star.pibbledev.A_base.Globals;
import com.star.pibbledev.services.network.BackendAPI;
import com.star.pibbledev.utils.MLog;

import java.util.ArrayList;

/**
 * Application class named in the manifest. Loads the server settings and the globals once per
 * process, tracks the foreground activity for ActHandler, shows toasts from any thread and ends
 * the process when BaseActivity.callProgramExit sends message 51 to handler.
 */
public class PibbleApplication extends Application {
    private final static String TAG = "pbbPibbleApplication";

    /**
     * msg.what sent by BaseActivity.callProgramExit; msg.obj is the sender's simple class name.
     */
    public static final int MSG_PROGRAM_EXIT = 51;

    private static PibbleApplication instance;

    /**
     * Runs on the main looper. Message 51 finishes every live activity and kills this process.
     */
    public static Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == MSG_PROGRAM_EXIT) {
                MLog.i(TAG + ", program exit requested by " + msg.obj);
                if (instance != null) {
                    for (Activity act : new ArrayList<>(instance.aryLiveActivities)) {
                        if (!act.isFinishing()) act.finish();
                    }
                }
                Process.killProcess(Process.myPid());
            }
        }
    };

    /**
     * The started activity most recently brought forward; null once it stops and no other
     * activity took its place.
     */
    private Activity currentActivity = null;
    private final ArrayList<Activity> aryLiveActivities = new ArrayList<>();

    public static PibbleApplication getInstance() {
        return instance;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        registerActivityLifecycleCallbacks(new ActivityTracker());

        // The server type and URLs must be set before any request is built; the globals read the
        // preferences and the package version.
        BackendAPI.initVariables(this);
        Globals.initGlobals(this, handler);
    }

    public static void showToast(String message) {
        showToast(message, Toast.LENGTH_SHORT);
    }

    /**
     * Shows the toast on the main thread whatever thread calls it. Does nothing before the
     * application has been created.
     */
    public static void showToast(final String message, final int duration) {
        if (instance == null) return;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(instance, message, duration).show();
        } else {
            handler.post(() -> Toast.makeText(instance, message, duration).show());
        }
    }

    private class ActivityTracker implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {
            aryLiveActivities.add(activity);
            // MainActivity initialises the image loader with its own configuration. A screen that
            // is opened first without it (restored task, host start) gets the default one.
            if (!(activity instanceof MainActivity) && !ImageLoader.getInstance().isInited()) {
                ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
            }
        }

        @Override
        public void onActivityStarted(@NonNull Activity activity) {
            currentActivity = activity;
        }

        @Override
        public void onActivityResumed(@NonNull Activity activity) {
            currentActivity = activity;
        }

        @Override
        public void onActivityPaused(@NonNull Activity activity) {
        }

        @Override
        public void onActivityStopped(@NonNull Activity activity) {
            if (currentActivity == activity) currentActivity = null;
        }

        @Override
        public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(@NonNull Activity activity) {
            aryLiveActivities.remove(activity);
            if (currentActivity == activity) currentActivity = null;
        }
    }
}
