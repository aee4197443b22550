/*
 * Checks profile screens against a seeded store. These are the own profile's header, counts, post
 * grid and two-series brush graph by week or year, and its post tabs for favorites, posts brushed
 * and own posts brushed. They also cover another user's profile with follow and friend buttons,
 * and the profiles of a user who asked for friendship, a muted user and a locked user. Each test
 * writes users, follows, posts and brushes into the store and opens the own profile through the
 * dashboard. It reaches other profiles by tapping rows of the followers list. Several tests tap
 * before loading ends, to check that late answers do not undo the taps.
 */
package com.star.pibbledev.main_D_profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.Series;
import com.star.pibbledev.R;
import com.star.pibbledev.main_D_profile.fragment.ProfileFirstFragment;
import com.star.pibbledev.main_D_profile.fragment.ProfileSecondFragment;
import com.star.pibbledev.main_D_profile.fragment.ProfileUsersFragment;

import org.junit.Test;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import stubserver.FeedApi;
import stubserver.Store;

/** Your own profile (header, counts, post grid, brush graph) and another user's, opened from your followers. */
public class ProfileViewTest extends ProfileTestBase {

    @Test
    public void viewOwnProfileThenAFollowersProfile() {
        Store.User me = user("mina");
        me.firstName = "Mina";
        me.lastName = "Park";
        me.description = "Paints harbours";
        me.siteName = "https://mina.example";
        Store.User fan = user("fan");
        Store.User critic = user("critic");
        Store.User artist = user("artist");
        follow(fan, me);
        follow(critic, me);
        follow(me, artist);
        Store.Post harbour = post(me, "Harbour at dawn");
        post(me, "Harbour at night");
        Store.Post still = post(artist, "Still life");
        post(fan, "Fan art");
        // fan brushes me's post with 30 and me brushes artist's post with 20, giving today's graph
        // 30 red (received) and 20 green (given).
        FeedApi.brushPost(store(), fan, harbour, 30);
        FeedApi.brushPost(store(), me, still, 20);
        me.friendRequests.add(artist.id);

        ProfileSecondFragment profile = openOwnProfile(me);
        // The graph and posts load after the header, so both are awaited before anything is
        // asserted.
        idleUntil("the graph and the posts", () -> in(profile, R.id.linear_graph).getVisibility() == View.VISIBLE
                && profile.aryPosts.size() == 2);

        // The name is shown last name first.
        assertEquals("Park Mina", textIn(profile, R.id.txt_name));
        assertEquals("Paints harbours", textIn(profile, R.id.txt_description));
        assertEquals("https://mina.example", textIn(profile, R.id.txt_website));
        assertEquals("2", textIn(profile, R.id.txt_posts));
        assertEquals("2", textIn(profile, R.id.txt_followers));
        assertEquals("1", textIn(profile, R.id.txt_followings));
        assertEquals("1", textIn(profile, R.id.txt_friendsRequestCount));
        assertEquals(View.VISIBLE, in(profile, R.id.btn_editProfile).getVisibility());
        assertEquals(View.GONE, in(profile, R.id.linear_action).getVisibility());
        // The later post comes first in the grid.
        assertEquals("Harbour at night", profile.aryPosts.get(0).caption);
        assertEquals(2, ((RecyclerView) in(profile, R.id.recyclerview)).getAdapter().getItemCount());
        // Week points run Monday to Sunday as DayOfWeek 1 to 7, so today's point is at index
        // today-1; on a Wednesday (3) that is index 2. The date is taken in UTC.
        int today = LocalDate.now(ZoneOffset.UTC).getDayOfWeek().getValue();
        assertEquals(30, graph(profile, 0).get(today - 1), 0);   // red brushes received
        assertEquals(20, graph(profile, 1).get(today - 1), 0);   // green brushes given
        // Tapping the website starts an ACTION_VIEW intent whose data is the site address.
        click(in(profile, R.id.txt_website));
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://mina.example", browser.getDataString());

        click(in(profile, R.id.txt_followers));
        ProfileUsersFragment followers = shown(ProfileUsersFragment.class);
        RecyclerView list = in(followers, R.id.recyclerview);
        idleUntil("the followers", () -> rowTexts(list).size() == 2);
        clickRow(list, fan.username, 0);

        ProfileSecondFragment other = loadedProfile();
        idleUntil("the fan's posts", () -> other.aryPosts.size() == 1);
        assertEquals(fan.username, textIn(other, R.id.txt_name));
        // On another user's profile there is no edit button and no favorites tab; Follow and Add
        // friend show because neither link exists yet.
        assertEquals("Follow", textIn(other, R.id.btn_following));
        assertEquals("Add friend", textIn(other, R.id.btn_addFriend));
        assertEquals(View.GONE, in(other, R.id.btn_editProfile).getVisibility());
        assertEquals(View.GONE, in(other, R.id.img_postTabFavorite).getVisibility());
        assertEquals("Fan art", other.aryPosts.get(0).caption);
        assertTrue(logged("GET /user/" + fan.username + " -> 200"));
    }

