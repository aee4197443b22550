/*
 * Lets the user pick one image for a profile avatar, a profile cover or a funding team logo,
 * depending on the "type" intent extra. An image-grid fragment tagged
 * "pbbProfileEditPhotoPickerFragment" fills the main container. Tapping the header row swaps it
 * for a folder grid loaded from the media store; picking a folder stores its index in
 * Constants.g_photoDirectory and rebuilds that fragment. The Done row stays disabled until
 * changeButtonStatus(true) is called. On Done, the first selected path is handed on through saved
 * prefs or static fields, then the screen closes.
 */
package com.star.pibbledev.main_D_profile.edit;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.star.pibbledev.A_PIBBLE_BASE.BaseActivity;
import com.star.pibbledev.R;
import com.star.pibbledev.main_C_add.createPost.mediaPicker.adapter.DirectoryGridAdapter;
import com.star.pibbledev.main_C_add.createPost.mediaPicker.helper.PostMediaHelper;
import com.star.pibbledev.main_C_add.createPost.mediaPicker.loader.loadercallbacks.PhotoDirLoaderCallbacks;
import com.star.pibbledev.main_C_add.createPost.mediaPicker.models.PhotoDirectory;
import com.star.pibbledev.main_C_add.funding.activity.CreatePostFundingFourthActivity;
import com.star.pibbledev.services.global.Constants;
import com.star.pibbledev.services.global.Utility;

import java.util.ArrayList;
import java.util.List;

public class ProfileEditPhotoPickerActivity extends BaseActivity implements View.OnClickListener, DirectoryGridAdapter.DirectoryClickListener {

    ImageView img_cancel;
    LinearLayout linear_next, linear_all_photos;
    TextView txt_done, txt_directory;
    FrameLayout container, container_directory;
    RecyclerView recyclerView;

    /**
     * Set only by the loader callback, and the folder adapter is built from this same list, so
     * onItemClick can index it with the adapter position.
     */
    List<PhotoDirectory> listPhotoDirectory;
    DirectoryGridAdapter directoryGridAdapter;

    /**
     * True while the folder grid is showing; it decides whether a tap on linear_all_photos opens
     * or closes the folders.
     */
    boolean isDirectories = false;
    /**
     * Read from the "type" extra; createUserPhoto switches on it, so it must not be null, because
     * a switch on a null String throws NullPointerException.
     */
    String imageType;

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
        // The RecyclerView only ever holds the folder adapter, laid out in two columns.
        GridLayoutManager layoutManager = new GridLayoutManager(ProfileEditPhotoPickerActivity.this, 2);

        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        // Done starts disabled and grey, the same state changeButtonStatus(false) sets.
        linear_next.setEnabled(false);
        txt_done.setTextColor(ContextCompat.getColor(ProfileEditPhotoPickerActivity.this, R.color.gainsboro_e3e3e3));

        imageType = getIntent().getStringExtra("type");

