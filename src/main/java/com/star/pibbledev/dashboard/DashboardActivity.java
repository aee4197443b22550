/*
 * Hosts the main dashboard as a ViewPager2 fed by DashboardPagerAdapter, with swiping turned off
 * so pages change only through code, and starts ScheduledService when created. The pager sits in a
 * public static field, and onDestroy clears it only if it still holds this activity's own view. A
 * back press is handled in a fixed order: the profile alert, the static AlertView, leaving page 1,
 * the wallet animation, and finally the fragment back stack.
 */
package com.star.pibbledev.dashboard;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager2.widget.ViewPager2;

import com.bigkoo.alertview.AlertView;
import com.star.pibbledev.A_PIBBLE_BASE.BaseActivity;
import com.star.pibbledev.A_base.Globals;
import com.star.pibbledev.R;
import com.star.pibbledev.chatroom.activity.ChatHomeActivity;
import com.star.pibbledev.main_D_profile.fragment.ProfileSecondFragment;
import com.star.pibbledev.services.global.Constants;
import com.star.pibbledev.services.network.ScheduledService;
import com.star.pibbledev.utils.MLog;

public class DashboardActivity extends BaseActivity {

    private static final String TAG = "pbbDashboardActivity";

    public static AlertView mAlertView = null;
    public static ViewPager2 viewPager_home;
    DashboardPagerAdapter pagerAdapter_home;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);

        setLightStatusBar();

        initPaging();
        startService(new Intent(this, ScheduledService.class));
    }
    @Override
    protected void onDestroy() {
        // Comparing against this activity's own view stops an older instance that is destroyed
        // late from clearing the pager of a newer one.
        if (viewPager_home != null && viewPager_home == findViewById(R.id.viewPager)) viewPager_home = null;
        super.onDestroy();
    }
    private void initPaging()
    {
        pagerAdapter_home = new DashboardPagerAdapter(this);

        viewPager_home = findViewById(R.id.viewPager);
        viewPager_home.setAdapter(pagerAdapter_home);

        setPagerUserInputEnabled(false);
    }

    public void gotoMessage(boolean fromPrompt)
    {
        MLog.h(TAG +", gotoMessage : fromPrompt="+fromPrompt);
        // The flag is stored globally before ChatHomeActivity starts, and the target extra carries
        // this class's tag.
        Globals.hideNewChat = fromPrompt;
        MLog.h(TAG +", 1 Globals.hideNewChat="+Globals.hideNewChat);
        Intent intent = new Intent(DashboardActivity.this, ChatHomeActivity.class);
        intent.putExtra("target",TAG);
        startActivity(intent);
        overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
    }

    public void back()
    {
        if (viewPager_home == null) return;
        // Always returns to page 0 with a smooth scroll; nothing happens if the pager was cleared.
        viewPager_home.setCurrentItem(0,true);
    }
    public void setPagerUserInputEnabled(boolean enable)
    {
        if (viewPager_home == null) return;
        MLog.h(TAG+", setPagerUserInputEnabled... enable="+enable+", but force set Globals.DefaultMainPagerUserInputEnabled=false");
        // The enable argument is only logged, and swiping is always turned off.
        viewPager_home.setUserInputEnabled(false);
    }
    @Override
    public void onBackPressed() {

        if (ProfileSecondFragment.hideAlertView())  return;

        // Read before onClickAddTab runs, so the final check uses the popup state from the moment
        // of the press.
        boolean bIsVisible = DashboardFragment.isPopupShowing();

        DashboardFragment.onClickAddTab(false, false, false);
        if (mAlertView!= null && mAlertView.isShowing())
        {
            mAlertView.dismiss();
            return;
        }
        if (viewPager_home!= null && viewPager_home.getCurrentItem()==1)
        {
            back();
            return;
        }
        else
        {
            FragmentManager fm = getSupportFragmentManager();
            java.util.List<Fragment> fragments = fm.getFragments();
            // Expects at least one attached fragment and treats the first one as the parent.
            Fragment parentFragment = fragments.get(0);
            if(parentFragment != null &&  parentFragment instanceof DashboardFragment)
            {
                MLog.h(TAG+", onBackPressed() Constants.g_indexDashboardTab="+Constants.g_indexDashboardTab);

                if (Constants.isWalletAnimation) {
                    ((DashboardFragment) parentFragment).hideWallet();
                    return;
                }
            }


            // The back stack is touched only when no popup was showing: with one entry the
            // activity finishes, and with three entries one is popped, leaving two.
            if (bIsVisible==false)
            {
                int nCount = fm.getBackStackEntryCount();
                if (nCount==1) {
                    finish();
                } else {
                    fm.popBackStack();
                }
            }
        }
    }

}
