/*
 * Builds the main wallet card. It inflates a layout into itself, shows four formatted coin
 * balances split across two pages that one button flips between, shows an optional badge count,
 * and turns taps into navigation. A caller pushes balances in through setValues, which formats the
 * labels and also keeps the raw strings; onClick later reads those strings to show full-precision
 * dialogs. Each action row opens a wallet activity with a slide transition, so the hosting context
 * must be an AppCompatActivity. Every tap first clears the shared Constants.isClickedBottomMenu
 * flag.
 */
package com.star.pibbledev.wallet.A_wallet_main.items;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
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
     * Used to start activities, build dialogs and read strings; the casts in onClick need it to be
     * an AppCompatActivity.
     */
    Context mContext;
    LinearLayout linear_balance_1, linear_balance_2;
    LinearLayout linear_pay, linear_send, linear_receive, linear_exchange, linear_activity, linear_market;

    ImageButton img_balance_next;

    public TextView txt_klayVlaue, txt_pibValue, txt_btcValue, txt_ethValue;
    TextView txt_badgeNum;
    FrameLayout frame_badge;

    /**
     * Public and unformatted: they hold the exact text passed to setValues, so dialog precision
     * comes from this text and not from the rounded label.
     */
    public String klayValue, pibValue, btcValue, ethValue;


    public PibbleBalances_LinearLayout(Context context) {
        super(context);

        LayoutInflater inflater;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true, the layout's views go inside this LinearLayout and the returned
        // view is this object, so findViewById below searches the inflated children.
        View view = inflater.inflate(R.layout.item_wallet_home_pibble, PibbleBalances_LinearLayout.this, true);
        mContext = context;

        linear_balance_1 = (LinearLayout)view.findViewById(R.id.linear_balance_1);
        linear_balance_2 = (LinearLayout)view.findViewById(R.id.linear_balance_2);

        linear_pay = (LinearLayout)view.findViewById(R.id.linear_pay);
        linear_pay.setOnClickListener(this);
        linear_send = (LinearLayout)view.findViewById(R.id.linear_send);
        linear_send.setOnClickListener(this);
        linear_receive = (LinearLayout)view.findViewById(R.id.linear_receive);
        linear_receive.setOnClickListener(this);
        linear_exchange = (LinearLayout)view.findViewById(R.id.linear_exchange);
        linear_exchange.setOnClickListener(this);
        linear_activity = (LinearLayout)view.findViewById(R.id.linear_activity);
        linear_activity.setOnClickListener(this);
        linear_market = (LinearLayout)view.findViewById(R.id.linear_market);
        linear_market.setOnClickListener(this);

        img_balance_next = (ImageButton) view.findViewById(R.id.img_balance_next);
        img_balance_next.setOnClickListener(this);

        txt_badgeNum = (TextView)view.findViewById(R.id.txt_badgeNum);
        frame_badge = (FrameLayout)view.findViewById(R.id.frame_badge);
        // The badge stays hidden until setBadgeNumber gets a positive count.
        frame_badge.setVisibility(GONE);

        txt_klayVlaue = (TextView)view.findViewById(R.id.txt_klayVlaue);
        txt_klayVlaue.setOnClickListener(this);
        txt_pibValue = (TextView)view.findViewById(R.id.txt_pibValue);
        txt_pibValue.setOnClickListener(this);
        txt_btcValue = (TextView)view.findViewById(R.id.txt_btcValue);
        txt_btcValue.setOnClickListener(this);
        txt_ethValue = (TextView)view.findViewById(R.id.txt_ethValue);
        txt_ethValue.setOnClickListener(this);

        // Page one is shown first; the toggle in onClick only acts when exactly one of the two
        // pages is visible, so this starting state must hold.
        linear_balance_1.setVisibility(View.VISIBLE);
        linear_balance_2.setVisibility(View.GONE);
    }

    /**
     * Each argument must be a decimal string: new BigDecimal throws NumberFormatException on other
     * text and NullPointerException on null. A bad value stops the method partway, with earlier
     * labels already updated and none of the four fields stored. Read as a DecimalFormat pattern,
     * the label pattern groups thousands and keeps up to 18 optional fraction digits, so "1234.50"
     * shows as 1,234.5.
     */
    public void setValues(String klayValue, String pibValue, String btcValue, String ethValue) {
        txt_klayVlaue.setText(StringFormatter.formatBigDecimal(new BigDecimal(klayValue), "#,###.##################"));
        txt_pibValue.setText(StringFormatter.formatBigDecimal(new BigDecimal(pibValue), "#,###.##################"));
        txt_btcValue.setText(StringFormatter.formatBigDecimal(new BigDecimal(btcValue), "#,###.##################"));
        txt_ethValue.setText(StringFormatter.formatBigDecimal(new BigDecimal(ethValue), "#,###.##################"));

        // onClick parses these fields again; before setValues a tap on a balance does nothing.
        this.klayValue = klayValue;
        this.pibValue = pibValue;
        this.btcValue = btcValue;
        this.ethValue = ethValue;
    }

    /**
     * A count of zero or below hides the badge without touching its text, so the old number stays
     * in the hidden view until a positive count replaces it.
     */
    public void setBadgeNumber(int number) {
        if (number > 0) {
            frame_badge.setVisibility(VISIBLE);
            txt_badgeNum.setText(String.valueOf(number));
        } else {
            frame_badge.setVisibility(GONE);
        }
    }

    /**
     * Shows a one-button alert whose OK button only cancels it; mContext must be able to host a
     * dialog, such as an activity.
     */
    public void messageDialog(String title, String msg) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
        // set title
        alertDialogBuilder.setTitle(title);
        // set dialog message
        alertDialogBuilder.setMessage(msg)
                .setNegativeButton(mContext.getString(R.string.ok),new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        dialog.cancel();
                    }
                });
        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
        // show it
        alertDialog.show();
    }

    @Override
    public void onClick(View view) {

        // Cleared on every tap before a branch is chosen, including taps that end up doing
        // nothing.
        Constants.isClickedBottomMenu = false;

        if (view == linear_receive) {  // Deposit

            // Each activity branch starts the screen and then applies the slide animation; the
            // cast throws ClassCastException if the view was built with any other context, after
            // the activity has already been started.
            Intent intent = new Intent(mContext, WalletDepositActivity.class);
            mContext.startActivity(intent);
            ((AppCompatActivity)mContext).overridePendingTransition(R.anim.trans_in, R.anim.trans_out);

        } else if (view == linear_send) {  // Withdraw

            Intent intent = new Intent(mContext, WalletWithdrawActivity.class);
            // The withdraw screen is shared, and the target extra tells it which wallet started
            // it.
            intent.putExtra("target", "pibble_wallet");
            mContext.startActivity(intent);
            ((AppCompatActivity)mContext).overridePendingTransition(R.anim.trans_in, R.anim.trans_out);

        } else if (view == linear_pay) {

            Intent intent = new Intent(mContext, WalletPayActivity.class);
            mContext.startActivity(intent);
            ((AppCompatActivity)mContext).overridePendingTransition(R.anim.trans_in, R.anim.trans_out);

        } else if (view == linear_exchange) {

            Intent intent = new Intent(mContext, WalletExchangeActivity.class);
            mContext.startActivity(intent);
            ((AppCompatActivity)mContext).overridePendingTransition(R.anim.trans_in, R.anim.trans_out);

        } else if (view == linear_activity) {

            Intent intent = new Intent(mContext, WalletActivityActivity.class);
            mContext.startActivity(intent);
            ((AppCompatActivity)mContext).overridePendingTransition(R.anim.trans_in, R.anim.trans_out);

        } else if (view == linear_market) {   // Market

            // Opens an external price page in the browser instead of an app screen.
            String url = "https://coinmarketcap.com/currencies/pibble/";
            Utility.openBrowser(mContext, url);

        } else if (view == img_balance_next) {

            // Flips between the two balance pages; any other combination of visibilities is left
            // as it is, so the button then does nothing.
            if (linear_balance_1.getVisibility() == View.VISIBLE && linear_balance_2.getVisibility() == View.GONE) {

                linear_balance_1.setVisibility(View.GONE);
                linear_balance_2.setVisibility(View.VISIBLE);

            } else if (linear_balance_1.getVisibility() == View.GONE && linear_balance_2.getVisibility() == View.VISIBLE) {

                linear_balance_1.setVisibility(View.VISIBLE);
                linear_balance_2.setVisibility(View.GONE);

            }

        } else if (view == txt_klayVlaue && klayValue != null) {

            // The dialog pattern forces 18 fraction digits and a leading zero, so "0.5" shows as
            // 0.500000000000000000 KLAY, unlike the trimmed label form.
            messageDialog(mContext.getString(R.string.available_klay), StringFormatter.formatBigDecimal(new BigDecimal(klayValue), "#,##0.000000000000000000") + " " + "KLAY");

        } else if (view == txt_pibValue && pibValue != null) {

            messageDialog(mContext.getString(R.string.available_pib), StringFormatter.formatBigDecimal(new BigDecimal(pibValue), "#,##0.000000000000000000") + " " + "PIB");

        } else if (view == txt_btcValue && btcValue != null) {

            messageDialog(mContext.getString(R.string.available_btc), StringFormatter.formatBigDecimal(new BigDecimal(btcValue), "#,##0.000000000000000000") + " " + "BTC");

        } else if (view == txt_ethValue && ethValue != null) {

            messageDialog(mContext.getString(R.string.available_eth), StringFormatter.formatBigDecimal(new BigDecimal(ethValue), "#,##0.000000000000000000") + " " + "ETH");

        }


    }
}
