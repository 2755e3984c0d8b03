/*
 * Stand-in for a SharePoint server with its WS_FPRPC web service: a JAX-WS endpoint (jaxws-rt)
 * implementing WSFPRPCSoap, published on 127.0.0.1 and a free port. One document library, "Docs",
 * of the site /sites/s, kept in memory: folders, files with their versions, check-out state and
 * properties. It answers each operation in the text and XML forms the SharePoint back end parses.
 */
package stubs.sharepoint;

import com.pelsavia.ucr.sharepoint.remote.impl.wsfprpc.soap.ArrayOfString;
import com.pelsavia.ucr.sharepoint.remote.impl.wsfprpc.soap.WSFPRPCSoap;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.jws.WebService;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.ws.Endpoint;

import org.apache.commons.lang3.StringEscapeUtils;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

@WebService(endpointInterface = "com.pelsavia.ucr.sharepoint.remote.impl.wsfprpc.soap.WSFPRPCSoap",
    serviceName = "WS_FPRPC", portName = "WS_FPRPCSoap", targetNamespace = "http://www.oracle.com")
public class SharepointServer implements WSFPRPCSoap {

  private static final String LIBRARY = "Docs";
  private static final String LIST_ID = "{6F1A5C3E-2D4B-4C8A-9E7F-1B2C3D4E5F60}";
  private static final int CHUNK_SIZE = 65536;

  private static class Version {
    String label, comment, user;
    byte[] data;
    Date created = new Date();
  }

  private static class Item {
    boolean folder;
    int id;
    String guid = UUID.randomUUID().toString().toUpperCase();
    Date created = new Date(), modified = created;
    String modifiedBy, checkedOutBy;
    Date checkedOut;
    byte[] pending;
    List<Version> versions = new ArrayList<>();
    Map<String, String> properties = new LinkedHashMap<>();

    Version latest() {
      return versions.get(versions.size() - 1);
    }
  }

  private HttpServer httpServer;
  private String host;
  private final Map<String, Item> items = new LinkedHashMap<>();
  private final Map<String, String> users = new HashMap<>();
  private final Map<String, byte[]> tempFiles = new HashMap<>();
  private int lastId;

  public SharepointServer() {
    Item library = new Item();
    library.folder = true;
    items.put("", library);
  }

  /** Publishes the service at 127.0.0.1 and a free port. */
  public SharepointServer start() throws Exception {
    httpServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    httpServer.start();
    host = "http://127.0.0.1:" + httpServer.getAddress().getPort();
    Endpoint endpoint = new com.sun.xml.ws.spi.ProviderImpl().createEndpoint(null, this);
    endpoint.publish(httpServer.createContext("/_vti_bin/_vti_aut/WS_FPRPC.asmx"));
    return this;
  }

  public void stop() {
    httpServer.stop(0);
  }

  /** The session's URL and REPOSITORY_ROOT_URL: the document library. */
  public String getLibraryUrl() {
    return getSiteUrl() + "/" + LIBRARY;
  }

  /** The session's WSURL. */
  public String getWebServiceUrl() {
    return host + "/_vti_bin/_vti_aut";
  }

  private String getSiteUrl() {
    return host + "/sites/s";
  }

  // PATHS: items are keyed by their path in the library, "" for the library itself

  private String path(String url) {
    String path = url.startsWith(getLibraryUrl()) ? url.substring(getLibraryUrl().length()) : url;
    return path.replaceAll("^/+|/+$", "");
  }

  private static String parent(String path) {
    return path.contains("/") ? path.substring(0, path.lastIndexOf('/')) : "";
  }

  private static String name(String path) {
    return path.substring(path.lastIndexOf('/') + 1);
  }

  private Item item(String url) {
    return items.get(path(url));
  }

  private Item existing(String url) {
    Item item = item(url);
    if (item == null) {
      throw new IllegalArgumentException("There is no file or folder at " + url);
    }
    return item;
  }

  private List<String> children(String path, boolean recursive) {
    List<String> children = new ArrayList<>();
    for (String candidate : items.keySet()) {
      if (!candidate.isEmpty() && (path.isEmpty() || candidate.startsWith(path + "/"))
          && (recursive || parent(candidate).equals(path))) {
        children.add(candidate);
      }
    }
    return children;
  }

