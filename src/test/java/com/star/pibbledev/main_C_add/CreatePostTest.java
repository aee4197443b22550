/*
 * Drives the create-post flow end to end under Robolectric: the own profile's add button opens the
 * text editor or the media picker, and from there the tag and place screens, publishing, and the
 * dashboard feed. Each test first seeds the device's media store through DeviceMedia and the stub
 * server through store(), signs in, and then follows each activity in turn. publish must come
 * before feedAfterPosting, because the latter waits on the dashboard's upload bar that publishing
 * brings up. Results are checked twice: in the feed's texts, and in the post that newestPostOf
 * finds in the stub store.
 */
package com.star.pibbledev.main_C_add;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.star.pibbledev.DeviceMedia;
import com.star.pibbledev.R;
import com.star.pibbledev.main_C_add.createPost.location.CreatePostLocationActivity;
import com.star.pibbledev.main_C_add.createPost.mediaPicker.PhotoPickerActivity;
import com.star.pibbledev.main_C_add.createPost.mediaPicker.adapter.PhotoHorizontalAdapter;
import com.star.pibbledev.main_C_add.createPost.postMedia.CreatePostDetailActivity;
import com.star.pibbledev.main_C_add.createPost.tags.CreatePostTagActivity;

import org.junit.Test;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.Store;

/** A text, photo or video post, made from the own profile's add button. */
public class CreatePostTest extends CreateTestBase {

    @Test
    public void textPostIsPublishedAndShownInTheFeed() {
        // A fresh address per test lets userByEmail and newestPostOf find only this test's user
        // and posts.
        String email = uniqueEmail("text");
        startSignedIn(email, PASSWORD);
        Store.User me = store().userByEmail(email);

        addPostFromProfile(R.string.type_text);
        follow(CreatePostDetailActivity.class);
        // A text post has no media, so the editor hides its media strip.
        assertEquals(View.GONE, view(R.id.recyclerview).getVisibility());
        type(R.id.edt_des, "First words of the day");
        // The counter counts every character typed: "First words of the day" is 22 characters
        // against the 800 limit.
        assertEquals("22 / 800", text(R.id.txt_descount));
        publish(R.id.linear_next);

        feedAfterPosting("First words of the day");
        // newestPostOf returns the first of this user's posts in store().posts() order.
        Store.Post post = newestPostOf(me);
        // A text post is still stored with type "media"; only datatype DT_TEXT and the empty media
        // list mark it as text.
        assertEquals("media", post.type);
        assertEquals("DT_TEXT", post.datatype);
        assertEquals("First words of the day", post.caption);
        assertTrue(post.media.isEmpty());
    }

