/*
 * First step of the promotion flow, where the user picks either their profile or a website as the
 * promotion's destination. The two checkboxes are kept mutually exclusive in onCheckedChanged, and
 * the choice is written to Utility.mainFeedParams. Checking the website option opens
 * Promotion_SetWebsite_Activity; on return, onResume uses Constants.g_isChanged to decide whether
 * to show the website details or undo the choice. Next is enabled while either box is checked and
 * leads to the budget step.
 */
package com.star.pibbledev.main_A_home.promotion;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.star.pibbledev.A_PIBBLE_BASE.BaseActivity;
import com.star.pibbledev.R;
import com.star.pibbledev.services.global.Constants;
import com.star.pibbledev.services.global.Utility;

public class Promotion_Destination_Activity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener
{
    TextView txt_next, txt_username, txt_site, txt_action_label, txt_profile, txt_website;
    LinearLayout linear_back, linear_next, linear_profile, linear_website, linear_websiteDetail;
    ProgressBar progressbar;
    CheckBox check_profile, check_website;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promotion_destination);
        setLightStatusBar();

        linear_back           = (LinearLayout) findViewById(R.id.linear_back);
        linear_next           = (LinearLayout) findViewById(R.id.linear_next);

        linear_profile        = (LinearLayout) findViewById(R.id.linear_profile);
        linear_website        = (LinearLayout) findViewById(R.id.linear_website);
        linear_websiteDetail  = (LinearLayout) findViewById(R.id.linear_websiteDetail);

        txt_next              = (TextView) findViewById(R.id.txt_next);
        txt_username          = (TextView) findViewById(R.id.txt_username);
        txt_site              = (TextView) findViewById(R.id.txt_site);
        txt_action_label      = (TextView) findViewById(R.id.txt_action_label);
        txt_profile           = (TextView) findViewById(R.id.txt_profile);
        txt_website           = (TextView) findViewById(R.id.txt_website);

        progressbar           = (ProgressBar) findViewById(R.id.progressbar);

        check_profile         = (CheckBox) findViewById(R.id.check_profile);
        check_website         = (CheckBox) findViewById(R.id.check_website);

        linear_back.setOnClickListener(this);
        linear_next.setOnClickListener(this);
        linear_profile.setOnClickListener(this);
        linear_website.setOnClickListener(this);

        check_profile.setOnCheckedChangeListener(this);
        check_website.setOnCheckedChangeListener(this);

        // Starts with nothing chosen: no username, no website details, and Next disabled.
        txt_username.setVisibility(View.INVISIBLE);
        linear_websiteDetail.setVisibility(View.INVISIBLE);
        setEnableButton(false);
        // Clears the shared flag so a value left from an earlier visit does not show details on
        // the first onResume.
        Constants.g_isChanged =false;
    }

    private void setEnableButton(boolean isEnable)
    {
        // This step shows progress 0 or 1 out of 3.
        progressbar.setMax(3);

        if(isEnable)
        {
            linear_next.setEnabled(true);
            txt_next.setTextColor(getColor(R.color.colorMain));
            progressbar.setProgress(1, true);

        } else {
            linear_next.setEnabled(false);
            txt_next.setTextColor(getColor(R.color.light_gray));
            progressbar.setProgress(0, true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A true flag means website details were entered, so they are shown and the flag is
        // consumed. Returning without it unchecks the website choice unless its details are shown.
        if(Constants.g_isChanged) {
            linear_websiteDetail.setVisibility(View.VISIBLE);
            txt_action_label.setText(Utility.mainFeedParams.promotionActionButton);
            txt_site.setText(Utility.mainFeedParams.promotionSite);
            Constants.g_isChanged = false;
        } else if(linear_websiteDetail.getVisibility() != View.VISIBLE) {
            // Unchecking fires onCheckedChanged, which greys the labels and disables Next; if the
            // box is already unchecked, nothing fires.
            check_website.setChecked(false);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
    {
        if(compoundButton == check_profile)
        {
            if(isChecked) {
                // Runs first, because unchecking the website box fires its own callback, which
                // greys both labels; the lines below then set the profile label back to black.
                check_website.setChecked(false);
                txt_profile.setTextColor(getColor(R.color.black));
                txt_website.setTextColor(getColor(R.color.light_gray));
                txt_username.setVisibility(View.VISIBLE);
                // Shows "@" followed by the username saved in preferences.
                txt_username.setText(String.format("@%s", Utility.getReadPref(this).getStringValue("username")));
                txt_next.setTextColor(getColor(R.color.colorMain));

                Utility.mainFeedParams.promotionDestination = "profile";
                // The profile destination always uses the fixed "visit your profile" label as its
                // action button.
                Utility.mainFeedParams.promotionActionButton = getString(R.string.visit_your_profile);
            }
            else {
                txt_profile.setTextColor(getColor(R.color.light_gray));
                txt_website.setTextColor(getColor(R.color.light_gray));
                txt_username.setVisibility(View.INVISIBLE);
            }
        }
        else if(compoundButton == check_website)
        {
            if(isChecked) {
                check_profile.setChecked(false);
                txt_profile.setTextColor(getColor(R.color.light_gray));
                txt_website.setTextColor(getColor(R.color.black));

                // Only the destination type is set here; the action label and site are read in
                // onResume after the website screen returns.
                Utility.mainFeedParams.promotionDestination = "site";

                // Opens the website editor every time the box turns checked, including a check set
                // from a row click.
                Intent intent = new Intent(this, Promotion_SetWebsite_Activity.class);
                startActivity(intent);
                overridePendingTransition( R.anim.trans_in, R.anim.trans_out );
            }
            else {
                txt_profile.setTextColor(getColor(R.color.light_gray));
                txt_website.setTextColor(getColor(R.color.light_gray));
                linear_websiteDetail.setVisibility(View.INVISIBLE);
            }
        }

        // Runs after every change; since the boxes exclude each other, Next is enabled exactly
        // when one destination is chosen.
        setEnableButton(check_profile.isChecked() || check_website.isChecked());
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
        if(view == linear_back) {
            finish();
            overridePendingTransition( R.anim.trans_finish_out, R.anim.trans_finish_in );
        } else if(view == linear_website) {
            // Row clicks toggle the checkbox, so all state changes go through onCheckedChanged.
            check_website.setChecked(!check_website.isChecked());
        } else if(view == linear_next) {
            Intent intent = new Intent(this, Promotion_Budget_Activity.class);
            startActivity(intent);
            overridePendingTransition( R.anim.trans_in, R.anim.trans_out );
        } else if(view == linear_profile) {
            check_profile.setChecked(!check_profile.isChecked());
        }
    }
}
