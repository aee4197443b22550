/*
 * Checks the notification home screen and its seven sub-screens against the stub server. Each
 * change is verified in the user's settings held by the store (me.settings), not only in the UI.
 * Switches are driven with synthetic touch events and checkboxes with clicks. awaitSetting then
 * waits for the server's value and lets the reply reach the screen. Each test must assign me from
 * openSettings before awaitSetting reads it. The last two tests cover a change made with an
 * expired token, which is sent after one token refresh, and a change made offline, which snaps
 * back without any PATCH request.
 */
package com.star.pibbledev.main_E_more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;

import com.star.pibbledev.R;
import com.star.pibbledev.main_E_more.setting.B_notification.SettingNotificationAccountActivity;
import com.star.pibbledev.main_E_more.setting.B_notification.SettingNotificationFollowingAndFriendsActivity;
import com.star.pibbledev.main_E_more.setting.B_notification.SettingNotificationHomeActivity;
import com.star.pibbledev.main_E_more.setting.B_notification.SettingNotificationMessageRoomActivity;
import com.star.pibbledev.main_E_more.setting.B_notification.SettingNotificationPostAndCommentActivity;
import com.star.pibbledev.main_E_more.setting.B_notification.SettingNotificationProfileActivity;
import com.star.pibbledev.main_E_more.setting.B_notification.SettingNotificationPromotionAndFundingActivity;
import com.star.pibbledev.main_E_more.setting.B_notification.SettingNotificationWalletActivity;
import com.star.pibbledev.services.global.Utility;
import com.suke.widget.SwitchButton;

import org.junit.Test;

import stubserver.Store;

/** Notification preferences: the home screen and its seven sub-screens keep their choices on the server. */
public class NotificationSettingsTest extends SettingsTestBase {

    private Store.User me;

