package com.star.pibbledev.main_D_profile;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.star.pibbledev.JobTestBase;
import com.star.pibbledev.DeviceMedia;
import com.star.pibbledev.R;
import com.star.pibbledev.dashboard.DashboardActivity;
import com.star.pibbledev.main_D_profile.fragment.ProfileFirstFragment;
import com.star.pibbledev.main_D_profile.fragment.ProfileSecondFragment;

import org.junit.Before;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import stubserver.Store;

/** What the profile tests share: users and posts made on the server, the profile tab and its lists. */
abstract class ProfileTestBase extends JobTestBase {

    static final String PASSWORD = "Secret#123";

    private int logStart;
    private int photos;

    @Before
    public void markLog() {
        logStart = server.log().size();
    }

    /** A finished account with a verified phone and some PGB to brush with. */
    Store.User user(String tag) {
        Store.User user = store().createUser(uniqueEmail(tag), store().uniqueUsername(tag), PASSWORD);
        user.phoneVerified = true;
        user.balances.put("PGB", BigDecimal.valueOf(500));
        return user;
    }

    /** Signs in as user and opens the profile tab: the own profile, loaded. */
    ProfileSecondFragment openOwnProfile(Store.User me) {
        DashboardActivity dashboard = startSignedIn(me.email, PASSWORD);
        click(dashboard.findViewById(R.id.img_tab_profile));
        return loadedProfile();
    }

    /** The profile shown in frame_content, once it has loaded (header, graph and posts). */
    ProfileSecondFragment loadedProfile() {
        ProfileSecondFragment profile = profileHeader();
        quiet();
        return profile;
    }

    /** The profile shown in frame_content as soon as its header shows (the graph and posts may be on their way). */
    ProfileSecondFragment profileHeader() {
        ProfileFirstFragment first = shown(ProfileFirstFragment.class);
        ProfileSecondFragment[] second = new ProfileSecondFragment[1];
        idleUntil("the profile to load", () -> {
            Fragment child = first.isAdded() ? first.getChildFragmentManager().findFragmentById(R.id.frame_profile) : null;
            second[0] = child instanceof ProfileSecondFragment ? (ProfileSecondFragment) child : null;
            return second[0] != null && second[0].getView() != null
                    && in(second[0], R.id.layout_profile).getVisibility() == View.VISIBLE;
        });
        return second[0];
    }

    /** A photo post by author with a caption and tags (names without "#"). */
    Store.Post post(Store.User author, String caption, String... tags) {
        Store.Post post = store().newPost(author, "media");
        post.caption = caption;
        for (String tag : tags) post.tags.add(tag);
        post.media.add(store().putMedia(author, png(8, 8, 0x3366cc), "image/png", "photo.png"));
        return post;
    }

    static byte[] png(int width, int height, int rgb) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) image.setRGB(x, y, rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** A PNG photo written to the device's picture folder and added to its media store. */
    File photoOnDevice(String folder, String name, int width, int height, int rgb) {
        File dir = new File(app.getExternalFilesDir(null), folder);
        assertTrue(dir.isDirectory() || dir.mkdirs());
        File file = new File(dir, name);
        try {
            java.nio.file.Files.write(file.toPath(), png(width, height, rgb));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // Each photo is a second newer than the one before (the picker lists the newest first).
        assertTrue(file.setLastModified(System.currentTimeMillis() / 1000 * 1000 + 1000L * ++photos));
        DeviceMedia.addImage(app, file);
        return file;
    }

    /** Waits for the top screen to finish and goes back to the one below. */
    void closes() {
        android.app.Activity closing = top();
        idleUntil(closing.getClass().getSimpleName() + " to close", closing::isFinishing);
        dropFinished();
    }

    // ---- the screens in the dashboard's frame_content

    @SuppressWarnings("unchecked")
    <F extends Fragment> F shown(Class<F> type) {
        idleUntil(type.getSimpleName() + " in frame_content", () -> type.isInstance(content()));
        return (F) content();
    }

    Fragment content() {
        return ((FragmentActivity) top()).getSupportFragmentManager().findFragmentById(R.id.frame_content);
    }

    @SuppressWarnings("unchecked")
    static <V extends View> V in(Fragment fragment, int id) {
        View view = fragment.requireView().findViewById(id);
        assertNotNull("no view " + fragment.getResources().getResourceEntryName(id) + " in " + fragment, view);
        return (V) view;
    }

    static String textIn(Fragment fragment, int id) {
        return ((android.widget.TextView) in(fragment, id)).getText().toString();
    }

    /** Lays the list out again and returns the item views it shows now. */
    static List<View> rows(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth() > 0 ? list.getWidth() : 1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight() > 0 ? list.getHeight() : 1600, View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        return rows;
    }

    /** The texts of each row the list shows, one string per row ("a | b"). */
    static List<String> rowTexts(RecyclerView list) {
        List<String> found = new ArrayList<>();
        for (View row : rows(list)) found.add(String.join(" | ", texts(row)));
        return found;
    }

    /** The row showing this text, clicked on the view clickId (0: the row itself), once the list has loaded. */
    void clickRow(RecyclerView list, String text, int clickId) {
        quiet();
        View row = null;
        for (View candidate : rows(list)) {
            if (texts(candidate).contains(text)) row = candidate;
        }
        assertNotNull("no row showing '" + text + "' in " + rowTexts(list), row);
        View target = clickId == 0 ? row : row.findViewById(clickId);
        assertTrue("not clickable: " + target, target.isEnabled());
        target.performClick();
        idle();
    }

    /** Whether this test's requests (the server's log since the test began) hold a line with this text. */
    boolean logged(String text) {
        return count(text) > 0;
    }

    long count(String text) {
        List<String> log = new ArrayList<>(server.log());
        return log.subList(Math.min(logStart, log.size()), log.size()).stream().filter(line -> line.contains(text)).count();
    }
}
