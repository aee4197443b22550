/*
 * Drives the post editor's AI tag bot against the stub server, from opening the chat to publishing
 * the post. Another user's posts are seeded so the chosen tag has related tags. The test then
 * picks a tag through the tag picker, checks the caption suggestion and the tag answer, and sees a
 * blank question refused. It finishes by adding the suggestion to the caption and checking the
 * published post's caption and tags. Two private helpers fake a touch on a view and find the chat
 * row that shows a given text.
 */
package com.star.pibbledev.chatroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.star.pibbledev.R;
import com.star.pibbledev.main_C_add.CreateTestBase;
import com.star.pibbledev.main_C_add.createPost.postMedia.CreatePostDetailActivity;
import com.star.pibbledev.main_C_add.createPost.tags.CreatePostTagActivity;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stubserver.Store;

/** The AI tag bot inside the post editor (ChatTagbotFragment). */
public class TagbotTest extends CreateTestBase {

    @Test
    public void theTagBotSuggestsACaptionAndTagsFromTheChosenTag() {
        // Takes characters 1 through 8 of a fresh uniqueEmail and turns every character outside
        // a-z into 'q', so the three tag names share a per-run suffix of lowercase letters only.
        String s = uniqueEmail("").substring(1, 9).replaceAll("[^a-z]", "q");
        String dusk = "dusk" + s, waves = "waves" + s, sand = "sand" + s;
        Store.User other = store().createUser(uniqueEmail("shore"), store().uniqueUsername("shore"), PASSWORD);
        // Dusk appears with waves in both seeded posts and with sand in only one; the expected
        // "Related tags: #waves #sand" order matches those counts.
        store().newPost(other, "media").tags.addAll(Arrays.asList(dusk, waves));
        store().newPost(other, "media").tags.addAll(Arrays.asList(waves, dusk, sand));
        String email = uniqueEmail("tagbot");
        startSignedIn(email, PASSWORD);
        Store.User me = store().userByEmail(email);

        addPostFromProfile(R.string.type_text);
        follow(CreatePostDetailActivity.class);
        View holder = view(R.id.llTagFrHolder);
        // The chat holder starts hidden and only the linear_tagchat click shows it.
        assertEquals(View.GONE, holder.getVisibility());
        click(R.id.linear_tagchat);
        assertEquals(View.VISIBLE, holder.getVisibility());
        RecyclerView chat = holder.findViewById(R.id.recyclerview);
        // The chat fills in asynchronously, so the test waits for the greeting with the signed-in
        // user's name rather than reading the list at once.
        waitFor("the greeting", () -> texts(chat).stream().anyMatch(t -> t.startsWith("Hello, " + me.username + "!")));

        // No tag yet: touching the message field opens the tag picker.
        touch(view(R.id.edt_message));
        // With no tag chosen yet, touching the message field leads to CreatePostTagActivity
        // instead of letting the user type.
        follow(CreatePostTagActivity.class);
        type(R.id.txt_search, "#" + dusk + " ");
        click(R.id.img_check);
        back();
        String suggestion = "Caption idea: A moment of " + dusk + ".\n#" + dusk + "\nRelated tags: #" + waves + " #" + sand;
        waitFor("the suggestion", () -> texts(chat).contains(suggestion));
        // Besides the suggestion, the chosen tag shows as its own "#tag" row in the chat.
        assertTrue(texts(chat).contains("#" + dusk));

        // A blank question is the server's to refuse.
        type(R.id.edt_message, "   ");
        click(R.id.img_sendMessage);
        waitFor("the error", () -> dialog() != null);
        assertTrue(dialogTexts().contains("The message is empty."));
        clickInDialog(app.getString(R.string.ok));
        // After the refusal is dismissed the send button stays disabled.
        assertEquals(false, view(R.id.img_sendMessage).isEnabled());

        type(R.id.edt_message, "Photos of the " + dusk + " sky");
        click(R.id.img_sendMessage);
        String tags = "Tags for your post: #photos #" + dusk + " #sky\nPeople also use: #" + waves + " #" + sand;
        waitFor("the tag answer", () -> texts(chat).contains(tags));

        // "Add to comment" on the suggestion puts it into the caption and closes the chat.
        click(rowOf(chat, suggestion).findViewById(R.id.txt_add_comment));
        // The suggestion is placed in the caption field with a trailing newline, and the chat
        // closes.
        assertEquals(suggestion + "\n", text(R.id.edt_des));
        assertEquals(View.GONE, holder.getVisibility());
        publish(R.id.linear_next);

        feedAfterPosting(suggestion);
        Store.Post post = newestPostOf(me);
        assertEquals(suggestion, post.caption);
        // Only the picked tag ends up on the post; the related tags named in the suggestion text
        // are not added as tags.
        assertEquals(Collections.singletonList(dusk), post.tags);
    }

    /**
     * Dispatches a single ACTION_DOWN at (5, 5) with no matching ACTION_UP; the test relies on
     * that down event alone opening the tag picker. The event is recycled after dispatch because
     * it came from the MotionEvent pool.
     */
    private static void touch(View view) {
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0);
        view.dispatchTouchEvent(down);
        down.recycle();
    }

    /** The list row (a direct child of the list) that shows this text. */
    private static View rowOf(ViewGroup list, String text) {
        // Checks only the direct children, so the returned view is the whole row and a view inside
        // it can be looked up with findViewById.
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> row = texts(list.getChildAt(i));
            if (row.contains(text)) return list.getChildAt(i);
        }
        // The failure message lists every text in the list, to show what the chat held instead.
        throw new AssertionError("no row shows '" + text + "': " + texts(list));
    }
}
