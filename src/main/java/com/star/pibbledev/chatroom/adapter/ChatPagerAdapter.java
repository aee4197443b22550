/*
 * Backs a ViewPager2 with exactly one page: getItemCount is fixed at 1, and createFragment returns
 * a new ChatHomeFragment whatever position it is asked for.
 */
package com.star.pibbledev.chatroom.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.star.pibbledev.chatroom.fragment.ChatHomeFragment;

public class ChatPagerAdapter extends FragmentStateAdapter {
    static final String TAG = "pbbChatPagerAdapter";

    public ChatPagerAdapter(@NonNull FragmentActivity fragmentActivity) {
        super(fragmentActivity);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        return new ChatHomeFragment();
    }

    @Override
    public int getItemCount() {
        return 1;
    }
}
