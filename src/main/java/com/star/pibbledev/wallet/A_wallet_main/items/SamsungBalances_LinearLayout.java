/*
 * Builds a second wallet card with two balances and deposit and withdraw rows. It fetches balances
 * through ServerRequest and fills the labels when the response arrives. getSamsungWalletBalances
 * must be called to start the request; this object is the RequestListener, so succeeded runs later
 * with a JSON object keyed by PIB and ETH. Until then the stored strings are null, taps on
 * balances do nothing, and withdraw starts without balance extras. Failures and array responses
 * are ignored.
 */
package com.star.pibbledev.wallet.A_wallet_main.items;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.star.pibbledev.services.network.RequestListener;
import com.star.pibbledev.services.network.ServerRequest;
import com.star.pibbledev.wallet.C_withdraw.WalletSamsungWithdrawActivity;
import com.star.pibbledev.wallet.C_withdraw.WalletWithdrawActivity;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONObject;

public class SamsungBalances_LinearLayout extends LinearLayout implements View.OnClickListener , RequestListener {

    Context mContext;

    TextView txt_pibValue, txt_ethValue;
    LinearLayout linear_deposit, linear_withdraw;

    /**
     * Raw strings from the last successful response. They are null before it, and after it they
     * may be empty or the text "null", which is why every reader checks all three cases.
     */
    private String ethValue, pibValue;

    public SamsungBalances_LinearLayout(Context context) {
        super(context);

        LayoutInflater inflater;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.item_wallet_home_samsung, SamsungBalances_LinearLayout.this, true);
        mContext = context;

        txt_pibValue = (TextView)view.findViewById(R.id.txt_pibValue);
        txt_pibValue.setOnClickListener(this);
        txt_ethValue = (TextView)view.findViewById(R.id.txt_ethValue);
        txt_ethValue.setOnClickListener(this);

        linear_deposit = (LinearLayout)view.findViewById(R.id.linear_deposit);
        linear_deposit.setOnClickListener(this);
        linear_withdraw = (LinearLayout)view.findViewById(R.id.linear_withdraw);
        linear_withdraw.setOnClickListener(this);
    }

    /**
     * Reads the saved access token from preferences and sends it with the wallet id; the call
     * returns before the result arrives, which later comes back through succeeded or failed.
     */
    public void getSamsungWalletBalances(String samsungWalletID) {
        String accessToken = Utility.getReadPref(mContext).getStringValue("access_token");
        ServerRequest.getSharedServerRequest().getSamsungWalletBalances(this, mContext, accessToken, samsungWalletID);
    }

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

        Constants.isClickedBottomMenu = false;

        if (view == linear_deposit) {

            // Deposit reuses the withdraw screen, and the target extra tells the two uses apart.
            Intent intent = new Intent(mContext, WalletWithdrawActivity.class);
            intent.putExtra("target", "samsung_wallet_deposit");
            mContext.startActivity(intent);
            ((AppCompatActivity)mContext).overridePendingTransition(R.anim.trans_in, R.anim.trans_out);

        } else if (view == linear_withdraw) {

            Intent intent = new Intent(mContext, WalletSamsungWithdrawActivity.class);
            intent.putExtra("target", "samsung_wallet_withdraw");
            // Balances are forwarded only once a response has set them; before that the screen
            // gets no pib_value or eth_value extra.
            if (pibValue != null) {
                intent.putExtra("pib_value", pibValue);
            }
            if (ethValue != null) {
                intent.putExtra("eth_value", ethValue);
            }
            mContext.startActivity(intent);
            ((AppCompatActivity)mContext).overridePendingTransition(R.anim.trans_in, R.anim.trans_out);

        } else if (view == txt_pibValue) {

            // Shows the full 18-digit amount only for a usable string; for example, "2" shows as
            // 2.000000000000000000 PIB.
            if (pibValue != null && !pibValue.equals("null") && !pibValue.equals("")) {
                messageDialog(mContext.getString(R.string.available_pib), StringFormatter.formatBigDecimal(new BigDecimal(pibValue), "#,##0.000000000000000000") + " " + "PIB");
            }

        } else if (view == txt_ethValue) {

            if (ethValue != null && !ethValue.equals("null") && !ethValue.equals("")) {
                messageDialog(mContext.getString(R.string.available_eth), StringFormatter.formatBigDecimal(new BigDecimal(ethValue), "#,##0.000000000000000000") + " " + "ETH");
            }

        }

    }

    @Override
    public void succeeded(JSONObject result) {

        // A null result is ignored, leaving earlier values and labels in place.
        if (result == null) {
            return;
        }

        // optString gives an empty string for a missing key and "null" for a JSON null, so the
        // checks below skip both and the label keeps its previous text. A non-numeric string would
        // still reach BigDecimal and throw.
        pibValue = result.optString("PIB");
        ethValue = result.optString("ETH");

        if (pibValue != null && !pibValue.equals("null") && !pibValue.equals("")) {
            // This pattern has 0 before the point, so 0.25 shows as 0.25 rather than .25.
            txt_pibValue.setText(StringFormatter.formatBigDecimal(new BigDecimal(pibValue), "#,##0.##################"));
        }

        if (ethValue != null && !ethValue.equals("null") && !ethValue.equals("")) {
            txt_ethValue.setText(StringFormatter.formatBigDecimal(new BigDecimal(ethValue), "#,##0.##################"));
        }

    }

    @Override
    public void failed(String error, int type) {

    }

    @Override
    public void succeedGetArray(JSONArray result) {

    }
}
