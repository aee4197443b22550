/*
 * Robolectric tests of the app's start, run against a test server whose request log and account
 * store are read back. Each test starts the app through the base class's helpers (startApp,
 * startSignedIn) and checks three things: which activity comes up, what was saved to the
 * preferences, and which requests show in server.log(). Log lines have the form "METHOD path?query
 * -> status", which is why the checks match substrings.
 */
package com.star.pibbledev.A_PIBBLE_BASE;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import com.star.pibbledev.JobTestBase;
import com.star.pibbledev.R;
import com.star.pibbledev.auth.AuthSignMainActivity;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.A_PIBBLE_BASE.tutorial.TutorialActivity;
import com.star.pibbledev.dashboard.DashboardActivity;
import com.star.pibbledev.services.network.BackendAPI;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

/**
 * The start. A first run lands on the tutorial, which leads to sign-in; a saved session is restored through the
 * server, an ended one leads to sign-in; an outdated install is asked to update.
 */
public class StartTest extends JobTestBase {

    @Test
    public void firstRunLandsOnTheTutorial() {
        // The backend must already point at the test server as the custom server type, or none of
        // the request checks below would see the app's calls.
        assertEquals(BackendAPI.ServerTypeCustom, BackendAPI.serverType);
        assertEquals(server.baseUrl() + "/account/auth/refresh-token", BackendAPI.refreshToken);

        Activity shown = startApp();

        assertTrue(shown instanceof TutorialActivity);
        // Even a first run, with no session, asks for a token refresh and sends the device id as a
        // query parameter.
        assertTrue(server.log().stream().anyMatch(l -> l.contains("GET /account/auth/refresh-token?device_id=")));
    }

    @Test
    public void savedSessionIsRestoredOnTheDashboard() {
        String email = uniqueEmail("start");
        DashboardActivity dashboard = startSignedIn(email, "Secret#123");

        // Restoring a session takes a refresh of the tokens followed by a profile fetch, both
        // answered 200; the username from the profile is then saved under "username".
        assertTrue(server.log().stream().anyMatch(l -> l.contains("POST /account/auth/refresh-tokens -> 200")));
        assertTrue(server.log().stream().anyMatch(l -> l.contains("GET /account/profile -> 200")));
        assertEquals(store().userByEmail(email).username,
                com.star.pibbledev.services.global.Utility.getReadPref(dashboard).getStringValue("username"));
    }

    @Test
    public void tutorialLeadsToSignInAndIsShownOnce() {
        Activity tutorial = startApp();
        assertTrue(tutorial instanceof TutorialActivity);
        // The "tutorial" flag is already set while the tutorial shows, which is why the second
        // startApp below skips straight to sign-in.
        assertTrue(Utility.getReadPref(app).getBooleanValue("tutorial"));

        ViewPager2 pager = view(R.id.viewPager);
        assertEquals(4, pager.getAdapter().getItemCount());
        assertEquals("Share", text(R.id.txt_title));
        assertEquals(View.INVISIBLE, view(R.id.linear_action).getVisibility());
        // Pages 1 to 3 are shown in turn without animation, and settle lets each page's views
        // update before btn_start on the last page is clicked.
        for (int page = 1; page < 4; page++) {
            pager.setCurrentItem(page, false);
            settle(50);
        }
        click(R.id.btn_start);
        follow(AuthSignMainActivity.class);
        assertTrue(tutorial.isFinishing());

        // the next start skips the tutorial
        assertTrue(startApp() instanceof AuthSignMainActivity);
    }

    @Test
    public void sessionEndedOnTheServerLeadsToSignIn() {
        String email = uniqueEmail("ended");
        startSignedIn(email, "Secret#123");
        // the password is reset on another device: every session of the account ends
        store().endSessions(store().userByEmail(email));

        Activity shown = startApp();

        assertTrue("expected sign-in, got " + shown, shown instanceof AuthSignMainActivity);
        // An ended session also clears the stored access token, not just the screen shown.
        assertEquals("", Utility.getReadPref(app).getStringValue("access_token"));
    }

    @Test
    public void outdatedInstallIsAskedToUpdate() {
        // the remote config asks for 2.1.18 at least
        PackageInfo installed = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());

        // Against a minimum of 2.1.18, the minor number 0 is below 1, so the start is blocked; the
        // request count is taken first to prove the start makes no server call at all.
        installed.versionName = "2.0.30"; // older minor version: no way on but the store
        int requests = server.log().size();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idleUntil("the update dialog", () -> dialog() != null);
        assertEquals(Arrays.asList("Update required", "A new version of Pibble is available. Please update to continue.", "Okay"), dialogTexts());
        settle(300);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("the start stops before the session", requests, server.log().size());
        // The first MainActivity is torn down before the second is built so the two starts do not
        // overlap.
        main.pause().stop().destroy();

        // The same minor number with patch 9 below 18 only recommends the update; the parts are
        // compared as numbers, since as text "2.1.9" would sort after "2.1.18".
        installed.versionName = "2.1.9"; // older patch: the store is suggested, then the start goes on
        main = Robolectric.buildActivity(MainActivity.class).setup();
        idleUntil("the update dialog", () -> dialog() != null);
        assertEquals("A new version of Pibble is available. We recommend updating.", dialogTexts().get(1));
        clickInDialog("Okay");
        // the next screen may start within the click's idle; the newest start is taken first
        idleUntil("the next screen", () -> shadowOf(app).peekNextStartedActivity() != null
                && shadowOf(app).peekNextStartedActivity().getComponent() != null);
        // Started activities come out newest first: the tutorial was started after the store
        // intent, so it is taken before the ACTION_VIEW market link.
        assertEquals(TutorialActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
        main.pause().stop().destroy();
    }
}
