/*
 * Exercises the Discover detail screen for a tag or a place against a stub server, reached from a
 * search result, the search history or a tag on a post. Tests that race a tap against a page still
 * loading hold the stub store's lock in a synchronized block, so the server cannot answer until
 * the block ends, and then wait until both the page and the tap have taken effect. Words are made
 * unique per test, so log checks such as settled match only this test's requests. pickInSearch
 * drives Discover, its search box and a row tap, and returns the detail screen that opens.
 */
package com.star.pibbledev.main_B_discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.SupportMapFragment;
import com.star.pibbledev.R;
import com.star.pibbledev.main_B_discover.fragment.DiscoverHomeFragment;
import com.star.pibbledev.main_B_discover.fragment.DiscoverItemDetailFragment;
import com.star.pibbledev.main_B_discover.fragment.DiscoverPlaceDetailsFragment;
import com.star.pibbledev.main_B_discover.fragment.DiscoverSearchFragment;
import com.star.pibbledev.post.PostListFragment;

import org.junit.Test;

import java.util.List;

import stubserver.DiscoverApi;
import stubserver.Store;

/** Open a tag or a place (from a search or from a post) and follow a tag. */
public class DiscoverItemDetailTest extends DiscoverTestBase {

    @Test
    public void openATagAndFollowIt() {
        String word = unique("sun");
        Store.User author = user("shooter");
        post(author, "dawn", word + "rise");
        // The dusk post carries both tags, which is what makes the second tag a related tag of the
        // first.
        post(author, "dusk", word + "rise", word + "set");
        Store.User viewer = user("follower");
        startSignedIn(viewer.email, PASSWORD);

        DiscoverItemDetailFragment tag = pickInSearch(word, "# " + word + "rise");
        RecyclerView grid = in(tag, R.id.recyclerview);
        idleUntil("the tag's posts", () -> grid.getAdapter().getItemCount() == 2);
        // Waits for page 2 as well, so no page arrives in the middle of the checks and taps below.
        settled(word + "rise");
        assertEquals("# " + word + "rise", text(tag, R.id.txt_title));
        assertEquals("2", text(tag, R.id.txt_postCount));
        assertEquals(View.VISIBLE, in(tag, R.id.linear_related).getVisibility());
        // The related row lists only the other tag that shares a post with this one.
        assertEquals(List.of("#" + word + "set"), texts(in(tag, R.id.linear_relatedScroll)));
        assertEquals("# Follow", text(tag, R.id.txt_following));

        int id = store().tagId(word + "rise");
        click(in(tag, R.id.linear_following));
        idleUntil("following", () -> text(tag, R.id.txt_following).equals("# Following"));
        // Checks the follow on the server's side, not just the button's text.
        assertTrue(viewer.followedTags.contains(id));

        // A second tap on the same control undoes the follow.
        click(in(tag, R.id.linear_following));
        idleUntil("not following", () -> text(tag, R.id.txt_following).equals("# Follow"));
        assertFalse(viewer.followedTags.contains(id));
    }

    @Test
    public void aTagFollowedWhileTheNextPageLoadsKeepsBoth() {
        String word = unique("leaf");
        Store.User author = user("gardener");
        // With 31 posts, two pages fill 30 cells, so the 31st only comes with page 3.
        for (int i = 1; i <= 31; i++) post(author, "leaf no " + i, word + "fall");
        Store.User viewer = user("walker");
        startSignedIn(viewer.email, PASSWORD);

        DiscoverItemDetailFragment tag = pickInSearch(word, "# " + word + "fall");
        RecyclerView grid = in(tag, R.id.recyclerview);
        idleUntil("two pages of the tag", () -> grid.getAdapter().getItemCount() == 30);
        quiet();
        synchronized (store()) { // page 3 is still on its way when Follow is tapped
            grid.scrollToPosition(29);
            settle(100);
            click(in(tag, R.id.linear_following));
        }
        // (The button is not checked: page 3 carries the tag's follow state from before the follow.)
        int id = store().tagId(word + "fall");
        // Both must land: page 3's row and the follow; the final count shows page 3 was added once
        // and not replaced.
        idleUntil("page 3 and following", () -> grid.getAdapter().getItemCount() == 31
                && viewer.followedTags.contains(id));
        quiet();
        assertEquals(31, grid.getAdapter().getItemCount());
    }

