/*
 * Lets the user pick a wallet currency from a fixed two-entry list, then stores the choice on the
 * server and locally. A row tap in the adapter reaches onClickCurrency, which passes the currency
 * code to updateCurrency. That method either sends the update with the stored access token or, if
 * the token is judged expired, asks for a token refresh first. The field mCurrency keeps the
 * pending code across the asynchronous reply. succeeded tells the two kinds of reply apart by
 * checking the token again.
 */
package com.star.pibbledev.main_E_more.setting.D_wallet;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.star.pibbledev.A_PIBBLE_BASE.BaseActivity;
import com.star.pibbledev.R;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.network.RequestListener;
import com.star.pibbledev.services.network.ServerRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class SettingWalletCurrencyActivity
        extends BaseActivity
        implements View.OnClickListener, RequestListener,
        SettingWalletCurrencyAdapter.currencyOnCLickListener {

    ImageButton img_back;

    RecyclerView recyclerview;
    SettingWalletCurrencyAdapter currencyAdapter;

    /**
     * Each entry is {code, display name}. Index 0 is what gets sent and saved, and the adapter
     * highlights the row whose code matches the saved "currency" preference, ignoring case.
     */
    String[][] aryCurrency = {{"KRW", "Korean Won"}, {"USD", "United States Dollar"}};
    String mCurrency;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_wallet_currency);
        setLightStatusBar();

        img_back = findViewById(R.id.img_back); img_back.setOnClickListener(this);

        currencyAdapter = new SettingWalletCurrencyAdapter(this, aryCurrency);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerview = findViewById(R.id.recyclerview);
        recyclerview.setLayoutManager(layoutManager);
        recyclerview.setItemAnimator(new DefaultItemAnimator());
        recyclerview.setHasFixedSize(true);
        recyclerview.setItemViewCacheSize(20);
        recyclerview.setDrawingCacheEnabled(true);
        recyclerview.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        recyclerview.setAdapter(currencyAdapter);
        currencyAdapter.setClickListener(this);
    }

    /** Update currency:
     * @Param currency : currency the user wants
     */
    private void updateCurrency(String currency) {
        // With no network nothing is sent, nothing is saved and no message is shown, so the tap
        // has no visible effect.
        if (Utility.isOnNetwork(this)) {
            // Set before either branch, so that the retry in succeeded after a token refresh
            // resends the same code.
            mCurrency = currency;

            if (Utility.isLifeToken(this)) {
                String token = Utility.getReadPref(this).getStringValue("access_token");
                ServerRequest.getSharedServerRequest().updateCurrency(this, this, token, currency);
            }
            else {
                // The refresh reply comes back to succeeded on this activity, which saves the
                // token and calls updateCurrency again.
                Utility.requestRefreshToken(this, this);
            }
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
    }

    @Override
    public void onClick(View view) {

        if (view == img_back) {
            finish();
            overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
        }
    }

    @Override
    public void onClickCurrency(int position) {
        // Maps the tapped row to its code; for example, the second row (position 1) sends "USD".
        updateCurrency(aryCurrency[position][0]);
    }

    /** ************************************************************************************************/
    /**  RequestListener  */
    /** ************************************************************************************************/
    @Override
    public void succeeded(JSONObject objResult) {
        // A single callback serves both requests. A live token here means the reply is for the
        // currency update, and an expired one means it is for the refresh.
        if (Utility.isLifeToken(this)) {
            Utility.getSavedPref(this).saveString("currency", mCurrency);
            // Rebinds both rows (positions 0 and 1) so the highlight moves to the new choice. The
            // count matches the two entries in aryCurrency.
            currencyAdapter.notifyItemRangeChanged(0, 2);
        }
        else {
            Utility.saveRefreshToken(this, objResult);
            // Second pass: with the new token saved, isLifeToken should now pass and the update
            // itself is sent.
            updateCurrency(mCurrency);
        }
    }

    @Override
    public void succeedGetArray(JSONArray objResult) {
    }

    @Override
    public void failed(String strError, int errorCode) {
        // Clears any progress indicator, then hands the raw error text to the shared parser.
        // mCurrency is not saved locally in this case.
        hideHUD();
        Utility.parseError(this, strError);
    }
}
