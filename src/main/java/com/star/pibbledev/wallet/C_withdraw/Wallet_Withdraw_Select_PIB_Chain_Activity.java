/*
 * Lets the user pick which PIB chain a withdrawal goes out on, shows the fee and the net amount
 * for that chain, and passes the request on to the PIN screen. The amount and address arrive as
 * the "value" and "address" extras, and pibType starts at NONE with send disabled. Checking a
 * chain row or box sets pibType. changedCheckbox then syncs both boxes, picks the fee symbol and
 * requests the fee list. parsingTransactionFee matches the array reply to that symbol, fills in
 * the fee and net amount, and enables or disables send. When the PIN screen returns with
 * Constants.g_isChanged set, onResume shows the success dialog, whose button closes every activity
 * in aryActivity.
 */
package com.star.pibbledev.wallet.C_withdraw;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.star.pibbledev.A_PIBBLE_BASE.BaseActivity;
import com.star.pibbledev.R;
import com.star.pibbledev.services.global.Constants;
import com.star.pibbledev.services.global.StringFormatter;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.global.customview.alertview.AlertVerticalDialog;
import com.star.pibbledev.services.network.RequestListener;
import com.star.pibbledev.services.network.ServerRequest;
import com.star.pibbledev.wallet.H_PinCode.Wallet_PinCode_Register_Activity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Wallet_Withdraw_Select_PIB_Chain_Activity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, RequestListener {

    /**
     * Tags the fee request so that succeedGetArray only parses a reply it expects.
     */
    private static final String REQUEST_GET_TRANSACTION_FEE = "request_get_transaction_fee";
    /**
     * These chain codes are held in pibType and sent as the last field of the send action. NONE
     * means no chain has been chosen yet.
     */
    private static final String PIB_KLAYTN = "pibk";
    private static final String PIB_ERC = "pib";
    private static final String NONE = "none";

    ImageButton img_back;
    LinearLayout linear_invisible;
    LinearLayout linear_send;
    LinearLayout linear_klaytn;
    LinearLayout linear_erc;
    LinearLayout linear_transactionFee;
    TextView txt_send;
    TextView txt_transactionFee;
    TextView txt_transactionFeeUnit;
    TextView txt_actualAmount;
    TextView txt_actualAmountUnit;
    CheckBox check_erc;
    CheckBox check_klayth;

    String amount;
    String address;
    /**
     * pibSymbol is set to "PIB" or "PIBK" together with pibType, and it is compared with each fee
     * entry's symbol.
     */
    String pibType;
    String pibSymbol;

    private String requestType;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_withdraw_select_pib_chain);
        setLightStatusBar();
        // Adds this screen to the shared aryActivity list, so the success dialog can finish it
        // along with the rest of the flow.
        aryActivity.add(this);

        img_back = findViewById(R.id.img_back);
        img_back.setOnClickListener(this);

        linear_invisible = findViewById(R.id.linear_invisible);

        linear_send = findViewById(R.id.linear_send);
        linear_send.setOnClickListener(this);

        linear_klaytn = findViewById(R.id.linear_klaytn);
        linear_klaytn.setOnClickListener(this);
        linear_erc = findViewById(R.id.linear_erc);
        linear_erc.setOnClickListener(this);

        linear_transactionFee = findViewById(R.id.linear_transactionFee);

        txt_send = findViewById(R.id.txt_send);
        txt_transactionFee = findViewById(R.id.txt_transactionFee);
        txt_transactionFeeUnit = findViewById(R.id.txt_transactionFeeUnit);
        txt_actualAmount = findViewById(R.id.txt_actualAmount);
        txt_actualAmountUnit = findViewById(R.id.txt_actualAmountUnit);

        check_klayth = findViewById(R.id.check_klayth);
        check_klayth.setOnCheckedChangeListener(this);
        check_erc = findViewById(R.id.check_erc);
        check_erc.setOnCheckedChangeListener(this);

        // Both extras are kept as strings. The amount is parsed with Double.parseDouble only when
        // a fee reply arrives.
        amount = getIntent().getStringExtra("value");
        address = getIntent().getStringExtra("address");

        // Starting at NONE leaves both boxes unchecked and send disabled until a chain is chosen.
        pibType = NONE;
        changedCheckbox();
    }

    private void getTransactionFee() {
        // Set before either branch so that a later array reply is recognised. If the token has
        // expired, a refresh is requested instead and no fee request is sent from here.
        requestType = REQUEST_GET_TRANSACTION_FEE;
        if (Utility.isLifeToken(this)) {
            String accessToken = Utility.getReadPref(this).getStringValue("access_token");
            ServerRequest.getSharedServerRequest().getTransactionFee(this, this, accessToken);
        } else {
            Utility.requestRefreshToken(this, this);
        }
    }

    /**
     * Finds the entry whose symbol equals pibSymbol and shows its withdrawal_fee and the net
     * amount. Example: amount 10 and fee 2.5 give a difference of 7.5, so send stays enabled;
     * amount 1 and fee 2 give -1, so send is disabled and greyed. If nothing matches, the old
     * figures stay in place; a JSONException stops the loop. In both cases the fee row is still
     * made visible afterwards.
     */
    private void parsingTransactionFee(JSONArray jsonData) {
        try {
            for (int i = 0; i < jsonData.length(); ++i) {
                JSONObject dictionary = (JSONObject) jsonData.get(i);

                String symbol = dictionary.optString("symbol");

                if (symbol.equals(pibSymbol)) {
                    txt_transactionFee.setText(dictionary.getString("withdrawal_fee"));
                    // amount actually received = requested amount minus the withdrawal fee
                    txt_actualAmount.setText(StringFormatter.formatDouble((Double.parseDouble(amount) - Double.parseDouble(dictionary.optString("withdrawal_fee"))), "#.####"));
                    // The check reads the formatted text back rather than using the raw
                    // difference.
                    if (Double.parseDouble(txt_actualAmount.getText().toString()) <= 0) {
                        linear_send.setEnabled(false);
                        txt_send.setTextColor(getColor(R.color.light_gray));
                    } else {
                        linear_send.setEnabled(true);
                        txt_send.setTextColor(getColor(R.color.colorMain));
                    }
                    txt_actualAmountUnit.setText(dictionary.getString("symbol"));
                    txt_transactionFeeUnit.setText(dictionary.getString("symbol"));

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        linear_transactionFee.setVisibility(View.VISIBLE);

    }


    /**
     * Applies pibType to the UI. setChecked fires onCheckedChanged only when a box's state
     * actually changes. So when switching chains, unchecking the other box calls back into this
     * method once more, with pibType already set. For a chain, send is enabled at once and the fee
     * is requested; the fee reply may disable send again.
     */
    private void changedCheckbox() {
        switch (pibType) {
            case PIB_ERC:
                check_erc.setChecked(true);
                check_klayth.setChecked(false);
                linear_send.setEnabled(true);
                pibSymbol = "PIB";
                getTransactionFee();
                break;
            case PIB_KLAYTN:
                check_erc.setChecked(false);
                check_klayth.setChecked(true);
                linear_send.setEnabled(true);
                pibSymbol = "PIBK";
                getTransactionFee();
                break;
            // NONE occurs only before any box has been checked, because onCheckedChanged never
            // sets it back.
            case NONE:
                check_erc.setChecked(false);
                check_klayth.setChecked(false);
                linear_send.setEnabled(false);
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if(buttonView == check_erc) {
            if (isChecked && !pibType.equals(PIB_ERC)) pibType = PIB_ERC;
            changedCheckbox();
        } else if(buttonView == check_klayth) {
            if (isChecked && !pibType.equals(PIB_KLAYTN)) pibType = PIB_KLAYTN;
            changedCheckbox();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // True while this screen is shown. Every in-app exit here clears it first, so onPause
        // shows the linear_invisible cover only on other pauses.
        Constants.isClickedBottomMenu = true;
        linear_invisible.setVisibility(View.GONE);
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (Constants.isClickedBottomMenu)
            linear_invisible.setVisibility(View.VISIBLE);

    }

    @Override
    protected void onResume() {
        super.onResume();

        Utility.dismissKeyboard(this);

        // g_isChanged is cleared before the PIN screen opens and read here on return. When it is
        // set, the sent_successfully dialog is shown once.
        if (Constants.g_isChanged) {
            AlertVerticalDialog alertDialog = new AlertVerticalDialog(this, null, getString(R.string.sent_successfully), null,
                    getString(R.string.ok), R.color.colorMain, R.color.colorMain) {
                @Override
                public void onClickButton(int id) {
                    // Clearing the flag first keeps onPause from showing the cover while every
                    // activity in aryActivity finishes.
                    Constants.isClickedBottomMenu = false;
                    for(int i = 0; i < aryActivity.size(); i++){
                        aryActivity.get(i).finish();
                        overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
                    }
                    dismiss();
                }
            };
            if (alertDialog.getWindow() != null)
                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

            alertDialog.show();
            // The dialog is not cancelable, so the OK button is the only way out, and it closes
            // the whole flow.
            alertDialog.setCancelable(false);
            Constants.g_isChanged = false;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        Utility.dismissKeyboard(this);
        Constants.isClickedBottomMenu = false;
        // Besides the default back handling, this also finishes the last entry of aryActivity.
        aryActivity.get(aryActivity.size() - 1).finish();
        overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
    }

    @Override
    public void onClick(View v) {
        if(v == img_back){
            Utility.dismissKeyboard(this);
            Constants.isClickedBottomMenu = false;
            aryActivity.get(aryActivity.size() - 1).finish();
            overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
        } else if (v == linear_erc) {
            // Checking the box runs onCheckedChanged, which does the selection work.
            check_erc.setChecked(true);
        } else if(v == linear_klaytn) {
            check_klayth.setChecked(true);
        } else if (v == linear_send) {
            Constants.isClickedBottomMenu = false;
            // Cleared so that onResume shows the success dialog only if the PIN flow sets it
            // again.
            Constants.g_isChanged = false;
            // Example extra: address ADDR, amount "10" and the Klaytn chain give
            // "sendToAddress,ADDR,10,pibk".
            Intent intent = new Intent(this, Wallet_PinCode_Register_Activity.class);
            // action, address, amount and chain type are passed as one comma-separated value
            intent.putExtra("type_action", "sendToAddress," + address.trim() + "," + amount + "," + pibType);
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    @Override
    public void succeedGetArray(JSONArray jsonData) {
        // Only the fee request is expected here; other array replies are ignored.
        if (requestType.equals(REQUEST_GET_TRANSACTION_FEE)) {
            parsingTransactionFee(jsonData);
        }
    }

    @Override
    public void succeeded(JSONObject jsonData) {

    }

    @Override
    public void failed(String message, int statuscode) {
        // Any failure disables and greys send, whichever request failed, since requestType is not
        // checked here.
        linear_send.setEnabled(false);
        txt_send.setTextColor(getColor(R.color.light_gray));
    }
}
