/*
 * Runs the sign-in screen, which signs a user in either by email and password or through Kakao or
 * Facebook, and then routes them to email verification, phone verification or the dashboard. A
 * social sign-in runs in this order: a random login key is PUT to the server, the SDK login is
 * launched, the SDK profile is read, and then a social sign-in request is sent. Every server reply
 * arrives in succeeded(), which picks its branch from requestType, so requestType must be set
 * before each request goes out. After a successful sign-in, addDeviceToken, getUserProfile and
 * getProfileData run in turn before stepNextPage navigates away.
 */
package com.star.pibbledev.auth;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Layout;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.kakao.sdk.auth.LoginClient;
import com.kakao.sdk.auth.model.OAuthToken;
import com.kakao.sdk.user.UserApiClient;
import com.star.pibbledev.A_PIBBLE_BASE.BaseActivity;
import com.star.pibbledev.R;
import com.star.pibbledev.dashboard.Dashboard_Activity;
import com.star.pibbledev.services.global.Constants;
import com.star.pibbledev.services.global.ParseUtility;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.global.customview.alertview.AlertVerticalDialog;
import com.star.pibbledev.services.network.RequestListener;
import com.star.pibbledev.services.network.ServerRequest;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Random;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import org.json.JSONArray;
import org.json.JSONObject;

public class Auth_SignMain_Activity extends BaseActivity implements View.OnClickListener, RequestListener {
    /**
     * Tags for the outgoing server request. Each one is stored in requestType just before its
     * ServerRequest call so that succeeded() can tell which reply arrived. Only the most recent
     * tag is kept, so one request is in flight at a time.
     */
    private final static String REQUEST_POST_EMAIL_SIGN_IN = "request_post_email_sign_in";
    private final static String REQUEST_POST_SOCIAL_SIGN_IN = "request_post_social_sign_in";
    private final static String REQUEST_POST_ADD_DEVICE_TOKEN = "request_post_add_device_token";
    private final static String REQUEST_GET_PROFILE = "request_get_profile";
    private final static String REQUEST_PUT_SOCIAL_LOGIN_KEY = "request_put_social_login_key";

    TextView txt_email, txt_password, txt_forgotPassword, txt_signUp;
    EditText edt_email, edt_password;
    View view_email_bottom, view_password_bottom;
    ImageView img_eye;
    Button btn_signIn;
    ImageButton img_kakao, img_facebook;

