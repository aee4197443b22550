/*
 * Main notification settings screen: a master push switch, an email and SMS switch, and seven rows
 * that each open a more specific notification settings activity. It loads both flags from the
 * account settings endpoint when the screen opens and saves each toggle as a patch for a single
 * key, caching the server values in isNotification and isEmailAndSms. refreshNotification and
 * refreshEmailAndSMS are the only methods that move the switches, and the master one also shows or
 * hides five of the rows. As on the follower screen, requestType, mIsSwitchOn and mNotifyKey let
 * succeeded replay a request after a token refresh.
 */
package com.star.pibbledev.main_E_more.setting.B_notification;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.star.pibbledev.A_PIBBLE_BASE.BaseActivity;
import com.star.pibbledev.R;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.network.RequestListener;
import com.star.pibbledev.services.network.ServerRequest;
import com.star.pibbledev.utils.MLog;
import com.suke.widget.SwitchButton;

import org.json.JSONArray;
import org.json.JSONObject;

public class SettingNotificationHomeActivity extends BaseActivity implements View.OnClickListener, RequestListener, SwitchButton.OnCheckedChangeListener {
    private static final String TAG = "pbbSettingNotificationHomeActivity";
    private final static String REQUEST_GET_PUSH_SETTINGS = "request_get_push_settings";
    private static final String REQUEST_PATCH_UPDATE_PUSH_SETTING = "request_patch_update_push_setting";

    /**
     * Cached server values. After onCreate only parsePushSettings changes them; the switch
     * listener compares against them, and the failure and offline paths put the screen back to
     * them.
     */
    boolean isNotification;
    boolean isEmailAndSms;

    String requestType;
    boolean mIsSwitchOn;
    String mNotifyKey;

    SwitchButton check_notification, check_email_sms;
    ImageButton img_back;

