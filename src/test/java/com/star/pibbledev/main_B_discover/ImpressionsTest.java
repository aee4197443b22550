package com.star.pibbledev.main_B_discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.star.pibbledev.R;
import com.star.pibbledev.main_A_home.HomeMainFeedFragment;
import com.star.pibbledev.main_B_discover.fragment.DiscoverHomeFragment;
import com.star.pibbledev.main_B_discover.fragment.DiscoverItemDetailFragment;
import com.star.pibbledev.post.PostListFragment;
import com.star.pibbledev.services.network.ScheduledService;
import com.star.pibbledev.services.sqlite.DatabaseHelper;
import com.star.pibbledev.services.sqlite.Impression;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

import stubserver.DiscoverApi;
import stubserver.FeedApi;
import stubserver.Store;

/**
 * Posts seen and tapped are queued on the device (SQLite "impressions") and sent by the dashboard's background
 * service every 10 s to the metrics host, which empties the queue.
 */
public class ImpressionsTest extends DiscoverTestBase {

    @Test
    public void impressionsAreQueuedAndSentToTheMetricsHost() {
        String word = unique("dot");
        Store.User author = user("seen");
        Store.Post tapped = post(author, "tapped in discover", word);
        Store.Post top = post(author, "top of the feed");
        Store.User viewer = user("looker");
        startSignedIn(viewer.email, PASSWORD);

        // the home feed: a scroll that comes to rest counts the post on top (the newest)
        Fragment home = shown(HomeMainFeedFragment.class);
        ListView feed = in(home, R.id.list_post);
        idleUntil("the feed", () -> feed.getAdapter() != null && feed.getAdapter().getCount() > 0);
        drag(feed, 60);

        // Discover: a grid tap counts the post, a tap on its tag in the post list counts a tag
        click(textView(tapInDiscover(tapped), "#" + word));
        shown(DiscoverItemDetailFragment.class);
        List<String> expected = sorted("tag:" + tapped.id, "impression:" + tapped.id, "impression:" + top.id);
        assertEquals(expected, sorted(queued(viewer).toArray(new String[0])));

        // the service the dashboard started sends the queue at its first 10-s tick and empties it
        ServiceController<ScheduledService> service = startedService();
        try {
            idleUntil("the metrics sent", () -> sent(viewer).size() == 3, 15_000);
            List<JSONObject> sent = sent(viewer);
            assertEquals(expected, sorted(key(sent.get(0)), key(sent.get(1)), key(sent.get(2))));
            for (JSONObject metric : sent) {
                assertEquals(viewer.id, metric.optInt("user_id"));
                assertTrue(metric.isNull("promo_id"));
                assertTrue(metric.optString("timestamp").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
                assertTrue(!metric.has("amount"));
            }
            idleUntil("the queue emptied", () -> new DatabaseHelper(app).getImpressionsCount() == 0);

            // with nothing queued the next tick sends nothing
            int posts = metricPosts();
            settle(11_000);
            assertEquals(posts, metricPosts());
        } finally {
            service.destroy();
        }
    }

    @Test
    public void anImpressionStoredWhileThePostIsAnsweredIsKept() throws InterruptedException {
        String word = unique("dot");
        Store.Post tapped = post(user("seen"), "tapped in discover", word);
        Store.User viewer = user("looker");
        startSignedIn(viewer.email, PASSWORD);
        View row = tapInDiscover(tapped);

        ServiceController<ScheduledService> service = startedService();
        try {
            // the tick has posted the grid tap; the tag is tapped before the answer is handled
            long deadline = System.currentTimeMillis() + 15_000;
            while (sent(viewer).isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(10);
            click(textView(row, "#" + word));
            idleUntil("the answer handled", () -> !queued(viewer).contains("impression:" + tapped.id));
            assertEquals(List.of("tag:" + tapped.id), queued(viewer));
        } finally {
            service.destroy();
        }
    }

    @Test
    public void theFeedsBannerIsNotCountedAsAPost() {
        Store.User author = user("bannered");
        post(author, "second");
        Store.Post first = post(author, "first");
        Store.User viewer = user("reader");
        FeedApi.addEvent(store(), viewer, "banner", "This week's board", first.media.get(0).url);
        startSignedIn(viewer.email, PASSWORD);
        Fragment home = shown(HomeMainFeedFragment.class);
        ListView feed = in(home, R.id.list_post);
        idleUntil("the banner above the feed", () -> feed.getHeaderViewsCount() == 1 && feed.getCount() > 2);

        // at rest with the banner on top nothing is counted; with the newest post on top, that post
        drag(feed, 60);
        assertEquals(List.of(), queued(viewer));
        drag(feed, 400); // past the banner
        assertEquals(1, feed.getFirstVisiblePosition());
        assertEquals(List.of("impression:" + first.id), queued(viewer));
    }

    /** Taps the post in Discover's grid and returns its row in the post list that opens. */
    private View tapInDiscover(Store.Post tapped) {
        click(R.id.img_tab_discover);
        DiscoverHomeFragment discover = shown(DiscoverHomeFragment.class);
        RecyclerView grid = in(discover, R.id.recyclerview);
        idleUntil("the post in the grid", () -> indexOf(tapped.id) >= 0);
        int index = indexOf(tapped.id);
        grid.scrollToPosition(index);
        idle();
        grid.findViewHolderForAdapterPosition(index).itemView.performClick();
        PostListFragment list = shown(PostListFragment.class);
        settle(300);
        return ((LinearLayoutManager) ((RecyclerView) in(list, R.id.recyclerview)).getLayoutManager()).findViewByPosition(index);
    }

    private static List<String> sorted(String... items) {
        List<String> list = new ArrayList<>(List.of(items));
        java.util.Collections.sort(list);
        return list;
    }

    /** The queued impressions as "type:post"; each is the viewer's. */
    private List<String> queued(Store.User viewer) {
        List<String> rows = new ArrayList<>();
        for (Impression row : new DatabaseHelper(app).getAllImpressions()) {
            assertEquals(Integer.valueOf(viewer.id), row.getUserId());
            assertEquals(Integer.valueOf(-1), row.getPromoId());
            rows.add(row.getType() + ":" + row.getPostId());
        }
        return rows;
    }

    private List<JSONObject> sent(Store.User viewer) {
        synchronized (store()) {
            List<JSONObject> sent = new ArrayList<>();
            for (DiscoverApi.Metric metric : DiscoverApi.metrics(store())) {
                if (metric.senderId == viewer.id) sent.add(metric.data);
            }
            return sent;
        }
    }

    private int metricPosts() {
        return (int) server.log().stream().filter(l -> l.contains("POST /metrics/metric ")).count();
    }

    private static String key(JSONObject metric) {
        return metric.optString("type") + ":" + metric.optInt("post_id");
    }

    /** Runs the service the dashboard started, as the system would. */
    private ServiceController<ScheduledService> startedService() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(ScheduledService.class.getName())) {
                return Robolectric.buildService(ScheduledService.class, intent).create().startCommand(0, 1);
            }
        }
        throw new AssertionError("the dashboard started no ScheduledService");
    }

    /** A finger drags the list up by dy pixels and lets go without a fling. */
    private void drag(View list, int dy) {
        long down = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        float y = list.getHeight() / 2f;
        send(list, down, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 6; i++) {
            SystemClock.sleep(16);
            send(list, down, MotionEvent.ACTION_MOVE, x, y - dy * i / 6f);
        }
        // held still before letting go: no fling
        SystemClock.sleep(300);
        send(list, down, MotionEvent.ACTION_MOVE, x, y - dy);
        send(list, down, MotionEvent.ACTION_UP, x, y - dy);
        idle();
    }

    private static void send(View view, long down, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static int indexOf(int postId) {
        for (int i = 0; i < DiscoverHomeFragment.aryPosts.size(); i++) {
            if (DiscoverHomeFragment.aryPosts.get(i).id == postId) return i;
        }
        return -1;
    }

    private static View textView(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View hit = textView(group.getChildAt(i), text);
                if (hit != null) return hit;
            }
        }
        return null;
    }
}
