/*
 * Holds process-wide static settings and helpers. initGlobals fills the app name, package and
 * version fields and decides DEBUG_DUMP from the version name and a stored preference, so it must
 * run before buildInfoBody if the mails are to carry real version values. Three parallel 15-entry
 * color tables are indexed by values checked with checkEmoIndex or drawn by getRandomEmoIndex.
 * getLocale and getLanguage take the UI language from a saved preference and seed it from the
 * device locale on first use. The mail helpers build ACTION_SEND chooser intents to the addresses
 * in Running, and sendEmailWithLog attaches a cache file of recent log lines through a
 * FileProvider URI.
 */
package com.star.pibbledev.A_base;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;

import androidx.core.content.FileProvider;

import com.star.pibbledev.R;
import com.star.pibbledev.main_A_home.HomeMainFeedParams;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.utils.LogCollector;
import com.star.pibbledev.utils.MLog;
import com.star.pibbledev.utils.Utils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Globals {
  /**
   * These four stay empty or 0 until initGlobals assigns them.
   */
  public static String APP_NAME = "";
  public static String APP_PACKAGE_NAME = "";
  public static String programVersionName = "";
  public static int programVersionCode = 0;

  /**
   * Starts true; initGlobals may clear it and then set it again.
   */
  public static boolean  DEBUG_DUMP = true;

  public static final String APP_TAG = "pbb";
  private static final String TAG = APP_TAG + "Globals";

  /**
   * g_aryColors, g_aryBackColors and g_aryFontColors each hold 15 entries, so one index that
   * passes checkEmoIndex selects a matching entry in all three.
   */
  public static final int[] g_aryColors = new int[] {
      R.color.colorMain,
      R.color.golden_poppy,
      R.color.mandy,
      R.color.medium_slate_blue,
      R.color.vivid_violet,
      R.color.dark_violet,
      R.color.sunset_orange,
      R.color.persian_blue,
      R.color.razzmatazz,
      R.color.free_speech_magenta,
      R.color.medium_sea_green,
      R.color.dark_orchid,
      R.color.royal_blue,
      R.color.han_purple,
      R.color.electric_purple
  };

  public static final String[] g_aryBackColors = {
      "#00E3C0"
      ,"#FFC500"
      ,"#EA5455"
      ,"#7367F0"
      ,"#8C1BAB"
      ,"#9708CC"
      ,"#F55555"
      ,"#1B42BD"
      ,"#FA016D"
      ,"#D939CD"
      ,"#28C76F"
      ,"#9F44D3"
      ,"#3677FF"
      ,"#6018DD"
      ,"#B210FF"
  };

  public static final String[] g_aryFontColors = {
    "#FFFFFF"
  , "#FFFFFF"
  , "#FFFFFF"
  , "#FFFFFF"
  , "#FFFFFF"
  , "#FFFFFF"
  , "#FFFFFF"
  , "#FFFFFF"
  , "#FFFFFF"
  , "#FFFFFF"
  , "#FFFFFF"
  , "#FFFFFF"
  , "#FFFFFF"
  , "#FFFFFF"
  , "#FFFFFF"
  };

  public static int g_promotionColors[] = {
      R.color.colorMain,
      R.color.colorMain,
      R.color.colorMain,
      R.color.colorMain,
  };

  public static int g_promoteButtonBackground[] = {
      R.drawable.linear_square_colormain_5,
      R.drawable.linear_square_colormain_5,
      R.drawable.linear_square_colormain_5,
      R.drawable.linear_square_colormain_5
  };

  public static boolean hideNewChat = false;
  public static boolean hideMessageRoom = false;
  public static int MaxCommentDirectDisplayCount = 1;
  public static boolean showHiddenLog = false;
  public static boolean isDeveloperMode = false;

 public static HomeMainFeedParams mainFeedParams = null;


    public static final String KEY_IS_DEVELOPER_MODE = "IS_DEVELOPER_MODE";

    public static final String KEY_SHOW_HIDDEN_LOG = "SHOW_HIDDEN_LOG";
    public static final boolean DefaultMainPagerUserInputEnabled = false;

    /**
     * Checks only against g_aryColors: with 15 entries, 0 through 14 pass and -1 or 15 fail; a
     * null or empty table gives false for any index.
     */
    public static boolean checkEmoIndex(int idx) {
        if ( g_aryColors != null && g_aryColors.length > 0 ) {
            if ( idx >= 0 && idx < g_aryColors.length ) {
                return true;
            }
        }
        return false;
    }

  public static int getRandomEmoIndex() {
      if ( g_aryColors != null && g_aryColors.length > 0 ) {
          // Upper bound is length - 1, so with 15 colors the request is for a value between 0 and
          // 14.
          int ret = Utils.randInt(0, g_aryColors.length - 1);
        MLog.hidden(TAG + ", [ca] getRandomEmoIndex.. ret=" + ret);
        return ret;
      }
      // With an empty table it returns 0, which checkEmoIndex would then reject.
      return 0;
  }

  public static void initGlobals(Context context, Handler handler) {
    // Both flags come from saved preferences, and showHiddenLog is read here because the
    // DEBUG_DUMP decision below depends on it.
    showHiddenLog = Utility.getReadPref(context).getBooleanValue(KEY_SHOW_HIDDEN_LOG);
    isDeveloperMode = Utility.getReadPref(context).getBooleanValue(KEY_IS_DEVELOPER_MODE);
    APP_NAME = (String) context.getText(R.string.app_name);
    APP_PACKAGE_NAME = context.getPackageName();

    PackageInfo pInfo = Utils.getCurrentPackageInfo(context);
    programVersionName = pInfo.versionName;
    // The version fields read here also feed buildInfoBody and the rc/test check below.
    programVersionCode = pInfo.versionCode;

    // Debug dump stays on only for "rc" or "test" builds
    if ( !Utils.tryToLowerCase(programVersionName).contains("rc")
    && !Utils.tryToLowerCase(programVersionName).contains("test")
    ) {
      DEBUG_DUMP = false;
    }

    // Runs after the version check on purpose: a stored showHiddenLog turns DEBUG_DUMP back on
    // even when the version name contains neither substring.
    if ( showHiddenLog ) {
      DEBUG_DUMP = true;
      MLog.hidden(TAG + " initGlobals, showHiddenLog=" + showHiddenLog
              + ", Globals.DEBUG_DUMP=" + DEBUG_DUMP);
    }
  }

  /**
   * Returns "en" when getLocale fails and gives null, or when the locale's language code is empty.
   */
  public static String getLanguage(Context context) {
    Locale locale = getLocale(context);
    if(locale == null) return "en";
    String language = locale.getLanguage();
    if(Utils.isEmpty(language))language = "en";
    return language;
  }

  /**
   * The first call with no saved "language" stores the device's primary locale language, so later
   * calls keep that value even if the device locale changes. Any exception is logged and gives
   * null.
   */
  public static Locale getLocale(Context context) {
    Locale locale;
    try {
      String currentLanguage = Utility.getReadPref(context).getStringValue("language");
      if (Utils.isEmpty(currentLanguage)) {
        locale = context.getResources().getConfiguration().getLocales().get(0);
        Utility.getSavedPref(context).saveString("language", locale.getLanguage());
      } else {
        // Built from the stored language code alone, so the Locale has no country part.
        locale = new Locale(currentLanguage);
      }
    }
    catch(Exception ex)
    {
      MLog.hidden(TAG + ", getLocale exception! e=" + ex.getMessage());
      return null;
    }
    return locale;
  }

    /**
     * Only nttt with "d" appended reaches MLog.appendChunk.
     */
    public static void comp(String TAG, String nttt, String localttt) {
        MLog.appendChunk(nttt + "d");
    }

    /**
     * Shared footer for both mail methods, with lines for version, device, OS, saved email and
     * username. The version parts print as empty and 0 if initGlobals has not run. The email and
     * username come from saved preferences.
     */
    static String buildInfoBody(Context act) {
    return act.getString(R.string.setting_support_mail_title)
            + "\n* " + act.getString(R.string.setting_support_mail_programversion) + ": " + programVersionName + "(" + programVersionCode + ")"
            + "\n* " + act.getString(R.string.setting_support_mail_deviceinfo) + ": " + android.os.Build.MANUFACTURER + "[" + android.os.Build.MODEL + "]"
            + "\n* " + act.getString(R.string.setting_support_mail_os) + ": " + android.os.Build.VERSION.RELEASE + "(" + android.os.Build.VERSION.SDK_INT + ")"
            + "\n* " + act.getString(R.string.setting_support_mail_mobile) + ": " + Utility.getReadPref(act).getStringValue("email")
            + "\n* " + act.getString(R.string.name_upper).replace(" ", "") + ": " + Utility.getReadPref(act).getStringValue("username")
            + "\n\n\n";
  }

    // SEND MAIL
    public static Intent createEmailIntent(String mailaddr, String subject, String body) {
        // ACTION_SEND with EXTRA_EMAIL as a one-element array, so any app that accepts a send can
        // offer to handle it.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("plain/text");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] { mailaddr });
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        return intent;
    }

    // SEND MAIL - ONLY EMAIL-TYPED APP
    public static Intent createOnlyEmailIntent(String mailaddr, String subject, String body) {
        // ACTION_SENDTO with mailto: data limits resolution to apps that handle the mailto scheme.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setType("plain/text");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] { mailaddr });
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        intent.setData(Uri.parse("mailto:" + mailaddr)); // or just "mailto:" for blank
        return intent;
    }

    /**
     * A null context is logged and ignored. An exception while building the intent is logged and
     * skips the chooser, and a failure to start the chooser is only logged.
     */
    public static void sendEmail(Context act) {
        Intent emailIntent = null;
        if ( act == null ) {
            MLog.error("sendEmail error! act is null!");
            return;
        }

        try {
            String mailaddr = Running.companyEmail;
            String subject = act.getText(R.string.app_name) + " " + act.getString(R.string.setting_support_requestmail);
            String body = act.getString(R.string.setting_support_requesttitle)
                    + "\n\n\n\n-----------\n"
                    + buildInfoBody(act);

            emailIntent = createEmailIntent(mailaddr, subject, body);
        } catch (Exception e) {
            MLog.error("sendEmail: emailIntent exception! e=" + e.getMessage());
        }

        if (emailIntent != null) {
            try {
                act.startActivity(
                        Intent.createChooser(
                                emailIntent,
                                act.getString(R.string.setting_support_sendmail)
                        )
                );
            } catch (Exception e) {
                MLog.error("sendEmail: startActivity exception! e=" + e.getMessage());
            }
        }
    }

    /**
     * Writes at most the last 1000 collected log lines to pbbLog.txt in the cache directory, then
     * opens a chooser whose mail carries that file as EXTRA_STREAM. The mail is skipped only when
     * the file object could not be made. An IOException while writing still leaves file set, so
     * the mail is offered with whatever the file holds.
     */
    public static void sendEmailWithLog(Context act) {
        Intent emailIntent = null;
        if ( act == null ) {
            MLog.error("sendEmailWidhLog error! act is null!");
            return;
        }

        // Goes on only when external storage reports MEDIA_MOUNTED; otherwise it just logs whether
        // the storage is read-only or unavailable.
        if ( isExternalStorageWritable() ) {
            File dir = null;
            try {
                String rootPath = "" + act.getCacheDir();
                dir = new File(rootPath);
                if (!dir.exists()) {
                    dir.mkdir();
                }

            } catch (Exception e) {
                MLog.error("sendEmailWithLog: file create exception! e=" + e.getMessage());
            }

            File file = null;
            if ( dir != null ) {
                try {
                    // The same name is used each time, so FileWriter overwrites the previous log.
                    file = new File(dir, "pbbLog.txt");

                    MLog.hidden(TAG + "*** sendEmailWithLog() - logFile : " + file);

                    try {
                        FileWriter fWriter = new FileWriter(file);

                        // Only the last 1000 collected log lines are written
                        ArrayList<String> lines = new LogCollector(act).collect();
                        int count = 0;
                        int sz = lines.size();
                        for (String line : lines) {
                            // With sz = 1500, lines at indices 500 through 1499 are written; when
                            // sz is at most 1000, every line is written.
                            if ( count >= sz - 1000 ) {
                                fWriter.write(line + "\n");
                            }
                            count++;
                        }

                        fWriter.close();
                    } catch (IOException e) {
                        MLog.error("sendEmailWidhLog: createNewFile exception! e=" + e.getMessage());

                    }

                } catch (Exception e) {
                    MLog.error("sendEmailWithLog: log collector exception! e=" + e.getMessage());
                }
            }


            if ( file != null ) {
                try {
                    // Unlike sendEmail, this mail goes to Running.techSupportEmail.
                    String mailaddr = Running.techSupportEmail;
                    String subject = act.getText(R.string.app_name) + " " + act.getString(R.string.setting_support_log);
                    String body = buildInfoBody(act);

                    emailIntent = createEmailIntent(mailaddr, subject, body);

                    // The authority must equal the package name plus ".fileprovider" as declared
                    // for the app's provider. getUriForFile throws IllegalArgumentException for a
                    // file outside the provider's paths, and the outer catch logs that.
                    Uri uri = FileProvider.getUriForFile(act, act.getPackageName() + ".fileprovider", file);
                    MLog.hidden("sendEmailWithLog uri=" + uri);
                    // setDataAndType replaces the "plain/text" type set by createEmailIntent with
                    // the resolver's type for the URI.
                    emailIntent.setAction(Intent.ACTION_SEND);
                    emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    emailIntent.setDataAndType(uri, act.getContentResolver().getType(uri));

                    if (emailIntent != null ) {
                        Intent intent = Intent.createChooser(
                                emailIntent,
                                act.getString(R.string.setting_support_sendmail));

                        // Let every app that can handle the chooser read the attached log file
                        List<ResolveInfo> resInfoList = act.getPackageManager()
                                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                        for (ResolveInfo resolveInfo: resInfoList) {
                            String packageName = resolveInfo.activityInfo.packageName;
                            act.grantUriPermission(
                                    packageName, uri,
                                    Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }



                        try {
                            // A missing handler or other start failure is only logged.
                            act.startActivity(intent);
                        } catch (Exception e) {
                            MLog.error("sendEmailWithLog: startActivity exception! e=" + e.getMessage());
                        }
                    }

                } catch (Exception e) {
                    MLog.error("sendEmailWithLog: emailIntent exception! e=" + e.getMessage());
                }
            }
        } else if (isExternalStorageReadable() ) {
            MLog.error("sendEmailWithLog: ExternalStorage 쓰기 권한 없음. 오직 read권한만!!!");
        } else {
            MLog.error("sendEmailWithLog: ExternalStorage 권한 없음");
        }
    }

    /**
     * True only in the MEDIA_MOUNTED state.
     */
    public static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    /**
     * Also accepts MEDIA_MOUNTED_READ_ONLY, which sendEmailWithLog uses to tell a read-only state
     * apart from no storage.
     */
    public static boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }
        return false;
    }


}
