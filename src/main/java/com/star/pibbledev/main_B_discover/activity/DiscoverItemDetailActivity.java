/*
 * Loads the posts under one hashtag from the server, a page at a time, and shows them as a
 * three-column grid or a one-column list under a header with the tag's post count, a follow toggle
 * and tappable related tags. Tag pages reply to postsListener, which feeds parseTagResult and then
 * parsePosts. Each post action instead records its kind in requestType and replies to this
 * activity's succeeded and failed, which branch on that value. When the access token has expired,
 * a request method asks for a refresh, and succeeded saves the new token and calls the recorded
 * request again. aryPosts, aryAniCommented and the static aryPublicPosts are appended to and
 * removed from together, by index.
 */
package com.star.pibbledev.main_B_discover.activity;

import android.annotation.SuppressLint;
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
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bigkoo.alertview.AlertView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.star.pibbledev.A_PIBBLE_BASE.BaseActivity;
import com.star.pibbledev.A_PIBBLE_BASE.PibbleApplication;
import com.star.pibbledev.A_base.Globals;
import com.star.pibbledev.R;
import com.star.pibbledev.chatroom.activity.ChatChatRoomActivity;
import com.star.pibbledev.chatroom.activity.ChatDigitalGoodsListActivity;
import com.star.pibbledev.main_A_home.HomeMainFeedListener;
import com.star.pibbledev.main_A_home.asking.AskingHelpChatActivity;
import com.star.pibbledev.main_A_home.comments.CommentActivity;
import com.star.pibbledev.main_A_home.editPost.EditPostActivity;
import com.star.pibbledev.main_A_home.imageDetail.LongClickImageViewActivity;
import com.star.pibbledev.main_A_home.report.ReportActivity;
import com.star.pibbledev.main_A_home.upvote.UpvoteSetAmountPostActivity;
import com.star.pibbledev.main_D_profile.activity.ProfileFirstActivity;
import com.star.pibbledev.post.PostGridAdapter;
import com.star.pibbledev.post.PostListActivity;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the posts under one tag, with its follow button and related tags, in a three-column grid
 * or a one-column list, and handles every action on those posts. All requests but the pages
 * (see postsListener) share requestType, and most actions share mPosition, the index of the post
 * last acted on.
 */
public class DiscoverItemDetailActivity extends BaseActivity implements View.OnClickListener, RequestListener, PostGridAdapter.PostGridItemClickListener, HomeMainFeedListener {
    /**
     * Prefixes log lines and is passed to ParseUtility.postModel as the caller's tag.
     */
    public static final String TAG = "pbbDiscoverItemDetailActivity";

    /**
     * Values stored in requestType. succeeded and failed compare against them to decide how to
     * read a reply, and which request to repeat once a refreshed token has been saved.
     */
    private static final String REQUEST_GET_SEARCH_TAG_POST = "request_get_get_search_tag_post";
    private static final String REQUEST_GET_POST_FROM_ID = "request_get_post_from_id";
    private static final String REQUEST_DELETE_POST = "request_delete_post";
    private static final String REQUEST_POST_UPVOTE = "request_post_upvote";
    private static final String REQUEST_PUT_COMMENT_POST = "request_put_comment_post";
    private static final String REQUEST_POST_USER_MUTE = "request_post_user_mute";
    private static final String REQUEST_POST_BLOCK_POST = "request_post_block_post";
    private static final String REQUEST_POST_FAVORITE_POST = "request_post_favorite_post";
    private static final String REQUEST_POST_USER_FOLLOW = "request_post_user_follow";
    private static final String REQUEST_POST_TAG_FOLLOW = "request_post_tag_follow";
    private static final String REQUEST_GET_UPVOTE_OF_POST = "request_get_upvote_of_post";

    /**
     * Static, so one list is shared by every instance of this activity. Opening a related tag
     * starts another instance, whose loadData clears it; onResume here refills it from this
     * instance's aryPosts.
     */
    public static ArrayList<PostsModel> aryPublicPosts = new ArrayList<>();

    ImageButton img_back;
    TextView txt_title,txt_emo, txt_postCount, txt_following;
    LinearLayout linear_tag, linear_following,linear_relatedScroll;
    LinearLayout linear_related;
    ImageView img_user, img_gridTab, img_listTab;
    FrameLayout frame_map;
    ProgressBar progressBar;
    RecyclerView recyclerview;
    RelativeLayout relative_map;

    PostGridAdapter postGridAdapter;
    PostListAdapter postListAdapter;
    GridLayoutManager gridLayoutManager;

    /**
     * The list passed to both adapter constructors. Every add, set and remove on it is followed by
     * a notify call on the adapter that is showing.
     */
    ArrayList<PostsModel> aryPosts = new ArrayList<>();
    /**
     * Rebuilt from scratch by each parseUpVotesOfPost before the upvoter dialog is shown.
     */
    ArrayList<UpvoteUsersModel> aryUpvoteUsers = new ArrayList<>();
    /**
     * mPage holds the last tag page requested, but getUpVotesOfPost also stores its count per page
     * here, so a replay after a refresh uses whichever was written last. mSelectPostID comes from
     * the "item_post_id" extra, -1 when absent. mItemID is the tag id read from the server.
     */
    int mPage, mSelectPostID,mItemID;
    /**
     * Index into aryPosts of the post being acted on. It is read by deletePost, postFavorite,
     * postUserFollow, the confirm dialogs, the delayed removals and onResume, so callers set it
     * before starting an action.
     */
    int mPosition = 0;
    /**
     * True while the grid is showing. parsePosts uses it to pick which adapter to notify and
     * whether to preload list images.
     */
    boolean isTapedGridView = true;
    /**
     * Set from the server in parseTagResult and flipped only in succeeded, so postTagFollow always
     * sends the opposite of the last confirmed state.
     */
    boolean isFollowing;
    ImageLoader imageLoader;
    /**
     * commentMessage outlives the send so that addComment and a replayed putComment can use the
     * same text.
     */
    String mItemTitle,commentMessage;
    private String requestType = "";

    /**
     * Answers the tag pages, which leave requestType alone unless a token refresh is needed, so a
     * page and a favorite, follow or other action in flight together each get their own reply.
     */
    private final RequestListener postsListener = new RequestListener() {
        @Override
        public void succeeded(JSONObject objResult) {
            parseTagResult(objResult);
        }

        @Override
        public void succeedGetArray(JSONArray objResult) {
        }

        @Override
        public void failed(String strError, int errorType) {
            // As failed() does for a request other than an upvote, which alone has a change to undo.
            if (Utility.isLifeToken(DiscoverItemDetailActivity.this)) {
                if (errorType == 403)
                    Utility.checkPhoneVerify(DiscoverItemDetailActivity.this);
                else
                    Utility.parseError(DiscoverItemDetailActivity.this, strError);
            }
        }
    };

    /**
     * One Integer per post in aryPosts, added as 0 by parsePosts. An entry of 1 makes parsePosts
     * and parseSelectPost set isAnimated on the matching post. The list is also handed to
     * PostListAdapter.
     */
    ArrayList<Integer> aryAniCommented = new ArrayList<>();
    /**
     * The action sheet built most recently. onBackPressed closes it before leaving, and
     * onClickMoreAction ignores taps while it is showing.
     */
    AlertView mAlertView;

    /**
     * Set by onDoubleClickImageView. postUpvote returns without sending anything until both this
     * container and its params are known.
     */
    RelativeLayout relative_upvote_done;
    LinearLayout.LayoutParams upvoteDoneDialogParams;
    /**
     * The favorite state that was passed to postFavorite, kept so a replay after a token refresh
     * goes in the same direction.
     */
    boolean isFavorite;

