// Stand-in for Volley's RetryPolicy (com.android.volley.RetryPolicy), written from this app's calls.
package com.a.a;

public interface q {
    /** getCurrentTimeout, in ms. */
    int a();

    /** getCurrentRetryCount. */
    int b();

    /** retry(error). */
    void a(t error);
}
