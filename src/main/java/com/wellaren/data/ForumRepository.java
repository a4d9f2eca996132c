/*
 * Keeps one ForumModule per id and fills it from that module's server over HTTP: board settings
 * into config, sign-in results into user and session, and counters into ForumStatistics. Every
 * request goes through call, which sends the module's session as X-Session, POSTs a form when
 * given one and parses the JSON body, also on error statuses. The user name and password are held
 * here rather than per module, and setCredentials must run before signIn. The methods block on the
 * network, so callers such as the sign-in task run them on a worker thread.
 */
package com.wellaren.data;

import com.wellaren.entity.forum.ForumModule;
import com.wellaren.entity.forum.ForumStatistics;
import com.wellaren.helper.ErrorLogger;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Talks to the forum server of each module: board settings, sign in and out, statistics.
 */
public final class ForumRepository {
  private final Map<Long, ForumModule> modules = new HashMap<>();
  /**
   * Volatile because these are written and read on different threads, such as the sign-in task's
   * worker thread.
   */
  public volatile String username;
  public volatile String password;

  /**
   * success is true only for HTTP 200; data is null when no request was made, as in signIn without
   * credentials.
   */
  public static final class ServiceResult<T> {
    public boolean success;
    public T data;
    /** The server's message on failure. */
    public String message;
  }

  /** The one module object for an id, so that what one screen sets the others see. */
  public synchronized ForumModule getModule(long id) {
    ForumModule module = modules.get(id);
    if (module == null) {
      module = new ForumModule(id);
      modules.put(id, module);
    }
    return module;
  }

  public boolean hasCredentials() {
    return username != null && password != null;
  }

  public void setCredentials(String username, String password) {
    this.username = username;
    this.password = password;
  }

  /** Fetches the board settings into module.config. */
  public void loadConfig(long id) throws IOException, JSONException {
    ForumModule module = getModule(id);
    // A null form makes call send a GET. On failure module.config keeps its previous value.
    ServiceResult<JSONObject> result = call(module, "/config", null);
    if (result.success) {
      ForumModule.Config config = new ForumModule.Config();
      // The null default leaves absent keys null, which ForumModule's checks read as off.
      config.signUpEnabled = result.data.optString("signUpEnabled", null);
      config.guestMemberList = result.data.optString("guestMemberList", null);
      config.guestSearch = result.data.optString("guestSearch", null);
      config.messages = result.data.optString("messages", null);
      config.conversations = result.data.optString("conversations", null);
      config.hideMemberList = result.data.optString("hideMemberList", null);
      module.config = config;
    }
  }

  /**
   * Signs in with the credentials held, setting module.user and module.session; with none held it
   * signs nobody in. A refusal comes back with the server's message.
   */
  public ServiceResult<JSONObject> signIn(long id) throws IOException, JSONException {
    ForumModule module = getModule(id);
    // Returns success false with null data and message, without contacting the server.
    if (!hasCredentials()) {
      return new ServiceResult<>();
    }
    // URL-encoding keeps an & or = in a name or password from splitting the form.
    ServiceResult<JSONObject> result = call(module, "/signin",
        "username=" + URLEncoder.encode(username, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8"));
    if (result.success) {
      JSONObject json = result.data.getJSONObject("user");
      ForumModule.User user = new ForumModule.User();
      user.userName = json.getString("userName");
      user.userId = json.getString("userId");
      user.avatarUrl = json.optString("avatarUrl");
      module.session = result.data.getString("session");
      module.user = user;
    }
    return result;
  }

  /** Ends the server session; returns whether the server ended one. */
  public boolean signOut(long id) {
    ForumModule module = getModule(id);
    try {
      // The empty form, unlike null, makes this a POST. With no session held, the server is not
      // called and false is returned.
      return module.session != null && call(module, "/signout", "").data.optBoolean("ended");
    } catch (Exception ex) {
      ErrorLogger.log(ex);
      return false;
    } finally {
      // The local session is cleared in every case, even when the call throws or the server
      // reports nothing ended.
      module.session = null;
    }
  }

  public ServiceResult<ForumStatistics> getStatistics(long id) throws IOException, JSONException {
    ServiceResult<JSONObject> response = call(getModule(id), "/statistics", null);
    ServiceResult<ForumStatistics> result = new ServiceResult<>();
    result.success = response.success;
    result.message = response.message;
    if (response.success) {
      ForumStatistics statistics = new ForumStatistics();
      statistics.totalThreads = counter(response.data, "totalThreads");
      statistics.totalPosts = counter(response.data, "totalPosts");
      statistics.totalMembers = counter(response.data, "totalMembers");
      statistics.activeMembers = counter(response.data, "activeMembers");
      statistics.totalOnline = counter(response.data, "totalOnline");
      statistics.guestOnline = counter(response.data, "guestOnline");
      result.data = statistics;
    }
    return result;
  }

  private static Long counter(JSONObject json, String name) throws JSONException {
    // An absent counter becomes null; a present non-numeric value throws JSONException.
    return json.has(name) ? json.getLong(name) : null;
  }

  /** GETs the path, or POSTs the form when there is one, with the module's session. */
  private static ServiceResult<JSONObject> call(ForumModule module, String path, String form)
      throws IOException, JSONException {
    HttpURLConnection connection = (HttpURLConnection) new URL(module.url + path).openConnection();
    try {
      if (module.session != null) {
        connection.setRequestProperty("X-Session", module.session);
      }
      if (form != null) {
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
          out.write(form.getBytes(StandardCharsets.UTF_8));
        }
      }
      int status = connection.getResponseCode();
      ServiceResult<JSONObject> result = new ServiceResult<>();
      // Status 400 and above carry their body on the error stream; both bodies are parsed as JSON,
      // so a 401 with a message still yields a result instead of an exception.
      try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
        result.data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
      }
      // Only exactly 200 counts as success; a 201, for example, gives success false with whatever
      // message the body holds.
      result.success = status == HttpURLConnection.HTTP_OK;
      result.message = result.data.optString("message", null);
      return result;
    } finally {
      connection.disconnect();
    }
  }
}
