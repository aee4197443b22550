/*
 * Shows the paged supporters of one post, whose id arrives as the "id" intent extra. The first
 * page is requested in onCreate, and later pages are requested when the endless scroll listener
 * calls onLoadMore. Each fetch checks the network and the access token first. An expired token
 * triggers a refresh, and succeeded() then repeats the fetch for currentPage. Parsed supporters
 * are appended to aryData, which the adapter shares, and the adapter is told which range was
 * inserted. Tapping a supporter's avatar opens that user's profile.
 */
package com.star.pibbledev.main_E_more.setting.C_post.promotion;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.star.pibbledev.A_PIBBLE_BASE.BaseActivity;
import com.star.pibbledev.R;
import com.star.pibbledev.main_D_profile.activity.ProfileFirstActivity;
import com.star.pibbledev.services.global.ParseUtility;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.global.customView.EndlessRecyclerViewScrollListener;
import com.star.pibbledev.services.global.model.FundingSupportersModel;
import com.star.pibbledev.services.network.RequestListener;
import com.star.pibbledev.services.network.ServerRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingPromotionsSupporterListActivity extends BaseActivity implements View.OnClickListener, RequestListener, SettingPromotionSupportListAdapter.SupportListListener {

    RecyclerView recyclerView;
    private SettingPromotionSupportListAdapter supportListAdapter;
    ArrayList<FundingSupportersModel> aryData = new ArrayList<>();
    private int postID;

    private int currentPage;
    private boolean refreshingToken;

    ImageButton img_back;

    private class RecyclerViewListener extends EndlessRecyclerViewScrollListener {

        public RecyclerViewListener(LinearLayoutManager layoutManager) {
            super(layoutManager);
        }

        public void onLoadMore(int page, int totalItemsCount) {
            // Requests page + 1, so a reported page of 1 fetches page 2.
            getFundingContributor(page + 1);
        }
        // do something when user reach top or bottom
        public void onScrolledUp() {}
        public void onScrolledDown() {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting_promotion_supporterlist);

        setLightStatusBar();

        img_back = findViewById(R.id.img_back);
        img_back.setOnClickListener(this);

        recyclerView = findViewById(R.id.recyclerview);

        // A missing extra gives -1, and getFundingContributor then sends no request at all.
        postID = getIntent().getIntExtra("id", -1);

        // The first request is issued before the adapter exists, which is why parsingContributors
        // checks the adapter for null before notifying it.
        getFundingContributor(1);

        // set up the RecyclerView
        supportListAdapter = new SettingPromotionSupportListAdapter(this, aryData);
        supportListAdapter.setClickListener(this);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        recyclerView.setAdapter(supportListAdapter);
        // The cast is to the LinearLayoutManager set just above.
        recyclerView.addOnScrollListener(new RecyclerViewListener((LinearLayoutManager) recyclerView.getLayoutManager()));
    }

    private void getFundingContributor(int nPage) {
        if (!Utility.isOnNetwork(this)) {
            return;
        }

        if (postID == -1) {
            return;
        }

        // The page is recorded before either branch, so a token refresh or a retry in succeeded()
        // reloads the same page.
        currentPage = nPage;
        if (Utility.isLifeToken(this)) {
            refreshingToken = false;
            String access_token = Utility.getReadPref(this).getStringValue("access_token");
            ServerRequest.getSharedServerRequest().getFundingContributors(this, this, access_token, postID, nPage);
        } else {
            // This flag tells succeeded() that the next successful response carries a new token,
            // not supporter data.
            refreshingToken = true;
            Utility.requestRefreshToken(this, this);
        }

    }

    private void parsingContributors(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }


        // optJSONArray yields null when "items" is missing or is not an array, and then nothing is
        // added.
        JSONArray arrayItems = jsonObject.optJSONArray("items");

        // Marks where the new rows start. For example, with 20 rows already present and 10 parsed,
        // rows 20 to 29 are reported as inserted.
        int nAryStartLen = aryData.size();
        int nItemLen = 0;

        //Check for list null
        if (arrayItems != null && arrayItems.length() > 0) {

            for (int i = 0; i < arrayItems.length(); i++) {
                try {
                    JSONObject objpost = (JSONObject) arrayItems.get(i);
                    if (objpost == null) {
                        continue;
                    }

                    FundingSupportersModel supportersModel = new FundingSupportersModel();

                    supportersModel.value = objpost.optInt("value");

                    // isNull is true both for a missing key and for a JSON null, so either case
                    // leaves price null and the row hides it.
                    supportersModel.price = objpost.isNull("price") ? null : objpost.optString("price");

                    JSONObject objUser = objpost.optJSONObject("user");
                    if (objUser != null) {

                        supportersModel.userModel = ParseUtility.userModel(objUser);


                    }
                    supportersModel.createdAt = objpost.optString("created_at");

                    aryData.add(supportersModel);

                    // Only entries that were actually appended are counted, so an entry that
                    // throws does not widen the notified range.
                    nItemLen++;

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


            if (supportListAdapter != null) {
                supportListAdapter.notifyItemRangeInserted(nAryStartLen, nItemLen);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
    }

    @Override
    public void onClick(View view) {
        if (view == img_back) {
            finish();
            overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
        }
    }

    @Override
    public void succeeded(JSONObject objResult) {
        // The first branch handles a token refresh response: it saves the token and retries the
        // page. The second parses data while the token is still live. The third refetches the page
        // when the token has expired by the time the response arrives.
        if (refreshingToken) {
            refreshingToken = false;
            Utility.saveRefreshToken(this, objResult);
            getFundingContributor(currentPage);
        } else if (Utility.isLifeToken(this)) {
            parsingContributors(objResult);

        } else {
            getFundingContributor(currentPage);
        }
    }

    @Override
    public void onClickSupporter(int position) {
        // The position indexes aryData directly, because the adapter shows this same list.
        FundingSupportersModel supportersModel = aryData.get(position);

        Intent profileIntent = new Intent(this, ProfileFirstActivity.class);
        // The profile screen receives the supporter's username and id as the extras "username" and
        // "userid".
        profileIntent.putExtra("username", supportersModel.userModel.username);
        profileIntent.putExtra("userid", supportersModel.userModel.id);
        startActivity(profileIntent);
        overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
    }

    @Override
    public void succeedGetArray(JSONArray arrResult) {

    }

    @Override
    public void failed(String error, int code) {

    }
}
