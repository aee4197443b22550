/*
 * Drives a profile flow that starts outside the dashboard. A signed-in user double-taps the brush
 * control on their own post in the home feed and opens the brushers sheet. From there the test
 * follows one brusher to a standalone profile activity, then through that user's followings list,
 * followed-tags list and one tag's detail screen. All data is written into the stub server's store
 * before the app starts, so every count and row asserted along the way follows from that seed.
 * Helpers inherited from ProfileTestBase wait until views appear, and two private helpers find a
 * feed row by caption and let timed callbacks run.
 */
package com.star.pibbledev.main_D_profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.star.pibbledev.R;
import com.star.pibbledev.dashboard.DashboardActivity;
import com.star.pibbledev.main_A_home.HomeMainFeedFragment;
import com.star.pibbledev.main_B_discover.activity.DiscoverItemDetailActivity;
import com.star.pibbledev.main_D_profile.activity.ProfileFirstActivity;
import com.star.pibbledev.main_D_profile.activity.ProfileTagListActivity;
import com.star.pibbledev.main_D_profile.activity.ProfileUsersActivity;
import com.star.pibbledev.main_D_profile.fragment.ProfileSecondFragment;
import com.star.pibbledev.services.global.customView.bottomsheetdialog.UpvoteUsersBottomSheetDialog;

import org.junit.Test;

import java.time.Duration;
import java.util.Arrays;

import stubserver.FeedApi;
import stubserver.Store;

/**
 * Profiles and their lists from a screen that is an activity: a profile opened from the brushers of a post is a
 * ProfileFirstActivity, and its lists and followed tags open as ProfileUsersActivity and ProfileTagListActivity.
 */
public class ProfileScreensTest extends ProfileTestBase {

