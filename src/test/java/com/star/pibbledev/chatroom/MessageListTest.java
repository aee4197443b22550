/*
 * Drives ChatHomeActivity's tabs from data seeded on the server: AI rooms on the first tab,
 * personal rooms on tab 1 and digital-goods posts on tab 2. The data is seeded through Device
 * calls, made either as the user (myPhone) or as other users. The app is then opened with
 * openList, and its rows are compared with ChatApi state: unread badges, titles, and the mute and
 * leave flags. Buttons are found by id inside the row rowOf returns, and each action waits with
 * idleUntil on the store and on the row text together.
 */
package com.star.pibbledev.chatroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.star.pibbledev.R;
import com.star.pibbledev.chatroom.activity.ChatChatRoomActivity;
import com.star.pibbledev.chatroom.activity.ChatChatbotRoomActivity;
import com.star.pibbledev.chatroom.activity.ChatDigitalGoodsListActivity;
import com.star.pibbledev.chatroom.activity.ChatHomeActivity;
import com.star.pibbledev.chatroom.activity.ChatPromptActivity;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Collections;

import stubserver.ChatApi;
import stubserver.Json;
import stubserver.Store;

/** The message list (ChatHomeActivity hosting ChatHomeFragment): tabs, rename, mute, leave, new chat, goods. */
public class MessageListTest extends ChatTestBase {

    @Test
    public void openTheListAndReadAPersonalRoom() {
        Store.User me = store().createUser(uniqueEmail("list"), store().uniqueUsername("list"), PASSWORD);
        Device myPhone = new Device(me);
        // Prompt 1 is Message Summarizer and prompt 3 is Task Planner, as the row names and the
        // promptId check in startANewAiChatFromTheList show.
        myPhone.call("POST", "/openai/room", prompt(1), 200);
        myPhone.call("POST", "/openai/room", prompt(3), 200);
        Device friend = new Device("friend");
        int room = friend.roomWith(me);
        // Two unread messages from the friend: the row shows the latest one and a badge of 2.
        friend.say(room, "Hello from the other side");
        friend.say(room, "Are you there?");

        startSignedIn(me.email, PASSWORD);
        click(R.id.relative_message);
        follow(ChatHomeActivity.class);
        RecyclerView list = view(R.id.recyclerview);
        idleUntil("the AI rooms", () -> texts(list).contains("Task Planner") && texts(list).contains("Message Summarizer"));

        tapTab(view(R.id.tab_bar), 1, 3);
        idleUntil("the personal rooms", () -> texts(list).contains(friend.user.username));
        View row = rowOf(list, friend.user.username);
        assertTrue(texts(row).contains("Are you there?"));
        assertEquals("2", ((TextView) row.findViewById(R.id.txt_badgeNum)).getText().toString());

        clickText(list, friend.user.username);
        follow(ChatChatRoomActivity.class);
        assertEquals(friend.user.username, text(R.id.txt_name));
        RecyclerView chat = view(R.id.recyclerview);
        idleUntil("the messages", () -> texts(chat).contains("Are you there?"));
        assertTrue(texts(chat).contains("Hello from the other side"));
        // Opening the room marks both messages read on the server.
        assertEquals(0, ChatApi.room(store(), room).unread(me.id));

        back();
        top(ChatHomeActivity.class);
        idleUntil("the list again", () -> texts(list).contains(friend.user.username));
        // With nothing unread, the badge is hidden rather than showing 0.
        assertEquals("read", View.GONE, rowOf(list, friend.user.username).findViewById(R.id.txt_badgeNum).getVisibility());
    }

    @Test
    public void theAiTabShowsThePromotedPrompts() {
        Store.User me = store().createUser(uniqueEmail("promo"), store().uniqueUsername("promo"), PASSWORD);
        new Device(me).call("POST", "/openai/room", prompt(3), 200);
        openList(me);
        RecyclerView list = view(R.id.recyclerview);
        idleUntil("the banner", () -> view(R.id.linear_banner).getVisibility() == View.VISIBLE);
        idleUntil("the AI room", () -> texts(list).contains("Task Planner"));
    }

