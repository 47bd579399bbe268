/*
 * Handles account login through one click dispatcher that covers the password toggle, login
 * button, agreement checkbox and two privacy links. A login tap validates account, password and
 * agreement, then posts the app id, username, MD5 digest of the password and the package name to
 * api/dologin. A 200 reply saves the returned user with that digest as its password, posts a
 * UserEvent, may open VipActivity, and finishes with RESULT_OK. Other outcomes show a tip anchored
 * at the agreement row.
 */
package com.belnevel.tou.screen.loginAndVip.ui;

import android.app.Application;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.rxjava.rxlife.RxLife;
import com.belnevel.tou.screen.App;
import com.belnevel.tou.screen.R;
import com.belnevel.tou.screen.activity.PrivacyActivity;
import com.belnevel.tou.screen.base.BaseActivity;
import com.belnevel.tou.screen.util.Md5Util;
import com.belnevel.tou.screen.util.UserSession;
import com.belnevel.tou.screen.loginAndVip.model.ApiModel;
import com.belnevel.tou.screen.loginAndVip.model.User;
import com.belnevel.tou.screen.loginAndVip.model.UserEvent;

import kotlin.Pair;

import java.util.HashMap;

import io.reactivex.rxjava3.functions.Consumer;
import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

public final class LoginActivity extends BaseActivity {

    /**
     * Read once in init from the isBuy intent extra, defaulting to false. When true, a non-member
     * who logs in is sent on to VipActivity.
     */
    private  boolean fromBuyVip;

    @Override
    protected int getLayoutId() {
        return R.layout.login_activity_login;
    }

