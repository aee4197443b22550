/*
 * Covers buying a digital-goods post in the chat room with its seller and using it afterwards. A
 * goods post is a digital_goods post with two PNG media and a commerce object in its extra. Its
 * feed row leads to a dialog and then to the chat room, where the card's action goes from Buy to
 * Download item once the invoice is paid with the PIN. The second test seeds an accepted invoice
 * through WalletApi and PostApi instead, then checks the seller's side: the list of buyers' rooms
 * and the insights in the room menu. action and media find the goods card among the chat's shown
 * rows.
 */
package com.star.pibbledev.main_A_home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.star.pibbledev.R;
import com.star.pibbledev.chatroom.activity.ChatChatRoomActivity;
import com.star.pibbledev.chatroom.activity.ChatDigitalGoodsListActivity;
import com.star.pibbledev.dashboard.DashboardActivity;
import com.star.pibbledev.main_A_home.imageDetail.LongClickImageViewActivity;
import com.star.pibbledev.wallet.H_PinCode.WalletPinCodeRegisterActivity;

import org.json.JSONObject;
import org.junit.Test;

import java.awt.Color;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import stubserver.Json;
import stubserver.PostApi;
import stubserver.Store;
import stubserver.WalletApi;

/** Buy digital goods in the chat room with the seller (an invoice paid with the PIN) and download them. */
public class DigitalGoodsTest extends PostTestBase {

