// Stands in for the app's backend server (not available): a small HTTP server on 127.0.0.1 that does
// the work for real with state it keeps in memory, starting from one JSON file (stubs/server-data.json).
package com.qqk.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Every call is {@code POST /api/<name>} with form parameters (the avatar upload sends the raw bytes
 * with its parameters in the query) and the headers {@code userId}/{@code token}; every answer is
 * {@code {"code":0,"msg":"ok","data":...}}, or a non-zero code with the message to show. Plain GETs
 * serve avatars, the protocol and consult pages and shared questions. SMS codes go to System.out.
 * Run alone: {@code java -cp gson.jar stubs/java/com/qqk/server/BackendServer.java [data.json]}
 * (port from -Dqqk.port, default 8360; data file from the argument or -Dqqk.data).
 */
public class BackendServer {

    static final int PAGE_SIZE = 10;
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer server;
    private final JsonObject seed;
    private final Random random = new Random();
    private final Map<String, JsonObject> questions = new LinkedHashMap<>();
    private final List<JsonObject> users = new ArrayList<>();
    private final Map<String, String> tokens = new HashMap<>();                 // token -> userId
    private final Map<String, String[]> codes = new HashMap<>();                // phone -> {code, expiry millis}
    private final Map<String, Long> verified = new HashMap<>();                 // phone -> expiry of a checked code
    private final Map<String, Map<String, String>> answers = new HashMap<>();   // userId -> questionId -> latest answer
    private final Map<String, Set<String>> collects = new HashMap<>();
    private final List<JsonObject> history = new ArrayList<>();
    private final Map<String, List<JsonObject>> orders = new HashMap<>();
    private final Map<String, List<JsonObject>> products = new HashMap<>();
    private final Map<String, byte[]> avatars = new HashMap<>();
    private final List<String> events = new ArrayList<>();
    private int nextUserId = 10001;
    private int avatarVersion = 0;
    private boolean stopped = false;

    /** A failure answer: the code and message go to the app's failure callback. */
    static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    public static void main(String[] args) throws IOException {
        BackendServer s = start(Integer.getInteger("qqk.port", 8360), args.length > 0 ? args[0] : System.getProperty("qqk.data"));
        System.out.println("[server] listening on http://127.0.0.1:" + s.port() + "/");
    }

