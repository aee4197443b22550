/*
 * Checks brushing feed posts and comments against a stub server that moves balances: the giver
 * loses PGB and the author gains the same amount of PRB. A brush is sent either from the amount
 * screen, which shows the PGB balance and edits the amount, or by a double tap on the photo, which
 * brushes 10 at once. The tests also cover the app's refusals: the user's own post, a post brushed
 * before, and an out-of-range amount. They cover the server's refusals too, which the app shows
 * and then takes back from the shown count.
 */
package com.star.pibbledev.main_A_home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import com.star.pibbledev.R;
import com.star.pibbledev.main_A_home.comments.CommentActivity;
import com.star.pibbledev.main_A_home.upvote.UpvoteSetAmountPostActivity;

import org.junit.Test;

import java.awt.Color;
import java.math.BigDecimal;

import stubserver.FeedApi;
import stubserver.Store;

/** Brush (upvote) a post with a chosen amount, or with a double tap on its photo. */
public class UpvoteTest extends FeedTestBase {

    @Test
    public void brushAPostWithAChosenAmount() {
        Store.User me = user("brusher", 100);
        Store.User author = user("sketcher", 0);
        Store.Post post = photoPost(author, "charcoal study", Color.DARK_GRAY);

        HomeMainFeedFragment home = openFeed(me);
        tap(row(home, post).findViewById(R.id.linear_upVote));
        follow(UpvoteSetAmountPostActivity.class);
        idleUntil("the PGB balance", () -> text(R.id.txt_balance).endsWith(": 100 PGB"));
        // The amount screen starts at 10 before any typing.
        assertEquals("10", text(R.id.edt_brush));
        type(R.id.edt_brush, "25");
        click(R.id.btn_upvote);
        // The amount screen finishes once the brush is sent.
        idleUntil("the brush to be sent", () -> top().isFinishing());
        dropFinished();

        // the feed reloads the post: brushed by 25, in the brushed colour
        idleUntil("the reloaded post", () -> model(home, post).upVoteAmount == 25);
        assertTrue(model(home, post).isUpVoted);
        assertEquals(R.drawable.icon_upvote_green, shadowOf(((ImageView) row(home, post).findViewById(R.id.img_upVote)).getDrawable()).getCreatedFromResId());
        // the server moved the brush: 25 PGB from me, 25 PRB to the author
        assertEquals(25, (int) post.upVotes.get(me.id));
        // 100 PGB minus the 25 brushed leaves 75.
        assertEquals(new BigDecimal("75"), me.balance("PGB"));
        assertEquals(new BigDecimal("25"), author.balance("PRB"));
    }

    @Test
    public void doubleTapOnThePhotoBrushesTen() {
        Store.User me = user("tapper", 10);
        Store.User author = user("photographer", 0);
        Store.Post post = photoPost(author, "harbour at dawn", Color.BLUE);

        HomeMainFeedFragment home = openFeed(me);
        doubleTouch(image(row(home, post)));

        // the count rises at once, with the brush animation over the photo
        assertEquals(10, model(home, post).upVoteAmount);
        assertTrue(model(home, post).isUpVoted);
        idleUntil("the quick brush", () -> post.upVotes.containsKey(me.id));
        assertEquals(10, (int) post.upVotes.get(me.id));
        // The user started with 10 PGB, so the quick brush of 10 leaves 0.
        assertEquals(0, me.balance("PGB").signum());
        assertEquals(new BigDecimal("10"), author.balance("PRB"));
        assertTrue(logged("POST /post/" + post.id + "/up-vote -> 200"));
    }

