/*
 * Runs the registration screen, which offers sign-up with a username and password, WeChat sign-in,
 * and a jump to password login. Clicks from the layout arrive at registerBtnClick, which looks up
 * views through the id-keyed view cache and routes to validateAndSubmit or startWechatAuth. The
 * WeChat path is a chain of callbacks: auth code, then token exchange, then user info, then server
 * registration, and on an existing account a fallback to loginAccount. The loading dialog shown at
 * the start of that chain stays up until a step reaches a result or an error. Every successful
 * server reply saves the user with the MD5 password in UserSession, posts a UserEvent, may open
 * VipActivity when isBuy is set, and closes the screen.
 */
package com.belnevel.tou.screen.loginAndVip.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.rxjava.rxlife.RxLife;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.belnevel.tou.screen.App;
import com.belnevel.tou.screen.R;
import com.belnevel.tou.screen.ResIds;
import com.belnevel.tou.screen.activity.PrivacyActivity;
import com.belnevel.tou.screen.base.BaseActivity;
import com.belnevel.tou.screen.util.Md5Util;
import com.belnevel.tou.screen.util.UserSession;
import com.belnevel.tou.screen.util.WeChatLogin;
import com.belnevel.tou.screen.loginAndVip.model.ApiModel;
import com.belnevel.tou.screen.loginAndVip.model.User;
import com.belnevel.tou.screen.loginAndVip.model.UserEvent;
import com.belnevel.tou.screen.loginAndVip.wechatpay.WechatLoginModel;
import com.belnevel.tou.screen.loginAndVip.wechatpay.WechatUserInfo;

import java.util.HashMap;

import io.reactivex.rxjava3.functions.Consumer;
import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

public final class RegisterActivity extends BaseActivity {
    /**
     * Read from the launching intent in init. It is forwarded to LoginActivity and, after a
     * successful register or login, decides whether VipActivity opens for a user whose isVip is 0.
     */
    private boolean isBuy;

    /**
     * Created lazily by _$_findCachedViewById; it maps a boxed view id to the view found for that
     * id.
     */
    private HashMap _$_findViewCache;

    @Override
    protected int getLayoutId() {
        return R.layout.login_activity_register;
    }

    @Override
    protected boolean isStatusBarTransparent() {
        return true;
    }

    // 缓存 findViewById 的结果
    public View _$_findCachedViewById(int i) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view = (View) this._$_findViewCache.get(Integer.valueOf(i));
        // On a miss, findViewById runs and its result is stored. A stored null comes back from get
        // as null too, so that id is looked up again on the next call instead of being treated as
        // a hit.
        if (view == null) {
            view = findViewById(i);
            this._$_findViewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }


