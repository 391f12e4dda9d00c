/*
 * Shows one row per DaySchedule with a day name and a formatted time span. Unlike the other list
 * adapters, the list is handed to ArrayAdapter. As a result, getItem and the inherited count read
 * that same list, and no getCount override is needed.
 */
package com.jalmenix.gkkdmedan.adapter.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalmenix.gkkdmedan.R;
import com.jalmenix.gkkdmedan.model.DaySchedule;

import java.util.ArrayList;
import java.util.Locale;

public final class WorkingHourAdapter extends ArrayAdapter<DaySchedule> {

    int layoutResId = R.layout.fr_work_hr;
    ArrayList<DaySchedule> hours;


    public WorkingHourAdapter(Context context, ArrayList<DaySchedule> hours) {
        super(context, R.layout.fr_work_hr, hours);

        this.hours = hours;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {

        if (row == null) {
            // Inflated with a null parent, so layout attributes on the root of fr_work_hr are
            // ignored and the list supplies default params.
            row = LayoutInflater.from(getContext()).inflate(layoutResId, null);
        }

        WorkingHourViewHolder viewHolder = new WorkingHourViewHolder(row);
        row.setTag(viewHolder);

        DaySchedule hour = getItem(position);

        String[] days = getContext().getResources().getStringArray(R.array.working_hour_days);
        // dayIndex indexes the working_hour_days array directly and must lie within its bounds, or
        // an ArrayIndexOutOfBoundsException is thrown.
        viewHolder.dayText.setText(days[hour.dayIndex]);

        // Arguments are passed as start hour, end hour, start minute, end minute, so the format
        // string's specifiers must follow that order. Locale.getDefault() controls how the digits
        // are formatted.
        String timeText = String.format(Locale.getDefault(), getContext().getString(R.string.item_view_service_working_hour_format),
                hour.startHour,
                hour.endHour,
                hour.startMinute,
                hour.endMinute);
        viewHolder.timeText.setText(timeText);

        return row;
    }


    public static final class WorkingHourViewHolder {

        public final TextView dayText;
        public final TextView timeText;


        public WorkingHourViewHolder(View baseView) {

            dayText = (TextView) baseView.findViewById(R.id.day);
            timeText = (TextView) baseView.findViewById(R.id.time);
        }
    }
}
