/*
 * Tests the profile editor: the names, website and description fields, and the avatar and cover
 * chosen through the profile's photo picker, all checked against the stub store's user and the
 * server log. DeviceMedia is installed before each test and uninstalled after it, with
 * photoOnDevice placing files in named folders. Each flow runs: open own profile, the edit button,
 * the editor, the avatar or cover dialog, the picker, Next, then the check button to save. grid()
 * finds the picker's grid through the fragment's tag, and pickPhoto finds a photo's cell by
 * matching its file path against the adapter's items.
 */
package com.star.pibbledev.main_D_profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.star.pibbledev.DeviceMedia;
import com.star.pibbledev.R;
import com.star.pibbledev.main_C_add.createPost.mediaPicker.component.SelectableAdapter;
import com.star.pibbledev.main_C_add.createPost.mediaPicker.models.BaseFile;
import com.star.pibbledev.main_D_profile.edit.ProfileEditDescriptionActivity;
import com.star.pibbledev.main_D_profile.edit.ProfileEditPhotoPickerActivity;
import com.star.pibbledev.main_D_profile.fragment.ProfileSecondFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import stubserver.Store;

/** Edit your profile: names, website, description, and an avatar picked from the device's photos. */
public class ProfileEditTest extends ProfileTestBase {

    @Before
    public void putPhotosOnTheDevice() {
        // Paired with the uninstall in removePhotos for every test.
        DeviceMedia.install();
    }

    @After
    public void removePhotos() {
        DeviceMedia.uninstall();
    }

    @Test
    public void editDescriptionNamesAndAvatar() {
        Store.User me = user("mina");
        File sunrise = photoOnDevice("Camera", "sunrise.png", 300, 200, 0xff8800);
        photoOnDevice("Screenshots", "chart.png", 200, 400, 0x00aa55);

        ProfileSecondFragment profile = openOwnProfile(me);
        click(in(profile, R.id.btn_editProfile));
        follow(ProfileEditDescriptionActivity.class);
        type(R.id.edt_firstname, "Mina");
        type(R.id.edt_lastname, "Park");
        type(R.id.edt_website, "https://mina.example");
        type(R.id.edt_des, "Paints harbours");
        // "Paints harbours" is 15 characters against the 200 limit.
        assertEquals("15/200", text(R.id.txt_des_length));

        click(R.id.img_avatar);
        clickInDialog("Choose from gallery");
        follow(ProfileEditPhotoPickerActivity.class);
        pickPhoto(sunrise);
        click(R.id.linear_next);
        dropFinished();
        // Next returns to the editor with the picked photo.
        top(ProfileEditDescriptionActivity.class);

        click(R.id.img_check);
        closes();
        ProfileSecondFragment shown = loadedProfile();
        // The profile shows the name as last name first: "Park Mina".
        idleUntil("the saved profile", () -> textIn(shown, R.id.txt_description).equals("Paints harbours")
                && textIn(shown, R.id.txt_name).equals("Park Mina"));

        assertEquals("Paints harbours", me.description);
        assertEquals("Mina", me.firstName);
        assertEquals("Park", me.lastName);
        assertEquals("https://mina.example", me.siteName);
        assertEquals("https://mina.example", textIn(shown, R.id.txt_website));
        // The saved avatar is a URL under the test server's /files/ path.
        assertTrue(me.avatar, me.avatar.startsWith(server.baseUrl() + "/files/"));
        // The media id is the part of the URL after the last '/'.
        Store.Media avatar = store().media(me.avatar.substring(me.avatar.lastIndexOf('/') + 1));
        assertEquals("image/jpeg", avatar.mimetype);
        // A 300 by 200 PNG comes back as a 161 by 161 JPEG.
        assertEquals(161, avatar.width);
        assertEquals(161, avatar.height);
        // Only the avatar was picked, so the cover stays empty.
        assertEquals("", me.wallCover);
        assertEquals(1, count("POST /account/profile/avatar -> 200"));
    }

