/*
 * Exercises direct-message rooms end to end, with the signed-in app on one side and Device helpers
 * calling the stub server over HTTP as other users on the other. A test reaches a room either from
 * a feed author's profile menu or through the message list's personal tab. It waits with
 * awaitSocket before relying on pushed messages, then compares what the RecyclerView shows with
 * what ChatApi has stored. Two tests use holdFirstAnswer and a pair of latches to place a send in
 * the middle of a history load. Others check room isolation, the refusal of blank messages, access
 * rules, token refresh and paging by 15.
 */
package com.star.pibbledev.chatroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.star.pibbledev.R;
import com.star.pibbledev.chatroom.activity.ChatChatRoomActivity;
import com.star.pibbledev.chatroom.activity.ChatHomeActivity;
import com.star.pibbledev.services.global.Utility;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

import stubserver.ChatApi;
import stubserver.Json;
import stubserver.Store;

/** Send a direct message to a user and chat in a room (ChatChatRoomActivity with ChatListAdapter, socket.io). */
public class ChatRoomTest extends ChatTestBase {

    @Test
    public void messageAUserFromTheirProfile() {
        // The friend's post with one PNG puts them in the home feed, which is where feedRowOf
        // finds their avatar.
        Device friend = new Device("gardener");
        Store.Post post = store().newPost(friend.user, "media");
        post.caption = "My garden today";
        post.media.add(store().putMedia(friend.user, png(0x33aa55), "image/png", "garden.png"));
        Store.User me = store().createUser(uniqueEmail("dm"), store().uniqueUsername("dm"), PASSWORD);
        startSignedIn(me.email, PASSWORD);

        click(feedRowOf(friend.user).findViewById(R.id.img_user));
        idleUntil("the profile", () -> top().findViewById(R.id.img_more) != null
                && friend.user.username.equals(text(R.id.txt_title)));
        click(R.id.img_more);
        clickInDialog("Send message");
        follow(ChatChatRoomActivity.class);
        assertEquals(friend.user.username, text(R.id.txt_name));
        // The room the app created for Send message: lastRoom keeps the last NORMAL room, in
        // ChatApi.rooms order, that lists me as a member.
        ChatApi.Room room = lastRoom(me, ChatApi.NORMAL);
        assertTrue(room.members.containsKey(friend.user.id));
        // The friend's reply below arrives over socket.io, so the client must be connected first;
        // awaitSocket also records the count, so a later call waits for a new connection.
        awaitSocket();

        type(R.id.edt_message, "Lovely garden!");
        click(R.id.img_sendMessage);
        RecyclerView chat = view(R.id.recyclerview);
        idleUntil("my message", () -> texts(chat).contains("Lovely garden!"));
        // The room is new, so its first stored message is this one, addressed to the friend.
        assertEquals("Lovely garden!", room.messages.get(0).text());
        assertEquals(friend.user.id, room.messages.get(0).toId);

        // The friend answers from their phone: it comes over socket.io, with their name.
        friend.say(room.id, "Thanks, come and see it");
        idleUntil("the answer", () -> texts(chat).contains("Thanks, come and see it"));
        assertTrue(texts(rowOf(chat, "Thanks, come and see it")).contains(friend.user.username));
        assertEquals("my own message once, though the server pushes it back too", 1,
                texts(chat).stream().filter("Lovely garden!"::equals).count());

        // Asking again for a room with the same user gives the same room.
        assertEquals(room.id, friend.roomWith(me));
    }

