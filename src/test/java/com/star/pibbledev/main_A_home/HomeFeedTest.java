/*
 * Robolectric tests that open the home feed fragment over a stub server's Store, then check both
 * the fragment's own state (aryPosts and list_post) and the server's request log. Each test seeds
 * users, posts and events through the FeedTestBase helpers before openFeed, so the first load
 * already sees them. It then scrolls, pulls to refresh or clicks, and waits with idleUntil or
 * scrollUntil until the list reaches the expected state. Paging, offline paging, promotion
 * insertion and the count of Volley network threads are each covered in their own test, and
 * clickHeader and networkThreads are the two local helpers.
 */
package com.star.pibbledev.main_A_home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.star.pibbledev.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowConnectivityManager;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import stubserver.FeedApi;
import stubserver.Json;
import stubserver.Store;

/** Browse the home feed (its pages, pull to refresh, the events and the category header). */
public class HomeFeedTest extends FeedTestBase {

    @Test
    public void browseTheFeedItsPagesRefreshAndCategories() {
        Store.User me = user("browser", 100);
        Store.User author = user("painter", 0);
        List<Store.Post> posts = new ArrayList<>();
        // Twelve posts are made oldest first, so post 11 is the newest and carries the news tag,
        // post 10 carries coin, and the other ten are daily.
        for (int i = 0; i < 12; i++) {
            String tag = i == 11 ? "news" : i == 10 ? "coin" : "daily";
            // Even indexes get a red image and odd ones a blue image, so neighbouring rows differ.
            posts.add(photoPost(author, "canvas " + i, i % 2 == 0 ? Color.RED : Color.BLUE, tag));
        }
        Store.Media banner = store().putMedia(null, png(60, 20, Color.GREEN), "image/png", "banner.png");
        FeedApi.addEvent(store(), me, "banner", "Top painters of the week", banner.url);
        Store.Media notice = store().putMedia(null, png(80, 10, Color.MAGENTA), "image/png", "notice.png");
        FeedApi.addEvent(store(), me, "notification", "Gift week", notice.url);

        HomeMainFeedFragment home = openFeed(me);

        // page 1: the newest ten, newest first, each row with its author, caption and brushes
        assertEquals(posts.get(11).id, home.aryPosts.get(0).id);
        // With ten posts per page, page 1 holds posts 11 down to 2, so posts 1 and 0 wait for page
        // 2.
        assertEquals(-1, indexOf(home, posts.get(1)));
        View first = row(home, posts.get(11));
        List<String> shown = texts(first);
        assertTrue(shown.toString(), shown.contains("canvas 11"));
        // the author has no avatar: the card shows the initials instead
        assertEquals(View.VISIBLE, first.findViewById(R.id.txt_userEmo).getVisibility());
        assertTrue(shown.toString(), shown.contains("0 Brushed"));
        // Each row's image is fetched from the stub's files path by its media name, and the log
        // line shows the fetch succeeded.
        assertTrue(logged("GET /files/" + posts.get(11).media.get(0).name + " -> 200"));
        // the notification event shows above the list, the banner event heads the list with its text
        assertEquals(View.VISIBLE, home.linear_notiEvent.getVisibility());
        assertTrue(logged("GET /files/" + notice.name + " -> 200"));
        // The banner is a header view inside the list, so the list is scrolled to the top to
        // attach it before findViewById can reach it.
        home.list_post.setSelection(0);
        idle();
        // Only the banner event is a list header; the notification event sits outside the list in
        // linear_notiEvent.
        assertEquals(1, home.list_post.getHeaderViewsCount());
        assertEquals("Top painters of the week", ((TextView) home.list_post.findViewById(R.id.txt_banner)).getText().toString());

        // scrolling down loads page 2
        scrollUntil(home, "page 2", () -> indexOf(home, posts.get(0)) >= 0);
        assertTrue(logged("GET /post?page=2&per_page=10 -> 200"));
        // Across the page seam the order stays newest first: post 1 sits directly before post 0.
        assertEquals(posts.get(1).id, home.aryPosts.get(indexOf(home, posts.get(0)) - 1).id);

        // a post made meanwhile shows after a pull to refresh, at the top of a fresh page 1
        Store.Post fresh = photoPost(author, "fresh paint", Color.YELLOW);
        pullToRefresh(home);
        idleUntil("the refreshed page", () -> indexOf(home, fresh) == 0);
        // Thirteen posts now exist, and the fresh page 1 holds the new post plus posts 11 to 3, so
        // post 0 is gone and paging starts over.
        assertEquals(-1, indexOf(home, posts.get(0)));

        // the header's categories: news, then coin, then back to all posts
        clickHeader(home, R.id.img_news);
        // Only post 11 is tagged news, so neither coin post 10 nor the untagged fresh post may
        // show.
        idleUntil("the news posts", () -> indexOf(home, posts.get(11)) >= 0);
        assertEquals(-1, indexOf(home, posts.get(10)));
        assertEquals(-1, indexOf(home, fresh));
        clickHeader(home, R.id.img_blockchain);
        idleUntil("the coin posts", () -> indexOf(home, posts.get(10)) >= 0);
        assertEquals(-1, indexOf(home, posts.get(11)));
        // A second click on the coin item turns the category off and brings all posts back, with
        // the fresh post on top.
        clickHeader(home, R.id.img_blockchain);
        idleUntil("all posts again", () -> indexOf(home, fresh) == 0);
        assertTrue(logged("GET /topgroup/news?page=1&per_page=10 -> 200"));
        assertTrue(logged("GET /topgroup/coin?page=1&per_page=10 -> 200"));
    }

