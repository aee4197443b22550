package com.star.pibbledev.main_A_home;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.star.pibbledev.JobTestBase;
import com.star.pibbledev.dashboard.DashboardActivity;
import com.star.pibbledev.services.global.model.PostsModel;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.time.Duration;
import java.util.Arrays;

import javax.imageio.ImageIO;

import stubserver.Store;

/** What the home feed tests share: users and posts made on the stub server, and the feed's rows. */
abstract class FeedTestBase extends JobTestBase {

    protected static final String PASSWORD = "Secret#123";

    /** A finished account with a verified phone and this much PGB (what brushes are paid with). */
    protected Store.User user(String tag, int pgb) {
        Store.User user = store().createUser(uniqueEmail(tag), store().uniqueUsername(tag), PASSWORD);
        user.phoneVerified = true;
        user.balances.put("PGB", BigDecimal.valueOf(pgb));
        return user;
    }

    /** A photo post of author with one PNG of the given size and colour served by the stub server. */
    protected Store.Post photoPost(Store.User author, String caption, Color color, String... tags) {
        Store.Post post = store().newPost(author, "media");
        post.caption = caption;
        post.tags.addAll(Arrays.asList(tags));
        post.media.add(store().putMedia(author, png(40, 30, color), "image/png", "photo.png"));
        return post;
    }

    protected static byte[] png(int width, int height, Color color) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, width, height);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** Signs in as user and waits for the home feed's first page. */
    protected HomeMainFeedFragment openFeed(Store.User user) {
        DashboardActivity dashboard = startSignedIn(user.email, PASSWORD);
        HomeMainFeedFragment home = home(dashboard);
        idleUntil("the feed's first page", () -> !home.aryPosts.isEmpty() && !home.isLoading);
        return home;
    }

    /** The home tab's fragment on the dashboard. */
    protected HomeMainFeedFragment home(DashboardActivity dashboard) {
        Fragment fragment = dashboard.getSupportFragmentManager().findFragmentByTag(HomeMainFeedFragment.TAG);
        assertNotNull("no home feed on the dashboard", fragment);
        return (HomeMainFeedFragment) fragment;
    }

    /** Lets time pass on the main looper (delayed work: double-click windows, status dialogs). */
    protected void later(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Waits until the feed shows a row of this post, scrolls to it and returns the row's view. */
    protected View row(HomeMainFeedFragment home, Store.Post post) {
        View[] found = new View[1];
        idleUntil("a row of post " + post.id, () -> (found[0] = findRow(home, post.id)) != null);
        return found[0];
    }

    /** The row showing a post, after scrolling the list to it; null when the feed has no such post. */
    protected View findRow(HomeMainFeedFragment home, int postId) {
        ListView list = home.list_post;
        for (int i = 0; i < home.aryPosts.size(); i++) {
            if (home.aryPosts.get(i).id != postId) continue;
            int position = i + list.getHeaderViewsCount();
            list.setSelection(position);
            idle();
            int child = position - list.getFirstVisiblePosition();
            return child >= 0 && child < list.getChildCount() ? list.getChildAt(child) : null;
        }
        return null;
    }

    protected int indexOf(HomeMainFeedFragment home, Store.Post post) {
        for (int i = 0; i < home.aryPosts.size(); i++) {
            if (home.aryPosts.get(i).id == post.id) return i;
        }
        return -1;
    }

    protected PostsModel model(HomeMainFeedFragment home, Store.Post post) {
        int index = indexOf(home, post);
        return index < 0 ? null : home.aryPosts.get(index);
    }

    /** A single tap on a view whose listener tells single from double taps (DoubleClick). */
    protected void tap(View view) {
        click(view);
        later(400);
    }

    protected void doubleTap(View view) {
        click(view);
        later(100);
        click(view);
        later(400);
    }

    /** Two quick touches on a view that reads gestures (the media pages of a post). */
    protected void doubleTouch(View view) {
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 150, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 200, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** The image of the first media page of a row. */
    protected ImageView image(View row) {
        ImageView image = findImage(row.findViewById(com.star.pibbledev.R.id.viewPager));
        assertNotNull("no image in the row", image);
        return image;
    }

    private static ImageView findImage(View view) {
        if (view instanceof ImageView) return (ImageView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ImageView found = findImage(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Drags the feed down from its top, as a pull to refresh. */
    protected void pullToRefresh(HomeMainFeedFragment home) {
        home.list_post.setSelection(0);
        idle();
        View layout = home.pullRefreshLayout;
        float x = layout.getWidth() / 2f, y = 100;
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 12; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x, y + i * 60, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x, y + 720, 0));
        later(500);
        // The spinner's move into place ends in a drawn frame (View.onAnimationEnd), and Robolectric draws no frames:
        // deliver that end to the spinner view, whose listener then reports the refresh.
        for (int i = 0; i < ((ViewGroup) layout).getChildCount(); i++) {
            View child = ((ViewGroup) layout).getChildAt(i);
            if (!child.getClass().getSimpleName().equals("CircleImageView")) continue;
            try {
                java.lang.reflect.Method end = child.getClass().getMethod("onAnimationEnd");
                end.setAccessible(true);
                end.invoke(child);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        idle();
    }

    /** Scrolls the feed down a screen at a time until cond holds. */
    protected void scrollUntil(HomeMainFeedFragment home, String what, java.util.function.BooleanSupplier cond) {
        ListView list = home.list_post;
        long deadline = System.currentTimeMillis() + 15_000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out scrolling for " + what);
            list.scrollListBy(list.getHeight() / 3);
            idle();
        }
    }

    /** The comment screen's row whose text holds body. */
    protected View commentRow(String body) {
        View[] found = new View[1];
        idleUntil("the comment '" + body + "'", () -> {
            ListView list = view(com.star.pibbledev.R.id.listview_comment);
            for (int i = 0; i < list.getChildCount(); i++) {
                View child = list.getChildAt(i);
                if (texts(child.findViewById(com.star.pibbledev.R.id.txt_comment)).stream().anyMatch(t -> t.contains(body))) {
                    found[0] = child;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    protected boolean logged(String text) {
        return server.log().stream().anyMatch(line -> line.contains(text));
    }

    protected long countLogged(String text) {
        return server.log().stream().filter(line -> line.contains(text)).count();
    }
}
