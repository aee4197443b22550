/*
 * Shows a vertical list of posts inside the dashboard and lets the user act on each row. The list
 * is copied from a static list held by the screen that opened it, or built from a single post
 * fetched by id, and more pages are appended as the user scrolls. Row events arrive through the
 * HomeMainFeedListener callbacks, which record mPosition and requestType and then start a request.
 * Replies land in succeeded or failed, which read those same fields to update, remove or refetch a
 * row; list pages go to postsListener instead. aryPosts and aryAniCommented stay index-aligned, so
 * every add or remove touches both.
 */
package com.star.pibbledev.post;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bigkoo.alertview.AlertView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.star.pibbledev.A_PIBBLE_BASE.BaseFragment;
import com.star.pibbledev.A_PIBBLE_BASE.PibbleApplication;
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
import com.star.pibbledev.main_B_discover.fragment.DiscoverHomeFragment;
import com.star.pibbledev.main_B_discover.fragment.DiscoverItemDetailFragment;
import com.star.pibbledev.main_B_discover.fragment.DiscoverPlaceDetailsFragment;
import com.star.pibbledev.main_D_profile.fragment.ProfileFirstFragment;
import com.star.pibbledev.main_D_profile.fragment.ProfileSecondFragment;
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
 * Plays three roles: a click listener used only for the back button, the RequestListener for
 * single-row actions and token refreshes, and the adapter's HomeMainFeedListener for row events.
 */
public class PostListFragment extends BaseFragment implements View.OnClickListener, RequestListener, HomeMainFeedListener {

    /**
     * Keys stored in requestType. succeeded matches them to decide how to handle a reply, or which
     * call to replay after a token refresh, so each value only has to be distinct from the others.
     */
    private static final String REQUEST_GET_ALL_POSTS         = "request_get_all_posts";
    private static final String REQUEST_GET_TAG_POSTS         = "request_get_tag_posts";
    private static final String REQUEST_GET_USER_POSTS        = "request_get_user_posts";
    private static final String REQUEST_GET_PLACE_POSTS       = "request_get_place_posts";
    private static final String REQUEST_POST_FOLLOW_USER      = "request_post_follow_user";
    private static final String REQUEST_GET_USERS_UPVOTE      = "request_get_users_upvote";
    private static final String REQUEST_POST_FAVORITE         = "request_post_favorite";
    private static final String REQUEST_POST_UPVOTE           = "request_post_upvote";
    private static final String REQUEST_GET_SELECT_POST       = "request_get_select_post";
    private static final String REQUEST_POST_USER_MUTE        = "request_post_user_mute";
    private static final String REQUEST_POST_BLOCK_POST       = "request_post_block_post";
    private static final String REQUEST_PUT_COMMENT           = "request_put_comment";
    private static final String REQUEST_DELETE_POST           = "request_delete_post";
    /**
     * Used as the log prefix and passed to ParseUtility.postModel with every post parsed here.
     */
    public  static final String TAG = "pbbPostListFragment";

    /**
     * Only the fragment's root view; rows are inflated by PostListAdapter.
     */
    View                                  view;
    private Context                       mContext;
    ImageButton                           img_back;
    TextView                              txt_title;
    LinearLayoutManager                   layoutManager;
    RecyclerView                          recyclerview;

    /**
     * mPage is the last list page asked for. mPosition is the row the current action applies to,
     * and most callbacks set it before starting a request. mPostId holds a post id, a tag id or a
     * place id, depending on which request was last started, so that request can be replayed.
     * mTagID comes from the "item_id" argument and feeds the tag and place pagination.
     */
    int                                   mPage, mPosition, mPostId, mTagID;
    /**
     * activityType selects the setup branch in onCreateView. mServerURL is passed to getUserPosts.
     */
    String activityType, username, mServerURL;
    /**
     * aryPosts is handed to the adapter, so every change to it here is followed by a notify call.
     * aryAniCommented holds one Integer per row: 0, or 1 once onAnimationComment has run for that
     * row. Rows added here always start at 0, except the first row of a single-post screen.
     */
    ArrayList<PostsModel>                 aryPosts            = new ArrayList<>();
    ArrayList<Integer>                    aryAniCommented     = new ArrayList<>();
    /**
     * Refilled from scratch by each upvote-users reply.
     */
    ArrayList<UpvoteUsersModel>           aryUpvoteUsers      = new ArrayList<>();

    PostListAdapter                       postListAdapter;
    ImageLoader                           imageLoader;
    /**
     * isScroll is a one-shot flag cleared right after the first jump. isFavorite keeps the state
     * passed to onClickFavorite so that a replay after a token refresh sends the same
     * add-or-remove choice.
     */
    boolean                               isScroll, isFavorite;
    int                                   scrollPosition;

    /**
     * Set only by onDoubleClickImageView, from the tapped row; postUpvote does nothing while
     * either of these is null.
     */
    RelativeLayout                        relative_upvoteDone;
    LinearLayout.LayoutParams             mUpvoteDoneDialogParams;
    /**
     * Read from the arguments and copied into the arguments of every fragment this screen opens,
     * so each following screen gets the same four values.
     */
    boolean                               bHome, bDiscover, bProfile, bAI;
    /**
     * Starts as "" so that equals in failed and the switches in succeeded match no case before the
     * first request.
     */
    private String                        requestType = "";
    /**
     * The text of the comment being sent, kept for addComment when the reply arrives and for
     * putComment on a replay.
     */
    String                                commentMessage;

    /**
     * Answers the list pages, which leave requestType alone unless a token refresh is needed, so a
     * page and a follow, upvote or comment in flight together each get their own reply.
     */
    private final RequestListener postsListener = new RequestListener() {
        @Override
        public void succeeded(JSONObject result) {
            // List requests show no HUD, but hiding it here is harmless and matches the other
            // replies.
            hideHUD();
            // Appends the page's new posts and notifies the adapter of the inserted range.
            parsePostsArray(result);
        }

        @Override
        public void succeedGetArray(JSONArray result) {
        }

        @Override
        public void failed(String msg, int errorCode) {
            // As failed() does for a request other than an upvote, which alone has a change to undo.
            hideHUD();
            Utility.parseError((AppCompatActivity) mContext, msg);
        }
    };
    /**
     * The post whose more-menu was opened last, set in onClickMoreAction; deletePost sends its id.
     */
    PostsModel                            mPostModel;

    /**
     * Empty public constructor for the fragment framework, which recreates fragments through it
     * and then restores their arguments.
     */
    public PostListFragment() {}

