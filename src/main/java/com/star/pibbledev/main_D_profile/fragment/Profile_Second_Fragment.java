/*
 * Shows a user's profile by chaining server calls from succeeded(). The profile reply fills
 * userModel; for one's own profile the pending friend-request count follows, then the weekly or
 * yearly PRB and PGB graph. Until the period is first toggled, the graph reply also starts page 1
 * of the posts grid. succeeded() tells replies apart by requestType, and while
 * isCalledRefreshToken is set it takes a reply as a new token and resends the pending request.
 * Post pages and follow or friend actions use their own listeners. Tab icons swap serverURL and
 * sort order, clear the post lists and reload; an endless scroll listener appends later pages.
 */
package com.star.pibbledev.main_D_profile.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.github.abdularis.civ.AvatarImageView;
import com.google.android.material.appbar.AppBarLayout;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.GridLabelRenderer;
import com.jjoe64.graphview.helper.StaticLabelsFormatter;
import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.LineGraphSeries;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.star.pibbledev.A_PIBBLE_BASE.BaseFragment;
import com.star.pibbledev.R;
import com.star.pibbledev.dashboard.Dashboard_Fragment;
import com.star.pibbledev.main_D_profile.activity.Profile_First_Activity;
import com.star.pibbledev.main_D_profile.activity.Profile_Users_Activity;
import com.star.pibbledev.main_D_profile.adapter.Profile_PostsGrid_Adapter;
import com.star.pibbledev.main_D_profile.edit.Profile_Edit_Description_Activity;
import com.star.pibbledev.main_E_more.setting.D_promotions_n_funding.activity.Setting_Promotions_Activity;
import com.star.pibbledev.main_E_more.setting.D_promotions_n_funding.fragment.Setting_Promotions_Fragment;
import com.star.pibbledev.playroom.Playroom_Activity;
import com.star.pibbledev.services.global.Constants;
import com.star.pibbledev.services.global.ParseUtility;
import com.star.pibbledev.services.global.StringFormatter;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.global.customview.EndlessRecyclerViewScrollListener;
import com.star.pibbledev.services.global.customview.SlidingAnimation;
import com.star.pibbledev.services.global.model.BrushRewardsModel;
import com.star.pibbledev.services.global.model.GraphDataModel;
import com.star.pibbledev.services.global.model.ImpressionModel;
import com.star.pibbledev.services.global.model.InteractionStatusModel;
import com.star.pibbledev.services.global.model.LevelUpModel;
import com.star.pibbledev.services.global.model.PostsModel;
import com.star.pibbledev.services.global.model.UserModel;
import com.star.pibbledev.services.global.model.UserStatsModel;
import com.star.pibbledev.services.network.BackendAPI;
import com.star.pibbledev.services.network.RequestListener;
import com.star.pibbledev.services.network.ServerRequest;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Profile page for the signed-in user or for another user. Every network call except the posts
 * pages and the follow and friend requests reports to the same RequestListener callbacks.
 * requestType and isCalledRefreshToken therefore decide how each of those responses is read.
 */
public class Profile_Second_Fragment extends BaseFragment implements View.OnClickListener, RequestListener, Profile_PostsGrid_Adapter.PostGridItemClickListener {
    public static final String TAG = "ProfileSecondFragment";

    /**
     * Values stored in requestType or actionType and matched by the switches in succeeded() and
     * actionListener, so every value must stay distinct. Only the first four ever go into
     * requestType; the follow and friend values are written only to actionType.
     */
    private static final String REQUEST_GET_PROFILE_FROM_USERNAME = "request_get_profile_from_username";
    private static final String REQUEST_GET_REQUEST_FRIENDS = "request_get_request_friends";
    private static final String REQUEST_GET_USER_BRASH_GRAPH = "get_user_brash_graph";
    private static final String REQUEST_GET_USER_POSTS = "request_get_user_posts";
    private static final String REQUEST_POST_USER_FOLLOW = "request_post_user_follow";
    private static final String REQUEST_POST_FRIEND_REQUEST = "request_post_friend_request";

    /**
     * Package-private views; recyclerview and progressbar are also reached from postsListener and
     * from the scroll and tab handlers.
     */
    RecyclerView recyclerview;
    CoordinatorLayout layout_profile;
    ProgressBar progressbar;

    private Context mContext;
    private Profile_PostsGrid_Adapter postsGridAdapter;
    /**
     * Holds the request most recently started with this fragment as listener. succeeded() reads it
     * only when a reply arrives, which is why each next call of the chain is launched from inside
     * succeeded() after the previous reply has been handled.
     */
    private String requestType = "";
    /**
     * Written by postUserFollow and postFriendRequest and read only by actionListener. Follow and
     * friend requests therefore never overwrite requestType while a profile, friend or graph reply
     * is still pending.
     */
    private String actionType = "";
    private String username;

    /**
     * Starts at 1. The first friend-request reply raises it to 2 and starts the graph request, so
     * a later reload through getProfile only refreshes the badge and does not start the graph or
     * posts again.
     */
    private int currentPage_inbound = 1;
    /**
     * Written by both getRequestFriends and getUsersPosts. The refresh-token replay in succeeded()
     * resends whichever request requestType names with this page number.
     */
    private int currentPage = 1;
    /**
     * Last app bar offset that differed by more than 100 px from the one stored before it; see the
     * listener in onCreateView.
     */
    private int appBarLayoutOffset = 0;
    /**
     * Either "week" or "year". drawGraph plots 7 or 12 points from it, parseGraphData picks the
     * day or month parser, and onClick toggles it together with txt_period's text.
     */
    private String mPeriod = "week";
    /**
     * True while the next reply to succeeded() is expected to be a refreshed token. The get
     * methods set it when the stored token has expired, and so does onResume when the stored
     * expiry time has passed.
     */
    private boolean isCalledRefreshToken = false;
    /**
     * False until the user first taps the period switch. While false, each graph reply also loads
     * page 1 of the posts and slides the graph in. After the tap, period changes only redraw the
     * graph.
     */
    private boolean isCalledGraph = false;
    /**
     * Set once by customDestroy. getUsersPosts and parseUserPosts check it first, so pages
     * requested or answered after teardown are dropped.
     */
    private boolean isDestroyView = false;
    /**
     * True for the two brush tabs. Their endpoints are sorted with "desc", and every later page
     * load and refresh replay reads this flag to send the same sort.
     */
    private boolean isSelectUpvotePost;

    /**
     * Bottom-bar state taken from the arguments. It is passed on to Dashboard_Fragment and copied
     * into the bundle of every fragment this screen opens, so going back restores the same bar.
     */
    boolean home;
    boolean discover;
    boolean profile;

    /**
     * Posts endpoint of the selected tab. Every page load, including scroll and refresh replays,
     * uses it, and the posts screen opened from a grid tap or the posts counter receives it.
     */
    private String serverURL;

    private AppBarLayout mAppBarContainer;

    private ImageView img_cover, img_diamond, img_postTabGrid,
            img_postTabFavorite, img_postTabGreenBrush, img_postTabRedBrush;

    private TextView txt_userEmo, txt_userLevel, txt_name, txt_won, txt_userState,
            txt_website, txt_description, txt_following, txt_addFriend,
            txt_pib, txt_prb, txt_pgb, txt_level, txt_levelProgress, txt_followers, txt_followings, txt_friends,
            txt_posts, txt_earnPoints, txt_goalPoints, txt_earnReward, txt_goalReward, txt_reward, txt_rewardProgress,
            txt_period, txt_friendsRequestCount;

    private LinearLayout linear_username, linear_introduce, linear_details, linear_action, linear_following, linear_addFriend,
            linear_editProfile, linear_followers, linear_followings, linear_friends, linear_posts, linear_graph, linear_graphPeriod,
            linear_followingTab, linear_balances, linear_level, linear_playroom;

    private AvatarImageView img_avatar;
    private ProgressBar progressbar_level, progressbar_reward;
    private FrameLayout frame_badge;
    private GraphView graphview;

    private ImageLoader imageLoader;

    /**
     * Set in onCreateView by comparing the argument username with the username saved in
     * preferences. It decides the request endpoints, the visible buttons and whether
     * parseProfileData writes the profile back to preferences.
     */
    boolean isMyProfile = false;
    /**
     * Filled by parseProfileData. A sub-model such as levelUpModel or interactionStatusModel is
     * replaced only when the reply carries that JSON object; otherwise it keeps its earlier value.
     */
    UserModel userModel = new UserModel();
    /**
     * One GraphDataModel per weekday or month, rebuilt by parseWeekData or parseMonthData.
     * drawGraph reads indexes 0 to 6 or 0 to 11, so each list must hold at least that many entries
     * for the current period.
     */
    ArrayList<GraphDataModel> aryGraphPGB = new ArrayList<>();
    ArrayList<GraphDataModel> aryGraphPRB = new ArrayList<>();
    /**
     * Parallel to aryPosts, one entry per post. parseUserPosts appends 0 for each new post and
     * marks isAnimated on every post whose entry is 1. All three lists are cleared together when a
     * tab is chosen.
     */
    ArrayList<Integer> aryAniCommented = new ArrayList<>();

    /**
     * The adapter is built over this same list, so it is cleared and appended in place and never
     * reassigned. Inserts are reported to the adapter as a range after each page.
     */
    public ArrayList<PostsModel> aryPosts = new ArrayList<>();
    /**
     * Static, so it is shared by every instance of this fragment. It mirrors aryPosts: the same
     * posts are appended to both, and onResume copies aryPosts into it again.
     */
    public static ArrayList<PostsModel> aryPublicPosts = new ArrayList<>();

    /**
     * Receives post pages only. Their replies never touch requestType, so a page can arrive while
     * a graph or profile reply is pending without being misread. Failures go to the fragment's own
     * failed().
     */
    private final RequestListener postsListener = new RequestListener() {
        @Override
        public void succeeded(JSONObject response) {
            progressbar.setVisibility(View.GONE);
            parseUserPosts(response);
        }

        @Override
        public void succeedGetArray(JSONArray array) { }

        @Override
        public void failed(String error, int code) {
            Profile_Second_Fragment.this.failed(error, code);
        }
    };

