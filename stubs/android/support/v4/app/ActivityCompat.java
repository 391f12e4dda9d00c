// Stand-in for the support library's ActivityCompat (permission checks),
// written from this app's calls; hands on to the framework.
package android.support.v4.app;

import android.app.Activity;
import android.content.Context;
import android.os.Process;

public class ActivityCompat {

	public static int checkSelfPermission(Context context, String permission) {
		return context.checkPermission(permission, Process.myPid(), Process.myUid());
	}

	public static void requestPermissions(Activity activity, String[] permissions) {
		// Request code fixed at 0.
		activity.requestPermissions(permissions, 0);
	}
}