    @Test
    public void openAPlaceWithItsMapAndPosts() {
        String word = unique("bay");
        Store.User author = user("walker");
        placePost(author, "pier", "place." + word, word + " Harbour", "35.1", "129.0");
        placePost(author, "boats", "place." + word, word + " Harbour", "35.1", "129.0");
        startSignedIn(uniqueEmail("visitor"), PASSWORD);

        DiscoverItemDetailFragment place = pickInSearch(word, word + " Harbour");
        RecyclerView grid = in(place, R.id.recyclerview);
        idleUntil("the place's posts", () -> grid.getAdapter().getItemCount() == 2);
        assertEquals(word + " Harbour", text(place, R.id.txt_title));
        // The tag-only part of the screen is hidden for a place.
        assertEquals(View.GONE, in(place, R.id.linear_tag).getVisibility());
        Fragment map = place.getChildFragmentManager().findFragmentById(R.id.map);
        assertTrue(map instanceof SupportMapFragment && map.isVisible());

        // a post of the grid opens the post list at that post
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        PostListFragment list = shown(PostListFragment.class);
        settle(300);
        RecyclerView rows = in(list, R.id.recyclerview);
        View second = ((LinearLayoutManager) rows.getLayoutManager()).findViewByPosition(1);
        // Position 1 holds pier, the older of the two posts, so the list opens with the same post
        // order as the grid.
        assertTrue(texts(second).toString(), texts(second).contains("pier"));

        // back on the place, the map opens the place's own map screen
        click(in(list, R.id.img_back));
        DiscoverItemDetailFragment again = shown(DiscoverItemDetailFragment.class);
        click(in(again, R.id.frame_map));
        DiscoverPlaceDetailsFragment details = shown(DiscoverPlaceDetailsFragment.class);
        assertTrue(texts(details.requireView()).contains(word + " Harbour"));
    }

    @Test
    public void aFollowInThePlacesPostListWhileItsNextPageLoadsKeepsBoth() {
        String word = unique("dock");
        Store.User author = user("sailor");
        // All 31 posts share one author, so following from any row follows that one author.
        for (int i = 1; i <= 31; i++) placePost(author, "mast no " + i, "place." + word, word + " Dock", "35.2", "129.1");
        startSignedIn(uniqueEmail("watcher"), PASSWORD);

        DiscoverItemDetailFragment place = pickInSearch(word, word + " Dock");
        RecyclerView grid = in(place, R.id.recyclerview);
        idleUntil("two pages of the place", () -> grid.getAdapter().getItemCount() == 30);
        quiet();
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        RecyclerView list = in(shown(PostListFragment.class), R.id.recyclerview);
        settle(300);
        synchronized (store()) { // page 3 is still on its way when Follow is tapped
            list.scrollToPosition(29);
            settle(100);
            List<View> shownRows = rows(list);
            // Taps Follow on the last row laid out, near the end of the first two pages.
            click(shownRows.get(shownRows.size() - 1).findViewById(R.id.txt_follow));
        }
        idleUntil("page 3 and following", () -> list.getAdapter().getItemCount() == 31
                && texts(rows(list).get(0)).contains("Following"));
        quiet();
        assertTrue(texts(rows(list).get(0)).contains("Following"));
        // The author ends with exactly one follower: the tap was not lost or counted twice.
        assertEquals(1, author.followers.size());
    }

    @Test
    public void thePlacesMapTappedBeforeItsPostsCameDoesNothing() {
        String word = unique("cove");
        placePost(user("rower"), "oars", "place." + word, word + " Cove", "36.2", "128.1");
        startSignedIn(uniqueEmail("early"), PASSWORD);
        click(R.id.img_tab_discover);
        click(in(shown(DiscoverHomeFragment.class), R.id.linear_search));
        RecyclerView list = in(shown(DiscoverSearchFragment.class), R.id.recyclerview);
        type(R.id.edt_search, word);
        idleUntil(word + " Cove", () -> rowWith(list, word + " Cove") != null);

        // the place's posts are not yet answered (the server waits while the test holds its store)
        synchronized (store()) {
            clickRow(list, word + " Cove", R.id.linear_detail);
            click(in(shown(DiscoverItemDetailFragment.class), R.id.frame_map));
        }
        // After the lock is released the place screen is still the one shown, not the map screen.
        DiscoverItemDetailFragment place = shown(DiscoverItemDetailFragment.class);
        RecyclerView grid = in(place, R.id.recyclerview);
        // The place's single post arrives once the server may answer.
        idleUntil("the place's posts", () -> grid.getAdapter().getItemCount() == 1);
    }

