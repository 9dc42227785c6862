/*
 * Sets up process-wide state when the app process starts and watches for the app coming to the
 * foreground. onCreate stores the singleton, configures the two analytics agents, picks the day or
 * night theme from the preferences file named by PREFERENCES_NAME, and on API 14 and later
 * registers GSRDActivityLifecycleCallbacks. That callback keeps the started activities in stacks.
 * When an activity starts while the list is empty, it checks how old the login tokens are and
 * either refreshes them or opens LoginAndRegisterActivity through jumpToLoginActivity. The rest of
 * the class holds shared key constants, push binding, and the seeding of two default frames into
 * the database.
 */
package com.evtanix.stocknews;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.evtanix.android.pushservice.Client;
import com.evtanix.android.pushservice.PushManager;
import com.evtanix.stocknews.common.theme.ThemeManager;
import com.evtanix.stocknews.db.DBOperator;
import com.evtanix.stocknews.entity.FrameInfo;
import com.evtanix.stocknews.loginmanager.SinaWBOperationManager;
import com.evtanix.stocknews.loginmanager.TencentOperationManager;
import com.evtanix.stocknews.loginmanager.WeiXinOperationManager;
import com.evtanix.stocknews.runtimemanager.RuntimeManager;
import com.evtanix.stocknews.tools.Log;
import com.evtanix.stocknews.tools.MD5Util;
import com.evtanix.stocknews.tools.SPConfig;
import com.evtanix.stocknews.tools.StatisticalUtil;
import com.umeng.analytics.MobclickAgent;
import com.wbtech.ums.UmsAgent;

import java.util.ArrayList;
import java.util.List;

public class MyApplication extends Application {

    /**
     * Set once in onCreate and never cleared, so getInstance returns null only before the
     * Application's onCreate has run.
     */
    private static MyApplication mInstance;
    /**
     * Holds the push Client built by the most recent bindPush call; each call replaces it with a
     * new object.
     */
    protected Client mClient;
    public final static String ACTION_MSG_RECEIVER = "com.evtanix.android.push.action.receiver1";
    /**
     * 消息服务器完整类名称
     */
    public final static String ACTION_MSG_RECEIVER_NAME = "com.evtanix.stocknews.receiver.PushMessageReceiver";
    /**
     * The same app id is sent when binding in bindPush and when unbinding in unBindPush, so both
     * calls act on one registration.
     */
    public final static String THS_APP_ID = "83";
    public final static String BIND_PUSH = "bind_push";

    public final static String COM_TENCENT_MM = "com.tencent.mm";
    public final static String COM_TENCENT_QQ = "com.tencent.qq";
    public final static String COM_TENCENT_MOBILEQQ = "com.tencent.mobileqq";
    public static final String OPEN_ACCOUNT = "com.evtanix.plat.kaihu";
    public static final String VERSION_CODE = "1.40.03";
    public static final String UUID_SUFFIX = "uuid_suffix";
    public static final String COMMENT = "comment";
    public static final String PACKAGE_NAME = "com.evtanix.stocknews";

    public static final String FROM_BACK = "fromBack";
    //控制升级时是所执行的操作
    public static final String IS_FIRST = "is_first_start_updata";
    /**
     * Name of the shared preferences file that onCreate reads the night-mode flag from and that
     * the lifecycle callback reads the token refresh times from.
     */
    public final static String PREFERENCES_NAME = "hexin_preference";
    public static final String FRAME_DATA_FILENAME = "framedata.txt";
    public static final String SLIDE_DATA_FILENAME = "slidedata.txt";
    /**
     * Built from PACKAGE_NAME, so it resolves to /data/data/com.evtanix.stocknews/files; changing
     * PACKAGE_NAME changes this path too.
     */
    public static final String FILES_PATH = "/data/data/" + PACKAGE_NAME
            + "/files";

    public static final String COLUMN_LISTID = "listid";
    public static final String COLUMN_NAME = "column_name";
    public static final String COLUMN_IMGURL = "columnImgUrl";

    public static final String PAGE_ITEMS = "pageItems";

    public static final String WX_IS_NEED_RELOGIN = "wx_is_need_relogin";
    public static final String WX_LAST_GET_COOKIE_TIME = "wx_last_get_cookie_time";

