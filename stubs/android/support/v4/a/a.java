// Stand-in for the support library's ActivityCompat / permission checks (android.support.v4.a.a),
// written from this app's calls; hands on to the framework.
package android.support.v4.a;

import android.app.Activity;
import android.content.Context;
import android.os.Process;

public class a {

	public static int a(Context context, String permission) {
		return context.checkPermission(permission, Process.myPid(), Process.myUid());
	}

	public static void a(Activity activity, String[] permissions) {
		activity.requestPermissions(permissions, 0);
	}
}
