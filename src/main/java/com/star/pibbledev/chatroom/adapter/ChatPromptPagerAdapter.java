/*
 * Backs a ViewPager2 with exactly one page: getItemCount is fixed at 1, and createFragment returns
 * a new ChatPromptChatFragment for any position requested.
 */
package com.star.pibbledev.chatroom.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.star.pibbledev.chatroom.fragment.ChatPromptChatFragment;

public class ChatPromptPagerAdapter extends FragmentStateAdapter {
    public ChatPromptPagerAdapter(@NonNull FragmentActivity fragmentActivity) {
        super(fragmentActivity);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        return new ChatPromptChatFragment();
    }

    @Override
    public int getItemCount() {
        return 1;
    }
}
