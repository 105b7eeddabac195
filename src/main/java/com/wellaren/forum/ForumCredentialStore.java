/*
 * Saves forum credentials in the private preference file forum_credentials, keyed by the account's
 * URL, so they outlive the process and are read again at the tab's next load.
 */
package com.wellaren.forum;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellaren.model.forum.ForumAccount;

/**
 * Keeps the user name and password of each forum account; null clears them.
 */
public class ForumCredentialStore {

    private final SharedPreferences preferences;

    public ForumCredentialStore(Context context) {
        preferences = context.getSharedPreferences("forum_credentials", Context.MODE_PRIVATE);
    }

    public String getUserName(ForumAccount account) {
        // The key is the URL plus a suffix, so a URL "U" stores "U.userName" and "U.password".
        // Accounts with the same URL share these values, and a value never set reads as null.
        return preferences.getString(account.url + ".userName", null);
    }

    public String getPassword(ForumAccount account) {
        return preferences.getString(account.url + ".password", null);
    }

    public void setUserName(ForumAccount account, String userName) {
        preferences.edit().putString(account.url + ".userName", userName).apply();
    }

    public void setPassword(ForumAccount account, String password) {
        preferences.edit().putString(account.url + ".password", password).apply();
    }
}
