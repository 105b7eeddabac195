/*
 * Hosts the forum account tab as the activity's only content fragment and rebuilds it whenever the
 * user signs in or signs up. onCreate colours the action bar from the app configuration and adds
 * the first tab. reloadAccountTab swaps the current fragment for a new one bound to the first
 * configured module. onActivityResult calls it again when the sign-in or sign-up screen reports
 * success.
 */
package com.wellaren.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import com.wellaren.context.AppConfig;
import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.account.ForumAccountFragment;

/**
 * The launcher: hosts the account tab of the app's forum module.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppConfig appConfig = ((ApplicationContext) getApplicationContext()).appConfig;
        // Color.parseColor takes a form such as "#FFEB3B" and throws IllegalArgumentException for
        // text it cannot read, which stops the activity.
        getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(appConfig.theme.ActionBarBgColor)));
        // After a recreation the fragment manager restores the old fragment itself, so adding
        // another one here would stack two tabs.
        if (savedInstanceState == null) {
            reloadAccountTab();
        }
    }

    /**
     * Reloads the tab with a fresh fragment, so that its cards, menu and session state are read again.
     */
    public void reloadAccountTab() {
        Bundle arguments = new Bundle();
        // The tab always belongs to the first module in the configuration, and an empty module
        // list throws here.
        arguments.putLong("ARG_MODULE_ID", ((ApplicationContext) getApplicationContext()).appConfig.modules.get(0).id);
        Fragment fragment = new ForumAccountFragment();
        fragment.setArguments(arguments);
        // The old tab leaves first: the fragment looks its cards up in the whole activity, and
        // would find the old tab's while both are shown.
        FragmentManager fragments = getFragmentManager();
        Fragment oldFragment = fragments.findFragmentById(android.R.id.content);
        if (oldFragment != null) {
            fragments.beginTransaction().remove(oldFragment).commitNow();
        }
        fragments.beginTransaction().add(android.R.id.content, fragment).commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 3 is the tab's sign-in and 7 its sign-up.
        if ((requestCode == 3 || requestCode == 7) && resultCode == RESULT_OK) {
            reloadAccountTab();
        }
    }
}
