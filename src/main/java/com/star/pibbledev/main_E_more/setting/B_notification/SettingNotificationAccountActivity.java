/*
 * Loads two account push-notification settings from the server and lets the user change them: a
 * switch for password changes and a pair of checkboxes, "off" or "friends_and_following", for
 * username changes. Each control change sends a PATCH only when the new value differs from the
 * last known value. This keeps programmatic setChecked calls from sending requests. The
 * requestType field records which request is pending, so that after an expired token has been
 * refreshed in succeeded the same request is sent again with its saved arguments.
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

public class SettingNotificationAccountActivity extends BaseActivity implements View.OnClickListener, RequestListener, SwitchButton.OnCheckedChangeListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Tags stored in requestType so succeeded and failed know which request a response belongs to.
     */
    private static final String REQUEST_GET_ACCOUNT_SETTINGS = "request_get_account_settings";
    private static final String REQUEST_PATCH_UPDATE_ACCOUNT_SETTING = "request_patch_update_account_setting";

    ImageButton img_back;
    SwitchButton switch_passwordChanged;
    CheckBox check_nameChanged_off, check_nameChanged_friend;

    /**
     * Holds only the most recently started request, so one request is expected in flight at a
     * time.
     */
    private String requestType;
    /**
     * isPasswordChanged is the last value read from the server; mIsSwitchOn and the two strings
     * below keep the PATCH arguments for a replay after a token refresh.
     */
    boolean isPasswordChanged, mIsSwitchOn;
    String str_nameChanged, mNotifyMessage, mNotifyKey;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_notification_account);
        setLightStatusBar();

        img_back = findViewById(R.id.img_back);     img_back.setOnClickListener(this);
        switch_passwordChanged = findViewById(R.id.switch_passwordChanged);
        switch_passwordChanged.setOnCheckedChangeListener(this);
        check_nameChanged_off = findViewById(R.id.check_nameChanged_off);
        check_nameChanged_off.setOnCheckedChangeListener(this);
        check_nameChanged_friend = findViewById(R.id.check_nameChanged_friend);
        check_nameChanged_friend.setOnCheckedChangeListener(this);

        getAccountSettings();
    }

    private void getAccountSettings() {
        // When offline nothing is sent and no HUD is shown, so the controls keep their layout
        // defaults.
        if (Utility.isOnNetwork(this)) {
            showHUD();
            requestType = REQUEST_GET_ACCOUNT_SETTINGS;
            // With an expired token, a refresh is requested first, and succeeded then calls this
            // method again because requestType is still the GET tag.
            if (Utility.isLifeToken(this)) {
                String access_token = Utility.getReadPref(this).getStringValue("access_token");
                ServerRequest.getSharedServerRequest().getAccountSettings(this, this, access_token);
            }
            else Utility.requestRefreshToken(this, this);
        }
    }

    private void patchUpdateAccountSetting(boolean isOn, String message, String key) {
        if (Utility.isOnNetwork(this)) {
            showHUD();
            // The arguments are saved before the token check so the replay in succeeded can reuse
            // them.
            mIsSwitchOn = isOn;     mNotifyMessage = message;     mNotifyKey = key;
            requestType = REQUEST_PATCH_UPDATE_ACCOUNT_SETTING;
            if (Utility.isLifeToken(this)) {
                String access_token = Utility.getReadPref(this).getStringValue("access_token");
                ServerRequest.getSharedServerRequest().patchUpdateAccountSetting(this, this, access_token, mIsSwitchOn, mNotifyMessage, mNotifyKey);
            }
            else Utility.requestRefreshToken(this, this);
        }
        else switch_passwordChanged.post(() -> switch_passwordChanged.setChecked(isPasswordChanged));     // offline: the switch goes back once its listener has returned
    }
    private void parseAccountSettings(JSONObject jsonObject) {
        if (jsonObject == null) return;

        // Both values are reread on every parsed response, including a PATCH response, which moves
        // the baseline the listeners compare against; missing keys give false and "".
        isPasswordChanged = jsonObject.optBoolean("allow_push_notification_account_password_changed");
        str_nameChanged = jsonObject.optString("allow_push_notification_account_username_changed");    // off / friends_and_following

        // Only the GET response pushes values into the widgets; the listeners fire, but each value
        // already equals its baseline, so no PATCH is sent.
        if (requestType.equals(REQUEST_GET_ACCOUNT_SETTINGS)) {
            switch_passwordChanged.setChecked(isPasswordChanged);
            // Any other value leaves both checkboxes as they were.
            switch (str_nameChanged) {
                case "off":
                    check_nameChanged_off.setChecked(true);     break;
                case "friends_and_following":
                    check_nameChanged_friend.setChecked(true);      break;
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
    public void onClick(View view) {
        if (view == img_back) {
            finish();
            overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
        }
    }

    @Override
    public void onCheckedChanged(SwitchButton view, boolean isChecked) {
        // Sends a request only for a real change from the server value; isPasswordChanged itself
        // is updated only when a response is parsed.
        if (view == switch_passwordChanged) {
            if (isChecked && !isPasswordChanged)            patchUpdateAccountSetting(true, null, "allow_push_notification_account_password_changed");      // isChecked : off -> on
            else if (!isChecked && isPasswordChanged)       patchUpdateAccountSetting(false, null, "allow_push_notification_account_password_changed");     // isChecked : on -> off
        }
    }
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (compoundButton == check_nameChanged_off) {
            // str_nameChanged is set before the PATCH so the re-entrant setChecked calls below see
            // the new choice, and the other box's resulting uncheck sends nothing. Here isOn is
            // fixed at false and the choice travels as the message.
            if (isChecked && !"off".equals(str_nameChanged)) {
                str_nameChanged = "off";
                patchUpdateAccountSetting(false, str_nameChanged, "allow_push_notification_account_username_changed");
            }
            // Keeps radio behaviour: tapping the already checked "off" box unchecks it,
            // str_nameChanged is still "off", so it is checked again.
            if ("off".equals(str_nameChanged)) {
                check_nameChanged_off.setChecked(true);
                check_nameChanged_friend.setChecked(false);
            }
        }
        else if (compoundButton == check_nameChanged_friend) {
            if (isChecked && !"friends_and_following".equals(str_nameChanged)) {
                str_nameChanged = "friends_and_following";
                patchUpdateAccountSetting(false, str_nameChanged, "allow_push_notification_account_username_changed");
            }
            if ("friends_and_following".equals(str_nameChanged)) {
                check_nameChanged_friend.setChecked(true);
                check_nameChanged_off.setChecked(false);
            }
        }
    }

    @Override
    public void succeeded(JSONObject objResult) {
        // With a live token, objResult is the settings response; otherwise it is taken as the
        // refresh-token response, which is saved before the pending request is repeated.
        if (Utility.isLifeToken(this)) {
            hideHUD();      parseAccountSettings(objResult);
        }
        else {
            Utility.saveRefreshToken(this, objResult);
            switch (requestType) {
                case REQUEST_GET_ACCOUNT_SETTINGS:
                    getAccountSettings();       break;
                case REQUEST_PATCH_UPDATE_ACCOUNT_SETTING:
                    patchUpdateAccountSetting(mIsSwitchOn, mNotifyMessage, mNotifyKey);       break;
            }
        }
    }
    @Override
    public void failed(String strError, int errorCode) {
        hideHUD();
        // The switch goes back to the server value; its listener then sees no change and sends
        // nothing.
        if (REQUEST_PATCH_UPDATE_ACCOUNT_SETTING.equals(requestType)) switch_passwordChanged.setChecked(isPasswordChanged);
        Utility.parseError(this, strError);
    }
    @Override
    public void succeedGetArray(JSONArray objResult) {

    }
}
