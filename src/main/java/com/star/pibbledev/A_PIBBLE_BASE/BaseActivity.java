/*
 * Base for the app's activities: each instance gets its own ActHandler, installs a crash handler,
 * prepares a spinner overlay and tracks whether it is in the foreground. A static flag, set and
 * cleared through static methods, marks a program exit; callProgramExit sets it, finishes the
 * activity and posts MSG_PROGRAM_EXIT to PibbleApplication's handler, at once or after a delay.
 */
package com.star.pibbledev.A_PIBBLE_BASE;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.star.pibbledev.R;
import com.star.pibbledev.services.crashthread.CrashExceptionHandler;
import com.star.pibbledev.utils.MLog;
import com.star.pibbledev.utils.Utils;

import java.util.ArrayList;

public class BaseActivity extends AppCompatActivity {
  protected ActHandler actHandler;

  public static ArrayList<Activity> aryActivity = new ArrayList<>();
  protected boolean showing = false;

  private static boolean bFinished = false; // for finish program
  private final static String TAG = "pbbBaseActivity";

  @Override
  protected void attachBaseContext(Context newBase) {
    // Every screen shows the language saved in Settings, not only MainActivity.
    super.attachBaseContext(MainActivity.wrap(newBase));
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    actHandler = new ActHandler();
    // Replaced on every onCreate, so the process-wide handler is bound to the most recently
    // created activity.
    Thread.setDefaultUncaughtExceptionHandler(new CrashExceptionHandler(this));

    setProgressHUD();

    MLog.h(TAG + ", onCreate=" +   this.getClass().getName());
  }

  @Override
  protected void onResume() {
    super.onResume();
    // showing is true only between onResume and onPause.
    showing = true;
  }

  @Override
  protected void onPause() {
    super.onPause();
    showing = false;
  }

  /**
   * Custom progress loading view
   */
  private KProgressHUD kProgressHUD;
  /**
   * Builds the overlay during onCreate; showHUD and hideHUD do nothing before it exists, and their
   * isShowing checks make repeated calls no-ops.
   */
  protected void setProgressHUD() {
    kProgressHUD = KProgressHUD.create(this)
            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
            .setMaxProgress(100)
            .setDimAmount(0.2f)
            .setBackgroundColor(Color.TRANSPARENT);
  }

  public void showHUD() {
    if (kProgressHUD == null) return;
    if (!kProgressHUD.isShowing()) kProgressHUD.show();
  }

  public void hideHUD() {
    if (kProgressHUD == null) return;
    if (kProgressHUD.isShowing()) kProgressHUD.dismiss();
  }

  /**
   * Default theme setting Light Theme
   */
  public void setLightStatusBar() {
    int flags = getWindow().getDecorView().getSystemUiVisibility();
    // OR keeps the existing system UI flags and adds the dark status-bar icon flag.
    flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
    getWindow().getDecorView().setSystemUiVisibility(flags);
    getWindow().setStatusBarColor(ContextCompat.getColor(this,R.color.white));
  }

  public static void setFinished() {
    bFinished = true;
    MLog.h("setFinished");
  }

  public static void clearFinished() {
    bFinished = false;
    MLog.h("clearFinished");
  }

  /**
   * Process Exit
   * @param toastMsg => toast shown before exit (close delay 1000, else 500)
   */
  public void callProgramExit( String toastMsg) {
    if ( !Utils.isEmpty( toastMsg ) ) {
      PibbleApplication.showToast( toastMsg );
      callProgramExit( 1000 );
    } else {
      callProgramExit( 500 );
    }
  }

  protected void callProgramExit( int closeInterval ) {
    MLog.i( getClass().getSimpleName() + ", procExit() closeInterval=" + closeInterval );
    // The flag is static, so it stays set for every activity until clearFinished() is called.
    BaseActivity.setFinished();
    finish();

    Message msg = new Message();
    msg.what = PibbleApplication.MSG_PROGRAM_EXIT;
    msg.obj = getClass().getSimpleName();
    // A closeInterval of 0 or less posts at once; 1000 delays delivery by one second while
    // finish() proceeds.
    if ( closeInterval <= 0 )
      PibbleApplication.handler.sendMessage( msg );
    else
      PibbleApplication.handler.sendMessageDelayed( msg, closeInterval );
  }
}
