// Stand-in for Volley's VolleyError (com.android.volley.VolleyError), written from this app's calls;
// the real error is kept as the cause.
package com.a.a;

public class t extends Exception {
    public t(String message, Throwable cause) {
        super(message, cause);
    }
}
