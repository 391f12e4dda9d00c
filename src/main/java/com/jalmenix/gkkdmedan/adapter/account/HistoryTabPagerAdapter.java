/*
 * Supplies a pager with one fragment per AppUtils.AccountSettingTab constant, in declaration
 * order. Each position returns the fragment instance held by that constant. The page count is the
 * enum's size, taken once when the adapter is constructed.
 */
package com.jalmenix.gkkdmedan.adapter.account;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.jalmenix.gkkdmedan.helper.AppUtils;

public final class HistoryTabPagerAdapter extends FragmentPagerAdapter {

    private int tabCount = AppUtils.AccountSettingTab.values().length;


    public HistoryTabPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    // fragment shown for the tab at the given position
    @Override
    public Fragment getItem(int position) {
        return AppUtils.AccountSettingTab.values()[position].fragment;
    }

    // number of tabs
    @Override
    public int getCount() {
        return tabCount;
    }

}
