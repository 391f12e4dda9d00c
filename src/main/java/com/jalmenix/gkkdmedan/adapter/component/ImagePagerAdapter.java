/*
 * Creates one pager page per Section in the store's component list, building each page through
 * ComponentViews with the style index and store given to the constructor. The created view is
 * itself the key object for its page: instantiateItem returns it, isViewFromObject compares
 * against it and destroyItem removes it from the container.
 */
package com.jalmenix.gkkdmedan.adapter.component;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalmenix.gkkdmedan.helper.ComponentViews;
import com.jalmenix.gkkdmedan.model.AppItem;
import com.jalmenix.gkkdmedan.model.Section;

import java.util.ArrayList;

/**
 * Pager adapter with one page per component section of the store, each built by ComponentViews in
 * the given colour style.
 */
public final class ImagePagerAdapter extends PagerAdapter {

    private LayoutInflater inflater;

    private Context context;

    private ArrayList<Section> sections;

    private int styleIndex;

    private AppItem store;

    public ImagePagerAdapter(Context context, AppItem store, int styleIndex) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        // Keeps the store's own list, so getCount follows later changes to store.components.
        this.sections = store.components;
        this.store = store;
        this.styleIndex = styleIndex;
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        // The page is built from the section at this position together with the whole store and
        // the shared style index.
        View view = ComponentViews.createComponentView(context, container, sections.get(position), styleIndex, store);
        container.addView(view, 0);
        return view;
    }

    @Override
    public final void destroyItem(ViewGroup container, Object object) {
        container.removeView((View) object);
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        // True only for the view that instantiateItem returned for that page.
        return view.equals(object);
    }

    @Override
    public final int getCount() {
        return sections.size();
    }
}
