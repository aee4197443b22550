/*
 * Opens the funding or charity post flow by asking whether the user creates the post alone or as a
 * team. The two check boxes act as a single choice: checking one unchecks the other. The Next
 * button is enabled only while one of them is checked. Next then opens the screen for that choice.
 * Each time this screen is created, it puts a fresh FundingModel on Utility.mainFeedParams for the
 * later steps to fill.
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
import com.star.pibbledev.R;
import com.star.pibbledev.services.global.Constants;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.global.model.FundingModel;

public class CreatePost_Funding_First_Activity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    ImageButton img_back;
    TextView txt_title, txt_next;
    LinearLayout linear_next, linear_create, linear_team;
    CheckBox check_create, check_team;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_createpost_funding_first);
        setLightStatusBar();

        img_back = (ImageButton) findViewById(R.id.img_back);
        img_back.setOnClickListener(this);

        txt_title = (TextView) findViewById(R.id.txt_title);
        txt_next = (TextView) findViewById(R.id.txt_next);

        linear_next = (LinearLayout) findViewById(R.id.linear_next);
        linear_next.setOnClickListener(this);

        linear_create = (LinearLayout) findViewById(R.id.linear_create);
        linear_create.setOnClickListener(this);

        linear_team = (LinearLayout) findViewById(R.id.linear_team);
        linear_team.setOnClickListener(this);

        check_create = (CheckBox) findViewById(R.id.check_create);
        check_create.setOnCheckedChangeListener(this);

        check_team = (CheckBox) findViewById(R.id.check_team);
        check_team.setOnCheckedChangeListener(this);

        // Replaces any funding data left from an earlier attempt, so later steps always start with
        // an empty model.
        Utility.mainFeedParams.fundingModel = new FundingModel();

        // The same screen serves both flows; only the title depends on whether the global director
        // value is "charity".
        if (Constants.g_director.equals("charity")) {
            txt_title.setText(getString(R.string.post_charity));
        } else {
            txt_title.setText(getString(R.string.post_funding));
        }

        setChangeNextButton(false);

    }

    /**
     * Enabled state and text color are changed together so the look of the Next button always
     * matches whether it can be pressed.
     */
    private void setChangeNextButton(boolean isSelect) {
        if (isSelect) {
            linear_next.setEnabled(true);
            txt_next.setTextColor(getColor(R.color.colorMain));
        } else {
            linear_next.setEnabled(false);
            txt_next.setTextColor(getColor(R.color.light_gray));
        }
    }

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

        } else if (v == linear_next) {
            // Only one box can be checked at a time, so at most one branch runs; with neither
            // checked the button is disabled and this is not reached.
            if (check_create.isChecked()) {
                Intent intent = new Intent(CreatePost_Funding_First_Activity.this, CreatePost_Funding_Second_Activity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
            } else if (check_team.isChecked()) {
                Intent intent = new Intent(CreatePost_Funding_First_Activity.this, CreatePost_Funding_First_SelectTeam_Activity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
            }

        } else if (v == linear_create) {
            // Tapping the row toggles the box, which calls onCheckedChanged just as tapping the
            // box itself does.
            check_create.setChecked(!check_create.isChecked());

        } else if (v == linear_team) {
            check_team.setChecked(!check_team.isChecked());

        }

    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

        if (compoundButton == check_create) {
            if (b) {
                // Unchecking the other box calls this listener again for that box with false; for
                // example, with team checked, tapping create unchecks team and both calls end by
                // enabling Next.
                check_team.setChecked(false);
            }
        } else if (compoundButton == check_team) {
            if (b) {
                check_create.setChecked(false);
            }
        }

        // The Next state is worked out from both boxes rather than from b, so it stays right when
        // a box is being unchecked.
        if (check_create.isChecked() || check_team.isChecked()) {
            setChangeNextButton(true);
        } else {
            setChangeNextButton(false);
        }

    }
}
