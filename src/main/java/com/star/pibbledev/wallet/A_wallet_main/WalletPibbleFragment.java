/*
 * Shows KLAY, PIB, BTC and ETH balances, plus buttons that open the deposit, withdraw, pay,
 * exchange, activity and AI credit screens or a market page in the browser. Every onResume calls
 * getProfile, which requests the profile; succeeded hands the reply to parsingBalance.
 * parsingBalance fills the balance labels, keeps the raw amount strings and shows a badge with the
 * active invoice count. Tapping a balance opens a dialog with the stored amount at full precision.
 * Clicks and error handling cast the context to AppCompatActivity, so the host activity must be
 * one.
 */
package com.star.pibbledev.wallet.A_wallet_main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.star.pibbledev.A_PIBBLE_BASE.BaseFragment;
import com.star.pibbledev.R;
import com.star.pibbledev.services.global.Constants;
import com.star.pibbledev.services.global.ParseUtility;
import com.star.pibbledev.services.global.StringFormatter;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.network.RequestListener;
import com.star.pibbledev.services.network.ServerRequest;
import com.star.pibbledev.utils.MLog;
import com.star.pibbledev.wallet.B_deposit.WalletDepositActivity;
import com.star.pibbledev.wallet.C_withdraw.WalletWithdrawActivity;
import com.star.pibbledev.wallet.D_payBil.WalletPayActivity;
import com.star.pibbledev.wallet.E_exchange.WalletExchangeActivity;
import com.star.pibbledev.wallet.F_activity.WalletActivityActivity;
import com.star.pibbledev.wallet.H_PinCode.WalletPinCodeRegisterActivity;
import com.star.pibbledev.wallet.J_BuyAICredit.WalletBuyAICreditActivity;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WalletPibbleFragment extends BaseFragment implements View.OnClickListener, RequestListener {

    public static final String TAG = "pbbWalletPibbleFragment";

    /**
     * The host activity, taken in onCreateView and used afterwards for every request, intent and
     * dialog.
     */
    Context mContext;
    LinearLayout linear_dots;
    TextView txt_klayValue, txt_pibValue , txt_btcValue, txt_ethValue;
    TextView txt_deposit, txt_withdraw, txt_pay, txt_payNum, txt_change, txt_activity, txt_market, txt_buyAICredit;

    /**
     * Raw "available" strings from the last reply. Each stays null until its symbol has been
     * parsed, and onClick shows no dialog for a null value.
     */
    String klayValue, pibValue, btcValue, ethValue;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wallet_home_pibble, container, false);
        mContext = getActivity();

        linear_dots = (LinearLayout) view.findViewById(R.id.linear_dots);

        txt_klayValue = (TextView)view.findViewById(R.id.txt_klayValue);
        txt_klayValue.setOnClickListener(this);

        txt_pibValue = (TextView) view.findViewById(R.id.txt_pibValue);
        txt_pibValue.setOnClickListener(this);

        txt_btcValue = (TextView)view.findViewById(R.id.txt_btcValue);
        txt_btcValue.setOnClickListener(this);

        txt_ethValue = (TextView)view.findViewById(R.id.txt_ethValue);
        txt_ethValue.setOnClickListener(this);

        txt_deposit = (TextView)view.findViewById(R.id.txt_deposit);
        txt_deposit.setOnClickListener(this);

        txt_withdraw = (TextView)view.findViewById(R.id.txt_withdraw);
        txt_withdraw.setOnClickListener(this);

        txt_pay = (TextView)view.findViewById(R.id.txt_pay);
        txt_pay.setOnClickListener(this);

        txt_payNum = (TextView)view.findViewById(R.id.txt_payNum);
        // Hidden until a reply reports at least one active invoice.
        txt_payNum.setVisibility(View.GONE);

        txt_change = (TextView)view.findViewById(R.id.txt_change);
        txt_change.setOnClickListener(this);

        txt_activity = (TextView)view.findViewById(R.id.txt_activity);
        txt_activity.setOnClickListener(this);

        txt_market = (TextView)view.findViewById(R.id.txt_market);
        txt_market.setOnClickListener(this);

        txt_buyAICredit = (TextView)view.findViewById(R.id.txt_buyAICredit);
        txt_buyAICredit.setOnClickListener(this);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // With a single wallet page, the dots are made INVISIBLE, which hides them but keeps their
        // space in the layout.
        if (Constants.walletPagerCount == 1)
            linear_dots.setVisibility(View.INVISIBLE);
        else
            linear_dots.setVisibility(View.VISIBLE);
    }

    /**
     * Requests only when online; without a network nothing is sent and the last shown balances
     * remain. An expired token opens the PIN screen with is_expired instead of sending the
     * request.
     */
    private void getProfile() {
        if (Utility.isOnNetwork(mContext)) {
            if (Utility.isLifeToken(mContext)) {
                String accessToken = Utility.getReadPref(mContext).getStringValue("access_token");
                // The profile is requested under the username "me", and the reply arrives in
                // succeeded or failed.
                ServerRequest.getSharedServerRequest().getProfileFromUsername(this, mContext, accessToken, "me");
            }
            else {
                Intent intent = new Intent(mContext, WalletPinCodeRegisterActivity.class);
                intent.putExtra("is_expired", true);
                startActivity(intent);
                ((AppCompatActivity)mContext).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        }
    }

    private void parsingBalance(JSONObject objResult) {
        if (objResult == null)
            return;

        // The whole reply goes to ParseUtility.WalletModel before the balances array is read from
        // it.
        ParseUtility.WalletModel(objResult, mContext);
        JSONArray obj_balances = objResult.optJSONArray("balances");

        // A reply with no balances array, or an empty one, leaves the labels as they were and goes
        // straight to the invoice badge.
        if (obj_balances != null && obj_balances.length() > 0) {
            for (int i = 0; i < obj_balances.length(); i++) {
                try {
                    JSONObject obj_balance = (JSONObject)obj_balances.get(i);

                    String str_token = obj_balance.optString("symbol");

                    switch (str_token) {
                        case "KLAY":
                            klayValue = obj_balance.optString("available");
                            // The label pattern groups thousands and keeps up to eighteen fraction
                            // digits, showing them only when nonzero, so "1234.5000" reads
                            // 1,234.5. The raw string is kept for the full-precision dialog.
                            txt_klayValue.setText(StringFormatter.formatBigDecimal(new BigDecimal(klayValue), "#,##0.##################"));
                            break;
                        case "PIB":
                            pibValue = obj_balance.optString("available");
                            txt_pibValue.setText(StringFormatter.formatBigDecimal(new BigDecimal(pibValue), "#,##0.##################"));
                            break;
                        case "BTC":
                            btcValue = obj_balance.optString("available");
                            txt_btcValue.setText(StringFormatter.formatBigDecimal(new BigDecimal(btcValue), "#,##0.##################"));
                            break;
                        case "ETH":
                            ethValue = obj_balance.optString("available");
                            txt_ethValue.setText(StringFormatter.formatBigDecimal(new BigDecimal(ethValue), "#,##0.##################"));
                            break;
                        default:
                            break;
                    }
                }
                catch (JSONException e) {
                    // A failed read skips only that entry, and the loop goes on with the next
                    // balance.
                    e.printStackTrace();
                }
            }
        }

        // optInt yields 0 when the field is missing, so the badge is hidden in that case as well
        // as for a count of zero.
        int activeCount = objResult.optInt("active_invoice_count");
        if (activeCount > 0) {
            txt_payNum.setVisibility(View.VISIBLE);
            txt_payNum.setText(String.valueOf(activeCount));
        }
        else {
            txt_payNum.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a dialog with a single OK button that just cancels it.
     */
    public void messageDialog(String title, String strMessage) {
        AlertDialog.Builder alertDlg = new AlertDialog.Builder(mContext);
        alertDlg.setTitle(title);
        alertDlg.setMessage(strMessage)
                .setNegativeButton(mContext.getString(R.string.ok), (dialog, which) ->
                {
                    dialog.cancel();
                });
        alertDlg.create().show();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshing on every resume updates the balances and the invoice badge after returning
        // from any of the wallet screens opened here.
        getProfile();
    }

    @Override
    public void onClick(View v) {

        // The shared flag is cleared on every click, even for taps that only open a dialog or
        // match no view.
        Constants.isClickedBottomMenu = false;

        if (v == txt_deposit) {
            Intent intent = new Intent(mContext, WalletDepositActivity.class);
            mContext.startActivity(intent);
            ((AppCompatActivity)mContext).overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
        }
        else if (v == txt_withdraw) {
            Intent intent = new Intent(mContext, WalletWithdrawActivity.class);
            // Withdraw is the only screen opened here with an extra, target set to pibble_wallet.
            intent.putExtra("target", "pibble_wallet");
            mContext.startActivity(intent);
            ((AppCompatActivity)mContext).overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
        }
        else if (v == txt_pay) {
            Intent intent = new Intent(mContext, WalletPayActivity.class);
            mContext.startActivity(intent);
            ((AppCompatActivity)mContext).overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
        }
        else if (v == txt_change) {
            Intent intent = new Intent(mContext, WalletExchangeActivity.class);
            mContext.startActivity(intent);
            ((AppCompatActivity)mContext).overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
        }
        else if (v == txt_activity) {
            Intent intent = new Intent(mContext, WalletActivityActivity.class);
            mContext.startActivity(intent);
            ((AppCompatActivity)mContext).overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
        }
        else if (v == txt_market) {
            Utility.openBrowser(mContext, "https://coinmarketcap.com/currencies/pibble/");
        }
        else if (v == txt_buyAICredit) {
            Intent intent = new Intent(mContext, WalletBuyAICreditActivity.class);
            mContext.startActivity(intent);
            ((AppCompatActivity)mContext).overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
        }
        else if (v == txt_klayValue && klayValue != null) {
            // The dialog pattern always prints eighteen fraction digits, so "1234.5" appears as
            // 1,234.500000000000000000 KLAY; the same holds for PIB, BTC and ETH below.
            messageDialog(mContext.getString(R.string.available_klay), StringFormatter.formatBigDecimal(new BigDecimal(klayValue), "#,##0.000000000000000000") + " KLAY");
        }
        else if (v == txt_pibValue && pibValue != null) {
            messageDialog(mContext.getString(R.string.available_pib), StringFormatter.formatBigDecimal(new BigDecimal(pibValue), "#,##0.000000000000000000") + " PIB");
        }
        else if (v == txt_btcValue && btcValue != null) {
            messageDialog(mContext.getString(R.string.available_btc), StringFormatter.formatBigDecimal(new BigDecimal(btcValue), "#,##0.000000000000000000") + " BTC");
        }
        else if (v == txt_ethValue && ethValue != null) {
            messageDialog(mContext.getString(R.string.available_eth), StringFormatter.formatBigDecimal(new BigDecimal(ethValue), "#,##0.000000000000000000") + " ETH");
        }
    }

    @Override
    public void succeedGetArray(JSONArray objResult) {
    }

    @Override
    public void succeeded(JSONObject objResult) {
        // A reply that arrives after the token has expired is dropped without updating the screen.
        if (Utility.isLifeToken(mContext)) {
            parsingBalance(objResult);
        }
    }

    @Override
    public void failed(String strError, int errorCode) {
        MLog.h(TAG + ", failed : strError=" + strError + ", errorCode=" + errorCode);

        // With a live token, the error is shown through parseError; otherwise the PIN screen opens
        // with is_expired, as in getProfile.
        if (Utility.isLifeToken(mContext))
            Utility.parseError((AppCompatActivity) mContext, strError);
        else {
            Intent intent = new Intent(mContext, WalletPinCodeRegisterActivity.class);
            intent.putExtra("is_expired", true);
            startActivity(intent);
            ((AppCompatActivity)mContext).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }
}
