// Stand-in for the app's own backend server (not served here): answers the endpoints of
// APIUrlInterface that the app calls, over HTTP on the loopback address, with its data in memory.
package backend;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Every reply is {"code":int,"msg":string,"response":any[,"other":any]} with each scalar a JSON
 * string. Refusals are HTTP 400 with a msg; a call that needs a login without a known "token"
 * header gets body code 201 (HTTP 400). Besides the API it serves the uploaded files (files/),
 * generated category images (img/) and the page links of v1/index/h5url (h5/).
 */
public class BackendServer {

    private static final long SMS_TTL = 10 * 60;
    private static final int PAGE_SIZE = 10;
    private static final Set<String> LOCKED = new HashSet<>(Arrays.asList(
            "id", "phone", "password", "salt", "dalingno", "ident", "yajin", "token", "qqopenid",
            "weixin_unionid", "sinaopenid", "lat", "lng", "seen", "addtime"));
    private static final String[] TEXT_FIELDS = {"motto", "company", "school", "zhuanye", "zhiye",
            "place_like", "qq", "weixin", "xinlang", "jineng_tag", "xingge_tag", "xingqu_tag", "photos",
            "chat_back_thumb"};
    private static final String[] SCORES = {"finan", "credit", "renown", "capac", "charm"};

    private interface Api {
        Object call(Req r);
    }

    private static class Req {
        final Map<String, String> p = new HashMap<>();
        String user;
        String fileName;
        byte[] file;

        String get(String key) {
            String v = p.get(key);
            return v == null ? "" : v;
        }

        String need(String key) {
            String v = p.get(key);
            if (v == null || v.isEmpty()) {
                throw no("缺少参数 " + key);
            }
            return v;
        }
    }

    private static class Refusal extends RuntimeException {
        final int code;

        Refusal(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private static class Reply {
        final Object response, other;
        final String msg;

        Reply(Object response, Object other, String msg) {
            this.response = response;
            this.other = other;
            this.msg = msg;
        }
    }

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Api> api = new HashMap<>();
    private final Set<String> open = new HashSet<>();   // answered without a login
    private final Set<String> guest = new HashSet<>();  // a login is used when there is one
    private HttpServer server;
    private String base;
    private Path files;
    private Map<String, Object> seed;

    private final Map<String, Map<String, Object>> members = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> skills = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> props = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> comments = new LinkedHashMap<>();
    private final List<Map<String, Object>> moments = new ArrayList<>();
    private final List<Map<String, Object>> reports = new ArrayList<>();
    private final Map<String, Object> contacts = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String[]> smsCodes = new HashMap<>();     // phone|purpose -> code, expiry
    private final Set<String> favs = new HashSet<>();                   // user|typeid|contentid
    private final Set<String> zans = new HashSet<>();                   // user|commentid
    private final Set<String> reserves = new HashSet<>();               // user|skillid
    private final Map<String, Boolean> swipes = new HashMap<>();        // from|to -> liked
    private final Map<String, Long> friends = new HashMap<>();          // a|b both ways -> paired at
    private final Set<String> shields = new HashSet<>();                // from|to
    private final Map<String, String> remarks = new HashMap<>();        // from|to -> name
    private final Map<String, Map<String, Object>> chats = new LinkedHashMap<>(); // owner|kind|chatid
    private final Map<String, Set<String>> dealt = new HashMap<>();     // swipe cards given per session
    private int seq = 0;
    private int memberSeq = 10000;

    public static BackendServer start(int port) {
        try {
            BackendServer b = new BackendServer();
            b.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            String host = b.server.getAddress().getAddress().getHostAddress();
            b.base = "http://" + (host.contains(":") ? "[" + host + "]" : host) + ":" + b.server.getAddress().getPort() + "/";
            b.files = Files.createTempDirectory("backend-files");
            try (Reader in = Files.newBufferedReader(Paths.get(System.getProperty("backend.seed", "stubs/backend/seed.json")), StandardCharsets.UTF_8)) {
                b.seed = (Map<String, Object>) b.linked(b.gson.fromJson(in, Object.class));
            }
            b.routes();
            b.server.createContext("/", b::handle);
            b.server.start();
            System.out.println("Backend stand-in at " + b.base);
            return b;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return base;
    }

    /** The live code last sent to a phone for a purpose ("1" register, "2" login): what the phone shows. */
    public String smsCode(String phone, String purpose) {
        String[] code = smsCodes.get(phone + "|" + purpose);
        return code == null ? null : code[0];
    }

    /** Stops serving and removes the uploaded files. */
    public void stop() {
        server.stop(0);
        try (java.util.stream.Stream<Path> all = Files.list(files)) {
            for (Path f : (Iterable<Path>) all::iterator) {
                Files.delete(f);
            }
            Files.delete(files);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void main(String[] args) throws InterruptedException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------ plumbing

    /** Seed strings naming a path on the stand-in ("img/...", "h5/...") become full URLs. */
    private Object linked(Object o) {
        if (o instanceof Map) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                m.put((String) e.getKey(), linked(e.getValue()));
            }
            return m;
        }
        if (o instanceof List) {
            List<Object> l = new ArrayList<>();
            for (Object x : (List<?>) o) {
                l.add(linked(x));
            }
            return l;
        }
        if (o instanceof String && (((String) o).startsWith("img/") || ((String) o).startsWith("h5/"))) {
            return base + o;
        }
        return o;
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            Req r = parse(ex);
            if (path.startsWith("files/")) {
                Path f = files.resolve(path.substring(6)).normalize();
                if (!f.startsWith(files) || !Files.isRegularFile(f)) {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    String type = Files.probeContentType(f);
                    send(ex, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(f));
                }
                return;
            }
            if (path.startsWith("img/")) {
                send(ex, 200, "image/png", png(path.hashCode()));
                return;
            }
            if (path.startsWith("h5/")) {
                String html = h5Page(path.substring(3), r, "POST".equals(ex.getRequestMethod()));
                send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
                return;
            }
            String key = path.toLowerCase(Locale.ROOT);
            Api a = api.get(key);
            if (a == null || !"POST".equals(ex.getRequestMethod())) {
                json(ex, 404, 404, "没有这个接口: " + path, null, null);
                return;
            }
            String token = ex.getRequestHeaders().getFirst("token");
            r.user = token == null ? null : tokens.get(token);
            if (r.user == null && !open.contains(key) && !guest.contains(key)) {
                json(ex, 400, 201, "请先登录", null, null);
                return;
            }
            if (r.user != null) {
                touch(r, key.equals("v1/skill/skill_list") || key.equals("v1/requires/requires_detail"));
            }
            Object out = a.call(r);
            Reply reply = out instanceof Reply ? (Reply) out : new Reply(out, null, "");
            json(ex, 200, 200, reply.msg, reply.response, reply.other);
        } catch (Refusal e) {
            json(ex, 400, e.code, e.getMessage(), null, null);
        } catch (RuntimeException e) {
            e.printStackTrace();
            json(ex, 500, 500, String.valueOf(e), null, null);
        }
    }

    private void json(HttpExchange ex, int status, int code, String msg, Object response, Object other) throws IOException {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("code", code);
        body.put("msg", msg == null ? "" : msg);
        body.put("response", response);
        if (other != null) {
            body.put("other", other);
        }
        send(ex, status, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    private Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        form(ex.getRequestURI().getRawQuery(), r.p);
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] chunk = new byte[8192];
            for (int n; (n = in.read(chunk)) > 0; ) {
                buf.write(chunk, 0, n);
            }
        }
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/")) {
            multipart(buf.toByteArray(), type, r);
        } else {
            form(new String(buf.toByteArray(), StandardCharsets.UTF_8), r.p);
        }
        return r;
    }

