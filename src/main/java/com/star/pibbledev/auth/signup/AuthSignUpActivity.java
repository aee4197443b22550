/*
 * Runs the sign-up screen: it collects a name, email, password and confirmation, shows live
 * feedback as each field is typed, and submits the account to the server. Four inner TextWatchers
 * redraw each field's underline width, float label and requirement indicators on every keystroke.
 * The password and confirmation watchers both recolor the confirmation underline, because a match
 * depends on both fields. The three agreement checkboxes keep each other in step through one
 * shared listener. A sign-up button click runs a fixed chain of checks, then postSignUp, and the
 * server answers through succeeded or failed, which opens email verification or reports the error.
 */
package com.star.pibbledev.auth.signup;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

import com.star.pibbledev.A_PIBBLE_BASE.BaseActivity;
import com.star.pibbledev.R;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.global.customView.WebViewActivity;
import com.star.pibbledev.services.network.RequestListener;
import com.star.pibbledev.services.network.ServerRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the click, checkbox and network-result listener for its own views, so each callback
 * tells its sources apart by comparing the sender against the stored view fields.
 */
public class AuthSignUpActivity extends BaseActivity implements View.OnClickListener, RequestListener, CompoundButton.OnCheckedChangeListener {
    /**
     * The view fields are filled once in onCreate; every callback below assumes they are non-null.
     */
    ImageButton img_back;
    TextView txt_name, txt_email, txt_password, txt_confirm;
    TextView txt_terms, txt_privacy;
    /**
     * Password requirement indicators, switched between a turquoise "met" style and a faded
     * "unmet" style by PasswordTextWatcher.
     */
    TextView txt_8_character, txt_one_uppercase, txt_one_number, txt_one_special;
    /**
     * Name requirement indicators, switched the same way by NameTextWatcher.
     */
    TextView txt_letter, txt_6_character;
    EditText edt_name, edt_email, edt_password, edt_confirm;
    /**
     * Underline views under each field, whose width follows the typed text; their parents must be
     * FrameLayouts for the casts in the watchers to hold.
     */
    View view_name_bottom, view_email_bottom, view_password_bottom, view_confirm_bottom;
    /**
     * checkbox_agree is the master box; checkbox_terms and checkbox_policy are the two it drives
     * and is derived from.
     */
    CheckBox checkbox_agree, checkbox_terms, checkbox_policy;
    Button btn_signUp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before any findViewById call below, or each lookup returns
        // null.
        setContentView(R.layout.activity_auth_signup);
        img_back = findViewById(R.id.img_back);
        img_back.setOnClickListener(this);

        txt_name = findViewById(R.id.txt_name);
        txt_email = findViewById(R.id.txt_email);
        txt_password = findViewById(R.id.txt_password);
        txt_confirm = findViewById(R.id.txt_confirm);
        txt_terms = findViewById(R.id.txt_terms);
        txt_terms.setOnClickListener(this);
        txt_privacy = findViewById(R.id.txt_privacy);
        txt_privacy.setOnClickListener(this);

        txt_8_character = findViewById(R.id.txt_8_character);
        txt_one_uppercase = findViewById(R.id.txt_one_uppercase);
        txt_one_number = findViewById(R.id.txt_one_number);
        txt_one_special = findViewById(R.id.txt_one_special);

        txt_letter = findViewById(R.id.txt_letter);
        txt_6_character = findViewById(R.id.txt_6_character);

        edt_name = findViewById(R.id.edt_name);
        edt_email = findViewById(R.id.edt_email);
        edt_password = findViewById(R.id.edt_password);
        edt_confirm = findViewById(R.id.edt_confirm);

        view_name_bottom = findViewById(R.id.view_name_bottom);
        view_email_bottom = findViewById(R.id.view_email_bottom);
        view_password_bottom = findViewById(R.id.view_password_bottom);
        view_confirm_bottom = findViewById(R.id.view_confirm_bottom);

        checkbox_agree = findViewById(R.id.checkbox_agree);
        checkbox_agree.setOnCheckedChangeListener(this);
        checkbox_terms = findViewById(R.id.checkbox_terms);
        checkbox_terms.setOnCheckedChangeListener(this);
        checkbox_policy = findViewById(R.id.checkbox_policy);
        checkbox_policy.setOnCheckedChangeListener(this);

        btn_signUp = findViewById(R.id.btn_signUp);
        btn_signUp.setOnClickListener(this);

