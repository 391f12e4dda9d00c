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
 * Pager of list images; each path is appended to listImageUrl.
 */
public final class ImagePagerAdapter extends PagerAdapter {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<String> imageUrls;


    public ImagePagerAdapter(Context context, ArrayList<String> imageUrls) {
        this.context = context;
        this.imageUrls = imageUrls;
        inflater = LayoutInflater.from(context);
    }

    // creates and adds the page at the given position
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated with attachToRoot false, then added explicitly below so the pager owns the
        // view.
        View imageLayout = inflater.inflate(R.layout.liigs, container, false);
        ImageView image = (ImageView) imageLayout.findViewById(R.id.image);

        String imgPath = AppUtils.listImageUrl + imageUrls.get(position);
        Glide
                .with(context.getApplicationContext())
                .load(imgPath)
                .crossFade()
                .into(image);

        // Index 0 puts the new page first among the children, which only changes child order;
        // pages are matched by identity in isViewFromObject(View, Object).
        container.addView(imageLayout, 0);
        // The page view doubles as the key object, which is why isViewFromObject(View, Object)
        // compares by identity and the destroy call casts it back.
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
}
