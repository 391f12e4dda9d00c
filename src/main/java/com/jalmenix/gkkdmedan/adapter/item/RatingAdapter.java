/*
 * Draws one row per rating level from an int array of counts. Position 0 is labelled as level 5,
 * position 1 as level 4, and so on. Each count is shown both as a number and as a bar whose width
 * is scaled against maxRating and given the theme background. The array is used as given, so its
 * length sets the row count and it must be ordered from the highest level down.
 */
package com.jalmenix.gkkdmedan.adapter.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalmenix.gkkdmedan.R;
import com.jalmenix.gkkdmedan.helper.AppUtils;

public final class RatingAdapter extends ArrayAdapter<Integer> {

    private Context context;
    private int layoutResId;
    private int[] ratings;
    private int maxRating;


    public RatingAdapter(Context context, int[] ratings, int maxRating) {
        super(context, R.layout.lirat);

        this.context = context;
        layoutResId = R.layout.lirat;
        this.ratings = ratings;
        this.maxRating = maxRating;
    }

    @Override
    public int getCount() {
        // The array length is the row count, because the ArrayAdapter's own list stays empty.
        return ratings.length;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {

        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(layoutResId, parent, false);
        }

        RatingViewHolder viewHolder = new RatingViewHolder(row);
        row.setTag(viewHolder);

        // set each rating level's item
        int value = ratings[position];
        // The label is 5 - position, so a five-element array yields levels 5 down to 1, and a
        // sixth entry would be labelled 0.
        viewHolder.ratingName.setText(String.format(
                context.getString(R.string.item_review_rating_name),
                5 - position));
        viewHolder.ratingNum.setText(String.valueOf(value));

        float lineWidth = getContext().getResources().
                getDimensionPixelSize(R.dimen.item_review_rating_line_width);
        // The full bar width is scaled by value / maxRating using float division, then truncated.
        // For example, a width of 200 px, a value of 3 and a maxRating of 12 give 200 * 0.25 = 50
        // px. A maxRating of 0 gives Integer.MAX_VALUE for a positive value and 0 for a zero value
        // after the cast.
        int actualWidth = (int) (lineWidth * ((float) value / maxRating));
        // Edits the row's existing layout params in place, so the new width applies when the row
        // is next laid out.
        viewHolder.ratingLine.getLayoutParams().width = actualWidth;
        AppUtils.applyThemeBackground(getContext(), viewHolder.ratingLine);

        return row;
    }


    public static final class RatingViewHolder {

        public final TextView ratingName;
        public final TextView ratingNum;
        public final View ratingLine;


        public RatingViewHolder(View baseView) {

            ratingName = (TextView) baseView.findViewById(R.id.rating_name);
            ratingNum = (TextView) baseView.findViewById(R.id.rating_num);
            ratingLine = baseView.findViewById(R.id.rating_line);
        }
    }
}
