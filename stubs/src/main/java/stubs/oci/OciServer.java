/*
 * Stand-in for Oracle Cloud Infrastructure's Object Storage and Identity services: an HTTPS proxy
 * on 127.0.0.1 that accepts CONNECT, ends TLS with certificates of its own (signed by a CA it
 * makes; getTrustStore() is a PKCS12 store holding that CA for javax.net.ssl.trustStore), and
 * answers the REST calls of the OCI Java SDK from memory: buckets, objects with their MD5,
 * multipart uploads, and the API keys of users with their fingerprints.
 */
package stubs.oci;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * Each CONNECT tunnel is served on its own daemon thread, which reads HTTP requests from it one
 * after another. Requests to a host starting with "identity." go to identity(), and all others go
 * to objectStorage(). Both methods lock the server, so the in-memory maps change one request at a
 * time. No request signature is checked, unlike OCI, which refuses calls that are not signed.
 */
public class OciServer {

  private static final char[] PASSWORD = "changeit".toCharArray();
  private static final ObjectMapper JSON = new ObjectMapper();

  private static class StoredObject {
    byte[] data;
    String md5, etag = UUID.randomUUID().toString();
    Date created = new Date();
  }

  private static class Bucket {
    ObjectNode details;
    Map<String, StoredObject> objects = new TreeMap<>();
  }

  private static class Request {
    String method, path, query = "";
    Map<String, String> headers = new LinkedHashMap<>();
    byte[] body = new byte[0];
  }

  private static class Response {
    int status = 200;
    Map<String, String> headers = new LinkedHashMap<>();
    byte[] body = new byte[0];

    Response json(int status, Object value) throws IOException {
      this.status = status;
      headers.put("Content-Type", "application/json");
      body = JSON.writeValueAsBytes(value);
      return this;
    }
  }

  private final KeyPair caKeys;
  private final X509Certificate caCertificate;
  private final KeyPair hostKeys;
  private final Map<String, SSLContext> contexts = new ConcurrentHashMap<>();
  private final Map<String, Bucket> buckets = new LinkedHashMap<>();
  private final Map<String, Map<String, String[]>> multipartUploads = new LinkedHashMap<>();
  private final Map<String, Map<String, ObjectNode>> apiKeys = new LinkedHashMap<>();
  private ServerSocket serverSocket;
  private File trustStore;

  public OciServer() throws Exception {
    KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
    generator.initialize(2048);
    caKeys = generator.generateKeyPair();
    hostKeys = generator.generateKeyPair();
    caCertificate = certificate(new X500Name("CN=OCI stand-in CA"), caKeys, null);
  }

  /** Starts the proxy on 127.0.0.1 and a free port, and writes the trust store. */
  public OciServer start() throws Exception {
    trustStore = File.createTempFile("oci-stand-in", ".p12");
    trustStore.deleteOnExit();
    KeyStore store = KeyStore.getInstance("PKCS12");
    store.load(null, null);
    store.setCertificateEntry("oci-stand-in-ca", caCertificate);
    try (OutputStream out = new FileOutputStream(trustStore)) {
      store.store(out, PASSWORD);
    }
    serverSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
    Thread acceptor = new Thread(this::accept, "oci-stand-in");
    acceptor.setDaemon(true);
    acceptor.start();
    return this;
  }

  public void stop() throws IOException {
    serverSocket.close();
  }

  /** The port of the proxy: the session's proxyPort, or the JVM's https.proxyPort. */
  public int getPort() {
    return serverSocket.getLocalPort();
  }

  /** A PKCS12 trust store (password "changeit") holding the CA of the proxy's certificates. */
  public String getTrustStore() {
    return trustStore.getAbsolutePath();
  }

