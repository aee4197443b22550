/*
 * Keeps Next disabled until all five reward fields hold positive numbers. On Next it copies them
 * into a new FundingRewardModel on the shared Globals funding state and starts the fourth funding
 * screen. One watcher is attached to every field, so each edit re-checks all five at once. This
 * screen is not finished when the fourth one starts, so returning to it finds the typed values
 * intact. Globals.mainFeedParams.fundingModel must already exist before Next is tapped, since only
 * its rewardModel is assigned here.
 */
package com.star.pibbledev.main_C_add.funding.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.star.pibbledev.A_PIBBLE_BASE.BaseActivity;
import com.star.pibbledev.A_base.Globals;
import com.star.pibbledev.R;
import com.star.pibbledev.services.global.model.FundingRewardModel;
import com.star.pibbledev.utils.Utils;

/**
 * Reward tiers of a reward crowdfunding ("funding_reward_crowd"): the super early bird and early
 * bird tiers each have a price and a limited amount, the regular tier only a price. Next stores
 * them in Globals.mainFeedParams.fundingModel.rewardModel, which the post and team uploads send as
 * rewards[price|early_price|early_amount|super_early_price|super_early_amount], and goes on to the
 * fourth screen.
 */
public class CreatePostFundingThirdSetRewardActivity extends BaseActivity implements View.OnClickListener {

    ImageButton img_back;
    TextView txt_title, txt_next;
    LinearLayout linear_next;
    EditText edt_superEarlyPrice, edt_superEarlyAmount, edt_earlyPrice, edt_earlyAmount, edt_price;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_createpost_funding_third_setreward);

        setLightStatusBar();

        img_back = findViewById(R.id.img_back);
        img_back.setOnClickListener(this);

        txt_title = findViewById(R.id.txt_title);
        txt_title.setText(getString(R.string.post_funding));
        txt_next = findViewById(R.id.txt_next);
        linear_next = findViewById(R.id.linear_next);
        linear_next.setOnClickListener(this);

        edt_superEarlyPrice = findViewById(R.id.edt_superEarlyPrice);
        edt_superEarlyAmount = findViewById(R.id.edt_superEarlyAmount);
        edt_earlyPrice = findViewById(R.id.edt_earlyPrice);
        edt_earlyAmount = findViewById(R.id.edt_earlyAmount);
        edt_price = findViewById(R.id.edt_price);

        // A single watcher instance serves all five fields; it does not need to know which field
        // changed, because it re-reads them all on every edit.
        RewardTextWatcher watcher = new RewardTextWatcher();
        edt_superEarlyPrice.addTextChangedListener(watcher);
        edt_superEarlyAmount.addTextChangedListener(watcher);
        edt_earlyPrice.addTextChangedListener(watcher);
        edt_earlyAmount.addTextChangedListener(watcher);
        edt_price.addTextChangedListener(watcher);

        // Next stays disabled until every tier has a price and the limited tiers an amount.
        setChangeNextButton(false);
    }

    /**
     * True only when each of the five texts parses, through tryParseInt0, to a value above zero.
     * For example, prices 300, 200 and 100 with amounts 10 and 20 pass, while an amount of 0
     * fails. Only positivity is checked; the three prices are not compared with each other.
     */
    private boolean isRewardFilled() {
        return Utils.tryParseInt0(edt_superEarlyPrice.getText().toString()) > 0
                && Utils.tryParseInt0(edt_superEarlyAmount.getText().toString()) > 0
                && Utils.tryParseInt0(edt_earlyPrice.getText().toString()) > 0
                && Utils.tryParseInt0(edt_earlyAmount.getText().toString()) > 0
                && Utils.tryParseInt0(edt_price.getText().toString()) > 0;
    }

    /**
     * A disabled layout receives no clicks, so the Next branch of onClick only runs after
     * isRewardFilled returned true; the text colour just mirrors that state.
     */
    private void setChangeNextButton(boolean isFilled) {
        if (isFilled) {
            linear_next.setEnabled(true);
            txt_next.setTextColor(getColor(R.color.colorMain));
        } else {
            linear_next.setEnabled(false);
            txt_next.setTextColor(getColor(R.color.app_text_sub3));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // Uses the same closing animation as the toolbar back button, so both ways out look alike.
        overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
    }

    @Override
    public void onClick(View v) {
        if (v == img_back) {
            finish();
            overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);

        } else if (v == linear_next) {
            // A fresh model is built on every tap and the fields are parsed again, so the stored
            // values are the ones just validated.
            FundingRewardModel rewardModel = new FundingRewardModel();
            rewardModel.superEarlyPrice = Utils.tryParseInt0(edt_superEarlyPrice.getText().toString());
            rewardModel.superEarlyAmount = Utils.tryParseInt0(edt_superEarlyAmount.getText().toString());
            rewardModel.earlyPrice = Utils.tryParseInt0(edt_earlyPrice.getText().toString());
            rewardModel.earlyAmount = Utils.tryParseInt0(edt_earlyAmount.getText().toString());
            rewardModel.price = Utils.tryParseInt0(edt_price.getText().toString());
            // Replaces any reward model stored earlier, so coming back and pressing Next again
            // overwrites the previous tiers.
            Globals.mainFeedParams.fundingModel.rewardModel = rewardModel;

            Intent intent = new Intent(this, CreatePostFundingFourthActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
        }
    }

    /**
     * An inner, non-static class, so it can call the activity's isRewardFilled and
     * setChangeNextButton directly.
     */
    private class RewardTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            setChangeNextButton(isRewardFilled());
        }
    }
}
