/*
 * Shows a paged leaderboard of users in a RecyclerView with three filter tabs, and opens a profile
 * or a posts screen when an entry is tapped. Every page goes through getLeaderBoard. It checks the
 * stored access token, refreshing it first if needed, and passes the reply to parsingUsers, which
 * appends UserModel entries to aryUsers. aryUsers is the same list object the adapter reads, so
 * appending here and clearing through the adapter both change what is shown. A tab switch raises
 * requestGeneration before it clears the list, so replies to requests started under the previous
 * tab are dropped.
 */
package com.star.pibbledev.main_A_home.topgroup;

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
import com.star.pibbledev.main_D_profile.activity.Profile_First_Activity;
import com.star.pibbledev.main_E_more.setting.D_promotions_n_funding.activity.Setting_Promotions_Activity;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.global.customview.EndlessRecyclerViewScrollListener;
import com.star.pibbledev.services.global.model.UserModel;
import com.star.pibbledev.services.network.BackendAPI;
import com.star.pibbledev.services.network.RequestListener;
import com.star.pibbledev.services.network.ServerRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Top_LeaderBoard_Activity extends BaseActivity implements
        Top_LeaderBoard_Adapter.LeaderBoardListener, View.OnClickListener, RequestListener {

    ImageButton img_back;
    LinearLayout linear_help;

    RecyclerView recyclerview;
    Top_LeaderBoard_Adapter topLeaderBoardAdapter;

    /**
     * Owned by this activity but handed to the adapter by reference, so it is the single source of
     * rows; parsingUsers appends to it and the adapter's clear() empties it.
     */
    ArrayList<UserModel> aryUsers = new ArrayList<>();
    /**
     * Counts tab switches; each request captures the value at start and only applies its result if
     * the value is unchanged when the reply arrives.
     */
    int requestGeneration = 0;

    NavigationTabStrip tab_bar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_top_leaderboard);
        setLightStatusBar();

        img_back = findViewById(R.id.img_back);
        img_back.setOnClickListener(this);

        linear_help = findViewById(R.id.linear_help);
        linear_help.setOnClickListener(this);

        recyclerview = findViewById(R.id.recyclerview);
        // The adapter keeps this exact list, not a copy, which is why later appends only need a
        // notify call rather than a new adapter.
        topLeaderBoardAdapter = new Top_LeaderBoard_Adapter(this, aryUsers);
        topLeaderBoardAdapter.setClickListener(this);
        recyclerview.setAdapter(topLeaderBoardAdapter);
        // The first page is requested before the layout manager and tab_bar are set up; this works
        // because the reply arrives later through a callback. The filter "1" matches what tab 0
        // sends, and tab 0 is the tab selected below.
        getLeaderBoard(1, "1");

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerview.setLayoutManager(linearLayoutManager);
        recyclerview.setItemAnimator(new DefaultItemAnimator());
        recyclerview.setItemViewCacheSize(20);
        recyclerview.setDrawingCacheEnabled(true);
        recyclerview.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        // tab_bar is only read inside onLoadMore, which runs after onCreate has assigned it
        // further down.
        recyclerview.addOnScrollListener(new EndlessRecyclerViewScrollListener((LinearLayoutManager) recyclerview.getLayoutManager()) {
            @Override
            public void onScrolledUp() {

            }

            @Override
            public void onScrolledDown() {

            }

            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // Keeps paging with the same filter as the selected tab, requesting the listener's
                // page plus one, so page 1 from the listener asks the server for page 2.
                if (tab_bar.getTabIndex() == 0) {
                    getLeaderBoard(page + 1, "1");
                } else if (tab_bar.getTabIndex() == 1) {
                    getLeaderBoard(page + 1, "7");
                } else {
                    getLeaderBoard(page + 1, "");
                }
            }
        });

        tab_bar = findViewById(R.id.tab_bar);
        tab_bar.setTitles(getString(R.string.previous), getString(R.string.last_7_days), getString(R.string.all));
        tab_bar.setTabIndex(0, true);

        tab_bar.setOnTabStripSelectedIndexListener(new NavigationTabStrip.OnTabStripSelectedIndexListener() {
            @Override
            public void onStartTabSelected(String title, int index) {
            }

            @Override
            public void onEndTabSelected(String title, int index) {
                // The generation must be raised before clear() and the new request, so that any
                // reply still in flight for the old tab fails its generation check instead of
                // appending into the emptied list.
                requestGeneration++;
                topLeaderBoardAdapter.clear();
                if (index == 0) {
                    getLeaderBoard(1, "1");
                } else if (index == 1) {
                    getLeaderBoard(1, "7");
                } else if (index == 2) {
                    getLeaderBoard(1, "");
                }
            }
        });
    }

    /**
     * Requests one page of the leaderboard. If the token has expired, a token refresh is started
     * first and the page is requested once it succeeds. Responses that arrive after a tab switch
     * are ignored.
     */
    private void getLeaderBoard(final int page, final String filter) {
        // Captured once per call and carried into both callbacks; the token-refresh path below
        // also re-checks it before retrying.
        final int generation = requestGeneration;
        // The token is checked first so that the request below always sends a token that Utility
        // still considers valid.
        if (Utility.isLifeToken(this)) {
            String token = Utility.getReadPref(this).getStringValue("access_token");
            ServerRequest.getSharedServerRequest().getLeaderBoard(new RequestListener() {
                @Override
                public void succeeded(JSONObject response) {
                    // Drops pages that belong to a tab the user has since left; failures are not
                    // filtered this way and always reach failed().
                    if (generation == requestGeneration)
                        parsingUsers(response);
                }

                @Override
                public void succeedGetArray(JSONArray response) {

                }

                @Override
                public void failed(String error, int nTag) {
                    Top_LeaderBoard_Activity.this.failed(error, nTag);
                }
            }, this, token, page, filter);
        } else {
            // When the token has expired, the page request waits until a refresh succeeds.
            Utility.requestRefreshToken(this, new RequestListener() {
                @Override
                public void succeeded(JSONObject response) {
                    // The new token is stored before the retry, because the recursive
                    // getLeaderBoard call reads it back from preferences.
                    Utility.saveRefreshToken(Top_LeaderBoard_Activity.this, response);
                    // The retry is skipped if the tab changed meanwhile, or if the stored token
                    // still does not count as live, which prevents an endless refresh loop.
                    if (generation == requestGeneration && Utility.isLifeToken(Top_LeaderBoard_Activity.this))
                        getLeaderBoard(page, filter);
                }

                @Override
                public void succeedGetArray(JSONArray response) {

                }

                @Override
                public void failed(String error, int nTag) {
                    Top_LeaderBoard_Activity.this.failed(error, nTag);
                }
            });
        }
    }

    /**
     * Turns one page reply into UserModel entries appended after the existing ones, then tells the
     * adapter how many were added. Items without a "user" object are skipped, so the added count
     * can be smaller than the page size.
     */
    private void parsingUsers(JSONObject response) {
        try {
            // The list size before this page is the start position passed to
            // notifyItemRangeInserted below.
            int old_length = aryUsers.size();

            JSONArray arrays = response.optJSONArray("items");
            if (arrays != null && arrays.length() > 0) {
                // index of the last item that produced a user
                int index = 0;
                for (int i = 0; i < arrays.length(); i++) {

                    // A non-object entry makes this cast throw. The loop then stops and the catch
                    // skips the notification, while users already appended from this page remain
                    // in the list.
                    JSONObject object = (JSONObject) arrays.get(i);
                    if (object != null) {
                        JSONObject userObject = object.optJSONObject("user");
                        if (userObject != null) {
                            UserModel user = new UserModel();
                            user.id = userObject.optInt("id");
                            user.uuid = userObject.optString("uuid");
                            user.username = userObject.optString("username");
                            user.level = userObject.optInt("level");
                            user.firstName = userObject.optString("first_name");
                            user.lastName = userObject.optString("last_name");
                            user.avatar = userObject.optString("avatar");

                            // The avatar is compared against the literal text "null", which is
                            // what the adapter also tests to choose between a picture and the
                            // coloured placeholder.
                            if (user.avatar.equals("null")) {
                                // avatarTemp is later used by the adapter as an index into
                                // Utility.g_aryColors, so it is capped at 14. A username "alice"
                                // gives 5; a 20-character name gives 14.
                                user.avatarTemp = Math.min(user.username.length(), 14);
                            } else {
                                // Starts loading the avatar at 30dp square ahead of display; the
                                // listener only delegates to its superclass, so nothing here waits
                                // for the result.
                                ImageLoader.getInstance().loadImage(user.avatar, new ImageSize(Utility.dpToPx(30.0f), Utility.dpToPx(30.0f)), new SimpleImageLoadingListener() {
                                    @Override
                                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                        super.onLoadingComplete(imageUri, view, loadedImage);
                                    }
                                });
                            }

                            // "value" is read from the item, not from the nested user object, and
                            // becomes the prize shown beside the name.
                            user.prizeAmount = object.optInt("value");
                            aryUsers.add(user);
                            index = i;
                        }
                    }
                }

                // The inserted count is the number of users appended from this page. For
                // example, if 5 items each give a user, the count is 5.
                if (topLeaderBoardAdapter != null)
                    topLeaderBoardAdapter.notifyItemRangeInserted(old_length, aryUsers.size() - old_length);
            }
        } catch (Exception ex) {
            // Any parse failure is only logged, so the screen keeps whatever rows it already had.
            ex.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // Called after finish() so the closing animation replaces the default one, matching the
        // back button in onClick.
        overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
    }

    @Override
    public void onClick(View v) {
        if (v == img_back) {
            finish();
            overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
        } else if (v == linear_help) {
            // Only "ko" and "en" open the help page; any other stored language makes the help tap
            // do nothing.
            String language = Utility.getReadPref(this).getStringValue("language");
            if (language.equals("ko")) {
                Utility.showWebViewDialog(this, "https://app-help.example/daily_million_challenge.html", getSupportFragmentManager());
            } else if (language.equals("en")) {
                Utility.showWebViewDialog(this, "https://app-help.example/daily_million_challenge_en.html", getSupportFragmentManager());
            }
        }
    }

    @Override
    public void onItemClick(int pos) {
        // pos is a list index reported by the adapter (0 to 2 from the podium row, 3 and up from
        // later rows), so it indexes aryUsers directly.
        UserModel data = aryUsers.get(pos);
        Intent intent = new Intent(this, Profile_First_Activity.class);
        intent.putExtra("username", data.username);
        intent.putExtra("userid", data.id);
        startActivity(intent);
        overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
    }

    @Override
    public void onItemValueClick(int pos) {
        String username;
        String strReadUsrname = Utility.getReadPref(this).getStringValue("username");
        // The signed-in user's own entry is fetched with "me" in the posts URL instead of their
        // username.
        if (aryUsers.get(pos).username.equals(strReadUsrname)) {
            username = "me";
        } else {
            username = aryUsers.get(pos).username;
        }

        Intent intent = new Intent(this, Setting_Promotions_Activity.class);
        // The extra always carries the real username, even when the URL was built from "me".
        intent.putExtra("username", aryUsers.get(pos).username);
        String strUserOwnPosts = BackendAPI.getUserOwnPosts(username);
        intent.putExtra("server_url", strUserOwnPosts);
        intent.putExtra("activity_type", "type_won_posts");
        startActivity(intent);
        overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
    }

    @Override
    public void succeeded(JSONObject response) {
        // A response without "items" adds nothing.
        parsingUsers(response);
    }

    @Override
    public void succeedGetArray(JSONArray response) {

    }

    @Override
    public void failed(String error, int nTag) {
        // Network and token-refresh failures from both request paths end here, whatever the
        // current tab.
        Utility.parseError(this, error);
    }
}
