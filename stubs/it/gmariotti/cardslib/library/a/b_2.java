package it.gmariotti.cardslib.library.a;

import android.content.Context;
import android.view.ViewGroup;

/**
 * Stand-in for the card-list library's card, under the name that the fragment uses: a card
 * that keeps its Context in v and puts its views into the view that shows it.
 */
public class b_2 {

    public final Context v;

    public b_2(Context context) {
        v = context;
    }

    /** Adds this card's views to the card view; a plain card has none. */
    public void draw(ViewGroup cardView) {
    }
}
