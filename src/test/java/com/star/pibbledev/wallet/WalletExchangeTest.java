/*
 * Runs the exchange and DEX swap screens against the stub server and checks the balances the store
 * holds afterwards. openExchange enters through the wallet, taps change and waits until the target
 * coin is filled in. openDex goes on from there to the market screen and waits for its tokens.
 * Paid actions go through the OK dialog and then confirmWithPin, after which the success text and
 * the store's balances are checked. The DEX settings sheet is driven through its own views, and
 * the quote is checked in the server's request log.
 */
package com.star.pibbledev.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.star.pibbledev.R;
import com.star.pibbledev.wallet.E_exchange.WalletExchangeActivity;
import com.star.pibbledev.wallet.G_pex.WalletPexActivity;

import org.junit.Test;

import java.math.BigDecimal;
import java.time.Duration;

import stubserver.Store;

/** Exchange coins of the wallet at the market rate; swap tokens on a DEX, with its settings. */
public class WalletExchangeTest extends WalletJobTest {

    @Test
    public void coinsAreExchangedAtTheMarketRate() {
        Store.User user = walletUser("exchange", "4545");
        fund(user, "PIB", "1000");

        openExchange(user);
        assertEquals("PIB", text(R.id.txt_fromToken));
        assertEquals("PRB", text(R.id.txt_toToken));
        // The target is switched from PRB to AICREDIT in the coin dialog, and the rate line is
        // awaited because it comes from the server.
        click(R.id.txt_toToken);
        clickInDialog("AICREDIT");
        idleUntil("the rate", () -> text(R.id.txt_priceValue).startsWith("1 PIB = 1.739"));
        // The account holds 1000 PIB, so 2000 must keep Next disabled and 100.7 must enable it.
        type(R.id.edt_from, "2000");
        assertFalse(view(R.id.btn_next).isEnabled());
        type(R.id.edt_from, "100.7");
        assertTrue(view(R.id.btn_next).isEnabled());
        click(R.id.btn_next);
        // The confirmation shows 100 PIB for 100.7 typed, so only the whole part is exchanged; if
        // the check fails, its message lists every dialog text.
        assertTrue(dialogTexts().toString(), dialogTexts().get(1).startsWith("100 PIB"));
        clickInDialog(app.getString(R.string.ok));
        confirmWithPin("4545");

        assertTrue(dialogTexts().contains(app.getString(R.string.successfully_changed)));
        // Spending 100 PIB leaves 900. At a rate starting with 1.739, the 173.9 and more it yields
        // is credited as 173 AICREDIT.
        assertAmount("900", balance(user, "PIB"));
        assertAmount("173", balance(user, "AICREDIT"));
    }

