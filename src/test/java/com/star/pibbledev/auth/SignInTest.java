/*
 * Signs in from the sign-in screen by e-mail and password and through the Google and Apple account
 * picker, then checks what the app saved in its preferences against the stub server's Store.
 * Accounts are made in the Store first; the tests type into the screens, follow the activity each
 * step opens, and compare the saved tokens with the sessions the Store holds. The helpers at the
 * end search the top activity's view tree by hint or text, which is how the picker's fields and
 * buttons are driven, and pick items from a list dialog.
 */
package com.star.pibbledev.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.star.pibbledev.JobTestBase;
import com.star.pibbledev.R;
import com.star.pibbledev.auth.signup.AuthVerifyPhoneActivity;
import com.star.pibbledev.auth.signup.AuthVerifyPinCodeActivity;
import com.star.pibbledev.dashboard.DashboardActivity;
import com.star.pibbledev.services.global.Constants;
import com.star.pibbledev.services.global.Utility;

import org.junit.Test;

import standin.signin.SignInPickerActivity;
import standin.signin.StandInIdToken;
import stubserver.Store;

/** Signing in on the sign-in screen with e-mail and password, with Google and with Apple. */
public class SignInTest extends JobTestBase {

    /**
     * One password serves every e-mail account made here.
     */
    private static final String PASSWORD = "Secret#123";

    @Test
    public void signInWithEmailAndPassword() {
        String email = uniqueEmail("signin");
        Store.User user = store().createUser(email, store().uniqueUsername("signin"), PASSWORD);
        startAtSignIn();

        type(R.id.edt_email, email);
        type(R.id.edt_password, PASSWORD);
        click(R.id.btn_signIn);
        follow(DashboardActivity.class);

        assertEquals(email, pref("email"));
        assertEquals("", pref("password")); // the password is not kept on the device
        // The session is found through the device id the app saved, and its bearer token must be
        // the access token the app stores.
        Store.Session session = store().sessionByDevice(pref("device_uuid"));
        assertEquals(user.id, session.userId);
        assertEquals(session.bearerToken, pref("access_token"));
        assertEquals(user.username, pref("username"));
        // Signing in also registers the app's device token with the user.
        assertTrue(user.deviceTokens.contains(Constants.g_deviceToken));
    }

    @Test
    public void wrongInputGivesTheAppsOwnErrors() {
        String email = uniqueEmail("wrong");
        store().createUser(email, store().uniqueUsername("wrong"), PASSWORD);
        startAtSignIn();
        // Log size before the two inputs the screen refuses, to show below that they send nothing.
        int requests = server.log().size();

        // This address is refused by the screen before any request.
        type(R.id.edt_email, "someone@example");
        type(R.id.edt_password, PASSWORD);
        click(R.id.btn_signIn);
        assertTrue(dialogTexts().contains("Please enter a valid email address."));
        clickInDialog("OK");

        type(R.id.edt_email, email);
        // A password of spaces counts as empty.
        type(R.id.edt_password, "  ");
        click(R.id.btn_signIn);
        assertTrue(dialogTexts().contains("Please enter your password."));
        clickInDialog("OK");
        assertEquals("no request for input the screen refuses", requests, server.log().size());

        // One character off the real password: this one reaches the server, which refuses it.
        type(R.id.edt_password, "Secret#124");
        click(R.id.btn_signIn);
        idleUntil("the error", () -> dialog() != null && dialogTexts().contains("The password is incorrect."));
        clickInDialog("OK");

        type(R.id.edt_email, uniqueEmail("nobody"));
        type(R.id.edt_password, PASSWORD);
        click(R.id.btn_signIn);
        idleUntil("the error", () -> dialog() != null && dialogTexts().contains("No account is registered with this email."));
        // After a refusal the app stays on sign-in and saves no access token.
        assertTrue(top() instanceof AuthSignMainActivity);
        assertEquals("", pref("access_token"));
    }

    @Test
    public void unfinishedSignUpContinuesWithThePhone() {
        String email = uniqueEmail("unfinished");
        // The account comes from newUser rather than createUser and has its e-mail marked
        // verified, which sends sign-in on to the phone step.
        Store.User user = store().newUser(email, store().uniqueUsername("unfinished"), PASSWORD);
        user.emailVerified = true;
        startAtSignIn();

        type(R.id.edt_email, email);
        type(R.id.edt_password, PASSWORD);
        click(R.id.btn_signIn);
        follow(AuthVerifyPhoneActivity.class);

        // Instead of an access token the app keeps a sign-up token, and that token belongs to a
        // session of this user.
        assertFalse(pref("sign_up_token").isEmpty());
        assertEquals("", pref("access_token"));
        assertEquals(user.id, store().sessionByBearer(pref("sign_up_token")).userId);
    }

