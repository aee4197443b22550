/*
 * Runs the home feed screen. It loads paged posts from a switchable endpoint into a ListView,
 * inserts promotion posts into each page, and handles the actions a post card reports back, such
 * as upvote, follow, favorite, comment, mute, block, delete and purchase. When a view is created,
 * a chain of requests runs, each started from the reply to the one before: event info, then unread
 * counts, then page 1, then promotions. Most server calls reply through succeeded() and failed(),
 * which branch on the shared requestType field. Feed pages use their own listener, and promotions
 * arrive in success(). Actions on a single post keep their target index in mPosition, so that
 * index has to stay valid until the reply arrives.
 */
package com.star.pibbledev.main_A_home;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.baoyz.widget.PullRefreshLayout;
import com.bigkoo.alertview.AlertView;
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
import com.star.pibbledev.event.EventStarbucksActivity;
import com.star.pibbledev.main_A_home.asking.AskingHelpChatActivity;
import com.star.pibbledev.main_A_home.comments.CommentActivity;
import com.star.pibbledev.main_A_home.editPost.EditPostActivity;
import com.star.pibbledev.main_A_home.imageDetail.LongClickImageViewActivity;
import com.star.pibbledev.main_A_home.missionGroup.MissionBannerWebActivity;
import com.star.pibbledev.main_A_home.missionGroup.MissionLeaderBoardActivity;
import com.star.pibbledev.main_A_home.missionGroup.MissionLeaderBoardListener;
import com.star.pibbledev.main_A_home.report.ReportActivity;
import com.star.pibbledev.main_A_home.topGroup.TopLeaderBoardActivity;
import com.star.pibbledev.main_A_home.topGroup.TopLeaderBoardLinearLayout;
import com.star.pibbledev.main_A_home.topGroup.TopLeaderBoardListener;
import com.star.pibbledev.main_A_home.upvote.UpvoteSetAmountPostActivity;
import com.star.pibbledev.main_B_discover.fragment.DiscoverItemDetailFragment;
import com.star.pibbledev.main_B_discover.fragment.DiscoverPlaceDetailsFragment;
import com.star.pibbledev.main_C_add.createPost.mediaPicker.helper.PostMediaHelper;
import com.star.pibbledev.main_D_profile.fragment.ProfileFirstFragment;
import com.star.pibbledev.post.PostListActivity;
import com.star.pibbledev.services.global.Constants;
import com.star.pibbledev.services.global.ParseUtility;
import com.star.pibbledev.services.global.StringFormatter;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.global.customView.alertview.ActionStatusDialog;
import com.star.pibbledev.services.global.customView.alertview.AlertHorizontalDialog;
import com.star.pibbledev.services.global.customView.alertview.AlertVerticalDialog;
import com.star.pibbledev.services.global.customView.alertview.UpvoteDoneDialog;
import com.star.pibbledev.services.global.customView.videoview.VideoView;
import com.star.pibbledev.services.global.model.CommentsModel;
import com.star.pibbledev.services.global.model.EventNotiBannerModel;
import com.star.pibbledev.services.global.model.ImpressionModel;
import com.star.pibbledev.services.global.model.MediaModel;
import com.star.pibbledev.services.global.model.PostsModel;
import com.star.pibbledev.services.global.model.UpvoteUsersModel;
import com.star.pibbledev.services.global.model.UserModel;
import com.star.pibbledev.services.network.BackendAPI;
import com.star.pibbledev.services.network.PromoRequestListener;
import com.star.pibbledev.services.network.RequestListener;
import com.star.pibbledev.services.network.ServerRequest;
import com.star.pibbledev.utils.MLog;
import com.star.pibbledev.utils.Utils;
import com.star.pibbledev.wallet.H_PinCode.WalletPinCodeRegisterActivity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance is the listener for almost everything on this screen. It receives server replies as
 * RequestListener, promotion replies as PromoRequestListener, card actions from the list adapter
 * as HomeMainFeedListener, header taps as OnClickListener, and banner or mission taps through the
 * two leader-board listener interfaces.
 */
