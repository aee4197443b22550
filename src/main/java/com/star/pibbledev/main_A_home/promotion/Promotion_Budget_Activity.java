/*
 * Budget step of the promotion flow: the user enters a daily PIB budget and a number of days, and
 * Next is enabled only when both are in range and their product is below the user's PIB balance.
 * The balance comes from the "me" profile request sent in onCreate; succeeded either parses it or
 * saves a refreshed token and asks again. Both text watchers and the balance parser call
 * setEnableButton, which also updates the total-cost and reach summaries. Next stores the total
 * budget and the duration in Utility.mainFeedParams and opens the review screen.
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
import com.star.pibbledev.R;
import com.star.pibbledev.services.global.StringFormatter;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.network.RequestListener;
import com.star.pibbledev.services.network.ServerRequest;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Promotion_Budget_Activity extends BaseActivity implements View.OnClickListener, RequestListener
{
    ImageButton img_back;
    LinearLayout linear_next;
    ProgressBar progressbar;
    TextView txt_budget, txt_reach, txt_balance, txt_done;
    EditText edt_budget, edt_duration;

    /**
     * Whole PIB available, truncated from the server value; it stays 0 until the balance arrives,
     * so no positive total can pass the check and Next stays disabled.
     */
    int mAvailablePIB;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promotion_budget);
        setLightStatusBar();

        img_back           = (ImageButton) findViewById(R.id.img_back);
        linear_next        = (LinearLayout) findViewById(R.id.linear_next);
        progressbar        = (ProgressBar) findViewById(R.id.progressbar);
        txt_budget         = (TextView) findViewById(R.id.txt_budget);
        txt_reach          = (TextView) findViewById(R.id.txt_reach);
        txt_balance        = (TextView) findViewById(R.id.txt_balance);
        txt_done           = (TextView) findViewById(R.id.txt_done);
        edt_budget         = (EditText) findViewById(R.id.edt_budget);
        edt_duration       = (EditText) findViewById(R.id.edt_duration);

        img_back.setOnClickListener(this);
        linear_next.setOnClickListener(this);

        // "0" fails the range checks, so Next starts disabled and the summaries read zero.
        setEnableButton("0", "0");
        
        edt_budget.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Each watcher reads both fields, so editing either one revalidates the full rule.
                String budget = edt_budget.getText().toString();
                String duration = edt_duration.getText().toString();

                setEnableButton(budget, duration);
            }
        });
        
        edt_duration.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String budget = edt_budget.getText().toString();
                String duration = edt_duration.getText().toString();

                setEnableButton(budget, duration);
            }
        });
        
        getBalance();
    }

    private void setEnableButton(String budgetValue, String durationValue)
    {
        try {
            // This step shows progress 2 of 3 when valid and 1 otherwise; the destination step
            // uses 0 and 1.
            progressbar.setMax(3);

            int maxBudget = 100000;
            int minBudget = 100;

            int maxDuration = 30;
            int minDuration = 1;

            // Budget must be 100 to 100000 and duration 1 to 30, both inclusive, and the total
            // must be strictly below the balance; e.g. 500 × 7 = 3500 needs a balance of at least
            // 3501. An empty field short-circuits to the disabled branch before any parsing.
            if(budgetValue.length() > 0 && ( maxBudget >= Float.parseFloat(budgetValue) && Float.parseFloat(budgetValue) >= minBudget ) && durationValue.length() > 0 && (maxDuration >= Float.parseFloat(durationValue) && Float.parseFloat(durationValue) >= minDuration) && (Integer.parseInt(budgetValue) * Integer.parseInt(durationValue) < mAvailablePIB)) {
                linear_next.setEnabled(true);
                txt_done.setTextColor(getColor(R.color.colorMain));
                progressbar.setProgress(2, true);

            } else {
                linear_next.setEnabled(false);
                txt_done.setTextColor(getColor(R.color.light_gray));
                progressbar.setProgress(1, true);
            }

            // An empty or non-integer field throws here, which is caught below, so the summary
            // texts keep their previous values.
            int budget_int = Integer.parseInt(budgetValue);
            int duration_int = Integer.parseInt(durationValue);

            // Total cost over the whole run, e.g. 200 PIB × 5 days = 1000.
            int totalPriceOfMedia = budget_int * duration_int;

            String budget_str = StringFormatter.formatDouble(totalPriceOfMedia, "#,###,###.#");

            String duration_str = String.format(Locale.KOREA, "%s / %d %s", getString(R.string.pib), duration_int, getString(R.string.days));

            txt_budget.setText(String.format("%s %s", budget_str, duration_str));

            // Reach is estimated as total/30 to total/10; e.g. 1000 gives "33.3 ~ 100".
            double minReach = (double) totalPriceOfMedia / 30;

            String minReach_str = StringFormatter.formatDouble(minReach, "#,###,###.#");

            double maxReach = (double) totalPriceOfMedia / 10;

            String maxReach_str = StringFormatter.formatDouble(maxReach, "#,###,###.#");

            txt_reach.setText(String.format("%s ~ %s", minReach_str, maxReach_str));

        } catch (NumberFormatException e){

            System.out.println("Not a valid float number");

        }
    }

    private void getBalance()
    {
        if(Utility.isLifeToken(this))
        {
            String   token = Utility.getReadPref(Promotion_Budget_Activity.this).getStringValue("access_token");

            ServerRequest.getSharedServerRequest().getProfileFromUsername(Promotion_Budget_Activity.this, this, token, "me");

        } else {

            Utility.requestRefreshToken(this, this);
        }
    }

    private void parsingBalance(JSONObject data)
    {
        // A missing or empty "balances" array leaves mAvailablePIB at 0.
        if(data == null) return;

        JSONArray balanceArray = data.optJSONArray("balances");

        if(balanceArray == null || balanceArray.length() <= 0) return;

        for(int i=0;i< balanceArray.length();i++)
        {
            try {

                JSONObject result = (JSONObject) balanceArray.get(i);

                String symbol = result.optString("symbol");

                // Only the entry whose symbol is exactly "PIB" is used.
                if ("PIB".equals(symbol))
                {
                    String available = result.optString("available");

                    // The fraction is dropped, e.g. "1234.9" becomes 1234.
                    mAvailablePIB = (int) Float.parseFloat(available);

                    txt_balance.setText(String.format("%s %s", getString(R.string.your_pib_balance), StringFormatter.formatDouble(Float.parseFloat(available), "#,###,###.#")));

                    // Revalidates the inputs already typed, since they may now fit within the
                    // balance that just arrived.
                    setEnableButton(edt_budget.getText().toString(), edt_duration.getText().toString());
                }

            } catch (JSONException e) {

                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition( R.anim.trans_finish_out, R.anim.trans_finish_in );
    }

    @Override
    public void onClick(View view)
    {
        if(view == img_back)
        {
            finish();
            overridePendingTransition( R.anim.trans_finish_out, R.anim.trans_finish_in );
        }
        else if(view == linear_next)
        {
            // The stored promotionBudget is the total over all days, not the daily amount; the
            // duration is stored separately.
            Utility.mainFeedParams.promotionBudget = Integer.parseInt(edt_budget.getText().toString()) * Integer.parseInt(edt_duration.getText().toString());
            Utility.mainFeedParams.promotionDuration = Integer.parseInt(edt_duration.getText().toString());

            Intent intent = new Intent(this, Promotion_Review_Activity.class);
            startActivity(intent);
            overridePendingTransition( R.anim.trans_in, R.anim.trans_out );
        }
    }

    @Override
    public void succeeded(JSONObject data)
    {
        // With a live token the response is the profile; otherwise it is refresh data, which is
        // saved before the profile is requested again.
        if(Utility.isLifeToken(this))
        {
            parsingBalance(data);
        } else {

            Utility.saveRefreshToken(this, data);
            getBalance();
        }
    }

    @Override
    public void succeedGetArray(JSONArray data) {

    }

    /**
     * On failure the balance stays at 0, so Next cannot be enabled.
     */
    @Override
    public void failed(String errorString, int errorCode) {

    }
}
