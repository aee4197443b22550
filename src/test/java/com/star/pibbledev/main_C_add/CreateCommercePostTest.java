/*
 * Tests that drive the app through the Settings > Commerce route to a digital-goods post, then
 * check what the stub server stored. Each test puts pictures on the device, signs in a new user,
 * and walks the picker, the detail screen and the commerce screen in that order. Both helpers at
 * the end cover that shared walk. The commerce screen reads the user's level with GET
 * /account/profile, so the tests wait for that read, or hold its reply on purpose, before tapping
 * Post. Results are read from store() and the server log, not from the screens.
 */
package com.star.pibbledev.main_C_add;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.star.pibbledev.DeviceMedia;
import com.star.pibbledev.R;
import com.star.pibbledev.dashboard.DashboardActivity;
import com.star.pibbledev.main_C_add.commerce.CreatePostCommerceActivity;
import com.star.pibbledev.main_C_add.createPost.mediaPicker.PhotoPickerActivity;
import com.star.pibbledev.main_C_add.createPost.postMedia.CreatePostDetailActivity;
import com.star.pibbledev.main_E_more.setting.SettingHomeActivity;
import com.star.pibbledev.main_E_more.setting.C_post.SettingPostActivity;
import com.star.pibbledev.services.global.Utility;

import org.json.JSONObject;
import org.junit.Test;

import java.awt.Color;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import stubserver.CreateApi;
import stubserver.Store;

/** A digital-goods post, from Settings > Commerce. */
public class CreateCommercePostTest extends CreateTestBase {

    @Test
    public void picturesForSaleAreUploadedWithTheirOriginalsAndShownInTheFeed() throws Exception {
        DeviceMedia.addImage(app, "IMG_0101.jpg", 1200, 900, Color.GREEN);
        DeviceMedia.addVideo(app, "VID_0102.mp4", 64, 36, 1);
        DeviceMedia.addImage(app, "IMG_0103.jpg", 500, 500, Color.MAGENTA);
        String email = uniqueEmail("seller");
        startSignedIn(email, PASSWORD);
        Store.User me = store().userByEmail(email);

        // The user starts a text post, thinks better of it and goes to sell pictures instead.
        addPostFromProfile(R.string.type_text);
        // Backing out of the text post before the commerce flow lets the title and media-list
        // checks at 447–448 show that the detail screen is not left in its text-post form.
        follow(CreatePostDetailActivity.class);
        back();

        openCommercePicker();
        RecyclerView grid = pickerGrid();
        // Three media were added but one is a video, so the grid holds only the two images.
        assertEquals("pictures only", 2, grid.getAdapter().getItemCount());
        // The tiles are tapped in reverse grid order, so the picture order comes from the taps
        // rather than from the grid.
        tapTile(grid, 1);
        tapTile(grid, 0);
        click(R.id.linear_next);

        follow(CreatePostDetailActivity.class);
        assertEquals(app.getString(R.string.post_commerce), text(R.id.txt_title));
        assertEquals(View.VISIBLE, view(R.id.recyclerview).getVisibility());
        type(R.id.edt_des, "Two calm colours");
        click(R.id.linear_next);

        follow(CreatePostCommerceActivity.class);
        quiet(); // the screen has read the user's level
        click(R.id.txtForSale);
        type(R.id.edt_title, "Calm colours pack");
        type(R.id.edt_price, "300");
        ((CheckBox) view(R.id.checkbox)).setChecked(true);
        publish(R.id.linear_post);

        List<String> feed = feedAfterPosting("Two calm colours");
        // The feed shows the price followed by the app's currency string, for example "300 " plus
        // R.string.pib.
        assertTrue(feed.toString(), feed.contains("300 " + app.getString(R.string.pib)));
        Store.Post post = newestPostOf(me);
        assertEquals("digital_goods", post.type);
        JSONObject commerce = post.extra.getJSONObject("commerce");
        assertEquals("Calm colours pack", commerce.getString("name"));
        assertEquals(300, commerce.getInt("price"));
        // A completed sale is stored with status "success", is_commercial true and is_exclusive
        // false, because the exclusive option was never set.
        assertEquals("success", commerce.getString("status"));
        assertTrue(commerce.getBoolean("is_commercial"));
        assertFalse(commerce.getBoolean("is_exclusive"));
        assertEquals(2, post.media.size());
        // The 1200×900 picture is stored scaled to 1080 wide, while its original keeps the full
        // 1200. The 500-wide original is checked for the second media.
        assertEquals(1080, post.media.get(0).width);
        Store.Media original = CreateApi.original(store(), post.media.get(0));
        assertNotNull(original);
        assertEquals(1200, original.width);
        assertEquals(500, CreateApi.original(store(), post.media.get(1)).width);
    }

