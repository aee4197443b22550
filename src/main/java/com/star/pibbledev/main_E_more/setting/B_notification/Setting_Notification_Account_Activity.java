/*
 * Edits two account push-notification settings: a switch for password-change alerts and two
 * checkboxes that act as one choice ("off" or "friends_and_following") for username-change alerts.
 * onCreate fetches the current values, and each user change sends a PATCH naming the setting key.
 * Both calls report through the same RequestListener callbacks. requestType records which call is
 * pending, so if the token had expired and a refresh response arrives instead, succeeded can
 * replay that call. The replay uses the arguments cached in mIsSwitchOn, mNotifyMessage and
 * mNotifyKey.
 */
package com.star.pibbledev.main_E_more.setting.B_notification;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;

import com.star.pibbledev.A_PIBBLE_BASE.BaseActivity;
import com.star.pibbledev.R;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.network.RequestListener;
import com.star.pibbledev.services.network.ServerRequest;
import com.suke.widget.SwitchButton;

import org.json.JSONArray;
import org.json.JSONObject;

public class Setting_Notification_Account_Activity
        extends BaseActivity
        implements View.OnClickListener, RequestListener, SwitchButton.OnCheckedChangeListener, CompoundButton.OnCheckedChangeListener {

    ImageButton img_back;

    SwitchButton switch_passwordChanged;
    CheckBox check_nameChanged_off;
    CheckBox check_nameChanged_friend;

    /**
     * These hold the last known server values. The change handlers compare against them, so
     * setting a widget to match the cache sends no request.
     */
    boolean isPasswordChanged;
    String str_nameChanged;

    //request
    private static final String REQUEST_GET_ACCOUNT_SETTINGS = "request_get_account_settings";
    private static final String REQUEST_PATCH_UPDATE_ACCOUNT_SETTING = "request_patch_update_account_setting";


    /**
     * This is a single slot: a newer request overwrites it, and succeeded replays only the latest
     * one.
     */
    private String requestType;
    boolean mIsSwitchOn;
    String mNotifyMessage;
    String mNotifyKey;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_notification_account);

        setLightStatusBar();

        img_back = findViewById(R.id.img_back);
        img_back.setOnClickListener(this);

        switch_passwordChanged = findViewById(R.id.switch_passwordChanged);
        switch_passwordChanged.setOnCheckedChangeListener(this);

        check_nameChanged_off = findViewById(R.id.check_nameChanged_off);
        check_nameChanged_off.setOnCheckedChangeListener(this);

        check_nameChanged_friend = findViewById(R.id.check_nameChanged_friend);
        check_nameChanged_friend.setOnCheckedChangeListener(this);

        getAccountSettings();
    }

    /**
     * With a live token the fetch goes out directly. Otherwise a token refresh is requested, and
     * succeeded runs this method again once the new token is saved.
     */
    private void getAccountSettings() {
        requestType = REQUEST_GET_ACCOUNT_SETTINGS;
        if (Utility.isLifeToken(this)) {
            String strToken = Utility.getReadPref(this).getStringValue("access_token");
            ServerRequest.getSharedServerRequest().getAccountSettings(this, this, strToken);
        } else {
            Utility.requestRefreshToken(this, this);
        }
    }

    /**
     * The arguments are stored before branching because the refresh path needs them to resend the
     * same PATCH later.
     */
    private void patchUpdateAccountSetting(boolean isOn, String strNotifyMessage, String notifyKey) {
        mIsSwitchOn = isOn;
        mNotifyMessage = strNotifyMessage;
        mNotifyKey = notifyKey;
        requestType = REQUEST_PATCH_UPDATE_ACCOUNT_SETTING;
        if (Utility.isLifeToken(this)) {
            String strToken = Utility.getReadPref(this).getStringValue("access_token");
            ServerRequest.getSharedServerRequest().patchUpdateAccountSetting(this, this, strToken, mIsSwitchOn, mNotifyMessage, mNotifyKey);
        } else {
            Utility.requestRefreshToken(this, this);
        }
    }

    /**
     * Both GET and PATCH responses arrive here and overwrite the cache. Missing keys read as false
     * and "". Widgets are only set for the GET response, so a PATCH reply never re-toggles the UI.
     */
    private void parseAccountSettings(JSONObject jObj) {
        if (jObj == null) return;
        isPasswordChanged = jObj.optBoolean("allow_push_notification_account_password_changed");
        str_nameChanged = jObj.optString("allow_push_notification_account_username_changed");
        if (requestType.equals(REQUEST_GET_ACCOUNT_SETTINGS)) {
            switch_passwordChanged.setChecked(isPasswordChanged);
            // Any other value leaves both boxes unchecked. The setChecked calls fire the change
            // handlers, but the cache already matches, so no PATCH is sent.
            switch (str_nameChanged) {
                case "off":
                    check_nameChanged_off.setChecked(true);
                    break;
                case "friends_and_following":
                    check_nameChanged_friend.setChecked(true);
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
    }

    @Override
    public void onClick(View v) {
        // Leaving through the back button uses the same exit animation as onBackPressed.
        if (v == img_back) {
            finish();
            overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
        }
    }

    @Override
    public void onCheckedChanged(SwitchButton view, boolean isChecked) {
        if (view == switch_passwordChanged) {
            // A request is sent only when the switch differs from the cached value, so
            // setChecked() during load does not echo a PATCH.
            if (isChecked && !isPasswordChanged) {
                isPasswordChanged = true;
                patchUpdateAccountSetting(true, null, "allow_push_notification_account_password_changed");
            } else if (!isChecked && isPasswordChanged) {
                isPasswordChanged = false;
                patchUpdateAccountSetting(false, null, "allow_push_notification_account_password_changed");
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton view, boolean isChecked) {
        // Checking a box sends a PATCH only when it differs from the cache. The boxes are then
        // forced to match the cache, so unchecking the selected box re-checks it, which gives
        // radio-button behaviour. For example, with the cache at "off", checking the friend box
        // sets the cache to "friends_and_following", sends the PATCH, then unchecks "off". That
        // re-entry does nothing, because the cache is no longer "off".
        if (view == check_nameChanged_off) {
            if (isChecked) {
                if (!"off".equals(str_nameChanged)) {
                    str_nameChanged = "off";
                    // The chosen value travels in the message argument, with isOn passed as false.
                    patchUpdateAccountSetting(false, "off", "allow_push_notification_account_username_changed");
                }
            }
            if ("off".equals(str_nameChanged)) {
                check_nameChanged_off.setChecked(true);
                check_nameChanged_friend.setChecked(false);
            }
        } else if (view == check_nameChanged_friend) {
            if (isChecked) {
                if (!"friends_and_following".equals(str_nameChanged)) {
                    str_nameChanged = "friends_and_following";
                    patchUpdateAccountSetting(false, "friends_and_following", "allow_push_notification_account_username_changed");
                }
            }
            if ("friends_and_following".equals(str_nameChanged)) {
                check_nameChanged_friend.setChecked(true);
                check_nameChanged_off.setChecked(false);
            }
        }
    }

    /**
     * This screen does not use array responses.
     */
    @Override
    public void succeedGetArray(JSONArray jAry) {

    }

    @Override
    public void succeeded(JSONObject jObj) {
        // Token liveness separates a normal response from a refresh reply. With a live token, jObj
        // is a settings result. Otherwise it is saved as the new token and the request named by
        // requestType is sent again.
        if (Utility.isLifeToken(this)) {
            parseAccountSettings(jObj);
        } else {
            Utility.saveRefreshToken(this, jObj);
            switch (requestType) {
                case REQUEST_PATCH_UPDATE_ACCOUNT_SETTING:
                    patchUpdateAccountSetting(mIsSwitchOn, mNotifyMessage, mNotifyKey);
                    break;
                case REQUEST_GET_ACCOUNT_SETTINGS:
                    getAccountSettings();
                    break;
            }
        }
    }

    @Override
    public void failed(String strErr, int errCode) {
        // With a live token the error string goes to parseError. Otherwise the failure is handed
        // to isNetworkOffline.
        if (Utility.isLifeToken(this)) {
            Utility.parseError(this, strErr);
        } else {
            Utility.isNetworkOffline(this);
        }
    }
}
