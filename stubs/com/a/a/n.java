// Stand-in for Volley's RequestQueue (com.android.volley.RequestQueue), written from this app's
// calls; hands each request on to a real Volley 1.0.19 queue.
package com.a.a;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;

public class n {
    private final RequestQueue queue;

    public n(RequestQueue queue) {
        this.queue = queue;
    }

    /** add(request): tag, should-cache and retry policy are taken from the request's fields now. */
    public <T> m<T> a(m<T> request) {
        Request<T> real = request.toVolleyRequest();
        real.setTag(request.m_2);
        real.setShouldCache(request.h_3);
        if (request.k != null) {
            real.setRetryPolicy(new DefaultRetryPolicy(request.k.a(), request.k.b(), 1f));
        }
        queue.add(real);
        return request;
    }
}
