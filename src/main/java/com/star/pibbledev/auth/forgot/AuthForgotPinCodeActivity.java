/*
 * Runs the second step of a password reset. It shows the email the code went to, waits for a
 * four-digit code typed into the PinView, and sends that code to the server to be checked. One
 * RequestListener callback serves both the code check and the resend request, so the requestType
 * field is set just before each request and read in succeeded to pick the follow-up. A verified
 * code yields a token that is handed to AuthForgotResetActivity, and a successful resend calls the
 * resend timer again. Each failure clears the PinView so the next code is typed from scratch.
 */
package com.star.pibbledev.auth.forgot;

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
import com.star.pibbledev.auth.AuthSignMainActivity;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.global.customView.PinView;
import com.star.pibbledev.services.network.RequestListener;
import com.star.pibbledev.services.network.ServerRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class AuthForgotPinCodeActivity extends BaseActivity implements View.OnClickListener, RequestListener {

    ImageButton img_back;
    TextView txt_title, txt_explain, txt_email;
    PinView pinView;
    Button btn_resend;
    /**
     * Set from the "email" intent extra put by AuthForgotVerifyEmailActivity; used both for
     * display and as the address for resends.
     */
    String email;

    /**
     * Tag of the request last sent; succeeded switches on it, so it must be assigned before each
     * ServerRequest call.
     */
    String requestType;
    private static final String REQUEST_GET_VERIFY_EMAIL_CODE = "request_get_verify_email_code";
    private static final String REQUEST_POST_VERIFY_EMAIL_CODE = "request_post_verify_email_code";

    /**
     * Counts codes submitted to the server on this screen; starts at 0 and is never reset, not
     * even by a resend.
     */
    int cnt_sendCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_auth_verify_pincode);

        img_back = findViewById(R.id.img_back);
        img_back.setOnClickListener(this);

        txt_title = findViewById(R.id.txt_title);
        txt_explain = findViewById(R.id.txt_explain);
        txt_email = findViewById(R.id.txt_email);

        btn_resend = findViewById(R.id.btn_resend);
        btn_resend.setOnClickListener(this);

        email = getIntent().getStringExtra("email");

        txt_title.setText(R.string.forgotPassword);
        txt_explain.setText(R.string.forgotPassword_message_2);
        txt_email.setText(email);

        pinView = findViewById(R.id.pinView);
        pinView.setAnimationEnable(true);
        pinView.addTextChangedListener(new PinViewTextWatcher());

        // Hands btn_resend to Utility.resendCodeTimer as the screen opens; the same call is
        // repeated after each successful resend.
        Utility.resendCodeTimer(this,btn_resend);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
    }

    @Override
    public void onClick(View view) {
        if (view == img_back) {
            finish();
            overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
        } else if (view == btn_resend) {
            // Offline: returns before the HUD is shown or requestType changes.
            if (!Utility.isOnNetwork(this)) {
                return;
            }
            showHUD();

            requestType = REQUEST_POST_VERIFY_EMAIL_CODE;
            // The resend uses the same endpoint the email screen called first, with the stored
            // email.
            ServerRequest.getSharedServerRequest().postPasswordResetVerifyEmail(this,this, email);
        }
    }

    @Override
    public void succeeded(JSONObject objResult) {

        // Example: after the watcher submits "1234", requestType is REQUEST_GET_VERIFY_EMAIL_CODE
        // and the token branch runs; after a resend tap, the timer branch runs.
        switch (requestType) {
            case REQUEST_GET_VERIFY_EMAIL_CODE:
                hideHUD();
                // optString gives a non-null value even when the key is absent, so the reset
                // screen's null check on the token passes either way.
                String token = objResult.optString("token");

                Intent in = new Intent(this, AuthForgotResetActivity.class);
                in.putExtra("token", token);
                startActivity(in);
                overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
                break;

            case REQUEST_POST_VERIFY_EMAIL_CODE:
                hideHUD();
                Utility.resendCodeTimer(this,btn_resend);
                break;

            default:
                break;
        }

    }

    @Override
    public void succeedGetArray(JSONArray objResult) {

    }

    /**
     * Shared by both request types: hides the HUD and reports the error through
     * Utility.parseError.
     */
    @Override
    public void failed(String strError, int errorCode) {
        // Clearing the pin fires onTextChanged with length 0, which submits nothing, and lets the
        // user retype all four digits.
        pinView.setText("");
        hideHUD();
        Utility.parseError(this, strError);
    }

    private class PinViewTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Acts only when the fourth digit arrives; shorter input and deletions from four down
            // to three do nothing.
            if (s.length() == 4) {
                Utility.dismissKeyboard(AuthForgotPinCodeActivity.this);

                // after too many attempts, send the user back to the sign-in screen
                if (cnt_sendCode > 4) {
                    // cnt_sendCode is counted before each request, so five codes can be sent
                    // (values 0 through 4 pass the check) and the sixth full entry sees 5 and
                    // lands here. finishAffinity also finishes the activities below this one that
                    // share its affinity, so Back cannot return into the flow.
                    Intent in = new Intent(AuthForgotPinCodeActivity.this, AuthSignMainActivity.class);
                    startActivity(in);
                    finishAffinity();
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                } else {
                    if (!Utility.isOnNetwork(AuthForgotPinCodeActivity.this)) {
                        return;
                    }
                    showHUD();

                    // Incremented only once the request is about to go out, so offline attempts do
                    // not count toward the limit.
                    cnt_sendCode++;
                    requestType = REQUEST_GET_VERIFY_EMAIL_CODE;
                    ServerRequest.getSharedServerRequest().getVerifyResetEmail(AuthForgotPinCodeActivity.this, AuthForgotPinCodeActivity.this, s.toString());
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}
