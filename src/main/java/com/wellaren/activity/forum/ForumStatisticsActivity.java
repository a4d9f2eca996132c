/*
 * Hosts ForumStatisticsFragment for the module in the ARG_MODULE_ID extra, reusing
 * MainActivity.show so the action bar gets the same colour and the fragment is added only on a
 * first start.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.wellaren.activity.MainActivity;
import com.wellaren.forum.account.ForumStatisticsFragment;

/**
 * The statistics screen of the forum module given as ARG_MODULE_ID.
 */
public class ForumStatisticsActivity extends FragmentActivity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    MainActivity.show(this, savedInstanceState, new ForumStatisticsFragment(), getIntent().getLongExtra("ARG_MODULE_ID", 0));
  }
}
