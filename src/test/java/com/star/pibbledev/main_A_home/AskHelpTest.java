/*
 * Drives the help-request flow on a post from start to end against the stub server. A member opens
 * the help sheet from a feed row, picks or sets a reward, confirms with the PIN, and then works
 * through the thread of answers, replies, brushes and the pick. Each test seeds users and posts,
 * opens the feed as one user, taps views by id and waits with idleUntil for the screen or the
 * store to change. It then checks PostApi state, logged requests and balances. Two tests start the
 * request directly with call and the json helper instead of through the sheet.
 */
package com.star.pibbledev.main_A_home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.star.pibbledev.R;
import com.star.pibbledev.main_A_home.asking.AskingHelpChatActivity;
import com.star.pibbledev.main_A_home.asking.AskingHelpSetAmountActivity;
import com.star.pibbledev.main_A_home.upvote.UpvoteSetAmountPostActivity;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.wallet.H_PinCode.WalletPinCodeRegisterActivity;

import org.json.JSONObject;
import org.junit.Test;

import java.awt.Color;
import java.util.List;

import stubserver.PostApi;
import stubserver.Store;

/** Ask for help on a post (paid reward), and run the help thread: answers, replies, the picked answer. */
public class AskHelpTest extends PostTestBase {

    @Test
    public void askForHelpOnAPost() {
        // The second number is the starting PIB balance: 1000 less the 300 reward gives the 700
        // checked after paying.
        Store.User me = member("asker", 1000, 0, 0);
        Store.User author = member("poster", 0, 0, 0);
        Store.Post post = photoPost(author, "which bird?", Color.GREEN);
        HomeMainFeedFragment home = openFeed(me);

        clickInRow(home, post, R.id.linear_help);
        Dialog sheet = dialog();
        click(sheet.findViewById(R.id.txt_reward_300));
        ((TextView) sheet.findViewById(R.id.edt_description)).setText("Name this bird, please");
        click(sheet.findViewById(R.id.btn_askHelp));
        // dialogTexts is also passed as the failure message, so a miss shows every text the
        // confirmation dialog holds.
        assertTrue(dialogTexts().toString(), dialogTexts().contains("Would you like to pay 300 PIB to start your help request?"));
        clickInDialog("OK");

        // The help and the balance are checked only after the PIN screen closes, since the request
        // is paid only after the correct PIN is entered.
        WalletPinCodeRegisterActivity pin = typePin(PIN);
        untilClosed(pin);
        PostApi.Help help = helpOf(post);
        assertNotNull(help);
        assertEquals("Name this bird, please", help.description);
        assertEquals(300, help.reward);
        assertEquals(me.id, help.userId);
        assertEquals(700, balance(me, "PIB"));
        // the feed shows the reward on the post, and the sheet has closed
        idleUntil("the reward on the post", () -> texts(row(home, post)).contains("300"));
        assertFalse(sheet.isShowing());
    }

