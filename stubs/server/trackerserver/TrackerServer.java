/*
 * TrackerServer: a stand-in for the app's tracker server. The real server commands the vehicle
 * trackers and is not rebuilt here; this one keeps users, login tokens, cars and notices in
 * memory so the app can be run and tested on this machine. JDK only (com.sun.net.httpserver).
 *
 * Run:  java stubs/server/trackerserver/TrackerServer.java 8080 stubs/seed.json [version apkfile]
 * Tests: new TrackerServer(0), seed(...)/addCar(...)/login(...), start(), port(), stop().
 */
package trackerserver;

import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.*;

public class TrackerServer {
    static final String[] CAR_FIELDS = {"name", "sn", "status", "alertstatus", "power", "alertlocation", "speed",
            "mileage", "totlemileage", "starttime", "endtime", "autoalert", "shockalert", "cuttinglinealert", "alertphone"};
    static final Set<String> SETTABLE = new HashSet<>(Arrays.asList("power", "autoalert", "shockalert", "cuttinglinealert", "alertphone"));
    static final Set<String> CAR_PATHS = new HashSet<>(Arrays.asList("/api/getcar", "/api/setCarInfo",
            "/api/setAutoAlertTime", "/api/restartDevice", "/api/getnotice", "/api/deletecar"));
    static final String JSON_TYPE = "application/json;charset=UTF-8";

    static final class User {
        final String name; String password, phone; int id;
        User(String n, String pw, String ph, int id) { name = n; password = pw; phone = ph; this.id = id; }
    }

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final SecureRandom rnd = new SecureRandom();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();             // token -> username
    private final Map<String, Map<String, String>> cars = new LinkedHashMap<>(); // sn -> fields + owner
    private final Map<String, List<Object>> notices = new HashMap<>();       // sn -> notices
    private final Map<String, String> codes = new HashMap<>();               // phone -> last code
    private int nextUserId = 1;
    private String updateVersion;
    private byte[] updateFile;
    private volatile boolean log;

