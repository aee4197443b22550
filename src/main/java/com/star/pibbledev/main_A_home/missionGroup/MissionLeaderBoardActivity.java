/*
 * Lists leaderboard users in a RecyclerView that grows page by page. getLeaderBoard sends a page
 * number and a period string ("1", "7" or empty) to the server, refreshing an expired token first.
 * The reply arrives in succeeded, where parsingUsers appends users to aryUsers, the list the
 * adapter was built with, and reports the inserted range. The hidden tab strip and the
 * endless-scroll listener both derive the period from the tab index, so a tab change restarts at
 * page 1 while scrolling requests later pages. Taps on a row open either the user's profile or
 * their won-posts list.
 */
package com.star.pibbledev.main_A_home.missionGroup;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gigamole.navigationtabstrip.NavigationTabStrip;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.star.pibbledev.A_PIBBLE_BASE.BaseActivity;
import com.star.pibbledev.R;
import com.star.pibbledev.main_D_profile.activity.ProfileFirstActivity;
import com.star.pibbledev.post.PostListActivity;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.global.customView.EndlessRecyclerViewScrollListener;
import com.star.pibbledev.services.global.model.UserModel;
import com.star.pibbledev.services.network.BackendAPI;
import com.star.pibbledev.services.network.RequestListener;
import com.star.pibbledev.services.network.ServerRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MissionLeaderBoardActivity extends BaseActivity implements MissionLeaderBoardAdapter.LeaderBoardListener, View.OnClickListener, RequestListener {
    ImageButton img_back;

    NavigationTabStrip tab_bar;

    RecyclerView recyclerview;

    LinearLayout linear_help;

    /**
     * The backing list handed to the adapter; parsingUsers only appends to it, and both item-click
     * handlers index into it by adapter position.
     */
    ArrayList<UserModel> aryUsers = new ArrayList<>();
    MissionLeaderBoardAdapter missionLeaderBoardAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mission_leaderboard);
        setLightStatusBar();

        img_back = findViewById(R.id.img_back);
        img_back.setOnClickListener(this);

        linear_help = findViewById(R.id.linear_help);
        linear_help.setOnClickListener(this);

        recyclerview = findViewById(R.id.recyclerview);
        // The first request goes out before the adapter exists; aryUsers is already created, and
        // parsingUsers checks for a null adapter before notifying.
        getLeaderBoard(1, "");

        tab_bar = (NavigationTabStrip) findViewById(R.id.tab_bar);
        tab_bar.setTitles(getString(R.string.previous), getString(R.string.last_7_days), getString(R.string.all));
        // Index 2 is the all-time tab, matching the empty period of the first request; because the
        // strip is hidden, this index is what onLoadMore reads.
        tab_bar.setTabIndex(2, true);
        tab_bar.setVisibility(View.GONE);
        tab_bar.setOnTabStripSelectedIndexListener(new TabBarListener());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);


        missionLeaderBoardAdapter = new MissionLeaderBoardAdapter(this, aryUsers);
        missionLeaderBoardAdapter.setClickListener(this);

        recyclerview.setAdapter(missionLeaderBoardAdapter);
        recyclerview.setLayoutManager(linearLayoutManager);
        recyclerview.setItemAnimator(new DefaultItemAnimator());
        // Keeps up to 20 off-screen rows bound instead of rebinding them on scroll.
        recyclerview.setItemViewCacheSize(20);
        recyclerview.setDrawingCacheEnabled(true);
        recyclerview.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        recyclerview.addOnScrollListener(new RecyclerViewListener((LinearLayoutManager) recyclerview.getLayoutManager()));

    }

    private class TabBarListener implements NavigationTabStrip.OnTabStripSelectedIndexListener {
        @Override
        public void onStartTabSelected(String s, int i) {
        }

        /**
         * Clears the adapter and restarts at page 1 for the chosen period: index 0 sends "1",
         * index 1 sends "7" and index 2 sends an empty period, while any other index clears
         * without a request.
         */
        @Override
        public void onEndTabSelected(String s, int i) {
            missionLeaderBoardAdapter.clear();
            if(i == 0){
                getLeaderBoard(1, "1");
            }
            else if(i == 1){
                getLeaderBoard(1, "7");
            }
            else if(i == 2){
                getLeaderBoard(1, "");
            }
        }
    }

    private class RecyclerViewListener extends EndlessRecyclerViewScrollListener {
        public RecyclerViewListener(LinearLayoutManager layoutManager) {
            super(layoutManager);
        }

        /**
         * Maps the current tab to the same periods as TabBarListener, treating any index beyond 1
         * as all time, and asks for the page after the one the scroll listener reports.
         */
        @Override
        public void onLoadMore(int page, int totalItemsCount) {
            if(tab_bar.getTabIndex() == 0){
                getLeaderBoard(page+1, "1");
            }
            else if(tab_bar.getTabIndex() == 1){
                getLeaderBoard(page+1, "7");
            }
            else{
                getLeaderBoard(page+1, "");
            }
        }

        @Override
        public void onScrolledUp() {

        }

        @Override
        public void onScrolledDown() {

        }
    }

    /**
     * Returns silently when offline. With an expired token it requests a refresh whose listener
     * saves the new token and calls this method again with the same page and period, but only if
     * the token is then live, so a refresh that yields no live token does not loop; refresh errors
     * go to parseError.
     */
    private void getLeaderBoard(int nPage, String nPeriod) {
        if(!Utility.isOnNetwork(this))
            return;

        if(!Utility.isLifeToken(this)){
            Utility.requestRefreshToken(this, new RequestListener() {
                @Override
                public void succeeded(JSONObject objResult) {
                    Utility.saveRefreshToken(MissionLeaderBoardActivity.this, objResult);
                    if (Utility.isLifeToken(MissionLeaderBoardActivity.this))
                        getLeaderBoard(nPage, nPeriod);
                }

                @Override
                public void succeedGetArray(JSONArray objResult) {

                }

                @Override
                public void failed(String strError, int errorCode) {
                    Utility.parseError(MissionLeaderBoardActivity.this, strError);
                }
            });
            return;
        }

        String strToken = Utility.getReadPref(this).getStringValue("access_token");

        ServerRequest sr = ServerRequest.getSharedServerRequest();
        // The reply goes to this activity's succeeded or failed methods.
        sr.getLeaderBoard(this, this, strToken, nPage, nPeriod);
    }

    /**
     * Appends one UserModel for each entry of "items" that has a "user" object; entries without
     * one are skipped and not counted. The prize comes from the entry's own "value", not from the
     * user object.
     */
    private void parsingUsers(JSONObject objResult) {
        try {
            int count = 0;
            int startPos = aryUsers.size();
            JSONArray jsonUserArray = objResult.optJSONArray("items");
            if (jsonUserArray != null && jsonUserArray.length() > 0) {
                for (int i=0; i<jsonUserArray.length(); i++) {
                    JSONObject jsUser = (JSONObject) jsonUserArray.get(i);
                    if (jsUser != null) {
                        JSONObject jsonUserInfo = jsUser.optJSONObject("user");

                        if (jsonUserInfo != null) {
                            UserModel userModel = new UserModel();
                            userModel.id = jsonUserInfo.optInt("id");
                            userModel.uuid = jsonUserInfo.optString("uuid");
                            userModel.username = jsonUserInfo.optString("username");
                            userModel.level = jsonUserInfo.optInt("level");
                            userModel.firstName = jsonUserInfo.optString("first_name");
                            userModel.lastName = jsonUserInfo.optString("last_name");
                            userModel.avatar = jsonUserInfo.optString("avatar");

                            //set avatar temp
                            if(userModel.avatar.equals("null")){
                                userModel.avatarTemp = Math.min(userModel.username.length(), 14);
                            }
                            else{
                                ImageLoader imageLoader = ImageLoader.getInstance();
                                // Otherwise the avatar is loaded at 30dp square; the listener only
                                // defers to the default handling, and the bitmap is not stored on
                                // the model.
                                imageLoader.loadImage(userModel.avatar, new ImageSize(Utility.dpToPx(30), Utility.dpToPx(30)), new SimpleImageLoadingListener(){
                                    @Override
                                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                        super.onLoadingComplete(imageUri, view, loadedImage);
                                    }
                                });
                            }

                            userModel.prizeAmount = jsUser.optInt("value");
                            aryUsers.add(userModel);

                            ++count;
                        }
                    }
                }

                if(missionLeaderBoardAdapter != null) {
                    // Notifies only the new rows, e.g. with 20 rows present and 10 parsed it
                    // reports positions 20 to 29; an empty or missing array sends no notification.
                    missionLeaderBoardAdapter.notifyItemRangeInserted(startPos, count);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();

        finish();
        overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
    }

    @Override
    public void onClick(View view) {
        if (view == img_back) {
            finish();
            overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);

        } else if(view == linear_help){
            String strTitle = getString(R.string.leaderboard) + " > " + getString(R.string.help);
            String language = Utility.getReadPref(this).getStringValue("language");
            // Only Korean and English settings open the help page; any other language makes the
            // tap do nothing.
            if(language.equals("ko")){
                Utility.showWebViewDialog(this, "https://help-site.example/daily_million_challenge.html", getSupportFragmentManager(), strTitle);
            } else if(language.equals("en")){
                Utility.showWebViewDialog(this, "https://help-site.example/daily_million_challenge_en.html", getSupportFragmentManager(), strTitle);
            }
        }
    }

    @Override
    public void onItemClick(int position) {
        UserModel userModel = aryUsers.get(position);

        Intent intent = new Intent(this, ProfileFirstActivity.class);
        intent.putExtra("username", userModel.username);
        intent.putExtra("userid", userModel.id);
        startActivity(intent);
        overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
    }

    @Override
    public void onItemValueClick(int position) {
        // The server path uses "me" when the tapped row is the signed-in user, compared by stored
        // username, and the row's username otherwise; the username extra is always the row's own.
        String strUserName = "me";
        UserModel userModel = aryUsers.get(position);
        if(!userModel.username.equals(Utility.getReadPref(this).getStringValue("username")))
            strUserName = userModel.username;

        Intent intent = new Intent(this, PostListActivity.class);
        intent.putExtra("username", aryUsers.get(position).username);
        intent.putExtra("server_url", BackendAPI.getUserOwnPosts(strUserName));
        intent.putExtra("activity_type", "type_won_posts");
        startActivity(intent);
        overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
    }

    @Override
    public void succeeded (JSONObject objResult){
        // Every object reply here is treated as a leaderboard page and appended by parsingUsers.
        parsingUsers(objResult);
    }

    @Override
    public void succeedGetArray(JSONArray objResult) {

    }

    @Override
    public void failed(String strError, int errorCode){
        // Errors are handed to parseError without a retry.
        Utility.parseError(this, strError);
    }
}
