/*
 * Shows and edits three push notification settings: new-promotion and new-funding alerts, each
 * chosen among off, friends_and_following and everyone through a group of three checkboxes, and an
 * on/off switch for funding contributions. onCreate wires the listeners and fetches the account
 * settings, and parsePromotionSettings caches the values, filling the views only for that fetch.
 * Each user change updates the cached value and sends a PATCH through patchUpdatePromotionSetting.
 * Both requests share the requestType field and the m-prefixed arguments, so when the access token
 * has expired, succeeded can store the refreshed token and replay the same call.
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

// new promotion / funding Activity
public class SettingNotificationPromotionAndFundingActivity extends BaseActivity implements  View.OnClickListener, RequestListener,   SwitchButton.OnCheckedChangeListener, CompoundButton.OnCheckedChangeListener{

    // Views
    ImageButton img_back;
    /**
     * Each group of three acts as one radio group, because the listener re-syncs all three boxes
     * to the cached string after any change.
     */
    CheckBox check_newPromotion_off, check_newPromotion_friend, check_newPromotion_every;
    CheckBox check_newFunding_off, check_newFunding_friend, check_newFunding_every;
    SwitchButton switch_funding;

    // Variables
    String newPromotion = "", newFunding = "";
    /**
     * Last known server value of the funding switch; the switch listener compares against it, so
     * setChecked(isFunding) never sends a request.
     */
    boolean isFunding;

    private static final String REQUEST_GET_PROMOTION_SETTINGS = "request_get_promotion_settings";
    private static final String REQUEST_PATCH_UPDATE_PROMOTION_SETTING = "request_patch_update_promotion_setting";

    /**
     * Holds only the latest request's type; succeeded reads it to choose which call to replay
     * after a token refresh, and parsePromotionSettings reads it to decide whether to fill the
     * views.
     */
    private String requestType;

    // to call api
    boolean mIsSwitchOn;
    /**
     * Arguments of the latest patch, kept so that succeeded can resend it after a token refresh;
     * checkbox changes pass false with the value as message, while the switch passes its new state
     * with a null message.
     */
    String mNotifyMessage, mNotifyKey;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_notification_promotion_funding);

        setLightStatusBar();

        img_back = findViewById(R.id.img_back);
        img_back.setOnClickListener(this);

        check_newPromotion_off = findViewById(R.id.check_newPromotion_off);
        check_newPromotion_off.setOnCheckedChangeListener(this);
        check_newPromotion_friend = findViewById(R.id.check_newPromotion_friend);
        check_newPromotion_friend.setOnCheckedChangeListener(this);
        check_newPromotion_every = findViewById(R.id.check_newPromotion_every);
        check_newPromotion_every.setOnCheckedChangeListener(this);
        check_newFunding_off = findViewById(R.id.check_newFunding_off);
        check_newFunding_off.setOnCheckedChangeListener(this);
        check_newFunding_friend = findViewById(R.id.check_newFunding_friend);
        check_newFunding_friend.setOnCheckedChangeListener(this);
        check_newFunding_every = findViewById(R.id.check_newFunding_every);
        check_newFunding_every.setOnCheckedChangeListener(this);

        switch_funding = findViewById(R.id.switch_funding);
        switch_funding.setOnCheckedChangeListener(this);

        // The views are filled only when this response arrives; until then the cached strings are
        // empty and match no box.
        getPromotionSettings();

    }

    private void getPromotionSettings(){
        if(Utility.isOnNetwork(this)) {
            showHUD();
            requestType = REQUEST_GET_PROMOTION_SETTINGS;

            // When the stored token is no longer live, a refresh is requested instead, with this
            // activity as listener, and succeeded then replays the call named by requestType.
            if(Utility.isLifeToken(this)) {
                String accessToken = Utility.getReadPref(this).getStringValue("access_token");
                ServerRequest.getSharedServerRequest().getAccountSettings(this, this, accessToken);

            } else {
                Utility.requestRefreshToken(this, this);
            }
        }
    }

    private void patchUpdatePromotionSetting(boolean isSwitchOn, String notifyMessage, String notifyKey){
        if(Utility.isOnNetwork(this)) {
            showHUD();

            // The arguments are stored before the token check, so a replay after the refresh sends
            // the same change.
            mIsSwitchOn = isSwitchOn;
            mNotifyMessage = notifyMessage;
            mNotifyKey = notifyKey;

            requestType = REQUEST_PATCH_UPDATE_PROMOTION_SETTING;

            if(Utility.isLifeToken(this)) {
                String accessToken = Utility.getReadPref(this).getStringValue("access_token");
                ServerRequest.getSharedServerRequest().patchUpdateAccountSetting(this, this, accessToken, mIsSwitchOn, mNotifyMessage, mNotifyKey);

            } else {
                Utility.requestRefreshToken(this, this);
            }
        } else {
            // Offline the switch goes back, once its listener has returned (it can't move inside it).
            switch_funding.post(() -> switch_funding.setChecked(isFunding));
        }
    }

    /**
     * Overwrites all three cached values from any success response, GET or PATCH, and a missing
     * key gives an empty string or false. The views are set only after the GET, since after a
     * PATCH they already show the user's choice.
     */
    private void parsePromotionSettings(JSONObject jsonObject){
        if(jsonObject == null)
            return;

        // Get Data
        newPromotion = jsonObject.optString("allow_push_notification_new_promotion");
        newFunding = jsonObject.optString("allow_push_notification_new_funding");
        isFunding = jsonObject.optBoolean("allow_push_notification_funding_contributed");

        // Each setChecked here fires the listeners, but the value already matches the cache, so no
        // PATCH is sent. For example, newPromotion "everyone" checks check_newPromotion_every, and
        // its handler finds the value unchanged and only unchecks the other two boxes.
        if(requestType.equals(REQUEST_GET_PROMOTION_SETTINGS)) {
            // set data
            // Funding Switch view
            switch_funding.setChecked(isFunding);

            // New Promotion CheckBox View
            switch(newPromotion){
                // A value outside these three cases, including the empty string from a missing
                // key, checks no box.
                case "off":
                    check_newPromotion_off.setChecked(true);
                    break;

                case "friends_and_following":
                    check_newPromotion_friend.setChecked(true);
                    break;

                case "everyone":
                    check_newPromotion_every.setChecked(true);
                    break;
            }

            // New Funding CheckBox View
            switch(newFunding){
                case "off":
                    check_newFunding_off.setChecked(true);
                    break;

                case "friends_and_following":
                    check_newFunding_friend.setChecked(true);
                    break;

                case "everyone":
                    check_newFunding_every.setChecked(true);
                    break;
            }

        }

    }

    // changed checkbox view for new promotion
    private void changedNewPromotionCheckbox(){
        // For each of the three known values, this leaves only the matching box checked.
        // setChecked on a box already in that state does not fire its listener, so the nested
        // callbacks it causes stop after one round.
        switch(newPromotion){
            case "off":
                check_newPromotion_off.setChecked(true);
                check_newPromotion_friend.setChecked(false);
                check_newPromotion_every.setChecked(false);
                break;

            case "friends_and_following":
                check_newPromotion_off.setChecked(false);
                check_newPromotion_friend.setChecked(true);
                check_newPromotion_every.setChecked(false);
                break;

            case "everyone":
                check_newPromotion_off.setChecked(false);
                check_newPromotion_friend.setChecked(false);
                check_newPromotion_every.setChecked(true);
                break;
        }
    }

    // changed checkbox view for new funding
    private void changedNewFundingCheckbox(){
        // Same re-sync as changedNewPromotionCheckbox, for the funding group and newFunding.
        switch (newFunding){
            case "off":
                check_newFunding_off.setChecked(true);
                check_newFunding_friend.setChecked(false);
                check_newFunding_every.setChecked(false);
                break;

            case "friends_and_following":
                check_newFunding_off.setChecked(false);
                check_newFunding_friend.setChecked(true);
                check_newFunding_every.setChecked(false);
                break;

            case "everyone":
                check_newFunding_off.setChecked(false);
                check_newFunding_friend.setChecked(false);
                check_newFunding_every.setChecked(true);
                break;
        }
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
        this.finish();
        overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
    }

    @Override
    public void onClick(View v){
        // Only the back image uses this click listener.
        if(v == img_back){
            this.finish();
            overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checking a box whose value differs from the cache stores that value and sends a PATCH.
        // Unchecking a box leaves the cache alone, so the re-sync checks it again. For example,
        // tapping the checked "off" box unchecks it, newPromotion stays "off", and
        // changedNewPromotionCheckbox sets that box back to true.
        if(buttonView == check_newPromotion_off){
            if(isChecked) {
                if (!newPromotion.equals("off")) {
                    newPromotion = "off";  // off
                    patchUpdatePromotionSetting(false,"off", "allow_push_notification_new_promotion");
                }
            }

            changedNewPromotionCheckbox();

        } else if(buttonView == check_newPromotion_friend){
            if(isChecked) {
                if (!newPromotion.equals("friends_and_following")) {
                    newPromotion = "friends_and_following";// friends
                    patchUpdatePromotionSetting(false,"friends_and_following", "allow_push_notification_new_promotion");
                }
            }

            changedNewPromotionCheckbox();

        } else if(buttonView == check_newPromotion_every){
            if(isChecked) {
                if (!newPromotion.equals("everyone")) {
                    newPromotion = "everyone"; // everyone
                    patchUpdatePromotionSetting(false,"everyone", "allow_push_notification_new_promotion");
                }
            }

            changedNewPromotionCheckbox();

        } else if(buttonView == check_newFunding_off){
            if(isChecked) {
                if (!newFunding.equals("off")) {
                    newFunding = "off";//off
                    patchUpdatePromotionSetting(false,"off", "allow_push_notification_new_funding");
                }
            }

            changedNewFundingCheckbox();

        } else if(buttonView == check_newFunding_friend){
            if(isChecked) {
                if (!newFunding.equals("friends_and_following")) {
                    newFunding = "friends_and_following"; // friends
                    patchUpdatePromotionSetting(false,"friends_and_following", "allow_push_notification_new_funding");
                }
            }

            changedNewFundingCheckbox();

        } else if(buttonView == check_newFunding_every) {
            if (isChecked) {
                if (!newFunding.equals("everyone")) {
                    newFunding = "everyone"; // everyone
                    patchUpdatePromotionSetting(false,"everyone", "allow_push_notification_new_funding");
                }
            }

            changedNewFundingCheckbox();
        }
    }

    // funding SwitchButton event
    @Override
    public void onCheckedChanged(SwitchButton view, boolean isChecked) {
        // Comparing with isFunding skips states equal to the server value, such as the
        // setChecked(isFunding) from parsing or the rollback after a failed or offline patch.
        if(isChecked // checked now
                && !isFunding  // and previous value is false
        ){
            // on
            patchUpdatePromotionSetting(true,null, "allow_push_notification_funding_contributed");

        } else if(!isChecked // not checked now
                && isFunding // but previous value is true
        ){
            // off
            patchUpdatePromotionSetting(false,null, "allow_push_notification_funding_contributed");
        }
    }

    @Override
    public void succeeded(JSONObject objResult){
        // A live token means the response belongs to the settings request itself; otherwise the
        // response is taken as the token-refresh result.
        if(Utility.isLifeToken(this)) {
            hideHUD();
            parsePromotionSettings(objResult);

        } else {
            Utility.saveRefreshToken(this, objResult);

            switch(requestType){
                case REQUEST_GET_PROMOTION_SETTINGS:
                    getPromotionSettings();
                    break;

                case REQUEST_PATCH_UPDATE_PROMOTION_SETTING:
                    // Uses the stored arguments, so the replay sends the same change the user
                    // made.
                    patchUpdatePromotionSetting(mIsSwitchOn, mNotifyMessage, mNotifyKey);
                    break;
            }
        }
    }

    @Override
    public void succeedGetArray(JSONArray objResult){

    }

    @Override
    public void failed(String strError, int errorCode){
        // This covers failed GET and PATCH calls alike. On a failed patch the cached value has
        // already been changed to the user's choice, so it is not rolled back; the funding switch
        // goes back to isFunding.
        hideHUD();
        if(REQUEST_PATCH_UPDATE_PROMOTION_SETTING.equals(requestType)) switch_funding.setChecked(isFunding);
        // The error text goes to the shared handler after the HUD is hidden and the switch is
        // reset.
        Utility.parseError(this, strError);
    }
}
