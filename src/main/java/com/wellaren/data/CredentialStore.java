/*
 * Keeps each module's forum user name and password in a private SharedPreferences file, keyed by
 * field and module id; module 42, for example, uses "username_42" and "password_42".
 */
package com.wellaren.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellaren.entity.forum.ForumModule;

/**
 * The forum credentials, kept per module in SharedPreferences; a null value clears one.
 */
public final class CredentialStore {
  private final SharedPreferences preferences;

  public CredentialStore(Context context) {
    preferences = context.getSharedPreferences("forum_credentials", Context.MODE_PRIVATE);
  }

  public String getUsername(ForumModule module) {
    return preferences.getString("username_" + module.id, null);
  }

  public String getPassword(ForumModule module) {
    return preferences.getString("password_" + module.id, null);
  }

  public void setUsername(ForumModule module, String value) {
    // apply makes the value readable from this object at once and writes it to disk later, so a
    // get right after a set sees it.
    preferences.edit().putString("username_" + module.id, value).apply();
  }

  public void setPassword(ForumModule module, String value) {
    preferences.edit().putString("password_" + module.id, value).apply();
  }
}