    @Test
    public void tokensAreSwappedOnADex() {
        Store.User user = walletUser("swap", "5656");
        fund(user, "PIB", "100000");

        openDex(user);
        assertEquals("PIB", text(R.id.txt_fromToken));
        assertEquals("KLAY", text(R.id.txt_toToken));

        // Settings: a slippage of 50% is refused; 1% and a 15 minute deadline are kept.
        click(R.id.img_setting);
        // dialog() returns the settings sheet now showing, and its views are reached through the
        // sheet rather than the activity.
        Dialog sheet = dialog();
        View ok = sheet.findViewById(R.id.btn_setting_ok);
        sheet.findViewById(R.id.edt_slippage).requestFocus();
        ((TextView) sheet.findViewById(R.id.edt_slippage)).setText("50");
        idle();
        // A 50 % slippage shows the second warning text and disables OK until the 1 % preset
        // button replaces it.
        assertEquals(app.getString(R.string.slippage_warning_2), ((TextView) sheet.findViewById(R.id.txt_slippage_warning)).getText().toString());
        assertFalse(ok.isEnabled());
        click(sheet.findViewById(R.id.btn_1));
        assertTrue(ok.isEnabled());
        sheet.findViewById(R.id.edt_deadline).requestFocus();
        ((TextView) sheet.findViewById(R.id.edt_deadline)).setText("0");
        // A deadline of 0 minutes disables OK, and 15 enables it again.
        idle();
        assertFalse(ok.isEnabled());
        ((TextView) sheet.findViewById(R.id.edt_deadline)).setText("15");
        idle();
        assertTrue(ok.isEnabled());
        click(ok);
        assertEquals("1 %", text(R.id.txt_slippage));

        type(R.id.edt_from, "1000");
        // Lets 1.1 seconds of main-looper time pass, so work the screen posts with a delay after
        // typing can run before the quote is awaited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        idleUntil("the quote", () -> view(R.id.linear_detail).getVisibility() == View.VISIBLE);
        // The quote request carries the slippage times 100, so 1 % is sent as slippage=100,
        // together with the 15 minute deadline set above.
        assertTrue(server.log().stream().anyMatch(l -> l.contains("amountIn=1000&amountOut=&deadlineMinute=15&slippage=100&tradeType=EXACT_INPUT")));
        BigDecimal quoted = new BigDecimal(text(R.id.edt_to));
        // The quote for 1000 PIB must lie strictly between 6.6 and 6.7 KLAY; the exact value comes
        // from the stub server.
        assertTrue(quoted.toString(), quoted.compareTo(new BigDecimal("6.6")) > 0 && quoted.compareTo(new BigDecimal("6.7")) < 0);
        assertEquals("3", text(R.id.txt_fee));

        // The pool's page on the DEX opens in the browser.
        click(R.id.img_view);
        // A one-element array lets the lambda keep the intent it found, since a lambda can only
        // capture effectively final locals.
        Intent[] browser = new Intent[1];
        idleUntil("the pool page", () -> (browser[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertTrue(browser[0].getDataString(), browser[0].getDataString().startsWith("https://klayswap.com/app/pool/detail/0x"));

        click(R.id.btn_request);
        clickInDialog(app.getString(R.string.ok));
        confirmWithPin("5656");
        assertTrue(dialogTexts().contains(app.getString(R.string.successfully_requested)));
        assertAmount("99000", balance(user, "PIB"));
        // Exactly 1000 PIB leaves 99000, and the KLAY credited must match the quote shown to
        // within 0.00000001.
        assertTrue(balance(user, "KLAY").subtract(quoted).abs().compareTo(new BigDecimal("0.00000001")) < 0);
    }

    @Test
    public void amountsWhoseLeadingZeroIsDeletedAreRead() {
        Store.User user = walletUser("swappoint", "5757");
        fund(user, "PIB", "100");

        openDex(user);

        // A slippage of 0.3 whose zero is deleted reads as 0.3.
        click(R.id.img_setting);
        Dialog sheet = dialog();
        EditText slippage = sheet.findViewById(R.id.edt_slippage);
        slippage.requestFocus();
        slippage.setText("0.3");
        idle();
        // Deleting the first character of 0.3 must still leave the field reading 0.3, and the
        // settings must keep 0.3 %.
        slippage.getText().delete(0, 1);
        idle();
        assertEquals("0.3", slippage.getText().toString());
        click(sheet.findViewById(R.id.btn_setting_ok));
        assertEquals("0.3 %", text(R.id.txt_slippage));

        // So does an amount of 0.5.
        type(R.id.edt_from, "0.5");
        ((EditText) view(R.id.edt_from)).getText().delete(0, 1);
        idle();
        assertEquals("0.5", text(R.id.edt_from));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        idleUntil("the quote", () -> view(R.id.linear_detail).getVisibility() == View.VISIBLE);
        // With no deadline set, the request carries deadlineMinute=20, and 0.3 % is sent as
        // slippage=30.
        assertTrue(server.log().stream().anyMatch(l -> l.contains("amountIn=0.5&amountOut=&deadlineMinute=20&slippage=30&tradeType=EXACT_INPUT")));
    }

    @Test
    public void theDexSettingsSurviveARotation() {
        openDex(walletUser("turner", "5858"));
        click(R.id.img_setting);

        top().recreate(); // the screen turns while the settings are shown
        // The recreated DEX screen reloads its tokens first; only then is the restored settings
        // sheet fetched, and its pick must reach the new screen's slippage text.
        idleUntil("the tokens", () -> text(R.id.txt_availableValueTo).contains("="));
        Dialog sheet = dialog();
        click(sheet.findViewById(R.id.btn_1));
        click(sheet.findViewById(R.id.btn_setting_ok));
        assertEquals("1 %", text(R.id.txt_slippage));
    }

    private void openExchange(Store.User user) {
        openWallet(user);
        click(R.id.txt_change);
        follow(WalletExchangeActivity.class);
        // The target coin's text stays empty until the coin list has arrived.
        idleUntil("the coins", () -> !text(R.id.txt_toToken).isEmpty());
    }

    /** The exchange's market (DEX) screen, once it has its tokens. */
    private void openDex(Store.User user) {
        openExchange(user);
        click(R.id.txt_market);
        follow(WalletPexActivity.class);
        // txt_availableValueTo contains an equals sign only once the tokens are in.
        idleUntil("the tokens", () -> text(R.id.txt_availableValueTo).contains("="));
    }
}
