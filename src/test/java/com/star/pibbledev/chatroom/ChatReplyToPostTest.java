/*
 * Drives the app against the stub server from the AI tab into the Message Summarizer room, asks a
 * question, turns the answer into a picture and then publishes that picture as a post. The checks
 * run in order: first the chat rows, then the post editor's views, then the server's store. In the
 * store, the post's only media item must be the very object that the chat's media message points
 * to. This class extends CreateTestBase rather than ChatTestBase, so it reaches the shared static
 * row helpers through ChatbotTest.
 */
package com.star.pibbledev.chatroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.star.pibbledev.R;
import com.star.pibbledev.chatroom.activity.ChatChatbotRoomActivity;
import com.star.pibbledev.main_C_add.CreateTestBase;
import com.star.pibbledev.main_C_add.createPost.postMedia.CreatePostDetailActivity;

import org.junit.Test;

import stubserver.ChatApi;
import stubserver.Store;

/** An AI chat reply (here the picture the AI made of its answer) becomes a post. */
public class ChatReplyToPostTest extends CreateTestBase {

    @Test
    public void theAiPictureOfAnAnswerIsPostedWithItsOwnMedia() {
        String email = uniqueEmail("aipost");
        startSignedIn(email, PASSWORD);
        Store.User me = store().userByEmail(email);

        click(R.id.img_tab_ai);
        RecyclerView prompts = view(R.id.recyclerview);
        waitFor("the prompts", () -> texts(prompts).contains("Message Summarizer"));
        ChatbotTest.clickText(prompts, "Message Summarizer");
        follow(ChatChatbotRoomActivity.class);
        RecyclerView list = view(R.id.recyclerview);
        waitFor("the greeting", () -> texts(list).stream().anyMatch(t -> t.startsWith("Hi, I am Message Summarizer.")));
        // The answer comes back over the socket, so the test waits until the server counts at
        // least one connection for this user before sending.
        waitFor("the socket", () -> server.chat().connections(me.id) > 0);

        type(R.id.edt_message, "Lanterns float over the river at night.");
        click(R.id.img_sendMessage);
        // The expected text describes the sentence typed above: 7 words and 1 sentence, with
        // "Lanterns" (8 letters) the longest word.
        String answer = "You wrote 7 words in 1 sentence. Key words: lanterns, float, over. Longest word: \"Lanterns\".";
        waitFor("the answer", () -> texts(list).contains(answer));
        click(ChatbotTest.rowOf(list, answer).findViewById(R.id.txt_makeImage));
        waitFor("the picture", () -> ChatbotTest.shownImages(list) == 1);
        // Keeps the last child whose photo view is visible; the wait above saw exactly one such
        // row.
        View pictureRow = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            View photo = list.getChildAt(i).findViewById(R.id.img_photo);
            if (photo != null && photo.getVisibility() == View.VISIBLE) pictureRow = list.getChildAt(i);
        }
        assertNotNull(pictureRow);
        TextView makePost = pictureRow.findViewById(R.id.txt_makePost);
        assertEquals(View.VISIBLE, makePost.getVisibility());
        click(makePost);

        follow(CreatePostDetailActivity.class);
        // The editor opens with linear_created shown and its recyclerview hidden, which is how the
        // test tells that it received the chat picture.
        assertEquals(View.VISIBLE, view(R.id.linear_created).getVisibility());
        assertEquals(View.GONE, view(R.id.recyclerview).getVisibility());
        type(R.id.edt_des, "Lanterns by the AI");
        publish(R.id.linear_next);

        feedAfterPosting("Lanterns by the AI");
        // Looks through this user's chatbot rooms for a media message; if there are several, the
        // last one wins.
        ChatApi.Message image = null;
        for (ChatApi.Room room : ChatApi.rooms(store()).values()) {
            if (room.type.equals(ChatApi.CHATBOT) && room.members.containsKey(me.id)) {
                for (ChatApi.Message message : room.messages) if (message.type.equals("media")) image = message;
            }
        }
        assertNotNull(image);
        Store.Post post = newestPostOf(me);
        assertEquals("media", post.type);
        assertEquals("DT_MEDIA", post.datatype);
        assertEquals(1, post.media.size());
        // assertSame rather than assertEquals: the post must hold the stored Media found by the
        // chat message's uuid, not a copy of it.
        assertSame(store().mediaByUuid(image.body.optString("uuid")), post.media.get(0));
        assertTrue(post.media.get(0).mimetype.startsWith("image/"));
    }
}
