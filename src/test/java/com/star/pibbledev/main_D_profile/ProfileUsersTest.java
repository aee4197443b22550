/*
 * Exercises the people lists reached from a profile. These are the own followers with follow-back
 * buttons, followings led by one row for the followed tags, and the followed-tag list. It also
 * covers friends with the friend-request panel, and another user's friends and followers opened
 * from a row. Each test writes follows, friendships, tags and requests straight into the store,
 * then opens the profile tab and taps through the screens. It checks row texts and afterwards the
 * store's sets on both sides and the server log. Two tests hold the store's lock while tapping, so
 * that server answers arrive only after the screen has moved on.
 */
package com.star.pibbledev.main_D_profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.star.pibbledev.R;
import com.star.pibbledev.main_D_profile.fragment.ProfileSecondFragment;
import com.star.pibbledev.main_D_profile.fragment.ProfileTagListFragment;
import com.star.pibbledev.main_D_profile.fragment.ProfileUsersFragment;

import org.junit.Test;

import java.util.Arrays;

import stubserver.Store;

/** Your followers, followings (with the tags you follow), friends and friend requests. */
public class ProfileUsersTest extends ProfileTestBase {

    @Test
    public void followBackAFollowerSeeFollowedTagsAndAcceptAFriendRequest() {
        // ana and bo follow me, but me follows only ana, so ana's follower row ends in "Following"
        // and bo's in "Follow". cy's posts put sailing on two posts and harbour on one.
        Store.User me = user("mina");
        Store.User ana = user("ana");
        Store.User bo = user("bo");
        Store.User cy = user("cy");
        ProfileViewTest.follow(ana, me);
        ProfileViewTest.follow(bo, me);
        ProfileViewTest.follow(me, ana);
        String harbour = unique("harbour");
        String sailing = unique("sailing");
        post(cy, "Boats", sailing, harbour);
        post(cy, "More boats", sailing);
        me.followedTags.add(store().tagId(harbour));
        me.followedTags.add(store().tagId(sailing));
        // cy's id is written straight into me's friend requests, so the friends screen shows one
        // request row.
        me.friendRequests.add(cy.id);

        ProfileSecondFragment profile = openOwnProfile(me);
        click(in(profile, R.id.txt_followers));
        ProfileUsersFragment followers = shown(ProfileUsersFragment.class);
        RecyclerView list = in(followers, R.id.recyclerview);
        idleUntil("the followers", () -> rowTexts(list).size() == 2);
        assertEquals("Followers", textIn(followers, R.id.txt_title));
        // rowTexts joins a row's texts with " | ", and the follow button's label is the last text,
        // so endsWith reads the button's state.
        assertTrue(rowTexts(list).get(0), rowTexts(list).get(0).contains(ana.username) && rowTexts(list).get(0).endsWith("Following"));
        assertTrue(rowTexts(list).get(1), rowTexts(list).get(1).contains(bo.username) && rowTexts(list).get(1).endsWith("Follow"));
        clickRow(list, bo.username, R.id.btn_follow);
        idleUntil("bo followed", () -> rowTexts(list).get(1).endsWith("Following"));
        // The follow is checked in the store on both sides: me's followings and bo's followers.
        assertTrue(me.followings.contains(bo.id));
        assertTrue(bo.followers.contains(me.id));

        click(in(followers, R.id.img_back));
        // loadedProfile waits for the profile to load again after going back, before its
        // followings count is tapped.
        click(in(loadedProfile(), R.id.txt_followings));
        ProfileUsersFragment followings = shown(ProfileUsersFragment.class);
        RecyclerView followed = in(followings, R.id.recyclerview);
        idleUntil("the followings", () -> rowTexts(followed).size() == 3);
        // Three rows expected: the tags row, then ana and bo, whom me now follows.
        assertEquals("2 hashtags | #" + harbour + "#" + sailing, rowTexts(followed).get(0));
        assertTrue(rowTexts(followed).get(1).contains(ana.username));
        assertTrue(rowTexts(followed).get(2).contains(bo.username));

        clickRow(followed, "2 hashtags", 0);
        ProfileTagListFragment tags = shown(ProfileTagListFragment.class);
        RecyclerView tagList = in(tags, R.id.recyclerview);
        idleUntil("the followed tags", () -> rowTexts(tagList).size() == 2);
        assertEquals(Arrays.asList("# " + harbour + " | 1 posts", "# " + sailing + " | 2 posts"), rowTexts(tagList));

        quiet(); // the tags have loaded
        click(in(tags, R.id.img_back));
        ProfileUsersFragment again = shown(ProfileUsersFragment.class);
        // Coming back from the tag list rebuilds the followings fragment, so its three rows are
        // awaited again before going back once more.
        idleUntil("the followings again", () -> rowTexts(in(again, R.id.recyclerview)).size() == 3);
        click(in(again, R.id.img_back));
        click(in(loadedProfile(), R.id.txt_friends));
        ProfileUsersFragment friends = shown(ProfileUsersFragment.class);
        RecyclerView requests = in(friends, R.id.recyclerview_request);
        idleUntil("the friend request", () -> rowTexts(requests).size() == 1);
        assertEquals("1 friend requests", textIn(friends, R.id.txt_friendsRequestCount));
        clickRow(requests, cy.username, R.id.btn_confirm);
        // An accepted request stays in the list as a row labelled "Accepted", and the friends
        // panel stays visible.
        idleUntil("the request accepted", () -> rowTexts(requests).get(0).endsWith("Accepted"));
        assertTrue(me.friends.contains(cy.id));
        assertTrue(cy.friends.contains(me.id));
        assertFalse(me.friendRequests.contains(cy.id));
        assertEquals(View.VISIBLE, in(friends, R.id.linear_friendList).getVisibility());
    }
    @Test
    public void rejectAndAcceptRequestsThenSeeAFriendsFriends() {
        Store.User me = user("mina");
        Store.User ana = user("ana");
        Store.User bo = user("bo");
        Store.User pushy = user("pushy");
        Store.User kind = user("kind");
        // befriend writes both sides; ana is also friends with bo, so ana's friends list later
        // holds me and bo.
        befriend(me, ana);
        befriend(ana, bo);
        me.friendRequests.add(pushy.id);
        me.friendRequests.add(kind.id);

        ProfileSecondFragment profile = openOwnProfile(me);
        assertEquals("1", textIn(profile, R.id.txt_friends));
        // The friends count shows 1 as soon as the header loads, while the request badge may
        // arrive later, hence the wait for "2".
        idleUntil("the request badge", () -> textIn(profile, R.id.txt_friendsRequestCount).equals("2"));
        click(in(profile, R.id.txt_friends));
        ProfileUsersFragment friends = shown(ProfileUsersFragment.class);
        RecyclerView requests = in(friends, R.id.recyclerview_request);
        RecyclerView list = in(friends, R.id.recyclerview);
        idleUntil("the requests and friends", () -> rowTexts(requests).size() == 2 && rowTexts(list).size() == 1);
        assertEquals("2 friend requests", textIn(friends, R.id.txt_friendsRequestCount));
        // Friend rows carry no follow button label.
        assertFalse(rowTexts(list).get(0), rowTexts(list).get(0).contains("Follow"));

        clickRow(requests, pushy.username, R.id.btn_cancel);
        // The denied request keeps its place as the first row, so kind's row is still second when
        // it is accepted.
        idleUntil("denied", () -> rowTexts(requests).get(0).endsWith("Denied"));
        clickRow(requests, kind.username, R.id.btn_confirm);
        idleUntil("accepted", () -> rowTexts(requests).get(1).endsWith("Accepted"));
        // Set equality ignores order; the check is that me gained only kind besides ana, with
        // pushy left out.
        assertEquals(new java.util.LinkedHashSet<>(Arrays.asList(ana.id, kind.id)), me.friends);
        assertFalse(pushy.friends.contains(me.id));
        assertTrue(me.friendRequests.isEmpty());

        // clickId 0 clicks the row itself, which opens ana's profile; on another user's friends
        // screen the request panel is hidden.
        clickRow(list, ana.username, 0);
        click(in(loadedProfile(), R.id.txt_friends));
        ProfileUsersFragment anas = shown(ProfileUsersFragment.class);
        RecyclerView anasList = in(anas, R.id.recyclerview);
        idleUntil("ana's friends", () -> rowTexts(anasList).size() == 2);
        assertEquals(View.GONE, in(anas, R.id.linear_friendRequest).getVisibility());
        assertTrue(rowTexts(anasList).get(0).contains(me.username));
        assertTrue(rowTexts(anasList).get(1).contains(bo.username));
        assertFalse(String.join(",", rowTexts(anasList)).contains("Follow"));
        // Friends pages are requested 15 per page in ascending order.
        assertTrue(logged("GET /user/" + ana.username + "/friends?page=1&per_page=15&order=ASC -> 200"));
    }

