// Stand-in for the support library's Fragment (android.support.v4.app.Fragment), written from this
// app's needs: only Glide 3.7.0 names this type; the app's fragments use android.support.v4.a.h.
package android.support.v4.app;

public class Fragment {
}
