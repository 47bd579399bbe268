/*
 * Holds a WeChat login reply: token, expiry, ids and scope on success, or errcode and errmsg on
 * failure.
 */
package com.belnevel.tou.screen.loginAndVip.wechatpay;

/**
 * 微信登录模型
 */

public class WechatLoginModel {

    /**正确时返回*/
    public String access_token;
    public int expires_in;
    public String refresh_token;
    public String openid;
    public String scope;
    public String unionid;

    /**错误时返回*/
    public String errcode;
    public String errmsg;
}
