// Stand-in for the app's backend (not available here): answers every path of ApiName on 127.0.0.1 from
// in-memory state (users, depts, parkings, locks, plates, alarms, work orders, uploaded files).
package com.fennorex.stub;

import com.fennorex.app.http.ApiName;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class StubServer {
    public static final String BASE_URL_PROPERTY = "fennorex.base_url";
    private static final String OM_ROLE_ID = "3";
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private static HttpServer server;
    private static String baseUrl;

    // State; every access holds the StubServer.class monitor.
    private static List<User> users;
    private static Map<String, User> tokens;
    private static List<Dept> depts;
    private static List<Parking> parkings;
    private static List<Lock> locks;
    private static List<Alert> alerts;
    private static List<Order> orders;
    private static Map<String, byte[]> files;
    private static int nextId;

    static class User {
        String userId, userName, roleKey, roleId, deptId, deptName;
        transient String login, password;
    }

    static class Dept {
        String deptId, deptName;
    }

    static class Parking {
        String parkingId, name, parkingNumber, deptId, deptName;
    }

    static class Tag {
        int value;
        String desc;

        Tag(int value, String desc) {
            this.value = value;
            this.desc = desc;
        }
    }

    static class Lock {
        String parkingLockId, parkingId, parkingName, parkingNumber, parkingPlaceId, parkingPlaceName,
                parkingPlaceNumber, parkingLockNumber, parkingLockModel, parkingLockName, imei, latitude,
                longitude, deptId, deptName, voltage, power, qrcode;
        Tag lockStatus, lockControl, status, disable;
        transient List<String> plates = new ArrayList<>();
        transient String lockImg;
    }

    static class Alert {
        String id, deptId, deptName, parkingId, parkingName, parkingPlaceId, parkingPlaceName, parkingLockId,
                parkingLockNumber, deviceId, alertTime, alertReason, remark;
        Boolean status;
    }

    static class Order {
        String id, title, content, status, creationTime, creatorName, handlerId, handlerName, attachment,
                deviceId, deviceAlertInfo, replyContent, replyAttachment;
        boolean hasAlert;
    }

    /** Starts the server once per class loader; returns "http://127.0.0.1:PORT/" and sets fennorex.base_url. */
    public static synchronized String start() {
        if (server == null) {
            try {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            server.createContext("/", StubServer::handle);
            server.start();
            baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            seed();
        }
        System.setProperty(BASE_URL_PROPERTY, baseUrl);
        return baseUrl;
    }

    /** Re-seeds all state (starts the server first if needed). */
    public static synchronized void reset() {
        if (server == null) start();
        else seed();
    }

    /** For tests: what the stand-in holds for a lock, with its bound picture (lockImg), which the app never reads. */
    public static synchronized JsonObject lockState(String id) {
        Lock l = lock(id);
        JsonObject o = GSON.toJsonTree(l).getAsJsonObject();
        o.addProperty("lockImg", l.lockImg);
        return o;
    }

    private static Tag online(boolean on) {
        return on ? new Tag(2, "在线") : new Tag(1, "离线");
    }

    private static Tag control(String action) {
        switch (action) {
            case "AUTO1": return new Tag(1, "自动模式1");
            case "AUTO2": return new Tag(2, "自动模式2");
            case "UP": case "DOWN": return new Tag(3, "手动模式");
            default: return new Tag(0, "自动模式");
        }
    }

    private static void seed() {
        users = new ArrayList<>();
        tokens = new HashMap<>();
        depts = new ArrayList<>();
        parkings = new ArrayList<>();
        locks = new ArrayList<>();
        alerts = new ArrayList<>();
        orders = new ArrayList<>();
        files = new HashMap<>();
        nextId = 9000;
        files.put("seed.png", Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg=="));
        JsonArray pics = new JsonArray();
        pics.add(baseUrl + "files/seed.png");
        String seedPic = pics.toString();

        String[][] deptRows = {{"101", "杭州捷停科技有限公司"}, {"102", "宁波慧泊停车管理有限公司"}, {"103", "温州安泊智能科技有限公司"}};
        for (String[] r : deptRows) {
            Dept d = new Dept();
            d.deptId = r[0];
            d.deptName = r[1];
            depts.add(d);
        }
        String[][] userRows = {
                {"1", "admin", "管理员", "admin", "1", "100", "平台运维部"},
                {"2", "merchant", "杭州捷停科技", "merchant", "2", "101", deptRows[0][1]},
                {"3", "om", "张工", "om", OM_ROLE_ID, "100", "平台运维部"},
                {"4", "om2", "李工", "om", OM_ROLE_ID, "100", "平台运维部"},
                {"5", "om3", "王工", "om", OM_ROLE_ID, "100", "平台运维部"}};
        for (String[] r : userRows) {
            User u = new User();
            u.userId = r[0];
            u.login = r[1];
            u.password = "123456";
            u.userName = r[2];
            u.roleKey = r[3];
            u.roleId = r[4];
            u.deptId = r[5];
            u.deptName = r[6];
            users.add(u);
        }
        // parkingId, deptIndex, name, place letter, lock count
        Object[][] parkRows = {{"201", 0, "西湖文化广场停车场", "A", 56}, {"202", 0, "武林广场停车场", "B", 6},
                {"203", 1, "天一广场停车场", "C", 8}, {"204", 1, "鼓楼停车场", "D", 4}, {"205", 2, "五马街停车场", "E", 6}};
        int i = 0;
        for (Object[] r : parkRows) {
            Dept d = depts.get((Integer) r[1]);
            Parking p = new Parking();
            p.parkingId = (String) r[0];
            p.name = (String) r[2];
            p.parkingNumber = "P" + r[0];
            p.deptId = d.deptId;
            p.deptName = d.deptName;
            parkings.add(p);
            for (int k = 1; k <= (Integer) r[4]; k++) {
                i++;
                Lock l = new Lock();
                l.parkingLockId = String.valueOf(1000 + i);
                l.imei = "8612345600" + String.format("%05d", i);
                l.parkingLockNumber = String.format("FN%05d", i);
                l.parkingLockName = l.parkingLockNumber;
                l.parkingLockModel = "FN-PL300";
                l.qrcode = l.parkingLockNumber;
                l.parkingId = p.parkingId;
                l.parkingName = p.name;
                l.parkingNumber = p.parkingNumber;
                l.parkingPlaceId = String.valueOf(6000 + i);
                l.parkingPlaceNumber = String.format("%s-%03d", r[3], k);
                l.parkingPlaceName = String.format("%s区%03d号车位", r[3], k);
                l.deptId = d.deptId;
                l.deptName = d.deptName;
                l.latitude = String.format(Locale.ROOT, "%.6f", 30.25 + i * 0.0001);
                l.longitude = String.format(Locale.ROOT, "%.6f", 120.15 + i * 0.0001);
                l.voltage = String.valueOf(3300 + (i * 137) % 1101);
                l.power = "电池";
                if (i == 80) { // fitted, but its device has not reported yet: no IMEI, no voltage
                    l.imei = "";
                    l.voltage = "";
                }
                l.status = online(i % 5 != 0);
                l.lockStatus = i % 2 == 1 ? new Tag(1, "已升锁") : new Tag(2, "已降锁");
                l.lockControl = control("AUTO");
                l.disable = new Tag(0, "正常");
                if (i % 3 == 1) {
                    l.plates.add("浙A" + (10000 + i));
                    l.plates.add("沪B" + (20000 + i));
                }
                locks.add(l);
            }
        }
        LocalDateTime base = LocalDateTime.of(2024, 6, 1, 12, 0);
        String[] reasons = {"电压过低", "设备离线", "车位锁被撞击", "升降异常"};
        for (int j = 1; j <= 60; j++) {
            Lock l = locks.get((j * 7) % locks.size());
            Alert a = new Alert();
            a.id = String.valueOf(5000 + j);
            a.deptId = l.deptId;
            a.deptName = l.deptName;
            a.parkingId = l.parkingId;
            a.parkingName = l.parkingName;
            a.parkingPlaceId = l.parkingPlaceId;
            a.parkingPlaceName = l.parkingPlaceName;
            a.parkingLockId = l.parkingLockId;
            a.parkingLockNumber = l.parkingLockNumber;
            a.deviceId = l.imei;
            a.alertTime = base.minusMinutes(j * 95L).format(TIME);
            a.alertReason = reasons[j % reasons.length];
            a.status = j % 6 == 0;
            alerts.add(a);
        }
        String[] statuses = {"1", "2", "7", "3"};
        for (int k = 1; k <= 60; k++) {
            Lock l = locks.get((k * 11) % locks.size());
            User handler = users.get(2 + k % 3);
            Order o = new Order();
            o.id = String.valueOf(3000 + k);
            o.status = statuses[k % statuses.length];
            o.title = "车位锁" + l.parkingLockNumber + "巡检维护";
            o.content = l.parkingName + l.parkingPlaceName + "的车位锁需要现场检查";
            o.creatorName = users.get(k % 2 == 0 ? 0 : 1).userName;
            o.handlerId = handler.userId;
            o.handlerName = handler.userName;
            o.creationTime = base.minusHours(k * 3L).format(TIME);
            if (k % 3 == 0) {
                Alert a = alerts.get(k % alerts.size());
                a.status = true;
                o.hasAlert = true;
                o.deviceId = a.deviceId;
                o.deviceAlertInfo = a.alertReason;
                o.title = a.alertReason + "处理";
            }
            if (k % 5 == 0) o.attachment = seedPic;
            if ("7".equals(o.status)) {
                o.replyContent = "已到现场处理完毕，设备恢复正常";
                o.replyAttachment = seedPic;
            }
            orders.add(o);
        }
    }

    // ---- HTTP ----

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String[] segs = ex.getRequestURI().getRawPath().replaceFirst("^/", "").split("/");
            for (int i = 0; i < segs.length; i++) segs[i] = decode(segs[i]);
            byte[] in = ex.getRequestBody().readAllBytes();
            if ("GET".equals(method) && segs.length == 2 && "files".equals(segs[0])) {
                byte[] data;
                synchronized (StubServer.class) {
                    data = files.get(segs[1]);
                }
                if (data == null) {
                    ex.sendResponseHeaders(404, -1);
                } else {
                    ex.getResponseHeaders().set("Content-Type", segs[1].endsWith(".png") ? "image/png" : "image/jpeg");
                    ex.sendResponseHeaders(200, data.length);
                    ex.getResponseBody().write(data);
                }
                return;
            }
            Req r = new Req(ex, method, segs, in);
            JsonObject out;
            synchronized (StubServer.class) {
                try {
                    out = route(r);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    out = err(500, "请求参数错误");
                }
            }
            byte[] bytes = GSON.toJson(out).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, bytes.length);
            ex.getResponseBody().write(bytes);
        } finally {
            ex.close();
        }
    }

    private static String decode(String s) {
        return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    static class Req {
        final HttpExchange ex;
        final String method;
        final String[] segs;
        final byte[] raw;
        final Map<String, String> query = new HashMap<>();
        List<String> args;

        Req(HttpExchange ex, String method, String[] segs, byte[] raw) {
            this.ex = ex;
            this.method = method;
            this.segs = segs;
            this.raw = raw;
            String q = ex.getRequestURI().getRawQuery();
            if (q != null) {
                for (String kv : q.split("&")) {
                    int eq = kv.indexOf('=');
                    if (eq > 0) query.put(decode(kv.substring(0, eq)), decode(kv.substring(eq + 1)));
                }
            }
        }

        /** Matches method and path pattern; "{x}" segments are collected into args. */
        boolean is(String m, String pattern) {
            String[] p = pattern.split("/");
            if (!m.equals(method) || p.length != segs.length) return false;
            List<String> a = new ArrayList<>();
            for (int i = 0; i < p.length; i++) {
                if (p[i].startsWith("{")) a.add(segs[i]);
                else if (!p[i].equals(segs[i])) return false;
            }
            args = a;
            return true;
        }

        JsonElement json() {
            String s = new String(raw, StandardCharsets.UTF_8).trim();
            return s.isEmpty() ? JsonNull.INSTANCE : JsonParser.parseString(s);
        }

        JsonObject body() {
            JsonElement e = json();
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        }

        List<String> strings() {
            List<String> list = new ArrayList<>();
            JsonElement e = json();
            if (e.isJsonArray()) e.getAsJsonArray().forEach(x -> list.add(x.getAsString()));
            return list;
        }
    }

    private static JsonObject ok(Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 200);
        o.addProperty("msg", "操作成功");
        o.add("data", data == null ? JsonNull.INSTANCE : GSON.toJsonTree(data));
        return o;
    }

    private static JsonObject err(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        o.add("data", JsonNull.INSTANCE);
        return o;
    }

    private static String str(JsonObject b, String key) {
        JsonElement e = b.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static JsonObject page(List<?> all, JsonObject b) {
        int num = b.has("pageNum") ? Math.max(1, b.get("pageNum").getAsInt()) : 1;
        int size = b.has("pageSize") ? Math.max(1, b.get("pageSize").getAsInt()) : 10;
        int from = Math.min(all.size(), (num - 1) * size);
        JsonObject o = new JsonObject();
        o.addProperty("pageNum", num);
        o.addProperty("pageSize", size);
        o.addProperty("total", all.size());
        o.add("list", GSON.toJsonTree(all.subList(from, Math.min(all.size(), from + size))));
        return o;
    }

    private static <T> List<T> filter(List<T> list, Predicate<T> p) {
        return list.stream().filter(p).collect(Collectors.toList());
    }

    private static <T> T find(List<T> list, Predicate<T> p) {
        return list.stream().filter(p).findFirst().orElse(null);
    }

    private static Lock lock(String id) {
        return find(locks, l -> l.parkingLockId.equals(id) || (!l.imei.isEmpty() && l.imei.equals(id)));
    }

    private static JsonObject userInfo(User u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u);
        JsonObject o = GSON.toJsonTree(u).getAsJsonObject();
        o.addProperty("token", token);
        return o;
    }

    private static JsonObject route(Req r) {
        if (r.is("POST", ApiName.login)) {
            JsonObject b = r.body();
            User u = find(users, x -> x.login.equals(str(b, "username")) && x.password.equals(str(b, "password")));
            return u == null ? err(500, "用户名或密码错误") : ok(userInfo(u));
        }
        // The app sends "Bearer " plus the token it was given.
        String token = r.ex.getRequestHeaders().getFirst("Authorization");
        if (token != null && token.startsWith("Bearer ")) token = token.substring(7);
        User me = token == null ? null : tokens.get(token);
        if (me == null) return err(401, "登录状态已失效，请重新登录");

        if (r.is("POST", ApiName.logout)) {
            tokens.remove(token);
            return ok(null);
        }
        if (r.is("GET", ApiName.refresh)) {
            tokens.remove(token);
            return ok(userInfo(me));
        }
        if (r.is("GET", ApiName.zhuxiao)) {
            users.remove(me);
            tokens.values().removeIf(u -> u == me);
            return ok(null);
        }
        if (r.is("GET", ApiName.config)) {
            JsonObject c = new JsonObject();
            c.addProperty("roleId", OM_ROLE_ID);
            return ok(c);
        }
        if (r.is("GET", ApiName.merchantList)) return ok(depts);
        if (r.is("GET", ApiName.parkingList)) {
            String deptId = r.query.get("deptId");
            return ok(filter(parkings, p -> empty(deptId) || p.deptId.equals(deptId)));
        }
        if (r.is("POST", ApiName.lockList)) {
            JsonObject b = r.body();
            String deptId = str(b, "deptId"), parkingId = str(b, "parkingId"), imei = str(b, "imei");
            // A merchant sees its own dept's locks only, whatever it asks for.
            String own = "merchant".equals(me.roleKey) ? me.deptId : null;
            return ok(page(filter(locks, l -> (empty(deptId) || l.deptId.equals(deptId))
                    && (own == null || l.deptId.equals(own))
                    && (empty(parkingId) || l.parkingId.equals(parkingId))
                    && (empty(imei) || l.imei.contains(imei))), b));
        }
        if (r.is("GET", ApiName.qrCode)) {
            String n = r.query.get("number");
            Lock l = find(locks, x -> x.parkingLockNumber.equals(n) || x.imei.equals(n) || x.qrcode.equals(n));
            return l == null ? err(500, "未找到该编号对应的车锁") : ok(l);
        }
        if (r.is("GET", ApiName.getDeviceInfo)) {
            Lock l = lock(r.args.get(0));
            return l == null ? err(500, "设备不存在") : ok(l);
        }
        if (r.is("POST", ApiName.updateLock)) {
            JsonObject b = r.body();
            Lock l = lock(str(b, "parkingLockId"));
            if (l == null) return err(500, "设备不存在");
            if (b.has("alias")) l.parkingLockName = str(b, "alias");
            if (b.has("lockImg")) l.lockImg = str(b, "lockImg");
            return ok(null);
        }
        if (r.is("POST", ApiName.lockControl)) {
            JsonObject b = r.body();
            Lock l = lock(str(b, "deviceId"));
            String action = String.valueOf(str(b, "action"));
            if (l == null) return err(500, "设备不存在");
            if (l.status.value != 2) return err(500, "设备离线，指令下发失败");
            switch (action) {
                case "UP": l.lockStatus = new Tag(1, "已升锁"); break;
                case "DOWN": l.lockStatus = new Tag(2, "已降锁"); break;
                case "AUTO": case "AUTO1": case "AUTO2": case "RESTART": break;
                default: return err(500, "不支持的指令");
            }
            l.lockControl = control(action);
            return ok(null);
        }
        boolean read = r.is("GET", ApiName.lockReadLicencePlate);
        boolean write = !read && r.is("POST", ApiName.lockWriteLicencePlate);
        if (read || write || r.is("POST", ApiName.lockDeleteLicencePlate)) {
            Lock l = lock(r.args.get(0));
            if (l == null) return err(500, "设备不存在");
            if (l.status.value != 2) return err(500, "设备离线，指令下发失败");
            if (read) return ok(l.plates);
            List<String> given = r.strings();
            if (write) {
                for (String p : given) if (!l.plates.contains(p)) l.plates.add(p);
            } else {
                l.plates.removeAll(given);
            }
            return ok(null);
        }
        if (r.is("POST", ApiName.deviceAlertList)) {
            JsonObject b = r.body();
            String imei = str(b, "imei");
            return ok(page(filter(alerts, a -> empty(imei) || a.deviceId.contains(imei)), b));
        }
        if (r.is("POST", ApiName.ticketList)) {
            JsonObject b = r.body();
            String status = str(b, "status"), imei = str(b, "imei");
            return ok(page(filter(orders, o -> (empty(status) || status.equals(o.status))
                    && (empty(imei) || o.title.contains(imei) || (o.deviceId != null && o.deviceId.contains(imei)))), b));
        }
        boolean fromAlert = r.is("PUT", ApiName.ticketAlert);
        if (fromAlert || r.is("PUT", ApiName.ticket)) {
            JsonObject b = r.body();
            Order o = new Order();
            if (fromAlert) {
                String alertId = str(b, "alertId");
                Alert a = find(alerts, x -> x.id.equals(alertId));
                if (a == null) return err(500, "告警记录不存在");
                a.status = true;
                o.hasAlert = true;
                o.deviceId = a.deviceId;
                o.deviceAlertInfo = a.alertReason;
            }
            String handlerId = str(b, "handlerId");
            if (!empty(handlerId)) {
                User h = find(users, x -> x.userId.equals(handlerId));
                if (h == null) return err(500, "处理人不存在");
                o.handlerId = h.userId;
                o.handlerName = h.userName;
            }
            o.id = String.valueOf(nextId++);
            o.title = str(b, "title");
            o.content = str(b, "content");
            o.attachment = str(b, "attachment");
            o.status = "1";
            o.creatorName = me.userName;
            o.creationTime = LocalDateTime.now().format(TIME);
            orders.add(0, o);
            return ok(null);
        }
        boolean detail = r.is("POST", ApiName.ticketDetail);
        if (detail || r.is("POST", ApiName.ticketStatus)) {
            Order o = find(orders, x -> x.id.equals(r.args.get(0)));
            if (o == null) return err(500, "工单不存在");
            if (detail) return ok(o);
            if (empty(r.query.get("status"))) return err(500, "状态不能为空");
            o.status = r.query.get("status");
            return ok(null);
        }
        if (r.is("POST", ApiName.ticketReply)) {
            JsonObject b = r.body();
            Order o = find(orders, x -> x.id.equals(str(b, "ticketId")));
            if (o == null) return err(500, "工单不存在");
            o.replyContent = str(b, "content");
            o.replyAttachment = str(b, "attachment");
            if (b.has("status")) o.status = str(b, "status");
            if (o.handlerName == null) {
                o.handlerId = me.userId;
                o.handlerName = me.userName;
            }
            return ok(null);
        }
        if (r.is("POST", ApiName.ticketHandlerList)) {
            JsonObject b = r.body();
            String roleId = empty(str(b, "roleId")) ? OM_ROLE_ID : str(b, "roleId");
            return ok(page(filter(users, u -> u.roleId.equals(roleId)), b));
        }
        if (r.is("GET", ApiName.tjData)) {
            long online = locks.stream().filter(l -> l.status.value == 2).count();
            JsonObject t = new JsonObject();
            t.addProperty("total", String.valueOf(locks.size()));
            t.addProperty("online", String.valueOf(online));
            t.addProperty("offline", String.valueOf(locks.size() - online));
            t.addProperty("alertDevice", String.valueOf(alerts.stream()
                    .filter(a -> !Boolean.TRUE.equals(a.status)).map(a -> a.deviceId).distinct().count()));
            t.addProperty("alertRecord", String.valueOf(alerts.size()));
            t.addProperty("parking", String.valueOf(parkings.size()));
            return ok(t);
        }
        if (r.is("POST", ApiName.sendFile)) {
            String ct = String.valueOf(r.ex.getRequestHeaders().getFirst("Content-Type"));
            Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct);
            byte[] data = null;
            String ext = ".jpg";
            if (bm.find()) {
                byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
                byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
                int pos = indexOf(r.raw, delim, 0);
                while (pos >= 0 && data == null) {
                    int next = indexOf(r.raw, delim, pos + delim.length);
                    int headEnd = indexOf(r.raw, crlf2, pos);
                    if (next < 0 || headEnd < 0 || headEnd > next) break;
                    String head = new String(r.raw, pos, headEnd - pos, StandardCharsets.UTF_8);
                    if (head.contains("name=\"file\"")) {
                        data = Arrays.copyOfRange(r.raw, headEnd + 4, next - 2);
                        Matcher fm = Pattern.compile("filename=\"[^\"]*?(\\.[A-Za-z0-9]{1,5})\"").matcher(head);
                        if (fm.find()) ext = fm.group(1).toLowerCase();
                    }
                    pos = next;
                }
            }
            if (data == null) return err(500, "未收到上传文件");
            String name = "f" + (nextId++) + ext;
            files.put(name, data);
            return ok(baseUrl + "files/" + name);
        }
        return err(500, "接口不存在");
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }
}
