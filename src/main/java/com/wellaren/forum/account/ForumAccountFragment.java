/*
 * Shows a forum module's account screen as two cards: one with account actions picked from the
 * sign-in state and forum config, and one with forum links (people and statistics).
 * onActivityCreated reads the module id argument, takes that module's ForumAccount from the forum
 * session, hides both card views and starts a RefreshTask. That task loads whatever config or user
 * is missing, signing in with stored credentials when there is no session, and then builds fresh
 * cards, shows them, invalidates the options menu and fades out the progress bar. Card rows start
 * forum activities carrying the module id, and sign-out clears the user and stored credentials
 * before a SignOutTask contacts the session. The options menu has refresh and, when allowed, a
 * search view that sends submitted queries to a search activity.
 */
package com.wellaren.forum.account;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.model.forum.ForumAccount;
import com.wellaren.fragment.BaseFragment;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ExceptionLogger;
import com.wellaren.task.BackgroundTask;
import com.wellaren.context.ApplicationContext;
import com.facebook.drawee.view.SimpleDraweeView;
import com.malayalam.movies.today.R;

import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is its own search view close and query listener, so onCreateOptionsMenu can
 * register it directly with setOnQueryTextListener and setOnCloseListener.
 */
public final class ForumAccountFragment extends BaseFragment implements SearchView.OnCloseListener, SearchView.OnQueryTextListener {

    /**
     * Set in onCreate from the activity's application context. It supplies the theme config, forum
     * session and credential store used by the fragment, its cards and its tasks.
     */
    protected ApplicationContext context;
    /**
     * Read from the "ARG_MODULE_ID" argument. It keys the account lookup and session calls, and
     * every intent started from this screen carries it.
     */
    protected long moduleId;
    /**
     * Stays null until the options menu is inflated; onQueryTextSubmit collapses it after starting
     * a search.
     */
    protected MenuItem searchItem = null;
    /**
     * Assigned only when the search item is made visible.
     */
    private SearchView searchView;
    /**
     * The one ForumAccount that the cards read and the sign-out handler changes. RefreshTask never
     * reassigns it; it reads config and user from it before and after the session loads them.
     */
    private ForumAccount account;
    /**
     * Holds the latest RefreshTask. The refresh menu item starts a new one only when this is null
     * or finished, so taps during a load are ignored. onActivityResult and sign-out replace it
     * without that check.
     */
    private RefreshTask loadTask;
    /**
     * Looked up in onActivityCreated and hidden until the first RefreshTask finishes and gives it
     * a card.
     */
    private CardViewNative accountCard;
    private CardViewNative forumCard;

    /**
     * Requests an options menu and caches the application context, which onCreateView needs for
     * the theme.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        context = (ApplicationContext) getActivity().getApplicationContext();
    }

    /**
     * Compares the theme's PrimaryBgColor with "DARK" exactly. Any other value, including "dark"
     * in lower case, gives the light layout.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (context.appConfig.theme.PrimaryBgColor.equals("DARK")) {
            return inflater.inflate(R.layout.forum_account_dark, null);
        } else {
            return inflater.inflate(R.layout.forum_account_light, null);
        }
    }

    /**
     * Looks up the card views through the activity rather than getView(), hides them and starts
     * the first load.
     */
    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Get arguments
        moduleId = getArguments().getLong("ARG_MODULE_ID");

        // Init vars
        account = context.forumSession.getAccount(moduleId);

        // Init views
        accountCard = (CardViewNative) getActivity().findViewById(R.id.card_account);
        // Both cards stay GONE until RefreshTask.onPostExecute sets a card and makes them VISIBLE.
        accountCard.setVisibility(View.GONE);
        forumCard = (CardViewNative) getActivity().findViewById(R.id.card_forum);
        forumCard.setVisibility(View.GONE);

