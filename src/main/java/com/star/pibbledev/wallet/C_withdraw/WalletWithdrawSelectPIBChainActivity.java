/*
 * Lets the user pick the chain, PIB or PIBK, for a withdrawal, shows that chain's fee and the
 * amount left after it, then hands the choice to the PIN screen. onCreate reads the amount and
 * address extras and starts with pibType at NONE. changedCheckbox then keeps the two check boxes,
 * the send row and pibSymbol in step. Picking a chain calls getTransactionFee, and its array reply
 * reaches parsingTransactionFee through succeedGetArray. The static Constants flags
 * isClickedBottomMenu and g_isChanged are shared with other screens: onResume uses g_isChanged to
 * show the sent dialog, and otherwise routes to the PIN screen when the token is not live.
 */
package com.star.pibbledev.wallet.C_withdraw;

import android.content.Intent;
import android.graphics.Color;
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
import com.star.pibbledev.services.global.customView.alertview.AlertVerticalDialog;
import com.star.pibbledev.services.network.RequestListener;
import com.star.pibbledev.services.network.ServerRequest;
import com.star.pibbledev.utils.Utils;
import com.star.pibbledev.wallet.A_wallet_main.WalletHomeActivity;
import com.star.pibbledev.wallet.H_PinCode.WalletPinCodeRegisterActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 콘트랙트 종류 선택 화면
public class WalletWithdrawSelectPIBChainActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, RequestListener {
    ImageButton img_back;
    LinearLayout linear_invisible;
    CheckBox check_erc, check_klayth;
    LinearLayout linear_send, linear_klaytn, linear_erc, linear_transactionFee;
    TextView txt_send, txt_transactionFee, txt_transactionFeeUnit, txt_actualAmount, txt_actualAmountUnit;

