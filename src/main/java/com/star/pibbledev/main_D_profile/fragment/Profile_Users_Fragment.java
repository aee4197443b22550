/*
 * Shows one user's followers, friends or followings as a paged list. When the list is the
 * signed-in user's own friends, a friend-request section sits above it. onCreateView reads the
 * arguments, builds the adapters and starts the first load, and the endless scroll listener asks
 * for later pages through getUsers. Each load sets requestType before its call, and the shared
 * succeeded() and failed() route the reply by it, so the first loads are chained: friend requests,
 * then users, or for followings the followed-tag summary row, then users. When the token is not
 * live, a refresh is requested and saved fields let its reply replay the same call.
 */
package com.star.pibbledev.main_D_profile.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.star.pibbledev.dashboard.Dashboard_Fragment;
import com.star.pibbledev.main_D_profile.activity.Profile_First_Activity;
import com.star.pibbledev.main_D_profile.adapter.Profile_FriendRequest_Adapter;
import com.star.pibbledev.main_D_profile.adapter.Profile_UserList_Adapter;
import com.star.pibbledev.services.global.Constants;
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

/**
 * The fragment is its own RequestListener for list loads and its own click listener for both
 * adapters. Follow, accept and deny replies are kept apart in actionListener.
 */
public class Profile_Users_Fragment extends BaseFragment
        implements View.OnClickListener, RequestListener,
        Profile_UserList_Adapter.UserListClickListener, Profile_FriendRequest_Adapter.ProfileFriendRequestListener {
    public static final String TAG = "Profile_Follow_Friend_Fragment";

    /**
     * activityType picks which list is loaded and is also shown as the title. username is the
     * profile whose list this is, not necessarily the signed-in user.
     */
    String activityType, username;
    boolean home, discover, profile;
    /**
     * The follow (true) or unfollow (false) choice, kept so a follow can be replayed after a token
     * refresh.
     */
    private boolean currentFlag;
    /**
     * currentPage and currentString hold the last getUsers arguments, which the refresh reply uses
     * to repeat that exact call.
     */
    int currentPage;
    private String currentString;
    private static final String REQUEST_GET_USERS = "request_get_users";
    private static final String REQUEST_POST_USER_FOLLOW = "request_post_user_follow";
    private static final String REQUEST_GET_REQUEST_FRIENDS = "request_get_request_friends";
    private static final String REQUEST_POST_FRIEND_ACCEPT = "request_post_friend_accept";
    private static final String REQUEST_POST_FRIEND_DENY = "request_post_friend_deny";
    private static final String REQUEST_GET_USER_FOLLOWING_TAGS = "request_get_user_following_tags";
    /**
     * Names the list request started most recently. It is the only thing succeeded() and failed()
     * use to decide what a reply is.
     */
    private String requestType = "";
    /**
     * Names the pending follow, accept or deny for actionListener. It holds one of the
     * REQUEST_POST_* constants, not the verb sent to the server.
     */
    private String actionType = "";
    /**
     * The row index for the pending follow, accept or deny. Follow uses it in aryUsers and accept
     * or deny in aryFriendRequests.
     */
    int mPosition;
    boolean isCalledRefreshToken = false;
    View view;
    Context mContext;
    RecyclerView recyclerview, recyclerview_request;
    Profile_UserList_Adapter userListAdapter;
    Profile_FriendRequest_Adapter friendRequestAdapter;
    TextView txt_title;
    ImageButton img_back;
    TextView txt_friendsRequestCount;
    LinearLayout linear_friendRequest, linear_friendList;
    /**
     * Both lists are handed to the adapters at creation. Each change here is followed by a notify
     * call on the matching adapter.
     */
    ArrayList<FriendsModel> aryUsers = new ArrayList<>();
    ArrayList<FriendsModel> aryFriendRequests = new ArrayList<>();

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

        // Fields outlive the view when this fragment comes back from the back stack and
        // onCreateView runs again. Clearing here stops the reload from appending a second copy of
        // every row.
        if (aryUsers.size() != 0)
            aryUsers.clear();
        if (aryFriendRequests.size() != 0)
            aryFriendRequests.clear();
        username = requireArguments().getString("username");
        home = requireArguments().getBoolean("back_home");
        discover = requireArguments().getBoolean("back_discover");
        profile = requireArguments().getBoolean("back_profile");
        activityType = requireArguments().getString("activity_type");
        // A switch on a null String throws, so a missing type becomes the text "null". That
        // matches no case in getUsers, so no list is requested.
        if (activityType == null)
            activityType = "null";
        // The back_* flags from the arguments are passed on here and again in every outgoing
        // bundle, so each pushed screen carries the same three values.
        Dashboard_Fragment.setBottomBarIconClicked(home, discover, profile);
        txt_title.setText(activityType);
        boolean isFriend;
        // Only the "Friends" type tells the user-list adapter it is showing friends, and only it
        // can show the request section.
        isFriend = activityType.equals("Friends");
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        userListAdapter = new Profile_UserList_Adapter(mContext, aryUsers, isFriend);
        userListAdapter.setClickListener(this);
        recyclerview.setLayoutManager(layoutManager);
        recyclerview.setAdapter(userListAdapter);
        recyclerview.setItemAnimator(new DefaultItemAnimator());
        recyclerview.setItemViewCacheSize(20);
        recyclerview.setDrawingCacheEnabled(true);
        recyclerview.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        // Page 1 is requested directly below, and later pages come from this listener. For
        // Followings, any page above 1 skips the tag step and goes straight to getUserFollowings.
        recyclerview.addOnScrollListener(new EndlessRecyclerViewScrollListener((LinearLayoutManager) recyclerview.getLayoutManager()) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                getUsers(username, page + 1);
            }

            @Override
            public void onScrolledUp() {

            }

            @Override
            public void onScrolledDown() {

            }
        });

        // The request section is set up only when the friends list belongs to the signed-in user,
        // judged by the stored "username". Users are then loaded after the requests reply, so the
        // two loads never share requestType at once.
        if (isFriend && username.equals(Utility.getReadPref(mContext).getStringValue("username"))) {
            LinearLayoutManager friendLayoutManager = new LinearLayoutManager(getContext());
            friendRequestAdapter = new Profile_FriendRequest_Adapter(mContext, aryFriendRequests);
            friendRequestAdapter.setClickListener(this);
            recyclerview_request.setLayoutManager(friendLayoutManager);
            recyclerview_request.setAdapter(friendRequestAdapter);
            recyclerview_request.setItemAnimator(new DefaultItemAnimator());
            recyclerview_request.setItemViewCacheSize(20);
            recyclerview_request.setDrawingCacheEnabled(true);
            recyclerview_request.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
            getRequestFriends();
        } else {
            // Other lists hide both section headers and load users at once.
            linear_friendRequest.setVisibility(View.GONE);
            linear_friendList.setVisibility(View.GONE);
            getUsers(username, 1);

        }
        return view;
    }

    /**
     * The arguments are stored before the token check so a refresh reply can call this again with
     * the same values. An activityType other than the three cases sends nothing and leaves
     * requestType as it was.
     */
    private void getUsers(String userName, int page) {
        currentString = userName;
        currentPage = page;
        if (Utility.isLifeToken(mContext)) {
            String accessToken = Utility.getReadPref(mContext).getStringValue("access_token");
            switch (activityType) {
                case "Followers":
                    requestType = REQUEST_GET_USERS;
                    ServerRequest.getSharedServerRequest().getUserFollowers(this, mContext, accessToken, userName, String.valueOf(page));
                    break;
                case "Friends":
                    requestType = REQUEST_GET_USERS;
                    ServerRequest.getSharedServerRequest().getUserFriends(this, mContext, accessToken, userName, String.valueOf(page));
                    break;
                // Followings on page 1 set their own requestType inside the helper they call.
                case "Followings":
                    // the first page starts with the followed hashtags, then the followed users
                    if (page == 1)
                        getUserFollowingTags(userName, "15");
                    else
                        getUserFollowings(userName, String.valueOf(page));
                    break;
            }
        } else {
            // The refresh reply comes back as REQUEST_GET_USERS and replays getUsers, so a
            // Followings page 1 goes through the tag step again.
            requestType = REQUEST_GET_USERS;
            Utility.requestRefreshToken(mContext, this);
        }
    }

    /**
     * There is no token check here. Callers reach it only after getUsers checked, or from a reply
     * handler.
     */
    private void getUserFollowings(String userName, String page) {
        requestType = REQUEST_GET_USERS;
        String accessToken = Utility.getReadPref(mContext).getStringValue("access_token");
        ServerRequest.getSharedServerRequest().getUserFollowings(this, mContext, accessToken, userName, page);
    }

    /**
     * Always asks for the first tag page with the given limit. The first try uses 15, and a retry
     * uses the server's reported total.
     */
    private void getUserFollowingTags(String userName, String limit) {
        requestType = REQUEST_GET_USER_FOLLOWING_TAGS;
        String accessToken = Utility.getReadPref(mContext).getStringValue("access_token");
        ServerRequest.getSharedServerRequest().getUserFollowingTags(this, mContext, accessToken, userName, "1", limit);
    }

    private void getRequestFriends() {
        // requestType is set before the branch, so a refresh reply is also routed back here.
        requestType = REQUEST_GET_REQUEST_FRIENDS;
        if (Utility.isLifeToken(mContext)) {
            String accessToken = Utility.getReadPref(mContext).getStringValue("access_token");
            ServerRequest.getSharedServerRequest().getRequestFriends(this, mContext, accessToken, "1");
        } else {
            Utility.requestRefreshToken(mContext, this);
            isCalledRefreshToken = true;
        }
    }

    /**
     * The field actionType takes the REQUEST_POST_* constant used for routing. The parameter of
     * the same name is the verb sent, "accept" or "reject". The position must still be a valid row
     * of aryFriendRequests.
     */
    private void postFriendRequestAcceptDeny(int position, String type, String actionType) {
        mPosition = position;
        this.actionType = type;

        if (Utility.isLifeToken(mContext)) {
            String username = aryFriendRequests.get(position).userName;
            String accessToken = Utility.getReadPref(mContext).getStringValue("access_token");
            // The reply goes to actionListener, so a users page loading at the same moment keeps
            // its own routing.
            ServerRequest.getSharedServerRequest().postFriendRequestAcceptDeny(actionListener, mContext, accessToken, username, actionType);
        } else {
            Utility.requestRefreshToken(mContext, actionListener);
            isCalledRefreshToken = true;
        }
    }


    @Override
    public void onClick(View v) {
        if (v == img_back) {
            // Returns to whatever screen pushed this fragment. Coming back here later rebuilds the
            // view and reloads both lists.
            requireActivity().getSupportFragmentManager().popBackStack();
        }
    }


    /**
     * Answers follow, accept and deny, routed by actionType, so that a page still loading keeps
     * its own reply in succeeded(). Without a live token the reply is the refreshed token, and the
     * action is sent again. Follow replies have no live-token case, so they never change the lists;
     * an accept or deny reply removes that request row.
     */
    private final RequestListener actionListener = new RequestListener() {
        @Override
        public void succeeded(JSONObject success) {
            if (Utility.isLifeToken(mContext)) {
                switch (actionType) {
                    case REQUEST_POST_FRIEND_ACCEPT:
                    case REQUEST_POST_FRIEND_DENY:
                        // Removing the row and then rebinding every row after it keeps each later
                        // row's position in step with the list. With 5 requests and mPosition 1,
                        // row 1 is removed and rows 1 to 3 are rebound.
                        aryFriendRequests.remove(mPosition);
                        friendRequestAdapter.notifyItemRemoved(mPosition);
                        friendRequestAdapter.notifyItemRangeChanged(mPosition, aryFriendRequests.size() - mPosition);
                        break;
                }
            } else {
                // The stored state drives the replay: currentFlag for follow, and mPosition for
                // every action.
                Utility.saveRefreshToken(mContext, success);
                switch (actionType) {
                    case REQUEST_POST_USER_FOLLOW:
                        onClickFollowFriend(mPosition, currentFlag);
                        break;
                    case REQUEST_POST_FRIEND_ACCEPT:
                        postFriendRequestAcceptDeny(mPosition, REQUEST_POST_FRIEND_ACCEPT, "accept");
                        break;
                    case REQUEST_POST_FRIEND_DENY:
                        postFriendRequestAcceptDeny(mPosition, REQUEST_POST_FRIEND_DENY, "reject");
                        break;
                }
            }
        }

        @Override
        public void succeedGetArray(JSONArray jsonArray) {

        }

        @Override
        public void failed(String message, int tag) {

        }
    };

    /**
     * A failed user page, or any type without a case here, leaves the lists as they are.
     */
    @Override
    public void failed(String message, int tag) {
        // The list is still asked for when the friend requests or the followed tags ahead of it
        // could not be loaded.
        switch (requestType) {
            case REQUEST_GET_REQUEST_FRIENDS:
                getUsers(username, 1);
                break;
            case REQUEST_GET_USER_FOLLOWING_TAGS:
                getUserFollowings(username, "1");
                break;
        }
    }

    @Override
    public void succeedGetArray(JSONArray jsonArray) {

    }

    /**
     * Every reply but a follow, accept or deny (see actionListener) arrives here and is routed by
     * the single requestType field, so it is read as whatever request was started last. While the
     * token is live it is a data reply. Otherwise it is taken as the refresh-token reply: it is
     * saved and the pending call is replayed from currentString and currentPage.
     */
    @Override
    public void succeeded(JSONObject success) {
        if (Utility.isLifeToken(mContext)) {
            switch (requestType) {
                case REQUEST_GET_USER_FOLLOWING_TAGS:
                    parseTagInfo(success);
                    break;
                case REQUEST_GET_USERS:
                    parseUserInfo(success);
                    break;
                case REQUEST_GET_REQUEST_FRIENDS:
                    parseFriendRequest(success);
                    // Users are requested only after the request rows are parsed, because a second
                    // load started earlier would overwrite requestType.
                    getUsers(username, 1);
                    break;
            }
        } else {
            Utility.saveRefreshToken(mContext, success);
            // Only users and friend-request loads are replayed. The tag and followings helpers
            // never ask for a refresh themselves.
            switch (requestType) {
                case REQUEST_GET_USERS:
                    getUsers(currentString, currentPage);
                    break;
                case REQUEST_GET_REQUEST_FRIENDS:
                    getRequestFriends();
                    break;
            }
        }
    }

    /**
     * Pushes newFragment in place of this one onto the back stack, carrying one string, one int
     * and the three back flags. The back button's popBackStack then returns here.
     */
    public void fragmentIntent(String tagname, Fragment newFragment, String key, String value, String key2, int value2) {
        Dashboard_Fragment.onClickAddTab(false, false, false);
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        bundle.putInt(key2, value2);
        bundle.putBoolean("back_home", home);
        bundle.putBoolean("back_discover", discover);
        bundle.putBoolean("back_profile", profile);
        newFragment.setArguments(bundle);
        requireActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_content, newFragment, tagname)
                .addToBackStack(null).commit();
    }


    @Override
    public void onClickUser(int position) {
        FriendsModel userModel = aryUsers.get(position);
        // The tag summary row opens the tag list for this profile's username. Every other row
        // opens that user's profile by name and id.
        if (userModel.isTag) {
            fragmentIntent("SettingAboutActivity", new Profile_TagList_Fragment(), "username", username, "", 0);
        } else {
            Constants.g_indexDashboardTab = 100;
            fragmentIntent("UserProfileFragment", new Profile_First_Fragment(), "username", userModel.userName, "userid", userModel.userId);
        }
    }

    /**
     * The row is flipped locally as soon as the request is sent. actionListener's failed() is
     * empty, so a failed request leaves the new state on screen.
     */
    private void onClickFollowFriend(int position, boolean isFollow) {
        FriendsModel model = aryUsers.get(position);

        String accessToken = Utility.getReadPref(mContext).getStringValue("access_token");
        if (isFollow) {
            ServerRequest.getSharedServerRequest().postUserFollow(actionListener, mContext, accessToken, model.userName, "follow");
            model.isFollowing = true;
        } else {
            ServerRequest.getSharedServerRequest().postUserFollow(actionListener, mContext, accessToken, model.userName, "unfollow");
            model.isFollowing = false;
        }
        // notifyItemChanged rebinds only this row, so the flipped follow state shows at once.
        aryUsers.set(position, model);
        userListAdapter.notifyItemChanged(position);
    }

    @Override
    public void onClickFollow(int position, boolean isFollow) {
        // All three fields are stored before the token check, because a refresh reply in
        // actionListener replays the follow from them.
        actionType = REQUEST_POST_USER_FOLLOW;
        mPosition = position;
        currentFlag = isFollow;
        if (Utility.isLifeToken(mContext)) {
            onClickFollowFriend(position, isFollow);
        } else {
            Utility.requestRefreshToken(mContext, actionListener);
        }
    }

    @Override
    public void onFriendRequestClick(int position) {
        // Constants.Profile_from picks whether the profile opens as a new activity or as a
        // fragment on this stack. Any other value does nothing.
        if (Constants.Profile_from.equals("Activity")) {
            Intent intent = new Intent(mContext, Profile_First_Activity.class);
            intent.putExtra("username", aryFriendRequests.get(position).userName);
            intent.putExtra("userid", aryFriendRequests.get(position).userId);
            startActivity(intent);
            ((Activity) mContext).overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
        } else if (Constants.Profile_from.equals("Fragment")) {
            Dashboard_Fragment.onClickAddTab(false, false, false);
            Constants.g_indexDashboardTab = 100;
            Fragment newFragment = new Profile_First_Fragment();
            Bundle bundle = new Bundle();
            bundle.putString("username", aryFriendRequests.get(position).userName);
            bundle.putInt("userid", aryFriendRequests.get(position).userId);
            bundle.putBoolean("back_home", home);
            bundle.putBoolean("back_discover", discover);
            bundle.putBoolean("back_profile", profile);
            newFragment.setArguments(bundle);
            requireActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.frame_content, newFragment, "UserProfileFragment")
                    .addToBackStack(null).commit();
        }
    }

    @Override
    public void onClickRequestAccept(int position) {
        postFriendRequestAcceptDeny(position, REQUEST_POST_FRIEND_ACCEPT, "accept");
    }

    @Override
    public void onClickRequestDeny(int position) {
        postFriendRequestAcceptDeny(position, REQUEST_POST_FRIEND_DENY, "reject");
    }

    /**
     * Builds one summary row for every followed tag, then starts followings page 1.
     */
    private void parseTagInfo(JSONObject object) {
        JSONArray jsonArray = object.optJSONArray("items");
        JSONObject jsonObjectPage = object.optJSONObject("pagination");
        // Without pagination there is no total to check, so the tag row is skipped and followings
        // load at once.
        if (jsonObjectPage == null) {
            getUserFollowings(username, "1");
            return;
        }
        // The row is built only once every tag has arrived. With total 40 and 15 items, tags are
        // asked for again with limit "40", and a reply of 40 items then passes.
        if (jsonArray != null
                && jsonArray.length() == jsonObjectPage.optInt("total")) {
            String description = "";
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    JSONObject tag = (JSONObject) jsonArray.get(i);
                    TagModel tagModel = new TagModel();
                    tagModel.id = tag.optInt("id");
                    tagModel.tag = tag.optString("name");
                    tagModel.posted = tag.optInt("posted");
                    // Each tag appends "#name", so tags "art" and "dog" give the detail
                    // "#art#dog".
                    description = String.format("%s#%s", description, tagModel.tag);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            FriendsModel friend = new FriendsModel();
            friend.tagTitle = jsonObjectPage.optInt("total") + " " + getString(R.string.hashtags);
            friend.tagDetail = description;
            friend.isTag = true;
            aryUsers.add(friend);
            // This switches requestType to REQUEST_GET_USERS, so the next reply is parsed as the
            // first page of followed users under the tag row.
            getUserFollowings(username, "1");
            if (userListAdapter != null)
                userListAdapter.notifyItemInserted(0);
        } else {
            // not all followed tags arrived, request them again with the full count
            getUserFollowingTags(username, String.valueOf(jsonObjectPage.optInt("total")));
        }
    }

    /**
     * Appends one page of users after the rows already shown and notifies that range. With 20 rows
     * and a page of 10 items, rows 20 to 29 are inserted.
     */
    private void parseUserInfo(JSONObject object) {
        int friendRowId = aryUsers.size();
        JSONArray jsonArray = object.optJSONArray("items");
        if (jsonArray != null && jsonArray.length() > 0) {
            int lastIndex = 0;
            for (int index = 0; index < jsonArray.length(); index++) {
                try {
                    JSONObject friendsObject = (JSONObject) jsonArray.get(index);
                    FriendsModel friendsModel = ParseUtility.friendsModel(friendsObject, false);
                    aryUsers.add(friendsModel);
                    lastIndex = index;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (userListAdapter != null)
                userListAdapter.notifyItemRangeInserted(friendRowId, lastIndex + 1);
        }
    }

    /**
     * Uses the pagination total to size and label the request section, then appends the returned
     * rows. Without pagination it returns and adds nothing, though succeeded() still goes on to
     * load users.
     */
    private void parseFriendRequest(JSONObject object) {
        int friendsRequestRowId = aryFriendRequests.size();
        int friendsCount;
        JSONArray jsonArray = object.optJSONArray("items");
        JSONObject jsonObjectPage = object.optJSONObject("pagination");
        if (jsonObjectPage == null)
            return;
        friendsCount = jsonObjectPage.optInt("total");
        if (friendsCount == 0)
            linear_friendRequest.setVisibility(View.GONE);
        else {
            linear_friendRequest.setVisibility(View.VISIBLE);
            // Two requests give "2 " followed by the arrived-request string.
            txt_friendsRequestCount.setText(String.format(Locale.KOREA, "%d %s", friendsCount, mContext.getString(R.string.profile_friends_request_arrived)));
            LinearLayout.LayoutParams params;
            // The box grows 50dp per request plus 50dp. One request gives 100dp and two give
            // 150dp, and three or more are capped at 200dp, so the list scrolls inside it.
            if (friendsCount < 3)
                params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utility.dpToPx(friendsCount * 50 + 50));
            else
                params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utility.dpToPx(200.0F));
            linear_friendRequest.setLayoutParams(params);
        }

        if (jsonArray != null && jsonArray.length() > 0) {
            int lastIndex = 0;
            for (int index = 0; index < jsonArray.length(); index++) {
                try {
                    JSONObject friendsObject = (JSONObject) jsonArray.get(index);
                    FriendsModel friendsModel = ParseUtility.friendsModel(friendsObject, false);
                    aryFriendRequests.add(friendsModel);
                    lastIndex = index;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // friendRequestAdapter exists here, because only the own-friends branch that creates
            // it ever asks for friend requests.
            if (aryFriendRequests != null)
                friendRequestAdapter.notifyItemRangeInserted(friendsRequestRowId, lastIndex + 1);
            // Both the request section and the friends-list header are shown only once request
            // rows exist.
            linear_friendRequest.setVisibility(View.VISIBLE);
            linear_friendList.setVisibility(View.VISIBLE);
        }
    }
}
