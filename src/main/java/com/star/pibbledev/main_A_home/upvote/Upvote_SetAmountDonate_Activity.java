/*
 * Lets the user choose how many PIB to give toward a post's funding goal and hands that choice to
 * the PIN code screen. Intent extras give the post, the funding goal, the amount raised and an
 * optional fixed price, and a fixed price locks the amount controls. The seekbar, the text field
 * and the min/max buttons feed one another: seekbar changes rewrite the text, and text changes
 * decide whether the upvote button is enabled. A balances request sets the seekbar's maximum to
 * the available PIB, refreshing the access token first when it has expired. After returning from
 * the PIN flow, a shared changed flag triggers a success dialog that closes the screen.
 */
package com.star.pibbledev.main_A_home.upvote;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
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

import java.math.BigDecimal;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Upvote_SetAmountDonate_Activity extends BaseActivity implements View.OnClickListener, RequestListener {
    //view
    ProgressBar progressbar_goal;
    LinearLayout linear_min, linear_max;
    EditText edt_brush;
    TextView txt_balance, txt_currentAmount, txt_goal;
    SeekBar seekbar;
    Button btn_upvote, btn_cancel;


    //data
    private static final String REQUEST_GET_BALANCES = "request_get_balances";
    private String requestType;
    /**
     * currentPrice of -1 means no fixed price, so the amount is free to choose; any other value
     * locks the amount controls and sets the step for the seekbar.
     */
    int postId = -1, promotionId = -1, currentPrice = -1, fundingGoal = 0, fundingRaised = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upvote_donate_setamount);
        setLightStatusBar();

        progressbar_goal = findViewById(R.id.progressbar_goal);
        linear_min = findViewById(R.id.linear_min);
        linear_min.setOnClickListener(this);
        linear_max = findViewById(R.id.linear_max);
        linear_max.setOnClickListener(this);
        edt_brush = findViewById(R.id.edt_brush);
        txt_balance = findViewById(R.id.txt_balance);
        txt_currentAmount = findViewById(R.id.txt_currentAmount);
        txt_goal = findViewById(R.id.txt_goal);
        seekbar = findViewById(R.id.upvote_seekbar);
        btn_upvote = findViewById(R.id.btn_upvote);
        btn_upvote.setOnClickListener(this);
        btn_cancel = findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(this);

        Intent intent = getIntent();
        postId = intent.getIntExtra("post_id", -1);
        promotionId = intent.getIntExtra("promotion_id", -1);
        currentPrice = intent.getIntExtra("current_price", -1);
        fundingGoal = intent.getIntExtra("funding_goal", 0);
        fundingRaised = intent.getIntExtra("funding_raised", 0);

        // These four controls can only be used when there is no fixed price; with a fixed price
        // the amount comes from the seekbar's programmatic progress or falls back to currentPrice
        // on upvote.
        edt_brush.setEnabled(currentPrice == -1);
        seekbar.setEnabled(currentPrice == -1);

        linear_min.setEnabled(currentPrice == -1);
        linear_max.setEnabled(currentPrice == -1);

        txt_currentAmount.setText(String.format(Locale.KOREA, "%d%s", fundingRaised, getString(R.string.pib)));
        txt_goal.setText(String.format(Locale.KOREA, "%d%s", fundingGoal, getString(R.string.pib)));
        // The bar's max is the goal and its progress the raised amount, so fundingGoal 1000 with
        // fundingRaised 700 shows the bar 70% full.
        progressbar_goal.setMax(fundingGoal);
        progressbar_goal.setProgress(fundingRaised);
        edt_brush.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The button is enabled only for a non-zero value no larger than what is still
                // missing: with goal 1000 and raised 700, 300 enables it, while 301 or 0 disables
                // it.
                if (s.length() <= 0) {
                    setAction(false);
                } else {
                    int value = Integer.parseInt(s.toString());
                    setAction(value <= (fundingGoal - fundingRaised) && value != 0);
                }
            }
        });
        edt_brush.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        // Enter copies the typed number into the seekbar, or resets both to 0 when
                        // the field is empty; returning true consumes the key so it goes no
                        // further.
                        case KeyEvent.KEYCODE_ENTER:
                            if (edt_brush.length() > 0) {
                                int value = Integer.parseInt(edt_brush.getText().toString());
                                seekbar.setProgress(value);
                            } else {
                                edt_brush.setText("0");
                                seekbar.setProgress(0);
                            }
                            return true;
                        default:
                            break;
                    }
                }
                return false;
            }
        });
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // The setText below fires the text watcher, which calls setAction again with its
                // own rule, so the watcher's result is the one left on the button.
                if (currentPrice != -1) {
                    setAction(i >= currentPrice);
                    // snap down to a whole multiple of the fixed price
                    i = (i / currentPrice) * currentPrice;
                }
                edt_brush.setText(String.valueOf(i));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        getBalances();
    }

    /**
     * Enabling or disabling also swaps the text color between the main color and charcoal, so the
     * button's look matches its state.
     */
    private void setAction(boolean enabled) {
        btn_upvote.setEnabled(enabled);
        if (enabled) {
            btn_upvote.setTextColor(getColor(R.color.colorMain));
        } else {
            btn_upvote.setTextColor(getColor(R.color.charcoal));
        }
    }

    private void getBalances() {
        requestType = REQUEST_GET_BALANCES;//-- check token.
        // With a live token the balances are fetched directly; otherwise a refresh is requested,
        // and succeeded retries getBalances once the new token is saved.
        if (Utility.isLifeToken(this)) {
            String token = Utility.getReadPref(this).getStringValue("access_token");

            ServerRequest.getSharedServerRequest().getBalances(this, this, token);
        } else {
            Utility.requestRefreshToken(this, this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is set by succeeded; when it is on, the screen marks the change as a funding
        // donation, shows a non-cancelable success dialog and closes when OK is pressed.
        if (Constants.g_isChanged) {
            Constants.g_isChangedType = "funding_donated";
            AlertVerticalDialog dialog = new AlertVerticalDialog(this, null, getString(R.string.paid_successfully), null, getString(R.string.ok), R.color.colorMain, R.color.colorMain) {
                @Override
                public void onClickButton(int value) {
                    finish();
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    dismiss();
                }
            };
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            dialog.show();
            dialog.setCancelable(false);
        }
    }

    @Override
    public void onBackPressed() {
        // The fade animation is applied on every exit path, matching cancel and the dialog.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void onClick(View view) {
        if (view == btn_cancel) {
            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        } else if (view == linear_min) {
            // A one-element array lets the anonymous listener write the running value, since the
            // lambda-like inner class can only capture effectively final locals.
            final int[] animValue = {0};
            animValue[0] = seekbar.getProgress();

            // Over one second the bar bounces from its current progress down to 0, and each frame
            // goes through onProgressChanged, so the text and button follow.
            ValueAnimator animator = ValueAnimator.ofInt(animValue[0], 0);
            animator.setDuration(1000);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    animValue[0] = (int) valueAnimator.getAnimatedValue();
                    seekbar.setProgress(animValue[0]);
                }
            });
            animator.setInterpolator(new BounceInterpolator());
            animator.start();
        } else if (view == linear_max) {
            final int[] animValue = {0};
            animValue[0] = seekbar.getProgress();

            // Same animation as the min button, but towards the seekbar's max, which is the
            // available balance once it has loaded.
            ValueAnimator animator = ValueAnimator.ofInt(animValue[0], seekbar.getMax());
            animator.setDuration(1000);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    animValue[0] = (int) valueAnimator.getAnimatedValue();
                    seekbar.setProgress(animValue[0]);
                }
            });
            animator.setInterpolator(new BounceInterpolator());
            animator.start();
        } else if (view == btn_upvote) {
            String amount = edt_brush.getText().toString();
            // With a fixed price and an empty field, the fixed price itself is used as the amount.
            if (amount.isEmpty() && currentPrice != -1) {
                amount = String.valueOf(currentPrice);
            }
            Intent intent = new Intent(this, Wallet_PinCode_Register_Activity.class);
            // The PIN screen receives one comma-separated string: the action name, post id, fixed
            // price (-1 if none), amount and the PIB label, for example
            // request_funding_upvote,12,-1,300 followed by that label.
            intent.putExtra("type_action", String.format(Locale.KOREA, "%s,%d,%d,%d,%s",
                    "request_funding_upvote", postId, currentPrice, Integer.parseInt(amount), getString(R.string.pib)));
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    @Override
    public void succeeded(JSONObject jsonObject) {
        // A live token means this reply is a request result, so the screen records a change and
        // closes; otherwise the reply carries a refreshed token, which is saved before the pending
        // request is retried.
        if (Utility.isLifeToken(this)) {
            Constants.g_isChanged = true;
            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

        } else {
            Utility.saveRefreshToken(this, jsonObject);
            if (REQUEST_GET_BALANCES.equals(requestType)) {
                getBalances();
            }
        }
    }

    @Override
    public void succeedGetArray(JSONArray jsonArray) {
        if (jsonArray == null) {
            return;
        }
        // Stays "0" when no PIB entry exists, giving the seekbar a max of 0; if several entries
        // are PIB, the last one wins.
        String availableBalance = "0";

        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                String symbol = jsonObject.optString("symbol");

                if (symbol.equals("PIB")) {
                    String available = jsonObject.optString("available");
                    // The available amount is parsed as a BigDecimal and formatted with the
                    // pattern "#" so that Integer.parseInt below gets a whole number.
                    availableBalance = StringFormatter.formatBigDecimal(new BigDecimal(available), "#");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        seekbar.setMax(Integer.parseInt(availableBalance));
        txt_balance.setText(String.format("%s %s", availableBalance, getString(R.string.pib)));
        // With a fixed price, the button is enabled only when the balance covers it, for example
        // price 50 against a balance of 40 disables it.
        if (currentPrice != -1) {
            setAction(currentPrice <= Integer.parseInt(availableBalance));
        }
    }


    @Override
    public void failed(String error, int errorCode) {
        // A live token means the server rejected the request itself, so its error is parsed and
        // shown; otherwise the failure is checked as a lost network connection.
        if (Utility.isLifeToken(this)) {
            Utility.parseError(this, error);
        } else {
            Utility.isNetworkOffline(this);
        }
    }
}
