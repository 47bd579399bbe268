package com.belnevel.tou.screen;

import static com.belnevel.tou.screen.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belnevel.tou.screen.activity.AboutUsActivity;
import com.belnevel.tou.screen.activity.FeedbackActivity;
import com.belnevel.tou.screen.activity.MainActivity;
import com.belnevel.tou.screen.activity.PrivacyActivity;
import com.belnevel.tou.screen.ad.AppConfig;
import com.belnevel.tou.screen.billing.BillingStandIn;
import com.belnevel.tou.screen.loginAndVip.model.User;
import com.belnevel.tou.screen.loginAndVip.model.UserEvent;
import com.belnevel.tou.screen.loginAndVip.ui.RegisterActivity;
import com.belnevel.tou.screen.loginAndVip.ui.UserActivity;
import com.belnevel.tou.screen.loginAndVip.ui.VipActivity;
import com.belnevel.tou.screen.server.ServerStandIn;
import com.belnevel.tou.screen.util.CustomerServiceQq;
import com.belnevel.tou.screen.util.Md5Util;
import com.belnevel.tou.screen.util.UserSession;
import com.belnevel.tou.screen.view.ProgressWebView;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

@RunWith(RobolectricTestRunner.class)
public class VipMineTest {
    /**
     * PORT + 9 (18389) is used by loadFailureDialog as a port with nothing listening on it.
     */
    private static final int PORT = 18380, PAY_PORT = 18381;

    @Before
    public void setUp() throws Exception {
        System.setProperty("tou.server", "http://127.0.0.1:" + PORT + "/");
        System.setProperty("tou.billing", "http://127.0.0.1:" + PAY_PORT + "/");
        ServerStandIn.start(PORT);
        BillingStandIn.start(PAY_PORT);
        // The session is a singleton, so a user saved by one test would otherwise still be there
        // in the next.
        UserSession.getInstance().logout();
        // These flags are static and paidOpensVip expects nonVipMode to turn false, so every test
        // starts them again from the same values.
        AppConfig.nonVipMode = true;
        AppConfig.adClosed = true;
    }

    @After
    public void tearDown() {
        ServerStandIn.stop();
        BillingStandIn.stop();
    }

