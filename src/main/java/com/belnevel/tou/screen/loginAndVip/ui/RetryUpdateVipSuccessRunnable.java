/*
 * Re-sends the VIP update for the same activity and order after a non-200 reply schedules a
 * delayed retry.
 */
package com.belnevel.tou.screen.loginAndVip.ui;

final class RetryUpdateVipSuccessRunnable implements Runnable {
    final UpdateVipSuccessCallback<?> callback;

    @Override
    public final void run() {
        VipActivity.accessUpdateVip(callback.activity, callback.orderNo);
    }

    RetryUpdateVipSuccessRunnable(UpdateVipSuccessCallback<?> callback) {
        this.callback = callback;
    }
}
