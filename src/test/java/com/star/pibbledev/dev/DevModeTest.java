/*
 * Tests developer mode, which opens from a password dialog on the sign-in logo or the About
 * screen's version row. One test switches to the dev server with hidden logs on, one covers custom
 * server URL checks, and one mails the log file. Before each test the static, non-final fields of
 * BackendAPI are saved by reflection, and after it they are written back. That keeps the server
 * switch made by apply from reaching later tests in the same JVM. Helpers read string preferences
 * and type into, or press, the password dialog.
 */
package com.star.pibbledev.dev;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.RadioButton;

import com.star.pibbledev.A_base.Globals;
import com.star.pibbledev.JobTestBase;
import com.star.pibbledev.R;
import com.star.pibbledev.main_E_more.setting.F_about.SettingAboutActivity;
import com.star.pibbledev.main_E_more.setting.SettingHomeActivity;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.network.BackendAPI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * Developer mode behind the password dialog: switching the server, hidden logs, mailing the log. Applying ends in
 * Utility.restartApp (Runtime.exit), so the tests stop at the restart dialog; BackendAPI's live URLs, which the apply
 * switches for the process it is about to end, are put back afterwards for the tests that follow in this JVM.
 */
public class DevModeTest extends JobTestBase {

    private final Map<Field, Object> backendState = new HashMap<>();

