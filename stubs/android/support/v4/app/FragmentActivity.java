// Stand-in for the support library's FragmentActivity (android.support.v4.app.FragmentActivity),
// written from this app's needs: only Glide 3.7.0 names this type.
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
}
