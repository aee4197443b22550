/*
 * Runs the launch screen and decides where the app goes after it. onCreate stores the screen
 * metrics in Constants, turns on Crashlytics and sets up the image loader. It then reads a minimum
 * version from Firebase Remote Config and compares it with the installed version, which either
 * blocks, suggests an update or continues. Next come the storage or media permission and the FCM
 * token, followed by a chain of server requests: refresh-token lookup, refresh-token post, profile
 * fetch and device-token post. Each request starts from succeeded() for the one before it, and the
 * requestType field records which one is pending. The chain ends by opening the dashboard,
 * tutorial or sign-in screen, and any failed request goes to sign-in.
 */
package com.star.pibbledev.A_PIBBLE_BASE;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.star.pibbledev.A_PIBBLE_BASE.tutorial.TutorialActivity;
import com.star.pibbledev.A_base.Globals;
import com.star.pibbledev.R;
import com.star.pibbledev.auth.AuthSignMainActivity;
import com.star.pibbledev.dashboard.DashboardActivity;
import com.star.pibbledev.dashboard.DashboardFragment;
import com.star.pibbledev.introquiz.IntroQuizActivity;
import com.star.pibbledev.services.global.Constants;
import com.star.pibbledev.services.global.ParseUtility;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.global.customView.alertview.AlertVerticalDialog;
import com.star.pibbledev.services.network.PackageVersion;
import com.star.pibbledev.services.network.RequestListener;
import com.star.pibbledev.services.network.ServerRequest;
import com.star.pibbledev.utils.MLog;
import com.star.pibbledev.utils.Utils;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity passes itself to ServerRequest, so all four chained requests report back through
 * succeeded() and failed() below.
 */
public class MainActivity extends BaseActivity implements RequestListener {

    private static final String TAG = "pbbMainActivity";

    // request type
    private static final String REQUEST_GET_REFRESH_TOKEN = "request_get_refresh_token";
    /**
     * These tags are compared in succeeded(), so each request method must set requestType to its
     * own tag before it calls the server.
     */
    private static final String REQUEST_POST_REFRESH_TOKEN = "request_post_refresh_token";
    private static final String REQUEST_GET_PROFILE = "request_get_profile";
    private static final String REQUEST_POST_ADD_DEVICE_TOKEN = "request_post_add_device_token";

    /**
     * Set just before each server call so the shared succeeded() callback knows which response
     * arrived. This works because the next request is only started from the handling of the
     * previous response.
     */
    private String requestType;

    // request code
    static final int REQUEST_CODE_PERMISSION_GRANTED = 100;

    static String x = "4";

    /**
     * Empty until the Remote Config activate callback fills it from "late_version". Only
     * checkUpdateVersion() reads it.
     */
    String minVersion = "";

