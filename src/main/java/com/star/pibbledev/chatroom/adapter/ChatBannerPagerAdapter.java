/*
 * Supplies a ViewPager2 with one banner fragment per prompt model and routes banner clicks back
 * out. The adapter registers itself as each fragment's click listener, so a click goes from the
 * fragment to clickedPromotion here, which logs it and forwards it to the listener given at
 * construction. A null or empty prompt list keeps the field's initial empty list, so getItemCount
 * reports zero pages instead of failing.
 */
package com.star.pibbledev.chatroom.adapter;

import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.star.pibbledev.chatroom.fragment.ChatBannerPagerFragment;
import com.star.pibbledev.services.global.model.MessageRoomPromptModel;
import com.star.pibbledev.utils.MLog;
import com.star.pibbledev.utils.Utils;

import java.util.ArrayList;

public class ChatBannerPagerAdapter extends FragmentStateAdapter implements ChatBannerPagerFragment.OnClickEventListener {
    public static final String TAG = "pbbChatBannerPagerAdapter";
    FragmentActivity mContext;
    ArrayList<MessageRoomPromptModel> mAryPrompt = new ArrayList<>();
    ChatBannerPagerFragment.OnClickEventListener mListener;

    public ChatBannerPagerAdapter(@NonNull FragmentActivity fragmentActivity, ArrayList<MessageRoomPromptModel> aryPrompt, ChatBannerPagerFragment.OnClickEventListener onClickEventListener) {
        super(fragmentActivity);
        mContext = fragmentActivity;
        mListener = onClickEventListener;

        // A non-empty list is held by reference, so later changes the caller makes to it are seen
        // by getItemCount and createFragment.
        if(aryPrompt != null && aryPrompt.size() > 0)
            mAryPrompt = aryPrompt;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // createFragment must return a non-null fragment, so an out-of-range position gets a
        // placeholder with index -1, id 0 and empty text.
        if(mAryPrompt == null || position >= mAryPrompt.size()) {
            MLog.e(TAG + ", createFragment error. mAryPrompt is null or mAryPrompt.size()=" + (mAryPrompt == null?0:mAryPrompt.size()) + ", position=" + position);
            return ChatBannerPagerFragment.newInstance(-1, 0, "");
        }

        MessageRoomPromptModel promptModel = mAryPrompt.get(position);
        if(promptModel == null) {
            MLog.e(TAG + ", createFragment error. model is null");
            return ChatBannerPagerFragment.newInstance(-1, 0, "");
        }

        ChatBannerPagerFragment fragment = ChatBannerPagerFragment.newInstance(position, promptModel.id, Utils.guardNull(promptModel.promotion));
        // The adapter itself is the listener, not mListener, so every click passes through
        // clickedPromotion below.
        fragment.setOnClickEventListener(this);
        return fragment;
    }

    @Override
    public int getItemCount() {
        return mAryPrompt == null ? 0 : mAryPrompt.size();
    }

    @Override
    public void clickedPromotion(int index, int id) {
        MLog.h(TAG + ", clickedPromotion positon=" + index + ", id=" + id);
        // Without an outer listener the click is only logged.
        if(mListener != null)
            mListener.clickedPromotion(index, id);
    }

    public static class BannerIndexHolder {
        public int pos;
        public ImageView img_index;
        public MessageRoomPromptModel promptModel;

        public BannerIndexHolder() {
            reset();
        }

        /**
         * Only pos and promptModel are reset; img_index keeps whatever view it held.
         */
        public void reset() {
            pos = 0;
            promptModel = null;
        }
    }
}
