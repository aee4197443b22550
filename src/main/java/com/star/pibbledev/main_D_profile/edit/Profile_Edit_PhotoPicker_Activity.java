/*
 * Lets the user pick a photo for a profile cover, a profile avatar or a funding team logo, with
 * the target chosen by the "type" intent extra. A picker fragment fills the main container. The
 * "all photos" control toggles to a two-column grid of photo directories filled by a loader
 * callback. Tapping a directory stores its position in Constants.g_photoDirectory, rebuilds the
 * picker fragment and switches back. Next reads the fragment's selection, stores the first
 * resulting URI in shared preferences or a static field, sets the description screen's change
 * flags and finishes.
 */
package com.star.pibbledev.main_D_profile.edit;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.star.pibbledev.A_PIBBLE_BASE.BaseActivity;
import com.star.pibbledev.R;
import com.star.pibbledev.main_C_add.createpost.mediapicker.ui.picker.DirectoryGridAdapter;
import com.star.pibbledev.main_C_add.createpost.mediapicker.ui.picker.helper.PostMediaHelper;
import com.star.pibbledev.main_C_add.createpost.mediapicker.ui.picker.loader.loadercallbacks.FileResultCallback;
import com.star.pibbledev.main_C_add.createpost.mediapicker.ui.picker.loader.loadercallbacks.PhotoDirLoaderCallbacks;
import com.star.pibbledev.main_C_add.createpost.mediapicker.ui.picker.models.PhotoDirectory;
import com.star.pibbledev.main_C_add.funding.activity.CreatePost_Funding_Fourth_Activity;
import com.star.pibbledev.services.global.Constants;
import com.star.pibbledev.services.global.Utility;

import java.util.ArrayList;
import java.util.List;

public class Profile_Edit_PhotoPicker_Activity extends BaseActivity implements View.OnClickListener, DirectoryGridAdapter.DirectoryClickListener {

