/*
 * Handles a failed VIP update request. While the activity's retry count is above zero, it
 * schedules another attempt; once the count is spent, it marks the session user as VIP locally and
 * completes the purchase flow. It reads and writes the count through VipActivity's static
 * accessors, so it shares one budget with the success callback.
 */
package com.belnevel.tou.screen.loginAndVip.ui;

import com.belnevel.tou.screen.ResIds;
import com.belnevel.tou.screen.loginAndVip.model.User;
import com.belnevel.tou.screen.util.UserSession;
import com.belnevel.tou.screen.util.VipTypeUtil;

import io.reactivex.rxjava3.functions.Consumer;

final class UpdateVipErrorCallback<T> implements Consumer<Throwable> {
    final VipActivity activity;
    final String orderNo;

    @Override
    public final void accept(Throwable it) {
        VipActivity.accessDismissLoading(activity);
        if (VipActivity.getRetryCount(activity) > 0) {
            // retry the update after a short delay
            VipActivity.setRetryCount(activity, VipActivity.getRetryCount(activity) - 1);
            // Posting on the top bar runs the retry on the UI thread 1000 ms later. With a count
            // of 3, retries happen at 3, 2 and 1, and the fourth failure takes the else branch.
            activity.findCachedView(ResIds.topBar).postDelayed(new RetryUpdateVipErrorRunnable(this),
                    1000L);
        } else {
            VipActivity.accessDismissLoading(activity);
            UserSession userSession = UserSession.getInstance();
            User user = userSession.getUser();
            user.setIsVip(1);
            user.setVipType(VipTypeUtil.vipTypeCode(VipActivity.getCurVipType(activity)));
            user.setOrderNo(orderNo);
            // The saved user carries this flag alongside isVip 1 and the order number.
            user.setOpenVipFaild(true);
            VipActivity.accessOnVipOpenSuccess(activity, user);
        }

    }

    UpdateVipErrorCallback(VipActivity activity, String orderNo) {
        this.activity = activity;
        this.orderNo = orderNo;
    }
}
