/*
 * Runs on the UI thread with a WeChat Pay result. Status 0 reports the paid order through
 * updateVip; any other status dismisses the loading indicator and shows resp as an error tip on
 * the top bar.
 */
package com.belnevel.tou.screen.loginAndVip.ui;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.belnevel.tou.screen.ResIds;

final class WechatPayCallbackRunnable implements Runnable {
    final WechatPayRequestListener listener;
    final int status;
    final String resp;

    @Override
    public final void run() {
        if (status == 0) {
            // The loading indicator stays up until an update callback dismisses it.
            VipActivity.accessUpdateVip(listener.activity, listener.orderNo);
        } else {
            VipActivity.accessDismissLoading(listener.activity);
            VipActivity activity = listener.activity;
            VipActivity.accessShowErrorTip(activity,
                    (QMUITopBarLayout) activity.findCachedView(ResIds.topBar), resp);
        }

    }

    WechatPayCallbackRunnable(WechatPayRequestListener listener, int status, String resp) {
        this.listener = listener;
        this.status = status;
        this.resp = resp;
    }
}
