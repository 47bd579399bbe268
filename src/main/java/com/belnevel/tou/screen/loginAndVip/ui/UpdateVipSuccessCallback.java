/*
 * Handles a completed VIP update response. A 200 code takes the user returned by the server. Any
 * other code retries while the activity's shared retry count is above zero, and once the count is
 * spent the session user is marked VIP locally with the open-failed flag. Both final paths hand
 * the user to the activity's success handling, which saves it and closes the screen.
 */
package com.belnevel.tou.screen.loginAndVip.ui;

import com.belnevel.tou.screen.ResIds;
import com.belnevel.tou.screen.loginAndVip.model.ApiModel;
import com.belnevel.tou.screen.loginAndVip.model.User;
import com.belnevel.tou.screen.util.UserSession;
import com.belnevel.tou.screen.util.VipTypeUtil;

import io.reactivex.rxjava3.functions.Consumer;

final class UpdateVipSuccessCallback<T> implements Consumer<ApiModel> {
    final VipActivity activity;
    final String orderNo;

    @Override
    public final void accept(ApiModel apiModel) {
        VipActivity.accessDismissLoading(activity);
        User user;
        if (apiModel.getCode() == 200) {
            user = apiModel.getObj();
            User curUser = UserSession.getInstance().getUser();
            // Copies the session password onto the returned user, because onVipOpenSuccess saves
            // this user in place of the session one.
            user.setPassword(curUser.getPassword());
        } else if (VipActivity.getRetryCount(activity) > 0) {
            // retry the update after a short delay
            VipActivity.setRetryCount(activity, VipActivity.getRetryCount(activity) - 1);
            activity.findCachedView(ResIds.topBar).postDelayed(new RetryUpdateVipSuccessRunnable(this),
                    1000L);
            // Returns before the success handling so the screen stays open for the delayed retry.
            return;
        } else {
            VipActivity.accessDismissLoading(activity);
            UserSession userSession = UserSession.getInstance();
            user = userSession.getUser();
            user.setIsVip(1);
            user.setVipType(VipTypeUtil.vipTypeCode(VipActivity.getCurVipType(activity)));
            user.setOrderNo(orderNo);
            user.setOpenVipFaild(true);
        }

        VipActivity.accessOnVipOpenSuccess(activity, user);
    }

    UpdateVipSuccessCallback(VipActivity activity, String orderNo) {
        this.activity = activity;
        this.orderNo = orderNo;
    }
}
