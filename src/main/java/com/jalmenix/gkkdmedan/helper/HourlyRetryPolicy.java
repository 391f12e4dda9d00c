package com.jalmenix.gkkdmedan.helper;

import com.a.a.q;
import com.a.a.t;

/**
 * Same shape as the inline policy in AppController but with a 3600000 ms timeout (one hour) and no
 * retries.
 */
public final class HourlyRetryPolicy implements q {

    final AppController controller;

    public HourlyRetryPolicy(AppController controller) {
        this.controller = controller;
    }

    @Override
    public final int a() {
        return 3600000;
    }

    @Override
    public final int b() {
        return 0;
    }

    @Override
    public final void a(t volleyError) throws t {
        throw volleyError;
    }
}
