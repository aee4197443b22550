/*
 * Walks the PIN reset that starts from the PIN screen's forgot button. The code the stub store
 * holds for the account's e-mail is typed into pinView, which leads to the new PIN screen, where a
 * new PIN entered twice is saved on the server. openResetScreen does the shared start and waits
 * until the store has the code and the screen has its answer. The offline test switches
 * Robolectric's default network off and then on again, to show that codes typed offline use up no
 * attempts.
 */
package com.star.pibbledev.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.star.pibbledev.R;
import com.star.pibbledev.wallet.A_wallet_main.WalletHomeActivity;
import com.star.pibbledev.wallet.H_PinCode.WalletPinCodeRegisterActivity;
import com.star.pibbledev.wallet.H_PinCode.WalletPinCodeResetConfirmActivity;
import com.star.pibbledev.wallet.H_PinCode.WalletPinCodeResetNewActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowConnectivityManager;

import stubserver.Store;

/** A forgotten PIN is reset with a code sent to the account's e-mail. */
public class WalletPinResetTest extends WalletJobTest {

    @Test
    public void forgottenPinIsResetWithTheEmailedCode() {
        Store.User user = walletUser("pinreset", "1357");

        openResetScreen(user);
        // The code is read from the store, where the reset request left it.
        type(R.id.pinView, store().pendingCode(user.email));

        follow(WalletPinCodeResetNewActivity.class);
        enterPin("8642");
        // A confirmation of 8640 for 8642 fails and shows confrim_msg.
        enterPin("8640");
        assertTrue(dialogTexts().contains(app.getString(R.string.confrim_msg)));
        clickInDialog(app.getString(R.string.ok));
        // Four taps on linear_back clear the four digits of the failed confirmation, so 8642 can
        // be entered again.
        for (int i = 0; i < 4; i++) click(R.id.linear_back);
        enterPin("8642");
        awaitDialog(app.getString(R.string.pincode_changed_msg));
        assertEquals("8642", pin(user));
        clickInDialog(app.getString(R.string.ok));

        // After OK the PIN screen opens again, and the new PIN leads to the wallet's home.
        follow(WalletPinCodeRegisterActivity.class);
        enterPin("8642");
        follow(WalletHomeActivity.class);
    }

    @Test
    public void codesTypedOfflineDoNotUseUpTheAttempts() {
        Store.User user = walletUser("pinoffline", "2468");

        openResetScreen(user);
        // The code is read once and reused for every attempt.
        String code = store().pendingCode(user.email);

        ShadowConnectivityManager network = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        network.setDefaultNetworkActive(false);
        // Five tries match the five wrong codes that lock the wallet in WalletPinTest. Offline,
        // each try shows the not-online dialog, and the field is emptied before the next.
        for (int i = 0; i < 5; i++) {
            type(R.id.pinView, code);
            awaitDialog(app.getString(R.string.network_error_not_online));
            clickInDialog(app.getString(R.string.ok));
            type(R.id.pinView, "");
        }
        network.setDefaultNetworkActive(true);
        // Back online, the same code still works, so none of the five tries counted.
        type(R.id.pinView, code);
        follow(WalletPinCodeResetNewActivity.class);
    }

    /** The reset screen from the PIN screen's "forgot", once the code has been sent to the account's e-mail. */
    private void openResetScreen(Store.User user) {
        openPinScreen(user);
        click(R.id.btn_forgotPin);
        follow(WalletPinCodeResetConfirmActivity.class);
        // The screen names the e-mail the code was sent to.
        assertEquals(user.email, text(R.id.txt_content));
        idleUntil("the code to be sent", () -> store().pendingCode(user.email) != null);
        quiet(); // the screen has the answer to its request for the code
    }
}