    @Test
    public void aSaleNeedsATitleAPriceWithinTheLevelAndTheTerms() {
        DeviceMedia.addImage(app, "IMG_0201.jpg", 300, 300, Color.CYAN);
        Store.User me = openCommerceScreen("rules");

        click(R.id.txtForSale);
        click(R.id.linear_post);
        assertEquals(app.getString(R.string.msg_enter_title), lastToast());
        type(R.id.edt_title, "Cyan square");
        click(R.id.linear_post);
        assertEquals(app.getString(R.string.msg_enter_price), lastToast());
        // An out-of-range price shows the same toast as a missing price.
        type(R.id.edt_price, "12000");   // level 1 sells below 10000
        click(R.id.linear_post);
        assertEquals(app.getString(R.string.msg_enter_price), lastToast());
        type(R.id.edt_price, "9999");
        click(R.id.linear_post);
        // At 9999 the price passes, and the terms checkbox, still unchecked, is the next rule to
        // fail.
        assertEquals(app.getString(R.string.msg_agree_comment), lastToast());
        // The screen stays open after every rejected tap, and the server holds no post.
        top(CreatePostCommerceActivity.class);
        assertEquals(0, postsOf(me));

        // Not for sale: the picture is posted without a title or price.
        click(R.id.txtNoSale);
        publish(R.id.linear_post);
        waitFor("the post", () -> postsOf(me) == 1);
        JSONObject commerce = newestPostOf(me).extra.optJSONObject("commerce");
        // Without a sale, the commerce object is still sent, with price 0 and status "none".
        assertEquals(0, commerce.optInt("price"));
        assertEquals("none", commerce.optString("status"));
    }

    @Test
    public void aPostTappedAfterTheSessionRanOutIsStillSent() {
        DeviceMedia.addImage(app, "IMG_0401.jpg", 300, 300, Color.ORANGE);
        Store.User me = openCommerceScreen("lateseller");

        Utility.getSavedPref(app).saveString("expires_in", "1"); // time passed: the access token ran out
        publish(R.id.linear_post);
        waitFor("the post", () -> postsOf(me) == 1);
        // The only check is that the post arrives with its commerce type despite the stale expiry.
        assertEquals("digital_goods", newestPostOf(me).type);
    }

    @Test
    public void aPostTappedBeforeTheLevelArrivesIsStillSent() throws Exception {
        DeviceMedia.addImage(app, "IMG_0501.jpg", 300, 300, Color.YELLOW);
        String email = uniqueEmail("quickseller");
        startSignedIn(email, PASSWORD);
        Store.User me = store().userByEmail(email);
        openCommercePicker();
        tapTile(pickerGrid(), 0);
        click(R.id.linear_next);
        follow(CreatePostDetailActivity.class);
        // The server holds the profile reply until Post has been tapped.
        CountDownLatch release = new CountDownLatch(1);
        // The latch reaching zero shows that the profile request has reached the server. Its reply
        // waits until release is counted down.
        CountDownLatch held = holdFirstAnswer("/account/profile", release);
        click(R.id.linear_next);
        follow(CreatePostCommerceActivity.class);
        waitFor("the profile request", () -> held.getCount() == 0);
        // This is a plain click, not publish, because Post is tapped while the level is still
        // unknown. The reply is released only afterwards.
        click(R.id.linear_post);
        release.countDown();
        follow(DashboardActivity.class);
        waitFor("the post", () -> postsOf(me) == 1);
        assertEquals("digital_goods", newestPostOf(me).type);
    }

    /** A new user with the device's one picture on the commerce screen, once it has read the user's level. */
    private Store.User openCommerceScreen(String tag) {
        String email = uniqueEmail(tag);
        startSignedIn(email, PASSWORD);
        openCommercePicker();
        tapTile(pickerGrid(), 0);
        click(R.id.linear_next);
        follow(CreatePostDetailActivity.class);
        // The count is taken before moving on, so the wait below sees a fresh profile read and not
        // one made earlier in the session.
        int profileReads = logCount("GET /account/profile -> 200");
        click(R.id.linear_next);
        follow(CreatePostCommerceActivity.class);
        waitFor("the user's level", () -> logCount("GET /account/profile -> 200") > profileReads);
        quiet();
        return store().userByEmail(email);
    }

    /** The "more" tab, Settings, Commerce, and its create button. */
    private void openCommercePicker() {
        // Each click waits on the screen it opens: the more tab, Settings, the Commerce list, and
        // then its create button, which leads to the photo picker.
        click(R.id.img_tab_setting);
        click(R.id.txt_setting);
        follow(SettingHomeActivity.class);
        click(R.id.relative_commerce);
        follow(SettingPostActivity.class);
        click(R.id.btn_createCommerce);
        follow(PhotoPickerActivity.class);
    }
}
