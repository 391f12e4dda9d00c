/*
 * Binds Review objects to rows of layout liidc, reading the views through
 * ReviewListAdapter.ReviewRowHolder. Each row gets a circular avatar, the name, the comment text
 * and the creation date. The base of the avatar URL depends on the review's type. The bitmap is
 * cropped and wrapped in a circular RoundedBitmapDrawable before it is set. Rows get no click
 * handling here.
 */
package com.jalmenix.gkkdmedan.adapter.item;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.jalmenix.gkkdmedan.R;
import com.jalmenix.gkkdmedan.helper.AppUtils;
import com.jalmenix.gkkdmedan.model.Review;

import java.util.ArrayList;

/**
 * Replies under one discussion: the same rows as ReviewListAdapter without the discussion button;
 * it reuses ReviewRowHolder.
 */
public final class ImageListAdapter extends ArrayAdapter<Review> {

    private Context context;
    private int layoutResId;
    private ArrayList<Review> items;


    public ImageListAdapter(Context context, ArrayList<Review> items) {
        super(context, R.layout.liidc);

        this.context = context;
        layoutResId = R.layout.liidc;
        this.items = items;
    }

    @Override
    public int getCount() {
        // The superclass received no items, so the count comes from the held list.
        return items.size();
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {

        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(layoutResId, parent, false);
        }

        // This adapter reads only image, name, comment and date from the shared holder.
        ReviewListAdapter.ReviewRowHolder viewHolder = new ReviewListAdapter.ReviewRowHolder(row);
        row.setTag(viewHolder);

        final Review discussion = items.get(position);

        String imgPath;
        // A type of 0 takes the photo from AppUtils.userPhotoUrl; any other type, for example 1 or
        // -1, takes it from AppUtils.appIconUrl.
        if (discussion.type == 0) {
            imgPath = AppUtils.userPhotoUrl + discussion.photo;
        } else {
            imgPath = AppUtils.appIconUrl + discussion.photo;
        }

        final ImageView image = viewHolder.image;
        // Loads the image as a bitmap with approximate downsampling and no animation. The
        // setResource override below replaces the target's default handling so the image is drawn
        // as a circle.
        Glide.with(getContext().getApplicationContext()).load(imgPath).asBitmap().centerCrop().dontAnimate().approximate().into(new com.bumptech.glide.request.target.BitmapImageViewTarget(image) {
            @Override
            protected void setResource(Bitmap resource) {
                // The adapter's resources give the drawable the display density it is created
                // with.
                android.support.v4.graphics.drawable.RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(ImageListAdapter.this.getContext().getResources(), resource);
                drawable.setCircular(true);
                image.setImageDrawable(drawable);
            }
        });

        viewHolder.name.setText(discussion.name);
        viewHolder.comment.setText(discussion.comment);
        viewHolder.date.setText(discussion.creationDate);

        return row;
    }
}
