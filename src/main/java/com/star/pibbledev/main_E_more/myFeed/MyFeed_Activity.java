/*
 * Shows a paged list of feed events in two tabs, the user's own feed and the followings' feed,
 * grouped under date headers. Pages are fetched through ServerRequest with the stored access
 * token, or after a token refresh when it has expired. Replies reach succeeded through
 * feedListener, which drops those sent before the last tab switch, and parsingMyFeeds appends
 * their items to aryMyFeeds, the one list shared by the adapter and the section decoration. The
 * scroll listener asks for the next page while mCurrentPage is below mTotalPage. A tab switch
 * clears the list, resets paging and rebuilds the adapter.
 */
package com.star.pibbledev.main_E_more.myfeed;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gigamole.navigationtabstrip.NavigationTabStrip;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.star.pibbledev.A_PIBBLE_BASE.BaseActivity;
import com.star.pibbledev.R;
import com.star.pibbledev.main_D_profile.activity.Profile_First_Activity;
import com.star.pibbledev.main_E_more.setting.D_promotions_n_funding.activity.Setting_Promotions_Activity;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.global.customview.EndlessRecyclerViewScrollListener;
import com.star.pibbledev.services.global.model.InteractionStatusModel;
import com.star.pibbledev.services.global.model.MediaModel;
import com.star.pibbledev.services.global.model.MyFeedModel;
import com.star.pibbledev.services.global.model.PostsModel;
import com.star.pibbledev.services.global.model.UserModel;
import com.star.pibbledev.services.network.RequestListener;
import com.star.pibbledev.services.network.ServerRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFeed_Activity extends BaseActivity implements View.OnClickListener, RequestListener, MyFeed_Adapter.MyFeedOnClickListener {

    /**
     * Compared with the value of Utility.checkingDate for an item's createdAt to pick its section
     * header; any other value falls to the "earlier" header.
     */
    private final static int TODAY = 1;
    private final static int YESTERDAY = 2;
    private final static int THIS_MONTH = 3;

    ImageButton img_back;
    NavigationTabStrip tab_bar;

    /**
     * Cleared, never replaced, so the adapter and the section callback built in onCreate keep
     * pointing at the same list across tab switches.
     */
    ArrayList<MyFeedModel> aryMyFeeds = new ArrayList<>();
    RecyclerView recyclerview;
    MyFeed_Adapter myFeedAdapter;
    EndlessRecyclerViewScrollListener mScrollListener;
    /**
     * Which kind of request was sent last; succeeded uses it to tell a feed reply or a
     * token-refresh reply from a follow reply.
     */
    String requestType;
    private final static String REQUEST_GET_MY_FEEDS = "request_get_my_feeds";
    private final static String REQUEST_POST_USER_FOLLOW = "request_post_user_follow";

    ProgressBar progressbar;

    ImageLoader mImageLoader;

    // mTemp holds the last requested page so the same page is not requested twice
    int mCurrentPage, mTotalPage, mTemp;
    /**
     * Counts the tab switches, so a feed page asked for before the last switch is not added to the
     * new tab's list.
     */
    int mTabSwitches;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The views must be found before initView, which changes the progress bar and the list's
        // visibility.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myfeed);
        setLightStatusBar();

        img_back = findViewById(R.id.img_back);
        img_back.setOnClickListener(this);

        tab_bar = findViewById(R.id.tab_bar);

        recyclerview = findViewById(R.id.recyclerview);
        progressbar = findViewById(R.id.progressbar);

        initView();

        // Obtained before setAdapter, which hands the loader to the adapter.
        mImageLoader = ImageLoader.getInstance();

        String[] titles = new String[]{
                getString(R.string.my_feeds),
                getString(R.string.followings)
        };

        tab_bar.setTitles(titles);

        // Tab 0 is the user's own feed, tab 1 the followings' feed; the first page for tab 0 is
        // asked for at the end of onCreate.
        tab_bar.setTabIndex(0, true);
        tab_bar.setOnTabStripSelectedIndexListener(new NavigationTabStrip.OnTabStripSelectedIndexListener() {
            @Override
            public void onStartTabSelected(String title, int index) {

            }

            @Override
            public void onEndTabSelected(String title, int index) {
                // This resets the page to 1 and mTemp to 0 so the first page of the newly selected
                // tab is requested; a reply to the old tab is dropped (see feedListener).
                mTabSwitches++;
                initView();

                if (myFeedAdapter != null) {
                    myFeedAdapter = null;
                }
                // The old adapter and layout manager are detached before the request, and
                // setAdapter then attaches fresh ones over the cleared list.
                recyclerview.setAdapter(null);
                recyclerview.setLayoutManager(null);
                if (index == 0) {
                    getMyFeeds(mCurrentPage);
                } else if (index == 1) {
                    getFriendFeeds(mCurrentPage);
                }
                setAdapter();
            }
        });

        recyclerview.setItemAnimator(new DefaultItemAnimator());
        recyclerview.setHasFixedSize(true);
        recyclerview.setItemViewCacheSize(20);
        recyclerview.setDrawingCacheEnabled(true);
        recyclerview.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        // Added only once, because its callback reads aryMyFeeds by reference and so follows every
        // later clear and append.
        RecyclerSectionItemDecoration sectionItemDecoration =
                new RecyclerSectionItemDecoration(getResources().getDimensionPixelSize(R.dimen.recycler_section_header_height),
                        true,
                        getSectionCallback(aryMyFeeds));
        recyclerview.addItemDecoration(sectionItemDecoration);

        setAdapter();
        getMyFeeds(mCurrentPage);
    }

    /**
     * Brings paging back to page 1 with nothing yet requested, and shows the spinner until
     * parsingMyFeeds gets a reply.
     */
    private void initView() {
        mCurrentPage = 1;
        mTemp = 0;
        progressbar.setVisibility(View.VISIBLE);
        recyclerview.setVisibility(View.GONE);
        aryMyFeeds.clear();
    }

    /**
     * Builds a new adapter and layout manager and swaps in a new scroll listener, removing the
     * earlier one so only one onLoadMore handler is attached.
     */
    private void setAdapter() {
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        myFeedAdapter = new MyFeed_Adapter(this, aryMyFeeds, mImageLoader);
        myFeedAdapter.setOnClickListener(this);
        recyclerview.setLayoutManager(mLayoutManager);
        recyclerview.setAdapter(myFeedAdapter);

        if (mScrollListener != null) {
            recyclerview.removeOnScrollListener(mScrollListener);
        }
        mScrollListener = new EndlessRecyclerViewScrollListener((LinearLayoutManager) recyclerview.getLayoutManager()) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // mTotalPage is the pagination total from the last reply, used as the page count:
                // with a total of 3, pages 2 and 3 are asked for and then loading stops.
                if (mCurrentPage < mTotalPage) {
                    mCurrentPage++;
                    // The tab shown at scroll time picks the endpoint, so a page is always asked
                    // for from the feed now on screen.
                    if (tab_bar.getTabIndex() == 0) {
                        getMyFeeds(mCurrentPage);
                    } else {
                        getFriendFeeds(mCurrentPage);
                    }

                }

            }

            @Override
            public void onScrolledUp() {
            }

            @Override
            public void onScrolledDown() {
            }
        };
        recyclerview.addOnScrollListener(mScrollListener);
    }

    /**
     * The parameter shadows the field of the same name; the page number is stored in mTemp before
     * the request so a second call for that page returns at once.
     */
    private void getMyFeeds(int mCurrentPage) {
        if (mTemp == mCurrentPage) {
            return;
        }
        requestType = REQUEST_GET_MY_FEEDS;
        mTemp = mCurrentPage;

        // With an expired token a refresh is asked for instead, and succeeded then saves the new
        // token and asks for this page again.
        if (Utility.isLifeToken(this)) {
            String access_token = Utility.getReadPref(this).getStringValue("access_token");
            ServerRequest.getSharedServerRequest().getMyFeeds(feedListener(), this, access_token, String.valueOf(mCurrentPage));
        } else {
            Utility.requestRefreshToken(this, feedListener());
        }
    }

    private void getFriendFeeds(int mCurrentPage) {
        if (mTemp == mCurrentPage) {
            return;
        }
        // The friends' feed shares the my-feeds request type, so succeeded parses its replies the
        // same way.
        requestType = REQUEST_GET_MY_FEEDS;
        mTemp = mCurrentPage;

        if (Utility.isLifeToken(this)) {
            String access_token = Utility.getReadPref(this).getStringValue("access_token");
            ServerRequest.getSharedServerRequest().getFriendFeeds(feedListener(), this, access_token, String.valueOf(mCurrentPage));
        } else {
            Utility.requestRefreshToken(this, feedListener());
        }
    }

    /** Passes a feed reply on only while no tab switch has come after its request. */
    private RequestListener feedListener() {
        // The switch count is captured when the request is sent: a request sent at count 0 whose
        // reply comes after one tab switch sees 1, and the reply is dropped.
        final int tabSwitches = mTabSwitches;
        return new RequestListener() {
            @Override
            public void succeeded(JSONObject jsonObject) {
                if (tabSwitches == mTabSwitches) MyFeed_Activity.this.succeeded(jsonObject);
            }

            @Override
            public void succeedGetArray(JSONArray jsonArray) {
            }

            @Override
            public void failed(String error_message, int error_code) {
                if (tabSwitches == mTabSwitches) MyFeed_Activity.this.failed(error_message, error_code);
            }
        };
    }

    /**
     * Appends one page of items to aryMyFeeds and tells the adapter about only the new rows.
     */
    private void parsingMyFeeds(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        int numOfPrevious = aryMyFeeds.size();

        progressbar.setVisibility(View.GONE);
        recyclerview.setVisibility(View.VISIBLE);

        try {
            // A reply without a pagination object throws here and is only logged, so nothing is
            // added and the spinner has already been hidden.
            mTotalPage = ((JSONObject) jsonObject.get("pagination")).getInt("total");
            JSONArray arrayItems = jsonObject.optJSONArray("items");
            if (arrayItems == null || arrayItems.length() <= 0) {
                // An empty page sets the current page to the total, so onLoadMore asks for nothing
                // more.
                mCurrentPage = mTotalPage;
                return;
            }

            int numOfInserted = 0;

            for (int i = 0; i < arrayItems.length(); i++) {
                try {
                    // A JSONException on one item is caught below, so only that item is lost and
                    // the rest of the page is still read.
                    JSONObject objItems = (JSONObject) arrayItems.get(i);

                    if (objItems == null) {
                        continue;
                    }
                    MyFeedModel objMyFeedModel = new MyFeedModel();
                    objMyFeedModel.type = objItems.optString("type");
                    objMyFeedModel.entityType = objItems.optString("entity_type");
                    objMyFeedModel.message = objItems.optString("message");
                    objMyFeedModel.createdAt = objItems.optString("created_at");
                    JSONObject userFrom = objItems.optJSONObject("user_from");
                    if (userFrom != null) {
                        objMyFeedModel.userFrom = new UserModel();
                        objMyFeedModel.userFrom.id = userFrom.optInt("id");
                        objMyFeedModel.userFrom.username = userFrom.optString("username");
                        objMyFeedModel.userFrom.avatar = userFrom.optString("avatar");
                        if (objMyFeedModel.userFrom.avatar.equals("null") || objMyFeedModel.userFrom.avatar.length() == 0) {
                            // With no avatar, or the text "null", the username length capped at 14
                            // is kept instead: "alice" gives 5, a 20-letter name gives 14.
                            objMyFeedModel.userFrom.avatarTemp = Math.min(objMyFeedModel.userFrom.username.length(), 14);
                        }
                        JSONObject interactionStatus = userFrom.optJSONObject("interaction_status");

                        if (interactionStatus != null){
                            objMyFeedModel.userFrom.interactionStatusModel = new InteractionStatusModel();
                            objMyFeedModel.userFrom.interactionStatusModel.isFollowing = interactionStatus.optBoolean("is_following");
                            objMyFeedModel.userFrom.interactionStatusModel.isFriend = interactionStatus.optBoolean("is_friend");
                        }
                    }

                    JSONObject userEntity = objItems.optJSONObject("entity");

                    if (userEntity != null) {
                        // Only "post" and "user" entities are filled in; for any other type the
                        // item is still added with neither entity set.
                        switch (objMyFeedModel.entityType) {
                            case "post":
                                objMyFeedModel.entityPost = new PostsModel();
                                objMyFeedModel.entityPost.id = userEntity.optInt("id");
                                JSONArray arrMedia = userEntity.optJSONArray("media");
                                // posts without media are skipped
                                if (arrMedia == null || arrMedia.length() == 0) {
                                    continue;
                                }
                                objMyFeedModel.entityPost.aryMedia = new ArrayList<>();
                                MediaModel mediaModel = new MediaModel();
                                // Only the first media entry's thumbnail is kept on the model.
                                mediaModel.thumbnail = ((JSONObject) arrMedia.get(0)).optString("thumbnail");
                                if (mImageLoader != null) {
                                    // The loaded bitmap is not stored here; the call only starts a
                                    // load of the thumbnail at 50 dp square.
                                    mImageLoader.loadImage(mediaModel.thumbnail, new ImageSize(Utility.dpToPx(50), Utility.dpToPx(50)), new SimpleImageLoadingListener() {
                                        @Override
                                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                            super.onLoadingComplete(imageUri, view, loadedImage);
                                        }
                                    });
                                }
                                objMyFeedModel.entityPost.aryMedia.add(mediaModel);
                                break;
                            case "user":
                                objMyFeedModel.entityUser = new UserModel();
                                objMyFeedModel.entityUser.id = userEntity.optInt("id");
                                objMyFeedModel.entityUser.username = userEntity.optString("username");
                                objMyFeedModel.entityUser.avatar = userEntity.optString("avatar");
                                if (objMyFeedModel.entityUser.avatar.equals("null") || objMyFeedModel.entityUser.avatar.length() == 0) {
                                    objMyFeedModel.entityUser.avatarTemp = Math.min(objMyFeedModel.entityUser.username.length(), 14);
                                }
                                break;
                        }
                    }

                    aryMyFeeds.add(objMyFeedModel);
                    // Counts only the items really added, so skipped posts and failed items do not
                    // shift the range given to the adapter.
                    numOfInserted++;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (myFeedAdapter != null) {
                // With 10 rows before and 8 added, rows 10 to 17 are reported as inserted.
                myFeedAdapter.notifyItemRangeInserted(numOfPrevious, numOfInserted);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public RecyclerSectionItemDecoration.SectionCallback getSectionCallback(final ArrayList<MyFeedModel> mAryMyFeeds) {
        return new RecyclerSectionItemDecoration.SectionCallback() {

            @Override
            public boolean isSection(int position) {
                // A header starts at the first row and wherever the date category changes from the
                // row above: categories 1, 1, 2 give headers at rows 0 and 2.
                return position == 0 || Utility.checkingDate(mAryMyFeeds.get(position).createdAt) != Utility.checkingDate(mAryMyFeeds.get(position - 1).createdAt);
            }

            @Override
            public CharSequence getSectionHeader(int position) {
                // The header text comes from the category of the row's own date, so each row of a
                // section gives the same text.
                int status = Utility.checkingDate(mAryMyFeeds.get(position).createdAt);
                String txt_status;
                switch (status) {
                    case TODAY:
                        txt_status = getString(R.string.today_upper);
                        break;
                    case YESTERDAY:
                        txt_status = getString(R.string.yesterday_upper);
                        break;
                    case THIS_MONTH:
                        txt_status = getString(R.string.this_month);
                        break;
                    default:
                        txt_status = getString(R.string.earlier);
                }
                return txt_status;
            }
        };
    }

    @Override
    public void onBackPressed() {
        // The closing animation is set after finish so this screen leaves with the same transition
        // as the back button.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
    }

    @Override
    public void onClick(View v) {
        if (v == img_back) {
            finish();
            overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
        }
    }

    @Override
    public void succeeded(JSONObject jsonObject) {
        // A live token means the reply is for a data request; otherwise it is read as the reply to
        // a token refresh.
        if (Utility.isLifeToken(MyFeed_Activity.this)) {
            // Only feed responses are parsed. A reply to a follow request has no pagination and
            // changes nothing.
            if (requestType.equals(REQUEST_GET_MY_FEEDS) || (jsonObject != null && jsonObject.has("pagination"))) {
                parsingMyFeeds(jsonObject);
            }

        } else {
            // After the new token is saved, only a feed request is repeated; a follow request made
            // with an expired token is not sent again.
            Utility.saveRefreshToken(this, jsonObject);
            if (requestType.equals(REQUEST_GET_MY_FEEDS)) {
                // the page was already marked as requested before the token refresh
                mTemp = 0;
                // The page is asked for again from the feed of the tab shown now.
                if (tab_bar.getTabIndex() == 0) {
                    getMyFeeds(mCurrentPage);
                } else {
                    getFriendFeeds(mCurrentPage);
                }
            }
        }
    }

    @Override
    public void succeedGetArray(JSONArray jsonArray) {

    }

    @Override
    public void failed(String error_message, int error_code) {
        // With a live token the server's message is handled by parseError; otherwise the failure
        // is passed to isNetworkOffline.
        if (Utility.isLifeToken(MyFeed_Activity.this)) {
            Utility.parseError(this, error_message);
        } else {
            Utility.isNetworkOffline(MyFeed_Activity.this);
        }
    }

    @Override
    public void onClickThumbnail(int position) {
        // Opens the promotions screen in its one-post mode with the id of the tapped item's post.
        Intent myFeedThumbnail = new Intent(this, Setting_Promotions_Activity.class);
        myFeedThumbnail.putExtra("activity_type", "display_one_post");
        myFeedThumbnail.putExtra("post_id", aryMyFeeds.get(position).entityPost.id);
        startActivity(myFeedThumbnail);
        overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
    }

    @Override
    public void onClickProfile(int position) {
        // Items with no sender have nothing to open, so the tap is ignored.
        if (aryMyFeeds.get(position).userFrom == null) {
            return;
        }

        Intent intent = new Intent(this, Profile_First_Activity.class);
        intent.putExtra("username", aryMyFeeds.get(position).userFrom.username);
        intent.putExtra("userid", aryMyFeeds.get(position).userFrom.id);
        startActivity(intent);
        overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
    }

    @Override
    public void onClickFollow(int position, String follow) {
        // The follow reply comes straight to succeeded without going through feedListener, so it
        // is not checked against tab switches.
        requestType = REQUEST_POST_USER_FOLLOW;
        String access_token = Utility.getReadPref(this).getStringValue("access_token");
        // The access token is read without the expiry check the feed requests make.
        ServerRequest.getSharedServerRequest().postUserFollow(this, this, access_token, aryMyFeeds.get(position).userFrom.username, follow);
    }

}
