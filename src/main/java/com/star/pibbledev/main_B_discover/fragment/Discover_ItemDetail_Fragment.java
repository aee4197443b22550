/*
 * Lists the posts of one tag or one place in a RecyclerView that switches between a three-column
 * grid and a one-column list, loading further pages as the user scrolls and filling a header from
 * each page reply. Page replies arrive through postsListener, which parses the header and appends
 * posts to aryPosts, while aryAniCommented and the static aryPublicPosts are kept at the same
 * indices. Row actions that reach the server leave the target index in mPosition and the request
 * kind in requestType, and succeeded() reads both to update, refetch or remove that row. When the
 * access token has expired, a refresh is requested instead and its reply resends the pending
 * request.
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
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
import com.star.pibbledev.main_D_profile.adapter.Profile_PostsGrid_Adapter;
import com.star.pibbledev.main_D_profile.fragment.Profile_First_Fragment;
import com.star.pibbledev.main_E_more.setting.D_promotions_n_funding.adapter.PostsList_Adapter;
import com.star.pibbledev.main_E_more.setting.D_promotions_n_funding.fragment.Setting_Promotions_Fragment;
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
import com.star.pibbledev.services.global.model.PlaceModel;
import com.star.pibbledev.services.global.model.PostsModel;
import com.star.pibbledev.services.global.model.UpvoteUsersModel;
import com.star.pibbledev.services.global.model.UserModel;
import com.star.pibbledev.services.network.RequestListener;
import com.star.pibbledev.services.network.ServerRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the posts for one tag or one place as a three-column grid or a one-column list, with a
 * header for the tag (follow button, related tags) or the place (map). It also handles the
 * callbacks of both adapters. The tag and place pages answer in postsListener; every other
 * response is routed by requestType, which names the last request sent.
 */
public class Discover_ItemDetail_Fragment extends Fragment implements View.OnClickListener,RequestListener, Profile_PostsGrid_Adapter.PostGridItemClickListener, Home_MainFeed_Listener, OnMapReadyCallback {

    View view;
    /**
     * Static, so one list is shared by every instance of this fragment, including those opened for
     * related tags, and loadData in any of them clears it. onResume refills it from this
     * instance's aryPosts, and removals here use the same index as in aryPosts to keep the two
     * aligned.
     */
    public static ArrayList<PostsModel> aryPublicPosts = new ArrayList<>();
    /**
     * Both adapters are constructed over this list, which holds the posts in the order the pages
     * arrive. After editing it, the code here calls notifyItemChanged, notifyItemRemoved,
     * notifyItemRangeInserted or notifyDataSetChanged on an adapter so the rows follow.
     */
    ArrayList<PostsModel> aryPosts = new ArrayList<>();
    /**
     * One entry per post in aryPosts, at the same index: parsePosts appends 0 for each post it
     * adds, and each removal path drops the matching entry. An entry of 1 makes parsePosts and
     * changedSelectedPost set isAnimated on that post. The list adapter also receives this list.
     */
    ArrayList<Integer> aryAniCommented = new ArrayList<>();
    /**
     * Voters of the post at mPosition. getUpVotesOfPost clears and refills it on each reply before
     * passing it to the voters dialog.
     */
    ArrayList<UpvoteUsersModel> aryUpvoteUsers = new ArrayList<>();
    Context mContext;

    ImageLoader imageLoader;
    TextView txt_title, txt_emo, txt_following, txt_postCount;
    ImageButton img_back;
    Profile_PostsGrid_Adapter postsGridAdapter;
    PostsList_Adapter postsListAdapter;

    ProgressBar progressBar;
    RecyclerView recyclerview;
    LinearLayout linear_following, linear_related, linear_relatedScroll, linear_tag, linear_map;

    ImageView img_user;
    FrameLayout frame_map;
    ImageView img_gridTab, img_listTab;
    /**
     * Page number of the last tag or place page requested, kept so the token-refresh branch of
     * succeeded() can ask for the same page again.
     */
    private int currentPage;
    private EndlessRecyclerViewScrollListener scrollListener;
    /**
     * mItemID starts from the item_id argument, 0 when absent, and is replaced by the id in each
     * tag or place page reply; it drives place page requests, the tag follow call and grid item
     * navigation. mSelectPostID comes from item_post_id, -1 when absent, and is sent only with a
     * tag follow.
     */
    private int mItemID, mSelectPostID;
    /**
     * mItemType comes from item_posts_type and is expected to be "tag" or "place". Any other value
     * leaves both headers as laid out and sends no page request, and null makes the switch in
     * onCreateView throw a NullPointerException.
     */
    private String mItemTitle, mItemType;
    /**
     * Request kinds stored in requestType. The switches in succeeded() and the check in failed()
     * compare against these constants, so each value has to stay distinct.
     */
    private static final String REQUEST_GET_SEARCH_TAG_POST = "request_et_get_search_tag_post";
    private static final String REQUEST_GET_PLACE_POST = "request_get_place_post";
    private static final String REQUEST_GET_POST_FROM_ID = "request_get_post_from_id";
    private static final String REQUEST_GET_UPVOTE_OF_POST = "request_get_upvote_of_post";
    private static final String REQUEST_POST_BLOCK_POST = "request_post_block_post";
    private static final String REQUEST_PUT_COMMENT_POST = "request_put_comment_post";
    private static final String REQUEST_POST_FAVORITE_POST = "request_post_favorite_post";
    private static final String REQUEST_POST_UPVOTE = "request_post_upvote";
    private static final String REQUEST_POST_USER_MUTE = "request_post_user_mute";
    private static final String REQUEST_POST_USER_FOLLOW = "request_post_user_follow";
    private static final String REQUEST_POST_TAG_FOLLOW = "request_post_tag_follow";
    private static final String REQUEST_DELETE_POST = "request_delete_post";
    /**
     * Kind of the last request sent with this fragment as listener, or of a page request waiting
     * on a token refresh. An empty string matches no case, so a reply arriving with it is dropped
     * by both branches of succeeded().
     */
    private String requestType = "";

    /**
     * Answers the tag and place pages, which leave requestType alone unless a token refresh is
     * needed, so a page and a follow, upvote or comment in flight together each get their own reply.
     */
    private final RequestListener postsListener = new RequestListener() {
        @Override
        public void succeeded(JSONObject data) {
            // mItemType decides which parser reads the page; both parsers hide the progress bar,
            // refresh the header and append the posts.
            if (mItemType.equals("tag"))
                parseTagResult(data);
            else
                parsePlaceResult(data);
        }

        @Override
        public void succeedGetArray(JSONArray data) {
        }

        @Override
        public void failed(String message, int code) {
            // Page failures share failed() with the row requests, so that method sees requestType
            // as last set by a row action or refresh.
            Discover_ItemDetail_Fragment.this.failed(message, code);
        }
    };
    /**
     * Index in aryPosts of the post the pending action concerns. Reply handlers and delayed
     * removals read it later, so it must still point at that post when they run; onResume also
     * refetches the post at this index.
     */
    int mPosition = 0;

    private PlaceModel placeModel;
    /**
     * isTapedGridView is true while the grid is shown; parsePosts uses it to pick the adapter to
     * notify and to decide whether to preload media images. isFollowing holds the tag's follow
     * state from the last page reply and is flipped by the follow button before the server
     * answers.
     */
    private boolean isTapedGridView = true, isFollowing = false;
    public static final String TAG = "DiscoverItemDetailActivity";
    /**
     * Container and layout for the upvote animation, set by onDoubleClickImageView. postUpvote
     * sends nothing until both are set, and succeeded() skips its animation without them.
     */
    LinearLayout.LayoutParams mUpvoteDoneDialogParams;
    RelativeLayout relative_upvote_done;
    /**
     * Back-navigation flags from the arguments, copied into the arguments of every fragment this
     * one opens.
     */
    boolean home, discover, profile;


