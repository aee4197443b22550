/*
 * Exercises commenting against the stub FeedApi, both inline from a feed row once its comment box
 * shows and on CommentActivity with replies, mentions and deletes. Comments are seeded with
 * FeedApi.addComment, whose fourth argument is the parent id, with 0 for a top-level comment. Each
 * test opens the feed as one user, taps by view id, waits with idleUntil on logs or the store, and
 * then checks both the screen texts and the store.
 */
package com.star.pibbledev.main_A_home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.star.pibbledev.R;
import com.star.pibbledev.main_A_home.comments.CommentActivity;

import org.junit.Test;

import java.awt.Color;
import java.util.List;

import stubserver.FeedApi;
import stubserver.Store;

/** Comment on a post, inline in the feed and on the comment screen, with replies and deletes. */
public class CommentTest extends FeedTestBase {

    @Test
    public void commentInlineThenReplyAndDeleteOnTheCommentScreen() {
        Store.User me = user("commenter", 0);
        Store.User author = user("illustrator", 0);
        Store.Post post = photoPost(author, "ink and wash", Color.BLACK);
        // The author's comment already exists, so the new one becomes the second top-level
        // comment: index 1 of topComments and a commentsCount of 2.
        FeedApi.Comment thanks = FeedApi.addComment(store(), author, post, 0, "Thank you all");

        HomeMainFeedFragment home = openFeed(me);
        View row = revealCommentBox(home, post);

        // a blank comment is not sent; a real one is, and shows under the post
        long puts = countLogged("PUT /post/" + post.id + "/comment");
        sendInline(row, "   ");
        // The blank text is cleared from the field.
        assertEquals("", ((EditText) row.findViewById(R.id.edt_comment)).getText().toString());
        sendInline(row, "Lovely colours");
        idleUntil("the comment", () -> countLogged("PUT /post/" + post.id + "/comment -> 200") == puts + 1);
        quiet(); // its answer has come to the feed
        List<String> shown = texts(row(home, post).findViewById(R.id.linear_itemComment));
        assertTrue(shown.toString(), shown.contains(me.username + " : Lovely colours"));
        assertEquals(2, model(home, post).commentsCount);
        FeedApi.Comment mine = FeedApi.topComments(store(), post).get(1);
        assertEquals("Lovely colours", mine.body);
        assertEquals(me.id, mine.userId);

        // all comments on the comment screen
        click(row(home, post).findViewById(R.id.img_allComment));
        follow(CommentActivity.class);
        View thanksRow = commentRow("Thank you all");
        commentRow("Lovely colours");

        // reply to the author: the mention alone is not sent
        click(thanksRow.findViewById(R.id.btn_reply));
        // Reply fills the box with a mention and a space; sending that alone must not send
        // anything, as the single logged reply below shows.
        assertEquals("@" + author.username + " ", text(R.id.edt_comment));
        click(R.id.img_sendComment);
        type(R.id.edt_comment, "@" + author.username + " so glad you shared it");
        click(R.id.img_sendComment);
        idleUntil("the reply", () -> texts(commentRow("Thank you all")).stream().anyMatch(t -> t.contains("so glad you shared it")));
        // Exactly one reply request succeeded, the one with real text.
        assertEquals(1, countLogged("POST /post/" + post.id + "/comment/" + thanks.id + "/reply -> 200"));
        FeedApi.Comment reply = FeedApi.state(store()).comments.values().stream()
                .filter(c -> c.parentId == thanks.id).findFirst().get();
        assertEquals(me.id, reply.userId);

        // a comment written on this screen, then the delete of another: its answer is not taken for a new comment
        type(R.id.edt_comment, "Which paper is it?");
        click(R.id.img_sendComment);
        commentRow("Which paper is it?");

        // delete my own comment
        click(commentRow("Lovely colours").findViewById(R.id.img_delete));
        clickInDialog(app.getString(R.string.delete));
        // The store is polled until the comment's id is gone; the screen is checked only after
        // quiet.
        idleUntil("the delete", () -> !FeedApi.state(store()).comments.containsKey(mine.id));
        quiet(); // its answer has come to the screen
        assertFalse(texts(view(R.id.listview_comment)).stream().anyMatch(t -> t.contains("Lovely colours")));
        // 2 is the author's comment plus "Which paper is it?": the reply is not counted and the
        // deleted comment is taken off.
        assertEquals(2, post.commentsCount);
    }

