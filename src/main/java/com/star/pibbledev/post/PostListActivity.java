/*
 * An Android screen that shows a scrolling list of posts and handles every action a user can take
 * on a row. onCreate picks one of four modes from the "activity_type" extra: it copies a list held
 * statically by another screen, fetches a single post by id, or pages through posts from a server
 * URL, and scroll listeners ask for further pages. Each request method stores its arguments in
 * shared fields and sets requestType. Replies come back to succeeded or failed, which route by
 * requestType, except list pages, which go to postsListener and are appended by parsePostsArray.
 * aryPosts and aryAniCommented are parallel lists that must grow and shrink together, and the
 * adapter is notified after each change.
 */
package com.star.pibbledev.post;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bigkoo.alertview.AlertView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.star.pibbledev.A_PIBBLE_BASE.BaseActivity;
import com.star.pibbledev.A_PIBBLE_BASE.PibbleApplication;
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
import com.star.pibbledev.main_B_discover.activity.DiscoverItemDetailActivity;
import com.star.pibbledev.main_B_discover.activity.DiscoverPlaceDetailsActivity;
import com.star.pibbledev.main_D_profile.activity.ProfileFirstActivity;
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

public class PostListActivity extends BaseActivity implements View.OnClickListener, RequestListener, HomeMainFeedListener {

	/**
	 * Used as the log prefix and also passed to ParseUtility.postModel with each parsed post.
	 */
	public static final String TAG = "pbbPostListActivity";

	/**
	 * widget variable
	 */
	RecyclerView recyclerview;
	ImageButton img_back;
	TextView txt_title;
	/**
	 * Adapter variable
	 */
	PostListAdapter postListAdapter;

	/**
	 * Used to jump to scrollPosition in onCreate; the scroll listeners get this same instance back
	 * through getLayoutManager.
	 */
	LinearLayoutManager layoutManager;

	/**
	 * The adapter is built on this same list instance, so every add, set or remove here has to be
	 * followed by the matching notify call or the view and the data drift apart.
	 */
	ArrayList<PostsModel> aryPosts = new ArrayList<>();
	/**
	 * Runs parallel to aryPosts, one entry per row: 1 means the comment animation has already
	 * played for that row, 0 means it has not. Every add or remove on aryPosts is paired with one
	 * here, so index i in both lists refers to the same post.
	 */
	ArrayList<Integer> aryAniCommented = new ArrayList<>();
	/**
	 * Cleared and refilled by parseUsersUpvote on each reply, then handed to the upvoters dialog.
	 */
	ArrayList<UpvoteUsersModel> aryUpvoteUsers = new ArrayList<>();

	/**
	 * Normal variable
	 */
	private String requestType = "";

	/**
	 * Answers the list pages, which leave requestType alone unless a token refresh is needed, so a
	 * page and a follow, upvote or comment in flight together each get their own reply.
	 */
	private final RequestListener postsListener = new RequestListener() {
		@Override
		public void succeeded(JSONObject jsonObject) {
			hideHUD();
			// Only posts with ids not already in the list are appended, so a page that repeats
			// rows adds nothing for them.
			parsePostsArray(jsonObject);
		}

		@Override
		public void succeedGetArray(JSONArray jsonArray) {
		}

		@Override
		public void failed(String strError, int errorCode) {
			// As failed() does for a request other than an upvote, which alone has a change to undo.
			hideHUD();
			Utility.parseError(PostListActivity.this, strError);
		}
	};
	/**
	 * Endpoint that getUserPosts forwards for the "Posts" and "type_won_posts" pages, taken
	 * unchanged from the "server_url" extra.
	 */
	String mServerURL;
	/**
	 * Chooses the mode in onCreate and is also read by parseSelectPost and onClickFunding.
	 */
	String activityType;
	/**
	 * Page size is kept as a string because it is passed to the request as text; the default of 15
	 * applies unless the intent supplies a non-empty value.
	 */
	String listCountPerPage = "15";

	/**
	 * Shared loader instance; the adapter draws rows with it and parsePostsArray uses it to
	 * preload media of newly appended posts.
	 */
	ImageLoader imageLoader;
	/**
	 * Post whose more menu was opened last; deletePost sends this post's id, while the delete
	 * reply removes row mPosition, and onClickMoreAction sets both together.
	 */
	PostsModel mPostModel;

	/**
	 * Set together with mUpvoteDoneDialogParams by onDoubleClickImageView; postUpvote sends
	 * nothing until both are non-null, because it pops its confirmation view into this container.
	 */
	RelativeLayout relative_upvoteDone;
	LinearLayout.LayoutParams mUpvoteDoneDialogParams;
	/**
	 * Taken from the "username" extra and used only as the title in "type_won_posts" mode.
	 */
	String username;
	/**
	 * isScroll is a one-shot flag cleared after the first jump. isFavorite keeps the favorite
	 * state passed to the last onClickFavorite so a token-refresh retry can repeat the same add or
	 * remove.
	 */
	boolean isScroll, isFavorite;
	/**
	 * Row to jump to on open; it also decides in onCreate whether the copied list is used as it is
	 * or page 1 is fetched.
	 */
	int scrollPosition;
	/**
	 * mPosition is the row of the latest action and is read later by replies, dialogs and
	 * onResume. mPostId holds a post id after getSelectPosts and a tag id after getTagPosts.
	 * mTagID comes from the "item_id" extra for tag paging, and mPage is the last page asked for.
	 */
	int mPosition, mPostId, mTagID, mPage;

	/**
	 * Text of the last comment sent; the reply adds it to the row locally and a token-refresh
	 * retry sends it again.
	 */
	String commentMessage;
	/**
	 * Menu currently built for a row; onBackPressed closes it first, and onClickMoreAction refuses
	 * to build another while it is showing.
	 */
	AlertView mAlertView;

	/**
	 * requestType holds one of these keys. succeeded and failed switch on it, and the confirmation
	 * dialogs take one as their type to decide which request to send.
	 */
	private static final String REQUEST_PUT_COMMENT = "request_put_comment";
	private static final String REQUEST_POST_UPVOTE = "request_post_upvote";
	private static final String REQUEST_DELETE_POST = "request_delete_post";
	private static final String REQUEST_POST_FAVORITE = "request_post_favorite";
	private static final String REQUEST_POST_USER_MUTE = "request_post_user_mute";
	private static final String REQUEST_POST_FOLLOW_USER = "request_post_follow_user";
	private static final String REQUEST_GET_USERS_UPVOTE = "request_get_users_upvote";
	private static final String REQUEST_POST_BLOCK_POST = "request_post_block_post";
	private static final String REQUEST_GET_USER_POSTS = "request_get_user_posts";
	private static final String REQUEST_GET_SELECT_POST = "request_get_select_post";
	private static final String REQUEST_GET_TAG_POSTS = "request_get_tsg_posts";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById below, or those calls return null.
		setContentView(R.layout.activity_fragment_post_list);
		setLightStatusBar();
		/**
		 * Widget initialize
		 */
		img_back = findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		txt_title = findViewById(R.id.txt_title);

		/**
		 * Main Body
		 */
		layoutManager = new LinearLayoutManager(this);
		recyclerview = findViewById(R.id.recyclerview);
		recyclerview.setLayoutManager(layoutManager);
		recyclerview.setItemAnimator(new DefaultItemAnimator());
		// Up to 20 off-screen rows are kept built so that scrolling back does not rebind them.
		recyclerview.setItemViewCacheSize(20);
		recyclerview.setDrawingCacheEnabled(true);
		recyclerview.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

		username = getIntent().getStringExtra("username");
		mServerURL = getIntent().getStringExtra("server_url");
		isScroll = getIntent().getBooleanExtra("is_scroll", false);
		scrollPosition = getIntent().getIntExtra("scroll_position", 0);
		// Defaults to 0 when absent; only the tag paging listener reads it.
		mTagID = getIntent().getIntExtra("item_id", 0);
		activityType = getIntent().getStringExtra("activity_type");
		// A switch on a null String throws NullPointerException, so the missing extra becomes the
		// text "null", which matches no case and leaves the screen without an adapter.
		if(activityType == null) {
			activityType = "null";
		}

		String tmpListPerPage = Utils.guardNull(getIntent().getStringExtra("list_count_per_page"));
		if( !Utils.isEmpty( tmpListPerPage ) ) {
			listCountPerPage = tmpListPerPage;
		}

		MLog.h( TAG + ", onCreate listCountPerPage=" + listCountPerPage);

		imageLoader = ImageLoader.getInstance();

