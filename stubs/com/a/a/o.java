// Stand-in for Volley's Response (com.android.volley.Response), written from this app's calls: only
// its two listener interfaces are used.
package com.a.a;

public class o {

    /** Response.Listener: onResponse. */
    public interface b<T> {
        void a(T response);
    }

    /** Response.ErrorListener: onErrorResponse. */
    public interface a {
        void a(t error);
    }
}
