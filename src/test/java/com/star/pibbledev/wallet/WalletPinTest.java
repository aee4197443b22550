/*
 * Checks the PIN screen that stands before the wallet. It covers registering a first PIN, which
 * must be entered twice alike, and checking an existing PIN against the server. It also covers
 * sending an unverified phone to verification and locking after too many wrong reset codes. Each
 * test starts from openPinScreen with its own user and reads the outcome from the screen text, the
 * server log, the store's PIN or the next activity.
 */
package com.star.pibbledev.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.star.pibbledev.R;
import com.star.pibbledev.wallet.A_wallet_main.WalletHomeActivity;
import com.star.pibbledev.wallet.H_PinCode.WalletPinCodeRegisterActivity;

import com.star.pibbledev.dashboard.DashboardActivity;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.wallet.H_PinCode.WalletPinCodeResetConfirmActivity;

import org.junit.Test;

import java.util.TimeZone;

import stubserver.Store;

/** Into the wallet through the PIN screen: a first PIN (entered twice), then the check. */
public class WalletPinTest extends WalletJobTest {

    @Test
    public void firstPinIsRegisteredAndOpensTheWallet() {
        Store.User user = walletUser("pinnew", null);
        fund(user, "PIB", "1500");
        fund(user, "AICREDIT", "300");

        WalletPinCodeRegisterActivity pin = openPinScreen(user);
        // Without a PIN, the screen asks the user to register one and then to confirm it.
        assertEquals(app.getString(R.string.register_pinCode), text(R.id.txt_content));
        enterPin("4071");
        assertEquals(app.getString(R.string.confirm_new_pin), text(R.id.txt_content));
        // The log's length before the second entry lets awaitRequest find the balance request that
        // follows.
        int logged = server.log().size();
        enterPin("4071");

        WalletHomeActivity home = follow(WalletHomeActivity.class);
        awaitRequest(logged, "GET /account/wallet/balance -> 200");
        assertEquals("4071", pin(user));
        // 1500 PIB is shown shortened as 1.5K, while 300 AICREDIT is shown as is.
        assertEquals("1.5K", text(R.id.txt_pib));
        assertEquals("300", text(R.id.txt_aicredit));
    }

    @Test
    public void pinIsCheckedBeforeTheWalletOpens() {
        Store.User user = walletUser("pincheck", "2580");

        WalletPinCodeRegisterActivity pin = openPinScreen(user);
        assertEquals(app.getString(R.string.uplock_with_pin), text(R.id.txt_content));
        enterPin("2589");
        // A wrong PIN gives an error dialog and leaves the PIN screen open; the server answered
        // that check with 400.
        awaitDialog("The PIN code is incorrect.");
        clickInDialog(app.getString(R.string.ok));
        assertFalse(pin.isFinishing());

        enterPin("2580");
        follow(WalletHomeActivity.class);
        assertTrue(server.log().stream().anyMatch(l -> l.contains("POST /account/wallet/pin-code -> 400")));
    }

    @Test
    public void secondEntryOfANewPinMustMatch() {
        Store.User user = walletUser("pinmismatch", null);

        WalletPinCodeRegisterActivity pin = openPinScreen(user);
        enterPin("1234");
        enterPin("1243");
        // settle gives the screen time to react to the mismatch; it must stay on the confirm
        // prompt, and the store must keep no PIN.
        settle(300);

        assertEquals(app.getString(R.string.confirm_new_pin), text(R.id.txt_content));
        assertFalse(pin.isFinishing());
        assertNull(pin(user));
    }

    @Test
    public void anUnverifiedPhoneIsSentToVerification() {
        Store.User user = walletUser("pinphone", "1111");
        synchronized (store()) {
            // The phone is marked unverified after the user is made, under the store's lock.
            user.phoneVerified = false;
        }

        openPinScreen(user);
        awaitDialog(app.getString(R.string.phone_verify_message));
        clickInDialog(app.getString(R.string.ok));
        // After OK, the next activity started is phone verification.
        assertEquals(com.star.pibbledev.services.verify.VerifyPhoneActivity.class, follow().getClass());
    }

    /** Five wrong reset codes lock the wallet for five minutes (on a phone whose clock is not on GMT). */
    @Test
    public void fiveWrongResetCodesLockTheWallet() {
        // The default time zone is changed for this test and restored in finally, so later tests
        // run in the zone they had before.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Seoul"));
        try {
            Store.User user = walletUser("pinlock", "3690");
            openPinScreen(user);
            click(R.id.btn_forgotPin);
            follow(WalletPinCodeResetConfirmActivity.class);
            idleUntil("the code to be sent", () -> store().pendingCode(user.email) != null);
            quiet(); // the screen has the answer to its request for the code
            String right = store().pendingCode(user.email);
            // Any code other than the right one is wrong, so 0000 is used unless it is the right
            // code, in which case 1111 is used.
            String wrong = right.equals("0000") ? "1111" : "0000";

            for (int i = 0; i < 5; i++) {
                type(R.id.pinView, wrong);
                awaitDialog("Invalid verification code.");
                clickInDialog(app.getString(R.string.ok));
            }
            // The sixth wrong entry shows pincode_5times_failed and stores a non-empty
            // reset_pin_code_failed_limit preference.
            type(R.id.pinView, wrong);
            assertTrue(dialogTexts().contains(app.getString(R.string.pincode_5times_failed)));
            assertFalse(Utility.getReadPref(app).getStringValue("reset_pin_code_failed_limit").isEmpty());
            clickInDialog(app.getString(R.string.okay));

            follow(DashboardActivity.class);
            settle(300);
            // Opening the wallet again from the dashboard now shows error_goto_wallet, and no
            // activity is started.
            click(R.id.img_tab_setting);
            click(R.id.txt_wallet);
            assertTrue(dialogTexts().contains(app.getString(R.string.error_goto_wallet)));
            assertNull(shadowOf(app).peekNextStartedActivity());
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
