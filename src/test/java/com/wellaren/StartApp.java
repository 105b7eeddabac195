/*
 * Runs the app once against the local forum server and prints each card as text. It can then sign
 * in through the real screen and print the cards again, and the forum server is stopped even when
 * a step fails.
 */
package com.wellaren;

import android.app.Activity;

import com.malayalam.movies.today.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import forum.ForumServer;

/**
 * Starts the app as it runs here: the forum stand-in and MainActivity under Robolectric, and prints
 * the account tab. With -DsignIn=name:password it then taps Sign in, types both, presses the button
 * and prints the tab again. Not part of the plain test run: see the README.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        HttpServer server = ForumServer.start();
        try {
            Activity activity = AccountTab.launch();
            print(activity);
            String signIn = System.getProperty("signIn");
            if (signIn != null) {
                // The limit of 2 keeps any later colons in the password; a value with no colon has
                // no second element and fails here.
                String[] credentials = signIn.split(":", 2);
                AccountTab.signIn(activity, credentials[0], credentials[1]);
                System.out.println("-- after Sign in as " + credentials[0] + " --");
                print(activity);
            }
        } finally {
            server.stop(0);
        }
    }

    private static void print(Activity activity) {
        for (int card : new int[] {R.id.card_account, R.id.card_forum}) {
            // Headers print flush left and their rows indented by two spaces, for example
            // "Account" then "  Sign in".
            String prefix = "";
            for (String text : AccountTab.texts(activity, card)) {
                System.out.println(prefix + text);
                prefix = "  ";
            }
        }
    }
}
