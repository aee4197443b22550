/*
 * Robolectric tests that drive the user-information settings screens against a stub server, then
 * check both the screens and the server's Store.User record. Each test signs in as a fresh user
 * through openUserInfo and walks the screens with click and follow. Because requests finish
 * asynchronously, it waits on the server log or on the progress HUD before reading the next
 * screen. The phone-change tests share openPhoneChange, which stops on the e-mail code step once
 * the code is sent, so server.lastCode can read it. Assertions read Store.User fields directly, so
 * they see what the server actually saved.
 */
package com.star.pibbledev.main_E_more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.star.pibbledev.R;
import com.star.pibbledev.main_E_more.setting.E_account.SettingAccountHomeActivity;
import com.star.pibbledev.main_E_more.setting.E_account.userInfo.SettingAccountUserInfoActivity;
import com.star.pibbledev.main_E_more.setting.E_account.userInfo.SettingAccountUserInfoChangeNameActivity;
import com.star.pibbledev.main_E_more.setting.E_account.userInfo.SettingAccountUserInfoPhoneVerityActivity;
import com.star.pibbledev.main_E_more.setting.E_account.userInfo.SettingAccountUserInfoVerifyPinCodeActivity;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.verify.VerifyPhoneActivity;
import com.star.pibbledev.services.verify.VerifyPinCodeActivity;

import org.junit.Test;

import java.util.UUID;

import stubserver.Store;

/** The user information: the username, adding a phone number and changing it. */
public class AccountInfoTest extends SettingsTestBase {

    /** Signs in (a phone set up by setup when not null) and opens the user information. */
    private Store.User openUserInfo(String tag, java.util.function.Consumer<Store.User> setup) {
        String email = uniqueEmail(tag);
        Store.User me = store().createUser(email, store().uniqueUsername(tag), PASSWORD);
        // setup runs before the settings open, so the user-information screen reads these fields
        // on its first load; passing null leaves the user without a phone.
        if (setup != null) setup.accept(me);
        openSettingsAs(email);
        click(R.id.relative_account);
        follow(SettingAccountHomeActivity.class);
        click(R.id.relative_userinfo);
        follow(SettingAccountUserInfoActivity.class);
        // Waiting here means every caller can read the loaded text fields at once.
        awaitShown();
        return me;
    }

    /** A user whose phone is verified, on the e-mail code step of changing it, with the code sent. */
    private Store.User openPhoneChange(String tag, String phone) {
        // Country id 1 is shown with the +82 prefix, as the assertion below and the later
        // "country_id" check show.
        Store.User me = openUserInfo(tag, user -> {
            user.phone = phone;
            user.countryId = 1;
            user.phoneVerified = true;
        });
        assertEquals("+82 " + phone, text(R.id.txt_phoneNumber));

        click(R.id.relative_phone);
        // For a verified phone, tapping the row first asks for confirmation; OK leads to the
        // e-mail code screen, not the phone entry screen.
        clickInDialog(app.getString(R.string.ok));
        follow(SettingAccountUserInfoVerifyPinCodeActivity.class);
        assertEquals(me.email, text(R.id.txt_email));
        // Returning only after the send lets callers take server.lastCode(me.email) straight away.
        awaitEmailCode();
        return me;
    }

    private void awaitShown() {
        idleUntil("the user information", () -> view(R.id.linear_userInfo).getVisibility() == View.VISIBLE);
    }

    private static String newName() {
        // The name is "nm" plus the first 8 hex digits of a random UUID with its dashes removed,
        // 10 characters in all. That is longer than the 5-character "abc12" that leaves Done
        // disabled, and it is new on every run.
        return "nm" + UUID.randomUUID().toString().replace("-", "").substring(0, 8);
    }

