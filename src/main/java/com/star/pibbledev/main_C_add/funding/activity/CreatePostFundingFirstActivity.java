/*
 * Lets the user choose, with two checkboxes of which at most one can be checked, whether the
 * funding post is made directly or for a team, and opens the matching next screen. Each visit
 * starts a fresh FundingModel in Globals.mainFeedParams, which later screens fill in. The Next row
 * stays disabled and greyed until one box is checked. Tapping either row toggles its checkbox, and
 * onCheckedChanged unchecks the other box and recomputes the Next state.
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
import com.star.pibbledev.services.global.Constants;
import com.star.pibbledev.services.global.model.FundingModel;

public class CreatePostFundingFirstActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    ImageButton img_back;
    LinearLayout linear_next;
    LinearLayout linear_create;
    LinearLayout linear_team;
    CheckBox check_create;
    CheckBox check_team;
    TextView txt_next, txt_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_createpost_funding_first);
        setLightStatusBar();

        img_back = findViewById(R.id.img_back);
        img_back.setOnClickListener(this);
        txt_title = findViewById(R.id.txt_title);
        txt_next = findViewById(R.id.txt_next);

        linear_next = findViewById(R.id.linear_next);
        linear_next.setOnClickListener(this);
        linear_create = findViewById(R.id.linear_create);
        linear_create.setOnClickListener(this);
        linear_team = findViewById(R.id.linear_team);
        linear_team.setOnClickListener(this);
        check_create = findViewById(R.id.check_create);
        check_create.setOnCheckedChangeListener(this);
        check_team = findViewById(R.id.check_team);
        check_team.setOnCheckedChangeListener(this);

        // Replaced on every creation, so choices left from an earlier post attempt do not carry
        // into this one.
        Globals.mainFeedParams.fundingModel = new FundingModel();
        if(Constants.g_director.equals("charity"))
            txt_title.setText(getString(R.string.post_charity));
        else
            txt_title.setText(getString(R.string.post_funding));

        // Nothing is checked yet, so Next starts disabled.
        setChangeNextButton(false);
    }

    private void setChangeNextButton(boolean isNext) {
        if (isNext) {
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
        overridePendingTransition (R.anim.trans_finish_out, R.anim.trans_finish_in);
    }

    @Override
    public void onClick(View view) {
        if (view == img_back) {
            finish();
            overridePendingTransition (R.anim.trans_finish_out, R.anim.trans_finish_in);
        }
        else if (view == linear_next) {
            // At most one box can be checked, so the order of these tests does not matter; with
            // neither checked, no screen opens.
            if (check_create.isChecked()) {
                startActivity(new Intent(CreatePostFundingFirstActivity.this, CreatePostFundingSecondActivity.class));
                overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
            } else if (check_team.isChecked()) {
                startActivity(new Intent(CreatePostFundingFirstActivity.this, CreatePostFundingFirstSelectTeamActivity.class));
                overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
            }
        }
        else if (view == linear_create) {
            // Toggling through setChecked runs onCheckedChanged, so the other box and the Next
            // state update just as for a direct tap on the box.
            check_create.setChecked(!check_create.isChecked());
        }
        else if (view == linear_team) {
            check_team.setChecked(!check_team.isChecked());
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView == check_create) {
            // Unchecking the other box fires this listener again for that box, and that nested
            // call only recomputes Next. Example: with create checked, checking team unchecks
            // create, the nested call sees team checked and enables Next, then this call enables
            // it again.
            if (isChecked)
                check_team.setChecked(false);
        } else if (buttonView == check_team) {
            if (isChecked)
                check_create.setChecked(false);
        }
        setChangeNextButton(check_create.isChecked() || check_team.isChecked());
    }
}
