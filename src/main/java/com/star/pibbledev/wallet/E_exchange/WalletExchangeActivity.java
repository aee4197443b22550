/*
 * Shows the wallet balances, lets the user pick two different coins, fetches the server rate for
 * that pair and converts the typed amount as it changes. onCreate wires the views and asks for
 * balances. The balances arrive as an array in succeedGetArray, parseBalances picks the pair, and
 * that starts the rate request. The rate answer sets exchangeRate, and refreshAmounts uses it to
 * redraw the converted amount and gate Next. Next opens a confirmation dialog and then the PIN
 * screen, and onResume later reads the shared Constants flags to learn the result. requestType
 * routes object answers and decides which request is replayed after a token refresh.
 */
package com.star.pibbledev.wallet.E_exchange;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.alertview.AlertView;
import com.star.pibbledev.A_PIBBLE_BASE.BaseActivity;
import com.star.pibbledev.R;
import com.star.pibbledev.services.global.Constants;
import com.star.pibbledev.services.global.StringFormatter;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.global.customView.alertview.AlertHorizontalDialog;
import com.star.pibbledev.services.global.customView.alertview.AlertVerticalDialog;
import com.star.pibbledev.services.network.RequestListener;
import com.star.pibbledev.services.network.ServerRequest;
import com.star.pibbledev.utils.MLog;
import com.star.pibbledev.utils.Utils;
import com.star.pibbledev.wallet.G_pex.WalletPexActivity;
import com.star.pibbledev.wallet.H_PinCode.WalletPinCodeRegisterActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Exchange between two coins of the Pibble wallet at the server's rate. The amount is a whole
 * number (the exchange call sends an int). Confirming goes through the PIN screen with the action
 * "exchange,{from},{to},{value}". The DEX swap (WalletPexActivity) opens from here.
 */
public class WalletExchangeActivity extends BaseActivity implements View.OnClickListener, RequestListener {
    private static final String TAG = "pbbWalletExchangeActivity";

    /**
     * These tags are stored in requestType so that succeeded can tell which request to replay
     * after a token refresh.
     */
    private static final String REQUEST_GET_BALANCES = "request_get_balances";
    private static final String REQUEST_GET_EXCHANGE_RATE = "request_get_exchange_rate";

    /**
     * Coin preselected as the source: this is the PIB exchange.
     */
    private static final String DEFAULT_FROM = "PIB";

    ImageButton img_back;
    ImageView img_valueChange;
    EditText edt_from;
    TextView txt_fromToken, txt_toToken, txt_changedValue, txt_availableValueFrom, txt_priceValue, txt_market;
    Button btn_next;
    LinearLayout linear_invisible;

    /**
     * Wallet coins in server order, symbol to available amount.
     */
    private final LinkedHashMap<String, String> mapBalances = new LinkedHashMap<>();
    /**
     * The selected pair is null until a balances answer with at least two coins arrives.
     * parseBalances, chooseCoin and the swap button each keep the two symbols different.
     */
    private String fromSymbol;
    private String toSymbol;
    /**
     * Amount of toSymbol for one fromSymbol; 0 until the rate answer arrives.
     */
    private float exchangeRate = 0;