    ImageView img_cancel;
    LinearLayout linear_next, linear_all_photos;
    TextView txt_directory, txt_done;
    FrameLayout container, container_directory;
    RecyclerView recyclerView;
    /**
     * Read once in onCreate; only "cover", "user" and "team_logo" match a case in createUserPhoto,
     * and any other value leaves the activity open after Next.
     */
    String imageType;
    /**
     * True while the directory grid is showing; the "all photos" handler flips it, and onItemClick
     * resets it to false.
     */
    private boolean isDirectories = false;
    private DirectoryGridAdapter directoryGridAdapter;
    /**
     * Assigned by the loader callback and indexed by adapter position in onItemClick, so it must
     * hold the same list the current adapter was built on.
     */
    private List<PhotoDirectory> listPhotoDirectory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_profile_edit_photopicker);

        setLightStatusBar();

        img_cancel = findViewById(R.id.img_cancel);
        img_cancel.setOnClickListener(this);
        linear_all_photos = findViewById(R.id.linear_all_photos);
        linear_all_photos.setOnClickListener(this);
        linear_next = findViewById(R.id.linear_next);
        linear_next.setOnClickListener(this);
        txt_directory = findViewById(R.id.txt_directory);
        txt_done = findViewById(R.id.txt_done);
        container = findViewById(R.id.container);
        container_directory = findViewById(R.id.container_directory);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        // Next starts disabled and grey; in this class, only changeButtonStatus(true) re-enables
        // it and colours it with the main colour.
        linear_next.setEnabled(false);
        txt_done.setTextColor(getColor(R.color.gainsboro_e3e3e3));

        imageType = getIntent().getStringExtra("type");

        // On recreation the FragmentManager restores the tagged fragment itself, so adding another
        // here would stack a second picker in the container.
        if (savedInstanceState == null && getSupportFragmentManager().findFragmentByTag("ProfileEdit_PickerFragment") == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, Profile_Edit_PhotoPicker_Fragment.newInstance(), "ProfileEdit_PickerFragment").commit();
        }
    }

    /**
     * Keeps the enabled state and the text colour of Next in step, so a disabled button never
     * looks active.
     */
    public void changeButtonStatus(boolean status) {
        if (status) {
            linear_next.setEnabled(true);
            txt_done.setTextColor(getColor(R.color.colorMain));
        } else {
            linear_next.setEnabled(false);
            txt_done.setTextColor(getColor(R.color.gainsboro_e3e3e3));
        }
    }

    private void createUserPhoto() {

        // An empty list comes back when no picker fragment is found by tag, so that case shows the
        // "no photo selected" alert instead of failing.
        ArrayList<String> selectedPhotos = getItemsSelected();
        if (selectedPhotos == null || selectedPhotos.isEmpty()) {
            Utility.showAlert(this,getString(R.string.oh_snap), getString(R.string.selected_photo_is_none), getString(R.string.ok));
            return;
        }

        // Only the element at index 0 of the concatenated result is used, cast to String; further
        // selections are ignored.
        String resultPhotoUri = (String) PostMediaHelper.concatenate(selectedPhotos).get(0);

        // Every matched case ends by finishing with the same top exit animation used by cancel and
        // back.
        switch (imageType) {
            case "cover":
                // For a cover, the background is flagged as changed, the avatar as unchanged, and
                // both removal flags are cleared so an earlier removal does not cancel the new
                // pick.
                Constants.g_userInfoChanged = true;
                Profile_Edit_Description_Activity.isIMGChanged = true;
                Profile_Edit_Description_Activity.isIMGChanged_Background = true;
                Profile_Edit_Description_Activity.isIMGChanged_Avatar = false;
                Profile_Edit_Description_Activity.isBackgroundRemoved = false;
                Profile_Edit_Description_Activity.isAvatarRemoved = false;
                Utility.getSavedPref(Profile_Edit_PhotoPicker_Activity.this).saveString("wall_cover", resultPhotoUri);
                finish();
                overridePendingTransition(R.anim.top_finish_out,R.anim.top_finish_in);
                break;
            case "user":
                // Mirror of the cover case: avatar flagged as changed, background unchanged, both
                // removal flags cleared.
                Constants.g_userInfoChanged = true;
                Profile_Edit_Description_Activity.isIMGChanged = true;
                Profile_Edit_Description_Activity.isIMGChanged_Background = false;
                Profile_Edit_Description_Activity.isIMGChanged_Avatar = true;
                Profile_Edit_Description_Activity.isBackgroundRemoved = false;
                Profile_Edit_Description_Activity.isAvatarRemoved = false;
                Utility.getSavedPref(Profile_Edit_PhotoPicker_Activity.this).saveString("avatar", resultPhotoUri);
                finish();
                overridePendingTransition(R.anim.top_finish_out,R.anim.top_finish_in);
                break;
            case "team_logo":
                // The team logo path touches neither the profile flags nor the preferences; it
                // writes the URI straight into the funding screen's static field.
                CreatePost_Funding_Fourth_Activity.str_teamLogo = resultPhotoUri;
                finish();
                overridePendingTransition(R.anim.top_finish_out,R.anim.top_finish_in);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The default handling already starts finishing; overriding the transition afterwards
        // gives back the same exit animation as cancel.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.top_finish_out,R.anim.top_finish_in);
    }

    @Override
    public void onClick(View v) {
        if (v == img_cancel) {
            finish();
            overridePendingTransition(R.anim.top_finish_out,R.anim.top_finish_in);
        } else if (v == linear_next) {
            createUserPhoto();
            // The spinner covers the closing screen only; an alert leaves the picker usable.
            if (isFinishing()) showHUD();
        } else if (v == linear_all_photos) {
            // Returning from directories rebuilds the picker under the same tag, so
            // getItemsSelected reads from the new instance, not the old one.
            if (isDirectories) {
                isDirectories = false;
                getSupportFragmentManager().beginTransaction().replace(R.id.container, Profile_Edit_PhotoPicker_Fragment.newInstance(), "ProfileEdit_PickerFragment").commit();
                container.setVisibility(View.VISIBLE);
                container_directory.setVisibility(View.INVISIBLE);
                img_cancel.setVisibility(View.VISIBLE);
                linear_next.setVisibility(View.VISIBLE);
            } else {
                // While directories show, cancel and Next are hidden, so only this toggle or a
                // directory tap leaves this mode.
                isDirectories = true;
                container.setVisibility(View.INVISIBLE);
                container_directory.setVisibility(View.VISIBLE);
                img_cancel.setVisibility(View.INVISIBLE);
                linear_next.setVisibility(View.INVISIBLE);
                getDataFromMedia();
            }
        }
    }

    private void getDataFromMedia() {
        // Loader id 0 is reused on each toggle; LoaderManager keeps an existing loader with that
        // id instead of creating another, and the callback fills the grid.
        LoaderManager.getInstance(this).initLoader(0, new Bundle(),
                new PhotoDirLoaderCallbacks(this, new FileResultCallback<PhotoDirectory>() {
                    @Override
                    public void onResultCallback(List<PhotoDirectory> dirs) {
                        listPhotoDirectory = dirs;
                        // Every result gets a new adapter on the newly assigned list, so the grid
                        // and the clicks always use the list just delivered.
                        directoryGridAdapter = new DirectoryGridAdapter(Profile_Edit_PhotoPicker_Activity.this, listPhotoDirectory);
                        directoryGridAdapter.setClickListener(Profile_Edit_PhotoPicker_Activity.this);
                        recyclerView.setAdapter(directoryGridAdapter);
                    }
                }));
    }

    /**
     * Looks the fragment up by tag at call time, so it always reads whichever picker instance is
     * attached now.
     */
    private ArrayList<String> getItemsSelected() {
        Fragment f = getSupportFragmentManager().findFragmentByTag("ProfileEdit_PickerFragment");
        if (f instanceof Profile_Edit_PhotoPicker_Fragment) {
            return ((Profile_Edit_PhotoPicker_Fragment) f).getItemsSelected();
        } else {
            return new ArrayList<>();
        }
    }

    @Override
    public void onItemClick(View view, int position) {

        // The chosen position is stored globally before the picker fragment is replaced with a
        // fresh instance.
        Constants.g_photoDirectory = position;

        isDirectories = false;
        getSupportFragmentManager().beginTransaction().replace(R.id.container, Profile_Edit_PhotoPicker_Fragment.newInstance(), "ProfileEdit_PickerFragment").commit();
        // Position indexes the list from the latest loader result, the same list the current
        // adapter shows, so the header name matches the tapped cell.
        PhotoDirectory directory = listPhotoDirectory.get(position);
        txt_directory.setText(directory.getName());

        // Restores the picker layout exactly as the toggle-back branch does, with cancel and Next
        // visible again.
        container.setVisibility(View.VISIBLE);
        container_directory.setVisibility(View.INVISIBLE);
        img_cancel.setVisibility(View.VISIBLE);
        linear_next.setVisibility(View.VISIBLE);
    }
}
