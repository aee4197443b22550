/*
 * Shows a paged list of users for a profile as followers, followings or friends, and on the
 * signed-in user's own Friends screen first loads incoming friend requests into a second list.
 * Each request records its kind in requestType or actionType, with its page or row where needed,
 * before calling ServerRequest. The callback reads those fields back to parse the answer or, after
 * a token refresh, to resend the same call. Loads are chained: friend requests come before the
 * friend list, and followed hashtags before the first followings page, and failed still starts the
 * list. Tapping a row opens a profile or tag fragment on the back stack.
 */
package com.star.pibbledev.main_D_profile.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.star.pibbledev.A_PIBBLE_BASE.BaseFragment;
import com.star.pibbledev.R;
import com.star.pibbledev.dashboard.DashboardFragment;
import com.star.pibbledev.main_D_profile.adapter.ProfileFriendRequestAdapter;
import com.star.pibbledev.main_D_profile.adapter.ProfileUserListAdapter;
import com.star.pibbledev.services.global.Constants;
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
 * Lists who follows, is followed by, or is a friend of `username`, chosen by the "activity_type"
 * argument. On the signed-in user's own Friends screen it also lists incoming friend requests that
 * can be accepted or denied. Every page arrives in `succeeded`, which routes it by
 * `requestType`; follow, accept and deny answers arrive in `actionListener`, which routes them by
 * `actionType`.
 */
public class ProfileUsersFragment extends BaseFragment implements View.OnClickListener, RequestListener, ProfileUserListAdapter.UserListClickListener, ProfileFriendRequestAdapter.ProfileFriendRequestListener {
    public static final String TAG = "pbbProfileUsersFragment";

    /**
     * Request identifiers. The GET ones go into requestType and the POST ones into actionType, and
     * the switches in the two listeners compare them, so each text only has to differ from the
     * others.
     */
    private static final String REQUEST_GET_USER_FOLLOWINGS = "request_get_user_followings";
    private static final String REQUEST_GET_USER_FOLLOWERS = "request_get_user_followers";
    private static final String REQUEST_POST_USER_FOLLOW = "request_post_user_follow";
    private static final String REQUEST_GET_FOLLOWING_TAGS = "request_get_following_tags";

    private static final String REQUEST_GET_USER_FRIENDS = "request_get_user_friends";
    private static final String REQUEST_GET_REQUEST_FRIENDS = "request_get_request_friends";
    private static final String REQUEST_POST_FRIEND_ACCEPT = "request_post_friend_accept";
    private static final String REQUEST_POST_FRIEND_DENY = "request_post_friend_deny";

    ImageButton img_back;
    TextView txt_title, txt_friendsRequestCount;
    String activityType, username;
    LinearLayout linear_friendRequest, linear_friendList;
    RecyclerView recyclerview, recyclerview_request;
    View view;
    Context mContext;
    /**
     * mPage is the last page number sent, or the page size for the tag request, so a retry after a
     * token refresh repeats the same call. mPosition is a row index into aryUsers for follow and
     * into aryFriendRequests for accept or deny.
     */
    int mPage, mPosition;
    /**
     * Set just before each page request and read when its answer or failure arrives. While still
     * empty it matches no case in either switch.
     */
    private String requestType = "";
    private String actionType = "";
    /**
     * The follow state that was asked for; it is written into the row only once the server
     * answers.
     */
    private boolean mIsFollowing;

    /**
     * Rows shown by userListAdapter. With Followings, index 0 may be the hashtag row, which has
     * isTag set and is not a user.
     */
    ArrayList<FriendsModel> aryUsers = new ArrayList<>();
    ArrayList<FriendsModel> aryFriendRequests = new ArrayList<>();
    ProfileUserListAdapter userListAdapter;
    ProfileFriendRequestAdapter friendRequestAdapter;

