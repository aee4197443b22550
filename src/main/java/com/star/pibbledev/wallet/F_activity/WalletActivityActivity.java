/*
 * Lists a user's wallet activity for five coin tabs, fetching pages from the server and appending
 * them to one list that the adapter reads directly. A tab switch or a scroll to the end calls
 * getActivity, whose reply goes through a per-call listener into parsingActivity, which turns JSON
 * items into EntityModel rows and notifies the adapter of the new range. A generation counter
 * drops replies for a tab that is no longer shown, and shared static flags in Constants coordinate
 * with the PIN screen. Accepting an invoice goes through that PIN screen, while rejecting posts
 * straight to the server. When the access token is not live, the activity asks for a refresh with
 * itself as listener and then replays the recorded call.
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
import com.star.pibbledev.services.global.customView.EndlessRecyclerViewScrollListener;
import com.star.pibbledev.services.global.model.EntityModel;
import com.star.pibbledev.services.network.RequestListener;
import com.star.pibbledev.services.network.ServerRequest;
import com.star.pibbledev.utils.MLog;
import com.star.pibbledev.utils.Utils;
import com.star.pibbledev.wallet.H_PinCode.WalletPinCodeRegisterActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one coin's wallet activity history per tab, loaded page by page and appended to
 * aryEntities. requestType, mPage, unitType and mPosition describe the latest call, so it can be
 * replayed after a token refresh; each server reply is routed by the listener of its own call.
 */
