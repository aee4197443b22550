/*
 * Lets the user enter a reward amount, formatting the input with commas and checking it against
 * fixed limits and the fetched balance. onCreate wires the buttons and text watcher, disables
 * confirm, then requests balances. The balance response sets valuePIB, which both the watcher's
 * range check and the min/max buttons read. Confirm hands the amount back only through the static
 * Constants.g_askingHelpRewardAmount before closing; no result intent is set. Token refresh
 * replies arrive in succeeded, which saves the token and retries the balance request.
 */
package com.star.pibbledev.main_A_home.asking;

import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.star.pibbledev.A_PIBBLE_BASE.BaseActivity;
import com.star.pibbledev.R;
import com.star.pibbledev.services.global.Constants;
import com.star.pibbledev.services.global.StringFormatter;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.network.RequestListener;
import com.star.pibbledev.services.network.ServerRequest;
import com.star.pibbledev.utils.Utils;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AskingHelpSetAmountActivity extends BaseActivity
        implements View.OnClickListener,
        RequestListener {

    EditText edt_value;
    TextView txt_balance;
    Button btn_min;
    Button btn_max;

    Button btn_cancel;
    Button btn_confirm;
    /**
     * Holds the available balance truncated to whole units. It stays 0 until a balance arrives,
     * and while it is 0 no amount can enable confirm.
     */
    int valuePIB;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_asking_setreward_amount);

        setLightStatusBar();

        edt_value = (EditText) this.findViewById(R.id.edt_value);
        edt_value.requestFocus();

        txt_balance = (TextView) this.findViewById(R.id.txt_balance);

        btn_min = (Button) this.findViewById(R.id.btn_min);
        btn_min.setOnClickListener(this);
        btn_max = (Button) this.findViewById(R.id.btn_max);
        btn_max.setOnClickListener(this);
        btn_cancel = (Button) this.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(this);
        btn_confirm = (Button) this.findViewById(R.id.btn_confirm);
        btn_confirm.setOnClickListener(this);

        edt_value.addTextChangedListener(new ValueTextWatcher());

        setBtnEnable(false);
        getBalance();
    }

    /**
     * Confirm's enabled state and its text colour always change together.
     */
    private void setBtnEnable(boolean bool)
    {
        btn_confirm.setEnabled(bool);

        if (bool) {
            btn_confirm.setTextColor(getColor(R.color.colorMain));
        } else {
            btn_confirm.setTextColor(getColor(R.color.app_back_sub3));
        }
    }

    private void getBalance()
    {
        // When offline, nothing is requested and valuePIB stays 0.
        if (Utility.isOnNetwork(this))
        {
            // A live token fetches balances directly; otherwise a refresh is requested first, and
            // succeeded retries afterwards.
            if (Utility.isLifeToken(this)) {
                String strToken = Utility.getReadPref(this).getStringValue("access_token");
                ServerRequest.getSharedServerRequest().getBalances(this, this, strToken);
            }
            else {
                Utility.requestRefreshToken(this, this);
            }
        }
    }

    private class ValueTextWatcher implements TextWatcher {

        /**
         * Holds the last text this watcher wrote. Because setText fires the watcher again, the
         * equality check against this value stops endless reformatting.
         */
        String amount = "";

        @Override
        public void onTextChanged(CharSequence s, int i, int i1, int i2) {

            if (TextUtils.isEmpty(edt_value.getText().toString()) == false && edt_value.getText().toString().equals(amount) == false) {
                // For example, the field reads "12,3456": commas are stripped to "123456", the
                // text is reformatted to "123,456", and the cursor moves to the end.
                String strEntireAmount = edt_value.getText().toString().replace(",", "");
                amount = makeComma(strEntireAmount);

                edt_value.setText(amount);
                Selection.setSelection(edt_value.getText(), amount.length());

            } else if (TextUtils.isEmpty(edt_value.getText().toString())) {
                setBtnEnable(false);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            if (edt_value.getText().toString().length() > 0) {
                int amount = Utils.tryParseInt0(edt_value.getText().toString().replace(",",""));

                boolean bIsEnable;
                // Valid amounts run from 100 to 100000 inclusive and must not exceed the balance.
                // With a balance of 5000, 100 and 5000 pass, while 99 and 5001 do not.
                if (amount >= 100 && amount <=100000 && amount <= valuePIB) {
                    bIsEnable = true;
                } else {
                    bIsEnable = false;
                }
                setBtnEnable(bIsEnable);
            } else {
                setBtnEnable(false);
            }
        }

        private String makeComma(String amount)
        {
            if (amount.length() == 0) return "";
            // The pattern groups thousands and keeps up to twelve fraction digits, so "1234.5"
            // becomes "1,234.5".
            return StringFormatter.formatBigDecimal(new BigDecimal(amount), "#,##0.############");
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        this.finish();
        // Leaving through back uses the same fade transition as cancel and confirm.
        this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void onClick(View view) {
        if (view == btn_cancel) {
            this.finish();
            this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
        else if (view == btn_min) {
            // Fills num_100 when any balance exists and num_0 otherwise; the watcher then formats
            // and validates that text.
            if (valuePIB > 0)
                edt_value.setText(getString(R.string.num_100));
            else
                edt_value.setText(getString(R.string.num_0));
        }
        else if (view == btn_max) {
            // For example, a balance of 2500 fills "2500", which the watcher shows as "2,500". At
            // or above 100000 the field fills num_100000, and with no balance it fills num_0.
            if (valuePIB > 0 && valuePIB < 100000)
                edt_value.setText(String.valueOf(valuePIB));
            else if (100000 <= valuePIB)
                edt_value.setText(getString(R.string.num_100000));
            else
                edt_value.setText(getString(R.string.num_0));
        }
        else if (view == btn_confirm) {

            // Commas are stripped before parsing, so "1,500" is stored as 1500.
            String strTemp = edt_value.getText().toString().replace(",", "");
            Constants.g_askingHelpRewardAmount = Utils.tryParseInt0(strTemp);
            this.finish();
            this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    @Override
    public void succeeded(JSONObject objResult) {
        // Only acts while the token is expired: the object is treated as a refresh reply, saved,
        // and the balance request is retried.
        if (Utility.isLifeToken(this) == false) {
            Utility.saveRefreshToken(this, objResult);
            getBalance();
        }
    }

    @Override
    public void succeedGetArray(JSONArray objResult) {
        try {
            // The entry at index 1 is read as the balance. Its "available" string is parsed and
            // truncated, so "1234.9" becomes 1234 and shows as "1,234" followed by the pib label.
            JSONObject objTemp = (JSONObject)objResult.get(1);
            float pibAmount = Utils.tryParseFloat0(objTemp.optString("available"));

            valuePIB = (int)pibAmount;

            String formattedPib = StringFormatter.formatDouble(valuePIB, "#,###,###.#");

            String strBalance = String.format("%s %s", formattedPib, getString(R.string.pib));
            txt_balance.setText(String.format("%s : %s", getString(R.string.your_pib_balance), strBalance));
        } catch (JSONException e) {
            // On a JSON error, valuePIB keeps its previous value.
            e.printStackTrace();
        }
    }

    @Override
    public void failed(String strError, int nCode) {
        // Request errors are handed to Utility.parseError.
        Utility.parseError(this, strError);
    }
}
