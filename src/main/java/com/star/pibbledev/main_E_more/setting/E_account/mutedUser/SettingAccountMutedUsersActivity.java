package com.star.pibbledev.main_E_more.setting.E_account.mutedUser;

import android.content.Intent;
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
import com.star.pibbledev.services.global.model.FriendsModel;
import com.star.pibbledev.services.network.RequestListener;
import com.star.pibbledev.services.network.ServerRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Accounts the signed-in user has muted, paged. A row swipes open to unmute (postUserMute with
 * false), which removes it from the list; the avatar opens the profile.
 */
public class SettingAccountMutedUsersActivity extends BaseActivity implements View.OnClickListener, RequestListener,
        SettingAccountMutedUsersAdapter.mutedUserOnClickListener {
    private static final String TAG = "pbbSettingAccountMutedUsersActivity";

    private static final String REQUEST_GET_MUTED_USERS = "request_get_muted_users";
    private static final String REQUEST_POST_USER_UNMUTE = "request_post_user_unmute";

    ImageButton img_back;
    TextView txt_title, txt_empty;
    RecyclerView recyclerview;
    SettingAccountMutedUsersAdapter mutedUsersAdapter;
    RecyclerViewListener recyclerViewListener;

    private final ArrayList<FriendsModel> aryMutedUsers = new ArrayList<>();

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
        txt_title.setText(R.string.setting_muted_accounts);
        txt_empty = findViewById(R.id.txt_empty);
        txt_empty.setText(R.string.setting_no_muted_accounts);

        mutedUsersAdapter = new SettingAccountMutedUsersAdapter(this, aryMutedUsers);
        mutedUsersAdapter.setClickListener(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerview = findViewById(R.id.recyclerview);
        recyclerview.setLayoutManager(layoutManager);
        recyclerview.setItemAnimator(new DefaultItemAnimator());
        recyclerview.setAdapter(mutedUsersAdapter);
        recyclerViewListener = new RecyclerViewListener(layoutManager);
        recyclerview.addOnScrollListener(recyclerViewListener);

        getMutedUsers(1);
    }

    private void getMutedUsers(int page) {
        if (!Utility.isOnNetwork(this)) return;

        mPage = page;
        requestType = REQUEST_GET_MUTED_USERS;
        if (Utility.isLifeToken(this)) {
            String accessToken = Utility.getReadPref(this).getStringValue("access_token");
            ServerRequest.getSharedServerRequest().getMutedUsers(this, this, accessToken, String.valueOf(page));
        } else {
            Utility.requestRefreshToken(this, this);
        }
    }

    private void postUserUnmute(int position) {
        if (!Utility.isOnNetwork(this)) return;

        mPosition = position;
        requestType = REQUEST_POST_USER_UNMUTE;
        if (Utility.isLifeToken(this)) {
            showHUD();
            String accessToken = Utility.getReadPref(this).getStringValue("access_token");
            ServerRequest.getSharedServerRequest().postUserMute(this, this, accessToken, aryMutedUsers.get(position).userId, false);
        } else {
            Utility.requestRefreshToken(this, this);
        }
    }

    private void parseMutedUsers(JSONObject objResult) {
        if (objResult == null) return;

        int beforeSize = aryMutedUsers.size();
        JSONArray items = objResult.optJSONArray("items");
        if (items != null) {
            for (int i = 0; i < items.length(); i++) {
                JSONObject objUser = items.optJSONObject(i);
                if (objUser == null) continue;
                aryMutedUsers.add(ParseUtility.friendsModel(objUser, false));
            }
        }

        mutedUsersAdapter.notifyItemRangeInserted(beforeSize, aryMutedUsers.size() - beforeSize);
        txt_empty.setVisibility(aryMutedUsers.isEmpty() ? View.VISIBLE : View.GONE);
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
    public void onClickUnMute(int position) {
        if (position < 0 || position >= aryMutedUsers.size()) return;
        postUserUnmute(position);
    }

    @Override
    public void onClickUser(int position) {
        if (position < 0 || position >= aryMutedUsers.size()) return;

        Intent intent = new Intent(this, ProfileFirstActivity.class);
        intent.putExtra("username", aryMutedUsers.get(position).userName);
        intent.putExtra("userid", aryMutedUsers.get(position).userId);
        startActivity(intent);
        overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
    }

    @Override
    public void succeeded(JSONObject objResult) {
        if (Utility.isLifeToken(this)) {
            switch (requestType) {
                case REQUEST_GET_MUTED_USERS:
                    parseMutedUsers(objResult);
                    break;
                case REQUEST_POST_USER_UNMUTE:
                    hideHUD();
                    if (mPosition >= 0 && mPosition < aryMutedUsers.size()) {
                        aryMutedUsers.remove(mPosition);
                        // Later rows move up, so all of them are redrawn with their new positions.
                        mutedUsersAdapter.notifyItemRemoved(mPosition);
                        mutedUsersAdapter.notifyItemRangeChanged(mPosition, aryMutedUsers.size() - mPosition);
                    }
                    txt_empty.setVisibility(aryMutedUsers.isEmpty() ? View.VISIBLE : View.GONE);
                    break;
            }
        } else {
            Utility.saveRefreshToken(this, objResult);
            switch (requestType) {
                case REQUEST_GET_MUTED_USERS:
                    getMutedUsers(mPage);
                    break;
                case REQUEST_POST_USER_UNMUTE:
                    postUserUnmute(mPosition);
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
            if (aryMutedUsers.size() < page * PER_PAGE) return;
            getMutedUsers(page + 1);
        }

        @Override
        public void onScrolledUp() {
        }

        @Override
        public void onScrolledDown() {
        }
    }
}
