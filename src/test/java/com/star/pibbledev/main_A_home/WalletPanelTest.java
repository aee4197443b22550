/*
 * Checks the wallet panel that the home feed's wallet button toggles: when it opens, the panel
 * loads the day's brush count against the limit and the account's balances from the stub server.
 * Each test seeds the store, opens the feed as that user, then taps relative_wallet; one tap opens
 * the panel and the next one closes it.
 */
package com.star.pibbledev.main_A_home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.star.pibbledev.R;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.wallet.H_PinCode.WalletPinCodeRegisterActivity;

import org.junit.Test;

import java.awt.Color;
import java.math.BigDecimal;

import stubserver.FeedApi;
import stubserver.Store;

/** The top wallet panel shows today's brushes against the daily limit and the balances. */
public class WalletPanelTest extends FeedTestBase {

    @Test
    public void thePanelShowsTodaysBrushesAndTheBalances() {
        Store.User me = user("holder", 150);
        me.balances.put("PIB", new BigDecimal("1234.5"));
        me.balances.put("PRB", new BigDecimal("40"));
        me.balances.put("ETH", new BigDecimal("0.25"));
        me.balances.put("BTC", new BigDecimal("0.00012345"));
        Store.User author = user("artist", 0);
        // two brushes given earlier today
        FeedApi.brushPost(store(), me, photoPost(author, "morning", Color.PINK), 20);
        FeedApi.brushPost(store(), me, photoPost(author, "noon", Color.MAGENTA), 30);

        openFeed(me);
        click(R.id.relative_wallet);
        // The balances arrive asynchronously, so the test waits until the PIB field is filled
        // before reading any field.
        idleUntil("the balances", () -> text(R.id.txt_pib).length() > 0);

        assertEquals(View.VISIBLE, view(R.id.linear_topWallet).getVisibility());
        // Shown as count/limit: two brushes against a limit of 10.
        assertEquals("2/10", text(R.id.txt_upvote));
        // Balances show grouping separators and no trailing zeros: 1234.5 reads 1,234.5.
        assertEquals("1,234.5", text(R.id.txt_pib));
        assertEquals("40", text(R.id.txt_prb));
        // PGB is never set in this test, yet the panel shows 100, and the same value is kept in
        // preferences below.
        assertEquals("100", text(R.id.txt_pgb));
        assertEquals("0.25", text(R.id.txt_eth));
        assertEquals("0.00012345", text(R.id.txt_btc));
        assertEquals("100", Utility.getReadPref(app).getStringValue("value_pgb"));
        // The limits request and the balance request must both have been answered with 200.
        assertTrue(logged("GET /account/profile/up-vote-limits -> 200") && logged("GET /account/wallet/balance -> 200"));

        // a second tap closes the panel; its wallet button opens the wallet's PIN screen
        click(R.id.relative_wallet);
        assertEquals(View.GONE, view(R.id.linear_topWallet).getVisibility());
        // Reopens the panel so its wallet button is on screen to be tapped.
        click(R.id.relative_wallet);
        click(R.id.btn_Wallet);
        follow(WalletPinCodeRegisterActivity.class);
    }

    @Test
    public void anAccountWithoutABitcoinBalanceSeesTheOthers() {
        Store.User me = user("saver", 20);
        // With no BTC entry on the account, the field reads 0 rather than staying empty.
        me.balances.remove("BTC");
        me.balances.put("ETH", new BigDecimal("1.5"));
        photoPost(user("potter", 0), "vase", Color.ORANGE);

        openFeed(me);
        click(R.id.relative_wallet);
        idleUntil("the balances", () -> text(R.id.txt_eth).length() > 0);
        assertEquals("1.5", text(R.id.txt_eth));
        assertEquals("0", text(R.id.txt_btc));
    }

    @Test
    public void thePanelOpensAgainAfterAnotherTabWasShown() {
        Store.User me = user("wanderer", 30);
        photoPost(user("hiker", 0), "summit", Color.WHITE);
        openFeed(me);
        click(R.id.relative_wallet);
        // No brushes yet, so the limits read 0/10.
        idleUntil("the limits", () -> text(R.id.txt_upvote).equals("0/10"));

        // another tab while the panel is open, then home again
        click(R.id.img_tab_discover);
        settle(300);
        click(R.id.img_tab_home);
        // The home fragment is looked up again from the dashboard after the tab switch instead of
        // reusing an earlier reference.
        HomeMainFeedFragment home = home((com.star.pibbledev.dashboard.DashboardActivity) top());
        idleUntil("the home feed again", () -> home.getView() != null && !home.aryPosts.isEmpty());
        // Going to another tab and back leaves the panel closed.
        assertEquals(View.GONE, view(R.id.linear_topWallet).getVisibility());
        // Counts the limits requests made so far; reopening the panel must bring that count up by
        // exactly one.
        long limits = countLogged("GET /account/profile/up-vote-limits -> 200");
        click(R.id.relative_wallet);
        assertEquals(View.VISIBLE, view(R.id.linear_topWallet).getVisibility());
        idleUntil("the limits again", () -> countLogged("GET /account/profile/up-vote-limits -> 200") == limits + 1);
    }
}