    @Test
    public void everyFollowedTagComesInOneRowAndAFollowIsUndoneFromTheList() {
        Store.User me = user("mina");
        Store.User ana = user("ana");
        Store.User bo = user("bo");
        ProfileViewTest.follow(me, ana);
        ProfileViewTest.follow(me, bo);
        ProfileViewTest.follow(bo, ana);
        StringBuilder all = new StringBuilder();
        // 17 followed tags, each on one of ana's posts. all collects the expected row text, "#"
        // plus tag for each, with no separators.
        for (int i = 0; i < 17; i++) {
            String tag = unique("t" + i);
            post(ana, "Tagged " + i, tag);
            me.followedTags.add(store().tagId(tag));
            all.append('#').append(tag);
        }

        // Leaving at once, before the answers come (the server waits while the test holds its store), is harmless.
        ProfileSecondFragment profile = openOwnProfile(me);
        synchronized (store()) {
            click(in(profile, R.id.txt_followings));
            click(in((ProfileUsersFragment) content(), R.id.img_back));
        }
        // Gives the answers held back under the lock time to arrive after the followings screen
        // has already been left.
        settle(500);

        click(in(loadedProfile(), R.id.txt_followings));
        ProfileUsersFragment followings = shown(ProfileUsersFragment.class);
        RecyclerView list = in(followings, R.id.recyclerview);
        idleUntil("the followings", () -> rowTexts(list).size() == 3);
        // All 17 tags fit in the one row, because the tags request asks for per_page=17 rather
        // than the 15 used elsewhere.
        assertEquals("17 hashtags | " + all, rowTexts(list).get(0));
        assertTrue(logged("GET /tag/" + me.username + "/followed?page=1&per_page=17 -> 200"));

        clickRow(list, bo.username, R.id.btn_follow);
        // bo's row is third, after the tags row and ana. Tapping its "Following" button unfollows,
        // and the label turns to "Follow".
        idleUntil("bo unfollowed", () -> rowTexts(list).get(2).endsWith("Follow"));
        assertFalse(me.followings.contains(bo.id));
        assertFalse(bo.followers.contains(me.id));

        clickRow(list, ana.username, 0);
        click(in(loadedProfile(), R.id.txt_followers));
        ProfileUsersFragment anasFollowers = shown(ProfileUsersFragment.class);
        RecyclerView followers = in(anasFollowers, R.id.recyclerview);
        idleUntil("ana's followers", () -> rowTexts(followers).size() == 2);
        // ana's followers are me and bo. me's own row shows no follow label, and bo's shows
        // "Follow" because me no longer follows bo.
        assertFalse(rowTexts(followers).get(0), rowTexts(followers).get(0).contains("Follow"));
        assertTrue(rowTexts(followers).get(1), rowTexts(followers).get(1).endsWith("Follow"));
    }

