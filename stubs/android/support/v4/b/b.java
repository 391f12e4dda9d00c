// Stand-in for the support library's ContextCompat (android.support.v4.b.b), written from this app's
// calls: c(Context,int) = getColor.
package android.support.v4.b;

import android.content.Context;

public class b {

	public static int c(Context context, int id) {
		return context.getColor(id);
	}
}
