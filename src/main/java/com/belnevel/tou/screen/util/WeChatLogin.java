package com.belnevel.tou.screen.util;

import android.app.Activity;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/** WeChat sign-in through the WeChat SDK: asks the WeChat app for an auth code. */
public final class WeChatLogin {
    private static WeChatLogin instance;

    private final IWXAPI api;
    private LoginCallback callback;

    public interface LoginCallback {
        void onSuccess(String code);

        void onFailure();

        void onCancel();
    }

    private WeChatLogin(IWXAPI api) {
        this.api = api;
    }

    public static void init(Activity activity, String appId) {
        IWXAPI api = WXAPIFactory.createWXAPI(activity.getApplicationContext(), appId, false);
        api.registerApp(appId);
        instance = new WeChatLogin(api);
    }

    public static WeChatLogin getInstance() {
        return instance;
    }

    /** Sends the auth request; without the WeChat app (or if it refuses the request) the callback fails at once. */
    public void login(LoginCallback callback) {
        this.callback = callback;
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "login_" + System.currentTimeMillis();
        if (!api.isWXAppInstalled() || !api.sendReq(req)) {
            this.callback = null;
            callback.onFailure();
        }
    }

    /** The WeChat app's answer, handed over by the app's WeChat entry activity (wxapi.WXEntryActivity). */
    public void onResp(BaseResp resp) {
        LoginCallback cb = callback;
        callback = null;
        if (cb == null) {
            return;
        }
        if (resp.errCode == BaseResp.ErrCode.ERR_OK && resp instanceof SendAuth.Resp) {
            cb.onSuccess(((SendAuth.Resp) resp).code);
        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            cb.onCancel();
        } else {
            cb.onFailure();
        }
    }
}