    private static void form(String s, Map<String, String> into) throws IOException {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            into.put(URLDecoder.decode(k, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /** Splits a multipart body; bytes are carried in ISO-8859-1 strings so offsets stay exact. */
    private static void multipart(byte[] body, String type, Req r) {
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "").trim();
        String s = new String(body, StandardCharsets.ISO_8859_1);
        int i = s.indexOf(boundary);
        while (i >= 0 && !s.startsWith("--", i + boundary.length())) {
            int start = s.indexOf("\r\n", i) + 2;
            int end = s.indexOf("\r\n" + boundary, start);
            if (end < 0) {
                break;
            }
            int split = s.indexOf("\r\n\r\n", start);
            String head = s.substring(start, split);
            byte[] content = s.substring(split + 4, end).getBytes(StandardCharsets.ISO_8859_1);
            String name = attr(head, "name"), fileName = attr(head, "filename");
            if (fileName != null) {
                r.fileName = fileName;
                r.file = content;
            } else if (name != null) {
                r.p.put(name, new String(content, StandardCharsets.UTF_8));
            }
            i = end + 2;
        }
    }

    private static String attr(String head, String key) {
        Matcher m = Pattern.compile("(?:^|[;\\s])" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private void pub(String path, Api a) {
        api.put(path.toLowerCase(Locale.ROOT), a);
        open.add(path.toLowerCase(Locale.ROOT));
    }

    private void opt(String path, Api a) {
        api.put(path.toLowerCase(Locale.ROOT), a);
        guest.add(path.toLowerCase(Locale.ROOT));
    }

    private void own(String path, Api a) {
        api.put(path.toLowerCase(Locale.ROOT), a);
    }

    private static Refusal no(String msg) {
        return new Refusal(400, msg);
    }

    private String nextId() {
        return String.valueOf(++seq);
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static String fmt(String pattern, long seconds) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(seconds * 1000));
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    private static String hash(String salt, String password) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest((salt + password).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte x : d) {
                sb.append(String.format("%02x", x));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static String s(Map<String, Object> row, String key) {
        Object v = row.get(key);
        return v == null ? "" : String.valueOf(v);
    }

    private static double num(String v) {
        try {
            return Double.parseDouble(v.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private List<Map<String, Object>> seedList(String key) {
        return (List<Map<String, Object>>) seed.get(key);
    }

    private String seedTitle(String key, String id) {
        for (Map<String, Object> m : seedList(key)) {
            if (id.equals(m.get("id"))) {
                return s(m, "title");
            }
        }
        return "";
    }

    private String serveName(String id) {
        for (Map<String, Object> c : seedList("categories")) {
            for (Map<String, Object> child : (List<Map<String, Object>>) c.get("child")) {
                if (id.equals(child.get("id"))) {
                    return s(child, "title");
                }
            }
        }
        return "";
    }

    /** Codes name the same city when their first four digits agree (110105 lies in 110100). */
    private static boolean sameCity(String a, String b) {
        if (a.length() >= 4 && b.length() >= 4) {
            return a.substring(0, 4).equals(b.substring(0, 4));
        }
        return !a.isEmpty() && a.equals(b);
    }

    private String cityName(String code) {
        for (Map<String, Object> c : seedList("hot_cities")) {
            if (sameCity(code, s(c, "code"))) {
                return s(c, "title");
            }
        }
        return code;
    }

    private static List<String> urls(String joined) {
        List<String> l = new ArrayList<>();
        for (String u : joined.split(",")) {
            if (!u.trim().isEmpty()) {
                l.add(u.trim());
            }
        }
        return l;
    }

    private static List<Map<String, Object>> thumbs(Object list) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Object u : (List<?>) list) {
            l.add(map("thumbnail", u, "thumb", u));
        }
        return l;
    }

    private static <T> List<T> page(List<T> all, Req r) {
        int page = Math.max(1, (int) num(r.get("page").isEmpty() ? "1" : r.get("page")));
        int from = Math.min(all.size(), (page - 1) * PAGE_SIZE);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + PAGE_SIZE)));
    }

    // ------------------------------------------------------------ places and people

    private static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static boolean placed(Map<String, Object> row) {
        return num(s(row, "lat")) != 0 || num(s(row, "lng")) != 0;
    }

    /** The point to measure from: lat/lng sent with the call, else the caller's last known place. */
    private double[] origin(Req r) {
        if (num(r.get("lat")) != 0 || num(r.get("lng")) != 0) {
            return new double[]{num(r.get("lat")), num(r.get("lng"))};
        }
        Map<String, Object> me = r.user == null ? null : members.get(r.user);
        return me != null && placed(me) ? new double[]{num(s(me, "lat")), num(s(me, "lng"))} : null;
    }

    private static double away(double[] from, Map<String, Object> row) {
        return from == null || !placed(row) ? Double.MAX_VALUE
                : metres(from[0], from[1], num(s(row, "lat")), num(s(row, "lng")));
    }

    private static String distanceText(double m) {
        if (m == Double.MAX_VALUE) {
            return "";
        }
        return m < 1000 ? Math.round(m) + "m" : String.format(Locale.US, "%.1fkm", m / 1000);
    }

    /** Every signed-in call marks the member active; the list and detail calls also send where the device is. */
    private void touch(Req r, boolean sendsPlace) {
        Map<String, Object> me = members.get(r.user);
        me.put("seen", String.valueOf(now()));
        if (sendsPlace && (num(r.get("lat")) != 0 || num(r.get("lng")) != 0)) {
            me.put("lat", r.get("lat"));
            me.put("lng", r.get("lng"));
        }
    }

    private Map<String, Object> member(String id) {
        Map<String, Object> m = members.get(id);
        if (m == null) {
            throw no("用户不存在");
        }
        return m;
    }

    private Map<String, Object> memberByKey(String key, String value) {
        for (Map<String, Object> m : members.values()) {
            if (!value.isEmpty() && value.equals(m.get(key))) {
                return m;
            }
        }
        return null;
    }

    private String shownName(String viewer, String id) {
        String remark = viewer == null ? null : remarks.get(viewer + "|" + id);
        return remark != null ? remark : s(member(id), "nickname");
    }

    private boolean isFriend(String a, String b) {
        return friends.containsKey(a + "|" + b);
    }

    private static String age(String birthday) {
        try {
            Calendar b = Calendar.getInstance();
            b.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(birthday));
            Calendar n = Calendar.getInstance();
            int age = n.get(Calendar.YEAR) - b.get(Calendar.YEAR);
            if (n.get(Calendar.DAY_OF_YEAR) < b.get(Calendar.DAY_OF_YEAR)) {
                age--;
            }
            return String.valueOf(Math.max(0, age));
        } catch (Exception e) {
            return "";
        }
    }

    private static String xingzuo(String birthday) {
        String[] names = {"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座"};
        int[] from = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};
        try {
            String[] p = birthday.split("-");
            int m = Integer.parseInt(p[1]), d = Integer.parseInt(p[2].substring(0, 2));
            return names[(d < from[m - 1] ? m - 1 : m) % 12];
        } catch (Exception e) {
            return "";
        }
    }

    private static String active(String seen) {
        if (seen.isEmpty()) {
            return "";
        }
        long min = (now() - (long) num(seen)) / 60;
        if (min < 5) {
            return "刚刚活跃";
        }
        return min < 60 ? min + "分钟前活跃" : min < 1440 ? (min / 60) + "小时前活跃" : (min / 1440) + "天前活跃";
    }

    /** Tag fields hold a URL-encoded JSON array of strings; cards show them space-joined. */
    private String tags(String field) {
        try {
            List<String> l = gson.fromJson(URLDecoder.decode(field, "UTF-8"), new TypeToken<List<String>>() {
            }.getType());
            return l == null ? "" : String.join(" ", l);
        } catch (Exception e) {
            return "";
        }
    }

    private List<Map<String, Object>> photos(Map<String, Object> m) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (String u : urls(s(m, "photos"))) {
            l.add(map("thumbnail", u));
        }
        return l;
    }

