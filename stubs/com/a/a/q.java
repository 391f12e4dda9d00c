// Stand-in for Volley's RetryPolicy (com.android.volley.RetryPolicy), written from this app's calls.
package com.a.a;

public interface q {
    /** getCurrentTimeout, in ms. */
    int a();

    /** getCurrentRetryCount. */
    int b();

    /** retry(error): throws the error on when no attempt is left. */
    void a(t error) throws t;
}
