/*
 * Drives the forgot-password screens end to end against the stub server and its Store. The sign-in
 * link opens the e-mail screen, a sent code leads to the PIN screen, and the right code opens the
 * reset screen. The new password is then checked both in the Store and through the sign-in screen.
 * Each test makes its own user under a fresh address, and the codes are read back with lastCode,
 * so a test can type the exact code the app asked for.
 */
package com.star.pibbledev.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.star.pibbledev.JobTestBase;
import com.star.pibbledev.R;
import com.star.pibbledev.auth.forgot.AuthForgotPinCodeActivity;
import com.star.pibbledev.auth.forgot.AuthForgotResetActivity;
import com.star.pibbledev.auth.forgot.AuthForgotVerifyEmailActivity;
import com.star.pibbledev.dashboard.DashboardActivity;

import org.junit.Test;

import stubserver.Store;

/** Reset a forgotten password with the code mailed to the account, then sign in with the new one. */
public class ForgotPasswordTest extends JobTestBase {

    @Test
    public void resetTheForgottenPasswordAndSignIn() {
        String email = uniqueEmail("forgot");
        Store.User user = store().createUser(email, store().uniqueUsername("forgot"), "Old#pass1");
        startAtSignIn();

        click(R.id.txt_forgotPassword);
        follow(AuthForgotVerifyEmailActivity.class);
        // The spaces around the address are typed on purpose: the PIN screen must then show the
        // bare address, which holds only if the input is trimmed.
        type(R.id.edt_email, " " + email + " ");
        click(R.id.btn_sendCode);
        follow(AuthForgotPinCodeActivity.class);
        assertEquals(email, text(R.id.txt_email));

        // lastCode gives the newest code the server recorded for this address.
        type(R.id.pinView, server.lastCode(email));
        follow(AuthForgotResetActivity.class);
        type(R.id.edt_password, "New#pass2");
        type(R.id.edt_confirm, "New#pass2");
        click(R.id.btn_next);
        // The change is answered by a dialog rather than a new screen; only its OK returns the app
        // to sign-in.
        idleUntil("the success dialog", () -> dialog() != null && dialogTexts().contains("Your password has been changed."));
        clickInDialog("OK");
        follow(AuthSignMainActivity.class);

        // The Store user is checked directly: the new password now matches and the old one no
        // longer does.
        assertTrue(user.checkPassword("New#pass2"));
        assertFalse(user.checkPassword("Old#pass1"));
        type(R.id.edt_email, email);
        // The old password must be refused by the server before the new one is accepted below.
        type(R.id.edt_password, "Old#pass1");
        click(R.id.btn_signIn);
        idleUntil("the refusal", () -> dialog() != null && dialogTexts().contains("The password is incorrect."));
        clickInDialog("OK");
        type(R.id.edt_password, "New#pass2");
        click(R.id.btn_signIn);
        follow(DashboardActivity.class);
    }

    @Test
    public void unknownEmailWrongCodeAndPasswordRules() {
        String email = uniqueEmail("rules");
        Store.User user = store().createUser(email, store().uniqueUsername("rules"), "Old#pass1");
        startAtSignIn();
        click(R.id.txt_forgotPassword);
        follow(AuthForgotVerifyEmailActivity.class);

        // The log size is taken before the blank attempt, so an unchanged size proves no request
        // went out.
        int requests = server.log().size();
        // Spaces alone count as blank.
        type(R.id.edt_email, "   ");
        click(R.id.btn_sendCode);
        assertEquals("a blank address sends nothing", requests, server.log().size());

        type(R.id.edt_email, uniqueEmail("nobody"));
        click(R.id.btn_sendCode);
        idleUntil("the refusal", () -> dialog() != null && dialogTexts().contains("No account is registered with this email."));
        clickInDialog("OK");
        // After the refusal the app stays on the e-mail screen.
        assertTrue(top() instanceof AuthForgotVerifyEmailActivity);

        type(R.id.edt_email, email);
        click(R.id.btn_sendCode);
        follow(AuthForgotPinCodeActivity.class);
        String code = server.lastCode(email);
        // Picks a code sure to differ from the real one: if the mailed code is 0000 it types 1111,
        // otherwise 0000.
        type(R.id.pinView, code.equals("0000") ? "1111" : "0000");
        idleUntil("the refusal", () -> dialog() != null && dialogTexts().contains("Invalid verification code."));
        clickInDialog("OK");
        // A refused code clears the PIN field for a fresh try.
        assertEquals("", text(R.id.pinView));

        type(R.id.pinView, code);
        follow(AuthForgotResetActivity.class);
        // Each pair breaks exactly one rule, named beside it, and keeps the others.
        String[][] refused = {
                {"new#pass2", "new#pass2"},   // no uppercase letter
                {"Newpass22", "Newpass22"},   // no special character
                {"New#pass", "New#pass"},     // no number
                {"Ne#pa2", "Ne#pa2"},         // under 8 characters
                {"New#pass2", "New#pass3"},   // no match
        };
        for (String[] pair : refused) {
            type(R.id.edt_password, pair[0]);
            type(R.id.edt_confirm, pair[1]);
            // Next must stay disabled for every broken pair; the pair itself is the failure
            // message.
            assertFalse(pair[0] + " / " + pair[1], view(R.id.btn_next).isEnabled());
        }
        // Confirm is typed before the password here, the reverse order, so the button must react
        // to edits in either field.
        type(R.id.edt_confirm, "New#pass2");
        type(R.id.edt_password, "New#pass2");
        assertTrue(view(R.id.btn_next).isEnabled());
        // Next is never pressed, so the old password must still hold.
        assertTrue(user.checkPassword("Old#pass1"));
    }

    @Test
    public void sixthCodeGoesBackToSignIn() {
        String email = uniqueEmail("sixth");
        store().createUser(email, store().uniqueUsername("sixth"), "Old#pass1");
        startAtSignIn();
        click(R.id.txt_forgotPassword);
        follow(AuthForgotVerifyEmailActivity.class);
        type(R.id.edt_email, email);
        click(R.id.btn_sendCode);
        follow(AuthForgotPinCodeActivity.class);
        String code = server.lastCode(email);
        String wrong = code.equals("0000") ? "1111" : "0000";

        // Each wrong code is refused with a dialog that must be dismissed before the next try.
        for (int attempt = 1; attempt <= 5; attempt++) {
            type(R.id.pinView, wrong);
            idleUntil("the refusal", () -> dialog() != null && dialogTexts().contains("Invalid verification code."));
            clickInDialog("OK");
        }
        int requests = server.log().size();
        type(R.id.pinView, code);
        // After five failures even the right code only sends the app back to sign-in.
        follow(AuthSignMainActivity.class);

        assertEquals("the sixth code is not sent", requests, server.log().size());
        // The reset code is still stored, so it was never used.
        assertTrue(store().findCode(Store.CODE_PASSWORD_RESET, code) != null);
    }
}
