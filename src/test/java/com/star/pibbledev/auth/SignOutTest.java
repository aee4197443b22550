/*
 * Signs a user in, logs out through the settings screens, and checks that the Store ended the
 * session and that the device lost its saved tokens and file content. A restart must then land on
 * sign-in, and the old refresh token must be refused by the Store with status 401.
 */
package com.star.pibbledev.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.star.pibbledev.JobTestBase;
import com.star.pibbledev.R;
import com.star.pibbledev.main_E_more.setting.SettingHomeActivity;
import com.star.pibbledev.services.global.Utility;

import org.junit.Test;

import stubserver.Store;

/** Log out from the settings; the session ends on the server and on the device. */
public class SignOutTest extends JobTestBase {

    @Test
    public void logOutFromTheSettings() {
        String email = uniqueEmail("logout");
        startSignedIn(email, "Secret#123");
        String deviceId = Utility.getReadPref(app).getStringValue("device_uuid");
        Store.Session session = store().sessionByDevice(deviceId);
        // Kept before logging out so a refresh can be tried once the session has ended.
        String refreshToken = session.refreshToken;

        click(R.id.img_tab_setting);
        click(R.id.txt_setting);
        follow(SettingHomeActivity.class);
        click(R.id.relative_logout);
        follow(AuthSignMainActivity.class);

        assertTrue(session.ended);
        assertNull(store().sessionByDevice(deviceId));
        // Each of these keys must read as the empty string.
        for (String key : new String[]{"access_token", "refresh_token", "sign_up_token", "expires_in", "device_uuid", "KEY_SNSLOGIN_TYPE"}) {
            assertEquals(key, "", Utility.getReadPref(app).getStringValue(key));
        }
        assertFalse(Utility.getReadPref(app).getBooleanValue("email_verified"));
        // The app's file keeps only an empty device id.
        assertEquals("{\"device_uuid\":\"\"}", Utility.readFromFile(app));

        // the ended session is not restored on the next start
        assertTrue(startApp() instanceof AuthSignMainActivity);
        try {
            store().sessionByRefresh(refreshToken);
            // Reached only if the Store still accepts the ended session's token.
            throw new AssertionError("the refresh token still works");
        } catch (stubserver.ApiError expected) {
            assertEquals(401, expected.status);
        }
    }
}