    /**
     * Answers follow and friend requests, routed by actionType, so that a graph reply still on its
     * way keeps its own place in succeeded(). Without a live token the reply is the refreshed
     * token, and the action is sent again.
     */
    private final RequestListener actionListener = new RequestListener() {
        @Override
        public void succeeded(JSONObject response) {
            if (Utility.isLifeToken(mContext)) {
                switch (actionType) {
                    // Nothing changes on a follow reply, because postUserFollow has already
                    // flipped isFollowing and the button before sending.
                    case REQUEST_POST_USER_FOLLOW : break;
                    case REQUEST_POST_FRIEND_REQUEST:
                        // Setting outboundFriendRequested makes onClick ignore further taps on the
                        // button, so the request cannot be sent twice.
                        userModel.interactionStatusModel.outboundFriendRequested = true;
                        linear_addFriend.setBackground(AppCompatResources.getDrawable(mContext, R.drawable.linear_square_white_5_grey_808080_05));
                        txt_addFriend.setTextColor(mContext.getColor(R.color.black));
                        txt_addFriend.setText(mContext.getString(R.string.friendship_requested));
                        break;
                }
            } else {
                // postUserFollow flips isFollowing only on its live-token path, so the call after
                // the refresh still sends the direction the user tapped.
                Utility.saveRefreshToken(mContext, response);
                switch (actionType) {
                    case REQUEST_POST_USER_FOLLOW :
                        postUserFollow();
                        break;
                    case REQUEST_POST_FRIEND_REQUEST:
                        postFriendRequest();
                        break;
                }
            }
        }

        @Override
        public void succeedGetArray(JSONArray array) { }

        @Override
        public void failed(String error, int code) {
            Profile_Second_Fragment.this.failed(error, code);
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with attachToRoot false, as the fragment manager attaches the returned view
        // itself.
        View rootView = inflater.inflate(R.layout.fragment_profile_second, container, false);
        // The hosting activity is kept as the context for every request, preference read and
        // resource lookup. It is later cast to Activity and AppCompatActivity for transitions and
        // error dialogs.
        mContext = getActivity();

        // Uses the layout_profile view, looked up here before the field below is assigned.
        Utility.dismissTouch(rootView.findViewById(R.id.layout_profile));

        layout_profile = rootView.findViewById(R.id.layout_profile);
        // Stays hidden until parseProfileData has filled the views through initView, so a failed
        // or missing profile reply leaves the screen empty.
        layout_profile.setVisibility(View.GONE);

        mAppBarContainer = rootView.findViewById(R.id.mAppBarContainer);
        img_cover = rootView.findViewById(R.id.img_cover);
        img_diamond = rootView.findViewById(R.id.img_diamond);

        linear_balances = rootView.findViewById(R.id.linear_balances);
        linear_playroom = rootView.findViewById(R.id.linear_playroom);
        linear_playroom.setOnClickListener(this);
        linear_username = rootView.findViewById(R.id.linear_username);
        linear_introduce = rootView.findViewById(R.id.linear_introduce);
        linear_details = rootView.findViewById(R.id.linear_details);
        linear_action = rootView.findViewById(R.id.linear_action);
        linear_following = rootView.findViewById(R.id.linear_following);
        linear_following.setOnClickListener(this);
        linear_addFriend = rootView.findViewById(R.id.linear_addFriend);
        linear_addFriend.setOnClickListener(this);
        linear_editProfile = rootView.findViewById(R.id.linear_editProfile);
        linear_followingTab = rootView.findViewById(R.id.linear_followingTab);
        linear_followers = rootView.findViewById(R.id.linear_followers);
        linear_followers.setOnClickListener(this);
        linear_followings = rootView.findViewById(R.id.linear_followings);
        linear_followings.setOnClickListener(this);
        linear_friends = rootView.findViewById(R.id.linear_friends);
        linear_friends.setOnClickListener(this);
        linear_posts = rootView.findViewById(R.id.linear_posts);
        linear_posts.setOnClickListener(this);
        linear_level = rootView.findViewById(R.id.linear_level);

        linear_graph = rootView.findViewById(R.id.linear_graph);
        // Hidden until drawGraph runs; the first showing slides it in.
        linear_graph.setVisibility(View.GONE);
        linear_graphPeriod = rootView.findViewById(R.id.linear_graphPeriod);
        linear_graphPeriod.setOnClickListener(this);
        txt_pib = rootView.findViewById(R.id.txt_pib);
        txt_prb = rootView.findViewById(R.id.txt_prb);
        txt_pgb = rootView.findViewById(R.id.txt_pgb);

        txt_userEmo = rootView.findViewById(R.id.txt_userEmo);
        txt_userLevel = rootView.findViewById(R.id.txt_userLevel);
        txt_name = rootView.findViewById(R.id.txt_name);
        txt_won = rootView.findViewById(R.id.txt_won);
        txt_userState = rootView.findViewById(R.id.txt_userState);
        txt_website = rootView.findViewById(R.id.txt_website);
        txt_website.setOnClickListener(this);
        txt_description = rootView.findViewById(R.id.txt_description);
        txt_following = rootView.findViewById(R.id.txt_following);
        txt_addFriend = rootView.findViewById(R.id.txt_addFriend);
        txt_followers = rootView.findViewById(R.id.txt_followers);
        txt_followings = rootView.findViewById(R.id.txt_followings);
        txt_friends = rootView.findViewById(R.id.txt_friends);
        txt_posts = rootView.findViewById(R.id.txt_posts);
        txt_level = rootView.findViewById(R.id.txt_level);
        txt_levelProgress = rootView.findViewById(R.id.txt_levelProgress);
        txt_earnPoints = rootView.findViewById(R.id.txt_earnPoints);
        txt_goalPoints = rootView.findViewById(R.id.txt_goalPoints);
        txt_reward = rootView.findViewById(R.id.txt_reward);
        txt_rewardProgress = rootView.findViewById(R.id.txt_rewardProgress);
        txt_earnReward = rootView.findViewById(R.id.txt_earnReward);
        txt_goalReward = rootView.findViewById(R.id.txt_goalReward);

        txt_period = rootView.findViewById(R.id.txt_period);
        // Must match the default mPeriod of "week", because onClick decides the next period by
        // comparing this text with the this_week string.
        txt_period.setText(mContext.getString(R.string.this_week));
        txt_friendsRequestCount = rootView.findViewById(R.id.txt_friendsRequestCount);

        img_avatar = rootView.findViewById(R.id.img_avatar);
        progressbar_level = rootView.findViewById(R.id.progressbar_level);
        progressbar_reward = rootView.findViewById(R.id.progressbar_reward);
        frame_badge = rootView.findViewById(R.id.frame_badge);
        graphview = rootView.findViewById(R.id.graphview);

        img_postTabGrid = rootView.findViewById(R.id.img_postTabGrid);
        // Matches the grid endpoint that myProfile or otherProfile sets as the first serverURL.
        img_postTabGrid.setImageResource(R.drawable.icon_profile_grid_selected);
        img_postTabGrid.setOnClickListener(this);
        img_postTabFavorite = rootView.findViewById(R.id.img_postTabFavorite);
        img_postTabFavorite.setOnClickListener(this);
        img_postTabGreenBrush = rootView.findViewById(R.id.img_postTabGreenBrush);
        img_postTabGreenBrush.setOnClickListener(this);
        img_postTabRedBrush = rootView.findViewById(R.id.img_postTabRedBrush);
        img_postTabRedBrush.setOnClickListener(this);

        progressbar = rootView.findViewById(R.id.progressbar);

        // requireArguments throws IllegalStateException when the fragment was created without a
        // bundle, so callers must always pass one.
        home = requireArguments().getBoolean("back_home");
        discover = requireArguments().getBoolean("back_discover");
        profile = requireArguments().getBoolean("back_profile");
        Dashboard_Fragment.setBottomBarIconClicked(home, discover, profile);

        imageLoader = ImageLoader.getInstance();

        // The adapter holds a reference to aryPosts, and this fragment receives its item clicks
        // through onGridItemClick.
        postsGridAdapter = new Profile_PostsGrid_Adapter(mContext, aryPosts, imageLoader);
        postsGridAdapter.setHasStableIds(true);
        postsGridAdapter.setClickListener(this);

        // Three columns. The endless listener below is given this same grid manager, so it can
        // tell when the last rows come into view.
        GridLayoutManager mLayoutManager = new GridLayoutManager(mContext, 3);
        recyclerview = rootView.findViewById(R.id.recyclerview);
        recyclerview.setLayoutManager(mLayoutManager);
        recyclerview.setItemAnimator(new DefaultItemAnimator());
        recyclerview.setHasFixedSize(false);
        recyclerview.setItemViewCacheSize(20);
        recyclerview.setDrawingCacheEnabled(true);
        recyclerview.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        recyclerview.setAdapter(postsGridAdapter);

        // Requests the page after the one the listener reports. The sort follows the active tab:
        // "desc" for the brush tabs and none otherwise. Replies go to postsListener.
        recyclerview.addOnScrollListener(new EndlessRecyclerViewScrollListener((GridLayoutManager) recyclerview.getLayoutManager()) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (isSelectUpvotePost) {
                    getUsersPosts(page + 1, serverURL, "desc");
                } else {
                    getUsersPosts(page + 1, serverURL, "");
                }
            }

            @Override
            public void onScrolledUp() {
            }

            @Override
            public void onScrolledDown() {
            }
        });