    @Test
    public void photoAndLandscapeVideoWithTagsAndPlaceAreUploadedAndShownInTheFeed() throws Exception {
        // Another user's earlier post carries the tags that the tag search later finds and counts.
        Store.User other = store().createUser(uniqueEmail("beachgoer"), store().uniqueUsername("beachgoer"), PASSWORD);
        // Eight characters of a fresh address, with anything but a-z turned into 'x', so these
        // tags match no other post in the store.
        String suffix = uniqueEmail("").substring(1, 9).replaceAll("[^a-z]", "x");
        String known = "r&b" + suffix;
        Store.Post earlier = store().newPost(other, "media");
        earlier.tags.addAll(Arrays.asList("sunset", known, "rain" + suffix));
        String photo = DeviceMedia.addImage(app, "IMG_0001.jpg", 1600, 1200, Color.ORANGE);
        // The 320 by 180 landscape video is what the upload later checks as cut down to a square.
        String video = DeviceMedia.addVideo(app, "VID_0002.mp4", 320, 180, 2);
        String email = uniqueEmail("media");
        startSignedIn(email, PASSWORD);
        Store.User me = store().userByEmail(email);

        addPostFromProfile(R.string.type_video);
        follow(PhotoPickerActivity.class);
        RecyclerView grid = pickerGrid();
        assertEquals(2, grid.getAdapter().getItemCount());
        // Tiles are newest first, so the video is at 0 and the photo at 1; tapping the photo first
        // makes it number 1.
        tapTile(grid, 1);   // the photo (the newest file comes first)
        tapTile(grid, 0);   // the video
        assertEquals("1", tileNumber(grid, 1));
        assertEquals("2", tileNumber(grid, 0));
        click(R.id.linear_next);

        follow(CreatePostDetailActivity.class);
        // The strip follows pick order, not grid order.
        assertEquals(Arrays.asList(photo, video), stripPaths());

        // Tags: one typed (a space ends it), one chosen from the tags other posts carry.
        click(R.id.txt_tag);
        follow(CreatePostTagActivity.class);
        type(R.id.txt_search, "#sunset ");
        quiet(); // the user sees the first word's results before typing on (each search's answer fills the list)
        type(R.id.txt_search, "#" + known);
        ListView found = view(R.id.list_tag);
        // Only the second word's results count here: exactly one row, showing the known tag with
        // "# " before it.
        waitFor("the tag search", () -> found.getAdapter().getCount() == 1
                && texts(found.getAdapter().getView(0, null, found)).contains("# " + known));
        // Only the earlier post carries this tag, so the row reads "1 posts".
        assertTrue(texts(found.getAdapter().getView(0, null, found)).contains("1 " + app.getString(R.string.posts)));
        tapRow(found, 0);
        click(R.id.img_check);
        back();
        // The editor joins the chosen tags with spaces, each one prefixed with '#', in the order
        // they were added.
        assertEquals("#sunset #" + known, text(R.id.txt_tag));

        click(R.id.txt_location);
        follow(CreatePostLocationActivity.class);
        // A partial query must come back with exactly one place, which the editor then shows in
        // full.
        type(R.id.edt_search, "seoul, south");
        ListView places = view(R.id.list_location);
        waitFor("the place search", () -> places.getAdapter().getCount() == 1);
        tapRow(places, 0);
        back();
        assertEquals("Seoul, South Korea", text(R.id.txt_location));

        type(R.id.edt_des, "Evening by the sea");
        publish(R.id.linear_next);

        List<String> feed = feedAfterPosting("Evening by the sea");
        assertContains(feed, "Seoul, South Korea", "#sunset", "#" + known);
        Store.Post post = newestPostOf(me);
        // Tags are stored without '#' and in the order they were chosen.
        assertEquals(Arrays.asList("sunset", known), post.tags);
        assertEquals("Seoul, South Korea", post.extra.getJSONObject("place").getString("description"));
        assertEquals(2, post.media.size());
        assertEquals("image/jpeg", post.media.get(0).mimetype);
        // 1600 by 1200 is scaled to a width of 1080, and the height becomes 1200 * 1080 / 1600 =
        // 810, which keeps 4:3.
        assertEquals(1080, post.media.get(0).width);
        assertEquals(810, post.media.get(0).height);
        // The video went through ffmpeg: cut to a square of its shorter side.
        assertEquals("video/mp4", post.media.get(1).mimetype);
        // The uploaded bytes go into a temp file so that DeviceMedia.probe can read the video's
        // frame size.
        File uploaded = File.createTempFile("uploaded", ".mp4");
        Files.write(uploaded.toPath(), post.media.get(1).data);
        int[] size = DeviceMedia.probe(uploaded.getPath());
        // From 320 by 180, the shorter side 180 gives a 180 by 180 square.
        assertEquals(180, size[0]);
        assertEquals(180, size[1]);
    }

    @Test
    public void pickerWaitsForAPickAndAsksBeforeALongVideo() {
        String photo = DeviceMedia.addImage(app, "IMG_0003.jpg", 400, 300, Color.BLUE);
        // A 61-second video, one second past the minute that triggers the question; being added
        // after the photo, it becomes tile 0.
        DeviceMedia.addVideo(app, "VID_0004.mp4", 64, 36, 61);
        startSignedIn(uniqueEmail("picker"), PASSWORD);

        addPostFromProfile(R.string.type_photo);
        follow(PhotoPickerActivity.class);
        RecyclerView grid = pickerGrid();
        // Next stays disabled until at least one file is picked.
        assertFalse(view(R.id.linear_next).isEnabled());

        // A video over a minute asks first; Cancel leaves it out.
        tapTile(grid, 0);
        assertTrue(dialogTexts().contains(app.getString(R.string.video_length_message)));
        clickInDialog(app.getString(R.string.cancel));
        // After Cancel the video carries no number and nothing counts as picked.
        assertEquals("", tileNumber(grid, 0));
        assertFalse(view(R.id.linear_next).isEnabled());
        tapTile(grid, 0);
        clickInDialog(app.getString(R.string.ok));
        tapTile(grid, 1);
        // Once OK is tapped the video is picked first, so it is number 1 and the photo number 2.
        assertEquals("1", tileNumber(grid, 0));
        assertEquals("2", tileNumber(grid, 1));
        assertTrue(view(R.id.linear_next).isEnabled());

        // Taking the video back renumbers the photo.
        tapTile(grid, 0);
        assertEquals("", tileNumber(grid, 0));
        assertEquals("1", tileNumber(grid, 1));
        click(R.id.linear_next);
        follow(CreatePostDetailActivity.class);
        // Only the photo is left after the video was taken back.
        assertEquals(Arrays.asList(photo), stripPaths());
    }

