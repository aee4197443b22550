/*
 * Shows a profile's friends, followers or followings as a paged list loaded from the server
 * through ServerRequest, with this activity as the listener. The intent's activity_type and
 * username choose the first request. The owner's own friends list loads pending friend requests
 * first, then the friend list. A followings list first loads the followed hashtags as one summary
 * row, then the followings. Replies are parsed into aryUsers or aryFriendRequests and the adapters
 * are notified of the new rows. Scrolling asks for further pages, and the adapters' clicks open
 * profiles or post follow, accept and deny actions.
 */
package com.star.pibbledev.main_D_profile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.star.pibbledev.A_PIBBLE_BASE.BaseActivity;
import com.star.pibbledev.R;
import com.star.pibbledev.main_D_profile.adapter.ProfileFriendRequestAdapter;
import com.star.pibbledev.main_D_profile.adapter.ProfileUserListAdapter;
import com.star.pibbledev.services.global.ParseUtility;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.global.customView.EndlessRecyclerViewScrollListener;
import com.star.pibbledev.services.global.model.FriendsModel;
import com.star.pibbledev.services.global.model.TagModel;
import com.star.pibbledev.services.network.RequestListener;
import com.star.pibbledev.services.network.ServerRequest;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen listing a profile's friends, followers or followings. Only one list request is tracked at
 * a time: requestType names the pending call, and succeeded() uses it both to parse the reply and
 * to repeat the call after a token refresh, so a new request started before the reply arrives
 * changes how that reply is handled. Follow, accept and deny are tracked apart, by actionType, and
 * answered in actionListener.
 */
public class ProfileUsersActivity extends BaseActivity implements View.OnClickListener, RequestListener, ProfileUserListAdapter.UserListClickListener, ProfileFriendRequestAdapter.ProfileFriendRequestListener {
    /**
     * Profile whose list is shown, taken from the intent; on a friends list it is compared with
     * the stored username to decide whether friend requests appear.
     */
    String username;
    /**
     * Used both as the title text and as the switch key, so only "Friends", "Followers" and
     * "Followings" start a list request.
     */
    String activityType;
    ImageButton img_back;
    TextView txt_title;

    RecyclerView recyclerview;
    ProfileUserListAdapter userListAdapter;
    /**
     * Row of the last follow, accept or deny click; actionListener updates that row on reply, and
     * a second click before the reply overwrites it.
     */
    int mPosition;  // handle clicked position
    /**
     * Shared with userListAdapter, which is given this same list; on a followings list it may
     * start with one tag summary row.
     */
    ArrayList<FriendsModel> aryUsers = new ArrayList<>();

    /**
     * Follow state that was asked for (true to follow); it is written to the row on success and
     * resent after a token refresh.
     */
    boolean mIsFollowing;
    /**
     * Page of the pending list request, replayed after a token refresh; while tags are pending it
     * holds the per-page count instead.
     */
    int mPage;

    /**
     * Keys compared in the switches of succeeded, failed and actionListener; the text matters only
     * in that each key differs from the others.
     */
    private static final String REQUEST_GET_USER_FOLLOWINGS = "request_get_user_followings";
    private static final String REQUEST_GET_USER_FOLLOWERS = "request_get_user_followers";
    private static final String REQUEST_GET_USER_FRIENDS = "request_get_user_friends";
    private static final String REQUEST_GET_FOLLOWING_TAGS = "request_get_following_tags";
    private static final String REQUEST_GET_REQUEST_FRIENDS = "request_get_request_friends";
    private static final String REQUEST_POST_USER_FOLLOW = "request_post_user_follow";
    private static final String REQUEST_POST_FRIEND_ACCEPT = "request_post_friend_accept";
    private static final String REQUEST_POST_FRIEND_DENY = "request_post_fiend_deny";

    /**
     * Starts empty, so a reply before any request matches no case and is ignored.
     */
    private String requestType = "";
    private String actionType = "";

    /**
     * Friend request header, count text and list; they are hidden unless the owner's friends list
     * has requests.
     */
    TextView txt_friendsRequestCount;
    LinearLayout linear_friendRequest, linear_friendList;
    RecyclerView recyclerview_request;
    ProfileFriendRequestAdapter friendRequestAdapter;

