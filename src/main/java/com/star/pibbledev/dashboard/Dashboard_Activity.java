/*
 * Hosts the dashboard's two-page ViewPager2, starts ScheduledService, and routes the back key
 * through the layers it can close. The pager and an AlertView are kept in static fields so other
 * classes can reach them; Dashboard_Fragment toggles swiping on viewPager_home.
 */
package com.star.pibbledev.dashboard;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager2.widget.ViewPager2;

import com.bigkoo.alertview.AlertView;
import com.star.pibbledev.A_PIBBLE_BASE.BaseActivity;
import com.star.pibbledev.R;
import com.star.pibbledev.services.network.ScheduledService;

public class Dashboard_Activity extends BaseActivity
{

    Dashboard_PagerAdapter pagerAdapter_home;
    /**
     * Static, so it refers to the pager of whichever instance last ran initPaging.
     */
    public static ViewPager2 viewPager_home;
    public static AlertView mAlertView;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        setLightStatusBar();

        initPaging();

        startService(new Intent(this, ScheduledService.class));
    }

    private void initPaging()
    {
        pagerAdapter_home = new Dashboard_PagerAdapter(this);
        viewPager_home = findViewById(R.id.viewPager);
        viewPager_home.setAdapter(pagerAdapter_home);
    }

    public void gotoMessage()
    {
        viewPager_home.setCurrentItem(1, true);
    }

    public void back()
    {
        viewPager_home.setCurrentItem(0, true);
    }

    @Override
    protected void onDestroy()
    {
        // Cleared only when it still points at this instance's pager, so destroying an older
        // instance leaves a newer instance's reference in place.
        if (viewPager_home != null && viewPager_home == findViewById(R.id.viewPager))
            viewPager_home = null;
        mAlertView = null;
        super.onDestroy();
    }


    @Override
    public void onBackPressed()
    {
        // Collapses the add/more panel first; on a closed panel this call changes nothing.
        Dashboard_Fragment.onClickAddTab(false, false,false);


        if(mAlertView!=null && mAlertView.isShowing())
            mAlertView.dismiss();
        else
        {
            if(viewPager_home.getCurrentItem() == 1)
            {
                back();
            }
            else {
                FragmentManager fg = getSupportFragmentManager();
                // Each tab switch adds a back-stack entry, so with exactly one left the activity
                // closes instead of popping it; with two, the earlier tab's fragment comes back.
                if (fg.getBackStackEntryCount() == 1) {
                    this.finish();
                } else {
                    fg.popBackStack();
            }
            }
        }
    }




}
