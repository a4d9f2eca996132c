package com.wellaren.activity.forum;

import android.app.Activity;

/**
 * A screen of the larger app that the account screen opens; its title is set in the manifest.
 */
public class ForumSearchActivity extends Activity {
}
