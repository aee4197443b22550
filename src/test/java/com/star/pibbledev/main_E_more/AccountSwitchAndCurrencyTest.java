/*
 * Robolectric tests for merging into another account and for the wallet's display currency, each
 * signed in through openSettings with its own tag. The merge tests check the dialogs, the toasts
 * and the server's mergeRequests map, which links the requesting user's id to the target's id.
 * They also use the request log to show that input rejected locally never reaches the server. The
 * currency test checks the highlighted row colour, the saved user field and the local preference,
 * in that order.
 */
package com.star.pibbledev.main_E_more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.star.pibbledev.R;
import com.star.pibbledev.main_E_more.setting.D_wallet.SettingWalletActivity;
import com.star.pibbledev.main_E_more.setting.D_wallet.SettingWalletCurrencyActivity;
import com.star.pibbledev.main_E_more.setting.E_account.SettingAccountHomeActivity;
import com.star.pibbledev.main_E_more.setting.E_account.switchingAccount.SettingSwitchingAccountActivity;
import com.star.pibbledev.services.global.Utility;

import org.junit.Test;

import stubserver.SettingsApi;
import stubserver.Store;

/** Merge (switch) accounts; the wallet's display currency. */
public class AccountSwitchAndCurrencyTest extends SettingsTestBase {

    /**
     * Expects the settings home to be on top, as openSettings leaves it.
     */
    private void openSwitching() {
        click(R.id.relative_account);
        follow(SettingAccountHomeActivity.class);
        click(R.id.relative_switchingAccounts);
        follow(SettingSwitchingAccountActivity.class);
    }

    @Test
    public void askToSwitchToAnotherAccount() {
        Store.User me = openSettings("switch");
        Store.User other = someone("other");
        openSwitching();

        type(R.id.edt_email, other.email);
        click(R.id.btn_switching);
        awaitDialog("Check your email");
        assertTrue(dialogTexts().contains("We sent a confirmation code to " + other.email + ". Enter it in that account to switch."));
        // The request is stored under my id and points at the other account's id.
        assertEquals(Integer.valueOf(other.id), SettingsApi.state(store()).mergeRequests.get(me.id));
        // A confirmation code went to the other account's address, not to mine.
        assertTrue(server.lastCode(other.email) != null);

        clickInDialog(app.getString(R.string.ok));
        dropFinished();
        top(SettingAccountHomeActivity.class);
    }

    @Test
    public void theEmailIsCheckedBeforeAndOnTheServer() {
        Store.User me = openSettings("switchbad");
        openSwitching();

        click(R.id.btn_switching);
        // An empty field is rejected with a toast before any request is made.
        assertEquals(app.getString(R.string.msg_empty_email), lastToast());
        type(R.id.edt_email, "someone.example.com");
        click(R.id.btn_switching);
        assertEquals(app.getString(R.string.msg_wrong_emailformat), lastToast());
        // Neither the empty nor the malformed address reached the merge endpoint.
        assertFalse(logged("/account/auth/merge-account"));

        // An address built from my own id that no account uses, so the server answers that nobody
        // is registered with it.
        type(R.id.edt_email, "nobody-" + me.id + "@example.com");
        click(R.id.btn_switching);
        awaitDialog("No account is registered with this email.");
        // After that refusal the screen clears the field.
        assertEquals("", text(R.id.edt_email));

        type(R.id.edt_email, me.email);
        click(R.id.btn_switching);
        awaitDialog("You are signed in with this account.");
        // Naming my own account stores no merge request and keeps the screen open.
        assertNull(SettingsApi.state(store()).mergeRequests.get(me.id));
        top(SettingSwitchingAccountActivity.class);
    }

    @Test
    public void setTheDisplayCurrency() {
        Store.User me = openSettings("currency");
        click(R.id.relative_wallet);
        follow(SettingWalletActivity.class);
        assertEquals("KRW", text(R.id.txt_currency));

        click(R.id.relative_currency);
        follow(SettingWalletCurrencyActivity.class);
        int main = app.getColor(R.color.colorMain);
        // The current currency, KRW, is the one drawn in the main colour.
        assertEquals(main, ((TextView) row(R.id.recyclerview, "KRW").findViewById(R.id.txt_currency)).getCurrentTextColor());

        click(row(R.id.recyclerview, "USD"));
        // The server save is awaited first; the highlight follows once the list redraws.
        idleUntil("USD saved", () -> "USD".equals(me.currency));
        idleUntil("USD highlighted", () ->
                ((TextView) row(R.id.recyclerview, "USD").findViewById(R.id.txt_currency)).getCurrentTextColor() == main);
        // Only one row is highlighted: KRW loses the main colour.
        assertFalse(((TextView) row(R.id.recyclerview, "KRW").findViewById(R.id.txt_currency)).getCurrentTextColor() == main);
        assertEquals("USD", Utility.getReadPref(app).getStringValue("currency"));

        back();
        top(SettingWalletActivity.class);
        // Going back, the wallet screen shows the new currency without a reload step in the test.
        assertEquals("USD", text(R.id.txt_currency));
    }
}