    private void pickCountry(String item) {
        click(R.id.cpp);
        // The country picker opens as an AlertDialog, and its rows are the adapter items, compared
        // by their String.valueOf text.
        ListView list = ((AlertDialog) dialog()).getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (item.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                // performItemClick with a null view still fires the list's item listener for that
                // position and id.
                list.performItemClick(null, i, list.getItemIdAtPosition(i));
                idle();
                return;
            }
        }
        // Reached only when no row's text equals item exactly, such as "Japan (+81)".
        throw new AssertionError("no " + item + " in the list");
    }

    /** Waits until the screen has read the countries (its progress HUD is gone). */
    private void awaitCountries() {
        awaitLogged("GET /country -> 200");
        // The log line only proves the server answered; the HUD closing proves the screen has
        // handled that answer.
        idleUntil("the countries read", () -> dialog() == null);
    }

    /** Waits until the e-mail code is sent and the screen has read the answer (its progress HUD is gone). */
    private void awaitEmailCode() {
        awaitLogged("POST /account/auth/verify-info -> 200");
        idleUntil("the code sent", () -> dialog() == null);
    }

    /** Waits until the top screen has closed, and shows the one under it. */
    private void untilClosed() {
        // The screen is taken before waiting, so the predicate keeps checking the same activity
        // even if another one starts meanwhile.
        android.app.Activity screen = top();
        idleUntil(screen.getClass().getSimpleName() + " to close", screen::isFinishing);
        dropFinished();
    }

    private void closeDialog() {
        // Every dialog these tests close is dismissed with the OK button.
        clickInDialog(app.getString(R.string.ok));
    }

    @Test
    public void changeTheUsername() {
        Store.User me = openUserInfo("rename", null);
        Store.User other = someone("taken");
        assertEquals(me.username, text(R.id.txt_username1));
        assertEquals(me.email, text(R.id.txt_email));

        click(R.id.relative_name);
        follow(SettingAccountUserInfoChangeNameActivity.class);
        assertEquals(me.username, text(R.id.edt_username));

        // too short: Done stays off
        type(R.id.edt_username, "abc12");
        assertFalse(view(R.id.linear_done).isEnabled());

        // someone else's name: the server refuses, nothing changes
        type(R.id.edt_username, other.username);
        click(R.id.linear_done);
        awaitDialog("This username is already taken.");
        closeDialog();
        // The names still differ, so the refused request did not copy the other user's name onto
        // me.
        assertFalse(other.username.equals(me.username));

        String name = newName();
        type(R.id.edt_username, name);
        click(R.id.linear_done);
        awaitDialog("Your username is now " + name + ".");
        assertEquals(name, me.username);
        // The new name is checked both on the server and in the app's local preferences.
        assertEquals(name, Utility.getReadPref(app).getStringValue("username"));
        closeDialog();
        // Closing the dialog finishes the name screen; dropping it puts the user information back
        // on top for the check below.
        dropFinished();

        top(SettingAccountUserInfoActivity.class);
        // The list screen refreshes asynchronously, so the test waits for the new name rather than
        // asserting it at once.
        idleUntil("the new name shown", () -> name.equals(text(R.id.txt_username1)));
    }

    @Test
    public void addAPhoneNumber() {
        Store.User me = openUserInfo("addphone", null);
        assertEquals(app.getString(R.string.add_phonenumber), text(R.id.txt_phoneNumber));

        click(R.id.relative_phone);
        follow(VerifyPhoneActivity.class);
        awaitCountries();
        type(R.id.edt_phoneNumber, "01012345678");
        click(R.id.btn_next);
        follow(VerifyPinCodeActivity.class);
        // The typed "01012345678" is shown as "+82 1012345678": the leading 0 is dropped and the
        // default country's prefix is added.
        assertEquals("+82 1012345678", text(R.id.txt_email));
        // The stub server keys sent codes by the formatted number, the same text the screen shows.
        String code = server.lastCode("+82 1012345678");

        // a wrong code is refused and the field is cleared
        String wrong = code.equals("0000") ? "1111" : "0000";
        // wrong is "1111" only when the real code is "0000", and otherwise "0000", so it can never
        // match.
        type(R.id.pinView, wrong);
        awaitDialog("Invalid verification code.");
        assertEquals("", text(R.id.pinView));
        assertFalse(me.phoneVerified);
        closeDialog();

        type(R.id.pinView, code);
        // The right code closes the verify screen with no dialog, so the test waits for that
        // screen to finish.
        untilClosed();
        assertTrue(me.phoneVerified);
        top(SettingAccountUserInfoActivity.class);
        awaitShown();
        idleUntil("the phone shown", () -> "+82 1012345678".equals(text(R.id.txt_phoneNumber)));
        // The server keeps the number without the prefix and without the leading 0.
        assertEquals("1012345678", me.phone);
    }

    @Test
    public void changeThePhoneNumber() {
        Store.User me = openPhoneChange("newphone", "1011112222");
        type(R.id.pinView, server.lastCode(me.email));

        follow(SettingAccountUserInfoPhoneVerityActivity.class);
        awaitCountries();
        // Picking Japan changes the prefix, so "09012345678" becomes "+81 9012345678" on the next
        // screen.
        pickCountry("Japan (+81)");
        type(R.id.edt_phoneNumber, "09012345678");
        click(R.id.btn_next);

        follow(SettingAccountUserInfoVerifyPinCodeActivity.class);
        assertEquals("+81 9012345678", text(R.id.txt_email));
        type(R.id.pinView, server.lastCode("+81 9012345678"));
        awaitDialog(app.getString(R.string.successfully_changed_phone));
        assertEquals("9012345678", me.phone);
        // The saved country id resolves to JP in the store, so the country was sent along with the
        // number.
        assertEquals("JP", store().country(me.countryId).iso);
        clickInDialog(app.getString(R.string.ok));
        // Closing the success dialog finishes the flow's screens, leaving the user information on
        // top.
        dropFinished();

        top(SettingAccountUserInfoActivity.class);
        awaitShown();
        idleUntil("the new phone shown", () -> "+81 9012345678".equals(text(R.id.txt_phoneNumber)));
    }

    @Test
    public void theNewPhoneScreenLoadsTheCountriesAfterTheTokenExpired() {
        Store.User me = openPhoneChange("expphone", "1055556666");
        type(R.id.pinView, server.lastCode(me.email));
        // This waits until the phone screen has been started but not yet followed, so the token
        // expiry below takes effect before that screen asks for the countries.
        idleUntil("the phone screen", () -> shadowOf(app).peekNextStartedActivity() != null);
        // Baseline count of token refreshes, so the assertion after the country load checks for
        // exactly one more.
        long refreshes = count("POST /account/auth/refresh-tokens -> 200");
        Utility.getSavedPref(app).saveString("expires_in", "1"); // time passed: the access token ran out

        follow(SettingAccountUserInfoPhoneVerityActivity.class);
        awaitCountries();
        // Exactly one refresh ran, which means the country request went through the refresh path
        // once and did not repeat it.
        assertEquals(refreshes + 1, count("POST /account/auth/refresh-tokens -> 200"));
        type(R.id.edt_phoneNumber, "01077778888");
        click(R.id.btn_next);
        follow(SettingAccountUserInfoVerifyPinCodeActivity.class);
        assertEquals("+82 1077778888", text(R.id.txt_email));
        assertEquals("1", top().getIntent().getStringExtra("country_id")); // KR
    }

    @Test
    public void aWrongEmailCodeOrTheSameNumberChangesNothing() {
        Store.User me = openPhoneChange("samephone", "1033334444");
        String code = server.lastCode(me.email);

        // Same trick as in addAPhoneNumber: the chosen code always differs from the real one.
        type(R.id.pinView, code.equals("0000") ? "1111" : "0000");
        awaitDialog("Invalid verification code.");
        // The refusal dialog also carries the oh_snap title.
        assertTrue(dialogTexts().contains(app.getString(R.string.oh_snap)));
        closeDialog();
        assertEquals("", text(R.id.pinView));

        type(R.id.pinView, code);
        follow(SettingAccountUserInfoPhoneVerityActivity.class);
        awaitCountries();
        // After the leading 0 is dropped, this is the stored 1033334444, so the server refuses it
        // as unchanged.
        type(R.id.edt_phoneNumber, "01033334444");
        click(R.id.btn_next);
        awaitDialog("This is already your phone number.");
        // The refusal keeps the phone screen open and leaves the stored number as it was.
        top(SettingAccountUserInfoPhoneVerityActivity.class);
        assertEquals("1033334444", me.phone);
        clickInDialog(app.getString(R.string.ok));

        // the header's back arrows lead out of the flow, screen by screen
        click(R.id.img_back);
        // Each back arrow finishes only its own screen, so it is dropped before checking the one
        // beneath.
        dropFinished();
        top(SettingAccountUserInfoVerifyPinCodeActivity.class);
        click(R.id.img_back);
        dropFinished();
        top(SettingAccountUserInfoActivity.class);
    }
}
