package com.star.pibbledev.main_C_add.createPost.mediaPicker;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.star.pibbledev.R;

/**
 * Video tab of the media picker. The page itself is see-through: the camera preview belongs to
 * PrepareMediaFragment, which shows and starts it whenever a tab other than the album is selected.
 */
public class VideoFragment extends Fragment {

    public VideoFragment() {
    }

    public static VideoFragment newInstance() {
        Bundle args = new Bundle();
        VideoFragment fragment = new VideoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_picker_camera_page, container, false);
    }
}
