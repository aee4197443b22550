/*
 * Collects a new phone number with a country picker and asks the server to send a verification
 * code to it. onCreate loads the country list, tapping Next sends the phone-change request, and
 * the reply to that request opens the pin code screen with the phone details. requestType is set
 * before each request, so succeeded knows which reply it holds and, after a token refresh, which
 * request to repeat. The token received in the launching intent is sent with the request and
 * passed on to the next screen.
 */
package com.star.pibbledev.main_E_more.setting.E_account.userInfo;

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

public class SettingAccountUserInfoPhoneVerityActivity extends BaseActivity implements View.OnClickListener, RequestListener {

    /**
     * Values for requestType; the one set most recently decides how succeeded handles a reply.
     */
    private static final String REQUEST_GET_ALL_COUNTRY = "request_get_all_country";
    private static final String REQUEST_POST_PHONE_CHANGE = "request_post_phone_change";

    private String requestType;

    ImageButton img_back;

    CountryCodePicker ccp;
    EditText edt_phoneNumber;
    Button btn_next;
    View view_phone_bottom;

    /**
     * Token passed in by the launching screen under "token"; it is separate from the access token
     * that sendSMSCode reads from preferences.
     */
    String token;

    /**
     * Filled by parsingAllCountry and searched by ISO code in sendSMSCode to find the id sent to
     * the server.
     */
    ArrayList<CountryModel> aryCountry = new ArrayList<>();

