package com.star.pibbledev.main_C_add.createPost.mediaPicker;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.star.pibbledev.R;
import com.star.pibbledev.main_C_add.createPost.mediaPicker.adapter.DirectoryGridAdapter;
import com.star.pibbledev.main_C_add.createPost.mediaPicker.adapter.PhotoGridAdapter;
import com.star.pibbledev.main_C_add.createPost.mediaPicker.helper.PostMediaHelper;
import com.star.pibbledev.main_C_add.createPost.mediaPicker.loader.loadercallbacks.PhotoDirLoaderCallbacks;
import com.star.pibbledev.main_C_add.createPost.mediaPicker.models.Photo;
import com.star.pibbledev.main_C_add.createPost.mediaPicker.models.PhotoDirectory;
import com.star.pibbledev.services.global.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Album tab of the media picker: a grid of the device's images and videos in one folder, where
 * the user picks up to ten in order. The folder name on top opens the folder list.
 *
 * The selection is kept in PostMediaHelper.aryCachePost, in selection order, so the number shown
 * on a tile is its index there plus one (PhotoGridAdapter numbers a new pick with the list size
 * plus one). Being static, it survives folder changes and is what getItemsSelected() returns on
 * any instance.
 */
public class PhotoPickerFragment extends Fragment implements PhotoGridAdapter.OnItemClickPhotoGridListener,
        DirectoryGridAdapter.DirectoryClickListener {
    static final String TAG = "pbbPhotoPickerFragment";

    LinearLayout linear_all_photos;
    TextView txt_directory;
    RecyclerView recyclerview, recyclerview_directory;

    List<PhotoDirectory> listPhotoDirectory = new ArrayList<>();
    PhotoGridAdapter photoGridAdapter;
    boolean isDirectories = false;

    public PhotoPickerFragment() {
    }

    public static PhotoPickerFragment newInstance() {
        Bundle args = new Bundle();
        PhotoPickerFragment fragment = new PhotoPickerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_photo_picker, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        linear_all_photos = view.findViewById(R.id.linear_all_photos);
        linear_all_photos.setOnClickListener(v -> showDirectories(!isDirectories));
        txt_directory = view.findViewById(R.id.txt_directory);

        recyclerview = view.findViewById(R.id.recyclerview);
        recyclerview.setLayoutManager(new GridLayoutManager(requireActivity(), 4));
        recyclerview.setItemAnimator(new DefaultItemAnimator());

        recyclerview_directory = view.findViewById(R.id.recyclerview_directory);
        recyclerview_directory.setLayoutManager(new GridLayoutManager(requireActivity(), 2));

        showDirectories(false);
        getDataFromMedia();
    }

    /**
     * The loader's context must be the host activity: PhotoDirectoryLoader picks its selection
     * (images and videos, or images only for "commerce") by the activity's class.
     */
    private void getDataFromMedia() {
        LoaderManager.getInstance(this).initLoader(0, new Bundle(), new PhotoDirLoaderCallbacks(requireActivity(), directories -> {
            listPhotoDirectory = directories;

            DirectoryGridAdapter directoryGridAdapter = new DirectoryGridAdapter(requireActivity(), listPhotoDirectory);
            directoryGridAdapter.setClickListener(this);
            recyclerview_directory.setAdapter(directoryGridAdapter);

            showPhotos();
        }));
    }

    private void showDirectories(boolean show) {
        isDirectories = show;
        recyclerview_directory.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        recyclerview.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Shows the folder at Constants.g_photoDirectory, marking the files already picked with their
     * numbers.
     */
    private void showPhotos() {
        if (listPhotoDirectory.isEmpty()) {
            return;
        }
        // The folder list may have shrunk since the index was chosen; fall back to "All".
        if (Constants.g_photoDirectory < 0 || Constants.g_photoDirectory >= listPhotoDirectory.size()) {
            Constants.g_photoDirectory = 0;
        }
        PhotoDirectory directory = listPhotoDirectory.get(Constants.g_photoDirectory);
        txt_directory.setText(directory.getName());

        ArrayList<Photo> photos = new ArrayList<>(directory.getPhotos());
        HashMap<Integer, Integer> posMap = new HashMap<>();
        for (int i = 0; i < photos.size(); i++) {
            int index = PostMediaHelper.aryCachePost.indexOf(photos.get(i).getPath());
            if (index >= 0) {
                posMap.put(i, index + 1);
            }
        }

        photoGridAdapter = new PhotoGridAdapter(requireActivity(), photos, new ArrayList<>(PostMediaHelper.aryCachePost), posMap);
        photoGridAdapter.setItemClickPhotoGridListener(this);
        recyclerview.setAdapter(photoGridAdapter);
    }

    /**
     * The selected paths in selection order. Reads the shared selection, so it works on any
     * instance, including one that was never shown.
     */
    public ArrayList<String> getItemsSelected() {
        return new ArrayList<>(PostMediaHelper.aryCachePost);
    }

    private void refreshNextButton() {
        if (getActivity() instanceof PhotoPickerActivity) {
            ((PhotoPickerActivity) getActivity()).changeButtonStatus(!PostMediaHelper.aryCachePost.isEmpty());
        }
    }

    @Override
    public void onSelected(Photo photo, int index) {
        PostMediaHelper.aryCachePost.add(photo.getPath());
        refreshNextButton();
    }

    @Override
    public void onUnSelected(Photo photo, int index, int selectNumber) {
        PostMediaHelper.aryCachePost.remove(photo.getPath());
        refreshNextButton();
    }

    @Override
    public void onItemClick(View view, int position) {
        Constants.g_photoDirectory = position;
        showDirectories(false);
        showPhotos();
    }
}
