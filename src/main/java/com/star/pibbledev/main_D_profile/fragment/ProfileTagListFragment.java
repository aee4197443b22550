/*
 * Lists the tags a given user follows, fetching them 15 per page. onCreateView reads the
 * arguments, requests page 1 and binds an adapter to aryTags. An endless-scroll listener then
 * requests later pages, and each reply is appended and reported as an inserted range. Tapping a
 * tag opens DiscoverItemDetailFragment on the activity back stack. Follow toggles go through
 * followListener, remembering mPosition and mIsFollow so the toggle can be repeated after a token
 * refresh. Paging replies use requestType and mPage the same way.
 */
package com.star.pibbledev.main_D_profile.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.star.pibbledev.R;
import com.star.pibbledev.dashboard.DashboardFragment;
import com.star.pibbledev.main_B_discover.fragment.DiscoverItemDetailFragment;
import com.star.pibbledev.main_D_profile.adapter.ProfileTagListAdapter;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.global.customView.EndlessRecyclerViewScrollListener;
import com.star.pibbledev.services.global.model.TagModel;
import com.star.pibbledev.services.network.RequestListener;
import com.star.pibbledev.services.network.ServerRequest;
import com.star.pibbledev.utils.MLog;
import com.star.pibbledev.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileTagListFragment extends Fragment implements View.OnClickListener, RequestListener, ProfileTagListAdapter.TagListListener {

    public static final String TAG = "pbbProfileTagListFragment";

    /**
     * Only request type routed through succeeded; follow toggles use followListener instead.
     */
    private static final String REQUEST_GET_USER_FOLLOWING_TAGS = "request_get_user_following_tags";

    private Context mContext;

    View view;
    ImageButton img_back;
    boolean bHome, bDiscover, bProfile, bAI;
    RecyclerView recyclerview;
    TextView txt_title;

    private String username;
    /**
     * Backing list given to the adapter; replies only append to it.
     */
    ArrayList<TagModel> aryTags = new ArrayList<>();

    private ProfileTagListAdapter tagListAdapter;
    private String requestType;
    /**
     * Page of the last paging request, reused when it must be resent after a token refresh.
     */
    int mPage;
    /**
     * Row and follow state of the last toggle, used to redraw that row or repeat the same toggle.
     */
    int mPosition;
    boolean mIsFollow;

    /**
     * A separate listener, so follow replies never pass through the paging switch on requestType.
     */
    private final RequestListener followListener = new RequestListener() {
        @Override
        public void succeeded(JSONObject objResult) {
            if(Utility.isLifeToken(mContext)) {
                // With a live token the reply is the toggle result, and only the row at mPosition
                // is redrawn.
                tagListAdapter.notifyItemChanged(mPosition);
            }
            else {
                Utility.saveRefreshToken(mContext, objResult);
                // Otherwise the reply is a refreshed token: it is saved and the toggle is resent
                // with the same position and state.
                onClickTagFollow(mPosition, mIsFollow);
            }
        }

        @Override
        public void succeedGetArray(JSONArray objResult) {

        }

        @Override
        public void failed(String strError, int errorCode) {
            // Follow failures get the same handling as paging failures.
            ProfileTagListFragment.this.failed(strError, errorCode);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.activity_fragment_profile_taglist, container, false);
        mContext = getActivity();

        img_back = view.findViewById(R.id.img_back);
        img_back.setOnClickListener(this);
        txt_title = view.findViewById(R.id.txt_title);
        recyclerview = view.findViewById(R.id.recyclerview);

        username 	= requireArguments().getString("username");
        bHome 		= requireArguments().getBoolean("back_home");
        bDiscover 	= requireArguments().getBoolean("back_discover");
        bProfile 	= requireArguments().getBoolean("back_profile");
        bAI 		= requireArguments().getBoolean("back_ai");

        // bottom bar icon's back color setting
        DashboardFragment.setBottomBarIconClicked(bHome, bDiscover, bProfile, bAI);

        // Page 1 is requested before the adapter is built; parseUserFollowingTags tolerates a null
        // adapter, and aryTags is the same list handed to the adapter below.
        getUserFollowingTags(username, 1);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext);
        tagListAdapter = new ProfileTagListAdapter(mContext, aryTags);
        tagListAdapter.setClickListener(this);
        recyclerview.setAdapter(tagListAdapter);
        recyclerview.setLayoutManager(mLayoutManager);
        recyclerview.setItemAnimator(new DefaultItemAnimator());

        //recyclerview performance
        recyclerview.setItemViewCacheSize(20);
        recyclerview.setDrawingCacheEnabled(true);
        recyclerview.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        // Drives paging: scrolling near the end calls onLoadMore.
        recyclerview.addOnScrollListener(new RecyclerViewListener((LinearLayoutManager) recyclerview.getLayoutManager()));

        return view;
    }

    private void getUserFollowingTags(String username, int page) {

        if(!Utility.isOnNetwork(mContext)) {
            return;
        }

        mPage = page;
        requestType = REQUEST_GET_USER_FOLLOWING_TAGS;
        if(Utility.isLifeToken(mContext)) {

            String accessToken = Utility.getReadPref(mContext).getStringValue("access_token");
            // Page number and page size are sent as strings, 15 tags per page.
            ServerRequest.getSharedServerRequest().getUserFollowingTags(this, mContext, accessToken, username, String.valueOf(page), "15");
        }
        else {
            Utility.requestRefreshToken(mContext, this);
        }
    }

    private void parseUserFollowingTags(JSONObject objResult) {

        if(objResult == null) {
            return;
        }

        // Start of the inserted range. Example: 15 tags shown and 10 arrive, so
        // notifyItemRangeInserted(15, 10).
        int nLastCount = aryTags.size();

        JSONArray aryResults = objResult.optJSONArray("items");
        if (aryResults != null && aryResults.length() > 0) {

            int count = 0;
            for (int i = 0; i < aryResults.length(); i++) {
                try {
                    // An entry that throws JSONException is logged and skipped, so count covers
                    // only the tags actually added.
                    final JSONObject objTag = (JSONObject) aryResults.get(i);
                    TagModel tagModel = new TagModel();
                    tagModel.id = objTag.optInt("id");
                    tagModel.tag = objTag.optString("name");
                    tagModel.posted = objTag.optInt("posted");
                    // Every tag in this list is one the user follows, so each starts as followed.
                    tagModel.isFollowed = true;
                    aryTags.add(tagModel);
                    count++;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (tagListAdapter != null) {
                // Skipped for an empty or missing "items" array, so nothing is notified.
                tagListAdapter.notifyItemRangeInserted(nLastCount, count);
            }
        }
    }

    @Override
    public void onClick(View view) {

        if (view == img_back) {

            requireActivity().getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void succeeded(JSONObject objResult) {

        if(Utility.isLifeToken(mContext)) {

            switch (requestType) {
                case REQUEST_GET_USER_FOLLOWING_TAGS:
                    parseUserFollowingTags(objResult);
                    break;
            }
        }
        else {
            Utility.saveRefreshToken(mContext, objResult);
            switch (requestType) {
                case REQUEST_GET_USER_FOLLOWING_TAGS:
                    getUserFollowingTags(username, mPage);
                    break;
            }
        }
    }

    @Override
    public void succeedGetArray(JSONArray objResult) {

    }

    @Override
    public void failed(String strError, int errorCode) {

        // An expired token leads to the reconnect flow. Otherwise a non-empty error is parsed, and
        // an empty one asks for a server reconnect.
        if(!Utility.isLifeToken(mContext)) {
            Utility.disconnectedReconnectToServer((AppCompatActivity) mContext);
            return;
        }

        // Exceptions from parseError are caught and only logged.
        if (!Utils.isEmpty(strError)) {
            try {
                Utility.parseError((AppCompatActivity) mContext, strError);
            } catch (Exception ignored) {
                MLog.e(TAG + ", failed... strError=" + strError + ", errorCode=" + errorCode);
            }
        } else {
            Utility.needReconnectToServer((AppCompatActivity) mContext);
        }
    }

    @Override
    public void onClickTag(int position) {

        DashboardFragment.onClickAddTab(false, false, false);

        Fragment fragment = new DiscoverItemDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("item_title", aryTags.get(position).tag);
        bundle.putString("item_posts_type",  "tag");
        bundle.putBoolean("back_home", bHome);
        bundle.putBoolean("back_discover", bDiscover);
        bundle.putBoolean("back_profile", bProfile);
        bundle.putBoolean("back_ai", bAI);
        fragment.setArguments(bundle);
        // Added, not replaced, onto frame_content with a back-stack entry, so this list stays
        // underneath and back returns to it.
        requireActivity().getSupportFragmentManager().beginTransaction().add(R.id.frame_content, fragment, "pbbDiscoverItemDetailFragment").addToBackStack(null).commit();
    }

    @Override
    public void onClickTagFollow(int position, boolean bFollowed) {
        if(!Utility.isOnNetwork(mContext)) {
            return;
        }

        mPosition = position;
        mIsFollow = bFollowed;
        if(Utility.isLifeToken(mContext)) {

            String accessToken = Utility.getReadPref(mContext).getStringValue("access_token");

            if(bFollowed) {
                ServerRequest.getSharedServerRequest().postTagUnFollow(followListener, mContext, accessToken,  String.valueOf(aryTags.get(position).id));
            }
            else {
                ServerRequest.getSharedServerRequest().postTagFollow(followListener, mContext, accessToken,  String.valueOf(aryTags.get(position).id), -1);
            }
        }
        else {
            // A refresh through followListener leads to its else branch, which repeats this
            // toggle.
            Utility.requestRefreshToken(mContext, followListener);
        }
    }

    private class RecyclerViewListener extends EndlessRecyclerViewScrollListener {

        public RecyclerViewListener(LinearLayoutManager layoutManager) {
            super(layoutManager);
        }

        /**
         * Requests page + 1 of the page the scroll listener reports; page 1 was already requested
         * in onCreateView.
         */
        @Override
        public void onLoadMore(int page, int totalItemsCount) {

            getUserFollowingTags(username, page + 1);
        }

        /**
         * Scroll-direction callbacks are left empty.
         */
        @Override
        public void onScrolledUp() {

        }

        @Override
        public void onScrolledDown() {

        }
    }

}