    @Test
    public void coverAndAvatarPickedTogetherAreBothSavedAndALaterEditSendsNoPhoto() {
        Store.User me = user("mina");
        File harbour = photoOnDevice("Camera", "harbour.png", 600, 300, 0x2255aa);
        File face = photoOnDevice("Camera", "face.png", 200, 200, 0xeecc99);
        ProfileSecondFragment profile = openOwnProfile(me);

        click(in(profile, R.id.btn_editProfile));
        follow(ProfileEditDescriptionActivity.class);
        click(R.id.img_cover);
        clickInDialog("Choose from gallery");
        follow(ProfileEditPhotoPickerActivity.class);
        pickPhoto(harbour);
        click(R.id.linear_next);
        dropFinished();
        click(R.id.img_avatar);
        clickInDialog("Choose from gallery");
        follow(ProfileEditPhotoPickerActivity.class);
        pickPhoto(face);
        click(R.id.linear_next);
        dropFinished();
        click(R.id.img_check);
        closes();
        loadedProfile();

        assertTrue(me.wallCover, me.wallCover.startsWith(server.baseUrl() + "/files/"));
        assertTrue(me.avatar, me.avatar.startsWith(server.baseUrl() + "/files/"));
        // The cover keeps the source's width of 600.
        assertEquals(600, store().media(me.wallCover.substring(me.wallCover.lastIndexOf('/') + 1)).width);

        // A second edit, of the description only, saves it and sends no photo again.
        String avatar = me.avatar;
        click(in(loadedProfile(), R.id.btn_editProfile));
        follow(ProfileEditDescriptionActivity.class);
        type(R.id.edt_des, "New in town");
        click(R.id.img_check);
        closes();
        idleUntil("the new description", () -> me.description.equals("New in town"));
        assertEquals(avatar, me.avatar);
        // These counts match any status, and each one is still 1 after the second save.
        assertEquals(1, count("POST /account/profile/avatar"));
        assertEquals(1, count("POST /account/profile/wall-cover"));
    }

    @Test
    public void theFieldsTakeNoLoneSpaceNorMoreThan200CharactersAndAnExpiredSessionIsRenewedBeforeSaving() {
        Store.User me = user("mina");
        me.description = "Paints";
        long ttl = store().accessTtlSeconds;
        // The short lifetime holds only while openOwnProfile signs in; the finally restores it,
        // but the token issued meanwhile lasts 3 seconds.
        store().accessTtlSeconds = 3;
        ProfileSecondFragment profile;
        try {
            profile = openOwnProfile(me);
        } finally {
            store().accessTtlSeconds = ttl;
        }
        click(in(profile, R.id.btn_editProfile));
        follow(ProfileEditDescriptionActivity.class);
        assertEquals("Paints", text(R.id.edt_des));
        assertEquals("6/200", text(R.id.txt_des_length));

        type(R.id.edt_firstname, " ");
        // A lone space is not accepted, so the first name field stays empty.
        assertEquals("", text(R.id.edt_firstname));
        type(R.id.edt_lastname, "Park");
        // 201 'a' characters; the field keeps 200 of them, so it matches tooLong.substring(1).
        String tooLong = new String(new char[201]).replace('\0', 'a');
        type(R.id.edt_des, tooLong);
        assertEquals(tooLong.substring(1), text(R.id.edt_des));
        assertEquals("200/200", text(R.id.txt_des_length));

        // 3.1 seconds passes the token's 3-second lifetime, so saving must renew the session
        // first.
        settle(3100);
        click(R.id.img_check);
        closes();
        idleUntil("the saved description", () -> me.description.equals(tooLong.substring(1)));
        assertEquals("", me.firstName);
        assertEquals("Park", me.lastName);
        // A copy of the log; the loop keeps the last index of a refresh and of a save, so the last
        // refresh must come before the last save.
        List<String> log = new java.util.ArrayList<>(server.log());
        int refreshed = -1, saved = -1;
        for (int i = 0; i < log.size(); i++) {
            if (log.get(i).contains("POST /account/auth/refresh-tokens -> 200")) refreshed = i;
            if (log.get(i).contains("POST /account/profile -> 200")) saved = i;
        }
        assertTrue("the session is renewed, then the profile saved", refreshed >= 0 && refreshed < saved);
    }