		// Each case builds its own adapter; only "Posts", "discover_detail" and "type_won_posts"
		// attach a paging listener, so a single post never loads more.
		switch (activityType) {
			case "Posts":
				// addAll copies references, so this list is separate from the other screen's list,
				// but the PostsModel objects are shared and field changes made here are seen
				// there.
				if(ProfileSecondFragment.aryPublicPosts != null && ProfileSecondFragment.aryPublicPosts.size() > 0) {
					aryPosts.addAll(ProfileSecondFragment.aryPublicPosts);
				}

				if (aryPosts != null && aryPosts.size() > 0) {
					// One 0 per copied post keeps aryAniCommented aligned with aryPosts from the
					// start.
					for (int i = 0; i < aryPosts.size(); i++) {
						aryAniCommented.add(0);
					}
				}
				// The last argument is true only in this mode; the other modes pass false.
				postListAdapter = new PostListAdapter(this, aryPosts, aryAniCommented,
						this, imageLoader, false, true);
				recyclerview.setAdapter(postListAdapter);
				// Paging here asks getUserPosts for mPage + 1.
				recyclerview.addOnScrollListener(new UserRecyclerViewListener((LinearLayoutManager) recyclerview.getLayoutManager()));

				if (isScroll) {
					// The offset is in pixels, so the target row lands 20 pixels below the top
					// edge.
					layoutManager.scrollToPositionWithOffset(scrollPosition, 20);
					isScroll = false;
				}

				if (aryPosts != null && aryPosts.size() > scrollPosition) {
					// The page is derived from listCountPerPage, or 15 when that is not a positive
					// number. For example, 45 posts at 15 per page give page 3, and the next load-more
					// asks for page 4. When scrollPosition is not inside the copied list,
					// including an empty list, page 1 is fetched instead.
					int perPage = Utils.tryParseInt0(listCountPerPage);
					mPage = aryPosts.size() / (perPage > 0 ? perPage : 15);
					// Recording the row lets onResume refetch the post the user opened from the
					// other screen.
					mPosition = scrollPosition;
				} else {
					// getUserPosts sets mPage again only when online; offline, mPage stays 1 and
					// nothing is fetched.
					mPage = 1;
					getUserPosts(1, this.listCountPerPage);
				}
				break;

			case "discover_detail":
				// The list comes from a static field of DiscoverItemDetailActivity and is copied
				// as it is.
				aryPosts.addAll(DiscoverItemDetailActivity.aryPublicPosts);

				if (aryPosts != null && aryPosts.size() > 0) {
					for (int i = 0; i < aryPosts.size(); i++) {
						aryAniCommented.add(0);
					}
				}
				postListAdapter = new PostListAdapter(this, aryPosts, aryAniCommented,
						this, imageLoader, false, false);
				recyclerview.setAdapter(postListAdapter);
				// Paging here asks getTagPosts with mTagID and mPage + 1.
				recyclerview.addOnScrollListener(new TagRecyclerViewListener((LinearLayoutManager) recyclerview.getLayoutManager()));

				if (isScroll) {
					layoutManager.scrollToPositionWithOffset(scrollPosition, 20);
					isScroll = false;
				}

				if (aryPosts != null && aryPosts.size() > scrollPosition) {
					// This mode divides by a fixed 15, not listCountPerPage: 30 copied posts give
					// page 2, so the next load-more asks for page 3. When scrollPosition is
					// outside the list nothing is fetched and mPage stays 0, so the first
					// load-more asks for page 1.
					mPage = aryPosts.size() / 15;
					mPosition = scrollPosition;
				}
				break;

			// The list starts empty and is filled by parseSelectPost; with no "post_id" extra the
			// value is -1 and the screen stays empty.
			case "display_one_post": {
				txt_title.setText(getString(R.string.post));
				postListAdapter = new PostListAdapter(this, aryPosts, aryAniCommented,
						this, imageLoader, false, false);
				recyclerview.setAdapter(postListAdapter);
				// Row 0 is the only row in this mode, so later refetches from onResume target it.
				mPosition = 0;
				int postId = getIntent().getIntExtra("post_id", -1);
				if(postId != -1) {
					getSelectPosts( postId );
				}
				break;
			}
			case "type_won_posts":
				// Shows an empty title when no username was passed.
				txt_title.setText(Utils.isEmpty(username) ? "" : username );

				postListAdapter = new PostListAdapter(this, aryPosts, aryAniCommented,
						this, imageLoader, false, false);
				recyclerview.setAdapter(postListAdapter);
				recyclerview.addOnScrollListener(new TopRecyclerViewListener((LinearLayoutManager) recyclerview.getLayoutManager()));

				// The first page is fetched here, and later pages come from
				// TopRecyclerViewListener.
				getUserPosts(1, this.listCountPerPage);
				break;

		}
	}

	/**
	 * Like every request method here, this stores its arguments in fields before the token check,
	 * and sets requestType (the list pages only for a refresh, see postsListener), so the refresh
	 * path in succeeded can repeat this exact call. Nothing
	 * is sent while offline, and mPage then stays as it was. mPage is advanced when the request is
	 * sent, not when the reply arrives. An empty count falls back to 15.
	 */
	private void getUserPosts(int page, String listCount) {
		if( Utils.isEmpty(listCount) ) listCount = "15";

		if (Utility.isOnNetwork(this)) {
			mPage = page;

			if (Utility.isLifeToken(this)) {
				String auToken = Utility.getReadPref(this).getStringValue("access_token");
				// The reply goes to postsListener, not to this activity, so a list page never
				// changes requestType or passes through succeeded.
				ServerRequest.getSharedServerRequest().getUserPosts(postsListener, this, auToken, String.valueOf(page),
						listCount, "", mServerURL);
			} else {
				// requestType is set only on this path, so succeeded knows to repeat the page
				// after the token refresh.
				requestType = REQUEST_GET_USER_POSTS;
				Utility.requestRefreshToken(this, this);
			}
		}
	}

	/**
	 * The reply arrives in succeeded and is placed by parseSelectPost at row mPosition, so callers
	 * set mPosition before calling this.
	 */
	private void getSelectPosts(int postId) {
		if (Utility.isOnNetwork(this)) {
			mPostId = postId;
			requestType = REQUEST_GET_SELECT_POST;

			if (Utility.isLifeToken(this)) {
				String auToken = Utility.getReadPref(this).getStringValue("access_token");
				ServerRequest.getSharedServerRequest().getPostFromId(this, this, auToken, mPostId);
			} else {
				Utility.requestRefreshToken(this, this);
			}
		}
	}

	private void getTagPosts(int tagId, int page) {
		if (Utility.isOnNetwork(this)) {
			// mPostId doubles as the tag id here, which is what the token-refresh retry passes
			// back to getTagPosts.
			mPostId = tagId;
			mPage = page;

			if (Utility.isLifeToken(this)) {
				String auToken = Utility.getReadPref(this).getStringValue("access_token");
				// Like getUserPosts, the page reply goes to postsListener and is appended by
				// parsePostsArray.
				ServerRequest.getSharedServerRequest().getClickTagPosts(postsListener, this, auToken, tagId, String.valueOf(mPage));
			} else {
				requestType = REQUEST_GET_TAG_POSTS;
				Utility.requestRefreshToken(this, this);
			}
		}
	}

	/**
	 * The HUD shown here is hidden by succeeded or failed. The request asks for the opposite of
	 * the row's current following state, and the local flag is flipped only when the reply
	 * succeeds.
	 */
	private void postFollowUser(int position) {
		if (Utility.isOnNetwork(this)) {
			showHUD();
			mPosition = position;
			requestType = REQUEST_POST_FOLLOW_USER;

			if (Utility.isLifeToken(this)) {
				String auToken = Utility.getReadPref(this).getStringValue("access_token");
				if (aryPosts.get(position).userModel.interactionStatusModel.isFollowing) {
					ServerRequest.getSharedServerRequest().postUserFollow(this, this, auToken, aryPosts.get(position).userModel.username, "unfollow");
				} else {
					ServerRequest.getSharedServerRequest().postUserFollow(this, this, auToken, aryPosts.get(position).userModel.username, "follow");
				}
			} else {
				Utility.requestRefreshToken(this, this);
			}
		}
	}

	/**
	 * The row is read from mPosition, so it must be set first, as onClickUpvoteUserPopUp does.
	 * count is forwarded to the request; parseUsersUpvote calls this again with the pagination
	 * total when the first reply has more than one page.
	 */
	private void getUsersUpVote(int count) {
		if (Utility.isOnNetwork(this)) {
			requestType = REQUEST_GET_USERS_UPVOTE;

			if (Utility.isLifeToken(this)) {
				String auToken = Utility.getReadPref(this).getStringValue("access_token");
				ServerRequest.getSharedServerRequest().getUpVotesOfPost(this, this, auToken, aryPosts.get(mPosition).id, count);
			} else {
				Utility.requestRefreshToken(this, this);
			}
		}
	}

	/**
	 * isOn is the current state: true removes the favorite, false adds it. The row is not stored
	 * here, and succeeded toggles the flag on row mPosition, which onClickFavorite sets before
	 * calling.
	 */
	private void postFavorite(boolean isOn, int position) {
		if (Utility.isOnNetwork(this)) {
			showHUD();
			requestType = REQUEST_POST_FAVORITE;
			if (Utility.isLifeToken(this)) {
				String auToken = Utility.getReadPref(this).getStringValue("access_token");

				if (isOn) {
					ServerRequest.getSharedServerRequest().deleteFavoritePost(this, this, auToken, aryPosts.get(position).id);
				} else {
					ServerRequest.getSharedServerRequest().postFavoritePost(this, this, auToken, aryPosts.get(position).id);
				}
			} else {
				Utility.requestRefreshToken(this, this);
			}
		}
	}

	/**
	 * The upvote is applied to the row before any reply: 10 is added and isUpVoted is set, and
	 * failed takes it back. Nothing at all happens unless the double-tap container is known, the
	 * stored balance truncated to an int is above 10 and the post is not yet upvoted; for example
	 * "10.9" becomes 10 and sends nothing, while "11" sends.
	 */
	private void postUpvote(int position) {
		if (Utility.isOnNetwork(this)) {
			mPosition = position;
			requestType = REQUEST_POST_UPVOTE;
			PostsModel postModel = aryPosts.get(position);

			if (Utility.isLifeToken(this)) {
				String pgbPrefs = Utility.getReadPref(this).getStringValue("value_pgb");

				if (relative_upvoteDone != null && mUpvoteDoneDialogParams != null && pgbPrefs != null && ((int) Utils.tryParseFloat0(pgbPrefs)) > 10 && !postModel.isUpVoted) {
					String auToken = Utility.getReadPref(this).getStringValue("access_token");
					// The amount sent is always 10, matching the 10 added to upVoteAmount just
					// below.
					ServerRequest.getSharedServerRequest().postUpvote(this, this, auToken, postModel.id, 10);
					int oldUpVoteAmount = postModel.upVoteAmount;
					postModel.isUpVoted = true;
					postModel.upVoteAmount = oldUpVoteAmount + 10;
					aryPosts.set(mPosition, postModel);

					if (postListAdapter != null) {
						postListAdapter.notifyItemChanged(mPosition);
					}

					// The confirmation grows from 0 to 0.6 scale over 500 ms, starts shrinking
					// back at 800 ms for another 500 ms, and is removed from the container 500 ms
					// after that, about 1.8 s in all.
					UpvoteDoneDialog upvoteDoneDialog = new UpvoteDoneDialog(this);
					upvoteDoneDialog.setLayoutParams(mUpvoteDoneDialogParams);
					relative_upvoteDone.addView(upvoteDoneDialog);

					Utility.scaleView(upvoteDoneDialog, 0.0f, 0.6f, 500);

					new Handler().postDelayed(() -> {
						Utility.scaleView(upvoteDoneDialog, 0.6f, 0.0f, 500);

						new Handler().postDelayed(() -> relative_upvoteDone.removeView(upvoteDoneDialog), 500);
					}, 800);
				}
			} else {
				Utility.requestRefreshToken(this, this);
			}
		}
	}

	/**
	 * The reply is handled by removeMutedUserPost, which drops every row by the author of row
	 * mPosition.
	 */
	private void postUserMute(int position) {
		if (Utility.isOnNetwork(this)) {
			mPosition = position;
			requestType = REQUEST_POST_USER_MUTE;

			if (Utility.isLifeToken(this)) {
				int targetId = aryPosts.get(position).userModel.id;
				String auToken = Utility.getReadPref(this).getStringValue("access_token");
				ServerRequest.getSharedServerRequest().postUserMute(this, this, auToken, targetId, true);
			} else {
				Utility.requestRefreshToken(this, this);
			}
		}
	}

	/**
	 * Callers pass mPosition, and the reply removes that same row after a one-second status
	 * dialog.
	 */
	private void postFeedBlock(int position) {
		if (Utility.isOnNetwork(this)) {
			requestType = REQUEST_POST_BLOCK_POST;

			if (Utility.isLifeToken(this)) {
				String auToken = Utility.getReadPref(this).getStringValue("access_token");
				ServerRequest.getSharedServerRequest().postBlockPost(this, this, auToken, aryPosts.get(position).id);
			} else {
				Utility.requestRefreshToken(this, this);
			}
		}
	}

	/**
	 * The reply adds commentMessage, not this argument, to row mPosition; onClickSendComment sets
	 * both to the same values before calling.
	 */
	private void putComment(String userMessage, int position) {
		if (Utility.isOnNetwork(this)) {
			requestType = REQUEST_PUT_COMMENT;

			if (Utility.isLifeToken(this)) {
				String auToken = Utility.getReadPref(this).getStringValue("access_token");
				ServerRequest.getSharedServerRequest().putCommentPost(this, this, auToken,
						aryPosts.get(position).id, userMessage);
			} else {
				Utility.requestRefreshToken(this, this);
			}
		}
	}

	/**
	 * The post id comes from mPostModel, so this must follow onClickMoreAction, which sets
	 * mPostModel and mPosition together.
	 */
	private void deletePost() {
		if (Utility.isOnNetwork(this)) {
			requestType = REQUEST_DELETE_POST;

			if (Utility.isLifeToken(this)) {
				String auToken = Utility.getReadPref(this).getStringValue("access_token");
				ServerRequest.getSharedServerRequest().deletePost(this, this, auToken, mPostModel.id);
			} else {
				Utility.requestRefreshToken(this, this);
			}
		}
	}


	/**
	 * Appends a page of posts and notifies the adapter of exactly the appended range. The
	 * duplicate check compares ids only with rows that existed before this reply, so posts added
	 * earlier within the same page are not compared.
	 */
	private void parsePostsArray(JSONObject jsonObject) {

		if(jsonObject == null) {
			return;
		}

		int oldPostsArraySize = aryPosts.size();
		boolean isExist;

		try {
			// A reply without "items", or with an empty array, changes nothing and sends no
			// notification.
			JSONArray jsonArray = jsonObject.optJSONArray("items");

			if (jsonArray != null && jsonArray.length() > 0) {

				int iAddPostCount = 0;

				for (int index = 0; index < jsonArray.length(); index++) {
					// Each item has its own try, so one malformed entry is skipped and the rest of
					// the page is still read.
					try {
						JSONObject tempObject = (JSONObject) jsonArray.get(index);
						isExist = false;
						for (int postIndex = 0; postIndex < oldPostsArraySize; postIndex++) {
							// skip posts that are already in the list
							if (aryPosts.get(postIndex).id == tempObject.optInt("id")) {
								isExist = true;
							}
						}

						if(!isExist) {
							PostsModel postsModel = ParseUtility.postModel(tempObject, TAG);
							// Only posts that parse and have a positive id are added.
							if(postsModel != null && postsModel.id > 0) {

								// preload the poster or image of each media item
								if( postsModel.aryMedia != null && postsModel.aryMedia.size() > 0) {
									for (int mediaIndex = 0; mediaIndex < postsModel.aryMedia.size(); mediaIndex++) {
										String displayPath = "";
										MediaModel mediaModel = postsModel.aryMedia.get(mediaIndex);
										if (mediaModel != null) {
											// Videos preload their poster image, and every other
											// media type preloads its own url.
											if (mediaModel.mineType.equals("video/mp4")) {
												displayPath = mediaModel.poster;
											} else {
												displayPath = mediaModel.url;
											}
										}
										if (imageLoader != null) {
											imageLoader.loadImage(displayPath, new SimpleImageLoadingListener() {
												@Override
												public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
													super.onLoadingComplete(imageUri, view, loadedImage);
												}
											});
										}
									}
								}
								else {
									MLog.h(TAG + ", media array is empty! poistId=" + postsModel.id);
								}

								// Both lists grow together here, keeping index i of aryPosts and
								// aryAniCommented on the same post.
								aryPosts.add(postsModel);
								aryAniCommented.add(0);
								iAddPostCount++;


								// keep the comment animation state of posts that already played it
								for (int ii = 0; ii < aryPosts.size(); ii++) {
									PostsModel tempPostModel = aryPosts.get(ii);
									Integer aniCommented = aryAniCommented.get(ii);
									if (tempPostModel != null) {
										if (aniCommented != null && aniCommented == 1) {
											tempPostModel.isAnimated = true;
											aryPosts.set(ii, tempPostModel);
										}
									}
								}
							}

						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				if (postListAdapter != null) {
					// For example, with 15 rows already shown and 12 new posts, rows 15 to 26 are
					// reported as inserted.
					postListAdapter.notifyItemRangeInserted(oldPostsArraySize, iAddPostCount);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * The list is cleared first, so a null reply leaves it empty and no dialog is shown. When the
	 * reply reports more than one page, for example a total of 37 across 4 pages, the request is
	 * sent again with 37 and this reply is dropped.
	 */
	private void parseUsersUpvote(JSONObject jsonObject) {
		aryUpvoteUsers.clear();
		if(jsonObject == null) {
			return;
		}

		JSONArray jsonArray = jsonObject.optJSONArray("items");
		JSONObject paginationObj = jsonObject.optJSONObject("pagination");
		if(paginationObj != null) {
			int counts = paginationObj.optInt("total");
			int pages = paginationObj.optInt("pages");
			if(pages > 1) {
				getUsersUpVote(counts);
				return;
			}
		}

		if (jsonArray != null && jsonArray.length() > 0) {
			try {
				for (int userIndex = 0; userIndex < jsonArray.length(); userIndex++) {
					UpvoteUsersModel usersModel = new UpvoteUsersModel();
					JSONObject jsonUpvote = (JSONObject) jsonArray.get(userIndex);
					// getInt throws when "amount" is missing; the try wraps the whole loop, so
					// parsing stops there but the users read so far stay in the list and are still
					// shown.
					usersModel.amount = jsonUpvote.getInt("amount");
					usersModel.re_upvoteAmount = 0;

					JSONObject jsonUser = (JSONObject) jsonUpvote.get("user");

					usersModel.userModel = ParseUtility.userModel(jsonUser);

					aryUpvoteUsers.add(usersModel);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (aryUpvoteUsers.size() > 0) {
			// isMe compares the row author's username with the one saved in preferences, and the
			// dialog receives that flag.
			boolean isMe = (aryPosts.get(mPosition).userModel.username.equals(Utility.getReadPref(this).getStringValue("username")));
			Utility.showUpvoteUserDialog(this, aryUpvoteUsers, isMe, getSupportFragmentManager());
		}
	}

	private void parseSelectPost(JSONObject jsonObj) {
		if(jsonObj == null) return;

			PostsModel postsModel = ParseUtility.postModel(jsonObj, TAG);
			// In single-post mode the list starts empty, so the first fetched post becomes row 0
			// and is marked as already animated. A refetch, and any fetch in other modes, replaces
			// the row at mPosition and keeps that row's animation flag.
			if (activityType.equals("display_one_post") && aryPosts.isEmpty()) {
				aryPosts.add(postsModel);
				aryAniCommented.add(1);
				if (postListAdapter != null) {
					postListAdapter.notifyItemInserted(0);
				}
			} else {
				// Outside single-post mode this expects a row at mPosition; the animation flag is
				// copied so a refetched row does not replay its comment animation.
				if (aryAniCommented.get(mPosition) == 1) {
					postsModel.isAnimated = true;
				} else {
					postsModel.isAnimated = false;
				}
				aryPosts.set(mPosition, postsModel);
				if (postListAdapter != null) {
					postListAdapter.notifyItemChanged(mPosition);
				}
			}

	}


	/**
	 * Shows a "muted" status, then after one second removes every row by the muted user, with each
	 * removal notified by index.
	 */
	private void removeMutedUserPost() {
		ActionStatusDialog actionStatusDialog = new ActionStatusDialog(this, getString(R.string.muted));
		if (actionStatusDialog.getWindow() != null)
			actionStatusDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		actionStatusDialog.show();

		new Handler().postDelayed(() -> {

			if (actionStatusDialog != null) {
				actionStatusDialog.dismiss();
			}

			if(aryPosts == null) {
				return;
			}

			try {
				// The muted user's id is read before the loop because row mPosition is itself one
				// of the rows removed.
				int mutedUserId = aryPosts.get(mPosition).userModel.id;
				// Walking backwards keeps the indexes still to be visited valid while rows are
				// removed.
				for (int index = aryPosts.size() - 1; index >= 0; index--) {
					if (aryPosts.get(index).userModel.id == mutedUserId) {
						aryPosts.remove(index);
						aryAniCommented.remove(index);
						if (postListAdapter != null) {
							postListAdapter.notifyItemRemoved(index);
						}
					}
				}
			} catch (Exception ex) {
				MLog.e( TAG + "mutedUserPostRemove. exception : e=" + ex.getMessage() );
			}
		}, 1000);
	}


	/**
	 * The comment is built locally from the message and appended, and the count is raised by one,
	 * so no refetch is needed to show it.
	 */
	private void addComment(String message, int position) {
		CommentsModel commentsModel = ParseUtility.commentsModel(this, message);
		PostsModel postsModel = aryPosts.get(position);
		postsModel.aryComments.add(commentsModel);
		postsModel.commentsCount++;
		aryPosts.set(position, postsModel);
		if (postListAdapter != null) {
			postListAdapter.notifyItemChanged(position);
		}
	}

	/**
	 * Report opens ReportActivity for the post; onResume later removes the row when
	 * Constants.isReported comes back set. Block first asks for confirmation, and only the first
	 * button of that dialog sends postFeedBlock.
	 */
	private void selectReportAction(int position) {
		mPosition = position;
		mAlertView = new AlertView(this, null, new String[]{getString(R.string.report_as_inappropriate), getString(R.string.block)},
				(object, itemPosition) -> {

					switch (itemPosition) {
						case 0:
							Intent intent = new Intent(this, ReportActivity.class);
							intent.putExtra("post_id", aryPosts.get(mPosition).id);
							startActivity(intent);
							overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
							break;

						case 1:
							onClickMoreAlertVerticalDialog(getString(R.string.thanks_for_reporting_this_post)
									, getString(R.string.report_post_message), getString(R.string.block), getString(R.string.cancel)
									, R.color.colorMain, R.color.colorMain, REQUEST_POST_BLOCK_POST);
							break;
					}
				});
		mAlertView.show();
		mAlertView.setCancelable(true);
	}

	/**
	 * Builds the menu for the user's own post. The delete entry is numbered after the other
	 * entries, 7 here and 6 in the minted menu, and minted posts drop the minting entry so every
	 * later case is one lower.
	 */
	public void onClickMoreMyPostAction(PostsModel postModel, int position) {

		if(postModel == null) {
			MLog.e( TAG + ", onClickMoreMyPostAction : postsModel is null. just return!");
			return;
		}

		if(!postModel.isMintedCARA){
			mAlertView = new AlertView(this, new String[]{
					getString(R.string.post_moremenu_minting_cara),
					getString(R.string.post_moremenu_help),
					getString(R.string.post_moremenu_reply),
					getString( postModel.isClickedFavorite ? R.string.post_moremenu_remove_favorite : R.string.post_moremenu_add_favorite),
					getString(R.string.post_moremenu_share),
					getString(R.string.edit),
					getString(R.string.view_engage)
			}, new String[]{getString(R.string.delete)}, (o, pos) -> {
				switch (pos) {
					// Minting is not offered yet; only a toast is shown.
					case 0:
						PibbleApplication.showToast( getString(R.string.msg_prepare_ing), Toast.LENGTH_SHORT);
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

					// EditPostActivity gets only the post id; the edited post is refetched by
					// onResume when g_isChanged is set.
					case 5:
						Intent intent = new Intent(this, EditPostActivity.class);
						intent.putExtra("selected_Post", postModel.id);
						startActivity(intent);
						overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
						break;

					case 6:
						Utility.showPromotionEngageDetailDialog(this, postModel, getSupportFragmentManager());
						break;

					case 7:
						reqPostDelete();
						break;
				}
			});
		}
		else {
			mAlertView = new AlertView(this, new String[]{
					getString(R.string.post_moremenu_help),
					getString(R.string.post_moremenu_reply),
					getString( postModel.isClickedFavorite ? R.string.post_moremenu_remove_favorite : R.string.post_moremenu_add_favorite),
					getString(R.string.post_moremenu_share),
					getString(R.string.edit),
					getString(R.string.view_engage)
			}, new String[]{getString(R.string.delete)}, (o, pos) -> {
				switch (pos) {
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

					case 4:
						Intent intent = new Intent(this, EditPostActivity.class);
						intent.putExtra("selected_Post", postModel.id);
						startActivity(intent);
						overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
						break;

					case 5:
						Utility.showPromotionEngageDetailDialog(this, postModel, getSupportFragmentManager());
						break;

					case 6:
						reqPostDelete();
						break;
				}
			});
		}

		if(mAlertView != null) {
			mAlertView.show();
			mAlertView.setCancelable(true);
		}
	}

	/**
	 * Deleting costs half of the post's upVoteAmount, using integer division, and the balance is
	 * the author's available_PRB. For example 25 upvotes require 12; with a balance of 10 only an
	 * information dialog with a cancel button appears. When mPosition is out of range both stay 0
	 * and the plain confirmation is shown.
	 */
	void reqPostDelete(){
		PostsModel curPost;
		int prbBalance = 0, prbReuired = 0;;
		if(aryPosts != null && mPosition >= 0 && mPosition < aryPosts.size() ) {
			curPost = aryPosts.get(mPosition);
			if(curPost != null ) {
				if(curPost.userModel != null) {
					prbBalance = Utils.tryParseInt0(curPost.userModel.available_PRB );
				}
				prbReuired = curPost.upVoteAmount / 2;
			}
		}

		if (prbBalance < prbReuired) {
			// The type is empty, so the single cancel button only closes the dialog.
			onClickMoreAlertVerticalDialog(null, String.format(Locale.KOREA, "%s%d %s",
					getString(R.string.insufficient_prb_for_deleting), prbReuired, getString(R.string.pib)), null, getString(R.string.cancel), R.color.colorMain, R.color.colorMain, "");
		} else {
			// With nothing to pay, a plain confirmation is shown; otherwise the confirmation
			// states the amount that will be consumed.
			if(prbReuired == 0){
				onClickMoreAlertHorizontalDialog(null, getString(R.string.delete_post)
						, getString(R.string.cancel), getString(R.string.delete), REQUEST_DELETE_POST);
			}
			else {
				String message = String.format(Locale.KOREA, "%s %d %s", getString(R.string.consume), prbReuired, getString(R.string.prb) );
				onClickMoreAlertHorizontalDialog(getString(R.string.delete_post), message
						, getString(R.string.cancel), getString(R.string.delete), REQUEST_DELETE_POST);
			}
		}
	}

	/**
	 * Builds the menu for someone else's post: copy link, report and mute replace edit, engage and
	 * delete. The report and mute cases read mPosition, which onClickMoreAction set to the same
	 * row before calling.
	 */
	public void onClickMoreOtherPostAction( PostsModel postModel, int position ) {

		if(postModel == null) {
			MLog.e( TAG + ", onClickMoreOtherPostAction : postsModel is null. just return!");
			return;
		}

		if(!postModel.isMintedCARA) {
			mAlertView = new AlertView(this, new String[]{getString(R.string.post_moremenu_minting_cara)
					, getString(R.string.post_moremenu_help), getString(R.string.post_moremenu_reply),
					getString( postModel.isClickedFavorite ? R.string.post_moremenu_remove_favorite : R.string.post_moremenu_add_favorite),
					getString(R.string.post_moremenu_share), getString(R.string.copy_link)}, new String[]{getString(R.string.report), getString(R.string.mute)}, (o, pos) -> {
				switch (pos) {
					case 0:
						// minting is not available yet; only a toast is shown
						PibbleApplication.showToast( getString(R.string.msg_prepare_ing), Toast.LENGTH_SHORT );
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

					case 5:
						// The share link is built from the post's uuid and placed on the clipboard
						// under the label "url" without any message to the user.
						String linkURL = Utils.guardNull(postModel.uuid);
						linkURL = BackendAPI.getSharePost(linkURL);
						ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
						ClipData clipData = ClipData.newPlainText("url", linkURL);
						if (clipboardManager != null) {
							clipboardManager.setPrimaryClip(clipData);
						}
						break;

					case 6:
						selectReportAction(mPosition);
						break;

					case 7:
						// The mute title names the row's author, and confirming it calls
						// postUserMute on row mPosition.
						onClickMoreAlertHorizontalDialog(String.format("%s %s?", getString(R.string.mute), aryPosts.get(mPosition).userModel.username),
								getString(R.string.unmute_message), getString(R.string.cancel), getString(R.string.mute_posts), REQUEST_POST_USER_MUTE);
						break;
				}
			});
		}
		else {
			mAlertView = new AlertView(this, new String[]{
					getString(R.string.post_moremenu_help), getString(R.string.post_moremenu_reply),
					getString( postModel.isClickedFavorite ? R.string.post_moremenu_remove_favorite : R.string.post_moremenu_add_favorite),
					getString(R.string.post_moremenu_share), getString(R.string.copy_link)
			}, new String[]{getString(R.string.report), getString(R.string.mute)}, (o, pos) -> {
				switch (pos) {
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

					case 4:
						String linkURL = Utils.guardNull(postModel.uuid);
						linkURL = BackendAPI.getSharePost( linkURL );
						ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
						ClipData clipData = ClipData.newPlainText("url", linkURL);
						if (clipboardManager != null) {
							clipboardManager.setPrimaryClip(clipData);
						}
						break;

					case 5:
						selectReportAction(mPosition);
						break;

					case 6:
						onClickMoreAlertHorizontalDialog(String.format("%s %s?", getString(R.string.mute), aryPosts.get(mPosition).userModel.username),
								getString(R.string.unmute_message), getString(R.string.cancel), getString(R.string.mute_posts), REQUEST_POST_USER_MUTE);
						break;
				}
			});
		}

		if(mAlertView != null) {
			mAlertView.show();
			mAlertView.setCancelable(true);
		}
	}

	/**
	 * Only button 0 acts, and only the block type sends a request; any other type, including the
	 * empty one, just closes the dialog.
	 */
	private void onClickMoreAlertVerticalDialog(String _title, String _text, String _buttonText1,
	                                            String _buttonText2, int _textColor1,
	                                            int _textColor2, String type) {
		AlertVerticalDialog alertVerticalDialog = new AlertVerticalDialog(this, _title, _text, _buttonText1, _buttonText2
				, _textColor1, _textColor2) {
			@Override
			public void onClickButton(int i) {
				if (i == 0) {
					switch (type) {
						case REQUEST_POST_BLOCK_POST:
							postFeedBlock(mPosition);
							break;
					}
				}
				dismiss();
			}
		};
		if (alertVerticalDialog.getWindow() != null)
			alertVerticalDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		alertVerticalDialog.show();
		alertVerticalDialog.setCancelable(true);
	}

	/**
	 * Button 1, the second label passed in, confirms: it mutes or deletes according to type.
	 * Button 0 only closes the dialog.
	 */
	private void onClickMoreAlertHorizontalDialog(String _title, String _text, String _buttonText1,
	                                              String _buttonText2, String type) {
		AlertHorizontalDialog alertHorizontalDialog = new AlertHorizontalDialog(this, _title, _text, _buttonText1, _buttonText2
				, R.color.colorMain, R.color.colorMain) {
			@Override
			public void onClickButton(int i) {
				if (i == 1) {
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
		if (alertHorizontalDialog.getWindow() != null)
			alertHorizontalDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		alertHorizontalDialog.show();
		alertHorizontalDialog.setCancelable(true);
	}

	/**
	 * Runs on every resume, including the first after onCreate, but acts only when another screen
	 * has set the global g_isChanged flag. A report removes row mPosition after 1.3 s, a new goods
	 * order shows a thank-you dialog whose button refetches the row, and any other change
	 * refetches row mPosition.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (Constants.g_isChanged) {
			Constants.g_isChanged = false;
			if (Constants.isReported) {
				Constants.isReported = false;
				ActionStatusDialog actionStatusDialog = new ActionStatusDialog(this, getString(R.string.reported));
				if (actionStatusDialog.getWindow() != null)
					actionStatusDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				actionStatusDialog.show();

				new Handler().postDelayed(() -> {
					actionStatusDialog.dismiss();

					aryPosts.remove(mPosition);
					aryAniCommented.remove(mPosition);
					postListAdapter.notifyItemRemoved(mPosition);
					// Setting the flag again leaves the change visible to the next screen that
					// checks it on resume.
					Constants.g_isChanged = true;
				}, 1300);
			} else if (Constants.isGoodsOrderCreated) {
				Constants.isGoodsOrderCreated = false;

				AlertVerticalDialog alertVerticalDialog;
				//shows and returns the alertDialog
				alertVerticalDialog = new AlertVerticalDialog(this
						, getString(R.string.thank_you), getString(R.string.payment_successfull)
						, null, getString(R.string.ok), R.color.colorMain, R.color.colorMain) {
					@Override
					public void onClickButton(int i) {
						// The refetch runs only if row mPosition still exists when the user taps
						// the button.
						if (aryPosts != null && aryPosts.size() > mPosition) {
							getSelectPosts(aryPosts.get(mPosition).id);
						}

						dismiss();
					}
				};
				if (alertVerticalDialog.getWindow() != null)
					alertVerticalDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				alertVerticalDialog.show();
			} else if (mPosition >= 0 && aryPosts.size() > mPosition) {
				getSelectPosts(aryPosts.get(mPosition).id);
			}
		}
	}

	/**
	 * A first back press only closes an open menu; the next one leaves the screen.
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

	/**
	 * Only the back arrow is registered with this listener.
	 */
	@Override
	public void onClick(View view) {
		if (view == img_back) {
			finish();
			overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
		}
	}

	/**
	 * Every reply but a list page (see postsListener) arrives here and is routed by requestType,
	 * which holds the kind of the request started last. The shared fields mPosition, mPage, mPostId, commentMessage and isFavorite are
	 * read as they stand when the reply comes in. When the access token is no longer alive, the
	 * reply is treated as a token refresh: the new tokens are saved, and the request named by
	 * requestType is sent again from those stored fields.
	 */
	@Override
	public void succeeded(JSONObject jsonObject) {
		hideHUD();

		if (Utility.isLifeToken(this)) {
			switch (requestType) {
				case REQUEST_GET_SELECT_POST:
					parseSelectPost(jsonObject);
					break;
				case REQUEST_POST_FOLLOW_USER:
					// The new state is the inverse of the clicked row's state, and it is applied
					// to every row whose author has the same username, so all of that user's posts
					// update together.
					boolean newFollowing = !aryPosts.get(mPosition).userModel.interactionStatusModel.isFollowing;
					for (int index = 0; index < aryPosts.size(); index++) {
						if (aryPosts.get(index).userModel.username.equals(aryPosts.get(mPosition).userModel.username)) {
							aryPosts.get(index).userModel.interactionStatusModel.isFollowing = newFollowing;
							postListAdapter.notifyItemChanged(index);
						}
					}
					break;
				case REQUEST_POST_FAVORITE:
					// The flag is toggled locally rather than read from the reply.
					aryPosts.get(mPosition).isClickedFavorite = !aryPosts.get(mPosition).isClickedFavorite;
					aryPosts.set(mPosition, aryPosts.get(mPosition));
					postListAdapter.notifyItemChanged(mPosition);
					break;
				case REQUEST_GET_USERS_UPVOTE:
					parseUsersUpvote(jsonObject);
					break;
				case REQUEST_POST_BLOCK_POST: {
					ActionStatusDialog actionStatusDialog = new ActionStatusDialog(this, getString(R.string.blocked));
					if (actionStatusDialog.getWindow() != null)
						actionStatusDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					actionStatusDialog.show();

					new Handler().postDelayed(() -> {
						actionStatusDialog.dismiss();

						// The row removed is whatever mPosition holds when the one-second timer
						// fires.
						aryPosts.remove(mPosition);
						aryAniCommented.remove(mPosition);
						postListAdapter.notifyItemRemoved(mPosition);
						Constants.g_isChanged = true;
					}, 1000);
					break;
				}
				case REQUEST_DELETE_POST: {
					ActionStatusDialog actionStatusDialog = new ActionStatusDialog(this, getString(R.string.deleted));
					if (actionStatusDialog.getWindow() != null)
						actionStatusDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					actionStatusDialog.show();

					new Handler().postDelayed(() -> {
						actionStatusDialog.dismiss();
						aryPosts.remove(mPosition);
						aryAniCommented.remove(mPosition);
						postListAdapter.notifyItemRemoved(mPosition);
						Constants.g_isChanged = true;
					}, 1000);
					break;
				}
				case REQUEST_PUT_COMMENT:
					addComment(commentMessage, mPosition);
					break;
				case REQUEST_POST_USER_MUTE:
					removeMutedUserPost();
					break;
			}

		} else {
			//save tokens
			Utility.saveRefreshToken(this, jsonObject);
			//we will retry what request was already done
			switch (requestType) {
				case REQUEST_GET_USER_POSTS:
					// mPage already holds the page set by the first call, so the same page is
					// asked for again.
					getUserPosts(mPage, listCountPerPage);
					break;
				case REQUEST_POST_FOLLOW_USER:
					postFollowUser(mPosition);
					break;
				case REQUEST_POST_FAVORITE:
					postFavorite(isFavorite, mPosition);
					break;
				// An upvote has no case in the branch above, since its change was made when it was
				// sent; only this retry handles it.
				case REQUEST_POST_UPVOTE:
					postUpvote(mPosition);
					break;
				case REQUEST_GET_TAG_POSTS:
					getTagPosts(mPostId, mPage);
					break;
				case REQUEST_POST_USER_MUTE:
					postUserMute(mPosition);
					break;
				case REQUEST_POST_BLOCK_POST:
					postFeedBlock(mPosition);
					break;
				case REQUEST_DELETE_POST:
					deletePost();
					break;
				case REQUEST_GET_SELECT_POST:
					getSelectPosts(mPostId);
					break;
				case REQUEST_PUT_COMMENT:
					putComment(commentMessage, mPosition);
					break;
				case REQUEST_GET_USERS_UPVOTE:
					// The retry always asks for 10, whatever count the first request used.
					getUsersUpVote(10);
					break;
			}
		}
	}

	/**
	 * Only an upvote has a local change to take back: isUpVoted is cleared and 10 is subtracted
	 * when the amount is at least 10, so 25 returns to 15. A 403 leads to checkPhoneVerify instead
	 * of the usual error message; every other request only shows the error.
	 */
	@Override
	public void failed(String code, int errorCode) {
		hideHUD();
		if (requestType.equals(REQUEST_POST_UPVOTE)) {
			if(errorCode == 403) {
				Utility.checkPhoneVerify(this);

				PostsModel postModel = aryPosts.get(mPosition);
				int oldUpVoteAmount = postModel.upVoteAmount;
				postModel.isUpVoted = false;
				if (oldUpVoteAmount >= 10) {
					postModel.upVoteAmount = oldUpVoteAmount - 10;
				}
				aryPosts.set(mPosition, postModel);

				if (postListAdapter != null) {
					postListAdapter.notifyItemChanged(mPosition);
				}
			}
			else {
				Utility.parseError(this, code);
				PostsModel postModel = aryPosts.get(mPosition);
				int oldUpVoteAmount = postModel.upVoteAmount;
				postModel.isUpVoted = false;
				if (oldUpVoteAmount >= 10) {
					postModel.upVoteAmount = oldUpVoteAmount - 10;
				}
				aryPosts.set(mPosition, postModel);

				if (postListAdapter != null) {
					postListAdapter.notifyItemChanged(mPosition);
				}
			}
		} else {
			Utility.parseError(this, code);
		}

	}

	@Override
	public void onClickUserAvatar(int position) {
		// Each impression records the post id, the promotion id or -1 when the post has none, a
		// number that is 10 only for the double-tap upvote, and an action name.
		int promotionId = aryPosts.get(position).promotionModel != null ? aryPosts.get(position).promotionModel.id : -1;
		Utility.saveImpressionToSql(this, Utility.getImpressionFromPost(this, aryPosts.get(position).id, promotionId, 0, "profile_view"));

		Intent intent = new Intent(this, ProfileFirstActivity.class);
		intent.putExtra("username", aryPosts.get(position).userModel.username);
		intent.putExtra("userid", aryPosts.get(position).userModel.id);
		startActivity(intent);
		overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
	}

	@Override
	public void onClickFollow(int position) {
		int promotionId = aryPosts.get(position).promotionModel != null ? aryPosts.get(position).promotionModel.id : -1;
		Utility.saveImpressionToSql(this, Utility.getImpressionFromPost(this, aryPosts.get(position).id, promotionId, 0, "following"));

		postFollowUser(position);
	}

	/**
	 * Ignored while a menu is showing or when position is out of range. It sets mPosition and
	 * mPostModel, which the later menu actions and replies read, then picks the own-post or
	 * other-post menu by comparing the author's id with the stored user id.
	 */
	@Override
	public void onClickMoreAction(int position) {

		if (mAlertView != null && mAlertView.isShowing()) {
			MLog.h(TAG + ", onClickMoreAction mAlertView isShowing. just return!");
			return;
		}

		MLog.h(TAG + ", onClickMoreAction...");

		if(aryPosts == null || position < 0 || position >= aryPosts.size()) {
			MLog.e( TAG + ", onClickMoreAction : aryPosts is null. or position is wrong! just return." );
			return;
		}

		mPosition = position;
		PostsModel postsModel = aryPosts.get(position);
		if(postsModel == null) {
			MLog.e( TAG + ", onClickMoreAction : postsModel is null. just return." );
			return;
		}

		int promotionId = postsModel.promotionModel != null ? postsModel.promotionModel.id : -1;
		Utility.saveImpressionToSql(this, Utility.getImpressionFromPost(this, postsModel.id, promotionId, 0, "impression"));

		mPostModel = postsModel;

		int myUserId = Utility.getReadPref(this).getIntValue("id");
		if (postsModel.userModel.id == myUserId) {
			onClickMoreMyPostAction( postsModel, position);
		} else {
			onClickMoreOtherPostAction( postsModel, position);
		}
	}

	/**
	 * Chooses which file the viewer opens: s3ld and is_purchased true when the invoice is
	 * accepted, or when the viewer is the author of a post with a commerceModel; the regular url
	 * otherwise.
	 */
	@Override
	public void onLongClickImageView(int position, int mediaPosition) {
		PostsModel postsModel = aryPosts.get(position);

		int promotionId = postsModel.promotionModel != null ? postsModel.promotionModel.id : -1;
		Utility.saveImpressionToSql(this, Utility.getImpressionFromPost(this, postsModel.id, promotionId, 0, "collect"));

		String mediaPath;
		boolean isBuy;

		if (postsModel.invoiceModel != null) {
			if (!postsModel.invoiceModel.status.equals("accepted")) {
				mediaPath = postsModel.aryMedia.get(mediaPosition).url;
				isBuy = false;
			} else {
				mediaPath = postsModel.aryMedia.get(mediaPosition).s3ld;
				isBuy = true;
			}
		} else {
			int myUserId = Utility.getReadPref(this).getIntValue("id");

			if(postsModel.userModel.id != myUserId) {
				mediaPath = postsModel.aryMedia.get(mediaPosition).url;
				isBuy = false;
			} else {
				// the author's own commercial media opens the full file
				if(postsModel.commerceModel == null) {
					mediaPath = postsModel.aryMedia.get(mediaPosition).url;
					isBuy = false;
				}
				else {
					mediaPath = postsModel.aryMedia.get(mediaPosition).s3ld;
					isBuy = true;
				}
			}
		}

		// Landscape media rotates, for example 1920 by 1080 gives true and a square image gives
		// false.
		boolean isRotate = postsModel.aryMedia.get(mediaPosition).width > postsModel.aryMedia.get(mediaPosition).height;

		Intent intent = new Intent(this, LongClickImageViewActivity.class);
		intent.putExtra("image_path", mediaPath);
		intent.putExtra("thumb_path", postsModel.aryMedia.get(mediaPosition).thumbnail);
		// Despite its key, this extra is a boolean that is true only for "video/mp4".
		intent.putExtra("mime_type", postsModel.aryMedia.get(mediaPosition).mineType.equals("video/mp4"));
		intent.putExtra("media_width", postsModel.aryMedia.get(mediaPosition).width);
		intent.putExtra("media_height", postsModel.aryMedia.get(mediaPosition).height);
		intent.putExtra("is_purchased", isBuy);
		intent.putExtra("is_rotate", isRotate);
		intent.putExtra("original_width", postsModel.aryMedia.get(mediaPosition).originalWidth);
		intent.putExtra("original_height", postsModel.aryMedia.get(mediaPosition).originalHeight);

		startActivity(intent);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	/**
	 * Stores the container and layout params that postUpvote requires before it sends anything;
	 * the impression amount of 10 matches the upvote sent.
	 */
	@Override
	public void onDoubleClickImageView(RelativeLayout relativeLayout, LinearLayout.LayoutParams layoutParams, int position) {
		int promotionId = aryPosts.get(position).promotionModel != null ? aryPosts.get(position).promotionModel.id : -1;
		// for analytics.
		Utility.saveImpressionToSql(this, Utility.getImpressionFromPost(this, aryPosts.get(position).id, promotionId, 10, "up_vote"));

		this.relative_upvoteDone = relativeLayout;
		this.mUpvoteDoneDialogParams = layoutParams;
		postUpvote(position);
	}

	@Override
	public void onClickCreatePromotion(int position) {
		// mPosition is recorded so onResume can refetch this row after the promotion dialog
		// changes it.
		mPosition = position;
		Utility.showCreatePromotionDialog(this, aryPosts.get(position), getSupportFragmentManager());
	}

	@Override
	public void onClickPromotionDetail(int position) {
		mPosition = position;
		PostsModel postsModel = aryPosts.get(mPosition);
		// Any destination other than "site" opens the author's profile.
		if (postsModel.promotionModel.destination.equals("site")) {
			// for analytics
			Utility.saveImpressionToSql(this, Utility.getImpressionFromPost(this, postsModel.id, postsModel.promotionModel.id, 0, "action_button_click"));
			Utility.showWebViewDialog(this, postsModel.promotionModel.siteUrl, getSupportFragmentManager());
		} else {
			// for analytics
			Utility.saveImpressionToSql(this, Utility.getImpressionFromPost(this, postsModel.id, postsModel.promotionModel.id, 0, "profile_view"));

			Intent intent = new Intent(this, ProfileFirstActivity.class);
			intent.putExtra("username", postsModel.userModel.username);
			intent.putExtra("userid", postsModel.userModel.id);
			startActivity(intent);
			overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
		}
	}

	@Override
	public void onClickFunding(int position) {
		mPosition = position;
		// The third argument is true only when activityType is "type_funding".
		Utility.showFundingDetailDialog(this, aryPosts.get(position), activityType.equals("type_funding"), getSupportFragmentManager());
	}

	/**
	 * The author opens the goods list of the post. Another user sees the goods dialog while
	 * goodsOrderId is the text "null", and otherwise opens a goods chat with the author.
	 */
	@Override
	public void OnClickGoods(int position) {
		mPosition = position;
		PostsModel postsModel = aryPosts.get(position);
		// the seller opens the goods list of the post
		int myUserId = Utility.getReadPref(this).getIntValue("id");

		if (postsModel.userModel.id == myUserId) {
			Intent intent = new Intent(this, ChatDigitalGoodsListActivity.class);
			intent.putExtra("post_id", postsModel.id);
			intent.putExtra("goods_title", postsModel.goodsModel.title);
			startActivity(intent);
			overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
		} else {
			if( postsModel.goodsModel.goodsOrderId.equals("null") ) {
				Utility.showGoodsDialog(this, postsModel, getSupportFragmentManager());
			}
			else {
				// an order exists, so the buyer can chat with the seller
				if(postsModel.userModel.id != myUserId) {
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

	/**
	 * isSeller comes from the adapter. A seller opens the goods list titled with the commerce
	 * name; a buyer with an accepted invoice opens a digital-goods chat with the author, and any
	 * other buyer sees the goods dialog.
	 */
	@Override
	public void OnClickDigitalGoods(int position, boolean isSeller) {
		mPosition = position;
		PostsModel postsModel = aryPosts.get(position);

		int promotionId = postsModel.promotionModel != null ? postsModel.promotionModel.id : -1;
		Utility.saveImpressionToSql(this, Utility.getImpressionFromPost(this, postsModel.id, promotionId, 0, "action_button_click"));

		if(isSeller) {
			Intent intent = new Intent(this, ChatDigitalGoodsListActivity.class);
			intent.putExtra("post_id", postsModel.id);
			intent.putExtra("goods_title", postsModel.commerceModel.name);
			startActivity(intent);
			overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
		}
		else {
			if(postsModel.invoiceModel != null) {
				if(postsModel.invoiceModel.status.equals("accepted")) {
					String username = aryPosts.get(position).userModel.username;

					Intent intent = new Intent(this, ChatChatRoomActivity.class);
					intent.putExtra("target", "pbbHomeMainFeedFragment");
					intent.putExtra("type", "digital_goods");
					intent.putExtra("post_id", postsModel.id);
					intent.putExtra("username", username);
					startActivity(intent);
					overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
				}
				else {
					// order not accepted yet: show the goods dialog again instead of the chat
					Utility.showDigitalGoodsDialog(this, postsModel, getSupportFragmentManager());
				}
			}
			else {
				Utility.showDigitalGoodsDialog(this, postsModel, getSupportFragmentManager());
			}
		}
	}

	/**
	 * Opens the amount screen with the post, its promotion id and whether it is already upvoted;
	 * any change made there shows here only through onResume's refetch of row mPosition.
	 */
	@Override
	public void onClickUpVote(int position) {
		mPosition = position;
		PostsModel postsModel = aryPosts.get(position);

		int promotionId = postsModel.promotionModel != null ? postsModel.promotionModel.id : -1;
		Utility.saveImpressionToSql(this, Utility.getImpressionFromPost(this, postsModel.id, promotionId, 0, "action_button_click"));

		Intent intent = new Intent(this, UpvoteSetAmountPostActivity.class);
		intent.putExtra("post_id", postsModel.id);
		intent.putExtra("promotion_id", promotionId);
		intent.putExtra("upvote", postsModel.isUpVoted);
		intent.putExtra("target", "users_posts_upvote");
		startActivity(intent);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	@Override
	public void onClickUpvoteUserPopUp(int position) {
		mPosition = position;
		// mPosition must be set before this call because getUsersUpVote reads the row from it; the
		// first request asks for 10.
		getUsersUpVote(10);
	}

	/**
	 * An existing help request opens its chat, and otherwise the dialog to create one is shown.
	 */
	@Override
	public void onClickAskingHelp(int position) {
		mPosition = position;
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
	public void onClickFavorite(boolean isChecked, int position) {
		// isChecked is the current favorite state, kept in isFavorite so a token-refresh retry
		// repeats the same add or remove.
		isFavorite = isChecked;
		mPosition = position;

		PostsModel postsModel = aryPosts.get(position);
		int promotionId = postsModel.promotionModel != null ? postsModel.promotionModel.id : -1;
		Utility.saveImpressionToSql(this, Utility.getImpressionFromPost(this, postsModel.id, promotionId, 0, "action_button_click"));

		postFavorite(isChecked, mPosition);
	}

	@Override
	public void onClickPlace(int position) {
		mPosition = position;
		PostsModel postsModel = aryPosts.get(position);

		if (postsModel.placeModel != null) {

			// Nothing opens when either coordinate is empty or the text "null", or when the post
			// has no place.
			if(postsModel.placeModel.lng.equals("") || postsModel.placeModel.lng.equals("null") || postsModel.placeModel.lat.equals("") || postsModel.placeModel.lat.equals("null")){
				return;
			}

			Intent intent = new Intent(this, DiscoverPlaceDetailsActivity.class);
			intent.putExtra("place_title", postsModel.placeModel.description);
			intent.putExtra("lat", postsModel.placeModel.lat);
			intent.putExtra("lng", postsModel.placeModel.lng);
			startActivity(intent);
			overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
		}
	}

	@Override
	public void onClickTag(String tagName, int position) {
		PostsModel postsModel = aryPosts.get(position);
		int promotionId = postsModel.promotionModel != null ? postsModel.promotionModel.id : -1;
		Utility.saveImpressionToSql(this, Utility.getImpressionFromPost(this, postsModel.id, promotionId, 0, "tag"));

		Intent intent = new Intent(this, DiscoverItemDetailActivity.class);
		// The tag text is passed with its first character removed, along with the id of the post
		// it came from.
		intent.putExtra("item_title", Utility.getStringWithoutFirstCharacter(tagName));
		intent.putExtra("item_post_id", aryPosts.get(position).id);
		startActivity(intent);
		overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
	}

	@Override
	public void onClickViewAllComment(int position, boolean viewAllComment) {
		mPosition = position;
		PostsModel postsModel = aryPosts.get(position);
		int promotionId = postsModel.promotionModel != null ? postsModel.promotionModel.id : -1;
		Utility.saveImpressionToSql(this, Utility.getImpressionFromPost(this, postsModel.id, promotionId, 0, "action_button_click"));

		Intent intent = new Intent(this, CommentActivity.class);
		intent.putExtra("post_id", postsModel.id);
		intent.putExtra("post_description", postsModel.caption);
		intent.putExtra("post_userAvatar", postsModel.userModel.avatar);
		intent.putExtra("post_username", postsModel.userModel.username);
		intent.putExtra("post_Created", postsModel.createdAt);
		// The menus pass true; the flag reaches CommentActivity as "keyboard_status".
		intent.putExtra("keyboard_status", viewAllComment);
		intent.putExtra("post_userAvatarTemp", postsModel.userModel.avatarTemp);
		intent.putExtra("post_comment_count", postsModel.commentsCount);
		startActivity(intent);

		overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
	}

	@Override
	public void onClickShare(int position) {

		if(aryPosts == null || position < 0 || position >= aryPosts.size()) {
			MLog.e( TAG + ", onClickShare aryPosts is null or position=" + position + ", aryPosts.size()=" + (aryPosts==null?0:aryPosts.size()));
			return;
		}

		PostsModel postsModel = aryPosts.get(position);
		if(postsModel == null) {
			MLog.e( TAG + ", onClickShare postsModel is null");
			return;
		}

		// The link comes from the post's uuid and is handed to the system share action.
		String shareText = BackendAPI.getSharePost(postsModel.uuid);
		Utility.shareTextAction(this, shareText, getString(R.string.pibble), getString(R.string.share_via));
	}

	/**
	 * Marks the animation as played for the row so that parsePostsArray and parseSelectPost set
	 * isAnimated and it does not run again; an out-of-range position is only logged.
	 */
	@Override
	public void onAnimationComment(int position) {
		if(aryAniCommented == null || position < 0 || position >= aryAniCommented.size()) {
			MLog.h(TAG + ", onAnimationComment. aryAniCommented is null or position >= aryAniCommented.size(). position=" + position + ", aryAniCommented.size()=" + (aryAniCommented==null?"null":aryAniCommented.size()));
			return;
		}
		aryAniCommented.set(position, 1);
		if (postListAdapter != null) {
			postListAdapter.notifyItemChanged(position);
		}
	}

	@Override
	public void onClickCommentUserAvatar(UserModel userModel) {
		Intent intent = new Intent(this, ProfileFirstActivity.class);
		intent.putExtra("username", userModel.username);
		intent.putExtra("userid", userModel.id);
		startActivity(intent);
		overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
	}

	/**
	 * No request started here is answered with an array, so this does nothing.
	 */
	@Override
	public void succeedGetArray(JSONArray jsonArray) {

	}

	@Override
	public void onHideKeyboard() {
		Utility.dismissKeyboard(this);
	}

	/**
	 * This screen has nothing to hide for the wallet, so the call does nothing.
	 */
	@Override
	public void onHideWallet() {

	}

	@Override
	public void onClickSendComment(String userMessage, int position) {
		// Both fields are stored before the request so the reply and a token-refresh retry add and
		// send the same text to the same row.
		mPosition = position;
		commentMessage = userMessage;

		int promotionId = aryPosts.get(position).promotionModel != null ? aryPosts.get(position).promotionModel.id : -1;
		Utility.saveImpressionToSql(this, Utility.getImpressionFromPost(this, aryPosts.get(position).id, promotionId, 0, "comment"));

		putComment(commentMessage, position);
	}

	/**
	 * Asks for mPage + 1 and ignores the page passed in; after 45 seeded posts at 15 per page,
	 * mPage is 3 and the request is for page 4. mPage advances when a request is sent, so a second
	 * trigger before the reply asks for the following page, while an offline attempt leaves mPage
	 * unchanged.
	 */
	private class UserRecyclerViewListener extends EndlessRecyclerViewScrollListener {
		public UserRecyclerViewListener(LinearLayoutManager layoutManager) {
			super(layoutManager);
		}

		@Override
		public void onLoadMore(int page, int totalItemsCount) {
			getUserPosts(mPage + 1, listCountPerPage );
		}

		@Override
		public void onScrolledUp() {
		}

		@Override
		public void onScrolledDown() {
		}
	}

	/**
	 * Tag pages continue from mPage, which onCreate set from the copied list size divided by 15.
	 */
	private class TagRecyclerViewListener extends EndlessRecyclerViewScrollListener {
		public TagRecyclerViewListener(LinearLayoutManager layoutManager) {
			super(layoutManager);
		}

		@Override
		public void onLoadMore(int page, int totalItemsCount) {
			getTagPosts(mTagID, mPage + 1);
		}

		@Override
		public void onScrolledUp() {
		}

		@Override
		public void onScrolledDown() {
		}
	}

	/**
	 * Uses the page number supplied by EndlessRecyclerViewScrollListener plus one, not mPage,
	 * while getUserPosts still stores the page it sends in mPage.
	 */
	private class TopRecyclerViewListener extends EndlessRecyclerViewScrollListener {
		public TopRecyclerViewListener(LinearLayoutManager layoutManager) {
			super(layoutManager);
		}

		@Override
		public void onLoadMore(int page, int totalItemsCount) {
			getUserPosts(page + 1, listCountPerPage);
		}

		@Override
		public void onScrolledUp() {
		}

		@Override
		public void onScrolledDown() {
		}
	}
}