    String phone, countryId, countryISO;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_userinfo_phone_verify);
        // Registers in aryActivity; both back paths remove the last entry of that list and finish
        // it.
        aryActivity.add(this);

        img_back = findViewById(R.id.img_back);
        img_back.setOnClickListener(this);

        ccp = findViewById(R.id.cpp);
        edt_phoneNumber = findViewById(R.id.edt_phoneNumber);
        view_phone_bottom = findViewById(R.id.view_phone_bottom);

        btn_next = findViewById(R.id.btn_next);
        btn_next.setOnClickListener(this);
        // Next stays disabled and dimmed until the number field has text.
        btn_next.setEnabled(false);
        btn_next.setAlpha(0.7f);

        Intent intent = getIntent();
        token = intent.getStringExtra("token");

        edt_phoneNumber.addTextChangedListener(new PhoneTextWatcher());

        getAllCountry();
    }

    private class PhoneTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            int len = s.length();
            Layout layout = edt_phoneNumber.getLayout();
            // getLayout is null before the field is first laid out, so early changes can leave the
            // underline width untouched.
            if (layout == null) return;
            // The underline width is the end position of the typed text plus 125 dp: if the text
            // ends 200 px in and dpToPx gives 250 px, the width becomes 450 px.
            float desired = layout.getPrimaryHorizontal(len);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view_phone_bottom.getLayoutParams();
            params.width = (int) desired + Utility.dpToPx(125.0f);
            view_phone_bottom.setLayoutParams(params);
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Any non-empty text enables Next; length and format are not checked here.
            if (s.toString().length() > 0) {
                btn_next.setEnabled(true);
                btn_next.setAlpha(1);
            } else {
                btn_next.setEnabled(false);
                btn_next.setAlpha(0.7f);
            }
        }
    }

    /**
     * Offline, nothing is sent and no progress indicator appears. The country list is requested
     * without the access token, but an expired token still triggers a refresh first.
     */
    private void getAllCountry() {
        if (Utility.isOnNetwork(this)) {
            showHUD();
            requestType = REQUEST_GET_ALL_COUNTRY;
            if (Utility.isLifeToken(this)) {
                ServerRequest.getSharedServerRequest().getAllCountry(this, SettingAccountUserInfoPhoneVerityActivity.this);
            } else {
                Utility.requestRefreshToken(this, this);
            }
        }
    }

    /**
     * Unlike getAllCountry, this runs without a network check. The number is trimmed and passed
     * through getStringWithoutFirstZero. countryId becomes the id of the last list entry whose
     * upper-cased ISO code equals the picker's code; when none match, it keeps its earlier value,
     * which is null at first. An expired token leads to requestSignUpRefreshToken rather than
     * requestRefreshToken.
     */
    private void sendSMSCode() {
        showHUD();

        requestType = REQUEST_POST_PHONE_CHANGE;
        if (Utility.isLifeToken(this)) {
            phone = Utility.getStringWithoutFirstZero(edt_phoneNumber.getText().toString().trim());
            countryISO = ccp.getSelectedCountryNameCode();
            for (int i = 0; i < aryCountry.size(); i++) {
                CountryModel model = aryCountry.get(i);
                if (model.iso.toUpperCase().equals(countryISO))
                    countryId = String.valueOf(model.id);
            }
            String token = Utility.getReadPref(this).getStringValue("access_token");
            // The access token and the token from the intent are sent together.
            ServerRequest.getSharedServerRequest().postPhoneChange(this, this, token, this.token, phone, countryId, countryISO);

        } else {
            Utility.requestSignUpRefreshToken(this, this);
        }
    }

    private void parsingAllCountry(JSONObject objResult) {
        // Without an "items" array nothing is added. Missing id or iso fields become 0 and the
        // empty string, and each call appends to aryCountry.
        JSONArray datas = objResult.optJSONArray("items");
        if (datas != null) {
            if (datas.length() > 0) {
                for (int i = 0; i < datas.length(); i++) {
                    try {
                        JSONObject data = (JSONObject) datas.get(i);
                        CountryModel model = new CountryModel();

                        model.id = data.optInt("id");
                        model.iso = data.optString("iso");
                        aryCountry.add(model);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        aryActivity.remove(aryActivity.size() - 1).finish();
        overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
    }

    @Override
    public void onClick(View v) {
        if (v == img_back) {
            aryActivity.remove(aryActivity.size() - 1).finish();
            overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
        } else if (v == btn_next) {
            sendSMSCode();
        }
    }


    @Override
    public void succeeded(JSONObject objResult) {
        // With a live token the reply belongs to the request named by requestType; otherwise it is
        // a refresh reply, which is saved before that request is sent again. The progress
        // indicator is hidden only in the first case, because the repeated request shows it again.
        if (Utility.isLifeToken(this)) {
            hideHUD();
            switch (requestType) {
                case REQUEST_GET_ALL_COUNTRY:
                    parsingAllCountry(objResult);
                    break;
                case REQUEST_POST_PHONE_CHANGE:
                    Intent intent = new Intent(SettingAccountUserInfoPhoneVerityActivity.this, SettingAccountUserInfoVerifyPinCodeActivity.class);

                    intent.putExtra("activity_type", "phone");
                    intent.putExtra("confirmation_token", token);
                    // The dialing code is read from the picker at reply time, while the number,
                    // country id and ISO code are the values sent with the request.
                    intent.putExtra("phone_code", ccp.getSelectedCountryCode());
                    intent.putExtra("phone_number_without_zero", phone);
                    intent.putExtra("country_id", countryId);
                    intent.putExtra("country_iso", countryISO);

                    startActivity(intent);
                    overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
                    break;
            }
        } else {
            Utility.saveRefreshToken(this, objResult);
            switch (requestType) {
                case REQUEST_GET_ALL_COUNTRY:
                    getAllCountry();
                    break;
                case REQUEST_POST_PHONE_CHANGE:
                    sendSMSCode();
                    break;
            }
        }
    }

    @Override
    public void failed(String strError, int nCodeError) {
        // Hides the progress indicator whichever request failed, then shows the error text.
        hideHUD();
        Utility.parseError(SettingAccountUserInfoPhoneVerityActivity.this, strError);
    }

    @Override
    public void succeedGetArray(JSONArray objResult) {
    }
}
