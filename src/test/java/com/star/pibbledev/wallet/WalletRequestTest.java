/*
 * Drives the wallet's payment-request flow through the app's screens and checks the results in the
 * stub server's store. Each test builds its users and balances first, then calls openRequest to
 * reach the amount screen, types an amount and moves to the screen where a friend is chosen.
 * Before a click that loads the friends list, the server log's size is saved and handed to
 * awaitRequest together with the second friends page, so rows are only tapped once that request
 * has been logged. The store's invoices are read at the end to check what the app sent.
 */
package com.star.pibbledev.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ContextWrapper;

import com.star.pibbledev.R;
import com.star.pibbledev.services.global.StringFormatter;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.wallet.A_wallet_main.WalletHomeActivity;
import com.star.pibbledev.wallet.B_deposit.WalletDepositActivity;
import com.star.pibbledev.wallet.B_deposit.request.WalletDepositRequestAmountActivity;
import com.star.pibbledev.wallet.B_deposit.request.WalletDepositRequestToActivity;
import com.star.pibbledev.wallet.H_PinCode.WalletPinCodeRegisterActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.util.List;

import stubserver.Store;
import stubserver.WalletApi;

/** Ask a friend for a payment: an amount (shown in the user's currency too), then the friend. */
public class WalletRequestTest extends WalletJobTest {

    @Test
    public void paymentIsRequestedFromAFriend() {
        // Only the requester is given a PIN; the other three users only appear as friends or as a
        // payee.
        Store.User user = walletUser("request", "8080");
        Store.User first = walletUser("reqfirst", null);
        Store.User second = walletUser("reqsecond", null);
        Store.User paidBefore = walletUser("reqrecent", null);
        befriend(user, first);
        befriend(user, second);
        fund(user, "PIB", "10");
        // This user is paid directly through the stub API and is never befriended, so later only
        // the Recent tab should list them, and the friends should not appear there.
        WalletApi.pay(store(), user, paidBefore, "PIB", new BigDecimal(3), "internal", stubserver.Json.obj("type", "transfer"));

        openRequest(user);
        assertEquals("PIB", text(R.id.txt_unit));
        assertEquals("KRW", text(R.id.txt_changedUnit));
        // An amount of zero keeps Next disabled.
        type(R.id.edt_edit, "0");
        assertFalse(view(R.id.btn_next).isEnabled());
        type(R.id.edt_edit, "20");
        // The expected converted text uses the PIB price divided by the KRW price, kept to 16
        // digits by DECIMAL64, then multiplied as a float and passed through the same pattern.
        // With a rate of 1.62, for example, 20 × 1.62 = 32.4 is shown as "32.4".
        BigDecimal rate = WalletApi.wallet(store()).prices.get("PIB")
                .divide(WalletApi.wallet(store()).prices.get("KRW"), java.math.MathContext.DECIMAL64);
        assertEquals(StringFormatter.formatDouble(20 * rate.floatValue(), "#,###,###.#"), text(R.id.txt_changedValue));
        // The log size is taken before the click so that awaitRequest can match the friends
        // request the next screen makes.
        int logged = server.log().size();
        click(R.id.btn_next);

        follow(WalletDepositRequestToActivity.class);
        awaitRequest(logged, "/user/me/friends?page=2");
        assertEquals("20", text(R.id.txt_value));
        assertEquals("PIB", text(R.id.txt_unit));
        // Both friends are tapped, but the invoice below goes to the second, so a later tap
        // replaces the earlier choice.
        clickRow(R.id.recyclerview, first.username);
        clickRow(R.id.recyclerview, second.username);
        type(R.id.edt_message, "concert tickets");
        click(R.id.linear_send);
        awaitDialog(app.getString(R.string.successfully_requested));

        List<WalletApi.Invoice> invoices = WalletApi.invoices(store());
        // The newest invoice is the last one in the list.
        WalletApi.Invoice invoice = invoices.get(invoices.size() - 1);
        assertEquals(user.id, invoice.fromUserId);
        assertEquals(second.id, invoice.toUserId);
        assertAmount("20", invoice.value);
        assertEquals("PIB", invoice.symbol);
        assertEquals("concert tickets", invoice.description);
        assertEquals(WalletApi.REQUESTED, status(invoice));

        // The Recent tab lists the users this user sent coins to.
        tapTab(R.id.tab_bar, 1, 2);
        clickRow(R.id.recyclerview, paidBefore.username);
        assertTrue(texts(view(R.id.recyclerview)).contains(paidBefore.username));
        assertFalse(texts(view(R.id.recyclerview)).contains(first.username));

        // The success dialog is still open after the Recent tab checks, and OK leads back to the
        // wallet home.
        clickInDialog(app.getString(R.string.ok));
        follow(WalletHomeActivity.class);
    }