        SpannableString contentTerms = new SpannableString(getString(R.string.terms_Of_use));
        // The underline spans the whole string, from index 0 to its length, so the full link label
        // reads as tappable.
        contentTerms.setSpan(new UnderlineSpan(), 0, contentTerms.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        txt_terms.setText(contentTerms, TextView.BufferType.SPANNABLE);

        SpannableString contentPolicy = new SpannableString(getString(R.string.privacy_policy));
        contentPolicy.setSpan(new UnderlineSpan(), 0, contentPolicy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        txt_privacy.setText(contentPolicy, TextView.BufferType.SPANNABLE);

        // Watchers are attached after all fields are bound, because each one touches views other
        // than its own EditText.
        edt_name.addTextChangedListener(new NameTextWatcher());
        edt_email.addTextChangedListener(new EmailTextWatcher());
        edt_password.addTextChangedListener(new PasswordTextWatcher());
        edt_confirm.addTextChangedListener(new PasswordConfirmTextWatcher());
    }

    /**
     * Parameters are (email, password, username), but the server call takes them in the order
     * email, username, password, so the order matters when editing either signature.
     */
    private void postSignUp(String email, String password, String username) {
        // With no network the method returns quietly, before the HUD appears, so no spinner is
        // left showing.
        if (!Utility.isOnNetwork(AuthSignUpActivity.this))
            return;
        showHUD();
        // The email is stored before the request is sent, so it is saved even when the sign-up
        // later fails.
        Utility.getSavedPref(this).saveString("email", email);
        // This activity is passed as the RequestListener, so the reply arrives in succeeded or
        // failed, and both hide the HUD shown above.
        ServerRequest.getSharedServerRequest().postSignUp(AuthSignUpActivity.this, this, email, username, password);
    }

    @Override
    public void onBackPressed() {
        // finish() runs after the default back handling so the fade transition below applies to
        // this screen's exit.
        super.onBackPressed();
        this.finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * setChecked fires this listener again only when a box's state really changes, so the calls
     * below re-enter it. Trace for checking agree with both others clear: terms becomes true and
     * re-enters, policy is still false, so agree is set false; that re-entry finds terms on and
     * policy off and does nothing. Then policy becomes true, both are on, so agree is set true
     * again. All three end up checked.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView == checkbox_agree)
        {
            if (isChecked)
            {
                checkbox_terms.setChecked(true);
                checkbox_policy.setChecked(true);
            }
            else if (checkbox_terms.isChecked() && checkbox_policy.isChecked())
            {
                checkbox_terms.setChecked(false);
                checkbox_policy.setChecked(false);
            }
        }
        else if (buttonView == checkbox_terms)
        {
            // Agree mirrors the pair: it is on only while both terms and policy are on. The policy
            // branch below uses the same rule.
            if (!checkbox_terms.isChecked() || !checkbox_policy.isChecked())
                checkbox_agree.setChecked(false);
            else
                checkbox_agree.setChecked(true);
        }
        else if (buttonView == checkbox_policy)
        {
            if (!checkbox_terms.isChecked() || !checkbox_policy.isChecked())
                checkbox_agree.setChecked(false);
            else
                checkbox_agree.setChecked(true);
        }
    }

