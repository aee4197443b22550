/*
 * Settings home screen: each row opens a settings sub-screen, the help page or a support email,
 * and the logout row runs a two-step server sequence before the local session is cleared. Logout
 * sends sign-out, then on success fetches the profile to read "sns_type", then logout() resets the
 * stored login data and restarts at the sign-in screen. requestType records which step is in
 * flight, so the shared succeeded and failed callbacks can route each response. When the access
 * token has expired, a step first asks for a refresh and repeats itself once the new token is
 * saved. While offline, tapping logout does nothing.
 */
package com.star.pibbledev.main_E_more.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.star.pibbledev.A_PIBBLE_BASE.BaseActivity;
import com.star.pibbledev.A_base.Globals;
import com.star.pibbledev.R;
import com.star.pibbledev.auth.AuthSignMainActivity;
import com.star.pibbledev.gift.InviteAndCoupons;
import com.star.pibbledev.main_E_more.setting.A_closeFriend.SettingCloseFriendActivity;
import com.star.pibbledev.main_E_more.setting.B_notification.SettingNotificationHomeActivity;
import com.star.pibbledev.main_E_more.setting.C_post.SettingPostActivity;
import com.star.pibbledev.main_E_more.setting.D_wallet.SettingWalletActivity;
import com.star.pibbledev.main_E_more.setting.E_account.SettingAccountHomeActivity;
import com.star.pibbledev.main_E_more.setting.F_about.SettingAboutActivity;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.global.customView.WebViewActivity;
import com.star.pibbledev.services.network.RequestListener;
import com.star.pibbledev.services.network.ServerRequest;
import com.star.pibbledev.utils.MLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingHomeActivity extends BaseActivity implements View.OnClickListener, RequestListener {

    private static final String TAG = "pbbSettingHomeActivity";

    ImageButton img_back;
    RelativeLayout relative_inviteFriends, relative_closeFriend;
    RelativeLayout relative_notification;
    RelativeLayout relative_commerce, relative_promotions, relative_funding;
    RelativeLayout relative_wallet;
    RelativeLayout relative_account;
    RelativeLayout relative_help, relative_supportemail, relative_about;
    RelativeLayout relative_logout;

    /**
     * Read from the profile response; logout() runs whatever its value is.
     */
    String snsType;

    /**
     * Set just before each request, so it always names the step the next callback answers,
     * including a token refresh made for that step.
     */
    private String requestType;
    private static final String REQUEST_GET_SNS_TYPE = "request_get_sns_type";
    private static final String REQUEST_POST_LOGOUT = "request_post_logout";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_home);

        setLightStatusBar();

        img_back = this.findViewById(R.id.img_back);
        img_back.setOnClickListener(this);
        //init
        relative_inviteFriends = this.findViewById(R.id.relative_inviteFriends);
        relative_inviteFriends.setOnClickListener(this);
        relative_closeFriend = this.findViewById(R.id.relative_closeFriend);
        relative_closeFriend.setOnClickListener(this);

        relative_notification = this.findViewById(R.id.relative_notification);
        relative_notification.setOnClickListener(this);

        relative_commerce = this.findViewById(R.id.relative_commerce);
        relative_commerce.setOnClickListener(this);
        relative_promotions = this.findViewById(R.id.relative_promotions);
        relative_promotions.setOnClickListener(this);
        relative_funding = this.findViewById(R.id.relative_funding);
        relative_funding.setOnClickListener(this);

        relative_wallet = this.findViewById(R.id.relative_wallet);
        relative_wallet.setOnClickListener(this);

        relative_account = this.findViewById(R.id.relative_account);
        relative_account.setOnClickListener(this);

        relative_help = this.findViewById(R.id.relative_help);
        relative_help.setOnClickListener(this);
        relative_supportemail = this.findViewById(R.id.relative_supportemail);
        relative_supportemail.setOnClickListener(this);
        relative_about = this.findViewById(R.id.relative_about);
        relative_about.setOnClickListener(this);

        relative_logout = this.findViewById(R.id.relative_logout);
        relative_logout.setOnClickListener(this);
    }


    /**
     * Second logout step, only reached after the sign-out request succeeds; its answer goes to
     * parseSnsType.
     */
    private void getSnsType() {
        if (Utility.isOnNetwork(this)) {
            requestType = REQUEST_GET_SNS_TYPE;
            if (Utility.isLifeToken(this)) {
                String accessToken = Utility.getReadPref(this).getStringValue("access_token");
                ServerRequest.getSharedServerRequest().getProfile(this, this, accessToken);
            } else {
                Utility.requestRefreshToken(this, this);
            }
        }
    }

    /**
     * First logout step, started from the logout row; with no network it returns without any
     * request or feedback.
     */
    private void postLogout() {
        if (Utility.isOnNetwork(this)) {
            requestType = REQUEST_POST_LOGOUT;
            if (Utility.isLifeToken(this)) {
                String accessToken = Utility.getReadPref(this).getStringValue("access_token");
                ServerRequest.getSharedServerRequest().postSignOut(this, this, accessToken);
            } else {
                Utility.requestRefreshToken(this, this);
            }
        }
    }

    /**
     * A missing "sns_type" throws JSONException. It is caught here, and the local logout still
     * runs, as the sign-out has already gone through.
     */
    private void parseSnsType(@NonNull JSONObject objResult) {
        try {
            // The response is copied into a new JSONObject and read from that copy.
            JSONObject jsonObject = new JSONObject(objResult.toString());
            snsType = jsonObject.getString("sns_type");
            switch (snsType) {
                case "apple":

                    break;
                case "google":

                    break;
            }
            logout();
        } catch (JSONException e) {
            e.printStackTrace();
            logout();
        }
    }

    /**
     * Clears saved social login info, the refresh token, both verified flags and the stored device
     * id before going back to sign-in.
     */
    private void logout(){
        Utility.resetSnsLoginInfo(this);
        Utility.initRefreshToken(this);
        Utility.getSavedPref(this).saveBoolean("email_verified", false);
        Utility.getSavedPref(this).saveBoolean("phone_verified", false);
        Utility.saveUUIDToStorage(this, "");
        MLog.h(TAG + "logout" + ", saveUUIDToStorage : device_id deviceUUID clear");

        Intent intent = new Intent(SettingHomeActivity.this, AuthSignMainActivity.class);
        startActivity(intent);
        // finishAffinity closes every activity in this task, so Back cannot return to screens
        // opened while signed in.
        finishAffinity();
        overridePendingTransition(R.anim.top_finish_out, R.anim.top_finish_in );
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in );
    }

    @Override
    public void onClick(View v) {
        if(v == img_back){
            finish();
            overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in );
        }else if(v == relative_inviteFriends){
            Intent intent = new Intent(SettingHomeActivity.this, InviteAndCoupons.class);
            startActivity(intent);
            overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
        }else if(v == relative_closeFriend){
            Intent intent = new Intent(SettingHomeActivity.this, SettingCloseFriendActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
        }else if(v == relative_notification){
            Intent intent = new Intent(SettingHomeActivity.this, SettingNotificationHomeActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
        }else if(v == relative_commerce){
            // Commerce, promotions and funding all open SettingPostActivity; only the
            // "activity_type" extra tells it which section to show.
            Intent intent = new Intent(SettingHomeActivity.this, SettingPostActivity.class);
            intent.putExtra("activity_type", "type_commerce");
            startActivity(intent);
            overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
        }else if(v == relative_promotions){
            Intent intent = new Intent(SettingHomeActivity.this, SettingPostActivity.class);
            intent.putExtra("activity_type", "type_promotions");
            startActivity(intent);
            overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
        }else if(v == relative_funding){
            Intent intent = new Intent(SettingHomeActivity.this, SettingPostActivity.class);
            intent.putExtra("activity_type", "type_funding");
            startActivity(intent);
            overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
        }else if(v == relative_wallet){
            Intent intent = new Intent(SettingHomeActivity.this, SettingWalletActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
        }else if(v == relative_account){
            Intent intent = new Intent(SettingHomeActivity.this, SettingAccountHomeActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
        }else if(v == relative_help){
            Intent intent = new Intent(SettingHomeActivity.this, WebViewActivity.class);
            String language = Utility.getReadPref(SettingHomeActivity.this).getStringValue("language");
            // A saved language of "ko" picks one help page, and any other value picks the other.
            if (language.equals("ko")) {
                intent.putExtra("site_url", "https://m.blog.naver.com/sampleapp");
            } else {
                intent.putExtra("site_url", "https://medium.com/sampleapp");
            }
            intent.putExtra("title", getString(R.string.help));
            startActivity(intent);
            overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
        }else if(v == relative_supportemail){
            // Support email goes through Globals.sendEmail and does not open a screen here.
            Globals.sendEmail(this);
        }else if(v == relative_about){
            Intent intent = new Intent(SettingHomeActivity.this, SettingAboutActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
        }else if(v == relative_logout){
            // Starts the sign-out, succeeded, getSnsType, parseSnsType, logout chain; nothing
            // local is cleared until that chain ends in logout().
            postLogout();
        }
    }

    /**
     * While the token is live, the response belongs to requestType. Otherwise it is taken as a
     * refresh-token response: it is saved and the request in flight is sent again.
     */
    @Override
    public void succeeded(@NonNull JSONObject objResult) {
        if (Utility.isLifeToken(this)) {
            switch (requestType) {
                case REQUEST_GET_SNS_TYPE:
                    parseSnsType(objResult);
                    break;
                case REQUEST_POST_LOGOUT:
                    // sns_type 받아오기
                    getSnsType();
                    break;
            }
        } else {
            // Example: logout tapped with an expired token, so postLogout asks for a refresh; that
            // reply arrives while the token is still expired, lands here, is saved, and
            // requestType REQUEST_POST_LOGOUT sends the sign-out again with the new token.
            Utility.saveRefreshToken(this, objResult);
            switch (requestType) {
                case REQUEST_POST_LOGOUT:
                    postLogout();
                    break;
                case REQUEST_GET_SNS_TYPE:
                    getSnsType();
                    break;
            }
        }
    }

    @Override
    public void succeedGetArray(JSONArray arrResult) {

    }

    @Override
    public void failed(String strError, int errorCode) {
        // Once the sign-out has gone through, a failed profile step (or its token refresh) still
        // clears the local session. Any other failure only goes to Utility.parseError.
        if (REQUEST_GET_SNS_TYPE.equals(requestType)) {
            // The sign-out has already been sent by this point, so the session is cleared anyway
            // rather than left half signed out.
            logout();
            return;
        }
        Utility.parseError(this, strError);
    }
}
