/*
 * Checks the activity feed against the stub server's Store, which each test fills directly and
 * through call(...) requests: follows, brushes (paid up-votes in PGB), comments and mutes. The
 * test then signs in, opens the feed from the "more" tab and reads the rows the app rendered.
 * Several tests hold the store's monitor in a synchronized block, as their comments say, so a
 * server answer is still on its way while the UI moves on. This reproduces late replies: after a
 * tab switch, after a tag follow, or after a follow in a post list. The checks then require that
 * both results survive, one without overwriting or duplicating the other.
 */
package com.star.pibbledev.main_E_more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.star.pibbledev.R;
import com.star.pibbledev.main_B_discover.activity.DiscoverItemDetailActivity;
import com.star.pibbledev.main_E_more.myFeed.MyFeedActivity;
import com.star.pibbledev.post.PostListActivity;
import com.star.pibbledev.services.global.Utility;

import org.junit.Test;

import java.math.BigDecimal;
import java.util.List;

import stubserver.Store;

import static org.robolectric.Shadows.shadowOf;

/** The activity feed: what others did to me, and what the people I follow did. */
public class MyFeedTest extends SettingsTestBase {

    /** Another user who may brush: a verified phone and PGB. */
    private Store.User brusher(String tag) {
        // Each brush in these tests costs 20 PGB or less, so the 100 PGB balance covers them; the
        // verified phone is set alongside it.
        Store.User user = someone(tag);
        user.phone = "1055501234";
        user.phoneVerified = true;
        user.addBalance("PGB", BigDecimal.valueOf(100));
        return user;
    }

    /** Signs in and opens the activity feed from the "more" tab. */
    private void openMyFeed(String email) {
        startSignedIn(email, PASSWORD);
        click(R.id.img_tab_setting);
        click(R.id.txt_notification);
        follow(MyFeedActivity.class);
    }

    /**
     * Opens my feed, the post that brusher brushed (captioned caption) from it, and that post's tag, whose 45 posts
     * have loaded in three pages; returns the tag's grid.
     */
    private RecyclerView tagOfTheBrushedPost(String email, Store.User brusher, String caption, String tag) {
        openMyFeed(email);
        // The brush row's thumbnail opens the brushed post, so the path into the tag starts from
        // the feed, not from search.
        click(awaitRow(R.id.recyclerview, "@" + brusher.username + " brushed your post with 20 PGB.").findViewById(R.id.img_thumbnail));
        follow(PostListActivity.class);
        View row = awaitRow(R.id.recyclerview, caption);
        quiet();
        // The hashtag is found by scanning every view of the post's row for a TextView whose text
        // is exactly "#" + tag; get() fails the test if none matches.
        click(allViews(row).stream().filter(v -> v instanceof TextView && ((TextView) v).getText().toString().equals("#" + tag)).findFirst().get());
        follow(DiscoverItemDetailActivity.class);
        RecyclerView grid = view(R.id.recyclerview);
        // The tag holds 46 posts in these tests, and three pages give 45 of them (15 each). The
        // callers scroll to position 44 to make the grid ask for page 4, which brings the 46th.
        idleUntil("three pages of the tag", () -> grid.getAdapter().getItemCount() == 45);
        quiet();
        return grid;
    }

    @Test
    public void seeWhatOthersDidAndFollowBack() {
        String email = uniqueEmail("feed");
        Store.User me = store().createUser(email, store().uniqueUsername("feedme"), PASSWORD);
        Store.Post post = photoPost(me, "sunset");
        Store.User bob = brusher("bob");
        Store.User cat = someone("cat");
        // Setup order matters for the checks below: bob follows me, bob brushes my post, cat
        // comments on it, then bob follows cat.
        assertTrue(call(bob, "POST", "/user/" + me.username + "/follow", "{}").startsWith("200"));
        assertTrue(call(bob, "POST", "/post/" + post.id + "/up-vote", "{\"amount\":20}").startsWith("200"));
        assertTrue(call(cat, "PUT", "/post/" + post.id + "/comment", "{\"body\":\"Lovely colours\"}").startsWith("200"));
        assertTrue(call(bob, "POST", "/user/" + cat.username + "/follow", "{}").startsWith("200"));

        openMyFeed(email);

        // The comment is awaited first because it is the newest event; the rows appear in the
        // reverse order of the setup calls.
        awaitRow(R.id.recyclerview, "@" + cat.username + " commented on your post: Lovely colours");
        // the list asks for its next page at once (empty here): a user waits until it has answered
        awaitLogged("GET /feeds/my?page=2", "-> 200");
        quiet();
        List<List<String>> shown = rowTexts(R.id.recyclerview);
        // Only three rows appear: bob following cat is an action between two other users, so it is
        // left out of my own feed.
        assertEquals(3, shown.size());
        assertTrue(shown.get(1).contains("@" + bob.username + " brushed your post with 20 PGB."));
        assertTrue(shown.get(2).contains("@" + bob.username + " started following you."));

        // follow back from the row of the new follower
        View followRow = row(R.id.recyclerview, "@" + bob.username + " started following you.");
        assertEquals(app.getString(R.string.follow), textOf(followRow, R.id.btn_follow));
        click(followRow.findViewById(R.id.btn_follow));
        awaitLogged("POST /user/" + bob.username + "/follow -> 200");
        quiet(); // its answer has come to the row
        // bob.followers is the server's record, so this proves the follow reached the store, not
        // only that the button changed.
        assertTrue(bob.followers.contains(me.id));
        assertEquals(app.getString(R.string.following), textOf(followRow, R.id.btn_follow));

        // the thumbnail opens the post
        click(row(R.id.recyclerview, "@" + bob.username + " brushed your post with 20 PGB.").findViewById(R.id.img_thumbnail));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(PostListActivity.class.getName(), opened.getComponent().getClassName());
        // The post id travels as the "post_id" extra; 0 is only the default for a missing extra.
        assertEquals(post.id, opened.getIntExtra("post_id", 0));

        // the people I follow: bob followed cat
        tapTab(R.id.tab_bar, 1, 2);
        awaitRow(R.id.recyclerview, "@" + bob.username + " started following @" + cat.username + ".");
        assertEquals(1, rows(R.id.recyclerview).size());
    }

