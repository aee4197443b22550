/*
 * Lets the user type an amount, either in a coin unit or in the stored currency, and shows the
 * converted value using a rate fetched from the server. onCreate reads the unit from the
 * "unit_type" extra and the currency from preferences, then requests the rate. The TextWatcher
 * recomputes changedValue as input times exchangeRate on each edit and enables Next only for a
 * positive, finite result. isConvert records the input direction: when it is true the input is in
 * the currency and exchangeRate holds the reciprocal rate. Next passes both amounts on to the
 * recipient screen. A failed rate request with no valid token redirects to pin-code registration.
 */
package com.star.pibbledev.wallet.B_deposit.request;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.star.pibbledev.A_PIBBLE_BASE.BaseActivity;
import com.star.pibbledev.R;
import com.star.pibbledev.services.global.Constants;
import com.star.pibbledev.services.global.StringFormatter;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.network.RequestListener;
import com.star.pibbledev.services.network.ServerRequest;
import com.star.pibbledev.wallet.H_PinCode.Wallet_PinCode_Register_Activity;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class Wallet_Deposit_Request_Amount_Activity extends BaseActivity implements View.OnClickListener, RequestListener {

    ImageButton img_back;
    ImageView img_unitChange, img_valueChange;
    EditText edt_edit;
    TextView txt_unit, txt_changedValue, txt_changedUnit;
    Button btn_next;
    LinearLayout linear_invisible;

    String unitType;
    String currencyType;
    TextWatcher textWatcher;
    /**
     * Holds the coin-to-currency rate when isConvert is false and its reciprocal when it is true.
     * It is 0 until the first response arrives, so changedValue is 0 and Next stays disabled.
     */
    float exchangeRate;
    float changedValue;
    boolean isConvert = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_deposit_request_amount);

        setLightStatusBar();

        aryActivity.add(this);

        linear_invisible = findViewById(R.id.linear_invisible);

        img_back = findViewById(R.id.img_back);
        img_back.setOnClickListener(this);

        img_unitChange = findViewById(R.id.img_unitChange);
        img_unitChange.setOnClickListener(this);

        img_valueChange = findViewById(R.id.img_valueChange);
        img_valueChange.setOnClickListener(this);

        edt_edit = findViewById(R.id.edt_edit);

        txt_unit = findViewById(R.id.txt_unit);
        txt_changedValue = findViewById(R.id.txt_changedValue);
        txt_changedUnit = findViewById(R.id.txt_changedUnit);

        btn_next = findViewById(R.id.btn_next);
        btn_next.setOnClickListener(this);
        // Next starts disabled; only the watcher enables it.
        btn_next.setEnabled(false);
        btn_next.setAlpha(0.5f);

        unitType = getIntent().getStringExtra("unit_type");

        currencyType = Utility.getReadPref(Wallet_Deposit_Request_Amount_Activity.this).getStringValue("currency");

        txt_unit.setText(unitType);
        txt_changedUnit.setText(currencyType);

        // The listener accepts digits and a decimal point, with no sign.
        edt_edit.setFilters(new InputFilter[]{new DigitsKeyListener(Locale.US, false, true){
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // The length check appends the new source to the whole current text, whatever the
                // cursor or the replaced range. For example, "12345678" plus "9" makes 9
                // characters and is accepted, while plus "90" makes 10 and is rejected.
                String value = edt_edit.getText()+ source.toString();
                if(value.length() > 9)
                    return "";
                else if(value.equals(".")) return "0.";
                return super.filter(source, start, end, dest, dstart, dend);
            }
        }});

        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.length() > 0){
                    float value = Float.parseFloat(s.toString());
                    // For example, an input of 2 at a rate of 1500.5 gives 3001.0.
                    changedValue = value * exchangeRate;

                    // Zero values such as "0." or "0.00" keep Next disabled, as does a rate not yet received.
                    if(value <= 0 || changedValue <= 0 || Float.isInfinite(changedValue)) {
                        txt_changedValue.setText("");
                        btn_next.setEnabled(false);
                        btn_next.setAlpha(0.5f);
                    }else {
                        // The result shows up to 8 decimals when it is a coin amount (isConvert
                        // true) and 1 decimal when it is a currency amount.
                        txt_changedValue.setText(StringFormatter.formatDouble(changedValue, isConvert ? "#,###,###.########" : "#,###,###.#"));
                        btn_next.setEnabled(true);
                        btn_next.setAlpha(1.0f);
                    }
                }else {
                    txt_changedValue.setText("");
                    btn_next.setEnabled(false);
                    btn_next.setAlpha(0.5f);
                }
            }

            @Override
            public void afterTextChanged(Editable s) { }
        };

        edt_edit.addTextChangedListener(textWatcher);

        getExchangeRate(unitType, currencyType);
    }

    /**
     * The labels are swapped and the rate is inverted, for example 1500 becomes about 0.000667. If
     * no rate has arrived yet, 1/0 gives Infinity, which the watcher rejects, and inverting back
     * gives 0.
     */
    private void unitConvert(boolean isValueChange){
        if(isValueChange) {
            txt_unit.setText(currencyType);
            txt_changedUnit.setText(unitType);
        }else {
            txt_unit.setText(unitType);
            txt_changedUnit.setText(currencyType);
        }
        exchangeRate = 1 / exchangeRate;

        // Clearing the text fires the watcher with an empty value, which blanks the result and
        // disables Next.
        edt_edit.getText().clear();
        txt_changedValue.setText("");
    }

    /**
     * The reply comes back through succeeded or failed on this activity, which is passed as the
     * RequestListener.
     */
    private void getExchangeRate(String unitType, String currencyType){
        if(Utility.isLifeToken(Wallet_Deposit_Request_Amount_Activity.this)) {
            String token = Utility.getReadPref(Wallet_Deposit_Request_Amount_Activity.this)
                    .getStringValue("access_token");
            ServerRequest.getSharedServerRequest().getExchangeRate(Wallet_Deposit_Request_Amount_Activity.this,
                    Wallet_Deposit_Request_Amount_Activity.this, token, unitType, currencyType);
        }else {
            Utility.dismissKeyboard(Wallet_Deposit_Request_Amount_Activity.this);

            Intent intent = new Intent(Wallet_Deposit_Request_Amount_Activity.this, Wallet_PinCode_Register_Activity.class);
            intent.putExtra("is_expired", true);
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if(Constants.isClickedBottomMenu)
            linear_invisible.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();

        Utility.dismissKeyboard(Wallet_Deposit_Request_Amount_Activity.this);

        if(Utility.isLifeToken(Wallet_Deposit_Request_Amount_Activity.this)) {
            Constants.isClickedBottomMenu = true;
            linear_invisible.setVisibility(View.GONE);
        }else {
            Constants.isClickedBottomMenu = false;
            Intent intent = new Intent(Wallet_Deposit_Request_Amount_Activity.this, Wallet_PinCode_Register_Activity.class);
            intent.putExtra("is_expired", true);
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        Constants.isClickedBottomMenu = false;
        Utility.dismissKeyboard(Wallet_Deposit_Request_Amount_Activity.this);

        aryActivity.get(aryActivity.size() - 1).finish();
        overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
    }

    @Override
    public void onClick(View v) {
        if(v == img_back){
            Constants.isClickedBottomMenu = false;
            Utility.dismissKeyboard(Wallet_Deposit_Request_Amount_Activity.this);

            aryActivity.get(aryActivity.size() - 1).finish();
            overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
        }else if(v == btn_next){
            Constants.isClickedBottomMenu = false;
            Intent intent = new Intent(Wallet_Deposit_Request_Amount_Activity.this, Wallet_Deposit_Request_To_Activity.class);
            intent.putExtra("unit", unitType);

            // The direction comes from comparing the label with unitType. When they match, the
            // typed text is sent as "unit_value" and the converted number as "krw_value";
            // otherwise the two are swapped.
            if(unitType.equals(txt_unit.getText().toString())) {
                intent.putExtra("unit_value", edt_edit.getText().toString());
                intent.putExtra("krw_value", String.valueOf(changedValue));
            }else {
                intent.putExtra("unit_value", String.valueOf(changedValue));
                intent.putExtra("krw_value", edt_edit.getText().toString());
            }

            startActivity(intent);
            overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
        }else if(v == img_unitChange){
            // The rate is put back in coin-to-currency form before resetting to coin-first input.
            // The old rate stays in use until the new unit's rate arrives.
            if(isConvert) exchangeRate = 1 / exchangeRate;
            isConvert = false;

            switch(unitType){
                case "KLAY" :
                    unitType = "PIB";
                    break;
                case "PIB" :
                    unitType = "BTC";
                    break;
                case "BTC" :
                    unitType = "ETH";
                    break;
                case "ETH" :
                    unitType = "KLAY";
                    break;
            }

            txt_unit.setText(unitType);
            txt_changedUnit.setText(currencyType);

            edt_edit.getText().clear();
            txt_changedValue.setText("");

            getExchangeRate(unitType, currencyType);
        }else if(v == img_valueChange){
            isConvert = !isConvert;
            unitConvert(isConvert);
        }
    }

    @Override
    public void succeeded(JSONObject object) {
        // The rate is stored in the current direction: while isConvert is true, a rate of 1500 is
        // kept as 1/1500.
        float rate = Float.parseFloat(object.optString("rate"));
        exchangeRate = isConvert ? 1 / rate : rate;
        // The watcher is run by hand on the current text, so the converted value and Next update
        // without any user edit.
        textWatcher.onTextChanged(edt_edit.getText(), 0, 0, edt_edit.length());
    }

    @Override
    public void succeedGetArray(JSONArray array) { }

    @Override
    public void failed(String error_msg, int error_no) {
        Utility.dismissKeyboard(Wallet_Deposit_Request_Amount_Activity.this);

        if(Utility.isLifeToken(Wallet_Deposit_Request_Amount_Activity.this))
            Utility.parseError(Wallet_Deposit_Request_Amount_Activity.this, error_msg);
        else {
            Constants.isClickedBottomMenu = false;

            Intent intent = new Intent(Wallet_Deposit_Request_Amount_Activity.this, Wallet_PinCode_Register_Activity.class);
            intent.putExtra("is_expired", true);
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }
}