    /**
     * Binds views, reads the "item_title" and "item_post_id" extras, and starts in grid mode,
     * which also requests page 1.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_discover_item_detail);
        setLightStatusBar();

        img_back = findViewById(R.id.img_back);
        img_back.setOnClickListener(this);
        txt_title = findViewById(R.id.txt_title);
        txt_emo = findViewById(R.id.txt_emo);
        txt_postCount = findViewById(R.id.txt_postCount);
        txt_following = findViewById(R.id.txt_following);
        linear_tag = findViewById(R.id.linear_tag);
        linear_following = findViewById(R.id.linear_following);
        linear_following.setOnClickListener(this);
        linear_related = findViewById(R.id.linear_related);
        linear_relatedScroll = findViewById(R.id.linear_relatedScroll);
        img_user = findViewById(R.id.img_user);
        img_gridTab = findViewById(R.id.img_gridTab);
        img_gridTab.setOnClickListener(this);
        img_listTab = findViewById(R.id.img_listTab);
        img_listTab.setOnClickListener(this);
        frame_map = findViewById(R.id.frame_map);
        frame_map.setOnClickListener(this);
        progressBar = findViewById(R.id.progressBar);
        recyclerview = findViewById(R.id.recyclerview);
        relative_map = findViewById(R.id.relative_map);

        imageLoader = ImageLoader.getInstance();
        recyclerview.setItemAnimator(new DefaultItemAnimator());
        // Keeps up to 20 item views that have scrolled off screen attached to the list, so
        // scrolling back does not rebind them.
        recyclerview.setItemViewCacheSize(20);
        recyclerview.setDrawingCacheEnabled(true);
        recyclerview.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        mItemTitle = getIntent().getStringExtra("item_title");
        mSelectPostID = getIntent().getIntExtra("item_post_id",-1);

        linear_tag.setVisibility(View.VISIBLE);
        relative_map.setVisibility(View.GONE);
        onClickGrid();
    }

    /**
     * Switches to three columns and reuses one grid adapter for the life of the activity. The
     * follow button stays disabled and the related row stays hidden until parseTagResult handles
     * the new first page. Every switch, even to the tab already showing, drops the loaded posts
     * and reloads from page 1.
     */
    private void onClickGrid() {
        progressBar.setVisibility(View.VISIBLE);
        linear_following.setEnabled(false);
        linear_related.setVisibility(View.GONE);
        gridLayoutManager = new GridLayoutManager(this, 3);
        recyclerview.setLayoutManager(gridLayoutManager);
        if(postGridAdapter == null){
            postGridAdapter = new PostGridAdapter(this, aryPosts, imageLoader);
            postGridAdapter.setHasStableIds(true);
            // Taps on grid cells arrive at onGridItemClick; the grid adapter is given no feed
            // listener.
            postGridAdapter.setClickListener(this);
        }

        // Detaching first makes the adapter about to be attached a fresh set, even when it is the
        // same grid adapter again.
        if (recyclerview.getAdapter() != null) {
            recyclerview.setAdapter(null);
        }

        recyclerview.setAdapter(postGridAdapter);
        loadData();
        isTapedGridView = true;
        img_gridTab.setImageResource(R.drawable.icon_profile_grid_selected);
        img_listTab.setImageResource(R.drawable.icon_profile_list_unselected);
    }

    /**
     * Same as onClickGrid with one column. The list adapter receives aryAniCommented and this
     * activity as its HomeMainFeedListener, so every per-post action in the list comes back
     * through the interface methods below.
     */
    private void onClickList() {
        progressBar.setVisibility(View.VISIBLE);
        linear_following.setEnabled(false);
        linear_related.setVisibility(View.GONE);
        gridLayoutManager = new GridLayoutManager(this, 1);
        recyclerview.setLayoutManager(gridLayoutManager);
        if(postListAdapter == null){
            postListAdapter = new PostListAdapter(this, aryPosts,aryAniCommented, this, imageLoader, false,false);
            postListAdapter.setHasStableIds(true);
        }

        if (recyclerview.getAdapter() != null) {
            recyclerview.setAdapter(null);
        }

        recyclerview.setAdapter(postListAdapter);
        loadData();
        isTapedGridView = false;
        img_gridTab.setImageResource(R.drawable.icon_profile_grid_unselected);
        img_listTab.setImageResource(R.drawable.icon_profile_list_selected);
    }
    /**
     * Clears all three lists, asks for page 1 and fits a new endless-scroll listener to the layout
     * manager just created. Clearing the old listeners stops the one bound to the previous layout
     * manager from requesting more pages.
     */
    private void loadData() {
        if(aryPosts != null){
            aryPosts.clear();
        }

        if(aryAniCommented != null){
            aryAniCommented.clear();
        }

        if(aryPublicPosts != null){
            aryPublicPosts.clear();
        }

        getSearchTagPosts(mItemTitle,1);

        if(recyclerview != null){
            recyclerview.clearOnScrollListeners();
            recyclerview.addOnScrollListener(new RecyclerViewListener(gridLayoutManager));
        }
    }

    /**
     * Sets the header. The title is shortened by Utility.truncate to 20 and prefixed with "# ".
     * The placeholder colour index is the title length capped at 14: "cat" gives 3, a 17-letter
     * title gives 14. parseTagResult calls this before parsePosts, so aryPosts is empty only for
     * page 1, and only then is the placeholder set. parsePosts then replaces it with a thumbnail
     * if the page had posts.
     */
    @SuppressLint("DefaultLocale")
    private void initView(String title, String postCount) {
        txt_title.setText(String.format("# %s", Utility.truncate(title, 20)));
        txt_postCount.setText(postCount);
        int idx = Math.min(title.length(), 14);

        if (aryPosts.size() == 0) {
            img_user.setImageDrawable(null);
            img_user.setBackgroundColor(getColor(Globals.g_aryColors[idx]));
            txt_emo.setText(Utility.getUserEmoName(title));
        }
    }

    /**
     * Builds one related-tag chip with wrap-content size, a 10 dp right margin and 10/6 dp
     * padding.
     */
    private TextView createRelatedUI(String content) {
        TextView txtRelated = new TextView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, Utility.dpToPx(10), 0);
        txtRelated.setLayoutParams(params);
        txtRelated.setPadding(Utility.dpToPx(10), Utility.dpToPx(6), Utility.dpToPx(10), Utility.dpToPx(6));
        txtRelated.setText(content);
        txtRelated.setTextColor(getColor(R.color.app_text_sub2));
        txtRelated.setBackground(AppCompatResources.getDrawable(this, R.drawable.linear_square_appback_5_appbacksub3_05));

        // The text starts with the "#" that parseTagResult prepends. Before being used as the next
        // item_title, it goes through Utility.getStringWithoutFirstCharacter. No item_post_id is
        // sent, so the new instance gets -1.
        txtRelated.setOnClickListener(v -> {
            Intent intent = new Intent(this, DiscoverItemDetailActivity.class);
            String itemTitle = Utility.getStringWithoutFirstCharacter(content);
            intent.putExtra("item_title", itemTitle);
            startActivity(intent);
            overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
        });