    @Test
    public void theCommentScreenLoadsCommentsMadeMeanwhileAndHidesMutedUsers() {
        Store.User me = user("listener", 0);
        Store.User author = user("singer", 0);
        Store.User troll = user("troll", 0);
        Store.User friend = user("friend", 0);
        // Muting is set on the stored user before the feed opens, so the comment screen's load can
        // leave out the troll's comment.
        me.muted.add(troll.id);
        Store.Post post = photoPost(author, "new song cover", Color.RED);
        FeedApi.addComment(store(), author, post, 0, "Out on Friday");

        HomeMainFeedFragment home = openFeed(me);
        View row = row(home, post);
        // comments made after the feed was loaded
        FeedApi.addComment(store(), troll, post, 0, "Boring");
        FeedApi.addComment(store(), friend, post, 0, "Can't wait");
        click(row.findViewById(R.id.img_allComment));
        follow(CommentActivity.class);

        commentRow("Can't wait");
        commentRow("Out on Friday");
        assertFalse(texts(view(R.id.listview_comment)).stream().anyMatch(t -> t.contains("Boring")));
        // The screen asks for the first page of three comments in ascending order.
        assertTrue(logged("GET /post/" + post.id + "/comment?page=1&per_page=3&order=asc -> 200"));
    }

    @Test
    public void aMentionAloneIsNotSentAsAReplyToAReply() {
        Store.User me = user("reader", 0);
        Store.User author = user("potter", 0);
        Store.User friend = user("collector", 0);
        Store.Post post = photoPost(author, "new bowl", Color.BLUE);
        FeedApi.Comment fired = FeedApi.addComment(store(), author, post, 0, "Fired today");
        // This comment has fired.id as its parent, so it shows in the reply list under "Fired
        // today".
        FeedApi.addComment(store(), friend, post, fired.id, "Beautiful glaze");

        HomeMainFeedFragment home = openFeed(me);
        click(row(home, post).findViewById(R.id.img_allComment));
        follow(CommentActivity.class);
        RecyclerView replies = commentRow("Fired today").findViewById(R.id.recyclerView);
        idleUntil("the reply", () -> texts(replies).stream().anyMatch(t -> t.contains("Beautiful glaze")));
        click(replies.getChildAt(0).findViewById(R.id.btn_reply));
        assertEquals("@" + friend.username + " ", text(R.id.edt_comment));
        click(R.id.img_sendComment);
        quiet();
        // No reply request to the parent comment was made at all, successful or not.
        assertEquals(0, countLogged("/comment/" + fired.id + "/reply"));
    }

    /** Scrolls the feed so the post's row is first and waits, as a reader does, until its comment box shows. */
    private View revealCommentBox(HomeMainFeedFragment home, Store.Post post) {
        ListView list = home.list_post;
        // ListView positions count header views, so the header count is added to the post's index
        // in the feed.
        list.setSelection(indexOf(home, post) + list.getHeaderViewsCount());
        idle();
        // A one-pixel scroll followed by two waits mimics a reader who stops on the row; the
        // comment box must be visible afterwards.
        list.smoothScrollBy(1, 10);
        later(300);
        later(4500);
        View row = row(home, post);
        assertEquals(View.VISIBLE, row.findViewById(R.id.linear_comment).getVisibility());
        return row;
    }

    private void sendInline(View row, String text) {
        EditText field = row.findViewById(R.id.edt_comment);
        // The field gets focus and the looper is idled before the send tap, as when a user types
        // and then taps.
        field.requestFocus();
        field.setText(text);
        idle();
        click(row.findViewById(R.id.img_sendComment));
    }
}
