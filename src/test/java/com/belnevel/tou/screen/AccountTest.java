/*
 * Robolectric tests of the account screens against a local HTTP server that ServerStandIn starts
 * on PORT before each test; the tou.server and tou.wechat system properties are pointed at it.
 * Each test starts logged out and counts UserEvent posts through an EventBus subscription. Screens
 * are driven by typing into fields and performing clicks. Asynchronous outcomes are awaited with
 * waitFor on a dialog text, the activity finishing, or the session's user; after a finish, the
 * latest toast is also checked.
 */
package com.belnevel.tou.screen;

import static com.belnevel.tou.screen.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belnevel.tou.screen.activity.PrivacyActivity;
import com.belnevel.tou.screen.loginAndVip.model.User;
import com.belnevel.tou.screen.loginAndVip.model.UserEvent;
import com.belnevel.tou.screen.loginAndVip.ui.*;
import com.belnevel.tou.screen.server.ServerStandIn;
import com.belnevel.tou.screen.util.Md5Util;
import com.belnevel.tou.screen.util.UserSession;
import com.belnevel.tou.screen.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * One fixed port shared by the properties and the server; the server is stopped after each
     * test so the next test can bind it again.
     */
    private static final int PORT = 18280;
    private int events;

    @Subscribe
    public void onUser(UserEvent e) {
        // Counts successful registrations and logins across one test; read only after waitFor has
        // seen the flow finish.
        events++;
    }

    @Before
    public void setUp() throws Exception {
        System.setProperty("tou.server", "http://127.0.0.1:" + PORT + "/");
        System.setProperty("tou.wechat", "http://127.0.0.1:" + PORT + "/");
        ServerStandIn.start(PORT);
        // Clears any user saved by an earlier test, because the session outlives test instances.
        UserSession.getInstance().logout();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // EventBus.getDefault is process-wide, so without this every earlier test instance would
        // stay subscribed.
        EventBus.getDefault().unregister(this);
        ServerStandIn.stop();
    }

    /**
     * Depth-first search through ViewGroups for a TextView whose text equals text exactly;
     * contentEquals compares the CharSequence directly.
     */
    private static boolean has(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return true;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (has(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    /** Waits until a dialog (tip) shows this text. */
    private static void tip(String text) throws InterruptedException {
        // Searches the decor views of every dialog that ShadowDialog records as shown, not just
        // the latest one.
        waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> has(d.getWindow().getDecorView(), text)));
    }

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Builds the register screen with the given intent (null for a plain start), fills account and
     * both password fields, ticks the agreement only when agree is true, then taps register. The
     * outcome is asynchronous, so callers wait afterwards.
     */
    private static RegisterActivity fillRegister(Intent in, String name, String pwd, String pwd1, boolean agree) {
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class, in).setup().get();
        type(a, R.id.et_account, name);
        type(a, R.id.et_password, pwd);
        type(a, R.id.et_password1, pwd1);
        if (agree) click(a, R.id.agree_layout);
        click(a, R.id.register_button);
        return a;
    }

    private static void register(String name, String pwd) throws InterruptedException {
        RegisterActivity a = fillRegister(null, name, pwd, pwd, true);
        // Registration has succeeded once the screen finishes.
        waitFor(a::isFinishing);
    }

    /**
     * Always ticks the agreement; the unticked case is covered in loginFromRegisterClosesBoth.
     */
    private LoginActivity login(String name, String pwd) {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(a, R.id.et_account, name);
        type(a, R.id.et_password, pwd);
        click(a, R.id.agree_layout);
        click(a, R.id.login_btn);
        return a;
    }

    /**
     * After one registration, the session holds the user with the MD5 of the password, e.g.
     * Md5Util.md5("secret1"), not the plain text, and exactly one UserEvent has been posted.
     */
    @Test
    public void registerSavesUserAndRejectsDuplicate() throws Exception {
        register("tester01", "secret1");
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        User u = UserSession.getInstance().getUser();
        assertEquals("tester01", u.getUsername());
        assertEquals(Md5Util.md5("secret1"), u.getPassword());
        assertEquals(1, events);
        UserSession.getInstance().loadUser(); // kept across restarts
        assertEquals("tester01", UserSession.getInstance().getUser().getUsername());

        // The same name again gets the account-exists tip, and the screen stays open.
        RegisterActivity again = fillRegister(null, "tester01", "secret1", "secret1", true);
        tip("账号已存在");
        assertFalse(again.isFinishing());

        // With isBuy set, a successful registration goes on to VipActivity.
        RegisterActivity buy = fillRegister(new Intent().putExtra("isBuy", true), "buyer001", "secret1", "secret1", true);
        waitFor(buy::isFinishing);
        assertEquals(VipActivity.class.getName(), shadowOf(buy).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void registerValidationAndPolicyLinks() throws Exception {
        // Each row is account, password and confirmation, paired by index with msgs. In order they
        // check an empty account, an account under 6 characters, an empty password, a password
        // under 6 characters, and a mismatch.
        String[][] cases = {{"", "", ""}, {"abc", "", ""}, {"tester01", "", ""}, {"tester01", "123", "123"},
                {"tester01", "secret1", "secret2"}};
        String[] msgs = {"请输入账号", "账号的长度不能少于6个字符", "请输入密码", "密码的长度不能少于6个字符", "密码不一致"};
        for (int i = 0; i < cases.length; i++) {
            fillRegister(null, cases[i][0], cases[i][1], cases[i][2], true);
            tip(msgs[i]);
        }
        // Valid input but no tick: the agreement tip shows and no user is saved.
        RegisterActivity a = fillRegister(null, "tester01", "secret1", "secret1", false);
        tip("请阅读并勾选用户协议");
        assertNull(UserSession.getInstance().getUser());
        // user_agreement opens PrivacyActivity with type 1, and privacy_policy opens it with type
        // 0.
        click(a, R.id.user_agreement);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(PrivacyActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("type", -1));
        click(a, R.id.privacy_policy);
        assertEquals(0, shadowOf(a).getNextStartedActivity().getIntExtra("type", -1));
    }

    @Test
    public void loginFromRegisterClosesBoth() throws Exception {
        register("tester01", "secret1");
        UserSession.getInstance().logout();
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // The top-bar text starts LoginActivity for a result; that same intent builds the login
        // screen and is later handed back with RESULT_OK.
        click(reg, R.id.top_bar_right_text);
        Intent in = shadowOf(reg).getNextStartedActivityForResult().intent;
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class, in).setup().get();
        // password_op switches the field to plain visible text.
        click(a, R.id.password_op);
        assertTrue(((EditText) a.findViewById(R.id.et_password)).getTransformationMethod() instanceof HideReturnsTransformationMethod);
        type(a, R.id.et_account, "tester01");
        type(a, R.id.et_password, "secret1");
        click(a, R.id.login_btn);
        // The agreement is checked before the credentials: without the tick, even the right
        // password gets the agreement tip.
        tip("请阅读并勾选用户协议");
        click(a, R.id.agree_layout);
        type(a, R.id.et_password, "wrong12");
        click(a, R.id.login_btn);
        tip("密码错误");
        type(a, R.id.et_password, "secret1");
        click(a, R.id.login_btn);
        waitFor(a::isFinishing);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("tester01", UserSession.getInstance().getUser().getUsername());
        // 2 = one event for the registration at the start plus one for this login.
        assertEquals(2, events);
        // Delivering RESULT_OK back to the register screen makes it finish as well.
        shadowOf(reg).receiveResult(in, Activity.RESULT_OK, null);
        assertTrue(reg.isFinishing());
    }

    @Test
    public void wechatLoginNeedsAgreementFailsWithoutWechatThenRegistersAndLogsIn() throws Exception {
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // First without the tick, then ticked but with no WeChat package installed; the
        // login-failed tip shows and nothing is saved.
        click(a, R.id.wechat_login);
        tip("请阅读并勾选用户协议");
        click(a, R.id.agree_layout);
        click(a, R.id.wechat_login);
        tip("登录失败");
        assertNull(UserSession.getInstance().getUser());

        // Makes a package named com.tencent.mm visible to the package manager, so the login gets
        // past the installed check and sends its request.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(a.getPackageManager()).installPackage(wechat);
        for (int i = 1; i <= 2; i++) { // the first registers, the second finds the account and logs in
            UserSession.getInstance().logout();
            RegisterActivity b = Robolectric.buildActivity(RegisterActivity.class).setup().get();
            click(b, R.id.agree_layout);
            click(b, R.id.wechat_login);
            // Starting the entry activity with the answer hands code c0de to the pending login;
            // the activity finishes right away.
            assertTrue(Robolectric.buildActivity(WXEntryActivity.class, wechatAnswer("c0de")).setup().get().isFinishing());
            waitFor(b::isFinishing);
            assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
            User u = UserSession.getInstance().getUser();
            // For code c0de the server yields openid-c0de, which is used as the username and in
            // the nickname, with login type 2.
            assertEquals("openid-c0de", u.getUsername());
            assertEquals("微信用户 openid-c0de", u.getNickName());
            assertEquals("2", u.getLoginType());
            // events is 1 after the registering pass and 2 after the login pass, so each pass
            // posts exactly one event.
            assertEquals(i, events);
        }
    }

    /** What the WeChat app starts the app's entry activity with: a sign-in answer carrying an auth code. */
    private static Intent wechatAnswer(String code) {
        // toBundle writes the response fields, including the code, into the extras; the other
        // extras are the message fields the WeChat SDK's handleIntent reads before calling onResp.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        Bundle answer = new Bundle();
        resp.toBundle(answer);
        return new Intent().putExtras(answer).putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", "auth").putExtra("_mmessage_sdkVersion", 1)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a("auth", 1, "com.tencent.mm"));
    }

    @Test
    public void userCentreShowsAccountLogsOutAndCancels() throws Exception {
        register("tester01", "secret1");
        // A freshly registered account shows as a non-member ordinary user, with change_password
        // visible.
        UserActivity a = Robolectric.buildActivity(UserActivity.class).setup().get();
        assertEquals("tester01", text(a, R.id.username));
        assertEquals("未开通会员", text(a, R.id.vip_state));
        assertEquals("普通用户", text(a, R.id.vip_type));
        assertEquals(View.VISIBLE, a.findViewById(R.id.change_password).getVisibility());
        click(a, R.id.change_password);
        assertEquals(ChangePasswordActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // logout clears the session and closes the screen.
        click(a, R.id.logout);
        assertTrue(a.isFinishing());
        assertNull(UserSession.getInstance().getUser());

        login("tester01", "secret1");
        waitFor(() -> UserSession.getInstance().getUser() != null);
        UserActivity b = Robolectric.buildActivity(UserActivity.class).setup().get();
        // cancel_account only opens a confirm dialog; the user stays until its confirm text is
        // clicked.
        click(b, R.id.cancel_account);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(has(d.getWindow().getDecorView(), "取消"));
        assertNotNull(UserSession.getInstance().getUser());
        clickText(d.getWindow().getDecorView(), "注销");
        waitFor(b::isFinishing);
        assertEquals("注销成功", ShadowToast.getTextOfLatestToast());
        assertNull(UserSession.getInstance().getUser());
        login("tester01", "secret1");
        // The cancelled account is gone on the server, so logging in again gets the
        // account-missing tip.
        tip("账号不存在");
    }

    /**
     * Like has, but clicks the first matching TextView and returns its performClick result; true
     * ends the search.
     */
    private static boolean clickText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v.performClick();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (clickText(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    /**
     * Saves the user straight into the session with no server involved: a WeChat user (login type
     * 2) who is a yearly VIP.
     */
    @Test
    public void userCentreVipAndWechatBranches() {
        User u = new User();
        u.setLoginType("2");
        u.setNickName("微信用户");
        u.setIsVip(1);
        u.setVipType("1");
        u.setVipDay("365");
        UserSession.getInstance().saveUser(u);
        UserActivity a = Robolectric.buildActivity(UserActivity.class).setup().get();
        assertEquals("微信用户", text(a, R.id.nick));
        // WeChat accounts do not get change_password.
        assertEquals(View.GONE, a.findViewById(R.id.change_password).getVisibility());
        assertEquals("已开通会员", text(a, R.id.vip_state));
        assertEquals("年度会员", text(a, R.id.vip_type));
        assertEquals("365", text(a, R.id.vip_available_days));
        assertEquals(View.GONE, a.findViewById(R.id.continue_vip).getVisibility());
        // VIP type 0 shows as a lifetime member, with the days shown as long-term.
        u.setVipType("0");
        UserSession.getInstance().saveUser(u);
        a = Robolectric.buildActivity(UserActivity.class).setup().get();
        assertEquals("永久会员", text(a, R.id.vip_type));
        assertEquals("长期", text(a, R.id.vip_available_days));
    }

    @Test
    public void changePasswordChecksOldOneThenNewOneLogsIn() throws Exception {
        register("tester01", "secret1");
        ChangePasswordActivity a = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        // Rows are old, new and repeated password, paired with msgs. On one open screen they check
        // an empty old password, an empty new one, a new one under 6 characters, a mismatch, and a
        // wrong old password, in that order.
        String[][] cases = {{"", "", ""}, {"secret1", "", ""}, {"secret1", "123", "123"}, {"secret1", "secret2", "secret3"},
                {"wrong12", "secret2", "secret2"}};
        String[] msgs = {"请输入旧密码", "请输入新密码", "新密码的长度不能少于6个字符", "密码不一致", "旧密码错误"};
        for (int i = 0; i < cases.length; i++) {
            type(a, R.id.et_password, cases[i][0]);
            type(a, R.id.et_password1, cases[i][1]);
            type(a, R.id.et_password2, cases[i][2]);
            click(a, R.id.submit_btn);
            tip(msgs[i]);
        }
        type(a, R.id.et_password, "secret1");
        type(a, R.id.et_password1, "secret2");
        type(a, R.id.et_password2, "secret2");
        click(a, R.id.submit_btn);
        waitFor(a::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        // The session now holds the MD5 of the new password; the old password is refused and the
        // new one logs in.
        assertEquals(Md5Util.md5("secret2"), UserSession.getInstance().getUser().getPassword());
        login("tester01", "secret1");
        tip("密码错误");
        LoginActivity ok = login("tester01", "secret2");
        waitFor(ok::isFinishing);
    }

    @Test
    public void serverDownGivesNetworkErrors() throws Exception {
        // With the server stopped before any request, register shows the network-error tip, login
        // shows the login-failed tip, and no user is saved.
        ServerStandIn.stop();
        fillRegister(null, "tester01", "secret1", "secret1", true);
        tip("网络异常，请重试！");
        login("tester01", "secret1");
        tip("登录失败");
        assertNull(UserSession.getInstance().getUser());
    }
}
