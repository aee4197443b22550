/*
 * Lists the tags that a given user follows, fetching them page by page, 15 per request, as the
 * list scrolls. Each page is appended to aryTags, which the adapter shares, and the adapter is
 * told the inserted range. Tapping a row opens a tag detail fragment on top. Tapping its follow
 * control sends a follow or unfollow request and flips that row's state when the request succeeds.
 * requestType, realTimePage, tagPosition and mIsFollow hold the last request's details so
 * succeeded can route the result or replay the request after a token refresh.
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
import com.star.pibbledev.dashboard.Dashboard_Fragment;
import com.star.pibbledev.main_B_discover.fragment.Discover_ItemDetail_Fragment;
import com.star.pibbledev.main_D_profile.adapter.Profile_TagList_Adapter;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.global.customview.EndlessRecyclerViewScrollListener;
import com.star.pibbledev.services.global.model.TagModel;
import com.star.pibbledev.services.network.RequestListener;
import com.star.pibbledev.services.network.ServerRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Profile_TagList_Fragment extends Fragment implements View.OnClickListener, RequestListener, Profile_TagList_Adapter.TagListListener {
    public static final String TAG = "SettingAboutActivity";
    View view;
    TextView txt_title;
    ImageButton img_back;
    RecyclerView recyclerview;

    boolean home, discover, profile;
    /**
     * State captured by the last follow tap: mIsFollow is the row's state before the tap and
     * tagPosition its index. Both are read back in succeeded.
     */
    boolean mIsFollow;
    int tagPosition;
    private String username;

    //variables for tags
    private static final String REQUEST_GET_USER_FOLLOWING_TAGS = "request_get_user_following_tags";
    private static final String REQUEST_POST_TAG_FOLLOW = "request_post_tag_follow";
    /**
     * The same list instance is handed to the adapter, so rows are only appended in place and
     * never replaced.
     */
    ArrayList<TagModel> aryTags = new ArrayList<>();

    /**
     * realTimePage keeps the page string so a refresh can replay the same page.
     */
    private String requestType, realTimePage;
    private Profile_TagList_Adapter tagListAdapter;
    private Context mContext;

    public Profile_TagList_Fragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_fragment_profile_taglist, container, false);
        mContext = getActivity();

        img_back = (ImageButton) view.findViewById(R.id.img_back);
        img_back.setOnClickListener(this);
        txt_title = (TextView) view.findViewById(R.id.txt_title);
        recyclerview = view.findViewById(R.id.recyclerview);

        username = requireArguments().getString("username");

        home = requireArguments().getBoolean("back_home");
        discover = requireArguments().getBoolean("back_discover");
        profile = requireArguments().getBoolean("back_profile");


        Dashboard_Fragment.setBottomBarIconClicked(home, discover, profile);


        // set recycle view data
        tagListAdapter = new Profile_TagList_Adapter(mContext, aryTags);
        tagListAdapter.setClickListener(this);
        recyclerview.setAdapter(tagListAdapter);
        // The first page is requested as the string 1; the response arrives later through
        // succeeded.
        getUserFollowingTags(username, "1");

        //set recyclerview params
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        recyclerview.setLayoutManager(layoutManager);
        recyclerview.setItemAnimator(new DefaultItemAnimator());
        recyclerview.setItemViewCacheSize(20);
        recyclerview.setDrawingCacheEnabled(true);
        recyclerview.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        // The listener casts the layout manager, so setLayoutManager must run before this line.
        recyclerview.addOnScrollListener(new EndlessRecyclerViewScrollListener((LinearLayoutManager) recyclerview.getLayoutManager()) {
            @Override
            public void onScrolledUp() {
            }

            @Override
            public void onScrolledDown() {
            }

            @Override
            public void onLoadMore(int current_page, int totalItemsCount) {
                // Load More Data
                String strPage = String.valueOf(current_page + 1);
                getUserFollowingTags(username, strPage);
            }
        });


        return view;
    }

    // EVENTS:

    //    post request
    private void getUserFollowingTags(String profileUsername, String page) {
        realTimePage = page;
        requestType = REQUEST_GET_USER_FOLLOWING_TAGS;
        if (Utility.isLifeToken(mContext)) {
            String token = Utility.getReadPref(mContext).getStringValue("access_token");
            // The page size is sent as the string 15.
            ServerRequest.getSharedServerRequest().getUserFollowingTags(Profile_TagList_Fragment.this, mContext, token, profileUsername, page, "15");
        } else {
            Utility.requestRefreshToken(mContext, this);
        }
    }

    //    parse response
    private void parseUserFollowingTags(JSONObject response) {
        if (response == null) return;
        // Rows already present come first, so the new ones are inserted starting at the current
        // size; for example, after 15 rows the next page starts at 15.
        int startPosition = aryTags.size();
        int length = 0;
        JSONArray arrTag = response.optJSONArray("items");
        // A missing or empty items array adds nothing and skips the adapter notification.
        if (arrTag == null || arrTag.length() <= 0) {
            return;
        } else {
            for (int i = 0; i < arrTag.length(); i++) {
                try {
                    JSONObject jsonObject = (JSONObject) arrTag.get(i);
                    TagModel offerItem = new TagModel();
                    offerItem.id = jsonObject.optInt("id");
                    offerItem.tag = jsonObject.optString("name");
                    offerItem.posted = jsonObject.optInt("posted");
                    // Every loaded tag starts as followed, because the list holds the user's
                    // followed tags.
                    offerItem.isFollowed = true;
                    aryTags.add(offerItem);
                    // length ends as the last index reached, so the count is length + 1; 15 items
                    // give length 14 and an inserted range of 15.
                    length = i;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        if (tagListAdapter != null){
            tagListAdapter.notifyItemRangeInserted(startPosition, length + 1);
        }
    }


    @Override
    public void onClick(View view) {
        if (view == img_back) {
            requireActivity().getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void succeeded(JSONObject responseObj) {
        if (Utility.isLifeToken(mContext)) {
            // With a live token the result is handled by kind; otherwise the saved refresh
            // response is followed by a replay of the recorded request.
            if (requestType.equals(REQUEST_GET_USER_FOLLOWING_TAGS)) {
                parseUserFollowingTags(responseObj);
            } else if (requestType.equals(REQUEST_POST_TAG_FOLLOW)){
                // Stores the new follow state in the TagModel at tagPosition and redraws that row.
                aryTags.get(tagPosition).isFollowed = !mIsFollow;
                tagListAdapter.notifyItemChanged(tagPosition);
            }
        } else {
            Utility.saveRefreshToken(mContext, responseObj);
            if (requestType.equals(REQUEST_GET_USER_FOLLOWING_TAGS)) {
                getUserFollowingTags(username, realTimePage);
            } else if (requestType.equals(REQUEST_POST_TAG_FOLLOW)){
                // The replay passes the original position and pre-tap state, so the same follow or
                // unfollow call is sent again.
                onClickTagFollow(tagPosition, mIsFollow);
            }
        }
    }

    @Override
    public void succeedGetArray(JSONArray jsonArray) {
    }

    @Override
    public void failed(String errorCode, int StatusCode) {
        // With a live token a failure shows nothing; only a token that is not live shows the
        // offline message.
        if (!Utility.isLifeToken(mContext)) {
            Utility.isNetworkOffline((AppCompatActivity) mContext);
        }
    }

    @Override
    public void onClickTag(int position) {
        // Opens the tag's posts in a detail fragment, passing the tag name and the same back
        // flags.
        Dashboard_Fragment.onClickAddTab(false, false, false);

        Fragment tagDetailFragment = new Discover_ItemDetail_Fragment();
        Bundle bundle = new Bundle();
        bundle.putString("item_title", aryTags.get(position).tag);
        bundle.putString("item_posts_type", "tag");
        bundle.putBoolean("back_home", home);
        bundle.putBoolean("back_discover", discover);
        bundle.putBoolean("back_profile", profile);

        tagDetailFragment.setArguments(bundle);
        // add keeps this list beneath the detail view, and addToBackStack lets popBackStack return
        // to it.
        requireActivity().getSupportFragmentManager().beginTransaction()
                .add(R.id.frame_content, tagDetailFragment, "DiscoverItemDetailActivity")
                .addToBackStack(null).commit();
    }

    @Override
    public void onClickTagFollow(int position, boolean isFollow) {
        //check online access
        tagPosition = position;
        mIsFollow = isFollow;
        // State is recorded before the token check so a refresh can replay this exact tap.
        requestType = REQUEST_POST_TAG_FOLLOW;
        if (Utility.isLifeToken(mContext)) {
            TagModel tagModel = aryTags.get(position);
            String token = Utility.getReadPref(mContext).getStringValue("access_token");
            // A tag currently followed is unfollowed, and an unfollowed one is followed, with -1
            // sent as the extra argument to postTagFollow.
            if (isFollow) {
                ServerRequest.getSharedServerRequest().postTagUnFollow(Profile_TagList_Fragment.this, mContext, token, String.valueOf(tagModel.id));
            } else {
                ServerRequest.getSharedServerRequest().postTagFollow(Profile_TagList_Fragment.this, mContext, token, String.valueOf(tagModel.id), -1);
            }
        } else {
            Utility.requestRefreshToken(mContext, this);
        }
    }
}
