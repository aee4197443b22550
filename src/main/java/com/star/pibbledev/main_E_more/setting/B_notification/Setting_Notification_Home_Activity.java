/*
 * Runs the notification settings home screen: two switches control push and email/SMS
 * notifications, and seven rows open screens for each notification category. On creation it wires
 * every view to this activity's listeners and then asks the server for the current settings.
 * Turning a switch sends a patch for one setting key. Both requests store their kind in
 * requestType, which the response callbacks read to choose how to parse the reply, or which
 * request to repeat after a token refresh.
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
import com.suke.widget.SwitchButton;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own click listener, switch listener and server response listener, so every callback
 * below routes on the view or on requestType.
 */
public class Setting_Notification_Home_Activity extends BaseActivity implements View.OnClickListener, RequestListener, SwitchButton.OnCheckedChangeListener {

    /** Variables */
    ImageButton img_back;
    RelativeLayout relative_postComments, relative_followerFriend, relative_profile, relative_messageRoom, relative_promotionFunding, relative_walletActivity, relative_account;
    SwitchButton check_mute, check_email_sms;
    /**
     * requestType names the request in flight; mNotifyKey, together with mIsSwitchOn, keeps the
     * last patch's arguments so it can be sent again after a token refresh.
     */
    String requestType, mNotifyKey;
    /**
     * isNotification and isEmailAndSms mirror the values last read from the server, and
     * onCheckedChanged compares switch states against them.
     */
    boolean isNotification, isEmailAndSms, mIsSwitchOn;
    private static final String REQUEST_PATCH_UPDATE_PUSH_SETTiNG = "request_patch_update_push_setting";
    private static final String REQUEST_GET_PUSH_SETTINGS = "request_get_push_settings";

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

        check_mute = findViewById(R.id.check_mute);
        check_mute.setOnCheckedChangeListener(this);

        check_email_sms = findViewById(R.id.check_email_sms);
        check_email_sms.setOnCheckedChangeListener(this);

