/*
 * Shows toasts and dialogs on whatever activity PibbleApplication reports as current, driven by
 * Messages whose what code picks the dialog kind and whose obj carries its arguments.
 * handleMessage waits briefly for an activity, then runs processMsg, which unpacks obj by position
 * and calls one of the show methods; a failure clears the remembered dialogs and the message is
 * tried at most three times. The confirm variants route button, cancel and dismiss events into a
 * ConfirmListener, whose waitResult lets another thread block until the user answers. The latest
 * toast, alert and confirm dialog are kept in fields, and the two button-text variants dismiss the
 * previous confirm dialog before building a new one.
 */
package com.star.pibbledev.A_PIBBLE_BASE;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.star.pibbledev.R;
import com.star.pibbledev.services.global.Constants;
import com.star.pibbledev.utils.Utils;

public class ActHandler extends Handler {
  private static final String TAG = "pbbActHandler";
  /**
   * Last toast shown; reset() drops these references after a failure but hides nothing already on
   * screen.
   */
  private Toast notify;
  private AlertDialog alert;
  /**
   * Last confirm dialog built by any confirm variant; opening one of the button-text variants
   * closes whatever dialog this holds.
   */
  private AlertDialog confirmAlert;

  /**
   * Shared negative-button listener for variants that take none; cancel() fires the dialog's
   * cancel listener, which for showConfirm and the hyperlink variant is the ConfirmListener, so
   * Cancel reaches a waiter as BUTTON_NEGATIVE.
   */
  DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
    public void onClick(DialogInterface dialog, int id) {
      dialog.cancel();
    }
  };

  public void handleMessage(Message msg) {
    // Holding this monitor is required for wait(); without it wait throws
    // IllegalMonitorStateException, which the catch blocks below would turn into a silent return.
    synchronized (this) {

      // process messages only if activity is available

      if ( PibbleApplication.getInstance().getCurrentActivity()== null)
      {
        try {
          // Timed pause of up to 500 ms to let an activity come to the front; if none is current
          // afterwards, or the pause is interrupted, the message is dropped.
          wait(500);
          if ( PibbleApplication.getInstance().getCurrentActivity() == null ) {
            return;
          }
        }
        catch (Exception e) {
          return;
        }
      }

      // Three attempts in all: the first success returns, and after the third failure the message
      // is discarded without notice.
      for (int retry = 0; retry < 3; retry++) {

        try
        {

          processMsg(msg);
          return; // break success or exit
        } catch (Exception ex) {

          // Forgets the remembered toast and dialogs before the next attempt; a ClassCastException
          // or NullPointerException from a malformed obj lands here and is retried like any other
          // failure.
          reset(); // reset to continue

          Log.e(TAG,
                  (PibbleApplication.getInstance().getCurrentActivity()!=null) ?
                         PibbleApplication.getInstance().getCurrentActivity().toString(): TAG, ex);
          try {
            // 100 ms pause between attempts; an interrupt ends the retries.
            wait(100);
          }
          catch (Exception e)
          {
            return;
          }
        }
      }
    }
  }

  /**
   * Unpacks msg.obj by position for each what code and calls the matching show method; codes not
   * listed are ignored. A wrong obj type, a short array or a null Boolean flag throws, and
   * handleMessage catches it.
   */
  private void processMsg (Message msg)
  {
        // dialog message handler

          Activity act = PibbleApplication.getInstance().getCurrentActivity();

          switch (msg.what) {
              case Constants.SHOW_NOTI: // makeText
                if (act!=null)
                {
                  // obj may be any object; its toString() is the toast text, so a null obj throws
                  // NullPointerException.
                  notify = Toast.makeText(act, msg.obj.toString(), Toast.LENGTH_LONG);
                  notify.show();
                }
                break;

              case Constants.SHOW_ALERT: // show alert message
                // obj must be a String array of at least two entries: title, then message.
                String[] arg11 = (String[]) msg.obj;
                showAlert(arg11[0], arg11[1]);
                break;

              case 16: // confirm message with callback
                // Layout: title, message, ConfirmListener, Boolean positiveOnly; the Boolean is
                // unboxed, so a null there throws.
                Object[] arg16 = (Object[]) msg.obj;
                showConfirm(
                        (String) arg16[0],
                        (String) arg16[1],
                        (ConfirmListener) arg16[2],
                        (Boolean) arg16[3]);
                break;

              case 17: // confirm message with hyperlink
                // Same first four entries as code 16, then the URL and the link's display text.
                Object[] arg17 = (Object[]) msg.obj;
                showConfirmWithHyperlink(
                        (String) arg17[0],
                        (String) arg17[1],
                        (ConfirmListener) arg17[2],
                        (Boolean) arg17[3],
                        (String) arg17[4],
                        (String) arg17[5]
                );
                break;
              case 18: // confirm message with button texts
                Object[] arg18 = (Object[]) msg.obj;
                showConfirmWidthBtnText(
                        (String) arg18[0],  // title
                        (String) arg18[1],  // msg
                        (ConfirmListener) arg18[2],  //confirmListener
                        (DialogInterface.OnClickListener) arg18[3],  //cancelListener
                        (String) arg18[4],  //positive button text
                        (String) arg18[5]  //negative button text
                );
                break;
              case 20: // cancelable confirm message with button texts
                Object[] arg20 = (Object[]) msg.obj;
                // Same six-entry layout as code 18; only the dialog's cancel handling differs.
                showConfirmWidthBtnTextCancelable(
                        (String) arg20[0],  // title
                        (String) arg20[1],  // msg
                        (ConfirmListener) arg20[2],  //confirmListener
                        (DialogInterface.OnClickListener) arg20[3],  //cancelListener
                        (String) arg20[4],  //positive button text
                        (String) arg20[5]  //negative button text
                );
                break;
              case 21: // confirm message with cancelable option
                Object[] arg21 = (Object[]) msg.obj;
                showConfirmOnly(
                        (String) arg21[0],  // title
                        (String) arg21[1],  // msg
                        (ConfirmListener) arg21[2],  //confirmListener
                        (Boolean) arg21[3], //positiveOnly
                        (Boolean) arg21[4]  //cancelable
                );
                break;

          }
  }

  /**
   * Only drops references; dialogs already showing stay open and still call their listeners.
   */
  private void reset() {
    notify = null;
    alert = null;
    confirmAlert = null;
  }

  /**
   * Builds an OK dialog, plus a Cancel button unless positiveOnly, and wires the ConfirmListener
   * to the OK click, cancel and dismiss, so any way the dialog closes wakes waitResult: OK gives
   * BUTTON_POSITIVE, Cancel or back gives BUTTON_NEGATIVE, and the dismiss that follows keeps that
   * value. With no current activity it returns without calling the listener.
   */
  private void showConfirm(
          String title,
          String msg,
          ConfirmListener confirmListener,
          boolean positiveOnly)
  {
    Activity act = PibbleApplication.getInstance().getCurrentActivity();
    if (act==null)
      return ;

    AlertDialog.Builder confirmBuilder = new AlertDialog.Builder(act);

    if (!positiveOnly)
    {
      // The builder message is a placeholder; the real text is set on the dialog after create().
      confirmBuilder.setMessage("")
              .setCancelable(true)
              .setNegativeButton(act.getString(R.string.cancel),
                      cancelListener);
    }
    confirmAlert = confirmBuilder.create();
    confirmAlert.setButton(
            DialogInterface.BUTTON_POSITIVE,
            act.getString(R.string.ok),
            confirmListener);

    confirmAlert.setOnCancelListener(confirmListener);
    confirmAlert.setOnDismissListener(confirmListener);

    if (title != null)
      confirmAlert.setTitle(title);

    confirmAlert.setMessage(msg);
    // show() fails when the activity's window token is no longer valid; reporting a cancel then
    // releases any thread blocked in waitResult.
    try {
      confirmAlert.show();
    } catch ( WindowManager.BadTokenException e) {
      Log.e(TAG, "WindowManager.BadTokenException e = " + e.getMessage());
      confirmListener.onCancel(confirmAlert); // not shown: a thread in waitResult gets BUTTON_NEGATIVE
    } catch (Exception e) {
      Log.e(TAG, "showConfirm Exception e = " + e.getMessage());
      confirmListener.onCancel(confirmAlert);
    }
  }

  /**
   * Like showConfirm, but no cancel listener is attached to the dialog: closing it by back key or
   * the Cancel button reaches the ConfirmListener only through onDismiss, which marks a response
   * and leaves response at its earlier value. With isCancelable false there is no Cancel button
   * and only OK can close the dialog.
   */
  private void showConfirmOnly(
          String title,
          String msg,
          ConfirmListener confirmListener,
          boolean positiveOnly,
          boolean isCancelable)
  {
    Activity act = PibbleApplication.getInstance().getCurrentActivity();
    if (act==null)
      return ;

    AlertDialog.Builder confirmBuilder = new AlertDialog.Builder(act);

    if (!positiveOnly)
    {
      if (isCancelable)
      {
        confirmBuilder.setMessage("")
                .setCancelable(true)
                .setNegativeButton(act.getString(R.string.cancel),
                        cancelListener);
      }
      else
      {
        confirmBuilder.setMessage("")
                .setCancelable(false)
                .setOnCancelListener(null);
      }
    }
    else
    {
      if (isCancelable)
      {
        confirmBuilder.setMessage("")
                .setCancelable(true)
                .setNegativeButton(act.getString(R.string.cancel),
                        cancelListener);
      }
      else
      {
        confirmBuilder.setMessage("")
                .setCancelable(false)
                .setOnCancelListener(null);
      }
    }
    confirmAlert = confirmBuilder.create();
    confirmAlert.setButton(
            DialogInterface.BUTTON_POSITIVE,
            act.getString(R.string.ok),
            confirmListener);
    confirmAlert.setOnDismissListener(confirmListener);

    if (title != null)
      confirmAlert.setTitle(title);

    confirmAlert.setMessage(msg);
    try {
      confirmAlert.show();
    } catch ( WindowManager.BadTokenException e) {
      Log.e(TAG, "WindowManager.BadTokenException e = " + e.getMessage());
      confirmListener.onCancel(confirmAlert);
    } catch (Exception e) {
      Log.e(TAG, "showConfirm Exception e = " + e.getMessage());
      confirmListener.onCancel(confirmAlert);
    }
  }

  /*
   * @desc Alert show
   */
  private void showAlert(String title,
                         String msg) {
    Activity act = PibbleApplication.getInstance().getCurrentActivity();
    if (act==null)
      return ;

    // A plain message with one OK button that dismisses it; no result is reported to any caller,
    // and a failed show() is not caught here but by the retry loop in handleMessage.
    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(act);
    alertBuilder.setMessage("")
            .setCancelable(true)
            .setPositiveButton(act.getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                      public void onClick(DialogInterface dialog,
                                          int id) {
                        dialog.dismiss();
                      }
                    });

    alert = alertBuilder.create();

    if (title != null)
      alert.setTitle(title);

    alert.setMessage(msg);

    alert.show();
  }

  /*
   * @desc Confirm With URL.
   */

  public void showConfirmWithHyperlink(
          String title,
          String msg,
          ConfirmListener confirmListener,
          boolean positiveOnly,
          String URL,
          String titleURL)
  {
    Activity act = PibbleApplication.getInstance().getCurrentActivity();
    if (act==null)
      return ;
    // An empty message ends the call with no dialog and no listener call.
    if ( Utils.isEmpty(msg) )
      return ;

    AlertDialog.Builder confirmBuilder = new AlertDialog.Builder(act);

    if (!positiveOnly)
    {
      confirmBuilder.setMessage("")
              .setCancelable(true)
              .setNegativeButton(act.getString(R.string.cancel),
                      cancelListener);
    }
    confirmAlert = confirmBuilder.create();
    confirmAlert.setButton(
            DialogInterface.BUTTON_POSITIVE,
            act.getString(R.string.ok),
            confirmListener);

    confirmAlert.setOnCancelListener(confirmListener);
    confirmAlert.setOnDismissListener(confirmListener);

    if (title != null)
      confirmAlert.setTitle(title);

    // Without a URL the dialog is an ordinary confirm; with one, a long message is shortened and a
    // tappable link is added under it.
    if ( URL != null )
    {
      String linkText = "";

      // Example: a 200-character message becomes its first 160 characters plus "...", 163 in all;
      // the cut applies only when a URL is given.
      if ( msg.length() > 160 )
      {
        msg = Utils.trySubstring( msg, 0, 160 ) + "...";
      }
      // Link text falls back to the URL itself when titleURL is empty, so a URL alone shows the
      // address as the link.
      linkText = ( Utils.isEmpty( titleURL ) ) ? URL : titleURL;
      String text = "<a href=\"" + URL + "\">" + linkText + "</a>";
      TextView tv = new TextView(act);
      tv.setGravity(Gravity.CENTER);
      tv.setTextSize(20);
      tv.setPadding(3, 0, 3, 10);
      tv.setText(Html.fromHtml(text));
      // LinkMovementMethod makes the anchor respond to taps; without it the link renders but does
      // nothing.
      tv.setMovementMethod(LinkMovementMethod.getInstance());
      confirmAlert.setView(tv);
    }

    confirmAlert.setMessage(msg);

    // Unlike the other confirm variants, a failure here is not turned into a cancel; it propagates
    // to handleMessage, which retries.
    confirmAlert.show();
  }

  /*
   * @desc callback type confirm message
   */

  public static class ConfirmListener
          implements DialogInterface.OnClickListener,
          DialogInterface.OnCancelListener,
          DialogInterface.OnDismissListener {
    /**
     * onClick stores the button constant passed as which, onCancel stores BUTTON_NEGATIVE, and onDismiss keeps
     * the earlier value and only marks that a response arrived.
     */
    int response;
    /**
     * Set by all three callbacks and checked by waitResult, so an answer that arrives before
     * waitResult is called is not lost.
     */
    boolean hasResponse;
    private void reset()
    {
      this.response = -1;
      this.hasResponse = false;
    }
    /**
     * Synchronized so the write and notifyAll happen under the monitor that waitResult waits on.
     */
    public synchronized void onClick(DialogInterface dialog, int which) {
      response = which;
      hasResponse = true;
      notifyAll();
    }

    public synchronized void onCancel(DialogInterface dialog) {
      response = DialogInterface.BUTTON_NEGATIVE;
      hasResponse = true;
      notifyAll();
    }

    /**
     * Wakes a waiter even when no click or cancel callback fired, as when a replaced dialog is
     * closed with dismiss().
     */
    public synchronized void onDismiss(DialogInterface dialog) {
        hasResponse = true;
        notifyAll();
    }

    /**
     * Blocks the calling thread until a callback has fired, then returns the stored button
     * constant. Dialog callbacks run on the thread that shows the dialog, so this must be called
     * from another thread; blocking that thread would stop the callbacks that wake it.
     */
    public synchronized int waitResult() throws InterruptedException {
      if (!hasResponse)
        this.wait(); // waiting positive or negative
      return response;
    }
  }

  /*
   * @desc callback type confirm message with button text
   */

  private void showConfirmWidthBtnText(
          String title,
          String msg,
          ConfirmListener confirmListener,
          DialogInterface.OnClickListener cancelListener,
          String postiveBtnText,
          String negativeBtnText)
  {
    Activity act = PibbleApplication.getInstance().getCurrentActivity();
    if (act==null)
      return ;

    AlertDialog.Builder confirmBuilder = new AlertDialog.Builder(act);

    // An empty negativeBtnText leaves only the positive button; when present, the negative button
    // reports to the cancelListener argument, which shadows the field of that name, not to
    // confirmListener.
    if (!Utils.isEmpty(negativeBtnText))
    {
      confirmBuilder.setMessage("")
              .setCancelable(true)
              .setNegativeButton(negativeBtnText,
                      cancelListener);
    }
    // Dismissing the previous dialog fires its dismiss listener, if one was attached, so a thread
    // waiting on that dialog's ConfirmListener is released before the new dialog replaces it.
    if ( confirmAlert != null )
      confirmAlert.dismiss();
    confirmAlert = confirmBuilder.create();
    confirmAlert.setButton(
            DialogInterface.BUTTON_POSITIVE,
            postiveBtnText,
            confirmListener);
    // Back key and outside taps can't close this dialog, and confirmListener is wired only to the
    // positive click, or gets a cancel when show() fails.
    confirmAlert.setCancelable(false);

    if (title != null)
      confirmAlert.setTitle(title);

    confirmAlert.setMessage(msg);
    try {
      confirmAlert.show();
    } catch ( WindowManager.BadTokenException e) {
      Log.e(TAG, "WindowManager.BadTokenException e = " + e.getMessage());
      confirmListener.onCancel(confirmAlert);
    } catch (Exception e) {
      Log.e(TAG, "showConfirm Exception e = " + e.getMessage());
      confirmListener.onCancel(confirmAlert);
    }
  }

  /**
   * Same as showConfirmWidthBtnText except that the dialog is cancelable.
   */
  private void showConfirmWidthBtnTextCancelable(
          String title,
          String msg,
          ConfirmListener confirmListener,
          DialogInterface.OnClickListener cancelListener,
          String postiveBtnText,
          String negativeBtnText)
  {
    Activity act = PibbleApplication.getInstance().getCurrentActivity();
    if (act==null)
      return ;

    AlertDialog.Builder confirmBuilder = new AlertDialog.Builder(act);

    if (!Utils.isEmpty(negativeBtnText))
    {
      confirmBuilder.setMessage("")
              .setCancelable(true)
              .setNegativeButton(negativeBtnText,
                      cancelListener);
    }
    if ( confirmAlert != null )
      confirmAlert.dismiss();
    confirmAlert = confirmBuilder.create();
    confirmAlert.setButton(
            DialogInterface.BUTTON_POSITIVE,
            postiveBtnText,
            confirmListener);
    // The back key closes this one; it reaches confirmListener through onCancel as BUTTON_NEGATIVE.
    confirmAlert.setCancelable(true);
    confirmAlert.setOnCancelListener(confirmListener);

    if (title != null)
      confirmAlert.setTitle(title);

    confirmAlert.setMessage(msg);
    try {
      confirmAlert.show();
    } catch ( WindowManager.BadTokenException e) {
      Log.e(TAG, "WindowManager.BadTokenException e = " + e.getMessage());
      confirmListener.onCancel(confirmAlert);
    } catch (Exception e) {
      Log.e(TAG, "showConfirm Exception e = " + e.getMessage());
      confirmListener.onCancel(confirmAlert);
    }
  }
}