public class WalletActivityActivity extends BaseActivity implements View.OnClickListener, RequestListener, WalletActivityAdapter.ActivityListener {
    public final static String TAG = "pbbWalletActivityActivity";
    /**
     * Values stored in requestType, so succeeded can tell which call to handle or replay.
     */
    public final static String REQUEST_GET_ACTIVITIES = "request_get_activities";
    public final static String REQUEST_CANCEL_WALLET_INVOICE = "request_wallet_cancel_invoice";
    ImageButton img_back;
    RecyclerView recyclerview;
    WalletActivityAdapter activityAdapter;
    LinearLayout linear_empty, linear_invisible;
    NavigationTabStrip tab_bar;
    ImageLoader imageLoader;
    /**
     * Row index of the last accept or reject action; -1 until one happens, which the range check
     * in onResume relies on.
     */
    int mPosition = -1;
    /**
     * Bumped on every tab switch; each list request captures the value at send time and parses its
     * reply only if it still matches.
     */
    int mListGeneration;
    ArrayList<EntityModel> aryEntities = new ArrayList<>();
    /**
     * mPage is the last requested page (kept for replay); totalPage holds the pagination "pages"
     * value of the latest reply, 0 when the key is absent.
     */
    int mPage, totalPage;
    /**
     * unitType is the coin key sent with the request ("brush", "AICREDIT", "PIB", "ETH" or "BTC");
     * requestType names the last call started.
     */
    String unitType, requestType;
    TextView txt_empty, txt_contentEmpty;
    /**
     * Kept as a field so a tab switch can reset its paging state.
     */
    RecyclerViewListener recyclerViewListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_activity);
        setLightStatusBar();

        img_back = (ImageButton)findViewById(R.id.img_back);
        img_back.setOnClickListener(this);

        tab_bar = (NavigationTabStrip) findViewById(R.id.tab_bar);
        recyclerview = (RecyclerView) findViewById(R.id.recyclerview);
        linear_invisible = (LinearLayout) findViewById(R.id.linear_invisible);
        linear_empty = (LinearLayout) findViewById(R.id.linear_empty);
        txt_empty = (TextView) findViewById(R.id.txt_empty);
        txt_contentEmpty = (TextView) findViewById(R.id.txt_contentEmpty);


        // === recyclerView
        imageLoader = ImageLoader.getInstance();
        // The adapter wraps aryEntities itself, so appending to the list and calling a notify
        // method is how rows reach the screen; the last argument is the tab index, 0 for the first
        // tab.
        activityAdapter = new WalletActivityAdapter(this, aryEntities, imageLoader, 0);
        recyclerview.setAdapter(activityAdapter);
        activityAdapter.setClickListener(this);

        // Loads page 1 of the first tab, matching tab index 0 selected below and the index given
        // to the adapter.
        getActivity(1, "brush");
        txt_empty.setText(getString(R.string.no_brush_activity));
        txt_contentEmpty.setText(getString(R.string.no_brush_detail));

        LinearLayoutManager llm = new LinearLayoutManager(WalletActivityActivity.this);
        recyclerview.setLayoutManager(llm);

        recyclerview.setItemAnimator(new DefaultItemAnimator());
        recyclerview.setHasFixedSize(false);
        recyclerview.setItemViewCacheSize(20);
        recyclerview.setDrawingCacheEnabled(true);
        recyclerview.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        // === recyclerview scrollListener
        recyclerViewListener = new RecyclerViewListener((LinearLayoutManager)recyclerview.getLayoutManager());
        recyclerview.addOnScrollListener(recyclerViewListener);


        tab_bar.setTitles(new String[]{getString(R.string.brush), getString(R.string.ai_credit2),
                getString(R.string.pib), getString(R.string.eth), getString(R.string.btc)});
        tab_bar.setTabIndex(0, true);
        tab_bar.setOnTabStripSelectedIndexListener(new TabBarListener());

    }

    @Override
    protected void onPause() {
        super.onPause();
        // The flag is false when the user leaves by back, the back button or the PIN screen, so
        // the cover layout is shown only for other departures and hides the list until a resume
        // with a live token.
        if(Constants.isClickedBottomMenu)
            linear_invisible.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // With an expired token the cover stays visible and the PIN screen is opened with
        // is_expired set instead.
        if(Utility.isLifeToken(this)){
            Constants.isClickedBottomMenu = true;
            linear_invisible.setVisibility(View.GONE);
            // Set by the PIN screen when the invoice at mPosition was paid; consumed here.
            if(Constants.g_isChanged && mPosition >= 0 && mPosition < aryEntities.size()){
                Constants.g_isChanged = false;
                aryEntities.get(mPosition).status = Constants.INVOICE_ACCEPTED;
                activityAdapter.notifyItemChanged(mPosition);
            }
        }else{
            Constants.isClickedBottomMenu = false;
            Intent intent = new Intent(this, WalletPinCodeRegisterActivity.class);
            intent.putExtra("is_expired", true);
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    /**
     * Does nothing when offline; otherwise it records page, coin and request type first, so that a
     * token refresh started here can replay exactly this call from succeeded.
     */
    private void getActivity(int page, String unitType) {
        MLog.h(TAG + ", getActivity : page=" + page + ", coin=" + unitType);
        if(Utility.isOnNetwork(WalletActivityActivity.this)) {
            mPage = page;
            this.unitType = unitType;
            requestType = REQUEST_GET_ACTIVITIES;

            if(Utility.isLifeToken(WalletActivityActivity.this)) {
                String token = Utility.getReadPref(WalletActivityActivity.this).getStringValue("access_token");
                // Captured per call: a tab switch increments mListGeneration, so an older reply
                // fails the comparison below and is ignored.
                final int generation = mListGeneration;
                ServerRequest.getSharedServerRequest().getActivities(new RequestListener() {
                    @Override
                    public void succeeded(JSONObject objResult) {
                        // A reply for a tab that has since been left is dropped.
                        if(generation == mListGeneration) parsingActivity(objResult);
                    }
                    @Override
                    public void succeedGetArray(JSONArray objResult) {
                    }
                    @Override
                    public void failed(String strError, int errorCode) {
                        // Failures share the activity's own handling: error message and, if the
                        // token has expired, the PIN screen.
                        WalletActivityActivity.this.failed(strError, errorCode);
                    }
                }, this, token, String.valueOf(page), unitType);
            }else{
                // The activity is the listener for the refresh reply; succeeded then saves the new
                // token and calls getActivity again with the stored mPage and unitType.
                Utility.requestRefreshToken(this, WalletActivityActivity.this);
            }
        }
    }
    /**
     * Same pattern as getActivity: mPosition and requestType are recorded before the token check
     * so a refresh can replay the rejection for the same row.
     */
    private void postRejectInvoice(int position){
        if(Utility.isOnNetwork(WalletActivityActivity.this)){
            mPosition = position;
            requestType = REQUEST_CANCEL_WALLET_INVOICE;
            if(Utility.isLifeToken(WalletActivityActivity.this)) {
                String token = Utility.getReadPref(WalletActivityActivity.this).getStringValue("access_token");
                // The row object is held, not just its index, because a tab switch can clear or
                // refill aryEntities before the reply arrives.
                final EntityModel rejectEntity = aryEntities.get(position);
                ServerRequest.getSharedServerRequest().postRejectInvoice(new RequestListener() {
                    @Override
                    public void succeeded(JSONObject objResult) {
                        // The row is marked by identity and redrawn only if it is still listed.
                        rejectEntity.status = "rejected";
                        int index = aryEntities.indexOf(rejectEntity);
                        if(index >= 0) activityAdapter.notifyItemChanged(index);
                    }
                    @Override
                    public void succeedGetArray(JSONArray objResult) {
                    }
                    @Override
                    public void failed(String strError, int errorCode) {
                        WalletActivityActivity.this.failed(strError, errorCode);
                    }
                }, this, token, Utils.tryParseInt0(rejectEntity.entityId));
            }else{
                Utility.requestRefreshToken(this, WalletActivityActivity.this);
            }
        }
    }
    /**
     * Appends one page of items to aryEntities and updates the list or empty view; a null result
     * or a JSONException (for example a missing "items" or "pagination" key, since getJSONArray
     * and getJSONObject throw rather than return null) leaves the list and views as they were.
     */
    private void parsingActivity(JSONObject objResult){
        if(objResult==null) {
            MLog.e(TAG + ", [ca] parsingActivity : objResult is null");
            return;
        }
        // Size before appending, used to tell the adapter exactly which range is new; e.g. 20 rows
        // plus a page of 10 gives notifyItemRangeInserted(20, 10).
        int cnt_all = aryEntities.size();
        try {
            JSONArray activityAry = objResult.getJSONArray("items");
            if(activityAry==null) {
                MLog.e(TAG + ", [ca] parsingActivity : activityAry is null");
                return;
            }
            JSONObject paginationObj = objResult.getJSONObject("pagination");
            if(paginationObj==null) {
                MLog.e(TAG + ", [ca] parsingActivity : paginationObj is null");
                return;
            }
            // optInt returns 0 when "pages" is missing, so totalPage is 0 rather than an exception
            // in that case.
            totalPage = paginationObj.optInt("pages");

            if(activityAry.length()>0) {
                for (int i = 0; i < activityAry.length(); i++) {
                    JSONObject activityObj = (JSONObject) activityAry.get(i);
                    if(activityObj==null) {
                        MLog.e(TAG + ", [ca] parsingActivity : activityObj is null");
                        continue;
                    }
                    EntityModel entityModel = new EntityModel();
                    // Missing string keys come back from optString as empty strings, and
                    // Utils.guardNull is applied to each value before it is stored.
                    entityModel.entityId = Utils.guardNull(activityObj.optString("id"));
                    entityModel.entityType = Utils.guardNull(activityObj.optString("entity_type"));
                    entityModel.title = Utils.guardNull(activityObj.optString("title"));
                    entityModel.description = Utils.guardNull(activityObj.optString("description"));
                    entityModel.status = Utils.guardNull(activityObj.optString("status"));
                    entityModel.fundingStatus = activityObj.optBoolean("funding_status");
                    entityModel.createdAt = Utils.guardNull(activityObj.optString("created_at"));

                    String entityType = Utils.guardNull(activityObj.optString("entity_type"));
                    MLog.h(TAG + ", parsingActivity. title=" + entityModel.title + ", description=" + entityModel.description + ", entityType=" + entityType);
                    // Which fields are read depends on entity_type: "exchange" takes from/to coins
                    // and values, "3rdexchange" the source app name, "swap" the DEX, coin symbols,
                    // values and tx_hash, and every other type is read as a transfer with
                    // addresses, users, post, coin and fee.
                    if(entityType.equals("exchange")) {
                        // from
                        JSONObject fromObj = activityObj.optJSONObject("from");
                        if(fromObj!=null){
                            entityModel.fromSymbol = Utils.guardNull(fromObj.optString("symbol"));
                            entityModel.fromIcon = Utils.guardNull(fromObj.optString("icon"));
                        }
                        // to
                        JSONObject toObj = activityObj.optJSONObject("to");
                        if(toObj!=null){
                            entityModel.toSymbol = Utils.guardNull(toObj.optString("symbol"));
                        }
                        entityModel.fromValue = Utils.guardNull(activityObj.optString("from_value"));
                        entityModel.toValue = Utils.guardNull(activityObj.optString("to_value"));
                    }else if(entityType.equals("3rdexchange")) {
                        // fromApp
                        JSONObject fromAppObj = activityObj.optJSONObject("fromApp");
                        if(fromAppObj!=null)
                            entityModel.fromAppName = Utils.guardNull(fromAppObj.optString("name"));
                    }else if(entityType.equals("swap")) {
                        entityModel.dexName = Utils.guardNull(activityObj.optString("dex_name"));
                        entityModel.inCoinSymbol = Utils.guardNull(activityObj.optString("in_coin_symbol"));
                        entityModel.outCoinSymbol = Utils.guardNull(activityObj.optString("out_coin_symbol"));
                        // Swaps store their hash from "tx_hash", while the transfer branch below
                        // reads "transaction_hash" into the same field.
                        entityModel.transactionHash = Utils.guardNull(activityObj.optString("tx_hash"));
                        entityModel.inValue = Utils.guardNull(activityObj.optString("in_value"));
                        entityModel.outValue = Utils.guardNull(activityObj.optString("out_value"));
                    }else{
                        entityModel.type = Utils.guardNull(activityObj.optString("type"));
                        entityModel.value = Utils.guardNull(activityObj.optString("value"));
                        entityModel.fromAddress = Utils.guardNull(activityObj.optString("from_address"));
                        entityModel.toAddress = Utils.guardNull(activityObj.optString("to_address"));
                        entityModel.transactionHash = Utils.guardNull(activityObj.optString("transaction_hash"));

                        // from_user, to_user
                        JSONObject from_userObj = activityObj.optJSONObject("from_user");
                        // The user objects are built by ParseUtility, which also receives the
                        // entity and the image loader.
                        if (from_userObj != null) entityModel.fromUser = ParseUtility.fromUserModel(from_userObj, entityModel, imageLoader);
                        JSONObject to_userObj = activityObj.optJSONObject("to_user");
                        if (to_userObj != null) entityModel.toUser = ParseUtility.toUserModel(to_userObj, entityModel, imageLoader);
                        // post
                        JSONObject postObj = activityObj.optJSONObject("post");
                        if (postObj != null) entityModel.postsModel = ParseUtility.postModel(postObj, TAG);
                        // coin
                        JSONObject coinObj = activityObj.optJSONObject("coin");
                        if (coinObj != null) entityModel.coin = Utils.guardNull(coinObj.optString("symbol"));
                        // fee is set only when non-zero, so a missing or zero fee leaves the
                        // model's default value.
                        if (activityObj.optInt("fee") != 0) entityModel.fee = activityObj.getInt("fee");
                    }
                    aryEntities.add(entityModel);
                }
            }

            // Visibility is decided on the whole list, not this page: an empty page on a non-empty
            // list keeps the list shown, and an empty first page shows the empty view with the
            // tab's texts.
            if(aryEntities.size()>0){
                recyclerview.setVisibility(View.VISIBLE);
                linear_empty.setVisibility(View.INVISIBLE);
            }else{
                recyclerview.setVisibility(View.INVISIBLE);
                linear_empty.setVisibility(View.VISIBLE);
            }
            // No notification when nothing was appended, or when the adapter is null during a tab
            // switch; the rebuilt adapter reads the same list when it is attached.
            if(activityAdapter!=null && aryEntities.size()>cnt_all) {
                activityAdapter.notifyItemRangeInserted(cnt_all, aryEntities.size() - cnt_all);
                MLog.h(TAG + ", [ca] parsingActivity : notifyItemRangeInserted. start=" + cnt_all + ", refreshCount=" + (aryEntities.size() - cnt_all));
            }else{
                MLog.h(TAG + ", [ca] parsingActivity : not refresh : " + (activityAdapter==null?"activityAdapter is null":("aryEntities.size() <= cnt_all, aryEntities.size()=" + aryEntities.size() + ", cnt_all=" + cnt_all)));
            }
            MLog.h(TAG + ", [ca] parsingActivity : cnt_all(원래 array count)=" + cnt_all + ", aryEntities.size()=" + aryEntities.size() + ", refreshCount=" + (aryEntities.size() - cnt_all));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Utility.dismissKeyboard(this);
        // Clearing the flag keeps onPause from showing the cover layout while the screen closes.
        Constants.isClickedBottomMenu = false;
        finish();
        overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
    }

    @Override
    public void onClick(View v) {
        if(v==img_back){
            Utility.dismissKeyboard(this);
            Constants.isClickedBottomMenu = false;
            finish();
            overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
        }
    }

    @Override
    public void succeeded(JSONObject objResult) {
        // The token state picks the branch: with a live token the reply is handled by requestType,
        // otherwise it is treated as a refresh-token reply, saved, and the recorded call is
        // replayed.
        if(Utility.isLifeToken(WalletActivityActivity.this)) {
            switch (requestType){
                case REQUEST_GET_ACTIVITIES:
                    parsingActivity(objResult);
                    break;
                case REQUEST_CANCEL_WALLET_INVOICE:
                    // Relies on mPosition still pointing at the row set by postRejectInvoice.
                    EntityModel cancelEntityModel = aryEntities.get(mPosition);
                    cancelEntityModel.status = "rejected";
                    aryEntities.set(mPosition, cancelEntityModel);
                    activityAdapter.notifyItemChanged(mPosition);
                    break;
            }
        }else{
            Utility.saveRefreshToken(WalletActivityActivity.this, objResult);

            // token was refreshed: repeat the pending request
            switch (requestType){
                // Replays with the page and coin recorded before the refresh, so a refresh during
                // paging requests the same page again.
                case REQUEST_GET_ACTIVITIES: getActivity(mPage, unitType); break;
                case REQUEST_CANCEL_WALLET_INVOICE: postRejectInvoice(mPosition); break;
            }
        }
    }
    @Override
    public void succeedGetArray(JSONArray objResult) {

    }
    @Override
    public void failed(String strError, int errorCode) {
        Utility.dismissKeyboard(this);
        Utility.parseError(WalletActivityActivity.this, strError);
        // After showing the error, an expired token sends the user to the PIN screen with
        // is_expired, as onResume does.
        if(!Utility.isLifeToken(WalletActivityActivity.this)){
            Constants.isClickedBottomMenu = false;
            Intent intent = new Intent(this, WalletPinCodeRegisterActivity.class);
            intent.putExtra("is_expired", true);
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }




    @Override
    public void onClickRequestAccept(int position) {
        // Saved so onResume can mark this row accepted once the PIN screen sets
        // Constants.g_isChanged.
        mPosition = position;
        // Cleared so the cover layout is not shown while the PIN screen is on top.
        Constants.isClickedBottomMenu = false;
        Intent intent = new Intent(this, WalletPinCodeRegisterActivity.class);
        // The PIN screen receives the action name and the row's entityId joined by a comma.
        intent.putExtra("type_action", "request_wallet_accept_invoice," + aryEntities.get(position).entityId);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void onClickRequestCancel(int position) {
        postRejectInvoice(position);
    }

    private class RecyclerViewListener extends EndlessRecyclerViewScrollListener{
        public RecyclerViewListener(LinearLayoutManager linearLayoutManager) { super(linearLayoutManager); }
        @Override
        public void onScrolledUp() {
        }
        @Override
        public void onScrolledDown(){
        }
        @Override
        public void onLoadMore(int page, int totalItemsCount) {
            MLog.h(TAG + ", RecyclerViewListener. onLoadMore. page=" + page + ", totalItemsCount=" + totalItemsCount + ", uniType=" + unitType);
            // The page number from EndlessRecyclerViewScrollListener is passed on plus one, using
            // the coin of the current tab; resetState on tab switch restarts that count.
            getActivity(page + 1, unitType);
            MLog.h(TAG + ", RecyclerViewListener. onLoadMore. call getActivity() page=" + (page+1) + ", uniType=" + unitType);

        }
    }

    private class TabBarListener implements NavigationTabStrip.OnTabStripSelectedIndexListener{
        @Override
        public void onStartTabSelected(String title, int index) {
        }

        @Override
        public void onEndTabSelected(String title, int index) {
            MLog.h(TAG + ", TabBarListener : onEndTabSelected.. title=" + title + ", index=" + index);

            // Clearing the shared list and bumping the generation come first, so rows and late
            // replies from the previous tab cannot mix into the new one.
            if(aryEntities!=null) aryEntities.clear();
            mListGeneration++;
            // The old adapter is detached, and a new one is built after the request with the new
            // tab index, pointing at the same cleared list.
            if(activityAdapter!=null) activityAdapter = null;
            if(recyclerview!=null) recyclerview.setAdapter(null);
            // Without the reset, the scroll listener's page count would carry over from the
            // previous tab and the next load would skip pages.
            if(recyclerViewListener!=null) recyclerViewListener.resetState();

            // Tab index maps to coin key and empty-state texts: 0 brush, 1 AICREDIT, 2 PIB, 3 ETH,
            // 4 BTC; any other index requests nothing but still rebuilds the adapter.
            switch (index){
                case 0:
                    getActivity(1, "brush");
                    txt_empty.setText(getString(R.string.no_brush_activity));
                    txt_contentEmpty.setText(getString(R.string.no_brush_detail));
                    break;
                case 1:
                    getActivity(1, "AICREDIT");
                    txt_empty.setText(getString(R.string.no_aicredit_activity));
                    txt_contentEmpty.setText(getString(R.string.no_aicredit_detail));
                    break;
                case 2:
                    getActivity(1, "PIB");
                    txt_empty.setText(getString(R.string.no_pib_activity));
                    txt_contentEmpty.setText(getString(R.string.no_pib_detail));
                    break;
                case 3:
                    getActivity(1, "ETH");
                    txt_empty.setText(getString(R.string.no_eth_activity));
                    txt_contentEmpty.setText(getString(R.string.no_eth_detail));
                    break;
                case 4:
                    getActivity(1, "BTC");
                    txt_empty.setText(getString(R.string.no_btc_activity));
                    txt_contentEmpty.setText(getString(R.string.no_btc_detail));
                    break;
            }
            // The adapter gets the selected index, matching the 0 given to the first adapter in
            // onCreate, and the activity is registered again for accept and cancel clicks.
            activityAdapter = new WalletActivityAdapter(WalletActivityActivity.this, aryEntities, imageLoader, index);
            recyclerview.setAdapter(activityAdapter);
            activityAdapter.setClickListener(WalletActivityActivity.this);
        }
    }
}
