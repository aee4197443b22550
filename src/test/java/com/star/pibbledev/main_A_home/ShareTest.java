/*
 * Checks the share button and the copy link menu entry on two feed posts. Sharing opens a plain
 * text chooser and copying fills the clipboard; in both cases the link is built from the post's
 * uuid. The size of the server log, taken before and after, shows no request is sent.
 */
package com.star.pibbledev.main_A_home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import com.star.pibbledev.R;

import org.junit.Test;

import java.awt.Color;

import stubserver.Store;

/** Share a post through the chooser, or copy its link; neither asks the server. */
public class ShareTest extends FeedTestBase {

    @Test
    public void shareOnePostAndCopyTheLinkOfAnother() {
        Store.User me = user("sharer", 0);
        Store.User author = user("baker", 0);
        Store.Post bread = photoPost(author, "sourdough", Color.ORANGE);
        Store.Post cake = photoPost(author, "lemon cake", Color.YELLOW);

        HomeMainFeedFragment home = openFeed(me);
        // The row is looked up once before the log is counted, so the feed's own loading is over
        // and the count is a true baseline.
        row(home, bread);
        int requests = server.log().size();

        click(row(home, bread).findViewById(R.id.img_share));
        // Robolectric records the chooser as the next started activity; the send intent is wrapped
        // inside it as EXTRA_INTENT.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(app.getString(R.string.share_via), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("https://social.service.example/share.html?postid=" + bread.uuid, send.getStringExtra(Intent.EXTRA_TEXT));

        click(row(home, cake).findViewById(R.id.img_moreAction));
        clickInDialog(app.getString(R.string.copy_link));
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://social.service.example/share.html?postid=" + cake.uuid,
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        settle(200);
        // Neither action adds a request to the server log.
        assertEquals(requests, server.log().size());
    }
}
