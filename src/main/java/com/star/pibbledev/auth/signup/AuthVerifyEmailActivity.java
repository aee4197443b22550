/*
 * Runs the email step of sign-up. On start it sends the check-new-email request for the address
 * passed in the intent, and that request's success starts the resend timer. Once the pin view
 * holds four characters, the code is submitted. On success the email is marked verified and phone
 * verification opens. Every request needs a live sign-up token. When the token has expired, a
 * refresh is sent instead, and succeeded() saves the reply and repeats whichever request
 * requestType names, so requestType must be set before each call.
 */
package com.star.pibbledev.auth.signup;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.star.pibbledev.A_PIBBLE_BASE.BaseActivity;
import com.star.pibbledev.R;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.global.customView.PinView;
import com.star.pibbledev.services.network.RequestListener;
import com.star.pibbledev.services.network.ServerRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class AuthVerifyEmailActivity extends BaseActivity implements View.OnClickListener, RequestListener {
    /**
     * Request tags written into requestType just before each call, so succeeded() can tell which
     * reply it is handling.
     */
    private static final String REQUEST_GET_VERIFY_EMAIL_PIN_CODE = "request_get_verify_email_pin_code";
    private static final String REQUEST_POST_CHECK_NEW_EMAIL = "request_post_check_new_email";
    ImageButton img_back;

    TextView txt_email;

    Button btn_resendCode;

    PinView pinView;
    /**
     * Counts pin submissions, not resends. Starting at 0, entries are submitted at counts 0
     * through 4, so five attempts are sent, and the sixth full entry closes the screen instead.
     */
    private int countResendCode;

    private String email;
    /**
     * Kept so the same code can be resubmitted after a token refresh completes.
     */
    private String mPinCode;
    private String requestType;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth_email_verify);

        img_back = findViewById(R.id.img_back);
        img_back.setOnClickListener(this);

        txt_email = findViewById(R.id.txt_email);

        btn_resendCode = findViewById(R.id.btn_resendCode);
        btn_resendCode.setOnClickListener(this);

        // The extra "email" is used both for display and as the address sent to the server.
        this.email = getIntent().getStringExtra("email");
        txt_email.setText(this.email);

        pinView = findViewById(R.id.pinView);
        pinView.setAnimationEnable(true);
        pinView.addTextChangedListener(new PinViewTextWatcher());

        // Runs on every creation, so opening the screen sends the request once before any tap on
        // resend.
        postCheckNewEmail();
    }

    /** Calling server for the resend code **/

    private void postCheckNewEmail(){
        // Without a network nothing happens: no HUD, no message, and requestType keeps its
        // previous value.
        if (Utility.isOnNetwork(this)){
            showHUD();
            requestType = REQUEST_POST_CHECK_NEW_EMAIL;
            // When the token has expired only the refresh is sent; because requestType is already
            // set, its reply in succeeded() triggers this method again.
            if (Utility.isLifeToken(this)){
                String signUpToken = Utility.getReadPref(this).getStringValue("sign_up_token");
                ServerRequest.getSharedServerRequest().postCheckNewEmail(this, this, signUpToken, email);
            }else {
                Utility.requestSignUpRefreshToken(this, this);
            }
        }
    }

    /** Calling server for email verification pin **/

    private void getVerificationEmailPinCode(String pinCode) {
        if (Utility.isOnNetwork(this)){
            showHUD();
            Utility.dismissKeyboard(this);
            // Stored before the token check so a refresh can replay the same code.
            mPinCode = pinCode;
            requestType = REQUEST_GET_VERIFY_EMAIL_PIN_CODE;
            if (Utility.isLifeToken(this)){
                String signUp_token = Utility.getReadPref(this).getStringValue("sign_up_token");
                ServerRequest.getSharedServerRequest().getSignUpVerifyEmail(this, this, signUp_token, pinCode);
            }else {
                Utility.requestSignUpRefreshToken(this,this);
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
        // go back the prev activity
        if (v == img_back){
            finish();
            overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
        }
        // Resend code for email verification
        else if (v == btn_resendCode){
            postCheckNewEmail();
        }
    }

    @Override
    public void succeeded(JSONObject objResult) {
        // Checked again when the reply arrives. A live token means the reply belongs to
        // requestType; otherwise the reply is treated as the refresh result.
        if (Utility.isLifeToken(this)){
            switch (requestType){
                // direct to verify phone activity
                case REQUEST_GET_VERIFY_EMAIL_PIN_CODE:
                    hideHUD();
                    Utility.dismissKeyboard(this);
                    // Saves the "email_verified" flag before moving on to the phone step; this
                    // screen is not finished here.
                    Utility.getSavedPref(this).saveBoolean("email_verified", true);
                    Intent intent = new Intent(this, AuthVerifyPhoneActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
                    break;
                    // resend timer and stop progress bar
                case REQUEST_POST_CHECK_NEW_EMAIL:
                    hideHUD();
                    // The timer is tied to the resend button, so every successful send restarts
                    // it.
                    Utility.resendCodeTimer(this, btn_resendCode);
                    break;
                default:
                    break;
            }
        }else {
            // by life token is expired, save refreshToken
            Utility.saveSignUpRefreshToken(this, objResult);
            switch (requestType){
                case REQUEST_GET_VERIFY_EMAIL_PIN_CODE:
                    getVerificationEmailPinCode(mPinCode);
                    break;
                case REQUEST_POST_CHECK_NEW_EMAIL:
                    postCheckNewEmail();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void failed(String strError, int errorCode) {
        // Clearing the pin view fires the watcher with length 0, which submits nothing and lets
        // the user retype.
        pinView.setText("");
        hideHUD();
        Utility.parseError(this, strError);
    }

    @Override
    public void succeedGetArray(JSONArray objResult) {

    }

    /**
     * Submits the code automatically, with no confirm button, once the fourth character arrives.
     */
    private class PinViewTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Only the change that brings the text to exactly four characters submits. Typing a
            // fifth character or deleting one does nothing.
            if (charSequence.length() == 4){
                if (countResendCode > 4){
                    finish();
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                }else {
                    countResendCode++;
                    getVerificationEmailPinCode(charSequence.toString());
                }
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    }
}
