/*
 * Exercises buying physical goods posts. The goods sheet opened from a feed card leads to a chat
 * room with the seller, where a goods card offers the purchase. Paying goes through a confirm
 * dialog and the PIN screen. Orders live in the stub server's PostApi state and are found by post
 * id through orderOf, while balances and the goods status in the post's extra JSON are checked
 * after each step. Tests cover a completed purchase, a return approved from the seller's side,
 * refusals for too little PIB or goods already booked, and the sheet closing when the activity is
 * recreated.
 */
package com.star.pibbledev.main_A_home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.star.pibbledev.R;
import com.star.pibbledev.chatroom.activity.ChatChatRoomActivity;
import com.star.pibbledev.chatroom.activity.ChatDigitalGoodsListActivity;
import com.star.pibbledev.wallet.H_PinCode.WalletPinCodeRegisterActivity;

import org.json.JSONObject;
import org.junit.Test;

import java.awt.Color;

import stubserver.Json;
import stubserver.PostApi;
import stubserver.Store;

/** Buy physical goods in the chat room with the seller, then confirm the order or return the goods. */
public class GoodsOrderTest extends PostTestBase {

    @Test
    public void buyGoodsAndConfirmTheOrder() {
        Store.User me = member("shopper", 1000, 0, 0);
        Store.User seller = member("dealer", 0, 0, 0);
        // goods makes the post with status free and the price held as a string.
        Store.Post camera = goods(seller, "Film camera", 400);
        HomeMainFeedFragment home = openFeed(me);

        clickInRow(home, camera, R.id.linear_goods);
        assertTrue(texts(dialog().getWindow().getDecorView()).contains("Film camera"));
        click(dialog().findViewById(R.id.btn_buy));
        ChatChatRoomActivity room = follow(ChatChatRoomActivity.class);
        awaitSocket();
        RecyclerView chat = view(R.id.recyclerview);
        // The room's goods card is bound only once the chat list loads, so the test waits until
        // action finds a visible button reading Buy.
        idleUntil("the goods card", () -> action(chat) != null && action(chat).getText().toString().equals("Buy"));

        click(action(chat));
        assertTrue(dialogTexts().toString(), dialogTexts().contains("Pay 400 PIB to buy these goods?"));
        clickInDialog("OK");
        WalletPinCodeRegisterActivity pin = typePin(PIN);
        untilClosed(pin);
        // While the order waits, the buyer's 1000 PIB is down to 600 but the seller still holds 0;
        // the seller gets the 400 only once receipt is confirmed.
        PostApi.GoodsOrder order = orderOf(camera);
        assertEquals("waiting", order.status);
        assertEquals(600, balance(me, "PIB"));
        assertEquals(0, balance(seller, "PIB"));
        assertEquals("booked", camera.extra.optJSONObject("goods").optString("status"));
        assertTrue(dialogTexts().contains("Your payment was successful."));
        clickInDialog("OK");
        // the server's note on the order reaches the room, which shows the order's state
        idleUntil("the order in the room", () -> texts(chat).contains("waiting"));
        assertTrue(texts(chat).toString(), texts(chat).stream().anyMatch(t -> t.startsWith("@" + me.username + " paid 400 PIB")));

        // The room's more menu offers Confirm receipt, which then asks for an OK.
        click(R.id.img_more);
        clickInDialog("Confirm receipt");
        clickInDialog("OK");
        idleUntil("the confirmation", () -> order.status.equals("completed"));
        assertEquals(400, balance(seller, "PIB"));
        assertEquals("sold", camera.extra.optJSONObject("goods").optString("status"));
        idleUntil("the completed order", () -> texts(chat).contains("completed"));

        // Going back finishes the room, and the feed row for the post then shows Sold out.
        back();
        assertTrue(room.isFinishing());
        idleUntil("the sold goods in the feed", () -> texts(row(home, camera)).contains("Sold out"));
    }

    @Test
    public void returnTheGoodsAndTheSellerTakesThemBack() {
        Store.User me = member("returner", 500, 0, 0);
        Store.User seller = member("pawnshop", 0, 0, 0);
        Store.Post lamp = goods(seller, "Desk lamp", 150);
        // The order is placed straight through the API with the PIN, so the buyer's 500 PIB is
        // already down to 350 before the app opens.
        assertTrue(call(me, "POST", "/goods-order", "{\"value\":150,\"coin\":\"pib\",\"post_id\":" + lamp.id
                + ",\"pin_code\":\"" + PIN + "\"}").startsWith("200"));
        PostApi.GoodsOrder order = orderOf(lamp);
        HomeMainFeedFragment home = openFeed(me);

        // with an order, the goods open the room at once
        clickInRow(home, lamp, R.id.linear_goods);
        // With an existing order the goods card opens the chat room directly rather than the goods
        // sheet.
        follow(ChatChatRoomActivity.class);
        awaitSocket();
        RecyclerView chat = view(R.id.recyclerview);
        idleUntil("the order in the room", () -> texts(chat).contains("waiting"));
        click(R.id.img_more);
        clickInDialog("Return item");
        clickInDialog("OK");
        idleUntil("the return request", () -> order.status.equals("return_requested"));
        // Asking for a return refunds nothing yet; the 150 PIB come back only when the seller
        // approves.
        assertEquals(350, balance(me, "PIB"));

        // the seller's phone: their goods list the buyers' rooms; the room offers to approve the return
        closeScreens();
        // openFeedAs drops the fragment openFeed returns, so the seller's home fragment is fetched
        // again from the top activity.
        openFeedAs(seller);
        HomeMainFeedFragment sellerHome = home((com.star.pibbledev.dashboard.DashboardActivity) top());
        clickInRow(sellerHome, lamp, R.id.linear_goods);
        // For the seller the goods open a list of buyers' rooms, and the first row is the only
        // buyer's room here.
        follow(ChatDigitalGoodsListActivity.class);
        RecyclerView rooms = view(R.id.recyclerview);
        idleUntil("the buyer's room", () -> texts(rooms).contains(me.username));
        click(rooms.getChildAt(0).findViewById(R.id.linear_content));
        follow(ChatChatRoomActivity.class);
        RecyclerView sellerChat = view(R.id.recyclerview);
        idleUntil("the approve button", () -> action(sellerChat) != null && action(sellerChat).getText().toString().equals("Approve return"));
        click(action(sellerChat));
        clickInDialog("OK");
        idleUntil("the return", () -> order.status.equals("returned"));
        // After approval the buyer is back at 500, the seller still has 0 and the goods are free
        // again.
        assertEquals(500, balance(me, "PIB"));
        assertEquals(0, balance(seller, "PIB"));
        assertEquals("free", lamp.extra.optJSONObject("goods").optString("status"));
    }