        // Called last, after both switches are bound, because the response handler sets their
        // checked state.
        getPushSettings();
    }

    /**
     * Get push settings of user from server
     */
    private void getPushSettings() {
        // Set before either branch, so a reply to the token refresh is also matched to this
        // request and the fetch is repeated.
        requestType = REQUEST_GET_PUSH_SETTINGS;
        // When the token is no longer alive, a refresh is requested instead, and succeeded calls
        // this method again once the new token is saved.
        if (Utility.isLifeToken(this)) {
            String access_token = Utility.getReadPref(this).getStringValue("access_token");
            ServerRequest.getSharedServerRequest().getAccountSettings(this, this, access_token);
        }
        else Utility.requestRefreshToken(this, this);
    }

    /**
     * Patch update push setting API
     *
     * @param isSwitchOn   new value of the setting
     * @param notifyKey    key of the setting to update
     */
    private void patchUpdatePushSetting(boolean isSwitchOn, String notifyKey) {
        // Stored in fields rather than only passed on, because after a token refresh succeeded
        // repeats the call with these values.
        mIsSwitchOn = isSwitchOn;
        mNotifyKey = notifyKey;
        requestType = REQUEST_PATCH_UPDATE_PUSH_SETTiNG;
        if (Utility.isLifeToken(this)) {
            String access_token = Utility.getReadPref(this).getStringValue("access_token");
            ServerRequest.getSharedServerRequest().patchUpdateAccountSetting(this, this, access_token, mIsSwitchOn, null, mNotifyKey);
        }
        else Utility.requestRefreshToken(this, this);
    }

    /** Parse data from server */
    private void parsePushSettings(JSONObject data) {
        // A null reply leaves the flags and switches unchanged.
        if (data == null) return;
        // check type of request
        if (requestType.equals(REQUEST_GET_PUSH_SETTINGS)) {
            // optBoolean yields false when a key is missing, so an absent setting shows as
            // switched off.
            isNotification = data.optBoolean("allow_push_notification");                 // check_mute
            isEmailAndSms = data.optBoolean("allow_email_and_sms_notification");         // check_email_sms
            // The flags are assigned before setChecked, so if the switch reports the change,
            // onCheckedChanged finds it equal to the stored value and sends no patch.
            check_mute.setChecked(isNotification);                      // check_mute
            check_email_sms.setChecked(isEmailAndSms);                  // check_email_sms
        }
        else if (requestType.equals(REQUEST_PATCH_UPDATE_PUSH_SETTiNG)) {
            // A patch reply refreshes only the flags; the switch already shows the user's choice.
            // A key missing from the reply reads as false.
            isNotification = data.optBoolean("allow_push_notification");
            isEmailAndSms = data.optBoolean("allow_email_and_sms_notification");
        }
    }

    /** Override onBackPressed */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // The finish_out/finish_in pair is the closing animation, the same one the back button in
        // onClick uses.
        overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
    }

    /** On Click Listener */
    @Override
    public void onClick(View view) {
        // Views are matched by reference to the fields bound in onCreate; a view that matches none
        // does nothing.
        if (view == img_back) {
            finish();
            overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
        }
        // relative_postComments
        else if (view == relative_postComments) {
            Intent intent = new Intent(this, Setting_Notification_PostAndComment_Activity.class);
            startActivity(intent);
            // Each category row opens its own screen with the trans_in/trans_out opening
            // animation.
            overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
        }
        // relative_followerFriend
        else if (view == relative_followerFriend) {
            Intent intent = new Intent(this, Setting_Notification_FollowingAndFriends_Activity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
        }
        // relative_profile
        else if (view == relative_profile) {
            Intent intent = new Intent(this, Setting_Notification_Profile_Activity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
        }
        // relative_messageRoom
        else if (view == relative_messageRoom) {
            Intent intent = new Intent(this, Setting_Notification_MessageRoom_Activity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
        }
        // relative_promotionFunding
        else if (view == relative_promotionFunding) {
            Intent intent = new Intent(this, Setting_Notification_PromotionAndFunding_Activity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
        }
        // relative_walletActivity
        else if (view == relative_walletActivity) {
            Intent intent = new Intent(this, Setting_Notification_Wallet_Activity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
        }
        // relative_account
        else if (view == relative_account) {
            Intent intent = new Intent(this, Setting_Notification_Account_Activity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
        }
    }

    /** Switch On Off Listener */
    @Override
    public void onCheckedChanged(com.suke.widget.SwitchButton view, boolean isChecked) {
        if (view == check_mute) {
            // A patch is sent only when the switch differs from the last server value. For
            // example, the user turns push on while isNotification is false, so true is sent. A
            // setChecked(true) made after the flag is already true sends nothing.
            if (isChecked && !isNotification) {
                patchUpdatePushSetting(true, "allow_push_notification");
            }
            else if (!isChecked && isNotification) {
                patchUpdatePushSetting(false, "allow_push_notification");
            }
        }
        else if (view == check_email_sms) {
            // Same rule for the email/SMS switch, compared against isEmailAndSms.
            if (isChecked && !isEmailAndSms) {
                patchUpdatePushSetting(true, "allow_email_and_sms_notification");
            }
            else if (!isChecked && isEmailAndSms) {
                patchUpdatePushSetting(false, "allow_email_and_sms_notification");
            }
        }
    }

    /** Server Response Delegate */
    @Override
    public void succeeded(JSONObject data) {
        // A live token means data is the reply to the settings request. Otherwise data is taken as
        // the refresh reply: it is saved, and the request named by requestType is sent again.
        if (Utility.isLifeToken(this)) {
            parsePushSettings(data);
        }
        else {
            Utility.saveRefreshToken(this, data);
            // String switch over requestType; a value matching neither case leaves the request
            // unrepeated.
            switch (requestType) {
                case REQUEST_GET_PUSH_SETTINGS:
                    getPushSettings();
                    break;
                case REQUEST_PATCH_UPDATE_PUSH_SETTiNG:
                    patchUpdatePushSetting(mIsSwitchOn, mNotifyKey);
                    break;
            }
        }
    }

    /**
     * This screen makes no request that returns an array.
     */
    @Override
    public void succeedGetArray(JSONArray data) {}

    @Override
    public void failed(String error, int errorCode) {
        // With a live token the error text goes to Utility.parseError; otherwise the failure is
        // handed to Utility.isNetworkOffline, and its return value is not used.
        if (Utility.isLifeToken(this)) {
            Utility.parseError(this, error);
        }
        else {
            Utility.isNetworkOffline(this);
        }
    }
}
