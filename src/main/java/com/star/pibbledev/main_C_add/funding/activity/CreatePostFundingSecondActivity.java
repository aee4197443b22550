/*
 * Second step of creating a charity or crowdfunding post. It collects a goal amount, a title, who
 * the funds are for (crowdfunding only) and a category, writes them into the shared
 * Globals.mainFeedParams funding model, and opens the next step. onCreate picks the mode from
 * Constants.g_director, starts a new campaign model and requests categories, whose response fills
 * the category spinner. Four flags are set by the text watchers and spinner callbacks, and each
 * change passes all four to setChangeNextButton, which enables Next only when every one holds.
 */
package com.star.pibbledev.main_C_add.funding.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

import com.star.pibbledev.A_PIBBLE_BASE.BaseActivity;
import com.star.pibbledev.A_base.Globals;
import com.star.pibbledev.R;
import com.star.pibbledev.main_C_add.funding.adapter.CreatePostFundingCategoryAdapter;
import com.star.pibbledev.main_C_add.funding.adapter.CreatePostFundingSelectWhoAdapter;
import com.star.pibbledev.services.global.Constants;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.global.model.CampaignModel;
import com.star.pibbledev.services.global.model.CategoryModel;
import com.star.pibbledev.services.network.RequestListener;
import com.star.pibbledev.services.network.ServerRequest;
import com.star.pibbledev.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * CreatePost_Funding_SecondActivity (select who...)
 *
 */

