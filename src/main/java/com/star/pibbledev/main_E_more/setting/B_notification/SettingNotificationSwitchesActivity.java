/*
 * Backs a notification settings screen whose subclass passes a layout, setting keys and switch
 * ids, where index i ties a key, a switch and a cached flag together. onCreate binds the switches
 * and sends a GET, and parseSettings fills the flags and moves the switches. A user toggle that
 * differs from its flag sends a PATCH; when the device is offline or the request fails, the switch
 * returns to its flag. When the token has expired, it is refreshed first, and succeeded replays
 * the pending request named by requestType.
 */
package com.star.pibbledev.main_E_more.setting.B_notification;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.star.pibbledev.A_PIBBLE_BASE.BaseActivity;
import com.star.pibbledev.R;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.network.RequestListener;
import com.star.pibbledev.services.network.ServerRequest;
import com.suke.widget.SwitchButton;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A screen of push notification switches (posts and comments, message rooms, wallet). Each switch
 * mirrors one boolean account setting; a user toggle sends one PATCH for that key.
 */
public abstract class SettingNotificationSwitchesActivity extends BaseActivity implements View.OnClickListener,
        RequestListener, SwitchButton.OnCheckedChangeListener {
    private static final String REQUEST_GET_SETTINGS = "request_get_settings";
    private static final String REQUEST_PATCH_UPDATE_SETTING = "request_patch_update_setting";

    private final int layoutId;
    /**
     * Setting keys, in the order of the switches in switchIds.
     */
    private final String[] settingKeys;
    /**
     * Must be as long as settingKeys, because the arrays are sized by the keys while onCreate
     * loops over the ids.
     */
    private final int[] switchIds;

    /**
     * The last values reported by the server, which are what a switch returns to on failure.
     */
    private final boolean[] settingValues;
    private final SwitchButton[] switches;

    /**
     * Only the latest request is tracked, and a new call overwrites it; it decides both the replay
     * after a token refresh and how parseSettings treats the response.
     */
    private String requestType;
    /**
     * mIsSwitchOn and mNotifyKey hold the pending PATCH so that it can be resent after a refresh
     * or undone on failure.
     */
    boolean mIsSwitchOn;
    String mNotifyKey;

    ImageButton img_back;

    protected SettingNotificationSwitchesActivity(int layoutId, String[] settingKeys, int[] switchIds) {
        this.layoutId = layoutId;
        this.settingKeys = settingKeys;
        this.switchIds = switchIds;
        // Every flag starts false until the GET result arrives.
        settingValues = new boolean[settingKeys.length];
        switches = new SwitchButton[settingKeys.length];
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutId);
        setLightStatusBar();

        img_back = findViewById(R.id.img_back);
        img_back.setOnClickListener(this);

        for (int i = 0; i < switchIds.length; i++) {
            switches[i] = findViewById(switchIds[i]);
            switches[i].setOnCheckedChangeListener(this);
        }

        getSettings();
    }

    private void getSettings() {
        // When offline, nothing loads, so the flags stay false and the switches keep their layout
        // state.
        if (!Utility.isOnNetwork(this)) return;

        showHUD();

        requestType = REQUEST_GET_SETTINGS;
        if (Utility.isLifeToken(this)) {
            String accessToken = Utility.getReadPref(this).getStringValue("access_token");
            ServerRequest.getSharedServerRequest().getAccountSettings(this, this, accessToken);
        } else {
            // The refreshed token comes back through succeeded, which then calls getSettings
            // again.
            Utility.requestRefreshToken(this, this);
        }
    }

    private void patchUpdateSetting(boolean isTrue, String keySetting) {
        if (!Utility.isOnNetwork(this)) {
            // A switch can't be moved inside its own listener, so it goes back once that returns.
            img_back.post(() -> restoreSwitch(keySetting));
            return;
        }

        showHUD();

        // Stored before the token check so that a replay after a refresh sends the same value and
        // key.
        mIsSwitchOn = isTrue;
        mNotifyKey = keySetting;

        requestType = REQUEST_PATCH_UPDATE_SETTING;
        if (Utility.isLifeToken(this)) {
            String accessToken = Utility.getReadPref(this).getStringValue("access_token");
            ServerRequest.getSharedServerRequest().patchUpdateAccountSetting(this, this, accessToken, mIsSwitchOn, null, mNotifyKey);
        } else {
            Utility.requestRefreshToken(this, this);
        }
    }

    private void restoreSwitch(String keySetting) {
        for (int i = 0; i < settingKeys.length; i++) {
            if (settingKeys[i].equals(keySetting)) {
                // setChecked fires onCheckedChanged, but the switch now equals its flag, so no new
                // request goes out.
                switches[i].setChecked(settingValues[i]);
            }
        }
    }

    private void parseSettings(JSONObject objData) {
        if (objData == null) return;

        // The flags are set before setChecked below. When the listener fires, flag and switch
        // already agree, so no request is sent.
        for (int i = 0; i < settingKeys.length; i++) {
            // A key missing from the response reads as false.
            settingValues[i] = objData.optBoolean(settingKeys[i]);
        }

        // Only the GET result moves the switches. A PATCH response just updates the cached flags.
        if (requestType.equals(REQUEST_GET_SETTINGS)) {
            for (int i = 0; i < switches.length; i++) {
                switches[i].setChecked(settingValues[i]);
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
        if (v == img_back) {
            finish();
            overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
        }
    }

    /**
     * For example, with a flag of false, turning the switch on gives true != false and sends a
     * PATCH, while restoring it to false gives false == false and sends nothing.
     */
    @Override
    public void onCheckedChanged(SwitchButton view, boolean isChecked) {
        for (int i = 0; i < switches.length; i++) {
            // A request goes out only when the switch differs from the cached flag.
            if (view == switches[i] && isChecked != settingValues[i]) {
                patchUpdateSetting(isChecked, settingKeys[i]);
            }
        }
    }

    @Override
    public void succeeded(JSONObject objResult) {
        // A live token means this is the result of the settings request itself; otherwise it is
        // the refresh response, which is saved before the request is replayed.
        if (Utility.isLifeToken(this)) {
            hideHUD();

            parseSettings(objResult);
        } else {
            Utility.saveRefreshToken(this, objResult);

            switch (requestType) {
                case REQUEST_GET_SETTINGS:
                    getSettings();
                    break;
                case REQUEST_PATCH_UPDATE_SETTING:
                    patchUpdateSetting(mIsSwitchOn, mNotifyKey);
                    break;
            }
        }
    }

    /**
     * Neither request here returns an array, so array results are ignored.
     */
    @Override
    public void succeedGetArray(JSONArray objResult) {

    }

    @Override
    public void failed(String strError, int errorCode) {
        hideHUD();

        // A failed GET leaves the switches as they are, while a failed PATCH moves its switch back
        // to the cached flag.
        if (REQUEST_PATCH_UPDATE_SETTING.equals(requestType)) {
            restoreSwitch(mNotifyKey);
        }

        Utility.parseError(this, strError);
    }
}
