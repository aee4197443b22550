/*
 * A wallet home panel that inflates item_wallet_home_pibble into itself, shows four coin balances
 * and routes taps on its labels. The host calls setValues to fill the balance labels and keep the
 * raw strings, and setBadgeNumber to show or hide the pay count. onClick opens the deposit,
 * withdraw, pay, exchange and activity screens or a market page. A tap on a balance shows its full
 * 18-place value in a dialog from messageDialog, but only once setValues has stored that value.
 */
package com.star.pibbledev.wallet.A_wallet_main.old.items;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.star.pibbledev.R;
import com.star.pibbledev.services.global.Constants;
import com.star.pibbledev.services.global.StringFormatter;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.wallet.B_deposit.WalletDepositActivity;
import com.star.pibbledev.wallet.C_withdraw.WalletWithdrawActivity;
import com.star.pibbledev.wallet.D_payBil.WalletPayActivity;
import com.star.pibbledev.wallet.E_exchange.WalletExchangeActivity;
import com.star.pibbledev.wallet.F_activity.WalletActivityActivity;

import java.math.BigDecimal;

public class PibbleBalances_LinearLayout extends LinearLayout implements View.OnClickListener {
    /**
     * Used to build dialogs and start screens; onClick casts it to AppCompatActivity, so the
     * navigation taps need an activity context.
     */
    Context mContext;

    public TextView txt_klayValue;
    public TextView txt_pibValue;
    public TextView txt_btcValue;
    public TextView txt_ethValue;

    /**
     * Raw balance strings as passed to setValues, kept so onClick can reformat them at full
     * precision; null until the first setValues call.
     */
    public String klayValue;
    public String pibValue;
    public String btcValue;
    public String ethValue;

    TextView txt_deposit;
    TextView txt_withdraw;
    TextView txt_pay;
    TextView txt_payNum;
    TextView txt_badgeNum;

    TextView txt_change;
    TextView txt_activity;
    TextView txt_market;

    public PibbleBalances_LinearLayout(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true, the layout's children are added to this panel and inflate
        // returns the panel itself, so the lookups below search this view.
        View view = inflater.inflate(R.layout.item_wallet_home_pibble, this, true);

        this.mContext = context;

        txt_klayValue = view.findViewById(R.id.txt_klayValue);
        txt_klayValue.setOnClickListener(this);
        txt_pibValue = view.findViewById(R.id.txt_pibValue);
        txt_pibValue.setOnClickListener(this);
        txt_btcValue = view.findViewById(R.id.txt_btcValue);
        txt_btcValue.setOnClickListener(this);
        txt_ethValue = view.findViewById(R.id.txt_ethValue);
        txt_ethValue.setOnClickListener(this);

        txt_deposit = view.findViewById(R.id.txt_deposit);
        txt_deposit.setOnClickListener(this);
        txt_withdraw = view.findViewById(R.id.txt_withdraw);
        txt_withdraw.setOnClickListener(this);
        txt_pay = view.findViewById(R.id.txt_pay);
        txt_pay.setOnClickListener(this);
        // Only a badge: it gets no click listener, and setBadgeNumber controls its visibility.
        txt_payNum = view.findViewById(R.id.txt_payNum);

        txt_change = view.findViewById(R.id.txt_change);
        txt_change.setOnClickListener(this);
        txt_activity = view.findViewById(R.id.txt_activity);
        txt_activity.setOnClickListener(this);
        txt_market = view.findViewById(R.id.txt_market);
        txt_market.setOnClickListener(this);
    }

    /**
     * Each string is parsed with new BigDecimal, so null or non-numeric input throws before the
     * raw fields at the end are assigned; labels set before the failing one are already updated.
     * In a decimal-format pattern the '#' fraction digits are optional, so a label shows up to 18
     * places, while onClick's '0' pattern pads to exactly 18.
     */
    public void setValues(String klayString, String pibString, String btcString, String ethString) {
        BigDecimal klrayBalance = new BigDecimal(klayString);
        String strKlayBalance = StringFormatter.formatBigDecimal(klrayBalance, "#,###.##################");
        txt_klayValue.setText(strKlayBalance);

        BigDecimal pibBalance = new BigDecimal(pibString);
        String strPibBalance = StringFormatter.formatBigDecimal(pibBalance, "#,###.##################");
        txt_pibValue.setText(strPibBalance);

        BigDecimal btcBalance = new BigDecimal(btcString);
        String strBtcBalance = StringFormatter.formatBigDecimal(btcBalance, "#,###.##################");
        txt_btcValue.setText(strBtcBalance);

        BigDecimal ethBalance = new BigDecimal(ethString);
        String strEthBalance = StringFormatter.formatBigDecimal(ethBalance, "#,###.##################");
        txt_ethValue.setText(strEthBalance);

        klayValue = klayString;
        pibValue = pibString;
        btcValue = btcString;
        ethValue = ethString;
    }

