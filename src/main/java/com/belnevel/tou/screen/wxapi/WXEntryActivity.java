/*
 * Passes each intent it is started or re-delivered with to a WeChat API object's handleIntent,
 * which calls back onReq or onResp. A response goes to the WeChatLogin instance, and the activity
 * closes at once.
 */
package com.belnevel.tou.screen.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.belnevel.tou.screen.util.WeChatLogin;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/** Started by the WeChat app with its answer; hands the answer on to WeChatLogin. */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, "", false).handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        WXAPIFactory.createWXAPI(this, "", false).handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // WeChatLogin.init must have run in this process first; there, a response with no pending
        // login is ignored.
        WeChatLogin.getInstance().onResp(resp);
        finish();
    }
}
