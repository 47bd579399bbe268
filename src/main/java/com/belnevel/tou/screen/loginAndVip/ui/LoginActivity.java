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
import com.rxjava.rxlife.f_2;
import com.rxjava.rxlife.h_2;
import com.belnevel.tou.screen.App;
import com.belnevel.tou.screen.R;
import com.belnevel.tou.screen.activity.PrivacyActivity;
import com.belnevel.tou.screen.base.BaseActivity;
import com.belnevel.tou.screen.util.Md5Util;
import com.belnevel.tou.screen.util.UserSession;
import com.belnevel.tou.screen.loginAndVip.model.ApiModel;
import com.belnevel.tou.screen.loginAndVip.model.User;
import com.belnevel.tou.screen.loginAndVip.model.UserEvent;

import h.j_2;

import java.util.HashMap;

import k.f.i.p;
import k.f.i.r;

public final class LoginActivity extends BaseActivity {

    private  boolean fromBuyVip;

    @Override
    protected int getLayoutId() {
        return R.layout.login_activity_login;
    }

    @Override
    protected void init() {
        ((QMUITopBarLayout)findViewCached(R.id.top_bar)).s(R.mipmap.login_back, R.id.top_bar_left_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                finish();
            }
        });
        ((QMUITopBarLayout)findViewCached(R.id.top_bar)).e(0);

         fromBuyVip= getIntent().getBooleanExtra("isBuy",false);
    }

    public final void loginBtnClick(View v) {
        if (v == (QMUIAlphaImageButton) findViewCached(R.id.password_op)) {
            QMUIAlphaImageButton passwordOp = (QMUIAlphaImageButton) findViewCached(R.id.password_op);
            QMUIAlphaImageButton currentPasswordOp = (QMUIAlphaImageButton) findViewCached(R.id.password_op);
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
            agree.setSelected(!currentAgree.isSelected());
            ImageView toggledAgree = (ImageView) findViewCached(R.id.agree);
            boolean selected = toggledAgree.isSelected();
            ((ImageView) findViewCached(R.id.agree)).setImageResource(selected ? R.mipmap.login_checkbox_sel : R.mipmap.login_checkbox_nor);
        } else if (v == (TextView) findViewCached(R.id.tv_privacy0)) {
            PrivacyActivity.companion.start(this, 0);
        } else if (v == (TextView) findViewCached(R.id.tv_privacy1)) {
            PrivacyActivity.companion.start(this, 1);
        }

    }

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
        final String encryptedPassword = Md5Util.md5(password);
        r request = p.p("api/dologin");
        request.s("appid", "YOUR_APP_ID");
        request.s("username", username);
        request.s("pwd", encryptedPassword);
        Application context = App.getContext();
        request.s("packageName", context.getPackageName());
        ((f_2) request.b(ApiModel.class).g(h_2.c(this)))
                .a(new f.a.a.e.c_2<ApiModel>() {
            @Override
            public final void a(ApiModel apiModel) {
                dismissLoading();

                if (apiModel.getCode() == 200) {
                    Toast toast = Toast.makeText(LoginActivity.this, "登录成功", 0);
                    toast.show();
                    User user = apiModel.getObj();
                    user.setPassword(encryptedPassword);
                    UserSession.getInstance().saveUser(user);
                    org.greenrobot.eventbus.c_2.c().l(new UserEvent());
                    if(fromBuyVip && user.getIsVip()==0){
                        j_2[] pairs = new j_2[0];
                        org.jetbrains.anko.h.a.c(LoginActivity.this, VipActivity.class, pairs);
                    }
                    setResult(RESULT_OK);
                    finish();
                } else if (TextUtils.isEmpty(apiModel.getMsg())) {
                    showTip((LinearLayout)findViewCached(R.id.agree_layout), "网络异常，请重试！");
                } else {
                    showTip((LinearLayout)findViewCached(R.id.agree_layout), apiModel.getMsg());
                }
            }
        }, new f.a.a.e.c_2<Throwable>() {
            @Override
            public final void a(Throwable throwable) {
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
