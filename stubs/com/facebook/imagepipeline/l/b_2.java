package com.facebook.imagepipeline.l;

import android.net.Uri;
import android.widget.ImageView;

/**
 * Stand-in for the image library's request builder, under the name that the fragment uses:
 * an image to show, a drawable resource or a Uri. The builder holds all that a request needs, so
 * a() gives the builder itself as the request. It downloads nothing.
 */
public final class b_2 {

    private final int resId;
    private final Uri uri;

    private b_2(int resId, Uri uri) {
        this.resId = resId;
        this.uri = uri;
    }

    public static b_2 a(int resId) {
        return new b_2(resId, null);
    }

    public static b_2 a(Uri uri) {
        return new b_2(0, uri);
    }

    public b_2 a() {
        return this;
    }

    /** Shows the resource, or the Uri through ImageView's own loading (file, content, android.resource). */
    public void show(ImageView view) {
        if (uri != null) {
            // An http Uri shows nothing here, while the library's pipeline fetches it from the
            // network.
            view.setImageURI(uri);
        } else {
            view.setImageResource(resId);
        }
    }
}