    /**
     * Depth-first, in child order, with the first match winning; contentEquals compares
     * characters, so styled text still matches.
     */
    private static TextView find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return (TextView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView t = find(((ViewGroup) v).getChildAt(i), text);
            if (t != null) return t;
        }
        return null;
    }

    /** The TextView with this text in the newest showing dialog that has it. */
    private static TextView inDialog(String text) {
        java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Goes from newest to oldest; a dismissed dialog stays in getShownDialogs, so the
        // isShowing check passes over it and keeps looking at older ones.
        for (int i = shown.size() - 1; i >= 0; i--) {
            TextView t = find(shown.get(i).getWindow().getDecorView(), text);
            if (t != null && shown.get(i).isShowing()) return t;
        }
        return null;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A user registered on the server and signed in here. */
    private static User signIn(String name) throws Exception {
        // The same md5 goes to the server and into the local user; updateVip compares psw against
        // the stored pwd, so the two have to match.
        String pwd = Md5Util.md5("123456");
        new OkHttpClient().newCall(new Request.Builder().url("http://127.0.0.1:" + PORT + "/api/doRegister")
                .post(new FormBody.Builder().add("appid", "YOUR_APP_ID").add("username", name).add("pwd", pwd).build())
                .build()).execute().close();
        User u = new User();
        u.setUsername(name);
        u.setPassword(pwd);
        UserSession.getInstance().saveUser(u);
        return u;
    }

    private static VipActivity openVip() throws InterruptedException {
        VipActivity a = Robolectric.buildActivity(VipActivity.class).setup().get();
        // ¥68 in the first price slot shows that the price list has loaded and been bound; reading
        // the other fields before that would see the layout's defaults.
        waitFor(() -> text(a, ResIds.price1).equals("¥68"));
        return a;
    }

    @Test // plans, choice, billing answers unpaid
    public void vipPurchaseUnpaid() throws Exception {
        signIn("amy");
        VipActivity a = openVip();
        // With billing unpaid, opening VIP has to end in the dialog carrying BillingStandIn's
        // NOTPAY description and leave the user, the flags and the screen as they were.
        assertEquals("¥38", text(a, ResIds.price2));
        assertEquals("¥198", text(a, ResIds.originalPrice1));
        assertTrue((((TextView) a.findViewById(ResIds.originalPrice3)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        // The first plan is selected by default, and the button text follows whichever plan is
        // chosen: ¥68, then ¥38 after tapping the second layout.
        assertTrue(a.findViewById(ResIds.vipLayout1).isSelected());
        assertEquals("¥68  开通VIP", text(a, ResIds.openVip));
        a.findViewById(ResIds.vipLayout2).performClick();
        assertEquals("¥38  开通VIP", text(a, ResIds.openVip));
        a.findViewById(ResIds.openVip).performClick();
        waitFor(() -> inDialog("订单未支付") != null);
        assertFalse(UserSession.getInstance().isVip());
        assertTrue(AppConfig.nonVipMode);
        assertFalse(a.isFinishing());
    }

    @Test // paid: updateVip on the server, user saved as VIP
    public void paidOpensVip() throws Exception {
        signIn("bob");
        // Set after setUp, which has already reset it through start's call to stop; this makes
        // every orderquery answer SUCCESS.
        BillingStandIn.setPaid(true);
        VipActivity a = openVip();
        a.findViewById(ResIds.openVip).performClick();
        waitFor(a::isFinishing);
        assertEquals("会员开通成功", ShadowToast.getTextOfLatestToast());
        User u = UserSession.getInstance().getUser();
        assertTrue(UserSession.getInstance().isVip());
        assertEquals("0", u.getVipType());
        assertEquals(Md5Util.md5("123456"), u.getPassword());
        assertFalse(u.isOpenVipFaild());
        assertFalse(AppConfig.nonVipMode);
    }

    @Test // updateVip failing: three retries, then the local fallback
    public void updateVipRetriesThenFallback() throws Exception {
        User cat = new User(); // signed in here, unknown to the server: updateVip answers 账号不存在
        cat.setUsername("cat");
        UserSession.getInstance().saveUser(cat);
        BillingStandIn.setPaid(true);
        VipActivity a = openVip();
        a.findViewById(ResIds.vipLayout3).performClick();
        a.findViewById(ResIds.openVip).performClick();
        // While retries remain, the screen must stay open; only after the count reaches 0 does the
        // local fallback mark the user VIP, with isOpenVipFaild set, and finish.
        waitFor(() -> VipActivity.getRetryCount(a) == 0);
        assertFalse(a.isFinishing());
        waitFor(a::isFinishing);
        User u = UserSession.getInstance().getUser();
        assertTrue(u.isOpenVipFaild());
        assertEquals(1, u.getIsVip());
        assertEquals("2", u.getVipType());
        assertEquals("会员开通成功", ShadowToast.getTextOfLatestToast());
    }

    @Test // load failure: 退出 closes, 重试 loads again
    public void loadFailureDialog() throws Exception {
        // No server listens on 18389, so loading the VIP data fails with a connection error.
        System.setProperty("tou.server", "http://127.0.0.1:" + (PORT + 9) + "/"); // no server there
        VipActivity a = Robolectric.buildActivity(VipActivity.class).setup().get();
        waitFor(() -> inDialog("会员数据加载失败") != null);
        inDialog("退出").performClick();
        // Asserted without waiting, so tapping 退出 is expected to finish the activity at once.
        assertTrue(a.isFinishing());
        VipActivity b = Robolectric.buildActivity(VipActivity.class).setup().get();
        waitFor(() -> inDialog("重试") != null);
        System.setProperty("tou.server", "http://127.0.0.1:" + PORT + "/");
        inDialog("重试").performClick();
        waitFor(() -> text(b, ResIds.price3).equals("¥18"));
        assertFalse(b.isFinishing());
    }

    @Test
    public void vipUserIsTold() throws Exception {
        signIn("dan").setIsVip(1);
        VipActivity a = openVip();
        a.findViewById(ResIds.openVip).performClick();
        // No wait here: for a VIP user the dialog is expected right on the click, with no billing
        // round trip.
        assertNotNull(inDialog("您已经是会员了"));
    }

    private static ProgressWebView page(int type) {
        // The type extra chooses the page: 0 privacy, 1 agreement, 2 VIP.
        PrivacyActivity a = Robolectric.buildActivity(PrivacyActivity.class,
                new Intent().putExtra("type", type)).setup().get();
        ProgressWebView w = a.findViewById(ResIds.webView);
        // Robolectric's WebView shadow loads nothing and calls no client callbacks, so
        // onPageFinished is fired by hand to make the activity run its JavaScript.
        shadowOf(w).getWebViewClient().onPageFinished(w, shadowOf(w).getLastLoadedUrl());
        return w;
    }

    @Test // bundled pages, filled by their JS functions
    public void policyPages() throws Exception {
        CustomerServiceQq.fetchQqNumber();
        waitFor(() -> "800012345".equals(CustomerServiceQq.qqNumber));
        ProgressWebView w = page(0);
        assertEquals("file:///android_asset/privacy_policy.html", shadowOf(w).getLastLoadedUrl());
        assertEquals("setQQ('800012345')", shadowOf(w).getLastEvaluatedJavascript());
        assertEquals("file:///android_asset/user_agreement.html", shadowOf(page(1)).getLastLoadedUrl());
        w = page(2);
        assertEquals("file:///android_asset/vip.html", shadowOf(w).getLastLoadedUrl());
        // The VIP page's function is setqq, in lower case, unlike setQQ on the privacy page;
        // JavaScript names are case-sensitive.
        assertEquals("setqq('800012345')", shadowOf(w).getLastEvaluatedJavascript());
    }

    @Test
    public void aboutUs() throws Exception {
        // Set directly instead of fetched, since the about screen only reads this static field.
        CustomerServiceQq.qqNumber = "800012345";
        AboutUsActivity a = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        assertEquals("V1.1", text(a, ResIds.resIdLowerJ1));
        assertEquals("客服QQ: 800012345", text(a, ResIds.resIdLowerL1));
        assertTrue(text(a, ResIds.resIdLowerP1).startsWith("客服工作时间"));
    }

    @Test
    public void feedback() {
        FeedbackActivity a = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // Nothing is typed first, so an empty form still gets the thanks toast and closes the
        // screen.
        a.findViewById(ResIds.submit).performClick();
        assertEquals("谢谢您的宝贵建议~", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    /**
     * Each call takes one intent off the shadow's queue of started activities, so each assertion
     * sees only what its own click started.
     */
    private static Intent click(Activity a, int id) {
        a.findViewById(id).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    @Test // Mine tab entries, account line follows UserEvent
    public void mineTab() throws Exception {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity m = c.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("登录/注册", text(m, R.id.mine_account));
        assertEquals(RegisterActivity.class.getName(), click(m, R.id.mine_account).getComponent().getClassName());
        Intent vip = click(m, R.id.mine_vip);
        assertEquals(RegisterActivity.class.getName(), vip.getComponent().getClassName());
        // While signed out, the VIP entry goes to registration with isBuy set; after sign-in it
        // goes straight to VipActivity.
        assertTrue(vip.getBooleanExtra("isBuy", false));
        assertEquals(AboutUsActivity.class.getName(), click(m, R.id.mine_about).getComponent().getClassName());
        assertEquals(FeedbackActivity.class.getName(), click(m, R.id.mine_feedback).getComponent().getClassName());
        // The same type codes that page() passes: 0 is privacy, 1 is the agreement.
        assertEquals(0, click(m, R.id.mine_privacy).getIntExtra("type", -1));
        assertEquals(1, click(m, R.id.mine_agreement).getIntExtra("type", -1));
        signIn("eve").setNickName("Eve");
        // The label is read right after post, with no looper idle in between, so the tab is
        // expected to refresh during the post itself.
        EventBus.getDefault().post(new UserEvent());
        assertEquals("Eve", text(m, R.id.mine_account));
        assertEquals(UserActivity.class.getName(), click(m, R.id.mine_account).getComponent().getClassName());
        assertEquals(VipActivity.class.getName(), click(m, R.id.mine_vip).getComponent().getClassName());
        // Ends the activity's lifecycle here, since EventBus.getDefault() is shared by the tests
        // that follow.
        c.destroy();
    }
}
