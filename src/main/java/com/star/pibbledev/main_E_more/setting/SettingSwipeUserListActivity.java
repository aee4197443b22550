package com.star.pibbledev.main_E_more.setting;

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

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A paged list of accounts (activity_setting_swipe_user_list) whose rows swipe open to one action
 * that removes the account from the list (close friends, muted accounts); the avatar opens the
 * account's profile.
 */
public abstract class SettingSwipeUserListActivity extends BaseActivity implements View.OnClickListener, RequestListener {
    private final int titleId, emptyId;

    ImageButton img_back;
    TextView txt_title, txt_empty;
    RecyclerView recyclerview;
    RecyclerView.Adapter<?> usersAdapter;
    RecyclerViewListener recyclerViewListener;

    protected final ArrayList<FriendsModel> aryUsers = new ArrayList<>();

    /**
     * mPage is the last page asked for, so succeeded() can repeat it after a token refresh;
     * mPosition is the row of the last action, which actionListener answers.
     */
    private int mPage = 1;
    /** The page size the server's list answers with (per_page in the request). */
    private static final int PER_PAGE = 15;
    private int mPosition = -1;
    /** Rows removed by the row action, so the pages the server sent can still be counted. */
    private int mRemoved = 0;

    protected SettingSwipeUserListActivity(int titleId, int emptyId) {
        this.titleId = titleId;
        this.emptyId = emptyId;
    }

    /** The list's adapter, with this screen as its click listener. */
    protected abstract RecyclerView.Adapter<?> createAdapter(ArrayList<FriendsModel> users);

    /** Asks for one page of the accounts. */
    protected abstract void requestUsers(String accessToken, int page);

    /** Asks for the row's action on this account, answered to actionListener. */
    protected abstract void requestAction(String accessToken, FriendsModel user);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_swipe_user_list);
        setLightStatusBar();

        img_back = findViewById(R.id.img_back);
        img_back.setOnClickListener(this);
        txt_title = findViewById(R.id.txt_title);
        txt_title.setText(titleId);
        txt_empty = findViewById(R.id.txt_empty);
        txt_empty.setText(emptyId);

        usersAdapter = createAdapter(aryUsers);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerview = findViewById(R.id.recyclerview);
        recyclerview.setLayoutManager(layoutManager);
        recyclerview.setItemAnimator(new DefaultItemAnimator());
        recyclerview.setAdapter(usersAdapter);
        recyclerViewListener = new RecyclerViewListener(layoutManager);
        recyclerview.addOnScrollListener(recyclerViewListener);

        getUsers(1);
    }

    private void getUsers(int page) {
        if (!Utility.isOnNetwork(this)) return;

        mPage = page;
        if (Utility.isLifeToken(this)) {
            requestUsers(Utility.getReadPref(this).getStringValue("access_token"), page);
        } else {
            Utility.requestRefreshToken(this, this);
        }
    }

    /** Sends the row's action for the account at this position; the row goes once it is done. */
    protected void postUserAction(int position) {
        if (!Utility.isOnNetwork(this)) return;

        mPosition = position;
        if (Utility.isLifeToken(this)) {
            showHUD();
            requestAction(Utility.getReadPref(this).getStringValue("access_token"), aryUsers.get(position));
        } else {
            Utility.requestRefreshToken(this, actionListener);
        }
    }

    /** Opens the profile of the account at this position. */
    protected void openProfile(int position) {
        if (position < 0 || position >= aryUsers.size()) return;

        Intent intent = new Intent(this, ProfileFirstActivity.class);
        intent.putExtra("username", aryUsers.get(position).userName);
        intent.putExtra("userid", aryUsers.get(position).userId);
        startActivity(intent);
        overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
    }

    private void parseUsers(JSONObject objResult) {
        if (objResult == null) return;

        int beforeSize = aryUsers.size();
        JSONArray items = objResult.optJSONArray("items");
        if (items != null) {
            for (int i = 0; i < items.length(); i++) {
                JSONObject objUser = items.optJSONObject(i);
                if (objUser == null) continue;
                aryUsers.add(ParseUtility.friendsModel(objUser, false));
            }
        }

        usersAdapter.notifyItemRangeInserted(beforeSize, aryUsers.size() - beforeSize);
        txt_empty.setVisibility(aryUsers.isEmpty() ? View.VISIBLE : View.GONE);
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
    public void succeeded(JSONObject objResult) {
        if (Utility.isLifeToken(this)) {
            parseUsers(objResult);
        } else {
            Utility.saveRefreshToken(this, objResult);
            getUsers(mPage);
        }
    }

    /** The row action answers here, so a page that loads meanwhile keeps its own reply. */
    protected final RequestListener actionListener = new RequestListener() {
        @Override
        public void succeeded(JSONObject objResult) {
            if (Utility.isLifeToken(SettingSwipeUserListActivity.this)) {
                hideHUD();
                if (mPosition >= 0 && mPosition < aryUsers.size()) {
                    aryUsers.remove(mPosition);
                    mRemoved++;
                    // Later rows move up, so all of them are redrawn with their new positions.
                    usersAdapter.notifyItemRemoved(mPosition);
                    usersAdapter.notifyItemRangeChanged(mPosition, aryUsers.size() - mPosition);
                }
                txt_empty.setVisibility(aryUsers.isEmpty() ? View.VISIBLE : View.GONE);
            } else {
                Utility.saveRefreshToken(SettingSwipeUserListActivity.this, objResult);
                postUserAction(mPosition);
            }
        }

        @Override
        public void succeedGetArray(JSONArray objResult) {
        }

        @Override
        public void failed(String strError, int errorCode) {
            SettingSwipeUserListActivity.this.failed(strError, errorCode);
        }
    };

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
            if (aryUsers.size() + mRemoved < page * PER_PAGE) return;
            getUsers(page + 1);
        }

        @Override
        public void onScrolledUp() {
        }

        @Override
        public void onScrolledDown() {
        }
    }
}
