/*
 * Keeps one ForumAccount per configured module and talks to its forum with blocking HTTP calls
 * that carry JSON. getAccount records the account it returns as the last one asked for, and signIn
 * posts to that one, so the module's account must be fetched just before signing in. The cookie
 * and token a sign-in brings are held on the session and shared by all modules, and request
 * attaches the cookie to every later call.
 */
package com.wellaren.forum;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.wellaren.context.AppConfig;
import com.wellaren.model.forum.ForumAccount;
import com.wellaren.model.forum.ForumConfig;
import com.wellaren.model.forum.ForumUser;
import com.wellaren.util.ExceptionLogger;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * The session with the forums of the app's modules, over HTTP with JSON. The cookie that a sign-in
 * sets goes with every later request.
 */
public class ForumSession {

    public String sessionCookies;
    public String sessionToken;

    private final AppConfig appConfig;
    /**
     * Caches accounts so that every caller of getAccount for a module gets the same object, and
     * the config and user loaded into it are seen by all of them.
     */
    private final Map<Long, ForumAccount> accounts = new HashMap<Long, ForumAccount>();
    private final Gson gson = new Gson();
    private ForumAccount lastAccount;

    public ForumSession(AppConfig appConfig) {
        this.appConfig = appConfig;
    }

    /** Gives the one account of the module, for its forum's URL. */
    public synchronized ForumAccount getAccount(long moduleId) {
        ForumAccount account = accounts.get(moduleId);
        if (account == null) {
            // The loop does not stop at a match, so if two modules share an id the later one's URL
            // wins. With no match the result is null and nothing is cached.
            for (AppConfig.Module module : appConfig.modules) {
                if (module.id == moduleId) {
                    account = new ForumAccount(module.forumUrl);
                    accounts.put(moduleId, account);
                }
            }
        }
        // Set on cache hits too, and set to null for an unknown id.
        lastAccount = account;
        return account;
    }

    public boolean hasSession() {
        // Nothing in this class sets sessionCookies back to null.
        return sessionCookies != null;
    }

    public void loadConfig(long moduleId) throws IOException {
        ForumAccount account = getAccount(moduleId);
        account.config = read(request(account, "/config", null), ForumConfig.class);
    }

    /** Signs in to the forum of the account last asked for; a refused sign-in returns false. */
    public boolean signIn(String userName, String password) throws IOException {
        Map<String, String> body = new HashMap<String, String>();
        body.put("userName", userName);
        body.put("password", password);
        HttpURLConnection connection = request(lastAccount, "/signin", body);
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            return false;
        }
        sessionToken = read(connection, JsonObject.class).get("token").getAsString();
        // Keeps only the first name=value pair of the header, so "sid=abc; Path=/" gives
        // "sid=abc".
        sessionCookies = connection.getHeaderField("Set-Cookie").split(";", 2)[0];
        return true;
    }

    /** Sets the account's user to the signed-in member, or null for a guest. */
    public void loadUser(long moduleId) throws IOException {
        ForumAccount account = getAccount(moduleId);
        // For a guest the forum answers the JSON literal null, which Gson turns into a null user.
        account.user = read(request(account, "/user", null), ForumUser.class);
    }

    /** Asks the forum to end the session and returns whether it did. */
    public boolean signOut(long moduleId) {
        Map<String, String> body = new HashMap<String, String>();
        body.put("token", sessionToken);
        try {
            return request(getAccount(moduleId), "/signout", body).getResponseCode() == HttpURLConnection.HTTP_OK;
        } catch (IOException e) {
            ExceptionLogger.log(e);
            return false;
        }
    }

    private HttpURLConnection request(ForumAccount account, String path, Map<String, String> body) throws IOException {
        // The path is appended as is, so a base URL "B" gives "B/config".
        HttpURLConnection connection = (HttpURLConnection) new URL(account.url + path).openConnection();
        if (sessionCookies != null) {
            connection.setRequestProperty("Cookie", sessionCookies);
        }
        if (body != null) {
            // Asking for output makes HttpURLConnection send a POST; calls without a body stay
            // GET.
            connection.setDoOutput(true);
            try (Writer writer = new OutputStreamWriter(connection.getOutputStream(), StandardCharsets.UTF_8)) {
                gson.toJson(body, writer);
            }
        }
        return connection;
    }

    private <T> T read(HttpURLConnection connection, Class<T> type) throws IOException {
        // For an error status getInputStream throws IOException, which reaches the caller.
        try (Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
            return gson.fromJson(reader, type);
        }
    }
}
