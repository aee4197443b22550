package com.star.pibbledev.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.star.pibbledev.R;
import com.star.pibbledev.wallet.A_wallet_main.WalletHomeActivity;
import com.star.pibbledev.wallet.C_withdraw.WalletSamsungWithdrawActivity;
import com.star.pibbledev.wallet.C_withdraw.WalletWithdrawActivity;
import com.star.pibbledev.wallet.C_withdraw.WalletWithdrawSelectPIBChainActivity;
import com.star.pibbledev.wallet.C_withdraw.WalletWithdrawSelectToActivity;
import com.star.pibbledev.wallet.C_withdraw.Wallet_Withdraw_QRCodeScan;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.wallet.A_wallet_main.WalletSamsungFragment;

import org.junit.After;
import org.junit.Test;
import org.web3j.crypto.Bip32ECKeyPair;
import org.web3j.crypto.Credentials;
import org.web3j.crypto.Hash;
import org.web3j.utils.Numeric;

import java.math.BigDecimal;
import java.util.UUID;

import stubserver.Store;
import stubserver.WalletApi;

/** Send coins to a friend or to an address (PIB picks its chain and pays its fee). */
public class WalletSendTest extends WalletJobTest {

    /** The seed in the device's Samsung keystore (the stand-in reads it from "scw.seed"): each test its own address. */
    private final String samsungSeed = Numeric.cleanHexPrefix(Hash.sha3String(UUID.randomUUID().toString()));

    @Test
    public void sendsBitcoinToAFriend() {
        Store.User user = walletUser("sendbtc", "5151");
        Store.User friend = walletUser("btcfriend", null);
        befriend(user, friend);
        fund(user, "BTC", "0.5");

        openWithdraw(user);
        click(R.id.img_unitChange);
        click(R.id.img_unitChange);
        assertEquals("BTC", text(R.id.txt_unit));
        assertEquals("0.5", text(R.id.txt_available));
        type(R.id.edt_edit, "0.6");
        assertFalse(view(R.id.btn_next).isEnabled());
        type(R.id.edt_edit, "0.1");
        assertTrue(view(R.id.btn_next).isEnabled());
        click(R.id.btn_next);

        follow(WalletWithdrawSelectToActivity.class);
        assertEquals("BTC", text(R.id.txt_unit));
        assertEquals("0.1", text(R.id.txt_value));
        assertFalse(view(R.id.linear_send).isEnabled());
        clickRow(R.id.recyclerview, friend.username);
        click(R.id.linear_send);
        confirmWithPin("5151");

        assertTrue(dialogTexts().contains(app.getString(R.string.sent_successfully)));
        assertAmount("0.4", balance(user, "BTC"));
        assertAmount("0.1", balance(friend, "BTC"));
        clickInDialog(app.getString(R.string.ok));
        follow(WalletHomeActivity.class);

        // and to the friend's deposit address, less the fee
        startWithdraw();
        click(R.id.img_unitChange);
        click(R.id.img_unitChange);
        type(R.id.edt_edit, "0.2");
        click(R.id.btn_next);
        follow(WalletWithdrawSelectToActivity.class);
        tapTab(R.id.tab_bar, 1, 2);
        type(R.id.edt_address, friend.wallets.get("BTC"));
        click(R.id.linear_send);
        confirmWithPin("5151");
        awaitDialog(app.getString(R.string.sent_successfully));
        assertAmount("0.2995", balance(friend, "BTC"));
    }

    @Test
    public void sendsPibToAnAddressOnTheChainPicked() {
        Store.User user = walletUser("sendpib", "6262");
        fund(user, "PIB", "1000");
        String address = "0x" + UUID.randomUUID().toString().replace("-", "") + "00000000";

        openWithdraw(user);
        click(R.id.img_unitChange);
        assertEquals("PIB", text(R.id.txt_unit));
        type(R.id.edt_edit, "500");
        click(R.id.btn_next);

        follow(WalletWithdrawSelectToActivity.class);
        tapTab(R.id.tab_bar, 1, 2);
        type(R.id.edt_address, "0xab,cd");
        assertFalse(view(R.id.linear_send).isEnabled());
        // The address comes from a QR code: the scan screen opens; what the camera decodes is the device's part.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        click(R.id.img_qrcode);
        follow(Wallet_Withdraw_QRCodeScan.class).handleResult(new Result("ethereum:" + address + "?value=500", null, null, BarcodeFormat.QR_CODE));
        dropFinished();
        top(WalletWithdrawSelectToActivity.class);
        assertEquals(address, text(R.id.edt_address));
        click(R.id.linear_send);

        follow(WalletWithdrawSelectPIBChainActivity.class);
        assertFalse(view(R.id.linear_send).isEnabled());
        click(R.id.linear_klaytn);
        idleUntil("the fee", () -> text(R.id.txt_transactionFee).equals("10"));
        assertEquals("PIBK", text(R.id.txt_transactionFeeUnit));
        assertEquals("490", text(R.id.txt_actualAmount));
        click(R.id.linear_send);
        confirmWithPin("6262");

        assertTrue(dialogTexts().contains(app.getString(R.string.sent_successfully)));
        assertAmount("500", balance(user, "PIB"));
        assertAmount("490", WalletApi.chainBalance(store(), address, "PIBK"));
    }

