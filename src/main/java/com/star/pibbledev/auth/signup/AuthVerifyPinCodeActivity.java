/*
 * Finishes sign-up once the phone code is entered. Four characters start a chain of requests:
 * verify the code, create the account, clear the sign-up token and save the returned tokens, then
 * fetch the profile. After parsing the profile it opens the dashboard and clears the task. The
 * resend timer starts on entry, and resend posts the verify-phone request again. The first three
 * requests use the sign-up token and its refresh, while the profile request uses access_token and
 * requestRefreshToken. requestType routes every reply, and an expired token replays whichever
 * request was pending.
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
import com.star.pibbledev.auth.AuthSignMainActivity;
import com.star.pibbledev.dashboard.DashboardActivity;
import com.star.pibbledev.services.global.ParseUtility;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.global.customView.PinView;
import com.star.pibbledev.services.network.RequestListener;
import com.star.pibbledev.services.network.ServerRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class AuthVerifyPinCodeActivity extends BaseActivity implements View.OnClickListener, RequestListener {
    private static final String REQUEST_POST_NEW_ACCOUNT = "request_post_new_account";
    private static final String REQUEST_GET_PROFILE = "request_get_profile";
    private static final String REQUEST_POST_VERIFY_PHONE = "request_post_verify_phone";
    private static final String REQUEST_GET_VERIFY_PHONE_CODE = "request_get_verify_phone_code";
    ImageButton img_back;
    TextView txt_title, txt_explain, txt_email;
    PinView pinView;
    Button btn_resend;
    /**
     * Counts code submissions. Counts 0 through 4 are sent, so five attempts are allowed; the
     * sixth full entry returns to AuthSignMainActivity instead.
     */
    int cnt_sendCode;
    /**
     * Kept so the code can be resubmitted after a sign-up token refresh.
     */
    String mPinCode;
    String requestType;
    String countryId;
    String phoneCode;
    String phoneNumber;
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

        // These three extras come from AuthVerifyPhoneActivity and are reused by every resend.
        this.countryId = getIntent().getStringExtra("country_id");
        this.phoneCode = getIntent().getStringExtra("phone_code");
        this.phoneNumber = getIntent().getStringExtra("phone_number_without_zero");

        txt_title.setText(R.string.enter_verify_code);
        txt_explain.setText(R.string.verify_pincode_message_2);
        txt_email.setVisibility(View.VISIBLE);
        // For phoneCode "1" and phoneNumber "5551234" this displays "+1 5551234".
        String phone = String.format("+%s %s", phoneCode, phoneNumber);
        txt_email.setText(phone);

        pinView = findViewById(R.id.pinView);
        pinView.setAnimationEnable(true);
        pinView.addTextChangedListener(new PinViewTextWatcher());

        // The timer starts at once because the previous screen has already asked for a code.
        Utility.resendCodeTimer(this, btn_resend);
    }

    /** Calling server for request phone verification code **/

    private void postVerifyPhonePinCode(){
        if (Utility.isOnNetwork(this)){
            showHUD();
            requestType = REQUEST_POST_VERIFY_PHONE;
            if (Utility.isLifeToken(this)) {
                String signUp_token = Utility.getReadPref(this).getStringValue("sign_up_token");
                ServerRequest.getSharedServerRequest().postVerifyPhone(this, this, signUp_token, this.phoneNumber, this.countryId, "verification", true);
            }else {
                Utility.requestSignUpRefreshToken(this, this);
            }
        }
    }

    /** Calling server and submit the pin code **/

    private void getVerifyPhonePinCode(String pinCode) {
        if (Utility.isOnNetwork(this)){
            showHUD();
            // Stored before the token check so a refresh can replay the same code.
            mPinCode = pinCode;
            requestType = REQUEST_GET_VERIFY_PHONE_CODE;
            if (Utility.isLifeToken(this)){
                String signUp_token = Utility.getReadPref(this).getStringValue("sign_up_token");
                ServerRequest.getSharedServerRequest().getVerifyPhone(this, this, signUp_token, pinCode, true);
            }else {
                Utility.requestSignUpRefreshToken(this,this);
            }
        }
    }

    /** Calling server to create the new account **/

    private void postNewAccount(){
        // No showHUD here: the HUD shown when the code was submitted stays up through account
        // creation and the profile fetch.
        if ( Utility.isOnNetwork(this)){
            requestType = REQUEST_POST_NEW_ACCOUNT;
            if (Utility.isLifeToken(this)) {
                String signUp_token = Utility.getReadPref(this).getStringValue("sign_up_token");
                ServerRequest.getSharedServerRequest().postNewAccount(this, this, signUp_token);
            }else {
                Utility.requestSignUpRefreshToken(this, this);
            }
        }
    }

    /** Calling server to get users detail **/

    private void getProfile(){
        if (Utility.isOnNetwork(this)){
            requestType = REQUEST_GET_PROFILE;
            if (Utility.isLifeToken(this)){
                // Reads the "access_token" preference instead of the sign-up token, and renews
                // through requestRefreshToken rather than the sign-up refresh.
                String access_token = Utility.getReadPref(this).getStringValue("access_token");
                ServerRequest.getSharedServerRequest().getProfile(this, this, access_token);
            }else {
                Utility.requestRefreshToken(this, this);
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
        // finish the current act
        if (v == img_back){
            finish();
            overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
        }
        // resend the verification code
        else if (v == btn_resend){
            postVerifyPhonePinCode();
        }

    }

    @Override
    public void succeeded(JSONObject objResult) {
        // The same isLifeToken check decides for both token kinds; a false result means the reply
        // is a refresh result for the pending request.
        if (Utility.isLifeToken(this)){
            switch (requestType){
                case REQUEST_POST_VERIFY_PHONE:
                    hideHUD();
                    Utility.resendCodeTimer(this, btn_resend);
                    break;
                case REQUEST_GET_VERIFY_PHONE_CODE:
                    // A verified code leads straight to account creation, and that reply in turn
                    // leads to getProfile.
                    postNewAccount();
                    break;
                case REQUEST_POST_NEW_ACCOUNT:
                    // After the account exists the sign-up token is blanked, and the tokens in the
                    // account reply are saved for the profile request.
                    Utility.getSavedPref(this).saveString("sign_up_token", "");
                    Utility.saveRefreshToken(this, objResult);
                    getProfile();
                    break;
                case REQUEST_GET_PROFILE:
                    hideHUD();
                    ParseUtility.parsingProfileData(this, objResult);
                    Intent intent = new Intent(this, DashboardActivity.class);
                    startActivity(intent);
                    // finishAffinity removes the sign-up screens beneath, so back from the
                    // dashboard does not return to them.
                    finishAffinity();
                    overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
                    break;
                default:
                    break;
            }
        }else {
            // The refresh reply is saved with the sign-up saver for the first three requests and
            // with saveRefreshToken for the profile request, matching the refresh call each one
            // made.
            switch (requestType){
                case REQUEST_POST_VERIFY_PHONE:
                    Utility.saveSignUpRefreshToken(this, objResult);
                    postVerifyPhonePinCode();
                    break;
                case REQUEST_GET_VERIFY_PHONE_CODE:
                    Utility.saveSignUpRefreshToken(this, objResult);
                    getVerifyPhonePinCode(mPinCode);
                    break;
                case REQUEST_POST_NEW_ACCOUNT:
                    Utility.saveSignUpRefreshToken(this, objResult);
                    postNewAccount();
                    break;
                case REQUEST_GET_PROFILE:
                    Utility.saveRefreshToken(this, objResult);
                    getProfile();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void failed(String strError, int errorCode) {
        // A failure anywhere in the chain clears the pin, and retyping it counts as a new attempt
        // toward the limit.
        pinView.setText("");
        hideHUD();
        Utility.parseError(this, strError);
    }

    @Override
    public void succeedGetArray(JSONArray objResult) {

    }

    /** Submits the pin code once four digits are entered **/

    private class PinViewTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Only the change that reaches exactly four characters acts. The keyboard is hidden
            // before either branch, so it is also hidden when the attempt limit sends the user
            // back.
            if (charSequence.length() == 4){
                Utility.dismissKeyboard(AuthVerifyPinCodeActivity.this);
                if (cnt_sendCode > 4){
                    Intent intent = new Intent(AuthVerifyPinCodeActivity.this, AuthSignMainActivity.class);
                    startActivity(intent);
                    finishAffinity();
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                }else {
                    cnt_sendCode++;
                    getVerifyPhonePinCode(charSequence.toString());
                }
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    }
}
