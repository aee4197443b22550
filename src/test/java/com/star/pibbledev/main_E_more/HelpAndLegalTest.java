/*
 * Robolectric tests for the settings rows that open help, the support e-mail and the legal pages.
 * The page helper opens a row in WebViewActivity, reads the address its WebView was given through
 * the Robolectric shadow, then goes back. The support row is checked through the share chooser
 * intent it starts. A second test switches the app language to Korean, follows the restart to the
 * dashboard and checks that help then opens a different address with a Korean title.
 */
package com.star.pibbledev.main_E_more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.webkit.WebView;

import com.star.pibbledev.A_PIBBLE_BASE.MainActivity;
import com.star.pibbledev.R;
import com.star.pibbledev.dashboard.DashboardActivity;
import com.star.pibbledev.main_E_more.setting.E_account.SettingAccountHomeActivity;
import com.star.pibbledev.main_E_more.setting.E_account.language.SettingAccountLanguageActivity;
import com.star.pibbledev.main_E_more.setting.F_about.SettingAboutActivity;
import com.star.pibbledev.main_E_more.setting.SettingHomeActivity;
import com.star.pibbledev.services.global.customView.WebViewActivity;

import org.junit.Test;

import stubserver.Store;

import static org.robolectric.Shadows.shadowOf;

/** Help, the support mail and the legal pages; the pages open in the app's WebViewActivity (nothing is fetched here). */
public class HelpAndLegalTest extends SettingsTestBase {

    /** Opens a row's page and returns the address the page's WebView was given; goes back. */
    private String page(int row, String title) {
        click(row);
        follow(WebViewActivity.class);
        assertEquals(title, text(R.id.txt_title));
        WebView web = view(R.id.webView);
        // The shadow gives the last address passed to loadUrl, so nothing is fetched over the
        // network.
        String url = shadowOf(web).getLastLoadedUrl();
        click(R.id.img_back);
        // The web screen is dropped so the next row click lands on the screen that opened it.
        dropFinished();
        return url;
    }

    @Test
    public void helpSupportMailAndLegalPages() {
        Store.User me = openSettings("help");

        assertEquals("https://medium.com/sampleapp", page(R.id.relative_help, app.getString(R.string.help)));

        click(R.id.relative_supportemail);
        // The support row starts a chooser that wraps a send intent, not the mail intent directly.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("help@company.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Pibble Support request", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The mail body is filled in with the signed-in user's e-mail and username.
        assertTrue(body, body.contains("* Email: " + me.email));
        assertTrue(body, body.contains("* Username: " + me.username));

        // The three legal pages are rows on the About screen, so it is opened first.
        click(R.id.relative_about);
        follow(SettingAboutActivity.class);
        assertEquals("https://socialapp.example/guide/terms_condition.html", page(R.id.relative_terms, app.getString(R.string.terms_of_use)));
        assertEquals("https://socialapp.example/guide/privacy_policy.html", page(R.id.relative_policy, app.getString(R.string.private_policy)));
        assertEquals("https://socialapp.example/guide/community_guide.html", page(R.id.relative_guide, app.getString(R.string.community_guide)));
    }

    @Test
    public void inKoreanHelpIsTheKoreanBlog() {
        openSettings("helpko");
        click(R.id.relative_account);
        follow(SettingAccountHomeActivity.class);
        click(R.id.relative_language);
        follow(SettingAccountLanguageActivity.class);
        click(row(R.id.recyclerview, "한국어"));
        // Confirming the change restarts the app through MainActivity, which opens the dashboard.
        clickInDialog(app.getString(R.string.change));
        follow(MainActivity.class);
        follow(DashboardActivity.class);

        click(R.id.img_tab_setting);
        // From the dashboard, settings is reached again through the tab and its setting entry.
        click(R.id.txt_setting);
        follow(SettingHomeActivity.class);
        // The title is now the Korean one, and help opens a different address.
        assertEquals("https://m.blog.naver.com/sampleapp", page(R.id.relative_help, "도움말"));
    }
}
