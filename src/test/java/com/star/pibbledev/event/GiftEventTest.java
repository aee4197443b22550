/*
 * Tests the gift event, in which a coupon is bought with PIB after entering the wallet PIN. Each
 * test seeds a member with a PIB balance, a phone and a PIN, then adds the gift's image and a
 * home-feed notice. It signs in, waits for the notice and opens the event. The first test checks a
 * successful purchase and the coupon dialog. The second checks a short PIN, a wrong PIN, the limit
 * of two coupons a day and a phone that is not verified. Purchases are counted in the stub
 * server's state, locked on the store, and dialogs are found by their text, newest first, because
 * a loading HUD comes and goes over the alerts.
 */
package com.star.pibbledev.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.star.pibbledev.JobTestBase;
import com.star.pibbledev.R;
import com.star.pibbledev.dashboard.DashboardActivity;
import com.star.pibbledev.main_A_home.HomeMainFeedFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.List;
import java.util.UUID;

import javax.imageio.ImageIO;

import stubserver.FeedApi;
import stubserver.PostApi;
import stubserver.Store;

/** The gift event: from the home feed's notice to the event, buying a coffee coupon with PIB and the PIN. */
public class GiftEventTest extends JobTestBase {

    /**
     * PIN is set as every member's pinCode; the tests type it to pass the PIN check.
     */
    private static final String PASSWORD = "Secret#123";
    private static final String PIN = "4711";

    @Test
    public void buyACoffeeCouponFromTheNotice() {
        // The member starts with 1000 PIB and a verified phone.
        Store.User me = member("coffeelover", 1000, true);
        EventStarbucksActivity event = openEvent(me);
        assertEquals("A coffee for your PIB", text(R.id.txt_title));
        assertEquals("Buy a coffee coupon with PIB.", text(R.id.txt_desc1));
        assertEquals(View.VISIBLE, view(R.id.iv_event_detail).getVisibility());

        click(R.id.btn_buy);
        List<String> asked = dialogTexts();
        // The buy dialog states the price; at 300 PIB one purchase leaves 1000 - 300 = 700, as
        // checked below.
        assertTrue(asked.toString(), asked.stream().anyMatch(t -> t.endsWith("300 PIB")));
        typeInDialog(PIN);
        clickBuyInDialog();

        // Waits for both the recorded purchase and the coupon dialog, since either may come first.
        idleUntil("the coupon", () -> purchases(me) == 1 && dialogWith("coupon") != null);
        // Reads the coupon code the stub server issued, so the dialog text can be compared
        // exactly.
        String coupon = PostApi.state(store()).giftPurchases.stream().filter(p -> p.userId == me.id).findFirst().get().coupon;
        List<String> shown = texts(dialogWith("coupon").getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("Your Caffe Americano Tall coupon " + coupon + " has been sent to " + me.phone + "."));
        assertTrue(shown.toString(), shown.contains("Coffee gift event"));
        assertEquals(700, me.balance("PIB").intValue());
        // The purchase keeps the event screen on top rather than leaving it.
        assertTrue(event == top());
    }

    @Test
    public void thePinTheDailyLimitAndAVerifiedPhoneAreChecked() {
        // 2000 PIB covers the two allowed coupons: 2000 - 2 * 300 = 1400, as checked after the
        // limit.
        Store.User me = member("regular", 2000, true);
        openEvent(me);

        // a PIN shorter than four digits can't be sent; a wrong one is refused by the server
        click(R.id.btn_buy);
        typeInDialog("12");
        // With two digits typed, the dialog's buy button stays disabled.
        assertFalse(buyInDialog().isEnabled());
        // "1234" is a full-length PIN that differs from PIN, so it reaches the server and is
        // refused.
        typeInDialog("1234");
        clickBuyInDialog();
        idleUntil("the refusal", () -> dialogWith("The PIN code is incorrect.") != null);
        assertEquals(0, purchases(me));
        close(dialogWith("The PIN code is incorrect."));

        // two coupons a day
        for (int i = 1; i <= 2; i++) {
            // An effectively final copy of i for use in the lambda below.
            int bought = i;
            quiet(); // after a refusal or a purchase the event is loaded again: the user waits for it
            click(R.id.btn_buy);
            typeInDialog(PIN);
            clickBuyInDialog();
            idleUntil("coupon " + i, () -> purchases(me) == bought && dialogWith("coupon") != null);
            close(dialogWith("coupon"));
        }
        quiet();
        click(R.id.btn_buy);
        typeInDialog(PIN);
        clickBuyInDialog();
        // The third attempt on the same day is refused, and the count stays at 2.
        idleUntil("the limit", () -> dialogWith("You have bought today's 2 coupons. Come back tomorrow.") != null);
        assertEquals(2, purchases(me));
        assertEquals(1400, me.balance("PIB").intValue());
        close(dialogWith("You have bought today's 2 coupons. Come back tomorrow."));

        // the coupon goes to a verified phone: without one the app asks to verify it
        me.phoneVerified = false;
        quiet();
        click(R.id.btn_buy);
        typeInDialog(PIN);
        clickBuyInDialog();
        idleUntil("the phone check", () -> dialogWith(app.getString(R.string.phone_verify_message)) != null);
        assertEquals(2, purchases(me));
    }

