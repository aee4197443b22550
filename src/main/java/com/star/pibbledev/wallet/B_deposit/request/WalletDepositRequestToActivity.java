/*
 * Second step of a deposit request: shows the amount and currency value passed from the amount
 * screen, lists friends or recently requested users in two paged tabs, and sends an invoice to the
 * row the user taps. List pages are fetched with a listener from listListener, which appends
 * parsed FriendsModel entries to aryFriends and notifies the adapter from beforeSize onward.
 * Replies to invoice creation and token refresh come to this activity's succeeded, which uses
 * requestType and mPage to handle them or retry. Switching tabs clears the list and bumps
 * mListGeneration, so replies still on their way for the old tab are dropped.
 */
package com.star.pibbledev.wallet.B_deposit.request;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gigamole.navigationtabstrip.NavigationTabStrip;
import com.star.pibbledev.A_PIBBLE_BASE.BaseActivity;
import com.star.pibbledev.R;
import com.star.pibbledev.services.global.Constants;
import com.star.pibbledev.services.global.ParseUtility;
import com.star.pibbledev.services.global.StringFormatter;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.global.customView.EndlessRecyclerViewScrollListener;
import com.star.pibbledev.services.global.customView.alertview.AlertVerticalDialog;
import com.star.pibbledev.services.global.model.FriendsModel;
import com.star.pibbledev.services.network.RequestListener;
import com.star.pibbledev.services.network.ServerRequest;
import com.star.pibbledev.utils.Utils;
import com.star.pibbledev.wallet.A_wallet_main.WalletHomeActivity;
import com.star.pibbledev.wallet.H_PinCode.WalletPinCodeRegisterActivity;
import com.star.pibbledev.wallet.I_Adapter.WalletFriendsListAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WalletDepositRequestToActivity extends BaseActivity implements View.OnClickListener, RequestListener, WalletFriendsListAdapter.FriendsListListener {

    /**
     * Values of requestType. succeeded switches on them to handle a reply or to repeat the request
     * after a token refresh.
     */
    public static final String REQUEST_GET_FRIENDS = "request_get_friends";
    public static final String REQUEST_GET_RECENT_FRIENDS = "request_get_recent_friends";
    public static final String REQUEST_PUT_CREATE_INVOICE = "request_put_create_invoice";

    ImageButton img_back;
    LinearLayout linear_invisible, linear_send;
    TextView txt_send, txt_value, txt_unit, txt_changedValue, txt_changedUnit;
    EditText edt_message;
    NavigationTabStrip tab_bar;
    RecyclerView recyclerview;
    WalletFriendsListAdapter friendsListAdapter;

    /**
     * Coin amount, currency value and coin code as strings from the previous screen's intent.
     * mPage is the page of the last list request, reused after a token refresh.
     */
    String str_amount, str_krw, str_unit;
    String mPage;

    /**
     * beforeSize counts the rows the adapter has already been told about and is where the next
     * page's insert range starts. mListGeneration changes on each tab switch. mSelectPosition is
     * the tapped row's index into aryFriends and only matters while isSelectFriend is true.
     */
    int beforeSize = 0;
    int mListGeneration = 0;
    int mSelectPosition;
    boolean isSelectFriend = false;

    private String requestType;

    ArrayList<FriendsModel> aryFriends = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_wallet_deposit_request_to);
        setLightStatusBar();
        img_back = findViewById(R.id.img_back);
        img_back.setOnClickListener(this);
        linear_invisible = findViewById(R.id.linear_invisible);
        linear_send = findViewById(R.id.linear_send);
        linear_send.setOnClickListener(this);
        txt_send = findViewById(R.id.txt_send);
        txt_value = findViewById(R.id.txt_value);
        txt_unit = findViewById(R.id.txt_unit);
        txt_changedValue = findViewById(R.id.txt_changedValue);
        txt_changedUnit = findViewById(R.id.txt_changedUnit);
        edt_message = findViewById(R.id.edt_message);
        tab_bar = findViewById(R.id.tab_bar);
        recyclerview = findViewById(R.id.recyclerview);

        str_amount = getIntent().getStringExtra("unit_value");
        str_krw = getIntent().getStringExtra("krw_value");
        str_unit = getIntent().getStringExtra("unit");
        String str_currency = Utility.getReadPref(this).getStringValue("currency");

        txt_unit.setText(str_unit);
        // The coin amount gets up to eight decimals and the currency value one, matching the
        // amount screen.
        txt_value.setText(StringFormatter.formatDouble(Utils.tryParseFloat0(str_amount), "#,###,###.########"));
        txt_changedValue.setText(StringFormatter.formatDouble(Utils.tryParseFloat0(str_krw), "#,###,###.#"));
        txt_changedUnit.setText(str_currency);

        // First page of the Friends tab, which is selected as index 0 just below.
        getFriends("1");

        tab_bar.setTitles(getString(R.string.friends), getString(R.string.recent));
        tab_bar.setTabIndex(0, true);
        tab_bar.setOnTabStripSelectedIndexListener(new TabBarListener());

        // The adapter is built over aryFriends, the same list parsingFriendInfo appends to.
        friendsListAdapter = new WalletFriendsListAdapter(this, aryFriends);
        friendsListAdapter.setClickListener(this);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerview.setLayoutManager(linearLayoutManager);
        recyclerview.setAdapter(friendsListAdapter);
        recyclerview.setItemAnimator(new DefaultItemAnimator());
        recyclerview.setHasFixedSize(true);
        recyclerview.setItemViewCacheSize(20);
        recyclerview.setDrawingCacheEnabled(true);
        recyclerview.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        // Scrolling toward the end calls onLoadMore, which fetches the next page for the visible
        // tab.
        recyclerview.addOnScrollListener(new RecyclerViewListener((LinearLayoutManager) recyclerview.getLayoutManager()));
    }

    /**
     * Records page and requestType before any network call. A token refresh, whose reply comes to
     * this activity's succeeded, can then repeat the same request. Offline it does nothing.
     */
    private void getFriends(String page) {
        if(Utility.isOnNetwork(this)) {
            mPage = page;
            requestType = REQUEST_GET_FRIENDS;
            if(Utility.isLifeToken(this)) {
                String access_token = Utility.getReadPref(this).getStringValue("access_token");
                ServerRequest.getSharedServerRequest().getUserFriends(listListener(), this, access_token, "me", page);
            } else {
                Utility.requestRefreshToken(this, this);
            }
        }
    }

    private void getRecentlyRequestFriends(String page) {
        if(Utility.isOnNetwork(this)) {
            mPage = page;
            requestType = REQUEST_GET_RECENT_FRIENDS;
            if(Utility.isLifeToken(this)) {
                String access_token = Utility.getReadPref(this).getStringValue("access_token");
                ServerRequest.getSharedServerRequest().getRecentlyRequestFriends(listListener(), this, access_token, page);
            } else {
                Utility.requestRefreshToken(this, this);
            }
        }
    }

    /**
     * Wraps the replies to one list request and captures mListGeneration when the request starts.
     * A reply that arrives after a tab switch sees a newer generation and is dropped, so an old
     * tab's page is never appended to the new list. Array replies and failures go to the
     * activity's own handlers.
     */
    private RequestListener listListener() {
        final int generation = mListGeneration;
        return new RequestListener() {
            @Override
            public void succeeded(JSONObject objResult) {
                // Added here, not routed by requestType, which a tap on Send may have changed since.
                if(generation == mListGeneration)
                    parsingFriendInfo(objResult);
            }

            @Override
            public void succeedGetArray(JSONArray objResult) {
                WalletDepositRequestToActivity.this.succeedGetArray(objResult);
            }

            @Override
            public void failed(String strError, int errorCode) {
                WalletDepositRequestToActivity.this.failed(strError, errorCode);
            }
        };
    }

    /**
     * Sends the invoice to the friend at mSelectPosition, for str_amount of str_unit, with the
     * typed message. onClick only calls this with isSelectFriend set. The HUD shown here is hidden
     * in succeeded or failed. With an expired token it goes to the PIN screen with is_expired
     * instead of refreshing.
     */
    private void putCreateInvoice()  {
        if(Utility.isOnNetwork(this)) {
            showHUD();
            requestType = REQUEST_PUT_CREATE_INVOICE;
            if(Utility.isLifeToken(this)) {
                String access_token = Utility.getReadPref(this).getStringValue("access_token");
                String message = edt_message.getText().toString();
                ServerRequest.getSharedServerRequest().putWalletInvoice(this, this, access_token, aryFriends.get(mSelectPosition).userUuid, Utils.tryParseFloat0(str_amount), str_unit, message);
            } else {
                hideHUD();
                Constants.isClickedBottomMenu = false;
                Intent intent = new Intent(WalletDepositRequestToActivity.this, WalletPinCodeRegisterActivity.class);
                intent.putExtra("is_expired", true);
                startActivity(intent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        }
    }

    /**
     * Appends one page of friends. Nothing is added if the reply has no pagination object, even
     * when it has items. Items that fail to parse are skipped and not counted. E.g. with 20 rows
     * shown and a page of 10 where one fails, rows 20 to 28 are inserted and beforeSize becomes
     * 29.
     */
    private void parsingFriendInfo(JSONObject objParse) {
        if(objParse == null) return;

        JSONArray aryItems = objParse.optJSONArray("items");
        JSONObject objPage = objParse.optJSONObject("pagination");

        if(objPage == null) return;

        if(aryItems != null && aryItems.length() > 0) {
            int listCount = 0;
            for (int i = 0; i < aryItems.length(); i++) {
                try {
                    FriendsModel friendsModel = ParseUtility.friendsModel((JSONObject) aryItems.get(i), true);
                    aryFriends.add(friendsModel);
                    listCount++;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if(friendsListAdapter != null) {
                friendsListAdapter.notifyItemRangeInserted(beforeSize, listCount);
                beforeSize = aryFriends.size();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Utility.dismissKeyboard(this);
        // Sets the flag onPause checks, so leaving without clearing it first, as on switching to
        // another app, shows linear_invisible. Unlike the amount screen, no token check is made
        // here.
        Constants.isClickedBottomMenu = true;
        linear_invisible.setVisibility(View.GONE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(Constants.isClickedBottomMenu)
            linear_invisible.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        Constants.isClickedBottomMenu = false;
        Utility.dismissKeyboard(this);
        finish();
        overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
    }

    @Override
    public void onClick(View v) {
        if(v == img_back) {
            Constants.isClickedBottomMenu = false;
            Utility.dismissKeyboard(this);
            finish();
            overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
        } else if(v == linear_send) {
            if(Utility.isOnNetwork(this)) {
                if(isSelectFriend)
                    putCreateInvoice();
            }
        }
    }

    @Override
    public void succeeded(JSONObject objResult) {
        if(Utility.isLifeToken(this)) {
            // Routes by the last request started; list pages normally arrive through listListener
            // instead.
            switch (requestType) {
                case REQUEST_GET_FRIENDS:
                case REQUEST_GET_RECENT_FRIENDS:
                    parsingFriendInfo(objResult);
                    break;
                // On success a dialog confirms the request and cannot be cancelled. Its button
                // returns to WalletHomeActivity with FLAG_ACTIVITY_CLEAR_TOP, which clears the
                // screens stacked above an existing instance of it.
                case REQUEST_PUT_CREATE_INVOICE:
                    hideHUD();
                    String content = getString(R.string.successfully_requested);

                    AlertVerticalDialog dialog = new AlertVerticalDialog(this,
                            null,
                            content,
                            null,
                            getString(R.string.ok),
                            R.color.colorMain,
                            R.color.colorMain) {
                        @Override
                        public void onClickButton(int buttonposition) {
                            Constants.isClickedBottomMenu = false;
                            Intent intent = new Intent(WalletDepositRequestToActivity.this, WalletHomeActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            WalletDepositRequestToActivity.this.startActivity(intent);
                            WalletDepositRequestToActivity.this.overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
                            dismiss();
                        }
                    };
                    // Replaces the window's default background behind the dialog layout with a
                    // transparent one.
                    if(dialog.getWindow() != null) {
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    }
                    dialog.show();
                    dialog.setCancelable(false);
                    break;
            }
        } else {
            // Without a live token this reply is a refreshed token. It is saved and the request
            // named by requestType is repeated, with the remembered mPage for lists.
            Utility.saveRefreshToken(this, objResult);
            switch (requestType) {
                case REQUEST_GET_FRIENDS:
                    getFriends(mPage);
                    break;
                case REQUEST_GET_RECENT_FRIENDS:
                    getRecentlyRequestFriends(mPage);
                    break;
                case REQUEST_PUT_CREATE_INVOICE:
                    putCreateInvoice();
                    break;
            }
        }
    }

    @Override
    public void succeedGetArray(JSONArray objResult) {

    }

    /**
     * Shared by every request, list pages included through listListener.
     */
    @Override
    public void failed(String strError, int errorCode) {
        hideHUD();
        Utility.dismissKeyboard(this);
        Utility.parseError(this, strError);
        if(!Utility.isLifeToken(this)) {
            Constants.isClickedBottomMenu = false;
            Intent intent = new Intent(WalletDepositRequestToActivity.this, WalletPinCodeRegisterActivity.class);
            intent.putExtra("is_expired", true);
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    @Override
    public void onClickFriend(View sender, int position) {
        isSelectFriend = true;
        mSelectPosition = position;

        txt_send.setTextColor(getColor(R.color.colorMain));
        linear_send.setEnabled(true);
    }

    private class TabBarListener implements NavigationTabStrip.OnTabStripSelectedIndexListener {


        @Override
        public void onStartTabSelected(String title, int index) {

        }

        /**
         * Resets the list for the new tab. The adapter is told the beforeSize rows are gone before
         * it is cleared, and the generation bump drops pages still on their way for the old tab.
         * The selection and Send are reset, so Send stays off until a row of the new list is
         * tapped. Then page one of the chosen tab is fetched.
         */
        @Override
        public void onEndTabSelected(String title, int index) {
            friendsListAdapter.notifyItemRangeRemoved(0, beforeSize);
            beforeSize = 0;
            mListGeneration++;
            friendsListAdapter.mSelectedCell = -1;
            friendsListAdapter.clear();
            isSelectFriend = false;

            txt_send.setTextColor(getColor(R.color.app_text_sub2));
            linear_send.setEnabled(false);

            if(index == 0) {
                getFriends("1");
            } else if(index == 1) {
                getRecentlyRequestFriends("1");
            }
        }
    }

    private class RecyclerViewListener extends EndlessRecyclerViewScrollListener {

        public RecyclerViewListener(LinearLayoutManager layoutManager) {
            super(layoutManager);
        }

        /**
         * Requests page + 1 for the tab now selected, where index 0 is Friends and 1 is Recent.
         */
        @Override
        public void onLoadMore(int page, int totalItemsCount) {
            if(tab_bar.getTabIndex() == 0)
                getFriends(String.valueOf(page+1));
            else if(tab_bar.getTabIndex() == 1)
                getRecentlyRequestFriends(String.valueOf(page+1));
        }

        @Override
        public void onScrolledUp() {

        }

        @Override
        public void onScrolledDown() {

        }
    }
}