    public void setBadgeNumber(int badgeNum) {
        // Zero and negative counts both hide the badge; for example, 3 shows "3" and 0 hides it.
        if (badgeNum > 0) {
            txt_payNum.setVisibility(View.VISIBLE);
            txt_payNum.setText(String.valueOf(badgeNum));
        } else {
            txt_payNum.setVisibility(View.GONE);
        }
    }

    public void messageDialog(String title, String body) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.mContext);
        builder.setTitle(title);
        // The only button is the negative one labelled with R.string.ok, and it just cancels the
        // dialog.
        builder.setMessage(body)
                .setNegativeButton(this.mContext.getString(R.string.ok), (dialog, which) -> dialog.cancel());

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    public void onClick(View v) {
        // Cleared on every tap, including taps that match no branch; WalletDepositActivity reads
        // this same static flag in onPause to decide whether to show its cover view.
        Constants.isClickedBottomMenu = false;

        if (v == txt_deposit) {
            Intent intent = new Intent(this.mContext, WalletDepositActivity.class);
            this.mContext.startActivity(intent);
            // The cast needs mContext to be an AppCompatActivity; the slide animation is set right
            // after startActivity so it applies to this transition.
            Activity activity = (AppCompatActivity) this.mContext;
            activity.overridePendingTransition(R.anim.trans_in, R.anim.trans_out);

        } else if (v == txt_withdraw) {
            Intent intent = new Intent(this.mContext, WalletWithdrawActivity.class);
            // The withdraw screen is the only one that gets an extra: target set to pibble_wallet.
            intent.putExtra("target", "pibble_wallet");
            this.mContext.startActivity(intent);
            Activity activity = (AppCompatActivity) this.mContext;
            activity.overridePendingTransition(R.anim.trans_in, R.anim.trans_out);

        } else if (v == txt_pay) {
            Intent intent = new Intent(this.mContext, WalletPayActivity.class);
            this.mContext.startActivity(intent);
            Activity activity = (AppCompatActivity) this.mContext;
            activity.overridePendingTransition(R.anim.trans_in, R.anim.trans_out);

        } else if (v == txt_change) {
            Intent intent = new Intent(this.mContext, WalletExchangeActivity.class);
            this.mContext.startActivity(intent);
            Activity activity = (AppCompatActivity) this.mContext;
            activity.overridePendingTransition(R.anim.trans_in, R.anim.trans_out);

        } else if (v == txt_activity) {
            Intent intent = new Intent(this.mContext, WalletActivityActivity.class);
            this.mContext.startActivity(intent);
            Activity activity = (AppCompatActivity) this.mContext;
            activity.overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
        } else if (v == txt_market) {
            // The market label opens a fixed external page through Utility.openBrowser, with no
            // transition animation.
            String url = "https://coinmarketcap.com/currencies/pibble/";
            Utility.openBrowser(this.mContext, url);

        } else if (v == txt_klayValue && klayValue != null) {
            // Before setValues the values are null and a tap does nothing. The '0' digits always
            // print 18 fraction places, so 1234.5 becomes "1,234.500000000000000000".
            BigDecimal klayBalance = new BigDecimal(klayValue);
            String strKlayBalance = StringFormatter.formatBigDecimal(klayBalance, "#,##0.000000000000000000");
            messageDialog(mContext.getString(R.string.available_klay), strKlayBalance + " KLAY");
        } else if (v == txt_pibValue && pibValue != null) {
            // The PIB, BTC and ETH branches repeat the KLAY one with their own title string and
            // unit suffix; each null check skips the dialog for a value setValues has not stored.
            BigDecimal pibBalance = new BigDecimal(pibValue);
            String strPibBalance = StringFormatter.formatBigDecimal(pibBalance, "#,##0.000000000000000000");
            messageDialog(mContext.getString(R.string.available_pib), strPibBalance + " PIB");
        } else if (v == txt_btcValue && btcValue != null) {
            BigDecimal btcBalance = new BigDecimal(btcValue);
            String strBtcBalance = StringFormatter.formatBigDecimal(btcBalance, "#,##0.000000000000000000");
            messageDialog(mContext.getString(R.string.available_btc), strBtcBalance + " BTC");
        } else if (v == txt_ethValue && ethValue != null) {
            BigDecimal ethBalance = new BigDecimal(ethValue);
            String strEthBalance = StringFormatter.formatBigDecimal(ethBalance, "#,##0.000000000000000000");
            messageDialog(mContext.getString(R.string.available_eth), strEthBalance + " ETH");
        }

    }
}
