package com.star.pibbledev.main_E_more.setting.A_closeFriend;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.star.pibbledev.A_PIBBLE_BASE.BaseActivity;
import com.star.pibbledev.R;
import com.star.pibbledev.main_D_profile.activity.ProfileFirstActivity;
import com.star.pibbledev.services.global.ParseUtility;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.global.customView.EndlessRecyclerViewScrollListener;
import com.star.pibbledev.services.global.customView.alertview.AlertHorizontalDialog;
import com.star.pibbledev.services.global.model.FriendsModel;
import com.star.pibbledev.services.network.RequestListener;
import com.star.pibbledev.services.network.ServerRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The signed-in user's friends, paged. A row swipes open to "close" the friendship
 * (postCancelFriendship) after a confirmation; the avatar opens the friend's profile.
 */
public class SettingCloseFriendActivity extends BaseActivity implements View.OnClickListener, RequestListener,
        SettingCloseFriendAdapter.FriendOnClickListener {
    private static final String TAG = "pbbSettingCloseFriendActivity";

    private static final String REQUEST_GET_FRIENDS = "request_get_friends";
    private static final String REQUEST_POST_CANCEL_FRIENDSHIP = "request_post_cancel_friendship";

    ImageButton img_back;
    TextView txt_title, txt_empty;
    RecyclerView recyclerview;
    SettingCloseFriendAdapter closeFriendAdapter;
    RecyclerViewListener recyclerViewListener;

    private final ArrayList<FriendsModel> aryFriends = new ArrayList<>();

    /**
     * requestType, mPage and mPosition describe the last request, so succeeded() can route its
     * reply and repeat it after a token refresh.
     */
    private String requestType;
    private int mPage = 1;
    /** The page size the server's list answers with (per_page in the request). */
    private static final int PER_PAGE = 15;
    private int mPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_swipe_user_list);
        setLightStatusBar();

        img_back = findViewById(R.id.img_back);
        img_back.setOnClickListener(this);
        txt_title = findViewById(R.id.txt_title);
        txt_title.setText(R.string.friends);
        txt_empty = findViewById(R.id.txt_empty);
        txt_empty.setText(R.string.setting_no_friends);

        closeFriendAdapter = new SettingCloseFriendAdapter(this, aryFriends);
        closeFriendAdapter.setClickListener(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerview = findViewById(R.id.recyclerview);
        recyclerview.setLayoutManager(layoutManager);
        recyclerview.setItemAnimator(new DefaultItemAnimator());
        recyclerview.setAdapter(closeFriendAdapter);
        recyclerViewListener = new RecyclerViewListener(layoutManager);
        recyclerview.addOnScrollListener(recyclerViewListener);

        getFriends(1);
    }

    private void getFriends(int page) {
        if (!Utility.isOnNetwork(this)) return;

        mPage = page;
        requestType = REQUEST_GET_FRIENDS;
        if (Utility.isLifeToken(this)) {
            String accessToken = Utility.getReadPref(this).getStringValue("access_token");
            ServerRequest.getSharedServerRequest().getUserFriends(this, this, accessToken, "me", String.valueOf(page));
        } else {
            Utility.requestRefreshToken(this, this);
        }
    }

    private void postCancelFriendship(int position) {
        if (!Utility.isOnNetwork(this)) return;

        mPosition = position;
        requestType = REQUEST_POST_CANCEL_FRIENDSHIP;
        if (Utility.isLifeToken(this)) {
            showHUD();
            String accessToken = Utility.getReadPref(this).getStringValue("access_token");
            ServerRequest.getSharedServerRequest().postCancelFriendship(this, this, accessToken, aryFriends.get(position).userName);
        } else {
            Utility.requestRefreshToken(this, this);
        }
    }

    private void parseFriends(JSONObject objResult) {
        if (objResult == null) return;

        int beforeSize = aryFriends.size();
        JSONArray items = objResult.optJSONArray("items");
        if (items != null) {
            for (int i = 0; i < items.length(); i++) {
                JSONObject objUser = items.optJSONObject(i);
                if (objUser == null) continue;
                aryFriends.add(ParseUtility.friendsModel(objUser, false));
            }
        }

        closeFriendAdapter.notifyItemRangeInserted(beforeSize, aryFriends.size() - beforeSize);
        txt_empty.setVisibility(aryFriends.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBackPressed() {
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
    public void onClickCancelFriend(int position) {
        if (position < 0 || position >= aryFriends.size()) return;

        AlertHorizontalDialog dialog = new AlertHorizontalDialog(this,
                null,
                getString(R.string.setting_close_friend_message, aryFriends.get(position).userName),
                getString(R.string.cancel),
                getString(R.string.ok),
                R.color.colorMain,
                R.color.colorMain) {
            @Override
            public void onClickButton(int index) {
                if (index == 1) postCancelFriendship(position);
                dismiss();
            }
        };
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.show();
    }

    @Override
    public void onClickFriend(int position) {
        if (position < 0 || position >= aryFriends.size()) return;

        Intent intent = new Intent(this, ProfileFirstActivity.class);
        intent.putExtra("username", aryFriends.get(position).userName);
        intent.putExtra("userid", aryFriends.get(position).userId);
        startActivity(intent);
        overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
    }

    @Override
    public void succeeded(JSONObject objResult) {
        if (Utility.isLifeToken(this)) {
            switch (requestType) {
                case REQUEST_GET_FRIENDS:
                    parseFriends(objResult);
                    break;
                case REQUEST_POST_CANCEL_FRIENDSHIP:
                    hideHUD();
                    if (mPosition >= 0 && mPosition < aryFriends.size()) {
                        aryFriends.remove(mPosition);
                        // Later rows move up, so all of them are redrawn with their new positions.
                        closeFriendAdapter.notifyItemRemoved(mPosition);
                        closeFriendAdapter.notifyItemRangeChanged(mPosition, aryFriends.size() - mPosition);
                    }
                    txt_empty.setVisibility(aryFriends.isEmpty() ? View.VISIBLE : View.GONE);
                    break;
            }
        } else {
            Utility.saveRefreshToken(this, objResult);
            switch (requestType) {
                case REQUEST_GET_FRIENDS:
                    getFriends(mPage);
                    break;
                case REQUEST_POST_CANCEL_FRIENDSHIP:
                    postCancelFriendship(mPosition);
                    break;
            }
        }
    }

    @Override
    public void succeedGetArray(JSONArray objResult) {
    }

    @Override
    public void failed(String strError, int errorCode) {
        hideHUD();
        Utility.parseError(this, strError);
    }

    private class RecyclerViewListener extends EndlessRecyclerViewScrollListener {
        RecyclerViewListener(LinearLayoutManager layoutManager) {
            super(layoutManager);
        }

        @Override
        public void onLoadMore(int page, int totalItemsCount) {
            // Page 1 is loaded in onCreate, so the listener's first call asks for page 2. A page
            // shorter than PER_PAGE was the last one: there is nothing more to ask for.
            if (aryFriends.size() < page * PER_PAGE) return;
            getFriends(page + 1);
        }

        @Override
        public void onScrolledUp() {
        }

        @Override
        public void onScrolledDown() {
        }
    }
}