    //设置无网络用
    public static final String IS_NEED_LOAD_FRAME = "is_need_load_frame_v1";
    public static final String IS_NEED_SUB_LISTS = "is_need_sub_lists";

    //老用户订阅推荐栏目
    //是否是用来处理老用户 的看法
    public static boolean IS_NEED_2_ANSWER = true;
    public static final String SUB_COLUMN = "column";
    public static final String SUB_CHANNEL = "channel";
    public static final String SUB_JSON_NAME = "dy_tj_pd.txt";
    public static final String PUSH_ABLE_COLUMN_LIST = "pushable_column_list.txt";


    public static final String FROM = "from";
    public static final String LOGINED_USERIDS = "logined_userids";
    public static final String USER_TYPE = "user_type";
    /**
     * 泛沙盒登录所用分享数据
     */
    public static final String HDFB_UUID = "hdfb_uuid_suffix";
    public static final String HDFB_USERID = "hdfb_userid_suffix";
    public static final String HDFB_CONFIG_JSON = "hdfb_config_json";
    //当用户未登录时，使用默认的userid，以前的userid标记用户撤销登录后，下次账号密码登录的手机号
    public static final String DEFAULT_UID = "default_uid";
    /**
     * 用户自定义的栏目成功导入本地数据库标记
     */
    public static final String HAS_LOCAL_DATAS_BEEN_SYNCHED = "has_local_datas_been_synched";
    /**
     * Static, so the value written through the instance method setUserId is shared by the whole
     * process, not held per object.
     */
    private static String userId = null;
    /**
     * 是否为推送全部消息
     */
    public static final String IS_REV_PUSH_ALL = "is_rev_push_all";
    /**
     * 是否要显示功能栏的提示
     */
    public static final String IS_NEED_INDICATOR_TZFG = "is_nedd_indicator_tzfg";

    /*7*24*/
    public static final String _7X24_NEXT_URL = "7x24_nexturl";
    /**
     * 昼夜主题模式切换
     */
    public static final String IS_NIGHT_MODE = "is_night_mode";

    public static final String ASK_REMIANDER_TIMES = "ask_remainder_times";
    public static final String START_COUNT = "start_count";
    public static final String FID_APP_SHOUCANG = "app_shoucang";
    public static final String SHOW_DOWNLOAD_DIALOG_TIME = "showDownloadDialogTime";
    /*回答问题的栏目，必须保持是被动增加的资讯栏目个数*/
    public static final String QUESTIONS_COLUMNS = "questions_columns";
    public static final String QUESTIONS_ANSWER = "questions_answer";
    public static final String IS_FINISHED_QUESTION = "is_finished_question";

    public static final String IS_FIRST_ROLL = "is_first_roll";
    public static final String IS_FIRST_HOT = "is_first_hot";
    public static final String IS_FIRST_ASK = "is_first_ask";
    public static final String START_PAGE_IMAGE_NAME = "start_page_image_name";
    public static final String START_PAGE_IMAGE_NAME_FINANCE = "start_page_image_name_finance";

    public static final String PUSH = "push";

    public static final String FID = "app_fenxiang";
    public static final String GSRD_FSWG = "gsrd_fswg";

    /**
     * GSRD_GUNDONG and GSRD_REDIAN, with GSRD_ZXROLLING and GSRD_ZXHOT below, are also passed into
     * the default frames built in insertDefaultFrame.
     */
    public static final String GSRD_TOUTIAO = "gsrd_toutiao";
    public static final String GSRD_GUNDONG = "gsrd_gundong";
    public static final String GSRD_REDIAN = "gsrd_redian";
    public static final String GSRD_CBL = "gsrd_cbl";
    public static final String GSRD_WDSC = "gsrd_wdsc";
    public static final String GSRD_WDSC1 = "gsrd_wdsc1";
    public static final String GSRD_WDSC2 = "gsrd_wdsc2";
    public static final String GSRD_WDSC3 = "gsrd_wdsc3";
    public static final String GSRD_WDSC4 = "gsrd_wdsc4";
    public static final String GSRD_ZXWG = "gsrd_zxwg";

    public static final String GSRD_SHEZHI = "gsrd_shezhi";
    public static final String GSRD_DYYH = "gsrd_dyyh";
    public static final String GSRD_TSKQ = "gsrd_tskq";
    public static final String GSRD_TSGB = "gsrd_tsgb";
    public static final String GSRD_ZWZH = "gsrd_zwzh";
    public static final String GSRD_ZWZHS = "gsrd_zwzhs";
    public static final String GSRD_ZWZHM = "gsrd_zwzhm";
    public static final String GSRD_ZWZHB = "gsrd_zwzhb";

