/*
 * Shows a grid of discover posts fetched page by page, with pull-to-refresh, a search entry and
 * taps that open a post list. onCreateView requests page 1 and binds the adapter to the static
 * aryPosts list. getDiscovers sends the request, or asks for a token refresh first when the token
 * is no longer live. succeeded then either parses a posts page or saves the new token and repeats
 * the stored page. parsePostsArray appends new posts to the shared list and tells the adapter
 * which range was added, and later pages arrive through LoadMoreData. Tapping search or a post
 * replaces frame_content with another fragment and forwards the four back_* flags to it.
 */
package com.star.pibbledev.main_B_discover.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.baoyz.widget.PullRefreshLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.star.pibbledev.A_PIBBLE_BASE.BaseFragment;
import com.star.pibbledev.R;
import com.star.pibbledev.dashboard.DashboardFragment;
import com.star.pibbledev.main_B_discover.adapter.DiscoverHomeAdapter;
import com.star.pibbledev.main_B_discover.listeners.DiscoverLoadMoreListener;
import com.star.pibbledev.post.PostListFragment;
import com.star.pibbledev.services.global.Constants;
import com.star.pibbledev.services.global.ParseUtility;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.global.model.ImpressionModel;
import com.star.pibbledev.services.global.model.MediaModel;
import com.star.pibbledev.services.global.model.PostsModel;
import com.star.pibbledev.services.network.RequestListener;
import com.star.pibbledev.services.network.ServerRequest;
import com.star.pibbledev.utils.MLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DiscoverHomeFragment extends BaseFragment implements View.OnClickListener, RequestListener, DiscoverLoadMoreListener, DiscoverHomeAdapter.DiscoverHomeListener{
    public static final String TAG = "pbbDiscoverHomeFragment";
    private Context mContext;
    DiscoverHomeAdapter discoverHomeAdapter;
    private RecyclerView recyclerview;
    private PullRefreshLayout pullRefreshLayout;
    LinearLayout linear_discover, linear_search;
    /**
     * Read from the arguments in onCreateView, passed to
     * DashboardFragment.setBottomBarIconClicked, and copied into the arguments of the search and
     * post-list fragments.
     */
    boolean bHome, bDiscover, bProfile, bAI;
    /**
     * Last page passed to getDiscovers; succeeded requests it again after a refresh-token reply.
     */
    int mPage;

    ImageLoader imageLoader;
    public DiscoverHomeFragment() {
    }

    /**
     * Static, so it is shared by every instance and outlives any one fragment. Only
     * pull-to-refresh clears it, so a recreated fragment keeps the earlier posts, and
     * parsePostsArray skips their ids.
     */
    public static ArrayList<PostsModel> aryPosts = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_discover_home, container, false);
        mContext = getActivity();
        Utility.dismissTouch(view.findViewById(R.id.linear_discover));
        Utility.dismissTouch(view.findViewById(R.id.recyclerview));
        this.linear_discover = (LinearLayout) view.findViewById(R.id.linear_discover);
        this.linear_search = (LinearLayout) view.findViewById(R.id.linear_search);
        this.linear_search.setOnClickListener(this);
        pullRefreshLayout = view.findViewById(R.id.pullRefreshLayout);


        // requireArguments throws if no bundle was set; a missing key reads as false.
        bHome = requireArguments().getBoolean("back_home");
        bDiscover = requireArguments().getBoolean("back_discover");
        bProfile = requireArguments().getBoolean("back_profile");
        bAI = requireArguments().getBoolean("back_ai");

        DashboardFragment.setBottomBarIconClicked(bHome, bDiscover, bProfile, bAI);

        imageLoader = ImageLoader.getInstance();

        // Page 1 is requested before the adapter is created; parsePostsArray checks
        // discoverHomeAdapter for null before notifying it.
        getDiscovers(1);

        discoverHomeAdapter = new DiscoverHomeAdapter(mContext, this, aryPosts, imageLoader);
        discoverHomeAdapter.onClickListener(this);
        recyclerview = (RecyclerView)view.findViewById(R.id.recyclerview);
        recyclerview.setAdapter(discoverHomeAdapter);
        recyclerview.setItemAnimator(new DefaultItemAnimator());
        recyclerview.setItemViewCacheSize(20);
        recyclerview.setDrawingCacheEnabled(true);
        recyclerview.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        // Pull refresh
        pullRefreshLayout.setRefreshStyle(PullRefreshLayout.STYLE_SMARTISAN);
        pullRefreshLayout.setColor(Color.LTGRAY);
        pullRefreshLayout.setOnRefreshListener(new PullRefreshListener());
        return view;
    }

    /**
     * Smoothly scrolls back to the first item, aligned to the top edge. Does nothing before
     * onCreateView has run, while the list is not visible, or when no layout manager is attached.
     */
    public void autoScrollToTop(){
        if (recyclerview != null && recyclerview.getVisibility() == View.VISIBLE) {
            final GridLayoutManager layoutManager = (GridLayoutManager) recyclerview.getLayoutManager();
            if (layoutManager == null) {
                return;
            }
            RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(mContext) {
                @Override
                protected int getVerticalSnapPreference() {
                    return LinearSmoothScroller.SNAP_TO_START;
                }
            };
            smoothScroller.setTargetPosition(0);
            layoutManager.startSmoothScroll(smoothScroller);
        }
    }

    /**
     * Resets Constants.discoverCount to 1, tells the adapter how many items it had, empties
     * aryPosts and requests page 1 again.
     */
    private class PullRefreshListener implements PullRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh() {
            Constants.discoverCount = 1;

            if(discoverHomeAdapter != null){
                // The size must be read before the clear below; in the other order initData would
                // always receive 0.
                discoverHomeAdapter.initData(aryPosts == null ? 0 : aryPosts.size());
            }
            if (aryPosts != null) {
                aryPosts.clear();
            }
            getDiscovers(1);
        }
    }

    private void getDiscovers(int page){
        mPage = page;
        // When offline, no request is sent and no error is shown; only the refresh spinner stops.
        if (Utility.isOnNetwork(mContext)){
            if (Utility.isLifeToken(mContext)){
                String token = Utility.getReadPref(mContext).getStringValue("access_token");

                ServerRequest.getSharedServerRequest().getDiscovers(this, mContext, token, String.valueOf(page));
            }else {
                // This fragment is the listener, so the token reply comes back through succeeded,
                // which then repeats mPage.
                Utility.requestRefreshToken(mContext, this);
            }
        }else {
            pullRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Duplicates are checked only against the nOld posts that were present before this batch.
     * Entries that ParseUtility rejects, or that have an id of 0 or less, are skipped. Any
     * exception ends the batch; the posts already appended stay in the list and are still passed
     * to updateData.
     */
    private void parsePostsArray(JSONObject objResult){
        // nOld is the list size before this batch; it bounds the duplicate scan and is the start
        // index given to updateData. Example: 10 posts held and a reply of 5 items, 2 of them
        // known ids, gives updateData(aryPosts, 10, 3).
        int nOld = aryPosts.size();
        int nNewlyAddedCount = 0;
        try {
            JSONArray posts = (JSONArray) objResult.get("items");
            for (int i = 0; i < posts.length(); i++){
                JSONObject object = (JSONObject) posts.get(i);

                boolean bExistItem = false;
                for (int j = 0; j < nOld; j++) {
                    // getInt throws if an item has no id, which ends the batch through the catch
                    // below. The scan has no break and always checks all nOld entries.
                    if (aryPosts.get(j).id == object.getInt("id")) {
                        bExistItem = true;
                    }
                }
                if (bExistItem) {
                    continue;
                }

                PostsModel newPost = ParseUtility.postModel(object, TAG);
                if (newPost != null && newPost.id > 0) {
                    aryPosts.add(newPost);
                    nNewlyAddedCount++;
                    if (newPost.aryMedia != null && newPost.aryMedia.size() > 0) {
                        for (int k = 0; k < newPost.aryMedia.size(); k++) {
                            MediaModel media  = newPost.aryMedia.get(k);
                            if (media != null) {
                                String imageUrl = "";
                                // Video media are preloaded by their poster image; every other
                                // type by its url.
                                if (media.mineType.equals("video/mp4")) {
                                    imageUrl = media.poster;
                                }else {
                                    imageUrl = media.url;
                                }
                                // Starts loading each image ahead of display; the listener only
                                // calls the default behaviour.
                                imageLoader.loadImage(imageUrl, new SimpleImageLoadingListener() {
                                    @Override
                                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                        super.onLoadingComplete(imageUri, view, loadedImage);
                                    }
                                });
                            }
                        }
                    }else {
                        MLog.h(TAG + ", media array is empty! poistId=" +newPost.id);
                    }
                }
            }

            // Called even when nothing was added, with a count of 0.
            if(discoverHomeAdapter != null){
                discoverHomeAdapter.updateData(aryPosts, nOld, nNewlyAddedCount);
            }
        }catch (Exception e) {
            e.printStackTrace();
            // After an exception, the adapter is told only if at least one post was appended
            // before the failure.
            if (discoverHomeAdapter != null && nNewlyAddedCount > 0) {
                discoverHomeAdapter.updateData(aryPosts, nOld, nNewlyAddedCount);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Always marks the Discover tab, whatever back flags were passed in; this restores the tab
        // after returning from search or the post list.
        DashboardFragment.setBottomBarIconClicked(false, true, false, false);
        Constants.g_indexDashboardTab = Constants.DashboardTab_Discover;
    }

    @Override
    public void onClick(View v) {
        if (v == this.linear_search) {
            // The tab index becomes Unknown while another screen covers this one; onResume sets it
            // back to Discover.
            DashboardFragment.onClickAddTab(false, false, false);
            Constants.g_indexDashboardTab = Constants.DashboardTab_Unknown;
            Fragment fragmentDiscoverSearch = new DiscoverSearchFragment();
            Bundle bundleInfo = new Bundle();
            bundleInfo.putBoolean("back_home", bHome);
            bundleInfo.putBoolean("back_discover", bDiscover);
            bundleInfo.putBoolean("back_profile", bProfile);
            bundleInfo.putBoolean("back_ai", bAI);
            fragmentDiscoverSearch.setArguments(bundleInfo);
            FragmentTransaction ft_child = requireActivity().getSupportFragmentManager().beginTransaction();
            // Added to the back stack, so Back returns to this fragment.
            ft_child.replace(R.id.frame_content, fragmentDiscoverSearch, "pbbDiscoverSearchFragment").addToBackStack(null).commit();
        }
    }
    /**
     * postId is a post id, not a list position. It is converted into the list index passed as
     * scroll_position. An unknown id does nothing.
     */
    @Override
    public void onClickItem(int postId){
        if (aryPosts == null) {
            return;
        }
        int nSelectedPostIndex = -1;
        // The loop has no break, so if an id occurs twice the last index wins: id 42 at indices 3
        // and 7 gives 7.
        for (int i = 0; i < aryPosts.size(); i++) {
            if (postId == aryPosts.get(i).id) {
                nSelectedPostIndex = i;
            }
        }

        if (nSelectedPostIndex != -1) {
            PostsModel selectedPost = aryPosts.get(nSelectedPostIndex);
            // -1 stands for a post that has no promotion.
            int nPromotionId = -1;
            if (selectedPost.promotionModel != null) {
                nPromotionId = selectedPost.promotionModel.id;
            }
            // The impression is stored in SQL before the post list opens.
            ImpressionModel impressionModel = Utility.getImpressionFromPost(mContext, selectedPost.id, nPromotionId, 0, "impression");
            Utility.saveImpressionToSql(mContext, impressionModel);

            DashboardFragment.onClickAddTab(false, false, false);
            Constants.g_indexDashboardTab = Constants.DashboardTab_Unknown;
            Fragment fragPostList = new PostListFragment();
            Bundle bundleInfo1 = new Bundle();
            bundleInfo1.putString("activity_type", "discover_home");
            bundleInfo1.putBoolean("is_scroll", true);
            // Index into aryPosts, which the post list of type discover_home uses to scroll to the
            // tapped post.
            bundleInfo1.putInt("scroll_position", nSelectedPostIndex);
            bundleInfo1.putBoolean("back_home", bHome);
            bundleInfo1.putBoolean("back_discover", bDiscover);
            bundleInfo1.putBoolean("back_profile", bProfile);
            bundleInfo1.putBoolean("back_ai", bAI);
            fragPostList.setArguments(bundleInfo1);
            FragmentTransaction ft_child = requireActivity().getSupportFragmentManager().beginTransaction();
            ft_child.replace(R.id.frame_content, fragPostList, "pbbPostListFragment").addToBackStack(null).commit();
        }
    }

    /**
     * page is passed on unchanged as the page argument.
     */
    @Override
    public void LoadMoreData(int page){
        getDiscovers(page);
    }

    /**
     * This handles two kinds of response. While the token is still valid, or when objResult holds
     * an items array, it is treated as a posts page. Otherwise it is treated as the refresh-token
     * reply: it is saved and the stored page is requested again.
     */
    @Override
    public void succeeded(JSONObject objResult) {
        // The spinner stops on both branches, including the token-refresh reply.
        pullRefreshLayout.setRefreshing(false);
        if (objResult.has("items") || Utility.isLifeToken(mContext)) {
            hideHUD();
            parsePostsArray(objResult);
        }else {
            Utility.saveRefreshToken(mContext, objResult);
            this.getDiscovers(mPage);
        }
    }

    @Override
    public void succeedGetArray(JSONArray objResult) {

    }

    /**
     * Stops the refresh spinner and HUD, then hands errCode to Utility.parseError with the hosting
     * activity cast to AppCompatActivity.
     */
    @Override
    public void failed(String errCode, int errId) {
        pullRefreshLayout.setRefreshing(false);
        hideHUD();
        Utility.parseError((AppCompatActivity) mContext, errCode);
    }
}