    @Test
    public void followATagFromAPost() {
        String word = unique("ink");
        Store.User author = user("drawer");
        post(author, "sketch", word + "art");
        Store.Post shown = post(author, "study", "pencil", word + "art");
        Store.User viewer = user("reader");
        startSignedIn(viewer.email, PASSWORD);

        // Discover's grid opens the post list; the post's tag opens the tag
        click(R.id.img_tab_discover);
        DiscoverHomeFragment discover = shown(DiscoverHomeFragment.class);
        RecyclerView grid = in(discover, R.id.recyclerview);
        // Waits until the post is in the grid's static list, since indexOf returns -1 until then.
        idleUntil("the post in the grid", () -> indexOf(shown.id) >= 0);
        int index = indexOf(shown.id);
        // The holder exists only once its cell is laid out, hence the scroll and idle before
        // looking it up.
        grid.scrollToPosition(index);
        idle();
        grid.findViewHolderForAdapterPosition(index).itemView.performClick();
        PostListFragment list = shown(PostListFragment.class);
        settle(300);
        // The post list opens at the same index as the grid, so the row is read from that
        // position.
        View row = ((LinearLayoutManager) ((RecyclerView) in(list, R.id.recyclerview)).getLayoutManager()).findViewByPosition(index);
        // findText needs the exact text, so the tag is looked up with its # and no space.
        click(findText(row, "#" + word + "art"));
        DiscoverItemDetailFragment tag = shown(DiscoverItemDetailFragment.class);
        idleUntil("the tag", () -> text(tag, R.id.txt_postCount).equals("2"));
        settled(word + "art");
        assertEquals("# " + word + "art", text(tag, R.id.txt_title));

        // following from there tells the server which post it was
        click(in(tag, R.id.linear_following));
        idleUntil("following", () -> text(tag, R.id.txt_following).equals("# Following"));
        // The most recent follow the server recorded is the one this tap made.
        DiscoverApi.TagFollow follow = DiscoverApi.tagFollows(store()).get(DiscoverApi.tagFollows(store()).size() - 1);
        assertEquals(viewer.id, follow.userId);
        assertEquals(store().tagId(word + "art"), follow.tagId);
        // The follow carries the post the tag was opened from.
        assertEquals(shown.id, follow.postId);
    }

    @Test
    public void aTagWithNoPostsLeftShowsTheServersMessage() {
        String word = unique("old");
        Store.User author = user("leaver");
        Store.Post only = post(author, "gone soon", word + "news");
        startSignedIn(uniqueEmail("late"), PASSWORD);
        DiscoverItemDetailFragment tag = pickInSearch(word, "# " + word + "news");
        idleUntil("the tag", () -> text(tag, R.id.txt_postCount).equals("1"));
        click(in(tag, R.id.img_back));

        // the post is deleted; the tag is picked again from the history
        store().removePost(only.id);
        DiscoverSearchFragment search = shown(DiscoverSearchFragment.class);
        RecyclerView history = in(search, R.id.recyclerview);
        idleUntil("the history", () -> rowWith(history, "# " + word + "news") != null);
        clickRow(history, "# " + word + "news", R.id.linear_detail);
        DiscoverItemDetailFragment empty = shown(DiscoverItemDetailFragment.class);
        idleUntil("the error", () -> dialog() != null);
        assertTrue(dialogTexts().toString(), dialogTexts().contains("No posts are tagged #" + word + "news."));
        // With no posts the Follow control is disabled and the grid is empty.
        assertFalse(in(empty, R.id.linear_following).isEnabled());
        assertEquals(0, ((RecyclerView) in(empty, R.id.recyclerview)).getAdapter().getItemCount());
    }

    /**
     * Waits until the tag screen has also asked for (and got) its second page, which its list asks for as it is
     * laid out: the screen has settled before a tap.
     */
    private void settled(String tag) {
        // Any log line with this tag's page-2 path counts; the unique tag words keep other tests'
        // lines from matching.
        idleUntil("page 2 of #" + tag, () -> server.log().stream().anyMatch(l -> l.contains("/tag/by_name/" + tag + "/posts?page=2&")));
        settle(300);
    }

    /**
     * Scans Discover's static post list in order and gives the first index with that id, or -1
     * when none has it.
     */
    private static int indexOf(int postId) {
        for (int i = 0; i < DiscoverHomeFragment.aryPosts.size(); i++) {
            if (DiscoverHomeFragment.aryPosts.get(i).id == postId) return i;
        }
        return -1;
    }

    private static View findText(View root, String text) {
        // contentEquals compares the characters of any CharSequence, so text with styling still
        // matches.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        // Searches depth first and returns the first match, or null when no TextView in the tree
        // has exactly this text.
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View hit = findText(group.getChildAt(i), text);
                if (hit != null) return hit;
            }
        }
        return null;
    }

    /** From the Discover tab: search, pick the row with this title, and return the screen it opens. */
    private DiscoverItemDetailFragment pickInSearch(String search, String title) {
        // Starts from the Discover tab every time, so it works from any screen that shows the tab
        // bar.
        click(R.id.img_tab_discover);
        click(in(shown(DiscoverHomeFragment.class), R.id.linear_search));
        DiscoverSearchFragment searchScreen = shown(DiscoverSearchFragment.class);
        type(R.id.edt_search, search);
        RecyclerView list = in(searchScreen, R.id.recyclerview);
        // Waits for a row with this exact title, since results arrive asynchronously after typing.
        idleUntil(title, () -> rowWith(list, title) != null);
        clickRow(list, title, R.id.linear_detail);
        return shown(DiscoverItemDetailFragment.class);
    }

    private static String text(Fragment fragment, int id) {
        // Throws ClassCastException if the id belongs to a view that is not a TextView.
        return ((TextView) in(fragment, id)).getText().toString();
    }
}
