/*
 * Shows a paged grid of discover posts with pull-to-refresh and a search entry point. onCreateView
 * reads back-navigation flags, sets up the list and asks for page 1. getDiscovers either sends
 * that page request or, when the stored token is no longer live, a token refresh, and records
 * which one in requestType so succeeded can route the reply. A refresh reply is saved and the same
 * page is requested again. A page reply goes to parsePostsArray, which appends new posts to the
 * static aryPosts and then creates or updates the adapter. Tapping a post opens the promotions
 * screen scrolled to that post's index in aryPosts.
 */
package com.star.pibbledev.main_B_discover.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.baoyz.widget.PullRefreshLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.star.pibbledev.A_PIBBLE_BASE.BaseFragment;
import com.star.pibbledev.R;
import com.star.pibbledev.dashboard.Dashboard_Fragment;
import com.star.pibbledev.main_B_discover.adapter.Discover_Home_Adapter;
import com.star.pibbledev.main_B_discover.listeners.DiscoverLoadMoreListener;
import com.star.pibbledev.main_E_more.setting.D_promotions_n_funding.fragment.Setting_Promotions_Fragment;
import com.star.pibbledev.services.global.Constants;
import com.star.pibbledev.services.global.ParseUtility;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.global.model.ImpressionModel;
import com.star.pibbledev.services.global.model.PostsModel;
import com.star.pibbledev.services.network.RequestListener;
import com.star.pibbledev.services.network.ServerRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Discover_Home_Fragment extends BaseFragment implements View.OnClickListener, RequestListener, DiscoverLoadMoreListener, Discover_Home_Adapter.DiscoverHomeListener {

    public static final String TAG = Discover_Home_Fragment.class.getSimpleName();
    /**
     * Tag values stored in requestType and compared in succeeded to decide how a reply is read.
     */
    private static final String REQUEST_GET_DISCOVERS     = "request_get_discovers";
    private static final String REQUEST_REFRESH_TOKEN     = "request_refresh_token";

    private Context mContext;
    /**
     * Static, so posts outlive this fragment's view and are shared by every instance;
     * pull-to-refresh clears it, parsePostsArray appends to it, and adapter positions and the
     * promotions scroll index refer to it.
     */
    public static ArrayList<PostsModel> aryPosts = new ArrayList<>();

    private PullRefreshLayout pullRefreshLayout;
    private RecyclerView recyclerview;
    private ImageLoader imageLoader;
    /**
     * Last page requested, kept so a token refresh can retry that same page.
     */
    private int currentPage;

    /**
     * Back-navigation flags copied from the arguments and forwarded unchanged to the screens
     * opened from here.
     */
    boolean home, discover, profile;
    /**
     * One field for all calls, so it only reflects the most recently started request.
     */
    private String requestType            = "";

    LinearLayout linear_search, linear_discover;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_discover_home, container, false);
        mContext = getActivity();
        Utility.dismissTouch(view.findViewById(R.id.linear_discover));
        Utility.dismissTouch(view.findViewById(R.id.recyclerview));
        linear_discover = (LinearLayout)view.findViewById(R.id.linear_discover);

        linear_search = (LinearLayout)view.findViewById(R.id.linear_search);
        linear_search.setOnClickListener(this);
        pullRefreshLayout = view.findViewById(R.id.pullRefreshLayout);

        recyclerview = (RecyclerView) view.findViewById(R.id.recyclerview);
        recyclerview.setItemAnimator(new DefaultItemAnimator());
        recyclerview.setHasFixedSize(false);
        recyclerview.setItemViewCacheSize(20);
        recyclerview.setDrawingCacheEnabled(true);
        recyclerview.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        // requireArguments throws IllegalStateException when no arguments were set; a missing key
        // reads as false.
        Bundle bundle = requireArguments();
        home      = bundle.getBoolean("back_home");
        discover      = bundle.getBoolean("back_discover");
        profile      = bundle.getBoolean("back_profile");
        Dashboard_Fragment.setBottomBarIconClicked(home, discover, profile);

        imageLoader = ImageLoader.getInstance();
        pullRefreshLayout.setRefreshStyle(4);
        pullRefreshLayout.setColor(0xffcccccc);
        pullRefreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing the list and detaching the adapter before loading page 1 gives
                // parsePostsArray a pre_size of 0 and a null adapter, so it builds a fresh adapter
                // instead of appending.
                Constants.discoverCount = 1;
                aryPosts.clear();
                recyclerview.setAdapter(null);
                getDiscovers(1);
            }
        });

        // aryPosts is not cleared here, so on a recreated view earlier posts stay, repeats are
        // skipped, and the null adapter on the new RecyclerView makes parsePostsArray bind the
        // whole list.
        getDiscovers(1);
        return view;
    }

    public void autoScrollToTop() {

        // Does nothing before the view exists or while the list is hidden.
        if (recyclerview == null || recyclerview.getVisibility() != View.VISIBLE) return;


        // The cast expects a GridLayoutManager; any other manager type throws ClassCastException.
        GridLayoutManager layoutManager = (GridLayoutManager)recyclerview.getLayoutManager();
        if (layoutManager == null) return;

        // SNAP_TO_START lines item 0 up with the top edge instead of stopping as soon as it
        // becomes visible.
        RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(mContext) {
            @Override
            protected int getVerticalSnapPreference() {
                return LinearSmoothScroller.SNAP_TO_START;
            }
        };

        smoothScroller.setTargetPosition(0);
        layoutManager.startSmoothScroll(smoothScroller);
    }

    private void getDiscovers(int page) {

        // Stored before the network check so a later token refresh retries the same page.
        currentPage = page;

        // When offline, the spinner stops, an offline notice is shown and requestType is left as
        // it was.
        if (!Utility.isOnNetwork(mContext)) {
            pullRefreshLayout.setRefreshing(false);
            Utility.isNetworkOffline((AppCompatActivity) mContext);
            return;
        }

        requestType = REQUEST_GET_DISCOVERS;

        if (Utility.isLifeToken(mContext)) {

            String accessToken = Utility.getReadPref(mContext).getStringValue("access_token");

            ServerRequest.getSharedServerRequest().getDiscovers(this, mContext, accessToken, String.valueOf(page));

        } else {
            // Overwrites the tag so succeeded saves the new token and then calls
            // getDiscovers(currentPage) again.
            requestType = REQUEST_REFRESH_TOKEN;
            Utility.requestRefreshToken(mContext, this);
        }
    }

    private void parsePostsArray(JSONObject object) {

        // Size before this page; it bounds the duplicate scan to earlier posts and tells the
        // adapter where new items begin. Example: 20 posts held, page 2 returns 20 with 3 already
        // held, so 17 are added and updateData gets start 20.
        int pre_size = aryPosts.size();

        try {

            JSONArray arrayp = (JSONArray) object.get("items");
            for (int i = 0; i < arrayp.length(); i++) {

                JSONObject content = (JSONObject)arrayp.get(i);

                // skip posts already present from earlier pages
                boolean isExistPost = false;
                // Only posts from earlier pages are checked, so two equal ids inside one reply are
                // both added.
                for (int j = 0; j < pre_size; j++) {

                    if (aryPosts.get(j).id == content.getInt("id")) {
                        isExistPost = true;
                    }
                }

                if (!isExistPost) {

                    PostsModel postsModel = ParseUtility.postModel(content);
                    // Posts with null or empty media are dropped and never reach the list.
                    if (postsModel.aryMedia != null && postsModel.aryMedia.size() > 0) {

                        aryPosts.add(postsModel);

                        for (int j = 0; j < postsModel.aryMedia.size(); j++) {

                            // For video/mp4 media the poster image is fetched, otherwise the media
                            // url itself.
                            String str_url = postsModel.aryMedia.get(j).mineType.equals("video/mp4") ? postsModel.aryMedia.get(j).poster : postsModel.aryMedia.get(j).url;

                            // Preloads each image into the loader's cache; the listener adds
                            // nothing beyond the default.
                            imageLoader.loadImage(str_url, new SimpleImageLoadingListener() {
                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    super.onLoadingComplete(imageUri, view, loadedImage);
                                }
                            });

                        }
                    }
                }
            }

            // A null adapter, after a refresh or on a new view, gets a new adapter over the whole
            // list; otherwise only the tail from pre_size is reported.
            Discover_Home_Adapter adapter = (Discover_Home_Adapter) recyclerview.getAdapter();
            if (adapter != null) {
                adapter.updateData(aryPosts, pre_size);
            } else {
                adapter = new Discover_Home_Adapter(mContext, this, aryPosts, imageLoader);
                recyclerview.setAdapter(adapter);
                adapter.setDiscoverHomeOnclickListener(Discover_Home_Fragment.this);
            }

        } catch (Exception e) {
            // Any parse failure is only logged; posts added before it stay in aryPosts but the
            // adapter is not told about them here.
            e.printStackTrace();
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // Marks the discover tab active whatever flags were passed in; leaving for search or
        // promotions sets the tab index to 100 instead of 2.
        Dashboard_Fragment.setBottomBarIconClicked(false, true, false);
        Constants.g_indexDashboardTab = 2;

        // Rebinds the list only when the shared change flag is set; the flag is not reset here.
        if (Constants.g_isChanged) {

            Discover_Home_Adapter adapter = (Discover_Home_Adapter) recyclerview.getAdapter();
            if (adapter != null) {
                adapter.refreshData(aryPosts);
            } else {
                adapter = new Discover_Home_Adapter(mContext, this, aryPosts, imageLoader);
                recyclerview.setAdapter(adapter);
                adapter.setDiscoverHomeOnclickListener(Discover_Home_Fragment.this);
            }
        }
    }

    @Override
    public void onClick(View v) {

        // Opens search, passing along the same back flags.
        if (v == linear_search) {
            // move to Discover Search
            Dashboard_Fragment.onClickAddTab(false, false, false);
            Constants.g_indexDashboardTab = 100;

            Fragment fragment;
            fragment = new Discover_Search_Fragment();
            Bundle bundle = new Bundle();

            bundle.putBoolean("back_home", home);
            bundle.putBoolean("back_discover", discover);
            bundle.putBoolean("back_profile", profile);

            fragment.setArguments(bundle);
            // Added to the back stack so back returns to this screen.
            requireActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frame_content, fragment, "Discover_Search_Fragment").addToBackStack(null).commit();
        }
    }

    @Override
    public void CustomLayoutItemOnClick(int post_id) {

        // Linear scan that keeps the last index with a matching id; an unknown id leaves -1 and
        // nothing happens.
        int _index = -1;
        for (int i = 0; i < aryPosts.size(); i++) {
            if (post_id == aryPosts.get(i).id) {
                _index = i;
            }
        }

        if (_index != -1) {

            PostsModel model = aryPosts.get(_index);
            // Stays -1 when the post carries no promotion.
            int promotion_id = -1;

            if (model.promotionModel != null) {
                promotion_id = model.promotionModel.id;
            }

            // Stores an impression for the post locally before navigating.
            ImpressionModel impressionModel = Utility.getImpressionFromPost(mContext, model.id, promotion_id, 0, "impression");
            Utility.saveImpressionToSql(mContext, impressionModel);

            // move to Promotion Fragment
            Dashboard_Fragment.onClickAddTab(false, false, false);
            Constants.g_indexDashboardTab = 100;

            Fragment fragment;
            fragment = new Setting_Promotions_Fragment();
            Bundle bundle = new Bundle();
            bundle.putString("activity_type", "discover_home");
            bundle.putBoolean("is_scroll", true);
            // Index into the shared aryPosts, so the target screen can scroll to the same post.
            bundle.putInt("scroll_position", _index);

            bundle.putBoolean("back_home", home);
            bundle.putBoolean("back_discover", discover);
            bundle.putBoolean("back_profile", profile);

            fragment.setArguments(bundle);
            requireActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frame_content, fragment, "Setting_Promotions_Fragment").addToBackStack(null).commit();

        }
    }

    @Override
    public void LoadMoreData(int page) {

        // Pagination callback: the page number comes from the listener's caller and is fetched
        // like any other page.
        getDiscovers(page);

    }

    @Override
    public void succeedGetArray(JSONArray array) {

    }

    @Override
    public void succeeded(JSONObject jsonObject) {

        // Spinner and HUD are cleared for both request types.
        hideHUD();
        pullRefreshLayout.setRefreshing(false);

        // The request type decides how a response is read. A token refresh response is saved,
        // and the original page is then requested again.
        if (REQUEST_REFRESH_TOKEN.equals(requestType)) {

            Utility.saveRefreshToken(mContext, jsonObject);
            getDiscovers(currentPage);
        } else if (REQUEST_GET_DISCOVERS.equals(requestType)) {

            parsePostsArray(jsonObject);
        }
    }

    @Override
    public void failed(String errMsg, int errCode) {

        hideHUD();
        pullRefreshLayout.setRefreshing(false);

        // With a live token the server's message is shown; otherwise the failure is treated as
        // going offline.
        if (Utility.isLifeToken(mContext)) {
            Utility.parseError((AppCompatActivity) mContext, errMsg);
        } else {
            Utility.isNetworkOffline((AppCompatActivity) mContext);
        }

    }
}
