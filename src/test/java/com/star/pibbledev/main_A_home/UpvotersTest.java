/*
 * Checks the sheet listing who brushed a post: its paging, following a brusher, and brushing
 * brushers back from the sheet. The sheet is found by its fragment tag on the dashboard, and
 * sheetRow scrolls the list until a row with the user's name is bound. A second test checks that
 * the feed still loads its next page after the sheet is closed.
 */
package com.star.pibbledev.main_A_home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.star.pibbledev.R;
import com.star.pibbledev.dashboard.DashboardActivity;
import com.star.pibbledev.main_A_home.upvote.UpvoteSetAmountPostActivity;
import com.star.pibbledev.services.global.customView.bottomsheetdialog.UpvoteUsersBottomSheetDialog;

import org.junit.Test;

import java.awt.Color;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import stubserver.FeedApi;
import stubserver.Store;

/** See who brushed a post, and follow them or brush them back. */
public class UpvotersTest extends FeedTestBase {

    @Test
    public void seeWhoBrushedMyPostThenFollowAndBrushThemBack() {
        Store.User me = user("owner", 200);
        Store.Post post = photoPost(me, "my first oil painting", Color.GREEN);
        List<Store.User> fans = new ArrayList<>();
        // Eleven fans brush 10 to 20, so fan 5 gave 15; eleven is more than one page of 10.
        for (int i = 0; i < 11; i++) {
            Store.User fan = user("fan" + i, 100);
            FeedApi.brushPost(store(), fan, post, 10 + i);
            fans.add(fan);
        }

        HomeMainFeedFragment home = openFeed(me);
        // A double tap on the brush area opens the brushers sheet instead of brushing.
        doubleTap(row(home, post).findViewById(R.id.linear_upVote));

        // more than one page of brushers: the list is asked again in one page of all of them
        UpvoteUsersBottomSheetDialog sheet = sheet();
        assertTrue(logged("GET /post/" + post.id + "/up-votes?page=1&per_page=10 -> 200"));
        // The second request asks for one page of 11, the total number of brushers.
        assertTrue(logged("GET /post/" + post.id + "/up-votes?page=1&per_page=11 -> 200"));
        RecyclerView list = sheet.getView().findViewById(R.id.recyclerview);
        assertEquals(11, list.getAdapter().getItemCount());
        View fan5 = sheetRow(list, fans.get(5));
        assertEquals("15", ((TextView) fan5.findViewById(R.id.txt_upvoteAmount)).getText().toString());

        // follow one of them
        View fan0 = sheetRow(list, fans.get(0));
        click(fan0.findViewById(R.id.btn_follow));
        // The follow is polled in the store because the request is asynchronous.
        idleUntil("the follow", () -> fans.get(0).followers.contains(me.id));
        quiet(); // its answer has come to the sheet
        assertEquals(app.getString(R.string.following), ((TextView) fan0.findViewById(R.id.btn_follow)).getText().toString());

        // brush one back with the amount they gave (15), chosen on the amount screen
        tap(sheetRow(list, fans.get(5)).findViewById(R.id.txt_upvoteAmount));
        follow(UpvoteSetAmountPostActivity.class);
        idleUntil("the PGB balance", () -> text(R.id.txt_balance).endsWith(": 200 PGB"));
        // The amount screen starts at the 15 this fan gave.
        assertEquals("15", text(R.id.edt_brush));
        click(R.id.btn_upvote);
        idleUntil("the brush back", () -> top().isFinishing());
        dropFinished();
        // The row is looked up again because the list may have bound fresh views since the brush.
        View fan5Again = sheetRow(list, fans.get(5));
        assertEquals(View.VISIBLE, fan5Again.findViewById(R.id.txt_amount).getVisibility());
        assertEquals("15", ((TextView) fan5Again.findViewById(R.id.txt_amount)).getText().toString());

        // and another with a double tap: 10
        doubleTap(sheetRow(list, fans.get(1)).findViewById(R.id.txt_upvoteAmount));
        // The wait ends once fan 1 has any PRB, which shows the quick brush reached the server.
        idleUntil("the quick brush back", () -> fans.get(1).balance("PRB").signum() > 0);

        assertEquals(new BigDecimal("15"), fans.get(5).balance("PRB"));
        assertEquals(new BigDecimal("10"), fans.get(1).balance("PRB"));
        // 200 PGB minus 15 and 10 leaves 175.
        assertEquals(new BigDecimal("175"), me.balance("PGB"));
    }

    @Test
    public void afterSeeingTheBrushersTheFeedStillPages() {
        Store.User me = user("curious", 100);
        Store.User author = user("prolific", 0);
        Store.User fan = user("admirer", 100);
        List<Store.Post> posts = new ArrayList<>();
        // Twelve posts need more than one page of 10; the test expects the first one created only
        // after the second page is loaded.
        for (int i = 0; i < 12; i++) posts.add(photoPost(author, "sketch " + i, Color.YELLOW));
        FeedApi.brushPost(store(), fan, posts.get(11), 10);

        HomeMainFeedFragment home = openFeed(me);
        doubleTap(row(home, posts.get(11)).findViewById(R.id.linear_upVote));
        sheet().dismiss();
        idle();

        scrollUntil(home, "page 2", () -> indexOf(home, posts.get(0)) >= 0);
        assertTrue(logged("GET /post?page=2&per_page=10 -> 200"));
    }

    private UpvoteUsersBottomSheetDialog sheet() {
        // A one-element array lets the lambda store the fragment it finds for the return below.
        UpvoteUsersBottomSheetDialog[] found = new UpvoteUsersBottomSheetDialog[1];
        // The wait needs the fragment under its tag and its view created, since callers read the
        // list from the view.
        idleUntil("the brushers sheet", () -> (found[0] = (UpvoteUsersBottomSheetDialog) ((DashboardActivity) top())
                .getSupportFragmentManager().findFragmentByTag("pbbUpvoteUsersBottomSheetDialog")) != null
                && found[0].getView() != null);
        // One more idle lets the sheet's list bind its rows before it is returned.
        idle();
        return found[0];
    }

    private View sheetRow(RecyclerView list, Store.User user) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Each position is scrolled to and idled so its view holder exists; rows far off
            // screen would otherwise have none.
            list.scrollToPosition(i);
            idle();
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder != null && user.username.equals(((TextView) holder.itemView.findViewById(R.id.txt_name)).getText().toString())) {
                return holder.itemView;
            }
        }
        // If no row shows the user's name, the test fails with an AssertionError.
        throw new AssertionError("no row of " + user.username);
    }
}