    @Override
    protected void init() {


        ((QMUITopBarLayout) _$_findCachedViewById(ResIds.topBar)).addLeftImageButton(R.mipmap.login_back, R.id.top_bar_left_image).setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View view) {
                finish();
            }
        });
        ((QMUITopBarLayout) _$_findCachedViewById(ResIds.topBar)).setBackgroundAlpha(0);
        // Prepare the launcher for result
        ActivityResultLauncher<Intent> launcher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                (ActivityResult result) -> {
                    // registerForActivityResult must be called before the activity is started,
                    // which is why the launcher is built during setup and not in the click
                    // handler. When LoginActivity finishes with RESULT_OK, this screen finishes as
                    // well; any other result leaves the user here.
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        finish();
                    }
                }
        );


        // The right-hand "密码登录" text button opens LoginActivity through the launcher above, so its
        // result can close this screen.
        Button button = ((QMUITopBarLayout) _$_findCachedViewById(ResIds.topBar)).addRightTextButton("密码登录", R.id.top_bar_right_text);
        button.setTextColor(Color.parseColor("#AEAEAE"));

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Intent intent= new Intent(RegisterActivity.this, LoginActivity.class);
                // isBuy is read when the click happens, so it already holds the intent value that
                // is assigned at the end of init.
                intent.putExtra("isBuy", isBuy);

                launcher.launch(intent);

            }
        });
        // Creates the WeChat API handle and registers the app with WeChat; the authorisation
        // itself goes through WeChatLogin in startWechatAuth.
        IWXAPI api = WXAPIFactory.createWXAPI(this, "", false);
        api.registerApp("");
        // Defaults to false when the caller passed no "isBuy" extra.
        isBuy = getIntent().getBooleanExtra("isBuy", false);

    }

    // 布局中各控件的点击处理
    public final void registerBtnClick(View view) {
        // A single handler serves every clickable view. The clicked view is compared by reference
        // with each cached view, the first match wins, and a view that matches none is ignored.
        int i = ResIds.passwordOp;
        if (view == (QMUIAlphaImageButton) _$_findCachedViewById(i)) {
            QMUIAlphaImageButton passwordOp = (QMUIAlphaImageButton) _$_findCachedViewById(i);
            QMUIAlphaImageButton passwordOp2 = (QMUIAlphaImageButton) _$_findCachedViewById(i);
            // The button's selected flag doubles as the show/hide state: selected shows the
            // password as plain text, unselected masks it. After either change, the cursor is
            // moved back to the end of the text.
            passwordOp.setSelected(!passwordOp2.isSelected());
            QMUIAlphaImageButton passwordOp3 = (QMUIAlphaImageButton) _$_findCachedViewById(i);
            if (passwordOp3.isSelected()) {
                ((QMUIAlphaImageButton) _$_findCachedViewById(i)).setImageResource(R.mipmap.login_password_show);
                EditText editText = (EditText) _$_findCachedViewById(ResIds.et_password);
                editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                ((QMUIAlphaImageButton) _$_findCachedViewById(i)).setImageResource(R.mipmap.login_password_hide);
                EditText editText2 = (EditText) _$_findCachedViewById(ResIds.et_password);
                editText2.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            ((EditText) _$_findCachedViewById(ResIds.et_password)).setSelection(((EditText) _$_findCachedViewById(ResIds.et_password)).length());
        } else if (view == (QMUIAlphaImageButton) _$_findCachedViewById(ResIds.password1Op)) {
            // The same toggle for the confirmation field et_password1, driven by its own button
            // password1Op.
            QMUIAlphaImageButton password1Op = (QMUIAlphaImageButton) _$_findCachedViewById(ResIds.password1Op);
            QMUIAlphaImageButton password1Op2 = (QMUIAlphaImageButton) _$_findCachedViewById(ResIds.password1Op);
            password1Op.setSelected(!password1Op2.isSelected());
            QMUIAlphaImageButton password1Op3 = (QMUIAlphaImageButton) _$_findCachedViewById(ResIds.password1Op);
            if (password1Op3.isSelected()) {
                ((QMUIAlphaImageButton) _$_findCachedViewById(ResIds.password1Op)).setImageResource(R.mipmap.login_password_show);
                EditText editText3 = (EditText) _$_findCachedViewById(ResIds.et_password1);
                editText3.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                ((QMUIAlphaImageButton) _$_findCachedViewById(ResIds.password1Op)).setImageResource(R.mipmap.login_password_hide);
                EditText editText4 = (EditText) _$_findCachedViewById(ResIds.et_password1);
                editText4.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            ((EditText) _$_findCachedViewById(ResIds.et_password1)).setSelection(((EditText) _$_findCachedViewById(ResIds.et_password1)).length());
        } else if (view == (QMUIAlphaImageButton) _$_findCachedViewById(ResIds.registerButton)) {
            validateAndSubmit();
        } else if (view == (QMUIAlphaImageButton) _$_findCachedViewById(ResIds.wechatLogin)) {
            startWechatAuth();
        } else if (view == (LinearLayout) _$_findCachedViewById(ResIds.agreeLayout)) {
            ImageView imageView = (ImageView) _$_findCachedViewById(ResIds.agree);
            ImageView imageView2 = (ImageView) _$_findCachedViewById(ResIds.agree);
            // The agreement tick lives in the ImageView's selected flag. validateAndSubmit and
            // startWechatAuth both read it before sending anything.
            imageView.setSelected(!imageView2.isSelected());
            ImageView imageView3 = (ImageView) _$_findCachedViewById(ResIds.agree);
            boolean isSelected = imageView3.isSelected();
            ((ImageView) _$_findCachedViewById(ResIds.agree)).setImageResource(isSelected ? R.mipmap.login_checkbox_sel : R.mipmap.login_checkbox_nor);
        } else if (view == (TextView) _$_findCachedViewById(ResIds.userAgreement)) {
            // PrivacyActivity.start takes 1 for the user agreement and 0 for the privacy policy.
            PrivacyActivity.start(this, 1);
        } else if (view == (TextView) _$_findCachedViewById(ResIds.privacyPolicy)) {
            PrivacyActivity.start(this, 0);
        }
    }

    /**
     * Checks run in this order and only the first failure is shown: empty account, account shorter
     * than 6, empty password, password shorter than 6, confirmation not equal, agreement unticked.
     * For example, account "abc12" (5 characters) stops at the length tip without reading either
     * password. Account "abcdef" with "123456" and "123457" reaches the mismatch tip. The
     * confirmation is only compared, never length-checked, and no input is trimmed, so spaces
     * count toward the 6.
     */
    private final void validateAndSubmit() {
        String str;
        EditText editText = (EditText) _$_findCachedViewById(ResIds.et_account);
        String obj = editText.getText().toString();
        if (obj.length() == 0) {
            LinearLayout linearLayout = (LinearLayout) _$_findCachedViewById(ResIds.agreeLayout);
            showTip(linearLayout, "请输入账号");
        } else if (obj.length() < 6) {
            LinearLayout linearLayout2 = (LinearLayout) _$_findCachedViewById(ResIds.agreeLayout);
            showTip(linearLayout2, "账号的长度不能少于6个字符");
        } else {
            EditText editText2 = (EditText) _$_findCachedViewById(ResIds.et_password);
            String obj2 = editText2.getText().toString();
            if (obj2.length() == 0) {
                str = "请输入密码";
            } else if (obj2.length() < 6) {
                str = "密码的长度不能少于6个字符";
            } else {
                EditText editText3 = (EditText) _$_findCachedViewById(ResIds.et_password1);
                if (!obj2.equals(editText3.getText().toString())) {
                    str = "密码不一致";
                } else {
                    ImageView imageView = (ImageView) _$_findCachedViewById(ResIds.agree);
                    if (imageView.isSelected()) {
                        // This is the only branch that sends a request; the return skips the
                        // shared tip at the end.
                        registerAccount(obj, obj2);
                        return;
                    } else {
                        str = "请阅读并勾选用户协议";
                    }
                }
            }
            // Every password and agreement failure falls through to this single tip call, with the
            // message chosen above.
            LinearLayout linearLayout3 = (LinearLayout) _$_findCachedViewById(ResIds.agreeLayout);
            showTip(linearLayout3, str);
        }
    }

    /**
     * 启动微信授权
     */
    private final void startWechatAuth() {
        ImageView imageView = (ImageView) _$_findCachedViewById(ResIds.agree);
        // The agreement must be ticked before any WeChat request, just as for account
        // registration.
        if (!imageView.isSelected()) {
            LinearLayout linearLayout = (LinearLayout) _$_findCachedViewById(ResIds.agreeLayout);
            showTip(linearLayout, "请阅读并勾选用户协议");
            return;
        }

        // WeChatLogin is initialised again on every tap, before getInstance is used.
        WeChatLogin.init(this, "");
        WeChatLogin.getInstance().login(new WeChatLogin.LoginCallback() {
            @Override
            public void onSuccess(String code) {
                // The auth code starts the token exchange. Failure and cancel only show a tip,
                // because no loading dialog is up yet at this point.
                handleWechatCode(code);
            }

            @Override
            public void onFailure() {
                LinearLayout linearLayout = (LinearLayout) _$_findCachedViewById(ResIds.agreeLayout);
                showTip(linearLayout, "登录失败");
            }

            @Override
            public void onCancel() {
                LinearLayout linearLayout = (LinearLayout) _$_findCachedViewById(ResIds.agreeLayout);
                showTip(linearLayout, "用户取消");
            }
        });
    }

    /**
     * 处理微信授权码，换取 access_token
     *
     * @param code 微信授权码
     */
    private final void handleWechatCode(String code) {
        // The success path of this method does not dismiss this dialog. It stays up through
        // onWechatTokenReceived, registerWithWechat and possibly loginAccount, until one of them
        // reaches a result or an error.
        showLoading("正在登录...");

        // 微信提供的 access_token 请求 URL
        String url = String.format("https://api.weixin.qq.com/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code",
                    new Object[]{"", "", code});

        // RxLife.toMain delivers both callbacks on the main thread and binds the subscription to
        // this activity's lifecycle, so the view lookups and tips inside them run on the UI
        // thread.
        RxHttp.get(url).asClass(WechatLoginModel.class).to(RxLife.toMain(this)).subscribe(new Consumer<WechatLoginModel>() {
            @Override
            public final void accept(WechatLoginModel response) {
                // Only openid and access_token are used from the token reply, and they go straight
                // into the user info request.
                String openid = response.openid;
                String access_token = response.access_token;
                onWechatTokenReceived(openid,access_token);
            }
        }, new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable th) {
                // A network or parse error ends the chain here and closes the loading dialog.
                dismissLoading();
                LinearLayout linearLayout = (LinearLayout) _$_findCachedViewById(ResIds.agreeLayout);
                showTip(linearLayout, "登录失败，请重试");
            }
        });
    }



    /**
     * 用 access_token 获取微信用户信息
     *
     * @param openid 微信openid
     * @param accessToken 微信access_token
     */
    private final void onWechatTokenReceived(String openid,String accessToken) {
        // 获取微信用户信息
        String url = String.format("https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s&lang=zh_CN",
                    new Object[]{accessToken,openid});

        RxHttp.get(url).asClass(WechatUserInfo.class).to(RxLife.toMain(this)).subscribe(new Consumer<WechatUserInfo>() {
            @Override
            public final void accept(WechatUserInfo response) {
                // A non-empty errcode marks a failed lookup. A null or empty errcode counts as
                // success, and the profile goes on to server registration with the dialog still
                // showing.
                if (response.errcode != null && response.errcode.length() != 0) {
                    dismissLoading();
                    LinearLayout linearLayout = (LinearLayout) _$_findCachedViewById(ResIds.agreeLayout);
                    showTip(linearLayout, "登录失败，请重试");
                } else {
                    // 通过微信授权登录
                    registerWithWechat(response);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable th) {
                // As in the token step, any request error closes the dialog and ends the chain.
                dismissLoading();
                LinearLayout linearLayout = (LinearLayout) _$_findCachedViewById(ResIds.agreeLayout);
                showTip(linearLayout, "登录失败，请重试");
            }
        });
    }


    /**
     * 通过账号和密码登录
     */
    private final void loginAccount(String account, String pwd) {
        // Hashes the password the same way registerAccount does, so the server only ever receives
        // the MD5 value. In this class it is called only from registerWithWechat, with the openid
        // as both name and password. It shows no loading dialog of its own; it dismisses the one
        // left up by the WeChat chain.
        final String md5Pwd = Md5Util.md5(pwd);
        RxHttpFormParam param = RxHttp.postForm("api/dologin");
        param.add("appid", "YOUR_APP_ID");
        param.add("username", account);
        param.add("pwd", md5Pwd);
        Application context = App.getContext();

        param.add("packageName", context.getPackageName());
        param.asClass(ApiModel.class).to(RxLife.toMain(this)).subscribe(new Consumer<ApiModel>() {
            @Override
            public final void accept(ApiModel apiModel) {
                dismissLoading();
                // A code of 200 carries the user in obj. Its password is replaced with the MD5
                // hash before the user is saved to UserSession.
                if (apiModel.getCode() == 200) {
                    Toast.makeText(RegisterActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                    User user = apiModel.getObj();
                    user.setPassword(md5Pwd);
                    UserSession.getInstance().saveUser(user);
                    // The UserEvent goes out on the default EventBus after the session is saved,
                    // so subscribers reading UserSession see the new user.
                    org.greenrobot.eventbus.EventBus.getDefault().post(new UserEvent());

                    // With isBuy set, a non-VIP user (isVip 0) is sent on to VipActivity; this
                    // screen finishes either way.
                    if(isBuy){
                        if (user.getIsVip() == 0) {
                            org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(RegisterActivity.this, VipActivity.class, new kotlin.Pair[0]);
                        }
                    }

                    finish();
                } else if (TextUtils.isEmpty(apiModel.getMsg())) {
                    LinearLayout linearLayout = (LinearLayout) _$_findCachedViewById(ResIds.agreeLayout);
                    showErrorTip(linearLayout, "网络异常，请重试！");
                } else {
                    LinearLayout linearLayout2 = (LinearLayout) _$_findCachedViewById(ResIds.agreeLayout);
                    showErrorTip(linearLayout2, apiModel.getMsg());
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable th) {
                dismissLoading();
                LinearLayout linearLayout = (LinearLayout) _$_findCachedViewById(ResIds.agreeLayout);
                showErrorTip(linearLayout, "登录失败");
            }
        });
    }

    private final void registerAccount(String account, String password) {
        // Loading is shown before hashing and sending; every result and error path below dismisses
        // it first.
        showLoading("请稍后...");
        final String md5Pwd = Md5Util.md5(password);
        RxHttpFormParam param = RxHttp.postForm("api/doRegister");
        param.add("appid", "YOUR_APP_ID");
        param.add("username", account);
        // 密码 md5加密
        param.add("pwd", md5Pwd);
        // loginType 1 marks an account-and-password registration; registerWithWechat sends 2 to
        // the same endpoint.
        param.add("loginType", "1");
        Application context = App.getContext();

        param.add("packageName", context.getPackageName());
        param.asClass(ApiModel.class).to(RxLife.toMain(this)).subscribe(new Consumer<ApiModel>() {
            @Override
            public final void accept(ApiModel apiModel) {
                dismissLoading();
                if (apiModel.getCode() == 200) {
                    Toast.makeText(RegisterActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
                    User user = apiModel.getObj();
                    user.setPassword(md5Pwd);
                    UserSession.getInstance().saveUser(user);
                    org.greenrobot.eventbus.EventBus.getDefault().post(new UserEvent());
                    if(isBuy){
                        if (user.getIsVip() == 0) {
                            org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(RegisterActivity.this, VipActivity.class, new kotlin.Pair[0]);
                        }
                    }
                    finish();
                } else if (apiModel.getCode() == 1) {
                    LinearLayout linearLayout = (LinearLayout) _$_findCachedViewById(ResIds.agreeLayout);
                    showErrorTip(linearLayout, "账号已存在");
                } else if (TextUtils.isEmpty(apiModel.getMsg())) {
                    LinearLayout linearLayout2 = (LinearLayout) _$_findCachedViewById(ResIds.agreeLayout);
                    showErrorTip(linearLayout2, "网络异常，请重试！");
                } else {
                    LinearLayout linearLayout3 = (LinearLayout) _$_findCachedViewById(ResIds.agreeLayout);
                    showErrorTip(linearLayout3, apiModel.getMsg());
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable th) {
                dismissLoading();
                LinearLayout linearLayout = (LinearLayout) _$_findCachedViewById(ResIds.agreeLayout);
                // Transport and parse errors get the same generic tip as a reply with no message.
                showErrorTip(linearLayout, "网络异常，请重试！");
            }
        });
    }

    private final void registerWithWechat(WechatUserInfo userInfo) {
        // 使用 openid 作为唯一标识，并进行 MD5 加密
        final String md5Pwd = Md5Util.md5(userInfo.openid);

        RxHttpFormParam param = RxHttp.postForm("api/doRegister");
        param.add("appid", "YOUR_APP_ID");
        param.add("username", userInfo.openid);
        // 密码 md5加密
        param.add("pwd", md5Pwd);
        param.add("loginType", "2");
        param.add("nickName",userInfo.nickname);
        Application context = App.getContext();

        param.add("packageName", context.getPackageName());
        param.asClass(ApiModel.class).to(RxLife.toMain(this)).subscribe(new Consumer<ApiModel>() {
            @Override
            public final void accept(ApiModel apiModel) {
                // dismissLoading runs in the 200 branch and the error branches, but not for code
                // 1. In that case loginAccount takes over and closes the dialog when its own reply
                // arrives.
                if (apiModel.getCode() == 200) {
                    dismissLoading();
                    Toast.makeText(RegisterActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                    User user = apiModel.getObj();
                    user.setPassword(md5Pwd);
                    UserSession.getInstance().saveUser(user);
                    org.greenrobot.eventbus.EventBus.getDefault().post(new UserEvent());
                    if(isBuy){
                        if (user.getIsVip() == 0) {
                            org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(RegisterActivity.this, VipActivity.class, new kotlin.Pair[0]);
                        }
                    }
                    finish();
                } else if (apiModel.getCode() == 1) { // 账号已存在则直接登录
                    // Passing the raw openid as the password makes loginAccount send md5(openid),
                    // the same value this method registered. The nickname is not resent.
                    loginAccount(userInfo.openid,userInfo.openid);
                } else  {
                    // 处理其他错误
                    dismissLoading();
                    if (TextUtils.isEmpty(apiModel.getMsg())) {
                        LinearLayout linearLayout = (LinearLayout) _$_findCachedViewById(ResIds.agreeLayout);
                        showErrorTip(linearLayout, "网络异常，请重试！");
                    } else {
                        LinearLayout linearLayout2 = (LinearLayout) _$_findCachedViewById(ResIds.agreeLayout);
                        showErrorTip(linearLayout2, apiModel.getMsg());
                    }
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable th) {
                // Request errors end the WeChat chain here with a generic tip, and no login
                // fallback is tried.
                dismissLoading();
                LinearLayout linearLayout = (LinearLayout) _$_findCachedViewById(ResIds.agreeLayout);
                showErrorTip(linearLayout, "网络异常，请重试！");
            }
        });
    }
}