    /**
     * Of these rows, promotionFunding and walletActivity are never hidden by refreshNotification;
     * the other five follow the master switch.
     */
    RelativeLayout relative_postComments, relative_followerFriend, relative_profile, relative_messageRoom, relative_promotionFunding, relative_walletActivity, relative_account;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_notification_home);
        setLightStatusBar();

        img_back = findViewById(R.id.img_back);
        img_back.setOnClickListener(this);

        relative_postComments = findViewById(R.id.relative_postComments);
        relative_postComments.setOnClickListener(this);
        relative_followerFriend = findViewById(R.id.relative_followerFriend);
        relative_followerFriend.setOnClickListener(this);
        relative_profile = findViewById(R.id.relative_profile);
        relative_profile.setOnClickListener(this);
        relative_messageRoom = findViewById(R.id.relative_messageRoom);
        relative_messageRoom.setOnClickListener(this);
        relative_promotionFunding = findViewById(R.id.relative_promotionFunding);
        relative_promotionFunding.setOnClickListener(this);
        relative_walletActivity = findViewById(R.id.relative_walletActivity);
        relative_walletActivity.setOnClickListener(this);
        relative_account = findViewById(R.id.relative_account);
        relative_account.setOnClickListener(this);

        check_notification = findViewById(R.id.check_notification);
        check_notification.setOnCheckedChangeListener(this);
        check_email_sms = findViewById(R.id.check_email_sms);
        check_email_sms.setOnCheckedChangeListener(this);

        // Set to true before the two refresh calls because the listener is already attached:
        // setChecked(true) with the cache also true falls into neither branch of onCheckedChanged,
        // so no patch is sent. Until the load answers, or for good if offline, both switches show
        // on and every row is visible.
        isNotification = true;
        isEmailAndSms = true;
        refreshNotification(isNotification);
        refreshEmailAndSMS(isEmailAndSms);

        getPushSettings();
    }

    private void getPushSettings() {
        // When offline it returns before showHUD, leaving the screen at the true defaults set in
        // onCreate.
        if (!Utility.isOnNetwork(this)) return;

        showHUD();

        requestType = REQUEST_GET_PUSH_SETTINGS;

        // With an expired token the refresh response comes back to succeeded, which saves it and
        // calls this method again.
        if (Utility.isLifeToken(this)) {
            String accessToken = Utility.getReadPref(this).getStringValue("access_token");
            ServerRequest.getSharedServerRequest().getAccountSettings(this, this, accessToken);
        } else {
            Utility.requestRefreshToken(this, this);
        }
    }

    private void patchUpdatePushSetting(boolean isTrue, String keySetting) {
        if (!Utility.isOnNetwork(this)) {
            // A switch can't be moved inside its own listener, so it goes back once that returns.
            img_back.post(() -> {
                refreshNotification(isNotification);
                refreshEmailAndSMS(isEmailAndSms);
            });
            return;
        }

        showHUD();

        // Kept so the same patch can be sent again after a token refresh.
        mIsSwitchOn = isTrue;
        mNotifyKey = keySetting;

        requestType = REQUEST_PATCH_UPDATE_PUSH_SETTING;
        if (Utility.isLifeToken(this)) {
            String accessToken = Utility.getReadPref(this).getStringValue("access_token");
            ServerRequest.getSharedServerRequest().patchUpdateAccountSetting(this, this, accessToken, mIsSwitchOn, null, mNotifyKey);
        } else {
            Utility.requestRefreshToken(this, this);
        }
    }


    /**
     * Applies one state to the master switch and to the rows it controls: true gives VISIBLE,
     * false gives GONE, which also frees the rows' layout space. The null checks skip views that
     * are not bound yet.
     */
    void refreshNotification(boolean _isOn) {
        MLog.h(TAG + ", refreshStatusNoti.. checked=" + _isOn);

        if (check_notification != null) check_notification.setChecked(_isOn);

        int visible = View.GONE;
        if (_isOn) visible = View.VISIBLE;

        if (relative_postComments != null) relative_postComments.setVisibility(visible);

        if (relative_followerFriend != null) relative_followerFriend.setVisibility(visible);

        if (relative_profile != null) relative_profile.setVisibility(visible);

        if (relative_messageRoom != null) relative_messageRoom.setVisibility(visible);

        if (relative_account != null) relative_account.setVisibility(visible);
    }

    void refreshEmailAndSMS(boolean _isOn) {
        MLog.h(TAG + ", refreshStatusEmail.. checked=" + _isOn);

        if (check_email_sms == null) return;

        check_email_sms.setChecked(_isOn);
    }

    private void parsePushSettings(JSONObject objData) {
        if (objData == null) return;

        // Both branches read the same keys and repaint. Unlike the follower screen, a patch
        // response here also repaints the switches. A key missing from the response reads as false
        // through optBoolean.
        if (requestType.equals(REQUEST_GET_PUSH_SETTINGS)) {
            isNotification = objData.optBoolean("allow_push_notification");
            isEmailAndSms = objData.optBoolean("allow_email_and_sms_notification");

            MLog.h(TAG + ", parsePushSettings(GET)* : isNotification=" + isNotification + ", isEmailAndSms=" + isEmailAndSms);

            refreshNotification(isNotification);
            refreshEmailAndSMS(isEmailAndSms);
        } else if (requestType.equals(REQUEST_PATCH_UPDATE_PUSH_SETTING)) {
            isNotification = objData.optBoolean("allow_push_notification");
            isEmailAndSms = objData.optBoolean("allow_email_and_sms_notification");

            MLog.h(TAG + ", parsePushSettings(UPDATE)+ : isNotification=" + isNotification + ", isEmailAndSms=" + isEmailAndSms);

            refreshNotification(isNotification);
            refreshEmailAndSMS(isEmailAndSms);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
    }

    /**
     * The back button closes with the finish animations; each row opens its screen with the
     * forward slide animations, and this screen stays on the back stack.
     */
    @Override
    public void onClick(View v) {
        if (v == img_back) {
            finish();
            overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
        } else if (v == relative_postComments) {
            Intent intent = new Intent(this, SettingNotificationPostAndCommentActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
        } else if (v == relative_followerFriend) {
            Intent intent = new Intent(this, SettingNotificationFollowingAndFriendsActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
        } else if (v == relative_profile) {
            Intent intent = new Intent(this, SettingNotificationProfileActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
        } else if (v == relative_messageRoom) {
            Intent intent = new Intent(this, SettingNotificationMessageRoomActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
        } else if (v == relative_promotionFunding) {
            Intent intent = new Intent(this, SettingNotificationPromotionAndFundingActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
        } else if (v == relative_walletActivity) {
            Intent intent = new Intent(this, SettingNotificationWalletActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
        } else if (v == relative_account) {
            Intent intent = new Intent(this, SettingNotificationAccountActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
        }
    }

    @Override
    public void onCheckedChanged(SwitchButton view, boolean isChecked) {
        if (view == check_notification) {
            if (isChecked && !isNotification) {
                // OFF->ON request
                patchUpdatePushSetting(true, "allow_push_notification");
                // The rows follow the switch at once, before the server answers. Example: cached
                // true, the user turns the switch off, patch(false) is sent and five rows become
                // GONE; if the patch fails, failed calls refreshNotification(true) and the rows
                // come back.
                refreshNotification(true);
            } else if (!isChecked && isNotification) {
                // ON->OFF request
                patchUpdatePushSetting(false, "allow_push_notification");
                refreshNotification(false);
            }
        } else if (view == check_email_sms) {
            // The email and SMS switch controls no rows, so only the patch is sent here.
            if (isChecked && !isEmailAndSms) {
                // OFF->ON request
                patchUpdatePushSetting(true, "allow_email_and_sms_notification");
            } else if (!isChecked && isEmailAndSms) {
                // ON->OFF request
                patchUpdatePushSetting(false, "allow_email_and_sms_notification");
            }
        }
    }

    @Override
    public void succeeded(JSONObject objResult) {
        // A valid token means this is the settings response; otherwise it is the refresh response,
        // whose token is saved before the pending request is replayed.
        if (Utility.isLifeToken(this)) {
            hideHUD();

            parsePushSettings(objResult);
        } else {
            Utility.saveRefreshToken(this, objResult);

            switch (requestType) {
                case REQUEST_GET_PUSH_SETTINGS:
                    getPushSettings();
                    break;
                case REQUEST_PATCH_UPDATE_PUSH_SETTING:
                    patchUpdatePushSetting(mIsSwitchOn, mNotifyKey);
                    break;
            }
        }
    }

    @Override
    public void succeedGetArray(JSONArray objResult) {

    }

    @Override
    public void failed(String strError, int errorCode) {
        hideHUD();

        Utility.parseError(this, strError);
        // Restores after any failed request, load or patch; after a failed load the cache still
        // holds the true defaults or the values from an earlier load.
        refreshNotification(isNotification);
        refreshEmailAndSMS(isEmailAndSms);
    }
}
