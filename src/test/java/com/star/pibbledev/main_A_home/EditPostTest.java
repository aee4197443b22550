/*
 * Checks editing one's own post from the more menu against the stub store: the caption, the tags
 * and the place. Each test opens the feed as the author and follows EditPostActivity. It waits for
 * linear_all to show as the sign that the post has loaded, then checks the saved post in the store
 * and the reloaded feed row.
 */
package com.star.pibbledev.main_A_home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.star.pibbledev.R;
import com.star.pibbledev.main_A_home.editPost.EditPostActivity;

import org.junit.Test;

import java.awt.Color;
import java.util.Arrays;

import stubserver.Json;
import stubserver.Store;

/** Edit your own post from its more menu. */
public class EditPostTest extends PostTestBase {

    @Test
    public void editTheCaptionOfYourPost() {
        Store.User me = member("editor", 0, 0, 0);
        Store.Post post = photoPost(me, "first light", Color.ORANGE, "sea", "dawn");
        // The place is kept in the post's extra as a JSON object, and the feed row shows its
        // description.
        Json.put(post.extra, "place", Json.obj("place_id", "p1", "description", "Busan harbor", "lat", "35.1", "lng", "129.0"));
        HomeMainFeedFragment home = openFeed(me);
        assertTrue(texts(row(home, post)).contains("Busan harbor"));

        menu(home, post, R.string.edit);
        EditPostActivity edit = follow(EditPostActivity.class);
        idleUntil("the post on the edit screen", () -> view(R.id.linear_all).getVisibility() == View.VISIBLE);
        assertEquals("first light", text(R.id.edt_attr));
        assertEquals("Busan harbor", text(R.id.txt_place));

        type(R.id.edt_attr, "light on the harbor");
        click(R.id.linear_done);
        untilClosed(edit);

        assertEquals("light on the harbor", post.caption);
        // Saving only a new caption keeps the tags and the place coordinates as they were.
        assertEquals(Arrays.asList("sea", "dawn"), post.tags);
        assertEquals("35.1", post.extra.optJSONObject("place").optString("lat"));
        // back on the feed, the post is loaded again and shows the new caption
        idleUntil("the new caption in the feed", () -> texts(row(home, post)).contains("light on the harbor"));
        // The edit is sent to the server as a PATCH of the post.
        assertTrue(logged("PATCH /post/" + post.id + " -> 200"));
    }

    @Test
    public void removeTheLocationAndChangeTheTags() {
        Store.User me = member("retagger", 0, 0, 0);
        Store.Post post = photoPost(me, "night market", Color.MAGENTA, "food");
        Json.put(post.extra, "place", Json.obj("place_id", "p2", "description", "Seoul", "lat", "37.5", "lng", "127.0"));
        HomeMainFeedFragment home = openFeed(me);

        menu(home, post, R.string.edit);
        EditPostActivity edit = follow(EditPostActivity.class);
        idleUntil("the post on the edit screen", () -> view(R.id.linear_all).getVisibility() == View.VISIBLE);

        // the tag screen starts from the post's tags; a typed word ending with a space becomes a tag
        click(R.id.txt_edtTag);
        // follow() without a class takes whichever screen the tag button starts.
        android.app.Activity tags = follow();
        // The trailing space turns "#street" into the tag street, which is added after the
        // existing food.
        type(R.id.txt_search, "#street ");
        click(R.id.img_check);
        untilClosed(tags);
        assertEquals("Edit tags", text(R.id.txt_edtTag));

        // "remove location" saves at once: no place, and the tags chosen above
        click(R.id.txt_place);
        // Remove location saves and closes the edit screen at once, with no tap on done.
        clickInDialog(app.getString(R.string.remove_location));
        untilClosed(edit);
        assertFalse(post.extra.has("place"));
        assertEquals(Arrays.asList("food", "street"), post.tags);
        idleUntil("the post without its place", () -> !texts(row(home, post)).contains("Seoul"));
    }

    @Test
    public void theEditScreenTurnsWithItsMediaPage() {
        Store.User me = member("rotator", 0, 0, 0);
        Store.Post post = photoPost(me, "turning", Color.CYAN, "sea");
        menu(openFeed(me), post, R.string.edit);
        follow(EditPostActivity.class);
        idleUntil("the post on the edit screen", () -> view(R.id.linear_all).getVisibility() == View.VISIBLE);

        // recreate rebuilds the activity as a rotation would, and the caption must load again into
        // the new screen.
        top().recreate(); // the screen turns: its media page is made anew by the system
        idleUntil("the post on the turned screen", () -> view(R.id.linear_all).getVisibility() == View.VISIBLE);
        assertEquals("turning", text(R.id.edt_attr));
    }
}
