/*
 * Shows a screen of AI credit products that are built locally as three fixed entries and listed
 * through WalletBuyAICreditAdapter. onCreate prepares the RecyclerView first and only then fills
 * productList, because showProductList does nothing while the view is missing or the list is
 * empty. onResume, postBuyAICredit and failed check the login token with Utility.isLifeToken and
 * send the user to WalletPinCodeRegisterActivity with "is_expired" set when it has lapsed. The
 * shared flags Constants.isClickedBottomMenu and Constants.g_isChanged tie this screen to others:
 * the first decides whether onPause shows linear_invisible, and the second triggers a one-time
 * success dialog on resume.
 */
package com.star.pibbledev.wallet.J_BuyAICredit;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.star.pibbledev.A_PIBBLE_BASE.BaseActivity;
import com.star.pibbledev.R;
import com.star.pibbledev.services.global.Constants;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.global.customView.EndlessRecyclerViewScrollListener;
import com.star.pibbledev.services.global.customView.alertview.AlertVerticalDialog;
import com.star.pibbledev.services.global.model.AICreditProductModel;
import com.star.pibbledev.services.network.RequestListener;
import com.star.pibbledev.utils.MLog;
import com.star.pibbledev.wallet.H_PinCode.WalletPinCodeRegisterActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WalletBuyAICreditActivity extends BaseActivity implements View.OnClickListener, RequestListener {

    /**
     * Tag stored in requestType so succeeded can tell which request a reply belongs to and repeat
     * it after a token save.
     */
    private static final String REQUEST_POST_BUY_AICREDIT = "request_post_buy_aicredit";
    // log tag
    public static final String TAG = "pbbWalletExchangeActivity";

    private RecyclerView recyclerview;
    private RecyclerViewListener recyclerViewListener;

    /**
     * Shown in onPause when Constants.isClickedBottomMenu is set, and hidden again in onResume
     * once the token is confirmed live.
     */
    LinearLayout linear_invisible;

    ImageButton img_back;


    /**
     * This single list instance is handed to every adapter built in showProductList, so the
     * adapter and this field share the same contents.
     */
    ArrayList<AICreditProductModel> productList = new ArrayList<>();
    WalletBuyAICreditAdapter productAdapter;

    /**
     * Type of the last request, compared in succeeded; only postBuyAICredit sets it.
     */
    String requestType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_buyaicredit);
        setLightStatusBar();

        linear_invisible = findViewById(R.id.linear_invisible);

        img_back = findViewById(R.id.img_back);
        img_back.setOnClickListener(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);

        recyclerview = findViewById(R.id.recyclerview);
        recyclerview.setLayoutManager(layoutManager);
        recyclerview.setItemAnimator(new DefaultItemAnimator());
        recyclerview.setItemViewCacheSize(20);
        recyclerview.setDrawingCacheEnabled(true);
        recyclerview.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        // Kept in a field so clearProductList can reset it later.
        recyclerViewListener = new RecyclerViewListener((LinearLayoutManager) recyclerview.getLayoutManager());
        recyclerview.addOnScrollListener(recyclerViewListener);

        // Called last, after the RecyclerView and listener exist, because showProductList returns
        // early while recyclerview is null.
        getProductListFromStore();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The flag is true while this screen is active with a live token; the exit paths and the
        // expired-token redirect clear it first, so linear_invisible stays hidden when leaving
        // through them.
        if (Constants.isClickedBottomMenu) {
            linear_invisible.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A lapsed token sends the user to the PIN screen instead of showing the content.
        if (Utility.isLifeToken(this)) {
            Constants.isClickedBottomMenu = true;
            linear_invisible.setVisibility(View.GONE);

            // g_isChanged is cleared before the dialog is shown, so the success dialog appears
            // once per change even if onResume runs again.
            if (Constants.g_isChanged) {
                Utility.dismissKeyboard(this);
                Constants.g_isChanged = false;

                AlertVerticalDialog alertDialog = new AlertVerticalDialog(this, null, getString(R.string.successfully_changed), null, getString(R.string.ok), R.color.colorMain, R.color.colorMain) {
                    @Override
                    public void onClickButton(int buttonNo) {
                        Constants.isClickedBottomMenu = false;
                        Utility.dismissKeyboard(WalletBuyAICreditActivity.this);
                        WalletBuyAICreditActivity.this.finish();
                        WalletBuyAICreditActivity.this.overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
                        dismiss();
                    }
                };
                // getWindow can return null, so the transparent background is applied only when a
                // window exists.
                if (alertDialog.getWindow() != null)
                    alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                alertDialog.show();
                alertDialog.setCancelable(true);
            }
        } else {
            Constants.isClickedBottomMenu = false;
            Intent intent = new Intent(this, WalletPinCodeRegisterActivity.class);
            intent.putExtra("is_expired", true);
            startActivity(intent);
            this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Clearing the flag before finishing keeps onPause from showing linear_invisible on the
        // way out.
        Constants.isClickedBottomMenu = false;
        Utility.dismissKeyboard(this);
        this.finish();
        this.overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
    }

    @Override
    public void onClick(View v) {
        // Only the back button is handled; any other view reaching here is ignored.
        if (v == img_back) {
            Constants.isClickedBottomMenu = false;
            Utility.dismissKeyboard(this);
            this.finish();
            this.overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
            return;
        }

    }

    /**
     * True only when the list exists and holds at least one product.
     */
    private boolean existsProductList() {
        if (productList != null && productList.size() > 0) return true;

        return false;
    }

    void clearProductList() {
        MLog.h(TAG + ", +++++clearProductList(START)...");

        // Recreates the list if it is null, so the later add calls in
        // parsingAICreditProductListFromStore always have a target.
        if (productList == null)
            productList = new ArrayList<>();
        productList.clear();

        // productAdapter wraps this same productList, so the clear above has already emptied it
        // and the adapter's clear finds zero rows; setting the adapter again makes the view rebind
        // against the empty list.
        if (productAdapter != null) {
            try {
                productAdapter.clear();
                if (recyclerview != null)
                    recyclerview.setAdapter(productAdapter);
            } catch (Exception e) {
                MLog.e(TAG + ", clearProductList. recyclerview.setAdapter(chatRoomsAdapter) e=" + e.getMessage());
            }
        }

        // Resetting the scroll listener is guarded separately, so a failure here is only logged
        // and does not undo the clearing above.
        if (recyclerViewListener != null) {
            try {
                recyclerViewListener.resetState();
            } catch (Exception e) {
                MLog.e(TAG + ", clearProductList.  recyclerview.addOnScrollListener(recyclerViewListener); e=" + e.getMessage());
            }
        }

        MLog.h(TAG + ", +++++clearProductist(END)+++++++");
    }

    void showProductList() {
        MLog.h(TAG + ", showProductList...");

        // An empty list leaves the current adapter in place rather than installing an empty one.
        if (!existsProductList()) {
            MLog.h(TAG + ", showProductList list is empty! just return!");
            return;
        }

        if (recyclerview == null) {
            MLog.h(TAG + ", showProductList recyclerview is null! just return!");
            return;
        }

        try {
            // A fresh adapter is built on each call, wrapping productList directly and sending
            // clicks to AICreditProductListListener.
            productAdapter = new WalletBuyAICreditAdapter(this, productList);
            productAdapter.setClickListener(new AICreditProductListListener());
            recyclerview.setAdapter(productAdapter);
        } catch (Exception e) {
            MLog.e(TAG + ", showProductList. recyclerview.setAdapter(chatRoomsAdapter) e=" + e.getMessage());
            return;
        }
    }

    /**
     * Entry point for loading products; it delegates to the local builder and makes no network
     * call.
     */
    private void getProductListFromStore() {
        parsingAICreditProductListFromStore();
    }

    // fills the product list with fixed local products
    private void parsingAICreditProductListFromStore() {
        // Prices are kept as ready-formatted display strings and drawables are resolved here, so
        // the adapter only copies them into views.
        AICreditProductModel product_1usd = new AICreditProductModel();
        product_1usd.id = "product_1usd";
        product_1usd.title = "1500 AICREDIT";
        product_1usd.description = "앱내 AI 서비스를 위한크레딧";
        product_1usd.price = "1,400원";
        product_1usd.productDrawable = getDrawable(R.drawable.aicredit_1usd);

        AICreditProductModel product_5usd = new AICreditProductModel();
        product_5usd.id = "product_5usd";
        product_5usd.title = "9000 AICREDIT";
        product_5usd.description = "앱내 AI 서비스를 위한크레딧";
        product_5usd.price = "7,000원";
        product_5usd.productDrawable = getDrawable(R.drawable.aicredit_5usd);

        AICreditProductModel product_10usd = new AICreditProductModel();
        product_10usd.id = "product_10usd";
        product_10usd.title = "20000 AICREDIT";
        product_10usd.description = "앱내 AI 서비스를 위한크레딧";
        product_10usd.price = "13,900원";
        product_10usd.productDrawable = getDrawable(R.drawable.aicredit_10usd);

        // Clearing first keeps repeated calls from stacking duplicates, so the list ends with
        // exactly these three products in this order.
        clearProductList();

        productList.add(product_1usd);
        productList.add(product_5usd);
        productList.add(product_10usd);

        showProductList();
    }

    private void postBuyAICredit() {
        // With a lapsed token the method stops after redirecting to the PIN screen and leaves
        // requestType unchanged.
        if (!Utility.isLifeToken(this)) {
            Constants.isClickedBottomMenu = false;
            Intent intent = new Intent(this, WalletPinCodeRegisterActivity.class);
            intent.putExtra("is_expired", true);
            startActivity(intent);
            this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            return;
        }
        requestType = REQUEST_POST_BUY_AICREDIT;
    }

    @Override
    public void succeeded(JSONObject objResult) {
        MLog.h(TAG + ", succeeded : objResult=" + objResult.toString());

        // With a lapsed token, the reply is handed to Utility.saveRefreshToken, and the purchase
        // step runs again if it was the pending request.
        if (!Utility.isLifeToken(this)) {
            Utility.saveRefreshToken(this, objResult);
            if (requestType.equals(REQUEST_POST_BUY_AICREDIT))
                postBuyAICredit();
            return;
        } else {
            if (requestType.equals(REQUEST_POST_BUY_AICREDIT)) {
            }
        }
    }

    @Override
    public void succeedGetArray(JSONArray objResult) {

    }

    @Override
    public void failed(String strError, int nStatusCode) {
        // The error is logged and shown through Utility.parseError before the token check, so the
        // message appears even when a redirect follows.
        MLog.e(TAG + ", failed : errorCode=" + nStatusCode + ", strError=" + strError);
        Utility.dismissKeyboard(this);
        Utility.parseError(this, strError);
        if (!Utility.isLifeToken(this)) {
            Constants.isClickedBottomMenu = false;
            Intent intent = new Intent(this, WalletPinCodeRegisterActivity.class);
            intent.putExtra("is_expired", true);
            startActivity(intent);
            this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            return;
        } else {

        }
    }

    /**
     * The scroll hooks are empty and onLoadMore only logs, since the product list is built locally
     * in full.
     */
    private class RecyclerViewListener extends EndlessRecyclerViewScrollListener {
        public RecyclerViewListener(LinearLayoutManager layoutManager) {
            super(layoutManager);
        }

        @Override
        public void onScrolledUp() {

        }

        @Override
        public void onScrolledDown() {

        }

        @Override
        public void onLoadMore(int page, int totalItemsCount) {
            MLog.h(TAG + ", onLoadMore : page=" + page + ", totalItemsCount=" + totalItemsCount);
        }
    }

    public class AICreditProductListListener implements WalletBuyAICreditAdapter.AICreditProductListListener {
        @Override
        public void onClickProduct(int position, String productId) {
            // A product tap only logs the position and id.
            MLog.h(TAG + ", onClickProduct... positon=" + position + ", id=" + productId);
        }
    }
}
