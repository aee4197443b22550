/*
 * Shows a scrolling list of posts inside the dashboard and handles what a reader does to one of
 * them: follow, favorite, upvote, comment, mute, block, report, delete, and opening profiles,
 * places, tags, goods and chats. onCreateView picks the data source from the activity_type
 * argument. It either copies one of three static lists kept by the profile and discover screens,
 * or fetches a single post by id. Further pages arrive through postsListener and are merged by
 * parsePostsArray. Single-post, upvote-list and action replies come back to the fragment itself
 * and are routed by requestType. mPosition names the post the latest action concerns. When the
 * token has expired, each request method asks for a refresh, and succeeded resends the request
 * from the stored fields.
 */
package com.star.pibbledev.main_E_more.setting.D_promotions_n_funding.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.star.pibbledev.A_PIBBLE_BASE.BaseFragment;
import com.star.pibbledev.R;
import com.star.pibbledev.auth.Auth_VerifyPhone_Activity;
import com.star.pibbledev.chatroom.activity.Chat_ChatRoom_Activity;
import com.star.pibbledev.chatroom.activity.Chat_DigitalGoodsList_Activity;
import com.star.pibbledev.dashboard.Dashboard_Activity;
import com.star.pibbledev.dashboard.Dashboard_Fragment;
import com.star.pibbledev.main_A_home.Home_MainFeed_Listener;
import com.star.pibbledev.main_A_home.asking.AskingHelp_Chat_Activity;
import com.star.pibbledev.main_A_home.comments.Comment_Activity;
import com.star.pibbledev.main_A_home.editpost.EditPost_Activity;
import com.star.pibbledev.main_A_home.imagedetail.LongClickImageView_Activity;
import com.star.pibbledev.main_A_home.report.Report_Activity;
import com.star.pibbledev.main_A_home.upvote.Upvote_SetAmountPost_Activity;
import com.star.pibbledev.main_B_discover.fragment.Discover_Home_Fragment;
import com.star.pibbledev.main_B_discover.fragment.Discover_ItemDetail_Fragment;
import com.star.pibbledev.main_B_discover.fragment.Discover_PlaceDetails_Fragment;
import com.star.pibbledev.main_D_profile.fragment.Profile_First_Fragment;
import com.star.pibbledev.main_D_profile.fragment.Profile_Second_Fragment;
import com.star.pibbledev.main_E_more.setting.D_promotions_n_funding.adapter.PostsList_Adapter;
import com.star.pibbledev.services.global.Constants;
import com.star.pibbledev.services.global.ParseUtility;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.global.customview.EndlessRecyclerViewScrollListener;
import com.star.pibbledev.services.global.customview.alertview.ActionStatusDialog;
import com.star.pibbledev.services.global.customview.alertview.AlertHorizontalDialog;
import com.star.pibbledev.services.global.customview.alertview.AlertVerticalDialog;
import com.star.pibbledev.services.global.customview.alertview.UpvoteDoneDialog;
import com.star.pibbledev.services.global.model.CommentsModel;
import com.star.pibbledev.services.global.model.ImpressionModel;
import com.star.pibbledev.services.global.model.PostsModel;
import com.star.pibbledev.services.global.model.UpvoteUsersModel;
import com.star.pibbledev.services.global.model.UserModel;
import com.star.pibbledev.services.network.RequestListener;
import com.star.pibbledev.services.network.ServerRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Receives back-button clicks, replies to requests sent with this as listener, and row callbacks
 * from PostsList_Adapter. showHUD and hideHUD come from BaseFragment, since this class does not
 * declare them.
 */
public class Setting_Promotions_Fragment extends BaseFragment implements View.OnClickListener, RequestListener, Home_MainFeed_Listener
{

    Context mContext;
    View view;

    ImageButton img_back;

    TextView txt_title;
    LinearLayout linear_noPurchasedCommerce, linear_noCommerce, linear_menu;

    /**
     * Copied from the back_home, back_discover and back_profile arguments. They are handed to
     * Dashboard_Fragment.setBottomBarIconClicked and forwarded into each fragment this one opens,
     * so the bottom bar keeps the same state along the back stack.
     */
    boolean home, discover, profile;
    String username;
    /**
     * Chooses the data source in onCreateView, the paging call in parseSelectPost, and the static
     * list trimmed after a block, delete or report. It is replaced by the text "null" when the
     * argument is missing, because a switch on a null String throws NullPointerException.
     */
    String activityType;

    RecyclerView recyclerview;

    public static final String TAG = "Setting_Promotions_Fragment";

    /**
     * Each constant names one kind of request and is only compared with requestType.
     * REQUEST_GET_USERS_UPVOTE has the same text as the literal assigned in parseUsersUpvote.
     */
    private static final String REQUEST_GET_PLACE_POSTS = "request_get_place_posts",
            REQUEST_DELETE_POST = "request_delete_post",
            REQUEST_PUT_COMMENT = "request_put_comment",
            REQUEST_GET_USERS_UPVOTE = "request_get_users_upvote",
            REQUEST_POST_UPVOTE = "request_post_upvote",
            REQUEST_POST_FAVORITE = "request_post_favorite",
            REQUEST_POST_BLOCK_POST = "request_post_block_post",
            REQUEST_POST_FOLLOW_USER = "request_post_follow_user",
            REQUEST_POST_USER_MUTE = "request_post_user_mute",
            REQUEST_GET_TAG_POSTS = "request_get_tag_posts",
            REQUEST_GET_ALL_POSTS = "request_get_all_posts",
            REQUEST_GET_SELECT_POST = "request_get_select_post",
            REQUEST_GET_USER_POSTS = "request_get_user_posts";


    /**
     * Name of the latest request sent through this listener. succeeded() and failed() use it to
     * decide how to handle a response and what to replay after a token refresh. Each request
     * method must set it before calling ServerRequest; the list pages set it only for a refresh.
     */
    private String requestType = "";

    /**
     * Answers the list pages, which leave requestType alone unless a token refresh is needed, so a
     * page and a follow, upvote or comment in flight together each get their own reply.
     */
    private final RequestListener postsListener = new RequestListener() {
        // Replies here carry one list page. The HUD is hidden first, so it is gone even when
        // parsePostsArray finds no items.
        @Override
        public void succeeded(JSONObject response) {
            hideHUD();
            parsePostsArray(response);
        }

        @Override
        public void succeedGetArray(JSONArray response) {
        }

        @Override
        public void failed(String message, int code) {
            // Page failures go through the fragment's own failed handling: 403 opens the
            // phone-verification prompt, other codes go to Utility.parseError, and an expired
            // token shows the offline notice.
            Setting_Promotions_Fragment.this.failed(message, code);
        }
    };

    ///// Home Main Posts Variables
    boolean isImageLongClicked, isFavorite, isScroll;
    ImageLoader imageLoader;
    /**
     * mServerURL comes from the server_url argument and goes to getUserPosts. commentMessage,
     * realTimePage and realTimePagePer hold the last comment, page number and page size as
     * strings, so succeeded can resend them after a refresh.
     */
    String mServerURL, commentMessage, realTimePage, realTimePagePer;
    /**
     * realTimePostId has three uses: the post id for getSelectPosts, the tag id for getTagData and
     * the place id for getPlacePosts. A refresh resends whichever request requestType names, using
     * this value.
     */
    int scrollPosition, realTimePostId;
    ArrayList<PostsModel> aryPosts = new ArrayList<>();
    /**
     * Runs parallel to aryPosts, one entry per post at the same index. An entry of 1 marks a row
     * whose comment animation has run, and 0 marks one that has not. Each add or remove on
     * aryPosts in this file is paired with one here, and both lists go to the adapter.
     */
    ArrayList<Integer> aryAniCommented = new ArrayList<>();
    ArrayList<UpvoteUsersModel> aryUpvoteUsers = new ArrayList<>();
    PostsList_Adapter postsListAdapter;
    /**
     * Both are captured by onDoubleClickImageView. postUpvote does nothing until both are set,
     * because the popup needs a parent view and layout params.
     */
    RelativeLayout relative_upvoteDone;
    LinearLayout.LayoutParams mUpvoteDoneDialogParams;
    /**
     * Index into aryPosts of the post the latest action targets. Row callbacks set it; later
     * replies, dialogs and delayed removals read it.
     */
    int mPosition;
    /**
     * The post whose more-action sheet was last opened. deletePost takes the post id from here.
     * Several methods declare a local with the same name, which hides this field.
     */
    PostsModel mPostModel;

    public Setting_Promotions_Fragment()
    {
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // The inflated root is kept in the view field and returned at the end of this method.
        view = inflater.inflate(R.layout.activity_fragment_setting_promotion, container, false);

        mContext = getActivity();

        Utility.dismissTouch(view.findViewById(R.id.recyclerview));  /// on Dismiss keyboard

        img_back = view.findViewById(R.id.img_back);
        img_back.setOnClickListener(this);
        txt_title = view.findViewById(R.id.txt_title);

        linear_noPurchasedCommerce = view.findViewById(R.id.linear_noPurchasedCommerce);
        linear_noCommerce = view.findViewById(R.id.linear_noCommerce);
        linear_menu = view.findViewById(R.id.linear_menu);

        // All three placeholders start hidden, and nothing in this class makes them visible again.
        linear_noPurchasedCommerce.setVisibility(View.GONE);
        linear_noCommerce.setVisibility(View.GONE);
        linear_menu.setVisibility(View.GONE);


        // requireArguments throws IllegalStateException if the fragment was added without a
        // Bundle. A missing boolean key reads as false.
        home = requireArguments().getBoolean("back_home");
        discover = requireArguments().getBoolean("back_discover");
        profile = requireArguments().getBoolean("back_profile");
        Dashboard_Fragment.setBottomBarIconClicked(home,discover,profile);

        /////// Home_Main Feed fragment initialize
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        recyclerview = view.findViewById(R.id.recyclerview);
        recyclerview.setLayoutManager(layoutManager);
        recyclerview.setItemAnimator(new DefaultItemAnimator());
        recyclerview.setHasFixedSize(true);
        recyclerview.setItemViewCacheSize(20);  /* sets the maintain items that are offscreen to 20 */
        recyclerview.setDrawingCacheEnabled(true); /* sets the drawing cache */
        recyclerview.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH); /* sets the drawing cache quality */

