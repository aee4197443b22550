package com.star.pibbledev.chatroom.activity;

import android.os.Bundle;

import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.star.pibbledev.A_PIBBLE_BASE.BaseActivity;
import com.star.pibbledev.R;
import com.star.pibbledev.utils.MLog;

/**
 * A chat screen whose single page is a fragment, hosted through a one-page pager adapter with
 * swiping off (ChatHomeActivity, ChatPromptActivity). The fragment's back button finishes the
 * activity.
 */
public abstract class ChatPagerActivity extends BaseActivity {

    ViewPager2 viewPager;

    /**
     * The one-page adapter that creates the screen's fragment.
     */
    abstract FragmentStateAdapter createPagerAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_pager);
        setLightStatusBar();

        // "target" names the opening screen; it is only logged.
        MLog.h("pbb" + getClass().getSimpleName() + ", onCreate : target=" + getIntent().getStringExtra("target"));

        viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(createPagerAdapter());
        viewPager.setUserInputEnabled(false);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
    }
}
