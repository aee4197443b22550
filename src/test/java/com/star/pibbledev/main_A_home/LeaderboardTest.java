/*
 * Tests for the leaderboard reached from the banner's leaderboard link above the home feed,
 * checking the top three places and their grouped values, the period tabs, and the way from a
 * value to the won posts or from a picture to the profile. Brushes are made through FeedApi with a
 * fresh funded member per brush, so every author's total is exactly what the test chose. The
 * helpers valueOf and shown read the board from attached views and return null or an empty string
 * until the rows exist, which lets idleUntil poll them without failing early. tapTab sends a raw
 * down and up touch to the tab strip, and a test covers the board loading after the access token
 * has run out.
 */
package com.star.pibbledev.main_A_home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.star.pibbledev.R;
import com.star.pibbledev.main_A_home.topGroup.TopLeaderBoardActivity;
import com.star.pibbledev.main_D_profile.activity.ProfileFirstActivity;
import com.star.pibbledev.post.PostListActivity;
import com.star.pibbledev.services.global.Utility;

import org.junit.Test;

import java.awt.Color;

import stubserver.FeedApi;
import stubserver.PostApi;
import stubserver.Store;

/** The leaderboard of the most brushed authors, from the banner over the home feed, and their won posts. */
public class LeaderboardTest extends PostTestBase {

    @Test
    public void browseTheLeaderboardAndAWinnersPosts() {
        Store.User me = member("spectator", 0, 0, 0);
        Store.User gold = member("goldbrush", 0, 0, 0);
        Store.User silver = member("silverbrush", 0, 0, 0);
        Store.User bronze = member("bronzebrush", 0, 0, 0);
        Store.Post goldPost = photoPost(gold, "gold sunset", Color.YELLOW);
        Store.Post silverBest = photoPost(silver, "silver river", Color.LIGHT_GRAY);
        Store.Post silverSecond = photoPost(silver, "silver moon", Color.WHITE);
        Store.Post silverUnbrushed = photoPost(silver, "silver draft", Color.GRAY);
        Store.Post bronzePost = photoPost(bronze, "bronze statue", Color.ORANGE);
        // Totals per author are gold 900,000, silver 400,000 plus 300,000 = 700,000, and bronze
        // 500,000. Bronze's single post outranks each silver post, yet silver places second, so
        // the board ranks summed author totals.
        brush(goldPost, 900000);
        brush(silverBest, 400000);
        brush(silverSecond, 300000);
        brush(bronzePost, 500000);
        // The banner event is given empty text, so the line shown must come from the server
        // state's bannerMessage.
        FeedApi.addEvent(store(), me, "banner", "", store().putMedia(null, png(60, 20, Color.CYAN), "image/png", "top.png").url);
        HomeMainFeedFragment home = openFeed(me);

        // the banner over the feed carries the server's line and the way to the leaderboard
        home.list_post.setSelection(0);
        idle();
        TextView line = home.list_post.findViewById(R.id.txt_banner);
        idleUntil("the banner line", () -> line.getText().toString().equals(PostApi.state(store()).bannerMessage));
        click(home.list_post.findViewById(R.id.txt_leaderboard));

        follow(TopLeaderBoardActivity.class);
        RecyclerView board = view(R.id.recyclerview);
        // Waits on third place, then checks the other places and their values, which are shown
        // with thousands separators.
        idleUntil("the top three", () -> shown(board, R.id.txt_thirdName).equals(bronze.username));
        assertEquals(gold.username, shown(board, R.id.txt_firstName));
        assertEquals("900,000", shown(board, R.id.txt_firstValue));
        assertEquals(silver.username, shown(board, R.id.txt_secondName));
        assertEquals("700,000", shown(board, R.id.txt_secondValue));
        assertEquals(bronze.username, shown(board, R.id.txt_thirdName));
        // The board's first tab asks for days=1.
        assertTrue(logged("GET /topgroup/leaderbourd?page=1&per_page=10&days=1 -> 200"));

        // a winner's value lists the posts that won it, most brushed first
        click(board.findViewById(R.id.txt_secondValue));
        follow(PostListActivity.class);
        RecyclerView posts = view(R.id.recyclerview);
        idleUntil("the won posts", () -> texts(posts).contains("silver moon"));
        assertTrue(logged("GET /user/" + silver.username + "/winners-posts?page=1"));
        // The 400,000 post comes before the 300,000 one, and the unbrushed draft won nothing, so
        // it is absent.
        assertTrue(texts(posts).indexOf("silver river") < texts(posts).indexOf("silver moon"));
        assertTrue(!texts(posts).contains("silver draft"));
        back();

        // a winner's picture opens the profile
        click(board.findViewById(R.id.img_firstUser));
        ProfileFirstActivity profile = follow(ProfileFirstActivity.class);
        // The profile screen receives the winner through the username extra.
        assertEquals(gold.username, profile.getIntent().getStringExtra("username"));
    }