        // Refresh
        loadTask = new RefreshTask();
        // onPreExecute shows the progress bar before the load starts.
        loadTask.execute();
    }

    /**
     * Inflates the menu, then shows or hides search and themes the icons. Any exception is logged
     * and the menu keeps whatever state it had reached.
     */
    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.forum_browse_option_menu, menu);

        // Covers the item lookups, the account checks and Color.parseColor, which throws on a
        // color string it cannot parse.
        try {

            // Lookup MenuItem
            final MenuItem menuItem = menu.findItem(R.id.menu_refresh);
            searchItem = menu.findItem(R.id.menu_search);

            // Hide search when it is not available
            if (!account.isGuestSearchEnabled() && !account.isSignedIn() || (!(getActivity() instanceof MainActivity))) {
                searchItem.setVisible(false);
            } else {
                searchItem.setVisible(true);
                // Get searchview item
                searchView = (SearchView) searchItem.getActionView();

                // Configure searchview
                try {
                    searchView.setIconifiedByDefault(true);
                    searchView.setQueryHint(getString(R.string.search_hint));
                    // Searchable info is attached only when the search service is available; the
                    // listeners below are set either way.
                    SearchManager searchManager = (SearchManager) context.getSystemService(Context.SEARCH_SERVICE);
                    if (null != searchManager) {
                        SearchableInfo info = searchManager.getSearchableInfo(getActivity().getComponentName());
                        searchView.setSearchableInfo(info);
                    }
                    searchView.setOnQueryTextListener(this);
                    searchView.setOnCloseListener(this);

                } catch (Exception e) {
                    ExceptionLogger.log(e);
                }

                // White icons are used when ColorUtils returns white as the contrast for the
                // action bar color, black otherwise. The refresh icon is only themed in this
                // branch, so with search hidden it keeps the icon from the menu resource.
                if (ColorUtils.getContrastColor(Color.parseColor(context.appConfig.theme.ActionBarBgColor)) == Color.WHITE) {
                    menuItem.setIcon(R.drawable.ic_refresh_white_24dp);
                    searchItem.setIcon(R.drawable.ic_search_white_24dp);
                } else {
                    menuItem.setIcon(R.drawable.ic_refresh_black_24dp);
                    searchItem.setIcon(R.drawable.ic_search_black_24dp);
                }
            }

        } catch (Exception e) {
            ExceptionLogger.log(e);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {

        // Only the refresh item is handled here. For every item, refresh included, the result of
        // super is returned.
        switch (menuItem.getItemId()) {
            case R.id.menu_refresh:
                // A load that is still running blocks a second one, so two RefreshTasks never
                // start from this menu item.
                if (loadTask == null || loadTask.status == BackgroundTask.TaskStatus.FINISHED) {
                    loadTask = new RefreshTask();
                    loadTask.execute();
                }
                break;
        }

        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result for request code 111 starts a refresh, whatever resultCode is. Other request
        // codes are ignored here.
        if (requestCode == 111) {
            loadTask = new RefreshTask();
            loadTask.execute();
        }
    }

    // Search View

    @Override
    public final boolean onClose() {
        // Returning false lets the SearchView run its default close behaviour.
        return false;
    }

    /**
     * Starts the search activity with the module id and the raw query, then collapses the search
     * item.
     */
    @Override
    public final boolean onQueryTextSubmit(String query) {
        // Search
        Intent intent = new Intent(context, ForumSearchActivity.class);
        intent.putExtra("ARG_MODULE_ID", moduleId);
        intent.putExtra("ARG_SEARCH_QUERY", query);
        context.startActivity(intent);

        // Cancel
        searchItem.collapseActionView();

        // true tells the SearchView that the query was handled, so its default searchable launch
        // does not also run.
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // false leaves text changes to the SearchView's default handling; no live filtering is
        // done.
        return false;
    }

    // //////////////////////////////////////////////////////////////////
    // CARDS
    // //////////////////////////////////////////////////////////////////

    public final class AccountCard extends it.gmariotti.cardslib.library.prototypes.a_2 {

        /**
         * Rebuilt from scratch on every call to c(), so rows always match the account's current
         * state.
         */
        private List<c_2> items;

        public AccountCard(Context context) {
            super(context);
        }

        /**
         * A signed-in user with a non-empty name gets their user name as A and their avatar URL.
         * Otherwise A is the localized "account" string and avatarUrl stays null, which makes the
         * header show a themed default avatar. A is what the header's a(View) writes into the
         * title view.
         */
        @Override
        protected final it.gmariotti.cardslib.library.a.i a() {
            AccountCardHeader header = new AccountCardHeader(this.v);

            if (account.isSignedIn() && !TextUtils.isEmpty(account.user.userName)) {
                header.A = account.user.userName;
                header.avatarUrl = account.user.avatarUrl;
            } else {
                header.A = getString(R.string.account);
            }

            return header;
        }

        @Override
        protected final void b() {
            a(false);
        }

        /**
         * Rows are added in a fixed order: sign in, sign up, messages, conversations, profile,
         * sign out. Example: a guest whose config has signUpEnabled "1" gets sign in and sign up.
         * A signed-in user with messages on and conversations off gets messages, profile and sign
         * out.
         */
        @Override
        protected final List<c_2> c() {
            items = new ArrayList<c_2>();

            // Create Sign In
            if (!account.isSignedIn()) {
                AccountCardItem card = new AccountCardItem(this);
                card.title = getString(R.string.sign_in);
                card.action = "SIGNIN";
                card.iconRes = R.drawable.ic_person_grey600_18dp;
                items.add(card);
            }

            // Create Sign Up
            if (!account.isSignedIn()
                    && account.config != null && account.config.signUpEnabled != null && account.config.signUpEnabled.equals("1")) {
                AccountCardItem card = new AccountCardItem(this);
                card.title = getString(R.string.sign_up);
                card.action = "SIGNUP";
                card.iconRes = R.drawable.ic_person_grey600_18dp;
                items.add(card);
            }

            // Create messages
            if (account.isSignedIn() && account.isMessageEnabled()) {
                AccountCardItem card = new AccountCardItem(this);
                card.title = getString(R.string.messages);
                card.action = "MESSAGE";
                card.iconRes = R.drawable.ic_message_grey600_18dp;
                items.add(card);
            }

            // Create conversations
            if (account.isSignedIn() && account.isConversationEnabled()) {
                AccountCardItem card = new AccountCardItem(this);
                card.title = getString(R.string.conversations);
                card.action = "CONVERSATION";
                card.iconRes = R.drawable.ic_message_grey600_18dp;
                items.add(card);
            }

            // Create profile
            if (account.isSignedIn()) {
                AccountCardItem card = new AccountCardItem(this);
                card.title = getString(R.string.profile);
                card.action = "PROFILE";
                card.iconRes = R.drawable.ic_account_circle_grey600_48dp;
                items.add(card);
            }

            // Create sign out
            if (account.isSignedIn()) {
                AccountCardItem card = new AccountCardItem(this);
                card.title = getString(R.string.sign_out);
                card.action = "SIGNOUT";
                card.iconRes = R.drawable.ic_person_grey600_18dp;
                items.add(card);
            }

            return items;
        }

        public final class AccountCardHeader extends it.gmariotti.cardslib.library.a.i {
            /**
             * Null or empty means the default avatar for the current theme is shown.
             */
            public String avatarUrl;

            public AccountCardHeader(Context context) {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            /**
             * Binds the header view. The icon's image source is the theme's default avatar when
             * avatarUrl is empty and the parsed URL otherwise. The title gets A and a theme color.
             * Each lookup is null-checked, so a layout without the icon or the title still binds
             * the other one.
             */
            @Override
            public void a(View view) {
                if (view != null) {
                    SimpleDraweeView icon = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
                    if (icon != null) {

                        try {
                            if (TextUtils.isEmpty(avatarUrl)) {
                                if (context.appConfig.theme.PrimaryBgColor.equals("DARK")) {
                                    icon.setController(com.facebook.drawee.a.a.a_2.a.b()
                                            .a(com.facebook.imagepipeline.l.b_2.a(R.drawable.default_avatar_dark)
                                                    .a())
                                            .a(false)
                                            .a(icon.getController())
                                            .c());
                                } else {
                                    icon.setController(com.facebook.drawee.a.a.a_2.a.b()
                                            .a(com.facebook.imagepipeline.l.b_2.a(R.drawable.default_avatar_light)
                                                    .a())
                                            .a(false)
                                            .a(icon.getController())
                                            .c());
                                }
                            } else {
                                icon.setController(com.facebook.drawee.a.a.a_2.a.b()
                                        .a(com.facebook.imagepipeline.l.b_2.a(Uri.parse(avatarUrl))
                                                .a())
                                        .a(false)
                                        .a(icon.getController())
                                        .c());
                            }

                        } catch (Exception e) {
                            ExceptionLogger.log(e);
                        }

                    }
                    TextView title = (TextView) view.findViewById(R.id.card_header_title);
                    if (title != null) {
                        title.setText(A);

                        if (context.appConfig.theme.PrimaryBgColor.equals("DARK")) {
                            title.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
                        } else {
                            title.setTextColor(context.getResources().getColor(R.color.theme_light_title));
                        }
                    }
                }
            }
        }

        public final class AccountCardItem extends it.gmariotti.cardslib.library.prototypes.a_2.a_3 {

            public String title;
            public String subtitle;
            /**
             * Matched by exact string in the click handler below. An action with no matching
             * branch does nothing on click.
             */
            public String action;
            public int iconRes;

            /**
             * Registers a click handler when the row is built. The anonymous object's a(card)
             * casts the clicked row back to AccountCardItem and branches on its action.
             */
            public AccountCardItem(it.gmariotti.cardslib.library.a.b_2 parent) {
                super(parent);
                a(new it.gmariotti.cardslib.library.prototypes.a_2.d_2() {
                    @Override
                    public void a(it.gmariotti.cardslib.library.prototypes.a_2.c_2 card) {
                        AccountCardItem data = (AccountCardItem) card;
                        if (data.action.equals("MESSAGE")) {
                            Intent intent = new Intent(context, ForumMessageActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            context.startActivity(intent);
                        } else if (data.action.equals("CONVERSATION")) {
                            Intent intent = new Intent(context, ForumConversationActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            context.startActivity(intent);
                        } else if (data.action.equals("SETTINGS")) {
                            Intent intent = new Intent(context, ForumSettingsActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            context.startActivity(intent);
                        } else if (data.action.equals("PEOPLE")) {
                            Intent intent = new Intent(context, ForumPeopleActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            context.startActivity(intent);
                        } else if (data.action.equals("PROFILE")) {
                            // The sign-in state is checked again at click time, because the rows
                            // may have been built before a sign-out. The profile screen gets the
                            // user's name and id as well as the module id.
                            if (account.isSignedIn()) {
                                Intent intent = new Intent(context, ForumProfileActivity.class);
                                intent.putExtra("ARG_MODULE_ID", moduleId);
                                intent.putExtra("ARG_USER_NAME", account.user.userName);
                                intent.putExtra("ARG_USER_ID", account.user.userId);
                                context.startActivity(intent);
                            }
                        } else if (data.action.equals("SIGNIN")) {
                            Intent intent = new Intent(context, ForumSignInActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            // Sign in and sign up are started through the activity with request
                            // codes 3 and 7, unlike the other rows, which start activities from
                            // the application context.
                            getActivity().startActivityForResult(intent, 3);
                        } else if (data.action.equals("SIGNUP")) {
                            Intent intent = new Intent(context, ForumSignUpActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            getActivity().startActivityForResult(intent, 7);
                        } else if (data.action.equals("SIGNOUT")) {
                            // Ask
                            new AlertDialog.Builder(getActivity())
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setMessage(getString(R.string.sign_out_prompt))
                                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                        // On confirmation the in-memory user and the stored user
                                        // name and password are cleared first. Then the server
                                        // sign-out runs in SignOutTask.
                                        public void onClick(DialogInterface dialog, int which) {
                                            account.user = null;
                                            context.credentialStore.setUserName(account, null);
                                            context.credentialStore.setPassword(account, null);

                                            // The tab reload or new RefreshTask below starts right
                                            // after this task is launched, without waiting for its
                                            // doInBackground to finish.
                                            new SignOutTask().execute();

                                            // Inside MainActivity the whole account tab is
                                            // reloaded. Anywhere else, a new RefreshTask replaces
                                            // loadTask without the finished check used by the
                                            // refresh menu item.
                                            if (getActivity() instanceof MainActivity) {
                                                ((MainActivity) getActivity()).reloadAccountTab();
                                            } else {
                                                loadTask = new RefreshTask();
                                                loadTask.execute();
                                            }
                                        }
                                    })
                                    .setNegativeButton(getString(R.string.no), null).show();
                        }
                    }
                });
            }
        }

        /**
         * Binds one row: label, value and icon come from the row's own fields. subtitle is never
         * set in c(), so the value column gets null, which a TextView shows as empty.
         */
        @Override
        public final View a(c_2 card, View view) {
            TextView row_label = (TextView) view.findViewById(R.id.row_label);
            TextView row_value = (TextView) view.findViewById(R.id.row_value);
            ImageView icon = (ImageView) view.findViewById(R.id.icon);

            AccountCardItem data = (AccountCardItem) card;
            row_label.setText(data.title);
            row_value.setText(data.subtitle);
            icon.setImageResource(data.iconRes);
            // Every row icon gets the same tint, with an alpha of 200 out of 255.
            icon.setColorFilter(Color.argb(200, 60, 178, 239));

            return view;
        }

        /**
         * Returns the row layout for the theme, using the same exact "DARK" test as onCreateView.
         */
        @Override
        public final int d() {
            if (context.appConfig.theme.PrimaryBgColor.equals("DARK")) {
                return R.layout.forum_account_cardwithlist_item_dark;
            } else {
                return R.layout.forum_account_cardwithlist_item_light;
            }
        }

    }

    public final class ForumCard extends it.gmariotti.cardslib.library.prototypes.a_2 {

        private List<c_2> items;

        public ForumCard(Context context) {
            super(context);
        }

        @Override
        protected final it.gmariotti.cardslib.library.a.i a() {
            // iconUrl is never set here, so ForumCardHeader hides its icon and only the "forum"
            // title shows.
            ForumCardHeader header = new ForumCardHeader(this.v);
            header.A = getString(R.string.forum);
            return header;
        }

        @Override
        protected final void b() {
            a(false);
        }

        /**
         * Statistics is always added; people comes first only when all three of its conditions
         * hold.
         */
        @Override
        protected final List<c_2> c() {
            items = new ArrayList<c_2>();

            // Create People
            if (account.config != null && !account.isPeopleDisabled()
                    && ((account.config.guestPeopleAccess != null && account.config.guestPeopleAccess.equals("1"))
                    || account.isSignedIn())) {
                ForumCardItem card = new ForumCardItem(this);
                card.title = getString(R.string.people);
                card.action = "PEOPLE";
                card.iconRes = R.drawable.ic_group_grey600_48dp;
                items.add(card);
            }

            // Create Stats
            ForumCardItem card = new ForumCardItem(this);
            card.title = getString(R.string.statistics);
            card.action = "STATISTICS";
            card.iconRes = R.drawable.ic_view_list_grey600_18dp;
            items.add(card);

            return items;
        }

        public final class ForumCardHeader extends it.gmariotti.cardslib.library.a.i {
            public String iconUrl;

            public ForumCardHeader(Context context) {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            /**
             * Unlike the account header, an empty icon URL hides the icon instead of showing a
             * default image.
             */
            @Override
            public void a(View view) {
                if (view != null) {
                    SimpleDraweeView icon = (SimpleDraweeView) view
                            .findViewById(R.id.card_header_ico);
                    if (icon != null) {

                        if (TextUtils.isEmpty(iconUrl)) {
                            icon.setVisibility(View.GONE);
                        } else {
                            try {
                                icon.setController(com.facebook.drawee.a.a.a_2.a.b()
                                        .a(com.facebook.imagepipeline.l.b_2.a(Uri.parse(iconUrl))
                                                .a())
                                        .a(false)
                                        .a(icon.getController())
                                        .c());
                            } catch (Exception e) {
                                ExceptionLogger.log(e);
                            }
                        }

                    }
                    TextView title = (TextView) view.findViewById(R.id.card_header_title);
                    if (title != null) {
                        title.setText(A);

                        if (context.appConfig.theme.PrimaryBgColor.equals("DARK")) {
                            title.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
                        } else {
                            title.setTextColor(context.getResources().getColor(R.color.theme_light_title));
                        }
                    }
                }
            }
        }

        public final class ForumCardItem extends it.gmariotti.cardslib.library.prototypes.a_2.a_3 {

            public String title;
            /**
             * Never assigned in this file, so the row's value column is empty.
             */
            public String value;
            public String action;
            public int iconRes;

            /**
             * The click handler knows only the STATISTICS and PEOPLE actions, which are the two
             * that c() can create.
             */
            public ForumCardItem(it.gmariotti.cardslib.library.a.b_2 parent) {
                super(parent);
                a(new it.gmariotti.cardslib.library.prototypes.a_2.d_2() {

                    @Override
                    public void a(it.gmariotti.cardslib.library.prototypes.a_2.c_2 card) {
                        ForumCardItem data = (ForumCardItem) card;
                        if (data.action.equals("STATISTICS")) {
                            Intent intent = new Intent(context, ForumStatisticsActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            context.startActivity(intent);
                        } else if (data.action.equals("PEOPLE")) {
                            Intent intent = new Intent(context, ForumPeopleActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            context.startActivity(intent);
                        }
                    }
                });
            }

        }

        /**
         * Same binding and tint as the account rows, except that the value column reads value
         * rather than subtitle.
         */
        @Override
        public final View a(c_2 card, View view) {
            TextView row_label = (TextView) view.findViewById(R.id.row_label);
            TextView row_value = (TextView) view.findViewById(R.id.row_value);
            ImageView icon = (ImageView) view.findViewById(R.id.icon);

            ForumCardItem data = (ForumCardItem) card;
            row_label.setText(data.title);
            row_value.setText(data.value);
            icon.setImageResource(data.iconRes);
            icon.setColorFilter(Color.argb(200, 60, 178, 239));

            return view;
        }

        /**
         * Uses the same themed row layouts as AccountCard.
         */
        @Override
        public final int d() {
            if (context.appConfig.theme.PrimaryBgColor.equals("DARK")) {
                return R.layout.forum_account_cardwithlist_item_dark;
            } else {
                return R.layout.forum_account_cardwithlist_item_light;
            }
        }

    }

    // //////////////////////////////////////////////////////////////////
    // TASKS
    // //////////////////////////////////////////////////////////////////

    private final class SignOutTask extends BackgroundTask {
        /**
         * Holds the session's sign-out result. Nothing in this file reads it after doInBackground
         * returns.
         */
        private boolean signedOut = false;

        @Override
        protected final void onPostExecute(Object result) {
            try {
                if (!isAdded())
                    return;

            } catch (Exception e) {
                ExceptionLogger.log(e);
            }
        }

        @Override
        protected final Object doInBackground() {
            // The module id picks which forum to sign out of. The existing comment explains when
            // the session cookies and token are cleared.
            signedOut = context.forumSession.signOut(moduleId);
            // These are cleared only after signOut returns, whether it returned true or false. Its
            // result is kept in signedOut.
            context.forumSession.sessionCookies = null;
            context.forumSession.sessionToken = null;
            return null;
        }

        @Override
        protected final void onPreExecute() {
        }

        @Override
        protected final void onCancelled() {
        }

    }

    /**
     * Hides the progress bar once its fade-out ends. A view animation only changes how the view is
     * drawn, so without setting GONE the bar would show again after the fade.
     */
    final class ProgressBarHider implements Animation.AnimationListener {

        private ProgressBar progressBar;

        public ProgressBarHider(ProgressBar progressBar) {
            this.progressBar = progressBar;

        }

        public void onAnimationStart(Animation animation) {

        }

        public void onAnimationRepeat(Animation animation) {
        }

        public void onAnimationEnd(Animation animation) {
            // GONE rather than INVISIBLE, so the bar stops taking layout space.
            progressBar.setVisibility(View.GONE);
        }
    }

    private final class RefreshTask extends BackgroundTask {

        @Override
        protected final Object doInBackground() {
            // The Boolean result reaches onPostExecute, which rebuilds the cards whether it is
            // true or false.
            return loadAccount();
        }

        /**
         * Loads only what is missing: the config when account.config is null, and the user when
         * account.user is null. Any exception is logged and gives false. Example: on a first open
         * with no session, loadConfig, signIn and loadUser all run; on a later refresh with both
         * loaded, none of them runs.
         */
        private Boolean loadAccount() {
            boolean result;
            try {

                // Read forum config
                if (account.config == null)
                    context.forumSession.loadConfig(moduleId);

                // Once a user is loaded, a refresh does not reload it. Only clearing account.user,
                // as sign-out does, makes the next refresh sign in and load again.
                if (account.user == null) {
                    // Sign-In
                    if (!context.forumSession.hasSession()) {
                        String username = context.credentialStore.getUserName(account);
                        String password = context.credentialStore.getPassword(account);
                        // Uses whatever credentials the store returns. loadUser then runs whether
                        // or not a session was set up; only an exception stops it.
                        context.forumSession.signIn(username, password);
                    }
                    // Read user
                    context.forumSession.loadUser(moduleId);
                }

                result = true;

            } catch (Exception e) {
                ExceptionLogger.log(e);
                result = false;
            }

            return result;
        }

        @Override
        protected final void onPostExecute(Object result) {

            // A detached fragment has no views to update, and getActivity() may be null, so the
            // result is dropped.
            if (!isAdded())
                return;

            // Builds a new card on each refresh so its rows reflect the account as it is now.
            AccountCard card = new AccountCard(context);
            card.w();
            // The first refresh calls setCard on the empty view; later refreshes pass the new card
            // to accountCard.a instead.
            if (accountCard.getCard() == null) {
                accountCard.setCard(card);
            } else {
                accountCard.a(card);
            }
            accountCard.setVisibility(View.VISIBLE);

            // Forum Card
            ForumCard forumCard_ = new ForumCard(context);
            forumCard_.w();
            if (forumCard.getCard() == null) {
                forumCard.setCard(forumCard_);
            } else {
                forumCard.a(forumCard_);
            }
            forumCard.setVisibility(View.VISIBLE);
            // The menu's search item follows the state just loaded.
            getActivity().invalidateOptionsMenu();

            try {
                // The progress bar is faded out only while the fragment's view exists; the
                // animation listener hides it when the fade ends.
                if (getView() != null) {
                    ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
                    Animation loadingAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
                    loadingAnimation.setAnimationListener(new ProgressBarHider(progressBar));
                    progressBar.startAnimation(loadingAnimation);
                }
            } catch (Exception e) {
                ExceptionLogger.log(e);
            }

        }

        @Override
        protected final void onPreExecute() {
            // Shows the progress bar before loading. If getView() is null, the resulting exception
            // is only logged and the load still runs.
            try {
                ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
                progressBar.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                ExceptionLogger.log(e);
            }
        }

        /**
         * Cancelling does nothing here, so the cards and progress bar stay as they were.
         */
        @Override
        protected final void onCancelled() {
        }
    }
}