    @Test
    public void theGraphSwitchesToTheYearAndThePostTabsShowOwnFavoriteGreenAndRedBrushPosts() {
        Store.User me = user("mina");
        Store.User fan = user("fan");
        Store.User critic = user("critic");
        Store.User artist = user("artist");
        Store.Post dawn = post(me, "Dawn");
        Store.Post dusk = post(me, "Dusk");
        Store.Post sketch = post(me, "Sketch");
        Store.Post still = post(artist, "Still life");
        Store.Post portrait = post(artist, "Portrait");
        FeedApi.brushPost(store(), fan, dawn, 30);
        FeedApi.brushPost(store(), critic, dawn, 30);
        FeedApi.brushPost(store(), fan, dusk, 50);
        FeedApi.brushPost(store(), me, still, 40);
        FeedApi.brushPost(store(), me, portrait, 20);
        still.favorites.add(me.id);
        sketch.favorites.add(me.id);

        ProfileSecondFragment profile = openOwnProfile(me);
        // The grid lists own posts newest first: sketch, dusk, dawn.
        idleUntil("the grid", () -> ids(profile).equals(ids(sketch, dusk, dawn)));
        // The screen asks one thing at a time: the period is switched once the grid's second page has come.
        idleUntil("the grid's page 2", () -> logged("GET /user/me/posts?page=2&per_page=30 -> 200"));
        quiet();

        int today = LocalDate.now(ZoneOffset.UTC).getDayOfWeek().getValue();
        // The week graph has 7 points and the year graph 12, one per month, so this month's point
        // is at index month-1.
        assertEquals(7, graph(profile, 0).size());
        assertEquals(110, graph(profile, 0).get(today - 1), 0);
        assertEquals(60, graph(profile, 1).get(today - 1), 0);
        click(in(profile, R.id.txt_period));
        assertEquals("This year", textIn(profile, R.id.txt_period));
        idleUntil("the year graph", () -> graph(profile, 0).size() == 12);
        int month = LocalDate.now(ZoneOffset.UTC).getMonthValue();
        assertEquals(110, graph(profile, 0).get(month - 1), 0);
        assertEquals(60, graph(profile, 1).get(month - 1), 0);
        // The year's red points add up to exactly 110, so all the brushes fall in the current
        // month.
        assertEquals(110, graph(profile, 0).stream().mapToDouble(Double::doubleValue).sum(), 0);
        click(in(profile, R.id.txt_period));
        assertEquals("This week", textIn(profile, R.id.txt_period));
        idleUntil("the week graph again", () -> graph(profile, 0).size() == 7);
        assertTrue(logged("GET /user/" + me.username + "/brush-rewards-history?period=year -> 200"));

        click(in(profile, R.id.img_postTabFavorite));
        idleUntil("the favorites", () -> ids(profile).equals(ids(still, sketch)));
        click(in(profile, R.id.img_postTabGreenBrush));
        // The brushed-posts tab orders by brush size: still (40) before portrait (20).
        idleUntil("the posts brushed, biggest brush first", () -> ids(profile).equals(ids(still, portrait)));
        assertTrue(logged("GET /user/me/up-voted-posts?page=1&per_page=30&order=desc -> 200"));
        click(in(profile, R.id.img_postTabRedBrush));
        // The own-posts-brushed tab orders by total received: dawn (60) before dusk (50).
        idleUntil("the own posts brushed, most brushed first", () -> ids(profile).equals(ids(dawn, dusk)));
        assertTrue(logged("GET /user/me/up-voted-users-posts?page=1&per_page=30&order=desc -> 200"));
        click(in(profile, R.id.img_postTabGrid));
        idleUntil("the grid again", () -> ids(profile).equals(ids(sketch, dusk, dawn)));
    }

