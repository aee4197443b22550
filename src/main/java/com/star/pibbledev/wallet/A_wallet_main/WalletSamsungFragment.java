/*
 * Shows the PIB and ETH balances of a cold wallet reached through the ScwService SDK, and opens
 * deposit and withdraw screens. onStart binds the cold wallet service. Once it connects,
 * checkSamsungWallet picks which views to show from Utility.getSeedHash. If no mandatory update is
 * needed, getXPubKeyWallet asks the SDK for one extended public key, and updatePubKey turns that
 * key into an ETH address, saves it under "samsung_eth" and requests balances from the server.
 * Server replies reach succeeded or failed, and the raw balance strings they store are shown by
 * onClick in dialogs or passed to the withdraw screen.
 */
package com.star.pibbledev.wallet.A_wallet_main;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.samsung.android.sdk.coldwallet.ICWWallet;
import com.samsung.android.sdk.coldwallet.ScwService;
import com.star.pibbledev.A_PIBBLE_BASE.BaseFragment;
import com.star.pibbledev.R;
import com.star.pibbledev.services.global.Constants;
import com.star.pibbledev.services.global.ETHUtil;
import com.star.pibbledev.services.global.StringFormatter;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.network.RequestListener;
import com.star.pibbledev.services.network.ServerRequest;
import com.star.pibbledev.utils.MLog;
import com.star.pibbledev.wallet.C_withdraw.WalletSamsungWithdrawActivity;
import com.star.pibbledev.wallet.C_withdraw.WalletWithdrawActivity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.spongycastle.util.Arrays;
import org.web3j.crypto.Keys;

public class WalletSamsungFragment extends BaseFragment implements View.OnClickListener, RequestListener {

    public static final String TAG = "pbbWalletSamsungFragment";

    TextView txt_pib, txt_pibValue, txt_eth, txt_ethValue, txt_addSamsungWallet, txt_deposit, txt_withdraw;

    Context mContext;

    /**
     * Raw balance strings from the last server reply: null until a reply arrives, and possibly ""
     * or "null", so every reader checks all three before parsing.
     */
    String pibValue;
    String ethValue;

    /**
     * Last element of the derivation path requested in getXPubKeyWallet; with 0 the path ends in
     * "/0".
     */
    int index = 0;