  private String user(String token) {
    String user = users.get(token);
    if (user == null) {
      throw new IllegalArgumentException("The authentication token is not valid");
    }
    return user;
  }

  // PROPERTIES in the "name", "TA|value" form

  private static String date(Date date) {
    SimpleDateFormat format = new SimpleDateFormat("d MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
    return format.format(date);
  }

  private static String format(String pattern, Date date, boolean utc) {
    SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
    if (utc) {
      format.setTimeZone(TimeZone.getTimeZone("UTC"));
    }
    return format.format(date);
  }

  private Map<String, String> properties(String path, Item item) {
    Map<String, String> properties = new LinkedHashMap<>();
    properties.put("vti_timelastmodified", "TR|" + date(item.modified));
    properties.put("vti_timecreated", "TR|" + date(item.created));
    properties.put("vti_etag", "SR|\"{" + item.guid + "}," + Math.max(1, item.versions.size()) + "\"");
    if (item.folder) {
      properties.put("vti_dirlateststamp", "TR|" + date(item.modified));
    } else {
      Version latest = item.latest();
      properties.put("vti_sourcecontrolversion", "SR|V" + latest.label);
      properties.put("vti_filesize", "IR|" + current(item).length);
      properties.put("vti_modifiedby", "SR|" + item.modifiedBy);
      if (item.checkedOutBy != null) {
        properties.put("vti_sourcecontrolcheckedoutby", "SR|" + item.checkedOutBy);
        properties.put("vti_sourcecontroltimecheckedout", "TR|" + date(item.checkedOut));
      }
      properties.put("vti_sourcecontrolcheckincomment", "SR|" + (latest.comment == null ? "" : latest.comment));
      if (path.endsWith(".aspx")) {
        properties.put("ContentType", "SR|Link to a Document");
        Matcher link = Pattern.compile("url=([^\"]+)\"").matcher(new String(latest.data, StandardCharsets.UTF_8));
        properties.put("vti_linkinfo", "VX|FHUS|" + (link.find() ? link.group(1) : ""));
      }
    }
    properties.putAll(item.properties);
    return properties;
  }

  private String metaInfo(String path, Item item) {
    StringBuilder text = new StringBuilder("<li>meta_info=\n<ul>\n");
    for (Map.Entry<String, String> property : properties(path, item).entrySet()) {
      text.append("<li>").append(property.getKey()).append("\n<li>").append(property.getValue()).append("\n");
    }
    return text.append("</ul>\n").toString();
  }

  private static byte[] current(Item item) {
    return item.pending != null ? item.pending : item.latest().data;
  }

  // THE OPERATIONS

  @Override
  public synchronized String login(String username, String password, String domain) {
    // Any username gives a token in this stub: the password and domain are never checked. A
    // SharePoint server authenticates the credentials it is given.
    String token = UUID.randomUUID().toString();
    users.put(token, username);
    return token;
  }

  @Override
  public synchronized void logout(String authToken) {
    users.remove(authToken);
  }

  @Override
  public synchronized ArrayOfString urlToWebUrl(String url, String authToken) {
    user(authToken);
    // The url argument plays no part here, so every call gives the same two entries: the library's
    // folder and the site URL. SharePoint works these out from the URL it is asked about.
    ArrayOfString parts = new ArrayOfString();
    parts.getString().addAll(Arrays.asList("/" + LIBRARY, getSiteUrl()));
    return parts;
  }

  @Override
  public synchronized String getProps(String url, String authToken) {
    user(authToken);
    Item item = item(url);
    if (item == null) {
      return "<html><body>\n<li>msg=There is no file or folder with the URL " + url + "\n</body></html>\n";
    }
    return "<html><body>\n<li>method=getDocsMetaInfo\n" + metaInfo(path(url), item) + "</body></html>\n";
  }

  @Override
  public synchronized void setProps(String url, String docInfo, String authToken) {
    user(authToken);
    Item item = existing(url);
    String list = docInfo.replaceAll("^\\[\\[|\\]\\]$", "");
    String[] parts = list.isEmpty() ? new String[0] : list.split(";");
    for (int i = 0; i + 1 < parts.length; i += 2) {
      item.properties.put(parts[i], parts[i + 1]);
    }
  }

  @Override
  public synchronized String listChildren(String url, String authToken) {
    user(authToken);
    String path = path(url);
    existing(url);
    StringBuilder text = new StringBuilder("<html><body>\n");
    for (String child : children(path, false)) {
      Item item = items.get(child);
      text.append(item.folder ? "<li>url=" : "<li>document_name=").append(LIBRARY).append("/").append(child).append("\n");
      text.append(metaInfo(child, item));
    }
    return text.append("</body></html>\n").toString();
  }

  @Override
  public synchronized String createFolder(String url, String authToken) {
    String user = user(authToken);
    String path = path(url);
    if (items.containsKey(path) || !items.containsKey(parent(path)) || items.get(parent(path)).folder == false) {
      return "message=failed to create folder " + url + "\n";
    }
    Item folder = new Item();
    folder.folder = true;
    folder.id = ++lastId;
    folder.modifiedBy = user;
    items.put(path, folder);
    return "message=successfully created folder " + url + "\n";
  }

  @Override
  public synchronized String addFile(String url, byte[] fileBytes, String authToken) {
    String user = user(authToken);
    String path = path(url);
    Item file = items.get(path);
    if (file == null) {
      Item parent = items.get(parent(path));
      if (parent == null || !parent.folder) {
        return "<li>status=1\n<li>msg=the folder of " + url + " is invalid\n";
      }
      file = new Item();
      file.id = ++lastId;
      Version first = new Version();
      first.label = "1.0";
      first.user = user;
      first.data = fileBytes == null ? new byte[0] : fileBytes;
      file.versions.add(first);
      file.checkedOutBy = user;
      file.checkedOut = new Date();
      file.modifiedBy = user;
      items.put(path, file);
    } else if (file.folder || !user.equals(file.checkedOutBy)) {
      return "<li>msg=The file " + url + " is not checked out.\n";
    } else {
      file.pending = fileBytes == null ? new byte[0] : fileBytes;
      file.modified = new Date();
    }
    return "message=successfully put document " + url + "\n";
  }

  @Override
  public synchronized String checkOutDocument(String url, String authToken) {
    String user = user(authToken);
    Item item = item(url);
    if (item == null) {
      return "<li>msg=the URL " + url + " is invalid\n";
    }
    if (!item.folder) {
      if (item.checkedOutBy != null && !item.checkedOutBy.equals(user)) {
        return "<li>status=1\n<li>msg=locked by " + item.checkedOutBy + "\n<li>osmsg=\n";
      }
      if (item.checkedOutBy == null) {
        item.checkedOutBy = user;
        item.checkedOut = new Date();
      }
    }
    return "<li>msg=checked out\n";
  }

  @Override
  public synchronized String checkInDocument(String url, String comment, String authToken) {
    String user = user(authToken);
    Item item = item(url);
    if (item == null || item.folder) {
      return "<li>status=5\n<li>msg=There is no file with the URL " + url + "\n";
    }
    if (!user.equals(item.checkedOutBy)) {
      return "<li>msg=The file " + url + " is not checked out.\n";
    }
    if (item.pending != null) {
      Version version = new Version();
      version.label = (item.versions.size() + 1) + ".0";
      version.user = user;
      version.data = item.pending;
      version.comment = comment;
      item.versions.add(version);
      item.pending = null;
    } else if (comment != null && !comment.isEmpty()) {
      item.latest().comment = comment;
    }
    item.checkedOutBy = null;
    item.modifiedBy = user;
    item.modified = new Date();
    return "<li>msg=checked in\n";
  }

  @Override
  public synchronized String undoCheckOutDocument(String url, String authToken) {
    String user = user(authToken);
    Item item = item(url);
    if (item == null || item.folder || !user.equals(item.checkedOutBy)) {
      return "<li>status=1\n<li>msg=The file " + url + " is not checked out by " + user + "\n";
    }
    item.pending = null;
    item.checkedOutBy = null;
    return "<li>msg=check out undone\n";
  }

  @Override
  public synchronized String removeObject(String url, String authToken) {
    user(authToken);
    String path = path(url);
    if (path.isEmpty() || !items.containsKey(path)) {
      return "<li>msg=there is nothing to remove at " + url + "\n";
    }
    for (String child : children(path, true)) {
      items.remove(child);
    }
    items.remove(path);
    return "message=successfully removed " + url + "\n";
  }

  @Override
  public synchronized String moveDocument(String sourceUrl, String destUrl, String authToken) {
    user(authToken);
    String source = path(sourceUrl);
    String destination = path(destUrl);
    if (!items.containsKey(source) || source.isEmpty() || !items.containsKey(parent(destination))
        || destination.startsWith(source + "/")) {
      return "<li>msg=the document could not rename from " + sourceUrl + " to " + destUrl + "\n";
    }
    if (items.containsKey(destination)) {
      return "<li>msg=" + destUrl + " already exists\n";
    }
    List<String> moved = children(source, true);
    moved.add(0, source);
    for (String path : moved) {
      items.put(destination + path.substring(source.length()), items.remove(path));
    }
    return "<li>msg=moved " + sourceUrl + "\n";
  }

  @Override
  public synchronized byte[] downloadFile(String url, String version, String authToken) {
    user(authToken);
    Item item = existing(url);
    if (item.folder) {
      throw new IllegalArgumentException(url + " is a folder");
    }
    if (version == null || version.isEmpty()) {
      return current(item);
    }
    for (Version candidate : item.versions) {
      if (candidate.label.equals(version.replaceFirst("^V", ""))) {
        return candidate.data;
      }
    }
    throw new IllegalArgumentException("There is no version " + version + " of " + url);
  }

  @Override
  public synchronized String createTempFileOnServer(String url, String version, String authToken) {
    String id = UUID.randomUUID().toString();
    tempFiles.put(id, downloadFile(url, version, authToken));
    return id;
  }

  @Override
  public synchronized byte[] downloadFileInChunks(String fileName, int beginOffset, String authToken) {
    user(authToken);
    byte[] data = tempFiles.get(fileName);
    if (data == null) {
      throw new IllegalArgumentException("There is no temporary file " + fileName);
    }
    if (beginOffset >= data.length) {
      tempFiles.remove(fileName);
      return null;
    }
    return Arrays.copyOfRange(data, beginOffset, Math.min(data.length, beginOffset + CHUNK_SIZE));
  }

  @Override
  public synchronized String listFileVersions(String url, String query, String authToken) {
    user(authToken);
    Matcher fileName = Pattern.compile("<fileName>(.*?)</fileName>", Pattern.DOTALL).matcher(query);
    StringBuilder xml = new StringBuilder("<results>");
    Item item = fileName.find() ? item(StringEscapeUtils.unescapeXml(fileName.group(1))) : null;
    if (item != null && !item.folder) {
      String path = path(StringEscapeUtils.unescapeXml(fileName.group(1)));
      for (int i = item.versions.size() - 1; i >= 0; i--) {
        Version version = item.versions.get(i);
        boolean current = i == item.versions.size() - 1;
        String versionUrl = current ? getLibraryUrl() + "/" + path
            : getSiteUrl() + "/_vti_history/" + (512 * (i + 1)) + "/" + LIBRARY + "/" + path;
        xml.append("<result version=\"").append(current ? "@" : "").append(version.label)
            .append("\" url=\"").append(StringEscapeUtils.escapeXml10(versionUrl))
            .append("\" createdRaw=\"").append(format("yyyy-MM-dd'T'HH:mm:ss'Z'", version.created, true))
            .append("\" createdBy=\"").append(version.user).append("\" createdByName=\"").append(version.user)
            .append("\" size=\"").append(version.data.length).append("\" comments=\"")
            .append(StringEscapeUtils.escapeXml10(version.comment == null ? "" : version.comment)).append("\"/>");
      }
    }
    return xml.append("</results>").toString();
  }

  @Override
  public synchronized String getListCollection(String url, String query, String authToken) {
    user(authToken);
    // The url and query are ignored, and the answer always names the single list "Docs".
    // SharePoint's list collection holds every list of the site it is asked about.
    return "<Lists><List DefaultViewUrl=\"/sites/s/" + LIBRARY + "/Forms/AllItems.aspx\" Name=\"" + LIST_ID
        + "\" Title=\"" + LIBRARY + "\"/></Lists>";
  }

  // METADATA SEARCH: the CAML query of a GetListItems envelope

  @Override
  public synchronized String searchMetaData(String url, String query, String authToken) {
    user(authToken);
    try {
      Element envelope = DocumentBuilderFactory.newInstance().newDocumentBuilder()
          .parse(new ByteArrayInputStream(query.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
      String folder = text(envelope, "Folder").replaceFirst("^" + LIBRARY, "").replaceAll("^/+|/+$", "");
      boolean withFolders = "RecursiveAll".equals(((Element) envelope.getElementsByTagName("ViewAttributes").item(0))
          .getAttribute("Scope"));
      String rowLimit = text(envelope, "rowLimit").trim();
      int max = rowLimit.isEmpty() || rowLimit.equals("0") ? Integer.MAX_VALUE : Integer.parseInt(rowLimit);
      Node where = envelope.getElementsByTagName("Where").item(0);
      StringBuilder xml = new StringBuilder("<listitems xmlns:rs='urn:schemas-microsoft-com:rowset' xmlns:z='#RowsetSchema'><rs:data>");
      int count = 0;
      for (String path : items.containsKey(folder) ? children(folder, true) : new ArrayList<String>()) {
        Item item = items.get(path);
        if (count < max && (withFolders || !item.folder) && (where == null || matches(firstElement(where), path, item))) {
          count++;
          row(xml, path, item);
        }
      }
      return xml.append("</rs:data></listitems>").toString();
    } catch (Exception e) {
      throw new IllegalArgumentException("The query can't be read: " + e.getMessage(), e);
    }
  }

  private static String text(Element element, String name) {
    Node node = element.getElementsByTagName(name).item(0);
    return node == null ? "" : node.getTextContent();
  }

  private static Element firstElement(Node node) {
    for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof Element) {
        return (Element) child;
      }
    }
    throw new IllegalArgumentException("An empty " + node.getNodeName() + " in the query");
  }

  private boolean matches(Element condition, String path, Item item) throws Exception {
    String operator = condition.getTagName();
    if (operator.equals("And") || operator.equals("Or")) {
      List<Element> operands = new ArrayList<>();
      for (Node child = condition.getFirstChild(); child != null; child = child.getNextSibling()) {
        if (child instanceof Element) {
          operands.add((Element) child);
        }
      }
      boolean left = matches(operands.get(0), path, item);
      boolean right = matches(operands.get(1), path, item);
      return operator.equals("And") ? left && right : left || right;
    }
    String field = ((Element) condition.getElementsByTagName("FieldRef").item(0)).getAttribute("Name");
    String value = text(condition, "Value");
    if (field.equals("Created")) {
      SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
      format.setTimeZone(TimeZone.getTimeZone("UTC"));
      long order = item.created.getTime() / 1000 - format.parse(value).getTime() / 1000;
      // Only Gt and Lt are told apart here. Every other comparison tag, Geq, Leq and Neq among
      // them, counts as equality to the second in this stub. In CAML, Geq, Leq and Neq mean at
      // least, at most and not equal.
      return operator.equals("Gt") ? order > 0 : operator.equals("Lt") ? order < 0 : order == 0;
    }
    String actual;
    if (field.equals("UniqueId")) {
      actual = item.id + ";#{" + item.guid + "}";
    } else if (field.equals("FileRef")) {
      actual = "/sites/s/" + LIBRARY + "/" + path;
    } else {
      String property = item.properties.get(field);
      actual = property == null ? null : property.substring(property.indexOf('|') + 1);
    }
    if (actual == null) {
      return false;
    }
    // Apart from Contains, every comparison tag, Neq and BeginsWith among them, is taken here as
    // case-insensitive equality of text. In CAML each of these tags has its own test.
    return operator.equals("Contains") ? actual.toLowerCase().contains(value.toLowerCase()) : actual.equalsIgnoreCase(value);
  }

  private void row(StringBuilder xml, String path, Item item) {
    String id = String.valueOf(item.id);
    xml.append("<z:row ows_ID='").append(id).append("' ows_ServerUrl='").append(attribute("/sites/s/" + LIBRARY + "/" + path))
        .append("' ows_Modified='").append(format("yyyy-MM-dd HH:mm:ss", item.modified, false))
        .append("' ows_Created='").append(format("yyyy-MM-dd HH:mm:ss", item.created, false)).append("'");
    if (!item.folder) {
      xml.append(" ows__UIVersionString='").append(item.latest().label).append("'");
    }
    xml.append(" ows_Editor='").append(id).append(";#").append(attribute(item.modifiedBy)).append("'");
    String author = item.properties.get("_Author");
    if (author != null) {
      xml.append(" ows__Author='").append(attribute(author.substring(author.indexOf('|') + 1))).append("'");
    }
    xml.append(" ows_UniqueId='").append(id).append(";#{").append(item.guid).append("}'");
    if (item.checkedOutBy != null) {
      xml.append(" ows_CheckoutUser='").append(id).append(";#").append(attribute(item.checkedOutBy)).append("'");
    }
    if (path.endsWith(".aspx")) {
      xml.append(" ows_ContentType='Link to a Document'");
    }
    xml.append(" ows_MetaInfo='").append(id).append(";#");
    Map<String, String> metaInfo = new LinkedHashMap<>(item.properties);
    if (item.folder) {
      metaInfo.put("vti_dirlateststamp", "TR|" + date(item.modified));
    }
    for (Map.Entry<String, String> property : metaInfo.entrySet()) {
      xml.append(attribute(property.getKey() + ":" + property.getValue())).append("&#13;&#10;");
    }
    xml.append("' ows_FileRef='").append(id).append(";#").append(attribute("sites/s/" + LIBRARY + "/" + path)).append("'/>");
  }

  private static String attribute(String value) {
    return StringEscapeUtils.escapeXml10(value).replace("'", "&apos;");
  }

  // CONTENT SEARCH: the MSSQLFT query text of a QueryPacket

  @Override
  public synchronized String searchContent(String url, String query, String authToken) {
    user(authToken);
    String text = StringEscapeUtils.unescapeXml(StringEscapeUtils.unescapeXml(query));
    String freeText = group(text, "FREETEXT \\('\"(.*?)\"'\\)");
    String pathWord = group(text, "CONTAINS\\(Path,'%(.*?)%'\\)");
    String scope = group(text, "(?<!NOT )CONTAINS\\(Path, '\"(.*?)%\"'\\)");
    String excluded = group(text, "NOT CONTAINS\\(Path ,'\"(.*?)%\"'\\)");
    StringBuilder packet = new StringBuilder("<ResponsePacket xmlns=\"urn:Microsoft.Search.Response\"><Response>"
        + "<Status>SUCCESS</Status><Range><Results>");
    for (Map.Entry<String, Item> entry : items.entrySet()) {
      Item item = entry.getValue();
      if (item.folder) {
        continue;
      }
      String itemUrl = getLibraryUrl() + "/" + entry.getKey();
      boolean found = (freeText != null && new String(current(item), StandardCharsets.UTF_8)
          .toLowerCase().contains(word(freeText))) || (pathWord != null && itemUrl.toLowerCase().contains(word(pathWord)));
      if (found && !itemUrl.endsWith(".aspx") && (scope == null || like(itemUrl, scope))
          && (excluded == null || !like(itemUrl, excluded))) {
        packet.append("<Document><Properties>")
            .append(property("PATH", itemUrl))
            .append(property("WRITE", format("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", item.modified, false)))
            .append(property("CREATED", format("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", item.created, false)))
            .append(property("AUTHOR", item.latest().user))
            .append(property("SIZE", String.valueOf(current(item).length)))
            .append("</Properties></Document>");
      }
    }
    packet.append("</Results></Range></Response></ResponsePacket>");
    return "<QueryResponse><QueryResult>" + StringEscapeUtils.escapeXml10(packet.toString()) + "</QueryResult></QueryResponse>";
  }

  private static String group(String text, String regex) {
    Matcher matcher = Pattern.compile(regex).matcher(text);
    return matcher.find() ? matcher.group(1) : null;
  }

  private static String word(String queryWord) {
    return queryWord.replace('+', ' ').replace("''", "'").toLowerCase();
  }

  private static boolean like(String url, String prefix) {
    return url.toLowerCase().startsWith(prefix.replace('*', '.').replace("''", "'").toLowerCase());
  }

  private static String property(String name, String value) {
    return "<Property><Name>" + name + "</Name><Value>" + StringEscapeUtils.escapeXml10(value) + "</Value></Property>";
  }

  // NOT CALLED BY THE CLIENT

  @Override
  public void addFileInChunks(String fileName, byte[] fileBytes, String destinationURL, int offset) {
    throw new UnsupportedOperationException("AddFileInChunks");
  }

  @Override
  public String pushToSharepoint(String fileName, String destinationURL, String authToken) {
    throw new UnsupportedOperationException("PushToSharepoint");
  }

  @Override
  public String getServerExtensionsVersion(String url, String authToken) {
    throw new UnsupportedOperationException("GetServerExtensionsVersion");
  }
}
