/*
 * Immutable order data for WechatPayTools' unified order.
 */
package com.belnevel.tou.screen.loginAndVip.wechatpay;

/**
 * 微信支付订单
 */
public class WechatModel {

    /**商户订单号*/
    public final String orderNo;
    /**金额（分）*/
    public final String amount;
    /**商品描述*/
    public final String goodName;
    /**
     * Sent as the order's attach field.
     */
    public final String packageName;
    /**支付结果通知地址*/
    public final String notifyUrl;

    public WechatModel(String orderNo, String amount, String goodName, String packageName, String notifyUrl) {
        this.orderNo = orderNo;
        this.amount = amount;
        this.goodName = goodName;
        this.packageName = packageName;
        this.notifyUrl = notifyUrl;
    }
}
