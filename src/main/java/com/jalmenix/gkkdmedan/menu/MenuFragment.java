package com.jalmenix.gkkdmedan.menu;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jalmenix.gkkdmedan.R;
import com.jalmenix.gkkdmedan.helper.ComponentViews;
import com.jalmenix.gkkdmedan.model.AppItem;
import com.jalmenix.gkkdmedan.model.Section;

/**
 * Fragment that hosts the component view of one section of an app, in the given colour style.
 */
public class MenuFragment extends Fragment {
    private static final String TAG = MenuFragment.class.getSimpleName();
    private AppItem app;
    private int styleIndex;
    private Section section;
    private View view;

    /**
     * Arguments live only in fields, not in a Bundle, so they are lost if the system recreates the
     * fragment from saved state; such a fragment stays empty until the recreated AppViewActivity
     * replaces it with its shop.
     */
    public static MenuFragment newInstance(Section section, int styleIndex, AppItem app) {
        MenuFragment fragment = new MenuFragment();
        fragment.section = section;
        fragment.styleIndex = styleIndex;
        fragment.app = app;
        return fragment;
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup parent, Bundle savedInstanceState) {
        this.view = layoutInflater.inflate(R.layout.frg_menu_view, parent, false);
        FrameLayout frameLayout = (FrameLayout) this.view.findViewById(R.id.component_view);
        // Cleared first so a recreated view never holds two component views.
        frameLayout.removeAllViews();
        if (this.section != null)
            frameLayout.addView(ComponentViews.createComponentView(getContext(), frameLayout, this.section, this.styleIndex, this.app));
        return this.view;
    }
}