    @Test
    public void buyDigitalGoodsAndDownloadThem() throws IOException {
        Store.User me = member("fan", 500, 0, 0);
        Store.User seller = member("photog", 0, 0, 0);
        Store.Post item = digitalGoods(seller, "City at night", 120, true);
        HomeMainFeedFragment home = openFeed(me);

        View row = row(home, item);
        assertEquals("120 PIB", ((TextView) row.findViewById(R.id.txt_commercePrice)).getText().toString());
        click(row.findViewById(R.id.linear_digitalGoods));
        assertTrue(texts(dialog().getWindow().getDecorView()).contains("City at night"));
        click(dialog().findViewById(R.id.btn_buy));
        follow(ChatChatRoomActivity.class);
        // awaitSocket waits for the room's socket, by which the purchase notice later reaches the
        // room.
        awaitSocket();
        RecyclerView chat = view(R.id.recyclerview);
        idleUntil("the goods card", () -> action(chat) != null && action(chat).getText().toString().equals("Buy"));

        click(action(chat));
        idleUntil("the checkout", () -> dialog() != null && dialogTexts().contains("Pay 120 PIB\n@" + seller.username + " to buy this item?"));
        clickInDialog("OK");
        WalletPinCodeRegisterActivity pin = typePin(PIN);
        untilClosed(pin);
        // invoiceForPost finds the buyer's invoice for this item; ACCEPTED, 500 - 120 = 380 left
        // and 120 with the seller show the payment went through.
        WalletApi.Invoice invoice = WalletApi.invoiceForPost(store(), item.id, me);
        assertEquals(WalletApi.ACCEPTED, invoice.status);
        assertEquals(380, balance(me, "PIB"));
        assertEquals(120, balance(seller, "PIB"));

        // the server tells the room: the card turns to "purchased" with a download
        idleUntil("the purchase in the room", () -> action(chat) != null && action(chat).getText().toString().equals("Download item"));
        assertTrue(texts(chat).contains("Purchased"));
        assertTrue(texts(chat).toString(), texts(chat).contains("@" + me.username + " bought City at night for 120 PIB."));

        click(action(chat));
        idleUntil("the download", () -> logged("POST /media/download/digital-goods/" + item.id + " -> 200"));
        // A one-element array lets the polling lambda keep the started intent, since a lambda may
        // only capture effectively final locals.
        Intent[] shared = new Intent[1];
        // getNextStartedActivity takes the next intent the app started, so polling stops at the
        // first one.
        idleUntil("the share sheet", () -> (shared[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_CHOOSER, shared[0].getAction());
        Intent send = shared[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/zip", send.getType());
        // The chosen app reads the zip in the app's PIBBLE folder through the app's FileProvider.
        android.net.Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(stream.toString(), stream.toString().startsWith("content://com.star.pibbledev.fileprovider/pibble/"));
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The zip's entries must be the post's media names in order, read from the file that the
        // URI's last segment names in the PIBBLE folder.
        assertEquals(names(item), entries(new File(new File(app.getFilesDir(), "PIBBLE"), stream.getLastPathSegment())));
    }

    @Test
    public void aBoughtPictureOpensItsOriginalAndTheSellerSeesInsights() {
        Store.User me = member("printfan", 0, 0, 0);
        Store.User seller = member("painter", 0, 0, 0);
        Store.Post print = digitalGoods(seller, "Harbor print", 80, false);
        // An 80 PIB invoice to the seller for this post, marked ACCEPTED and passed to
        // digitalGoodsPaid, records the purchase without going through the room.
        WalletApi.Invoice invoice = WalletApi.newInvoice(store(), seller, me, me, BigDecimal.valueOf(80), "PIB", "", "digital_goods", print.id);
        invoice.status = WalletApi.ACCEPTED;
        PostApi.digitalGoodsPaid(store(), server, invoice);
        HomeMainFeedFragment home = openFeed(me);

        // bought before: the feed opens the room at once, and a picture of a non-downloadable item opens its original
        clickInRow(home, print, R.id.linear_digitalGoods);
        ChatChatRoomActivity room = follow(ChatChatRoomActivity.class);
        RecyclerView chat = view(R.id.recyclerview);
        idleUntil("the goods card", () -> media(chat) != null);
        // The card's second picture is tapped, so the original screen must name
        // print.media.get(1).
        click(media(chat).getChildAt(1));
        LongClickImageViewActivity original = follow(LongClickImageViewActivity.class);
        assertEquals(print.media.get(1).name, original.getIntent().getStringExtra("image_path"));
        idleUntil("the original", () -> loggedAll("GET /media/original/digital-goods/" + print.media.get(1).name, "-> 200"));
        // The two backs close the original screen and then the room; closeScreens clears the rest
        // before the user changes.
        back();
        back();
        assertTrue(room.isFinishing());
        closeScreens();

        // the seller: the item lists its buyers' rooms; the room's menu shows the item's insights
        openFeed(seller);
        // After openFeed as the seller, the dashboard is on top and its home fragment is taken
        // from it.
        HomeMainFeedFragment sellerHome = home((DashboardActivity) top());
        clickInRow(sellerHome, print, R.id.linear_digitalGoods);
        follow(ChatDigitalGoodsListActivity.class);
        RecyclerView rooms = view(R.id.recyclerview);
        idleUntil("the buyer's room", () -> texts(rooms).contains(me.username));
        // the menu tapped while the server still holds the room's history does nothing
        CountDownLatch release = new CountDownLatch(1);
        // holdFirstAnswer keeps the first answer to a room request until release counts down; held
        // reaching 0 shows the request has arrived.
        CountDownLatch held = holdFirstAnswer("/chat/room/\\d+", release);
        click(rooms.getChildAt(0).findViewById(R.id.linear_content));
        follow(ChatChatRoomActivity.class);
        idleUntil("the history request", () -> held.getCount() == 0);
        click(R.id.img_more);
        // While the history is held back, the menu tap opens no dialog.
        assertNull(dialog());
        // Releasing lets the room load, after which the goods card shows and the menu offers
        // Insights.
        release.countDown();
        RecyclerView sellerChat = view(R.id.recyclerview);
        idleUntil("the goods card", () -> media(sellerChat) != null);
        click(R.id.img_more);
        clickInDialog("Insights");
        idleUntil("the insights", () -> logged("GET /post/" + print.id + "/engage -> 200"));
        quiet();
        assertNotNull(dialog().findViewById(R.id.txt_engage));
    }

    /**
     * Adds the commerce object of a goods post to its extra and returns the same post, so the
     * overload below can end with it.
     */
    static Store.Post digitalGoods(Store.Post post, String name, int price, boolean downloadable) {
        Json.put(post.extra, "commerce", Json.obj("name", name, "price", price, "is_downloadable", downloadable,
                "is_exclusive", false, "is_editorial_use", false, "is_loyalty_free", true, "is_commercial", true,
                "status", "success", "error_code", ""));
        return post;
    }

    private Store.Post digitalGoods(Store.User seller, String name, int price, boolean downloadable) {
        // Each goods post gets two pictures, a wide blue one and a tall red one, so the card has a
        // second picture to tap and the zip has two entries.
        Store.Post post = store().newPost(seller, "digital_goods");
        post.caption = name;
        post.media.add(store().putMedia(seller, png(60, 40, Color.BLUE), "image/png", "first.png"));
        post.media.add(store().putMedia(seller, png(40, 60, Color.RED), "image/png", "second.png"));
        return digitalGoods(post, name, price, downloadable);
    }

    private static List<String> names(Store.Post post) {
        List<String> names = new ArrayList<>();
        for (Store.Media media : post.media) names.add(media.name);
        return names;
    }

    private static List<String> entries(File zip) throws IOException {
        List<String> names = new ArrayList<>();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            // Entry names are collected in the order they are stored in the zip, and they are
            // compared with the media names in that order.
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) names.add(entry.getName());
        }
        return names;
    }

    /** The action of the goods card at the top of the room, when shown. */
    static TextView action(RecyclerView chat) {
        // Only the children the RecyclerView has laid out are searched, and the first visible
        // action label wins; the result is null until the card is bound.
        for (int i = 0; i < chat.getChildCount(); i++) {
            TextView action = chat.getChildAt(i).findViewById(R.id.txt_action);
            if (action != null && action.getVisibility() == View.VISIBLE) return action;
        }
        return null;
    }

    /** The pictures of the goods card, when shown. */
    static LinearLayout media(RecyclerView chat) {
        for (int i = 0; i < chat.getChildCount(); i++) {
            LinearLayout media = chat.getChildAt(i).findViewById(R.id.linear_media);
            // A hidden or empty picture row does not count, so callers wait until the pictures are
            // actually added.
            if (media != null && media.getVisibility() == View.VISIBLE && media.getChildCount() > 0) return media;
        }
        return null;
    }
}
