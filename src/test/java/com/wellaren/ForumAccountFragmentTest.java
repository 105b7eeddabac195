/*
 * Checks the account tab end to end with a real HTTP forum on the local machine, which ForumServer
 * starts before every test and stops after it. Each test drives MainActivity or a bare host
 * through AccountTab. It then compares what the cards show, which screens start with which extras,
 * and what the session and credential store hold afterwards. Tests that change the shared
 * account's config or the theme do so on the same objects the fragment reads, then refresh or
 * relaunch to see the effect.
 */
package com.wellaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.malayalam.movies.today.R;
import com.sun.net.httpserver.HttpServer;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.account.ForumAccountFragment;
import com.wellaren.model.forum.ForumAccount;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import forum.ForumServer;

/**
 * The account tab's jobs, through MainActivity, the fragment and the forum session as the app joins
 * them, against the forum stand-in on localhost.
 */
@RunWith(RobolectricTestRunner.class)
public class ForumAccountFragmentTest {

    private ApplicationContext app;
    private ForumAccount account;
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        // Robolectric builds a fresh application for each test, so the session and its cached
        // accounts start empty.
        app = (ApplicationContext) RuntimeEnvironment.getApplication();
        // Module 1 must be in the asset configuration. Because getAccount caches, this is the same
        // object the tab fills and reads, so tests may inspect or change its config.
        account = app.forumSession.getAccount(1);
        server = ForumServer.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private MainActivity signedIn(String userName, String password) {
        // Stored before launch so the tab's first load finds them and signs in; the name only
        // holds for credentials the forum accepts.
        app.credentialStore.setUserName(account, userName);
        app.credentialStore.setPassword(account, password);
        return AccountTab.launch();
    }

