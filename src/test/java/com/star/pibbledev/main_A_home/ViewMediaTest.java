/*
 * Drives the home feed's full-screen media viewer against a stub server: a long press on a feed
 * row opens LongClickImageViewActivity, and the test checks its intent extras, which views show
 * and its orientation. Each test first builds users and posts in the stub store, then opens the
 * feed, then makes gestures, in that order. Photo and video fixtures are made in memory; mp4
 * writes only the ftyp and moov/trak/tkhd boxes, enough to carry a picture size. Digital-goods
 * posts come from one helper, and their invoices decide whether the viewer fetches the original
 * file or shows the public picture.
 */
package com.star.pibbledev.main_A_home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.star.pibbledev.R;
import com.star.pibbledev.main_A_home.imageDetail.LongClickImageViewActivity;
import com.star.pibbledev.services.global.Constants;
import com.star.pibbledev.services.global.customView.videoview.CustomVideoView;

import org.junit.Test;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;

import stubserver.Json;
import stubserver.Store;
import stubserver.WalletApi;

/** View a post's media full screen: a photo, a video, and the original of bought digital goods. */
public class ViewMediaTest extends PostTestBase {

    @Test
    public void viewAPhotoAndAVideoFullScreen() {
        Store.User me = member("viewer", 0, 0, 0);
        Store.User artist = member("filmer", 0, 0, 0);
        Store.Post photo = store().newPost(artist, "media");
        photo.caption = "wide dunes";
        photo.media.add(store().putMedia(artist, png(80, 40, Color.YELLOW), "image/png", "dunes.png"));
        Store.Post clip = store().newPost(artist, "media");
        clip.caption = "waves";
        clip.media.add(store().putMedia(artist, mp4(320, 180), "video/mp4", "waves.mp4"));
        // The stored media's width must be the 320 written into the tkhd box, since the height
        // check further down relies on the same 320 by 180 size.
        assertEquals(320, clip.media.get(0).width);
        HomeMainFeedFragment home = openFeed(me);

        // a long press on the photo opens it full screen, turned to landscape as it is wider than tall
        longPress(image(row(home, photo)));
        LongClickImageViewActivity full = follow(LongClickImageViewActivity.class);
        assertEquals(photo.media.get(0).url, full.getIntent().getStringExtra("image_path"));
        assertEquals(View.VISIBLE, view(R.id.imageView).getVisibility());
        assertEquals(View.GONE, view(R.id.relative_video).getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, full.getRequestedOrientation());
        // The image loads asynchronously, so the test polls hasImage rather than checking once.
        idleUntil("the photo", () -> this.<SubsamplingScaleImageView>view(R.id.imageView).hasImage());
        click(R.id.img_cancel);
        // Waits for the photo's viewer to finish before the next long press, so that view lookups
        // for the video do not land on the photo's layout.
        untilClosed(full);

        // the video plays full width at its own proportions, from a copy kept in the app's files
        View videoPage = videoPage(row(home, clip));
        // The press goes to the player's parent, the view the page listens on, not to the player
        // itself.
        longPress(videoPage);
        follow(LongClickImageViewActivity.class);
        assertEquals(View.VISIBLE, view(R.id.relative_video).getVisibility());
        assertEquals(View.GONE, view(R.id.imageView).getVisibility());
        CustomVideoView video = find(view(R.id.relative_video), CustomVideoView.class);
        assertNotNull(video);
        // The height keeps the clip's proportions at the device width: with a width of 1080, 1080
        // * 180 / 320 is 607 after integer division. Multiplying before dividing keeps the
        // fraction from being lost too early.
        assertEquals(Constants.g_deviceWidth * 180 / 320, video.getLayoutParams().height);
        String file = clip.media.get(0).name;
        // The copy is written in the background under the media's name in the app's files, so the
        // test waits for the file and then checks that it holds every byte of the clip.
        idleUntil("the video's local copy", () -> app.getFileStreamPath(file).exists());
        assertEquals(clip.media.get(0).data.length, app.getFileStreamPath(file).length());
    }

