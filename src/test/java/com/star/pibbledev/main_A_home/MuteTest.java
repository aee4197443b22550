package com.star.pibbledev.main_A_home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.star.pibbledev.R;

import org.junit.Test;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import stubserver.Json;
import stubserver.Response;
import stubserver.Store;

/** J20: mute a user from the more menu: all of their posts leave the feed, others stay. */
public class MuteTest extends FeedTestBase {

    @Test
    public void muteAnAuthorWhosePostsAreBetweenOthers() {
        if (!server.router().routes().contains("GET /user/{username}")) {
            server.router().get("/user/{username}", r -> Response.ok(Json.obj("active_invoice_count", 0, "unread_messages_count", 0)));
        }
        Store.User me = user("quiet", 0);
        Store.User loud = user("loudmouth", 0);
        Store.User calm = user("calmone", 0);
        Store.User other = user("bystander", 0);
        List<Store.Post> others = new ArrayList<>();
        for (int i = 0; i < 12; i++) others.add(photoPost(other, "landscape " + i, Color.CYAN));
        Store.Post loud0 = photoPost(loud, "shouting 0", Color.RED);
        Store.Post calm0 = photoPost(calm, "whisper 0", Color.BLUE);
        Store.Post loud1 = photoPost(loud, "shouting 1", Color.RED);
        Store.Post calm1 = photoPost(calm, "whisper 1", Color.BLUE);
        Store.Post loud2 = photoPost(loud, "shouting 2", Color.RED);

        HomeMainFeedFragment home = openFeed(me);
        // two pages held, so the list is trimmed in place rather than loaded again
        scrollUntil(home, "page 2", () -> indexOf(home, others.get(0)) >= 0);

        // a cancelled mute sends nothing
        click(row(home, loud1).findViewById(R.id.img_moreAction));
        clickInDialog(app.getString(R.string.mute));
        assertTrue(dialogTexts().contains(app.getString(R.string.mute) + " " + loud.username + " ?"));
        clickInDialog(app.getString(R.string.cancel));
        settle(200);
        assertFalse(logged("/user/" + loud.id + "/feed/settings"));

        click(row(home, loud1).findViewById(R.id.img_moreAction));
        clickInDialog(app.getString(R.string.mute));
        clickInDialog(app.getString(R.string.mute_posts));
        idleUntil("the muted status", () -> dialog() != null && dialogTexts().contains(app.getString(R.string.muted)));
        later(1100);

        for (Store.Post post : new Store.Post[]{loud0, loud1, loud2}) assertEquals(-1, indexOf(home, post));
        for (Store.Post post : new Store.Post[]{calm0, calm1}) assertTrue(indexOf(home, post) >= 0);
        assertEquals(17, home.aryPosts.size());
        assertTrue(me.muted.contains(loud.id));
    }
}
