package com.star.pibbledev.chatroom.activity;

import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.star.pibbledev.chatroom.adapter.ChatPagerAdapter;

/**
 * Message room list screen. Its single page is ChatHomeFragment (chatbot, personal and goods
 * rooms), hosted through ChatPagerAdapter.
 */
public class ChatHomeActivity extends ChatPagerActivity {

    @Override
    FragmentStateAdapter createPagerAdapter() {
        return new ChatPagerAdapter(this);
    }
}
