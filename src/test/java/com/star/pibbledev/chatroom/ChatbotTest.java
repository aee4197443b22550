/*
 * Covers the AI chat: the prompts listed on the AI tab, a prompt room in ChatChatbotRoomActivity,
 * a streamed answer, an image made from it, and the records the server keeps in ChatApi. Each test
 * signs in a new user, so the chatbot rooms it inspects belong to that user alone. awaitSocket
 * comes before any send whose reply arrives over socket.io. Expected answers are exact strings
 * derived from the question, so any change in the stub's wording fails them. The token and history
 * tests repeat the patterns of the direct-message tests on the /openai/room path.
 */
package com.star.pibbledev.chatroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.star.pibbledev.R;
import com.star.pibbledev.chatroom.activity.ChatChatbotRoomActivity;
import com.star.pibbledev.services.global.Utility;

import org.junit.Test;

import java.util.concurrent.CountDownLatch;

import stubserver.ChatApi;
import stubserver.Store;

/** Chat with the AI from the AI tab (ChatPromptChatFragment, ChatChatbotRoomActivity). */
public class ChatbotTest extends ChatTestBase {

    @Test
    public void askTheSummarizerAndMakeAnImageOfItsAnswer() {
        String email = uniqueEmail("ai");
        startSignedIn(email, PASSWORD);
        Store.User me = store().userByEmail(email);

        click(R.id.img_tab_ai);
        RecyclerView prompts = view(R.id.recyclerview);
        // The first tab holds the hot prompts: Word Explainer and Message Summarizer appear there,
        // Task Planner does not.
        idleUntil("the hot prompts", () -> texts(prompts).contains("Word Explainer"));
        assertTrue(texts(prompts).contains("Message Summarizer"));
        assertFalse("not a hot prompt", texts(prompts).contains("Task Planner"));
        assertEquals("the summarizer's banner", View.VISIBLE, view(R.id.linear_banner).getVisibility());

        clickText(prompts, "Message Summarizer");
        follow(ChatChatbotRoomActivity.class);
        assertEquals("Message Summarizer", text(R.id.txt_name));
        RecyclerView list = view(R.id.recyclerview);
        idleUntil("the greeting", () -> texts(list).stream().anyMatch(t -> t.startsWith("Hi, I am Message Summarizer.")));
        awaitSocket();

        // Apples, trees and need each appear twice, and "Apples" is the longest word at 6 letters;
        // the question has 11 words in 2 sentences, as the expected answer says.
        String question = "Apples grow on trees. Trees need water and apples need sun!";
        type(R.id.edt_message, question);
        click(R.id.img_sendMessage);

        // The answer is streamed word by word over socket.io and assembled in one bubble.
        String answer = "You wrote 11 words in 2 sentences. Key words: apples, trees, need. Longest word: \"Apples\".";
        idleUntil("the streamed answer", () -> texts(list).contains(answer));
        assertTrue(texts(list).contains(question));
        // Three stored messages: the greeting at 0, the question at 1, and the answer at 2 with
        // type openai.
        ChatApi.Room room = lastRoom(me, ChatApi.CHATBOT);
        assertEquals(3, room.messages.size());
        assertEquals(question, room.messages.get(1).text());
        assertEquals("openai", room.messages.get(2).type);
        assertEquals(answer, room.messages.get(2).text());

        // 501: an image made from the answer's words comes over socket.io as a media message.
        TextView makeImage = rowOf(list, answer).findViewById(R.id.txt_makeImage);
        assertEquals(View.VISIBLE, makeImage.getVisibility());
        click(makeImage);
        // Four messages once the image arrives; shownImages counts the rows whose img_photo is
        // visible.
        idleUntil("the image", () -> room.messages.size() == 4 && shownImages(list) == 1);
        ChatApi.Message image = room.messages.get(3);
        assertEquals("media", image.type);
        String url = image.body.optString("url");
        // The media key is the URL's last path segment, so a URL ending in /x gives x.
        Store.Media media = store().media(url.substring(url.lastIndexOf('/') + 1));
        assertEquals("image/png", media.mimetype);
        assertEquals(256, media.width);
        assertFalse("one image per message", makeImage.isEnabled());
    }