    @Test
    public void theTabsChooseThePeriodAndOwnWinsAreMine() {
        Store.User me = member("selfwinner", 0, 0, 0);
        Store.Post mine = photoPost(me, "my winning shot", Color.GREEN);
        brush(mine, 100000);
        FeedApi.addEvent(store(), me, "banner", "Win big today", store().putMedia(null, png(60, 20, Color.PINK), "image/png", "top.png").url);
        HomeMainFeedFragment home = openFeed(me);
        home.list_post.setSelection(0);
        idle();
        assertEquals("Win big today", ((TextView) home.list_post.findViewById(R.id.txt_banner)).getText().toString());
        click(home.list_post.findViewById(R.id.txt_leaderboard));
        follow(TopLeaderBoardActivity.class);
        RecyclerView board = view(R.id.recyclerview);
        idleUntil("the board", () -> valueOf(board, me) != null);
        assertEquals("100,000", valueOf(board, me).getText().toString());

        // The week request may already be in the log, so the test counts it first and waits for
        // the count to grow after the tap.
        long weeks = countLogged("GET /topgroup/leaderbourd?page=1&per_page=10&days=7 -> 200");
        tapTab(1);
        idleUntil("the week", () -> countLogged("GET /topgroup/leaderbourd?page=1&per_page=10&days=7 -> 200") > weeks);
        quiet();
        // The all-time request has no days parameter, and " -> 200" follows per_page=10 directly,
        // so the day and week lines do not match this pattern.
        long all = countLogged("GET /topgroup/leaderbourd?page=1&per_page=10 -> 200");
        tapTab(2);
        idleUntil("all time", () -> countLogged("GET /topgroup/leaderbourd?page=1&per_page=10 -> 200") > all);
        quiet();
        idleUntil("the board again", () -> valueOf(board, me) != null);

        // one's own value asks for "me"
        View value = valueOf(board, me);
        while (!value.hasOnClickListeners()) value = (View) value.getParent();
        click(value);
        follow(PostListActivity.class);
        RecyclerView posts = view(R.id.recyclerview);
        idleUntil("my won posts", () -> texts(posts).contains("my winning shot"));
        // For the viewer's own value, the won posts are asked for under "me" rather than the
        // username.
        assertTrue(logged("GET /user/me/winners-posts?page=1"));
    }

    @Test
    public void theBoardLoadsAfterTheTokenIsRefreshed() {
        Store.User me = member("latecomer", 0, 0, 0);
        Store.User winner = member("earlybrush", 0, 0, 0);
        brush(photoPost(winner, "first light", Color.BLUE), 200000);
        FeedApi.addEvent(store(), me, "banner", "", store().putMedia(null, png(60, 20, Color.CYAN), "image/png", "top.png").url);
        HomeMainFeedFragment home = openFeed(me);
        home.list_post.setSelection(0);
        idle();

        Utility.getSavedPref(app).saveString("expires_in", "1"); // time passed: the access token ran out
        click(home.list_post.findViewById(R.id.txt_leaderboard));
        follow(TopLeaderBoardActivity.class);
        RecyclerView board = view(R.id.recyclerview);
        idleUntil("the board after the refresh", () -> valueOf(board, winner) != null);
        assertEquals("200,000", valueOf(board, winner).getText().toString());
        // The board only loaded after the refresh-tokens call succeeded.
        assertTrue(logged("POST /account/auth/refresh-tokens -> 200"));
    }

    /** A brush of another user. */
    private void brush(Store.Post post, int amount) {
        // A new member called brusher is made for each brush, with amount as its PGB argument, so
        // a brush never spends another brush's funds.
        FeedApi.brushPost(store(), member("brusher", 0, amount, 0), post, amount);
    }

    /** The value shown for a user: among the top three or in a row below them. */
    private static TextView valueOf(RecyclerView board, Store.User user) {
        // Name and value view ids for first, second and third place, in that order.
        int[][] top = {{R.id.txt_firstName, R.id.txt_firstValue}, {R.id.txt_secondName, R.id.txt_secondValue},
                {R.id.txt_thirdName, R.id.txt_thirdValue}};
        for (int[] place : top) {
            // The name must match and the slot must be on screen, so a hidden slot that still
            // holds the name is skipped.
            if (shown(board, place[0]).equals(user.username) && board.findViewById(place[0]).isShown()) {
                return board.findViewById(place[1]);
            }
        }
        // Only attached rows are searched, so a user scrolled out of view gives null.
        for (int i = 0; i < board.getChildCount(); i++) {
            TextView name = board.getChildAt(i).findViewById(R.id.txt_username);
            if (name != null && name.getText().toString().equals(user.username)) return board.getChildAt(i).findViewById(R.id.txt_value);
        }
        // Null lets idleUntil callers keep waiting until the user's row is laid out.
        return null;
    }

    private static String shown(RecyclerView board, int id) {
        View view = board.findViewById(id);
        // An absent view reads as an empty string, so comparisons made before layout do not throw.
        return view == null ? "" : ((TextView) view).getText().toString();
    }

    /** A tap in the middle of a tab of the tab strip (three equal tabs). */
    private void tapTab(int index) {
        View strip = view(R.id.tab_bar);
        // For a 300 pixel strip, index 1 gives x = 300 × 1.5 / 3 = 150, the middle of the second
        // tab, and y is half the strip's height.
        float x = strip.getWidth() * (index + 0.5f) / 3f, y = strip.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart, sharing down time t, form one tap.
        strip.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        strip.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }
}
