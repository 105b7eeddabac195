package com.facebook.drawee.a.a;

/**
 * Stand-in for the image library's entry point, under the name that the fragment uses:
 * a.b() gives a new controller builder.
 */
public final class a_2 {

    public static final a_2 a = new a_2();

    /**
     * Works without any initialize call first, unlike the library's entry point, which needs one.
     */
    public c_2 b() {
        return new c_2();
    }
}
