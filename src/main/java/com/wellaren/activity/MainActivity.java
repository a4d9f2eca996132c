package com.wellaren.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.account.ForumAccountFragment;

/**
 * The launcher: the forum account screen of the app's forum module.
 */
public class MainActivity extends FragmentActivity {
  /**
   * The sign-in and sign-up screens are started for result with these codes, and onActivityResult
   * reacts only to them.
   */
  public static final int REQUEST_SIGN_IN = 3;
  public static final int REQUEST_SIGN_UP = 7;
  /**
   * Handed to the fragment in place of the original request code, so the fragment sees one code
   * after either a sign-in or a sign-up.
   */
  public static final int RELOAD = 111;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ApplicationContext context = (ApplicationContext) getApplicationContext();
    show(this, savedInstanceState, new ForumAccountFragment(), context.appConfig.forumModuleId);
  }

  /**
   * Colours the action bar with the app config's colour and, on a first start, shows the fragment
   * for the module.
   */
  public static void show(FragmentActivity activity, Bundle savedInstanceState, Fragment fragment, long moduleId) {
    ApplicationContext context = (ApplicationContext) activity.getApplicationContext();
    // Color.parseColor throws IllegalArgumentException if ActionBarBgColor is not a colour string.
    activity.getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(context.appConfig.theme.ActionBarBgColor)));
    // A saved state means the fragment manager restores the fragment itself, so adding it again
    // would stack a second copy.
    if (savedInstanceState == null) {
      Bundle arguments = new Bundle();
      arguments.putLong("ARG_MODULE_ID", moduleId);
      fragment.setArguments(arguments);
      activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
    }
  }

  /** Rebuilds what depends on the sign-in state: the options menu. */
  public void refreshNavigationDrawer() {
    invalidateOptionsMenu();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if ((requestCode == REQUEST_SIGN_IN || requestCode == REQUEST_SIGN_UP) && resultCode == RESULT_OK) {
      refreshNavigationDrawer();
      // The fragment added by show in android.R.id.content gets the result so it can reload its
      // account rows.
      getSupportFragmentManager().findFragmentById(android.R.id.content).onActivityResult(RELOAD, resultCode, data);
    }
  }
}
