/*
 * Shows a leaderboard of users under three time-range tabs, fetching pages from the server and
 * appending them to a list shared with TopLeaderBoardAdapter. onCreate requests page 1 of the
 * first range. The tab listener clears the list and restarts at page 1 for the chosen range, and
 * the endless scroll listener asks for later pages of whichever range is selected. Every response
 * is turned into UserModel entries by parsingUsers, which then reports the insertion to the
 * adapter. requestGeneration ties each request to the tab selection current when it was sent, so
 * answers that arrive after a switch are dropped, and taps on rows open the user's profile or post
 * list.
 */
package com.star.pibbledev.main_A_home.topGroup;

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

public class TopLeaderBoardActivity extends BaseActivity implements TopLeaderBoardAdapter.LeaderBoardListener, View.OnClickListener, RequestListener {
    ImageButton img_back;
    LinearLayout linear_help;

    NavigationTabStrip tab_bar;
    RecyclerView recyclerview;

    TopLeaderBoardAdapter topLeaderBoardAdapter;
    /**
     * The same list object is handed to the adapter, so appends here and the adapter's clear both
     * change what the other side sees.
     */
    ArrayList<UserModel> aryUsers = new ArrayList<>();
    /**
     * Incremented on each tab switch. A request captures the value when it is sent, and its
     * response is parsed only if the value has not changed since.
     */
    int requestGeneration = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_top_leaderboard);
        setLightStatusBar();


        img_back = findViewById(R.id.img_back);
        img_back.setOnClickListener(this);

        linear_help = findViewById(R.id.linear_help);
        linear_help.setOnClickListener(this);

        recyclerview = (RecyclerView) findViewById(R.id.recyclerview);

        // This request is sent before the adapter exists, which is why parsingUsers checks the
        // adapter for null. Page 1 with days "1" matches tab 0, which is selected just below.
        getLeaderBoard(1, "1");

        tab_bar = (NavigationTabStrip) this.findViewById(R.id.tab_bar);
        tab_bar.setTitles(getString(R.string.previous), getString(R.string.last_7_days), getString(R.string.all));
        tab_bar.setTabIndex(0, true);

        tab_bar.setOnTabStripSelectedIndexListener(new TabBarListener());

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);

        topLeaderBoardAdapter = new TopLeaderBoardAdapter(this, aryUsers);
        topLeaderBoardAdapter.setClickListener(this);

        recyclerview.setAdapter(topLeaderBoardAdapter);
        recyclerview.setLayoutManager(layoutManager);
        recyclerview.setItemAnimator(new DefaultItemAnimator());
        recyclerview.setItemViewCacheSize(20);
        recyclerview.setDrawingCacheEnabled(true);
        recyclerview.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        // The layout manager is read back and cast, which holds only because a LinearLayoutManager
        // is set two lines above.
        recyclerview.addOnScrollListener(new RecyclerViewListener((LinearLayoutManager) recyclerview.getLayoutManager()));

    }

    /**
     * Does nothing when offline. When the token has expired, a token refresh is requested first
     * and the leaderboard request is sent once it succeeds. Responses that arrive after a tab
     * switch are ignored.
     */
    private void getLeaderBoard(final int page, final String days) {
        if (Utility.isOnNetwork(this)) {
            // Captured before branching, so both the direct request and the token-refresh path
            // compare against the selection that was current when this call began.
            final int generation = requestGeneration;
            if (Utility.isLifeToken(this)) {
                String strToken = Utility.getReadPref(this).getStringValue("access_token");
                ServerRequest.getSharedServerRequest().getLeaderBoard(new RequestListener() {
                    @Override
                    public void succeeded(JSONObject objResult) {
                        if (generation == requestGeneration) {
                            parsingUsers(objResult);
                        }
                    }

                    @Override
                    public void succeedGetArray(JSONArray objResult) {

                    }

                    @Override
                    public void failed(String strError, int flag) {
                        // Errors from both paths go to the activity's own failed, which hands the
                        // message to Utility.parseError.
                        TopLeaderBoardActivity.this.failed(strError, flag);
                    }
                }, this, strToken, page, days);
            } else {
                Utility.requestRefreshToken(this, new RequestListener() {
                    @Override
                    public void succeeded(JSONObject objResult) {
                        // The new token is saved before the retry so that the recursive call takes
                        // the direct branch. The isLifeToken check keeps a token that is still
                        // expired from starting another refresh round.
                        Utility.saveRefreshToken(TopLeaderBoardActivity.this, objResult);
                        if (generation == requestGeneration && Utility.isLifeToken(TopLeaderBoardActivity.this)) {
                            getLeaderBoard(page, days);
                        }
                    }

                    @Override
                    public void succeedGetArray(JSONArray objResult) {

                    }

                    @Override
                    public void failed(String strError, int flag) {
                        TopLeaderBoardActivity.this.failed(strError, flag);
                    }
                });
            }
        }
    }

    private class TabBarListener implements NavigationTabStrip.OnTabStripSelectedIndexListener {

        @Override
        public void onStartTabSelected(String title, int index) {

        }

        @Override
        public void onEndTabSelected(String title, int index) {
            // Bumped first so that any response still in flight for the previous tab fails the
            // generation check.
            requestGeneration++;
            // Empties the shared list and notifies the removal, so parsing for the new tab appends
            // from index 0.
            topLeaderBoardAdapter.clear();
            // Tab 0 sends days "1", tab 1 sends "7" and tab 2 sends an empty value. Every switch
            // starts again at page 1.
            if (index == 0) {
                getLeaderBoard(1, "1");
            } else if (index == 1) {
                getLeaderBoard(1, "7");
            } else if (index == 2) {
                getLeaderBoard(1, "");
            }
        }
    }

    private void parsingUsers(JSONObject objResult) {
        try {
            // The list size before appending is where the new entries begin. For example, 20
            // existing users plus 10 parsed gives an insertion at 20 with count 10.
            int insertStartIndex = aryUsers.size();
            JSONArray aryItems = objResult.optJSONArray("items");
            if (aryItems != null && aryItems.length() > 0) {
                int insertDataCount = 0;
                for (int i=0;i<aryItems.length();i++) {
                    // A non-object element makes this cast throw, and the catch below stops the
                    // rest of the page. Users already added from the page stay in the list without
                    // an insertion notice.
                    JSONObject objItem = (JSONObject) aryItems.get(i);
                    if (objItem != null) {
                        JSONObject objUser = objItem.optJSONObject("user");
                        // Items without a user object are skipped and not counted in
                        // insertDataCount.
                        if (objUser != null) {
                            UserModel userModel = new UserModel();
                            userModel.id = objUser.optInt("id");
                            userModel.uuid = objUser.optString("uuid");
                            userModel.username = objUser.optString("username");
                            userModel.level = objUser.optInt("level");
                            userModel.firstName = objUser.optString("first_name");
                            userModel.lastName = objUser.optString("last_name");
                            userModel.avatar = objUser.optString("avatar");
                            // An avatar equal to the text "null" counts as none, and avatarTemp
                            // then indexes the fallback color palette capped at 14. For example,
                            // "alice" gives 5, a 20-character name gives 14, and an empty name
                            // gives 0.
                            if (userModel.avatar.equals("null")) {
                                userModel.avatarTemp = Math.min(userModel.username.length(), 14);
                            } else {
                                ImageLoader imageLoader = ImageLoader.getInstance();
                                // Requests the avatar at 30dp square. The listener only defers to
                                // its superclass, and the bitmap is not kept here.
                                imageLoader.loadImage(userModel.avatar, new ImageSize(Utility.dpToPx(30), Utility.dpToPx(30)), new SimpleImageLoadingListener() {
                                    @Override
                                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                        super.onLoadingComplete(imageUri, view, loadedImage);
                                    }
                                });
                            }

                            // The ranking value is read from the item itself, not from its nested
                            // user object.
                            userModel.prizeAmount = objItem.optInt("value");
                            aryUsers.add(userModel);
                            insertDataCount++;
                        }
                    }
                }
                // The adapter is null only if a response is parsed before onCreate assigns it.
                if (topLeaderBoardAdapter != null) {
                    topLeaderBoardAdapter.notifyItemRangeInserted(insertStartIndex, insertDataCount);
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

    private class RecyclerViewListener extends EndlessRecyclerViewScrollListener {
        public RecyclerViewListener(LinearLayoutManager layoutManager) {
            super(layoutManager);
        }

        @Override
        public void onLoadMore(int page, int totalItemsCount) {
            // The range follows the currently selected tab, using the same mapping as the tab
            // listener. The scroll listener's page number is sent plus one.
            if (tab_bar.getTabIndex() == 0) {
                getLeaderBoard(page + 1, "1");
            } else if (tab_bar.getTabIndex() == 1) {
                getLeaderBoard(page + 1, "7");
            } else {
                getLeaderBoard(page + 1, "");
            }
        }

        @Override
        public void onScrolledUp() {

        }

        @Override
        public void onScrolledDown() {

        }
    }

    @Override
    public void onClick(View v) {
        if (v == img_back) {
            finish();
            overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
        } else if(v == linear_help) {
            // Only "ko" and "en" open a help page. Any other stored language makes the tap do
            // nothing.
            String strLanguage = Utility.getReadPref(this).getStringValue("language");
            if (strLanguage.equals("ko")) {
                Utility.showWebViewDialog(this, "https://app.example/daily_million_challenge.html", getSupportFragmentManager());
            } else if (strLanguage.equals("en")) {
                Utility.showWebViewDialog(this, "https://app.example/daily_million_challenge_en.html", getSupportFragmentManager());
            }
        }
    }

    @Override
    public void onItemClick(int position) {
        // position is an index into aryUsers, because the adapter reports list indexes rather than
        // row numbers.
        UserModel userModel = aryUsers.get(position);
        Intent toUserProfile = new Intent(this, ProfileFirstActivity.class);
        toUserProfile.putExtra("username", userModel.username);
        toUserProfile.putExtra("userid", userModel.id);
        startActivity(toUserProfile);
        overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
    }

    @Override
    public void onItemValueClick(int position) {
        // When the row's username equals the stored username, the posts URL is built for "me". The
        // "username" extra still carries the real name.
        String username = aryUsers.get(position).username;
        if (aryUsers.get(position).username.equals(Utility.getReadPref(this).getStringValue("username"))) {
            username = "me";
        }

        Intent postList = new Intent(this, PostListActivity.class);
        postList.putExtra("username", aryUsers.get(position).username);
        postList.putExtra("server_url", BackendAPI.getUserOwnPosts(username));
        postList.putExtra("activity_type", "type_won_posts");
        startActivity(postList);
        overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
    }

    @Override
    public void succeeded(JSONObject objResult) {
        // Parses straight into the list, without the generation check that the listeners inside
        // getLeaderBoard apply.
        parsingUsers(objResult);
    }

    @Override
    public void succeedGetArray(JSONArray objResult) {

    }

    @Override
    public void failed(String strError, int flag) {
        Utility.parseError(this, strError);
    }
}