    @Test
    public void aOneRoomPromptKeepsItsRoomAndHistory() {
        String email = uniqueEmail("ai1");
        startSignedIn(email, PASSWORD);
        Store.User me = store().userByEmail(email);

        click(R.id.img_tab_ai);
        RecyclerView prompts = view(R.id.recyclerview);
        idleUntil("the hot prompts", () -> texts(prompts).contains("Word Explainer"));
        // Only log lines after this index count, so a category fetch made earlier cannot satisfy
        // the wait.
        int logged = server.log().size();
        // Tab 1 of 5 loads the learning category; the wait needs its 200 and a list that shows
        // Word Explainer but no longer Message Summarizer.
        tapTab(view(R.id.tab_bar), 1, 5);
        idleUntil("the learning prompts", () -> server.log().subList(logged, server.log().size()).stream()
                .anyMatch(l -> l.contains("/openai/prompts?category=learning -> 200"))
                && texts(prompts).contains("Word Explainer") && !texts(prompts).contains("Message Summarizer"));

        clickText(prompts, "Word Explainer");
        follow(ChatChatbotRoomActivity.class);
        RecyclerView list = view(R.id.recyclerview);
        idleUntil("the greeting", () -> texts(list).stream().anyMatch(t -> t.startsWith("Hi, I am Word Explainer.")));
        awaitSocket();
        type(R.id.edt_message, "What does lantern mean, and harbor?");
        click(R.id.img_sendMessage);
        // "lantern" has 7 letters with vowels a and e, "harbor" has 6 with a and o: 2 vowels each.
        String answer = "You asked about 2 words. \"lantern\" has 7 letters and 2 vowels, starting with \"l\"."
                + " \"harbor\" has 6 letters and 2 vowels, starting with \"h\".";
        idleUntil("the answer", () -> texts(list).contains(answer));
        assertEquals("this prompt makes no images", View.GONE,
                rowOf(list, answer).findViewById(R.id.txt_makeImage).getVisibility());
        ChatApi.Room room = lastRoom(me, ChatApi.CHATBOT);

        // Going back and picking the same prompt must reopen the existing room and load its
        // history, not start a new room.
        back();
        idleUntil("the list again", () -> texts(prompts).contains("Word Explainer"));
        clickText(prompts, "Word Explainer");
        follow(ChatChatbotRoomActivity.class);
        RecyclerView again = view(R.id.recyclerview);
        idleUntil("the history", () -> texts(again).contains(answer));
        assertTrue(texts(again).contains("What does lantern mean, and harbor?"));
        assertEquals("the same room", room, lastRoom(me, ChatApi.CHATBOT));
        // Exactly one room of any type lists this user, so no second chatbot room was made.
        assertEquals(1, ChatApi.rooms(store()).values().stream()
                .filter(r -> r.members.containsKey(me.id)).count());
    }

    @Test
    public void aMessageSentAsTheTokenRunsOutIsSentAfterTheRefresh() {
        Store.User me = openSummarizer("ai3");
        quiet();

        type(R.id.edt_message, "Apples grow on trees.");
        Utility.getSavedPref(app).saveString("expires_in", "1"); // time passed: the access token ran out
        click(R.id.img_sendMessage);
        // The send triggers a refresh that rewrites expires_in; a value other than "1" shows the
        // refresh has run.
        idleUntil("the refresh", () -> !Utility.getReadPref(app).getStringValue("expires_in").equals("1"));
        quiet();
        ChatApi.Room room = lastRoom(me, ChatApi.CHATBOT);
        // Index 0 is the greeting, so the sent message sits at index 1.
        assertTrue("the message was sent", room.messages.size() > 1);
        assertEquals("Apples grow on trees.", room.messages.get(1).text());
    }

    @Test
    public void emptyAndBlankMessagesAreNotSent() {
        Store.User me = openSummarizer("ai2");

        type(R.id.edt_message, "x");
        type(R.id.edt_message, "");
        assertFalse("no sending without text", view(R.id.img_sendMessage).isEnabled());

        // Spaces get past the button check, but the server refuses them and nothing is stored.
        type(R.id.edt_message, "   ");
        click(R.id.img_sendMessage);
        idleUntil("the server's refusal", () -> dialog() != null);
        assertTrue(dialogTexts().toString(), dialogTexts().contains("The message is empty."));
        assertEquals("only the greeting", 1, lastRoom(me, ChatApi.CHATBOT).messages.size());
    }

    @Test
    public void aMessageSentWhileTheHistoryLoadsKeepsTheHistory() {
        startSignedIn(uniqueEmail("ai4"), PASSWORD);
        click(R.id.img_tab_ai);
        RecyclerView prompts = view(R.id.recyclerview);
        idleUntil("the hot prompts", () -> texts(prompts).contains("Message Summarizer"));
        // The server holds the history page until the message has been sent.
        CountDownLatch release = new CountDownLatch(1);
        // The same latch pattern as for personal rooms, on the chatbot room's history path.
        CountDownLatch held = holdFirstAnswer("/openai/room/\\d+", release);
        clickText(prompts, "Message Summarizer");
        follow(ChatChatbotRoomActivity.class);
        RecyclerView list = view(R.id.recyclerview);
        idleUntil("the history request", () -> held.getCount() == 0);

        type(R.id.edt_message, "Apples grow on trees.");
        click(R.id.img_sendMessage);
        release.countDown();
        idleUntil("the message", () -> texts(list).contains("Apples grow on trees."));
        quiet();
        // The greeting comes with the history page, and it must survive the message sent while
        // that page was held.
        assertTrue(texts(list).toString(), texts(list).stream().anyMatch(t -> t.startsWith("Hi, I am Message Summarizer.")));
    }

    /** Signs a new user in and opens the Message Summarizer room from the AI tab. */
    private Store.User openSummarizer(String prefix) {
        String email = uniqueEmail(prefix);
        startSignedIn(email, PASSWORD);
        click(R.id.img_tab_ai);
        RecyclerView prompts = view(R.id.recyclerview);
        idleUntil("the hot prompts", () -> texts(prompts).contains("Message Summarizer"));
        clickText(prompts, "Message Summarizer");
        follow(ChatChatbotRoomActivity.class);
        // Waits for the socket so that callers can send at once.
        awaitSocket();
        // Looked up only after sign-in: no test here creates the account itself, so it exists once
        // startSignedIn has run with a new email.
        return store().userByEmail(email);
    }
}