    @Test
    public void renameAnAiRoom() {
        Store.User me = store().createUser(uniqueEmail("rename"), store().uniqueUsername("rename"), PASSWORD);
        Device myPhone = new Device(me);
        // The new room's id from the response, used to read the title back from the store.
        int planner = myPhone.call("POST", "/openai/room", prompt(3), 200).optJSONObject("room").optInt("id");
        myPhone.call("POST", "/openai/room", prompt(1), 200);
        ChatHomeActivity home = openList(me);
        RecyclerView list = view(R.id.recyclerview);
        idleUntil("the AI rooms", () -> texts(list).contains("Task Planner") && texts(list).contains("Message Summarizer"));

        click(rowOf(list, "Task Planner").findViewById(R.id.txt_editroomname));
        assertTrue(dialogTexts().toString(), dialogTexts().stream().anyMatch(t -> t.endsWith("Task Planner")));
        TextView name = dialog().findViewById(R.id.edt_name);
        // The same name is refused with msg_same_roomname and an empty name with
        // msg_edit_roomname, and in both cases the stored title stays "Task Planner".
        name.setText("Task Planner");
        click(dialog().findViewById(R.id.btn_rename));
        assertEquals(home.getString(R.string.msg_same_roomname), lastToast());
        name.setText("");
        click(dialog().findViewById(R.id.btn_rename));
        assertEquals(home.getString(R.string.msg_edit_roomname), lastToast());
        assertEquals("Task Planner", ChatApi.room(store(), planner).title);

        name.setText("Groceries");
        click(dialog().findViewById(R.id.btn_rename));
        idleUntil("the new name", () -> texts(list).contains("Groceries"));
        assertEquals("Groceries", ChatApi.room(store(), planner).title);
        // The other AI room keeps its name.
        assertTrue(texts(list).contains("Message Summarizer"));
    }

    @Test
    public void muteUnmuteAndLeavePersonalRooms() {
        Store.User me = store().createUser(uniqueEmail("mute"), store().uniqueUsername("mute"), PASSWORD);
        Device first = new Device("first");
        Device second = new Device("second");
        int firstRoom = first.roomWith(me);
        first.say(firstRoom, "From the first");
        int secondRoom = second.roomWith(me);
        second.say(secondRoom, "From the second");
        openList(me);
        RecyclerView list = view(R.id.recyclerview);
        tapTab(view(R.id.tab_bar), 1, 3);
        idleUntil("two rooms", () -> texts(list).contains(first.user.username) && texts(list).contains(second.user.username));
        quiet(); // the list's last page has come: its rows stay where they are

        // Each tap toggles the stored muted flag for me and the row's label between Mute and
        // Unmute; each wait checks both.
        click(rowOf(list, first.user.username).findViewById(R.id.txt_mute));
        idleUntil("muted", () -> ChatApi.room(store(), firstRoom).member(me.id).muted
                && "Unmute".contentEquals(((TextView) rowOf(list, first.user.username).findViewById(R.id.txt_mute)).getText()));
        click(rowOf(list, first.user.username).findViewById(R.id.txt_mute));
        idleUntil("unmuted", () -> !ChatApi.room(store(), firstRoom).member(me.id).muted
                && "Mute".contentEquals(((TextView) rowOf(list, first.user.username).findViewById(R.id.txt_mute)).getText()));

        // Leaving asks for confirmation; OK sets left for me only, and the other member stays in
        // the room.
        click(rowOf(list, second.user.username).findViewById(R.id.txt_leave));
        assertTrue(dialogTexts().toString(), dialogTexts().contains("Do you want to leave this chat room?"));
        clickInDialog("OK");
        idleUntil("the room gone", () -> !texts(list).contains(second.user.username) && texts(list).contains(first.user.username));
        assertTrue(ChatApi.room(store(), secondRoom).member(me.id).left);
        assertFalse(ChatApi.room(store(), secondRoom).member(second.user.id).left);
        // Who left gets no more messages in that room, and sends none.
        myPhoneSays(me, secondRoom, 403);
    }

