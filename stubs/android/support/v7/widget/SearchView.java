/*
 * A platform SearchView here; the support library's own SearchView extends LinearLayoutCompat
 * instead.
 */
package android.support.v7.widget;

import android.content.Context;

/**
 * Stand-in for the support library's SearchView, whose package is served only as an AAR: the
 * platform SearchView, with listener types that are the platform's own, so that it hands them on.
 */
public class SearchView extends android.widget.SearchView {

    public SearchView(Context context) {
        super(context);
    }

    public interface OnCloseListener extends android.widget.SearchView.OnCloseListener {
    }

    public interface OnQueryTextListener extends android.widget.SearchView.OnQueryTextListener {
    }
}
