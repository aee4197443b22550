/*
 * Checks the settings screens for promotions, fundings and commerce against the stub server. Each
 * test seeds members with PIB, a verified phone and a wallet PIN. It then promotes, donates, stops
 * or orders through call(...) before signing in. It opens one settings row into
 * SettingPostActivity and works its tabbed lists, their more menus and the screens they open.
 * Store state confirms that actions reached the server: a post's promotion object, balances and
 * counts of logged requests. Two tests hold the store's monitor, or expire the token, to check
 * that a late reply or a refresh keeps the lists correct.
 */
package com.star.pibbledev.main_E_more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.star.pibbledev.R;
import com.star.pibbledev.main_E_more.setting.C_post.SettingPostActivity;
import com.star.pibbledev.main_E_more.setting.C_post.promotion.SettingPromotionsInsightActivity;
import com.star.pibbledev.main_E_more.setting.C_post.promotion.SettingPromotionsSupporterListActivity;
import com.star.pibbledev.services.global.Utility;

import org.json.JSONObject;
import org.junit.Test;

import java.math.BigDecimal;

import stubserver.Json;
import stubserver.PostApi;
import stubserver.Store;

/** My commerce, promotions and fundings (SettingPostActivity and the screens it opens). */
public class SettingPostTest extends SettingsTestBase {

    /**
     * The same value is set on every member and sent with each promotion and goods order request.
     */
    private static final String PIN = "2580";

    /** An account with a wallet PIN, a verified phone and PIB. */
    private Store.User member(String tag, int pib) {
        Store.User user = someone(tag);
        user.pinCode = PIN;
        user.phone = "1077778888";
        user.phoneVerified = true;
        // PIB pays for promotion budgets, donations and orders in these tests.
        user.addBalance("PIB", BigDecimal.valueOf(pib));
        return user;
    }

    /** Signs in as user and opens a row of the settings. */
    private SettingPostActivity open(Store.User user, int row) {
        openSettingsAs(user.email);
        click(row);
        return follow(SettingPostActivity.class);
    }

    private void promote(Store.User user, Store.Post post, int budget) {
        String answer = call(user, "PUT", "/post/" + post.id + "/promotion", "{\"budget\":" + budget
                + ",\"duration\":1,\"destination\":\"profile\",\"pin_code\":\"" + PIN + "\"}");
        // The server's answer is the assertion message, so a failed setup shows why.
        assertTrue(answer, answer.startsWith("200"));
    }

    private static JSONObject promotion(Store.Post post) {
        // The promotion object the server keeps in the post's extra JSON; optJSONObject gives null
        // if the post was never promoted.
        return post.extra.optJSONObject("promotion");
    }

    /** Picks an item of a row's more menu and confirms the question that follows with OK. */
    private void moreAndConfirm(String caption, int item) {
        // Two dialogs follow: first the more menu, then a confirmation question answered with OK.
        click(awaitRow(R.id.recyclerview, caption).findViewById(R.id.img_moreAction));
        clickInDialog(app.getString(item));
        clickInDialog(app.getString(R.string.ok));
    }

    private void awaitRows(int count) {
        idleUntil(count + " rows", () -> rows(R.id.recyclerview).size() == count);
    }

