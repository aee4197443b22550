package com.star.pibbledev.main_D_profile.edit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.star.pibbledev.R;
import com.star.pibbledev.main_C_add.createPost.mediaPicker.loader.loadercallbacks.PhotoDirLoaderCallbacks;
import com.star.pibbledev.main_C_add.createPost.mediaPicker.models.Photo;
import com.star.pibbledev.main_C_add.createPost.mediaPicker.models.PhotoDirectory;
import com.star.pibbledev.services.global.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * Photo grid of ProfileEditPhotoPickerActivity: the images of the folder at
 * Constants.g_photoDirectory, of which the user picks one. The host's Next button follows the
 * selection.
 */
public class ProfileEditPhotoPickerFragment extends Fragment implements ProfileEditPhotoGridAdapter.OnItemClickPhotoGridListener {
    static final String TAG = "pbbProfileEditPhotoPickerFragment";

    RecyclerView recyclerView;
    ProfileEditPhotoGridAdapter photoGridAdapter;
    private String selectedPath;

    public ProfileEditPhotoPickerFragment() {
    }

    public static ProfileEditPhotoPickerFragment newInstance() {
        Bundle args = new Bundle();
        ProfileEditPhotoPickerFragment fragment = new ProfileEditPhotoPickerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile_edit_photo_picker, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new GridLayoutManager(requireActivity(), 3));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // A new grid starts with nothing picked.
        changeButtonStatus(false);
        getDataFromMedia();
    }

    /**
     * The loader's context must be the host activity: PhotoDirectoryLoader limits the query to
     * images for ProfileEditPhotoPickerActivity.
     */
    private void getDataFromMedia() {
        LoaderManager.getInstance(this).initLoader(0, new Bundle(), new PhotoDirLoaderCallbacks(requireActivity(), this::showPhotos));
    }

    private void showPhotos(List<PhotoDirectory> directories) {
        if (directories.isEmpty()) {
            return;
        }
        int index = Constants.g_photoDirectory;
        if (index < 0 || index >= directories.size()) {
            index = 0;
        }

        ArrayList<Photo> photos = new ArrayList<>(directories.get(index).getPhotos());
        photoGridAdapter = new ProfileEditPhotoGridAdapter(requireActivity(), photos, null);
        photoGridAdapter.setItemClickPhotoGridListener(this);
        recyclerView.setAdapter(photoGridAdapter);
    }

    /**
     * The picked path, as a list of one, or an empty list when nothing is picked.
     */
    public ArrayList<String> getItemsSelected() {
        ArrayList<String> selected = new ArrayList<>();
        if (selectedPath != null) {
            selected.add(selectedPath);
        }
        return selected;
    }

    private void changeButtonStatus(boolean isSelected) {
        if (getActivity() instanceof ProfileEditPhotoPickerActivity) {
            ((ProfileEditPhotoPickerActivity) getActivity()).changeButtonStatus(isSelected);
        }
    }

    /**
     * The adapter reports the previous photo as unselected before it reports the new one, so the
     * last call leaves the current pick.
     */
    @Override
    public void onSelected(Photo photo) {
        selectedPath = photo.getPath();
        changeButtonStatus(true);
    }

    @Override
    public void onUnSelected(Photo photo) {
        selectedPath = null;
        changeButtonStatus(false);
    }
}
