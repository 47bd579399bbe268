/*
 * Lets a signed-in user change their password. The submit button runs local checks on three
 * fields, then posts the MD5 digests of the old and new passwords, with the session's username, to
 * api/updatePsw. On a 200 reply it saves the returned user into UserSession, with its password set
 * to the new digest, and closes. Other replies and errors show a tip on the top bar. Views are
 * looked up once each through findViewCached.
 */
package com.belnevel.tou.screen.loginAndVip.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.rxjava.rxlife.RxLife;
import com.belnevel.tou.screen.R;
import com.belnevel.tou.screen.base.BaseActivity;
import com.belnevel.tou.screen.util.Md5Util;
import com.belnevel.tou.screen.util.UserSession;
import com.belnevel.tou.screen.loginAndVip.model.ApiModel;
import com.belnevel.tou.screen.loginAndVip.model.User;

import java.util.HashMap;

import io.reactivex.rxjava3.functions.Consumer;
import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

public final class ChangePasswordActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.login_activity_change_password;
    }

    @Override
    protected void init() {
        ((QMUITopBarLayout)findViewCached(R.id.top_bar)).setTitle("修改密码");
        ((QMUITopBarLayout)findViewCached(R.id.top_bar)).addLeftImageButton(R.mipmap.login_back, R.id.top_bar_left_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                finish();
            }
        });
        ((QMUITopBarLayout)findViewCached(R.id.top_bar)).setBackgroundAlpha(0);

        ((QMUIAlphaImageButton) findViewCached(R.id.submit_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                validateAndSubmit();
            }
        });
    }

    /**
     * Checks run in this order: old password present, new password present, new password at least
     * 6 chars, confirmation equal to new. Only the first failure is shown, and only a full pass
     * calls update. For example, old "abc" with new "12345" stops at the length check.
     */
    private final void validateAndSubmit() {
        String oldPsw = ((EditText) findViewCached(R.id.et_password)).getText().toString();
        if (oldPsw.length() == 0) {
            showErrorTip((QMUITopBarLayout)findViewCached(R.id.top_bar), "请输入旧密码");
        } else {
            String newPsw = ((EditText) findViewCached(R.id.et_password1)).getText().toString();
            if (newPsw.length() == 0) {
                showErrorTip((QMUITopBarLayout)findViewCached(R.id.top_bar), "请输入新密码");
            } else if (newPsw.length() < 6) {
                showErrorTip((QMUITopBarLayout)findViewCached(R.id.top_bar), "新密码的长度不能少于6个字符");
            } else {
                String newPsw1 = ((EditText) findViewCached(R.id.et_password2)).getText().toString();
                // The comparison is exact and case-sensitive; the old and new passwords are never
                // compared with each other.
                if (!newPsw1.equals(newPsw)) {
                    showErrorTip((QMUITopBarLayout)findViewCached(R.id.top_bar), "密码不一致");
                } else {
                    this.update(oldPsw, newPsw);
                }
            }
        }
    }

    private final void update(String oldPassword, String password) {
        showLoading("请稍后...");
        // Computed once and kept final so the success callback stores the same digest that was
        // sent.
        final String encryptedNewPassword = Md5Util.md5(password);
        RxHttpFormParam request = RxHttp.postForm("api/updatePsw");
        request.add("appid", "YOUR_APP_ID");
        UserSession userSession = UserSession.getInstance();
        // Requires a saved session user; a null here would throw at getUsername before any request
        // is sent.
        User curUser = userSession.getUser();
        request.add("username", curUser.getUsername());

        request.add("oldPsw", Md5Util.md5(oldPassword));
        request.add("newPsw", encryptedNewPassword);

        // RxLife.toMain delivers the parsed ApiModel or the error on the main thread and ties the
        // subscription to this activity's lifecycle.
        request.asClass(ApiModel.class).to(RxLife.toMain(this))
                .subscribe(new Consumer<ApiModel>() {
            @Override
            public final void accept(ApiModel apiModel) {
                // Dismissed first on both paths so the loading dialog closes whatever the outcome.
                dismissLoading();

                if (apiModel.getCode() == 200) {
                    Toast.makeText(ChangePasswordActivity.this, "密码修改成功", Toast.LENGTH_SHORT).show();
                    User user = apiModel.getObj();
                    user.setPassword(encryptedNewPassword);
                    UserSession.getInstance().saveUser(user);
                    finish();
                } else if (TextUtils.isEmpty(apiModel.getMsg())) {
                    showTip((QMUITopBarLayout)findViewCached(R.id.top_bar), "网络异常，请重试！");
                } else {
                    showTip((QMUITopBarLayout)findViewCached(R.id.top_bar), apiModel.getMsg());
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable throwable) {
                dismissLoading();
                showTip((QMUITopBarLayout)findViewCached(R.id.top_bar), "密码修改失败");
            }
        });
    }

    private HashMap viewCache;

    /**
     * Creates the cache lazily, then returns the stored view for an id, or looks it up and stores
     * it. A null lookup result is stored too but still fails the null check, so that id is looked
     * up again on every call.
     */
    public View findViewCached(final int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = (View)viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }
        return view;
    }
}
