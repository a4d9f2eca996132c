// Stand-in for the forum server: a small HTTP server on loopback, serving the members, threads and
// board settings of a data file to the app's ForumRepository. Sessions live in memory.
package forumserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class ForumServer {
  private static final long GUEST_WINDOW_MS = 5 * 60 * 1000;

  public final JSONObject data;
  /** Open sessions: session id to member. */
  public final Map<String, JSONObject> sessions = new ConcurrentHashMap<>();
  /** Guests: an address whose last request had no session, with its time. */
  private final Map<String, Long> guests = new ConcurrentHashMap<>();
  private final File folder;
  private final HttpServer server;

  /** Starts the server on the loopback address; port 0 takes a free one. */
  public ForumServer(File dataFile, int port) throws IOException, JSONException {
    data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
    folder = dataFile.getParentFile();
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/", this::handle);
    server.start();
  }

  public String url() {
    return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
  }

  public void stop() {
    server.stop(0);
  }

  private void handle(HttpExchange exchange) throws IOException {
    String path = exchange.getRequestURI().getPath();
    String session = exchange.getRequestHeaders().getFirst("X-Session");
    int status = 200;
    byte[] body;
    try {
      JSONObject answer;
      String address = exchange.getRemoteAddress().getAddress().getHostAddress();
      if (session == null) {
        guests.put(address, System.currentTimeMillis());
      } else {
        guests.remove(address);
      }
      if (path.equals("/config")) {
        answer = data.getJSONObject("settings");
      } else if (path.equals("/signin")) {
        answer = signIn(form(exchange));
        status = answer.has("message") ? 403 : 200;
      } else if (path.equals("/signout")) {
        answer = new JSONObject().put("ended", session != null && sessions.remove(session) != null);
      } else if (path.equals("/statistics")) {
        if (session != null && !sessions.containsKey(session)) {
          status = 401;
          answer = new JSONObject().put("message", "Your session has expired, please sign in again.");
        } else {
          answer = statistics();
        }
      } else if (path.startsWith("/avatars/") && new File(folder, path).isFile()) {
        body = Files.readAllBytes(new File(folder, path).toPath());
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        send(exchange, 200, body);
        return;
      } else {
        status = 404;
        answer = new JSONObject().put("message", "Not found: " + path);
      }
      body = answer.toString().getBytes(StandardCharsets.UTF_8);
    } catch (JSONException ex) {
      status = 500;
      body = ("{\"message\":" + JSONObject.quote(ex.getMessage()) + "}").getBytes(StandardCharsets.UTF_8);
    }
    exchange.getResponseHeaders().set("Content-Type", "application/json");
    send(exchange, status, body);
  }

  private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
    exchange.sendResponseHeaders(status, body.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(body);
    }
  }

  private static Map<String, String> form(HttpExchange exchange) throws IOException {
    Map<String, String> fields = new HashMap<>();
    String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    for (String pair : text.split("&")) {
      String[] parts = pair.split("=", 2);
      if (parts.length == 2) {
        fields.put(URLDecoder.decode(parts[0], "UTF-8"), URLDecoder.decode(parts[1], "UTF-8"));
      }
    }
    return fields;
  }

  private JSONObject signIn(Map<String, String> fields) throws JSONException {
    String name = fields.get("username");
    String password = fields.get("password");
    if (name == null || name.isEmpty() || password == null || password.isEmpty()) {
      return new JSONObject().put("message", "Enter your user name and password.");
    }
    JSONArray members = data.getJSONArray("members");
    for (int i = 0; i < members.length(); i++) {
      JSONObject member = members.getJSONObject(i);
      if (member.getString("userName").equalsIgnoreCase(name) && member.getString("password").equals(password)) {
        String session = UUID.randomUUID().toString();
        sessions.put(session, member);
        String avatar = member.optString("avatar");
        JSONObject user = new JSONObject().put("userName", member.getString("userName"))
            .put("userId", member.getString("userId"))
            .put("avatarUrl", avatar.startsWith("/") ? url() + avatar : avatar);
        return new JSONObject().put("session", session).put("user", user);
      }
    }
    return new JSONObject().put("message", "Wrong user name or password.");
  }

  /** Counters from the data and the sessions; one whose source the data lacks is left out. */
  private JSONObject statistics() throws JSONException {
    JSONObject counters = new JSONObject();
    JSONArray members = data.optJSONArray("members");
    JSONArray threads = data.optJSONArray("threads");
    if (threads != null) {
      int posts = 0;
      Set<String> authors = new HashSet<>();
      for (int i = 0; i < threads.length(); i++) {
        JSONArray threadPosts = threads.getJSONObject(i).getJSONArray("posts");
        posts += threadPosts.length();
        for (int j = 0; j < threadPosts.length(); j++) {
          authors.add(threadPosts.getJSONObject(j).getString("author"));
        }
      }
      counters.put("totalThreads", threads.length()).put("totalPosts", posts);
      if (members != null) {
        counters.put("activeMembers", authors.size());
      }
    }
    if (members != null) {
      long now = System.currentTimeMillis();
      guests.values().removeIf(seen -> now - seen > GUEST_WINDOW_MS);
      counters.put("totalMembers", members.length())
          .put("totalOnline", sessions.size() + guests.size())
          .put("guestOnline", guests.size());
    }
    return counters;
  }
}