    private Store.User member(String tag, int pib, boolean phoneVerified) {
        Store.User user = store().createUser(uniqueEmail(tag), store().uniqueUsername(tag), PASSWORD);
        // Applies % 100000000 before Math.abs, giving 0 to 99999999 without padding; e.g. a hash
        // of -123456789 gives -23456789, then 23456789, so the phone is "1023456789".
        user.phone = "10" + Math.abs(UUID.randomUUID().hashCode() % 100000000);
        user.phoneVerified = phoneVerified;
        user.pinCode = PIN;
        user.balances.put("PIB", BigDecimal.valueOf(pib));
        return user;
    }

    /** Signs in, waits for the home feed's notice of the event and opens it. */
    private EventStarbucksActivity openEvent(Store.User me) {
        PostApi.GiftEvent gift = PostApi.state(store()).gift;
        // The gift's goods image and the notice image are small solid PNGs stored as stub media,
        // so the screens have real images to load.
        gift.goodsImg = store().putMedia(null, png(Color.GREEN), "image/png", "coupon.png").url;
        FeedApi.addEvent(store(), me, "notification", "Coffee for PIB", store().putMedia(null, png(Color.ORANGE), "image/png", "notice.png").url);
        DashboardActivity dashboard = startSignedIn(me.email, PASSWORD);
        Fragment fragment = dashboard.getSupportFragmentManager().findFragmentByTag(HomeMainFeedFragment.TAG);
        View notice = fragment.getView().findViewById(R.id.linear_notiEvent);
        // The notice appears only after the feed loads, so the test waits for it to become visible
        // before clicking.
        idleUntil("the event notice", () -> notice.getVisibility() == View.VISIBLE);
        click(notice);
        // follow() returns the started activity, which is the event screen.
        EventStarbucksActivity event = (EventStarbucksActivity) follow();
        idleUntil("the event", () -> text(R.id.txt_event_title).equals("Coffee gift event"));
        // Lets the event's loading settle before the test presses buy.
        quiet();
        return event;
    }

    /** The newest showing dialog with a text holding part (the event's HUD comes and goes over the alerts). */
    private Dialog dialogWith(String part) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Walks from the newest shown dialog back, skipping dismissed ones, so the alert currently
        // on top wins over older ones with the same text.
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog dialog = shown.get(i);
            if (dialog.isShowing() && texts(dialog.getWindow().getDecorView()).stream().anyMatch(t -> t.contains(part))) return dialog;
        }
        return null;
    }

    /** Presses the only button of an alert. */
    private void close(Dialog alert) {
        // Alerts here have a single button, linear_cancel, which dismisses them.
        alert.findViewById(R.id.linear_cancel).performClick();
        idle();
    }

    private void typeInDialog(String text) {
        Dialog dialog = dialog();
        // The PIN is typed into the wallet-password field of the buy dialog.
        TextView field = dialog.findViewById(R.id.edt_wallet_password);
        field.setText(text);
        idle();
    }

    private View buyInDialog() {
        return dialog().findViewById(R.id.btn_buy);
    }

    private void clickBuyInDialog() {
        click(buyInDialog());
    }

    private int purchases(Store.User user) {
        // Locks on the store while counting, since the stub server handles requests on its own
        // threads and changes the purchase list.
        synchronized (store()) {
            return (int) PostApi.state(store()).giftPurchases.stream().filter(p -> p.userId == user.id).count();
        }
    }

    private static byte[] png(Color color) {
        // A 30x20 RGB image filled with one color and encoded as PNG.
        BufferedImage image = new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 30, 20);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            // Writing to a ByteArrayOutputStream is not expected to fail, so any IOException is
            // rethrown unchecked.
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