    public WalletSamsungFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wallet_home_samsung, container, false);

        // The hosting activity is used for binding, preferences and dialogs, and later code casts
        // it to AppCompatActivity.
        mContext = getActivity();

        txt_pib = view.findViewById(R.id.txt_pib);
        txt_pibValue = view.findViewById(R.id.txt_pibValue); txt_pibValue.setOnClickListener(this);
        txt_eth = view.findViewById(R.id.txt_eth);
        txt_ethValue = view.findViewById(R.id.txt_ethValue); txt_ethValue.setOnClickListener(this);
        txt_addSamsungWallet = view.findViewById(R.id.txt_addSamsungWallet); txt_addSamsungWallet.setOnClickListener(this);
        txt_deposit = view.findViewById(R.id.txt_deposit); txt_deposit.setOnClickListener(this);
        txt_withdraw = view.findViewById(R.id.txt_withdraw); txt_withdraw.setOnClickListener(this);

        return view;
    }

    /**
     * Get samsung wallet balances.
     * @param address String with address to check balances of.
     */
    private void getSamsungWalletBalances(String address) {
        // When offline this returns silently, with no balance request and no token refresh.
        if (!Utility.isOnNetwork(mContext))
            return;

        if(Utility.isLifeToken(mContext)){
            String token = Utility.getReadPref(mContext).getStringValue("access_token");
            ServerRequest.getSharedServerRequest().getSamsungWalletBalances(this, mContext, token, address);
        }else{
            // With an expired token a refresh is requested first; succeeded() then asks again for
            // the address saved under "samsung_eth".
            Utility.requestRefreshToken(mContext, this);
        }
    }

    /**
     * Builds a plain dialog whose only button, OK, cancels it.
     */
    public void messageDialog(String title, String msg) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
        alertDialog.setTitle(title);
        alertDialog.setMessage(msg)
                .setNegativeButton(mContext.getString(R.string.ok),
                        (dialog, id) -> dialog.cancel());
        AlertDialog alert = alertDialog.create();
        alert.show();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Binds by explicit package and class name, with the ICWWallet class name as the action;
        // BIND_AUTO_CREATE starts the service if it is not running.
        Intent serviceIntent = new Intent();
        serviceIntent.setAction(ICWWallet.class.getName());
        serviceIntent.setClassName("com.samsung.android.coldwalletservice", "com.samsung.android.coldwalletservice.core.CWWalletService");

        // Holds whether bindService accepted the request, so onStop can unbind even if
        // onServiceConnected never ran.
        mIsBound = mContext.bindService(serviceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Unbinds only when a successful bindService has set the flag. Clearing it first keeps a later
        // onStop from unbinding twice.
        if(mIsBound) {
            mIsBound = false;

            mContext.unbindService(mServiceConnection);
        }
    }

    @Override
    public void onClick(View view) {
        // Each click clears this shared flag before dispatching on the clicked view.
        Constants.isClickedBottomMenu = false;
        if(view == txt_addSamsungWallet) {
            // Opens the cold wallet app's main screen through its URI scheme; the new-task flag
            // starts it in its own task.
            Uri uri = Uri.parse("coldwallet://launch?action=main");
            new Intent(Intent.ACTION_VIEW, uri).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }else if(view == txt_deposit) {
            // Deposit reuses WalletWithdrawActivity, which is told which flow to run by the
            // "target" extra.
            Intent intent = new Intent(mContext, WalletWithdrawActivity.class);
            intent.putExtra("target", "samsung_wallet_deposit");
            mContext.startActivity(intent);

            ((AppCompatActivity)mContext).overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
        }else if(view == txt_withdraw) {
            Intent intent = new Intent(mContext, WalletSamsungWithdrawActivity.class);
            intent.putExtra("target", "samsung_wallet_withdraw");
            // Raw, unformatted balance strings are passed only when set, so before the first reply
            // the withdraw screen gets neither extra.
            if(pibValue != null)
                intent.putExtra("pib_value", pibValue);
            if(ethValue != null)
                intent.putExtra("eth_value", ethValue);
            mContext.startActivity(intent);

            ((AppCompatActivity)mContext).overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
        }else if(view == txt_pibValue) {
            // Balance not loaded yet
            if(pibValue == null || pibValue.equals("null") || pibValue.equals(""))
                return;
            // Full precision for the dialog: the pattern pads to 18 decimals, so "1234.5" shows as
            // 1,234.500000000000000000 PIB.
            BigDecimal balance = new BigDecimal(pibValue);
            String strValue = StringFormatter.formatBigDecimal(balance, "#,##0.000000000000000000");
            messageDialog(mContext.getString(R.string.available_pib), strValue + " PIB");
        }else if(view == txt_ethValue) {
            // Balance not loaded yet
            if(ethValue == null || ethValue.equals("null") || ethValue.equals(""))
                return;
            BigDecimal balance = new BigDecimal(ethValue);
            String strValue = StringFormatter.formatBigDecimal(balance, "#,##0.000000000000000000");
            messageDialog(mContext.getString(R.string.available_eth), strValue + " ETH");
        }
    }

    @Override
    public void succeeded(JSONObject objResult) {
        if (objResult == null) {
            return;
        }
        // Both the refresh reply and the balance reply arrive here, and the token's state tells
        // them apart.
        if (!Utility.isLifeToken(mContext)) {
            // The reply to the refresh that getSamsungWalletBalances asked for.
            Utility.saveRefreshToken(mContext, objResult);
            getSamsungWalletBalances(Utility.getReadPref(mContext).getStringValue("samsung_eth"));
            return;
        }

        // optString gives "" for a missing key, and the checks below also skip the text "null", so
        // a partial reply updates only the balances it carries.
        pibValue = objResult.optString("PIB");
        ethValue = objResult.optString("ETH");

        if(pibValue != null && !pibValue.equals("null") && !pibValue.equals("")) {
            BigDecimal balance = new BigDecimal(pibValue);
            // The label pattern keeps up to 18 decimals and drops trailing zeros, so "1234.5"
            // shows as 1,234.5.
            txt_pibValue.setText(StringFormatter.formatBigDecimal(balance, "#,##0.##################"));
        }

        if(ethValue != null && !ethValue.equals("null") && !ethValue.equals("")) {
            BigDecimal balance = new BigDecimal(ethValue);
            txt_ethValue.setText(StringFormatter.formatBigDecimal(balance, "#,##0.##################"));
        }
    }

    /**
     * Array replies are ignored; this screen acts only on object replies.
     */
    @Override
    public void succeedGetArray(JSONArray objResult) {

    }

    @Override
    public void failed(String strError, int errorCode) {
        MLog.h(TAG + ", failed : strError=" + strError + ", errorCode=" + errorCode);
        // Passes the error text to the shared parser, which needs the host cast to
        // AppCompatActivity.
        Utility.parseError((AppCompatActivity)mContext, strError);
    }

    /**
     * Check samsung wallet before.
     */
    private void checkSamsungWallet() {
        ScwService service = ScwService.getInstance();

        // A stored seed hash counts as an existing cold wallet, which shows the balance rows and
        // the deposit and withdraw buttons and hides the add button.
        boolean bExist = Utility.getSeedHash();
        if(bExist) {
            txt_pib.setVisibility(View.VISIBLE);
            txt_pibValue.setVisibility(View.VISIBLE);
            txt_eth.setVisibility(View.VISIBLE);
            txt_ethValue.setVisibility(View.VISIBLE);
            txt_addSamsungWallet.setVisibility(View.GONE);
            txt_deposit.setVisibility(View.VISIBLE);
            txt_withdraw.setVisibility(View.VISIBLE);
            // Balances are fetched only after the SDK reports that no mandatory update is needed.
            service.checkForMandatoryAppUpdate(new ScwService.ScwCheckForMandatoryAppUpdateCallback() {

                @Override
                public void onMandatoryAppUpdateNeeded(boolean isNeeded) {
                    // Code to be called in the wallet application(callback to mandatory app update check request).
                    if(isNeeded == true) {
                        // Sends the user to the store page of the cold wallet service app, and no
                        // keys are read.
                        Uri uri = Uri.parse("samsungapps://ProductDetail/com.samsung.android.coldwalletservice");
                        new Intent(Intent.ACTION_VIEW, uri).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(uri);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }else {
                        getXPubKeyWallet();
                    }
                }
            });
        }else {
            txt_pib.setVisibility(View.GONE);
            txt_pibValue.setVisibility(View.GONE);
            txt_eth.setVisibility(View.GONE);
            txt_ethValue.setVisibility(View.GONE);
            txt_addSamsungWallet.setVisibility(View.VISIBLE);
            // INVISIBLE, unlike GONE, keeps these buttons' space in the layout.
            txt_deposit.setVisibility(View.INVISIBLE);
            txt_withdraw.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Get Public key from samsung wallet.
     */
    private void getXPubKeyWallet() {
        ScwService.ScwGetExtendedPublicKeyListCallback callback = new ScwService.ScwGetExtendedPublicKeyListCallback() {
            @Override
            public void onSuccess(List<byte[]> extPubKeyList) {
                // Only one path was requested, so the first key in the list belongs to that path.
                updatePubKey(extPubKeyList.get(0));
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                // On failure the SDK message is shown as a toast, and no address is saved and no
                // balance is requested.
                Toast.makeText(mContext, String.format(Locale.ENGLISH, "onResponse error = %s", errorMessage), Toast.LENGTH_LONG).show();
            }
        };

        List<String> pathList = new ArrayList<>();
        pathList.add("m/44'/60'/0'/0/" + index);

        ScwService service = ScwService.getInstance();
        service.getExtendedPublicKeyList(callback, pathList);
    }

    // Update PubKey (ETH address)
    private void updatePubKey(byte[] pubKey) {
        // The first 33 bytes are taken as a compressed public key; the extended key's remaining
        // bytes are not used.
        byte[] ethCompressedPubKey = Arrays.copyOfRange(pubKey, 0, 33);

        // Expanded into the raw key that web3j's Keys.getAddress hashes into a 20-byte address; a
        // null result skips both the request and the save.
        byte[] ethRawPubKey = ETHUtil.decompressCompressedKey(ethCompressedPubKey);
        if (ethRawPubKey != null) {
            String ethAddress = Utility.toHexString(Keys.getAddress(ethRawPubKey));
            getSamsungWalletBalances(ethAddress);
            // Saved so that succeeded can ask again for this address after a token refresh.
            Utility.getSavedPref(mContext).saveString("samsung_eth", ethAddress);
        }
    }

    /**
     * Set from bindService's result and again on connect, and cleared only in onStop.
     */
    boolean mIsBound = false;
    private final ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            mIsBound = true;

            // Runs on every connection, so a reconnect repeats the wallet check and the balance
            // request.
            checkSamsungWallet();
        }

        // A disconnect leaves mIsBound true, so onStop still unbinds.
        @Override
        public void onServiceDisconnected(ComponentName className) {
        }
    };
}
