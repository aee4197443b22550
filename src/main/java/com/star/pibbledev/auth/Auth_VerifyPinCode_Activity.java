/*
 * Runs a four-digit verification screen for either a password-reset email code or a phone code
 * during sign-up or phone checking, chosen by the "method_Type" intent extra. Typing the fourth
 * digit sends the code, and every server reply comes back through the single succeeded callback,
 * which dispatches on requestType. That field is overwritten as sign-up moves on to account
 * creation and then profile loading. When Utility.isLifeToken is false, succeeded handles the
 * reply in its second branch, and isResend picks whether the verification or the resend is
 * retried. A 30-second countdown gates the resend button.
 */
package com.star.pibbledev.auth;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.star.pibbledev.A_PIBBLE_BASE.BaseActivity;
import com.star.pibbledev.R;
import com.star.pibbledev.dashboard.Dashboard_Activity;
import com.star.pibbledev.services.global.ParseUtility;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.global.customview.PinView;
import com.star.pibbledev.services.network.RequestListener;
import com.star.pibbledev.services.network.ServerRequest;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Listens for its own view clicks and acts as the RequestListener for every ServerRequest call it
 * makes, so all replies share succeeded and failed.
 */
public class Auth_VerifyPinCode_Activity extends BaseActivity implements View.OnClickListener, RequestListener {

    TextView txt_title, txt_explain, txt_email;
    PinView pinView;
    ImageButton img_back;
    Button btn_resend;

    String email;
    /**
     * Last pin submitted, kept so a phone verification can be sent again with the same code after
     * a token refresh.
     */
    String mPinCode;
    /**
     * Starts as the intent's method type and is later replaced by the two request constants, so
     * the same field selects both the screen mode and how succeeded reads a reply.
     */
    String requestType;
    String phoneNumber;
    String phoneCode;
    String countryId;

    /**
     * True after a code is submitted and false after resend is tapped; succeeded uses it to tell a
     * verification reply from a resend reply.
     */
    boolean isResend = false;

    /**
     * Counts submitted codes. It is checked before being incremented, so the first five completed
     * pins are sent (0 through 4 pass) and a sixth sends the user to the sign-in screen.
     */
    int cnt_sendCode;

