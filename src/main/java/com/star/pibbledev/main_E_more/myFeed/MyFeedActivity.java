/*
 * Shows the signed-in user's activity feed in two tabs: the user's own feed and the feed of
 * followed users. Pages are fetched through ServerRequest one at a time, and each reply is parsed
 * into MyFeedModel entries appended to aryMyFeeds. That one list object is shared by the adapter
 * and the date-section decoration, so it is only cleared and refilled, never replaced. Scrolling
 * near the end asks for the next page until the total page count is reached. Switching tabs resets
 * the paging state and drops late replies for the old tab. An expired token is refreshed first,
 * and the feed request is then repeated.
 */
package com.star.pibbledev.main_E_more.myFeed;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gigamole.navigationtabstrip.NavigationTabStrip;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.star.pibbledev.A_PIBBLE_BASE.BaseActivity;
import com.star.pibbledev.R;
import com.star.pibbledev.main_D_profile.activity.ProfileFirstActivity;
import com.star.pibbledev.post.PostListActivity;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.global.customView.EndlessRecyclerViewScrollListener;
import com.star.pibbledev.services.global.model.InteractionStatusModel;
import com.star.pibbledev.services.global.model.MediaModel;
import com.star.pibbledev.services.global.model.MyFeedModel;
import com.star.pibbledev.services.global.model.PostsModel;
import com.star.pibbledev.services.global.model.UserModel;
import com.star.pibbledev.services.network.RequestListener;
import com.star.pibbledev.services.network.ServerRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFeedActivity extends BaseActivity implements View.OnClickListener, RequestListener, MyFeedAdapter.MyFeedOnClickListener {
    ImageLoader mImageLoader;
    ImageButton img_back;

    NavigationTabStrip tab_bar;
    RecyclerView recyclerview;
    ProgressBar progressbar;

    /**
     * These are compared with the value Utility.checkingDate returns for an entry's created_at.
     * Any other value falls into the earlier section.
     */
    private static final int TODAY = 1;
    private static final int YESTERDAY = 2;
    private static final int THIS_MONTH = 3;

    private static final String REQUEST_GET_MY_FEEDS = "request_get_my_feeds";
    private static final String REQUEST_POST_USER_FOLLOW = "request_post_user_follow";

    /**
     * Filled only by parsingMyFeeds and emptied only by initView. The adapter and the section
     * callback both index into it by position.
     */
    ArrayList<MyFeedModel> aryMyFeeds = new ArrayList<>();
    MyFeedAdapter myFeedAdapter;
    /**
     * This is the 1-based page being shown or loaded. mTotalPage comes from pagination.total and
     * is only ever compared against this page number.
     */
    int mCurrentPage;
    int mTotalPage;
    /**
     * This is the last page number sent, and 0 means none. The two fetch methods skip a call that
     * repeats it.
     */
    int mLastRequestedPage;
    /**
     * Counts the tab switches, so a feed page asked for before the last switch is not added to the
     * new tab's list.
     */
    int mTabSwitches;

    /**
     * Set to the feed type by the fetch methods and to the follow type by onClickFollow. succeeded
     * reads it to decide whether to parse the reply or retry the fetch.
     */
    String requestType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myfeed);
        setLightStatusBar();

        img_back = (ImageButton) findViewById(R.id.img_back);
        img_back.setOnClickListener(this);

        tab_bar = (NavigationTabStrip) findViewById(R.id.tab_bar);
        recyclerview = (RecyclerView) findViewById(R.id.recyclerview);
        progressbar = (ProgressBar) findViewById(R.id.progressbar);

        // initView must run before the first fetch, because it sets mCurrentPage to 1, which
        // getMyFeeds is then given.
        initView();
        mImageLoader = ImageLoader.getInstance();
        String[] strings = {getString(R.string.my_feeds), getString(R.string.followings)};
        tab_bar.setTitles(strings);
        tab_bar.setTabIndex(0, true);
        tab_bar.setOnTabStripSelectedIndexListener(new TabSelect());

        recyclerview.setItemAnimator(new DefaultItemAnimator());
        recyclerview.setHasFixedSize(true);
        recyclerview.setItemViewCacheSize(20);
        recyclerview.setDrawingCacheEnabled(true);
        recyclerview.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        int sectionHeaderHeight = getResources().getDimensionPixelSize(R.dimen.recycler_section_header_height);
        // The callback holds this exact list, which stays valid across tab switches because
        // initView clears the list rather than replacing it. The decoration is added once, here,
        // and not again by setAdapter.
        RecyclerSectionItemDecoration sectionItemDecoration = new RecyclerSectionItemDecoration(sectionHeaderHeight,true, getSectionCallback(aryMyFeeds));
        recyclerview.addItemDecoration(sectionItemDecoration);

        // The first request always loads tab 0, matching setTabIndex(0) above.
        setAdapter();
        getMyFeeds(mCurrentPage);
    }

    private void initView() {
        mCurrentPage = 1;
        mLastRequestedPage = 0;
        progressbar.setVisibility(View.VISIBLE);
        recyclerview.setVisibility(View.GONE);
        aryMyFeeds.clear();
    }

    private void setAdapter() {
        LinearLayoutManager layout = new LinearLayoutManager(this);
        myFeedAdapter = new MyFeedAdapter(this, aryMyFeeds, mImageLoader);
        myFeedAdapter.setOnClickListener(this);
        recyclerview.setLayoutManager(layout);
        recyclerview.setAdapter(myFeedAdapter);
        // The page number the listener passes in is ignored; paging goes by mCurrentPage. For
        // example, with a total of 3 and the current page at 1, pages 2 and 3 are requested and
        // then loading stops.
        recyclerview.addOnScrollListener(new EndlessRecyclerViewScrollListener((LinearLayoutManager) recyclerview.getLayoutManager()) {
            @Override
            public void onLoadMore(int page, int totalItemCount) {
                if (mCurrentPage < mTotalPage) {
                    mCurrentPage++;
                    // The tab is read at scroll time, so the next page comes from the feed that is
                    // currently shown.
                    if (tab_bar.getTabIndex() == 0) {
                        getMyFeeds(mCurrentPage);
                    } else {
                        getFriendFeeds(mCurrentPage);
                    }
                }
            }

            @Override
            public void onScrolledUp() {

            }

            @Override
            public void onScrolledDown() {

            }
        });
    }

    private void getMyFeeds(int pageNumber) {
        if (Utility.isOnNetwork(this)) {
            // The same page is never requested twice in a row. initView resets mLastRequestedPage to 0, so page
            // 1 can be fetched again after a tab switch.
            if (mLastRequestedPage == pageNumber) return;
            requestType = REQUEST_GET_MY_FEEDS;
            // mLastRequestedPage is set before the token check, so the page counts as requested even when only
            // a token refresh goes out. succeeded() clears it before asking again after the refresh.
            mLastRequestedPage = pageNumber;
            if (Utility.isLifeToken(this)) {
                String token = Utility.getReadPref(this).getStringValue("access_token");
                // The reply goes through feedListener, which captures the tab-switch count at this
                // moment.
                ServerRequest.getSharedServerRequest().getMyFeeds(feedListener(), this, token, String.valueOf(pageNumber));
            } else {
                // The refresh reply also goes through feedListener. It reaches succeeded only if
                // the tab has not changed, and succeeded then re-requests mCurrentPage.
                Utility.requestRefreshToken(this, feedListener());
            }
        }
    }

    /**
     * Works like getMyFeeds and shares mLastRequestedPage and requestType with it, so succeeded
     * parses replies from both tabs the same way.
     */
    private void getFriendFeeds(int pageNumber) {
        if (Utility.isOnNetwork(this)) {
            if (mLastRequestedPage == pageNumber) return;
            requestType = REQUEST_GET_MY_FEEDS;
            mLastRequestedPage = pageNumber;
            if (Utility.isLifeToken(this)) {
                String token = Utility.getReadPref(this).getStringValue("access_token");
                ServerRequest.getSharedServerRequest().getFriendFeeds(feedListener(), this, token, String.valueOf(pageNumber));
            } else {
                Utility.requestRefreshToken(this, feedListener());
            }
        }
    }

    /** Passes a feed reply on only while no tab switch has come after its request. */
    private RequestListener feedListener() {
        // The count is copied into a final local so each listener keeps the value from its own
        // request. The comparison is against the field's value when the reply arrives.
        final int tabSwitches = mTabSwitches;
        return new RequestListener() {
            @Override
            public void succeeded(JSONObject objResult) {
                if (tabSwitches == mTabSwitches) MyFeedActivity.this.succeeded(objResult);
            }

            // Array replies are never passed on; only object replies and failures reach the
            // activity.
            @Override
            public void succeedGetArray(JSONArray objResult) {
            }

            @Override
            public void failed(String strError, int errorCode) {
                if (tabSwitches == mTabSwitches) MyFeedActivity.this.failed(strError, errorCode);
            }
        };
    }

    private void parsingMyFeeds(JSONObject jsonObj) {
        if (jsonObj == null) return;

        // The first new row's index is taken before anything is added, so the insert notice below
        // covers only this page's rows.
        int insertPos = aryMyFeeds.size();
        // The progress bar is hidden and the list shown before parsing. This happens even when the
        // reply turns out to have no pagination or no items.
        progressbar.setVisibility(View.GONE);
        recyclerview.setVisibility(View.VISIBLE);

        JSONArray jsonArray;
        try {
            // A reply without a pagination object throws here and returns, so nothing is added and
            // mTotalPage keeps its old value.
            mTotalPage = ((JSONObject) jsonObj.get("pagination")).getInt("total");
            jsonArray = jsonObj.optJSONArray("items");
            if (jsonArray == null || jsonArray.length() <= 0) {
                // An empty page ends paging. For example, with a total of 5 and page 3 empty,
                // mCurrentPage becomes 5 and onLoadMore stops asking.
                mCurrentPage = mTotalPage;
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        int rangeNumber = 0;
        for (int i = 0;i < jsonArray.length(); i++) {
            // a malformed item is skipped, the rest are still parsed
            try {
                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                if (jsonObject == null) continue;

                MyFeedModel myFeed = new MyFeedModel();
                myFeed.type = jsonObject.optString("type");
                myFeed.entityType = jsonObject.optString("entity_type");
                myFeed.message = jsonObject.optString("message");
                myFeed.createdAt = jsonObject.optString("created_at");

                JSONObject objFrom = jsonObject.optJSONObject("user_from");
                if (objFrom != null) {
                    myFeed.userFrom = new UserModel();
                    myFeed.userFrom.id = objFrom.optInt("id");
                    myFeed.userFrom.username = objFrom.optString("username");
                    myFeed.userFrom.avatar = objFrom.optString("avatar");
                    // optString gives the literal text null for a JSON null, so both that text and
                    // an empty string count as having no avatar. avatarTemp is then the username
                    // length, capped at 14.
                    if (myFeed.userFrom.avatar.equals("null") || myFeed.userFrom.avatar.length() == 0) {
                        myFeed.userFrom.avatarTemp = Math.min(myFeed.userFrom.username.length(), 14);
                    }
                    JSONObject object = objFrom.optJSONObject("interaction_status");
                    if (object != null) {
                        myFeed.userFrom.interactionStatusModel = new InteractionStatusModel();
                        myFeed.userFrom.interactionStatusModel.isFollowing = object.optBoolean("is_following");
                        myFeed.userFrom.interactionStatusModel.isFriend = object.optBoolean("is_friend");
                    }
                }

                JSONObject entity = jsonObject.optJSONObject("entity");
                if (entity != null) {
                    // Only post and user entities are filled in. Any other entity type leaves both
                    // entityPost and entityUser null, but the entry is still added.
                    switch (myFeed.entityType) {
                        case "post":
                            myFeed.entityPost = new PostsModel();
                            myFeed.entityPost.id = entity.optInt("id");

                            JSONArray mediaArray = entity.optJSONArray("media");
                            if (mediaArray == null || mediaArray.length() == 0) {
                                // A post with no media is left out entirely. The continue skips
                                // both the add and the count, so rangeNumber stays in step with
                                // the rows actually added.
                                continue;
                            } else {
                                myFeed.entityPost.aryMedia = new ArrayList<>();
                                MediaModel mdModel = new MediaModel();
                                // Only the first media item's thumbnail is kept, so aryMedia
                                // always holds exactly one entry for a listed post.
                                mdModel.thumbnail = ((JSONObject) mediaArray.get(0)).optString("thumbnail");
                                if (mImageLoader != null) {
                                    mImageLoader.loadImage(mdModel.thumbnail, new ImageSize(Utility.dpToPx(50), Utility.dpToPx(50)), new SimpleImageLoadingListener() {
                                        @Override
                                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                            super.onLoadingComplete(imageUri, view, loadedImage);
                                        }
                                    });
                                }
                                myFeed.entityPost.aryMedia.add(mdModel);
                            }
                            break;
                        case "user":
                            myFeed.entityUser = new UserModel();
                            myFeed.entityUser.id = entity.optInt("id");
                            myFeed.entityUser.username = entity.optString("username");
                            myFeed.entityUser.avatar = entity.optString("avatar");
                            if (myFeed.entityUser.avatar.equals("null") || myFeed.entityUser.avatar.length() == 0) {
                                myFeed.entityUser.avatarTemp = Math.min(myFeed.entityUser.username.length(), 14);
                            }
                            break;
                    }
                }

                aryMyFeeds.add(myFeed);
                rangeNumber++;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (myFeedAdapter != null) {
            // rangeNumber counts only the entries actually appended. It may be 0 when every item
            // was skipped.
            myFeedAdapter.notifyItemRangeInserted(insertPos, rangeNumber);
        }
    }

    public RecyclerSectionItemDecoration.SectionCallback getSectionCallback(final ArrayList<MyFeedModel> aryMyFeeds) {
        return new RecyclerSectionItemDecoration.SectionCallback() {
            @Override
            public boolean isSection(int position) {
                // A header is drawn where the date bucket changes. For example, with buckets
                // today, today, yesterday at positions 0 to 2, headers appear at 0 and 2.
                return position == 0
                        || Utility.checkingDate(aryMyFeeds.get(position).createdAt) !=
                        Utility.checkingDate(aryMyFeeds.get(position - 1).createdAt);
            }

            @Override
            public CharSequence getSectionHeader(int position) {
                switch (Utility.checkingDate(aryMyFeeds.get(position).createdAt)) {
                    case TODAY:
                        return getString(R.string.today_upper);
                    case YESTERDAY:
                        return getString(R.string.yesterday_upper);
                    case THIS_MONTH:
                        return getString(R.string.this_month);
                    default:
                        return getString(R.string.earlier);
                }
            }
        };
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        finish();
        overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
    }

    @Override
    public void onClick(View v) {
        // img_back is the only view registered with this listener.
        if (v == img_back) {
            finish();
            overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
        }
    }

    @Override
    public void succeeded(JSONObject objResult) {
        // When the token is not alive, this reply is taken to be a token refresh and is saved,
        // rather than parsed as a feed.
        if (Utility.isLifeToken(this)) {
            // A feed page carries pagination, so it is parsed even when a follow click has
            // overwritten requestType meanwhile. The follow reply itself is not parsed.
            if (requestType.equals(REQUEST_GET_MY_FEEDS) || objResult.has("pagination")) {
                parsingMyFeeds(objResult);
            }
        } else {
            Utility.saveRefreshToken(this, objResult);
            // Only a pending feed request is retried after a refresh; a follow that came in
            // meanwhile is not resent.
            if (requestType.equals(REQUEST_GET_MY_FEEDS)) {
                mLastRequestedPage = 0;
                if (tab_bar.getTabIndex() == 0) {
                    getMyFeeds(mCurrentPage);
                } else {
                    getFriendFeeds(mCurrentPage);
                }
            }
        }
    }

    @Override
    public void succeedGetArray(JSONArray objResult) {
        
    }

    @Override
    public void failed(String strError, int errorCode) {
        // Every failure, whether from a feed fetch, a refresh or a follow, goes through the same
        // error handler.
        Utility.parseError(this, strError);
    }

    private class TabSelect implements NavigationTabStrip.OnTabStripSelectedIndexListener{
        @Override
        public void onStartTabSelected(String title, int index) {

        }

        @Override
        public void onEndTabSelected(String title, int index) {
            // The tab switch resets the page, clears the list and shows the progress bar before
            // the new request. The response arrives asynchronously, after setAdapter below has
            // attached a fresh adapter; a reply to the old tab is dropped (see feedListener).
            mTabSwitches++;
            initView();
            if (myFeedAdapter != null) {
                // The old adapter and layout manager are detached before the new fetch, and
                // setAdapter later attaches new ones over the same, now empty, list.
                myFeedAdapter = null;
            }
            recyclerview.setAdapter(null);
            recyclerview.setLayoutManager(null);
            // Only indexes 0 and 1 send a request; any other index leaves the list empty.
            switch (index) {
                case 0:
                    getMyFeeds(mCurrentPage);
                    break;
                case 1:
                    getFriendFeeds(mCurrentPage);
                    break;
            }
            setAdapter();
        }
    }

    @Override
    public void onClickThumbnail(int position) {
        Intent intent = new Intent(this, PostListActivity.class);
        intent.putExtra("activity_type", "display_one_post");
        // This assumes the row is a post entry; entityPost is set only for entries whose
        // entity_type is post.
        intent.putExtra("post_id", aryMyFeeds.get(position).entityPost.id);
        startActivity(intent);
        overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
    }

    @Override
    public void onClickProfile(int position) {
        // Entries without a user_from object have no profile to open, so the tap does nothing.
        if (aryMyFeeds.get(position).userFrom == null) return;
        Intent intent = new Intent(this, ProfileFirstActivity.class);
        intent.putExtra("username", aryMyFeeds.get(position).userFrom.username);
        intent.putExtra("userid", aryMyFeeds.get(position).userFrom.id);
        startActivity(intent);
        overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
    }

    @Override
    public void onClickFollow(int position, String state) {
        if (Utility.isOnNetwork(this)) {
            requestType = REQUEST_POST_USER_FOLLOW;
            String token = Utility.getReadPref(this).getStringValue("access_token");
            // The activity itself is passed as the listener rather than feedListener, so a follow
            // reply is not filtered by tab switches. This call does not check whether the token is
            // still alive.
            ServerRequest.getSharedServerRequest().postUserFollow(this, this,
                    token, aryMyFeeds.get(position).userFrom.username, state);
        }
    }
}
