/*
 * Collects the phone number and country for sign-up and asks the server to send a verification
 * code. On start it loads the country list, reading the id and ISO code of each entry. Next is
 * enabled only while the number field is not empty. Pressing it maps the picker's selected country
 * to a server id, trims the number and posts the verify-phone request. On success
 * AuthVerifyPinCodeActivity opens with the dial code, number and country id. Replies are routed by
 * requestType. An expired sign-up token triggers a refresh and the request is then replayed,
 * except for the country request, which is parsed regardless of token state.
 */
package com.star.pibbledev.auth.signup;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Layout;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.rilixtech.CountryCodePicker;
import com.star.pibbledev.A_PIBBLE_BASE.BaseActivity;
import com.star.pibbledev.R;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.global.model.CountryModel;
import com.star.pibbledev.services.network.RequestListener;
import com.star.pibbledev.services.network.ServerRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthVerifyPhoneActivity extends BaseActivity implements View.OnClickListener, RequestListener {
    /**
     * Tags stored in requestType to route each reply in succeeded().
     */
    private static final String REQUEST_GET_ALL_COUNTRY = "request_get_all_country";
    private static final String REQUEST_POST_VERIFY_PHONE = "request_post_verify_phone";
    ImageButton img_back;

    EditText edt_phoneNumber;

    View view_phone_bottom;

    Button btn_next;

    CountryCodePicker ccp;

    /**
     * Filled by parseCountry from the country reply and searched on each Next press; it is never
     * cleared.
     */
    ArrayList<CountryModel> aryCountries = new ArrayList<>();

    /**
     * Set only when a country matches. If none does, it keeps its earlier value, which is null on
     * the first attempt.
     */
    String countryId;

    /**
     * Stored so that the number sent to the server is also the one passed to the next screen.
     */
    String phone;

    String requestType;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth_phoneverify);

        img_back = findViewById(R.id.img_back);
        img_back.setOnClickListener(this);

        ccp = findViewById(R.id.cpp);
        edt_phoneNumber = findViewById(R.id.edt_phoneNumber);

        view_phone_bottom = findViewById(R.id.view_phone_bottom);
         btn_next = findViewById(R.id.btn_next);
         btn_next.setOnClickListener(this);
         // Starts disabled because the field is empty; afterTextChanged keeps the enabled state
         // and alpha in step with the text.
         btn_next.setEnabled(false);
         btn_next.setAlpha(0.7f);

         edt_phoneNumber.addTextChangedListener(new PhoneTextWatcher());

         // The country list must be loaded before Next can resolve a country id.
         getAllCountry();
    }

    /** Calling server for country ID **/

    private void getAllCountry(){
        showHUD();
        requestType = REQUEST_GET_ALL_COUNTRY;
        // This request carries no sign-up token, so its reply is parsed whether or not the token
        // is live.
        ServerRequest.getSharedServerRequest().getAllCountry(this, this);
    }

    private void postVerifyPhonePinCode(){
        if (Utility.isOnNetwork(this)){
            showHUD();
            requestType = REQUEST_POST_VERIFY_PHONE;
            if (Utility.isLifeToken(this)){
                // Read only when the token is live, so a replay after refresh reads the field
                // again and picks up any edit made meanwhile.
                phone = Utility.getStringWithoutFirstZero(edt_phoneNumber.getText().toString().trim());
                // Compares the uppercased ISO code with the picker's name code, so "us" matches
                // "US". There is no break, so the last matching entry wins.
                for (int i = 0; i < aryCountries.size(); i++) {
                    CountryModel country = aryCountries.get(i);
                    // A missing iso field comes back from optString as an empty string, which
                    // matches no picker code.
                    if (country.iso.toUpperCase().equals(ccp.getSelectedCountryNameCode())){
                        countryId = String.valueOf(country.id);
                    }
                }
                String signUp_token = Utility.getReadPref(this).getStringValue("sign_up_token");
                ServerRequest.getSharedServerRequest().postVerifyPhone(this, this, signUp_token, phone, countryId, "verification", true);
            }else {
                Utility.requestSignUpRefreshToken(this, this);
            }
        }
    }

    /** Parse country data **/

    private void parseCountry(JSONObject objResult){
        // A missing or empty "items" array leaves aryCountries empty, so no country id can be
        // resolved later.
        JSONArray jsonArrayCountry = objResult.optJSONArray("items");
        if (jsonArrayCountry != null && jsonArrayCountry.length() > 0){
            for (int i = 0 ; i < jsonArrayCountry.length(); i++){
                try {
                    JSONObject objCountry = (JSONObject) jsonArrayCountry.get(i);
                    CountryModel country = new CountryModel();
                    // optInt and optString return 0 and "" for absent fields rather than throwing.
                    country.id = objCountry.optInt("id");
                    country.iso = objCountry.optString("iso");

                    aryCountries.add(country);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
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
        // The keyboard is hidden on any click, before the view is checked.
        Utility.dismissKeyboard(this);
        // go back the prev act
        if (v == img_back){
            finish();
            overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
        }
        // request a verification code for the phone number
        else if (v == btn_next){
            postVerifyPhonePinCode();
        }
    }

    @Override
    public void succeeded(JSONObject objResult) {
        // The country reply is accepted without the token test because that request sends no
        // sign-up token, so it can never be a refresh result.
        if (Utility.isLifeToken(this) || REQUEST_GET_ALL_COUNTRY.equals(requestType)) {
            switch (requestType) {
                case REQUEST_POST_VERIFY_PHONE:
                    hideHUD();
                    Intent intent = new Intent(this, AuthVerifyPinCodeActivity.class);
                    // These extra keys must match the ones AuthVerifyPinCodeActivity reads in
                    // onCreate.
                    intent.putExtra("phone_code", ccp.getSelectedCountryCode());
                    intent.putExtra("phone_number_without_zero", phone);
                    intent.putExtra("country_id", countryId);
                    startActivity(intent);
                    overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
                    break;
                case REQUEST_GET_ALL_COUNTRY:
                    hideHUD();
                    parseCountry(objResult);
                    break;
                default:
                    break;
            }
            } else {
                // Reached only for the phone request; the saved refresh result lets
                // postVerifyPhonePinCode send with a live token.
                Utility.saveSignUpRefreshToken(this, objResult);
                switch (requestType) {
                    case REQUEST_POST_VERIFY_PHONE:
                        postVerifyPhonePinCode();
                        break;
                    case REQUEST_GET_ALL_COUNTRY:
                        getAllCountry();
                        break;
                    default:
                        break;
                }

            }
    }

    @Override
    public void failed(String strError, int errorCode) {
        hideHUD();
        Utility.parseError(this, strError);
    }

    @Override
    public void succeedGetArray(JSONArray objResult) {

    }

    /** Some detection for the editText content **/

    private class PhoneTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // To set the width of the phone edit dash line
            final Layout layout = edt_phoneNumber.getLayout();
            // The layout is null before the first layout pass, so early text changes leave the
            // underline unchanged.
            if (layout == null){
                return;
            }
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view_phone_bottom.getLayoutParams();
            // The underline width is the x offset just past the last character plus a fixed 125
            // dp. For example, if the text ends at 180 px and dpToPx(125) is 250 px, the line
            // becomes 430 px wide.
            params.width = (int) layout.getPrimaryHorizontal(charSequence.length()) + Utility.dpToPx(125);
            view_phone_bottom.setLayoutParams(params);
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // enable btn_next if the editText isn't empty
            if (editable.toString().length() > 0){
                btn_next.setEnabled(true);
                btn_next.setAlpha(1.0f);
            }else {
                btn_next.setEnabled(false);
                btn_next.setAlpha(0.7f);
            }
        }
    }
}
