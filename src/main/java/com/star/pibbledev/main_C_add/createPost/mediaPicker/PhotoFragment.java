package com.star.pibbledev.main_C_add.createPost.mediaPicker;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.star.pibbledev.R;

/**
 * Photo tab of the media picker. The page itself is see-through: the camera preview belongs to
 * PrepareMediaFragment, which shows and starts it whenever a tab other than the album is selected.
 */
public class PhotoFragment extends Fragment {

    public PhotoFragment() {
    }

    public static PhotoFragment newInstance() {
        Bundle args = new Bundle();
        PhotoFragment fragment = new PhotoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_picker_camera_page, container, false);
    }
}
