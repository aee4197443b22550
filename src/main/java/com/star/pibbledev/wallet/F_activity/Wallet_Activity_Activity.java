/*
 * Shows a paged history of wallet activity for one of four coins picked on a tab strip, and lets
 * the user accept or reject invoice rows. onCreate loads the first "brush" page, scrolling near
 * the end fetches more pages, and switching tabs clears the list, bumps a generation counter and
 * refetches so that replies for a tab already left are dropped. Each reply goes through
 * parsingActivity, which turns JSON items into EntityModel rows by entity_type and appends them.
 * Network calls and onResume first check Utility.isLifeToken and, when it fails, open the PIN code
 * screen with is_expired, and the shared Constants.isClickedBottomMenu flag is cleared before each
 * navigation this class starts.
 */
package com.star.pibbledev.wallet.F_activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gigamole.navigationtabstrip.NavigationTabStrip;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.star.pibbledev.A_PIBBLE_BASE.BaseActivity;
import com.star.pibbledev.R;
import com.star.pibbledev.services.global.Constants;
import com.star.pibbledev.services.global.ParseUtility;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.global.customview.EndlessRecyclerViewScrollListener;
import com.star.pibbledev.services.global.model.EntityModel;
import com.star.pibbledev.services.network.RequestListener;
import com.star.pibbledev.services.network.ServerRequest;
import com.star.pibbledev.wallet.H_PinCode.Wallet_PinCode_Register_Activity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the back button's click listener, as a RequestListener the request calls are given as an
 * argument, and as the adapter's callback for invoice accept and cancel buttons.
 */
public class Wallet_Activity_Activity extends BaseActivity implements View.OnClickListener, RequestListener, Wallet_Activity_Adapter.ActivityListener{

    ImageButton img_back;
    NavigationTabStrip tab_bar;
    TextView txt_empty, txt_contentEmpty;
    /**
     * linear_invisible is a cover made visible in onPause and hidden in onResume; linear_empty
     * replaces the list whenever no rows are loaded.
     */
    LinearLayout linear_invisible, linear_empty;

    RecyclerView recyclerview;

    Wallet_Activity_Adapter activityAdapter;

    /**
     * All rows loaded for the current tab; it is passed to every adapter built here, and
     * parsingActivity appends to it and then notifies the attached adapter of the new range.
     */
    ArrayList<EntityModel> aryEntities = new ArrayList<>();


    ImageLoader imageLoader;

    /**
     * Coin code sent with every activities request: "brush", "pib", "eth" or "btc", matching tab
     * indexes 0 to 3.
     */
    String unitType;

    /**
     * Values stored in requestType and matched in succeeded.
     */
    public static final String REQUEST_GET_ACTIVITIES = "request_get_activities";
    public static final String REQUEST_CANCEL_WALLET_INVOICE = "request_wallet_cancel_invoice";

    /**
     * One field serves both request kinds and names the last request started; each server reply is
     * routed by the listener of its own call.
     */
    String requestType;
    /**
     * pageNumber is reset to 1 on each tab switch; totalPage holds the "pages" count from the last
     * reply's pagination object.
     */
    int pageNumber, totalPage;

