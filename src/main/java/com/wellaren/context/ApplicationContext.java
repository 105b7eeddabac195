/*
 * Builds the app's shared objects once per process: the parsed configuration, one forum session
 * and one credential store. Activities and fragments reach them by casting getApplicationContext.
 */
package com.wellaren.context;

import android.app.Application;
import android.content.Intent;

import com.google.gson.Gson;
import com.wellaren.forum.ForumCredentialStore;
import com.wellaren.forum.ForumSession;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

public class ApplicationContext extends Application {

    public AppConfig appConfig;
    public ForumSession forumSession;
    public ForumCredentialStore credentialStore;

    @Override
    public void onCreate() {
        super.onCreate();
        try (Reader reader = new InputStreamReader(getAssets().open("app_config.json"), StandardCharsets.UTF_8)) {
            appConfig = new Gson().fromJson(reader, AppConfig.class);
        } catch (IOException e) {
            // A missing or unreadable configuration stops the app's start instead of leaving
            // appConfig null.
            throw new UncheckedIOException(e);
        }
        // The session keeps this configuration to look up module URLs, so it is built only after
        // parsing succeeds.
        forumSession = new ForumSession(appConfig);
        credentialStore = new ForumCredentialStore(this);
    }

    @Override
    public void startActivity(Intent intent) {
        // Android refuses to start an activity from outside an activity without a task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        super.startActivity(intent);
    }
}
