package com.jalmenix.gkkdmedan.adapter.complain;

import android.content.Context;
import android.net.Uri;

import com.jalmenix.gkkdmedan.adapter.order.ImageSlotPagerAdapter;
import com.jalmenix.gkkdmedan.order.GiveComplainFragment;

/**
 * Image slots of the complaint form.
 */
public final class ComplaintImagePagerAdapter extends ImageSlotPagerAdapter {

    private GiveComplainFragment fragment;


    public ComplaintImagePagerAdapter(Context context, Uri[] imageUris, GiveComplainFragment fragment) {
        super(context, imageUris, fragment);
        this.fragment = fragment;
    }

    @Override
    protected void setImageIndex(int position) {
        fragment.imageIndex = position;
    }
}
