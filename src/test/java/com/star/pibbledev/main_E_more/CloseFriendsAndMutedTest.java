/*
 * Robolectric tests for the close-friends list and the muted-accounts list. Friendships are set up
 * directly on the Store.User sets, while mutes go through the server API with call. The tests
 * compare the request log before and after a list opens to count page requests. They check rows,
 * the empty text and both users' server sets after each removal. The last test holds the server's
 * answer for the second page with latches, so it can unmute a row while that page is still
 * loading.
 */
package com.star.pibbledev.main_E_more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.star.pibbledev.R;
import com.star.pibbledev.main_D_profile.activity.ProfileFirstActivity;
import com.star.pibbledev.main_E_more.setting.A_closeFriend.SettingCloseFriendActivity;
import com.star.pibbledev.main_E_more.setting.E_account.SettingAccountHomeActivity;
import com.star.pibbledev.main_E_more.setting.E_account.mutedUser.SettingAccountMutedUsersActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import stubserver.Store;

import static org.robolectric.Shadows.shadowOf;

/** Close friends (end a friendship) and muted accounts (unmute). */
public class CloseFriendsAndMutedTest extends SettingsTestBase {

    /**
     * Both sides are linked because the tests later check that a cancelled friendship is removed
     * from each user's set.
     */
    private static void befriend(Store.User a, Store.User b) {
        a.friends.add(b.id);
        b.friends.add(a.id);
    }

    @Test
    public void endAFriendship() {
        String email = uniqueEmail("friends");
        Store.User me = store().createUser(email, store().uniqueUsername("friends"), PASSWORD);
        Store.User ann = someone("ann");
        Store.User ben = someone("ben");
        befriend(me, ann);
        befriend(me, ben);
        openSettingsAs(email);

        // Baseline count of friend-page requests, so the check after settling sees exactly one new
        // page asked for.
        long pages = count("GET /user/me/friends?page=");
        click(R.id.relative_closeFriend);
        follow(SettingCloseFriendActivity.class);
        awaitRow(R.id.recyclerview, ann.username);
        assertEquals(2, rows(R.id.recyclerview).size());
        assertEquals(View.GONE, view(R.id.txt_empty).getVisibility());
        // the one short page is all: no page past it is asked for (its answer would be taken for the next action's)
        settle(100);
        assertEquals(pages + 1, count("GET /user/me/friends?page="));

        // the avatar opens the friend's profile
        click(row(R.id.recyclerview, ben.username).findViewById(R.id.img_user));
        // Robolectric records the started profile intent without the test following it, so the
        // friends list stays on top.
        Intent profile = shadowOf(app).getNextStartedActivity();
        assertEquals(ProfileFirstActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(ben.username, profile.getStringExtra("username"));

        View annRow = row(R.id.recyclerview, ann.username);
        assertEquals(app.getString(R.string.close), textOf(annRow, R.id.txt_action));
        click(annRow.findViewById(R.id.txt_action));
        // Ending a friendship first asks for confirmation, naming the friend.
        assertTrue(dialogTexts().contains("Remove @" + ann.username + " from your friends?"));
        clickInDialog(app.getString(R.string.ok));
        // The cancel request is addressed by username, not by id.
        awaitLogged("POST /user/" + ann.username + "/friendship/cancel -> 200");
        idleUntil("the row gone", () -> rows(R.id.recyclerview).size() == 1);
        assertFalse(me.friends.contains(ann.id));
        assertFalse(ann.friends.contains(me.id));
        // Only the chosen friend is removed, and the other stays.
        assertTrue(me.friends.contains(ben.id));

        // the last one: the list is empty
        click(row(R.id.recyclerview, ben.username).findViewById(R.id.txt_action));
        // After the second confirmation the list has no rows left and shows its empty text.
        clickInDialog(app.getString(R.string.ok));
        idleUntil("the empty list", () -> view(R.id.txt_empty).getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.setting_no_friends), text(R.id.txt_empty));
        assertTrue(me.friends.isEmpty());
    }

    @Test
    public void cancellingTheDialogKeepsTheFriend() {
        String email = uniqueEmail("keepfriend");
        Store.User me = store().createUser(email, store().uniqueUsername("keepfriend"), PASSWORD);
        Store.User ann = someone("kept");
        befriend(me, ann);
        openSettingsAs(email);
        click(R.id.relative_closeFriend);
        follow(SettingCloseFriendActivity.class);

        click(awaitRow(R.id.recyclerview, ann.username).findViewById(R.id.txt_action));
        clickInDialog(app.getString(R.string.cancel));
        // Cancelling the dialog sends no request, so both sets keep the link.
        assertFalse(logged("/friendship/cancel"));
        assertTrue(me.friends.contains(ann.id));
        assertTrue(ann.friends.contains(me.id));
    }