    private CallbackManager callbackManager;
    /**
     * loginKey is regenerated for each social attempt, sent in the PUT and sent again with the
     * social sign-in. signInType ("email", "kakaotalk" or "facebook") selects the branch in
     * succeeded() and in onActivityResult.
     */
    String loginKey = "", requestType, signInType;
    /**
     * One-element arrays holding the social profile. The SDK callbacks fill them and
     * resetUserProfile clears them. postEmailSignIn also puts the typed email in snsEmail[0], so
     * stepNextPage can hand it to the verify-email screen.
     */
    final String[] snsId = new String[1];
    final String[] snsNickname = new String[1];
    final String[] snsEmail = new String[1];
    final String[] snsGender = new String[1];
    final String[] snsAge = new String[1];
    /**
     * True while the password is shown as plain text; onClick flips it together with the input
     * type and the eye icon.
     */
    boolean isSelectEye = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth_signmain);

        //Declare view
        txt_email = findViewById(R.id.txt_email);
        txt_password = findViewById(R.id.txt_password);

        txt_forgotPassword = findViewById(R.id.txt_forgotPassword);
        txt_forgotPassword.setOnClickListener(this);

        txt_signUp = findViewById(R.id.txt_signUp);
        txt_signUp.setOnClickListener(this);

        edt_email = findViewById(R.id.edt_email);
        edt_password = findViewById(R.id.edt_password);

        view_email_bottom = findViewById(R.id.view_email_bottom);
        view_password_bottom = findViewById(R.id.view_password_bottom);

        img_eye = findViewById(R.id.img_eye);
        img_eye.setOnClickListener(this);

        btn_signIn = findViewById(R.id.btn_signIn);
        btn_signIn.setOnClickListener(this);
        img_kakao = findViewById(R.id.img_kakao);
        img_kakao.setOnClickListener(this);
        img_facebook = findViewById(R.id.img_facebook);
        img_facebook.setOnClickListener(this);

        // The watchers resize each field's underline to match the text width and show each field's
        // label only when the field has text.
        edt_email.addTextChangedListener(new EmailTextWatcher());
        edt_password.addTextChangedListener(new PasswordTextWatcher());
    }

    /**
     * Builds a 10-character key in which each character is chosen by a coin flip: a digit 0–9 or a
     * lowercase letter. For example, flips of 0 then 1 with draws of 3 and 4 give "3e" as the
     * first two characters.
     */
    private void generateLoginKey() {
        StringBuffer temp = new StringBuffer();
        Random random = new SecureRandom();
        int index;
        for(int i = 0; i < 10; i++)
        {
            index = random.nextInt(2);

            if(index == 0)
            {
                temp.append(random.nextInt(10));
            }
            else
            {
                // nextInt(26) + 97 falls in 97..122, which casts to the characters 'a' through
                // 'z'.
                temp.append((char)(random.nextInt(26) + 97));
            }
        }

        loginKey = String.valueOf(temp);
        // The SDK login is not started here; it begins only when the server acknowledges the key,
        // in the REQUEST_PUT_SOCIAL_LOGIN_KEY branch of succeeded().
        setLoginKey(loginKey);
    }

    private void setLoginKey(String key) {
        requestType = REQUEST_PUT_SOCIAL_LOGIN_KEY;

        // A fresh device id is made and stored before the request, as on every sign-in path,
        // because onResume clears the stored one.
        String deviceId = Utility.makeDeviceId();
        Utility.saveUUIDToStorage(Auth_SignMain_Activity.this, deviceId);

        ServerRequest.getSharedServerRequest().putSocialLoginKey(Auth_SignMain_Activity.this, Auth_SignMain_Activity.this, key);
    }

    /**
     * Clears the previous attempt's profile so that values from an earlier login cannot be sent
     * with a new one.
     */
    private void resetUserProfile() {
        snsId[0] = "";
        snsNickname[0] = "";
        snsEmail[0] = "";
        snsGender[0] = "";
        snsAge[0] = "";
    }

    /**
     * Shows the HUD, which stays up until stepNextPage, failed() or an error path hides it.
     */
    private void postEmailSignIn() {
        showHUD();
        signInType = "email";
        requestType = REQUEST_POST_EMAIL_SIGN_IN;
        snsEmail[0] = edt_email.getText().toString().trim();

        String deviceId = Utility.makeDeviceId();
        Utility.saveUUIDToStorage(Auth_SignMain_Activity.this, deviceId);

        // The typed email is kept in snsEmail[0] for the verify-email screen and is also saved in
        // preferences under "email".
        Utility.getSavedPref(Auth_SignMain_Activity.this).saveString("email", edt_email.getText().toString().trim());

        // Email and password are both trimmed, matching the checks in onClick, so leading and
        // trailing spaces never reach the server.
        ServerRequest.getSharedServerRequest().postSignIn(Auth_SignMain_Activity.this, this, edt_email.getText().toString().trim(), edt_password.getText().toString().trim(), deviceId);
    }

    private void getUserProfileKakao(String accessToken, String refreshToken) {
        resetUserProfile();

        // me() is asynchronous. The lambda runs later and must return null to satisfy the Kotlin
        // Unit signature.
        UserApiClient.getInstance().me((user, throwable) -> {
            if (user != null) {
                snsId[0] = String.valueOf(user.getId());
                snsNickname[0] = user.getKakaoAccount().getProfile().getNickname();
                // String.valueOf turns a missing email, gender or age into the text "null", which
                // is why the checks below compare against "null".
                snsEmail[0] = String.valueOf(user.getKakaoAccount().getEmail());
                snsGender[0] = String.valueOf(user.getKakaoAccount().getGender());
                snsAge[0] = String.valueOf(user.getKakaoAccount().getAgeRange());

                // Without an email the social sign-in is abandoned and an error dialog is shown.
                if(snsEmail[0].equals("null")) {
                    hideHUD();
                    errorDialog(getString(R.string.oh_snap), getString(R.string.kakao_login_fail_email));
                }
                else {
                    // If either gender or age is missing, both are sent as empty strings rather
                    // than sending only one of them.
                    if(snsGender[0].equals("null") || snsAge[0].equals("null")) {
                        postSocialLogin(accessToken, refreshToken, loginKey, "kakaotalk", snsId[0], snsNickname[0], snsEmail[0], "", "");
                    }
                    else {
                        postSocialLogin(accessToken, refreshToken, loginKey, "kakaotalk", snsId[0], snsNickname[0], snsEmail[0], snsGender[0], snsAge[0]);
                    }
                }
            }
            else {
                hideHUD();
                // If no user was returned, the throwable's text is shown as the error message.
                errorDialog(getString(R.string.oh_snap), String.valueOf(throwable));
            }
            return null;
        });
    }

    /**
     * Shared by both Kakao login paths in succeeded(). A token leads on to the profile lookup, and
     * an error only hides the HUD.
     */
    Function2<OAuthToken, Throwable, Unit> callback = (token, error) -> {
        if (token != null) {
            getUserProfileKakao(token.getAccessToken(), token.getRefreshToken());
        }

        if (error != null){
            hideHUD();
        }

        return null;
    };

    /**
     * Creates a new CallbackManager on each call. onActivityResult forwards results to it only
     * while signInType is "facebook", which is what delivers the login outcome to the callback
     * registered below.
     */
    private void callbackFacebook() {
        resetUserProfile();
        callbackManager = CallbackManager.Factory.create();

        LoginManager.getInstance().logInWithReadPermissions(Auth_SignMain_Activity.this, Arrays.asList("public_profile",  "email"));
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(final LoginResult loginResult) {
                GraphRequest request = GraphRequest.newMeRequest
                        (loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                try {
                                    // getString throws if a key is absent, for example when the
                                    // user withholds the email permission. The catch then shows
                                    // the same email-failure message.
                                    snsId[0] = object.getString("id");
                                    snsNickname[0] = object.getString("name");
                                    snsEmail[0] = object.getString("email");

                                    if(snsEmail[0].equals("null")) {
                                        hideHUD();
                                        errorDialog(getString(R.string.oh_snap), getString(R.string.facebook_login_fail_email));
                                    }
                                    else {
                                        // Facebook supplies no refresh token, and gender and age
                                        // are sent empty even though the request asks for those
                                        // fields.
                                        postSocialLogin(loginResult.getAccessToken().getToken(), "", loginKey, "facebook", snsId[0], snsNickname[0], snsEmail[0], "", "");
                                    }
                                }
                                catch (Exception e) {
                                    e.printStackTrace();
                                    hideHUD();
                                    errorDialog(getString(R.string.oh_snap), getString(R.string.facebook_login_fail_email));
                                }
                            }
                        });

                Bundle parameters = new Bundle();
                // Selects the profile fields the Graph "me" request returns.
                parameters.putString("fields", "id, name, email, gender, age_range");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                hideHUD();
            }

            @Override
            public void onError(FacebookException exception) {
                // If a stale session exists, it is logged out and the whole login is started
                // again. Each retry creates a new CallbackManager.
                if (AccessToken.getCurrentAccessToken() != null) {
                    LoginManager.getInstance().logOut();

                    callbackFacebook();
                }
                else {
                    hideHUD();
                    errorDialog(getString(R.string.oh_snap), exception.toString());
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the Facebook flow needs activity results forwarded; other sign-in types pass
        // through untouched.
        if(signInType.equals("facebook")) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Uses the same reply path as email sign-in: succeeded() handles both tags in one case.
     */
    private void postSocialLogin(String accessToken, String refreshToken, String loginKey, String type, String socialId, String nickname, String email, String gender, String age) {
        requestType = REQUEST_POST_SOCIAL_SIGN_IN;

        String deviceId = Utility.makeDeviceId();
        Utility.saveUUIDToStorage(Auth_SignMain_Activity.this, deviceId);

        ServerRequest.getSharedServerRequest().postSocialSignIn(Auth_SignMain_Activity.this, Auth_SignMain_Activity.this, accessToken, refreshToken, loginKey, type, socialId, nickname, email, gender, age, deviceId);
    }

    /**
     * Sends the push token only when the global token is non-empty. Otherwise it skips straight to
     * the profile, so both branches reach getUserProfile.
     */
    private void addDeviceToken() {
        requestType = REQUEST_POST_ADD_DEVICE_TOKEN;

        String accessToken = Utility.getReadPref(Auth_SignMain_Activity.this).getStringValue("access_token");
        if(Constants.g_deviceToken != null && Constants.g_deviceToken.length() > 0) {
            ServerRequest.getSharedServerRequest().postDeviceToken(Auth_SignMain_Activity.this, Auth_SignMain_Activity.this, accessToken, Constants.g_deviceToken);
        }
        else {
            getUserProfile();
        }
    }

    private void getUserProfile() {
        // The profile is requested only when Utility.isLifeToken reports the saved access token as
        // usable.
        if(Utility.isLifeToken(Auth_SignMain_Activity.this)) {
            requestType = REQUEST_GET_PROFILE;

            String accessToken = Utility.getReadPref(Auth_SignMain_Activity.this).getStringValue("access_token");
            ServerRequest.getSharedServerRequest().getProfile(Auth_SignMain_Activity.this, this, accessToken);
        }
    }

    /**
     * Stores the parsed profile, then navigates as if both email and phone were verified, which
     * leads to the dashboard.
     */
    private void getProfileData(JSONObject jsonObject) {
        ParseUtility.parsingProfileData(Auth_SignMain_Activity.this, jsonObject);

        stepNextPage(true, true);
    }

    /**
     * Routing works as follows: email not verified goes to verify-email; email verified but phone
     * not goes to verify-phone; both verified go to the dashboard. Only the verify-phone route
     * leaves this activity on the back stack.
     */
    private void stepNextPage(boolean isVerifyEmail, boolean isVerifyPhone) {
        hideHUD();

        if(isVerifyEmail) {
            if(isVerifyPhone) {
                Intent i = new Intent(Auth_SignMain_Activity.this, Dashboard_Activity.class);
                startActivity(i);
                finish();
                overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
            }
            else {
                Intent i = new Intent(Auth_SignMain_Activity.this, Auth_VerifyPhone_Activity.class);
                i.putExtra("activity_type", "type_sign");
                startActivity(i);
                overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
            }
        }
        else {
            Intent intent = new Intent(Auth_SignMain_Activity.this, Auth_VerifyEmail_Activity.class);
            intent.putExtra("email", snsEmail[0].trim());
            intent.putExtra("activity_type", "type_sign");
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
        }
    }

    private void errorDialog(String title, String content) {
        // A single OK button that just dismisses the dialog.
        AlertVerticalDialog dialog = new AlertVerticalDialog(Auth_SignMain_Activity.this, title, content, null, getString(R.string.ok), R.color.colorMain, R.color.colorMain){
            @Override
            public void onClickButton(int index) {
                dismiss();
            }
        };

        if(dialog.getWindow() != null) {
            // A transparent window background lets the dialog's own layout shape show without the
            // default frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Each time the screen returns, the refresh token is reset and the stored UUID is cleared.
        // Each request path stores a new device id again before sending.
        Utility.initRefreshToken(Auth_SignMain_Activity.this);
        Utility.saveUUIDToStorage(Auth_SignMain_Activity.this, "");
    }

    @Override
    public void onClick(View v) {
        // The keyboard is dismissed on every click, before the branch is chosen.
        Utility.dismissKeyboard(Auth_SignMain_Activity.this);
        if(v == img_eye) {
            if(isSelectEye) {
                isSelectEye = false;
                // Switching the input type between password and visible-password shows or masks
                // the same text.
                edt_password.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                img_eye.setImageResource(R.drawable.icon_eye_close);
            }
            else {
                isSelectEye = true;
                edt_password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
                img_eye.setImageResource(R.drawable.icon_eye_open);
            }
        }
        else if(v == btn_signIn) {
            String email = edt_email.getText().toString().trim();
            String password = edt_password.getText().toString().trim();

            // Email is checked before password, so at most one alert appears and nothing is sent
            // until both pass.
            if(!Utility.isValidEmail(email) || email.length() == 0) {
                Utility.showAlert(Auth_SignMain_Activity.this, getString(R.string.oh_snap), getString(R.string.invalid_email_format), getString(R.string.ok));
                return;
            }
            else if(password.length() == 0) {
                Utility.showAlert(Auth_SignMain_Activity.this, getString(R.string.oh_snap), getString(R.string.please_enter_your_password), getString(R.string.ok));
                return;
            }

            postEmailSignIn();
        }
        else if(v == txt_forgotPassword) {
            Intent i = new Intent(Auth_SignMain_Activity.this, Auth_ForgotPassword_Activity.class);
            startActivity(i);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
        else if(v == txt_signUp) {
            Intent i = new Intent(Auth_SignMain_Activity.this, Auth_SignUp_Activity.class);
            startActivity(i);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
        else if(v == img_kakao) {
            // Social buttons only record the type and request a login key. The SDK starts from
            // succeeded() once the key is accepted.
            signInType = "kakaotalk";
            generateLoginKey();
        }
        else if(v == img_facebook) {
            signInType = "facebook";
            generateLoginKey();
        }
    }

    //Get result from request server
    @Override
    public void succeeded(JSONObject jsonObject) {
        // Dispatches on the tag set by the last request sent. A reply for an earlier request would
        // be handled as the later one.
        switch (requestType) {
            case REQUEST_POST_EMAIL_SIGN_IN:
            case REQUEST_POST_SOCIAL_SIGN_IN: {
                String jwt = jsonObject.optString("access_token");
                // optString returns "" for a missing key and "null" for a JSON null, so both count
                // as no token.
                if(jwt.length() > 0 && !jwt.equals("null")) {   //sign success
                    Utility.saveRefreshToken(Auth_SignMain_Activity.this, jsonObject);

                    addDeviceToken();
                }
                else {      //sign up success
                    Utility.saveSignUpRefreshToken(Auth_SignMain_Activity.this, jsonObject);

                    JSONObject user = jsonObject.optJSONObject("user");
                    // Without a user object the method returns without navigating.
                    if(user == null) return;

                    boolean email_verified = user.optBoolean("is_mail_verified");
                    boolean phone_verified = user.optBoolean("is_phone_verified");

                    Utility.getSavedPref(Auth_SignMain_Activity.this).saveBoolean("email_verified", email_verified);
                    Utility.getSavedPref(Auth_SignMain_Activity.this).saveBoolean("phone_verified", phone_verified);

                    stepNextPage(email_verified, phone_verified);
                }
                break;
            }
            case REQUEST_GET_PROFILE:
                getProfileData(jsonObject);
                break;
            case REQUEST_PUT_SOCIAL_LOGIN_KEY:
                // The HUD for social flows is shown here, once the login key has been accepted.
                showHUD();
                switch (signInType) {
                    case "facebook": {
                        callbackFacebook();
                        break;
                    }
                    case "kakaotalk": {
                        // Uses the KakaoTalk app when it can log in; otherwise it falls back to
                        // Kakao account login. Both paths report to callback.
                        if(LoginClient.getInstance().isKakaoTalkLoginAvailable(Auth_SignMain_Activity.this)){
                            LoginClient.getInstance().loginWithKakaoTalk(Auth_SignMain_Activity.this, callback);
                        }
                        else{
                            LoginClient.getInstance().loginWithKakaoAccount(Auth_SignMain_Activity.this, callback);
                        }
                        break;
                    }
                }
                break;
            case REQUEST_POST_ADD_DEVICE_TOKEN:
                // The device token was accepted, so the flow continues to the profile fetch.
                getUserProfile();
                break;
        }
    }

    @Override
    public void succeedGetArray(JSONArray jsonArray) {
    }

    @Override
    public void failed(String msg, int status) {
        // On any failure the HUD is hidden. An online device gets the server's message parsed; an
        // offline device gets the offline notice.
        hideHUD();

        if (Utility.isOnNetwork(Auth_SignMain_Activity.this)) {
            Utility.parseError(Auth_SignMain_Activity.this, msg);
        } else {
            Utility.isNetworkOffline(Auth_SignMain_Activity.this);
        }
    }

    //Text Watcher
    private class EmailTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The layout is null before the first layout pass, so no width can be measured yet.
            Layout layout = edt_email.getLayout();
            if(layout == null) {
                return;
            }

            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)view_email_bottom.getLayoutParams();
            // The underline width is the x offset after the last character. For example, empty
            // text gives 0 and longer text widens the line.
            params.width = (int) layout.getPrimaryHorizontal(s.length());
            view_email_bottom.setLayoutParams(params);
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The floating label is visible only while the field holds text.
            if(s.toString().length() == 0) {
                txt_email.setVisibility(View.INVISIBLE);
            }
            else {
                txt_email.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Mirrors EmailTextWatcher for the password field, its underline and its label.
     */
    private class PasswordTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Layout layout = edt_password.getLayout();
            if(layout == null) {
                return;
            }

            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)view_password_bottom.getLayoutParams();
            params.width = (int) layout.getPrimaryHorizontal(s.length());
            view_password_bottom.setLayoutParams(params);
        }

        @Override
        public void afterTextChanged(Editable s) {
            if(s.toString().length() == 0) {
                txt_password.setVisibility(View.INVISIBLE);
            }
            else {
                txt_password.setVisibility(View.VISIBLE);
            }
        }
    }
}
