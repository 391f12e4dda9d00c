// Stand-in for Volley's VolleyError under its plain name, as three of this app's files spell it.
// Every error this stand-in delivers is one of these, so it suits both listener styles.
package com.a.a;

public class VolleyError extends t {
    public VolleyError(String message, Throwable cause) {
        super(message, cause);
    }
}
