/*
 * Second step of a funding or charity post wizard: it collects a goal amount, a title, a "raising
 * for" choice and a category, then opens the next step. Constants.g_director picks the mode:
 * "charity" hides the who-for spinner, skips the third step and sets the funding type, while
 * "crowd" shows it. Inputs are written into the shared Utility.mainFeedParams, which later steps
 * read. Categories are fetched from the server, and replies come back through succeeded or failed.
 * Four validity flags feed setChangeNextButton, which enables Next only when every required input
 * is valid.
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
import com.star.pibbledev.R;
import com.star.pibbledev.main_C_add.funding.adapter.CreatePost_Funding_Category_Adapter;
import com.star.pibbledev.main_C_add.funding.adapter.CreatePost_Funding_SelectWho_Adapter;
import com.star.pibbledev.services.global.Constants;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.global.model.CampaignModel;
import com.star.pibbledev.services.global.model.CategoryModel;
import com.star.pibbledev.services.network.RequestListener;
import com.star.pibbledev.services.network.ServerRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreatePost_Funding_Second_Activity extends BaseActivity implements View.OnClickListener, RequestListener, AdapterView.OnItemSelectedListener {


    ImageButton img_back;
    TextView txt_title, txt_next;
    LinearLayout linear_next;
    ImageView img_mark;
    EditText edt_goal, edt_title;
    Spinner spinner_selectWho, spinner_category;

    CreatePost_Funding_Category_Adapter categoryAdapter;
    CreatePost_Funding_SelectWho_Adapter selectWhoAdapter;
    LayoutInflater Inflater;
    String[] arySelect;

    /**
     * Each flag records whether one input is currently valid: goal, title, who-for choice and
     * category. Every listener passes them to setChangeNextButton after updating its own flag.
     */
    boolean isValue=false, isTitle=false, isSelect=false, isCategory=false;
    /**
     * Once loaded, index 0 holds a placeholder with id 0, so spinner positions line up with list
     * indices.
     */
    ArrayList<CategoryModel> aryCategory=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_createpost_funding_second);
        setLightStatusBar();

        img_back=findViewById(R.id.img_back);
        img_back.setOnClickListener(this);
        txt_title=findViewById(R.id.txt_title);
        txt_next=findViewById(R.id.txt_next);
        linear_next=findViewById(R.id.linear_next);
        linear_next.setOnClickListener(this);
        img_mark=findViewById(R.id.img_mark);
        edt_goal=findViewById(R.id.edt_goal);
        edt_title=findViewById(R.id.edt_title);
        spinner_selectWho=findViewById(R.id.spinner_selectWho);
        spinner_selectWho.setOnItemSelectedListener(this);
        spinner_category=findViewById(R.id.spinner_category);
        spinner_category.setOnItemSelectedListener(this);

        // Any value other than "charity" takes the funding branch here, but only "crowd" also
        // fetches categories below.
        if (Constants.g_director.equals("charity")) {
            txt_title.setText(getString(R.string.post_charity));
            spinner_selectWho.setVisibility(View.GONE);
            img_mark.setImageDrawable(AppCompatResources.getDrawable(this,R.drawable.icon_charity_mark_gray));
        } else {
            txt_title.setText(getString(R.string.post_funding));
            spinner_selectWho.setVisibility(View.VISIBLE);
            img_mark.setImageDrawable(AppCompatResources.getDrawable(this,R.drawable.icon_funding_mark));
        }

        linear_next.setEnabled(false);
        txt_next.setTextColor(getColor(R.color.light_gray));

        Inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Index 0 is a prompt, not a real choice, so onItemSelected treats position 0 as nothing
        // chosen and maps positions 1 to 3 to raisingFor values.
        arySelect = new String[]{getString(R.string.who_are_you_raising_funds_for),getString(R.string.charity_non_profilt), getString(R.string.myself), getString(R.string.someone_else)};
        selectWhoAdapter=new CreatePost_Funding_SelectWho_Adapter(this,R.layout.item_list_funding_spinner,arySelect);
        spinner_selectWho.setAdapter(selectWhoAdapter);

        edt_goal.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {

                if(s.toString().length() > 0) {
                    try {
                        // A zero goal counts as invalid, so "0" or "000" gives false. Text that is
                        // not an int, such as a value above Integer.MAX_VALUE, throws and also
                        // gives false. This is why the parse in onClick only runs on a valid
                        // number.
                        isValue = Integer.parseInt(s.toString()) != 0;
                    } catch (NumberFormatException e) {
                        isValue = false;
                    }
                }
                else isValue = false;

                setChangeNextButton(isValue, isTitle, isSelect, isCategory);
            }
        });

        edt_title.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                isTitle = s.toString().length()>0;

                setChangeNextButton(isValue, isTitle, isSelect, isCategory);
            }
        });

        // A new CampaignModel is created each time this screen is created, dropping any campaign
        // fields set before. Charity mode fills raisingFor at once because its who-for spinner is
        // hidden.
        Utility.mainFeedParams.fundingModel.campaignModel=new CampaignModel();
        if (Constants.g_director.equals("charity")) {
            Utility.mainFeedParams.fundingModel.fundingType = "funding_charity";
            Utility.mainFeedParams.fundingModel.campaignModel.raisingFor="charity";

            getPostCategory("charity");
        } else if (Constants.g_director.equals("crowd")) {
            getPostCategory("crowd");
        }

        // Starts with Next disabled until the listeners report valid input.
        setChangeNextButton(false,false,false, false);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
    }

    // listener
    @Override
    public void onClick(View v) {
        if( v == img_back){
            finish();
            overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
        } else if (v == linear_next) {

            // This runs only when Next is enabled, which needs isValue, so the text parsed to a
            // non-zero int at its last change.
            Utility.mainFeedParams.fundingModel.campaignModel.goal= Integer.parseInt(edt_goal.getText().toString());
            Utility.mainFeedParams.fundingModel.campaignModel.title=edt_title.getText().toString();

            if (Constants.g_director.equals("charity")) {

                // Charity posts go straight to the fourth step, skipping the third.
                Intent intent = new Intent(this, CreatePost_Funding_Fourth_Activity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
            } else {
                Intent intent = new Intent(this, CreatePost_Funding_Third_Activity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
            }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if( parent == spinner_selectWho){
            // Position 0 is the prompt entry: it clears the flag but leaves any raisingFor set
            // earlier unchanged.
            if (position == 0) {
                isSelect = false;
                setChangeNextButton(isValue, isTitle, false, isCategory);
            } else {

                isSelect = true;
                switch (position) {
                    case 1:
                        Utility.mainFeedParams.fundingModel.campaignModel.raisingFor="charity";
                        break;
                    case 2:
                        Utility.mainFeedParams.fundingModel.campaignModel.raisingFor="myself";
                        break;
                    case 3:
                        Utility.mainFeedParams.fundingModel.campaignModel.raisingFor="someone_else";
                        break;
                    default:
                        break;
                }
                setChangeNextButton(isValue, isTitle, true, isCategory);
            }
        }  else if( parent == spinner_category){
            // Position 0 is the "choose a category" placeholder that parseCategory inserts, so it
            // counts as no category.
            if (position == 0) {
                isCategory = false;
                setChangeNextButton(isValue, isTitle, isSelect, false);
            } else {

                isCategory = true;
                // Because of the placeholder, spinner position p matches aryCategory index p,
                // which holds JSON entry p-1. For example, position 2 gives the second server
                // category's id.
                Utility.mainFeedParams.categoryId = aryCategory.get(position).id;
                setChangeNextButton(isValue, isTitle, isSelect, true);
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    private void getPostCategory(String postType) {
        // If the token is still valid, the category request goes out at once. Otherwise a refresh
        // is requested with this activity as listener, and succeeded finishes the flow.
        if(Utility.isLifeToken(this)) {
            String accessToken = Utility.getReadPref(this).getStringValue("access_token");
            ServerRequest.getSharedServerRequest().getPostCategory(this, this, accessToken, postType);
        }
        else {
            Utility.requestRefreshToken(this,this);
        }
    }

    @Override
    public void succeeded(JSONObject result) {

        // A valid token means the reply is the category list. After a refresh request, the new
        // token is not saved yet, so the reply is treated as token data: it is saved and the
        // categories are requested again for the current mode.
        if(Utility.isLifeToken(this)) {
            parseCategory(result);
        }
        else {
            Utility.saveRefreshToken(this, result);
            getPostCategory(Constants.g_director);
        }
    }

    @Override
    public void failed(String error, int statusCode) {

        // With a valid token, the error is passed to Utility.parseError. Otherwise the failure
        // goes to Utility.isNetworkOffline.
        if(Utility.isLifeToken(this)) {
            Utility.parseError(this, error);
        }
        else {
            Utility.isNetworkOffline(this);
        }
    }

    private void parseCategory(JSONObject response){
        // Categories are read from the "all" array of the response object.
        JSONArray aryMain= response.optJSONArray("all");
        // When "all" is missing or empty, no placeholder is added, and the adapter below is still
        // attached with an empty list.
        if(aryMain!=null)
        if(aryMain.length()>0){

            CategoryModel model=new CategoryModel();
            model.id=0;
            model.name=getString(R.string.choose_a_category);
            aryCategory.add(model);
            for (int i=0;i<aryMain.length();i++) {
                try {
                    // An entry that is not a JSON object throws a cast error, not JSONException.
                    // Missing "id" or "name" fields fall back to optInt and optString defaults.
                    JSONObject obj = (JSONObject) aryMain.get(i);
                    model = new CategoryModel();
                    model.id = obj.optInt("id");
                    model.name = obj.optString("name");
                    aryCategory.add(model);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // The adapter is created once and wraps aryCategory itself, so later calls only need
        // notifyDataSetChanged.
        if (categoryAdapter==null) {
            categoryAdapter=new CreatePost_Funding_Category_Adapter(this,R.layout.item_list_funding_spinner,aryCategory);
            spinner_category.setAdapter(categoryAdapter);
        }
        if (categoryAdapter!=null) categoryAdapter.notifyDataSetChanged();
    }

    /**
     * Category replies arrive as a JSON object through succeeded, so array replies are ignored
     * here.
     */
    @Override
    public void succeedGetArray(JSONArray result) {

    }

    private void setChangeNextButton(boolean bValue, boolean bTitle, boolean bSelect, boolean bCategory) {
        // In charity mode the who-for spinner is hidden and raisingFor is already set, so its flag
        // is forced true. For example, goal 500, a title and a category are then enough to enable
        // Next.
        if (Constants.g_director.equals("charity")) bSelect = true;
        if (bValue && bTitle && bSelect && bCategory) {
            linear_next.setEnabled(true);
            txt_next.setTextColor(getColor(R.color.colorMain));
        } else {
            linear_next.setEnabled(false);
            txt_next.setTextColor(getColor(R.color.light_gray));
        }
    }
}
