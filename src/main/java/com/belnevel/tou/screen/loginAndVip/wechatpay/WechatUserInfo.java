/*
 * Holds the user-info answer: openid and nickname on success, errcode on failure.
 */
package com.belnevel.tou.screen.loginAndVip.wechatpay;

/**
 * 微信用户信息（sns/userinfo）
 */
public class WechatUserInfo {

    /**正确时返回*/
    public String openid;
    public String nickname;

    /**错误时返回*/
    public String errcode;
}
