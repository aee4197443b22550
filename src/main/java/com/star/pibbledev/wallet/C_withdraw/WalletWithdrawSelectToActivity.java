/*
 * Lets the user choose who receives an amount picked on the previous screen, then starts the send.
 * Two tabs share one send button: the friends tab pages a friend list from the server, and the
 * address tab takes a typed or scanned address. For the Samsung withdrawal, send() starts a chain
 * of server calls: nonce, then gas price, then keystore signing, then the raw post. These calls
 * share the requestType field, which tells succeeded() how to route each reply. onResume reads
 * shared Constants values left by the scan screen and the PIN screen.
 */
package com.star.pibbledev.wallet.C_withdraw;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gigamole.navigationtabstrip.NavigationTabStrip;
import com.samsung.android.sdk.coldwallet.ScwService;
import com.star.pibbledev.A_PIBBLE_BASE.BaseActivity;
import com.star.pibbledev.R;
import com.star.pibbledev.services.global.Constants;
import com.star.pibbledev.services.global.ParseUtility;
import com.star.pibbledev.services.global.StringFormatter;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.global.customView.EndlessRecyclerViewScrollListener;
import com.star.pibbledev.services.global.model.FriendsModel;
import com.star.pibbledev.services.network.RequestListener;
import com.star.pibbledev.services.network.ServerRequest;
import com.star.pibbledev.utils.Utils;
import com.star.pibbledev.wallet.H_PinCode.WalletPinCodeRegisterActivity;
import com.star.pibbledev.wallet.I_Adapter.WalletFriendsListAdapter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.web3j.abi.FunctionEncoder;
import org.web3j.abi.datatypes.Address;
import org.web3j.abi.datatypes.Function;
import org.web3j.abi.datatypes.generated.Uint256;
import org.web3j.crypto.RawTransaction;
import org.web3j.crypto.TransactionEncoder;
import org.web3j.utils.Numeric;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

/**
 * Second step of sending coins: choose the recipient, either a friend (sent to the friend's
 * wallet uuid) or an address, typed or read from a QR code. The send goes through the PIN screen
 * with "sendToUUID,{uuid},{amount},{coin}" or "sendToAddress,{address},{amount},{coin}". PIB to an
 * address first picks its chain in WalletWithdrawSelectPIBChainActivity.
 * From the Samsung wallet the send is an Ethereum transaction instead (ETH, or PIB as the token's
 * transfer) to the friend's or the typed address: nonce and gas price from the server, signed by
 * the Samsung keystore, then sent to the server raw.
 * Extras: "activity_type" (pibble_wallet, samsung_wallet_deposit or samsung_wallet_withdraw),
 * "unit" (coin symbol), "unit_value" (coin amount) and "krw_value" (amount in the user's
 * currency), both without commas.
 */