    @Test
    public void boughtDigitalGoodsShowTheOriginal() {
        Store.User me = member("collector", 0, 0, 0);
        Store.User seller = member("illustrator", 0, 0, 0);
        Store.Post bought = goods(seller, "Harbor print");
        Store.Post pending = goods(seller, "Forest print");
        // Only this invoice is set to accepted, so only this post counts as bought; the invoice
        // below keeps the status a new invoice starts with.
        WalletApi.newInvoice(store(), seller, me, me, BigDecimal.valueOf(50), "PIB", "", "digital_goods", bought.id).status = WalletApi.ACCEPTED;
        WalletApi.newInvoice(store(), seller, me, me, BigDecimal.valueOf(50), "PIB", "", "digital_goods", pending.id);
        HomeMainFeedFragment home = openFeed(me);

        // bought: the original comes from the server with the session's token
        longPress(image(row(home, bought)));
        LongClickImageViewActivity full = follow(LongClickImageViewActivity.class);
        // With a default of false, this passes only when the extra is present and true.
        assertTrue(full.getIntent().getBooleanExtra("is_purchased", false));
        String original = bought.media.get(0).name;
        idleUntil("the original", () -> this.<SubsamplingScaleImageView>view(R.id.imageView).hasImage());
        // Both parts must be in the log: the original's path with a token parameter beginning with
        // the prefix shown, and a 200 answer.
        assertTrue(loggedAll("GET /media/original/digital-goods/" + original + "?token=at.", "-> 200"));
        click(R.id.img_cancel);
        untilClosed(full);

        // an invoice not paid yet: the public picture only
        longPress(image(row(home, pending)));
        LongClickImageViewActivity publicView = follow(LongClickImageViewActivity.class);
        // Here the default is true, so a missing extra fails just as a true one would.
        assertFalse(publicView.getIntent().getBooleanExtra("is_purchased", true));
        assertEquals(pending.media.get(0).url, publicView.getIntent().getStringExtra("image_path"));
        // Gives the viewer time to send any request before the log is checked for the absence of
        // one.
        settle(300);
        assertFalse(logged("GET /media/original/digital-goods/" + pending.media.get(0).name));
    }

    /**
     * Builds a digital-goods post with one portrait picture, 30 wide by 40 tall, and commerce
     * details priced at 50 like the invoices and marked downloadable.
     */
    private Store.Post goods(Store.User seller, String name) {
        Store.Post post = store().newPost(seller, "digital_goods");
        post.media.add(store().putMedia(seller, png(30, 40, Color.DARK_GRAY), "image/png", "print.png"));
        Json.put(post.extra, "commerce", Json.obj("name", name, "price", 50, "is_downloadable", true, "status", "success"));
        return post;
    }

    /** Presses a view as long as a long press takes. */
    private void longPress(View view) {
        // Touches the centre of the view; down and up share the down time t, so they form one
        // gesture, while the up's event time is read after the wait.
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holds the press for 800 ms between down and up.
        later(800);
        view.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        // Runs pending work so that whatever the long press starts has been handled when this
        // returns.
        idle();
    }

    /** The view a video page listens on for touches: the one holding its player. */
    private View videoPage(View row) {
        CustomVideoView video = find(row.findViewById(R.id.viewPager), CustomVideoView.class);
        assertNotNull("no video in the row", video);
        // getParent returns a ViewParent, hence the cast; the assertion above fails first when the
        // row has no player.
        return (View) video.getParent();
    }

    /**
     * Searches depth first, parent before children, and returns the first view of the type. The
     * root itself can match, and null means none in the whole tree.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The boxes of an MP4 that tell its picture size: ftyp, then moov/trak/tkhd (version 0). */
    static byte[] mp4(int width, int height) {
        // The tkhd body is 21 four-byte words, 84 bytes, so its box is 92 bytes, trak 100 and moov
        // 108.
        ByteArrayOutputStream tkhd = new ByteArrayOutputStream();
        writeInt(tkhd, 0x00000007);                      // version 0, flags
        for (int i = 0; i < 5; i++) writeInt(tkhd, i == 2 ? 1 : 0); // times, track id 1, reserved, duration
        writeInt(tkhd, 0);
        writeInt(tkhd, 0);                               // reserved
        writeInt(tkhd, 0);                               // layer, alternate group
        writeInt(tkhd, 0);                               // volume, reserved
        // The nine-word matrix field that a version 0 tkhd holds before the width and height.
        int[] matrix = {0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000};
        for (int value : matrix) writeInt(tkhd, value);
        // Width and height are 16.16 fixed-point values, so 320 goes out as 320 << 16, which is
        // 0x01400000.
        writeInt(tkhd, width << 16);
        writeInt(tkhd, height << 16);
        byte[] trak = box("trak", box("tkhd", tkhd.toByteArray()));
        byte[] moov = box("moov", trak);
        // ftyp is written before moov. ISO-8859-1 turns each character, NULs included, into
        // exactly one byte.
        byte[] ftyp = box("ftyp", "isom\0\0\2\0isomiso2mp41".getBytes(java.nio.charset.StandardCharsets.ISO_8859_1));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(ftyp, 0, ftyp.length);
        out.write(moov, 0, moov.length);
        return out.toByteArray();
    }

    private static byte[] box(String type, byte[] content) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The size counts the 8-byte header of size and type as well, hence + 8: an 84-byte tkhd
        // body gives 92.
        writeInt(out, content.length + 8);
        byte[] name = type.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
        // Exactly four bytes of the type are written, so a type shorter than four characters would
        // throw here.
        out.write(name, 0, 4);
        out.write(content, 0, content.length);
        return out.toByteArray();
    }

    private static void writeInt(ByteArrayOutputStream out, int value) {
        // Big-endian order. write(int) keeps only the low 8 bits, so each shift leaves one byte;
        // 0x00000007 becomes 00 00 00 07.
        out.write(value >>> 24);
        out.write(value >>> 16);
        out.write(value >>> 8);
        out.write(value);
    }
}
