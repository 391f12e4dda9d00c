// Stand-in for Volley's Response (com.android.volley.Response) under its plain name, as three of this
// app's files spell it: only its two listener interfaces are used.
package com.a.a;

public class Response {

    public interface Listener<T> {
        void onResponse(T response);
    }

    public interface ErrorListener {
        void onErrorResponse(VolleyError error);
    }
}