    @Test
    public void unmuteAccounts() {
        String email = uniqueEmail("muter");
        Store.User me = store().createUser(email, store().uniqueUsername("muter"), PASSWORD);
        Store.User first = someone("noisy");
        Store.User second = someone("loud");
        // Each mute is a feed-settings call made as me, with muted set to true.
        call(me, "POST", "/user/" + first.id + "/feed/settings", "{\"options\":{\"muted\":true}}");
        call(me, "POST", "/user/" + second.id + "/feed/settings", "{\"options\":{\"muted\":true}}");
        openSettingsAs(email);
        click(R.id.relative_account);
        follow(SettingAccountHomeActivity.class);
        long pages = count("GET /user/muted-users?page=");
        click(R.id.relative_mutedAccounts);
        follow(SettingAccountMutedUsersActivity.class);

        awaitRow(R.id.recyclerview, first.username);
        // The short settle lets any extra page request appear before the count is checked.
        settle(100);
        assertEquals(pages + 1, count("GET /user/muted-users?page="));
        // newest first
        assertTrue(texts(rows(R.id.recyclerview).get(0)).contains(second.username));
        assertEquals(app.getString(R.string.unmute), textOf(rows(R.id.recyclerview).get(0), R.id.txt_action));

        click(row(R.id.recyclerview, first.username).findViewById(R.id.txt_action));
        // The server removal is awaited first; the row leaves the list after that.
        idleUntil("unmuted", () -> !me.muted.contains(first.id));
        idleUntil("the row gone", () -> rows(R.id.recyclerview).size() == 1);
        assertFalse(me.muted.contains(first.id));
        assertTrue(me.muted.contains(second.id));

        click(row(R.id.recyclerview, second.username).findViewById(R.id.txt_action));
        idleUntil("the empty list", () -> view(R.id.txt_empty).getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.setting_no_muted_accounts), text(R.id.txt_empty));
        assertTrue(me.muted.isEmpty());
    }

    @Test
    public void anUnmuteWhileTheNextPageLoadsKeepsThatPage() {
        String email = uniqueEmail("pagedmuter");
        Store.User me = store().createUser(email, store().uniqueUsername("pagedmuter"), PASSWORD);
        List<Store.User> muted = new ArrayList<>();
        // Sixteen muted users; the hold on the page=2 request and the wait below show that this
        // many makes the list ask for a second page.
        for (int i = 0; i < 16; i++) {
            muted.add(someone("quiet"));
            call(me, "POST", "/user/" + muted.get(i).id + "/feed/settings", "{\"options\":{\"muted\":true}}");
        }
        // The server holds the second page until a row has been unmuted.
        CountDownLatch release = new CountDownLatch(1);
        // held reaches zero once that request arrives; its answer is withheld until release is
        // counted down.
        CountDownLatch held = holdFirstAnswer("/user/muted-users\\?page=2&.*", release);
        openSettingsAs(email);
        click(R.id.relative_account);
        follow(SettingAccountHomeActivity.class);
        click(R.id.relative_mutedAccounts);
        follow(SettingAccountMutedUsersActivity.class);
        // muted.get(15) was muted last, so it is on the first page, which loads at once.
        awaitRow(R.id.recyclerview, muted.get(15).username);
        idleUntil("the second page asked for", () -> held.getCount() == 0);
        // The unmute happens while the page-2 answer is still held.
        click(row(R.id.recyclerview, muted.get(15).username).findViewById(R.id.txt_action));
        settle(100);
        // Only now is the second page answered, after the unmute has gone out.
        release.countDown();
        idleUntil("unmuted", () -> !me.muted.contains(muted.get(15).id));
        quiet();
        // 16 muted minus the one unmuted leaves 15 rows; the failure message lists the row texts.
        assertEquals(rowTexts(R.id.recyclerview).toString(), 15, rows(R.id.recyclerview).size());
        // The oldest mute, muted.get(0), is present, so the page that arrived late was kept.
        assertTrue(texts(view(R.id.recyclerview)).contains(muted.get(0).username));
        assertFalse(texts(view(R.id.recyclerview)).contains(muted.get(15).username));
    }
}