    public static final String GSRD_FENXIANG = "gsrd_fenxiang";
    public static final String GSRD_PYQ = "gsrd_pyq";
    public static final String GSRD_WXHY = "gsrd_wxhy";
    public static final String GSRD_TXWB = "gsrd_txwb";
    public static final String GSRD_QQKJ = "gsrd_qqkj";
    public static final String GSRD_QQHY = "gsrd_qqhy";
    public static final String GSRD_XLWB = "gsrd_xlwb";

    public static final String GSRD_JIAHAO = "gsrd_jiahao";
    public static final String GSRD_WENGU = "gsrd_wengu";
    public static final String GSRD_YJMS = "gsrd_yjms";
    public static final String GSRD_KHZH = "gsrd_khzh";
    public static final String GSRD_QCHC = "gsrd_qchc";
    public static final String GSRD_SSGONGSI = "gsrd_ssgongsi";

    public static final String GSRD_YIJIAN = "gsrd_yijian";
    public static final String GSRD_QXFX = "gsrd_qxfx";
    public static final String GSRD_SP = "gsrd_sp";
    public static final String GSRD_WGTXWB = "gsrd_wgtxwb";
    public static final String GSRD_WGPYQ = "gsrd_wgpyq";
    public static final String GSRD_WGWXHY = "gsrd_wgwxhy";
    public static final String GSRD_WGQQKJ = "gsrd_wgqqkj";
    public static final String GSRD_WGQQHY = "gsrd_wgqqhy";
    public static final String GSRD_WGXLWB = "gsrd_wgxlwb";
    public static final String GSRD_WGQXFX = "gsrd_wgqxfx";
    public static final String GSRD_WGFX = "gsrd_wgfx";
    public static final String GSRD_SHENGJI = "gsrd_shengji";
    public static final String GSRD_WGQK = "gsrd_wgqk";
    public static final String GSRD_GUANYU = "gsrd_guanyu";

    public static final String GSRD_FDTP = "gsrd_fdtp";

    public static final String GSRD_ZXTOUTIAO = "gsrd_zxtoutiao";
    public static final String GSRD_ZXGONGSI = "gsrd_zxgongsi";
    public static final String GSRD_ZXHOT = "gsrd_zxhot";
    public static final String GSRD_ZXROLLING = "gsrd_zxrolling";
    public static final String GSRD_ZXYSC = "gsrd_zxysc";
    public static final String GSRD_ZXXZSC = "gsrd_zxxzsc";
    public static final String GSRD_ZXBXZSC = "gsrd_zxbxzsc";
    public static final String GSRD_ZXLJ = "gsrd_zxlj";
    public static final String GSRD_AD = "gsrd_ad";
    public static final String GSRD_PUSH = "gsrd_push";

    public static final String STOCKHOT = "stocknews";
    public static final String STOCKNEWSGAME = "stockNewsGame";

    public static final String NEWS_TITLE = "title";
    public static final String NEWS_CTIME = "ctime";
    public static final String NEWS_NOTIFY_ID = "notification_id";
    public static final String NEWS_URL = "newsUrl";
    public static final String NEWS_PIC = "pic";
    public static final String NEWS_TYPE = "newsType";
    public static final String NEWS_SEQ = "seq";
    public static final String NEWS_CREATE_TIME = "createTime";
    /**
     * Holds the same value as COMMENT, so both constants name the same key.
     */
    public static final String NEWS_COMMENT = "comment";

    public static final String CLICK_SEND_ASK = "ClickSendAsk";
    public static final String CLICK_LINK_TO_ASK = "ClickLinkToAsk";
    public static final String CLICK_ASK = "ClickAsk";
    public static final String CLICK_HOT = "ClickHot";
    public static final String CLICK_ROLL = "ClickRoll";
    public static final String CLICK_ABOUT = "ClickAbout";
    public static final String CLICK_AUTO_UPDATE = "ClickAutoUpdate";
    public static final String CLICK_FEEDBACK = "ClickFeedback";
    public static final String CLICK_SETTING = "ClickSetting";
    public static final String CLICK_BUSINESS = "ClickBusiness";
    public static final String CLICK_CANCEL_SHARE = "ClickCancelShare";
    public static final String CLICK_SHARE_INFO = "ClickShareInfo";
    public static final String SHARE_TO_WX = "ShareToWX";
    public static final String SHARE_TO_WX_ROUND = "ShareToWXRound";
    public static final String SHARE_TO_SINA_WEIBO = "ShareToSinaWeibo";
    public static final String SHARE_TO_TX_WEIBO = "ShareToTXWeibo";
    public static final String TSML_CLICK_TIME = "tsml_click_time";

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;

