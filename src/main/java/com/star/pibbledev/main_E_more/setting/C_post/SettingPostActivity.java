/*
 * Shows the signed-in user's funding, promotion or commerce posts in one scrolling list, chosen by
 * the "activity_type" extra, with a tab strip that switches the server-side filter. Each tab
 * change clears the list and loads page 1, and scrolling to the end loads later pages; list
 * replies go to postsListener, which appends posts whose id is not already listed. Row actions
 * from the adapter (follow, favorite, upvote, mute, block, comment, delete, promotion pause or
 * close) record the row index in mPosition and the kind in requestType, then send a request whose
 * reply comes back to this activity's own succeeded or failed. When the access token is not live,
 * a token refresh is sent instead, and its reply replays the remembered request from those same
 * saved fields. onResume reloads or removes the last touched row when another screen has raised
 * the shared Constants flags.
 */
package com.star.pibbledev.main_E_more.setting.C_post;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bigkoo.alertview.AlertView;
import com.gigamole.navigationtabstrip.NavigationTabStrip;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.star.pibbledev.A_PIBBLE_BASE.BaseActivity;
import com.star.pibbledev.A_PIBBLE_BASE.PibbleApplication;
import com.star.pibbledev.A_base.Globals;
import com.star.pibbledev.R;
import com.star.pibbledev.chatroom.activity.ChatChatRoomActivity;
import com.star.pibbledev.chatroom.activity.ChatDigitalGoodsListActivity;
import com.star.pibbledev.main_A_home.HomeMainFeedListener;
import com.star.pibbledev.main_A_home.HomeMainFeedParams;
import com.star.pibbledev.main_A_home.asking.AskingHelpChatActivity;
import com.star.pibbledev.main_A_home.comments.CommentActivity;
import com.star.pibbledev.main_A_home.editPost.EditPostActivity;
import com.star.pibbledev.main_A_home.imageDetail.LongClickImageViewActivity;
import com.star.pibbledev.main_A_home.report.ReportActivity;
import com.star.pibbledev.main_A_home.upvote.UpvoteSetAmountPostActivity;
import com.star.pibbledev.main_B_discover.activity.DiscoverItemDetailActivity;
import com.star.pibbledev.main_B_discover.activity.DiscoverPlaceDetailsActivity;
import com.star.pibbledev.main_C_add.createPost.mediaPicker.PhotoPickerActivity;
import com.star.pibbledev.main_D_profile.activity.ProfileFirstActivity;
import com.star.pibbledev.main_D_profile.fragment.ProfileSecondFragment;
import com.star.pibbledev.main_E_more.setting.C_post.promotion.SettingPromotionsInsightActivity;
import com.star.pibbledev.main_E_more.setting.C_post.promotion.SettingPromotionsSupporterListActivity;
import com.star.pibbledev.post.PostListAdapter;
import com.star.pibbledev.services.global.Constants;
import com.star.pibbledev.services.global.ParseUtility;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.global.customView.EndlessRecyclerViewScrollListener;
import com.star.pibbledev.services.global.customView.alertview.ActionStatusDialog;
import com.star.pibbledev.services.global.customView.alertview.AlertHorizontalDialog;
import com.star.pibbledev.services.global.customView.alertview.AlertVerticalDialog;
import com.star.pibbledev.services.global.customView.alertview.UpvoteDoneDialog;
import com.star.pibbledev.services.global.model.CommentsModel;
import com.star.pibbledev.services.global.model.MediaModel;
import com.star.pibbledev.services.global.model.PostsModel;
import com.star.pibbledev.services.global.model.UpvoteUsersModel;
import com.star.pibbledev.services.global.model.UserModel;
import com.star.pibbledev.services.network.BackendAPI;
import com.star.pibbledev.services.network.RequestListener;
import com.star.pibbledev.services.network.ServerRequest;
import com.star.pibbledev.utils.MLog;
import com.star.pibbledev.utils.Utils;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the list adapter's row listener and as the network listener for every request except
 * list pages whose token is live. Because one requestType field routes all replies here, a reply
 * is handled as whichever request was started last.
 */
public class SettingPostActivity extends BaseActivity implements View.OnClickListener, RequestListener, HomeMainFeedListener {

    /**
     * Used as a prefix in log lines and passed to ParseUtility.postModel when a post is parsed.
     */
    public static final String TAG = "pbbDiscoverItemDetailFragment";

    /**
     * These three types are set only when a list page has to wait for a token refresh, so
     * succeeded can replay that page load with the saved mPage and filter.
     */
    private static final String REQUEST_GET_USER_POSTS = "request_get_user_posts";
    private static final String REQUEST_GET_PROMOTION_POSTS = "request_get_promotion_posts";
    private static final String REQUEST_GET_FUNDING_POSTS = "request_get_funding_posts";

    /**
     * Row action types; each is stored in requestType before its request is sent and selects both
     * the success handling and the replay after a token refresh.
     */
    private static final String REQUEST_POST_FOLLOW_USER = "request_post_follow_user";
    private static final String REQUEST_GET_USERS_UPVOTE = "request_get_users_upvote";
    private static final String REQUEST_POST_FAVORITE = "request_post_favorite";
    private static final String REQUEST_POST_UPVOTE = "request_post_upvote";
    private static final String REQUEST_POST_USER_MUTE = "request_post_user_mute";
    private static final String REQUEST_POST_BLOCK_POST = "request_post_block_post";

    private static final String REQUEST_PUT_COMMENT = "request_put_comment";
    private static final String REQUEST_DELETE_POST = "request_delete_post";
    private static final String REQUEST_GET_SELECT_POST = "request_get_select_post";

    /**
     * REQUEST_PUT_PROMOTION_STATUE serves both the pause and the resume menu entries, and its
     * value is also the flag the confirmation dialog switches on.
     */
    private static final String REQUEST_DELETE_PROMOTION = "request_delete_promotion";
    private static final String REQUEST_PUT_PROMOTION_STATUE = "request_put_promotion_pause";

    /**
     * Kind of the most recent request routed to this activity. It stays null until a row action or
     * a token refresh sets it.
     */
    private String requestType;

    /**
     * Answers the list pages, which leave requestType alone unless a token refresh is needed, so a
     * page and a follow or favorite request in flight together each get their own reply.
     */
    private final RequestListener postsListener = new RequestListener() {
        // A list page arrives here while the token is live; the HUD shown by the page request is
        // hidden before the posts are appended.
        @Override
        public void succeeded(JSONObject jsonObject) {
            hideHUD();
            parsePostsArray(jsonObject);
        }

        @Override
        public void succeedGetArray(JSONArray jsonArray) {
        }

        // A failed page only hides the HUD and shows the parsed error; the list keeps whatever
        // rows it already had.
        @Override
        public void failed(String error, int error_code) {
            hideHUD();
            Utility.parseError(SettingPostActivity.this, error);
        }
    };

    /**
     * Endpoint for the commerce list, switched between BackendAPI.myGoods and
     * BackendAPI.myPurchased by the commerce tabs and passed to getUserPosts.
     */
    String mServerURL;
    /**
     * Screen mode. "type_commerce" is replaced by "type_my_goods" or "type_my_purchased" so the
     * empty-state switch in parsePostsArray can pick the right view; a missing extra becomes
     * "null", which matches no case and loads nothing.
     */
    String activityType;
    /**
     * Page last requested, kept as text so a page load postponed by a token refresh asks for the
     * same page again.
     */
    String mPage;

    /**
     * Filter sent with funding pages: "active", "ended" or "donated", set by
     * FundingTabBerListener.
     */
    String fundingAction;
    /**
     * Filter sent with promotion pages: "active", "paused" or "close", set by
     * PromotionTabBerListener.
     */
    String promotionAction;

    /**
     * Id of the post requested by getSelectPosts, kept so the request can be replayed after a
     * token refresh.
     */
    int mPostId;
    /**
     * Row index of the most recent row action. Many request and success paths read this field
     * instead of a parameter, so it must point at the intended row when those run.
     */
    int mPosition;

    ImageButton img_back;

    TextView txt_noPurchasedItem;
    TextView txt_title;
    TextView txt_empty;
    LinearLayout linear_noCommerce;
    Button btn_createCommerce;

    /**
     * aryPosts and aryAniCommented are parallel lists: every add and remove in this class changes
     * both at the same index, and aryAniCommented holds 1 for a row whose comment animation has
     * run, otherwise 0.
     */
    ArrayList<PostsModel> aryPosts = new ArrayList<>();
    ArrayList<Integer> aryAniCommented = new ArrayList<>();
    ArrayList<UpvoteUsersModel> aryUpvoteUsers = new ArrayList<>();

    /**
     * Post whose action menu was opened last; deletePost sends this post's id.
     */
    PostsModel mPostModel;
    /**
     * Action sheet currently or last shown; back presses and new menu taps check it so two sheets
     * are not stacked.
     */
    AlertView mAlertView;


    RecyclerView recyclerview;
    PostListAdapter postListAdapter;

    ImageLoader imageLoader;

    NavigationTabStrip tab_bar;


    /**
     * Set by onDoubleClickImageView from the tapped row; postUpvote sends nothing unless both are
     * non-null, and uses them to place the animated confirmation view.
     */
    LinearLayout.LayoutParams mUpvoteDoneDialogParams;
    RelativeLayout relative_upvoteDone;