    private Map<String, Object> skillBrief(Map<String, Object> sk) {
        List<?> acces = (List<?>) sk.get("acces");
        return map("id", sk.get("id"), "title", sk.get("title"), "image", acces.isEmpty() ? "" : acces.get(0),
                "price", sk.get("price"), "unit", seedTitle("units", s(sk, "unit")));
    }

    private List<Map<String, Object>> commentsOf(String skillId) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> c : comments.values()) {
            if (skillId.equals(c.get("skillid"))) {
                l.add(c);
            }
        }
        return l;
    }

    private String averageScore(List<Map<String, Object>> list) {
        if (list.isEmpty()) {
            return "0";
        }
        double sum = 0;
        for (Map<String, Object> c : list) {
            sum += num(s(c, "score"));
        }
        return String.format(Locale.US, "%.1f", sum / list.size());
    }

    private Map<String, Object> memberInfo(String viewer, String id) {
        Map<String, Object> m = member(id);
        boolean self = id.equals(viewer);
        Map<String, Object> o = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : m.entrySet()) {
            if (!LOCKED.contains(e.getKey()) || e.getKey().equals("id") || e.getKey().equals("ident") || e.getKey().equals("yajin")) {
                o.put(e.getKey(), e.getValue());
            }
        }
        if (self) {
            o.put("phone", s(m, "phone"));
        }
        o.put("nickname", self ? s(m, "nickname") : shownName(viewer, id));
        o.put("avatar_url", s(m, "avatar"));
        o.put("dalingno", id);
        o.put("age", age(s(m, "birthday")));
        o.put("xingzuo", xingzuo(s(m, "birthday")));
        o.put("hometown_format", s(m, "hometown").isEmpty() ? "" : cityName(s(m, "hometown")));
        o.put("zhiye_format", s(m, "zhiye"));
        o.put("photos", photos(m));
        o.put("active", active(s(m, "seen")));
        Map<String, Object> v = viewer == null ? null : members.get(viewer);
        o.put("distance", self || v == null || !placed(v) ? "" : distanceText(away(new double[]{num(s(v, "lat")), num(s(v, "lng"))}, m)));
        o.put("is_friend", !self && viewer != null && isFriend(viewer, id) ? "1" : "0");
        int friendCount = 0, likedCount = 0;
        for (String k : friends.keySet()) {
            friendCount += k.startsWith(id + "|") ? 1 : 0;
        }
        for (Map.Entry<String, Boolean> e : swipes.entrySet()) {
            likedCount += e.getValue() && e.getKey().endsWith("|" + id) ? 1 : 0;
        }
        o.put("friends", String.valueOf(friendCount));
        o.put("likeds", String.valueOf(likedCount));
        List<Map<String, Object>> mySkills = new ArrayList<>(), ordered = new ArrayList<>();
        List<Map<String, Object>> given = new ArrayList<>(), received = new ArrayList<>();
        for (Map<String, Object> sk : skills.values()) {
            if (id.equals(sk.get("userid"))) {
                mySkills.add(0, skillBrief(sk));
                received.addAll(commentsOf(s(sk, "id")));
            }
            if (reserves.contains(id + "|" + sk.get("id"))) {
                ordered.add(0, skillBrief(sk));
            }
        }
        for (Map<String, Object> c : comments.values()) {
            if (id.equals(c.get("userid"))) {
                given.add(c);
            }
        }
        int myProps = 0, joined = 0;
        for (Map<String, Object> p : props.values()) {
            myProps += id.equals(p.get("userid")) ? 1 : 0;
            joined += slotOf(p, id) != null ? 1 : 0;
        }
        o.put("myskill", mySkills);
        o.put("myskill_order", ordered);
        o.put("my_fabu_skill", String.valueOf(mySkills.size()));
        o.put("my_fabu_requires", String.valueOf(myProps));
        o.put("part_tian_nums", String.valueOf(joined));
        o.put("send_skill_evas", String.valueOf(given.size()));
        o.put("get_skill_evas", String.valueOf(received.size()));
        o.put("skill_credit", averageScore(received));
        // the newest moment: the member's own, or for oneself also the friends'
        for (int i = moments.size() - 1; i >= 0; i--) {
            Map<String, Object> mo = moments.get(i);
            String by = s(mo, "userid");
            if (by.equals(id) || (self && isFriend(id, by))) {
                List<?> acce = (List<?>) mo.get("acce");
                o.put("newdynamic", map("id", mo.get("id"), "userid", by, "content", mo.get("content"),
                        "avatar", s(member(by), "avatar"), "thumbnail", acce.isEmpty() ? "" : acce.get(0)));
                break;
            }
        }
        return o;
    }

    // ------------------------------------------------------------ routes

    private void routes() {
        pub("v1/member/login", this::login);
        pub("v1/member/register", this::register);
        pub("v1/index/sendsms", this::sendSms);
        pub("v1/index/checksms", r -> {
            checkCode(r.need("phone"), null, r.need("code"), false);
            return null;
        });
        pub("v1/index/forgetpwd", this::forgetPassword);
        pub("v1/index/upload", this::upload);
        pub("v1/index/version", r -> {
            Map<String, Object> v = (Map<String, Object>) seed.get("app_version");
            String have = r.p.containsKey("version") ? r.get("version") : r.get("code");
            return num(have) >= num(s(v, "code")) ? null : v;
        });
        pub("v1/skilltype/type_list", r -> seed.get("categories"));
        pub("v1/Channel/index", r -> seed.get("channels"));
        pub("v1/index/unit", r -> seed.get("units"));
        pub("v1/requires/config_requires", r -> map("requires_label", seed.get("requires_labels")));
        pub("v1/index/config_list", r -> map("report_reason", seed.get("report_reasons"), "requires_label",
                seed.get("requires_labels"), "unit", seed.get("units"), "city", seed.get("hot_cities"),
                "bulletin", seed.get("bulletin")));
        pub("v1/index/h5url", r -> {
            Map<String, Object> links = new LinkedHashMap<>();
            for (Object k : (List<?>) seed.get("h5_keys")) {
                links.put((String) k, base + "h5/" + k);
            }
            return links;
        });

        opt("v1/skill/skill_list", this::skillList);
        opt("v1/skill/map_skill_list", r -> nearby(skills, r, null));
        opt("v1/skill/skill_like", r -> {
            List<Map<String, Object>> l = new ArrayList<>();
            for (Map<String, Object> sk : sorted(skills.values(), "1", null)) {
                if (!sk.get("userid").equals(r.user) && l.size() < PAGE_SIZE) {
                    l.add(skillCard(sk, null));
                }
            }
            return l;
        });
        opt("v1/skill/skill_details", r -> skillDetail(skill(r.need("id")), r.user, origin(r)));
        own("v1/skill/get_details", r -> skillDetail(mySkill(r), r.user, null));
        own("v1/skill/skill_add", this::publishSkill);
        own("v1/skill/skill_edit", r -> {
            fillSkill(mySkill(r), r);
            return map("id", r.get("id"));
        });
        own("v1/Contract/get_top", r -> {
            // the skill header of a private chat; the customer's booking opens the contract step
            Map<String, Object> sk = skill(r.need("skillid"));
            String customer = r.user.equals(sk.get("userid")) ? r.need("touserid") : r.user;
            List<?> acces = (List<?>) sk.get("acces");
            return map("id", sk.get("id"), "userid", sk.get("userid"), "title", sk.get("title"), "type", sk.get("type"),
                    "avatar", acces.isEmpty() ? s(member(s(sk, "userid")), "avatar") : acces.get(0), "price", sk.get("price"),
                    "contract_status", reserves.contains(customer + "|" + sk.get("id")) ? "0" : "-1", "record_id", "", "contract_id", "");
        });
        own("v1/favorites/add", this::favourite);
        own("v1/zans/add", this::like);

        opt("v1/requires/index", this::propositionList);
        opt("v1/requires/map_require_list", r -> nearby(props, r, r.p.containsKey("type") ? r.get("type") : null));
        opt("v1/requires/requires_detail", r -> propositionDetail(prop(r.need("id")), r.user, origin(r)));
        own("v1/requires/add_requires", this::publishProposition);
        own("v1/requires/change_requires", this::editProposition);
        own("v1/requires/kick_members", r -> {
            Map<String, Object> p = prop(r.need("id"));
            if (!r.user.equals(p.get("userid"))) {
                throw no("只有发布者可以踢人");
            }
            Map<String, Object> slot = slotOf(p, r.need("memberid"));
            if (slot == null) {
                throw no("该用户不在方案中");
            }
            slot.put("memberid", "0");
            return null;
        });
        own("v1/requires/leave_requires", r -> {
            Map<String, Object> slot = slotOf(prop(r.need("id")), r.user);
            if (slot == null) {
                throw no("你不在该方案中");
            }
            slot.put("memberid", "0");
            return null;
        });

        own("v1/member/memberinfo", r -> memberInfo(r.user, r.get("userid").isEmpty() ? r.user : r.get("userid")));
        own("v1/member/update", r -> {
            String field = r.need("field");
            if (LOCKED.contains(field) || !r.p.containsKey("value")) {
                throw no(LOCKED.contains(field) ? "不能修改 " + field : "缺少参数 value");
            }
            members.get(r.user).put(field, r.get("value"));
            return map("field", field, "value", r.get("value"));
        });
        own("v1/member/note_name", r -> {
            member(r.need("contentid"));
            remarks.put(r.user + "|" + r.get("contentid"), r.need("note_name"));
            return map("note_name", r.get("note_name"));
        });
        own("v1/member/huayihua", this::swipeCards);
        own("v1/friends/add", this::likeMember);
        own("v1/friends/add_shield", r -> {
            String to = r.need("touserid");
            member(to);
            String type = r.p.containsKey("typeid") ? r.get("typeid") : r.get("kind");
            if ("5".equals(type)) {
                swipes.put(r.user + "|" + to, false);
            } else {
                shields.add(r.user + "|" + to);
            }
            return new Reply(null, map("realauth", s(members.get(r.user), "authreal")), "");
        });
        own("v1/friends/del_friend", r -> {
            String to = r.need("touserid");
            if (!isFriend(r.user, to)) {
                throw no("你们还不是好友");
            }
            friends.remove(r.user + "|" + to);
            friends.remove(to + "|" + r.user);
            swipes.put(r.user + "|" + to, false);
            return null;
        });
        own("v1/friends/get_friends", r -> {
            List<Map<String, Object>> l = new ArrayList<>();
            for (Map.Entry<String, Long> e : friends.entrySet()) {
                String other = e.getKey().substring(e.getKey().indexOf('|') + 1);
                if (e.getKey().startsWith(r.user + "|") && !shields.contains(r.user + "|" + other)) {
                    l.add(map("id", other, "userid", other, "avatar", s(member(other), "avatar"),
                            "nickname", shownName(r.user, other), "pairdate", fmt("yyyy-MM-dd", e.getValue())));
                }
            }
            return l;
        });

        // The rc_token here is built locally from the user id and random hex. RongCloud issues
        // real tokens from its own server API, and its service would not accept this string for a
        // connection.
        own("v1/chat/get_rongyun_token", r -> map("rc_token", "rongtoken:" + r.user + ":" + hex(8)));
        own("v1/chat/add_chat_log", this::chatLog);
        own("v1/chat/get_mixchat_list", this::chatList);
        own("v1/chat/group_chat_members", r -> {
            Map<String, Object> p = prop(r.need("id"));
            List<Map<String, Object>> l = new ArrayList<>();
            for (String id : groupMembers(p)) {
                Map<String, Object> m = member(id);
                l.add(map("id", id, "nickname", shownName(r.user, id), "avatar_url", s(m, "avatar"), "avatar", s(m, "avatar"),
                        "isown", id.equals(p.get("userid")) ? "1" : "0", "requiresid", p.get("id")));
            }
            return l;
        });

        own("v1/circle/add", r -> {
            if (r.get("content").isEmpty() && r.get("acce").isEmpty()) {
                throw no("缺少参数 content");
            }
            String id = nextId();
            moments.add(map("id", id, "userid", r.user, "content", r.get("content"), "address", r.get("address"),
                    "acce", urls(r.get("acce")), "kind", r.get("kind"), "addtime", String.valueOf(now())));
            return map("id", id);
        });
        own("v1/report/add", r -> {
            String reason = seedTitle("report_reasons", r.need("typeid"));
            if (reason.isEmpty()) {
                throw no("举报原因不存在");
            }
            String id = nextId();
            reports.add(map("id", id, "userid", r.user, "contentid", r.need("contentid"), "typeid", r.get("typeid"),
                    "kind", r.get("kind"), "content", r.get("content"), "addtime", String.valueOf(now())));
            System.out.println("Report " + id + " by " + r.user + " on " + r.get("contentid") + " (kind " + r.get("kind") + "): " + reason);
            return map("id", id);
        });
        own("v1/index/add_address_book", r -> {
            List<?> list;
            try {
                list = gson.fromJson(r.need("contacts"), List.class);
            } catch (RuntimeException e) {
                list = null;
            }
            if (list == null) {
                throw no("contacts 应为 JSON 数组");
            }
            contacts.put(r.user, list);
            return map("count", String.valueOf(list.size()));
        });
    }

    // ------------------------------------------------------------ sign-in

    private Reply signedIn(String userId) {
        String token = hex(16);
        tokens.put(token, userId);
        dealt.remove(userId);
        return new Reply(map("token", token, "id", userId), null, "");
    }

    private Reply login(Req r) {
        String type = r.need("login_type");
        Map<String, Object> m;
        if ("1".equals(type)) {
            m = memberByKey("phone", r.need("username"));
            if (m == null || !hash(s(m, "salt"), r.need("password")).equals(m.get("password"))) {
                throw no("账号或密码错误");
            }
        } else if ("2".equals(type)) {
            m = memberByKey("phone", r.need("phone"));
            checkCode(r.get("phone"), "2", r.need("code"), true);
            if (m == null) {
                throw no("该手机号未注册");
            }
        } else {
            String key = "4".equals(type) ? "qqopenid" : "5".equals(type) ? "weixin_unionid" : "6".equals(type) ? "sinaopenid" : null;
            if (key == null) {
                throw no("不支持的登录方式");
            }
            m = memberByKey(key, r.need(key));
            if (m == null) {
                throw new Refusal(202, "账号未注册，请先注册");
            }
        }
        return signedIn(s(m, "id"));
    }

    private Reply register(Req r) {
        String type = r.need("register_type");
        String idKey = "4".equals(type) ? "qqopenid" : "5".equals(type) ? "weixin_unionid" : "6".equals(type) ? "sinaopenid" : null;
        if (idKey == null && !"2".equals(type)) {
            throw no("不支持的注册方式");
        }
        if (idKey == null) {
            r.need("phone");
            r.need("password");
        } else if (memberByKey(idKey, r.need(idKey)) != null) {
            throw no("该账号已注册");
        }
        if (memberByKey("phone", r.get("phone")) != null) {
            throw no("该手机号已注册");
        }
        String id = String.valueOf(++memberSeq), salt = hex(8);
        Map<String, Object> m = map("id", id, "phone", r.get("phone"), "salt", salt,
                "password", r.get("password").isEmpty() ? "" : hash(salt, r.get("password")),
                "nickname", r.need("nickname"), "avatar", r.get("avatar"), "gender", r.get("gender"),
                "birthday", r.get("birthday"), "hometown", r.get("hometown"), "ident", "0", "yajin", "0",
                "authreal", "0", "addtime", String.valueOf(now()), "seen", String.valueOf(now()));
        if (idKey != null) {
            m.put(idKey, r.get(idKey));
        }
        for (String f : TEXT_FIELDS) {
            m.put(f, "");
        }
        for (String f : SCORES) {
            m.put(f, "5");
        }
        members.put(id, m);
        return signedIn(id);
    }

    private Object sendSms(Req r) {
        String phone = r.need("phone"), purpose = r.need("sms_type");
        if (!phone.matches("\\d{11}")) {
            throw no("手机号格式不正确");
        }
        boolean known = memberByKey("phone", phone) != null;
        if ("1".equals(purpose) && known) {
            throw no("该手机号已注册");
        }
        if ("2".equals(purpose) && !known) {
            throw no("该手机号未注册");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone + "|" + purpose, new String[]{code, String.valueOf(now() + SMS_TTL)});
        String name = "1".equals(purpose) ? "register" : "2".equals(purpose) ? "login" : "type " + purpose;
        System.out.println("SMS code for " + phone + " (" + name + "): " + code);
        return null;
    }

    /** purpose null accepts a live code of any purpose (checksms and forgetpwd name none). */
    private void checkCode(String phone, String purpose, String code, boolean use) {
        for (Map.Entry<String, String[]> e : smsCodes.entrySet()) {
            String[] parts = e.getKey().split("\\|");
            if (parts[0].equals(phone) && (purpose == null || parts[1].equals(purpose))
                    && e.getValue()[0].equals(code) && num(e.getValue()[1]) >= now()) {
                if (use) {
                    smsCodes.remove(e.getKey());
                }
                return;
            }
        }
        throw no("验证码错误或已过期");
    }

    private Reply forgetPassword(Req r) {
        Map<String, Object> m = memberByKey("phone", r.need("phone"));
        String password = r.need("password");
        checkCode(r.get("phone"), null, r.need("code"), true);
        if (m == null) {
            throw no("该手机号未注册");
        }
        m.put("password", hash(s(m, "salt"), password));
        return new Reply(null, null, "密码修改成功");
    }

    private Object upload(Req r) {
        if (r.file == null) {
            throw no("缺少参数 Filedata");
        }
        String ext = r.fileName.contains(".") ? r.fileName.substring(r.fileName.lastIndexOf('.')).replaceAll("[^.A-Za-z0-9]", "") : "";
        String name = hex(12) + ext;
        try {
            Files.write(files.resolve(name), r.file);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return map("fileurl", base + "files/" + name);
    }

    // ------------------------------------------------------------ skills

    private Map<String, Object> skill(String id) {
        Map<String, Object> sk = skills.get(id);
        if (sk == null) {
            throw no("技能不存在");
        }
        return sk;
    }

    private Map<String, Object> mySkill(Req r) {
        Map<String, Object> sk = skill(r.need("id"));
        if (!r.user.equals(sk.get("userid"))) {
            throw no("只能编辑自己的技能");
        }
        return sk;
    }

    private void fillSkill(Map<String, Object> sk, Req r) {
        for (String k : new String[]{"title", "type", "price", "unit", "serve_type"}) {
            sk.put(k, r.need(k));
        }
        for (String k : new String[]{"content", "address", "city", "lat", "lng"}) {
            sk.put(k, r.get(k));
        }
        sk.put("serve_area", "1".equals(r.get("type")) ? r.get("serve_area") : "");
        sk.put("acces", urls(r.get("acces")));
    }

    private Object publishSkill(Req r) {
        Map<String, Object> sk = map("id", nextId(), "userid", r.user, "addtime", String.valueOf(now()));
        fillSkill(sk, r);
        skills.put(s(sk, "id"), sk);
        return map("id", sk.get("id"));
    }

    private int popularity(Map<String, Object> row, String typeid) {
        int n = 0;
        for (String f : favs) {
            n += f.endsWith("|" + typeid + "|" + row.get("id")) ? 1 : 0;
        }
        if ("2".equals(typeid)) {
            for (String x : reserves) {
                n += x.endsWith("|" + row.get("id")) ? 1 : 0;
            }
            n += commentsOf(s(row, "id")).size();
        } else {
            n += groupMembers(row).size();
        }
        return n;
    }

    /** Orders of the skill screens: 1 smart, 2 nearest, 3 cheapest, 4 dearest, 5 newest, 6 most booked, 7 best rated. */
    private List<Map<String, Object>> sorted(Collection<Map<String, Object>> rows, String order, double[] from) {
        List<Map<String, Object>> l = new ArrayList<>(rows);
        Comparator<Map<String, Object>> newest = Comparator.comparingInt(m -> -Integer.parseInt(s(m, "id")));
        Comparator<Map<String, Object>> c;
        switch (order) {
            case "2":
                c = Comparator.comparingDouble(m -> away(from, m));
                break;
            case "3":
                c = Comparator.comparingDouble(m -> num(s(m, "price")));
                break;
            case "4":
                c = Comparator.comparingDouble(m -> -num(s(m, "price")));
                break;
            case "5":
                c = newest;
                break;
            case "6":
                c = Comparator.comparingInt(m -> {
                    int n = 0;
                    for (String x : reserves) {
                        n += x.endsWith("|" + m.get("id")) ? 1 : 0;
                    }
                    return -n;
                });
                break;
            case "7":
                c = Comparator.comparingDouble(m -> -num(averageScore(commentsOf(s(m, "id")))));
                break;
            default:
                c = Comparator.comparingInt(m -> -popularity(m, "2"));
        }
        l.sort(c.thenComparing(newest));
        return l;
    }

    private Object skillList(Req r) {
        double[] from = origin(r);
        String keywords = r.get("keywords").toLowerCase(Locale.ROOT), city = r.get("city"), type = r.get("serve_type");
        List<Map<String, Object>> hits = new ArrayList<>();
        for (Map<String, Object> sk : skills.values()) {
            String text = (s(sk, "title") + " " + s(sk, "content") + " " + serveName(s(sk, "serve_type"))).toLowerCase(Locale.ROOT);
            double price = num(s(sk, "price"));
            if ((city.isEmpty() || sameCity(s(sk, "city"), city) || sameCity(s(sk, "serve_area"), city))
                    && (keywords.isEmpty() || text.contains(keywords))
                    && (type.isEmpty() || type.equals(sk.get("serve_type")))
                    && (r.get("start_range").isEmpty() || price >= num(r.get("start_range")))
                    && (r.get("end_range").isEmpty() || price <= num(r.get("end_range")))) {
                hits.add(sk);
            }
        }
        String order = "1".equals(r.get("is_rec")) ? "1" : r.get("order").isEmpty() && from != null ? "2" : r.get("order");
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> sk : page(sorted(hits, order, from), r)) {
            out.add(skillCard(sk, from));
        }
        return out;
    }

    /** Rows with a place within "destance" metres of the lat/lng sent, for the map screens. */
    private Object nearby(Map<String, Map<String, Object>> table, Req r, String type) {
        double lat = num(r.need("lat")), lng = num(r.need("lng"));
        double radius = r.get("destance").isEmpty() ? 30000 : num(r.get("destance"));
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> row : table.values()) {
            if (placed(row) && metres(lat, lng, num(s(row, "lat")), num(s(row, "lng"))) <= radius
                    && (type == null || type.equals(row.get("type")))) {
                l.add(map("id", row.get("id"), "title", row.get("title"), "lat", row.get("lat"), "lng", row.get("lng"),
                        "avatar", s(member(s(row, "userid")), "avatar")));
            }
        }
        return l;
    }

    private Map<String, Object> skillCard(Map<String, Object> sk, double[] from) {
        Map<String, Object> u = member(s(sk, "userid"));
        String area = s(sk, "serve_area").isEmpty() ? s(sk, "city") : s(sk, "serve_area");
        return map("id", sk.get("id"), "userid", sk.get("userid"), "title", sk.get("title"), "content", sk.get("content"),
                "price", sk.get("price"), "type", sk.get("type"), "lat", sk.get("lat"), "lng", sk.get("lng"),
                "Unitname", seedTitle("units", s(sk, "unit")), "Servename", serveName(s(sk, "serve_type")),
                "Cityname", "2".equals(sk.get("type")) ? seedTitle("serve_ways", "2") : cityName(area),
                "avatar", s(u, "avatar"), "nickname", s(u, "nickname"), "gender", s(u, "gender"),
                "authreal", s(u, "authreal"), "ident", s(u, "ident"), "yajin", s(u, "yajin"),
                "acce", thumbs(sk.get("acces")), "juli", distanceText(away(from, sk)));
    }

    private Map<String, Object> skillDetail(Map<String, Object> sk, String viewer, double[] from) {
        Map<String, Object> o = skillCard(sk, from);
        String id = s(sk, "id");
        List<Map<String, Object>> all = commentsOf(id), shown = new ArrayList<>();
        for (int i = all.size() - 1; i >= 0 && shown.size() < 5; i--) {
            Map<String, Object> c = all.get(i);
            Map<String, Object> u = member(s(c, "userid"));
            int likes = 0;
            for (String z : zans) {
                likes += z.endsWith("|" + c.get("id")) ? 1 : 0;
            }
            shown.add(map("id", c.get("id"), "userid", c.get("userid"), "avatar", s(u, "avatar"),
                    "nickname", s(u, "nickname"), "addtime", fmt("yyyy-MM-dd HH:mm", (long) num(s(c, "addtime"))),
                    "score", c.get("score"), "content", c.get("content"), "zans", String.valueOf(likes),
                    "is_zans", zans.contains(viewer + "|" + c.get("id")) ? "1" : "0", "images", thumbs(c.get("images")), "reply", null));
        }
        String fav = favs.contains(viewer + "|2|" + id) ? "1" : "0";
        o.putAll(map("Acce", o.get("acce"), "minute", averageScore(all), "Typename", seedTitle("serve_ways", s(sk, "type")),
                "evas_nums", String.valueOf(all.size()), "evaluate", shown, "is_favs", fav, "is_fav", fav,
                "is_reserve", reserves.contains(viewer + "|" + id) ? "1" : "0", "unit", sk.get("unit"),
                "serve_type", sk.get("serve_type"), "serve_area", sk.get("serve_area"), "city", sk.get("city"),
                "address", sk.get("address"), "addtime", sk.get("addtime")));
        return o;
    }

    private Object favourite(Req r) {
        String typeid = r.need("typeid"), id = r.need("contentid");
        if ("1".equals(typeid)) {
            prop(id);
        } else if ("2".equals(typeid)) {
            skill(id);
        } else {
            throw no("不支持的收藏类型");
        }
        String key = r.user + "|" + typeid + "|" + id;
        if (!favs.remove(key)) {
            favs.add(key);
        }
        return map("is_favs", favs.contains(key) ? "1" : "0");
    }

    private Object like(Req r) {
        String id = r.need("contentid");
        if (!"1".equals(r.need("typeid")) || !comments.containsKey(id)) {
            throw no("评论不存在");
        }
        String key = r.user + "|" + id;
        if (!zans.remove(key)) {
            zans.add(key);
        }
        int likes = 0;
        for (String z : zans) {
            likes += z.endsWith("|" + id) ? 1 : 0;
        }
        return map("is_zans", zans.contains(key) ? "1" : "0", "zans", String.valueOf(likes));
    }

    // ------------------------------------------------------------ propositions

    private Map<String, Object> prop(String id) {
        Map<String, Object> p = props.get(id);
        if (p == null) {
            throw no("方案不存在");
        }
        return p;
    }

    private static List<Map<String, Object>> slots(Map<String, Object> p) {
        return (List<Map<String, Object>>) p.get("helper");
    }

    private static Map<String, Object> slotOf(Map<String, Object> p, String userId) {
        for (Map<String, Object> slot : slots(p)) {
            if (userId.equals(slot.get("memberid"))) {
                return slot;
            }
        }
        return null;
    }

    /** A proposition's IM group: its publisher and the helpers who took a slot. */
    private static List<String> groupMembers(Map<String, Object> p) {
        List<String> l = new ArrayList<>();
        l.add(s(p, "userid"));
        for (Map<String, Object> slot : slots(p)) {
            if (!"0".equals(slot.get("memberid")) && !l.contains(s(slot, "memberid"))) {
                l.add(s(slot, "memberid"));
            }
        }
        return l;
    }

    private void fillProposition(Map<String, Object> p, Req r) {
        p.put("title", r.need("title"));
        p.put("type", r.need("type"));
        p.put("endtime", r.need("endtime"));
        for (String k : new String[]{"content", "price", "address", "lat", "lng", "city"}) {
            p.put(k, r.get(k));
        }
        p.put("acces", urls(r.get("acces")));
    }

    private Object publishProposition(Req r) {
        Map<String, Object> p = map("id", nextId(), "userid", r.user, "addtime", String.valueOf(now()));
        fillProposition(p, r);
        List<Map<String, Object>> helpers = new ArrayList<>();
        for (String name : urls(r.get("helpers"))) {
            helpers.add(map("position", String.valueOf(helpers.size() + 1), "helpers_name", name, "memberid", "0"));
        }
        p.put("helper", helpers);
        props.put(s(p, "id"), p);
        return map("id", p.get("id"));
    }

    /** helpers comes as a JSON array of {position, helpers_name, nickname, memberid}; a member stays only if already in. */
    private Object editProposition(Req r) {
        Map<String, Object> p = prop(r.need("id"));
        if (!r.user.equals(p.get("userid"))) {
            throw no("只能编辑自己的方案");
        }
        List<Map<String, String>> given = null;
        try {
            given = gson.fromJson(r.get("helpers"), new TypeToken<List<Map<String, String>>>() {
            }.getType());
        } catch (RuntimeException e) {
            // plain comma-joined names, as the publish screen sends them
        }
        if (given == null) {
            given = new ArrayList<>();
            for (String name : urls(r.get("helpers"))) {
                given.add(Collections.singletonMap("helpers_name", name));
            }
        }
        fillProposition(p, r);
        List<Map<String, Object>> helpers = new ArrayList<>();
        int top = 0;
        for (Map<String, String> h : given) {
            top = Math.max(top, (int) num(h.get("position") == null ? "" : h.get("position")));
        }
        for (Map<String, String> h : given) {
            String who = h.get("memberid");
            String position = h.get("position") == null || h.get("position").isEmpty() ? String.valueOf(++top) : h.get("position");
            helpers.add(map("position", position, "helpers_name", h.get("helpers_name") == null ? "" : h.get("helpers_name"),
                    "memberid", who != null && slotOf(p, who) != null ? who : "0"));
        }
        p.put("helper", helpers);
        return map("id", p.get("id"));
    }

    private String daysLeft(Map<String, Object> p) {
        long left = (long) num(s(p, "endtime")) - now();
        return String.valueOf(left <= 0 ? 0 : (left + 86399) / 86400);
    }

    private Map<String, Object> propositionCard(Map<String, Object> p, double[] from) {
        Map<String, Object> u = member(s(p, "userid"));
        return map("id", p.get("id"), "userid", p.get("userid"), "avatar", s(u, "avatar"), "nickname", s(u, "nickname"),
                "juli", distanceText(away(from, p)), "title", p.get("title"), "content", p.get("content"),
                "price", p.get("price"), "endtime", daysLeft(p), "type", p.get("type"),
                "type_name", seedTitle("requires_labels", s(p, "type")), "lat", p.get("lat"), "lng", p.get("lng"));
    }

    private Object propositionList(Req r) {
        double[] from = origin(r);
        String city = r.get("city"), keywords = r.get("keywords").toLowerCase(Locale.ROOT);
        String type = r.get("type");
        List<Map<String, Object>> hits = new ArrayList<>();
        for (Map<String, Object> p : props.values()) {
            if ((city.isEmpty() || sameCity(s(p, "city"), city)) && (type.isEmpty() || type.equals(p.get("type")))
                    && (keywords.isEmpty() || (s(p, "title") + " " + s(p, "content")).toLowerCase(Locale.ROOT).contains(keywords))) {
                hits.add(p);
            }
        }
        // 1 smart (most joined and favoured), 2 nearest, 3 newest
        String order = r.get("order");
        Comparator<Map<String, Object>> newest = Comparator.comparingInt(m -> -Integer.parseInt(s(m, "id")));
        hits.sort("2".equals(order) ? Comparator.<Map<String, Object>>comparingDouble(m -> away(from, m)).thenComparing(newest)
                : "1".equals(order) ? Comparator.<Map<String, Object>>comparingInt(m -> -popularity(m, "1")).thenComparing(newest) : newest);
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> p : page(hits, r)) {
            out.add(propositionCard(p, from));
        }
        return out;
    }

    private Map<String, Object> propositionDetail(Map<String, Object> p, String viewer, double[] from) {
        Map<String, Object> o = propositionCard(p, from);
        Map<String, Object> u = member(s(p, "userid"));
        List<Map<String, Object>> helpers = new ArrayList<>();
        for (Map<String, Object> slot : slots(p)) {
            String who = s(slot, "memberid");
            helpers.add(map("position", slot.get("position"), "helpers_name", slot.get("helpers_name"), "memberid", who,
                    "nickname", "0".equals(who) ? "" : shownName(viewer, who)));
        }
        o.putAll(map("gender", s(u, "gender"), "ident", s(u, "ident"), "yajin", s(u, "yajin"), "authreal", s(u, "authreal"),
                "endtime_stamp", p.get("endtime"), "address", p.get("address"), "city", p.get("city"),
                "is_favs", favs.contains(viewer + "|1|" + p.get("id")) ? "1" : "0",
                "isjoin", viewer != null && slotOf(p, viewer) != null ? "1" : "0",
                "acces", thumbs(p.get("acces")), "helper", helpers, "addtime", p.get("addtime")));
        return o;
    }

    // ------------------------------------------------------------ swipe, friends, chat

    private Object swipeCards(Req r) {
        Set<String> given = dealt.computeIfAbsent(r.user, k -> new HashSet<>());
        List<Map<String, Object>> cards = new ArrayList<>();
        for (Map<String, Object> m : members.values()) {
            String id = s(m, "id");
            if (cards.size() < PAGE_SIZE && !id.equals(r.user) && !given.contains(id) && !swipes.containsKey(r.user + "|" + id)
                    && !shields.contains(r.user + "|" + id) && !shields.contains(id + "|" + r.user)) {
                given.add(id);
                List<Map<String, Object>> photos = photos(m);
                cards.add(map("id", id, "nickname", s(m, "nickname"),
                        "first_photo", photos.isEmpty() ? s(m, "avatar") : photos.get(0).get("thumbnail"),
                        "character", tags(s(m, "xingge_tag")), "interest", tags(s(m, "xingqu_tag")),
                        "photos_nums", String.valueOf(Math.max(photos.size(), s(m, "avatar").isEmpty() ? 0 : 1)),
                        "age", age(s(m, "birthday")), "gender", s(m, "gender"), "xingzuo", xingzuo(s(m, "birthday")),
                        "birthday", s(m, "birthday")));
            }
        }
        return cards;
    }

    /** A like; when the other already liked back, both become friends and the reply names the match. */
    private Reply likeMember(Req r) {
        String to = r.need("touserid");
        Map<String, Object> other = member(to);
        if (to.equals(r.user)) {
            throw no("不能喜欢自己");
        }
        swipes.put(r.user + "|" + to, true);
        Object match = null;
        if (Boolean.TRUE.equals(swipes.get(to + "|" + r.user)) && !isFriend(r.user, to)) {
            friends.put(r.user + "|" + to, now());
            friends.put(to + "|" + r.user, now());
            match = map("id", to, "nickname", s(other, "nickname"), "avatar_url", s(other, "avatar"));
        }
        return new Reply(match, map("realauth", s(members.get(r.user), "authreal")), "");
    }

    private Object chatLog(Req r) {
        String chatid = r.need("chatid"), kind = r.need("kind");
        Map<String, Object> entry = map("msg", r.get("msg"), "time", String.valueOf(now()), "skillid", r.get("skillid"));
        if ("1".equals(kind)) {
            member(chatid);
            chats.put(r.user + "|1|" + chatid, entry);
            chats.put(chatid + "|1|" + r.user, new LinkedHashMap<>(entry));
        } else {
            prop(chatid);
            chats.put("|2|" + chatid, entry);
        }
        return null;
    }

    private Object chatList(Req r) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> e : chats.entrySet()) {
            String other = e.getKey().substring(e.getKey().lastIndexOf('|') + 1);
            if (e.getKey().startsWith(r.user + "|1|") && !shields.contains(r.user + "|" + other) && members.containsKey(other)) {
                rows.add(map("id", other, "chatid", other, "avatar", s(member(other), "avatar"), "name", shownName(r.user, other),
                        "kind", "1", "owner", "", "updatetime", e.getValue().get("time"), "isTop", "0",
                        "skillid", e.getValue().get("skillid"), "requiresid", ""));
            }
        }
        for (Map<String, Object> p : props.values()) {
            List<String> group = groupMembers(p);
            Map<String, Object> log = chats.get("|2|" + p.get("id"));
            if (group.contains(r.user) && (group.size() > 1 || log != null)) {
                List<?> acces = (List<?>) p.get("acces");
                rows.add(map("id", p.get("id"), "chatid", p.get("id"),
                        "avatar", acces.isEmpty() ? s(member(s(p, "userid")), "avatar") : acces.get(0), "name", p.get("title"),
                        "kind", "2", "owner", p.get("userid"), "updatetime", log == null ? p.get("addtime") : log.get("time"),
                        "isTop", "0", "skillid", "", "requiresid", p.get("id")));
            }
        }
        rows.sort(Comparator.comparingDouble(m -> -num(s(m, "updatetime"))));
        for (Map<String, Object> m : rows) {
            m.put("updatetime", fmt("MM-dd HH:mm", (long) num(s(m, "updatetime"))));
        }
        return rows;
    }

    // ------------------------------------------------------------ pages and images

    /**
     * The page links of v1/index/h5url. Each is a plain page; five of them take a form POST
     * (signed in by the "token" query parameter): identity and deposit certification, booking a
     * skill, evaluating a skill, taking a helper slot of a proposition.
     */
    private String h5Page(String key, Req r, boolean post) {
        String user = tokens.get(r.get("token"));
        String note = "";
        if (post) {
            try {
                note = user == null ? "请先登录" : pageAction(key, user, r);
            } catch (Refusal e) {
                note = e.getMessage();
            }
        }
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(esc(key)).append("</title></head><body><h3>").append(esc(key)).append("</h3>");
        for (Map.Entry<String, String> e : r.p.entrySet()) {
            if (!e.getKey().equals("token")) {
                html.append("<div>").append(esc(e.getKey())).append(": ").append(esc(e.getValue())).append("</div>");
            }
        }
        if (key.equals("jineng_eva_list") && skills.containsKey(r.get("id"))) {
            for (Map<String, Object> c : commentsOf(r.get("id"))) {
                html.append("<p>").append(esc(s(member(s(c, "userid")), "nickname"))).append(" ")
                        .append(esc(s(c, "score"))).append(": ").append(esc(s(c, "content"))).append("</p>");
            }
        }
        html.append("<p>").append(esc(note)).append("</p>");
        if (Arrays.asList("geren_idcard_renzheng", "geren_yajin_renzheng", "yuyue_jineng", "jineng_eva_list", "yuyue_tian").contains(key)) {
            html.append("<form method=\"post\">");
            if (key.equals("jineng_eva_list")) {
                html.append("<input name=\"score\" value=\"5\"><input name=\"content\">");
            }
            html.append("<button type=\"submit\">提交</button></form>");
        }
        return html.append("</body></html>").toString();
    }

    private String pageAction(String key, String user, Req r) {
        Map<String, Object> me = members.get(user);
        switch (key) {
            case "geren_idcard_renzheng":
                me.put("ident", "1");
                return "实名认证已通过";
            case "geren_yajin_renzheng":
                me.put("yajin", "1");
                return "押金认证已通过";
            case "yuyue_jineng": {
                Map<String, Object> sk = skill(r.need("id"));
                if (user.equals(sk.get("userid"))) {
                    throw no("不能预约自己的技能");
                }
                reserves.add(user + "|" + sk.get("id"));
                return "预约成功";
            }
            case "jineng_eva_list": {
                Map<String, Object> sk = skill(r.need("id"));
                double score = num(r.need("score"));
                if (score < 0 || score > 5) {
                    throw no("评分应在0到5之间");
                }
                String id = nextId();
                comments.put(id, map("id", id, "skillid", sk.get("id"), "userid", user, "score", r.get("score"),
                        "content", r.get("content"), "images", urls(r.get("images")), "addtime", String.valueOf(now())));
                return "评价成功";
            }
            case "yuyue_tian": {
                Map<String, Object> p = prop(r.need("id"));
                if (user.equals(p.get("userid")) || slotOf(p, user) != null) {
                    throw no("你已在该方案中");
                }
                for (Map<String, Object> slot : slots(p)) {
                    if (r.need("position").equals(slot.get("position"))) {
                        if (!"0".equals(slot.get("memberid"))) {
                            throw no("该位置已有人");
                        }
                        slot.put("memberid", user);
                        return "加入成功";
                    }
                }
                throw no("该位置不存在");
            }
            default:
                return "";
        }
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** A 48x48 PNG of one colour, standing in for the seed's category and channel images. */
    private static byte[] png(int seedValue) throws IOException {
        int w = 48;
        byte[] raw = new byte[w * (1 + 3 * w)];
        for (int y = 0; y < w; y++) {
            for (int x = 0; x < w; x++) {
                int at = y * (1 + 3 * w) + 1 + 3 * x;
                raw[at] = (byte) (0x80 | (seedValue >> 16));
                raw[at + 1] = (byte) (0x80 | (seedValue >> 8));
                raw[at + 2] = (byte) (0x80 | seedValue);
            }
        }
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(idat)) {
            z.write(raw);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", new byte[]{0, 0, 0, (byte) w, 0, 0, 0, (byte) w, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", idat.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        int n = data.length;
        out.write(new byte[]{(byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n});
        out.write(t);
        out.write(data);
        long c = crc.getValue();
        out.write(new byte[]{(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c});
    }
}