    @Test
    public void thePeriodSwitchedWhileATabLoadsKeepsTheTabsPosts() {
        Store.User me = user("mina");
        Store.Post still = post(user("artist"), "Still life");
        still.favorites.add(me.id);

        ProfileSecondFragment profile = openOwnProfile(me);
        // No idling between the taps: the favorites page is still on its way when the period changes.
        in(profile, R.id.img_postTabFavorite).performClick();
        in(profile, R.id.txt_period).performClick();
        idleUntil("the favorites and the year graph", () -> ids(profile).equals(ids(still)) && graph(profile, 0).size() == 12);
    }

    @Test
    public void followAndAskAnotherUserToBeFriendsOnce() {
        Store.User me = user("mina");
        Store.User fan = user("fan");
        follow(fan, me);

        // me follows fan back from fan's profile, and each step is checked both on the button
        // label and in the store.
        ProfileSecondFragment other = openFollowersProfile(me, fan);
        click(in(other, R.id.btn_following));
        idleUntil("following", () -> textIn(other, R.id.btn_following).equals("Following"));
        assertTrue(fan.followers.contains(me.id));
        assertTrue(me.followings.contains(fan.id));

        click(in(other, R.id.btn_addFriend));
        idleUntil("requested", () -> textIn(other, R.id.btn_addFriend).equals("Requested"));
        assertTrue(fan.friendRequests.contains(me.id));
        click(in(other, R.id.btn_addFriend));
        settle(300);
        // count only searches log lines written since the test began; the second tap on
        // "Requested" sends no second request.
        assertEquals(1, count("POST /user/" + fan.username + "/friendship/request"));

        click(in(other, R.id.btn_following));
        idleUntil("not following", () -> textIn(other, R.id.btn_following).equals("Follow"));
        // After the unfollow, fan has no followers left in the store.
        assertTrue(fan.followers.isEmpty());
    }

    @Test
    public void followTappedWhileTheGraphLoadsStillLoadsThePosts() {
        Store.User me = user("mina");
        Store.User fan = user("fan");
        follow(fan, me);
        post(fan, "Fan art");

        ProfileSecondFragment profile = openOwnProfile(me);
        click(in(profile, R.id.txt_followers));
        ProfileUsersFragment followers = shown(ProfileUsersFragment.class);
        RecyclerView list = in(followers, R.id.recyclerview);
        idleUntil("the followers", () -> String.join(",", rowTexts(list)).contains(fan.username));
        clickRow(list, fan.username, 0);
        // Follow is tapped as soon as the header shows, while the graph is still on its way.
        ProfileSecondFragment other = profileHeader();
        in(other, R.id.btn_following).performClick();
        idleUntil("following and the fan's posts", () -> other.aryPosts.size() == 1
                && textIn(other, R.id.btn_following).equals("Following"));
        quiet();
        // After quiet the label is still "Following", so loading the graph and posts later did not
        // reset the button.
        assertEquals("Following", textIn(other, R.id.btn_following));
        assertTrue(fan.followers.contains(me.id));
    }

