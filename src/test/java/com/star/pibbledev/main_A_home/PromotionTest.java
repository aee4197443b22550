/*
 * Tests the promotion flow a post's owner starts from the promote button in the feed. The path
 * runs from the destination screen, through the website screen when a site is chosen, then the
 * budget and review screens, and ends on the wallet PIN screen. Results are checked in three
 * places: the promotion JSON written into the post's extra, the owner's PIB balance, and the
 * server log. Separate tests cover the budget limits, a refusal by the server, how a confirmed or
 * dropped website choice survives the way back, and what a rotation does to the offer dialog and
 * the website sheet. Local helpers open the destination screen, choose a website, find an action
 * button row, and bring the app back to the dashboard.
 */
package com.star.pibbledev.main_A_home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.star.pibbledev.R;
import com.star.pibbledev.dashboard.DashboardActivity;
import com.star.pibbledev.main_A_home.promotion.PromotionBudgetActivity;
import com.star.pibbledev.main_A_home.promotion.PromotionDestinationActivity;
import com.star.pibbledev.main_A_home.promotion.PromotionReviewActivity;
import com.star.pibbledev.main_A_home.promotion.PromotionSetWebsiteActivity;
import com.star.pibbledev.wallet.H_PinCode.WalletPinCodeRegisterActivity;

import org.json.JSONObject;
import org.junit.Test;

import java.awt.Color;
import java.math.BigDecimal;

import stubserver.Json;
import stubserver.Store;

/** Promote your post: destination (profile or a website with an action button), budget, review, PIN. */
public class PromotionTest extends PostTestBase {

    @Test
    public void promoteAPostToAWebsite() {
        Store.User me = member("seller", 5000, 0, 0);
        Store.Post post = photoPost(me, "summer sale", Color.ORANGE);
        HomeMainFeedFragment home = openFeed(me);

        PromotionDestinationActivity destination = openDestination(home, post);
        // Next stays disabled until a destination is chosen.
        assertFalse(view(R.id.linear_next).isEnabled());

        // a website, with the action button its visitors press
        chooseWebsite("https://shop.example/summer");
        assertEquals("https://shop.example/summer", text(R.id.txt_site));
        assertEquals("Shop Now", text(R.id.txt_action_label));

        // 200 PIB a day for 5 days
        click(R.id.linear_next);
        PromotionBudgetActivity budget = follow(PromotionBudgetActivity.class);
        // The balance arrives after the screen opens, so the test waits before typing.
        idleUntil("the balance", () -> text(R.id.txt_balance).endsWith("5,000"));
        type(R.id.edt_budget, "200");
        type(R.id.edt_duration, "5");
        assertTrue(view(R.id.linear_next).isEnabled());
        assertEquals("33.3 ~ 100", text(R.id.txt_reach));
        click(R.id.linear_next);

        PromotionReviewActivity review = follow(PromotionReviewActivity.class);
        // 200 PIB a day for 5 days gives 1,000 PIB in all.
        assertEquals("1,000 PIB / 5 days", text(R.id.txt_budget));
        assertEquals("https://shop.example/summer", text(R.id.txt_destination));
        assertEquals("summer sale", text(R.id.txt_caption));
        click(R.id.linear_next);
        WalletPinCodeRegisterActivity pin = typePin(PIN);
        untilClosed(pin);

        JSONObject promotion = post.extra.optJSONObject("promotion");
        assertNotNull(promotion);
        // The stored budget is the 1,000 total, not the 200 daily figure.
        assertEquals(1000, promotion.optInt("budget"));
        assertEquals(5, promotion.optInt("duration"));
        assertEquals("site", promotion.optString("destination"));
        assertEquals("https://shop.example/summer", promotion.optString("site_url"));
        assertEquals("Shop Now", promotion.optString("action_button"));
        // 5,000 − 1,000 = 4,000 PIB remain after paying.
        assertEquals(4000, balance(me, "PIB"));

        // paid: the app goes back to the running dashboard, whose feed shows the promotion on the post
        backToDashboard(review, budget, destination);
        idleUntil("the promotion on the post", () -> texts(row(home, post)).contains("Shop Now"));
        // Once promoted, the post's row no longer offers to create a promotion.
        assertEquals(View.GONE, row(home, post).findViewById(R.id.linear_promotionCreate).getVisibility());
    }

