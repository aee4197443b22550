/*
 * Supplies the pages of a ViewPager2 in the media picker: an album picker, a photo page and a
 * video page, each created by position through its fragment's newInstance. When
 * Constants.g_director equals "commerce", only the first two pages are reported, so the video page
 * cannot be reached; otherwise all three are. Positions beyond the known tab indexes also get a
 * video page.
 */
package com.star.pibbledev.main_C_add.createPost.mediaPicker.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.star.pibbledev.main_C_add.createPost.mediaPicker.PhotoFragment;
import com.star.pibbledev.main_C_add.createPost.mediaPicker.PhotoPickerFragment;
import com.star.pibbledev.main_C_add.createPost.mediaPicker.VideoFragment;
import com.star.pibbledev.services.global.Constants;

public class PrepareMediaAdapter extends FragmentStateAdapter {
    /**
     * These tab indexes are also the page positions that createFragment switches on.
     */
    public static final int TAB_INDEX_ALBUM = 0;
    public static final int TAB_INDEX_PHOTO = 1;
    public static final int TAB_INDEX_VIDEO = 2;

    public PrepareMediaAdapter(@NonNull FragmentActivity fragmentActivity) {
        super(fragmentActivity);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        switch (position) {
            case TAB_INDEX_ALBUM:
                return PhotoPickerFragment.newInstance();
            case TAB_INDEX_PHOTO:
                return PhotoFragment.newInstance();
            case TAB_INDEX_VIDEO:
                return VideoFragment.newInstance();
            default:
                return VideoFragment.newInstance();
        }
    }

    @Override
    public int getItemCount() {
        // equals is called on g_director itself, so it must be non-null whenever the pager asks
        // for its page count.
        return Constants.g_director.equals("commerce") ?  2 : 3;
    }


}
