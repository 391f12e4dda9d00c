package com.jalmenix.gkkdmedan.adapter.item;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.jalmenix.gkkdmedan.R;
import com.jalmenix.gkkdmedan.helper.AppUtils;

import java.util.ArrayList;

/**
 * Pager over one review's images; getPageWidth() sets the page width so several images show
 * side by side.
 */
public final class ReviewImagePagerAdapter extends PagerAdapter {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<String> imageUrls;


    public ReviewImagePagerAdapter(Context context, ArrayList<String> imageUrls) {
        this.context = context;
        this.imageUrls = imageUrls;
        inflater = LayoutInflater.from(context);
    }

    // creates and adds the page at the given position
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View imageLayout = inflater.inflate(R.layout.lirik, container, false);
        ImageView image = (ImageView) imageLayout.findViewById(R.id.image);

        String imgPath = AppUtils.reviewImageUrl + imageUrls.get(position);
        Glide
                .with(context.getApplicationContext())
                .load(imgPath)
                .crossFade()
                .into(image);

        // Index 0 puts the new page first among the children; pages are still matched by identity.
        container.addView(imageLayout, 0);
        return imageLayout;
    }

    // removes a page view
    @Override
    public void destroyItem(ViewGroup container, Object object) {
        container.removeView((View) object);
    }

    // whether the view belongs to the page object
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    // number of pages
    @Override
    public int getCount() {
        return imageUrls.size();
    }

    // fraction of the pager width taken by one page
    @Override
    public float getPageWidth() {
        // Up to 3 images share the width equally, for example 2 give 0.5 each, and more than 3 get
        // 0.3 each so part of the next page shows. With an empty list, 1f/0 gives Infinity.
        return imageUrls.size() > 3 ? 0.3f : 1f / imageUrls.size();
    }
}
