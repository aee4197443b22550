/*
 * Lets the user send the promotion either to their own profile or to a website, records the choice
 * in Globals.mainFeedParams, and then opens the budget screen. The two checkboxes are kept
 * mutually exclusive, and tapping either row toggles its box, so every change goes through
 * onCheckedChanged. That method updates the label colours, the username line and the next button.
 * Choosing the website opens PromotionSetWebsiteActivity, and Constants.g_isChanged, cleared in
 * onCreate, tells onResume on return whether details were confirmed. onResume then either shows
 * those details or unchecks the website box.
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
import com.star.pibbledev.A_base.Globals;
import com.star.pibbledev.R;
import com.star.pibbledev.services.global.Constants;
import com.star.pibbledev.services.global.Utility;

public class PromotionDestinationActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    LinearLayout    linear_back;
    LinearLayout    linear_next;
    CheckBox        check_profile;
    CheckBox        check_website;
    TextView        txt_next;
    TextView        txt_username;
    TextView        txt_site;
    TextView        txt_action_label;
    TextView        txt_profile;
    TextView        txt_website;
    LinearLayout    linear_profile;
    LinearLayout linear_website;
    LinearLayout    linear_websiteDetail;
    ProgressBar     progressbar;

    @Override protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promotion_destination);
        setLightStatusBar();

        linear_back = findViewById(R.id.linear_back);
        linear_back.setOnClickListener(this);
        linear_next = findViewById(R.id.linear_next);
        linear_next.setOnClickListener(this);
        linear_profile = findViewById(R.id.linear_profile);
        linear_profile.setOnClickListener(this);
        linear_website = findViewById(R.id.linear_website);
        linear_website.setOnClickListener(this);
        linear_websiteDetail = findViewById(R.id.linear_websiteDetail);

        txt_next = findViewById(R.id.txt_next);
        txt_username = findViewById(R.id.txt_username);
        txt_site = findViewById(R.id.txt_site);
        txt_action_label = findViewById(R.id.txt_action_label);
        txt_profile = findViewById(R.id.txt_profile);
        txt_website = findViewById(R.id.txt_website);

        progressbar = findViewById(R.id.progressbar);
        check_profile = findViewById(R.id.check_profile);
        check_profile.setOnCheckedChangeListener(this);
        check_website = findViewById(R.id.check_website);
        check_website.setOnCheckedChangeListener(this);

        // INVISIBLE rather than GONE keeps the layout from shifting when these appear after a
        // choice.
        txt_username.setVisibility(View.INVISIBLE);
        linear_websiteDetail.setVisibility(View.INVISIBLE);

        setEnableButton(false);
        // Cleared so that a flag left from an earlier visit cannot show website details on the
        // first onResume.
        Constants.g_isChanged = false;
    }

    /**
     * Progress is 1 of 3 with a destination chosen and 0 without; the budget screen continues at 1
     * and 2.
     */
    private void setEnableButton(boolean isChecked) {
        progressbar.setMax(3);

        if (isChecked) {
            linear_next.setEnabled(true);
            txt_next.setTextColor(getColor(R.color.colorMain));
            progressbar.setProgress(1, true);
        } else {
            linear_next.setEnabled(false);
            txt_next.setTextColor(getColor(R.color.light_gray));
            progressbar.setProgress(0, true);
        }
    }

    @Override protected void onResume() {
        super.onResume();

        // A set flag means website details were confirmed. Otherwise an unconfirmed website choice is undone.
        // This includes returning from the website screen without confirming.
        if (Constants.g_isChanged) {
            // The action label and site text come from the shared params filled while the website
            // screen was open.
            linear_websiteDetail.setVisibility(View.VISIBLE);
            txt_action_label.setText(Globals.mainFeedParams.promotionActionButton);
            txt_site.setText(Globals.mainFeedParams.promotionSite);
            // Reset so that a later resume, such as returning from the budget screen, does not
            // reapply the details.
            Constants.g_isChanged = false;
        } else if (linear_websiteDetail.getVisibility() != View.VISIBLE)
            check_website.setChecked(false);
    }

    /**
     * Checking one box calls setChecked(false) on the other first, which re-enters this method for
     * that box and greys both labels. The outer call then sets its own colours afterwards, so they
     * win. When the other box was already unchecked, no nested call happens.
     */
    @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        if (buttonView == check_profile) {
            if (isChecked) {
                check_website.setChecked(false);

                txt_profile.setTextColor(getColor(R.color.app_text_main));
                txt_website.setTextColor(getColor(R.color.app_text_sub3));

                txt_username.setVisibility(View.VISIBLE);
                String username = Utility.getReadPref(this).getStringValue("username");
                txt_username.setText(String.format("@%s", username));

                txt_next.setTextColor(getColor(R.color.colorMain));

                // Choosing the profile also fixes the action button text, whereas the website
                // screen supplies its own.
                Globals.mainFeedParams.promotionDestination = "profile";
                Globals.mainFeedParams.promotionActionButton = getString(R.string.visit_your_profile);
            } else {
                txt_profile.setTextColor(getColor(R.color.light_gray));
                txt_website.setTextColor(getColor(R.color.light_gray));
                txt_username.setVisibility(View.INVISIBLE);
            }
        } else if (buttonView == check_website) {
            if (isChecked) {
                check_profile.setChecked(false);

                txt_profile.setTextColor(getColor(R.color.app_text_sub3));
                txt_website.setTextColor(getColor(R.color.app_text_main));

                // The destination is set before leaving; if the user comes back without
                // confirming, onResume unchecks this box, which re-enters here with isChecked
                // false.
                Globals.mainFeedParams.promotionDestination = "site";
                startActivity(new Intent(this, PromotionSetWebsiteActivity.class));
                overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
            } else {
                txt_profile.setTextColor(getColor(R.color.light_gray));
                txt_website.setTextColor(getColor(R.color.light_gray));
                linear_websiteDetail.setVisibility(View.INVISIBLE);
            }
        }

        // Recomputed after every change, including the nested calls, so the button matches the
        // final state of both boxes.
        setEnableButton(check_profile.isChecked() || check_website.isChecked());
    }

    @Override public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
    }

    @Override public void onClick(View v) {
        if (v == linear_back) {
            finish();
            overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
        } else if (v == linear_profile) {
            // Row taps toggle the boxes instead of setting fields directly, so the same listener
            // logic runs.
            check_profile.setChecked(!check_profile.isChecked());
        } else if (v == linear_website) {
            check_website.setChecked(!check_website.isChecked());
        } else if (v == linear_next) {
            // No extras are passed; the budget screen reads and writes the shared params instead.
            startActivity(new Intent(this, PromotionBudgetActivity.class));
            overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
        }
    }
}
