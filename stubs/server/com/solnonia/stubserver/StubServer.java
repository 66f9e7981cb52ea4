/*
 * Stand-in for the fleet server and the PDF service, for tests: an in-process HTTP server on
 * 127.0.0.1:18080 serving the routes the app calls (api_* and query_* strings) in the formats the
 * app's parsers read, keeping in memory what the app posts, seeded from seed.json beside this file;
 * and an HTTPS server on 127.0.0.1:18443 (self-signed certificate made at start, trusted by this
 * JVM's HttpsURLConnection) that answers a PDF token or a small PDF.
 */
package com.solnonia.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.math.BigInteger;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.crypto.SecretKeyFactory;
import javax.imageio.ImageIO;
import javax.crypto.spec.PBEKeySpec;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Tests call {@link #start()} (idempotent), read what the app sent with {@link #posted} and
 * {@link #records}, change server data with {@link #put} and {@link #delete}, and make the next call
 * of a route fail with {@link #failNext}. Routes are named by the app's string names.
 */
public final class StubServer {

    public static final int PORT = 18080;
    public static final int PDF_PORT = 18443;
    /** ErrorCode.SessionTimeout: the app renews its token and retries. */
    public static final int SESSION_TIMEOUT = 13000;
    /** Route name of the PDF service for posted/failNext. */
    public static final String PDF = "pdf";

    /** Route name (the app's string name) to the path it serves, the strings' values. */
    static final Map<String, String> PATHS = new LinkedHashMap<>();
    /** Query string name to the query text, placeholders as the app fills them. */
    static final Map<String, String> QUERIES = new LinkedHashMap<>();
    /** Feed root element of each XML route; every other model route speaks JSON. */
    static final Map<String, String> XML_ROOTS = Map.of("api_driver_calc", "driverCalcs",
            "api_driver_daily_documents", "driverDailyDocuments", "api_vbus", "vBusData",
            "api_inspections", "inspections", "api_jobsites", "jobSites", "api_workorders", "workOrders",
            "api_zone", "zones");
    /** Routes whose records belong to one user; the rest belong to the account. */
    static final Set<String> USER_OWNED = Set.of("api_user_preference", "api_driver_daily",
            "api_driver_daily_documents", "api_driver_history", "api_driver_calc", "api_eld_malfunction",
            "api_vbus", "api_inspections", "api_workorders", "query_mileage");

    /** Plain GET routes whose query string posted() keeps. */
    static final Set<String> LOGGED_GETS = Set.of("api_password_reset", "api_free_account_registration",
            "api_change_password", "api_google_cloud_messaging_registration");

    static {
        String[][] paths = {{"api_accept_eula", "eula/accept"}, {"api_login", "login"},
                {"api_account_details", "account"}, {"api_account_properties", "accountproperties"},
                {"api_users", "users"}, {"api_user_preference", "userpreferences"}, {"api_forms", "forms"},
                {"api_assets", "assets"}, {"api_assets_image", "assets/image"},
                {"api_assets_group_image", "assets/groupimage"}, {"api_media", "media"},
                {"api_driver_daily", "driverdailies"}, {"api_driver_daily_documents", "driverdailydocuments"},
                {"api_driver_history", "driverhistory"}, {"api_driver_status", "driverstatus"}, {"api_driver_calc", "drivercalcs"},
                {"api_eld_malfunction", "eldmalfunctions"}, {"api_vbus", "vbusdata"},
                {"api_inspections", "inspections"}, {"api_jobsites", "jobsites"}, {"api_workorders", "workorders"},
                {"api_zone", "zones"}, {"api_asset_with_facts", "assetfacts"}, {"api_facts", "facts"},
                {"api_query", "query"}, {"api_google_cloud_messaging_registration", "messaging/registration"},
                {"api_change_password", "password/change"}, {"api_password_reset", "password/reset"},
                {"api_free_account_registration", "registration"}};
        for (String[] p : paths) {
            PATHS.put(p[0], "api/v1/" + p[1]);
        }
        QUERIES.put("query_user_id", "select user id");
        QUERIES.put("query_asset_id", "select asset id for {email}");
        QUERIES.put("query_mileage", "select mileage for {email}");
        QUERIES.put("query_alerts", "select alerts from {startDate} to {endDate}");
    }

    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    private static StubServer instance;

    /** One stored record: a JSON object or an XML element, with its id and change time kept in the body too. */
    private static final class Rec {
        long id;
        long changed;
        Long owner;
        boolean deleted;
        JsonObject json;
        Element xml;
    }

    private static final class Reply {
        int status;
        String type;
        byte[] body;
        String cookie;

        Reply(int status, String type, String body) {
            this.status = status;
            this.type = type;
            this.body = body.getBytes(StandardCharsets.UTF_8);
        }
    }

    private HttpServer http;
    private HttpsServer https;
    private Document dom;
    private JsonObject account;
    private final List<JsonObject> users = new ArrayList<>();
    /** Free-account sign-ups by account name (lower case): the query each one sent. */
    private final Map<String, Map<String, String>> registrations = new HashMap<>();
    private final Map<String, Map<Long, Rec>> store = new HashMap<>();
    private final Map<String, List<String>> posted = new HashMap<>();
    private final Map<String, Integer> failures = new HashMap<>();
    private final Map<String, Long> sessions = new HashMap<>();
    private final Map<Long, byte[]> media = new HashMap<>();
    private long nextId;
    private long lastChange;

    private StubServer() {
    }

    /**
     * Starts both servers once; returns the instance. A stand-in still running from another class
     * loader (another test sandbox) is asked to stop first.
     */
    public static synchronized StubServer start() {
        if (instance == null) {
            StubServer s = new StubServer();
            try {
                s.reset();
                s.http = bind(() -> HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0), true);
                s.http.createContext("/", s::handle);
                s.http.start();
                s.https = bind(() -> HttpsServer.create(new InetSocketAddress("127.0.0.1", PDF_PORT), 0), false);
                s.https.setHttpsConfigurator(new HttpsConfigurator(tls()));
                s.https.createContext("/", s::handlePdf);
                s.https.start();
            } catch (Exception e) {
                s.stopServers();
                throw new IllegalStateException("fleet-server stand-in did not start", e);
            }
            instance = s;
        }
        return instance;
    }

    private static <T> T bind(Callable<T> create, boolean stopOther) throws Exception {
        for (int attempt = 0; ; attempt++) {
            try {
                return create.call();
            } catch (BindException e) {
                if (attempt > 50) {
                    throw e;
                }
                if (attempt == 0 && stopOther) {
                    try {
                        new URL("http://127.0.0.1:" + PORT + "/stubserver/stop").openStream().close();
                    } catch (IOException ignored) {
                        // not a stand-in, or already gone
                    }
                }
                Thread.sleep(100);
            }
        }
    }

    public static synchronized void stop() {
        if (instance != null) {
            instance.stopServers();
            instance = null;
        }
    }

    private void stopServers() {
        if (http != null) {
            http.stop(0);
        }
        if (https != null) {
            https.stop(0);
        }
    }

    /**
     * The next call of the route fails: a code below 1000 is a bare HTTP status (e.g. 401, 503),
     * any other code an HTTP 500 with the app's error body carrying that ErrorCode
     * ({@link #SESSION_TIMEOUT} also ends the caller's session). "POST api_x" fails only the
     * next call of that method (the _method of uploads).
     */
    public static synchronized void failNext(String route, int code) {
        start().failures.put(route, code);
    }

    /** Back to the seed data; forgets posts, sessions, failures and media. */
    public synchronized void reset() throws Exception {
        store.clear();
        posted.clear();
        failures.clear();
        sessions.clear();
        media.clear();
        users.clear();
        registrations.clear();
        nextId = 100000;
        dom = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        JsonObject seed = JsonParser.parseString(new String(readSeed(), StandardCharsets.UTF_8)).getAsJsonObject();
        account = seed.getAsJsonObject("account");
        for (JsonElement u : seed.getAsJsonArray("users")) {
            JsonObject user = u.getAsJsonObject();
            if (!user.has("password")) {
                // The unidentified driver's password as the app derives it from its name and the account UUID.
                PBEKeySpec spec = new PBEKeySpec(str(user, "login").toCharArray(),
                        str(account, "uuid").getBytes(StandardCharsets.UTF_8), 2000, 256);
                user.addProperty("password", Base64.getEncoder().encodeToString(
                        SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded()));
            }
            users.add(user);
            JsonArray roles = new JsonArray();
            user.getAsJsonArray("roles").forEach(r -> {
                JsonObject role = new JsonObject();
                role.add("name", r);
                roles.add(role);
            });
            JsonObject record = new JsonObject();
            for (String key : new String[]{"id", "email", "firstName", "lastName"}) {
                record.add(key, user.get(key));
            }
            record.add("roles", roles);
            put("api_users", record.toString());
        }
        for (Map.Entry<String, JsonElement> route : seed.getAsJsonObject("records").entrySet()) {
            for (JsonElement r : route.getValue().getAsJsonArray()) {
                put(route.getKey(), r.isJsonPrimitive() ? r.getAsString() : r.toString());
            }
        }
    }

    private byte[] readSeed() throws Exception {
        try (InputStream in = StubServer.class.getResourceAsStream("seed.json")) {
            if (in != null) {
                return in.readAllBytes();
            }
        }
        return Files.readAllBytes(new File(System.getProperty("stubserver.seed",
                "stubs/server/com/solnonia/stubserver/seed.json")).toPath());
    }

    // ---------------------------------------------------------------- test accessors

    /** What the app sent on a route, in order: request bodies, the "xml" part of uploads, the query string of plain GETs. */
    public synchronized List<String> posted(String route) {
        return new ArrayList<>(posted.getOrDefault(route, List.of()));
    }

    /** The route's current records (not deleted), as JSON objects or XML elements in text. */
    public synchronized List<String> records(String route) {
        return recs(route).values().stream().filter(r -> !r.deleted).map(this::text).collect(Collectors.toList());
    }

    /** The record with that server id, or null. */
    public synchronized String record(String route, long id) {
        Rec r = recs(route).get(id);
        return r == null || r.deleted ? null : text(r);
    }

    /**
     * Stores a record as the app would read it (JSON object or XML element); a missing or zero id
     * gets a new one, an existing id is replaced. A userId field names the owner. Returns the id.
     */
    public synchronized long put(String route, String record) {
        try {
            Rec r = newRec(record);
            r.owner = USER_OWNED.contains(route) ? ownerField(r) : null;
            return save(route, r, r.id <= 0).id;
        } catch (Exception e) {
            throw new IllegalArgumentException(record, e);
        }
    }

    /** Marks a record deleted, so the app's next deletedSince fetch (or full sync) removes it. */
    public synchronized void delete(String route, long id) {
        Rec r = recs(route).get(id);
        if (r != null) {
            r.deleted = true;
            touch(r);
        }
    }

    /** The user's current password (changed by the password route). */
    public synchronized String password(String login) {
        JsonObject u = user(login);
        return u == null ? null : str(u, "password");
    }

    /** Ends every session, as a server restart would; the app's next call gets a session timeout. */
    public synchronized void expireSessions() {
        sessions.clear();
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) {
        Reply reply;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            synchronized (this) {
                reply = route(ex, body);
            }
        } catch (Exception e) {
            reply = error(500, e.toString());
        }
        send(ex, reply);
    }

    private static void send(HttpExchange ex, Reply reply) {
        try {
            if (reply.type != null) {
                ex.getResponseHeaders().set("Content-Type", reply.type);
            }
            if (reply.cookie != null) {
                ex.getResponseHeaders().set("Set-Cookie", "JSESSIONID=" + reply.cookie + "; Path=/");
            }
            ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            ex.getResponseBody().write(reply.body);
        } catch (Exception ignored) {
            // the client went away
        } finally {
            ex.close();
        }
    }

    private Reply route(HttpExchange ex, byte[] body) throws Exception {
        String path = ex.getRequestURI().getRawPath().replaceFirst("^/+", "");
        if (path.equals("stubserver/stop")) {
            new Thread(StubServer::stop).start();
            return new Reply(200, "text/plain", "stopping");
        }
        if (path.equals("help")) {
            // The help page (string uh_url) the drawer preloads and its help item shows.
            return new Reply(200, "text/html", "<html><body><h1>Help and Support</h1></body></html>");
        }
        String name = null;
        String rest = null;
        for (Map.Entry<String, String> p : PATHS.entrySet()) {
            String route = p.getValue();
            if ((path.equals(route) || path.startsWith(route + "/")) && (name == null || route.length() > PATHS.get(name).length())) {
                name = p.getKey();
                rest = path.equals(route) ? null : path.substring(route.length() + 1);
            }
        }
        if (name == null) {
            return new Reply(404, "text/plain", "no route " + path);
        }
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        String type = Objects.toString(ex.getRequestHeaders().getFirst("Content-Type"), "");
        String text = new String(body, StandardCharsets.UTF_8);
        Map<String, byte[]> files = new HashMap<>();
        if (type.startsWith("multipart/")) {
            files = multipart(body, type);
            text = new String(Objects.requireNonNullElse(files.remove("xml"), new byte[0]), StandardCharsets.UTF_8);
        }
        String method = q.getOrDefault("_method", ex.getRequestMethod());
        if (!text.isEmpty() || method.equals("DELETE") || LOGGED_GETS.contains(name)) {
            posted.computeIfAbsent(name, k -> new ArrayList<>()).add(!text.isEmpty() ? text
                    : method.equals("DELETE") ? "DELETE " + rest : Objects.toString(ex.getRequestURI().getRawQuery(), ""));
        }
        Integer fail = failures.containsKey(method + " " + name) ? failures.remove(method + " " + name) : failures.remove(name);
        if (fail != null) {
            if (fail == SESSION_TIMEOUT) {
                Long uid = sessions.get(cookie(ex));
                sessions.values().removeIf(v -> v.equals(uid));
            }
            return fail < 1000 ? new Reply(fail, "text/plain", "") : error(fail, "Failure requested by the test");
        }

        JsonObject basic = basicUser(ex);
        switch (name) {
            case "api_accept_eula":
                return basic == null ? new Reply(401, "text/plain", "Unauthorized") : new Reply(200, "text/plain", "OK");
            case "api_login":
                if (basic == null) {
                    return new Reply(401, "text/plain", "Unauthorized");
                }
                Reply login = new Reply(200, "text/plain", "OK");
                login.cookie = UUID.randomUUID().toString().replace("-", "");
                sessions.put(login.cookie, basic.get("id").getAsLong());
                return login;
            case "api_password_reset":
                return user(q.getOrDefault("email", "")) != null ? new Reply(200, "text/plain", "OK")
                        : new Reply(200, "text/xml", "<Error><ErrorCode>11001</ErrorCode><Message>No user with this e-mail address.</Message></Error>");
            case "api_free_account_registration":
                String accountName = q.getOrDefault("accountName", "").toLowerCase();
                boolean known = user(accountName) != null || registrations.containsKey(accountName);
                if ("true".equals(q.get("resetPassword"))) {
                    return new Reply(200, "text/plain", known ? "Email sent" : "Error: Account name not found");
                }
                if (!known) {
                    registrations.put(accountName, q);
                }
                return new Reply(200, "text/plain", known ? "Error: Account name, and hardware id already exist" : "Registration received");
            case "api_assets_image":
            case "api_assets_group_image":
                return basic != null && hasImage(name, rest) ? image() : new Reply(404, "text/plain", "");
            default:
                break;
        }

        Long uid = sessions.get(cookie(ex));
        JsonObject user = uid == null ? null : users.stream().filter(u -> u.get("id").getAsLong() == uid).findFirst().orElse(null);
        if (user == null) {
            return error(SESSION_TIMEOUT, "Session timed out");
        }
        switch (name) {
            case "api_account_details":
                return new Reply(200, "application/json; charset=UTF-8", account.toString());
            case "api_query":
                String query = q.containsKey("query") ? q.get("query") : query(text).getOrDefault("query", "");
                return csv(user, query);
            case "api_facts":
                saveFact(user, text);
                return new Reply(200, "text/plain", "OK");
            case "api_asset_with_facts":
                return facts(q);
            case "api_media":
                byte[] bytes = rest == null ? null : media.get(Long.parseLong(rest));
                return bytes == null ? error(3000, "No media " + rest) : bytesReply("image/jpeg", bytes);
            case "api_change_password":
                Base64.Decoder b64 = Base64.getMimeDecoder();
                if (!new String(b64.decode(q.getOrDefault("old", "")), StandardCharsets.UTF_8).equals(str(user, "password"))) {
                    return error(13100, "The current password is wrong.");
                }
                user.addProperty("password", new String(b64.decode(q.getOrDefault("new", "")), StandardCharsets.UTF_8));
                return new Reply(200, "text/plain", "OK");
            case "api_google_cloud_messaging_registration":
                return new Reply(200, "text/plain", "success");
            default:
                return model(name, method, rest, q, text, files, user.get("id").getAsLong());
        }
    }

    /** The common protocol of every synced object type. */
    private Reply model(String name, String method, String rest, Map<String, String> q, String body,
                        Map<String, byte[]> files, long uid) throws Exception {
        boolean allUsers = "true".equals(q.get("allUsers"));
        List<Rec> out = new ArrayList<>();
        Map<Long, Rec> recs = recs(name);
        switch (method) {
            case "GET":
                if (rest != null) {
                    for (String id : rest.split("\\+")) {
                        Rec r = id.isEmpty() ? null : recs.get(Long.parseLong(id));
                        // A work order asked for by id (the app's read-back after an upload) is any user's.
                        if (r != null && !r.deleted && visible(name, r, uid, true)) {
                            out.add(r);
                        }
                    }
                    break;
                }
                String deletedSince = q.getOrDefault("deletedSince", q.get("from-deleted-at"));
                long since = millis(deletedSince != null ? deletedSince : q.getOrDefault("changedSince", q.get("from-change-timestamp")));
                for (Rec r : recs.values()) {
                    if (r.deleted == (deletedSince != null) && r.changed > since && visible(name, r, uid, allUsers)
                            && (!q.containsKey("name") || r.json == null || q.get("name").equals(str(r.json, "name")))) {
                        out.add(r);
                    }
                }
                break;
            case "DELETE":
                Rec gone = rest == null ? null : recs.get(Long.parseLong(rest));
                if (gone != null && !gone.deleted && visible(name, gone, uid, true)) {
                    gone.deleted = true;
                    touch(gone);
                }
                break;
            case "PUT":
            case "POST":
                for (Rec r : parse(name, body)) {
                    Rec old = recs.get(r.id);
                    boolean create = method.equals("POST") || r.id <= 0;
                    if (!create && (old == null || old.deleted)) {
                        return error(3000, "No " + name + " with id " + r.id);
                    }
                    Long owner = ownerField(r);
                    r.owner = !create ? old.owner : !USER_OWNED.contains(name) ? null : owner != null && owner > 0 ? owner : uid;
                    if (r.xml != null) {
                        uploadMedia(r.xml, files);
                    }
                    out.add(save(name, r, create));
                }
                break;
            default:
                return error(11000, "Unsupported method " + method);
        }
        return feed(name, out);
    }

    private boolean visible(String name, Rec r, long uid, boolean allUsers) {
        return r.owner == null || r.owner == uid || allUsers && name.equals("api_workorders");
    }

    private Reply feed(String name, List<Rec> recs) throws Exception {
        String root = XML_ROOTS.get(name);
        if (root == null) {
            JsonArray array = new JsonArray();
            recs.forEach(r -> array.add(r.json));
            return new Reply(200, "application/json; charset=UTF-8", array.toString());
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><" + root + ">");
        for (Rec r : recs) {
            xml.append(text(r));
        }
        return new Reply(200, "text/xml; charset=UTF-8", xml.append("</").append(root).append(">").toString());
    }

    /**
     * Media of an upload with no server id yet get one when a file part of their file name came
     * along; file parts the record does not name (a work order's new photos) join its medias.
     */
    private void uploadMedia(Element record, Map<String, byte[]> files) {
        Map<String, byte[]> unnamed = new HashMap<>(files);
        for (Element m : elements(record.getElementsByTagName("media"))) {
            Element id = child(m, "id");
            Element file = child(m, "filename");
            byte[] bytes = file == null ? null : unnamed.remove(file.getTextContent());
            if ((id == null || id.getTextContent().trim().matches("0?")) && bytes != null) {
                long mediaId = ++nextId;
                media.put(mediaId, bytes);
                setChild(m, "id", String.valueOf(mediaId));
            }
        }
        for (Map.Entry<String, byte[]> file : unnamed.entrySet()) {
            if (child(record, "medias") == null) {
                setChild(record, "medias", "");
            }
            Element m = dom.createElement("media");
            child(record, "medias").appendChild(m);
            setChild(m, "filename", file.getKey());
            setChild(m, "id", String.valueOf(++nextId));
            media.put(nextId, file.getValue());
        }
    }

    // ---------------------------------------------------------------- store

    private Map<Long, Rec> recs(String route) {
        return store.computeIfAbsent(route, k -> new TreeMap<>());
    }

    private List<Rec> parse(String name, String body) throws Exception {
        List<Rec> list = new ArrayList<>();
        if (XML_ROOTS.containsKey(name)) {
            Element root = xml(body);
            for (Element e : elements(root.getChildNodes())) {
                list.add(newRec(e));
            }
        } else {
            for (JsonElement e : JsonParser.parseString(body).getAsJsonArray()) {
                list.add(newRec(e.toString()));
            }
        }
        return list;
    }

    private Rec newRec(Object body) throws Exception {
        Rec r = new Rec();
        if (body instanceof Element || ((String) body).trim().startsWith("<")) {
            r.xml = (Element) dom.importNode(body instanceof Element ? (Element) body : xml((String) body), true);
            Element id = child(r.xml, "id");
            r.id = id == null || id.getTextContent().trim().isEmpty() ? 0 : Long.parseLong(id.getTextContent().trim());
        } else {
            r.json = JsonParser.parseString((String) body).getAsJsonObject();
            r.id = r.json.has("id") ? r.json.get("id").getAsLong() : 0;
        }
        return r;
    }

    /** The record's userId (userID in vehicle-bus data: a server user id), or null. */
    private Long ownerField(Rec r) {
        Element e = r.xml == null ? null : child(r.xml, child(r.xml, "userID") != null ? "userID" : "userId");
        String id = r.json != null ? str(r.json, "userId") : e == null ? "" : e.getTextContent().trim();
        return id.matches("\\d+") ? Long.valueOf(id) : null;
    }

    private Rec save(String route, Rec r, boolean create) {
        if (create) {
            r.id = r.id > 0 && !recs(route).containsKey(r.id) ? r.id : ++nextId;
        }
        nextId = Math.max(nextId, r.id);
        touch(r);
        recs(route).put(r.id, r);
        return r;
    }

    /** A new change time, later than every earlier one, written into the body with the id. */
    private void touch(Rec r) {
        r.changed = lastChange = Math.max(System.currentTimeMillis(), lastChange + 1);
        String date = ISO.format(Instant.ofEpochMilli(r.changed));
        if (r.json != null) {
            r.json.addProperty("id", r.id);
            r.json.addProperty("lastChangedDate", date);
        } else {
            setChild(r.xml, "id", String.valueOf(r.id));
            setChild(r.xml, "lastChangedDate", date);
        }
    }

    private String text(Rec r) {
        if (r.json != null) {
            return r.json.toString();
        }
        try {
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            StringWriter w = new StringWriter();
            t.transform(new DOMSource(r.xml), new StreamResult(w));
            return w.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private JsonObject user(String loginOrEmail) {
        return users.stream().filter(u -> loginOrEmail.equalsIgnoreCase(str(u, "login"))
                || loginOrEmail.equalsIgnoreCase(str(u, "email"))).findFirst().orElse(null);
    }

    private JsonObject basicUser(HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Basic ")) {
            return null;
        }
        String[] creds = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
        JsonObject u = user(creds[0]);
        return u != null && creds.length == 2 && creds[1].equals(str(u, "password")) ? u : null;
    }

    private static String cookie(HttpExchange ex) {
        Matcher m = Pattern.compile("JSESSIONID=([^;\\s]*)").matcher(Objects.toString(ex.getRequestHeaders().getFirst("Cookie"), ""));
        return m.find() ? m.group(1) : "";
    }

    // ---------------------------------------------------------------- queries, facts, images

    /** CSV answers of the app's account, mileage and alert queries. */
    private Reply csv(JsonObject session, String query) {
        Map<String, String> m = match(query);
        StringBuilder csv = new StringBuilder();
        if (m == null) {
            return error(1101, "Unknown query: " + query);
        } else if (m.containsKey("query_user_id")) {
            csv.append("id\n").append(session.get("id").getAsLong());
        } else if (m.containsKey("query_asset_id")) {
            JsonObject u = user(m.get("email"));
            if (u == null) {
                return error(11001, "No user " + m.get("email"));
            }
            csv.append("asset_id\n").append(u.get("assetId").getAsLong());
        } else if (m.containsKey("query_mileage")) {
            JsonObject u = user(m.get("email"));
            csv.append("id,start_time,end_time,distance,tag");
            for (Rec r : recs("query_mileage").values()) {
                if (!r.deleted && u != null && Objects.equals(r.owner, u.get("id").getAsLong())) {
                    csv.append('\n').append(r.id).append(',').append(str(r.json, "start")).append(',').append(str(r.json, "end"))
                            .append(',').append(str(r.json, "meters")).append(',').append(str(r.json, "tag"));
                }
            }
            // Trips the device recorded: each start fact of the user, the positions posted after it, up to its tag's stop fact.
            List<Rec> facts = recs("api_facts").values().stream().filter(r -> !r.deleted && u != null
                    && r.json.get("assetId").getAsLong() == u.get("assetId").getAsLong()).collect(Collectors.toList());
            for (int i = 0; i < facts.size(); i++) {
                JsonObject start = facts.get(i).json.getAsJsonObject("fields");
                if (!start.has("MileageRecordingStart")) {
                    continue;
                }
                double meters = 0;
                double[] last = null;
                for (int j = i; j < facts.size(); j++) {
                    JsonObject fields = facts.get(j).json.getAsJsonObject("fields");
                    double[] at = lonLat(str(facts.get(j).json, "wkt"));
                    meters += last == null || at == null ? 0 : metersBetween(last, at);
                    last = at == null ? last : at;
                    if (fields.has("MileageRecordingStop") && str(fields, "MileageTag").equals(str(start, "MileageTag"))) {
                        csv.append('\n').append(facts.get(i).id).append(',').append(str(start, "MileageRecordingStart")).append(',')
                                .append(str(fields, "MileageRecordingStop")).append(',').append(Math.round(meters))
                                .append(',').append(str(start, "MileageTag"));
                        break;
                    }
                }
            }
        } else {
            csv.append("id,type,name,description,wkt,date,assetId,assetName,deviceId,zoneType,zoneId,zoneName,zoneDir");
            for (Rec r : recs("query_alerts").values()) {
                String date = str(r.json, "date");
                if (!r.deleted && date.compareTo(m.get("startDate")) >= 0 && date.compareTo(m.get("endDate")) < 0) {
                    Rec asset = recs("api_assets").get(r.json.get("assetId").getAsLong());
                    Rec zone = recs("api_zone").get(r.json.get("zoneId").getAsLong());
                    csv.append('\n').append(String.join(",", String.valueOf(r.id), str(r.json, "type"), str(r.json, "name"), "-",
                            str(r.json, "wkt"), date, str(r.json, "assetId"), asset == null ? "-" : str(asset.json, "name"),
                            str(r.json, "deviceId"), "-", str(r.json, "zoneId"), zone == null ? "-" : child(zone.xml, "title").getTextContent(),
                            str(r.json, "zoneDir")));
                }
            }
        }
        return new Reply(200, "text/csv; charset=UTF-8", csv.append('\n').toString());
    }

    /** The query's name (key) and its placeholders' values, or null when no query text matches. */
    private static Map<String, String> match(String query) {
        for (Map.Entry<String, String> e : QUERIES.entrySet()) {
            List<String> names = new ArrayList<>();
            Matcher p = Pattern.compile("\\{(\\w+)}").matcher(e.getValue());
            StringBuilder regex = new StringBuilder();
            int at = 0;
            while (p.find()) {
                regex.append(Pattern.quote(e.getValue().substring(at, p.start()))).append("(.*)");
                names.add(p.group(1));
                at = p.end();
            }
            Matcher m = Pattern.compile(regex + Pattern.quote(e.getValue().substring(at))).matcher(query.trim());
            if (m.matches()) {
                Map<String, String> found = new HashMap<>();
                found.put(e.getKey(), "");
                for (int i = 0; i < names.size(); i++) {
                    found.put(names.get(i), m.group(i + 1).trim());
                }
                return found;
            }
        }
        return null;
    }

    /**
     * Stores one fact line: FACT,asset,lon,lat,time,deviceType,altitude,speed,heading,,["__address=…",]
     * then ,key=value per field.
     */
    private void saveFact(JsonObject session, String line) {
        String[] c = line.trim().split(",", 11);
        JsonObject fact = new JsonObject();
        JsonObject fields = new JsonObject();
        fact.addProperty("assetName", c[1]);
        fact.addProperty("wkt", "POINT (" + c[2] + " " + c[3] + ")");
        String offset = c[4].substring(c[4].length() - 5);
        fact.addProperty("eventTime", ISO.format(OffsetDateTime.parse(c[4].substring(0, 19)
                + offset.substring(0, 3) + ":" + offset.substring(3)).toInstant()));
        fields.addProperty("deviceType", c[5]);
        fields.addProperty("altitude", c[6]);
        fields.addProperty("speed", c[7]);
        fields.addProperty("heading", c[8]);
        String rest = c.length > 10 ? c[10] : "";
        if (rest.startsWith("\"__address=")) {
            int end = rest.indexOf('"', 1);
            fields.addProperty("__address", rest.substring(11, end));
            rest = rest.substring(end + 1);
        }
        for (String kv : rest.split(",")) {
            if (kv.contains("=")) {
                fields.addProperty(kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
            }
        }
        Rec asset = recs("api_assets").values().stream().filter(a -> c[1].equals(str(a.json, "name"))).findFirst().orElse(null);
        fact.addProperty("assetId", asset != null ? asset.id : session.get("assetId").getAsLong());
        fact.addProperty("deviceId", fields.has("deviceId") ? fields.get("deviceId").getAsString() : "");
        fact.add("fields", fields);
        put("api_facts", fact.toString());
    }

    /** Stored facts of the asked assets and day after the anchor, grouped by asset, at most maxFacts. */
    private Reply facts(Map<String, String> q) {
        List<String> assetIds = List.of(q.getOrDefault("assetIds", "").split(","));
        long anchor = Long.parseLong(q.getOrDefault("anchor", "0"));
        long min = millis(q.get("published-min"));
        long max = q.containsKey("published-max") ? millis(q.get("published-max")) + 999 : Long.MAX_VALUE;
        Map<Long, StringBuilder> groups = new TreeMap<>();
        int limit = Integer.parseInt(q.getOrDefault("maxFacts", "1000"));
        for (Rec r : recs("api_facts").values()) {
            long time = millis(str(r.json, "eventTime"));
            long assetId = r.json.get("assetId").getAsLong();
            if (r.deleted || r.id <= anchor || time < min || time > max || !assetIds.contains(String.valueOf(assetId)) || limit-- <= 0) {
                continue;
            }
            StringBuilder x = groups.computeIfAbsent(assetId, k -> new StringBuilder("<assetId>" + k + "</assetId><assetName>"
                    + esc(str(r.json, "assetName")) + "</assetName>"));
            JsonObject fields = r.json.getAsJsonObject("fields");
            x.append("<assetFact><id>").append(r.id).append("</id><position>").append(str(r.json, "wkt"))
                    .append("</position><eventTime>").append(str(r.json, "eventTime")).append("</eventTime><externalDeviceId>")
                    .append(esc(str(r.json, "deviceId"))).append("</externalDeviceId><fields size=\"").append(fields.size()).append("\">");
            fields.entrySet().forEach(f -> x.append("<entry key=\"").append(esc(f.getKey())).append("\">")
                    .append(esc(f.getValue().getAsString())).append("</entry>"));
            x.append("</fields><lastChangedDate>").append(str(r.json, "lastChangedDate")).append("</lastChangedDate></assetFact>");
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><assetFacts>");
        groups.values().forEach(g -> xml.append("<assetAndFacts>").append(g).append("</assetAndFacts>"));
        return new Reply(200, "text/xml; charset=UTF-8", xml.append("</assetFacts>").toString());
    }

    /** Longitude and latitude of a fact's POINT, or null where the device had no fix (a coordinate of 0 or 1). */
    private static double[] lonLat(String wkt) {
        String[] c = wkt.replaceAll("[^-0-9. ]", "").trim().split(" +");
        double lon = Double.parseDouble(c[0]);
        double lat = Double.parseDouble(c[1]);
        return lon == 0 || lon == 1 || lat == 0 || lat == 1 ? null : new double[]{lon, lat};
    }

    /** Great-circle (haversine) distance in metres. */
    private static double metersBetween(double[] a, double[] b) {
        double dLat = Math.toRadians(b[1] - a[1]);
        double dLon = Math.toRadians(b[0] - a[0]);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(a[1])) * Math.cos(Math.toRadians(b[1])) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    private boolean hasImage(String name, String id) {
        return id != null && recs("api_assets").values().stream().anyMatch(a -> !a.deleted && (name.equals("api_assets_image")
                ? a.json.has("assetImageId") && id.equals(str(a.json, "assetImageId"))
                : a.json.has("assetGroup") && id.equals(str(a.json.getAsJsonObject("assetGroup"), "id"))
                && a.json.getAsJsonObject("assetGroup").has("hasImage") && a.json.getAsJsonObject("assetGroup").get("hasImage").getAsBoolean()));
    }

    /** A small PNG. */
    private static Reply image() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        return bytesReply("image/png", png.toByteArray());
    }

    // ---------------------------------------------------------------- PDF service

    private void handlePdf(HttpExchange ex) {
        Reply reply;
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Integer fail;
            synchronized (this) {
                posted.computeIfAbsent(PDF, k -> new ArrayList<>()).add(body);
                fail = failures.remove(PDF);
            }
            if (fail != null) {
                reply = new Reply(fail < 1000 ? fail : 500, "text/plain", "");
            } else if (body.contains("<driverDailyLogs")) {
                reply = new Reply(200, "text/plain", "pdf-" + UUID.randomUUID());
            } else {
                Matcher root = Pattern.compile("<(\\w+)>").matcher(body.replaceFirst("^<\\?.*?\\?>", "").replace("<reports>", ""));
                reply = bytesReply("application/pdf", pdf(root.find() ? root.group(1) : "report"));
            }
        } catch (Exception e) {
            reply = new Reply(500, "text/plain", e.toString());
        }
        send(ex, reply);
    }

    /** A one-page PDF showing the title. */
    static byte[] pdf(String title) {
        String text = "BT /F1 18 Tf 72 720 Td (" + title.replaceAll("[()\\\\]", "") + ") Tj ET";
        String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    /**
     * A TLS context with a new self-signed certificate for 127.0.0.1; HttpsURLConnection of this
     * JVM is set to trust it.
     */
    private static SSLContext tls() throws Exception {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
        gen.initialize(2048);
        KeyPair keys = gen.generateKeyPair();
        byte[] algorithm = der(0x30, der(0x06, new BigInteger("2a864886f70d01010b", 16).toByteArray()), new byte[]{5, 0});
        byte[] name = der(0x30, der(0x31, der(0x30, der(0x06, new byte[]{0x55, 4, 3}), der(0x0c, "127.0.0.1".getBytes(StandardCharsets.US_ASCII)))));
        DateTimeFormatter utc = DateTimeFormatter.ofPattern("yyMMddHHmmss'Z'").withZone(ZoneOffset.UTC);
        Instant now = Instant.now();
        byte[] validity = der(0x30, der(0x17, utc.format(now.minusSeconds(86400)).getBytes(StandardCharsets.US_ASCII)),
                der(0x17, utc.format(now.plusSeconds(86400L * 3650)).getBytes(StandardCharsets.US_ASCII)));
        byte[] subjectAltName = der(0x30, der(0x06, new byte[]{0x55, 0x1d, 0x11}), der(0x04, der(0x30, der(0x87, new byte[]{127, 0, 0, 1}))));
        byte[] tbs = der(0x30, der(0xa0, der(0x02, new byte[]{2})), der(0x02, BigInteger.valueOf(now.toEpochMilli()).toByteArray()),
                algorithm, name, validity, name, keys.getPublic().getEncoded(), der(0xa3, der(0x30, subjectAltName)));
        Signature signer = Signature.getInstance("SHA256withRSA", "SunRsaSign");
        signer.initSign(keys.getPrivate());
        signer.update(tbs);
        byte[] signature = signer.sign();
        byte[] bits = new byte[signature.length + 1];
        System.arraycopy(signature, 0, bits, 1, signature.length);
        Certificate cert = CertificateFactory.getInstance("X.509").generateCertificate(
                new ByteArrayInputStream(der(0x30, tbs, algorithm, der(0x03, bits))));

        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setKeyEntry("stub", keys.getPrivate(), new char[0], new Certificate[]{cert});
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm(), "SunJSSE");
        kmf.init(store, new char[0]);
        SSLContext server = SSLContext.getInstance("TLS", "SunJSSE");
        server.init(kmf.getKeyManagers(), null, null);

        KeyStore trusted = KeyStore.getInstance("PKCS12");
        trusted.load(null, null);
        trusted.setCertificateEntry("stub", cert);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm(), "SunJSSE");
        tmf.init(trusted);
        SSLContext client = SSLContext.getInstance("TLS", "SunJSSE");
        client.init(null, tmf.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(client.getSocketFactory());
        // Robolectric lists Conscrypt first among the security providers; the JDK's TLS classes,
        // loaded by the first connection, fail on its EC parameters. Load them now with the JDK's own.
        Provider first = Security.getProviders()[0];
        boolean foreign = !first.getClass().getName().startsWith("sun.");
        if (foreign) {
            Security.removeProvider(first.getName());
        }
        try {
            client.getSocketFactory().createSocket().close();
        } finally {
            if (foreign) {
                Security.insertProviderAt(first, 1);
            }
        }
        return server;
    }

    /** One DER element: tag, length, the parts. */
    private static byte[] der(int tag, byte[]... parts) {
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            content.writeBytes(part);
        }
        int n = content.size();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(tag);
        if (n > 255) {
            out.write(0x82);
            out.write(n >> 8);
        } else if (n > 127) {
            out.write(0x81);
        }
        out.write(n);
        out.writeBytes(content.toByteArray());
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- helpers

    private static Reply error(int code, String message) {
        return new Reply(500, "text/xml; charset=UTF-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><ErrorCode>" + code
                + "</ErrorCode><Message>" + esc(message) + "</Message><Details><ObjectType>Object</ObjectType>"
                + "<PropertyName>id</PropertyName><ExistingObjectId>0</ExistingObjectId></Details></Error>");
    }

    private static Reply bytesReply(String type, byte[] bytes) {
        Reply r = new Reply(200, type, "");
        r.body = bytes;
        return r;
    }

    /** Form parts by name; the boundary comes from the content type. */
    private static Map<String, byte[]> multipart(byte[] body, String type) {
        Map<String, byte[]> parts = new HashMap<>();
        String boundary = "--" + type.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1");
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split(Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head < 0 ? "" : part.substring(0, head));
            if (name.find()) {
                String content = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
                parts.put(name.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
            }
        }
        return parts;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        for (String pair : Objects.toString(raw, "").split("&")) {
            if (!pair.isEmpty()) {
                String[] kv = pair.split("=", 2);
                q.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return q;
    }

    private static long millis(String iso) {
        return iso == null || iso.isEmpty() ? 0 : OffsetDateTime.parse(iso, DateTimeFormatter.ISO_OFFSET_DATE_TIME).toInstant().toEpochMilli();
    }

    private static Element xml(String text) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(text.trim().getBytes(StandardCharsets.UTF_8))).getDocumentElement();
    }

    private static List<Element> elements(org.w3c.dom.NodeList nodes) {
        List<Element> list = new ArrayList<>();
        for (int i = 0; i < nodes.getLength(); i++) {
            if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
                list.add((Element) nodes.item(i));
            }
        }
        return list;
    }

    private static Element child(Element parent, String name) {
        return elements(parent.getChildNodes()).stream().filter(e -> e.getTagName().equals(name)).findFirst().orElse(null);
    }

    private static void setChild(Element parent, String name, String value) {
        Element e = child(parent, name);
        if (e == null) {
            e = parent.getOwnerDocument().createElement(name);
            parent.insertBefore(e, name.equals("id") ? parent.getFirstChild() : null);
        }
        e.setTextContent(value);
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
