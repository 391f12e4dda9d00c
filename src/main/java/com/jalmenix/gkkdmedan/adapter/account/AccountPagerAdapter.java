package com.jalmenix.gkkdmedan.adapter.account;

import android.support.v4.a.h;
import android.support.v4.a.m;
import android.support.v4.a.q;

import com.jalmenix.gkkdmedan.helper.AppUtils;

/**
 * Pager over the account tabs; page i shows the fragment held by the i-th AccountTab constant, so
 * enum order is tab order.
 */
public final class AccountPagerAdapter extends q {

    private int tabCount = AppUtils.AccountTab.values().length;


    public AccountPagerAdapter(m fm) {
        super(fm);
    }

    // fragment shown for the tab at the given position
    @Override
    public h a(int position) {
        // Returns the same fragment instance each call; position must be below tabCount.
        return AppUtils.AccountTab.values()[position].fragment;
    }

    // number of tabs
    @Override
    public int b() {
        return tabCount;
    }
}
