/*
 * Binds Review2 entries to rows of layout liviews. Each row has a circular reviewer photo, the
 * reviewer name, the comment, and a star row drawn by AppUtils.showRatingStars. When the review
 * has photos, a horizontal ViewPager is fed by a new ReviewImagePagerAdapter. Each bind builds a
 * fresh holder, and a fresh pager adapter over that review's photo list, so a recycled row never
 * shows another review's images. Rows without photos hide the pager. The context must be an
 * Activity, because it is cast for the star call.
 */
package com.jalmenix.gkkdmedan.adapter.item;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalmenix.gkkdmedan.R;
import com.jalmenix.gkkdmedan.helper.AppUtils;
import com.jalmenix.gkkdmedan.model.Review2;

import java.util.ArrayList;

public final class ReviewAdapter extends ArrayAdapter<Review2> {

    private Context context;
    private int layoutResId;
    private ArrayList<Review2> reviews;


    public ReviewAdapter(Context context, ArrayList<Review2> reviews) {
        super(context, R.layout.liviews);

        this.context = context;
        layoutResId = R.layout.liviews;
        this.reviews = reviews;
    }

    @Override
    public int getCount() {
        // The superclass holds no items, so the count comes from the held list.
        return reviews.size();
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {

        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(layoutResId, parent, false);
        }

        ReviewCardHolder viewHolder = new ReviewCardHolder(row);
        row.setTag(viewHolder);

        final Review2 review = reviews.get(position);

        String imgPath = AppUtils.userPhotoUrl + review.photo;
        final ImageView image = viewHolder.image;
        // Uses the same circular bitmap chain as the discussion rows, but the photo always comes
        // from AppUtils.userPhotoUrl.
        Glide.with(getContext().getApplicationContext()).load(imgPath).asBitmap().centerCrop().dontAnimate().approximate().into(new com.bumptech.glide.request.target.BitmapImageViewTarget(image) {
            @Override
            protected void setResource(Bitmap resource) {
                android.support.v4.graphics.drawable.RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(ReviewAdapter.this.getContext().getResources(), resource);
                drawable.setCircular(true);
                image.setImageDrawable(drawable);
            }
        });

        viewHolder.name.setText(review.reviewerName);
        viewHolder.comment.setText(review.comment);

        // The cast throws ClassCastException if the adapter was built with a context that is not
        // an Activity, such as the application context.
        AppUtils.showRatingStars((Activity) getContext(), viewHolder.ratingLayout, review.rating);

        // show review's images
        if (review.photos.size() > 0) {
            // The photos list must be non-null. An empty list hides the pager instead of creating
            // a pager adapter of size zero, which keeps ReviewImagePagerAdapter.getPageWidth from
            // computing 1f / 0.
            viewHolder.imagesPager.setVisibility(View.VISIBLE);

            ReviewImagePagerAdapter adapter = new ReviewImagePagerAdapter(context, review.photos);
            viewHolder.imagesPager.setAdapter(adapter);
            // getDimension returns a float that is truncated to whole pixels for the gap between
            // adjacent review images.
            viewHolder.imagesPager.setPageMargin(
                    (int) context.getResources().getDimension(R.dimen.review_images_pager_margin));
        } else {
            viewHolder.imagesPager.setVisibility(View.GONE);
        }

        return row;
    }


    /**
     * Caches the five child views of a liviews row. All five ids must exist, since getView uses
     * each field without a null check.
     */
    public static final class ReviewCardHolder {

        public final ImageView image;
        public final TextView name;
        public final LinearLayout ratingLayout;
        public final TextView comment;
        public final ViewPager imagesPager;


        public ReviewCardHolder(View baseView) {

            image = (ImageView) baseView.findViewById(R.id.image);
            name = (TextView) baseView.findViewById(R.id.name);
            ratingLayout = (LinearLayout) baseView.findViewById(R.id.rating_layout);
            comment = (TextView) baseView.findViewById(R.id.comment);
            imagesPager = (ViewPager) baseView.findViewById(R.id.review_images_pager);
        }
    }
}
