// Stand-in for Volley's StringRequest (com.android.volley.toolbox.StringRequest), written from this
// app's calls. Every request of this app sends its parameters through f() (getParams), so it is sent
// as a form POST by a real StringRequest built when the request is added to the queue.
package com.a.a.a;

import com.a.a.Response;
import com.a.a.VolleyError;
import com.a.a.m;
import com.a.a.o;
import com.a.a.t;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

public class i extends m<String> {
    private final String volleyUrl;
    private final o.b<String> volleyListener;
    private final o.a volleyErrorListener;

    public i(String url, o.b<String> listener, o.a errorListener) {
        volleyUrl = url;
        volleyListener = listener;
        volleyErrorListener = errorListener;
    }

    public i(String url, final Response.Listener<String> listener, final Response.ErrorListener errorListener) {
        this(url, new o.b<String>() {
            @Override
            public void a(String response) {
                listener.onResponse(response);
            }
        }, new o.a() {
            @Override
            public void a(t error) {
                errorListener.onErrorResponse((VolleyError) error);
            }
        });
    }

    @Override
    protected Request<String> toVolleyRequest() {
        return new StringRequest(Request.Method.POST, volleyUrl,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        volleyListener.a(response);
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(com.android.volley.VolleyError error) {
                        volleyErrorListener.a(new VolleyError(error.getMessage(), error));
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                return f();
            }

            @Override
            public boolean isCanceled() {
                return i_3 || super.isCanceled();
            }
        };
    }
}
