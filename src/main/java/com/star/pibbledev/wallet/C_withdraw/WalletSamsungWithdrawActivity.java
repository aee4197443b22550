/*
 * Collects a withdrawal amount, typed either in a token (PIB or ETH) or in the user's saved
 * currency, and shows the converted amount using a rate fetched from the server. onCreate reads
 * both token balances from the intent and requests the rate, and succeeded stores it in
 * exchangeRate. The text watcher converts each edit, checks it against the available balance and
 * regroups digits with commas. The unit button switches tokens and fetches a new rate, the value
 * button swaps which side is typed by inverting the rate, and Next passes both amounts on.
 * Whenever Utility.isLifeToken is false, the pin code screen opens instead.
 */
package com.star.pibbledev.wallet.C_withdraw;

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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

import com.star.pibbledev.A_PIBBLE_BASE.BaseActivity;
import com.star.pibbledev.R;
import com.star.pibbledev.services.global.StringFormatter;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.network.RequestListener;
import com.star.pibbledev.services.network.ServerRequest;
import com.star.pibbledev.utils.Utils;
import com.star.pibbledev.wallet.H_PinCode.WalletPinCodeRegisterActivity;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONObject;

public class WalletSamsungWithdrawActivity extends BaseActivity implements View.OnClickListener, RequestListener {

    ImageButton img_back;
    Button btn_next;
    TextView txt_title, txt_unit, txt_changedValue, txt_changeUnit, txt_available, txt_availableUnit;
    RelativeLayout relative_card;
    ImageView img_unitChange, img_valueChange;
    EditText edt_edit;

