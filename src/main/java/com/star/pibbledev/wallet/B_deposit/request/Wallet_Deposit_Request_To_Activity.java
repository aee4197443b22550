/*
 * Lets the user ask a friend for a wallet amount. It shows the amount and its converted value
 * taken from the intent, lists friends or recently requested friends in two tabs that load more
 * pages while scrolling, and sends an invoice to the friend the user taps. Friend pages answer
 * through a listener made for each request that captures listGeneration, so pages for an earlier
 * tab are dropped; the activity itself answers the invoice request and routes it through
 * requestType. Each request first checks the token, and if it has expired the pin-code screen is
 * opened with "is_expired" instead. A successful invoice finishes every activity in aryActivity.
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
import com.star.pibbledev.services.global.StringFormatter;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.global.customview.EndlessRecyclerViewScrollListener;
import com.star.pibbledev.services.global.customview.alertview.AlertVerticalDialog;
import com.star.pibbledev.services.global.model.FriendsModel;
import com.star.pibbledev.services.network.RequestListener;
import com.star.pibbledev.services.network.ServerRequest;
import com.star.pibbledev.wallet.H_PinCode.Wallet_PinCode_Register_Activity;
import com.star.pibbledev.wallet.I_Adapter.Wallet_FriendsList_Adapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Wallet_Deposit_Request_To_Activity extends BaseActivity implements View.OnClickListener, RequestListener, Wallet_FriendsList_Adapter.FriendsListListener {

    // API variable
    public static final String REQUEST_GET_FRIENDS = "request_get_friends";
    /**
     * Both friend constants share one branch in succeeded(), which hands the response to
     * parsingFriendInfo like the page listener does.
     */
    public static final String REQUEST_GET_RECENT_FRIENDS = "request_get_recent_friends";
    public static final String REQUEST_PUT_CREATE_INVOICE = "request_put_create_invoice";

    /**
     * succeeded() reads this to route a response, so the invoice request sets it just before
     * sending. Friend pages are answered through their own listener and don't set it.
     */
    private String requestType;
    /**
     * Bumped on every tab switch so that pages requested for an earlier tab are dropped.
     */
    int listGeneration = 0;
    /**
     * beforeSize counts the rows already announced to the adapter, so each parsed page notifies
     * only its own range and then advances it; a tab switch sets it back to 0.
     */
    int currentPage = 1, beforeSize = 0;

    // layout variable
    ImageButton img_back;
    /**
     * The first pair shows the requested amount and its unit; the changed pair shows the converted
     * value and the stored currency preference.
     */
    TextView txt_value, txt_unit;
    TextView txt_changedValue, txt_changedUnit;
    TextView txt_send;
    /**
     * linear_invisible is shown in onPause and hidden again in onResume; linear_send stays
     * disabled until a friend is tapped.
     */
    LinearLayout linear_invisible, linear_send;
    EditText edt_message;
    NavigationTabStrip tab_bar;
    RecyclerView recyclerview;
    Wallet_FriendsList_Adapter friendsListAdapter;
    /**
     * mSelectPosition indexes aryFriends and is read by putCreateInvoice; isSelectFriend gates the
     * send tap.
     */
    int mSelectPosition;
    boolean isSelectFriend = false;

    // data variable
    String str_amount, str_unit, str_krw;
    /**
     * Handed to the adapter's constructor; parsingFriendInfo appends to this list and then tells
     * the adapter which range was inserted.
     */
    ArrayList<FriendsModel> aryFriends = new ArrayList<>();

    // ---------------------  override method  ------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_deposit_request_to);
        setLightStatusBar();
        // Registration here lets the back, close and success paths finish this activity through
        // aryActivity.
        aryActivity.add(this);

        img_back = findViewById(R.id.img_back);
        linear_invisible = findViewById(R.id.linear_invisible);
        linear_send = findViewById(R.id.linear_send);
        txt_send = findViewById(R.id.txt_send);
        txt_value = findViewById(R.id.txt_value);
        txt_unit = findViewById(R.id.txt_unit);
        txt_changedValue = findViewById(R.id.txt_changedValue);
        txt_changedUnit = findViewById(R.id.txt_changedUnit);
        edt_message = findViewById(R.id.edt_message);
        tab_bar = findViewById(R.id.tab_bar);
        recyclerview = findViewById(R.id.recyclerview);

        img_back.setOnClickListener(this);
        linear_send.setOnClickListener(this);

        // get intent data
        str_amount = getIntent().getStringExtra("unit_value");
        // Both numeric extras must be present and parseable, since Float.parseFloat below throws
        // on null or non-numeric text.
        str_krw = getIntent().getStringExtra("krw_value");
        str_unit = getIntent().getStringExtra("unit");

        // 단위화폐 (KRW, USD)
        String unitCurrency = Utility.getReadPref(this).getStringValue("currency");

        txt_unit.setText(str_unit);
        // The amount pattern allows up to eight fraction digits, while the converted value's
        // pattern allows only one.
        txt_value.setText(StringFormatter.formatDouble(Float.parseFloat(str_amount), "#,###,###.########"));
        txt_changedValue.setText(StringFormatter.formatDouble(Float.parseFloat(str_krw), "#,###,###.#"));
        txt_changedUnit.setText(unitCurrency);

        // recycler view
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerview.setLayoutManager(linearLayoutManager);
        recyclerview.setItemAnimator(new DefaultItemAnimator());
        recyclerview.setHasFixedSize(true);
        recyclerview.setItemViewCacheSize(20);
        recyclerview.setDrawingCacheEnabled(true);
        recyclerview.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        // setClickListener routes taps on a row to onClickFriend with that row's position.
        friendsListAdapter = new Wallet_FriendsList_Adapter(this, aryFriends);
        friendsListAdapter.setClickListener(this);
        recyclerview.setAdapter(friendsListAdapter);

        tab_bar.setTitles(getString(R.string.friends), getString(R.string.recent));
        // Tab 0 is the friends list, matching the first request made without any tab event further
        // down.
        tab_bar.setTabIndex(0, true);
        tab_bar.setOnTabStripSelectedIndexListener(new NavigationTabStrip.OnTabStripSelectedIndexListener() {
            @Override
            public void onStartTabSelected(String title, int index) {

            }

            @Override
            public void onEndTabSelected(String title, int index) {
                // A tab switch starts a fresh list. Counters and the selection are reset, and the
                // bumped generation makes friendsPageListener drop pages still in flight for the
                // old tab. Send stays disabled until a friend in the new list is tapped.
                beforeSize = 0;
                currentPage = 1;
                listGeneration++;
                friendsListAdapter.mSelectedCell = -1;
                friendsListAdapter.clear();
                isSelectFriend = false;
                txt_send.setTextColor(getColor(R.color.light_gray));
                linear_send.setEnabled(false);
                if (index == 0)
                    getFriends("1");
                else if (index == 1)
                    getRecentlyRequestFriends("1");
            }
        });

        // Loads the first friends page directly, since setting the initial tab index does not go
        // through onEndTabSelected here.
        getFriends("1");

        recyclerview.addOnScrollListener(new EndlessRecyclerViewScrollListener((LinearLayoutManager) recyclerview.getLayoutManager()) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // The tab index is read at scroll time, so more pages are requested for whichever
                // tab is showing, using page + 1 as the page number.
                if (tab_bar.getTabIndex() == 0)
                    getFriends(String.valueOf(page + 1));
                else if (tab_bar.getTabIndex() == 1)
                    getRecentlyRequestFriends(String.valueOf(page + 1));
            }

            @Override
            public void onScrolledUp() {

            }

            @Override
            public void onScrolledDown() {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        Utility.dismissKeyboard(this);
        // While this flag stays true, onPause shows the overlay; the back, close, success and
        // expiry paths set it to false first, so leaving through them shows no overlay.
        Constants.isClickedBottomMenu = true;
        linear_invisible.setVisibility(View.GONE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (Constants.isClickedBottomMenu) {
            linear_invisible.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Constants.isClickedBottomMenu = false;
        Utility.dismissKeyboard(this);
        // Finishes the most recently registered activity after the default back handling has run.
        aryActivity.get(aryActivity.size() - 1).finish();
        overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
    }

    @Override
    public void onClick(View v) {
        if (v == img_back) {
            Constants.isClickedBottomMenu = false;
            Utility.dismissKeyboard(this);
            aryActivity.get(aryActivity.size() - 1).finish();
            overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
        } else if (v == linear_send) {
            // Taps are ignored until onClickFriend has set a selection, on top of linear_send
            // being disabled.
            if (isSelectFriend) {
                putCreateInvoice();
            }
        }
    }

    @Override
    public void onClickFriend(View view, int position) {
        // Selecting any row enables sending. A later tap replaces the stored position without
        // resetting anything else.
        isSelectFriend = true;
        mSelectPosition = position;
        txt_send.setTextColor(getColor(R.color.colorMain));
        linear_send.setEnabled(true);
    }

    @Override
    public void succeeded(JSONObject response) {
        // Responses that arrive after the token has expired are ignored, except the invoice's.
        if (Utility.isLifeToken(this) || REQUEST_PUT_CREATE_INVOICE.equals(requestType)) {
            // Only putCreateInvoice assigns requestType, so it decides which branch runs; the
            // friend branches reuse the same parser as the page listener.
            switch (requestType) {
                case REQUEST_GET_FRIENDS:
                case REQUEST_GET_RECENT_FRIENDS:
                    parsingFriendInfo(response);
                    break;

                case REQUEST_PUT_CREATE_INVOICE:
                    // Hides the progress HUD that putCreateInvoice showed before sending.
                    hideHUD();
                    AlertVerticalDialog alertVerticalDialog = new AlertVerticalDialog(this, null, getString(R.string.successfully_requested), null, getString(R.string.ok), R.color.colorMain, R.color.colorMain) {
                        @Override
                        public void onClickButton(int index) {
                            // close every activity of the request flow
                            Constants.isClickedBottomMenu = false;
                            // Finishes every registered activity, this one included, and applies
                            // the closing transition on each pass.
                            for (int i = 0; i < aryActivity.size(); i++) {
                                aryActivity.get(i).finish();
                                overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
                            }
                            dismiss();
                        }
                    };

                    // Replaces the dialog window's default background with a transparent one when
                    // a window exists.
                    if (alertVerticalDialog.getWindow() != null) {
                        alertVerticalDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    }
                    alertVerticalDialog.show();
                    // Not cancelable, so the button is the only way out, and it closes the whole
                    // flow.
                    alertVerticalDialog.setCancelable(false);
                    break;
            }
        }
    }

    @Override
    public void succeedGetArray(JSONArray response) {

    }

    @Override
    public void failed(String error, int code) {
        // Failures from both the invoice and the friend pages end up here, the latter through
        // friendsPageListener. A live token means the error text goes to parseError; an expired
        // one opens the pin-code screen flagged as expired.
        hideHUD();
        Utility.dismissKeyboard(this);
        if (Utility.isLifeToken(this)) {
            Utility.parseError(this, error);
        } else {
            Constants.isClickedBottomMenu = false;
            Intent intent = new Intent(this, Wallet_PinCode_Register_Activity.class);
            intent.putExtra("is_expired", true);
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    /**
     * API's request
     */

    private void getFriends(String page) {
        // A new friendsPageListener is made for each call, so the generation it captures is the
        // one current when the page is requested.
        if (Utility.isLifeToken(this)) {
            String str_token = Utility.getReadPref(this).getStringValue("access_token");
            ServerRequest.getSharedServerRequest().getUserFriends(friendsPageListener(), this, str_token, "me", page);
        } else {
            Constants.isClickedBottomMenu = false;
            Intent intent = new Intent(this, Wallet_PinCode_Register_Activity.class);
            intent.putExtra("is_expired", true);
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    private void getRecentlyRequestFriends(String page) {
        // Same token check and expiry path as getFriends, but it asks for the recent-request list
        // with the same page numbering.
        if (Utility.isLifeToken(this)) {
            String str_token = Utility.getReadPref(this).getStringValue("access_token");
            ServerRequest.getSharedServerRequest().getRecentlyRequestFriends(friendsPageListener(), this, str_token, page);
        } else {
            Constants.isClickedBottomMenu = false;
            Intent intent = new Intent(this, Wallet_PinCode_Register_Activity.class);
            intent.putExtra("is_expired", true);
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    private void putCreateInvoice() {
        if (Utility.isLifeToken(this)) {
            showHUD();
            // Set before sending so that succeeded() takes the invoice branch when the answer
            // arrives.
            requestType = REQUEST_PUT_CREATE_INVOICE;

            String str_token = Utility.getReadPref(this).getStringValue("access_token");
            // The recipient is the uuid of the friend at mSelectPosition in aryFriends, so that
            // list must still hold the row that was tapped.
            String str_memo = edt_message.getText().toString();
            // The amount is sent as typed, so "12.7" is sent as 12.7. The memo may be empty.
            ServerRequest.getSharedServerRequest().putWalletInvoice(this, this, str_token, aryFriends.get(mSelectPosition).userUuid, Float.parseFloat(str_amount), str_unit, str_memo);
        } else {
            // On an expired token no invoice is sent and no HUD is shown; the pin-code screen
            // opens instead.
            Constants.isClickedBottomMenu = false;
            Intent intent = new Intent(this, Wallet_PinCode_Register_Activity.class);
            intent.putExtra("is_expired", true);
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    private RequestListener friendsPageListener() {
        // Captured once when the request is sent. For example, a page requested with generation 2
        // arrives after a tab switch has raised listGeneration to 3, so it is dropped.
        final int generation = listGeneration;
        return new RequestListener() {
            @Override
            public void succeeded(JSONObject response) {
                // Pages from an earlier tab, or arriving after the token expired, are ignored.
                if (generation == listGeneration && Utility.isLifeToken(Wallet_Deposit_Request_To_Activity.this))
                    parsingFriendInfo(response);
            }

            @Override
            public void succeedGetArray(JSONArray response) {

            }

            @Override
            public void failed(String error, int code) {
                // Forwarded so that page failures get the same HUD, keyboard and expiry handling
                // as the invoice request.
                Wallet_Deposit_Request_To_Activity.this.failed(error, code);
            }
        };
    }

    /**
     * parsing response
     */

    private void parsingFriendInfo(JSONObject response) {
        // A null response, or one without a "pagination" object, adds nothing and leaves
        // beforeSize unchanged.
        if (response == null)
            return;

        JSONArray items = response.optJSONArray("items");
        JSONObject pagination = response.optJSONObject("pagination");

        if (pagination == null)
            return;

        // An empty or missing "items" array adds no rows and skips the adapter notification.
        if (items != null && items.length() > 0) {

            for (int i = 0; i < items.length(); i++) {
                try {
                    JSONObject obj = (JSONObject) items.get(i);
                    FriendsModel friendsModel = new FriendsModel();
                    // optString gives an empty string for a missing key, so a model is still added
                    // with blank fields.
                    friendsModel.userAvatar = obj.optString("avatar");
                    friendsModel.userName = obj.optString("username");
                    friendsModel.userUuid = obj.optString("uuid");
                    aryFriends.add(friendsModel);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (friendsListAdapter != null) {
                // Example: with 20 rows already shown and a page of 20 parsed, this announces an
                // insert at 20 with a count of 20, and beforeSize then becomes 40.
                friendsListAdapter.notifyItemRangeInserted(beforeSize, aryFriends.size() - beforeSize);
                beforeSize = aryFriends.size();
            }
        }
    }
}
