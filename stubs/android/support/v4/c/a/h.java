// Stand-in for the support library's RoundedBitmapDrawableFactory (android.support.v4.c.a.h), written
// from this app's calls.
package android.support.v4.c.a;

import android.content.res.Resources;
import android.graphics.Bitmap;

public class h {

	public static f a(Resources res, Bitmap bitmap) {
		return new f(res, bitmap);
	}
}
