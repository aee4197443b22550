/*
 * Checks deleting one's own post from its more menu, which costs PRB equal to half the post's
 * brushes. member's fourth number is the PRB balance, and brushes are put straight into
 * post.upVotes before the feed opens. The tests read the confirmation dialogs, the delete request
 * in the log, the store and the remaining balance.
 */
package com.star.pibbledev.main_A_home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.star.pibbledev.R;

import org.junit.Test;

import java.awt.Color;
import java.math.BigDecimal;
import java.util.List;

import stubserver.Store;

/** Delete your own post; it costs half of its brushes in PRB. */
public class DeletePostTest extends PostTestBase {

    @Test
    public void deleteABrushedPostPayingPrb() {
        Store.User me = member("deleter", 0, 0, 100);
        Store.User fan = member("fan", 0, 0, 0);
        Store.Post keep = photoPost(me, "keeper", Color.GREEN);
        Store.Post post = photoPost(me, "blurry shot", Color.GRAY);
        // 30 brushes cost 30 / 2 = 15 PRB, so 100 leaves the 85 checked at the end.
        post.upVotes.put(fan.id, 30);
        HomeMainFeedFragment home = openFeed(me);

        menu(home, post, R.string.delete);
        List<String> asked = dialogTexts();
        assertTrue(asked.toString(), asked.contains("Delete this post?"));
        assertTrue(asked.toString(), asked.contains("This will use 15 PRB"));
        clickInDialog("Delete");

        // The post leaving the store and a dialog showing both mark the server's answer; the wait
        // of 1100 comes before the row is checked gone.
        idleUntil("the server's answer", () -> store().post(post.id) == null && dialog() != null);
        assertTrue(dialogTexts().contains("Deleted"));
        later(1100);
        assertEquals(-1, indexOf(home, post));
        // The other post stays, so only the deleted row was removed.
        assertTrue(indexOf(home, keep) >= 0);
        assertTrue(logged("DELETE /post?id=" + post.id + " -> 200"));
        assertNull(store().post(post.id));
        assertNotNull(store().post(keep.id));
        assertEquals(85, balance(me, "PRB"));
    }

    @Test
    public void deletingNeedsEnoughPrbAndCanBeCancelled() {
        Store.User me = member("keeper", 0, 0, 10);
        Store.User fan = member("admirer", 0, 0, 0);
        Store.Post plain = photoPost(me, "no brushes", Color.CYAN);
        Store.Post brushed = photoPost(me, "brushed", Color.PINK);
        brushed.upVotes.put(fan.id, 50);
        Store.Post costly = photoPost(me, "costly", Color.BLUE);
        // 16 brushes cost 8 PRB, within the 10 PRB the feed saw but above the 3 set later.
        costly.upVotes.put(fan.id, 16);
        HomeMainFeedFragment home = openFeed(me);

        // 50 brushes need 25 PRB: the app says so and offers only to cancel
        menu(home, brushed, R.string.delete);
        List<String> refused = dialogTexts();
        assertTrue(refused.toString(), refused.contains("You don't have enough PRB to delete this post. Required: 25 PRB"));
        assertTrue(refused.toString(), !refused.contains("Delete"));
        clickInDialog("Cancel");

        // a post without brushes asks without a title; cancel keeps it
        menu(home, plain, R.string.delete);
        assertTrue(dialogTexts().contains("Delete this post?"));
        clickInDialog("Cancel");
        settle(300);
        assertNotNull(store().post(plain.id));

        // the PRB was spent elsewhere after the feed loaded: the server refuses and the app shows why
        me.balances.put("PRB", BigDecimal.valueOf(3));
        menu(home, costly, R.string.delete);
        clickInDialog("Delete");
        idleUntil("the refusal", () -> dialog() != null && dialogTexts().contains("Deleting this post takes 8 PRB; you have 3."));
        assertNotNull(store().post(costly.id));
        assertTrue(indexOf(home, costly) >= 0);
        assertEquals(3, balance(me, "PRB"));
    }
}
