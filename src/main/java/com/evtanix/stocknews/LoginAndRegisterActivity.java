/*
 * Runs the login screen: an account login by user name and password, with an image captcha added
 * when the server asks for one, plus QQ, Weibo and WeChat login through their SDK helper classes.
 * A click on the login button checks the inputs on the main thread, then hands a ThsLogin task to
 * a thread pool, which posts the form and parses the JSON reply. parseLoginResp turns the reply's
 * error code into a Message for mHandler, which acts on it back on the main thread. The
 * isNeedVertify flag links these steps: the handler sets it when a captcha is needed, and the next
 * attempt reads it to include the code. Third-party logins report back through the
 * ThirdLoginCallback methods, and theme changes repaint the views through initTheme.
 */
package com.evtanix.stocknews;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evtanix.android.common.util.HexinThreadPool;
import com.evtanix.stocknews.common.theme.OnThemeChangeListener;
import com.evtanix.stocknews.common.theme.ThemeManager;
import com.evtanix.stocknews.loginmanager.GSRDUserInfo;
import com.evtanix.stocknews.loginmanager.SinaWBOperationManager;
import com.evtanix.stocknews.loginmanager.TencentOperationManager;
import com.evtanix.stocknews.loginmanager.ThirdLoginCallback;
import com.evtanix.stocknews.loginmanager.WeiXinOperationManager;
import com.evtanix.stocknews.runtimemanager.RuntimeManager;
import com.evtanix.stocknews.tools.HttpUtil;
import com.evtanix.stocknews.tools.SPConfig;
import com.evtanix.stocknews.tools.ToastUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录Activity
 *
 */
public class LoginAndRegisterActivity extends Activity implements View.OnClickListener, OnThemeChangeListener, ThirdLoginCallback {
    public static final String sTag = "LoginAndRegisterActivity";
    private LinearLayout llBack;// 标题栏返回
    private ImageView mBackImg;
    private TextView jumpText; // 标题栏字标
    private EditText userEdit, passEdit;// 用户名、密码输入框
    private TextView registerButton, mHelpAndFeedback;// register
    private Button loginButton;// login
    private TextView mForgetPassword;
    /**
     * Built anew on each Weibo icon click, together with ssoHandler.
     */
    private AuthInfo mAuthInfo;
    /**
     * Stays null until the Weibo icon is first clicked; onActivityResult forwards results to it
     * only when it is set.
     */
    private SsoHandler ssoHandler;
    /**
     * 输入框所在矩形框
     */
    private LinearLayout mInputRect;
    /**
     * Root container whose background initTheme sets from the current theme.
     */
    private LinearLayout llLoginContainer;
    /**
     * 腾讯登录图标
     */
    private ImageView mThirdTencentImageView;
    /**
     * 新浪微博登录图标
     */
    private ImageView mThirdSinaImageView;
    /**
     * 微信登录图标
     */
    private ImageView mThirdWeiXinImageView;
    private TextView mLoginTips;
    private View mUserNameExpandLayout;
    /**
     * 验证容器
     */
    private LinearLayout mllVertifyContainer;

    /**
     * 验证码图片
     */
    private ImageView mIvVertifyCode;

    /**
     * 验证码
     */
    private EditText mEdtVertifyCode;
    /**
     * 是否需要验证
     */
    private boolean isNeedVertify = false;

    //#################################
    // 登录返回码对照

    /**
     * 登录成功
     */
    public static final int LOGIN_SUCCESS = 0;

    /**
     * 需要验证码
     */
    public static final int LOGIN_FAILED_FOR_NEED_VERTIFY = -4;

    /**
     * 验证码错误
     */
    public static final int LOGIN_FAILED_FOR_VERTIFY_CODE_ERROR = -5;

    /**
     * 密码错误
     */
    public static final int LOGIN_FAILED_FOR_PASSWD_ERROR = -3;
    //#################################
    private ImageLoader imageLoader = null;
    /**
     * Built in initData with memory and disk caching; stays null if that setup throws.
     */
    private DisplayImageOptions options = null;
    /**
     * True only when initData finished ImageLoader setup without an exception; updateVertifyImg
     * checks it before loading the captcha picture.
     */
    private boolean imageLoaderReady = false;

    /**
     * 在主线程处理登录结果
     */
    private Handler mHandler;