        // On recreation the fragment manager restores the tagged fragment itself, so only a fresh
        // start adds one; getItemsSelected later finds it by the same tag.
        if (savedInstanceState == null) {
            // A new picker shows all images, as txt_directory says, not the folder picked last time.
            Constants.g_photoDirectory = 0;
            if (getSupportFragmentManager().findFragmentByTag("pbbProfileEditPhotoPickerFragment") == null) {
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.container, ProfileEditPhotoPickerFragment.newInstance(), "pbbProfileEditPhotoPickerFragment")
                        .commit();
            }
        }
    }

    /**
     * Toggles the Done row between enabled with colorMain text and disabled with grey text.
     */
    public void changeButtonStatus(boolean isSelected) {
        if (isSelected) {
            linear_next.setEnabled(true);
            txt_done.setTextColor(ContextCompat.getColor(ProfileEditPhotoPickerActivity.this, R.color.colorMain));
        } else {
            linear_next.setEnabled(false);
            txt_done.setTextColor(ContextCompat.getColor(ProfileEditPhotoPickerActivity.this, R.color.gainsboro_e3e3e3));
        }
    }

    /**
     * Does nothing but alert when the list is null or empty. Any imageType other than the three
     * cases matches no branch and leaves the picker open.
     */
    private void createUserPhoto() {
        ArrayList<String> imageSelected = this.getItemsSelected();
        if (imageSelected == null || imageSelected.isEmpty()) {
            Utility.showAlert(this, getString(R.string.oh_snap), getString(R.string.selected_photo_is_none), getString(R.string.ok));
        } else {
            // Only the first path is used, even if several are selected.
            String imagePath = imageSelected.get(0);
            switch (imageType) {
                case "user":
                    // These flags tell the profile editor that the avatar changed and that
                    // neither image is marked as removed. A cover picked in the same edit stays
                    // marked, so the editor uploads both.
                    Constants.g_userInfoChanged = true;
                    ProfileEditDescriptionActivity.isIMGChanged = true;
                    ProfileEditDescriptionActivity.isIMGChanged_Avatar = true;
                    ProfileEditDescriptionActivity.isBackgroundRemoved = false;
                    ProfileEditDescriptionActivity.isAvatarRemoved = false;

                    // The path is passed back through saved prefs under "avatar" rather than
                    // through a result intent.
                    Utility.getSavedPref(this).saveString("avatar", imagePath);
                    finish();
                    overridePendingTransition(R.anim.top_finish_out, R.anim.top_finish_in);
                    break;
                case "cover":
                    Constants.g_userInfoChanged = true;
                    ProfileEditDescriptionActivity.isIMGChanged = true;
                    ProfileEditDescriptionActivity.isIMGChanged_Background = true;
                    ProfileEditDescriptionActivity.isBackgroundRemoved = false;
                    ProfileEditDescriptionActivity.isAvatarRemoved = false;

                    // The cover path is saved under "wall_cover", and the background flag is set
                    // instead of the avatar flag.
                    Utility.getSavedPref(this).saveString("wall_cover", imagePath);
                    finish();
                    overridePendingTransition(R.anim.top_finish_out, R.anim.top_finish_in);
                    break;
                case "team_logo":
                    // A team logo goes to a static field on the funding screen, and no profile
                    // flags are touched.
                    CreatePostFundingFourthActivity.teamLogo = imagePath;
                    finish();
                    overridePendingTransition(R.anim.top_finish_out, R.anim.top_finish_in);
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // Gives back navigation the same slide-out animation as the cancel button.
        overridePendingTransition(R.anim.top_finish_out, R.anim.top_finish_in);
    }

    @Override
    public void onClick(View view) {
        if (view == img_cancel) {
            finish();
            overridePendingTransition(R.anim.top_finish_out, R.anim.top_finish_in);
        } else if (view == linear_next) {

            createUserPhoto();
            // The spinner covers the closing screen only; an alert leaves the picker usable.
            if (isFinishing()) showHUD();
        } else if (view == linear_all_photos) {

            if (isDirectories) {
                isDirectories = false;

                // A new fragment instance replaces the old one, so the image grid is rebuilt for
                // the folder still held in Constants.g_photoDirectory.
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.container, ProfileEditPhotoPickerFragment.newInstance(), "pbbProfileEditPhotoPickerFragment")
                        .commit();

                container.setVisibility(View.VISIBLE);
                container_directory.setVisibility(View.INVISIBLE);
                img_cancel.setVisibility(View.VISIBLE);
                linear_next.setVisibility(View.VISIBLE);
            } else {
                isDirectories = true;
                // Cancel and Done are hidden while folders are shown, so neither can act on the
                // hidden image grid.
                container.setVisibility(View.INVISIBLE);
                container_directory.setVisibility(View.VISIBLE);
                img_cancel.setVisibility(View.INVISIBLE);
                linear_next.setVisibility(View.INVISIBLE);
                getDataFromMedia();
            }
        }
    }

    private void getDataFromMedia() {
        Bundle mediaStoreArgs = new Bundle();
        // Loader id 0 is reused. If it already exists, LoaderManager hands back the existing
        // loader and delivers its last data instead of creating a new one, so reopening the
        // folders does not rebuild the loader. Each delivery rebuilds the adapter; it is detached
        // first so the grid never shows the old adapter over the new list.
        LoaderManager.getInstance(this).initLoader(0, mediaStoreArgs, new PhotoDirLoaderCallbacks(this, listPhotoDirectory -> {
            this.listPhotoDirectory = listPhotoDirectory;

            recyclerView.setAdapter(null);
            directoryGridAdapter = new DirectoryGridAdapter(ProfileEditPhotoPickerActivity.this, this.listPhotoDirectory);
            directoryGridAdapter.setClickListener(ProfileEditPhotoPickerActivity.this);
            recyclerView.setAdapter(directoryGridAdapter);
        }));

    }

    /**
     * Returns an empty list when no fragment with the tag is found or it is of another type; the
     * fragment's own result may be null, which createUserPhoto also checks.
     */
    private ArrayList<String> getItemsSelected() {
        ArrayList<String> images = new ArrayList<>();

        Fragment fragment = getSupportFragmentManager().findFragmentByTag("pbbProfileEditPhotoPickerFragment");

        if (fragment instanceof ProfileEditPhotoPickerFragment) {
            images = ((ProfileEditPhotoPickerFragment)fragment).getItemsSelected();
        }

        return images;
    }

    @Override
    public void onItemClick(View view, int position) {
        // The adapter position doubles as the folder index. For example, tapping the third folder
        // stores 2, and the rebuilt fragment is created after that value is set.
        Constants.g_photoDirectory = position;
        isDirectories = false;

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, ProfileEditPhotoPickerFragment.newInstance(), "pbbProfileEditPhotoPickerFragment")
                .commit();

        PhotoDirectory photoDirectory = listPhotoDirectory.get(position);
        // The header label shows the chosen folder's name from the same list the adapter was built
        // on.
        txt_directory.setText(photoDirectory.getName());

        container.setVisibility(View.VISIBLE);
        container_directory.setVisibility(View.INVISIBLE);
        img_cancel.setVisibility(View.VISIBLE);
        linear_next.setVisibility(View.VISIBLE);
    }
}
