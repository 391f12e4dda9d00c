// Stand-in for the support library's AlertDialog (android.support.v7.app.d) and its Builder d.a,
// written from this app's calls: a framework AlertDialog (so Robolectric's ShadowAlertDialog sees it);
// the builder's field a holds the parameters the app writes directly (h message, i/j positive button,
// k/l negative button).
package android.support.v7.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class d extends AlertDialog {

	d(Context context) {
		super(context);
	}

	public void a(CharSequence message) {
		setMessage(message);
	}

	public void a(CharSequence text, DialogInterface.OnClickListener listener) {
		setButton(BUTTON_POSITIVE, text, listener);
	}

	public static class Params {
		public CharSequence title;
		public CharSequence h;
		public CharSequence i;
		public DialogInterface.OnClickListener j;
		public CharSequence k;
		public DialogInterface.OnClickListener l;
	}

	public static class a {

		public final Params a = new Params();
		private final Context context;

		public a(Context context) {
			this.context = context;
		}

		public a a(CharSequence title) {
			this.a.title = title;
			return this;
		}

		public d a() {
			d dialog = new d(context);
			if (this.a.title != null) {
				dialog.setTitle(this.a.title);
			}
			if (this.a.h != null) {
				dialog.setMessage(this.a.h);
			}
			if (this.a.i != null) {
				dialog.setButton(BUTTON_POSITIVE, this.a.i, this.a.j);
			}
			if (this.a.k != null) {
				dialog.setButton(BUTTON_NEGATIVE, this.a.k, this.a.l);
			}
			return dialog;
		}

		public d b() {
			d dialog = a();
			dialog.show();
			return dialog;
		}
	}
}