    @Test
    public void aMessageSentWhileTheHistoryLoadsKeepsTheHistory() {
        Device friend = new Device("neighbor");
        store().newPost(friend.user, "media").media.add(store().putMedia(friend.user, png(0x3355aa), "image/png", "pond.png"));
        Store.User me = store().createUser(uniqueEmail("dm2"), store().uniqueUsername("dm2"), PASSWORD);
        friend.say(friend.roomWith(me), "Come and see the pond");
        startSignedIn(me.email, PASSWORD);

        click(feedRowOf(friend.user).findViewById(R.id.img_user));
        idleUntil("the profile", () -> top().findViewById(R.id.img_more) != null
                && friend.user.username.equals(text(R.id.txt_title)));
        click(R.id.img_more);
        // The server holds the history page until the message has been sent.
        CountDownLatch release = new CountDownLatch(1);
        // held reaches zero once the app's history request for the room has arrived; that answer
        // is then kept back until release is counted down.
        CountDownLatch held = holdFirstAnswer("/chat/room/\\d+", release);
        clickInDialog("Send message");
        follow(ChatChatRoomActivity.class);
        RecyclerView chat = view(R.id.recyclerview);
        // Waiting on held puts the send below at a moment when the history answer is still
        // pending.
        idleUntil("the history request", () -> held.getCount() == 0);
        type(R.id.edt_message, "On my way!");
        click(R.id.img_sendMessage);
        // Releasing only after the click makes the history answer land after the sent message, the
        // case in which the history must not be lost.
        release.countDown();
        idleUntil("my message", () -> texts(chat).contains("On my way!"));
        quiet();
        assertTrue(texts(chat).toString(), texts(chat).contains("Come and see the pond"));
    }

    @Test
    public void onlyThisRoomsMessagesAndNoBlankOnes() {
        Store.User me = store().createUser(uniqueEmail("rooms"), store().uniqueUsername("rooms"), PASSWORD);
        Device first = new Device("first");
        Device second = new Device("second");
        // Two rooms for me with different people, each with one message, so the second room has
        // messages that could leak into the first.
        int firstRoom = first.roomWith(me);
        first.say(firstRoom, "First hello");
        int secondRoom = second.roomWith(me);
        second.say(secondRoom, "Second hello");
        RecyclerView chat = openPersonalRoom(me, first.user);
        idleUntil("the room's message", () -> texts(chat).contains("First hello"));
        awaitSocket();

        // The other room's message goes first, so by the time this room's later message shows, it
        // has had the chance to arrive as well.
        second.say(secondRoom, "Not for this room");
        first.say(firstRoom, "For this room");
        idleUntil("this room's new message", () -> texts(chat).contains("For this room"));
        assertFalse(texts(chat).contains("Not for this room"));
        assertFalse(texts(chat).contains("Second hello"));

        // Typing and then clearing tests the empty state after an edit; the send button must be
        // disabled.
        type(R.id.edt_message, "x");
        type(R.id.edt_message, "");
        assertFalse("no sending without text", view(R.id.img_sendMessage).isEnabled());
        // Three spaces are not empty text, so the click reaches the server, whose refusal the app
        // shows in a dialog.
        type(R.id.edt_message, "   ");
        click(R.id.img_sendMessage);
        idleUntil("the server's refusal", () -> dialog() != null);
        assertTrue(dialogTexts().toString(), dialogTexts().contains("The message is empty."));
        // Still 2, "First hello" and "For this room": neither blank attempt was stored.
        assertEquals(2, ChatApi.room(store(), firstRoom).messages.size());

        // Outsiders neither read nor write the room; a room needs another, existing user.
        Device outsider = new Device("outsider");
        // An outsider gets 403 both for reading a page and for posting; asking for a room with
        // only oneself gives 400, and with an unknown user id 404.
        outsider.call("GET", "/chat/room/" + firstRoom + "?page=1&per_page=15", null, 403);
        outsider.call("POST", "/chat/text/message", Json.obj("room_id", firstRoom, "message", "hi"), 403);
        outsider.call("POST", "/chat/room", users(outsider.user.id), 400);
        outsider.call("POST", "/chat/room", users(987654), 404);
    }

    @Test
    public void aMessageSentAsTheTokenRunsOutIsSentAfterTheRefresh() {
        Store.User me = store().createUser(uniqueEmail("late"), store().uniqueUsername("late"), PASSWORD);
        Device friend = new Device("waiter");
        int room = friend.roomWith(me);
        friend.say(room, "Still coming?");
        RecyclerView chat = openPersonalRoom(me, friend.user);
        idleUntil("the room's message", () -> texts(chat).contains("Still coming?"));
        awaitSocket();
        quiet();

        type(R.id.edt_message, "On my way");
        Utility.getSavedPref(app).saveString("expires_in", "1"); // time passed: the access token ran out
        click(R.id.img_sendMessage);
        idleUntil("my message", () -> texts(chat).contains("On my way"));
        // Index 1 because index 0 is the friend's "Still coming?"; the message went through
        // despite the expired token.
        assertEquals("On my way", ChatApi.room(store(), room).messages.get(1).text());
    }

