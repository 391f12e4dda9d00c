package com.jalmenix.gkkdmedan.adapter.order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalmenix.gkkdmedan.R;
import com.jalmenix.gkkdmedan.model.Manifest;

import java.util.ArrayList;

/**
 * Tracking steps of a shipment, one row per manifest entry, in the order given.
 */
public final class HistoryAdapter extends ArrayAdapter<Manifest> {

    private int layoutResId;
    private ArrayList<Manifest> tracks;


    public HistoryAdapter(Context context, ArrayList<Manifest> tracks) {
        super(context, R.layout.own_lst_track);

        layoutResId = R.layout.own_lst_track;
        this.tracks = tracks;
    }

    @Override
    public int getCount() {
        return tracks.size();
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {

        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(layoutResId, parent, false);
        }

        TrackViewHolder viewHolder = new TrackViewHolder(row);
        row.setTag(viewHolder);

        Manifest track = tracks.get(position);

        viewHolder.description.setText(track.description);
        viewHolder.date.setText(track.date);
        viewHolder.time.setText(track.time);

        return row;
    }


    public static final class TrackViewHolder {

        public final TextView description;
        public final TextView date;
        public final TextView time;


        public TrackViewHolder(View baseView) {

            description = (TextView) baseView.findViewById(R.id.description);
            date = (TextView) baseView.findViewById(R.id.date);
            time = (TextView) baseView.findViewById(R.id.time);
        }
    }
}