    /**
     * Position of the invoice row being accepted or rejected, or -1 when none; onResume resets it
     * to -1.
     */
    int mSelectedInvoice = -1;
    /**
     * Counter bumped on every tab switch; each activities request remembers the value it started
     * with.
     */
    int mListGeneration;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_activity);

        setLightStatusBar();

        img_back = findViewById(R.id.img_back);
        img_back.setOnClickListener(this);

        tab_bar = findViewById(R.id.tab_bar);
        recyclerview = findViewById(R.id.recyclerview);
        linear_invisible = findViewById(R.id.linear_invisible);
        linear_empty = findViewById(R.id.linear_empty);
        txt_empty = findViewById(R.id.txt_empty);
        txt_contentEmpty = findViewById(R.id.txt_contentEmpty);

        imageLoader = ImageLoader.getInstance();
        // Index 0 matches the "brush" tab selected below.
        activityAdapter = new Wallet_Activity_Adapter(this, aryEntities, imageLoader, 0);
        recyclerview.setAdapter(activityAdapter);
        activityAdapter.setClickListener(this);

        unitType = "brush";
        pageNumber = 1;
        // With an expired token nothing is fetched here; onResume, which follows, sends the user
        // to the PIN screen.
        if (Utility.isLifeToken(Wallet_Activity_Activity.this))
            getActivity(pageNumber, unitType);

        txt_empty.setText(getString(R.string.no_brush_activity));
        txt_contentEmpty.setText(getString(R.string.no_brush_detail));

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerview.setLayoutManager(mLayoutManager);
        recyclerview.setItemAnimator(new DefaultItemAnimator());
        recyclerview.setHasFixedSize(false);
        recyclerview.setItemViewCacheSize(20);
        recyclerview.setDrawingCacheEnabled(true);
        recyclerview.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        recyclerview.addOnScrollListener(new EndlessRecyclerViewScrollListener((LinearLayoutManager) recyclerview.getLayoutManager()) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // Fetches the page after the one the scroll listener reports, for whatever coin is
                // selected at that moment; its rows are appended to the current list.
                getActivity(page+1, unitType);
            }

            @Override
            public void onScrolledUp() {
            }

            @Override
            public void onScrolledDown() {
            }
        });

        tab_bar.setTitles(getString(R.string.brush), getString(R.string.pib), getString(R.string.eth), getString(R.string.btc));
        // Selects tab 0 so the strip agrees with the "brush" unitType set above.
        tab_bar.setTabIndex(0, true);
        tab_bar.setOnTabStripSelectedIndexListener(new NavigationTabStrip.OnTabStripSelectedIndexListener() {
            @Override
            public void onStartTabSelected(String title, int index) {

            }

            @Override
            public void onEndTabSelected(String title, int index) {
                // Everything from the old tab is discarded before the new fetch so its rows never
                // mix with the new coin's rows.
                pageNumber = 1;
                aryEntities.clear();
                // Any reply still on its way for the previous tab now carries an older generation
                // and is ignored by getActivity's listener.
                mListGeneration++;
                if(activityAdapter != null)
                {
                    activityAdapter = null;
                }
                recyclerview.setAdapter(null);

                switch (index) {
                    case 0:
                        unitType = "brush";
                        getActivity(pageNumber, unitType);

                        txt_empty.setText(R.string.no_brush_activity);
                        txt_contentEmpty.setText(R.string.no_brush_detail);
                        break;
                    case 1:
                        unitType = "pib";
                        getActivity(pageNumber, unitType);

                        txt_empty.setText(R.string.no_pib_activity);
                        txt_contentEmpty.setText(R.string.no_pib_detail);
                        break;
                    case 2:
                        unitType = "eth";
                        getActivity(pageNumber, unitType);

                        txt_empty.setText(R.string.no_eth_activity);
                        txt_contentEmpty.setText(R.string.no_eth_detail);
                        break;
                    case 3:
                        unitType = "btc";
                        getActivity(pageNumber, unitType);

                        txt_empty.setText(R.string.no_btc_activity);
                        txt_contentEmpty.setText(R.string.no_btc_detail);
                        break;
                }

                // A fresh adapter is built with the tab index as its last argument;
                // parsingActivity notifies whichever adapter is attached when the reply is parsed.
                activityAdapter = new Wallet_Activity_Adapter(Wallet_Activity_Activity.this, aryEntities, imageLoader, index);
                recyclerview.setAdapter(activityAdapter);
                activityAdapter.setClickListener(Wallet_Activity_Activity.this);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The cover is shown only when the activity is left by some route other than its own
        // navigations, since each of those clears the flag first.
        if(Constants.isClickedBottomMenu)
            linear_invisible.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-arms the flag after any navigation of this class cleared it.
        Constants.isClickedBottomMenu = true;
        linear_invisible.setVisibility(View.GONE);
        // Releases the single-accept lock from onClickRequestAccept once the user is back from the
        // PIN screen.
        mSelectedInvoice = -1;

        boolean isActive = Utility.isLifeToken(Wallet_Activity_Activity.this);
        if(!isActive)
        {
            Constants.isClickedBottomMenu = false;

            Intent intent = new Intent(this, Wallet_PinCode_Register_Activity.class);
            intent.putExtra("is_expired", true);
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    private void getActivity(int page, String coin)
    {
        boolean isActive = Utility.isLifeToken(Wallet_Activity_Activity.this);
        if(isActive)
        {
            // Recorded so succeeded can dispatch if it receives the reply.
            requestType = REQUEST_GET_ACTIVITIES;

            String accessToken = Utility.getReadPref(this).getStringValue("access_token");
            // Captured now and compared when the reply arrives; for example, a request sent at
            // generation 3 is dropped if the user switched tabs and the counter is 4.
            final int generation = mListGeneration;
            ServerRequest.getSharedServerRequest().getActivities(new RequestListener() {
                @Override
                public void succeeded(JSONObject jsonObject) {
                    // A reply for a tab that has since been left is dropped.
                    if(generation == mListGeneration) parsingActivity(jsonObject);
                }
                @Override
                public void succeedGetArray(JSONArray jsonArray) {
                }
                @Override
                public void failed(String message, int statusCode) {
                    // Errors share the activity's handler, which shows the message or redirects on
                    // an expired token.
                    Wallet_Activity_Activity.this.failed(message, statusCode);
                }
            }, this, accessToken, String.valueOf(page), coin);
        }
        else
        {
            Constants.isClickedBottomMenu = false;

            Intent intent = new Intent(this, Wallet_PinCode_Register_Activity.class);
            intent.putExtra("is_expired", true);
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    private void parsingActivity(JSONObject response)
    {
        if(response == null)
            return;

        // Size before appending, so only the new rows are announced to the adapter.
        int oldPosition = aryEntities.size();
        try {
            // Both "items" and "pagination" are required: if either is absent the get call throws,
            // the catch below logs it and no rows are added.
            JSONArray dataArys = response.getJSONArray("items");

            JSONObject objectPage = response.getJSONObject("pagination");
            // optInt yields 0 when "pages" is missing.
            totalPage = objectPage.optInt("pages");

            if(dataArys.length() > 0)
            {
                for (int i=0; i < dataArys.length(); i++)
                {
                    JSONObject object = (JSONObject) dataArys.get(i);

                    EntityModel entityModel = new EntityModel();
                    entityModel.entityId = object.optString("id");
                    entityModel.entityType = object.optString("entity_type");
                    entityModel.description = object.optString("description");
                    entityModel.status = object.optString("status");
                    entityModel.fundingStatus = object.optBoolean("funding_status");
                    entityModel.createdAt = object.optString("created_at");

                    // Fields beyond the common ones depend on entity_type: "exchange",
                    // "3rdexchange" and "swap" each read their own keys, and any other type is
                    // read as a transfer with value, addresses, users, post and coin.
                    if(object.optString("entity_type").equals("exchange"))
                    {
                        JSONObject objectFrom = object.optJSONObject("from");
                        if(objectFrom != null)
                        {
                            entityModel.fromSymbol = objectFrom.optString("symbol");
                            entityModel.fromIcon = objectFrom.optString("icon");
                        }

                        JSONObject objectTo = object.optJSONObject("to");
                        if(objectTo != null)
                        {
                            entityModel.toSymbol = objectTo.optString("symbol");
                        }

                        entityModel.fromValue = object.optString("from_value");
                        entityModel.toValue = object.optString("to_value");
                    }
                    else if(object.optString("entity_type").equals("3rdexchange"))
                    {
                        // A "3rdexchange" row records only the name of the source app.
                        JSONObject objectfromApp = object.optJSONObject("fromApp");
                        if(objectfromApp != null)
                        {
                            entityModel.fromAppName = objectfromApp.optString("name");
                        }
                    }
                    else if(object.optString("entity_type").equals("swap"))
                    {
                        entityModel.dexName = object.optString("dex_name");
                        entityModel.inCoinSymbol = object.optString("in_coin_symbol");
                        entityModel.outCoinSymbol = object.optString("out_coin_symbol");
                        entityModel.transactionHash = object.optString("tx_hash");
                        entityModel.inValue = object.optString("in_value");
                        entityModel.outValue = object.optString("out_value");
                    }
                    else
                    {
                        // Missing keys come back from optString as empty strings, so these fields
                        // are never null.
                        entityModel.type = object.optString("type");
                        entityModel.value = object.optString("value");
                        entityModel.fromAddress = object.optString("from_address");
                        entityModel.toAddress = object.optString("to_address");
                        entityModel.transactionHash = object.optString("transaction_hash");

                        JSONObject objectFromUser = object.optJSONObject("from_user");
                        if(objectFromUser != null)
                            entityModel.fromUser = ParseUtility.fromUserModel(objectFromUser, entityModel, imageLoader);

                        JSONObject objectToUser = object.optJSONObject("to_user");
                        if(objectToUser != null)
                            entityModel.toUser = ParseUtility.toUserModel(objectToUser, entityModel, imageLoader);

                        JSONObject objectPost = object.optJSONObject("post");
                        if(objectPost != null)
                            entityModel.postsModel = ParseUtility.postModel(objectPost);

                        JSONObject objectCoin = object.optJSONObject("coin");
                        if(objectCoin != null)
                            entityModel.coin = objectCoin.optString("symbol");

                        // optInt returns 0 for a missing or non-numeric fee, so only a non-zero
                        // fee is copied and other cases keep the model's default.
                        if(object.optInt("fee") != 0)
                            entityModel.fee = object.getInt("fee");
                    }

                    aryEntities.add(entityModel);
                }
            }
            // Emptiness is judged on the whole list, so an empty later page keeps earlier rows on
            // screen.
            if(aryEntities.size() > 0)
            {
                recyclerview.setVisibility(View.VISIBLE);
                linear_empty.setVisibility(View.INVISIBLE);
            }
            else
            {
                recyclerview.setVisibility(View.INVISIBLE);
                linear_empty.setVisibility(View.VISIBLE);
            }
            // For example, 20 rows already shown and 15 items received gives
            // notifyItemRangeInserted(20, 15).
            if(activityAdapter != null)
                activityAdapter.notifyItemRangeInserted(oldPosition, aryEntities.size() - oldPosition);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        Utility.dismissKeyboard(Wallet_Activity_Activity.this);
        // Cleared so onPause does not show the cover while the activity closes.
        Constants.isClickedBottomMenu = false;

        finish();
        overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
    }

    @Override
    public void onClick(View v) {
        if(v == img_back)
        {
            Utility.dismissKeyboard(Wallet_Activity_Activity.this);
            Constants.isClickedBottomMenu = false;

            finish();
            overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
        }
    }

    @Override
    public void succeedGetArray(JSONArray jsonArray) {

    }

    @Override
    public void succeeded(JSONObject jsonObject) {
        // Dispatches on the last request started, not on which call this reply belongs to.
        switch (requestType)
        {
            case REQUEST_GET_ACTIVITIES:
                parsingActivity(jsonObject);
                break;
            case REQUEST_CANCEL_WALLET_INVOICE:
                // Without a selected row there is nothing to mark, so the reply is ignored.
                if (mSelectedInvoice == -1) break;
                EntityModel entityModel = aryEntities.get(mSelectedInvoice);
                entityModel.status = "rejected";
                aryEntities.set(mSelectedInvoice, entityModel);
                activityAdapter.notifyItemChanged(mSelectedInvoice);
                break;
        }
    }

    @Override
    public void failed(String message, int statusCode) {
        Utility.dismissKeyboard(Wallet_Activity_Activity.this);

        // The token is checked again so an expired session leads to the PIN screen rather than an
        // error message.
        boolean isActive = Utility.isLifeToken(Wallet_Activity_Activity.this);
        if(isActive)
        {
            Utility.parseError(Wallet_Activity_Activity.this, message);
        }
        else
        {
            Constants.isClickedBottomMenu = false;

            Intent intent = new Intent(this, Wallet_PinCode_Register_Activity.class);
            intent.putExtra("is_expired", true);
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    @Override
    public void onClickRequestAccept(int position) {
        // Only one accept can be in progress; further taps are ignored until onResume resets the
        // selection.
        if (mSelectedInvoice != -1) return;
        mSelectedInvoice = position;
        Constants.isClickedBottomMenu = false;

        Intent intent = new Intent(this, Wallet_PinCode_Register_Activity.class);
        // Action and entity id travel as one comma-separated extra, for example
        // "request_wallet_accept_invoice,42" for id "42".
        intent.putExtra("type_action", "request_wallet_accept_invoice," + aryEntities.get(position).entityId);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void onClickRequestCancel(int position) {

        boolean isActive = Utility.isLifeToken(Wallet_Activity_Activity.this);
        if(isActive) {
            // Stored for succeeded's cancel branch; the listener below works from the captured
            // entity instead.
            mSelectedInvoice = position;
            requestType = REQUEST_CANCEL_WALLET_INVOICE;

            String accessToken = Utility.getReadPref(this).getStringValue("access_token");
            // The row object itself is kept, so a later change of position or a cleared list does
            // not mark the wrong row.
            final EntityModel rejectEntity = aryEntities.get(position);
            // entityId must be a decimal integer string, otherwise Integer.parseInt throws before
            // any request is sent.
            ServerRequest.getSharedServerRequest().postRejectInvoice(new RequestListener() {
                @Override
                public void succeeded(JSONObject jsonObject) {
                    // The row is marked by identity and redrawn only if it is still listed.
                    rejectEntity.status = "rejected";
                    // indexOf matches by equality on the list; -1 means the row is gone, as after
                    // a tab switch, and nothing is redrawn.
                    int index = aryEntities.indexOf(rejectEntity);
                    if(index >= 0) activityAdapter.notifyItemChanged(index);
                }
                @Override
                public void succeedGetArray(JSONArray jsonArray) {
                }
                @Override
                public void failed(String message, int statusCode) {
                    Wallet_Activity_Activity.this.failed(message, statusCode);
                }
            }, this, accessToken, Integer.parseInt(rejectEntity.entityId));
        }
        else {
            Constants.isClickedBottomMenu = false;

            Intent intent = new Intent(this, Wallet_PinCode_Register_Activity.class);
            intent.putExtra("is_expired", true);
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }
}
