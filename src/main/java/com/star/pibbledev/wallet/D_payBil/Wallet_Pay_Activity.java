/*
 * Shows the user's avatar and name, the PIB, PRB and PGB balances, and a paged list of invoices
 * that can be accepted or rejected. onCreate fetches the balances. Their array reply fills the
 * three totals and then requests invoice page 1; the scroll listener requests each later page, and
 * every reply is appended to aryEntities and the adapter. Accepting stores the row in
 * mSelectedIndex and opens the PIN screen; back in onResume, Constants.g_isChanged decides whether
 * the paid dialog removes that row. Rejecting posts through rejectListener and drops the row at
 * once. Outside the balance request, an expired token sends the user to the PIN screen with
 * is_expired.
 */
package com.star.pibbledev.wallet.D_paybil;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.star.pibbledev.A_PIBBLE_BASE.BaseActivity;
import com.star.pibbledev.R;
import com.star.pibbledev.services.global.Constants;
import com.star.pibbledev.services.global.ParseUtility;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.global.customview.EndlessRecyclerViewScrollListener;
import com.star.pibbledev.services.global.customview.alertview.AlertVerticalDialog;
import com.star.pibbledev.services.global.model.EntityModel;
import com.star.pibbledev.services.network.RequestListener;
import com.star.pibbledev.services.network.ServerRequest;
import com.star.pibbledev.wallet.H_PinCode.Wallet_PinCode_Register_Activity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Wallet_Pay_Activity extends BaseActivity implements View.OnClickListener, RequestListener, Wallet_Pay_Adapter.PayListListener {

    /**
     * Tags for the shared requestType field, which tells succeeded and succeedGetArray which reply
     * is arriving.
     */
    private static final String REQUEST_GET_BALANCES = "request_get_balances";
    private static final String REQUEST_GET_INVOICE = "request_get_invoice";

    ImageButton img_back;
    ImageView img_user;
    TextView txt_userEmo;
    TextView txt_username;
    TextView txt_pib;
    TextView txt_prb;
    TextView txt_pgb;
    RecyclerView recyclerview;
    Wallet_Pay_Adapter payAdapter;
    LinearLayout linear_invisible;
    LinearLayout linear_empty;
    ImageLoader imageLoader;

    /**
     * Backs the adapter. Pages are appended in order, and rows are removed on accept or reject.
     */
    ArrayList<EntityModel> aryEntities = new ArrayList<>();

    /**
     * The row whose acceptance is in the PIN flow, or -1 when there is none. While it is set,
     * further accept taps are ignored.
     */
    private int mSelectedIndex = -1;

    private String requestType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_pay);
        setLightStatusBar();

        img_back = findViewById(R.id.img_back);
        img_back.setOnClickListener(this);

        img_user = findViewById(R.id.img_user);
        txt_userEmo = findViewById(R.id.txt_userEmo);
        txt_username = findViewById(R.id.txt_username);
        txt_pib = findViewById(R.id.txt_pib);
        txt_prb = findViewById(R.id.txt_prb);
        txt_pgb = findViewById(R.id.txt_pgb);
        recyclerview = findViewById(R.id.recyclerview);
        linear_invisible = findViewById(R.id.linear_invisible);
        linear_empty = findViewById(R.id.linear_empty);

        imageLoader = ImageLoader.getInstance();

        String avatar = Utility.getReadPref(this).getStringValue("avatar");
        String username = Utility.getReadPref(this).getStringValue("username");

        // The stored avatar is compared with the text "null", not with a null reference. That text
        // means there is no picture, so a coloured placeholder with getUserEmoName's text is shown
        // instead.
        if (!avatar.equals("null")) {
            ImageLoader.getInstance().displayImage(avatar, img_user);
            txt_userEmo.setVisibility(View.GONE);
        } else {
            // placeholder background colour is picked by user name length
            int index = Math.min(username.length(), 14);
            img_user.setBackgroundColor(getColor(Utility.g_aryColors[index]));
            txt_userEmo.setText(Utility.getUserEmoName(username));
        }

        txt_username.setText(username);

        // The adapter shares aryEntities, so later changes to the list are shown through the
        // notify calls that follow them.
        payAdapter = new Wallet_Pay_Adapter(this, aryEntities, imageLoader);
        LinearLayoutManager recyclerLayoutManager = new LinearLayoutManager(this);
        recyclerview.setLayoutManager(recyclerLayoutManager);
        recyclerview.setItemAnimator(new DefaultItemAnimator());
        recyclerview.setHasFixedSize(false);
        recyclerview.setItemViewCacheSize(20);
        recyclerview.setDrawingCacheEnabled(true);
        recyclerview.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        recyclerview.setAdapter(payAdapter);
        payAdapter.setClickListener(this);
        recyclerview.addOnScrollListener(new EndlessRecyclerViewScrollListener((LinearLayoutManager) recyclerview.getLayoutManager()) {
            @Override
            public void onScrolledUp() {

            }

            @Override
            public void onScrolledDown() {

            }

            @Override
            public void onLoadMore(int current_page, int totalCount) {
                getInvoices(current_page + 1);
            }
        });

        // The list stays hidden and the empty view stays shown until the first page arrives.
        recyclerview.setVisibility(View.INVISIBLE);
        linear_empty.setVisibility(View.VISIBLE);
        // Requests are chained: the balances response triggers invoice page 1. Both share
        // requestType, so only the most recent request is recognised; a reject is answered in
        // rejectListener and leaves it alone.
        getBalances();
    }

    private void getBalances() {

        if (Utility.isLifeToken(this)) {
            requestType = REQUEST_GET_BALANCES;
            String accessToken = Utility.getReadPref(this).getStringValue("access_token");
            ServerRequest.getSharedServerRequest().getBalances(this, this, accessToken);
        } else {
            Utility.requestRefreshToken(this, this);
        }
    }

    private void getInvoices(int page) {

        // Unlike getBalances, an expired token is not refreshed here; the PIN screen is opened
        // with is_expired instead.
        if (Utility.isLifeToken(this)) {
            requestType = REQUEST_GET_INVOICE;
            String accessToken = Utility.getReadPref(this).getStringValue("access_token");
            ServerRequest.getSharedServerRequest().getInvoices(this, this, accessToken, String.valueOf(page));
        } else {
            Constants.isClickedBottomMenu = false;
            Intent intent = new Intent(this, Wallet_PinCode_Register_Activity.class);
            intent.putExtra("is_expired", true);
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    /**
     * Reads "available" for PIB, PRB and PGB. A symbol missing from the reply shows as "0", a
     * repeated symbol keeps its last value, and other symbols are skipped. An element that fails
     * to parse is skipped without stopping the loop. An empty or null array leaves the shown
     * totals unchanged.
     */
    private void parsingBalances(JSONArray jsonData) {

        if (jsonData == null) return;

        if (jsonData.length() > 0) {
            String pibAvailable = "0";
            String prbAvailable = "0";
            String pgbAvailable = "0";

            for (int i = 0; i < jsonData.length(); i++) {
                try {
                    JSONObject dictionary = (JSONObject) jsonData.get(i);

                    String symbol = dictionary.optString("symbol");

                    switch (symbol) {
                        case "PIB":
                            pibAvailable = dictionary.optString("available");
                            break;
                        case "PRB":
                            prbAvailable = dictionary.optString("available");
                            break;
                        case "PGB":
                            pgbAvailable = dictionary.optString("available");
                            break;
                        default:
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            txt_pib.setText(Utility.getConvertedValue(pibAvailable, false));
            txt_prb.setText(Utility.getConvertedValue(prbAvailable, false));
            txt_pgb.setText(Utility.getConvertedValue(pgbAvailable, false));
        }
    }

    /**
     * Appends one page of items to aryEntities. itemCnt records the size before appending, so only
     * the new rows are announced: with 10 rows held and a page of 10, rows 10 to 19 are inserted.
     * A reply without an "items" key throws, and the exception is caught, so nothing is added and
     * the views stay as they were.
     */
    private void parsingInvoiceInfo(JSONObject jsonData) {

        if (jsonData == null) return;

        int itemCnt = aryEntities.size();

        try {
            JSONArray itemsArray = (JSONArray) jsonData.get("items");
            if (itemsArray.length() > 0) {

                for (int i = 0; i < itemsArray.length(); i++) {

                    JSONObject itemDictionary = (JSONObject) itemsArray.get(i);

                    EntityModel entityObject = new EntityModel();

                    entityObject.entityId = itemDictionary.optString("id");
                    entityObject.description = itemDictionary.optString("description");
                    entityObject.status = itemDictionary.optString("status");
                    entityObject.createdAt = itemDictionary.optString("created_at");
                    entityObject.type = itemDictionary.optString("type");

                    // from_user and to_user are each parsed only when present; otherwise the field
                    // is left unset.
                    JSONObject fromUserObjectData = itemDictionary.optJSONObject("from_user");
                    if (fromUserObjectData != null)
                        entityObject.fromUser = ParseUtility.fromUserModel(fromUserObjectData, entityObject, imageLoader);

                    JSONObject toUserObjectData = itemDictionary.optJSONObject("to_user");
                    if (toUserObjectData != null)
                        entityObject.toUser = ParseUtility.toUserModel(toUserObjectData, entityObject, imageLoader);

                    JSONObject coinObjectData = itemDictionary.optJSONObject("coin");
                    if (coinObjectData != null)
                        entityObject.coin = coinObjectData.optString("symbol");

                    // optString keeps the value as sent, so "2.7" is stored as "2.7". A missing
                    // value is stored as "0".
                    entityObject.value = itemDictionary.optString("value", "0");

                    aryEntities.add(entityObject);
                }
            }

            // Visibility follows the whole list rather than the page, so an empty later page keeps
            // the earlier rows shown.
            if (aryEntities.size() > 0) {
                recyclerview.setVisibility(View.VISIBLE);
                linear_empty.setVisibility(View.INVISIBLE);
            } else {
                recyclerview.setVisibility(View.INVISIBLE);
                linear_empty.setVisibility(View.VISIBLE);
            }

            if (payAdapter != null) payAdapter.notifyItemRangeInserted(itemCnt, aryEntities.size() - itemCnt);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // onResume sets the flag while the token is valid. Each in-app exit clears it first, so
        // the cover shows only on other pauses.
        if (Constants.isClickedBottomMenu)
            linear_invisible.setVisibility(View.VISIBLE);

    }

    @Override
    protected void onResume() {
        super.onResume();

        Utility.dismissKeyboard(this);

        // Runs on every return, including after the PIN screen. An expired token sends the user
        // back to that screen with is_expired.
        if (Utility.isLifeToken(this)) {
            Constants.isClickedBottomMenu = true;
            linear_invisible.setVisibility(View.GONE);

            // onClickRequestAccept clears this flag before the PIN screen opens. When it is found
            // set here, it is cleared at once so the paid dialog shows only once.
            if (Constants.g_isChanged) {
                Constants.g_isChanged = false;
                AlertVerticalDialog alertDialog = new AlertVerticalDialog(this, null, getString(R.string.paid_successfully), null,
                        getString(R.string.ok), R.color.colorMain, R.color.colorMain) {
                    @Override
                    public void onClickButton(int id) {
                        if (aryEntities != null) {
                            // The bounds check keeps a stale index from throwing if the list has
                            // shrunk below it.
                            if (mSelectedIndex >= 0 && aryEntities.size() > mSelectedIndex) {
                                aryEntities.remove(mSelectedIndex);
                                if (aryEntities.size() > 0) {
                                    recyclerview.setVisibility(View.VISIBLE);
                                    linear_empty.setVisibility(View.INVISIBLE);
                                } else {
                                    recyclerview.setVisibility(View.INVISIBLE);
                                    linear_empty.setVisibility(View.VISIBLE);
                                }

                                payAdapter.notifyItemRemoved(mSelectedIndex);
                                // Resetting to -1 lets the next accept tap through.
                                mSelectedIndex = -1;
                            }
                        }
                        dismiss();
                    }
                };
                if (alertDialog.getWindow() != null)
                    alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

                alertDialog.show();
                alertDialog.setCancelable(false);
            } else mSelectedIndex = -1;
        } else {
            Constants.isClickedBottomMenu = false;
            Intent intent = new Intent(this, Wallet_PinCode_Register_Activity.class);
            intent.putExtra("is_expired", true);
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Cleared so that onPause does not show the cover while this screen is closing.
        Constants.isClickedBottomMenu = false;

        Utility.dismissKeyboard(this);
        finish();
        overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
    }

    @Override
    public void onClick(View v) {
        if (v == img_back) {
            Constants.isClickedBottomMenu = false;

            Utility.dismissKeyboard(this);
            finish();
            overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
        }
    }

    @Override
    public void succeeded(JSONObject jsonData) {
        // With a valid token this is a data reply; with an expired one, the reply is treated as
        // carrying new tokens.
        if (Utility.isLifeToken(this)) {
            // Only invoice pages come back through this callback; the reject response goes to
            // rejectListener.
            if (REQUEST_GET_INVOICE.equals(requestType)) {
                parsingInvoiceInfo(jsonData);
            }
        } else {
            // Only getBalances asks for a refresh; it is sent again with the new token.
            Utility.saveRefreshToken(this, jsonData);
            getBalances();
        }
    }

    @Override
    public void succeedGetArray(JSONArray jsonData) {
        // The first invoice page is requested only after the balances reply has been shown, so the
        // list starts loading once that reply arrives.
        if (requestType.equals(REQUEST_GET_BALANCES)) {
            parsingBalances(jsonData);
            getInvoices(1);
        }
    }

    @Override
    public void failed(String errorMessage, int statusCode) {
        Utility.dismissKeyboard(this);
        // With a valid token, parseError shows the server message. Otherwise the failure is
        // treated as an expired session and the PIN screen opens.
        if (Utility.isLifeToken(this)) {
            Utility.parseError(this, errorMessage);
        } else {
            Constants.isClickedBottomMenu = false;
            Intent intent = new Intent(this, Wallet_PinCode_Register_Activity.class);
            intent.putExtra("is_expired", true);
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    @Override
    public void onClickRequestAccept(int pos) {

        // Ignores taps while another acceptance is pending, so only one row is tracked for
        // removal.
        if (mSelectedIndex != -1) return;
        Constants.isClickedBottomMenu = false;
        Constants.g_isChanged = false;
        // Remembered so that onResume can remove this row after the paid dialog.
        mSelectedIndex = pos;

        Intent intent = new Intent(this, Wallet_PinCode_Register_Activity.class);
        // Example extra: id 42 gives "request_wallet_accept_invoice,42".
        intent.putExtra("type_action", "request_wallet_accept_invoice," + aryEntities.get(pos).entityId);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void onClickRequestCancel(int pos) {
        if (Utility.isLifeToken(this)) {
            String accessToken = Utility.getReadPref(this).getStringValue("access_token");

            // entityId must hold an integer, because Integer.parseInt turns it into the request
            // argument before anything is sent.
            ServerRequest.getSharedServerRequest().postRejectInvoice(rejectListener, this, accessToken, Integer.parseInt(aryEntities.get(pos).entityId));

            // The row is removed at once, before the server replies. A failure shows an error
            // through failed but does not put the row back.
            aryEntities.remove(pos);

            payAdapter.notifyItemRemoved(pos);

            // Only the empty case needs a visibility change, since the list was already visible
            // with this row in it.
            if (aryEntities.isEmpty()) {
                recyclerview.setVisibility(View.INVISIBLE);
                linear_empty.setVisibility(View.VISIBLE);
            }

        } else {
            Constants.isClickedBottomMenu = false;
            Intent intent = new Intent(this, Wallet_PinCode_Register_Activity.class);
            intent.putExtra("is_expired", true);
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    /**
     * The reject response is not parsed; it is kept apart so that an invoice page still loading
     * keeps its own response in succeeded().
     */
    private final RequestListener rejectListener = new RequestListener() {
        @Override
        public void succeeded(JSONObject jsonData) {
        }

        @Override
        public void succeedGetArray(JSONArray jsonData) {
        }

        @Override
        public void failed(String errorMessage, int statusCode) {
            // Errors reuse the activity's own handling, so an expired token also opens the PIN
            // screen.
            Wallet_Pay_Activity.this.failed(errorMessage, statusCode);
        }
    };
}