public class WalletWithdrawSelectToActivity extends BaseActivity implements View.OnClickListener, RequestListener,
        WalletFriendsListAdapter.FriendsListListener {

    /**
     * These are the values of requestType. Each request sets it just before it goes out, because
     * succeeded has no other way to tell which call a reply belongs to.
     */
    private static final String REQUEST_GET_FRIENDS = "request_get_friends";
    private static final String REQUEST_GET_NONCE = "request_get_nonce";
    private static final String REQUEST_GET_GAS_PRICE = "request_get_gas_price";
    private static final String REQUEST_POST_RAW_TRANSACTION = "request_post_raw_transaction";
    /**
     * The Samsung wallet's address that WalletSamsungFragment shows (pref "samsung_eth").
     */
    private static final String SAMSUNG_HD_PATH = Constants.HD_PATH_ETH + "0";
    /**
     * PIB and ETH both have 18 decimals.
     */
    private static final int DECIMALS = 18;

    private static final int TAB_INDEX_FRIENDS = 0;
    private static final int TAB_INDEX_ADDRESS = 1;

    ImageButton img_back;
    ImageView img_qrcode;
    LinearLayout linear_send, linear_address, linear_invisible;
    TextView txt_send, txt_value, txt_unit, txt_changedValue, txt_changedUnit;
    EditText edt_address;
    NavigationTabStrip tab_bar;
    RecyclerView recyclerview;
    WalletFriendsListAdapter friendsListAdapter;
    RecyclerViewListener recyclerViewListener;

    /**
     * Holds the friends loaded so far, across pages. parseFriends appends each page here, and
     * mSelectPosition indexes into this list.
     */
    private final ArrayList<FriendsModel> aryFriends = new ArrayList<>();

    private String activityType;
    private String strUnit;
    /**
     * The amount as given in "unit_value". It goes into the PIN action text unchanged, and for
     * Samsung sends it is parsed by BigDecimal.
     */
    private String strAmount;

    private String requestType;
    /**
     * The page of the last friends request, kept so that a retry after a token refresh asks for
     * the same page.
     */
    private int mPage = 1;
    /**
     * Index in aryFriends of the chosen friend, or -1.
     */
    private int mSelectPosition = -1;
    /**
     * Set when this screen sent the user to the PIN screen with its action. Only then does the
     * shared Constants.g_isChanged flag mean that the send went through.
     */
    private boolean isRequestedPin = false;

    /**
     * The Samsung send's recipient. send() fixes it before the nonce request, and
     * signSamsungTransaction reads it later.
     */
    private String samsungRecipient;
    /**
     * Taken from the nonce reply and kept until the gas price reply arrives.
     */
    private BigInteger samsungNonce;
    /**
     * Set while a friends request is in flight; the replies share requestType.
     */
    private boolean isLoadingFriends = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_withdraw_select_to);
        setLightStatusBar();

        img_back = findViewById(R.id.img_back);
        img_back.setOnClickListener(this);
        linear_send = findViewById(R.id.linear_send);
        linear_send.setOnClickListener(this);
        txt_send = findViewById(R.id.txt_send);
        txt_value = findViewById(R.id.txt_value);
        txt_unit = findViewById(R.id.txt_unit);
        txt_changedValue = findViewById(R.id.txt_changedValue);
        txt_changedUnit = findViewById(R.id.txt_changedUnit);
        linear_address = findViewById(R.id.linear_address);
        linear_invisible = findViewById(R.id.linear_invisible);
        edt_address = findViewById(R.id.edt_address);
        edt_address.addTextChangedListener(new AddressTextWatcher());
        img_qrcode = findViewById(R.id.img_qrcode);
        img_qrcode.setOnClickListener(this);
        tab_bar = findViewById(R.id.tab_bar);
        recyclerview = findViewById(R.id.recyclerview);

        activityType = Utils.guardNull(getIntent().getStringExtra("activity_type"));
        strUnit = Utils.guardNull(getIntent().getStringExtra("unit"));
        strAmount = Utils.guardNull(getIntent().getStringExtra("unit_value"));
        String strCurrencyValue = getIntent().getStringExtra("krw_value");

        txt_unit.setText(strUnit);
        txt_value.setText(StringFormatter.formatDouble(Utils.tryParseDouble0(strAmount), "#,###,###.########"));
        txt_changedValue.setText(StringFormatter.formatDouble(Utils.tryParseDouble0(strCurrencyValue), "#,###,###.#"));
        txt_changedUnit.setText(Utility.getReadPref(this).getStringValue("currency"));

        friendsListAdapter = new WalletFriendsListAdapter(this, aryFriends);
        friendsListAdapter.setClickListener(this);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerview.setLayoutManager(linearLayoutManager);
        recyclerview.setAdapter(friendsListAdapter);
        recyclerview.setItemAnimator(new DefaultItemAnimator());
        recyclerViewListener = new RecyclerViewListener(linearLayoutManager);
        recyclerview.addOnScrollListener(recyclerViewListener);

        // The button stays disabled until a friend is tapped or a usable address is present.
        // showTab and the address watcher recompute it.
        setEnableSend(false);

        // A deposit to the Samsung wallet goes to the user's own Samsung wallet address.
        int firstTab = TAB_INDEX_FRIENDS;
        if (activityType.equals("samsung_wallet_deposit")) {
            edt_address.setText(Utils.guardNull(Utility.getReadPref(this).getStringValue("samsung_eth")));
            firstTab = TAB_INDEX_ADDRESS;
        }

        // The listener is set after the first index, so only user tab changes reach it.
        tab_bar.setTitles(getString(R.string.friends), getString(R.string.wallet_withdraw_address));
        tab_bar.setTabIndex(firstTab, true);
        tab_bar.setOnTabStripSelectedIndexListener(new TabBarListener());
        // Called directly, because the listener is not yet attached when the first index is set.
        // This loads page 1, or checks the prefilled deposit address.
        showTab(firstTab);
    }

    private void showTab(int index) {
        // Any tab switch drops the friend selection, so an old selection cannot carry over into a
        // send.
        mSelectPosition = -1;

        if (index == TAB_INDEX_FRIENDS) {
            linear_address.setVisibility(View.GONE);
            recyclerview.setVisibility(View.VISIBLE);
            Utility.dismissKeyboard(this);

            // The friends tab restarts from page 1 each time. The adapter's selection, the
            // adapter's rows and the scroll listener's page state are all reset before page 1 is
            // requested.
            friendsListAdapter.mSelectedCell = -1;
            friendsListAdapter.clear();
            recyclerViewListener.resetState();
            setEnableSend(false);
            getFriends(1);
        } else {
            recyclerview.setVisibility(View.GONE);
            linear_address.setVisibility(View.VISIBLE);
            String address = edt_address.getText().toString().trim();
            // Same rule as AddressTextWatcher: the address must be non-empty and contain no comma.
            setEnableSend(!Utils.isEmpty(address) && !address.contains(","));
        }
    }

    private void setEnableSend(boolean enable) {
        linear_send.setEnabled(enable);
        txt_send.setTextColor(getColor(enable ? R.color.colorMain : R.color.app_text_sub2));
    }

    private void getFriends(int page) {
        // When offline, the request is skipped silently and isLoadingFriends is left as it was.
        if (!Utility.isOnNetwork(this)) return;

        mPage = page;
        requestType = REQUEST_GET_FRIENDS;
        // A Samsung send waits until this reply or a failure arrives, because the nonce request
        // would overwrite requestType while this one is pending.
        isLoadingFriends = true;
        // If the token has expired, a refresh is requested first. succeeded then saves the new
        // token and calls getFriends(mPage) again.
        if (Utility.isLifeToken(this)) {
            String accessToken = Utility.getReadPref(this).getStringValue("access_token");
            ServerRequest.getSharedServerRequest().getUserFriends(this, this, accessToken, "me", String.valueOf(page));
        } else {
            Utility.requestRefreshToken(this, this);
        }
    }

    private void parseFriends(JSONObject objResult) {
        if (objResult == null) return;

        // Only the rows this page appended are announced. For example, with 20 friends loaded and
        // a page of 10, rows 20 to 29 are announced as inserted. Null entries are skipped and do
        // not count.
        int beforeSize = aryFriends.size();
        JSONArray items = objResult.optJSONArray("items");
        if (items != null) {
            for (int i = 0; i < items.length(); i++) {
                JSONObject objUser = items.optJSONObject(i);
                if (objUser == null) continue;
                aryFriends.add(ParseUtility.friendsModel(objUser, true));
            }
        }
        friendsListAdapter.notifyItemRangeInserted(beforeSize, aryFriends.size() - beforeSize);
    }

    /**
     * Friend: straight to the PIN screen. Address: PIB first chooses its chain; other coins go to
     * the PIN screen. The coin is sent in lower case, as the chain screen does. From the Samsung
     * wallet there is no PIN screen: the Samsung keystore signs the transaction.
     */
    private void send() {
        if (activityType.equals("samsung_wallet_withdraw")) {
            // A pending friends reply shares requestType. Starting the nonce chain now would send
            // one of the replies down the wrong branch.
            if (isLoadingFriends) return;
            if (tab_bar.getTabIndex() == TAB_INDEX_FRIENDS) {
                if (mSelectPosition < 0 || mSelectPosition >= aryFriends.size()) return;
                FriendsModel friend = aryFriends.get(mSelectPosition);
                // Uses the friend address that matches the coin: address_PIB for PIB, address_ETH
                // for anything else.
                samsungRecipient = strUnit.equals("PIB") ? friend.address_PIB : friend.address_ETH;
            } else {
                samsungRecipient = edt_address.getText().toString().trim();
            }
            // With no address (a friend without one, or an empty field), the tap does nothing and
            // shows no message.
            if (Utils.isEmpty(samsungRecipient)) return;
            Utility.dismissKeyboard(this);
            // The HUD stays up through the nonce, gas price, signing and post steps. It is hidden
            // on the success and failure paths handled below.
            showHUD();
            getNonce();
            return;
        }

        // Lower-cases the coin, so "PIB" becomes "pib". Locale.ROOT keeps the result the same on
        // every device; a Turkish locale, for example, would change how "I" is lower-cased.
        String coin = strUnit.toLowerCase(Locale.ROOT);
        Intent intent;

        if (tab_bar.getTabIndex() == TAB_INDEX_FRIENDS) {
            // A position outside the loaded list (nothing chosen, or the list was reloaded) makes
            // the button do nothing.
            if (mSelectPosition < 0 || mSelectPosition >= aryFriends.size()) return;
            // Set before the PIN screen starts, so onResume knows that g_isChanged refers to this
            // send.
            isRequestedPin = true;
            intent = new Intent(this, WalletPinCodeRegisterActivity.class);
            // For example, uuid u1 with amount 1.5 of PIB gives "sendToUUID,u1,1.5,pib".
            intent.putExtra("type_action", "sendToUUID," + aryFriends.get(mSelectPosition).userUuid + "," + strAmount + "," + coin);
        } else {
            String address = edt_address.getText().toString().trim();
            if (Utils.isEmpty(address)) return;
            // This compares the original upper-case unit. The chain screen receives only the
            // amount and the address, and this screen does not wait for its result.
            if (strUnit.equals("PIB")) {
                intent = new Intent(this, WalletWithdrawSelectPIBChainActivity.class);
                intent.putExtra("value", strAmount);
                intent.putExtra("address", address);
            } else {
                isRequestedPin = true;
                intent = new Intent(this, WalletPinCodeRegisterActivity.class);
                intent.putExtra("type_action", "sendToAddress," + address + "," + strAmount + "," + coin);
            }
        }

        // Cleared before leaving on purpose, so onPause does not raise the cover over the amounts.
        Constants.isClickedBottomMenu = false;
        Utility.dismissKeyboard(this);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    private void getNonce() {
        requestType = REQUEST_GET_NONCE;
        if (Utility.isLifeToken(this)) {
            // The nonce is requested for the Samsung wallet's own address (pref "samsung_eth"),
            // which is the transaction's sender.
            String accessToken = Utility.getReadPref(this).getStringValue("access_token");
            ServerRequest.getSharedServerRequest().getNonceValue(this, this, accessToken,
                    Utility.getReadPref(this).getStringValue("samsung_eth"));
        } else {
            // After the refresh, succeeded calls getNonce again, because requestType still holds
            // REQUEST_GET_NONCE.
            Utility.requestRefreshToken(this, this);
        }
    }

    /**
     * ETH is a value transfer to the recipient; PIB is the token contract's transfer(recipient,
     * amount). The Samsung keystore signs it with the key of the Samsung wallet's address.
     */
    private void signSamsungTransaction(BigInteger gasPrice) {
        // Converts the amount to the smallest unit. For example, "1.5" with 18 decimals becomes
        // 1500000000000000000; any digits past the 18th decimal are dropped by toBigInteger.
        BigInteger value = new BigDecimal(strAmount).movePointRight(DECIMALS).toBigInteger();
        byte[] unsignedTransaction;
        try {
            RawTransaction transaction;
            // For PIB, the transaction goes to the token contract with zero ether attached, and
            // the recipient and amount travel inside the encoded transfer call.
            if (strUnit.equals("PIB")) {
                Function transfer = new Function("transfer",
                        Arrays.asList(new Address(samsungRecipient), new Uint256(value)), Collections.emptyList());
                transaction = RawTransaction.createTransaction(samsungNonce, gasPrice,
                        BigInteger.valueOf(Constants.GAS_LIMIT_PIB), Constants.SMART_CONTRACT_ADDRESS, FunctionEncoder.encode(transfer));
            } else {
                transaction = RawTransaction.createEtherTransaction(samsungNonce, gasPrice,
                        BigInteger.valueOf(Constants.GAS_LIMIT_ETH), samsungRecipient, value);
            }
            // This is the unsigned RLP encoding, and it is the form the keystore signs.
            unsignedTransaction = TransactionEncoder.encode(transaction);
        } catch (RuntimeException e) {
            // An address that is not hex.
            hideHUD();
            Utility.showAlert(this, getString(R.string.oh_snap), e.getMessage(), getString(R.string.ok));
            return;
        }

        // Signing is asynchronous. The success callback continues the chain, so the post's reply
        // reaches succeeded under REQUEST_POST_RAW_TRANSACTION.
        ScwService.getInstance().signEthTransaction(new ScwService.ScwSignEthTransactionCallback() {
            @Override
            public void onSuccess(byte[] signedEthTransaction) {
                requestType = REQUEST_POST_RAW_TRANSACTION;
                String accessToken = Utility.getReadPref(WalletWithdrawSelectToActivity.this).getStringValue("access_token");
                // The signed bytes are sent as a 0x-prefixed hex string.
                ServerRequest.getSharedServerRequest().postRawTransaction(WalletWithdrawSelectToActivity.this,
                        WalletWithdrawSelectToActivity.this, accessToken, Numeric.toHexString(signedEthTransaction));
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                hideHUD();
                Utility.showAlert(WalletWithdrawSelectToActivity.this, getString(R.string.oh_snap), errorMessage, getString(R.string.ok));
            }
        }, unsignedTransaction, SAMSUNG_HD_PATH);
    }

    //------------------------------------------------------------------------------
    // QR code scanner: Wallet_Withdraw_QRCodeScan hands its text back in Constants.g_QRCodeScanResult
    //------------------------------------------------------------------------------
    /**
     * A payment URI such as "ethereum:0xab...?value=1" is reduced to its address.
     */
    private String addressFromQRCode(String text) {
        // For example, "ethereum:0xab12?value=1" loses "ethereum:" and then "?value=1", leaving
        // "0xab12". Only the first ':' and the first '?' count; other text is only trimmed.
        String address = text.trim();
        int schemeEnd = address.indexOf(':');
        if (schemeEnd >= 0) address = address.substring(schemeEnd + 1);
        int queryStart = address.indexOf('?');
        if (queryStart >= 0) address = address.substring(0, queryStart);
        return address;
    }

    //------------------------------------------------------------------------------
    // Lifecycle
    //------------------------------------------------------------------------------
    @Override
    protected void onPause() {
        super.onPause();
        // The cover hides the amounts while the app is in the background; leaving on purpose
        // clears the flag first.
        if (Constants.isClickedBottomMenu)
            linear_invisible.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Utility.dismissKeyboard(this);

        // Taken once, on the way back from the scan screen.
        if (!Utils.isEmpty(Constants.g_QRCodeScanResult)) {
            edt_address.setText(addressFromQRCode(Constants.g_QRCodeScanResult));
            edt_address.setSelection(edt_address.getText().length());
            Constants.g_QRCodeScanResult = null;
        }

        // Set by the PIN screen when the send went through; consumed here so the dialog shows once.
        if (isRequestedPin && Constants.g_isChanged) {
            isRequestedPin = false;
            Constants.g_isChanged = false;
            Constants.isClickedBottomMenu = true;
            linear_invisible.setVisibility(View.GONE);
            WalletWithdrawSelectPIBChainActivity.showSentDialog(this);
        } else if (Utility.isLifeToken(this)) {
            Constants.isClickedBottomMenu = true;
            linear_invisible.setVisibility(View.GONE);
        } else {
            Constants.isClickedBottomMenu = false;
            Intent intent = new Intent(this, WalletPinCodeRegisterActivity.class);
            intent.putExtra("is_expired", true);
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Cleared so that the onPause that follows does not show the cover.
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
        } else if (v == linear_send) {
            // Taps while offline do nothing.
            if (Utility.isOnNetwork(this)) send();
        } else if (v == img_qrcode) {
            // Cleared before scanning, so an old result cannot fill the field when the user comes
            // back without scanning.
            Constants.g_QRCodeScanResult = null;
            Constants.isClickedBottomMenu = false;
            Utility.dismissKeyboard(this);
            startActivity(new Intent(this, Wallet_Withdraw_QRCodeScan.class));
            overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
        }
    }

    @Override
    public void onClickFriend(View view, int position) {
        // The adapter reports the tapped row. The button is enabled only for a row inside the
        // loaded list.
        mSelectPosition = position;
        setEnableSend(position >= 0 && position < aryFriends.size());
    }

    @Override
    public void succeeded(JSONObject objResult) {
        // With an expired token, this reply is a token refresh rather than the requested data. The
        // token is saved and the pending call is repeated.
        if (Utility.isLifeToken(this)) {
            if (REQUEST_GET_FRIENDS.equals(requestType)) {
                isLoadingFriends = false;
                parseFriends(objResult);
            } else if (REQUEST_GET_NONCE.equals(requestType)) {
                // The nonce is parsed as a decimal string. Gas price is requested next, and its
                // reply is routed through the same field.
                samsungNonce = new BigInteger(objResult.optString(Constants.NONCE));
                requestType = REQUEST_GET_GAS_PRICE;
                ServerRequest.getSharedServerRequest().getGasPrice(this, this, Utility.getReadPref(this).getStringValue("access_token"));
            } else if (REQUEST_GET_GAS_PRICE.equals(requestType)) {
                // This is the last server value needed; the chain continues asynchronously in
                // signSamsungTransaction.
                signSamsungTransaction(new BigInteger(objResult.optString(Constants.GAS_PRICE)));
            } else if (REQUEST_POST_RAW_TRANSACTION.equals(requestType)) {
                hideHUD();
                WalletWithdrawSelectPIBChainActivity.showSentDialog(this);
            }
        } else {
            Utility.saveRefreshToken(this, objResult);
            // Only the friends and nonce requests are repeated after a refresh.
            if (REQUEST_GET_FRIENDS.equals(requestType)) getFriends(mPage);
            else if (REQUEST_GET_NONCE.equals(requestType)) getNonce();
        }
    }

    @Override
    public void succeedGetArray(JSONArray objResult) {
    }

    @Override
    public void failed(String strError, int errorCode) {
        // Any failure, whatever request it came from, clears the friends loading state and the
        // HUD, so a Samsung send can be tried again.
        isLoadingFriends = false;
        hideHUD();
        Utility.dismissKeyboard(this);
        Utility.parseError(this, strError);
    }

    private class AddressTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // A comma would split the PIN screen's action into extra fields, so it is not allowed.
            String address = s.toString().trim();
            // Only the address tab drives the button, so typing while the friends tab is shown
            // cannot enable a send with no friend chosen.
            if (tab_bar.getTabIndex() == TAB_INDEX_ADDRESS)
                setEnableSend(!Utils.isEmpty(address) && !address.contains(","));
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    private class TabBarListener implements NavigationTabStrip.OnTabStripSelectedIndexListener {
        @Override
        public void onStartTabSelected(String title, int index) {
        }

        @Override
        public void onEndTabSelected(String title, int index) {
            // Each newly selected tab is rebuilt through showTab, which includes reloading the
            // friends list.
            showTab(index);
        }
    }

    private class RecyclerViewListener extends EndlessRecyclerViewScrollListener {
        RecyclerViewListener(LinearLayoutManager layoutManager) {
            // Paging state lives in the base listener; showTab resets it through resetState.
            super(layoutManager);
        }

        @Override
        public void onLoadMore(int page, int totalItemsCount) {
            // Page 1 is loaded when the tab opens, so the listener's first call asks for page 2.
            if (tab_bar.getTabIndex() == TAB_INDEX_FRIENDS) getFriends(page + 1);
        }

        @Override
        public void onScrolledUp() {
        }

        @Override
        public void onScrolledDown() {
        }
    }
}
