/*
 * Lets the user pick how many PIB to put toward a funding goal, then passes that choice to
 * WalletPinCodeRegisterActivity as a comma-joined "type_action" extra. onCreate reads the post,
 * price and funding figures from the launching Intent, draws the goal progress, links an amount
 * field and a seek bar that mirror each other, and starts a balance fetch. When the balances
 * arrive, succeedGetArray caps the seek bar and leftRaise at the PIB balance. The static
 * Constants.g_isChanged flag links screens: if it is true when onResume runs, a success dialog is
 * shown and closing it ends this screen. When a fixed price is passed in, the amount cannot be
 * edited and only the balance check decides whether the upvote button works.
 */
package com.star.pibbledev.main_A_home.upvote;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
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
import com.star.pibbledev.wallet.H_PinCode.WalletPinCodeRegisterActivity;

import java.math.BigDecimal;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpvoteSetAmountDonateActivity extends BaseActivity implements View.OnClickListener, RequestListener {

    /**
     * Stored in m_requestType so that succeeded knows to repeat the balance fetch after a token
     * refresh.
     */
    private static final String REQUEST_GET_BALANCES = "request_get_balances";

    ProgressBar progressbar_goal;
    RelativeLayout relative_min;
    EditText edt_brush;

    TextView txt_balance;
    TextView txt_currentAmount;
    TextView txt_goal;
    SeekBar seekbar;
    Button btn_min;
    Button btn_max;
    Button btn_upvote;
    Button btn_cancel;

    int userPIB;
    int postId;
    int promotionId;
    /**
     * -1 means no fixed price was passed; any other value locks the amount to this price.
     */
    int earlyBirdPrice;
    int fundingGoal;
    int fundingRaised;
    /**
     * Goal minus raised, later lowered to the PIB balance if that is smaller; it is the cap for
     * the field and the Max button. Example: goal 1000, raised 700 gives 300, and a balance of 120
     * lowers it to 120.
     */
    int leftRaise;

    private String m_requestType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upvote_donate_setamount);
        setLightStatusBar();

        progressbar_goal = (ProgressBar) findViewById(R.id.progressbar_goal);
        relative_min = (RelativeLayout) findViewById(R.id.relative_min);
        edt_brush = (EditText) findViewById(R.id.edt_brush);
        txt_balance = (TextView) findViewById(R.id.txt_balance);
        txt_currentAmount = (TextView) findViewById(R.id.txt_currentAmount);
        txt_goal = (TextView) findViewById(R.id.txt_goal);
        seekbar = (SeekBar) findViewById(R.id.upvote_seekbar);
        btn_min = (Button) findViewById(R.id.btn_min);
        btn_min.setOnClickListener(this);
        btn_max = (Button) findViewById(R.id.btn_max);
        btn_max.setOnClickListener(this);
        btn_upvote = (Button) findViewById(R.id.btn_upvote);
        btn_upvote.setOnClickListener(this);
        btn_cancel = (Button) findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(this);

        // A missing "post_id", "promotion_id" or "current_price" extra reads as -1, while missing
        // funding figures read as 0.
        postId = getIntent().getIntExtra("post_id", -1);
        promotionId = getIntent().getIntExtra("promotion_id", -1);
        earlyBirdPrice = getIntent().getIntExtra("current_price", -1);
        fundingGoal = getIntent().getIntExtra("funding_goal", 0);
        fundingRaised = getIntent().getIntExtra("funding_raised", 0);
        leftRaise = fundingGoal - fundingRaised;


        // Fixed-price mode shows the price in a disabled field and hides the seek bar and the Min
        // row; SeekBarListener also ignores changes in this mode.
        if (earlyBirdPrice != -1) {
            edt_brush.setText(String.valueOf(earlyBirdPrice));
            edt_brush.setEnabled(false);
            seekbar.setVisibility(View.GONE);
            relative_min.setVisibility(View.GONE);
        }

        txt_currentAmount.setText(String.format(Locale.KOREA, "%d%s", fundingRaised, getString(R.string.pib)));
        txt_goal.setText(String.format(Locale.KOREA, "%d%s", fundingGoal, getString(R.string.pib)));

        // The bar's max is the goal, so it fills in proportion to raised/goal.
        progressbar_goal.setMax(fundingGoal);
        progressbar_goal.setProgress(fundingRaised);

        // The listeners are attached after the fixed price was written, so that setText does not
        // run the watcher.
        edt_brush.addTextChangedListener(new BrushTextWatcher());
        seekbar.setOnSeekBarChangeListener(new SeekBarListener());

        // The fetch is asynchronous; the seek bar max stays at its layout value until
        // succeedGetArray runs.
        getBalances();
    }

    /**
     * The text colour tracks the enabled state so that a disabled button looks inactive.
     */
    private void setButtonEnable(boolean enable) {
        btn_upvote.setEnabled(enable);
        if (enable)
            btn_upvote.setTextColor(getColor(R.color.colorMain));
        else btn_upvote.setTextColor(getColor(R.color.charcoal));
    }

    /**
     * Offline, it returns without any retry. With an expired token it asks for a refresh instead,
     * and succeeded calls this method again once the new token is saved.
     */
    private void getBalances() {
        if (Utility.isOnNetwork(this) == false) {
            return;
        }

        // Set before both branches so that the refresh callback can tell what to retry.
        m_requestType = REQUEST_GET_BALANCES;

        if (Utility.isLifeToken(this)) {
            String authToken = Utility.getReadPref(this).getStringValue("access_token");

            ServerRequest.getSharedServerRequest().getBalances(this, this, authToken);
        } else {
            Utility.requestRefreshToken(this, this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // g_isChangedType is set to "funding_donated" so other screens reading the shared flag can
        // tell what changed. The dialog cannot be cancelled, so only its button dismisses it and
        // finishes the activity.
        if (Constants.g_isChanged) {
            Constants.g_isChangedType = "funding_donated";
            final AlertVerticalDialog alertVerticalDialog = new AlertVerticalDialog(UpvoteSetAmountDonateActivity.this, null, getString(R.string.paid_successfully), null, getString(R.string.ok), R.color.colorMain, R.color.colorMain) {
                @Override
                public void onClickButton(int value) {
                    //Dialog dismiss
                    finish();
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    dismiss();
                }
            };
            if (alertVerticalDialog.getWindow() != null) {
                alertVerticalDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            alertVerticalDialog.show();
            alertVerticalDialog.setCancelable(false);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void onClick(View v) {
        if (v == btn_cancel) {
            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        } else if (v == btn_min) {
            // Text "0" makes the watcher turn the upvote button off, because the parsed value is
            // 0.
            edt_brush.setText(getString(R.string.num_0));
            seekbar.setProgress(0);
        } else if (v == btn_max) {
            // leftRaise has already been lowered to the balance if the balance is smaller, so Max
            // never goes above what the user holds.
            edt_brush.setText(String.valueOf(leftRaise));
            seekbar.setProgress(leftRaise);
        } else if (v == btn_upvote) {
            if (Utility.isOnNetwork(this)) {
                // The field holds grouped digits such as "1,500", so the commas are removed before
                // parsing.
                String amount = edt_brush.getText().toString().replace(",", "");

                Intent intent = new Intent(this, WalletPinCodeRegisterActivity.class);
                // Example: post 42, no fixed price and an amount of "1,500" give
                // "request_funding_upvote,42,-1,1500," followed by the PIB unit string. An amount
                // that cannot be parsed becomes 0.
                intent.putExtra("type_action", String.format(Locale.KOREA, "%s,%d,%d,%d,%s",
                        "request_funding_upvote",
                        postId,
                        earlyBirdPrice,
                        Utils.tryParseInt0(amount),
                        getString(R.string.pib)));
                startActivity(intent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        }
    }

    @Override
    public void succeeded(JSONObject objResult) {
        // With a live token, an object result is treated as a finished request: the shared flag is
        // set and the screen closes. Otherwise the object is a token refresh response, which is
        // saved before the pending balance fetch is retried.
        if (Utility.isLifeToken(this)) {
            Constants.g_isChanged = true;
            finish();

            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        } else {
            Utility.saveRefreshToken(this, objResult);

            if (REQUEST_GET_BALANCES.equals(m_requestType)) {
                getBalances();
            }
        }
    }

    @Override
    public void succeedGetArray(JSONArray objResult) {
        if (objResult == null) {
            return;
        }
        String strBalance = "0";
        // Only the entry whose symbol is "PIB" is used; if several match, the last one wins. If
        // none match, the balance stays "0".
        for (int index = 0; index < objResult.length(); index++) {
            try {
                JSONObject object = (JSONObject) objResult.get(index);
                if (object.optString("symbol").equals("PIB")) {
                    // The "available" value is reduced to a whole number with pattern "#" so that
                    // tryParseInt0 can read it.
                    strBalance = StringFormatter.formatBigDecimal(new BigDecimal(object.optString("available")), "#");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The seek bar can reach neither the remaining goal nor the balance. Example: balance 120
        // and leftRaise 300 give a max of 120.
        int sbfromMax = Math.min(Utils.tryParseInt0(strBalance), leftRaise);
        seekbar.setMax(sbfromMax);
        userPIB = Utils.tryParseInt0(strBalance);
        txt_balance.setText(String.format("%s : %s PIB", getString(R.string.your_pib_balance), strBalance));

        if (userPIB < leftRaise) {
            leftRaise = userPIB;
        }

        // A fixed price needs enough balance: price 50 with a balance of 40 leaves upvote
        // disabled.
        if (earlyBirdPrice != -1) {
            setButtonEnable(earlyBirdPrice <= Utils.tryParseInt0(strBalance));
        } else {
            // With a zero balance and no fixed price, every input is locked.
            if (userPIB == 0) {
                edt_brush.setEnabled(false);
                btn_min.setEnabled(false);
                btn_max.setEnabled(false);
                setButtonEnable(false);
            }
        }
    }

    @Override
    public void failed(String strError, int errorCode) {
        Utility.parseError(this, strError);
    }

    /**
     * Clamps typed amounts to leftRaise, adds grouping commas and moves the seek bar to match. The
     * amount field remembers the text last written here, so the re-entrant call caused by setText
     * returns early instead of looping.
     */
    private class BrushTextWatcher implements TextWatcher {

        String amount = "";

        @Override
        public void afterTextChanged(Editable s) {
            if (edt_brush.getText().toString().replace(",", "").length() == 0) {
                seekbar.setProgress(0);
            } else {
                // setProgress can call SeekBarListener, which writes plain digits; this watcher
                // then formats them again.
                seekbar.setProgress(Utils.tryParseInt0(edt_brush.getText().toString().replace(",", "")));
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (TextUtils.isEmpty(edt_brush.getText().toString()))
                return;

            if (edt_brush.getText().toString().equals(amount))
                return;

            if (edt_brush.length() > 0) {
                setButtonEnable(true);
                int val = Utils.tryParseInt0(edt_brush.getText().toString().replace(",", ""));
                // A value over the cap is replaced with the cap. Example: leftRaise 120 and typed
                // 500 give 120.
                if (leftRaise < val) {
                    edt_brush.setText(String.valueOf(leftRaise));
                } else if (val == 0) {
                    setButtonEnable(false);
                }
            } else {
                setButtonEnable(false);
            }

            // Example: "1500" becomes "1,500", and the cursor is moved to the end so typing goes
            // on after the last digit.
            amount = makeComma(edt_brush.getText().toString().replace(",", ""));
            edt_brush.setText(amount);
            Selection.setSelection(edt_brush.getText(), amount.length());
        }

        private String makeComma(String amount) {
            // Empty text returns early, because new BigDecimal("") would throw.
            if (amount.length() == 0) {
                return "";
            }

            BigDecimal bigDecimal = new BigDecimal(amount);
            return StringFormatter.formatBigDecimal(bigDecimal, "#,##0");
        }
    }

    private class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            // The seek bar is hidden in fixed-price mode, and returning here keeps it from
            // overwriting the price.
            if (earlyBirdPrice != -1) {
                return;
            }
            edt_brush.setText(String.valueOf(i));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    }
}
