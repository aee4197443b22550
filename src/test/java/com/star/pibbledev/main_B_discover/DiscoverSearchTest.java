/*
 * Drives Discover's search screen against a stub server: the typed text is searched on the tab
 * chosen in a four-tab strip (index 0 Top, 1 people, 2 tags, 3 places), the results fill one
 * RecyclerView, and a picked row is saved to the device's history database. Rows are read by their
 * txt_title text through titles, tabs are tapped by touch position through tapTab, and openSearch
 * and pick move between Discover, search and detail screens. Races between a reply still pending
 * and a tab change are made by holding the stub store's lock, so the answer only comes after the
 * block.
 */
package com.star.pibbledev.main_B_discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gigamole.navigationtabstrip.NavigationTabStrip;
import com.star.pibbledev.R;
import com.star.pibbledev.main_B_discover.fragment.DiscoverHomeFragment;
import com.star.pibbledev.main_B_discover.fragment.DiscoverItemDetailFragment;
import com.star.pibbledev.main_B_discover.fragment.DiscoverSearchFragment;
import com.star.pibbledev.services.sqlite.DatabaseHelper;
import com.star.pibbledev.services.sqlite.History;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import stubserver.Store;

/** Search accounts, tags and places from Discover, with the search history kept on the device. */
public class DiscoverSearchTest extends DiscoverTestBase {

    @Test
    public void searchAndPickATag() {
        String word = unique("zeb");
        Store.User first = store().createUser(uniqueEmail("s1"), word + "a", PASSWORD);
        Store.User second = store().createUser(uniqueEmail("s2"), word + "b", PASSWORD);
        post(first, "a cat", word + "cat", "pets");
        post(second, "a dog", word + "dog");
        placePost(first, "lunch", "place." + word + "1", word + " Park", "37.5", "127.0");
        placePost(second, "walk", "place." + word + "2", word + " Bridge", "37.6", "127.1");
        startSignedIn(uniqueEmail("searcher"), PASSWORD);

        DiscoverSearchFragment search = openSearch();
        type(R.id.edt_search, word);
        RecyclerView list = in(search, R.id.recyclerview);
        // Six rows on Top: the two users, the two places and the two tags that contain the word;
        // pets does not contain it.
        idleUntil("top results", () -> list.getAdapter().getItemCount() == 6);
        settle(200);
        List<String> rows = texts(list);
        for (String title : new String[]{word + "a", word + "b", word + " Park", word + " Bridge", "# " + word + "cat", "# " + word + "dog"}) {
            assertTrue(title + " in " + rows, rows.contains(title));
        }
        // A user row shows this level and score line, and a tag row its post count.
        assertTrue(rows.contains("Lv.1 R.B 0 G.B 0") && rows.contains("1 posts"));

        // picking a tag opens its screen and keeps the pick in the history
        clickRow(list, "# " + word + "cat", R.id.linear_detail);
        DiscoverItemDetailFragment tag = shown(DiscoverItemDetailFragment.class);
        idleUntil("the tag screen", () -> ((TextView) in(tag, R.id.txt_title)).getText().toString().equals("# " + word + "cat"));
        // The history keeps the tag's title without its #, plus the text that was typed to find
        // it.
        List<History> saved = new DatabaseHelper(app).getAllHistories();
        assertEquals(1, saved.size());
        assertEquals("tag", saved.get(0).getType());
        assertEquals(word + "cat", saved.get(0).getTitle());
        assertEquals(word, saved.get(0).getSearch());

        // back on the search screen the box is empty and the history shows the tag
        click(in(tag, R.id.img_back));
        DiscoverSearchFragment again = shown(DiscoverSearchFragment.class);
        RecyclerView history = in(again, R.id.recyclerview);
        idleUntil("the history", () -> history.getAdapter().getItemCount() == 1);
        settle(200);
        // The box is cleared on return, which is why the list shows history rather than results.
        assertEquals("", ((TextView) in(again, R.id.edt_search)).getText().toString());
        View row = rowWith(history, "# " + word + "cat");
        assertEquals(View.VISIBLE, row.findViewById(R.id.img_historyCopy).getVisibility());
        assertEquals(View.VISIBLE, in(again, R.id.txt_recentSearch).getVisibility());
    }

