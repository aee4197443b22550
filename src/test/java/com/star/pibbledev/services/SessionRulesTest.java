/*
 * Checks two token rules in Utility and how parseError reports server errors. isLifeToken reads
 * the saved "expires_in" seconds against the clock. requestRefreshToken asks the server for new
 * tokens by the saved device id and answers through a RequestListener. The private Answer listener
 * records whichever callback fires and sets a volatile flag that idleUntil polls, so each request
 * is awaited before its result is read. parseError gets a set of bodies, and the test checks which
 * ones raise a dialog and with what title and message.
 */
package com.star.pibbledev.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.star.pibbledev.JobTestBase;
import com.star.pibbledev.auth.AuthSignMainActivity;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.network.RequestListener;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.List;

import stubserver.Host;
import stubserver.Store;

/**
 * The rules that starting, signing in and the session rest on: the token's life and its refresh (Utility), and the
 * server errors shown (Utility.parseError).
 */
public class SessionRulesTest extends JobTestBase {

    @Test
    public void tokenLifeAndRefresh() {
        // Expiry is compared in whole seconds since the epoch, so each case is built from the
        // current second.
        long now = System.currentTimeMillis() / 1000;
        // Each pair is a saved expires_in value and the verdict expected for it. A value 60 s
        // ahead is live, while the current second and the one before count as ended, so the
        // boundary itself is not live. Text that is not a number reads as not live and throws
        // nothing.
        for (Object[] c : new Object[][]{{now + 60, true}, {now, false}, {now - 1, false}, {"", false}, {"null", false}, {"soon", false}}) {
            Utility.getSavedPref(app).saveString("expires_in", String.valueOf(c[0]));
            // The message names the case, so a failure shows which saved value went wrong.
            assertEquals("expires_in=" + c[0], c[1], Utility.isLifeToken(app));
        }

        // a device whose session is live gets new tokens through its device id
        Store.User user = Host.signIn(app, uniqueEmail("rules"), "Secret#123");
        // The session is looked up by the device id saved at sign-in, the same id the refresh
        // request sends.
        Store.Session session = store().sessionByDevice(Utility.getReadPref(app).getStringValue("device_uuid"));
        Answer answer = new Answer();
        Utility.requestRefreshToken(app, answer);
        idleUntil("the refresh", () -> answer.done);
        // The session's tokens are read after the refresh, so the listener must have got the pair
        // the server now holds.
        assertEquals(session.bearerToken, answer.result.optString("access_token"));
        assertEquals(session.refreshToken, answer.result.optString("refresh_token"));
        assertEquals(user.id, session.userId);

        // once the session has ended the refresh is refused, and the screen is told
        store().endSession(session);
        // A new Answer is needed because the first one's done flag is already set.
        Answer refused = new Answer();
        Utility.requestRefreshToken(app, refused);
        idleUntil("the refusal", () -> refused.done);
        // A refusal comes through failed, so result stays null and the HTTP code and the server's
        // text arrive instead.
        assertNull(refused.result);
        assertEquals(401, refused.code);
        assertTrue(refused.error, refused.error.contains("Invalid refresh token."));
    }

    @Test
    public void parseErrorShowsTheServersMessage() {
        // parseError shows its dialog on a running screen, so the sign-in screen is started first.
        AuthSignMainActivity screen = startAtSignIn();

        // When a body has both an outer message and a messages array, the dialog shows the first
        // array entry and not the outer text.
        Utility.parseError(screen, "{\"code\":400,\"message\":\"outer\",\"messages\":[{\"message\":\"The phone number is not valid.\"}]}");
        assertShown("Oh snap!", "The phone number is not valid.");
        Utility.parseError(screen, "{\"message\":\"Select your country.\"}");
        assertShown("Oh snap!", "Select your country.");
        // A body with an "error" field gets a different title from one with "message".
        Utility.parseError(screen, "{\"error\":\"Slippage too high.\"}");
        assertShown("Swap error", "Slippage too high.");
        // For an HTML body, the dialog shows the heading text.
        Utility.parseError(screen, "<html><body><h1>Bad Gateway</h1></body></html>");
        assertShown("Oh snap!", "Bad Gateway");

        // hidden: messages with "cannot", and the three generic server texts
        for (String body : new String[]{"{\"message\":\"You Cannot do this.\"}", "{\"messages\":[{\"message\":\"cannot\"}]}",
                "{\"message\":\"Server Error.\"}", "{\"message\":\"The request timed out\"}", "plain text"}) {
            // None of these bodies may leave a dialog open: a message with "cannot" in any case,
            // the generic server texts, and text that is not JSON.
            Utility.parseError(screen, body);
            assertNull(body, dialog());
        }
    }

    /**
     * Reads the open dialog's first two texts as title and message, then closes it with OK so the
     * next parseError call starts with no dialog; the null check proves that OK dismissed it.
     */
    private void assertShown(String title, String message) {
        List<String> texts = dialogTexts();
        assertEquals(title, texts.get(0));
        assertEquals(message, texts.get(1));
        clickInDialog("OK");
        assertNull(dialog());
    }

    /**
     * Holds the outcome of one request; done is volatile so the callback's write is seen by the
     * polling on the test thread.
     */
    private static class Answer implements RequestListener {
        volatile boolean done;
        JSONObject result;
        String error;
        int code;

        @Override
        public void succeeded(JSONObject objResult) {
            result = objResult;
            done = true;
        }

        /**
         * A refresh is not expected to answer with an array, so this leaves done unset.
         */
        @Override
        public void succeedGetArray(JSONArray arrResult) {
        }

        @Override
        public void failed(String strError, int errorCode) {
            error = strError;
            code = errorCode;
            done = true;
        }
    }
}