    /**
     * Starts a server on 127.0.0.1 (port 0: a free port) with the starting data of dataFile (null or
     * empty: stubs/server-data.json).
     */
    public static BackendServer start(int port, String dataFile) throws IOException {
        File file = new File(dataFile == null || dataFile.isEmpty() ? "stubs/server-data.json" : dataFile);
        return new BackendServer(port, JsonParser.parseString(
                new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject());
    }

    private BackendServer(int port, JsonObject seed) throws IOException {
        this.seed = seed;
        for (JsonElement q : seed.getAsJsonArray("questions")) {
            questions.put(str(q.getAsJsonObject(), "id"), q.getAsJsonObject());
        }
        for (JsonElement u : seed.getAsJsonArray("users")) {
            JsonObject user = u.getAsJsonObject();
            nextUserId = Math.max(nextUserId, Integer.parseInt(str(user, "userId")) + 1);
            addUser(user);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                e.printStackTrace();
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Stops serving (again is fine). */
    public void stop() {
        if (!stopped) server.stop(0);
        stopped = true;
    }

    /** The last SMS code sent to phone (what the log shows), for tests. */
    public String lastCode(String phone) {
        return codes.containsKey(phone) ? codes.get(phone)[0] : null;
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
        byte[] body = ex.getRequestBody().readAllBytes();
        if (path.startsWith("/api/")) {
            Map<String, String> params = parse(ex.getRequestURI().getRawQuery());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                params.putAll(parse(new String(body, StandardCharsets.UTF_8)));
            }
            String userId = tokens.get(ex.getRequestHeaders().getFirst("token"));
            Map<String, Object> envelope = new LinkedHashMap<>();
            try {
                Object data = api(path.substring(5), params, body, userId, base);
                envelope.put("code", 0);
                envelope.put("msg", "ok");
                envelope.put("data", data);
            } catch (Fail f) {
                envelope.put("code", f.code);
                envelope.put("msg", f.getMessage());
                envelope.put("data", null);
            }
            send(ex, 200, "application/json; charset=utf-8", GSON.toJson(envelope).getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/avatar/") && avatars.containsKey(path.substring(8))) {
            byte[] image = avatars.get(path.substring(8));
            send(ex, 200, image.length > 1 && image[1] == 'P' ? "image/png" : "image/jpeg", image);
        } else if (path.equals("/protocol.html")) {
            page(ex, "用户协议", str(seed, "protocol"));
        } else if (path.equals("/consult.html")) {
            String query = ex.getRequestURI().getQuery();
            page(ex, "在线客服", "您好" + (query == null ? "" : "，" + parse(ex.getRequestURI().getRawQuery()).get("username"))
                    + "，请留言，客服会尽快回复。");
        } else if (path.startsWith("/share/") && questions.containsKey(path.split("/")[2])) {
            JsonObject q = questions.get(path.split("/")[2]);
            page(ex, "求助", str(q, "title") + "<br>" + String.join("<br>", strings(q.getAsJsonArray("options"))));
        } else {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void page(HttpExchange ex, String title, String text) throws IOException {
        String html = "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title
                + "</h3><p>" + text + "</p></body></html>";
        send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> map = new HashMap<>();
        if (form == null || form.isEmpty()) return map;
        for (String pair : form.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                map.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    // ---- the calls ----

    private Object api(String name, Map<String, String> p, byte[] body, String userId, String base) {
        switch (name) {
            case "sendVerifyCode": {
                String phone = p.getOrDefault("phone", "");
                if (!phone.matches("1\\d{10}")) throw new Fail(1, "手机号格式不正确");
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(phone, new String[]{code, String.valueOf(System.currentTimeMillis() + 5 * 60_000)});
                System.out.println("[sms] " + phone + " verify code " + code);
                return null;
            }
            case "checkVerifyCode": {
                String phone = p.getOrDefault("phone", "");
                String[] code = codes.get(phone);
                if (code == null || !code[0].equals(p.get("code")) || Long.parseLong(code[1]) < System.currentTimeMillis()) {
                    throw new Fail(1, "验证码错误");
                }
                codes.remove(phone);
                verified.put(phone, System.currentTimeMillis() + 30 * 60_000);
                return null;
            }
            case "register": return register(p);
            case "login": {
                JsonObject user = userByPhone(p.getOrDefault("phone", ""));
                if (user == null) throw new Fail(1, "该手机号未注册");
                if (!str(user, "password").equals(p.get("password"))) throw new Fail(1, "密码错误");
                return account(user, newToken(user));
            }
            case "resetPassword": {
                String phone = p.getOrDefault("phone", "");
                JsonObject user = userByPhone(phone);
                if (user == null) throw new Fail(1, "该手机号未注册");
                checkVerified(phone);
                user.addProperty("password", checkPassword(p.get("password")));
                return null;
            }
            case "publicInfo": return map("protocolUrl", base + "protocol.html", "url", base + "consult.html");
            case "examCategories": return seed.getAsJsonArray("categories");
            case "examList": return page(seed.getAsJsonArray("exams").asList(), p);
            case "parseAd": return seed.get("ad");
            case "shareUrl": return base + "share";
            default: break;
        }
        JsonObject user = userById(userId);
        if (user == null) throw new Fail(401, "请先登录");
        switch (name) {
            case "logEvent": {
                String line = now("yyyy-MM-dd HH:mm:ss") + " " + userId + " " + p.get("event");
                events.add(line);
                System.out.println("[event] " + line);
                return null;
            }
            case "userInfo": return account(user, "");
            case "uploadAvatar": {
                if (body.length == 0) throw new Fail(1, "图片为空");
                avatars.put(userId, body);
                return map("avatarUrl", base + "avatar/" + userId + "?v=" + (++avatarVersion), "userId", userId);
            }
            case "updateAvatar": {
                if (!avatars.containsKey(userId)) throw new Fail(1, "请先上传头像");
                user.addProperty("avatarUrl", base + "avatar/" + userId + "?v=" + avatarVersion);
                return null;
            }
            case "updateProfile": return updateProfile(user, p.getOrDefault("field", ""), p.getOrDefault("value", ""));
            case "totalInfo": {
                List<JsonObject> records = records(userId);
                Set<String> days = new LinkedHashSet<>();
                int count = 0, right = 0;
                for (JsonObject r : records) {
                    days.add(str(r, "time").substring(0, 10));
                    for (Map.Entry<String, JsonElement> a : r.getAsJsonObject("answers").entrySet()) {
                        count++;
                        if (isRight(a.getKey(), a.getValue().getAsString())) right++;
                    }
                }
                return map("dayCount", "" + days.size(), "questionCount", "" + count, "sunbeamCount", "" + right);
            }
            case "chapters": {
                JsonArray tree = seed.getAsJsonObject("trees").getAsJsonArray(p.getOrDefault("type", "1"));
                if (tree == null) throw new Fail(1, "暂无该类章节");
                return nodes(tree, userId, false, "", "", 0);
            }
            case "errorBook": return nodes(seed.getAsJsonObject("trees").getAsJsonArray("1"), userId, true, "", "", 0);
            case "questions": return questionsFor(p.getOrDefault("id", ""), userId, false);
            case "fastQuestions": {
                List<Object> list = new ArrayList<>();
                for (String id : questions.keySet()) {
                    if (list.size() < 5 && !isRight(id, answers(userId).get(id))) list.add(question(id, userId, null));
                }
                return list;
            }
            case "paper": return map("questions", questionsFor(p.getOrDefault("id", ""), userId, true));
            case "submitAnswers": return submit(user, p);
            case "historyRecords": {
                List<Object> list = new ArrayList<>();
                for (JsonObject r : records(userId)) list.add(map("id", str(r, "id"), "title", str(r, "title"), "time", str(r, "time")));
                Collections.reverse(list);
                return list;
            }
            case "collect":
            case "uncollect": {
                String id = p.getOrDefault("id", "");
                if (!questions.containsKey(id)) throw new Fail(1, "题目不存在");
                if (name.equals("collect")) collects(userId).add(id); else collects(userId).remove(id);
                return null;
            }
            case "vipInfo": return vipInfo(userId, p.getOrDefault("courseId", ""));
            case "examReport": return examReport(userId, p.getOrDefault("id", ""));
            case "orders": return page(orders.get(userId), p);
            case "pay": return pay(user, p.getOrDefault("orderId", ""), p.getOrDefault("payType", ""), base);
            case "myCourses": return products.get(userId);
            case "packages": return packages(userId, p.getOrDefault("productId", ""), p.getOrDefault("payTime", ""));
            default: throw new Fail(404, "未知接口 " + name);
        }
    }

    // ---- users ----

    private Object register(Map<String, String> p) {
        String phone = p.getOrDefault("phone", "");
        if (!phone.matches("1\\d{10}")) throw new Fail(1, "手机号格式不正确");
        if (userByPhone(phone) != null) throw new Fail(1, "该手机号已注册");
        checkVerified(phone);
        String nickName = p.getOrDefault("nickName", "").trim();
        if (nickName.isEmpty()) throw new Fail(1, "昵称不能为空");
        JsonObject user = new JsonObject();
        user.addProperty("userId", String.valueOf(nextUserId++));
        user.addProperty("phone", phone);
        user.addProperty("password", checkPassword(p.get("password")));
        user.addProperty("nickName", nickName);
        user.addProperty("channel", p.getOrDefault("channel", ""));
        user.addProperty("appType", p.getOrDefault("appType", ""));
        user.addProperty("inviteCode", p.getOrDefault("inviteCode", ""));
        user.addProperty("registerTime", String.valueOf(System.currentTimeMillis() / 1000));
        addUser(user);
        return account(user, newToken(user));
    }

    /** Adds a user and gives it the starting orders and products every account gets. */
    private void addUser(JsonObject user) {
        users.add(user);
        String userId = str(user, "userId");
        long registered = user.has("registerTime") ? user.get("registerTime").getAsLong() : System.currentTimeMillis() / 1000;
        List<JsonObject> list = new ArrayList<>();
        JsonArray templates = seed.getAsJsonArray("orders");
        for (int i = 0; i < templates.size(); i++) {
            JsonObject order = templates.get(i).getAsJsonObject().deepCopy();
            long time = registered - order.get("daysAgo").getAsLong() * 86400;
            order.remove("daysAgo");
            order.addProperty("orderId", userId + String.format("%02d", i + 1));
            order.addProperty("orderTime", date(time, "yyyy-MM-dd HH:mm"));
            order.addProperty("payTime", date(time + 86400, "yyyy-MM-dd HH:mm"));
            list.add(order);
        }
        orders.put(userId, list);
        List<JsonObject> bought = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("products")) {
            JsonObject product = e.getAsJsonObject();
            bought.add(obj(map("productId", str(product, "productId"), "title", str(product, "title"),
                    "payUpdateTime", String.valueOf(registered))));
        }
        products.put(userId, bought);
    }

    private Map<String, Object> account(JsonObject user, String token) {
        Map<String, Object> m = map("userId", str(user, "userId"), "token", token, "userName", str(user, "phone"),
                "avatarUrl", str(user, "avatarUrl"), "diamondCount", user.has("diamondCount") ? str(user, "diamondCount") : "0",
                "additionalProfile", str(user, "additionalProfile"), "examGoalName", categoryName(str(user, "examGoal")));
        for (String field : new String[]{"nickName", "doctorType", "doctorTypeName", "gender", "birthday", "job",
                "education", "major", "graduateYear", "examGoal"}) {
            m.put(field, str(user, field));
        }
        return m;
    }

    private Object updateProfile(JsonObject user, String field, String value) {
        switch (field) {
            case "nickName":
                if (value.trim().isEmpty()) throw new Fail(1, "昵称不能为空");
                if (value.trim().length() > 30) throw new Fail(1, "昵称不能超过30个字符");
                break;
            case "major":
                if (value.trim().isEmpty()) throw new Fail(1, "专业不能为空");
                if (value.trim().length() > 60) throw new Fail(1, "专业不能超过60个字符");
                break;
            case "birthday":
                if (!value.matches("-?\\d+") || Long.parseLong(value) > System.currentTimeMillis() / 1000) {
                    throw new Fail(1, "出生日期不得超过当前时间");
                }
                break;
            case "examGoal":
                if (categoryName(value).isEmpty()) throw new Fail(1, "考试类别不存在");
                break;
            case "gender": case "job": case "education": case "graduateYear":
                break;
            default:
                throw new Fail(1, "无法修改 " + field);
        }
        user.addProperty(field, value);
        return null;
    }

    private String newToken(JsonObject user) {
        String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        tokens.put(token, str(user, "userId"));
        return token;
    }

    private void checkVerified(String phone) {
        Long until = verified.get(phone);
        if (until == null || until < System.currentTimeMillis()) throw new Fail(1, "请先验证手机号");
        verified.remove(phone);
    }

    private static String checkPassword(String password) {
        if (password == null || password.length() < 6 || password.length() > 20) throw new Fail(1, "密码需为6-20个字符");
        return password;
    }

    private JsonObject userByPhone(String phone) {
        for (JsonObject u : users) if (str(u, "phone").equals(phone)) return u;
        return null;
    }

    private JsonObject userById(String userId) {
        for (JsonObject u : users) if (str(u, "userId").equals(userId)) return u;
        return null;
    }

    private String categoryName(String id) {
        for (JsonElement c : seed.getAsJsonArray("categories")) {
            if (str(c.getAsJsonObject(), "id").equals(id)) return str(c.getAsJsonObject(), "name");
        }
        return "";
    }

    // ---- questions, trees, history ----

    private Map<String, String> answers(String userId) {
        return answers.computeIfAbsent(userId, k -> new HashMap<>());
    }

    private Set<String> collects(String userId) {
        return collects.computeIfAbsent(userId, k -> new LinkedHashSet<>());
    }

    private boolean isRight(String questionId, String answer) {
        return answer != null && questions.containsKey(questionId) && str(questions.get(questionId), "rightAnswer").equals(answer);
    }

    /** A question as the app reads it; answer, when given, is the user's answer shown with it. */
    private Map<String, Object> question(String id, String userId, String answer) {
        JsonObject q = questions.get(id);
        Map<String, Object> m = map("id", id, "title", str(q, "title"), "options", q.get("options"),
                "rightAnswer", str(q, "rightAnswer"), "parse", str(q, "parse"), "isCollected", collects(userId).contains(id));
        if (answer != null) {
            m.put("answered", true);
            m.put("answer", map("questionId", id, "answer", answer));
        }
        return m;
    }

    /**
     * The questions of a chapter node, a VIP paper or a history record. withAnswers adds the user's
     * answers (a record's own, else the latest) and keeps only the answered questions of a chapter;
     * a history record always carries its answers.
     */
    private List<Object> questionsFor(String id, String userId, boolean withAnswers) {
        List<Object> list = new ArrayList<>();
        for (JsonObject r : records(userId)) {
            if (str(r, "id").equals(id)) {
                for (Map.Entry<String, JsonElement> a : r.getAsJsonObject("answers").entrySet()) {
                    list.add(question(a.getKey(), userId, a.getValue().getAsString()));
                }
                return list;
            }
        }
        boolean answeredOnly = withAnswers && find(seed.getAsJsonArray("papers"), id) == null;
        for (String q : questionIds(id)) {
            String answer = withAnswers ? answers(userId).get(q) : null;
            if (answer != null || !answeredOnly) list.add(question(q, userId, answer));
        }
        return list;
    }

    /** The question ids of a tree node (with its children) or of a paper; none for an unknown id. */
    private List<String> questionIds(String id) {
        JsonObject paper = find(seed.getAsJsonArray("papers"), id);
        if (paper != null) return strings(paper.getAsJsonArray("questions"));
        for (Map.Entry<String, JsonElement> tree : seed.getAsJsonObject("trees").entrySet()) {
            JsonObject node = find(tree.getValue().getAsJsonArray(), id);
            if (node != null) return questionIds(node);
        }
        return new ArrayList<>();
    }

    private static List<String> questionIds(JsonObject node) {
        List<String> ids = node.has("questions") ? strings(node.getAsJsonArray("questions")) : new ArrayList<>();
        if (node.has("children")) {
            for (JsonElement child : node.getAsJsonArray("children")) ids.addAll(questionIds(child.getAsJsonObject()));
        }
        return ids;
    }

    /** Finds the node with this id in a list of nodes and their children. */
    private static JsonObject find(JsonArray nodes, String id) {
        for (JsonElement e : nodes) {
            JsonObject node = e.getAsJsonObject();
            if (str(node, "id").equals(id)) return node;
            if (node.has("children")) {
                JsonObject found = find(node.getAsJsonArray("children"), id);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A chapter tree with each node's counts computed from the user's latest answers and collects. */
    private List<Object> nodes(JsonArray nodes, String userId, boolean errorsOnly, String parentId, String lastSectionId, int level) {
        List<Object> list = new ArrayList<>();
        for (JsonElement e : nodes) {
            JsonObject node = e.getAsJsonObject();
            int total = 0, done = 0, error = 0, collected = 0, hot = 0;
            for (String q : questionIds(node)) {
                String answer = answers(userId).get(q);
                total++;
                if (answer != null) done++;
                if (answer != null && !isRight(q, answer)) error++;
                if (collects(userId).contains(q)) collected++;
                if (questions.get(q).has("hot")) hot++;
            }
            if (errorsOnly && error == 0) continue;
            JsonArray children = node.getAsJsonArray("children");
            String last = level == 0 && children != null ? str(children.get(children.size() - 1).getAsJsonObject(), "id") : lastSectionId;
            Map<String, Object> m = map("id", str(node, "id"), "title", str(node, "title"), "level", "" + level,
                    "questionCount", "" + total, "hskNum", "" + total, "totalCount", "" + total,
                    "isNum", "" + done, "doneCount", "" + done, "isFirstNum", "" + hot, "typedTotalCount", "" + hot,
                    "errorNum", "" + error, "errorCount", "" + error, "collectNum", "" + collected, "collectCount", "" + collected,
                    "sectionId", level == 1 ? str(node, "id") : parentId, "lastSectionId", last);
            if (children != null) m.put("children", nodes(children, userId, errorsOnly, str(node, "id"), last, level + 1));
            list.add(m);
        }
        return list;
    }

    private List<JsonObject> records(String userId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject r : history) if (str(r, "userId").equals(userId)) list.add(r);
        return list;
    }

    /** Keeps submitted answers as a history record and as the user's latest answers. */
    private Object submit(JsonObject user, Map<String, String> p) {
        String userId = str(user, "userId");
        String id = p.getOrDefault("id", "");
        JsonObject given = new JsonObject();
        for (JsonElement e : JsonParser.parseString(p.getOrDefault("answers", "[]")).getAsJsonArray()) {
            String q = str(e.getAsJsonObject(), "questionId");
            String answer = str(e.getAsJsonObject(), "answer");
            if (!questions.containsKey(q) || answer.isEmpty()) continue;
            given.addProperty(q, answer);
            answers(userId).put(q, answer);
        }
        if (given.size() == 0) throw new Fail(1, "没有可提交的答案");
        JsonObject paper = find(seed.getAsJsonArray("papers"), id);
        JsonObject node = null;
        for (Map.Entry<String, JsonElement> tree : seed.getAsJsonObject("trees").entrySet()) {
            if (node == null) node = find(tree.getValue().getAsJsonArray(), id);
        }
        String title = paper != null ? str(paper, "title") : node != null ? str(node, "title") : "快速练习";
        JsonObject record = obj(map("id", "h" + (history.size() + 1), "userId", userId, "targetId", id, "title", title,
                "time", now("yyyy-MM-dd HH:mm"), "seconds", p.getOrDefault("time", "0")));
        record.add("answers", given);
        history.add(record);
        return map("historyId", str(record, "id"));
    }

    // ---- VIP papers and reports ----

    private Object vipInfo(String userId, String courseId) {
        JsonObject course = find(seed.getAsJsonArray("courses"), courseId);
        if (course == null) throw new Fail(1, "课程不存在");
        List<Object> list = new ArrayList<>();
        for (String paperId : strings(course.getAsJsonArray("papers"))) {
            JsonObject paper = find(seed.getAsJsonArray("papers"), paperId);
            List<String> ids = strings(paper.getAsJsonArray("questions"));
            int done = 0, wrong = 0;
            for (String q : ids) {
                String answer = answers(userId).get(q);
                if (answer != null) done++;
                if (answer != null && !isRight(q, answer)) wrong++;
            }
            Set<String> people = new LinkedHashSet<>();
            for (JsonObject r : history) if (str(r, "targetId").equals(paperId)) people.add(str(r, "userId"));
            list.add(map("paperId", paperId, "title", str(paper, "title"), "errorNum", "" + wrong,
                    "peopleNum", "" + (paper.get("peopleNum").getAsInt() + people.size()),
                    "progress", "" + (ids.isEmpty() ? 0 : done * 100 / ids.size()),
                    "finishStatus", done == ids.size() ? "1" : "0", "examLength", str(paper, "examLength")));
        }
        return map("titleInfo", str(course, "titleInfo"), "list", list);
    }

    /** A paper's questions grouped by chapter, with each section's right answers. */
    private Object examReport(String userId, String paperId) {
        JsonObject paper = find(seed.getAsJsonArray("papers"), paperId);
        if (paper == null) throw new Fail(1, "试卷不存在");
        List<String> ids = strings(paper.getAsJsonArray("questions"));
        List<Object> report = new ArrayList<>();
        for (JsonElement c : seed.getAsJsonObject("trees").getAsJsonArray("1")) {
            JsonObject chapter = c.getAsJsonObject();
            List<Object> children = new ArrayList<>();
            int chapterTotal = 0, chapterRight = 0;
            for (JsonElement s : chapter.getAsJsonArray("children")) {
                int total = 0, right = 0;
                for (String q : questionIds(s.getAsJsonObject())) {
                    if (!ids.contains(q)) continue;
                    total++;
                    if (isRight(q, answers(userId).get(q))) right++;
                }
                if (total == 0) continue;
                chapterTotal += total;
                chapterRight += right;
                children.add(map("title", str(s.getAsJsonObject(), "title"), "totalCount", "" + total,
                        "correctCount", "" + right, "accuracy", "" + (right * 100 / total)));
            }
            if (chapterTotal > 0) {
                report.add(map("name", str(chapter, "title"), "suffix", "(答对" + chapterRight + "/" + chapterTotal + ")",
                        "children", children));
            }
        }
        return report;
    }

    // ---- orders, pay, packages ----

    private Object pay(JsonObject user, String orderId, String payType, String base) {
        JsonObject order = null;
        for (JsonObject o : orders.get(str(user, "userId"))) if (str(o, "orderId").equals(orderId)) order = o;
        if (order == null) throw new Fail(1, "订单不存在");
        if (!order.get("payWaiting").getAsBoolean()) throw new Fail(1, "订单已支付");
        JsonObject merchant = seed.getAsJsonObject("merchant");
        String amount = str(order, "price");
        String timestamp = String.valueOf(System.currentTimeMillis());
        String nonce = Long.toHexString(random.nextLong());
        String key = str(merchant, "key");
        switch (payType) {
            case "hw": {
                Map<String, Object> m = map("productName", str(order, "title"), "productDesc", str(order, "goodsType"),
                        "merchantId", str(merchant, "hwMerchantId"), "applicationId", str(merchant, "hwAppId"),
                        "amount", amount, "requestId", orderId, "country", "CN", "currency", "CNY",
                        "merchantName", str(merchant, "name"));
                m.put("sign", sign(m.values() + key));
                return m;
            }
            case "vivo":
                return map("accessKey", str(merchant, "vivoAccessKey"), "orderNumber", orderId, "nonce", nonce,
                        "timestamp", timestamp, "extra", str(user, "userId"), "notifyUrl", base + "api/payNotify",
                        "orderInfo", orderId, "signature", sign(orderId + amount + nonce + timestamp + key));
            default: {
                String appId = payType.equals("mi") ? str(merchant, "miAppId") : str(merchant, "appId");
                String info = "appId=" + appId + "&payType=" + payType + "&orderId=" + orderId + "&amount=" + amount
                        + "&subject=" + str(order, "title") + "&nonce=" + nonce + "&timestamp=" + timestamp;
                return map("orderInfo", info, "signature", sign(info + key), "orderNumber", orderId, "nonce", nonce,
                        "timestamp", timestamp, "notifyUrl", base + "api/payNotify");
            }
        }
    }

    private Object packages(String userId, String productId, String payTime) {
        JsonObject product = null;
        for (JsonElement e : seed.getAsJsonArray("products")) {
            if (str(e.getAsJsonObject(), "productId").equals(productId)) product = e.getAsJsonObject();
        }
        boolean bought = false;
        for (JsonObject p : products.get(userId)) bought |= str(p, "productId").equals(productId);
        if (product == null || !bought) throw new Fail(1, "未购买该课程");
        long paid = payTime.matches("\\d+") ? Long.parseLong(payTime) : 0;
        List<Object> list = new ArrayList<>();
        for (JsonElement e : product.getAsJsonArray("packages")) {
            JsonObject pack = e.getAsJsonObject();
            long expiry = paid + pack.get("validDays").getAsLong() * 86400;
            list.add(map("productId", productId, "title", str(pack, "title"), "startTime", str(pack, "startTime"),
                    "endTime", str(pack, "endTime"), "lessonCount", str(pack, "lessonCount"), "expireTime", "" + expiry));
        }
        return list;
    }

    // ---- helpers ----

    /** Page p.page (from 1) of PAGE_SIZE items; past the end it is empty. */
    private static List<JsonElement> page(List<? extends JsonElement> all, Map<String, String> p) {
        String page = p.getOrDefault("page", "1");
        int from = ((page.matches("\\d+") ? Math.max(1, Integer.parseInt(page)) : 1) - 1) * PAGE_SIZE;
        List<JsonElement> list = new ArrayList<>();
        for (int i = from; i < Math.min(all.size(), from + PAGE_SIZE); i++) list.add(all.get(i));
        return list;
    }

    private static String sign(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static List<String> strings(JsonArray array) {
        List<String> list = new ArrayList<>();
        for (JsonElement e : array) list.add(e.getAsString());
        return list;
    }

    private static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) m.put((String) keyValues[i], keyValues[i + 1]);
        return m;
    }

    private static JsonObject obj(Map<String, Object> m) {
        return GSON.toJsonTree(m).getAsJsonObject();
    }

    private static String now(String pattern) {
        return date(System.currentTimeMillis() / 1000, pattern);
    }

    private static String date(long seconds, String pattern) {
        return new SimpleDateFormat(pattern).format(seconds * 1000);
    }
}
