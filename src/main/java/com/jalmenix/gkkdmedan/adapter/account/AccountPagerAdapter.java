/*
 * Supplies a pager with one fragment per AppUtils.AccountTab constant, in the enum's declaration
 * order. The page count is read from the enum's size once, when the adapter is built, and each
 * position returns the fragment instance held by the matching constant.
 */
package com.jalmenix.gkkdmedan.adapter.account;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.jalmenix.gkkdmedan.helper.AppUtils;

public final class AccountPagerAdapter extends FragmentPagerAdapter {

    private int tabCount = AppUtils.AccountTab.values().length;


    public AccountPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    // fragment shown for the tab at the given position
    @Override
    public Fragment getItem(int position) {
        return AppUtils.AccountTab.values()[position].fragment;
    }

    // number of tabs
    @Override
    public int getCount() {
        return tabCount;
    }
}
