/*
 * Checks rating a bought digital goods item through the rate sheet in the chat room with its
 * seller, using a stub server whose stored feedback is read back. Each test creates a buyer and a
 * seller, marks the item paid with bought, and opens the seller's room from the feed with
 * openGoodsRoom. It then works the more menu and the rate sheet. ratings reads one post's feedback
 * under the store's lock, so the tests poll it with idleUntil while the app's request is in
 * flight.
 */
package com.star.pibbledev.main_A_home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.star.pibbledev.R;
import com.star.pibbledev.chatroom.activity.ChatChatRoomActivity;
import com.star.pibbledev.services.global.Utility;

import org.junit.Test;

import java.awt.Color;
import java.math.BigDecimal;
import java.util.List;
import java.util.stream.Collectors;

import stubserver.PostApi;
import stubserver.Store;
import stubserver.WalletApi;

/** Rate digital goods you bought, from the more menu of the chat room with the seller. */
public class RateGoodsTest extends PostTestBase {

    @Test
    public void rateBoughtDigitalGoods() {
        Store.User me = member("rater", 0, 0, 0);
        Store.User seller = member("designer", 0, 0, 0);
        Store.Post item = bought(me, seller, "Icon pack");
        openGoodsRoom(me, item);
        click(R.id.img_more);
        // The menu is checked for the download entry first, as a sign the room treats the item as
        // paid; the message argument prints the whole menu if the check fails.
        assertTrue(dialogTexts().toString(), dialogTexts().contains("Download item"));
        clickInDialog("Rate this item");
        Dialog sheet = dialog();
        assertEquals("Icon pack", ((TextView) sheet.findViewById(R.id.txt_name)).getText().toString());
        // Tapping the fourth star is what sets the rate to 4, the value checked on the stored
        // feedback below.
        click(sheet.findViewById(R.id.img_star4));
        ((TextView) sheet.findViewById(R.id.edt_comment)).setText("Clean lines, easy to use");
        click(sheet.findViewById(R.id.btn_rateItem));

        // The rating is sent asynchronously, so the store is polled until exactly one feedback for
        // this post exists before it is read.
        idleUntil("the rating", () -> ratings(item).size() == 1);
        PostApi.Feedback feedback = ratings(item).get(0);
        assertEquals(4, feedback.rate);
        assertEquals("Clean lines, easy to use", feedback.comment);
        // The feedback is stored under the buyer's id, not the seller's.
        assertEquals(me.id, feedback.userId);
    }

    @Test
    public void aRatingNeedsAStarAndIsGivenOnce() {
        Store.User me = member("fussy", 0, 0, 0);
        Store.User seller = member("typographer", 0, 0, 0);
        Store.Post item = bought(me, seller, "Font set");
        openGoodsRoom(me, item);

        // the first star tapped twice is no star at all: the server asks for one
        click(R.id.img_more);
        clickInDialog("Rate this item");
        Dialog sheet = dialog();
        click(sheet.findViewById(R.id.img_star1));
        click(sheet.findViewById(R.id.img_star1));
        click(sheet.findViewById(R.id.btn_rateItem));
        // The dialog must be open before its texts are read, so the wait checks both; the text
        // itself comes from the server's refusal.
        idleUntil("the refusal", () -> dialog() != null && dialogTexts().contains("Choose a rating from 1 to 5 stars."));
        clickInDialog("OK");
        // A refused rating leaves nothing stored for the item.
        assertEquals(0, ratings(item).size());

        // five stars, then a second rating: refused
        click(R.id.img_more);
        clickInDialog("Rate this item");
        // The sheet is looked up again because the menu opened a new one.
        click(dialog().findViewById(R.id.img_star5));
        click(dialog().findViewById(R.id.btn_rateItem));
        idleUntil("the rating", () -> ratings(item).size() == 1);
        quiet(); // its answer has come to the chat
        assertEquals(5, ratings(item).get(0).rate);
        click(R.id.img_more);
        clickInDialog("Rate this item");
        click(dialog().findViewById(R.id.img_star2));
        click(dialog().findViewById(R.id.btn_rateItem));
        // A second rating of the same item is refused, so the single stored rating of 5 stays.
        idleUntil("the refusal", () -> dialog() != null && dialogTexts().contains("You have already rated this item."));
        assertEquals(1, ratings(item).size());
    }

    @Test
    public void aRatingGivenAsTheTokenRunsOutIsSentAfterTheRefresh() {
        Store.User me = member("latecritic", 0, 0, 0);
        Store.User seller = member("painter", 0, 0, 0);
        Store.Post item = bought(me, seller, "Brush set");
        openGoodsRoom(me, item);
        // The room's own loading is let finish first, so the expired token below affects the
        // rating request and nothing before it.
        quiet();

        click(R.id.img_more);
        clickInDialog("Rate this item");
        Dialog sheet = dialog();
        click(sheet.findViewById(R.id.img_star3));
        ((TextView) sheet.findViewById(R.id.edt_comment)).setText("Soft and even");
        Utility.getSavedPref(app).saveString("expires_in", "1"); // time passed: the access token ran out
        // Only the outcome is checked: the rating must still arrive once, with its stars and
        // comment, after the app refreshes its token.
        click(sheet.findViewById(R.id.btn_rateItem));

        idleUntil("the rating", () -> ratings(item).size() == 1);
        assertEquals(3, ratings(item).get(0).rate);
        assertEquals("Soft and even", ratings(item).get(0).comment);
    }

    /** Opens the chat room with the seller from the item's row in the feed, once its goods card is shown. */
    private void openGoodsRoom(Store.User me, Store.Post item) {
        HomeMainFeedFragment home = openFeed(me);
        clickInRow(home, item, R.id.linear_digitalGoods);
        follow(ChatChatRoomActivity.class);
        RecyclerView chat = view(R.id.recyclerview);
        // The more menu is used only once the goods card is bound, which shows the room has loaded
        // the item.
        idleUntil("the goods card", () -> DigitalGoodsTest.media(chat) != null);
    }

    /** A digital goods post of seller that me bought (an accepted invoice; the room was told). */
    private Store.Post bought(Store.User me, Store.User seller, String name) {
        Store.Post post = store().newPost(seller, "digital_goods");
        post.media.add(store().putMedia(seller, png(50, 50, Color.MAGENTA), "image/png", "item.png"));
        // The price of 60 matches the invoice amount below.
        DigitalGoodsTest.digitalGoods(post, name, 60, true);
        WalletApi.Invoice invoice = WalletApi.newInvoice(store(), seller, me, me, BigDecimal.valueOf(60), "PIB", "", "digital_goods", post.id);
        // The invoice is marked accepted before it is reported paid, so the stub treats the item
        // as bought.
        invoice.status = WalletApi.ACCEPTED;
        PostApi.digitalGoodsPaid(store(), server, invoice);
        return post;
    }

    private List<PostApi.Feedback> ratings(Store.Post post) {
        // The lock is held while the feedback list is filtered because the app's requests change
        // the store on other threads; collecting into a new list lets callers call size and get
        // after the lock is released.
        synchronized (store()) {
            return PostApi.state(store()).feedbacks.stream().filter(f -> f.postId == post.id).collect(Collectors.toList());
        }
    }
}
