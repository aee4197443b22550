/*
 * Tests the invite-friends and coupon screen in settings against the stub server. One test shares
 * the user's own invite code, registers a friend's code, redeems a coupon and revisits the screen.
 * The other covers an unknown invite code, the user's own code, an unknown coupon, a coupon used
 * twice and a coupon that ran out. Results are checked both on screen and in the stub server's
 * referral state and balances.
 */
package com.star.pibbledev.gift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import com.star.pibbledev.R;
import com.star.pibbledev.main_E_more.SettingsTestBase;

import org.junit.Test;

import java.math.BigDecimal;
import java.util.UUID;

import stubserver.SettingsApi;
import stubserver.Store;

import static org.robolectric.Shadows.shadowOf;

/** Invite friends (my code, a friend's code) and redeem coupons. */
public class InviteAndCouponsTest extends SettingsTestBase {

    /**
     * Opens settings for a new user and goes to the invite screen, then waits until the referral
     * request is logged and the user's code shows in the message.
     */
    private Store.User openInvites(String tag) {
        Store.User me = openSettings(tag);
        click(R.id.relative_inviteFriends);
        follow(InviteAndCoupons.class);
        awaitLogged("GET /referral/owner -> 200");
        idleUntil("my invite code", () -> text(R.id.edt_myInviteCode).contains(me.referral));
        return me;
    }

    private static String couponCode() {
        // "GIFT" followed by the first eight hex digits of a random UUID in upper case, e.g. a
        // UUID starting "3f2a9c1e" gives "GIFT3F2A9C1E", so each test adds a code no other test
        // has.
        return "GIFT" + UUID.randomUUID().toString().replace("-", "").substring(0, 8).toUpperCase();
    }

    @Test
    public void shareMyCodeRegisterAFriendsCodeAndRedeemACoupon() {
        Store.User me = openInvites("invite");
        Store.User friend = someone("inviter");
        String message = "Join me on the app! Sign up and enter my invite code " + me.referral + ".";
        assertEquals(message, text(R.id.edt_myInviteCode));

        // One tap copies the message to the clipboard and also opens a share chooser with the same
        // text.
        click(R.id.btn_copy_myInviteCode);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(message, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(message, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        type(R.id.edt_inviteCode, friend.referral);
        click(R.id.btn_register_inviteCode);
        awaitDialog("You were invited by " + friend.username + ".");
        clickInDialog(app.getString(R.string.ok));
        // The server records the friend as the inviter of this user.
        assertEquals(Integer.valueOf(friend.id), SettingsApi.state(store()).invitedBy.get(me.id));
        assertEquals(friend.referral, text(R.id.edt_inviteCode));
        // Once registered, the invite field locks and the button shows the registered label.
        assertFalse(view(R.id.edt_inviteCode).isEnabled());
        assertEquals(app.getString(R.string.invite_action_registered_invite), text(R.id.btn_register_inviteCode));

        String code = couponCode();
        // Adds a coupon worth 50 PGB that can be redeemed 10 times.
        SettingsApi.addCoupon(store(), code, "PGB", BigDecimal.valueOf(50), 10);
        // The code is typed in lower case and still redeemed.
        type(R.id.edt_couponCode, code.toLowerCase());
        click(R.id.btn_register_couponCode);
        awaitDialog("50 PGB was added to your wallet.");
        clickInDialog(app.getString(R.string.ok));
        assertEquals(50, me.balance("PGB").intValue());
        // After redeeming, the coupon field is emptied and the button disabled.
        assertEquals("", text(R.id.edt_couponCode));
        assertFalse(view(R.id.btn_register_couponCode).isEnabled());

        // the next visit shows the registered code, locked
        back();
        click(R.id.relative_inviteFriends);
        follow(InviteAndCoupons.class);
        // The revisit loads the registered code from the server, so the test waits for it before
        // checking the lock.
        idleUntil("the registered code", () -> friend.referral.equals(text(R.id.edt_inviteCode)));
        assertFalse(view(R.id.edt_inviteCode).isEnabled());
    }

    @Test
    public void wrongCodesAreRefused() {
        Store.User me = openInvites("invitebad");
        Store.User other = someone("coupon");

        type(R.id.edt_inviteCode, "NOSUCHCODE");
        click(R.id.btn_register_inviteCode);
        awaitDialog("This invite code does not exist.");
        clickInDialog(app.getString(R.string.ok));
        // An unknown invite code clears the field and leaves it editable.
        assertEquals("", text(R.id.edt_inviteCode));
        assertTrue(view(R.id.edt_inviteCode).isEnabled());

        type(R.id.edt_inviteCode, me.referral);
        click(R.id.btn_register_inviteCode);
        // The user's own code is refused and no inviter is recorded.
        awaitDialog("This is your own invite code.");
        clickInDialog(app.getString(R.string.ok));
        assertNull(SettingsApi.state(store()).invitedBy.get(me.id));

        type(R.id.edt_couponCode, "NOSUCHCOUPON");
        click(R.id.btn_register_couponCode);
        awaitDialog("This coupon code does not exist.");
        clickInDialog(app.getString(R.string.ok));

        String twice = couponCode();
        // This coupon allows two redemptions, so the second try by the same user is refused for
        // reuse, not for running out, and the balance stays at 30.
        SettingsApi.addCoupon(store(), twice, "PIB", BigDecimal.valueOf(30), 2);
        type(R.id.edt_couponCode, twice);
        click(R.id.btn_register_couponCode);
        awaitDialog("30 PIB was added to your wallet.");
        clickInDialog(app.getString(R.string.ok));
        type(R.id.edt_couponCode, twice);
        click(R.id.btn_register_couponCode);
        awaitDialog("You have already used this coupon.");
        clickInDialog(app.getString(R.string.ok));
        assertEquals(30, me.balance("PIB").intValue());

        // someone else took the only redemption meanwhile
        String once = couponCode();
        SettingsApi.Coupon coupon = SettingsApi.addCoupon(store(), once, "PGB", BigDecimal.valueOf(10), 1);
        // The other user redeems the single-use coupon directly through the stub API, so by the
        // time this user tries, the coupon's count is already 0.
        assertTrue(call(other, "POST", "/coupon/redeem", "{\"code\":\"" + once + "\"}").startsWith("200"));
        type(R.id.edt_couponCode, once);
        click(R.id.btn_register_couponCode);
        awaitDialog("This coupon has been used up.");
        assertEquals(0, me.balance("PGB").intValue());
        assertEquals(10, other.balance("PGB").intValue());
        assertEquals(0, coupon.left);
    }
}
