/*
 * Walks from Settings through the account screens to the language list, then picks Korean twice.
 * The first time Cancel is chosen: the stored "language" preference stays "en" and no activity is
 * started. The second time the choice is confirmed: the preference becomes "ko" and a restart
 * intent with both task flags is started. Following that intent into MainActivity and then the
 * dashboard shows Korean text, while the app name string is still "Pibble".
 */
package com.star.pibbledev.main_E_more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.star.pibbledev.A_PIBBLE_BASE.MainActivity;
import com.star.pibbledev.R;
import com.star.pibbledev.dashboard.DashboardActivity;
import com.star.pibbledev.main_E_more.setting.E_account.SettingAccountHomeActivity;
import com.star.pibbledev.main_E_more.setting.E_account.language.SettingAccountLanguageActivity;
import com.star.pibbledev.services.global.Utility;

import org.junit.Test;

import static org.robolectric.Shadows.shadowOf;

/** The app language: the switch restarts the app from MainActivity in the chosen language. */
public class LanguageTest extends SettingsTestBase {

    @Test
    public void switchToKorean() {
        openSettings("korean");
        click(R.id.relative_account);
        follow(SettingAccountHomeActivity.class);
        click(R.id.relative_language);
        follow(SettingAccountLanguageActivity.class);
        assertEquals("en", Utility.getReadPref(app).getStringValue("language"));

        // Cancel keeps the language
        click(row(R.id.recyclerview, "한국어"));
        assertTrue(dialogTexts().contains(app.getString(R.string.change_language)));
        clickInDialog(app.getString(R.string.cancel));
        // peekNextStartedActivity gives null only when nothing was started, so this proves Cancel
        // neither restarts the app nor switches the language.
        assertNull(shadowOf(app).peekNextStartedActivity());
        assertEquals("en", Utility.getReadPref(app).getStringValue("language"));

        click(row(R.id.recyclerview, "한국어"));
        clickInDialog(app.getString(R.string.change));
        assertEquals("ko", Utility.getReadPref(app).getStringValue("language"));
        Intent restart = shadowOf(app).peekNextStartedActivity();
        // Masking with the two bits ignores any other flags the intent carries, but still requires
        // both NEW_TASK and CLEAR_TASK: together they replace the old back stack with the
        // restarted app.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                restart.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));

        MainActivity main = follow(MainActivity.class);
        assertEquals("불러오는 중…", text(R.id.txt_loading));
        // The brand name resolves to the same string under the Korean locale, unlike the loading
        // text above it.
        assertEquals("Pibble", main.getString(R.string.pibble));
        follow(DashboardActivity.class);
        assertEquals("설정", text(R.id.txt_setting));
        assertEquals("알림", text(R.id.txt_notification));
    }
}