  private X509Certificate certificate(X500Name subject, KeyPair keys, String host) throws Exception {
    Date now = new Date();
    JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(new X500Name("CN=OCI stand-in CA"),
        BigInteger.valueOf(System.nanoTime()), new Date(now.getTime() - 86400000L), new Date(now.getTime() + 86400000L * 365),
        subject, keys.getPublic());
    if (host == null) {
      builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
    } else {
      builder.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(new GeneralName(GeneralName.dNSName, host)));
    }
    return new JcaX509CertificateConverter().getCertificate(
        builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(caKeys.getPrivate())));
  }

  /** A TLS context whose certificate names the host. */
  private SSLContext context(String host) {
    return contexts.computeIfAbsent(host, name -> {
      try {
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setKeyEntry("host", hostKeys.getPrivate(), PASSWORD,
            new X509Certificate[] {certificate(new X500Name("CN=" + name), hostKeys, name), caCertificate});
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(store, PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), null, null);
        return context;
      } catch (Exception e) {
        throw new IllegalStateException(e);
      }
    });
  }

  // THE PROXY

  private void accept() {
    while (!serverSocket.isClosed()) {
      try {
        Socket socket = serverSocket.accept();
        Thread connection = new Thread(() -> tunnel(socket), "oci-stand-in-connection");
        connection.setDaemon(true);
        connection.start();
      } catch (IOException closed) {
        return;
      }
    }
  }

  private void tunnel(Socket socket) {
    try (Socket client = socket) {
      InputStream in = client.getInputStream();
      String[] connect = line(in).split(" ");
      while (!line(in).isEmpty()) {
        // the proxy request's headers
      }
      if (connect.length < 2 || !connect[0].equals("CONNECT")) {
        client.getOutputStream().write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
        return;
      }
      String host = connect[1].split(":")[0];
      client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
      client.getOutputStream().flush();
      SSLSocket tls = (SSLSocket) context(host).getSocketFactory().createSocket(client, null, client.getPort(), true);
      tls.setUseClientMode(false);
      serve(host, tls.getInputStream(), tls.getOutputStream());
    } catch (IOException ended) {
      // the client closed the connection
    }
  }

  private static String line(InputStream in) throws IOException {
    ByteArrayOutputStream line = new ByteArrayOutputStream();
    for (int c = in.read(); c != '\n'; c = in.read()) {
      if (c < 0) {
        throw new IOException("end of stream");
      }
      if (c != '\r') {
        line.write(c);
      }
    }
    return line.toString(StandardCharsets.ISO_8859_1.name());
  }

  private void serve(String host, InputStream in, OutputStream out) throws IOException {
    while (true) {
      Request request = new Request();
      String[] requestLine = line(in).split(" ");
      request.method = requestLine[0];
      String target = requestLine[1];
      request.path = target.contains("?") ? target.substring(0, target.indexOf('?')) : target;
      request.query = target.contains("?") ? target.substring(target.indexOf('?') + 1) : "";
      for (String header = line(in); !header.isEmpty(); header = line(in)) {
        request.headers.put(header.substring(0, header.indexOf(':')).trim().toLowerCase(Locale.ROOT),
            header.substring(header.indexOf(':') + 1).trim());
      }
      if ("100-continue".equalsIgnoreCase(request.headers.get("expect"))) {
        out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
      }
      request.body = body(in, request.headers);
      Response response;
      try {
        response = host.startsWith("identity.") ? identity(request) : objectStorage(request);
      } catch (Exception e) {
        response = error(400, "InvalidParameter", String.valueOf(e.getMessage()));
      }
      response.headers.put("opc-request-id", UUID.randomUUID().toString());
      StringBuilder head = new StringBuilder("HTTP/1.1 ").append(response.status).append(" Status\r\n");
      for (Map.Entry<String, String> header : response.headers.entrySet()) {
        head.append(header.getKey()).append(": ").append(header.getValue()).append("\r\n");
      }
      boolean noBody = request.method.equals("HEAD") || response.status == 204;
      if (!response.headers.containsKey("Content-Length") && !noBody) {
        head.append("Content-Length: ").append(response.body.length).append("\r\n");
      }
      out.write(head.append("\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
      if (!noBody) {
        out.write(response.body);
      }
      out.flush();
    }
  }

  private static byte[] body(InputStream in, Map<String, String> headers) throws IOException {
    ByteArrayOutputStream body = new ByteArrayOutputStream();
    if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
      for (int size = Integer.parseInt(line(in).split(";")[0].trim(), 16); size > 0;
          size = Integer.parseInt(line(in).split(";")[0].trim(), 16)) {
        body.write(in.readNBytes(size));
        line(in);
      }
      while (!line(in).isEmpty()) {
        // trailers
      }
    } else if (headers.containsKey("content-length")) {
      body.write(in.readNBytes(Integer.parseInt(headers.get("content-length"))));
    }
    return body.toByteArray();
  }

  private static Response error(int status, String code, String message) throws IOException {
    ObjectNode error = JSON.createObjectNode();
    error.put("code", code);
    error.put("message", message);
    return new Response().json(status, error);
  }

  private static String time(Date date) {
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    format.setTimeZone(TimeZone.getTimeZone("UTC"));
    return format.format(date);
  }

  private static String httpDate(Date date) {
    SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.ENGLISH);
    format.setTimeZone(TimeZone.getTimeZone("GMT"));
    return format.format(date);
  }

  private static String parameter(String query, String name) throws IOException {
    for (String pair : query.split("&")) {
      if (pair.startsWith(name + "=")) {
        return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
      }
    }
    return null;
  }

  private static String md5(byte[] data) throws Exception {
    return Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(data));
  }

  // OBJECT STORAGE: /n/{namespace}/b[/{bucket}[/o[/{object}] | /u[/{object}]]]

  private synchronized Response objectStorage(Request request) throws Exception {
    String[] parts = request.path.replaceAll("/+$", "").split("/", 7);
    if (parts.length < 4 || !parts[1].equals("n") || !parts[3].equals("b")) {
      return error(404, "NotFound", "Unknown path " + request.path);
    }
    // Any method on the bucket collection path is handled as CreateBucket. OCI answers a GET on
    // this path with ListBuckets, which this stub does not offer.
    if (parts.length == 4) {
      JsonNode details = JSON.readTree(request.body);
      String name = details.path("name").asText();
      if (buckets.containsKey(name)) {
        return error(409, "BucketAlreadyExists", "Either the bucket '" + name + "' already exists or you are not authorized to create it");
      }
      Bucket bucket = new Bucket();
      bucket.details = (ObjectNode) details;
      bucket.details.put("namespace", parts[2]);
      bucket.details.put("createdBy", "ocid1.user.stand-in");
      bucket.details.put("timeCreated", time(new Date()));
      bucket.details.put("etag", UUID.randomUUID().toString());
      buckets.put(name, bucket);
      Response response = new Response().json(200, bucket.details);
      response.headers.put("ETag", bucket.details.get("etag").asText());
      return response;
    }
    String bucketName = URLDecoder.decode(parts[4], "UTF-8");
    Bucket bucket = buckets.get(bucketName);
    if (bucket == null) {
      return error(404, "BucketNotFound", "Either the bucket named '" + bucketName + "' does not exist in the namespace '"
          + parts[2] + "' or you are not authorized to access it");
    }
    if (parts.length == 5) {
      switch (request.method) {
        case "GET":
        case "HEAD":
          Response response = new Response().json(200, bucket.details);
          response.headers.put("ETag", bucket.details.get("etag").asText());
          return response;
        case "DELETE":
          if (!bucket.objects.isEmpty()) {
            return error(409, "BucketNotEmpty", "Bucket named '" + bucketName + "' is not empty");
          }
          buckets.remove(bucketName);
          return new Response().json(204, null);
        default:
          return error(405, "MethodNotAllowed", request.method);
      }
    }
    if (parts[5].equals("u")) {
      return multipart(request, bucket, parts.length > 6 ? URLDecoder.decode(parts[6], "UTF-8") : null);
    }
    if (parts.length == 6) {
      return listObjects(request, bucket);
    }
    String objectName = URLDecoder.decode(parts[6], "UTF-8");
    StoredObject object = bucket.objects.get(objectName);
    switch (request.method) {
      case "PUT":
        object = new StoredObject();
        object.data = request.body;
        object.md5 = md5(request.body);
        bucket.objects.put(objectName, object);
        Response put = new Response();
        put.headers.put("ETag", object.etag);
        put.headers.put("opc-content-md5", object.md5);
        put.headers.put("last-modified", httpDate(object.created));
        return put;
      case "GET":
      case "HEAD":
        if (object == null) {
          return error(404, "ObjectNotFound", "The object '" + objectName + "' was not found in the bucket '" + bucketName + "'");
        }
        Response get = new Response();
        get.body = object.data;
        get.headers.put("Content-Type", "application/octet-stream");
        get.headers.put("Content-Length", String.valueOf(object.data.length));
        get.headers.put("Content-MD5", object.md5);
        get.headers.put("ETag", object.etag);
        get.headers.put("last-modified", httpDate(object.created));
        return get;
      case "DELETE":
        if (object == null) {
          return error(404, "ObjectNotFound", "The object '" + objectName + "' was not found in the bucket '" + bucketName + "'");
        }
        bucket.objects.remove(objectName);
        Response deleted = new Response();
        deleted.status = 204;
        return deleted;
      default:
        return error(405, "MethodNotAllowed", request.method);
    }
  }

  private Response listObjects(Request request, Bucket bucket) throws IOException {
    String start = parameter(request.query, "start");
    String limit = parameter(request.query, "limit");
    // The prefix and fields query parameters are ignored. Every object from start onward is listed
    // with size, md5 and timeCreated, whereas OCI filters by prefix and returns only names unless
    // fields asks for more.
    int max = limit == null ? 1000 : Integer.parseInt(limit);
    ArrayNode objects = JSON.createArrayNode();
    String next = null;
    for (Map.Entry<String, StoredObject> object : bucket.objects.entrySet()) {
      if (start == null || object.getKey().compareTo(start) >= 0) {
        if (objects.size() == max) {
          next = object.getKey();
          break;
        }
        ObjectNode summary = objects.addObject();
        summary.put("name", object.getKey());
        summary.put("size", object.getValue().data.length);
        summary.put("md5", object.getValue().md5);
        summary.put("timeCreated", time(object.getValue().created));
      }
    }
    ObjectNode list = JSON.createObjectNode();
    list.set("objects", objects);
    list.put("nextStartWith", next);
    return new Response().json(200, list);
  }

  /** Multipart uploads: POST u (create), PUT u/{object} (part), POST u/{object} (commit), DELETE (abort). */
  private Response multipart(Request request, Bucket bucket, String objectName) throws Exception {
    if (objectName == null) {
      JsonNode details = JSON.readTree(request.body);
      String uploadId = UUID.randomUUID().toString();
      multipartUploads.put(uploadId, new TreeMap<>());
      ObjectNode upload = JSON.createObjectNode();
      upload.put("uploadId", uploadId);
      upload.put("object", details.path("object").asText());
      upload.put("bucket", bucket.details.get("name").asText());
      upload.put("namespace", bucket.details.get("namespace").asText());
      upload.put("timeCreated", time(new Date()));
      return new Response().json(200, upload);
    }
    String uploadId = parameter(request.query, "uploadId");
    Map<String, String[]> uploadParts = multipartUploads.get(uploadId);
    if (uploadParts == null) {
      return error(404, "NoSuchUpload", "There is no upload " + uploadId);
    }
    switch (request.method) {
      case "PUT":
        String etag = UUID.randomUUID().toString();
        String partNum = String.format("%05d", Integer.parseInt(parameter(request.query, "uploadPartNum")));
        uploadParts.put(partNum, new String[] {etag, Base64.getEncoder().encodeToString(request.body)});
        Response part = new Response();
        part.headers.put("ETag", etag);
        part.headers.put("opc-content-md5", md5(request.body));
        return part;
      // The commit ignores the request body and joins every uploaded part in part-number order.
      // OCI commits only the parts named in partsToCommit and drops those in partsToExclude.
      case "POST":
        ByteArrayOutputStream joined = new ByteArrayOutputStream();
        MessageDigest partDigests = MessageDigest.getInstance("MD5");
        for (String[] uploaded : uploadParts.values()) {
          byte[] data = Base64.getDecoder().decode(uploaded[1]);
          joined.write(data);
          partDigests.update(MessageDigest.getInstance("MD5").digest(data));
        }
        multipartUploads.remove(uploadId);
        StoredObject object = new StoredObject();
        object.data = joined.toByteArray();
        object.md5 = md5(object.data);
        bucket.objects.put(objectName, object);
        Response commit = new Response();
        commit.headers.put("ETag", object.etag);
        commit.headers.put("opc-multipart-md5", Base64.getEncoder().encodeToString(partDigests.digest()) + "-" + uploadParts.size());
        commit.headers.put("last-modified", httpDate(object.created));
        return commit;
      case "DELETE":
        multipartUploads.remove(uploadId);
        Response aborted = new Response();
        aborted.status = 204;
        return aborted;
      default:
        return error(405, "MethodNotAllowed", request.method);
    }
  }

  // IDENTITY: /20160918/users/{user}/apiKeys[/{fingerprint}]

  private synchronized Response identity(Request request) throws Exception {
    String[] parts = request.path.replaceAll("/+$", "").split("/");
    if (parts.length < 5 || !parts[2].equals("users") || !parts[4].equals("apiKeys")) {
      return error(404, "NotAuthorizedOrNotFound", "Unknown path " + request.path);
    }
    String user = URLDecoder.decode(parts[3], "UTF-8");
    Map<String, ObjectNode> keys = apiKeys.computeIfAbsent(user, name -> new LinkedHashMap<>());
    if (parts.length == 6 && request.method.equals("DELETE")) {
      String fingerprint = URLDecoder.decode(parts[5], "UTF-8");
      if (keys.remove(fingerprint) == null) {
        return error(404, "NotAuthorizedOrNotFound", "There is no API key " + fingerprint);
      }
      Response deleted = new Response();
      deleted.status = 204;
      return deleted;
    }
    if (request.method.equals("GET")) {
      return new Response().json(200, new ArrayList<>(keys.values()));
    }
    // Any number of keys can be uploaded for a user here, whereas OCI allows at most three API
    // keys per user.
    if (request.method.equals("POST")) {
      String pem = JSON.readTree(request.body).path("key").asText();
      String base64 = pem.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
      byte[] digest = MessageDigest.getInstance("MD5").digest(Base64.getDecoder().decode(base64));
      List<String> pairs = new ArrayList<>();
      for (byte b : digest) {
        pairs.add(String.format("%02x", b));
      }
      ObjectNode key = JSON.createObjectNode();
      key.put("keyId", UUID.randomUUID().toString());
      key.put("keyValue", pem);
      key.put("fingerprint", String.join(":", pairs));
      key.put("userId", user);
      key.put("timeCreated", time(new Date()));
      key.put("lifecycleState", "ACTIVE");
      keys.put(key.get("fingerprint").asText(), key);
      return new Response().json(200, key);
    }
    return error(405, "MethodNotAllowed", request.method);
  }
}