    /**
     * Inflates the layout, binds the views, reads the arguments and then calls onClickGrid, which
     * attaches the grid adapter and requests the first page. The arguments must be read before
     * onClickGrid because loadData and the page handlers switch on mItemType and use mItemTitle
     * and mItemID.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.activity_fragment_discover_item_detail, container, false);
        mContext = getActivity();
        Utility.dismissTouch(view.findViewById(R.id.recyclerview));

        img_back = view.findViewById(R.id.img_back);
        img_back.setOnClickListener(this);

        txt_title = view.findViewById(R.id.txt_title);
        txt_emo = view.findViewById(R.id.txt_emo);
        txt_following = view.findViewById(R.id.txt_following);
        txt_postCount = view.findViewById(R.id.txt_postCount);

        linear_tag = view.findViewById(R.id.linear_tag);
        linear_map = view.findViewById(R.id.linear_map);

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

        imageLoader=ImageLoader.getInstance();

        // Keeps up to 20 offscreen rows cached and turns on the drawing cache at high quality for
        // the rows.
        recyclerview.setItemAnimator(new DefaultItemAnimator());
        recyclerview.setItemViewCacheSize(20);
        recyclerview.setDrawingCacheEnabled(true);
        recyclerview.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        // requireArguments() throws IllegalStateException if no arguments were set. A tag page
        // opened from a related tag carries no item_id, so mItemID stays 0 there until the first
        // reply replaces it.
        mItemID = requireArguments().getInt("item_id", 0);
        mItemType = requireArguments().getString("item_posts_type");
        mItemTitle = requireArguments().getString("item_title");
        mSelectPostID = requireArguments().getInt("item_post_id", -1);

        // Shows either the tag header, with its follow button and related tags, or the map header,
        // and hides the other.
        switch (mItemType) {
            case "tag":
                linear_tag.setVisibility(View.VISIBLE);
                linear_map.setVisibility(View.GONE);
                break;
            case "place":
                linear_tag.setVisibility(View.GONE);
                linear_map.setVisibility(View.VISIBLE);
                break;
        }

        home = requireArguments().getBoolean("back_home");
        discover = requireArguments().getBoolean("back_discover");
        profile = requireArguments().getBoolean("back_profile");
        
        Dashboard_Fragment.setBottomBarIconClicked(home , discover , profile);
        // Starts in grid mode; this first call also loads page 1.
        onClickGrid();
        return  view;
    }

    /**
     * Restarts the feed: empties the three aligned lists, requests page 1 and installs a fresh
     * endless-scroll listener for later pages. Clearing first makes the page 1 reply append from
     * index 0.
     */
    private void loadData(){
        aryPosts.clear();
        aryAniCommented.clear();
        aryPublicPosts.clear();

        switch (mItemType) {
            case "tag":
                getSearchTagPosts(mItemTitle,1);
                break;
            case "place":
                getPlacePosts(mItemID,1);
                break;
        }

        // Every tab switch calls loadData, so the previous listener is removed; otherwise each
        // listener still attached would request the next page on the same scroll.
        if (scrollListener != null)
            recyclerview.removeOnScrollListener(scrollListener);
        // The cast holds because onClickGrid and onClickList both install a GridLayoutManager,
        // with 3 or 1 columns, before calling loadData; any other layout manager would throw
        // ClassCastException here.
        scrollListener = new EndlessRecyclerViewScrollListener((GridLayoutManager) recyclerview.getLayoutManager()) {

            @Override
            public void onScrolledUp() {
            }

            @Override
            public void onScrolledDown() {

            }

            // Requests page + 1 for the current item; page 1 itself is requested directly by
            // loadData.
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                switch (mItemType) {
                    case "tag":
                        getSearchTagPosts(mItemTitle,page+1);
                        break;
                    case "place":
                        getPlacePosts(mItemID,page+1);
                        break;
                }
            }
        };
        recyclerview.addOnScrollListener(scrollListener);
    }

    /**
     * Fills the header from a page reply and runs for every page. For a tag, the title is
     * truncated to 20 characters and, while no post has been added yet, a placeholder colour and
     * emoji text are set, which parsePosts later swaps for the first post's thumbnail. For a
     * place, placeModel is rebuilt from the lat and lng arguments plus the server's description,
     * and the map is requested.
     */
    private void initView(String title, String description) {

        if (mItemType.equals("tag")) {
            txt_title.setText(String.format("# %s", Utility.truncate(title, 20)));
            txt_postCount.setText(description);
            // Colour index is the title length capped at 14: "cat" picks entry 3, "photography"
            // entry 11, and any title of 14 characters or more entry 14.
            int index = Math.min(title.length() ,14);
            // Empty before the first page's posts are parsed, since parseTagResult calls this
            // method before parsePosts, or while no post with media has been added.
            if (aryPosts.size() == 0) {
                img_user.setImageDrawable(null);
                img_user.setBackgroundColor(mContext.getColor(Utility.g_aryColors[index]));
                txt_emo.setText(Utility.getUserEmoName(title));
            }
        }
        else {
            txt_title.setText(Utility.truncate(title, 20));
            placeModel = new PlaceModel();
            placeModel.lat = requireArguments().getString("lat");
            placeModel.lng = requireArguments().getString("lng");
            placeModel.description = title;

            // getMapAsync leads to onMapReady, which reads placeModel, so placeModel is filled
            // before this call.
            SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
            mapFragment.getMapAsync(this);
        }

    }

    /**
     * Shown by failed() for a 403 reply while the token is valid. Button 1 opens the phone
     * verification screen with a type extra; either button closes the dialog. The window
     * background is cleared to transparent, as for the other dialogs in this class.
     */
    private void checkPhoneVerifyStatus() {
        final AlertHorizontalDialog alertHorizontalDialog = new AlertHorizontalDialog(mContext, null,mContext.getString(R.string.phone_verify_message), mContext.getString(R.string.cancel) , mContext.getString(R.string.ok),R.color.colorMain,R.color.colorMain){
            @Override
            public void onClickButton(int action) {
                if(action==1){
                    Intent intent = new Intent(mContext, Auth_VerifyPhone_Activity.class);
                    intent.putExtra("activity_type", "type_check_phone_verify");
                    startActivity(intent);
                    ((Activity) mContext).overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
                }
                dismiss();
            }
        };
        if (alertHorizontalDialog.getWindow() != null) {
            alertHorizontalDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        alertHorizontalDialog.show();

    }

    /**
     * Runs on a successful mute reply. The author id is read before the one-second delay, then
     * every post by that author is removed from all three lists. The loop walks backwards so a
     * removal does not shift entries not yet checked: for authors [5, 7, 5] muting 5, k=2 is
     * removed, k=1 kept and k=0 removed, leaving [7]. Several rows can go at once, hence
     * notifyDataSetChanged.
     */
    private void mutedUserPostRemove() {
        int userID = aryPosts.get(mPosition).userModel.id;
        final ActionStatusDialog actionStatusDialog = new ActionStatusDialog(mContext, getString(R.string.muted));
        if (actionStatusDialog.getWindow() != null) {
            actionStatusDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        actionStatusDialog.show();

        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            actionStatusDialog.dismiss();

            for (int k = aryPosts.size() - 1; k >= 0; k--) {
                if (aryPosts.get(k).userModel.id == userID) {
                    aryPosts.remove(k);
                    aryPublicPosts.remove(k);
                    aryAniCommented.remove(k);
                }
            }

            if (postsListAdapter != null) {
                postsListAdapter.notifyDataSetChanged();
            }

        }, 1000);
    }

    /**
     * Builds one chip for a related tag. The title arrives with the "#" prefix added in
     * parseTagResult; the click handler passes it through getStringWithoutFirstCharacter and opens
     * a new instance of this fragment for that tag, on the back stack so Back returns here. The
     * new instance gets no item_id or item_post_id, so its mItemID starts at 0 and mSelectPostID
     * at -1.
     */
    private TextView createRelatedUI(final String title) {
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearParams.setMargins(0, 0, Utility.dpToPx(10), 0);

        TextView txt = new TextView(mContext);
        txt.setLayoutParams(linearParams);
        txt.setPadding(Utility.dpToPx(5), Utility.dpToPx(2), Utility.dpToPx(5), Utility.dpToPx(2));
        txt.setText(title);
        txt.setTextColor(mContext.getColor(R.color.grey_808080));
        txt.setBackground(AppCompatResources.getDrawable(mContext, R.drawable.linear_square_white_5_gainsboro_e3e3e3_05));

        txt.setOnClickListener(view -> {
            Dashboard_Fragment.onClickAddTab(false, false, false);
            Fragment nextFragment = new Discover_ItemDetail_Fragment();
            Bundle args = new Bundle();
            String modifiedTitle = Utility.getStringWithoutFirstCharacter(title);
            args.putString("item_title", modifiedTitle);
            args.putString("item_posts_type", "tag");
            args.putBoolean("back_home", home);
            args.putBoolean("back_discover", discover);
            args.putBoolean("back_profile", profile);

            nextFragment.setArguments(args);
            requireActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frame_content, nextFragment, TAG).addToBackStack(null).commit();
        });

        return txt;
    }

    private void getSearchTagPosts(String name, int page) {
        // The page is recorded before the token check, and the type with the refresh, so the
        // refresh path in succeeded() can repeat exactly this call.
        currentPage = page;
        if(Utility.isLifeToken(mContext)){
            String at = Utility.getReadPref(mContext).getStringValue("access_token");
            ServerRequest.getSharedServerRequest().getSearchTagPosts(postsListener, mContext, at, name, String.valueOf(page));
        }
        else{
            requestType = REQUEST_GET_SEARCH_TAG_POST;
            Utility.requestRefreshToken(mContext,this);
        }
    }

    /**
     * Same flow as getSearchTagPosts, keyed by the place id instead of the tag name: the page is
     * stored first and requestType is set only when a refresh is needed, so succeeded() can repeat
     * the call with currentPage.
     */
    private void getPlacePosts(int placeID, int page) {
        currentPage = page;
        if(Utility.isLifeToken(mContext)){
            String at = Utility.getReadPref(mContext).getStringValue("access_token");
            ServerRequest.getSharedServerRequest().getPlacePosts(postsListener, mContext, at, placeID, String.valueOf(page));
        }
        else{
            requestType = REQUEST_GET_PLACE_POST;
            Utility.requestRefreshToken(mContext,this);
        }
    }

    /**
     * Refetches one post; the reply reaches changedSelectedPost through succeeded(). requestType
     * is set before the token check, so it replaces whatever kind was set before: after an upvote,
     * comment, favorite or user-follow reply, the refetch that follows is routed here instead.
     */
    private void getPostsFromID(int postID) {
        requestType = REQUEST_GET_POST_FROM_ID;
        if(Utility.isLifeToken(mContext)){
            String at = Utility.getReadPref(mContext).getStringValue("access_token");
            ServerRequest.getSharedServerRequest().getPostFromId(this, mContext, at, postID);
        }
        else{
            Utility.requestRefreshToken(mContext,this);
        }
    }

    /**
     * Parses a page of voters for the post at mPosition. When the reply reports more than one
     * page, the list is requested again as a single page sized to the total and this reply is
     * dropped: with 25 voters in pages of 10, pages is 3 and the new request asks for page 1 of
     * size 25. That second reply passes through here again and fills the dialog.
     */
    private void getUpVotesOfPost(JSONObject data) {
        aryUpvoteUsers.clear();

        // The list was cleared first, so a null reply leaves it empty and shows no dialog.
        if(data==null) return;
        try {
            JSONArray jsonArray = (JSONArray) data.get("items");
            JSONObject jsonObject = (JSONObject)(data.get("pagination"));
            int total = jsonObject.optInt("total");
            int pages = jsonObject.optInt("pages");

            if(pages>1) {
                requestType = REQUEST_GET_UPVOTE_OF_POST;
                String at = Utility.getReadPref(mContext).getStringValue("access_token");
                ServerRequest.getSharedServerRequest().getUpVotesOfPost(this, mContext, at, aryPosts.get(mPosition).id, 1,total);
                return;
            }
            if (jsonArray.length() > 0) {
                // A malformed entry ends the loop but keeps the voters parsed before it; a missing
                // items or pagination field is caught by the outer handler instead.
                try {
                    for (int k = 0; k < jsonArray.length(); k++) {
                        UpvoteUsersModel upvoteUsersModel = new UpvoteUsersModel();
                        JSONObject postData = (JSONObject) jsonArray.get(k);
                        upvoteUsersModel.amount = postData.getInt("amount");
                        upvoteUsersModel.re_upvoteAmount = 0;
                        upvoteUsersModel.userModel = ParseUtility.userModel((JSONObject) postData.get("user"));
                        aryUpvoteUsers.add(upvoteUsersModel);
                    }
                } catch (Exception exp) {
                    exp.printStackTrace();
                }
            }

            if (aryUpvoteUsers.size() > 0) {
                // Compares the post author's username with the stored one so the dialog knows
                // whether the viewer owns the post.
                boolean isOwner = aryPosts.get(mPosition).userModel.username.equals(Utility.getReadPref(mContext).getStringValue("username"));
                Utility.showUpvoteUserDialog(mContext, aryUpvoteUsers, isOwner, requireActivity().getSupportFragmentManager());
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for the first 10 voters of the post at position. It does not set requestType:
     * onClickUpvoteUserPopUp sets REQUEST_GET_UPVOTE_OF_POST first, and the refresh branch of
     * succeeded() calls this with that kind still in place.
     */
    private void getReUpVotesOfPost(int position) {
        if(Utility.isLifeToken(mContext)){
            String at = Utility.getReadPref(mContext).getStringValue("access_token");
            ServerRequest.getSharedServerRequest().getUpVotesOfPost(this, mContext, at, aryPosts.get(position).id, 1, 10);
        }
        else{
            Utility.requestRefreshToken(mContext, this);
        }
    }

    /**
     * Quick upvote of a fixed 10 from a double tap. It sends only when the animation views are
     * set, the stored value_pgb balance truncated to an int is above 10, and the post is not yet
     * upvoted. The row is updated before the reply by setting isUpVoted and adding 10, a change
     * failed() undoes.
     */
    private void postUpvote(int index) {
        mPosition = index;
        requestType = REQUEST_POST_UPVOTE;
        if(Utility.isLifeToken(mContext)){
            String value = Utility.getReadPref(mContext).getStringValue("value_pgb");
            PostsModel postsModel = aryPosts.get(mPosition);

            if (relative_upvote_done != null &&
                    mUpvoteDoneDialogParams != null &&
                    value!=null &&
                    ((int)Float.parseFloat(value)>10)) {

                if (!postsModel.isUpVoted) {
                    String at = Utility.getReadPref(mContext).getStringValue("access_token");
                    ServerRequest.getSharedServerRequest().postUpvote(this, mContext, at, postsModel.id, 10);
                    int value_upVote = postsModel.upVoteAmount;
                    postsModel.isUpVoted = true;
                    postsModel.upVoteAmount = value_upVote + 10;
                    aryPosts.set(mPosition, postsModel);

                    if (postsListAdapter != null) {
                        postsListAdapter.notifyItemChanged(mPosition);
                    }

                    // Grows the done view from scale 0 to 0.6 over 500 ms, starts shrinking it
                    // after 800 ms and removes it 500 ms after that. A success reply plays the
                    // animation again at scale 0.5 in succeeded().
                    UpvoteDoneDialog upvoteDoneDialog = new UpvoteDoneDialog(mContext);
                    upvoteDoneDialog.setLayoutParams(mUpvoteDoneDialogParams);
                    relative_upvote_done.addView(upvoteDoneDialog);
                    Utility.scaleView(upvoteDoneDialog, 0, 0.6f, 500);
                    new Handler().postDelayed(() -> {
                        Utility.scaleView(upvoteDoneDialog, 0.6f, 0, 500);
                        new Handler().postDelayed(() -> relative_upvote_done.removeView(upvoteDoneDialog), 500);
                    }, 800);
                }
            }
        }
        else{
            Utility.requestRefreshToken(mContext, this);
        }
    }

    /**
     * Mutes the author of the post at index; the success reply leads to mutedUserPostRemove, which
     * drops every post by that author.
     */
    private void postUserMute(int index) {
        mPosition = index;
        requestType = REQUEST_POST_USER_MUTE;
        if(Utility.isLifeToken(mContext)){

            int userID = aryPosts.get(mPosition).userModel.id;
            String at = Utility.getReadPref(mContext).getStringValue("access_token");
            ServerRequest.getSharedServerRequest().postUserMute(this, mContext, at, userID, true);
        }
        else{
            Utility.requestRefreshToken(mContext, this);
        }

    }

    /**
     * Deletes the post at mPosition, which onClickMoreAction set before showing its sheet; on
     * success the row is removed after a one-second status dialog.
     */
    final void deletePost() {
        requestType = REQUEST_DELETE_POST;
        if(Utility.isLifeToken(mContext)){
            String at = Utility.getReadPref(mContext).getStringValue("access_token");
            ServerRequest.getSharedServerRequest().deletePost(this, mContext, at, aryPosts.get(mPosition).id);
        }
        else{
            Utility.requestRefreshToken(mContext,this);
        }
    }

    /**
     * Blocks the post at index. mPosition is not set here: onClickReport already set it to the
     * same index, and the success handler removes the row at mPosition.
     */
    private void postBlockPost(int index) {
        requestType = REQUEST_POST_BLOCK_POST;
        if(Utility.isLifeToken(mContext)){
            String at = Utility.getReadPref(mContext).getStringValue("access_token");
            ServerRequest.getSharedServerRequest().postBlockPost(this, mContext, at, aryPosts.get(index).id);
        }
        else{
            Utility.requestRefreshToken(mContext, this);
        }
    }

    /**
     * Replaces the row at mPosition with the refetched post. The animation flag is recomputed from
     * aryAniCommented, so an entry of 1 survives the refetch. It relies on mPosition still
     * indexing the post that was requested.
     */
    private void changedSelectedPost(JSONObject data) {
        if(data==null) return;
        PostsModel model = ParseUtility.postModel(data);

        model.isAnimated = (aryAniCommented.get(mPosition) == 1);
        aryPosts.set(mPosition, model);
        if (postsListAdapter != null) {
            postsListAdapter.notifyItemChanged(mPosition);
        }
    }

    /**
     * Handles a tag page reply, for the first page and for every later one. It reads the tag's
     * title, post count, follow state and id, rebuilds the related-tag chips, refreshes the header
     * and follow button, and only then appends the posts. A missing tag or related field throws
     * JSONException, which skips the rest including the posts, though the progress bar is already
     * hidden.
     */
    private void parseTagResult(JSONObject data) {
        progressBar.setVisibility(View.GONE);
        if(data==null) return;
        try {
            JSONObject tagData = (JSONObject) data.get("tag");
            String title = tagData.optString("tag");
            int postCount = tagData.optInt("posted");
            isFollowing = tagData.optBoolean("isFollowing");
            // The server's tag id replaces the argument value, so the follow button and grid
            // navigation use it.
            mItemID = tagData.optInt("id");

            JSONArray jsonArray = (JSONArray) (tagData.get("related"));
            if (jsonArray.length() > 0) {
                // Chips are cleared first because this runs on every page reply; without it each
                // page would append the same related tags again.
                linear_relatedScroll.removeAllViews();
                linear_related.setVisibility(View.VISIBLE);

                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        JSONObject jTag = (JSONObject) jsonArray.get(i);
                        String relationTag = jTag.getString("tag");
                        relationTag = "#" + relationTag;
                        linear_relatedScroll.addView(createRelatedUI(relationTag));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            else {
                linear_related.setVisibility(View.GONE);
            }

            initView(title, String.valueOf(postCount));
            // The button was disabled when the load started, so follow taps wait for the first
            // reply that sets isFollowing and mItemID.
            linear_following.setEnabled(true);

            if (isFollowing) {
                linear_following.setBackground(AppCompatResources.getDrawable(mContext, R.drawable.linear_square_white_5_gainsboro_e3e3e3_05));
                txt_following.setText(String.format("# %s", mContext.getString(R.string.following)));
                txt_following.setTextColor(mContext.getColor(R.color.black));
            }
            else {
                linear_following.setBackground(AppCompatResources.getDrawable(mContext, R.drawable.linear_square_colormain_5));
                txt_following.setText(String.format("# %s", mContext.getString(R.string.follow)));
                txt_following.setTextColor(mContext.getColor(R.color.white));
            }

            parsePosts(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles a place page reply: reads the description, the post count as a string and the place
     * id, refreshes the header and appends the posts. Related tags and the follow button belong
     * only to the tag path.
     */
    private void parsePlaceResult(JSONObject data) {
        progressBar.setVisibility(View.GONE);
        if(data==null) return;
        try {
            JSONObject tagData = (JSONObject) data.get("place");
            String description = tagData.optString("description");
            String postCount = tagData.optString("posted");
            mItemID = tagData.optInt("id");

            initView(description, postCount);

            parsePosts(data);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends the posts of one page reply. Posts without media are skipped; each other post is
     * added once to aryPosts, aryPublicPosts and aryAniCommented, then the adapter of the current
     * mode is told about the new range. In list mode each media item's image, or its poster for
     * video/mp4, is passed to the image loader ahead of display.
     */
    private void parsePosts(JSONObject data) {
        if(data==null) return;

        // Size before this page, which is the first index the insert notification covers: 12 posts
        // on screen plus 9 added gives notifyItemRangeInserted(12, 9).
        int startIndex = aryPosts.size();

        // index of the last item of this page that was added to the list
        int lastIndex = 0;
        JSONArray jsonArray = data.optJSONArray("items");
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int k = 0; k < jsonArray.length(); k++) {
                // A failure while parsing one item is printed and the loop moves on to the next
                // item.
                try {
                    PostsModel model = ParseUtility.postModel((JSONObject) jsonArray.get(k));
                    model.isAnimated = false;
                    // Skipped posts mean the list can grow by fewer rows than the page returned.
                    if (model.aryMedia == null || model.aryMedia.size() <= 0) {
                        continue;
                    }
                    for (int l = 0; l < model.aryMedia.size(); l++) {
                        // The add happens at the last media index, so a post with three media
                        // items is added once, when l is 2.
                        if (l == model.aryMedia.size() - 1) {
                            aryPosts.add(model);
                            aryPublicPosts.add(model);
                            lastIndex = k;
                            aryAniCommented.add(0);

                            // Reapplies isAnimated across the whole list from aryAniCommented each
                            // time a post is added.
                            for (int i = 0; i < aryPosts.size(); i++) {
                                PostsModel model1 = aryPosts.get(i);
                                if (aryAniCommented.get(i) == 1) {
                                    model1.isAnimated = true;
                                    aryPosts.set(i, model1);
                                    aryPublicPosts.set(i, model1);
                                }
                            }
                        }

                        if (!isTapedGridView) {
                            String url;
                            if (model.aryMedia.get(l).mineType.equals("video/mp4")) {
                                url = model.aryMedia.get(l).poster;
                            } else {
                                url = model.aryMedia.get(l).url;
                            }
                            if(imageLoader!=null){
                                imageLoader.loadImage(url, new SimpleImageLoadingListener() {
                                    @Override
                                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                        super.onLoadingComplete(imageUri, view, loadedImage);
                                    }
                                });
                            }

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Only the adapter of the current mode is notified; the other one is reattached and
            // reloaded from page 1 when its tab is chosen.
            if (isTapedGridView && postsGridAdapter != null) {
                postsGridAdapter.notifyItemRangeInserted(startIndex, aryPosts.size() - startIndex);
            } else if (!isTapedGridView && postsListAdapter != null) {
                postsListAdapter.notifyItemRangeInserted(startIndex, aryPosts.size() - startIndex);
            }

            // Once posts exist, the header image becomes the first post's first thumbnail and the
            // emoji placeholder from initView is hidden. An empty page leaves the header as it
            // was, since this block sits inside the non-empty check.
            if(aryPosts.size()>0){
                if(imageLoader!=null){
                    imageLoader.displayImage(aryPosts.get(0).aryMedia.get(0).thumbnail, img_user);
                }
                txt_emo.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Switches to the three-column grid and reloads from page 1. The follow button is disabled and
     * the related tags hidden until the page reply restores them. The grid adapter is built once
     * over aryPosts, with this fragment as click listener, and reused on later switches.
     */
    private void onClickGrid() {
        progressBar.setVisibility(View.VISIBLE);
        linear_following.setEnabled(false);
        linear_related.setVisibility(View.GONE);

        GridLayoutManager refreshLayoutManager = new GridLayoutManager(mContext, 3);
        recyclerview.setLayoutManager(refreshLayoutManager);
        if(postsGridAdapter==null){
            postsGridAdapter=new Profile_PostsGrid_Adapter(mContext, aryPosts, imageLoader);
            postsGridAdapter.setHasStableIds(true);
            postsGridAdapter.setClickListener(this);
        }
        if(recyclerview.getAdapter()!=null) {
            recyclerview.setAdapter(null);
        }
        recyclerview.setAdapter(postsGridAdapter);

        loadData();

        isTapedGridView = true;
        img_gridTab.setImageResource(R.drawable.icon_profile_grid_selected);
        img_listTab.setImageResource(R.drawable.icon_profile_list_unselected);
    }

    /**
     * List counterpart of onClickGrid: one column, a list adapter built once over aryPosts and
     * aryAniCommented with this fragment receiving row events, and a reload from page 1. Switching
     * tabs refetches the feed each time.
     */
    private void onClickList() {
        progressBar.setVisibility(View.VISIBLE);
        linear_following.setEnabled(false);
        linear_related.setVisibility(View.GONE);

        GridLayoutManager refreshLayoutManager = new GridLayoutManager(mContext, 1);
        recyclerview.setLayoutManager(refreshLayoutManager);
        if(postsListAdapter==null){
            postsListAdapter =new PostsList_Adapter(mContext, aryPosts, aryAniCommented, this, imageLoader,false,false);
            postsListAdapter.setHasStableIds(true);
        }
        if(recyclerview.getAdapter()!=null) {
            recyclerview.setAdapter(null);
        }
        recyclerview.setAdapter(postsListAdapter);

        loadData();

        isTapedGridView = false;
        img_gridTab.setImageResource(R.drawable.icon_profile_grid_unselected);
        img_listTab.setImageResource(R.drawable.icon_profile_list_selected);
    }

    /**
     * Report sheet for the post at index. mPosition is set first because both choices read it, the
     * block choice only after a confirmation. Entry 0 opens the report screen, whose outcome
     * onResume picks up from Constants.isReported; entry 1 asks for confirmation, and button 0
     * there sends postBlockPost.
     */
    private void onClickReport(int index) {
        mPosition = index;
        Dashboard_Activity.mAlertView = new AlertView(null, null, mContext.getString(R.string.cancel), null, new String[]{mContext.getString(R.string.report_as_inappropriate), mContext.getString(R.string.block)}, mContext, AlertView.Style.ActionSheet, new OnItemClickListener() {
            public void onItemClick(Object o, int position) {
                switch (position) {
                    case 0:
                        Intent intent = new Intent(mContext, Report_Activity.class);
                        intent.putExtra("post_id", aryPosts.get(mPosition).id);
                        startActivity(intent);
                        ((Activity) mContext).overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
                        break;
                    case 1:
                        final AlertVerticalDialog alertVerticalDialog = new AlertVerticalDialog(mContext, mContext.getString(R.string.thanks_for_reporting_this_post), mContext.getString(R.string.report_post_message), mContext.getString(R.string.block) , mContext.getString(R.string.cancel),R.color.colorMain,R.color.black){
                            @Override
                            public void onClickButton(int action) {
                                if(action==0){
                                    postBlockPost(mPosition);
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
        Dashboard_Activity.mAlertView.show();
        Dashboard_Activity.mAlertView.setCancelable(true);
    }

    /**
     * Adds the comment to the row before the server answers: the model gets the new comment and
     * commentsCount rises by one. The refetch after a successful reply replaces this local copy
     * with the server's post.
     */
    private void addComment(String text, int selectedPost) {
        CommentsModel commentsModel = ParseUtility.commentsModel(mContext, text);
        PostsModel postModel = aryPosts.get(selectedPost);
        postModel.aryComments.add(commentsModel);
        postModel.commentsCount += 1;
        aryPosts.set(selectedPost, postModel);
        if (postsListAdapter != null) {
            postsListAdapter.notifyItemChanged(selectedPost);
        }
    }

    /**
     * Resyncs the shared aryPublicPosts from this instance's posts, since another instance may
     * have cleared it. Then the post at mPosition is refetched, which brings in changes made on
     * screens opened from a row, such as comments or an upvote amount; while aryPosts holds no
     * entry at mPosition, no refetch is sent.
     */
    @Override
    public void onResume() {
        super.onResume();

        aryPublicPosts.clear();
        aryPublicPosts.addAll(aryPosts);

        if((aryPosts!=null)&&(aryPosts.size()>mPosition)) {
            getPostsFromID(aryPosts.get(mPosition).id);
        }

        // Flags set by other screens: a finished report removes the row at mPosition after a
        // 1.3-second status dialog, and a created goods order shows a confirmation whose button
        // refetches the post. Each flag is reset here so it acts once.
        if(Constants.g_isChanged){
            Constants.g_isChanged=false;
            if(Constants.isReported) {
                Constants.isReported = false;
                final ActionStatusDialog actionStatusDialog=new ActionStatusDialog(mContext, mContext.getString(R.string.reported));
                if(actionStatusDialog.getWindow()!=null){
                    actionStatusDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }
                actionStatusDialog.show();
                new Handler(Looper.getMainLooper()).postDelayed(()->{
                    actionStatusDialog .dismiss();
                    
                    // Removes by mPosition, which onClickReport set before the report screen
                    // opened.
                    aryPosts.remove(mPosition);
                    aryAniCommented.remove(mPosition);
                    aryPublicPosts.remove(mPosition);
                    
                    if (postsListAdapter != null) {
                        postsListAdapter.notifyItemRemoved(mPosition);
                    }
                }, 1300);
            }
            else if(Constants.isGoodsOrderCreated){
                Constants.isGoodsOrderCreated=false;
                final AlertVerticalDialog alertVerticalDialog=new AlertVerticalDialog(mContext, mContext.getString(R.string.thank_you), mContext.getString(R.string.payment_successfull), null, mContext.getString(R.string.ok), R.color.colorMain, R.color.colorMain){
                    @Override
                    public void onClickButton(int action) {
                        if((aryPosts!=null)&&(aryPosts.size()>mPosition)) {
                            getPostsFromID(aryPosts.get(mPosition).id);
                        }
                        dismiss();
                    }
                };
                if(alertVerticalDialog.getWindow()!=null){
                    alertVerticalDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }
                alertVerticalDialog.show();
            }
        }
    }

    /**
     * Handles the back button, the two tabs, the map and the tag follow button.
     */
    @Override
    public void onClick(View view) {
        if (view == img_back) {
            requireActivity().getSupportFragmentManager().popBackStack();
        }
        else if (view == img_gridTab) {
            onClickGrid();
        }
        else if (view == img_listTab) {
            onClickList();
        }
        else if (view == frame_map) {
            // Coordinates are strings, so both the empty string and the literal "null" count as
            // missing, and the tap then does nothing. placeModel is null until a place reply has
            // been handled.
            if (placeModel == null || placeModel.lng.equals("") || placeModel.lng.equals("null") ||
                placeModel.lat.equals("") || placeModel.lat.equals("null")) {
                return;
            }

            Dashboard_Fragment.onClickAddTab(false, false ,false);
            Fragment nextFragment = new Discover_PlaceDetails_Fragment();
            Bundle args = new Bundle();
            args.putString("place_title", placeModel.description);
            args.putString("place_lat", placeModel.lat);
            args.putString("place_lng", placeModel.lng);
            args.putBoolean("back_home", home);
            args.putBoolean("back_discover", discover);
            args.putBoolean("back_profile", profile);
            nextFragment.setArguments(args);
            requireActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frame_content, nextFragment, "Discover_PlaceDetails_Fragment").addToBackStack(null).commit();
        }
        
        else if (view == linear_following) {
            // The button's look and isFollowing change before the request, so the reply needs no
            // handling. If the token had expired, the refresh branch of succeeded() calls onClick
            // with this button again; isFollowing is unchanged by then, so the same follow or
            // unfollow is sent.
            requestType=REQUEST_POST_TAG_FOLLOW;
            if(Utility.isLifeToken(mContext)){
                String at = Utility.getReadPref(mContext).getStringValue("access_token");
                if (isFollowing) {
                    linear_following.setBackground(AppCompatResources.getDrawable(mContext, R.drawable.linear_square_colormain_5));
                    txt_following.setText(String.format("# %s", mContext.getString(R.string.follow)));
                    txt_following.setTextColor(mContext.getColor(R.color.white));

                    isFollowing=false;
                    ServerRequest.getSharedServerRequest().postTagUnFollow(this,mContext,at,String.valueOf(mItemID));
                }
                else {
                    linear_following.setBackground(AppCompatResources.getDrawable(mContext, R.drawable.linear_square_white_5_gainsboro_e3e3e3_05));
                    txt_following.setText(String.format("# %s", mContext.getString(R.string.following)));
                    txt_following.setTextColor(mContext.getColor(R.color.black));

                    isFollowing=true;
                    // A follow also sends mSelectPostID: the post whose tag opened this page, or
                    // -1.
                    ServerRequest.getSharedServerRequest().postTagFollow(this,mContext,at,String.valueOf(mItemID),mSelectPostID);
                }
            }
            else{
                Utility.requestRefreshToken(mContext,this);
            }
        }
    }

    /**
     * While the token is valid, the response (any but a page, see postsListener) is routed to the
     * handler for requestType. Otherwise the response is taken as a token refresh: it is saved and
     * the pending request is sent again.
     * Requests whose callers cleared requestType to "", and post refetches, are not repeated.
     */
    @Override
    public void succeeded(JSONObject data){
        if( Utility.isLifeToken(mContext)) {
            switch (requestType) {
                // Refetches the upvoted post to replace the numbers postUpvote set ahead of the
                // reply; getPostsFromID switches requestType, so that reply lands in
                // REQUEST_GET_POST_FROM_ID.
                case REQUEST_POST_UPVOTE:
                    getPostsFromID((aryPosts.get(mPosition)).id);
                    if (relative_upvote_done != null && mUpvoteDoneDialogParams != null) {
                        UpvoteDoneDialog upvoteDoneDialog = new UpvoteDoneDialog(mContext);
                        upvoteDoneDialog.setLayoutParams(mUpvoteDoneDialogParams);
                        relative_upvote_done.addView(upvoteDoneDialog);
                        Utility.scaleView(upvoteDoneDialog, 0, 0.5f, 500);
                        new Handler(Looper.getMainLooper()).postDelayed(() -> {
                            Utility.scaleView(upvoteDoneDialog, 0.5f, 0, 500);
                            new Handler().postDelayed(() -> relative_upvote_done.removeView(upvoteDoneDialog), 500);
                        }, 800);
                    }
                    break;
                case REQUEST_PUT_COMMENT_POST:
                    getPostsFromID((aryPosts.get(mPosition)).id);
                    break;
                case REQUEST_POST_FAVORITE_POST:
                    getPostsFromID((aryPosts.get(mPosition)).id);
                    break;
                // Nothing to do: onClick already updated the button.
                case REQUEST_POST_TAG_FOLLOW:
                    break;
                case REQUEST_GET_POST_FROM_ID:
                    changedSelectedPost(data);
                    break;
                case REQUEST_GET_UPVOTE_OF_POST:
                    getUpVotesOfPost(data);
                    break;
                // The row at mPosition is removed from all three lists after a one-second status
                // dialog.
                case REQUEST_POST_BLOCK_POST:{
                    final ActionStatusDialog actionStatusDialog = new ActionStatusDialog(mContext, mContext.getString(R.string.blocked));
                    if (actionStatusDialog.getWindow() != null) {
                        actionStatusDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    }
                    actionStatusDialog.show();
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        actionStatusDialog.dismiss();
                        
                        aryPosts.remove(mPosition);
                        aryAniCommented.remove(mPosition);
                        aryPublicPosts.remove(mPosition);

                        if (postsListAdapter != null) {
                            postsListAdapter.notifyItemRemoved(mPosition);
                        }

                    }, 1000);
                    break;
                }
                // Same removal as a block, with the deleted message.
                case REQUEST_DELETE_POST:{
                    final ActionStatusDialog actionStatusDialog = new ActionStatusDialog(mContext, mContext.getString(R.string.deleted));
                    if (actionStatusDialog.getWindow() != null) {
                        actionStatusDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    }
                    actionStatusDialog.show();
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        actionStatusDialog.dismiss();
                        
                        aryPosts.remove(mPosition);
                        aryAniCommented.remove(mPosition);
                        aryPublicPosts.remove(mPosition);

                        if (postsListAdapter != null) {
                            postsListAdapter.notifyItemRemoved(mPosition);
                        }

                    }, 1000);
                    break;
                }
                case REQUEST_POST_USER_FOLLOW:
                    getPostsFromID((aryPosts.get(mPosition)).id);
                    break;
                case REQUEST_POST_USER_MUTE:
                    mutedUserPostRemove();
                    break;
            }
        }
        else{
            // Each repeat below reuses mPosition or currentPage as saved before the refresh, so
            // they must not change while the refresh is in flight.
            Utility.saveRefreshToken(mContext, data);
            switch (requestType) {
                case REQUEST_POST_BLOCK_POST:
                    postBlockPost(mPosition);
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
                case REQUEST_GET_UPVOTE_OF_POST:
                    getReUpVotesOfPost(mPosition);
                    break;
                case REQUEST_GET_POST_FROM_ID:
                    break;
                case REQUEST_POST_TAG_FOLLOW:
                    onClick(linear_following);
                    break;
                case REQUEST_GET_PLACE_POST:
                    getPlacePosts(mItemID,currentPage);
                    break;
                case REQUEST_GET_SEARCH_TAG_POST:
                    getSearchTagPosts(mItemTitle,currentPage);
                    break;
            }
        }
    }

    /**
     * With a valid token, 403 shows the phone verification prompt and any other code shows the
     * server message; for a failed quick upvote the change made ahead of the reply is undone.
     * Without a valid token the failure is reported as the network being offline.
     */
    @Override
    public void failed(String message, int code){
        if( Utility.isLifeToken(mContext)){
            if (code == 403) {
                checkPhoneVerifyStatus();
            } else {
                Utility.parseError((AppCompatActivity) mContext, message);
                if(requestType.equals(REQUEST_POST_UPVOTE)){
                    PostsModel postsModel = aryPosts.get(mPosition);
                    int value_upVote = postsModel.upVoteAmount;
                    postsModel.isUpVoted = false;
                    // Subtracts the 10 only when at least 10 is present, so the count cannot drop
                    // below zero: 25 becomes 15, 7 stays 7.
                    if (value_upVote >= 10) {
                        postsModel.upVoteAmount = value_upVote - 10;
                    }
                    aryPosts.set(mPosition, postsModel);
                    if (postsListAdapter != null) {
                        postsListAdapter.notifyItemChanged(mPosition);
                    }
                    
                }
            }
        }
        else{
            Utility.isNetworkOffline((AppCompatActivity)mContext);
        }
    }

//----------------------------------------list view adapter events-------------------------------------------------------

    @Override
    public void onClickUserAvatar(int postIndex) {
        // Records a profile_view impression, passing -1 as the promotion id when the post has
        // none, then opens the author's profile on the back stack. The other impression calls in
        // this class use the same -1 convention.
        PostsModel postsModel = aryPosts.get(postIndex);

        int promotionId = postsModel.promotionModel!=null ? postsModel.promotionModel.id : -1;
        ImpressionModel impressionModel = Utility.getImpressionFromPost(mContext, postsModel.id, promotionId,0, "profile_view");
        Utility.saveImpressionToSql(mContext,impressionModel);
        
        Constants.g_indexDashboardTab = 100;
        Dashboard_Fragment.onClickAddTab(false, false, false);
        Fragment nextFragment = new Profile_First_Fragment();
        Bundle args = new Bundle();
        args.putString("username", postsModel.userModel.username);
        args.putInt("userid", postsModel.userModel.id);
        args.putBoolean("back_home", home);
        args.putBoolean("back_discover", discover);
        args.putBoolean("back_profile", profile);
        nextFragment.setArguments(args);
        requireActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frame_content, nextFragment ,"UserProfileFragment").addToBackStack(null).commit();
    }

    @Override
    public void onClickFollow(int index) {
        // Follows or unfollows the post's author depending on the current interaction state; the
        // success reply refetches the post so the row shows the new state.
        if(Utility.isLifeToken(mContext)) {

            PostsModel postsModel = aryPosts.get(index);

            int promotionId = postsModel.promotionModel!=null ? postsModel.promotionModel.id : -1;
            ImpressionModel impressionModel = Utility.getImpressionFromPost(mContext, postsModel.id, promotionId, 0,"following");
            Utility.saveImpressionToSql(mContext,impressionModel);
            
            String at = Utility.getReadPref(mContext).getStringValue("access_token");
            requestType = REQUEST_POST_USER_FOLLOW;
            mPosition = index;
            ServerRequest.getSharedServerRequest().postUserFollow(this, mContext, at, postsModel.userModel.username, postsModel.userModel.interactionStatusModel.isFollowing ? "unfollow" : "follow");
        }
        else{
            Utility.requestRefreshToken(mContext, this);
            requestType = "";
        }
    }

    @Override
    public void onClickMoreAction(int index) {
        // Opens the action sheet for a row. mPosition is set first because delete, report and mute
        // read it later. The viewer owns the post when its author id equals the stored id: owners
        // get edit, share, engagement view and delete, others share, copy link, report and mute.
        // Positions 0 to 3 follow the order in which the labels are passed.
        mPosition = index;

        PostsModel postsModel = aryPosts.get(index);

        int promotionId = postsModel.promotionModel!=null ? postsModel.promotionModel.id : -1;
        ImpressionModel impressionModel = Utility.getImpressionFromPost(mContext, postsModel.id, promotionId, 0,"impression");
        Utility.saveImpressionToSql(mContext,impressionModel);

        if (postsModel.userModel.id == (Utility.getReadPref(mContext).getIntValue("id"))) {
            Dashboard_Activity.mAlertView = new AlertView(null, null, mContext.getString(R.string.cancel), new String[]{mContext.getString(R.string.edit), mContext.getString(R.string.share), mContext.getString(R.string.view_engage)}, new String[]{mContext.getString(R.string.delete)}, mContext, AlertView.Style.ActionSheet, new OnItemClickListener() {
                public void onItemClick(Object o, int position) {
                    switch (position) {
                        case 0:
                            final Intent intent = new Intent(mContext, EditPost_Activity.class);
                            intent.putExtra("selected_Post", (postsModel.id));
                            startActivity(intent);
                            ((Activity) mContext).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                            break;
                            
                        case 1:
                            String url = String.format("https://social.app.example/share.html?postid=%s", postsModel.uuid);
                            Utility.shareTextAction(mContext, url, mContext.getString(R.string.pibble),mContext.getString(R.string.share_via));
                            break;
                            
                        case 2:
                            Utility.showPromotionEngageDetailDialog(mContext, postsModel, requireActivity().getSupportFragmentManager());
                            break;
                            
                        case 3:
                            // Deleting costs half the post's upvotes, by integer division, checked
                            // against the author's available balance: 25 upvotes cost 12, and 1
                            // costs 0. Too little balance shows the required amount; a cost of 0
                            // shows a plain delete confirmation after 500 ms; any other cost is
                            // named in the confirmation. Button 1 in either confirmation calls
                            // deletePost.
                            int value = aryPosts.get(mPosition).upVoteAmount;
                            int myPRB = Integer.parseInt(aryPosts.get(mPosition).userModel.available_PRB);
                            int deletePrb = value / 2;
                            if (myPRB < deletePrb) { // not enough PRB to cover the deletion
                                String realAlertMessage = mContext.getString(R.string.insufficient_prb_for_deleting) + deletePrb + " " + mContext.getString(R.string.prb);

                                AlertVerticalDialog alertVerticalDialog = new AlertVerticalDialog(mContext,null,realAlertMessage,null,getString(R.string.cancel), R.color.colorMain, R.color.colorMain){
                                    @Override
                                    public void onClickButton(int action) {
                                        dismiss();
                                    }
                                };
                                if(alertVerticalDialog.getWindow() != null){
                                    alertVerticalDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                }
                                alertVerticalDialog.show();
                                alertVerticalDialog.setCancelable(true);
                            } else {
                                if (deletePrb == 0) { // no consume
                                    new Handler().postDelayed(() -> {
                                        AlertHorizontalDialog alertHorizontalDialog = new AlertHorizontalDialog(mContext,null,getString(R.string.delete_post), getString(R.string.cancel) , getString(R.string.delete),R.color.colorMain,R.color.colorMain){
                                            @Override
                                            public void onClickButton(int action) {
                                                if(action==1){
                                                    deletePost();
                                                }
                                                dismiss();
                                            }
                                        };
                                        if (alertHorizontalDialog.getWindow() != null) {
                                            alertHorizontalDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                        }
                                        alertHorizontalDialog.show();
                                        alertHorizontalDialog.setCancelable(true);

                                    }, 500);
                                }
                                else {// show delete dialog
                                    String realAlertMessage = mContext.getString(R.string.consume) + " " + deletePrb + " " + mContext.getString(R.string.prb);

                                    AlertHorizontalDialog alertHorizontalDialog=new AlertHorizontalDialog(mContext, getString(R.string.delete_post), realAlertMessage, getString(R.string.cancel) , getString(R.string.delete),R.color.colorMain,R.color.colorMain){
                                        @Override
                                        public void onClickButton(int action) {
                                            if(action==1){
                                                deletePost();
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
                            }
                            break;
                    }
                }
            });
        } else {
            Dashboard_Activity.mAlertView = new AlertView(null, null, mContext.getString(R.string.cancel), new String[]{mContext.getString(R.string.share), mContext.getString(R.string.copy_link)}, new String[]{mContext.getString(R.string.report), mContext.getString(R.string.mute)}, mContext, AlertView.Style.ActionSheet, new OnItemClickListener() {
                public void onItemClick(Object o, int position) {
                    switch (position) {
                        case 0:
                            String url = String.format("https://social.app.example/share.html?postid=%s", postsModel.uuid);
                            Utility.shareTextAction(mContext, url, mContext.getString(R.string.pibble),mContext.getString(R.string.share_via));
                            break;
                        case 1:
                            // Copies the same share link, built from the post's uuid, to the
                            // clipboard as plain text.
                            String copy_url = String.format("https://social.app.example/share.html?postid=%s", postsModel.uuid);
                            final ClipboardManager myClipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                            final ClipData myClip = ClipData.newPlainText("url", copy_url);
                            myClipboard.setPrimaryClip(myClip);
                            break;
                        case 2:
                            onClickReport(mPosition);
                            break;
                        case 3:
                            // The confirmation names the author; button 1 calls postUserMute.
                            String realAlertMessage = mContext.getString(R.string.mute) + " " + aryPosts.get(mPosition).userModel.username + " ?";
                            String realAlertMessageDetail = mContext.getString(R.string.unmute_message);
                            AlertHorizontalDialog alertHorizontalDialog=new AlertHorizontalDialog(mContext, realAlertMessage, realAlertMessageDetail, getString(R.string.cancel) , getString(R.string.mute_posts), R.color.colorMain, R.color.colorMain){
                                @Override
                                public void onClickButton(int action) {
                                    if(action==1){
                                        postUserMute(mPosition);
                                    }
                                    dismiss();
                                }
                            };
                            if (alertHorizontalDialog.getWindow() != null) {
                                alertHorizontalDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            }
                            alertHorizontalDialog.show();
                            alertHorizontalDialog.setCancelable(true);
                            break;
                    }
                }
            });
        }
        Dashboard_Activity.mAlertView.show();
        Dashboard_Activity.mAlertView.setCancelable(true);
    }

    @Override
    public void onLongClickImageView(int index, int imageIndex) {
        // Opens the full image viewer. The s3ld path is chosen, and the item marked purchased,
        // when the post has an accepted invoice or when the viewer owns a post with a commerce
        // model; in every other case, including an invoice not yet accepted, the regular url is
        // used. A landscape item, such as 1920 by 1080, is flagged to rotate.
        PostsModel postsModel = aryPosts.get(index);

        int promotionId = postsModel.promotionModel!=null ? postsModel.promotionModel.id : -1;
        ImpressionModel impressionModel = Utility.getImpressionFromPost(mContext, postsModel.id , promotionId,0, "collect");
        Utility.saveImpressionToSql(mContext,impressionModel);

        String imagePath = "";
        boolean isPurchased=false;

        if (postsModel.invoiceModel != null) {
            if (!postsModel.invoiceModel.status.equals("accepted")) {
                imagePath = postsModel.aryMedia.get(imageIndex).url;
            } else {
                imagePath = postsModel.aryMedia.get(imageIndex).s3ld;
                isPurchased = true;
            }
        }
        else if (postsModel.userModel.id != (Utility.getReadPref(mContext).getIntValue("id"))) {
            imagePath = postsModel.aryMedia.get(imageIndex).url;
        }
        else {
            if (postsModel.commerceModel != null) {
                imagePath = postsModel.aryMedia.get(imageIndex).s3ld;
                isPurchased = true;
            } else {
                imagePath = postsModel.aryMedia.get(imageIndex).url;
            }
        }

        boolean rotate = postsModel.aryMedia.get(imageIndex).width > postsModel.aryMedia.get(imageIndex).height;

        Intent intent = new Intent(mContext, LongClickImageView_Activity.class);
        intent.putExtra("image_path", imagePath);
        intent.putExtra("thumb_path", postsModel.aryMedia.get(imageIndex).thumbnail);
        intent.putExtra("mime_type", postsModel.aryMedia.get(imageIndex).mineType.equals("video/mp4"));
        intent.putExtra("media_width", postsModel.aryMedia.get(imageIndex).width);
        intent.putExtra("media_height", postsModel.aryMedia.get(imageIndex).height);
        intent.putExtra("is_purchased", isPurchased);
        intent.putExtra("is_rotate", rotate);
        intent.putExtra("original_width", postsModel.aryMedia.get(imageIndex).originalWidth);
        intent.putExtra("original_height", postsModel.aryMedia.get(imageIndex).originalHeight);
        startActivity(intent);
        ((Activity) mContext).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void onDoubleClickImageView(RelativeLayout relative_upvote, LinearLayout.LayoutParams layoutParams, int index) {
        // Double tap: records an up_vote impression carrying 10, the fixed amount postUpvote
        // sends, and stores the animation container and params before calling postUpvote, which
        // sends nothing without them.
        PostsModel postsModel = aryPosts.get(index);

        int promotionId = postsModel.promotionModel!=null ? postsModel.promotionModel.id : -1;
        ImpressionModel impressionModel = Utility.getImpressionFromPost(mContext, postsModel.id, promotionId, 10, "up_vote");
        Utility.saveImpressionToSql(mContext,impressionModel);
        
        relative_upvote_done = relative_upvote;
        mUpvoteDoneDialogParams = layoutParams;
        postUpvote(index);
    }

    @Override
    public void onClickCreatePromotion(int index) {
        mPosition = index;
        PostsModel postsModel = aryPosts.get(index);
        Utility.showCreatePromotionDialog(mContext, postsModel, requireActivity().getSupportFragmentManager());
    }

    @Override
    public void onAnimationComment(int iCurrent) {
    }

    @Override
    public void onHideKeyboard() {
    }

    @Override
    public void onHideWallet() {
    }

    @Override
    public void onClickPromotionDetail(int index) {
        // A promotion with destination "site" opens its site URL in a web view dialog and logs an
        // action_button_click; any other destination opens the author's profile and logs a
        // profile_view.
        mPosition = index;
        PostsModel postsModel = aryPosts.get(mPosition);

        if (postsModel.promotionModel.destination.equals("site")) {

            int promotionId = postsModel.promotionModel!=null ? postsModel.promotionModel.id : -1;
            ImpressionModel impressionModel = Utility.getImpressionFromPost(mContext, postsModel.id, promotionId, 0, "action_button_click");
            Utility.saveImpressionToSql(mContext,impressionModel);

            Utility.showWebViewDialog(mContext, postsModel.promotionModel.siteUrl, requireActivity().getSupportFragmentManager());
        }
        else {
            int promotionId = postsModel.promotionModel!=null ? postsModel.promotionModel.id : -1;
            ImpressionModel impressionModel = Utility.getImpressionFromPost(mContext, postsModel.id, promotionId, 0, "profile_view");
            Utility.saveImpressionToSql(mContext,impressionModel);

            Constants.g_indexDashboardTab = 100;
            Dashboard_Fragment.onClickAddTab(false, false,false);
            Fragment nextFragment = new Profile_First_Fragment();
            Bundle args = new Bundle();
            args.putString("username", postsModel.userModel.username);
            args.putInt("userid", postsModel.userModel.id);
            args.putBoolean("back_home", home);
            args.putBoolean("back_discover", discover);
            args.putBoolean("back_profile", profile);
            nextFragment.setArguments(args);
            requireActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frame_content, nextFragment ,"UserProfileFragment").addToBackStack(null).commit();
        }
    }

    @Override
    public void onClickFunding(int index) {
        mPosition = index;
        PostsModel postsModel = aryPosts.get(mPosition);
        Utility.showFundingDetailDialog(mContext, postsModel,false, requireActivity().getSupportFragmentManager());
    }

    @Override
    public void OnClickGoods(int index) {
        // Goods tap: the seller goes to the goods list for this post; a buyer without an order,
        // marked by goodsOrderId equal to the string "null", gets the goods dialog, and a buyer
        // with an order goes to the goods chat room.
        mPosition = index;
        PostsModel postsModel = aryPosts.get(mPosition);

        if(postsModel.userModel.id == (Utility.getReadPref(mContext).getIntValue("id"))){
            Intent intent =new Intent(mContext, Chat_DigitalGoodsList_Activity.class);
            intent.putExtra("post_id", postsModel.id);
            intent.putExtra("goods_title", postsModel.goodsModel.title);
            startActivity(intent);
            ((Activity) mContext).overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
        }
        else{
            if(postsModel.goodsModel.goodsOrderId.equals("null")) {
                Utility.showGoodsDialog(mContext, postsModel, requireActivity().getSupportFragmentManager());
            }else{
                if(postsModel.userModel.id != (Utility.getReadPref(mContext).getIntValue("id"))){
                    Intent intent=new Intent(mContext, Chat_ChatRoom_Activity.class);
                    intent.putExtra("target","HomepageFragment");
                    intent.putExtra("type","goods_ROOM");
                    intent.putExtra("post_id", postsModel.id);
                    intent.putExtra("username", postsModel.userModel.username);
                    startActivity(intent);
                    ((Activity) mContext).overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
                }
            }
        }
    }

    @Override
    public void OnClickDigitalGoods(int index, boolean isCommerce) {
        // isCommerce sends the viewer to the goods list. Otherwise an accepted invoice opens the
        // digital goods chat room, and no invoice, or one in any other status, shows the digital
        // goods dialog.
        mPosition = index;
        PostsModel postsModel = aryPosts.get(mPosition);

        int promotionId = postsModel.promotionModel!=null ? postsModel.promotionModel.id : -1;
        ImpressionModel impressionModel = Utility.getImpressionFromPost(mContext, postsModel.id, promotionId, 0, "action_button_click");
        Utility.saveImpressionToSql(mContext,impressionModel);

        if (isCommerce) {
            Intent intent =new Intent(mContext, Chat_DigitalGoodsList_Activity.class);
            intent.putExtra("post_id", postsModel.id);
            intent.putExtra("goods_title", postsModel.commerceModel.name);
            startActivity(intent);
            ((Activity) mContext).overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
        }
        else {
            if (postsModel.invoiceModel != null) {
                if (!postsModel.invoiceModel.status.equals("accepted")) {
                    Utility.showDigitalGoodsDialog(mContext, imageLoader, postsModel, requireActivity().getSupportFragmentManager());
                } else {
                    Intent intent =new Intent(mContext, Chat_ChatRoom_Activity.class);
                    intent.putExtra("target","HomepageFragment");
                    intent.putExtra("type","digital_goods_room");
                    intent.putExtra("post_id", postsModel.id);
                    intent.putExtra("username", aryPosts.get(mPosition).userModel.username);
                    startActivity(intent);
                    ((Activity) mContext).overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
                }
            } else {
                Utility.showDigitalGoodsDialog(mContext, imageLoader, postsModel, requireActivity().getSupportFragmentManager());
            }
        }
    }

    @Override
    public void onClickUpVote(int index) {
        // Opens the upvote amount screen. mPosition is set so that onResume refetches this post
        // when the screen closes and the row shows the new amount.
        mPosition = index;
        PostsModel postsModel = aryPosts.get(index);

        int promotionId = postsModel.promotionModel!=null ? postsModel.promotionModel.id : -1;
        ImpressionModel impressionModel = Utility.getImpressionFromPost(mContext, postsModel.id, promotionId,0, "action_button_click");
        Utility.saveImpressionToSql(mContext,impressionModel);

        Intent intent = new Intent(mContext, Upvote_SetAmountPost_Activity.class);
        intent.putExtra("post_id", postsModel.id);
        intent.putExtra("promotion_id", promotionId);
        intent.putExtra("upvote", postsModel.isUpVoted);
        intent.putExtra("target","post_upvote");
        startActivity(intent);
        ((Activity) mContext).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void onClickUpvoteUserPopUp(String tag) {
        // The tag string is the row index; Integer.parseInt throws NumberFormatException if it is
        // not a number. requestType is set before the token check, so both the direct reply and
        // the repeat after a refresh go to getUpVotesOfPost.
        requestType = REQUEST_GET_UPVOTE_OF_POST;
        mPosition= Integer.parseInt(tag);
        if(Utility.isLifeToken(mContext)){
            getReUpVotesOfPost(mPosition);
        }
        else{
            Utility.requestRefreshToken(mContext, this);
        }
    }

    @Override
    public void onClickAskingHelp(int index) {
        mPosition = index;
        PostsModel postsModel = aryPosts.get(mPosition);

        if (postsModel.askingHelpModel != null) {
            Intent intent = new Intent(mContext, AskingHelp_Chat_Activity.class);
            intent.putExtra("id", postsModel.askingHelpModel.id);
            startActivity(intent);
            ((Activity) mContext).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
        else {
            Utility.showAskingHelpDialog(mContext, postsModel, requireActivity().getSupportFragmentManager());
        }
    }

    @Override
    public void onClickFavorite(boolean isFavorite, int index) {
        // isFavorite is the post's current state: true removes the favorite, false adds it. The
        // success reply refetches the post so the row shows the server's state.
        if(Utility.isLifeToken(mContext)) {

            PostsModel postsModel = aryPosts.get(index);

            int promotionId = postsModel.promotionModel!=null ? postsModel.promotionModel.id : -1;
            ImpressionModel impressionModel = Utility.getImpressionFromPost(mContext, postsModel.id, promotionId,0, "action_button_click");
            Utility.saveImpressionToSql(mContext,impressionModel);

            String at = Utility.getReadPref(mContext).getStringValue("access_token");
            requestType = REQUEST_POST_FAVORITE_POST;
            mPosition = index;
            if (isFavorite) {
                ServerRequest.getSharedServerRequest().deleteFavoritePost(this, mContext, at, postsModel.id);
            } else {
                ServerRequest.getSharedServerRequest().postFavoritePost(this, mContext, at, postsModel.id);
            }
        }
        else{
            Utility.requestRefreshToken(mContext, this);
            requestType = "";
        }
    }

    @Override
    public void onClickPlace(int index) {
        // Same coordinate checks as the map tap in onClick: a post without a place, or with empty
        // or "null" coordinates, is ignored.
        mPosition = index;
        PostsModel postsModel = aryPosts.get(mPosition);

        if(postsModel.placeModel==null) return;
        if (postsModel.placeModel.lng.equals("") || postsModel.placeModel.lng.equals("null") ||
            postsModel.placeModel.lat.equals("") || postsModel.placeModel.lat.equals("null")) {
            return;
        }

        Dashboard_Fragment.onClickAddTab(false, false, false);
        Fragment nextFragment = new Discover_PlaceDetails_Fragment();
        Bundle args = new Bundle();
        args.putString("place_title", postsModel.placeModel.description);
        args.putString("place_lat", postsModel.placeModel.lat);
        args.putString("place_lng", postsModel.placeModel.lng);
        args.putBoolean("back_home", home);
        args.putBoolean("back_discover", discover);
        args.putBoolean("back_profile", profile);
        nextFragment.setArguments(args);
        requireActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frame_content, nextFragment, "Discover_PlaceDetails_Fragment").addToBackStack(null).commit();
    }

    @Override
    public void onClickTag(String tag, int index) {
        // Opens the page for the tapped tag. The tag text goes through
        // getStringWithoutFirstCharacter as related tags do, and this post's id goes along as
        // item_post_id, which the new page sends with a follow of that tag.
        PostsModel postsModel = aryPosts.get(index);

        int promotionId = postsModel.promotionModel!=null ? postsModel.promotionModel.id : -1;
        ImpressionModel impressionModel = Utility.getImpressionFromPost(mContext, postsModel.id, promotionId, 0, "tag");
        Utility.saveImpressionToSql(mContext,impressionModel);

        Dashboard_Fragment.onClickAddTab(false, false, false);
        Fragment nextFragment = new Discover_ItemDetail_Fragment();
        Bundle args = new Bundle();
        args.putInt("item_post_id", aryPosts.get(index).id);
        args.putString("item_title", Utility.getStringWithoutFirstCharacter(tag));
        args.putString("item_posts_type", "tag");
        args.putBoolean("back_home", home);
        args.putBoolean("back_discover", discover);
        args.putBoolean("back_profile", profile);

        nextFragment.setArguments(args);
        requireActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frame_content, nextFragment, TAG).addToBackStack(null).commit();
    }

    @Override
    public void onClickViewAllComment(int index, boolean keyboard) {
        mPosition = index;
        PostsModel postsModel = aryPosts.get(mPosition);

        int promotionId = postsModel.promotionModel!=null ? postsModel.promotionModel.id : -1;
        ImpressionModel impressionModel = Utility.getImpressionFromPost(mContext, postsModel.id, promotionId, 0,"action_button_click");
        Utility.saveImpressionToSql(mContext,impressionModel);

        Intent intent = new Intent(mContext, Comment_Activity.class);
        intent.putExtra("post_id", postsModel.id);
        intent.putExtra("post_description", postsModel.caption);
        intent.putExtra("post_userAvatar", postsModel.userModel.avatar);
        intent.putExtra("post_username", postsModel.userModel.username);
        intent.putExtra("post_Created", postsModel.createdAt);
        intent.putExtra("keyboard_status", keyboard);
        intent.putExtra("post_userAvatarTemp", postsModel.userModel.avatarTemp);
        intent.putExtra("post_comment_count",postsModel.commentsCount);
        startActivity(intent);
        ((Activity) mContext).overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
    }

    //------------------------------------------grid view adapter events------------------------------------------

    @Override
    public void onGridItemClick(View view, int position) {
        // Grid tap: logs an impression and opens the promotions screen in discover_detail mode
        // with this item's id, is_scroll set and the tapped position. Place pages add
        // discover_detail_place; tag pages send no discover_detail key.
        PostsModel postsModel = aryPosts.get(position);

        int promotionId = postsModel.promotionModel!=null ? postsModel.promotionModel.id : -1;
        ImpressionModel impressionModel = Utility.getImpressionFromPost(mContext, postsModel.id, promotionId, 0, "impression");
        Utility.saveImpressionToSql(mContext,impressionModel);

        Dashboard_Fragment.onClickAddTab(false, false,false);
        Fragment nextFragment = new Setting_Promotions_Fragment();
        Bundle args = new Bundle();
        args.putString("activity_type","discover_detail");
        if(mItemType.equals("place")){
            args.putString("discover_detail","discover_detail_place");
        }
        args.putInt("item_id", mItemID);
        args.putBoolean("is_scroll", true);
        args.putInt("scroll_position", position);
        args.putBoolean("back_home", home);
        args.putBoolean("back_discover", discover);
        args.putBoolean("back_profile", profile);
        nextFragment.setArguments(args);
        requireActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frame_content, nextFragment, "Setting_Promotions_Fragment").addToBackStack(null).commit();
    }

    @Override
    public void onClickCommentUserAvatar(UserModel userModel) {
        // Opens a commenter's profile with the same arguments as onClickUserAvatar, without
        // logging an impression.
        Constants.g_indexDashboardTab = 100;
        Dashboard_Fragment.onClickAddTab(false, false, false);
        Fragment nextFragment = new Profile_First_Fragment();
        Bundle args = new Bundle();
        args.putString("username", userModel.username);
        args.putInt("userid",  userModel.id);
        args.putBoolean("back_home", home);
        args.putBoolean("back_discover", discover);
        args.putBoolean("back_profile", profile);
        nextFragment.setArguments(args);
        requireActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frame_content, nextFragment, "UserProfileFragment").addToBackStack(null).commit();
    }

    @Override
    public void onClickSendComment(String text, int index) {
        // addComment runs before the token check, so the row shows the comment at once; the
        // keyboard is dismissed before the request is sent, and the success reply refetches the
        // post.
        addComment(text, index);
        if(Utility.isLifeToken(mContext)) {
            requestType=REQUEST_PUT_COMMENT_POST;
            mPosition = index;

            PostsModel postsModel = aryPosts.get(index);

            int promotionId = postsModel.promotionModel!=null ? postsModel.promotionModel.id : -1;
            ImpressionModel impressionModel = Utility.getImpressionFromPost(mContext, postsModel.id, promotionId, 0,"comment");
            Utility.saveImpressionToSql(mContext,impressionModel);

            Utility.dismissKeyboard((Activity)mContext);
            String at = Utility.getReadPref(mContext).getStringValue("access_token");
            ServerRequest.getSharedServerRequest().putCommentPost(this, mContext, at, postsModel.id, text);
        }
        else{
            Utility.requestRefreshToken(mContext,this);
            requestType = "";
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Places a marker at the place's coordinates and centres the camera there without changing
        // zoom. Empty or "null" strings stop here; any other string goes to Double.parseDouble,
        // which throws NumberFormatException if it is not a number.
        if (placeModel.lng.equals("") || placeModel.lng.equals("null") ||
            placeModel.lat.equals("") || placeModel.lat.equals("null")) {
            return;
        }
        final double ltd = Double.parseDouble(placeModel.lat);
        final double lng = Double.parseDouble(placeModel.lng);
        LatLng location = new LatLng(ltd, lng);

        googleMap.addMarker(new MarkerOptions()
                .position(location)
                .title("")
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_location_red)));
        googleMap.moveCamera(CameraUpdateFactory.newLatLng(location));
    }

    /**
     * Array replies are not used by either listener in this class.
     */
    @Override
    public void succeedGetArray(JSONArray data) {

    }
}
