/*
 * Asks the user to confirm a password change by entering their current password for the account
 * email passed in by the caller. Next becomes active at 8 or more characters and submits a sign-in
 * with that email, the typed password and a device UUID. The underlined forgot-password link
 * instead asks the server to send a reset verification to the same email. Both requests use this
 * activity as listener, and any successful reply, whichever request it answers, opens the PIN-code
 * screen in forgot-password mode.
 */
package com.star.pibbledev.main_E_more.setting.F_account;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.star.pibbledev.A_PIBBLE_BASE.BaseActivity;
import com.star.pibbledev.R;
import com.star.pibbledev.auth.forgot.AuthForgotPinCodeActivity;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.network.RequestListener;
import com.star.pibbledev.services.network.ServerRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class Setting_Account_UserInfo_ChangePassword_Activity extends BaseActivity implements View.OnClickListener, RequestListener {

    ImageButton img_back;
    LinearLayout linear_next;
    TextView txt_email, txt_forgotPassword, txt_next;
    EditText edt_password;
    /**
     * The email comes from the launching intent; it is shown on screen and used by both the
     * sign-in and the reset request.
     */
    String email;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_account_userinfo_changepassword);
        setLightStatusBar();

        img_back = findViewById(R.id.img_back);
        img_back.setOnClickListener(this);

        linear_next = findViewById(R.id.linear_next);
        linear_next.setOnClickListener(this);
        txt_next	= findViewById(R.id.txt_next);

        txt_email = findViewById(R.id.txt_email);

        txt_forgotPassword = findViewById(R.id.txt_forgotPassword);
        txt_forgotPassword.setOnClickListener(this);

        edt_password = findViewById(R.id.edt_password);

        email = getIntent().getStringExtra("email");
        txt_email.setText(email);

        // set underline to forgot password
        Spannable forgot_pwd = new SpannableString(getString(R.string.forgot_password_q));
        // The underline spans the whole string, from index 0 to its length.
        forgot_pwd.setSpan(new UnderlineSpan(), 0, forgot_pwd.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        txt_forgotPassword.setText(forgot_pwd, TextView.BufferType.SPANNABLE);

        // enable next button only for long enough password
        edt_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Eight characters is the threshold: a 7-character entry leaves Next disabled and
                // grey, while the 8th character enables it.
                if (s.toString().length() >= 8) {  // User Password enabled
                    linear_next.setEnabled(true);
                    txt_next.setTextColor(getColor(R.color.colorMain));

                } else {    // Not enabled
                    linear_next.setEnabled(false);
                    txt_next.setTextColor(getColor(R.color.grey_808080));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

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

        } else if (v == linear_next) {
            // The progress HUD shown here is hidden in succeeded or failed when the reply arrives.
            showHUD();

            // The device UUID is built from the content Utility.readFromFile returns and is sent
            // with the sign-in request.
            String device_uuid = Utility.getDeviceUUID(Setting_Account_UserInfo_ChangePassword_Activity.this, Utility.readFromFile(Setting_Account_UserInfo_ChangePassword_Activity.this));
            ServerRequest.getSharedServerRequest().postSignIn(this, this, email, edt_password.getText().toString(), device_uuid);

        } else if (v == txt_forgotPassword) {
            showHUD();
            // Surrounding spaces are trimmed from the email before it is sent.
            ServerRequest.getSharedServerRequest().postPasswordResetVerifyEmail(Setting_Account_UserInfo_ChangePassword_Activity.this, this, email.trim());
        }
    }

    @Override
    public void succeeded(JSONObject output) {
        hideHUD();

        // The PIN screen receives the email and the "type_forgot_password" method type.
        Intent goNext = new Intent(Setting_Account_UserInfo_ChangePassword_Activity.this, AuthForgotPinCodeActivity.class);
        goNext.putExtra("method_Type", "type_forgot_password");
        goNext.putExtra("email", email);
        startActivity(goNext);
        overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
    }

    @Override
    public void succeedGetArray(JSONArray output) {

    }

    @Override
    public void failed(String output, int status_code) {
        // The HUD is hidden first so the error or offline message is not covered by it.
        hideHUD();
        // A live token means the reply was a server error to parse; otherwise it is reported as
        // offline.
        if (Utility.isLifeToken(Setting_Account_UserInfo_ChangePassword_Activity.this)) {
            Utility.parseError(this, output);
        } else {
            Utility.isNetworkOffline(this);
        }
    }
}