    // FriendRequests
    ArrayList<FriendsModel> aryFriendRequests = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_profile_follow_friend);
        setLightStatusBar();

        img_back = findViewById(R.id.img_back);
        img_back.setOnClickListener(this);
        txt_title = findViewById(R.id.txt_title);
        txt_friendsRequestCount = findViewById(R.id.txt_friendsRequestCount);
        linear_friendRequest = findViewById(R.id.linear_friendRequest);
        linear_friendList = findViewById(R.id.linear_friendList);
        recyclerview = findViewById(R.id.recyclerview);
        recyclerview_request = findViewById(R.id.recyclerview_request);

        // activityType is dereferenced right away, so the activity_type extra must be present.
        username = getIntent().getStringExtra("username");
        activityType = getIntent().getStringExtra("activity_type");
        txt_title.setText(activityType);

        // Also passed to userListAdapter, so the row layout follows the list kind.
        boolean isFriendsList = activityType.equals("Friends");

        // Friend requests are only shown on the user's own friends list
        if (isFriendsList && username.equals(Utility.getReadPref(this).getStringValue("username"))) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            friendRequestAdapter = new ProfileFriendRequestAdapter(this, aryFriendRequests);
            friendRequestAdapter.setClickListener(this);
            recyclerview_request.setLayoutManager(layoutManager);
            recyclerview_request.setItemAnimator(new DefaultItemAnimator());
            recyclerview_request.setItemViewCacheSize(20);
            recyclerview_request.setDrawingCacheEnabled(true);
            recyclerview_request.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
            recyclerview_request.setAdapter(friendRequestAdapter);

            // The reply is handled in succeeded, which then calls getUsers(1); the friend list
            // therefore loads after the requests, and failed starts it too if the requests call
            // fails.
            getRequestFriends();
        } else {
            // Both sections stay hidden here; only parseFriendRequest makes them visible.
            linear_friendRequest.setVisibility(View.GONE);
            linear_friendList.setVisibility(View.GONE);
            getUsers(1);
        }

        // The user list adapter is built after the first request has been started; the parse
        // methods check it for null before notifying.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        userListAdapter = new ProfileUserListAdapter(this, aryUsers, isFriendsList);
        userListAdapter.setClickListener(this);
        recyclerview.setLayoutManager(layoutManager);
        recyclerview.setAdapter(userListAdapter);
        recyclerview.setItemAnimator(new DefaultItemAnimator());
        recyclerview.setItemViewCacheSize(20);
        recyclerview.setDrawingCacheEnabled(true);
        recyclerview.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        // Clearing first leaves a single endless listener, so one scroll cannot start two page
        // loads.
        recyclerview.clearOnScrollListeners();
        recyclerview.addOnScrollListener(new RecyclerViewListener((LinearLayoutManager) recyclerview.getLayoutManager()));
    }

    /**
     * Does nothing when offline. mPage is stored before the token check so the refresh path in
     * succeeded can repeat the same page.
     */
    private void getUsers(int page) {
        if (Utility.isOnNetwork(this)) {
            mPage = page;

            switch (activityType) {
                case "Friends":
                    requestType = REQUEST_GET_USER_FRIENDS;
                    break;
                case "Followers":
                    requestType = REQUEST_GET_USER_FOLLOWERS;
                    break;
                // Page 1 of followings goes through the tag request (15 per page), whose reply
                // then loads followings page 1; later pages go straight to getUserFollowings,
                // which sets its own requestType, hence the early return.
                case "Followings":
                    if (page == 1)
                        getUserFollowingTags(15);
                    else
                        getUserFollowings(page);
                    return;
            }

            // With an expired token no list call is made; the refresh reply comes back to
            // succeeded, which saves it and calls getUsers(mPage) again.
            if (Utility.isLifeToken(this)) {
                String accessToken = Utility.getReadPref(this).getStringValue("access_token");

                switch (activityType) {
                    case "Friends":
                        ServerRequest.getSharedServerRequest().getUserFriends(this, this, accessToken, username, String.valueOf(page));
                        break;
                    case "Followers":
                        ServerRequest.getSharedServerRequest().getUserFollowers(this, this, accessToken, username, String.valueOf(page));
                        break;
                }
            } else {
                Utility.requestRefreshToken(this, this);
            }
        }
    }

    /**
     * Followings pages skip the tag step; used for page 1 after tags and for every later page.
     */
    private void getUserFollowings(int page) {
        if (Utility.isOnNetwork(this)) {
            mPage = page;
            requestType = REQUEST_GET_USER_FOLLOWINGS;
            if (Utility.isLifeToken(this)) {
                String accessToken = Utility.getReadPref(this).getStringValue("access_token");
                ServerRequest.getSharedServerRequest().getUserFollowings(this, this, accessToken, username, String.valueOf(page));
            } else {
                Utility.requestRefreshToken(this, this);
            }
        }
    }

    // Get user following tags
    private void getUserFollowingTags(int perPage) {
        // Always asks for page "1" with perPage rows, so a larger perPage can fetch every tag at
        // once; mPage keeps perPage so a refresh repeats the same size.
        if (Utility.isOnNetwork(this)) {
            mPage = perPage;
            requestType = REQUEST_GET_FOLLOWING_TAGS;

            if (Utility.isLifeToken(this)) {
                String accessToken = Utility.getReadPref(this).getStringValue("access_token");
                ServerRequest.getSharedServerRequest().getUserFollowingTags(this, this, accessToken, username, "1", String.valueOf(perPage));
            } else {
                Utility.requestRefreshToken(this, this);
            }
        }
    }

    // Get user friend requests
    private void getRequestFriends() {
        // Only page "1" of friend requests is ever asked for.
        if (Utility.isOnNetwork(this)) {
            requestType = REQUEST_GET_REQUEST_FRIENDS;

            if (Utility.isLifeToken(this)) {
                String accessToken = Utility.getReadPref(this).getStringValue("access_token");
                ServerRequest.getSharedServerRequest().getRequestFriends(this, this, accessToken, "1");
            } else {
                Utility.requestRefreshToken(this, this);
            }
        }
    }

    // Post user follow
    private void postUserFollow(int position, boolean isFollowing) {
        // Sends "follow" when isFollowing is true, otherwise "unfollow", for the user in that row.
        // Both the call and any token refresh use actionListener, so the reply does not pass
        // through succeeded and leaves requestType alone.
        if (Utility.isOnNetwork(this)) {
            mPosition = position;
            mIsFollowing = isFollowing;
            actionType = REQUEST_POST_USER_FOLLOW;

            if (Utility.isLifeToken(this)) {
                String accessToken = Utility.getReadPref(this).getStringValue("access_token");
                if (isFollowing)
                    ServerRequest.getSharedServerRequest().postUserFollow(actionListener, this, accessToken, aryUsers.get(position).userName, "follow");
                else
                    ServerRequest.getSharedServerRequest().postUserFollow(actionListener, this, accessToken, aryUsers.get(position).userName, "unfollow");
            } else {
                Utility.requestRefreshToken(this, actionListener);
            }
        }
    }

    // POST friend request accepted
    private void postFriendAccept(int position) {
        // Answers the request in that row of aryFriendRequests with "accept".
        if (Utility.isOnNetwork(this)) {
            mPosition = position;
            actionType = REQUEST_POST_FRIEND_ACCEPT;

            if (Utility.isLifeToken(this)) {
                String accessToken = Utility.getReadPref(this).getStringValue("access_token");
                ServerRequest.getSharedServerRequest().postFriendRequestAcceptDeny(actionListener, this, accessToken, aryFriendRequests.get(position).userName, "accept");
            } else {
                Utility.requestRefreshToken(this, actionListener);
            }
        }
    }

    // POST friend request denied
    private void postFriendDeny(int position) {
        // Answers the request in that row with "reject"; the reply marks it as answered but not
        // accepted.
        if (Utility.isOnNetwork(this)) {
            mPosition = position;
            actionType = REQUEST_POST_FRIEND_DENY;

            if (Utility.isLifeToken(this)) {
                String accessToken = Utility.getReadPref(this).getStringValue("access_token");
                ServerRequest.getSharedServerRequest().postFriendRequestAcceptDeny(actionListener, this, accessToken, aryFriendRequests.get(position).userName, "reject");
            } else {
                Utility.requestRefreshToken(this, actionListener);
            }
        }
    }


    private void parseTagInfo(JSONObject objResult) {    //  load tags
        JSONArray aryItems = objResult.optJSONArray("items");
        JSONObject objPagination = objResult.optJSONObject("pagination");
        // Without pagination no tag row is built and followings page 1 is loaded directly.
        if (objPagination == null) {
            getUserFollowings(1);
            return;
        }

        // Request again with all tags on one page when not all were returned
        int total = objPagination.optInt("total");
        // Example: the first call asked for 15; with total 20 and 15 items back, the tags are
        // asked for again with 20 per page, and the row is built once the item count equals the
        // total.
        if (aryItems == null || aryItems.length() != total) {
            getUserFollowingTags(total);
            return;
        }

        // Each tag is appended with a leading '#', so names cat and dog give "#cat#dog".
        String tags = "";
        for (int i = 0; i < aryItems.length(); i++) {
            try {
                JSONObject object = (JSONObject) aryItems.get(i);
                TagModel tagModel = new TagModel();
                tagModel.id = object.optInt("id");
                tagModel.tag = object.optString("name");
                tagModel.posted = object.optInt("posted");
                tags = String.format("%s#%s", tags, tagModel.tag);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // add tags info
        FriendsModel model = new FriendsModel();
        // The title counts the total from pagination, not the tags read, followed by the hashtags
        // string.
        model.tagTitle = objPagination.optInt("total") + " " + getString(R.string.hashtags);
        model.tagDetail = tags;
        model.isTag = true;
        // This runs before any followings page is added, so the row lands at index 0, the position
        // notified below.
        aryUsers.add(model);

        // Starts the followings load, which switches requestType to followings before the tag row
        // is shown.
        getUserFollowings(1);
        if (userListAdapter != null)
            userListAdapter.notifyItemInserted(0);
    }

    /**
     * Appends one page after the rows already shown; an empty or missing items array adds nothing
     * and sends no notification.
     */
    private void parseUserInfo(JSONObject objResult) {    //  load user's info
        int index = aryUsers.size();
        JSONArray aryItems = objResult.optJSONArray("items");
        if (aryItems == null || aryItems.length() <= 0) return;
        // Only parsed rows are counted, so the notified range matches what was added; with 10 rows
        // shown and 20 read, rows 10 to 29 are notified.
        int count = 0;
        for (int i = 0; i < aryItems.length(); i++) {
            try {
                JSONObject object = (JSONObject) aryItems.get(i);
                FriendsModel model = ParseUtility.friendsModel(object, false);
                aryUsers.add(model);
                count++;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (userListAdapter != null)
            userListAdapter.notifyItemRangeInserted(index, count);
    }

    private void parseFriendRequest(JSONObject objResult) {
        // A null reply changes nothing, and failed is not called.
        if (objResult == null) return;

        int index = aryFriendRequests.size();
        JSONArray aryItems = objResult.optJSONArray("items");
        JSONObject objPagination = objResult.optJSONObject("pagination");
        if (objPagination == null) return;

        // The header follows the server total, not the rows received: 0 hides it, otherwise it
        // shows the count with the arrived text.
        int requestCount = objPagination.optInt("total");
        if (requestCount == 0)
            linear_friendRequest.setVisibility(View.GONE);
        else {
            linear_friendRequest.setVisibility(View.VISIBLE);
            txt_friendsRequestCount.setText(String.format(Locale.KOREA, "%d %s", requestCount, getString(R.string.profile_friends_request_arrived)));
        }

        // With no items the header still shows the total but no rows are added.
        if (aryItems == null || aryItems.length() <= 0) return;
        int count = 0;
        for (int i = 0; i < aryItems.length(); i++) {
            try {
                JSONObject object = (JSONObject) aryItems.get(i);
                FriendsModel model = ParseUtility.friendsModel(object, false);
                aryFriendRequests.add(model);
                count++;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (aryFriendRequests != null)
            friendRequestAdapter.notifyItemRangeInserted(index, count);
        // Both sections are shown only after rows were added.
        linear_friendRequest.setVisibility(View.VISIBLE);
        linear_friendList.setVisibility(View.VISIBLE);
    }


    @Override
    public void onBackPressed() {
        finish();
        // Same exit as the back button in onClick: finish, then the closing animation.
        overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
    }

    @Override
    public void onClick(View v) {
        if (v == img_back) {
            finish();
            overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
        }
    }

    /**
     * Replies to follow, accept and deny, routed by actionType, so that a page still loading keeps
     * its own reply in succeeded(). Without a live token the reply is the refreshed token, and the
     * action is sent again.
     */
    private final RequestListener actionListener = new RequestListener() {
        @Override
        public void succeeded(JSONObject objResult) {
            // mPosition indexes aryUsers for follow but aryFriendRequests for accept and deny.
            if (Utility.isLifeToken(ProfileUsersActivity.this)) {
                switch (actionType) {
                    case REQUEST_POST_USER_FOLLOW:
                        aryUsers.get(mPosition).isFollowing = mIsFollowing;
                        userListAdapter.notifyItemChanged(mPosition);
                        break;
                    case REQUEST_POST_FRIEND_ACCEPT:
                        // isRequestAccept marks the request as answered; isAccept tells whether it
                        // was accepted.
                        aryFriendRequests.get(mPosition).isRequestAccept = true;
                        aryFriendRequests.get(mPosition).isAccept = true;
                        friendRequestAdapter.notifyItemChanged(mPosition);
                        break;
                    case REQUEST_POST_FRIEND_DENY:
                        aryFriendRequests.get(mPosition).isRequestAccept = true;
                        aryFriendRequests.get(mPosition).isAccept = false;
                        friendRequestAdapter.notifyItemChanged(mPosition);
                        break;
                }
            } else {
                // The action is sent again with the saved mPosition and mIsFollowing, so the same
                // row is targeted.
                Utility.saveRefreshToken(ProfileUsersActivity.this, objResult);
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

        // A failed action leaves the row as it was.
        @Override
        public void failed(String strError, int nCode) {
        }

        @Override
        public void succeedGetArray(JSONArray objArrResult) {
        }
    };

    @Override
    public void succeeded(JSONObject objResult) {
        if (Utility.isLifeToken(this)) {
            switch (requestType) {
                // Requests are parsed before the friend list is started, so the list page follows
                // the request rows.
                case REQUEST_GET_REQUEST_FRIENDS:
                    parseFriendRequest(objResult);
                    getUsers(1);
                    break;
                case REQUEST_GET_FOLLOWING_TAGS:
                    parseTagInfo(objResult);
                    break;
                // All three list kinds share one parser, since each reply carries its rows in
                // items.
                case REQUEST_GET_USER_FRIENDS:
                case REQUEST_GET_USER_FOLLOWERS:
                case REQUEST_GET_USER_FOLLOWINGS:
                    parseUserInfo(objResult);
                    break;
            }
        } else {
            // Token was refreshed: store it and repeat the pending request
            Utility.saveRefreshToken(this, objResult);
            switch (requestType) {
                case REQUEST_GET_REQUEST_FRIENDS:
                    getRequestFriends();
                    break;
                case REQUEST_GET_FOLLOWING_TAGS:
                    // For tags, mPage holds the per-page count, not a page number.
                    getUserFollowingTags(mPage);
                    break;
                case REQUEST_GET_USER_FRIENDS:
                case REQUEST_GET_USER_FOLLOWERS:
                    getUsers(mPage);
                    break;
                case REQUEST_GET_USER_FOLLOWINGS:
                    getUserFollowings(mPage);
                    break;
            }
        }
    }

    /**
     * Failures of list pages change nothing, so the rows already shown stay.
     */
    @Override
    public void failed(String strError, int nCode) {
        // The list is still asked for when the friend requests or the followed tags ahead of it
        // could not be loaded.
        switch (requestType) {
            case REQUEST_GET_REQUEST_FRIENDS:
                getUsers(1);
                break;
            case REQUEST_GET_FOLLOWING_TAGS:
                getUserFollowings(1);
                break;
        }
    }

    /**
     * Array replies are ignored by this screen.
     */
    @Override
    public void succeedGetArray(JSONArray objArrResult) {
    }


    // recyclerview scroll listener adapter
    private class RecyclerViewListener extends EndlessRecyclerViewScrollListener {
        public RecyclerViewListener(LinearLayoutManager layoutManager) {
            super(layoutManager);
        }

        /**
         * Passes page + 1 of the scroll listener's counter to getUsers.
         */
        @Override
        public void onLoadMore(int page, int totalItemsCount) {
            getUsers(page + 1);
        }

        @Override
        public void onScrolledUp() {
        }

        @Override
        public void onScrolledDown() {
        }
    }


    // Click user item from users list
    @Override
    public void onClickUser(int position) {
        // A tag row opens the tag list for the profile's username; any other row opens that user's
        // profile with its username and userid.
        FriendsModel model = aryUsers.get(position);
        Intent intent;
        if (model.isTag) {
            intent = new Intent(ProfileUsersActivity.this, ProfileTagListActivity.class);
            intent.putExtra("username", username);
        } else {
            intent = new Intent(ProfileUsersActivity.this, ProfileFirstActivity.class);
            intent.putExtra("username", model.userName);
            intent.putExtra("userid", model.userId);
        }

        startActivity(intent);
        overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
    }

    // Click follow button from users list
    @Override
    public void onClickFollow(int position, boolean isFollow) {
        // isFollow true means follow, false unfollow.
        postUserFollow(position, isFollow);
    }

    // Clicked FriendRequest user
    @Override
    public void onFriendRequestClick(int position) {
        // Opens the profile of the user who sent the request.
        Intent intent = new Intent(ProfileUsersActivity.this, ProfileFirstActivity.class);
        intent.putExtra("username", aryFriendRequests.get(position).userName);
        intent.putExtra("userid", aryFriendRequests.get(position).userId);
        startActivity(intent);
        overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
    }

    // Clicked request accept
    @Override
    public void onClickRequestAccept(int position) {
        // Posting is skipped when offline, and the row stays unchanged.
        postFriendAccept(position);
    }

    //  Clicked request deny
    @Override
    public void onClickRequestDeny(int position) {
        postFriendDeny(position);
    }
}
