// Stand-in for the CRM server, which can't be had: a small HTTP server on 127.0.0.1 that answers the app's actions from in-memory records.
package crmserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class CrmServer {

    /** One action. Returns the envelope's "data" (any Gson-serializable value, or null). */
    public interface Handler {
        Object handle(Call call) throws Exception;
    }

    /** Thrown by a handler (or the dispatcher) to answer with the given retcode and message. */
    public static class Fail extends RuntimeException {
        public final int retcode;

        public Fail(int retcode, String msg) {
            super(msg);
            this.retcode = retcode;
        }
    }

    /** What a handler sees of one request. */
    public static class Call {
        private final Map<String, String> params;
        private final JsonObject user;
        private final JsonObject tenant;
        private final Store store;

        Call(Map<String, String> params, JsonObject user, JsonObject tenant, Store store) {
            this.params = params;
            this.user = user;
            this.tenant = tenant;
            this.store = store;
        }

        public String param(String name) {
            return params.get(name);
        }

        public String require(String name) {
            String v = params.get(name);
            if (v == null || v.isEmpty()) throw new Fail(400, "missing param: " + name);
            return v;
        }

        public JsonObject user() { return user; }

        public JsonObject tenant() { return tenant; }

        public Store store() { return store; }

        /** A paid function: refused with 999666 and the message unless the tenant has paid. */
        public void paidOnly(String msg) {
            JsonElement paid = tenant == null ? null : tenant.get("paid");
            if (paid == null || !paid.getAsBoolean()) throw new Fail(999666, msg);
        }
    }

    static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private final HttpServer http;
    private final Store store;
    private final Map<String, Handler> handlers = new HashMap<>();
    private final Set<String> publicPaths = new HashSet<>();
    private final Map<String, String> sessions = new HashMap<>(); // login code -> user's userId

    private CrmServer(int port, Store store) throws IOException {
        this.store = store;
        this.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        this.http.createContext("/", this::serve);
    }

    public static CrmServer start(int port, String dataJson) {
        try {
            CrmServer s = new CrmServer(port, new Store(dataJson));
            LoginHandlers.register(s);
            CallHandlers.register(s);
            ContractsHandlers.register(s);
            MailHandlers.register(s);
            SalesHandlers.register(s);
            RestHandlers.register(s);
            ImHandlers.register(s);
            TaskHandlers.register(s);
            // later areas: one XxxHandlers.register(s) line each, here
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: CrmServer PORT DATA.json");
            System.exit(2);
        }
        String data = new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8);
        CrmServer s = start(Integer.parseInt(args[0]), data);
        System.out.println("CRM server on " + s.getBaseUrl());
    }

    public int getPort() { return http.getAddress().getPort(); }

    public String getBaseUrl() { return "http://127.0.0.1:" + getPort(); }

    public void stop() { http.stop(0); }

    public Store getStore() { return store; }

    public void on(String path, Handler h) { handlers.put(path, h); }

    public void onPublic(String path, Handler h) {
        handlers.put(path, h);
        publicPaths.add(path);
    }

    /** Hands out a fresh login code for this user (a row of "users"). */
    public String openSession(JsonObject user) {
        String code = UUID.randomUUID().toString().replace("-", "");
        sessions.put(code, user.get("userId").getAsString());
        return code;
    }

    private void serve(HttpExchange ex) throws IOException {
        JsonObject env = new JsonObject();
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/")) path = path.substring(1);
            Map<String, String> params = readParams(ex);
            Object data;
            synchronized (store) {
                data = dispatch(path, params, ex.getRequestHeaders().getFirst("X-Login-Code"));
            }
            env.addProperty("retcode", 200);
            env.add("msg", JsonNull.INSTANCE);
            env.add("data", toJson(data));
        } catch (Fail f) {
            fail(env, f.retcode, f.getMessage());
        } catch (Exception e) {
            fail(env, 500, e.getMessage() != null ? e.getMessage() : e.toString());
        }
        byte[] body = GSON.toJson(env).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private Object dispatch(String path, Map<String, String> params, String code) throws Exception {
        Handler h = handlers.get(path);
        if (h == null) throw new Fail(404, "no such action");
        JsonObject user = null, tenant = null;
        if (!publicPaths.contains(path)) {
            String userId = code == null ? null : sessions.get(code);
            user = userId == null ? null : store.find("users", "userId", userId);
            if (user == null) throw new Fail(401, "not logged in");
            JsonElement tid = user.get("tenantId");
            if (tid != null && !tid.isJsonNull()) tenant = store.find("tenants", "id", tid.getAsString());
        }
        return h.handle(new Call(params, user, tenant, store));
    }

    private static void fail(JsonObject env, int retcode, String msg) {
        env.addProperty("retcode", retcode);
        env.addProperty("msg", msg);
        env.add("data", JsonNull.INSTANCE);
    }

    private static JsonElement toJson(Object o) {
        if (o == null) return JsonNull.INSTANCE;
        if (o instanceof JsonElement) return (JsonElement) o;
        return GSON.toJsonTree(o);
    }

    private static Map<String, String> readParams(HttpExchange ex) throws IOException {
        Map<String, String> params = new HashMap<>();
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] body = readBody(ex.getRequestBody());
        if (ct != null && ct.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
            parseQuery(new String(body, StandardCharsets.UTF_8), params);
        }
        if (ct != null && ct.toLowerCase().startsWith("multipart/form-data") && ct.contains("boundary=")) {
            parseMultipart(body, ct.substring(ct.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim(), params);
        }
        parseQuery(ex.getRequestURI().getRawQuery(), params);
        return params;
    }

    /**
     * Text parts become params; the i-th file part of a name (from 0) gives NAME.i.filename and
     * NAME.i.size (its byte count).
     */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> into) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) continue;
            String headers = new String(part.substring(0, head).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            String content = part.substring(head + 4, Math.max(head + 4, part.length() - 2));
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            java.util.regex.Matcher file = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (!name.find()) continue;
            if (file.find()) {
                int i = 0;
                while (into.containsKey(name.group(1) + "." + i + ".filename")) i++;
                into.put(name.group(1) + "." + i + ".filename", file.group(1));
                into.put(name.group(1) + "." + i + ".size", String.valueOf(content.length()));
            } else {
                into.put(name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static byte[] readBody(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        return buf.toByteArray();
    }

    private static void parseQuery(String q, Map<String, String> into) throws IOException {
        if (q == null || q.isEmpty()) return;
        for (String pair : q.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }
}
