/*
 * Supplies the wallet pager's pages: position 0 is the PIB wallet and position 1 is the cold
 * wallet screen.
 */
package com.star.pibbledev.wallet.A_wallet_main;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.star.pibbledev.services.global.Constants;

public class WalletViewPagerAdapter extends FragmentStateAdapter {

    /**
     * Starts at one page, so only the first page shows until setItemCount raises the count.
     */
    int page = 1;

    public WalletViewPagerAdapter(FragmentActivity fragment) {
        super(fragment);
    }

    @Override
    public Fragment createFragment(int position) {
        if(position == 0)
            return new WalletPibbleFragment();
        else if (position == 1)
            return new WalletSamsungFragment();
        // Any other position falls back to the PIB wallet page.
        return new WalletPibbleFragment();
    }

    @Override
    public int getItemCount() {
        return page;
    }

    public void setItemCount(int count) {
        page = count;
        // Also copies the count into the shared Constants field.
        Constants.walletPagerCount = count;
    }
}
