/*
 * Stand-in for Oracle Storage Cloud (Swift style): an HTTP server on 127.0.0.1 and a free port
 * that logs users in (/auth/v1.0) and keeps containers and objects in memory: single objects,
 * segments with static large object manifests, copies, heads and deletes. Tokens expire after the
 * lifetime given, and a request with an unknown or expired token is refused with 403.
 */
package stubs.oscs;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Every request runs handle() under the server's lock. /auth/v1.0 checks the account-qualified
 * user name and password and issues a token with an expiry time. Every other path needs a live
 * token and then works on the container map. A large object stores only its segment paths, and its
 * bytes are joined from those segments on each read.
 */
public class StorageCloudServer {

  private static class StoredObject {
    byte[] data;
    String etag;
    List<String> segments;
    byte[] manifest;
    long created = System.currentTimeMillis();
  }

  private final String account;
  private final String userName;
  private final String password;
  private final long tokenLifetimeMillis;
  private final Map<String, Long> tokens = new HashMap<>();
  private final Map<String, Map<String, StoredObject>> containers = new HashMap<>();
  private HttpServer server;

  /**
   * @param serviceName the service name and identity domain of the account
   * @param userName the one user
   * @param password the user's password
   * @param tokenLifetimeMillis how long a token stays valid
   */
  public StorageCloudServer(String serviceName, String domain, String userName, String password, long tokenLifetimeMillis) {
    this.account = serviceName + "-" + domain;
    this.userName = userName;
    this.password = password;
    this.tokenLifetimeMillis = tokenLifetimeMillis;
  }

