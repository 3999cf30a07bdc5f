/*
 * Stand-in for the clinic's HTTP API server, which can't be had. It answers the actions the app's
 * NetworkController sends (/Api/<Module>/<action>, form fields plus "token"), the GET getversion,
 * /download/<name> and /uploads/<...>.png, from in-memory data seeded at start. Runs on the JDK's
 * com.sun.net.httpserver; JSON is written with Gson. The SMS of getcode is printed on System.out.
 */
package clinicserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Serves every request through one synchronized handler, so actions run one at a time against the
 * in-memory state that seed fills before the server starts, and no change outlives the process.
 * There is a single doctor account: login maps a random 32-hex-digit token to it, each action in
 * TOKEN_ACTIONS answers result false without a known token, and unknown paths get 404. Replies are
 * maps of result, message and optional data, lists are paged ten at a time, seeded dates count
 * from the start day, and the server listens on the loopback address only.
 */
public class ClinicApiServer {
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    private static final DateTimeFormatter MONTH_DAY = DateTimeFormatter.ofPattern("MM-dd");
    private static final String[] SLOTS = {"上午", "下午", "晚上"};
    private static final String UPLOADS = "http://api.clinic-app.example/uploads/";
    private static final int PAGE_SIZE = 10;
    /** Every action but login, getcode and getpassword; these need a known token. */
    private static final List<String> TOKEN_ACTIONS = List.of((
            "Doctorapp/getuserinfo Doctorapp/getmyaccount Doctorapp/shenqingtixian App/editpassword "
            + "App/setpaypassword App/logout App/updatedevicetoken App/getuserunreadmessagecount "
            + "App/ajax_get_mymessage App/readmessage App/readallmessage App/deletemessage "
            + "Doctorapp/reservelist Doctorapp/indexorderlists Doctorapp/ordetail Doctorapp/shenqingquxiao "
            + "Doctorapp/writerecord Doctorapp/getordervideoinfo Doctorapp/getvideostatus Doctorapp/zixunlist "
            + "App/getmyzhuanjia App/collect Doctorapp/getpaibanlists Doctorapp/paipan Doctorapp/copypaiban")
            .split(" "));

    static class Doctor {
        int id;
        String mobile, password, payPassword, nickname, grade, avatar, score, deviceToken;
        BigDecimal balance;
    }

    static class Order {
        int id;
        String sn, userName, statusNo, zhenduan = "", reason, describe, patientInfo;
        LocalDateTime video, created;
    }

    static class Message {
        int id;
        String title, content, create_time;
        int is_read;
    }

    static class Zixun {
        int id;
        String title, status, content, create_time;
    }

    static class Expert {
        int zhuanjia_id;
        String thumb, truename, grade, create_time;
        transient boolean followed = true;
    }

    private final HttpServer server;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private volatile String version;

