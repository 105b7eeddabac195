/*
 * Gives the tests and StartApp the user's view of the tab. A card is a ViewGroup whose first child
 * is the header and whose other children are rows; texts reads them and tap clicks them. launch
 * and signIn both end in waitForLoad, so later reads see the finished tab.
 */
package com.wellaren;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.malayalam.movies.today.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumSignInActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Drives the account tab as a user would: starts MainActivity, waits for the tab's refresh, reads
 * the cards and taps their rows.
 */
public final class AccountTab {

    private AccountTab() {
    }

    public static MainActivity launch() {
        // setup takes the activity through create, start and resume, which adds the first tab
        // fragment.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForLoad(activity);
        return activity;
    }

    /** Runs the UI thread until the refresh has finished and the progress bar has faded out. */
    public static void waitForLoad(Activity activity) {
        // Runs at most 500 rounds of 50 ms of looper time plus 10 ms of real sleep. The sleep
        // gives the background thread, which runs in real time, a chance to post its result.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            View progress = activity.findViewById(R.id.progress);
            // A missing progress view means the fragment's view is not there yet, so the wait goes
            // on.
            if (progress != null && progress.getVisibility() == View.GONE) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("the tab's refresh did not finish");
    }

    /** The texts that the card shows, its header's title first, then each row's label. */
    public static List<String> texts(Activity activity, int cardId) {
        ViewGroup card = activity.findViewById(cardId);
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < card.getChildCount(); i++) {
            // Index 0 reads the header's title, and every later index reads a row's label.
            TextView text = card.getChildAt(i).findViewById(i == 0 ? R.id.card_header_title : R.id.row_label);
            texts.add(text.getText().toString());
        }
        return texts;
    }

    /**
     * Taps Sign in, types the user name and password on the screen that it starts, presses its
     * button and hands the screen's result back; gives the request that started the screen.
     */
    public static ShadowActivity.IntentForResult signIn(Activity activity, String userName, String password) {
        tap(activity, R.id.card_account, "Sign in");
        // Takes the next started-for-result intent, so this must follow the tap directly.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // The screen gets the same intent, and so the same ARG_MODULE_ID.
        Activity screen = Robolectric.buildActivity(ForumSignInActivity.class, request.intent).setup().get();
        ((TextView) screen.findViewById(R.id.user_name)).setText(userName);
        ((TextView) screen.findViewById(R.id.password)).setText(password);
        screen.findViewById(R.id.sign_in).performClick();
        // Delivers the screen's result to MainActivity.onActivityResult, where RESULT_OK under
        // request code 3 rebuilds the tab.
        shadowOf(activity).receiveResult(request.intent, shadowOf(screen).getResultCode(), null);
        waitForLoad(activity);
        return request;
    }

    public static void tap(Activity activity, int cardId, String label) {
        ViewGroup card = activity.findViewById(cardId);
        for (int i = 1; i < card.getChildCount(); i++) {
            TextView text = card.getChildAt(i).findViewById(R.id.row_label);
            if (text.getText().toString().equals(label)) {
                card.getChildAt(i).performClick();
                // Runs what the click queued on the main thread, such as a dialog being shown.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no row " + label);
    }
}
