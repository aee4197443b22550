/*
 * Shows the settings home screen, where each row opens another settings screen with a slide
 * animation and the logout row starts a chain of server requests. Logout first sends a sign-out
 * request, then fetches the profile to read sns_type, and for kakaotalk signs out of the Kakao SDK
 * before clearing the saved session. The shared requestType field tells succeeded which step a
 * response belongs to. When the token is not live, each step first requests a token refresh, and
 * succeeded resends that same step. Any failed request goes straight to the local logout.
 */
package com.star.pibbledev.main_E_more.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.kakao.sdk.user.UserApiClient;
import com.star.pibbledev.A_PIBBLE_BASE.BaseActivity;
import com.star.pibbledev.R;
import com.star.pibbledev.auth.Auth_SignMain_Activity;
import com.star.pibbledev.gifticon.Gift_Activity;
import com.star.pibbledev.main_E_more.setting.A_closefriend.Setting_CloseFriend_Activity;
import com.star.pibbledev.main_E_more.setting.B_notification.Setting_Notification_Home_Activity;
import com.star.pibbledev.main_E_more.setting.C_commerce.Setting_Commerce_Activity;
import com.star.pibbledev.main_E_more.setting.D_promotions_n_funding.activity.Setting_Promotions_Activity;
import com.star.pibbledev.main_E_more.setting.E_wallet.Setting_Wallet_Activity;
import com.star.pibbledev.main_E_more.setting.F_account.Setting_Account_Home_Activity;
import com.star.pibbledev.main_E_more.setting.G_about.Setting_About_Activity;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.global.customview.WebViewActivity;
import com.star.pibbledev.services.network.RequestListener;
import com.star.pibbledev.services.network.ServerRequest;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Setting_Home_Activity extends BaseActivity implements View.OnClickListener, RequestListener {

    RelativeLayout relative_inviteFriends, relative_closeFriend, relative_notification, relative_commerce, relative_promotions;
    RelativeLayout relative_funding, relative_wallet, relative_account, relative_help, relative_about, relative_logout;
    ImageButton img_back;

    /**
     * Tags for the two request steps, compared in succeeded to route each response.
     */
    private static final String REQUEST_GET_SNS_TYPE = "request_get_sns_type";
    private static final String REQUEST_POST_LOGOUT = "request_post_logout";
    /**
     * Set before every request is sent, because succeeded reads it to decide which step answered.
     */
    private String requestType;

    String snsType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_home);
        setLightStatusBar();

        img_back = (ImageButton) findViewById(R.id.img_back);
        img_back.setOnClickListener(this);

        relative_inviteFriends = (RelativeLayout) findViewById(R.id.relative_inviteFriends);
        relative_inviteFriends.setOnClickListener(this);
        relative_closeFriend = (RelativeLayout) findViewById(R.id.relative_closeFriend);
        relative_closeFriend.setOnClickListener(this);
        relative_notification = (RelativeLayout) findViewById(R.id.relative_notification);
        relative_notification.setOnClickListener(this);
        relative_commerce = (RelativeLayout) findViewById(R.id.relative_commerce);
        relative_commerce.setOnClickListener(this);
        relative_promotions = (RelativeLayout) findViewById(R.id.relative_promotions);
        relative_promotions.setOnClickListener(this);
        relative_funding = (RelativeLayout) findViewById(R.id.relative_funding);
        relative_funding.setOnClickListener(this);
        relative_wallet = (RelativeLayout) findViewById(R.id.relative_wallet);
        relative_wallet.setOnClickListener(this);
        relative_account = (RelativeLayout) findViewById(R.id.relative_account);
        relative_account.setOnClickListener(this);
        relative_help = (RelativeLayout) findViewById(R.id.relative_help);
        relative_help.setOnClickListener(this);
        relative_about = (RelativeLayout) findViewById(R.id.relative_about);
        relative_about.setOnClickListener(this);
        relative_logout = (RelativeLayout) findViewById(R.id.relative_logout);
        relative_logout.setOnClickListener(this);
    }

    private void getSnsType() {
        requestType = REQUEST_GET_SNS_TYPE;
        // When the token is not live, a refresh is sent instead; requestType is already set, so
        // succeeded saves the new token and calls getSnsType again.
        if (Utility.isLifeToken(this)) {
            String accessToken = Utility.getReadPref(Setting_Home_Activity.this).getStringValue("access_token");
            ServerRequest.getSharedServerRequest().getProfile(this, this, accessToken);
        } else {
            Utility.requestRefreshToken(this, this);
        }
    }

    /**
     * First step of the logout chain, started by the logout row.
     */
    private void postLogout() {
        requestType = REQUEST_POST_LOGOUT;
        if (Utility.isLifeToken(this)) {
            String accessToken = Utility.getReadPref(Setting_Home_Activity.this).getStringValue("access_token");
            ServerRequest.getSharedServerRequest().postSignOut(this, this, accessToken);
        } else {
            Utility.requestRefreshToken(this, this);
        }
    }

    private void parseSnsType(JSONObject response) {
        JSONObject jsonObject;

        try {
            // Reads sns_type from a copy of the response. A missing key ends in the catch, which
            // runs the local logout.
            jsonObject = new JSONObject(response.toString());
            snsType = jsonObject.getString("sns_type");

            // Any sns_type other than the two listed skips the SDK sign-out and goes straight to
            // the local logout.
            switch (snsType) {
                case "kakaotalk":
                    kakaoLogout();
                    break;
                case "facebook":
                    facebookLogout();
                    break;
                default:
                    logout();
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            logout();
        }
    }

    private void logout() {
        // Clears the session by saving empty strings and false flags rather than removing keys,
        // and clears the stored UUID as well.
        Utility.getSavedPref(this).saveString("access_token", "");
        Utility.getSavedPref(this).saveString("sign_up_token", "");
        Utility.getSavedPref(this).saveString("expires_in", "");
        Utility.getSavedPref(this).saveString("refresh_token", "");
        Utility.getSavedPref(this).saveBoolean("email_verified", false);
        Utility.getSavedPref(this).saveBoolean("phone_verified", false);
        Utility.saveUUIDToStorage(this, "");

        Intent intent = new Intent(Setting_Home_Activity.this, Auth_SignMain_Activity.class);
        startActivity(intent);
        // finishAffinity closes this activity and the ones below it in the task, so pressing back
        // on the sign-in screen cannot return to signed-in screens.
        finishAffinity();
        overridePendingTransition(R.anim.top_finish_out, R.anim.top_finish_in);
    }

    private void kakaoLogout() {
        // The Kakao callback gets a Throwable on error and null on success; the local logout runs
        // in both cases, so a Kakao failure does not block signing out.
        UserApiClient.getInstance().logout(new Function1<Throwable, Unit>() {
            @Override
            public Unit invoke(Throwable throwable) {
                logout();
                return null;
            }
        });
    }

    private void facebookLogout() {
        // Facebook sign-out only does the local logout.
        logout();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // Uses the same closing animation as the back button.
        overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
    }

    @Override
    public void onClick(View v) {
        if (v == img_back) {
            finish();
            overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
        } else if (v == relative_inviteFriends) {
            Intent intent = new Intent(this, Gift_Activity.class);
            intent.putExtra("gift_type", "gift_invite");
            startActivity(intent);
            overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
        } else if (v == relative_closeFriend) {
            Intent intent = new Intent(this, Setting_CloseFriend_Activity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
        } else if (v == relative_notification) {
            Intent intent = new Intent(this, Setting_Notification_Home_Activity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
        } else if (v == relative_commerce) {
            Intent intent = new Intent(this, Setting_Commerce_Activity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
        } else if (v == relative_promotions) {
            Intent intent = new Intent(this, Setting_Promotions_Activity.class);
            intent.putExtra("activity_type", "type_promotions");
            startActivity(intent);
            overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
        } else if (v == relative_funding) {
            Intent intent = new Intent(this, Setting_Promotions_Activity.class);
            intent.putExtra("activity_type", "type_funding");
            startActivity(intent);
            overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
        } else if (v == relative_wallet) {
            Intent intent = new Intent(this, Setting_Wallet_Activity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
        } else if (v == relative_account) {
            Intent intent = new Intent(this, Setting_Account_Home_Activity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
        } else if (v == relative_help) {
            Intent intent = new Intent(this, WebViewActivity.class);
            // The saved "language" preference picks the help page: "ko" gets one site and any
            // other value gets the other.
            String lang = Utility.getReadPref(this).getStringValue("language");
            if (lang.equals("ko")) {
                intent.putExtra("site_url", "https://m.blog.naver.com/exampleapp");
            } else {
                intent.putExtra("site_url", "https://medium.com/exampleapp");
            }
            intent.putExtra("title", getString(R.string.help));
            startActivity(intent);
            overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
        } else if (v == relative_about) {
            Intent intent = new Intent(this, Setting_About_Activity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
        } else if (v == relative_logout) {
            // Starts the server sign-out; the local session is cleared only at the end of the
            // chain or when any request fails.
            postLogout();
        }
    }

    @Override
    public void succeeded(JSONObject response) {
        // If the token is not live, this response is a token refresh. It is saved, and the
        // pending sign-out or profile fetch is sent again.
        if (Utility.isLifeToken(this)) {
            // With a live token the response answers requestType's step: after the server sign-out
            // succeeds, the profile is fetched to learn sns_type, and parsing it ends the chain.
            switch (requestType) {
                case REQUEST_GET_SNS_TYPE:
                    parseSnsType(response);
                    break;
                case REQUEST_POST_LOGOUT:
                    getSnsType();
                    break;
            }
        } else {
            Utility.saveRefreshToken(this, response);
            if (requestType.equals(REQUEST_POST_LOGOUT)) {
                postLogout();
            } else if (requestType.equals(REQUEST_GET_SNS_TYPE)) {
                getSnsType();
            }
        }
    }

    @Override
    public void succeedGetArray(JSONArray response) {

    }

    @Override
    public void failed(String error, int errorCode) {
        // Any failure of the sign-out, the profile fetch or the token refresh clears the local
        // session and returns to the sign-in screen.
        logout();
    }
}
