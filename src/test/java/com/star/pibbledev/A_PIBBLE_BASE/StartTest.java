package com.star.pibbledev.A_PIBBLE_BASE;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.star.pibbledev.JobTestBase;
import com.star.pibbledev.A_PIBBLE_BASE.tutorial.TutorialActivity;
import com.star.pibbledev.dashboard.DashboardActivity;
import com.star.pibbledev.services.network.BackendAPI;

import org.junit.Test;

/** J1: the start. A first run lands on the tutorial; a saved session is restored through the server. */
public class StartTest extends JobTestBase {

    @Test
    public void firstRunLandsOnTheTutorial() {
        assertEquals(BackendAPI.ServerTypeCustom, BackendAPI.serverType);
        assertEquals(server.baseUrl() + "/account/auth/refresh-token", BackendAPI.refreshToken);

        Activity shown = startApp();

        assertTrue(shown instanceof TutorialActivity);
        assertTrue(server.log().stream().anyMatch(l -> l.contains("GET /account/auth/refresh-token?device_id=")));
    }

    @Test
    public void savedSessionIsRestoredOnTheDashboard() {
        String email = uniqueEmail("start");
        DashboardActivity dashboard = startSignedIn(email, "Secret#123");

        assertTrue(server.log().stream().anyMatch(l -> l.contains("POST /account/auth/refresh-tokens -> 200")));
        assertTrue(server.log().stream().anyMatch(l -> l.contains("GET /account/profile -> 200")));
        assertEquals(store().userByEmail(email).username,
                com.star.pibbledev.services.global.Utility.getReadPref(dashboard).getStringValue("username"));
    }
}