    @Test
    public void theNextPageLoadsOnceTheDeviceIsBackOnline() {
        Store.User me = user("commuter", 0);
        Store.User author = user("novelist", 0);
        List<Store.Post> posts = new ArrayList<>();
        for (int i = 0; i < 12; i++) posts.add(photoPost(author, "chapter " + i, Color.GREEN));
        HomeMainFeedFragment home = openFeed(me);

        // offline, the end of page 1 asks for nothing
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        // The shadow reports no active default network, so the feed sees the device as offline.
        network.setDefaultNetworkActive(false);
        scrollUntil(home, "the end of page 1", () -> home.list_post.getLastVisiblePosition() == home.list_post.getCount() - 1);
        // No status is part of the pattern, so a page 2 request with any answer would count.
        assertFalse(logged("GET /post?page=2"));

        // back online, the same scroll loads page 2
        network.setDefaultNetworkActive(true);
        // Returning to the top leaves scrollUntil room to scroll down to the end of the list once
        // more.
        home.list_post.setSelection(0);
        idle();
        scrollUntil(home, "page 2", () -> indexOf(home, posts.get(0)) >= 0);
    }

    @Test
    public void aRunningPromotionJoinsThePageAfterTheFifthPost() {
        Store.User me = user("reader", 100);
        Store.User author = user("writer", 0);
        Store.User advertiser = user("advertiser", 0);
        Store.Post ad = photoPost(advertiser, "visit my gallery", Color.ORANGE);
        Store.Post ad2 = photoPost(advertiser, "visit my shop", Color.RED);
        Store.Post paused = photoPost(advertiser, "paused ad", Color.GRAY);
        for (Store.Post running : new Store.Post[]{ad, ad2}) {
            // Both running promotions get distinct ids (900 plus the post id) and are neither
            // paused nor closed.
            Json.put(running.extra, "promotion", Json.obj("id", 900 + running.id, "budget", 500, "duration", 5,
                    "destination", "profile", "is_paused", false, "is_close", false));
        }
        Json.put(paused.extra, "promotion", Json.obj("id", 900 + paused.id, "budget", 500, "duration", 5, "destination", "profile",
                "is_paused", true, "is_close", false));
        // The ten stories are newer than all three advertiser posts, so page 1 is the ten stories,
        // and ad2 can only appear by being inserted.
        for (int i = 0; i < 10; i++) photoPost(author, "story " + i, Color.CYAN);

        HomeMainFeedFragment home = openFeed(me);
        idleUntil("the promotion", () -> indexOf(home, ad2) >= 0);

        // the promotion least shown to me (the newest running one, not the paused one) goes after the fifth post
        assertTrue(logged("GET /metrics/metric/posts?count=2 -> 200"));
        // Index 5 is the sixth row, directly after stories at indexes 0 to 4.
        assertEquals(ad2.id, home.aryPosts.get(5).id);
        assertEquals(-1, indexOf(home, paused));
        View row = row(home, ad2);
        assertEquals(View.VISIBLE, row.findViewById(R.id.linear_promotion).getVisibility());
        assertEquals(app.getString(R.string.visit_your_profile), ((TextView) row.findViewById(R.id.txt_promotion)).getText().toString());
    }

    @Test
    public void refreshingTheFeedStartsNoNewNetworkThreads() {
        Store.User me = user("reloader", 0);
        Store.User author = user("etcher", 0);
        photoPost(author, "first plate", Color.BLACK);
        HomeMainFeedFragment home = openFeed(me);
        quiet();
        // The baseline is taken once the first load is quiet, so only threads started by the
        // refreshes would change the count.
        long threads = networkThreads();

        // each refresh sends its requests on the app's running network threads; none are started and left behind
        for (int i = 0; i < 3; i++) {
            Store.Post fresh = photoPost(author, "plate " + i, Color.GRAY);
            pullToRefresh(home);
            idleUntil("the refreshed page", () -> indexOf(home, fresh) == 0);
            quiet();
        }
        assertEquals(threads, networkThreads());
    }

    /**
     * Counts the live threads that are Volley NetworkDispatcher instances; a new request queue
     * would start more of them and raise the count.
     */
    private static long networkThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof com.android.volley.NetworkDispatcher).count();
    }

    /**
     * Scrolls to the top first so the category items in the list header are attached, and fails
     * with the id when an item is missing.
     */
    private void clickHeader(HomeMainFeedFragment home, int id) {
        home.list_post.setSelection(0);
        idle();
        View view = home.list_post.findViewById(id);
        assertTrue("no header item " + id, view != null);
        click(view);
    }
}