    @Test
    public void aFollowTappedWhileTheNextPageLoadsKeepsThatPage() {
        // 31 followers: at 15 per page, pages 1 and 2 hold 30 rows and page 3 holds the last one.
        // Index 29 is the last fan on page 2.
        Store.User me = user("mina");
        java.util.List<Store.User> fans = new java.util.ArrayList<>();
        for (int i = 0; i < 31; i++) fans.add(user("fan"));
        for (Store.User fan : fans) ProfileViewTest.follow(fan, me);
        String tapped = fans.get(29).username;

        ProfileSecondFragment profile = openOwnProfile(me);
        click(in(profile, R.id.txt_followers));
        RecyclerView list = in(shown(ProfileUsersFragment.class), R.id.recyclerview);
        // The list asks for page 2 by itself as it fills, so 30 items means two pages have
        // arrived.
        idleUntil("two pages", () -> list.getAdapter().getItemCount() == 30);
        quiet();
        // Scrolling to position 29 makes the list ask for page 3, which the held lock keeps back
        // while the follow is tapped. Once the lock is released, the appended page must not undo
        // the row's "Following".
        synchronized (store()) { // page 3, asked for at the end of the list, waits while the last fan shown is followed
            list.scrollToPosition(29);
            clickRowNow(list, tapped);
        }
        idleUntil("page 3 and the follow", () -> list.getAdapter().getItemCount() == 31
                && rowTexts(list).stream().anyMatch(row -> row.contains(tapped) && row.endsWith("Following")));
        assertTrue(fans.get(29).followers.contains(me.id));
        assertTrue(logged("GET /user/" + me.username + "/followers?page=3&per_page=15&order=ASC -> 200"));
    }

    /** Taps the follow button of the row showing this text, without waiting for anything. */
    private static void clickRowNow(RecyclerView list, String text) {
        // Unlike clickRow, this neither waits for quiet nor idles, so the tap lands while the page
        // request is still pending. It throws if no visible row shows the text.
        for (View row : rows(list)) {
            if (texts(row).contains(text)) {
                row.findViewById(R.id.btn_follow).performClick();
                return;
            }
        }
        throw new AssertionError("no row showing " + text + " in " + rowTexts(list));
    }

    static void befriend(Store.User a, Store.User b) {
        // Friendship is written on both users, mirroring what the server keeps after an accepted
        // request.
        a.friends.add(b.id);
        b.friends.add(a.id);
    }

    /** A word unique to this run (tags are shared by all tests of the server). */
    static String unique(String word) {
        // Appends the first six characters of a random UUID with its dashes removed, so tag names
        // differ between runs on the shared server.
        return word + java.util.UUID.randomUUID().toString().replace("-", "").substring(0, 6);
    }
}
