/*
 * Checks the two ways the app keeps a signed-in session alive. In the first test the
 * ScheduledService that the dashboard starts is run by hand; the test waits for the saved tokens
 * to change and checks that destroying the service stops its timer thread. In the second test the
 * server's token life is shortened and left to lapse, then the user signs out and the server's log
 * is read for the order of calls.
 */
package com.star.pibbledev.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.star.pibbledev.JobTestBase;
import com.star.pibbledev.R;
import com.star.pibbledev.auth.AuthSignMainActivity;
import com.star.pibbledev.main_E_more.setting.SettingHomeActivity;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.network.ScheduledService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import stubserver.Store;

/** The session kept alive, by the dashboard's background service and by the refresh before a request. */
public class SessionTest extends JobTestBase {

    @Test
    public void backgroundServiceRefreshesTheTokens() {
        startSignedIn(uniqueEmail("keepalive"), "Secret#123");
        // Robolectric only records started services, so the intent is taken here and run below.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ScheduledService.class.getName(), started.getComponent().getClassName());
        String oldAccess = pref("access_token");
        String oldRefresh = pref("refresh_token");
        Store.Session session = store().sessionByBearer(oldAccess);

        // the host runs the service the dashboard started; its own timer refreshes 30 s later
        java.util.Set<Thread> before = Thread.getAllStackTraces().keySet();
        // Threads are compared before and after create, so the timer the service starts can be
        // picked out by its default "Timer-" name.
        ServiceController<ScheduledService> service = Robolectric.buildService(ScheduledService.class, started).create().startCommand(0, 1);
        java.util.List<Thread> timers = new java.util.ArrayList<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread) && thread.getName().startsWith("Timer-")) timers.add(thread);
        }
        try {
            // The wait allows 45 s of idling, room above the timer's delay. The finally destroys
            // the service even when the wait fails, so no timer outlives the test.
            idleUntil("the refreshed tokens", () -> !oldAccess.equals(pref("access_token")), 45_000);
        } finally {
            service.destroy();
        }
        // a destroyed service leaves no timer running
        assertEquals(1, timers.size());
        try {
            // Waits up to 2 s for the timer thread to end after destroy; an interrupt is passed
            // on, not swallowed.
            timers.get(0).join(2_000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        assertFalse(timers.get(0).isAlive());

        // The saved prefs must equal what the server's session now holds, including expires_in as
        // the text of bearerExpires.
        assertEquals(session.bearerToken, pref("access_token"));
        assertEquals(session.refreshToken, pref("refresh_token"));
        assertEquals(String.valueOf(session.bearerExpires), pref("expires_in"));
        // A new refresh token shows that the whole pair was rotated, not just the access token.
        assertNotEquals(oldRefresh, pref("refresh_token"));
        assertTrue(Utility.isLifeToken(app));
    }

    @Test
    public void expiredTokenIsRefreshedBeforeTheRequest() {
        Store store = store();
        // A 2 s access token lets the test wait for a real expiry. The finally puts back 3600 so
        // later tests that share the store get normal tokens, even if this part fails.
        store.accessTtlSeconds = 2;
        try {
            startSignedIn(uniqueEmail("expired"), "Secret#123");
            click(R.id.img_tab_setting);
            click(R.id.txt_setting);
            follow(SettingHomeActivity.class);
            // Waits up to 5 s until the app itself judges the token ended.
            idleUntil("the access token to expire", () -> !Utility.isLifeToken(app), 5_000);
        } finally {
            store.accessTtlSeconds = 3600;
        }
        String deviceId = pref("device_uuid");
        // Only log lines after this index belong to the sign-out below.
        int from = server.log().size();

        click(R.id.relative_logout);
        follow(AuthSignMainActivity.class);

        java.util.List<String> calls = server.log().subList(from, server.log().size());
        // The expected order is the refresh-token lookup by device id, then the refresh, then the
        // sign-out, so the expired token is replaced before sign-out is sent.
        assertTrue(calls.toString(), calls.get(0).contains("GET /account/auth/refresh-token?device_id=" + deviceId + " -> 200"));
        assertTrue(calls.toString(), calls.get(1).contains("POST /account/auth/refresh-tokens -> 200"));
        assertTrue(calls.toString(), calls.get(2).contains("POST /account/auth/sign-out -> 200"));
        // No 401 in the window means no request went out with the expired token.
        assertFalse("the expired token was sent", calls.stream().anyMatch(l -> l.contains("-> 401")));
    }

    private String pref(String key) {
        return Utility.getReadPref(app).getStringValue(key);
    }
}
