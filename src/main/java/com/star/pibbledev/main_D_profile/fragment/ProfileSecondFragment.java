/*
 * Shows one user's profile screen: header, balances, level and reward progress, a weekly or yearly
 * line graph of the PRB and PGB amounts, and a three-column grid of that user's posts under one of
 * four tabs. Loading runs as a chain through this class's own RequestListener: the profile comes
 * first, then the friend-request count (own profile only), then the graph, then page 1 of posts.
 * Posts pages go to postsListener and follow or friend actions go to actionListener, so their
 * replies do not take over requestType. Each request first checks the access token; without a live
 * token it asks for a refresh, saves the reply and sends the same request again. aryPosts, the
 * static aryPublicPosts and aryAniCommented grow in step. Taps open other screens as activities or
 * as fragment transactions, depending on Constants.Profile_from.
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
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bigkoo.alertview.AlertView;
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
import com.star.pibbledev.A_PIBBLE_BASE.PibbleApplication;
import com.star.pibbledev.A_base.Globals;
import com.star.pibbledev.R;
import com.star.pibbledev.dashboard.DashboardFragment;
import com.star.pibbledev.main_A_home.HomeMainFeedParams;
import com.star.pibbledev.main_C_add.createPost.mediaPicker.PhotoPickerActivity;
import com.star.pibbledev.main_C_add.createPost.postMedia.CreatePostDetailActivity;
import com.star.pibbledev.main_D_profile.activity.ProfileFirstActivity;
import com.star.pibbledev.main_D_profile.activity.ProfileUsersActivity;
import com.star.pibbledev.main_D_profile.edit.ProfileEditDescriptionActivity;
import com.star.pibbledev.post.PostGridAdapter;
import com.star.pibbledev.post.PostListActivity;
import com.star.pibbledev.post.PostListFragment;
import com.star.pibbledev.services.global.Constants;
import com.star.pibbledev.services.global.ParseUtility;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.global.customView.EndlessRecyclerViewScrollListener;
import com.star.pibbledev.services.global.customView.SlidingAnimation;
import com.star.pibbledev.services.global.model.GraphDataModel;
import com.star.pibbledev.services.global.model.ImpressionModel;
import com.star.pibbledev.services.global.model.PostsModel;
import com.star.pibbledev.services.global.model.UserModel;
import com.star.pibbledev.services.network.BackendAPI;
import com.star.pibbledev.services.network.RequestListener;
import com.star.pibbledev.services.network.ServerRequest;
import com.star.pibbledev.utils.MLog;
import com.star.pibbledev.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class is itself the listener for profile, friend-request and graph replies, for taps on the
 * header views and tab icons, and for taps on grid items.
 */