    @Test
    public void aBrushersProfileItsFollowingsAndItsTags() {
        // The seed gives fan one followed user (artist) and two followed tags. boats is on two of
        // artist's posts and knots on one, which is why the tag list later reads "2 posts" and "1
        // posts".
        Store.User me = user("mina");
        Store.User fan = user("fan");
        Store.User artist = user("artist");
        Store.Post mine = post(me, "Harbour at dawn");
        // fan brushes mine with 25, so fan is the only row the brushers sheet is expected to show.
        FeedApi.brushPost(store(), fan, mine, 25);
        ProfileViewTest.follow(fan, artist);
        String boats = ProfileUsersTest.unique("boats");
        String knots = ProfileUsersTest.unique("knots");
        post(artist, "Boats", boats);
        post(artist, "Knots", knots, boats);
        fan.followedTags.add(store().tagId(boats));
        fan.followedTags.add(store().tagId(knots));

        DashboardActivity dashboard = startSignedIn(me.email, PASSWORD);
        HomeMainFeedFragment home = (HomeMainFeedFragment) dashboard.getSupportFragmentManager().findFragmentByTag(HomeMainFeedFragment.TAG);
        View upVote = row(home.requireView().findViewById(R.id.list_post), "Harbour at dawn").findViewById(R.id.linear_upVote);
        // Two taps 100 ms apart, then 400 ms of looper time. The button tells single from double
        // taps by timing, and the test relies on this pair opening the brushers sheet rather than
        // brushing again.
        click(upVote);
        later(100);
        click(upVote);
        later(400);
        // A one-element array lets the lambda hand the found dialog back out, since a captured
        // local must be effectively final.
        UpvoteUsersBottomSheetDialog[] sheet = new UpvoteUsersBottomSheetDialog[1];
        idleUntil("the brushers", () -> (sheet[0] = (UpvoteUsersBottomSheetDialog) dashboard.getSupportFragmentManager()
                .findFragmentByTag("pbbUpvoteUsersBottomSheetDialog")) != null && sheet[0].getView() != null);
        RecyclerView brushers = sheet[0].getView().findViewById(R.id.recyclerview);
        // Waits for exactly one adapter item before clicking, so the click cannot run against a
        // list that is still empty.
        idleUntil("the brusher's row", () -> brushers.getAdapter() != null && brushers.getAdapter().getItemCount() == 1);
        clickRow(brushers, fan.username, R.id.linear_userinfo);

        ProfileFirstActivity profileScreen = follow(ProfileFirstActivity.class);
        assertEquals(fan.username, text(R.id.txt_title));
        // The profile body is a fragment inside the activity's frame_profile container, not the
        // dashboard's frame_content, so it is looked up through awaitFragment.
        ProfileSecondFragment profile = (ProfileSecondFragment) awaitFragment(profileScreen, R.id.frame_profile);
        idleUntil("the profile", () -> in(profile, R.id.layout_profile).getVisibility() == View.VISIBLE);
        quiet();
        // Followings reads 1 for the single followed user; the two followed tags are not counted
        // in it.
        assertEquals("1", textIn(profile, R.id.txt_followings));
        assertEquals("Follow", textIn(profile, R.id.btn_following));

        click(in(profile, R.id.txt_followings));
        follow(ProfileUsersActivity.class);
        assertEquals("Followings", text(R.id.txt_title));
        RecyclerView followings = view(R.id.recyclerview);
        idleUntil("the followings", () -> rowTexts(followings).size() == 2);
        // Followed tags come first as a single row: the count, then every tag with its "#" and no
        // separator between tags.
        assertEquals("2 hashtags | #" + boats + "#" + knots, rowTexts(followings).get(0));
        assertTrue(rowTexts(followings).get(1), rowTexts(followings).get(1).contains(artist.username));

        clickRow(followings, "2 hashtags", 0);
        follow(ProfileTagListActivity.class);
        RecyclerView tags = view(R.id.recyclerview);
        idleUntil("the tags", () -> rowTexts(tags).size() == 2);
        assertEquals(Arrays.asList("# " + boats + " | 2 posts", "# " + knots + " | 1 posts"), rowTexts(tags));
        // logged only searches server log lines written since this test began, so a request from
        // an earlier test cannot satisfy it.
        assertTrue(logged("GET /tag/" + fan.username + "/followed?page=1&per_page=15 -> 200"));

        clickRow(tags, "# " + knots, 0);
        DiscoverItemDetailActivity tag = follow(DiscoverItemDetailActivity.class);
        // The tag detail screen receives the tag name in its item_title extra.
        assertEquals(knots, tag.getIntent().getStringExtra("item_title"));
    }

    /**
     * Waits until the activity's fragment manager holds a fragment in the container and that
     * fragment has created its view, so callers can look up views at once.
     */
    private Fragment awaitFragment(androidx.fragment.app.FragmentActivity screen, int container) {
        Fragment[] found = new Fragment[1];
        idleUntil("the screen's fragment", () -> (found[0] = screen.getSupportFragmentManager().findFragmentById(container)) != null
                && found[0].getView() != null);
        return found[0];
    }

    /** The feed's row showing this caption, the list scrolled to it. */
    private View row(ListView list, String caption) {
        View[] found = new View[1];
        // Each pass scrolls through every adapter position and stops at the first visible child
        // whose texts include the caption. idleUntil repeats the pass while the feed is still
        // loading.
        idleUntil("a row of '" + caption + "'", () -> {
            for (int position = 0; position < list.getCount() && found[0] == null; position++) {
                // A ListView only has child views for rows on screen, so each position is selected
                // and idled before its children are searched.
                list.setSelection(position);
                idle();
                for (int i = 0; i < list.getChildCount(); i++) {
                    if (texts(list.getChildAt(i)).contains(caption)) found[0] = list.getChildAt(i);
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Lets time pass on the main looper (the post's brush button tells single from double taps). */
    private void later(long ms) {
        // Advances the main looper's clock by ms, running the tasks posted with delays that fall
        // inside that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
