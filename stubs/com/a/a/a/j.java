// Stand-in for Volley's toolbox.Volley (com.android.volley.toolbox.Volley), written from this app's
// calls; hands on to the real newRequestQueue.
package com.a.a.a;

import android.content.Context;

import com.a.a.n;
import com.android.volley.toolbox.Volley;

public class j {
    /** newRequestQueue(context). */
    public static n a(Context context) {
        return new n(Volley.newRequestQueue(context));
    }
}
