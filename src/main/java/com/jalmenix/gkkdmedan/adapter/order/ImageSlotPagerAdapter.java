package com.jalmenix.gkkdmedan.adapter.order;

import android.content.Context;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalmenix.gkkdmedan.R;

/**
 * Pager over a form's image slots, one page per slot: the cropped local image, or an "add"
 * placeholder while the slot is null. Tapping a page records the slot in the fragment and starts
 * the cropper with the fragment, so the crop result (203) comes back to the fragment.
 */
public abstract class ImageSlotPagerAdapter extends PagerAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Kept by reference, not copied; a page shows its slot as it was when instantiated and is not
     * redrawn when the slot later changes.
     */
    private Uri[] imageUris;
    private Fragment fragment;


    protected ImageSlotPagerAdapter(Context context, Uri[] imageUris, Fragment fragment) {
        this.context = context;
        this.imageUris = imageUris;
        this.fragment = fragment;
        inflater = LayoutInflater.from(context);
    }

    // tells the fragment which slot the next crop result fills
    protected abstract void setImageIndex(int position);

    // creates and adds the page at the given position
    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View imageLayout = inflater.inflate(R.layout.own_pgr_img_slot, container, false);
        ImageView image = (ImageView) imageLayout.findViewById(R.id.image);

        if (imageUris[position] != null) {
            image.setImageURI(imageUris[position]);
        } else {
            // A null slot shows the platform's add icon.
            image.setImageResource(android.R.drawable.ic_input_add);
        }

        imageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The slot is recorded before the cropper starts, so the fragment knows which slot
                // its result fills.
                setImageIndex(position);
                // Passing the fragment routes the crop result to the fragment's onActivityResult
                // rather than the activity's.
                com.theartofdev.edmodo.cropper.CropImage.activity().start(context, fragment);
            }
        });

        // The page must be added to the container here; the view returned is the key
        // isViewFromObject compares.
        container.addView(imageLayout);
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
        return imageUris.length;
    }
}
