package com.star.pibbledev.main_E_more.setting.D_promotions_n_funding.activity;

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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.gigamole.navigationtabstrip.NavigationTabStrip;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.star.pibbledev.A_PIBBLE_BASE.BaseActivity;
import com.star.pibbledev.R;
import com.star.pibbledev.auth.Auth_VerifyPhone_Activity;
import com.star.pibbledev.chatroom.activity.Chat_ChatRoom_Activity;
import com.star.pibbledev.chatroom.activity.Chat_DigitalGoodsList_Activity;
import com.star.pibbledev.main_A_home.Home_MainFeed_Listener;
import com.star.pibbledev.main_A_home.Home_MainFeed_Params;
import com.star.pibbledev.main_A_home.asking.AskingHelp_Chat_Activity;
import com.star.pibbledev.main_A_home.comments.Comment_Activity;
import com.star.pibbledev.main_A_home.editpost.EditPost_Activity;
import com.star.pibbledev.main_A_home.imagedetail.LongClickImageView_Activity;
import com.star.pibbledev.main_A_home.report.Report_Activity;
import com.star.pibbledev.main_A_home.upvote.Upvote_SetAmountPost_Activity;
import com.star.pibbledev.main_B_discover.activity.Discover_ItemDetail_Activity;
import com.star.pibbledev.main_B_discover.activity.Discover_PlaceDetails_Activity;
import com.star.pibbledev.main_C_add.createpost.mediapicker.ui.picker.PhotoPickerActivity;
import com.star.pibbledev.main_D_profile.activity.Profile_First_Activity;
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
import com.star.pibbledev.services.global.model.PostsModel;
import com.star.pibbledev.services.global.model.UpvoteUsersModel;
import com.star.pibbledev.services.global.model.UserModel;
import com.star.pibbledev.services.network.RequestListener;
import com.star.pibbledev.services.network.ServerRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows a list of posts in one of several modes chosen by the "activity_type" extra. Every server
 * call but a list page (see postsListener) reports back to this one RequestListener, so
 * requestType decides how succeeded() and failed() read a response, and a later request overwrites
 * the type of an earlier one.
 */
public class Setting_Promotions_Activity extends BaseActivity implements View.OnClickListener, RequestListener, Home_MainFeed_Listener {
    /**
     * Keys for requestType. Each value must differ from the others, because succeeded() uses them
     * as case labels of one switch; the text itself is only compared within this class and is not
     * sent with any request.
     */
    private static final String REQUEST_GET_USERS_UPVOTE = "request_get_users_upvote";
    private static final String REQUEST_GET_USER_POSTS = "request_get_user_posts";
    private static final String REQUEST_PUT_COMMENT = "request_put_comment";
    private static final String REQUEST_POST_UPVOTE = "request_post_upvote";
    private static final String REQUEST_POST_FOLLOW_USER = "request_post_follow_user";
    private static final String REQUEST_POST_FAVORITE = "request_post_favorite";
    private static final String REQUEST_GET_SELECT_POST = "request_get_select_post";
    private static final String REQUEST_POST_BLOCK_POST = "request_post_block_post";
    private static final String REQUEST_POST_USER_MUTE = "request_post_user_mute";
    private static final String REQUEST_DELETE_POST = "request_delete_post";
    private static final String REQUEST_DELETE_PROMOTION = "request_delete_promotion";
    private static final String REQUEST_GET_FUNDING_POSTS = "request_get_funding_posts";
    private static final String REQUEST_GET_TAG_POSTS = "request_get_tsg_posts";
    private static final String REQUEST_GET_PROMOTION_POSTS = "request_get_promotion_posts";
    private static final String REQUEST_PUT_PROMOTION_STATUE = "request_put_promotion_pause";

    /**
     * Names the request whose reply succeeded() and failed() are waiting for; it is set by the
     * sender or by the tap callback before each request goes out. The empty start value matches no
     * case, so a reply that arrives with it only hides the progress indicator, or after a token
     * refresh only saves the new token.
     */
    private String requestType = "";

    /**
     * Answers the list pages, which leave requestType alone unless a token refresh is needed, so a
     * page and a follow or favorite request in flight together each get their own reply.
     */
    private final RequestListener postsListener = new RequestListener() {
        @Override
        public void succeeded(JSONObject responseObject) {
            hideHUD();
            // parsePostsArray appends the page's new posts and shows the mode's empty view when
            // nothing has loaded at all.
            parsePostsArray(responseObject);
        }

        @Override
        public void succeedGetArray(JSONArray responseArray) {
        }

        @Override
        public void failed(String message, int statusCode) {
            hideHUD();
            // A failed page goes straight to Utility.parseError here, without the token check that
            // the activity's own failed() makes first.
            Utility.parseError(Setting_Promotions_Activity.this, message);
        }
    };

    ImageButton img_back;
    RecyclerView recyclerview;
    PostsList_Adapter postsListAdapter;
    /**
     * Backing list of the adapter, which is built over this same list object, so changes made here
     * reach the screen once a notify call follows them.
     */
    ArrayList<PostsModel> aryPosts = new ArrayList<>();
    /**
     * One int per post at the same index as in aryPosts: 1 once onAnimationComment has run for
     * that post, or for the single post added in display_one_post mode, and 0 otherwise.
     * parsePostsArray and parseSelectPost copy it into PostsModel.isAnimated so the flag survives
     * a reload of the model.
     */
    ArrayList<Integer> aryAniCommented = new ArrayList<>();
    /**
     * Emptied and refilled on every parseUsersUpvote call, then handed to the upvote users dialog.
     */
    ArrayList<UpvoteUsersModel> aryUpvoteUsers = new ArrayList<>();

    LinearLayout linear_empty, linear_menu, linear_noPurchasedCommerce, linear_noCommerce, linear_createCommerce;
    NavigationTabStrip tab_bar;
    ImageView img_empty;

    TextView txt_empty, txt_title;

    AlertView mAlertView;
    /**
     * Index into aryPosts of the post the current or pending action targets. Tap callbacks set it,
     * while server replies, token-refresh replays and delayed removals read it later, so it must
     * still point at the same post when they run.
     */
    int mPosition;

    ImageLoader imageLoader;
    /**
     * isFavorite holds the last onClickFavorite argument so the replay after a token refresh sends
     * the same favorite or unfavorite request. isImageLongClicked gates the image viewer: onResume
     * sets it and onLongClickImageView clears it when it opens the viewer, so further long clicks
     * do nothing until this screen resumes again.
     */
    boolean isFavorite, isImageLongClicked;
    RelativeLayout relative_upvoteDone;
    /**
     * Container and layout params for the upvote badge animation, handed in by
     * onDoubleClickImageView; postUpvote returns without sending anything while either of them is
     * still null.
     */
    LinearLayout.LayoutParams mUpvoteDoneDialogParams;

    /**
     * Post id of the last getSelectPosts call or tag item id of the last getTagPosts call; both
     * write this one field, so the replay after a token refresh reads whichever was stored last.
     */
    int realTimePostId;
    /**
     * Page number and page size of the last list request, kept as strings for the replay after a
     * token refresh; the funding, promotion and tag replays turn realTimePage back into a number
     * with Integer.parseInt.
     */
    String realTimePage;
    String realTimePagePer;
    /**
     * Text of the last sent comment, kept so the replay of putComment after a token refresh sends
     * the same message.
     */
    String commentMessage;

    /**
     * From the intent: whether to jump to scrollPosition once the adapter is set, and the index to
     * jump to; isScroll is cleared after the jump so it happens once.
     */
    boolean isScroll;
    int scrollPosition;

    /**
     * Mode from the "activity_type" extra, or the text "null" when the extra is absent; compared
     * in onCreate, parsePostsArray, parseSelectPost, onResume and several tap callbacks.
     */
    String activityType;
    /**
     * The "server_url" extra, passed unchanged with every getUserPosts request.
     */
    String mServerURL;
    String username;
    /**
     * Filter of the selected funding or promotion tab, sent with each page request and reused by
     * the load-more listener and the token-refresh replay; onCreate starts both on "active" and
     * the tab listeners change them.
     */
    String fundingAction;
    String promotionAction;

    /**
     * Post chosen in onClickMoreAction; deletePost sends its id, while the removal after a
     * successful delete uses mPosition, which the same call sets to this post's index.
     */
    PostsModel mPostModel;
    /**
     * Scroll listener added by parseSelectPost, kept so that the next parseSelectPost call can
     * remove it before attaching a new one and two listeners do not request pages side by side.
     */
    EndlessRecyclerViewScrollListener selectPostScrollListener;