    /** The amount typed in the user's currency: the balance, converted, is the limit; the coin amount is sent. */
    @Test
    public void sendsEtherTypedInTheCurrency() {
        Store.User user = walletUser("sendusd", "4141");
        Store.User friend = walletUser("usdfriend", null);
        befriend(user, friend);
        fund(user, "ETH", "1");
        synchronized (store()) {
            user.currency = "USD";
        }

        openWithdraw(user);
        for (int i = 0; i < 3; i++) {
            click(R.id.img_unitChange);
            quiet(); // the coin's rate
        }
        assertEquals("ETH", text(R.id.txt_unit));
        click(R.id.img_valueChange);
        assertEquals("USD", text(R.id.txt_unit));
        type(R.id.edt_edit, "30");
        assertEquals("0.01", text(R.id.txt_changedValue));
        assertTrue(view(R.id.btn_next).isEnabled());
        click(R.id.btn_next);

        follow(WalletWithdrawSelectToActivity.class);
        assertEquals("0.01", text(R.id.txt_value));
        clickRow(R.id.recyclerview, friend.username);
        click(R.id.linear_send);
        confirmWithPin("4141");
        awaitDialog(app.getString(R.string.sent_successfully));
        assertAmount("0.01", balance(friend, "ETH"));
    }

    /** The token ran out as Withdraw opened: once it is refreshed, the balances come all the same. */
    @Test
    public void withdrawShowsTheBalancesAfterTheTokenRanOut() {
        Store.User user = walletUser("sendlate", "3131");
        fund(user, "KLAY", "20");
        openWallet(user);
        Utility.getSavedPref(app).saveString("expires_in", "1"); // time passed: the access token ran out
        click(R.id.txt_withdraw);
        follow(WalletWithdrawActivity.class);
        idleUntil("the refresh", () -> !Utility.getReadPref(app).getStringValue("expires_in").equals("1"));
        follow(com.star.pibbledev.wallet.H_PinCode.WalletPinCodeRegisterActivity.class);
        back();

        top(WalletWithdrawActivity.class);
        idleUntil("the balances", () -> text(R.id.txt_available).equals("20"));
        type(R.id.edt_edit, "5");
        assertTrue(view(R.id.btn_next).isEnabled());
    }

    /** An address with a comma can't be sent to, also after a look at the friends tab. */
    @Test
    public void anAddressWithACommaStaysRefusedAcrossTabs() {
        Store.User user = walletUser("sendcomma", "2424");
        fund(user, "KLAY", "10");

        openWithdraw(user);
        type(R.id.edt_edit, "1");
        click(R.id.btn_next);
        follow(WalletWithdrawSelectToActivity.class);
        tapTab(R.id.tab_bar, 1, 2);
        type(R.id.edt_address, "0x1111111111111111111111111111111111111111,5");
        assertFalse(view(R.id.linear_send).isEnabled());
        tapTab(R.id.tab_bar, 0, 2);
        quiet(); // the friends list
        tapTab(R.id.tab_bar, 1, 2);
        assertFalse(view(R.id.linear_send).isEnabled());
    }

