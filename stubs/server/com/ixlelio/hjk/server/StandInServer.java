/*
 * Stand-in for the app's server (every https://<host>.example/things/... URL), which can't be had
 * here. It runs in-process on a loopback port, answers as the app's callers expect, and keeps all it
 * is sent in memory: accounts, the codes get_code makes, sessions, binds, limits, repairs, messages
 * to devices and push callbacks. Companies, products and devices come from server-data.json beside
 * it; registering with a company's role_key makes a manager of it. Point the app at it with the
 * system property hjk.server (see README).
 */
package com.ixlelio.hjk.server;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

/**
 * Each HTTP call reaches handle, which records it in requests, takes the last path segment as the
 * operation name and passes the decoded fields to answer. answer serves the calls that need no
 * session and sends the names in SIGNED_IN through user(cookie) to signedIn. Replies are shaped
 * {resp, data}: a normal return gives AS0100 with the data, a Failure gives its own code and
 * message with no data, and a name answer does not know gives status 404 with an empty resp.
 * handle and the readers codeFor through count are synchronized on the server, so one call is
 * processed at a time and readers see state only between calls.
 */
public class StandInServer {
    /** One request as it arrived: method, path, headers and its query or form fields. */
    public static class Request {
        public final String method;
        public final String path;
        /**
         * Holds only the four headers handle copies, with null for any the client did not send.
         */
        public final Map<String, String> headers = new HashMap<>();
        /**
         * Built from the raw query for GET and from the URL-encoded body for any other method.
         */
        public final Map<String, String> params;

        Request(String method, String path, Map<String, String> params) {
            this.method = method;
            this.path = path;
            this.params = params;
        }
    }

    /**
     * Carries a resp_code and message back to the client; handle still answers with status 200.
     */
    private static class Failure extends Exception {
        final String code;

