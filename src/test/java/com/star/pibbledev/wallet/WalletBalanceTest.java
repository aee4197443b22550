/*
 * Funds a wallet user with several coins and two pending invoices. It then checks the figures on
 * the wallet home screen, in the balance detail dialog and on the pager's second page. That page
 * reads a keystore wallet whose seed the test sets through the "scw.seed" system property.
 * samsungAddress derives an address from the same seed, and the server holds chain balances for
 * that address, so those figures appear only if the app derives the same address. Tests that set
 * the property clear it in finally so it cannot reach other tests.
 */
package com.star.pibbledev.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.star.pibbledev.R;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.wallet.A_wallet_main.WalletHomeActivity;
import com.star.pibbledev.wallet.A_wallet_main.WalletSamsungFragment;

import org.junit.Test;
import org.web3j.crypto.Bip32ECKeyPair;
import org.web3j.crypto.Keys;

import java.math.BigDecimal;

import stubserver.Store;
import stubserver.WalletApi;

/** The balances of the app's wallet and of the Samsung wallet (its keystore stand-in holds a known seed). */
public class WalletBalanceTest extends WalletJobTest {

    /**
     * Hex text; samsungAddress parses it two characters per byte.
     */
    private static final String SEED = "000102030405060708090a0b0c0d0e0f101112131415161718191a1b1c1d1e1f";

    @Test
    public void walletShowsEveryBalanceAndTheSamsungWallet() {
        Store.User user = walletUser("balances", "2468");
        fund(user, "PIB", "1500");
        fund(user, "PRB", "40");
        fund(user, "PGB", "7");
        fund(user, "AICREDIT", "300");
        fund(user, "KLAY", "12.5");
        fund(user, "BTC", "0.00012345");
        fund(user, "ETH", "2");
        Store.User friend = walletUser("balfriend", null);
        WalletApi.newInvoice(store(), friend, user, friend, new BigDecimal(5), "PIB", "lunch", "invoice", 0);
        // This invoice has an empty title; both invoices count toward the pending number checked
        // as 2.
        WalletApi.newInvoice(store(), friend, user, friend, new BigDecimal(7), "PIB", "", "invoice", 0);
        String samsungAddress = samsungAddress();
        WalletApi.addChainBalance(store(), samsungAddress, "PIB", new BigDecimal("250.5"));
        WalletApi.addChainBalance(store(), samsungAddress, "ETH", new BigDecimal("0.75"));

        // Set before the wallet opens, so the keystore page reads this seed when it loads.
        System.setProperty("scw.seed", SEED);
        try {
            WalletHomeActivity home = openWallet(user);
            idleUntil("the balances", () -> text(R.id.txt_pgb).equals("7"));
            // The summary shortens 1500 to "1.5K", while the wallet page below shows "1,500" in
            // full.
            assertEquals("1.5K", text(R.id.txt_pib));
            assertEquals("40", text(R.id.txt_prb));
            assertEquals("300", text(R.id.txt_aicredit));

            idleUntil("the wallet page", () -> text(R.id.txt_pibValue).equals("1,500"));
            assertEquals("12.5", text(R.id.txt_klayValue));
            assertEquals("0.00012345", text(R.id.txt_btcValue));
            assertEquals("2", text(R.id.txt_ethValue));
            // Two invoices to user are pending, so the pay count shows 2.
            assertEquals("2", text(R.id.txt_payNum));
            click(R.id.txt_btcValue);
            // The detail dialog shows the BTC amount with 18 decimal places, as 0.00012345 padded
            // with zeros.
            assertTrue(dialogTexts().contains("0.000123450000000000 BTC"));
            dialog().dismiss();

            ViewPager2 pager = view(R.id.viewPager);
            // The pager gains its second page only after loading, so the count is awaited before
            // switching to it.
            idleUntil("the Samsung page", () -> pager.getAdapter().getItemCount() == 2);
            pager.setCurrentItem(1, false);
            idleUntil("the Samsung balances", () -> samsungText(home, R.id.txt_pibValue).equals("250.5"));
            assertEquals("0.75", samsungText(home, R.id.txt_ethValue));
            click(samsungView(home, R.id.txt_ethValue));
            assertTrue(dialogTexts().contains(app.getString(R.string.available_eth)));
            assertTrue(dialogTexts().contains("0.750000000000000000 ETH"));
            dialog().dismiss();
            // The app saves the keystore address. The comparison ignores case and the 0x prefix,
            // because Keys.getAddress returns hex without it.
            assertEquals(samsungAddress.toLowerCase(),
                    Utility.getReadPref(app).getStringValue("samsung_eth").toLowerCase().replace("0x", ""));
        } finally {
            System.clearProperty("scw.seed");
        }
    }