    @Override
    public void onClick(View v) {
        // The keyboard is dismissed for every click, before the sender is known, so alerts and new
        // screens are not covered by it.
        Utility.dismissKeyboard(this);
        if (v == img_back)
        {
            this.finish();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
        else if (v == btn_signUp)
        {
            // All four inputs are trimmed, so a value of only spaces counts as empty, and leading
            // or trailing spaces are never sent or compared.
            String name = edt_name.getText().toString().trim();
            String email = edt_email.getText().toString().trim();
            String password = edt_password.getText().toString().trim();
            String confirm = edt_confirm.getText().toString().trim();

            // The checks run in this order and stop at the first failure, so the user sees one
            // alert at a time. For example, an empty name hides a password mismatch until the name
            // is filled in.
            if (name.length() == 0)
            {
                Utility.showAlert(AuthSignUpActivity.this, getString(R.string.oh_snap), getString(R.string.name_is_empty), getString(R.string.ok));
                return;
            }
            if (email.length() == 0)
            {
                Utility.showAlert(AuthSignUpActivity.this, getString(R.string.oh_snap), getString(R.string.email_is_empty), getString(R.string.ok));
                return;
            }
            if (password.length() == 0)
            {
                Utility.showAlert(AuthSignUpActivity.this, getString(R.string.oh_snap), getString(R.string.password_is_empty), getString(R.string.ok));
                return;
            }
            if (confirm.length() == 0)
            {
                Utility.showAlert(AuthSignUpActivity.this, getString(R.string.oh_snap), getString(R.string.password_confirm_is_empty), getString(R.string.ok));
                return;
            }
            // The match is checked on the trimmed strings. The live underline color in the
            // watchers compares raw text, so "abc " against "abc" turns red while typing yet
            // passes here.
            if (!password.equals(confirm))
            {
                Utility.showAlert(AuthSignUpActivity.this, getString(R.string.oh_snap), getString(R.string.password_do_not_match), getString(R.string.ok));
                return;
            }
            // Only the master box is checked, which by the listener above is on only when both
            // agreements are on.
            if (!checkbox_agree.isChecked()) {
                Utility.showAlert(AuthSignUpActivity.this, getString(R.string.oh_snap), getString(R.string.pibble_terms_privacy_policy), getString(R.string.ok));
                return;
            }
            // The trimmed name is passed as the username argument.
            postSignUp(email, password, name);
        }
        else if (v == txt_terms)
        {
            // Opens the in-app web view with a page address and a screen title as extras; the
            // privacy branch below does the same with its own page and title.
            Intent intent = new Intent(AuthSignUpActivity.this, WebViewActivity.class);
            intent.putExtra("site_url", "https://app.example/guide/terms_condition.html");
            intent.putExtra("title", getString(R.string.terms_of_use));
            startActivity(intent);
            overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
        }
        else if (v == txt_privacy)
        {
            Intent intent = new Intent(AuthSignUpActivity.this, WebViewActivity.class);
            intent.putExtra("site_url", "https://app.example/guide/privacy_policy.html");
            intent.putExtra("title", getString(R.string.private_policy));
            startActivity(intent);
            overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
        }
    }

    @Override
    public void succeeded(JSONObject objResult) {
        // The HUD is hidden before the null check, so an empty reply still clears the spinner, but
        // the user then stays on this screen with no message.
        hideHUD();
        if (objResult == null)
            return;
        // The token from the reply is saved first, and both verified flags are reset to false,
        // before the verification screen opens.
        Utility.saveSignUpRefreshToken(this, objResult);
        Utility.getSavedPref(this).saveBoolean("email_verified", false);
        Utility.getSavedPref(this).saveBoolean("phone_verified", false);
        Intent intent = new Intent(AuthSignUpActivity.this, AuthVerifyEmailActivity.class);
        // The email is read again from the field and trimmed the same way as at submit. If the
        // field was edited while the request ran, this value may differ from the one that was
        // sent.
        intent.putExtra("email", edt_email.getText().toString().trim());
        // This activity is not finished, so back from the verification screen returns here with
        // the fields still filled.
        startActivity(intent);
        overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
    }

    @Override
    public void failed(String strError, int errorCode) {
        hideHUD();
        // Turning the raw error text into a message for the user is left to Utility.parseError;
        // errorCode is not used.
        Utility.parseError(this, strError);
    }

    @Override
    public void succeedGetArray(JSONArray objResult) {

    }

    /**
     * Keeps the name underline and the name requirement indicators in step with the name field.
     */
    private class NameTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // getLayout() is null until the field has been laid out once, so early calls are
            // skipped and the underline keeps its last width.
            Layout layout = edt_name.getLayout();
            if (layout == null)
                return;
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view_name_bottom.getLayoutParams();
            // The width becomes the x position just past the last character, so the underline
            // covers exactly the typed text. Empty text gives offset 0, the start of the line,
            // which shrinks the line to nothing.
            float primaryHorizontal = layout.getPrimaryHorizontal(s.length());
            // Casting the float truncates, so a position of 42.7 gives a width of 42.
            layoutParams.width = (int) primaryHorizontal;
            view_name_bottom.setLayoutParams(layoutParams);
        }

