/*
 * Collects a phone number with a country picker, asks the server to send a verification code, then
 * opens VerifyPinCodeActivity with the number and country. On creation it loads the server's
 * country list into aryCountries; pressing next maps the picker's selected ISO code to a server
 * country id and posts the number. Both server replies arrive in succeeded, which tells them apart
 * by the requestType field. When Utility.isLifeToken reports false, a sign-up token refresh is
 * requested first and the verification post is retried from its reply. The next button is enabled
 * only while the number field holds text.
 */
package com.star.pibbledev.services.verify;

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
import com.star.pibbledev.utils.MLog;
import com.star.pibbledev.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VerifyPhoneActivity extends BaseActivity implements View.OnClickListener, RequestListener {

    public static final String TAG = "pbbVerifyPhoneActivity";
    private static final String REQUEST_GET_ALL_COUNTRY = "request_get_all_country";
    private static final String REQUEST_POST_VERIFY_PHONE = "request_post_verify_phone";
    ImageButton img_back;
    EditText edt_phoneNumber;
    CountryCodePicker ccp;
    View view_phone_bottom;
    Button btn_next;
    /**
     * target, activityType and isExpired come from the starting intent and are forwarded unchanged
     * to VerifyPinCodeActivity.
     */
    String target;
    String activityType;
    ArrayList<CountryModel> aryCountries = new ArrayList<>();
    /**
     * Names the request in flight; succeeded routes the single shared callback by this value, so
     * each new request overwrites it before its reply is handled.
     */
    String requestType;
    String phone, countryId;
    boolean isExpired;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth_phoneverify);

        // Registers this screen in the shared aryActivity list; back navigation here removes and
        // finishes the last entry of that list.
        aryActivity.add(this);
        target = Utils.guardNull(getIntent().getStringExtra("target"));
        activityType = Utils.guardNull(getIntent().getStringExtra("type_action"));
        isExpired = getIntent().getBooleanExtra("is_expired", false);
        MLog.h(TAG + ", [VP] onCreate target=" + target + ", activityType=" + activityType + ", isExpired=" + isExpired);
        img_back = findViewById(R.id.img_back);
        img_back.setOnClickListener(this);

        ccp = findViewById(R.id.cpp);
        edt_phoneNumber = findViewById(R.id.edt_phoneNumber);
        view_phone_bottom = findViewById(R.id.view_phone_bottom);
        btn_next = findViewById(R.id.btn_next);
        btn_next.setOnClickListener(this);
        btn_next.setEnabled(false);
        btn_next.setAlpha(0.7f);
        edt_phoneNumber.addTextChangedListener(new PhoneTextWatcher());

       getAllCountry();

    }
    private void getAllCountry(){

        showHUD();
        requestType = REQUEST_GET_ALL_COUNTRY;
        ServerRequest.getSharedServerRequest().getAllCountry(this, this);


    }
    /**
     * Posts the phone number for verification when the token is alive; otherwise requests a
     * sign-up token refresh, whose reply reaches succeeded and calls this method again.
     */
    private void postVerifyPhonePinCode() {

        showHUD();
        requestType = REQUEST_POST_VERIFY_PHONE;

        if(Utility.isLifeToken(this)) {
            phone = Utility.getStringWithoutFirstZero(edt_phoneNumber.getText().toString().trim() );
            // Finds the server id for the picker's country by comparing upper-cased ISO codes; if
            // the list has not loaded or nothing matches, countryId keeps its earlier value, which
            // is null before any match.
            for (int i = 0; i < aryCountries.size(); i++) {
                CountryModel countryModel = aryCountries.get(i);
                String iso = countryModel.iso.toUpperCase();
                if(iso.equals(ccp.getSelectedCountryNameCode())){
                    countryId = String.valueOf(countryModel.id);
                }
            }
            String access_token = Utility.getReadPref(this).getStringValue("access_token");
            ServerRequest.getSharedServerRequest().postVerifyPhone(this, this, access_token,
                    phone, countryId, "verification", false);
        }else {
            Utility.requestSignUpRefreshToken(this, this);
        }

    }
    /**
     * Turns the items array of the country reply into CountryModel entries holding only id and
     * iso; a missing or empty array adds nothing, and new entries are appended to whatever
     * aryCountries already holds.
     */
    private void parseCountry (JSONObject result) {
        JSONArray jsonArray = result.optJSONArray("items");
        if(jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    JSONObject object = (JSONObject) jsonArray.get(i);
                    CountryModel countryModel = new CountryModel();
                    countryModel.id = object.optInt("id");
                    countryModel.iso = object.optString("iso");
                    aryCountries.add(countryModel);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Removes the last entry of aryActivity and finishes it, the same step the back button in
        // onClick takes, then plays the closing animation.
        int count = aryActivity.size();
        aryActivity.remove(count - 1).finish();
        overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
    }

    @Override
    public void onClick(View v) {
        Utility.dismissKeyboard(this);
        if (v == img_back) {
            int count = aryActivity.size();
            aryActivity.remove(count - 1).finish();
            overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
        } else if (v == btn_next) {
            postVerifyPhonePinCode();
        }
    }


    @Override
    public void succeeded(JSONObject result) {
        // While the token is valid, the response belongs to requestType. Otherwise it is handled
        // as a token refresh, except the country list, which is sent without a token.
        if(Utility.isLifeToken(this) || requestType.equals(REQUEST_GET_ALL_COUNTRY)) {
            switch (requestType) {
                case REQUEST_POST_VERIFY_PHONE:
                    hideHUD();
                    // The code entry screen receives the dial code, the number as sent, the server
                    // country id and the three values taken from the starting intent.
                    Intent intent = new Intent(this, VerifyPinCodeActivity.class);
                    intent.putExtra("phone_code", ccp.getSelectedCountryCode());
                    intent.putExtra("phone_number_without_zero", phone);
                    intent.putExtra("country_id", countryId);
                    intent.putExtra("target", target);
                    intent.putExtra("type_action", activityType);
                    intent.putExtra("is_expired", isExpired);

                    startActivity(intent);
                    overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
                    break;

                case REQUEST_GET_ALL_COUNTRY:
                    hideHUD();
                    parseCountry(result);
                    break;
                default:
                    break;
            }
        }else {
            // The result here is the token refresh reply; it is saved and the verification post
            // runs again, which shows the HUD again and rebuilds the phone and country values.
            if(requestType.equals(REQUEST_POST_VERIFY_PHONE)) {
                Utility.saveSignUpRefreshToken(this, result);
                postVerifyPhonePinCode();
            }
        }

    }

    @Override
    public void succeedGetArray(JSONArray results) {

    }

    /**
     * Every request started here reports to this listener, so any failure, including the country
     * list, hides the HUD and hands the error text to Utility.parseError.
     */
    @Override
    public void failed(String error, int error_code) {
        hideHUD();
        Utility.parseError(this, error);
    }

    private class PhoneTextWatcher implements TextWatcher {

        public PhoneTextWatcher() {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // getLayout returns null until the field has been laid out, so changes before that
            // leave the underline width alone.
            Layout layout = edt_phoneNumber.getLayout();
            if(layout == null)
                return;

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view_phone_bottom.getLayoutParams();

            // Stretches the underline to end where the text ends: the x offset after the last
            // character plus 125 dp through Utility.dpToPx; for example, text ending at 200 px
            // with the offset converting to 250 px gives a width of 450 px.
            layoutParams.width = (int) layout.getPrimaryHorizontal(s.length()) + Utility.dpToPx(125);

            view_phone_bottom.setLayoutParams(layoutParams);
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Tests the raw length, so text made only of spaces enables the button even though
            // postVerifyPhonePinCode trims the number before sending.
            if (s.toString().length() > 0) {
                btn_next.setEnabled(true);
                btn_next.setAlpha(1.0f);
            } else {
                btn_next.setEnabled(false);
                btn_next.setAlpha(0.7f);
            }
        }
    }
}