    @Test
    public void thePickerListsFoldersAndWaitsForAPick() {
        Store.User me = user("mina");
        photoOnDevice("Camera", "sunrise.png", 300, 200, 0xff8800);
        photoOnDevice("Camera", "sunset.png", 300, 200, 0xaa3300);
        File chart = photoOnDevice("Screenshots", "chart.png", 200, 400, 0x00aa55);
        ProfileSecondFragment profile = openOwnProfile(me);
        click(in(profile, R.id.btn_editProfile));
        follow(ProfileEditDescriptionActivity.class);
        click(R.id.img_avatar);
        clickInDialog("Choose from gallery");
        follow(ProfileEditPhotoPickerActivity.class);
        // All three photos from both folders show before a folder is chosen.
        assertEquals(3, grid().getAdapter().getItemCount());
        assertFalse(view(R.id.linear_next).isEnabled());

        click(R.id.linear_all_photos);
        RecyclerView folders = view(R.id.container_directory).findViewById(R.id.recyclerview);
        idleUntil("the folders", () -> folders.getAdapter() != null && folders.getAdapter().getItemCount() == 3);
        // Each folder row reads "name | count", with Screenshots listed before Camera.
        assertEquals(Arrays.asList("All images | 3", "Screenshots | 1", "Camera | 2"), rowTexts(folders));
        clickRow(folders, "Screenshots", 0);
        assertEquals("Screenshots", text(R.id.txt_directory));
        // Choosing Screenshots narrows the grid to its one photo, and Next stays disabled until a
        // pick.
        idleUntil("the folder's photos", () -> grid().getAdapter() != null && grid().getAdapter().getItemCount() == 1);
        assertFalse(view(R.id.linear_next).isEnabled());
        pickPhoto(chart);
        assertTrue(view(R.id.linear_next).isEnabled());

        // Cancelled; the picker opened again shows all images, as its title says.
        click(R.id.img_cancel);
        dropFinished();
        click(R.id.img_avatar);
        clickInDialog("Choose from gallery");
        follow(ProfileEditPhotoPickerActivity.class);
        // After Cancel, the picker opens again on All images, not on the folder chosen last time.
        assertEquals("All images", text(R.id.txt_directory));
        assertEquals(3, grid().getAdapter().getItemCount());
        pickPhoto(chart);
        click(R.id.linear_next);
        dropFinished();
        click(R.id.img_check);
        closes();
        idleUntil("the avatar saved", () -> me.avatar.startsWith(server.baseUrl() + "/files/"));
    }

    /** The picker's photo grid, once its fragment is shown. */
    RecyclerView grid() {
        // A one-element array lets the lambda hand the found grid back out.
        RecyclerView[] grid = new RecyclerView[1];
        idleUntil("the photo grid", () -> {
            // The grid is looked up through the picker fragment's tag and only counts once that
            // fragment has a view.
            Fragment fragment = ((AppCompatActivity) top()).getSupportFragmentManager().findFragmentByTag("pbbProfileEditPhotoPickerFragment");
            grid[0] = fragment == null || fragment.getView() == null ? null : fragment.getView().findViewById(R.id.recyclerview);
            // The wait ends only when the grid's adapter has at least one item.
            return grid[0] != null && grid[0].getAdapter() != null && grid[0].getAdapter().getItemCount() > 0;
        });
        return grid[0];
    }

    /** Waits for the picker's grid and taps the cell of this photo. */
    void pickPhoto(File photo) {
        RecyclerView grid = grid();
        // The adapter's items give each cell's file, which is matched against the photo's absolute
        // path.
        List<? extends BaseFile> photos = ((SelectableAdapter<?, ? extends BaseFile>) grid.getAdapter()).getItems();
        int position = -1;
        for (int i = 0; i < photos.size(); i++) {
            // If paths repeat, the last matching position wins.
            if (photos.get(i).getPath().equals(photo.getAbsolutePath())) position = i;
        }
        assertTrue("no cell of " + photo + " in the grid", position >= 0);
        rows(grid);
        // A cell that is not laid out gives null here, which the next assertion reports.
        RecyclerView.ViewHolder cell = grid.findViewHolderForAdapterPosition(position);
        assertNotNull(cell);
        click(cell.itemView);
    }
}