    /**
     * Internal requestType values, distinct from the intent-supplied types, used to route the
     * account-creation and profile replies in succeeded.
     */
    private static final String REQUEST_POST_NEW_ACCOUNT = "request_post_new_account";
    private static final String REQUEST_GET_PROFILE = "request_get_profile";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth_verify_pincode);

        img_back = (ImageButton) findViewById(R.id.img_back);
        img_back.setOnClickListener(this);

        txt_title = (TextView) findViewById(R.id.txt_title);
        txt_explain = (TextView) findViewById(R.id.txt_explain);
        txt_email = (TextView) findViewById(R.id.txt_email);

        btn_resend = (Button) findViewById(R.id.btn_resend);
        btn_resend.setOnClickListener(this);

        // Must be present in the intent, since equals is called on it directly below.
        requestType = getIntent().getStringExtra("method_Type");
        email = getIntent().getStringExtra("email");

        countryId = getIntent().getStringExtra("country_id");
        phoneCode = getIntent().getStringExtra("phone_code");
        phoneNumber = getIntent().getStringExtra("phone_number_without_zero");

        if (requestType.equals("type_forgot_password")) {
            txt_title.setText(R.string.forgotPassword);
            txt_explain.setText(R.string.forgotPassword_message_2);
            txt_email.setText(email);
        } else if (requestType.equals("type_sign") || requestType.equals("type_check_phone_verify")) {
            txt_title.setText(R.string.enter_verify_code);
            txt_explain.setText(R.string.verify_email_message_2);
            txt_email.setVisibility(View.VISIBLE);
            // Shows the phone as the code and number, e.g. phoneCode "82" and number "1012345678"
            // give "+82 1012345678".
            txt_email.setText(String.format("+%s %s", phoneCode, phoneNumber));
        }

        pinView = (PinView) findViewById(R.id.pinView);
        pinView.setAnimationEnable(true);

        pinView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Fires on every edit, but only a length of exactly four submits, so deleting
                // digits or clearing the view does nothing.
                if (s.length() != 4)
                    return;

                Utility.dismissKeyboard(Auth_VerifyPinCode_Activity.this);

                // Too many attempts: send the user back to the sign-in screen
                if (cnt_sendCode > 4) {
                    // finishAffinity clears this task's activities, so back does not return to the
                    // pin screen.
                    Intent intent1 = new Intent(Auth_VerifyPinCode_Activity.this, Auth_SignMain_Activity.class);
                    startActivity(intent1);
                    finishAffinity();
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                } else {
                    showHUD();
                    cnt_sendCode++;
                    // Marks the pending request as a verification so a token refresh retries
                    // getVerifyPhonePinCode rather than a resend.
                    isResend = true;
                    if (requestType.equals("type_forgot_password")) {
                        ServerRequest.getSharedServerRequest().getVerifyResetEmail(Auth_VerifyPinCode_Activity.this, Auth_VerifyPinCode_Activity.this, s.toString());
                    } else if (requestType.equals("type_sign") || requestType.equals("type_check_phone_verify")) {
                        getVerifyPhonePinCode(s.toString());
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        resendCodeTimer();
    }

    public void resendCodeTimer() {
        // 30 000 ms in 1 000 ms ticks; the label shows whole seconds left by integer division,
        // e.g. 29 400 ms shows 29. onFinish re-enables the button.
        new CountDownTimer(30000, 1000) {

            public void onTick(long millisUntilFinished) {
                btn_resend.setText(String.format(Locale.KOREA, "%s %d", getString(R.string.resend_code_after), millisUntilFinished / 1000));
                btn_resend.setEnabled(false);
            }

            public void onFinish() {
                btn_resend.setText(getString(R.string.resend_code));
                btn_resend.setEnabled(true);
            }
        }.start();
    }

    /**
     * Asks the server to send a new phone code. The phone-check flow uses the stored access token
     * with false as the last argument, and sign-up uses the sign-up token with true. If the token
     * is no longer live, a refresh is requested instead and succeeded retries.
     */
    private void postVerifyPhonePinCode() {
        if (Utility.isLifeToken(this)) {
            if (requestType.equals("type_check_phone_verify")) {
                String token = Utility.getReadPref(this).getStringValue("access_token");
                if (token != null)
                    ServerRequest.getSharedServerRequest().postVerifyPhone(this, this, token, phoneNumber, countryId, "verification",
                            false);
            } else {
                String token = Utility.getReadPref(this).getStringValue("sign_up_token");
                ServerRequest.getSharedServerRequest().postVerifyPhone(this, this, token, phoneNumber, countryId, "verification",
                        true);
            }
        } else {
            Utility.requestSignUpRefreshToken(this, this);
        }
    }

    /**
     * Same token and flag choice as postVerifyPhonePinCode, but submits the entered pin; mPinCode
     * is saved first so a refresh can replay it.
     */
    private void getVerifyPhonePinCode(String pinCode) {
        mPinCode = pinCode;
        if (Utility.isLifeToken(this)) {
            if (requestType.equals("type_check_phone_verify")) {
                String token = Utility.getReadPref(this).getStringValue("access_token");
                ServerRequest.getSharedServerRequest().getVerifyPhone(this, this, token, pinCode, false);
            } else {
                String token = Utility.getReadPref(this).getStringValue("sign_up_token");
                ServerRequest.getSharedServerRequest().getVerifyPhone(this, this, token, pinCode, true);
            }
        } else {
            Utility.requestSignUpRefreshToken(this, this);
        }
    }

    /**
     * Switching requestType before the call makes succeeded read the reply as account creation,
     * including the refresh retry in its second branch.
     */
    private void postNewAccount() {
        showHUD();
        requestType = REQUEST_POST_NEW_ACCOUNT;
        if (Utility.isLifeToken(this)) {
            String token = Utility.getReadPref(this).getStringValue("sign_up_token");
            ServerRequest.getSharedServerRequest().postNewAccount(this, this, token);
        } else {
            Utility.requestSignUpRefreshToken(this, this);
        }
    }

    /**
     * Uses the access token saved just before by the account-creation case, with no token-life
     * check.
     */
    private void getProfile() {
        requestType = REQUEST_GET_PROFILE;
        String token = Utility.getReadPref(this).getStringValue("access_token");
        ServerRequest.getSharedServerRequest().getProfile(this, this, token);
    }

    public void getProfileData(JSONObject response) {

        ParseUtility.parsingProfileData(this, response);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // Reverse transition animation, matching the back button in onClick.
        overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
    }

    @Override
    public void onClick(View v) {
        if (v == img_back) {
            finish();
            overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
        } else if (v == btn_resend) {
            // A resend clears isResend, so a refreshed token retries postVerifyPhonePinCode.
            isResend = false;
            if (requestType.equals("type_forgot_password")) {
                ServerRequest.getSharedServerRequest().postPasswordResetVerifyEmail(this, this, email);
            } else if (requestType.equals("type_sign") || requestType.equals("type_check_phone_verify")) {
                postVerifyPhonePinCode();
            }
            // Restarts the countdown, disabling the button again for 30 seconds.
            resendCodeTimer();
        }
    }

    @Override
    public void succeeded(JSONObject header) {
        hideHUD();
        // A live token means this is a reply to a real request; otherwise the reply is handled as
        // a token refresh below.
        if (Utility.isLifeToken(this)) {
            switch (requestType) {
                case "type_sign":
                case "type_check_phone_verify":
                    // Only verification replies move forward; a resend reply just hides the HUD.
                    if (isResend) {
                        if (requestType.equals("type_check_phone_verify")) {

                            hideHUD();
                            Intent intent = new Intent(this, Dashboard_Activity.class);
                            startActivity(intent);
                            finishAffinity();
                            overridePendingTransition(R.anim.trans_in, R.anim.trans_out);

                        } else {

                            // Sign-up continues by creating the account, which changes requestType
                            // and reuses this callback.
                            postNewAccount();

                        }
                    }
                    break;
                case REQUEST_POST_NEW_ACCOUNT:
                    // The sign-up token is cleared and replaced by the session tokens from the
                    // account-creation reply before the profile is fetched with them.
                    Utility.getSavedPref(this).saveString("sign_up_token", "");
                    Utility.getSavedPref(this).saveString("access_token", header.optString("access_token"));
                    Utility.getSavedPref(this).saveString("refresh_token", header.optString("refresh_token"));
                    Utility.getSavedPref(this).saveString("expires_in", header.optString("expires_in"));
                    getProfile();
                    break;
                case REQUEST_GET_PROFILE:
                    hideHUD();
                    // The profile is parsed and stored before the dashboard opens.
                    getProfileData(header);
                    Intent intent = new Intent(this, Dashboard_Activity.class);
                    startActivity(intent);
                    finishAffinity();
                    overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
                    break;
            }
        } else {
            // Token was refreshed: store it and retry the pending request
            switch (requestType) {
                case "type_sign":
                case "type_check_phone_verify":
                    // The refreshed token is saved before retrying so the retry reads it from
                    // preferences.
                    Utility.saveSignUpRefreshToken(this, header);
                    if (isResend) {
                        getVerifyPhonePinCode(mPinCode);
                    } else {
                        postVerifyPhonePinCode();
                    }
                    break;
                case REQUEST_POST_NEW_ACCOUNT:
                    Utility.saveSignUpRefreshToken(this, header);
                    postNewAccount();
                    break;
                // Reached only in this branch; a reply to a submitted email code carries a "token"
                // that is passed to the reset screen, and resend replies are ignored.
                case "type_forgot_password":
                    if (isResend) {
                        String resetToken = header.optString("token");
                        Intent intent = new Intent(this, Auth_ForgotReset_Activity.class);
                        intent.putExtra("token", resetToken);
                        startActivity(intent);
                        overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
                    }
                    break;
            }
        }
    }

    @Override
    public void succeedGetArray(JSONArray array) {

    }

    @Override
    public void failed(String msg, int errorCode) {
        // Clears the pin for another try; the resulting zero-length change is ignored by the
        // watcher.
        pinView.setText("");
        hideHUD();
        // Server errors are parsed for display only when the device is online; otherwise an
        // offline notice is shown.
        if (Utility.isOnNetwork(this)) {
            Utility.parseError(this, msg);
        } else {
            Utility.isNetworkOffline(this);
        }
    }
}
