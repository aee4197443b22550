/*
 * Covers donations to funding posts from the home feed. A donation runs from the campaign sheet
 * opened on a card through the donate screen and the PIN screen, then the funding totals and PIB
 * balances are checked in the stub store. funding builds each campaign as a post whose extra JSON
 * holds a funding object, adding reward tiers and a current price when rewards are given. The
 * tests cover a plain charity donation, reward tiers moving on once sold and a closed campaign
 * refused after the PIN. They also cover the author's own campaign, an empty wallet, and the sheet
 * closing when the activity is recreated.
 */
package com.star.pibbledev.main_A_home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import com.star.pibbledev.R;
import com.star.pibbledev.main_A_home.upvote.UpvoteSetAmountDonateActivity;
import com.star.pibbledev.wallet.H_PinCode.WalletPinCodeRegisterActivity;

import org.json.JSONObject;
import org.junit.Test;

import java.awt.Color;
import java.math.BigDecimal;

import stubserver.Json;
import stubserver.PostApi;
import stubserver.Store;

/** Donate to a funding post (a charity, a reward campaign). */
public class FundingTest extends PostTestBase {

    @Test
    public void donateToACharity() {
        Store.User me = member("giver", 1000, 0, 0);
        Store.User charity = member("shelter", 0, 0, 0);
        Store.Post post = funding(charity, "funding_charity", "Warm winter for strays", 1000, null);
        HomeMainFeedFragment home = openFeed(me);

        clickInRow(home, post, R.id.linear_showCharity);
        Dialog sheet = dialog();
        assertTrue(texts(sheet.getWindow().getDecorView()).contains("Warm winter for strays"));
        // A new campaign starts at zero donators, which the sheet shows as the text 0 donors.
        assertTrue(texts(sheet.getWindow().getDecorView()).contains("0 donors"));
        click(sheet.findViewById(R.id.btn_donate));

        UpvoteSetAmountDonateActivity donate = follow(UpvoteSetAmountDonateActivity.class);
        // The amount is typed only once the balance has loaded, and the suffix shows the giver's
        // starting 1000 PIB.
        idleUntil("the balance", () -> text(R.id.txt_balance).endsWith("1000 PIB"));
        type(R.id.edt_brush, "300");
        click(R.id.btn_upvote);
        WalletPinCodeRegisterActivity pin = typePin(PIN);
        untilClosed(pin);
        // A 300 PIB donation out of 1000 leaves the giver 700, credits the charity 300 and counts
        // one donator on the post.
        assertEquals(300, post.extra.optJSONObject("funding").optInt("raised"));
        assertEquals(1, post.extra.optJSONObject("funding").optInt("donators"));
        assertEquals(700, balance(me, "PIB"));
        assertEquals(300, balance(charity, "PIB"));

        // the donate screen confirms and closes; the sheet has closed and the feed shows the new sum
        idleUntil("the confirmation", () -> dialog() != null && dialogTexts().contains("Paid successfully."));
        clickInDialog("OK");
        untilClosed(donate);
        assertFalse(sheet.isShowing());
        // The feed's PostsModel is loaded again from the server, so the sheet opened next shows 1
        // donors and the 300 PIB raised.
        idleUntil("the post loaded again", () -> model(home, post).fundingModel.donators == 1);
        clickInRow(home, post, R.id.linear_showCharity);
        idleUntil("the new sum", () -> texts(dialog().getWindow().getDecorView()).contains("1 donors"));
        assertTrue(texts(dialog().getWindow().getDecorView()).contains("300 PIB"));
    }

