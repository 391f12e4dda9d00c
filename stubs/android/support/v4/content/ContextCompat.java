// Stand-in for the support library's ContextCompat (android.support.v4.content.ContextCompat), written
// from this app's calls.
package android.support.v4.content;

import android.content.Context;

public class ContextCompat {

	public static int getColor(Context context, int id) {
		return context.getColor(id);
	}
}
