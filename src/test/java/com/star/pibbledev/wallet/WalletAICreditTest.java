/*
 * Opens the AI credit store from the wallet, waits for its product list and taps one product row.
 * The test passes only if nothing follows the tap: no activity is started, no /account/ request
 * reaches the server, and the AICREDIT balance stays at the funded 10.
 */
package com.star.pibbledev.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.star.pibbledev.R;
import com.star.pibbledev.wallet.J_BuyAICredit.WalletBuyAICreditActivity;

import org.junit.Test;

import java.util.List;

import stubserver.Store;

/**
 * The AI credit store lists its three products; the app has no billing library, so choosing one buys nothing
 * (no payment screen, no request, no credit).
 */
public class WalletAICreditTest extends WalletJobTest {

    @Test
    public void productsAreListedButNothingIsBought() {
        Store.User user = walletUser("aicredit", "6767");
        fund(user, "AICREDIT", "10");

        openWallet(user);
        click(R.id.txt_buyAICredit);
        follow(WalletBuyAICreditActivity.class);
        // The list fills only after its data arrives, so the test waits for the largest product
        // before reading the others.
        idleUntil("the products", () -> texts(view(R.id.recyclerview)).contains("20000 AICREDIT"));
        List<String> shown = texts(view(R.id.recyclerview));
        assertTrue(shown.contains("1500 AICREDIT"));
        assertTrue(shown.contains("1,400원"));
        assertTrue(shown.contains("9000 AICREDIT"));

        // The log size before the tap marks where any requests from the tap would begin.
        int requests = server.log().size();
        click(buttonInRow(R.id.recyclerview, "9000 AICREDIT", R.id.linear_content));
        // settle gives delayed work time to run before the test checks that nothing happened.
        settle(300);
        assertNull(shadowOf(app).peekNextStartedActivity());
        List<String> log = server.log();
        assertTrue(log.subList(requests, log.size()).stream().noneMatch(l -> l.contains("/account/")));
        assertAmount("10", balance(user, "AICREDIT"));
    }
}
