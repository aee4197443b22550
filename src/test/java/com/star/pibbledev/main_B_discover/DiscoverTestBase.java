package com.star.pibbledev.main_B_discover;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.star.pibbledev.JobTestBase;
import com.star.pibbledev.R;

import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

import stubserver.Json;
import stubserver.Store;

/** What the Discover tests share: posts, tags and places made on the server, and the screen in frame_content. */
abstract class DiscoverTestBase extends JobTestBase {

    static final String PASSWORD = "Secret#123";
    private static final Random RANDOM = new Random();

    /** Letters only (the app puts search text into URLs as it is), unique to this run. */
    static String unique(String word) {
        StringBuilder text = new StringBuilder(word);
        for (int i = 0; i < 6; i++) text.append((char) ('a' + RANDOM.nextInt(26)));
        return text.toString();
    }

    Store.User user(String name) {
        return store().createUser(uniqueEmail(name), store().uniqueUsername(name), PASSWORD);
    }

    /** A photo post by author with a caption and tags (names without "#"). */
    Store.Post post(Store.User author, String caption, String... tags) {
        Store.Post post = store().newPost(author, "media");
        post.caption = caption;
        for (String tag : tags) post.tags.add(tag);
        post.media.add(store().putMedia(author, png(), "image/png", "photo.png"));
        return post;
    }

    /** A photo post made at a place, as PUT /post keeps it ({place_id, description, lat, lng}). */
    Store.Post placePost(Store.User author, String caption, String placeId, String description, String lat, String lng) {
        Store.Post post = post(author, caption);
        JSONObject place = Json.obj("place_id", placeId, "description", description, "lat", lat, "lng", lng);
        Json.put(post.extra, "place", place);
        return post;
    }

    private static byte[] png() {
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        int color = RANDOM.nextInt(0xffffff);
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 8; y++) image.setRGB(x, y, color);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** The screen the dashboard shows in frame_content, of this class. */
    @SuppressWarnings("unchecked")
    <F extends Fragment> F shown(Class<F> type) {
        idleUntil(type.getSimpleName() + " in frame_content", () -> type.isInstance(content()));
        return (F) content();
    }

    Fragment content() {
        return ((FragmentActivity) top()).getSupportFragmentManager().findFragmentById(R.id.frame_content);
    }

    /**
     * Pulls the list down past the refresh threshold and lets go, as a finger does. The layout then shows its spinner;
     * its listener is called when the spinner's animation ends, which needs frames drawn: that call is made here.
     */
    void pullDown(SwipeRefreshLayout layout) {
        long start = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        touch(layout, start, MotionEvent.ACTION_DOWN, x, 20);
        for (int i = 1; i <= 10; i++) touch(layout, start, MotionEvent.ACTION_MOVE, x, 20 + i * 80);
        touch(layout, start, MotionEvent.ACTION_UP, x, 820);
        assertTrue("the pull did not start a refresh", layout.isRefreshing());
        try {
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        idle();
    }

    private static void touch(View view, long downTime, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A view of the fragment's own layout. */
    @SuppressWarnings("unchecked")
    static <V extends View> V in(Fragment fragment, int id) {
        View view = fragment.requireView().findViewById(id);
        assertNotNull("no view " + fragment.getResources().getResourceEntryName(id) + " in " + fragment, view);
        return (V) view;
    }

    /** Lays the list out (as the next frame would) and returns the item views it shows now. */
    static List<View> rows(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        return rows;
    }

    /** Clicks the view clickId (0: the row itself) of the row that shows this text. */
    void clickRow(RecyclerView list, String text, int clickId) {
        View row = rowWith(list, text);
        assertNotNull("no row showing '" + text + "' in " + texts(list), row);
        View target = clickId == 0 ? row : row.findViewById(clickId);
        assertTrue("not clickable: " + target, target.isEnabled());
        target.performClick();
        idle();
    }

    View rowWith(RecyclerView list, String text) {
        for (View row : rows(list)) {
            if (texts(row).contains(text)) return row;
        }
        return null;
    }
}