    @Test
    public void runTheHelpThread() {
        // puzzled starts with 500 PIB and 100 PGB: the 200 reward later leaves 300 PIB, and a
        // brush of 20 leaves 80 PGB.
        Store.User me = member("puzzled", 500, 100, 0);
        Store.User first = member("guesser", 0, 0, 0);
        Store.User second = member("expert", 0, 0, 0);
        Store.Post post = photoPost(me, "what is this part?", Color.GRAY);
        // Posting the request through the API, with the PIN in the body, skips the sheet; json
        // fails the test unless the answer is a 200.
        JSONObject asked = json(call(me, "POST", "/help/" + post.id, "{\"description\":\"Which part is this?\",\"reward\":200,\"pin_code\":\"" + PIN + "\"}"));
        int helpId = asked.optInt("id");
        call(first, "POST", "/help/" + helpId + "/answer", "{\"body\":\"A carburettor\"}");
        call(second, "POST", "/help/" + helpId + "/answer", "{\"body\":\"A fuel pump\"}");
        HomeMainFeedFragment home = openFeed(me);

        clickInRow(home, post, R.id.linear_help);
        AskingHelpChatActivity thread = follow(AskingHelpChatActivity.class);
        ListView list = view(R.id.listview);
        // Both answers must be on screen before any row is looked up, because rowWith only finds
        // rows the list has laid out.
        idleUntil("the answers", () -> rowWith(list, "A fuel pump") != null && rowWith(list, "A carburettor") != null);
        assertTrue(text(R.id.txt_own_content).endsWith("Which part is this?"));

        // a reply under the first answer
        click(rowWith(list, "A carburettor").findViewById(R.id.btn_reply));
        // Reply fills the box with a mention of the answer's writer and a trailing space, and the
        // typed reply keeps that mention at its start.
        assertEquals("@" + first.username + " ", text(R.id.edt_comment));
        type(R.id.edt_comment, "@" + first.username + " which model?");
        click(R.id.img_sendComment);
        // An emptied box marks the reply as sent; the log check matches the path in two pieces
        // because the answer id sits between them.
        idleUntil("the reply", () -> text(R.id.edt_comment).isEmpty());
        assertTrue(loggedAll("POST /help/" + helpId + "/answer/", "/reply -> 200"));

        // a brush for the first answer, from the amount screen
        click(rowWith(list, "A carburettor").findViewById(R.id.img_upvote));
        UpvoteSetAmountPostActivity brush = follow(UpvoteSetAmountPostActivity.class);
        // Waiting for the PGB balance ensures the amount screen has loaded before the amount is
        // typed.
        idleUntil("the PGB balance", () -> text(R.id.txt_balance).endsWith("100 PGB"));
        type(R.id.edt_brush, "20");
        click(R.id.btn_upvote);
        untilClosed(brush);
        idleUntil("the brushed answer", () -> texts(rowWith(list, "A carburettor")).contains("Brushed 20"));
        // The 20 brushed reach the answer's writer as PRB and come out of the asker's PGB: 100 -
        // 20 = 80.
        assertEquals(20, balance(first, "PRB"));
        assertEquals(80, balance(me, "PGB"));

        // picking the second answer pays its writer the reward and closes the request
        click(rowWith(list, "A fuel pump").findViewById(R.id.txt_pick));
        // helpOf is read afresh on each poll, so the closed flag is seen as soon as the store
        // records the pick.
        idleUntil("the pick", () -> helpOf(post).closed);
        idleUntil("the picked answer's reward", () ->
                rowWith(list, "A fuel pump").findViewById(R.id.txt_reward).getVisibility() == View.VISIBLE);
        assertEquals("200", ((TextView) rowWith(list, "A fuel pump").findViewById(R.id.txt_reward)).getText().toString());
        // Only the picked writer is paid: second gets the 200 reward, first gets no PIB, and the
        // asker keeps 500 - 200 = 300.
        assertEquals(200, balance(second, "PIB"));
        assertEquals(0, balance(first, "PIB"));
        assertEquals(300, balance(me, "PIB"));
        // The reply is stored as an answer with a nonzero parentId, written by the asker, with the
        // mention at the start of its body.
        assertTrue(PostApi.state(store()).answers.values().stream()
                .anyMatch(a -> a.parentId != 0 && a.body.equals("@" + first.username + " which model?") && a.userId == me.id));
        back();
        // Going back from the thread screen finishes it.
        assertTrue(thread.isFinishing());
    }

    @Test
    public void theRewardTheTextAndThePinAreChecked() {
        // The 2000 PIB balance is the upper bound for a custom reward and shows as "2,000 PIB" on
        // the amount screen.
        Store.User me = member("careful", 2000, 0, 0);
        Store.User author = member("maker", 0, 0, 0);
        Store.Post post = photoPost(author, "how to fix?", Color.BLUE);
        HomeMainFeedFragment home = openFeed(me);

        clickInRow(home, post, R.id.linear_help);
        Dialog sheet = dialog();
        // a reward alone is not enough: the request needs a text
        click(sheet.findViewById(R.id.txt_reward_100));
        assertFalse(sheet.findViewById(R.id.btn_askHelp).isEnabled());
        // The English button fills in a text, which together with the chosen reward enables the
        // ask button.
        click(sheet.findViewById(R.id.btn_english));
        assertTrue(sheet.findViewById(R.id.btn_askHelp).isEnabled());

        // a reward of one's own choosing: at least 100 and no more than the PIB balance
        click(sheet.findViewById(R.id.txt_reward_set));
        AskingHelpSetAmountActivity amount = follow(AskingHelpSetAmountActivity.class);
        idleUntil("the balance", () -> text(R.id.txt_balance).endsWith("2,000 PIB"));
        // 2500 is over the 2000 balance and 50 is under the minimum of 100, so both keep confirm
        // disabled; 1500 lies between the two limits.
        type(R.id.edt_value, "2500");
        assertFalse(view(R.id.btn_confirm).isEnabled());
        type(R.id.edt_value, "50");
        assertFalse(view(R.id.btn_confirm).isEnabled());
        type(R.id.edt_value, "1500");
        assertTrue(view(R.id.btn_confirm).isEnabled());
        click(R.id.btn_confirm);
        untilClosed(amount);
        assertEquals("1500", ((TextView) sheet.findViewById(R.id.txt_reward_set)).getText().toString());

        // a wrong PIN pays nothing; the PIN screen says why
        click(sheet.findViewById(R.id.btn_askHelp));
        clickInDialog("OK");
        // The count of refused PIN checks is taken first, so exactly one new refusal can be
        // asserted after the wrong PIN.
        long refused = countLogged("POST /account/wallet/pin-code -> 400");
        typePin("1111");
        idleUntil("the refusal", () -> dialog() != null && dialogTexts().contains("The PIN code is incorrect."));
        assertEquals(2000, balance(me, "PIB"));
        assertEquals(null, helpOf(post));
        assertEquals(refused + 1, countLogged("POST /account/wallet/pin-code -> 400"));
        // No help request reached the server: the wrong PIN stops the flow before the help call.
        assertFalse(logged("POST /help/" + post.id));
    }

