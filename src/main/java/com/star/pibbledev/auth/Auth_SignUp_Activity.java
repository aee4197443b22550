/*
 * Drives a sign-up form made of four text fields with live feedback, three linked agreement
 * checkboxes, two texts that open the terms and privacy pages in a web view, and a submit button.
 * Each field has its own watcher that sizes the field's underline to the typed text and shows or
 * hides its label. The name and password watchers also recolor rule indicators, and the password
 * and confirm watchers both recolor the confirm underline. onClick validates the input in order
 * and calls postSignUp, which shows a progress HUD and sends the request. The reply arrives in
 * succeeded or failed, and both hide the HUD; on success the activity stores the token, clears the
 * verification flags and opens the email verification screen.
 */
package com.star.pibbledev.auth;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

import com.star.pibbledev.A_PIBBLE_BASE.BaseActivity;
import com.star.pibbledev.R;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.global.customview.WebViewActivity;
import com.star.pibbledev.services.network.RequestListener;
import com.star.pibbledev.services.network.ServerRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own click, checkbox and network listener, so each callback branches on which
 * view or result triggered it.
 */
public class Auth_SignUp_Activity extends BaseActivity
        implements View.OnClickListener, RequestListener, CompoundButton.OnCheckedChangeListener {

    ImageButton         img_back;
    /**
     * Labels that are visible only while their field holds text; INVISIBLE rather than GONE keeps
     * their space reserved.
     */
    TextView            txt_name, txt_email, txt_password, txt_confirm;
    /**
     * Password rule captions, each paired with an img_ indicator below; a caption turns turquoise
     * when its rule is met and white_alpha otherwise.
     */
    TextView            txt_8_character, txt_one_uppercase, txt_one_number, txt_one_special;
    /**
     * Name rule captions, paired with img_letter and img_6_character.
     */
    TextView            txt_letter, txt_6_character;
    TextView            txt_terms, txt_privacy;

    /**
     * checkbox_agree is kept checked exactly when both checkbox_terms and checkbox_policy are
     * checked; onCheckedChanged maintains this.
     */
    CheckBox            checkbox_agree, checkbox_terms, checkbox_policy;
    EditText            edt_name, edt_email, edt_password, edt_confirm;
    /**
     * Underlines whose width the watchers set to the text width; the watchers cast their layout
     * params to FrameLayout.LayoutParams, so each underline's parent must be a FrameLayout.
     */
    View                view_name_bottom, view_email_bottom, view_password_bottom, view_confirm_bottom;
    /**
     * Rule indicator icons, swapped between a turquoise oval when the rule is met and a columbia
     * blue oval when it is not.
     */
    ImageView           img_letter, img_6_character, img_8_character, img_one_uppercase, img_one_number, img_one_special;

    Button              btn_signUp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth_signup);

        // Every clickable view registered in onCreate shares the single onClick handler.
        img_back = (ImageButton) findViewById(R.id.img_back);        img_back.setOnClickListener(this);

        txt_name = (TextView) findViewById(R.id.txt_name);
        txt_email = (TextView) findViewById(R.id.txt_email);
        txt_password = (TextView) findViewById(R.id.txt_password);
        txt_confirm = (TextView) findViewById(R.id.txt_confirm);

        txt_terms = (TextView) findViewById(R.id.txt_terms);     txt_terms.setOnClickListener(this);
        txt_privacy = (TextView) findViewById(R.id.txt_privacy);         txt_privacy.setOnClickListener(this);
        txt_8_character = (TextView) findViewById(R.id.txt_8_character);
        txt_one_uppercase = (TextView) findViewById(R.id.txt_one_uppercase);
        txt_one_number = (TextView) findViewById(R.id.txt_one_number);
        txt_one_special = (TextView) findViewById(R.id.txt_one_special);
        txt_letter = (TextView) findViewById(R.id.txt_letter);
        txt_6_character = (TextView) findViewById(R.id.txt_6_character);

        edt_name = (EditText) findViewById(R.id.edt_name);
        edt_email = (EditText) findViewById(R.id.edt_email);
        edt_password = (EditText) findViewById(R.id.edt_password);
        edt_confirm = (EditText) findViewById(R.id.edt_confirm);

        view_name_bottom = findViewById(R.id.view_name_bottom);
        view_email_bottom = findViewById(R.id.view_email_bottom);
        view_password_bottom = findViewById(R.id.view_password_bottom);
        view_confirm_bottom = findViewById(R.id.view_confirm_bottom);

        img_8_character = (ImageView) findViewById(R.id.img_8_character);
        img_one_uppercase = (ImageView) findViewById(R.id.img_one_uppercase);
        img_one_number = (ImageView) findViewById(R.id.img_one_number);
        img_one_special = (ImageView) findViewById(R.id.img_one_special);
        img_letter = (ImageView) findViewById(R.id.img_letter);
        img_6_character = (ImageView) findViewById(R.id.img_6_character);

        // All three boxes share onCheckedChanged, so the setChecked calls made inside that method
        // re-enter it for any box whose state actually changes.
        checkbox_agree = (CheckBox) findViewById(R.id.checkbox_agree);      checkbox_agree.setOnCheckedChangeListener(this);
        checkbox_terms = (CheckBox) findViewById(R.id.checkbox_terms);      checkbox_terms.setOnCheckedChangeListener(this);
        checkbox_policy = (CheckBox) findViewById(R.id.checkbox_policy);      checkbox_policy.setOnCheckedChangeListener(this);

        btn_signUp = (Button) findViewById(R.id.btn_signUp);     btn_signUp.setOnClickListener(this);

        // The underline span covers the whole string so both texts read as links; their clicks are
        // handled in onClick.
        Spannable txtTr = new SpannableString(getString(R.string.terms_Of_use));
        txtTr.setSpan(new UnderlineSpan(), 0, txtTr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        txt_terms.setText(txtTr, TextView.BufferType.SPANNABLE);

        Spannable txtPr = new SpannableString(getString(R.string.privacy_policy));
        txtPr.setSpan(new UnderlineSpan(), 0, txtPr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        txt_privacy.setText(txtPr, TextView.BufferType.SPANNABLE);

        // Each watcher reads views besides its own field (the password watcher uses edt_confirm
        // and view_confirm_bottom), so it relies on the lookups above being done first.
        edt_name.addTextChangedListener(new NameTextWatcher());
        edt_email.addTextChangedListener(new EmailTextWatcher());
        edt_password.addTextChangedListener(new PasswordTextWatcher());
        edt_confirm.addTextChangedListener(new PasswordConfirmTextWatcher());
    }

    /**
     * The HUD is shown before the request is sent. The email is saved to preferences before the
     * reply arrives, so it stays stored even if sign-up fails. The activity is passed as both
     * context and RequestListener, so the reply comes back through succeeded or failed.
     */
    private void postSignUp(String strEmail, String strPassword, String strFullname) {
        showHUD();

        Utility.getSavedPref(this).saveString("email", strEmail);
        ServerRequest.getSharedServerRequest().postSignUp(this, this, strEmail, strFullname, strPassword);
    }

    /**
     * Applies the same fade transition that the back button uses in onClick.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // A change to agree pushes its state onto both boxes; a change to terms or policy
        // recomputes agree from the two of them.
        if (buttonView == checkbox_agree) {
            if (isChecked) {
                // Checking agree cascades through re-entry. Setting terms first re-enters while
                // policy is still unchecked, which briefly turns agree off. Setting policy then
                // finds both checked and turns agree back on, so all three end up checked.
                checkbox_terms.setChecked(true);
                checkbox_policy.setChecked(true);
            } else if (checkbox_terms.isChecked() && checkbox_policy.isChecked()) {
                checkbox_terms.setChecked(false);
                checkbox_policy.setChecked(false);
            }
        } else if (buttonView == checkbox_terms) {
            // agree becomes terms AND policy; if this call changes agree, it re-enters the agree
            // branch above.
            if (checkbox_terms.isChecked() && checkbox_policy.isChecked())
                checkbox_agree.setChecked(true);
            else
                checkbox_agree.setChecked(false);
        } else if (buttonView == checkbox_policy) {
            if (checkbox_terms.isChecked() && checkbox_policy.isChecked())
                checkbox_agree.setChecked(true);
            else
                checkbox_agree.setChecked(false);
        }
    }

    @Override
    public void onClick(View view) {
        // The keyboard is dismissed on every click, including the back button and the two link
        // texts.
        Utility.dismissKeyboard(this);
        if (view == img_back) {
            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        } else if (view == btn_signUp) {
            // Values are trimmed, so a password made only of spaces counts as empty, and
            // surrounding spaces never reach the server.
            String strFullname = edt_name.getText().toString().trim();
            String strEmail = edt_email.getText().toString().trim();
            String strPassword = edt_password.getText().toString().trim();
            String strConfirm = edt_confirm.getText().toString().trim();

            // The checks run in this order, and the first failure shows its alert and returns, so
            // the user sees one problem at a time. Only emptiness, password equality and agreement
            // block submission; the rule indicators are not consulted here.
            if (strFullname.length() == 0) {
                Utility.showAlert(this, getString(R.string.oh_snap), getString(R.string.name_is_empty), getString(R.string.ok));
                return;
            }
            if (strEmail.length() == 0) {
                Utility.showAlert(this, getString(R.string.oh_snap), getString(R.string.email_is_empty), getString(R.string.ok));
                return;
            }
            if (strPassword.length() == 0) {
                Utility.showAlert(this, getString(R.string.oh_snap), getString(R.string.password_is_empty), getString(R.string.ok));
                return;
            }
            if (strConfirm.length() == 0) {
                Utility.showAlert(this, getString(R.string.oh_snap), getString(R.string.password_confirm_is_empty), getString(R.string.ok));
                return;
            }
            // The comparison uses trimmed strings, so "abc " and "abc" pass even though the
            // confirm watcher colors that pair red.
            if (!strPassword.equals(strConfirm)) {
                Utility.showAlert(this, getString(R.string.oh_snap), getString(R.string.password_do_not_match), getString(R.string.ok));
                return;
            }
            // Because agree tracks terms AND policy, this single test covers both boxes.
            if (!checkbox_agree.isChecked()) {
                Utility.showAlert(this, getString(R.string.oh_snap), getString(R.string.pibble_terms_privacy_policy), getString(R.string.ok));
                return;
            }

            postSignUp(strEmail, strPassword, strFullname);
        } else if (view == txt_terms) {
            // The page address and screen title go to WebViewActivity as the extras "site_url" and
            // "title". The slide transition here differs from the fade used when leaving.
            Intent webViewActivity = new Intent(this, WebViewActivity.class);
            webViewActivity.putExtra("site_url", "https://signup-app.example/guide/terms_condition.html");
            webViewActivity.putExtra("title", getString(R.string.terms_of_use));
            startActivity(webViewActivity);
            overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
        } else if (view == txt_privacy) {
            Intent webViewActivity = new Intent(this, WebViewActivity.class);
            webViewActivity.putExtra("site_url", "https://signup-app.example/guide/privacy_policy.html");
            webViewActivity.putExtra("title", getString(R.string.private_policy));
            startActivity(webViewActivity);
            overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
        }
    }

    @Override
    public void succeeded(JSONObject result) {
        // The HUD is hidden before the null check, so a null result still clears it; in that case
        // the user stays on the form with no message.
        hideHUD();
        if (result == null) {
            return;
        }

        // The token is stored from the response, and both verification flags are reset to false,
        // so the new account starts out unverified.
        Utility.saveSignUpRefreshToken(this, result);
        Utility.getSavedPref(this).saveBoolean("email_verified", false);
        Utility.getSavedPref(this).saveBoolean("phone_verified", false);

        Intent verifyActivity = new Intent(this, Auth_VerifyEmail_Activity.class);
        // The email is read again from the field, trimmed as in onClick, rather than passed along
        // from postSignUp. "type_sign" marks the verification screen as opened from sign-up. This
        // activity is not finished, so going back returns to the form.
        verifyActivity.putExtra("email", edt_email.getText().toString().trim());
        verifyActivity.putExtra("activity_type", "type_sign");
        startActivity(verifyActivity);
        overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
    }

    /**
     * Sign-up replies are handled as an object in succeeded, so array results are ignored.
     */
    @Override
    public void succeedGetArray(JSONArray result) {
    }

    /**
     * The id argument is not used; failures are told apart only by network state.
     */
    @Override
    public void failed(String errorString, int id) {
        hideHUD();

        // When the device is online, the server's error string is parsed and shown; when it is
        // offline, the offline notice is shown instead.
        if (Utility.isOnNetwork(this)) {
            Utility.parseError(this, errorString);
        } else {
            Utility.isNetworkOffline(this);
        }
    }

    // Stretches the underline to the text width and updates the name rules
    private class NameTextWatcher implements TextWatcher {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // getLayout returns null before the field is first laid out; returning then leaves the
            // underline width unchanged until the next edit.
            Layout layout = edt_name.getLayout();
            if (layout == null)
                return;
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view_name_bottom.getLayoutParams();
            // getPrimaryHorizontal at offset s.length() gives the x position just past the last
            // character, so the underline spans exactly the typed text. For example, if "abc" ends
            // at 41.7 px, the width becomes 41 because the int cast drops the fraction.
            params.width = (int)layout.getPrimaryHorizontal(s.length());
            view_name_bottom.setLayoutParams(params);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Empty text hides the label and resets both indicators to unmet. Otherwise each rule
            // is evaluated on its own, so one indicator can be turquoise while the other stays
            // blue.
            if (s.toString().length() == 0) {
                txt_name.setVisibility(View.INVISIBLE);
                img_letter.setImageDrawable(AppCompatResources.getDrawable(Auth_SignUp_Activity.this, R.drawable.linear_oval_columbia_blue));
                txt_letter.setTextColor(getColor(R.color.white_alpha));
                img_6_character.setImageDrawable(AppCompatResources.getDrawable(Auth_SignUp_Activity.this, R.drawable.linear_oval_columbia_blue));
                txt_6_character.setTextColor(getColor(R.color.white_alpha));
            } else {
                txt_name.setVisibility(View.VISIBLE);
                if (Utility.stringContainsLettersOrNumbers(s.toString())) {
                    img_letter.setImageDrawable(AppCompatResources.getDrawable(Auth_SignUp_Activity.this, R.drawable.linear_oval_turquoise));
                    txt_letter.setTextColor(getColor(R.color.turquoise));
                } else {
                    img_letter.setImageDrawable(AppCompatResources.getDrawable(Auth_SignUp_Activity.this, R.drawable.linear_oval_columbia_blue));
                    txt_letter.setTextColor(getColor(R.color.white_alpha));
                }
                if (Utility.stringContains6Characters(s.toString())) {
                    img_6_character.setImageDrawable(AppCompatResources.getDrawable(Auth_SignUp_Activity.this, R.drawable.linear_oval_turquoise));
                    txt_6_character.setTextColor(getColor(R.color.turquoise));
                } else {
                    img_6_character.setImageDrawable(AppCompatResources.getDrawable(Auth_SignUp_Activity.this, R.drawable.linear_oval_columbia_blue));
                    txt_6_character.setTextColor(getColor(R.color.white_alpha));
                }
            }
        }
    }

    private class EmailTextWatcher implements TextWatcher{
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Sizes the underline the same way as the name watcher.
            Layout layout = edt_email.getLayout();
            if (layout == null)
                return;
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view_email_bottom.getLayoutParams();
            params.width = (int)layout.getPrimaryHorizontal(s.length());
            view_email_bottom.setLayoutParams(params);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Email has no rule indicators, so only its label is toggled.
            if (s.toString().length() == 0) {
                txt_email.setVisibility(View.INVISIBLE);
            }
            else {
                txt_email.setVisibility(View.VISIBLE);

            }
        }
    }

    private class PasswordTextWatcher implements TextWatcher{
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Sizes the underline the same way as the name watcher, then compares the new password
            // with the confirm field.
            Layout layout = edt_password.getLayout();
            if (layout == null)
                return;
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view_password_bottom.getLayoutParams();
            params.width = (int)layout.getPrimaryHorizontal(s.length());
            view_password_bottom.setLayoutParams(params);

            // The confirm underline turns red while the two passwords differ
            if (edt_confirm.getText().toString().equals(s.toString())) {
                // Two empty fields count as equal, so the confirm underline starts out white.
                view_confirm_bottom.setBackground(AppCompatResources.getDrawable(Auth_SignUp_Activity.this, R.color.white));
            } else {
                view_confirm_bottom.setBackground(AppCompatResources.getDrawable(Auth_SignUp_Activity.this, R.color.red));
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Clearing the password resets all four rule indicators to unmet.
            if (s.toString().length() == 0) {
                txt_password.setVisibility(View.INVISIBLE);
                img_8_character.setImageDrawable(AppCompatResources.getDrawable(Auth_SignUp_Activity.this, R.drawable.linear_oval_columbia_blue));
                txt_8_character.setTextColor(getColor(R.color.white_alpha));
                img_one_number.setImageDrawable(AppCompatResources.getDrawable(Auth_SignUp_Activity.this, R.drawable.linear_oval_columbia_blue));
                txt_one_number.setTextColor(getColor(R.color.white_alpha));
                img_one_special.setImageDrawable(AppCompatResources.getDrawable(Auth_SignUp_Activity.this, R.drawable.linear_oval_columbia_blue));
                txt_one_special.setTextColor(getColor(R.color.white_alpha));
                img_one_uppercase.setImageDrawable(AppCompatResources.getDrawable(Auth_SignUp_Activity.this, R.drawable.linear_oval_columbia_blue));
                txt_one_uppercase.setTextColor(getColor(R.color.white_alpha));
            }
            else {
                txt_password.setVisibility(View.VISIBLE);
                // Each of the four checks runs on the whole text and updates only its own
                // indicator, so the rules are shown independently in any mix.
                if (Utility.stringContains8Characters(s.toString())) {
                    img_8_character.setImageDrawable(AppCompatResources.getDrawable(Auth_SignUp_Activity.this, R.drawable.linear_oval_turquoise));
                    txt_8_character.setTextColor(getColor(R.color.turquoise));
                } else {
                    img_8_character.setImageDrawable(AppCompatResources.getDrawable(Auth_SignUp_Activity.this, R.drawable.linear_oval_columbia_blue));
                    txt_8_character.setTextColor(getColor(R.color.white_alpha));
                }
                if (Utility.stringContainsNumber(s.toString())) {
                    img_one_number.setImageDrawable(AppCompatResources.getDrawable(Auth_SignUp_Activity.this, R.drawable.linear_oval_turquoise));
                    txt_one_number.setTextColor(getColor(R.color.turquoise));
                } else {
                    img_one_number.setImageDrawable(AppCompatResources.getDrawable(Auth_SignUp_Activity.this, R.drawable.linear_oval_columbia_blue));
                    txt_one_number.setTextColor(getColor(R.color.white_alpha));
                }
                if (Utility.stringContainsSpecialCharacter(s.toString())) {
                    img_one_special.setImageDrawable(AppCompatResources.getDrawable(Auth_SignUp_Activity.this, R.drawable.linear_oval_turquoise));
                    txt_one_special.setTextColor(getColor(R.color.turquoise));
                } else {
                    img_one_special.setImageDrawable(AppCompatResources.getDrawable(Auth_SignUp_Activity.this, R.drawable.linear_oval_columbia_blue));
                    txt_one_special.setTextColor(getColor(R.color.white_alpha));
                }
                if (Utility.stringContainsUppercaseCharacter(s.toString())) {
                    img_one_uppercase.setImageDrawable(AppCompatResources.getDrawable(Auth_SignUp_Activity.this, R.drawable.linear_oval_turquoise));
                    txt_one_uppercase.setTextColor(getColor(R.color.turquoise));
                } else {
                    img_one_uppercase.setImageDrawable(AppCompatResources.getDrawable(Auth_SignUp_Activity.this, R.drawable.linear_oval_columbia_blue));
                    txt_one_uppercase.setTextColor(getColor(R.color.white_alpha));
                }
            }
        }
    }

    private class PasswordConfirmTextWatcher implements TextWatcher{
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Sizes the underline the same way as the other watchers.
            Layout layout = edt_confirm.getLayout();
            if (layout == null)
                return;
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view_confirm_bottom.getLayoutParams();
            params.width = (int)layout.getPrimaryHorizontal(s.length());
            view_confirm_bottom.setLayoutParams(params);

            // Mirrors the check in the password watcher, so the confirm underline reflects
            // whichever field changed last. The comparison is untrimmed, so a trailing space shows
            // red even though submit would accept it.
            if (edt_password.getText().toString().equals(s.toString())) {
                view_confirm_bottom.setBackground(AppCompatResources.getDrawable(Auth_SignUp_Activity.this, R.color.white));
            } else {
                view_confirm_bottom.setBackground(AppCompatResources.getDrawable(Auth_SignUp_Activity.this, R.color.red));
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The confirm field has no rule indicators, so only its label is toggled.
            if (s.toString().length() == 0) {
                txt_confirm.setVisibility(View.INVISIBLE);
            }
            else {
                txt_confirm.setVisibility(View.VISIBLE);
            }
        }
    }
}