    /**
     * Reads the intent extras, then runs two switches on the mode: the first fills aryPosts from
     * another screen or sets the title, the second creates the adapter, the tab bar where needed,
     * the paging listener and the first request. aryAniCommented is filled between the two so the
     * adapter sees lists of equal length.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_setting_promotion);
        setLightStatusBar();

        img_back = findViewById(R.id.img_back);
        img_back.setOnClickListener(this);

        txt_title = findViewById(R.id.txt_title);
        txt_empty = findViewById(R.id.txt_empty);
        linear_noPurchasedCommerce = findViewById(R.id.linear_noPurchasedCommerce);
        linear_noCommerce = findViewById(R.id.linear_noCommerce);
        linear_createCommerce = findViewById(R.id.linear_createCommerce);
        linear_createCommerce.setOnClickListener(this);
        linear_menu = findViewById(R.id.linear_menu);
        linear_empty = findViewById(R.id.linear_empty);
        tab_bar = findViewById(R.id.tab_bar);
        img_empty = findViewById(R.id.img_empty);

        // The three empty-state views and the tab menu start hidden; parsePostsArray shows the
        // view that fits the mode when no post has loaded, and the funding and promotion setups
        // show the menu.
        linear_noPurchasedCommerce.setVisibility(View.GONE);
        linear_noCommerce.setVisibility(View.GONE);
        linear_menu.setVisibility(View.GONE);

        linear_empty.setVisibility(View.GONE);

        // Kept as a local because the Posts and discover_detail branches below call
        // scrollToPositionWithOffset on it directly.
        LinearLayoutManager setLayoutManager = new LinearLayoutManager(this);
        recyclerview = findViewById(R.id.recyclerview);
        recyclerview.setLayoutManager(setLayoutManager);
        recyclerview.setItemAnimator(new DefaultItemAnimator());
        // setHasFixedSize tells the RecyclerView that adapter changes do not alter its own size,
        // and up to 20 off-screen item views are kept for reuse.
        recyclerview.setHasFixedSize(true);
        recyclerview.setItemViewCacheSize(20);
        recyclerview.setDrawingCacheEnabled(true);
        recyclerview.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        // Absent string extras come back as null; isScroll defaults to false and scrollPosition to
        // 0.
        username = getIntent().getStringExtra("username");
        mServerURL = getIntent().getStringExtra("server_url");
        isScroll = getIntent().getBooleanExtra("is_scroll", false);
        scrollPosition = getIntent().getIntExtra("scroll_position", 0);
        activityType = getIntent().getStringExtra("activity_type");
        // A switch on a null String throws NullPointerException, so a missing mode becomes the
        // text "null", which matches no case in either switch and leaves the screen without an
        // adapter.
        if (activityType == null) {
            activityType = "null";
        }

        imageLoader = ImageLoader.getInstance();

        // First pass: copies the posts of the calling screen or sets the title; the second switch
        // below creates the adapter and paging once this list is ready.
        switch (activityType) {
            case "Posts":
                // aryPosts becomes a separate list holding the same model objects, so when a post
                // is removed here, onResume and succeeded() repeat the removal on the static list
                // at the same index.
                if (Profile_Second_Fragment.aryPublicPosts != null && Profile_Second_Fragment.aryPublicPosts.size() > 0) {
                    aryPosts.addAll(Profile_Second_Fragment.aryPublicPosts);
                }
                break;
            case "discover_detail":
                // Unlike the Posts case, the static list is read without a null check, so
                // discover_detail needs Discover_ItemDetail_Activity.aryPublicPosts to be set
                // before this screen opens.
                aryPosts.addAll(Discover_ItemDetail_Activity.aryPublicPosts);
                break;
            case "type_won_posts":
                if (username != null) {
                    txt_title.setText(username);
                } else txt_title.setText("");
                break;
            case "display_one_post":
                txt_title.setText(getString(R.string.post));
                break;
            case "type_my_goods":
                txt_title.setText(R.string.my_goods);
                break;
            case "type_my_purchased":
                txt_title.setText(R.string.my_purchased);
                break;
        }

        // Gives each copied post a 0 flag so aryAniCommented matches aryPosts in length before the
        // adapter reads both; aryPosts is created non-null at its declaration, so only the size
        // test has an effect.
        if (aryPosts != null && aryPosts.size() > 0) {
            for (int i = 0; i < aryPosts.size(); i++) {
                aryAniCommented.add(0);
            }
        }

        switch (activityType) {
            case "Posts":
                // Posts is the only mode passing true as the last adapter flag, and only funding
                // and promotions pass true as the flag before it; what the two flags change is
                // decided inside PostsList_Adapter.
                postsListAdapter = new PostsList_Adapter(this, aryPosts, aryAniCommented, this, imageLoader, false, true);
                recyclerview.setAdapter(postsListAdapter);

                // The offset is in pixels from the top of the list; the flag is cleared so the
                // jump is done only once.
                if (isScroll) {
                    setLayoutManager.scrollToPositionWithOffset(scrollPosition, 20);
                    isScroll = false;
                }

                // When the copied list already holds the post at scrollPosition, mPosition points
                // at it and break skips both the first page request and the load-more listener.
                // For example, 8 copied posts with scroll position 3 stop here, while 0 copied
                // posts with position 0 fall through and request page 1. In the first case paging
                // starts only after parseSelectPost attaches its own listener.
                if (aryPosts != null && aryPosts.size() > scrollPosition) {
                    mPosition = scrollPosition;
                    break;
                }

                // First page of 15 posts; with a live token the reply goes to postsListener.
                getUserPosts("1", "15");

                recyclerview.addOnScrollListener(new EndlessRecyclerViewScrollListener((LinearLayoutManager) recyclerview.getLayoutManager()) {
                    @Override
                    public void onScrolledDown() {

                    }

                    @Override
                    public void onScrolledUp() {

                    }

                    @Override
                    public void onLoadMore(int page, int totalItemCount) {
                        // Requests page number page + 1 with the same page size of 15 as the first
                        // request.
                        getUserPosts(String.valueOf(page + 1), "15");
                    }
                });
                break;

            case "discover_detail":
                postsListAdapter = new PostsList_Adapter(this, aryPosts, aryAniCommented, this, imageLoader, false, false);
                recyclerview.setAdapter(postsListAdapter);

                if (isScroll) {
                    setLayoutManager.scrollToPositionWithOffset(scrollPosition, 20);
                    isScroll = false;
                }

                // No first request is made and no paging listener is added here; this mode loads
                // further posts only through the getTagPosts listener that parseSelectPost
                // attaches.
                if (aryPosts != null && aryPosts.size() > scrollPosition) {
                    mPosition = scrollPosition;
                }
                break;

            case "type_funding":
                txt_title.setText(getString(R.string.funding));
                // Starts on the "active" filter, which matches tab 0 being selected a few lines
                // below.
                fundingAction = "active";
                postsListAdapter = new PostsList_Adapter(this, aryPosts, aryAniCommented, this, imageLoader, true, false);
                recyclerview.setAdapter(postsListAdapter);

                // linear_menu was hidden above; the funding mode shows it together with the three
                // tabs set up next.
                if (linear_menu.getVisibility() == View.GONE) linear_menu.setVisibility(View.VISIBLE);
                tab_bar.setTitles(getString(R.string.active), getString(R.string.ended), getString(R.string.backer));
                tab_bar.setTabIndex(0, true);
                txt_empty.setText(getString(R.string.no_active_funding));
                // The funding mode is the only one that hides the empty view's image.
                img_empty.setVisibility(View.GONE);
                tab_bar.setOnTabStripSelectedIndexListener(new NavigationTabStrip.OnTabStripSelectedIndexListener() {
                    @Override
                    public void onStartTabSelected(String title, int index) {

                    }

                    @Override
                    public void onEndTabSelected(String title, int index) {
                        // On a tab change the empty view is hidden, the adapter clears the list
                        // and page 1 of the new filter is requested. Tabs 0, 1 and 2 map to
                        // "active", "ended" and "donated"; any other index keeps the previous
                        // filter and only reloads it.
                        linear_empty.setVisibility(View.GONE);
                        postsListAdapter.clear();
                        if (index == 0) {
                            fundingAction = "active";
                            txt_empty.setText(getString(R.string.no_active_funding));
                        } else if (index == 1) {
                            fundingAction = "ended";
                            txt_empty.setText(getString(R.string.no_ended_funding));
                        } else if (index == 2) {
                            fundingAction = "donated";
                            txt_empty.setText(getString(R.string.no_backer_funding));
                        }

                        getFundingPosts(fundingAction, 1);
                    }
                });

                recyclerview.addOnScrollListener(new EndlessRecyclerViewScrollListener((LinearLayoutManager) recyclerview.getLayoutManager()) {
                    @Override
                    public void onScrolledDown() {

                    }

                    @Override
                    public void onScrolledUp() {

                    }

                    @Override
                    public void onLoadMore(int page, int totalItemCount) {
                        // Reads fundingAction when the listener fires, so after a tab change
                        // further pages follow the new filter.
                        getFundingPosts(fundingAction, page + 1);
                    }
                });

                // First page of the "active" filter.
                getFundingPosts(fundingAction, 1);
                break;

            case "type_promotions":
                txt_title.setText(getString(R.string.promotions));
                // Starts on "active", matching tab 0 selected below.
                promotionAction = "active";
                postsListAdapter = new PostsList_Adapter(this, aryPosts, aryAniCommented, this, imageLoader, true, false);
                recyclerview.setAdapter(postsListAdapter);

                if (linear_menu.getVisibility() == View.GONE) linear_menu.setVisibility(View.VISIBLE);
                tab_bar.setTitles(getString(R.string.active), getString(R.string.promotion_pause), getString(R.string.promotion_closed));
                tab_bar.setTabIndex(0, true);
                txt_empty.setText(getString(R.string.no_active_promotion));

                tab_bar.setOnTabStripSelectedIndexListener(new NavigationTabStrip.OnTabStripSelectedIndexListener() {
                    @Override
                    public void onStartTabSelected(String title, int index) {

                    }

                    @Override
                    public void onEndTabSelected(String title, int index) {
                        // Same flow as the funding tabs, with tabs 0, 1 and 2 mapping to "active",
                        // "paused" and "close" and a matching empty text for each.
                        linear_empty.setVisibility(View.GONE);
                        postsListAdapter.clear();
                        if (index == 0) {
                            promotionAction = "active";
                            txt_empty.setText(getString(R.string.no_active_promotion));
                        } else if (index == 1) {
                            promotionAction = "paused";
                            txt_empty.setText(getString(R.string.no_paused_promotion));
                        } else if (index == 2) {
                            promotionAction = "close";
                            txt_empty.setText(getString(R.string.no_closed_promotion));
                        }

                        getPromotionPosts(promotionAction, 1);
                    }
                });

                recyclerview.addOnScrollListener(new EndlessRecyclerViewScrollListener((LinearLayoutManager) recyclerview.getLayoutManager()) {
                    @Override
                    public void onScrolledDown() {

                    }

                    @Override
                    public void onScrolledUp() {

                    }

                    @Override
                    public void onLoadMore(int page, int totalItemCount) {
                        // Next page of the promotion filter that is current at the time of the
                        // call.
                        getPromotionPosts(promotionAction, page + 1);
                    }
                });

                getPromotionPosts(promotionAction, 1);
                break;

            // These three modes share one paged user-posts request; they differ only in the title
            // set earlier, in the server_url extra that getUserPosts forwards, and in which empty
            // view, if any, parsePostsArray shows.
            case "type_my_goods":
            case "type_my_purchased":
            case "type_won_posts":
                postsListAdapter = new PostsList_Adapter(this, aryPosts, aryAniCommented, this, imageLoader, false, false);
                recyclerview.setAdapter(postsListAdapter);

                getUserPosts("1", "15");

                recyclerview.addOnScrollListener(new EndlessRecyclerViewScrollListener((LinearLayoutManager) recyclerview.getLayoutManager()) {
                    @Override
                    public void onScrolledDown() {

                    }

                    @Override
                    public void onScrolledUp() {

                    }

                    @Override
                    public void onLoadMore(int page, int totalItemCount) {
                        getUserPosts(String.valueOf(page + 1), "15");
                    }
                });
                break;

            case "display_one_post":
                postsListAdapter = new PostsList_Adapter(this, aryPosts, aryAniCommented, this, imageLoader, false, false);
                recyclerview.setAdapter(postsListAdapter);

                // The single post is fetched by id, and index 0 is where parseSelectPost will
                // place it. Without a "post_id" extra the default -1 skips the request and the
                // list stays empty.
                mPosition = 0;
                int post_id = getIntent().getIntExtra("post_id", -1);
                if (post_id != -1) getSelectPosts(post_id);
                break;
        }
    }


    /**
     * Asks the user to verify a phone number; failed() calls it when an upvote is refused with
     * status 403. Button index 1, the OK button, opens Auth_VerifyPhone_Activity in the
     * phone-check mode, and either button dismisses the dialog.
     */
    private void checkPhoneVerify() {
        AlertHorizontalDialog alertHorizontalDialog = new AlertHorizontalDialog(this, null, getString(R.string.phone_verify_message), getString(R.string.cancel), getString(R.string.ok), R.color.colorMain, R.color.colorMain) {
            @Override
            public void onClickButton(int index) {
                if (index == 1) {
                    Intent intent = new Intent(Setting_Promotions_Activity.this, Auth_VerifyPhone_Activity.class);
                    intent.putExtra("activity_type", "type_check_phone_verify");
                    startActivity(intent);
                    overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
                }

                dismiss();
            }
        };

        // The window background is made transparent so only the dialog's own layout is drawn; the
        // same step precedes each custom dialog this class shows.
        if (alertHorizontalDialog.getWindow() != null) {
            alertHorizontalDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        alertHorizontalDialog.show();
    }

    /**
     * Called from succeeded() once the server has accepted a mute. The author id is read before
     * the one-second delay because mPosition may be changed by another tap while the status dialog
     * is shown.
     */
    private void removeMutedUserPost() {
        final int muted_user_id = aryPosts.get(mPosition).userModel.id;

        final ActionStatusDialog dialog = new ActionStatusDialog(this, getString(R.string.muted));
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        dialog.show();

        new Handler().postDelayed(() -> {
            dialog.dismiss();

            // Walks backwards so removing an element does not shift the entries still to be
            // checked. For author ids [5, 7, 5] and a muted id 5: index 2 is removed, index 1
            // kept, index 0 removed, leaving [7]. Posts leave both parallel lists here but not the
            // static lists of the calling screens.
            for (int i = aryPosts.size() - 1; i >= 0; i--) {
                if (aryPosts.get(i).userModel.id == muted_user_id) {
                    aryPosts.remove(i);
                    aryAniCommented.remove(i);
                }
            }

            if (postsListAdapter != null) {
                postsListAdapter.notifyDataSetChanged();
            }
        }, 1000);
    }

    /**
     * Opens the report sheet for the post at position: item 0 opens Report_Activity with the post
     * id, item 1 asks for confirmation and then calls postFeedBlock. The click handler's own
     * position parameter is the sheet item, so the post is read through mPosition instead.
     */
    private void selectReportAction(int position) {
        mPosition = position;
        mAlertView = new AlertView(null, null, getString(R.string.cancel), null,
                new String[]{getString(R.string.report_as_inappropriate), getString(R.string.block)},
                this, AlertView.Style.ActionSheet, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                switch (position) {
                    case 0:
                        Intent intent = new Intent(Setting_Promotions_Activity.this, Report_Activity.class);
                        intent.putExtra("post_id", aryPosts.get(mPosition).id);
                        startActivity(intent);
                        overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
                        break;

                    case 1:
                        final String _message = getString(R.string.thanks_for_reporting_this_post);
                        String message = getString(R.string.report_post_message);
                        String left = getString(R.string.block);
                        String right = getString(R.string.cancel);
                        AlertVerticalDialog alertVerticalDialog = new AlertVerticalDialog(Setting_Promotions_Activity.this, _message, message, left, right, R.color.colorMain, R.color.black) {
                            @Override
                            public void onClickButton(int index) {
                                // Index 0 is the left button, which is labelled Block in this
                                // dialog.
                                if (index == 0) {
                                    postFeedBlock(mPosition);
                                }

                                dismiss();
                            }
                        };

                        if (alertVerticalDialog.getWindow() != null) {
                            alertVerticalDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        }
                        alertVerticalDialog.show();
                        break;
                }
            }
        });

