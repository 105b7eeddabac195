package com.facebook.drawee.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.facebook.drawee.a.a.c_2;

/**
 * Stand-in for the image library's view. An image pipeline is a renderer, so this is a plain
 * ImageView that shows its controller's drawable resource, or its Uri through ImageView's own
 * loading (file, content, android.resource); it downloads nothing.
 */
public class SimpleDraweeView extends ImageView {

    private c_2 controller;

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public c_2 getController() {
        return controller;
    }

    public void setController(c_2 controller) {
        this.controller = controller;
        // A null controller throws here, while the library's view accepts null.
        controller.show(this);
    }
}
