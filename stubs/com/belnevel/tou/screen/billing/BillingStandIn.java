// Stand-in for the billing service (WeChat Pay, api.mch.weixin.qq.com; not served): a small HTTP server on this
// machine answering pay/unifiedorder and pay/orderquery in WeChat Pay's XML. Orders are kept in memory and stay
// unpaid (trade_state NOTPAY); only a test's own call to setPaid(true) makes it answer paid. The app reaches it
// through the system property tou.billing (default http://127.0.0.1:18081/).
package com.belnevel.tou.screen.billing;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BillingStandIn {
    private static final Pattern FIELD = Pattern.compile("<(?!xml>)(\\w+)>(?:<!\\[CDATA\\[)?(.*?)(?:]]>)?</\\1>", Pattern.DOTALL);
    private static final Map<String, String> orders = new ConcurrentHashMap<>();
    private static HttpServer server;
    private static volatile boolean paid;

    public static synchronized void start(int port) throws IOException {
        stop();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/pay/", BillingStandIn::handle);
        server.start();
    }

    /** Stops the server, forgets the orders and answers unpaid again. */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        orders.clear();
        paid = false;
    }

    /** For tests only: whether orders are reported as paid. */
    public static void setPaid(boolean value) {
        paid = value;
    }

    private static void handle(HttpExchange ex) throws IOException {
        Map<String, String> req = new HashMap<>();
        Matcher m = FIELD.matcher(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        while (m.find()) req.put(m.group(1), m.group(2));
        String path = ex.getRequestURI().getPath();
        Map<String, String> resp = answer(path.substring(path.lastIndexOf('/') + 1), req);
        StringBuilder xml = new StringBuilder("<xml>");
        for (Map.Entry<String, String> e : resp.entrySet()) {
            xml.append('<').append(e.getKey()).append("><![CDATA[").append(e.getValue()).append("]]></").append(e.getKey()).append('>');
        }
        byte[] body = xml.append("</xml>").toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> answer(String api, Map<String, String> req) {
        Map<String, String> r = new HashMap<>();
        String orderNo = req.get("out_trade_no");
        // WeChat Pay also requires fields such as appid, mch_id and body, and rejects a request
        // whose signature does not verify; this stub only checks that sign and nonce_str are
        // present and never verifies the signature.
        if (req.get("sign") == null || req.get("nonce_str") == null || orderNo == null) {
            r.put("return_code", "FAIL");
            r.put("return_msg", "缺少参数");
            return r;
        }
        r.put("return_code", "SUCCESS");
        r.put("result_code", "SUCCESS");
        if ("unifiedorder".equals(api)) {
            String fee = req.getOrDefault("total_fee", "");
            if (!fee.matches("[1-9][0-9]*")) {
                fail(r, "INVALID_REQUEST", "total_fee 无效");
            } else if (orders.putIfAbsent(orderNo, fee) != null) {
                fail(r, "OUT_TRADE_NO_USED", "商户订单号重复");
            } else {
                r.put("prepay_id", "wx" + Math.abs(orderNo.hashCode()));
                r.put("trade_type", "APP");
            }
        } else if ("orderquery".equals(api)) {
            if (!orders.containsKey(orderNo)) {
                fail(r, "ORDERNOTEXIST", "此交易订单号不存在");
            } else {
                r.put("out_trade_no", orderNo);
                r.put("total_fee", orders.get(orderNo));
                r.put("trade_state", paid ? "SUCCESS" : "NOTPAY");
                r.put("trade_state_desc", paid ? "支付成功" : "订单未支付");
            }
        } else {
            r.put("return_code", "FAIL");
            r.put("return_msg", "未知接口");
        }
        return r;
    }

    private static void fail(Map<String, String> r, String code, String desc) {
        r.put("result_code", "FAIL");
        r.put("err_code", code);
        r.put("err_code_des", desc);
    }
}