        mAlertView.show();
        mAlertView.setCancelable(true);
    }

    /**
     * Adds the comment to the post before any server reply, building it from the message with
     * ParseUtility.commentsModel and raising commentsCount by one so the list shows it at once.
     */
    private void addComment(String messageComment, int position) {
        CommentsModel commentsModel = ParseUtility.commentsModel(this, messageComment);

        PostsModel model = aryPosts.get(position);
        model.aryComments.add(commentsModel);
        model.commentsCount++;
        aryPosts.set(position, model);


        if (postsListAdapter != null) {
            postsListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Stores the page and size before anything else so the replay after a token refresh repeats
     * the same page. With a live token the request goes to postsListener and requestType is left
     * alone; only the refresh path sets it.
     */
    private void getUserPosts(String page, String per_page) {
        realTimePage = page;
        realTimePagePer = per_page;

        if (Utility.isLifeToken(this)) {
            String token = Utility.getReadPref(this).getStringValue("access_token");
            ServerRequest.getSharedServerRequest().getUserPosts(
                    postsListener, this, token, realTimePage, realTimePagePer, "", mServerURL);
        } else {
            requestType = REQUEST_GET_USER_POSTS;
            Utility.requestRefreshToken(this, this);
        }
    }

    /**
     * Sets requestType first because the reply to getPostFromId comes to this activity and
     * succeeded() routes it to parseSelectPost. The id is kept in realTimePostId for the replay
     * after a token refresh.
     */
    private void getSelectPosts(int post_id) {
        requestType = REQUEST_GET_SELECT_POST;

        realTimePostId = post_id;

        if (Utility.isLifeToken(this)) {
            String token = Utility.getReadPref(this).getStringValue("access_token");
            ServerRequest.getSharedServerRequest().getPostFromId(this, this, token, realTimePostId);
        } else {
            Utility.requestRefreshToken(this, this);
        }
    }

    /**
     * Same pattern as getUserPosts for the funding list: the page is kept as a string and the
     * live-token reply goes to postsListener. Unlike getPromotionPosts, it makes no network check
     * first.
     */
    private void getFundingPosts(String action, int page) {
        realTimePage = String.valueOf(page);

        if (Utility.isLifeToken(this)) {
            String token = Utility.getReadPref(this).getStringValue("access_token");
            ServerRequest.getSharedServerRequest().getFundingList(postsListener, this, token, action, realTimePage);
        } else {
            requestType = REQUEST_GET_FUNDING_POSTS;
            Utility.requestRefreshToken(this, this);
        }
    }

    private void getPromotionPosts(String action, int page) {
        // Offline, Utility.isNetworkOffline is called and nothing is requested, so no reply
        // arrives for this page.
        if (!Utility.isOnNetwork(this)) {
            Utility.isNetworkOffline(this);
            return;
        }

        realTimePage = String.valueOf(page);

        if (Utility.isLifeToken(this)) {
            String token = Utility.getReadPref(this).getStringValue("access_token");
            ServerRequest.getSharedServerRequest().getPromotionList(postsListener, this, token, action, realTimePage);
        } else {
            requestType = REQUEST_GET_PROMOTION_POSTS;
            Utility.requestRefreshToken(this, this);
        }
    }

    private void getTagPosts(int item_id, int page) {
        if (!Utility.isOnNetwork(this)) {
            Utility.isNetworkOffline(this);
            return;
        }

        // realTimePostId is shared with getSelectPosts, which may overwrite it before this request
        // is replayed.
        realTimePostId = item_id;
        realTimePage = String.valueOf(page);

        if (Utility.isLifeToken(this)) {
            String token = Utility.getReadPref(this).getStringValue("access_token");
            ServerRequest.getSharedServerRequest().getClickTagPosts(postsListener, this, token, realTimePostId, realTimePage);
        } else {
            requestType = REQUEST_GET_TAG_POSTS;
            Utility.requestRefreshToken(this, this);
        }
    }

    /**
     * Flips the follow state locally and sends the opposite of the old state: a followed author
     * gets "unfollow", any other gets "follow". It makes no token check of its own, so callers
     * check first. succeeded() has no live-token case for REQUEST_POST_FOLLOW_USER, so a success
     * only hides the progress indicator, and a failure falls to the default case of failed().
     */
    private void postFollowUser(int position) {
        showHUD();

        PostsModel model = aryPosts.get(position);
        String token = Utility.getReadPref(this).getStringValue("access_token");

        if (model.userModel.interactionStatusModel.isFollowing) {
            ServerRequest.getSharedServerRequest().postUserFollow(this, this, token, model.userModel.username, "unfollow");
            model.userModel.interactionStatusModel.isFollowing = false;
        } else {
            ServerRequest.getSharedServerRequest().postUserFollow(this, this, token, model.userModel.username, "follow");
            model.userModel.interactionStatusModel.isFollowing = true;
        }

        aryPosts.set(position, model);
        postsListAdapter.notifyDataSetChanged();
    }

    /**
     * isFavorite is the state before the tap: true sends deleteFavoritePost and clears the flag,
     * false sends postFavoritePost and sets it. As with postFollowUser, callers check the token,
     * and a successful reply only hides the progress indicator.
     */
    private void postFavorite(boolean isFavorite, int position) {
        showHUD();

        PostsModel model = aryPosts.get(position);
        String token = Utility.getReadPref(this).getStringValue("access_token");

        if (isFavorite) {
            ServerRequest.getSharedServerRequest().deleteFavoritePost(this, this, token, model.id);
            model.isClickedFavorite = false;
        } else {
            ServerRequest.getSharedServerRequest().postFavoritePost(this, this, token, model.id);
            model.isClickedFavorite = true;
        }

        aryPosts.set(position, model);
        postsListAdapter.notifyDataSetChanged();
    }

    /**
     * Sends a fixed upvote of 10 on a double tap. requestType is set before the checks so
     * succeeded() and failed() recognise the reply, and a token refresh replays this call with the
     * same mPosition and the animation views stored earlier.
     */
    private void postUpvote(int position) {
        mPosition = position;
        requestType = REQUEST_POST_UPVOTE;

        PostsModel model = aryPosts.get(mPosition);

        if (Utility.isLifeToken(this)) {
            String private_balance = Utility.getReadPref(this).getStringValue("value_pgb");
            // Returns without a request when the animation views are missing, the stored balance
            // is absent or at most 10, or the post is already upvoted. The balance is truncated to
            // a whole number: "10.9" gives 10 and stops here, while "11.2" gives 11 and goes on.
            // Text that is not a number makes Float.parseFloat throw NumberFormatException.
            if (relative_upvoteDone == null || mUpvoteDoneDialogParams == null || private_balance == null || Integer.parseInt((int) Float.parseFloat(private_balance) + "") <= 10 || model.isUpVoted)
                return;

            String token = Utility.getReadPref(this).getStringValue("access_token");
            ServerRequest.getSharedServerRequest().postUpvote(this, this, token, model.id, 10);

            // The count is raised by 10 before the reply arrives; failed() clears isUpVoted and
            // takes the 10 back if the server refuses.
            int currentUpvote = model.upVoteAmount;
            model.isUpVoted = true;
            model.upVoteAmount = currentUpvote + 10;

            aryPosts.set(mPosition, model);

            if (postsListAdapter != null) {
                postsListAdapter.notifyDataSetChanged();
            }

            UpvoteDoneDialog upvoteDoneDialog = new UpvoteDoneDialog(Setting_Promotions_Activity.this);
            upvoteDoneDialog.setLayoutParams(mUpvoteDoneDialogParams);
            relative_upvoteDone.addView(upvoteDoneDialog);

            // Grows the badge from scale 0 to 0.6 over 500 ms, starts shrinking it after 800 ms
            // and removes it from the container 500 ms later, about 1.3 s in all.
            Utility.scaleView(upvoteDoneDialog, 0.f, 0.6f, 500);

            new Handler().postDelayed(() -> {
                Utility.scaleView(upvoteDoneDialog, 0.6f, 0.f, 500);

                new Handler().postDelayed(() -> {
                    relative_upvoteDone.removeView(upvoteDoneDialog);
                }, 500);
            }, 800);
        } else {
            Utility.requestRefreshToken(this, this);
        }
    }

    /**
     * Mutes the author of the post at position. succeeded() answers a success with
     * removeMutedUserPost, which reads mPosition again, so it must not change before the reply.
     */
    private void postUserMute(int position) {
        requestType = REQUEST_POST_USER_MUTE;
        mPosition = position;
        if (Utility.isLifeToken(this)) {
            int user_id = aryPosts.get(mPosition).userModel.id;

            String token = Utility.getReadPref(this).getStringValue("access_token");
            ServerRequest.getSharedServerRequest().postUserMute(this, this, token, user_id, true);
        } else {
            Utility.requestRefreshToken(this, this);
        }
    }

    /**
     * Blocks the post at position. On success succeeded() removes the entry at mPosition after a
     * one-second status dialog, so mPosition must still equal position by then.
     */
    private void postFeedBlock(int position) {
        PostsModel model = aryPosts.get(position);
        requestType = REQUEST_POST_BLOCK_POST;

        if (Utility.isLifeToken(this)) {
            String token = Utility.getReadPref(this).getStringValue("access_token");
            ServerRequest.getSharedServerRequest().postBlockPost(this, this, token, model.id);
        } else {
            Utility.requestRefreshToken(this, this);
        }
    }

    /**
     * Sends the comment without a token check and without touching requestType; onClickSendComment
     * sets REQUEST_PUT_COMMENT and checks the token before calling. With a live token succeeded()
     * has no case for it, so a success only hides the progress indicator.
     */
    private void putComment(String commentMessage, int position) {
        PostsModel model = aryPosts.get(position);
        Utility.dismissKeyboard(this);
        String token = Utility.getReadPref(this).getStringValue("access_token");
        ServerRequest.getSharedServerRequest().putCommentPost(this, this, token, model.id, commentMessage);
    }

    /**
     * Used for both pause and resume, and sends only the promotion id of the post at mPosition. On
     * success succeeded() removes that post from the list of the current tab.
     */
    private void putPromotionStatue() {
        requestType = REQUEST_PUT_PROMOTION_STATUE;

        PostsModel model = aryPosts.get(mPosition);

        if (Utility.isLifeToken(this)) {
            String token = Utility.getReadPref(this).getStringValue("access_token");
            ServerRequest.getSharedServerRequest().putPromotionStatue(this, this, token, model.promotionModel.id);
        } else {
            Utility.requestRefreshToken(this, this);
        }
    }

    /**
     * Deletes mPostModel on the server; the list entry at mPosition is removed only when
     * succeeded() receives the reply.
     */
    private void deletePost() {
        requestType = REQUEST_DELETE_POST;

        if (Utility.isLifeToken(this)) {
            String token = Utility.getReadPref(this).getStringValue("access_token");
            ServerRequest.getSharedServerRequest().deletePost(this, this, token, mPostModel.id);
        } else {
            Utility.requestRefreshToken(this, this);
        }
    }

    /**
     * Sends the close request and removes the post from both lists at once, without waiting for
     * the reply; with an expired token nothing is removed until the replay calls this method
     * again. When the last post goes, the empty view is shown.
     */
    private void deletePromotion() {
        requestType = REQUEST_DELETE_PROMOTION;

        PostsModel model = aryPosts.get(mPosition);

        if (Utility.isLifeToken(this)) {
            String token = Utility.getReadPref(this).getStringValue("access_token");
            ServerRequest.getSharedServerRequest().deletePromotion(this, this, token, model.promotionModel.id);

            aryPosts.remove(mPosition);
            aryAniCommented.remove(mPosition);

            postsListAdapter.notifyDataSetChanged();

            if (aryPosts.size() == 0) {
                if (linear_empty.getVisibility() == View.GONE) {
                    linear_empty.setVisibility(View.VISIBLE);
                }
            }

        } else {
            Utility.requestRefreshToken(this, this);
        }
    }

    /**
     * Appends the posts of one page reply. current_item_count is the size before this page and
     * serves both the duplicate check and the range reported to the adapter.
     */
    private void parsePostsArray(JSONObject object) {
        int current_item_count = aryPosts.size();

        try {
            JSONArray postsArray = object.optJSONArray("items");
            if (postsArray != null && postsArray.length() > 0) {

                for (int i = 0; i < postsArray.length(); i++) {
                    JSONObject postObject = (JSONObject) postsArray.get(i);
                    boolean overlapped = false;

                    // A post whose id matches one loaded before this page is skipped; two copies
                    // within the same page are both kept, because only the first
                    // current_item_count entries are compared.
                    for (int j = 0; j < current_item_count; j++) {
                        if (aryPosts.get(j).id == postObject.optInt("id")) {
                            overlapped = true;
                        }
                    }

                    if (!overlapped) {
                        PostsModel model = ParseUtility.postModel(postObject);

                        // A post is added only when its last media index is reached, after the
                        // earlier media have started loading, so a post with no media is not added
                        // by this method. With three media, indexes 0 and 1 start loading, then at
                        // index 2 the post is added and its last media starts loading.
                        if (model.aryMedia != null && model.aryMedia.size() > 0) {
                            for (int j = 0; j < model.aryMedia.size(); j++) {
                                if (j == model.aryMedia.size() - 1) {

                                    aryPosts.add(model);
                                    aryAniCommented.add(0);

                                    // Copies the comment-animation flag onto each loaded post
                                    // whose entry in aryAniCommented is 1.
                                    for (int k = 0; k < aryPosts.size(); k++) {
                                        PostsModel model1 = aryPosts.get(k);
                                        if (aryAniCommented.get(k) == 1) {
                                            model1.isAnimated = true;
                                            aryPosts.set(k, model1);
                                        }
                                    }
                                }

                                // Videos ("video/mp4") load their poster image and other media
                                // their url; the listener adds nothing beyond the default
                                // handling, so the call is made for its loading alone.
                                String uri = model.aryMedia.get(j).mineType.equals("video/mp4") ? model.aryMedia.get(j).poster : model.aryMedia.get(j).url;
                                imageLoader.loadImage(uri, new SimpleImageLoadingListener() {
                                    @Override
                                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                        super.onLoadingComplete(imageUri, view, loadedImage);
                                    }
                                });
                            }
                        }
                    }
                }


                // Notifies only the new range: with 15 posts before and 12 new ones, positions 15
                // to 26 are reported as inserted. An exception while parsing skips this call,
                // although posts added before the exception stay in the list.
                if (postsListAdapter != null) {
                    postsListAdapter.notifyItemRangeInserted(current_item_count, aryPosts.size() - current_item_count);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // After an empty result the mode's placeholder is shown: the general empty view for
        // funding and promotions, and dedicated views for purchased items and own goods; other
        // modes show nothing.
        if (aryPosts.size() == 0) {
            switch (activityType) {
                case "type_funding":
                case "type_promotions":
                    if (linear_empty.getVisibility() == View.GONE) {
                        linear_empty.setVisibility(View.VISIBLE);
                    }
                    break;

                case "type_my_purchased":
                    if (linear_noPurchasedCommerce.getVisibility() == View.GONE) {
                        linear_noPurchasedCommerce.setVisibility(View.VISIBLE);
                    }
                    break;

                case "type_my_goods":
                    if (linear_noCommerce.getVisibility() == View.GONE) {
                        linear_noCommerce.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    }

    /**
     * Builds the list of users who upvoted the post at mPosition and shows it in a dialog. The
     * first request from onClickUpvoteUserPopUp asks for 10 per page; when the reply spans more
     * pages, page 1 is requested again with the total as page size, and this method runs again on
     * that reply. For example, 23 voters at 10 per page make 3 pages, so the second request asks
     * for all 23 on one page.
     */
    private void parseUsersUpvote(JSONObject object) {
        aryUpvoteUsers.clear();

        if (object == null) {
            return;
        }

        JSONArray usersArray = object.optJSONArray("items");
        JSONObject objPagination = object.optJSONObject("pagination");

        if (objPagination != null) {
            int total = objPagination.optInt("total");
            int pages = objPagination.optInt("pages");
            if (pages > 1) {
                requestType = REQUEST_GET_USERS_UPVOTE;
                String token = Utility.getReadPref(this).getStringValue("access_token");
                ServerRequest.getSharedServerRequest().getUpVotesOfPost(this, this, token, aryPosts.get(mPosition).id, 1, total);
                return;
            }
        }

        // An entry without "amount" or "user" throws and ends the loop; entries parsed before it
        // stay in the list and are still shown.
        if (usersArray != null && usersArray.length() > 0) {
            try {
                for (int i = 0; i < usersArray.length(); i++) {
                    UpvoteUsersModel upvoteUsersModel = new UpvoteUsersModel();
                    JSONObject userObj = (JSONObject) usersArray.get(i);
                    upvoteUsersModel.amount = userObj.getInt("amount");
                    upvoteUsersModel.re_upvoteAmount = 0;

                    UserModel userModel = ParseUtility.userModel((JSONObject) userObj.get("user"));
                    upvoteUsersModel.userModel = userModel;

                    aryUpvoteUsers.add(upvoteUsersModel);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (aryUpvoteUsers.size() > 0) {
            // isMyPost is true when the post author's username equals the username stored in
            // preferences; the dialog receives it as a flag.
            boolean isMyPost = false;
            if (aryPosts.get(mPosition).userModel.username.equals(
                    Utility.getReadPref(this).getStringValue("username"))) {
                isMyPost = true;
            }

            Utility.showUpvoteUserDialog(this, aryUpvoteUsers, isMyPost, getSupportFragmentManager());
        }
    }

    /**
     * Places a freshly fetched post: it replaces the entry at mPosition and keeps that index's
     * animation flag, or in display_one_post mode becomes the first entry of the empty list.
     * Afterwards, in the Posts and discover_detail modes, it attaches a paging listener that
     * continues after the posts already held.
     */
    private void parseSelectPost(JSONObject object) {
        if (object == null) return;

        PostsModel item = ParseUtility.postModel(object);

        // The global change flag may have been set again by another screen while the request ran;
        // it is cleared here, and the entry at mPosition is replaced the same way as in the else
        // branch below.
        if (Constants.g_isChanged) {
            Constants.g_isChanged = false;

            int isAnimated = aryAniCommented.get(mPosition);
            item.isAnimated = isAnimated == 1;
            aryPosts.set(mPosition, item);

            if (postsListAdapter != null) {
                postsListAdapter.notifyItemChanged(mPosition);
            }

        } else {
            // The single-post mode starts empty, so the fetched post is appended with flag 1;
            // later fetches for it, such as the refetch in onResume, take the replace branch.
            if (activityType.equals("display_one_post") && aryPosts.isEmpty()) {
                aryPosts.add(item);
                aryAniCommented.add(1);

                if (postsListAdapter != null) {
                    postsListAdapter.notifyDataSetChanged();
                }
            } else {
                int isAnimated = aryAniCommented.get(mPosition);
                item.isAnimated = isAnimated == 1;
                aryPosts.set(mPosition, item);

                if (postsListAdapter != null) {
                    postsListAdapter.notifyItemChanged(mPosition);
                }
            }
        }

        // next pages continue after the posts already loaded (15 per page)
        int startLoadPage = aryPosts.size() / 15;
        // With 30 posts, 30 / 15 gives 2 and no remainder, so paging starts after page 2; with 31
        // posts the remainder of 1 raises it to 3.
        if (aryPosts.size() % 15 > 0) startLoadPage++;
        // For these two modes the scroll listener added by an earlier call is replaced.
        if (selectPostScrollListener != null) recyclerview.removeOnScrollListener(selectPostScrollListener);
        switch (activityType) {
            case "Posts":
                // Copied into a local that is not reassigned, since the anonymous class may
                // capture only effectively final locals and startLoadPage is assigned twice.
                int finalStartLoadPage = startLoadPage;
                recyclerview.addOnScrollListener(selectPostScrollListener = new EndlessRecyclerViewScrollListener((LinearLayoutManager) recyclerview.getLayoutManager()) {
                    @Override
                    public void onScrolledDown() {

                    }

                    @Override
                    public void onScrolledUp() {

                    }

                    @Override
                    public void onLoadMore(int page, int totalItemCount) {
                        // The next page is the listener's page number plus startLoadPage, so pages
                        // already held are not requested again.
                        getUserPosts(String.valueOf(page + finalStartLoadPage), "15");
                    }
                });
                break;

            case "discover_detail":
                // The tag item id from the intent, 0 when absent, stays fixed for the listener's
                // lifetime.
                int item_id = getIntent().getIntExtra("item_id", 0);
                int finalStartLoadPage1 = startLoadPage;
                recyclerview.addOnScrollListener(selectPostScrollListener = new EndlessRecyclerViewScrollListener((LinearLayoutManager) recyclerview.getLayoutManager()) {
                    @Override
                    public void onScrolledDown() {

                    }

                    @Override
                    public void onScrolledUp() {

                    }

                    @Override
                    public void onLoadMore(int page, int totalItemCount) {
                        getTagPosts(item_id, page + finalStartLoadPage1);
                    }
                });
                break;
        }
    }

    /**
     * Shows the action sheet for a promotion, chosen by its state: a closed promotion offers only
     * insight; a paused one offers resume, close and insight; any other offers pause, close and
     * insight. Resume and pause both call putPromotionStatue and close calls deletePromotion, each
     * after a confirmation and each reading the post at mPosition, which onClickMoreAction set to
     * this model's index.
     */
    public void onClickMorePromotionAction(PostsModel model) {
        if (model.promotionModel.isClosed) {
            mAlertView = new AlertView(null, null, getString(R.string.cancel),
                    new String[]{getString(R.string.insight)},
                    null, this, AlertView.Style.ActionSheet, new OnItemClickListener() {
                @Override
                public void onItemClick(Object o, int position) {
                    switch (position) {
                        case 0:
                            Intent intent = new Intent(Setting_Promotions_Activity.this, Setting_Promotions_Insight_Activity.class);
                            // The insight screen receives the promotion id, not the post id.
                            intent.putExtra("id", model.promotionModel.id);
                            startActivity(intent);
                            overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
                            break;
                    }
                }
            });

        } else {
            if (model.promotionModel.isPaused) {

                mAlertView = new AlertView(null, null, getString(R.string.cancel),
                        new String[]{getString(R.string.resume), getString(R.string.close), getString(R.string.insight)},
                        null, this, AlertView.Style.ActionSheet, new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                        switch (position) {
                            case 0:
                                String message = getString(R.string.promotion_resume_message);
                                String left = getString(R.string.cancel);
                                String right = getString(R.string.ok);
                                AlertHorizontalDialog alertHorizontalDialog = new AlertHorizontalDialog(Setting_Promotions_Activity.this, null, message, left, right, R.color.colorMain, R.color.colorMain) {
                                    @Override
                                    public void onClickButton(int index) {
                                        // Button index 1 is OK; Cancel only dismisses the dialog.
                                        if (index == 1) {
                                            putPromotionStatue();
                                        }

                                        dismiss();
                                    }
                                };

                                if (alertHorizontalDialog.getWindow() != null) {
                                    alertHorizontalDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                }

                                alertHorizontalDialog.show();

                                break;

                            case 1:
                                String message1 = getString(R.string.promotion_close_message);
                                String left1 = getString(R.string.cancel);
                                String right1 = getString(R.string.ok);
                                AlertHorizontalDialog alertHorizontalDialog1 = new AlertHorizontalDialog(Setting_Promotions_Activity.this, null, message1, left1, right1, R.color.colorMain, R.color.colorMain) {
                                    @Override
                                    public void onClickButton(int index) {
                                        if (index == 1) {
                                            deletePromotion();
                                        }

                                        dismiss();
                                    }
                                };

                                if (alertHorizontalDialog1.getWindow() != null) {
                                    alertHorizontalDialog1.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                }

                                alertHorizontalDialog1.show();
                                break;

                            case 2:
                                Intent intent = new Intent(Setting_Promotions_Activity.this, Setting_Promotions_Insight_Activity.class);
                                intent.putExtra("id", model.promotionModel.id);
                                startActivity(intent);
                                overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
                                break;
                        }
                    }
                });

            } else {
                mAlertView = new AlertView(null, null, getString(R.string.cancel),
                        new String[]{getString(R.string.pause), getString(R.string.close), getString(R.string.insight)},
                        null, this, AlertView.Style.ActionSheet, new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                        switch (position) {
                            case 0:
                                String message = getString(R.string.promotion_pause_message);
                                String left = getString(R.string.cancel);
                                String right = getString(R.string.ok);
                                AlertHorizontalDialog alertHorizontalDialog = new AlertHorizontalDialog(Setting_Promotions_Activity.this, null, message, left, right, R.color.colorMain, R.color.colorMain) {
                                    @Override
                                    public void onClickButton(int index) {
                                        if (index == 1) {
                                            putPromotionStatue();
                                        }

                                        dismiss();
                                    }
                                };

                                if (alertHorizontalDialog.getWindow() != null) {
                                    alertHorizontalDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                }

                                alertHorizontalDialog.show();

                                break;

                            case 1:
                                String message1 = getString(R.string.promotion_close_message);
                                String left1 = getString(R.string.cancel);
                                String right1 = getString(R.string.ok);
                                AlertHorizontalDialog alertHorizontalDialog1 = new AlertHorizontalDialog(Setting_Promotions_Activity.this, null, message1, left1, right1, R.color.colorMain, R.color.colorMain) {
                                    @Override
                                    public void onClickButton(int index) {
                                        if (index == 1) {
                                            deletePromotion();
                                        }

                                        dismiss();
                                    }
                                };

                                if (alertHorizontalDialog1.getWindow() != null) {
                                    alertHorizontalDialog1.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                }

                                alertHorizontalDialog1.show();
                                break;

                            case 2:
                                Intent intent = new Intent(Setting_Promotions_Activity.this, Setting_Promotions_Insight_Activity.class);
                                intent.putExtra("id", model.promotionModel.id);
                                startActivity(intent);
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
     * Funding sheet: item 0 opens the supporter list for the post id, and item 1 shows the funding
     * detail dialog, whose flag is true on the "active" and "ended" tabs and false on the backer
     * tab.
     */
    public void onclickMoreFundingAction(PostsModel model) {
        mAlertView = new AlertView(null, null, getString(R.string.cancel),
                new String[]{getString(R.string.supporter), getString(R.string.raised)}, null,
                this, AlertView.Style.ActionSheet, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                if (position == 0) {
                    Intent intent = new Intent(Setting_Promotions_Activity.this, Setting_Promotions_SupporterList_Activity.class);
                    intent.putExtra("id", model.id);
                    startActivity(intent);
                    overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
                } else if (position == 1) {
                    Utility.showFundingDetailDialog(Setting_Promotions_Activity.this, model, fundingAction.equals("active") || fundingAction.equals("ended"), getSupportFragmentManager());
                }
            }
        });

        mAlertView.show();
        mAlertView.setCancelable(true);
    }

    /**
     * Sheet for the signed-in user's own post. Items 0 to 2 are edit, share and engagement
     * details; the Delete button, given in a separate array, arrives as position 3. Sharing builds
     * a link from the post uuid and hands it to Utility.shareTextAction.
     */
    public void onClickMoreMyPostAction(PostsModel model) {
        mAlertView = new AlertView(null, null, getString(R.string.cancel),
                new String[]{getString(R.string.edit), getString(R.string.share), getString(R.string.view_engage)}, new
                String[]{getString(R.string.delete)}, this, AlertView.Style.ActionSheet, new OnItemClickListener
                () {
            @Override
            public void onItemClick(Object o, int position) {
                switch (position) {
                    case 0:
                        Intent intent = new Intent(Setting_Promotions_Activity.this, EditPost_Activity.class);
                        intent.putExtra("selected_Post", model.id);
                        startActivity(intent);
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        break;

                    case 1:
                        String postUrl = String.format("https://social.example/share.html?postid=%s", model.uuid);
                        Utility.shareTextAction(Setting_Promotions_Activity.this, postUrl, getString(R.string.pibble), getString(R.string.share_via));
                        break;

                    case 2:
                        Utility.showPromotionEngageDetailDialog(Setting_Promotions_Activity.this, model, getSupportFragmentManager());
                        break;

                    case 3:
                        // Deleting costs half the post's upvote amount, rounded down by integer
                        // division, checked against the author's available balance parsed as a
                        // whole number. With 25 upvotes the cost is 12: a balance of 11 shows the
                        // shortfall, and a balance of 12 or more asks to confirm spending 12. With
                        // 0 or 1 upvote the cost is 0 and a plain delete confirmation appears
                        // instead.
                        int mPostUpvote = aryPosts.get(mPosition).upVoteAmount;
                        String mPosterPrivateBalance = aryPosts.get(mPosition).userModel.available_PRB;
                        if (Integer.parseInt(mPosterPrivateBalance) < (mPostUpvote / 2)) {
                            final String message = getString(R.string.insufficient_prb_for_deleting) + (mPostUpvote / 2) + " " + getString(R.string.pib);
                            // Each of the three dialogs opens 500 ms after the sheet's item click.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    AlertVerticalDialog alertVerticalDialog = new AlertVerticalDialog(
                                            Setting_Promotions_Activity.this, null, message, null,
                                            getString(R.string.cancel), R.color.colorMain, R.color.colorMain) {
                                        @Override
                                        public void onClickButton(int index) {
                                            dismiss();
                                        }
                                    };

                                    if (alertVerticalDialog.getWindow() != null) {
                                        alertVerticalDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                    }

                                    alertVerticalDialog.show();

                                }
                            }, 500);
                        } else if ((mPostUpvote / 2) == 0) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    AlertHorizontalDialog dialog = new AlertHorizontalDialog(Setting_Promotions_Activity.this, null, getString(R.string.delete_post), getString(R.string.cancel), getString(R.string.delete), R.color.colorMain, R.color.colorMain) {
                                        @Override
                                        public void onClickButton(int index) {
                                            if (index == 1) {
                                                deletePost();
                                            }

                                            dismiss();
                                        }
                                    };

                                    if (dialog.getWindow() != null) {
                                        dialog.getWindow().setBackgroundDrawable(
                                                new ColorDrawable(Color.TRANSPARENT));
                                    }

                                    dialog.show();
                                    dialog.setCancelable(true);
                                }
                            }, 500);
                        } else {
                            final String realAmount = getString(R.string.consume) + " " + (mPostUpvote / 2) + " " + getString(R.string.prb);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    AlertHorizontalDialog dialog = new AlertHorizontalDialog(Setting_Promotions_Activity.this, getString(R.string.delete_post), realAmount, getString(R.string.cancel), getString(R.string.delete), R.color.colorMain, R.color.colorMain) {
                                        @Override
                                        public void onClickButton(int index) {
                                            if (index == 1) {
                                                deletePost();
                                            }

                                            dismiss();
                                        }
                                    };

                                    if (dialog.getWindow() != null) {
                                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                    }

                                    dialog.show();
                                }
                            }, 500);
                        }
                        break;
                }
            }
        });

        mAlertView.show();
        mAlertView.setCancelable(true);
    }


    /**
     * Sheet for another user's post. Positions 0 and 1 share or copy the link built from the post
     * uuid, while the Report and Mute buttons, given in the second array, arrive as positions 3
     * and 4.
     */
    public void onClickMoreOtherPostAction(PostsModel model) {
        mAlertView = new AlertView(null, null, getString(R.string.cancel),
                new String[]{getString(R.string.share), getString(R.string.copy_link), getString(R.string.turn_on_post_notification)},
                new String[]{getString(R.string.report), getString(R.string.mute)}, this, AlertView.Style.ActionSheet,
                new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                        switch (position) {
                            case 0:
                                String postUrl = String.format("https://social.example/share.html?postid=%s", model.uuid);
                                Utility.shareTextAction(Setting_Promotions_Activity.this, postUrl, getString(R.string.pibble), getString(R.string.share_via));
                                break;

                            case 1:
                                postUrl = String.format("https://social.example/share.html?postid=%s", model.uuid);
                                // Copies the link as plain text labelled "url"; nothing is copied
                                // when the clipboard service is unavailable.
                                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                ClipData clipData = ClipData.newPlainText("url", postUrl);
                                if (clipboardManager != null) {
                                    clipboardManager.setPrimaryClip(clipData);
                                }
                                break;

                            case 3:
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        selectReportAction(mPosition);
                                    }
                                }, 500);

                                break;

                            case 4:
                                String left = getString(R.string.cancel);
                                String right = getString(R.string.mute_posts);
                                final String message = getString(R.string.unmute_message);
                                // The title names the author of the post at mPosition; confirming
                                // with button 1 calls postUserMute for that post.
                                final String title = getString(R.string.mute) + " " + aryPosts.get(mPosition).userModel.username + " ?";
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        AlertHorizontalDialog alertHorizontalDialog = new AlertHorizontalDialog(Setting_Promotions_Activity.this, title, message, left, right, R.color.colorMain, R.color.colorMain) {
                                            @Override
                                            public void onClickButton(int index) {
                                                if (index == 1) {
                                                    postUserMute(mPosition);
                                                }

                                                dismiss();
                                            }
                                        };

                                        if (alertHorizontalDialog.getWindow() != null) {
                                            alertHorizontalDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                        }

                                        alertHorizontalDialog.show();

                                    }
                                }, 500);

                                break;
                        }
                    }
                });

        mAlertView.show();
        mAlertView.setCancelable(true);
    }

    /**
     * Reacts to changes that other screens report through static flags in Constants.
     * isImageLongClicked is reset first so a long click can open the image viewer again.
     */
    @Override
    protected void onResume() {
        super.onResume();

        isImageLongClicked = true;

        // One of the branches below runs per reported change, checked in this order: a report, a
        // created goods order, otherwise a refetch of the post at mPosition.
        if (Constants.g_isChanged) {
            Constants.g_isChanged = false;

            if (Constants.isReported) {
                Constants.isReported = false;
                final ActionStatusDialog dialog = new ActionStatusDialog(this, getString(R.string.reported));
                if (dialog.getWindow() != null) {
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }

                dialog.show();

                // After 1.3 s the reported post is removed from both lists and, in the two copying
                // modes, from the source screen's static list at the same index when that list is
                // long enough. The global flag is set again so other screens that read it also see
                // a change.
                new Handler().postDelayed(() -> {
                    dialog.dismiss();
                    aryPosts.remove(mPosition);
                    aryAniCommented.remove(mPosition);

                    switch (activityType) {
                        case "Posts":
                            if (Profile_Second_Fragment.aryPublicPosts.size() > mPosition) Profile_Second_Fragment.aryPublicPosts.remove(mPosition);
                            break;

                        case "discover_detail":
                            if (Discover_ItemDetail_Activity.aryPublicPosts.size() > mPosition) Discover_ItemDetail_Activity.aryPublicPosts.remove(mPosition);
                            break;
                    }

                    postsListAdapter.notifyItemRemoved(mPosition);
                    Constants.g_isChanged = true;
                }, 1300);

            } else if (Constants.isGoodsOrderCreated) {
                Constants.isGoodsOrderCreated = false;

                AlertVerticalDialog alertVerticalDialog = new AlertVerticalDialog(this, getString(R.string.thank_you), getString(R.string.payment_successfull), null, getString(R.string.ok), R.color.colorMain, R.color.colorMain) {
                    @Override
                    public void onClickButton(int index) {
                        // Refetches the post at mPosition when OK is pressed, provided that index
                        // still exists.
                        if (aryPosts != null && aryPosts.size() > mPosition) {
                            getSelectPosts(aryPosts.get(mPosition).id);
                        }
                        dismiss();
                    }
                };

                if (alertVerticalDialog.getWindow() != null) {
                    alertVerticalDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }

                alertVerticalDialog.show();

            } else {
                // The global flag was cleared above, so parseSelectPost takes its normal replace
                // branch for this reply unless another screen sets the flag in between. Nothing is
                // fetched when the list has no entry at mPosition, for example when it is empty.
                if (aryPosts != null && aryPosts.size() > mPosition) getSelectPosts(aryPosts.get(mPosition).id);
            }
        }
    }

    /**
     * Closes an open action sheet first; only a press with no sheet showing leaves the screen,
     * with the closing animation.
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
        } else if (view == linear_createCommerce) {
            // Sets the global destination "commerce" and a fresh Home_MainFeed_Params before the
            // photo picker opens.
            Constants.g_director = "commerce";
            Utility.mainFeedParams = new Home_MainFeed_Params();
            startActivity(new Intent(this, PhotoPickerActivity.class));
            overridePendingTransition(R.anim.top_in, R.anim.top_out);
        }
    }

    /**
     * Dispatches a reply that came to this activity. With a live token it is a normal reply,
     * handled by requestType; otherwise the reply is taken to be a token refresh, the token is
     * saved, and the request named by requestType is sent again with the arguments stored in
     * fields.
     */
    @Override
    public void succeeded(JSONObject responseObject) {
        hideHUD();

        if (Utility.isLifeToken(this)) {
            switch (requestType) {
                case REQUEST_GET_USER_POSTS:
                case REQUEST_GET_FUNDING_POSTS:
                case REQUEST_GET_PROMOTION_POSTS:
                case REQUEST_GET_TAG_POSTS:
                    parsePostsArray(responseObject);
                    break;

                case REQUEST_GET_USERS_UPVOTE:
                    parseUsersUpvote(responseObject);
                    break;

                case REQUEST_GET_SELECT_POST:
                    parseSelectPost(responseObject);
                    break;

                // Shows the "blocked" status for one second, then removes the post at mPosition
                // from both lists and from the source screen's static list, and sets the global
                // change flag.
                case REQUEST_POST_BLOCK_POST:
                    final ActionStatusDialog dialog = new ActionStatusDialog(this, getString(R.string.blocked));
                    if (dialog.getWindow() != null) {
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    }

                    dialog.show();

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();

                            aryPosts.remove(mPosition);
                            aryAniCommented.remove(mPosition);

                            switch (activityType) {
                                case "Posts":
                                    if (Profile_Second_Fragment.aryPublicPosts.size() > mPosition)
                                        Profile_Second_Fragment.aryPublicPosts.remove(mPosition);
                                    break;

                                case "discover_detail":
                                    if (Discover_ItemDetail_Activity.aryPublicPosts.size() > mPosition)
                                        Discover_ItemDetail_Activity.aryPublicPosts.remove(mPosition);
                                    break;
                            }

                            postsListAdapter.notifyDataSetChanged();
                            Constants.g_isChanged = true;
                        }
                    }, 1000);

                    break;

                // The mute was accepted, so every post by that author is removed after a short
                // status dialog.
                case REQUEST_POST_USER_MUTE:
                    removeMutedUserPost();
                    break;

                // Same removal flow as a block, with the "deleted" status; the removed entry is
                // the one at mPosition set by onClickMoreAction.
                case REQUEST_DELETE_POST:
                    final ActionStatusDialog status_dialog = new ActionStatusDialog(this, getString(R.string.deleted));
                    if (status_dialog.getWindow() != null) {
                        status_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    }

                    status_dialog.show();

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            status_dialog.dismiss();

                            aryPosts.remove(mPosition);
                            aryAniCommented.remove(mPosition);

                            switch (activityType) {
                                case "Posts":
                                    if (Profile_Second_Fragment.aryPublicPosts.size() > mPosition) {
                                        Profile_Second_Fragment.aryPublicPosts.remove(mPosition);
                                    }
                                    break;

                                case "discover_detail":
                                    if (Discover_ItemDetail_Activity.aryPublicPosts.size() > mPosition) {
                                        Discover_ItemDetail_Activity.aryPublicPosts.remove(mPosition);
                                    }
                                    break;
                            }

                            postsListAdapter.notifyDataSetChanged();
                            Constants.g_isChanged = true;
                        }
                    }, 1000);
                    break;

                // The paused or resumed promotion leaves the current tab's list right away, and
                // the empty view is shown if it was the last one.
                case REQUEST_PUT_PROMOTION_STATUE:
                    aryPosts.remove(mPosition);
                    aryAniCommented.remove(mPosition);

                    postsListAdapter.notifyDataSetChanged();

                    if (aryPosts.size() == 0) {
                        if (linear_empty.getVisibility() == View.GONE) {
                            linear_empty.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
            }
        } else {
            // Each replay calls the original sender again, which now sees a live token and sends
            // the real request. REQUEST_GET_USERS_UPVOTE has no replay case;
            // onClickUpvoteUserPopUp clears requestType before a refresh, so nothing is repeated
            // for it.
            Utility.saveRefreshToken(this, responseObject);

            switch (requestType) {
                case REQUEST_GET_USER_POSTS:
                    getUserPosts(realTimePage, realTimePagePer);
                    break;

                case REQUEST_GET_FUNDING_POSTS:
                    getFundingPosts(fundingAction, Integer.parseInt(realTimePage));
                    break;

                case REQUEST_GET_PROMOTION_POSTS:
                    getPromotionPosts(promotionAction, Integer.parseInt(realTimePage));
                    break;

                case REQUEST_PUT_PROMOTION_STATUE:
                    putPromotionStatue();
                    break;

                case REQUEST_GET_TAG_POSTS:
                    getTagPosts(realTimePostId, Integer.parseInt(realTimePage));
                    break;

                case REQUEST_PUT_COMMENT:
                    putComment(commentMessage, mPosition);
                    break;

                // Replays postUpvote with mPosition; the animation views stored by the earlier
                // double tap are reused.
                case REQUEST_POST_UPVOTE:
                    postUpvote(mPosition);
                    break;

                case REQUEST_GET_SELECT_POST:
                    getSelectPosts(realTimePostId);
                    break;

                case REQUEST_POST_FOLLOW_USER:
                    postFollowUser(mPosition);
                    break;

                case REQUEST_POST_FAVORITE:
                    postFavorite(isFavorite, mPosition);
                    break;

                case REQUEST_DELETE_PROMOTION:
                    deletePromotion();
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
            }
        }
    }

    /**
     * With a live token, a refused upvote is undone locally by clearing isUpVoted and taking the
     * 10 back. Status 403 also offers phone verification, other codes show the server message, and
     * any other request only shows the message. With an expired token the failure is reported as
     * offline.
     */
    @Override
    public void failed(String message, int statusCode) {
        hideHUD();

        if (Utility.isLifeToken(this)) {
            switch (requestType) {
                case REQUEST_POST_UPVOTE:
                    if (statusCode == 403) {
                        checkPhoneVerify();
                        PostsModel model1 = aryPosts.get(mPosition);
                        int currentUpvote = model1.upVoteAmount;
                        model1.isUpVoted = false;
                        // The guard keeps the count from going negative: 15 becomes 5, while 7
                        // stays 7.
                        if (currentUpvote >= 10)
                            model1.upVoteAmount = currentUpvote - 10;
                        aryPosts.set(mPosition, model1);
                    } else {
                        Utility.parseError(this, message);
                        PostsModel model1 = aryPosts.get(mPosition);
                        int currentUpvote = model1.upVoteAmount;
                        model1.isUpVoted = false;
                        if (currentUpvote >= 10)
                            model1.upVoteAmount = currentUpvote - 10;
                        aryPosts.set(mPosition, model1);
                    }

                    if (postsListAdapter != null) {
                        postsListAdapter.notifyDataSetChanged();
                    }
                    break;

                default:
                    Utility.parseError(this, message);
                    break;
            }
        } else {
            Utility.isNetworkOffline(this);
        }
    }

    @Override
    public void succeedGetArray(JSONArray responseArray) {
    }

    /**
     * Records a "profile_view" impression, with promotion id -1 when the post has no promotion,
     * and opens the author's profile by username and id.
     */
    @Override
    public void onClickUserAvatar(int position) {
        PostsModel model = aryPosts.get(position);
        int promotion_id = model.promotionModel != null ? model.promotionModel.id : -1;
        Utility.saveImpressionToSql(this, Utility.getImpressionFromPost(this, model.id, promotion_id, 0, "profile_view"));

        Intent intent = new Intent(this, Profile_First_Activity.class);
        intent.putExtra("username", aryPosts.get(position).userModel.username);
        intent.putExtra("userid", aryPosts.get(position).userModel.id);
        startActivity(intent);
        overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
    }

    /**
     * requestType and mPosition are set before the token check so that a refresh reply replays
     * postFollowUser for this same post.
     */
    @Override
    public void onClickFollow(int position) {
        mPosition = position;
        requestType = REQUEST_POST_FOLLOW_USER;

        PostsModel model = aryPosts.get(position);
        int promotion_id = model.promotionModel != null ? model.promotionModel.id : -1;
        Utility.saveImpressionToSql(this, Utility.getImpressionFromPost(this, model.id, promotion_id, 0, "following"));

        if (Utility.isLifeToken(this)) {
            postFollowUser(mPosition);
        } else {
            Utility.requestRefreshToken(this, this);
        }
    }

    /**
     * Picks the action sheet: the promotion and funding modes use their own sheets whoever wrote
     * the post; in other modes the author's id is compared with the stored user id to choose
     * between own-post and other-post actions. mPosition and mPostModel are set first because the
     * sheets' later steps read them.
     */
    @Override
    public void onClickMoreAction(int position) {
        mPosition = position;

        PostsModel model = aryPosts.get(position);
        int promotion_id = model.promotionModel != null ? model.promotionModel.id : -1;
        Utility.saveImpressionToSql(this, Utility.getImpressionFromPost(this, model.id, promotion_id, 0, "impression"));

        mPostModel = model;

        if (activityType.equals("type_promotions")) {
            onClickMorePromotionAction(mPostModel);
            return;
        }

        if (activityType.equals("type_funding")) {
            onclickMoreFundingAction(mPostModel);
            return;
        }

        if (model.userModel.id == Utility.getReadPref(this).getIntValue("id")) {
            onClickMoreMyPostAction(mPostModel);
        } else {
            onClickMoreOtherPostAction(mPostModel);
        }
    }

    /**
     * Picks the media URL and the "is_purchased" flag. With an invoice, status "accepted" gives
     * s3ld and true and any other status gives url and false. Without an invoice, another user's
     * post and an own post without commerce both give url and false, while an own commerce post
     * gives s3ld and true.
     */
    @Override
    public void onLongClickImageView(int postPosition, int imagePosition) {
        PostsModel model = aryPosts.get(postPosition);
        int promotion_id = model.promotionModel != null ? model.promotionModel.id : -1;
        Utility.saveImpressionToSql(this, Utility.getImpressionFromPost(this, model.id, promotion_id, 0, "collect"));

        String originalUrl;
        boolean isWatermarked = true;

        if (model.invoiceModel != null) {
            if (!model.invoiceModel.status.equals("accepted")) {
                originalUrl = model.aryMedia.get(imagePosition).url;
                isWatermarked = false;
            } else {
                originalUrl = model.aryMedia.get(imagePosition).s3ld;
            }
        } else if (model.userModel.id != Utility.getReadPref(this).getIntValue("id")) {
            originalUrl = model.aryMedia.get(imagePosition).url;
            isWatermarked = false;
        } else if (model.commerceModel == null) {
            originalUrl = model.aryMedia.get(imagePosition).url;
            isWatermarked = false;
        } else {
            originalUrl = model.aryMedia.get(imagePosition).s3ld;
        }

        // A medium wider than tall sets "is_rotate"; a square one does not.
        boolean isHorizontal = model.aryMedia.get(imagePosition).width > model.aryMedia.get(imagePosition).height;
        if (isImageLongClicked) {
            isImageLongClicked = false;

            Intent intent = new Intent(this, LongClickImageView_Activity.class);
            intent.putExtra("image_path", originalUrl);
            intent.putExtra("thumb_path", model.aryMedia.get(imagePosition).thumbnail);
            intent.putExtra("mime_type", model.aryMedia.get(imagePosition).mineType.equals("video/mp4"));
            intent.putExtra("media_width", model.aryMedia.get(imagePosition).width);
            intent.putExtra("media_height", model.aryMedia.get(imagePosition).height);
            intent.putExtra("is_purchased", isWatermarked);
            intent.putExtra("is_rotate", isHorizontal);
            intent.putExtra("original_width", model.aryMedia.get(imagePosition).originalWidth);
            intent.putExtra("original_height", model.aryMedia.get(imagePosition).originalHeight);
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    /**
     * Records an "up_vote" impression, the only one here whose fourth argument is 10, matching the
     * fixed amount postUpvote sends, and stores the adapter's animation container and params
     * before upvoting.
     */
    @Override
    public void onDoubleClickImageView(RelativeLayout relative_upvoteDone,
                                       LinearLayout.LayoutParams mUpvoteDoneDialogParams,
                                       int elementPosition) {
        PostsModel model = aryPosts.get(elementPosition);
        int promotion_id = model.promotionModel != null ? model.promotionModel.id : -1;
        Utility.saveImpressionToSql(this, Utility.getImpressionFromPost(this, model.id, promotion_id, 10, "up_vote"));

        this.relative_upvoteDone = relative_upvoteDone;
        this.mUpvoteDoneDialogParams = mUpvoteDoneDialogParams;
        postUpvote(elementPosition);
    }

    /**
     * mPosition is set so later steps that read it find this post.
     */
    @Override
    public void onClickCreatePromotion(int position) {
        mPosition = position;
        Utility.showCreatePromotionDialog(this, aryPosts.get(position), getSupportFragmentManager());
    }

    /**
     * A "site" destination opens the promotion's siteUrl in a web view dialog and records
     * "action_button_click"; any other destination opens the author's profile and records
     * "profile_view".
     */
    @Override
    public void onClickPromotionDetail(int position) {
        mPosition = position;

        PostsModel model = aryPosts.get(position);

        if (model.promotionModel.destination.equals("site")) {
            Utility.saveImpressionToSql(this, Utility.getImpressionFromPost(this, model.id, model.promotionModel.id, 0, "action_button_click"));

            Utility.showWebViewDialog(this, model.promotionModel.siteUrl, getSupportFragmentManager());
        } else {
            Utility.saveImpressionToSql(this, Utility.getImpressionFromPost(this, model.id, model.promotionModel.id, 0, "profile_view"));

            Intent intent = new Intent(this, Profile_First_Activity.class);
            intent.putExtra("username", model.userModel.username);
            intent.putExtra("userid", model.userModel.id);
            startActivity(intent);
            overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
        }
    }

    /**
     * The dialog flag is true only in the funding mode.
     */
    @Override
    public void onClickFunding(int position) {
        mPosition = position;
        Utility.showFundingDetailDialog(this, aryPosts.get(position), activityType.equals("type_funding"), getSupportFragmentManager());
    }

    /**
     * The owner sees the goods list. Another user gets the goods dialog when goodsOrderId is the
     * text "null", and otherwise a goods chat room with the author.
     */
    @Override
    public void OnClickGoods(int position) {
        mPosition = position;

        PostsModel postModel = aryPosts.get(position);

        if (postModel.userModel.id == Utility.getReadPref(this).getIntValue("id")) {
            Intent intent = new Intent(this, Chat_DigitalGoodsList_Activity.class);
            intent.putExtra("post_id", postModel.id);
            intent.putExtra("goods_title", postModel.goodsModel.title);
            startActivity(intent);
            overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
        } else {
            if (postModel.goodsModel.goodsOrderId.equals("null")) {
                Utility.showGoodsDialog(this, postModel, getSupportFragmentManager());
            } else {
                if (postModel.userModel.id != Utility.getReadPref(this).getIntValue("id")) {
                    Intent chatIntent = new Intent(this, Chat_ChatRoom_Activity.class);
                    chatIntent.putExtra("target", "HomepageFragment");
                    chatIntent.putExtra("type", "goods_ROOM");
                    chatIntent.putExtra("post_id", postModel.id);
                    chatIntent.putExtra("username", postModel.userModel.username);
                    startActivity(chatIntent);
                    overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
                }
            }
        }
    }

    /**
     * isMine comes from the adapter. For other users, an "accepted" invoice opens the digital
     * goods chat room with the author; a missing invoice or any other status opens the digital
     * goods dialog.
     */
    @Override
    public void OnClickDigitalGoods(int position, boolean isMine) {
        mPosition = position;

        PostsModel model = aryPosts.get(position);

        int promotion_id = model.promotionModel != null ? model.promotionModel.id : -1;
        Utility.saveImpressionToSql(this, Utility.getImpressionFromPost(this, model.id, promotion_id, 0, "action_button_click"));

        if (isMine) {
            Intent intent = new Intent(this, Chat_DigitalGoodsList_Activity.class);
            intent.putExtra("post_id", model.id);
            intent.putExtra("goods_title", model.commerceModel.name);
            startActivity(intent);
            overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
        } else {
            if (model.invoiceModel != null) {
                if (model.invoiceModel.status.equals("accepted")) {
                    String mi_username = aryPosts.get(position).userModel.username;

                    Intent intent = new Intent(this, Chat_ChatRoom_Activity.class);
                    intent.putExtra("target", "HomepageFragment");
                    intent.putExtra("type", "digital_goods_room");
                    intent.putExtra("post_id", model.id);
                    intent.putExtra("username", mi_username);
                    startActivity(intent);
                    overridePendingTransition(R.anim.trans_in, R.anim.trans_out);

                } else {
                    Utility.showDigitalGoodsDialog(this, imageLoader, model, getSupportFragmentManager());
                }
            } else {
                Utility.showDigitalGoodsDialog(this, imageLoader, model, getSupportFragmentManager());
            }
        }
    }

    /**
     * Opens the upvote amount screen with the post id, the promotion id or -1, and whether the
     * post is already upvoted.
     */
    @Override
    public void onClickUpVote(int position) {
        mPosition = position;

        PostsModel model = aryPosts.get(mPosition);
        int promotion_id = model.promotionModel != null ? model.promotionModel.id : -1;
        Utility.saveImpressionToSql(this, Utility.getImpressionFromPost(this, model.id, promotion_id, 0, "action_button_click"));

        Intent intent = new Intent(this, Upvote_SetAmountPost_Activity.class);
        intent.putExtra("post_id", model.id);
        intent.putExtra("promotion_id", promotion_id);
        intent.putExtra("upvote", model.isUpVoted);
        intent.putExtra("target", "users_posts_upvote");
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * value is the post index as text; non-numeric text makes Integer.parseInt throw
     * NumberFormatException. The first page of 10 voters is requested, and parseUsersUpvote may
     * ask again for all of them. On the refresh path requestType is cleared, so the refresh reply
     * replays nothing and the user has to tap again.
     */
    @Override
    public void onClickUpvoteUserPopUp(String value) {
        if (Utility.isLifeToken(this)) {
            mPosition = Integer.parseInt(value);
            String token = Utility.getReadPref(this).getStringValue("access_token");
            ServerRequest.getSharedServerRequest().getUpVotesOfPost(this, this, token, aryPosts.get(mPosition).id, 1, 10);
            requestType = REQUEST_GET_USERS_UPVOTE;
        } else {
            Utility.requestRefreshToken(this, this);
            requestType = "";
        }
    }

    /**
     * A post with an asking-help record opens its chat by that record's id; otherwise the dialog
     * to start one is shown.
     */
    @Override
    public void onClickAskingHelp(int position) {
        mPosition = position;

        PostsModel model = aryPosts.get(position);

        if (model.askingHelpModel != null) {
            Intent intent = new Intent(this, AskingHelp_Chat_Activity.class);
            intent.putExtra("id", model.askingHelpModel.id);
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        } else {
            Utility.showAskingHelpDialog(this, model, getSupportFragmentManager());
        }
    }

    /**
     * Stores the tap state and position before the token check so the replay after a refresh can
     * call postFavorite with the same values.
     */
    @Override
    public void onClickFavorite(boolean isFavorite, int position) {
        requestType = REQUEST_POST_FAVORITE;

        this.isFavorite = isFavorite;
        this.mPosition = position;

        PostsModel model = aryPosts.get(position);
        int promotion_id = model.promotionModel != null ? model.promotionModel.id : -1;
        Utility.saveImpressionToSql(this, Utility.getImpressionFromPost(this, model.id, promotion_id, 0, "action_button_click"));

        if (Utility.isLifeToken(this)) {
            postFavorite(isFavorite, mPosition);
        } else {
            Utility.requestRefreshToken(this, this);
        }
    }

    /**
     * Opens place details only when both coordinates are non-empty and not the text "null"; a post
     * without a place, or with either coordinate missing, ignores the tap.
     */
    @Override
    public void onClickPlace(int position) {
        mPosition = position;

        PostsModel model = aryPosts.get(position);

        if (model.placeModel == null) return;

        if (!model.placeModel.lng.equals("") && !model.placeModel.lng.equals("null") && !model.placeModel.lat.equals("") && !model.placeModel.lat.equals("null")) {
            Intent intent = new Intent(this, Discover_PlaceDetails_Activity.class);
            intent.putExtra("place_title", model.placeModel.description);
            intent.putExtra("lat", model.placeModel.lat);
            intent.putExtra("lng", model.placeModel.lng);
            startActivity(intent);
            overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
        }
    }

    /**
     * Records a "tag" impression and opens the tag's detail screen with the tag passed through
     * Utility.getStringWithoutFirstCharacter and the id of the post it was tapped on.
     */
    @Override
    public void onClickTag(String tag, int position) {

        PostsModel model = aryPosts.get(position);
        int promotion_id = model.promotionModel != null ? model.promotionModel.id : -1;
        Utility.saveImpressionToSql(this, Utility.getImpressionFromPost(this, model.id, promotion_id, 0, "tag"));

        Intent intent = new Intent(this, Discover_ItemDetail_Activity.class);
        intent.putExtra("item_title", Utility.getStringWithoutFirstCharacter(tag));
        intent.putExtra("item_post_id", aryPosts.get(position).id);
        startActivity(intent);
        overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
    }

    /**
     * Opens the comments screen with the post's caption, author, creation time and comment count;
     * if that screen sets the global change flag, onResume refetches the post at mPosition on
     * return.
     */
    @Override
    public void onClickViewAllComment(int position, boolean isKeyboardShow) {
        mPosition = position;

        PostsModel model = aryPosts.get(position);
        int promotion_id = model.promotionModel != null ? model.promotionModel.id : -1;
        Utility.saveImpressionToSql(this, Utility.getImpressionFromPost(this, model.id, promotion_id, 0, "action_button_click"));

        Intent intent = new Intent(this, Comment_Activity.class);
        intent.putExtra("post_id", model.id);
        intent.putExtra("post_description", model.caption);
        intent.putExtra("post_userAvatar", model.userModel.avatar);
        intent.putExtra("post_username", model.userModel.username);
        intent.putExtra("post_Created", model.createdAt);
        intent.putExtra("keyboard_status", isKeyboardShow);
        intent.putExtra("post_userAvatarTemp", model.userModel.avatarTemp);
        intent.putExtra("post_comment_count", model.commentsCount);
        startActivity(intent);
        overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
    }

    /**
     * Marks the comment animation as played for this post; the flag survives reloads because
     * parsePostsArray and parseSelectPost copy it back into isAnimated.
     */
    @Override
    public void onAnimationComment(int position) {
        aryAniCommented.set(position, 1);
        postsListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClickCommentUserAvatar(UserModel modelUser) {
        Intent intent = new Intent(this, Profile_First_Activity.class);
        intent.putExtra("username", modelUser.username);
        intent.putExtra("userid", modelUser.id);
        startActivity(intent);
        overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
    }

    /**
     * Adds the comment to the list first and then sends it. After a token refresh the replay calls
     * putComment only, so the comment is not added to the list twice.
     */
    @Override
    public void onClickSendComment(String message, int position) {
        requestType = REQUEST_PUT_COMMENT;
        mPosition = position;
        commentMessage = message;
        addComment(commentMessage, mPosition);

        PostsModel model = aryPosts.get(position);
        int promotion_id = model.promotionModel != null ? model.promotionModel.id : -1;
        Utility.saveImpressionToSql(this, Utility.getImpressionFromPost(this, model.id, promotion_id, 0, "comment"));

        if (Utility.isLifeToken(this)) {
            putComment(commentMessage, mPosition);
        } else {
            Utility.requestRefreshToken(this, this);
        }
    }

    @Override
    public void onHideKeyboard() {
        Utility.dismissKeyboard(this);
    }

    @Override
    public void onHideWallet() {
    }
}