    /**
     * Bound to the main looper so the offline retry of getNewVersion() runs on the UI thread and
     * can update txt_loading.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    Runnable runnable;
    TextView txt_loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        setLightStatusBar();

        txt_loading = findViewById(R.id.txt_loading);

        DisplayMetrics mertics = new DisplayMetrics();
        // Reads the current display size and density once at launch for other screens to use.
        getWindowManager().getDefaultDisplay().getMetrics(mertics);

        // Stored in shared static fields rather than on this activity, so later screens can read
        // them after this activity has finished.
        Constants.density = mertics.density;
        Constants.g_deviceWidth = mertics.widthPixels;
        Constants.g_deviceHeight = mertics.heightPixels;

        // to be future
        MLog.trace("to be future", 2, 6, 4);

        // <CRASHLYTIC>
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        // Enables crash report collection for this process from launch onward.
        crashlytics.setCrashlyticsCollectionEnabled(true);
        // </CRASHLYTIC>

        DashboardFragment.logDebug("h");

        // These are the default options for every ImageLoader display call. EXACTLY scales to the
        // target view size. ARGB_8888 uses 4 bytes per pixel, so a 1080x1080 bitmap takes about
        // 4.7 MB. resetViewBeforeLoading clears a recycled view so it does not briefly show an old
        // image.
        DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
                .delayBeforeLoading(0)
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .resetViewBeforeLoading(true)
                .imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.ARGB_8888)
                .displayer(new SimpleBitmapDisplayer())
                .build();

        Globals.comp("u", "k","x");

        // string, int, object...
        MLog.trace("string, int, object...", 1, 9, 0);

        // Disk cache size is 100 * 1024 * 1024 = 104,857,600 bytes. WeakMemoryCache holds bitmaps
        // through weak references, so the garbage collector can reclaim them under memory
        // pressure.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .threadPriority(5)
                .defaultDisplayImageOptions(displayOptions)
                .memoryCache(new WeakMemoryCache())
                .diskCacheSize(100 * 1024 * 1024)
                .build();
        // Initialises the process-wide ImageLoader singleton with the configuration above. Later
        // screens rely on it already being set up.
        ImageLoader.getInstance().init(config);

        MLog.appendChunk(x + "" + "W");

        // Starts the launch chain. Everything after this point runs from async callbacks, not from
        // onCreate.
        getNewVersion();

        // killed prcess
        MLog.trace("killed prcess", 3, 7, 6);
        MLog.appendSegment("k" + y + z);
    }

    static String y = "d";
    static String z = "";

    @Override
    protected void onDestroy() {
        // Passing null removes every pending runnable. A scheduled offline retry of
        // getNewVersion() therefore cannot fire after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Returns a context whose resources use the language saved under the "language" preference. On
     * first run the preference is empty, so the device's primary locale language (for example
     * "en") is saved and the context comes back unchanged. It is public and static, so it can be
     * used without an instance of this activity.
     */
    public static Context wrap(Context context) {
        String mLanguage = Utility.getReadPref(context).getStringValue("language");
        if (Utils.isEmpty(mLanguage)) {
            Locale locale = context.getResources().getConfiguration().getLocales().get(0);
            Utility.getSavedPref(context).saveString("language", locale.getLanguage());

            return context;
        } else {
            // Builds the locale from the saved language code alone, with no country part.
            Locale locale = new Locale(mLanguage);

            Configuration config = context.getResources().getConfiguration();
            config.setLocale(locale);

            // Creates a new context whose resources resolve strings and layouts for the chosen
            // locale. The original context is left as it was.
            return context.createConfigurationContext(config);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // attachBaseContext runs before onCreate, so setContentView and every getString call in
        // this activity already use the saved language.
        super.attachBaseContext(MainActivity.wrap(newBase));
    }

    /**
     * When online, shows the loading text and fetches Remote Config with a minimum fetch interval
     * of 0, so every launch asks the server instead of reusing a cached result. Values from
     * R.xml.remote are the defaults. When offline, shows the check-internet text and calls itself
     * again after 5000 ms, repeating until a network is found.
     */
    public void getNewVersion() {
        if (Utility.isOnNetworkCheck(this)) {
            txt_loading.setText(getString(R.string.pibble_loading));

            FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                    .setMinimumFetchIntervalInSeconds(0)
                    .build();
            remoteConfig.setDefaultsAsync(R.xml.remote);
            remoteConfig.setConfigSettingsAsync(configSettings);

            // The complete listener fires whether the fetch succeeded or failed. activate()
            // therefore always runs and the version check goes ahead with fetched, previously
            // activated or default values.
            remoteConfig.fetch().addOnCompleteListener(fetchTask -> {
                // This listener is scoped to the activity, so the Task API removes it when the
                // activity stops and no version check runs on a stopped screen.
                remoteConfig.activate().addOnCompleteListener(MainActivity.this, activateTask -> {
                    minVersion = Utils.guardNull(remoteConfig.getString("late_version"));

                    checkUpdateVersion();
                });
            });

            // A fetch failure replaces the loading text with the check-internet message.
            remoteConfig.fetch().addOnFailureListener(e -> txt_loading.setText(getString(R.string.check_internet)));
        } else {
            txt_loading.setText(getString(R.string.check_internet));

            // delay
            runnable = this::getNewVersion;
            // Keeps the Runnable in a field. onDestroy clears it through the handler anyway,
            // because it removes all callbacks.
            handler.postDelayed(runnable, 5000);
        }
    }

    /**
     * Compares the Remote Config minimum version with the installed version name, part by part as
     * major.minor.patch. An older major or minor forces an update. An older patch with equal major
     * and minor suggests one. Anything else continues to permissionCheck().
     */
    public void checkUpdateVersion() {
        // package version
        String thisVersion = Utils.guardNull(PackageVersion.getPackageVersion(MainActivity.this));

        // get version from remote config, and this version by using app
        MLog.hidden(TAG + " checkUpdateVersion()... minVersion=" + minVersion + ", thisVersion=" + thisVersion);
        // Identical strings skip parsing and go straight on.
        if (minVersion.equals(thisVersion)) {
            permissionCheck();
        } else {
            // The dot is escaped because split() takes a regex, where an unescaped "." matches any
            // character.
            String minVersionArray[] = minVersion.split("\\.");
            String thisVersionArray[] = thisVersion.split("\\.");
            // Parts missing from either string stay 0. For example, "2.3" compares as 2.3.0.
            int minVer_major = 0, minVer_minor = 0, minVer_patch = 0;
            int thisVer_major = 0, thisVer_minor = 0, thisVer_patch = 0;

            if (minVersionArray != null) {
                if (minVersionArray.length >= 1) minVer_major = Utils.tryParseInt0(minVersionArray[0]);
                if (minVersionArray.length >= 2) minVer_minor = Utils.tryParseInt0(minVersionArray[1]);
                if (minVersionArray.length >= 3) minVer_patch = Utils.tryParseInt0(minVersionArray[2]);
            }
            MLog.hidden(TAG + " checkUpdateVersion() minVer_major=" + minVer_major + ", minVer_minor=" + minVer_minor + ", minVer_patch=" + minVer_patch);

            if (thisVersionArray != null) {
                if (thisVersionArray.length >= 1) thisVer_major = Utils.tryParseInt0(thisVersionArray[0]);
                if (thisVersionArray.length >= 2) thisVer_minor = Utils.tryParseInt0(thisVersionArray[1]);
                if (thisVersionArray.length >= 3) thisVer_patch = Utils.tryParseInt0(thisVersionArray[2]);
            }
            MLog.hidden(TAG + " checkUpdateVersion() thisVer_major=" + thisVer_major + ", thisVer_minor=" + thisVer_minor + ", thisVer_patch=" + thisVer_patch);

            // Example: min "2.4.0" and installed "2.3.9" gives 2 == 2 and 3 < 4, so the update is
            // forced. Min "1.9.9" and installed "2.0.0" fails both tests and falls through to the
            // final else.
            if (thisVer_major < minVer_major || (thisVer_major == minVer_major && thisVer_minor < minVer_minor)) {
                // major or minor is old --> force update
                AlertVerticalDialog alertDialogUpdate = new AlertVerticalDialog(this, getString(R.string.update_required), getString(R.string.pibble_update_force), null, getString(R.string.okay), R.color.colorMain, R.color.colorMain) {
                    @Override
                    public void onClickButton(int position) {
                        // Position 1 is the button that sends the user to the store listing.
                        if (position == 1) {
                            try {
                                MainActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + MainActivity.this.getPackageName())));
                            } catch (ActivityNotFoundException anfe) {
                                MainActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + MainActivity.this.getPackageName())));
                            }

                            // Closes every activity in this task and then ends the process, so the
                            // outdated build cannot go past this dialog.
                            ActivityCompat.finishAffinity(MainActivity.this);
                            System.exit(0);
                        }

