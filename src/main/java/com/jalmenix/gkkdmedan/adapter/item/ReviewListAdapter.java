package com.jalmenix.gkkdmedan.adapter.item;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalmenix.gkkdmedan.R;
import com.jalmenix.gkkdmedan.act.itm.itdca;
import com.jalmenix.gkkdmedan.helper.AppUtils;
import com.jalmenix.gkkdmedan.model.Review;

import java.util.ArrayList;

/**
 * Discussion list of one item; each row opens the replies under that discussion of itemUid.
 */
public final class ReviewListAdapter extends ArrayAdapter<Review> {

    private Context context;
    private int layoutResId;
    private ArrayList<Review> discussions;
    private String itemUid;


    public ReviewListAdapter(Context context, ArrayList<Review> discussions, String itemUid) {
        super(context, R.layout.liid);

        this.context = context;
        layoutResId = R.layout.liid;
        this.discussions = discussions;
        this.itemUid = itemUid;
    }

    @Override
    public int getCount() {
        return discussions.size();
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {

        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(layoutResId, parent, false);
        }

        // The holder is rebuilt on every bind; the tag is set but never read here.
        ReviewRowHolder viewHolder = new ReviewRowHolder(row);
        row.setTag(viewHolder);

        final Review discussion = discussions.get(position);

        String imgPath;
        // Type 0 discussions show a user photo; every other type shows an app icon from a
        // different base URL.
        if (discussion.type == 0) {
            imgPath = AppUtils.userPhotoUrl + discussion.photo;

        } else {
            imgPath = AppUtils.appIconUrl + discussion.photo;
        }

        final ImageView image = viewHolder.image;
        // Loaded into a custom target so the bitmap can be wrapped in a support drawable before
        // display; the same chain is used by the review adapters.
        Glide.with(getContext().getApplicationContext()).load(imgPath).asBitmap().centerCrop().dontAnimate().approximate().into(new com.bumptech.glide.request.target.BitmapImageViewTarget(image) {
            @Override
            protected void setResource(Bitmap resource) {
                android.support.v4.graphics.drawable.RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(ReviewListAdapter.this.getContext().getResources(), resource);
                // Called on the drawable before it is shown; the review adapters make the
                // same call.
                drawable.setCircular(true);
                image.setImageDrawable(drawable);
            }
        });

        viewHolder.name.setText(discussion.name);
        viewHolder.comment.setText(discussion.comment);
        viewHolder.date.setText(discussion.creationDate);

        viewHolder.viewDiscussionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), itdca.class);
                // Both ids are needed by itdca: the item from the constructor and the discussion's
                // own viewUid.
                intent.putExtra(AppUtils.extraSelectedListViewId, itemUid);
                intent.putExtra(AppUtils.extraDiscussionViewUid, discussion.viewUid);
                context.startActivity(intent);
            }
        });

        // Reapplied on each bind so recycled buttons keep the theme.
        AppUtils.applyThemeBackground(context, viewHolder.viewDiscussionButton);

        return row;
    }


    /**
     * Shared by ImageListAdapter, so layout liidc must hold the same ids as liid, except
     * view_discussion (left null there).
     */
    public static final class ReviewRowHolder {

        public final ImageView image;
        public final TextView name;
        public final TextView comment;
        public final TextView date;
        public final Button viewDiscussionButton;


        public ReviewRowHolder(View baseView) {

            image = (ImageView) baseView.findViewById(R.id.image);
            name = (TextView) baseView.findViewById(R.id.name);
            comment = (TextView) baseView.findViewById(R.id.comment);
            date = (TextView) baseView.findViewById(R.id.date);
            viewDiscussionButton = (Button) baseView.findViewById(R.id.view_discussion);
        }
    }
}
