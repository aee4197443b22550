/*
 * Tests for muting an author from the post more menu in the feed and from the author's profile.
 * Each test checks the feed's aryPosts, the muted set of the viewer's Store user, and the server
 * log for the feed settings call. Muting from the feed trims the held pages in place. Muting from
 * the profile relies on the feed being loaded again from the server once the profile closes. later
 * is used to let time pass so the muted status dialog can close itself, and one test leaves the
 * profile before that happens.
 */
package com.star.pibbledev.main_A_home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.star.pibbledev.R;

import org.junit.Test;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import stubserver.Store;

/** Mute a user from the more menu: all of their posts leave the feed, others stay. */
public class MuteTest extends FeedTestBase {

    @Test
    public void muteAnAuthorWhosePostsAreBetweenOthers() {
        Store.User me = user("quiet", 0);
        Store.User loud = user("loudmouth", 0);
        Store.User calm = user("calmone", 0);
        Store.User other = user("bystander", 0);
        List<Store.Post> others = new ArrayList<>();
        // Seventeen posts in all: twelve from the bystander first, then loud and calm posts
        // alternating, so loud2 is the newest and the muted author's posts sit between calm ones.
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
        // A confirmation dialog naming the author is shown before any request is sent.
        assertTrue(dialogTexts().contains(app.getString(R.string.mute) + " " + loud.username + " ?"));
        clickInDialog(app.getString(R.string.cancel));
        settle(200);
        // Any method and any status match this pattern, so no request of any kind reached the feed
        // settings path.
        assertFalse(logged("/user/" + loud.id + "/feed/settings"));

        int held = home.aryPosts.size();
        click(row(home, loud1).findViewById(R.id.img_moreAction));
        clickInDialog(app.getString(R.string.mute));
        clickInDialog(app.getString(R.string.mute_posts));
        // The second menu item sends the mute, and the dialog's text then changes to the muted
        // status.
        idleUntil("the muted status", () -> dialog() != null && dialogTexts().contains(app.getString(R.string.muted)));
        later(1100);

        for (Store.Post post : new Store.Post[]{loud0, loud1, loud2}) assertEquals(-1, indexOf(home, post));
        for (Store.Post post : new Store.Post[]{calm0, calm1}) assertTrue(indexOf(home, post) >= 0);
        // All seventeen posts were held, and exactly the three loud posts leave, so the list
        // shrinks by three without a reload.
        assertEquals(held - 3, home.aryPosts.size());
        assertTrue(me.muted.contains(loud.id));
    }

    @Test
    public void muteFromTheAuthorsProfile() {
        Store.User me = user("reserved", 0);
        Store.User noisy = user("noisy", 0);
        Store.User kind = user("kind", 0);
        Store.Post rant = photoPost(noisy, "rant", Color.RED);
        Store.Post poem = photoPost(kind, "poem", Color.GREEN);

        HomeMainFeedFragment home = openFeed(me);
        muteFromTheProfile(home, rant);
        idleUntil("the mute", () -> me.muted.contains(noisy.id));
        quiet(); // its answer has come to the profile
        later(1100);

        // back on the feed, which the server now gives without the muted author
        idleUntil("the feed again", () -> home.getView() != null && indexOf(home, poem) >= 0 && indexOf(home, rant) < 0);
        assertTrue(logged("POST /user/" + noisy.id + "/feed/settings -> 200"));
    }

    @Test
    public void leaveTheProfileWhileTheMutedStatusShows() {
        Store.User me = user("hasty", 0);
        Store.User noisy = user("noisy", 0);
        Store.Post rant = photoPost(noisy, "rant", Color.RED);

        HomeMainFeedFragment home = openFeed(me);
        muteFromTheProfile(home, rant);
        idleUntil("the muted status", () -> dialog() != null && dialogTexts().contains(app.getString(R.string.muted)));
        // The status dialog is dismissed and the profile is left at once, so the mute's answer may
        // arrive after the profile is gone.
        dialog().cancel();
        click(R.id.img_back); // left before the status closes itself
        later(1100);

        idleUntil("the feed again", () -> home.getView() != null && indexOf(home, rant) < 0);
        // The mute still took effect on the server even though the profile closed first.
        assertTrue(me.muted.contains(noisy.id));
    }

    /** Opens the post author's profile from its row and mutes the author from the profile's more menu. */
    private void muteFromTheProfile(HomeMainFeedFragment home, Store.Post post) {
        click(row(home, post).findViewById(R.id.img_user));
        // Waits until the profile's more button is visible, which shows the profile screen is on
        // top.
        idleUntil("the author's profile", () -> top().findViewById(R.id.img_more) != null
                && top().findViewById(R.id.img_more).getVisibility() == android.view.View.VISIBLE);
        quiet(); // the profile has loaded its posts
        click(R.id.img_more);
        clickInDialog(app.getString(R.string.mute));
        // Lets time pass between the first menu and the second one.
        later(600);
        clickInDialog(app.getString(R.string.mute_posts));
    }
}