    @Test
    public void olderMessagesLoadAtTheTop() {
        Store.User me = store().createUser(uniqueEmail("older"), store().uniqueUsername("older"), PASSWORD);
        Device friend = new Device("talker");
        int room = friend.roomWith(me);
        // 17 messages, two more than a page of 15: the newest page holds 03 to 17, and page 2
        // holds 01 and 02.
        for (int i = 1; i <= 17; i++) friend.say(room, String.format(Locale.ROOT, "Message %02d", i));
        RecyclerView chat = openPersonalRoom(me, friend.user);
        // 15 is the per_page the app asks for, so the newest page fills it exactly.
        idleUntil("the newest page", () -> adapterCount(chat) == 15);
        assertEquals("Message 17", lastText(chat));

        chat.scrollToPosition(0);
        idle();
        assertTrue(texts(chat).contains("Message 03"));
        assertFalse(texts(chat).contains("Message 02"));
        // A pull down from the top requests page 2, which adds the two oldest messages: 15 + 2 =
        // 17.
        drag(chat);
        idleUntil("the older page", () -> adapterCount(chat) == 17);
        chat.scrollToPosition(0);
        idle();
        assertTrue(texts(chat).toString(), texts(chat).contains("Message 01"));
        // Log lines have the form "METHOD path -> status"; this one shows the second page was
        // fetched with the same page size.
        assertTrue(server.log().stream().anyMatch(l -> l.contains("GET /chat/room/" + room + "?page=2&per_page=15 -> 200")));
    }

    // ---- helpers

    /** The home feed's row of a post by this user (the newest post comes first). */
    private View feedRowOf(Store.User author) {
        ListView feed = view(R.id.list_post);
        // The feed shows names passed through Utility.getUpperCaseString, so the match applies the
        // same transform.
        String shown = com.star.pibbledev.services.global.Utility.getUpperCaseString(author.username);
        // A one-element array lets the lambda set the row; the scan keeps the last visible child
        // that matches.
        View[] row = new View[1];
        idleUntil("the author's post", () -> {
            for (int i = 0; i < feed.getChildCount(); i++) {
                TextView name = feed.getChildAt(i).findViewById(R.id.txt_username);
                if (name != null && shown.contentEquals(name.getText())) row[0] = feed.getChildAt(i);
            }
            return row[0] != null;
        });
        return row[0];
    }

    /** Opens the message list from the home feed, its personal tab, and the room with this user. */
    private RecyclerView openPersonalRoom(Store.User me, Store.User other) {
        startSignedIn(me.email, PASSWORD);
        click(R.id.relative_message);
        follow(ChatHomeActivity.class);
        RecyclerView list = view(R.id.recyclerview);
        // Tab 1 of 3: tapTab aims at x = width × 1.5 / 3, the middle of the strip.
        tapTab(view(R.id.tab_bar), 1, 3);
        idleUntil("the room", () -> texts(list).contains(other.username));
        clickText(list, other.username);
        follow(ChatChatRoomActivity.class);
        // This is the recyclerview of the chat room now on top, not the one of the list.
        return view(R.id.recyclerview);
    }

    private static int adapterCount(RecyclerView list) {
        // 0 while no adapter is set, so waits on the count can poll before the screen is bound.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    private String lastText(RecyclerView list) {
        // Scrolling first gets the last row laid out; findViewByPosition returns null for a
        // position that has no view.
        list.scrollToPosition(adapterCount(list) - 1);
        idle();
        View last = list.getLayoutManager().findViewByPosition(adapterCount(list) - 1);
        assertNotNull(last);
        return ((TextView) last.findViewById(R.id.txt_message)).getText().toString();
    }

    /** A finger pulling the list down from its top. */
    private void drag(RecyclerView list) {
        // Starts a quarter of the way down and moves 40 px every 20 ms, five times, then lifts 200
        // px below the start at 120 ms.
        float x = list.getWidth() / 2f;
        float y = list.getHeight() / 4f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20L * i, MotionEvent.ACTION_MOVE, x, y + 40 * i, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + 200, 0));
        idle();
    }

    private static JSONObject users(int userId) {
        // Body {"users": [userId]}, the shape POST /chat/room takes.
        return new JSONObject(Collections.singletonMap("users", new org.json.JSONArray().put(userId)));
    }
}