public class ProfileSecondFragment extends  BaseFragment implements View.OnClickListener, RequestListener,
        PostGridAdapter.PostGridItemClickListener {

    /**
     * Used as the prefix of every log line here and passed to ParseUtility.postModel when posts
     * are parsed.
     */
    public static final String TAG = "pbbProfileSecondFragment";
    /**
     * Set from getActivity() in onCreateView, before any request goes out. It is later cast to
     * Activity and to AppCompatActivity, so the host has to be an AppCompatActivity.
     */
    Context mContext;

    CoordinatorLayout layout_profile;
    AppBarLayout mAppBarContainer;
    ImageView img_cover;
    ImageButton img_playroom, img_add;
    Button btn_following, btn_addFriend, btn_editProfile;
    GridLayout grid_balances;
    TextView txt_pib, txt_prb, txt_pgb, txt_aicredit;
    TextView txt_userEmo, txt_userLevel;
    TextView txt_name, txt_won, txt_userState, txt_website, txt_description;
    TextView txt_followers, txt_followings, txt_friends, txt_posts;
    TextView txt_followers2, txt_followings2, txt_friends2, txt_posts2;
    LinearLayout linear_level, linear_graph, linear_username, linear_action, linear_followingTab;

    TextView txt_level, txt_levelProgress, txt_earnPoints, txt_goalPoints, txt_reward, txt_rewardProgress, txt_earnReward, txt_goalReward;
    TextView txt_period; // week and year
    ProgressBar progressbar_level, progressbar_reward;

    TextView txt_friendsRequestCount;
    AvatarImageView img_avatar;

    GraphView graphview;

    ImageView img_postTabGrid, img_postTabFavorite, img_postTabGreenBrush, img_postTabRedBrush;
    ProgressBar progressbar;
    RecyclerView recyclerview;

    /**
     * Static so that the static hideAlertView can reach the dialog without an instance.
     * onDestroyView dismisses it and sets it to null, so a dialog does not outlive its view.
     */
    static AlertView mAlertView;

    /**
     * Static and public, so every instance of this fragment shares it and other classes can read
     * it. It is kept in the same order as aryPosts: parseUserPosts appends to both, initAry clears
     * it, and onResume rebuilds it from aryPosts.
     */
    public static ArrayList<PostsModel> aryPublicPosts = new ArrayList<>();
    private ImageLoader imageLoader;

    /**
     * Backs postGridAdapter. It grows only in parseUserPosts and is emptied only in initAry, and
     * the adapter is notified in both places.
     */
    public ArrayList<PostsModel> aryPosts;
    private PostGridAdapter postGridAdapter;
    /**
     * These keys route replies: requestType uses the three GET keys and REQUEST_GET_USER_POSTS,
     * and actionType uses the two POST keys.
     */
    private final static String REQUEST_GET_PROFILE_FROM_USERNAME = "request_get_profile_from_username";
    private final static String REQUEST_GET_REQUEST_FRIENDS = "request_get_request_friends";
    private final static String REQUEST_GET_USER_BRASH_GRAPH = "get_user_brash_graph";
    private final static String REQUEST_POST_USER_FOLLOW = "request_post_user_follow";
    private final static String REQUEST_POST_FRIEND_REQUEST = "request_post_friend_request";
    private final static String REQUEST_GET_USER_POSTS = "request_get_user_posts";
    /**
     * Holds the key of the request most recently started through this fragment's own listener.
     * getProfile, getRequestFriends and getGraphData set it each time, while getUsersPosts sets it
     * only when it must refresh the token first.
     */
    private String requestType;
    /**
     * Kept apart from requestType, so a follow or friend tap does not change where a profile,
     * friend-request or graph reply in flight is routed.
     */
    private String actionType = "";
    /**
     * Holds the endpoint of the selected posts tab. Load-more, the token retry and the post list
     * screens opened from here all reuse it, so they show the same source as the grid.
     */
    String username, serverURL;

    /**
     * Answers the posts pages, which leave requestType alone unless a token refresh is needed, so
     * a page and a graph or follow request in flight together each get their own reply.
     */
    private final RequestListener postsListener = new RequestListener() {
        @Override
        public void succeeded(JSONObject objResult) {
            // getUsersPosts hands this listener only requests sent with a live token, so a success
            // here is always a posts page and never a refreshed token.
            parseUserPosts(objResult);
        }

        @Override
        public void succeedGetArray(JSONArray objResult) {
        }

        @Override
        public void failed(String strError, int errorCode) {
            ProfileSecondFragment.this.failed(strError, errorCode);
        }
    };

    /**
     * Answers follow and friend requests, routed by actionType, so that a profile, friend-request
     * or graph reply still on its way keeps its own place in succeeded(). Without a live token the
     * reply is the refreshed token, and the action is sent again.
     */
    private final RequestListener actionListener = new RequestListener() {
        @Override
        public void succeeded(JSONObject objResult) {
            if (Utility.isLifeToken(mContext)) {
                switch (actionType) {
                    case REQUEST_POST_USER_FOLLOW:
                        // The button flips from the state held before the request, which is the
                        // same state postUserFollow used to choose between follow and unfollow.
                        // Updating the model makes the next tap send the opposite.
                        if (!userModel.interactionStatusModel.isFollowing) {
                            btn_following.setBackground(AppCompatResources.getDrawable(mContext, R.drawable.linear_square_appback_5_appbacksub3_05));
                            btn_following.setTextColor(mContext.getColor(R.color.app_text_main));
                            btn_following.setText(mContext.getString(R.string.following));
                            userModel.interactionStatusModel.isFollowing = true;
                        } else {
                            btn_following.setBackground(AppCompatResources.getDrawable(mContext, R.drawable.linear_square_colormain_5));
                            btn_following.setTextColor(mContext.getColor(R.color.app_text_main));
                            btn_following.setText(mContext.getString(R.string.follow));
                            userModel.interactionStatusModel.isFollowing = false;
                        }
                        break;

                    case REQUEST_POST_FRIEND_REQUEST:
                        // Setting the outbound flag makes onClick skip any further friend request
                        // from this button.
                        userModel.interactionStatusModel.outboundFriendRequested = true;
                        btn_addFriend.setBackground(AppCompatResources.getDrawable(mContext, R.drawable.linear_square_appback_5_appbacksub3_05));
                        btn_addFriend.setTextColor(mContext.getColor(R.color.app_text_main));
                        btn_addFriend.setText(mContext.getString(R.string.friendship_requested));
                        break;
                }
            } else {
                Utility.saveRefreshToken(mContext, objResult);
                switch (actionType) {
                    case REQUEST_POST_USER_FOLLOW:
                        postUserFollow();
                        break;

                    case REQUEST_POST_FRIEND_REQUEST:
                        postFriendRequest();
                        break;
                }
            }
        }

        @Override
        public void succeedGetArray(JSONArray objResult) {
        }

        @Override
        public void failed(String strError, int errorCode) {
            ProfileSecondFragment.this.failed(strError, errorCode);
        }
    };

    /**
     * Monday-first English day names. Index 0 is Monday, and each index is a graph slot that
     * parseCalendarData matches against the "EEEE" output of Utility.getTypeFromDate. They are
     * also the labels stored in GraphDataModel.date for week mode.
     */
    String[] aryWeek = {"Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday"};
    /**
     * The same seven days in Korean, in the same order, so a weekday formatted in either language
     * lands in the same slot.
     */
    String[] aryWeek_ko = {"월요일", "화요일", "수요일", "목요일", "금요일", "토요일", "일요일"};
    /**
     * Two-digit month numbers matched against the "MM" output. aryMonths supplies the stored
     * labels. Twelve entries is also what makes parseCalendarData switch to year mode.
     */
    String[] aryMonthNum = {"01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12"};
    String[] aryMonths = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};

    /**
     * Last page requested. It is shared by friend-request paging and posts paging and is read back
     * only by the retry that follows a token refresh.
     */
    int mPage = 1;
    /**
     * Last app bar offset recorded by AppBarListener. It only changes after a move of more than
     * 100 pixels.
     */
    int appBarLayoutOffset = 0;
    /**
     * isCalledGraph turns true at the first period toggle; after that a graph reply no longer
     * reloads posts and drawGraph no longer slides in. isGetGraph makes the first friend-request
     * reply start the graph only once. isSelectUpvotePost chooses the "desc" sort.
     */
    boolean isMyProfile, bHome, bDiscover, bProfile, bAI, isCalledGraph, isGetGraph, isSelectUpvotePost;
    /**
     * Only "week" and "year" are ever set here. parseGraphData and the series code in drawGraph
     * treat any value other than "week" as a year.
     */
    String mPeriod = "week";   // year, week
    /**
     * Starts as an empty model and is filled in place by ParseUtility.ProfileUserModel. The follow
     * and friend actions update its interaction flags directly.
     */
    UserModel userModel;
    /**
     * One GraphDataModel per slot: seven for a week, twelve for a year. drawGraph reads them by
     * index.
     */
    ArrayList<GraphDataModel> aryGraphPGB, aryGraphPRB;
    /**
     * One Integer per entry of aryPosts, index for index. A value of 1 marks that post as animated
     * in parseUserPosts.
     */
    ArrayList<Integer> aryAniCommented;


    /**
     * Android needs a public no-argument constructor to re-create fragments, so inputs come from
     * requireArguments instead. The lists created here live as long as the instance, so a view
     * rebuilt from the back stack gets a new adapter over the same aryPosts.
     */
    public ProfileSecondFragment() {
        aryPosts = new ArrayList<>();
        userModel = new UserModel();
        aryGraphPGB = new ArrayList<>();
        aryGraphPRB = new ArrayList<>();
        aryAniCommented = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_profile_second, container, false);
        mContext = getActivity();
        Utility.dismissTouch(rootView.findViewById(R.id.layout_profile));

        layout_profile = rootView.findViewById(R.id.layout_profile);
        // Kept hidden until parseProfileData has filled the header. It stays hidden when there is
        // no network or no username argument.
        layout_profile.setVisibility(View.GONE);
        mAppBarContainer = rootView.findViewById(R.id.mAppBarContainer);
        img_cover = rootView.findViewById(R.id.img_cover);
        grid_balances = rootView.findViewById(R.id.grid_balances);
        linear_username = rootView.findViewById(R.id.linear_username);
        linear_action = rootView.findViewById(R.id.linear_action);
        linear_followingTab = rootView.findViewById(R.id.linear_followingTab);
        linear_level = rootView.findViewById(R.id.linear_level);
        linear_graph = rootView.findViewById(R.id.linear_graph);
        // Stays hidden until drawGraph has series to show.
        linear_graph.setVisibility(View.GONE);
        txt_pib = rootView.findViewById(R.id.txt_pib);
        txt_prb = rootView.findViewById(R.id.txt_prb);
        txt_pgb = rootView.findViewById(R.id.txt_pgb);
        txt_aicredit = rootView.findViewById(R.id.txt_aicredit);
        txt_userEmo = rootView.findViewById(R.id.txt_userEmo);
        txt_userLevel = rootView.findViewById(R.id.txt_userLevel);
        txt_name = rootView.findViewById(R.id.txt_name);
        txt_won = rootView.findViewById(R.id.txt_won);
        txt_userState = rootView.findViewById(R.id.txt_userState);
        txt_website = rootView.findViewById(R.id.txt_website);
        txt_website.setOnClickListener(this);
        txt_description = rootView.findViewById(R.id.txt_description);

        txt_followers = rootView.findViewById(R.id.txt_followers);
        txt_followers.setOnClickListener(this);
        txt_followings = rootView.findViewById(R.id.txt_followings);
        txt_followings.setOnClickListener(this);
        txt_friends = rootView.findViewById(R.id.txt_friends);
        txt_friends.setOnClickListener(this);
        txt_posts = rootView.findViewById(R.id.txt_posts);
        txt_posts.setOnClickListener(this);
        txt_followers2 = rootView.findViewById(R.id.txt_followers2);
        txt_followers2.setOnClickListener(this);
        txt_followings2 = rootView.findViewById(R.id.txt_followings2);
        txt_followings2.setOnClickListener(this);
        txt_friends2 = rootView.findViewById(R.id.txt_friends2);
        txt_friends2.setOnClickListener(this);
        txt_posts2 = rootView.findViewById(R.id.txt_posts2);
        txt_posts2.setOnClickListener(this);

        txt_level = rootView.findViewById(R.id.txt_level);
        txt_levelProgress = rootView.findViewById(R.id.txt_levelProgress);
        txt_earnPoints = rootView.findViewById(R.id.txt_earnPoints);
        txt_goalPoints = rootView.findViewById(R.id.txt_goalPoints);
        txt_reward = rootView.findViewById(R.id.txt_reward);
        txt_rewardProgress = rootView.findViewById(R.id.txt_rewardProgress);
        txt_earnReward = rootView.findViewById(R.id.txt_earnReward);
        txt_goalReward = rootView.findViewById(R.id.txt_goalReward);
        txt_period = rootView.findViewById(R.id.txt_period);
        txt_period.setOnClickListener(this);
        // Matches the initial mPeriod of "week". The period toggle in onClick compares this
        // displayed text to decide which period comes next.
        txt_period.setText(mContext.getString(R.string.this_week));

        txt_friendsRequestCount = rootView.findViewById(R.id.txt_friendsRequestCount);
        img_avatar = rootView.findViewById(R.id.img_avatar);
        img_playroom = rootView.findViewById(R.id.img_playroom);
        img_playroom.setOnClickListener(this);
        img_add = rootView.findViewById(R.id.img_add);
        img_add.setOnClickListener(this);
        // Visible by default; initView hides it for other users and for banned accounts.
        img_add.setVisibility(View.VISIBLE);
        btn_following = rootView.findViewById(R.id.btn_following);
        btn_following.setOnClickListener(this);
        btn_addFriend = rootView.findViewById(R.id.btn_addFriend);
        btn_addFriend.setOnClickListener(this);
        // No click listener is set here. myProfile adds it, so the edit button reacts only on the
        // user's own profile.
        btn_editProfile = rootView.findViewById(R.id.btn_editProfile);

        progressbar_level = rootView.findViewById(R.id.progressbar_level);
        progressbar_reward = rootView.findViewById(R.id.progressbar_reward);

        graphview = rootView.findViewById(R.id.graphview);

        img_postTabGrid = rootView.findViewById(R.id.img_postTabGrid);
        img_postTabGrid.setOnClickListener(this);
        img_postTabFavorite = rootView.findViewById(R.id.img_postTabFavorite);
        img_postTabFavorite.setOnClickListener(this);
        img_postTabGreenBrush = rootView.findViewById(R.id.img_postTabGreenBrush);
        img_postTabGreenBrush.setOnClickListener(this);
        img_postTabRedBrush = rootView.findViewById(R.id.img_postTabRedBrush);
        img_postTabRedBrush.setOnClickListener(this);

        progressbar = rootView.findViewById(R.id.progressbar);


        // requireArguments throws if the fragment was created without arguments. The four back
        // flags are passed on to every screen opened from here so the bottom bar state carries
        // over.
        Bundle ibundle = requireArguments();
        bHome = ibundle.getBoolean("back_home");
        bDiscover = ibundle.getBoolean("back_discover");
        bProfile = ibundle.getBoolean("back_profile");
        bAI = ibundle.getBoolean("back_ai");
        username = ibundle.getString("profile_username");

        DashboardFragment.setBottomBarIconClicked(bHome, bDiscover, bProfile, bAI);

        imageLoader = ImageLoader.getInstance();

        // The grid tab starts selected, which matches the serverURL that myProfile or otherProfile
        // sets.
        setTabImage(true, false, false, false);

        // A null username takes neither branch: nothing is requested and layout_profile stays
        // hidden.
        if (username != null) {
            // Own profile is detected by comparing with the stored username. It then uses the
            // endpoints that take no username, plus the own-only friend-request and favorites
            // calls.
            if (username.equals(Utility.getReadPref(mContext).getStringValue("username"))) {
                isMyProfile = true;
                myProfile();
            } else {
                isMyProfile = false;
                otherProfile();
            }
        }


        mAppBarContainer.addOnOffsetChangedListener(new AppBarListener());

        // The grid is built after getProfile has been started. initView changes recyclerview's
        // visibility or adapter, so a profile reply must not be handled before this method
        // returns.
        postGridAdapter = new PostGridAdapter(mContext, aryPosts, imageLoader);
        postGridAdapter.setHasStableIds(true);
        postGridAdapter.setClickListener(this);
        // Three columns. The scroll listener below gets this same manager so it can tell when the
        // last rows are near.
        GridLayoutManager gridLayoutManagerVertical = new GridLayoutManager(mContext, 3);
        recyclerview = rootView.findViewById(R.id.recyclerview);
        recyclerview.setLayoutManager(gridLayoutManagerVertical);
        recyclerview.setItemAnimator(new DefaultItemAnimator());
        recyclerview.setItemViewCacheSize(20);
        recyclerview.setDrawingCacheEnabled(true);
        recyclerview.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        recyclerview.setAdapter(postGridAdapter);

        // Load-more pages come through RecyclerViewListener, which reuses serverURL and the
        // current sort.
        recyclerview.addOnScrollListener(new RecyclerViewListener((GridLayoutManager) recyclerview.getLayoutManager()));

        return rootView;
    }
    /**
     * Returns true only when it dismissed a dialog that was showing, so a caller handling Back can
     * tell whether there was a dialog to close.
     */
    public static boolean hideAlertView() {
        if ((mAlertView != null) && (mAlertView.isShowing())) {
            mAlertView.dismiss();
            return true;
        }
        return false;
    }
    // Lets the app bar always be dragged.
    private void controlAppbarLayoutScrolling() {
        CoordinatorLayout.LayoutParams layoutParams=(CoordinatorLayout.LayoutParams)mAppBarContainer.getLayoutParams();
        // getBehavior can return null when no behavior is attached yet. In that case the drag
        // callback is simply not installed.
        AppBarLayout.Behavior behavior=(AppBarLayout.Behavior) layoutParams.getBehavior();

        if(behavior!=null){
            behavior.setDragCallback(new AppBarLayout.Behavior.DragCallback() {
                @Override
                public boolean canDrag(AppBarLayout appBarLayout) {
                    return true;
                }
            });
        }
    }

    /**
     * Returns quietly when called before onCreateView has found the app bar. Otherwise it expands
     * the app bar and installs the drag callback again.
     */
    public void scrollToTop() {
        if (mAppBarContainer == null) {
            return;
        }
        mAppBarContainer.setExpanded(true);

        controlAppbarLayoutScrolling();
    }

    /**
     * Own profile: the follow and friend row is hidden, and the edit button gets its listener here
     * and nowhere else.
     */
    private void myProfile() {
        linear_action.setVisibility(View.GONE);
        btn_editProfile.setOnClickListener(this);

        serverURL = BackendAPI.userPosts;
        getProfile();
    }

    /**
     * The favorites tab is hidden for other users because BackendAPI.userFavoritePosts takes no
     * username. The username is read again from the same argument key used in onCreateView.
     */
    private void otherProfile() {
        img_postTabFavorite.setVisibility(View.GONE);
        username = requireArguments().getString("profile_username");
        serverURL = BackendAPI.getSelectedUserPosts(username);
        getProfile();
    }

    /**
     * Each flag picks the selected or unselected icon for its tab. Callers pass exactly one true,
     * so one tab shows as active.
     */
    private void setTabImage(boolean isGrid, boolean isFavorite, boolean isGreen, boolean isRed) {
        if (isGrid) {
            img_postTabGrid.setImageResource(R.drawable.icon_profile_grid_selected);
        } else {
            img_postTabGrid.setImageResource(R.drawable.icon_profile_grid_unselected);
        }
        if (isFavorite) {
            img_postTabFavorite.setImageResource(R.drawable.icon_profile_favorite_select);
        } else {
            img_postTabFavorite.setImageResource(R.drawable.icon_profile_favorite_unselect);
        }
        if (isGreen) {
            img_postTabGreenBrush.setImageResource(R.drawable.icon_brush_green_full);
        } else {
            img_postTabGreenBrush.setImageResource(R.drawable.icon_brush_green);
        }
        if (isRed) {
            img_postTabRedBrush.setImageResource(R.drawable.icon_brush_red_full);
        } else {
            img_postTabRedBrush.setImageResource(R.drawable.icon_brush_red);
        }
    }

    /**
     * Empties the lists and the grid before a tab loads page 1, including the shared static
     * aryPublicPosts. It also records whether the new tab uses the "desc" sort, so load-more and
     * token retries keep the same sort.
     */
    private void initAry(boolean isUpVotePost) {
        // Shows the spinner until parseUserPosts or failed hides it again.
        if (progressbar != null) {
            progressbar.setVisibility(View.VISIBLE);
        }

        if (aryPosts != null) {
            aryPosts.clear();
            // The grid is cleared at once, so the previous tab's posts do not stay on screen while
            // page 1 loads.
            if (postGridAdapter != null) postGridAdapter.notifyDataSetChanged();
        }
        if (aryPublicPosts != null) {
            aryPublicPosts.clear();
        }
        if (aryAniCommented != null) {
            aryAniCommented.clear();
        }

        isSelectUpvotePost = isUpVotePost;
    }


    /**
     * Three cases, checked in order: banned, muted, then the normal profile. A banned account
     * shows as banned even when it is also muted.
     */
    private void initView() {
        if (userModel.isBanned) {
            grid_balances.setVisibility(View.INVISIBLE);
            img_playroom.setVisibility(View.GONE);
            img_add.setVisibility(View.GONE);
            linear_username.setVisibility(View.GONE);
            txt_website.setVisibility(View.GONE);
            txt_description.setVisibility(View.GONE);
            linear_action.setVisibility(View.GONE);
            img_add.setVisibility(View.GONE);
            btn_editProfile.setVisibility(View.GONE);
            linear_followingTab.setVisibility(View.GONE);
            linear_level.setVisibility(View.GONE);
            linear_graph.setVisibility(View.GONE);
            // Only the banned case hides the grid view itself. The muted case removes its adapter
            // instead.
            recyclerview.setVisibility(View.GONE);

            if (isMyProfile) {
                txt_userState.setVisibility(View.VISIBLE);
                txt_userState.setTextColor(mContext.getColor(R.color.red));
                txt_userState.setText(R.string.account_blocked);
            } else {
                txt_userState.setVisibility(View.VISIBLE);
                txt_userState.setTextColor(mContext.getColor(R.color.gainsboro_e3e3e3));
                txt_userState.setText(R.string.account_locked);
            }

            //For changing the more button image
            if (Constants.Profile_from.equals("Fragment")) {
                // When the profile lives in frame_content, the fragment there is asked to change
                // its more button. If that fragment is of another type, nothing happens.
                Fragment fragment = requireActivity().getSupportFragmentManager().findFragmentById(R.id.frame_content);
                if (fragment instanceof ProfileFirstFragment) {
                    ((ProfileFirstFragment) fragment).changeMoreButton(true);
                }
            } else {
                // Otherwise the host activity is cast to ProfileFirstActivity, so for any other
                // Profile_from value this fragment must be hosted by that activity.
                Activity profileFirstActivity = getActivity();
                if (profileFirstActivity != null) {
                    ((ProfileFirstActivity) profileFirstActivity).changeMoreButton(true);
                }
            }

        } else if(userModel.interactionStatusModel != null && userModel.interactionStatusModel.isMuted) {
            // A muted user keeps the avatar and name but loses balances, links, actions, counters,
            // level and graph. The null check on interactionStatusModel applies only to this
            // branch.
            grid_balances.setVisibility(View.INVISIBLE);
            img_playroom.setVisibility(View.GONE);
            img_add.setVisibility(View.GONE);
            linear_username.setVisibility(View.GONE);
            txt_website.setVisibility(View.GONE);
            txt_description.setVisibility(View.GONE);
            linear_action.setVisibility(View.GONE);
            btn_editProfile.setVisibility(View.GONE);
            linear_followingTab.setVisibility(View.GONE);
            linear_level.setVisibility(View.GONE);
            linear_graph.setVisibility(View.GONE);

            // Removing the adapter empties the grid while the view stays in the layout.
            recyclerview.setAdapter(null);
        } else {
            // The literal text "null" counts as missing, just like an empty string, because that
            // is what the parsed fields hold when the server sends null.
            if (!userModel.wallCover.equals("null") && !userModel.wallCover.equals("")) {
                Glide.with(mContext).load(userModel.wallCover).into(img_cover);
            }
            if (!userModel.avatar.equals("null") && !userModel.avatar.equals("")) {
                Glide.with(mContext).load(userModel.avatar).into(img_avatar);
                img_avatar.setState(2);
                txt_userEmo.setVisibility(View.INVISIBLE);
            } else {
                // With no avatar, the background colour is picked from Globals.g_aryColors by
                // username length, capped at 14. "alice" gives index 5 and any name of 14 or more
                // characters gives 14, so the array needs at least 15 entries.
                int aryColorIndex = userModel.username.length();
                aryColorIndex = Math.min(aryColorIndex, 14);

                txt_userEmo.setVisibility(View.VISIBLE);
                img_avatar.setState(1);
                img_avatar.setAvatarBackgroundColor(mContext.getColor(Globals.g_aryColors[aryColorIndex]));
                txt_userEmo.setText(Utility.getUserEmoName(userModel.username));
            }

            // Locale.KOREA fixes how digits are formatted; level 7 shows as "Lv.7".
            String userLevel = String.format(Locale.KOREA, "Lv.%d", userModel.level);
            txt_userLevel.setText(userLevel);

            // A prize amount of zero shows the plain diamond and hides the won amount. Any other
            // value shows the gold diamond and the converted amount.
            if (userModel.prizeAmount == 0) {
                txt_name.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, AppCompatResources.getDrawable(mContext, R.drawable.icon_diamond), null);
                txt_won.setVisibility(View.GONE);
            } else {
                txt_name.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, AppCompatResources.getDrawable(mContext, R.drawable.icon_diamond_gold), null);
                txt_won.setVisibility(View.VISIBLE);
                txt_won.setText(Utility.getConvertedValue(String.valueOf(userModel.prizeAmount), false));
            }

            if (!isMyProfile) {
                btn_editProfile.setVisibility(View.GONE);
                img_add.setVisibility(View.GONE);
                // For other users this branch reads interactionStatusModel without a null check,
                // so the parsed profile has to include it.
                if (!userModel.interactionStatusModel.isFollowing) {
                    btn_following.setBackground(AppCompatResources.getDrawable(mContext, R.drawable.linear_square_colormain_5));
                    btn_following.setTextColor(mContext.getColor(R.color.app_text_main));
                    btn_following.setText(mContext.getString(R.string.follow));
                } else {
                    btn_following.setBackground(AppCompatResources.getDrawable(mContext, R.drawable.linear_square_appback_5_appbacksub3_05));
                    btn_following.setTextColor(mContext.getColor(R.color.app_text_main));
                    btn_following.setText(mContext.getString(R.string.following));
                }

                // Precedence: already friends, then a request received, then a request sent, and
                // only then the Add Friend style.
                if (userModel.interactionStatusModel.isFriend) {
                    btn_addFriend.setBackground(AppCompatResources.getDrawable(mContext, R.drawable.linear_square_appback_5_appbacksub3_05));
                    btn_addFriend.setTextColor(mContext.getColor(R.color.app_text_main));
                    btn_addFriend.setText(mContext.getString(R.string.friends));
                } else if (userModel.interactionStatusModel.inboundFriendRequested) {
                    btn_addFriend.setBackground(AppCompatResources.getDrawable(mContext, R.drawable.linear_square_appback_5_appbacksub3_05));
                    btn_addFriend.setTextColor(mContext.getColor(R.color.app_text_main));
                    btn_addFriend.setText(mContext.getString(R.string.received_friendship));
                } else if (userModel.interactionStatusModel.outboundFriendRequested) {
                    btn_addFriend.setBackground(AppCompatResources.getDrawable(mContext, R.drawable.linear_square_appback_5_appbacksub3_05));
                    btn_addFriend.setTextColor(mContext.getColor(R.color.app_text_main));
                    btn_addFriend.setText(mContext.getString(R.string.friendship_requested));
                } else {
                    btn_addFriend.setBackground(AppCompatResources.getDrawable(mContext, R.drawable.linear_square_colormain_5));
                    btn_addFriend.setTextColor(mContext.getColor(R.color.app_text_main));
                    btn_addFriend.setText(mContext.getString(R.string.add_friend));
                }




            } else {
                // Own profile: the edit button shows and the follow and friend row stays hidden.
                btn_editProfile.setVisibility(View.VISIBLE);
                linear_action.setVisibility(View.GONE);
            }

            // An empty or "null" site name hides the link. Otherwise the text is shown, and a tap
            // opens it through Utility.openBrowser.
            if (userModel.siteName.equals("null") || userModel.siteName.length() == 0) {
                txt_website.setVisibility(View.GONE);
            } else {
                txt_website.setText(userModel.siteName);
            }

            // "null" becomes empty text. Any other description is passed through
            // Utility.getWithoutLine first.
            if (userModel.description.equals("null")) {
                txt_description.setText("");
            } else {
                txt_description.setText(Utility.getWithoutLine(userModel.description));
            }

            // PIB is the one balance converted with true as the second argument to
            // Utility.getConvertedValue. PRB, PGB and AI credit use false.
            txt_pib.setText(Utility.getConvertedValue(userModel.available_PIB, true));
            txt_prb.setText(Utility.getConvertedValue(userModel.available_PRB, false));
            txt_pgb.setText(Utility.getConvertedValue(userModel.available_PGB, false));
            txt_aicredit.setText(Utility.getConvertedValue(userModel.available_AICREDIT, false));
            MLog.h(TAG +", userModel.available_AICREDIT=" + userModel.available_AICREDIT);

            String levelString = String.format(Locale.KOREA, "%s (Lv.%d)", mContext.getString(R.string.level), userModel.level);
            txt_level.setText(levelString);

            String rewardString = String.format("%s (24)", mContext.getString(R.string.rewards));
            txt_reward.setText(rewardString);

            // The username is shown only when both name parts are "null" or both are empty.
            // Otherwise the name is shown as last name, then first name.
            if ((userModel.firstName.equals("null") && userModel.lastName.equals("null")) || (userModel.firstName.equals("") && userModel.lastName.equals(""))) {
                txt_name.setText(userModel.username);
            } else {
                String fullName = String.format("%s %s", userModel.lastName, userModel.firstName);
                txt_name.setText(fullName);
            }

            // The level bar and the reward bar take their max and progress straight from the
            // parsed models. Their percentages come from getProgressValue.
            int progressReward = userModel.brushRewardsModel.earn;
            int goalReward = userModel.brushRewardsModel.limit;
            progressbar_level.setMax(userModel.levelUpModel.necessary);
            progressbar_level.setProgress(userModel.levelUpModel.available);
            progressbar_reward.setMax(goalReward);
            progressbar_reward.setProgress(progressReward);

            txt_levelProgress.setText(String.format("%s%%", getProgressValue(userModel.levelUpModel.available, userModel.levelUpModel.necessary)));
            txt_rewardProgress.setText(String.format("%s%%", getProgressValue(progressReward, goalReward)));

            txt_earnPoints.setText(String.valueOf(userModel.levelUpModel.available));
            txt_goalPoints.setText(String.valueOf(userModel.levelUpModel.necessary));
            txt_earnReward.setText(String.valueOf(progressReward));
            txt_goalReward.setText(String.valueOf(goalReward));

            txt_followers.setText(String.valueOf(userModel.userStatsModel.cntFollowers));
            txt_followings.setText(String.valueOf(userModel.userStatsModel.cntFollowings));
            txt_friends.setText(String.valueOf(userModel.userStatsModel.cntFriends));
            txt_posts.setText(String.valueOf(userModel.userStatsModel.cntPosts));
        }
    }

    /**
     * Integer percentage, truncated. 45 of 120 gives 4500 / 120 = 37. A max of zero gives 0 rather
     * than a division error. realVal above 21474836 makes the product exceed int range.
     */
    private int getProgressValue(int realVal, int maxVal) {
        if (maxVal == 0) {
            return 0;
        } else {
            return (realVal * 100) / maxVal;
        }
    }

    /**
     * Rebuilds both line series from aryGraphPRB and aryGraphPGB. parseGraphData calls it each
     * time graph data arrives.
     */
    private void drawGraph() {
        graphview.removeAllSeries();

        String[] aryMonths = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"}; // For GraphView
        String[] aryWeeks = {"Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun"}; // For GraphView

        int aryCount = 0;
        if (mPeriod.equals("week")) {
            aryCount = 7;
        } else if (mPeriod.equals("year")) {
            aryCount = 12;
        }

        // For No Data
        if (aryGraphPRB.size() == 0) {
            // A list left empty is filled with zeros for every slot of the period, so the graph
            // still draws flat lines.
            for (int index = 0; index < aryCount; index++) {
                GraphDataModel tempModel = new GraphDataModel();
                tempModel.amount = 0;
                aryGraphPRB.add(tempModel);
            }
        }

        if (aryGraphPGB.size() == 0) {
            for (int index = 0; index < aryCount; index++) {
                GraphDataModel tempModel = new GraphDataModel();
                tempModel.amount = 0;
                aryGraphPGB.add(tempModel);
            }
        }

        // Week mode reads exactly indices 0 to 6 of each list and year mode reads 0 to 11, so each
        // list must hold at least that many entries.
        if (mPeriod.equals("week")) {
            LineGraphSeries<DataPoint> series = new LineGraphSeries<>(new DataPoint[] {
                    new DataPoint(1, aryGraphPRB.get(0).amount),
                    new DataPoint(2, aryGraphPRB.get(1).amount),
                    new DataPoint(3, aryGraphPRB.get(2).amount),
                    new DataPoint(4, aryGraphPRB.get(3).amount),
                    new DataPoint(5, aryGraphPRB.get(4).amount),
                    new DataPoint(6, aryGraphPRB.get(5).amount),
                    new DataPoint(7, aryGraphPRB.get(6).amount)
            });
            // PRB is drawn in deep pink and PGB in robin's egg blue, both 4 pixels thick.
            series.setColor(mContext.getColor(R.color.deep_pink));
            series.setThickness(4);

            LineGraphSeries<DataPoint> series2 = new LineGraphSeries<>(new DataPoint[] {
                    new DataPoint(1, aryGraphPGB.get(0).amount),
                    new DataPoint(2, aryGraphPGB.get(1).amount),
                    new DataPoint(3, aryGraphPGB.get(2).amount),
                    new DataPoint(4, aryGraphPGB.get(3).amount),
                    new DataPoint(5, aryGraphPGB.get(4).amount),
                    new DataPoint(6, aryGraphPGB.get(5).amount),
                    new DataPoint(7, aryGraphPGB.get(6).amount)
            });
            series2.setColor(mContext.getColor(R.color.robins_egg_blue));
            series2.setThickness(4);

            graphview.addSeries(series);
            graphview.addSeries(series2);
        } else {
            LineGraphSeries<DataPoint> series = new LineGraphSeries<>(new DataPoint[] {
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
                    new DataPoint(12, aryGraphPRB.get(11).amount)
            });
            series.setColor(mContext.getColor(R.color.deep_pink));
            series.setThickness(4);

            LineGraphSeries<DataPoint> series2 = new LineGraphSeries<>(new DataPoint[] {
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
                    new DataPoint(12, aryGraphPGB.get(11).amount)
            });
            series2.setColor(mContext.getColor(R.color.robins_egg_blue));
            series2.setThickness(4);

            graphview.addSeries(series);
            graphview.addSeries(series2);
        }

        // Static labels replace the numeric x values 1 to 7 or 1 to 12 with day or month names.
        StaticLabelsFormatter staticLabelsFormatter = new StaticLabelsFormatter(graphview);
        if (mPeriod.equals("week")) {
            staticLabelsFormatter.setHorizontalLabels(aryWeeks);
        } else {
            staticLabelsFormatter.setHorizontalLabels(aryMonths);
        }

        graphview.getGridLabelRenderer().setLabelFormatter(staticLabelsFormatter);
        graphview.getGridLabelRenderer().setGridStyle(GridLabelRenderer.GridStyle.HORIZONTAL);
        graphview.getGridLabelRenderer().setHorizontalLabelsColor(Color.LTGRAY);
        graphview.getGridLabelRenderer().setHighlightZeroLines(true);
        graphview.getGridLabelRenderer().setTextSize(25);
        graphview.getGridLabelRenderer().setVerticalLabelsColor(Color.LTGRAY);


        // The slide-in plays only while isCalledGraph is false, that is, until the user first
        // toggles the period.
        if (!isCalledGraph) {
            SlidingAnimation slidingAnimation = new SlidingAnimation(linear_graph, 0, Utility.dpToPx(150));
            slidingAnimation.setInterpolator(new AccelerateInterpolator());
            slidingAnimation.setDuration(300);
            linear_graph.setAnimation(slidingAnimation);
            linear_graph.startAnimation(slidingAnimation);
        }

        linear_graph.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing without network. requestType is set before the token check, so if the reply
     * turns out to be a refreshed token, succeeded sends this same request again.
     */
    private void getProfile() {
        if (Utility.isOnNetwork(mContext)) {
            requestType = REQUEST_GET_PROFILE_FROM_USERNAME;
            if (Utility.isLifeToken(mContext)) {
                String accessToken = Utility.getReadPref(mContext).getStringValue("access_token");
                if (isMyProfile) {
                    ServerRequest.getSharedServerRequest().getProfile(this, mContext, accessToken);
                } else {
                    ServerRequest.getSharedServerRequest().getProfileFromUsername(this, mContext, accessToken, username);
                }
            } else {
                Utility.requestRefreshToken(mContext, this);
            }
        }
    }

    /**
     * The page is stored in mPage so that a token-refresh retry asks for the same page. Only the
     * total count is used from the reply.
     */
    private void getRequestFriends(int page) {
        if (Utility.isOnNetwork(mContext)) {
            mPage = page;
            requestType = REQUEST_GET_REQUEST_FRIENDS;
            if (Utility.isLifeToken(mContext)) {
                String accessToken = Utility.getReadPref(mContext).getStringValue("access_token");
                ServerRequest.getSharedServerRequest().getRequestFriends(this, mContext, accessToken, String.valueOf(page));
            } else {
                Utility.requestRefreshToken(mContext, this);
            }
        }
    }

    /**
     * Stores the period first, because the retry, parseGraphData and drawGraph all read mPeriod
     * rather than the argument.
     */
    private void getGraphData(String period) {
        if (Utility.isOnNetwork(mContext)) {
            mPeriod = period;
            requestType = REQUEST_GET_USER_BRASH_GRAPH;
            if (Utility.isLifeToken(mContext)) {
                String accessToken = Utility.getReadPref(mContext).getStringValue("access_token");
                ServerRequest.getSharedServerRequest().getUserBrushStatus(this, mContext, accessToken, username, mPeriod);
            } else {
                Utility.requestRefreshToken(mContext, this);
            }
        }
    }

    /**
     * A live token sends the page to postsListener and leaves requestType as it is. Otherwise the
     * refresh reply comes back through succeeded as REQUEST_GET_USER_POSTS. The retry then
     * rebuilds the sort from isSelectUpvotePost, because the sort argument is not stored.
     */
    private void getUsersPosts(int page, String srvURL, String sort) {
        if (Utility.isOnNetwork(mContext)) {
            mPage = page;

            if (Utility.isLifeToken(mContext)) {
                String accessToken = Utility.getReadPref(mContext).getStringValue("access_token");
                // Pages hold 30 posts. The sort is either empty or "desc", and srvURL decides
                // whose posts and which tab.
                ServerRequest.getSharedServerRequest().getUserPosts(postsListener, mContext, accessToken, String.valueOf(page), "30", sort, srvURL);
            } else {
                requestType = REQUEST_GET_USER_POSTS;
                Utility.requestRefreshToken(mContext, this);
            }
        }
    }

    /**
     * Sends follow or unfollow, whichever is the opposite of the current state; the button changes
     * in actionListener.
     */
    private void postUserFollow() {
        if (Utility.isOnNetwork(mContext)) {
            // actionType is set before the token check, so actionListener knows which action to
            // send again after a refresh.
            actionType = REQUEST_POST_USER_FOLLOW;
            if (Utility.isLifeToken(mContext)) {
                String accessToken = Utility.getReadPref(mContext).getStringValue("access_token");
                if (!userModel.interactionStatusModel.isFollowing) {
                    ServerRequest.getSharedServerRequest().postUserFollow(actionListener, mContext, accessToken, username, "follow");
                } else {
                    ServerRequest.getSharedServerRequest().postUserFollow(actionListener, mContext, accessToken, username, "unfollow");
                }
            } else {
                Utility.requestRefreshToken(mContext, actionListener);
            }
        }
    }

    /**
     * onClick calls this only when no friendship or request exists in either direction. The button
     * changes in actionListener.
     */
    private void postFriendRequest() {
        if (Utility.isOnNetwork(mContext)) {
            actionType = REQUEST_POST_FRIEND_REQUEST;
            if (Utility.isLifeToken(mContext)) {
                String accessToken = Utility.getReadPref(mContext).getStringValue("access_token");
                ServerRequest.getSharedServerRequest().postFriendRequest(actionListener, mContext, accessToken, username);
            } else {
                Utility.requestRefreshToken(mContext, actionListener);
            }
        }
    }

    /////////////// Parsing /////////////////
    private void parseProfileData(JSONObject objResult) {
        if (objResult == null) {
            MLog.e(TAG + ", parseProfileData : objResult is null");
            return;
        }

        // Fills userModel in place. For the own profile, the same reply is also passed to
        // ParseUtility.parsingProfileData with the context.
        ParseUtility.ProfileUserModel(objResult, userModel);

        if (isMyProfile) {
            ParseUtility.parsingProfileData(mContext, objResult);
        }

        // initView runs before the layout becomes visible, so the header first appears fully
        // styled.
        initView();
        layout_profile.setVisibility(View.VISIBLE);
    }

    private void parseRequestFriends(JSONObject objResult) {
        if (objResult == null) {
            MLog.e(TAG + ", parseRequestFriends : objResult is null");
            return;
        }

        // A reply without pagination leaves the badge as it was. A total of zero hides it; for
        // example, a total of 3 shows "3".
        JSONObject objPagination = objResult.optJSONObject("pagination");
        if (objPagination == null) {
            return;
        }

        int totalCount = objPagination.optInt("total");
        if (totalCount == 0) {
            txt_friendsRequestCount.setVisibility(View.GONE);
        } else {
            txt_friendsRequestCount.setVisibility(View.VISIBLE);
            txt_friendsRequestCount.setText(String.valueOf(totalCount));
        }
    }

    /**
     * PGB is the green series and PRB the red one. If an array is missing, parseCalendarData
     * leaves that list as it was, and drawGraph zero-fills it only if it is empty.
     */
    private void parseGraphData(JSONObject objResult) {
        if (objResult == null) {
            MLog.e(TAG + ", parseGraphData : objResult is null");
            return;
        }

        JSONArray jsonGreen = objResult.optJSONArray("PGB");
        JSONArray jsonRed = objResult.optJSONArray("PRB");

        //Graph setting

        if (mPeriod.equals("week")) {
            parseCalendarData(jsonGreen, aryGraphPGB, aryWeek_ko, aryWeek);
            parseCalendarData(jsonRed, aryGraphPRB, aryWeek_ko, aryWeek);

        } else {
            parseCalendarData(jsonGreen, aryGraphPGB, aryMonthNum, aryMonths);
            parseCalendarData(jsonRed, aryGraphPRB, aryMonthNum, aryMonths);
        }

        drawGraph();
    }

    /**
     * Folds date-stamped amounts into one entry per calendar slot by scanning forward through the
     * array, so entries must arrive in calendar order. Trace for a week of [Mon 5, Mon 3, Wed 4]:
     * Monday adds 5 and 3, then stops at Wed and stores 8 with startIndex 2. Tuesday meets Wed,
     * stores 0 and keeps startIndex 2. Wednesday matches the last entry, stores 4 and resets both
     * counters. Thursday to Sunday each meet Mon first and store 0, giving [8, 0, 4, 0, 0, 0, 0].
     */
    private void parseCalendarData(JSONArray jsonArray, ArrayList<GraphDataModel> aryGraph, String[] aryCalendar1, String[] aryCalendar2) {
        if (jsonArray == null) {
            MLog.e(TAG + ", parseCalendarData : jsonArray is null");
            return;
        }

        // Clearing happens after the null check, so a missing array keeps whatever the list held
        // before.
        aryGraph.clear();

        int addedAmount = 0;
        // indexCount counts every matched or skipped entry so far and becomes the next startIndex.
        // It equals the position of the first unconsumed entry.
        // Example: [Mon 5, Wed 4] leaves startIndex at 1 after Monday, so Tuesday stores 0
        // and Wednesday picks up 4.
        int indexCount = 0;
        // Index of the array at which the next calendar slot starts scanning
        int startIndex = 0;

        for (int basicIndex = 0; basicIndex < aryCalendar1.length; basicIndex++) {
            // An empty array stores one zero entry per slot, labelled from aryCalendar2.
            if (jsonArray != null && jsonArray.length() > 0) {
                String addedCalendar = "";

                for (int index = startIndex; index < jsonArray.length(); index++) {
                    try {
                        JSONObject objData = (JSONObject) jsonArray.get(index);
                        GraphDataModel graphData = new GraphDataModel();

                        int receivedAmount = (int) Utils.tryParseDouble0(objData.optString("amount"));
                        String receivedCalendar;

                        // Year mode is chosen by the array holding twelve names, not by mPeriod.
                        if (aryCalendar1.length == 12) {
                            receivedCalendar = Utility.getTypeFromDate(objData.optString("date"), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy");
                            String stringCurrentYear = (String) DateFormat.format("yyyy", Calendar.getInstance().getTime());
                            int calCurrentYear = Utils.tryParseInt0(stringCurrentYear);

                            // Entries from a year other than the device's current year are counted
                            // past and skipped, so the next slot starts its scan after them.
                            if (Utils.tryParseInt0(receivedCalendar) != calCurrentYear) {
                                indexCount++;
                                continue;
                            } else {
                                receivedCalendar = Utility.getTypeFromDate(objData.optString("date"), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "MM");
                            }
                        } else { // For week
                            // Week entries are reduced to the weekday name Utility.getTypeFromDate
                            // gives for the "EEEE" pattern.
                            receivedCalendar = Utility.getTypeFromDate(objData.optString("date"), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "EEEE");
                        }


                        // A match against either name set adds to the running sum for this slot,
                        // and addedCalendar records that something was summed.
                        if (receivedCalendar.equals(aryCalendar1[basicIndex]) || receivedCalendar.equals(aryCalendar2[basicIndex])) {
                            indexCount++;
                            addedCalendar = aryCalendar2[basicIndex];
                            addedAmount += receivedAmount;
                            // Reaching the array's last entry on a match stores the sum at once,
                            // since no later entry will trigger the store below. Resetting
                            // startIndex to 0 makes each later slot meet the first entry, fail to
                            // match, and store a zero.
                            if (index == jsonArray.length() - 1) {
                                graphData.amount = addedAmount;
                                graphData.date = addedCalendar;
                                addedCalendar = "";
                                aryGraph.add(graphData);
                                startIndex = 0;
                                indexCount = 0;
                            }
                        } else {
                            // The first entry that does not match closes the slot: it stores the
                            // sum if anything matched, or a zero otherwise, and the next slot
                            // resumes at that entry.
                            if (addedCalendar.length() > 0) {
                                graphData.amount = addedAmount;
                                graphData.date = addedCalendar;
                                aryGraph.add(graphData);
                                addedAmount = 0;
                            } else {
                                graphData.amount = 0;
                                graphData.date = aryCalendar2[basicIndex];
                                aryGraph.add(graphData);
                                addedAmount = 0;

                            }
                            startIndex = indexCount;
                            break;

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                GraphDataModel graphData = new GraphDataModel();
                graphData.amount = 0;
                graphData.date = aryCalendar2[basicIndex];
                aryGraph.add(graphData);
            }
        }
    }

    /**
     * The spinner is hidden before any checks, so an empty or null page still stops it.
     */
    private void parseUserPosts(JSONObject objResult) {
        progressbar.setVisibility(View.GONE);

        if (objResult == null) {
            MLog.e(TAG + ", parseUserPosts : objResult is null");
            return;
        }

        JSONArray jsonArray = objResult.optJSONArray("items");
        // An empty or missing items array adds nothing, so scrolling past the last page leaves the
        // grid as it is.
        if (jsonArray == null || jsonArray.length() == 0)
            return;


        // Posts held before this page, which is also the position where inserted rows begin.
        int listCount = aryPosts.size();
        try {
            int count = 0;
            int addedCount = 0;

            for (count = 0; count < jsonArray.length(); count++) {
                try {
                    JSONObject objPost = (JSONObject) jsonArray.get(count);
                    boolean isAdded = false;

                    // Duplicates are checked only against posts held before this page, so a post
                    // already shown on an earlier page, for example after a reload from onResume,
                    // is not added twice.
                    for (int index = 0; index < listCount; index++) {
                        if (aryPosts.get(index).id == objPost.optInt("id")) {
                            isAdded = true;
                        }
                    }

                    if (!isAdded) {
                        PostsModel postsModelBase = ParseUtility.postModel(objPost,TAG);
                        // Posts that fail to parse or have no positive id are dropped.
                        if (postsModelBase != null && postsModelBase.id > 0) {
                            if (postsModelBase.aryMedia != null && postsModelBase.aryMedia.size() > 0) {
                                if (imageLoader != null) {
                                    // Starts loading the first media thumbnail through the shared
                                    // ImageLoader. The listener adds nothing beyond the default.
                                    imageLoader.loadImage(postsModelBase.aryMedia.get(0).thumbnail, new SimpleImageLoadingListener() {
                                        @Override
                                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                            super.onLoadingComplete(imageUri, view, loadedImage);
                                        }
                                    });
                                }
                            } else {
                                MLog.h(TAG + ", media array is empty! poistId=" + postsModelBase.id);
                            }

                            aryPosts.add(postsModelBase);
                            aryPublicPosts.add(postsModelBase);
                            // A zero flag is added for each new post, keeping aryAniCommented the
                            // same length as aryPosts so the loop below can index both.
                            aryAniCommented.add(0);
                            addedCount += 1;
                            //To check whether there is comment that should be animated.
                            for (int index = 0; index < aryPosts.size(); index++) {
                                PostsModel posts = aryPosts.get(index);
                                Integer integer = aryAniCommented.get(index);

                                if (posts != null && integer != null) {
                                    // aryPublicPosts is written at the same index, which relies on
                                    // it mirroring aryPosts.
                                    if (integer == 1) {
                                        posts.isAnimated = true;
                                        aryPosts.set(index, posts);
                                        aryPublicPosts.set(index, posts);
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // With 30 posts held and 28 added, rows 30 to 57 are announced as inserted.
            if (postGridAdapter != null)
                postGridAdapter.notifyItemRangeInserted(listCount, addedCount);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Grid tab: the plain post list of the shown user with no sort. initAry(false) keeps later
     * pages and retries unsorted.
     */
    private void onClickGrid() {
        initAry(false);
        if (isMyProfile) { // unique each
            serverURL = BackendAPI.userPosts;
        } else {
            serverURL = BackendAPI.getSelectedUserPosts(username);
        }
        getUsersPosts(1, serverURL, "");
        setTabImage(true, false, false, false);
    }

    /**
     * Favorites are reachable only on the own profile, because otherProfile hides this tab.
     */
    private void onClickFavorite() {
        initAry(false);
        serverURL = BackendAPI.userFavoritePosts;
        getUsersPosts(1, serverURL, "");
        setTabImage(false, true, false, false);
    }

    /**
     * Green tab: the user's upvoted posts in "desc" order, with the own endpoint or the selected
     * user's.
     */
    private void onClickGreenBrush() {
        initAry(true);
        if (isMyProfile) {
            serverURL = BackendAPI.userUpvotePosts;
        } else {
            serverURL = BackendAPI.getSelectedUserUpVotePosts(username);
        }
        getUsersPosts(1, serverURL, "desc");
        setTabImage(false, false, true, false);
    }

    /**
     * Red tab: BackendAPI.getUserUpVotePosts with "me" or the username, also in "desc" order.
     */
    private void onClickRedBrush() {
        initAry(true);

        if (isMyProfile) {
            serverURL = BackendAPI.getUserUpVotePosts("me");
        } else {
            serverURL = BackendAPI.getUserUpVotePosts(username);
        }
        getUsersPosts(1, serverURL, "desc");
        setTabImage(false, false, false, true);
    }


    @Override
    public void onResume() {
        super.onResume();

        // The static list is shared by every instance, and another profile screen may have cleared
        // or filled it. Rebuilding it from aryPosts restores the index match that parseUserPosts
        // relies on.
        aryPublicPosts.clear();
        aryPublicPosts.addAll(aryPosts);


        if (isMyProfile) {
            // Another screen sets g_userInfoChanged after an edit. The stored values are applied
            // here without a network round trip, and the flag is cleared so this happens once.
            if (Constants.g_userInfoChanged) {
                Constants.g_userInfoChanged = false;

                if (!Utility.getReadPref(mContext).getStringValue("wall_cover").equals("")) {
                    Glide.with(mContext).load(Utility.getReadPref(mContext).getStringValue("wall_cover")).into(img_cover);
                    userModel.wallCover = Utility.getReadPref(mContext).getStringValue("wall_cover");

                } else {
                    // An empty stored cover shows a plain grey background, and the model forgets
                    // the old cover.
                    img_cover.setBackgroundColor(mContext.getColor(R.color.gainsboro_e3e3e3));
                    userModel.wallCover = "";
                }

                if (!Utility.getReadPref(mContext).getStringValue("avatar").equals("")) {
                    Glide.with(mContext).load(Utility.getReadPref(mContext).getStringValue("avatar")).into(img_avatar);
                    userModel.avatar = Utility.getReadPref(mContext).getStringValue("avatar");

                    img_avatar.setState(2);
                    txt_userEmo.setVisibility(View.INVISIBLE);
                } else {
                    int aryColorIndex = userModel.username.length();

                    aryColorIndex = Math.min(aryColorIndex, 14);

                    txt_userEmo.setVisibility(View.VISIBLE);
                    img_avatar.setState(1);
                    img_avatar.setAvatarBackgroundColor(mContext.getColor(Globals.g_aryColors[aryColorIndex]));
                    txt_userEmo.setText(Utility.getUserEmoName(userModel.username));
                    userModel.avatar = "";
                }

                // Unlike initView, this path shows the first name before the last name.
                if (Utility.getReadPref(mContext).getStringValue("first_name").equals("") && Utility.getReadPref(mContext).getStringValue("last_name").equals("")) {
                    txt_name.setText(userModel.username);
                } else {
                    String fullName = Utility.getReadPref(mContext).getStringValue("first_name") + " " + Utility.getReadPref(mContext).getStringValue("last_name");
                    txt_name.setText(fullName);
                }

                // Empty stored website or description values leave the current text unchanged.
                if (!Utility.getReadPref(mContext).getStringValue("edit_profile_website").equals("")) {
                    txt_website.setText(Utility.getReadPref(mContext).getStringValue("edit_profile_website"));
                }

                if (!Utility.getReadPref(mContext).getStringValue("edit_profile_des").equals("")) {
                    txt_description.setText(Utility.getReadPref(mContext).getStringValue("edit_profile_des"));
                }
            }
        }

        // g_isChanged reloads the profile and repeats the chain. isGetGraph stays true, so on the
        // own profile the graph and posts are not fetched again. For another user the graph reply
        // fetches page 1 again, and the id check in parseUserPosts keeps it from doubling.
        if (Constants.g_isChanged) {
            Constants.g_isChanged = false;
            getProfile();
        }
    }

    /**
     * Replaces frame_content with fragOne and adds the change to the back stack, so Back returns
     * here. The shown username, one extra key and value, and the back flags go along as arguments.
     */
    public void fragmentIntent(String intent_tag, Fragment fragOne, String intent_string, String intent_string_from) {
        DashboardFragment.onClickAddTab(false, false, false);
        // The dashboard tab index is set to unknown, since the new screen belongs to no bottom
        // tab.
        Constants.g_indexDashboardTab = Constants.DashboardTab_Unknown;

        Bundle bundle = new Bundle();

        bundle.putString("username", username);
        bundle.putString(intent_string, intent_string_from);

        bundle.putBoolean("back_home", bHome);
        bundle.putBoolean("back_discover", bDiscover);
        bundle.putBoolean("back_profile", bProfile);
        bundle.putBoolean("back_ai", bAI);

        fragOne.setArguments(bundle);
        requireActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frame_content, fragOne, intent_tag).addToBackStack(null).commit();
    }

    /**
     * Sets the global post-creation state before opening the editor. "DT_TEXT" opens the text
     * editor and any other type opens the media picker.
     */
    void doAddPostByType(String postsType) {
        DashboardFragment.onClickAddTab(false, false, false);
        Constants.g_director = "media";
        Constants.g_directorSub = "media";
        // A null type is passed through Utils.guardNull both here and in the switch below.
        Constants.g_datatype = (Utils.guardNull(postsType));
        Globals.mainFeedParams = new HomeMainFeedParams();

        switch (Utils.guardNull(postsType)) {
            case "DT_TEXT":
                startActivity(new Intent(getActivity(), CreatePostDetailActivity.class));
                ((Activity) mContext).overridePendingTransition(R.anim.top_in, R.anim.top_out);
                break;
            default:
                startActivity(new Intent(getActivity(), PhotoPickerActivity.class));
                ((Activity) mContext).overridePendingTransition(R.anim.top_in, R.anim.top_out);
                break;
        }
    }

    /**
     * Post-creation globals are reset before the chooser opens, so a previous draft's settings do
     * not carry over.
     */
    private void addPost() {
        Constants.resetPostVariables();
        mAlertView = new AlertView(mContext, new String[]{getString(R.string.type_text),
                getString(R.string.type_photo), getString(R.string.type_video), getString(R.string.type_audio)}, null,
                (o, position) -> {
                    // Positions follow the array order: text, photo, video and audio. Audio only
                    // shows a toast.
                    switch (position) {
                        case 0:    //Show Text Action
                            doAddPostByType("DT_TEXT");
                            break;
                        case 1:    //Show Photo Action
                            doAddPostByType("DT_PHOTO");
                            break;
                        case 2:    //Show Video Action
                            doAddPostByType("DT_VIDEO");
                            break;
                        case 3: //Show dialog with preparing message.
                            PibbleApplication.showToast(getString(R.string.msg_prepare_ing), Toast.LENGTH_SHORT);
                            break;
                    }
                });
        // Stored in the static field, so hideAlertView and onDestroyView can dismiss it.
        if (mAlertView != null) {
            mAlertView.show();
            mAlertView.setCancelable(true);
        }
    }

    @Override
    public void onDestroyView() {
        if (mAlertView != null) {
            if (mAlertView.isShowing()) {
                mAlertView.dismiss();
            }
            mAlertView = null;
        }
        super.onDestroyView();
    }

    /**
     * Each tap builds both candidate fragments up front, but only the counter branches that take
     * the Fragment route use them.
     */
    @Override
    public void onClick(View view) {
        PostListFragment listFragment = new PostListFragment();
        ProfileUsersFragment usersFragment = new ProfileUsersFragment();

        if (view == img_add) {
            addPost();
        } else if (view == img_playroom) {
            // pbbProfileSecondFragment has not playroom.

        } else if (view == btn_following) {
            postUserFollow();
        } else if (view == btn_addFriend) {
            // Once any friendship state exists, the button does nothing, whatever label it shows.
            if (!userModel.interactionStatusModel.isFriend && !userModel.interactionStatusModel.inboundFriendRequested && !userModel.interactionStatusModel.outboundFriendRequested) {
                postFriendRequest();
            }
        } else if (view == btn_editProfile) {
            // The edit screen gets the current description, cover, avatar and username. Changes
            // come back through the flags read in onResume.
            Intent intent = new Intent(getContext(), ProfileEditDescriptionActivity.class);
            intent.putExtra("profile_description", userModel.description);
            intent.putExtra("profile_background", userModel.wallCover);
            intent.putExtra("profile_img", userModel.avatar);
            intent.putExtra("profile_username", userModel.username);
            startActivity(intent);
            ((Activity) mContext).overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
        } else if (view == txt_website) {
            Utility.openBrowser(mContext, userModel.siteName);
        } else if (view == txt_period) {
            // Marking the graph as called keeps the next graph reply from reloading posts and
            // stops the slide-in. The next period is decided from the displayed text.
            isCalledGraph = true;
            if (txt_period.getText().equals(mContext.getString(R.string.this_week))) {
                txt_period.setText(R.string.this_year);
                mPeriod = "year";
            } else {
                txt_period.setText(mContext.getString(R.string.this_week));
                mPeriod = "week";
            }
            getGraphData(mPeriod);

        } else if (view == txt_followers|| view == txt_followers2) {
            // Profile_from decides between starting an activity and replacing frame_content. Any
            // other value makes these taps do nothing.
            if (Constants.Profile_from.equals("Activity")) {
                Intent iFollowers = new Intent(getContext(), ProfileUsersActivity.class);
                iFollowers.putExtra("username", username);
                iFollowers.putExtra("activity_type", "Followers");
                startActivity(iFollowers);
                ((Activity) mContext).overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
            } else if (Constants.Profile_from.equals("Fragment")) {
                fragmentIntent("pbbProfileUsersFragment", usersFragment, "activity_type", "Followers");
            }
        } else if (view == txt_followings|| view == txt_followings2) {
            if (Constants.Profile_from.equals("Activity")) {
                Intent iFollowings = new Intent(getContext(), ProfileUsersActivity.class);
                iFollowings.putExtra("username", username);
                iFollowings.putExtra("activity_type", "Followings");
                startActivity(iFollowings);
                ((Activity) mContext).overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
            } else if (Constants.Profile_from.equals("Fragment")) {
                fragmentIntent("pbbProfileUsersFragment", usersFragment, "activity_type", "Followings");
            }
        } else if (view == txt_friends|| view == txt_friends2) {
            if (Constants.Profile_from.equals("Activity")) {
                Intent iFriends = new Intent(getContext(), ProfileUsersActivity.class);
                iFriends.putExtra("username", username);
                iFriends.putExtra("activity_type", "Friends");
                startActivity(iFriends);
                ((Activity) mContext).overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
            } else if (Constants.Profile_from.equals("Fragment")) {
                fragmentIntent("pbbProfileUsersFragment", usersFragment, "activity_type", "Friends");
            }
        } else if (view == txt_posts || view == txt_posts2) {
            // Only the activity route passes serverURL, so the post list it opens uses the
            // selected tab's source.
            if (Constants.Profile_from.equals("Activity")) {
                Intent iPosts = new Intent(getContext(), PostListActivity.class);
                iPosts.putExtra("username", username);
                iPosts.putExtra("server_url", serverURL);
                iPosts.putExtra("activity_type", "Posts");
                startActivity(iPosts);
                ((Activity) mContext).overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
            } else if (Constants.Profile_from.equals("Fragment")) {
                fragmentIntent("pbbPostListFragment", listFragment, "activity_type", "Posts");
            }
        } else if (view == img_postTabGrid) {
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
     * Stores an impression for the tapped post, with its promotion id or -1, before opening the
     * list.
     */
    @Override
    public void onGridItemClick(View view, int position) {
        PostsModel pristine = aryPosts.get(position);

        int promotionId = -1;

        if (pristine.promotionModel != null)
            promotionId = pristine.promotionModel.id;

        // The impression is saved locally through Utility.saveImpressionToSql.
        ImpressionModel impressionModel = Utility.getImpressionFromPost(mContext, pristine.id, promotionId, 0, "impression");
        Utility.saveImpressionToSql(mContext, impressionModel);

        if (Constants.Profile_from.equals("Activity")) {
            Intent iPosts = new Intent(getContext(), PostListActivity.class);
            iPosts.putExtra("username", username);
            iPosts.putExtra("activity_type", "Posts");
            iPosts.putExtra("is_scroll", true);
            iPosts.putExtra("server_url", serverURL);
            iPosts.putExtra("scroll_position", position);
            startActivity(iPosts);
            ((Activity) mContext).overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
        } else if (Constants.Profile_from.equals("Fragment")) {
            // Opens the post list scrolled to the tapped position, with serverURL from the
            // selected tab, so the list shows the same source as the grid.
            DashboardFragment.onClickAddTab(false, false, false);
            Constants.g_indexDashboardTab = Constants.DashboardTab_Unknown;

            Fragment listFragment = new PostListFragment();

            Bundle bundle = new Bundle();

            bundle.putString("username", username);
            bundle.putString("activity_type", "Posts");
            bundle.putBoolean("is_scroll", true);
            bundle.putString("server_url", serverURL);
            bundle.putInt("scroll_position", position);

            bundle.putBoolean("back_home", bHome);
            bundle.putBoolean("back_discover", bDiscover);
            bundle.putBoolean("back_profile", bProfile);
            bundle.putBoolean("back_ai", bAI);

            listFragment.setArguments(bundle);
            requireActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frame_content, listFragment, "pbbPostListFragment").addToBackStack(null).commit();
        }
    }

    /**
     * Every response but a posts page (see postsListener) or a follow or friend request (see
     * actionListener) arrives here and is routed by requestType, which only holds the most
     * recently started request. Loading therefore chains one request after another. For the own
     * profile: profile, friend-request count, graph, then page 1 of posts. Another user skips the
     * friend-request step, and a muted or locked user gets neither graph nor posts.
     */
    @Override
    public void succeeded(JSONObject objResult) {
        progressbar.setVisibility(View.GONE);

        // With a live token the reply is the requested data. Without one it is taken to be the
        // refreshed token and is saved before the same request is sent again.
        if (Utility.isLifeToken(mContext)) {
            switch (requestType) {
                case REQUEST_GET_PROFILE_FROM_USERNAME:
                    parseProfileData(objResult);
                    if (isMyProfile) {
                        // Own profile goes on to the friend-request count, and that reply starts
                        // the graph. Other users go straight to the graph unless they are muted or
                        // banned.
                        getRequestFriends(1);
                    } else if (!userModel.interactionStatusModel.isMuted && !userModel.isBanned) {
                        getGraphData(mPeriod);
                    }
                    break;

                case REQUEST_GET_USER_BRASH_GRAPH:
                    // Posts are requested before the graph is parsed. Only the first graph load
                    // does this; a later period toggle redraws the graph without touching the
                    // grid.
                    if (!isCalledGraph) {
                        if (isSelectUpvotePost) {
                            getUsersPosts(1, serverURL, "desc");
                        } else {
                            getUsersPosts(1, serverURL, "");
                        }
                    }

                    parseGraphData(objResult);
                    break;

                case REQUEST_GET_REQUEST_FRIENDS:
                    // The graph is fetched only after the first friend-request reply. A later
                    // reload through onResume updates only the badge.
                    if (!isGetGraph) {
                        isGetGraph = true;
                        getGraphData(mPeriod);
                    }
                    parseRequestFriends(objResult);
                    break;

            }
        } else {
            Utility.saveRefreshToken(mContext, objResult);
            switch (requestType) {
                case REQUEST_GET_PROFILE_FROM_USERNAME:
                    getProfile();
                    break;

                case REQUEST_GET_USER_BRASH_GRAPH:
                    getGraphData(mPeriod);
                    break;

                case REQUEST_GET_REQUEST_FRIENDS:
                    getRequestFriends(mPage);
                    break;

                // This case is reached only through getUsersPosts' refresh path. The sort is
                // rebuilt from the flag set by the last tab.
                case REQUEST_GET_USER_POSTS:
                    if (isSelectUpvotePost) {
                        getUsersPosts(mPage, serverURL, "desc");
                    } else {
                        getUsersPosts(mPage, serverURL, "");
                    }
                    break;
            }
        }
    }

    @Override
    public void succeedGetArray(JSONArray objResult) {
    }

    /**
     * Shared by all three listeners. It logs the error, hides the spinners and lets
     * Utility.parseError report it through the host activity.
     */
    @Override
    public void failed(String strError, int errorCode) {
        MLog.h(TAG + ", fail : strError=" + strError + ", errorCode=" + errorCode);

        progressbar.setVisibility(View.GONE);

        hideHUD();

        Utility.parseError((AppCompatActivity) mContext, strError);
    }

    /**
     * Load-more for the grid, driven by the scroll position of the GridLayoutManager.
     */
    private class RecyclerViewListener extends EndlessRecyclerViewScrollListener {
        public RecyclerViewListener(GridLayoutManager gridLayoutManagerVertical) {
            super(gridLayoutManagerVertical);
        }

        @Override
        public void onLoadMore(int page, int totalItemsCount) {
            // Asks for the page after the one the scroll listener reports, using the selected
            // tab's URL and the sort recorded by initAry.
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
    }


    /**
     * Records the app bar offset only after a move of more than 100 pixels. From a recorded 0, an
     * offset of -150 is recorded, and a following -180 is not, since the gap is only 30.
     */
    private class AppBarListener implements AppBarLayout.OnOffsetChangedListener {

        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
            if (appBarLayoutOffset - verticalOffset > 100) {
                appBarLayoutOffset = verticalOffset;
            } else if (verticalOffset - appBarLayoutOffset > 100) {
                appBarLayoutOffset = verticalOffset;
            }
        }

    }

}