    @Test
    public void pauseCloseAndViewAPromotion() {
        Store.User me = member("promoter", 2000);
        Store.Post shoes = photoPost(me, "Red shoes");
        Store.Post hats = photoPost(me, "Blue hats");
        promote(me, shoes, 300);
        promote(me, hats, 500);
        Store.User viewer = someone("viewer");
        int promoId = promotion(shoes).optInt("id");
        // Two impressions and one profile view are recorded for the shoes promotion, and none for
        // the hats. The insight screen later shows 2, 1 and 0.
        for (String type : new String[]{"impression", "impression", "profile_view"}) {
            call(viewer, "POST", "/metrics/metric", "{\"metrics\":[{\"type\":\"" + type + "\",\"post_id\":" + shoes.id
                    + ",\"user_id\":" + viewer.id + ",\"promo_id\":" + promoId + ",\"timestamp\":1}]}");
        }

        open(me, R.id.relative_promotions);
        awaitRow(R.id.recyclerview, "Red shoes");
        awaitRows(2);
        // the short list asks for its next page at once: a user waits until it has answered
        awaitLogged("GET /post/promotion/list/active?page=2", "-> 200");
        idleUntil("the list loaded", () -> dialog() == null);

        // A paused promotion leaves the active list, which drops from 2 rows to 1.
        moreAndConfirm("Red shoes", R.string.pause);
        awaitLogged("PUT /post/promotion/" + promoId + "/change_pause -> 200");
        assertTrue(promotion(shoes).optBoolean("is_paused"));
        awaitRows(1);

        tapTab(R.id.tab_bar, 1, 3);
        awaitRow(R.id.recyclerview, "Red shoes");
        moreAndConfirm("Red shoes", R.string.close);
        awaitLogged("DELETE /post/promotion/" + promoId + " -> 200");
        assertTrue(promotion(shoes).optBoolean("is_close"));
        // Worked numbers: 2000 − 300 − 500 leaves 1200 after both promotions. Closing shoes with
        // nothing spent refunds its 300, giving 1500 = 2000 − 500.
        assertEquals(2000 - 500, me.balance("PIB").intValue()); // the 300 not spent came back
        idleUntil("the empty list", () -> view(R.id.txt_empty).getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.no_paused_promotion), text(R.id.txt_empty));

