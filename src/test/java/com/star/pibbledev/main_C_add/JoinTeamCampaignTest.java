/*
 * Covers joining a team's charity campaign from the feed. The test builds the campaign in the stub
 * store (an organizer, a team from CreateApi.newTeam, and a "funding_charity" post whose
 * extra.funding is the team's campaign) and puts two photos on the device. The volunteer then
 * opens the campaign's sheet from its feed row, taps Join, picks both photos and posts from the
 * editor, which shows the team's name, title and members. Afterwards the stored post must carry
 * the campaign and the team's member count must have grown from 1 to 2. jpeg() makes the
 * campaign's image in memory, and rowOf finds the campaign's row among the feed's children.
 */
package com.star.pibbledev.main_C_add;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.star.pibbledev.DeviceMedia;
import com.star.pibbledev.R;
import com.star.pibbledev.main_C_add.createPost.mediaPicker.PhotoPickerActivity;
import com.star.pibbledev.main_C_add.createPost.postMedia.CreatePostDetailActivity;

import org.json.JSONObject;
import org.junit.Test;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import stubserver.CreateApi;
import stubserver.Store;

/**
 * The part of a team campaign that the app reaches: a charity campaign run by a team shows in the feed; its sheet's
 * Join button takes the user through the picker and the editor, and the post joins the team's campaign. (The other
 * campaign screens, like goods, open only when g_director is "crowd", "charity" or "goods", which no screen sets.)
 */
public class JoinTeamCampaignTest extends CreateTestBase {

    @Test
    public void joiningATeamCampaignPostsIntoItAndCountsTheNewMember() throws Exception {
        Store.User organizer = store().createUser(uniqueEmail("organizer"), store().uniqueUsername("organizer"), PASSWORD);
        String title = "Beach cleanup " + organizer.id;
        CreateApi.Team team = CreateApi.newTeam(store(), organizer, "funding_charity", "Clean Beaches " + organizer.id, title, 5000, 4);
        // The campaign post has the same type as the team, and its funding extra links it to the
        // team's campaign, which the feed's charity row needs.
        Store.Post campaign = store().newPost(organizer, "funding_charity");
        campaign.caption = "Join us on Saturday";
        campaign.datatype = "DT_MEDIA";
        campaign.media.add(store().putMedia(organizer, jpeg(), "image/jpeg", "beach.jpg"));
        campaign.extra.put("funding", team.campaign);

        // Two photos, so the picker has exactly tiles 0 and 1 to pick.
        DeviceMedia.addImage(app, "IMG_0301.jpg", 800, 600, Color.YELLOW);
        DeviceMedia.addImage(app, "IMG_0302.jpg", 600, 800, Color.PINK);
        String email = uniqueEmail("volunteer");
        startSignedIn(email, PASSWORD);
        Store.User me = store().userByEmail(email);

        ListView feed = view(R.id.list_post);
        waitFor("the campaign in the feed", () -> texts(feed).contains(title));
        // rowOf looks only at the list's attached children, so the campaign must already be on
        // screen; the wait above makes sure of that.
        click(rowOf(feed, title).findViewById(R.id.linear_showCharity));
        waitFor("the campaign sheet", () -> dialog() != null);
        Dialog sheet = dialog();
        assertTrue(dialogTexts().contains(title));
        click(sheet.findViewById(R.id.btn_fundingJoin));

        follow(PhotoPickerActivity.class);
        RecyclerView grid = pickerGrid();
        tapTile(grid, 0);
        tapTile(grid, 1);
        click(R.id.linear_next);

        follow(CreatePostDetailActivity.class);
        // A post started from the campaign opens the editor with the charity title and the team
        // panel shown.
        assertEquals(app.getString(R.string.post_charity), text(R.id.txt_title));
        assertEquals(View.VISIBLE, view(R.id.linear_fundingTeam).getVisibility());
        assertEquals(team.name, text(R.id.txt_teamName));
        assertEquals(title, text(R.id.txt_teamTitle));
        // The count reads 1 before joining; with the join it becomes 2 on the stored post below.
        assertTrue(text(R.id.txt_members), text(R.id.txt_members).startsWith(app.getString(R.string.members) + " 1 "));
        type(R.id.edt_des, "Count me in");
        publish(R.id.linear_next);

        feedAfterPosting("Count me in");
        Store.Post post = newestPostOf(me);
        assertEquals("funding_charity", post.type);
        assertEquals(2, post.media.size());
        JSONObject funding = post.extra.getJSONObject("funding");
        assertEquals(title, funding.getString("title"));
        assertEquals(team.id, funding.getJSONObject("team").getInt("id"));
        assertEquals(2, funding.getJSONObject("team").getInt("membersCount"));
        // Joining also adds the volunteer to the team's members in the store.
        assertTrue(team.members.contains(me.id));
    }

    /**
     * A plain 320 by 240 blue JPEG, encoded with ImageIO, serves as the campaign's media.
     */
    private static byte[] jpeg() throws Exception {
        BufferedImage image = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.BLUE);
        graphics.fillRect(0, 0, 320, 240);
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    /** The feed row (a direct child of the list) that shows this text. */
    private static View rowOf(ViewGroup list, String text) {
        // Only direct children are searched, so a row scrolled out of the list is not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        // The failure lists every shown text to make a missing row easy to see.
        throw new AssertionError("no row shows '" + text + "': " + texts(list));
    }
}