  public StorageCloudServer start() throws IOException {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", exchange -> {
      try {
        handle(exchange);
      } catch (Exception e) {
        reply(exchange, 500, e.toString().getBytes(StandardCharsets.UTF_8));
      }
    });
    server.start();
    return this;
  }

  public void stop() {
    server.stop(0);
  }

  /** The STORAGE_URL of the service. */
  public String getStorageUrl() {
    return "http://127.0.0.1:" + server.getAddress().getPort();
  }

  private synchronized void handle(HttpExchange exchange) throws Exception {
    String path = exchange.getRequestURI().getRawPath();
    String query = String.valueOf(exchange.getRequestURI().getRawQuery());
    byte[] body = exchange.getRequestBody().readAllBytes();
    if (path.equals("/auth/v1.0")) {
      String user = URLEncoder.encode(account, "UTF-8") + ":" + URLEncoder.encode(userName, "UTF-8");
      if (!user.equals(exchange.getRequestHeaders().getFirst("X-Storage-User"))
          || !password.equals(exchange.getRequestHeaders().getFirst("X-Storage-Pass"))) {
        reply(exchange, 401, new byte[0]);
        return;
      }
      String token = "AUTH_tk" + UUID.randomUUID().toString().replace("-", "");
      tokens.put(token, System.currentTimeMillis() + tokenLifetimeMillis);
      exchange.getResponseHeaders().add("X-Auth-Token", token);
      exchange.getResponseHeaders().add("X-Storage-Url", getStorageUrl() + "/v1/" + URLEncoder.encode(account, "UTF-8"));
      reply(exchange, 200, new byte[0]);
      return;
    }
    String[] parts = path.split("/", 5);
    if (parts.length < 4 || !parts[1].equals("v1") || !URLDecoder.decode(parts[2], "UTF-8").equals(account)) {
      reply(exchange, 404, new byte[0]);
      return;
    }
    Long expiry = tokens.get(exchange.getRequestHeaders().getFirst("X-Auth-Token"));
    if (expiry == null || expiry < System.currentTimeMillis()) {
      reply(exchange, 403, new byte[0]);
      return;
    }
    String containerName = URLDecoder.decode(parts[3], "UTF-8");
    Map<String, StoredObject> container = containers.get(containerName);
    String method = exchange.getRequestMethod();
    if (parts.length == 4) {
      if (method.equals("PUT")) {
        boolean created = container == null;
        containers.putIfAbsent(containerName, new HashMap<>());
        reply(exchange, created ? 201 : 202, new byte[0]);
      } else {
        reply(exchange, container == null ? 404 : 204, new byte[0]);
      }
      return;
    }
    String objectName = URLDecoder.decode(parts[4], "UTF-8");
    StoredObject object = container == null ? null : container.get(objectName);
    if (container == null || (object == null && !method.equals("PUT"))) {
      reply(exchange, 404, new byte[0]);
      return;
    }
    switch (method) {
      case "PUT":
        String copyFrom = exchange.getRequestHeaders().getFirst("X-Copy-From");
        StoredObject stored = new StoredObject();
        if (copyFrom != null) {
          StoredObject source = find(URLDecoder.decode(copyFrom, "UTF-8"));
          if (source == null) {
            reply(exchange, 404, new byte[0]);
            return;
          }
          stored.data = data(source);
        } else if (query.contains("multipart-manifest=put")) {
          stored.segments = new ArrayList<>();
          stored.manifest = body;
          for (JsonNode segment : new ObjectMapper().readTree(body)) {
            StoredObject part = find(segment.path("path").asText());
            if (part == null || !part.etag.equals(segment.path("etag").asText())) {
              reply(exchange, 400, ("Bad segment " + segment.path("path").asText()).getBytes(StandardCharsets.UTF_8));
              return;
            }
            stored.segments.add(segment.path("path").asText());
          }
        } else {
          stored.data = body;
        }
        // For a manifest, this etag is the MD5 of the joined segment bytes, whereas Swift gives a
        // static large object the MD5 of its segments' etags.
        stored.etag = md5(data(stored));
        container.put(objectName, stored);
        exchange.getResponseHeaders().add("Etag", stored.etag);
        reply(exchange, 201, new byte[0]);
        return;
      case "GET":
      case "HEAD":
        boolean manifest = object.segments != null && query.contains("multipart-manifest=get");
        byte[] data = manifest ? object.manifest : data(object);
        exchange.getResponseHeaders().add("Etag", object.etag);
        exchange.getResponseHeaders().add("Content-Type", "application/octet-stream");
        exchange.getResponseHeaders().add("X-Timestamp", String.valueOf(object.created / 1000.0));
        if (object.segments != null) {
          exchange.getResponseHeaders().add("X-Static-Large-Object", "True");
        }
        if (method.equals("HEAD")) {
          exchange.getResponseHeaders().add("Content-Length", String.valueOf(data.length));
          exchange.sendResponseHeaders(200, -1);
          exchange.close();
        } else {
          reply(exchange, 200, data);
        }
        return;
      case "DELETE":
        // Only the segments are removed here and the manifest object itself stays, unlike Swift,
        // which deletes the manifest along with its segments.
        if (query.contains("multipart-manifest=delete")) {
          for (String segment : object.segments == null ? new ArrayList<String>() : object.segments) {
            String[] names = segment.split("/", 3);
            containers.getOrDefault(names[1], new HashMap<>()).remove(names[2]);
          }
          reply(exchange, 200, "<delete><number_deleted>1</number_deleted></delete>".getBytes(StandardCharsets.UTF_8));
        } else {
          container.remove(objectName);
          reply(exchange, 204, new byte[0]);
        }
        return;
      default:
        reply(exchange, 405, new byte[0]);
    }
  }

  /** The object at /container/name, or null. */
  private StoredObject find(String path) {
    String[] names = path.split("/", 3);
    Map<String, StoredObject> container = names.length == 3 ? containers.get(names[1]) : null;
    return container == null ? null : container.get(names[2]);
  }

  /** The bytes of an object; those of a large object are its segments joined. */
  private byte[] data(StoredObject object) {
    if (object.segments == null) {
      return object.data;
    }
    ByteArrayOutputStream joined = new ByteArrayOutputStream();
    for (String segment : object.segments) {
      StoredObject part = find(segment);
      if (part != null) {
        joined.writeBytes(part.data);
      }
    }
    return joined.toByteArray();
  }

  private static String md5(byte[] data) throws Exception {
    StringBuilder hex = new StringBuilder();
    for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
      hex.append(String.format("%02x", b));
    }
    return hex.toString();
  }

  private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
    exchange.sendResponseHeaders(status, status == 204 || body.length == 0 ? -1 : body.length);
    if (body.length > 0 && status != 204) {
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(body);
      }
    }
    exchange.close();
  }
}