    /**
     * Holds only the kind of the latest request. succeeded reads it when an object answer arrives.
     */
    private String requestType;
    /**
     * The coin picker currently or last shown. chooseCoin checks it so that a second picker does
     * not open over one that is still showing.
     */
    AlertView mAlertView;
    /**
     * Set when this screen sent the user to the PIN screen with its action. Only then does the
     * shared Constants.g_isChanged flag mean that the exchange went through.
     */
    private boolean isRequestedPin = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_exchange);
        setLightStatusBar();

        img_back = findViewById(R.id.img_back);
        img_back.setOnClickListener(this);
        img_valueChange = findViewById(R.id.img_valueChange);
        img_valueChange.setOnClickListener(this);
        txt_fromToken = findViewById(R.id.txt_fromToken);
        txt_fromToken.setOnClickListener(this);
        txt_toToken = findViewById(R.id.txt_toToken);
        txt_toToken.setOnClickListener(this);
        txt_market = findViewById(R.id.txt_market);
        txt_market.setOnClickListener(this);
        txt_changedValue = findViewById(R.id.txt_changedValue);
        txt_availableValueFrom = findViewById(R.id.txt_availableValueFrom);
        txt_priceValue = findViewById(R.id.txt_priceValue);
        linear_invisible = findViewById(R.id.linear_invisible);

        edt_from = findViewById(R.id.edt_from);
        edt_from.addTextChangedListener(new AmountTextWatcher());

        btn_next = findViewById(R.id.btn_next);
        btn_next.setOnClickListener(this);
        setEnableNext(false);

        getBalances();
    }

    /**
     * The answer arrives as an array in succeedGetArray. requestType is set before the token
     * check, so after a refresh succeeded calls this again. With no network it returns quietly and
     * nothing is loaded.
     */
    private void getBalances() {
        if (!Utility.isOnNetwork(this)) return;

        requestType = REQUEST_GET_BALANCES;
        if (Utility.isLifeToken(this)) {
            String accessToken = Utility.getReadPref(this).getStringValue("access_token");
            ServerRequest.getSharedServerRequest().getBalances(this, this, accessToken);
        } else {
            Utility.requestRefreshToken(this, this);
        }
    }

    /**
     * Returns quietly without both coins or without network.
     */
    private void getExchangeRate() {
        if (Utils.isEmpty(fromSymbol) || Utils.isEmpty(toSymbol)) return;
        if (!Utility.isOnNetwork(this)) return;

        // The old rate belongs to the previous pair.
        exchangeRate = 0;
        // With a zero rate, refreshAmounts blanks the price line and disables Next until the new
        // rate arrives.
        refreshAmounts();

        requestType = REQUEST_GET_EXCHANGE_RATE;
        if (Utility.isLifeToken(this)) {
            String accessToken = Utility.getReadPref(this).getStringValue("access_token");
            // A rate that comes back after the pair has changed belongs to the old pair and is dropped.
            final String from = fromSymbol, to = toSymbol;
            // Array answers are ignored here. Failures are passed on whatever the pair is now.
            ServerRequest.getSharedServerRequest().getExchangeRate(new RequestListener() {
                @Override
                public void succeeded(JSONObject objResult) {
                    if (from.equals(fromSymbol) && to.equals(toSymbol)) WalletExchangeActivity.this.succeeded(objResult);
                }

                @Override
                public void succeedGetArray(JSONArray objResult) {
                }

                @Override
                public void failed(String strError, int errorCode) {
                    WalletExchangeActivity.this.failed(strError, errorCode);
                }
            }, this, accessToken, fromSymbol, toSymbol);
        } else {
            Utility.requestRefreshToken(this, this);
        }
    }

    /**
     * Skips entries that are not objects or have no symbol. A repeated symbol replaces the earlier
     * amount but keeps its first place in the LinkedHashMap.
     */
    private void parseBalances(JSONArray objResult) {
        mapBalances.clear();
        if (objResult != null) {
            for (int i = 0; i < objResult.length(); i++) {
                JSONObject obj = objResult.optJSONObject(i);
                if (obj == null) continue;
                String symbol = Utils.guardNull(obj.optString("symbol"));
                if (!Utils.isEmpty(symbol)) mapBalances.put(symbol, Utils.guardNull(obj.optString("available")));
            }
        }

        ArrayList<String> symbols = new ArrayList<>(mapBalances.keySet());
        // With fewer than two coins no pair is chosen and no rate is requested.
        if (symbols.size() < 2) {
            MLog.e(TAG + ", parseBalances : fewer than two coins, nothing to exchange. size=" + symbols.size());
            return;
        }

        // Keep a pair already chosen (balances reload on resume); otherwise PIB to the next coin.
        if (fromSymbol == null || !mapBalances.containsKey(fromSymbol))
            fromSymbol = mapBalances.containsKey(DEFAULT_FROM) ? DEFAULT_FROM : symbols.get(0);
        // Example: with balances PIB, ETH, BTC and nothing chosen, the pair is PIB to ETH. With
        // ETH and BTC only, it becomes ETH to BTC. A previously chosen ETH to PIB is kept as it
        // is.
        if (toSymbol == null || !mapBalances.containsKey(toSymbol) || toSymbol.equals(fromSymbol)) {
            for (String symbol : symbols) {
                if (!symbol.equals(fromSymbol)) {
                    toSymbol = symbol;
                    break;
                }
            }
        }

        showPair();
        getExchangeRate();
    }

    /**
     * An available amount that is missing or empty is shown as 0, with up to 18 decimals.
     */
    private void showPair() {
        txt_fromToken.setText(Utils.guardNull(fromSymbol));
        txt_toToken.setText(Utils.guardNull(toSymbol));
        String available = mapBalances.get(fromSymbol);
        BigDecimal value = new BigDecimal(Utils.isEmpty(available) ? "0" : available);
        txt_availableValueFrom.setText(String.format("%s %s",
                StringFormatter.formatBigDecimal(value, "#,###.##################"), Utils.guardNull(fromSymbol)));
    }

    /**
     * Shows the converted amount and the rate, and allows Next for a positive amount within the
     * available balance once a rate is known.
     */
    private void refreshAmounts() {
        // The amount is cut to an int, the same whole number that confirmExchange sends. Example:
        // typing 12.7 at rate 0.5 shows 6, and 12 is the value checked against the balance.
        float value = (int) Utils.tryParseFloat0(edt_from.getText().toString());
        float available = Utils.tryParseFloat0(mapBalances.get(fromSymbol));

        txt_changedValue.setText(StringFormatter.formatDouble((double) value * exchangeRate, "#,##0.########"));
        if (exchangeRate > 0)
            txt_priceValue.setText(String.format("1 %s = %s %s", fromSymbol,
                    StringFormatter.formatDouble(exchangeRate, "#,##0.########"), toSymbol));
        else
            txt_priceValue.setText("");

        // Example: with balance 10 and rate 0.5, an amount of 10 enables Next, while 11 or 0
        // disables it.
        setEnableNext(exchangeRate > 0 && value > 0 && value <= available);
    }

    private void setEnableNext(boolean enable) {
        btn_next.setEnabled(enable);
        // The low alpha marks the button as disabled as well as turning it off.
        btn_next.setAlpha(enable ? 1.0f : 0.1f);
    }

    private void chooseCoin(boolean isFrom) {
        if (mAlertView != null && mAlertView.isShowing()) return;

        // The other side's coin is left out, so the pair always holds two different coins.
        String other = isFrom ? toSymbol : fromSymbol;
        ArrayList<String> choices = new ArrayList<>();
        for (String symbol : mapBalances.keySet()) {
            if (!symbol.equals(other)) choices.add(symbol);
        }
        // The list is empty only when the map holds no coin other than the one on the other side.
        // In that case no picker opens.
        if (choices.isEmpty()) return;

        final String[] aryChoices = choices.toArray(new String[0]);
        // Any valid pick clears the amount, redraws the pair and fetches a new rate, even when the
        // same coin is picked again.
        mAlertView = new AlertView(this, aryChoices, null, (o, position) -> {
            if (position < 0 || position >= aryChoices.length) return;
            if (isFrom) fromSymbol = aryChoices[position];
            else toSymbol = aryChoices[position];
            edt_from.setText("");
            showPair();
            getExchangeRate();
        });
        mAlertView.show();
        mAlertView.setCancelable(true);
    }

    private void confirmExchange() {
        Utility.dismissKeyboard(this);

        // The exchange call sends a whole number, so the amount is taken as such.
        final String value = String.valueOf((int) Utils.tryParseFloat0(edt_from.getText().toString()));
        // Example: 12 PIB at rate 0.5 to ETH gives three lines: "12 PIB", an arrow, "6 ETH". The
        // converted text is taken from the screen, so it matches the truncated amount.
        String message = String.format("%s %s\n \u2193 \n%s %s", value, fromSymbol, txt_changedValue.getText(), toSymbol);

        AlertHorizontalDialog dialog = new AlertHorizontalDialog(this, getString(R.string.re_check), message,
                getString(R.string.cancel), getString(R.string.ok), R.color.colorMain, R.color.colorMain) {
            @Override
            public void onClickButton(int position) {
                // Only position 1 starts the PIN step. Any other position just closes the dialog.
                if (position == 1) {
                    // Cleared before leaving, so onPause does not show the cover for this
                    // deliberate move.
                    Constants.isClickedBottomMenu = false;
                    isRequestedPin = true;
                    Intent intent = new Intent(WalletExchangeActivity.this, WalletPinCodeRegisterActivity.class);
                    // Example: 12 PIB to ETH gives the action "exchange,PIB,ETH,12".
                    intent.putExtra("type_action", "exchange," + fromSymbol + "," + toSymbol + "," + value);
                    startActivity(intent);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                }
                dismiss();
            }
        };
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.show();
        dialog.setCancelable(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The cover hides the amounts while the app is in the background; leaving on purpose
        // clears the flag first.
        if (Constants.isClickedBottomMenu) {
            linear_invisible.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // An expired token sends the user to the PIN screen with is_expired, like the other
        // wallet screens.
        if (Utility.isLifeToken(this)) {
            // Set back so that a later pause that is not a deliberate exit shows the cover again.
            Constants.isClickedBottomMenu = true;
            linear_invisible.setVisibility(View.GONE);

            // Set by the PIN screen after the exchange went through. Consumed here, so the
            // dialog shows once; its button closes this screen.
            if (isRequestedPin && Constants.g_isChanged) {
                isRequestedPin = false;
                Constants.g_isChanged = false;
                Utility.dismissKeyboard(this);

                AlertVerticalDialog dialog = new AlertVerticalDialog(this, null, getString(R.string.successfully_changed),
                        null, getString(R.string.ok), R.color.colorMain, R.color.colorMain) {
                    @Override
                    public void onClickButton(int position) {
                        Constants.isClickedBottomMenu = false;
                        WalletExchangeActivity.this.finish();
                        WalletExchangeActivity.this.overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
                        dismiss();
                    }
                };
                if (dialog.getWindow() != null) {
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }
                dialog.show();
                // The dialog cannot be cancelled, so its OK button, which closes the screen, is
                // the only way out.
                dialog.setCancelable(false);
            }
        } else {
            // Cleared so that leaving for the PIN screen does not show the cover.
            Constants.isClickedBottomMenu = false;
            Intent intent = new Intent(this, WalletPinCodeRegisterActivity.class);
            intent.putExtra("is_expired", true);
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Cleared so that onPause does not show the cover while the screen closes.
        Constants.isClickedBottomMenu = false;
        Utility.dismissKeyboard(this);
        finish();
        overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
    }

    @Override
    public void onClick(View v) {
        if (v == img_back) {
            Constants.isClickedBottomMenu = false;
            Utility.dismissKeyboard(this);
            finish();
            overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
        } else if (v == txt_fromToken) {
            chooseCoin(true);
        } else if (v == txt_toToken) {
            chooseCoin(false);
        } else if (v == img_valueChange) {
            // Swapping keeps the pair different. The amount is cleared because it was given in the
            // old source coin.
            if (Utils.isEmpty(fromSymbol) || Utils.isEmpty(toSymbol)) return;
            String symbol = fromSymbol;
            fromSymbol = toSymbol;
            toSymbol = symbol;
            edt_from.setText("");
            showPair();
            getExchangeRate();
        } else if (v == txt_market) {
            // The DEX swap of tokens on other chains.
            Constants.isClickedBottomMenu = false;
            Utility.dismissKeyboard(this);
            startActivity(new Intent(this, WalletPexActivity.class));
            overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
        } else if (v == btn_next) {
            // Without network, Next does nothing.
            if (Utility.isOnNetwork(this)) confirmExchange();
        }
    }

    /**
     * An object answer is either a rate or a refreshed token. While the token is still valid it is
     * treated as a rate for the current type. Otherwise it is saved as the new token and the
     * request named by requestType is sent again.
     */
    @Override
    public void succeeded(JSONObject objResult) {
        if (Utility.isLifeToken(this)) {
            if (REQUEST_GET_EXCHANGE_RATE.equals(requestType) && objResult != null) {
                exchangeRate = Utils.tryParseFloat0(objResult.optString("rate"));
                refreshAmounts();
            }
        } else {
            Utility.saveRefreshToken(this, objResult);
            if (REQUEST_GET_BALANCES.equals(requestType)) getBalances();
            else if (REQUEST_GET_EXCHANGE_RATE.equals(requestType)) getExchangeRate();
        }
    }

    /**
     * getBalances passes this screen as its listener, so balances arrive here.
     */
    @Override
    public void succeedGetArray(JSONArray objResult) {
        parseBalances(objResult);
    }

    /**
     * Used for both balance and rate failures. The keyboard is closed before parseError is called
     * with the error text.
     */
    @Override
    public void failed(String strError, int errorCode) {
        Utility.dismissKeyboard(this);
        Utility.parseError(this, strError);
    }

    /**
     * Recomputes on every edit, including the clears done by chooseCoin and the swap button.
     */
    private class AmountTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            refreshAmounts();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }
}