    @Test
    public void aLateReplyOfTheFirstTabIsNotAddedToTheSecond() {
        String email = uniqueEmail("feedtab");
        Store.User me = store().createUser(email, store().uniqueUsername("feedtab"), PASSWORD);
        Store.User bob = someone("bob");
        Store.User cat = someone("cat");
        // Bob following me is a first-tab event. My following bob makes bob's follow of cat a
        // second-tab event.
        call(bob, "POST", "/user/" + me.username + "/follow", "{}");
        call(me, "POST", "/user/" + bob.username + "/follow", "{}");
        call(bob, "POST", "/user/" + cat.username + "/follow", "{}");

        startSignedIn(email, PASSWORD);
        click(R.id.img_tab_setting);
        synchronized (store()) { // my feed's first page is still on its way when the second tab is picked
            click(R.id.txt_notification);
            follow(MyFeedActivity.class);
            tapTab(R.id.tab_bar, 1, 2);
        }
        awaitRow(R.id.recyclerview, "@" + bob.username + " started following @" + cat.username + ".");
        quiet();
        // Exactly one row: had the first tab's late reply been added to this list, bob's follow of
        // me would make two.
        assertEquals(1, rows(R.id.recyclerview).size());
    }

    @Test
    public void aTagFollowedWhileItsNextPageLoadsKeepsBoth() {
        String email = uniqueEmail("feedtag");
        Store.User me = store().createUser(email, store().uniqueUsername("feedtag"), PASSWORD);
        // Adding me.id makes the tag name unique, so posts from other tests can never add to the
        // counts of 45 and 46.
        String tag = "kites" + me.id;
        Store.Post post = photoPost(me, "kite day");
        post.tags.add(tag);
        // Together with the brushed post, 46 posts carry the tag: three pages of 15 plus one post
        // on page 4.
        for (int i = 1; i <= 45; i++) photoPost(me, "kite no " + i).tags.add(tag);
        Store.User bob = brusher("bob");
        call(bob, "POST", "/post/" + post.id + "/up-vote", "{\"amount\":20}");

        RecyclerView grid = tagOfTheBrushedPost(email, bob, "kite day", tag);
        synchronized (store()) { // page 4 is still on its way when Follow is tapped
            // Position 44 is the last of the 45 loaded items, so this scroll makes the grid
            // request page 4 while the store is held.
            grid.scrollToPosition(44);
            settle(100);
            click(R.id.linear_following);
        }
        // (The button is not checked: page 4 carries the tag's follow state from before the follow.)
        int id = store().tagId(tag);
        // Both conditions must hold at once: 46 items shows page 4 was added, and followedTags
        // shows the follow reached the server. Neither reply may undo the other.
        idleUntil("page 4 and following", () -> grid.getAdapter().getItemCount() == 46
                && me.followedTags.contains(id));
        quiet();
        assertEquals(46, grid.getAdapter().getItemCount());
    }