    /**
     * Last favorite direction passed to onClickFavorite, true meaning remove; replayed after a
     * token refresh.
     */
    boolean isFavorite;
    /**
     * Text of the comment being sent, used to replay putComment and to add the comment locally
     * once the server accepts it.
     */
    String commentMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_post);
        setLightStatusBar();

        img_back = findViewById(R.id.img_back);
        img_back.setOnClickListener(this);

        txt_title = findViewById(R.id.txt_title);
        txt_noPurchasedItem = findViewById(R.id.txt_noPurchasedItem);
        txt_empty = findViewById(R.id.txt_empty);
        linear_noCommerce = findViewById(R.id.linear_noCommerce);

        btn_createCommerce = findViewById(R.id.btn_createCommerce);
        btn_createCommerce.setOnClickListener(this);

        tab_bar = findViewById(R.id.tab_bar);
        // The empty-state views start hidden; parsePostsArray shows the right one once a reply
        // leaves the list empty.
        txt_noPurchasedItem.setVisibility(View.GONE);
        linear_noCommerce.setVisibility(View.GONE);
        txt_empty.setVisibility(View.GONE);

        // The view cache of 20 rows and high-quality drawing cache keep recently scrolled rows
        // built while the user scrolls back and forth.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerview = findViewById(R.id.recyclerview);
        recyclerview.setLayoutManager(linearLayoutManager);
        recyclerview.setItemAnimator(new DefaultItemAnimator());
        recyclerview.setItemViewCacheSize(20);
        recyclerview.setDrawingCacheEnabled(true);
        recyclerview.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        // A missing extra is turned into the text "null" because a switch on a null String throws
        // NullPointerException.
        activityType = getIntent().getStringExtra("activity_type");
        if (activityType == null)
            activityType = "null";

        imageLoader = ImageLoader.getInstance();
        // Each mode sets the title, tab titles, tab listener, adapter and endless-scroll listener,
        // then loads page 1 with its first tab's filter. The adapter and scroll listener are
        // attached before the first load so the reply's notifyItemRangeInserted reaches a bound
        // adapter.
        switch (activityType)
        {
            case "type_funding":
                txt_title.setText(getString(R.string.funding));
                txt_empty.setText(getString(R.string.no_active_funding));
                // The funding empty text drops any compound drawable the layout gives it and
                // removes the padding reserved for one.
                txt_empty.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
                txt_empty.setCompoundDrawablePadding(0);
                fundingAction = "active";
                tab_bar.setTitles(getString(R.string.active), getString(R.string.ended), getString(R.string.backer));
                tab_bar.setTabIndex(0, true);
                tab_bar.setOnTabStripSelectedIndexListener(new FundingTabBerListener());

                // The adapter is built on the same aryPosts and aryAniCommented that this class
                // mutates and notifies. Funding and promotions pass true as the first boolean,
                // commerce passes false.
                postListAdapter = new PostListAdapter(SettingPostActivity.this, aryPosts, aryAniCommented, SettingPostActivity.this, imageLoader, true, false);
                recyclerview.setAdapter(postListAdapter);
                recyclerview.addOnScrollListener(new FundingRecyclerViewListener((LinearLayoutManager)recyclerview.getLayoutManager()));
                getFundingPosts(fundingAction, 1);
                break;
            case "type_promotions":
                txt_title.setText(getString(R.string.promotions));
                txt_empty.setText(getString(R.string.no_active_promotion));
                promotionAction = "active";
                tab_bar.setTitles(getString(R.string.active), getString(R.string.promotion_pause), getString(R.string.promotion_closed));
                tab_bar.setTabIndex(0, true);
                tab_bar.setOnTabStripSelectedIndexListener(new PromotionTabBerListener());

                postListAdapter = new PostListAdapter(SettingPostActivity.this, aryPosts, aryAniCommented, SettingPostActivity.this, imageLoader, true, false);
                recyclerview.setAdapter(postListAdapter);
                recyclerview.addOnScrollListener(new PromotionRecyclerViewListener((LinearLayoutManager)recyclerview.getLayoutManager()));
                getPromotionPosts(promotionAction, 1);
                break;
            case "type_commerce":
                txt_title.setText(getString(R.string.commerce));
                // Commerce opens on its first tab, so the mode and endpoint start as "my goods".
                activityType = "type_my_goods";
                mServerURL = BackendAPI.myGoods;
                tab_bar.setTitles(getString(R.string.my_goods), getString(R.string.my_purchased));
                tab_bar.setTabIndex(0, true);
                tab_bar.setOnTabStripSelectedIndexListener(new CommerceTabBarListener());

                postListAdapter = new PostListAdapter(SettingPostActivity.this, aryPosts, aryAniCommented, SettingPostActivity.this, imageLoader, false, false);
                recyclerview.setAdapter(postListAdapter);
                recyclerview.addOnScrollListener(new CommerceRecyclerViewListener((LinearLayoutManager)recyclerview.getLayoutManager()));
                getUserPosts("1");
                break;
        }
    }

    /**
     * Loads one commerce page of 15 posts from mServerURL. Offline it returns without showing the
     * HUD or any message. mPage is saved before the token check so that a refresh reply can replay
     * the same page.
     */
    private void getUserPosts(String page)
    {
        if (Utility.isOnNetwork(this)) {

            showHUD();
            mPage = page;

            // With a live token the page reply goes to postsListener and requestType is left
            // alone; otherwise only the refresh is sent and succeeded replays this call.
            if (Utility.isLifeToken(this)) {
                String access_token = Utility.getReadPref(this).getStringValue("access_token");
                ServerRequest.getSharedServerRequest().getUserPosts(postsListener, this, access_token, mPage, String.valueOf(15), "", mServerURL);
            } else {
                requestType = REQUEST_GET_USER_POSTS;
                Utility.requestRefreshToken(SettingPostActivity.this, this);
            }
        }
    }

    /**
     * Fetches one post by id so its row can be replaced. requestType is set before the token check
     * because both the post reply and a refresh reply arrive at this.succeeded.
     */
    private void getSelectPosts(int postId)
    {
        if (Utility.isOnNetwork(this)) {
            mPostId = postId;
            requestType = REQUEST_GET_SELECT_POST;

            if (Utility.isLifeToken(this)) {
                String access_token = Utility.getReadPref(this).getStringValue("access_token");
                ServerRequest.getSharedServerRequest().getPostFromId(this, this, access_token, mPostId);
            } else {
                Utility.requestRefreshToken(SettingPostActivity.this, this);
            }
        }
    }

    /**
     * Same flow as getUserPosts for promotion pages, with the filter taken from the action
     * argument and the page number stored as text in mPage.
     */
    private void getPromotionPosts(String action, int page)
    {
        if (Utility.isOnNetwork(this)) {

            showHUD();
            mPage = String.valueOf(page);

            if (Utility.isLifeToken(this)) {
                String access_token = Utility.getReadPref(this).getStringValue("access_token");
                ServerRequest.getSharedServerRequest().getPromotionList(postsListener, this, access_token, action, mPage);
            } else {
                requestType = REQUEST_GET_PROMOTION_POSTS;
                Utility.requestRefreshToken(SettingPostActivity.this, this);
            }
        }
    }

    /**
     * Same flow for funding pages. For example, the first load sends action "active" with page
     * "1", and a scroll-triggered load sends the scroll listener's page plus one.
     */
    private void getFundingPosts(String action, int page)
    {
        if (Utility.isOnNetwork(this)) {

            showHUD();
            mPage = String.valueOf(page);

            if (Utility.isLifeToken(this)) {
                String access_token = Utility.getReadPref(this).getStringValue("access_token");
                ServerRequest.getSharedServerRequest().getFundingList(postsListener, this, access_token, action, mPage);
            } else {
                requestType = REQUEST_GET_FUNDING_POSTS;
                Utility.requestRefreshToken(SettingPostActivity.this, this);
            }
        }
    }

    /**
     * Follows or unfollows the row's author, choosing the verb from the row's current isFollowing.
     * The list is not changed here; succeeded flips the flag on every row by that author once the
     * server accepts.
     */
    private void postFollowUser(int position)
    {
        if (Utility.isOnNetwork(this)) {

            mPosition = position;
            requestType = REQUEST_POST_FOLLOW_USER;

            if (Utility.isLifeToken(this)) {

                String accessToken = Utility.getReadPref(SettingPostActivity.this).getStringValue("access_token");

                if (aryPosts.get(position).userModel.interactionStatusModel.isFollowing) {
                    ServerRequest.getSharedServerRequest().postUserFollow(SettingPostActivity.this, SettingPostActivity.this, accessToken, aryPosts.get(position).userModel.username, "unfollow");
                } else {
                    ServerRequest.getSharedServerRequest().postUserFollow(SettingPostActivity.this, SettingPostActivity.this, accessToken, aryPosts.get(position).userModel.username, "follow");
                }

            } else {
                Utility.requestRefreshToken(this, this);
            }
        }
    }

    /**
     * Asks for the users who upvoted the post at mPosition, with amount as the number of entries
     * requested. parseUsersUpvote calls this again with the full total when the reply spans more
     * than one page.
     */
    private void getUsersUpVote(int amount)
    {
        if (Utility.isOnNetwork(this)) {

            requestType = REQUEST_GET_USERS_UPVOTE;

            if (Utility.isLifeToken(this)) {

                String accessToken = Utility.getReadPref(SettingPostActivity.this).getStringValue("access_token");
                ServerRequest.getSharedServerRequest().getUpVotesOfPost(this, this, accessToken, aryPosts.get(mPosition).id, amount);
            } else {
                Utility.requestRefreshToken(this, this);
            }
        }
    }

    /**
     * Sends a favorite removal when isUnFavorite is true and a favorite add otherwise. The row's
     * isClickedFavorite is toggled only in succeeded, so a failed request leaves the row
     * unchanged.
     */
    private void postFavorite(boolean isUnFavorite, int position)
    {
        if (Utility.isOnNetwork(this)) {

            requestType = REQUEST_POST_FAVORITE;
            if (Utility.isLifeToken(this)) {
                String accessToken = Utility.getReadPref(this).getStringValue("access_token");

                if (isUnFavorite) {
                    ServerRequest.getSharedServerRequest().deleteFavoritePost(SettingPostActivity.this, SettingPostActivity.this, accessToken, aryPosts.get(position).id);
                } else {
                    ServerRequest.getSharedServerRequest().postFavoritePost(SettingPostActivity.this, SettingPostActivity.this, accessToken, aryPosts.get(position).id);
                }
            } else {
                Utility.requestRefreshToken(SettingPostActivity.this, this);
            }
        }
    }

    /**
     * Double-tap upvote with a fixed amount of 10. It runs only when the row anchor views are set,
     * the stored "value_pgb" truncates to more than 10, and the post is not yet upvoted; otherwise
     * nothing is sent and no message is shown.
     */
    private void postUpvote(int position)
    {
        if (Utility.isOnNetwork(this)) {

            mPosition = position;
            requestType = REQUEST_POST_UPVOTE;

            if (Utility.isLifeToken(this)) {

                PostsModel postModel = aryPosts.get(mPosition);

                String valuePGB = Utility.getReadPref(this).getStringValue("value_pgb");
                // Example: "25.7" parses to 25.7, truncates to 25 and passes; "10" gives 10 and
                // does not.
                if (relative_upvoteDone != null && mUpvoteDoneDialogParams != null && valuePGB != null && (int) Utils.tryParseFloat0(valuePGB) > 10) {
                    if (!postModel.isUpVoted) {

                        String accessToken = Utility.getReadPref(this).getStringValue("access_token");
                        ServerRequest.getSharedServerRequest().postUpvote(SettingPostActivity.this, SettingPostActivity.this, accessToken, postModel.id, 10);

                        // The row is updated optimistically before any reply: an amount of 30
                        // becomes 40 and the heart is set. failed takes the 10 back if the server
                        // rejects the upvote.
                        int upvoteCount = postModel.upVoteAmount;
                        postModel.isUpVoted = true;
                        postModel.upVoteAmount = upvoteCount + 10;

                        aryPosts.set(mPosition, postModel);
                        if (postListAdapter != null) postListAdapter.notifyItemChanged(mPosition);

                        // The confirmation view grows from scale 0 to 0.6 over 500 ms, starts
                        // shrinking after 800 ms over another 500 ms, and is removed from the row
                        // container 500 ms after that, about 1.8 seconds in all.
                        UpvoteDoneDialog upvoteDoneDialog = new UpvoteDoneDialog(this);
                        upvoteDoneDialog.setLayoutParams(mUpvoteDoneDialogParams);
                        relative_upvoteDone.addView(upvoteDoneDialog);

                        Utility.scaleView(upvoteDoneDialog, 0.0f, 0.6f, 500);

                        new Handler().postDelayed(() -> {
                            Utility.scaleView(upvoteDoneDialog, 0.6f, 0f, 500);
                            new Handler().postDelayed(() -> relative_upvoteDone.removeView(upvoteDoneDialog), 500);
                        }, 800);
                    }
                }
            } else {
                Utility.requestRefreshToken(SettingPostActivity.this, this);
            }
        }
    }

    /**
     * Mutes the author of the row at mPosition by user id. On success removeMutedUserPost removes
     * every row by that author.
     */
    private void postUserMute(int position)
    {
        if (Utility.isOnNetwork(this)) {

            mPosition = position;
            requestType = REQUEST_POST_USER_MUTE;

            if (Utility.isLifeToken(this)) {
                int blockedID = aryPosts.get(mPosition).userModel.id;
                String accessToken = Utility.getReadPref(this).getStringValue("access_token");
                ServerRequest.getSharedServerRequest().postUserMute(SettingPostActivity.this, SettingPostActivity.this, accessToken, blockedID, true);
            } else {
                Utility.requestRefreshToken(SettingPostActivity.this, this);
            }
        }
    }

    /**
     * Blocks one post. Callers pass mPosition, which the success handler also reads to find the
     * row to remove.
     */
    private void postFeedBlock(int position)
    {
        if (Utility.isOnNetwork(this)) {

            requestType = REQUEST_POST_BLOCK_POST;

            if (Utility.isLifeToken(this)) {
                String accessToken = Utility.getReadPref(this).getStringValue("access_token");
                ServerRequest.getSharedServerRequest().postBlockPost(SettingPostActivity.this, SettingPostActivity.this, accessToken, aryPosts.get(position).id);
            } else {
                Utility.requestRefreshToken(SettingPostActivity.this, this);
            }
        }
    }

    /**
     * Posts the comment on the row at mPosition; the caller stores the same text in commentMessage
     * so success and replay can use it.
     */
    private void putComment(String comment)
    {
        if (Utility.isOnNetwork(this)) {

            requestType = REQUEST_PUT_COMMENT;
            if (Utility.isLifeToken(this)) {
                String accessToken = Utility.getReadPref(SettingPostActivity.this).getStringValue("access_token");
                ServerRequest.getSharedServerRequest().putCommentPost(SettingPostActivity.this, SettingPostActivity.this, accessToken, aryPosts.get(mPosition).id, comment);
            } else {
                Utility.requestRefreshToken(SettingPostActivity.this, this);
            }
        }
    }

    /**
     * Sends only the promotion id of the row at mPosition; the same call is used by both the pause
     * and the resume menu entries. On success the row is removed, since it no longer matches the
     * current tab's filter.
     */
    private void putPromotionStatue()
    {
        if (Utility.isOnNetwork(this)) {

            requestType = REQUEST_PUT_PROMOTION_STATUE;

            if (Utility.isLifeToken(this)) {
                String accessToken = Utility.getReadPref(this).getStringValue("access_token");
                ServerRequest.getSharedServerRequest().putPromotionStatue(SettingPostActivity.this, SettingPostActivity.this, accessToken, aryPosts.get(mPosition).promotionModel.id);
            } else {
                Utility.requestRefreshToken(SettingPostActivity.this, this);
            }
        }
    }

    /**
     * Deletes the post saved in mPostModel by onClickMoreAction, not the row at mPosition; the row
     * itself is removed in succeeded after the status dialog.
     */
    private void deletePost()
    {
        if (Utility.isOnNetwork(this)) {

            requestType = REQUEST_DELETE_POST;

            if (Utility.isLifeToken(this)) {
                String accessToken = Utility.getReadPref(SettingPostActivity.this).getStringValue("access_token");
                ServerRequest.getSharedServerRequest().deletePost(SettingPostActivity.this, SettingPostActivity.this, accessToken, mPostModel.id);
            } else {
                Utility.requestRefreshToken(SettingPostActivity.this, this);
            }
        }
    }

    /**
     * The row is removed as soon as the close request is sent, without waiting for the reply;
     * succeeded has no case for this type, so a reply changes nothing further.
     */
    private void deletePromotion()
    {
        if (Utility.isOnNetwork(this)) {

            requestType = REQUEST_DELETE_PROMOTION;

            if (Utility.isLifeToken(this)) {

                String accessToken = Utility.getReadPref(this).getStringValue("access_token");
                ServerRequest.getSharedServerRequest().deletePromotion(SettingPostActivity.this, SettingPostActivity.this, accessToken, aryPosts.get(mPosition).promotionModel.id);

                aryPosts.remove(mPosition);
                aryAniCommented.remove(mPosition);
                postListAdapter.notifyItemRemoved(mPosition);

                // When the last row goes, the tab's empty message appears.
                if (aryPosts.size() == 0 && txt_empty.getVisibility() == View.GONE) txt_empty.setVisibility(View.VISIBLE);
            } else {
                Utility.requestRefreshToken(this, this);
            }
        }
    }

    /**
     * Appends one page of posts to the list and then shows the mode's empty-state view if the list
     * is still empty. A null reply returns at once, leaving the empty state untouched.
     */
    private void parsePostsArray(JSONObject jsonObject)
    {
        if (jsonObject == null) {
            return;
        }

        // preSize marks where this page starts: with 15 rows already listed and 12 new posts
        // added, rows 15 to 26 are announced as inserted.
        int preSize = aryPosts.size();
        int itemRefreshedCount = 0;

        try {

            JSONArray postsArray = jsonObject.optJSONArray("items");
            if (postsArray != null && postsArray.length() > 0) {

                for (int i = 0; i < postsArray.length(); i++) {

                    try {
                        JSONObject objPost = (JSONObject) postsArray.get(i);

                        boolean objExist = false;
                        // Ids are compared only with rows that were listed before this page, so a
                        // post already shown from an earlier page is skipped.
                        for (int j = 0; j < preSize; j++) {
                            if (aryPosts.get(j).id == objPost.optInt("id")) {
                                objExist = true;
                            }
                        }

                        if (!objExist) {
                            // Posts that fail to parse or have an id of 0 or less are skipped
                            // without adding a row.
                            PostsModel postsModel = ParseUtility.postModel(objPost, TAG);
                            if (postsModel != null && postsModel.id > 0) {

                                // Pre-load the media images into the image loader.
                                if (postsModel.aryMedia != null && postsModel.aryMedia.size() > 0) {
                                    for (int j = 0; j < postsModel.aryMedia.size(); j++) {

                                        String mediaUrl = "";

                                        MediaModel mediaModel = postsModel.aryMedia.get(j);
                                        if (mediaModel != null) {
                                            // For a video the poster frame is preloaded rather
                                            // than the video file.
                                            mediaUrl = mediaModel.mineType.equals("video/mp4") ? mediaModel.poster : mediaModel.url;
                                        }

                                        if (imageLoader != null) {
                                            imageLoader.loadImage(mediaUrl, new SimpleImageLoadingListener() {
                                                @Override
                                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                                    super.onLoadingComplete(imageUri, view, loadedImage);
                                                }
                                            });
                                        }
                                    }
                                } else {
                                    MLog.h(TAG + ", media array is empty! poistId=" + postsModel.id);
                                }

                                // A zero is added beside every new post so the two lists keep the
                                // same length and index.
                                aryPosts.add(postsModel);
                                aryAniCommented.add(0);
                                itemRefreshedCount++;

                                // Every row whose comment animation has already run gets
                                // isAnimated set, so a reparsed or reloaded row does not animate
                                // again.
                                for (int j = 0; j < aryPosts.size(); j++) {
                                    PostsModel model = aryPosts.get(j);
                                    Integer aniCommented = aryAniCommented.get(j);
                                    if (model == null || aniCommented == null) continue;
                                    if (aniCommented == 1) {
                                        model.isAnimated = true;
                                        aryPosts.set(j, model);
                                    }
                                }
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (postListAdapter != null) {
                    postListAdapter.notifyItemRangeInserted(preSize, itemRefreshedCount);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Empty-state choice for a list that is still empty: "my goods" shows the create-goods
        // panel, "my purchased" shows the no-purchase text, and funding or promotions show
        // txt_empty.
        if (aryPosts.size() == 0) {
            switch (activityType) {
                case "type_my_goods":
                    txt_noPurchasedItem.setVisibility(View.GONE);
                    linear_noCommerce.setVisibility(View.VISIBLE);
                    break;
                case "type_my_purchased":
                    txt_noPurchasedItem.setVisibility(View.VISIBLE);
                    linear_noCommerce.setVisibility(View.GONE);
                    break;
                case "type_funding":
                case "type_promotions":
                    if (txt_empty.getVisibility() == View.GONE) txt_empty.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    /**
     * Shows the upvoter list dialog for the post at mPosition. The list is cleared first so only
     * this reply's users appear.
     */
    private void parseUsersUpvote(JSONObject jsonObject) {

        aryUpvoteUsers.clear();
        if (jsonObject == null) {
            return;
        }

        JSONArray userArray = jsonObject.optJSONArray("items");
        JSONObject pageObject = jsonObject.optJSONObject("pagination");
        if (pageObject != null) {

            // Example: total 23 over 3 pages triggers getUsersUpVote(23); that reply has one page
            // and falls through to parsing and the dialog.
            int totalCount = pageObject.optInt("total");
            int pageCount = pageObject.optInt("pages");

            // Reload everything on one page when the result is split over several pages.
            if (pageCount > 1) {
                getUsersUpVote(totalCount);
                return;
            }
        }

        if (userArray != null && userArray.length() > 0) {

            try {

                // A parse error stops the loop but keeps the users read so far, and those are
                // still shown.
                UpvoteUsersModel localUser;
                for (int i = 0; i < userArray.length(); i++) {

                    localUser = new UpvoteUsersModel();

                    JSONObject objLocal = (JSONObject) userArray.get(i);
                    localUser.amount = objLocal.getInt("amount");
                    localUser.re_upvoteAmount = 0;
                    localUser.userModel = ParseUtility.userModel((JSONObject) objLocal.get("user"));

                    aryUpvoteUsers.add(localUser);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // The dialog opens only when there is at least one upvoter; isSameUser tells it whether
        // the post belongs to the stored username.
        if (aryUpvoteUsers.size() > 0) {
            String postUsername = aryPosts.get(mPosition).userModel.username;
            String username = Utility.getReadPref(this).getStringValue("username");
            boolean isSameUser = postUsername.equals(username);

            Utility.showUpvoteUserDialog(SettingPostActivity.this, aryUpvoteUsers, isSameUser, getSupportFragmentManager());
        }
    }

    /**
     * Replaces the row at mPosition with a freshly parsed copy of the post and carries over its
     * comment-animation flag so the row does not animate again.
     */
    private void parseSelectPost(JSONObject jsonObject)
    {
        if (jsonObject == null) {
            return;
        }

        PostsModel postsModel = ParseUtility.postModel(jsonObject, TAG);

        postsModel.isAnimated = aryAniCommented.get(mPosition) == 1;

        aryPosts.set(mPosition, postsModel);
        if (postListAdapter != null) postListAdapter.notifyItemChanged(mPosition);
    }

    /** Removes the post's row at the index it holds now; a post that has left the list is skipped. */
    private void removePostRow(PostsModel post) {
        int index = aryPosts.indexOf(post);
        if (index >= 0) {
            aryPosts.remove(index);
            aryAniCommented.remove(index);
            postListAdapter.notifyItemRemoved(index);
        }
    }

    /**
     * Shows the "muted" status for one second, then removes every row by the muted author.
     */
    private void removeMutedUserPost() {

        final ActionStatusDialog custom_dialog = new ActionStatusDialog(SettingPostActivity.this, getString(R.string.muted));
        if (custom_dialog.getWindow() != null) custom_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        custom_dialog.show();

        // The muted user is taken from the row at mPosition now, before the 1-second delay.
        final int mutedUserId = mPosition < aryPosts.size() ? aryPosts.get(mPosition).userModel.id : -1;
        new Handler().postDelayed(() -> {
            if (custom_dialog != null) {
                custom_dialog.dismiss();
            }

            if (aryPosts == null) {
                return;
            }

            try {

                // Every post by the muted user is removed.

                for (int i = (aryPosts.size() - 1); i >= 0; i--) {

                    if (aryPosts.get(i).userModel.id == mutedUserId) {
                        aryPosts.remove(i);
                        aryAniCommented.remove(i);
                        if (postListAdapter != null) postListAdapter.notifyItemRemoved(i);
                    }
                }

            } catch (Exception e) {
                MLog.e(TAG + "mutedUserPostRemove. exception : e=" + e.getMessage());
            }
        }, 1000);
    }

    /**
     * Adds the sent comment to the row locally and raises its count by one, so the row shows it
     * without reloading the post.
     */
    private void addComment(String comment, int position) {

        CommentsModel commentsModel = ParseUtility.commentsModel(SettingPostActivity.this, comment);

        PostsModel postsModel = aryPosts.get(position);
        postsModel.aryComments.add(commentsModel);
        postsModel.commentsCount = postsModel.commentsCount + 1;

        aryPosts.set(position, postsModel);
        if (postListAdapter != null) postListAdapter.notifyItemChanged(position);
    }

    /**
     * Second-level menu for another user's post: report opens ReportActivity, and block asks for
     * confirmation before postFeedBlock. A finished report is handled in onResume through
     * Constants.isReported.
     */
    private void selectReportAction(int position)
    {
        mPosition = position;
        final String[] actionList = new String[]{getString(R.string.report_as_inappropriate), getString(R.string.block)};
        // Menu indexes run through the first string array and then the second; with the first
        // array null, report is 0 and block is 1.
        mAlertView = new com.bigkoo.alertview.AlertView(this, null, actionList, (o, menuPosition) -> {
            switch (menuPosition) {
                case 0: {
                    Intent reportIntent = new Intent(SettingPostActivity.this, ReportActivity.class);
                    reportIntent.putExtra("post_id", aryPosts.get(mPosition).id);
                    startActivity(reportIntent);
                    overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
                    break;
                }
                case 1:
                    onClickMoreAlertVerticalDialog(getString(R.string.thanks_for_reporting_this_post), getString(R.string.report_post_message), getString(R.string.block), getString(R.string.cancel), R.color.colorMain, R.color.colorMain, REQUEST_POST_BLOCK_POST);
                    break;
            }
        });
        mAlertView.show();
        mAlertView.setCancelable(true);
    }

    /**
     * Builds the promotion menu from the promotion's state: a closed promotion offers insight
     * only; a paused one offers resume, close and insight; an active one offers pause, close and
     * insight. Resume and pause both confirm into putPromotionStatue, and close confirms into
     * deletePromotion.
     */
    private void onClickMorePromotionAction(PostsModel postModel)
    {
        if (postModel.promotionModel.isClosed) {
            final String[] actionList = new String[]{getString(R.string.insight)};
            mAlertView = new com.bigkoo.alertview.AlertView(this, actionList, null, (o, position) -> {
                switch (position) {
                    case 0: {
                        Intent insightIntent = new Intent(SettingPostActivity.this, SettingPromotionsInsightActivity.class);
                        insightIntent.putExtra("id", postModel.promotionModel.id);
                        startActivity(insightIntent);
                        overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
                        break;
                    }
                }
            });
        } else {

            if (postModel.promotionModel.isPaused) {

                final String[] actionList = new String[]{getString(R.string.resume), getString(R.string.close), getString(R.string.insight)};
                mAlertView = new com.bigkoo.alertview.AlertView(this, actionList, null, (o, position) -> {
                    switch (position) {
                        case 0:
                            onClickMoreAlertHorizontalDialog(null, getString(R.string.promotion_resume_message), getString(R.string.cancel), getString(R.string.ok), REQUEST_PUT_PROMOTION_STATUE);
                            break;
                        case 1: {
                            onClickMoreAlertHorizontalDialog(null, getString(R.string.promotion_close_message), getString(R.string.cancel), getString(R.string.ok), REQUEST_DELETE_PROMOTION);
                            break;
                        }
                        case 2: {
                            Intent insightIntent = new Intent(SettingPostActivity.this, SettingPromotionsInsightActivity.class);
                            insightIntent.putExtra("id", postModel.promotionModel.id);
                            startActivity(insightIntent);
                            overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
                            break;
                        }
                    }
                });

            } else {

                final String[] actionList = new String[]{getString(R.string.pause), getString(R.string.close), getString(R.string.insight)};
                mAlertView = new com.bigkoo.alertview.AlertView(this, actionList, null, (o, position) -> {
                    switch (position) {
                        case 0:
                            onClickMoreAlertHorizontalDialog(null, getString(R.string.promotion_pause_message), getString(R.string.cancel), getString(R.string.ok), REQUEST_PUT_PROMOTION_STATUE);
                            break;
                        case 1:
                            onClickMoreAlertHorizontalDialog(null, getString(R.string.promotion_close_message), getString(R.string.cancel), getString(R.string.ok), REQUEST_DELETE_PROMOTION);
                            break;
                        case 2: {
                            Intent insightIntent = new Intent(SettingPostActivity.this, SettingPromotionsInsightActivity.class);
                            insightIntent.putExtra("id", postModel.promotionModel.id);
                            startActivity(insightIntent);
                            overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
                            break;
                        }
                    }
                });
            }
        }

        mAlertView.show();
        mAlertView.setCancelable(true);
    }

    /**
     * Funding menu: the supporter list is opened for the post id, and the raised-amount dialog is
     * told the funding is active for the "active" and "ended" tabs but not for "donated".
     */
    private void onclickMoreFundingAction(PostsModel postsModel)
    {
        final String[] actionList = new String[]{getString(R.string.supporter), getString(R.string.raised)};
        mAlertView = new com.bigkoo.alertview.AlertView(SettingPostActivity.this, actionList, null, (o, position) -> {
            switch (position) {
                case 0: {
                    Intent intent = new Intent(SettingPostActivity.this, SettingPromotionsSupporterListActivity.class);
                    intent.putExtra("id", postsModel.id);
                    startActivity(intent);
                    overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
                    break;
                }
                case 1:
                    boolean isActive = fundingAction.equals("active") || fundingAction.equals("ended");
                    Utility.showFundingDetailDialog(SettingPostActivity.this, postsModel, isActive, getSupportFragmentManager());
                    break;
            }
        });

        mAlertView.show();
        mAlertView.setCancelable(true);
    }

    /**
     * Menu for the user's own post. When the post is not minted, an extra first entry shows a
     * not-ready toast and every later index moves up by one, so delete is 7 in that layout and 6
     * in the other.
     */
    private void onClickMoreMyPostAction(PostsModel postModel, int position) {

        if (postModel == null) {
            MLog.e(TAG + ", onClickMoreMyPostAction : postsModel is null. just return!");
            return;
        }

        if (!postModel.isMintedCARA) {

            mAlertView = new com.bigkoo.alertview.AlertView(this, new String[]{
                    getString(R.string.post_moremenu_minting_cara),
                    getString(R.string.post_moremenu_help),
                    getString(R.string.post_moremenu_reply),
                    postModel.isClickedFavorite ? getString(R.string.post_moremenu_remove_favorite) : getString(R.string.post_moremenu_add_favorite),
                    getString(R.string.post_moremenu_share),
                    getString(R.string.edit),
                    getString(R.string.view_engage)
            }, new String[] { getString(R.string.delete) }, (o, menuPosition) -> {
                switch (menuPosition) {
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
                        onClickFavorite(postModel.isClickedFavorite, position);
                        break;
                    case 4:
                        onClickShare(position);
                        break;
                    case 5: {
                        Intent intent = new Intent(SettingPostActivity.this, EditPostActivity.class);
                        intent.putExtra("selected_Post", postModel.id);
                        startActivity(intent);
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        break;
                    }
                    case 6: {
                        Utility.showPromotionEngageDetailDialog(this, postModel, getSupportFragmentManager());
                        break;
                    }
                    case 7:
                        reqPostDelete();
                        break;
                }
            });
        } else {

            mAlertView = new com.bigkoo.alertview.AlertView(this, new String[]{
                    getString(R.string.post_moremenu_help),
                    getString(R.string.post_moremenu_reply),
                    postModel.isClickedFavorite ? getString(R.string.post_moremenu_remove_favorite) : getString(R.string.post_moremenu_add_favorite),
                    getString(R.string.post_moremenu_share),
                    getString(R.string.edit),
                    getString(R.string.view_engage)
            }, new String[] { getString(R.string.delete) }, (o, menuPosition) -> {
                switch (menuPosition) {
                    case 0:
                        onClickAskingHelp(position);
                        break;
                    case 1:
                        onClickViewAllComment(position, true);
                        break;
                    case 2:
                        onClickFavorite(postModel.isClickedFavorite, position);
                        break;
                    case 3:
                        onClickShare(position);
                        break;
                    case 4: {
                        Intent intent = new Intent(SettingPostActivity.this, EditPostActivity.class);
                        intent.putExtra("selected_Post", postModel.id);
                        startActivity(intent);
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        break;
                    }
                    case 5: {
                        Utility.showPromotionEngageDetailDialog(this, postModel, getSupportFragmentManager());
                        break;
                    }
                    case 6:
                        reqPostDelete();
                        break;
                }
            });
        }

        if (mAlertView != null) {
            mAlertView.show();
            mAlertView.setCancelable(true);
        }
    }

    /**
     * Works out the deletion cost for the row at mPosition and opens the matching dialog. If
     * mPosition is out of range, cost and balance both stay 0 and the plain confirmation is shown.
     */
    void reqPostDelete() {
        PostsModel model;
        int postOwnedPRB = 0, needDeletePRB = 0;
        if (aryPosts != null &&
                mPosition >= 0 && mPosition < aryPosts.size() &&
                (model = aryPosts.get(mPosition)) != null) {

            // Balance is the post owner's available_PRB parsed as a whole number, 0 when the user
            // model is missing or the text does not parse.
            postOwnedPRB = model.userModel != null ? Utils.tryParseInt0(model.userModel.available_PRB) : 0;

            // Deleting costs half of the upvote amount the post has received.
            needDeletePRB = model.upVoteAmount / 2;
        }

        // Example: 25 upvotes cost 12; a balance of 10 gives the insufficient dialog, whose empty
        // flag makes every button only dismiss. One upvote costs 0 and gives the plain
        // confirmation; 40 upvotes with a balance of 30 show a confirmation that 20 will be
        // consumed.
        if (postOwnedPRB < needDeletePRB) {
            onClickMoreAlertVerticalDialog(null, String.format(Locale.KOREA, "%s%d %s",
                    getString(R.string.insufficient_prb_for_deleting),
                    needDeletePRB, getString(R.string.pib)),
                    null, getString(R.string.cancel),
                    R.color.colorMain, R.color.colorMain, "");
        } else if (needDeletePRB == 0) {
            onClickMoreAlertHorizontalDialog(null, getString(R.string.delete_post), getString(R.string.cancel), getString(R.string.delete), REQUEST_DELETE_POST);
        } else {
            String msg = String.format(Locale.KOREA, "%s %d %s",
                    getString(R.string.consume), needDeletePRB, getString(R.string.prb));

            onClickMoreAlertHorizontalDialog(getString(R.string.delete_post),
                    msg,
                    getString(R.string.cancel),
                    getString(R.string.delete),
                    REQUEST_DELETE_POST);
        }
    }

    /**
     * Menu for another user's post; as in the own-post menu, the not-minted layout adds a leading
     * not-ready entry and shifts all other indexes by one.
     */
    private void onClickMoreOtherPostAction(PostsModel postsModel, int position)
    {
        if (postsModel == null) {
            MLog.e(TAG + ", onClickMoreMyPostAction : postsModel is null. just return!");
            return;
        }

        if (!postsModel.isMintedCARA) {
            mAlertView = new com.bigkoo.alertview.AlertView(this,
                    new String[]{getString(R.string.post_moremenu_minting_cara), getString(R.string.post_moremenu_help), getString(R.string.post_moremenu_reply), postsModel.isClickedFavorite ? getString(R.string.post_moremenu_remove_favorite) : getString(R.string.post_moremenu_add_favorite), getString(R.string.post_moremenu_share), getString(R.string.copy_link)},
                    new String[]{getString(R.string.report), getString(R.string.mute)},
                    (o, menuPosition) -> {
                        switch (menuPosition) {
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
                            case 5: {
                                // The share URL is built from the post's uuid, passed through
                                // Utils.guardNull so a missing uuid does not reach
                                // BackendAPI.getSharePost as null.
                                String postUrl = BackendAPI.getSharePost(Utils.guardNull(postsModel.uuid));
                                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                ClipData clip = ClipData.newPlainText("url", postUrl);
                                if (clipboard != null) clipboard.setPrimaryClip(clip);
                                break;
                            }
                            case 6:
                                selectReportAction(mPosition);
                                break;
                            case 7:
                                // The mute confirmation names the author of the row at mPosition
                                // and, when confirmed, calls postUserMute.
                                onClickMoreAlertHorizontalDialog(String.format("%s %s?", getString(R.string.mute), aryPosts.get(mPosition).userModel.username), getString(R.string.unmute_message), getString(R.string.cancel), getString(R.string.mute_posts), REQUEST_POST_USER_MUTE);
                                break;
                        }
                    });
        } else {
            mAlertView = new com.bigkoo.alertview.AlertView(this,
                    new String[]{getString(R.string.post_moremenu_help), getString(R.string.post_moremenu_reply), postsModel.isClickedFavorite ? getString(R.string.post_moremenu_remove_favorite) : getString(R.string.post_moremenu_add_favorite), getString(R.string.post_moremenu_share), getString(R.string.copy_link)},
                    new String[]{getString(R.string.report), getString(R.string.mute)},
                    (o, menuPosition) -> {
                        switch (menuPosition) {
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
                            case 4: {
                                String postUrl = BackendAPI.getSharePost(Utils.guardNull(postsModel.uuid));
                                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                ClipData clip = ClipData.newPlainText("url", postUrl);
                                if (clipboard != null) clipboard.setPrimaryClip(clip);
                                break;
                            }
                            case 5:
                                selectReportAction(mPosition);
                                break;
                            case 6:
                                onClickMoreAlertHorizontalDialog(String.format("%s %s?", getString(R.string.mute), aryPosts.get(mPosition).userModel.username), getString(R.string.unmute_message), getString(R.string.cancel), getString(R.string.mute_posts), REQUEST_POST_USER_MUTE);
                                break;
                        }
                    });
        }

        if (mAlertView != null) {
            mAlertView.show();
            mAlertView.setCancelable(true);
        }
    }

    /**
     * Confirmation dialog with stacked buttons. Only button 0 with the block flag sends a request;
     * every other button and flag just dismisses.
     */
    private void onClickMoreAlertVerticalDialog(String title, String message, String leftStr, String rightStr, int leftCol, int rightCol, final String flagRequest) {

        final AlertVerticalDialog dialog = new AlertVerticalDialog(SettingPostActivity.this, title, message, leftStr, rightStr, leftCol, rightCol) {
            @Override
            public void onClickButton(int buttonNumber) {
                switch (buttonNumber) {
                    case 0:
                        switch (flagRequest) {
                            case REQUEST_POST_BLOCK_POST:
                                postFeedBlock(mPosition);
                                break;
                        }
                        break;
                }

                dismiss();
            }
        };

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.show();
        dialog.setCancelable(true);
    }

    /**
     * Confirmation dialog with side-by-side buttons: button 1, the action named by rightStr, runs
     * the request picked by flagRequest, and button 0 only dismisses. The row is read from
     * mPosition at click time.
     */
    private void onClickMoreAlertHorizontalDialog(String title, String message, String leftStr, String rightStr, final String flagRequest) {

        final AlertHorizontalDialog dialog = new AlertHorizontalDialog(SettingPostActivity.this, title, message, leftStr, rightStr, R.color.colorMain, R.color.colorMain) {
            @Override
            public void onClickButton(int buttonNumber) {
                switch (buttonNumber) {
                    case 1:
                        switch (flagRequest) {
                            case REQUEST_PUT_PROMOTION_STATUE:
                                putPromotionStatue();
                                break;
                            case REQUEST_DELETE_PROMOTION:
                                deletePromotion();
                                break;
                            case REQUEST_POST_USER_MUTE:
                                postUserMute(mPosition);
                                break;
                            case REQUEST_DELETE_POST:
                                deletePost();
                                break;
                        }
                        break;
                }

                dismiss();
            }
        };

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        dialog.show();
        dialog.setCancelable(true);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Constants.g_isChanged is a shared flag raised by other screens; it is cleared first so
        // each change is handled once per resume.
        if (Constants.g_isChanged) {
            Constants.g_isChanged = false;

            if (Constants.isReported) {
                Constants.isReported = false;
                // A report finished on ReportActivity: the "reported" status shows for 1.3 seconds
                // and then the reported row is removed. The row index is captured now so later
                // taps that move mPosition do not change which row goes.
                final ActionStatusDialog custom_dialog = new ActionStatusDialog(SettingPostActivity.this, getString(R.string.reported));
                if (custom_dialog.getWindow() != null) custom_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                custom_dialog.show();
                final int reportedPosition = mPosition;
                new Handler().postDelayed(() -> {
                    if (custom_dialog != null) {
                        custom_dialog.dismiss();
                    }

                    if (aryPosts == null || aryAniCommented == null) {
                        return;
                    }

                    // A reported post is removed from the row mPosition held when the "reported"
                    // dialog appeared, 1.3 seconds later. Any error is only logged.
                    try {
                        aryPosts.remove(reportedPosition);
                        aryAniCommented.remove(reportedPosition);

                        // When the mode is "Posts", the same index is also removed from
                        // ProfileSecondFragment's public post list, if that list is long enough.
                        if (activityType.equals("Posts") && ProfileSecondFragment.aryPublicPosts.size() > reportedPosition) {
                            ProfileSecondFragment.aryPublicPosts.remove(reportedPosition);
                        }

                        postListAdapter.notifyItemRemoved(reportedPosition);

                        // The shared flag is raised again after removal so other screens can see
                        // the list changed.
                        Constants.g_isChanged = true;

                    } catch (Exception e) {
                        MLog.e(TAG + ", onResume Exception! e=" + e.getMessage());
                    }
                }, 1300);
            } else if (Constants.isGoodsOrderCreated) {
                Constants.isGoodsOrderCreated = false;

                final AlertVerticalDialog dialog = new AlertVerticalDialog(SettingPostActivity.this, getString(R.string.thank_you), getString(R.string.payment_successfull), null, getString(R.string.ok), R.color.colorMain, R.color.colorMain) {
                    @Override
                    public void onClickButton(int buttonNumber) {

                        if (aryPosts != null && mPosition >= 0 && mPosition < aryPosts.size() && aryPosts.get(mPosition) != null) {
                            getSelectPosts(aryPosts.get(mPosition).id);
                        }

                        dismiss();
                    }
                };

                if (dialog.getWindow() != null) {
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }

                dialog.show();

            } else {
                // Any other change reloads the row at mPosition from the server through
                // getSelectPosts, which replaces it in parseSelectPost.
                if (aryPosts != null && mPosition >= 0 && mPosition < aryPosts.size() && aryPosts.get(mPosition) != null) {
                    getSelectPosts(aryPosts.get(mPosition).id);
                }
            }
        }
    }

    /**
     * An open action sheet is closed first; only a second back press leaves the screen with the
     * finishing animation.
     */
    @Override
    public void onBackPressed() {
        if (mAlertView != null && mAlertView.isShowing()) {
            mAlertView.dismiss();
        } else {
            super.onBackPressed();
            finish();
            overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == img_back) {
            finish();
            overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
        } else if (view == btn_createCommerce) {
            // Before the media picker opens, the shared post-creation state is reset and the flow
            // is marked as "commerce" with fresh feed parameters.
            Constants.resetPostVariables();
            Constants.g_director = "commerce";
            Globals.mainFeedParams = new HomeMainFeedParams();
            startActivity(new Intent(SettingPostActivity.this, PhotoPickerActivity.class));
            overridePendingTransition(R.anim.top_in, R.anim.top_out);
        }
    }

    @Override
    public void succeeded(JSONObject jsonObject) {

        if (Utility.isLifeToken(this)) {

            // Every response but a list page (see postsListener) is routed by requestType, and
            // only the most recent request's type is kept. When the token was not live, the same
            // callback carries the refresh-token response instead. In that case the token is saved
            // and the remembered request is sent again from the saved fields (mPage, mPosition,
            // mPostId, commentMessage, isFavorite, fundingAction, promotionAction).
            switch (requestType) {
                // The new follow state is the opposite of the tapped row's and is set on every row
                // by the same username; with rows 0, 2 and 5 by one author, following from row 2
                // updates all three.
                case REQUEST_POST_FOLLOW_USER:
                    boolean isFollowing = !aryPosts.get(mPosition).userModel.interactionStatusModel.isFollowing;
                    for (int i = 0; i < aryPosts.size(); i++) {
                        if (aryPosts.get(i).userModel.username.equals(aryPosts.get(mPosition).userModel.username)) {
                            aryPosts.get(i).userModel.interactionStatusModel.isFollowing = isFollowing;
                            postListAdapter.notifyItemChanged(i);
                        }
                    }
                    break;
                // The favorite flag is toggled only after the server accepts; setting the same
                // model back is followed by a row refresh.
                case REQUEST_POST_FAVORITE:
                    aryPosts.get(mPosition).isClickedFavorite = !aryPosts.get(mPosition).isClickedFavorite;
                    aryPosts.set(mPosition, aryPosts.get(mPosition));
                    postListAdapter.notifyItemChanged(mPosition);
                    break;
                case REQUEST_GET_USERS_UPVOTE:
                    parseUsersUpvote(jsonObject);
                    break;
                case REQUEST_POST_USER_MUTE:
                    removeMutedUserPost();
                    break;
                case REQUEST_POST_BLOCK_POST:

                    final ActionStatusDialog custom_dialog = new ActionStatusDialog(SettingPostActivity.this, getString(R.string.blocked));
                    if (custom_dialog.getWindow() != null) custom_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    custom_dialog.show();

                    // The row is removed after the status dialog has shown for 1 second. The post
                    // is looked up again at that moment, so it is skipped if it has left the list.
                    final PostsModel blockedPost = aryPosts.get(mPosition);
                    new Handler().postDelayed(() -> {
                        custom_dialog.dismiss();

                        removePostRow(blockedPost);
                    }, 1000);

                    break;

                case REQUEST_PUT_COMMENT:
                    addComment(commentMessage, mPosition);
                    break;
                case REQUEST_DELETE_POST: {
                    final ActionStatusDialog deleted_dialog = new ActionStatusDialog(SettingPostActivity.this, getString(R.string.deleted));
                    if (deleted_dialog.getWindow() != null) deleted_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    deleted_dialog.show();

                    // As with blocking, the deleted row is removed 1 second later, at the index
                    // the post holds at that moment.
                    final PostsModel deletedPost = aryPosts.get(mPosition);
                    new Handler().postDelayed(() -> {
                        deleted_dialog.dismiss();
                        removePostRow(deletedPost);
                    }, 1000);
                    break;
                }
                // After pause or resume succeeds the row no longer matches the tab's filter and is
                // removed; when none are left, the empty text appears.
                case REQUEST_PUT_PROMOTION_STATUE:
                    aryPosts.remove(mPosition);
                    aryAniCommented.remove(mPosition);
                    postListAdapter.notifyItemRemoved(mPosition);
                    if (aryPosts.size() == 0 && txt_empty.getVisibility() == View.GONE) {
                        txt_empty.setVisibility(View.VISIBLE);
                    }
                    break;
                case REQUEST_GET_SELECT_POST:
                    parseSelectPost(jsonObject);
                    break;
            }
        } else {

            // The refresh reply's token is saved before the replay, so the replayed request finds
            // a live token and goes through.
            Utility.saveRefreshToken(this, jsonObject);

            switch (requestType) {
                case REQUEST_GET_USER_POSTS:
                    getUserPosts(mPage);
                    break;
                case REQUEST_GET_PROMOTION_POSTS:
                    // mPage is turned back into a number for the replay; text that does not parse
                    // gives 0.
                    getPromotionPosts(promotionAction, Utils.tryParseInt0(mPage));
                    break;
                case REQUEST_GET_FUNDING_POSTS:
                    getFundingPosts(fundingAction, Utils.tryParseInt0(mPage));
                    break;

                case REQUEST_POST_FOLLOW_USER:
                    postFollowUser(mPosition);
                    break;
                case REQUEST_POST_FAVORITE:
                    postFavorite(isFavorite, mPosition);
                    break;
                case REQUEST_POST_UPVOTE:
                    postUpvote(mPosition);
                    break;
                case REQUEST_POST_USER_MUTE:
                    postUserMute(mPosition);
                    break;
                case REQUEST_POST_BLOCK_POST:
                    postFeedBlock(mPosition);
                    break;

                case REQUEST_PUT_COMMENT:
                    putComment(commentMessage);
                    break;
                case REQUEST_DELETE_POST:
                    deletePost();
                    break;
                case REQUEST_DELETE_PROMOTION:
                    deletePromotion();
                    break;
                case REQUEST_PUT_PROMOTION_STATUE:
                    putPromotionStatue();
                    break;
                case REQUEST_GET_SELECT_POST:
                    getSelectPosts(mPostId);
                    break;
            }
        }
    }

    @Override
    public void succeedGetArray(JSONArray jsonArray) {

    }

    @Override
    public void failed(String error, int error_code) {

        hideHUD();

        // Only an upvote failure needs local repair, because only postUpvote changes the row
        // before the reply; a 403 starts the phone verification check instead of the error
        // message.
        if (requestType.equals(REQUEST_POST_UPVOTE)) {
            if (error_code == 403) {
                Utility.checkPhoneVerify(SettingPostActivity.this);
            } else {
                Utility.parseError(this, error);
            }

            // Roll back the optimistic upvote.
            PostsModel postModel = aryPosts.get(mPosition);
            int upvoteCount = postModel.upVoteAmount;
            postModel.isUpVoted = false;

            // Example: 40 goes back to 30. An amount under 10 is left as it is so the count never
            // goes below zero.
            if (upvoteCount >= 10) {
                postModel.upVoteAmount = upvoteCount - 10;
            }

            aryPosts.set(mPosition, postModel);
            if (postListAdapter != null) postListAdapter.notifyItemChanged(mPosition);

        } else {
            Utility.parseError(this, error);
        }
    }

    @Override
    public void onClickUserAvatar(int position) {

        // Every row callback records an impression with the post id, the promotion id or -1 when
        // the post has none, and an action name before acting.
        int promotionID = (aryPosts.get(position).promotionModel != null) ? aryPosts.get(position).promotionModel.id : -1;

        Utility.saveImpressionToSql(this, Utility.getImpressionFromPost(this, aryPosts.get(position).id, promotionID, 0, "profile_view"));

        Intent intent = new Intent(SettingPostActivity.this, ProfileFirstActivity.class);
        intent.putExtra("username", aryPosts.get(position).userModel.username);
        intent.putExtra("userid", aryPosts.get(position).userModel.id);

        startActivity(intent);
        overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
    }

    @Override
    public void onClickFollow(int position) {

        int promotionID = (aryPosts.get(position).promotionModel != null) ? aryPosts.get(position).promotionModel.id : -1;

        Utility.saveImpressionToSql(this, Utility.getImpressionFromPost(this, aryPosts.get(position).id, promotionID, 0, "following"));

        postFollowUser(position);
    }

    /**
     * Opens the action menu for a row. A menu already on screen, an out-of-range position or a
     * null post returns without changing mPosition; otherwise mPosition and mPostModel are set
     * before a menu is chosen.
     */
    @Override
    public void onClickMoreAction(int position) {

        if (mAlertView != null && mAlertView.isShowing()) {
            MLog.h(TAG + ", onClickMoreAction mAlertView isShowing. just return!");
            return;
        }

        MLog.h(TAG + ", onClickMoreAction...");

        if (aryPosts == null || position < 0 || position >= aryPosts.size()) {
            MLog.e(TAG + ", onClickMoreAction : aryPosts is null. or position is wrong! just return.");
            return;
        }
        mPosition = position;

        final PostsModel postModel = aryPosts.get(position);
        if (postModel == null) {
            MLog.e(TAG + ", onClickMoreAction : postsModel is null. just return.");
            return;
        }

        int promotionID = (postModel.promotionModel != null) ? postModel.promotionModel.id : -1;
        Utility.saveImpressionToSql(this, Utility.getImpressionFromPost(this, postModel.id, promotionID, 0, "impression"));

        mPostModel = postModel;

        // Promotions and funding get their own menus; in commerce mode the menu depends on whether
        // the post's author id equals the stored "id" preference.
        if (activityType.equals("type_promotions")) {

            onClickMorePromotionAction(postModel);
        } else if (activityType.equals("type_funding")) {
            onclickMoreFundingAction(postModel);
        } else {
            if (postModel.userModel.id == Utility.getReadPref(SettingPostActivity.this).getIntValue("id")) {
                onClickMoreMyPostAction(postModel, position);
            } else {
                onClickMoreOtherPostAction(postModel, position);
            }
        }
    }

    /**
     * Opens the long-press viewer for one media item. The paid-quality path (s3ld) is used when
     * the post's invoice is "accepted", or when the user's own post has a commerce model;
     * otherwise the regular url is used.
     */
    @Override
    public void onLongClickImageView(int feedPosition, int imagePosition) {

        PostsModel postModel = aryPosts.get(feedPosition);

        int promotionID = (postModel.promotionModel != null) ? postModel.promotionModel.id : -1;
        Utility.saveImpressionToSql(this, Utility.getImpressionFromPost(this, postModel.id, promotionID, 0, "collect"));

        boolean isPaid = false;
        String imagePath;

        if (postModel.invoiceModel != null) {
            if (postModel.invoiceModel.status.equals("accepted")) {
                imagePath = postModel.aryMedia.get(imagePosition).s3ld;
                isPaid = true;
            } else {
                imagePath = postModel.aryMedia.get(imagePosition).url;
            }
        } else if (postModel.userModel.id != Utility.getReadPref(this).getIntValue("id")) {
            imagePath = postModel.aryMedia.get(imagePosition).url;
        } else {
            if (postModel.commerceModel != null) {
                imagePath = postModel.aryMedia.get(imagePosition).s3ld;
                isPaid = true;
            } else {
                imagePath = postModel.aryMedia.get(imagePosition).url;
            }
        }


        // A medium wider than it is tall is flagged as rotated; a 1920 by 1080 image gives true.
        boolean isRotated = postModel.aryMedia.get(imagePosition).width > postModel.aryMedia.get(imagePosition).height;

        Intent intent = new Intent(SettingPostActivity.this, LongClickImageViewActivity.class);
        intent.putExtra("image_path", imagePath);
        intent.putExtra("thumb_path", postModel.aryMedia.get(imagePosition).thumbnail);
        intent.putExtra("mime_type", postModel.aryMedia.get(imagePosition).mineType.equals("video/mp4"));
        intent.putExtra("media_width", postModel.aryMedia.get(imagePosition).width);
        intent.putExtra("media_height", postModel.aryMedia.get(imagePosition).height);
        intent.putExtra("is_purchased", isPaid);
        intent.putExtra("is_rotate", isRotated);
        intent.putExtra("original_width", postModel.aryMedia.get(imagePosition).originalWidth);
        intent.putExtra("original_height", postModel.aryMedia.get(imagePosition).originalHeight);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void onHideKeyboard() {
        Utility.dismissKeyboard(SettingPostActivity.this);
    }

    /**
     * Double-tap upvote. The impression passes 10, the same fixed amount postUpvote sends, and the
     * row's overlay container and layout parameters are kept for postUpvote's confirmation view.
     */
    @Override
    public void onDoubleClickImageView(RelativeLayout relative_upvoteDone, LinearLayout.LayoutParams profileRemainDialogParams, int position) {

        int promotionID = (aryPosts.get(position).promotionModel != null) ? aryPosts.get(position).promotionModel.id : -1;
        Utility.saveImpressionToSql(this, Utility.getImpressionFromPost(this, aryPosts.get(position).id, promotionID, 10, "up_vote"));

        this.relative_upvoteDone = relative_upvoteDone;
        mUpvoteDoneDialogParams = profileRemainDialogParams;
        postUpvote(position);
    }

    @Override
    public void onHideWallet() {
        // do nothing
    }

    @Override
    public void onClickCreatePromotion(final int position) {

        mPosition = position;
        Utility.showCreatePromotionDialog(SettingPostActivity.this, aryPosts.get(position), getSupportFragmentManager());
    }

    /**
     * A promotion whose destination is "site" opens its site URL in a web-view dialog; any other
     * destination opens the author's profile.
     */
    @Override
    public void onClickPromotionDetail(final int position) {

        mPosition = position;

        final PostsModel postsModel = aryPosts.get(position);
        if (postsModel.promotionModel.destination.equals("site")) {
            Utility.saveImpressionToSql(this, Utility.getImpressionFromPost(this, postsModel.id, postsModel.promotionModel.id, 0, "action_button_click"));
            Utility.showWebViewDialog(SettingPostActivity.this, postsModel.promotionModel.siteUrl, getSupportFragmentManager());
        } else {

            String username = postsModel.userModel.username;
            Utility.saveImpressionToSql(this, Utility.getImpressionFromPost(this, postsModel.id, postsModel.promotionModel.id, 0, "profile_view"));

            Intent intent = new Intent(SettingPostActivity.this, ProfileFirstActivity.class);
            intent.putExtra("username", username);
            intent.putExtra("userid", postsModel.userModel.id);

            startActivity(intent);
            overridePendingTransition(R.anim.trans_in, R.anim.trans_out);

        }
    }

    @Override
    public void onClickFunding(final int position) {

        mPosition = position;
        // The funding dialog is told it is active when the screen is in funding mode.
        Utility.showFundingDetailDialog(SettingPostActivity.this, aryPosts.get(position), activityType.equals("type_funding"), getSupportFragmentManager());
    }

    /**
     * For the user's own goods post this opens the goods list; for another user's post, a
     * goodsOrderId of "null" means no order yet and opens the goods dialog, otherwise the goods
     * chat with the seller opens.
     */
    @Override
    public void OnClickGoods(int position) {

        mPosition = position;

        final PostsModel postModel = aryPosts.get(position);

        if (postModel.userModel.id == Utility.getReadPref(this).getIntValue("id")) {

            Intent intent = new Intent(this, ChatDigitalGoodsListActivity.class);
            intent.putExtra("post_id", postModel.id);
            intent.putExtra("goods_title", postModel.goodsModel.title);
            startActivity(intent);
            overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
        } else {
            if (postModel.goodsModel.goodsOrderId.equals("null"))
                Utility.showGoodsDialog(SettingPostActivity.this, postModel, getSupportFragmentManager());
            else {

                if (postModel.userModel.id != Utility.getReadPref(this).getIntValue("id")) {
                    Intent intent = new Intent(this, ChatChatRoomActivity.class);
                    intent.putExtra("target", "pbbHomeMainFeedFragment");
                    intent.putExtra("type", "goods");
                    intent.putExtra("post_id", postModel.id);
                    intent.putExtra("username", postModel.userModel.username);
                    startActivity(intent);
                    overridePendingTransition(R.anim.trans_in, R.anim.trans_out);

                }
            }
        }
    }

    /**
     * Commerce posts open the digital goods list. Otherwise an invoice with status "accepted"
     * opens the chat with the author, and any other or missing invoice opens the digital goods
     * dialog.
     */
    @Override
    public void OnClickDigitalGoods(int position, boolean isCommerce) {

        mPosition = position;

        final PostsModel postModel = aryPosts.get(position);

        int promotionID = (postModel.promotionModel != null) ? postModel.promotionModel.id : -1;
        Utility.saveImpressionToSql(this, Utility.getImpressionFromPost(this, postModel.id, promotionID, 0, "action_button_click"));

        if (isCommerce) {
            Intent intent = new Intent(this, ChatDigitalGoodsListActivity.class);
            intent.putExtra("post_id", postModel.id);
            intent.putExtra("goods_title", postModel.commerceModel.name);
            startActivity(intent);
            overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
        } else {
            if (postModel.invoiceModel != null) {
                if (postModel.invoiceModel.status.equals("accepted")) {

                    String username = aryPosts.get(position).userModel.username;
                    Intent intent = new Intent(this, ChatChatRoomActivity.class);
                    intent.putExtra("target", "pbbHomeMainFeedFragment");
                    intent.putExtra("type", "digital_goods");
                    intent.putExtra("post_id", postModel.id);
                    intent.putExtra("username", username);
                    startActivity(intent);
                    overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
                } else {
                    Utility.showDigitalGoodsDialog(SettingPostActivity.this, postModel, getSupportFragmentManager());
                }
            } else {
                Utility.showDigitalGoodsDialog(SettingPostActivity.this, postModel, getSupportFragmentManager());
            }
        }
    }

    /**
     * Opens the screen where the user picks an upvote amount, telling it whether the post is
     * already upvoted.
     */
    @Override
    public void onClickUpVote(int position) {

        mPosition = position;
        final PostsModel postModel = aryPosts.get(position);

        int promotionID = (postModel.promotionModel != null) ? postModel.promotionModel.id : -1;
        Utility.saveImpressionToSql(this, Utility.getImpressionFromPost(this, postModel.id, promotionID, 0, "action_button_click"));

        Intent intent = new Intent(this, UpvoteSetAmountPostActivity.class);
        intent.putExtra("post_id", postModel.id);
        intent.putExtra("promotion_id", promotionID);
        intent.putExtra("upvote", postModel.isUpVoted);
        intent.putExtra("target", "users_posts_upvote");
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Starts with 10 upvoters; parseUsersUpvote asks again for the full total when the reply
     * reports more than one page.
     */
    @Override
    public void onClickUpvoteUserPopUp(int position) {

        mPosition = position;
        getUsersUpVote(10);
    }

    /**
     * An existing help request opens its chat by id; without one, the dialog to create a help
     * request is shown.
     */
    @Override
    public void onClickAskingHelp(final int position) {

        mPosition = position;
        final PostsModel postModel = aryPosts.get(position);
        if (postModel.askingHelpModel != null) {
            Intent intent = new Intent(this, AskingHelpChatActivity.class);
            intent.putExtra("id", postModel.askingHelpModel.id);
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        } else {
            Utility.showAskingHelpDialog(SettingPostActivity.this, postModel, getSupportFragmentManager());
        }
    }

    /**
     * The direction and row are stored before the request so a token refresh can replay it with
     * postFavorite(isFavorite, mPosition).
     */
    @Override
    public void onClickFavorite(boolean isUnFavorite, int position) {

        isFavorite = isUnFavorite;
        mPosition = position;

        final PostsModel postModel = aryPosts.get(position);

        int promotionID = (postModel.promotionModel != null) ? postModel.promotionModel.id : -1;
        Utility.saveImpressionToSql(this, Utility.getImpressionFromPost(this, postModel.id, promotionID, 0, "action_button_click"));

        postFavorite(isUnFavorite, mPosition);
    }

    @Override
    public void onClickPlace(int position) {

        mPosition = position;

        final PostsModel post = aryPosts.get(position);
        if (post.placeModel == null)
            return;

        // The place screen opens only when latitude and longitude are both present, that is,
        // neither empty nor the text "null"; otherwise the tap does nothing.
        if (!post.placeModel.lng.equals("") && !post.placeModel.lng.equals("null") && !post.placeModel.lat.equals("") && !post.placeModel.lat.equals("null")) {
            Intent intent = new Intent(SettingPostActivity.this, DiscoverPlaceDetailsActivity.class);
            intent.putExtra("place_title", post.placeModel.description);
            intent.putExtra("lat", post.placeModel.lat);
            intent.putExtra("lng", post.placeModel.lng);
            startActivity(intent);
            overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
        }
    }

    @Override
    public void onClickTag(String selectedTag, int position) {

        final PostsModel post = aryPosts.get(position);

        int promotionID = (post.promotionModel != null) ? post.promotionModel.id : -1;
        Utility.saveImpressionToSql(this, Utility.getImpressionFromPost(this, post.id, promotionID, 0, "tag"));

        Intent intent = new Intent(SettingPostActivity.this, DiscoverItemDetailActivity.class);
        intent.putExtra("item_title", Utility.getStringWithoutFirstCharacter(selectedTag));
        intent.putExtra("item_post_id", aryPosts.get(position).id);
        startActivity(intent);
        overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
    }

    /**
     * Opens the comment screen with the post's caption, author and count; isKeyboard is true when
     * reached from the "reply" menu entry.
     */
    @Override
    public void onClickViewAllComment(int position, boolean isKeyboard) {

        mPosition = position;
        final PostsModel post = aryPosts.get(position);

        int promotionID = (post.promotionModel != null) ? post.promotionModel.id : -1;
        Utility.saveImpressionToSql(this, Utility.getImpressionFromPost(this, post.id, promotionID, 0, "action_button_click"));

        Intent intent = new Intent(SettingPostActivity.this, CommentActivity.class);
        intent.putExtra("post_id", post.id);
        intent.putExtra("post_description", post.caption);
        intent.putExtra("post_userAvatar", post.userModel.avatar);
        intent.putExtra("post_username", post.userModel.username);
        intent.putExtra("post_Created", post.createdAt);
        intent.putExtra("keyboard_status", isKeyboard);
        intent.putExtra("post_userAvatarTemp", post.userModel.avatarTemp);
        intent.putExtra("post_comment_count", post.commentsCount);
        startActivity(intent);
        overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
    }

    @Override
    public void onClickShare(int position) {

        if (aryPosts == null || position < 0 || position >= aryPosts.size()) {
            MLog.e(TAG + ", onClickShare aryPosts is null or position=" + position + ", aryPosts.size()=" + (aryPosts == null ? 0 : aryPosts.size()));
            return;
        }

        PostsModel model = aryPosts.get(position);
        if (model == null) {
            MLog.e(TAG + ", onClickShare postsModel is null");
            return;
        }

        Utility.shareTextAction(this, BackendAPI.getSharePost(model.uuid), getString(R.string.pibble), getString(R.string.share_via));
    }

    /**
     * Records that the comment animation has run for this row, so parsePostsArray and
     * parseSelectPost later set isAnimated on it; positions outside the list are logged and
     * ignored.
     */
    @Override
    public void onAnimationComment(int position) {

        if (aryAniCommented == null || position < 0 || position >= aryAniCommented.size()) {
            MLog.h(TAG + ", onAnimationComment. aryAniCommented is null or position >= aryAniCommented.size(). position=" + position +
                    ", aryAniCommented.size()=" + ((aryAniCommented == null) ? "null" : aryAniCommented.size()));
            return;
        }
        aryAniCommented.set(position, 1);
        if (postListAdapter != null) postListAdapter.notifyItemChanged(position);
    }

    @Override
    public void onClickCommentUserAvatar(UserModel userModel) {

        Intent intent = new Intent(SettingPostActivity.this, ProfileFirstActivity.class);
        intent.putExtra("username", userModel.username);
        intent.putExtra("userid", userModel.id);

        startActivity(intent);
        overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
    }

    /**
     * mPosition and commentMessage are stored before sending so that success adds the comment to
     * this row and a token refresh can resend the same text.
     */
    @Override
    public void onClickSendComment(String comment, int position) {

        mPosition = position;
        commentMessage = comment;

        int promotionID = (aryPosts.get(position).promotionModel != null) ? aryPosts.get(position).promotionModel.id : -1;
        Utility.saveImpressionToSql(this, Utility.getImpressionFromPost(this, aryPosts.get(position).id, promotionID, 0, "comment"));

        putComment(commentMessage);
    }

    private class FundingRecyclerViewListener extends EndlessRecyclerViewScrollListener {

        public FundingRecyclerViewListener(LinearLayoutManager layoutManager) {
            super(layoutManager);
        }

        @Override
        public void onLoadMore(int page, int totalItemsCount) {

            // The server page asked for is the scroll listener's page number plus one, with the
            // current funding filter.
            getFundingPosts(fundingAction, page + 1);
        }

        @Override
        public void onScrolledUp() {

        }

        @Override
        public void onScrolledDown() {

        }
    }

    private class PromotionRecyclerViewListener extends EndlessRecyclerViewScrollListener {

        public PromotionRecyclerViewListener(LinearLayoutManager layoutManager) {
            super(layoutManager);
        }

        @Override
        public void onLoadMore(int page, int totalItemsCount) {

            // Same page rule for promotions, using the current promotion filter.
            getPromotionPosts(promotionAction, page + 1);
        }

        @Override
        public void onScrolledUp() {

        }

        @Override
        public void onScrolledDown() {

        }
    }

    private class CommerceRecyclerViewListener extends EndlessRecyclerViewScrollListener {

        public CommerceRecyclerViewListener(LinearLayoutManager layoutManager) {
            super(layoutManager);
        }

        @Override
        public void onLoadMore(int page, int totalItemsCount) {
            // Same page rule for the commerce list, with the page sent as text.
            getUserPosts(String.valueOf(page + 1));
        }

        @Override
        public void onScrolledUp() {

        }

        @Override
        public void onScrolledDown() {

        }
    }

    private class PromotionTabBerListener implements NavigationTabStrip.OnTabStripSelectedIndexListener {

        @Override
        public void onStartTabSelected(String title, int index) {

        }

        @Override
        public void onEndTabSelected(String title, int index) {

            // Both parallel lists are cleared and their old size announced as removed before the
            // new filter's first page is requested.
            int preSize = (aryPosts == null) ? 0 : aryPosts.size();
            if (aryPosts != null) aryPosts.clear();
            if (aryAniCommented != null) aryAniCommented.clear();
            if (postListAdapter != null) postListAdapter.notifyItemRangeRemoved(0, preSize);

            if (txt_empty != null) txt_empty.setVisibility(View.GONE);
            // Tab 0 asks for "active", 1 for "paused" and 2 for "close", each with its matching
            // empty message.
            if (index == 0) {
                promotionAction = "active";
                if (txt_empty != null) txt_empty.setText(getString(R.string.no_active_promotion));
            } else if (index == 1) {
                promotionAction = "paused";
                if (txt_empty != null) txt_empty.setText(getString(R.string.no_paused_promotion));
            } else if (index == 2) {
                promotionAction = "close";
                if (txt_empty != null) txt_empty.setText(getString(R.string.no_closed_promotion));
            }

            getPromotionPosts(promotionAction, 1);
        }
    }

    private class CommerceTabBarListener implements NavigationTabStrip.OnTabStripSelectedIndexListener {

        @Override
        public void onStartTabSelected(String title, int index) {

        }

        @Override
        public void onEndTabSelected(String title, int index) {

            int preSize = (aryPosts == null) ? 0 : aryPosts.size();
            if (aryPosts != null) aryPosts.clear();
            if (aryAniCommented != null) aryAniCommented.clear();
            if (postListAdapter != null) postListAdapter.notifyItemRangeRemoved(0, preSize);

            if (txt_noPurchasedItem != null) txt_noPurchasedItem.setVisibility(View.GONE);
            if (linear_noCommerce != null) linear_noCommerce.setVisibility(View.GONE);

            // Tab 0 lists the user's goods and tab 1 the purchased items; activityType follows so
            // parsePostsArray can pick the right empty-state view.
            if (index == 0) {
                mServerURL = BackendAPI.myGoods;
                activityType = "type_my_goods";
            } else if (index == 1) {
                mServerURL = BackendAPI.myPurchased;
                activityType = "type_my_purchased";
            }

            getUserPosts("1");
        }
    }

    private class FundingTabBerListener implements NavigationTabStrip.OnTabStripSelectedIndexListener {

        @Override
        public void onStartTabSelected(String title, int index) {

        }

        @Override
        public void onEndTabSelected(String title, int index) {

            int preSize = (aryPosts == null) ? 0 : aryPosts.size();
            if (aryPosts != null) aryPosts.clear();
            if (aryAniCommented != null) aryAniCommented.clear();
            if (postListAdapter != null) postListAdapter.notifyItemRangeRemoved(0, preSize);

            if (txt_empty != null) txt_empty.setVisibility(View.GONE);
            // Tab 0 asks for "active", 1 for "ended" and 2, the backer tab, for "donated"; the
            // raised-amount dialog treats only the first two as active.
            if (index == 0) {
                fundingAction = "active";
                if (txt_empty != null) txt_empty.setText(getString(R.string.no_active_funding));
            } else if (index == 1) {
                fundingAction = "ended";
                if (txt_empty != null) txt_empty.setText(getString(R.string.no_ended_funding));
            } else if (index == 2) {
                fundingAction = "donated";
                if (txt_empty != null) txt_empty.setText(getString(R.string.no_backer_funding));
            }

            getFundingPosts(fundingAction, 1);
        }
    }
}