    /**
     * The type codes that go into the type_action extra in onClick; NONE means no chain has been
     * chosen yet.
     */
    private static final String PIB_ERC = "pib";
    private static final String PIB_KLAYTN = "pibk";
    private static final String NONE = "none";
    /**
     * Changed only in onCheckedChanged, and only to a checked box's type, so once a chain is
     * picked it never goes back to NONE.
     */
    String pibType;
    String amount;
    String address;
    /**
     * "PIB" or "PIBK", set by changedCheckbox and matched against each fee entry's "symbol"; it is
     * null until a chain is chosen.
     */
    String pibSymbol;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_withdraw_select_pib_chain);

        setLightStatusBar();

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

        // The amount is kept as a string: it is parsed for the fee subtraction and passed on
        // unchanged in type_action; the address is trimmed only when it is sent.
        amount = getIntent().getStringExtra("value");
        address = getIntent().getStringExtra("address");
        pibType = NONE;

        // With pibType at NONE this clears both boxes and disables the send row, so nothing can be
        // sent before a chain is picked.
        changedCheckbox();
    }



    // 거래대금정보 요청
    private void getTransactionFee() {
        // Offline, no request is made and the fee views keep what they showed before.
        if (!Utility.isOnNetwork(this))
            return;

        // Without a live token a refresh is requested instead; its reply lands in the empty
        // succeeded(), so the fee is not asked for again after the refresh.
        if (Utility.isLifeToken(this)) {
            String accessToken = Utility.getReadPref(this).getStringValue("access_token");
            ServerRequest.getSharedServerRequest().getTransactionFee(this, this, accessToken);
        } else
            Utility.requestRefreshToken(this, this);
    }

    // 거래대금정보 파싱
    private void parsingTransactionFee(JSONArray objResult) {
        try {
            for (int i = 0; i < objResult.length(); i++) {
                JSONObject obj = (JSONObject) objResult.get(i);
                // Entries for other symbols are skipped; if none matches, the texts stay as they
                // were, but the fee row is still shown below.
                if (obj.optString("symbol").equals(pibSymbol)) {
                    txt_transactionFee.setText(obj.getString("withdrawal_fee"));
                    // Net amount is amount minus fee, formatted with the pattern "#.####", e.g.
                    // amount "10" and fee "0.5" give 9.5.
                    txt_actualAmount.setText(StringFormatter.formatDouble(Utils.tryParseDouble0(amount) - Utils.tryParseDouble0(obj.optString("withdrawal_fee")),"#.####"));
                    // The check reads back the formatted text, so it applies to the shown value;
                    // e.g. amount 0.3 and fee 0.5 give -0.2 and the send row is disabled and
                    // greyed.
                    if (Utils.tryParseDouble0(txt_actualAmount.getText().toString()) <= 0) {
                        linear_send.setEnabled(false);
                        txt_send.setTextColor(getColor(R.color.light_gray));
                    } else {
                        linear_send.setEnabled(true);
                        txt_send.setTextColor(getColor(R.color.colorMain));
                    }
                    txt_actualAmountUnit.setText(obj.getString("symbol"));
                    txt_transactionFeeUnit.setText(obj.getString("symbol"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        linear_transactionFee.setVisibility(View.VISIBLE);
    }

    /**
     * Choosing a chain enables sending before the fee arrives; parsingTransactionFee or failed may
     * disable it again.
     */
    private void changedCheckbox() {
        // setChecked here re-enters onCheckedChanged when a box changes state, which calls this
        // method again; that nested call finds the boxes already set, so the recursion stops.
        switch (pibType) {
            case PIB_ERC: {
                check_erc.setChecked(true);
                check_klayth.setChecked(false);
                linear_send.setEnabled(true);
                pibSymbol = "PIB";
                getTransactionFee();
                break;
            }
            case PIB_KLAYTN: {
                check_erc.setChecked(false);
                check_klayth.setChecked(true);
                linear_send.setEnabled(true);
                pibSymbol = "PIBK";
                getTransactionFee();
                break;
            }
            // There is no default case: a pibType other than these three leaves the views as they
            // are.
            case NONE: {
                check_erc.setChecked(false);
                check_klayth.setChecked(false);
                linear_send.setEnabled(false);
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unchecking does not change pibType, so changedCheckbox re-checks the current box; the
        // two boxes act as a pair of radio buttons and cannot both be cleared by tapping.
        if (buttonView == check_erc) {
            if (isChecked && !pibType.equals(PIB_ERC)) {
                pibType = PIB_ERC;
            }
            changedCheckbox();
        } else if (buttonView == check_klayth) {
            if (isChecked && !pibType.equals(PIB_KLAYTN)) {
                pibType = PIB_KLAYTN;
            }
            changedCheckbox();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Covers the screen with linear_invisible while it is in the background; onResume hides it
        // again.
        if (Constants.isClickedBottomMenu) {
            linear_invisible.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The send went through: OK goes back to the wallet home. Also shown by WalletWithdrawSelectToActivity.
     */
    static void showSentDialog(final BaseActivity activity) {
        // OK resets isClickedBottomMenu and returns to the wallet home with CLEAR_TOP, so the
        // activities above it are closed.
        AlertVerticalDialog dialog = new AlertVerticalDialog(activity, null, activity.getString(R.string.sent_successfully), null, activity.getString(R.string.ok), R.color.colorMain, R.color.colorMain) {
            @Override
            public void onClickButton(int position) {
                Constants.isClickedBottomMenu = false;
                Intent intent = new Intent(activity, WalletHomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
                dismiss();
            }
        };
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.show();
        // Not cancelable, so OK is the only way to close the dialog.
        dialog.setCancelable(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Utility.dismissKeyboard(this);
        // g_isChanged is cleared before the dialog is shown, so the dialog appears once per
        // change.
        if (Constants.g_isChanged) {
            Constants.g_isChanged = false;
            Constants.isClickedBottomMenu = true;
            linear_invisible.setVisibility(View.GONE);

            showSentDialog(this);
        } else {
            // A token that is no longer live sends the user to the PIN screen with is_expired set.
            if (Utility.isLifeToken(this)) {
                Constants.isClickedBottomMenu = true;
                linear_invisible.setVisibility(View.GONE);;
            } else {
                Constants.isClickedBottomMenu = false;
                Intent intent = new Intent(this, WalletPinCodeRegisterActivity.class);
                intent.putExtra("is_expired", true);
                startActivity(intent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Utility.dismissKeyboard(this);
        Constants.isClickedBottomMenu = false;
        finish();
        overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
    }

    @Override
    public void onClick(View v) {
        if (v == img_back) {
            Constants.isClickedBottomMenu = false;
            finish();
            overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
        } else if (v == linear_erc) {
            // Tapping a row only checks its box; the chain change itself happens in
            // onCheckedChanged.
            check_erc.setChecked(true);
        } else if (v == linear_klaytn) {
            check_klayth.setChecked(true);
        } else if (v == linear_send) {
            Constants.isClickedBottomMenu = false;
            Intent intent = new Intent(this, WalletPinCodeRegisterActivity.class);
            // The action is one comma-joined string, e.g. "sendToAddress,ADDR,10,pibk", so a comma
            // inside any field would shift the fields after it.
            intent.putExtra("type_action", "sendToAddress," + address.trim() + "," + amount + "," + pibType);
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    /**
     * Object replies, including a refreshed token, are ignored here.
     */
    @Override
    public void succeeded(JSONObject objResult) {

    }

    @Override
    public void succeedGetArray(JSONArray objResult) {
        parsingTransactionFee(objResult);
    }

    /**
     * Any failed fee request blocks sending until another chain pick gets a valid fee.
     */
    @Override
    public void failed(String strError, int errorCode) {
        linear_send.setEnabled(false);
        txt_send.setTextColor(getColor(R.color.light_gray));
    }
}
