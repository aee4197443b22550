/*
 * Runs a 4-digit PIN check for either an email address or a phone number, chosen by the
 * "activity_type" extra. In email mode it asks the server to send a code as soon as it opens; in
 * phone mode a code request is sent only when resend is pressed. Typing the fourth digit sends the
 * PIN for confirmation, and every request first checks the access token, asking for a refresh
 * instead when it is no longer live. All server replies arrive in succeeded or failed, which use
 * the shared requestType field to tell which call they answer and to re-issue it after a refresh.
 * A passed email check opens the phone verification screen with the returned token, a passed phone
 * check ends every activity in aryActivity, and too many PIN attempts end them too.
 */
package com.star.pibbledev.main_E_more.setting.F_account;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.star.pibbledev.A_PIBBLE_BASE.BaseActivity;
import com.star.pibbledev.R;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.global.customview.PinView;
import com.star.pibbledev.services.global.customview.alertview.AlertVerticalDialog;
import com.star.pibbledev.services.network.RequestListener;
import com.star.pibbledev.services.network.ServerRequest;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener and as the RequestListener for every ServerRequest call it makes,
 * so all four request kinds share one pair of callbacks.
 */
public class Setting_Account_UserInfo_verify_PinCode_Activity extends BaseActivity implements View.OnClickListener, RequestListener {

    /**
     * Tags for the four request kinds; each is stored in requestType just before its call so the
     * callbacks can branch on it.
     */
    private static final String REQUEST_POST_EMAIL_VERIFY = "request_post_email_verify";
    private static final String REQUEST_POST_PHONE_VERIFY = "request_post_phone_verify";

    private static final String REQUEST_CONFIRM_EMAIL_PIN = "request_confirm_email_pin";
    private static final String REQUEST_CONFIRM_PHONE_PIN = "request_confirm_phone_pin";

    /**
     * Set just before each request so the shared succeeded callback knows which reply it is
     * handling. It is cleared to "" before a resend and after any failure, and "" matches no case
     * in succeeded.
     */
    private String requestType;

    ImageButton img_back;
    TextView txt_title, txt_content, txt_email;
    PinView pinView;
    Button btn_resendCode;