    @Test
    public void aFollowInATagsPostListWhileItsNextPageLoadsKeepsBoth() {
        String email = uniqueEmail("feedlist");
        Store.User me = store().createUser(email, store().uniqueUsername("feedlist"), PASSWORD);
        String tag = "sails" + me.id;
        Store.Post post = photoPost(me, "sail day");
        post.tags.add(tag);
        Store.User bob = brusher("bob");
        // Bob writes the 45 extra posts, so the follow button in the list's first row follows bob,
        // as the last check on bob.followers shows.
        for (int i = 1; i <= 45; i++) photoPost(bob, "sail no " + i).tags.add(tag);
        call(bob, "POST", "/post/" + post.id + "/up-vote", "{\"amount\":20}");

        RecyclerView grid = tagOfTheBrushedPost(email, bob, "sail day", tag);
        // the tag's post list
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        follow(PostListActivity.class);
        RecyclerView list = view(R.id.recyclerview);
        // Lets the post list bind its first page before it is scrolled, so that position 44 is
        // reachable.
        settle(300);
        synchronized (store()) { // page 4 is still on its way when Follow is tapped
            list.scrollToPosition(44);
            settle(100);
            click(rows(R.id.recyclerview).get(0).findViewById(R.id.txt_follow));
        }
        // The wait ends only when page 4 has arrived and the first row's button reads "following",
        // the state that must survive the page merge.
        idleUntil("page 4 and following", () -> list.getAdapter().getItemCount() == 46
                && textOf(rows(R.id.recyclerview).get(0), R.id.txt_follow).equals(app.getString(R.string.following)));
        quiet();
        assertEquals(app.getString(R.string.following), textOf(rows(R.id.recyclerview).get(0), R.id.txt_follow));
        assertTrue(bob.followers.contains(me.id));
    }

    @Test
    public void theFeedLoadsWhenTheTokenRanOutBeforeIt() {
        String email = uniqueEmail("feedexp");
        Store.User me = store().createUser(email, store().uniqueUsername("feedexp"), PASSWORD);
        Store.User dan = someone("dan");
        call(dan, "POST", "/user/" + me.username + "/follow", "{}");

        startSignedIn(email, PASSWORD);
        click(R.id.img_tab_setting);
        Utility.getSavedPref(app).saveString("expires_in", "1"); // time passed: the access token ran out
        click(R.id.txt_notification);
        follow(MyFeedActivity.class);

        awaitRow(R.id.recyclerview, "@" + dan.username + " started following you.");
        // The progress bar is gone, so loading finished even though the first request ran with an
        // expired token.
        assertEquals(View.GONE, view(R.id.progressbar).getVisibility());
    }

    @Test
    public void mutedUsersAndPostsWithoutPicturesAreLeftOut() {
        String email = uniqueEmail("feedmute");
        Store.User me = store().createUser(email, store().uniqueUsername("feedmute"), PASSWORD);
        // newPost here creates a post without a picture, unlike photoPost; its brush therefore has
        // no thumbnail.
        Store.Post text = store().newPost(me, "media");
        Store.User loud = someone("loud");
        Store.User quiet = brusher("quiet");
        call(loud, "POST", "/user/" + me.username + "/follow", "{}");
        call(quiet, "POST", "/post/" + text.id + "/up-vote", "{\"amount\":10}");
        call(quiet, "POST", "/user/" + me.username + "/follow", "{}");
        // The mute is set through the feed settings of loud's id, so loud's follow must not be
        // shown.
        call(me, "POST", "/user/" + loud.id + "/feed/settings", "{\"options\":{\"muted\":true}}");
        // a failed action is no activity
        assertTrue(call(quiet, "POST", "/post/" + text.id + "/up-vote", "{\"amount\":10}").startsWith("409"));

        openMyFeed(email);

        awaitRow(R.id.recyclerview, "@" + quiet.username + " started following you.");
        // the brush of the post without a picture has no thumbnail: the app leaves it out; loud is muted
        assertEquals(1, rows(R.id.recyclerview).size());
        // No feed request is logged with a 4xx answer, so the single row comes from the app
        // leaving entries out, not from a failed load.
        assertFalse(logged("GET /feeds/my", "-> 4"));
    }

    @Test
    public void aPostOpenedFromTheFeedIsOneRowAfterItsComments() {
        String email = uniqueEmail("feedpost");
        Store.User me = store().createUser(email, store().uniqueUsername("feedpost"), PASSWORD);
        Store.Post post = photoPost(me, "harbour");
        Store.User bob = brusher("bob");
        assertTrue(call(bob, "POST", "/post/" + post.id + "/up-vote", "{\"amount\":20}").startsWith("200"));

        openMyFeed(email);
        click(awaitRow(R.id.recyclerview, "@" + bob.username + " brushed your post with 20 PGB.").findViewById(R.id.img_thumbnail));
        follow(PostListActivity.class);
        awaitRow(R.id.recyclerview, "harbour");
        quiet();

        // the comment screen and back: the post is loaded again into its row
        click(rows(R.id.recyclerview).get(0).findViewById(R.id.img_allComment));
        follow(com.star.pibbledev.main_A_home.comments.CommentActivity.class);
        quiet();
        back();
        // Two GETs of the post: one when the list first opened, and one on the way back from the
        // comment screen.
        idleUntil("the post again", () -> count("GET /post/" + post.id + " -> 200") == 2);
        quiet();
        // One row shows the reloaded post replaced its row instead of being appended after it.
        assertEquals(1, rows(R.id.recyclerview).size());
    }
}