        @Override
        public void afterTextChanged(Editable s) {
            // An empty field hides the float label with INVISIBLE, which keeps its space so the
            // layout does not jump, and resets both indicators to the unmet style.
            if (s.toString().length() == 0)
            {
                txt_name.setVisibility(View.INVISIBLE);

                // letter & number
                txt_letter.setCompoundDrawablesRelativeWithIntrinsicBounds(AppCompatResources.getDrawable(AuthSignUpActivity.this, R.drawable.linear_oval_columbia), null, null, null);
                txt_letter.setTextColor(getColor(R.color.white_alpha));

                // 6 characters
                txt_6_character.setCompoundDrawablesRelativeWithIntrinsicBounds(AppCompatResources.getDrawable(AuthSignUpActivity.this, R.drawable.linear_oval_columbia), null, null, null);
                txt_6_character.setTextColor(getColor(R.color.white_alpha));
            }
            else
            {
                txt_name.setVisibility(View.VISIBLE);

                // Each indicator is decided on its own from its Utility check, so both, one or
                // neither can show as met.
                if (Utility.stringContainsLettersOrNumbers(s.toString()))
                {
                    txt_letter.setCompoundDrawablesRelativeWithIntrinsicBounds(AppCompatResources.getDrawable(AuthSignUpActivity.this, R.drawable.linear_oval_turquoise), null, null, null);
                    txt_letter.setTextColor(getColor(R.color.turquoise));
                }
                else
                {
                    txt_letter.setCompoundDrawablesRelativeWithIntrinsicBounds(AppCompatResources.getDrawable(AuthSignUpActivity.this, R.drawable.linear_oval_columbia), null, null, null);
                    txt_letter.setTextColor(getColor(R.color.white_alpha));
                }
                if (Utility.stringContains6Characters(s.toString()))
                {
                    txt_6_character.setCompoundDrawablesRelativeWithIntrinsicBounds(AppCompatResources.getDrawable(AuthSignUpActivity.this, R.drawable.linear_oval_turquoise), null, null, null);
                    txt_6_character.setTextColor(getColor(R.color.turquoise));
                }
                else
                {
                    txt_6_character.setCompoundDrawablesRelativeWithIntrinsicBounds(AppCompatResources.getDrawable(AuthSignUpActivity.this, R.drawable.linear_oval_columbia), null, null, null);
                    txt_6_character.setTextColor(getColor(R.color.white_alpha));
                }
            }
        }
    }

    /**
     * Handles only the email underline and the float label; no format check is done while typing.
     */
    private class EmailTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Layout layout = edt_email.getLayout();
            if (layout == null)
                return;
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view_email_bottom.getLayoutParams();
            float primaryHorizontal = layout.getPrimaryHorizontal(s.length());
            layoutParams.width = (int) primaryHorizontal;
            view_email_bottom.setLayoutParams(layoutParams);
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The label is shown for any non-empty text and hidden, keeping its space, when the
            // field is cleared.
            if (s.toString().length() == 0)
                txt_email.setVisibility(View.INVISIBLE);
            else
                txt_email.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Besides the password's own underline and indicators, this watcher redraws the confirmation
     * underline, since editing the password can make or break a match.
     */
    private class PasswordTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Layout layout = edt_password.getLayout();
            if (layout == null)
                return;
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view_password_bottom.getLayoutParams();
            float primaryHorizontal = layout.getPrimaryHorizontal(s.length());
            layoutParams.width = (int) primaryHorizontal;
            view_password_bottom.setLayoutParams(layoutParams);

            // White means the two raw texts are equal, red means they differ. Two empty fields
            // count as equal, while a typed password with an empty confirmation turns red at once.
            if (edt_confirm.getText().toString().equals(s.toString()))
                view_confirm_bottom.setBackground(AppCompatResources.getDrawable(AuthSignUpActivity.this, R.color.white));
            else
                view_confirm_bottom.setBackground(AppCompatResources.getDrawable(AuthSignUpActivity.this, R.color.red));
        }

        @Override
        public void afterTextChanged(Editable s) {
            // An empty password hides the label and resets all four requirement indicators to the
            // unmet style.
            if (s.toString().length() == 0)
            {
                txt_password.setVisibility(View.INVISIBLE);

                // 8 characters
                txt_8_character.setCompoundDrawablesRelativeWithIntrinsicBounds(AppCompatResources.getDrawable(AuthSignUpActivity.this, R.drawable.linear_oval_columbia), null, null, null);
                txt_8_character.setTextColor(getColor(R.color.white_alpha));

                // 1 number
                txt_one_number.setCompoundDrawablesRelativeWithIntrinsicBounds(AppCompatResources.getDrawable(AuthSignUpActivity.this, R.drawable.linear_oval_columbia), null, null, null);
                txt_one_number.setTextColor(getColor(R.color.white_alpha));

                // 1 special
                txt_one_special.setCompoundDrawablesRelativeWithIntrinsicBounds(AppCompatResources.getDrawable(AuthSignUpActivity.this, R.drawable.linear_oval_columbia), null, null, null);
                txt_one_special.setTextColor(getColor(R.color.white_alpha));

                // 1 uppercase letter
                txt_one_uppercase.setCompoundDrawablesRelativeWithIntrinsicBounds(AppCompatResources.getDrawable(AuthSignUpActivity.this, R.drawable.linear_oval_columbia), null, null, null);
                txt_one_uppercase.setTextColor(getColor(R.color.white_alpha));
            }
            else
            {
                txt_password.setVisibility(View.VISIBLE);

                // The four checks are independent, so any mix of met and unmet indicators can
                // appear. None of them blocks submission; onClick only checks that the password is
                // non-empty and matches.
                if (Utility.stringContains8Characters(s.toString()))
                {
                    txt_8_character.setCompoundDrawablesRelativeWithIntrinsicBounds(AppCompatResources.getDrawable(AuthSignUpActivity.this, R.drawable.linear_oval_turquoise), null, null, null);
                    txt_8_character.setTextColor(getColor(R.color.turquoise));
                }
                else
                {
                    txt_8_character.setCompoundDrawablesRelativeWithIntrinsicBounds(AppCompatResources.getDrawable(AuthSignUpActivity.this, R.drawable.linear_oval_columbia), null, null, null);
                    txt_8_character.setTextColor(getColor(R.color.white_alpha));
                }

                if (Utility.stringContainsNumber(s.toString()))
                {
                    txt_one_number.setCompoundDrawablesRelativeWithIntrinsicBounds(AppCompatResources.getDrawable(AuthSignUpActivity.this, R.drawable.linear_oval_turquoise), null, null, null);
                    txt_one_number.setTextColor(getColor(R.color.turquoise));
                }
                else
                {
                    txt_one_number.setCompoundDrawablesRelativeWithIntrinsicBounds(AppCompatResources.getDrawable(AuthSignUpActivity.this, R.drawable.linear_oval_columbia), null, null, null);
                    txt_one_number.setTextColor(getColor(R.color.white_alpha));
                }

                if (Utility.stringContainsSpecialCharacter(s.toString()))
                {
                    txt_one_special.setCompoundDrawablesRelativeWithIntrinsicBounds(AppCompatResources.getDrawable(AuthSignUpActivity.this, R.drawable.linear_oval_turquoise), null, null, null);
                    txt_one_special.setTextColor(getColor(R.color.turquoise));
                }
                else
                {
                    txt_one_special.setCompoundDrawablesRelativeWithIntrinsicBounds(AppCompatResources.getDrawable(AuthSignUpActivity.this, R.drawable.linear_oval_columbia), null, null, null);
                    txt_one_special.setTextColor(getColor(R.color.white_alpha));
                }

                if (Utility.stringContainsUppercaseCharacter(s.toString()))
                {
                    txt_one_uppercase.setCompoundDrawablesRelativeWithIntrinsicBounds(AppCompatResources.getDrawable(AuthSignUpActivity.this, R.drawable.linear_oval_turquoise), null, null, null);
                    txt_one_uppercase.setTextColor(getColor(R.color.turquoise));
                }
                else
                {
                    txt_one_uppercase.setCompoundDrawablesRelativeWithIntrinsicBounds(AppCompatResources.getDrawable(AuthSignUpActivity.this, R.drawable.linear_oval_columbia), null, null, null);
                    txt_one_uppercase.setTextColor(getColor(R.color.white_alpha));
                }
            }
        }
    }

    /**
     * Mirrors PasswordTextWatcher from the other side: it sizes the confirmation underline to its
     * text, then colors it by comparing against the password field.
     */
    private class PasswordConfirmTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Layout layout = edt_confirm.getLayout();
            if (layout == null)
                return;
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view_confirm_bottom.getLayoutParams();
            float primaryHorizontal = layout.getPrimaryHorizontal(s.length());
            layoutParams.width = (int) primaryHorizontal;
            view_confirm_bottom.setLayoutParams(layoutParams);

            // Raw, untrimmed text is compared, the same rule PasswordTextWatcher applies, so both
            // watchers always agree on the color.
            if (edt_password.getText().toString().equals(s.toString()))
                view_confirm_bottom.setBackground(AppCompatResources.getDrawable(AuthSignUpActivity.this, R.color.white));
            else
                view_confirm_bottom.setBackground(AppCompatResources.getDrawable(AuthSignUpActivity.this, R.color.red));
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Only the float label's visibility depends on the confirmation being empty; its color
            // is set above in onTextChanged.
            if (s.toString().length() == 0)
                txt_confirm.setVisibility(View.INVISIBLE);
            else
                txt_confirm.setVisibility(View.VISIBLE);
        }
    }
}
