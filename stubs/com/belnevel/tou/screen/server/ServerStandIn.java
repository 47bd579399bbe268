// Stand-in for the app's server (not served): a small HTTP server on this machine answering the app's
// form posts under /api/, and WeChat's sign-in API under /sns/ (a plain stand-in: the token and openid come from
// the code, userinfo names that openid). Accounts live in memory, passwords are checked as the md5 the app sends;
// config and VIP prices come from a data file (system property tou.server.data, default stubs/server-data.json).
package com.belnevel.tou.screen.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ServerStandIn {
    private static HttpServer server;
    private static JsonObject data;
    private static final Map<String, JsonObject> accounts = new ConcurrentHashMap<>();

    /** Starts on 127.0.0.1:port with the data file from tou.server.data (or stubs/server-data.json). */
    public static synchronized void start(int port) throws IOException {
        start(port, System.getProperty("tou.server.data", "stubs/server-data.json"));
    }

    public static synchronized void start(int port, String dataFile) throws IOException {
        stop();
        data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8)).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/", ServerStandIn::handle);
        server.createContext("/sns/", ServerStandIn::handle);
        server.start();
    }

    /** Stops the server and forgets every account. */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        accounts.clear();
    }

    private static void handle(HttpExchange ex) throws IOException {
        String query = ex.getRequestURI().getRawQuery();
        Map<String, String> form = parseForm(query != null ? query : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String path = ex.getRequestURI().getPath();
        JsonObject answer;
        synchronized (ServerStandIn.class) {
            answer = answer(path.substring(path.lastIndexOf('/') + 1), form);
        }
        byte[] body = answer == null ? new byte[0] : answer.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(answer == null ? 404 : 200, answer == null ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static JsonObject answer(String api, Map<String, String> f) {
        String key = f.getOrDefault("appid", "") + "/" + f.getOrDefault("username", "");
        JsonObject account = accounts.get(key);
        switch (api) {
            case "doRegister":
                if (blank(f.get("username")) || blank(f.get("pwd"))) return result(0, "账号或密码不能为空", null);
                if (account != null) return result(1, "账号已存在", null);
                account = new JsonObject();
                account.addProperty("appid", f.get("appid"));
                account.addProperty("username", f.get("username"));
                account.addProperty("pwd", f.get("pwd"));
                account.addProperty("nickName", blank(f.get("nickName")) ? f.get("username") : f.get("nickName"));
                account.addProperty("loginType", f.getOrDefault("loginType", "1"));
                account.addProperty("fromType", f.get("packageName"));
                account.addProperty("isVip", 0);
                account.addProperty("createDate", today(0));
                accounts.put(key, account);
                return result(200, "注册成功", user(account));
            case "dologin":
                if (account == null) return result(0, "账号不存在", null);
                if (!account.get("pwd").getAsString().equals(f.get("pwd"))) return result(0, "密码错误", null);
                return result(200, "登录成功", user(account));
            case "updatePsw":
                if (account == null) return result(0, "账号不存在", null);
                if (!account.get("pwd").getAsString().equals(f.get("oldPsw"))) return result(0, "旧密码错误", null);
                if (blank(f.get("newPsw"))) return result(0, "新密码不能为空", null);
                account.addProperty("pwd", f.get("newPsw"));
                account.addProperty("updateDate", today(0));
                return result(200, "密码修改成功", user(account));
            case "delAccount":
                if (account == null) return result(0, "账号不存在", null);
                if (!account.get("pwd").getAsString().equals(f.get("password"))) return result(0, "密码错误", null);
                accounts.remove(key);
                return result(200, "注销成功", null);
            case "updateVip":
                if (account == null) return result(0, "账号不存在", null);
                if (!account.get("pwd").getAsString().equals(f.get("psw"))) return result(0, "密码错误", null);
                String type = f.getOrDefault("vipType", "");
                int days = "0".equals(type) ? 0 : "1".equals(type) ? 365 : "2".equals(type) ? 30 : -1;
                if (days < 0 || blank(f.get("orderNo"))) return result(0, "会员类型或订单号错误", null);
                account.addProperty("isVip", 1);
                account.addProperty("vipType", type);
                account.addProperty("orderNo", f.get("orderNo"));
                account.addProperty("vipDay", days == 0 ? "" : String.valueOf(days));
                account.addProperty("vipDeadline", days == 0 ? "" : today(days));
                return result(200, "会员开通成功", user(account));
            case "queryConfigByKey": {
                JsonElement config = data.getAsJsonObject("configs").get(f.getOrDefault("key", ""));
                if (config == null) return result(0, "配置不存在", null);
                JsonObject answer = config.getAsJsonObject().deepCopy();
                answer.addProperty("code", 200);
                answer.addProperty("msg", "查询成功");
                return answer;
            }
            case "queryVipPriceByKey": {
                String k = f.getOrDefault("key", "");
                JsonElement prices = data.getAsJsonObject("vipPrices").get(blank(k) ? "default" : k);
                if (prices == null) return result(0, "价格不存在", null);
                return result(200, "查询成功", prices.getAsJsonArray().deepCopy());
            }
            // WeChat's access_token call needs appid, secret and grant_type and answers with an
            // errcode for a bad code; this stub never fails, and a missing code just gives
            // "token-null".
            case "access_token": {
                JsonObject token = new JsonObject();
                token.addProperty("access_token", "token-" + f.get("code"));
                token.addProperty("openid", "openid-" + f.get("code"));
                return token;
            }
            // WeChat's userinfo requires a valid access_token and also returns fields such as sex,
            // headimgurl and unionid; this stub ignores the token and returns only the openid and
            // a made-up nickname.
            case "userinfo": {
                JsonObject info = new JsonObject();
                info.addProperty("openid", f.get("openid"));
                info.addProperty("nickname", "微信用户 " + f.get("openid"));
                return info;
            }
            default:
                return null;
        }
    }

    /** The account as the app's User, without its password. */
    private static JsonObject user(JsonObject account) {
        JsonObject user = account.deepCopy();
        user.remove("pwd");
        return user;
    }

    private static JsonObject result(int code, String msg, JsonElement obj) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        if (obj != null) o.add("obj", obj);
        return o;
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String today(int plusDays) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, plusDays);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(c.getTime());
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }
}
