package com.wellaren.context;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * The app's settings, read from assets/app_config.json: the theme and the forum module.
 */
public final class AppConfig {
  /**
   * The theme is never null, and load fills its fields.
   */
  public final Theme theme = new Theme();
  public long forumModuleId;
  public String forumUrl;

  public static final class Theme {
    /** "DARK" for the dark layouts; anything else gives the light ones. */
    public String PrimaryBgColor;
    /** The action bar colour, "#RRGGBB". */
    public String ActionBarBgColor;
  }

  /**
   * A missing "theme" or "forumModule" object or a missing key makes the get calls throw
   * JSONException. Nothing has defaults.
   */
  static AppConfig load(Context context) throws IOException, JSONException {
    try (InputStream in = context.getAssets().open("app_config.json")) {
      // The file is decoded as UTF-8.
      JSONObject json = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
      AppConfig config = new AppConfig();
      JSONObject theme = json.getJSONObject("theme");
      config.theme.PrimaryBgColor = theme.getString("PrimaryBgColor");
      config.theme.ActionBarBgColor = theme.getString("ActionBarBgColor");
      JSONObject forum = json.getJSONObject("forumModule");
      config.forumModuleId = forum.getLong("id");
      config.forumUrl = forum.getString("url");
      return config;
    }
  }
}