    @Nullable
    @Override
    public View onCreateView (@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        view            = inflater.inflate(R.layout.activity_fragment_post_list, container, false);
        mContext        = getActivity();

        Utility.dismissTouch  (view.findViewById(R.id.recyclerview));
        img_back            = view.findViewById(R.id.img_back);
        img_back.setOnClickListener(this);

        txt_title           = view.findViewById(R.id.txt_title);

        // Missing booleans default to false. The four values are passed to
        // DashboardFragment.setBottomBarIconClicked as soon as the view is created.
        bHome           = requireArguments().getBoolean("back_home");
        bDiscover       = requireArguments().getBoolean("back_discover");
        bProfile        = requireArguments().getBoolean("back_profile");
        bAI             = requireArguments().getBoolean("back_ai");
        DashboardFragment.setBottomBarIconClicked(bHome, bDiscover, bProfile, bAI);

        layoutManager       = new LinearLayoutManager(mContext);
        recyclerview        = view.findViewById(R.id.recyclerview);

        recyclerview.setLayoutManager(layoutManager);
        recyclerview.setItemAnimator (new DefaultItemAnimator     ());
        // Keeps up to 20 off-screen row views, so scrolling back to them can avoid binding them
        // again.
        recyclerview.setItemViewCacheSize(20);
        recyclerview.setDrawingCacheEnabled(true);
        recyclerview.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        // Missing ints default to 0 and is_scroll defaults to false, so without these arguments
        // the list opens at the top.
        username        = requireArguments().getString("username");
        mServerURL      = requireArguments().getString("server_url");
        isScroll        = requireArguments().getBoolean("is_scroll", false);
        scrollPosition  = requireArguments().getInt("scroll_position", 0);
        mTagID          = requireArguments().getInt("item_id", 0);
        activityType    = requireArguments().getString("activity_type");
        // A switch on a null String throws NullPointerException, so null is replaced by the text
        // "null". That value then reaches the default branch.
        if (activityType == null) {
            activityType = "null";
        }

        imageLoader = ImageLoader.getInstance();
        //activityType : display_one_post,discover_detail,discover_home,Posts,etc...

        switch (activityType) {
            // The list starts empty and the adapter is attached at once; parseSelectPost appends
            // the fetched post later. Without a post_id the -1 default means no request is sent
            // and the list stays empty. This branch adds no scroll listener, so no further pages
            // load.
            case "display_one_post":
                txt_title.setText(getString(R.string.post));
                postListAdapter = new PostListAdapter(mContext, aryPosts, aryAniCommented, this, imageLoader, false, false);
                recyclerview.setAdapter(postListAdapter);
                mPosition       = 0;
                int postId      = requireArguments().getInt("post_id", -1);
                if (postId != -1) {
                    getSelectPosts(postId);
                }
                break;
            case "discover_detail":
                // addAll copies references into this screen's own list. Appending pages here
                // leaves the source list's size unchanged, but flag changes on a shared PostsModel
                // are visible in both lists.
                aryPosts.addAll(DiscoverItemDetailFragment.aryPublicPosts);

                if (aryPosts != null && aryPosts.size() > 0) {
                    // Adds one 0 per copied post so that aryAniCommented has the same length as
                    // aryPosts.
                    for (int i = 0; i < aryPosts.size(); i++) {
                        aryAniCommented.add(0);
                    }
                }
                postListAdapter = new PostListAdapter(mContext, aryPosts, aryAniCommented, this, imageLoader, false, false);
                recyclerview.setAdapter(postListAdapter);
                // Further pages load by tag or by place, as chosen in TagRecyclerViewListener.
                recyclerview.addOnScrollListener(new TagRecyclerViewListener((LinearLayoutManager) recyclerview.getLayoutManager()));
                if (isScroll) {
                    // Puts the tapped post 20 pixels below the top of the list instead of at the
                    // start.
                    layoutManager.scrollToPositionWithOffset(scrollPosition, 20);
                    isScroll = false;
                }

                // Derives the page to continue from, at 15 posts per page. For example, 45 copied
                // posts give mPage 3, so the next load asks for page 4. If the list does not reach
                // scrollPosition, mPage and mPosition keep their previous values, which are 0 on a
                // new fragment.
                if (aryPosts != null && aryPosts.size() > scrollPosition) {
                    mPage       = aryPosts.size()/15;
                    mPosition   = scrollPosition;
                }
                break;
            case "Posts":
                // The static list may be null, unlike the discover lists, which are used without a
                // check.
                if (ProfileSecondFragment.aryPublicPosts != null && ProfileSecondFragment.aryPublicPosts.size() > 0) {
                    aryPosts.addAll(ProfileSecondFragment.aryPublicPosts);
                }
                if (aryPosts != null && aryPosts.size() > 0) {
                    for (int i = 0; i < aryPosts.size(); i++) {
                        aryAniCommented.add(0);
                    }
                }
                // The final adapter argument is true only for this branch.
                postListAdapter = new PostListAdapter(mContext, aryPosts, aryAniCommented, this, imageLoader, false, true);
                recyclerview.setAdapter(postListAdapter);
                recyclerview.addOnScrollListener(new UserRecyclerViewListener((LinearLayoutManager) recyclerview.getLayoutManager()));
                if (isScroll) {
                    layoutManager.scrollToPositionWithOffset(scrollPosition, 20);
                    isScroll = false;
                }

                if (aryPosts != null && aryPosts.size() > scrollPosition) {
                    mPage       = aryPosts.size()/15;
                    mPosition   = scrollPosition;
                } else {
                    // When the copied list is empty or shorter than scrollPosition, the first page
                    // is fetched from the server instead.
                    mPage       = 1;
                    getUserPosts(mPage);
                }
                break;
            case "discover_home":
                // Same setup as discover_detail, but copied from DiscoverHomeFragment and
                // continued with getAllPosts.
                aryPosts.addAll(DiscoverHomeFragment.aryPosts);
                if (aryPosts != null && aryPosts.size() > 0) {
                    for (int i = 0; i < aryPosts.size(); i++) {
                        aryAniCommented.add(0);
                    }
                }
                postListAdapter = new PostListAdapter(mContext, aryPosts, aryAniCommented, this, imageLoader, false, false);
                recyclerview.setAdapter(postListAdapter);
                recyclerview.addOnScrollListener(new DiscoverRecyclerViewListener((LinearLayoutManager) recyclerview.getLayoutManager()));
                if (isScroll) {
                    layoutManager.scrollToPositionWithOffset(scrollPosition, 20);
                    isScroll = false;
                }

                if (aryPosts != null && aryPosts.size() > scrollPosition) {
                    mPage       = aryPosts.size()/15;
                    mPosition   = scrollPosition;
                }
                break;
            // Any other activityType, including "null", creates no adapter and requests nothing,
            // so postListAdapter stays null.
            default:
                break;
        }
        return view;
    }

    //get All Posts
    private void getAllPosts (int page) {
        // Every request below follows one pattern. With no network nothing happens and requestType
        // is unchanged. With an expired token a refresh is requested, and succeeded resends using
        // the fields set here. The list pages set requestType only then (see postsListener).
        if (Utility.isOnNetwork(mContext)) {
            // mPage is set before the request so that both a replay and the next onLoadMore start
            // from this page.
            mPage           = page;
            if (Utility.isLifeToken(mContext)) {
                String accessToken = Utility.getReadPref(mContext).getStringValue("access_token");
                // The reply goes to postsListener, not to this fragment, so it is handled by
                // parsePostsArray.
                ServerRequest.getSharedServerRequest().getDiscovers(postsListener, mContext, accessToken, String.valueOf(mPage));
            }else {
                requestType = REQUEST_GET_ALL_POSTS;
                Utility.requestRefreshToken(mContext, this);
            }
        }
    }

    //get Select User Posts
    private void getUserPosts (int page) {
        // Requests pages of 15 posts from the server URL passed in the arguments; the reply goes
        // to postsListener.
        if (Utility.isOnNetwork(mContext)) {
            mPage           = page;
            if (Utility.isLifeToken(mContext)) {
                String accessToken = Utility.getReadPref(mContext).getStringValue("access_token");
                ServerRequest.getSharedServerRequest().getUserPosts(postsListener, mContext, accessToken, String.valueOf(mPage), "15", "", mServerURL);
            }else {
                requestType = REQUEST_GET_USER_POSTS;
                Utility.requestRefreshToken(mContext, this);
            }
        }
    }

    //Get Select Posts
    private void getSelectPosts (int postId) {
        // Unlike the list pages, requestType is set before the token check, because this reply
        // comes back to this fragment's succeeded. mPostId keeps the id for a replay after a
        // refresh.
        if (Utility.isOnNetwork(mContext)) {
            mPostId         = postId;
            requestType     = REQUEST_GET_SELECT_POST;
            if (Utility.isLifeToken(mContext)) {
                String accessToken = Utility.getReadPref(mContext).getStringValue("access_token");
                ServerRequest.getSharedServerRequest().getPostFromId(this, mContext, accessToken, mPostId);
            }else {
                Utility.requestRefreshToken(mContext, this);
            }
        }
    }
    //get tag posts
    private void getTagPosts (int tagID, int page) {
        // mPostId doubles as the tag id here, so that succeeded can call getTagPosts(mPostId,
        // mPage) again after a refresh.
        if (Utility.isOnNetwork(mContext)) {
            mPostId         = tagID;
            mPage           = page;
            if (Utility.isLifeToken(mContext)) {
                String accessToken = Utility.getReadPref(mContext).getStringValue("access_token");
                ServerRequest.getSharedServerRequest().getClickTagPosts(postsListener, mContext, accessToken, tagID, String.valueOf(mPage));
            }else {
                requestType = REQUEST_GET_TAG_POSTS;
                Utility.requestRefreshToken(mContext, this);
            }
        }
    }
    //get Place Posts
    private void getPlacePosts (int placeId, int page) {
        // The place id is stored in mPostId for the same replay as in getTagPosts.
        if (Utility.isOnNetwork(mContext)) {
            mPostId             = placeId;
            mPage               = page;
            if (Utility.isLifeToken(mContext)) {
                String accessToken = Utility.getReadPref(mContext).getStringValue("access_token");
                ServerRequest.getSharedServerRequest().getPlacePosts(postsListener, mContext, accessToken, mPostId, String.valueOf(mPage));
            }else {
                requestType = REQUEST_GET_PLACE_POSTS;
                Utility.requestRefreshToken(mContext, this);
            }
        }
    }

    private void postFollowUser(int position) {
        // Shows the HUD, which succeeded and failed hide. The row's isFollowing flag is flipped
        // only when the reply arrives, not here.
        if(Utility.isOnNetwork(mContext)){
            showHUD();
            mPosition                       = position;
            requestType                     = REQUEST_POST_FOLLOW_USER;
            if (Utility.isLifeToken(mContext)) {
                String accessToken = Utility.getReadPref(mContext).getStringValue("access_token");
                // The action is chosen from the current state, so the same tap either follows or
                // unfollows. Both calls send the author's username, not an id.
                if (aryPosts.get(position).userModel.interactionStatusModel.isFollowing) {//Unfollow
                    ServerRequest.getSharedServerRequest().postUserFollow(this, mContext, accessToken, aryPosts.get(position).userModel.username, "unfollow");
                } else {//follow
                    ServerRequest.getSharedServerRequest().postUserFollow(this, mContext, accessToken, aryPosts.get(position).userModel.username, "follow");
                }
            }else {
                Utility.requestRefreshToken(mContext, this);
            }
        }
    }

    private void getUsersUpVote(int count) {
        // Reads the post at mPosition, so callers must set mPosition first. count is the number of
        // voters asked for, and parseUsersUpvote can call this again with a larger count.
        if(Utility.isOnNetwork(mContext)){
            requestType                 = REQUEST_GET_USERS_UPVOTE;
            if (Utility.isLifeToken(mContext)) {
                String accessToken = Utility.getReadPref(mContext).getStringValue("access_token");
                ServerRequest.getSharedServerRequest().getUpVotesOfPost(this, mContext, accessToken, aryPosts.get(mPosition).id, count);
            }else {
                Utility.requestRefreshToken(mContext, this);
            }
        }
    }

    private void postFavorite(boolean favorite, int position){
        // favorite is the current state. true removes the favorite and false adds it. mPosition is
        // not set here; the caller sets it, and succeeded flips isClickedFavorite on that row.
        if(Utility.isOnNetwork(mContext)){
            showHUD();
            requestType                  = REQUEST_POST_FAVORITE;
            if (Utility.isLifeToken(mContext)) {
                String accessToken = Utility.getReadPref(mContext).getStringValue("access_token");
                if(favorite){
                    ServerRequest.getSharedServerRequest().deleteFavoritePost(this, mContext, accessToken, aryPosts.get(position).id);
                }else {
                    ServerRequest.getSharedServerRequest().postFavoritePost(this, mContext, accessToken, aryPosts.get(position).id);
                }
            }else {
                Utility.requestRefreshToken(mContext, this);
            }
        }
    }

