// Stand-in for Volley's Request (com.android.volley.Request), written from this app's calls. It only
// describes a request; the queue (n) has a real Volley request built from it when it is added.
package com.a.a;

import java.util.Map;

public abstract class m<T> {
    /** Tag (setTag), applied when the request is added. */
    public Object m_2;
    /** Should-cache (setShouldCache), applied when the request is added. */
    public boolean h_3 = true;
    /** Retry policy (setRetryPolicy), applied when the request is added; null keeps Volley's default. */
    public q k;
    /** Cancelled (cancel()/isCanceled()); read live by the real request. */
    public volatile boolean i_3;

    /** getParams(): the form parameters of the request. */
    protected Map<String, String> f() {
        return null;
    }

    /** Builds the real Volley request that does the work for this one. */
    protected abstract com.android.volley.Request<T> toVolleyRequest();
}