    @Test
    public void pickerTakesAtMostTenFilesAcrossFolders() {
        List<String> camera = new ArrayList<>();
        // Ten camera images, then one screenshot added last, so the screenshot is tile 0 and the
        // camera images fill tiles 1 to 10.
        for (int i = 1; i <= 10; i++) camera.add(DeviceMedia.addImage(app, "IMG_1" + i + ".jpg", 120, 90, Color.GRAY));
        DeviceMedia.addImage(app, "Screenshots", "SHOT_1.jpg", 90, 160, Color.WHITE);
        startSignedIn(uniqueEmail("tenfiles"), PASSWORD);

        addPostFromProfile(R.string.type_photo);
        follow(PhotoPickerActivity.class);
        RecyclerView grid = pickerGrid();
        assertEquals(11, grid.getAdapter().getItemCount());
        // Tapping from 10 down to 1 picks the oldest first, so the picks follow the camera list
        // and tile 1 ends up as number 10.
        for (int position = 10; position >= 1; position--) tapTile(grid, position);
        assertEquals("10", tileNumber(grid, 1));
        tapTile(grid, 0);   // an eleventh file
        assertEquals("", tileNumber(grid, 0));

        // Nor in another folder.
        click(R.id.linear_all_photos);
        RecyclerView folders = view(R.id.recyclerview_directory);
        waitFor("the folders", () -> folders.getChildCount() == 3);
        // Each folder shows its name and then its count; All images counts 10 + 1 = 11.
        assertEquals(Arrays.asList("All images", "11", "Screenshots", "1", "Camera", "10"), texts(folders));
        // Position 1 is Screenshots, as the texts above list it.
        folders.findViewHolderForAdapterPosition(1).itemView.performClick();
        RecyclerView shots = pickerGrid();
        assertEquals("Screenshots", text(R.id.txt_directory));
        tapTile(shots, 0);
        assertEquals("", tileNumber(shots, 0));

        click(R.id.linear_next);
        follow(CreatePostDetailActivity.class);
        // Only the ten camera images, in pick order, reach the editor; the screenshot refused in
        // both folders does not.
        assertEquals(camera, stripPaths());
    }

    @Test
    public void emptyTextIsNotSentAndTooLongTextIsRefusedWithTheServersReason() {
        String email = uniqueEmail("textrules");
        startSignedIn(email, PASSWORD);
        Store.User me = store().userByEmail(email);

        addPostFromProfile(R.string.type_text);
        follow(CreatePostDetailActivity.class);
        // Spaces alone count as empty: a toast appears and the editor stays on top without sending
        // anything.
        type(R.id.edt_des, "   ");
        click(R.id.linear_next);
        assertEquals(app.getString(R.string.msg_enter_contents), lastToast());
        top(CreatePostDetailActivity.class);

        // 801 characters, one over the limit; the counter shows "801 / 800" and does not stop the
        // typing.
        char[] words = new char[801];
        Arrays.fill(words, 'a');
        type(R.id.edt_des, new String(words));
        assertEquals("801 / 800", text(R.id.txt_descount));
        publish(R.id.linear_next);
        waitFor("the error", () -> dialog() != null);
        // The dialog shows the server's own refusal text, the progress bar is hidden again, and no
        // post is stored.
        assertTrue(dialogTexts().contains("The caption is longer than 800 characters."));
        assertEquals(View.GONE, view(R.id.linear_progress).getVisibility());
        assertEquals(0, postsOf(me));
    }

    /** The files the editor's media strip shows (before its add tile). */
    private List<String> stripPaths() {
        RecyclerView strip = view(R.id.recyclerview);
        // The strip shows only for media posts; text posts hide it.
        assertEquals(View.VISIBLE, strip.getVisibility());
        return ((PhotoHorizontalAdapter) strip.getAdapter()).getItems();
    }
}
