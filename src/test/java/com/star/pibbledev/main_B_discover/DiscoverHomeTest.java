package com.star.pibbledev.main_B_discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baoyz.widget.PullRefreshLayout;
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

/** J38: browse Discover (the bottom bar's Discover tab): a grid of posts, paged, that opens the post list. */
public class DiscoverHomeTest extends DiscoverTestBase {

    @Test
    public void browseDiscoverAndOpenAPost() {
        long tt = System.currentTimeMillis();
        Store.User author = user("painter");
        List<Integer> mine = new ArrayList<>();
        for (int i = 0; i < 16; i++) mine.add(post(author, "canvas " + i).id);
        Collections.reverse(mine); // newest first
        Store.User viewer = user("viewer");
        startSignedIn(viewer.email, PASSWORD);

        System.out.println("TIME start " + (System.currentTimeMillis() - tt));
        click(R.id.img_tab_discover);
        DiscoverHomeFragment discover = shown(DiscoverHomeFragment.class);
        RecyclerView grid = in(discover, R.id.recyclerview);
        PullRefreshLayout pull = in(discover, R.id.pullRefreshLayout);
        long t0 = System.currentTimeMillis();
        pullDown(pull);
        // page 1 holds 15 posts; binding the last cell asks for page 2, which holds the 16th
        idleUntil("both pages", () -> ids().size() >= 16 && ids().subList(0, 16).equals(mine));
        assertTrue(server.log().stream().anyMatch(l -> l.contains("GET /discover?page=2&per_page=15 -> 200")));
        assertTrue(grid.getChildCount() >= 15);
        System.out.println("TIME pages " + (System.currentTimeMillis() - t0));

        // the third cell opens the post list at that post
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        PostListFragment list = shown(PostListFragment.class);
        settle(300);
        System.out.println("TIME list " + (System.currentTimeMillis() - t0));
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

    private static List<Integer> ids() {
        List<Integer> ids = new ArrayList<>();
        for (PostsModel post : DiscoverHomeFragment.aryPosts) ids.add(post.id);
        return ids;
    }
}
