/*
 * Binds a list of AppItem objects to rows of layout l_a_p_a. Each row shows the app's name and an
 * icon that Glide fetches from AppUtils.appIconUrl plus the item's icon path. Tapping a row opens
 * AppViewActivity with that item's viewUid as an extra. The list is kept by reference and read
 * directly, while the ArrayAdapter's own storage stays empty.
 */
package com.jalmenix.gkkdmedan.adapter.account;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalmenix.gkkdmedan.R;
import com.jalmenix.gkkdmedan.act.ap.AppViewActivity;
import com.jalmenix.gkkdmedan.helper.AppUtils;
import com.jalmenix.gkkdmedan.model.AppItem;

import java.util.ArrayList;

public final class AppListAdapter extends ArrayAdapter<AppItem> {

    private Context context;
    private int layoutResId;
    private ArrayList<AppItem> apps;


    public AppListAdapter(Context context, ArrayList<AppItem> apps) {
        super(context, R.layout.l_a_p_a);
        layoutResId = R.layout.l_a_p_a;
        this.context = context;
        this.apps = apps;
    }

    @Override
    public int getCount() {
        // The superclass was built without items and would report zero, so the count comes from
        // the held list.
        return apps.size();
    }

    @Override
    public View getView(final int position, View row, ViewGroup parent) {

        // A recycled row is reused as it is. Only a null row is inflated, using parent's layout
        // params without being added to it.
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(layoutResId, parent, false);
        }

        TextView text = (TextView) row.findViewById(R.id.account_profile_app_text);
        text.setText(apps.get(position).name);

        ImageView icon = (ImageView) row.findViewById(R.id.account_profile_app_icon);
        String url = AppUtils.appIconUrl + apps.get(position).icon;
        // Glide gets the application context, so the load follows the application's lifecycle
        // rather than that of the hosting screen.
        Glide.with(context.getApplicationContext()).load(url).centerCrop().crossFade().into(icon);

        // Each bind installs a new listener, replacing any left on a recycled row. The captured
        // position is read from the live list at tap time.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AppViewActivity.class);
                intent.putExtra(AppUtils.extraSelectedAppViewId, apps.get(position).viewUid);
                context.startActivity(intent);
            }
        });

        return row;
    }

}
