/*
 * Collects a new phone number with a country picker and starts the phone-change verification. On
 * creation it loads the server's country list into aryCountry (id and ISO), so that the picker's
 * ISO code can be matched to a server country id. The underline beneath the number is resized on
 * every edit to follow the typed text. Next stays enabled only while the field has text; tapping
 * it sends the number, the matched country and the confirmation token from the intent. It then
 * moves to the PIN screen. requestType records the last request started so succeeded can route the
 * reply.
 */
package com.star.pibbledev.main_E_more.setting.F_account;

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

public class Setting_Account_UserInfo_PhoneVerity_Activity extends BaseActivity implements View.OnClickListener, RequestListener {

    ImageButton img_back;
    Button btn_next;
    CountryCodePicker ccp;
    EditText edt_phoneNumber;
    View view_phone_bottom;

    String token, phone;
    private String requestType;

    private static final String REQUEST_GET_ALL_COUNTRY = "request_get_all_country";
    private static final String REQUEST_POST_PHONE_CHANGE = "request_post_phone_change";

    ArrayList<CountryModel> aryCountry = new ArrayList<>();
    String countryISO, countryId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_userinfo_phone_verify);
        // Adds this activity to the aryActivity list inherited from BaseActivity; back and close
        // finish the last entry in that list.
        aryActivity.add(this);

        img_back = (ImageButton)findViewById(R.id.img_back);
        img_back.setOnClickListener(this);

        ccp = (CountryCodePicker)findViewById(R.id.cpp);
        edt_phoneNumber = (EditText)findViewById(R.id.edt_phoneNumber);
        view_phone_bottom = (View)findViewById(R.id.view_phone_bottom);

        btn_next = (Button)findViewById(R.id.btn_next);
        btn_next.setOnClickListener(this);
        // Next starts disabled and dimmed to 0.7 alpha until the field has text.
        btn_next.setEnabled(false);
        btn_next.setAlpha(0.7f);

        // This token is sent with the phone change and passed to the PIN screen as the
        // confirmation token.
        token = getIntent().getStringExtra("token");

        // text change listener of phone number edittext
        edt_phoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int textLength = s.length();
                // Before the first layout pass the EditText has no Layout, so no resize is
                // possible and the method returns.
                final Layout layout = edt_phoneNumber.getLayout();
                if (layout == null) {
                    return;
                }

                // getPrimaryHorizontal at the text length gives the x-offset just past the last
                // character.
                float textWidth = layout.getPrimaryHorizontal(textLength);

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view_phone_bottom.getLayoutParams();
                // The underline width is the text width plus Utility.dpToPx(125); for example,
                // text ending at 200px with dpToPx(125) returning 250 gives a 450px line.
                layoutParams.width = (int) textWidth + Utility.dpToPx(125);
                view_phone_bottom.setLayoutParams(layoutParams);

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Any non-empty text enables Next at full opacity, and clearing the field disables
                // and dims it again.
                if (s.toString().length() > 0) {
                    btn_next.setEnabled(true);
                    btn_next.setAlpha(1f);
                }
                else {
                    btn_next.setEnabled(false);
                    btn_next.setAlpha(0.7f);
                }
            }
        });

        getAllCountry();
    }

    /**
     *  get all country`s information from server
     */
    private void getAllCountry() {
        requestType = REQUEST_GET_ALL_COUNTRY;
        // Country results go to this inner listener, which parses them directly rather than
        // through the activity's succeeded.
        ServerRequest.getSharedServerRequest().getAllCountry(Setting_Account_UserInfo_PhoneVerity_Activity.this, new RequestListener() {
            @Override
            public void succeeded(JSONObject output) {
                parsingAllCountry(output);
            }

            @Override
            public void succeedGetArray(JSONArray output) {

            }

            @Override
            public void failed(String output, int status_code) {
                // Failures are passed to the activity's failed so the HUD and error handling are
                // shared.
                Setting_Account_UserInfo_PhoneVerity_Activity.this.failed(output, status_code);
            }
        });
    }

    /**
     *  send new phone number to server and go to phone verification page
     */
    private void sendSMSCode() {

        requestType = REQUEST_POST_PHONE_CHANGE;

        if (Utility.isLifeToken(Setting_Account_UserInfo_PhoneVerity_Activity.this)) {
            phone = edt_phoneNumber.getText().toString().trim();
            // The number is passed through getStringWithoutFirstZero; that result is both sent and
            // forwarded as "phone_number_without_zero".
            phone = Utility.getStringWithoutFirstZero(phone);
            countryISO = ccp.getSelectedCountryNameCode();

            // The scan has no break, so the last matching country wins; the server ISO is
            // uppercased, so "us" matches a picker code of "US". If nothing matches, countryId
            // keeps its earlier value, which is null before any match.
            for (int index = 0; index < aryCountry.size(); index++) {
                CountryModel model = aryCountry.get(index);
                if (model.iso.toUpperCase().equals(countryISO)) {
                    countryId = String.valueOf(model.id);
                }
            }

            String access_token = Utility.getReadPref(Setting_Account_UserInfo_PhoneVerity_Activity.this).getStringValue("access_token");

            ServerRequest.getSharedServerRequest().postPhoneChange(this, this, access_token, token, phone, countryId, countryISO);

        } else {
            // If the token has expired, the refresh is requested with this activity as listener,
            // so its reply arrives in succeeded and failed.
            Utility.requestSignUpRefreshToken(this, this);
        }
    }

    /**
     * Parsing all country`s information
     * @param output -> country information as JSONObject
     */
    private void parsingAllCountry(JSONObject output) {
        JSONArray aryItem = output.optJSONArray("items");
        // A missing or empty "items" array leaves aryCountry unchanged.
        if (aryItem == null || aryItem.length() <=0 )
            return;

        for (int index = 0; index < aryItem.length(); index++) {
            try {
                // A JSONException on one item is printed and that item skipped; the remaining
                // items are still parsed.
                JSONObject jsonCountry = (JSONObject)aryItem.get(index);
                CountryModel model = new CountryModel();

                // optInt gives 0 when "id" is missing.
                model.id = jsonCountry.optInt("id");
                model.iso = jsonCountry.optString("iso");
                aryCountry.add(model);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onClick disables Next before sending, so Next is re-enabled on return from the PIN
        // screen if the field still holds a number.
        if (!btn_next.isEnabled() && edt_phoneNumber.getText().toString().length() > 0) {
            btn_next.setEnabled(true);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // This finishes the most recently registered activity in aryActivity, not necessarily the
        // one shown.
        aryActivity.get(aryActivity.size()-1).finish();
        overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
    }

    @Override
    public void onClick(View v) {
        if (v == img_back) {
            aryActivity.get(aryActivity.size()-1).finish();
            overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);

        } else if (v == btn_next) {
            // Next is disabled while the request runs so repeated taps do not send it twice;
            // onResume enables it again.
            btn_next.setEnabled(false);


            showHUD();
            sendSMSCode();
        }
    }

    @Override
    public void succeeded(JSONObject output) {
        // Replies are handled only while the token is live, and requestType picks the handler.
        if (Utility.isLifeToken(Setting_Account_UserInfo_PhoneVerity_Activity.this)) {
            switch (requestType) {
                case REQUEST_GET_ALL_COUNTRY:
                    parsingAllCountry(output);
                    break;

                case REQUEST_POST_PHONE_CHANGE:
                    hideHUD();
                    // The PIN screen receives the type "phone", the token under the key
                    // "confirmantion_token", the picker's dialling code, the stripped number, and
                    // the matched country id and ISO.
                    Intent goNext = new Intent(Setting_Account_UserInfo_PhoneVerity_Activity.this, Setting_Account_UserInfo_verify_PinCode_Activity.class);
                    goNext.putExtra("activity_type", "phone");
                    goNext.putExtra("confirmantion_token", token);
                    goNext.putExtra("phone_code", ccp.getSelectedCountryCode());
                    goNext.putExtra("phone_number_without_zero", phone);
                    goNext.putExtra("country_id", countryId);
                    goNext.putExtra("country_iso", countryISO);
                    startActivity(goNext);
                    overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
                    break;
            }
        }
    }

    @Override
    public void succeedGetArray(JSONArray output) {

    }

    @Override
    public void failed(String output, int status_code) {
        // The HUD is hidden before any message so the error is not hidden behind it.
        hideHUD();
        if (Utility.isLifeToken(Setting_Account_UserInfo_PhoneVerity_Activity.this)) {
            Utility.parseError(this, output);
        } else {
            Utility.isNetworkOffline(this);
        }
    }
}
