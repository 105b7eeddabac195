/*
 * Collects a user name and password for the forum account of the module named in the starting
 * intent and saves them through the shared credential store. Setting RESULT_OK is what makes
 * MainActivity rebuild the tab, and that tab's load then signs in with them.
 */
package com.wellaren.activity.forum;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.malayalam.movies.today.R;
import com.wellaren.context.ApplicationContext;
import com.wellaren.model.forum.ForumAccount;

/**
 * Takes the user name and password of the forum account of ARG_MODULE_ID and stores them; the
 * account tab signs in with them when it reloads.
 */
public class ForumSignInActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forum_sign_in);
        findViewById(R.id.sign_in).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ApplicationContext context = (ApplicationContext) getApplicationContext();
                // The module id defaults to 0 when the intent lacks the extra.
                ForumAccount account = context.forumSession.getAccount(getIntent().getLongExtra("ARG_MODULE_ID", 0));
                context.credentialStore.setUserName(account, ((EditText) findViewById(R.id.user_name)).getText().toString());
                // Both texts are saved as typed, empty ones included, and nothing is checked
                // against the forum here.
                context.credentialStore.setPassword(account, ((EditText) findViewById(R.id.password)).getText().toString());
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
