// Stand-in for Volley's RequestQueue (com.android.volley.RequestQueue), written from this app's
// calls; hands each request on to a real Volley 1.0.19 queue.
package com.a.a;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;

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
        final q policy = request.k;
        if (policy != null) {
            // The app's own policy decides: Volley retries only while its retry hook returns.
            real.setRetryPolicy(new RetryPolicy() {
                @Override
                public int getCurrentTimeout() {
                    return policy.a();
                }

                @Override
                public int getCurrentRetryCount() {
                    return policy.b();
                }

                @Override
                public void retry(com.android.volley.VolleyError error) throws com.android.volley.VolleyError {
                    try {
                        policy.a(new VolleyError(error.getMessage(), error));
                    } catch (t given) {
                        throw error;
                    }
                }
            });
        }
        queue.add(real);
        return request;
    }
}