        return txtRelated;
    }

    /**
     * Does nothing when offline, so that page is not requested at all. mPage is written before the
     * token check, so the replay in succeeded asks for the same page.
     */
    private void getSearchTagPosts(String tag,int page) {
        if(Utility.isOnNetwork(this)){
            mPage = page;
            if (Utility.isLifeToken(this)) {
                String token = Utility.getReadPref(this).getStringValue("access_token");
                ServerRequest.getSharedServerRequest().getSearchTagPosts(postsListener, this, token, tag, String.valueOf(page));
            }else {
                // Set only when a refresh is needed, so that succeeded knows which request to
                // repeat once the new token is saved.
                this.requestType = REQUEST_GET_SEARCH_TAG_POST;
                Utility.requestRefreshToken(this, this);
            }
        }
    }

    /**
     * Fetches one post again. parseSelectPost writes the reply over aryPosts at mPosition whatever
     * its id, so mPosition must point at the post with this id when the reply arrives.
     */
    private void getPostsFromID(int id) {
        if(Utility.isOnNetwork(this)){
            this.requestType = REQUEST_GET_POST_FROM_ID;
            if (Utility.isLifeToken(this)) {
                String token = Utility.getReadPref(this).getStringValue("access_token");
                ServerRequest.getSharedServerRequest().getPostFromId(this, this, token, id);
            }else {
                Utility.requestRefreshToken(this, this);
            }
        }
    }

    /**
     * Asks for upvoters of the post at mPosition. For example, 25 upvotes at 10 per page report 3
     * pages, so parseUpVotesOfPost asks again with 25 and gets 1 page, which is shown.
     */
    private void getUpVotesOfPost(int countPerPage) {
        if(Utility.isOnNetwork(this)){
            mPage = countPerPage;
            this.requestType = REQUEST_GET_UPVOTE_OF_POST;
            if (Utility.isLifeToken(this)) {
                String token = Utility.getReadPref(this).getStringValue("access_token");
                ServerRequest.getSharedServerRequest().getUpVotesOfPost(this, this, token, aryPosts.get(mPosition).id, countPerPage);
            }else {
                Utility.requestRefreshToken(this, this);
            }
        }
    }

    /**
     * Unfollows when isFollowing is true, otherwise follows and also sends mSelectPostID. mItemID
     * is only valid after a tag reply, which is why the button stays disabled until parseTagResult
     * enables it.
     */
    private void postTagFollow() {
        if(Utility.isOnNetwork(this)){
            this.requestType = REQUEST_POST_TAG_FOLLOW;
            if (Utility.isLifeToken(this)) {
                String token = Utility.getReadPref(this).getStringValue("access_token");
                if (isFollowing) {
                    ServerRequest.getSharedServerRequest().postTagUnFollow(this, this, token, String.valueOf(mItemID));
                } else {
                    ServerRequest.getSharedServerRequest().postTagFollow(this, this, token, String.valueOf(mItemID), mSelectPostID);
                }
            }else {
                Utility.requestRefreshToken(this, this);
            }
        }
    }

    /**
     * Reads the author of the post at mPosition and sends "unfollow" if that author is followed,
     * otherwise "follow". The success branch flips the flag on every post by the same username.
     */
    private void postUserFollow() {
        if(Utility.isOnNetwork(this)){
            this.requestType = REQUEST_POST_USER_FOLLOW;
            if (Utility.isLifeToken(this)) {
                String token = Utility.getReadPref(this).getStringValue("access_token");
                String followType = aryPosts.get(mPosition).userModel.interactionStatusModel.isFollowing ? "unfollow" : "follow";
                ServerRequest.getSharedServerRequest().postUserFollow(this, this, token, aryPosts.get(mPosition).userModel.username, followType);
            }else {
                Utility.requestRefreshToken(this, this);
            }
        }
    }

    /**
     * Sends a fixed upvote of 10 with a double tap. The post is updated locally before the reply:
     * isUpVoted is set and 10 is added to upVoteAmount. failed undoes this. mPosition and
     * requestType change before any early return.
     */
    private void postUpvote(int position) {
        if(Utility.isOnNetwork(this)){
            this.mPosition = position;
            this.requestType = REQUEST_POST_UPVOTE;
            if (Utility.isLifeToken(this)) {
                String value_pgb = Utility.getReadPref(this).getStringValue("value_pgb");
                PostsModel postsModel = aryPosts.get(position);
                // Without the container from onDoubleClickImageView there is nowhere to show the
                // animation, so nothing is sent.
                if (relative_upvote_done == null || upvoteDoneDialogParams == null) return;
                // The cast drops the fraction of value_pgb: "10.9" becomes 10 and returns, "11"
                // goes on. A post already upvoted is also skipped.
                if((value_pgb == null) || ((int)Utils.tryParseFloat0(value_pgb) <= 10)
                    || postsModel.isUpVoted) return;
                String token = Utility.getReadPref(this).getStringValue("access_token");
                ServerRequest.getSharedServerRequest().postUpvote(this, this, token,postsModel.id,10);
                int upVoteAmount = postsModel.upVoteAmount;
                postsModel.isUpVoted = true;
                postsModel.upVoteAmount = upVoteAmount + 10;
                aryPosts.set(mPosition, postsModel);
                if(postListAdapter != null){
                    postListAdapter.notifyItemChanged(mPosition);
                }
                // The done view grows from 0 to 0.6 over 500 ms, starts shrinking after 800 ms,
                // and is removed 500 ms after that, about 1.3 s in total.
                UpvoteDoneDialog upvoteDoneDialog = new UpvoteDoneDialog(this);
                upvoteDoneDialog.setLayoutParams(upvoteDoneDialogParams);
                relative_upvote_done.addView(upvoteDoneDialog);
                Utility.scaleView(upvoteDoneDialog, 0f,0.6f,500);
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    Utility.scaleView(upvoteDoneDialog, 0.6f,0f,500);
                    // This Handler is created inside a runnable on the main looper, so it also
                    // posts to the main thread.
                    new Handler().postDelayed(() -> relative_upvote_done.removeView(upvoteDoneDialog), 500);
                }, 800);
            }else {
                Utility.requestRefreshToken(this, this);
            }
        }
    }
    /**
     * Mutes the author of the post at position. On success, removeMutedUserPost drops every post
     * by that author.
     */
    private void postUserMute(int position) {
        if(Utility.isOnNetwork(this)){
            this.mPosition = position;
            this.requestType = REQUEST_POST_USER_MUTE;
            if (Utility.isLifeToken(this)) {
                String token = Utility.getReadPref(this).getStringValue("access_token");
                ServerRequest.getSharedServerRequest().postUserMute(this, this, token, aryPosts.get(position).userModel.id,true);
            }else {
                Utility.requestRefreshToken(this, this);
            }
        }
    }
    /**
     * Deletes the post at mPosition. It is reached only from the confirm button in
     * onClickMoreAlertHorizontalDialog, after reqPostDelete has shown the fee.
     */
    private void deletePost() {
        if(Utility.isOnNetwork(this)){
            this.requestType = REQUEST_DELETE_POST;
            if (Utility.isLifeToken(this)) {
                String token = Utility.getReadPref(this).getStringValue("access_token");
                ServerRequest.getSharedServerRequest().deletePost(this, this, token, aryPosts.get(mPosition).id);
            }else {
                Utility.requestRefreshToken(this, this);
            }
        }
    }
    /**
     * The argument is the current state: true removes the favorite, false adds it. succeeded then
     * flips isClickedFavorite on the post at mPosition.
     */
    private void postFavorite(boolean isFavorite) {
        if(Utility.isOnNetwork(this)){
            this.isFavorite = isFavorite;
            this.requestType = REQUEST_POST_FAVORITE_POST;
            if (Utility.isLifeToken(this)) {
                String token = Utility.getReadPref(this).getStringValue("access_token");
                if (isFavorite) {
                    ServerRequest.getSharedServerRequest().deleteFavoritePost(this, this, token, aryPosts.get(mPosition).id);
                } else {
                    ServerRequest.getSharedServerRequest().postFavoritePost(this, this, token, aryPosts.get(mPosition).id);
                }
            }else {
                Utility.requestRefreshToken(this, this);
            }
        }
    }
    /**
     * Does not set mPosition, so the success handler removes the post at whatever mPosition
     * already holds. onClickReport sets it before the dialog that leads here.
     */
    private void postBlockPost(int position) {
        if(Utility.isOnNetwork(this)){
            this.requestType = REQUEST_POST_BLOCK_POST;
            if (Utility.isLifeToken(this)) {
                String token = Utility.getReadPref(this).getStringValue("access_token");
                ServerRequest.getSharedServerRequest().postBlockPost(this, this, token, aryPosts.get(position).id);
            }else {
                Utility.requestRefreshToken(this, this);
            }
        }
    }
    /**
     * onClickSendComment stores commentMessage before calling this. On success, addComment appends
     * that text to the post at mPosition.
     */
    private void putComment(int position,String message) {
        if(Utility.isOnNetwork(this)){
            this.mPosition = position;
            this.requestType = REQUEST_PUT_COMMENT_POST;
            if (Utility.isLifeToken(this)) {
                String token = Utility.getReadPref(this).getStringValue("access_token");
                ServerRequest.getSharedServerRequest().putCommentPost(this, this, token,aryPosts.get(position).id,message);
            }else {
                Utility.requestRefreshToken(this, this);
            }
        }
    }

    /**
     * Handles every tag page, not only the first, so the header, follow button and related chips
     * are rebuilt on each page before its posts are added. The progress bar is hidden even when
     * the reply is null.
     */
    private void parseTagResult(JSONObject object) {
        progressBar.setVisibility(View.GONE);
        if (object == null) return;
        JSONObject tag;
        String title;
        int postsCounts;

        try {
            // A missing "tag" or "related" key throws, which skips both the header and parsePosts,
            // so the posts of that page are not added.
            tag = (JSONObject) object.get("tag");
            title = tag.optString("tag");
            postsCounts = tag.optInt("posted");
            isFollowing = tag.optBoolean("isFollowing");
            mItemID = tag.optInt("id");

            JSONArray aryRelated = (JSONArray) tag.get("related");
            if (aryRelated.length() > 0) {
                // Removing the old chips first keeps later pages from adding duplicates.
                linear_relatedScroll.removeAllViews();
                linear_related.setVisibility(View.VISIBLE);
                for (int i = 0, len = aryRelated.length(); i < len; i++) {
                    try {
                        JSONObject objRelated = (JSONObject) aryRelated.get(i);
                        String content = objRelated.optString("tag");
                        TextView txtRelated = createRelatedUI("#" + content);
                        linear_relatedScroll.addView(txtRelated);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                linear_related.setVisibility(View.GONE);
            }
            initView(title, String.valueOf(postsCounts));

            // Enabled only now, because mItemID and isFollowing have just been read, and
            // postTagFollow depends on both.
            linear_following.setEnabled(true);
            if(isFollowing){
                linear_following.setBackground(AppCompatResources.getDrawable(this,R.drawable.linear_square_appback_5_appbacksub3_05));
                txt_following.setText(String.format("# %s", Utils.guardNull(getString(R.string.following))));
                txt_following.setTextColor(getColor(R.color.app_text_main));
            }else {
                linear_following.setBackground(AppCompatResources.getDrawable(this,R.drawable.linear_square_colormain_5));
                txt_following.setText(String.format("# %s", getString(R.string.follow)));
                txt_following.setTextColor(getColor(R.color.white));
            }

            parsePosts(object);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    /**
     * Appends the page's posts. startPos is the size before the page, so one range insert covers
     * them all. For example, with 12 posts loaded and 9 items of which one has id 0, 8 posts are
     * inserted at 12 to 19. A missing or empty "items" array returns before any notify or header
     * change.
     */
    private void parsePosts(JSONObject object) {
        if (object == null) return;

        PostsModel postsModel;
        int insertedCount = 0;
        int startPos = aryPosts.size();
        JSONArray aryTemp = object.optJSONArray("items");
        if((aryTemp == null) || (aryTemp.length() <= 0)) return;

        JSONObject json;
        for (int i = 0, len = aryTemp.length(); i < len; i++) {
            try {
                json = (JSONObject) aryTemp.get(i);
                postsModel = ParseUtility.postModel(json,TAG);
                if(postsModel != null){
                    postsModel.isAnimated = false;
                    // Items that failed to parse or have an id of 0 or less are dropped and do not
                    // count toward insertedCount.
                    if(postsModel.id > 0){
                        if((postsModel.aryMedia != null) && (postsModel.aryMedia.size() > 0)){
                            for (int j = 0, mlen = postsModel.aryMedia.size(); j < mlen; j++) {
                                // In list mode each image is requested in advance through the
                                // ImageLoader; for "video/mp4" the poster is used instead of the
                                // url. The listener adds nothing to the default.
                                if(!isTapedGridView){
                                    String imageUrl = "";
                                    MediaModel mediaModel = postsModel.aryMedia.get(j);
                                    if(mediaModel != null){
                                        imageUrl = mediaModel.mineType.equals("video/mp4") ?  mediaModel.poster : mediaModel.url;
                                    }
                                    if(imageLoader != null) {
                                        imageLoader.loadImage(imageUrl, new SimpleImageLoadingListener() {
                                            @Override
                                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                                super.onLoadingComplete(imageUri, view, loadedImage);
                                            }
                                        });
                                    }
                                }
                            }
                        }else {
                            MLog.h(TAG + ", media array is empty! poistId=" + postsModel.id);
                        }
                        // The three lists get one entry each here, which keeps their indexes
                        // matched.
                        aryPosts.add(postsModel);
                        aryPublicPosts.add(postsModel);
                        insertedCount++;
                        aryAniCommented.add(0);

                        // Walks all posts loaded so far after each append and copies any 1 in
                        // aryAniCommented into isAnimated. The new post's entry is 0, so only
                        // earlier posts can change.
                        for (int index = 0; index < aryPosts.size(); index ++){
                            PostsModel model = aryPosts.get(index);
                            Integer isAnimated = aryAniCommented.get(index);
                            if(model != null && (isAnimated != null) && isAnimated == 1){
                                model.isAnimated = true;
                                aryPosts.set(index, model);
                                aryPublicPosts.set(index, model);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if((isTapedGridView) && (postGridAdapter != null)){
            postGridAdapter.notifyItemRangeInserted(startPos,insertedCount);
        }else if(!isTapedGridView && (postListAdapter != null)){
            postListAdapter.notifyItemRangeInserted(startPos,insertedCount);
        }

        // The header shows the first media thumbnail of the first post in the list, and the emoji
        // placeholder text is hidden once any post is loaded.
        if(aryPosts.size() > 0){
            if(imageLoader != null && aryPosts.get(0).aryMedia != null && aryPosts.get(0).aryMedia.size() > 0) {
                imageLoader.displayImage(aryPosts.get(0).aryMedia.get(0).thumbnail, img_user);
            }
            txt_emo.setVisibility(View.GONE);
        }
    }

    /**
     * Needs "items" and a "pagination" object with "total" and "pages". If any is missing the
     * JSONException is caught and no dialog is shown. Each upvoter starts with re_upvoteAmount 0.
     */
    private void parseUpVotesOfPost(JSONObject jsonObject) {
        aryUpvoteUsers.clear();
        if (jsonObject == null) return;
        try {
            JSONArray aryUpVotes = (JSONArray) jsonObject.get("items");

            JSONObject pagination = (JSONObject) jsonObject.get("pagination");
            int total = pagination.getInt("total");
            int pages = pagination.getInt("pages");

            // more than one page: request again with all upvotes on a single page
            if (pages > 1) {
                getUpVotesOfPost(total);
                return;
            }

            if (aryUpVotes.length() > 0) {
                for (int i = 0; i < aryUpVotes.length(); i++) {
                    UpvoteUsersModel upvoteUsersModel = new UpvoteUsersModel();
                    JSONObject jsonUpvote = (JSONObject) aryUpVotes.get(i);
                    upvoteUsersModel.amount = jsonUpvote.getInt("amount");
                    upvoteUsersModel.re_upvoteAmount = 0;
                    JSONObject jsonUser = (JSONObject)jsonUpvote.get("user");
                    UserModel userModel = ParseUtility.userModel(jsonUser);
                    upvoteUsersModel.userModel = userModel;
                    aryUpvoteUsers.add(upvoteUsersModel);
                }
            }

            if (aryUpvoteUsers.size() > 0) {
                // isYour compares the author of the post at mPosition with the "username" stored
                // in preferences.
                boolean isYour = aryPosts.get(mPosition).userModel.username.equals(Utility.getReadPref(this).getStringValue("username"));
                Utility.showUpvoteUserDialog(this, aryUpvoteUsers, isYour, getSupportFragmentManager());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Replaces the post at mPosition with the server copy and keeps its animation flag from
     * aryAniCommented. Only the list adapter is notified, and aryPublicPosts keeps the old object
     * until onResume copies aryPosts again.
     */
    private void parseSelectPost(JSONObject jsonObject){
        if (jsonObject == null) return;

        PostsModel postsModel = ParseUtility.postModel(jsonObject,TAG);
        postsModel.isAnimated = false;
        if(aryAniCommented.get(mPosition) == 1){
            postsModel.isAnimated = true;
        }
        aryPosts.set(mPosition, postsModel);
        if(postListAdapter != null){
            postListAdapter.notifyItemChanged(mPosition);
        }

    }
    /**
     * Shows a sent comment without refetching. A comment model is built from the text, appended to
     * the post, and the post's count goes up by one.
     */
    private void addComment(String message,int position){
        CommentsModel comment = ParseUtility.commentsModel(this,message);
        PostsModel obj = aryPosts.get(position);
        obj.aryComments.add(comment);
        obj.commentsCount = obj.commentsCount + 1;
        aryPosts.set(position,obj);

        if(postListAdapter != null){
            postListAdapter.notifyItemChanged(position);
        }

    }
    /**
     * Shows the "muted" status and, one second later, closes it and removes every post whose
     * author id matches the post at mPosition.
     */
    private void removeMutedUserPost(){
        ActionStatusDialog actionStatusDialog = new ActionStatusDialog(this, getString(R.string.muted));
        if(actionStatusDialog.getWindow() != null){
            actionStatusDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        actionStatusDialog.show();
        final Handler handler = new Handler(Looper.getMainLooper());
        final Runnable runnable = () -> {
            if(actionStatusDialog != null) actionStatusDialog.dismiss();
            if(aryPosts == null) return;
            try {
                // The id is read before the loop, because the loop also removes the post at
                // mPosition.
                final int mutedUserId = aryPosts.get(mPosition).userModel.id;
                // Going from the end backwards means each removal shifts only indexes already
                // visited. The same index is removed from all three lists.
                for (int i= (aryPosts.size()-1);i >=0; i--){
                    PostsModel postsModel = aryPosts.get(i);
                    if(postsModel.userModel.id == mutedUserId){
                        aryPosts.remove(i);
                        aryPublicPosts.remove(i);
                        aryAniCommented.remove(i);
                        if(postListAdapter != null){
                            postListAdapter.notifyItemRemoved(i);
                        }
                    }
                }

            } catch (Exception e) {
                MLog.e(TAG + "removeMutedUserPost. exception : e=" + e.getMessage());
            }
        };
        handler.postDelayed(runnable, 1000);
    }
    /**
     * Two-choice sheet. "Report" opens ReportActivity with the post id; onResume checks
     * Constants.isReported on return. "Block" opens a confirm dialog whose top button blocks the
     * post at mPosition.
     */
    private void onClickReport(int position) {
        this.mPosition = position;
        mAlertView = new AlertView(this, null, new String[]{getString(R.string.report_as_inappropriate), getString(R.string.block)}, (o, itemPosition) -> {
            switch (itemPosition){
                case 0:
                    Intent intent = new Intent(this, ReportActivity.class);
                    intent.putExtra("post_id", aryPosts.get(mPosition).id);
                    startActivity(intent);
                    overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
                    break;
                case 1:
                    onClickMoreAlertVerticalDialog(getString(R.string.thanks_for_reporting_this_post), getString(R.string.report_post_message), getString(R.string.block), getString(R.string.cancel), R.color.colorMain, R.color.colorMain, REQUEST_POST_BLOCK_POST);
                    break;
            }
        });
        mAlertView.show();
        mAlertView.setCancelable(true);
    }

    /**
     * Owner's menu. The version for posts not yet minted has an extra first item, so every later
     * index moves by one: Edit is 5 there and 4 in the other version. Delete, listed separately,
     * is handled one past the last ordinary item, 7 or 6.
     */
    private void onClickMoreMyPostAction(PostsModel postsModel,int position) {
        if(postsModel == null){
            MLog.e(TAG + ", onClickMoreMyPostAction : postsModel is null. just return!");
            return;
        }
        if(!postsModel.isMintedCARA){
            mAlertView = new AlertView(this,new String[]{getString(R.string.post_moremenu_minting_cara),getString(R.string.post_moremenu_help),getString(R.string.post_moremenu_reply),postsModel.isClickedFavorite ? getString(R.string.post_moremenu_remove_favorite) : getString(R.string.post_moremenu_add_favorite),getString(R.string.post_moremenu_share),getString(R.string.edit),getString(R.string.view_engage)},new String[]{getString(R.string.delete)},(o, ind) -> {
                switch (ind){
                    // The minting entry only shows a "preparing" toast.
                    case 0: PibbleApplication.showToast(getString(R.string.msg_prepare_ing), Toast.LENGTH_SHORT);break;
                    case 1: onClickAskingHelp(position); break;
                    case 2: onClickViewAllComment(position, true); break;
                    // Passes isClickedFavorite as it was when the menu was built.
                    case 3: onClickFavorite(postsModel.isClickedFavorite ,position); break;
                    case 4: onClickShare(position) ;break;
                    case 5:
                        Intent intent = new Intent(this, EditPostActivity.class);
                        intent.putExtra("selected_Post",postsModel.id);
                        startActivity(intent);
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        break;
                    case 6: Utility.showPromotionEngageDetailDialog(this, postsModel, getSupportFragmentManager()); break;
                    case 7: reqPostDelete(); break;
                }
            });
        }else {
            mAlertView = new AlertView(this,new String[]{getString(R.string.post_moremenu_help),getString(R.string.post_moremenu_reply),postsModel.isClickedFavorite ? getString(R.string.post_moremenu_remove_favorite) : getString(R.string.post_moremenu_add_favorite),getString(R.string.post_moremenu_share),getString(R.string.edit),getString(R.string.view_engage)},new String[]{getString(R.string.delete)},(o, ind) -> {
                switch (ind){
                    case 0: onClickAskingHelp(position);break;
                    case 1: onClickViewAllComment(position, true);break;
                    case 2: onClickFavorite(postsModel.isClickedFavorite ,position);break;
                    case 3: onClickShare(position) ;break;
                    case 4:
                        Intent intent = new Intent(this, EditPostActivity.class);
                        intent.putExtra("selected_Post",postsModel.id);
                        startActivity(intent);
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        break;
                    case 5: Utility.showPromotionEngageDetailDialog(this, postsModel, getSupportFragmentManager()); break;
                    case 6: reqPostDelete(); break;
                }
            });
        }
        if(mAlertView != null){
            mAlertView.show();
            mAlertView.setCancelable(true);
        }

    }

    /**
     * Works out the deletion fee as half of upVoteAmount, rounded down by integer division: 25
     * gives 12. myPrb is the author's available_PRB, and this is the user's own post. If mPosition
     * is out of range both stay 0, and a plain confirm is shown.
     */
    void reqPostDelete(){
        int deletionFee = 0, myPrb = 0;
        if((aryPosts != null) && (mPosition>=0) && (mPosition<aryPosts.size())){
            PostsModel model = aryPosts.get(mPosition);
            if(model != null){
                if(model.userModel != null){
                    myPrb = Utils.tryParseInt0(model.userModel.available_PRB);
                }
                deletionFee = model.upVoteAmount/2;
            }
        }
        // With too little balance, an information dialog opens with an empty type, so both its
        // buttons only close it.
        if(myPrb < deletionFee){
            onClickMoreAlertVerticalDialog(null
                    ,getString(R.string.insufficient_prb_for_deleting) + deletionFee+ " " + getString(R.string.prb)
                    , null, getString(R.string.cancel), R.color.colorMain, R.color.colorMain, "");

        }else {
            if(deletionFee == 0){
                onClickMoreAlertHorizontalDialog(null,getString(R.string.delete_post),getString(R.string.cancel), getString(R.string.delete), REQUEST_DELETE_POST);
            }else {
                String message = getString(R.string.consume)+" "+ deletionFee + " "+ getString(R.string.prb);
                onClickMoreAlertHorizontalDialog(getString(R.string.delete_post), message,getString(R.string.cancel), getString(R.string.delete), REQUEST_DELETE_POST);
            }
        }
    }
    /**
     * Menu for other users' posts, with the same one-step index shift between its two versions.
     * Copy Link puts the share URL on the clipboard. Report and Mute follow the ordinary items and
     * use mPosition, which onClickMoreAction set to this same position.
     */
    private void onClickMoreOtherPostAction(PostsModel postsModel,int position) {
        if(postsModel == null){
            MLog.e(TAG + ", onClickMoreMyPostAction : postsModel is null. just return!");
            return;
        }
        if(!postsModel.isMintedCARA){
            mAlertView = new AlertView(this,new String[]{getString(R.string.post_moremenu_minting_cara),getString(R.string.post_moremenu_help),getString(R.string.post_moremenu_reply),postsModel.isClickedFavorite ? getString(R.string.post_moremenu_remove_favorite) : getString(R.string.post_moremenu_add_favorite),getString(R.string.post_moremenu_share),getString(R.string.copy_link)},new String[]{getString(R.string.report),getString(R.string.mute)},(o, ind) -> {
                switch (ind){
                    case 0: PibbleApplication.showToast(getString(R.string.msg_prepare_ing), Toast.LENGTH_SHORT);break;
                    case 1: onClickAskingHelp(position); break;
                    case 2: onClickViewAllComment(position, true); break;
                    case 3: onClickFavorite(postsModel.isClickedFavorite ,position); break;
                    case 4: onClickShare(position); break;
                    case 5:
                        // guardNull keeps a null uuid from reaching BackendAPI.getSharePost.
                        String uuid = Utils.guardNull(postsModel.uuid);
                        String url = BackendAPI.getSharePost(uuid);
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("url", url);
                        if(clipboard != null){
                            clipboard.setPrimaryClip(clip);
                        }
                        break;
                    case 6: onClickReport(mPosition); break;
                    // Confirming in this dialog calls postUserMute with mPosition.
                    case 7: onClickMoreAlertHorizontalDialog(getString(R.string.mute) + " " + aryPosts.get(mPosition).userModel.username+" ?", getString(R.string.unmute_message),getString(R.string.cancel), getString(R.string.mute_posts), REQUEST_POST_USER_MUTE);break;
                }
            });
        }else {
            mAlertView = new AlertView(this,new String[]{getString(R.string.post_moremenu_help),getString(R.string.post_moremenu_reply),postsModel.isClickedFavorite ? getString(R.string.post_moremenu_remove_favorite) : getString(R.string.post_moremenu_add_favorite),getString(R.string.post_moremenu_share),getString(R.string.copy_link)},new String[]{getString(R.string.report),getString(R.string.mute)},(o, ind) -> {
                switch (ind){
                    case 0: onClickAskingHelp(position); break;
                    case 1: onClickViewAllComment(position, true); break;
                    case 2: onClickFavorite(postsModel.isClickedFavorite ,position); break;
                    case 3: onClickShare(position); break;
                    case 4:
                        String uuid = Utils.guardNull(postsModel.uuid);
                        String url = BackendAPI.getSharePost(uuid);
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("url", url);
                        if(clipboard != null){
                            clipboard.setPrimaryClip(clip);
                        }
                        break;
                    case 5: onClickReport(mPosition); break;
                    case 6: onClickMoreAlertHorizontalDialog(getString(R.string.mute) + " " + aryPosts.get(mPosition).userModel.username+" ?", getString(R.string.unmute_message),getString(R.string.cancel), getString(R.string.mute_posts), REQUEST_POST_USER_MUTE);break;
                }
            });
        }
        if(mAlertView != null){
            mAlertView.show();
            mAlertView.setCancelable(true);
        }
    }
    /**
     * Vertical two-button dialog. Only the top button, index 0, acts, and only for
     * REQUEST_POST_BLOCK_POST; any other type, including "", just closes. mPosition is read when
     * the button is tapped, not when the dialog is built.
     */
    private void onClickMoreAlertVerticalDialog(String title, String message, String strTop, String strBottom, int topColor, int bottomColor, String type) {
        AlertVerticalDialog moreAlertDialog = new AlertVerticalDialog(this, title, message, strTop, strBottom, topColor, bottomColor) {
            @Override
            public void onClickButton(int index) {
                switch (index) {
                    case 0:
                        switch (type) {
                            case REQUEST_POST_BLOCK_POST:
                                postBlockPost(mPosition);
                                break;
                            default:
                                break;
                        }
                        break;
                    case 1:
                        break;
                    default:
                        break;
                }
                dismiss();
            }
        };
        if(moreAlertDialog.getWindow()!=null){
            moreAlertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        moreAlertDialog.show();
        moreAlertDialog.setCancelable(true);
    }
    /**
     * Horizontal two-button dialog. The right button, index 1, confirms a mute or delete; the left
     * one cancels.
     */
    private void onClickMoreAlertHorizontalDialog(String title, String message, String strLeft, String strRight, String type) {
        AlertHorizontalDialog horizontalDialog = new AlertHorizontalDialog(this, title, message, strLeft, strRight, R.color.colorMain, R.color.colorMain) {
            @Override
            public void onClickButton(int index) {
                switch (index) {
                    case 0:
                        break;
                    case 1:
                        switch (type) {
                            case REQUEST_POST_USER_MUTE:
                                postUserMute(mPosition);
                                break;
                            case REQUEST_DELETE_POST:
                                deletePost();
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                dismiss();
            }
        };
        if(horizontalDialog.getWindow()!=null){
            horizontalDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        horizontalDialog.show();
        horizontalDialog.setCancelable(true);
    }

    /**
     * Runs on first start too, when aryPosts is empty and nothing is refetched. Coming back from
     * another screen, it rebuilds the shared aryPublicPosts from this instance's posts and reloads
     * the post at mPosition so changes made elsewhere appear.
     */
    @Override
    protected void onResume() {
        super.onResume();
        aryPublicPosts.clear();
        aryPublicPosts.addAll(aryPosts);
        if((aryPosts != null) && (aryPosts.size()>mPosition)){
            getPostsFromID(aryPosts.get(mPosition).id);
        }

        // The Constants flags are cleared before acting on them, so each outcome is handled once.
        if (Constants.g_isChanged) {
            Constants.g_isChanged = false;
            if (Constants.isReported) {
                Constants.isReported = false;
                ActionStatusDialog actionStatusDialog = new ActionStatusDialog(this, getString(R.string.reported));
                if (actionStatusDialog.getWindow() != null) {
                    actionStatusDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }
                actionStatusDialog.show();
                final Handler handler = new Handler(Looper.getMainLooper());
                // 1300 ms after the "reported" status appears, the reported post at mPosition is
                // removed from all three lists.
                final Runnable runnable = () -> {
                    actionStatusDialog.dismiss();
                    aryPosts.remove(mPosition);
                    aryAniCommented.remove(mPosition);
                    aryPublicPosts.remove(mPosition);
                    if(postListAdapter != null){
                        postListAdapter.notifyItemRemoved(mPosition);
                    }
                };
                handler.postDelayed(runnable, 1300);
            } else if (Constants.isGoodsOrderCreated) {
                Constants.isGoodsOrderCreated = false;
                AlertVerticalDialog verticalDialog = new AlertVerticalDialog(this, getString(R.string.thank_you), getString(R.string.payment_successfull), null, getString(R.string.ok), R.color.colorMain, R.color.colorMain) {
                    @Override
                    public void onClickButton(int index) {
                        // After the order dialog is confirmed, the post is fetched again so its
                        // goods state is current.
                        if((aryPosts != null) && (aryPosts.size() > mPosition)){
                            getPostsFromID(aryPosts.get(mPosition).id);
                        }
                        dismiss();
                    }
                };
                if (verticalDialog.getWindow() != null) {
                    verticalDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }
                verticalDialog.show();
            }

        }
    }

    /**
     * The first back press only closes an open action sheet; the next leaves with the closing
     * animation.
     */
    @Override
    public void onBackPressed() {
        if ((mAlertView != null) && mAlertView.isShowing()) {
            mAlertView.dismiss();
            return;
        }
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
    }

    /**
     * Tab taps reload even when that tab is already showing. The follow area sends a tag follow or
     * unfollow.
     */
    @Override
    public void onClick(View v) {
        if (v == img_back) {
            finish();
            overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
        } else if (v == img_listTab) {
            onClickList();
        } else if (v == img_gridTab) {
            onClickGrid();
        } else if (v == linear_following) {
            postTagFollow();
        }
    }

    /**
     * With a live token the reply belongs to the request named by requestType. Otherwise the reply
     * is taken to be the token refresh: it is saved, and the recorded request is called again,
     * this time with a live token.
     */
    @Override
    public void succeeded(JSONObject objResult) {
        if (Utility.isLifeToken(this)) {
            switch (requestType){
                case REQUEST_GET_POST_FROM_ID:
                    parseSelectPost(objResult);
                    break;
                case REQUEST_GET_UPVOTE_OF_POST:
                    parseUpVotesOfPost(objResult);
                    break;
                case REQUEST_POST_TAG_FOLLOW:
                    // Flips the button look and isFollowing only now, after the server has
                    // confirmed.
                    if (isFollowing) {
                        linear_following.setBackground(AppCompatResources.getDrawable(this,R.drawable.linear_square_colormain_5));
                        txt_following.setText(String.format("# %s", getString(R.string.follow)));
                        txt_following.setTextColor(getColor(R.color.white));
                        isFollowing = false;
                    } else {
                        linear_following.setBackground(AppCompatResources.getDrawable(this,R.drawable.linear_square_appback_5_appbacksub3_05));
                        txt_following.setText(String.format("# %s", getString(R.string.following)));
                        txt_following.setTextColor(getColor(R.color.app_text_main));
                        isFollowing = true;
                    }
                    break;
                case REQUEST_POST_FAVORITE_POST:
                    // Flips the flag on the post object in place; the set call puts back the same
                    // object.
                    aryPosts.get(mPosition).isClickedFavorite = !aryPosts.get(mPosition).isClickedFavorite;
                    aryPosts.set(mPosition, aryPosts.get(mPosition));
                    postListAdapter.notifyItemChanged(mPosition);
                    break;
                case REQUEST_DELETE_POST:
                    ActionStatusDialog actionStatusDialog = new ActionStatusDialog(this, getString(R.string.deleted));
                    if(actionStatusDialog.getWindow() != null){
                        actionStatusDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    }
                    actionStatusDialog.show();
                    final Handler handler = new Handler(Looper.getMainLooper());
                    // One second after the "deleted" status appears, the post at mPosition is
                    // removed from all three lists and the list adapter is told.
                    final Runnable runnable = () -> {
                        actionStatusDialog.dismiss();
                        aryPosts.remove(mPosition);
                        aryAniCommented.remove(mPosition);
                        aryPublicPosts.remove(mPosition);
                        if(postListAdapter != null){
                            postListAdapter.notifyItemRemoved(mPosition);
                        }
                    };
                    handler.postDelayed(runnable, 1000);
                    break;
                case REQUEST_POST_UPVOTE:
                    // Fetches the post again for the server's figures. This also sets requestType
                    // to REQUEST_GET_POST_FROM_ID, so the next reply to this activity is read as
                    // that post.
                    getPostsFromID(aryPosts.get(mPosition).id);
                    if (relative_upvote_done == null || upvoteDoneDialogParams == null) return;
                    UpvoteDoneDialog upvoteDoneDialog = new UpvoteDoneDialog(this);
                    upvoteDoneDialog.setLayoutParams(upvoteDoneDialogParams);
                    relative_upvote_done.addView(upvoteDoneDialog);
                    // A second done animation, here at 0.5 scale, with the same 500 ms grow, 800
                    // ms hold and 500 ms shrink as in postUpvote.
                    Utility.scaleView(upvoteDoneDialog, 0f,0.5f,500);
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        Utility.scaleView(upvoteDoneDialog, 0.5f,0f,500);
                        new Handler(Looper.getMainLooper()).postDelayed(() -> relative_upvote_done.removeView(upvoteDoneDialog), 500);
                    }, 800);
                    break;
                case REQUEST_POST_USER_MUTE:
                    removeMutedUserPost();
                    break;
                case REQUEST_POST_BLOCK_POST:
                    ActionStatusDialog actionStatusDialog2 = new ActionStatusDialog(this, getString(R.string.blocked));
                    if(actionStatusDialog2.getWindow() != null){
                        actionStatusDialog2.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    }
                    actionStatusDialog2.show();
                    final Handler handler2 = new Handler(Looper.getMainLooper());
                    final Runnable runnable2 = () -> {
                        actionStatusDialog2.dismiss();
                        aryPosts.remove(mPosition);
                        aryAniCommented.remove(mPosition);
                        aryPublicPosts.remove(mPosition);
                        if(postListAdapter != null){
                            postListAdapter.notifyItemRemoved(mPosition);
                        }
                    };
                    handler2.postDelayed(runnable2, 1000);
                    break;
                case REQUEST_PUT_COMMENT_POST:
                    addComment(commentMessage,mPosition);
                    break;
                case REQUEST_POST_USER_FOLLOW:
                    // Flips the follow flag on every loaded post whose author username matches the
                    // post at mPosition, that post included, and refreshes each one.
                    for (int i = 0; i < aryPosts.size(); i++) {
                        if (aryPosts.get(i).userModel.username.equals(aryPosts.get(mPosition).userModel.username)) {
                            aryPosts.get(i).userModel.interactionStatusModel.isFollowing = !aryPosts.get(i).userModel.interactionStatusModel.isFollowing;
                            if(postListAdapter != null){
                                postListAdapter.notifyItemChanged(i);
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        } else {
            // REQUEST_GET_POST_FROM_ID has no case here, so a post refetch that needed a token
            // refresh is not repeated.
            Utility.saveRefreshToken(this, objResult);
            switch (requestType) {
                case REQUEST_POST_FAVORITE_POST:
                    postFavorite(isFavorite);
                    break;
                case REQUEST_POST_UPVOTE:
                    postUpvote(mPosition);
                    break;
                case REQUEST_POST_USER_MUTE:
                    postUserMute(mPosition);
                    break;
                case REQUEST_DELETE_POST:
                    deletePost();
                    break;
                case REQUEST_POST_BLOCK_POST:
                    postBlockPost(mPosition);
                    break;
                case REQUEST_PUT_COMMENT_POST:
                    putComment(mPosition,commentMessage);
                    break;
                case REQUEST_GET_SEARCH_TAG_POST:
                    getSearchTagPosts(mItemTitle,mPage);
                    break;
                case REQUEST_POST_USER_FOLLOW:
                    postUserFollow();
                    break;
                case REQUEST_GET_UPVOTE_OF_POST:
                    getUpVotesOfPost(mPage);
                    break;
                case REQUEST_POST_TAG_FOLLOW:
                    postTagFollow();
                    break;
            }
        }
    }

    @Override
    public void failed(String strError, int errorType) {            // errorType=403 verification error
        // Errors are shown only when the token is still live. A 403 leads to phone verification
        // instead of an error message.
        if (Utility.isLifeToken(this)) {
            if (errorType == 403) {
                Utility.checkPhoneVerify(this);
            } else{
                Utility.parseError(this,strError);
                // Undoes the optimistic upvote from postUpvote. 10 comes off only if the amount is
                // at least 10: 35 becomes 25, while 5 stays 5.
                if(requestType.equals(REQUEST_POST_UPVOTE)){
                    PostsModel postsModel = aryPosts.get(mPosition);
                    int upVoteAmount = postsModel.upVoteAmount;
                    postsModel.isUpVoted = false;
                    postsModel.upVoteAmount = upVoteAmount >= 10 ? upVoteAmount - 10 : upVoteAmount;
                    aryPosts.set(mPosition, postsModel);
                    if(postListAdapter != null){
                        postListAdapter.notifyItemChanged(mPosition);
                    }
                }
            }
        }
    }

    /*****************************************************
     Interface Home Fragment on Click
     *****************************************************/

    @Override
    public void onClickUserAvatar(int position) {
        // Records a "profile_view" impression, passing the promotion id or -1, then opens the
        // author's profile.
        PostsModel postsModel = aryPosts.get(position);
        int promotionId = postsModel.promotionModel != null ? postsModel.promotionModel.id : -1;
        Utility.saveImpressionToSql(this, Utility.getImpressionFromPost(this, postsModel.id, promotionId, 0, "profile_view"));

        Intent intent = new Intent(this, ProfileFirstActivity.class);
        intent.putExtra("username", postsModel.userModel.username);
        intent.putExtra("userid",postsModel.userModel.id);
        startActivity(intent);
        overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
    }

    @Override
    public void onClickFollow(int position) {
        // mPosition must be set first, because postUserFollow reads the author from it.
        this.mPosition = position;
        PostsModel postsModel =aryPosts.get(position);
        int promotionId = postsModel.promotionModel != null ? postsModel.promotionModel.id : -1;
        Utility.saveImpressionToSql(this, Utility.getImpressionFromPost(this, postsModel.id, promotionId, 0, "following"));

        postUserFollow();
    }

    @Override
    public void onClickMoreAction(int position) {
        if((mAlertView != null) && mAlertView.isShowing()){
            MLog.h(TAG + ", onClickMoreAction mAlertView isShowing. just return!");
            return;
        }
        MLog.h(TAG + ", onClickMoreAction...");
        if((aryPosts == null) || ((position < 0) || (position >= aryPosts.size()))){
            MLog.e(TAG + ", onClickMoreAction : aryPosts is null. or position is wrong! just return.");
            return;
        }
        this.mPosition = position;
        PostsModel postsModel = aryPosts.get(position);
        if(postsModel == null){
            MLog.e(TAG + ", onClickMoreAction : postsModel is null. just return.");
            return;
        }

        int promotionId = postsModel.promotionModel != null ? postsModel.promotionModel.id : -1;
        Utility.saveImpressionToSql(this, Utility.getImpressionFromPost(this, postsModel.id, promotionId, 0, "impression"));

        if (postsModel.userModel.id == Utility.getReadPref(this).getIntValue("id")) {
            onClickMoreMyPostAction(postsModel,position);
        } else {
            onClickMoreOtherPostAction(postsModel,position);
        }
    }

    @Override
    public void onAnimationComment(int position) {

    }

    @Override
    public void onLongClickImageView(int position, int subPosition) {
        // Chooses which file the full-screen viewer gets. It gets s3ld when the invoice status is
        // "accepted", or when the viewer is the author and the post has a commerceModel. Otherwise
        // it gets the public url. is_purchased follows the same choice.
        PostsModel postsModel = aryPosts.get(position);
        int promotionId = postsModel.promotionModel != null ? postsModel.promotionModel.id : -1;
        Utility.saveImpressionToSql(this, Utility.getImpressionFromPost(this, postsModel.id, promotionId, 0, "collect"));

        String imagePath;
        boolean isPurchased;
        if (postsModel.invoiceModel != null) {
            if (!postsModel.invoiceModel.status.equals("accepted")) {
                imagePath = postsModel.aryMedia.get(subPosition).url;
                isPurchased = false;
            } else {
                imagePath = postsModel.aryMedia.get(subPosition).s3ld;
                isPurchased = true;
            }
        } else {
            if (postsModel.userModel.id == Utility.getReadPref(this).getIntValue("id")) {
                if(postsModel.commerceModel==null){
                    imagePath = postsModel.aryMedia.get(subPosition).url;
                    isPurchased = false;
                }else{
                    imagePath = postsModel.aryMedia.get(subPosition).s3ld;
                    isPurchased = true;
                }
            } else {
                imagePath = postsModel.aryMedia.get(subPosition).url;
                isPurchased = false;
            }
        }

        // Wider than tall counts as rotated: 1920 by 1080 gives true, 1080 by 1920 gives false.
        boolean isRotate = postsModel.aryMedia.get(subPosition).width > postsModel.aryMedia.get(subPosition).height;

        Intent intent = new Intent(this, LongClickImageViewActivity.class);
        intent.putExtra("image_path", imagePath);
        intent.putExtra("thumb_path", postsModel.aryMedia.get(subPosition).thumbnail);
        // The "mime_type" extra is a boolean, true only for "video/mp4".
        intent.putExtra("mime_type", postsModel.aryMedia.get(subPosition).mineType.equals("video/mp4"));
        intent.putExtra("media_width", postsModel.aryMedia.get(subPosition).width);
        intent.putExtra("media_height", postsModel.aryMedia.get(subPosition).height);
        intent.putExtra("is_purchased", isPurchased);
        intent.putExtra("is_rotate", isRotate);
        intent.putExtra("original_width", postsModel.aryMedia.get(subPosition).originalWidth);
        intent.putExtra("original_height", postsModel.aryMedia.get(subPosition).originalHeight);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void onDoubleClickImageView(RelativeLayout relative_upvote_done, LinearLayout.LayoutParams upvoteDoneDialogParams, int position) {
        // Records an "up_vote" impression with 10, the same amount postUpvote sends. It keeps the
        // container and params that postUpvote needs before it will send anything.
        PostsModel postsModel = aryPosts.get(position);
        int promotionId = postsModel.promotionModel != null ? postsModel.promotionModel.id : -1;
        Utility.saveImpressionToSql(this, Utility.getImpressionFromPost(this, postsModel.id, promotionId, 10, "up_vote"));

        this.relative_upvote_done = relative_upvote_done;
        this.upvoteDoneDialogParams = upvoteDoneDialogParams;
        postUpvote(position);
    }

    @Override
    public void onClickCreatePromotion(int position) {
        // mPosition is set so that onResume refetches this post after the promotion dialog.
        this.mPosition = position;
        Utility.showCreatePromotionDialog(this, aryPosts.get(position), getSupportFragmentManager());
    }

    @Override
    public void onClickPromotionDetail(int position) {
        this.mPosition = position;
        PostsModel postsModel = aryPosts.get(position);
        // A destination of "site" opens the promotion's site in a web view; any other value opens
        // the author's profile.
        if (postsModel.promotionModel.destination.equals("site")) {
            Utility.saveImpressionToSql(this, Utility.getImpressionFromPost(this, postsModel.id, postsModel.promotionModel.id, 0, "action_button_click"));
            Utility.showWebViewDialog(this, postsModel.promotionModel.siteUrl, getSupportFragmentManager());
        }else {
            Utility.saveImpressionToSql(this, Utility.getImpressionFromPost(this, postsModel.id, postsModel.promotionModel.id, 0, "profile_view"));

            Intent intent = new Intent(this, ProfileFirstActivity.class);
            intent.putExtra("username", postsModel.userModel.username);
            intent.putExtra("userid",postsModel.userModel.id);
            startActivity(intent);
            overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
        }
    }

    @Override
    public void onClickFunding(int position) {
        this.mPosition = position;
        Utility.showFundingDetailDialog(this, aryPosts.get(position), false, getSupportFragmentManager());
    }


    @Override
    public void OnClickGoods(int position) {
        this.mPosition = position;
        PostsModel postsModel = aryPosts.get(position);
        // The author goes to the goods list. For anyone else, a goodsOrderId of the text "null"
        // means there is no order yet, so the purchase dialog opens; otherwise the goods chat with
        // the author opens.
        if (postsModel.userModel.id == Utility.getReadPref(this).getIntValue("id")) {
            Intent goodsIntent = new Intent(this, ChatDigitalGoodsListActivity.class);
            goodsIntent.putExtra("post_id", postsModel.id);
            goodsIntent.putExtra("goods_title", postsModel.goodsModel.title);
            startActivity(goodsIntent);
            overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
        } else {
            if (postsModel.goodsModel.goodsOrderId.equals("null")) {
                Utility.showGoodsDialog(this, postsModel, getSupportFragmentManager());
            } else {
                if (postsModel.userModel.id != Utility.getReadPref(this).getIntValue("id")) {
                    Intent intent = new Intent(this, ChatChatRoomActivity.class);
                    intent.putExtra("target", "pbbHomeMainFeedFragment");
                    intent.putExtra("type", "goods");
                    intent.putExtra("post_id", postsModel.id);
                    intent.putExtra("username", postsModel.userModel.username);
                    startActivity(intent);
                    overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
                }
            }
        }
    }

    @Override
    public void OnClickDigitalGoods(int position, boolean isYour) {
        // isYour comes from the adapter. A buyer whose invoice is "accepted" goes straight to the
        // digital-goods chat. Anyone else, a pending invoice included, gets the purchase dialog.
        this.mPosition = position;
        PostsModel postsModel = aryPosts.get(position);
        int promotionId = postsModel.promotionModel != null ? postsModel.promotionModel.id : -1;
        Utility.saveImpressionToSql(this, Utility.getImpressionFromPost(this, postsModel.id, promotionId, 0, "action_button_click"));

        if (isYour) {
            Intent goodsIntent = new Intent(this, ChatDigitalGoodsListActivity.class);
            goodsIntent.putExtra("post_id", postsModel.id);
            goodsIntent.putExtra("goods_title", postsModel.commerceModel.name);
            startActivity(goodsIntent);
            overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
        } else {
            if (postsModel.invoiceModel != null) {
                if (postsModel.invoiceModel.status.equals("accepted")) {
                    Intent intent = new Intent(this, ChatChatRoomActivity.class);
                    intent.putExtra("target", "pbbHomeMainFeedFragment");
                    intent.putExtra("type", "digital_goods");
                    intent.putExtra("post_id", postsModel.id);
                    intent.putExtra("username", aryPosts.get(position).userModel.username);
                    startActivity(intent);
                    overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
                    return;
                }
            }
            Utility.showDigitalGoodsDialog(this, postsModel, getSupportFragmentManager());
        }
    }

    @Override
    public void onClickUpVote(int position) {
        // Opens the screen for choosing an upvote amount and passes whether the post is already
        // upvoted. mPosition is set so that onResume refetches this post on return.
        this.mPosition = position;
        PostsModel postsModel = aryPosts.get(position);
        int promotionId = postsModel.promotionModel != null ? postsModel.promotionModel.id : -1;
        Utility.saveImpressionToSql(this, Utility.getImpressionFromPost(this, postsModel.id, promotionId, 0, "action_button_click"));

        Intent intent = new Intent(this, UpvoteSetAmountPostActivity.class);
        intent.putExtra("post_id", postsModel.id);
        intent.putExtra("promotion_id", promotionId);
        intent.putExtra("upvote", postsModel.isUpVoted);
        intent.putExtra("target", "post_upvote");
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void onClickUpvoteUserPopUp(int position) {
        // Starts with 10 per page. parseUpVotesOfPost asks again with the total when more pages
        // exist.
        this.mPosition = position;
        getUpVotesOfPost(10);
    }

    @Override
    public void onClickAskingHelp(int position) {
        // Opens the existing help chat if the post has one, otherwise the dialog for asking for
        // help.
        this.mPosition = position;
        PostsModel postsModel = aryPosts.get(position);

        if (postsModel.askingHelpModel != null) {
            Intent intent = new Intent(this, AskingHelpChatActivity.class);
            intent.putExtra("id", postsModel.askingHelpModel.id);
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        } else {
            Utility.showAskingHelpDialog(this, postsModel, getSupportFragmentManager());
        }
    }

    @Override
    public void onClickFavorite(boolean isFavorite, int position) {
        // isFavorite is the post's current state, and postFavorite reverses it.
        this.mPosition = position;
        PostsModel postsModel = aryPosts.get(position);
        int promotionId = postsModel.promotionModel != null ? postsModel.promotionModel.id : -1;
        Utility.saveImpressionToSql(this, Utility.getImpressionFromPost(this, postsModel.id, promotionId, 0, "action_button_click"));
        postFavorite(isFavorite);
    }

    @Override
    public void onClickPlace(int position) {
        this.mPosition = position;
        PostsModel postsModel = aryPosts.get(position);

        // Opens the place screen only when the post has a place and neither lat nor lng is empty
        // or the text "null".
        if (postsModel.placeModel == null) return;
        if (postsModel.placeModel.lng.equals("") || postsModel.placeModel.lng.equals("null")) return;
        if (postsModel.placeModel.lat.equals("") || postsModel.placeModel.lat.equals("null")) return;

        Intent intent = new Intent(this, DiscoverPlaceDetailsActivity.class);
        intent.putExtra("place_title", postsModel.placeModel.description);
        intent.putExtra("lat", postsModel.placeModel.lat);
        intent.putExtra("lng", postsModel.placeModel.lng);
        startActivity(intent);
        overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
    }

    @Override
    public void onHideWallet() {
    }

    @Override
    public void onHideKeyboard() {
    }

    @Override
    public void onClickTag(String tag, int position) {
        // Opens another instance of this screen for the tapped tag. Unlike the related chips, it
        // passes this post's id as item_post_id, which a later tag follow sends.
        PostsModel postsModel = aryPosts.get(position);
        int promotionId = postsModel.promotionModel != null ? postsModel.promotionModel.id : -1;
        Utility.saveImpressionToSql(this, Utility.getImpressionFromPost(this, postsModel.id, promotionId, 0, "tag"));

        Intent intent = new Intent(this, DiscoverItemDetailActivity.class);
        String itemTitle = Utility.getStringWithoutFirstCharacter(tag);
        intent.putExtra("item_title", itemTitle);
        intent.putExtra("item_post_id", aryPosts.get(position).id);
        startActivity(intent);
        overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
    }

    @Override
    public void onClickViewAllComment(int position, boolean isKeyboardShow) {
        // mPosition is set so the refetch in onResume picks up the new comment count after
        // CommentActivity closes.
        this.mPosition = position;
        PostsModel postsModel = aryPosts.get(position);
        int promotionId = postsModel.promotionModel != null ? postsModel.promotionModel.id : -1;
        Utility.saveImpressionToSql(this, Utility.getImpressionFromPost(this, postsModel.id, promotionId, 0, "action_button_click"));

        Intent intent = new Intent(this, CommentActivity.class);
        intent.putExtra("post_id", postsModel.id);
        intent.putExtra("post_description",postsModel.caption);
        intent.putExtra("post_userAvatar", postsModel.userModel.avatar);
        intent.putExtra("post_username", postsModel.userModel.username);
        intent.putExtra("post_Created",postsModel.createdAt);
        intent.putExtra("keyboard_status", isKeyboardShow);
        intent.putExtra("post_userAvatarTemp", postsModel.userModel.avatarTemp);
        intent.putExtra("post_comment_count", postsModel.commentsCount);
        startActivity(intent);
        overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
    }

    @Override
    public void onClickShare(int position) {
        // Returns, logging the reason, when the index is out of range or the post is null;
        // otherwise shares the post's link.
        if ((aryPosts == null) || (position < 0) || (position >= aryPosts.size())) {
            MLog.e(TAG + ", " + "onClickShare aryPosts is null or position=" + position + ", aryPosts.size()=" + (aryPosts == null ? 0 : aryPosts.size()));
            return;
        }
        PostsModel postsModel = aryPosts.get(position);
        if(postsModel == null){
            MLog.e(TAG + ", " + "onClickShare postsModel is null");
            return;
        }
        String shareUrl = BackendAPI.getSharePost(postsModel.uuid);
        String subject = getString(R.string.pibble);
        String title = getString(R.string.share_via);
        Utility.shareTextAction(this, shareUrl, subject, title);
    }

    /*****************************************************
     Interface Grid Item Click
     *****************************************************/

    @Override
    public void onGridItemClick(View view, int position) {
        // Opens the list view of this tag at the tapped index, passing the tag id. Grid taps do
        // not change mPosition.
        PostsModel postsModel = aryPosts.get(position);

        int promotionId = postsModel.promotionModel != null ? postsModel.promotionModel.id : -1;
        Utility.saveImpressionToSql(this, Utility.getImpressionFromPost(this, postsModel.id, promotionId, 0, "impression"));

        Intent intent = new Intent(this, PostListActivity.class);
        intent.putExtra("activity_type", "discover_detail");
        intent.putExtra("item_id", mItemID);
        intent.putExtra("is_scroll", true);
        intent.putExtra("scroll_position", position);
        startActivity(intent);
        overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
    }

    @Override
    public void onClickCommentUserAvatar(UserModel userModel) {
        Intent intent = new Intent(this, ProfileFirstActivity.class);
        intent.putExtra("username", userModel.username);
        intent.putExtra("userid", userModel.id);
        startActivity(intent);
        overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
    }

    @Override
    public void onClickSendComment(String message, int position) {
        commentMessage = message;
        PostsModel postsModel = aryPosts.get(position);
        int promotionId = postsModel.promotionModel != null ? postsModel.promotionModel.id : -1;
        Utility.saveImpressionToSql(this, Utility.getImpressionFromPost(this, postsModel.id, promotionId, 0, "comment"));

        putComment(position,message);
    }

    @Override
    public void succeedGetArray(JSONArray objResult) {

    }

    /**
     * Endless-scroll listener. Only onLoadMore acts; the scroll-direction callbacks are empty.
     */
    private class RecyclerViewListener extends EndlessRecyclerViewScrollListener {

        public RecyclerViewListener(GridLayoutManager layoutManager) {
            super(layoutManager);
        }

        @Override
        public void onScrolledUp() {
        }

        @Override
        public void onLoadMore(int page, int totalItemsCount) {
            // Adds one to the page the listener reports before requesting it; loadData has already
            // asked for page 1.
            getSearchTagPosts(mItemTitle,page+1);
        }

        @Override
        public void onScrolledDown() {
        }
    }
}