    /**
     * unitType is the token being withdrawn, either "PIB" or "ETH". availableValue is the balance
     * string of that token, and activityType is passed unchanged to the next screen.
     */
    String activityType, currencyType, unitType, ethValue, pibValue, availableValue;
    /**
     * True while the edit field holds the currency amount rather than the token amount.
     */
    boolean isConvert = false;
    /**
     * Typed value times exchangeRate gives the converted value. It is zero until the first server
     * response arrives.
     */
    float changedValue, exchangeRate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_withdraw);
        setLightStatusBar();

        img_back = findViewById(R.id.img_back);
        img_back.setOnClickListener(this);
        txt_title = findViewById(R.id.txt_title);

        txt_unit = findViewById(R.id.txt_unit);
        txt_changedValue = findViewById(R.id.txt_changedValue);
        txt_changeUnit = findViewById(R.id.txt_changeUnit);
        txt_available = findViewById(R.id.txt_available);
        txt_availableUnit = findViewById(R.id.txt_availableUnit);
        relative_card = findViewById(R.id.relative_card);
        img_unitChange = findViewById(R.id.img_unitChange);
        img_unitChange.setOnClickListener(this);
        img_valueChange = findViewById(R.id.img_valueChange);
        img_valueChange.setOnClickListener(this);

        edt_edit = findViewById(R.id.edt_edit);

        btn_next = findViewById(R.id.btn_next);
        btn_next.setOnClickListener(this);

        activityType = getIntent().getStringExtra("target");
        unitType = "PIB";              //PIB or ETH
        currencyType = Utility.getReadPref(this).getStringValue("currency");
        // A missing balance extra becomes "0", so the later parsing and BigDecimal calls get a
        // numeric string.
        if (getIntent().getStringExtra("eth_value") != null) {
            ethValue = getIntent().getStringExtra("eth_value");
        } else {
            ethValue = "0";
        }

        if (getIntent().getStringExtra("pib_value") != null) {
            pibValue = getIntent().getStringExtra("pib_value");
        } else {
            pibValue = "0";
        }
        if (pibValue != null) {
            // The initial balance is shown with at most one decimal place. Switching tokens later
            // uses a format with many more decimal places.
            txt_available.setText(StringFormatter.formatDouble(Utils.tryParseDouble0(pibValue), "#,###,###.#"));
        }
        availableValue = pibValue;
        txt_unit.setText(unitType);
        txt_changeUnit.setText(currencyType);
        txt_title.setText(R.string.withdraw_lower);

        relative_card.setBackground(AppCompatResources.getDrawable(this, R.drawable.linear_square_persian_blue_5));

        // Next stays disabled until the watcher sees a positive amount within the balance.
        btn_next.setEnabled(false);
        btn_next.setAlpha(0.5f);

        edt_edit.addTextChangedListener(new EditTextWatcher());

        // An expired token is handled by onResume, which opens the pin code screen.
        if (Utility.isLifeToken(this)) {
            getExchangeRate(unitType, currencyType);
        }
    }


    /**
     * Swaps the two unit labels and clears the input, so no converted value is left over from the
     * other direction.
     */
    private void unitConvert(boolean isConvert) {

        if (isConvert) {
            txt_unit.setText(currencyType);
            txt_changeUnit.setText(unitType);
        } else {
            txt_unit.setText(unitType);
            txt_changeUnit.setText(currencyType);
        }

        // Swapping direction inverts the rate so one multiply still converts the typed value, e.g.
        // 2.5 becomes 0.4. It is inverted on every toggle, so two toggles restore the original
        // rate. A zero rate (not yet received) stays zero.
        if (exchangeRate != 0) {
            exchangeRate = 1 / exchangeRate;
        }
        // Clearing fires the watcher's empty branch, which writes "0" and disables Next. The
        // following line then blanks the converted text.
        edt_edit.getText().clear();
        txt_changedValue.setText("");
    }


    /**
     * The result comes back through succeeded or failed, because this activity is passed as the
     * listener.
     */
    private void getExchangeRate(String fromType, String toType) {

        if (Utility.isLifeToken(this)) {
            String accessToken = Utility.getReadPref(this).getStringValue("access_token");
            ServerRequest.getSharedServerRequest().getExchangeRate(this, this, accessToken, fromType, toType);
        } else {
            Utility.dismissKeyboard(this);
            Intent intent = new Intent(this, WalletPinCodeRegisterActivity.class);
            intent.putExtra("is_expired", true);
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }


    /**
     * Also runs right after onCreate, so an expired session at launch is redirected from here.
     */
    @Override
    protected void onResume() {
        super.onResume();

        //Check if the token is expired.
        if (!Utility.isLifeToken(this)) {
            Utility.dismissKeyboard(this);
            Intent intent = new Intent(this, WalletPinCodeRegisterActivity.class);
            intent.putExtra("is_expired", true);
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Utility.dismissKeyboard(this);
        finish();
        overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
    }

    @Override
    public void onClick(View v) {
        if (v == img_back) {
            Utility.dismissKeyboard(this);
            finish();
            overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
        } else if (v == btn_next) {
            Utility.dismissKeyboard(this);
            Intent intent = new Intent(this, WalletWithdrawSelectToActivity.class);
            intent.putExtra("activity_type", activityType);
            intent.putExtra("unit", unitType);
            // If the field shows the token unit, the typed text is the token amount and the
            // converted amount is the fiat amount. Otherwise the two are swapped. Commas are
            // stripped before sending.
            if (unitType.equals(txt_unit.getText().toString())) {                                       //Interested value is the source value.
                intent.putExtra("unit_value", edt_edit.getText().toString().replace(",", ""));
                intent.putExtra("krw_value", convertedAmount());
            } else {
                intent.putExtra("unit_value", convertedAmount());
                intent.putExtra("krw_value", edt_edit.getText().toString().replace(",", ""));
            }
            startActivity(intent);
            overridePendingTransition(R.anim.trans_in, R.anim.trans_out);

        } else if (v == img_unitChange) {
            // The labels return to token-first, so isConvert is reset. Then the rate fetched for
            // the new token is stored uninverted by succeeded. Until that response arrives, the
            // previous rate is still used.
            isConvert = false;
            switch (unitType) {
                case "PIB":
                    unitType = "ETH";
                    // Here the balance is parsed by BigDecimal, which accepts only a plain numeric
                    // string without commas.
                    txt_available.setText(StringFormatter.formatBigDecimal(new BigDecimal(ethValue), "#,###.##################"));
                    availableValue = ethValue;
                    break;
                case "ETH":
                    unitType = "PIB";
                    txt_available.setText(StringFormatter.formatBigDecimal(new BigDecimal(pibValue), "#,###.##################"));
                    availableValue = pibValue;
                    break;
            }

            txt_availableUnit.setText(unitType);
            txt_unit.setText(unitType);
            txt_changeUnit.setText(currencyType);
            edt_edit.getText().clear();
            txt_changedValue.setText("");
            // The amount field is cleared before the fetch, so nothing is converted with the old
            // token's rate.
            getExchangeRate(unitType, currencyType);
        } else if (v == img_valueChange) {
            isConvert = !isConvert;
            unitConvert(isConvert);
        }
    }

    /**
     * Multiplies the comma-free input by the current rate. Float.toString supplies the float's
     * short decimal form, for example "2.5", rather than its full binary expansion. For example,
     * input "1,000" with rate 2.5 returns "2500.0". An empty field would make new BigDecimal
     * throw, and Next is enabled only after a positive amount.
     */
    private String convertedAmount() {
        BigDecimal typed = new BigDecimal(edt_edit.getText().toString().replace(",", ""));
        return typed.multiply(new BigDecimal(Float.toString(exchangeRate))).toPlainString();
    }

    @Override
    public void succeeded(JSONObject objResult) {
        // This replaces the rate used by every later conversion, inverted while the currency is
        // the typed unit, as a swap does.
        float rate = Utils.tryParseFloat0(objResult.optString("rate"));
        // For example, a rate of 2.5 received while the currency is typed is stored as 0.4.
        exchangeRate = (isConvert && rate != 0) ? 1 / rate : rate;
    }

    @Override
    public void succeedGetArray(JSONArray objResult) {

    }

    @Override
    public void failed(String errStr, int nStatusCode) {
        // While the session is still valid the error text is passed to Utility.parseError.
        // Otherwise the failure is treated as an expired session.
        if (Utility.isLifeToken(this)) {
            Utility.parseError(this, errStr);
        } else {
            Utility.dismissKeyboard(this);
            Intent intent = new Intent(this, WalletPinCodeRegisterActivity.class);
            intent.putExtra("is_expired", true);
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }


    /**
     * amount holds the text this watcher last wrote back. When setText re-enters onTextChanged
     * with that same text, the check at the top returns early, which stops endless recursion. For
     * example, typing "1234" writes "1,234", and the nested call sees "1,234" equal to amount and
     * stops.
     */
    private class EditTextWatcher implements TextWatcher {
        String amount = "";
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence s, int i, int i1, int i2) {
            // An empty field resets the display and disables Next. Text equal to amount is the
            // watcher's own write echoing back, so nothing is recomputed.
            if (TextUtils.isEmpty(edt_edit.getText().toString()) || edt_edit.getText().toString().equals(amount)) {
                if (TextUtils.isEmpty(edt_edit.getText().toString())) {
                    txt_changedValue.setText(getString(R.string.num_0));
                    btn_next.setEnabled(false);
                    btn_next.setAlpha(0.5f);
                }
                return;
            }

            //This is for amount with only dot(.) status.
            if (edt_edit.getText().toString().equals(".")) {
                amount = "0.";
            } else {

                float interestValue = Utils.tryParseFloat0(s.toString().replace(",", ""));
                // The converted value is shown with one decimal place, for example 3 typed at rate
                // 2.5 shows 7.5.
                changedValue = interestValue * exchangeRate;
                txt_changedValue.setText(StringFormatter.formatDouble(changedValue, "#,###,###.#"));

                float available = Utils.tryParseFloat0(availableValue);

                float compareValue;
                // The balance is in the token, so when the currency is typed it is converted into
                // currency first. For example, a balance of 10 with an inverted rate of 0.4 allows
                // up to 25. A zero rate makes the limit 0, which keeps Next disabled.
                if (txt_unit.getText().toString().equals(currencyType)) {
                    compareValue = exchangeRate == 0 ? 0 : available / exchangeRate;
                } else {
                    compareValue = available;
                }
                // Next is enabled only for an amount above zero and not above the limit. Zero or
                // an over-balance amount disables it.
                if (interestValue > compareValue) {
                    btn_next.setEnabled(false);
                    btn_next.setAlpha(0.5f);
                } else if (interestValue > 0) {
                    btn_next.setEnabled(true);
                    btn_next.setAlpha(1.0f);
                } else {
                    btn_next.setEnabled(false);
                    btn_next.setAlpha(0.5f);
                }

                //To make editText with comma format.
                if (s.toString().contains(".")) {
                    amount = s.toString();
                    return;
                } else {
                    // Whole numbers are stripped of old commas and regrouped, for example "12345"
                    // becomes "12,345".
                    amount = makeComma(edt_edit.getText().toString().replace(",", ""));

                }
            }
            edt_edit.setText(amount);
            // setText puts the cursor at the start, so it is moved back to the end to keep typing
            // natural.
            Selection.setSelection(edt_edit.getText(), amount.length());
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }


        /**
         * Empty input returns "" instead of reaching BigDecimal, whose constructor rejects an
         * empty string. The pattern groups thousands and keeps a leading zero.
         */
        private String makeComma(String number) {
            if (number.length() == 0) {
                return "";
            }

            BigDecimal value = new BigDecimal(number);

            return StringFormatter.formatBigDecimal(value, "#,##0.############");
        }
    }
}