        Failure(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /**
     * Operations that need a live session; any other name with no case in answer gives 404.
     */
    private static final List<String> SIGNED_IN = List.of("logout", "get_device_with_bind", "scan", "unbind",
            "repair", "get_repair_info", "get_products", "manager_view_device", "get_device_limit",
            "get_device_limit_single", "set_device_limit", "send_msg_to_device");
    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer http;
    public final List<Map<String, String>> companies;
    private final List<Map<String, String>> products;
    private final List<Map<String, String>> devices;
    /**
     * Keyed by mobile; each entry also holds pwd, company_tag and push_id, which session() leaves
     * out of its answer.
     */
    private final Map<String, Map<String, String>> users = new HashMap<>();
    /**
     * Maps session id to mobile; each login adds an id, so one mobile can hold several at once.
     */
    private final Map<String, String> sessions = new HashMap<>();
    /**
     * Maps mobile to its latest code; get_code replaces it and checkCode removes it once it
     * matches, so each code works once.
     */
    private final Map<String, String> codes = new HashMap<>();
    /**
     * Maps mobile to one device name; several users may bind the same device.
     */
    private final Map<String, String> binds = new HashMap<>();
    /**
     * Insertion order follows the devices in server-data.json, so get_device_limit lists rows in
     * file order.
     */
    private final Map<String, Map<String, String>> limits = new LinkedHashMap<>();
    private final List<Map<String, String>> repairs = new ArrayList<>();
    public final List<Map<String, String>> messages = new ArrayList<>();
    public final List<Map<String, String>> callbacks = new ArrayList<>();
    public final List<Request> requests = new ArrayList<>();

    private StandInServer() throws IOException {
        Map<String, List<Map<String, String>>> data = gson.fromJson(new InputStreamReader(
                StandInServer.class.getResourceAsStream("/server-data.json"), StandardCharsets.UTF_8),
                new TypeToken<Map<String, List<Map<String, String>>>>() { }.getType());
        companies = data.get("companies");
        products = data.get("products");
        devices = data.get("devices");
        // Every device starts with readings of 0 and a limit row with the switch off, zero
        // thresholds and blank manager fields, until client_callback or set_device_limit overwrite
        // them.
        for (Map<String, String> device : devices) {
            device.put("vol", "0");
            device.put("ele", "0");
            Map<String, String> limit = new LinkedHashMap<>();
            limit.put("device_name", device.get("device_name"));
            limit.put("company_tag", device.get("company_tag"));
            limit.put("remark", device.get("remark"));
            limit.put("_switch", "0");
            limit.put("voltage", "0");
            limit.put("electricity", "0");
            limit.put("update_time", "");
            limit.put("manager_name", "");
            limit.put("manager_mobile", "");
            limits.put(device.get("device_name"), limit);
        }
        // Port 0 lets the system pick a free port; url() reads the real one back.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
    }

    /** Starts a fresh server on a free loopback port. */
    public static StandInServer start() {
        try {
            StandInServer server = new StandInServer();
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        // A delay of 0 stops at once, without waiting for exchanges still open.
        http.stop(0);
    }

    /** The last code get_code made for this mobile, as the SMS would carry it. */
    public synchronized String codeFor(String mobile) {
        return codes.get(mobile);
    }

    public synchronized String boundDevice(String mobile) {
        // Null when the mobile has no bound device.
        return binds.get(mobile);
    }

    public synchronized Map<String, String> limit(String deviceName) {
        // Gives a copy, so a test cannot change server state through it; an unknown device name
        // makes the HashMap constructor throw NullPointerException.
        return new HashMap<>(limits.get(deviceName));
    }

    /** The last request to a path ending in the given name, or null. */
    public synchronized Request last(String name) {
        // Scans newest first; matching on "/" + name keeps "code" from matching get_code.
        for (int i = requests.size() - 1; i >= 0; i--) {
            if (requests.get(i).path.endsWith("/" + name)) {
                return requests.get(i);
            }
        }
        return null;
    }

    public synchronized int count(String name) {
        int n = 0;
        for (Request request : requests) {
            n += request.path.endsWith("/" + name) ? 1 : 0;
        }
        return n;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String query = "GET".equals(exchange.getRequestMethod()) ? exchange.getRequestURI().getRawQuery()
                : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath(), parse(query));
        for (String header : new String[]{"Cookie", "X-BaseRequest", "X-TimeStamp", "X-Sign"}) {
            request.headers.put(header, exchange.getRequestHeaders().getFirst(header));
        }
        requests.add(request);
        // For example, /things/user/register gives the name register.
        String name = request.path.substring(request.path.lastIndexOf('/') + 1);
        Map<String, Object> answer = new LinkedHashMap<>();
        Map<String, String> resp = new LinkedHashMap<>();
        answer.put("resp", resp);
        int status = 200;
        // Gson leaves out map entries whose value is null, so a null data value or a key pick
        // copied as null is absent from the body rather than null.
        try {
            answer.put("data", answer(name, request.params, exchange.getRequestHeaders().getFirst("Cookie")));
            resp.put("resp_code", "AS0100");
            resp.put("resp_msg", "成功");
        } catch (Failure failure) {
            resp.put("resp_code", failure.code);
            resp.put("resp_msg", failure.getMessage());
        } catch (UnsupportedOperationException e) {
            // Only the UnsupportedOperationException from answer's default branch lands here; the
            // body is then {"resp":{}}.
            status = 404;
        }
        byte[] body = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * Splits on & and at the first =; a key with no = gets "", and a repeated key keeps its last
     * value, so "a=1&b&a=2" gives {a=2, b=""}.
     */
    private static Map<String, String> parse(String query) {
        Map<String, String> params = new LinkedHashMap<>();
        if (query != null && !query.isEmpty()) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                params.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        return params;
    }

    private static String decode(String s) {
        // Turns + into a space and %xx sequences into UTF-8; a malformed escape throws
        // IllegalArgumentException.
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    /**
     * Returns the object placed under data; throws Failure for refused calls and
     * UnsupportedOperationException for unknown names.
     */
    private Object answer(String name, Map<String, String> p, String cookie) throws Failure {
        Map<String, Object> data = new LinkedHashMap<>();
        switch (name) {
            case "get_companies":
                List<Map<String, String>> list = new ArrayList<>();
                for (Map<String, String> company : companies) {
                    // Only name and company_tag are copied, so role_key is not sent; p is null, so
                    // the whole list comes back.
                    list.add(pick(company, "name", "company_tag"));
                }
                return page(list, null, null);
            case "get_code":
                // %06d pads to six digits, so 4821 becomes "004821".
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(required(p, "mobile"), code);
                data.put("result", "OK");
                return data;
            case "register":
                // The code is used up here, before the duplicate check, so a retry after that
                // Failure needs a new get_code.
                checkCode(p);
                if (users.containsKey(p.get("mobile"))) {
                    throw new Failure("AS0400", "该手机号已注册");
                }
                Map<String, String> company = find(companies, "company_tag", required(p, "company_tag"));
                // An empty or absent role_key makes an operator (role "0"); a non-empty one must
                // equal the company's role_key and makes a manager (role "1").
                String roleKey = p.getOrDefault("role_key", "");
                if (!roleKey.isEmpty() && !roleKey.equals(company.get("role_key"))) {
                    throw new Failure("AS0400", "管理员密钥错误");
                }
                Map<String, String> user = new LinkedHashMap<>();
                user.put("username", required(p, "name"));
                user.put("mobile", p.get("mobile"));
                user.put("company_name", company.get("name"));
                user.put("company_tag", company.get("company_tag"));
                user.put("role", roleKey.isEmpty() ? "0" : "1");
                user.put("pwd", required(p, "pwd"));
                user.put("push_id", p.getOrDefault("push_id", ""));
                users.put(p.get("mobile"), user);
                // Registration answers with a new session, so the new user is signed in at once.
                return session(user);
            case "login":
                Map<String, String> known = users.get(p.get("mobile"));
                // A missing mobile gives a null lookup and so the same Failure; passwords are
                // compared as stored.
                if (known == null || !known.get("pwd").equals(p.get("pwd"))) {
                    throw new Failure("AS0400", "账号或密码错误");
                }
                return session(known);
            case "change_pwd":
                checkCode(p);
                if (!users.containsKey(p.get("mobile"))) {
                    throw new Failure("AS0400", "该手机号未注册");
                }
                users.get(p.get("mobile")).put("pwd", required(p, "pwd"));
                return data;
            case "client_callback":
                // Recorded before the device lookup, so callbacks for unknown devices or
                // unreadable content are kept too.
                callbacks.add(p);
                Map<String, String> reported = find(devices, "device_name", p.get("device_name"));
                try {
                    // content is read as a flat JSON object of strings; ele and vol change only
                    // when both are present, so {"ele":"3"} alone changes nothing, and a missing
                    // content parses to null and changes nothing.
                    Map<String, String> reading = gson.fromJson(p.get("content"), new TypeToken<Map<String, String>>() { }.getType());
                    if (reading != null && reading.get("ele") != null && reading.get("vol") != null) {
                        reported.put("ele", reading.get("ele"));
                        reported.put("vol", reading.get("vol"));
                    }
                } catch (JsonSyntaxException e) {
                    throw new Failure("AS0400", "回调内容无法解析");
                }
                return data;
            default:
                if (!SIGNED_IN.contains(name)) {
                    throw new UnsupportedOperationException(name);
                }
                // user(cookie) throws AS0401 before any signed-in operation runs.
                return signedIn(name, p, user(cookie), data);
        }
    }

    private Object signedIn(String name, Map<String, String> p, Map<String, String> user, Map<String, Object> data) throws Failure {
        String mobile = user.get("mobile");
        switch (name) {
            case "logout":
                // Removes every session of this mobile, so logging out ends all of that user's
                // sign-ins.
                sessions.values().removeIf(mobile::equals);
                return data;
            case "get_device_with_bind":
                // Gives an empty object when unbound, otherwise the device's whole row with its
                // latest vol and ele.
                data.put("device", binds.containsKey(mobile) ? find(devices, "device_name", binds.get(mobile)) : new HashMap<>());
                return data;
            case "scan":
                // Only checks that the device exists; a new scan replaces the previous bind and
                // stores push_id, "" when not sent.
                find(devices, "device_name", required(p, "device_name"));
                binds.put(mobile, p.get("device_name"));
                user.put("push_id", p.getOrDefault("push_id", ""));
                return data;
            case "unbind":
                binds.remove(mobile);
                return data;
            case "repair":
                Map<String, String> repair = new LinkedHashMap<>();
                repair.put("username", user.get("username"));
                repair.put("device_name", required(p, "device_name"));
                repair.put("content", required(p, "content"));
                repair.put("mobile", mobile);
                repair.put("create_time", now());
                repair.put("company_tag", user.get("company_tag"));
                repairs.add(repair);
                return data;
            case "get_repair_info":
                // Limited to the user's company; username and content are substring filters, and
                // an absent one is "", which every row contains.
                return page(repairs, r -> r.get("company_tag").equals(user.get("company_tag"))
                        && r.get("username").contains(p.getOrDefault("username", ""))
                        && r.get("content").contains(p.getOrDefault("content", "")), p);
            case "get_products":
                // The company is looked up by name here, not by tag.
                String tag = find(companies, "name", required(p, "company_name")).get("company_tag");
                return page(products, r -> r.get("company_tag").equals(tag)
                        && r.get("product_tag").contains(p.getOrDefault("product_tag", "")), p);
            case "manager_view_device":
                if (!"1".equals(user.get("role"))) {
                    throw new Failure("AS0236", "权限不足");
                }
                List<Map<String, String>> rows = new ArrayList<>();
                for (Map<String, String> device : devices) {
                    if (device.get("company_tag").equals(user.get("company_tag"))) {
                        Map<String, String> row = pick(device, "device_name", "power", "working", "vol", "ele", "remark");
                        // If several users bound this device, the last bind in HashMap iteration
                        // order fills the row.
                        for (Map.Entry<String, String> bind : binds.entrySet()) {
                            if (bind.getValue().equals(device.get("device_name"))) {
                                row.put("device_user_name", users.get(bind.getKey()).get("username"));
                                row.put("device_user_mobile", bind.getKey());
                            }
                        }
                        rows.add(row);
                    }
                }
                return page(rows, null, p);
            case "get_device_limit":
                return page(new ArrayList<>(limits.values()), r -> r.get("company_tag").equals(user.get("company_tag")), p);
            case "get_device_limit_single":
                // An absent or unknown device_name gives null, which Gson then leaves out of
                // device_info.
                data.put("device_info", limits.get(p.get("device_name")));
                return data;
            case "set_device_limit":
                Map<String, String> limit = limits.get(required(p, "device_name"));
                if (limit == null) {
                    throw new Failure("AS0400", "设备不存在");
                }
                limit.put("_switch", required(p, "switch"));
                // Thresholds change only when both ele and vol are sent; the switch and manager
                // fields change on every call.
                if (p.containsKey("ele") && p.containsKey("vol")) {
                    limit.put("electricity", p.get("ele"));
                    limit.put("voltage", p.get("vol"));
                }
                limit.put("manager_name", user.get("username"));
                limit.put("manager_mobile", mobile);
                limit.put("update_time", now());
                return data;
            case "send_msg_to_device":
                Map<String, String> message = new LinkedHashMap<>(p);
                // A device_name in the params wins; otherwise the caller's bound device is used,
                // and with neither the call fails.
                message.putIfAbsent("device_name", binds.get(mobile));
                if (message.get("device_name") == null) {
                    throw new Failure("AS0400", "请先绑定设备");
                }
                messages.add(message);
                return data;
            default:
                // Reached only by a name listed in SIGNED_IN that has no case here.
                throw new IllegalStateException(name);
        }
    }

    private Map<String, Object> session(Map<String, String> user) {
        // A random id per login, kept until logout.
        String id = UUID.randomUUID().toString();
        sessions.put(id, user.get("mobile"));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("user", pick(user, "username", "mobile", "company_name", "role"));
        data.put("session_id", id);
        return data;
    }

    /** The user of the Cookie's session; the app stores the id as JSON text, so quotes are dropped. */
    private Map<String, String> user(String cookie) throws Failure {
        // The stored id is JSON text, so Cookie session="abc" gives the id abc; a missing cookie
        // gives "", which matches no session.
        String id = cookie == null ? "" : cookie.replaceFirst("^session=", "").replace("\"", "");
        String mobile = sessions.get(id);
        if (mobile == null) {
            throw new Failure("AS0401", "用户未登录");
        }
        return users.get(mobile);
    }

    private void checkCode(Map<String, String> p) throws Failure {
        String code = codes.get(required(p, "mobile"));
        if (code == null || !code.equals(p.get("ver_code"))) {
            throw new Failure("AS0400", "验证码错误");
        }
        // Removed only after a match, so a wrong code leaves the right one usable.
        codes.remove(p.get("mobile"));
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static String required(Map<String, String> p, String key) throws Failure {
        String value = p.get(key);
        // An empty value counts as missing.
        if (value == null || value.isEmpty()) {
            throw new Failure("AS0400", "缺少参数 " + key);
        }
        return value;
    }

    private static Map<String, String> find(List<Map<String, String>> rows, String key, String value) throws Failure {
        for (Map<String, String> row : rows) {
            // Returns the first matching row; a null value matches nothing and gives the Failure,
            // while a row lacking the key throws NullPointerException.
            if (row.get(key).equals(value)) {
                return row;
            }
        }
        throw new Failure("AS0400", "未找到 " + value);
    }

    /**
     * Copies the named keys in the order given, with null for any the row lacks.
     */
    private static Map<String, String> pick(Map<String, String> row, String... keys) {
        Map<String, String> out = new LinkedHashMap<>();
        for (String key : keys) {
            out.put(key, row.get(key));
        }
        return out;
    }

    /** The rows that match, as {list, total}; page_index counts from 1 and total is a numeric string. */
    private static Map<String, Object> page(List<Map<String, String>> rows, Predicate<Map<String, String>> filter,
                                            Map<String, String> p) {
        List<Map<String, String>> matched = new ArrayList<>();
        for (Map<String, String> row : rows) {
            if (filter == null || filter.test(row)) {
                matched.add(row);
            }
        }
        List<Map<String, String>> list = matched;
        // Without page_size every match is returned. With page_size 10, page_index 3 and 25
        // matches, from is 20 and the list holds rows 20 to 24 while total stays "25"; a
        // page_index below 1 counts as 1 and a page past the end is empty.
        if (p != null && p.containsKey("page_size")) {
            int size = Integer.parseInt(p.get("page_size"));
            int from = Math.max(0, Integer.parseInt(p.getOrDefault("page_index", "1")) - 1) * size;
            list = matched.subList(Math.min(from, matched.size()), Math.min(from + size, matched.size()));
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("list", list);
        data.put("total", String.valueOf(matched.size()));
        return data;
    }
}