    private void postUpvote(int position) {
        // Sends a fixed upvote of 10 and updates the row before the reply comes back; failed
        // reverses the change.
        if(Utility.isOnNetwork(mContext)){
            mPosition                   = position;
            requestType                 = REQUEST_POST_UPVOTE;
            PostsModel tmpPostsModel   = aryPosts.get(position);
            if (Utility.isLifeToken(mContext)) {
                String pgbValue = Utility.getReadPref(mContext).getStringValue("value_pgb");
                // Acts only when the overlay views have been set and the stored value_pgb is above
                // 10 after the cast to int. For example, "10.9" becomes 10 and does nothing, while
                // "11" proceeds. Otherwise nothing is sent and nothing is shown.
                if (relative_upvoteDone != null && mUpvoteDoneDialogParams != null && pgbValue != null && (int) Utils.tryParseFloat0(pgbValue) > 10) {
                    // A post that is already upvoted is left alone, so a second double tap sends
                    // nothing.
                    if (!tmpPostsModel.isUpVoted) {
                        String accessToken = Utility.getReadPref(mContext).getStringValue("access_token");
                        ServerRequest.getSharedServerRequest().postUpvote(this, mContext, accessToken, tmpPostsModel.id, 10);
                        // Adds the 10 at once. For example, 25 becomes 35 and the row shows it
                        // before the server answers; failed takes the 10 back off.
                        int tmpUpVoteCount = tmpPostsModel.upVoteAmount;
                        tmpPostsModel.isUpVoted = true;
                        tmpPostsModel.upVoteAmount = tmpUpVoteCount + 10;
                        aryPosts.set(mPosition, tmpPostsModel);
                        if (postListAdapter != null) {
                            postListAdapter.notifyItemChanged(mPosition);
                        }
                        //-----------------------------------Upvote Done View -----------------------------------//
                        final UpvoteDoneDialog upvoteDoneDialog = new UpvoteDoneDialog(mContext);
                        upvoteDoneDialog.setLayoutParams(mUpvoteDoneDialogParams);
                        relative_upvoteDone.addView(upvoteDoneDialog);

                        // It grows from 0 to 0.6 over 500 ms. After 800 ms it shrinks back over
                        // 500 ms and is removed at 1300 ms, once the shrink has finished.
                        Utility.scaleView(upvoteDoneDialog, 0.0f, 0.6f, 500);
                        new Handler().postDelayed(() -> {
                            Utility.scaleView(upvoteDoneDialog, 0.6f, 0.0f, 500);
                            new Handler().postDelayed(() -> relative_upvoteDone.removeView(upvoteDoneDialog), 500);
                        }, 800);
                    }
                }
            }else {
                Utility.requestRefreshToken(mContext, this);
            }
        }
    }

    private void postUserMute(int position) {
        // Mutes the author of the row, not the post. When the reply arrives, removeMutedUserPost
        // removes every row by that author.
        if(Utility.isOnNetwork(mContext)){
            mPosition                   = position;
            requestType                 = REQUEST_POST_USER_MUTE;
            if (Utility.isLifeToken(mContext)) {
                // The user id is read here, at send time. A replay rereads it at mPosition.
                int userID = aryPosts.get(position).userModel.id;
                String accessToken = Utility.getReadPref(mContext).getStringValue("access_token");
                ServerRequest.getSharedServerRequest().postUserMute(this, mContext, accessToken, userID, true);
            }else {
                Utility.requestRefreshToken(mContext, this);
            }
        }
    }

    private void postFeedBlock(int position) {
        // Does not set mPosition. The block reply removes the row at mPosition, so callers pass
        // the mPosition recorded when the menu was opened.
        if(Utility.isOnNetwork(mContext)){
            requestType                  = REQUEST_POST_BLOCK_POST;
            if (Utility.isLifeToken(mContext)) {
                String accessToken = Utility.getReadPref(mContext).getStringValue("access_token");
                ServerRequest.getSharedServerRequest().postBlockPost(this, mContext, accessToken, aryPosts.get(position).id);
            }else {
                Utility.requestRefreshToken(mContext, this);
            }
        }
    }
    
    private void putComment(String comment, int position) {
        // The row gains the comment only after the reply, through addComment, which uses
        // commentMessage and mPosition.
        if(Utility.isOnNetwork(mContext)){
            requestType                  = REQUEST_PUT_COMMENT;
            if (Utility.isLifeToken(mContext)) {
                String accessToken = Utility.getReadPref(mContext).getStringValue("access_token");
                ServerRequest.getSharedServerRequest().putCommentPost(this, mContext, accessToken, aryPosts.get(position).id, comment);
            }else {
                Utility.requestRefreshToken(mContext, this);
            }
        }
    }

    private void deletePost() {
        // Deletes mPostModel, the post from the last opened more-menu, while the reply removes the
        // row at mPosition; onClickMoreAction sets both together.
        if(Utility.isOnNetwork(mContext)){
            requestType                  = REQUEST_DELETE_POST;
            if (Utility.isLifeToken(mContext)) {
                String accessToken = Utility.getReadPref(mContext).getStringValue("access_token");
                ServerRequest.getSharedServerRequest().deletePost(this, mContext, accessToken, mPostModel.id);
            }else {
                Utility.requestRefreshToken(mContext, this);
            }
        }
    }