    @Test
    public void signInWithGoogleAsANewUserFinishesWithThePhone() {
        String email = uniqueEmail("google");
        startAtSignIn();
        // Log size before the Google flow, so later checks look only at requests made after it.
        int logged = server.log().size();

        click(R.id.img_google);
        pickAccount(email, "Google User");
        follow(AuthVerifyPhoneActivity.class);

        // No account existed, so the social sign-in made one with Google as its provider and the
        // id the picker's token carries.
        Store.User user = store().userByEmail(email);
        assertEquals("google", user.snsType);
        assertEquals(StandInIdToken.userId("google", email), user.snsIds.get("google"));
        assertTrue(Utility.getReadPref(app).getBooleanValue("email_verified"));

        // Waits until the phone screen's country request has succeeded; quiet then lets the screen
        // finish with that answer.
        idleUntil("the countries", () -> server.log().stream().skip(logged).anyMatch(l -> l.contains("GET /country -> 200")));
        quiet();
        click(R.id.cpp);
        pickFromList("Japan (+81)");
        // Shown below as +81 9012345678: the dial code of the chosen country, then the number
        // without its leading 0.
        type(R.id.edt_phoneNumber, "09012345678");
        click(R.id.btn_next);
        follow(AuthVerifyPinCodeActivity.class);
        assertEquals("+81 9012345678", text(R.id.txt_email));
        // The phone code is looked up by the number in that same form.
        type(R.id.pinView, server.lastCode("+81 9012345678"));
        follow(DashboardActivity.class);

        assertTrue(user.created);
        // The Store keeps the number without dial code or leading 0, and the country by its id.
        assertEquals("9012345678", user.phone);
        assertEquals("JP", store().country(user.countryId).iso);
        assertEquals(user.id, store().sessionByBearer(pref("access_token")).userId);
        assertEquals(user.username, pref("username"));
    }

    @Test
    public void signInWithAppleAsAReturningUser() {
        String email = uniqueEmail("apple");
        // No password: the account is found through its Apple id, set to the value the picker
        // yields for this address with apple.com as the provider name.
        Store.User user = store().createUser(email, store().uniqueUsername("apple"), null);
        user.snsType = "apple";
        user.snsIds.put("apple", StandInIdToken.userId("apple.com", email));
        startAtSignIn();

        click(R.id.img_apple);
        pickAccount(email, "Apple User");
        follow(DashboardActivity.class);

        // A social sign-in records the provider, the address and the provider id in preferences.
        assertEquals("apple", pref("KEY_SNSLOGIN_TYPE"));
        assertEquals(email, pref("KEY_SNSLOGIN_EMAIL"));
        assertEquals(user.snsIds.get("apple"), pref("KEY_SNSLOGIN_ID"));
        assertEquals(store().sessionByDevice(pref("device_uuid")).bearerToken, pref("access_token"));
        assertEquals(user.username, pref("username"));
        assertTrue(user.deviceTokens.contains(Constants.g_deviceToken));
    }

    @Test
    public void rememberedGoogleAccountSignsInAgainWithoutThePicker() {
        String email = uniqueEmail("again");
        Store.User user = store().createUser(email, store().uniqueUsername("again"), PASSWORD);
        startAtSignIn();
        click(R.id.img_google);
        pickAccount(email, "Again");
        follow(DashboardActivity.class);
        // The first Google sign-in links the Google id to the existing account found by its
        // address.
        assertEquals(StandInIdToken.userId("google", email), user.snsIds.get("google"));

        // the session ends (the password is changed elsewhere): the next start lands on sign-in
        store().endSessions(user);
        // startApp restarts the app; with no session left it opens on sign-in.
        startApp();
        assertTrue(top() instanceof AuthSignMainActivity);
        int from = server.log().size();
        // No picker opens this time: the remembered account goes straight to the dashboard, and
        // the log must show a social-sign-in request made after the restart.
        click(R.id.img_google);
        follow(DashboardActivity.class);

        assertTrue(server.log().subList(from, server.log().size()).stream().anyMatch(l -> l.contains("POST /account/auth/social-sign-in -> 200")));
        assertEquals(user.id, store().sessionByBearer(pref("access_token")).userId);
    }

