package com.jalmenix.gkkdmedan.adapter.account;

import android.support.v4.a.h;
import android.support.v4.a.m;
import android.support.v4.a.q;

import com.jalmenix.gkkdmedan.helper.AppUtils;

/**
 * Pager for the history tabs; the count and fragments come from AccountSettingTab, not AccountTab.
 */
public final class HistoryTabPagerAdapter extends q {

    private int tabCount = AppUtils.AccountSettingTab.values().length;


    public HistoryTabPagerAdapter(m fm) {
        super(fm);
    }

    // fragment shown for the tab at the given position
    @Override
    public h a(int position) {
        // Enum order is tab order; position must be below tabCount.
        return AppUtils.AccountSettingTab.values()[position].fragment;
    }

    // number of tabs
    @Override
    public int b() {
        return tabCount;
    }

}
