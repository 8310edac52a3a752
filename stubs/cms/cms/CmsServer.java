/*
 * Stand-in for the game's operations server (CMS), on loopback: a tiny HTTP server on a plain
 * ServerSocket that answers the app's version check, preferred server, login, real-name and
 * statistic requests, from the data in stubs/cms/cms.json. Query strings and form bodies are
 * URL-encoded (values can hold JSON with spaces and quotes); requests are read by hand.
 * Every reply but an unknown path (404) is a 200; errors carry {"code": <non-zero>, "msg": "..."}.
 */
package cms;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.*;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CmsServer {
    static final String DATA_FILE = "stubs/cms/cms.json";

    // Codes of the JSON error bodies.
    static final int ERR_MALFORMED = 1;
    static final int ERR_APP_ID = 2;
    static final int ERR_SIGN = 3;
    static final int ERR_NAME = 4;
    static final int ERR_ID_CARD = 5;
    static final int ERR_SESSION = 6;

    /** "METHOD path-without-query", one per request received. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /** Kept statistic events: {"kind": "app/startup" | "acc/login" | "acc/role_change", "data": {...}}. */
    public final List<JSONObject> events = Collections.synchronizedList(new ArrayList<JSONObject>());
    /** Preferred server of each player: uid -> server_id. */
    public final Map<String, String> servers = Collections.synchronizedMap(new HashMap<String, String>());
    /** Kept real-name records: {"uuid", "idcard", "name", "phone"}. */
    public final List<JSONObject> realNames = Collections.synchronizedList(new ArrayList<JSONObject>());

    private final int port;
    private final String appId;
    private final String appKey;
    private final int appVersion;
    private final int resVersion;
    private final JSONObject products;
    private final Set<String> testServers = new HashSet<String>();
    private final Map<String, Integer> userIds = new HashMap<String, Integer>();
    private int nextUserId = 100001;
    private ServerSocket socket;

    private CmsServer(JSONObject conf) throws Exception {
        port = conf.getInt("port");
        appId = conf.getString("appId");
        appKey = conf.getString("appKey");
        appVersion = conf.getInt("appVersion");
        resVersion = conf.getInt("resVersion");
        products = conf.getJSONObject("products");
        JSONArray ids = conf.getJSONArray("testServers");
        for (int i = 0; i < ids.length(); i++) {
            testServers.add(ids.getString(i));
        }
    }

    /** Reads stubs/cms/cms.json and listens on 127.0.0.1 at its port; null if the port is taken. */
    public static CmsServer start() {
        final CmsServer server;
        try {
            byte[] raw = Files.readAllBytes(Paths.get(DATA_FILE));
            server = new CmsServer(new JSONObject(new String(raw, StandardCharsets.UTF_8)));
            server.socket = new ServerSocket();
        } catch (Exception e) {
            throw new IllegalStateException("cms: cannot start from " + DATA_FILE, e);
        }
        try {
            server.socket.setReuseAddress(true);
            server.socket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), server.port));
        } catch (IOException e) {
            server.stop();
            if (!(e instanceof BindException)) {
                throw new IllegalStateException("cms: cannot listen on " + server.port, e);
            }
            System.out.println("[cms] already listening on " + server.port);
            return null;
        }
        daemon("cms-accept", new Runnable() {
            public void run() {
                server.acceptLoop();
            }
        });
        return server;
    }

    public void stop() {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    private static void daemon(String name, Runnable r) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }

    private void acceptLoop() {
        while (!socket.isClosed()) {
            try {
                final Socket conn = socket.accept();
                daemon("cms-conn", new Runnable() {
                    public void run() {
                        serve(conn);
                    }
                });
            } catch (IOException e) {
                return; // closed by stop()
            }
        }
    }

    /** Reads one request (request line, headers, Content-Length body), answers it and closes. */
    private void serve(Socket conn) {
        try (Socket c = conn) {
            c.setSoTimeout(10000);
            DataInputStream in = new DataInputStream(new BufferedInputStream(c.getInputStream()));
            String line = readLine(in);
            int first = line.indexOf(' ');
            int last = line.lastIndexOf(' ');
            if (first <= 0 || last <= first) {
                return;
            }
            String method = line.substring(0, first);
            String target = line.substring(first + 1, last);  // spaces inside the target survive
            int length = 0;
            for (String h = readLine(in); !h.isEmpty(); h = readLine(in)) {
                int colon = h.indexOf(':');
                if (colon > 0 && h.substring(0, colon).trim().equalsIgnoreCase("Content-Length")) {
                    length = Integer.parseInt(h.substring(colon + 1).trim());
                }
            }
            byte[] body = new byte[length];
            in.readFully(body);
            int q = target.indexOf('?');
            String path = q < 0 ? target : target.substring(0, q);
            String query = q < 0 ? "" : target.substring(q + 1);
            String form = new String(body, StandardCharsets.UTF_8);
            requests.add(method + " " + path);

            String answer;
            try {
                answer = handle(method, path, parse(query), parse(form));
            } catch (Exception e) {
                answer = error(ERR_MALFORMED, "malformed request: " + e);
            }
            boolean found = answer != null;
            if (!found) {
                answer = error(404, "not found");
            }
            String shown = form.isEmpty() ? query : form;
            try {
                shown = URLDecoder.decode(shown, "UTF-8");
            } catch (IllegalArgumentException e) {
                // a malformed escape: printed as it came, and still answered
            }
            System.out.println("[cms] " + method + " " + path + (shown.isEmpty() ? "" : " " + shown) + " -> " + answer);

            byte[] out = answer.getBytes(StandardCharsets.UTF_8);
            String head = "HTTP/1.1 " + (found ? "200 OK" : "404 Not Found") + "\r\n"
                    + "Content-Type: application/json; charset=utf-8\r\n"
                    + "Content-Length: " + out.length + "\r\n"
                    + "Connection: close\r\n\r\n";
            OutputStream os = c.getOutputStream();
            os.write(head.getBytes(StandardCharsets.UTF_8));
            os.write(out);
            os.flush();
        } catch (Exception e) {
            System.out.println("[cms] connection failed: " + e);
        }
    }

    /** Routes a request; null means an unknown path. */
    private String handle(String method, String path, Map<String, String> query, Map<String, String> form)
            throws Exception {
        String[] p = path.split("/");  // p[0] is "" for the leading '/'
        boolean post = method.equals("POST");
        if (post && path.equals("/sdk/buildSDK/versionupdate")) {
            return versionUpdate(form);
        }
        if (post && path.equals("/sdk/buildSDK/defaultsid")) {
            return defaultSid(form);
        }
        if (post && p.length == 4 && p[1].equals("app") && p[3].equals("loginApi.php")) {
            return login(p[2], form);
        }
        if (post && p.length == 8 && p[1].equals("sdk") && path.endsWith("/uzone/realperson/sapi")) {
            return realName(p[2], form);
        }
        if (method.equals("GET") && p.length == 7 && p[1].equals("api") && p[2].equals("gs")) {
            String kind = p[3] + "/" + p[4];
            if (kind.equals("app/startup") || kind.equals("acc/login") || kind.equals("acc/role_change")) {
                return stat(kind, p[5], p[6], query);
            }
        }
        return null;
    }

    /** An error body when the app id is not ours or the signature (if signField is set) is wrong; else null. */
    private String refuse(String givenAppId, Map<String, String> f, String signField) {
        if (!appId.equals(givenAppId)) {
            return error(ERR_APP_ID, "unknown appId");
        }
        if (signField != null && !signature(f, signField).equals(f.get(signField))) {
            return error(ERR_SIGN, "bad " + signField);
        }
        return null;
    }

    private String versionUpdate(Map<String, String> f) throws Exception {
        String refused = refuse(f.get("appId"), f, "key");
        if (refused != null) {
            return refused;
        }
        int app = Integer.parseInt(f.get("appVersion"));
        int res = Integer.parseInt(f.get("resVersion"));
        return ok().put("appVersion", appVersion).put("resVersion", resVersion)
                .put("appUpdate", app < appVersion).put("resUpdate", res < resVersion).toString();
    }

    private String defaultSid(Map<String, String> f) throws Exception {
        String refused = refuse(f.get("appId"), f, "key");
        if (refused != null) {
            return refused;
        }
        String uid = value(f, "uid");
        String sid = value(f, "server_id");
        if (uid.isEmpty() || sid.isEmpty()) {
            return error(ERR_MALFORMED, "missing uid or server_id");
        }
        servers.put(uid, sid);
        return ok().put("isTest", testServers.contains(sid) ? 1 : 0).toString();
    }

    private String login(String pathAppId, Map<String, String> f) throws Exception {
        String refused = refuse(pathAppId, f, null);
        if (refused != null) {
            return refused;
        }
        String uid = value(f, "uid");
        if (uid.isEmpty() || value(f, "session").isEmpty()) {
            return error(ERR_SESSION, "not signed in: empty uid or session");
        }
        JSONObject data = new JSONObject().put("uid", uid).put("userId", userIdOf(uid))
                .put("products", new JSONObject(products.toString()));
        return ok().put("data", data).toString();
    }

    /** The server's own id for a uid: from a counter at first login, the same ever after. */
    private synchronized int userIdOf(String uid) {
        Integer id = userIds.get(uid);
        if (id == null) {
            id = nextUserId++;
            userIds.put(uid, id);
        }
        return id;
    }

    private String realName(String pathAppId, Map<String, String> f) throws Exception {
        String refused = refuse(pathAppId, f, "sign");
        if (refused != null) {
            return refused;
        }
        String name = value(f, "name");
        String idCard = value(f, "idcard");
        if (name.isEmpty()) {
            return error(ERR_NAME, "missing name");
        }
        if (idCard.length() != 18) {
            return error(ERR_ID_CARD, "bad id card");
        }
        realNames.add(new JSONObject().put("uuid", value(f, "uuid")).put("idcard", idCard)
                .put("name", name).put("phone", value(f, "phone")));
        return ok().put("msg", "success").toString();
    }

    private String stat(String kind, String pathAppId, String sign, Map<String, String> q) throws Exception {
        String refused = refuse(pathAppId, q, null);
        if (refused != null) {
            return refused;
        }
        String data = value(q, "data");
        if (!md5(appId + data + value(q, "timestamp") + appKey).equals(sign)) {
            return error(ERR_SIGN, "bad sign");
        }
        events.add(new JSONObject().put("kind", kind).put("data", new JSONObject(data)));
        return ok().put("msg", "success").toString();
    }

    /** md5 of the parameters but signField, sorted by name, joined name=value with '&', plus the app key. */
    String signature(Map<String, String> params, String signField) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
            if (!e.getKey().equals(signField)) {
                sb.append(sb.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
            }
        }
        return md5(sb + appKey);
    }

    /** Lower-case hex MD5 of the UTF-8 bytes. */
    static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Splits URL-encoded k=v&k=v text, each pair at its first '=', and decodes names and values. */
    static Map<String, String> parse(String text) throws UnsupportedEncodingException {
        Map<String, String> m = new LinkedHashMap<String, String>();
        for (String pair : text.isEmpty() ? new String[0] : text.split("&")) {
            int eq = pair.indexOf('=');
            m.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return m;
    }

    private static String value(Map<String, String> m, String key) {
        String v = m.get(key);
        return v == null ? "" : v;
    }

    private static JSONObject ok() throws Exception {
        return new JSONObject().put("code", 0);
    }

    private static String error(int code, String msg) {
        try {
            return new JSONObject().put("code", code).put("msg", msg).toString();
        } catch (Exception e) {
            return "{\"code\":" + code + "}";
        }
    }

    /** One CRLF- (or LF-) terminated line, decoded as UTF-8; "" at the end of the stream. */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        for (int c = in.read(); c >= 0 && c != '\n'; c = in.read()) {
            if (c != '\r') {
                buf.write(c);
            }
        }
        return new String(buf.toByteArray(), StandardCharsets.UTF_8);
    }
}
