/*
 * Shows the account and VIP labels and routes each menu tap to the matching screen. Both labels
 * come from UserSession and are refreshed on first layout, on every resume and on each UserEvent.
 * The fragment registers with EventBus when its views are bound and unregisters when they are
 * destroyed.
 */
package com.belnevel.tou.screen.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.belnevel.tou.screen.R;
import com.belnevel.tou.screen.activity.AboutUsActivity;
import com.belnevel.tou.screen.activity.FeedbackActivity;
import com.belnevel.tou.screen.activity.PrivacyActivity;
import com.belnevel.tou.screen.base.BaseFragment;
import com.belnevel.tou.screen.loginAndVip.model.User;
import com.belnevel.tou.screen.loginAndVip.model.UserEvent;
import com.belnevel.tou.screen.loginAndVip.ui.RegisterActivity;
import com.belnevel.tou.screen.loginAndVip.ui.UserActivity;
import com.belnevel.tou.screen.loginAndVip.ui.VipActivity;
import com.belnevel.tou.screen.util.UserSession;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * “我的”：账号、会员、关于我们、给点建议、隐私政策、用户协议
 */
public class MineFragment extends BaseFragment implements View.OnClickListener {
    private TextView account;
    private TextView vip;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mine;
    }

    @Override
    protected void initViews() {
        View root = getView();
        account = root.findViewById(R.id.mine_account);
        vip = root.findViewById(R.id.mine_vip);
        for (int id : new int[]{R.id.mine_account, R.id.mine_vip, R.id.mine_about, R.id.mine_feedback,
                R.id.mine_privacy, R.id.mine_agreement}) {
            root.findViewById(id).setOnClickListener(this);
        }
        // EventBus throws if the same subscriber registers twice, so registration is skipped when
        // it is already done.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        refreshUser();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(UserEvent event) {
        refreshUser();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshUser();
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    private void refreshUser() {
        // Before initViews has bound the labels there is nothing to update.
        if (account == null) return;
        User user = UserSession.getInstance().getUser();
        if (user == null) {
            account.setText(R.string.mine_login);
            vip.setText(R.string.mine_open_vip);
        } else {
            // Falls back to the username when the nickname is null or empty.
            account.setText(TextUtils.isEmpty(user.getNickName()) ? user.getUsername() : user.getNickName());
            vip.setText(UserSession.getInstance().isVip() ? R.string.mine_is_vip : R.string.mine_open_vip);
        }
    }

    @Override
    public void onClick(View v) {
        boolean loggedIn = UserSession.getInstance().getUser() != null;
        int id = v.getId();
        if (id == R.id.mine_account) {
            startActivity(new Intent(mContext, loggedIn ? UserActivity.class : RegisterActivity.class));
        } else if (id == R.id.mine_vip) {
            // 未登录先注册，注册后继续开通会员
            Intent intent = new Intent(mContext, loggedIn ? VipActivity.class : RegisterActivity.class);
            // Without a login, the register screen gets isBuy=true so it can carry on to the VIP
            // purchase afterwards.
            startActivity(loggedIn ? intent : intent.putExtra("isBuy", true));
        } else if (id == R.id.mine_about) {
            startActivity(new Intent(mContext, AboutUsActivity.class));
        } else if (id == R.id.mine_feedback) {
            startActivity(new Intent(mContext, FeedbackActivity.class));
        } else {
            // Any id not matched above is either privacy (0) or the user agreement (1).
            PrivacyActivity.start(mContext, id == R.id.mine_privacy ? 0 : 1);
        }
    }
}
