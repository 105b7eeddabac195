package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import it.gmariotti.cardslib.library.a.b_2;

/**
 * Stand-in for the card-list library's card view, under the name that the fragment uses: a
 * vertical layout that shows the views of the card it holds.
 */
public class CardViewNative extends LinearLayout {

    private b_2 card;

    public CardViewNative(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The library's CardViewNative is a CardView, not a vertical LinearLayout.
        setOrientation(VERTICAL);
    }

    public void setCard(b_2 card) {
        this.card = card;
        removeAllViews();
        card.draw(this);
    }

    public b_2 getCard() {
        return card;
    }

    /** Shows a new card in place of the one shown. */
    public void a(b_2 card) {
        setCard(card);
    }
}
