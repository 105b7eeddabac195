package com.wellaren.activity.forum;

import android.app.Activity;

/**
 * A screen that the account tab opens; what it shows is not part of this project.
 */
public class ForumSignUpActivity extends Activity {
}