                        // Other button positions only close the dialog, and the launch chain does
                        // not continue from here.
                        dismiss();
                    }
                };
                if (alertDialogUpdate.getWindow() != null) {
                    alertDialogUpdate.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }
                alertDialogUpdate.show();
            } else if (thisVer_major == minVer_major && thisVer_minor == minVer_minor && thisVer_patch < minVer_patch) {
                // patch is old --> suggest update
                AlertVerticalDialog alertDialogUpdate = new AlertVerticalDialog(this, getString(R.string.update_required), getString(R.string.pibble_update_suggestion), null, getString(R.string.okay), R.color.colorMain, R.color.colorMain) {
                    @Override
                    public void onClickButton(int position) {
                        if (position == 1) {
                            try {
                                MainActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + MainActivity.this.getPackageName())));
                            } catch (ActivityNotFoundException anfe) {
                                MainActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + MainActivity.this.getPackageName())));
                            }

                            // The store page is opened, but the launch chain still continues in
                            // the background, so the user is not blocked.
                            MainActivity.this.permissionCheck();
                        }

                        dismiss();
                    }
                };
                if (alertDialogUpdate.getWindow() != null) {
                    alertDialogUpdate.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }
                // Not cancelable, so back or an outside tap cannot close the dialog without a
                // button choice.
                alertDialogUpdate.setCancelable(false);
                alertDialogUpdate.show();
            } else {
                // The installed version is equal to or newer than the minimum.
                permissionCheck();
            }
        }
    }

    /**
     * Picks the media permission by API level. Below Q (29) it uses WRITE_EXTERNAL_STORAGE. From Q
     * to below TIRAMISU (33) it uses READ_EXTERNAL_STORAGE. From 33 up it uses the three granular
     * media permissions, one at a time. Each missing permission triggers a request and a return,
     * and the flow resumes in onRequestPermissionsResult. Only when nothing is missing does it go
     * straight to the FCM token fetch.
     */
    private void permissionCheck() {
        MLog.hidden(TAG + ", permissionCheck...");
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_PERMISSION_GRANTED);
                return;
            }
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CODE_PERMISSION_GRANTED);
                return;
            }
        } else {
            if (checkSelfPermission(Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_MEDIA_IMAGES}, REQUEST_CODE_PERMISSION_GRANTED);
                return;
            }
            if (checkSelfPermission(Manifest.permission.READ_MEDIA_VIDEO) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_MEDIA_VIDEO}, REQUEST_CODE_PERMISSION_GRANTED);
                return;
            }
            if (checkSelfPermission(Manifest.permission.READ_MEDIA_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_MEDIA_AUDIO}, REQUEST_CODE_PERMISSION_GRANTED);
                return;
            }
        }

        // The FCM token is needed later by postDeviceToken(). The device UUID sent to the server
        // is built from a key read from a file.
        try {
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(@NonNull Task<String> task) {
                    // A failed token fetch is only logged, and nothing further in the launch chain
                    // starts from here.
                    if (!task.isSuccessful()) {
                        MLog.error(TAG + " permissionCheck : [FCM] Fetching FCM registration token failed" + task.getException());
                        return;
                    }

                    // Get new FCM registration token
                    Constants.g_deviceToken = task.getResult();
                    MLog.hidden(TAG + ", permissionCheck : [FCM] Constants.g_deviceToken=" + Constants.g_deviceToken);

                    // The key read from file feeds getDeviceUUID(), and the resulting UUID is what
                    // getRefreshToken() sends to the server.
                    String key = Utility.readFromFile(MainActivity.this);
                    String uuid = Utility.getDeviceUUID(MainActivity.this, key);
                    getRefreshToken(uuid);
                }
            });
        } catch (Exception e) {
            // Catches exceptions thrown synchronously by getInstance() or getToken(). Async
            // failures arrive in the listener above instead.
            MLog.error(TAG + " permissionCheck : FirebaseMessaging.getToken() e=" + e.getMessage());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        MLog.hidden(TAG + ", onRequestPermissionsResult...");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first grant result is checked because each request here asks for exactly one
        // permission. A grant goes straight to the token fetch without calling permissionCheck()
        // again.
        if (requestCode == REQUEST_CODE_PERMISSION_GRANTED && grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            try {
                FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        if (!task.isSuccessful()) {
                            MLog.error(TAG + " onRequestPermissionsResult : [FCM] Fetching FCM registration token failed" + task.getException());
                            return;
                        }

                        // Get new FCM registration token
                        Constants.g_deviceToken = task.getResult();
                        MLog.hidden(TAG + ", onRequestPermissionsResult : [FCM] Constants.g_deviceToken=" + Constants.g_deviceToken);

                        String key = Utility.readFromFile(MainActivity.this);
                        String uuid = Utility.getDeviceUUID(MainActivity.this, key);
                        getRefreshToken(uuid);
                    }
                });
            } catch (Exception e) {
                MLog.error(TAG + " onRequestPermissionsResult : FirebaseMessaging.getToken() e=" + e.getMessage());
            }

            return;
        }

        // Reached on denial or on a result for another request code. Position 1 opens this app's
        // system settings page and finishes the activity, so the user must relaunch after
        // granting.
        AlertVerticalDialog alertDialog = new AlertVerticalDialog(MainActivity.this, null, getString(R.string.permission_access_storage), null, getString(R.string.ok), R.color.colorMain, R.color.colorMain) {
            @Override
            public void onClickButton(int position) {
                if (position == 1) {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(Uri.parse("package:" + MainActivity.this.getPackageName()));
                    MainActivity.this.startActivity(intent);
                    dismiss();
                    MainActivity.this.finish();
                }
            }
        };
        if (alertDialog.getWindow() != null) {
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        alertDialog.show();
    }

    private void getRefreshToken(String uuid) {
        MLog.hidden(TAG + ", getRefreshToken...");

        // Must be set before the call so succeeded() routes the response to checkTutorial().
        requestType = REQUEST_GET_REFRESH_TOKEN;

        ServerRequest serverRequest = ServerRequest.getSharedServerRequest();
        serverRequest.getRefreshToken(this, this, uuid);
    }

    /**
     * With no stored refresh token, either an empty string or the literal "null" text: a first
     * visit (tutorial flag false) sets the flag and shows the tutorial, and a later visit goes to
     * sign-in. With a token, the flag is also set so the tutorial never appears for this user, and
     * the token is posted to continue the session.
     */
    private void checkTutorial(String refreshToken) {
        MLog.hidden(TAG + ", checkTutorial... refreshToken=" + refreshToken);
        if (Utils.isEmpty(refreshToken) || refreshToken.equals("null")) {
            Boolean tutorial = Utility.getReadPref(this).getBooleanValue("tutorial");
            if (!tutorial) {
                // go to Tutorial page
                MLog.hidden(TAG + ", checkTutorial : call gotoTutorial");
                Utility.getSavedPref(MainActivity.this).saveBoolean("tutorial", true);
                gotoTutorial();
            } else {
                // go to Auth Sign In
                MLog.hidden(TAG + ", checkTutorial : call gotoAuth");
                gotoAuthSign();
            }
        } else {
            MLog.hidden(TAG + ", checkTutorial : postRefreshToken");
            Utility.getSavedPref(MainActivity.this).saveBoolean("tutorial", true);
            postRefreshToken(refreshToken);
        }
    }

    private void postRefreshToken(String refreshToken) {
        MLog.hidden(TAG + ", postRefreshToken...");

        // Its response goes to the REQUEST_POST_REFRESH_TOKEN case, which saves the result and
        // then fetches the profile.
        requestType = REQUEST_POST_REFRESH_TOKEN;

        ServerRequest serverRequest = ServerRequest.getSharedServerRequest();
        serverRequest.postRefreshToken(this, this, refreshToken);
    }

    private void getProfile() {
        MLog.hidden(TAG + ", getProfile...");

        // Its response goes to the REQUEST_GET_PROFILE case, which parses the profile and then
        // registers the device token.
        requestType = REQUEST_GET_PROFILE;

        String accessToken = Utility.getReadPref(MainActivity.this).getStringValue("access_token");

        ServerRequest serverRequest = ServerRequest.getSharedServerRequest();
        serverRequest.getProfile(MainActivity.this, MainActivity.this, accessToken);
    }

    private void postDeviceToken() {
        MLog.hidden(TAG + ", [fcm] postDeviceToken...");

        requestType = REQUEST_POST_ADD_DEVICE_TOKEN;

        // With no FCM token there is nothing to register, so the request is skipped and the
        // dashboard opens directly.
        if (!Utils.isEmpty(Constants.g_deviceToken)) {
            String accessToken = Utils.guardNull(Utility.getReadPref(MainActivity.this).getStringValue("access_token"));

            MLog.hidden(TAG + ", [fcm] postDeviceToken : call postDeviceToken. Constants.g_deviceToken=" + Constants.g_deviceToken + ", accessToken=" + accessToken);
            ServerRequest serverRequest = ServerRequest.getSharedServerRequest();
            serverRequest.postDeviceToken(this, this, accessToken, Constants.g_deviceToken);
        } else {
            gotoDashboard();
        }
    }

    /**
     * Forwards deep-link extras from the launching intent. A "post" type carries its id, and a
     * "user" type carries id and username. The id defaults to -1 when absent. Any other type,
     * including null, is passed through alone.
     */
    private void gotoDashboard() {
        MLog.hidden(TAG + ", gotoDashboard...");

        // go to dashboard
        Intent intent = new Intent(MainActivity.this, DashboardActivity.class);

        String type = getIntent().getStringExtra("type");
        if (type != null && type.equals("post")) {
            int postId = getIntent().getIntExtra("id", -1);

            intent.putExtra("type", type);
            intent.putExtra("id", postId);
        } else if (type != null && type.equals("user")) {
            int userId = getIntent().getIntExtra("id", -1);
            String username = getIntent().getStringExtra("username");

            intent.putExtra("type", type);
            intent.putExtra("id", userId);
            intent.putExtra("username", username);
        } else {
            intent.putExtra("type", type);
        }

        startActivity(intent);
        // Finishing here keeps this launch screen out of the back stack. The fade transition
        // applies to this activity swap.
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Entry point for sign-in, reached from checkTutorial() and from every failed request.
     */
    void gotoAuthSign() {
        MLog.hidden(TAG + ", gotoAuthSign...");
        Intent intent = new Intent(MainActivity.this, AuthSignMainActivity.class);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Only checkTutorial() calls this, and only after setting the tutorial flag, so the tutorial
     * opens at most once per stored flag.
     */
    void gotoTutorial() {
        MLog.hidden(TAG + ", gotoTutorial...");
        Intent intent = new Intent(MainActivity.this, TutorialActivity.class);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Forwards the same deep-link extras as gotoDashboard(), but to IntroQuizActivity.
     */
    private void gotoIntroQuiz() {
        MLog.hidden(TAG + ", gotoIntroQuiz...");

        Intent intent = new Intent(MainActivity.this, IntroQuizActivity.class);

        String type = getIntent().getStringExtra("type");
        if (type != null && type.equals("post")) {
            int postId = getIntent().getIntExtra("id", -1);

            intent.putExtra("type", type);
            intent.putExtra("id", postId);
        } else if (type != null && type.equals("user")) {
            int userId = getIntent().getIntExtra("id", -1);
            String username = getIntent().getStringExtra("username");

            intent.putExtra("type", type);
            intent.putExtra("id", userId);
            intent.putExtra("username", username);
        } else {
            intent.putExtra("type", type);
        }

        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void succeeded(JSONObject objResult) {
        // A null result is only logged and stops the launch chain at this step.
        if (objResult == null) {
            MLog.hidden(TAG + ", succeeded : objResult is null");
            return;
        }

        // Each case starts the next step: refresh-token lookup to checkTutorial, refresh-token
        // post to save and get the profile, profile to parse and post the device token, and
        // device-token post to the dashboard.
        switch (requestType) {
            case REQUEST_GET_REFRESH_TOKEN: {
                String refreshToken = Utils.guardNull(objResult.optString("refresh_token"));
                checkTutorial(refreshToken);
                break;
            }
            case REQUEST_POST_REFRESH_TOKEN: {
                Utility.saveRefreshToken(this, objResult);

                getProfile();
                break;
            }
            case REQUEST_GET_PROFILE: {
                ParseUtility.parsingProfileData(MainActivity.this, objResult);

                postDeviceToken();
                break;
            }
            case REQUEST_POST_ADD_DEVICE_TOKEN: {
                gotoDashboard();
                break;
            }
        }
    }

    /**
     * Only logs, and no step of the launch chain continues from an array response.
     */
    @Override
    public void succeedGetArray(JSONArray objResult) {
        MLog.hidden(TAG + ", succeedGetArray...");
    }

    /**
     * Any failure at any step of the chain sends the user to sign-in, whatever the error code.
     */
    @Override
    public void failed(String strError, int errorCode) {
        MLog.hidden(TAG + ", failed... strError=" + strError + ", errorCode=" + errorCode);

        gotoAuthSign();
    }
}
