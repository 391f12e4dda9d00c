/*
 * Collects a star rating, a note and up to five cropped images for an order, then posts them to
 * the server in two stages. The submit handler first posts the rating and note. Only when that
 * reply carries no error does it queue one upload per filled slot of imageUris, mark each in
 * imageUploading, and finish the activity with RESULT_OK once no slot is still pending. The slots
 * are filled from crop results in onActivityResult. rating survives recreation through the saved
 * state and is redrawn by onStart, and onDestroyView cancels whatever requests were queued.
 */
package com.jalmenix.gkkdmedan.order;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalmenix.gkkdmedan.R;
import com.jalmenix.gkkdmedan.adapter.order.ReviewImagePagerAdapter;
import com.jalmenix.gkkdmedan.helper.AppController;
import com.jalmenix.gkkdmedan.helper.AppUtils;
import com.jalmenix.gkkdmedan.helper.SessionManager;
import com.theartofdev.edmodo.cropper.CropImageView;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class OrderGiveReviewFragment extends android.support.v4.app.Fragment {

	static final String logTag = OrderGiveReviewFragment.class.getSimpleName();
	SessionManager session;
	private View rootView;
	/**
	 * Views looked up once in onCreateView; the same object is also set as the root view's tag.
	 */
	ReviewViews views;
	private ImageView[] starViews;
	private ReviewImagePagerAdapter imageAdapter;
	ProgressDialog progressDialog;
	com.android.volley.toolbox.StringRequest pendingRequest;
	/**
	 * The image uploads queued, by slot, so that onDestroyView() cancels every one of them.
	 */
	com.android.volley.toolbox.StringRequest[] uploadRequests = new com.android.volley.toolbox.StringRequest[5];

	/**
	 * Chosen star count, 1 to 5 after a tap; -1 means none chosen, which the submit check (rating
	 * > 0) rejects and onStart draws as five empty stars.
	 */
	int rating = -1;
	/**
	 * Slot of imageUris that the next crop result is written to; saved and restored with the
	 * instance state.
	 */
	public int imageIndex;
	/**
	 * Order id from the host activity's intent, sent as unique_id with the review and with every
	 * image upload.
	 */
	String uniqueId;
	/**
	 * Five image slots, null where nothing is chosen; each non-null entry becomes one upload after
	 * the review is accepted.
	 */
	Uri[] imageUris;
	/**
	 * Per-slot flag for an upload still awaiting its reply; recreated on every accepted review and
	 * scanned by each callback to decide when to finish.
	 */
	boolean[] imageUploading;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.frg_ord_gv_rvw, container, false);

		views = new ReviewViews(rootView, getActivity());
		rootView.setTag(views);

		uniqueId = getActivity().getIntent().getStringExtra(AppUtils.extraSelectedOrderId);
		session = new SessionManager(getContext());

		views.toolbarTitle.setText(getString(R.string.order_give_review_title));

		// Not cancelable, so it cannot be dismissed while uploads run; it is only shown when at
		// least one image slot is filled.
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setCancelable(false);

		setupRatingStars();

		// Fixed at five slots to match the loops below, which all run over indices 0 to 4.
		imageUris = new Uri[5];
		imageAdapter = new ReviewImagePagerAdapter(getContext(), imageUris, this);
		views.imagePager.setAdapter(imageAdapter);

		views.submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Disabled at once so a second tap cannot post the review twice; every failure
				// branch below enables it again, while success finishes the activity instead.
				views.submitButton.setEnabled(false);
				if (rating > 0) {
					if (AppUtils.isNetworkConnected(getActivity())) {
						if (session.isLoggedIn()) {
							// Read here and captured for getParams(), which runs later when Volley
							// sends the request.
							final String note = views.noteInput.getText().toString();

							// Kept in pendingRequest so it can be flagged when the fragment's view
							// is destroyed; each upload below overwrites it and is kept in
							// uploadRequests too, so every request queued is flagged.
							pendingRequest = new com.android.volley.toolbox.StringRequest(Request.Method.POST, AppUtils.orderGiveReviewUrl, new Response.Listener<String>() {
								@Override
								public void onResponse(String response) {
									Log.d(logTag, String.format("[%s][%s] %s", "order_give_review", AppUtils.keyResponse, response));
									try {
										JSONObject jsonObject = new JSONObject(response);
										// Only an accepted review leads to image uploads; an error
										// reply shows its message and re-enables the button.
										if (!jsonObject.getBoolean(AppUtils.keyError)) {
											//handle uploading images
											imageUploading = new boolean[5];
											for (int i = 0; i < 5; i++) {
												if (imageUris[i] != null) {
													imageUploading[i] = true;
													final int position = i;
													progressDialog.setMessage(getResources().getString(R.string.upload_image));
													// Shown for the first filled slot only; later slots
													// just set the message again.
													if (!progressDialog.isShowing()) progressDialog.show();

													pendingRequest = uploadRequests[i] = new com.android.volley.toolbox.StringRequest(Request.Method.POST, AppUtils.orderUploadReviewImageUrl, new Response.Listener<String>() {
														@Override
														public void onResponse(String response) {
															Log.d(logTag, String.format("[%s][%s] %s", "save_image", AppUtils.keyResponse, response));
															try {
																JSONObject jObj = new JSONObject(response);
																if (!jObj.getBoolean(AppUtils.keyError)) {
																	//success uploading
																} else {
																	String errorMessage = jObj.getString(AppUtils.keyErrorMessage);
																	Log.e(logTag, String.format("[%s][%s] %s", "save_image", AppUtils.valueError, errorMessage));
																	views.submitButton.setEnabled(true);
																}
																// Cleared on success and on an error reply alike, so
																// each reply, whatever its outcome, counts toward
																// finishing with RESULT_OK.
																imageUploading[position] = false;
																// While the dialog shows, the activity closes only
																// when every slot is clear; if the dialog is already
																// gone, it closes without checking.
																if (progressDialog.isShowing()) {
																	// finish once no upload is pending
																	boolean allFinish = true;
																	for (int i = 0; i < 5; i++) {
																		if (imageUploading[i]) allFinish = false;
																	}
																	if (allFinish) {
																		progressDialog.dismiss();
																		getActivity().setResult(Activity.RESULT_OK);
																		getActivity().finish();
																	}
																} else {
																	progressDialog.dismiss();
																	getActivity().setResult(Activity.RESULT_OK);
																	getActivity().finish();
																}
															} catch (JSONException e) {
																e.printStackTrace();
																views.submitButton.setEnabled(true);
																// A reply that cannot be parsed still clears its
																// slot, so the remaining uploads can complete the
																// screen.
																imageUploading[position] = false;
																if (progressDialog.isShowing()) {
																	// finish once no upload is pending
																	boolean allFinish = true;
																	for (int i = 0; i < 5; i++) {
																		if (imageUploading[i]) allFinish = false;
																	}
																	if (allFinish) {
																		progressDialog.dismiss();
																		getActivity().setResult(Activity.RESULT_OK);
																		getActivity().finish();
																	}
																} else {
																	progressDialog.dismiss();
																	getActivity().setResult(Activity.RESULT_OK);
																	getActivity().finish();
																}
															}
														}
													}, new Response.ErrorListener() {
														@Override
														public void onErrorResponse(VolleyError error) {
															Log.e(logTag, String.format("[%s][%s] %s", "save_image", AppUtils.valueError, error.getMessage()));
															views.submitButton.setEnabled(true);
															// A network failure clears the slot the same way, so
															// one failed upload does not keep the dialog open.
															imageUploading[position] = false;
															if (progressDialog.isShowing()) {
																// finish once no upload is pending
																boolean allFinish = true;
																for (int i = 0; i < 5; i++) {
																	if (imageUploading[i]) allFinish = false;
																}
																if (allFinish) {
																	progressDialog.dismiss();
																	getActivity().setResult(Activity.RESULT_OK);
																	getActivity().finish();
																}
															} else {
																progressDialog.dismiss();
																getActivity().setResult(Activity.RESULT_OK);
																getActivity().finish();
															}
														}
													}) {
														@Override
														protected Map<String, String> getParams() {
															// The extension comes from the file path, e.g. a
															// cropped file ending in .jpg gives "jpg", which is
															// sent as image_type and passed to the encoder.
															String fileUri = Uri.fromFile(new File(imageUris[position].getPath())).toString();
															String extension = MimeTypeMap.getFileExtensionFromUrl(fileUri);

															Bitmap image = null;
															try {
																// The bitmap is read from the content resolver only
																// when the request is sent, not when the image was
																// picked.
																image = MediaStore.Images.Media.getBitmap(OrderGiveReviewFragment.this.getActivity().getContentResolver(), imageUris[position]);
															} catch (IOException e) {
																e.printStackTrace();
															}

															String imageString = AppUtils.encodeBitmapToBase64(image, extension);

															Map<String, String> params = new HashMap<>();
															params.put(AppUtils.keyToken, session.getUserToken());
															params.put(AppUtils.keyHl, Locale.getDefault().getDisplayLanguage());
															params.put("unique_id", uniqueId);
															params.put("image", imageString);
															params.put("image_type", extension);
															// Slot index 0 to 4, sent so each image is tied to
															// its place in the pager.
															params.put("position", String.valueOf(position));

															return params;
														}
													};
													// The upload is queued straight away; replies may
													// return in any order, which is why each one checks
													// all five flags.
													AppController.getInstance().addToRequestQueue(pendingRequest, "save_image");
												} else {
													// Empty slots are marked done so they never block
													// the finish check.
													imageUploading[i] = false;
												}
											}

											// E.g. slots 1 and 3 filled: two uploads are queued,
											// the dialog shows, this check finds pending flags and
											// waits; the second reply to arrive finds all clear
											// and finishes. With no images the dialog never shows
											// and the activity finishes here.
											if (progressDialog.isShowing()) {
												// finish once no upload is pending
												boolean allFinish = true;
												for (int i = 0; i < 5; i++) {
													if (imageUploading[i]) allFinish = false;
												}
												if (allFinish) {
													progressDialog.dismiss();
													getActivity().setResult(Activity.RESULT_OK);
													getActivity().finish();
												}
											} else {
												progressDialog.dismiss();
												getActivity().setResult(Activity.RESULT_OK);
												getActivity().finish();
											}
										} else {
											String errorMessage = jsonObject.getString(AppUtils.keyErrorMessage);
											Log.e(logTag, String.format("[%s][%s] %s", "order_give_review", AppUtils.valueError, errorMessage));
											views.submitButton.setEnabled(true);
											Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
										}
									} catch (JSONException e) {
										// A malformed review reply only re-enables the button; no
										// message is shown.
										e.printStackTrace();
										views.submitButton.setEnabled(true);
									}
								}
							}, new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									// A network failure on the review request is logged and the
									// button re-enabled, with no toast.
									Log.e(logTag, String.format("[%s][%s] %s", "order_give_review", AppUtils.valueError, error.getMessage()));
									views.submitButton.setEnabled(true);
								}
							}) {
								@Override
								protected Map<String, String> getParams() {
									Map<String, String> params = new HashMap<>();
									params.put(AppUtils.keyToken, session.getUserToken());
									params.put(AppUtils.keyHl, Locale.getDefault().getDisplayLanguage());
									params.put("unique_id", uniqueId);
									params.put("note", note);
									params.put("rating", String.valueOf(rating));
									return params;
								}
							};
							AppController.getInstance().addToRequestQueue(pendingRequest, "order_give_review");
						} else {
							Toast.makeText(getContext(), R.string.not_login_error, Toast.LENGTH_SHORT).show();
							views.submitButton.setEnabled(true);
						}
					} else {
						Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
						views.submitButton.setEnabled(true);
					}
				} else {
					Toast.makeText(getContext(), R.string.order_give_review_no_rating, Toast.LENGTH_SHORT).show();
					views.submitButton.setEnabled(true);
				}
			}
		});

		AppUtils.applyThemeBackground(getContext(), views.submitButton);

		return rootView;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The crop result is read from data before resultCode is checked.
		if (requestCode == 203) {
			CropImageView.CropResult result = com.theartofdev.edmodo.cropper.CropImage.getActivityResult(data);
			if (resultCode == Activity.RESULT_OK) {
				// The adapter is set again so the pager rebuilds its pages and shows the new
				// image.
				imageUris[imageIndex] = result.uri;
				views.imagePager.setAdapter(imageAdapter);
			} else if (resultCode == 204) {
				Exception error = result.error;
				Log.e(AppUtils.keyCropImage, error.toString());
			}
		}
	}

	/**
	 * Builds the five stars in code, clearing ratingLayout first so repeated calls do not add more
	 * than five.
	 */
	private void setupRatingStars() {
		views.ratingLayout.removeAllViews();

		// One LayoutParams instance is shared by all stars, giving them equal size and an end
		// margin between them.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				getResources().getDimensionPixelSize(R.dimen.order_give_review_rating_star_width),
				getResources().getDimensionPixelSize(R.dimen.order_give_review_rating_star_height)
		);
		layoutParams.setMargins(0, 0, getResources().getDimensionPixelSize(R.dimen.order_give_review_rating_star_margin_end), 0);

		starViews = new ImageView[5];
		for (int i = 0; i < 5; i++) {
			starViews[i] = new ImageView(getActivity());
			starViews[i].setScaleType(ImageView.ScaleType.FIT_CENTER);
			starViews[i].setLayoutParams(layoutParams);

			starViews[i].setImageResource(R.drawable.star_transparant);

			views.ratingLayout.addView(starViews[i]);

			// Captured per star so each listener passes its own 0-based index.
			final int index = i;
			starViews[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					setRating(index);
				}
			});
		}
	}

	/**
	 * Takes a 0-based star index: tapping the third star gives n = 2, rating 3, and stars 0 to 2
	 * filled. Calling it with n = -2 sets rating back to -1 and empties every star.
	 */
	private void setRating(int n) {
		rating = n + 1;
		for (int i = 0; i < 5; i++) {
			if (i <= n) starViews[i].setImageResource(R.drawable.star);
			else starViews[i].setImageResource(R.drawable.star_transparant);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The chosen image Uris are not written here, only the rating and the index.
		outState.putInt("selected_rating", rating);
		outState.putInt("image_index", imageIndex);
	}

	@Override
	public void onDestroyView() {
		// Flags the queued requests so their callbacks do not act on a fragment that is gone, and
		// closes the upload dialog with the view.
		if (pendingRequest != null) pendingRequest.cancel();
		for (com.android.volley.toolbox.StringRequest upload : uploadRequests) if (upload != null) upload.cancel();
		progressDialog.dismiss();
		super.onDestroyView();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (savedInstanceState != null) {
			// Restored here, before onStart() runs, so the stars are drawn again with the saved
			// choice. Images are not saved, so they are lost on recreation.
			rating = savedInstanceState.getInt("selected_rating");
			imageIndex = savedInstanceState.getInt("image_index");
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Redraws the stars from rating, e.g. a restored rating of 4 calls setRating(3) and fills
		// four stars; the default -1 calls setRating(-2) and keeps rating at -1.
		setRating(rating - 1);
	}

	/**
	 * Holds the views used by this fragment; toolbarTitle is looked up in the host activity, not
	 * in the fragment's layout.
	 */
	public static final class ReviewViews {
		public final TextView toolbarTitle;
		public final Button submitButton;
		public final EditText noteInput;
		public final LinearLayout ratingLayout;
		public final ViewPager imagePager;

		public ReviewViews(View rootView, Activity hostActivity) {
			toolbarTitle = (TextView) hostActivity.findViewById(R.id.toolbar_title);
			submitButton = (Button) rootView.findViewById(R.id.button_give_review);
			noteInput = (EditText) rootView.findViewById(R.id.give_review_note);
			ratingLayout = (LinearLayout) rootView.findViewById(R.id.rating_layout);
			imagePager = (ViewPager) rootView.findViewById(R.id.image_pager);
		}
	}
}