    @Test
    public void anOrderNeedsTheMoneyAndFreeGoods() {
        // 100 PIB cannot cover the 300 PIB vase.
        Store.User me = member("shortofcash", 100, 0, 0);
        Store.User seller = member("antiques", 0, 0, 0);
        Store.User other = member("quicker", 1000, 0, 0);
        Store.Post vase = goods(seller, "Blue vase", 300);
        Store.Post clock = goods(seller, "Wall clock", 80);
        HomeMainFeedFragment home = openFeed(me);

        // too little PIB: the server refuses after the PIN, and nothing is booked
        clickInRow(home, vase, R.id.linear_goods);
        click(dialog().findViewById(R.id.btn_buy));
        follow(ChatChatRoomActivity.class);
        RecyclerView chat = view(R.id.recyclerview);
        idleUntil("the goods card", () -> action(chat) != null);
        click(action(chat));
        clickInDialog("OK");
        typePin(PIN);
        idleUntil("the refusal", () -> dialog() != null && dialogTexts().contains("Insufficient PIB balance."));
        // The refused payment leaves no order for the vase and its status still free.
        assertNull(orderOf(vase));
        assertEquals("free", vase.extra.optJSONObject("goods").optString("status"));
        back();
        back();

        // someone else bought the clock meanwhile: it is booked
        assertTrue(call(other, "POST", "/goods-order", "{\"value\":80,\"coin\":\"pib\",\"post_id\":" + clock.id
                + ",\"pin_code\":\"" + PIN + "\"}").startsWith("200"));
        // Another user's order has already booked the clock, so this attempt is refused with the
        // sold message and the 100 PIB balance stays as it was.
        clickInRow(home, clock, R.id.linear_goods);
        click(dialog().findViewById(R.id.btn_buy));
        follow(ChatChatRoomActivity.class);
        RecyclerView clockChat = view(R.id.recyclerview);
        idleUntil("the goods card", () -> action(clockChat) != null);
        click(action(clockChat));
        clickInDialog("OK");
        typePin(PIN);
        idleUntil("the refusal", () -> dialog() != null && dialogTexts().contains("These goods are already sold."));
        assertEquals(100, balance(me, "PIB"));
    }

    private Store.Post goods(Store.User seller, String title, int price) {
        // The goods object in extra starts as free, and the order tests watch that status move to
        // booked, sold or back to free.
        Store.Post post = store().newPost(seller, "goods");
        post.caption = title;
        post.media.add(store().putMedia(seller, png(40, 30, Color.DARK_GRAY), "image/png", "goods.png"));
        JSONObject goods = Json.obj("id", post.id, "title", title, "price", String.valueOf(price), "site", "",
                "description", "In good shape", "status", "free", "is_new", false);
        Json.put(post.extra, "goods", goods);
        return post;
    }

    @Test
    public void theGoodsCloseOnARotation() {
        Store.User me = member("turner", 0, 0, 0);
        Store.Post camera = goods(member("dealer", 0, 0, 0), "Film camera", 400);
        clickInRow(openFeed(me), camera, R.id.linear_goods);
        // The sheet is shown straight after the click, so it is open when the activity is
        // recreated.
        assertNotNull(dialog());

        top().recreate(); // the screen turns while the goods are shown
        idle();
        assertNull(dialog()); // made anew without its post, the sheet closes
    }

    /**
     * Scans every order in the stub server's state and returns the first whose post id matches, or
     * null when the post has no order.
     */
    private PostApi.GoodsOrder orderOf(Store.Post post) {
        for (PostApi.GoodsOrder order : PostApi.state(store()).goodsOrders.values()) {
            if (order.postId == post.id) return order;
        }
        return null;
    }

    /** The action of the goods card at the top of the room (buy, approve return), when shown. */
    private static TextView action(RecyclerView chat) {
        // Looks through the chat list's attached children and returns the first visible
        // txt_action, or null while no such card is bound, so callers poll until it appears.
        for (int i = 0; i < chat.getChildCount(); i++) {
            TextView action = chat.getChildAt(i).findViewById(R.id.txt_action);
            if (action != null && action.getVisibility() == View.VISIBLE) return action;
        }
        return null;
    }

    private void openFeedAs(Store.User user) {
        openFeed(user);
    }
}
