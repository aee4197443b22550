/*
 * Runs the last step of a password reset. It collects a new password twice, checks it live against
 * four rules and a match, and posts it with the token from the pin-code screen. Two TextWatchers
 * write shared boolean flags: the password watcher sets isSame and the four rule flags, and the
 * confirm watcher sets only isSame. Both end by calling enableButton, which is the one place that
 * turns btn_next on or off. Each watcher also stretches an underline view to the width of the
 * typed text and colours the confirm underline red on a mismatch. On success, a dialog that cannot
 * be dismissed with Back leads to the sign-in screen.
 */
package com.star.pibbledev.auth.forgot;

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
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

import com.star.pibbledev.A_PIBBLE_BASE.BaseActivity;
import com.star.pibbledev.R;
import com.star.pibbledev.auth.AuthSignMainActivity;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.global.customView.alertview.AlertVerticalDialog;
import com.star.pibbledev.services.network.RequestListener;
import com.star.pibbledev.services.network.ServerRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class AuthForgotResetActivity extends BaseActivity implements View.OnClickListener, RequestListener {

    ImageButton img_back;
    Button btn_next;
    TextView txt_password, txt_confirm, txt_oneSpecial, txt_oneNumber, txt_oneUppercase, txt_8_character;
    EditText edt_password, edt_confirm;
    View view_password, view_confirm;

    /**
     * True only when both fields hold equal text; two empty fields also count as equal, so the
     * rule flags are what keep the button off then.
     */
    boolean isSame;
    /**
     * The four rule flags are written only in the password watcher's afterTextChanged; all start
     * false, so btn_next begins disabled.
     */
    boolean isContain8Characters;
    boolean isContainCapital;
    boolean isContainNumber;
    boolean isContainSpecial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_auth_resetpassword);

        img_back = findViewById(R.id.img_back);
        img_back.setOnClickListener(this);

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

        btn_next = findViewById(R.id.btn_next);
        btn_next.setOnClickListener(this);
        // enableButton runs right after and sets the same 0.7 alpha for the disabled look.
        btn_next.setAlpha(0.7f);
        enableButton();

        edt_password.addTextChangedListener(new PasswordTextWatcher());
        edt_confirm.addTextChangedListener(new PasswordConfirmTextWatcher());
    }

    /**
     * Single gate for btn_next: all five flags must be true. Example: if Utility reports no
     * special character in the password, isContainSpecial stays false and the button stays
     * disabled at 0.7 alpha even when the other four flags are true.
     */
    private void enableButton() {
        if (isContain8Characters && isContainCapital && isContainNumber && isContainSpecial && isSame) {
            btn_next.setEnabled(true);
            btn_next.setAlpha(1f);
        } else {
            btn_next.setEnabled(false);
            btn_next.setAlpha(0.7f);
        }
    }

    /**
     * Offline: returns without showing the HUD. The token is the extra put by
     * AuthForgotPinCodeActivity after a verified code.
     */
    private void postPasswordReset() {
        if (!Utility.isOnNetwork(this)) {
            return;
        }

        showHUD();

        String token = getIntent().getStringExtra("token");
        if (token != null) {
            // Sends the confirm field's text. btn_next is enabled only while isSame is true, so at
            // that moment this text equals the password field.
            ServerRequest.getSharedServerRequest().postPasswordReset(this, AuthForgotResetActivity.this, token, edt_confirm.getText().toString());
        }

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
        } else if (view == btn_next) {
            postPasswordReset();
        }
    }

    @Override
    public void succeeded(JSONObject objResult) {
        hideHUD();
        // onClickButton ignores index, so whichever button the dialog shows leads to the sign-in
        // screen.
        AlertVerticalDialog dlg = new AlertVerticalDialog(this, getString(R.string.success), getString(R.string.password_changed), null, getString(R.string.ok), R.color.colorMain, R.color.colorMain) {
            @Override
            public void onClickButton(int index) {
                Intent in = new Intent(AuthForgotResetActivity.this, AuthSignMainActivity.class);
                startActivity(in);
                // finishAffinity finishes this activity and those below it that share its
                // affinity, so Back cannot reach the reset flow again.
                finishAffinity();
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        };
        // The window is null-checked before its background is cleared to transparent.
        if (dlg.getWindow() != null) {
            dlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dlg.show();
        // Set after show(); with cancel disabled, Back cannot dismiss the dialog, and its button
        // is the only way forward.
        dlg.setCancelable(false);
    }

    @Override
    public void succeedGetArray(JSONArray objResult) {

    }

    /**
     * Hides the HUD and reports the error; the typed passwords and the flags stay as they are, so
     * the user can retry with the same input.
     */
    @Override
    public void failed(String strError, int errorCode) {
        hideHUD();
        Utility.parseError(this, strError);
    }

    /**
     * Watches edt_confirm; updates only isSame and the confirm underline, and leaves the rule
     * flags to the password watcher.
     */
    private class PasswordConfirmTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // getLayout() is null before the first layout pass. Only the underline resize is
            // skipped then; the match check below still runs.
            Layout layout = edt_confirm.getLayout();
            if (layout != null) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view_confirm.getLayoutParams();
                // The underline width is the x offset just past the last character: 0 for empty
                // text, growing as characters are typed.
                params.width = (int) layout.getPrimaryHorizontal(s.length());
                view_confirm.setLayoutParams(params);
            }

            // Checked on every change of the confirm field; the password watcher has a mirror
            // check, so editing either field keeps isSame current.
            if (edt_password.getText().toString().equals(s.toString())) {
                isSame = true;
                view_confirm.setBackground(AppCompatResources.getDrawable(AuthForgotResetActivity.this, R.color.white));
            } else {
                isSame = false;
                view_confirm.setBackground(AppCompatResources.getDrawable(AuthForgotResetActivity.this, R.color.red));
            }

            enableButton();
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Shows the confirm label only while the field holds text.
            if (s.toString().length() == 0) {
                txt_confirm.setVisibility(View.INVISIBLE);
            } else {
                txt_confirm.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Watches edt_password. onTextChanged refreshes isSame against the confirm field, and
     * afterTextChanged refreshes the four rule flags and the styling of their rows.
     */
    private class PasswordTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Layout layout = edt_password.getLayout();
            // Same underline sizing as the confirm watcher, applied to view_password; it is
            // skipped while the layout is not ready.
            if (layout != null) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view_password.getLayoutParams();
                params.width = (int) layout.getPrimaryHorizontal(s.length());
                view_password.setLayoutParams(params);
            }

            // Checks the match from the password side. Example: with "Abc1!" in both fields,
            // changing the password to "Abc1?" sets isSame to false and turns the confirm
            // underline red, though the confirm field was not touched.
            if (edt_confirm.getText().toString().equals(s.toString())) {
                isSame = true;
                view_confirm.setBackground(AppCompatResources.getDrawable(AuthForgotResetActivity.this, R.color.white));
            } else {
                isSame = false;
                view_confirm.setBackground(AppCompatResources.getDrawable(AuthForgotResetActivity.this, R.color.red));
            }

            // Called here and again at the end of afterTextChanged. This call sees the new isSame
            // but the rule flags from before this edit; the later call sees both updated.
            enableButton();
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Empty password: hides the label, resets all four rule rows to the neutral oval and
            // white_alpha colour, and clears the flags without calling Utility.
            if (s.length() == 0) {
                txt_password.setVisibility(View.INVISIBLE);

                txt_oneSpecial.setCompoundDrawablesRelativeWithIntrinsicBounds(AppCompatResources.getDrawable(AuthForgotResetActivity.this, R.drawable.linear_oval_columbia), null, null, null);
                txt_oneSpecial.setTextColor(getColor(R.color.white_alpha));

                txt_oneNumber.setCompoundDrawablesRelativeWithIntrinsicBounds(AppCompatResources.getDrawable(AuthForgotResetActivity.this, R.drawable.linear_oval_columbia), null, null, null);
                txt_oneNumber.setTextColor(getColor(R.color.white_alpha));

                txt_oneUppercase.setCompoundDrawablesRelativeWithIntrinsicBounds(AppCompatResources.getDrawable(AuthForgotResetActivity.this, R.drawable.linear_oval_columbia), null, null, null);
                txt_oneUppercase.setTextColor(getColor(R.color.white_alpha));

                txt_8_character.setCompoundDrawablesRelativeWithIntrinsicBounds(AppCompatResources.getDrawable(AuthForgotResetActivity.this, R.drawable.linear_oval_columbia), null, null, null);
                txt_8_character.setTextColor(getColor(R.color.white_alpha));

                isContain8Characters = false;
                isContainCapital = false;
                isContainNumber = false;
                isContainSpecial = false;

            } else {
                // Each rule is checked on its own. A passing check sets its flag and turns its row
                // turquoise; a failing one clears the flag and restores the neutral style, so
                // deleting a character can uncheck a rule.
                txt_password.setVisibility(View.VISIBLE);

                if (Utility.stringContains8Characters(s.toString())) {
                    isContain8Characters = true;
                    txt_8_character.setCompoundDrawablesRelativeWithIntrinsicBounds(AppCompatResources.getDrawable(AuthForgotResetActivity.this, R.drawable.linear_oval_turquoise), null, null, null);
                    txt_8_character.setTextColor(getColor(R.color.turquoise));
                } else {
                    isContain8Characters = false;
                    txt_8_character.setCompoundDrawablesRelativeWithIntrinsicBounds(AppCompatResources.getDrawable(AuthForgotResetActivity.this, R.drawable.linear_oval_columbia), null, null, null);
                    txt_8_character.setTextColor(getColor(R.color.white_alpha));
                }

                if (Utility.stringContainsNumber(s.toString())) {
                    isContainNumber = true;
                    txt_oneNumber.setCompoundDrawablesRelativeWithIntrinsicBounds(AppCompatResources.getDrawable(AuthForgotResetActivity.this, R.drawable.linear_oval_turquoise), null, null, null);
                    txt_oneNumber.setTextColor(getColor(R.color.turquoise));
                } else {
                    isContainNumber = false;
                    txt_oneNumber.setCompoundDrawablesRelativeWithIntrinsicBounds(AppCompatResources.getDrawable(AuthForgotResetActivity.this, R.drawable.linear_oval_columbia), null, null, null);
                    txt_oneNumber.setTextColor(getColor(R.color.white_alpha));
                }

                if (Utility.stringContainsSpecialCharacter(s.toString())) {
                    isContainSpecial = true;
                    txt_oneSpecial.setCompoundDrawablesRelativeWithIntrinsicBounds(AppCompatResources.getDrawable(AuthForgotResetActivity.this, R.drawable.linear_oval_turquoise), null, null, null);
                    txt_oneSpecial.setTextColor(getColor(R.color.turquoise));
                } else {
                    isContainSpecial = false;
                    txt_oneSpecial.setCompoundDrawablesRelativeWithIntrinsicBounds(AppCompatResources.getDrawable(AuthForgotResetActivity.this, R.drawable.linear_oval_columbia), null, null, null);
                    txt_oneSpecial.setTextColor(getColor(R.color.white_alpha));
                }

                if (Utility.stringContainsUppercaseCharacter(s.toString())) {
                    isContainCapital = true;
                    txt_oneUppercase.setCompoundDrawablesRelativeWithIntrinsicBounds(AppCompatResources.getDrawable(AuthForgotResetActivity.this, R.drawable.linear_oval_turquoise), null, null, null);
                    txt_oneUppercase.setTextColor(getColor(R.color.turquoise));
                } else {
                    isContainCapital = false;
                    txt_oneUppercase.setCompoundDrawablesRelativeWithIntrinsicBounds(AppCompatResources.getDrawable(AuthForgotResetActivity.this, R.drawable.linear_oval_columbia), null, null, null);
                    txt_oneUppercase.setTextColor(getColor(R.color.white_alpha));
                }
            }

            // Final gate update, once all four flags reflect the current password.
            enableButton();

        }
    }
}
