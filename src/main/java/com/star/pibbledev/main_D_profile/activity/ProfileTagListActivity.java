/*
 * Lists the tags followed by the user named in the "username" intent extra, requesting 15 per page
 * and appending each page to aryTags, which backs a ProfileTagListAdapter. An
 * EndlessRecyclerViewScrollListener requests the next page while scrolling. Tapping a tag opens
 * DiscoverItemDetailActivity, and the follow button sends a follow or unfollow for that row's tag.
 * requestType, mPage, mPosition and mIsFollow record the pending request, so when a token refresh
 * is sent first, succeeded() saves the token and repeats the same request with the same arguments.
 */
package com.star.pibbledev.main_D_profile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.star.pibbledev.A_PIBBLE_BASE.BaseActivity;
import com.star.pibbledev.R;
import com.star.pibbledev.main_B_discover.activity.DiscoverItemDetailActivity;
import com.star.pibbledev.main_D_profile.adapter.ProfileTagListAdapter;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.global.customView.EndlessRecyclerViewScrollListener;
import com.star.pibbledev.services.global.model.TagModel;
import com.star.pibbledev.services.network.RequestListener;
import com.star.pibbledev.services.network.ServerRequest;
import com.star.pibbledev.utils.MLog;
import com.star.pibbledev.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileTagListActivity extends BaseActivity
        implements View.OnClickListener, RequestListener, ProfileTagListAdapter.TagListListener {

    public static final String TAG = "pbbProfileTagListActivity";

    TextView txt_title;

    ImageButton img_back;

    RecyclerView recyclerview;

    /**
     * Created in the constructor so the list already exists when onCreate builds the adapter over
     * it.
     */
    ArrayList<TagModel> aryTags;

    private String username;

    private ProfileTagListAdapter tagListAdapter;

    private static final String REQUEST_GET_FOLLOWING_TAGS = "request_get_following_tags";
    private static final String REQUEST_POST_TAG_FOLLOW = "request_post_tag_follow";

    private String requestType;

    /**
     * mPage holds the page last requested, and mPosition and mIsFollow hold the last follow tap;
     * these values are reused when a request is retried after a token refresh.
     */
    int mPage;
    int mPosition;
    boolean mIsFollow;

    public ProfileTagListActivity() {
        aryTags = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_profile_taglist);
        setLightStatusBar();

        img_back = findViewById(R.id.img_back);
        img_back.setOnClickListener(this);

        txt_title = findViewById(R.id.txt_title);

        recyclerview = findViewById(R.id.recyclerview);

        tagListAdapter = new ProfileTagListAdapter(this, aryTags);
        tagListAdapter.setClickListener(this);
        recyclerview.setAdapter(tagListAdapter);

        Intent intent = getIntent();
        username = intent.getStringExtra("username");

        // The first page is requested here; later pages come from the scroll listener added below.
        getUserFollowingTags(username, 1);

        LinearLayoutManager RecyclerViewLayoutManager = new LinearLayoutManager(this);

        recyclerview.setLayoutManager(RecyclerViewLayoutManager);
        recyclerview.setItemAnimator(new DefaultItemAnimator());
        recyclerview.setItemViewCacheSize(20);
        recyclerview.setDrawingCacheEnabled(true);
        recyclerview.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        // The cast holds because a LinearLayoutManager was set just above.
        RecyclerViewListener listener = new RecyclerViewListener((LinearLayoutManager) recyclerview.getLayoutManager());
        recyclerview.addOnScrollListener(listener);
    }

    private void getUserFollowingTags(String username, int page) {

        if (!Utility.isOnNetwork(this))
            return;

        mPage = page;
        requestType = REQUEST_GET_FOLLOWING_TAGS;

        if (Utility.isLifeToken(this)) {
            String accessToken = Utility.getReadPref(this).getStringValue("access_token");
            // Page number and page size ("15") are both sent as strings.
            ServerRequest.getSharedServerRequest().getUserFollowingTags(this, this, accessToken, username, String.valueOf(page), "15");
        } else {
            Utility.requestRefreshToken(this, this);
        }
    }

    private void parseTagInfo(JSONObject dataInfo) {
        if (null == dataInfo)
            return;

        // New rows are appended after the existing ones. Example: with 15 tags loaded and 15 new
        // items, the adapter is told that 15 items were inserted at index 15.
        int startIndex = aryTags.size();
        int itemCount = 0;

        JSONArray tagArray = dataInfo.optJSONArray("items");

        if (null != tagArray
                && tagArray.length() > 0) {

            for (int i = 0; i < tagArray.length(); i++) {
                try {
                    // An element that cannot be read as a JSONObject is skipped, so itemCount
                    // counts only the tags actually added.
                    JSONObject objInfo = (JSONObject) tagArray.get(i);

                    TagModel tagModel = new TagModel();
                    tagModel.id = objInfo.optInt("id");
                    tagModel.tag = objInfo.optString("name");
                    tagModel.posted = objInfo.optInt("posted");
                    // Every loaded tag starts as followed, because this list holds only the tags
                    // the user follows.
                    tagModel.isFollowed  = true;

                    aryTags.add(tagModel);

                    itemCount++;

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (null != tagListAdapter) {
                tagListAdapter.notifyItemRangeInserted(startIndex, itemCount);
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
    public void onClick(View v) {
        if (v == img_back) {
            finish();
            overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
        }
    }

    @Override
    public void succeeded(JSONObject success) {

        if (Utility.isLifeToken(this)) {
            switch(requestType) {
                case REQUEST_GET_FOLLOWING_TAGS:
                    parseTagInfo(success);
                    break;
                case REQUEST_POST_TAG_FOLLOW :
                    // After a follow or unfollow succeeds, only the row at mPosition is redrawn;
                    // this method does not change the TagModel itself.
                    tagListAdapter.notifyItemChanged(mPosition);
                    break;
            }
        } else {
            Utility.saveRefreshToken(this, success);
            switch (requestType) {
                case REQUEST_GET_FOLLOWING_TAGS:
                    getUserFollowingTags(username, mPage);
                    break;
                case REQUEST_POST_TAG_FOLLOW :
                    onClickTagFollow(mPosition, mIsFollow);
                    break;
            }
        }
    }

    @Override
    public void failed(String strError, int errorCode) {
        // With a token that is not live, reconnection is attempted and the error text is ignored.
        // Otherwise a non-empty error is parsed (parse failures are logged), and an empty one
        // triggers needReconnectToServer.
        if (!Utility.isLifeToken(this)) {
            Utility.disconnectedReconnectToServer(this);
            return;
        }

        if (!Utils.isEmpty(strError)) {
            try {
                Utility.parseError(this, strError);
            } catch (Exception e) {
                MLog.e(TAG + ", failed... strError=" + strError + ", errorCode=" + errorCode);
            }
        }
        else {
            Utility.needReconnectToServer(this);
        }
    }

    @Override
    public void succeedGetArray(JSONArray success) {
    }

    @Override
    public void onClickTag(int position) {
        Intent intent = new Intent(ProfileTagListActivity.this, DiscoverItemDetailActivity.class);
        intent.putExtra("item_title", aryTags.get(position).tag);
        startActivity(intent);
        overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
    }

    @Override
    public void onClickTagFollow(int position, boolean isFollowed) {
        if (!Utility.isOnNetwork(this)) {
            return;
        }

        mPosition = position;
        mIsFollow = isFollowed;

        requestType = REQUEST_POST_TAG_FOLLOW;

        if (Utility.isLifeToken(this)) {
            String accessToken = Utility.getReadPref(this).getStringValue("access_token");

            if (isFollowed) {
                ServerRequest.getSharedServerRequest().postTagUnFollow(this, this, accessToken, String.valueOf(aryTags.get(position).id));
            } else {
                ServerRequest.getSharedServerRequest().postTagFollow(this, this, accessToken, String.valueOf(aryTags.get(position).id), -1);
            }
        } else {
            Utility.requestRefreshToken(this, this);
        }
    }

    private class RecyclerViewListener extends EndlessRecyclerViewScrollListener {

        public RecyclerViewListener(LinearLayoutManager linearLayoutManager) {
            super(linearLayoutManager);
        }

        @Override
        public void onLoadMore(int page, int totalItemsCount) {
            // Passes page + 1, so a callback with page 1 requests page 2.
            getUserFollowingTags(username, ++page);
        }

        @Override
        public void onScrolledUp() {
        }

        @Override
        public void onScrolledDown() {
        }
    }
}
