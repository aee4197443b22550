package com.star.pibbledev.main_A_home;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.star.pibbledev.R;
import com.star.pibbledev.wallet.H_PinCode.WalletPinCodeRegisterActivity;

import java.math.BigDecimal;
import java.util.UUID;

import stubserver.Store;

/** What the tests of a post's offers share: users with a wallet, the post's more menu, the PIN screen. */
abstract class PostTestBase extends FeedTestBase {

    protected static final String PIN = "2580";

    /** A finished account with a verified phone, a wallet PIN and these balances (PIB, PGB, PRB). */
    protected Store.User member(String tag, int pib, int pgb, int prb) {
        Store.User user = user(tag, pgb);
        user.phone = "10" + Math.abs(UUID.randomUUID().hashCode() % 100000000);
        user.pinCode = PIN;
        user.balances.put("PIB", BigDecimal.valueOf(pib));
        user.balances.put("PRB", BigDecimal.valueOf(prb));
        return user;
    }

    protected static int balance(Store.User user, String symbol) {
        return user.balance(symbol).intValue();
    }

    /** Opens the more menu of a post's row and picks an item by its label. */
    protected void menu(HomeMainFeedFragment home, Store.Post post, int label) {
        click(row(home, post).findViewById(R.id.img_moreAction));
        clickInDialog(app.getString(label));
    }

    /** Clicks a view of a post's row. */
    protected void clickInRow(HomeMainFeedFragment home, Store.Post post, int id) {
        View view = row(home, post).findViewById(id);
        click(view);
    }

    /** Follows the app to the wallet PIN screen and types the PIN there, digit by digit. */
    protected WalletPinCodeRegisterActivity typePin(String pin) {
        WalletPinCodeRegisterActivity screen = follow(WalletPinCodeRegisterActivity.class);
        int[] digits = {R.id.txt_num_0, R.id.txt_num_1, R.id.txt_num_2, R.id.txt_num_3, R.id.txt_num_4,
                R.id.txt_num_5, R.id.txt_num_6, R.id.txt_num_7, R.id.txt_num_8, R.id.txt_num_9};
        for (char c : pin.toCharArray()) click(digits[c - '0']);
        return screen;
    }

    /** Waits until the top screen closes and returns the one under it. */
    protected Activity untilClosed(Activity screen) {
        idleUntil(screen.getClass().getSimpleName() + " to close", screen::isFinishing);
        dropFinished();
        return top();
    }

    /** True when one line of the server's log holds every part. */
    protected boolean loggedAll(String... parts) {
        return server.log().stream().anyMatch(line -> java.util.Arrays.stream(parts).allMatch(line::contains));
    }

    /** Waits until the open chat room's socket.io connection is up (its listener logs "connected"). */
    protected void awaitSocket() {
        idleUntil("the chat socket", () -> socketLogs("connected") > socketLogs("disconnected"));
    }

    private static long socketLogs(String message) {
        return org.robolectric.shadows.ShadowLog.getLogsForTag("socket--").stream().filter(item -> message.equals(item.msg)).count();
    }

    protected void assertTop(Class<? extends Activity> type) {
        assertEquals(type, top().getClass());
    }
}
