/*
 * Seeds a user's wallet history on the server, then walks the coin tabs of the activity screen.
 * The history is one PIB transfer, one PRB brush reward and three open PIB invoices. tapTab picks
 * a tab by its position out of five, and each tap sends a page request filtered by coin_type,
 * which awaitRequest finds in the server's log. The first test also answers invoices from their
 * rows, rejecting one and paying another with the PIN, then checks the store, the balance and the
 * row. The second test holds the store's lock so the first tab's page comes back late.
 */
package com.star.pibbledev.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.star.pibbledev.R;
import com.star.pibbledev.wallet.D_payBil.WalletPayActivity;
import com.star.pibbledev.wallet.F_activity.WalletActivityActivity;

import org.junit.Test;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.List;

import stubserver.Json;
import stubserver.Store;
import stubserver.WalletApi;

/** The wallet's activity by coin: brush rewards, PIB transfers and requests (answered from the list), no ETH yet. */
public class WalletActivityTest extends WalletJobTest {

    @Test
    public void activityIsListedByCoinAndOpenRequestsAreAnswered() {
        Store.User user = walletUser("activity", "3434");
        Store.User friend = walletUser("actfriend", null);
        fund(user, "PIB", "50");
        // 12 PIB leave the funded 50, so 38 remain before any invoice is paid.
        WalletApi.pay(store(), user, friend, "PIB", new BigDecimal(12), "internal", Json.obj("type", "transfer"));
        WalletApi.record(store(), user, "PRB", Json.obj("entity_type", "reward", "type", "reward_brush",
                "title", "Daily brush", "value", "15", "coin", Json.obj("symbol", "PRB"), "status", "completed"));
        // taxi and cake are requests to user, listed as -8 and -4 PIB; lunch is user's own request
        // to friend, listed as +5 PIB.
        WalletApi.Invoice taxi = WalletApi.newInvoice(store(), friend, user, friend, new BigDecimal(8), "PIB", "taxi", "invoice", 0);
        WalletApi.Invoice cake = WalletApi.newInvoice(store(), friend, user, friend, new BigDecimal(4), "PIB", "cake", "invoice", 0);
        WalletApi.newInvoice(store(), user, friend, user, new BigDecimal(5), "PIB", "lunch", "invoice", 0);

        openWallet(user);
        click(R.id.txt_activity);
        follow(WalletActivityActivity.class);
        // The first tab shows the brush reward and none of the PIB invoices.
        idleUntil("the brush rows", () -> texts(view(R.id.recyclerview)).contains("Daily brush"));
        assertTrue(texts(view(R.id.recyclerview)).contains("+15 PRB"));
        assertFalse(texts(view(R.id.recyclerview)).contains("taxi"));

        int logged = server.log().size();
        // Position 2 of 5 is the PIB tab, as the request it sends shows.
        tapTab(R.id.tab_bar, 2, 5);
        awaitRequest(logged, "/account/wallet/activity?page=2&per_page=15&coin_type=PIB");
        idleUntil("the PIB rows", () -> texts(view(R.id.recyclerview)).contains("taxi"));
        List<String> rows = texts(view(R.id.recyclerview));
        assertTrue(rows.toString(), rows.containsAll(List.of("-12 PIB", "-8 PIB", "+5 PIB")));
        assertTrue(rows.contains("@" + friend.username));
        assertFalse(rows.contains("Daily brush"));

        // Rejecting cake needs no PIN, and the store's status for it becomes REJECTED.
        click(buttonInRow(R.id.recyclerview, "cake", R.id.btn_cancel));
        idleUntil("the rejected row", () -> texts(view(R.id.recyclerview)).contains(WalletApi.REJECTED));
        assertEquals(WalletApi.REJECTED, status(cake));

        // Paying taxi asks for the PIN; 38 PIB less 8 leaves the 30 checked below.
        click(buttonInRow(R.id.recyclerview, "taxi", R.id.btn_confirm));
        confirmWithPin("3434");
        assertEquals(WalletApi.ACCEPTED, status(taxi));
        assertAmount("30", balance(user, "PIB"));
        assertTrue(texts(view(R.id.recyclerview)).contains(WalletApi.ACCEPTED));
        // A second of looper time lets the row finish updating before its action buttons are
        // checked as gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, buttonInRow(R.id.recyclerview, "taxi", R.id.linear_action).getVisibility());

        // Position 3 is the ETH tab, which has no activity and shows the empty text.
        tapTab(R.id.tab_bar, 3, 5);
        idleUntil("the empty ETH list", () -> view(R.id.linear_empty).getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.no_eth_activity), text(R.id.txt_empty));

        // The payment was taken note of here: the payment requests screen has nothing to report.
        back();
        click(R.id.txt_pay);
        follow(WalletPayActivity.class);
        // settle lets the pay screen load and show any dialog before the check.
        settle(300);
        assertFalse(dialog() != null && dialogTexts().contains(app.getString(R.string.paid_successfully)));
    }

    @Test
    public void aLatePageOfTheTabLeftStaysOutOfTheNewTab() {
        Store.User user = walletUser("tabs", "3434");
        Store.User friend = walletUser("tabfriend", null);
        fund(user, "PIB", "20");
        WalletApi.pay(store(), user, friend, "PIB", new BigDecimal(7), "internal", Json.obj("type", "transfer"));
        WalletApi.record(store(), user, "PRB", Json.obj("entity_type", "reward", "type", "reward_brush",
                "title", "Morning brush", "value", "3", "coin", Json.obj("symbol", "PRB"), "status", "completed"));

        openWallet(user);
        click(R.id.txt_activity);
        int logged = server.log().size();
        // Holding the store's lock delays the first tab's page until after the PIB tab is tapped.
        synchronized (store()) { // the brush page is still on its way when the PIB tab is tapped
            follow(WalletActivityActivity.class);
            tapTab(R.id.tab_bar, 2, 5);
        }
        // Once the lock is released both pages are answered. The list must show the PIB row and
        // not the brush row from the tab that was left.
        awaitRequest(logged, "coin_type=PIB");
        List<String> rows = texts(view(R.id.recyclerview));
        assertTrue(rows.toString(), rows.contains("-7 PIB"));
        assertFalse(rows.toString(), rows.contains("Morning brush"));
    }
}
