/*
 * Works the payment requests the stub store holds for the user through the pay screen. The cases
 * are rejecting one, paying one with the PIN, and one above the balance that must fail without
 * moving money. Invoices are created straight in the store with WalletApi.newInvoice before the
 * screen opens. Where the first two tests use awaitRequest, it waits for the second-page request
 * so a list answer is not taken for an action's answer. Each action is checked both on screen and
 * in the store's invoice status and balances.
 */
package com.star.pibbledev.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.star.pibbledev.R;
import com.star.pibbledev.wallet.D_payBil.WalletPayActivity;
import com.star.pibbledev.wallet.H_PinCode.WalletPinCodeRegisterActivity;

import org.junit.Test;

import java.math.BigDecimal;

import stubserver.Store;
import stubserver.WalletApi;

/** The payment requests sent to the user: pay one (with the PIN), turn one down; a request above the balance fails. */
public class WalletPayTest extends WalletJobTest {

    @Test
    public void requestsArePaidOrTurnedDown() {
        Store.User user = walletUser("payer", "1212");
        Store.User baker = walletUser("baker", null);
        Store.User tailor = walletUser("tailor", null);
        Store.User jeweller = walletUser("jeweller", null);
        fund(user, "PIB", "100");
        // The user holds 100 PIB: bread at 30 and the suit at 45 fit, and the ring at 500 does
        // not.
        WalletApi.Invoice bread = WalletApi.newInvoice(store(), baker, user, baker, new BigDecimal(30), "PIB", "bread", "invoice", 0);
        WalletApi.Invoice suit = WalletApi.newInvoice(store(), tailor, user, tailor, new BigDecimal(45), "PIB", "suit", "invoice", 0);
        WalletApi.Invoice ring = WalletApi.newInvoice(store(), jeweller, user, jeweller, new BigDecimal(500), "PIB", "ring", "invoice", 0);

        openWallet(user);
        // The log's length before opening the screen marks where awaitRequest starts looking.
        int logged = server.log().size();
        click(R.id.txt_pay);
        follow(WalletPayActivity.class);
        awaitRequest(logged, "/account/wallet/invoice?page=2");
        idleUntil("the requests", () -> texts(view(R.id.recyclerview)).contains("bread"));
        assertEquals("100", text(R.id.txt_pib));
        // Each row names the requester as the payment request text followed by @username, and
        // shows the amount with its unit.
        assertTrue(texts(view(R.id.recyclerview)).contains(app.getString(R.string.payment_request) + " @" + tailor.username));
        assertTrue(texts(view(R.id.recyclerview)).contains("45 PIB"));

        click(buttonInRow(R.id.recyclerview, "suit", R.id.btn_cancel));
        idleUntil("the row to go", () -> !texts(view(R.id.recyclerview)).contains("suit"));
        assertEquals(WalletApi.REJECTED, status(suit));

        click(buttonInRow(R.id.recyclerview, "bread", R.id.btn_confirm));
        confirmWithPin("1212");
        assertTrue(dialogTexts().contains(app.getString(R.string.paid_successfully)));
        clickInDialog(app.getString(R.string.ok));
        assertFalse(texts(view(R.id.recyclerview)).contains("bread"));
        assertEquals(WalletApi.ACCEPTED, status(bread));
        // Paying for bread moves 30 PIB, leaving 100 - 30 = 70 for the payer and 30 for the baker,
        // who started with none.
        assertAmount("70", balance(user, "PIB"));
        assertAmount("30", balance(baker, "PIB"));

        click(buttonInRow(R.id.recyclerview, "ring", R.id.btn_confirm));
        // The PIN is entered directly rather than with confirmWithPin, which would wait for the
        // PIN screen to finish; here the error dialog is awaited instead.
        follow(WalletPinCodeRegisterActivity.class);
        enterPin("1212");
        awaitDialog("Insufficient PIB balance.");
        // The failed payment leaves the ring REQUESTED and the balance at 70.
        assertEquals(WalletApi.REQUESTED, status(ring));
        assertAmount("70", balance(user, "PIB"));
    }

    @Test
    public void aRequestShowsItsFractionAndTurningDownTheLastOneLeavesTheEmptyList() {
        Store.User user = walletUser("payer", "1212");
        Store.User florist = walletUser("florist", null);
        // An amount of 2.5 checks that the fraction is shown rather than rounded to a whole PIB.
        WalletApi.newInvoice(store(), florist, user, florist, new BigDecimal("2.5"), "PIB", "tulips", "invoice", 0);

        openWallet(user);
        int logged = server.log().size();
        click(R.id.txt_pay);
        follow(WalletPayActivity.class);
        awaitRequest(logged, "/account/wallet/invoice?page=2");
        idleUntil("the request", () -> texts(view(R.id.recyclerview)).contains("tulips"));
        assertTrue(texts(view(R.id.recyclerview)).contains("2.5 PIB"));

        click(buttonInRow(R.id.recyclerview, "tulips", R.id.btn_cancel));
        idleUntil("the empty list", () -> view(R.id.linear_empty).getVisibility() == View.VISIBLE);
        // Rejecting the last request swaps the list for the empty view, with the RecyclerView set
        // INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, view(R.id.recyclerview).getVisibility());
    }

    @Test
    public void aRequestTurnedDownWhileTheNextPageLoadsKeepsThatPage() {
        Store.User user = walletUser("payer", "1212");
        Store.User grocer = walletUser("grocer", null);
        WalletApi.Invoice third = null;
        // The 17 invoices fill one page of 15 rows and two rows on the next; bill 3 is kept so its
        // status can be checked later.
        for (int i = 1; i <= 17; i++) {
            WalletApi.Invoice bill = WalletApi.newInvoice(store(), grocer, user, grocer, new BigDecimal(i), "PIB", "bill " + i, "invoice", 0);
            if (i == 3) third = bill;
        }

        openWallet(user);
        click(R.id.txt_pay);
        follow(WalletPayActivity.class);
        idleUntil("the first page", () -> texts(view(R.id.recyclerview)).contains("bill 17"));
        quiet();
        RecyclerView list = view(R.id.recyclerview);
        // Only the first page is loaded: it holds 15 rows including bill 17, so bill 1 can only
        // come from the second page.
        assertEquals(15, list.getAdapter().getItemCount());
        synchronized (store()) { // the next page is still on its way when a request is turned down
            // Scrolling to the last of the 15 rows asks for the next page while the test holds the
            // store's lock, and bill 3 is turned down before that page is in.
            list.scrollToPosition(14);
            settle(100);
            click(buttonInRow(R.id.recyclerview, "bill 3", R.id.btn_cancel));
            settle(100);
        }
        quiet();
        assertEquals(WalletApi.REJECTED, status(third));
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        settle(100);
        // The second page must still be added after the rejection, so bill 1 is listed and bill 3
        // is not.
        assertTrue(texts(list).contains("bill 1"));
        assertFalse(texts(list).contains("bill 3"));
    }
}