    @Test
    public void rewardTiersAreSoldInTurnAndClosedFundingsRefuse() {
        Store.User me = member("backer", 1000, 0, 0);
        Store.User maker = member("inventor", 0, 0, 0);
        JSONObject rewards = Json.obj(
                "super_early", Json.obj("price", 100, "amount", 2, "left", 1, "is_active", true),
                "early", Json.obj("price", 150, "amount", 5, "left", 5, "is_active", false),
                "regular", Json.obj("price", 200, "amount", 0, "left", 0, "is_active", false));
        // Only super_early is active, with one left at 100 PIB, so the donate screen fixes the
        // amount at 100 and locks the field; early at 150 stays inactive until super_early runs
        // out.
        Store.Post gadget = funding(maker, "funding_reward_crowd", "Pocket lamp", 5000, rewards);
        Store.Post closed = funding(maker, "funding_crowd", "Old campaign", 500, null);
        // Setting the status to succeeded closes the second campaign while it still appears in the
        // feed.
        Json.put(closed.extra.optJSONObject("funding"), "status", "succeeded");
        HomeMainFeedFragment home = openFeed(me);

        // the reward on sale fixes the amount: the last super early one at 100 PIB
        clickInRow(home, gadget, R.id.linear_showCharity);
        click(dialog().findViewById(R.id.btn_donate));
        follow(UpvoteSetAmountDonateActivity.class);
        assertEquals("100", text(R.id.edt_brush));
        assertFalse(view(R.id.edt_brush).isEnabled());
        idleUntil("the balance", () -> view(R.id.btn_upvote).isEnabled());
        click(R.id.btn_upvote);
        untilClosed(typePin(PIN));
        clickInDialog("OK");
        dropFinished();
        JSONObject funding = gadget.extra.optJSONObject("funding");
        // Buying the last super_early reward deactivates it, activates early and moves
        // current_price to 150, while the backer's 1000 PIB drops to 900.
        assertFalse(funding.optJSONObject("rewards").optJSONObject("super_early").optBoolean("is_active"));
        assertTrue(funding.optJSONObject("rewards").optJSONObject("early").optBoolean("is_active"));
        assertEquals(150, funding.optJSONObject("current_price").optInt("price"));
        assertEquals(900, balance(me, "PIB"));

        // a closed campaign takes no more: the server says so on the PIN screen
        clickInRow(home, closed, R.id.linear_showCharity);
        click(dialog().findViewById(R.id.btn_donate));
        follow(UpvoteSetAmountDonateActivity.class);
        idleUntil("the balance", () -> text(R.id.txt_balance).endsWith("900 PIB"));
        type(R.id.edt_brush, "50");
        click(R.id.btn_upvote);
        typePin(PIN);
        // The refusal comes only after the PIN. The balance stays at 900, and this user has a
        // single donation on record, the one to the gadget.
        idleUntil("the refusal", () -> dialog() != null && dialogTexts().contains("This funding is closed."));
        assertEquals(900, balance(me, "PIB"));
        assertEquals(1, PostApi.state(store()).donations.stream().filter(d -> d.userId == me.id).count());
    }

    @Test
    public void theAuthorCannotDonateAndAnEmptyWalletCannotEither() {
        Store.User me = member("broke", 0, 0, 0);
        Store.User author = member("organiser", 0, 0, 0);
        Store.Post mine = funding(me, "funding_charity", "My own cause", 800, null);
        Store.Post theirs = funding(author, "funding_crowd", "Their cause", 800, null);
        HomeMainFeedFragment home = openFeed(me);

        clickInRow(home, mine, R.id.linear_showCharity);
        // The author viewing their own campaign gets no donate button.
        assertEquals(View.GONE, dialog().findViewById(R.id.btn_donate).getVisibility());
        dialog().dismiss();
        idle();

        clickInRow(home, theirs, R.id.linear_showCharity);
        click(dialog().findViewById(R.id.btn_donate));
        follow(UpvoteSetAmountDonateActivity.class);
        // With 0 PIB the amount field, the donate button and the max button are all disabled.
        idleUntil("the balance", () -> text(R.id.txt_balance).endsWith("0 PIB"));
        assertFalse(view(R.id.edt_brush).isEnabled());
        assertFalse(view(R.id.btn_upvote).isEnabled());
        assertFalse(view(R.id.btn_max).isEnabled());
    }

    @Test
    public void theCampaignSheetClosesOnARotation() {
        Store.User me = member("turner", 1000, 0, 0);
        Store.User charity = member("shelter", 0, 0, 0);
        Store.Post post = funding(charity, "funding_charity", "Warm winter for strays", 1000, null);
        clickInRow(openFeed(me), post, R.id.linear_showCharity);
        // Waiting for the dialog makes sure the sheet is shown before the recreation.
        idleUntil("the campaign", () -> dialog() != null);

        top().recreate(); // the screen turns while the campaign is shown
        idle();
        assertNull(dialog()); // made anew without its post, the sheet closes
    }

    /** A funding post: goal in PIB, running from yesterday for ten days. */
    private Store.Post funding(Store.User author, String type, String title, int goal, JSONObject rewards) {
        // The post gets one orange image and a funding object in extra that starts at 0 raised, 0
        // donators and status processing.
        Store.Post post = store().newPost(author, type);
        post.caption = title;
        post.media.add(store().putMedia(author, png(40, 40, Color.ORANGE), "image/png", "cause.png"));
        // The dates are offset from the store's clock by 86400, a day by the method's own comment,
        // so the campaign started yesterday and ends ten days from now.
        long now = store().now();
        JSONObject funding = Json.obj("title", title, "raising_for", author.username, "goal", goal, "raised", 0,
                "donators", 0, "status", "processing", "tags", "#help", "category", Json.obj("id", 1, "name", "Animals"),
                "start_date", PostApi.iso(now - 86400), "end_date", PostApi.iso(now + 10 * 86400));
        if (rewards != null) {
            Json.put(funding, "rewards", rewards);
            // With rewards, current_price is copied from the super_early tier, which gives price
            // 100 and amount_left 1 in the reward test; the rewards object is expected to hold a
            // super_early entry.
            JSONObject first = rewards.optJSONObject("super_early");
            Json.put(funding, "current_price", Json.obj("price", first.optInt("price"), "amount_left", first.optInt("left")));
        }
        Json.put(post.extra, "funding", funding);
        return post;
    }
}
