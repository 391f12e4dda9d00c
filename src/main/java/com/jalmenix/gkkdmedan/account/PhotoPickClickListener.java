/*
 * Opens the crop screen when the profile photo is tapped, using an aspect ratio and output size
 * taken from integer resources.
 */
package com.jalmenix.gkkdmedan.account;

import android.view.View;

import com.jalmenix.gkkdmedan.R;

final class PhotoPickClickListener implements View.OnClickListener {
    final AccountProfileFragment fragment;

    PhotoPickClickListener(AccountProfileFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // The aspect ratio fixes the crop frame's shape. The requested size scales the result to
        // outputX by outputY.
        int aspectX = fragment.getResources().getInteger(R.integer.account_profile_photo_aspect_x);
        int aspectY = fragment.getResources().getInteger(R.integer.account_profile_photo_aspect_y);
        int outputX = fragment.getResources().getInteger(R.integer.account_profile_photo_output_x);
        int outputY = fragment.getResources().getInteger(R.integer.account_profile_photo_output_y);

        // aspect ratio, then requested output size
        com.theartofdev.edmodo.cropper.CropImage.activity().setAspectRatio(aspectX, aspectY)
                .setRequestedSize(outputX, outputY)
                .start(fragment.getContext(), fragment);
    }
}
