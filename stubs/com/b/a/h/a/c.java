// Stand-in for Glide's GlideAnimation (com.bumptech.glide.request.animation.GlideAnimation), written
// from this app's calls: only a parameter type, never called.
package com.b.a.h.a;

public interface c {
}