    private final Doctor doctor = new Doctor();
    private final Map<String, Doctor> tokens = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final List<Order> orders = new ArrayList<>();
    private final List<Message> messages = new ArrayList<>();
    private final List<Zixun> zixuns = new ArrayList<>();
    private final List<Expert> experts = new ArrayList<>();
    private final Map<String, Integer> paiban = new HashMap<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        ClinicApiServer s = start(port, args.length > 1 ? args[1] : "1.0.0");
        System.out.println("Clinic API stand-in at http://127.0.0.1:" + s.port());
        System.out.println("Doctor login: mobile 13800000000, password 123456");
    }

    public static ClinicApiServer start(int port) throws IOException {
        return start(port, "1.0.0");
    }

    public static ClinicApiServer start(int port, String version) throws IOException {
        ClinicApiServer s = new ClinicApiServer(port, version);
        s.server.start();
        return s;
    }

    private ClinicApiServer(int port, String version) throws IOException {
        this.version = version;
        seed();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public void setVersion(String v) {
        version = v;
    }

    /** Test hook: the last code getcode made for this mobile. */
    public synchronized String lastCode(String mobile) {
        return codes.get(mobile);
    }

    /** Test hook: the device token stored for the doctor with this mobile, or null. */
    public synchronized String deviceToken(String mobile) {
        return doctor.mobile.equals(mobile) ? doctor.deviceToken : null;
    }

    // ---- seed data ----

    private void seed() {
        doctor.id = 1;
        doctor.mobile = "13800000000";
        doctor.password = "123456";
        doctor.nickname = "张医生";
        doctor.grade = "主任医师";
        doctor.avatar = UPLOADS + "avatar/1.png";
        doctor.balance = new BigDecimal("1000.00");
        doctor.score = "120";

        LocalDate today = LocalDate.now();
        // day offset, time, status_no, patient
        String[][] seedOrders = {
            {"0", "09:00", "20", "李明"}, {"0", "14:30", "30", "王芳"}, {"0", "19:00", "40", "刘洋"},
            {"1", "10:00", "20", "陈静"}, {"1", "15:00", "30", "杨帆"}, {"2", "09:30", "20", "赵磊"},
            {"3", "16:00", "40", "黄丽"}, {"3", "20:00", "20", "周杰"}, {"4", "11:00", "30", "吴敏"},
            {"5", "09:00", "20", "徐强"}, {"6", "14:00", "40", "孙悦"}, {"6", "19:30", "20", "马超"}};
        String[] complaints = {"耳鸣两周，夜间加重", "右耳听力下降一个月", "中耳炎反复发作，耳内流脓", "突发耳聋三天，伴眩晕"};
        for (int i = 0; i < seedOrders.length; i++) {
            String[] row = seedOrders[i];
            Order o = new Order();
            o.id = i + 1;
            o.video = today.plusDays(Integer.parseInt(row[0])).atTime(LocalTime.parse(row[1]));
            o.created = o.video.minusDays(2).withHour(8).plusMinutes(o.id * 7);
            o.sn = "EO" + o.created.format(DateTimeFormatter.BASIC_ISO_DATE) + String.format("%04d", o.id);
            o.statusNo = row[2];
            o.userName = row[3];
            o.patientInfo = row[3] + "，" + (o.id % 2 == 0 ? "女" : "男") + "，" + (25 + o.id * 3) + "岁";
            o.describe = complaints[i % complaints.length];
            if (o.statusNo.equals("40")) {
                o.zhenduan = "慢性中耳炎，建议抗炎治疗两周后复查。";
            }
            orders.add(o);
        }

        String[][] kinds = {
            {"新的预约", "<p>患者<b>%s</b>预约了您的视频问诊，请按时进入视频。</p>"},
            {"系统通知", "<p>请核对下周排班，排班修改后患者即可预约。（%s）</p>"},
            {"提现通知", "<p>您的提现申请已处理，请留意到账情况。（%s）</p>"},
            {"问诊提醒", "<p>您有新的在线咨询待回复，提问人：<b>%s</b>。</p>"}};
        LocalDateTime now = LocalDateTime.now().withSecond(0).withNano(0);
        for (int id = 1; id <= 13; id++) {
            Message m = new Message();
            m.id = id;
            String[] kind = kinds[id % kinds.length];
            m.title = kind[0];
            m.content = String.format(kind[1], orders.get((id - 1) % orders.size()).userName);
            m.create_time = now.minusHours((13 - id) * 9L).format(MINUTE);
            m.is_read = (id >= 10 || id == 5) ? 0 : 1;
            messages.add(m);
        }

        String[] questions = {"耳鸣持续两周怎么办？", "孩子听力下降需要做哪些检查？", "中耳炎反复发作能根治吗？",
            "突发性耳聋还能恢复吗？", "耳朵流脓是什么原因？"};
        for (int id = 1; id <= 10; id++) {
            Zixun z = new Zixun();
            z.id = id;
            z.title = questions[id % questions.length];
            z.status = id <= 4 ? "已回复" : "未回复";
            z.content = "医生您好，<b>" + z.title + "</b> 最近症状明显，想请您给些建议。";
            z.create_time = now.minusHours((10 - id) * 7L).format(MINUTE);
            zixuns.add(z);
        }

        String[][] seedExperts = {{"李华", "主任医师"}, {"王强", "副主任医师"}, {"陈敏", "主治医师"}};
        for (int i = 0; i < seedExperts.length; i++) {
            Expert e = new Expert();
            e.zhuanjia_id = i + 1;
            e.thumb = UPLOADS + "zhuanjia/" + e.zhuanjia_id + ".png";
            e.truename = seedExperts[i][0];
            e.grade = seedExperts[i][1];
            e.create_time = now.minusDays(30 - i * 10L).format(MINUTE);
            experts.add(e);
        }

        for (int d = 1; d <= 7; d++) {
            for (int s = 0; s < SLOTS.length; s++) {
                paiban.put(key(today.minusDays(d), SLOTS[s]), 2 + (d + s) % 4);
            }
        }
        paiban.put(key(today, SLOTS[0]), 5);
        paiban.put(key(today.plusDays(2), SLOTS[1]), 3);
        paiban.put(key(today.plusDays(4), SLOTS[2]), 2);
    }

    // ---- HTTP plumbing ----

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/download/") && path.length() > 10) {
                send(ex, 200, "application/vnd.android.package-archive", download(path.substring(10)));
            } else if (path.startsWith("/uploads/") && path.endsWith(".png")) {
                send(ex, 200, "image/png", png(path.startsWith("/uploads/avatar/") ? 0x4A90D9
                        : path.startsWith("/uploads/zhuanjia/") ? 0x3FA66B : 0x9E9E9E));
            } else if (path.equals("/Api/Doctorapp/getversion")) {
                Map<String, Object> v = new LinkedHashMap<>();
                v.put("version", version);
                v.put("desc", "版本 " + version + "：优化视频问诊和排班体验");
                v.put("url", "http://127.0.0.1:" + port() + "/download/eardoctor-" + version + ".apk");
                sendJson(ex, v);
            } else {
                String[] parts = path.split("/");
                Map<String, Object> reply = parts.length == 4 && parts[1].equals("Api")
                        ? action(parts[2] + "/" + parts[3], params(ex)) : null;
                if (reply == null) {
                    send(ex, 404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    sendJson(ex, reply);
                }
            }
        } finally {
            ex.close();
        }
    }

    private Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), p);
        parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
        return p;
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            into.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private void sendJson(HttpExchange ex, Object body) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
    }

    private static Map<String, Object> reply(boolean result, String message, Object data) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("result", result);
        r.put("message", message);
        if (data != null) {
            r.put("data", data);
        }
        return r;
    }

    private static Map<String, Object> ok(String message, Object data) {
        return reply(true, message, data);
    }

    private static Map<String, Object> fail(String message) {
        return reply(false, message, null);
    }

    // ---- actions ----

    /** Runs one action; null means no such action (404). */
    private Map<String, Object> action(String name, Map<String, String> p) {
        switch (name) {
            case "Doctorapp/login":
                return login(p);
            case "App/getcode":
                return getCode(p.get("mobile"));
            case "App/getpassword":
                if (!doctor.mobile.equals(p.get("mobile"))) {
                    return fail("该手机号未注册");
                }
                return changePassword(doctor, p, "user_pass", false);
            default:
                break;
        }
        if (!TOKEN_ACTIONS.contains(name)) {
            return null;
        }
        Doctor d = tokens.get(p.get("token"));
        if (d == null) {
            return fail("请先登录");
        }
        switch (name) {
            case "Doctorapp/getuserinfo": {
                Map<String, Object> user = user(d, p.get("token"));
                List<String> days = new ArrayList<>();
                for (int i = 0; i < 7; i++) {
                    days.add(LocalDate.now().plusDays(i).format(DAY));
                }
                user.put("days", days);
                return ok("获取成功", user);
            }
            case "Doctorapp/getmyaccount": {
                Map<String, Object> account = new LinkedHashMap<>();
                account.put("amount", d.balance.setScale(2, RoundingMode.HALF_UP).toPlainString());
                account.put("score", d.score);
                return ok("获取成功", account);
            }
            case "Doctorapp/shenqingtixian":
                return withdraw(d, p);
            case "App/editpassword":
                return changePassword(d, p, "user_pass", false);
            case "App/setpaypassword":
                return changePassword(d, p, "pay_pass", true);
            case "App/logout":
                tokens.remove(p.get("token"));
                return ok("退出成功", null);
            case "App/updatedevicetoken":
                if (blank(p.get("device_token"))) {
                    return fail("device_token 为空");
                }
                d.deviceToken = p.get("device_token");
                return ok("更新成功", null);
            case "App/getuserunreadmessagecount":
                return ok(String.valueOf(unread()), null);
            case "App/ajax_get_mymessage": {
                List<Message> list = new ArrayList<>(messages);
                Collections.reverse(list);
                return ok("获取成功", page(list, p));
            }
            case "App/readmessage":
            case "App/deletemessage": {
                Message m = findMessage(p.get("id"));
                if (m == null) {
                    return fail("消息不存在");
                }
                if (name.equals("App/readmessage")) {
                    m.is_read = 1;
                    return ok("已读", null);
                }
                messages.remove(m);
                return ok("删除成功", null);
            }
            case "App/readallmessage":
                messages.forEach(m -> m.is_read = 1);
                return ok("全部已读", null);
            case "Doctorapp/reservelist": {
                String status = p.getOrDefault("status", "");
                List<Map<String, Object>> list = new ArrayList<>();
                for (int i = orders.size() - 1; i >= 0; i--) {
                    Order o = orders.get(i);
                    if (status.isEmpty() || status.equals("null") || status.equals(o.statusNo)) {
                        list.add(orderItem(o));
                    }
                }
                return ok("获取成功", page(list, p));
            }
            case "Doctorapp/indexorderlists": {
                List<Map<String, Object>> list = orders.stream()
                        .filter(o -> o.video.toLocalDate().format(DAY).equals(p.get("day")))
                        .sorted(Comparator.comparing(o -> o.video))
                        .map(ClinicApiServer::orderItem).collect(Collectors.toList());
                return ok("获取成功", page(list, p));
            }
            case "Doctorapp/ordetail":
            case "Doctorapp/shenqingquxiao":
            case "Doctorapp/writerecord":
            case "Doctorapp/getordervideoinfo":
            case "Doctorapp/getvideostatus": {
                Order o = findOrder(p.get("order_id"));
                return o == null ? fail("预约不存在") : orderAction(name, o, p);
            }
            case "Doctorapp/zixunlist": {
                String answer = p.get("is_answer");
                List<Zixun> list = new ArrayList<>();
                for (int i = zixuns.size() - 1; i >= 0; i--) {
                    Zixun z = zixuns.get(i);
                    if (!"0".equals(answer) && !"1".equals(answer)
                            || z.status.equals("1".equals(answer) ? "已回复" : "未回复")) {
                        list.add(z);
                    }
                }
                return ok("获取成功", page(list, p));
            }
            case "App/getmyzhuanjia": {
                List<Expert> list = experts.stream().filter(e -> e.followed).collect(Collectors.toList());
                return ok("获取成功", page(list, p));
            }
            case "App/collect": {
                for (Expert e : experts) {
                    if (String.valueOf(e.zhuanjia_id).equals(p.get("zhuanjia_id"))) {
                        e.followed = !e.followed;
                        if (e.followed) {
                            e.create_time = LocalDateTime.now().format(MINUTE);
                        }
                        return ok(e.followed ? "已关注" : "已取消关注", null);
                    }
                }
                return fail("专家不存在");
            }
            case "Doctorapp/getpaibanlists":
                return ok("获取成功", paibanGrid());
            case "Doctorapp/paipan":
                return setPaiban(p);
            case "Doctorapp/copypaiban": {
                LocalDate today = LocalDate.now();
                for (int i = 0; i < 7; i++) {
                    for (String slot : SLOTS) {
                        paiban.put(key(today.plusDays(i), slot), count(today.plusDays(i - 7), slot));
                    }
                }
                return ok("复制成功", null);
            }
            default:
                return null;
        }
    }

    private Map<String, Object> login(Map<String, String> p) {
        if (!doctor.mobile.equals(p.get("mobile")) || !doctor.password.equals(p.get("user_pass"))) {
            return fail("手机号或密码错误");
        }
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b));
        }
        tokens.put(token.toString(), doctor);
        return ok("登录成功", user(doctor, token.toString()));
    }

    private Map<String, Object> user(Doctor d, String token) {
        Map<String, Object> u = new LinkedHashMap<>();
        u.put("userid", d.id);
        u.put("token", token);
        u.put("mobile", d.mobile);
        u.put("nickname", d.nickname);
        u.put("grade", d.grade);
        u.put("avatar", d.avatar);
        u.put("messagecount", unread());
        return u;
    }

    private Map<String, Object> getCode(String mobile) {
        if (!doctor.mobile.equals(mobile)) {
            return fail("该手机号未注册");
        }
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(mobile, code);
        System.out.println("SMS to " + mobile + ": " + code);
        return ok("验证码已发送", null);
    }

    private boolean codeOk(Doctor d, String code) {
        return code != null && code.equals(codes.get(d.mobile));
    }

    private Map<String, Object> changePassword(Doctor d, Map<String, String> p, String field, boolean pay) {
        if (!codeOk(d, p.get("code"))) {
            return fail("验证码错误");
        }
        String pass = p.get(field);
        if (blank(pass)) {
            return fail("请输入新密码");
        }
        if (!pass.equals(p.get("confirm_password"))) {
            return fail("两次输入的密码不一致");
        }
        if (pay) {
            d.payPassword = pass;
        } else {
            d.password = pass;
        }
        codes.remove(d.mobile);
        return ok("修改成功", null);
    }

    private Map<String, Object> withdraw(Doctor d, Map<String, String> p) {
        if (!codeOk(d, p.get("code"))) {
            return fail("验证码错误");
        }
        BigDecimal amount;
        try {
            amount = new BigDecimal(p.getOrDefault("amount", "").trim());
        } catch (NumberFormatException e) {
            return fail("请输入正确的金额");
        }
        if (amount.signum() <= 0) {
            return fail("请输入正确的金额");
        }
        if (amount.compareTo(d.balance) > 0) {
            return fail("余额不足");
        }
        d.balance = d.balance.subtract(amount);
        codes.remove(d.mobile);
        return ok("申请成功", null);
    }

    private int unread() {
        return (int) messages.stream().filter(m -> m.is_read == 0).count();
    }

    private Message findMessage(String id) {
        return messages.stream().filter(m -> String.valueOf(m.id).equals(id)).findFirst().orElse(null);
    }

    private Order findOrder(String id) {
        return orders.stream().filter(o -> String.valueOf(o.id).equals(id)).findFirst().orElse(null);
    }

    private static String statusText(String statusNo) {
        switch (statusNo) {
            case "20": return "待视频";
            case "25": return "申请取消中";
            case "30": return "待诊断";
            default: return "已完成";
        }
    }

    private static Map<String, Object> orderItem(Order o) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("order_id", o.id);
        m.put("sn", o.sn);
        m.put("shipinshijian", o.video.format(MINUTE));
        m.put("user_name", o.userName);
        m.put("status", statusText(o.statusNo));
        m.put("status_no", o.statusNo);
        m.put("create_time", o.created.format(MINUTE));
        m.put("canentervideo", o.statusNo.equals("20") ? 1 : 0);
        m.put("zhenduan", o.zhenduan);
        return m;
    }

    private Map<String, Object> orderAction(String name, Order o, Map<String, String> p) {
        String content = p.get("content");
        switch (name) {
            case "Doctorapp/ordetail": {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("sn", o.sn);
                m.put("status", statusText(o.statusNo));
                m.put("status_no", o.statusNo);
                m.put("yuyueshijian", o.video.format(MINUTE));
                m.put("price", "200.00");
                m.put("us_name", o.userName);
                m.put("huanzhexinxi", o.patientInfo);
                m.put("discribe", o.describe);
                m.put("zhenduan", o.zhenduan);
                m.put("shipinxinxi", o.statusNo.equals("20") ? "视频将于 " + o.video.format(MINUTE) + " 开始"
                        : o.statusNo.equals("25") ? "已申请取消：" + o.reason : "视频已结束");
                return ok("获取成功", m);
            }
            case "Doctorapp/shenqingquxiao":
                if (!o.statusNo.equals("20")) {
                    return fail("该预约当前状态不能申请取消");
                }
                if (blank(content)) {
                    return fail("请填写取消原因");
                }
                o.statusNo = "25";
                o.reason = content;
                return ok("申请已提交", null);
            case "Doctorapp/writerecord":
                if (!o.statusNo.equals("30")) {
                    return fail("该预约当前状态不能填写诊断");
                }
                if (blank(content)) {
                    return fail("请填写诊断结果");
                }
                o.zhenduan = content + ("1".equals(p.get("jianyishoushu")) ? "（建议手术）" : "");
                o.statusNo = "40";
                return ok("提交成功", null);
            case "Doctorapp/getordervideoinfo": {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("order_id", o.id);
                m.put("channel", "order_" + o.id);
                m.put("us_name", o.userName);
                m.put("yuyueshijian", o.video.format(MINUTE));
                return ok("获取成功", m);
            }
            default: // getvideostatus
                return ok(o.statusNo.equals("20") ? "等待患者进入视频"
                        : o.statusNo.equals("25") ? "已申请取消" : "视频已结束", null);
        }
    }

    private List<Map<String, String>> paibanGrid() {
        LocalDate today = LocalDate.now();
        List<Map<String, String>> cells = new ArrayList<>();
        cells.add(cell("text", "", null, null));
        for (int i = 0; i < 7; i++) {
            cells.add(cell("text", today.plusDays(i).format(MONTH_DAY), null, null));
        }
        for (String slot : SLOTS) {
            cells.add(cell("text", slot, null, null));
            for (int i = 0; i < 7; i++) {
                LocalDate day = today.plusDays(i);
                cells.add(cell("enable", String.valueOf(count(day, slot)), day.format(DAY), slot));
            }
        }
        return cells;
    }

    private static Map<String, String> cell(String type, String text, String date, String shiduan) {
        Map<String, String> c = new LinkedHashMap<>();
        c.put("type", type);
        c.put("text", text);
        if (date != null) {
            c.put("date", date);
            c.put("shiduan", shiduan);
        }
        return c;
    }

    private Map<String, Object> setPaiban(Map<String, String> p) {
        LocalDate day;
        try {
            day = LocalDate.parse(p.getOrDefault("day", ""), DAY);
        } catch (DateTimeParseException e) {
            return fail("日期错误");
        }
        String slot = p.get("shiduan");
        if (!List.of(SLOTS).contains(slot)) {
            return fail("时段错误");
        }
        int number;
        try {
            number = Integer.parseInt(p.getOrDefault("number", ""));
        } catch (NumberFormatException e) {
            number = -1;
        }
        if (number < 0 || number > 20) {
            return fail("人数应在0到20之间");
        }
        paiban.put(key(day, slot), number);
        return ok("设置成功", null);
    }

    private int count(LocalDate day, String slot) {
        return paiban.getOrDefault(key(day, slot), 0);
    }

    private static String key(LocalDate day, String slot) {
        return day.format(DAY) + "|" + slot;
    }

    private static <T> List<T> page(List<T> all, Map<String, String> p) {
        int page;
        try {
            page = Math.max(1, Integer.parseInt(p.getOrDefault("page", "1")));
        } catch (NumberFormatException e) {
            page = 1;
        }
        int from = Math.min(all.size(), (page - 1) * PAGE_SIZE);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + PAGE_SIZE)));
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    // ---- files ----

    /** A small zip (an apk is a zip) holding one text entry that names the package. */
    private static byte[] download(String name) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("README.txt"));
            zip.write(("Placeholder package " + name + " from the clinic API stand-in.\n")
                    .getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return out.toByteArray();
    }

    /** A 32x32 PNG of one solid colour, built by hand (8-bit RGB, no filter). */
    private static byte[] png(int rgb) throws IOException {
        int size = 32;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            for (int y = 0; y < size; y++) {
                z.write(0);
                for (int x = 0; x < size; x++) {
                    z.write(new byte[]{(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size)
                .put(new byte[]{8, 2, 0, 0, 0}).array());
        chunk(out, "IDAT", raw.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(t);
        out.writeBytes(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
