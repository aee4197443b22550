/*
 * Collects a daily PIB amount and a number of days for a promotion, checks them against the user's
 * available PIB balance, and opens the review screen. It stores the total in the shared feed
 * parameters before opening that screen. Both text fields get watchers that call setEnableButton
 * on every edit, and onCreate also asks for the user's profile so that the balance can arrive
 * later through succeeded. succeeded either parses the balance or saves a refreshed token and
 * retries getBalance. Parsing the balance updates mAvailablePIB and re-runs setEnableButton. While
 * mAvailablePIB is still 0, the balance test in setEnableButton fails, so the next button stays
 * disabled.
 */
package com.star.pibbledev.main_A_home.promotion;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.star.pibbledev.A_PIBBLE_BASE.BaseActivity;
import com.star.pibbledev.A_base.Globals;
import com.star.pibbledev.R;
import com.star.pibbledev.services.global.StringFormatter;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.network.RequestListener;
import com.star.pibbledev.services.network.ServerRequest;
import com.star.pibbledev.utils.Utils;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromotionBudgetActivity extends BaseActivity implements View.OnClickListener, RequestListener {

    ImageButton     img_back;
    LinearLayout    linear_next;
    TextView        txt_budget, txt_reach;
    TextView        txt_done;
    TextView        txt_balance;
    EditText        edt_budget, edt_duration;
    ProgressBar     progressbar;

    /**
     * Whole-number part of the PIB "available" balance; stays 0 until parsingBalance finds a PIB
     * entry.
     */
    int             mAvailablePIB;

    @Override protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promotion_budget);
        setLightStatusBar();

        img_back = findViewById(R.id.img_back);
        img_back.setOnClickListener(this);
        linear_next = findViewById(R.id.linear_next);
        linear_next.setOnClickListener(this);
        progressbar = findViewById(R.id.progressbar);
        txt_budget = findViewById(R.id.txt_budget);
        txt_reach = findViewById(R.id.txt_reach);
        txt_balance = findViewById(R.id.txt_balance);
        txt_done = findViewById(R.id.txt_done);
        edt_budget = findViewById(R.id.edt_budget);
        edt_duration = findViewById(R.id.edt_duration);

        BudgetTextWatcher budgetTextWatcher = new BudgetTextWatcher();
        edt_budget.addTextChangedListener(budgetTextWatcher);
        DurationTextWatcher durationTextWatcher = new DurationTextWatcher();
        edt_duration.addTextChangedListener(durationTextWatcher);

        // Starting from "0" and "0" leaves the button disabled, shows progress 1 of 3 and zeroes
        // both labels before any input.
        setEnableButton("0", "0");
        // The reply is asynchronous and reaches succeeded, which may call setEnableButton again.
        getBalance();
    }

    /**
     * Reads both fields rather than only the edited one, because the enable rule depends on their
     * product.
     */
    private class BudgetTextWatcher implements TextWatcher {
        @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override public void afterTextChanged(Editable s) {
            setEnableButton(edt_budget.getText().toString(), edt_duration.getText().toString());
        }
    }

    private class DurationTextWatcher implements TextWatcher {
        @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override public void afterTextChanged(Editable s) {
            setEnableButton(edt_budget.getText().toString(), edt_duration.getText().toString());
        }
    }

    /**
     * Enables next only when budget is 100 to 100000 and duration is 1 to 30, and the whole-number
     * product is strictly below mAvailablePIB. For example, budget 500 and duration 10 with a
     * balance of 6000 gives 5000 < 6000, so the button is enabled and progress shows 2 of 3. A
     * balance of exactly 5000 fails. The labels are refreshed in every case.
     */
    private void setEnableButton(String budget, String duration) {
        try {
            progressbar.setMax(3);

            // The length checks stop empty text from passing the range tests, which use float
            // parsing, while the balance product uses integer parsing.
            if (budget.length() > 0 && Utils.tryParseFloat0(budget) <= 100000 && Utils.tryParseFloat0(budget) >= 100 &&
                    duration.length() > 0 && Utils.tryParseFloat0(duration) <= 30 && Utils.tryParseFloat0(duration) >= 1 && Utils.tryParseInt0(budget) * Utils.tryParseInt0(duration) < mAvailablePIB) {
                linear_next.setEnabled(true);
                txt_done.setTextColor(getColor(R.color.colorMain));
                progressbar.setProgress(2, true);
            } else {
                linear_next.setEnabled(false);
                txt_done.setTextColor(getColor(R.color.app_text_sub2));
                progressbar.setProgress(1, true);
            }

            int budgetInt = Utils.tryParseInt0(budget);
            int durationInt = Utils.tryParseInt0(duration);

            // Budget 500 and duration 10 show as "5,000" followed by the PIB label, "/ 10" and the
            // days label.
            String pibString = StringFormatter.formatDouble(budgetInt * durationInt, "#,###,###.#");
            String durationString = String.format(Locale.KOREA, "%s / %d %s", getString(R.string.pib), durationInt, getString(R.string.days));
            txt_budget.setText(String.format("%s %s", pibString, durationString));

            // Estimated reach range derived from the total budget
            double total = (double) budgetInt * durationInt;
            // The double cast keeps the division from truncating: a total of 5000 gives 5000/30 ≈
            // 166.67 to 5000/10 = 500.
            String reachFrom = StringFormatter.formatDouble(total / 30.0, "#,###,###.#") ;
            String reachTo = StringFormatter.formatDouble(total / 10.0, "#,###,###.#") ;
            txt_reach.setText(String.format("%s ~ %s", reachFrom, reachTo));

        } catch (NumberFormatException nfe) {
            // Only NumberFormatException is caught; the labels may then be left partly updated.
            System.out.println("Not a valid float number");
        }
    }

    /**
     * Offline it returns without a request. With a live token it asks for the "me" profile;
     * otherwise it refreshes the token, and succeeded calls this method again.
     */
    private void getBalance() {
        if (!Utility.isOnNetwork(this)) return;

        if (Utility.isLifeToken(this)) {
            String accessToken = Utility.getReadPref(this).getStringValue("access_token");
            ServerRequest.getSharedServerRequest().getProfileFromUsername(this, this, accessToken, "me");
        } else {
            Utility.requestRefreshToken(this, this);
        }
    }

    /**
     * Scans every entry in "balances" for symbol "PIB". Each match overwrites mAvailablePIB, so
     * the last one wins, while a missing or empty array leaves the balance unchanged.
     */
    private void parsingBalance(JSONObject jsonData) {
        if (jsonData == null) return;

        JSONArray jsonArray = jsonData.optJSONArray("balances");
        if (jsonArray != null && jsonArray.length() > 0) {

            for (int i=0; i<jsonArray.length(); i++) {
                try {
                    JSONObject object = (JSONObject) jsonArray.get(i);
                    String symbol = object.optString("symbol");
                    if ("PIB".equals(symbol)) {
                        String availableString = object.optString("available");
                        // The fractional part is dropped for the enable check but kept in the
                        // displayed text. The button state is recomputed with the new balance.
                        mAvailablePIB = (int) Utils.tryParseFloat0(availableString);
                        txt_balance.setText(String.format("%s : %s", getString(R.string.your_pib_balance), StringFormatter.formatDouble(Utils.tryParseFloat0(availableString), "#,###,###.#")));
                        setEnableButton(edt_budget.getText().toString(), edt_duration.getText().toString());
                    }
                } catch (JSONException e) { e.printStackTrace(); }
            }
        }
    }

    /**
     * Adds the finishing transition animation to the normal back behaviour.
     */
    @Override public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
    }

    @Override public void onClick(View v) {
        if (v == img_back) {
            finish();
            overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
        } else if (v == linear_next) {
            // Stores the total for the whole run, not the daily amount: 500 × 10 days is saved as
            // 5000, and the 10 days separately.
            Globals.mainFeedParams.promotionBudget = Utils.tryParseInt0(edt_budget.getText().toString()) * Utils.tryParseInt0(edt_duration.getText().toString());
            Globals.mainFeedParams.promotionDuration = Utils.tryParseInt0(edt_duration.getText().toString());
            startActivity(new Intent(this, PromotionReviewActivity.class));
            overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
        }
    }

    /**
     * The same callback receives both the profile reply and the token refresh reply, told apart by
     * whether the stored token is live at that moment.
     */
    @Override public void succeeded(JSONObject objResult) {
        if (Utility.isLifeToken(this)) {
            parsingBalance(objResult);
        } else {
            Utility.saveRefreshToken(this, objResult);
            getBalance();
        }
    }

    /**
     * No array replies are expected from the requests made here.
     */
    @Override public void succeedGetArray(JSONArray jsonArray) {

    }

    /**
     * A failed request leaves the balance and button state as they were.
     */
    @Override public void failed(String strError, int errorCode) {

    }
}
