/*
 * Drives the author's engagement sheet against the stub server. Users, a photo post, brushes, a
 * comment and viewer metrics are set up through the store and FeedApi, then the author's feed is
 * opened. The sheet is opened either from the post's menu or from the row's own engagement button.
 * Assertions read the sheet's TextViews through sheetText and check the server log for the GET of
 * the post's engage endpoint. A third test recreates the top activity to check that the sheet does
 * not outlive a rotation.
 */
package com.star.pibbledev.main_A_home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.star.pibbledev.R;

import org.junit.Test;

import java.awt.Color;

import stubserver.FeedApi;
import stubserver.Store;

/** See the engagement of your own post (brushes, comments and what viewers did with it). */
public class EngagementTest extends PostTestBase {

    @Test
    public void seeTheEngagementOfYourPost() {
        Store.User me = member("muralist", 0, 0, 0);
        Store.User fan = member("passerby", 0, 100, 0);
        Store.User friend = member("neighbour", 0, 100, 0);
        Store.Post post = photoPost(me, "street mural", Color.RED);
        // Two viewers brush the post, 20 and 10, before the author signs in, so the server already
        // holds this data when the sheet asks for it.
        FeedApi.brushPost(store(), fan, post, 20);
        FeedApi.brushPost(store(), friend, post, 10);
        FeedApi.addComment(store(), fan, post, 0, "love the colours");
        // what the viewers' apps reported to the metrics host
        assertTrue(call(fan, "POST", "/metrics/metric", metrics(post, "impression", "impression", "impression",
                "profile_view", "collect", "collect", "tag", "following")).startsWith("200"));
        HomeMainFeedFragment home = openFeed(me);

        menu(home, post, R.string.view_engage);
        // The sheet fills its numbers after it opens, so the test waits on the total. The
        // impression count of 3 and the profile count of 1 match the three impression entries and
        // the single profile_view entry reported above.
        idleUntil("the engagement", () -> sheetText(R.id.txt_engage).equals("7"));
        assertEquals("1", sheetText(R.id.txt_profile));
        assertEquals("3", sheetText(R.id.txt_impression));
        assertTrue(logged("GET /post/" + post.id + "/engage -> 200"));
    }

    @Test
    public void theRowOfAnUnpromotedPostOpensItToo() {
        Store.User me = member("quiet", 0, 0, 0);
        Store.User other = member("curious", 0, 0, 0);
        Store.Post post = photoPost(me, "empty street", Color.LIGHT_GRAY);
        HomeMainFeedFragment home = openFeed(me);

        // the row of one's own post without a promotion offers the engagement beside "promote"
        View button = row(home, post).findViewById(R.id.txt_viewEngage);
        // The check is on the button's parent, since the row shows or hides the container holding
        // the engagement button beside promote.
        assertEquals(View.VISIBLE, ((View) button.getParent()).getVisibility());
        click(button);
        idleUntil("the engagement", () -> logged("GET /post/" + post.id + "/engage -> 200"));
        quiet();
        // With no brushes, comments or metrics both totals are zero; the wait for the logged
        // response comes first so the sheet has its answer before it is read.
        assertEquals("0", sheetText(R.id.txt_engage));
        assertEquals("0", sheetText(R.id.txt_impression));

        // nobody else sees it
        assertTrue(call(other, "GET", "/post/" + post.id + "/engage", null).startsWith("403"));
    }

    @Test
    public void theEngagementClosesOnARotation() {
        Store.User me = member("turner", 0, 0, 0);
        Store.Post post = photoPost(me, "street mural", Color.RED);
        menu(openFeed(me), post, R.string.view_engage);
        // Waiting for the dialog makes sure the sheet is really shown before the activity is
        // recreated.
        idleUntil("the engagement", () -> dialog() != null);

        top().recreate(); // the screen turns while the engagement is shown
        idle();
        assertNull(dialog()); // made anew without its post, the sheet closes
    }

    /**
     * Reads a TextView of the current dialog by id and gives an empty string when no dialog is
     * shown or it lacks that view, so polling predicates can call it before the sheet exists.
     */
    private String sheetText(int id) {
        Dialog sheet = dialog();
        if (sheet == null) return "";
        TextView view = sheet.findViewById(id);
        return view == null ? "" : view.getText().toString();
    }

    /**
     * Builds the body posted to the metrics endpoint, one entry per type, each with the post's id,
     * the post's userId as user_id, a null promo_id and the current time in milliseconds as a
     * string. For the types impression and collect it gives
     * {"metrics":[{…impression…},{…collect…}]}, with a comma written only before the second and
     * later entries.
     */
    private static String metrics(Store.Post post, String... types) {
        StringBuilder json = new StringBuilder("{\"metrics\":[");
        for (int i = 0; i < types.length; i++) {
            if (i > 0) json.append(',');
            json.append("{\"type\":\"").append(types[i]).append("\",\"post_id\":").append(post.id)
                    .append(",\"user_id\":").append(post.userId).append(",\"promo_id\":null,\"timestamp\":\"")
                    .append(System.currentTimeMillis()).append("\"}");
        }
        return json.append("]}").toString();
    }
}