    private static int headerImage(Activity activity, int cardId) {
        ImageView icon = activity.findViewById(cardId).findViewById(R.id.card_header_ico);
        // Compares the resource id the header icon's drawable was built from, not its pixels.
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    private Intent nextStarted(Class<?> screen) {
        // Reads and consumes the next intent recorded as started, so calls must follow the taps in
        // the same order.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Every screen must get the tab's module id, 1.
        assertEquals(1, intent.getLongExtra("ARG_MODULE_ID", 0));
        return intent;
    }

    @Test
    public void guestTabLoads() {
        MainActivity activity = AccountTab.launch();
        // A guest sees Sign in and Sign up under the Account header.
        assertEquals(Arrays.asList("Account", "Sign in", "Sign up"), AccountTab.texts(activity, R.id.card_account));
        assertEquals(Arrays.asList("Forum", "People", "Statistics"), AccountTab.texts(activity, R.id.card_forum));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.card_account).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.card_forum).getVisibility());
        assertEquals(R.drawable.default_avatar_light, headerImage(activity, R.id.card_account));
    }

    @Test
    public void storedCredentialsSignInOnLoad() {
        MainActivity activity = signedIn("asha", "monsoon");
        // Once signed in, the header title becomes the member's name and the guest rows give way
        // to member rows.
        assertEquals(Arrays.asList("asha", "Messages", "Conversations", "Profile", "Sign out"),
                AccountTab.texts(activity, R.id.card_account));
        assertEquals(R.drawable.ic_account_circle_grey600_48dp, headerImage(activity, R.id.card_account));
    }

    @Test
    public void wrongStoredCredentialsLeaveTheGuestRows() {
        // The forum refuses this password, so the load's signIn returns false before any cookie is
        // stored.
        MainActivity activity = signedIn("asha", "drought");
        assertEquals(Arrays.asList("Account", "Sign in", "Sign up"), AccountTab.texts(activity, R.id.card_account));
        assertFalse(app.forumSession.hasSession());
    }

    @Test
    public void signUpAndSignInStartTheirScreens() {
        MainActivity activity = AccountTab.launch();
        AccountTab.tap(activity, R.id.card_account, "Sign up");
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // 7 and 3 are the codes MainActivity.onActivityResult reacts to.
        assertEquals(7, request.requestCode);
        assertEquals(ForumSignUpActivity.class.getName(), request.intent.getComponent().getClassName());

        // Goes through the real sign-in screen. Its RESULT_OK makes MainActivity rebuild the tab,
        // which then signs in as asha.
        request = AccountTab.signIn(activity, "asha", "monsoon");
        assertEquals(3, request.requestCode);
        assertEquals(ForumSignInActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals(1, request.intent.getLongExtra("ARG_MODULE_ID", 0));
        assertEquals("asha", AccountTab.texts(activity, R.id.card_account).get(0));
    }

    @Test
    public void signOutEndsTheSessionAndReloadsAsGuest() throws Exception {
        MainActivity activity = signedIn("asha", "monsoon");
        // Kept before signing out so the forum can be asked about it afterwards.
        String cookie = app.forumSession.sessionCookies;
        AccountTab.tap(activity, R.id.card_account, "Sign out");
        // Sign out asks for confirmation, and the positive button carries it out.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AccountTab.waitForLoad(activity);
        assertEquals(Arrays.asList("Account", "Sign in", "Sign up"), AccountTab.texts(activity, R.id.card_account));
        // Signing out also clears the stored credentials, so a later load stays a guest.
        assertNull(app.credentialStore.getUserName(account));
        assertNull(app.credentialStore.getPassword(account));
        // The stand-in no longer knows the session's cookie.
        HttpURLConnection user = (HttpURLConnection) new URL(account.url + "/user").openConnection();
        user.setRequestProperty("Cookie", cookie);
        try (InputStream in = user.getInputStream()) {
            // The forum answers the JSON literal null, the same answer that ForumSession.loadUser
            // turns into a null user.
            assertEquals("null", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void signOutInAnotherHostReloadsTheTab() {
        app.credentialStore.setUserName(account, "asha");
        app.credentialStore.setPassword(account, "monsoon");
        // A bare Activity, not MainActivity, so the guest tab seen after sign-out comes from the
        // fragment reloading itself rather than from reloadAccountTab.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle arguments = new Bundle();
        arguments.putLong("ARG_MODULE_ID", 1);
        Fragment fragment = new ForumAccountFragment();
        fragment.setArguments(arguments);
        // commitNow adds the fragment at once, so its load is under way before waitForLoad starts
        // polling.
        host.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        AccountTab.waitForLoad(host);
        AccountTab.tap(host, R.id.card_account, "Sign out");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AccountTab.waitForLoad(host);
        assertEquals(Arrays.asList("Account", "Sign in", "Sign up"), AccountTab.texts(host, R.id.card_account));
    }

    @Test
    public void rowsStartTheirScreens() {
        MainActivity activity = signedIn("asha", "monsoon");
        AccountTab.tap(activity, R.id.card_account, "Messages");
        nextStarted(ForumMessageActivity.class);
        AccountTab.tap(activity, R.id.card_account, "Conversations");
        nextStarted(ForumConversationActivity.class);
        AccountTab.tap(activity, R.id.card_account, "Profile");
        Intent profile = nextStarted(ForumProfileActivity.class);
        // The profile screen gets the member's name and id, 7, as the forum returned them.
        assertEquals("asha", profile.getStringExtra("ARG_USER_NAME"));
        assertEquals(7, profile.getLongExtra("ARG_USER_ID", 0));
        AccountTab.tap(activity, R.id.card_forum, "People");
        nextStarted(ForumPeopleActivity.class);
        AccountTab.tap(activity, R.id.card_forum, "Statistics");
        nextStarted(ForumStatisticsActivity.class);
    }

    @Test
    public void searchShowsForMembersAndSubmitsQueries() {
        MainActivity activity = AccountTab.launch();
        // A guest sees no search item while the forum's guestSearchEnabled is not "1".
        assertFalse(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_search).isVisible());
        // Changes the switch on the shared account; the refresh below then shows the item, so the
        // menu follows this value.
        account.config.guestSearchEnabled = "1";
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        AccountTab.waitForLoad(activity);
        assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_search).isVisible());
        // Put back so that the member check below does not pass on the guest switch.
        account.config.guestSearchEnabled = "0";

        // A second MainActivity in the same application, whose session and account carry over; the
        // stored credentials sign it in.
        activity = signedIn("asha", "monsoon");
        Menu menu = shadowOf(activity).getOptionsMenu();
        MenuItem search = menu.findItem(R.id.menu_search);
        assertTrue(search.isVisible());
        // The default action bar colour gets white icons.
        assertEquals(R.drawable.ic_search_white_24dp, shadowOf(search.getIcon()).getCreatedFromResId());
        assertEquals(R.drawable.ic_refresh_white_24dp, shadowOf(menu.findItem(R.id.menu_refresh).getIcon()).getCreatedFromResId());
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("onam", true);
        Intent intent = nextStarted(ForumSearchActivity.class);
        assertEquals("onam", intent.getStringExtra("ARG_SEARCH_QUERY"));

        // By the ColorUtils formula this yellow has brightness 220, at or above 128, so black
        // icons are expected. The colour is read when the next activity is created.
        app.appConfig.theme.ActionBarBgColor = "#FFEB3B";
        menu = shadowOf(AccountTab.launch()).getOptionsMenu();
        assertEquals(R.drawable.ic_search_black_24dp, shadowOf(menu.findItem(R.id.menu_search).getIcon()).getCreatedFromResId());
        assertEquals(R.drawable.ic_refresh_black_24dp, shadowOf(menu.findItem(R.id.menu_refresh).getIcon()).getCreatedFromResId());
    }

    @Test
    public void refreshReloadsTheCardsFromTheAccountsState() {
        MainActivity activity = signedIn("asha", "monsoon");
        // Turning messages off on the loaded config drops only the Messages row after the refresh.
        account.config.messageEnabled = "0";
        View progress = activity.findViewById(R.id.progress);
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        // The progress bar shows as soon as the refresh is tapped, before the background work
        // ends.
        assertEquals(View.VISIBLE, progress.getVisibility());
        // A second tap while the load runs starts none, so nothing shows the progress bar again.
        progress.setVisibility(View.GONE);
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        assertEquals(View.GONE, progress.getVisibility());
        // Shown again by hand so that waitForLoad waits for the running load to hide it instead of
        // returning at once.
        progress.setVisibility(View.VISIBLE);
        AccountTab.waitForLoad(activity);
        assertEquals(Arrays.asList("asha", "Conversations", "Profile", "Sign out"), AccountTab.texts(activity, R.id.card_account));

        account.config.conversationEnabled = "0";
        // A cancelled result under a request code the fragment never used still reloads the tab,
        // so the Conversations row goes too.
        activity.getFragmentManager().findFragmentById(android.R.id.content).onActivityResult(111, Activity.RESULT_CANCELED, null);
        AccountTab.waitForLoad(activity);
        assertEquals(Arrays.asList("asha", "Profile", "Sign out"), AccountTab.texts(activity, R.id.card_account));
    }

    @Test
    public void darkThemeGivesTheDarkLayouts() {
        // Set before launch so the first tab is built with it.
        app.appConfig.theme.PrimaryBgColor = "DARK";
        MainActivity activity = signedIn("biju", "backwater");
        assertEquals(app.getColor(R.color.theme_dark_title), ((TextView) activity.findViewById(R.id.card_header_title)).getCurrentTextColor());
        // Row labels are white under the dark theme.
        assertEquals(Color.WHITE, ((TextView) activity.findViewById(R.id.row_label)).getCurrentTextColor());
        assertEquals(R.drawable.default_avatar_dark, headerImage(activity, R.id.card_account));
    }

    @Test
    public void forumDownStillShowsTheCards() {
        // Stopped before launch, so every request fails with an IOException.
        server.stop(0);
        MainActivity activity = AccountTab.launch();
        // The rows that depend on the forum's answers, Sign up and People, are not shown, yet the
        // cards still are.
        assertEquals(Arrays.asList("Account", "Sign in"), AccountTab.texts(activity, R.id.card_account));
        assertEquals(Arrays.asList("Forum", "Statistics"), AccountTab.texts(activity, R.id.card_forum));
        // The failures are logged through ExceptionLogger rather than thrown.
        assertFalse(ShadowLog.getLogsForTag("ExceptionLogger").isEmpty());
    }
}