    public TrackerServer(int port) {
        try { http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0); }
        catch (IOException e) { throw new UncheckedIOException(e); }
        http.setExecutor(pool);
        http.createContext("/", this::handle);
    }

    public int port() { return http.getAddress().getPort(); }
    public void start() { http.start(); }
    public void stop() { http.stop(0); pool.shutdownNow(); }

    public void seed(String json) { seed(json, null); }

    @SuppressWarnings("unchecked")
    private synchronized void seed(String json, Path base) {
        Map<String, Object> root = (Map<String, Object>) Json.parse(json);
        for (Object o : list(root.get("users"))) {
            Map<String, Object> m = (Map<String, Object>) o;
            addUser(str(m.get("username")), str(m.get("password")), str(m.get("phone")));
            User u = users.get(str(m.get("username")));
            if (m.get("userid") != null) {
                u.id = Integer.parseInt(str(m.get("userid")));
                nextUserId = Math.max(nextUserId, u.id + 1);
            }
        }
        for (Object o : list(root.get("cars"))) {
            Map<String, String> car = new LinkedHashMap<>();
            Object notes = null;
            for (Map.Entry<String, Object> e : ((Map<String, Object>) o).entrySet()) {
                if (e.getKey().equals("notices")) notes = e.getValue();
                else car.put(e.getKey(), str(e.getValue()));
            }
            addCar(car.remove("owner"), car);
            if (notes != null) notices.put(car.get("sn"), new ArrayList<>(list(notes)));
        }
        Map<String, Object> up = (Map<String, Object>) root.get("update");
        if (up != null && up.get("version") != null && up.get("file") != null) {
            Path f = Paths.get(str(up.get("file")));
            if (!Files.exists(f) && base != null) f = base.resolve(f);
            try { setUpdate(str(up.get("version")), Files.readAllBytes(f)); }
            catch (IOException e) { throw new UncheckedIOException(e); }
        }
    }

    /** Adds a user (next userid), or updates password and phone of an existing one. */
    public synchronized void addUser(String username, String password, String phone) {
        if (empty(username)) throw new IllegalArgumentException("username required");
        User u = users.get(username);
        if (u == null) users.put(username, new User(username, password, phone, nextUserId++));
        else { u.password = password; u.phone = phone; }
    }

    public synchronized void addCar(String owner, Map<String, String> car) {
        Map<String, String> c = new LinkedHashMap<>();
        for (String f : CAR_FIELDS) c.put(f, "");
        for (String f : new String[]{"speed", "mileage", "totlemileage"}) c.put(f, "0");
        for (String f : new String[]{"alertstatus", "power", "autoalert", "shockalert", "cuttinglinealert"}) c.put(f, "N");
        c.put("status", "正常");
        c.putAll(car);
        c.put("owner", owner);
        if (empty(c.get("sn"))) throw new IllegalArgumentException("car sn required");
        cars.put(c.get("sn"), c);
    }

    public synchronized Map<String, String> car(String sn) { return cars.get(sn); }

    public synchronized String password(String username) { User u = users.get(username); return u == null ? null : u.password; }

    /** A fresh token for that user, as a login hands out. */
    public synchronized String login(String username) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, username);
        return token;
    }

    /** The last code sent to that phone. */
    public synchronized String code(String phone) { return codes.get(phone); }

    public synchronized void setUpdate(String version, byte[] file) { updateVersion = version; updateFile = file; }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        int code = 200;
        try {
            if (path.equals("/download/app.apk")) {
                byte[] f;
                synchronized (this) { f = updateFile; }
                if (f != null) { send(ex, 200, "application/vnd.android.package-archive", f); return; }
            }
            Map<String, String> p = null;
            try { p = params(ex); } catch (IllegalArgumentException e) { /* bad JSON body */ }
            Map<String, Object> ans;
            synchronized (this) { ans = p == null ? reply("400", "请求格式错误") : route(path, p); }
            if (ans == null) { ans = reply("404", "接口不存在"); code = 404; }
            send(ex, code, JSON_TYPE, Json.write(ans).getBytes(StandardCharsets.UTF_8));
            if (log) System.out.println(ex.getRequestMethod() + " " + path + " " + p + " -> " + Json.write(ans));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, JSON_TYPE, Json.write(reply("500", "服务器错误")).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private Map<String, Object> route(String path, Map<String, String> p) {
        switch (path) {
            case "/user/mLogin": {
                User u = users.get(p.get("username"));
                if (u == null || u.password == null || !u.password.equals(p.get("password"))) return reply("401", "用户名或密码错误");
                String token = login(u.name);
                Map<String, Object> d = new LinkedHashMap<>();
                d.put("userid", u.id);
                d.put("token", token);
                d.put("username", u.name);
                Map<String, Object> a = ok("登录成功", d);
                if (updateVersion != null && updateFile != null && !updateVersion.equals(p.get("versioncode")))
                    a.put("downloadUrl", "http://127.0.0.1:" + port() + "/download/app.apk");
                return a;
            }
            case "/user/adduser": {
                String u = p.get("username"), pw = p.get("password");
                if (empty(u) || empty(pw)) return reply("400", "用户名和密码不能为空");
                if (users.containsKey(u)) return reply("400", "用户名已存在");
                addUser(u, pw, p.get("phone"));
                return ok("注册成功", Arrays.asList(u, pw));
            }
            case "/user/quit":
                tokens.remove(p.get("token"));
                return reply("200", "已退出登录");
            case "/api/msgcode":
                if (empty(p.get("phone"))) return reply("400", "手机号不能为空");
                if (!p.get("phone").matches("1\\d{10}")) return reply("400", "手机号格式错误");
                codes.put(p.get("phone"), String.format("%06d", rnd.nextInt(1000000)));
                return ok("验证码已发送", codes.get(p.get("phone")));
            case "/api/editPassword": {
                if (empty(p.get("phone")) || empty(p.get("password"))) return reply("400", "手机号和密码不能为空");
                for (User u : users.values()) {
                    if (p.get("phone").equals(u.phone)) { u.password = p.get("password"); return reply("200", "密码修改成功"); }
                }
                return reply("404", "手机号未注册");
            }
            default:
                return CAR_PATHS.contains(path) ? carCall(path, p) : null;
        }
    }

    private Map<String, Object> carCall(String path, Map<String, String> p) {
        String user = tokens.get(p.get("token"));
        if (user == null) return reply("401", "请重新登录");
        String sn = p.get("sn");
        Map<String, String> car = sn == null ? null : cars.get(sn);
        boolean owned = car != null && user.equals(car.get("owner"));
        if (path.equals("/api/getcar") && empty(sn)) {
            List<Object> all = new ArrayList<>();
            for (Map<String, String> c : cars.values()) if (user.equals(c.get("owner"))) all.add(view(c));
            return ok("获取成功", all);
        }
        if (!owned) return reply("404", "车辆不存在");
        switch (path) {
            case "/api/getcar":
                return ok("获取成功", Collections.singletonList(view(car)));
            case "/api/setCarInfo":
                if (!SETTABLE.contains(p.get("key"))) return reply("400", "不支持的设置项");
                if (p.get("value") == null) return reply("400", "缺少设置值");
                car.put(p.get("key"), p.get("value"));
                return reply("200", "设置成功");
            case "/api/setAutoAlertTime":
                if (p.get("starttime") == null || p.get("endtime") == null) return reply("400", "缺少时间参数");
                car.put("starttime", p.get("starttime"));
                car.put("endtime", p.get("endtime"));
                return reply("200", "设置成功");
            case "/api/restartDevice":
                return reply("200", "重启指令已发送");
            case "/api/getnotice":
                if ("delete".equals(p.get("p"))) { notices.remove(sn); return reply("200", "删除成功"); }
                List<Object> n = notices.get(sn);
                return ok("获取成功", n == null ? new ArrayList<>() : n);
            default: // /api/deletecar
                cars.remove(sn);
                notices.remove(sn);
                return reply("200", "删除成功");
        }
    }

    private static Map<String, Object> view(Map<String, String> car) {
        Map<String, Object> v = new LinkedHashMap<String, Object>(car);
        v.remove("owner");
        return v;
    }

    private static Map<String, Object> reply(String status, String msg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", status); m.put("msg", msg);
        return m;
    }

    private static Map<String, Object> ok(String msg, Object data) { Map<String, Object> m = reply("200", msg); m.put("data", data); return m; }

    @SuppressWarnings("unchecked")
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        form(ex.getRequestURI().getRawQuery(), p);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        InputStream in = ex.getRequestBody();
        for (int n; (n = in.read(buf)) != -1; ) b.write(buf, 0, n);
        String body = new String(b.toByteArray(), StandardCharsets.UTF_8).trim();
        if (!body.isEmpty()) for (Map.Entry<String, Object> e : ((Map<String, Object>) Json.parse(body)).entrySet()) p.put(e.getKey(), str(e.getValue()));
        return p;
    }

    private static void form(String q, Map<String, String> p) throws UnsupportedEncodingException {
        if (q == null || q.isEmpty()) return;
        for (String kv : q.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(body); }
    }

    private static boolean empty(String s) { return s == null || s.trim().isEmpty(); }

    private static List<?> list(Object o) { return o instanceof List ? (List<?>) o : Collections.emptyList(); }

    static String str(Object v) {
        if (v == null || v instanceof String) return (String) v;
        if (v instanceof Double && (Double) v == Math.rint((Double) v) && Math.abs((Double) v) < 1e15) return String.valueOf(((Double) v).longValue());
        return v instanceof Map || v instanceof List ? Json.write(v) : String.valueOf(v);
    }

    public static void main(String[] args) throws IOException {
        if (args.length == 3 || args.length > 4) {
            System.err.println("usage: TrackerServer [port] [seed.json] [updateVersion updateFile]");
            System.exit(2);
        }
        TrackerServer s = new TrackerServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        if (args.length > 1) {
            Path f = Paths.get(args[1]);
            s.seed(new String(Files.readAllBytes(f), StandardCharsets.UTF_8), f.toAbsolutePath().getParent());
        }
        if (args.length == 4) s.setUpdate(args[2], Files.readAllBytes(Paths.get(args[3])));
        s.log = true;
        s.start();
        System.out.println("TrackerServer listening on http://127.0.0.1:" + s.port() + "/");
    }

    /** Minimal JSON: parse to Map/List/String/Long/Double/Boolean/null; write non-ASCII as-is. */
    static final class Json {
        private final String s;
        private int i;

        private Json(String s) { this.s = s; }

        static Object parse(String text) {
            Json j = new Json(text);
            Object v = j.value();
            j.ws();
            if (j.i < j.s.length()) throw j.err("trailing data");
            return v;
        }

        private IllegalArgumentException err(String m) { return new IllegalArgumentException("JSON: " + m + " at " + i); }

        private void ws() { while (i < s.length() && (Character.isWhitespace(s.charAt(i)) || s.charAt(i) == '\uFEFF')) i++; }

        private boolean eat(char c) { if (i < s.length() && s.charAt(i) == c) { i++; return true; } return false; }

        private void expect(char c) { if (!eat(c)) throw err("expected '" + c + "'"); }

        private Object value() {
            ws();
            if (i >= s.length()) throw err("unexpected end");
            char c = s.charAt(i);
            if (eat('{')) {
                Map<String, Object> m = new LinkedHashMap<>();
                ws();
                if (eat('}')) return m;
                do {
                    ws();
                    if (i >= s.length() || s.charAt(i) != '"') throw err("expected key");
                    String k = string();
                    ws(); expect(':');
                    m.put(k, value());
                    ws();
                } while (eat(','));
                expect('}');
                return m;
            }
            if (eat('[')) {
                List<Object> l = new ArrayList<>();
                ws();
                if (eat(']')) return l;
                do { l.add(value()); ws(); } while (eat(','));
                expect(']');
                return l;
            }
            if (c == '"') return string();
            for (Object lit : new Object[]{Boolean.TRUE, Boolean.FALSE, null}) {
                String w = String.valueOf(lit);
                if (s.startsWith(w, i)) { i += w.length(); return lit; }
            }
            int st = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            String n = s.substring(st, i);
            if (n.isEmpty()) throw err("unexpected character");
            try { if (n.matches("-?\\d+")) return Long.parseLong(n); } catch (NumberFormatException e) { /* too big: double */ }
            try { return Double.parseDouble(n); } catch (NumberFormatException e) { throw err("bad number"); }
        }

        private String string() {
            i++; // opening quote
            StringBuilder b = new StringBuilder();
            while (true) {
                if (i >= s.length()) throw err("unterminated string");
                char c = s.charAt(i++);
                if (c == '"') return b.toString();
                if (c != '\\') { b.append(c); continue; }
                if (i >= s.length()) throw err("unterminated escape");
                char e = s.charAt(i++);
                int x = "btnfr\"\\/".indexOf(e);
                if (x >= 0) { b.append("\b\t\n\f\r\"\\/".charAt(x)); continue; }
                if (e != 'u') throw err("bad escape");
                int cp = 0;
                for (int k = 0; k < 4; k++, i++) {
                    int d = i < s.length() ? Character.digit(s.charAt(i), 16) : -1;
                    if (d < 0) throw err("bad \\u escape");
                    cp = cp * 16 + d;
                }
                b.append((char) cp);
            }
        }

        static String write(Object v) { StringBuilder b = new StringBuilder(); write(v, b); return b.toString(); }

        private static void write(Object v, StringBuilder b) {
            String sep = "";
            if (v == null) b.append("null");
            else if (v instanceof Number || v instanceof Boolean) b.append(v);
            else if (v instanceof Collection) {
                b.append('[');
                for (Object o : (Collection<?>) v) { b.append(sep); sep = ","; write(o, b); }
                b.append(']');
            } else if (v instanceof Map) {
                b.append('{');
                for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                    b.append(sep); sep = ",";
                    write(String.valueOf(e.getKey()), b);
                    b.append(':');
                    write(e.getValue(), b);
                }
                b.append('}');
            } else {
                String s = v.toString();
                b.append('"');
                for (int k = 0; k < s.length(); k++) {
                    char c = s.charAt(k);
                    if (c == '"' || c == '\\') b.append('\\').append(c);
                    else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                    else b.append(c);
                }
                b.append('"');
            }
        }
    }
}