    @Test
    public void theBudgetIsCheckedHereAndOnTheServer() {
        Store.User me = member("thrifty", 3000, 0, 0);
        Store.Post post = photoPost(me, "my studio", Color.PINK);
        HomeMainFeedFragment home = openFeed(me);

        openDestination(home, post);

        // leaving the website screen without confirming drops the website choice
        click(R.id.linear_website);
        follow(PromotionSetWebsiteActivity.class);
        back();
        // Going back from the website screen without pressing done leaves the website box
        // unchecked, and next stays disabled.
        assertFalse(this.<CheckBox>view(R.id.check_website).isChecked());
        assertFalse(view(R.id.linear_next).isEnabled());

        click(R.id.linear_profile);
        assertEquals("@" + me.username, text(R.id.txt_username));
        click(R.id.linear_next);
        follow(PromotionBudgetActivity.class);
        idleUntil("the balance", () -> text(R.id.txt_balance).endsWith("3,000"));
        // With 10 days: 99 a day fails the 100 minimum; 300 a day makes 3,000, equal to the
        // balance, and fails because it must be below it; 31 days fails the 30 day limit; 100 a
        // day for 20 days makes 2,000, below 3,000, and passes.
        type(R.id.edt_duration, "10");
        type(R.id.edt_budget, "99");                 // below 100 a day
        assertFalse(view(R.id.linear_next).isEnabled());
        type(R.id.edt_budget, "300");                // 3,000 in all: not below the balance
        assertFalse(view(R.id.linear_next).isEnabled());
        type(R.id.edt_duration, "31");               // longer than 30 days
        type(R.id.edt_budget, "100");
        assertFalse(view(R.id.linear_next).isEnabled());
        type(R.id.edt_duration, "20");               // 2,000 PIB
        assertTrue(view(R.id.linear_next).isEnabled());
        click(R.id.linear_next);
        follow(PromotionReviewActivity.class);
        assertEquals("@" + me.username, text(R.id.txt_destination));
        // A profile destination is labelled "Visit profile" on the review screen.
        assertEquals("Visit profile", text(R.id.txt_action_label));

        // the PIB went elsewhere meanwhile: the server refuses and nothing is promoted
        me.balances.put("PIB", BigDecimal.valueOf(1500));
        click(R.id.linear_next);
        typePin(PIN);
        idleUntil("the refusal", () -> dialog() != null && dialogTexts().contains("Insufficient PIB balance."));
        assertNull(post.extra.optJSONObject("promotion"));
        // The refusal leaves the balance untouched and writes no promotion.
        assertEquals(1500, balance(me, "PIB"));
        assertTrue(logged("PUT /post/" + post.id + "/promotion -> 400"));
    }

    @Test
    public void aConfirmedWebsiteStaysChosenOnTheWayBack() {
        Store.User me = member("undecided", 5000, 0, 0);
        Store.Post post = photoPost(me, "winter sale", Color.BLUE);
        HomeMainFeedFragment home = openFeed(me);
        openDestination(home, post);
        chooseWebsite("https://shop.example/winter");

        // back from the budget screen, the website is still the destination
        click(R.id.linear_next);
        follow(PromotionBudgetActivity.class);
        back();
        // A confirmed website keeps its checkbox, its address, its detail block and the enabled
        // next button.
        assertTrue(this.<CheckBox>view(R.id.check_website).isChecked());
        assertEquals("https://shop.example/winter", text(R.id.txt_site));
        assertEquals(View.VISIBLE, view(R.id.linear_websiteDetail).getVisibility());
        assertTrue(view(R.id.linear_next).isEnabled());
    }

    @Test
    public void theOfferSurvivesARotation() {
        Store.User me = member("turner", 5000, 0, 0);
        Store.Post post = photoPost(me, "spring sale", Color.GREEN);
        HomeMainFeedFragment home = openFeed(me);
        clickInRow(home, post, R.id.btn_promote);

        top().recreate(); // the screen turns while the offer is shown
        idle();
        // The offer dialog is shown again after the activity is recreated, and its create button
        // still leads on.
        click(dialog().findViewById(R.id.btn_createPromotion));
        follow(PromotionDestinationActivity.class);
        click(R.id.linear_profile);
        assertEquals("@" + me.username, text(R.id.txt_username));
    }

    @Test
    public void theWebsiteClosesOnARotation() {
        Store.User me = member("turner", 0, 0, 0);
        Store.Post post = photoPost(me, "autumn sale", Color.RED);
        Json.put(post.extra, "promotion", Json.obj("id", 900 + post.id, "budget", 500, "duration", 5, "destination", "site",
                "site_url", "https://shop.example/autumn", "action_button", "Shop Now", "is_paused", false, "is_close", false));
        // Clicking the promotion strip of a site promotion opens the website in a dialog.
        clickInRow(openFeed(me), post, R.id.linear_promotion);
        idleUntil("the website", () -> dialog() != null);

        top().recreate(); // the screen turns while the website is shown
        idle();
        assertNull(dialog()); // made anew without its address, the sheet closes
    }

    private PromotionDestinationActivity openDestination(HomeMainFeedFragment home, Store.Post post) {
        clickInRow(home, post, R.id.btn_promote);
        click(dialog().findViewById(R.id.btn_createPromotion));
        return follow(PromotionDestinationActivity.class);
    }

    /** On the destination screen: a website with the "Shop Now" button, confirmed. */
    private void chooseWebsite(String url) {
        click(R.id.linear_website);
        PromotionSetWebsiteActivity site = follow(PromotionSetWebsiteActivity.class);
        RecyclerView labels = view(R.id.recyclerview);
        // Six action buttons must load before one can be picked.
        idleUntil("the action buttons", () -> labels.getAdapter().getItemCount() == 6);
        type(R.id.edt_url, url);
        // An address alone is not enough, and done waits for an action button as well.
        assertFalse(view(R.id.linear_done).isEnabled());
        click(labelRow(labels, "Shop Now"));
        click(R.id.linear_done);
        // The website screen finishes after done, which hands control back to the destination
        // screen.
        untilClosed(site);
    }

    private View labelRow(RecyclerView list, String label) {
        // Only attached rows are searched, and a label that has scrolled out of view is not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (texts(child).contains(label)) return child;
        }
        throw new AssertionError("no action button " + label);
    }

    /** The paid review screen starts the dashboard with CLEAR_TOP: the screens above the running one close at once. */
    private void backToDashboard(android.app.Activity... above) {
        // A one-element array lets the lambda keep the intent it reads.
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes each intent it returns, so the intent is kept at the
        // moment it is seen.
        idleUntil("the dashboard to be started", () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(DashboardActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue((next[0].getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // The recorded intent is only inspected, not carried out, so the screens listed are
        // finished here to reach the state that CLEAR_TOP leads to.
        for (android.app.Activity screen : above) screen.finish();
        dropFinished();
        assertTrue(top() instanceof DashboardActivity);
    }
}
