/*
 * Lets the user enter a PIB or ETH amount to withdraw and shows its value in the currency saved in
 * preferences. onCreate reads both balances from the intent, sets up the input filter and text
 * watcher, and asks for the token-to-currency rate. The reply lands in succeeded, and the watcher
 * then multiplies each typed amount by exchangeRate. The token toggle switches between PIB and ETH
 * and fetches a new rate. The value toggle swaps which unit is typed by inverting the rate. Next
 * passes both amounts on, and an expired token sends the user to the PIN screen instead.
 */
package com.star.pibbledev.wallet.A_wallet_main.samsung.activity;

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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

import com.star.pibbledev.A_PIBBLE_BASE.BaseActivity;
import com.star.pibbledev.R;
import com.star.pibbledev.services.global.StringFormatter;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.network.RequestListener;
import com.star.pibbledev.services.network.ServerRequest;
import com.star.pibbledev.wallet.C_withdraw.Wallet_Withdraw_Select_To_Activity;
import com.star.pibbledev.wallet.H_PinCode.Wallet_PinCode_Register_Activity;

import java.math.BigDecimal;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class Wallet_Samsung_Withdraw_Activity extends BaseActivity implements View.OnClickListener, RequestListener {

    //base components
    //TOP
    ImageButton img_back;

    TextView txt_title;
    /**
     * Its text is the unit being typed; the watcher and the Next handler compare it with
     * currencyType and unitType to tell which way the rate converts.
     */
    TextView txt_unit;
    TextView txt_changedValue;
    ImageView img_valueChange;
    TextView txt_changeUnit;
    TextView txt_available;
    TextView txt_availableUnit;
    RelativeLayout relative_card;
    ImageView img_unitChange;

    //BODY
    EditText edt_edit;

    //BOTTOM
    Button btn_next;

    // amount input watcher
    TextWatcher watcher;

    // activity type
    String activityType;
    // unit type
    String unitType;
    // currency setting type
    String currencyType;
    // eth value
    String ethValue;
    // pib value
    String pibValue;
    // available value
    String availableValue;
    // changed value
    float changedValue;
    // exchange rate
    float exchangeRate;
    // is convert flag
    boolean isConvert = false;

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

        // activity type
        activityType = getIntent().getStringExtra("target");
        // unit type
        unitType = "PIB";
        // currency type
        currencyType = Utility.getReadPref(this).getStringValue("currency");
        // eth value
        if (getIntent().getStringExtra("eth_value") != null) {
            ethValue = getIntent().getStringExtra("eth_value");
        } else {
            // A missing extra becomes "0", so the float and BigDecimal parsing later has a number
            // to read.
            ethValue = "0";
        }
        // pib value
        if (getIntent().getStringExtra("pib_value") != null) {
            pibValue = getIntent().getStringExtra("pib_value");
        } else {
            pibValue = "0";
        }

        // available setting
        if (pibValue != null) {
            txt_available.setText(StringFormatter.formatDouble(Double.parseDouble(pibValue), "#,###,###.#"));
        }

        // availableValue is the balance of the selected token; the watcher checks amounts against
        // it and the token toggle replaces it.
        availableValue = pibValue;


        // initial setting
        txt_unit.setText(unitType);
        txt_changeUnit.setText(currencyType);

        //set button disabled
        btn_next.setEnabled(false);
        // Next stays disabled until the watcher sees a positive amount within the balance.
        btn_next.setAlpha(0.5f);

        // add filter for appropriate input format
        edt_edit.setFilters(new InputFilter[]{new DigitsKeyListener(Locale.US, false, true) {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Builds the prospective text by appending the inserted characters to the current
                // text, so the 9-character limit counts digits and the decimal point; typing a
                // tenth character into "123456789" inserts nothing.
                String input = edt_edit.getText() + source.toString();
                // count
                if (input.length() > 9) {
                    return "";
                }

                // A lone "." becomes "0." so the field never starts with a bare point.
                if (input.equals(".")) {
                    return "0.";
                }

                // The parent listener, built unsigned with decimals allowed, accepts only digits
                // and a decimal point.
                return super.filter(source, start, end, dest, dstart, dend);
            }
        }});

        watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    // changed value
                    float tempValue = Float.parseFloat(s.toString());
                    // With a rate of 0.05 currency per PIB, typing 100 shows 5.
                    changedValue = tempValue * exchangeRate;
                    txt_changedValue.setText(StringFormatter.formatDouble(changedValue, "#,###,###.#"));

                    float availableTemp = Float.parseFloat(availableValue);
                    // When the currency is typed the rate is inverted, so dividing the token
                    // balance by it gives the balance in currency: 200 PIB at an inverted rate of
                    // 20 allows at most 10.
                    if (tempValue > (txt_unit.getText().toString().equals(currencyType)
                            ? availableTemp / exchangeRate : availableTemp)) {
                        btn_next.setEnabled(false);
                        btn_next.setAlpha(0.5f);

                    } else {
                        // Amounts such as "0" or "0." that fit the balance still leave Next
                        // disabled.
                        if (tempValue > 0) {
                            btn_next.setEnabled(true);
                            btn_next.setAlpha(1);
                        } else {
                            btn_next.setEnabled(false);
                            btn_next.setAlpha(0.5f);
                        }
                    }

                } else {
                    // An emptied field, including the clears done by both toggles, blanks the
                    // converted value and disables Next.
                    txt_changedValue.setText("");
                    //set button disabled
                    btn_next.setEnabled(false);
                    btn_next.setAlpha(0.5f);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        edt_edit.addTextChangedListener(watcher);

        // layout setting
        txt_title.setText(R.string.withdraw_lower);
        relative_card.setBackground(AppCompatResources.getDrawable(this, R.drawable.linear_square_persian_blue_5));

        // exchange rate; an expired token is handled by onResume, which opens the PIN screen
        if (Utility.isLifeToken(this)) {
            getExchangeRate(unitType, currencyType);
        }
    }

    /**
     * Swaps the typed unit and the shown unit. Inverting the rate lets the watcher's
     * multiplication convert the other way, so rate 2 becomes 0.5. A second swap restores it, up
     * to float rounding. A zero rate (not yet received) stays zero.
     */
    private void unitConvert(boolean config) {
        // True means the currency is typed and the token is shown as the converted unit.
        if (config) {
            txt_unit.setText(currencyType);
            txt_changeUnit.setText(unitType);
        } else {
            txt_unit.setText(unitType);
            txt_changeUnit.setText(currencyType);
        }
        // change exchange rate
        if (exchangeRate != 0) {
            exchangeRate = (1.0f / exchangeRate);
        }

        // clear edit text
        edt_edit.getText().clear();
        // clear changed value
        txt_changedValue.setText("");
    }

    /**
     * The request answers asynchronously through succeeded or failed, since this activity is the
     * listener; until then exchangeRate keeps its old value, zero before the first reply.
     */
    private void getExchangeRate(String from, String to) {
        if (Utility.isLifeToken(this)) {
            String token = Utility.getReadPref(this).getStringValue("access_token");
            ServerRequest.getSharedServerRequest().getExchangeRate(this, this, token, from, to);
        } else {

            Utility.dismissKeyboard(this);
            Intent intent = new Intent(this, Wallet_PinCode_Register_Activity.class);
            intent.putExtra("is_expired", true);
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    @Override
    protected void onResume() {
        // Every return to the foreground rechecks the token and opens the PIN screen with
        // is_expired when it has lapsed.
        super.onResume();

        if (Utility.isLifeToken(this)) {
        } else {
            Utility.dismissKeyboard(this);
            Intent intent = new Intent(this, Wallet_PinCode_Register_Activity.class);
            intent.putExtra("is_expired", true);
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    @Override
    public void onBackPressed() {
        // Closes with the same reverse animation as the back image button.
        super.onBackPressed();
        // hide keypad
        Utility.dismissKeyboard(this);
        finish();
        overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
    }

    @Override
    public void onClick(View view) {
        if (view == img_back) {
            // hide keypad
            Utility.dismissKeyboard(this);
            finish();
            overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
        } else if (view == btn_next) {
            // hide keypad
            Utility.dismissKeyboard(this);

            // Sends the token unit and both amounts to the destination screen, whichever unit was
            // typed.
            Intent intent = new Intent(this, Wallet_Withdraw_Select_To_Activity.class);
            intent.putExtra("activity_type", activityType);
            intent.putExtra("unit", unitType);

            // With the token typed, the text is unit_value and the product is krw_value; with the
            // currency typed they swap, so 10 currency at an inverted rate of 20 gives unit_value
            // "200.0".
            if (unitType.equals(txt_unit.getText().toString())) {
                intent.putExtra("unit_value", edt_edit.getText().toString());
                intent.putExtra("krw_value", convertedAmount());
            } else {
                intent.putExtra("unit_value", convertedAmount());
                intent.putExtra("krw_value", edt_edit.getText().toString());
            }
            startActivity(intent);
            overridePendingTransition(R.anim.trans_in, R.anim.trans_out);

        } else if (view == img_unitChange) {
            //init as source
            isConvert = false;

            // Toggles between PIB and ETH and resets isConvert, since the view goes back to typing
            // the token; the balance shows up to 18 fraction digits through BigDecimal.
            switch (unitType) {
                case "ETH":
                    unitType = "PIB";
                    txt_available.setText(StringFormatter.formatBigDecimal(new BigDecimal(pibValue), "#,###.##################"));
                    availableValue = pibValue;
                    break;
                case "PIB":
                    unitType = "ETH";
                    txt_available.setText(StringFormatter.formatBigDecimal(new BigDecimal(ethValue), "#,###.##################"));
                    availableValue = ethValue;
                    break;
            }

            txt_availableUnit.setText(unitType);
            txt_unit.setText(unitType);
            // After the unit labels are reset, the amount is cleared and a fresh rate for the new
            // token is requested.
            txt_changeUnit.setText(currencyType);

            // clear edit text
            edt_edit.getText().clear();
            // clear changed value
            txt_changedValue.setText("");

            // get exchange rate
            getExchangeRate(unitType, currencyType);

        } else if (view == img_valueChange) {

            // Each tap flips the typed side and passes the new state on, so the rate is inverted
            // once per tap.
            isConvert = !isConvert;
            unitConvert(isConvert);
        }
    }

    /**
     * The typed amount times the rate in use, as a plain decimal string.
     */
    private String convertedAmount() {
        // Float.toString gives the float's short decimal form, so 0.05f enters as "0.05" and not
        // as its long binary expansion; the method runs only from Next, which the watcher enables
        // only for a positive amount.
        return new BigDecimal(edt_edit.getText().toString()).multiply(new BigDecimal(Float.toString(exchangeRate))).toPlainString();
    }

    @Override
    public void succeedGetArray(JSONArray response) {

    }

    @Override
    public void succeeded(JSONObject response) {
        // The server rate converts one token unit into the currency. It is inverted while the
        // currency is the typed unit.
        float rate = Float.parseFloat(response.optString("rate"));
        // A rate of 0.05 received while the currency is typed is stored as 20.
        exchangeRate = isConvert ? (1.0f / rate) : rate;
    }

    @Override
    public void failed(String response, int code) {
        // With a valid token the server error is shown; otherwise the expiry leads to the PIN
        // screen.
        if (Utility.isLifeToken(this)) {
            Utility.parseError(this, response);
        } else {
            Utility.dismissKeyboard(this);
            Intent intent = new Intent(this, Wallet_PinCode_Register_Activity.class);
            intent.putExtra("is_expired", true);
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }
}