    @Test
    public void eachTabListsItsOwnKindAndNoMutedUser() {
        String word = unique("yak");
        Store.User first = store().createUser(uniqueEmail("t1"), word + "a", PASSWORD);
        Store.User second = store().createUser(uniqueEmail("t2"), word + "b", PASSWORD);
        Store.User muted = store().createUser(uniqueEmail("t3"), word + "c", PASSWORD);
        // This user's first and last name together read word Park, the phrase searched on the
        // people tab further down.
        second.firstName = word;
        second.lastName = "Park";
        post(first, "one", word + "cat");
        post(second, "two", word + "dog");
        placePost(first, "three", "place." + word + "1", word + " Park", "37.5", "127.0");
        placePost(second, "four", "place." + word + "2", word + " Bridge", "37.6", "127.1");
        Store.User viewer = user("searcher");
        // The muted user matches the word but must be left out of results.
        viewer.muted.add(muted.id);
        startSignedIn(viewer.email, PASSWORD);

        DiscoverSearchFragment search = openSearch();
        RecyclerView list = in(search, R.id.recyclerview);
        type(R.id.edt_search, word);
        idleUntil("top results", () -> list.getAdapter().getItemCount() == 6);
        assertFalse(texts(list).contains(word + "c"));

        tapTab(in(search, R.id.tab_bar), 1);
        idleUntil("people", () -> titles(list).size() == 2 && titles(list).contains(word + "a"));
        // People are listed in this order, a before b.
        assertEquals(List.of(word + "a", word + "b"), titles(list));

        tapTab(in(search, R.id.tab_bar), 2);
        idleUntil("tags", () -> titles(list).contains("# " + word + "cat"));
        assertEquals(List.of("# " + word + "cat", "# " + word + "dog"), titles(list));

        tapTab(in(search, R.id.tab_bar), 3);
        idleUntil("places", () -> titles(list).contains(word + " Park"));
        // Two places, each shown with its count of 1 post.
        assertEquals(2, titles(list).size());
        assertTrue(texts(list).contains(word + " Bridge"));
        assertTrue(texts(list).contains("1 posts"));

        // a phrase with a space is searched as a whole, on each tab
        type(R.id.edt_search, word + " Park");
        // Only the place with the whole phrase in its name is left on the places tab.
        idleUntil("the park alone", () -> titles(list).equals(List.of(word + " Park")));
        tapTab(in(search, R.id.tab_bar), 1);
        // On the people tab the phrase matches only the user with that first and last name.
        idleUntil("the one so named", () -> titles(list).equals(List.of(word + "b")));
        tapTab(in(search, R.id.tab_bar), 0);
        // Top shows both matches for the phrase: the person and the place.
        idleUntil("both on top", () -> titles(list).size() == 2 && titles(list).containsAll(List.of(word + "b", word + " Park")));
    }

    @Test
    public void historyKeepsOnePickPerItemAndDeletesRows() {
        String word = unique("gnu");
        Store.User author = user("mapper");
        placePost(author, "one", "place." + word + "1", word + " Park", "37.5", "127.0");
        placePost(author, "two", "place." + word + "2", word + " Bridge", "37.6", "127.1");
        startSignedIn(uniqueEmail("searcher"), PASSWORD);
        DiscoverSearchFragment search = openSearch();

        // the same place picked twice leaves one row; another place adds one
        for (String place : new String[]{word + " Park", word + " Park", word + " Bridge"}) {
            // pick returns the search screen shown after going back, so the next round uses that
            // one.
            search = pick(search, word, place);
        }
        RecyclerView history = in(search, R.id.recyclerview);
        idleUntil("two history rows", () -> history.getAdapter().getItemCount() == 2);
        settle(200);
        // The database holds two rows as well: picking the same place twice did not add a row.
        assertEquals(2, new DatabaseHelper(app).getHistoriesCount());

        // the row's delete button (behind the row, shown by a swipe) removes it
        View park = rowWith(history, word + " Park");
        // The click goes straight to the delete button; no swipe is made first.
        click(park.findViewById(R.id.img_delete));
        assertEquals("Search history cleared.", lastToast());
        List<History> left = new DatabaseHelper(app).getAllHistories();
        assertEquals(1, left.size());
        assertEquals(word + " Bridge", left.get(0).getTitle());
        settle(200);
        assertEquals(List.of(word + " Bridge"), titles(history));

        // spaces alone send no search: the list is emptied; the cancel button brings the history back
        int sent = server.log().size();
        type(R.id.edt_search, "   ");
        settle(300);
        // Only the requests sent after typing are checked, and none may be a Top search.
        assertFalse(server.log().subList(sent, server.log().size()).stream().anyMatch(l -> l.contains("/discover/top")));
        assertEquals(0, history.getAdapter().getItemCount());
        // Cancel clears the box, and the saved history is listed again.
        click(in(search, R.id.img_cancel));
        settle(200);
        assertEquals(List.of(word + " Bridge"), titles(history));
    }

