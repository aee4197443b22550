/*
 * Lets the user enter a new password and a confirmation, and enables the next button only when
 * four Utility checks on the password pass and both fields match. The two text watchers share five
 * boolean flags: the password watcher sets the four rule flags, both watchers set isSame, and each
 * edit ends in enableButton so the button follows the latest state. Next posts the reset with the
 * "token" extra from the starting intent and the confirmation text. Success shows a non-cancelable
 * dialog whose OK clears the task and opens the sign-in screen; failure shows a parsed error when
 * online, or an offline notice otherwise.
 */
package com.star.pibbledev.auth;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Layout;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

import com.star.pibbledev.A_PIBBLE_BASE.BaseActivity;
import com.star.pibbledev.R;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.global.customview.alertview.AlertVerticalDialog;
import com.star.pibbledev.services.network.RequestListener;
import com.star.pibbledev.services.network.ServerRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class Auth_ForgotReset_Activity extends BaseActivity implements View.OnClickListener, RequestListener {

    //UI
    ImageButton img_back;
    /**
     * The four rule labels pair with the img_ indicators below; both turn turquoise when their
     * rule passes and return to the muted style when it fails.
     */
    TextView txt_password, txt_confirm, txt_oneSpecial, txt_oneNumber, txt_oneUppercase, txt_8_character;
    EditText edt_password, edt_confirm;
    /**
     * Underlines of the two fields; view_confirm also turns red or white to show whether the
     * fields match.
     */
    View view_password, view_confirm;
    ImageView img_oneSpecial, img_oneNumber, img_oneUppercase, img_8_character;
    Button btn_next;
    ScrollView scrollView;

    //Process
    boolean isSame;
    /**
     * The four rule flags start false and are written only by
     * PasswordTextWatcher.afterTextChanged.
     */
    boolean isContain8Characters;
    boolean isContainSpecial;
    boolean isContainNumber;
    boolean isContainCapital;

    /****************************************************************************************************************/
    /*                                            Activity Override Methods                                         */
    /****************************************************************************************************************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth_resetpassword);


        /** view assign **/
        scrollView = findViewById(R.id.scrollView);
        img_back = findViewById(R.id.img_back); img_back.setOnClickListener(this);
        txt_password = findViewById(R.id.txt_password);
        txt_confirm = findViewById(R.id.txt_confirm);
        txt_oneSpecial = findViewById(R.id.txt_oneSpecial);
        txt_oneNumber = findViewById(R.id.txt_oneNumber);
        txt_oneUppercase = findViewById(R.id.txt_oneUppercase);
        txt_8_character = findViewById(R.id.txt_8_character);
        edt_password = findViewById(R.id.edt_password);
        edt_confirm = findViewById(R.id.edt_confirm);
        view_password = findViewById(R.id.view_password);
        view_confirm = findViewById(R.id.view_confirm);
        img_oneSpecial = findViewById(R.id.img_oneSpecial);
        img_oneNumber = findViewById(R.id.img_oneNumber);
        img_oneUppercase = findViewById(R.id.img_oneUppercase);
        img_8_character = findViewById(R.id.img_8_character);
        btn_next = findViewById(R.id.btn_next); btn_next.setOnClickListener(this);

        // Must run after btn_next is assigned; since every flag is still false, the button starts
        // disabled and dimmed.
        enableButton();

        /** view set listener **/
        edt_password.addTextChangedListener(new PasswordTextWatcher());
        edt_confirm.addTextChangedListener(new PasswordConfirmTextWatcher());
    }

    /****************************************************************************************************************/
    /*                                                  Custom Methods                                              */
    /****************************************************************************************************************/

    private void enableButton(){
        // All five flags are needed, so a password that passes all four checks still leaves the
        // button disabled while the confirmation differs, and two empty fields match but fail the
        // rules.
        if (isContain8Characters && isContainCapital && isContainNumber && isContainSpecial && isSame){
            btn_next.setEnabled(true);
            btn_next.setAlpha(1.0f);
        }else {
            btn_next.setEnabled(false);
            // The disabled state is shown by dimming the button to alpha 0.8.
            btn_next.setAlpha(0.8f);
        }
    }

    private void postPasswordReset(){
        showHUD();

        // The reset token comes from the intent that started this screen; with no token, no
        // request is sent.
        String token = getIntent().getStringExtra("token");
        if (token != null)
            ServerRequest.getSharedServerRequest().postPasswordReset(this, this, token, edt_confirm.getText().toString());
    }

    /****************************************************************************************************************/
    /*                                                  Event Methods                                               */
    /****************************************************************************************************************/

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

        } else if (view == btn_next) {

            postPasswordReset();
        }
    }
    /****************************************************************************************************************/
    /*                                               Request Listener                                               */
    /****************************************************************************************************************/

    @Override
    public void succeeded(JSONObject response) {
        hideHUD();

        // No first-button text is passed and only the OK label is given, so the dialog has a
        // single action, handled in onClickButton.
        AlertVerticalDialog dlg = new AlertVerticalDialog(this, getString(R.string.success), getString(R.string.password_changed), null, getString(R.string.ok), R.color.colorMain, R.color.colorMain) {
            @Override
            public void onClickButton(int value) {
                Intent intent = new Intent(Auth_ForgotReset_Activity.this, Auth_SignMain_Activity.class);
                startActivity(intent);
                // finishAffinity closes this activity and the ones below it in the task, so back
                // from the sign-in screen cannot return to the reset flow.
                finishAffinity();
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        };
        // A transparent window background lets the dialog's own layout shape show instead of the
        // default window frame.
        if (dlg.getWindow() != null) dlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dlg.show();
        // The dialog cannot be dismissed with back or an outside tap, so OK is the only way to
        // leave it.
        dlg.setCancelable(false);
    }

    @Override
    public void succeedGetArray(JSONArray jsonArray) {

    }

    @Override
    public void failed(String errorString, int errorCode) {
        hideHUD();

        if (Utility.isOnNetwork(this)) {
            Utility.parseError(this, errorString);
        } else {
            Utility.isNetworkOffline(this);
        }
    }

    /****************************************************************************************************************/
    /*                                                  TextWatcher                                                 */
    /****************************************************************************************************************/

    private class PasswordTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // If there is no layout yet, only the underline sizing is skipped. The match check
            // below still runs, so isSame and the button are updated for that change.
            Layout layout = edt_password.getLayout();
            if (layout != null) {
                // Same underline sizing as the confirm field: width equals the x offset after the
                // last typed character.
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)view_password.getLayoutParams();
                params.width = (int) layout.getPrimaryHorizontal(s.length());
                view_password.setLayoutParams(params);
            }

            // Editing the password can break or restore the match, so it is compared with the
            // confirmation here too; for example, confirmation "Abc1!xyz" and a password that
            // grows from "Abc1!xy" to "Abc1!xyz" turns isSame true.
            if (edt_confirm.getText().toString().equals(s.toString())){
                isSame = true;
                // This colours the confirmation underline, not the password one, because the match
                // state is always shown under the confirmation.
                view_confirm.setBackground(AppCompatResources.getDrawable(Auth_ForgotReset_Activity.this, R.color.white));
            }else {
                isSame = false;
                view_confirm.setBackground(AppCompatResources.getDrawable(Auth_ForgotReset_Activity.this, R.color.red));
            }
            // The rule flags are not yet updated at this point, so this call uses the previous
            // ones; the call at the end of afterTextChanged gives the final state for this edit.
            enableButton();
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Empty input resets every indicator and rule flag directly without calling the
            // Utility checks.
            if (s.toString().length() == 0) {
                txt_password.setVisibility(View.INVISIBLE);

                img_oneSpecial.setImageDrawable(AppCompatResources.getDrawable(Auth_ForgotReset_Activity.this, R.drawable.linear_oval_columbia_blue));
                txt_oneSpecial.setTextColor(getColor(R.color.white_alpha));
                img_oneNumber.setImageDrawable(AppCompatResources.getDrawable(Auth_ForgotReset_Activity.this, R.drawable.linear_oval_columbia_blue));
                txt_oneNumber.setTextColor(getColor(R.color.white_alpha));
                img_oneUppercase.setImageDrawable(AppCompatResources.getDrawable(Auth_ForgotReset_Activity.this, R.drawable.linear_oval_columbia_blue));
                txt_oneUppercase.setTextColor(getColor(R.color.white_alpha));
                img_8_character.setImageDrawable(AppCompatResources.getDrawable(Auth_ForgotReset_Activity.this, R.drawable.linear_oval_columbia_blue));
                txt_8_character.setTextColor(getColor(R.color.white_alpha));

                isContain8Characters = false;
                isContainCapital = false;
                isContainNumber = false;
                isContainSpecial = false;

            }
            else {
                txt_password.setVisibility(View.VISIBLE);

                //here 8 characters check
                if (Utility.stringContains8Characters(s.toString())) {
                    isContain8Characters = true;

                    img_8_character.setImageDrawable(AppCompatResources.getDrawable(Auth_ForgotReset_Activity.this, R.drawable.linear_oval_turquoise));
                    txt_8_character.setTextColor(getColor(R.color.turquoise));
                }
                else {
                    isContain8Characters = false;

                    img_8_character.setImageDrawable(AppCompatResources.getDrawable(Auth_ForgotReset_Activity.this, R.drawable.linear_oval_columbia_blue));
                    txt_8_character.setTextColor(getColor(R.color.white_alpha));
                }

                //here number check
                if (Utility.stringContainsNumber(s.toString())) {
                    isContainNumber = true;

                    img_oneNumber.setImageDrawable(AppCompatResources.getDrawable(Auth_ForgotReset_Activity.this, R.drawable.linear_oval_turquoise));
                    txt_oneNumber.setTextColor(getColor(R.color.turquoise));
                }
                else {
                    isContainNumber = false;

                    img_oneNumber.setImageDrawable(AppCompatResources.getDrawable(Auth_ForgotReset_Activity.this, R.drawable.linear_oval_columbia_blue));
                    txt_oneNumber.setTextColor(getColor(R.color.white_alpha));
                }

                //here special character check
                if (Utility.stringContainsSpecialCharacter(s.toString())) {
                    isContainSpecial = true;

                    img_oneSpecial.setImageDrawable(AppCompatResources.getDrawable(Auth_ForgotReset_Activity.this, R.drawable.linear_oval_turquoise));
                    txt_oneSpecial.setTextColor(getColor(R.color.turquoise));
                }
                else {
                    isContainSpecial = false;

                    img_oneSpecial.setImageDrawable(AppCompatResources.getDrawable(Auth_ForgotReset_Activity.this, R.drawable.linear_oval_columbia_blue));
                    txt_oneSpecial.setTextColor(getColor(R.color.white_alpha));
                }

                //here uppper case check
                if (Utility.stringContainsUppercaseCharacter(s.toString())) {
                    isContainCapital = true;

                    img_oneUppercase.setImageDrawable(AppCompatResources.getDrawable(Auth_ForgotReset_Activity.this, R.drawable.linear_oval_turquoise));
                    txt_oneUppercase.setTextColor(getColor(R.color.turquoise));
                }
                else {
                    isContainCapital = false;

                    img_oneUppercase.setImageDrawable(AppCompatResources.getDrawable(Auth_ForgotReset_Activity.this, R.drawable.linear_oval_columbia_blue));
                    txt_oneUppercase.setTextColor(getColor(R.color.white_alpha));
                }
            }

            // Runs after all four rule flags are updated, so together with the isSame value from
            // onTextChanged the button matches the current text.
            enableButton();

        }
    }

    /**
     * Mirrors the password watcher for the confirmation field but checks only the match and the
     * label, not the password rules.
     */
    private class PasswordConfirmTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // As in the password watcher, only the underline sizing waits for the first layout;
            // the match check and the button state are always updated.
            Layout layout = edt_confirm.getLayout();
            if (layout != null) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)view_confirm.getLayoutParams();
                params.width = (int) layout.getPrimaryHorizontal(s.length());
                view_confirm.setLayoutParams(params);
            }

            // Compares the password field with the new confirmation text; this updates isSame for
            // edits made on this side.
            if (edt_password.getText().toString().equals(s.toString())){
                isSame = true;
                view_confirm.setBackground(AppCompatResources.getDrawable(Auth_ForgotReset_Activity.this, R.color.white));
            }else {
                isSame = false;
                view_confirm.setBackground(AppCompatResources.getDrawable(Auth_ForgotReset_Activity.this, R.color.red));
            }

            // Needed here because editing only the confirmation never triggers the password
            // watcher's button update.
            enableButton();
        }

        @Override
        public void afterTextChanged(Editable s) {
            // As with the password label, INVISIBLE keeps the label's space so the form does not
            // shift.
            if (s.toString().length() == 0)
                txt_confirm.setVisibility(View.INVISIBLE);
            else
                txt_confirm.setVisibility(View.VISIBLE);

        }
    }

}
