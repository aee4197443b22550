/*
 * Lets the user enter a deposit-request amount in a coin unit or in the saved fiat currency, shows
 * the converted value as they type, and passes both numbers to WalletDepositRequestToActivity.
 * onCreate reads the coin from the intent and the currency from preferences, then fetches a rate
 * with this activity as listener. succeeded either stores that rate or saves a refreshed token and
 * asks again. AmountTextWatcher multiplies each typed amount by exchangeRate, regroups it with
 * commas, and enables Next only when both the amount and the rate are above zero. Swapping
 * direction inverts the stored rate in place, while switching coin zeroes it and fetches a new
 * one.
 */
package com.star.pibbledev.wallet.B_deposit.request;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.star.pibbledev.utils.Utils;
import com.star.pibbledev.wallet.H_PinCode.WalletPinCodeRegisterActivity;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONObject;

public class WalletDepositRequestAmountActivity extends BaseActivity implements View.OnClickListener, RequestListener {
    ImageButton img_back;
    ImageView img_unitChange, img_valueChange;
    EditText edt_edit;
    TextView txt_unit, txt_changedValue, txt_changedUnit;
    Button btn_next;
    LinearLayout linear_invisible;

    /**
     * unitType is the coin now selected and can change on img_unitChange; currencyType is the fiat
     * code read once from preferences.
     */
    String unitType, currencyType;
    /**
     * exchangeRate turns the typed amount into the other unit: currency per coin while isConvert
     * is false, and its reciprocal while true. Zero means no rate yet and keeps Next disabled.
     * changedValue is the last converted result, which Next sends on.
     */
    float changedValue, exchangeRate;
    /**
     * True while the field takes currencyType and the converted value is in coin units.
     */
    boolean isConvert;
    /**
     * Kept as a field so succeeded can run its conversion again once a rate arrives.
     */
    AmountTextWatcher amountTextWatcher = new AmountTextWatcher();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_wallet_deposit_request_amount);
        setLightStatusBar();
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

        ///최초
        btn_next.setEnabled(false);
        btn_next.setAlpha(0.1f);

        unitType = getIntent().getStringExtra("unit_type");
        currencyType = Utility.getReadPref(this).getStringValue("currency");

        txt_unit.setText(unitType);
        txt_changedUnit.setText(currencyType);
        edt_edit.addTextChangedListener(amountTextWatcher);

        // Next stays disabled until this rate reaches succeeded.
        getExchangeRate(unitType, currencyType);
    }

    /**
     * Flips the input direction: with flag true the field is in currencyType and the result is in
     * unitType. The rate is replaced by its reciprocal instead of being fetched again, e.g. 2000
     * becomes 0.0005, and toggling back restores it. A zero rate stays zero. Input and result are
     * cleared because the old amount is in the other unit.
     */
    private void unitConvert(boolean flag) {

        if(flag) {
            txt_unit.setText(currencyType);
            txt_changedUnit.setText(unitType);
        } else {
            txt_unit.setText(unitType);
            txt_changedUnit.setText(currencyType);
        }

        if(exchangeRate != 0.0f)
            exchangeRate = 1/exchangeRate;

        edt_edit.getText().clear();
        txt_changedValue.setText("");
    }

    /**
     * Asks for the rate of unitType priced in currency. With an expired token it requests a
     * refresh instead, with this activity as listener. The refresh reply then lands in succeeded,
     * which saves the token and calls this method again.
     */
    private void getExchangeRate(String unitType, String currency) {
        if(Utility.isOnNetwork(this)) {
            if(Utility.isLifeToken(this)) {
                String access_token = Utility.getReadPref(this).getStringValue("access_token");
                ServerRequest.getSharedServerRequest().getExchangeRate(this, this, access_token, unitType, currency);
            } else {
                Utility.requestRefreshToken(this, this);
            }
        } else {
            // With no network the rate is zero, so Next stays disabled until a rate arrives.
            exchangeRate = 0.0f;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Constants.isClickedBottomMenu is true while this screen is shown. Navigation started
        // here clears it first, so any other pause leaves linear_invisible covering the screen.
        if(Constants.isClickedBottomMenu)
            linear_invisible.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Utility.dismissKeyboard(this);

        // With an expired token the user goes to the PIN screen with is_expired. The flag is
        // cleared first so that pause does not show the overlay.
        if(Utility.isLifeToken(this)) {
            Constants.isClickedBottomMenu = true;
            linear_invisible.setVisibility(View.GONE);
        } else {
            Constants.isClickedBottomMenu = false;
            Intent intent = new Intent(WalletDepositRequestAmountActivity.this, WalletPinCodeRegisterActivity.class);
            intent.putExtra("is_expired", true);
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        Constants.isClickedBottomMenu = false;
        Utility.dismissKeyboard(this);
        finish();
        overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
    }

    @Override
    public void onClick(View v) {
        if(v == img_back) {
            Constants.isClickedBottomMenu = false;
            Utility.dismissKeyboard(this);
            finish();
            overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
        } else if(v == btn_next) {
            if(Utility.isOnNetwork(this)) {
                Constants.isClickedBottomMenu = false;
                Intent intent = new Intent(this, WalletDepositRequestToActivity.class);
                intent.putExtra("unit", unitType);

                // If txt_unit still shows unitType, the typed amount is in coin units. Otherwise
                // it is in currency and changedValue holds the coin amount. E.g. with rate 2000
                // inverted to 0.0005, typing "1,000" sends unit_value "0.5" and krw_value "1000".
                // Commas are stripped from the typed text before sending.
                if(unitType.equals(txt_unit.getText().toString())) {
                    intent.putExtra("unit_value", edt_edit.getText().toString().replace(",", ""));
                    intent.putExtra("krw_value", String.valueOf(changedValue));
                } else {
                    intent.putExtra("unit_value", String.valueOf(changedValue));
                    intent.putExtra("krw_value", edt_edit.getText().toString().replace(",", ""));
                }

                startActivity(intent);
                overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
            }
        } else if(v == img_unitChange) {
            // Cycles BTC, ETH, KLAY, PIB and back to BTC; any other unit is left as it is.
            // Direction resets to coin input, and the rate is zeroed so Next stays off until the
            // new coin's rate arrives.
            isConvert = false;
            exchangeRate = 0.0f;
            switch (unitType) {
                case "BTC":
                    unitType = "ETH";
                    break;
                case "ETH":
                    unitType = "KLAY";
                    break;
                case "KLAY":
                    unitType = "PIB";
                    break;
                case "PIB":
                    unitType = "BTC";
                    break;
            }
            txt_unit.setText(unitType);
            txt_changedUnit.setText(currencyType);
            edt_edit.getText().clear();
            txt_changedValue.setText("");

            getExchangeRate(unitType, currencyType);
        } else if(v == img_valueChange) {
            isConvert = !isConvert;
            unitConvert(isConvert);
        }
    }

    @Override
    public void succeeded(JSONObject objResult) {
        if(Utility.isLifeToken(this)) {
            // The fetched rate converts coin to currency, so it is inverted if the user is already
            // typing in currency.
            exchangeRate = Utils.tryParseFloat0(objResult.optString("rate"));
            if(isConvert && exchangeRate != 0.0f)
                exchangeRate = 1/exchangeRate;
            // An amount typed before the rate arrived is converted again.
            if(edt_edit.length() > 0) {
                // Resetting amount gets past the watcher's same-text check, which would otherwise
                // skip the unchanged field.
                amountTextWatcher.amount = "";
                amountTextWatcher.onTextChanged(edt_edit.getText(), 0, 0, 0);
            }
        } else {
            // Without a live token this reply is the refreshed token; it is saved and the rate
            // request is repeated.
            Utility.saveRefreshToken(this, objResult);
            getExchangeRate(unitType, currencyType);
        }
    }

    @Override
    public void failed(String strError, int errorCode) {
        // A failed fetch leaves the rate at zero, so further typing keeps Next disabled.
        exchangeRate = 0.0f;
        Utility.dismissKeyboard(this);
        Utility.parseError(this, strError);
        if(!Utility.isLifeToken(this)) {
            Constants.isClickedBottomMenu = false;
            Intent intent = new Intent(WalletDepositRequestAmountActivity.this, WalletPinCodeRegisterActivity.class);
            intent.putExtra("is_expired", true);
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    @Override
    public void succeedGetArray(JSONArray objResult) {

    }

    /**
     * Converts and regroups the amount field on each edit. It writes the formatted text back with
     * setText, which fires onTextChanged again. To stop that recursion, amount remembers the last
     * text the watcher wrote, and a call whose text equals it does nothing.
     */
    private class AmountTextWatcher implements TextWatcher {
        String amount = "";

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // An empty field shows zero as the result and disables Next.
            if(TextUtils.isEmpty(edt_edit.getText().toString())) {
                if(TextUtils.isEmpty(edt_edit.getText().toString())) {
                    amount = "";
                    txt_changedValue.setText(getString(R.string.num_0));
                    btn_next.setEnabled(false);
                    btn_next.setAlpha(0.1f);
                }
            }
            else if(!edt_edit.getText().toString().equals(amount)) {

                // A lone dot becomes "0." and is written back with the cursor at its end.
                if(edt_edit.getText().toString().equals(".")) {
                    amount = "0.";
                } else {
                    float editValue = Utils.tryParseFloat0(s.toString().replace(",", ""));
                    // Values that are not above zero, or no rate yet, blank the converted text and
                    // disable Next.
                    if(editValue <= 0.0f || exchangeRate == 0.0f) {
                        txt_changedValue.setText("");
                        btn_next.setEnabled(false);
                        btn_next.setAlpha(0.1f);
                    } else {
                        changedValue = editValue * exchangeRate;
                        // Eight decimals when the result is in coin units, one when it is in
                        // currency; e.g. 0.5 coin at rate 2000 shows "1,000".
                        txt_changedValue.setText(StringFormatter.formatDouble(changedValue, isConvert ? "#,###,###.########" : "#,###,###.#"));
                        btn_next.setEnabled(true);
                        btn_next.setAlpha(1f);
                    }

                    // Text with a decimal point is not rewritten, so partial input such as "1.50"
                    // keeps its trailing zero, which regrouping would drop.
                    if(s.toString().contains(".")) {
                        amount = s.toString();
                        return;
                    } else {
                        String value = edt_edit.getText().toString().replace(",", "");
                        amount = makeComma(value);
                    }
                }

                // E.g. typing "12345" is rewritten as "12,345". The callback this fires sees text
                // equal to amount and returns.
                edt_edit.setText(amount);
                Selection.setSelection(edt_edit.getText(), amount.length());
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }

        /**
         * Regroups a comma-free plain number with thousands separators and up to twelve decimals.
         * Empty input returns empty instead of reaching the BigDecimal constructor, which throws
         * on it.
         */
        private String makeComma(String value) {
            if (value.length() == 0)
                return "";

            BigDecimal original = new BigDecimal(value);
            return StringFormatter.formatBigDecimal(original, "#,##0.############");
        }
    }
}