        tapTab(R.id.tab_bar, 2, 3);
        click(awaitRow(R.id.recyclerview, "Red shoes").findViewById(R.id.img_moreAction));
        clickInDialog(app.getString(R.string.insight));
        follow(SettingPromotionsInsightActivity.class);
        idleUntil("the numbers", () -> "2".equals(text(R.id.txt_impression)));
        assertEquals("1", text(R.id.txt_profile));
        assertEquals("0", text(R.id.txt_action));
        // The insight shows the budget given when promoting, with the coin name.
        assertEquals("300 PIB", text(R.id.txt_budget));
    }

    @Test
    public void resumeAPausedPromotion() {
        Store.User me = member("resumer", 1000);
        Store.Post bags = photoPost(me, "Green bags");
        Store.Post caps = photoPost(me, "Grey caps");
        promote(me, bags, 200);
        promote(me, caps, 300);
        for (Store.Post post : new Store.Post[]{bags, caps}) {
            // Both promotions are paused before the screen opens, so the active list starts empty
            // and the paused tab holds two.
            call(me, "PUT", "/post/promotion/" + promotion(post).optInt("id") + "/change_pause", "{}");
        }

        open(me, R.id.relative_promotions);
        idleUntil("the empty active list", () -> view(R.id.txt_empty).getVisibility() == View.VISIBLE);
        tapTab(R.id.tab_bar, 1, 3);
        awaitRow(R.id.recyclerview, "Green bags");
        awaitRows(2);
        awaitLogged("GET /post/promotion/list/paused?page=2", "-> 200");
        idleUntil("the list loaded", () -> dialog() == null);

        // Cancel on the question leaves the promotion paused
        long switches = count("change_pause");
        click(row(R.id.recyclerview, "Green bags").findViewById(R.id.img_moreAction));
        // A paused promotion's menu offers Resume, not Pause.
        assertFalse(dialogTexts().contains(app.getString(R.string.pause)));
        clickInDialog(app.getString(R.string.resume));
        clickInDialog(app.getString(R.string.cancel));
        settle(100);
        // The request count from before the question must not grow after Cancel, and the store
        // still shows the promotion paused.
        assertEquals(switches, count("change_pause"));
        assertTrue(promotion(bags).optBoolean("is_paused"));

        click(row(R.id.recyclerview, "Green bags").findViewById(R.id.img_moreAction));
        clickInDialog(app.getString(R.string.resume));
        assertTrue(dialogTexts().contains(app.getString(R.string.promotion_resume_message)));
        clickInDialog(app.getString(R.string.ok));
        idleUntil("resumed", () -> !promotion(bags).optBoolean("is_paused"));
        awaitRows(1);
        // Only bags was resumed: it left the paused list (now 1 row), and caps is still paused.
        assertTrue(promotion(caps).optBoolean("is_paused"));

        tapTab(R.id.tab_bar, 0, 3);
        awaitRow(R.id.recyclerview, "Green bags");
        awaitRows(1);
    }

    /** A funding post running from yesterday for ten days. */
    private Store.Post funding(Store.User author, String title, int goal) {
        Store.Post post = photoPost(author, title);
        post.type = "funding_crowd";
        long now = store().now();
        // Times are in seconds: 86400 is one day, so the funding started a day ago and ends ten
        // days from now.
        Json.put(post.extra, "funding", Json.obj("title", title, "raising_for", author.username, "goal", goal, "raised", 0,
                "donators", 0, "status", "processing", "tags", "Art", "category", Json.obj("id", 7, "name", "Art"),
                "start_date", PostApi.iso(now - 86400), "end_date", PostApi.iso(now + 10 * 86400)));
        return post;
    }

    private void donate(Store.User donor, Store.Post post, int sum) {
        String answer = call(donor, "POST", "/funding/donate", "{\"post_id\":" + post.id + ",\"sum\":" + sum + ",\"coin\":\"PIB\"}");
        assertTrue(answer, answer.startsWith("200"));
    }

    @Test
    public void myFundingsTheirSupportersAndWhatIBacked() {
        Store.User me = member("founder", 1000);
        Store.Post garden = funding(me, "Roof garden", 1000);
        funding(me, "Street piano", 600);
        Store.Post old = funding(me, "Old mural", 100);
        Store.User amy = member("amy", 500);
        Store.User bo = member("bo", 500);
        donate(amy, garden, 120);
        donate(bo, garden, 80);
        donate(amy, old, 100);
        // Stopping the old mural moves it from the running tab to the ended one; amy's 100 to it
        // counts only there.
        assertTrue(call(me, "POST", "/funding/stop", "{\"post_id\":" + old.id + "}").startsWith("200"));
        Store.Post theirs = funding(amy, "Amy's film", 900);
        // My own donation to amy's funding is what puts it on the third tab.
        donate(me, theirs, 50);

        open(me, R.id.relative_funding);
        awaitRow(R.id.recyclerview, "Roof garden");
        awaitRows(2);
        row(R.id.recyclerview, "Street piano");

        click(row(R.id.recyclerview, "Roof garden").findViewById(R.id.img_moreAction));
        clickInDialog(app.getString(R.string.supporter));
        follow(SettingPromotionsSupporterListActivity.class);
        View amyRow = awaitRow(R.id.recyclerview, amy.username);
        // Supporters show each donor's sum to this funding alone: amy 120 and bo 80; amy's 100 to
        // the mural is not listed.
        assertEquals("120", textOf(amyRow, R.id.txt_value));
        assertEquals("80", textOf(row(R.id.recyclerview, bo.username), R.id.txt_value));
        assertEquals(2, rows(R.id.recyclerview).size());
        back();

        tapTab(R.id.tab_bar, 1, 3);
        awaitRow(R.id.recyclerview, "Old mural");
        awaitRows(1);

        tapTab(R.id.tab_bar, 2, 3);
        awaitRow(R.id.recyclerview, "Amy's film");
        awaitRows(1);
    }

    @Test
    public void theSupportersLoadAfterTheTokenExpired() {
        Store.User me = member("founder", 1000);
        Store.Post garden = funding(me, "Roof garden", 1000);
        Store.User amy = member("amy", 500);
        donate(amy, garden, 120);

        open(me, R.id.relative_funding);
        awaitRow(R.id.recyclerview, "Roof garden");
        quiet();
        // The token runs out after the funding list loaded and before the supporter list asks for
        // its data.
        Utility.getSavedPref(app).saveString("expires_in", "1"); // time passed: the access token ran out
        click(row(R.id.recyclerview, "Roof garden").findViewById(R.id.img_moreAction));
        clickInDialog(app.getString(R.string.supporter));
        follow(SettingPromotionsSupporterListActivity.class);
        assertEquals("120", textOf(awaitRow(R.id.recyclerview, amy.username), R.id.txt_value));
    }

    /** A goods post for sale. */
    private Store.Post goods(Store.User seller, String title, int price) {
        Store.Post post = photoPost(seller, title);
        post.type = "goods";
        Json.put(post.extra, "goods", Json.obj("id", post.id, "title", title, "price", price, "site", "", "description", "",
                "status", "free", "is_new", true));
        return post;
    }

    @Test
    public void myGoodsAndWhatIBought() {
        Store.User me = member("seller", 1000);
        goods(me, "Desk lamp", 40);
        Store.Post pack = photoPost(me, "Photo pack");
        pack.type = "digital_goods";
        // A digital goods post keeps its price under "commerce" instead of "goods".
        Json.put(pack.extra, "commerce", Json.obj("name", "Photo pack", "price", 25, "is_downloadable", true));
        // A plain photo is not for sale, so the commerce tab shows only the lamp and the pack (2
        // rows).
        photoPost(me, "Just a photo");
        Store.User maker = member("maker", 0);
        Store.Post chair = goods(maker, "Old chair", 70);
        Store.Post table = goods(maker, "Old table", 90);
        for (Store.Post item : new Store.Post[]{chair, table}) {
            int price = item.extra.optJSONObject("goods").optInt("price");
            String order = call(me, "POST", "/goods-order", "{\"post_id\":" + item.id + ",\"value\":" + price
                    + ",\"coin\":\"PIB\",\"pin_code\":\"" + PIN + "\"}");
            assertTrue(order, order.startsWith("200"));
        }

        open(me, R.id.relative_commerce);
        assertEquals(app.getString(R.string.commerce), text(R.id.txt_title));
        awaitRow(R.id.recyclerview, "Desk lamp");
        awaitRows(2);
        row(R.id.recyclerview, "Photo pack");
        quiet(); // the goods' last page has come

        tapTab(R.id.tab_bar, 1, 2);
        awaitRow(R.id.recyclerview, "Old chair");
        awaitRows(2);
        row(R.id.recyclerview, "Old table");
        // The "nothing purchased" text stays hidden when there are purchases.
        assertEquals(View.GONE, view(R.id.txt_noPurchasedItem).getVisibility());
    }

    @Test
    public void aFavoriteStillOnItsWayWhenTheNextPageLoadsIsKept() {
        Store.User me = member("lamps", 0);
        // Sixteen goods, priced 11 to 26, one more than a page.
        for (int i = 1; i <= 16; i++) goods(me, "Lamp no " + i, 10 + i);

        open(me, R.id.relative_commerce);
        awaitRow(R.id.recyclerview, "Lamp no 16");
        quiet();
        RecyclerView list = view(R.id.recyclerview);
        // The first page holds 15 items, and lamp 16 is among them, so lamp 1 arrives only with
        // the second page.
        assertEquals(15, list.getAdapter().getItemCount());
        synchronized (store()) { // the favorite is still on its way when the list is scrolled to its end
            click(row(R.id.recyclerview, "Lamp no 16").findViewById(R.id.img_moreAction));
            clickInDialog(app.getString(R.string.post_moremenu_add_favorite));
            // Position 14 is the last loaded item, so this scroll asks for page 2 while the
            // favorite's reply is held back.
            list.scrollToPosition(14);
            settle(100);
        }
        idleUntil("the next page", () -> list.getAdapter().getItemCount() == 16);
        quiet();
        list.scrollToPosition(0);
        click(awaitRow(R.id.recyclerview, "Lamp no 16").findViewById(R.id.img_moreAction));
        // The menu now offers Remove: the favorite set before page 2 arrived was kept when the
        // page was merged in. The dialog texts are the failure message.
        assertTrue(dialogTexts().toString(), dialogTexts().contains(app.getString(R.string.post_moremenu_remove_favorite)));
    }

    @Test
    public void nothingSoldOrBoughtShowsTheEmptyViews() {
        Store.User me = member("nobody", 0);
        open(me, R.id.relative_commerce);
        idleUntil("the empty goods view", () -> view(R.id.linear_noCommerce).getVisibility() == View.VISIBLE);
        tapTab(R.id.tab_bar, 1, 2);
        idleUntil("the empty purchases view", () -> view(R.id.txt_noPurchasedItem).getVisibility() == View.VISIBLE);
        // Each tab shows only its own empty view; the goods one is hidden on the purchases tab.
        assertEquals(View.GONE, view(R.id.linear_noCommerce).getVisibility());
    }
}