        username = requireArguments().getString("username");
        mServerURL = requireArguments().getString("server_url");
        isScroll = requireArguments().getBoolean("is_scroll", false);
        // Defaults to 0 when no scroll position is passed, so the first post becomes the target.
        scrollPosition = requireArguments().getInt("scroll_position", 0);

        activityType = requireArguments().getString("activity_type");
        // Later code calls switch and equals on activityType, so it must not be null.
        if(activityType == null) activityType = "null";

        imageLoader = ImageLoader.getInstance();

        // Only the single-post screen changes the title; the other sources keep the layout's text.
        if("display_one_post".equals(activityType)) {
            txt_title.setText(getString(R.string.post));
        }

        switch (activityType) {
            ///// From Profile posts
            case "Posts":
                // addAll copies references, so the PostsModel objects are shared with the profile
                // list. Setting a flag on a post here, such as isFollowing, also shows up in that
                // list. Replacing an entry with set does not.
                if(Profile_Second_Fragment.aryPublicPosts != null && Profile_Second_Fragment.aryPublicPosts.size() > 0) {
                    aryPosts.addAll(Profile_Second_Fragment.aryPublicPosts);
                }

                // One 0 per copied post keeps aryAniCommented the same length as aryPosts.
                if (aryPosts != null && aryPosts.size() > 0) {
                    for (int i = 0; i < aryPosts.size(); i++) {
                        aryAniCommented.add(0);
                    }
                }

                postsListAdapter = new PostsList_Adapter(mContext, aryPosts, aryAniCommented, this, imageLoader, false, true);
                recyclerview.setAdapter(postsListAdapter);

                if (isScroll) {
                    // Scrolls the tapped post to 20 pixels below the top edge. The flag is cleared
                    // so the jump happens once.
                    layoutManager.scrollToPositionWithOffset(scrollPosition, 20);
                    isScroll = false;
                }

                // When the copied list reaches past scrollPosition, mPosition points at the tapped
                // post and the case ends here. No first page is fetched and no scroll listener is
                // attached at this point. For example, with 12 copied posts and scrollPosition 5,
                // mPosition becomes 5 and the case stops.
                if (aryPosts != null && aryPosts.size() > scrollPosition) {
                    mPosition = scrollPosition;
                    break;
                }

                // Reached when the copied list is shorter than scrollPosition, for example an
                // empty list. Page 1 is fetched with 15 posts per page.
                showHUD();
                getUsersPosts("1", "15");

                recyclerview.addOnScrollListener(new EndlessRecyclerViewScrollListener((LinearLayoutManager) recyclerview.getLayoutManager()) {
                    @Override
                    public void onLoadMore(int page, int totalItemsCount) {
                        // Page 1 was requested just above, so one is added to the page number the
                        // listener reports before asking for the next 15.
                        getUsersPosts(String.valueOf(page + 1), "15");
                    }

                    @Override
                    public void onScrolledUp() {

                    }

                    @Override
                    public void onScrolledDown() {

                    }

                });
                break;

            ///// From Discover Fragment
            case "discover_home":



                // Copies the discover home list by reference, like the Posts case. No scroll
                // listener is attached in this case; parseSelectPost adds the one that pages
                // through getAllPosts.
                aryPosts.addAll(Discover_Home_Fragment.aryPosts);
                if (aryPosts != null && aryPosts.size() > 0) {
                    for (int i = 0; i < aryPosts.size(); i++) {
                        aryAniCommented.add(0);
                    }
                }

                // The same as the Posts adapter except for the last constructor flag, which is
                // false here.
                postsListAdapter = new PostsList_Adapter(mContext, aryPosts, aryAniCommented, this, imageLoader, false, false);
                recyclerview.setAdapter(postsListAdapter);

                if (isScroll) {
                    layoutManager.scrollToPositionWithOffset(scrollPosition, 20);
                    isScroll = false;
                }

                // If scrollPosition is out of range, mPosition keeps its value, which is 0 for a
                // fresh fragment.
                if (aryPosts != null && aryPosts.size() > scrollPosition)
                    mPosition = scrollPosition;
                break;

            case "discover_detail":  /// From Place or Hashtags detail
                // The posts come from the place or hashtag detail screen. Paging for this source
                // is also attached later, in parseSelectPost.
                aryPosts.addAll(Discover_ItemDetail_Fragment.aryPublicPosts);

                if (aryPosts != null && aryPosts.size() > 0) {
                    for (int i = 0; i < aryPosts.size(); i++) {
                        aryAniCommented.add(0);
                    }
                }

                postsListAdapter = new PostsList_Adapter(mContext, aryPosts, aryAniCommented, this, imageLoader, false, false);
                recyclerview.setAdapter(postsListAdapter);

                if (isScroll) {
                    layoutManager.scrollToPositionWithOffset(scrollPosition, 20);
                    isScroll = false;
                }

                if (aryPosts != null && aryPosts.size() > scrollPosition)
                    mPosition = scrollPosition;
                break;

            case "display_one_post":    /// Click My Post Listener
                // The adapter is built over the still-empty lists. parseSelectPost adds the single
                // fetched post and notifies the adapter.
                postsListAdapter = new PostsList_Adapter(mContext, aryPosts, aryAniCommented, this, imageLoader, false, false);
                recyclerview.setAdapter(postsListAdapter);
                mPosition = 0;

                // -1 is the default for a missing post_id. In that case no fetch is made and the
                // list stays empty.
                int postId = requireArguments().getInt("post_id", -1);
                if(postId != -1) {
                    getSelectPosts(postId);
                }
                break;
        }
        return view;
    }

    ///// PopUp check Your phone is not verified! Please verify and use functionality.
    private void checkPhoneVerify() {
        // Button index 1 (OK) opens phone verification with the type_check_phone_verify marker.
        // Either button closes the dialog.
        AlertHorizontalDialog dialog = new AlertHorizontalDialog(mContext, null, getString(R.string.phone_verify_message), getString(R.string.cancel), getString(R.string.ok), R.color.colorMain, R.color.colorMain) {
            @Override
            public void onClickButton(int index) {
                if (index == 1) {
                    Intent intent = new Intent(mContext, Auth_VerifyPhone_Activity.class);
                    intent.putExtra("activity_type","type_check_phone_verify");
                    startActivity(intent);
                    ((Activity) mContext).overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
                }
                dismiss();
            }
        };

        // The dialogs in this class draw their own shape, so each one clears the window background
        // before showing. The same two lines repeat before every dialog.
        if (dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    @SuppressLint("HandlerLeak")
    private void removeMutedUserPost() {

        // The author id is read before the delay, so it names the post tapped when the mute was
        // confirmed.
        int mUserId = aryPosts.get(mPosition).userModel.id;

        ActionStatusDialog dialog = new ActionStatusDialog(mContext, getString(R.string.muted));
        if (dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        new android.os.Handler().postDelayed(
                () -> {
                    dialog.dismiss();

                    // Walks from the end so a removal cannot shift posts that are still to be
                    // checked. For example, authors [7, 3, 7] with user 7 muted remove index 2 and
                    // then index 0, leaving the single post by 3.
                    for(int nIndex = aryPosts.size()-1; nIndex >= 0; nIndex--) {
                        if(aryPosts.get(nIndex).userModel.id == mUserId) {
                            aryPosts.remove(nIndex);
                            aryAniCommented.remove(nIndex);
                        }

                    }

                    if(postsListAdapter != null) {
                        postsListAdapter.notifyDataSetChanged();
                    }
                }, 1000
        );

    }

    //// Click My Post when display one post
    private void parseSelectPost(JSONObject response) {
        // A null response is ignored and leaves the list and its scroll listeners unchanged.
        if (response == null) return;

        PostsModel mPostModel = ParseUtility.postModel(response);

        // The global change flag is consumed here. The fetched post replaces the entry at
        // mPosition and keeps that row's animation state from aryAniCommented.
        if (Constants.g_isChanged) {
            Constants.g_isChanged = false;
            mPostModel.isAnimated = aryAniCommented.get(mPosition) == 1;
            aryPosts.set(mPosition, mPostModel);

            if(postsListAdapter != null) {
                postsListAdapter.notifyItemChanged(mPosition);
            }
        } else {
            // this is single post -- Click My Post when display one post
            if (activityType.equals("display_one_post") && aryPosts.isEmpty()) {
                aryPosts.add(mPostModel);
                aryAniCommented.add(1);
                if(postsListAdapter != null) {
                    postsListAdapter.notifyDataSetChanged();
                }
            } else {
                // Otherwise the fresh copy replaces the post at mPosition, for example when
                // onResume or the goods-payment dialog refetches it.
                mPostModel.isAnimated = aryAniCommented.get(mPosition) == 1;
                aryPosts.set(mPosition, mPostModel);

                if(postsListAdapter != null) {
                    postsListAdapter.notifyItemChanged(mPosition);
                }
            }
        }

        // Number of 15-post pages already held, rounded up. For example, 31 posts give 31/15 = 2
        // with a remainder of 1, so 3 pages. The scroll listeners below then ask for page + 3
        // onward.
        int lastDisplayPage = aryPosts.size()/15;
        if(aryPosts.size() % 15 > 0) {
            lastDisplayPage = lastDisplayPage + 1;
        }

        // lastDisplayPage is reassigned above, so it cannot be captured by the anonymous classes.
        // This effectively final copy can be.
        final int finalStartIndex = lastDisplayPage;

        switch (activityType) {
            case "Posts":

                recyclerview.addOnScrollListener(new EndlessRecyclerViewScrollListener((LinearLayoutManager) recyclerview.getLayoutManager()) {
                    @Override
                    public void onLoadMore(int page, int totalItemsCount) {
                        getUsersPosts(String.valueOf(page + finalStartIndex), "15");
                    }

                    @Override
                    public void onScrolledUp() {

                    }

                    @Override
                    public void onScrolledDown() {

                    }

                });
                break;

            case "discover_detail":  /// From Place or Hashtags detail
                // item_id defaults to 0. Only the exact values discover_detail_place and
                // discover_detail_tag start a request; any other value, or a missing one, loads
                // nothing more.
                int selectItemId = requireArguments().getInt("item_id", 0);
                String discover_detail = requireArguments().getString("discover_detail");

                recyclerview.addOnScrollListener(new EndlessRecyclerViewScrollListener((LinearLayoutManager) recyclerview.getLayoutManager()) {
                    @Override
                    public void onLoadMore(int page, int totalItemsCount) {

                        if (discover_detail != null && discover_detail.equals("discover_detail_place")) {
                            getPlacePosts(selectItemId, page + finalStartIndex);
                        } else if (discover_detail != null && discover_detail.equals("discover_detail_tag")) {
                            getTagData(selectItemId, page + finalStartIndex);
                        }

                    }

                    @Override
                    public void onScrolledUp() {

                    }

                    @Override
                    public void onScrolledDown() {

                    }

                });
                break;

            case "discover_home":
                recyclerview.addOnScrollListener(new EndlessRecyclerViewScrollListener((LinearLayoutManager) recyclerview.getLayoutManager()) {
                    @Override
                    public void onLoadMore(int page, int totalItemsCount) {
                        getAllPosts(page + finalStartIndex);
                    }

                    @Override
                    public void onScrolledUp() {

                    }

                    @Override
                    public void onScrolledDown() {

                    }

                });
                break;
        }
    }

    /**
     * Opens the report sheet for the post at the given index and stores that index in the field
     * first. The sheet is kept in the static Dashboard_Activity.mAlertView.
     */
    final void selectReportAction(int mPosition) {

        this.mPosition = mPosition;

        Dashboard_Activity.mAlertView = new AlertView(null, null, getString(R.string.cancel), null, new String[]{getString(R.string.report_as_inappropriate), getString(R.string.block)}, mContext,
                AlertView.Style.ActionSheet, new OnItemClickListener() {
            // Index 0 opens Report_Activity for the post. Index 1 asks for confirmation, and the
            // dialog's first button blocks the post. Both read the field through
            // Setting_Promotions_Fragment.this, since the parameter has the same name.
            public void onItemClick(Object obj, int which) {

                if (which == 0) {
                    Intent intent = new Intent(mContext, Report_Activity.class);
                    intent.putExtra("post_id", aryPosts.get(Setting_Promotions_Fragment.this.mPosition).id);
                    startActivity(intent);
                    ((Activity) mContext).overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
                } else if (which == 1) {
                    AlertVerticalDialog dialog = new AlertVerticalDialog(mContext, getString(R.string.thanks_for_reporting_this_post), getString(R.string.report_post_message), getString(R.string.block), getString(R.string.cancel), R.color.colorMain, R.color.black) {
                        @Override
                        public void onClickButton(int index) {
                            if (index == 0) {
                                postFeedBlock(Setting_Promotions_Fragment.this.mPosition);
                            }
                            dismiss();
                        }
                    };

                    if (dialog.getWindow() != null)
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.show();
                }
            }
        });

        Dashboard_Activity.mAlertView.show();
        Dashboard_Activity.mAlertView.setCancelable(true);
    }

    /**
     * Adds the comment to the row as soon as it is sent: it is appended to the post's comment list
     * and commentsCount goes up by one. This happens before the server request.
     */
    private void addComment(String message, int position) {
        /// Add comment on RecyclerView
        CommentsModel commentModel = ParseUtility.commentsModel(mContext, message);

        PostsModel postModel = aryPosts.get(position);
        postModel.aryComments.add(commentModel);
        postModel.commentsCount += 1;

        // postModel is the same object already in the list, so the set only confirms the entry
        // before the full redraw.
        aryPosts.set(position, postModel);
        if(postsListAdapter != null) {
            postsListAdapter.notifyDataSetChanged();
        }
    }

    ///////////////////////////////////////////       RESTful API       //////////////////////////////////////////////////////////////

    private void getAllPosts(int nPage) {
        // When offline, the method returns before anything is set, so the previous request type
        // stays in place.
        if (!Utility.isOnNetwork(mContext)) {
            Utility.isNetworkOffline((AppCompatActivity) mContext);
            return;
        }

        // Stored before the token check so the refresh path in succeeded can resend the same page
        // number.
        realTimePage = String.valueOf(nPage);

        if (Utility.isLifeToken(mContext)) {
            String mAccessToken = Utility.getReadPref(mContext).getStringValue( "access_token");
            // Page replies go to postsListener, so a refresh is the only case that changes
            // requestType here.
            ServerRequest.getSharedServerRequest().getDiscovers(postsListener, mContext, mAccessToken, String.valueOf(nPage));
        } else {
            requestType = REQUEST_GET_ALL_POSTS;
            Utility.requestRefreshToken(mContext, this);
        }

    }

    /**
     * Both strings are stored first, so a refresh can resend the same page and page size.
     * mServerURL is passed through as given.
     */
    private void getUsersPosts(String startPage, String endPage) {
        realTimePage = startPage;
        realTimePagePer = endPage;

        if (Utility.isLifeToken(mContext)) {
            String mAccessToken = Utility.getReadPref(mContext).getStringValue("access_token");
            ServerRequest.getSharedServerRequest().getUserPosts(postsListener, mContext, mAccessToken, realTimePage, realTimePagePer, "", mServerURL);
        } else {
            requestType = REQUEST_GET_USER_POSTS;
            Utility.requestRefreshToken(mContext, this);
        }

    }

    private void getSelectPosts(int nPost) {
        // Set before the token check, because the reply comes back to this fragment and succeeded
        // routes it to parseSelectPost by this name.
        requestType = REQUEST_GET_SELECT_POST;
        realTimePostId = nPost;

        if (Utility.isLifeToken(mContext)) {
            String mAccessToken = Utility.getReadPref(mContext).getStringValue("access_token");
            ServerRequest.getSharedServerRequest().getPostFromId(this, mContext, mAccessToken, realTimePostId);
        } else {
            Utility.requestRefreshToken(mContext, this);
        }

    }

    //// Hashtag posts paging
    private void getTagData(int nTagId, int nPage) {
        if (!Utility.isOnNetwork(mContext)) {
            Utility.isNetworkOffline((AppCompatActivity) mContext);
            return;
        }
        // The tag id is kept in realTimePostId so a refresh can call getTagData again with the
        // stored page.
        realTimePostId = nTagId;
        realTimePage = String.valueOf(nPage);

        if (Utility.isLifeToken(mContext)) {
            String mAccessToken = Utility.getReadPref(mContext).getStringValue("access_token");
            ServerRequest.getSharedServerRequest().getClickTagPosts(postsListener, mContext, mAccessToken, nTagId, realTimePage);
        } else {
            requestType = REQUEST_GET_TAG_POSTS;
            Utility.requestRefreshToken(mContext, this);
        }

    }

    //// Place posts paging
    private void getPlacePosts(int placeId, int nPage) {
        if (!Utility.isOnNetwork(mContext)) {
            Utility.isNetworkOffline((AppCompatActivity) mContext);
            return;
        }
        // The place id reuses realTimePostId, so place and tag paging cannot both be waiting on
        // the same refresh.
        realTimePostId = placeId;
        realTimePage = String.valueOf(nPage);

        if (Utility.isLifeToken(mContext)) {
            String mAccessToken = Utility.getReadPref(mContext).getStringValue("access_token");
            ServerRequest.getSharedServerRequest().getPlacePosts(postsListener, mContext, mAccessToken, realTimePostId, realTimePage);
        } else {
            requestType = REQUEST_GET_PLACE_POSTS;
            Utility.requestRefreshToken(mContext, this);
        }
    }

    //// Follow or unfollow the post's author
    private void postFollowUser(int nIndex) {
        showHUD();
        PostsModel mPostModel = aryPosts.get(nIndex);

        String mAccessToken = Utility.getReadPref(mContext).getStringValue("access_token");
        if (mPostModel.userModel.interactionStatusModel.isFollowing) {
            ServerRequest.getSharedServerRequest().postUserFollow(this, mContext, mAccessToken, mPostModel.userModel.username, "unfollow");
            mPostModel.userModel.interactionStatusModel.isFollowing = false;
        } else {
            ServerRequest.getSharedServerRequest().postUserFollow(this, mContext, mAccessToken, mPostModel.userModel.username, "follow");
            mPostModel.userModel.interactionStatusModel.isFollowing = true;
        }

        aryPosts.set(nIndex, mPostModel);
        postsListAdapter.notifyDataSetChanged();
    }

    //// Toggle favorite (bookmark) on a post
    private void postFavorite(boolean isFavorite, int nIndex) {
        showHUD();
        PostsModel mPostModel = aryPosts.get(nIndex);

        String mAccessToken = Utility.getReadPref(mContext).getStringValue("access_token");
        if (isFavorite) {
            ServerRequest.getSharedServerRequest().deleteFavoritePost(this, mContext, mAccessToken, mPostModel.id);
            mPostModel.isClickedFavorite = false;
        } else {
            ServerRequest.getSharedServerRequest().postFavoritePost(this, mContext, mAccessToken, mPostModel.id);
            mPostModel.isClickedFavorite = true;
        }

        aryPosts.set(nIndex, mPostModel);
        postsListAdapter.notifyDataSetChanged();
    }

    ///// Upvote a post by 10 on double click
    private void postUpvote(int nIndex) {
        mPosition = nIndex;
        PostsModel mPostModel = aryPosts.get(nIndex);
        // Set before the token check so a refresh resends postUpvote(mPosition), and so failed can
        // undo the local +10 for this request.
        requestType = REQUEST_POST_UPVOTE;

        if (Utility.isLifeToken(mContext)) {

            String pib_amount = Utility.getReadPref(mContext).getStringValue("value_pgb");

            if (relative_upvoteDone != null && mUpvoteDoneDialogParams != null) {

                if(pib_amount != null && (int)Float.parseFloat(pib_amount) > 10 && !mPostModel.isUpVoted) {

                    String mAccessToken = Utility.getReadPref(mContext).getStringValue("access_token");

                    ServerRequest.getSharedServerRequest().postUpvote(this, mContext, mAccessToken, mPostModel.id, 10);

                    // The count and flag change before the server answers. failed reverses both if
                    // the request is rejected.
                    int nAmount = mPostModel.upVoteAmount;

                    mPostModel.isUpVoted = true;
                    mPostModel.upVoteAmount = nAmount + 10;
                    aryPosts.set(mPosition, mPostModel);

                    if(postsListAdapter != null) {
                        postsListAdapter.notifyDataSetChanged();
                    }

                    UpvoteDoneDialog dialog = new UpvoteDoneDialog(mContext);
                    dialog.setLayoutParams(mUpvoteDoneDialogParams);
                    relative_upvoteDone.addView(dialog);

                    // The popup grows from 0 to 0.6 scale over 500 ms. It starts shrinking 800 ms
                    // after the grow begins, and is removed from its parent 500 ms after the
                    // shrink starts.
                    Utility.scaleView(dialog, 0.f, 0.6f, 500);
                    new android.os.Handler().postDelayed(
                            () -> {
                                Utility.scaleView(dialog, 0.6f, 0.f, 500);
                                new android.os.Handler().postDelayed(
                                        () -> relative_upvoteDone.removeView(dialog), 500
                                );

                            }, 800
                    );
                }
            }

        } else {
            Utility.requestRefreshToken(mContext, this);
        }

    }

    ///// Mute this user  ----  From MoreAction Popup
    final void postUserMute(int nPosition) {
        requestType = REQUEST_POST_USER_MUTE;
        mPosition = nPosition;

        if (Utility.isLifeToken(mContext)) {
            int mUserId = aryPosts.get(nPosition).userModel.id;

            String mAccessToken = Utility.getReadPref(mContext).getStringValue("access_token");
            ServerRequest.getSharedServerRequest().postUserMute(this, mContext, mAccessToken, mUserId, true);
        } else {
            Utility.requestRefreshToken(mContext, this);
        }

    }

    ///// Block post  ----  From Report Popup
    private void postFeedBlock(int nIndex) {
        PostsModel mPostModel = aryPosts.get(nIndex);

        requestType = REQUEST_POST_BLOCK_POST;
        if (Utility.isLifeToken(mContext)) {
            String mAccessToken = Utility.getReadPref(mContext).getStringValue( "access_token");
            ServerRequest.getSharedServerRequest().postBlockPost(this, mContext, mAccessToken, mPostModel.id);
        } else {
            Utility.requestRefreshToken(mContext, this);
        }

    }

    //// Send comment to server
    private void putComment(String message, int position) {
        PostsModel mPostModel = aryPosts.get(position);

        Utility.dismissKeyboard((Activity) mContext);   /// Dismiss Keyboard  When Send Comment
        String mAccessToken = Utility.getReadPref(mContext).getStringValue("access_token");
        ServerRequest.getSharedServerRequest().putCommentPost(this, mContext, mAccessToken, mPostModel.id, message);
    }

    //// Delete My Own Post
    final void deletePost() {
        requestType = REQUEST_DELETE_POST;

        if (Utility.isLifeToken(mContext)) {
            String mAccessToken = Utility.getReadPref(mContext).getStringValue( "access_token");
            ServerRequest.getSharedServerRequest().deletePost(this, mContext, mAccessToken, mPostModel.id);

        } else {
            Utility.requestRefreshToken(mContext, this);
        }
    }

    /////////////////////////////////////////      Parse Response Data    //////////////////////////////////////////////////////////////

    // New Updated Posts List.
    private void parsePostsArray(JSONObject response) {
        int p_size = aryPosts.size();
        try {
            JSONArray data_posts = response.optJSONArray("items");

            if (data_posts != null && data_posts.length() > 0) {
                for (int i = 0; i < data_posts.length(); i++) {

                    JSONObject posts_jsonObject = (JSONObject) data_posts.get(i);

                    boolean isDuple = false;
                    for (int k = 0; k < p_size; k++) {
                        if (aryPosts.get(k).id == posts_jsonObject.optInt("id")) {
                            isDuple = true;
                        }
                    }
                    // A repeated post is skipped, along with its image preload.
                    if (isDuple) continue;
                    ////// Check for duplicate and display posts  -- End


                    PostsModel mPostModel = ParseUtility.postModel(posts_jsonObject);

                    if (mPostModel.aryMedia != null && mPostModel.aryMedia.size() > 0) {
                        for (int j = 0; j < mPostModel.aryMedia.size(); j++) {
                            // The post is added when the loop reaches its last media item, so a
                            // post appears once however many media it has.
                            if (j == mPostModel.aryMedia.size() - 1) {
                                aryPosts.add(mPostModel);
                                aryAniCommented.add(0);


                                // Modify pagination animation
                                for (int k = 0; k < aryPosts.size(); k++) {
                                    PostsModel mPostModel1 = aryPosts.get(k);

                                    if (aryAniCommented.get(k) == 1) {
                                        mPostModel1.isAnimated = true;
                                        aryPosts.set(k, mPostModel1);
                                    }
                                }

                            }

                            // For video/mp4 the poster image is loaded ahead, and for other types
                            // the media url. The callback only calls the base method, so the load
                            // just warms the loader's cache.
                            String mImgPath = mPostModel.aryMedia.get(j).mineType.equals("video/mp4") ? mPostModel.aryMedia.get(j).poster : mPostModel.aryMedia.get(j).url;
                            imageLoader.loadImage(mImgPath, new SimpleImageLoadingListener() {
                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    super.onLoadingComplete(imageUri, view, loadedImage);
                                }
                            });

                        }

                    }
                }

                if(postsListAdapter != null) {
                    postsListAdapter.notifyItemRangeInserted(p_size, aryPosts.size() - p_size);
                }


                // Only reached when the page has items. The empty-page case relies on
                // postsListener, which has already hidden the HUD.
                hideHUD();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Upvoted user list
    private void parseUsersUpvote(JSONObject response) {
        // Cleared first, so a null reply or an early return leaves no names from an earlier popup.
        aryUpvoteUsers.clear();

        if (response == null) return;

        JSONArray items = response.optJSONArray("items");
        JSONObject pagination = response.optJSONObject("pagination");

        if (pagination != null) {

            int total = pagination.optInt("total");
            int pages = pagination.optInt("pages");

            // When the upvoters span more than one page, the same post is asked again with page 1
            // and page size equal to the total, and this call returns. The second reply then has
            // one page and is parsed below. For example, 23 upvoters at page size 10 give 3 pages,
            // so the request is resent as page 1 of size 23.
            if (pages > 1) {
                this.requestType = "request_get_users_upvote";
                String mAccessToken = Utility.getReadPref(mContext).getStringValue( "access_token");
                ServerRequest.getSharedServerRequest().getUpVotesOfPost(this, mContext, mAccessToken, aryPosts.get(mPosition).id, 1, total);
                return;
            }
        }


        if (items != null && items.length() > 0) {

            try {
                // An item that fails to parse ends the loop. Upvoters read before it are still
                // shown.
                for (int i = 0; i < items.length(); i++) {

                    UpvoteUsersModel mUpvoteUsersModel = new UpvoteUsersModel();

                    JSONObject mSubObject = items.getJSONObject(i);

                    ///// Get Upvoted Info Model
                    mUpvoteUsersModel.amount = mSubObject.optInt("amount");
                    mUpvoteUsersModel.re_upvoteAmount = 0;

                    ///// Get User Info Model
                    JSONObject client = (JSONObject) mSubObject.get("user");
                    mUpvoteUsersModel.userModel = ParseUtility.userModel(client);

                    aryUpvoteUsers.add(mUpvoteUsersModel);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (aryUpvoteUsers.size() > 0) {
            // The post counts as the viewer's own when the author's username equals the stored
            // username. This flag goes to the upvoter dialog.
            boolean isMyPost = aryPosts.get(mPosition).userModel.username.equals(Utility.getReadPref(mContext).getStringValue("username"));

            Utility.showUpvoteUserDialog(mContext, aryUpvoteUsers, isMyPost, requireActivity().getSupportFragmentManager());
        }
    }

//////////////////////////////////////////////        MoreAction Button Popup         //////////////////////////////////////////////////////////////

    ///// Click more Action for My Post  -- Edit, Share, View Engage, Delete
    public void onClickMoreMyPostAction(PostsModel mPostModel) {

        Dashboard_Activity.mAlertView = new AlertView(null, null, getString(R.string.cancel), new String[]{getString(R.string.edit), getString(R.string.share), getString(R.string.view_engage)},
                new String[]{getString(R.string.delete)}, mContext,
                AlertView.Style.ActionSheet, new OnItemClickListener() {
            public void onItemClick(Object obj, int which) {

                switch (which) {
                    case 0:   //// Edit Post Action
                        Intent intent = new Intent(mContext, EditPost_Activity.class);
                        intent.putExtra("selected_Post", mPostModel.id);
                        startActivity(intent);
                        ((Activity) mContext).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        break;

                    // Share Post to other Apps
                    case 1:
                        // The share link carries the post uuid and goes to the system share
                        // chooser with the app name as subject.
                        String mShareUrl = String.format("https://share.example/share.html?postid=%s", mPostModel.uuid);
                        Utility.shareTextAction(mContext, mShareUrl, getString(R.string.pibble), getString(R.string.share_via));
                        break;

                    case 2:
                        Utility.showPromotionEngageDetailDialog(mContext, mPostModel, requireActivity().getSupportFragmentManager());
                        break;

                    case 3:   //// Delete Post Action

                        // Deleting needs half the post's upvote amount in available_PRB, with
                        // integer division. For example, 25 upvotes need 12. A balance of 10 shows
                        // the shortfall message, and a balance of 12 or more shows the
                        // confirmation with that amount. With fewer than 2 upvotes the amount is 0
                        // and a plain delete confirmation appears instead.
                        int nUpVoteAmount = aryPosts.get(mPosition).upVoteAmount;
                        // available_PRB is stored as text and must hold a whole number for
                        // Integer.parseInt.
                        int nAvailablePRB = Integer.parseInt(aryPosts.get(mPosition).userModel.available_PRB);
                        int nPRBDigitAmount = nUpVoteAmount / 2;


                        ///// Prb Information and Delete Post Start
                        if (nAvailablePRB < nPRBDigitAmount) {

                            String mContextMessage = getString(R.string.insufficient_prb_for_deleting) + nPRBDigitAmount + " " + getString(R.string.pib);
                            new android.os.Handler().postDelayed(
                                    () -> {
                                        AlertVerticalDialog dialog = new AlertVerticalDialog(mContext, null, mContextMessage, null, getString(R.string.cancel), R.color.colorMain, R.color.colorMain) {
                                            @Override
                                            public void onClickButton(int index) {
                                                dismiss();
                                            }
                                        };
                                        if (dialog.getWindow() != null)
                                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                        dialog.show();
                                    }, 500);

                        } else {

                            if (nPRBDigitAmount == 0) {

                                new android.os.Handler().postDelayed(
                                        () -> {
                                            AlertHorizontalDialog dialog = new AlertHorizontalDialog(mContext, null, getString(R.string.delete_post), getString(R.string.cancel), getString(R.string.delete), R.color.colorMain, R.color.colorMain) {
                                                @Override
                                                public void onClickButton(int index) {
                                                    // Button index 1 is Delete. Cancel only closes the
                                                    // dialog.
                                                    if (index == 1) {
                                                        deletePost();
                                                    }

                                                    dismiss();
                                                }
                                            };
                                            if (dialog.getWindow() != null)
                                                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                            dialog.show();
                                            dialog.setCancelable(true);

                                        }, 500
                                );

                            } else {

                                String sContent1 = getString(R.string.consume) + " " + nPRBDigitAmount + " " + getString(R.string.prb);

                                new android.os.Handler().postDelayed(
                                        () -> {
                                            AlertHorizontalDialog dialog = new AlertHorizontalDialog(mContext, getString(R.string.delete_post), sContent1, getString(R.string.cancel), getString(R.string.delete), R.color.colorMain, R.color.colorMain) {
                                                @Override
                                                public void onClickButton(int index) {
                                                    if (index == 1) {
                                                        deletePost();
                                                    }

                                                    dismiss();
                                                }
                                            };
                                            if (dialog.getWindow() != null)
                                                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                            dialog.show();
                                        }, 500
                                );


                            }
                        }

                        break;

                }

            }
        });

        Dashboard_Activity.mAlertView.show();
        Dashboard_Activity.mAlertView.setCancelable(true);

    }

    ///// Click more Action for Other Posts  -- Share, Copy Link, Notification, Report, Mute
    public void onClickMoreOtherPostAction(PostsModel mPostModel) {

        // Indexes are share 0, copy link 1 and post notification 2 from the first array, then
        // report 3 and mute 4 from the second, as the switch cases number them.
        Dashboard_Activity.mAlertView = new AlertView(null, null, getString(R.string.cancel), new String[]{getString(R.string.share), getString(R.string.copy_link), getString(R.string.turn_on_post_notification)},
                new String[]{getString(R.string.report), getString(R.string.mute)}, mContext,
                AlertView.Style.ActionSheet, new OnItemClickListener() {
            public void onItemClick(Object obj, int which) {

                switch (which) {
                    case 0:   //// Share to Other Apps
                        String mShareUrl = String.format("https://share.example/share.html?postid=%s", mPostModel.uuid);
                        Utility.shareTextAction(mContext, mShareUrl, getString(R.string.pibble), getString(R.string.share_via));
                        break;

                    case 1:   //// Copy Link to Clipboard
                        String mShareUrl1 = String.format("https://share.example/share.html?postid=%s", mPostModel.uuid);
                        // getSystemService can return null, so the clip is only set when a
                        // clipboard manager exists.
                        ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("url", mShareUrl1);
                        if (clipboard != null) {
                            clipboard.setPrimaryClip(clip);
                        }
                        break;

                    case 3:  //// Report Setting Action
                        // The report sheet opens half a second later, on the post at mPosition
                        // that onClickMoreAction stored.
                        new android.os.Handler().postDelayed(
                                () -> selectReportAction(mPosition), 500
                        );
                        break;

                    case 4:  //// Mute Turn On, Off Action
                        // The title names the author of the post at mPosition. Confirming with
                        // button index 1 sends the mute.
                        String sTitle = getString(R.string.mute) + " " + aryPosts.get(mPosition).userModel.username + " ?";
                        String sContent = getString(R.string.unmute_message);

                        new android.os.Handler().postDelayed(
                                () -> {
                                    AlertHorizontalDialog dialog = new AlertHorizontalDialog(mContext, sTitle, sContent, getString(R.string.cancel), getString(R.string.mute_posts), R.color.colorMain, R.color.colorMain) {
                                        @Override
                                        public void onClickButton(int index) {
                                            if (index == 1) {
                                                postUserMute(mPosition);
                                            }
                                            dismiss();
                                        }
                                    };
                                    if (dialog.getWindow() != null)
                                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                    dialog.show();
                                }, 500
                        );

                        break;
                }

            }
        });

        Dashboard_Activity.mAlertView.show();
        Dashboard_Activity.mAlertView.setCancelable(true);

    }


    /**
     * Opens a fragment in place of this one with one string and one int argument plus the three
     * back flags. The transaction joins the back stack, so Back returns to this list. Dashboard
     * tabs are cleared first with three false flags.
     */
    public void fragmentReplace(String tag, Fragment fragment, String key, String value, String key1, int value1) {
        Dashboard_Fragment.onClickAddTab(false, false, false);
        Bundle b = new Bundle();
        b.putString(key, value);
        b.putInt(key1, value1);
        b.putBoolean("back_home",home);
        b.putBoolean("back_discover",discover);
        b.putBoolean("back_profile",profile);
        fragment.setArguments(b);
        requireActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frame_content, fragment, tag).addToBackStack(null).commit();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Re-arms the long-press viewer each time the screen comes back.
        isImageLongClicked = true;

        // The global change flag is consumed once here. A report, a completed goods order or any
        // other change each leads to a different path.
        if (Constants.g_isChanged) {
            Constants.g_isChanged = false;

            if (Constants.isReported) {
                Constants.isReported = false;
                ActionStatusDialog dialog = new ActionStatusDialog(mContext, getString(R.string.reported));
                if (dialog.getWindow() != null)
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();


                // After 1.3 seconds the reported post is removed here and from the source list for
                // this activityType, at the same index. The flag is then raised again, so the
                // change is still visible after this screen handles it.
                new android.os.Handler().postDelayed(
                        () -> {
                            dialog.dismiss();
                            aryPosts.remove(mPosition);
                            aryAniCommented.remove(mPosition);

                            switch(activityType) {
                                case "Posts":
                                    if(Profile_Second_Fragment.aryPublicPosts.size() > mPosition) {
                                        Profile_Second_Fragment.aryPublicPosts.remove(mPosition);
                                    }

                                    break;

                                case "discover_home":
                                    if(Discover_Home_Fragment.aryPosts.size() > mPosition) {
                                        Discover_Home_Fragment.aryPosts.remove(mPosition);
                                    }

                                    break;

                                case "discover_detail":
                                    if(Discover_ItemDetail_Fragment.aryPublicPosts.size() > mPosition) {
                                        Discover_ItemDetail_Fragment.aryPublicPosts.remove(mPosition);
                                    }

                                    break;
                            }

                            postsListAdapter.notifyDataSetChanged();
                            Constants.g_isChanged = true;     //// Modify for Report

                        }, 1300
                );

            } else if (Constants.isGoodsOrderCreated) {
                Constants.isGoodsOrderCreated = false;

                AlertVerticalDialog dialog = new AlertVerticalDialog(mContext, getString(R.string.thank_you), getString(R.string.payment_successfull), null, getString(R.string.ok), R.color.colorMain, R.color.colorMain) {
                    @Override
                    public void onClickButton(int index) {
                        // The post is refetched only when mPosition still falls inside the list.
                        // getSelectPosts then replaces it through parseSelectPost.
                        if (aryPosts != null && aryPosts.size() > mPosition) {
                            getSelectPosts(aryPosts.get(mPosition).id);
                        }
                        dismiss();
                    }
                };

                if (dialog.getWindow() != null)
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();

            } else {
                if (aryPosts != null && aryPosts.size() > mPosition) {
                    getSelectPosts(aryPosts.get(mPosition).id);
                }
            }

        }
    }


    ///////////////////////////////////////////////       Click Listeners       ////////////////////////////////////////////////////////

    @Override
    public void onClick(View v) {
        // Back pops this fragment off the activity's back stack.
        if (v == img_back) {
            requireActivity().getSupportFragmentManager().popBackStack();
        }

    }

    //////////////////////////////////////////////       Request Listeners       ////////////////////////////////////////////////////////

    @SuppressLint("HandlerLeak")
    @Override
    public void succeeded(JSONObject response) {
        // Hidden for every reply, including action requests that never showed it.
        hideHUD();

        // With a live token the reply belongs to the request named by requestType. Otherwise the
        // reply is taken as the answer to requestRefreshToken.
        if (Utility.isLifeToken(mContext)) {

            // Every response but a list page (see postsListener) is routed by requestType alone. If
            // a second request is started before the first one answers, the first response is
            // handled as if it belonged to the second.
            switch (requestType) {
                case REQUEST_POST_BLOCK_POST: {
                    ActionStatusDialog dialog = new ActionStatusDialog(mContext, getString(R.string.blocked));
                    if (dialog.getWindow() != null)
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.show();

                    // The index is copied now, so the removal a second later uses the position
                    // from the time of the reply, even if mPosition changes meanwhile.
                    final int nBlockPosition = mPosition;

                    new android.os.Handler().postDelayed(
                            () -> {
                                dialog.dismiss();
                                // The local lists and the matching static source list lose the
                                // same index, so the screen underneath stays in step.
                                aryPosts.remove(nBlockPosition);
                                aryAniCommented.remove(nBlockPosition);

                                switch(activityType) {
                                    case "Posts":
                                        if(Profile_Second_Fragment.aryPublicPosts.size() > nBlockPosition) {
                                            Profile_Second_Fragment.aryPublicPosts.remove(nBlockPosition);
                                        }

                                        break;

                                    case "discover_home":
                                        if(Discover_Home_Fragment.aryPosts.size() > nBlockPosition) {
                                            Discover_Home_Fragment.aryPosts.remove(nBlockPosition);
                                        }

                                        break;

                                    case "discover_detail":
                                        if(Discover_ItemDetail_Fragment.aryPublicPosts.size() > nBlockPosition) {
                                            Discover_ItemDetail_Fragment.aryPublicPosts.remove(nBlockPosition);
                                        }

                                        break;
                                }

                                postsListAdapter.notifyDataSetChanged();

                                Constants.g_isChanged = true;

                            }, 1000
                    );

                    break;
                }

                case REQUEST_POST_USER_MUTE: {
                    removeMutedUserPost();
                    break;
                }

                // May send a second request with every upvoter on one page; see parseUsersUpvote.
                case REQUEST_GET_USERS_UPVOTE: {
                    parseUsersUpvote(response);
                    break;
                }

                case REQUEST_DELETE_POST: {
                    ActionStatusDialog dialog = new ActionStatusDialog(mContext, getString(R.string.deleted));
                    if (dialog.getWindow() != null)
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.show();

                    // Unlike the block case, this delayed removal reads mPosition when it runs,
                    // one second after the reply.
                    new android.os.Handler().postDelayed(
                            () -> {
                                dialog.dismiss();
                                aryPosts.remove(mPosition);
                                aryAniCommented.remove(mPosition);

                                switch(activityType) {
                                    case "Posts":
                                        if(Profile_Second_Fragment.aryPublicPosts.size() > mPosition) {
                                            Profile_Second_Fragment.aryPublicPosts.remove(mPosition);
                                        }

                                        break;

                                    case "discover_home":
                                        if(Discover_Home_Fragment.aryPosts.size() > mPosition) {
                                            Discover_Home_Fragment.aryPosts.remove(mPosition);
                                        }

                                        break;

                                    case "discover_detail":
                                        if(Discover_ItemDetail_Fragment.aryPublicPosts.size() > mPosition) {
                                            Discover_ItemDetail_Fragment.aryPublicPosts.remove(mPosition);
                                        }

                                        break;
                                }

                                postsListAdapter.notifyDataSetChanged();

                                Constants.g_isChanged = true;

                            }, 1000
                    );

                    break;
                }

                case REQUEST_GET_SELECT_POST: {
                    parseSelectPost(response);
                    break;
                }

            }

        } else {
            // The refreshed token is saved first, so the request resent below reads the new
            // access_token.
            Utility.saveRefreshToken(mContext, response);

            // Each case resends the request named by requestType from the stored fields. There is
            // no resend for the upvoter list, because onClickUpvoteUserPopUp empties requestType
            // when it asks for a refresh.
            switch (requestType) {
                case REQUEST_GET_PLACE_POSTS:
                    // realTimePage was stored as the string of an int, so parseInt gets back the
                    // same page number.
                    getPlacePosts(realTimePostId, Integer.parseInt(realTimePage));
                    break;

                case REQUEST_GET_USER_POSTS:
                    getUsersPosts(realTimePage, realTimePagePer);
                    break;

                case REQUEST_POST_BLOCK_POST:
                    postFeedBlock(mPosition);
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

                case REQUEST_GET_TAG_POSTS:
                    getTagData(realTimePostId, Integer.parseInt(realTimePage));
                    break;

                case REQUEST_POST_USER_MUTE:
                    postUserMute(mPosition);
                    break;

                case REQUEST_GET_ALL_POSTS:
                    getAllPosts(Integer.parseInt(realTimePage));
                    break;

                case REQUEST_DELETE_POST:
                    deletePost();
                    break;

                case REQUEST_PUT_COMMENT:
                    putComment(commentMessage, mPosition);
                    break;

                case REQUEST_GET_SELECT_POST:
                    getSelectPosts(realTimePostId);
                    break;

            }

        }
    }

    @Override
    public void failed(String message, int status_code) {
        hideHUD();

        if (Utility.isLifeToken(mContext)) {

            // A 403 shows the phone-verification prompt. In both branches a rejected upvote is
            // rolled back.
            if (status_code == 403) {
                checkPhoneVerify();

                if (requestType.equals(REQUEST_POST_UPVOTE)) {
                    PostsModel mPostModel = aryPosts.get(mPosition);
                    int nAmount = mPostModel.upVoteAmount;

                    mPostModel.isUpVoted = false;
                    // The local +10 is reversed, but the count never goes below zero. For example,
                    // 25 becomes 15, while 5 stays 5 and only the upvoted flag is cleared.
                    if(nAmount >= 10) {
                        mPostModel.upVoteAmount = nAmount - 10;
                    }
                    aryPosts.set(mPosition, mPostModel);

                    if(postsListAdapter != null) {
                        postsListAdapter.notifyDataSetChanged();
                    }
                }

            } else {
                Utility.parseError((AppCompatActivity) mContext, message);

                if (requestType.equals(REQUEST_POST_UPVOTE)) {
                    PostsModel mPostModel = aryPosts.get(mPosition);
                    int nAmount = mPostModel.upVoteAmount;

                    mPostModel.isUpVoted = false;
                    if(nAmount >= 10) {
                        mPostModel.upVoteAmount = nAmount - 10;
                    }
                    aryPosts.set(mPosition, mPostModel);

                    if(postsListAdapter != null) {
                        postsListAdapter.notifyDataSetChanged();
                    }
                }
            }

        } else {
            // With an expired token, a failure here is treated as a connection problem.
            Utility.isNetworkOffline((AppCompatActivity) mContext);
        }

    }

    /////////////////////////////////////////////     Home Main Posts Listeners        ///////////////////////////////////////////////////////////////

    @Override
    public void onClickUserAvatar(int position) {
        // Each row callback first logs an impression. The promotion id is -1 when the post has no
        // promotion, and the last argument names the action, here profile_view. The profile then
        // opens with the author's username and id.
        PostsModel mPostModel = aryPosts.get(position);
        int promotionId = -1;

        if(mPostModel.promotionModel != null)  promotionId = mPostModel.promotionModel.id;
        ImpressionModel mImpressionModel = Utility.getImpressionFromPost(mContext, mPostModel.id, promotionId,0,"profile_view");
        Utility.saveImpressionToSql(mContext, mImpressionModel);
        Constants.g_indexDashboardTab = 100;
        fragmentReplace("UserProfileFragment", new Profile_First_Fragment(), "username", aryPosts.get(position).userModel.username, "userid", aryPosts.get(position).userModel.id);
    }

    @Override
    public void onClickFollow(int nIndex) {
        // mPosition and requestType are set before the token check, so a refresh resends
        // postFollowUser for the same row.
        mPosition = nIndex;
        requestType = REQUEST_POST_FOLLOW_USER;

        PostsModel mPostModel = aryPosts.get(nIndex);
        int promotionId = -1;
        if(mPostModel.promotionModel != null)  promotionId = mPostModel.promotionModel.id;
        ImpressionModel mImpressionModel = Utility.getImpressionFromPost(mContext, mPostModel.id, promotionId,0,"following");
        Utility.saveImpressionToSql(mContext, mImpressionModel);

        if (Utility.isLifeToken(mContext)) {
            postFollowUser(mPosition);

        } else {
            Utility.requestRefreshToken(mContext, this);
        }

    }

    @Override
    public void onClickMoreAction(int position) {
        mPosition = position;

        PostsModel mPostModel = aryPosts.get(position);
        int promotionId = -1;
        if(mPostModel.promotionModel != null)  promotionId = mPostModel.promotionModel.id;
        ImpressionModel mImpressionModel = Utility.getImpressionFromPost(mContext, mPostModel.id, promotionId,0,"impression");
        Utility.saveImpressionToSql(mContext, mImpressionModel);

        // Kept for deletePost. The post counts as the viewer's own when its author id equals the
        // stored id.
        this.mPostModel = mPostModel;

        if (mPostModel.userModel.id == Utility.getReadPref(mContext).getIntValue("id")) {
            onClickMoreMyPostAction(mPostModel);
        } else {
            onClickMoreOtherPostAction(mPostModel);
        }

    }


    @Override
    public void onLongClickImageView(int position, int mediaModelPos) {

        PostsModel mPostModel = aryPosts.get(position);
        int promotionId = -1;
        if(mPostModel.promotionModel != null)  promotionId = mPostModel.promotionModel.id;
        ImpressionModel mImpressionModel = Utility.getImpressionFromPost(mContext, mPostModel.id, promotionId,0,"collect");
        Utility.saveImpressionToSql(mContext, mImpressionModel);

        boolean bIsPurchased = false;
        boolean bIsRotate = false;

        int width, height;

        String mImgPath = "";

        // An accepted invoice shows the s3ld media path as purchased, and any other invoice shows
        // the plain url. The author's own post counts as purchased when it has a commerce model.
        // Every other case uses the url.
        if (mPostModel.invoiceModel != null) {
            if (!mPostModel.invoiceModel.status.equals("accepted")) {
                bIsPurchased = false;
                mImgPath = mPostModel.aryMedia.get(mediaModelPos).url;
            } else {
                bIsPurchased = true;
                mImgPath = mPostModel.aryMedia.get(mediaModelPos).s3ld;
            }
        } else if (mPostModel.userModel.id == Utility.getReadPref(mContext).getIntValue("id")) {

            if(mPostModel.commerceModel != null) {
                bIsPurchased = true;
                mImgPath = mPostModel.aryMedia.get(mediaModelPos).s3ld;
            } else {
                bIsPurchased = false;
                mImgPath = mPostModel.aryMedia.get(mediaModelPos).url;
            }

        } else {
            bIsPurchased = false;
            mImgPath = mPostModel.aryMedia.get(mediaModelPos).url;
        }

        width = mPostModel.aryMedia.get(mediaModelPos).width;
        height = mPostModel.aryMedia.get(mediaModelPos).height;
        // A landscape image, wider than tall, is flagged for rotation in the viewer.
        bIsRotate = (width > height) ? true : false;

        // The gate closes on the first long press and reopens in onResume.
        if (isImageLongClicked) {
            isImageLongClicked = false;
            Intent intent = new Intent(mContext, LongClickImageView_Activity.class);
            intent.putExtra("image_path", mImgPath);
            intent.putExtra("thumb_path", mPostModel.aryMedia.get(mediaModelPos).thumbnail);
            intent.putExtra("mime_type", mPostModel.aryMedia.get(mediaModelPos).mineType.equals("video/mp4") ? true : false);
            intent.putExtra("media_width", mPostModel.aryMedia.get(mediaModelPos).width);
            intent.putExtra("media_height", mPostModel.aryMedia.get(mediaModelPos).height);
            intent.putExtra("is_purchased", bIsPurchased);
            intent.putExtra("is_rotate", bIsRotate);
            intent.putExtra("original_width", mPostModel.aryMedia.get(mediaModelPos).originalWidth);
            intent.putExtra("original_height", mPostModel.aryMedia.get(mediaModelPos).originalHeight);
            startActivity(intent);
            ((Activity) mContext).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

        }

    }

    @Override
    public void onDoubleClickImageView(RelativeLayout r_upvoteDone, LinearLayout.LayoutParams upvoteDoneDialogParams, int nIndex) {

        PostsModel mPostModel = aryPosts.get(nIndex);
        int promotionId = -1;
        if(mPostModel.promotionModel != null)  promotionId = mPostModel.promotionModel.id;
        // The impression records 10, matching the fixed amount postUpvote sends.
        ImpressionModel mImpressionModel = Utility.getImpressionFromPost(mContext, mPostModel.id, promotionId,10,"up_vote");
        Utility.saveImpressionToSql(mContext, mImpressionModel);

        // Stored so postUpvote can add the done popup to this row.
        relative_upvoteDone = r_upvoteDone;
        mUpvoteDoneDialogParams = upvoteDoneDialogParams;

        postUpvote(nIndex);
    }

    @Override
    public void onClickCreatePromotion(int nIndex) {
        mPosition = nIndex;
        PostsModel mPostModel = aryPosts.get(mPosition);

        Utility.showCreatePromotionDialog(mContext, mPostModel, requireActivity().getSupportFragmentManager());
    }

    @Override
    public void onClickPromotionDetail(int nIndex) {
        mPosition = nIndex;
        PostsModel mPostModel = aryPosts.get(mPosition);

        // A promotion with destination site opens its site url in a web view dialog. Any other
        // destination opens the author's profile. Both expect promotionModel to be present.
        if(mPostModel.promotionModel.destination.equals("site")) {

            ImpressionModel mImpressionModel = Utility.getImpressionFromPost(mContext, mPostModel.id, mPostModel.promotionModel.id,0,"action_button_click");
            Utility.saveImpressionToSql(mContext, mImpressionModel);

            Utility.showWebViewDialog(mContext, mPostModel.promotionModel.siteUrl, requireActivity().getSupportFragmentManager());

        } else {
            ImpressionModel mImpressionModel = Utility.getImpressionFromPost(mContext, mPostModel.id, mPostModel.promotionModel.id,0,"profile_view");
            Utility.saveImpressionToSql(mContext, mImpressionModel);
            Constants.g_indexDashboardTab = 100;
            fragmentReplace("UserProfileFragment", new Profile_First_Fragment(), "username", mPostModel.userModel.username, "userid", mPostModel.userModel.id);
        }
    }

    @Override
    public void onClickFunding(int nIndex) {
        mPosition = nIndex;
        PostsModel mPostModel = aryPosts.get(mPosition);

        Utility.showFundingDetailDialog(mContext, mPostModel, false, requireActivity().getSupportFragmentManager());
    }

    @Override
    public void OnClickGoods(int nIndex) {
        mPosition = nIndex;
        PostsModel mPostModel = aryPosts.get(mPosition);

        // The author sees the goods list for the post. Another viewer gets the goods dialog while
        // goodsOrderId holds the text "null", and the goods chat room once an order exists.
        if (mPostModel.userModel.id == Utility.getReadPref(mContext).getIntValue("id")) {
            Intent intent = new Intent(mContext, Chat_DigitalGoodsList_Activity.class);
            intent.putExtra("post_id", mPostModel.id);
            intent.putExtra("goods_title", mPostModel.goodsModel.title);
            startActivity(intent);
            ((Activity) mContext).overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
        } else {
            if(mPostModel.goodsModel.goodsOrderId.equals("null")) {
                Utility.showGoodsDialog(mContext, mPostModel, requireActivity().getSupportFragmentManager());
            } else {
                if (mPostModel.userModel.id != Utility.getReadPref(mContext).getIntValue("id")) {
                    Intent intent = new Intent(mContext, Chat_ChatRoom_Activity.class);
                    intent.putExtra("target", "HomepageFragment");
                    intent.putExtra("type", "goods_ROOM");
                    intent.putExtra("post_id", mPostModel.id);
                    intent.putExtra("username", mPostModel.userModel.username);
                    startActivity(intent);
                    ((Activity) mContext).overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
                }
            }
        }
    }

    @Override
    public void OnClickDigitalGoods(int nIndex, boolean ourSelf) {
        mPosition = nIndex;
        PostsModel mPostModel = aryPosts.get(mPosition);

        int promotionId = -1;
        if(mPostModel.promotionModel != null)  promotionId = mPostModel.promotionModel.id;
        ImpressionModel mImpressionModel = Utility.getImpressionFromPost(mContext, mPostModel.id, promotionId,0,"action_button_click");
        Utility.saveImpressionToSql(mContext, mImpressionModel);


        // Commerce posted
        if(ourSelf) {
            Intent intent = new Intent(mContext, Chat_DigitalGoodsList_Activity.class);
            intent.putExtra("post_id", mPostModel.id);
            intent.putExtra("goods_title", mPostModel.commerceModel.name);
            startActivity(intent);
            ((Activity) mContext).overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
        } else {    // others posted

            // Purchased User of commerce
            if(mPostModel.invoiceModel != null) {
                if(mPostModel.invoiceModel.status.equals("accepted")) {
                    String username = aryPosts.get(nIndex).userModel.username;
                    Intent intent = new Intent(mContext, Chat_ChatRoom_Activity.class);
                    intent.putExtra("target", "HomepageFragment");
                    intent.putExtra("type", "digital_goods_room");
                    intent.putExtra("post_id", mPostModel.id);
                    intent.putExtra("username", username);
                    startActivity(intent);
                    ((Activity) mContext).overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
                } else {
                    Utility.showDigitalGoodsDialog(mContext, imageLoader, mPostModel, requireActivity().getSupportFragmentManager());
                }
            } else {    // All others
                Utility.showDigitalGoodsDialog(mContext, imageLoader, mPostModel, requireActivity().getSupportFragmentManager());
            }

        }
    }


    @Override
    public void onClickUpVote(int nIndex) {
        mPosition = nIndex;
        PostsModel mPostModel = aryPosts.get(nIndex);

        int promotionId = -1;
        if(mPostModel.promotionModel != null)  promotionId = mPostModel.promotionModel.id;
        ImpressionModel mImpressionModel = Utility.getImpressionFromPost(mContext, mPostModel.id, promotionId,0,"action_button_click");
        Utility.saveImpressionToSql(mContext, mImpressionModel);

        // Opens the amount picker with the post id, promotion id, current upvote state and the
        // users_posts_upvote target.
        Intent intent = new Intent(mContext, Upvote_SetAmountPost_Activity.class);
        intent.putExtra("post_id", mPostModel.id);
        intent.putExtra("promotion_id", promotionId);
        intent.putExtra("upvote", mPostModel.isUpVoted);
        intent.putExtra("target", "users_posts_upvote");
        startActivity(intent);
        ((Activity) mContext).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void onClickUpvoteUserPopUp(String upvotePosition) {

        if (Utility.isLifeToken(mContext)) {
            // The row index arrives as text from the adapter. Page 1 with 10 upvoters is asked
            // first, and parseUsersUpvote asks again for all of them when there are more pages.
            mPosition = Integer.parseInt(upvotePosition);
            String mAccessToken = Utility.getReadPref(mContext).getStringValue("access_token");
            ServerRequest.getSharedServerRequest().getUpVotesOfPost(this, mContext, mAccessToken, aryPosts.get(mPosition).id, 1, 10);
            this.requestType = REQUEST_GET_USERS_UPVOTE;
        } else {
            Utility.requestRefreshToken(mContext, this);
            // Emptied so the refresh reply matches no case in succeeded and nothing is resent.
            this.requestType = "";
        }
    }

    @Override
    public void onClickAskingHelp(int nIndex) {
        mPosition = nIndex;
        PostsModel mPostModel = aryPosts.get(mPosition);

        // An existing help request opens its chat by id. Otherwise the dialog to create one is
        // shown.
        if(mPostModel.askingHelpModel != null) {
            Intent intent = new Intent(mContext, AskingHelp_Chat_Activity.class);
            intent.putExtra("id", mPostModel.askingHelpModel.id);
            startActivity(intent);
            ((Activity) mContext).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        } else {
            Utility.showAskingHelpDialog(mContext, mPostModel, requireActivity().getSupportFragmentManager());
        }
    }

    //// Bookmark to collect Post
    @Override
    public void onClickFavorite(boolean isFavorite, int nIndex) {
        // requestType, the tapped state and the index are stored before the token check so a
        // refresh can resend postFavorite.
        requestType = REQUEST_POST_FAVORITE;
        this.isFavorite = isFavorite;
        mPosition = nIndex;

        PostsModel mPostModel = aryPosts.get(nIndex);

        int promotionId = -1;
        if(mPostModel.promotionModel != null)  promotionId = mPostModel.promotionModel.id;
        ImpressionModel mImpressionModel = Utility.getImpressionFromPost(mContext, mPostModel.id, promotionId,0,"action_button_click");
        Utility.saveImpressionToSql(mContext, mImpressionModel);

        if (Utility.isLifeToken(mContext)) {
            postFavorite(isFavorite, mPosition);
        } else {
            Utility.requestRefreshToken(mContext, this);
        }
    }

    @Override
    public void onClickPlace(int nIndex) {
        mPosition = nIndex;
        PostsModel mPostModel = aryPosts.get(nIndex);

        if (mPostModel.placeModel == null) return;
        // The place screen opens only when both coordinates are present and are neither empty nor
        // the text "null".
        if (!mPostModel.placeModel.lng.equals("") && !mPostModel.placeModel.lng.equals("null") && !mPostModel.placeModel.lat.equals("") && !mPostModel.placeModel.lat.equals("null")) {
            Dashboard_Fragment.onClickAddTab(false, false, false);
            Fragment fragment = new Discover_PlaceDetails_Fragment();
            Bundle args = new Bundle();
            args.putString("place_title", mPostModel.placeModel.description);
            args.putString("place_lat", mPostModel.placeModel.lat);
            args.putString("place_lng", mPostModel.placeModel.lng);
            args.putBoolean("back_home",home);
            args.putBoolean("back_discover",discover);
            args.putBoolean("back_profile",profile);
            fragment.setArguments(args);

            requireActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frame_content, fragment, "Discover_PlaceDetails_Fragment")
                    .addToBackStack(null).commit();
        }
    }

    //// Hash tags Click event
    @Override
    public void onClickTag(String keyword, int position) {

        PostsModel mPostModel = aryPosts.get(position);

        int promotionId = -1;
        if(mPostModel.promotionModel != null)  promotionId = mPostModel.promotionModel.id;
        ImpressionModel mImpressionModel = Utility.getImpressionFromPost(mContext, mPostModel.id, promotionId,0,"tag");
        Utility.saveImpressionToSql(mContext, mImpressionModel);

        Dashboard_Fragment.onClickAddTab(false, false, false);
        Fragment discover_ItemDetail_fragment = new Discover_ItemDetail_Fragment();
        Bundle args = new Bundle();
        // The tag screen receives this post's id, the keyword passed through
        // Utility.getStringWithoutFirstCharacter, and the tag type, then joins the back stack.
        args.putInt("item_post_id", aryPosts.get(position).id);
        args.putString("item_title", Utility.getStringWithoutFirstCharacter(keyword));
        args.putString("item_posts_type", "tag");
        args.putBoolean("back_home",home);
        args.putBoolean("back_discover",discover);
        args.putBoolean("back_profile",profile);
        discover_ItemDetail_fragment.setArguments(args);

        requireActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frame_content,
                discover_ItemDetail_fragment, "DiscoverItemDetailActivity")
                .addToBackStack(null).commit();
    }

    //// View All Comment({value} comments) Click Event
    @Override
    public void onClickViewAllComment(int nIndex, boolean isKeyboardShow) {
        mPosition = nIndex;
        PostsModel mPostModel = aryPosts.get(nIndex);

        int promotionId = -1;
        if(mPostModel.promotionModel != null)  promotionId = mPostModel.promotionModel.id;
        ImpressionModel mImpressionModel = Utility.getImpressionFromPost(mContext, mPostModel.id, promotionId,0,"action_button_click");
        Utility.saveImpressionToSql(mContext, mImpressionModel);

        // Comment_Activity gets the post's caption, author, creation time and comment count, plus
        // whether to open the keyboard.
        Intent intent = new Intent(mContext, Comment_Activity.class);
        intent.putExtra("post_id", mPostModel.id);
        intent.putExtra("post_description", mPostModel.caption);
        intent.putExtra("post_userAvatar", mPostModel.userModel.avatar);
        intent.putExtra("post_username", mPostModel.userModel.username);
        intent.putExtra("post_Created", mPostModel.createdAt);
        intent.putExtra("keyboard_status", isKeyboardShow);
        intent.putExtra("post_userAvatarTemp", mPostModel.userModel.avatarTemp);
        intent.putExtra("post_comment_count", mPostModel.commentsCount);
        startActivity(intent);
        ((Activity) mContext).overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
    }

    //// After Adapter initialize setting one by one animation event
    @Override
    public void onAnimationComment(int position) {
        // Marks the row's animation as played. parsePostsArray and parseSelectPost copy this mark
        // into isAnimated when rows are later added or replaced.
        aryAniCommented.set(position, 1);
        postsListAdapter.notifyDataSetChanged();
    }

    ///// Post Comment Click Avatar Event
    @Override
    public void onClickCommentUserAvatar(UserModel mUserModel) {
        Constants.g_indexDashboardTab = 100;
        fragmentReplace("UserProfileFragment", new Profile_First_Fragment(), "username", mUserModel.username, "userid", mUserModel.id);
    }

    @Override
    public void onClickSendComment(String message, int nIndex) {
        // All three fields are set before the local add and the token check, so a refresh can
        // resend the same text for the same row.
        this.requestType = REQUEST_PUT_COMMENT;
        this.mPosition = nIndex;
        this.commentMessage = message;

        // The comment shows in the row before any request is made.
        addComment(message, nIndex);

        PostsModel mPostModel = aryPosts.get(nIndex);

        int promotionId = -1;
        if(mPostModel.promotionModel != null)  promotionId = mPostModel.promotionModel.id;
        ImpressionModel mImpressionModel = Utility.getImpressionFromPost(mContext, mPostModel.id, promotionId,0,"comment");
        Utility.saveImpressionToSql(mContext, mImpressionModel);

        if (Utility.isLifeToken(mContext)) {
            putComment(message, mPosition);
        } else {
            Utility.requestRefreshToken(mContext, this);
        }
    }

    ///// Dismiss Keyboard Click Event
    @Override
    public void onHideKeyboard() {
        Utility.dismissKeyboard((Activity) mContext);
    }

    /**
     * Nothing to do for this list.
     */
    @Override
    public void onHideWallet() {

    }

    /**
     * Array replies are not handled here. The requests this fragment sends are answered through
     * succeeded.
     */
    @Override
    public void succeedGetArray(JSONArray response)
    {

    }


}
