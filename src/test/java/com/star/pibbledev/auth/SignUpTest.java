/*
 * Walks the e-mail sign-up: the form, the e-mail code, the phone number and its code, ending on
 * the dashboard, with the Store user checked at each stage. Other tests cover the checks the form
 * makes on the screen against the refusals that come from the server, wrong and resent e-mail
 * codes under the resend timer, and the phone screen after the sign-up token has run out. Codes
 * are read back with lastCode, and signUpUntilTheEmailCode brings a test to the e-mail screen once
 * its code is sent.
 */
package com.star.pibbledev.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.star.pibbledev.JobTestBase;
import com.star.pibbledev.R;
import com.star.pibbledev.auth.signup.AuthSignUpActivity;
import com.star.pibbledev.auth.signup.AuthVerifyEmailActivity;
import com.star.pibbledev.auth.signup.AuthVerifyPhoneActivity;
import com.star.pibbledev.auth.signup.AuthVerifyPinCodeActivity;
import com.star.pibbledev.dashboard.DashboardActivity;
import com.star.pibbledev.services.global.Utility;

import org.junit.Test;

import java.time.Duration;

import stubserver.Store;

/** Sign up with e-mail, then verify the e-mail and the phone with the codes the server sends. */
public class SignUpTest extends JobTestBase {

    private static final String PASSWORD = "Secret#123";

    @Test
    public void signUpWithEmailAndPhoneVerification() {
        String email = uniqueEmail("signup");
        // The name is cut from the generated address, so it changes with it.
        String name = "new" + email.substring(7, 15);
        startAtSignIn();
        click(R.id.txt_signUp);
        follow(AuthSignUpActivity.class);

        fillForm(name, email, PASSWORD, PASSWORD);
        // Checking agree also checks terms, as the assertion shows.
        click(R.id.checkbox_agree);
        assertTrue(this.<android.widget.CheckBox>view(R.id.checkbox_terms).isChecked());
        click(R.id.btn_signUp);
        follow(AuthVerifyEmailActivity.class);
        assertEquals(email, text(R.id.txt_email));
        Store.User user = store().userByEmail(email);
        assertEquals(name, user.username);
        // The user exists once the form is sent but is not created until the phone is verified.
        assertFalse(user.created);
        assertEquals("", Utility.getReadPref(app).getStringValue("password")); // not kept on the device

        idleUntil("the e-mail code", () -> server.lastCode(email) != null);
        quiet(); // the screen has read the answer to its request for the code
        // Log size after the e-mail step, so the country request is looked for only among later
        // lines.
        int logged = server.log().size();
        type(R.id.pinView, server.lastCode(email));
        follow(AuthVerifyPhoneActivity.class);
        assertTrue(user.emailVerified);
        assertTrue(Utility.getReadPref(app).getBooleanValue("email_verified"));

        idleUntil("the countries", () -> server.log().stream().skip(logged).anyMatch(l -> l.contains("GET /country -> 200")));
        quiet();
        // No country is picked, so the default applies: shown as +82 1012345678, the dial code
        // then the number without its leading 0, and stored with country id 1.
        type(R.id.edt_phoneNumber, "01012345678");
        click(R.id.btn_next);
        follow(AuthVerifyPinCodeActivity.class);
        assertEquals("+82 1012345678", text(R.id.txt_email));
        type(R.id.pinView, server.lastCode("+82 1012345678"));
        follow(DashboardActivity.class);

        assertTrue(user.created);
        assertTrue(user.phoneVerified);
        assertEquals("1012345678", user.phone);
        assertEquals(1, user.countryId); // KR
        // The sign-up token is cleared once the access token takes over.
        assertEquals("", Utility.getReadPref(app).getStringValue("sign_up_token"));
        assertEquals(user.id, store().sessionByBearer(Utility.getReadPref(app).getStringValue("access_token")).userId);
        assertEquals(name, Utility.getReadPref(app).getStringValue("username"));
        assertEquals(email, Utility.getReadPref(app).getStringValue("email"));
    }