    @Test
    public void profilesOfARequestingAMutedAndALockedUser() {
        Store.User me = user("mina");
        Store.User asker = user("asker");
        Store.User muted = user("muted");
        Store.User locked = user("locked");
        // asker has asked me for friendship, muted is in me's muted set, and locked is banned.
        follow(asker, me);
        follow(muted, me);
        follow(locked, me);
        post(muted, "Loud post");
        me.friendRequests.add(asker.id);
        me.muted.add(muted.id);
        locked.banned = true;

        ProfileSecondFragment askers = openFollowersProfile(me, asker);
        assertEquals("Respond", textIn(askers, R.id.btn_addFriend));
        // For a user who has asked me, the friend button reads "Respond". Tapping it sends no
        // friendship request and leaves the request in place.
        click(in(askers, R.id.btn_addFriend));
        settle(300);
        assertFalse(logged("/friendship/"));
        assertTrue(me.friendRequests.contains(asker.id));

        ProfileSecondFragment muteds = reopenFollower(muted);
        assertEquals(View.GONE, in(muteds, R.id.linear_username).getVisibility());
        assertEquals(View.GONE, in(muteds, R.id.linear_action).getVisibility());
        // For a muted user, the grid gets no adapter and no posts request is made; settle gives
        // any such request time to show up in the log.
        assertNull(((RecyclerView) in(muteds, R.id.recyclerview)).getAdapter());
        settle(300);
        assertFalse(logged("GET /user/" + muted.username + "/posts"));

        ProfileSecondFragment lockeds = reopenFollower(locked);
        assertEquals("This account is locked.", textIn(lockeds, R.id.txt_userState));
        // For a locked user the header's more button is hidden, and after settling the grid and
        // graph are hidden too.
        assertEquals(View.INVISIBLE, in(shown(ProfileFirstFragment.class), R.id.img_more).getVisibility());
        settle(500);
        assertEquals(View.GONE, in(lockeds, R.id.recyclerview).getVisibility());
        assertEquals(View.GONE, in(lockeds, R.id.linear_graph).getVisibility());
    }

    /** Opens the own profile, its followers and the profile of this follower. */
    ProfileSecondFragment openFollowersProfile(Store.User me, Store.User follower) {
        // Opens the own profile, taps the followers count and opens the given follower's profile.
        ProfileSecondFragment profile = openOwnProfile(me);
        click(in(profile, R.id.txt_followers));
        return openFollower(follower);
    }

    /** From a follower's profile: back to the followers and on to another follower's profile. */
    ProfileSecondFragment reopenFollower(Store.User follower) {
        // view looks up img_back on the top screen, leaving the current follower's profile for the
        // followers list.
        click(view(R.id.img_back));
        return openFollower(follower);
    }

    private ProfileSecondFragment openFollower(Store.User follower) {
        ProfileUsersFragment followers = shown(ProfileUsersFragment.class);
        RecyclerView list = in(followers, R.id.recyclerview);
        // Waits until the follower's name shows among the rows, since the list may still be
        // loading.
        idleUntil("the followers", () -> String.join(",", rowTexts(list)).contains(follower.username));
        clickRow(list, follower.username, 0);
        return loadedProfile();
    }

    /**
     * Post ids in the order the profile holds them, to compare with ids(Store.Post...).
     */
    static List<Integer> ids(ProfileSecondFragment profile) {
        List<Integer> ids = new ArrayList<>();
        for (com.star.pibbledev.services.global.model.PostsModel post : profile.aryPosts) ids.add(post.id);
        return ids;
    }

    /**
     * Ids in argument order, so the caller writes the expected display order directly.
     */
    static List<Integer> ids(Store.Post... posts) {
        List<Integer> ids = new ArrayList<>();
        for (Store.Post post : posts) ids.add(post.id);
        return ids;
    }

    static void follow(Store.User follower, Store.User followed) {
        // Writes both sides of the follow straight into the store, without any request to the
        // server.
        followed.followers.add(follower.id);
        follower.followings.add(followed.id);
    }

    /** The y values of one series of the profile's graph (0: red brushes, 1: green brushes), by x. */
    static List<Double> graph(ProfileSecondFragment profile, int series) {
        // Reads all points from the lowest x to the highest, in x order. Series 0 is red brushes
        // and series 1 green brushes.
        GraphView graph = in(profile, R.id.graphview);
        Series<?> line = graph.getSeries().get(series);
        List<Double> values = new ArrayList<>();
        Iterator<?> points = line.getValues(line.getLowestValueX(), line.getHighestValueX());
        while (points.hasNext()) values.add(((DataPoint) points.next()).getY());
        return values;
    }
}
