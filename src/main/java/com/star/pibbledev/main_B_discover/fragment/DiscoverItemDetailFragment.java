/*
 * Shows the posts for one hashtag or one place, chosen by the "item_posts_type" argument, as a
 * three-column grid or a one-column list that share one backing list and load more pages as the
 * user scrolls. Page requests answer to postsListener, which fills the header (tag title, count,
 * related tags and follow button, or a map for a place) and appends posts to aryPosts, to the
 * parallel aryAniCommented flags and to the static aryPublicPosts. Actions on single posts
 * (upvote, follow, mute, favorite, block, delete, comment, reload) answer to the fragment itself,
 * and succeeded() and failed() route each reply by the requestType string set when the request was
 * sent. mPosition holds the index of the post last acted on and is read again when the reply
 * arrives. When the access token has lapsed, each request method stores what it needs, asks for a
 * refresh, and succeeded() saves the new token and calls the same method again.
 */
package com.star.pibbledev.main_B_discover.fragment;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bigkoo.alertview.AlertView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.star.pibbledev.A_PIBBLE_BASE.BaseFragment;
import com.star.pibbledev.A_PIBBLE_BASE.PibbleApplication;
import com.star.pibbledev.A_base.Globals;
import com.star.pibbledev.R;
import com.star.pibbledev.chatroom.activity.ChatChatRoomActivity;
import com.star.pibbledev.chatroom.activity.ChatDigitalGoodsListActivity;
import com.star.pibbledev.dashboard.DashboardActivity;
import com.star.pibbledev.dashboard.DashboardFragment;
import com.star.pibbledev.main_A_home.HomeMainFeedListener;
import com.star.pibbledev.main_A_home.asking.AskingHelpChatActivity;
import com.star.pibbledev.main_A_home.comments.CommentActivity;
import com.star.pibbledev.main_A_home.editPost.EditPostActivity;
import com.star.pibbledev.main_A_home.imageDetail.LongClickImageViewActivity;
import com.star.pibbledev.main_A_home.report.ReportActivity;
import com.star.pibbledev.main_A_home.upvote.UpvoteSetAmountPostActivity;
import com.star.pibbledev.main_D_profile.fragment.ProfileFirstFragment;
import com.star.pibbledev.post.PostGridAdapter;
import com.star.pibbledev.post.PostListAdapter;
import com.star.pibbledev.post.PostListFragment;
import com.star.pibbledev.services.global.Constants;
import com.star.pibbledev.services.global.ParseUtility;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.global.customView.EndlessRecyclerViewScrollListener;
import com.star.pibbledev.services.global.customView.alertview.ActionStatusDialog;
import com.star.pibbledev.services.global.customView.alertview.AlertHorizontalDialog;
import com.star.pibbledev.services.global.customView.alertview.AlertVerticalDialog;
import com.star.pibbledev.services.global.customView.alertview.UpvoteDoneDialog;
import com.star.pibbledev.services.global.model.CommentsModel;
import com.star.pibbledev.services.global.model.ImpressionModel;
import com.star.pibbledev.services.global.model.MediaModel;
import com.star.pibbledev.services.global.model.PlaceModel;
import com.star.pibbledev.services.global.model.PostsModel;
import com.star.pibbledev.services.global.model.UpvoteUsersModel;
import com.star.pibbledev.services.global.model.UserModel;
import com.star.pibbledev.services.network.BackendAPI;
import com.star.pibbledev.services.network.RequestListener;
import com.star.pibbledev.services.network.ServerRequest;
import com.star.pibbledev.utils.MLog;
import com.star.pibbledev.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscoverItemDetailFragment extends BaseFragment implements View.OnClickListener, RequestListener, PostGridAdapter.PostGridItemClickListener, HomeMainFeedListener, OnMapReadyCallback {

    /**
     * Values stored in requestType; succeeded() switches on them both to handle a reply and, after
     * a token refresh, to resend the request that was waiting.
     */
    private static final String REQUEST_GET_PLACE_POST = "request_get_place_post";
    private static final String REQUEST_POST_TAG_FOLLOW = "request_post_tag_follow";
    private static final String REQUEST_GET_SEARCH_TAG_POST = "request_get_search_tag_post";
    /**
     * Used as a log prefix and as the back-stack tag when another instance of this screen is
     * pushed for a related or clicked tag.
     */
    public static final String TAG = "pbbDiscoverItemDetailFragment";
    private static final String REQUEST_POST_USER_FOLLOW = "request_post_user_follow";
    private static final String REQUEST_GET_POST_FROM_ID = "request_get_post_from_id";
    private static final String REQUEST_GET_UPVOTE_OF_POST = "request_get_upvote_of_post";
    private static final String REQUEST_PUT_COMMENT_POST = "request_put_comment_post";
    private static final String REQUEST_POST_USER_MUTE = "request_post_user_mute";
    private static final String REQUEST_POST_FAVORITE_POST = "request_post_favorite_post";
    private static final String REQUEST_POST_BLOCK_POST = "request_post_block_post";
    private static final String REQUEST_POST_UPVOTE = "request_post_upvote";
    private static final String REQUEST_DELETE_POST = "request_delete_post";

    /**
     * Root inflated in onCreateView; the other view fields below are looked up from it once there.
     */
    View view;
    PostListAdapter postListAdapter;
    PostGridAdapter postGridAdapter;
    private Context mContext;
    ImageButton img_back;
    TextView txt_title, txt_emo, txt_postCount, txt_following;
    LinearLayout linear_tag, linear_following, linear_related, linear_relatedScroll;
    ImageView img_user, img_gridTab, img_listTab;
    FrameLayout frame_map;
    ProgressBar progressBar;
    RecyclerView recyclerview;
    /**
     * mPage holds the last page number asked for, or the upvoter page size in getUpVotesOfPost, so
     * a replay after a token refresh asks for the same thing. mItemID starts as the "item_id"
     * argument and is replaced by the id the server returns for the tag or place.
     */
    int mPage, mItemID;
    /**
     * commentMessage keeps the text from onClickSendComment so both the replay and addComment use
     * the same words after the reply.
     */
    String mItemTitle, commentMessage;
    RelativeLayout relative_map;
    ImageLoader imageLoader;
    /**
     * Built in initView for place screens only, so it stays null on tag screens and until the
     * first place reply; onClick and onMapReady read it.
     */
    PlaceModel placeModel;
    /**
     * Starts as an empty string rather than null because failed() calls equals on it even when
     * nothing has set it yet.
     */
    private String requestType = "";
    /**
     * Kept so loadData can remove the old pager before adding a new one; only one is attached at a
     * time.
     */
    private RecyclerViewListener scrollListener;

    /**
     * Answers the tag and place pages, which leave requestType alone unless a token refresh is
     * needed, so a page and a follow, upvote or comment in flight together each get their own reply.
     */
    private final RequestListener postsListener = new RequestListener() {
        // Both parsers update header views, so they run on the page reply for whichever screen
        // type the arguments chose.
        @Override
        public void succeeded(JSONObject resultObj) {
            // Any type other than "tag" is read as a place reply.
            if (mItemType.equals("tag"))
                parseTagResult(resultObj);
            else
                parsePlaceResult(resultObj);
        }

        @Override
        public void succeedGetArray(JSONArray listArray) {
        }

        @Override
        public void failed(String msg, int errorCode) {
            // As failed() does for a request other than an upvote, which alone has a change to undo.
            if (progressBar != null)
                progressBar.setVisibility(View.GONE);
            // A 403 leads to the phone verification check instead of the generic error message.
            if (errorCode == 403)
                Utility.checkPhoneVerify((AppCompatActivity) mContext);
            else
                Utility.parseError((AppCompatActivity) mContext, msg);
        }
    };

    /**
     * Index into aryPosts of the post last acted on; handlers set it and replies, dialogs and
     * delayed removals read it later, so it refers to whatever index was set most recently.
     */
    int mPosition = 0;
    /**
     * -1 when the opener gave no "item_post_id"; postTagFollow sends it with a follow request.
     */
    int mSelectPostID;
    /**
     * isTapedGridView records which adapter is attached, so parsePosts notifies the right one and
     * preloads media only in list mode. The four b flags come from the arguments and are passed on
     * to every screen opened from here; isFavorite keeps the argument of postFavorite for a
     * replay.
     */
    boolean isTapedGridView = true, bHome, bDiscover, bProfile, bAI, isFavorite;
    /**
     * Taken from the tag reply and flipped when a follow or unfollow succeeds; postTagFollow uses
     * it to choose which of the two calls to send.
     */
    boolean isFollowing = false;
    /**
     * "tag" or "place"; read from the arguments in onCreateView and checked by loadData, the
     * pager, the parsers and onGridItemClick.
     */
    String mItemType;

    /**
     * The same list instance is handed to both adapters, so adding or removing here and then
     * notifying the attached adapter updates what is shown.
     */
    ArrayList<PostsModel> aryPosts = new ArrayList<>();
    /**
     * One Integer per post, at the same index as in aryPosts; a 1 marks a post whose isAnimated is
     * set back to true in parsePosts. Every add or remove on aryPosts is paired with one here so
     * the indexes stay aligned.
     */
    ArrayList<Integer> aryAniCommented = new ArrayList<>();
    /**
     * Static, so every instance of this fragment and any other class share it; it mirrors aryPosts
     * index by index and is refilled from aryPosts in onResume.
     */
    public static ArrayList<PostsModel> aryPublicPosts = new ArrayList<>();
    /**
     * Rebuilt by parseUpVotesOfPost each time and handed to the upvoters dialog.
     */
    ArrayList<UpvoteUsersModel> aryUpvoteUsers = new ArrayList<>();

    /**
     * Both are set by onDoubleClickImageView from the tapped post's view; postUpvote sends nothing
     * until they are set.
     */
    RelativeLayout relative_upvote_done;
    LinearLayout.LayoutParams mUpvoteDoneDialogParams;

    /**
     * Reads the arguments, picks the tag or place header and starts in grid mode, which also sends
     * the first page request.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_fragment_discover_item_detail, container, false);

        // The host activity is kept as the context; later casts to Activity and AppCompatActivity
        // depend on that.
        mContext = getActivity();

        Utility.dismissTouch(view.findViewById(R.id.recyclerview));

        img_back = view.findViewById(R.id.img_back);
        img_back.setOnClickListener(this);

        txt_title = view.findViewById(R.id.txt_title);
        txt_emo = view.findViewById(R.id.txt_emo);
        txt_postCount = view.findViewById(R.id.txt_postCount);
        txt_following = view.findViewById(R.id.txt_following);
        linear_tag = view.findViewById(R.id.linear_tag);
        linear_following = view.findViewById(R.id.linear_following);
        linear_following.setOnClickListener(this);
        linear_related = view.findViewById(R.id.linear_related);
        linear_relatedScroll = view.findViewById(R.id.linear_relatedScroll);
        img_user = view.findViewById(R.id.img_user);
        img_gridTab = view.findViewById(R.id.img_gridTab);
        img_gridTab.setOnClickListener(this);
        img_listTab = view.findViewById(R.id.img_listTab);
        img_listTab.setOnClickListener(this);
        frame_map = view.findViewById(R.id.frame_map);
        frame_map.setOnClickListener(this);

        progressBar = view.findViewById(R.id.progressBar);
        recyclerview = view.findViewById(R.id.recyclerview);
        relative_map = view.findViewById(R.id.relative_map);

        imageLoader = ImageLoader.getInstance();

        // Up to 20 item views are kept off screen so scrolling back does not rebind them at once.
        recyclerview.setItemAnimator(new DefaultItemAnimator());
        recyclerview.setItemViewCacheSize(20);
        recyclerview.setDrawingCacheEnabled(true);
        recyclerview.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        // Defaults to 0 when absent, as on screens opened from a tag; parseTagResult and
        // parsePlaceResult later replace it with the server id.
        mItemID = requireArguments().getInt("item_id", 0);
        // Only "tag" and "place" change the header below; any other value leaves both sections as
        // the layout sets them.
        mItemType = requireArguments().getString("item_posts_type");
        mItemTitle = requireArguments().getString("item_title");
        // Defaults to -1 when the opener sends no post id.
        mSelectPostID = requireArguments().getInt("item_post_id", -1);

        switch (mItemType) {
            case "tag":
                linear_tag.setVisibility(View.VISIBLE);
                relative_map.setVisibility(View.GONE);
                break;
            case "place":
                linear_tag.setVisibility(View.GONE);
                relative_map.setVisibility(View.VISIBLE);
                break;
        }

        // The four back flags are read once and forwarded to the bottom bar and to every fragment
        // this screen opens.
        bHome = requireArguments().getBoolean("back_home");
        bDiscover = requireArguments().getBoolean("back_discover");
        bProfile = requireArguments().getBoolean("back_profile");
        bAI = requireArguments().getBoolean("back_ai");

        DashboardFragment.setBottomBarIconClicked(bHome, bDiscover, bProfile, bAI);

        // The screen always opens in grid mode, and onClickGrid sends the first page request
        // through loadData.
        onClickGrid();

        return view;
    }

    /**
     * Installs a three-column grid, attaches the grid adapter and reloads the posts from page 1.
     */
    private void onClickGrid() {
        progressBar.setVisibility(View.VISIBLE);
        // Following stays disabled until parseTagResult enables it, so no follow is sent before
        // mItemID and isFollowing hold the server's values.
        linear_following.setEnabled(false);
        // Related tags are hidden during the reload; parseTagResult shows the row again when the
        // reply has at least one valid tag.
        linear_related.setVisibility(View.GONE);

        GridLayoutManager layoutManager = new GridLayoutManager(mContext, 3);
        recyclerview.setLayoutManager(layoutManager);

        // Created once and reused on later switches; it reads aryPosts directly, so the reload
        // below refills what it shows.
        if (postGridAdapter == null) {
            postGridAdapter = new PostGridAdapter(mContext, aryPosts, imageLoader);
            postGridAdapter.setHasStableIds(true);
            postGridAdapter.setClickListener(this);
        }

        if (recyclerview.getAdapter() != null)
            recyclerview.setAdapter(null);

        recyclerview.setAdapter(postGridAdapter);
        // loadData clears aryPosts before asking for page 1 again, so switching views always
        // restarts the list.
        loadData();
        isTapedGridView = true;
        img_gridTab.setImageResource(R.drawable.icon_profile_grid_selected);
        img_listTab.setImageResource(R.drawable.icon_profile_list_unselected);
    }

    /**
     * Same steps as onClickGrid but with one column and the list adapter, which reports post
     * actions back through the HomeMainFeedListener methods below.
     */
    private void onClickList() {
        progressBar.setVisibility(View.VISIBLE);
        linear_following.setEnabled(false);
        linear_related.setVisibility(View.GONE);

        GridLayoutManager layoutManager = new GridLayoutManager(mContext, 1);
        recyclerview.setLayoutManager(layoutManager);

        if (postListAdapter == null) {
            // The list adapter receives aryAniCommented as well as aryPosts, so it works on the
            // same index-aligned pair.
            postListAdapter = new PostListAdapter(mContext, aryPosts, aryAniCommented, this, imageLoader, false, false);
            postListAdapter.setHasStableIds(true);
        }

        if (recyclerview.getAdapter() != null)
            recyclerview.setAdapter(null);
        recyclerview.setAdapter(postListAdapter);
        loadData();
        isTapedGridView = false;
        img_gridTab.setImageResource(R.drawable.icon_profile_grid_unselected);
        img_listTab.setImageResource(R.drawable.icon_profile_list_selected);
    }

    /**
     * Clears the three lists together so their indexes stay aligned, asks for page 1 and replaces
     * the scroll pager.
     */
    private void loadData() {
        if (aryPosts != null)
            aryPosts.clear();

        if (aryAniCommented != null)
            aryAniCommented.clear();

        // The list is static, so this empties it for every instance of this fragment.
        if (aryPublicPosts != null)
            aryPublicPosts.clear();

        // Requests go out by tag text for a tag screen and by numeric id for a place screen.
        switch (mItemType) {
            case "tag":
                getSearchTagPosts(mItemTitle, 1);
                break;
            case "place":
                getPlacePosts(mItemID, 1);
                break;
        }

        // The grid and list use different layout managers, so a new pager is bound to the manager
        // just installed and the old one is removed first.
        if (recyclerview != null) {
            if (scrollListener != null)
                recyclerview.removeOnScrollListener(scrollListener);
            scrollListener = new RecyclerViewListener((GridLayoutManager) recyclerview.getLayoutManager());
            recyclerview.addOnScrollListener(scrollListener);
        }
    }

    /**
     * Pages through the same tag or place as the user scrolls; the up and down callbacks do
     * nothing here.
     */
    private class RecyclerViewListener extends EndlessRecyclerViewScrollListener {
        public RecyclerViewListener(GridLayoutManager layoutManager) {
            super(layoutManager);
        }

        /**
         * Page 1 was already fetched by loadData, so this asks the server for page + 1.
         */
        @Override
        public void onLoadMore(int page, int totalItemsCount) {
            switch (mItemType) {
                case "tag":
                    getSearchTagPosts(mItemTitle, page + 1);
                    break;
                case "place":
                    getPlacePosts(mItemID, page + 1);
                    break;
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
     * Fills the header from a page reply: the tag title, count and placeholder, or the place title
     * and map.
     */
    private void initView(String title, String count) {
        MLog.h(TAG + "initView : tag=" + Utils.guardNull(title));
        if (mItemType.equals("tag")) {
            // Titles longer than 20 characters are cut by Utility.truncate before the "# " prefix
            // is added.
            txt_title.setText(String.format("# %s", Utility.truncate(title, 20)));
            txt_postCount.setText(count);

            // The tag length, capped at 14, picks the placeholder color index: a tag of three
            // characters uses Globals.g_aryColors[3], and any tag of 14 or more characters uses
            // index 14.
            int nLen = title.length();

            int pos = Math.min(nLen, 14);

            // parsePosts runs after initView, so on the first page aryPosts is still empty and the
            // placeholder is set; later pages skip it, and parsePosts hides txt_emo once posts
            // arrive.
            if (aryPosts.size() == 0) {
                img_user.setImageDrawable(null);
                img_user.setBackgroundColor(mContext.getColor(Globals.g_aryColors[pos]));
                txt_emo.setText(Utility.getUserEmoName(title));
            }
        } else {
            txt_title.setText(Utility.truncate(title, 20));

            // Coordinates come from the screen's arguments, not from the reply; only the
            // description is taken from the server.
            placeModel = new PlaceModel();
            placeModel.lat = requireArguments().getString("lat");
            placeModel.lng = requireArguments().getString("lng");
            placeModel.description = title;

            // The map lives in the child fragment manager; when it is present, onMapReady is
            // called back later with this placeModel already set.
            SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);

            if (mapFragment != null)
                mapFragment.getMapAsync(this);
        }
    }

    /**
     * Builds one related-tag chip whose click opens a new tag screen on top of this one.
     */
    private TextView createRelatedUI(String text) {
        LinearLayout.LayoutParams lParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Ten pixels of right margin, scaled from dp, separate chips in the horizontal row.
        lParam.setMargins(0, 0, Utility.dpToPx(10), 0);

        TextView textView = new TextView(mContext);
        textView.setLayoutParams(lParam);
        textView.setPadding(Utility.dpToPx(5), Utility.dpToPx(2), Utility.dpToPx(5), Utility.dpToPx(2));
        textView.setText(text);
        textView.setTextColor(mContext.getColor(R.color.app_text_sub2));
        textView.setBackground(AppCompatResources.getDrawable(mContext, R.drawable.linear_square_appback_5_appbacksub3_05));
        textView.setOnClickListener(view -> {
            DashboardFragment.onClickAddTab(false, false, false);

            Fragment fragment = new DiscoverItemDetailFragment();
            Bundle bundle = new Bundle();
            // The chip text carries the "#" prefix added in parseTagResult, and the new screen's
            // title is derived from it with Utility.getStringWithoutFirstCharacter. No item_id or
            // item_post_id is passed, so the new screen starts with 0 and -1.
            bundle.putString("item_title", Utility.getStringWithoutFirstCharacter(text));
            bundle.putString("item_posts_type", "tag");
            bundle.putBoolean("back_home", bHome);
            bundle.putBoolean("back_discover", bDiscover);
            bundle.putBoolean("back_profile", bProfile);
            bundle.putBoolean("back_ai", bAI);
            fragment.setArguments(bundle);
            // Added to the back stack so back returns to this screen.
            requireActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frame_content, fragment, TAG).addToBackStack(null).commit();
        });

        return textView;
    }

    /**
     * Asks for one page of posts for a tag; the reply goes to postsListener.
     */
    private void getSearchTagPosts(String tag, int page) {
        if (!Utility.isOnNetwork(mContext)) {
            return;
        }

        // mPage is saved before the token check so that the replay in succeeded() asks for the
        // same page.
        mPage = page;

        // requestType is set only on this refresh path; a normal page request leaves it as it is.
        if (!Utility.isLifeToken(mContext)) {
            requestType = REQUEST_GET_SEARCH_TAG_POST;
            Utility.requestRefreshToken(mContext, this);
            return;
        }

        MLog.h(TAG + ", getSearchTagPosts, tag=" + tag + ", page=" + page);

        String strToken = Utility.getReadPref(mContext).getStringValue("access_token");
        // The access token is read from preferences for every request.
        ServerRequest.getSharedServerRequest().getSearchTagPosts(postsListener, mContext, strToken, tag, String.valueOf(page));
    }

    /**
     * Same steps as getSearchTagPosts, for a place id; the reply also goes to postsListener.
     */
    private void getPlacePosts(int placeId, int page) {
        if (!Utility.isOnNetwork(mContext)) {
            return;
        }

        mPage = page;

        if (!Utility.isLifeToken(mContext)) {
            requestType = REQUEST_GET_PLACE_POST;
            Utility.requestRefreshToken(mContext, this);
            return;
        }

        String strToken = Utility.getReadPref(mContext).getStringValue("access_token");
        ServerRequest.getSharedServerRequest().getPlacePosts(postsListener, mContext, strToken, placeId, String.valueOf(page));
    }

    /**
     * Fetches one post again so parseSelectPost can replace the copy at mPosition with the
     * server's.
     */
    private void getPostsFromID(int id) {
        if (!Utility.isOnNetwork(mContext)) {
            return;
        }

        // Set before the token check, so a refresh reply also finds this value in succeeded().
        requestType = REQUEST_GET_POST_FROM_ID;

        if (!Utility.isLifeToken(mContext)) {
            Utility.requestRefreshToken(mContext, this);
            return;
        }

        String strToken = Utility.getReadPref(mContext).getStringValue("access_token");
        ServerRequest.getSharedServerRequest().getPostFromId(this, mContext, strToken, id);
    }

    /**
     * Asks for the upvoters of the post at mPosition, countPerPage at a time.
     */
    private void getUpVotesOfPost(int countPerPage) {
        if (!Utility.isOnNetwork(mContext)) {
            return;
        }
        // mPage is reused here to hold the page size, so the refresh-token replay calls
        // getUpVotesOfPost(mPage) with that same size.
        mPage = countPerPage;
        // Routes the reply to parseUpVotesOfPost in succeeded().
        requestType = REQUEST_GET_UPVOTE_OF_POST;

        if (!Utility.isLifeToken(mContext)) {
            Utility.requestRefreshToken(mContext, this);
            return;
        }

        String strToken = Utility.getReadPref(mContext).getStringValue("access_token");
        // The post id is taken from mPosition at the moment of sending, so the caller must set
        // mPosition first.
        ServerRequest.getSharedServerRequest().getUpVotesOfPost(this, mContext, strToken, aryPosts.get(mPosition).id, countPerPage);
    }

    /**
     * Follows or unfollows the current tag depending on isFollowing; succeeded() flips the flag
     * and the button on success.
     */
    private void postTagFollow() {
        if (!Utility.isOnNetwork(mContext)) {
            return;
        }

        requestType = REQUEST_POST_TAG_FOLLOW;

        if (!Utility.isLifeToken(mContext)) {
            Utility.requestRefreshToken(mContext, this);
            return;
        }

        String strToken = Utility.getReadPref(mContext).getStringValue("access_token");

        // mItemID is the tag id from the server reply; mSelectPostID goes only with a follow.
        if (isFollowing)
            ServerRequest.getSharedServerRequest().postTagUnFollow(this, mContext, strToken, String.valueOf(mItemID));
        else
            ServerRequest.getSharedServerRequest().postTagFollow(this, mContext, strToken, String.valueOf(mItemID), mSelectPostID);
    }

    /**
     * Follows or unfollows the author of the post at mPosition.
     */
    private void postUserFollow() {
        if (!Utility.isOnNetwork(mContext)) {
            return;
        }

        requestType = REQUEST_POST_USER_FOLLOW;

        if (!Utility.isLifeToken(mContext)) {
            Utility.requestRefreshToken(mContext, this);
            return;
        }

        String strToken = Utility.getReadPref(mContext).getStringValue("access_token");
        // The action string is chosen from the post's own copy of the author's follow state:
        // "unfollow" when it is true, "follow" otherwise.
        ServerRequest.getSharedServerRequest().postUserFollow(this, mContext, strToken, aryPosts.get(mPosition).userModel.username,
                aryPosts.get(mPosition).userModel.interactionStatusModel.isFollowing ? "unfollow" : "follow");
    }

    /**
     * Double-tap upvote with a fixed amount of 10, shown at once and reverted by failed() if the
     * server refuses.
     */
    private void postUpvote(int pos) {
        if (!Utility.isOnNetwork(mContext)) {
            return;
        }

        mPosition = pos;
        requestType = REQUEST_POST_UPVOTE;

        if (!Utility.isLifeToken(mContext)) {
            Utility.requestRefreshToken(mContext, this);
            return;
        }

        // The balance is read from the "value_pgb" preference as a string.
        String strAmount = Utility.getReadPref(mContext).getStringValue("value_pgb");
        PostsModel postsModel = aryPosts.get(pos);
        // Nothing is sent unless the double-tap view, its layout params and a stored balance are
        // all present.
        if (relative_upvote_done != null && mUpvoteDoneDialogParams != null && strAmount != null) {
            // The cast drops any fraction, so a balance that parses as 10.9 becomes 10 and no
            // upvote is sent.
            int nAmount = (int) Utils.tryParseFloat0(strAmount);

            // Sends only when the balance is more than 10 and the post is not yet upvoted; a
            // second double tap on the same post does nothing.
            if (nAmount > 10 && !postsModel.isUpVoted) {
                String strToken = Utility.getReadPref(mContext).getStringValue("access_token");
                ServerRequest.getSharedServerRequest().postUpvote(this, mContext, strToken, postsModel.id, 10);

                // The count is raised before the reply: 25 becomes 35 here, and failed() takes it
                // back to 25.
                int amount = postsModel.upVoteAmount;
                postsModel.isUpVoted = true;
                postsModel.upVoteAmount = amount + 10;
                aryPosts.set(mPosition, postsModel);

                if (postListAdapter != null)
                    postListAdapter.notifyItemChanged(mPosition);

                // The animation grows from 0 to 0.6 scale over 500 ms, waits 800 ms, shrinks over
                // 500 ms, then the view is removed from the tapped post's layout.
                UpvoteDoneDialog upvoteDoneDialog = new UpvoteDoneDialog(mContext);
                upvoteDoneDialog.setLayoutParams(mUpvoteDoneDialogParams);
                relative_upvote_done.addView(upvoteDoneDialog);
                Utility.scaleView(upvoteDoneDialog, 0f, 0.6f, 500);
                new Handler().postDelayed(() -> {
                    Utility.scaleView(upvoteDoneDialog, 0.6f, 0f, 500);
                    new Handler().postDelayed(() -> relative_upvote_done.removeView(upvoteDoneDialog), 500);
                }, 800);
            }
        }
    }

    /**
     * Mutes the author of the post at position; on success removeMutedUserPost drops every post by
     * that user from the list.
     */
    private void postUserMute(int position) {
        if (!Utility.isOnNetwork(mContext)) {
            return;
        }

        mPosition = position;
        requestType = REQUEST_POST_USER_MUTE;

        if (!Utility.isLifeToken(mContext)) {
            Utility.requestRefreshToken(mContext, this);
            return;
        }

        String strToken = Utility.getReadPref(mContext).getStringValue("access_token");
        // The trailing true is the mute flag sent with the author's user id.
        ServerRequest.getSharedServerRequest().postUserMute(this, mContext, strToken, aryPosts.get(position).userModel.id, true);
    }

    /**
     * Deletes the post at mPosition; it is reached only after the confirmation dialog from
     * reqPostDelete.
     */
    private void deletePost() {
        if (!Utility.isOnNetwork(mContext)) {
            return;
        }

        requestType = REQUEST_DELETE_POST;

        if (!Utility.isLifeToken(mContext)) {
            Utility.requestRefreshToken(mContext, this);
            return;
        }

        String strToken = Utility.getReadPref(mContext).getStringValue("access_token");
        ServerRequest.getSharedServerRequest().deletePost(this, mContext, strToken, aryPosts.get(mPosition).id);
    }

    /**
     * The argument is the post's current favorite state: true removes the favorite and false adds
     * it, and succeeded() toggles isClickedFavorite when the server agrees.
     */
    private void postFavorite(boolean favorite) {
        if (!Utility.isOnNetwork(mContext)) {
            return;
        }

        // Stored so a replay after a token refresh sends the same call.
        isFavorite = favorite;
        requestType = REQUEST_POST_FAVORITE_POST;

        if (!Utility.isLifeToken(mContext)) {
            Utility.requestRefreshToken(mContext, this);
            return;
        }

        String strToken = Utility.getReadPref(mContext).getStringValue("access_token");

        if (favorite)
            ServerRequest.getSharedServerRequest().deleteFavoritePost(this, mContext, strToken, aryPosts.get(mPosition).id);
        else
            ServerRequest.getSharedServerRequest().postFavoritePost(this, mContext, strToken, aryPosts.get(mPosition).id);
    }

    /**
     * Blocks the post at pos; pos is not stored, and the replay in succeeded() uses mPosition,
     * which callers here always pass.
     */
    private void postBlockPost(int pos) {
        if (!Utility.isOnNetwork(mContext)) {
            return;
        }
        requestType = REQUEST_POST_BLOCK_POST;

        if (!Utility.isLifeToken(mContext)) {
            Utility.requestRefreshToken(mContext, this);
            return;
        }

        String strToken = Utility.getReadPref(mContext).getStringValue("access_token");
        ServerRequest.getSharedServerRequest().postBlockPost(this, mContext, strToken, aryPosts.get(pos).id);
    }

    /**
     * Sends a comment on the post at position; the text is also held in commentMessage by
     * onClickSendComment for the replay and for addComment.
     */
    private void putComment(int position, String comment) {
        if (!Utility.isOnNetwork(mContext)) {
            return;
        }
        requestType = REQUEST_PUT_COMMENT_POST;

        if (!Utility.isLifeToken(mContext)) {
            Utility.requestRefreshToken(mContext, this);
            return;
        }

        String strToken = Utility.getReadPref(mContext).getStringValue("access_token");
        ServerRequest.getSharedServerRequest().putCommentPost(this, mContext, strToken, aryPosts.get(position).id, comment);
    }

    /**
     * Fills the tag header, the related tags and the follow button from a page reply, then appends
     * its posts.
     */
    private void parseTagResult(JSONObject result) {
        MLog.h(TAG + ", parseTagResult jsonObject=" + result);

        // showing is kept by BaseFragment; while it is false the reply is dropped before any view
        // is touched.
        if (!showing) {
            MLog.i(TAG + ", parseTagResult no showing. not parsing. just return.");
            return;
        }

        // The spinner is hidden even when the reply is null.
        progressBar.setVisibility(View.GONE);

        if (result == null) {
            return;
        }

        try {
            // A reply without a "tag" object jumps to the outer catch, so neither the header nor
            // the posts are updated.
            JSONObject tagObject = (JSONObject) result.get("tag");
            String strTag = tagObject.optString("tag");
            int postCount = tagObject.optInt("posted");
            // These server values replace the argument id and the default follow state;
            // postTagFollow depends on both.
            isFollowing = tagObject.optBoolean("isFollowing");
            mItemID = tagObject.optInt("id");

            try {
                // This inner try means a missing "related" array only leaves the related row
                // hidden; the header and posts are still handled.
                JSONArray relatedArray = (JSONArray) tagObject.get("related");
                if (relatedArray != null && relatedArray.length() > 0) {
                    // The row is rebuilt from scratch on each reply, so chips are never appended
                    // twice.
                    linear_relatedScroll.removeAllViews();
                    int validTag = 0;
                    for (int i = 0; i < relatedArray.length(); i++) {
                        try {
                            JSONObject relatedObject = (JSONObject) relatedArray.get(i);
                            if (relatedObject != null) {
                                String relatedTag = relatedObject.optString("tag");
                                // Empty tags are skipped: for [{"tag":""},{"tag":"dog"}] one chip
                                // "#dog" is added, validTag ends at 1 and the row is shown.
                                if (!Utils.isEmpty(relatedTag)) {
                                    linear_relatedScroll.addView(createRelatedUI("#" + relatedTag));
                                    validTag++;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    linear_related.setVisibility(validTag > 0 ? View.VISIBLE : View.GONE);
                } else
                    linear_related.setVisibility(View.GONE);
            } catch (JSONException e) {
                MLog.e(TAG + ", parseTagResult error e=" + e.getMessage());
                e.printStackTrace();
            }

            // The header is filled before parsePosts, which is what lets initView see an empty
            // list on the first page.
            initView(strTag, String.valueOf(postCount));

            // Follow is enabled only now that the tag id and follow state from the server are
            // known.
            linear_following.setEnabled(true);
            // Following uses the muted background with main text color; not following uses the
            // main color with white text, the same styles succeeded() switches between.
            if (isFollowing) {
                linear_following.setBackground(AppCompatResources.getDrawable(mContext, R.drawable.linear_square_appback_5_appbacksub3_05));
                txt_following.setText(String.format("# %s", Utils.guardNull(getString(R.string.following))));
                txt_following.setTextColor(mContext.getColor(R.color.app_text_main));
            } else {
                linear_following.setBackground(AppCompatResources.getDrawable(mContext, R.drawable.linear_square_colormain_5));
                txt_following.setText(String.format("# %s", Utils.guardNull(getString(R.string.follow))));
                txt_following.setTextColor(mContext.getColor(R.color.white));
            }

            parsePosts(result);
        } catch (JSONException e) {
            MLog.e(TAG + ", parseTagResult error e=" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Fills the place header and appends posts from a page reply.
     */
    private void parsePlaceResult(JSONObject result) {
        // A reply that comes after the screen was left is dropped: initView needs the attached fragment.
        if (!isAdded()) return;
        // The spinner is hidden even when the reply is null.
        progressBar.setVisibility(View.GONE);

        if (result == null) {
            return;
        }

        try {
            // A reply without a "place" object goes to the catch, and no posts are appended.
            JSONObject placeObject = (JSONObject) result.get("place");
            String placeName = placeObject.optString("description");
            // The count is read as a string and shown as it came.
            String postCount = placeObject.optString("posted");
            // The server's place id replaces the argument id and is later passed to
            // PostListFragment.
            mItemID = placeObject.optInt("id");

            initView(placeName, postCount);

            parsePosts(result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends one page of posts to the three aligned lists and tells the attached adapter which
     * range is new.
     */
    private void parsePosts(JSONObject result) {
        if (result == null)
            return;

        // The insert range starts at the old size: with 20 posts held and 18 valid posts in the
        // page, the adapter is told about positions 20 to 37.
        int nOldPosition = aryPosts.size();
        int nNewItem = 0;

        // A missing or empty "items" array leaves the lists and the adapters untouched.
        JSONArray itemsArray = result.optJSONArray("items");

        if (itemsArray != null && itemsArray.length() > 0) {
            for (int i = 0; i < itemsArray.length(); i++) {
                try {
                    JSONObject postObject = (JSONObject) itemsArray.get(i);
                    // A null model throws on the next line, and the catch below skips that item
                    // without counting it.
                    PostsModel postsModel = ParseUtility.postModel(postObject, TAG);
                    postsModel.isAnimated = false;

                    // Posts without a positive id are dropped and not counted in nNewItem.
                    if (postsModel != null && postsModel.id > 0) {
                        if (postsModel.aryMedia != null && postsModel.aryMedia.size() > 0) {
                            for (int k = 0; k < postsModel.aryMedia.size(); k++) {
                                // Media is loaded ahead only in list mode; the listener only calls
                                // the default, so nothing is done with the bitmap here.
                                if (!isTapedGridView) {
                                    MediaModel mediaModel = postsModel.aryMedia.get(k);

                                    if (mediaModel != null) {
                                        // Videos are loaded through their poster image and other
                                        // media through their url.
                                        String imgUrl = mediaModel.mineType.equals("video/mp4") ? mediaModel.poster : mediaModel.url;

                                        if (imageLoader != null) {
                                            imageLoader.loadImage(imgUrl, new SimpleImageLoadingListener() {
                                                @Override
                                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                                    super.onLoadingComplete(imageUri, view, loadedImage);
                                                }
                                            });
                                        }
                                    }
                                }
                            }
                        } else {
                            MLog.h(TAG + ", media array is empty! poistId=" + postsModel.id);
                        }
                        // The post is added at the same index in all three lists, with a 0
                        // animation flag, so later removals by index stay aligned.
                        aryPosts.add(postsModel);
                        aryPublicPosts.add(postsModel);
                        nNewItem++;
                        aryAniCommented.add(0);

                        // Every post whose aryAniCommented flag is 1 gets isAnimated set back to
                        // true in both aryPosts and aryPublicPosts; the whole list is scanned
                        // after each added post.
                        for (int m = 0; m < aryPosts.size(); m++) {
                            PostsModel postTemp = aryPosts.get(m);
                            Integer aniCommented = aryAniCommented.get(m);

                            if (postTemp != null && aniCommented != null) {
                                if (aniCommented == 1) {
                                    postTemp.isAnimated = true;
                                    aryPosts.set(m, postTemp);
                                    aryPublicPosts.set(m, postTemp);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Only the adapter now attached is notified; the other reads the same list when it is
            // attached again.
            if (isTapedGridView && postGridAdapter != null) {
                postGridAdapter.notifyItemRangeInserted(nOldPosition, nNewItem);
            } else if (!isTapedGridView && postListAdapter != null)
                postListAdapter.notifyItemRangeInserted(nOldPosition, nNewItem);

            // The header image is the first post's first thumbnail; it comes from index 0, which
            // stays the same post as more pages arrive.
            if (aryPosts.size() > 0) {
                if (imageLoader != null && aryPosts.get(0).aryMedia != null && aryPosts.get(0).aryMedia.size() > 0)
                    imageLoader.displayImage(aryPosts.get(0).aryMedia.get(0).thumbnail, img_user);

                txt_emo.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Collects the upvoters of the post at mPosition and shows them in a dialog, asking again when
     * they span more than one page.
     */
    private void parseUpVotesOfPost(JSONObject result) {
        // Cleared before the null check, so a null reply leaves an empty list and no dialog.
        aryUpvoteUsers.clear();

        if (result == null) {
            return;
        }

        try {
            // Missing "items" or "pagination" throws and ends in the catch, so no dialog is shown.
            JSONArray itemsArray = (JSONArray) result.get("items");
            JSONObject objectPagination = (JSONObject) result.get("pagination");
            int total = objectPagination.optInt("total");
            int page = objectPagination.optInt("pages");
            // With more than one page the call is made again with the total as the page size: 23
            // upvoters at 10 per page gives 3 pages, so 23 are requested and that reply has one
            // page.
            if (page > 1) {
                // request again with the total count so that all upvoters come in one page
                getUpVotesOfPost(total);
            } else {
                if (itemsArray != null && itemsArray.length() > 0) {
                    try {
                        for (int i = 0; i < itemsArray.length(); i++) {
                            UpvoteUsersModel usersModel = new UpvoteUsersModel();
                            JSONObject upObject = (JSONObject) itemsArray.get(i);
                            // A missing "amount" stops the loop in the catch below, keeping only
                            // the users read before it.
                            usersModel.amount = upObject.getInt("amount");
                            usersModel.re_upvoteAmount = 0;
                            usersModel.userModel = ParseUtility.userModel((JSONObject) upObject.get("user"));
                            aryUpvoteUsers.add(usersModel);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // The dialog opens only when at least one upvoter was read.
                if (aryUpvoteUsers.size() > 0) {
                    // isMe is true when the post's author username matches the "username"
                    // preference.
                    boolean isMe = aryPosts.get(mPosition).userModel.username.equals(Utility.getReadPref(mContext).getStringValue("username"));

                    Utility.showUpvoteUserDialog(mContext, aryUpvoteUsers, isMe, requireActivity().getSupportFragmentManager());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the post at mPosition with the copy fetched by getPostsFromID.
     */
    private void parseSelectPost(JSONObject result) {
        if (result == null)
            return;

        PostsModel postsModel = ParseUtility.postModel(result, TAG);
        // The animation state comes from the post's aryAniCommented flag, not from the server.
        postsModel.isAnimated = aryAniCommented.get(mPosition) == 1;

        aryPosts.set(mPosition, postsModel);

        // Only the list adapter is told; the grid picks up the change when it is bound again.
        if (postListAdapter != null)
            postListAdapter.notifyItemChanged(mPosition);
    }

    /**
     * Shows the muted status for one second, then removes every post by the muted user.
     */
    private void removeMutedUserPost() {
        ActionStatusDialog dialog = new ActionStatusDialog(mContext, getString(R.string.muted));

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.show();

        // The muted user's id is read from mPosition when the delay ends, not when the mute was
        // sent.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (dialog != null) {
                dialog.dismiss();
            }

            if (aryPosts == null)
                return;

            try {
                int mutedUserId = aryPosts.get(mPosition).userModel.id;
                // The loop runs from the end so a removal does not shift indexes it has still to
                // visit.
                for (int k = (aryPosts.size() - 1); k >= 0; k--) {
                    PostsModel postTemp = aryPosts.get(k);
                    if (postTemp.userModel.id == mutedUserId) {
                        aryPosts.remove(k);
                        // The same index is removed from aryPublicPosts and aryAniCommented, which
                        // relies on them being in the same order as aryPosts.
                        aryPublicPosts.remove(k);
                        aryAniCommented.remove(k);
                        if (postListAdapter != null)
                            postListAdapter.notifyItemRemoved(k);
                    }
                }
            } catch (Exception e) {
                MLog.e(TAG + "mutedUserPostRemove. exception : e=" + e.getMessage());
            }

        }, 1000);
    }

    /**
     * Adds the sent comment to the local post without fetching it from the server, so the count
     * shows the new comment at once.
     */
    private void addComment(String comment, int position) {
        // The comment model is built from the text alone by ParseUtility.commentsModel.
        CommentsModel comments = ParseUtility.commentsModel(mContext, comment);

        PostsModel postsModel = aryPosts.get(position);
        postsModel.aryComments.add(comments);
        postsModel.commentsCount++;

        aryPosts.set(position, postsModel);

        if (postListAdapter != null)
            postListAdapter.notifyItemChanged(position);
    }

    /**
     * Offers report or block for the post at pos; report opens ReportActivity, and block first
     * asks for confirmation.
     */
    private void onClickReport(int pos) {
        mPosition = pos;
        // The menu is stored in DashboardActivity.mAlertView, which onClickMoreAction checks so
        // only one menu is open at a time.
        DashboardActivity.mAlertView = new AlertView(mContext, null, new String[]{getString(R.string.report_as_inappropriate), getString(R.string.block)},
                (o, position) -> {
                    switch (position) {
                        case 0:
                            // A finished report is noticed later in onResume through
                            // Constants.g_isChanged and Constants.isReported.
                            Intent myIntent = new Intent(mContext, ReportActivity.class);
                            myIntent.putExtra("post_id", aryPosts.get(mPosition).id);
                            startActivity(myIntent);
                            ((Activity) mContext).overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
                            break;
                        // The block confirmation carries REQUEST_POST_BLOCK_POST as its type, so
                        // its first button calls postBlockPost.
                        case 1:
                            onClickMoreAlertVerticalDialog(getString(R.string.thanks_for_reporting_this_post), getString(R.string.report_post_message),
                                    getString(R.string.block), getString(R.string.cancel), R.color.colorMain, R.color.colorMain,
                                    REQUEST_POST_BLOCK_POST);
                            break;
                    }
                });
        DashboardActivity.mAlertView.show();
        DashboardActivity.mAlertView.setCancelable(true);
    }

    /**
     * Menu for the user's own post; posts not yet minted get an extra first entry, which moves
     * every later index up by one.
     */
    private void onClickMoreMyPostAction(PostsModel postsModel, int position) {
        if (postsModel == null) {
            MLog.e(TAG + ", onClickMoreMyPostAction : postsModel is null. just return!");
            return;
        }

        // In this menu the entry from the second array, Delete, is handled as index 7, right after
        // the seven ordinary entries; in the minted menu it is 6.
        if (!postsModel.isMintedCARA) {
            DashboardActivity.mAlertView = new AlertView(mContext, new String[]{getString(R.string.post_moremenu_minting_cara), getString(R.string.post_moremenu_help),
                    getString(R.string.post_moremenu_reply), getString(postsModel.isClickedFavorite ? R.string.post_moremenu_remove_favorite :
                    R.string.post_moremenu_add_favorite), getString(R.string.post_moremenu_share), getString(R.string.edit),
                    getString(R.string.view_engage)}, new String[]{getString(R.string.delete)},
                    (o, itemPosition) -> {
                        switch (itemPosition) {
                            case 0:
                                PibbleApplication.showToast(getString(R.string.msg_prepare_ing), Toast.LENGTH_SHORT);
                                break;
                            case 1:
                                onClickAskingHelp(position);
                                break;
                            case 2:
                                onClickViewAllComment(position, true);
                                break;
                            case 3:
                                onClickFavorite(postsModel.isClickedFavorite, position);
                                break;
                            case 4:
                                onClickShare(position);
                                break;
                            case 5:
                                Intent myIntent = new Intent(mContext, EditPostActivity.class);
                                myIntent.putExtra("selected_Post", postsModel.id);
                                startActivity(myIntent);
                                ((Activity) mContext).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                                break;
                            case 6:
                                Utility.showPromotionEngageDetailDialog(mContext, postsModel, requireActivity().getSupportFragmentManager());
                                break;
                            // reqPostDelete uses mPosition, which onClickMoreAction set before
                            // opening the menu.
                            case 7:
                                reqPostDelete();
                                break;
                        }
                    });
        } else {
            DashboardActivity.mAlertView = new AlertView(mContext, new String[]{getString(R.string.post_moremenu_help), getString(R.string.post_moremenu_reply),
                    getString(postsModel.isClickedFavorite ? R.string.post_moremenu_remove_favorite : R.string.post_moremenu_add_favorite),
                    getString(R.string.post_moremenu_share), getString(R.string.edit), getString(R.string.view_engage)}, new String[]{getString(R.string.delete)},
                    (o, itemPosition) -> {
                        switch (itemPosition) {
                            case 0:
                                onClickAskingHelp(position);
                                break;
                            case 1:
                                onClickViewAllComment(position, true);
                                break;
                            case 2:
                                onClickFavorite(postsModel.isClickedFavorite, position);
                                break;
                            case 3:
                                onClickShare(position);
                                break;
                            case 4:
                                Intent myIntent = new Intent(mContext, EditPostActivity.class);
                                myIntent.putExtra("selected_Post", postsModel.id);
                                startActivity(myIntent);
                                ((Activity) mContext).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                                break;
                            case 5:
                                Utility.showPromotionEngageDetailDialog(mContext, postsModel, requireActivity().getSupportFragmentManager());
                                break;
                            case 6:
                                reqPostDelete();
                                break;
                        }
                    });
        }
        // Both branches assign the menu, and it is shown as cancelable.
        if (DashboardActivity.mAlertView != null) {
            DashboardActivity.mAlertView.show();
            DashboardActivity.mAlertView.setCancelable(true);
        }
    }

    /**
     * Works out the commission for deleting the post at mPosition and opens the matching
     * confirmation or refusal.
     */
    void reqPostDelete() {
        PostsModel postsModel = null;
        int nAvailablePRB = 0;
        int nCommission = 0;
        // When mPosition is out of range both numbers stay 0, and the plain delete confirmation is
        // shown.
        if (aryPosts != null && mPosition >= 0 && mPosition < aryPosts.size()) {
            postsModel = aryPosts.get(mPosition);
            if (postsModel != null) {
                if (postsModel.userModel != null) {
                    nAvailablePRB = Utils.tryParseInt0(postsModel.userModel.available_PRB);
                }
                // Integer division: 25 upvotes make a commission of 12, and 1 upvote makes 0.
                nCommission = postsModel.upVoteAmount / 2;
            }
        }

        // With 5 available and a commission of 12 the refusal is shown; its type is empty, so its
        // button only closes the dialog.
        if (nAvailablePRB < nCommission) {
            onClickMoreAlertVerticalDialog(null, getString(R.string.insufficient_prb_for_deleting) + nCommission + " " + getString(R.string.prb), null,
                    getString(R.string.cancel), R.color.colorMain, R.color.colorMain, "");
        } else {
            // With no commission the plain confirmation is shown; otherwise the cost is shown, as
            // in "consume 12 PRB" built from the string resources.
            if (nCommission == 0)
                onClickMoreAlertHorizontalDialog(null, getString(R.string.delete_post), getString(R.string.cancel), getString(R.string.delete),
                        REQUEST_DELETE_POST);
            else {
                String strPRBString = getString(R.string.consume) + " " + nCommission + " " + getString(R.string.prb);
                onClickMoreAlertHorizontalDialog(getString(R.string.delete_post), strPRBString, getString(R.string.cancel), getString(R.string.delete),
                        REQUEST_DELETE_POST);
            }
        }
    }

    /**
     * Menu for another user's post; the second array holds Report and Mute, which take the indexes
     * after the ordinary entries.
     */
    private void onClickMoreOtherPostAction(PostsModel postsModel, int position) {
        if (postsModel == null) {
            MLog.e(TAG + ", onClickMoreMyPostAction : postsModel is null. just return!");
            return;
        }

        // Posts not yet minted get the extra first entry, so copy link, report and mute are 5, 6
        // and 7 here and 4, 5 and 6 in the other menu.
        if (!postsModel.isMintedCARA) {
            DashboardActivity.mAlertView = new AlertView(mContext, new String[]{getString(R.string.post_moremenu_minting_cara), getString(R.string.post_moremenu_help),
                    getString(R.string.post_moremenu_reply), getString(postsModel.isClickedFavorite ? R.string.post_moremenu_remove_favorite :
                    R.string.post_moremenu_add_favorite), getString(R.string.post_moremenu_share),
                    getString(R.string.copy_link)}, new String[]{getString(R.string.report),
                    getString(R.string.mute)},
                    (o, itemPosition) -> {
                        switch (itemPosition) {
                            case 0:
                                PibbleApplication.showToast(getString(R.string.msg_prepare_ing), Toast.LENGTH_SHORT);
                                break;
                            case 1:
                                onClickAskingHelp(position);
                                break;
                            case 2:
                                onClickViewAllComment(position, true);
                                break;
                            case 3:
                                onClickFavorite(postsModel.isClickedFavorite, position);
                                break;
                            case 4:
                                onClickShare(position);
                                break;
                            case 5:
                                // The share link is built from the post's uuid and placed on the
                                // clipboard as plain text labeled "url".
                                String uuidLink = BackendAPI.getSharePost(Utils.guardNull(postsModel.uuid));
                                ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                                ClipData clip = ClipData.newPlainText("url", uuidLink);
                                if (clipboard != null)
                                    clipboard.setPrimaryClip(clip);
                                break;
                            // mPosition already equals position here, since onClickMoreAction set
                            // it before opening the menu.
                            case 6:
                                onClickReport(mPosition);
                                break;
                            // The mute confirmation names the author and, on its action button,
                            // calls postUserMute with mPosition.
                            case 7:
                                onClickMoreAlertHorizontalDialog(getString(R.string.mute) + " " + aryPosts.get(mPosition).userModel.username +
                                        " ?", getString(R.string.unmute_message), getString(R.string.cancel), getString(R.string.mute_posts),
                                        REQUEST_POST_USER_MUTE);
                                break;
                        }
                    });
        } else {
            DashboardActivity.mAlertView = new AlertView(mContext, new String[]{getString(R.string.post_moremenu_help), getString(R.string.post_moremenu_reply),
                    getString(postsModel.isClickedFavorite ? R.string.post_moremenu_remove_favorite : R.string.post_moremenu_add_favorite),
                    getString(R.string.post_moremenu_share), getString(R.string.copy_link)}, new String[]{getString(R.string.report),
                    getString(R.string.mute)},
                    (o, itemPosition) -> {
                        switch (itemPosition) {
                            case 0:
                                onClickAskingHelp(position);
                                break;
                            case 1:
                                onClickViewAllComment(position, true);
                                break;
                            case 2:
                                onClickFavorite(postsModel.isClickedFavorite, position);
                                break;
                            case 3:
                                onClickShare(position);
                                break;
                            case 4:
                                String uuidLink = BackendAPI.getSharePost(Utils.guardNull(postsModel.uuid));
                                ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                                ClipData clip = ClipData.newPlainText("url", uuidLink);
                                if (clipboard != null)
                                    clipboard.setPrimaryClip(clip);
                                break;
                            case 5:
                                onClickReport(mPosition);
                                break;
                            case 6:
                                onClickMoreAlertHorizontalDialog(getString(R.string.mute) + " " + aryPosts.get(mPosition).userModel.username +
                                        " ?", getString(R.string.unmute_message), getString(R.string.cancel), getString(R.string.mute_posts),
                                        REQUEST_POST_USER_MUTE);
                                break;
                        }
                    });
        }

        if (DashboardActivity.mAlertView != null) {
            DashboardActivity.mAlertView.show();
            DashboardActivity.mAlertView.setCancelable(true);
        }
    }

    /**
     * Shows a vertical dialog; only its button 0 acts, and only when type is
     * REQUEST_POST_BLOCK_POST.
     */
    private void onClickMoreAlertVerticalDialog(String strMessage, String strDetails, String strNegative, String strPositive, int colorNegative, int colorPositive,
                                                String type) {
        AlertVerticalDialog alertVerticalDialog = new AlertVerticalDialog(mContext, strMessage, strDetails, strNegative, strPositive, colorNegative, colorPositive) {
            @Override
            public void onClickButton(int position) {
                // In the block confirmation the block label sits in the strNegative slot, so
                // button 0 is the one that blocks; any other button only closes the dialog.
                if (position == 0) {
                    if (type.equals(REQUEST_POST_BLOCK_POST)) {
                        postBlockPost(mPosition);
                    }
                }

                dismiss();
            }
        };

        if (alertVerticalDialog.getWindow() != null) {
            alertVerticalDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        alertVerticalDialog.show();
        alertVerticalDialog.setCancelable(true);
    }

    /**
     * Shows a horizontal dialog whose button 1, the strPositive slot, runs the mute or delete
     * named by type.
     */
    private void onClickMoreAlertHorizontalDialog(String strTitle, String strMessage, String strNegative, String strPositive, String type) {
        AlertHorizontalDialog alertHorizontalDialog = new AlertHorizontalDialog(mContext, strTitle, strMessage, strNegative, strPositive, R.color.colorMain, R.color.colorMain) {
            @Override
            public void onClickButton(int position) {
                // Button 0 is the cancel label in every call here, so it only dismisses.
                if (position == 1) {
                    switch (type) {
                        case REQUEST_POST_USER_MUTE:
                            postUserMute(mPosition);
                            break;
                        case REQUEST_DELETE_POST:
                            deletePost();
                            break;
                    }
                }

                dismiss();
            }
        };

        if (alertHorizontalDialog.getWindow() != null) {
            alertHorizontalDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        alertHorizontalDialog.show();
        alertHorizontalDialog.setCancelable(true);
    }

    /**
     * Refreshes shared state when the screen comes back from another activity or screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        // aryPublicPosts is static and may have been cleared or filled by another instance, so it
        // is rebuilt from this screen's posts.
        aryPublicPosts.clear();
        aryPublicPosts.addAll(aryPosts);

        // The post at mPosition is fetched again to pick up changes made elsewhere, such as
        // comments or upvotes; on the first resume the list is still empty and this is skipped.
        if (aryPosts != null && aryPosts.size() > mPosition)
            getPostsFromID(aryPosts.get(mPosition).id);

        // The flag is cleared at once so the report or order handling runs only once per change.
        if (Constants.g_isChanged) {
            Constants.g_isChanged = false;
            // After a report the post at mPosition is removed from the three lists once the status
            // has shown for 1.3 seconds.
            if (Constants.isReported) {
                Constants.isReported = false;

                ActionStatusDialog dialog = new ActionStatusDialog(mContext, getString(R.string.reported));

                if (dialog.getWindow() != null) {
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }
                dialog.show();

                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    dialog.dismiss();
                    aryPosts.remove(mPosition);
                    aryAniCommented.remove(mPosition);
                    aryPublicPosts.remove(mPosition);

                    if (postListAdapter != null)
                        postListAdapter.notifyItemRemoved(mPosition);
                }, 1300);
            } else if (Constants.isGoodsOrderCreated) {
                // After a goods order the thank-you dialog's button fetches the post at mPosition
                // again.
                Constants.isGoodsOrderCreated = false;
                AlertVerticalDialog alertVerticalDialog = new AlertVerticalDialog(mContext, getString(R.string.thank_you), getString(R.string.payment_successfull),
                        null, getString(R.string.ok), R.color.colorMain, R.color.colorMain) {
                    @Override
                    public void onClickButton(int position) {
                        if (aryPosts != null && aryPosts.size() > mPosition)
                            getPostsFromID(aryPosts.get(mPosition).id);
                        dismiss();
                    }
                };

                if (alertVerticalDialog.getWindow() != null) {
                    alertVerticalDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }
                alertVerticalDialog.show();
            }
        }
    }

    /**
     * Handles back, the two view tabs, the map and the tag follow button.
     */
    @Override
    public void onClick(View v) {
        if (v == img_back) {
            requireActivity().getSupportFragmentManager().popBackStack();
        } else if (v == img_gridTab) {
            onClickGrid();
        } else if (v == img_listTab) {
            onClickList();
        } else if (v == frame_map) {
            // The map click does nothing until a place reply has set placeModel, or when either
            // coordinate is empty or the text "null".
            if (placeModel == null || placeModel.lng.equals("") || placeModel.lng.equals("null") || placeModel.lat.equals("") || placeModel.lat.equals("null")) {
                return;
            }

            DashboardFragment.onClickAddTab(false, false, false);

            Fragment fragment = new DiscoverPlaceDetailsFragment();
            Bundle bundle = new Bundle();
            bundle.putString("place_title", placeModel.description);
            bundle.putString("lat", placeModel.lat);
            bundle.putString("lng", placeModel.lng);
            bundle.putBoolean("back_home", bHome);
            bundle.putBoolean("back_discover", bDiscover);
            bundle.putBoolean("back_profile", bProfile);
            bundle.putBoolean("back_ai", bAI);
            fragment.setArguments(bundle);
            requireActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frame_content, fragment, "pbbDiscoverPlaceDetailsFragment").addToBackStack(null).commit();
        } else if (v == linear_following) {
            // Follow or unfollow for the tag, chosen by isFollowing inside postTagFollow.
            postTagFollow();
        }
    }

    /**
     * Handles replies to every request sent with this fragment as listener.
     */
    @Override
    public void succeeded(JSONObject resultObj) {
        // Every response but a tag or place page (see postsListener) is routed by the value
        // requestType holds when the response arrives. Every other request method sets requestType
        // before it sends anything, so the string constants above must stay distinct.
        if (Utility.isLifeToken(mContext)) {
            // The token is live, so this reply belongs to the request named by requestType.
            switch (requestType) {
                case REQUEST_POST_UPVOTE:
                    // The post is fetched again so the server's totals replace the amount raised
                    // in postUpvote; getPostsFromID also sets requestType, so the next reply goes
                    // to parseSelectPost.
                    getPostsFromID(aryPosts.get(mPosition).id);

                    if (relative_upvote_done != null && mUpvoteDoneDialogParams != null) {
                        UpvoteDoneDialog upvoteDoneDialog = new UpvoteDoneDialog(mContext);
                        upvoteDoneDialog.setLayoutParams(mUpvoteDoneDialogParams);
                        relative_upvote_done.addView(upvoteDoneDialog);
                        // The success animation peaks at 0.5 scale, a little smaller than the 0.6
                        // shown when the upvote was sent.
                        Utility.scaleView(upvoteDoneDialog, 0f, 0.5f, 500);
                        new Handler(Looper.getMainLooper()).postDelayed(() -> {
                            Utility.scaleView(upvoteDoneDialog, 0.5f, 0f, 500);
                            new Handler().postDelayed(() -> relative_upvote_done.removeView(upvoteDoneDialog), 500);
                        }, 800);
                    }
                    break;
                case REQUEST_POST_USER_FOLLOW:
                    // Every post by the same author flips its follow state, so all their follow
                    // buttons agree.
                    for (int i = 0; i < aryPosts.size(); i++) {
                        if (aryPosts.get(i).userModel.username.equals(aryPosts.get(mPosition).userModel.username))
                            aryPosts.get(i).userModel.interactionStatusModel.isFollowing = !aryPosts.get(i).userModel.interactionStatusModel.isFollowing;
                    }
                    if (postListAdapter != null)
                        postListAdapter.notifyDataSetChanged();
                    break;
                case REQUEST_GET_POST_FROM_ID:
                    parseSelectPost(resultObj);
                    break;
                case REQUEST_GET_UPVOTE_OF_POST:
                    parseUpVotesOfPost(resultObj);
                    break;
                case REQUEST_PUT_COMMENT_POST:
                    // The text stored in commentMessage is added locally to the post at mPosition.
                    addComment(commentMessage, mPosition);
                    break;
                case REQUEST_POST_USER_MUTE:
                    removeMutedUserPost();
                    break;
                // The toggle matches the request: a post that was a favorite becomes not one, and
                // the reverse.
                case REQUEST_POST_FAVORITE_POST:
                    aryPosts.get(mPosition).isClickedFavorite = !aryPosts.get(mPosition).isClickedFavorite;
                    aryPosts.set(mPosition, aryPosts.get(mPosition));
                    postListAdapter.notifyItemChanged(mPosition);
                    break;
                // The post at mPosition is removed from the three lists after the blocked status
                // has shown for one second.
                case REQUEST_POST_BLOCK_POST:
                    ActionStatusDialog dialog = new ActionStatusDialog(mContext, getString(R.string.blocked));
                    if (dialog.getWindow() != null) {
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    }
                    dialog.show();
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        dialog.dismiss();

                        aryPosts.remove(mPosition);
                        aryAniCommented.remove(mPosition);
                        aryPublicPosts.remove(mPosition);

                        if (postListAdapter != null) {
                            postListAdapter.notifyItemRemoved(mPosition);
                        }
                    }, 1000);
                    break;
                // Flips isFollowing and restyles the button with the same styles parseTagResult
                // uses.
                case REQUEST_POST_TAG_FOLLOW:
                    if (isFollowing) {
                        linear_following.setBackground(AppCompatResources.getDrawable(mContext, R.drawable.linear_square_colormain_5));
                        txt_following.setText(String.format("# %s", getString(R.string.follow)));
                        txt_following.setTextColor(mContext.getColor(R.color.white));
                        isFollowing = false;
                    } else {
                        linear_following.setBackground(AppCompatResources.getDrawable(mContext, R.drawable.linear_square_appback_5_appbacksub3_05));
                        txt_following.setText(String.format("# %s", getString(R.string.following)));
                        txt_following.setTextColor(mContext.getColor(R.color.app_text_main));
                        isFollowing = true;
                    }
                    break;
                // The post at mPosition is removed from the three lists after the deleted status
                // has shown for one second.
                case REQUEST_DELETE_POST:
                    ActionStatusDialog deleteStatus = new ActionStatusDialog(mContext, getString(R.string.deleted));
                    if (deleteStatus.getWindow() != null) {
                        deleteStatus.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    }
                    deleteStatus.show();
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        deleteStatus.dismiss();

                        aryPosts.remove(mPosition);
                        aryAniCommented.remove(mPosition);
                        aryPublicPosts.remove(mPosition);

                        if (postListAdapter != null) {
                            postListAdapter.notifyItemRemoved(mPosition);
                        }
                    }, 1000);
                    break;
            }
        } else {
            // The token was not live, so this reply is taken as the refresh reply; the new token
            // is saved and the waiting request is sent again from the fields its method stored.
            Utility.saveRefreshToken(mContext, resultObj);

            // Each replay uses what the request method stored earlier: mPage for pages and the
            // upvoter size, mPosition for post actions, commentMessage and isFavorite.
            switch (requestType) {
                case REQUEST_GET_SEARCH_TAG_POST:
                    getSearchTagPosts(mItemTitle, mPage);
                    break;
                case REQUEST_GET_PLACE_POST:
                    getPlacePosts(mItemID, mPage);
                    break;
                case REQUEST_POST_UPVOTE:
                    postUpvote(mPosition);
                    break;
                case REQUEST_POST_USER_FOLLOW:
                    postUserFollow();
                    break;
                case REQUEST_PUT_COMMENT_POST:
                    putComment(mPosition, commentMessage);
                    break;
                case REQUEST_GET_UPVOTE_OF_POST:
                    getUpVotesOfPost(mPage);
                    break;
                case REQUEST_POST_USER_MUTE:
                    postUserMute(mPosition);
                    break;
                case REQUEST_POST_FAVORITE_POST:
                    postFavorite(isFavorite);
                    break;
                case REQUEST_POST_BLOCK_POST:
                    postBlockPost(mPosition);
                    break;
                case REQUEST_POST_TAG_FOLLOW:
                    postTagFollow();
                    break;
                case REQUEST_DELETE_POST:
                    deletePost();
                    break;
            }
        }
    }

    /**
     * Reports the error and, for an upvote, takes back the change postUpvote made before sending.
     */
    @Override
    public void failed(String msg, int errorCode) {
        if (progressBar != null)
            progressBar.setVisibility(View.GONE);

        // A 403 goes to the phone verification check; every other code shows the parsed message.
        if (errorCode == 403) {
            Utility.checkPhoneVerify((AppCompatActivity) mContext);
        } else {
            Utility.parseError((AppCompatActivity) mContext, msg);

            // The optimistic upvote is undone: 35 goes back to 25 and the post is marked not
            // upvoted.
            if (requestType.equals(REQUEST_POST_UPVOTE)) {
                PostsModel postsModel = aryPosts.get(mPosition);

                int amount = postsModel.upVoteAmount;
                postsModel.isUpVoted = false;
                // Counts below 10 are left as they are, so the amount never goes negative here;
                // only the flag is reset.
                if (amount >= 10)
                    postsModel.upVoteAmount = amount - 10;

                aryPosts.set(mPosition, postsModel);
                if (postListAdapter != null)
                    postListAdapter.notifyItemChanged(mPosition);
            }
        }
    }

    @Override
    public void succeedGetArray(JSONArray listArray) {
    }

    /**
     * Records a "profile_view" impression and opens the author's profile.
     */
    @Override
    public void onClickUserAvatar(int position) {
        PostsModel postsModel = aryPosts.get(position);
        // The promotion id is -1 for posts without a promotion; the impression gets the post id,
        // that id, a number (0 here and 10 for the double-tap upvote) and an action name, and is
        // stored through saveImpressionToSql.
        int id = postsModel.promotionModel != null ? postsModel.promotionModel.id : -1;
        ImpressionModel impressionModel = Utility.getImpressionFromPost(mContext, postsModel.id, id, 0, "profile_view");
        Utility.saveImpressionToSql(mContext, impressionModel);

        // The dashboard tab index is set to unknown before the profile is pushed.
        Constants.g_indexDashboardTab = Constants.DashboardTab_Unknown;
        DashboardFragment.onClickAddTab(false, false, false);

        Fragment fragment = new ProfileFirstFragment();
        Bundle bundle = new Bundle();
        bundle.putString("username", postsModel.userModel.username);
        bundle.putInt("userid", postsModel.userModel.id);
        bundle.putBoolean("back_home", bHome);
        bundle.putBoolean("back_discover", bDiscover);
        bundle.putBoolean("back_profile", bProfile);
        bundle.putBoolean("back_ai", bAI);
        fragment.setArguments(bundle);
        requireActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frame_content, fragment, "pbbProfileFirstFragment").addToBackStack(null).commit();
    }

    /**
     * Records a "following" impression, then follows or unfollows the author through
     * postUserFollow, which reads mPosition.
     */
    @Override
    public void onClickFollow(int pos) {
        mPosition = pos;

        PostsModel postsModel = aryPosts.get(mPosition);
        int id = postsModel.promotionModel != null ? postsModel.promotionModel.id : -1;
        ImpressionModel impressionModel = Utility.getImpressionFromPost(mContext, postsModel.id, id, 0, "following");
        Utility.saveImpressionToSql(mContext, impressionModel);
        postUserFollow();
    }

    /**
     * Opens the more menu for a post: the own-post menu when its author id matches the "id"
     * preference, the other-post menu otherwise.
     */
    @Override
    public void onClickMoreAction(int position) {
        // A tap while a menu is still showing is ignored, so two menus never stack.
        if (DashboardActivity.mAlertView != null && DashboardActivity.mAlertView.isShowing()) {
            MLog.h(TAG + ", onClickMoreAction mAlertView isShowing. just return!");
            return;
        }

        MLog.h(TAG + ", onClickMoreAction...");

        // Out-of-range positions are refused before mPosition is changed.
        if (aryPosts == null || position < 0 || position >= aryPosts.size()) {
            MLog.e(TAG + ", onClickMoreAction : aryPosts is null. or position is wrong! just return.");
            return;
        }

        mPosition = position;
        PostsModel postsModel = aryPosts.get(mPosition);

        if (postsModel == null) {
            MLog.e(TAG + ", onClickMoreAction : postsModel is null. just return.");
            return;
        }

        int id = postsModel.promotionModel != null ? postsModel.promotionModel.id : -1;
        ImpressionModel impressionModel = Utility.getImpressionFromPost(mContext, postsModel.id, id, 0, "impression");
        Utility.saveImpressionToSql(mContext, impressionModel);

        // Authorship is decided by numeric user id, not by username.
        if (postsModel.userModel.id == Utility.getReadPref(mContext).getIntValue("id"))
            onClickMoreMyPostAction(postsModel, position);
        else
            onClickMoreOtherPostAction(postsModel, position);
    }

    /**
     * Opens the full-size viewer for one media item, picking a plain or purchased source.
     */
    @Override
    public void onLongClickImageView(int position, int mediaPosition) {
        PostsModel postsModel = aryPosts.get(position);
        String strUrl;
        int id = postsModel.promotionModel != null ? postsModel.promotionModel.id : -1;
        ImpressionModel impressionModel = Utility.getImpressionFromPost(mContext, postsModel.id, id, 0, "collect");
        Utility.saveImpressionToSql(mContext, impressionModel);
        boolean bRotate = false;
        boolean bPurchased = false;

        // With an invoice, the s3ld source is used only when its status is "accepted", which also
        // marks the media as purchased.
        if (postsModel.invoiceModel != null) {
            if (!postsModel.invoiceModel.status.equals("accepted")) {
                strUrl = postsModel.aryMedia.get(mediaPosition).url;
            } else {
                strUrl = postsModel.aryMedia.get(mediaPosition).s3ld;
                bPurchased = true;
            }
        } else if (postsModel.userModel.id != Utility.getReadPref(mContext).getIntValue("id")) {
            // Without an invoice another user's post shows the plain url; the user's own post uses
            // s3ld only when it has a commerce model.
            strUrl = postsModel.aryMedia.get(mediaPosition).url;
        } else {
            if (postsModel.commerceModel == null) {
                strUrl = postsModel.aryMedia.get(mediaPosition).url;
            } else {
                strUrl = postsModel.aryMedia.get(mediaPosition).s3ld;
                bPurchased = true;
            }
        }

        // Landscape media asks the viewer to rotate: 1920 by 1080 sets bRotate, 1080 by 1920 does
        // not.
        if (postsModel.aryMedia.get(mediaPosition).width > postsModel.aryMedia.get(mediaPosition).height)
            bRotate = true;

        Intent myIntent = new Intent(mContext, LongClickImageViewActivity.class);
        myIntent.putExtra("image_path", strUrl);
        myIntent.putExtra("thumb_path", postsModel.aryMedia.get(mediaPosition).thumbnail);
        // This extra is a boolean that is true only for video/mp4 media.
        myIntent.putExtra("mime_type", postsModel.aryMedia.get(mediaPosition).mineType.equals("video/mp4"));
        myIntent.putExtra("media_width", postsModel.aryMedia.get(mediaPosition).width);
        myIntent.putExtra("media_height", postsModel.aryMedia.get(mediaPosition).height);
        myIntent.putExtra("is_purchased", bPurchased);
        myIntent.putExtra("is_rotate", bRotate);
        myIntent.putExtra("original_width", postsModel.aryMedia.get(mediaPosition).originalWidth);
        myIntent.putExtra("original_height", postsModel.aryMedia.get(mediaPosition).originalHeight);
        startActivity(myIntent);
        ((Activity) mContext).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Records an "up_vote" impression with the number 10 and upvotes the post.
     */
    @Override
    public void onDoubleClickImageView(RelativeLayout relative, LinearLayout.LayoutParams params, int position) {
        PostsModel postsModel = aryPosts.get(position);
        int id = postsModel.promotionModel != null ? postsModel.promotionModel.id : -1;
        ImpressionModel impressionModel = Utility.getImpressionFromPost(mContext, postsModel.id, id, 10, "up_vote");
        Utility.saveImpressionToSql(mContext, impressionModel);

        // These are kept so postUpvote and succeeded() can show the upvote animation inside the
        // tapped post.
        relative_upvote_done = relative;
        mUpvoteDoneDialogParams = params;

        postUpvote(position);
    }

    /**
     * Opens the create-promotion dialog for the post at position.
     */
    @Override
    public void onClickCreatePromotion(int position) {
        mPosition = position;
        PostsModel postsModel = aryPosts.get(mPosition);
        Utility.showCreatePromotionDialog(mContext, postsModel, requireActivity().getSupportFragmentManager());
    }

    /**
     * A promotion whose destination is "site" opens its url in a web view dialog; any other
     * destination opens the author's profile.
     */
    @Override
    public void onClickPromotionDetail(int position) {
        mPosition = position;
        PostsModel postsModel = aryPosts.get(mPosition);

        if (postsModel.promotionModel.destination.equals("site")) {
            ImpressionModel impressionModel = Utility.getImpressionFromPost(mContext, postsModel.id, postsModel.promotionModel.id, 0, "action_button_click");
            Utility.saveImpressionToSql(mContext, impressionModel);
            Utility.showWebViewDialog(mContext, postsModel.promotionModel.siteUrl, requireActivity().getSupportFragmentManager());
        } else {
            ImpressionModel impressionModel = Utility.getImpressionFromPost(mContext, postsModel.id, postsModel.promotionModel.id, 0, "profile_view");
            Utility.saveImpressionToSql(mContext, impressionModel);

            Constants.g_indexDashboardTab = Constants.DashboardTab_Unknown;
            DashboardFragment.onClickAddTab(false, false, false);

            Fragment fragment = new ProfileFirstFragment();
            Bundle bundle = new Bundle();
            bundle.putString("username", postsModel.userModel.username);
            bundle.putInt("userid", postsModel.userModel.id);
            bundle.putBoolean("back_home", bHome);
            bundle.putBoolean("back_discover", bDiscover);
            bundle.putBoolean("back_profile", bProfile);
            bundle.putBoolean("back_ai", bAI);
            fragment.setArguments(bundle);
            requireActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frame_content, fragment, "pbbProfileFirstFragment").addToBackStack(null).commit();
        }
    }

    /**
     * Opens the funding detail dialog for the post at position.
     */
    @Override
    public void onClickFunding(int position) {
        mPosition = position;
        PostsModel postsModel = aryPosts.get(mPosition);
        Utility.showFundingDetailDialog(mContext, postsModel, false, requireActivity().getSupportFragmentManager());
    }

    /**
     * The author opens the goods list; another user gets the goods dialog while the order id is
     * the text "null", and otherwise the goods chat with the author.
     */
    @Override
    public void OnClickGoods(int position) {
        mPosition = position;
        PostsModel postsModel = aryPosts.get(position);

        if (postsModel.userModel.id == Utility.getReadPref(mContext).getIntValue("id")) {
            Intent myIntent = new Intent(mContext, ChatDigitalGoodsListActivity.class);
            myIntent.putExtra("post_id", postsModel.id);
            myIntent.putExtra("goods_title", postsModel.goodsModel.title);
            startActivity(myIntent);
            ((Activity) mContext).overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
        } else {
            if (postsModel.goodsModel.goodsOrderId.equals("null"))
                Utility.showGoodsDialog(mContext, postsModel, requireActivity().getSupportFragmentManager());
            else if (postsModel.userModel.id != Utility.getReadPref(mContext).getIntValue("id")) {
                Intent myIntent = new Intent(mContext, ChatChatRoomActivity.class);
                myIntent.putExtra("target", "pbbHomeMainFeedFragment");
                myIntent.putExtra("type", "goods");
                myIntent.putExtra("post_id", postsModel.id);
                myIntent.putExtra("username", postsModel.userModel.username);
                startActivity(myIntent);
                ((Activity) mContext).overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
            }
        }
    }

    /**
     * Records a click, then the creator opens the goods list; others open the chat once their
     * invoice is "accepted", and otherwise the digital goods dialog.
     */
    @Override
    public void OnClickDigitalGoods(int position, boolean isCreator) {
        mPosition = position;
        PostsModel postsModel = aryPosts.get(mPosition);
        int id = postsModel.promotionModel != null ? postsModel.promotionModel.id : -1;
        ImpressionModel impressionModel = Utility.getImpressionFromPost(mContext, postsModel.id, id, 0, "action_button_click");
        Utility.saveImpressionToSql(mContext, impressionModel);

        if (isCreator) {
            Intent myIntent = new Intent(mContext, ChatDigitalGoodsListActivity.class);
            myIntent.putExtra("post_id", postsModel.id);
            myIntent.putExtra("goods_title", postsModel.commerceModel.name);
            startActivity(myIntent);
            ((Activity) mContext).overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
        } else {
            if (postsModel.invoiceModel != null) {
                if (postsModel.invoiceModel.status.equals("accepted")) {
                    Intent myIntent = new Intent(mContext, ChatChatRoomActivity.class);
                    myIntent.putExtra("target", "pbbHomeMainFeedFragment");
                    myIntent.putExtra("type", "digital_goods");
                    myIntent.putExtra("post_id", postsModel.id);
                    myIntent.putExtra("username", aryPosts.get(position).userModel.username);
                    startActivity(myIntent);
                    ((Activity) mContext).overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
                } else {
                    Utility.showDigitalGoodsDialog(mContext, postsModel, requireActivity().getSupportFragmentManager());
                }
            } else {
                Utility.showDigitalGoodsDialog(mContext, postsModel, requireActivity().getSupportFragmentManager());
            }
        }
    }

    /**
     * Opens the upvote amount screen; the new totals are picked up in onResume, which fetches the
     * post at mPosition again.
     */
    @Override
    public void onClickUpVote(int position) {
        mPosition = position;
        PostsModel postsModel = aryPosts.get(position);
        int id = postsModel.promotionModel != null ? postsModel.promotionModel.id : -1;
        ImpressionModel impressionModel = Utility.getImpressionFromPost(mContext, postsModel.id, id, 0, "action_button_click");
        Utility.saveImpressionToSql(mContext, impressionModel);

        Intent myIntent = new Intent(mContext, UpvoteSetAmountPostActivity.class);
        myIntent.putExtra("post_id", postsModel.id);
        myIntent.putExtra("promotion_id", id);
        myIntent.putExtra("upvote", postsModel.isUpVoted);
        myIntent.putExtra("target", "post_upvote");
        startActivity(myIntent);
        ((Activity) mContext).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Asks for upvoters 10 at a time; parseUpVotesOfPost asks again with the total when there is
     * more than one page.
     */
    @Override
    public void onClickUpvoteUserPopUp(int position) {
        mPosition = position;

        getUpVotesOfPost(10);
    }

    /**
     * Opens the existing help chat when the post has one, otherwise the dialog that starts one.
     */
    @Override
    public void onClickAskingHelp(int position) {
        mPosition = position;
        PostsModel postsModel = aryPosts.get(mPosition);

        if (postsModel.askingHelpModel != null) {
            Intent myIntent = new Intent(mContext, AskingHelpChatActivity.class);
            myIntent.putExtra("id", postsModel.askingHelpModel.id);
            startActivity(myIntent);
            ((Activity) mContext).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        } else
            Utility.showAskingHelpDialog(mContext, postsModel, requireActivity().getSupportFragmentManager());
    }

    /**
     * Records a click and toggles the favorite, passing the post's current state to postFavorite.
     */
    @Override
    public void onClickFavorite(boolean isFav, int position) {
        mPosition = position;
        PostsModel postsModel = aryPosts.get(mPosition);
        int id = postsModel.promotionModel != null ? postsModel.promotionModel.id : -1;
        ImpressionModel impressionModel = Utility.getImpressionFromPost(mContext, postsModel.id, id, 0, "action_button_click");
        Utility.saveImpressionToSql(mContext, impressionModel);

        postFavorite(isFav);
    }

    /**
     * Opens the place screen for the post's place; posts without a place, or with an empty or
     * "null" coordinate, are ignored.
     */
    @Override
    public void onClickPlace(int position) {
        mPosition = position;
        PostsModel postsModel = aryPosts.get(mPosition);

        if (postsModel.placeModel == null)
            return;

        if (postsModel.placeModel.lng.equals("") || postsModel.placeModel.lng.equals("null") || postsModel.placeModel.lat.equals("")
                || postsModel.placeModel.lat.equals("null")) {
            return;
        }

        DashboardFragment.onClickAddTab(false, false, false);

        Fragment fragment = new DiscoverPlaceDetailsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("place_title", postsModel.placeModel.description);
        bundle.putString("lat", postsModel.placeModel.lat);
        bundle.putString("lng", postsModel.placeModel.lng);
        bundle.putBoolean("back_home", bHome);
        bundle.putBoolean("back_discover", bDiscover);
        bundle.putBoolean("back_profile", bProfile);
        bundle.putBoolean("back_ai", bAI);
        fragment.setArguments(bundle);
        requireActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frame_content, fragment, "pbbDiscoverPlaceDetailsFragment").addToBackStack(null).commit();
    }

    /**
     * Records a "tag" impression and pushes a new tag screen for the clicked tag.
     */
    @Override
    public void onClickTag(String tag, int postion) {
        PostsModel postsModel = aryPosts.get(postion);
        int id = postsModel.promotionModel != null ? postsModel.promotionModel.id : -1;
        ImpressionModel impressionModel = Utility.getImpressionFromPost(mContext, postsModel.id, id, 0, "tag");
        Utility.saveImpressionToSql(mContext, impressionModel);

        DashboardFragment.onClickAddTab(false, false, false);

        Fragment fragment = new DiscoverItemDetailFragment();
        Bundle bundle = new Bundle();
        // The post id travels as item_post_id, so a follow sent from the new screen carries it as
        // mSelectPostID.
        bundle.putInt("item_post_id", aryPosts.get(postion).id);
        bundle.putString("item_title", Utility.getStringWithoutFirstCharacter(tag));
        bundle.putString("item_posts_type", "tag");
        bundle.putBoolean("back_home", bHome);
        bundle.putBoolean("back_discover", bDiscover);
        bundle.putBoolean("back_profile", bProfile);
        bundle.putBoolean("back_ai", bAI);
        fragment.setArguments(bundle);
        requireActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frame_content, fragment, TAG).addToBackStack(null).commit();
    }

    /**
     * Records a click and opens the comment screen with the post's details; isOpenKeyboard is
     * passed through as "keyboard_status".
     */
    @Override
    public void onClickViewAllComment(int position, boolean isOpenKeyboard) {
        mPosition = position;
        PostsModel postsModel = aryPosts.get(position);
        int id = postsModel.promotionModel != null ? postsModel.promotionModel.id : -1;
        ImpressionModel impressionModel = Utility.getImpressionFromPost(mContext, postsModel.id, id, 0, "action_button_click");
        Utility.saveImpressionToSql(mContext, impressionModel);
        Intent myIntent = new Intent(mContext, CommentActivity.class);
        myIntent.putExtra("post_id", postsModel.id);
        myIntent.putExtra("post_description", postsModel.caption);
        myIntent.putExtra("post_userAvatar", postsModel.userModel.avatar);
        myIntent.putExtra("post_username", postsModel.userModel.username);
        myIntent.putExtra("post_Created", postsModel.createdAt);
        myIntent.putExtra("keyboard_status", isOpenKeyboard);
        myIntent.putExtra("post_userAvatarTemp", postsModel.userModel.avatarTemp);
        myIntent.putExtra("post_comment_count", postsModel.commentsCount);
        startActivity(myIntent);
        ((Activity) mContext).overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
    }

    /**
     * Shares the post's link through the share helper after checking the index and the model.
     */
    @Override
    public void onClickShare(int position) {
        if (aryPosts == null || position < 0 || position >= aryPosts.size()) {
            MLog.e(TAG + ", onClickShare aryPosts is null or position=" + position + ", aryPosts.size()=" + (aryPosts == null ? 0 : aryPosts.size()));
            return;
        }

        PostsModel postsModel = aryPosts.get(position);
        if (postsModel == null) {
            MLog.e(TAG + ", onClickShare postsModel is null");
            return;
        }

        String uuidLink = BackendAPI.getSharePost(postsModel.uuid);
        Utility.shareTextAction(mContext, uuidLink, getString(R.string.pibble), getString(R.string.share_via));
    }

    /**
     * Records an impression and opens the post list screen scrolled to the tapped grid position.
     */
    @Override
    public void onGridItemClick(View view, int position) {
        PostsModel postsModel = aryPosts.get(position);
        int id = postsModel.promotionModel != null ? postsModel.promotionModel.id : -1;
        ImpressionModel impressionModel = Utility.getImpressionFromPost(mContext, postsModel.id, id, 0, "impression");
        Utility.saveImpressionToSql(mContext, impressionModel);

        DashboardFragment.onClickAddTab(false, false, false);

        Fragment fragment = new PostListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("activity_type", "discover_detail");

        // Place lists are marked for the post list screen.
        if (mItemType.equals("place"))
            bundle.putString("discover_detail", "discover_detail_place");

        // mItemID here is the server's tag or place id once a page reply has been parsed.
        bundle.putInt("item_id", mItemID);
        bundle.putBoolean("is_scroll", true);
        bundle.putInt("scroll_position", position);
        bundle.putBoolean("back_home", bHome);
        bundle.putBoolean("back_discover", bDiscover);
        bundle.putBoolean("back_profile", bProfile);
        bundle.putBoolean("back_ai", bAI);
        fragment.setArguments(bundle);
        requireActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frame_content, fragment, "pbbPostListFragment").addToBackStack(null).commit();
    }

    /**
     * Opens the profile of a comment's author with the same back flags.
     */
    @Override
    public void onClickCommentUserAvatar(UserModel userModel) {
        Constants.g_indexDashboardTab = Constants.DashboardTab_Unknown;
        DashboardFragment.onClickAddTab(false, false, false);

        Fragment fragment = new ProfileFirstFragment();
        Bundle bundle = new Bundle();
        bundle.putString("username", userModel.username);
        bundle.putInt("userid", userModel.id);
        bundle.putBoolean("back_home", bHome);
        bundle.putBoolean("back_discover", bDiscover);
        bundle.putBoolean("back_profile", bProfile);
        bundle.putBoolean("back_ai", bAI);
        fragment.setArguments(bundle);
        requireActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frame_content, fragment, "pbbProfileFirstFragment").addToBackStack(null).commit();
    }

    /**
     * Stores the position and text for the reply and the replay, records a "comment" impression,
     * then sends the comment.
     */
    @Override
    public void onClickSendComment(String comment, int position) {
        mPosition = position;
        commentMessage = comment;

        PostsModel postsModel = aryPosts.get(mPosition);
        int id = postsModel.promotionModel != null ? postsModel.promotionModel.id : -1;
        ImpressionModel impressionModel = Utility.getImpressionFromPost(mContext, postsModel.id, id, 0, "comment");
        Utility.saveImpressionToSql(mContext, impressionModel);

        putComment(position, comment);
    }

    /**
     * These three listener callbacks have no work on this screen.
     */
    @Override
    public void onHideWallet() {
    }

    @Override
    public void onHideKeyboard() {
    }

    @Override
    public void onAnimationComment(int position) {
    }

    /**
     * Places a marker at the place's coordinates and centers the camera on it.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // placeModel is set in initView before getMapAsync is called, so it is present here; only
        // the coordinate text is checked.
        if (placeModel.lng.equals("") || placeModel.lng.equals("null") || placeModel.lat.equals("") || placeModel.lat.equals("null")) {
            return;
        }

        // Both coordinates are parsed from the strings the screen received as arguments.
        double dLat = Utils.tryParseDouble0(placeModel.lat), dLng = Utils.tryParseDouble0(placeModel.lng);

        LatLng location = new LatLng(dLat, dLng);
        googleMap.addMarker(new MarkerOptions()
                .position(location)
                .title("")
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_location_red)));

        // The camera is moved to the marker without changing the zoom.
        googleMap.moveCamera(CameraUpdateFactory.newLatLng(location));
    }
}
