/*
 * Shows three switches for follower and friend push notifications, loads their state from the
 * account settings endpoint when the screen opens, and saves each user toggle as a patch for a
 * single setting key. Three boolean fields cache the values the server last reported. The switch
 * listener sends a request only when a switch differs from its cached flag, so code that sets a
 * switch back to the cache never sends anything. requestType, mIsSwitchOn and mNotifyKey describe
 * the pending request, so succeeded can send it again after a token refresh and can decide whether
 * a response should repaint the switches.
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

public class SettingNotificationFollowingAndFriendsActivity extends BaseActivity implements View.OnClickListener,
        RequestListener, SwitchButton.OnCheckedChangeListener {
    private static final String REQUEST_GET_FOLLOWING_SETTINGS = "request_get_following_settings";
    private static final String REQUEST_PATCH_UPDATE_FOLLOWING_SETTING = "request_patch_update_following_setting";

    /**
     * Last values read from a settings response; only parseFollowingSettings changes them, and
     * onCheckedChanged compares each switch against them to tell a user toggle from a restore.
     */
    boolean isNewFollowers;
    boolean isRequestArrived;
    boolean isRequestAccepted;

    /**
     * Type of the latest request started; it is one field, so a newer request replaces an older
     * one's type, and succeeded and failed read it to choose what to replay or restore.
     */
    private String requestType;
    /**
     * Arguments of the latest patch, kept so the same patch can be sent again once a refreshed
     * token has been saved.
     */
    boolean mIsSwitchOn;
    String mNotifyKey;

    ImageButton img_back;

    SwitchButton switch_newFollowers;
    SwitchButton switch_requestArrived;
    SwitchButton switch_requestAccepted;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_notification_following_friends);
        setLightStatusBar();

        img_back = findViewById(R.id.img_back);
        img_back.setOnClickListener(this);

        switch_newFollowers = findViewById(R.id.switch_newFollowers);
        switch_newFollowers.setOnCheckedChangeListener(this);
        switch_requestArrived = findViewById(R.id.switch_requestArrived);
        switch_requestArrived.setOnCheckedChangeListener(this);
        switch_requestAccepted = findViewById(R.id.switch_requestAccepted);
        switch_requestAccepted.setOnCheckedChangeListener(this);

        // Listeners are attached before the load, so the setChecked calls made when the response
        // arrives pass through onCheckedChanged; the flags are set first, so those calls match the
        // cache and send nothing.
        getFollowingSettings();
    }

    private void getFollowingSettings() {
        // When offline it returns before showHUD, so no progress indicator is left up and the
        // switches keep their layout defaults.
        if (!Utility.isOnNetwork(this)) return;

        showHUD();

        requestType = REQUEST_GET_FOLLOWING_SETTINGS;
        // With an expired token the refresh response arrives in succeeded, which saves it and
        // calls this method again because requestType is still the load.
        if (Utility.isLifeToken(this)) {
            String accessToken = Utility.getReadPref(this).getStringValue("access_token");
            ServerRequest.getSharedServerRequest().getAccountSettings(this, this, accessToken);
        } else {
            Utility.requestRefreshToken(this, this);
        }
    }

    private void patchUpdateFollowingSetting(boolean isTrue, String keySetting) {
        if (!Utility.isOnNetwork(this)) {
            // A switch can't be moved inside its own listener, so it goes back once that returns.
            img_back.post(this::restoreSwitches);
            return;
        }

        showHUD();

        // Stored before the token check so the replay after a refresh has the same value and key.
        mIsSwitchOn = isTrue;
        mNotifyKey = keySetting;

        requestType = REQUEST_PATCH_UPDATE_FOLLOWING_SETTING;
        if (Utility.isLifeToken(this)) {
            String accessToken = Utility.getReadPref(this).getStringValue("access_token");
            ServerRequest.getSharedServerRequest().patchUpdateAccountSetting(this, this, accessToken, mIsSwitchOn, null, mNotifyKey);
        } else {
            Utility.requestRefreshToken(this, this);
        }
    }

    /** Puts the switches back to the cached flags after a change that was not saved. */
    private void restoreSwitches() {
        switch_newFollowers.setChecked(isNewFollowers);
        switch_requestArrived.setChecked(isRequestArrived);
        switch_requestAccepted.setChecked(isRequestAccepted);
    }

    private void parseFollowingSettings(JSONObject objData) {
        if (objData == null) return;

        // optBoolean gives false for a missing or non-boolean key, so an absent field reads as
        // off; both load and patch responses update the cache.
        isNewFollowers = objData.optBoolean("allow_push_notification_new_follower");
        isRequestArrived = objData.optBoolean("allow_push_notification_friend_request_arrived");
        isRequestAccepted = objData.optBoolean("allow_push_notification_friend_request_accepted");

        // After a patch the switch already shows the new state, so only a load repaints the
        // switches.
        if (requestType.equals(REQUEST_GET_FOLLOWING_SETTINGS)) {
            switch_newFollowers.setChecked(isNewFollowers);
            switch_requestArrived.setChecked(isRequestArrived);
            switch_requestAccepted.setChecked(isRequestAccepted);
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

    @Override
    public void onCheckedChanged(SwitchButton view, boolean isChecked) {
        // Example: cached isNewFollowers is false and the user turns the switch on, so isChecked
        // is true and patch(true) is sent; when restoreSwitches later sets it back to false,
        // isChecked and the cache are both false and neither branch runs.
        if (view == switch_newFollowers) {
            if (isChecked && !isNewFollowers) {
                // OFF->ON request
                patchUpdateFollowingSetting(true, "allow_push_notification_new_follower");
            } else if (!isChecked && isNewFollowers) {
                // ON->OFF request
                patchUpdateFollowingSetting(false, "allow_push_notification_new_follower");
            }
        } else if (view == switch_requestArrived) {
            if (isChecked && !isRequestArrived) {
                // OFF->ON request
                patchUpdateFollowingSetting(true, "allow_push_notification_friend_request_arrived");
            } else if (!isChecked && isRequestArrived) {
                // ON->OFF request
                patchUpdateFollowingSetting(false, "allow_push_notification_friend_request_arrived");
            }
        } else if (view == switch_requestAccepted) {
            if (isChecked && !isRequestAccepted) {
                // OFF->ON request
                patchUpdateFollowingSetting(true, "allow_push_notification_friend_request_accepted");
            } else if (!isChecked && isRequestAccepted) {
                // ON->OFF request
                patchUpdateFollowingSetting(false, "allow_push_notification_friend_request_accepted");
            }
        }
    }

    @Override
    public void succeeded(JSONObject objResult) {
        // A valid token means this is the settings response; otherwise it is the refresh response,
        // whose token is saved before the pending request is replayed.
        if (Utility.isLifeToken(this)) {
            hideHUD();

            parseFollowingSettings(objResult);
        } else {
            Utility.saveRefreshToken(this, objResult);

            switch (requestType) {
                case REQUEST_GET_FOLLOWING_SETTINGS:
                    getFollowingSettings();
                    break;
                case REQUEST_PATCH_UPDATE_FOLLOWING_SETTING:
                    patchUpdateFollowingSetting(mIsSwitchOn, mNotifyKey);
                    break;
            }
        }
    }

    @Override
    public void succeedGetArray(JSONArray objResult) {

    }

    @Override
    public void failed(String strError, int errorCode) {
        // The cached flags stay unchanged, so the next toggle is still compared against the last
        // known server state, and a switch whose change failed goes back to it.
        hideHUD();
        // Only a failed patch restores the switches; a failed load leaves them as they are.
        if (REQUEST_PATCH_UPDATE_FOLLOWING_SETTING.equals(requestType)) restoreSwitches();

        Utility.parseError(this, strError);
    }
}
