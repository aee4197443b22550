/*
 * Runs a four-digit pin check for either an email address or a phone number, chosen by the
 * "activity_type" intent extra. For email it asks the server to send a code at once; for phone it
 * only starts the resend timer. Each request first records its kind in requestType. When the
 * access token has expired, the request asks for a token refresh instead; succeeded then saves the
 * new token and replays the request that requestType names, using mPinCode for pin checks. Typing
 * the fourth digit sends the check, and after five sent checks the screen closes every activity in
 * aryActivity.
 */
package com.star.pibbledev.main_E_more.setting.E_account.userInfo;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import com.star.pibbledev.services.global.customView.alertview.AlertVerticalDialog;
import com.star.pibbledev.services.network.RequestListener;
import com.star.pibbledev.services.network.ServerRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingAccountUserInfoVerifyPinCodeActivity extends BaseActivity implements View.OnClickListener, RequestListener {

    ImageButton img_back;
    TextView txt_title, txt_content, txt_email;
    PinView pinView;
    Button btn_resendCode;

    /**
     * Holds "email" or "phone" and picks the requests, texts and resend path used throughout.
     */
    String activityType;

    /**
     * Names the request in flight so succeeded can choose its branch or replay it after a token
     * refresh; failed resets it to "", which matches no case.
     */
    private String requestType;
    private static final String REQUEST_POST_EMAIL_VERIFY = "request_post_email_verify";
    private static final String REQUEST_GET_EMAIL_PIN = "request_get_email_pin";
    private static final String REQUEST_POST_PHONE_VERIFY = "request_post_phone_verify";
    private static final String REQUEST_GET_PHONE_PIN = "request_get_phone_pin";

    // Store Values
    String email, countryId, countryISO, phone, phoneCode;
    /**
     * Confirmation token from the intent, sent again with the phone details on each SMS resend.
     */
    String token;
    /**
     * Last pin submitted, kept so a pin check interrupted by a token refresh can be sent again
     * with the same digits.
     */
    String mPinCode;
    /**
     * Counts pin checks sent; both the watcher and the failure dialog compare it against 4.
     */
    int cnt_sendCode;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_userinfo_verify_pincode);

        // Registers this screen in aryActivity so the close-all loops and back handling below can
        // finish it along with the rest of the flow.
        aryActivity.add(this);

        // img_back
        img_back = (ImageButton) findViewById(R.id.img_back);
        img_back.setOnClickListener(this);

        // txt_title
        txt_title = (TextView) findViewById(R.id.txt_title);

        // txt_content
        txt_content = (TextView) findViewById(R.id.txt_content);

        // txt_email
        txt_email = (TextView) findViewById(R.id.txt_email);

        // pinView
        pinView = (PinView) findViewById(R.id.pinView);
        pinView.setOnClickListener(this);

        // btn_resendCode
        btn_resendCode = (Button) findViewById(R.id.btn_resendCode);
        btn_resendCode.setOnClickListener(this);



        // ActivityType - Email & Phone
        activityType = SettingAccountUserInfoVerifyPinCodeActivity.this.getIntent().getStringExtra("activity_type");


        if (activityType != null) {

            if (activityType.equals("email")) {

                // The email code is requested immediately; its success starts the resend timer and
                // opens the keyboard.
                postEmailVerifyCode();

                txt_title.setText(getString(R.string.verify_email));
                txt_content.setText(getString(R.string.verify_pincode_message));

                email = SettingAccountUserInfoVerifyPinCodeActivity.this.getIntent().getStringExtra("email");
                txt_email.setText(email);

            }else if (activityType.equals("phone")) {

                // The phone branch starts the timer without sending a request here, while the
                // resend button later goes through postSMSVerifyCode.
                Utility.resendCodeTimer(SettingAccountUserInfoVerifyPinCodeActivity.this, btn_resendCode);

                token = SettingAccountUserInfoVerifyPinCodeActivity.this.getIntent().getStringExtra("confirmation_token");

                phoneCode     = SettingAccountUserInfoVerifyPinCodeActivity.this.getIntent().getStringExtra("phone_code");
                phone         = SettingAccountUserInfoVerifyPinCodeActivity.this.getIntent().getStringExtra("phone_number_without_zero");
                countryId     = SettingAccountUserInfoVerifyPinCodeActivity.this.getIntent().getStringExtra("country_id");
                countryISO    = SettingAccountUserInfoVerifyPinCodeActivity.this.getIntent().getStringExtra("country_iso");

                txt_title.setText(getString(R.string.phone_verification));
                txt_content.setText(getString(R.string.verify_pincode_message_2));
                // For example, phoneCode "7" and phone "123" display as "+7 123".
                txt_email.setText(String.format("+%s %s", phoneCode, phone));



            }

        }

        // set Animation Enabled
        pinView.setAnimationEnable(true);
        // Added after the views are filled in, so each later edit of the pin goes through the
        // four-digit check.
        pinView.addTextChangedListener(new PinViewTextWatcher());
    }

    // Post Verify Code Email
    private void postEmailVerifyCode(){

        // Offline calls do nothing at all, with no HUD and no message; requestType is set before
        // the token check so a refresh can replay this request.
        if (Utility.isOnNetwork(SettingAccountUserInfoVerifyPinCodeActivity.this)){

            showHUD();

            requestType = REQUEST_POST_EMAIL_VERIFY;

            // With an expired token, the refresh result reaches succeeded's else branch, which
            // saves it and calls this method again.
            if (Utility.isLifeToken(SettingAccountUserInfoVerifyPinCodeActivity.this)) {

                String strToken = Utility.getReadPref(SettingAccountUserInfoVerifyPinCodeActivity.this).getStringValue("access_token");

                ServerRequest.getSharedServerRequest().postEmailVerifyCode(
                        SettingAccountUserInfoVerifyPinCodeActivity.this,
                        SettingAccountUserInfoVerifyPinCodeActivity.this,
                        strToken
                );

            }else {
                // request RefreshToken
                Utility.requestRefreshToken(SettingAccountUserInfoVerifyPinCodeActivity.this, this);
            }
        }
    }

    // Post Verify Code SMS
    private void postSMSVerifyCode(){

        if (Utility.isOnNetwork(SettingAccountUserInfoVerifyPinCodeActivity.this)){

            showHUD();

            requestType = REQUEST_POST_PHONE_VERIFY;

            // Same flow as the email request, but it refreshes through requestSignUpRefreshToken.
            if (Utility.isLifeToken(SettingAccountUserInfoVerifyPinCodeActivity.this)) {

                String strToken = Utility.getReadPref(SettingAccountUserInfoVerifyPinCodeActivity.this).getStringValue("access_token");

                ServerRequest.getSharedServerRequest().postPhoneChange(
                        SettingAccountUserInfoVerifyPinCodeActivity.this,
                        SettingAccountUserInfoVerifyPinCodeActivity.this,
                        strToken, token, phone, countryId, countryISO
                );

            }else {
                // request RefreshToken
                Utility.requestSignUpRefreshToken(SettingAccountUserInfoVerifyPinCodeActivity.this, this);
            }
        }
    }

    // get EmailVerifyCode
    private void getEmailVerifyCode(String pinCode){
        // Stores the pin in mPinCode before the token check so a refresh can resend the same
        // digits.
        if(Utility.isOnNetwork(SettingAccountUserInfoVerifyPinCodeActivity.this)){
            showHUD();

            Utility.dismissKeyboard(SettingAccountUserInfoVerifyPinCodeActivity.this);

            // mPinCode
            mPinCode = pinCode;

            // request type
            requestType = REQUEST_GET_EMAIL_PIN;

            if (Utility.isLifeToken(SettingAccountUserInfoVerifyPinCodeActivity.this)) {

                String mToken = Utility.getReadPref(SettingAccountUserInfoVerifyPinCodeActivity.this).getStringValue("access_token");

                ServerRequest.getSharedServerRequest().getEmailVerifyCode(
                        SettingAccountUserInfoVerifyPinCodeActivity.this,
                        SettingAccountUserInfoVerifyPinCodeActivity.this,
                        mToken, pinCode
                );
            }else {
                // refresh token
                Utility.requestRefreshToken(SettingAccountUserInfoVerifyPinCodeActivity.this, this);
            }
        }
    }

    // get SMSVerifyCode
    private void getSMSVerifyCode(String pinCode){
        // Same as the email check apart from the refresh call, and it leaves the keyboard alone
        // because the watcher has already closed it.
        if(Utility.isOnNetwork(SettingAccountUserInfoVerifyPinCodeActivity.this)){
            showHUD();

            // mPinCode
            mPinCode = pinCode;


            // request type
            requestType = REQUEST_GET_PHONE_PIN;

            if (Utility.isLifeToken(SettingAccountUserInfoVerifyPinCodeActivity.this)) {

                String mToken = Utility.getReadPref(SettingAccountUserInfoVerifyPinCodeActivity.this).getStringValue("access_token");

                ServerRequest.getSharedServerRequest().getVerifyPhone(
                        SettingAccountUserInfoVerifyPinCodeActivity.this,
                        SettingAccountUserInfoVerifyPinCodeActivity.this,
                        mToken, pinCode, false
                );
            }else {
                // refresh token
                Utility.requestSignUpRefreshToken(SettingAccountUserInfoVerifyPinCodeActivity.this, this);
            }
        }
    }

    // ******************** Pin Code Custom Text Watcher ********************
    private class PinViewTextWatcher implements TextWatcher {

        public PinViewTextWatcher() {}

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // Only an exact length of 4 triggers a check, so clearing the field with setText("")
            // never sends a request.
            if (s.length() == 4) {

                Utility.dismissKeyboard(SettingAccountUserInfoVerifyPinCodeActivity.this);


                // The counter is checked before it is raised, so checks run at counts 0 to 4, five
                // in all, and a sixth full entry closes the flow instead.
                if (cnt_sendCode > 4) {
                    for (int i = 0; i < aryActivity.size(); i++) aryActivity.get(i).finish();
                    aryActivity.clear();
                    overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
                }else {

                    cnt_sendCode++;

                    if (activityType.equals("email"))
                        getEmailVerifyCode(s.toString());
                    else if (activityType.equals("phone"))
                        getSMSVerifyCode(s.toString());

                }

            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }


    // ******************** BackPressed ********************
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // super.onBackPressed finishes this screen; removing the last registered entry keeps
        // aryActivity in step, since that entry is this screen when nothing was added after it.
        aryActivity.remove(aryActivity.size() - 1).finish();
        overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
    }

    // ******************** Click Event Listener ********************
    @Override
    public void onClick(View v) {

        if (v == img_back) {

            aryActivity.remove(aryActivity.size() - 1).finish();
            overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);

        }else  if (v == btn_resendCode) {

            // Clears the entered digits before resending; the watcher sees length 0 and sends
            // nothing.
            pinView.setText("");

            switch (activityType) {
                case "email":
                    postEmailVerifyCode();
                    break;
                case "phone":
                    postSMSVerifyCode();
                    break;
            }



        }
    }


    // ******************** Request Listener ********************
    @Override
    public void succeedGetArray(JSONArray objResult) {

    }


    @Override
    public void succeeded(JSONObject objResult) {

        // A live token means objResult answers the request named by requestType; otherwise it is
        // treated as a token refresh response.
        if (Utility.isLifeToken(SettingAccountUserInfoVerifyPinCodeActivity.this)) {
            hideHUD();

            switch (requestType) {
                // Post Verify Code Phone
                // Post Verify Code Email
                case REQUEST_POST_PHONE_VERIFY:
                // Both send requests fall through to the same handling: the resend timer restarts
                // and the keyboard opens for the new code.
                case REQUEST_POST_EMAIL_VERIFY:

                    Utility.resendCodeTimer(SettingAccountUserInfoVerifyPinCodeActivity.this, btn_resendCode);
                    Utility.showKeyboard(SettingAccountUserInfoVerifyPinCodeActivity.this);

                    break;

                // Post Get EmailVerify Code
                case REQUEST_GET_EMAIL_PIN:

                    Utility.dismissKeyboard(SettingAccountUserInfoVerifyPinCodeActivity.this);

                    try {
                        // If the response has no "token", the JSONException is only logged and the
                        // screen stays where it is.
                        String mToken = objResult.getString("token");

                        Intent intent = new Intent(SettingAccountUserInfoVerifyPinCodeActivity.this, SettingAccountUserInfoPhoneVerityActivity.class);
                        intent.putExtra("token", mToken);
                        startActivity(intent);
                        overridePendingTransition(R.anim.trans_in, R.anim.trans_out);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;

                // Get PhoneVerify Code
                case REQUEST_GET_PHONE_PIN:
                    // A successful phone check shows a dialog whose OK button finishes every
                    // activity in aryActivity.
                    AlertVerticalDialog alertVerticalDialog = new AlertVerticalDialog(SettingAccountUserInfoVerifyPinCodeActivity.this,getString(R.string.success), getString(R.string.successfully_changed_phone), null, getString(R.string.ok), R.color.colorMain, R.color.colorMain){
                        @Override
                        public void onClickButton(int position) {
                            for (int i = 0; i < aryActivity.size(); i++) aryActivity.get(i).finish();
                            aryActivity.clear();
                            overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
                            dismiss();
                        }
                    };

                    if (alertVerticalDialog.getWindow() != null)
                        alertVerticalDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    alertVerticalDialog.show();
                    // With cancel turned off, the dialog can only be closed through its button, so
                    // the close-all step cannot be skipped.
                    alertVerticalDialog.setCancelable(false);
                    break;
            }

        }else {

            // The refreshed token is saved before replaying, so the repeated call sees a live
            // token and sends the actual request.
            Utility.saveRefreshToken(SettingAccountUserInfoVerifyPinCodeActivity.this, objResult);
            switch (requestType) {
                case REQUEST_POST_PHONE_VERIFY:
                    postSMSVerifyCode();
                    break;
                case REQUEST_GET_PHONE_PIN:
                    getSMSVerifyCode(mPinCode);
                    break;
                case REQUEST_POST_EMAIL_VERIFY:
                    postEmailVerifyCode();
                    break;
                case REQUEST_GET_EMAIL_PIN:
                    getEmailVerifyCode(mPinCode);
                    break;
            }
        }

    }

    @Override
    public void failed(String error, int statusCode) {
        hideHUD();
        // Resets the request kind and the pin field so the user can type a fresh code.
        requestType = "";
        pinView.setText("");

        try {
            // The error body must be JSON with a "message" field; otherwise the exception is
            // logged and no dialog appears.
            JSONObject objResult = new JSONObject(error);

            AlertVerticalDialog alertVerticalDialog = new AlertVerticalDialog(SettingAccountUserInfoVerifyPinCodeActivity.this,getString(R.string.oh_snap), objResult.get("message").toString(), null, getString(R.string.ok), R.color.colorMain, R.color.colorMain){
                @Override
                public void onClickButton(int position) {
                    // After five sent checks a failure closes the whole flow; otherwise the
                    // keyboard reopens for another try.
                    if (cnt_sendCode > 4) {
                        for (int i = 0; i < aryActivity.size(); i++) aryActivity.get(i).finish();
                        aryActivity.clear();
                        overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
                    }else {
                        Utility.showKeyboard(SettingAccountUserInfoVerifyPinCodeActivity.this);
                    }
                    dismiss();
                }
            };

            if (alertVerticalDialog.getWindow() != null)
                alertVerticalDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            alertVerticalDialog.show();
            alertVerticalDialog.setCancelable(false);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
