package com.star.pibbledev.chatroom.activity;

import android.os.Bundle;

import androidx.viewpager2.widget.ViewPager2;

import com.star.pibbledev.A_PIBBLE_BASE.BaseActivity;
import com.star.pibbledev.R;
import com.star.pibbledev.chatroom.adapter.ChatPagerAdapter;
import com.star.pibbledev.utils.MLog;

/**
 * Message room list screen. Its single page is ChatHomeFragment (chatbot, personal and goods
 * rooms), hosted through ChatPagerAdapter. The fragment's back button finishes this activity.
 */
public class ChatHomeActivity extends BaseActivity {
    private static final String TAG = "pbbChatHomeActivity";

    ViewPager2 viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_pager);
        setLightStatusBar();

        // "target" names the opening screen; it is only logged.
        MLog.h(TAG + ", onCreate : target=" + getIntent().getStringExtra("target"));

        viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(new ChatPagerAdapter(this));
        viewPager.setUserInputEnabled(false);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
    }
}