    /** Taps a switch as a finger does and lets its animation end. */
    private void tapSwitch(int id) {
        // A down event at the switch's centre, then an up 40 ms later. runClock(600) then advances
        // the clock past the switch animation so that isChecked reflects the new position.
        SwitchButton button = view(id);
        long now = SystemClock.uptimeMillis();
        float x = button.getWidth() / 2f, y = button.getHeight() / 2f;
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, x, y, 0);
        button.dispatchTouchEvent(down);
        button.dispatchTouchEvent(up);
        runClock(600);
        idle();
    }

    /** Waits until the server holds this value of the user's setting and the screen has its answer. */
    private void awaitSetting(String key, Object value) {
        // Polls the server-side settings until the key holds exactly this value: Boolean false for
        // switches, or a string such as "off" for choice boxes.
        idleUntil(key + " = " + value, () -> value.equals(me.settings.opt(key)));
        quiet();
    }

    /** Opens a sub-screen from the notification home and waits for its settings. */
    private <T extends Activity> void open(int row, Class<T> screen) {
        click(row);
        follow(screen);
        awaitLoaded();
    }

    /** Waits until the screen has read the settings (its progress HUD is gone) and its switches moved. */
    /** From Settings: the notification screen, once it shows the server's settings. */
    private void openNotifications() {
        click(R.id.relative_notification);
        follow(SettingNotificationHomeActivity.class);
        awaitLoaded();
    }

    private void awaitLoaded() {
        // A loading screen shows a progress dialog, so the settings count as read once no dialog
        // remains. The extra 600 ms lets the switches animate to the stored values before they are
        // read.
        idleUntil("the settings", () -> dialog() == null);
        runClock(600);
    }

    private void close() {
        click(R.id.img_back);
        dropFinished();
    }

    private boolean checked(int id) {
        View view = view(id);
        // The screens mix SwitchButton and CheckBox widgets; any other view type would fail the
        // cast.
        return view instanceof SwitchButton ? ((SwitchButton) view).isChecked() : ((CheckBox) view).isChecked();
    }

    @Test
    public void setNotificationPreferencesOnEveryScreen() {
        me = openSettings("notify");
        openNotifications();
        // A new account starts with push and email/SMS notifications on.
        assertTrue(checked(R.id.check_notification));
        assertTrue(checked(R.id.check_email_sms));

        tapSwitch(R.id.check_email_sms);
        awaitSetting("allow_email_and_sms_notification", false);

        open(R.id.relative_postComments, SettingNotificationPostAndCommentActivity.class);
        assertTrue(checked(R.id.switch_upvotedPost));
        tapSwitch(R.id.switch_upvotedPost);
        awaitSetting("allow_push_notification_upvoted_post", false);
        tapSwitch(R.id.switch_createdShopPost);
        awaitSetting("allow_push_notification_created_shop_post", false);
        close();

        open(R.id.relative_followerFriend, SettingNotificationFollowingAndFriendsActivity.class);
        tapSwitch(R.id.switch_requestArrived);
        awaitSetting("allow_push_notification_friend_request_arrived", false);
        close();

        open(R.id.relative_profile, SettingNotificationProfileActivity.class);
        assertTrue(checked(R.id.check_profileUpdated_friend));
        // The profile boxes form one choice: picking "off" stores the string "off" and unchecks
        // "friend".
        click(R.id.check_profileUpdated_off);
        awaitSetting("allow_push_notification_profile_updated", "off");
        assertFalse(checked(R.id.check_profileUpdated_friend));
        close();

        open(R.id.relative_messageRoom, SettingNotificationMessageRoomActivity.class);
        tapSwitch(R.id.switch_chatNewMessage);
        awaitSetting("allow_push_notification_chat_new_message", false);
        close();

        open(R.id.relative_promotionFunding, SettingNotificationPromotionAndFundingActivity.class);
        click(R.id.check_newPromotion_every);
        awaitSetting("allow_push_notification_new_promotion", "everyone");
        assertFalse(checked(R.id.check_newPromotion_friend));
        // tapping the chosen box again leaves it chosen and sends nothing
        long patches = count("PATCH /account/settings");
        click(R.id.check_newPromotion_every);
        settle(100);
        assertTrue(checked(R.id.check_newPromotion_every));
        assertEquals(patches, count("PATCH /account/settings"));
        tapSwitch(R.id.switch_funding);
        awaitSetting("allow_push_notification_funding_contributed", false);
        close();

        open(R.id.relative_walletActivity, SettingNotificationWalletActivity.class);
        tapSwitch(R.id.switch_walletWithdraw);
        awaitSetting("allow_push_notification_wallet_withdraw", false);
        // Each switch maps to its own key, so turning off withdrawals leaves deposits on.
        assertTrue(checked(R.id.switch_walletDeposit));
        close();

        open(R.id.relative_account, SettingNotificationAccountActivity.class);
        click(R.id.check_nameChanged_off);
        awaitSetting("allow_push_notification_account_username_changed", "off");
        tapSwitch(R.id.switch_passwordChanged);
        awaitSetting("allow_push_notification_account_password_changed", false);
        close();

        // push off hides the rows that depend on it
        tapSwitch(R.id.check_notification);
        awaitSetting("allow_push_notification", false);
        // Only rows that depend on push are hidden; the wallet row stays visible.
        assertEquals(View.GONE, view(R.id.relative_postComments).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.relative_walletActivity).getVisibility());
        close();

        // the next visit shows what the server kept
        openNotifications();
        assertFalse(checked(R.id.check_notification));
        assertFalse(checked(R.id.check_email_sms));
        // The profile row is also hidden on reload, since push was stored as off.
        assertEquals(View.GONE, view(R.id.relative_profile).getVisibility());
        open(R.id.relative_walletActivity, SettingNotificationWalletActivity.class);
        assertFalse(checked(R.id.switch_walletWithdraw));
        // A switch never touched keeps its default, so the reload shows stored values, not values
        // left over on the screen.
        assertTrue(checked(R.id.switch_walletPincodeChanged));
    }

    @Test
    public void aSwitchAfterTheTokenExpiredIsSentAfterTheRefresh() {
        me = openSettings("notifyexp");
        openNotifications();
        open(R.id.relative_messageRoom, SettingNotificationMessageRoomActivity.class);
        String oldToken = Utility.getReadPref(app).getStringValue("access_token");
        // The refresh count is taken before the expiry so the check below can demand exactly one
        // refresh for this change.
        long refreshes = count("POST /account/auth/refresh-tokens -> 200");

        Utility.getSavedPref(app).saveString("expires_in", "1"); // time passed: the access token ran out
        tapSwitch(R.id.switch_chatNewMessage);
        awaitSetting("allow_push_notification_chat_new_message", false);
        assertEquals(refreshes + 1, count("POST /account/auth/refresh-tokens -> 200"));
        // A new access token was saved, and the setting still arrived (checked above), so the
        // PATCH was sent with the refreshed token.
        assertFalse(oldToken.equals(Utility.getReadPref(app).getStringValue("access_token")));
        assertFalse(checked(R.id.switch_chatNewMessage));
    }

    @Test
    public void aSwitchTurnedWhileOfflineGoesBack() {
        me = openSettings("notifyoff");
        openNotifications();
        open(R.id.relative_messageRoom, SettingNotificationMessageRoomActivity.class);
        long patches = count("PATCH /account/settings");

        // The Robolectric shadow reports no active network to the app.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setDefaultNetworkActive(false);
        tapSwitch(R.id.switch_chatNewMessage);
        // The switch is back on after its tap, and the home's push switch likewise below. The
        // offline tap is undone, not kept as if saved.
        assertTrue(checked(R.id.switch_chatNewMessage));
        close();
        tapSwitch(R.id.check_notification);
        assertTrue(checked(R.id.check_notification));
        assertEquals(View.VISIBLE, view(R.id.relative_postComments).getVisibility());
        // No PATCH was sent for either offline change.
        assertEquals(patches, count("PATCH /account/settings"));
    }
}