    @Test
    public void sendingChecksTheAddressAndTheFee() {
        Store.User user = walletUser("sendbad", "7373");
        fund(user, "PIB", "1000");
        fund(user, "ETH", "1");

        // PIB below the fee of its chain: nothing would arrive, so Send stays off.
        openWithdraw(user);
        click(R.id.img_unitChange);
        type(R.id.edt_edit, "60");
        click(R.id.btn_next);
        follow(WalletWithdrawSelectToActivity.class);
        tapTab(R.id.tab_bar, 1, 2);
        type(R.id.edt_address, "0x1111111111111111111111111111111111111111");
        click(R.id.linear_send);
        follow(WalletWithdrawSelectPIBChainActivity.class);
        click(R.id.linear_erc);
        idleUntil("the fee", () -> text(R.id.txt_transactionFee).equals("100"));
        assertEquals("-40", text(R.id.txt_actualAmount));
        assertFalse(view(R.id.linear_send).isEnabled());
        back();
        back();

        // ETH to an address that is not one: the server turns it down and the PIN screen says why.
        click(R.id.img_unitChange);
        click(R.id.img_unitChange);
        assertEquals("ETH", text(R.id.txt_unit));
        type(R.id.edt_edit, "0.5");
        click(R.id.btn_next);
        follow(WalletWithdrawSelectToActivity.class);
        tapTab(R.id.tab_bar, 1, 2);
        type(R.id.edt_address, "0x12345");
        click(R.id.linear_send);
        follow(com.star.pibbledev.wallet.H_PinCode.WalletPinCodeRegisterActivity.class);
        enterPin("7373");
        awaitDialog("The address is not a valid ETH address.");
        assertAmount("1", balance(user, "ETH"));
    }

    /** From the Samsung wallet page, a deposit goes from the app's wallet to the Samsung wallet's address. */
    @Test
    public void depositsPibIntoTheSamsungWallet() {
        Store.User user = walletUser("samsungdep", "8484");
        fund(user, "PIB", "300");
        WalletSamsungFragment page = openSamsungPage(user);
        String samsung = Utility.getReadPref(app).getStringValue("samsung_eth");
        click(page.getView().findViewById(R.id.txt_deposit));

        follow(WalletWithdrawActivity.class);
        assertEquals(app.getString(R.string.deposit_lower), text(R.id.txt_title));
        assertEquals("PIB", text(R.id.txt_unit));
        idleUntil("the balances", () -> text(R.id.txt_available).equals("300"));
        type(R.id.edt_edit, "250");
        click(R.id.btn_next);
        follow(WalletWithdrawSelectToActivity.class);
        assertEquals(samsung, text(R.id.edt_address));
        click(R.id.linear_send);
        follow(WalletWithdrawSelectPIBChainActivity.class);
        click(R.id.linear_erc);
        idleUntil("the fee", () -> text(R.id.txt_actualAmount).equals("150"));
        click(R.id.linear_send);
        confirmWithPin("8484");

        awaitDialog(app.getString(R.string.sent_successfully));
        assertAmount("50", balance(user, "PIB"));
        assertAmount("150", WalletApi.chainBalance(store(), samsung, "PIB"));
    }

    /**
     * A withdrawal from the Samsung wallet is a PIB transfer that the Samsung keystore signs: the Samsung
     * wallet's coins move, the app wallet's stay. Without ETH for the gas the server turns it down and nothing moves.
     */
    @Test
    public void withdrawsPibFromTheSamsungWalletToAFriend() {
        Store.User user = walletUser("samsungwd", "9595");
        Store.User friend = walletUser("samsungfriend", null);
        befriend(user, friend);
        fund(user, "PIB", "180");
        String samsung = samsungAddress();
        WalletApi.addChainBalance(store(), samsung, "PIB", new BigDecimal("320"));

        openSamsungWithdraw(user, "320");
        type(R.id.edt_edit, "100");
        click(R.id.btn_next);
        follow(WalletWithdrawSelectToActivity.class);
        clickRow(R.id.recyclerview, friend.username);
        quiet(); // the friends list has its last page: the screen routes each answer by its last request

        click(R.id.linear_send);
        awaitDialog("Insufficient ETH balance for the amount and the gas.");
        assertAmount("320", WalletApi.chainBalance(store(), samsung, "PIB"));
        assertAmount("0", balance(friend, "PIB"));
        clickInDialog(app.getString(R.string.ok));

        WalletApi.addChainBalance(store(), samsung, "ETH", new BigDecimal("0.01"));
        click(R.id.linear_send);
        awaitDialog(app.getString(R.string.sent_successfully));
        assertAmount("220", WalletApi.chainBalance(store(), samsung, "PIB"));
        assertAmount("100", balance(friend, "PIB"));
        assertAmount("180", balance(user, "PIB"));
    }

