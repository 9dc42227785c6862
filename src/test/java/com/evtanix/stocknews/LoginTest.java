/*
 * Drives sign-in from the slide menu under Robolectric. launch starts StartActivity and follows it
 * to MainActivity, and openLogin reaches LoginAndRegisterActivity through the menu. follow and
 * start build each next activity from the intent the previous one started and record every
 * controller. comeBack stops those controllers, may clear the login statics by reflection, and
 * moves every stored long preference back by the given hours before starting again. That is how
 * token refresh and expiry are reached without waiting. Accounts come from setTestAccount on the
 * SDK classes and are cleared in tearDown.
 */
package com.evtanix.stocknews;

import static com.evtanix.stocknews.AppTestSupport.settle;
import static com.evtanix.stocknews.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.evtanix.android.common.net.ConnectionManager;
import com.evtanix.android.common.util.HexinThreadPool;
import com.evtanix.android.pushservice.PushService;
import com.evtanix.stocknews.db.DBOperator;
import com.evtanix.stocknews.entity.ColumnInfo;
import com.evtanix.stocknews.loginmanager.GSRDUserInfo;
import com.evtanix.stocknews.loginmanager.TencentOperationManager;
import com.evtanix.stocknews.loginmanager.WXLoginInfo;
import com.evtanix.stocknews.loginmanager.WeiXinOperationManager;
import com.evtanix.stocknews.runtimemanager.RuntimeManager;
import com.evtanix.stocknews.tools.CommonUtil;
import com.evtanix.stocknews.tools.SPConfig;
import com.evtanix.stocknews.wxapi.WXEntryActivity;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import stubs.backend.NewsServer;

