package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;

import java.util.List;

/**
 * Stand-in for the card-list library's card with a list, under the name that the fragment
 * uses. w() builds it: b() sets it up, a() gives the header and c() the rows. The card view shows
 * the header and, per row, the layout d() filled by a(row, View); a tap on a row calls its listener.
 */
public abstract class a_2 extends b_2 {

    private i header;
    private List<c_2> rows;

    public a_2(Context context) {
        super(context);
    }

    protected abstract i a();

    protected abstract void b();

    protected abstract List<c_2> c();

    public abstract int d();

    public abstract View a(c_2 row, View view);

    /** The fragment turns this card option off; the stand-in has no such option to turn on. */
    protected void a(boolean option) {
    }

    public void w() {
        b();
        header = a();
        rows = c();
    }

    @Override
    public void draw(ViewGroup cardView) {
        cardView.addView(header.inflate(cardView));
        LayoutInflater inflater = LayoutInflater.from(v);
        for (final c_2 row : rows) {
            View rowView = a(row, inflater.inflate(d(), cardView, false));
            if (row.listener != null) {
                rowView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View tapped) {
                        row.listener.a(row);
                    }
                });
            }
            cardView.addView(rowView);
        }
    }

    /** A row of the list. */
    public static class c_2 {
        d_2 listener;
    }

    /** A row made with its card, with a listener for taps. */
    public static class a_3 extends c_2 {

        public a_3(b_2 card) {
            // The stand-in needs nothing of the card.
        }

        public void a(d_2 listener) {
            this.listener = listener;
        }
    }

    /** Called when a row is tapped. */
    public interface d_2 {
        void a(c_2 row);
    }
}