    @Test
    public void formChecksAndServerRefusals() {
        String taken = uniqueEmail("taken");
        store().createUser(taken, store().uniqueUsername("taken"), PASSWORD);
        startAtSignIn();
        click(R.id.txt_signUp);
        follow(AuthSignUpActivity.class);
        // Requests so far; the three screen checks below must add none.
        int requests = server.log().size();

        fillForm("", uniqueEmail("x"), PASSWORD, PASSWORD);
        click(R.id.checkbox_agree);
        click(R.id.btn_signUp);
        assertTrue(dialogTexts().contains("Please enter your name."));
        clickInDialog("OK");

        // Confirm is one character short of the password.
        fillForm("someone", uniqueEmail("x"), PASSWORD, "Secret#12");
        click(R.id.btn_signUp);
        assertTrue(dialogTexts().contains("Passwords do not match."));
        clickInDialog("OK");

        fillForm("someone", uniqueEmail("x"), PASSWORD, PASSWORD);
        // Unchecking terms also unchecks agree, so the form lacks consent.
        click(R.id.checkbox_terms);
        assertFalse(this.<android.widget.CheckBox>view(R.id.checkbox_agree).isChecked());
        click(R.id.btn_signUp);
        assertTrue(dialogTexts().contains("Please agree to the Terms of Use and Privacy Policy."));
        clickInDialog("OK");
        assertEquals("no request for a form the screen refuses", requests, server.log().size());

        // Re-checks agree, restoring consent for the cases the server refuses.
        click(R.id.checkbox_agree);
        // This address is already taken, so the server refuses it.
        fillForm("someone", taken, PASSWORD, PASSWORD);
        click(R.id.btn_signUp);
        idleUntil("the refusal", () -> dialog() != null && dialogTexts().contains("This email is already registered."));
        clickInDialog("OK");

        // This address passes the sign-up screen, which the sign-in screen refuses, and here the
        // server refuses it; no user is stored.
        fillForm("someone", "someone@example", PASSWORD, PASSWORD);
        click(R.id.btn_signUp);
        idleUntil("the refusal", () -> dialog() != null && dialogTexts().contains("The email address is not valid."));
        assertTrue(top() instanceof AuthSignUpActivity);
        assertNull(store().userByEmail("someone@example"));
    }

    @Test
    public void wrongAndResentEmailCodes() {
        String email = uniqueEmail("codes");
        signUpUntilTheEmailCode("codes" + email.substring(6, 14), email);
        String first = server.lastCode(email);
        // Resend starts disabled while its timer runs.
        assertFalse("the resend button waits", view(R.id.btn_resendCode).isEnabled());

        String wrong = first.equals("0000") ? "1111" : "0000";
        type(R.id.pinView, wrong);
        idleUntil("the refusal", () -> dialog() != null && dialogTexts().contains("Invalid verification code."));
        clickInDialog("OK");
        // A refused code clears the field and leaves the e-mail unverified.
        assertEquals("", text(R.id.pinView));
        assertFalse(store().userByEmail(email).emailVerified);

        // Advancing the main looper's clock by 31 seconds fires the timer without a real wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31)); // the resend timer runs out
        assertTrue(view(R.id.btn_resendCode).isEnabled());
        click(R.id.btn_resendCode);
        // Waits for a code different from the first.
        idleUntil("a new code", () -> !first.equals(server.lastCode(email)));
        quiet();
        // After a resend the first code is refused.
        type(R.id.pinView, first);
        idleUntil("the refusal", () -> dialog() != null && dialogTexts().contains("Invalid verification code."));
        clickInDialog("OK");

        type(R.id.pinView, server.lastCode(email));
        follow(AuthVerifyPhoneActivity.class);
        assertTrue(store().userByEmail(email).emailVerified);
    }

    @Test
    public void thePhoneScreenReadsTheCountriesAfterTheSignUpTokenExpired() {
        String email = uniqueEmail("expired");
        signUpUntilTheEmailCode("exp" + email.substring(8, 16), email);
        type(R.id.pinView, server.lastCode(email));
        // Waits until the phone screen has been asked for but not yet started, so the expiry below
        // is saved before that screen runs.
        idleUntil("the phone screen", () -> shadowOf(app).peekNextStartedActivity() != null);
        Utility.getSavedPref(app).saveString("expires_in", "1"); // time passed: the sign-up token ran out

        follow(AuthVerifyPhoneActivity.class);
        // Waits until no dialog shows before typing the number.
        idleUntil("the countries read", () -> dialog() == null);
        type(R.id.edt_phoneNumber, "01012345678");
        click(R.id.btn_next);
        follow(AuthVerifyPinCodeActivity.class);
        // The default country travels to the PIN screen as the extra country_id.
        assertEquals("1", top().getIntent().getStringExtra("country_id")); // KR
    }

    /** Signs up from the sign-in screen and waits on the e-mail screen until the server has sent its code. */
    private void signUpUntilTheEmailCode(String name, String email) {
        startAtSignIn();
        click(R.id.txt_signUp);
        follow(AuthSignUpActivity.class);
        fillForm(name, email, PASSWORD, PASSWORD);
        click(R.id.checkbox_agree);
        click(R.id.btn_signUp);
        follow(AuthVerifyEmailActivity.class);
        idleUntil("the e-mail code", () -> server.lastCode(email) != null);
        quiet(); // the screen has read the answer to its request for the code
    }

    /**
     * All four fields are typed on each call, so every check starts from a full form.
     */
    private void fillForm(String name, String email, String password, String confirm) {
        type(R.id.edt_name, name);
        type(R.id.edt_email, email);
        type(R.id.edt_password, password);
        type(R.id.edt_confirm, confirm);
    }
}
