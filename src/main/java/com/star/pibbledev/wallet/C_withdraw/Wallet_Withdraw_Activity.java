/*
 * Screen where the user enters an amount of a token to send or deposit. The amount is converted to
 * the user's stored currency using a rate fetched from the server. Next is enabled only when the
 * amount is positive and no more than the available balance. getBalances starts the loading. Its
 * array reply fills the per-symbol balances and requests the rate. The rate reply arrives in
 * succeeded, which also handles token-refresh replies. isConvert and exchangeRate work as a pair:
 * while isConvert is true the field takes currency amounts and exchangeRate holds the reciprocal
 * rate. Either way, input times exchangeRate gives the amount on the other side. The chosen
 * amounts go to Wallet_Withdraw_Select_To_Activity.
 */
package com.star.pibbledev.wallet.C_withdraw;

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

import java.math.BigDecimal;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Wallet_Withdraw_Activity extends BaseActivity implements View.OnClickListener, RequestListener {

    ImageButton img_back;
    TextView txt_title, txt_unit, txt_changedValue, txt_changeUnit, txt_available, txt_availableUnit;
    /**
     * Overlay that onPause shows and onResume hides.
     */
    LinearLayout linear_invisible;
    ImageView img_unitChange, img_valueChange;
    EditText edt_edit;
    Button btn_next;

    /**
     * True when the edit field takes currency and the converted side is the token.
     */
    boolean isConvert = false;
    /**
     * Balance string of the currently selected token. The text watcher parses it as a float to set
     * the upper limit. It stays "0" until balances arrive.
     */
    String availableValue = "0";
    /**
     * Per-symbol balance strings, taken from the "available" field of the balances reply.
     */
    String klayValue = "0";
    String pibValue = "0";
    String btcValue = "0";
    String ethValue = "0";

    /**
     * Converted amount of the latest input. The Next handler reads it to send the other side of
     * the amount.
     */
    float changedValue;
    /**
     * 0 until the first rate reply arrives.
     */
    float exchangeRate;
    /**
     * activityType comes from the "target" extra, unitType is the token symbol shown, and str_won
     * is the currency code from the "currency" preference.
     */
    String activityType, unitType, str_won;

    TextWatcher textWatcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_withdraw);
        setLightStatusBar();
        aryActivity.add(this);

        img_back = findViewById(R.id.img_back);
        img_back.setOnClickListener(this);

        txt_title = findViewById(R.id.txt_title);
        txt_unit = findViewById(R.id.txt_unit);
        txt_changedValue = findViewById(R.id.txt_changedValue);
        txt_changeUnit = findViewById(R.id.txt_changeUnit);
        txt_available = findViewById(R.id.txt_available);
        txt_availableUnit = findViewById(R.id.txt_availableUnit);

        linear_invisible = findViewById(R.id.linear_invisible);

        img_unitChange = findViewById(R.id.img_unitChange);
        img_unitChange.setOnClickListener(this);
        img_valueChange = findViewById(R.id.img_valueChange);
        img_valueChange.setOnClickListener(this);

        edt_edit = findViewById(R.id.edt_edit);

        btn_next = findViewById(R.id.btn_next);
        btn_next.setOnClickListener(this);
        // Next starts disabled; only the text watcher enables it.
        btn_next.setEnabled(false);
        btn_next.setAlpha(0.5f);

        Intent intent = getIntent();
        activityType = intent.getStringExtra("target");
        if (activityType != null) {
            // Only these two targets are recognised. For any other value, unitType and str_won
            // stay null.
            switch (activityType) {
                case "samsung_wallet_deposit":
                    txt_title.setText(R.string.deposit_lower);
                    unitType = "PIB";
                    str_won = Utility.getReadPref(this).getStringValue("currency");
                    break;
                case "pibble_wallet":
                    txt_title.setText(R.string.send_to);
                    unitType = "KLAY";
                    str_won = Utility.getReadPref(this).getStringValue("currency");
                    break;
            }
        }
        txt_unit.setText(unitType);
        txt_changeUnit.setText(str_won);

        // DigitsKeyListener with sign off and decimal on accepts digits and one decimal point. The
        // override drops input once the current text plus the new characters would exceed 9
        // characters, so "12345678" followed by "90" is rejected. A lone "." typed into an empty
        // field becomes "0.".
        edt_edit.setFilters(new InputFilter[]{new DigitsKeyListener(Locale.US, false, true) {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String str = edt_edit.getText() + source.toString();
                if (str.length() > 9) {
                    return "";
                } else if (str.equals(".")) {
                    return "0.";
                } else {
                    return super.filter(source, start, end, dest, dstart, dend);
                }
            }
        }
        });

        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the field also runs this branch, which blanks the converted value and
                // disables Next.
                if (s.length() > 0) {
                    float value = Float.parseFloat(s.toString());
                    // With an input of 2 and a rate of 1500, changedValue is 3000.
                    changedValue = value * exchangeRate;
                    // A token result goes through Float.toString into BigDecimal and is shown with
                    // up to 18 decimals. A currency result is shown with one decimal.
                    txt_changedValue.setText(isConvert
                            ? StringFormatter.formatBigDecimal(new BigDecimal(Float.toString(changedValue)), "#,###.##################")
                            : StringFormatter.formatDouble(changedValue, "#,###,###.#"));
                    float availableAmount = Float.parseFloat(availableValue);
                    // When the input is in currency, the token balance is divided by the
                    // reciprocal rate, which turns it into currency. A balance of 10 at a rate of
                    // 1500 gives 10 / (1/1500) = 15000 as the limit.
                    if (value > (txt_unit.getText().toString().equals(str_won) ? availableAmount / exchangeRate : availableAmount)) {
                        btn_next.setEnabled(false);
                        btn_next.setAlpha(0.5f);
                    } else {
                        // An amount of zero, such as "0.", keeps Next disabled.
                        if (value > 0) {
                            btn_next.setEnabled(true);
                            btn_next.setAlpha(1.0f);
                        } else {
                            btn_next.setEnabled(false);
                            btn_next.setAlpha(0.5f);
                        }
                    }
                } else {
                    txt_changedValue.setText("");
                    btn_next.setEnabled(false);
                    btn_next.setAlpha(0.5f);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        edt_edit.addTextChangedListener(textWatcher);

        getBalances();

    }

    /**
     * With an expired token a refresh is requested instead. Its reply reaches succeeded without a
     * "rate" field, and succeeded calls this method again.
     */
    private void getBalances() {
        if (Utility.isLifeToken(this)) {
            String accessToken = Utility.getReadPref(this).getStringValue("access_token");
            ServerRequest.getSharedServerRequest().getBalances(this, this, accessToken);
        } else {
            Utility.requestRefreshToken(this, this);
        }
    }

    /**
     * Source is the token symbol and target is the currency code. If the token has expired, this
     * opens the PIN screen with is_expired instead of refreshing.
     */
    private void getExchangeRate(String source, String target) {
        if (Utility.isLifeToken(this)) {
            String accessToken = Utility.getReadPref(this).getStringValue("access_token");
            ServerRequest.getSharedServerRequest().getExchangeRate(this, this, accessToken, source, target);
        } else {
            Constants.isClickedBottomMenu = false;
            Utility.dismissKeyboard(this);
            Intent intent = new Intent(this, Wallet_PinCode_Register_Activity.class);
            intent.putExtra("is_expired", true);
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    /**
     * Swaps the two unit labels and inverts the rate so the watcher's multiplication runs the
     * other way; a rate of 1500 becomes 1/1500. The field is cleared so an amount typed in one
     * unit is not read in the other.
     */
    private void unitConvert(boolean isConvert) {
        if (isConvert == true) {
            txt_unit.setText(str_won);
            txt_changeUnit.setText(unitType);
        } else {
            txt_unit.setText(unitType);
            txt_changeUnit.setText(str_won);
        }
        if (exchangeRate != 0) {
            exchangeRate = 1 / exchangeRate;
        }
        edt_edit.getText().clear();
        txt_changedValue.setText("");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Every navigation this screen starts clears isClickedBottomMenu first, so the overlay
        // appears only for other pauses.
        if (Constants.isClickedBottomMenu) {
            linear_invisible.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // With a valid token the flag is set again and the overlay is hidden. Otherwise the PIN
        // screen opens.
        if (Utility.isLifeToken(this)) {
            Constants.isClickedBottomMenu = true;
            linear_invisible.setVisibility(View.GONE);
        } else {
            Constants.isClickedBottomMenu = false;
            Utility.dismissKeyboard(this);
            Intent intent = new Intent(this, Wallet_PinCode_Register_Activity.class);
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
        // Finishes the activity last added to the shared aryActivity list; onCreate added this
        // one.
        aryActivity.get(aryActivity.size() - 1).finish();
        overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
    }

    @Override
    public void onClick(View v) {
        if (v == img_back) {
            Constants.isClickedBottomMenu = false;
            Utility.dismissKeyboard(this);
            aryActivity.get(aryActivity.size() - 1).finish();
            overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
        } else if (v == btn_next) {
            Constants.isClickedBottomMenu = false;
            Utility.dismissKeyboard(this);
            Intent intent = new Intent(this, Wallet_Withdraw_Select_To_Activity.class);
            intent.putExtra("activity_type", activityType);
            intent.putExtra("unit", unitType);
            // unit_value carries the amount in token units and krw_value the amount in currency,
            // whichever direction the input currently has.
            if (unitType.equals(txt_unit.getText().toString()) == true) {
                intent.putExtra("unit_value", edt_edit.getText().toString());
                intent.putExtra("krw_value", new BigDecimal(Float.toString(changedValue)).toPlainString());
            } else {
                intent.putExtra("krw_value", edt_edit.getText().toString());
                intent.putExtra("unit_value", new BigDecimal(Float.toString(changedValue)).toPlainString());
            }
            startActivity(intent);
            overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
        } else if (v == img_unitChange) {
            // If the field was in currency, the rate is put back to its direct form before
            // returning to token input, so the later inversion rules stay consistent.
            if (isConvert && exchangeRate != 0) {
                exchangeRate = 1 / exchangeRate;
            }
            isConvert = false;
            // The token cycles in a fixed order: for deposit, PIB and ETH alternate; for the
            // wallet, KLAY, PIB, BTC, ETH, then KLAY again.
            switch (activityType) {
                case "samsung_wallet_deposit":
                    switch (unitType) {
                        case "PIB":
                            unitType = "ETH";
                            txt_available.setText(StringFormatter.formatBigDecimal(new BigDecimal(ethValue), "#,###.##################"));
                            availableValue = ethValue;
                            break;
                        case "ETH":
                            unitType = "PIB";
                            txt_available.setText(StringFormatter.formatBigDecimal(new BigDecimal(pibValue), "#,###.##################"));
                            availableValue = pibValue;
                            break;
                    }
                    break;
                case "pibble_wallet":
                    switch (unitType) {
                        case "KLAY":
                            unitType = "PIB";
                            txt_available.setText(StringFormatter.formatBigDecimal(new BigDecimal(pibValue), "#,###.##################"));
                            availableValue = pibValue;
                            break;
                        case "PIB":
                            unitType = "BTC";
                            txt_available.setText(StringFormatter.formatBigDecimal(new BigDecimal(btcValue), "#,###.##################"));
                            availableValue = btcValue;
                            break;
                        case "BTC":
                            unitType = "ETH";
                            txt_available.setText(StringFormatter.formatBigDecimal(new BigDecimal(ethValue), "#,###.##################"));
                            availableValue = ethValue;
                            break;
                        case "ETH":
                            unitType = "KLAY";
                            txt_available.setText(StringFormatter.formatBigDecimal(new BigDecimal(klayValue), "#,###.##################"));
                            availableValue = klayValue;
                            break;
                    }
                    break;
            }
            txt_availableUnit.setText(unitType);
            txt_unit.setText(unitType);
            txt_changeUnit.setText(str_won);
            edt_edit.getText().clear();
            txt_changedValue.setText("");
            // Until this reply arrives, exchangeRate still holds the previous token's rate.
            getExchangeRate(unitType, str_won);
        } else if (v == img_valueChange) {
            isConvert = !isConvert;
            unitConvert(isConvert);
        }
    }

    @Override
    public void succeeded(JSONObject jsonObject) {
        // The rate arrives as a string in the "rate" field.
        // Any other response here is the token refresh, after which balances are requested.
        if (jsonObject.has("rate")) {
            float rate = Float.parseFloat(jsonObject.optString("rate"));
            // The rate is stored inverted while the field is in currency mode, matching what
            // unitConvert would have done. For example, "1500" becomes 1/1500.
            exchangeRate = isConvert && rate != 0 ? 1 / rate : rate;
        } else {
            Utility.saveRefreshToken(this, jsonObject);
            getBalances();
        }
    }

    @Override
    public void succeedGetArray(JSONArray jsonArray) {
        // The rate is requested on every balances reply, even an empty one.
        getExchangeRate(unitType, str_won);
        // A null or empty array leaves every balance at "0" and the shown balance unchanged.
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                    String symbol = jsonObject.optString("symbol");
                    // Symbols other than these four are ignored.
                    switch (symbol) {
                        case "KLAY":
                            klayValue = jsonObject.optString("available");
                            break;
                        case "PIB":
                            pibValue = jsonObject.optString("available");
                            break;
                        case "BTC":
                            btcValue = jsonObject.optString("available");
                            break;
                        case "ETH":
                            ethValue = jsonObject.optString("available");
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Shows the balance of the token this screen starts with: PIB for deposit and KLAY for
            // the wallet.
            switch (activityType) {
                case "samsung_wallet_deposit":
                    txt_available.setText(StringFormatter.formatBigDecimal(new BigDecimal(pibValue), "#,###.##################"));
                    txt_availableUnit.setText(unitType);
                    availableValue = pibValue;
                    break;
                case "pibble_wallet":
                    txt_available.setText(StringFormatter.formatBigDecimal(new BigDecimal(klayValue), "#,###.##################"));
                    txt_availableUnit.setText(unitType);
                    availableValue = klayValue;
                    break;
            }
        }
    }

    @Override
    public void failed(String errorCode, int connectionFlag) {
        Utility.dismissKeyboard(this);
        // With a valid token the error code is handed to parseError. Otherwise the session is
        // treated as expired and the PIN screen opens.
        if (Utility.isLifeToken(this)) {
            Utility.parseError(this, errorCode);
        } else {
            Constants.isClickedBottomMenu = false;
            Intent intent = new Intent(this, Wallet_PinCode_Register_Activity.class);
            intent.putExtra("is_expired", true);
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }
}