    @Test
    public void anAnswerDeletedAsTheTokenRunsOutIsTheOneDeleted() {
        Store.User asker = member("gardener", 500, 0, 0);
        Store.User me = member("botanist", 0, 0, 0);
        Store.Post post = photoPost(asker, "what flower?", Color.PINK);
        // The asker opens a 100 reward request through the API, and the viewer writes both
        // answers, so both rows are the viewer's own.
        int helpId = json(call(asker, "POST", "/help/" + post.id, "{\"description\":\"Which flower is it?\",\"reward\":100,\"pin_code\":\"" + PIN + "\"}")).optInt("id");
        call(me, "POST", "/help/" + helpId + "/answer", "{\"body\":\"A tulip\"}");
        call(me, "POST", "/help/" + helpId + "/answer", "{\"body\":\"Or a rose\"}");
        HomeMainFeedFragment home = openFeed(me);

        clickInRow(home, post, R.id.linear_help);
        follow(AskingHelpChatActivity.class);
        ListView list = view(R.id.listview);
        idleUntil("the answers", () -> rowWith(list, "A tulip") != null && rowWith(list, "Or a rose") != null);
        // Pending work is let settle before the token is expired, so the delete is the request
        // that meets the refresh.
        quiet();

        // Setting expires_in to "1" makes the delete go through a token refresh; the wait below
        // watches that value change.
        Utility.getSavedPref(app).saveString("expires_in", "1"); // time passed: the access token ran out
        click(rowWith(list, "A tulip").findViewById(R.id.img_delete));
        idleUntil("the refresh", () -> !Utility.getReadPref(app).getStringValue("expires_in").equals("1"));
        quiet();
        // After the refresh only the tapped answer is gone and the other stays, so the delete kept
        // its target.
        assertTrue(PostApi.state(store()).answers.values().stream().noneMatch(a -> a.body.equals("A tulip")));
        assertTrue(PostApi.state(store()).answers.values().stream().anyMatch(a -> a.body.equals("Or a rose")));
    }

    /**
     * Returns the first help in the stub store whose postId matches, or null when the post has
     * none; the wrong-PIN test relies on that null.
     */
    private PostApi.Help helpOf(Store.Post post) {
        for (PostApi.Help help : PostApi.state(store()).helps.values()) {
            if (help.postId == post.id) return help;
        }
        return null;
    }

    /** The shown row of a list whose texts hold text. */
    private static View rowWith(ListView list, String text) {
        // Only the rows the ListView currently holds as children are searched, so a row scrolled
        // out yields null; the first row with a text containing the text wins.
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            List<String> shown = texts(child);
            for (String line : shown) {
                if (line.contains(text)) return child;
            }
        }
        return null;
    }

    private static JSONObject json(String answer) {
        // call's answer starts with the status; the body follows the three-digit code and one
        // separator character, hence substring(4).
        assertTrue(answer, answer.startsWith("200"));
        try {
            return new JSONObject(answer.substring(4));
        } catch (org.json.JSONException e) {
            // A body that is not JSON fails the test as an assertion instead of a checked
            // exception.
            throw new AssertionError(e);
        }
    }
}