    /**
     * Which bottom-bar tab is marked, as read from the arguments. These flags are copied into the
     * arguments of every fragment opened from here.
     */
    boolean bHome, bDiscover, bProfile, bAI;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_fragment_profile_follow_friend, container, false);

        mContext = getActivity();
        Utility.dismissTouch(view.findViewById(R.id.recyclerview));

        img_back = view.findViewById(R.id.img_back);
        img_back.setOnClickListener(this);
        txt_title = view.findViewById(R.id.txt_title);
        txt_friendsRequestCount = view.findViewById(R.id.txt_friendsRequestCount);
        linear_friendRequest = view.findViewById(R.id.linear_friendRequest);
        linear_friendList = view.findViewById(R.id.linear_friendList);
        recyclerview = view.findViewById(R.id.recyclerview);
        recyclerview_request = view.findViewById(R.id.recyclerview_request);

        // The fragment instance, and so these lists, survives when its view is rebuilt on return
        // from the back stack. Clearing them stops the reloads below from appending a second copy
        // of every row.
        if (aryUsers.size() != 0) {
            aryUsers.clear();
        }

        if (aryFriendRequests.size() != 0) {
            aryFriendRequests.clear();
        }

        username = requireArguments().getString("username");
        bHome = requireArguments().getBoolean("back_home");
        bDiscover = requireArguments().getBoolean("back_discover");
        bProfile = requireArguments().getBoolean("back_profile");
        bAI = requireArguments().getBoolean("back_ai");
        activityType = requireArguments().getString("activity_type");
        // A missing type becomes the text "null", which no case matches. The switches in getUsers
        // then do not throw on a null string, and no list request is sent.
        if (activityType == null) activityType = "null";

        DashboardFragment.setBottomBarIconClicked(bHome, bDiscover, bProfile, bAI);

        // The raw type string is also the screen title.
        txt_title.setText(activityType);

        // Only the signed-in user's own Friends screen gives the request panel an adapter. Its
        // page load then starts the friend list from succeeded or failed, instead of getUsers
        // being called here.
        boolean isFriend = activityType.equals("Friends");
        if (isFriend && username.equals(Utility.getReadPref(mContext).getStringValue("username"))) {
            RecyclerView.LayoutManager layoutManager_request = new LinearLayoutManager(getContext());
            friendRequestAdapter = new ProfileFriendRequestAdapter(mContext, aryFriendRequests);
            friendRequestAdapter.setClickListener(this);

            recyclerview_request.setLayoutManager(layoutManager_request);
            recyclerview_request.setAdapter(friendRequestAdapter);
            recyclerview_request.setItemAnimator(new DefaultItemAnimator());
            recyclerview_request.setItemViewCacheSize(20);
            recyclerview_request.setDrawingCacheEnabled(true);
            recyclerview_request.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

            getRequestFriends();
        } else {
            // On every other screen both request panels are hidden, so only the main list shows.
            linear_friendRequest.setVisibility(View.GONE);
            linear_friendList.setVisibility(View.GONE);

            getUsers(1);
        }

        // Built after the first request has been sent, which is why the parse methods null-check
        // userListAdapter before notifying it.
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        userListAdapter = new ProfileUserListAdapter(mContext, aryUsers, isFriend);
        userListAdapter.setClickListener(this);

        recyclerview.setLayoutManager(layoutManager);
        recyclerview.setAdapter(userListAdapter);
        recyclerview.setItemAnimator(new DefaultItemAnimator());
        recyclerview.setItemViewCacheSize(20);
        recyclerview.setDrawingCacheEnabled(true);
        recyclerview.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        recyclerview.addOnScrollListener(new RecyclerViewListener((LinearLayoutManager) recyclerview.getLayoutManager()));

        return view;
    }

    private class RecyclerViewListener extends EndlessRecyclerViewScrollListener {
        public RecyclerViewListener(LinearLayoutManager layoutManager) {
            super(layoutManager);
        }

        @Override
        public void onLoadMore(int page, int totalItemsCount) {
            // The listener's page is passed on plus one. For Followings any value above 1 goes
            // straight to getUserFollowings, so the hashtag row is requested only by the first
            // load.
            getUsers(page + 1);
        }

        @Override
        public void onScrolledUp() {
        }

        @Override
        public void onScrolledDown() {
        }
    }

    /**
     * Records page and requestType before sending, so that a token-refresh answer arriving in
     * succeeded can resend the same page. Nothing happens while offline, and Followings leaves
     * early through its own helpers.
     */
    private void getUsers(int page) {
        if (Utility.isOnNetwork(mContext)) {
            mPage = page;

            switch (activityType) {
                case "Followers":
                    requestType = REQUEST_GET_USER_FOLLOWERS;
                    break;
                case "Followings":
                    // The first page of followings starts with the followed hashtags
                    if (page == 1) {
                        // `getUserFollowingTags` overwrites `mPage` with the page size, 15. The
                        // return then skips the token block below, which has no Followings case.
                        getUserFollowingTags(15);

                        return;
                    }

                    getUserFollowings(page);
                    return;
                case "Friends":
                    requestType = REQUEST_GET_USER_FRIENDS;
                    break;
            }

            // With an expired token, the refresh answer comes to succeeded, which saves it and
            // calls back here with mPage.
            if (Utility.isLifeToken(mContext)) {
                String accessToken = Utility.getReadPref(mContext).getStringValue("access_token");

                switch (activityType) {
                    case "Followers":
                        ServerRequest.getSharedServerRequest().getUserFollowers(this, mContext, accessToken, username, String.valueOf(page));
                        break;
                    case "Friends":
                        ServerRequest.getSharedServerRequest().getUserFriends(this, mContext, accessToken, username, String.valueOf(page));
                        break;
                }
            } else {
                Utility.requestRefreshToken(mContext, this);
            }
        }
    }

    /**
     * Loads one followings page. It is also the step after the hashtag row, called with page 1
     * from parseTagInfo and from failed.
     */
    private void getUserFollowings(int page) {
        if (Utility.isOnNetwork(mContext)) {
            mPage = page;
            requestType = REQUEST_GET_USER_FOLLOWINGS;

            if (Utility.isLifeToken(mContext)) {
                String accessToken = Utility.getReadPref(mContext).getStringValue("access_token");
                ServerRequest.getSharedServerRequest().getUserFollowings(this, mContext, accessToken, username, String.valueOf(page));
            } else {
                Utility.requestRefreshToken(mContext, this);
            }
        }
    }

    /**
     * Always asks for page 1 with perPage rows, so the whole tag list arrives in one page once
     * perPage reaches the total. mPage keeps perPage so a token-refresh retry asks for the same
     * size.
     */
    private void getUserFollowingTags(int perPage) {
        if (Utility.isOnNetwork(mContext)) {
            mPage = perPage;
            requestType = REQUEST_GET_FOLLOWING_TAGS;

            if (Utility.isLifeToken(mContext)) {
                String accessToken = Utility.getReadPref(mContext).getStringValue("access_token");
                ServerRequest.getSharedServerRequest().getUserFollowingTags(this, mContext, accessToken, username, "1", String.valueOf(perPage));
            } else {
                Utility.requestRefreshToken(mContext, this);
            }
        }
    }

    /**
     * Only page 1 of incoming requests is fetched, and recyclerview_request has no scroll listener
     * for further pages.
     */
    private void getRequestFriends() {
        if (Utility.isOnNetwork(mContext)) {
            requestType = REQUEST_GET_REQUEST_FRIENDS;

            if (Utility.isLifeToken(mContext)) {
                String accessToken = Utility.getReadPref(mContext).getStringValue("access_token");
                ServerRequest.getSharedServerRequest().getRequestFriends(this, mContext, accessToken, "1");
            } else {
                Utility.requestRefreshToken(mContext, this);
            }
        }
    }

    /**
     * Saves the row and the wanted state before sending, because both the success update and the
     * retry after a token refresh in actionListener read them back. isFollow true sends "follow"
     * and false sends "unfollow".
     */
    private void postUserFollow(int position, boolean isFollow) {
        if (Utility.isOnNetwork(mContext)) {
            mPosition = position;
            mIsFollowing = isFollow;
            actionType = REQUEST_POST_USER_FOLLOW;
            if (Utility.isLifeToken(mContext)) {
                String accessToken = Utility.getReadPref(mContext).getStringValue("access_token");
                if (isFollow) {
                    ServerRequest.getSharedServerRequest().postUserFollow(actionListener, mContext, accessToken, aryUsers.get(position).userName, "follow");
                } else {
                    ServerRequest.getSharedServerRequest().postUserFollow(actionListener, mContext, accessToken, aryUsers.get(position).userName, "unfollow");
                }
            } else {
                Utility.requestRefreshToken(mContext, actionListener);
            }
        }
    }

    /**
     * Sends "accept" for the request at position; actionListener then marks that row as answered
     * and accepted.
     */
    private void postFriendAccept(int position) {
        if (Utility.isOnNetwork(mContext)) {
            mPosition = position;
            actionType = REQUEST_POST_FRIEND_ACCEPT;
            if (Utility.isLifeToken(mContext)) {
                String accessToken = Utility.getReadPref(mContext).getStringValue("access_token");
                ServerRequest.getSharedServerRequest().postFriendRequestAcceptDeny(actionListener, mContext, accessToken, aryFriendRequests.get(position).userName, "accept");
            } else {
                Utility.requestRefreshToken(mContext, actionListener);
            }
        }
    }

    /**
     * Works like postFriendAccept but sends "reject"; the row is then marked as answered and not
     * accepted.
     */
    private void postFriendDeny(int position) {
        if (Utility.isOnNetwork(mContext)) {
            mPosition = position;
            actionType = REQUEST_POST_FRIEND_DENY;
            if (Utility.isLifeToken(mContext)) {
                String accessToken = Utility.getReadPref(mContext).getStringValue("access_token");
                ServerRequest.getSharedServerRequest().postFriendRequestAcceptDeny(actionListener, mContext, accessToken, aryFriendRequests.get(position).userName, "reject");
            } else {
                Utility.requestRefreshToken(mContext, actionListener);
            }
        }
    }

    /**
     * Builds the single hashtag row for Followings from the tag page and only then loads the first
     * followings page, so the row, when added, sits above the users.
     */
    private void parseTagInfo(JSONObject objResult) {
        JSONArray array = objResult.optJSONArray("items");
        JSONObject jsonPagination = objResult.optJSONObject("pagination");

        // When there is no pagination object, no row is added and the followings load goes ahead.
        if (jsonPagination == null) {
            getUserFollowings(1);
            return;
        }

        // Not all tags came back in one page: request them again with the full total as page size
        if (array == null || array.length() != jsonPagination.optInt("total")) {
            // Example: a total of 23 with 15 items back calls getUserFollowingTags(23); the next
            // answer holds 23 items, matches, and the row is built. An empty items array with a
            // total of 0 also matches, so a row for 0 hashtags is added.
            getUserFollowingTags(jsonPagination.optInt("total"));
        } else {
            String allTags = "";

            // Only each tag's name reaches the row. Names are joined with a leading '#', so "art"
            // and "cat" give "#art#cat".
            for (int i = 0; i < array.length(); i++) {
                try {
                    JSONObject object = (JSONObject) array.get(i);
                    TagModel model = new TagModel();
                    model.id = object.optInt("id");
                    model.tag = object.optString("name");
                    model.posted = object.optInt("posted");

                    allTags = String.format("%s#%s", allTags, model.tag);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            FriendsModel model = new FriendsModel();
            // The title is the total, a space, then the localized hashtags word, for example 23
            // followed by that word.
            model.tagTitle = jsonPagination.optInt("total") + " " + mContext.getString(R.string.hashtags);
            model.tagDetail = allTags;
            model.isTag = true;
            aryUsers.add(model);

            // The followings request is sent before the row is announced. The list was emptied in
            // onCreateView and nothing was added before the tags, so the row is at index 0.
            getUserFollowings(1);

            if (userListAdapter != null) {
                userListAdapter.notifyItemInserted(0);
            }
        }
    }

    /**
     * Appends one page of users and notifies only the new range. count counts the rows actually
     * added, so prevSize 10 with 5 parsed items notifies positions 10 to 14. An absent or empty
     * items array changes nothing.
     */
    private void parseUserInfo(JSONObject objResult) {
        FriendsModel model;

        int prevSize = aryUsers.size();
        int count = 0;
        JSONArray array = objResult.optJSONArray("items");

        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length();i++) {
                try {
                    model = ParseUtility.friendsModel((JSONObject) array.get(i), false);
                    aryUsers.add(model);
                    count = count + 1;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (userListAdapter != null) {
                userListAdapter.notifyItemRangeInserted(prevSize, count);
            }
        }
    }

    /**
     * Fills the request panel from page 1. The total drives the count text and whether the panel
     * shows, while the items, when present, are appended and make both panels visible.
     */
    private void parseFriendRequest(JSONObject objResult) {
        FriendsModel model;

        int prevSize = aryFriendRequests.size();
        int count = 0;
        JSONArray array = objResult.optJSONArray("items");
        JSONObject jsonPagination = objResult.optJSONObject("pagination");

        // Without pagination the panels keep their current visibility and no request rows are
        // added.
        if (jsonPagination == null)
            return;

        int totalCount = jsonPagination.optInt("total");
        if (totalCount == 0) {
            linear_friendRequest.setVisibility(View.GONE);
        } else {
            linear_friendRequest.setVisibility(View.VISIBLE);
            // Example: a total of 3 gives "3 " followed by the localized arrived text;
            // Locale.KOREA only sets how the number is formatted.
            txt_friendsRequestCount.setText(String.format(Locale.KOREA, "%d %s", totalCount, mContext.getString(R.string.profile_friends_request_arrived)));
        }

        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length();i++) {
                try {
                    model = ParseUtility.friendsModel((JSONObject) array.get(i), false);
                    aryFriendRequests.add(model);
                    count = count + 1;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (aryFriendRequests != null) {
                friendRequestAdapter.notifyItemRangeInserted(prevSize, count);
            }

            linear_friendRequest.setVisibility(View.VISIBLE);
            linear_friendList.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Back returns to the previous entry on the activity's back stack.
        if (v == img_back) {
            requireActivity().getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * Answers to follow, accept and deny, routed by `actionType`, so that a page still loading
     * keeps its own answer in `succeeded`. Without a live token the answer is the token refresh,
     * and the action is sent again.
     */
    private final RequestListener actionListener = new RequestListener() {
        @Override
        public void succeeded(JSONObject objResult) {
            if (Utility.isLifeToken(mContext)) {
                switch (actionType) {
                    case REQUEST_POST_USER_FOLLOW:
                        // The row takes the asked-for state only now that the server has answered.
                        // A failure reaches the empty failed below and leaves the row as it was.
                        aryUsers.get(mPosition).isFollowing = mIsFollowing;
                        userListAdapter.notifyItemChanged(mPosition);
                        break;
                    // isRequestAccept marks the request as answered and isAccept says which answer
                    // was given; in both cases the row is redrawn through notifyItemChanged.
                    case REQUEST_POST_FRIEND_ACCEPT:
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
                // The refresh answer is stored before the action is resent with the saved row and
                // state.
                Utility.saveRefreshToken(mContext, objResult);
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
        public void succeedGetArray(JSONArray objResult) {

        }

        // A failed action is ignored: no row changes and nothing is shown.
        @Override
        public void failed(String strError, int errorCode) {

        }
    };

    /**
     * Page answers for the request named in requestType. The token check decides whether objResult
     * is the page itself or a token-refresh answer that must be saved before the same request is
     * sent again.
     */
    @Override
    public void succeeded(JSONObject objResult) {
        if (Utility.isLifeToken(mContext)) {
            switch (requestType) {
                case REQUEST_GET_USER_FOLLOWINGS:
                case REQUEST_GET_USER_FOLLOWERS:
                case REQUEST_GET_USER_FRIENDS:
                    parseUserInfo(objResult);
                    break;
                case REQUEST_GET_FOLLOWING_TAGS:
                    parseTagInfo(objResult);
                    break;
                // The friend list is loaded only after the requests are parsed; getUsers(1) then
                // switches requestType to the friends page.
                case REQUEST_GET_REQUEST_FRIENDS:
                    parseFriendRequest(objResult);
                    getUsers(1);
                    break;
            }
        } else {
            // Token was refreshed: retry the pending request
            Utility.saveRefreshToken(mContext, objResult);

            switch (requestType) {
                case REQUEST_GET_USER_FOLLOWERS:
                case REQUEST_GET_USER_FRIENDS:
                    // mPage is the page number asked for before the refresh, so the same page is
                    // requested again.
                    getUsers(mPage);
                    break;
                case REQUEST_GET_USER_FOLLOWINGS:
                    getUserFollowings(mPage);
                    break;
                // Here mPage holds the tag page size, not a page number.
                case REQUEST_GET_FOLLOWING_TAGS:
                    getUserFollowingTags(mPage);
                    break;
                case REQUEST_GET_REQUEST_FRIENDS:
                    getRequestFriends();
                    break;
            }
        }
    }

    @Override
    public void succeedGetArray(JSONArray objResult) {

    }

    /**
     * Only the two chained loads react here. A failure of any other page leaves the list as it is.
     */
    @Override
    public void failed(String strError, int errorCode) {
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
     * Opens fragOne in frame_content in place of this fragment. It passes one string and one int
     * argument under keys the caller chooses, plus the four bottom-bar flags, and adds the swap to
     * the back stack so that back returns here.
     */
    public void fragmentIntent(String intent_tag, Fragment fragOne, String intent_string, String intent_string_from, String intent_int, int intent_int_from){
        DashboardFragment.onClickAddTab(false, false, false);

        Bundle b = new Bundle();
        b.putString(intent_string, intent_string_from);
        b.putInt(intent_int, intent_int_from);
        b.putBoolean("back_home", bHome);
        b.putBoolean("back_discover", bDiscover);
        b.putBoolean("back_profile", bProfile);
        b.putBoolean("back_ai", bAI);
        fragOne.setArguments(b);

        requireActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_content, fragOne, intent_tag)
                .addToBackStack(null).commit();
    }

    /**
     * A tag row opens the tag list for this screen's username. A user row first sets the dashboard
     * tab index to DashboardTab_Unknown, then opens that user's profile with their name and id.
     */
    @Override
    public void onClickUser(int position) {
        Fragment fragSub;

        String tag;
        FriendsModel model = aryUsers.get(position);
        if (model.isTag) {
            fragSub = new ProfileTagListFragment();
            tag = "pbbProfileTagListFragment";

            fragmentIntent(tag, fragSub, "username", username, "", 0);
        } else {
            Constants.g_indexDashboardTab = Constants.DashboardTab_Unknown;
            fragSub = new ProfileFirstFragment();
            tag = "pbbProfileFirstFragment";

            fragmentIntent(tag, fragSub, "username", model.userName, "userid", model.userId);
        }
    }

    /**
     * Follow taps go straight to the server; the row changes in actionListener once the server
     * answers.
     */
    @Override
    public void onClickFollow(int position, boolean isFollow) {
        postUserFollow(position, isFollow);
    }

    /**
     * Does what fragmentIntent does, but takes the name and id from the friend-request row instead
     * of from aryUsers.
     */
    @Override
    public void onFriendRequestClick(int position) {
        Fragment fragSub = null;
        String tag = "";
        DashboardFragment.onClickAddTab(false, false, false);

        Constants.g_indexDashboardTab = Constants.DashboardTab_Unknown;
        fragSub = new ProfileFirstFragment();
        tag = "pbbProfileFirstFragment";
        Bundle b = new Bundle();
        b.putString("username", aryFriendRequests.get(position).userName);
        b.putInt("userid", aryFriendRequests.get(position).userId);
        b.putBoolean("back_home", bHome);
        b.putBoolean("back_discover", bDiscover);
        b.putBoolean("back_profile", bProfile);
        b.putBoolean("back_ai", bAI);
        fragSub.setArguments(b);
        requireActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frame_content, fragSub, tag).addToBackStack(null).commit();
    }

    @Override
    public void onClickRequestAccept(int position) {
        postFriendAccept(position);
    }

    @Override
    public void onClickRequestDeny(int position) {
        postFriendDeny(position);
    }
}
