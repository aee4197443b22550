/*
 * Third crowdfunding step: chooses between no reward and pledge rewards, stores the matching
 * fundingType in the shared Globals funding model, and opens either the fourth screen or the
 * reward-setup screen. Tapping a row toggles its checkbox, onCheckedChanged unchecks the other box
 * whenever one becomes checked, and Next is enabled while either is checked.
 */
package com.star.pibbledev.main_C_add.funding.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.star.pibbledev.A_PIBBLE_BASE.BaseActivity;
import com.star.pibbledev.A_base.Globals;
import com.star.pibbledev.R;

public class CreatePostFundingThirdActivity extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener{

    ImageButton img_back;
    LinearLayout linear_next;
    LinearLayout linear_no_reward, linear_pledge;
    CheckBox check_no_reward, check_pledge;
    TextView txt_next;

    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_createpost_funding_third);

        setLightStatusBar();

        img_back = (ImageButton)findViewById(R.id.img_back);
        img_back.setOnClickListener(this);

        linear_next = (LinearLayout) findViewById(R.id.linear_next);
        linear_next.setOnClickListener(this);
        linear_no_reward = (LinearLayout) findViewById(R.id.linear_no_reward);
        linear_no_reward.setOnClickListener(this);
        linear_pledge = (LinearLayout) findViewById(R.id.linear_pledge);
        linear_pledge.setOnClickListener(this);

        txt_next = (TextView) findViewById(R.id.txt_next);

        check_no_reward = (CheckBox) findViewById(R.id.check_no_reward);
        check_no_reward.setOnCheckedChangeListener(this);
        check_pledge = (CheckBox) findViewById(R.id.check_pledge);
        check_pledge.setOnCheckedChangeListener(this);

        // Next stays disabled until a choice is made.
        setChangeNextButton(false);
    }

    /**
     * Enabled state and text colour change together so the greyed label matches a disabled button.
     */
    private void setChangeNextButton(boolean isCheck){
        if (isCheck){
            linear_next.setEnabled(true);
            txt_next.setTextColor(getColor(R.color.colorMain));
        } else{
            linear_next.setEnabled(false);
            txt_next.setTextColor(getColor(R.color.app_text_sub3));
        }
    }

    /**
     * Closes this screen with the reverse transition, the same as the back button.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
    }

    @Override
    public void onClick(View v) {
        if (v == img_back) {
            finish();
            overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);

        } else if (v == linear_next){

            // No reward is checked first, so it wins if both were checked; with neither checked
            // nothing starts, though Next is disabled then anyway.
            Intent intent;
            // no reward
            if (check_no_reward.isChecked()){
                // This screen is not finished, so coming back and choosing again overwrites
                // fundingType.
                Globals.mainFeedParams.fundingModel.fundingType = "funding_crowd";
                intent = new Intent(this, CreatePostFundingFourthActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
                
            } else if (check_pledge.isChecked()){
                Globals.mainFeedParams.fundingModel.fundingType = "funding_reward_crowd";

                intent = new Intent(this, CreatePostFundingThirdSetRewardActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
            }
            
        } else if (v == linear_no_reward){
            // Row taps route through setChecked, which fires onCheckedChanged and so keeps the
            // exclusion and Next state in step.
            check_no_reward.setChecked(!check_no_reward.isChecked());
        } else if (v == linear_pledge){
            check_pledge.setChecked(!check_pledge.isChecked());
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unchecking the other box calls this method again with isChecked false, which changes
        // nothing further, so the nesting stops after one level.
        if (buttonView == check_no_reward){
            if (isChecked)
                check_pledge.setChecked(false);

        } else if (buttonView == check_pledge){
            if (isChecked)
                check_no_reward.setChecked(false);
        }

        // E.g. checking pledge while no reward is checked: the nested call sees pledge already
        // checked and enables Next, and this outer call enables it again.
        setChangeNextButton(check_no_reward.isChecked()||check_pledge.isChecked());
    }
}