    @Override
    protected void init() {
        ((QMUITopBarLayout)findViewCached(R.id.top_bar)).addLeftImageButton(R.mipmap.login_back, R.id.top_bar_left_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                finish();
            }
        });
        ((QMUITopBarLayout)findViewCached(R.id.top_bar)).setBackgroundAlpha(0);

         fromBuyVip= getIntent().getBooleanExtra("isBuy",false);
    }

    /**
     * Dispatches by reference equality against cached views, which works because findViewCached
     * returns the same instance for an id each time. A view that matches none of the branches is
     * ignored.
     */
    public final void loginBtnClick(View v) {
        if (v == (QMUIAlphaImageButton) findViewCached(R.id.password_op)) {
            QMUIAlphaImageButton passwordOp = (QMUIAlphaImageButton) findViewCached(R.id.password_op);
            QMUIAlphaImageButton currentPasswordOp = (QMUIAlphaImageButton) findViewCached(R.id.password_op);
            // The selected state doubles as the visibility flag: selected shows the password as
            // plain text with the show icon, and unselected masks it with the hide icon.
            passwordOp.setSelected(!currentPasswordOp.isSelected());
            QMUIAlphaImageButton toggledPasswordOp = (QMUIAlphaImageButton) findViewCached(R.id.password_op);
            if (toggledPasswordOp.isSelected()) {
                ((QMUIAlphaImageButton) findViewCached(R.id.password_op)).setImageResource(R.mipmap.login_password_show);
                EditText passwordText = (EditText) findViewCached(R.id.et_password);
                passwordText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                ((QMUIAlphaImageButton) findViewCached(R.id.password_op)).setImageResource(R.mipmap.login_password_hide);
                EditText passwordText = (EditText) findViewCached(R.id.et_password);
                passwordText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }

            ((EditText) findViewCached(R.id.et_password)).setSelection(((EditText) findViewCached(R.id.et_password)).length());
        } else if (v == (QMUIAlphaImageButton) findViewCached(R.id.login_btn)) {
            this.validateAndLogin();
        } else if (v == (LinearLayout) findViewCached(R.id.agree_layout)) {
            ImageView agree = (ImageView) findViewCached(R.id.agree);
            ImageView currentAgree = (ImageView) findViewCached(R.id.agree);
            // Toggles the agreement mark. validateAndLogin reads this same selected state, so
            // login stays blocked until it is selected.
            agree.setSelected(!currentAgree.isSelected());
            ImageView toggledAgree = (ImageView) findViewCached(R.id.agree);
            boolean selected = toggledAgree.isSelected();
            ((ImageView) findViewCached(R.id.agree)).setImageResource(selected ? R.mipmap.login_checkbox_sel : R.mipmap.login_checkbox_nor);
        } else if (v == (TextView) findViewCached(R.id.tv_privacy0)) {
            // Each privacy link passes its own number, 0 or 1, to PrivacyActivity.
            PrivacyActivity.companion.start(this, 0);
        } else if (v == (TextView) findViewCached(R.id.tv_privacy1)) {
            PrivacyActivity.companion.start(this, 1);
        }

    }

    /**
     * Checks account, then password, then agreement, and shows only the first failure. Both text
     * fields only need to be non-empty; there is no length rule here, unlike on the
     * change-password screen.
     */
    private final void validateAndLogin() {
        String account = ((EditText) findViewCached(R.id.et_account)).getText().toString();
        if (account.length() == 0) {
            showErrorTip((LinearLayout)findViewCached(R.id.agree_layout), "请输入账号");
        } else {
            String pwd = ((EditText) findViewCached(R.id.et_password)).getText().toString();
            if (pwd.length() == 0) {
                showErrorTip((LinearLayout)findViewCached(R.id.agree_layout), "请输入密码");
            } else {
                ImageView agree = (ImageView) findViewCached(R.id.agree);
                if (agree.isSelected()) {
                    this.doLogin(account, pwd);
                } else {
                    showErrorTip((LinearLayout)findViewCached(R.id.agree_layout), "请阅读并勾选用户协议");
                }
            }
        }
    }

    private final void doLogin(String username, String password) {
        showLoading("正在登录...");
        // Kept final so the success callback saves exactly the digest that was sent.
        final String encryptedPassword = Md5Util.md5(password);
        RxHttpFormParam request = RxHttp.postForm("api/dologin");
        request.add("appid", "YOUR_APP_ID");
        request.add("username", username);
        request.add("pwd", encryptedPassword);
        Application context = App.getContext();
        // The app's own package name, taken from the application context, is sent alongside the
        // credentials.
        request.add("packageName", context.getPackageName());
        request.asClass(ApiModel.class).to(RxLife.toMain(this))
                .subscribe(new Consumer<ApiModel>() {
            @Override
            public final void accept(ApiModel apiModel) {
                // Cleared before branching so the loading dialog closes on every reply.
                dismissLoading();

                if (apiModel.getCode() == 200) {
                    Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                    User user = apiModel.getObj();
                    // The returned user's password is overwritten with the local digest before
                    // saving, matching what the change-password screen stores.
                    user.setPassword(encryptedPassword);
                    UserSession.getInstance().saveUser(user);
                    // Posted after saveUser, so any subscriber that reads UserSession on this
                    // event sees the new user.
                    org.greenrobot.eventbus.EventBus.getDefault().post(new UserEvent());
                    // VipActivity is started, with no extras, only when the screen was opened with
                    // isBuy and the returned user has isVip 0. This activity still finishes right
                    // after.
                    if(fromBuyVip && user.getIsVip()==0){
                        org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(LoginActivity.this, VipActivity.class, new Pair[0]);
                    }
                    // RESULT_OK lets a caller that started this screen for a result know the login
                    // succeeded.
                    setResult(RESULT_OK);
                    finish();
                } else if (TextUtils.isEmpty(apiModel.getMsg())) {
                    showTip((LinearLayout)findViewCached(R.id.agree_layout), "网络异常，请重试！");
                } else {
                    showTip((LinearLayout)findViewCached(R.id.agree_layout), apiModel.getMsg());
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable throwable) {
                // A failed request, as opposed to a non-200 reply, shows a fixed failure tip.
                dismissLoading();
                showTip((LinearLayout)findViewCached(R.id.agree_layout), "登录失败");
            }
        });
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return true;
    }

    private HashMap viewCache;

    /**
     * Same lazy id-to-view cache as the change-password screen: the first lookup per id goes
     * through findViewById, and later ones return the stored view.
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