public class HomeMainFeedFragment extends BaseFragment
        implements RequestListener, PromoRequestListener, HomeMainFeedListener,
        View.OnClickListener, TopLeaderBoardListener, MissionLeaderBoardListener {

    /**
     * Prefixes every log line and is passed to ParseUtility.postModel as its tag. It is also the
     * "target" extra sent to the chat room, as a literal with the same text.
     */
    public static final String TAG = "pbbHomeMainFeedFragment";
    /**
     * Request-type tags stored in requestType. succeeded(), failed() and the replay after a token
     * refresh all switch on these exact strings, so each tag must stay distinct from the others.
     */
    private static final String REQUEST_GET_EVENT_INFO = "request_get_event_info";
    private static final String REQUEST_GET_UNREAD_MESSAGE_COUNT = "request_get_unread_messages";
    private static final String REQUEST_GET_UNREAD_MESSAGE_COUNT_RESUME = "request_get_unread_messages_resume";
    private static final String REQUEST_GET_ALL_POSTS = "request_get_all_posts";
    private static final String REQUEST_GET_POST_FROM_ID = "request_get_post_from_id";
    private static final String REQUEST_GET_UPVOTE_OF_POST = "request_get_upvote_of_post";
    private static final String REQUEST_DELETE_POST = "request_delete_post";
    private static final String REQUEST_POST_UPVOTE = "request_post_upvote";
    private static final String REQUEST_POST_FAVORITE_POST = "request_post_favorite_post";
    private static final String REQUEST_POST_BLOCK_POST = "request_post_block_post";
    private static final String REQUEST_GET_USER_UPVOTE_LIMIT = "request_get_user_upvote_limit";
    private static final String REQUEST_GET_BALANCES = "request_get_balances";
    private static final String REQUEST_PUT_COMMENT_POST = "request_put_comment_post";
    private static final String REQUEST_POST_USER_FOLLOW = "request_post_user_follow";
    private static final String REQUEST_POST_USER_MUTE = "request_post_user_mute";
    /**
     * Holds the type of the most recent request (of a feed page only while its token is refreshed,
     * see postsListener). succeeded(), failed(String, int) and
     * succeedGetArray() all branch on it, and the token-refresh path uses it to pick the request
     * to repeat.
     */
    private String requestType = "";

    /**
     * Answers the feed pages, which leave requestType alone unless a token refresh is needed, so a
     * page and a follow, upvote or comment in flight together each get their own reply.
     */
    private final RequestListener postsListener = new RequestListener() {
        @Override
        public void succeeded(JSONObject objResult) {
            hideHUD();
            pullRefreshLayout.setRefreshing(false);
            parseAllPosts(objResult);
        }

        @Override
        public void succeedGetArray(JSONArray objResult) {
        }

        @Override
        public void failed(String strError, int errorCode) {
            hideHUD();
            pullRefreshLayout.setRefreshing(false);
            if (isLoading) {
                isLoading = false;
                mPage -= 1;
            }
            Utility.parseError((AppCompatActivity) mContext, strError);
        }
    };
    /**
     * Holds the feed page that getAllPosts asked for last. onScroll, the promotion insertion and
     * the token-refresh replay all read it.
     */
    int mPage;
    /**
     * The page size getUpVotesOfPost asked for last, kept apart from the feed's mPage for the
     * token-refresh replay.
     */
    int mUpvotePerPage;
    /**
     * Feed content in display order, with the promotion posts already inserted. Every position the
     * adapter reports and every value of mPosition indexes into this list.
     */
    ArrayList<PostsModel> aryPosts = new ArrayList<>();
    /**
     * Kept parallel to aryPosts: each add or remove on one list is repeated on the other at the
     * same index, so index i of both lists describes one post. onAnimationComment stores 1, and
     * the parsers copy a 1 into PostsModel.isAnimated when they rebuild or add posts.
     */
    ArrayList<Integer> aryAniCommented = new ArrayList<>(); //  0:not animation, 1: run animation
    /**
     * Upvoters of the post at mPosition. parseUpvoteOfPost clears and refills it before the
     * upvoter dialog opens.
     */
    ArrayList<UpvoteUsersModel> aryUsersUpvote = new ArrayList<>();
    /**
     * Built once per view in onCreateView. After every change to aryPosts or aryAniCommented, the
     * code calls notifyDataSetChanged so the list redraws.
     */
    HomeMainFeedPostListAdapter mainFeedPostListAdapter;
    /**
     * True from a scroll-triggered next-page request until its promotion reply reaches success().
     * An empty page or a failed page also clears it. onScroll starts no further load while it is
     * set.
     */
    boolean isLoading;
    /**
     * Number of pages reported in the pagination of the last non-empty page. It starts at 0, so
     * onScroll cannot start a load before page 1 has answered, because the check mPage <
     * totalPageCount fails.
     */
    int totalPageCount;
    /**
     * Feed endpoint used by getAllPosts. The category callbacks switch it between one category
     * endpoint and BackendAPI.allPost.
     */
    String severURL;
    /**
     * Layout params and container from the last double-tapped card. postUpvote uses both to place
     * the upvote animation, and it sends nothing while either one is null.
     */
    private LinearLayout.LayoutParams mUpvoteDoneDialogParams;
    RelativeLayout relative_upvoteDone;
    RelativeLayout relative_wallet;
    RelativeLayout relative_message;
    TextView tv_pibble;
    TextView txt_upvote;
    TextView txt_progress;
    TextView txt_walletNum;
    TextView txt_messageNum;
    TextView txt_pib;
    TextView txt_btc;
    TextView txt_eth;
    TextView txt_prb;
    TextView txt_pgb;
    ProgressBar view_progress;
    LinearLayout linear_progress;
    LinearLayout linear_progressTab;
    LinearLayout linear_pibble;
    LinearLayout linear_notiEvent;
    /**
     * Drop-down wallet panel under the header. Constants.isWalletAnimation records whether it is
     * open, and hideWallet closes it with a zoom animation.
     */
    LinearLayout linear_topWallet;
    /**
     * Every reply path stops this spinner, whether the request succeeded or failed, and whether
     * the reply came through postsListener or through this fragment.
     */
    PullRefreshLayout pullRefreshLayout;
    /**
     * The header count of this list shifts adapter positions once the event banner is added.
     * onScrollStateChanged subtracts it before indexing aryPosts.
     */
    ListView list_post;
    ImageView img_notiEvent;
    ImageButton img_rank;
    Button btn_Wallet;

    /**
     * Index into aryPosts of the post that the current action targets. Card callbacks set it
     * before a request is sent. Replies, the replay after a token refresh and the delayed removals
     * read it later, so it must still point at the same post when they run.
     */
    int mPosition;
    /**
     * Text of the last comment sent. addComment appends it after the server accepts it, and the
     * token-refresh replay sends it again.
     */
    String commentMessage;
    Context mContext;
    /**
     * Latest event of each type from parseEventInfo. Each is null until the event list has
     * answered, and the show methods skip an event that is null or has no url.
     */
    EventNotiBannerModel notiEvent;
    EventNotiBannerModel bannerEvent;
    EventNotiBannerModel popupEvent;
    /**
     * Static, so the popup is shown at most once while the process lives, even across new fragment
     * instances. It is also set when the user chose to hide the popup for today.
     */
    static boolean shownPopupEvent;
    /**
     * Instance field, so a view recreated for the same fragment skips the event request and starts
     * the chain at the unread count. Both the success and the failure of the event request clear
     * it.
     */
    boolean needsRequestEvent = true;
    /**
     * Favorite state the last favorite request started from, kept so that the token-refresh replay
     * sends the same add or delete.
     */
    boolean isFavorite;
    /**
     * Back-navigation flags read from the arguments. They are forwarded to each fragment this one
     * opens, and to DashboardFragment.setBottomBarIconClicked on resume.
     */
    boolean bHome;
    boolean bDiscover;
    boolean bProfile;
    boolean bAI;

    /**
     * Set by listviewScrollToTop. While it is set, onScroll keeps asking for a fast scroll to row
     * 0 until row 0 is first, then clears it.
     */
    boolean isScrolledTop;
    ImageLoader imageLoader;
    /**
     * Main-thread handler of the upload-progress poller. onDestroyView removes its callbacks so
     * that the poller does not outlive its view.
     */
    private Handler progressHandler;

    //----------------------------------------------------------------------------------------------------------------//
    //  life Cycle
    //----------------------------------------------------------------------------------------------------------------//
    void setPagerUserInputEnabled(boolean enable) {
        // Whatever enable says, swiping on the shared home pager is switched off, and the argument
        // only reaches the log. A null pager is skipped.
        if (DashboardActivity.viewPager_home == null)
            return;
        MLog.h(TAG + ", setPagerUserInputEnabled... enable=" + enable +
                ", but force set Globals.DefaultMainPagerUserInputEnabled=false");
        //  force set Globals.DefaultMainPagerUserInputEnabled false
        DashboardActivity.viewPager_home.setUserInputEnabled(false);
    }

    /**
     * Binds the views, styles the header for the server type, starts the startup request chain,
     * installs the refresh and scroll listeners, and starts the 100 ms progress poller when a
     * media post is pending.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_home_mainfeed, container, false);
        // Later code casts mContext to Activity, to AppCompatActivity and, in the scroll listener,
        // to DashboardActivity, so the host activity must be a DashboardActivity.
        mContext = getActivity();

        Utility.dismissTouch(view.findViewById(R.id.list_post));

        linear_pibble = view.findViewById(R.id.linear_pibble);
        linear_pibble.setOnClickListener(this);
        linear_progress = view.findViewById(R.id.linear_progress);
        // Both upload rows start hidden. Only the progress poller shows them, and only while
        // Constants.g_isPostedMedia is set.
        linear_progress.setVisibility(View.GONE);
        linear_progressTab = view.findViewById(R.id.linear_progressTab);
        linear_progressTab.setOnClickListener(this);
        linear_progressTab.setVisibility(View.GONE);

        linear_topWallet = view.findViewById(R.id.linear_topWallet);
        // A new view's wallet panel starts hidden, also when the panel of the view before was open.
        Constants.isWalletAnimation = false;
        tv_pibble = view.findViewById(R.id.tv_pibble);
        // The header label is red for the DEV server and green for CUSTOM, each showing "@" plus
        // the server type. Any other server type shows a blue label only in developer mode.
        // Developer mode adds " +DLP+" to the label text in every case.
        if (Utils.guardNull(BackendAPI.serverType).equals("DEV")) {
            linear_pibble.setBackgroundColor(Color.RED);
            tv_pibble.setText("@" + BackendAPI.serverType + (Globals.isDeveloperMode ? " +DLP+" : ""));
            tv_pibble.setVisibility(View.VISIBLE);
        } else if (Utils.guardNull(BackendAPI.serverType).equals("CUSTOM")) {
            linear_pibble.setBackgroundColor(Color.GREEN);
            tv_pibble.setText("@" + BackendAPI.serverType + (Globals.isDeveloperMode ? " +DLP+" : ""));
            tv_pibble.setVisibility(View.VISIBLE);
        } else {
            if (Globals.isDeveloperMode) {
                linear_pibble.setBackgroundColor(Color.BLUE);
                tv_pibble.setText(" +DLP+");
                tv_pibble.setVisibility(View.VISIBLE);
            } else {
                tv_pibble.setVisibility(View.GONE);
            }
        }
        // Developer mode also shows a long toast each time this view is created.
        if (Globals.isDeveloperMode)
            PibbleApplication.showToast("개발자모드입니다!!!", Toast.LENGTH_LONG);

        img_rank = view.findViewById(R.id.img_rank);
        img_rank.setOnClickListener(this);
        relative_message = view.findViewById(R.id.relative_message);
        relative_message.setOnClickListener(this);
        relative_wallet = view.findViewById(R.id.relative_wallet);
        relative_wallet.setOnClickListener(this);

        // Both badges stay hidden until parseBadgeNumber reads a count above zero.
        txt_messageNum = view.findViewById(R.id.txt_messageNum);
        txt_messageNum.setVisibility(View.GONE);
        txt_walletNum = view.findViewById(R.id.txt_walletNum);
        txt_walletNum.setVisibility(View.GONE);

        txt_progress = view.findViewById(R.id.txt_progress);
        txt_upvote = view.findViewById(R.id.txt_upvote);
        txt_prb = view.findViewById(R.id.txt_prb);
        txt_pgb = view.findViewById(R.id.txt_pgb);
        txt_pib = view.findViewById(R.id.txt_pib);
        txt_eth = view.findViewById(R.id.txt_eth);
        txt_btc = view.findViewById(R.id.txt_btc);

        linear_notiEvent = view.findViewById(R.id.linear_notiEvent);
        linear_notiEvent.setOnClickListener(this);
        linear_notiEvent.setVisibility(View.GONE);
        img_notiEvent = view.findViewById(R.id.img_notiEvent);
        img_notiEvent.setOnClickListener(this);

        view_progress = view.findViewById(R.id.view_progress);
        pullRefreshLayout = view.findViewById(R.id.pullRefreshLayout);
        list_post = view.findViewById(R.id.list_post);
        btn_Wallet = view.findViewById(R.id.btn_Wallet);
        btn_Wallet.setOnClickListener(this);

        imageLoader = ImageLoader.getInstance();

        // Every new view starts on the unfiltered feed, whatever category was selected before.
        severURL = BackendAPI.allPost;
        // requireArguments throws if the fragment has no arguments bundle. A missing key only
        // reads as false.
        bHome = requireArguments().getBoolean("back_home");
        bDiscover = requireArguments().getBoolean("back_discover");
        bProfile = requireArguments().getBoolean("back_profile");
        bAI = requireArguments().getBoolean("back_ai");

        //  home main feed 가 최조 구동됨을 알림
        Constants.isOnCreateDone = false;

        // On the first view of this instance, the chain starts at the event list. Later views
        // start at the unread count, whose reply then loads page 1.
        if (needsRequestEvent) {
            //  여기에서 event info 로딩후에 notification 이 있으면 표시하고,
            //  다음으로 unread_messages_count 를 호출하고, 그 다음으로 all post 콜을 한다.
            getEventInfo();
        } else {
            getUnreadAllMessage(REQUEST_GET_UNREAD_MESSAGE_COUNT);
        }

        //  setup pull refresh layout
        pullRefreshLayout.setRefreshStyle(PullRefreshLayout.STYLE_SMARTISAN);
        pullRefreshLayout.setColor(Color.LTGRAY);
        // Pulling down reloads page 1 and closes the wallet panel. The old rows stay visible until
        // parseAllPosts clears them.
        pullRefreshLayout.setOnRefreshListener(new PullRefreshListener());

        // The fragment passes itself as the card listener, so each tap, double tap and long tap on
        // a card comes back to the callbacks below with the card's position.
        mainFeedPostListAdapter = new HomeMainFeedPostListAdapter(mContext, aryPosts, aryAniCommented, this, imageLoader);
        list_post.setAdapter(mainFeedPostListAdapter);
        // Doubling the platform scroll friction makes a fling slow down and stop sooner.
        list_post.setFriction(ViewConfiguration.getScrollFriction() * 2);
        list_post.setOnScrollListener(new ListViewListener());

        // The poller runs only if an upload was flagged when this view was created. Each tick
        // reads the shared progress value and chooses one of three branches: error, complete or
        // still running.
        if (Constants.g_isPostedMedia) {
            final Handler handler = new Handler(Looper.getMainLooper());
            progressHandler = handler;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The bar is updated on every tick, before the branch is chosen.
                    view_progress.setProgress(Constants.g_progressValue);
                    // The 404 branch handles a failed upload. It shows g_postError when present,
                    // hides both rows, clears the upload flag and resets the value. Because it
                    // does not post again, the loop ends.
                    if (Constants.g_progressValue == 404) {
                        //  error
                        if (Constants.g_postError != null && Constants.g_postError.length() > 0) {
                            try {
                                Utility.parseError((AppCompatActivity) mContext, Constants.g_postError);
                            } catch (Exception ignore) { }
                        }
                        linear_progress.setVisibility(View.GONE);
                        linear_progressTab.setVisibility(View.GONE);
                        Constants.g_isPostedMedia = false;
                        handler.removeCallbacks(this);
                        Constants.g_progressValue = 0;
                    } else if (Constants.g_progressValue == Constants.ProgressCompleteValue) {
                        //  success
                        Constants.g_isPostedMedia = false;
                        handler.removeCallbacks(this);
                        Constants.g_progressValue = 0;
                        txt_progress.setText(R.string.posting_completed);
                        if (linear_progressTab.getVisibility() == View.GONE)
                            linear_progressTab.setVisibility(View.VISIBLE);
                        if (linear_progress.getVisibility() == View.GONE)
                            linear_progress.setVisibility(View.VISIBLE);
                    } else {
                        if (linear_progress.getVisibility() == View.GONE) {
                            linear_progress.setVisibility(View.VISIBLE);
                            txt_progress.setText(R.string.progressing_to_post);
                        }
                        if (linear_progressTab.getVisibility() == View.VISIBLE)
                            linear_progressTab.setVisibility(View.GONE);
                        // The poller itself raises the shared value by one per tick while it is
                        // below 128, so it never pushes the value past 128.
                        if (Constants.g_progressValue < 128)
                            Constants.g_progressValue += 1;
                        handler.postDelayed(this, 100);
                    }
                }
            }, 100);
        }
        return view;
    }

    /**
     * Clears both parallel lists together and redraws the list. It leaves mPage alone, so every
     * caller follows it with getAllPosts(1).
     */
    private void resetPostList(String caller) {
        MLog.h(TAG + ", resetPostList... caller=" + caller);
        if (this.aryPosts != null)
            this.aryPosts.clear();
        if (this.aryAniCommented != null)
            this.aryAniCommented.clear();
        if (this.mainFeedPostListAdapter != null)
            this.mainFeedPostListAdapter.notifyDataSetChanged();
    }

    /**
     * Starts the scroll to the top and sets isScrolledTop, which makes onScroll keep forcing the
     * list to row 0 until the list gets there.
     */
    public void listviewScrollToTop() {
        if (this.list_post == null)
            return;
        isScrolledTop = true;
        this.list_post.smoothScrollToPosition(0);
    }

    /**
     * Only an open panel is animated and hidden. Scroll changes, a pull refresh, the wallet toggle
     * and the wallet button all call this method.
     */
    public void hideWallet() {
        if (linear_topWallet.getVisibility() == View.VISIBLE) {
            Animation ani = AnimationUtils.loadAnimation(mContext, R.anim.layout_scale_zoom);
            ani.setDuration(200);
            linear_topWallet.setAnimation(ani);
            linear_topWallet.animate();
            ani.start();
            linear_topWallet.setVisibility(View.GONE);
            Constants.isWalletAnimation = false;
        }
    }

    /**
     * Also called from the popup image and the notification views. The null check covers a call
     * that arrives without a context.
     */
    public void gotoEventStarbucks() {
        if (mContext == null)
            return;
        startActivity(new Intent(mContext, EventStarbucksActivity.class));
        ((Activity) mContext).overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
    }

    /**
     * 설명 : notification 이벤트 이미지가 있으면 표시한다. <br>
     */
    void showEventNoti() {
        // The view checks let this run from onResume and parseEventInfo without a bound view.
        if (img_notiEvent == null || linear_notiEvent == null)
            return;
        if (notiEvent == null || Utils.isEmpty(notiEvent.url)) {
            linear_notiEvent.setVisibility(View.GONE);
            return;
        }
        // The row is visible only when Utility.bindImageUrlWithGif reports that it bound the
        // image.
        linear_notiEvent.setVisibility(Utility.bindImageUrlWithGif
                (mContext, img_notiEvent, notiEvent.url) ? View.VISIBLE : View.GONE);
    }

    /**
     * 설명 : banner 이벤트가 있으면 list header 로 추가한다. <br>
     */
    void showEventBanner() {
        // The banner is added as a list header at most once per list, because a list that already
        // has a header returns early. The banner therefore stays across resumes, and it shifts
        // adapter positions by one.
        MLog.h(TAG + " [eventtest] showEventBanner()...");
        if (list_post == null)
            return;
        MLog.h(TAG + " [eventtest] showEventBanner() 1");
        if (bannerEvent == null || Utils.isEmpty(bannerEvent.url))
            return;
        MLog.h(TAG + " [eventtest] showEventBanner() 2");
        if (list_post.getHeaderViewsCount() > 0)
            return;
        MLog.h(TAG + " [eventtest] showEventBanner() 3");
        // The banner receives this fragment as its listener, so taps on the banner reach
        // goToLeaderBoard or goToBannerDetail.
        TopLeaderBoardLinearLayout banner = new TopLeaderBoardLinearLayout(mContext, this, bannerEvent);
        list_post.addHeaderView(banner);
    }

    /**
     * 설명 : popup 이벤트가 있으면 팝업을 한번 띄운다. <br>
     */
    void showEventPopupDialog() {
        if (this.mContext == null)
            return;
        // Once shown, or hidden for today, the popup is not offered again while the process lives.
        if (shownPopupEvent)
            return;

        String savedHideDate = Utils.guardNull(Utility.getReadPref(mContext).getStringValue("event_popup_hide_date"));
        // A saved hide date equal to today's yyyyMMdd string means the user hid the popup today.
        // The popup is then marked as shown without opening.
        if (!Utils.isEmpty(savedHideDate) && savedHideDate.equals(Utility.getCurrentDate_yyyyMMdd())) {
            //  이미 오늘하루 안보는 것을 실행했었다. just return!
            MLog.h(TAG + ", eventpopuphidetest: getString savedHideDate=" + savedHideDate + ", today same just return!");
            shownPopupEvent = true;
            return;
        }
        // A missing popup returns without marking it as shown, so a later call after the event
        // list arrives can still open it.
        if (popupEvent == null || Utils.isEmpty(popupEvent.url))
            return;

        //-------------------------------------------------------------------------------------------------------//
        //  아직 오늘 날짜로 하루안보는 것 저장한 적이 없으면 팝업을 띄운다.
        //-------------------------------------------------------------------------------------------------------//

        AlertDialog.Builder builder = new AlertDialog.Builder(HomeMainFeedFragment.this.mContext);
        View popupView = LayoutInflater.from(HomeMainFeedFragment.this.mContext)
                .inflate(R.layout.dialog_popup_startbucks_coffee, null);
        builder.setView(popupView);
        AlertDialog dialog = builder.create();
        ImageView iv_event = popupView.findViewById(R.id.iv_event);
        CheckBox check_hide = popupView.findViewById(R.id.check_hide);
        TextView txt_hide = popupView.findViewById(R.id.txt_hide);
        Button btn_close = popupView.findViewById(R.id.btn_close);

        // The event image is hidden if binding fails. The dialog still opens, with its hide and
        // close controls.
        iv_event.setVisibility(Utility.bindImageUrlWithGif
                (mContext, iv_event, popupEvent.url) ? View.VISIBLE : View.GONE);
        // Tapping the image closes the dialog before opening the event screen.
        iv_event.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                gotoEventStarbucks();
            }
        });

        // Only the move to checked saves today's date and closes the dialog. Unchecking saves
        // nothing.
        check_hide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (check_hide.isChecked()) {
                    String savedHideDate = Utility.getCurrentDate_yyyyMMdd();
                    Utility.getSavedPref(HomeMainFeedFragment.this.mContext)
                            .saveString("event_popup_hide_date", savedHideDate);
                    MLog.h(TAG + ", eventpopuphidetest: saveString today=" + savedHideDate);
                    dialog.dismiss();
                }
            }
        });

        // Tapping the label flips the box first and then runs the box's click handler, so a tap
        // that checks the box both saves the date and closes the dialog.
        txt_hide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //  TextView 클릭으로 체크 상태를 바꾸고 체크박스 클릭을 실행한다.
                check_hide.setChecked(!check_hide.isChecked());
                check_hide.callOnClick();
            }
        });
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        // The popup is marked as shown as soon as it opens, whichever control later closes it.
        shownPopupEvent = true;
    }

    //----------------------------------------------------------------------------------------------------------------//
    //  requests
    //----------------------------------------------------------------------------------------------------------------//
    private void getEventInfo() {
        // Same shape as the other request methods. Offline, nothing is sent. requestType is set
        // before either the call or the token refresh, so the refresh reply in succeeded() knows
        // which request to send again. A token that is not live starts a refresh instead of the
        // call.
        if (Utility.isOnNetwork(mContext)) {
            requestType = REQUEST_GET_EVENT_INFO;
            if (Utility.isLifeToken(mContext)) {
                String accessToken = Utility.getReadPref(mContext).getStringValue("access_token");
                ServerRequest.getSharedServerRequest().getNotiEventList(this, mContext, accessToken);
            } else {
                Utility.requestRefreshToken(mContext, HomeMainFeedFragment.this);
            }
        }
    }

    /**
     * The profile of "me" is requested only for its badge counts. _type decides what the reply
     * does: the plain type goes on to load page 1, and the resume type only updates the badges.
     */
    private void getUnreadAllMessage(String _type) {
        if (Utility.isOnNetwork(mContext)) {
            requestType = _type;
            if (Utility.isLifeToken(mContext)) {
                String accessToken = Utility.getReadPref(mContext).getStringValue("access_token");
                ServerRequest.getSharedServerRequest().getProfileFromUsername(this, mContext, accessToken, "me");
            } else {
                Utility.requestRefreshToken(mContext, HomeMainFeedFragment.this);
            }
        }
    }

    /**
     * mPage is stored before the request, so the reply in postsListener and a replay after a
     * refresh both know which page this was. Offline, only the pull spinner is stopped.
     */
    private void getAllPosts(int page) {
        if (Utility.isOnNetwork(mContext)) {
            mPage = page;
            if (Utility.isLifeToken(mContext)) {
                String accessToken = Utility.getReadPref(mContext).getStringValue("access_token");
                ServerRequest.getSharedServerRequest().getAllPosts(postsListener, mContext, accessToken, severURL, String.valueOf(page));
            } else {
                requestType = REQUEST_GET_ALL_POSTS;
                Utility.requestRefreshToken(mContext, HomeMainFeedFragment.this);
            }
        } else {
            pullRefreshLayout.setRefreshing(false);
        }
    }

    private void getPromoPosts() {
        // Sets requestType only for a refresh, which repeats the feed page that led here. The answer
        // arrives through the PromoRequestListener success() callback.
        if (Utility.isOnNetwork(mContext)) {
            if (Utility.isLifeToken(mContext)) {
                String accessToken = Utility.getReadPref(mContext).getStringValue("access_token");
                ServerRequest.getSharedServerRequest().getPromotionPosts(this, mContext, accessToken, "2");
            } else {
                requestType = REQUEST_GET_ALL_POSTS;
                Utility.requestRefreshToken(mContext, HomeMainFeedFragment.this);
            }
        }
    }

    /**
     * Re-fetches one post after another screen changed it. The reply replaces the entry at
     * mPosition.
     */
    private void getPostsFromID(int postId) {
        if (Utility.isOnNetwork(mContext)) {
            requestType = REQUEST_GET_POST_FROM_ID;
            if (Utility.isLifeToken(mContext)) {
                String accessToken = Utility.getReadPref(mContext).getStringValue("access_token");
                ServerRequest.getSharedServerRequest().getPostFromId(this, mContext, accessToken, postId);
            } else {
                Utility.requestRefreshToken(mContext, HomeMainFeedFragment.this);
            }
        }
    }

    /**
     * The balances arrive as a JSON array, so the reply comes through succeedGetArray rather than
     * succeeded().
     */
    private void getBalances() {
        if (Utility.isOnNetwork(mContext)) {
            requestType = REQUEST_GET_BALANCES;
            if (Utility.isLifeToken(mContext)) {
                String accessToken = Utility.getReadPref(mContext).getStringValue("access_token");
                ServerRequest.getSharedServerRequest().getBalances(this, mContext, accessToken);
            } else {
                Utility.requestRefreshToken(mContext, HomeMainFeedFragment.this);
            }
        }
    }

    /**
     * First step of the wallet panel data. Its reply fills the daily upvote count and then
     * requests the balances.
     */
    private void getUpvoteData() {
        if (Utility.isOnNetwork(mContext)) {
            requestType = REQUEST_GET_USER_UPVOTE_LIMIT;
            if (Utility.isLifeToken(mContext)) {
                String accessToken = Utility.getReadPref(mContext).getStringValue("access_token");
                ServerRequest.getSharedServerRequest().getUserUpVoteLimit(this, mContext, accessToken);
            } else {
                Utility.requestRefreshToken(mContext, HomeMainFeedFragment.this);
            }
        }
    }

    /**
     * mUpvotePerPage keeps the page size for the refresh replay. The card popup asks for 10, and
     * parseUpvoteOfPost asks again with the total when the upvoters span several pages.
     */
    private void getUpVotesOfPost(int page) {
        if (Utility.isOnNetwork(mContext)) {
            mUpvotePerPage = page;
            requestType = REQUEST_GET_UPVOTE_OF_POST;
            if (Utility.isLifeToken(mContext)) {
                String accessToken = Utility.getReadPref(mContext).getStringValue("access_token");
                // The post comes from mPosition, which the caller must have set. page is the page
                // size (the list is always asked from page 1).
                ServerRequest.getSharedServerRequest().getUpVotesOfPost(this, mContext, accessToken, aryPosts.get(mPosition).id, page);
            } else {
                Utility.requestRefreshToken(mContext, HomeMainFeedFragment.this);
            }
        }
    }

    /**
     * mPosition and requestType are set before any check, so a refresh replay and failed() both
     * target this post even when the method later returns without sending.
     */
    private void postUpvote(int position) {
        if (Utility.isOnNetwork(mContext)) {
            mPosition = position;
            requestType = REQUEST_POST_UPVOTE;
            if (Utility.isLifeToken(mContext)) {
                String userPgb = Utility.getReadPref(mContext).getStringValue("value_pgb");
                PostsModel mPostsModel = aryPosts.get(position);
                if (relative_upvoteDone == null || mUpvoteDoneDialogParams == null)
                    return;
                // value_pgb must parse to at least 10 (the brush of 10 sent below) and the post
                // must not be upvoted already; otherwise no request is sent and no animation runs.
                if (userPgb != null && (int) (Utils.tryParseFloat0(userPgb)) >= 10
                        && (!mPostsModel.isUpVoted)) {
                    String accessToken = Utility.getReadPref(mContext).getStringValue("access_token");
                    ServerRequest.getSharedServerRequest().postUpvote(this, mContext, accessToken, mPostsModel.id, 10);

                    // The upvote is shown at once, before the reply arrives: for example, an
                    // amount of 40 becomes 50 and isUpVoted becomes true. failed() undoes both if
                    // the request fails.
                    int _upVoteAmount = mPostsModel.upVoteAmount;
                    mPostsModel.isUpVoted = true;
                    mPostsModel.upVoteAmount = _upVoteAmount + 10;
                    aryPosts.set(mPosition, mPostsModel);
                    if (mainFeedPostListAdapter != null)
                        mainFeedPostListAdapter.notifyDataSetChanged();

                    //  애니메이션 하자...
                    UpvoteDoneDialog upvoteDoneDialog = new UpvoteDoneDialog(mContext);
                    upvoteDoneDialog.setLayoutParams(mUpvoteDoneDialogParams);
                    relative_upvoteDone.addView(upvoteDoneDialog);

                    Utility.scaleView(upvoteDoneDialog, 0, (float)0.6, 500);
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        Utility.scaleView(upvoteDoneDialog, (float)0.6, 0, 500);
                        final Handler handler2 = new Handler(Looper.getMainLooper());
                        handler2.postDelayed(() ->{
                            relative_upvoteDone.removeView(upvoteDoneDialog);
                        }, 500);
                    }, 800);
                }
            } else {
                Utility.requestRefreshToken(mContext, HomeMainFeedFragment.this);
            }
        }
    }

    /**
     * Targets the post at mPosition, which onClickMoreAction set before the delete menu was shown.
     */
    private void deletePost() {
        if (Utility.isOnNetwork(mContext)) {
            requestType = REQUEST_DELETE_POST;
            if (Utility.isLifeToken(mContext)) {
                String accessToken = Utility.getReadPref(getActivity()).getStringValue("access_token");
                ServerRequest.getSharedServerRequest().deletePost(this, mContext, accessToken, aryPosts.get(mPosition).id);
            } else {
                Utility.requestRefreshToken(mContext, HomeMainFeedFragment.this);
            }
        }
    }

    /**
     * On success, succeeded() removes the post at mPosition, so position and mPosition must name
     * the same post.
     */
    private void blockFeed(int position) {
        if (Utility.isOnNetwork(mContext)) {
            requestType = REQUEST_POST_BLOCK_POST;
            if (Utility.isLifeToken(mContext)) {
                String accessToken = Utility.getReadPref(mContext).getStringValue("access_token");
                PostsModel mPostsModel = aryPosts.get(position);
                ServerRequest.getSharedServerRequest().postBlockPost(this, mContext, accessToken, mPostsModel.id);
            } else {
                Utility.requestRefreshToken(mContext, HomeMainFeedFragment.this);
            }
        }
    }

    /**
     * Mutes the author of the post at position. On success, mutedUserPostRemove drops every post
     * by that author.
     */
    private void userMute(int position) {
        if (Utility.isOnNetwork(mContext)) {
            mPosition = position;
            requestType = REQUEST_POST_USER_MUTE;
            if (Utility.isLifeToken(mContext)) {
                String accessToken = Utility.getReadPref(mContext).getStringValue("access_token");
                int userId = aryPosts.get(position).userModel.id;
                ServerRequest.getSharedServerRequest().postUserMute(this, mContext, accessToken, userId, true);
            } else {
                Utility.requestRefreshToken(mContext, HomeMainFeedFragment.this);
            }
        }
    }

    /**
     * The current follow state picks the verb: a following author gets "unfollow", and a missing
     * interaction status counts as not following, so it gets "follow". The local state changes
     * only after the server replies.
     */
    private void postUserFollow(int position) {
        if (Utility.isOnNetwork(mContext)) {
            mPosition = position;
            requestType = REQUEST_POST_USER_FOLLOW;
            if (Utility.isLifeToken(mContext)) {
                PostsModel mPostsModel = aryPosts.get(position);
                String accessToken = Utility.getReadPref(mContext).getStringValue("access_token");
                String username = mPostsModel.userModel.username;
                if (mPostsModel.userModel.interactionStatusModel != null && mPostsModel.userModel.interactionStatusModel.isFollowing) {
                    ServerRequest.getSharedServerRequest().postUserFollow(this, mContext, accessToken, username, "unfollow");
                } else {
                    ServerRequest.getSharedServerRequest().postUserFollow(this, mContext, accessToken, username, "follow");
                }
            } else {
                Utility.requestRefreshToken(mContext, HomeMainFeedFragment.this);
            }
        }
    }

    /**
     * isFavorites is the state before the tap, so true sends a delete and false sends an add.
     * succeeded() then flips isClickedFavorite.
     */
    private void postFavoritePost(int position, boolean isFavorites) {
        if (Utility.isOnNetwork(mContext)) {
            mPosition = position;
            isFavorite = isFavorites;
            requestType = REQUEST_POST_FAVORITE_POST;
            if (Utility.isLifeToken(mContext)) {
                String accessToken = Utility.getReadPref(mContext).getStringValue("access_token");
                if (isFavorites) {
                    ServerRequest.getSharedServerRequest().deleteFavoritePost(this, mContext, accessToken, aryPosts.get(mPosition).id);
                } else {
                    ServerRequest.getSharedServerRequest().postFavoritePost(this, mContext, accessToken, aryPosts.get(mPosition).id);
                }
            } else {
                Utility.requestRefreshToken(mContext, HomeMainFeedFragment.this);
            }
        }
    }

    /**
     * Posts to the entry at mPosition. onClickSendComment sets mPosition and commentMessage first.
     */
    private void putComment(String message) {
        if (Utility.isOnNetwork(mContext)) {
            requestType = REQUEST_PUT_COMMENT_POST;
            if (Utility.isLifeToken(mContext)) {
                String accessToken = Utility.getReadPref(mContext).getStringValue("access_token");
                ServerRequest.getSharedServerRequest().putCommentPost(this, mContext, accessToken, aryPosts.get(mPosition).id, message);
            } else {
                Utility.requestRefreshToken(mContext, HomeMainFeedFragment.this);
            }
        }
    }

    //----------------------------------------------------------------------------------------------------------------//
    //  parses
    //----------------------------------------------------------------------------------------------------------------//
    private void parseEventInfo(JSONObject jsonObject) {
        // Reads the "items" array, stores the last event of each known type, and then tries to
        // show all three event kinds.
        MLog.h(TAG + ", [eventtest] parseEventInfo... jsonObject=" + jsonObject);
        if (jsonObject == null)
            return;

        try {
            // A missing "items" key throws, the catch logs it, and the show methods still run with
            // whatever events are already stored.
            JSONArray aryList = (JSONArray) jsonObject.get("items");
            // An empty list returns before the show methods, so none of the event views is
            // updated.
            if (aryList == null || aryList.length() == 0)
                return;
            for (int i = 0; i < aryList.length(); i++) {
                EventNotiBannerModel eventModel = new EventNotiBannerModel();
                JSONObject jsonEvent = aryList.getJSONObject(i);
                eventModel.type = Utils.guardNull(jsonEvent.optString("type"));
                JSONObject jsonMessage = jsonEvent.optJSONObject("message");
                if (jsonMessage != null) {
                    eventModel.text = Utils.guardNull(jsonMessage.optString("text"));
                    eventModel.url = Utils.guardNull(jsonMessage.optString("url"));
                }
                // Types other than notification, banner and popup are ignored. A later item of the
                // same type replaces an earlier one.
                if (eventModel.type.equals("notification")) {
                    notiEvent = eventModel;
                } else if (eventModel.type.equals("banner")) {
                    bannerEvent = eventModel;
                } else if (eventModel.type.equals("popup")) {
                    popupEvent = eventModel;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        showEventNoti();
        showEventBanner();
        showEventPopupDialog();
    }

    /**
     * Updates the two header badges from the profile reply.
     */
    private void parseBadgeNumber(JSONObject jsonObject) {
        if(jsonObject==null)
            return;

        // optInt returns 0 for a missing key, so a missing count hides its badge.
        int act_ivc_cnt = jsonObject.optInt("active_invoice_count");
        int unreadMessageCount = jsonObject.optInt("unread_messages_count");
        MLog.h(TAG + ", parseBadgeNumber : [BadgeNumber] unread_messages_count=" + unreadMessageCount);
        if (act_ivc_cnt > 0) {
            //  top wallet 의 badge가 활성화되어 있다면...
            if (txt_walletNum.getVisibility() == View.GONE)
                txt_walletNum.setVisibility(View.VISIBLE);
            txt_walletNum.setText(String.valueOf(act_ivc_cnt));
        } else {
            //  top wallet 의 badge가 비활성화되어 있다면...
            if (txt_walletNum.getVisibility() == View.VISIBLE)
                txt_walletNum.setVisibility(View.GONE);
        }
        if (unreadMessageCount > 0) {
            //  top message 의 badge가 활성화되어 있다면...
            if (txt_messageNum.getVisibility() == View.GONE)
                txt_messageNum.setVisibility(View.VISIBLE);
            txt_messageNum.setText(String.valueOf(unreadMessageCount));
        } else {
            //  top message 의 badge가 비활성화되어 있다면...
            if (txt_messageNum.getVisibility() == View.VISIBLE)
                txt_messageNum.setVisibility(View.GONE);
        }
    }

    /**
     * Adds one page of posts, skipping posts already listed. A page-1 reply replaces the list.
     * Each processed page is followed by the promotion request.
     */
    private void parseAllPosts(JSONObject objResult) {
        MLog.h(TAG + ", parseAllPosts... objResult=" + objResult);
        if (objResult == null || aryPosts == null || aryAniCommented == null)
            return;
        // The list is cleared only once the page-1 reply has arrived, so a refresh keeps the old
        // rows on screen while it waits.
        if (mPage == 1)
            resetPostList("parseAllPosts");

        try {
            // size is taken before the loop, so each new post is checked for duplicates only
            // against posts that were listed before this page.
            int size = (aryPosts == null ? 0 : aryPosts.size());
            JSONArray jsonArray = (JSONArray) objResult.get("items");
            // An empty page ends loading without a promotion request and leaves totalPageCount as
            // it was.
            if (jsonArray.length() == 0) {
                isLoading = false;
                return;
            }

            JSONObject jsonPagination = (JSONObject) objResult.get("pagination");
            // The page count from pagination limits how far onScroll pages.
            totalPageCount = jsonPagination.getInt("pages");

            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    JSONObject jsonPost = (JSONObject) jsonArray.get(i);
                    PostsModel mPostsModel;
                    boolean isAdd = true;

                    // A post whose id is already listed is skipped. The inner loop runs on to the
                    // end even after it finds a match.
                    for (int j = 0; j < size; j++) {
                        if (aryPosts.get(j).id == jsonPost.getInt("id"))
                            isAdd = false;
                    }

                    if (isAdd) {
                        //  add
                        mPostsModel = ParseUtility.postModel(jsonPost, TAG);
                        // A post that fails to parse, or has an id of 0 or less, is dropped before
                        // it reaches either list.
                        if (mPostsModel == null || mPostsModel.id <= 0)
                            continue;
                        else if (mPostsModel.aryMedia == null || mPostsModel.aryMedia.size() <= 0) {
                            MLog.h(TAG + ", media array is empty! poistId=" + mPostsModel.id);
                        } else {
                            String url;
                            for (int k = 0; k < mPostsModel.aryMedia.size(); k++) {
                                MediaModel model = mPostsModel.aryMedia.get(k);
                                if (model == null)
                                    continue;
                                // Images are preloaded into the loader cache: the poster for
                                // video/mp4 media and the url for anything else.
                                url = model.mineType.equals("video/mp4") ?
                                        Utils.guardNull(model.poster) : Utils.guardNull(model.url);
                                if (imageLoader != null) {
                                    //  preload the image into the loader cache
                                    imageLoader.loadImage(url, new SimpleImageLoadingListener(){
                                        @Override
                                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                            super.onLoadingComplete(imageUri, view, loadedImage);
                                        }
                                    });
                                }
                            }
                        }
                        // Both lists grow together, and a new post starts with no animation flag.
                        aryPosts.add(mPostsModel);
                        aryAniCommented.add(0);

                        // After each add, the animation flag of every listed post is copied into
                        // its model's isAnimated field again.
                        for (int k = 0; k < aryPosts.size(); k++) {
                            mPostsModel = aryPosts.get(k);
                            Integer aniCommented = aryAniCommented.get(k);
                            if (mPostsModel != null && aniCommented != null && aniCommented == 1) {
                                mPostsModel.isAnimated = true;
                                aryPosts.set(k, mPostsModel);
                            }
                        }
                    }
                } catch (Exception e) { e.printStackTrace(); }
            }

            if (mainFeedPostListAdapter != null)
                mainFeedPostListAdapter.notifyDataSetChanged();
            // The promotion request follows every page that added or skipped posts. Its reply in
            // success() inserts the promotions into this page and ends loading.
            getPromoPosts();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the upvoter list for the post at mPosition and opens the dialog. When the reply spans
     * several pages, the method asks again with a page size that covers all upvoters.
     */
    private void parseUpvoteOfPost(JSONObject objResult) {
        if (aryUsersUpvote == null)
            return;
        aryUsersUpvote.clear();

        try {
            JSONArray aryList = (JSONArray) objResult.get("items");
            JSONObject pagination = (JSONObject) objResult.get("pagination");
            if (pagination == null)
                return;

            int total = pagination.getInt("total");
            int pages = pagination.getInt("pages");
            // With more than one page, the same upvoters are requested again as a single page. For
            // example, 23 upvoters at 10 per page report 3 pages, so getUpVotesOfPost(23) follows,
            // and its reply has 1 page and is parsed.
            if(pages>1){
                getUpVotesOfPost(total);
                return;
            }
            if (aryList == null || aryList.length() == 0)
                return;

            for (int i = 0; i < aryList.length(); i++) {
                UpvoteUsersModel mUpvoteUsersModel = new UpvoteUsersModel();
                JSONObject jsonUpvote = aryList.getJSONObject(i);
                mUpvoteUsersModel.amount = jsonUpvote.optInt("amount");
                mUpvoteUsersModel.re_upvoteAmount = 0;
                JSONObject jsonUser = jsonUpvote.optJSONObject("user");
                // Entries without a user object are skipped, so the dialog lists only upvoters
                // with a user.
                if (jsonUser != null) {
                    mUpvoteUsersModel.userModel = ParseUtility.userModel(jsonUser);
                    aryUsersUpvote.add(mUpvoteUsersModel);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // isMine is true when the post's author username equals the saved username. The dialog
        // opens only if at least one upvoter was parsed.
        if (aryUsersUpvote.size() > 0) {
            boolean isMine = aryPosts.get(mPosition).userModel.username.equals(Utility.getReadPref(mContext).getStringValue("username"));
            Utility.showUpvoteUserDialog(mContext, aryUsersUpvote, isMine,
                    requireActivity().getSupportFragmentManager());
        }
    }

    /**
     * Shows the daily upvote usage as count/limit, for example day_count 3 and day_limit 20 give
     * "3/20". A reply without a "post" object leaves the text unchanged.
     */
    private void parseBalance(JSONObject jsonObject) {
        JSONObject jsonPost = jsonObject.optJSONObject("post");
        if (jsonPost == null)
            return;

        int dayCount = jsonPost.optInt("day_count");
        int dayLimit = jsonPost.optInt("day_limit");

        txt_upvote.setText(String.format(Locale.KOREA, "%d/%d", dayCount, dayLimit));
    }

    /**
     * Collects the available amount of each known symbol, shows it in the wallet panel and saves
     * it to preferences. Unknown symbols are ignored, and a symbol that is missing stays "".
     */
    private void parseBalances(JSONArray response) {
        try {
            String myPibbleEthBalance = "", myPibbleDollarBalance = "",
                    myPibbleRubyBalance = "", myPibbleGoldBalance = "", myPibbleBitcoinBalance = "";
            JSONObject jsonObject;

            for (int i = 0; i < response.length(); i++) {
                jsonObject = (JSONObject) response.get(i);

                String type = jsonObject.optString("symbol");
                switch (type) {
                    case "PIB":
                        myPibbleDollarBalance = jsonObject.optString("available");
                        break;
                    case "PRB":
                        myPibbleRubyBalance = jsonObject.optString("available");
                        break;
                    case "PGB":
                        myPibbleGoldBalance = jsonObject.optString("available");
                        break;
                    case "ETH":
                        myPibbleEthBalance = jsonObject.optString("available");
                        break;
                    case "BTC":
                        myPibbleBitcoinBalance = jsonObject.optString("available");
                        break;
                }
            }

            txt_prb.setText(Utility.getConvertedValue(myPibbleRubyBalance, false));
            txt_pgb.setText(Utility.getConvertedValue(myPibbleGoldBalance, false));
            // An empty balance is shown as 0. The patterns show PIB with one decimal place, ETH
            // with four and BTC with eight, with grouping separators.
            txt_pib.setText(StringFormatter.formatBigDecimal(new BigDecimal(Utils.isEmpty(myPibbleDollarBalance) ? "0" : myPibbleDollarBalance), "#,###.#"));
            txt_eth.setText(StringFormatter.formatBigDecimal(new BigDecimal(Utils.isEmpty(myPibbleEthBalance) ? "0" : myPibbleEthBalance), "#,###.####"));
            txt_btc.setText(StringFormatter.formatBigDecimal(new BigDecimal(Utils.isEmpty(myPibbleBitcoinBalance) ? "0" : myPibbleBitcoinBalance), "#,###.########"));

            // The saved value_pgb is what postUpvote and onDoubleClickImageView read to check the
            // 10-unit minimum.
            Utility.getSavedPref(mContext).saveString("value_eth", myPibbleEthBalance);
            Utility.getSavedPref(mContext).saveString("value_pib", myPibbleDollarBalance);
            Utility.getSavedPref(mContext).saveString("value_prb", myPibbleRubyBalance);
            Utility.getSavedPref(mContext).saveString("value_pgb", myPibbleGoldBalance);
            Utility.getSavedPref(mContext).saveString("value_btc", myPibbleBitcoinBalance);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the post at mPosition with the fresh copy and keeps its animation flag from the
     * parallel list.
     */
    private void parseSelectedPost(JSONObject objPost) {
        if (objPost == null)
            return;
        PostsModel postsModel = ParseUtility.postModel(objPost, TAG);
        postsModel.isAnimated = (aryAniCommented.get(mPosition) == 1);
        aryPosts.set(mPosition, postsModel);
        if (mainFeedPostListAdapter != null)
            mainFeedPostListAdapter.notifyDataSetChanged();
    }

    //----------------------------------------------------------------------------------------------------------------//
    //  functions
    //----------------------------------------------------------------------------------------------------------------//
    private void addComment(String _commentMessage) {
        // Runs only after the server accepted the comment. It appends a locally built comment and
        // adds one to the count, without reloading the post.
        CommentsModel mCommentsModel = ParseUtility.commentsModel(mContext, _commentMessage);
        PostsModel mPostsModel = aryPosts.get(mPosition);
        mPostsModel.aryComments.add(mCommentsModel);
        mPostsModel.commentsCount += 1;
        aryPosts.set(mPosition, mPostsModel);

        if (mainFeedPostListAdapter != null)
            mainFeedPostListAdapter.notifyDataSetChanged();
    }

    /**
     * Shows a muted status dialog and, one second later, removes every post by the muted author.
     * It then either reloads page 1 or adjusts mPage to the number of posts left.
     */
    private void mutedUserPostRemove() {
        ActionStatusDialog confirmDialog = new ActionStatusDialog(mContext, getString(R.string.muted));
        if (confirmDialog != null && confirmDialog.getWindow() != null)
            confirmDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (confirmDialog != null)
            confirmDialog.show();

        new android.os.Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (confirmDialog != null)
                confirmDialog.dismiss();
            if (aryPosts == null)
                return;
            try {
                // Walking backwards keeps the indices of unvisited entries valid while items are
                // removed. The muted author is taken first, as the post at mPosition goes too.
                int mutedUserId = aryPosts.get(mPosition).userModel.id;
                for (int i = aryPosts.size() - 1; i >= 0; i--) {
                    if (aryPosts.get(i).userModel.id == mutedUserId) {
                        aryPosts.remove(i);
                        aryAniCommented.remove(i);
                    }
                }
                // With fewer than 10 posts left, the feed reloads from page 1 so the screen fills
                // again.
                if (aryPosts.size() < 10) {
                    if (mainFeedPostListAdapter != null)
                        mainFeedPostListAdapter.notifyDataSetChanged();
                    getAllPosts(1);
                    return;
                } else {
                    // Otherwise mPage is set to the number of full pages left: for example, 27
                    // posts give page 2, so the next scroll load asks for page 3.
                    mPage = aryPosts.size() / 10;
                }
                if (mainFeedPostListAdapter != null)
                    mainFeedPostListAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                MLog.e(TAG + "mutedUserPostRemove. exception : " + "e=" + e.getMessage());
            }
        }, 1000);

    }

    /**
     * Shows a two-choice sheet for the post at position: report it on a separate screen, or block
     * it after a confirmation.
     */
    private void reportAction(int position) {
        mPosition = position;

        if (DashboardActivity.mAlertView != null)
            DashboardActivity.mAlertView = null;

        // The sheet is stored in the static DashboardActivity.mAlertView. onClickMoreAction checks
        // that field so it does not open a second sheet over a visible one.
        DashboardActivity.mAlertView = new AlertView(mContext, null,
                new String[]{getString(R.string.report_as_inappropriate),
                        getString(R.string.block)}, (o, position1) -> {
            // Choice 0 opens ReportActivity for the post at mPosition. Choice 1 opens the block
            // confirmation, whose first button calls blockFeed.
            switch (position1) {
                case 0:
                    Intent intent = new Intent(mContext, ReportActivity.class);
                    intent.putExtra("post_id", aryPosts.get(mPosition).id);
                    startActivity(intent);
                    ((AppCompatActivity) mContext).overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
                    break;
                case 1:
                    onClickMoreAlertVerticalDialog(getString(R.string.thanks_for_reporting_this_post),
                            getString(R.string.report_post_message),
                            getString(R.string.block), getString(R.string.cancel),
                            R.color.colorMain, R.color.colorMain, REQUEST_POST_BLOCK_POST);
                    break;
            }
        });

        DashboardActivity.mAlertView.show();
        DashboardActivity.mAlertView.setCancelable(true);
    }

    @Override
    public void onDestroyView() {
        // The poller belongs to this view; the next onCreateView starts a new one while an
        // upload is still in progress.
        if (progressHandler != null) {
            progressHandler.removeCallbacksAndMessages(null);
            progressHandler = null;
        }
        super.onDestroyView();
    }

    /**
     * Pauses any video in the adapter's list that is still playing once the fragment stops.
     */
    @Override
    public void onStop() {
        super.onStop();

        //  pause the videos that are still playing
        if (mainFeedPostListAdapter != null && mainFeedPostListAdapter.aryVideoViews != null && mainFeedPostListAdapter.aryVideoViews.size() > 0) {
            for (int i = 0; i < mainFeedPostListAdapter.aryVideoViews.size(); i++) {
                VideoView videoView = mainFeedPostListAdapter.aryVideoViews.get(i);
                if (videoView != null && videoView.isPlaying()) {
                    videoView.pause();
                }
            }
        }
    }

    /**
     * On return from another screen, this handles a report or an edit made there, refreshes the
     * badges, and shows the event views again.
     */
    @Override
    public void onResume() {
        super.onResume();
        setPagerUserInputEnabled(true);

        DashboardFragment.setBottomBarIconClicked(bHome, bDiscover, bProfile, bAI);
        Constants.g_indexDashboardTab = Constants.DashboardTab_Home;
        // When the shared change flag is set, it is cleared first. Then either the reported post
        // is removed, or the post at mPosition is re-fetched.
        if (Constants.g_isChanged) {
            Constants.g_isChanged = false;
            if (Constants.isReported) {
                Constants.isReported = false;

                ActionStatusDialog confirmDialog = new ActionStatusDialog(mContext, getString(R.string.reported));
                if (confirmDialog != null && confirmDialog.getWindow() != null)
                    confirmDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                if (confirmDialog != null)
                    confirmDialog.show();

                new android.os.Handler(Looper.getMainLooper()).postDelayed(() -> {
                    if (confirmDialog != null)
                        confirmDialog.dismiss();

                    // The reported post is removed from both lists after 1300 ms, when the status
                    // dialog is dismissed.
                    aryPosts.remove(mPosition);
                    aryAniCommented.remove(mPosition);
                    if (mainFeedPostListAdapter != null)
                        mainFeedPostListAdapter.notifyDataSetChanged();
                }, 1300);
            } else {
                // The size check skips the re-fetch when mPosition no longer points into the list.
                if (aryPosts.size() > mPosition) {
                    getPostsFromID(aryPosts.get(mPosition).id);
                }
            }
        } else {
            // Only after the startup chain has answered once does a resume refresh the badges.
            // Otherwise the startup chain is still on its way to that request.
            if (Constants.isOnCreateDone) {
                getUnreadAllMessage(REQUEST_GET_UNREAD_MESSAGE_COUNT_RESUME);
            }
        }
        // Both show methods are idempotent: the row binds the same image again, and the banner
        // returns early once a header exists.
        showEventNoti();
        showEventBanner();
    }

    //----------------------------------------------------------------------------------------------------------------//
    //  list scroll listener
    //----------------------------------------------------------------------------------------------------------------//
    private class ListViewListener implements AbsListView.OnScrollListener {
        /**
         * Any scroll state change hides the keyboard and the wallet panel and takes focus from the
         * card's comment field. The impression logic runs only when scrolling stops.
         */
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (view == null) {
                MLog.h(TAG + ", onScrollStateChanged view is null!");
                return;
            }

            Utility.dismissKeyboard((DashboardActivity) mContext);
            if (mainFeedPostListAdapter != null && mainFeedPostListAdapter.pEditText != null && mainFeedPostListAdapter.pEditText.hasFocus())
                mainFeedPostListAdapter.pEditText.clearFocus();

            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                // The shared g_isScrollState flag is true only while the list is idle.
                Constants.g_isScrollState = true;
                // g_currentListItem counts the banner header rows; the posts start after them.
                int item = Constants.g_currentListItem - list_post.getHeaderViewsCount();
                if (aryPosts != null && item >= 0 && aryPosts.size() > item) {
                    PostsModel model = aryPosts.get(item);
                    if (model != null) {
                        // -1 marks a post without a promotion. Every impression built in this
                        // class uses this convention.
                        int promotionId = model.promotionModel != null ? model.promotionModel.id : -1;
                        ImpressionModel impressionModel = Utility.getImpressionFromPost
                                (mContext, model.id, promotionId, 0,
                                        "impression");
                        // An impression is stored for the first visible post each time scrolling
                        // stops.
                        Utility.saveImpressionToSql(mContext, impressionModel);
                    }
                }
            } else {
                Constants.g_isScrollState = false;
            }
            hideWallet();
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (view == null) {
                MLog.h(TAG + ", onScroll view is null!");
                return;
            }

            Constants.g_currentListItem = firstVisibleItem;
            // The test needs an exact match: with 30 rows, a first row of 20 and 5 visible rows,
            // 20 + 5 equals 30 - 5, so the load starts. Lists of 5 rows or fewer never load more
            // this way.
            if ((visibleItemCount + firstVisibleItem) == (totalItemCount - 5) && totalItemCount > 5) {
                // isLoading and totalPageCount prevent repeated and out-of-range requests. mPage
                // is raised before the request, and failed() lowers it again if that request
                // fails. Offline nothing is raised, so a later scroll tries again.
                if (!isLoading && mPage < totalPageCount && Utility.isOnNetworkCheck(mContext)) {
                    mPage += 1;
                    isLoading = true;
                    getAllPosts(mPage);
                }
            }

            // smoothScrollToPositionFromTop with a 10 ms duration is issued again on each scroll
            // event until row 0 is first, and then the flag is cleared.
            if (isScrolledTop && firstVisibleItem != 0) {
                if (HomeMainFeedFragment.this.list_post != null)
                    HomeMainFeedFragment.this.list_post.smoothScrollToPositionFromTop(0, 0, 10);
            } else if (isScrolledTop) {
                isScrolledTop = false;
            }
        }
    }

    //----------------------------------------------------------------------------------------------------------------//
    //  pull refresh listener
    //----------------------------------------------------------------------------------------------------------------//
    private class PullRefreshListener implements PullRefreshLayout.OnRefreshListener {
        /**
         * Page 1 always comes from the currently selected endpoint, so a refresh stays inside the
         * active category.
         */
        @Override
        public void onRefresh() {
            getAllPosts(1);
            hideWallet();
        }
    }

    //----------------------------------------------------------------------------------------------------------------//
    //  alert dialogs
    //----------------------------------------------------------------------------------------------------------------//
    void reqPostDelete() {
        //  deleting a post costs half of its upvote amount in PRB
        int prb = 0;
        int needPrb = 0;
        PostsModel postModel;
        // If mPosition is out of range or the post is null, both values stay 0, and the plain
        // delete confirmation is shown.
        if (this.aryPosts != null && this.mPosition >= 0 && this.mPosition < this.aryPosts.size() &&
                (postModel = this.aryPosts.get(this.mPosition)) != null) {
            if (postModel.userModel != null)
                prb = Utils.tryParseInt0(postModel.userModel.available_PRB);
            // The cost uses integer division: an upvote amount of 25 costs 12 PRB, and an amount
            // of 1 costs nothing.
            needPrb = postModel.upVoteAmount / 2;
        }
        // With too little PRB, an information dialog gives the amount needed. Its empty type makes
        // every button only close it.
        if (prb < needPrb) {
            onClickMoreAlertVerticalDialog(null, getString(R.string.insufficient_prb_for_deleting) + needPrb + " " + getString(R.string.prb),
                    null, getString(R.string.cancel), R.color.colorMain, R.color.colorMain, "");
        } else {
            // A zero cost shows the plain confirmation. Otherwise the dialog states how much PRB
            // will be consumed. In both cases the second button deletes the post.
            if (needPrb == 0) {
                onClickMoreAlertHorizontalDialog(null, getString(R.string.delete_post),
                        getString(R.string.cancel), getString(R.string.delete), REQUEST_DELETE_POST);
            } else {
                String consume_temp = getString(R.string.consume) + " " + needPrb + " " + getString(R.string.prb);
                onClickMoreAlertHorizontalDialog(getString(R.string.delete_post), consume_temp,
                        getString(R.string.cancel), getString(R.string.delete), REQUEST_DELETE_POST);
            }
        }
    }

    /**
     * Menu for the user's own post. It shows the minting entry only while the post is not minted,
     * so the index of each action depends on that flag.
     */
    private void onClickMoreMyPostAction(PostsModel postsModel, int position) {
        if (postsModel == null) {
            MLog.e(TAG + ", onClickMoreMyPostAction : postsModel is null. just return!");
            return;
        }

        // The switch treats the normal entries first and the destructive delete button after them,
        // so delete is 7 with the minting entry and 6 without it.
        if (postsModel.isMintedCARA == false) {
            DashboardActivity.mAlertView = new AlertView(mContext,
                    new String[]{
                            getString(R.string.post_moremenu_minting_cara),
                            getString(R.string.post_moremenu_help),
                            getString(R.string.post_moremenu_reply),
                            getString(postsModel.isClickedFavorite ? R.string.post_moremenu_remove_favorite : R.string.post_moremenu_add_favorite),
                            getString(R.string.post_moremenu_share),
                            getString(R.string.edit),
                            getString(R.string.view_engage)}, new String[]{getString(R.string.delete)},
                    (o, which) -> {
                        switch (which) {
                            case 0:
                                //  minting your cara
                                PibbleApplication.showToast(getString(R.string.msg_prepare_ing), Toast.LENGTH_SHORT);
                                break;
                            case 1:
                                //  ask for help
                                onClickAskingHelp(position);
                                break;
                            case 2:
                                //  view all n comments
                                onClickViewAllComment(position, true);
                                break;
                            case 3:
                                //  add/remove favorites
                                onClickFavorite(postsModel.isClickedFavorite, position);
                                break;
                            case 4:
                                //  share
                                onClickShare(position);
                                break;
                            case 5:
                                //  edit
                                Intent intent = new Intent(getActivity(), EditPostActivity.class);
                                intent.putExtra("selected_Post", postsModel.id);
                                startActivity(intent);
                                ((Activity) mContext).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                                break;
                            case 6:
                                //  view engage
                                Utility.showPromotionEngageDetailDialog(mContext, postsModel,
                                        requireActivity().getSupportFragmentManager());
                                break;
                            case 7:
                                //  delete
                                reqPostDelete();
                                break;
                        }
                    });
        } else {
            DashboardActivity.mAlertView = new AlertView(mContext,
                    new String[]{
                            getString(R.string.post_moremenu_help),
                            getString(R.string.post_moremenu_reply),
                            getString(postsModel.isClickedFavorite ? R.string.post_moremenu_remove_favorite : R.string.post_moremenu_add_favorite),
                            getString(R.string.post_moremenu_share),
                            getString(R.string.edit),
                            getString(R.string.view_engage)}, new String[]{getString(R.string.delete)},
                    (o, which) -> {
                        switch (which) {
                            case 0:
                                //  ask for help
                                onClickAskingHelp(position);
                                break;
                            case 1:
                                //  view all n comments
                                onClickViewAllComment(position, true);
                                break;
                            case 2:
                                //  add/remove favorites
                                onClickFavorite(postsModel.isClickedFavorite, position);
                                break;
                            case 3:
                                //  share
                                onClickShare(position);
                                break;
                            case 4:
                                //  edit
                                Intent intent = new Intent(getActivity(), EditPostActivity.class);
                                intent.putExtra("selected_Post", postsModel.id);
                                startActivity(intent);
                                ((Activity) mContext).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                                break;
                            case 5:
                                //  view engage
                                Utility.showPromotionEngageDetailDialog(mContext, postsModel,
                                        requireActivity().getSupportFragmentManager());
                                break;
                            case 6:
                                //  delete
                                reqPostDelete();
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
     * Menu for another user's post. It offers copy link, report and mute instead of edit,
     * engagement and delete, with the same index shift for the minting entry.
     */
    private void onClickMoreOtherPostAction(PostsModel postsModel, int position) {
        if (postsModel == null) {
            MLog.e(TAG + ", onClickMoreMyPostAction : postsModel is null. just return!");
            return;
        }

        if (postsModel.isMintedCARA == false) {
            DashboardActivity.mAlertView = new AlertView(mContext,
                    new String[]{
                            getString(R.string.post_moremenu_minting_cara),
                            getString(R.string.post_moremenu_help),
                            getString(R.string.post_moremenu_reply),
                            getString(postsModel.isClickedFavorite ? R.string.post_moremenu_remove_favorite : R.string.post_moremenu_add_favorite),
                            getString(R.string.post_moremenu_share),
                            getString(R.string.copy_link)}, new String[]{getString(R.string.report), getString(R.string.mute)},
                    (o, which) -> {
                        switch (which) {
                            case 0:
                                //  minting your cara
                                PibbleApplication.showToast(getString(R.string.msg_prepare_ing), Toast.LENGTH_SHORT);
                                break;
                            case 1:
                                //  ask for help
                                onClickAskingHelp(position);
                                break;
                            case 2:
                                //  view all n comments
                                onClickViewAllComment(position, true);
                                break;
                            case 3:
                                //  add/remove favorites
                                onClickFavorite(postsModel.isClickedFavorite, position);
                                break;
                            case 4:
                                //  share
                                onClickShare(position);
                                break;
                            case 5:
                                //  copy link
                                String link = Utils.guardNull(postsModel.uuid);
                                String url = BackendAPI.getSharePost(link);
                                ClipboardManager clipboard =
                                        (ClipboardManager) requireActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                                ClipData clip = ClipData.newPlainText("url", url);
                                if (clipboard != null)
                                    clipboard.setPrimaryClip(clip);
                                break;
                            case 6:
                                //  report
                                reportAction(mPosition);
                                break;
                            case 7:
                                //  mute
                                String muteTitle = getString(R.string.mute) + " " + aryPosts.get(mPosition).userModel.username + " ?";
                                onClickMoreAlertHorizontalDialog(muteTitle, getString(R.string.unmute_message),
                                        getString(R.string.cancel), getString(R.string.mute_posts), REQUEST_POST_USER_MUTE);
                                break;
                        }
                    });
        } else {
            DashboardActivity.mAlertView = new AlertView(mContext,
                    new String[]{
                            getString(R.string.post_moremenu_help),
                            getString(R.string.post_moremenu_reply),
                            getString(postsModel.isClickedFavorite ? R.string.post_moremenu_remove_favorite : R.string.post_moremenu_add_favorite),
                            getString(R.string.post_moremenu_share),
                            getString(R.string.copy_link)}, new String[]{getString(R.string.report), getString(R.string.mute)},
                    (o, which) -> {
                        switch (which) {
                            case 0:
                                //  ask for help
                                onClickAskingHelp(position);
                                break;
                            case 1:
                                //  view all n comments
                                onClickViewAllComment(position, true);
                                break;
                            case 2:
                                //  add/remove favorites
                                onClickFavorite(postsModel.isClickedFavorite, position);
                                break;
                            case 3:
                                //  share
                                onClickShare(position);
                                break;
                            case 4:
                                //  copy link
                                String link = Utils.guardNull(postsModel.uuid);
                                String url = BackendAPI.getSharePost(link);
                                ClipboardManager clipboard =
                                        (ClipboardManager) requireActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                                ClipData clip = ClipData.newPlainText("url", url);
                                if (clipboard != null)
                                    clipboard.setPrimaryClip(clip);
                                break;
                            case 5:
                                //  report
                                reportAction(mPosition);
                                break;
                            case 6:
                                //  mute
                                String muteTitle = getString(R.string.mute) + " " + aryPosts.get(mPosition).userModel.username + " ?";
                                onClickMoreAlertHorizontalDialog(muteTitle, getString(R.string.unmute_message),
                                        getString(R.string.cancel), getString(R.string.mute_posts), REQUEST_POST_USER_MUTE);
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
     * Two-button vertical dialog. Only button flag 0 with the block type acts; any other type,
     * including "", just closes the dialog.
     */
    private void onClickMoreAlertVerticalDialog(String title, String message,
                                                String button1, String button2,
                                                int btn1Color, int btn2Color,
                                                String type) {

        // btn1Color and btn2Color are passed through to the dialog. Each caller passes colorMain
        // for both.
        AlertVerticalDialog alertDialog = new AlertVerticalDialog(mContext, title, message, button1,
                button2, btn1Color, btn2Color) {

            @Override
            public void onClickButton(int flag) {
                switch (flag) {
                    case 0:
                        if (type.equals(REQUEST_POST_BLOCK_POST))
                            blockFeed(mPosition);
                        break;
                }
                dismiss();
            }
        };

        if (alertDialog != null && alertDialog.getWindow() != null)
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (alertDialog != null)
            alertDialog.show();
        alertDialog.setCancelable(true);
    }

    /**
     * Two-button horizontal dialog. Flag 1, the second button, confirms a mute or a delete, and
     * every button closes the dialog.
     */
    private void onClickMoreAlertHorizontalDialog(String title, String message,
                                                  String button1, String button2, String type) {

        AlertHorizontalDialog alertDialog = new AlertHorizontalDialog(mContext, title,
                message, button1, button2, R.color.colorMain, R.color.colorMain) {

            @Override
            public void onClickButton(int flag) {
                switch (flag) {
                    case 1:
                        switch (type) {
                            case REQUEST_POST_USER_MUTE:
                                userMute(mPosition);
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

        if (alertDialog != null && alertDialog.getWindow() != null)
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (alertDialog != null)
            alertDialog.show();
        alertDialog.setCancelable(true);
    }

    /**
     * Header and panel taps. The wallet area toggles the panel, the wallet button opens the PIN
     * screen, and the progress tab reloads the feed after an upload.
     */
    @Override
    public void onClick(View v) {
        if (v == linear_pibble) {
            listviewScrollToTop();
        } else if (v == img_rank) {
            //  no action
        } else if (v == relative_message) {
            // The message screen opens only if the host is a DashboardActivity.
            if (getActivity() != null && getActivity() instanceof DashboardActivity) {
                ((DashboardActivity) getActivity()).gotoMessage(false);
            }
        } else if (v == relative_wallet) {
            DashboardFragment.onClickAddTab(false, false, false);
            // Opening the panel also requests the upvote limit and then the balances, so the panel
            // shows fresh values each time it opens.
            if (Constants.isWalletAnimation) {
                hideWallet();
            } else {
                getUpvoteData();
                linear_topWallet.setVisibility(View.VISIBLE);
                Animation ani = AnimationUtils.loadAnimation(mContext, R.anim.layout_scale);
                ani.setDuration(200);
                linear_topWallet.setAnimation(ani);
                linear_topWallet.animate();
                ani.start();
                Constants.isWalletAnimation = true;
            }
        } else if (v == btn_Wallet) {
            hideWallet();
            String limitTime = Utility.getReadPref(mContext).getStringValue("reset_pin_code_failed_limit");
            // If a failure time is stored and Utility.isMoreThanMin(limitTime, 5) is true, the
            // wallet stays closed behind an error dialog. Otherwise the stored time is cleared and
            // the PIN screen opens.
            if (limitTime != null && limitTime.length() > 0 && Utility.isMoreThanMin(limitTime, 5)) {
                onClickMoreAlertVerticalDialog(getString(R.string.oh_snap), getString(R.string.error_goto_wallet),
                        null, getString(R.string.okay), R.color.colorMain, R.color.colorMain, "");
                return;
            } else {
                Utility.getSavedPref(mContext).saveString("reset_pin_code_failed_limit", "");
            }
            startActivity(new Intent(mContext, WalletPinCodeRegisterActivity.class));
            ((Activity) mContext).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        } else if (v == linear_notiEvent || v == img_notiEvent) {
            gotoEventStarbucks();
        } else if (v == linear_progressTab) {
            //  reload the first page after the post upload is done
            pullRefreshLayout.setRefreshing(true);
            getAllPosts(1);
            PostMediaHelper.aryCachePost.clear();
            Globals.mainFeedParams = null;
            linear_progress.setVisibility(View.GONE);
            linear_progressTab.setVisibility(View.GONE);
        }
    }

    /**
     * The one-argument failure callback does nothing. Errors from these requests are handled in
     * failed(String, int).
     */
    @Override
    public void failed(String strError) {

    }

    /**
     * Entry point for non-feed replies. It stops the spinners and either handles the reply by
     * requestType, or treats it as a token-refresh reply and sends the pending request again.
     */
    @Override
    public void succeeded(JSONObject objResult) {
        MLog.h(TAG + ", succeeded : requestType=" + requestType);
        hideHUD();
        pullRefreshLayout.setRefreshing(false);
        if (Utility.isLifeToken(mContext)) {
            // Responses are routed by requestType, which holds the type of the last request
            // started, not the one that answered. Starting a new request before an earlier one
            // returns changes how that earlier response is parsed. The promotion request leaves
            // this field alone and answers through success() instead, and a feed page answers in
            // postsListener.
            switch (requestType) {
                // Nothing is left to do for an upvote, because postUpvote already updated the post
                // and ran the animation.
                case REQUEST_POST_UPVOTE:
                    break;
                case REQUEST_GET_EVENT_INFO:
                    parseEventInfo(objResult);
                    needsRequestEvent = false;     //  일딴 error 이든 success 이든 이 조건을 변경해 놓는다...
                    getUnreadAllMessage(REQUEST_GET_UNREAD_MESSAGE_COUNT);
                    break;
                // After a changed post is re-fetched on resume, the badges are refreshed as well.
                case REQUEST_GET_POST_FROM_ID:
                    parseSelectedPost(objResult);
                    getUnreadAllMessage(REQUEST_GET_UNREAD_MESSAGE_COUNT_RESUME);
                    break;
                case REQUEST_POST_FAVORITE_POST:
                    // The favorite state flips only after the server accepted the add or delete.
                    aryPosts.get(mPosition).isClickedFavorite = !aryPosts.get(mPosition).isClickedFavorite;
                    aryPosts.set(mPosition, aryPosts.get(mPosition));
                    if (mainFeedPostListAdapter != null)
                        mainFeedPostListAdapter.notifyDataSetChanged();
                    break;
                // The status dialog shows for one second. Then the post at mPosition is removed
                // from both lists.
                case REQUEST_POST_BLOCK_POST:
                    ActionStatusDialog confirmDialog = new ActionStatusDialog(mContext, getString(R.string.blocked));
                    if (confirmDialog != null && confirmDialog.getWindow() != null)
                        confirmDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    if (confirmDialog != null)
                        confirmDialog.show();

                    new android.os.Handler(Looper.getMainLooper()).postDelayed(() -> {
                        if (confirmDialog != null)
                            confirmDialog.dismiss();

                        aryPosts.remove(mPosition);
                        aryAniCommented.remove(mPosition);
                        if (mainFeedPostListAdapter != null)
                            mainFeedPostListAdapter.notifyDataSetChanged();
                    }, 1000);
                    break;
                case REQUEST_GET_UPVOTE_OF_POST:
                    parseUpvoteOfPost(objResult);
                    break;
                case REQUEST_DELETE_POST:
                    ActionStatusDialog confirmDialog2 = new ActionStatusDialog(mContext, getString(R.string.deleted));
                    if (confirmDialog2 != null && confirmDialog2.getWindow() != null)
                        confirmDialog2.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    if (confirmDialog2 != null)
                        confirmDialog2.show();

                    new android.os.Handler(Looper.getMainLooper()).postDelayed(() -> {
                        if (confirmDialog2 != null)
                            confirmDialog2.dismiss();

                        aryPosts.remove(mPosition);
                        aryAniCommented.remove(mPosition);
                        if (mainFeedPostListAdapter != null)
                            mainFeedPostListAdapter.notifyDataSetChanged();
                    }, 1000);
                    break;
                // Second link of the wallet chain: the upvote usage is shown, and then the
                // balances are requested.
                case REQUEST_GET_USER_UPVOTE_LIMIT:
                    parseBalance(objResult);
                    getBalances();
                    break;
                // The balance reply is handled in succeedGetArray, so this case does nothing.
                case REQUEST_GET_BALANCES:
                    //  parse는 사용하지 않는다.
                    break;
                case REQUEST_PUT_COMMENT_POST:
                    addComment(commentMessage);
                    break;
                case REQUEST_POST_USER_FOLLOW:
                    // Every listed post by the same username flips its follow state, so all of
                    // that author's cards agree. Posts without an interaction status are left
                    // alone.
                    for (int i = 0; i < aryPosts.size(); i++) {
                        if (aryPosts.get(i).userModel.username.equals(aryPosts.get(mPosition).userModel.username)
                                && aryPosts.get(i).userModel.interactionStatusModel != null)
                            aryPosts.get(i).userModel.interactionStatusModel.isFollowing = !aryPosts.get(i).userModel.interactionStatusModel.isFollowing;
                    }
                    if (mainFeedPostListAdapter != null)
                        mainFeedPostListAdapter.notifyDataSetChanged();
                    break;
                case REQUEST_POST_USER_MUTE:
                    mutedUserPostRemove();
                    break;
                // Last link before the feed: the badges are updated, startup is marked done for
                // onResume, and page 1 is requested.
                case REQUEST_GET_UNREAD_MESSAGE_COUNT:
                    Constants.isOnCreateDone = true;        //  onCreate 이후에 한번 message 를 호출한 상태인가 ...
                    parseBadgeNumber(objResult);
                    getAllPosts(1);
                    break;
                case REQUEST_GET_UNREAD_MESSAGE_COUNT_RESUME:
                    parseBadgeNumber(objResult);
                    break;
            }
        }
        else {
            // A non-live token here means this response came from the refresh-token request. The
            // new token is stored, and the request named by requestType is sent again with its
            // saved arguments (mPosition, mPage, isFavorite, commentMessage). Every request method
            // sets requestType before it sends the refresh, so this replay finds the right one.
            Utility.saveRefreshToken(mContext, objResult);
            switch (requestType) {
                case REQUEST_POST_UPVOTE:
                    postUpvote(mPosition);
                    break;
                case REQUEST_GET_ALL_POSTS:
                    getAllPosts(mPage);
                    break;
                case REQUEST_GET_EVENT_INFO:
                    getEventInfo();
                    break;
                case REQUEST_GET_POST_FROM_ID:
                    getPostsFromID(aryPosts.get(mPosition).id);
                    break;
                case REQUEST_POST_FAVORITE_POST:
                    postFavoritePost(mPosition, isFavorite);
                    break;
                case REQUEST_POST_BLOCK_POST:
                    blockFeed(mPosition);
                    break;
                case REQUEST_GET_UPVOTE_OF_POST:
                    getUpVotesOfPost(mUpvotePerPage);
                    break;
                case REQUEST_DELETE_POST:
                    deletePost();
                    break;
                case REQUEST_GET_USER_UPVOTE_LIMIT:
                    getUpvoteData();
                    break;
                case REQUEST_PUT_COMMENT_POST:
                    putComment(commentMessage);
                    break;
                case REQUEST_POST_USER_FOLLOW:
                    postUserFollow(mPosition);
                    break;
                case REQUEST_POST_USER_MUTE:
                    userMute(mPosition);
                    break;
                case REQUEST_GET_UNREAD_MESSAGE_COUNT:
                    getUnreadAllMessage(REQUEST_GET_UNREAD_MESSAGE_COUNT);
                    break;
                case REQUEST_GET_UNREAD_MESSAGE_COUNT_RESUME:
                    getUnreadAllMessage(REQUEST_GET_UNREAD_MESSAGE_COUNT_RESUME);
                    break;
            }
        }
    }

    /**
     * Promotion reply. It parses the promotion posts and inserts them at fixed slots inside the
     * page that just loaded, then ends loading. A null reply returns early and leaves isLoading
     * set.
     */
    @Override
    public void success(JSONObject objResult) {
        if (objResult == null)
            return;

        // size is taken once, before any insertion, and every slot is checked against it.
        int size = (aryPosts == null ? 0 : aryPosts.size());
        JSONArray jsonArray = objResult.optJSONArray("items");
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    PostsModel mPostsModel = ParseUtility.postModel((JSONObject) jsonArray.get(i), TAG);
                    if (mPostsModel == null || mPostsModel.id <= 0)
                        continue;
                    if (mPostsModel.aryMedia == null || mPostsModel.aryMedia.size() <= 0) {
                        MLog.h(TAG + ", media array is empty! poistId=" + mPostsModel.id);
                    } else {
                        String url;
                        for (int k = 0; k < mPostsModel.aryMedia.size(); k++) {
                            MediaModel model = mPostsModel.aryMedia.get(k);
                            if (model == null)
                                continue;
                            // The url is chosen as in parseAllPosts, except that poster and url
                            // are passed on without the null guard.
                            url = model.mineType.equals("video/mp4") ?
                                    model.poster : model.url;
                            if (imageLoader != null) {
                                imageLoader.loadImage(url, new SimpleImageLoadingListener(){
                                    @Override
                                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                        super.onLoadingComplete(imageUri, view, loadedImage);
                                    }
                                });
                            }
                        }
                    }
                    //  promotion posts are inserted every 5 posts of the current page
                    int position = (((mPage - 1) * 10) + ((i + 1) * 5));
                    if (size > position) {
                        aryPosts.add(position, mPostsModel);
                        aryAniCommented.add(position, 0);
                    }

                    for (int k = 0; k < aryPosts.size(); k++) {
                        mPostsModel = aryPosts.get(k);
                        Integer aniCommented = aryAniCommented.get(k);
                        if (mPostsModel != null && aniCommented != null && aniCommented == 1) {
                            mPostsModel.isAnimated = true;
                            aryPosts.set(k, mPostsModel);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        if (mainFeedPostListAdapter != null)
            mainFeedPostListAdapter.notifyDataSetChanged();
        // Cleared last, after the inserted promotions are drawn. Only from this point can onScroll
        // start the next page.
        isLoading = false;
    }

    /**
     * Only the balance request replies with an array. Arrays are ignored while another request
     * type is pending.
     */
    @Override
    public void succeedGetArray(JSONArray objResult) {
        if (requestType.equals(REQUEST_GET_BALANCES)) {
            parseBalances(objResult);
        }
    }

    /**
     * Failure path for requests made with this fragment as listener, including a failed token
     * refresh. It stops the spinners, and for some request types it undoes the local change or
     * continues the startup chain.
     */
    @Override
    public void failed(String strError, int errorCode) {
        hideHUD();
        pullRefreshLayout.setRefreshing(false);

        if (requestType.equals(REQUEST_POST_UPVOTE)) {
            //  403 may mean that phone verification is required
            if (errorCode == 403)
                Utility.checkPhoneVerify((AppCompatActivity) mContext);
            else
                Utility.parseError((AppCompatActivity) mContext, strError);

            //  revert the upvote applied before the request
            PostsModel mPostsModel = aryPosts.get(mPosition);
            int _upVoteAmount = mPostsModel.upVoteAmount;
            mPostsModel.isUpVoted = false;
            // The amount is lowered only when at least 10 remains, so an amount that changed
            // meanwhile cannot go below zero.
            if (_upVoteAmount >= 10) {
                mPostsModel.upVoteAmount = _upVoteAmount - 10;
            }
            aryPosts.set(mPosition, mPostsModel);
            if (mainFeedPostListAdapter != null)
                mainFeedPostListAdapter.notifyDataSetChanged();

        } else if (requestType.equals(REQUEST_GET_ALL_POSTS)) {
            if (isLoading) {
                isLoading = false;
                mPage -= 1;
            }
            Utility.parseError((AppCompatActivity) mContext, strError);
        } else if (requestType.equals(REQUEST_GET_EVENT_INFO)) {
            // A failed event request still continues the startup chain, so the badges and the feed
            // load without events.
            needsRequestEvent = false;
            MLog.h(TAG + ", [eventtest] fail : strError=" + strError + ", errorCode=" + errorCode);
            getUnreadAllMessage(REQUEST_GET_UNREAD_MESSAGE_COUNT);
        } else {
            Utility.parseError((AppCompatActivity) mContext, strError);
        }
    }

    //----------------------------------------------------------------------------------------------------------------//
    //  interface callbacks
    //----------------------------------------------------------------------------------------------------------------//
    @Override
    public void onHideKeyboard() { }

    /**
     * Logs a profile view and opens the author's profile fragment in frame_content on the back
     * stack, passing the back flags on.
     */
    @Override
    public void onClickUserAvatar(int position) {
        PostsModel mPostsModel = aryPosts.get(position);
        int promotionId = mPostsModel.promotionModel != null ? mPostsModel.promotionModel.id : -1;
        ImpressionModel impressionModel = Utility.getImpressionFromPost
                (mContext, mPostsModel.id, promotionId, 0,
                        "profile_view");
        Utility.saveImpressionToSql(mContext, impressionModel);

        setPagerUserInputEnabled(false);
        DashboardFragment.onClickAddTab(false, false, false);
        // The dashboard tab index is set to unknown while a pushed screen covers the feed. Each
        // navigation callback here does the same.
        Constants.g_indexDashboardTab = Constants.DashboardTab_Unknown;

        Fragment fragment = new ProfileFirstFragment();
        Bundle bundle = new Bundle();
        bundle.putString("username", mPostsModel.userModel.username);
        bundle.putInt("userid", mPostsModel.userModel.id);
        bundle.putBoolean("back_home", bHome);
        bundle.putBoolean("back_discover", bDiscover);
        bundle.putBoolean("back_profile", bProfile);
        bundle.putBoolean("back_ai", bAI);
        fragment.setArguments(bundle);
        requireActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_content, fragment, "pbbProfileFirstFragment").addToBackStack(null).commit();
    }

    /**
     * Logs a following impression, then sends a follow or an unfollow, depending on the current
     * state.
     */
    @Override
    public void onClickFollow(int position) {
        PostsModel mPostsModel = aryPosts.get(position);
        int promotionId = mPostsModel.promotionModel != null ? mPostsModel.promotionModel.id : -1;
        ImpressionModel impressionModel = Utility.getImpressionFromPost
                (mContext, mPostsModel.id, promotionId, 0,
                        "following");
        Utility.saveImpressionToSql(mContext, impressionModel);
        postUserFollow(position);
    }

    /**
     * Opens the menu for the own post or for another user's post. It keeps only one sheet on
     * screen and checks the position before any use.
     */
    @Override
    public void onClickMoreAction(int position) {
        if (DashboardActivity.mAlertView != null && DashboardActivity.mAlertView.isShowing()) {
            MLog.h(TAG + ", onClickMoreAction mAlertView isShowing. just return!");
            return;
        }
        MLog.h(TAG + ", onClickMoreAction...");
        if (this.aryPosts == null || position < 0 || position >= this.aryPosts.size()) {
            MLog.e(TAG + ", onClickMoreAction : aryPosts is null. or position is wrong! just return.");
            return;
        }
        mPosition = position;
        PostsModel postsModel = this.aryPosts.get(position);
        if (postsModel == null) {
            MLog.e(TAG + ", onClickMoreAction : postsModel is null. just return.");
            return;
        }

        int promotionId = postsModel.promotionModel != null ? postsModel.promotionModel.id : -1;
        ImpressionModel impressionModel = Utility.getImpressionFromPost
                (mContext, postsModel.id, promotionId, 0,
                        "impression");
        Utility.saveImpressionToSql(mContext, impressionModel);

        // Own post when the author id equals the saved "id" preference.
        if (postsModel.userModel.id == Utility.getReadPref(mContext).getIntValue("id"))
            onClickMoreMyPostAction(postsModel, position);
        else
            onClickMoreOtherPostAction(postsModel, position);
    }

    /**
     * Opens the full-screen media viewer. A purchased, accepted or own commerce post gets the s3ld
     * path, and any other post gets the public url.
     */
    @Override
    public void onLongClickImageView(int postPosition, int mediaPosition) {
        PostsModel postsModel = aryPosts.get(postPosition);

        int promotionId = postsModel.promotionModel != null ? postsModel.promotionModel.id : -1;
        ImpressionModel impressionModel = Utility.getImpressionFromPost
                (mContext, postsModel.id, promotionId, 0,
                        "collect");
        Utility.saveImpressionToSql(mContext, impressionModel);

        String _imagePath;
        boolean isPurchased = false;
        // An invoice decides first: accepted means purchased. Without an invoice, someone else's
        // post shows the url, and the user's own post shows s3ld only when it has a commerce
        // model.
        if (postsModel.invoiceModel != null) {
            if (!postsModel.invoiceModel.status.equals("accepted")) {
                isPurchased = false;
                _imagePath = postsModel.aryMedia.get(mediaPosition).url;
            } else {
                isPurchased = true;
                _imagePath = postsModel.aryMedia.get(mediaPosition).s3ld;
            }
        } else if (postsModel.userModel.id != Utility.getReadPref(mContext).getIntValue("id")) {
            isPurchased = false;
            _imagePath = postsModel.aryMedia.get(mediaPosition).url;
        } else {
            if (postsModel.commerceModel == null) {
                isPurchased = false;
                _imagePath = postsModel.aryMedia.get(mediaPosition).url;
            } else {
                isPurchased = true;
                _imagePath = postsModel.aryMedia.get(mediaPosition).s3ld;
            }
        }
        // Landscape media, wider than tall, asks the viewer to rotate.
        boolean isRotate = postsModel.aryMedia.get(mediaPosition).width > postsModel.aryMedia.get(mediaPosition).height;
        Intent intent = new Intent(mContext, LongClickImageViewActivity.class);
        intent.putExtra("is_purchased", isPurchased);
        intent.putExtra("is_rotate", isRotate);
        intent.putExtra("image_path", _imagePath);
        intent.putExtra("thumb_path", postsModel.aryMedia.get(mediaPosition).thumbnail);
        intent.putExtra("mime_type", postsModel.aryMedia.get(mediaPosition).mineType.equals("video/mp4"));

        intent.putExtra("media_width", postsModel.aryMedia.get(mediaPosition).width);
        intent.putExtra("media_height", postsModel.aryMedia.get(mediaPosition).height);
        intent.putExtra("original_width", postsModel.aryMedia.get(mediaPosition).originalWidth);
        intent.putExtra("original_height", postsModel.aryMedia.get(mediaPosition).originalHeight);
        startActivity(intent);
        ((Activity) mContext).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Double tap is the quick upvote path, with a fixed amount of 10. It stores the card's
     * container and params for the animation and then calls postUpvote.
     */
    @Override
    public void onDoubleClickImageView(RelativeLayout relativeLayout, LinearLayout.LayoutParams params, int position) {
        PostsModel postsModel = aryPosts.get(position);
        int promotionId = postsModel.promotionModel != null ? postsModel.promotionModel.id : -1;
        int userPgb = (int) Utils.tryParseFloat0(Utility.getReadPref(mContext).getStringValue("value_pgb"));
        // Below 10 PGB the tap does nothing: no impression is saved and no request is sent.
        if (userPgb < 10)
            return;

        ImpressionModel impressionModel = Utility.getImpressionFromPost
                (mContext, postsModel.id, promotionId, 10,
                        "up_vote");
        Utility.saveImpressionToSql(mContext, impressionModel);
        relative_upvoteDone = relativeLayout;
        mUpvoteDoneDialogParams = params;
        postUpvote(position);
    }

    @Override
    public void onClickCreatePromotion(int position) {
        mPosition = position;
        Utility.showCreatePromotionDialog(mContext,
                aryPosts.get(position), requireActivity().getSupportFragmentManager());
    }

    /**
     * A promotion whose destination is "site" opens its site URL in a web dialog. Any other
     * destination opens the advertiser's profile.
     */
    @Override
    public void onClickPromotionDetail(int position) {
        mPosition = position;
        PostsModel postsModel = aryPosts.get(position);
        if (postsModel.promotionModel == null)
            return;

        if (postsModel.promotionModel.destination.equals("site")) {
            ImpressionModel impressionModel = Utility.getImpressionFromPost
                    (mContext, postsModel.id, postsModel.promotionModel.id, 0,
                            "action_button_click");
            Utility.saveImpressionToSql(mContext, impressionModel);
            Utility.showWebViewDialog(mContext, postsModel.promotionModel.siteUrl,
                    requireActivity().getSupportFragmentManager());
        } else {
            ImpressionModel impressionModel = Utility.getImpressionFromPost
                    (mContext, postsModel.id, postsModel.promotionModel.id, 0,
                            "profile_view");
            Utility.saveImpressionToSql(mContext, impressionModel);

            setPagerUserInputEnabled(false);
            DashboardFragment.onClickAddTab(false, false, false);
            Constants.g_indexDashboardTab = Constants.DashboardTab_Unknown;

            Fragment fragment = new ProfileFirstFragment();
            Bundle bundle = new Bundle();
            bundle.putString("username", postsModel.userModel.username);
            bundle.putInt("userid", postsModel.userModel.id);
            bundle.putBoolean("back_home", bHome);
            bundle.putBoolean("back_discover", bDiscover);
            bundle.putBoolean("back_profile", bProfile);
            bundle.putBoolean("back_ai", bAI);
            fragment.setArguments(bundle);
            requireActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.frame_content, fragment, "pbbProfileFirstFragment").addToBackStack(null).commit();
        }
    }

    @Override
    public void onClickFunding(int position) {
        mPosition = position;
        Utility.showFundingDetailDialog(mContext, aryPosts.get(position), false,
                requireActivity().getSupportFragmentManager());
    }

    /**
     * The seller sees the list of inquiries. A buyer without an order sees the goods dialog, and a
     * buyer with an order opens the goods chat.
     */
    @Override
    public void OnClickGoods(int position) {
        mPosition = position;
        PostsModel postsModel = aryPosts.get(position);
        if (postsModel.userModel.id == Utility.getReadPref(mContext).getIntValue("id")) {
            //  view list of inquiries
            Intent intent = new Intent(mContext, ChatDigitalGoodsListActivity.class);
            intent.putExtra("post_id", postsModel.id);
            intent.putExtra("goods_title", postsModel.goodsModel.title);
            mContext.startActivity(intent);
            ((Activity) mContext).overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
        } else {
            // Compares goodsOrderId with the text "null", which stands for no order in this check.
            if (postsModel.goodsModel.goodsOrderId.equals("null")) {
                Utility.showGoodsDialog(mContext, aryPosts.get(position),
                        requireActivity().getSupportFragmentManager());
            } else {
                if (postsModel.userModel.id != Utility.getReadPref(mContext).getIntValue("id")) {
                    Intent intent = new Intent(mContext, ChatChatRoomActivity.class);
                    intent.putExtra("target", "pbbHomeMainFeedFragment");
                    intent.putExtra("type", "goods");
                    intent.putExtra("post_id", postsModel.id);
                    intent.putExtra("username", postsModel.userModel.username);
                    startActivity(intent);
                    ((Activity) mContext).overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
                }
            }
        }
    }

    /**
     * The seller's inquiry list needs at least one sale. A buyer with an accepted invoice opens
     * the chat. Otherwise, with no invoice or one that is not accepted, the buyer sees the
     * purchase dialog.
     */
    @Override
    public void OnClickDigitalGoods(int position, boolean isSeller) {
        mPosition = position;
        PostsModel postsModel = aryPosts.get(position);
        int promotionId = postsModel.promotionModel != null ? postsModel.promotionModel.id : -1;
        ImpressionModel impressionModel = Utility.getImpressionFromPost
                (mContext, postsModel.id, promotionId, 0,
                        "action_button_click");
        Utility.saveImpressionToSql(mContext, impressionModel);

        if (isSeller) {
            //  view list of inquiries
            if (postsModel.sales == 0)
                return;

            Intent intent = new Intent(mContext, ChatDigitalGoodsListActivity.class);
            intent.putExtra("post_id", postsModel.id);
            intent.putExtra("goods_title", postsModel.commerceModel.name);
            mContext.startActivity(intent);
            ((Activity) mContext).overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
        } else {
            if (postsModel.invoiceModel == null) {
                Utility.showDigitalGoodsDialog(mContext, postsModel, requireActivity().getSupportFragmentManager());
            } else {
                //  check if the post is purchased.
                if (postsModel.invoiceModel.status.equals("accepted")) {
                    Intent intent = new Intent(mContext, ChatChatRoomActivity.class);
                    intent.putExtra("target", "pbbHomeMainFeedFragment");
                    intent.putExtra("type", "digital_goods");
                    intent.putExtra("post_id", postsModel.id);
                    intent.putExtra("username", aryPosts.get(position).userModel.username);
                    startActivity(intent);
                    ((Activity) mContext).overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
                } else {
                    Utility.showDigitalGoodsDialog(mContext, postsModel, requireActivity().getSupportFragmentManager());
                }
            }
        }
    }

    /**
     * Opens the amount screen for a custom upvote. The feed entry is not changed here.
     */
    @Override
    public void onClickUpVote(int position) {
        mPosition = position;
        com.star.pibbledev.services.global.model.PostsModel postsModel = aryPosts.get(position);
        int promotionId = postsModel.promotionModel != null ? postsModel.promotionModel.id : -1;
        ImpressionModel impressionModel = Utility.getImpressionFromPost
                (mContext, postsModel.id, promotionId, 0,
                        "action_button_click");
        Utility.saveImpressionToSql(mContext, impressionModel);

        Intent intent = new Intent(mContext, UpvoteSetAmountPostActivity.class);
        intent.putExtra("post_id", postsModel.id);
        intent.putExtra("promotion_id", promotionId);
        intent.putExtra("upvote", postsModel.isUpVoted);
        intent.putExtra("target", "post_upvote");
        startActivity(intent);
        ((Activity) mContext).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Asks for up to 10 upvoters of this post. A larger set triggers the single full-size request
     * in parseUpvoteOfPost.
     */
    @Override
    public void onClickUpvoteUserPopUp(int position) {
        mPosition = position;
        com.star.pibbledev.services.global.model.PostsModel postsModel = aryPosts.get(position);
        int promotionId = postsModel.promotionModel != null ? postsModel.promotionModel.id : -1;
        ImpressionModel impressionModel = Utility.getImpressionFromPost
                (mContext, postsModel.id, promotionId, 0,
                        "action_button_click");
        Utility.saveImpressionToSql(mContext, impressionModel);
        getUpVotesOfPost(10);
    }

    /**
     * Opens the existing help chat when the post has one. Otherwise it opens the dialog that
     * starts a help request.
     */
    @Override
    public void onClickAskingHelp(int position) {
        mPosition = position;
        com.star.pibbledev.services.global.model.PostsModel postsModel = aryPosts.get(position);
        if (postsModel.askingHelpModel != null) {
            Intent intent = new Intent(getActivity(), AskingHelpChatActivity.class);
            intent.putExtra("id", postsModel.askingHelpModel.id);
            startActivity(intent);
            ((Activity) mContext).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        } else {
            Utility.showAskingHelpDialog(mContext, postsModel, requireActivity().getSupportFragmentManager());
        }
    }

    @Override
    public void onClickFavorite(boolean isFavorites, int position) {
        com.star.pibbledev.services.global.model.PostsModel postsModel = aryPosts.get(position);
        int promotionId = postsModel.promotionModel != null ? postsModel.promotionModel.id : -1;
        ImpressionModel impressionModel = Utility.getImpressionFromPost
                (mContext, postsModel.id, promotionId, 0,
                        "action_button_click");
        Utility.saveImpressionToSql(mContext, impressionModel);
        postFavoritePost(position, isFavorites);
    }

    /**
     * Opens the place details only when both coordinates are neither empty nor the text "null".
     * Otherwise the tap only updates mPosition.
     */
    @Override
    public void onClickPlace(int position) {
        mPosition = position;
        com.star.pibbledev.services.global.model.PostsModel postsModel = aryPosts.get(position);
        if (postsModel.placeModel == null)
            return;

        if (!postsModel.placeModel.lng.equals("") && !postsModel.placeModel.lng.equals("null") &&
                !postsModel.placeModel.lat.equals("") && !postsModel.placeModel.lat.equals("null")) {
            setPagerUserInputEnabled(false);
            DashboardFragment.onClickAddTab(false, false, false);
            Constants.g_indexDashboardTab = Constants.DashboardTab_Unknown;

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
            requireActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.frame_content, fragment, "pbbDiscoverPlaceDetailsFragment").addToBackStack(null).commit();
        }

    }

    /**
     * Opens the tag's post list. The title is the tag without its first character.
     */
    @Override
    public void onClickTag(String tag, int position) {
        com.star.pibbledev.services.global.model.PostsModel postsModel = aryPosts.get(position);
        int promotionId = postsModel.promotionModel != null ? postsModel.promotionModel.id : -1;
        ImpressionModel impressionModel = Utility.getImpressionFromPost
                (mContext, postsModel.id, promotionId, 0,
                        "tag");
        Utility.saveImpressionToSql(mContext, impressionModel);
        // Although true is passed, setPagerUserInputEnabled turns swiping off here as well.
        setPagerUserInputEnabled(true);

        DashboardFragment.onClickAddTab(false, false, false);
        Constants.g_indexDashboardTab = Constants.DashboardTab_Unknown;
        Fragment fragment = new DiscoverItemDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("item_post_id", aryPosts.get(position).id);
        bundle.putString("item_title", Utility.getStringWithoutFirstCharacter(tag));
        bundle.putString("item_posts_type", "tag");
        bundle.putBoolean("back_home", bHome);
        bundle.putBoolean("back_discover", bDiscover);
        bundle.putBoolean("back_profile", bProfile);
        bundle.putBoolean("back_ai", bAI);
        fragment.setArguments(bundle);
        requireActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_content, fragment, "pbbDiscoverItemDetailFragment").addToBackStack(null).commit();
    }

    /**
     * Opens the comment screen with the post details. isKeyboard tells that screen whether to open
     * the keyboard.
     */
    @Override
    public void onClickViewAllComment(int position, boolean isKeyboard) {
        mPosition = position;
        com.star.pibbledev.services.global.model.PostsModel postsModel = aryPosts.get(position);
        int promotionId = postsModel.promotionModel != null ? postsModel.promotionModel.id : -1;
        ImpressionModel impressionModel = Utility.getImpressionFromPost
                (mContext, postsModel.id, promotionId, 0,
                        "action_button_click");
        Utility.saveImpressionToSql(mContext, impressionModel);

        Intent intent = new Intent(mContext, CommentActivity.class);
        intent.putExtra("post_id", postsModel.id);
        intent.putExtra("promotion_id", promotionId);
        intent.putExtra("post_description", postsModel.caption);
        intent.putExtra("post_userAvatar", postsModel.userModel.avatar);
        intent.putExtra("post_username", postsModel.userModel.username);
        intent.putExtra("post_Created", postsModel.createdAt);
        intent.putExtra("keyboard_status", isKeyboard);
        intent.putExtra("post_userAvatarTemp", postsModel.userModel.avatarTemp);
        intent.putExtra("post_comment_count", postsModel.commentsCount);
        startActivity(intent);
        ((Activity) mContext).overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
    }

    /**
     * Shares the post's URL built from its uuid. Out-of-range positions and null posts are logged
     * and ignored.
     */
    @Override
    public void onClickShare(int position) {
        if (aryPosts == null || position < 0 || position >= aryPosts.size()) {
            MLog.e(TAG + ", onClickShare aryPosts is null or position=" + position + ", aryPosts.size()=" + (aryPosts == null ? 0 : aryPosts.size()));
            return;
        }
        com.star.pibbledev.services.global.model.PostsModel postsModel = aryPosts.get(position);
        if (postsModel == null) {
            MLog.e(TAG + ", onClickShare postsModel is null");
            return;
        }
        String sharePostID = postsModel.uuid;
        String url = BackendAPI.getSharePost(sharePostID);
        Utility.shareTextAction(mContext, url, getString(R.string.pibble), getString(R.string.share_via));
    }

    /**
     * Stores the animation flag in the parallel list, where the next parse of this post copies it
     * into isAnimated.
     */
    @Override
    public void onAnimationComment(int position) {
        if (aryAniCommented == null || position < 0 || position >= aryAniCommented.size()) {
            MLog.h(TAG + ", onAnimationComment. aryAniCommented is null or position >= aryAniCommented.size()." +
                    " position=" + position + ", aryAniCommented.size()=" + (aryAniCommented == null ? "null" : aryAniCommented.size()));
            return;
        }
        //  1 is animated.
        aryAniCommented.set(position, 1);
        if (mainFeedPostListAdapter != null)
            mainFeedPostListAdapter.notifyDataSetChanged();
    }

    /**
     * Opens the profile of a commenter, reported directly as a UserModel rather than as a post
     * position.
     */
    @Override
    public void onClickCommentUserAvatar(UserModel userModel) {
        //  comment
        setPagerUserInputEnabled(false);
        DashboardFragment.onClickAddTab(false, false, false);
        Constants.g_indexDashboardTab = Constants.DashboardTab_Unknown;

        Fragment fragment = new ProfileFirstFragment();
        Bundle bundle = new Bundle();
        bundle.putString("username", userModel.username);
        bundle.putInt("userid", userModel.id);
        bundle.putBoolean("back_home", bHome);
        bundle.putBoolean("back_discover", bDiscover);
        bundle.putBoolean("back_profile", bProfile);
        bundle.putBoolean("back_ai", bAI);
        fragment.setArguments(bundle);
        requireActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_content, fragment, "pbbProfileFirstFragment").addToBackStack(null).commit();
    }

    /**
     * Stores the target and the text before the request, because addComment and the refresh replay
     * both read them from the fields.
     */
    @Override
    public void onClickSendComment(String message, int position) {
        mPosition = position;
        commentMessage = message;
        PostsModel postsModel = aryPosts.get(position);
        int promotionId = postsModel.promotionModel != null ? postsModel.promotionModel.id : -1;
        ImpressionModel impressionModel = Utility.getImpressionFromPost
                (mContext, postsModel.id, promotionId, 0,
                        "comment");
        Utility.saveImpressionToSql(mContext, impressionModel);
        putComment(message);
    }

    @Override
    public void onHideWallet() {
        hideWallet();
    }

    /**
     * Banner callback that opens the top leader board.
     */
    @Override
    public void goToLeaderBoard() {
        MLog.h(TAG + ", [eventtest] goToLeaderBoard()...");
        startActivity(new Intent(mContext, TopLeaderBoardActivity.class));
        ((Activity) mContext).overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
    }

    /**
     * Banner detail: a post list titled with the top label, read from the hot endpoint at 10 posts
     * per page.
     */
    @Override
    public void goToBannerDetail() {
        MLog.h(TAG + ", [eventtest] goToBannerDetail()...");
        Intent intent = new Intent(mContext, PostListActivity.class);
        intent.putExtra("username", mContext.getString(R.string.top));
        intent.putExtra("server_url", BackendAPI.hotPost);
        intent.putExtra("activity_type", "type_won_posts");
        intent.putExtra("list_count_per_page", "10");
        startActivity(intent);
        ((Activity) mContext).overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
    }

    /**
     * Category toggle pattern: show the HUD, choose the category endpoint when clicked or the full
     * feed when not, clear the list and load page 1. postsListener hides the HUD.
     */
    @Override
    public void onClickNews(boolean clicked) {
        this.showHUD();
        if (clicked) {
            severURL = BackendAPI.newsPost;
        } else {
            severURL = BackendAPI.allPost;
        }
        resetPostList("onClickNews");
        getAllPosts(1);
    }

    /**
     * Same flow as onClickNews, with the blockchain endpoint.
     */
    @Override
    public void onClickCoin(boolean clicked) {
        this.showHUD();
        if (clicked) {
            severURL = BackendAPI.blockchainPost;
        } else {
            severURL = BackendAPI.allPost;
        }
        resetPostList("onClickCoin");
        getAllPosts(1);
    }

    /**
     * Same flow, with the hot endpoint.
     */
    @Override
    public void onClickHot(boolean clicked) {
        this.showHUD();
        if (clicked) {
            severURL = BackendAPI.hotPost;
        } else {
            severURL = BackendAPI.allPost;
        }
        resetPostList("onClickHot");
        getAllPosts(1);
    }

    /**
     * Same flow, with the webtoon endpoint.
     */
    @Override
    public void onClickWebtoon(boolean clicked) {
        this.showHUD();
        if (clicked) {
            severURL = BackendAPI.webtoonPost;
        } else {
            severURL = BackendAPI.allPost;
        }
        resetPostList("onClickWebtoon");
        getAllPosts(1);
    }

    /**
     * Same flow, with the newbie endpoint.
     */
    @Override
    public void onClickNewbie(boolean clicked) {
        this.showHUD();
        if (clicked) {
            severURL = BackendAPI.newbiePost;
        } else {
            severURL = BackendAPI.allPost;
        }
        resetPostList("onClickNewbie");
        getAllPosts(1);
    }

    /**
     * Same flow, with the funding endpoint. This overload takes a boolean, unlike the card
     * callback that takes a position.
     */
    @Override
    public void onClickFunding(boolean clicked) {
        this.showHUD();
        if (clicked) {
            severURL = BackendAPI.fundingPost;
        } else {
            severURL = BackendAPI.allPost;
        }
        resetPostList("onClickFunding");
        getAllPosts(1);
    }

    /**
     * Same flow, with the promotion endpoint.
     */
    @Override
    public void onClickPromote(boolean clicked) {
        this.showHUD();
        if (clicked) {
            severURL = BackendAPI.promotionPost;
        } else {
            severURL = BackendAPI.allPost;
        }
        resetPostList("onClickPromote");
        getAllPosts(1);
    }

    /**
     * Same flow, with the goods endpoint.
     */
    @Override
    public void onClickShopping(boolean clicked) {
        this.showHUD();
        if (clicked) {
            severURL = BackendAPI.goodsPost;
        } else {
            severURL = BackendAPI.allPost;
        }
        resetPostList("onClickShopping");
        getAllPosts(1);
    }

    /**
     * Mission banner callbacks open their screens with the same slide transition as the other
     * pushed activities.
     */
    @Override
    public void goToMissionLeaderBoard() {
        startActivity(new Intent(mContext, MissionLeaderBoardActivity.class));
        ((Activity) mContext).overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
    }

    @Override
    public void goToMissionDetail() {
        startActivity(new Intent(mContext, MissionBannerWebActivity.class));
        ((Activity) mContext).overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
    }

}