    /** A Samsung withdrawal typed in the user's currency, up to what the Samsung PIB are worth, goes on as PIB. */
    @Test
    public void samsungWithdrawalIsTypedInTheCurrency() {
        Store.User user = walletUser("samsungkrw", "3636");
        WalletApi.addChainBalance(store(), samsungAddress(), "PIB", new BigDecimal("320"));

        int logged = openSamsungWithdraw(user, "320");
        awaitRequest(logged, "GET /account/wallet/exchange-rate");
        click(R.id.img_valueChange);
        assertEquals("KRW", text(R.id.txt_unit));
        // 1 PIB is 1.62 KRW: the 320 PIB are worth 518.4 KRW.
        type(R.id.edt_edit, "600");
        assertFalse(view(R.id.btn_next).isEnabled());
        type(R.id.edt_edit, "324");
        assertTrue(view(R.id.btn_next).isEnabled());
        click(R.id.btn_next);

        follow(WalletWithdrawSelectToActivity.class);
        BigDecimal sent = new BigDecimal(text(R.id.txt_value).replace(",", ""));
        assertTrue(sent.toString(), sent.subtract(new BigDecimal("200")).abs().compareTo(new BigDecimal("0.001")) < 0);
    }

    /** From the Samsung wallet, Send tapped on the address tab while the friends list is still on its way. */
    @Test
    public void samsungSendTappedWhileTheFriendsLoad() {
        Store.User user = walletUser("samsungwait", "1313");
        Store.User friend = walletUser("samsungpal", null);
        befriend(user, friend);
        String samsung = samsungAddress();
        WalletApi.addChainBalance(store(), samsung, "PIB", new BigDecimal("50"));
        WalletApi.addChainBalance(store(), samsung, "ETH", new BigDecimal("0.01"));

        openSamsungWithdraw(user, "50");
        type(R.id.edt_edit, "20");
        quiet();
        synchronized (store()) { // a slow network: the server answers nothing meanwhile
            click(R.id.btn_next);
            follow(WalletWithdrawSelectToActivity.class);
            tapTab(R.id.tab_bar, 1, 2);
            type(R.id.edt_address, friend.wallets.get("PIB"));
            click(R.id.linear_send);
        }
        quiet();
        assertAmount("50", WalletApi.chainBalance(store(), samsung, "PIB"));

        click(R.id.linear_send);
        awaitDialog(app.getString(R.string.sent_successfully));
        assertAmount("30", WalletApi.chainBalance(store(), samsung, "PIB"));
        assertAmount("20", balance(friend, "PIB"));
    }

    @After
    public void clearSamsungSeed() {
        System.clearProperty("scw.seed");
    }

    /** The wallet's Samsung page on a device whose keystore holds samsungSeed, once it has its address. */
    private WalletSamsungFragment openSamsungPage(Store.User user) {
        System.setProperty("scw.seed", samsungSeed);
        WalletHomeActivity home = openWallet(user);
        ViewPager2 pager = view(R.id.viewPager);
        idleUntil("the Samsung page", () -> pager.getAdapter().getItemCount() == 2);
        pager.setCurrentItem(1, false);
        idleUntil("the Samsung address", () -> !Utility.getReadPref(app).getStringValue("samsung_eth").isEmpty());
        for (Fragment page : home.getSupportFragmentManager().getFragments()) {
            if (page instanceof WalletSamsungFragment) return (WalletSamsungFragment) page;
        }
        throw new AssertionError("no Samsung page");
    }

    /** The Samsung page's Withdraw screen, opened once the page shows pibBalance; gives the server log's size before. */
    private int openSamsungWithdraw(Store.User user, String pibBalance) {
        WalletSamsungFragment page = openSamsungPage(user);
        TextView pib = page.getView().findViewById(R.id.txt_pibValue);
        idleUntil("the Samsung balance", () -> pib.getText().toString().equals(pibBalance));
        int logged = server.log().size();
        click(page.getView().findViewById(R.id.txt_withdraw));
        follow(WalletSamsungWithdrawActivity.class);
        return logged;
    }

    /** The address of the keystore's key on m/44'/60'/0'/0/0, the one the Samsung page shows. */
    private String samsungAddress() {
        int hardened = Bip32ECKeyPair.HARDENED_BIT;
        Bip32ECKeyPair master = Bip32ECKeyPair.generateKeyPair(Numeric.hexStringToByteArray(samsungSeed));
        return Credentials.create(Bip32ECKeyPair.deriveKeyPair(master, new int[]{44 | hardened, 60 | hardened, hardened, 0, 0})).getAddress();
    }

    private void openWithdraw(Store.User user) {
        openWallet(user);
        startWithdraw();
    }

    /** From the wallet's home: Withdraw, once its balances have come. */
    private void startWithdraw() {
        int logged = server.log().size();
        click(R.id.txt_withdraw);
        follow(WalletWithdrawActivity.class);
        assertEquals(app.getString(R.string.send_to), text(R.id.txt_title));
        awaitRequest(logged, "GET /account/wallet/balance -> 200"); // the balances and their rates
    }
}
