/*
 * Supplies the review form's image pager: the base class gets the context, slot Uris and fragment,
 * and this subclass stores the chosen slot position in the fragment's imageIndex whenever
 * setImageIndex is called.
 */
package com.jalmenix.gkkdmedan.adapter.order;

import android.content.Context;
import android.net.Uri;

import com.jalmenix.gkkdmedan.order.OrderGiveReviewFragment;

/**
 * Image slots of the review form.
 */
public final class ReviewImagePagerAdapter extends ImageSlotPagerAdapter {

    private OrderGiveReviewFragment fragment;


    public ReviewImagePagerAdapter(Context context, Uri[] imageUris, OrderGiveReviewFragment fragment) {
        super(context, imageUris, fragment);
        this.fragment = fragment;
    }

    @Override
    protected void setImageIndex(int position) {
        fragment.imageIndex = position;
    }
}