public class CreatePostFundingSecondActivity extends BaseActivity implements View.OnClickListener, RequestListener
        , AdapterView.OnItemSelectedListener {

    ImageButton img_back;
    TextView txt_title, txt_next;
    LinearLayout linear_next;
    ImageView img_mark;
    EditText edt_goal, edt_title;
    Spinner spinner_selectWho, spinner_category;
    CreatePostFundingSelectWhoAdapter selectWhoAdapter;
    CreatePostFundingCategoryAdapter categoryAdapter;
    LayoutInflater Inflater;
    String [] arySelect;
    /**
     * One flag per required input. They are kept as fields because each callback changes one flag
     * and then re-passes all four to setChangeNextButton.
     */
    boolean isValue = false, isTitle = false, isSelect = false, isCategory = false;
    /**
     * Spinner data for categories. Index 0 is a placeholder with id 0, so a spinner position is
     * also the index of its CategoryModel here.
     */
    ArrayList<CategoryModel> aryCategory = new ArrayList<>();

    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_createpost_funding_second);

        setLightStatusBar();

        img_back = (ImageButton)findViewById(R.id.img_back);
        img_back.setOnClickListener(this);

        txt_title = (TextView) findViewById(R.id.txt_title);
        txt_next = (TextView) findViewById(R.id.txt_next);

        linear_next = (LinearLayout) findViewById(R.id.linear_next);
        linear_next.setOnClickListener(this);

        img_mark = (ImageView) findViewById(R.id.img_mark);
        edt_goal = (EditText) findViewById(R.id.edt_goal);
        edt_title = (EditText) findViewById(R.id.edt_title);

        spinner_selectWho = (Spinner) findViewById(R.id.spinner_selectWho);
        spinner_selectWho.setOnItemSelectedListener(this);

        spinner_category = (Spinner) findViewById(R.id.spinner_category);
        spinner_category.setOnItemSelectedListener(this);

        // Any g_director value other than "charity" gets the crowdfunding title, icon and visible
        // who-spinner.
        if (Constants.g_director.equals("charity")){   // charity
            txt_title.setText(getString(R.string.post_charity));
            spinner_selectWho.setVisibility(View.GONE);
            img_mark.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.icon_charity_mark_gray));
            
        } else{     // crowd funding
            txt_title.setText(getString(R.string.post_funding));
            spinner_selectWho.setVisibility(View.VISIBLE);
            img_mark.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.icon_funding_mark));
        }

        // Next starts disabled and greyed; the all-false setChangeNextButton call at the end of
        // onCreate repeats this.
        linear_next.setEnabled(false);
        txt_next.setTextColor(getColor(R.color.app_text_sub3));

        Inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Position 0 is a prompt that onItemSelected treats as no choice, and positions 1 to 3 map
        // to raisingFor "charity", "myself" and "someone_else", so this order must match that
        // switch.
        arySelect = new String[]{getString(R.string.who_are_you_raising_funds_for),
                                 getString(R.string.charity_non_profilt),
                                 getString(R.string.myself),
                                 getString(R.string.someone_else)};

        selectWhoAdapter = new CreatePostFundingSelectWhoAdapter(this,
                R.layout.item_list_funding_spinner, arySelect);
        spinner_selectWho.setAdapter(selectWhoAdapter);

        edt_goal.addTextChangedListener(new GoalTextWatcher());
        edt_title.addTextChangedListener(new TitleTextWatcher());

        // A new CampaignModel replaces any earlier one, dropping values from a previous pass;
        // onItemSelected and the Next click write into this object.
        Globals.mainFeedParams.fundingModel.campaignModel = new CampaignModel();
        if (Constants.g_director.equals("charity")){   // charity
            // The who-spinner is hidden for charity, so the type and raisingFor are fixed here;
            // for crowdfunding the type is set later on the third screen.
            Globals.mainFeedParams.fundingModel.fundingType = "funding_charity";
            Globals.mainFeedParams.fundingModel.campaignModel.raisingFor = "charity";

            getPostCategory("charity");

        } else if (Constants.g_director.equals("crowd")){    // crowdfunding

            // A g_director value that is neither "charity" nor "crowd" sends no request, so the
            // category spinner gets no adapter and Next cannot be enabled.
            getPostCategory("crowd");
        }

        setChangeNextButton(false, false, false, false);
    }

    /**
     * Does nothing when offline. With a stale token it first asks for a refresh, and succeeded
     * then repeats the category request.
     */
    private void getPostCategory(String category){
        if (Utility.isOnNetwork(this)) {
            if (Utility.isLifeToken(this)) {
                String accessToken = Utility.getReadPref(this).getStringValue("access_token");
                ServerRequest.getSharedServerRequest().getPostCategory(this,
                        this,
                        accessToken,
                        category);
            } else {
                Utility.requestRefreshToken(this, this);
            }
        }
    }

    /**
     * Reads the "all" array. Only when it is non-empty is the placeholder added first, then one
     * entry per item; e.g. [{"id":5,"name":"Health"}] yields [placeholder id 0, Health id 5], and
     * picking position 1 stores categoryId 5. Entries are appended without clearing the list.
     */
    private void parseCategory(JSONObject jsonObject){

        JSONArray aryItem = jsonObject.optJSONArray("all");
        if ( (aryItem != null) && (aryItem.length() > 0) ){

            CategoryModel model = new CategoryModel();
            model.id = 0;
            model.name = getString(R.string.choose_a_category);
            aryCategory.add(model);

            for (int i = 0; i < aryItem.length(); i++) {
                try {
                    JSONObject sub = (JSONObject) aryItem.get(i);
                    model = new CategoryModel();
                    model.id = sub.optInt("id");
                    model.name = sub.optString("name");
                    aryCategory.add(model);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // The adapter is created once, on the first response, even if the list stayed empty; later
        // calls only refresh it.
        if (categoryAdapter == null){
            categoryAdapter = new CreatePostFundingCategoryAdapter(this,
                    R.layout.item_list_funding_spinner, aryCategory);
            spinner_category.setAdapter(categoryAdapter);
        }

        if (categoryAdapter != null)
            categoryAdapter.notifyDataSetChanged();
    }

    /**
     * Only the parameter is overridden for charity, since its who-spinner is hidden; the isSelect
     * field stays as it was.
     */
    private void setChangeNextButton(boolean value, boolean title, boolean select, boolean category){

        if (Constants.g_director.equals("charity")){
            select = true;
        }

        if (value && title && select && category){

            linear_next.setEnabled(true);
            txt_next.setTextColor(getColor(R.color.colorMain));
        } else{
            linear_next.setEnabled(false);
            txt_next.setTextColor(getColor(R.color.app_text_sub3));
        }
    }

    /**
     * Closes this screen with the reverse transition, the same as the back button in onClick.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

        // Both spinners share this listener, so the source is told apart by reference.
        if (parent == spinner_selectWho){
            if (pos == 0){
                // Who are you raising funds for?
                isSelect = false;
                setChangeNextButton(isValue, isTitle, isSelect, isCategory);
            } else{
                isSelect = true;
                switch (pos){
                    case 1:
                        // Charity or NonProfit
                        Globals.mainFeedParams.fundingModel.campaignModel.raisingFor = "charity";
                        break;
                    case 2:
                        // Myself
                        Globals.mainFeedParams.fundingModel.campaignModel.raisingFor = "myself";
                        break;
                    case 3:
                        // Someone else
                        Globals.mainFeedParams.fundingModel.campaignModel.raisingFor = "someone_else";
                        break;
                }

                setChangeNextButton(isValue, isTitle, isSelect, isCategory);
            }

        } else if (parent == spinner_category){

            if (pos == 0){
                isCategory = false;
                setChangeNextButton(isValue, isTitle, isSelect, isCategory);
            } else{
                isCategory = true;
                // The position indexes aryCategory directly thanks to the placeholder at 0. Going
                // back to position 0 later leaves the old categoryId stored, but isCategory false
                // keeps Next disabled.
                Globals.mainFeedParams.categoryId = aryCategory.get(pos).id;
                setChangeNextButton(isValue, isTitle, isSelect, isCategory);
            }
        }


    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onClick(View v) {
        if (v == img_back){
            finish();
            overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);

        } else if (v == linear_next){
            // Goal uses the same parse as GoalTextWatcher. The title is trimmed here, while the
            // watcher checks untrimmed length, so a title of only spaces enables Next yet is
            // stored as an empty string.
            Globals.mainFeedParams.fundingModel.campaignModel.goal = Utils.tryParseInt0(edt_goal.getText().toString());
            Globals.mainFeedParams.fundingModel.campaignModel.title = edt_title.getText().toString().trim();

            Intent intent;
            // Charity skips the reward-choice screen. This screen is not finished, so Back from
            // the next one returns here with inputs intact.
            if (Constants.g_director.equals("charity")){   // charity
                intent = new Intent(this, CreatePostFundingFourthActivity.class);
            } else{
                intent = new Intent(this, CreatePostFundingThirdActivity.class);
            }
            startActivity(intent);
            overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
        }

    }

    /**
     * Serves both the category request and the token refresh; token liveness decides which one
     * answered. After a refresh the request is repeated with g_director, which equals the category
     * string onCreate used for "charity" and "crowd".
     */
    @Override
    public void succeeded(JSONObject objResult) {
        if (Utility.isLifeToken(this)){

            parseCategory(objResult);
        } else{
            Utility.saveRefreshToken(this, objResult);
            getPostCategory(Constants.g_director);
        }
    }

    /**
     * Array responses are not used on this screen.
     */
    @Override
    public void succeedGetArray(JSONArray objResult) {

    }

    /**
     * Errors go to Utility.parseError; the category spinner and Next state are left as they were.
     */
    @Override
    public void failed(String serverError, int nFlag) {
        Utility.parseError(this, serverError);
    }

    /**
     * Only afterTextChanged acts, once per edit of the goal field.
     */
    private class GoalTextWatcher implements TextWatcher{

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            if (s.toString().length() > 0){
                // Empty text and a goal that parses to 0, such as "0" or "000", both count as
                // missing.
                isValue = Utils.tryParseInt0(s.toString()) != 0;
            } else{
                isValue = false;
            }

            setChangeNextButton(isValue, isTitle, isSelect, isCategory);
        }
    }

    private class TitleTextWatcher implements TextWatcher{

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            // Any character counts, whitespace included.
            isTitle = s.toString().length() > 0;

            setChangeNextButton(isValue, isTitle, isSelect, isCategory);
        }
    }
}