    /**
     * Appends one page of posts from the "items" array. Ids are checked only against rows that
     * existed before this page, so repeats within a single page are not filtered. A null result,
     * or a missing or empty array, changes nothing.
     */
    private void parsePostsArray(JSONObject result) {
        if (result == null) {
            return;
        }

        // preSize is captured so that one notifyItemRangeInserted covers exactly the appended
        // rows. For example, with 30 rows and a page of 15 that has 2 already listed, 13 are added
        // and the range is 30 to 42.
        int preSize         = aryPosts.size();
        int newItemCount    = 0;
        try {
            PostsModel postsModel;
            JSONArray jsonArray = result.optJSONArray("items");
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Each item has its own try, so one bad item is skipped and the rest of the
                    // page is still read.
                    try {
                        JSONObject objPost      = (JSONObject) jsonArray.get(i);
                        boolean isDuplicated    = false;
                        for (int k = 0; k < preSize; k++) {
                            int tmpPostID = aryPosts.get(k).id;
                            int newPostID = objPost.optInt("id");
                            if (tmpPostID == newPostID) {
                                isDuplicated = true;
                            }
                        }
                        if (!isDuplicated) {
                            postsModel              = ParseUtility.postModel(objPost, TAG);
                            // Posts that fail to parse, or that have an id of 0 or below, are
                            // dropped without a row.
                            if (postsModel != null && postsModel.id > 0) {
                                if (postsModel.aryMedia != null && postsModel.aryMedia.size() > 0) {
                                    for (int k = 0; k < postsModel.aryMedia.size(); k++) {
                                        // Starts loading each media image ahead of display: the
                                        // poster for video/mp4 and the url otherwise. The listener
                                        // only calls through to its default, and a null media
                                        // entry loads the empty path.
                                        String load_uri = "";
                                        MediaModel mediaModel = postsModel.aryMedia.get(k);
                                        if (mediaModel != null) {
                                            load_uri = mediaModel.mineType.equals("video/mp4") ? mediaModel.poster : mediaModel.url;
                                        }
                                        if (imageLoader != null) {
                                            imageLoader.loadImage(load_uri, new SimpleImageLoadingListener(){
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
                                // Both lists grow together so that index k refers to the same post
                                // in each.
                                aryPosts                    .add(postsModel);
                                aryAniCommented             .add(0);
                                newItemCount                ++;
                                // After each append the whole list is walked again, and every row
                                // flagged 1 gets isAnimated set to true. This applies the
                                // comment-animation flags to existing rows as well.
                                for (int k = 0; k <aryPosts.size(); k++) {
                                    PostsModel tmpPostsModel = aryPosts.get(k);
                                    Integer aniCommented     = aryAniCommented.get(k);
                                    if (tmpPostsModel != null && aniCommented != null && aniCommented == 1) {
                                        tmpPostsModel.isAnimated = true;
                                        aryPosts.set(k, tmpPostsModel);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // One notification for the page, placed after the loop so that the count is final.
                if (postListAdapter != null) {
                    postListAdapter.notifyItemRangeInserted(preSize, newItemCount);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Collects the voters and shows them in a dialog. If the reply says there is more than one
     * page, the request is sent again asking for the total instead. For example, total 37 in 4
     * pages of 10 leads to a request for 37, and the dialog appears only once a single page holds
     * every voter.
     */
    private void parseUsersUpvote(JSONObject result) {
        aryUpvoteUsers.clear();
        if (result == null) {
            return;
        }
        // The "items" array is read before the pagination check but used only after it.
        JSONArray jsonArray = result.optJSONArray("items");
        JSONObject pagination = result.optJSONObject("pagination");
        if (pagination != null) {
            int total = pagination.optInt("total");
            int pages = pagination.optInt("pages");
            if (pages > 1) {
                getUsersUpVote(total);
                return;
            }
        }
        if (jsonArray != null && jsonArray.length() > 0) {
            try {
                for (int k = 0; k < jsonArray.length(); k++) {
                    UpvoteUsersModel upvoteUserModel = new UpvoteUsersModel();
                    JSONObject objRecent = jsonArray.getJSONObject(k);
                    upvoteUserModel.amount = objRecent.optInt("amount");
                    upvoteUserModel.re_upvoteAmount = 0;
                    // A missing or malformed "user" throws and ends the loop; voters already
                    // parsed are still shown.
                    upvoteUserModel.userModel = ParseUtility.userModel((JSONObject) objRecent.get("user"));
                    aryUpvoteUsers.add(upvoteUserModel);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (aryUpvoteUsers != null && aryUpvoteUsers.size() > 0) {
            // The dialog is told whether the post belongs to the signed-in user, by comparing the
            // author's username with the stored "username".
            boolean isMine = aryPosts.get(mPosition).userModel.username.equals(Utility.getReadPref(mContext).getStringValue("username"));
            Utility.showUpvoteUserDialog(mContext, aryUpvoteUsers, isMine, requireActivity().getSupportFragmentManager());
        }
    }

    private void parseSelectPost(JSONObject result) {
        if (result == null) {
            return;
        }
        // The whole reply object is the post itself, not an "items" array.
        PostsModel postsModel  = ParseUtility.postModel(result, TAG);

        // On a single-post screen with an empty list the fetched post is appended as a row flagged
        // 1 in aryAniCommented. Otherwise the row at mPosition is replaced and keeps its animation
        // flag.
        if (activityType.equals("display_one_post") && aryPosts.isEmpty()) {
            aryPosts.add(postsModel);
            aryAniCommented.add(1);
            if (postListAdapter != null) {
                postListAdapter.notifyItemInserted(0);
            }
        } else {
            postsModel.isAnimated   = aryAniCommented.get(mPosition) == 1;
            aryPosts.set(mPosition, postsModel);
            if (postListAdapter != null) {
                postListAdapter.notifyItemChanged(mPosition);
            }
        }
    }

    private void removeMutedUserPost() {
        // The author id is taken now, because mPosition can change during the one-second delay.
        final int mutedUserId     = aryPosts.get(mPosition).userModel.id;
        final ActionStatusDialog actionStatusDialog = new ActionStatusDialog(mContext, getString(R.string.muted));
        // A transparent window background leaves only the dialog's own layout visible.
        if (actionStatusDialog != null && actionStatusDialog.getWindow() != null) {
            actionStatusDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        actionStatusDialog.show();
        // Shows the "muted" status for 1000 ms, then dismisses it and removes every row by the
        // muted author. A null list simply ends the task.
        new Handler().postDelayed( () -> {
            if (actionStatusDialog != null) {
                actionStatusDialog.dismiss();;
            }
            if (aryPosts == null) {
                return;
            }
            try {
                // Walks backward so that a removal never shifts rows still to be checked. For
                // example, with 5 rows and rows 1 and 3 by the muted author, row 3 goes first,
                // then row 1, leaving rows 0, 2 and 4.
                for (int k = aryPosts.size() - 1; k >= 0; k--) {
                    if (aryPosts.get(k).userModel.id == mutedUserId) {
                        aryPosts.remove(k);
                        aryAniCommented.remove(k);
                        if (postListAdapter != null) {
                            postListAdapter.notifyItemRemoved(k);
                        }
                    }
                }
            } catch (Exception e) {
                MLog.e(TAG + "mutedUserPostRemove. exception : e=" + e.getMessage());
            }
        }, 1000);
    }

    private void addComment(String comment, int position) {
        // Builds the comment locally from the sent text instead of refetching the post, then adds
        // one to the count so that the row updates at once.
        CommentsModel commentsModel = ParseUtility.commentsModel(mContext, comment);
        PostsModel postsModel       = aryPosts.get(position);
        postsModel.aryComments      .add(commentsModel);
        postsModel.commentsCount    ++;
        aryPosts.set(position, postsModel);
        if (postListAdapter != null) {
            postListAdapter.notifyItemChanged(position);
        }
    }

    /**
     * Opens a two-choice sheet for the row at mPosition. Report opens ReportActivity, and on
     * return onResume checks Constants.isReported to remove the row. Block first asks for
     * confirmation through onClickMoreAlertVerticalDialog. The sheet is stored in
     * DashboardActivity.mAlertView, which onClickMoreAction checks so that it does not open a
     * second one.
     */
    private void selectReportAction(int position) {
        mPosition = position;
        DashboardActivity.mAlertView = new AlertView(mContext, null,
                new String[]{getString(R.string.report_as_inappropriate), getString(R.string.block)},
                (o, itemPosition) -> {
                    switch (itemPosition) {
                        case 0: //report_as_inappropriate
                            Intent reportPostIntent = new Intent(mContext, ReportActivity.class);
                            reportPostIntent.putExtra("post_id", aryPosts.get(mPosition).id);
                            startActivity(reportPostIntent);
                            ((Activity) mContext).overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
                            break;
                        case 1: //block
                            onClickMoreAlertVerticalDialog(getString(R.string.thanks_for_reporting_this_post),
                                    getString(R.string.report_post_message), getString(R.string.block),
                                    getString(R.string.cancel), R.color.colorMain, R.color.colorMain, REQUEST_POST_BLOCK_POST);
                            break;
                    }
                });
        DashboardActivity.mAlertView.show();
        DashboardActivity.mAlertView.setCancelable(true);
    }

    /**
     * Shows the more-menu for the signed-in user's own post. Item indexes run through the normal
     * entries first and then the destructive one, so delete is the last case. The two menus differ
     * only in the first entry, which appears when the post is not minted and only shows a toast,
     * so every later index moves up by one in the minted menu.
     */
    public void onClickMoreMyPostAction(final PostsModel postsModel, final int position) {
        if (postsModel == null) {
            MLog.e(TAG + ", onClickMoreMyPostAction : postsModel is null. just return!");
            return;
        }

        //Haven't minted
        if (!postsModel.isMintedCARA) {
            DashboardActivity.mAlertView = new AlertView(mContext,
                    new String[]{getString(R.string.post_moremenu_minting_cara),
                            getString(R.string.post_moremenu_help), getString(R.string.post_moremenu_reply),
                            getString(postsModel.isClickedFavorite ? R.string.post_moremenu_remove_favorite : R.string.post_moremenu_add_favorite), getString(R.string.post_moremenu_share), getString(R.string.edit), getString(R.string.view_engage)},
                    new String[]{getString(R.string.delete)},
                    (o, itemPosition) -> {
                        switch (itemPosition) {
                            case 0:
                                PibbleApplication.showToast(getString(R.string.msg_prepare_ing), Toast.LENGTH_SHORT);
                                break;
                            case 1:
                                onClickAskingHelp (position);
                                break;
                            case 2:
                                onClickViewAllComment(position,true);
                                break;
                            case 3:
                                onClickFavorite (postsModel.isClickedFavorite, position);
                                break;
                            case 4:
                                onClickShare (position);
                                break;
                            case 5:
                                Intent editPost    = new Intent (mContext, EditPostActivity.class);
                                editPost.putExtra("selected_Post", postsModel.id);
                                startActivity(editPost);
                                ((Activity) mContext).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                                break;
                            case 6:
                                Utility.showPromotionEngageDetailDialog(mContext, postsModel, requireActivity().getSupportFragmentManager());
                                break;
                            case 7:
                                reqPostDelete();
                                break;
                        }
                    });
        } else {
            DashboardActivity.mAlertView = new AlertView(mContext,
                    new String[]{getString(R.string.post_moremenu_help), getString(R.string.post_moremenu_reply),
                            getString(postsModel.isClickedFavorite ? R.string.post_moremenu_remove_favorite : R.string.post_moremenu_add_favorite), getString(R.string.post_moremenu_share), getString(R.string.edit), getString(R.string.view_engage)},
                    new String[]{getString(R.string.delete)},
                    (o, itemPosition) -> {
                        switch (itemPosition) {
                            case 0:
                                onClickAskingHelp (position);
                                break;
                            case 1:
                                onClickViewAllComment(position,true);
                                break;
                            case 2:
                                onClickFavorite (postsModel.isClickedFavorite, position);
                                break;
                            case 3:
                                onClickShare (position);
                                break;
                            case 4:
                                Intent editPost    = new Intent (mContext, EditPostActivity.class);
                                editPost.putExtra("selected_Post", postsModel.id);
                                startActivity(editPost);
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
        if(DashboardActivity.mAlertView != null) {
            DashboardActivity.mAlertView.show();
            DashboardActivity.mAlertView.setCancelable(true);
        }
    }

    /**
     * Asks for confirmation before deleting the row at mPosition. The cost is half the post's
     * upvote amount, using integer division, and it is compared with the author's available_PRB,
     * which counts as 0 if it does not parse. For example, an amount of 25 costs 12; with 10
     * available, only an error dialog with cancel appears. A cost of 0 shows a plain confirmation,
     * and any other cost states it in the message.
     */
    void reqPostDelete() {
        int prbAvailable = 0;
        int prbCost = 0;
        // If mPosition is out of range, both values stay 0 and the plain confirmation is shown.
        if(aryPosts != null && mPosition >= 0 && mPosition < aryPosts.size()){
            PostsModel postsModel = aryPosts.get(mPosition);

            if(postsModel != null){
                if(postsModel.userModel != null)
                    prbAvailable = Utils.tryParseInt0(postsModel.userModel.available_PRB);
                prbCost = postsModel.upVoteAmount / 2;
            }
        }

        if(prbAvailable < prbCost){
            String alertMsg = String.format(Locale.KOREA, "%s%d %s",
                    getString(R.string.insufficient_prb_for_deleting),
                    prbCost,
                    getString(R.string.pib)
            );

            // No first button and an empty reqType, so this dialog can only be closed; it starts
            // no action.
            onClickMoreAlertVerticalDialog(null,
                    alertMsg,
                    null,
                    getString(R.string.cancel),
                    R.color.colorMain,
                    R.color.colorMain,
                    ""
            );
        }else{
            if(prbCost == 0) {
                onClickMoreAlertHorizontalDialog(
                        null,
                        getString(R.string.delete_post),
                        getString(R.string.cancel),
                        getString(R.string.delete),
                        REQUEST_DELETE_POST
                );
            }else{
                String alertMsg = String.format(Locale.KOREA, "%s %d %s",
                        getString(R.string.consume),
                        prbCost,
                        getString(R.string.prb)
                );

                onClickMoreAlertHorizontalDialog(
                        getString(R.string.delete_post),
                        alertMsg,
                        getString(R.string.cancel),
                        getString(R.string.delete),
                        REQUEST_DELETE_POST
                );
            }
        }
    }

    /**
     * Shows the more-menu for another user's post, with copy link, report and mute instead of
     * edit, engagement and delete. As in the own-post menu, the non-minted version has an extra
     * first entry that only shows a toast, which moves every later index by one. Report and mute
     * act on mPosition, which onClickMoreAction set to the same row before calling this.
     */
    public void onClickMoreOtherPostAction(PostsModel postsModel, final int position) {
        if (postsModel == null) {
            MLog.e(TAG + ", onClickMoreOtherPostAction : postsModel is null. just return!");
            return;
        }

        if (!postsModel.isMintedCARA) {
            DashboardActivity.mAlertView = new AlertView(mContext,
                    new String[]{getString(R.string.post_moremenu_minting_cara),
                            getString(R.string.post_moremenu_help), getString(R.string.post_moremenu_reply),
                            getString(postsModel.isClickedFavorite ? R.string.post_moremenu_remove_favorite : R.string.post_moremenu_add_favorite), getString(R.string.post_moremenu_share), getString(R.string.copy_link)},
                    new String[]{getString(R.string.report), getString(R.string.mute)},
                    (o, itemPosition) -> {
                        switch (itemPosition) {
                            case 0:
                                PibbleApplication.showToast(getString(R.string.msg_prepare_ing), Toast.LENGTH_SHORT);
                                break;
                            case 1:
                                onClickAskingHelp (position);
                                break;
                            case 2:
                                onClickViewAllComment(position,true);
                                break;
                            case 3:
                                onClickFavorite (postsModel.isClickedFavorite, position);
                                break;
                            case 4:
                                onClickShare (position);
                                break;
                            case 5:
                                // guardNull keeps a null uuid out of the link builder. The link is
                                // copied as plain text labelled "url", and nothing is shown to
                                // confirm the copy.
                                String sharePostLink = BackendAPI.getSharePost(Utils.guardNull(postsModel.uuid));
                                ClipboardManager clipboardManager = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                                ClipData clipData = ClipData.newPlainText("url", sharePostLink);
                                if (clipboardManager != null) {
                                    clipboardManager.setPrimaryClip(clipData);
                                }
                                break;
                            case 6:
                                selectReportAction  (mPosition);
                                break;
                            case 7:
                                // The title names the author, for example "Mute someone?". Only
                                // the second button sends the mute.
                                onClickMoreAlertHorizontalDialog(String.format("%s %s?", getString(R.string.mute), aryPosts.get(mPosition).userModel.username), getString(R.string.unmute_message), getString(R.string.cancel), getString(R.string.mute_posts), REQUEST_POST_USER_MUTE);
                                break;
                        }
                    });
        } else {
            DashboardActivity.mAlertView = new AlertView(mContext,
                    new String[]{getString(R.string.post_moremenu_help), getString(R.string.post_moremenu_reply),
                            getString(postsModel.isClickedFavorite ? R.string.post_moremenu_remove_favorite : R.string.post_moremenu_add_favorite), getString(R.string.post_moremenu_share), getString(R.string.copy_link)},
                    new String[]{getString(R.string.report), getString(R.string.mute)},
                    (o, itemPosition) -> {
                        switch (itemPosition) {
                            case 0:
                                onClickAskingHelp (position);
                                break;
                            case 1:
                                onClickViewAllComment(position,true);
                                break;
                            case 2:
                                onClickFavorite (postsModel.isClickedFavorite, position);
                                break;
                            case 3:
                                onClickShare (position);
                                break;
                            case 4:
                                String sharePostLink = BackendAPI.getSharePost(Utils.guardNull(postsModel.uuid));
                                ClipboardManager clipboardManager = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                                ClipData clipData = ClipData.newPlainText("url", sharePostLink);
                                if (clipboardManager != null) {
                                    clipboardManager.setPrimaryClip(clipData);
                                }
                                break;
                            case 5:
                                selectReportAction  (mPosition);
                                break;
                            case 6:
                                onClickMoreAlertHorizontalDialog(String.format("%s %s?", getString(R.string.mute), aryPosts.get(mPosition).userModel.username), getString(R.string.unmute_message), getString(R.string.cancel), getString(R.string.mute_posts), REQUEST_POST_USER_MUTE);
                                break;
                        }
                    });
        }
        if (DashboardActivity.mAlertView != null){
            DashboardActivity.mAlertView.show();
            DashboardActivity.mAlertView.setCancelable(true);
        }
    }

    /**
     * A two-button vertical dialog. Button 0 acts only when reqType is REQUEST_POST_BLOCK_POST,
     * and then blocks the row at mPosition as it is at click time. Any button dismisses the
     * dialog.
     */
    private void onClickMoreAlertVerticalDialog(String title, String desc, String firstTxt, String secondTxt, int firstColor, int secondColor, final String reqType) {
        AlertVerticalDialog dialog = new AlertVerticalDialog(mContext, title, desc, firstTxt, secondTxt, firstColor, secondColor) {
            @Override
            public void onClickButton(int position) {
                if (position == 0) {
                    if (REQUEST_POST_BLOCK_POST.equals(reqType)) {
                        postFeedBlock(PostListFragment.this.mPosition);
                    }
                }
                dismiss();
            }
        };
        if(dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.show();
        dialog.setCancelable(true);
    }

    /**
     * A two-button horizontal dialog. Only button id 1, which callers label with the action, runs
     * mute or delete; any other id just dismisses.
     */
    private void onClickMoreAlertHorizontalDialog(String title, String desc, String firstTxt, String secondTxt, final String reqType) {
        AlertHorizontalDialog dialog = new AlertHorizontalDialog(mContext, title, desc, firstTxt, secondTxt, R.color.colorMain, R.color.colorMain) {
            @Override
            public void onClickButton(int id) {
                if (id == 1) {
                    switch (reqType) {
                        case REQUEST_POST_USER_MUTE:
                            postUserMute(PostListFragment.this.mPosition);
                            break;
                        case REQUEST_DELETE_POST:
                            deletePost();
                            break;
                    }
                }
                dismiss();
            }
        };
        if(dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.show();
        dialog.setCancelable(true);
    }

    /**
     * Opens toFragment in frame_content on the back stack, passing one String argument and one int
     * argument along with the four return flags, so the back button returns to this list.
     * DashboardFragment.onClickAddTab is called with three false values first.
     */
    public void fragmentReplace(String tag, Fragment toFragment,
                                String strName, String value,
                                String intNmae, int intValue) {

        DashboardFragment.onClickAddTab(false, false, false);
        Bundle bundle = new Bundle();
        bundle.putString(strName, value);
        bundle.putInt(intNmae, intValue);
        bundle.putBoolean("back_home", bHome);
        bundle.putBoolean("back_discover", bDiscover);
        bundle.putBoolean("back_profile", bProfile);
        bundle.putBoolean("back_ai", bAI);
        toFragment.setArguments(bundle);

        FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.frame_content, toFragment, tag).addToBackStack(null).commit();
    }

    /**
     * Acts only when Constants.g_isChanged has been raised, and lowers it first. The row at
     * mPosition is redrawn, then one follow-up is chosen: remove the row after a report, confirm a
     * goods order and refetch on OK, or otherwise refetch the row.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (Constants.g_isChanged) {
            Constants.g_isChanged = false;
            postListAdapter.notifyItemChanged(mPosition);
            // Shows the status for 1300 ms, then removes the row at mPosition from both lists.
            // g_isChanged is raised again, so the change stays flagged for the next screen that
            // checks it.
            if (Constants.isReported) {
                Constants.isReported = false;
                final ActionStatusDialog actionStatusDialog = new ActionStatusDialog(mContext, getString(R.string.reported));
                if (actionStatusDialog != null && actionStatusDialog.getWindow() != null) {
                    actionStatusDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }
                actionStatusDialog.show();
                new Handler().postDelayed( () -> {
                    actionStatusDialog.dismiss();;
                    aryPosts.remove(mPosition);
                    aryAniCommented.remove(mPosition);
                    postListAdapter.notifyItemRemoved(mPosition);
                    Constants.g_isChanged = true;
                }, 1300);
            } else if (Constants.isGoodsOrderCreated) {
                Constants.isGoodsOrderCreated = false;
                AlertVerticalDialog dialog = new AlertVerticalDialog(mContext, getString(R.string.thank_you), getString(R.string.payment_successfull), null, getString(R.string.ok), R.color.colorMain, R.color.colorMain) {
                    @Override
                    public void onClickButton(int position) {
                        // The size check keeps the refetch from running when mPosition no longer
                        // points at a row.
                        if (aryPosts != null && aryPosts.size() > PostListFragment.this.mPosition) {
                            getSelectPosts(aryPosts.get(PostListFragment.this.mPosition).id);//get select post.
                        }
                        dismiss();
                    }
                };
                if(dialog != null && dialog.getWindow() != null) {
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }
                dialog.show();
            }  else if (mPosition < aryPosts.size()) {
                // Any other change refetches the post at mPosition while that row still exists,
                // and parseSelectPost replaces that row.
                getSelectPosts(aryPosts.get(mPosition).id);//get select post.
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The back button pops this fragment off the back stack, returning to the screen that
        // opened it.
        if (v == img_back) {
            requireActivity().getSupportFragmentManager().popBackStack();
        }
    }


    @Override
    public void succeeded(JSONObject result) {
        hideHUD();
        // With a valid token this reply belongs to the action in requestType. With an expired
        // token it is the refresh reply, which is saved before the pending request is replayed.
        if (Utility.isLifeToken(mContext)) {
            // Every reply but a list page (see postsListener) is routed by requestType alone, and
            // it holds only the last request started.
            switch (requestType) {
                case REQUEST_POST_FOLLOW_USER:
                    // Follow state belongs to a user, so the new value is applied to every row by
                    // the same author. For example, a user with posts in rows 2 and 7 has both
                    // rows updated and redrawn.
                    String followUsername = aryPosts.get(mPosition).userModel.username;
                    boolean newFollowing = !aryPosts.get(mPosition).userModel.interactionStatusModel.isFollowing;
                    for (int k = 0; k < aryPosts.size(); k++){
                        if (aryPosts.get(k).userModel.username.equals(followUsername)) {
                            aryPosts.get(k).userModel.interactionStatusModel.isFollowing = newFollowing;
                            postListAdapter.notifyItemChanged(k);
                        }
                    }
                    break;
                case REQUEST_GET_USERS_UPVOTE:
                    parseUsersUpvote(result);
                    break;
                case REQUEST_POST_FAVORITE:
                    // Flips the flag that postFavorite read before sending, so that the row
                    // matches the server's new state.
                    boolean favoriteStatus = aryPosts.get(mPosition).isClickedFavorite;
                    aryPosts.get(mPosition).isClickedFavorite = favoriteStatus ? false : true;
                    aryPosts.set(mPosition, aryPosts.get(mPosition));
                    postListAdapter.notifyItemChanged(mPosition);
                    break;
                case REQUEST_GET_SELECT_POST:
                    parseSelectPost(result);
                    break;
                case REQUEST_POST_USER_MUTE:
                    removeMutedUserPost();
                    break;
                case REQUEST_POST_BLOCK_POST:
                    // Shows the "blocked" status for 1000 ms, then removes the row at mPosition
                    // and raises g_isChanged.
                    final ActionStatusDialog actionStatusDialog = new ActionStatusDialog(mContext, getString(R.string.blocked));
                    if (actionStatusDialog != null && actionStatusDialog.getWindow() != null) {
                        actionStatusDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    }
                    actionStatusDialog.show();
                    new Handler().postDelayed( () -> {
                        actionStatusDialog.dismiss();;
                        aryPosts.remove(mPosition);
                        aryAniCommented.remove(mPosition);
                        postListAdapter.notifyItemRemoved(mPosition);
                        Constants.g_isChanged = true;
                    }, 1000);
                    break;
                case REQUEST_PUT_COMMENT:
                    // Adds the text sent by onClickSendComment to the row it was sent from.
                    addComment(commentMessage, mPosition);
                    break;
                case REQUEST_DELETE_POST:
                    // Same removal as for a block, after a "deleted" status, because the deleted
                    // post is the row at mPosition.
                    final ActionStatusDialog deleteStatusDialog = new ActionStatusDialog(mContext, getString(R.string.deleted));
                    if (deleteStatusDialog != null && deleteStatusDialog.getWindow() != null) {
                        deleteStatusDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    }
                    deleteStatusDialog.show();
                    new Handler().postDelayed( () -> {
                        deleteStatusDialog.dismiss();;
                        aryPosts.remove(mPosition);
                        aryAniCommented.remove(mPosition);
                        postListAdapter.notifyItemRemoved(mPosition);
                        Constants.g_isChanged = true;
                    }, 1000);
                    break;
            }
        } else {
            // The result here is the token reply. After it is saved, each request method finds a
            // valid token and sends the request, using the fields stored when it was first tried.
            Utility.saveRefreshToken(mContext, result);
            switch (requestType) {
                case REQUEST_GET_ALL_POSTS:
                    getAllPosts(mPage);
                    break;
                case REQUEST_GET_USER_POSTS:
                    getUserPosts(mPage);
                    break;
                case REQUEST_GET_TAG_POSTS:
                    getTagPosts(mPostId, mPage);
                    break;
                case REQUEST_GET_PLACE_POSTS:
                    getPlacePosts(mPostId, mPage);
                    break;
                case REQUEST_POST_FOLLOW_USER:
                    postFollowUser(mPosition);
                    break;
                case REQUEST_POST_FAVORITE:
                    // Resends with the remembered isFavorite, so the replay repeats the add or
                    // remove that was chosen, not its opposite.
                    postFavorite(isFavorite, mPosition);
                    break;
                case REQUEST_POST_UPVOTE:
                    postUpvote(mPosition);
                    break;
                case REQUEST_GET_SELECT_POST:
                    getSelectPosts(mPostId);
                    break;
                case REQUEST_POST_USER_MUTE:
                    postUserMute(mPosition);
                    break;
                case REQUEST_POST_BLOCK_POST:
                    postFeedBlock(mPosition);
                    break;
                case REQUEST_PUT_COMMENT:
                    putComment(commentMessage, mPosition);
                    break;
                case REQUEST_DELETE_POST:
                    deletePost();
                    break;
            }
        }
    }

    @Override
    public void succeedGetArray(JSONArray result) {
    }

    @Override
    public void failed(String error, int statusCode) {
        hideHUD();
        // Only an upvote changed a row before its reply, so only an upvote is rolled back. A 403
        // leads to the phone check instead of the error message.
        if (requestType.equals(REQUEST_POST_UPVOTE)) {
            if (statusCode == 403) {
                Utility.checkPhoneVerify ((AppCompatActivity) mContext);
                PostsModel tmpPostsModel   = aryPosts.get(mPosition);
                int tmpUpVoteCount         = tmpPostsModel.upVoteAmount;
                tmpPostsModel.isUpVoted = false;
                // Takes back the optimistic 10 only when the amount is at least 10, so it never
                // goes below 0. For example, 35 returns to 25.
                if (tmpUpVoteCount >= 10) {
                    tmpPostsModel.upVoteAmount = tmpUpVoteCount - 10;
                }
                aryPosts.set(mPosition, tmpPostsModel);
            } else {
                Utility.parseError((AppCompatActivity) mContext, error);// 예외 처리
                PostsModel tmpPostsModel   = aryPosts.get(mPosition);
                int tmpUpVoteCount         = tmpPostsModel.upVoteAmount;
                tmpPostsModel.isUpVoted = false;
                if (tmpUpVoteCount >= 10) {
                    tmpPostsModel.upVoteAmount = tmpUpVoteCount - 10;
                }
                aryPosts.set(mPosition, tmpPostsModel);
            }
            // Both branches roll the row back the same way, so one redraw serves both.
            if (postListAdapter != null) {
                postListAdapter.notifyItemChanged(mPosition);
            }
        } else {
            Utility.parseError((AppCompatActivity) mContext, error);// 예외 처리
        }
    }

    /**
     * No wallet view on this screen, so there is nothing to hide.
     */
    @Override
    public void onHideWallet() {
    }

    /**
     * Saves a "profile_view" impression, using the promotion id or -1 when the post has none. It
     * then opens the author's profile with both the username and the id.
     */
    @Override
    public void onClickUserAvatar(int position) {
        //Impression save to database
        int adsId           ;
        adsId               = aryPosts.get(position).promotionModel != null ? aryPosts.get(position).promotionModel.id : -1;
        ImpressionModel impressionModel = Utility.getImpressionFromPost(mContext, aryPosts.get(position).id, adsId, 0, "profile_view");
        Utility.saveImpressionToSql(mContext, impressionModel);

        // Sets the dashboard tab index to DashboardTab_Unknown before leaving this list.
        Constants.g_indexDashboardTab = Constants.DashboardTab_Unknown;
        fragmentReplace("pbbProfileFirstFragment", new ProfileFirstFragment(), "username", aryPosts.get(position).userModel.username, "userid", aryPosts.get(position).userModel.id);
    }

    @Override
    public void onClickFollow(int position) {
        //Impression save to database
        int adsId           ;
        adsId               = aryPosts.get(position).promotionModel != null ? aryPosts.get(position).promotionModel.id : -1;
        ImpressionModel impressionModel = Utility.getImpressionFromPost(mContext, aryPosts.get(position).id, adsId, 0, "following");
        Utility.saveImpressionToSql(mContext, impressionModel);
        postFollowUser(position);
    }

    @Override
    public void onClickMoreAction(int position) {
        // Ignores the tap while a sheet is still open, so menus never stack.
        if (DashboardActivity.mAlertView != null && DashboardActivity.mAlertView.isShowing()) {
            MLog.h(TAG + ", onClickMoreAction mAlertView isShowing. just return!");
            return;
        } else {
            MLog.h(TAG + ", onClickMoreAction...");
        }
        if (aryPosts == null || position < 0 || position >= aryPosts.size()) {
            MLog.e(TAG + ", onClickMoreAction : aryPosts is null. or position is wrong! just return.");
            return;
        }
        // mPosition and mPostModel are both set here and stay set for the whole menu flow; report,
        // mute, block and delete all read them later.
        mPosition           = position;
        PostsModel postsModel       = aryPosts.get(position);
        if (postsModel == null) {
            MLog.e(TAG + ", onClickMoreAction : postsModel is null. just return.");
            return;
        }
        int adsId           = -1; //init id
        if (postsModel.promotionModel != null) {
            adsId           = postsModel.promotionModel.id;//promotion id
        }
        ImpressionModel impressionModel = Utility.getImpressionFromPost(mContext, postsModel.id, adsId, 0, "impression");
        Utility.saveImpressionToSql(mContext, impressionModel);
        mPostModel  = postsModel;
        // The menu is chosen by comparing the author's id with the stored "id" of the signed-in
        // user.
        if (postsModel.userModel.id == Utility.getReadPref(mContext).getIntValue("id")) {
            onClickMoreMyPostAction(postsModel, position);
        } else {
            onClickMoreOtherPostAction(postsModel, position);
        }
    }


    /**
     * Opens the full-screen media viewer for one media item of a post. The s3ld path is used, with
     * isPurchased true, only for an accepted invoice or for the user's own post that has a
     * commerceModel; every other case uses the url.
     */
    @Override
    public void onLongClickImageView(int outPosition, int inPosition) {
        PostsModel postsModel   = aryPosts.get(outPosition);

        int adsId               = (postsModel.promotionModel != null) ? postsModel.promotionModel.id : -1;//promotion id

        ImpressionModel impressionModel = Utility.getImpressionFromPost(mContext, postsModel.id, adsId, 0, "collect");
        Utility.saveImpressionToSql(mContext, impressionModel);

        String  imgPath     ="";
        boolean isPurchased =false;
        if(postsModel.invoiceModel != null){
            if(postsModel.invoiceModel.status.equals("accepted")) {
                imgPath = postsModel.aryMedia.get(inPosition).s3ld;
                isPurchased = true;
            }else {
                imgPath     = postsModel.aryMedia.get(inPosition).url;
            }
        }else{
            if(postsModel.userModel.id == Utility.getReadPref(mContext).getIntValue("id")){
                if(postsModel.commerceModel != null){
                    imgPath = postsModel.aryMedia.get(inPosition).s3ld;
                    isPurchased = true;
                }else{
                    imgPath = postsModel.aryMedia.get(inPosition).url;
                }
            }else{
                imgPath = postsModel.aryMedia.get(inPosition).url;
            }
        }

        // Marks landscape media for rotation. For example, 1920x1080 gives true, and a square
        // image gives false.
        boolean mIsRotate = postsModel.aryMedia.get(inPosition).width > postsModel.aryMedia.get(inPosition).height ? true : false;
        Intent longImageIntent = new Intent(mContext, LongClickImageViewActivity.class);
        longImageIntent.putExtra("image_path", imgPath);
        longImageIntent.putExtra("thumb_path", postsModel.aryMedia.get(inPosition).thumbnail);
        // Sent as a boolean that is true only for video/mp4, despite the key name.
        longImageIntent.putExtra("mime_type", postsModel.aryMedia.get(inPosition).mineType.equals("video/mp4") ? true : false);
        longImageIntent.putExtra("media_width", postsModel.aryMedia.get(inPosition).width);
        longImageIntent.putExtra("media_height", postsModel.aryMedia.get(inPosition).height);
        longImageIntent.putExtra("is_purchased", isPurchased);
        longImageIntent.putExtra("is_rotate", mIsRotate);
        longImageIntent.putExtra("original_width", postsModel.aryMedia.get(inPosition).originalWidth);
        longImageIntent.putExtra("original_height", postsModel.aryMedia.get(inPosition).originalHeight);
        startActivity(longImageIntent);
        ((Activity) mContext).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void onDoubleClickImageView(RelativeLayout relative_upvoteDone, LinearLayout.LayoutParams mUpvoteDoneDialogParams, int position) {
        int adsId           ;
        adsId               = aryPosts.get(position).promotionModel != null ? aryPosts.get(position).promotionModel.id : -1;//promotion id
        ImpressionModel impressionModel = Utility.getImpressionFromPost(mContext, aryPosts.get(position).id, adsId, 10, "up_vote");
        Utility.saveImpressionToSql(mContext, impressionModel);

        this.relative_upvoteDone        = relative_upvoteDone;
        this.mUpvoteDoneDialogParams    = mUpvoteDoneDialogParams;
        postUpvote(position);
    }

    @Override
    public void onClickCreatePromotion(int position) {
        mPosition                   = position;
        PostsModel postsModel       = aryPosts.get(position);
        Utility.showCreatePromotionDialog(mContext, postsModel, requireActivity().getSupportFragmentManager());
    }

    @Override
    public void onClickPromotionDetail(int position) {
        mPosition           = position;
        PostsModel postsModel       = aryPosts.get(position);

        if(postsModel.promotionModel.destination.equals("site")){
            //Impression save to database
            ImpressionModel impressionModel = Utility.getImpressionFromPost(mContext, postsModel.id, postsModel.promotionModel.id, 0, "action_button_click");
            Utility.saveImpressionToSql(mContext, impressionModel);
            Utility.showWebViewDialog(mContext, postsModel.promotionModel.siteUrl, requireActivity().getSupportFragmentManager());
        }else{
            //Impression save to database
            ImpressionModel impressionModel = Utility.getImpressionFromPost(mContext, postsModel.id, postsModel.promotionModel.id, 0, "profile_view");
            Utility.saveImpressionToSql(mContext, impressionModel);
            Constants.g_indexDashboardTab = Constants.DashboardTab_Unknown;
            fragmentReplace("pbbProfileFirstFragment", new ProfileFirstFragment(), "username", postsModel.userModel.username, "userid", postsModel.userModel.id);
        }
    }

    @Override
    public void onClickFunding(int position) {
        mPosition                   = position;
        PostsModel postsModel       = aryPosts.get(position);
        Utility.showFundingDetailDialog(mContext, postsModel, false, requireActivity().getSupportFragmentManager());
    }

    @Override
    public void OnClickGoods(int position) {
        mPosition               = position;
        PostsModel postsModel   = aryPosts.get(position);
        if (postsModel.userModel.id == Utility.getReadPref(mContext).getIntValue("id")) {
            Intent chatDigitalGoodsList = new Intent(mContext, ChatDigitalGoodsListActivity.class);
            chatDigitalGoodsList    .putExtra("post_id", postsModel.id);
            chatDigitalGoodsList    .putExtra("goods_title", postsModel.goodsModel.title);
            startActivity(chatDigitalGoodsList);
            ((Activity) mContext).overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
        } else if (postsModel.goodsModel.goodsOrderId.equals("null")) {
            Utility.showGoodsDialog(mContext, postsModel, requireActivity().getSupportFragmentManager());
        } else if (postsModel.userModel.id != Utility.getReadPref(mContext).getIntValue("id")) {
            Intent goodChatChatRoom = new Intent(mContext, ChatChatRoomActivity.class);
            goodChatChatRoom        .putExtra("target", "pbbHomeMainFeedFragment");
            goodChatChatRoom        .putExtra("type", "goods");
            goodChatChatRoom        .putExtra("post_id", postsModel.id);
            goodChatChatRoom        .putExtra("username", postsModel.userModel.username);
            startActivity(goodChatChatRoom);
            ((Activity) mContext).overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
        }
    }

    @Override
    public void OnClickDigitalGoods(int position, boolean isSeller) {
        mPosition               = position;
        PostsModel postsModel   = aryPosts.get(position);
        //Impression save to database
        int adsId ;
        adsId   = postsModel.promotionModel != null ? postsModel.promotionModel.id : -1;//promotion id
        ImpressionModel impressionModel = Utility.getImpressionFromPost(mContext, postsModel.id, adsId, 0, "action_button_click");
        Utility.saveImpressionToSql(mContext, impressionModel);

        // When isSeller is true the digital goods list opens. Otherwise an accepted invoice
        // opens the chat, and no invoice or any other status opens the purchase dialog.
        if (isSeller) {
            Intent chatDigitalGoodsList = new Intent(mContext, ChatDigitalGoodsListActivity.class);
            chatDigitalGoodsList    .putExtra("post_id", postsModel.id);
            chatDigitalGoodsList    .putExtra("goods_title", postsModel.commerceModel.name);
            startActivity(chatDigitalGoodsList);
            ((Activity) mContext).overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
        } else {
            if (postsModel.invoiceModel != null) {
                if (postsModel.invoiceModel.status.equals("accepted")) {
                    String username = aryPosts.get(position).userModel.username;
                    Intent chatDigitalGoodsChatRoom = new Intent(mContext, ChatChatRoomActivity.class);
                    chatDigitalGoodsChatRoom.putExtra("target", "pbbHomeMainFeedFragment");
                    chatDigitalGoodsChatRoom.putExtra("type", "digital_goods");
                    chatDigitalGoodsChatRoom.putExtra("post_id", postsModel.id);
                    chatDigitalGoodsChatRoom.putExtra("username", username);
                    startActivity(chatDigitalGoodsChatRoom);
                    ((Activity) mContext).overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
                } else {
                    Utility.showDigitalGoodsDialog(mContext, postsModel, requireActivity().getSupportFragmentManager());
                }
            } else {
                Utility.showDigitalGoodsDialog(mContext, postsModel, requireActivity().getSupportFragmentManager());
            }
        }
    }

    @Override
    public void onClickUpVote (int position) {
        mPosition = position;
        PostsModel postsModel       = aryPosts.get(position);
        int promotionId     = (postsModel.promotionModel != null) ? postsModel.promotionModel.id : -1;

        //Impression save to database
        ImpressionModel impressionModel = Utility.getImpressionFromPost(mContext, postsModel.id, promotionId, 0, "action_button_click");
        Utility.saveImpressionToSql(mContext, impressionModel);

        Intent intent_upvoteSetAmount = new Intent(mContext, UpvoteSetAmountPostActivity.class);
        intent_upvoteSetAmount.putExtra("post_id", postsModel.id);
        intent_upvoteSetAmount.putExtra("promotion_id", promotionId);
        intent_upvoteSetAmount.putExtra("upvote", aryPosts.get(position).isUpVoted);
        intent_upvoteSetAmount.putExtra("target", "users_posts_upvote");
        startActivity(intent_upvoteSetAmount);
        ((Activity) mContext).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void onClickUpvoteUserPopUp (int position) {
        mPosition = position;
        getUsersUpVote(10);
    }

    @Override
    public void onClickAskingHelp (int position) {
        mPosition = position;
        PostsModel postsModel = aryPosts.get(position);
        if (postsModel.askingHelpModel != null) {
            Intent askingHelpChatIntent = new Intent(mContext, AskingHelpChatActivity.class);
            askingHelpChatIntent.putExtra("id", postsModel.askingHelpModel.id);
            startActivity(askingHelpChatIntent);
            ((Activity) mContext).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        } else {
            Utility.showAskingHelpDialog(mContext, postsModel, requireActivity().getSupportFragmentManager());
        }
    }

    @Override
    public void onClickFavorite(boolean isFavorite, int position) {
        this.isFavorite             = isFavorite;
        mPosition                   = position;
        PostsModel postsModel       = aryPosts.get(position);
        int promotionId        = postsModel.promotionModel != null ? postsModel.promotionModel.id : -1;//promotion id
        //Impression save to database
        ImpressionModel impressionModel = Utility.getImpressionFromPost(mContext, postsModel.id, promotionId, 0, "action_button_click");
        Utility.saveImpressionToSql(mContext, impressionModel);
        postFavorite(isFavorite, mPosition);
    }

    @Override
    public void onClickPlace(int position) {
        mPosition                   = position;
        PostsModel postsModel       = aryPosts.get(position);
        if (postsModel.placeModel == null) {
            return;
        }
        if (postsModel.placeModel.lng.equals("") || postsModel.placeModel.lng.equals("null") || postsModel.placeModel.lat.equals("") || postsModel.placeModel.lat.equals("null")) {
                return;
        } else {
            DashboardFragment.onClickAddTab(false, false, false);
            Fragment toFragment = new DiscoverPlaceDetailsFragment();
            Bundle bundle = new Bundle();
            bundle.putString("place_title", postsModel.placeModel.description);
            bundle.putString("lat", postsModel.placeModel.lat);
            bundle.putString("lng", postsModel.placeModel.lng);
            bundle.putBoolean("back_home", bHome);
            bundle.putBoolean("back_discover", bDiscover);
            bundle.putBoolean("back_profile", bProfile);
            bundle.putBoolean("back_ai", bAI);
            toFragment.setArguments(bundle);
            FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.frame_content, toFragment, "pbbDiscoverPlaceDetailsFragment").addToBackStack(null).commit();
        }
    }

    @Override
    public void onClickTag(String tag, int position) {
        PostsModel postsModel = aryPosts.get(position);

        int promotionId      = (postsModel.promotionModel != null) ? postsModel.promotionModel.id : -1;//promotion id

        //Impression save to database
        ImpressionModel impressionModel = Utility.getImpressionFromPost(mContext, postsModel.id, promotionId, 0, "tag");
        Utility.saveImpressionToSql(mContext, impressionModel);

        DashboardFragment.onClickAddTab(false, false, false);
        Fragment toFragment = new DiscoverItemDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("item_post_id", aryPosts.get(position).id);
        bundle.putString("item_title", Utility.getStringWithoutFirstCharacter(tag));
        bundle.putString("item_posts_type", "tag");
        bundle.putBoolean("back_home", bHome);
        bundle.putBoolean("back_discover", bDiscover);
        bundle.putBoolean("back_profile", bProfile);
        bundle.putBoolean("back_ai", bAI);
        toFragment.setArguments(bundle);
        FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.frame_content, toFragment, "pbbDiscoverItemDetailFragment").addToBackStack(null).commit();
    }

    @Override
    public void onClickViewAllComment(int position, boolean keyboardStatus) {
        mPosition                   = position;
        PostsModel postsModel       = aryPosts.get(position);
        int promotionId        = postsModel.promotionModel != null ? postsModel.promotionModel.id : -1;//promotion id
        //Impression save to database
        ImpressionModel impressionModel = Utility.getImpressionFromPost(mContext, postsModel.id, promotionId, 0, "action_button_click");
        Utility.saveImpressionToSql(mContext, impressionModel);

        Intent commentActivity = new Intent(mContext, CommentActivity.class);
        commentActivity         .putExtra("post_id", postsModel.id);
        commentActivity         .putExtra("post_description", postsModel.caption);
        commentActivity         .putExtra("post_userAvatar", postsModel.userModel.avatar);
        commentActivity         .putExtra("post_username", postsModel.userModel.username);
        commentActivity         .putExtra("post_Created", postsModel.createdAt);
        commentActivity         .putExtra("keyboard_status", keyboardStatus);
        commentActivity         .putExtra("post_userAvatarTemp", postsModel.userModel.avatarTemp);
        commentActivity         .putExtra("post_comment_count", postsModel.commentsCount);
        startActivity(commentActivity);
        ((Activity) mContext).overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
    }

    @Override
    public void onClickShare(int position) {
        if (aryPosts == null || position < 0 || position >= aryPosts.size()) {
            MLog.e(TAG + ", onClickShare aryPosts is null or position=" + position + ", aryPosts.size()=" + (aryPosts == null ? 0 : aryPosts.size()));
            return;
        }
        PostsModel postsModel       = aryPosts.get(position);
        if (postsModel == null) {
            MLog.e(TAG + ", onClickShare postsModel is null");
            return;
        }

        String sharePostLink = BackendAPI.getSharePost(postsModel.uuid);
        Utility.shareTextAction     (mContext, sharePostLink, getString(R.string.pibble), getString(R.string.share_via));
    }

    @Override
    public void onAnimationComment(int position) {
        if (aryAniCommented == null || position < 0 || position >= aryAniCommented.size()) {
            MLog.h(TAG + ", onAnimationComment. aryAniCommented is null or position >= aryAniCommented.size(). position=" + position + ", aryAniCommented.size()=" + (aryAniCommented == null ? "null" : aryAniCommented.size()));
            return;
        }
        aryAniCommented.set(position, 1);
        if (postListAdapter != null) {
            postListAdapter.notifyItemChanged(position);
        }
    }

    @Override
    public void onClickCommentUserAvatar(UserModel userModel) {
        Constants.g_indexDashboardTab = Constants.DashboardTab_Unknown;
        fragmentReplace("pbbProfileFirstFragment", new ProfileFirstFragment(), "username", userModel.username, "userid", userModel.id);
    }

    @Override
    public void onClickSendComment(String comment, int position) {
        mPosition               = position;
        commentMessage          = comment;

        int promotionId    = aryPosts.get(position).promotionModel != null ? aryPosts.get(position).promotionModel.id : -1;//promotion id
        //Impression save to database
        ImpressionModel impressionModel = Utility.getImpressionFromPost(mContext, aryPosts.get(position).id, promotionId, 0, "comment");
        Utility.saveImpressionToSql(mContext, impressionModel);
        putComment(commentMessage, position);
    }

    @Override
    public void onHideKeyboard() {
        Utility.dismissKeyboard((Activity) mContext);
    }

    /**
     * Each listener ignores its own page argument and asks for mPage + 1, because mPage starts
     * from the size of the copied list, not from 0.
     */
    private class UserRecyclerViewListener extends EndlessRecyclerViewScrollListener {
        public UserRecyclerViewListener(LinearLayoutManager layoutManager) {
            super(layoutManager);
        }

        @Override
        public void onScrolledUp() {
        }

        @Override
        public void onScrolledDown() {
        }

        @Override
        public void onLoadMore(int page, int totalItemsCount) {
            getUserPosts(mPage + 1);
        }
    }

    private class TagRecyclerViewListener extends EndlessRecyclerViewScrollListener {
        public TagRecyclerViewListener(LinearLayoutManager layoutManager) {
            super(layoutManager);
        }

        @Override
        public void onScrolledUp() {
        }

        @Override
        public void onScrolledDown() {
        }

        @Override
        public void onLoadMore(int page, int totalItemsCount) {
            // The "discover_detail" argument chooses between place and tag pages, both using
            // mTagID; any other value loads nothing.
            String discoverDetail = requireArguments().getString("discover_detail");
            if (discoverDetail != null && discoverDetail.equals("discover_detail_place")) {
                getPlacePosts(mTagID, mPage + 1);
            } else if (discoverDetail != null && discoverDetail.equals("discover_detail_tag")) {
                getTagPosts(mTagID, mPage + 1);
            }
        }
    }

    /**
     * Continues the discover-home list with getAllPosts.
     */
    private class DiscoverRecyclerViewListener extends EndlessRecyclerViewScrollListener {
        public DiscoverRecyclerViewListener(LinearLayoutManager layoutManager) {
            super(layoutManager);
        }

        @Override
        public void onScrolledUp() {
        }

        @Override
        public void onScrolledDown() {
        }

        @Override
        public void onLoadMore(int page, int totalItemsCount) {
            getAllPosts(mPage + 1);
        }
    }
}