    /**
     * Order matters: initView needs the views inflated by setContentView. mHandler is created
     * last, but a login can only be sent after a click, which comes after onCreate returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_register);
        // 初始化数据
        initData();
        // 初始化布局
        initView();

        // Paired with removeThemeChangeListener in onDestroy.
        ThemeManager.addThemeChangeListener(this);


        /*
            * 处理登录结果
            */
        mHandler = new Handler() {
            // Handler() binds to the looper of the thread that creates it, here the main thread,
            // so these UI updates run there even though parseLoginResp sends its messages from a
            // pool thread.
            @Override
            public void handleMessage(Message msg) {

                // Only the four result codes below are handled; any other what value is ignored.
                switch (msg.what) {
                    case LOGIN_SUCCESS: {    // 登录成功
                        Log.d("SDK_LOG", "THS_LOGIN_SUCCESS");
                        // 保存获取到的用户信息至单例类中,供全局使用
                        GSRDUserInfo userInfo = (GSRDUserInfo) msg.obj;
                        // Stored globally before finish(), so a later initView sees type 4 and
                        // pre-fills the user name.
                        RuntimeManager.getInstance().setUserInfo(userInfo);
                        // Records the login time in preferences, in milliseconds since the epoch.
                        SPConfig.saveLongSPValue(LoginAndRegisterActivity.this, "hexin_preference", "login_sp_key_cookie_refresh_time_last", System.currentTimeMillis());
                        finish();
                        // After a success the captcha state is cleared, so nothing later in this
                        // instance adds a captcha code to a request.
                        if (isNeedVertify) {
                            isNeedVertify = false;
                        }

                        break;
                    }
                    // Setting the flag makes the next startThsLogin build a ThsLogin that sends
                    // the captcha code; the message carries the captcha image URL to show.
                    case LOGIN_FAILED_FOR_NEED_VERTIFY: {    //需要验证
                        isNeedVertify = true;
                        updateVertifyImg(msg.obj);
                        Toast.makeText(LoginAndRegisterActivity.this, "请输入验证码", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    case LOGIN_FAILED_FOR_PASSWD_ERROR: {    //密码错误异常
                        // The flag is left unchanged, so a wrong password keeps whatever captcha
                        // state the previous reply set.
                        Toast.makeText(LoginAndRegisterActivity.this, "用户名或密码错误", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    // Handled like the captcha-needed case: the reply carries a fresh captcha URL,
                    // which replaces the picture shown.
                    case LOGIN_FAILED_FOR_VERTIFY_CODE_ERROR: {    //验证码错误异常
                        isNeedVertify = true;
                        updateVertifyImg(msg.obj);
                        Toast.makeText(LoginAndRegisterActivity.this, "验证码输入错误", Toast.LENGTH_SHORT).show();
                        break;
                    }
                }
            }

        };
    }

    @Override
    protected void onResume() {
        // Focus is cleared after each resume and each stop, so neither text field keeps focus when
        // the screen comes back.
        super.onResume();
        /**
         * 清除焦点
         */
        myClearFocus();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Set before the attempt and cleared in the catch, so any exception from getInstance, init
        // or the builder turns image loading off; login still works, but the captcha picture is
        // not drawn.
        imageLoaderReady = true;
        try {
            imageLoader = ImageLoader.getInstance();
            imageLoader.init(ImageLoaderConfiguration.createDefault(this));
            options = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().build();
        } catch (Exception e) {
            imageLoaderReady = false;
        }
    }

    /**
     * 初始化布局
     */
    private void initView() {
        // User name
        userEdit = (EditText) findViewById(R.id.user_name_input);
        // Password
        passEdit = (EditText) findViewById(R.id.password_input);
        // Register
        registerButton = (TextView) findViewById(R.id.btn_register);

        // Login button
        loginButton = (Button) findViewById(R.id.btn_login);
        // Jump text
        jumpText = (TextView) findViewById(R.id.titlebar_leftview_text);
        mInputRect = (LinearLayout) findViewById(R.id.rect);
        llLoginContainer = (LinearLayout) findViewById(R.id.ll_login_container);
        mThirdTencentImageView = (ImageView) findViewById(R.id.tencent_login_imgview);
        mThirdSinaImageView = (ImageView) findViewById(R.id.sina_login_imgview);
        mThirdWeiXinImageView = (ImageView) findViewById(R.id.weixin_login_imgview);
        mForgetPassword = (TextView) findViewById(R.id.forget_password);
        llBack = (LinearLayout) findViewById(R.id.ll_back);
        mBackImg = (ImageView) findViewById(R.id.backimg);
        mLoginTips = (TextView) findViewById(R.id.login_tips);
        mUserNameExpandLayout = findViewById(R.id.user_name_expand_layout);
        mHelpAndFeedback = (TextView) findViewById(R.id.feedback_help);

        // The captcha row is looked up here but is only shown once the server asks for a code.
        mllVertifyContainer = (LinearLayout) findViewById(R.id.ll_vertify_container);
        mIvVertifyCode = (ImageView) findViewById(R.id.iv_vertify);
        mEdtVertifyCode = (EditText) findViewById(R.id.edt_vertify);

        // The flag starts false in a new instance, so this shows the row only if it was set before
        // initView runs.
        if (isNeedVertify) {
            mllVertifyContainer.setVisibility(View.VISIBLE);
        }

        // Type 4 is the value parseLoginResp gives an account login, so after such a login the
        // last user name is filled in.
        if (RuntimeManager.getInstance().getmUserInfo().type == 4) {
            userEdit.setText(RuntimeManager.getInstance().getmUserInfo().userName);
        }

        // 注册点击监听
        registerButton.setOnClickListener(this);
        // Every clickable view shares this activity's onClick, which dispatches on the view id.
        mHelpAndFeedback.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        jumpText.setOnClickListener(this);
        mThirdTencentImageView.setOnClickListener(this);
        mThirdSinaImageView.setOnClickListener(this);
        mThirdWeiXinImageView.setOnClickListener(this);
        mForgetPassword.setOnClickListener(this);
        llBack.setOnClickListener(this);
        mUserNameExpandLayout.setOnClickListener(this);

        // Colors are applied last, after every view field that initTheme uses has been assigned.
        initTheme();
    }

    /**
     * 按当前主题设置颜色和图片
     */
    private void initTheme() {
        // Each call looks its views up again and reapplies every color and drawable, so the same
        // method serves both the first display and notifyThemeChanged.
        llLoginContainer.setBackgroundColor(ThemeManager.getColor(this, R.color.global_bg));

        View titleView = findViewById(R.id.page_title);
        titleView.setBackgroundColor(ThemeManager.getColor(this, R.color.bg_color_top));

        // Colors and drawables come from ThemeManager, keyed by a base resource id, so they follow
        // the theme it reports at call time.
        mInputRect.setBackgroundResource(ThemeManager.getDrawableRes(this, R.drawable.jiaoyi_login_round_rectangle_normal));

        ImageView userNameImageView = (ImageView) findViewById(R.id.user_name_imgview);
        ImageView passwordImageView = (ImageView) findViewById(R.id.password_imgview);
        userNameImageView.setImageResource(ThemeManager.getDrawableRes(this, R.drawable.ths_login_user_imgeview));
        passwordImageView.setImageResource(ThemeManager.getDrawableRes(this, R.drawable.ths_login_passwd_imgeview));

        View split = findViewById(R.id.splt1);
        split.setBackgroundColor(ThemeManager.getColor(this, R.color.list_divide_color));
        View splt2 = findViewById(R.id.splt2);
        splt2.setBackgroundColor(ThemeManager.getColor(this, R.color.list_divide_color));
        View splt3 = findViewById(R.id.splt3);
        splt3.setBackgroundColor(ThemeManager.getColor(this, R.color.list_divide_color));

        mThirdTencentImageView.setImageResource(ThemeManager.getDrawableRes(this, R.drawable.third_login_tencent_imageview_bg));
        mThirdSinaImageView.setImageResource(ThemeManager.getDrawableRes(this, R.drawable.third_login_sina_imageview_bg));
        mThirdWeiXinImageView.setImageResource(ThemeManager.getDrawableRes(this, R.drawable.third_login_weixin_imageview_bg));

        loginButton.setBackgroundResource(ThemeManager.getDrawableRes(this, R.drawable.ths_login_background));

        mForgetPassword.setTextColor(ThemeManager.getColor(this, R.color.blue_color));

        mHelpAndFeedback.setTextColor(ThemeManager.getColor(this, R.color.blue_color));

        registerButton.setTextColor(ThemeManager.getColor(this, R.color.text_light_color));

        ImageView splitLine = ((ImageView) findViewById(R.id.title_bar_fenlineright_iv));
        splitLine.setBackgroundResource(ThemeManager.getDrawableRes(this, R.drawable.title_bar_fenline));

        userEdit.setHintTextColor(ThemeManager.getColor(this, R.color.text_light_color));
        userEdit.setTextColor(ThemeManager.getColor(this, R.color.text_dark_color));

        passEdit.setHintTextColor(ThemeManager.getColor(this, R.color.text_light_color));
        passEdit.setTextColor(ThemeManager.getColor(this, R.color.text_dark_color));

        mEdtVertifyCode.setHintTextColor(ThemeManager.getColor(this, R.color.text_light_color));
        mEdtVertifyCode.setTextColor(ThemeManager.getColor(this, R.color.text_dark_color));

        jumpText.setTextColor(ThemeManager.getColor(this, R.color.titlebar_title_color));
        jumpText.setBackgroundResource(ThemeManager.getDrawableRes(this, R.drawable.titlebar_item_bg));

        TextView sinaLoginText = (TextView) findViewById(R.id.sina_login_textview);
        sinaLoginText.setTextColor(ThemeManager.getColor(this, R.color.login_forget_text_color));

        TextView tencentLoginText = (TextView) findViewById(R.id.tencent_login_textview);
        tencentLoginText.setTextColor(ThemeManager.getColor(this, R.color.login_forget_text_color));

        TextView weixinLoginText = (TextView) findViewById(R.id.weixin_login_textview);
        weixinLoginText.setTextColor(ThemeManager.getColor(this, R.color.login_forget_text_color));

        mBackImg.setImageResource(ThemeManager.getDrawableRes(this, R.drawable.icon_goback_white));

        TextView loginTitle = (TextView) findViewById(R.id.login_tittle);
        loginTitle.setTextColor(ThemeManager.getColor(this, R.color.common_title_text_color));

        TextView otherLoginMethod = (TextView) findViewById(R.id.other_login_method);
        otherLoginMethod.setTextColor(ThemeManager.getColor(this, R.color.text_light_color));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:    // 返回
                finish();
                break;
            case R.id.btn_login:    //登录
                Log.d("SDK_LOG", "start ths_login");
                startThsLogin();
                break;
            case R.id.tencent_login_imgview:  //腾讯
                // QQ login needs the QQ app; without it only a toast is shown. The activity is
                // passed as both context and callback, so results come back to
                // onThirdSDKRequestSuccess.
                if (TencentOperationManager.isInstallTencentApk(this)) {
                    new TencentOperationManager(this).startQQAuth(this, this, true);
                } else {
                    Toast.makeText(this, "未安装QQ客户端", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.sina_login_imgview:
                // A new AuthInfo and SsoHandler replace the previous ones on every click, so
                // onActivityResult always forwards to the handler of the latest attempt.
                mAuthInfo = new AuthInfo(this, "YOUR_SINA_APP_KEY", "http://www.sina.com",
                        "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
                ssoHandler = new SsoHandler(this, mAuthInfo);
                SinaWBOperationManager sinaWBOperationManager = new SinaWBOperationManager(this);
                sinaWBOperationManager.startSINAAuth(this, ssoHandler);
                break;
            case R.id.weixin_login_imgview:
                // WeChat uses a shared manager, so the callback is set on it before auth starts.
                if (WeiXinOperationManager.getInstance().isInstallWeiXinApk(this)) {
                    WeiXinOperationManager.getInstance().setCallBack(this);
                    WeiXinOperationManager.getInstance().startWeiXinAuth();
                } else {
                    Toast.makeText(this, "未安装微信客户端", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void notifyThemeChanged() {
        // Theme changes reapply all colors through initTheme.
        initTheme();
    }

    private void myClearFocus() {
        // Posting to a Handler made on the main thread defers the clear until the current
        // lifecycle callback has returned, instead of running it in the middle of one.
        new Handler().post(new Runnable() {

            @Override
            public void run() {
                userEdit.clearFocus();
                passEdit.clearFocus();
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        myClearFocus();
    }

    @Override
    public void onThirdSDKRequestSuccess(int requestCode, Object result) {

        // Only these four codes are handled; other success codes, and every failure or cancel,
        // leave the screen open.
        switch (requestCode) {
            case 900: {// 腾讯授权成功，继续获取用户信息
                // Code 900 is only the QQ authorization step; the user info request that follows
                // passes this activity as its callback, so its result arrives here again.
                TencentOperationManager tencentOperation = new TencentOperationManager(this);
                tencentOperation.getHXThirdUserInfo(this, this);
                break;
            }
            case 903: {
                Log.d("SDK_LOG", "RESPONSE_TENCENT_GET_USERINFO_SUCCESS");
                Log.d("SDK_LOG", RuntimeManager.getInstance().getmUserInfo().toString());
                // The user info is read from RuntimeManager here; result is not used.
                finish();
                break;
            }
            // Codes 915 and 921 only close the screen; result is not read.
            case 915: {
                finish();

                break;
            }
            case 921: {
                finish();
                break;
            }
        }
    }

    @Override
    public void onThirdSDKRequestFail(int requestCode, String errorMsg) {

    }

    @Override
    public void onThirdSDKRequestCancel(int requestCode) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Weibo SSO answers through the activity result, and every result is passed on once a
        // Weibo attempt has created the handler.
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /**
     * 同花顺帐户登录
     */
    public void startThsLogin() {

        // Trimming first means input of only spaces counts as empty and is rejected with a toast.
        String userName = userEdit.getText().toString().trim();

        if (userName == null || userName.length() == 0) {
            Toast.makeText(this, "请输入用户名", Toast.LENGTH_SHORT).show();
            return;
        }

        // The password is trimmed as well, so leading or trailing spaces are never sent.
        String passwd = passEdit.getText().toString().trim();

        if (passwd == null || passwd.length() == 0) {
            Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
            return;
        }

        // The flag is read here and again in the ThsLogin constructor, both on the main thread, so
        // both see the same value. The captcha text itself is not checked before sending.
        if (isNeedVertify) {
            String vertifyCode = mEdtVertifyCode.getText().toString().trim();
            // The network request runs on the pool so the main thread does not block; its outcome
            // returns through mHandler.
            HexinThreadPool.getThreadPool().execute(new ThsLogin(userName, passwd, vertifyCode));
        } else {
            HexinThreadPool.getThreadPool().execute(new ThsLogin(userName, passwd));
        }

    }

    /**
     * 同花顺帐户登录结果处理<br/>
     * <pre>
     * 1.处理错误码
     * 2.处理用户信息
     * 3.发送用户信息至Main线程
     * </pre>
     *
     * @throws JSONException
     */
    private void parseLoginResp(String respJson, String userName, String passwd) throws JSONException {
        // Runs on the pool thread from ThsLogin.run. It touches no views and only sends Messages
        // to mHandler; a JSONException goes back to the catch in run.
        Log.d("SDK_LOG", "ths_login_resp :" + respJson);
        // A reply that is not a JSON object throws here.
        JSONObject json = new JSONObject(respJson);
        // getInt throws JSONException when "errorcode" is missing or not a number, so such a
        // response is a failed login, not a success. Codes other than the four handled here send
        // no message, so the user sees no feedback.
        int errCode = json.getInt("errorcode");
        if (errCode == LOGIN_SUCCESS) {    //登录成功
            GSRDUserInfo userInfo = new GSRDUserInfo();


            // When the reply has no result entry, a GSRDUserInfo with its default field values is
            // still sent as a success.
            if (json.has("result")) {
                // optJSONObject gives null when result is not an object; the optString call that
                // follows then throws a NullPointerException, which run also catches.
                JSONObject jsonResult = json.optJSONObject("result");
                String headImgUrl = jsonResult.optString("avatar");
                String userId = jsonResult.optString("userid");
                userInfo.profileUrl = headImgUrl;
                userInfo.userId = userId;
                // Type 4 marks an account login; initView checks it to pre-fill the user name.
                userInfo.type = 4;
                userInfo.userName = userName;
                // Name and password are the trimmed values the user typed, carried over from
                // ThsLogin.
                userInfo.passwd = passwd;
            }

            // 发送携带此用户数据的消息
            Message msg = Message.obtain();
            msg.what = LoginAndRegisterActivity.LOGIN_SUCCESS;
            msg.obj = userInfo;
            mHandler.sendMessage(msg);
            Log.d("SDK_LOG", "parseLoginResp_errCode= :" + LoginAndRegisterActivity.LOGIN_SUCCESS);

        } else if (errCode == LoginAndRegisterActivity.LOGIN_FAILED_FOR_NEED_VERTIFY) {//需要验证码
            // optString returns a String even when captcha_url is absent, so the handler's String
            // cast of obj does not fail.
            String vertifyImgUrl = json.optString("captcha_url");

            Message msg = Message.obtain();
            msg.what = LoginAndRegisterActivity.LOGIN_FAILED_FOR_NEED_VERTIFY;
            msg.obj = vertifyImgUrl;
            mHandler.sendMessage(msg);
            Log.d("SDK_LOG", "parseLoginResp_errCode= :" + LoginAndRegisterActivity.LOGIN_FAILED_FOR_NEED_VERTIFY);
        } else if (errCode == LoginAndRegisterActivity.LOGIN_FAILED_FOR_VERTIFY_CODE_ERROR) {//验证码错误
            String vertifyImgUrl = json.optString("captcha_url");
            Message msg = Message.obtain();
            msg.what = LoginAndRegisterActivity.LOGIN_FAILED_FOR_VERTIFY_CODE_ERROR;
            msg.obj = vertifyImgUrl;
            mHandler.sendMessage(msg);
            Log.d("SDK_LOG", "parseLoginResp_errCode= :" + LoginAndRegisterActivity.LOGIN_FAILED_FOR_VERTIFY_CODE_ERROR);
        } else if (errCode == LoginAndRegisterActivity.LOGIN_FAILED_FOR_PASSWD_ERROR) {  //输入错误密码
            // No obj is set, since the handler only shows a toast for this code.
            Message msg = Message.obtain();
            msg.what = LoginAndRegisterActivity.LOGIN_FAILED_FOR_PASSWD_ERROR;
            mHandler.sendMessage(msg);
            Log.d("SDK_LOG", "parseLoginResp_errCode= :" + LoginAndRegisterActivity.LOGIN_FAILED_FOR_PASSWD_ERROR);
        }

    }

    /**
     * 更新验证码图片
     */
    public void updateVertifyImg(Object obj) {
        // obj is the captcha URL string that parseLoginResp put into the message.
        String vertifyImgUrl = (String) obj;
        // If ImageLoader setup failed, the row is still shown, only without a picture.
        if (imageLoaderReady) {
            imageLoader.displayImage(vertifyImgUrl, mIvVertifyCode, options);
        }
        mllVertifyContainer.setVisibility(View.VISIBLE);
    }

    /**
     * 同花顺账户登录
     */
    private class ThsLogin implements Runnable {
        /**
         * Form fields sent in the POST: uname, passwd and, when a captcha is required,
         * captchaCode.
         */
        HashMap<String, String> params;
        String userName;
        String password;
        String vertifyCode;

        /**
         * Used when no captcha is needed; the empty code never reaches params because initThsLogin
         * checks isNeedVertify first.
         */
        public ThsLogin(String uname, String passwd) {
            initThsLogin(uname, passwd, "");
        }

        private ThsLogin(String uname, String passwd, String vertifycode) {
            initThsLogin(uname, passwd, vertifycode);
        }

        /**
         * Runs inside the constructor on the main thread, so isNeedVertify is read there and not
         * on the pool thread that later runs run().
         */
        public void initThsLogin(String uname, String passwd, String vertifycode) {
            this.userName = uname;
            this.password = passwd;
            this.vertifyCode = vertifycode;
            params = new HashMap<String, String>();
            params.put("uname", this.userName);
            params.put("passwd", this.password);
            if (isNeedVertify) {
                params.put("captchaCode", this.vertifyCode);
            }
        }

        @Override
        public void run() {
            // Without a network connection no request is sent and only the no_net toast appears.
            if (HttpUtil.isNetworkConnected(LoginAndRegisterActivity.this)) {
                try {
                    // The form is posted with GBK encoding, and the reply body goes unchanged to
                    // parseLoginResp.
                    String ret = HttpUtil.postRequestWithParams("https://pass.login.example/login?act=login_submit&return=json", params, "GBK");
                    parseLoginResp(ret, userName, password);
                } catch (Exception e) {
                    e.printStackTrace();
                    // This runs on a pool thread, so the toast is posted to the main thread.
                    ToastUtil.showToastDelayed(R.string.opt_failed, 0);
                }
            } else {
                ToastUtil.showToastDelayed(R.string.no_net, 0);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onCreate.
        ThemeManager.removeThemeChangeListener(this);
    }

    @Override
    public void finish() {
        // Every close of this screen, whether back, a successful login or a third-party login,
        // goes through this override, so each one plays the same exit animation.
        super.finish();
        this.overridePendingTransition(R.anim.cataleptic, R.anim.slide_out_right);
    }

}