    @Test
    public void aRequestBelowOneWholeCoinIsShownAndSentAsTyped() {
        Store.User user = walletUser("reqsmall", "9090");
        Store.User friend = walletUser("reqsmallfriend", null);
        befriend(user, friend);

        openRequest(user);
        // An amount below one coin must reach the next screen and the invoice unchanged, not
        // rounded.
        type(R.id.edt_edit, "0.25");
        int logged = server.log().size();
        click(R.id.btn_next);
        follow(WalletDepositRequestToActivity.class);
        awaitRequest(logged, "/user/me/friends?page=2");
        assertEquals("0.25", text(R.id.txt_value));
        clickRow(R.id.recyclerview, friend.username);
        click(R.id.linear_send);
        awaitDialog(app.getString(R.string.successfully_requested));
        List<WalletApi.Invoice> invoices = WalletApi.invoices(store());
        assertEquals(friend.id, invoices.get(invoices.size() - 1).toUserId);
        assertAmount("0.25", invoices.get(invoices.size() - 1).value);
    }

    @Test
    public void anAmountTypedAgainAfterClearingCanBeSent() {
        Store.User user = walletUser("reqretype", "7171");
        openRequest(user);
        type(R.id.edt_edit, "20");
        // The converted value is saved so that retyping the same amount can be compared against
        // it.
        String converted = text(R.id.txt_changedValue);
        // Clearing the field disables Next again.
        type(R.id.edt_edit, "");
        assertFalse(view(R.id.btn_next).isEnabled());

        type(R.id.edt_edit, "20");
        assertTrue(view(R.id.btn_next).isEnabled());
        // After the field is cleared and refilled, the conversion gives the same text as the first
        // time.
        assertEquals(converted, text(R.id.txt_changedValue));
    }

    @Test
    public void sendingAfterTheSessionRanOutLeavesNoProgressShowing() {
        Store.User user = walletUser("reqexpired", "7272");
        Store.User friend = walletUser("reqexpiredfriend", null);
        befriend(user, friend);

        openRequest(user);
        type(R.id.edt_edit, "5");
        int logged = server.log().size();
        click(R.id.btn_next);
        WalletDepositRequestToActivity requestTo = follow(WalletDepositRequestToActivity.class);
        awaitRequest(logged, "/user/me/friends?page=2");
        clickRow(R.id.recyclerview, friend.username);
        Utility.getSavedPref(app).saveString("expires_in", "1"); // time passed: the access token ran out
        click(R.id.linear_send);
        // Sending with an expired token leads to the PIN screen.
        follow(WalletPinCodeRegisterActivity.class);
        // The request screen's progress is gone, so it can be used again after the PIN.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            // Only dialogs whose base context is the request screen are checked. A dialog's
            // context wraps its activity, which is why the cast to ContextWrapper and
            // getBaseContext are needed. Dialogs from other screens are ignored.
            if (((ContextWrapper) shown.getContext()).getBaseContext() == requestTo) assertFalse(shown.isShowing());
        }
    }

    /** Wallet, Deposit, PIB on Klaytn, Request: the amount screen. */
    private void openRequest(Store.User user) {
        openWallet(user);
        click(R.id.txt_deposit);
        follow(WalletDepositActivity.class);
        click(R.id.img_changeWallet);
        click(R.id.linear_klaytn);
        click(R.id.btn_request);
        follow(WalletDepositRequestAmountActivity.class);
        settle(300);
    }
}
