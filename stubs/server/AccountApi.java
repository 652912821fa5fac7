/*
 * Replacement server (see ReplacementServer): accounts - login, registration with an SMS code,
 * password retrieval and change. Users are kept in memory with their password text exactly as the
 * app sends it ("sha1$dae47$<hex>"). There is no SMS or mail here: what would be sent is printed.
 */
package server;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.json.JSONObject;

public class AccountApi {

    public static class User {
        public final String phone;
        public final String openId;
        /** The kept password text, "sha1$salt$hash". */
        public String password;
        /** The address a password may be retrieved by; null: none. */
        public String email;

        User(String phone, String password) {
            this.phone = phone;
            this.password = password;
            this.openId = UUID.randomUUID().toString().replace("-", "");
        }
    }

    /** The last SMS code sent to each phone, until it registers. */
    public final Map<String, String> codes = new HashMap<String, String>();

    private final Map<String, User> users = new HashMap<String, User>();
    private final Random random = new Random();

    AccountApi(ReplacementServer server) {
        server.route("api/v1/user/login_phone", this::login);
        server.route("scqcp/api/v2/user/send_reg_code", this::sendCode);
        server.route("api/v1/user/register_phone", this::register);
        server.route("scqcp/api/v2/system/retrieve_passwd", this::retrieve);
        server.route("scqcp/api/v2/user/change_password", this::change);
    }

    /** Keeps a new user with the password text as given; returns it. */
    public synchronized User add(String phone, String password) {
        User user = new User(phone, password);
        users.put(phone, user);
        return user;
    }

    public synchronized User byPhone(String phone) {
        return users.get(phone);
    }

    /** The user of an open_id (riders and orders are kept by it); null: none. */
    public synchronized User byOpenId(String openId) {
        for (User user : users.values()) {
            if (user.openId.equals(openId)) {
                return user;
            }
        }
        return null;
    }

    private static JSONObject ok(String msg) throws Exception {
        return new JSONObject().put("status", 1).put("msg", msg);
    }

    // A password kept with another salt than the one sent cannot be compared here: the answer
    // carries the kept text and the app checks the typed password against it.
    private synchronized Object login(ReplacementServer.Request request) throws Exception {
        User user = users.get(request.get("username"));
        if (user == null) {
            return ReplacementServer.fail("用户不存在");
        }
        String sent = request.get("password");
        if (salt(sent).equals(salt(user.password)) && !sent.equals(user.password)) {
            return ReplacementServer.fail("密码错误");
        }
        return new JSONObject().put("status", 1).put("password", user.password).put("open_id", user.openId);
    }

    private static String salt(String password) {
        String[] parts = password.split("\\$");
        return parts.length == 3 ? parts[1] : "";
    }

    private synchronized Object sendCode(ReplacementServer.Request request) throws Exception {
        String phone = request.get("phone");
        if (users.containsKey(phone)) {
            return ReplacementServer.fail("该手机号已注册");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        System.out.println("[sms] " + phone + ": 您的注册验证码为 " + code);
        return ok("验证码已发送");
    }

    private synchronized Object register(ReplacementServer.Request request) throws Exception {
        String phone = request.get("phone");
        if (users.containsKey(phone)) {
            return ReplacementServer.fail("该手机号已注册");
        }
        if (!request.get("phone_code").equals(codes.get(phone))) {
            return ReplacementServer.fail("验证码错误");
        }
        codes.remove(phone);
        return new JSONObject().put("status", 1).put("open_id", add(phone, request.get("password")).openId);
    }

    // A new six-digit password, kept as the app would send it and "sent" to the user.
    private synchronized Object retrieve(ReplacementServer.Request request) throws Exception {
        String phone = request.get("phone");
        String email = request.get("email");
        User found = users.get(phone);
        if (phone.isEmpty()) {
            for (User user : users.values()) {
                found = email.equalsIgnoreCase(user.email) ? user : found;
            }
        }
        if (found == null) {
            return ReplacementServer.fail(phone.isEmpty() ? "该邮箱未绑定账号" : "该手机号未注册");
        }
        String password = String.format("%06d", random.nextInt(1000000));
        found.password = "sha1$dae47$" + sha1("dae47" + password);
        System.out.println((phone.isEmpty() ? "[mail] " + email : "[sms] " + phone) + ": 您的密码已重置为 " + password);
        return ok("密码已重置");
    }

    private synchronized Object change(ReplacementServer.Request request) throws Exception {
        User user = byOpenId(request.get("open_id"));
        if (user == null) {
            return ReplacementServer.fail("用户不存在，请重新登录");
        }
        if (!request.get("old_password").equals(user.password)) {
            return ReplacementServer.fail("旧密码不正确");
        }
        user.password = request.get("new_password");
        return ok("密码修改成功");
    }

    static String sha1(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
