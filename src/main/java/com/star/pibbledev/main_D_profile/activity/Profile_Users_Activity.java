/*
 * Shows a paged list of one profile's followers, followings or friends, chosen by the
 * "activity_type" extra, and, when the signed-in user opens their own friends, a panel of incoming
 * friend requests above it. onCreate wires two RecyclerViews to adapters over aryUsers and
 * aryFriendRequests, then starts either the friend-request load or page 1 of the list, and an
 * endless scroll listener asks for later pages. List replies come back to the activity's own
 * succeeded(), which picks a parser from requestType, while follow, accept and deny replies go to
 * actionListener, which uses actionType. Both paths handle an expired token the same way: they ask
 * for a refresh, then replay the call from remembered fields (currentUsername, currentPage,
 * mPosition, mIsFollowing). In Followings mode, page 1 first fetches the followed tags, and these
 * become a summary row at the top before the first user page is requested.
 */
package com.star.pibbledev.main_D_profile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.star.pibbledev.A_PIBBLE_BASE.BaseActivity;
import com.star.pibbledev.R;
import com.star.pibbledev.main_D_profile.adapter.Profile_FriendRequest_Adapter;
import com.star.pibbledev.main_D_profile.adapter.Profile_UserList_Adapter;
import com.star.pibbledev.services.global.ParseUtility;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.global.customview.EndlessRecyclerViewScrollListener;
import com.star.pibbledev.services.global.model.FriendsModel;
import com.star.pibbledev.services.global.model.TagModel;
import com.star.pibbledev.services.network.RequestListener;
import com.star.pibbledev.services.network.ServerRequest;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Profile_Users_Activity extends BaseActivity implements View.OnClickListener,
        RequestListener, Profile_UserList_Adapter.UserListClickListener,
        Profile_FriendRequest_Adapter.ProfileFriendRequestListener {
    ImageButton img_back;
    TextView txt_title, txt_friendsRequestCount;
    LinearLayout linear_friendRequest, linear_friendList;
    RecyclerView recyclerview, recyclerview_request;

    /**
     * activityType holds the "activity_type" extra, which is shown as the title and matched
     * against "Followers", "Followings" and "Friends" in getUsers; any other value sends no list
     * request. username names the profile whose list is shown.
     */
    String activityType, username;

    Profile_UserList_Adapter userListAdapter;
    Profile_FriendRequest_Adapter friendRequestAdapter;

    /**
     * request
     */
    private static final String REQUEST_GET_USER_FOLLOWERS = "request_get_user_followers";
    /**
     * The keys are only compared in switch statements, so what matters is that each differs from
     * the others.
     */
    private static final String REQUEST_GET_FOLLOWING_TAGS = "request_get_following_tags";
    private static final String REQUEST_GET_REQUEST_FRIENDS = "request_get_request_friends";
    private static final String REQUEST_POST_USER_FOLLOW = "request_post_user_follow";
    private static final String REQUEST_POST_FRIEND_ACCEPT = "request_post_friend_accept";
    private static final String REQUEST_POST_FRIEND_DENY = "request_post_fiend_deny";
    /**
     * Must be assigned before each list request, because succeeded() picks the parser or the
     * replay from this value alone.
     */
    private String requestType = "";
    /**
     * Names the post action that actionListener replays after a token refresh; it is set both when
     * an action is sent and when a refresh is requested for it.
     */
    private String actionType = "";

    /**
     * The row position and follow flag are saved by the click handlers before the token check, so
     * a replay after a refresh targets the same row.
     */
    int mPosition;
    private boolean mIsFollowing;
    /**
     * These hold the last arguments given to getUsers, which succeeded() replays once a refreshed
     * token has been saved.
     */
    private String currentPage;
    private String currentUsername;

    /**
     * Backs userListAdapter. In Followings mode the tag summary row is appended before the first
     * user page is requested, which is why parseTagInfo notifies position 0.
     */
    ArrayList<FriendsModel> aryUsers = new ArrayList<>();
    ArrayList<FriendsModel> aryFriendRequests = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_profile_follow_friend);
        setLightStatusBar();
        /**
         * view initialization
         */
        img_back = (ImageButton)findViewById(R.id.img_back); img_back.setOnClickListener(this);
        txt_title = (TextView)findViewById(R.id.txt_title);
        txt_friendsRequestCount = (TextView)findViewById(R.id.txt_friendsRequestCount);
        linear_friendRequest = (LinearLayout)findViewById(R.id.linear_friendRequest);
        linear_friendList = (LinearLayout)findViewById(R.id.linear_friendList);
        recyclerview = (RecyclerView)findViewById(R.id.recyclerview);
        recyclerview_request = (RecyclerView)findViewById(R.id.recyclerview_request);

        Intent intent = getIntent();
        username = intent.getStringExtra("username");
        activityType = getIntent().getStringExtra("activity_type");
        txt_title.setText(activityType);
        // The title text is compared exactly with "Friends". The result is passed to the adapter
        // and also gates the friend-request panel.
        boolean isFriend = activityType.equals("Friends");

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        userListAdapter = new Profile_UserList_Adapter(this, aryUsers, isFriend);
        userListAdapter.setClickListener(this);
        recyclerview.setLayoutManager(layoutManager);
        recyclerview.setAdapter(userListAdapter);
        recyclerview.setItemAnimator(new DefaultItemAnimator());
        recyclerview.setItemViewCacheSize(20);
        recyclerview.setDrawingCacheEnabled(true);
        recyclerview.setDrawingCacheQuality(ViewGroup.DRAWING_CACHE_QUALITY_HIGH);
        recyclerview.clearOnScrollListeners();
        // The listener's page index is shifted by one, because page "1" is requested directly
        // below; a reported index of 1 asks for page "2".
        recyclerview.addOnScrollListener(new EndlessRecyclerViewScrollListener((LinearLayoutManager)recyclerview.getLayoutManager()) {
            @Override
            public void onLoadMore(int currentPage, int totalItemsCount) {
                getUsers(username, String.valueOf(currentPage + 1));
            }

            @Override
            public void onScrolledUp() {

            }

            @Override
            public void onScrolledDown() {

            }
        });

        // The request panel appears only when the profile is the stored signed-in username. Friend
        // requests load first, and succeeded() asks for list page 1 only after they are parsed, so
        // the two replies never share requestType at the same time.
        if (isFriend && username.equals(Utility.getReadPref(this).getStringValue("username"))) {
            friendRequestAdapter = new Profile_FriendRequest_Adapter(this, aryFriendRequests);
            friendRequestAdapter.setClickListener(this);
            LinearLayoutManager layoutManager1 = new LinearLayoutManager(this);
            recyclerview_request.setLayoutManager(layoutManager1);
            recyclerview_request.setItemAnimator(new DefaultItemAnimator());
            recyclerview_request.setItemViewCacheSize(20);
            recyclerview_request.setDrawingCacheEnabled(true);
            recyclerview_request.setDrawingCacheQuality(ViewGroup.DRAWING_CACHE_QUALITY_HIGH);
            recyclerview_request.setAdapter(friendRequestAdapter);
            getRequestFriends();
        } else {
            // Otherwise both panels are hidden and list page 1 is requested directly.
            linear_friendRequest.setVisibility(View.GONE);
            linear_friendList.setVisibility(View.GONE);
            getUsers(username, "1");
        }
    }

    /**
     * get users
     */
    boolean isCalledRefreshToken = false;
    /**
     * Records page and username for replay, then dispatches by activityType. Friends reuses the
     * followers key because both replies are parsed by parseUserInfo. With an expired token only a
     * refresh is sent, and succeeded() calls back here with the saved arguments.
     */
    private void getUsers(String username, String pageNumber) {
        currentPage = pageNumber;
        currentUsername = username;
        if (Utility.isLifeToken(this)) {
            String accessToken = Utility.getReadPref(this).getStringValue("access_token");
            switch (activityType) {
                case "Followers":
                    requestType = REQUEST_GET_USER_FOLLOWERS;
                    ServerRequest.getSharedServerRequest().getUserFollowers(this, this, accessToken, username, pageNumber);
                    break;
                case "Followings":
                    // The first tag request asks for 15 tags; parseTagInfo asks again with the
                    // real total when the two counts differ, and it requests followings page 1
                    // itself.
                    if (pageNumber.equals("1"))//get tags info
                        getUserFollowingTags(username, "15");
                    else
                        getUserFollowings(username, pageNumber);
                    break;
                case "Friends":
                    requestType = REQUEST_GET_USER_FOLLOWERS;
                    ServerRequest.getSharedServerRequest().getUserFriends(this, this, accessToken, username, pageNumber);
                    break;
            }
        } else {
            requestType = REQUEST_GET_USER_FOLLOWERS;
            Utility.requestRefreshToken(this, this);
        }
    }
    /**
     * Performs no token check; it is reached only after getUsers or succeeded() has seen a live
     * token, or from failed().
     */
    private void getUserFollowings(String username, String pageNumber) {
        requestType = REQUEST_GET_USER_FOLLOWERS;
        String accessToken = Utility.getReadPref(this).getStringValue("access_token");
        ServerRequest.getSharedServerRequest().getUserFollowings(this, this, accessToken, username, pageNumber);
    }
    /**
     * Asks for page "1" with itemCount tags, so the whole set fits on one page once itemCount
     * equals the reported total.
     */
    private void getUserFollowingTags(String username, String itemCount) {
        /**
         * get followed tags info
         */
        requestType = REQUEST_GET_FOLLOWING_TAGS;
        String accessToken = Utility.getReadPref(this).getStringValue("access_token");
        ServerRequest.getSharedServerRequest().getUserFollowingTags(this, this, accessToken, username, "1", itemCount);
    }
    private void getRequestFriends() {
        // Set before the token check so that a refresh reply is routed back to getRequestFriends
        // in succeeded().
        requestType = REQUEST_GET_REQUEST_FRIENDS;
        if (Utility.isLifeToken(this)) {
            String accessToken = Utility.getReadPref(this).getStringValue("access_token");
            ServerRequest.getSharedServerRequest().getRequestFriends(this, this, accessToken, "1");
        } else {
            Utility.requestRefreshToken(this, this);
            isCalledRefreshToken = true;
        }
    }

    /**
     * post follow or unfollow
     * ->parameter: "follow" or "unfollow"
     */
    private void postUserFollow(int itemPosition, boolean isFollow) {
        actionType = REQUEST_POST_USER_FOLLOW;
        FriendsModel model = aryUsers.get(itemPosition);
        String accessToken = Utility.getReadPref(this).getStringValue("access_token");
        if (isFollow) {
            ServerRequest.getSharedServerRequest().postUserFollow(actionListener, this, accessToken, model.userName, "follow");
            model.isFollowing = true;
        } else {
            ServerRequest.getSharedServerRequest().postUserFollow(actionListener, this, accessToken, model.userName, "unfollow");
            model.isFollowing = false;
        }
        aryUsers.set(itemPosition, model);
        userListAdapter.notifyItemChanged(itemPosition);
    }

    /**
     * post accept friend request
     * ->parameter: status(String) 'accept' or 'reject'
     */
    private void postFriendAccept(int itemPosition) {
        // Sends "accept" for the request at itemPosition; aryFriendRequests and the panel stay as
        // they are here.
        actionType = REQUEST_POST_FRIEND_ACCEPT;
        FriendsModel model = aryFriendRequests.get(itemPosition);
        String userNameStr = model.userName;
        String accessToken = Utility.getReadPref(this).getStringValue("access_token");
        ServerRequest.getSharedServerRequest().postFriendRequestAcceptDeny(actionListener, this, accessToken, userNameStr, "accept");
    }
    /**
     * Works like postFriendAccept but sends "reject".
     */
    private void postFriendDeny(int itemPosition) {
        /**
         * reject friend request
         */
        actionType = REQUEST_POST_FRIEND_DENY;
        FriendsModel model = aryFriendRequests.get(itemPosition);
        String userNameStr = model.userName;
        String accessToken = Utility.getReadPref(this).getStringValue("access_token");
        ServerRequest.getSharedServerRequest().postFriendRequestAcceptDeny(actionListener, this, accessToken, userNameStr, "reject");
    }

    /**
     * For example, the first request asks for 15; if pagination reports a total of 20 and items
     * holds 15, the tag request is sent again with "20". When items is present and its length
     * matches the total, the summary row is built, and a total of 0 with an empty items array
     * still adds a "0" row.
     */
    private void parseTagInfo(JSONObject jsonObject) {
        JSONArray jsonArray = jsonObject.optJSONArray("items");
        JSONObject objPagination = jsonObject.optJSONObject("pagination");
        // Without pagination the tags are skipped and the user list is requested at once.
        if (objPagination == null) {
            getUserFollowings(username, "1");
            return;
        }
        if (jsonArray == null || jsonArray.length() != objPagination.optInt("total")) {
            getUserFollowingTags(username, String.valueOf(objPagination.optInt("total")));
            return;
        }
        String tagsStr = "";
        // Only the tag name reaches the row, each prefixed with '#', so tags a and b give "#a#b".
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject jsonObject1 = (JSONObject) jsonArray.get(i);
                TagModel model = new TagModel();
                model.id = jsonObject1.optInt("id");
                model.tag = jsonObject1.optString("name");
                model.posted = jsonObject1.optInt("posted");
                tagsStr = String.format("%s#%s", tagsStr, model.tag);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        /**
         * add tag info to arraylist
         */
        FriendsModel model = new FriendsModel();
        // The title is the reported total followed by the hashtags string.
        model.tagTitle = objPagination.optInt("total") + " " + getString(R.string.hashtags);
        model.tagDetail = tagsStr;
        model.isTag = true;
        aryUsers.add(model);
        // The user page is only requested here; its reply arrives later, so the notify below
        // covers the tag row alone.
        getUserFollowings(username, "1");
        if (userListAdapter != null)
            userListAdapter.notifyItemInserted(0);
    }
    /**
     * functions for fetching users
     */
    private void parseUserInfo(JSONObject jsonObject) {
        int startIndex = aryUsers.size();
        JSONArray jsonArray = jsonObject.optJSONArray("items");
        if (jsonArray == null) return;
        if (jsonArray.length() <= 0) return;
        // index of the last item that was parsed successfully
        int lastIndex = 0;
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject jsonObject1 = (JSONObject) jsonArray.get(i);
                FriendsModel model = ParseUtility.friendsModel(jsonObject1, false);
                aryUsers.add(model);
                lastIndex = i;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (userListAdapter != null)
            userListAdapter.notifyItemRangeInserted(startIndex, lastIndex + 1);
    }
    /**
     * Shows the request panel sized to its content and appends the request rows; it is reached
     * only for the signed-in user's own friends, so friendRequestAdapter exists.
     */
    private void parseFriendRequest(JSONObject jsonObject) {
        int startIndex = aryFriendRequests.size();
        JSONArray jsonArray = jsonObject.optJSONArray("items");
        JSONObject objPagination = jsonObject.optJSONObject("pagination");
        if (objPagination == null) return;
        int totalItems = objPagination.optInt("total");
        // A total of 0 hides the panel.
        if (totalItems == 0) {
            linear_friendRequest.setVisibility(View.GONE);
        } else {
            linear_friendRequest.setVisibility(View.VISIBLE);
            txt_friendsRequestCount.setText(String.format(Locale.KOREA, "%d %s", totalItems, getString(R.string.profile_friends_request_arrived)));
            LinearLayout.LayoutParams layoutParams;
            // The height is a 50dp header plus 50dp per request: 1 gives 100dp and 2 give 150dp,
            // and 3 or more are capped at 200dp so the list below stays visible.
            if (totalItems < 3) layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utility.dpToPx(50 + 50 * totalItems));
            else layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utility.dpToPx(200));
            linear_friendRequest.setLayoutParams(layoutParams);
        }
        if (jsonArray == null) return;
        if (jsonArray.length() <= 0) return;
        // index of the last item that was parsed successfully
        int lastIndex = 0;
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject jsonObject1 = (JSONObject) jsonArray.get(i);
                FriendsModel model = ParseUtility.friendsModel(jsonObject1, false);
                aryFriendRequests.add(model);
                lastIndex = i;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (aryFriendRequests != null)
            friendRequestAdapter.notifyItemRangeInserted(startIndex, lastIndex + 1);
        linear_friendRequest.setVisibility(View.VISIBLE);
        linear_friendList.setVisibility(View.VISIBLE);
    }


    /**
     * Back and the back button both close with the same finish animation pair.
     */
    @Override
    public void onBackPressed() {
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
    /**
     * Answers follow, accept and deny, so that a page still loading keeps its own reply in
     * succeeded(). With a live token the reply changes nothing (a follow row is updated when it is
     * sent); otherwise it is the refreshed token, and the action named by actionType is sent again
     * from the remembered position and follow flag.
     */
    private final RequestListener actionListener = new RequestListener() {
        @Override
        public void succeeded(JSONObject jsonObject) {
            if (!Utility.isLifeToken(Profile_Users_Activity.this)) {
                Utility.saveRefreshToken(Profile_Users_Activity.this, jsonObject);
                switch (actionType) {
                    case REQUEST_POST_USER_FOLLOW:
                        postUserFollow(mPosition, mIsFollowing);
                        break;
                    case REQUEST_POST_FRIEND_ACCEPT:
                        postFriendAccept(mPosition);
                        break;
                    case REQUEST_POST_FRIEND_DENY:
                        postFriendDeny(mPosition);
                        break;
                }
            }
        }

        @Override
        public void succeedGetArray(JSONArray jsonArray) {

        }

        @Override
        public void failed(String errMsg, int statusCode) {

        }
    };

    /**
     * Every reply but a follow, accept or deny (see actionListener) arrives here and is routed by
     * whichever requestType was set last. When the token is no longer live, the response is taken
     * as a refresh-token reply: it is saved and the interrupted call is replayed from the
     * remembered username and page.
     */
    @Override
    public void succeeded(JSONObject jsonObject) {
        // With a live token the reply is the data for the request named by requestType.
        if (Utility.isLifeToken(this)) {
            switch (requestType) {
                case REQUEST_GET_USER_FOLLOWERS:
                    parseUserInfo(jsonObject);
                    break;
                case REQUEST_GET_REQUEST_FRIENDS:
                    // The friend list is requested only after the request panel is filled, keeping
                    // the two replies in sequence.
                    parseFriendRequest(jsonObject);
                    getUsers(username, "1");
                    break;
                case REQUEST_GET_FOLLOWING_TAGS:
                    parseTagInfo(jsonObject);
                    break;
            }
        } else {
            // REQUEST_GET_FOLLOWING_TAGS has no replay case, because tag requests are only sent
            // while the token is live.
            Utility.saveRefreshToken(this, jsonObject);
            switch (requestType) {
                case REQUEST_GET_USER_FOLLOWERS:
                    getUsers(currentUsername, currentPage);
                    break;
                case REQUEST_GET_REQUEST_FRIENDS:
                    getRequestFriends();
                    break;
            }
        }
    }
    @Override
    public void succeedGetArray(JSONArray jsonArray) {

    }
    @Override
    public void failed(String errMsg, int statusCode) {
        // The list is still asked for when the friend requests or the followed tags ahead of it
        // could not be loaded.
        switch (requestType) {
            case REQUEST_GET_REQUEST_FRIENDS:
                getUsers(username, "1");
                break;
            case REQUEST_GET_FOLLOWING_TAGS:
                getUserFollowings(username, "1");
                break;
        }
    }
    @Override
    public void onClickUser(int position) {
        FriendsModel model = aryUsers.get(position);
        Intent intent;
        if (model.isTag) {
            intent = new Intent(this, Profile_TagList_Activity.class);
            intent.putExtra("username", username);
        } else {
            intent = new Intent(this, Profile_First_Activity.class);
            intent.putExtra("username", model.userName);
            intent.putExtra("userid", model.userId);
        }
        startActivity(intent);
        overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
    }
    @Override
    public void onClickFollow(int itemPostion, boolean isFollow) {
        mPosition = itemPostion;
        mIsFollowing = isFollow;
        if (Utility.isLifeToken(this)) {
            postUserFollow(itemPostion, isFollow);
        } else {
            actionType = REQUEST_POST_USER_FOLLOW;
            Utility.requestRefreshToken(this, actionListener);
        }
    }
    @Override
    public void onFriendRequestClick(int position) {
        Intent intent = new Intent(this, Profile_First_Activity.class);
        intent.putExtra("username", aryFriendRequests.get(position).userName);
        intent.putExtra("userid", aryFriendRequests.get(position).userId);
        startActivity(intent);
        overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
    }
    @Override
    public void onClickRequestAccept(int itemPosition) {
        mPosition = itemPosition;
        if (Utility.isLifeToken(this)) {
            postFriendAccept(itemPosition);
        } else {
            actionType = REQUEST_POST_FRIEND_ACCEPT;
            Utility.requestRefreshToken(this, actionListener);
            isCalledRefreshToken = true;
        }
    }
    @Override
    public void onClickRequestDeny(int itemPosition) {
        mPosition = itemPosition;
        if (Utility.isLifeToken(this)) {
            postFriendDeny(itemPosition);
        } else {
            actionType = REQUEST_POST_FRIEND_DENY;
            Utility.requestRefreshToken(this, actionListener);
            isCalledRefreshToken = true;
        }
    }
}
