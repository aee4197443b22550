/*
 * Runs the first step of a password reset. It takes an email, posts it to the server to request a
 * code and, on success, opens AuthForgotPinCodeActivity with the same trimmed email as its "email"
 * extra. A TextWatcher sizes an underline to the typed text and shows the field's label only while
 * the field holds text. Failures hide the HUD and are reported through Utility.parseError, leaving
 * the user on this screen.
 */
package com.star.pibbledev.auth.forgot;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Layout;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.star.pibbledev.A_PIBBLE_BASE.BaseActivity;
import com.star.pibbledev.R;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.network.RequestListener;
import com.star.pibbledev.services.network.ServerRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class AuthForgotVerifyEmailActivity extends BaseActivity implements View.OnClickListener, RequestListener {

    ImageButton img_back;
    TextView txt_title, txt_email;
    EditText edt_email;
    View view_email;
    Button btn_sendCode;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_auth_forgot_password);

        img_back = findViewById(R.id.img_back);
        img_back.setOnClickListener(this);

        txt_title = findViewById(R.id.txt_title);
        txt_email = findViewById(R.id.txt_email);
        edt_email = findViewById(R.id.edt_email);
        view_email = findViewById(R.id.view_email);

        btn_sendCode = findViewById(R.id.btn_sendCode);
        btn_sendCode.setOnClickListener(this);

        edt_email.addTextChangedListener(new EmailTextWatcher());
    }

    /**
     * Offline: returns without showing the HUD or sending the request. The email is trimmed, so
     * leading and trailing spaces are not sent.
     */
    private void postPasswordResetVerifyEmail() {
        if (!Utility.isOnNetwork(this)) {
            return;
        }
        showHUD();

        ServerRequest.getSharedServerRequest().postPasswordResetVerifyEmail(this, AuthForgotVerifyEmailActivity.this, edt_email.getText().toString().trim());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void onClick(View view) {
        if (view == img_back) {
            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        } else if (view == btn_sendCode) {
            // Blank or whitespace-only input, such as "   ", trims to length 0 and sends nothing.
            if (edt_email.getText().toString().trim().length() == 0) {
                return;
            }
            postPasswordResetVerifyEmail();
        }
    }

    @Override
    public void succeeded(JSONObject objResult) {
        hideHUD();

        Intent in = new Intent(AuthForgotVerifyEmailActivity.this, AuthForgotPinCodeActivity.class);
        // Reads and trims the field again when the response arrives; this is the address the next
        // screen shows and uses for resends.
        in.putExtra("email", edt_email.getText().toString().trim());
        startActivity(in);
        overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
    }

    @Override
    public void succeedGetArray(JSONArray objResult) {

    }

    @Override
    public void failed(String strError, int errorCode) {
        hideHUD();
        Utility.parseError(this, strError);
    }

    private class EmailTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Layout layout = edt_email.getLayout();
            // Before the first layout pass, only the underline sizing is skipped; the label
            // visibility in afterTextChanged still runs.
            if (layout == null) {
                return;
            }

            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view_email.getLayoutParams();
            // The width is the x position just past the last character, so the underline follows
            // the length of the text.
            params.width = (int) layout.getPrimaryHorizontal(s.length());
            view_email.setLayoutParams(params);
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.toString().length() == 0) {
                txt_email.setVisibility(View.INVISIBLE);
            } else {
                txt_email.setVisibility(View.VISIBLE);
            }
        }
    }

}
