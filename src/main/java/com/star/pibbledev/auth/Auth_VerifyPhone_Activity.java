/*
 * Collects a phone number and a country, asks the server to send a verification code, then opens
 * the PIN-entry screen with the number, dialing code and country id. onCreate fetches the country
 * list through its own listener and stores each country's id and ISO code. On Next, the country
 * picker's selection is matched against those codes to find the server country id. The
 * activity_type extra decides whether the access token or the sign-up token signs the request. The
 * activity itself listens for the verify call. requestType lets that reply be handled or replayed
 * after a token refresh.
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

public class Auth_VerifyPhone_Activity extends BaseActivity implements View.OnClickListener, RequestListener {

    private static final String REQUEST_POST_VERIFY_PHONE = "request_post_verify_phone";
    private static final String REQUEST_GET_ALL_COUNTRY = "request_get_all_country";

    ImageButton img_back;
    EditText edt_phoneNumber;
    Button btn_next;
    View view_phone_bottom;

    CountryCodePicker ccp;

    String requestType;

    String phone;

    String activityType;
    String countryId;
    /**
     * Filled by parseCountry and searched on each submit to turn the picker's selection into the
     * server's country id.
     */
    ArrayList<CountryModel> aryCountries = new ArrayList<>();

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
        // Stays disabled until the watcher sees at least one character.
        btn_next.setEnabled(false);
        btn_next.setAlpha(0.7f);

        activityType = getIntent().getStringExtra("activity_type");

        edt_phoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Layout layout = edt_phoneNumber.getLayout();
                // getLayout is null before the first layout pass, so the underline is resized only
                // once text has been measured.
                if (layout == null)
                    return;

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view_phone_bottom.getLayoutParams();
                // The underline width is the end-of-text x position plus 125dp; text ending at 200
                // px, with 125dp converting to 250 px, gives 450 px.
                params.width = (int) layout.getPrimaryHorizontal(s.length()) + Utility.dpToPx(125);

                view_phone_bottom.setLayoutParams(params);
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() > 0) {
                    btn_next.setEnabled(true);
                    btn_next.setAlpha(1.0f);
                } else {
                    btn_next.setEnabled(false);
                    btn_next.setAlpha(.7f);
                }
            }
        });

        getAllCountry();
    }

    private void getAllCountry(){
        requestType = REQUEST_GET_ALL_COUNTRY;
        // A separate listener is used, so the country reply never reaches this activity's
        // succeeded; only failures are forwarded to failed here.
        ServerRequest.getSharedServerRequest().getAllCountry(this, new RequestListener() {
            @Override
            public void succeeded(JSONObject response) {
                parseCountry(response);
            }

            @Override
            public void succeedGetArray(JSONArray response) {

            }

            @Override
            public void failed(String errorMessage, int errorCode) {
                Auth_VerifyPhone_Activity.this.failed(errorMessage, errorCode);
            }
        });
    }

    private void postVerifyPhonePinCode() {
        requestType = REQUEST_POST_VERIFY_PHONE;
        if (Utility.isLifeToken(this)) {
            // Read only on the live-token path and kept in the field, because succeeded passes
            // this stripped number to the next screen.
            phone = edt_phoneNumber.getText().toString().trim();
            phone = Utility.getStringWithoutFirstZero(phone);

            CountryModel model;
            // The loop keeps going after a match, so the last matching entry wins; with no match,
            // countryId keeps whatever it held before.
            for (int i = 0; i < aryCountries.size(); i++){
                model = aryCountries.get(i);
                // ISO codes are upper-cased before comparing, since the picker's name code is
                // compared exactly.
                if (model.iso.toUpperCase().equals(ccp.getSelectedCountryNameCode())){
                    countryId = String.valueOf(model.id);
                }
            }
            // The check-phone flow signs with the access token and passes false; every other flow
            // uses the sign-up token and passes true.
            if (activityType.equals("type_check_phone_verify")) {
                String accessToken = Utility.getReadPref(this).getStringValue("access_token");
                ServerRequest.getSharedServerRequest().postVerifyPhone(this, this, accessToken, phone, countryId,"verification", false);
            } else {
                String signupToken = Utility.getReadPref(this).getStringValue("sign_up_token");
                ServerRequest.getSharedServerRequest().postVerifyPhone(this, this, signupToken, phone, countryId,"verification", true);
            }
        } else {
            Utility.requestSignUpRefreshToken(this, this);
        }
    }

    private void parseCountry(JSONObject response){
        JSONArray countries = response.optJSONArray("items");
        // A missing or empty items array leaves the list unchanged, and new entries are appended
        // to any already stored.
        if (countries != null && countries.length() > 0){
            for (int i = 0; i < countries.length(); i++){
                try {
                    JSONObject country = (JSONObject) countries.get(i);
                    CountryModel model = new CountryModel();
                    model.id = country.optInt("id");
                    model.iso = country.optString("iso");

                    aryCountries.add(model);
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Next is disabled during a submit, so coming back to this screen re-enables it when a
        // number is still entered.
        if (!btn_next.isEnabled() && edt_phoneNumber.getText().length() > 0)
            btn_next.setEnabled(true);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
    }

    @Override
    public void onClick(View v) {
        // Runs for every click, before the click is routed to back or Next.
        Utility.dismissKeyboard(this);
        if (v == img_back) {
            finish();
            overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
        } else if (v == btn_next) {
            showHUD();
            // Disabled while the request runs so repeated taps cannot send it twice.
            btn_next.setEnabled(false);
            postVerifyPhonePinCode();
        }
    }

    @Override
    public void succeeded(JSONObject response) {
        if (Utility.isLifeToken(this)) {
            // Switches on the tag of the most recent request made through this activity.
            switch (requestType) {
                case REQUEST_POST_VERIFY_PHONE:
                    hideHUD();
                    Intent i = new Intent(Auth_VerifyPhone_Activity.this, Auth_VerifyPinCode_Activity.class);
                    i.putExtra("method_Type", activityType);
                    // The picker's dialing code and the number without its first zero are sent
                    // separately, along with the server country id found above.
                    i.putExtra("phone_code",ccp.getSelectedCountryCode());
                    i.putExtra("phone_number_without_zero",phone);
                    i.putExtra("country_id",countryId);
                    startActivity(i);
                    overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
                    break;
                case REQUEST_GET_ALL_COUNTRY:
                    parseCountry(response);
                    break;
            }
        } else {
            // Only the verify request is replayed after a refresh, once the new token has been
            // saved.
            if (requestType.equals(REQUEST_POST_VERIFY_PHONE)) {
                Utility.saveSignUpRefreshToken(this, response);
                postVerifyPhonePinCode();
            }
        }
    }

    @Override
    public void succeedGetArray(JSONArray response) {

    }

    @Override
    public void failed(String errorMessage, int errorCode) {
        hideHUD();
        // With a live token the server's message is shown; otherwise the failure is handled as a
        // possible network problem.
        if (Utility.isLifeToken(this)) {
            Utility.parseError(this, errorMessage);
        } else {
            Utility.isNetworkOffline(this);
        }
    }
}
