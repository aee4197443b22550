package com.star.pibbledev.main_E_more;

import static org.junit.Assert.assertNotNull;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;

import com.gigamole.navigationtabstrip.NavigationTabStrip;
import com.star.pibbledev.JobTestBase;
import com.star.pibbledev.R;
import com.star.pibbledev.main_E_more.setting.SettingHomeActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.Store;

import static org.robolectric.Shadows.shadowOf;

/** What the settings and account tests share: the way to the settings, rows of lists, tabs and switches. */
public abstract class SettingsTestBase extends JobTestBase {

    protected static final String PASSWORD = "Secret#123";

    /** Signs in as a new account and opens the settings from the dashboard's "more" grid. */
    protected Store.User openSettings(String tag) {
        String email = uniqueEmail(tag);
        openSettingsAs(email);
        return store().userByEmail(email);
    }

    /** Signs in with this e-mail and opens the settings from the dashboard's "more" grid. */
    protected void openSettingsAs(String email) {
        startSignedIn(email, PASSWORD);
        click(R.id.img_tab_setting);
        click(R.id.txt_setting);
        follow(SettingHomeActivity.class);
    }

    /** Another finished account, made on the server. */
    protected Store.User someone(String tag) {
        String email = uniqueEmail(tag);
        return store().createUser(email, store().uniqueUsername(email.split("@")[0].replace("-", "")), PASSWORD);
    }

    /** The rows a list shows now (laid out), in order. */
    protected List<View> rows(int listId) {
        RecyclerView list = view(listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        return rows;
    }

    /** The texts of each row of a list. */
    protected List<List<String>> rowTexts(int listId) {
        List<List<String>> all = new ArrayList<>();
        for (View row : rows(listId)) all.add(texts(row));
        return all;
    }

    /** The row of a list that shows this text. */
    protected View row(int listId, String text) {
        for (View row : rows(listId)) {
            if (texts(row).contains(text)) return row;
        }
        throw new AssertionError("no row shows '" + text + "': " + rowTexts(listId));
    }

    /** Waits until a list shows a row with this text. */
    protected View awaitRow(int listId, String text) {
        idleUntil("a row showing " + text, () -> {
            for (View row : rows(listId)) {
                if (texts(row).contains(text)) return true;
            }
            return false;
        });
        return row(listId, text);
    }

    /** Taps a tab of a NavigationTabStrip as a finger does. */
    protected void tapTab(int stripId, int index, int count) {
        NavigationTabStrip strip = view(stripId);
        float x = strip.getWidth() * (index + 0.5f) / count;
        float y = strip.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        strip.dispatchTouchEvent(down);
        strip.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        idle();
    }

    /** Lets the main looper's clock run on (animations finish). */
    protected void runClock(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Waits until a dialog shows this text. */
    protected void awaitDialog(String text) {
        idleUntil("a dialog showing " + text, () -> dialog() != null && dialogTexts().contains(text));
    }

    /** Where this test's lines of the server's log start (the server serves every test of the JVM). */
    private int logStart;

    @Before
    public void markServerLog() {
        logStart = server.log().size();
    }

    /** How many of this test's lines of the server's log hold every part. */
    protected long count(String... parts) {
        List<String> all = server.log();
        return all.subList(Math.min(logStart, all.size()), all.size()).stream()
                .filter(line -> java.util.Arrays.stream(parts).allMatch(line::contains)).count();
    }

    /** True when one of this test's lines of the server's log holds every part. */
    protected boolean logged(String... parts) {
        return count(parts) > 0;
    }

    /** Waits until the server has answered a request whose log line holds every part. */
    protected void awaitLogged(String... parts) {
        idleUntil(String.join(" ", parts), () -> logged(parts));
    }

    protected static String textOf(View root, int id) {
        TextView view = root.findViewById(id);
        assertNotNull(view);
        return view.getText().toString();
    }

    /** A post of user with one picture (what the activity feed shows as the thumbnail). */
    protected Store.Post photoPost(Store.User user, String caption) {
        Store.Post post = store().newPost(user, "media");
        post.caption = caption;
        post.media.add(store().putMedia(user, png(), "image/png", "photo.png"));
        return post;
    }

    /** A 4x4 PNG. */
    protected static byte[] png() {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(4, 4, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(image, "png", out);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** Every view under root. */
    protected static List<View> allViews(View root) {
        List<View> found = new ArrayList<>();
        found.add(root);
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) found.addAll(allViews(group.getChildAt(i)));
        }
        return found;
    }
}
