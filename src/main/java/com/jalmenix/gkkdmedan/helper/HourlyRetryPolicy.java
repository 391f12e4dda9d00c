/*
 * Volley retry policy with a one-hour timeout (3600000 ms = 60 × 60 × 1000) and zero retries.
 * retry rethrows the error, so the first failure goes straight to the request's error listener.
 */
package com.jalmenix.gkkdmedan.helper;

import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;

public final class HourlyRetryPolicy implements RetryPolicy {

    final AppController controller;

    public HourlyRetryPolicy(AppController controller) {
        this.controller = controller;
    }

    @Override
    public final int getCurrentTimeout() {
        return 3600000;
    }

    @Override
    public final int getCurrentRetryCount() {
        return 0;
    }

    @Override
    public final void retry(VolleyError volleyError) throws VolleyError {
        throw volleyError;
    }
}