    /**
     * Extras read in onCreate: email is filled only in email mode and the phone fields only in
     * phone mode, while activityType picks every later branch.
     */
    String token, email, phoneCode, phone, countryId, countryISO, activityType;

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_userinfo_verify_pincode);
        // Registers this screen in the shared aryActivity list that the finish-all loops and the
        // back handling walk.
        aryActivity.add(this);

        img_back = findViewById(R.id.img_back);
        txt_title = findViewById(R.id.txt_title);
        txt_content = findViewById(R.id.txt_content);
        txt_email = findViewById(R.id.txt_email);
        pinView = findViewById(R.id.pinView);
        pinView.setOnClickListener(this);

        btn_resendCode = findViewById(R.id.btn_resendCode);
        btn_resendCode.setOnClickListener(this);

        activityType = getIntent().getStringExtra("activity_type");
        // Any value other than "email" or "phone", or no extra at all, leaves the title, text and
        // fields unset.
        if (activityType != null) {
            if (activityType.equals("email")) {
                // Email mode asks for a code at once; phone mode sends nothing here, so its first
                // code request comes from the resend button.
                postEmailVerifyCode();
                txt_title.setText(getString(R.string.verify_email));
                txt_content.setText(getString(R.string.verify_email_message));

                email = getIntent().getStringExtra("email");
                txt_email.setText(email);
            } else if (activityType.equals("phone")) {
                token = getIntent().getStringExtra("confirmantion_token");
                phoneCode = getIntent().getStringExtra("phone_code");
                phone = getIntent().getStringExtra("phone_number_without_zero");
                countryId = getIntent().getStringExtra("country_id");
                countryISO = getIntent().getStringExtra("country_iso");

                txt_title.setText(getString(R.string.phone_verification));
                txt_content.setText(getString(R.string.verify_email_message_2));

                // Shows the number with its calling code, for example phone code "1" and number
                // "5550100" display as "+1 5550100".
                txt_email.setText(String.format("+%s %s", phoneCode, phone));
            }
        }

        /**
         * if pin code is filled
         */
        pinView.setAnimationEnable(true);
        // Fires on every text change, including the clears to "" in onClick and failed; those have
        // length 0, so they never send a request.
        pinView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only an exact length of 4 triggers a check, so each full PIN entry counts as one
                // attempt.
                if (s.length() == 4) {
                    Utility.dismissKeyboard(Setting_Account_UserInfo_verify_PinCode_Activity.this);
                    /**
                     * after more than four attempts, close all activities
                     */
                    if (cnt_resendCode > 4) {
                        // cnt_resendCode starts at 0 and grows by one per sent PIN, so entries one
                        // to five are sent (the count goes from 0..4 to 1..5), and the sixth full
                        // entry, seeing 5, closes every registered activity instead.
                        for (int i = 0; i < aryActivity.size(); i++) {
                            aryActivity.get(i).finish();
                            overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
                        }
                    } else {
                        /**
                         *  if you entered verification PIN code
                         */
                        showHUD();
                        // Counted before the request, so a failure reply already sees the new
                        // total; retries after a token refresh call the confirm methods directly
                        // and are not counted.
                        cnt_resendCode++;
                        if (activityType.equals("email")) {
                            getEmailVerifyCode(s.toString());
                        } else if (activityType.equals("phone")) {
                            getSMSVerifyCode(s.toString());
                        }

                    }

                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        resendCodeTimer();
    }

    /**
     * Attempt counter shared by the text watcher and the failure dialog; nothing resets it, so
     * pressing resend does not restore attempts.
     */
    int cnt_resendCode;

    /**
     * Disables the resend button for 30 seconds and relabels it each second with the whole seconds
     * left, for example 12400 ms left shows 12; when the time runs out the button is enabled
     * again. Only onCreate starts it, so after a resend the button stays enabled.
     */
    public void resendCodeTimer() {
        new CountDownTimer(30000, 1000) {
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

    /**
     * function for email Verification
     */
    private void postEmailVerifyCode() {
        /**
         *  post email verification code
         */
        requestType = REQUEST_POST_EMAIL_VERIFY;
        // Each request method follows this pattern: with a live token it sends the call, otherwise
        // it asks for a new token, and succeeded re-issues the call because requestType was
        // already set above.
        if (Utility.isLifeToken(this)) {
            String access_token = Utility.getReadPref(this).getStringValue("access_token");
            ServerRequest.getSharedServerRequest().postEmailVerifyCode(this, this, access_token);
        } else {
            Utility.requestRefreshToken(this, this);
        }
    }

    /**
     * function for phone Verification
     */
    private void postSMSVerifyCode() {
        /**
         *  post phone verification code
         */
        requestType = REQUEST_POST_PHONE_VERIFY;
        if (Utility.isLifeToken(this)) {
            String access_token = Utility.getReadPref(this).getStringValue("access_token");
            // Phone codes are requested through postPhoneChange with the confirmation token,
            // number and country values taken from the intent.
            ServerRequest.getSharedServerRequest().postPhoneChange(this, this,
                    access_token, token, phone, countryId, countryISO);
        } else {
            // Phone paths refresh through requestSignUpRefreshToken while email paths use
            // requestRefreshToken; both replies come back to succeeded.
            Utility.requestSignUpRefreshToken(this, this);
        }
    }

    /**
     * function for email PIN code confirmation
     */
    private void getEmailVerifyCode(String code) {
        Utility.dismissKeyboard(this);
        /**
         *  get verification
         */
        requestType = REQUEST_CONFIRM_EMAIL_PIN;
        if (Utility.isLifeToken(this)) {
            String access_token = Utility.getReadPref(this).getStringValue("access_token");
            ServerRequest.getSharedServerRequest().getEmailVerifyCode(this, this, access_token, code);
        } else {
            Utility.requestRefreshToken(this, this);
        }
    }

    /**
     * function for phone PIN code confirmation
     */
    private void getSMSVerifyCode(String code) {
        /**
         *  get verification
         */
        requestType = REQUEST_CONFIRM_PHONE_PIN;
        if (Utility.isLifeToken(this)) {
            String access_token = Utility.getReadPref(this).getStringValue("access_token");
            ServerRequest.getSharedServerRequest().getVerifyPhone(this, this, access_token, code, false);
        } else {
            Utility.requestSignUpRefreshToken(this, this);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, also finishes the last entry in aryActivity, which is
        // this screen when nothing was added after it.
        aryActivity.get(aryActivity.size() - 1).finish();
        overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        if (view == img_back) {
            aryActivity.get(aryActivity.size() - 1).finish();
            overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
        } else if (view == btn_resendCode) {
            /**
             * reset request type and entered PIN code
             */
            requestType = "";
            // Clearing the PIN leaves a length of 0, so the text watcher sends nothing, and the
            // attempt counter keeps its value.
            pinView.setText("");
            // requestType was just cleared, but each post method sets it again before its request.
            switch (activityType) {
                case "email":
                    postEmailVerifyCode();
                    break;
                case "phone":
                    postSMSVerifyCode();
                    break;
            }

            /**
             * showing alert dialog after clicking Resend Button
             */
            AlertVerticalDialog alert = new AlertVerticalDialog(this, null,
                    getString(R.string.resend_pincode_message), null,
                    getString(R.string.ok), R.color.colorMain, R.color.colorMain) {
                @Override
                public void onClickButton(int index) {
                    // Button index 1 brings the keyboard back after a one-second delay; any press
                    // closes the dialog.
                    if (index == 1) {
                        new Handler().postDelayed(() -> Utility.showKeyboard(Setting_Account_UserInfo_verify_PinCode_Activity.this), 1000);
                    }
                    dismiss();
                }
            };
            if (alert.getWindow() != null) {
                alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            alert.show();
            // Set after show, so back or an outside tap also closes this dialog, without reopening
            // the keyboard.
            alert.setCancelable(true);
        }
    }

    /**
     * Request Listeners
     */
    @Override
    public void succeeded(JSONObject response) {
        // Whether the access token is still live decides what this response is. While it is live,
        // the response answers the request named by requestType. Otherwise it is taken as the
        // reply to a token refresh: it is saved, and the pending request is issued again (a PIN
        // confirmation with the PIN still in the view).
        if (Utility.isLifeToken(this)) {
            /**
             * hide HUD
             */
            hideHUD();
            // The two code-sending replies need no action; only the confirmations move the flow
            // on.
            switch (requestType) {
                case REQUEST_POST_EMAIL_VERIFY:
                    break;
                case REQUEST_POST_PHONE_VERIFY:
                    break;
                case REQUEST_CONFIRM_EMAIL_PIN:
                    /**
                     * drop keyboard when it's on run
                     */
                    Utility.dismissKeyboard(this);

                    try {
                        // A missing "token" key throws JSONException, which is only printed,
                        // leaving the user on this screen with the HUD already hidden.
                        String confirmation_token = response.getString("token");
                        // The email confirmation hands its returned token to the phone
                        // verification screen as the "token" extra.
                        Intent intent = new Intent(Setting_Account_UserInfo_verify_PinCode_Activity.this, Setting_Account_UserInfo_PhoneVerity_Activity.class);
                        intent.putExtra("token", confirmation_token);
                        startActivity(intent);
                        overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
                // A confirmed phone change shows a dialog that back or an outside tap cannot
                // close; its button ends every activity in aryActivity.
                case REQUEST_CONFIRM_PHONE_PIN:
                    /**
                     * 휴대폰 번호가 변경되었다고 alert dialog 띄워주시고 ok 누르시면 go to home
                     */
                    AlertVerticalDialog alert = new AlertVerticalDialog(this,
                            getString(R.string.success), getString(R.string.successfully_changed_phone),
                            null, getString(R.string.ok), R.color.colorMain, R.color.colorMain) {
                        @Override
                        public void onClickButton(int index) {
                            /**
                             * finish all activities
                             */
                            for (int i = 0; i < aryActivity.size(); i++) {
                                aryActivity.get(i).finish();
                                overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
                            }
                            dismiss();
                        }
                    };
                    if (alert.getWindow() != null) {
                        alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    }
                    alert.show();
                    alert.setCancelable(false);
                    break;
            }
        } else {
            // The HUD shown before a confirmation stays up here and is hidden only when the
            // re-issued request answers with a live token.
            Utility.saveRefreshToken(this, response);
            switch (requestType) {
                case REQUEST_POST_EMAIL_VERIFY:
                    postEmailVerifyCode();
                    break;
                case REQUEST_POST_PHONE_VERIFY:
                    postSMSVerifyCode();
                    break;
                case REQUEST_CONFIRM_EMAIL_PIN:
                    getEmailVerifyCode(String.valueOf(pinView.getText()));
                    break;
                case REQUEST_CONFIRM_PHONE_PIN:
                    getSMSVerifyCode(String.valueOf(pinView.getText()));
                    break;
            }
        }
    }

    /**
     * No request made here is answered through this array callback.
     */
    @Override
    public void succeedGetArray(JSONArray response) {

    }

    @Override
    public void failed(String error, int statusCode) {
        hideHUD();

        requestType = "";
        // Clearing the PIN lets the user type a fresh 4-digit code, which the watcher counts as a
        // new attempt.
        pinView.setText("");

        try {
            // The error text must be JSON with a "message" field; if parsing fails or the key is
            // missing, JSONException is only printed and no dialog appears.
            JSONObject jo = new JSONObject(error);
            /**
             * showing alert dialog with the error message
             */
            AlertVerticalDialog alert = new AlertVerticalDialog(this,
                    getString(R.string.oh_snap), jo.get("message").toString(),
                    null, getString(R.string.ok), R.color.colorMain, R.color.colorMain) {
                @Override
                public void onClickButton(int index) {
                    // Uses the same limit as the watcher: after the fifth sent PIN fails, the
                    // count is 5 and OK closes every registered activity; otherwise the keyboard
                    // reopens for another try.
                    if (cnt_resendCode > 4) {
                        for (int i = 0; i < aryActivity.size(); i++) {
                            aryActivity.get(i).finish();
                            overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
                        }
                    } else {
                        Utility.showKeyboard(Setting_Account_UserInfo_verify_PinCode_Activity.this);
                    }
                    dismiss();
                }
            };
            if (alert.getWindow() != null) {
                alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            alert.show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