    @Before
    public void keepBackendState() throws IllegalAccessException {
        for (Field field : BackendAPI.class.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            // Final fields are skipped because reflection could not reset them anyway, and
            // instance fields because there is no object to read them from.
            if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers)) {
                // Makes private static fields readable and writable through reflection.
                field.setAccessible(true);
                backendState.put(field, field.get(null));
            }
        }
    }

    @After
    public void restoreBackendState() throws IllegalAccessException {
        // Writes each saved value back, undoing the URLs and server type that apply changed.
        for (Map.Entry<Field, Object> entry : backendState.entrySet()) entry.getKey().set(null, entry.getValue());
    }

    @Test
    public void switchServerAndHiddenLogFromSignIn() {
        startAtSignIn();
        String stubUrl = server.baseUrl();

        view(R.id.iv_logo).performLongClick();
        idle();
        // A wrong password clears the field, keeps the dialog open and starts no activity, as the
        // next three asserts show.
        typeInDialog("123");
        clickDialogButton();
        assertEquals("", passwordField().getText().toString());
        assertTrue(dialog().isShowing());
        assertNull(shadowOf(app).peekNextStartedActivity());
        // "333" is the password the dialog accepts in all three tests.
        typeInDialog("333");
        clickDialogButton();
        follow(DevModeActivity.class);

        // The custom server radio starts checked with the stub server's base URL filled in and
        // editable.
        assertTrue(this.<RadioButton>view(R.id.radioServerCustom).isChecked());
        assertEquals(stubUrl, text(R.id.edtCustomServerBase));
        assertTrue(view(R.id.edtCustomServerBase).isEnabled());
        click(R.id.radioServerDev);
        // Choosing the dev server disables the custom base URL field.
        assertFalse(view(R.id.edtCustomServerBase).isEnabled());
        click(R.id.check_showhiddenlog);
        click(R.id.btnApply);

        // Apply stops at the restart dialog; the checks that follow read what was saved before the
        // restart would happen.
        assertTrue(dialogTexts().contains("The settings have been saved. The app will now restart."));
        assertEquals("DEV", pref("server_type"));
        // The custom URLs are still stored even though the server type is now DEV.
        assertEquals(stubUrl, pref("custom_basseurl"));
        assertEquals(server.metricsUrl(), pref("custom_metricsurl"));
        assertEquals(server.chatUrl(), pref("custom_chatserverurl"));
        assertTrue(Utility.getReadPref(app).getBooleanValue("SHOW_HIDDEN_LOG"));
        assertTrue(Globals.showHiddenLog);
        // The developer-mode box was not ticked, so that flag stays false while the hidden-log
        // flag is set in both the preferences and Globals.
        assertFalse(Utility.getReadPref(app).getBooleanValue("IS_DEVELOPER_MODE"));
        assertEquals("DEV", BackendAPI.serverType);
        // Apply also switches BackendAPI's live fields, which restoreBackendState puts back
        // afterwards.
        assertEquals(BackendAPI.DevBaseUrl, BackendAPI.baseUrl);
        // Switching the server empties the stored device UUID and access token.
        assertEquals("", pref("device_uuid"));
        assertEquals("", pref("access_token"));
    }

    @Test
    public void customServerChecks() {
        startAtSignIn();
        view(R.id.iv_logo).performLongClick();
        idle();
        typeInDialog("333");
        clickDialogButton();
        follow(DevModeActivity.class);

        click(R.id.btnApply);
        // Applying with nothing changed only shows a notice.
        assertTrue(dialogTexts().contains("Nothing was changed."));
        clickInDialog("OK");

        type(R.id.edtCustomServerChat, "");
        click(R.id.btnApply);
        // Emptying any one custom URL is refused, and the saved server type and chat URL keep
        // their earlier values.
        assertTrue(dialogTexts().contains("Please enter all custom server URLs."));
        clickInDialog("OK");
        assertEquals("CUSTOM", pref("server_type"));
        assertEquals(server.chatUrl(), pref("custom_chatserverurl"));

        // A filled-in chat URL, here port 9 on the loopback address, is enough for apply to save
        // it, together with the developer-mode flag.
        type(R.id.edtCustomServerChat, "http://127.0.0.1:9/");
        click(R.id.check_developermode);
        click(R.id.btnApply);
        assertTrue(dialogTexts().contains("The settings have been saved. The app will now restart."));
        assertEquals("CUSTOM", pref("server_type"));
        assertEquals("http://127.0.0.1:9/", pref("custom_chatserverurl"));
        assertTrue(Utility.getReadPref(app).getBooleanValue("IS_DEVELOPER_MODE"));
    }

    @Test
    public void mailTheLogFromAbout() throws IOException {
        // Marks external storage as mounted in Robolectric before sending the log.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String email = uniqueEmail("devlog");
        startSignedIn(email, "Secret#123");
        click(R.id.img_tab_setting);
        click(R.id.txt_setting);
        follow(SettingHomeActivity.class);
        click(R.id.relative_about);
        follow(SettingAboutActivity.class);
        // The About screen's version row opens the same password dialog on a long press.
        view(R.id.relative_version).performLongClick();
        idle();
        typeInDialog("333");
        clickDialogButton();
        follow(DevModeActivity.class);

        click(R.id.btnSendLogfile);

        Intent chooser = shadowOf(app).getNextStartedActivity();
        // The log goes out through a chooser wrapping an ACTION_SEND intent.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"techsupport@devteam.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // The mail body carries the signed-in user's email.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(email));
        Uri log = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.star.pibbledev.fileprovider/cache/pbbLog.txt", log.toString());
        // The log URI is set both as EXTRA_STREAM and as the intent data, with read permission
        // granted, so the chosen app can open the file.
        assertEquals(log, mail.getData());
        assertTrue((mail.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // the attached log is the device's (logcat's): what the app logged in this process, from its start
        String attached = Files.readString(new File(app.getCacheDir(), "pbbLog.txt").toPath());
        // The attached log holds BackendAPI's server-type line written when the app started
        // against the custom server; the file's contents are printed if the check fails.
        assertTrue(attached, attached.contains("[pbbBackendAPI]setServerTypeNAllUrls: serverType=CUSTOM"));
    }

    // ---- helpers

    private String pref(String key) {
        // Reads a string from the app's read-preferences through Utility.
        return Utility.getReadPref(app).getStringValue(key);
    }

    private EditText passwordField() {
        Dialog dialog = dialog();
        // Fails with a clear message when no dialog is showing, instead of a NullPointerException
        // from findViewById.
        assertNotNull("no dialog is showing", dialog);
        return dialog.findViewById(R.id.edtDevPwd);
    }

    private void typeInDialog(String text) {
        passwordField().setText(text);
        // Idles so the dialog can react to the new text before the next step.
        idle();
    }

    private void clickDialogButton() {
        // Presses the dialog's positive button and idles so the password check and any navigation
        // run.
        dialog().findViewById(R.id.btnPositive).performClick();
        idle();
    }
}