        // The base URL is read from the cbas_url string resource and set here, before any activity
        // starts, so it is in place for any later UmsAgent use.
        UmsAgent.setBaseURL(getString(R.string.cbas_url));
        //设置umeng SDK debug模式（测试用）
        MobclickAgent.setDebugMode(Log.IS_UMENG_DEBUG_ON);

        //检测是否开启夜间模式
        boolean isNightMode = SPConfig.getBooleanSPValue(this, MyApplication.PREFERENCES_NAME, MyApplication.IS_NIGHT_MODE, false);
        // The flag defaults to false, so a first install or a missing key starts in
        // ThemeManager.DAY.
        if (isNightMode) {
            ThemeManager.setCurrentTheme(ThemeManager.NIGHT);
        } else {
            ThemeManager.setCurrentTheme(ThemeManager.DAY);
        }

        // Activity lifecycle callbacks exist only from API 14. On older devices nothing is
        // registered, so the token check and the wakeup statistic below never run there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            registerActivityLifecycleCallbacks(new GSRDActivityLifecycleCallbacks());
        }
    }

    /**
     * Activities that have been started and not yet stopped, changed only from lifecycle
     * callbacks, which Android delivers on the main thread. An empty list means no activity of the
     * app is visible, so the next start marks the app coming to the foreground.
     */
    private List<Activity> stacks = new ArrayList<Activity>();
    /**
     * A non-static inner class, so it can reach stacks, jumpToLoginActivity and
     * MyApplication.this.
     */
    class GSRDActivityLifecycleCallbacks implements ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {
            // When activity A opens activity B, Android starts B before it stops A, so the list
            // does not drop to zero while the user moves between screens. It empties only after
            // the last visible activity stops, so this block runs on a cold start and on each
            // return from the background.
            if (stacks.size() == 0) { //当栈为0表明下面的会是第一次执行
                long lastTokenUpdateTime = SPConfig.getLongSPValue(MyApplication.this, MyApplication.PREFERENCES_NAME, "login_sp_key_cookie_refresh_time_last");
                // 22 * 60 * 60 * 1000 is 79,200,000 ms, or 22 hours. A cookie refresh stored 23
                // hours ago gives 82,800,000 ms, which passes, but only when user info exists,
                // since its type is read next.
                if (System.currentTimeMillis() - lastTokenUpdateTime > 22 * 60 * 60 * 1000 && RuntimeManager.getInstance().getmUserInfo() != null) {
                    // 当前用户信息更新
                    int type = RuntimeManager.getInstance().getmUserInfo().type;
                    // type picks the login provider: 1 goes to SinaWBOperationManager, 2 to
                    // TencentOperationManager with "qq", and 3 to WeiXinOperationManager. Any
                    // other value skips the refresh but still records the wakeup statistic.
                    switch (type) {
                        case 1:
                            long lastRefreshTokenTime = SPConfig.getLongSPValue(MyApplication.this, MyApplication.PREFERENCES_NAME, "the_last_refresh_token_sina_time");
                            // 2376000000L ms is 27.5 days. If this provider's last refresh is
                            // older than that, no refresh is tried and the user is sent to log in
                            // again. For example, a refresh 10 days ago is 864,000,000 ms, so
                            // refreshTokenRequest runs instead.
                            if (System.currentTimeMillis() - lastRefreshTokenTime > 2376000000L) {
                                jumpToLoginActivity();
                            } else {
                                SinaWBOperationManager sinaWBOperationManager = new SinaWBOperationManager(getApplicationContext());
                                sinaWBOperationManager.refreshTokenRequest();
                            }
                            break;
                        case 2:
                            // Same 27.5-day limit as case 1, but timed from the QQ key. The
                            // refresh path here calls getUserId with "qq".
                            long lastRefreshTokenQQTime = SPConfig.getLongSPValue(MyApplication.this, MyApplication.PREFERENCES_NAME, "the_last_refresh_token_qq_time");
                            if (System.currentTimeMillis() - lastRefreshTokenQQTime > 2376000000L) {
                                jumpToLoginActivity();
                            } else {
                                TencentOperationManager manager = new TencentOperationManager(getApplicationContext());
                                manager.getUserId("qq");
                            }
                            break;
                        case 3:
                            // Same rule again, timed from the WX key. Here the refresh goes
                            // through the shared WeiXinOperationManager instance rather than a new
                            // object.
                            long lastRefreshTokenWXTime = SPConfig.getLongSPValue(MyApplication.this, MyApplication.PREFERENCES_NAME, "the_last_refresh_token_wx_time");
                            if (System.currentTimeMillis() - lastRefreshTokenWXTime > 2376000000L) {
                                jumpToLoginActivity();
                            } else {
                                WeiXinOperationManager.getInstance().RefreshToken();
                            }
                            break;
                        default:
                            break;
                    }
                }
                //获取当前网络状况
                StatisticalUtil.saveNetWorkAct2Razor(getApplicationContext(), "wakeup", null, null);
            }
            // The activity is added after the check so that the list is still empty while the
            // check runs. Adding it first would mean the foreground test never saw zero.
            stacks.add(activity);
            Log.d("MyApplication", "当前start的Activity个数为：" + stacks.size());

        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {
            // Removes only the first matching entry; a stop for an activity that is not in the
            // list leaves the list unchanged. Without this removal the list would never empty, and
            // the foreground check would run only once per process.
            stacks.remove(activity);
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }

    }

    /**
     * Returns null until onCreate has assigned mInstance.
     */
    public static MyApplication getInstance() {
        return mInstance;
    }

    public void setUserId(String userId) {
        // Writes the static userId, so every caller sees the last value set. bindPush does not use
        // this field; it takes its uid from RuntimeManager.
        this.userId = userId;
    }

    public void bindPush() {
        // A new Client is built on each call from the app id, the receiver action, the receiver
        // class name and the current RuntimeManager user id. Calling bindPush again after a login
        // change therefore sends the new uid.
        mClient = new Client();
        mClient.setAppId(THS_APP_ID);
        mClient.setMessageReceiverAction(ACTION_MSG_RECEIVER);
        mClient.setMessageReceiverName(ACTION_MSG_RECEIVER_NAME);
        mClient.setUid(RuntimeManager.getInstance().getUserId());
        // Passes the application context, so the push work is not tied to any one activity.
        PushManager.startWork(this.getApplicationContext(), mClient);
    }

    protected void unBindPush() {
        // Unbinds by THS_APP_ID alone; mClient is left as it was.
        PushManager.unBind(this.getApplicationContext(), THS_APP_ID);
    }

    public void insertDefaultFrame(DBOperator dbOperator) {
        // Seeds two frames in this order and hands the whole list to initFrame in one call.
        List<FrameInfo> frameInfos = new ArrayList<FrameInfo>();
        String jrtjUrl = getString(R.string.jrtj_url);
        // The first frame uses a fixed id string. The second derives its id from the MD5 of its
        // URL, so its id changes whenever the twenty_four_hours_url resource changes.
        frameInfos.add(new FrameInfo("017b3e563e5f491e9de95eb5f5daf87a",
                getString(R.string.jrtj), jrtjUrl, "4",
                GSRD_REDIAN, GSRD_ZXHOT));

        // jrtjUrl is reused for the second URL. The first FrameInfo already holds its own string
        // reference, so reassigning the local does not alter it.
        jrtjUrl = getString(R.string.twenty_four_hours_url);
        frameInfos.add(new FrameInfo(MD5Util.MD5(jrtjUrl),
                getString(R.string.twenty_four_hours), jrtjUrl, "3",
                GSRD_GUNDONG, GSRD_ZXROLLING));
        dbOperator.initFrame(frameInfos);
    }

    public void jumpToLoginActivity() {
        // FLAG_ACTIVITY_NEW_TASK is needed because this starts an activity from the Application
        // context, which has no task of its own. Android requires the flag when an activity is
        // started from a non-Activity context.
        startActivity(new Intent(this, LoginAndRegisterActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