        mAppBarContainer.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Stores the new offset only when it moved more than 100 px away from the stored
                // one. For example, with 0 stored, an offset of -150 differs by 150 and is stored.
                // A following -200 differs by only 50 and is ignored.
                if (appBarLayoutOffset - verticalOffset > 100) {
                    appBarLayoutOffset = verticalOffset;
                } else if (verticalOffset - appBarLayoutOffset > 100) {
                    appBarLayoutOffset = verticalOffset;
                }
            }
        });



        // When the argument is missing, neither branch runs, so no request is sent and the profile
        // layout stays hidden.
        username = requireArguments().getString("profile_username");

        if (username != null) {
            // The username saved in preferences for the signed-in account decides between the own
            // and the other-user profile.
            String _userName = Utility.getReadPref(mContext).getStringValue("username");
            if (username.equals(_userName)) {
                isMyProfile = true;
                myProfile();
            } else {
                isMyProfile= false;
                otherProfile();
            }
        }

        return rootView;
    }

    /**
     * Called by the host before the view goes away. Once the flag is set, later page loads and
     * replies are dropped. Stopping the scroll before detaching the adapter keeps the endless
     * listener from asking for more pages. parseUserPosts checks both imageLoader and
     * postsGridAdapter for null, so clearing them here is tolerated.
     */
    public void customDestroy() {
        isDestroyView = true;

        if (recyclerview != null) {
            recyclerview.stopScroll();
        }

        if (recyclerview != null && recyclerview.getAdapter() != null) {
            recyclerview.setAdapter(null);
        }
        if (postsGridAdapter != null) {
            postsGridAdapter = null;
        }

        imageLoader = null;
    }

    /**
     * Installs a drag callback that lets the user drag the app bar at any time. It is only set
     * when the app bar's layout params carry an AppBarLayout.Behavior.
     */
    private void controlAppbarLayoutScrolling() {
        //control appbarlayout scrolling
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams)
                mAppBarContainer.getLayoutParams();
        AppBarLayout.Behavior behavior = (AppBarLayout.Behavior)
                params.getBehavior();

        if(behavior != null) {
            behavior.setDragCallback(new AppBarLayout.Behavior.DragCallback() {
                @Override
                public boolean canDrag(@NonNull AppBarLayout appBarLayout) {
                    return true;
                }
            });
        }
    }

    /**
     * Returns when the view has not been created yet. Otherwise it expands the app bar and
     * re-enables dragging.
     */
    public void scrollToTop() {
        if (mAppBarContainer == null) return;

        mAppBarContainer.setExpanded(true);
        controlAppbarLayoutScrolling();
    }

    /**
     * Own profile: the follow and friend row is hidden, edit is enabled, and the grid starts on
     * the signed-in user's posts endpoint before the request chain starts.
     */
    public void myProfile() {
        linear_action.setVisibility(View.GONE);
        linear_editProfile.setOnClickListener(this);
        serverURL = BackendAPI.user_posts;
        this.getProfile();
    }

    /**
     * Other profile: the favorites tab is hidden. The posts endpoint is built from the argument
     * username, which is read again here because this method is public and can be called on its
     * own.
     */
    public void otherProfile() {
        img_postTabFavorite.setVisibility(View.GONE);

        username =  requireArguments().getString("profile_username");
        serverURL = BackendAPI.getSelectedUserPosts(username);
        this.getProfile();
    }

    /**
     * Three outcomes: a banned account hides nearly everything and returns, a muted one hides the
     * profile and returns, and any other account fills every view from userModel. It runs only
     * from parseProfileData.
     */
    private void initView() {
        if (userModel.isBanned) {
            linear_balances.setVisibility(View.INVISIBLE);
            linear_playroom.setVisibility(View.INVISIBLE);
            img_diamond.setVisibility(View.GONE);
            linear_username.setVisibility(View.GONE);
            linear_introduce.setVisibility(View.GONE);
            linear_details.setVisibility(View.GONE);
            recyclerview.setVisibility(View.GONE);
            // Constants.Profile_from tells whether this screen is hosted as a fragment or inside
            // an activity. Each host gets its "more" button switched, and the blocked and locked
            // messages differ.
            if (Constants.Profile_from.equals("Fragment")) {
                txt_userState.setVisibility(View.VISIBLE);
                txt_userState.setTextColor(mContext.getColor(R.color.red));
                txt_userState.setText(R.string.account_blocked);

                // Looks up the fragment currently in frame_content and updates it only when it is
                // a Profile_First_Fragment.
                FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
                Fragment fragment = fragmentManager.findFragmentById(R.id.frame_content);
                if (fragment instanceof Profile_First_Fragment) {
                    ((Profile_First_Fragment) fragment).changeMoreButton(true);
                }
            } else {
                txt_userState.setVisibility(View.VISIBLE);
                txt_userState.setTextColor(mContext.getColor(R.color.gainsboro_e3e3e3));
                txt_userState.setText(R.string.account_locked);

                // In any other mode the host activity is cast to Profile_First_Activity; a null
                // activity is skipped.
                Profile_First_Activity profile_first_activity = ((Profile_First_Activity) getActivity());
                if (profile_first_activity != null){
                    profile_first_activity.changeMoreButton(true);
                }
            }

            // Returns before the level, balance and name fields are set, so a banned profile shows
            // only what the layout defines.
            return;
        }

        // Muting hides all personal data. Detaching the adapter also keeps any posts page that
        // still arrives from being shown.
        if (userModel.interactionStatusModel != null && userModel.interactionStatusModel.isMuted) {
            linear_balances.setVisibility(View.INVISIBLE);
            linear_playroom.setVisibility(View.INVISIBLE);
            txt_name.setVisibility(View.GONE);
            img_diamond.setVisibility(View.GONE);
            txt_won.setVisibility(View.GONE);
            txt_userLevel.setVisibility(View.GONE);
            txt_userState.setVisibility(View.GONE);
            linear_action.setVisibility(View.GONE);
            linear_editProfile.setVisibility(View.GONE);
            linear_level.setVisibility(View.GONE);
            linear_followingTab.setVisibility(View.GONE);
            linear_introduce.setVisibility(View.GONE);
            linear_graph.setVisibility(View.GONE);
            recyclerview.setAdapter(null);
            return;
        } else {
            // optString turns a JSON null into the text "null", so both that text and the empty
            // string mean there is no image to load.
            if (!userModel.wallCover.equals("null") && !userModel.wallCover.equals("")) {
                Glide.with(mContext).load(userModel.wallCover).into(img_cover);
            }

            if (!userModel.avatar.equals("null") && !userModel.avatar.equals("")) {
                Glide.with(mContext).load(userModel.avatar).into(img_avatar);
                img_avatar.setState(2);

                txt_userEmo.setVisibility(View.INVISIBLE);
            } else {
                // Without an avatar a colored circle with text from getUserEmoName is shown. Its
                // color index is the username length capped at 14, so g_aryColors needs at least
                // 15 entries. A 9-letter name uses index 9, and any name of 14 or more letters
                // uses index 14.
                int userNameLength = Math.min(userModel.username.length(), 14);
                txt_userEmo.setVisibility(View.VISIBLE);
                img_avatar.setState(1);
                img_avatar.setAvatarBackgroundColor(mContext.getColor(Utility.g_aryColors[userNameLength]));
                txt_userEmo.setText(Utility.getUserEmoName(userModel.username));
            }

            linear_balances.setVisibility(View.VISIBLE);
            linear_details.setVisibility(View.VISIBLE);
            recyclerview.setVisibility(View.VISIBLE);
            img_diamond.setVisibility(View.VISIBLE);
        }

        // Locale.KOREA only fixes digit formatting; level 7 shows as "Lv.7".
        String strLevel = String.format(Locale.KOREA, "Lv.%d", userModel.level);
        txt_userLevel.setText(strLevel);

        // A prize of 0 shows the plain diamond with the amount hidden. Any other prize shows the
        // gold icon and the converted amount.
        if (userModel.prizeAmount == 0) {
            img_diamond.setImageDrawable(AppCompatResources.getDrawable(mContext, R.drawable.icon_diamond));
            txt_won.setVisibility(View.INVISIBLE);
        } else {
            img_diamond.setImageDrawable(AppCompatResources.getDrawable(mContext, R.drawable.icon_diamond_gold));

            txt_won.setVisibility(View.VISIBLE);
            txt_won.setText(Utility.getConvertedValue(String.valueOf(userModel.prizeAmount), false));
        }

        // Another user's profile shows the follow and friend buttons. The friend button picks the
        // first true state in this order: friend, received request, sent request, otherwise add
        // friend.
        if (!isMyProfile) {
            linear_editProfile.setVisibility(View.GONE);

            // follow status
            if (!userModel.interactionStatusModel.isFollowing) {
                linear_following.setBackground(AppCompatResources.getDrawable(mContext, R.drawable.linear_square_colormain_5));
                txt_following.setTextColor(mContext.getColor(R.color.white));
                txt_following.setText(mContext.getString(R.string.follow));
            } else {
                linear_following.setBackground(AppCompatResources.getDrawable(mContext, R.drawable.linear_square_white_5_grey_808080_05));
                txt_following.setTextColor(mContext.getColor(R.color.black));
                txt_following.setText(mContext.getString(R.string.following));
            }

            // friend status
            if (userModel.interactionStatusModel.isFriend) {
                linear_addFriend.setBackground(AppCompatResources.getDrawable(mContext, R.drawable.linear_square_white_5_grey_808080_05));
                txt_addFriend.setTextColor(mContext.getColor(R.color.black));
                txt_addFriend.setText(mContext.getString(R.string.friends));
            } else if (userModel.interactionStatusModel.inboundFriendRequested) {
                linear_addFriend.setBackground(AppCompatResources.getDrawable(mContext, R.drawable.linear_square_white_5_grey_808080_05));
                txt_addFriend.setTextColor(mContext.getColor(R.color.black));
                txt_addFriend.setText(mContext.getString(R.string.received_friendship));
            } else if (userModel.interactionStatusModel.outboundFriendRequested) {
                linear_addFriend.setBackground(AppCompatResources.getDrawable(mContext, R.drawable.linear_square_white_5_grey_808080_05));
                txt_addFriend.setTextColor(mContext.getColor(R.color.black));
                txt_addFriend.setText(mContext.getString(R.string.friendship_requested));
            } else {
                linear_addFriend.setBackground(AppCompatResources.getDrawable(mContext, R.drawable.linear_square_colormain_5));
                txt_addFriend.setTextColor(mContext.getColor(R.color.white));
                txt_addFriend.setText(mContext.getString(R.string.add_friend));
            }
        } else {
            linear_editProfile.setVisibility(View.VISIBLE);
            linear_action.setVisibility(View.GONE);
        }

        // A site name of "null" or empty hides the link. Tapping the link opens siteName in the
        // browser through onClick.
        if (userModel.siteName.equals("null") || userModel.siteName.length() == 0) {
            txt_website.setVisibility(View.GONE);
        } else {
            txt_website.setText(userModel.siteName);
        }

        // A "null" description becomes empty text, and any other value goes through
        // Utility.getWithoutLine before it is shown.
        if (userModel.description.equals("null")) {
            txt_description.setText("");
        } else {
            txt_description.setText(Utility.getWithoutLine(userModel.description));
        }

        // All three balances go through getConvertedValue; only PIB passes true. PRB and PGB
        // arrive already formatted by parseProfileData.
        txt_pib.setText(Utility.getConvertedValue(userModel.available_PIB, true));
        txt_prb.setText(Utility.getConvertedValue(userModel.available_PRB, false));
        txt_pgb.setText(Utility.getConvertedValue(userModel.available_PGB, false));

        txt_level.setText(String.format(Locale.KOREA, "%s (Lv.%d)", mContext.getString(R.string.level), userModel.level));
        txt_reward.setText(String.format("%s (24)", mContext.getString(R.string.rewards)));

        // The username is shown when both name parts are "null" or both are empty. Otherwise the
        // last name comes first: a first name "A" and a last name "B" show as "B A".
        if ((userModel.firstName.equals("null") && userModel.lastName.equals("null")) || (userModel.firstName.equals("") && userModel.lastName.equals(""))) {
            txt_name.setText(userModel.username);
        } else {
            txt_name.setText(String.format("%s %s", userModel.lastName, userModel.firstName));
        }

        // The level bar uses necessary points as its maximum and available points as its progress.
        // The label shows the integer percent from getProgressValue.
        progressbar_level.setMax(userModel.levelUpModel.necessary);
        progressbar_level.setProgress(userModel.levelUpModel.available);

        // For example, available 45 and necessary 120 give 45*100/120 = 37, shown as "37%".
        txt_levelProgress.setText(String.format("%s%%", getProgressValue(userModel.levelUpModel.available, userModel.levelUpModel.necessary)));
        txt_earnPoints.setText(String.valueOf(userModel.levelUpModel.available));
        txt_goalPoints.setText(String.valueOf(userModel.levelUpModel.necessary));

        // The reward bar and its label follow the same rule as the level bar, with limit as the
        // maximum and earn as the progress.
        int earn = userModel.brushRewardsModel.earn;
        int limit = userModel.brushRewardsModel.limit;

        progressbar_reward.setMax(limit);
        progressbar_reward.setProgress(earn);
        txt_earnReward.setText(String.valueOf(earn));
        txt_goalReward.setText(String.valueOf(limit));

        txt_rewardProgress.setText(String.format("%s%%", getProgressValue(earn, limit)));

        // The four counters come from userStatsModel. In onClick, tapping a counter opens the
        // matching list.
        txt_followers.setText(String.valueOf(userModel.userStatsModel.cntFollowers));
        txt_followings.setText(String.valueOf(userModel.userStatsModel.cntFollowings));
        txt_friends.setText(String.valueOf(userModel.userStatsModel.cntFriends));
        txt_posts.setText(String.valueOf(userModel.userStatsModel.cntPosts));
    }

    /**
     * Integer percent rounded down: 2 of 3 gives 66. A zero maximum returns 0 instead of dividing
     * by zero, and a value above the maximum gives more than 100.
     */
    public int getProgressValue(int value, int max) {
        if (max == 0) return 0;
        return (value) * (100) / (max);
    }

    /**
     * Rebuilds both series from the graph lists. A list that is still empty is first padded with
     * zero entries for the current period, so the fixed index reads below have data.
     */
    private void drawGraph() {
        graphview.removeAllSeries();

        String[] monthLabel = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
        String[] weekLabel = {"Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun"};

        // Any period other than "week" or "year" leaves periodSize at 0, so no padding is added.
        int periodSize = 0;
        if (mPeriod.equals("week")) periodSize = 7;
        else if (mPeriod.equals("year")) periodSize = 12;

        // Only empty lists are padded. Lists filled by the parsers are used as they are and must
        // already hold 7 or 12 entries.
        if (aryGraphPRB.size() == 0) {
            for (int i = 0; i < periodSize; i++) {
                GraphDataModel graphDataModel = new GraphDataModel();
                graphDataModel.amount = 0;

                aryGraphPRB.add(graphDataModel);
            }
        }

        if (aryGraphPGB.size() == 0) {
            for (int i = 0; i < periodSize; i++) {
                GraphDataModel graphDataModel = new GraphDataModel();
                graphDataModel.amount = 0;

                aryGraphPGB.add(graphDataModel);
            }
        }

        if (mPeriod.equals("week")) {
            // The x values 1 to 7 map to Mon to Sun, the static labels set below.
            LineGraphSeries<DataPoint> prbSeries = new LineGraphSeries<>(new DataPoint[]{
                new DataPoint(1, aryGraphPRB.get(0).amount),
                new DataPoint(2, aryGraphPRB.get(1).amount),
                new DataPoint(3, aryGraphPRB.get(2).amount),
                new DataPoint(4, aryGraphPRB.get(3).amount),
                new DataPoint(5, aryGraphPRB.get(4).amount),
                new DataPoint(6, aryGraphPRB.get(5).amount),
                new DataPoint(7, aryGraphPRB.get(6).amount)});
            prbSeries.setColor(mContext.getColor(R.color.deep_pink));
            prbSeries.setThickness(4);

            LineGraphSeries<DataPoint> pgbSeries = new LineGraphSeries<>(new DataPoint[]{
                new DataPoint(1, aryGraphPGB.get(0).amount),
                new DataPoint(2, aryGraphPGB.get(1).amount),
                new DataPoint(3, aryGraphPGB.get(2).amount),
                new DataPoint(4, aryGraphPGB.get(3).amount),
                new DataPoint(5, aryGraphPGB.get(4).amount),
                new DataPoint(6, aryGraphPGB.get(5).amount),
                new DataPoint(7, aryGraphPGB.get(6).amount)});
            pgbSeries.setColor(mContext.getColor(R.color.robins_egg_blue));
            pgbSeries.setThickness(4);

            graphview.addSeries(prbSeries);
            graphview.addSeries(pgbSeries);
        } else {
            // The x values 1 to 12 map to the month labels, January first.
            LineGraphSeries<DataPoint> prbSeries = new LineGraphSeries<>(new DataPoint[]{
                new DataPoint(1, aryGraphPRB.get(0).amount),
                new DataPoint(2, aryGraphPRB.get(1).amount),
                new DataPoint(3, aryGraphPRB.get(2).amount),
                new DataPoint(4, aryGraphPRB.get(3).amount),
                new DataPoint(5, aryGraphPRB.get(4).amount),
                new DataPoint(6, aryGraphPRB.get(5).amount),
                new DataPoint(7, aryGraphPRB.get(6).amount),
                new DataPoint(8, aryGraphPRB.get(7).amount),
                new DataPoint(9, aryGraphPRB.get(8).amount),
                new DataPoint(10, aryGraphPRB.get(9).amount),
                new DataPoint(11, aryGraphPRB.get(10).amount),
                new DataPoint(12, aryGraphPRB.get(11).amount)});
            prbSeries.setColor(mContext.getColor(R.color.deep_pink));
            prbSeries.setThickness(4);

            LineGraphSeries<DataPoint> pgbSeries = new LineGraphSeries<>(new DataPoint[]{
                new DataPoint(1, aryGraphPGB.get(0).amount),
                new DataPoint(2, aryGraphPGB.get(1).amount),
                new DataPoint(3, aryGraphPGB.get(2).amount),
                new DataPoint(4, aryGraphPGB.get(3).amount),
                new DataPoint(5, aryGraphPGB.get(4).amount),
                new DataPoint(6, aryGraphPGB.get(5).amount),
                new DataPoint(7, aryGraphPGB.get(6).amount),
                new DataPoint(8, aryGraphPGB.get(7).amount),
                new DataPoint(9, aryGraphPGB.get(8).amount),
                new DataPoint(10, aryGraphPGB.get(9).amount),
                new DataPoint(11, aryGraphPGB.get(10).amount),
                new DataPoint(12, aryGraphPGB.get(11).amount)});
            pgbSeries.setColor(mContext.getColor(R.color.robins_egg_blue));
            pgbSeries.setThickness(4);

            graphview.addSeries(prbSeries);
            graphview.addSeries(pgbSeries);
        }

        // set date label formatter
        StaticLabelsFormatter staticLabelsFormatter = new StaticLabelsFormatter(graphview);
        if (mPeriod.equals("week")) {
            staticLabelsFormatter.setHorizontalLabels(weekLabel);
        } else {
            staticLabelsFormatter.setHorizontalLabels(monthLabel);
        }
        graphview.getGridLabelRenderer().setLabelFormatter(staticLabelsFormatter);
        graphview.getGridLabelRenderer().setGridStyle(GridLabelRenderer.GridStyle.HORIZONTAL);
        graphview.getGridLabelRenderer().setHorizontalLabelsColor(Color.LTGRAY);
        graphview.getGridLabelRenderer().setHighlightZeroLines(true);
        graphview.getGridLabelRenderer().setTextSize(25);
        graphview.getGridLabelRenderer().setVerticalLabelsColor(Color.LTGRAY);

        // The slide-in animation runs only for graphs drawn before the first period toggle. After
        // a toggle the graph is simply redrawn in place.
        if (!isCalledGraph) {
            SlidingAnimation anim = new SlidingAnimation(linear_graph, 0, Utility.dpToPx(150));
            anim.setInterpolator(new AccelerateInterpolator());
            anim.setDuration(300);
            linear_graph.setAnimation(anim);
            linear_graph.startAnimation(anim);
        }

        linear_graph.setVisibility(View.VISIBLE);
    }

    /**
     * The profile, friend-request and graph requests follow the same shape. Each records
     * requestType, then sends the request with the stored access token if that token is still
     * valid. Otherwise it asks for a refresh and sets isCalledRefreshToken, so succeeded() replays
     * this request.
     */
    private void getProfile() {
        requestType = REQUEST_GET_PROFILE_FROM_USERNAME;

        if (Utility.isLifeToken(mContext)) {
            String accessToken = Utility.getReadPref(mContext).getStringValue("access_token");
            if (isMyProfile)
                ServerRequest.getSharedServerRequest().getProfile(Profile_Second_Fragment.this, mContext, accessToken);
            else
                ServerRequest.getSharedServerRequest().getProfileFromUsername(Profile_Second_Fragment.this, mContext, accessToken, username);
        } else {
            Utility.requestRefreshToken(mContext, this);
            isCalledRefreshToken = true;
        }
    }

    /**
     * The page is passed as a string and also parsed into currentPage, so the refresh replay in
     * succeeded() can resend it. Callers pass "1" or String.valueOf(currentPage).
     */
    private void getRequestFriends(String current) {
        currentPage = Integer.parseInt(current);
        requestType = REQUEST_GET_REQUEST_FRIENDS;

        if (Utility.isLifeToken(mContext)) {
            String accessToken = Utility.getReadPref(mContext).getStringValue("access_token");
            ServerRequest.getSharedServerRequest().getRequestFriends(Profile_Second_Fragment.this, mContext, accessToken, current);
        } else {
            Utility.requestRefreshToken(mContext, this);
            isCalledRefreshToken = true;
        }
    }

    /**
     * Stores the period in mPeriod before sending, so the reply is parsed and drawn for the period
     * most recently asked for. The own profile passes "me" here; onClick's period switch passes
     * the argument username.
     */
    private void getGraphData(String username, String period) {
        requestType = REQUEST_GET_USER_BRASH_GRAPH;
        mPeriod = period;

        if (Utility.isLifeToken(mContext)) {
            String accessToken = Utility.getReadPref(mContext).getStringValue("access_token");
            ServerRequest.getSharedServerRequest().getUserBrushStatus(Profile_Second_Fragment.this, mContext, accessToken, username, mPeriod);
        } else {
            Utility.requestRefreshToken(mContext, this);
            isCalledRefreshToken = true;
        }
    }

    /**
     * Pages of 30 posts are requested from serverURL with the given sort, and the reply goes to
     * postsListener. The page number is kept in currentPage for a refresh replay.
     */
    private void getUsersPosts(int current, String serverURL, String sortBy) {
        if (isDestroyView) return ;

        currentPage = current;

        if (Utility.isLifeToken(mContext)) {
            String accessToken = Utility.getReadPref(mContext).getStringValue("access_token");
            ServerRequest.getSharedServerRequest().getUserPosts(postsListener, mContext, accessToken, String.valueOf(current), "30", sortBy, serverURL);
        } else {
            // requestType is set only here, so a page loading with a live token never takes the
            // reply of a graph or follow request.
            requestType = REQUEST_GET_USER_POSTS;
            Utility.requestRefreshToken(mContext, this);
            isCalledRefreshToken = true;
        }
    }

    /**
     * Flips the button and isFollowing before the request is sent, so the screen changes at once.
     * actionListener then has nothing to update on success. Without a live token only the refresh
     * is sent, and actionListener calls this method again once the token is saved.
     */
    private void postUserFollow() {
        actionType = REQUEST_POST_USER_FOLLOW;

        if (Utility.isLifeToken(mContext)) {
            String accessToken = Utility.getReadPref(mContext).getStringValue("access_token");

            // follow or unfollow
            if (!userModel.interactionStatusModel.isFollowing) {
                linear_following.setBackground(AppCompatResources.getDrawable(mContext, R.drawable.linear_square_white_5_grey_808080_05));
                txt_following.setTextColor(mContext.getColor(R.color.black));
                txt_following.setText(mContext.getString(R.string.following));

                userModel.interactionStatusModel.isFollowing = true;
                ServerRequest.getSharedServerRequest().postUserFollow(actionListener, mContext, accessToken, username, "follow");
            } else {
                linear_following.setBackground(AppCompatResources.getDrawable(mContext, R.drawable.linear_square_colormain_5));
                txt_following.setTextColor(mContext.getColor(R.color.white));
                txt_following.setText(mContext.getString(R.string.follow));

                userModel.interactionStatusModel.isFollowing = false;
                ServerRequest.getSharedServerRequest().postUserFollow(actionListener, mContext, accessToken, username, "unfollow");
            }
        } else {
            Utility.requestRefreshToken(mContext, actionListener);
        }
    }

    /**
     * onClick calls this only from the "add friend" state. The button text changes in actionListener.
     */
    private void postFriendRequest() {
        actionType = REQUEST_POST_FRIEND_REQUEST;

        if (Utility.isLifeToken(mContext)) {
            String accessToken = Utility.getReadPref(mContext).getStringValue("access_token");
            ServerRequest.getSharedServerRequest().postFriendRequest(actionListener, mContext, accessToken, username);
        } else {
            Utility.requestRefreshToken(mContext, actionListener);
        }
    }

    /**
     * Copies the profile JSON into userModel, writes it to preferences when it is the user's own
     * profile, and then shows the screen. Any exception in the block, such as a non-object wallet
     * entry or a balance that BigDecimal cannot parse, is caught at the end, so initView is
     * skipped and the layout stays hidden.
     */
    private void parseProfileData(JSONObject response) {
        JSONArray balances = null;
        JSONObject levelUpPoints = null;
        JSONObject brushRewards = null;
        JSONObject interactionStatusModel = null;
        JSONObject stats = null;

        try {
            // The opt getters give 0, false or the empty string for missing keys, and "null" for
            // JSON null strings. initView checks for both "null" and empty.
            userModel.id = response.optInt("id");
            userModel.uuid = response.optString("uuid");
            userModel.username = response.optString("username");
            userModel.level = response.optInt("level");
            userModel.email = response.optString("email");
            userModel.avatar = response.optString("avatar");
            userModel.wallCover = response.optString("wall_cover");
            userModel.description = response.optString("description");
            userModel.firstName = response.optString("first_name");
            userModel.lastName = response.optString("last_name");
            userModel.siteName = response.optString("site_name");
            userModel.isBanned = response.optBoolean("is_banned");
            userModel.prizeAmount = response.optInt("prize");

            // Read here but applied further down, because only the own-profile branch also saves
            // the balances to preferences.
            balances = response.optJSONArray("balances");

            levelUpPoints = response.optJSONObject("level_up_points");
            if (levelUpPoints != null) {
                userModel.levelUpModel = new LevelUpModel();
                userModel.levelUpModel.available = levelUpPoints.optInt("available");
                userModel.levelUpModel.necessary = levelUpPoints.optInt("necessary");
            }

            brushRewards = response.optJSONObject("brush_rewards");
            if (brushRewards != null) {
                userModel.brushRewardsModel = new BrushRewardsModel();
                userModel.brushRewardsModel.earn = brushRewards.optInt("earn");
                userModel.brushRewardsModel.limit = brushRewards.optInt("limit");
            }

            // Declared outside the if so the own-profile branch can save them. When the "stats"
            // object is missing they stay 0 and are saved as 0.
            int cntFollowers = 0, cntFollowings = 0, cntFriends = 0, cntPosts = 0;
            stats = response.optJSONObject("stats");
            if (stats != null) {
                cntFollowers = stats.optInt("followers_count");
                cntFollowings = stats.optInt("followings_count");
                cntFriends = stats.optInt("friends_count");
                cntPosts = stats.optInt("posts_count");

                userModel.userStatsModel = new UserStatsModel();
                userModel.userStatsModel.cntFollowers = cntFollowers;
                userModel.userStatsModel.cntFollowings = cntFollowings;
                userModel.userStatsModel.cntFriends = cntFriends;
                userModel.userStatsModel.cntPosts = cntPosts;
            }

            interactionStatusModel = response.optJSONObject("interaction_status");
            if (interactionStatusModel != null) {
                userModel.interactionStatusModel = new InteractionStatusModel();
                userModel.interactionStatusModel.isFollowing = interactionStatusModel.optBoolean("is_following");
                userModel.interactionStatusModel.isFriend = interactionStatusModel.optBoolean("is_friend");
                userModel.interactionStatusModel.isMuted = interactionStatusModel.optBoolean("is_muted");
                userModel.interactionStatusModel.inboundFriendRequested = interactionStatusModel.optBoolean("inbound_friend_requested");
                userModel.interactionStatusModel.outboundFriendRequested = interactionStatusModel.optBoolean("outbound_friend_requested");
            }

            // The own profile is cached in preferences under these keys. onResume reads several of
            // them back after the profile is edited.
            if (isMyProfile) {
                // store user'info to local
                Utility.getSavedPref(mContext).saveInt("id", response.optInt("id"));
                Utility.getSavedPref(mContext).saveString("uuid", response.optString("uuid"));
                Utility.getSavedPref(mContext).saveString("username", response.optString("username"));
                Utility.getSavedPref(mContext).saveString("level", String.valueOf(response.optInt("level")));
                Utility.getSavedPref(mContext).saveString("first_name", response.optString("first_name"));
                Utility.getSavedPref(mContext).saveString("last_name", response.optString("last_name"));
                Utility.getSavedPref(mContext).saveString("site_name", response.optString("site_name"));
                Utility.getSavedPref(mContext).saveString("referral", response.optString("referral"));
                Utility.getSavedPref(mContext).saveString("avatar", response.optString("avatar"));
                Utility.getSavedPref(mContext).saveString("email", response.optString("email"));
                Utility.getSavedPref(mContext).saveString("phone", response.optString("phone"));
                Utility.getSavedPref(mContext).saveString("wall_cover", response.optString("wall_cover"));
                Utility.getSavedPref(mContext).saveString("description", response.optString("description"));

                // The country id and phone code are saved only when the reply has a "country"
                // object.
                JSONObject objContry = response.optJSONObject("country");
                if (objContry != null) {
                    Utility.getSavedPref(mContext).saveInt("country_id", objContry.optInt("id"));
                    Utility.getSavedPref(mContext).saveString("phonecode", objContry.optString("phonecode"));
                }

                // Each wallet address is saved under "address_" plus its symbol for the four
                // symbols listed. Any other symbol is skipped.
                JSONArray wallets = response.optJSONArray("wallets");
                if (wallets != null && wallets.length() > 0) {
                    for (int i = 0; i < wallets.length(); i++) {
                        JSONObject objOne = (JSONObject) wallets.get(i);

                        String symbol = objOne.optString("symbol");

                        switch (symbol) {
                            case "PIB" :
                                Utility.getSavedPref(mContext).saveString("address_PIB", objOne.optString("address"));
                                break;
                            case "PIBK" :
                                Utility.getSavedPref(mContext).saveString("address_PIBK", objOne.optString("address"));
                                break;
                            case "KLAY" :
                                Utility.getSavedPref(mContext).saveString("address_KLAY", objOne.optString("address"));
                                break;
                            case "BTC" :
                                Utility.getSavedPref(mContext).saveString("address_BTC", objOne.optString("address"));
                                break;
                            default: break;
                        }
                    }
                }

                // Each of PIB, PRB and PGB takes the value of the last matching entry. PRB and PGB
                // go through BigDecimal and are formatted with the pattern "#". PIB is kept as the
                // raw string.
                if (balances != null && balances.length() > 0) {

                    for (int i = 0; i < balances.length(); i++) {
                        JSONObject objOne = (JSONObject) balances.get(i);

                        String symbol = objOne.optString("symbol");

                        switch (symbol) {
                            case "PIB":
                                userModel.available_PIB = objOne.optString("available");
                                break;
                            case "PRB":
                                BigDecimal big_PRB = new BigDecimal(objOne.optString("available"));
                                userModel.available_PRB = StringFormatter.formatBigDecimal(big_PRB, "#");
                                break;
                            case "PGB":
                                BigDecimal big_PGB = new BigDecimal(objOne.optString("available"));
                                userModel.available_PGB = StringFormatter.formatBigDecimal(big_PGB, "#");
                                break;
                            default: break;
                        }
                    }

                    // Saved only when the reply has a non-empty balances array. A symbol that is
                    // absent saves whatever value userModel already held.
                    Utility.getSavedPref(mContext).saveString("value_pib", userModel.available_PIB);
                    Utility.getSavedPref(mContext).saveString("value_prb", userModel.available_PRB);
                    Utility.getSavedPref(mContext).saveString("value_pgb", userModel.available_PGB);
                }

                if (levelUpPoints != null) {
                    Utility.getSavedPref(mContext).saveInt("level_available", levelUpPoints.optInt("available"));
                    Utility.getSavedPref(mContext).saveInt("level_necessary", levelUpPoints.optInt("necessary"));
                }

                if (brushRewards != null) {
                    Utility.getSavedPref(mContext).saveInt("reward_earn", brushRewards.optInt("earn"));
                    Utility.getSavedPref(mContext).saveInt("reward_limit", brushRewards.optInt("limit"));
                }

                Utility.getSavedPref(mContext).saveInt("followers_count", cntFollowers);
                Utility.getSavedPref(mContext).saveInt("followings_count", cntFollowings);
                Utility.getSavedPref(mContext).saveInt("friends_count", cntFriends);
                Utility.getSavedPref(mContext).saveInt("posts_count", cntPosts);

                // Saved as the text "1" or "0" rather than a boolean.
                String val_pin = (response.optBoolean("pin_code_presence") ? "1" : "0");
                Utility.getSavedPref(mContext).saveString("pin_code_presence", val_pin);
            } else {
                // For another user only the balances are parsed into userModel, and nothing is
                // written to preferences.
                if (balances != null && balances.length() > 0) {

                    for (int i = 0; i < balances.length(); i++) {
                        JSONObject objOne = (JSONObject) balances.get(i);

                        String symbol = objOne.optString("symbol");

                        switch (symbol) {
                            case "PIB":
                                userModel.available_PIB = objOne.optString("available");
                                break;
                            case "PRB":
                                BigDecimal big_PRB = new BigDecimal(objOne.optString("available"));
                                userModel.available_PRB = StringFormatter.formatBigDecimal(big_PRB, "#");
                                break;
                            case "PGB":
                                BigDecimal big_PGB = new BigDecimal(objOne.optString("available"));
                                userModel.available_PGB = StringFormatter.formatBigDecimal(big_PGB, "#");
                                break;
                            default: break;
                        }
                    }
                }
            }

            // The views are filled before the layout is made visible, so the user never sees the
            // unfilled placeholders.
            initView();
            layout_profile.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The badge shows pagination.total as the number of pending friend requests and hides at 0. A
     * reply without "pagination" leaves the badge unchanged.
     */
    private void parseRequestFriends(JSONObject response) {
        JSONObject pagination = response.optJSONObject("pagination");
        if (pagination == null) return;

        int total = pagination.optInt("total");
        if (total == 0) {
            frame_badge.setVisibility(View.GONE);
        } else {
            frame_badge.setVisibility(View.VISIBLE);
            txt_friendsRequestCount.setText(String.valueOf(total));
        }
    }

    /**
     * The reply holds separate "PGB" and "PRB" arrays. A missing array becomes null, which the
     * parsers turn into zero entries.
     */
    private void parseGraphData(JSONObject response) {
        JSONArray arrayPGB = response.optJSONArray("PGB");
        JSONArray arrayPRB = response.optJSONArray("PRB");

        if (mPeriod.equals("week")) {
            parseWeekData(arrayPGB, aryGraphPGB);
            parseWeekData(arrayPRB, aryGraphPRB);
        } else {
            parseMonthData(arrayPGB, aryGraphPGB);
            parseMonthData(arrayPRB, aryGraphPRB);
        }

        drawGraph();
    }

    /**
     * Builds seven entries, Monday to Sunday. For each weekday the scan starts at start and adds
     * up the amounts of entries whose date formats to that weekday's name. The first entry of
     * another day closes the day. Missing days get 0. The English and second weekday name arrays
     * cover the two locales "EEEE" can produce. The scan relies on the array being in date order.
     */
    private void parseWeekData(JSONArray array, ArrayList<GraphDataModel> aryGraphData) {
        aryGraphData.clear();

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);

        String[] date_eng = {"Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday"};
        String[] date_kor = {"월요일", "화요일", "수요일", "목요일", "금요일", "토요일", "일요일"};

        int j = 0, z = 0, start = 0, amount = 0, tempAmount = 0;

        for (int i = 0; i < 7; i++) {

            if (array != null && array.length() > 0) {
                String checkDate = "";

                // scan resumes where the previous day stopped
                for (j = start; j < array.length(); j++) {
                    try {
                        JSONObject objOne = (JSONObject) array.get(j);

                        GraphDataModel graphDataModel = new GraphDataModel();

                        // The amount is parsed as a double and cut to int, so 2.9 counts as 2.
                        amount = (int) Double.parseDouble(objOne.optString("amount"));

                        String date = objOne.optString("date");
                        String typeFromDate = Utility.getTypeFromDate(date, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "EEEE");

                        if (typeFromDate.equals(date_eng[i]) || typeFromDate.equals(date_kor[i])) {
                            // tempAmount carries the running sum for the current weekday, and z
                            // counts the entries consumed so far. With the array in date order, z
                            // is the index of the first entry of the next day.
                            amount += tempAmount;
                            tempAmount = amount;
                            checkDate = date_eng[i];
                            z++; // set next amount start position

                            // When the last entry matches, the day is added here instead of at a
                            // mismatch, and start returns to 0. The following days then meet the
                            // earliest entry and receive 0.
                            if (j == array.length() - 1) {
                                z = 0;
                                start = 0;

                                graphDataModel.amount = amount;
                                graphDataModel.date = checkDate;
                                aryGraphData.add(graphDataModel);
                            }
                        } else {
                            // A mismatch with no earlier match means the weekday had no entries,
                            // so 0 is recorded under its name.
                            if (checkDate.length() > 0) {
                                amount = tempAmount;
                                tempAmount = 0;

                                graphDataModel.amount = amount;
                                graphDataModel.date = checkDate;
                                aryGraphData.add(graphDataModel);
                            } else {
                                tempAmount = 0;
                                graphDataModel.amount = 0;
                                graphDataModel.date = date_eng[i];
                                aryGraphData.add(graphDataModel);
                            }

                            start = z;
                            break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                GraphDataModel graphDataModel = new GraphDataModel();
                graphDataModel.amount = 0;
                graphDataModel.date = date_eng[i];
                aryGraphData.add(graphDataModel);
            }
        }
    }

    /**
     * Builds twelve entries, January to December, for the current year, in the same way as
     * parseWeekData. Entries from another year are passed over without closing a month or
     * advancing z. Each entry is labeled with the short month name that drawGraph's labels use.
     */
    private void parseMonthData(JSONArray array, ArrayList<GraphDataModel> aryGraphData) {
        aryGraphData.clear();

        String[] str_months = {"01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12"};
        String[] str_months_alp = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};

        Calendar cal = Calendar.getInstance();
        String currentYear = (String) DateFormat.format("yyyy", cal.getTime());

        int j = 0, z = 0, start = 0, amount = 0, tempAmount = 0;

        for (int i = 0; i < 12; i++) {
            if (array != null && array.length() > 0) {
                String checkDate = "";

                // scan resumes where the previous month stopped
                for (j = start; j < array.length(); j++) {
                    try {
                        JSONObject objOne = (JSONObject) array.get(j);

                        GraphDataModel graphDataModel = new GraphDataModel();

                        String date = objOne.optString("date");
                        String typeFromYear = Utility.getTypeFromDate(date, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy");

                        // Both years are parsed to int each time, and a date that getTypeFromDate
                        // cannot format throws NumberFormatException, which this catch does not
                        // handle.
                        int intDate_Year = Integer.parseInt(typeFromYear);
                        int currnet_year = Integer.parseInt(currentYear);

                        if (intDate_Year == currnet_year) {
                            amount = (int) Double.parseDouble(objOne.optString("amount"));

                            String typeFromDate = Utility.getTypeFromDate(date, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "MM");

                            if (typeFromDate.equals(str_months[i])) {
                                amount += tempAmount;
                                tempAmount = amount;
                                checkDate = str_months[i];
                                z++; // set next amount start position

                                if (j == array.length() - 1) {
                                    z = 0;
                                    start = 0;

                                    graphDataModel.amount = amount;
                                    graphDataModel.date = str_months_alp[i];
                                    aryGraphData.add(graphDataModel);
                                }
                            } else {
                                if (checkDate.length() > 0) {
                                    amount = tempAmount;
                                    tempAmount = 0;

                                    graphDataModel.amount = amount;
                                    graphDataModel.date = str_months_alp[i];
                                    aryGraphData.add(graphDataModel);
                                } else {
                                    graphDataModel.amount = 0;
                                    graphDataModel.date = str_months_alp[i];
                                    aryGraphData.add(graphDataModel);
                                }

                                tempAmount = 0;
                                start = z;
                                break;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                GraphDataModel graphDataModel = new GraphDataModel();
                graphDataModel.amount = 0;
                graphDataModel.date = str_months_alp[i];
                aryGraphData.add(graphDataModel);
            }
        }
    }

    /**
     * Appends one page to aryPosts and aryPublicPosts. A post whose id is already listed from an
     * earlier page is skipped, and so is a post without media. The adapter is told about the
     * inserted range.
     */
    private void parseUserPosts(JSONObject response) {
        if (isDestroyView) return ;
        if (response == null) return;
        // The size is captured before the loop, so the duplicate check compares only against
        // earlier pages, not against posts added from this same page.
        int postListCurrentSize = aryPosts.size();

        JSONArray array = response.optJSONArray("items");

        if (array != null && array.length() != 0) {
            int positionStart = aryPosts.size();

            int i = 0, j = 0;

            for (i = 0; i < array.length(); i++) {
                try {
                    JSONObject objOne = (JSONObject) array.get(i);

                    boolean isExist = false;
                    for (j = 0; j < postListCurrentSize; j++) {
                        // check valid duplicated items
                        if (aryPosts.get(j).id == objOne.optInt("id")) isExist = true;
                    }

                    if (!isExist) {
                        PostsModel postsModel = ParseUtility.postModel(objOne);

                        if (postsModel.aryMedia != null && postsModel.aryMedia.size() > 0) {
                            // Prefetches the first media thumbnail into the image loader's cache
                            // so grid cells can show it sooner. The listener only calls super.
                            // imageLoader is null after customDestroy.
                            if (imageLoader != null) {
                                imageLoader.loadImage(
                                    postsModel.aryMedia.get(0).thumbnail,
                                    new SimpleImageLoadingListener() {
                                        @Override
                                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                            super.onLoadingComplete(imageUri, view, loadedImage);
                                        }
                                    });
                            }

                            // The post is added once, on the last media index. The pass that
                            // follows re-marks isAnimated on every post whose aryAniCommented
                            // entry is 1, in both lists.
                            for (int z = 0; z < postsModel.aryMedia.size(); z++) {
                                if (z == postsModel.aryMedia.size() - 1) {
                                    aryPosts.add(postsModel);
                                    aryPublicPosts.add(postsModel);
                                    aryAniCommented.add(0);

                                    for (int a = 0; a < aryPosts.size(); a++) {
                                        PostsModel originModel = aryPosts.get(a);

                                        if (aryAniCommented.get(a) == 1) {
                                            originModel.isAnimated = true;
                                            aryPosts.set(a, originModel);

                                            aryPublicPosts.set(a, originModel);
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // For example, with 30 posts listed and 12 new ones added, this reports an insert at
            // 30 of 12 items. When every item was a duplicate, the count is 0.
            if (postsGridAdapter != null) {
                postsGridAdapter.notifyItemRangeInserted(positionStart, aryPosts.size() - positionStart);
            }

            progressbar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The static mirror is rebuilt from this instance's posts, so it matches this screen again
        // after another screen changed it.
        aryPublicPosts.clear();
        aryPublicPosts.addAll(aryPosts);

        // After the profile edit screen sets Constants.g_userInfoChanged, the changed fields are
        // shown again from preferences without a network call. The flag is cleared first, so the
        // update happens once.
        if (isMyProfile && Constants.g_userInfoChanged) {
            Constants.g_userInfoChanged = false;

            // set wall_cover
            if (!Utility.getReadPref(mContext).getStringValue("wall_cover").equals("")) {
                Glide.with(mContext).load(Utility.getReadPref(mContext).getStringValue("wall_cover")).into(img_cover);
                userModel.wallCover = Utility.getReadPref(mContext).getStringValue("wall_cover");
            } else {
                img_cover.setBackgroundColor(mContext.getColor(R.color.gainsboro_e3e3e3));
                userModel.wallCover = "";
            }

            // set avatar
            if (!Utility.getReadPref(mContext).getStringValue("avatar").equals("")) {
                Glide.with(mContext).load(Utility.getReadPref(mContext).getStringValue("avatar")).into(img_avatar);
                userModel.avatar = Utility.getReadPref(mContext).getStringValue("avatar");

                img_avatar.setState(2);

                txt_userEmo.setVisibility(View.INVISIBLE);
            } else {
                // Same fallback as in initView: a colored circle indexed by the username length
                // capped at 14, with the emo name as text.
                int userNameLength = Math.min(userModel.username.length(), 14);
                txt_userEmo.setVisibility(View.VISIBLE);
                img_avatar.setState(1);
                img_avatar.setAvatarBackgroundColor(mContext.getColor(Utility.g_aryColors[userNameLength]));
                txt_userEmo.setText(Utility.getUserEmoName(userModel.username));
                userModel.avatar = "";
            }

            // set userName
            if (Utility.getReadPref(mContext).getStringValue("first_name").equals("") && Utility.getReadPref(mContext).getStringValue("last_name").equals("")) {
                txt_name.setText(userModel.username);
            } else {
                // Built from the saved first name, a space and the saved last name.
                String fullName = Utility.getReadPref(mContext).getStringValue("first_name") + " " + Utility.getReadPref(mContext).getStringValue("last_name");
                txt_name.setText(fullName);
            }

            // set website
            if (!Utility.getReadPref(mContext).getStringValue("edit_profile_website").equals("")) {
                txt_website.setText(Utility.getReadPref(mContext).getStringValue("edit_profile_website"));
            }

            // set description
            if (!Utility.getReadPref(mContext).getStringValue("edit_profile_des").equals("")) {
                txt_description.setText(Utility.getReadPref(mContext).getStringValue("edit_profile_des"));
            }
        }

        // token refresh check
        long timeStampSeconds = System.currentTimeMillis() / 1000;
        String expiresTime = Utility.getReadPref(mContext).getStringValue("expires_in");
        if (expiresTime.equals("null") || expiresTime.equals("")) {
            expiresTime = "0";
        }

        if (Utility.isOnNetwork(mContext)) { // network check
            if (Long.parseLong(expiresTime) > timeStampSeconds) {
                isCalledRefreshToken = false;
            } else {
                // The token reply arrives at succeeded() with the flag set. requestType still
                // names the last request, so that request is sent again. While requestType is
                // still empty, the switch does nothing after saving the token.
                isCalledRefreshToken = true;

                String refreshToken = Utility.getReadPref(mContext).getStringValue("refresh_token");
                ServerRequest.getSharedServerRequest().postRefreshToken(mContext, this, refreshToken);
            }
        } else {
            // Offline, no refresh is attempted, and the offline notice is shown on the host
            // activity.
            Utility.isNetworkOffline(((AppCompatActivity)mContext));
        }

        // When another screen sets Constants.g_isChanged, the profile chain runs again. For one's
        // own profile, currentPage_inbound is already past 1, so the chain stops after the
        // friend-request badge.
        if (Constants.g_isChanged) {
            Constants.g_isChanged = false;

            getProfile();
        }
    }

    /**
     * Replaces frame_content with frag and adds the change to the back stack. The bundle carries
     * this profile's username, one extra key and value, and the bottom-bar flags so the new screen
     * can restore the bar.
     */
    public void fragmentIntent(String tag, Fragment frag, String activityType, String type) {
        Dashboard_Fragment.onClickAddTab(false, false,false);
        Constants.g_indexDashboardTab = 100;
        Bundle bundle = new Bundle();
        bundle.putString("username", username);
        bundle.putString(activityType, type);
        bundle.putBoolean("back_home", home);
        bundle.putBoolean("back_discover", discover);
        bundle.putBoolean("back_profile", profile);
        frag.setArguments(bundle);
        FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.frame_content, frag, tag).addToBackStack(null).commit();
    }

    /**
     * Two separate dispatch chains: navigation and actions first, then the post tab icons.
     * Navigation follows Constants.Profile_from, and a value other than "Activity" or "Fragment"
     * opens nothing. The two fragments are created on every click but used only by their branches.
     */
    @Override
    public void onClick(View view) {
        Setting_Promotions_Fragment setting_promotions_fragment = new Setting_Promotions_Fragment();
        Profile_Users_Fragment Profile_Users_Fragment = new Profile_Users_Fragment();

        if (view == linear_playroom) {
            Intent intent = new Intent(getContext(), Playroom_Activity.class);
            intent.putExtra("email", userModel.email);
            intent.putExtra("place", 2);
            startActivity(intent);
            ((Activity) mContext).overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
        } else if (view == linear_following) {
            // follow or unfollow
            postUserFollow();
        } else if (view == linear_addFriend) {
            // follow, friend status
            if (userModel.interactionStatusModel.isFriend || userModel.interactionStatusModel.inboundFriendRequested || userModel.interactionStatusModel.outboundFriendRequested) return;
            postFriendRequest();
        } else if (view == linear_editProfile) {
            Intent intent = new Intent(getContext(), Profile_Edit_Description_Activity.class);
            intent.putExtra("profile_description", userModel.description);
            intent.putExtra("profile_background", userModel.wallCover);
            intent.putExtra("profile_img", userModel.avatar);
            intent.putExtra("profile_username", userModel.username);
            startActivity(intent);
            ((Activity) mContext).overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
        } else if (view == txt_website) {
            Utility.openBrowser(mContext, userModel.siteName);
        } else if (view == linear_graphPeriod) {
            // Set before the new graph is requested, so the reply redraws the graph without the
            // slide-in and without reloading page 1 of the posts.
            isCalledGraph = true;

            // The next period is chosen by comparing the label text with the this_week string, so
            // the label and mPeriod switch together: week to year, and year back to week.
            if (txt_period.getText().equals(mContext.getString(R.string.this_week))) {
                txt_period.setText(R.string.this_year);
                mPeriod = "year";
            } else {
                txt_period.setText(mContext.getString(R.string.this_week));
                mPeriod = "week";
            }

            // The argument username is sent for both profile kinds, while the first graph of one's
            // own profile was requested as "me".
            getGraphData(username, mPeriod);
        } else if (view == linear_followers) {
            if (Constants.Profile_from.equals("Activity")) {
                Intent intent = new Intent(getContext(), Profile_Users_Activity.class);
                intent.putExtra("username", username);
                intent.putExtra("activity_type", "Followers");
                startActivity(intent);
                ((Activity) mContext).overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
            } else if (Constants.Profile_from.equals("Fragment")) {
                // This branch and the two below open Profile_Users_Fragment with "activity_type"
                // set to the list to show. The tag "Profile_Follow_Friend_Fragment" is shared by
                // all three.
                fragmentIntent("Profile_Follow_Friend_Fragment", Profile_Users_Fragment,"activity_type", "Followers");
            }
        } else if (view == linear_followings) {
            if (Constants.Profile_from.equals("Activity")) {
                Intent intent = new Intent(getContext(), Profile_Users_Activity.class);
                intent.putExtra("username", username);
                intent.putExtra("activity_type", "Followings");
                startActivity(intent);
                ((Activity) mContext).overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
            } else if (Constants.Profile_from.equals("Fragment")) {
                fragmentIntent("Profile_Follow_Friend_Fragment", Profile_Users_Fragment,"activity_type", "Followings");
            }
        } else if (view == linear_friends) {
            if (Constants.Profile_from.equals("Activity")) {
                Intent intent = new Intent(getContext(), Profile_Users_Activity.class);
                intent.putExtra("username", username);
                intent.putExtra("activity_type", "Friends");
                startActivity(intent);
                ((Activity) mContext).overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
            } else if (Constants.Profile_from.equals("Fragment")) {
                fragmentIntent("Profile_Follow_Friend_Fragment", Profile_Users_Fragment,"activity_type", "Friends");
            }
        } else if (view == linear_posts) {
            if (Constants.Profile_from.equals("Activity")) {
                Intent intent = new Intent(getContext(), Setting_Promotions_Activity.class);
                intent.putExtra("username", username);
                intent.putExtra("server_url", serverURL);
                intent.putExtra("activity_type", "Posts");
                startActivity(intent);
                ((Activity) mContext).overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
            } else if (Constants.Profile_from.equals("Fragment")) {
                fragmentIntent("Setting_Promotions_Fragment", setting_promotions_fragment,"activity_type", "Posts");
            }
        }


        if (view == img_postTabGrid) {
            onClickGrid();
        } else if (view == img_postTabFavorite) {
            onClickFavorite();
        } else if (view == img_postTabGreenBrush) {
            onClickGreenBrush();
        } else if (view == img_postTabRedBrush) {
            onClickRedBrush();
        }
    }

    /**
     * Each tab handler clears the three post lists, resets the page to 1, picks the endpoint and
     * sort, requests page 1 and highlights its own icon. The grid tab uses the same endpoints as
     * myProfile and otherProfile.
     */
    private void onClickGrid() {
        progressbar.setVisibility(View.VISIBLE);

        aryPosts.clear();
        aryPublicPosts.clear();
        aryAniCommented.clear();

        currentPage = 1;
        isSelectUpvotePost = false;
        if (isMyProfile) serverURL = BackendAPI.user_posts;
        else serverURL = BackendAPI.getSelectedUserPosts(username);

        getUsersPosts(currentPage, serverURL, "");

        img_postTabGrid.setImageResource(R.drawable.icon_profile_grid_selected);
        img_postTabFavorite.setImageResource(R.drawable.icon_profile_favorite_unselect);
        img_postTabGreenBrush.setImageResource(R.drawable.icon_brush_green);
        img_postTabRedBrush.setImageResource(R.drawable.icon_brush_red);
    }

    /**
     * The favorites tab uses one endpoint with no username; otherProfile hides it, so it is
     * reachable only on one's own profile.
     */
    private void onClickFavorite() {
        progressbar.setVisibility(View.VISIBLE);

        aryPosts.clear();
        aryPublicPosts.clear();
        aryAniCommented.clear();

        currentPage = 1;
        isSelectUpvotePost = false;
        serverURL = BackendAPI.user_favorite_posts;

        getUsersPosts(currentPage, serverURL, "");

        img_postTabGrid.setImageResource(R.drawable.icon_profile_grid_unselected);
        img_postTabFavorite.setImageResource(R.drawable.icon_profile_favorite_select);
        img_postTabGreenBrush.setImageResource(R.drawable.icon_brush_green);
        img_postTabRedBrush.setImageResource(R.drawable.icon_brush_red);
    }

    /**
     * The brush tabs set isSelectUpvotePost, so later pages and refresh replays also send "desc".
     */
    private void onClickGreenBrush() {
        progressbar.setVisibility(View.VISIBLE);

        aryPosts.clear();
        aryPublicPosts.clear();
        aryAniCommented.clear();

        currentPage = 1;
        isSelectUpvotePost = true;
        if (isMyProfile) serverURL = BackendAPI.user_upvote_posts;
        else serverURL = BackendAPI.getSelectedUserUpVotePosts(username);

        getUsersPosts(currentPage, serverURL, "desc");

        img_postTabGrid.setImageResource(R.drawable.icon_profile_grid_unselected);
        img_postTabFavorite.setImageResource(R.drawable.icon_profile_favorite_unselect);
        img_postTabGreenBrush.setImageResource(R.drawable.icon_brush_green_full);
        img_postTabRedBrush.setImageResource(R.drawable.icon_brush_red);
    }

    private void onClickRedBrush() {
        progressbar.setVisibility(View.VISIBLE);

        aryPosts.clear();
        aryPublicPosts.clear();
        aryAniCommented.clear();

        currentPage = 1;
        isSelectUpvotePost = true;
        // One's own red-brush endpoint is built with "me", while another user's is built with
        // their username.
        if (isMyProfile) serverURL = BackendAPI.getUserUpVotePosts("me");
        else serverURL = BackendAPI.getUserUpVotePosts(username);

        getUsersPosts(currentPage, serverURL, "desc");

        img_postTabGrid.setImageResource(R.drawable.icon_profile_grid_unselected);
        img_postTabFavorite.setImageResource(R.drawable.icon_profile_favorite_unselect);
        img_postTabGreenBrush.setImageResource(R.drawable.icon_brush_green);
        img_postTabRedBrush.setImageResource(R.drawable.icon_brush_red_full);
    }

    /**
     * Records an impression for the tapped post, with promotion id -1 when the post has none. It
     * then opens the posts screen on the same serverURL, scrolled to the tapped position, as an
     * activity or as a fragment according to Constants.Profile_from.
     */
    @Override
    public void onGridItemClick(View view, int position) {
        PostsModel postsModel = aryPosts.get(position);

        int promotionID = -1;
        if (postsModel.promotionModel != null) promotionID = postsModel.promotionModel.id;

        ImpressionModel impressionModel = Utility.getImpressionFromPost(mContext, postsModel.id, promotionID, 0, "impression");
        Utility.saveImpressionToSql(mContext, impressionModel);

        if (Constants.Profile_from.equals("Activity")) {
            Intent intent = new Intent(getContext(), Setting_Promotions_Activity.class);
            intent.putExtra("username", username);
            intent.putExtra("activity_type", "Posts");
            intent.putExtra("is_scroll", true);
            intent.putExtra("server_url", serverURL);
            intent.putExtra("scroll_position", position);
            startActivity(intent);
            ((Activity) mContext).overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
        } else if (Constants.Profile_from.equals("Fragment")) {
            Dashboard_Fragment.onClickAddTab(false, false,false);
            Constants.g_indexDashboardTab = 100;
            Fragment frag = new Setting_Promotions_Fragment();
            String tag = "Setting_Promotions_Fragment";
            Bundle bundle = new Bundle();
            bundle.putString("username", username);
            bundle.putString("activity_type", "Posts");
            bundle.putBoolean("is_scroll", true);
            bundle.putString("server_url", serverURL);
            bundle.putInt("scroll_position", position);
            bundle.putBoolean("back_home", home);
            bundle.putBoolean("back_discover", discover);
            bundle.putBoolean("back_profile", profile);
            frag.setArguments(bundle);
            FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
            fragmentManager.beginTransaction().replace(R.id.frame_content, frag, tag).addToBackStack(null).commit();
        }
    }

    /**
     * Every response except posts pages lands here, and the handler is chosen by requestType, which names the last
     * request started. When isCalledRefreshToken is set, the response is a token refresh: it is
     * saved and the pending request named by requestType is sent again.
     */
    @Override
    public void succeeded(JSONObject response) {
        // The progress bar is hidden for every reply, including token replies.
        progressbar.setVisibility(View.GONE);

        if (!isCalledRefreshToken) {
            switch (requestType) {
                case REQUEST_GET_PROFILE_FROM_USERNAME:
                    parseProfileData(response);
                    // The own profile continues with the friend-request count. Another user's
                    // profile goes straight to the graph unless that user is muted, in which case
                    // the chain ends and neither graph nor posts load.
                    if (isMyProfile) getRequestFriends("1");
                    else if (!userModel.interactionStatusModel.isMuted) getGraphData(username, mPeriod);
                    break;
                case REQUEST_GET_REQUEST_FRIENDS:
                    if (currentPage_inbound == 1) {
                        currentPage_inbound = currentPage_inbound + 1;

                        // Only the first friend-request reply starts the graph. Later replies only
                        // refresh the badge.
                        getGraphData("me", mPeriod);
                    }

                    parseRequestFriends(response);
                    break;
                case REQUEST_GET_USER_BRASH_GRAPH:
                    // Page 1 of the posts is requested before the graph is parsed. This happens
                    // only while the period has never been toggled, because toggling sets
                    // isCalledGraph.
                    if (!isCalledGraph) {
                        if (isSelectUpvotePost) getUsersPosts(1, serverURL, "desc");
                        else getUsersPosts(1, serverURL, "");
                    }

                    parseGraphData(response);
                    break;
                default: break;
            }
        } else {
            // The new token is saved and the flag cleared before the resend, so the resent
            // request's reply is parsed as data.
            Utility.saveRefreshToken(mContext, response);
            isCalledRefreshToken = false;

            switch (requestType) {
                case REQUEST_GET_PROFILE_FROM_USERNAME:
                    getProfile();
                    break;
                case REQUEST_GET_USER_BRASH_GRAPH:
                    getGraphData(username, mPeriod);
                    break;
                case REQUEST_GET_USER_POSTS :
                    if (isSelectUpvotePost) getUsersPosts(currentPage, serverURL, "desc");
                    else getUsersPosts(currentPage, serverURL, "");
                    break;
                case REQUEST_GET_REQUEST_FRIENDS :
                    getRequestFriends(String.valueOf(currentPage));
                    break;
                default: break;
            }
        }
    }

    /**
     * Array replies are not used by any request this fragment starts.
     */
    @Override
    public void succeedGetArray(JSONArray array) { }

    /**
     * Also receives the failures of postsListener and actionListener. With a live token the
     * server's error is shown. Without one, the failure is reported as the offline notice.
     */
    @Override
    public void failed(String error, int code) {
        hideHUD();
        progressbar.setVisibility(View.GONE);

        if (Utility.isLifeToken(mContext)) {
           Utility.parseError(((AppCompatActivity) mContext), error);
        } else {
            Utility.isNetworkOffline(((AppCompatActivity)mContext));
        }
    }
}
