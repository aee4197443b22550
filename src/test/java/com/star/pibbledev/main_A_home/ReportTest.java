/*
 * Checks the two ways the post menu removes a post from the viewer's feed: a report for a reason
 * chosen on the report screen, and a block. After each, the test checks the status dialog, that
 * the row is gone, and the record the stub server keeps per user. A pull to refresh then confirms
 * the server leaves both posts out of the next page.
 */
package com.star.pibbledev.main_A_home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.star.pibbledev.R;
import com.star.pibbledev.main_A_home.report.ReportActivity;

import org.junit.Test;

import java.awt.Color;
import java.util.List;

import stubserver.FeedApi;
import stubserver.Store;

/** Report a post for a reason, or block it; either way it leaves the reporter's feed. */
public class ReportTest extends FeedTestBase {

    @Test
    public void reportOnePostAndBlockAnother() {
        Store.User me = user("watcher", 0);
        Store.User author = user("spammer", 0);
        Store.Post spam = photoPost(author, "cheap watches", Color.RED);
        Store.Post rude = photoPost(author, "rude picture", Color.BLACK);
        Store.Post fine = photoPost(author, "fine picture", Color.GREEN);

        HomeMainFeedFragment home = openFeed(me);

        // report: the reasons come from the server; a cancelled confirmation sends nothing
        click(row(home, spam).findViewById(R.id.img_moreAction));
        clickInDialog(app.getString(R.string.report));
        clickInDialog(app.getString(R.string.report_as_inappropriate));
        follow(ReportActivity.class);
        RecyclerView reasons = view(R.id.recyclerview);
        // The reasons arrive from the server after the screen opens, so the list is waited for
        // before its labels are read.
        idleUntil("the reasons", () -> reasons.getAdapter().getItemCount() > 0);
        List<String> labels = texts(reasons);
        assertTrue(labels.toString(), labels.contains("Spam or misleading") && labels.contains("Hate speech"));
        click(reason(reasons, "Spam or misleading"));
        clickInDialog(app.getString(R.string.cancel));
        settle(200);
        // After a cancelled confirmation and a short settle, the request log must hold no report
        // for the post.
        assertFalse(logged("POST /report/inappropriate/" + spam.id));
        click(reason(reasons, "Spam or misleading"));
        clickInDialog(app.getString(R.string.ok));
        // The report screen finishes itself once the report is sent; dropFinished then takes it
        // off the activity stack.
        idleUntil("the report", () -> top().isFinishing());
        dropFinished();
        idleUntil("the reported status", () -> dialog() != null && dialogTexts().contains(app.getString(R.string.reported)));
        later(1400);
        assertEquals(-1, indexOf(home, spam));
        // The store records the reason's key, spam, for the label tapped, keyed by reporter and
        // then post.
        assertEquals("spam", FeedApi.state(store()).reported.get(me.id).get(spam.id));

        // block
        click(row(home, rude).findViewById(R.id.img_moreAction));
        clickInDialog(app.getString(R.string.report));
        clickInDialog(app.getString(R.string.block));
        // Blocking first shows a thanks dialog whose block button confirms it.
        assertTrue(dialogTexts().contains(app.getString(R.string.thanks_for_reporting_this_post)));
        clickInDialog(app.getString(R.string.block));
        idleUntil("the blocked status", () -> dialog() != null && dialogTexts().contains(app.getString(R.string.blocked)));
        later(1100);
        assertEquals(-1, indexOf(home, rude));
        assertTrue(FeedApi.state(store()).blocked.get(me.id).contains(rude.id));

        // the server leaves both out of my feed from now on
        assertFalse(FeedApi.visible(store(), spam, me));
        assertFalse(FeedApi.visible(store(), rude, me));
        // The first-page loads are counted before the refresh, so the wait below needs exactly one
        // new load.
        long loads = countLogged("GET /post?page=1&per_page=10 -> 200");
        pullToRefresh(home);
        idleUntil("the refreshed feed", () -> countLogged("GET /post?page=1&per_page=10 -> 200") == loads + 1 && indexOf(home, fine) >= 0);
        assertEquals(-1, indexOf(home, spam));
        assertEquals(-1, indexOf(home, rude));
    }

    /**
     * Only attached children are searched, so the label must be on screen; if no child shows it,
     * the test fails with an AssertionError.
     */
    private View reason(RecyclerView reasons, String label) {
        for (int i = 0; i < reasons.getChildCount(); i++) {
            View child = reasons.getChildAt(i);
            if (texts(child).contains(label)) return child;
        }
        throw new AssertionError("no reason " + label);
    }
}
