/*
 * Stand-in for the company's compliance server, which cannot be had here. It is used by the tests
 * and by the README's start command. It serves the app's API over HTTPS on a free loopback port,
 * checks users and tokens, and keeps issues, logs and uploaded images in memory. Its users,
 * persons, statuses, severities, terms and seed issues come from data.properties beside it; the
 * JSON keys and method paths are read from the app's own src/main/res/values/strings.xml.
 * The key store (PKCS12, CN=www.localhost) is the one named by javax.net.ssl.trustStore and
 * javax.net.ssl.trustStorePassword, so the JVM that trusts it also serves with it.
 */
package standin;

import com.sun.net.httpserver.*;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;

import javax.net.ssl.*;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.*;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CompanyServer {
    private static final String STRINGS_XML = "src/main/res/values/strings.xml";
    private static final long DAY = 24L * 60 * 60;
    // error codes of the client's ComplianceApiClientState
    private static final int USER_NOT_FOUND = 203, INVALID_SESSION = 204, NOT_ENOUGH_DATA = 901;

    private static class Issue {
        int id;
        String severity, status, reportedBy, assignedTo, penalty, term, description, keywords;
        long identified, due; // epoch seconds
        final List<Log> logs = new ArrayList<>();
    }

    private static class Log {
        int id;
        long date;
        String description;
        final List<String> images = new ArrayList<>();
    }

    private final Map<String, String> strings = new HashMap<>();
    private final Map<String, String[]> users = new HashMap<>();        // login -> {password, person id}
    private final Map<Integer, String> persons = new TreeMap<>();
    private final Map<String, String> statuses = new TreeMap<>();
    private final Map<String, String> severities = new TreeMap<>();
    private final Map<String, String> terms = new TreeMap<>();
    private final Map<Integer, Issue> issues = new TreeMap<>();
    private final Map<String, String> sessions = new HashMap<>();      // token -> person id
    private final Map<String, byte[]> files = new HashMap<>();         // path -> bytes
    private int nextIssueId = 1, nextLogId = 1, nextFileId = 1;
    private HttpsServer server;
    private ExecutorService pool;

    public static CompanyServer start() throws Exception {
        CompanyServer s = new CompanyServer();
        s.readStrings();
        s.readData();
        s.listen();
        return s;
    }

    /** What a user types as the domain: the client prefixes "https://www.". */
    public String domain() {
        return "localhost:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** Drops every issued token: the next call that needs one is answered 204. */
    public synchronized void forgetSessions() {
        sessions.clear();
    }

    /** The same object the read method answers for this id. */
    public synchronized JSONObject read(int issueId) {
        Issue issue = issues.get(issueId);
        try {
            return issue == null ? answer(NOT_ENOUGH_DATA) : view(issue);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- set-up

    private void readStrings() throws Exception {
        NodeList list = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File(STRINGS_XML)).getElementsByTagName("string");
        for (int i = 0; i < list.getLength(); i++) {
            Element e = (Element) list.item(i);
            strings.put(e.getAttribute("name"), e.getTextContent().trim());
        }
    }

    private String str(String name) {
        String value = strings.get(name);
        if (value == null) throw new IllegalStateException(name + " missing in " + STRINGS_XML);
        return value;
    }

    private void readData() throws IOException {
        Properties p = new Properties();
        try (InputStream in = CompanyServer.class.getResourceAsStream("data.properties")) {
            if (in == null) throw new IOException("data.properties not on the class path");
            p.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
        long now = now();
        for (String key : new TreeSet<>(p.stringPropertyNames())) {
            String[] k = key.split("\\.", 3);
            String v = p.getProperty(key).trim();
            if (k[0].equals("user") && k.length == 3 && k[2].equals("password")) {
                users.put(k[1], new String[] {v, p.getProperty("user." + k[1] + ".person", "0").trim()});
            } else if (k[0].equals("person")) {
                persons.put(Integer.parseInt(k[1]), v);
            } else if (k[0].equals("status")) {
                statuses.put(k[1], v);
            } else if (k[0].equals("severity")) {
                severities.put(k[1], v);
            } else if (k[0].equals("term")) {
                terms.put(k[1], v);
            } else if (k[0].equals("issue") && !issues.containsKey(Integer.parseInt(k[1]))) {
                Issue issue = newIssue(Integer.parseInt(k[1]), p.getProperty("issue." + k[1] + ".reportedBy", "0"), 0);
                issue.severity = p.getProperty("issue." + k[1] + ".severity", "medium");
                issue.status = p.getProperty("issue." + k[1] + ".status", "open");
                issue.assignedTo = p.getProperty("issue." + k[1] + ".assignedTo", "0");
                issue.penalty = p.getProperty("issue." + k[1] + ".penalty", "");
                issue.term = p.getProperty("issue." + k[1] + ".term", "");
                issue.description = p.getProperty("issue." + k[1] + ".description", "");
                issue.keywords = p.getProperty("issue." + k[1] + ".keywords", "");
                issue.identified = now + DAY * Long.parseLong(p.getProperty("issue." + k[1] + ".identifiedDays", "0"));
                issue.due = now + DAY * Long.parseLong(p.getProperty("issue." + k[1] + ".dueDays", "0"));
                issue.logs.get(0).date = issue.identified;
            }
        }
    }

    private void listen() throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "").toCharArray();
        KeyStore store = KeyStore.getInstance(System.getProperty("javax.net.ssl.trustStoreType", "PKCS12"));
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            store.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl) {
            @Override
            public void configure(HttpsParameters params) {
                SSLParameters sp = getSSLContext().getDefaultSSLParameters();
                sp.setProtocols(new String[] {"TLSv1.2"}); // the client's Ion never finishes TLS 1.3
                params.setSSLParameters(sp);
            }
        });
        pool = Executors.newFixedThreadPool(4);
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (ex.getRequestMethod().equals("POST")) {
                Map<String, String> form = new HashMap<>();
                List<Map.Entry<String, byte[]>> uploads = new ArrayList<>();
                byte[] body = ex.getRequestBody().readAllBytes();
                String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
                Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
                if (type.startsWith("multipart/form-data") && b.find()) {
                    parseMultipart(body, b.group(1), form, uploads);
                } else {
                    parseUrlEncoded(new String(body, StandardCharsets.UTF_8), form);
                }
                JSONObject answer = call(path, form, uploads);
                if (answer == null) send(ex, 404, "text/plain", "not found".getBytes());
                else send(ex, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
            } else {
                byte[] file = file(path);
                if (file == null) send(ex, 404, "text/plain", "not found".getBytes());
                else send(ex, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", file);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static void parseUrlEncoded(String text, Map<String, String> form) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /** Parts between "--boundary" lines: one with a filename is an upload (file name, bytes), any other a field. */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> form, List<Map.Entry<String, byte[]>> uploads) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length + 2; // skip the CRLF (or the closing "--")
            int next = indexOf(body, delimiter, start);
            if (next < 0) break;
            int headerEnd = indexOf(body, blank, start);
            if (headerEnd > 0 && headerEnd < next) {
                String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
                byte[] content = Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, next - 2));
                String name = attribute(headers, "name"), fileName = attribute(headers, "filename");
                if (name != null && fileName != null) {
                    uploads.add(new AbstractMap.SimpleEntry<>(fileName, content));
                } else if (name != null) {
                    form.put(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String attribute(String headers, String name) {
        Matcher m = Pattern.compile(";\\s*" + name + "=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE).matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- API methods

    private synchronized byte[] file(String path) {
        return files.get(path);
    }

    /** Answers the API call at path, or null when no method has that path. */
    private synchronized JSONObject call(String path, Map<String, String> form, List<Map.Entry<String, byte[]>> uploads) throws JSONException {
        if (path.equals(str("method_sign_in"))) {
            String[] user = users.get(form.getOrDefault("login", "").trim());
            if (user == null || !user[0].equals(form.get("password"))) return answer(USER_NOT_FOUND);
            String token = UUID.randomUUID().toString().replace("-", "");
            sessions.put(token, user[1]);
            return answer(0).put("token", token).put("user_id", user[1]);
        }
        String[] methods = {"method_auth", "method_get_filters", "method_get_reference_values", "method_get_list",
                "method_read", "method_save", "method_add_log", "method_add_image"};
        String method = null;
        for (String m : methods) if (path.equals(str(m))) method = m;
        if (method == null) return null;
        String token = form.getOrDefault("token", "");
        String person = sessions.get(token);
        if (person == null) return answer(INVALID_SESSION);
        switch (method) {
            case "method_auth": return answer(0).put("token", token).put("user_id", person);
            case "method_get_filters":
            case "method_get_reference_values": return references();
            case "method_get_list": return list(form);
            case "method_read": return read(number(form.get("issueid")));
            case "method_save": return save(form, person);
            case "method_add_log": return addLog(form);
            default: return addImages(form, uploads);
        }
    }

    private JSONObject references() throws JSONException {
        JSONArray people = new JSONArray();
        for (Map.Entry<Integer, String> p : persons.entrySet()) {
            people.put(new JSONObject().put("id", p.getKey()).put("name", p.getValue()));
        }
        return answer(0).put(str("key_report_by"), people).put(str("key_assigned_to"), people)
                .put(str("key_status"), new JSONObject(statuses))
                .put(str("key_severity"), new JSONObject(severities))
                .put(str("key_terms"), new JSONObject(terms));
    }

    private JSONObject list(Map<String, String> form) throws JSONException {
        String status = toKey(statuses, form.get("status")), severity = toKey(severities, form.get("severity"));
        String assigned = filter(form.get("assignedto")), reported = filter(form.get("reportedby"));
        int rows = form.containsKey("rows") ? number(form.get("rows")) : Integer.MAX_VALUE;
        JSONObject row = new JSONObject();
        int count = 0;
        for (Issue i : issues.values()) {
            if (filter(form.get("status")) != null && !i.status.equals(status)) continue;
            if (filter(form.get("severity")) != null && !i.severity.equals(severity)) continue;
            if (assigned != null && !i.assignedTo.equals(assigned)) continue;
            if (reported != null && !i.reportedBy.equals(reported)) continue;
            if (count++ >= rows) continue;
            String thumb = "";
            for (Log log : i.logs) if (thumb.isEmpty() && !log.images.isEmpty()) thumb = log.images.get(0);
            row.put(String.valueOf(i.id), dates(new JSONObject(), i)
                    .put("id", String.valueOf(i.id))
                    .put("severity", severities.getOrDefault(i.severity, i.severity))
                    .put("status", statuses.getOrDefault(i.status, i.status))
                    .put("reported_by", i.reportedBy).put("assigned_to", i.assignedTo)
                    .put("penalty", i.penalty).put("term", i.term)
                    .put("description", i.description).put("image_thumb", thumb));
        }
        return answer(0).put("itemscount", String.valueOf(count)).put(str("key_row"), row);
    }

    private JSONObject view(Issue i) throws JSONException {
        JSONArray logs = new JSONArray();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        for (Log log : i.logs) {
            JSONArray images = new JSONArray();
            for (String path : log.images) images.put(new JSONObject().put("thumb_url", path).put("image_url", path));
            logs.put(new JSONObject().put("id", log.id).put("create_date", format.format(new Date(log.date * 1000)))
                    .put("description", log.description).put("images", images));
        }
        String search = i.keywords.trim().isEmpty() ? ""
                : "https://www." + domain() + "/search?q=" + URLEncoder.encode(i.keywords.trim(), StandardCharsets.UTF_8);
        return dates(answer(0), i)
                .put("id", String.valueOf(i.id))
                .put("severity", new JSONObject().put("id", i.severity).put("value", severities.getOrDefault(i.severity, i.severity)))
                .put("status", new JSONObject().put("id", i.status).put("value", statuses.getOrDefault(i.status, i.status)))
                .put("reported_by", i.reportedBy).put("reported_by_name", personName(i.reportedBy))
                .put("assigned_to", i.assignedTo).put("assigned_to_name", personName(i.assignedTo))
                .put("penalty", i.penalty).put("term", i.term).put("term_value", terms.getOrDefault(i.term, ""))
                .put("description", i.description).put("keywords", i.keywords).put("searchlink", search)
                .put(str("key_log"), logs);
    }

    /** identified_date, due_date (seconds), days_open and days_overdue ("" unless an open issue is past due). */
    private JSONObject dates(JSONObject o, Issue i) throws JSONException {
        long now = now();
        long overdue = i.status.equals("closed") ? 0 : (now - i.due) / DAY;
        return o.put("identified_date", i.identified).put("due_date", i.due)
                .put("days_open", days(Math.max(0, (now - i.identified) / DAY)))
                .put("days_overdue", overdue > 0 ? days(overdue) : "");
    }

    private JSONObject save(Map<String, String> form, String person) throws JSONException {
        JSONObject item;
        try {
            item = new JSONObject(form.getOrDefault("issueitem", ""));
        } catch (JSONException e) {
            return answer(NOT_ENOUGH_DATA);
        }
        if (item.optString("description").trim().isEmpty()) return answer(NOT_ENOUGH_DATA);
        int id = number(form.get("issueid"));
        Issue issue = issues.get(id);
        if (id > 0 && issue == null) return answer(NOT_ENOUGH_DATA);
        if (issue == null) issue = newIssue(nextIssueId, person, now());
        // fields that are given replace the held ones; severity/status/term may be a key or a shown value
        String v;
        if ((v = toKey(severities, item.optString("severity"))) != null) issue.severity = v;
        if ((v = toKey(statuses, item.optString("status"))) != null) issue.status = v;
        if ((v = toKey(terms, item.optString("term"))) != null) issue.term = v;
        if ((v = filter(item.optString("reportedBy"))) != null) issue.reportedBy = v;
        if ((v = filter(item.optString("assignedTo"))) != null) issue.assignedTo = v;
        if (item.has("penalty")) issue.penalty = item.optString("penalty").trim();
        if (item.has("keywords")) issue.keywords = item.optString("keywords").trim();
        issue.description = item.optString("description").trim();
        if (item.optLong("identifiedDate") > 0) issue.identified = item.optLong("identifiedDate");
        if (item.optLong("dueDate") > 0) issue.due = item.optLong("dueDate");
        return answer(0).put(str("key_issue_id"), String.valueOf(issue.id));
    }

    private JSONObject addLog(Map<String, String> form) throws JSONException {
        Issue issue = issues.get(number(form.get("issueid")));
        String text = form.getOrDefault("description", "").trim();
        if (issue == null || text.isEmpty()) return answer(NOT_ENOUGH_DATA);
        addLog(issue, text, now());
        return answer(0).put(str("key_issue_id"), String.valueOf(issue.id));
    }

    /** Stores each uploaded file and attaches it to the issue's last log entry. */
    private JSONObject addImages(Map<String, String> form, List<Map.Entry<String, byte[]>> uploads) throws JSONException {
        Issue issue = issues.get(number(form.get("issueid")));
        if (issue == null || uploads.isEmpty()) return answer(NOT_ENOUGH_DATA);
        Log last = issue.logs.get(issue.logs.size() - 1);
        for (Map.Entry<String, byte[]> upload : uploads) {
            int dot = upload.getKey().lastIndexOf('.');
            String extension = dot < 0 ? ".jpg" : upload.getKey().substring(dot).toLowerCase();
            String path = "/files/" + nextFileId++ + extension;
            files.put(path, upload.getValue());
            last.images.add(path);
        }
        return answer(0).put(str("key_issue_id"), String.valueOf(issue.id));
    }

    // ---------------------------------------------------------------- helpers

    /** A new open issue with its first log entry; the other fields are set by the caller. */
    private Issue newIssue(int id, String reportedBy, long now) {
        Issue issue = new Issue();
        issue.id = id;
        issue.status = "open";
        issue.severity = "medium";
        issue.reportedBy = reportedBy;
        issue.assignedTo = "0";
        issue.penalty = issue.term = issue.description = issue.keywords = "";
        issue.identified = issue.due = now;
        issues.put(id, issue);
        nextIssueId = Math.max(nextIssueId, id + 1);
        addLog(issue, "Issue created", now);
        return issue;
    }

    private void addLog(Issue issue, String text, long date) {
        Log log = new Log();
        log.id = nextLogId++;
        log.date = date;
        log.description = text;
        issue.logs.add(log);
    }

    /** An answer carrying the given error code (0: fine). */
    private JSONObject answer(int code) {
        try {
            return new JSONObject().put(str("error_code_json_key"), code);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The key of a key-or-shown value, or null when it is neither. */
    private static String toKey(Map<String, String> map, String value) {
        if (value == null) return null;
        for (Map.Entry<String, String> e : map.entrySet()) {
            if (e.getKey().equalsIgnoreCase(value.trim()) || e.getValue().equalsIgnoreCase(value.trim())) return e.getKey();
        }
        return null;
    }

    /** A filter or person value, or null for none ("", "0" and "All" mean none). */
    private static String filter(String value) {
        if (value == null) return null;
        value = value.trim();
        return value.isEmpty() || value.equals("0") || value.equalsIgnoreCase("all") ? null : value;
    }

    private String personName(String id) {
        return persons.getOrDefault(number(id), "");
    }

    private static int number(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static String days(long n) {
        return n == 1 ? "1 day" : n + " days";
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }
}
