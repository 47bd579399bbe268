/*
 * Places a payment order with the billing service and then queries that order's state, on a new
 * thread per call. Both requests go through post, which adds a nonce, signs the sorted fields with
 * MD5 and the key, sends them as XML and parses the XML answer into a field map. The listener is
 * called exactly once, from the worker thread. It gets -1 for a rejected order or any exception, 0
 * when trade_state is SUCCESS, and -2 otherwise.
 */
package com.belnevel.tou.screen.loginAndVip.wechatpay;

import android.app.Activity;

import com.belnevel.tou.screen.util.Md5Util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 微信支付：向支付服务下单（pay/unifiedorder），再查询订单状态（pay/orderquery），
 * 结果通过 OnRequestListener.onCallback(code, content) 回调（工作线程），code 0 = 已支付。
 * 支付服务地址取系统属性 tou.billing。
 */
public class WechatPayTools {

    /**
     * Captures each <name>value</name> pair except the outer xml element, with an optional CDATA
     * wrapper. For example, <return_code><![CDATA[SUCCESS]]></return_code> gives
     * return_code=SUCCESS. DOTALL lets values span lines, and the lazy match stops at the first
     * closing tag.
     */
    private static final Pattern FIELD = Pattern.compile("<(?!xml>)(\\w+)>(?:<!\\[CDATA\\[)?(.*?)(?:]]>)?</\\1>", Pattern.DOTALL);

    public static void wechatPayUnifyOrder(final Activity activity, final String appId, final String mchId, final String key,
                                           final WechatModel model, final OnRequestListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A TreeMap keeps the keys sorted, which fixes the order of the signed string
                    // built in post.
                    Map<String, String> order = new TreeMap<>();
                    order.put("appid", appId);
                    order.put("mch_id", mchId);
                    order.put("body", model.goodName);
                    order.put("out_trade_no", model.orderNo);
                    order.put("total_fee", model.amount);
                    order.put("notify_url", model.notifyUrl);
                    order.put("attach", model.packageName);
                    order.put("spbill_create_ip", "127.0.0.1");
                    order.put("trade_type", "APP");
                    Map<String, String> resp = post("pay/unifiedorder", order, key);
                    // Both the transport status and the business result must be SUCCESS. The error
                    // text prefers err_code_des, then return_msg, then a default.
                    if (!"SUCCESS".equals(resp.get("return_code")) || !"SUCCESS".equals(resp.get("result_code"))) {
                        String msg = resp.get("err_code_des") != null ? resp.get("err_code_des") : resp.get("return_msg");
                        listener.onCallback(-1, msg != null ? msg : "下单失败");
                        return;
                    }
                    Map<String, String> query = new TreeMap<>();
                    query.put("appid", appId);
                    query.put("mch_id", mchId);
                    query.put("out_trade_no", model.orderNo);
                    // The state query runs straight after the order is placed, on the same thread.
                    resp = post("pay/orderquery", query, key);
                    if ("SUCCESS".equals(resp.get("trade_state"))) {
                        listener.onCallback(0, "支付成功");
                    } else {
                        String msg = resp.get("trade_state_desc");
                        listener.onCallback(-2, msg != null ? msg : "支付未完成");
                    }
                } catch (Exception e) {
                    listener.onCallback(-1, "支付失败，请检查网络");
                }
            }
        }).start();
    }

    /** 带签名（MD5）的 XML 请求，返回应答字段 */
    private static Map<String, String> post(String path, Map<String, String> params, String key) throws Exception {
        // The nonce is put into the map before the loop, so it is sorted in with the other fields,
        // sent and signed. post therefore also changes the caller's map.
        params.put("nonce_str", UUID.randomUUID().toString().replace("-", ""));
        StringBuilder plain = new StringBuilder();
        StringBuilder xml = new StringBuilder("<xml>");
        for (Map.Entry<String, String> e : params.entrySet()) {
            // Null or empty values are left out of both the signed string and the XML, so they
            // never affect the signature.
            if (e.getValue() == null || e.getValue().isEmpty()) continue;
            plain.append(e.getKey()).append('=').append(e.getValue()).append('&');
            xml.append('<').append(e.getKey()).append("><![CDATA[").append(e.getValue()).append("]]></").append(e.getKey()).append('>');
        }
        // The string to sign is the sorted key=value pairs joined by &, then key=<key>. For
        // example: appid=A&mch_id=M&…&key=K. Its MD5 is upper-cased into the sign element.
        plain.append("key=").append(key);
        xml.append("<sign>").append(Md5Util.md5(plain.toString()).toUpperCase(Locale.US)).append("</sign></xml>");

        // The base address comes from the tou.billing system property, with a local default when
        // the property is unset.
        HttpURLConnection conn = (HttpURLConnection) new URL(System.getProperty("tou.billing", "http://127.0.0.1:18081/") + path).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
        try (OutputStream out = conn.getOutputStream()) {
            out.write(xml.toString().getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = conn.getInputStream()) {
            byte[] buf = new byte[4096];
            // Reads until read returns -1. Bytes are gathered first and decoded as UTF-8 only once
            // at the end, so multi-byte characters split across buffers stay intact.
            for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
        } finally {
            conn.disconnect();
        }
        Map<String, String> fields = new HashMap<>();
        Matcher m = FIELD.matcher(body.toString("UTF-8"));
        while (m.find()) fields.put(m.group(1), m.group(2));
        return fields;
    }
}
