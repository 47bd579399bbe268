/*
 * Re-sends the VIP update for the same activity and order after the error callback's delayed
 * retry.
 */
package com.belnevel.tou.screen.loginAndVip.ui;

final class RetryUpdateVipErrorRunnable implements Runnable {
    final UpdateVipErrorCallback<?> callback;

    @Override
    public final void run() {
        VipActivity.accessUpdateVip(callback.activity, callback.orderNo);
    }

    RetryUpdateVipErrorRunnable(UpdateVipErrorCallback<?> callback) {
        this.callback = callback;
    }
}
