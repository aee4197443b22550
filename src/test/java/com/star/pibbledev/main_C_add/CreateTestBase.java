package com.star.pibbledev.main_C_add;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.star.pibbledev.DeviceMedia;
import com.star.pibbledev.DeviceMediaPlayer;
import com.star.pibbledev.JobTestBase;
import com.star.pibbledev.R;
import com.star.pibbledev.dashboard.DashboardActivity;
import com.star.pibbledev.main_C_add.createPost.mediaPicker.PhotoPickerActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.Store;

/**
 * Creating posts: the device's media store and player (DeviceMedia), the camera and microphone
 * granted as a user grants them when the picker asks, and the steps every create flow shares.
 */
@Config(shadows = DeviceMediaPlayer.class)
public abstract class CreateTestBase extends JobTestBase {

    protected static final String PASSWORD = "Secret#123";

    @Before
    public void setUpDevice() {
        DeviceMedia.install();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void closeDevice() {
        DeviceMedia.uninstall();
    }

    /** Like idleUntil, but lets the app's timers run (the picker's 20 ms hand-over, Home's upload progress). */
    protected void waitFor(String what, BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 30_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Own profile tab, the add button, and one of its post types (Text, Photo, Video). */
    protected void addPostFromProfile(int typeLabel) {
        click(R.id.img_tab_profile);
        waitFor("the own profile", () -> top().findViewById(R.id.img_add) != null
                && top().findViewById(R.id.img_add).getVisibility() == View.VISIBLE);
        click(R.id.img_add);
        clickInDialog(app.getString(typeLabel));
    }

    /** The picker's grid once the media store's files are listed. */
    protected RecyclerView pickerGrid() {
        top(PhotoPickerActivity.class);
        waitFor("the media grid", () -> {
            RecyclerView grid = top().findViewById(R.id.recyclerview);
            return grid != null && grid.getAdapter() != null && grid.getChildCount() == grid.getAdapter().getItemCount()
                    && grid.getChildCount() > 0;
        });
        return view(R.id.recyclerview);
    }

    /** Taps the tile at this position (newest first) and lets the picker take it. */
    protected void tapTile(RecyclerView grid, int position) {
        RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(position);
        assertNotNull("no tile " + position, holder);
        holder.itemView.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The selection number a tile shows ("" when not picked). */
    protected static String tileNumber(RecyclerView grid, int position) {
        return ((android.widget.TextView) grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.txt_num))
                .getText().toString();
    }

    /** Taps a row of a list view as a finger does. */
    protected static void tapRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
    }

    /**
     * Taps the button that sends the post: the app goes on uploading in the background and opens the dashboard,
     * whose Home loads its feed. Returns once that first load has answered (Home routes each answer by the type of
     * its latest request, so a user's tap before that would be answered out of turn).
     */
    protected void publish(int buttonId) {
        int feedLoads = logCount("GET /post?page=1&");
        click(buttonId);
        follow(DashboardActivity.class);
        waitFor("Home's first feed load", () -> logCount("GET /post?page=1&") > feedLoads);
        quiet();
    }

    /**
     * After the editor hands over to the dashboard: Home shows the upload until it is done, a tap on "Posting
     * completed" reloads the feed; returns the feed's texts once they show expected.
     */
    protected List<String> feedAfterPosting(String expected) {
        top(DashboardActivity.class);
        waitFor("the upload to finish", () -> top().findViewById(R.id.linear_progressTab) != null
                && top().findViewById(R.id.linear_progressTab).getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.posting_completed), text(R.id.txt_progress));
        click(R.id.linear_progressTab);
        ListView feed = view(R.id.list_post);
        try {
            // The user scrolls up to the newest post.
            waitFor("the new post in the feed", () -> {
                if (feed.getFirstVisiblePosition() > 0) feed.setSelection(0);
                return texts(feed).contains(expected);
            });
        } catch (AssertionError e) {
            throw new AssertionError("no '" + expected + "' in the feed: " + texts(feed), e);
        }
        return texts(feed);
    }

    /** The user's newest post on the server. */
    protected Store.Post newestPostOf(Store.User user) {
        for (Store.Post post : store().posts()) {
            if (post.userId == user.id) return post;
        }
        throw new AssertionError("no post of " + user.username);
    }

    protected int postsOf(Store.User user) {
        int count = 0;
        for (Store.Post post : store().posts()) {
            if (post.userId == user.id) count++;
        }
        return count;
    }

    /** How many lines of the server's log contain this text (the log is shared: compare counts). */
    protected int logCount(String text) {
        return (int) server.log().stream().filter(l -> l.contains(text)).count();
    }

    protected static void assertContains(List<String> texts, String... expected) {
        for (String item : expected) assertTrue("no '" + item + "' in " + texts, texts.contains(item));
    }
}
