/*
 * Receives the WeChat Pay result for one order and hands it to WechatPayCallbackRunnable via
 * runOnUiThread, so its view work happens on the UI thread whichever thread calls onCallback.
 */
package com.belnevel.tou.screen.loginAndVip.ui;

import com.belnevel.tou.screen.loginAndVip.wechatpay.OnRequestListener;

final class WechatPayRequestListener implements OnRequestListener {
    final VipActivity activity;
    final String orderNo;

    @Override
    public final void onCallback(int status, String resp) {
        activity.runOnUiThread(new WechatPayCallbackRunnable(this, status, resp));
    }

    WechatPayRequestListener(VipActivity activity, String orderNo) {
        this.activity = activity;
        this.orderNo = orderNo;
    }
}
