package com.facebook.drawee.a.a;

import android.widget.ImageView;

import com.facebook.imagepipeline.l.b_2;

/**
 * Stand-in for the image library's controller builder, under the name that the fragment
 * uses. An image pipeline is a renderer, so this is a plain stand-in: the builder holds all that a
 * controller needs, so c() gives the builder itself as the controller, which shows its request.
 */
public final class c_2 {

    private b_2 request;

    public c_2 a(b_2 request) {
        this.request = request;
        return this;
    }

    /** The fragment turns this option off; the stand-in has no such option to turn on. */
    public c_2 a(boolean option) {
        return this;
    }

    /** The stand-in keeps nothing of the view's old controller: each controller shows its own request. */
    public c_2 a(c_2 oldController) {
        return this;
    }

    /**
     * The library's build gives a separate controller, but here a later a(request) on this builder
     * also changes the controller returned here.
     */
    public c_2 c() {
        return this;
    }

    public void show(ImageView view) {
        request.show(view);
    }
}
