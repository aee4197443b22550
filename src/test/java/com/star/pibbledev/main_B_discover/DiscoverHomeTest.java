package com.star.pibbledev.main_B_discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;


import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.star.pibbledev.R;
import com.star.pibbledev.main_B_discover.fragment.DiscoverHomeFragment;
import com.star.pibbledev.post.PostListFragment;
import com.star.pibbledev.services.global.model.PostsModel;
import com.star.pibbledev.services.sqlite.DatabaseHelper;
import com.star.pibbledev.services.sqlite.Impression;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubserver.Store;

/** Browse Discover (the bottom bar's Discover tab): a grid of posts, paged, that opens the post list. */
public class DiscoverHomeTest extends DiscoverTestBase {

    @Test
    public void browseDiscoverAndOpenAPost() {
        Store.User author = user("painter");
        List<Integer> mine = new ArrayList<>();
        for (int i = 0; i < 16; i++) mine.add(post(author, "canvas " + i).id);
        Collections.reverse(mine); // newest first
        Store.User viewer = user("viewer");
        startSignedIn(viewer.email, PASSWORD);

        click(R.id.img_tab_discover);
        DiscoverHomeFragment discover = shown(DiscoverHomeFragment.class);
        RecyclerView grid = in(discover, R.id.recyclerview);
        quiet(); // the grid has loaded
        // a pull starts again from page 1 (the grid kept what an earlier visit loaded)
        int before = server.log().size();
        pullDown(in(discover, R.id.pullRefreshLayout));
        // page 1 holds 15 posts; binding the last cell asks for page 2, which holds the 16th
        idleUntil("both pages", () -> ids().size() >= 16 && ids().subList(0, 16).equals(mine));
        List<String> sent = server.log().subList(before, server.log().size());
        assertTrue(sent.contains("[stub-server] GET /discover?page=1&per_page=15 -> 200"));
        assertTrue(sent.contains("[stub-server] GET /discover?page=2&per_page=15 -> 200"));
        assertTrue(grid.getChildCount() >= 15);

        // the third cell opens the post list at that post
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        PostListFragment list = shown(PostListFragment.class);
        settle(300);
        RecyclerView rows = in(list, R.id.recyclerview);
        LinearLayoutManager layout = (LinearLayoutManager) rows.getLayoutManager();
        assertEquals(2, layout.findFirstCompletelyVisibleItemPosition());
        List<String> shown = texts(layout.findViewByPosition(2));
        assertTrue(shown.toString(), shown.contains("canvas 13") && shown.stream().anyMatch(t -> t.equalsIgnoreCase(author.username)));
        // the tap is kept as an impression of that post by the viewer
        List<Impression> impressions = new DatabaseHelper(app).getAllImpressions();
        assertEquals(1, impressions.size());
        assertEquals("impression", impressions.get(0).getType());
        assertEquals(mine.get(2), impressions.get(0).getPostId());
        assertEquals(Integer.valueOf(viewer.id), impressions.get(0).getUserId());
    }

    @Test
    public void returningToDiscoverShowsNoPostTwiceAndReselectingOnlyScrolls() {
        Store.User author = user("sculptor");
        int first = post(author, "clay").id;
        startSignedIn(uniqueEmail("returner"), PASSWORD);
        click(R.id.img_tab_discover);
        DiscoverHomeFragment discover = shown(DiscoverHomeFragment.class);
        idleUntil("the post", () -> ids().contains(first));

        // tapping Discover again only scrolls the grid: the same screen, no new request
        int requests = discoverRequests();
        click(R.id.img_tab_discover);
        settle(300);
        assertSame(discover, content());
        assertEquals(requests, discoverRequests());

        // away to Home and back: page 1 is fetched again, a new post joins, none is shown twice
        int second = post(author, "stone").id;
        click(R.id.img_tab_home);
        settle(300);
        click(R.id.img_tab_discover);
        shown(DiscoverHomeFragment.class);
        idleUntil("the new post", () -> ids().contains(second));
        assertTrue(discoverRequests() > requests);
        assertEquals(1, Collections.frequency(ids(), first));
        assertEquals(1, Collections.frequency(ids(), second));
        RecyclerView grid = in(shown(DiscoverHomeFragment.class), R.id.recyclerview);
        assertEquals(ids().size(), grid.getAdapter().getItemCount());
    }

    private int discoverRequests() {
        return (int) server.log().stream().filter(l -> l.contains("GET /discover?page=1&")).count();
    }

    private static List<Integer> ids() {
        List<Integer> ids = new ArrayList<>();
        for (PostsModel post : DiscoverHomeFragment.aryPosts) ids.add(post.id);
        return ids;
    }
}