    @Test
    public void unmatchedGoogleAccountIsAskedForAgain() {
        // Only the second address has an account, so the first choice is treated as a new user and
        // sent to the phone step.
        String first = uniqueEmail("first");
        String second = uniqueEmail("second");
        Store.User user = store().createUser(second, store().uniqueUsername("second"), PASSWORD);
        startAtSignIn();
        click(R.id.img_google);
        pickAccount(first, "First");
        follow(AuthVerifyPhoneActivity.class);

        // back on sign-in the remembered Google account is signed out and the picker asks again
        back();
        assertTrue(top() instanceof AuthSignMainActivity);
        click(R.id.img_google);
        pickAccount(second, "Second");
        // The second choice matches the existing account and ends on the dashboard with its own
        // session.
        follow(DashboardActivity.class);

        assertEquals(user.id, store().sessionByBearer(pref("access_token")).userId);
        assertEquals(second, pref("KEY_SNSLOGIN_EMAIL"));
        // The Google library's remembered account is now the second one.
        assertEquals(second, com.google.android.gms.auth.api.signin.GoogleSignIn.getLastSignedInAccount(app).getEmail());
    }

    @Test
    public void cancelledPickersStayOnSignIn() {
        startAtSignIn();
        // Neither cancelled picker may send a request, as the last checks show.
        int requests = server.log().size();

        click(R.id.img_google);
        follow(SignInPickerActivity.class);
        // Cancel in the picker leaves an error dialog on sign-in whose second text is the Google
        // failure string.
        clickText("Cancel");
        dropFinished();
        assertTrue(top() instanceof AuthSignMainActivity);
        assertEquals(app.getString(R.string.google_login_fail), dialogTexts().get(1));
        clickInDialog("OK");

        click(R.id.img_apple);
        follow(SignInPickerActivity.class);
        // Leaving the Apple picker with back gives the Apple failure string instead.
        back();
        idleUntil("the error", () -> dialog() != null);
        assertTrue(top() instanceof AuthSignMainActivity);
        assertEquals(app.getString(R.string.apple_login_fail), dialogTexts().get(1));

        assertEquals(requests, server.log().size());
        // Nothing of a social sign-in and no access token is saved.
        assertEquals("", pref("KEY_SNSLOGIN_TYPE"));
        assertEquals("", pref("access_token"));
    }

    // ---- helpers

    private String pref(String key) {
        return Utility.getReadPref(app).getStringValue(key);
    }

    /** The provider's account picker: types the account and confirms. */
    private void pickAccount(String email, String name) {
        // The picker's fields are found by their hints and filled directly, then its Sign in
        // button confirms.
        follow(SignInPickerActivity.class);
        ((EditText) withHint("E-mail")).setText(email);
        ((EditText) withHint("Name")).setText(name);
        clickText("Sign in");
        dropFinished();
    }

    /** Picks an item of the list dialog that is showing. */
    private void pickFromList(String item) {
        // Casts the showing dialog to a platform AlertDialog to reach its list; items are compared
        // by their String.valueOf text.
        android.widget.ListView list = ((android.app.AlertDialog) dialog()).getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (item.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                // The click goes through the list itself with no item view; idle then lets the
                // dialog act on it.
                list.performItemClick(null, i, list.getItemIdAtPosition(i));
                idle();
                return;
            }
        }
        // Fails the test when no item carries that text.
        throw new AssertionError("no " + item + " in the list");
    }

    private View withHint(String hint) {
        // Searches the top activity's whole view tree; contentEquals compares the hint as a
        // CharSequence.
        View found = find(top().getWindow().getDecorView(), v -> v instanceof EditText && hint.contentEquals(((EditText) v).getHint()));
        assertTrue("no field " + hint, found != null);
        return found;
    }

    private void clickText(String label) {
        // Any TextView counts, so a button with that label matches too, as Button extends
        // TextView.
        View found = find(top().getWindow().getDecorView(), v -> v instanceof TextView && label.contentEquals(((TextView) v).getText()));
        assertTrue("no " + label, found != null);
        found.performClick();
        idle();
    }

    /**
     * Depth-first, a parent before its children, returning the first view the predicate accepts,
     * or null when none does.
     */
    private static View find(View view, java.util.function.Predicate<View> wanted) {
        if (wanted.test(view)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View hit = find(((ViewGroup) view).getChildAt(i), wanted);
                if (hit != null) return hit;
            }
        }
        return null;
    }
}