    @Test
    public void aReplyForTheTabLeftIsNotListed() {
        String word = unique("owl");
        store().createUser(uniqueEmail("o1"), word + "a", PASSWORD);
        post(user("hooter"), "night", word + "hoot");
        startSignedIn(uniqueEmail("searcher"), PASSWORD);
        DiscoverSearchFragment search = openSearch();
        RecyclerView list = in(search, R.id.recyclerview);
        // The people tab is chosen first, so the typed word starts a people search.
        tapTab(in(search, R.id.tab_bar), 1);

        // the people search is not yet answered when the Tags tab is tapped (the server waits while the test holds its store)
        synchronized (store()) {
            type(R.id.edt_search, word);
            tapTab(in(search, R.id.tab_bar), 2);
        }
        // Only the tag is listed: the people reply that came after the switch was not added.
        idleUntil("tags", () -> titles(list).contains("# " + word + "hoot"));
        quiet();
        assertEquals(List.of("# " + word + "hoot"), titles(list));
    }

    @Test
    public void aTabLeftAndTakenAgainListsItsResultsOnce() {
        String word = unique("elk");
        post(user("grazer"), "moss", word + "horn");
        startSignedIn(uniqueEmail("searcher"), PASSWORD);
        DiscoverSearchFragment search = openSearch();
        RecyclerView list = in(search, R.id.recyclerview);

        // the first Top search is not yet answered when Tags and then Top again are tapped (the server waits while the test holds its store)
        synchronized (store()) {
            type(R.id.edt_search, word);
            tapTab(in(search, R.id.tab_bar), 2);
            tapTab(in(search, R.id.tab_bar), 0);
        }
        // Waits for the Top results; two Top requests were made, yet the tag must be listed once.
        idleUntil("top", () -> titles(list).contains("# " + word + "horn"));
        quiet();
        assertEquals(List.of("# " + word + "horn"), titles(list));
    }

    /** Types the search, picks the row with this title (a place), then comes back to the search screen. */
    private DiscoverSearchFragment pick(DiscoverSearchFragment search, String text, String title) {
        // Typing starts a search on the tab that is currently chosen.
        type(R.id.edt_search, text);
        RecyclerView list = in(search, R.id.recyclerview);
        idleUntil(title, () -> rowWith(list, title) != null);
        clickRow(list, title, R.id.linear_detail);
        DiscoverItemDetailFragment place = shown(DiscoverItemDetailFragment.class);
        // Waits for the title so the back tap comes after the place screen has loaded.
        idleUntil("the place screen", () -> ((TextView) in(place, R.id.txt_title)).getText().toString().equals(title));
        click(in(place, R.id.img_back));
        return shown(DiscoverSearchFragment.class);
    }

    /** The titles the list shows, top to bottom. */
    private List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        // Each row must have a txt_title view; a row without one throws NullPointerException here.
        for (View row : rows(list)) titles.add(((TextView) row.findViewById(R.id.txt_title)).getText().toString());
        return titles;
    }

    /** Taps the tab strip in the middle of tab index (of four). */
    private void tapTab(NavigationTabStrip strip, int index) {
        // Each of the four tabs takes a quarter of the strip's width: with a width of 400, index 2
        // gives 400 * 2.5 / 4 = 250.
        float x = strip.getWidth() * (index + 0.5f) / 4;
        float y = strip.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        MotionEvent press = MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0);
        // The release comes 50 ms after the press, at the same point, so the strip reads a tap.
        MotionEvent release = MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0);
        strip.dispatchTouchEvent(press);
        strip.dispatchTouchEvent(release);
        // The events are recycled only after both have been dispatched.
        press.recycle();
        release.recycle();
        idle();
    }

    /**
     * Starts from the Discover tab, then its search bar, and returns the search screen that opens.
     */
    DiscoverSearchFragment openSearch() {
        click(R.id.img_tab_discover);
        DiscoverHomeFragment discover = shown(DiscoverHomeFragment.class);
        click(in(discover, R.id.linear_search));
        return shown(DiscoverSearchFragment.class);
    }
}
