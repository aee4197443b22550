/*
 * Collects an email address, sends it to the server to start a password reset, and on success
 * opens the PIN-code verification screen with that email and a "type_forgot_password" method type
 * as extras. The send button ignores blank input. While the request runs a HUD is shown, and both
 * the success and the failure callback hide it again. On failure the screen shows a parsed server
 * error when the device is online, or an offline notice otherwise. A text watcher keeps an
 * underline view as wide as the typed text and shows the field label only while the field is
 * non-empty.
 */
package com.star.pibbledev.auth;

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

/**
 * The activity is its own click listener and its own RequestListener, so ServerRequest reports the
 * outcome back through succeeded or failed below.
 */
public class Auth_ForgotPassword_Activity extends BaseActivity implements View.OnClickListener, RequestListener {

    //UI
    ImageButton img_back;
    TextView txt_title, txt_email;
    Button btn_sendCode;
    EditText edt_email;
    /**
     * Underline under the email field; EmailTextWatcher sets its width to the width of the typed
     * text.
     */
    View view_email;

    /****************************************************************************************************************/
    /*                                            Activity Override Methods                                         */
    /****************************************************************************************************************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth_forgot_password);

        /** view assign **/
        img_back = findViewById(R.id.img_back); img_back.setOnClickListener(this);
        txt_title = findViewById(R.id.txt_title);
        txt_email = findViewById(R.id.txt_email);
        edt_email = findViewById(R.id.edt_email);
        view_email = findViewById(R.id.view_email);
        btn_sendCode = findViewById(R.id.btn_sendCode); btn_sendCode.setOnClickListener(this);

        /** view set listener **/
        edt_email.addTextChangedListener(new EmailTextWatcher());
    }

    /****************************************************************************************************************/
    /*                                                  Custom Methods                                              */
    /****************************************************************************************************************/

    private void postPasswordResetVerifyEmail(){

        // The HUD shown here is hidden in succeeded or failed, whichever the request ends with.
        showHUD();
        // The activity is passed twice, once as the context and once as the listener for the
        // result; the email is trimmed before sending.
        ServerRequest.getSharedServerRequest().postPasswordResetVerifyEmail( this, this, edt_email.getText().toString().trim());
    }

    /****************************************************************************************************************/
    /*                                                  Event Methods                                               */
    /****************************************************************************************************************/

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Closes the screen with a fade transition, the same as the back arrow in onClick.
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void onClick(View view) {
        if (view == img_back) {
            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

        } else if (view == btn_sendCode) {

            // Trimming first means whitespace-only input counts as empty, for example "   " trims
            // to length 0 and no request is sent.
            if (edt_email.getText().toString().trim().length() == 0)
                return;

            postPasswordResetVerifyEmail();

        }
    }

    /****************************************************************************************************************/
    /*                                               Request Listener                                               */
    /****************************************************************************************************************/

    @Override
    public void succeeded(JSONObject response) {
        hideHUD();

        // The next screen is told by "method_Type" which flow it belongs to, and it gets the email
        // re-read and trimmed the same way it was sent.
        Intent intent = new Intent(this, Auth_VerifyPinCode_Activity.class);
        intent.putExtra("method_Type", "type_forgot_password");
        intent.putExtra("email", edt_email.getText().toString().trim());
        startActivity(intent);
        overridePendingTransition( R.anim.trans_in, R.anim.trans_out);
    }

    /**
     * This request is handled only through succeeded; array responses are ignored here.
     */
    @Override
    public void succeedGetArray(JSONArray jsonArray) {

    }

    @Override
    public void failed(String errorString, int errorCode) {
        hideHUD();

        // A failure while online is treated as a server error and parsed for display, while a
        // failure with no network only shows the offline notice.
        if (Utility.isOnNetwork(this)) {
            Utility.parseError(this, errorString);
        } else {
            Utility.isNetworkOffline(this);
        }
    }

    /****************************************************************************************************************/
    /*                                                  TextWatcher                                                 */
    /****************************************************************************************************************/

    private class EmailTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The layout is null until the field's first layout pass, so the underline is not
            // resized for edits made before then.
            Layout layout = edt_email.getLayout();
            if (layout == null) return;

            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)view_email.getLayoutParams();
            // getPrimaryHorizontal at offset s.length() gives the x position just after the last
            // character, which is the pixel width of the text on a single line; empty text gives
            // 0.
            params.width = (int) layout.getPrimaryHorizontal(s.length());
            view_email.setLayoutParams(params);
        }

        @Override
        public void afterTextChanged(Editable s) {
            // INVISIBLE rather than GONE keeps the label's space, so the form does not shift as
            // the field empties or fills.
            if (s.toString().length() == 0)
                txt_email.setVisibility(View.INVISIBLE);
            else
                txt_email.setVisibility(View.VISIBLE);
        }
    }

}