    @Test
    public void startANewAiChatFromTheList() {
        Store.User me = store().createUser(uniqueEmail("new"), store().uniqueUsername("new"), PASSWORD);
        openList(me);
        click(R.id.img_addchat);
        follow(ChatPromptActivity.class);
        assertEquals("no way back to the list from here", View.GONE, view(R.id.img_messageroom).getVisibility());
        RecyclerView prompts = view(R.id.recyclerview);
        idleUntil("the prompts", () -> texts(prompts).contains("Message Summarizer"));
        clickText(prompts, "Message Summarizer");
        follow(ChatChatbotRoomActivity.class);
        assertEquals("Message Summarizer", text(R.id.txt_name));
        // promptId 1 ties the new chatbot room to Message Summarizer.
        assertEquals(1, lastRoom(me, ChatApi.CHATBOT).promptId);
    }

    @Test
    public void aSellerSeesTheBuyersOfTheirGoods() {
        Store.User seller = store().createUser(uniqueEmail("seller"), store().uniqueUsername("seller"), PASSWORD);
        // A DIGITAL_GOODS post with a commerce name and price; the goods tab lists it under that
        // name.
        Store.Post goods = store().newPost(seller, ChatApi.DIGITAL_GOODS);
        Json.put(goods.extra, "commerce", Json.obj("name", "Sunset photo pack", "price", 30));
        Device buyer1 = new Device("buyer1");
        Device buyer2 = new Device("buyer2");
        for (Device buyer : new Device[]{buyer1, buyer2}) {
            // Each buyer opens a room of their own for the post, and the answer carries the post's
            // id.
            JSONObject room = buyer.call("POST", "/chat/digital_goods_room", postId(goods), 200).optJSONObject("room");
            assertEquals(goods.id, room.optJSONObject("post").optInt("id"));
            buyer.say(room.optInt("id"), "Is it still for sale? " + buyer.user.username);
        }
        assertEquals("one room per buyer", 2, ChatApi.rooms(store()).values().stream().filter(r -> r.postId == goods.id).count());
        // The seller cannot open a goods room for their own post and gets 400.
        new Device(seller).call("POST", "/chat/digital_goods_room", postId(goods), 400);

        openList(seller);
        RecyclerView list = view(R.id.recyclerview);
        // Tab 2 of 3 is goods; tapTab hits x = width × 2.5 / 3.
        tapTab(view(R.id.tab_bar), 2, 3);
        idleUntil("the goods", () -> texts(list).contains("Sunset photo pack"));
        // txt_members counts the two buyers' rooms.
        assertEquals("2", ((TextView) rowOf(list, "Sunset photo pack").findViewById(R.id.txt_members)).getText().toString());

        clickText(list, "Sunset photo pack");
        follow(ChatDigitalGoodsListActivity.class);
        assertEquals("Sunset photo pack", text(R.id.txt_title));
        RecyclerView buyers = view(R.id.recyclerview);
        idleUntil("the buyers", () -> texts(buyers).contains(buyer1.user.username) && texts(buyers).contains(buyer2.user.username));

        clickText(buyers, buyer2.user.username);
        follow(ChatChatRoomActivity.class);
        RecyclerView chat = view(R.id.recyclerview);
        idleUntil("the buyer's message", () -> texts(chat).contains("Is it still for sale? " + buyer2.user.username));
        // Only buyer2's room is open, so buyer1's message must not show.
        assertFalse(texts(chat).contains("Is it still for sale? " + buyer1.user.username));
    }

    // ---- helpers

    private ChatHomeActivity openList(Store.User me) {
        startSignedIn(me.email, PASSWORD);
        click(R.id.relative_message);
        // follow returns the activity, which renameAnAiRoom uses for getString.
        return follow(ChatHomeActivity.class);
    }

    private void myPhoneSays(Store.User me, int roomId, int status) {
        JSONObject body = Json.obj("room_id", roomId, "message", "still here?");
        // A new Device signs me in again, so the status reflects the room's rules and not the
        // app's session.
        new Device(me).call("POST", "/chat/text/message", body, status);
    }

    private static JSONObject prompt(int id) {
        // Body {"prompt_id": id} for POST /openai/room.
        return new JSONObject(Collections.singletonMap("prompt_id", id));
    }

    private static JSONObject postId(Store.Post post) {
        // Body {"post_id": id} for POST /chat/digital_goods_room.
        return new JSONObject(Collections.singletonMap("post_id", post.id));
    }
}
