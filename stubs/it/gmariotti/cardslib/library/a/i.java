package it.gmariotti.cardslib.library.a;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the card-list library's card header, under the name that the fragment uses:
 * a layout, inflated for the card view and filled by a(View), with its title in A.
 */
public class i {

    public String A;
    private final Context inflaterContext;
    private final int layoutId;

    public i(Context context, int layoutId) {
        this.inflaterContext = context;
        this.layoutId = layoutId;
    }

    /** Fills the inflated header layout; subclasses set its views. */
    public void a(View view) {
    }

    public View inflate(ViewGroup cardView) {
        View view = LayoutInflater.from(inflaterContext).inflate(layoutId, cardView, false);
        a(view);
        return view;
    }
}
