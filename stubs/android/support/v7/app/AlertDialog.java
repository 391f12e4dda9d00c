// Stand-in for the support library's AlertDialog (android.support.v7.app.AlertDialog) and its
// Builder, written from this app's calls: a framework AlertDialog (so Robolectric's ShadowAlertDialog
// sees it); the builder's field P holds the parameters the app writes directly (message, positive
// button, negative button).
package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;

/**
 * Unlike the library's, a subclass of the framework AlertDialog.
 */
public class AlertDialog extends android.app.AlertDialog {

	AlertDialog(Context context) {
		super(context);
	}

	public static class AlertParams {
		public CharSequence mTitle;
		public CharSequence mMessage;
		public CharSequence mPositiveButtonText;
		public DialogInterface.OnClickListener mPositiveButtonListener;
		public CharSequence mNegativeButtonText;
		public DialogInterface.OnClickListener mNegativeButtonListener;
	}

	public static class Builder {

		public final AlertParams P = new AlertParams();
		private final Context context;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(CharSequence title) {
			this.P.mTitle = title;
			return this;
		}

		public AlertDialog create() {
			AlertDialog dialog = new AlertDialog(context);
			if (this.P.mTitle != null) {
				dialog.setTitle(this.P.mTitle);
			}
			if (this.P.mMessage != null) {
				dialog.setMessage(this.P.mMessage);
			}
			if (this.P.mPositiveButtonText != null) {
				dialog.setButton(BUTTON_POSITIVE, this.P.mPositiveButtonText, this.P.mPositiveButtonListener);
			}
			if (this.P.mNegativeButtonText != null) {
				dialog.setButton(BUTTON_NEGATIVE, this.P.mNegativeButtonText, this.P.mNegativeButtonListener);
			}
			return dialog;
		}

		public AlertDialog show() {
			AlertDialog dialog = create();
			dialog.show();
			return dialog;
		}
	}
}
