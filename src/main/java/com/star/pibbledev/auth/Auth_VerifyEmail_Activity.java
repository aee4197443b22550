/*
 * Shows the email address passed in the launching Intent, asks the server to check it, then
 * submits the four-digit PIN the user types. onCreate sends the check request and starts a
 * 30-second countdown that keeps the resend button disabled. Typing a fourth digit sends the
 * verify request. Each request records its tag in requestType, and the single succeeded callback
 * reads it. When the token is not live, the request becomes a refresh call. Its reply is then
 * saved and the recorded request is sent again. After verification the user goes to the dashboard
 * if the phone is already verified, otherwise to the phone screen.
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
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.global.customview.PinView;
import com.star.pibbledev.services.network.RequestListener;
import com.star.pibbledev.services.network.ServerRequest;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class Auth_VerifyEmail_Activity extends BaseActivity implements View.OnClickListener, RequestListener {

    /**
     * Stored in requestType before each request so succeeded can route the reply and replay the
     * same request after a token refresh.
     */
    private static final String REQUEST_GET_VERIFY_EMAIL_PIN_CODE = "request_get_verify_email_pin_code";
    private static final String REQUEST_POST_CHECK_NEW_EMAIL = "request_post_check_new_email";

    ImageButton img_back;
    TextView txt_email;
    PinView pinView;

    Button btn_resendCode;
    boolean isResend = false;

    /**
     * Counts submitted PINs, starting at 0: entries are sent while it is 0 to 4, so after five
     * submissions the sixth complete PIN closes the screen instead.
     */
    private int countResendCode;
    private CountDownTimer resendTimer;

    private String requestType;
    private String activityType;
    private String email;
    /**
     * Kept so the verify request can be resent with the same code once the refreshed token has
     * been saved.
     */
    private String mPinCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth_email_verify);

        img_back = (ImageButton) findViewById(R.id.img_back);
        img_back.setOnClickListener(this);

        txt_email = (TextView) findViewById(R.id.txt_email);
        btn_resendCode = (Button) findViewById(R.id.btn_resendCode);
        btn_resendCode.setOnClickListener(this);

        activityType = getIntent().getStringExtra("activity_type");
        email = getIntent().getStringExtra("email");
        txt_email.setText(email);

        pinView = (PinView) findViewById(R.id.pinView);
        pinView.setAnimationEnable(true);
        pinView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Acts only when exactly four characters are present, so clearing the field in
                // failed sends nothing.
                if (s.length() == 4) {
                    if (countResendCode > 4) {
                        finish();
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    } else {
                        showHUD();
                        countResendCode++;
                        isResend = true;
                        getVerificationEmailPinCode(s.toString());
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The check request goes out on opening, and the countdown stops the user asking again
        // right away.
        postCheckNewEmail();
        resendCodeTimer();
    }

    public void resendCodeTimer() {
        // 30000 ms total with 1000 ms ticks; at 29999 ms left the label shows 29, and onFinish
        // re-enables the button.
        resendTimer = new CountDownTimer(30000, 1000) {
            public void onTick(long millisUntilFinished) {
                btn_resendCode.setText(String.format(Locale.KOREA, "%s %d", getString(R.string.resend_code_after), millisUntilFinished / 1000));
                btn_resendCode.setEnabled(false);
            }

            public void onFinish() {
                btn_resendCode.setText(getString(R.string.resend_code));
                btn_resendCode.setEnabled(true);
            }
        }.start();
    }

    private void postCheckNewEmail() {
        // Set before either branch so that a refresh reply is also routed back here.
        requestType = REQUEST_POST_CHECK_NEW_EMAIL;
        if (Utility.isLifeToken(this)) {
            String signupToken = Utility.getReadPref(this).getStringValue("sign_up_token");
            ServerRequest.getSharedServerRequest().postCheckNewEmail(this, this, signupToken, email);
        } else {
            Utility.requestSignUpRefreshToken(this, this);
        }
    }

    private void getVerificationEmailPinCode(String pinCode) {
        Utility.dismissKeyboard(this);
        // Saved before the token check, because the refresh path replays with mPinCode rather than
        // the argument.
        mPinCode = pinCode;
        requestType = REQUEST_GET_VERIFY_EMAIL_PIN_CODE;
        if (Utility.isLifeToken(this)) {
            String signupToken = Utility.getReadPref(this).getStringValue("sign_up_token");
            ServerRequest.getSharedServerRequest().getSignUpVerifyEmail(this, this, signupToken, pinCode);
        } else {
            Utility.requestSignUpRefreshToken(this, this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Utility.showKeyboard(this);
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops onTick and onFinish from updating the button after the screen is gone.
        if (resendTimer != null) {
            resendTimer.cancel();
        }
        super.onDestroy();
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
        } else if (v == btn_resendCode) {
            isResend = false;
            // Both steps happen again on each click, but clicks can only arrive after a countdown
            // has finished and re-enabled the button.
            postCheckNewEmail();
            resendCodeTimer();
        }
    }

    @Override
    public void succeeded(JSONObject response) {
        // A live token means this is the reply to a real request; otherwise it is the reply to the
        // refresh call.
        if (Utility.isLifeToken(this)) {
            hideHUD();
            if (requestType.equals(REQUEST_GET_VERIFY_EMAIL_PIN_CODE)) {
                Utility.dismissKeyboard(this);
                // Stored so the phone screen flow and later checks can see that this step is done.
                Utility.getSavedPref(this).saveBoolean("email_verified", true);
                if (Utility.getReadPref(this).getBooleanValue("phone_verified")) {
                    Intent i = new Intent(Auth_VerifyEmail_Activity.this, Dashboard_Activity.class);
                    startActivity(i);
                    // finishAffinity removes this task's earlier activities, so back does not
                    // return to sign-up.
                    finishAffinity();
                    overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
                } else {
                    Intent i = new Intent(Auth_VerifyEmail_Activity.this, Auth_VerifyPhone_Activity.class);
                    i.putExtra("activity_type", activityType);
                    startActivity(i);
                    overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
                }
            }
        } else {
            // The refreshed token is saved first so the replayed request reads a live
            // sign_up_token.
            Utility.saveSignUpRefreshToken(this, response);
            switch (requestType) {
                case REQUEST_GET_VERIFY_EMAIL_PIN_CODE:
                    getVerificationEmailPinCode(mPinCode);
                    break;
                case REQUEST_POST_CHECK_NEW_EMAIL:
                    postCheckNewEmail();
                    break;
            }
        }
    }

    @Override
    public void succeedGetArray(JSONArray response) {

    }

    @Override
    public void failed(String errorMessage, int errorCode) {
        // Clears the PIN so the user can retype it; the watcher sees length 0 and sends nothing.
        pinView.setText("");
        hideHUD();
        Utility.parseError(this, errorMessage);
    }
}
