/*
 * Callback that receives a request's result as an integer code and string content.
 */
package com.belnevel.tou.screen.loginAndVip.wechatpay;

/**
 * 请求回调
 */
public interface OnRequestListener {
    void onCallback(int code, String content);
}