    @Test
    public void samsungBalancesComeOnceTheRunOutTokenIsRefreshed() {
        Store.User user = walletUser("samsungexpired", "1357");
        System.setProperty("scw.seed", SEED);
        try {
            WalletHomeActivity home = openWallet(user);
            ViewPager2 pager = view(R.id.viewPager);
            idleUntil("the Samsung page", () -> pager.getAdapter().getItemCount() == 2);
            // An expires_in of 1 second after the epoch makes isLifeToken false, so the second
            // page's request needs a refreshed token before balances can show.
            Utility.getSavedPref(app).saveString("expires_in", "1"); // time passed: the access token ran out
            pager.setCurrentItem(1, false);
            idleUntil("the Samsung balances", () -> !samsungText(home, R.id.txt_pibValue).isEmpty());
        } finally {
            System.clearProperty("scw.seed");
        }
    }

    @Test
    public void samsungKeystoreWithoutAWalletOffersToAddOne() {
        Store.User user = walletUser("nosamsung", "1470");
        // An empty seed leaves the keystore with no wallet.
        System.setProperty("scw.seed", "");
        try {
            WalletHomeActivity home = openWallet(user);
            ViewPager2 pager = view(R.id.viewPager);
            idleUntil("the Samsung page", () -> pager.getAdapter().getItemCount() == 2);
            pager.setCurrentItem(1, false);
            idleUntil("the Samsung page", () -> samsungView(home, R.id.txt_addSamsungWallet).getVisibility() == View.VISIBLE);
            // Without a wallet the balance is GONE and withdraw is INVISIBLE, while the add button
            // is VISIBLE.
            assertEquals(View.GONE, samsungView(home, R.id.txt_pibValue).getVisibility());
            assertEquals(View.INVISIBLE, samsungView(home, R.id.txt_withdraw).getVisibility());
        } finally {
            System.clearProperty("scw.seed");
        }
    }

    @Test
    public void leavingTheWalletReleasesTheSamsungService() {
        Store.User user = walletUser("leaver", "1590");
        openWallet(user);
        // Opening the wallet binds exactly one service, and going back must unbind it.
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        back();
        assertEquals(0, shadowOf(app).getBoundServiceConnections().size());
    }

    /** The ETH address of m/44'/60'/0'/0/0 of the seed (hex, no 0x): what the keystore gives the app. */
    private static String samsungAddress() {
        // Turns the hex text into bytes, two characters per byte.
        byte[] seed = new byte[SEED.length() / 2];
        for (int i = 0; i < seed.length; i++) seed[i] = (byte) Integer.parseInt(SEED.substring(2 * i, 2 * i + 2), 16);
        int hard = Bip32ECKeyPair.HARDENED_BIT;
        // The path 44'/60'/0'/0/0 hardens its first three levels by OR-ing in HARDENED_BIT.
        Bip32ECKeyPair key = Bip32ECKeyPair.deriveKeyPair(Bip32ECKeyPair.generateKeyPair(seed), new int[]{44 | hard, 60 | hard, hard, 0, 0});
        return Keys.getAddress(key.getPublicKey());
    }

    /**
     * Searches the activity's fragments for the second wallet page that has a view; fails if that
     * page has not been created.
     */
    private static View samsungView(WalletHomeActivity home, int id) {
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof WalletSamsungFragment && fragment.getView() != null) return fragment.getView().findViewById(id);
        }
        throw new AssertionError("no Samsung wallet page");
    }

    /**
     * The id must name a TextView on that page, or the cast fails.
     */
    private static String samsungText(WalletHomeActivity home, int id) {
        return ((TextView) samsungView(home, id)).getText().toString();
    }
}
