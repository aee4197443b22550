/*
 * Supplies a ViewPager2 with one page; createFragment builds a new DashboardFragment each time it
 * is called, whatever position is passed.
 */
package com.star.pibbledev.dashboard;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

public class DashboardPagerAdapter extends FragmentStateAdapter {

    public DashboardPagerAdapter(FragmentActivity fa) {
        super(fa);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        return new DashboardFragment();
    }

    @Override
    public int getItemCount() {
        return 1;
    }
}
