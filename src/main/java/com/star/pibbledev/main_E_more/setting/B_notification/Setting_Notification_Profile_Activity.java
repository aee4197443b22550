/*
 * Shows two pairs of checkboxes for profile push notifications, one pair for profile updates and
 * one for level-ups, each pair set to either "off" or "friends_and_following". On create it
 * fetches the account settings and ticks the boxes that match. A user tick then sends a PATCH for
 * that one key. The fields profileUpdate and profileLevelUp hold the current choice and gate every
 * PATCH, while requestType, mNotifyMessage and mNotifyKey remember the last request so succeeded
 * can replay it after a token refresh.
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

import org.json.JSONArray;
import org.json.JSONObject;

public class Setting_Notification_Profile_Activity extends BaseActivity implements View.OnClickListener, RequestListener, CompoundButton.OnCheckedChangeListener {

    private static final String REQUEST_GET_PROFILE_SETTINGS = "request_get_profile_settings";
    private static final String REQUEST_PATCH_UPDATE_PROFILE_SETTING = "request_patch_update_profile_setting";

    /**
     * Tag of the request most recently started; succeeded and parseProfileSettings branch on it,
     * so each request method sets it before sending.
     */
    private String requestType;
    /**
     * Value and key of the last PATCH, kept so the same call can be repeated unchanged once a
     * refreshed token arrives.
     */
    String mNotifyMessage, mNotifyKey;

    ImageButton img_back;

    CheckBox check_profileUpdated_off, check_profileUpdated_friend;
    CheckBox check_levelUp_off, check_levelUp_friend;

    /**
     * Current choice per setting. They start empty so no switch case matches before the server
     * reply, and onCheckedChanged compares against them to skip a PATCH for a value already held.
     */
    String profileUpdate = "", profileLevelUp = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_notification_profile);
        setLightStatusBar();

        img_back = findViewById(R.id.img_back);
        img_back.setOnClickListener(this);

        check_profileUpdated_off = (CheckBox)findViewById(R.id.check_profileUpdated_off);
        check_profileUpdated_off.setOnCheckedChangeListener(this);
        check_profileUpdated_friend = (CheckBox)findViewById(R.id.check_profileUpdated_friend);
        check_profileUpdated_friend.setOnCheckedChangeListener(this);

        check_levelUp_off = (CheckBox)findViewById(R.id.check_levelUp_off);
        check_levelUp_off.setOnCheckedChangeListener(this);
        check_levelUp_friend = (CheckBox)findViewById(R.id.check_levelUp_friend);
        check_levelUp_friend.setOnCheckedChangeListener(this);

        getProfileSettings();
    }

    private void getProfileSettings() {
        requestType = REQUEST_GET_PROFILE_SETTINGS;

        // Without a usable token a refresh is requested instead, and succeeded later calls this
        // method again because requestType still names it.
        if(Utility.isLifeToken(this)) {
            String accessToken = Utility.getReadPref(this).getStringValue("access_token");
            ServerRequest.getSharedServerRequest().getAccountSettings(this, this, accessToken);
        } else {
            Utility.requestRefreshToken(this, this);
        }
    }

    private void patchUpdateProfileSetting(String value, String key) {
        // Saved before sending so the refresh path in succeeded can call this method again with
        // the same arguments.
        mNotifyMessage = value;
        mNotifyKey = key;
        requestType = REQUEST_PATCH_UPDATE_PROFILE_SETTING;

        if(Utility.isLifeToken(this)) {
            String accessToken = Utility.getReadPref(this).getStringValue("access_token");
            ServerRequest.getSharedServerRequest().patchUpdateAccountSetting(this, this, accessToken, false, mNotifyMessage, mNotifyKey);
        } else {
            Utility.requestRefreshToken(this, this);
        }
    }

    private void parseProfileSettings(JSONObject json) {
        if(json == null) {
            return;
        }

        // Both fields are set before any box is ticked: setChecked fires onCheckedChanged, which
        // then finds the value already held and sends no PATCH. optString gives "" for a missing
        // key, and "" matches no case below.
        profileUpdate = json.optString("allow_push_notification_profile_updated");
        profileLevelUp = json.optString("allow_push_notification_profile_level_up");

        // After a PATCH reply only the fields are refreshed from the response; the boxes were
        // already set by changeProfileCheckbox when the user ticked.
        if (requestType.equals(REQUEST_GET_PROFILE_SETTINGS)) {
            // Ticking one box fires onCheckedChanged, whose changeProfileCheckbox call unchecks
            // the other box of the pair.
            switch (profileUpdate) {
                case "off": check_profileUpdated_off.setChecked(true); break;
                case "friends_and_following": check_profileUpdated_friend.setChecked(true); break;
            }
            switch (profileLevelUp) {
                case "off": check_levelUp_off.setChecked(true); break;
                case "friends_and_following": check_levelUp_friend.setChecked(true); break;
            }
        }
    }

    /**
     * Checks exactly one box of each pair to match profileUpdate and profileLevelUp; any value
     * other than the two cases leaves that pair as it is.
     */
    private void changeProfileCheckbox() {
        switch (profileUpdate) {
            case "off":
                check_profileUpdated_off.setChecked(true);
                check_profileUpdated_friend.setChecked(false);
                break;
            case "friends_and_following":
                check_profileUpdated_off.setChecked(false);
                check_profileUpdated_friend.setChecked(true);
                break;
        }
        switch (profileLevelUp) {
            case "off":
                check_levelUp_off.setChecked(true);
                check_levelUp_friend.setChecked(false);
                break;
            case "friends_and_following":
                check_levelUp_off.setChecked(false);
                check_levelUp_friend.setChecked(true);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Uses the same closing transition as the back button handled in onClick.
        finish();
        overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
    }

    @Override
    public void onClick(View view) {
        if(view == img_back) {
            finish();
            overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // Each pair behaves like a radio group. A tick for a new value records it and sends one
        // PATCH; an untick, or a tick for the value already held, sends nothing. Either way
        // changeProfileCheckbox redraws both pairs, so unticking is undone. For example, with
        // profileUpdate "off", unchecking the off box gives b false, and the redraw checks it
        // again. The setChecked calls inside the redraw re-enter this method, but the equality
        // guards stop a second PATCH.
        if (compoundButton == check_profileUpdated_off) {
            if (b) {
                if (!profileUpdate.equals("off")) {
                    profileUpdate = "off";
                    patchUpdateProfileSetting(profileUpdate, "allow_push_notification_profile_updated");
                }
            }
            changeProfileCheckbox();
        } else if (compoundButton == check_profileUpdated_friend) {
            if (b) {
                if (!profileUpdate.equals("friends_and_following")) {
                    profileUpdate = "friends_and_following";
                    patchUpdateProfileSetting(profileUpdate, "allow_push_notification_profile_updated");
                }
            }
            changeProfileCheckbox();
        } else if (compoundButton == check_levelUp_off) {
            if (b) {
                if (!profileLevelUp.equals("off")) {
                    profileLevelUp = "off";
                    patchUpdateProfileSetting(profileLevelUp, "allow_push_notification_profile_level_up");
                }
            }
            changeProfileCheckbox();
        } else if (compoundButton == check_levelUp_friend) {
            if (b) {
                if (!profileLevelUp.equals("friends_and_following")) {
                    profileLevelUp = "friends_and_following";
                    patchUpdateProfileSetting(profileLevelUp, "allow_push_notification_profile_level_up");
                }
            }
            changeProfileCheckbox();
        }
    }

    @Override
    public void succeeded(JSONObject json) {
        // This callback serves both the settings requests and the refresh from
        // Utility.requestRefreshToken; which one it is follows from Utility.isLifeToken at reply
        // time.
        if(Utility.isLifeToken(this)) {
            parseProfileSettings(json);
        } else {
            // The reply is handled as a refresh result. The interrupted request is then sent
            // again, chosen by requestType and, for a PATCH, using the saved value and key.
            Utility.saveRefreshToken(this, json);

            switch (requestType) {
                case REQUEST_GET_PROFILE_SETTINGS:
                    getProfileSettings();
                    break;
                case REQUEST_PATCH_UPDATE_PROFILE_SETTING:
                    patchUpdateProfileSetting(mNotifyMessage, mNotifyKey);
                    break;
            }
        }
    }

    @Override
    public void succeedGetArray(JSONArray jsons) { }

    @Override
    public void failed(String error, int statusCode) {
        // Neither branch reverts the fields or boxes, so after a failed PATCH they keep the value
        // just chosen.
        if(Utility.isLifeToken(this)) {
            Utility.parseError(this, error);
        } else {
            Utility.isNetworkOffline(this);
        }
    }
}