    @Test
    public void theAmountScreenChecksTheAmountAndABrushGivenTwice() {
        Store.User me = user("careful", 100);
        Store.User author = user("potter", 0);
        Store.Post brushed = photoPost(author, "vase", Color.ORANGE);
        Store.Post mine = photoPost(me, "my own bowl", Color.WHITE);
        // A brush of 10 is placed directly in the store before the feed opens, leaving 90 PGB and
        // marking the post as brushed.
        FeedApi.brushPost(store(), me, brushed, 10);

        HomeMainFeedFragment home = openFeed(me);
        // my own post: the brush button does nothing
        tap(row(home, mine).findViewById(R.id.linear_upVote));
        // A tap on the brush area of the user's own post starts no activity.
        assertNull(shadowOf(app).getNextStartedActivity());

        tap(row(home, brushed).findViewById(R.id.linear_upVote));
        follow(UpvoteSetAmountPostActivity.class);
        idleUntil("the PGB balance", () -> text(R.id.txt_balance).endsWith(": 90 PGB"));
        type(R.id.edt_brush, "5");
        // With 5 typed, the send button stays disabled; with 90 it is enabled.
        assertFalse(view(R.id.btn_upvote).isEnabled());
        type(R.id.edt_brush, "91");                  // the seek bar cuts it back to the balance
        assertEquals("90", text(R.id.edt_brush));
        assertTrue(view(R.id.btn_upvote).isEnabled());
        type(R.id.edt_brush, "90");
        assertTrue(view(R.id.btn_upvote).isEnabled());
        // the post was brushed before: the screen says so and sends nothing
        long sent = countLogged("/up-vote ");
        click(R.id.btn_upvote);
        assertTrue(dialogTexts().contains(app.getString(R.string.already_upvoted_message)));
        settle(200);
        assertEquals(sent, countLogged("/up-vote "));
        // The refused second brush leaves the balance at 90.
        assertEquals(new BigDecimal("90"), me.balance("PGB"));
    }

    @Test
    public void refusedQuickBrushesAreShownAndTakenBack() {
        Store.User me = user("unverified", 100);
        // The server refuses brushes from users whose phone is not verified.
        me.phoneVerified = false;
        Store.User author = user("sculptor", 0);
        Store.Post post = photoPost(author, "marble", Color.LIGHT_GRAY);

        HomeMainFeedFragment home = openFeed(me);
        doubleTouch(image(row(home, post)));
        // 403: the phone is not verified; the app asks for it and takes the brush back
        idleUntil("the phone check", () -> dialog() != null && dialogTexts().contains(app.getString(R.string.phone_verify_message)));
        assertEquals(0, model(home, post).upVoteAmount);
        assertFalse(model(home, post).isUpVoted);
        clickInDialog(app.getString(R.string.cancel));

        // verified meanwhile, but today's ten brushes are used up: the refusal is shown and the brush taken back
        me.phoneVerified = true;
        // Ten brushes of 10 each spend the whole 100 PGB and use up the day's brushes, so the
        // balance is 0 below.
        for (int i = 0; i < 10; i++) FeedApi.brushPost(store(), me, photoPost(author, "bust " + i, Color.GRAY), 10);
        doubleTouch(image(row(home, post)));
        idleUntil("the refusal", () -> dialog() != null && dialogTexts().contains("You have used all of today's brushes."));
        assertEquals(0, model(home, post).upVoteAmount);
        // The refused brush leaves the post with no stored brushes.
        assertTrue(post.upVotes.isEmpty());
        assertEquals(new BigDecimal("0"), me.balance("PGB"));
    }

    @Test
    public void brushACommentFromTheCommentScreen() {
        Store.User me = user("reader", 50);
        Store.User author = user("poet", 0);
        Store.User critic = user("critic", 0);
        Store.Post post = photoPost(author, "haiku", Color.WHITE);
        FeedApi.Comment comment = FeedApi.addComment(store(), critic, post, 0, "Beautiful rhythm");

        HomeMainFeedFragment home = openFeed(me);
        click(row(home, post).findViewById(R.id.img_allComment));
        follow(CommentActivity.class);
        // Comments have their own brush button, which opens the same amount screen as posts.
        click(commentRow("Beautiful rhythm").findViewById(R.id.img_upvote));
        follow(UpvoteSetAmountPostActivity.class);
        idleUntil("the PGB balance", () -> text(R.id.txt_balance).endsWith(": 50 PGB"));
        type(R.id.edt_brush, "20");
        click(R.id.btn_upvote);
        idleUntil("the comment brush", () -> top().isFinishing());
        dropFinished();

        // the comment screen reloads the comment
        idleUntil("the brushed comment", () -> texts(commentRow("Beautiful rhythm")).contains(app.getString(R.string.brushed) + " 20"));
        assertEquals(20, (int) comment.upVotes.get(me.id));
        // 50 PGB minus the 20 brushed leaves 30, and the commenter, not the post's author,
        // receives the 20 PRB.
        assertEquals(new BigDecimal("30"), me.balance("PGB"));
        assertEquals(new BigDecimal("20"), critic.balance("PRB"));
    }
}
