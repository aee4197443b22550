package com.star.pibbledev.chatroom.activity;

import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.star.pibbledev.chatroom.adapter.ChatPromptPagerAdapter;

/**
 * New chatbot chat: the prompt list (ChatPromptChatFragment) as the single page of
 * ChatPromptPagerAdapter.
 */
public class ChatPromptActivity extends ChatPagerActivity {

    @Override
    FragmentStateAdapter createPagerAdapter() {
        return new ChatPromptPagerAdapter(this);
    }
}
