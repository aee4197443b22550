/*
 * Follows authors from feed cards and checks both the buttons' labels and the stub store's
 * follower and following sets. The first test counts logged follow requests around a tap on the
 * user's own card to show that none goes out. It then follows and unfollows across two cards of
 * one author. The second test taps Follow while the feed's next page is loading, then checks that
 * the page arrives and the label keeps the follow. Labels are read through label, which scrolls to
 * the post's row first.
 */
package com.star.pibbledev.main_A_home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.star.pibbledev.R;

import org.junit.Test;

import java.awt.Color;

import stubserver.Store;

/** Follow and unfollow authors from their cards. */
public class FollowTest extends FeedTestBase {

    @Test
    public void followTwoAuthorsThenUnfollowOne() {
        Store.User me = user("follower", 0);
        Store.User glass = user("glassblower", 0);
        Store.User smith = user("blacksmith", 0);
        Store.Post bowl = photoPost(glass, "blue bowl", Color.BLUE);
        Store.Post knife = photoPost(smith, "kitchen knife", Color.GRAY);
        Store.Post vase = photoPost(glass, "green vase", Color.GREEN);
        Store.Post mine = photoPost(me, "my first try", Color.WHITE);

        HomeMainFeedFragment home = openFeed(me);
        // my own card: the button does nothing
        long follows = countLogged("/follow -> ");
        click(row(home, mine).findViewById(R.id.txt_follow));
        settle(200);
        assertEquals(follows, countLogged("/follow -> "));

        // following from one card marks every card of that author
        assertEquals(app.getString(R.string.follow), label(home, vase));
        click(row(home, vase).findViewById(R.id.txt_follow));
        // The wait is on the bowl card, not the tapped vase card: both belong to the same author
        // and must change together.
        idleUntil("the follow", () -> label(home, bowl).equals(app.getString(R.string.following)));
        assertEquals(app.getString(R.string.following), label(home, vase));
        assertTrue(glass.followers.contains(me.id) && me.followings.contains(glass.id));
        click(row(home, knife).findViewById(R.id.txt_follow));
        idleUntil("the second follow", () -> smith.followers.contains(me.id));
        quiet(); // the feed has the answer before the next tap

        // unfollow from the other card of the first author
        click(row(home, bowl).findViewById(R.id.txt_follow));
        idleUntil("the unfollow", () -> label(home, vase).equals(app.getString(R.string.follow)));
        assertFalse(glass.followers.contains(me.id));
        // Unfollowing one author leaves the follow of the other author untouched.
        assertTrue(smith.followers.contains(me.id));
        assertEquals(app.getString(R.string.following), label(home, knife));
    }

    @Test
    public void aFollowWhileTheNextPageLoadsKeepsBoth() {
        Store.User me = user("reader", 0);
        Store.User potter = user("potter", 0);
        Store.Post oldest = photoPost(potter, "pot 0", Color.ORANGE);
        // Eleven posts by one author give the feed more than its first page, so scrolling asks for
        // the next; the oldest post is expected only once that later page has arrived.
        for (int i = 1; i < 10; i++) photoPost(potter, "pot " + i, Color.ORANGE);
        Store.Post newest = photoPost(potter, "pot 10", Color.ORANGE);

        HomeMainFeedFragment home = openFeed(me);
        quiet();
        synchronized (store()) { // page 2 is still on its way when Follow is tapped
            // Scrolling stops as soon as isLoading turns true, so the tap lands while that page
            // request is outstanding, inside the block held on the store.
            scrollUntil(home, "page 2 asked for", () -> home.isLoading);
            click(row(home, newest).findViewById(R.id.txt_follow));
        }
        // Both must hold at once: the oldest post shows the page arrived, and the newest card
        // still reading following shows the page did not reset the label.
        idleUntil("page 2 and following", () -> indexOf(home, oldest) >= 0
                && label(home, newest).equals(app.getString(R.string.following)));
        quiet();
        assertEquals(app.getString(R.string.following), label(home, newest));
        assertTrue(potter.followers.contains(me.id));
    }

    /**
     * Reads the follow button's text in a post's row, scrolling to the row first.
     */
    private String label(HomeMainFeedFragment home, Store.Post post) {
        return ((TextView) row(home, post).findViewById(R.id.txt_follow)).getText().toString();
    }
}