/** Sign-in from the slide menu's login header, against the backend and sign-in SDK stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * The app's main preference file and the key holding when the login cookie was last refreshed;
     * a value within the last minute shows that a refresh just ran.
     */
    private static final String PREFS = "hexin_preference", COOKIE_TIME = "login_sp_key_cookie_refresh_time_last";
    /**
     * Every controller built by start, in order, so comeBack can pause and stop them all.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();
    private Application app;
    private NewsServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = AppTestSupport.startNews();
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
        // Clears the accounts set on the SDK classes so one test's account cannot sign in the
        // next.
        Tencent.setTestAccount(null, null, 0, null);
        WXAPIFactory.setTestAccount(null);
        SsoHandler.setTestAccount(null);
    }

    @Test
    public void accountLogin() throws Exception {
        // Before login, the device id has a fund subscription both locally and on the server, and
        // user 10001 has a push column on the server; after login, both must belong to 10001.
        DBOperator db = new DBOperator(app);
        String uuid = CommonUtil.getDefaultUid(app);
        db.insertIntoMySubList(new ColumnInfo("wealth", "Fund Weekly", "", "", "201", "fund", "3.5", 5, 1, "0"), uuid);
        server.subs(uuid).add("fund_201");
        server.push("10001").add("macro_101"); // set on another device
        SPConfig.saveStringSPValue(app, PREFS, "logined_userids", ",100012"); // an earlier user whose id holds 10001
        MainActivity main = launch();
        LoginAndRegisterActivity login = openLogin(main);

        // Each tap must produce its own toast. After the second failed password the captcha image
        // is shown, and the next tap asks for the code.
        tapForToast(login, R.id.btn_login, "请输入用户名");
        type(login, R.id.user_name_input, "股民老王");
        tapForToast(login, R.id.btn_login, "请输入密码");
        type(login, R.id.password_input, "654321");
        tapForToast(login, R.id.btn_login, "用户名或密码错误");
        tapForToast(login, R.id.btn_login, "用户名或密码错误");
        tapForToast(login, R.id.btn_login, "请输入验证码");
        assertTrue(login.findViewById(R.id.iv_vertify).isShown());
        type(login, R.id.password_input, "123456");
        type(login, R.id.edt_vertify, "0000");
        tapForToast(login, R.id.btn_login, "验证码输入错误");
        // The right code is read from the server for this user name.
        type(login, R.id.edt_vertify, server.captcha("股民老王"));
        // Empties the started-service queue, so the only service left after login is the one the
        // login starts, which the later assertion reads.
        while (shadowOf(app).getNextStartedService() != null) {
            // the start screen's binding, for the device's own id
        }
        login.findViewById(R.id.btn_login).performClick();

        waitUntil(login::isFinishing);
        assertEquals("股民老王", ((TextView) main.findViewById(R.id.tv_login)).getText().toString());
        waitUntil(() -> db.queryMyPushListId("10001").contains("macro_101"));
        assertEquals("201", db.queryMySubColumns("10001").get(0).getRelationId());
        assertTrue(server.subs("10001").contains("fund_201"));
        Intent bind = null;
        // Keeps the last ConnectionManager command broadcast, the one sent after login, whose line
        // must carry user id 10001.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            bind = ConnectionManager.ACTION_COMMAND.equals(i.getAction()) ? i : bind;
        }
        assertEquals("10001", new JSONObject(bind.getStringExtra(ConnectionManager.EXTRA_LINE)).getString("UID"));
        assertEquals(PushService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertFalse(app.getSharedPreferences(PREFS, 0).getAll().containsValue("123456")); // the password is not kept

        GSRDUserInfo signedOut = new GSRDUserInfo(); // the user signs out: the device's own id again
        signedOut.userId = uuid;
        signedOut.type = 5;
        signedOut.userName = "";
        // Setting the user info alone must bring back the menu's login label, with no further
        // call.
        RuntimeManager.getInstance().setUserInfo(signedOut);
        assertEquals("登录/注册", ((TextView) main.findViewById(R.id.tv_login)).getText().toString());
    }

    @Test
    public void accountLoginTellsNoNetworkAndFailedRequest() throws Exception {
        LoginAndRegisterActivity login = openLogin(launch());
        type(login, R.id.user_name_input, "股民老王");
        type(login, R.id.password_input, "123456");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo net = cm.getActiveNetworkInfo();
        // The no-network toast is checked with the active network removed; the network is then
        // restored, and the stopped server makes the request itself fail.
        shadowOf(cm).setActiveNetworkInfo(null);
        tapForToast(login, R.id.btn_login, app.getString(R.string.no_net));
        shadowOf(cm).setActiveNetworkInfo(net);
        server.stop();
        // Nulled so tearDown does not stop the server a second time.
        server = null;
        tapForToast(login, R.id.btn_login, app.getString(R.string.opt_failed));
    }

    @Test
    public void qqSignIn() throws Exception {
        thirdSignIn(R.id.tencent_login_imgview, "com.tencent.mobileqq", "未安装QQ客户端", null, LoginTest::qq, "小秋", 2);
        String id = RuntimeManager.getInstance().getUserId();
        // 28 days on, the process still alive, the start opens the login screen: an account that the server turns
        // down (no openid) signs no one in
        comeBack(28 * 24, false);
        // With fresh false, RuntimeManager's statics are kept, so the earlier user is still set
        // when the login screen opens.
        LoginAndRegisterActivity login = follow(LoginAndRegisterActivity.class);
        Tencent.setTestAccount("", "qq-token", 7776000, new JSONObject().put("nickname", "小八"));
        tap(login, R.id.tencent_login_imgview);
        quiet();
        assertFalse(login.isFinishing());
        // Id and name are compared as one string so a failure shows both.
        assertEquals(id + " 小秋", RuntimeManager.getInstance().getUserId() + " " + RuntimeManager.getInstance().getmUserInfo().userName);
    }

    @Test
    public void weChatSignIn() throws Exception {
        // A blank account is the rejected case here; the set account must sign in with user type
        // 3.
        thirdSignIn(R.id.weixin_login_imgview, "com.tencent.mm", "未安装微信客户端", () -> WXAPIFactory.setTestAccount(""),
                () -> WXAPIFactory.setTestAccount("wx-5"), "wx-5", 3);
    }

    @Test
    public void weiboSignIn() throws Exception {
        thirdSignIn(R.id.sina_login_imgview, "com.sina.weibo", "未安装微博客户端", null, LoginTest::weibo, "wb-9", 1);
    }

    @Test
    public void returningAfter22HoursRefreshesTokenAndAfter27DaysOpensLogin() throws Exception {
        // All clients are installed first. For each sign-in, a return 23 hours later must refresh
        // the token, shown by the cookie time falling within the last minute. A further 27 days
        // away then opens the login screen for the next sign-in.
        for (String pkg : new String[] {"com.tencent.mobileqq", "com.tencent.mm", "com.sina.weibo"}) {
            install(pkg);
        }
        LoginAndRegisterActivity login = openLogin(launch());
        qq();
        signIn(login, R.id.tencent_login_imgview, 2);
        comeBack(23);
        waitUntil(() -> System.currentTimeMillis() - SPConfig.getLongSPValue(app, PREFS, COOKIE_TIME) < 60000);
        login = comeBackToLogin();

        WXAPIFactory.setTestAccount("wx-5");
        signIn(login, R.id.weixin_login_imgview, 3);
        SharedPreferences wx = app.getSharedPreferences("sp_wx_thir_login_token", 0);
        String token = wx.getString("access_token", null);
        comeBack(23); // WeChat's access token lasts 2 hours
        // The stored access token must differ from the one saved at sign-in and begin with wxa-.
        waitUntil(() -> !token.equals(wx.getString("access_token", token))
                && System.currentTimeMillis() - SPConfig.getLongSPValue(app, PREFS, COOKIE_TIME) < 60000);
        assertTrue(wx.getString("access_token", "").startsWith("wxa-"));
        login = comeBackToLogin();

        weibo();
        signIn(login, R.id.sina_login_imgview, 1);
        comeBack(23);
        waitUntil(() -> System.currentTimeMillis() - SPConfig.getLongSPValue(app, PREFS, COOKIE_TIME) < 60000);
        comeBackToLogin();
    }

    /**
     * No client, then a cancel in the client, then (if given) an account that the server turns down, then a set
     * account: only the last changes the user.
     */
    private void thirdSignIn(int icon, String pkg, String notInstalled, Runnable rejected, Runnable account, String name,
            int type) throws Exception {
        MainActivity main = launch();
        LoginAndRegisterActivity login = openLogin(main);
        // Without the package installed, the tap only shows a toast.
        tapForToast(login, icon, notInstalled);
        install(pkg);
        tap(login, icon);
        // settle gives the cancelled attempt time to come back; type 5 is the device's own id, as
        // in the sign-out step of accountLogin.
        settle(300);
        assertFalse(login.isFinishing());
        assertEquals(5, RuntimeManager.getInstance().getmUserInfo().type);
        if (rejected != null) {
            rejected.run();
            tap(login, icon);
            quiet();
            assertFalse(login.isFinishing());
            assertEquals(5, RuntimeManager.getInstance().getmUserInfo().type);
        }
        account.run();
        signIn(login, icon, type);
        waitUntil(() -> name.equals(((TextView) main.findViewById(R.id.tv_login)).getText().toString()));
    }

    private void signIn(LoginAndRegisterActivity login, int icon, int type) throws Exception {
        tap(login, icon);
        // Done once the screen finishes and the user info carries the expected type.
        waitUntil(() -> login.isFinishing() && RuntimeManager.getInstance().getmUserInfo().type == type);
    }

    private static void qq() {
        try {
            // A failure building the JSON is rethrown unchecked so the method fits a Runnable.
            Tencent.setTestAccount("qq-7", "qq-token", 7776000, new JSONObject().put("nickname", "小秋"));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static void weibo() {
        Oauth2AccessToken t = new Oauth2AccessToken();
        t.setUid("wb-9");
        t.setToken("wb-token");
        // The token expires 30 days from now, in milliseconds.
        t.setExpiresTime(System.currentTimeMillis() + 30 * 86400000L);
        SsoHandler.setTestAccount(t);
    }

    /** The app goes to the background, its process ends, the given hours pass, and it is started again. */
    private void comeBack(long hours) throws Exception {
        comeBack(hours, true);
    }

    /** The same, the process ending or (fresh false) kept alive meanwhile. */
    private void comeBack(long hours, boolean fresh) throws Exception {
        // Pausing and stopping every started activity moves the app to the background before the
        // process ends.
        for (ActivityController<?> a : started) {
            a.pause().stop();
        }
        started.clear();
        if (fresh) {
            freshProcess();
        }
        // Every long value in these preference files is moved back by hours times 3,600,000 ms, so
        // 23 hours subtracts 82,800,000 ms; other values are left as they are.
        for (String file : new String[] {PREFS, "sp_tencent_third_login_token", "sp_wx_thir_login_token", "sp_sina_third_login_token"}) {
            SharedPreferences sp = app.getSharedPreferences(file, 0);
            for (Map.Entry<String, ?> e : sp.getAll().entrySet()) {
                if (e.getValue() instanceof Long) {
                    sp.edit().putLong(e.getKey(), (Long) e.getValue() - hours * 3600000L).commit();
                }
            }
        }
        // The relaunch starts StartActivity with no intent.
        start(StartActivity.class, null);
    }

    /** 27 more days away: the start opens the login screen. */
    private LoginAndRegisterActivity comeBackToLogin() throws Exception {
        comeBack(27 * 24);
        // peek leaves the intent queued for follow; it must carry FLAG_ACTIVITY_NEW_TASK.
        Intent i = shadowOf(app).peekNextStartedActivity();
        assertTrue((i.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        return follow(LoginAndRegisterActivity.class);
    }

    /** The app's start: the start screen, and 3 s later the home screen (the questionnaire was done before). */
    private MainActivity launch() {
        // Sets the questionnaire flag so that after the splash delay the start screen goes to
        // MainActivity instead of QuestionActivity.
        SPConfig.saveBooleanSPValue(app, PREFS, "is_finished_question", true);
        start(StartActivity.class, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return follow(MainActivity.class);
    }

    private LoginAndRegisterActivity openLogin(MainActivity main) {
        main.findViewById(R.id.bLeftMenu).performClick();
        main.findViewById(R.id.rl_login_container).performClick();
        return follow(LoginAndRegisterActivity.class);
    }

    /** Taps a view; WeChat's answer comes back to WXEntryActivity as the WeChat app would send it. */
    private void tap(Activity a, int id) throws Exception {
        a.findViewById(id).performClick();
        // Only the WeChat button waits for an outgoing activity and then builds WXEntryActivity
        // from it.
        if (id == R.id.weixin_login_imgview) {
            waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
            follow(WXEntryActivity.class);
        }
    }

    /** Waits until the app's background work has run out and what it handed to the main thread has run. */
    private static void quiet() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) HexinThreadPool.getThreadPool();
        // The check runs twice so that work queued while the first wait ran is awaited as well.
        for (int i = 0; i < 2; i++) {
            waitUntil(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
        }
    }

    private void tapForToast(Activity a, int id, String text) throws Exception {
        // Counts toasts before the tap so that an older toast with the same text cannot end the
        // wait.
        int n = ShadowToast.shownToastCount();
        a.findViewById(id).performClick();
        waitUntil(() -> ShadowToast.shownToastCount() > n);
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private void install(String pkg) {
        PackageInfo p = new PackageInfo();
        p.packageName = pkg;
        // Registering the package with the shadow package manager makes the app see that client as
        // installed.
        shadowOf(app.getPackageManager()).installPackage(p);
    }

    private <T extends Activity> T follow(Class<T> c) {
        // Takes the next started intent off the queue, checks its target and builds that activity
        // from it, so its extras pass through.
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return start(c, i);
    }

    private <T extends Activity> T start(Class<T> c, Intent i) {
        // setup runs create, start and resume; the controller is kept so comeBack can stop it.
        ActivityController<T> a = Robolectric.buildActivity(c, i).setup();
        started.add(a);
        return a.get();
    }

    /** A new app process: the statics that an earlier app in this JVM left are gone. */
    private void freshProcess() throws Exception {
        set(RuntimeManager.class, "mInstance", null);
        set(RuntimeManager.class, "mUserInfo", new GSRDUserInfo());
        set(WeiXinOperationManager.class, "weiXinOperationManager", null);
        set(WeiXinOperationManager.class, "wxLoginInfo", new WXLoginInfo());
        set(TencentOperationManager.class, "mLoginCallBack", null);
        set(TencentOperationManager.class, "mUserId", null);
    }

    /**
     * Sets a static field by reflection; the null target only works for static fields.
     */
    private static void set(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }
}
