package com.star.pibbledev.wallet;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gigamole.navigationtabstrip.NavigationTabStrip;
import com.star.pibbledev.JobTestBase;
import com.star.pibbledev.R;
import com.star.pibbledev.wallet.A_wallet_main.WalletHomeActivity;
import com.star.pibbledev.wallet.H_PinCode.WalletPinCodeRegisterActivity;

import java.math.BigDecimal;

import stubserver.Store;

/** What the wallet tests share: an account that may use the wallet, the way into it, the PIN pad. */
public abstract class WalletJobTest extends JobTestBase {

    protected static final String PASSWORD = "Secret#123";

    /** An account with a verified phone (the PIN screen insists on one) and, when pin is not null, a PIN. */
    protected Store.User walletUser(String tag, String pin) {
        String email = uniqueEmail(tag);
        synchronized (store()) {
            Store.User user = store().createUser(email, store().uniqueUsername(tag), PASSWORD);
            user.phone = "1012345678";
            user.countryId = 1;
            user.phoneVerified = true;
            user.pinCode = pin;
            return user;
        }
    }

    protected void fund(Store.User user, String symbol, String amount) {
        synchronized (store()) {
            user.addBalance(symbol, new BigDecimal(amount));
        }
    }

    /** Signs in and taps Wallet in the dashboard's "more" panel: the PIN screen. */
    protected WalletPinCodeRegisterActivity openPinScreen(Store.User user) {
        startSignedIn(user.email, PASSWORD);
        click(R.id.img_tab_setting);
        click(R.id.txt_wallet);
        return follow(WalletPinCodeRegisterActivity.class);
    }

    /** The PIN screen, then the PIN: the wallet's home. */
    protected WalletHomeActivity openWallet(Store.User user) {
        openPinScreen(user);
        enterPin(pin(user));
        WalletHomeActivity home = follow(WalletHomeActivity.class);
        quiet();
        return home;
    }

    /** Taps the digits on the PIN pad of the top screen. */
    protected void enterPin(String pin) {
        int[] keys = {R.id.txt_num_0, R.id.txt_num_1, R.id.txt_num_2, R.id.txt_num_3, R.id.txt_num_4,
                R.id.txt_num_5, R.id.txt_num_6, R.id.txt_num_7, R.id.txt_num_8, R.id.txt_num_9};
        for (char c : pin.toCharArray()) click(keys[c - '0']);
    }

    /** Waits until the app opens the PIN screen for a paid action, enters the PIN and waits for it to close. */
    protected void confirmWithPin(String pin) {
        Activity pinScreen = follow(WalletPinCodeRegisterActivity.class);
        enterPin(pin);
        idleUntil("the PIN screen to finish", pinScreen::isFinishing);
        dropFinished();
    }

    protected BigDecimal balance(Store.User user, String symbol) {
        synchronized (store()) {
            return user.balance(symbol);
        }
    }

    protected static void assertAmount(String expected, BigDecimal actual) {
        assertEquals(0, new BigDecimal(expected).compareTo(actual));
    }

    protected void befriend(Store.User a, Store.User b) {
        synchronized (store()) {
            a.friends.add(b.id);
            b.friends.add(a.id);
        }
    }

    /** Waits for a list row under the view with this id that shows the text, and taps the row. */
    protected void clickRow(int listId, String label) {
        View[] hit = new View[1];
        idleUntil("a row '" + label + "'", () -> (hit[0] = find(view(listId), label)) != null);
        View row = hit[0];
        while (row.getParent() != view(listId)) row = (View) row.getParent();
        click(row);
    }

    /** The button with this id in the list row that shows the text. */
    protected View buttonInRow(int listId, String label, int buttonId) {
        View[] hit = new View[1];
        idleUntil("a row '" + label + "'", () -> (hit[0] = find(view(listId), label)) != null);
        View row = hit[0];
        while (row.getParent() != view(listId)) row = (View) row.getParent();
        return row.findViewById(buttonId);
    }

    private static View find(View view, String label) {
        if (view instanceof TextView && label.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View hit = find(((ViewGroup) view).getChildAt(i), label);
                if (hit != null) return hit;
            }
        }
        return null;
    }

    /** Taps tab index of the tab strip with this id, as a finger does. */
    protected void tapTab(int stripId, int index, int count) {
        NavigationTabStrip strip = view(stripId);
        float x = strip.getWidth() * (index + 0.5f) / count;
        float y = strip.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        MotionEvent press = MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent release = MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0);
        strip.dispatchTouchEvent(press);
        strip.dispatchTouchEvent(release);
        press.recycle();
        release.recycle();
        idle();
    }

    /** Waits for a dialog showing this text (a progress dialog may show first). */
    protected void awaitDialog(String text) {
        idleUntil("a dialog '" + text + "'", () -> dialog() != null && dialogTexts().contains(text));
    }

    /** An invoice's status as the server has it now. */
    protected String status(stubserver.WalletApi.Invoice invoice) {
        synchronized (store()) {
            return invoice.status;
        }
    }

    /** A user's PIN as the server has it now. */
    protected String pin(Store.User user) {
        synchronized (store()) {
            return user.pinCode;
        }
    }

    /**
     * Waits until the server answered a request containing part since the log had logged lines, then lets the
     * answer arrive. The wallet screens route each answer by the kind of their last request, so a list page still
     * on its way when the user acts would be taken for the action's answer: the user waits for the list.
     */
    protected void awaitRequest(int logged, String part) {
        idleUntil("a request " + part, () -> {
            java.util.List<String> log = server.log();
            return log.subList(logged, log.size()).stream().anyMatch(l -> l.contains(part));
        });
        quiet();
    }
}
