/*
 * Reports app usage in two ways: HTTP GET counter hits built from fixed URL templates, and
 * structured user-action and client-action events handed to UmsAgent. The counter path puts a
 * counter id, the uid from PushManager.getDefaultUid and the installed version name into a URL, or
 * puts an MD5 digest of a news URL into one. requestStatistics then sends that URL on a shared
 * thread pool, ignoring the response body and any error. The event path collects device, user,
 * version, channel and theme details through the getters near the end of the class. The two
 * getXxxLogMapObj builders flatten these into one comma-separated key:value string, which is
 * posted under the single JSON key logmap, and each event method raises its own static sequence
 * counter.
 */
package com.evtanix.stocknews.tools;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.evtanix.android.common.util.HexinThreadPool;
import com.evtanix.android.pushservice.PushManager;
import com.evtanix.stocknews.common.theme.ThemeManager;
import com.evtanix.stocknews.runtimemanager.RuntimeManager;
import com.wbtech.ums.UmsAgent;
import com.wbtech.ums.common.CommonUtil;
import com.wbtech.ums.common.UmsConstants;
import com.wbtech.ums.util.TelephMgr;

import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, and callers use the class without creating an instance; the two rank
 * counters are the only state that changes between calls.
 */
public class StatisticalUtil {
	/**
	 * Codes for the action_type field. The ACTION_BACK_* group reuses the digits 1 to 3 with a
	 * different meaning, so a value can be read only by knowing which field it was written to.
	 */
	public static final String ACTION_CLICK = "1"; //action_type:点击
	public static final String ACTION_SHOW = "0";  //action_type:展现
	public static final String ACTION_TOUCH = "2"; //action_type:滑动操作
	public static final String ACTION_SYS_CLICK = "3"; //action_type:系统控件操作
	public static final String ACTION_BACK_CLICK="1";//退回类型 按钮
	public static final String ACTION_BACK_SLIDE="2";//退回类型 滑动
	public static final String ACTION_BACK_SYS="3";//退回类型 系统按钮
	
	/**
	 * Values for net_action_name in saveNetWorkAct2Razor. NET_ACT_PUSH_SHOW has the same text as
	 * OBJ_PUSH_SHOW, so a log is told apart by its event name and field, not by this string.
	 */
	public static final String NET_ACT_START = "start"; //开始
	public static final String NET_ACT_WAKEUP = "wakeup"; //唤醒
	public static final String NET_ACT_CONNECT = "connect"; //联网
	public static final String NET_ACT_EXIT = "exit"; //退出
	public static final String NET_ACT_PUSH_SHOW = "push.show"; //推送展现
	public static final String NET_ACT_PUSH_REC = "push.receive"; //推送接收
	
	/**
	 * Every tag below follows a page.action pattern. A sub-page is written as page_sub before the
	 * dot, as in sub_myrss.rss under the sub page.
	 */
	public static final String OBJ_SUB_SHOW = "sub.show"; //订阅，首页展现
	public static final String OBJ_SUB_BACK = "sub.fanhui"; //订阅，首页返回
	
	public static final String OBJ_SUB_MYRSS = "sub.myrss";//订阅，我的订阅 
	
	public static final String OBJ_SUB_MYRSS_SHOW = "sub_myrss.show"; //订阅，我的订阅，展现
	public static final String OBJ_SUB_MYRSS_BACK = "sub_myrss.fanhui"; //订阅，我的订阅，返回
	public static final String OBJ_SUB_MYRSS_RSS = "sub_myrss.rss"; //订阅，我的订阅，订阅点击
	public static final String OBJ_SUB_MYRSS_CRSS = "sub_myrss.crss"; //订阅，我的订阅，取消订阅
	public static final String OBJ_SUB_MYRSS_CONTENT = "sub_myrss.content"; //订阅，我的订阅，触动滑动-内容
	
	public static final String OBJ_SUB_CHAN = "sub.channel"; //订阅，频道订阅
	
	public static final String OBJ_SUB_CHAN_SHOW = "sub_channel.show"; //订阅，频道订阅，展现
	public static final String OBJ_SUB_CHAN_END = "sub_channel.end"; //订阅，频道订阅，滑动到底部
	public static final String OBJ_SUB_CHAN_RSS = "sub_channel.rss"; //订阅，频道订阅，订阅
	public static final String OBJ_SUB_CHAN_CRSS = "sub_channel.crss"; //订阅，频道订阅，取消订阅
	public static final String OBJ_SUB_CHAN_CONTENT = "sub_channel.content"; //订阅，频道订阅，触动滑动-内容
	
	public static final String OBJ_SUB_CHAN_LOAD = "sub_channel.load"; //订阅，频道订阅，触动滑动-加载
	
	public static final String OBJ_TJ_SHOW = "tuijian.show"; //推荐，首页展现
	public static final String OBJ_TJ_LOAD = "tuijian.load"; //推荐，加载更多
	public static final String OBJ_TJ_REFRESH = "tuijian.refresh"; //推荐，下拉刷新
	public static final String OBJ_TJ_PER = "tuijian.per"; //推荐，进入我
	public static final String OBJ_TJ_END = "tuijian.end"; //推荐，滑动到底部
	public static final String OBJ_TJ_SUB = "tuijian.sub"; //推荐，点击进入订阅（频道）
	public static final String OBJ_TJ_HOUR = "tuijian.hour"; //推荐，点击进入小时功
	public static final String OBJ_TJ_HATE = "tuijian.hate"; //推荐，不喜欢
	public static final String OBJ_TJ_CONTENT = "tuijian.content"; //推荐，触动滑动
	
	public static final String OBJ_HOUR_SHOW = "hour.show"; //小时功，展现
	public static final String OBJ_HOUR_END = "hour.end"; //小时功，滑到底部
	public static final String OBJ_HOUR_REFRESH = "hour.refresh"; //小时功，下拉刷新
	public static final String OBJ_HOUR_LOAD = "hour.load"; //小时功，加载更多
	public static final String OBJ_HOUR_TJ = "hour.tuijian"; //小时功，进入推荐
	public static final String OBJ_HOUR_SUB = "hour.sub"; //小时功，点击进入订阅
	public static final String OBJ_HOUR_PER = "hour.per"; //小时功点击进入我
	public static final String OBJ_HOUR_CONTENT = "hour.content"; //小时功触动滑动
	
	public static final String OBJ_PER_SHOW = "per.show"; //我 展现
	
	public static final String OBJ_PER_XG = "per.xuangu"; //我 选股
	public static final String OBJ_PER_IWENCAI = "per.iwencai"; //我 问财
	
	public static final String OBJ_PER_MSG = "per.message"; //消息中心展现
	public static final String OBJ_PER_RILI = "per.rili"; //我 日历
	public static final String OBJ_PER_REPORT = "per.report"; //我 系统消息
	public static final String OBJ_PER_PUSH = "per.push"; //我 push消息
	public static final String OBJ_PER_FAV = "per.fav"; //我，收藏
	public static final String OBJ_PER_SET= "per.set"; //我，设置
	public static final String OBJ_PER_DATA = "per.data"; //我，点击个人资料
	public static final String OBJ_PER_LOGIN="per.login"; //我，手动登陆
	public static final String OBJ_PER_LOGOFF="per.logoff"; //我，登出
	
	public static final String OBJ_PER_MSG_REFRESH = "per_message.refresh"; //消息中心，下拉刷新
	public static final String OBJ_PER_MSG_SHOW = "per_message.show"; //消息中心，展现
	public static final String OBJ_PER_MSG_END = "per_message.end"; //消息中心，滑动到底部
	public static final String OBJ_PER_MSG_BACK = "per_message.fanhui"; //消息中心，返回
	public static final String OBJ_PER_MSG_LOAD = "per_message.load"; //消息中心，加载更多
	public static final String OBJ_PER_MSG_CONTENT = "per_message.content"; //消息中心，触动滑动
	
	public static final String OBJ_PER_FAV_ZX_EDIT = "per_fav_zixun.editor"; //我，收藏，咨询，编辑
	public static final String OBJ_PER_FAV_ZX_SHOW = "per_fav_zixun.show"; //我，收藏，咨询，展现
	public static final String OBJ_PER_FAV_ZX_BACK = "per_fav_zixun.fanhui"; //我，收藏，咨询，返回
	public static final String OBJ_PER_FAV_ZX_CONTENT = "per_fav_zixun.content"; //我，收藏，咨询，触动滑动
	public static final String OBJ_PER_FAV_ZX_DEL = "per_fav_zixun.del"; //我，收藏，咨询，删除
	
	public static final String OBJ_PER_FAV_SKILL_EDIT = "per_fav_skill.editor"; //我，收藏，技巧，编辑
	public static final String OBJ_PER_FAV_SKILL_SHOW = "per_fav_skill.show"; //我，收藏，技巧，展现
	public static final String OBJ_PER_FAV_SKILL_BACK = "per_fav_skill.fanhui"; //我，收藏，技巧，返回
	public static final String OBJ_PER_FAV_SKILL_CONTENT = "per_fav_skill.content"; //我，收藏，技巧，触动滑动
	public static final String OBJ_PER_FAV_SKILL_DEL = "per_fav_skill.del"; //我，收藏，技巧，删除
	
	public static final String OBJ_PUSH_SHOW = "push.show"; //push通知栏展现
	
	public static final String OBJ_DETAIL_CLASS_SHOW = "details_class.show"; //详情页面，样式二展现
	public static final String OBJ_DETAIL_CLASS_END = "details_class.end"; //详情页面，样式二滑动到底部
	public static final String OBJ_DETAIL_CLASS_REFRESH = "details_class.refresh"; //详情页面，样式二下拉加载上一篇
	public static final String OBJ_DETAIL_CLASS_RSS = "details_class.rss"; //详情页面，样式二订阅
	public static final String OBJ_DETAIL_CLASS_CRSS = "details_class.crss"; //详情页面，样式二取消订阅
	public static final String OBJ_DETAIL_CLASS_SHARE = "details_class.share"; //详情页面，样式二分享
	public static final String OBJ_DETAIL_CLASS_BACK = "details_class.fanhui"; //详情页面，样式二返回
	public static final String OBJ_DETAIL_CLASS_CONTENT = "details_class.content"; //详情页面，样式二触动滑动
	public static final String OBJ_DETAIL_CLASS_LOAD = "details_class.load"; //详情页面，样式二点击加载下一篇
	
	public static final String OBJ_DETAIL_WEB_SHOW = "details_web.show"; //详情页面，样式三展现
	
	public static final String OBJ_DETAIL_SEQ_SHOW = "details_seq.show"; //详情页面，连续样式展现
	public static final String OBJ_DETAIL_SEQ_BACK = "details_seq.fanhui"; //详情页面，连续样式返回
	public static final String OBJ_DETAIL_SEQ_END = "details_seq.end"; //详情页面，连续样式滑到底部
	public static final String OBJ_DETAIL_SEQ_UP = "details_seq.up"; //详情页面，连续样式下拉加载上一篇
	public static final String OBJ_DETAIL_SEQ_DOWN = "details_seq.down"; //详情页面，连续样式上拉加载下一篇
	public static final String OBJ_DETAIL_SEQ_STOCK = "details_seq.stock"; //详情页面，连续样式股票动画
	public static final String OBJ_DETAIL_SEQ_RELATION = "details_seq.relation"; //详情页面，连续样式点击相关股票
	public static final String OBJ_DETAIL_SEQ_SHARE = "details_seq.share"; //详情页面，连续样式分享
	public static final String OBJ_DETAIL_SEQ_FAV = "details_seq.fav"; //详情页面，连续样式收藏
	public static final String OBJ_DETAIL_SEQ_CFAV = "details_seq.cfav"; //详情页面，连续样式取消收藏
	public static final String OBJ_DETAIL_SEQ_AFTER = "details_seq.after"; //详情页面，连续样式到达或查看最后一篇（提示）
	public static final String OBJ_DETAIL_SEQ_BOTTOM = "details_seq.bottom"; //详情页面，连续样式点击底部拉取更多
	
	public static final String OBJ_DETAIL_SEQ_CLA_SHOW = "details_seqclass.show"; //详情页面，我的订阅连续样式展现
	public static final String OBJ_DETAIL_SEQ_CLA_BACK = "details_seqclass.fanhui"; //详情页面，我的订阅连续样式返回
	public static final String OBJ_DETAIL_SEQ_CLA_END = "details_seqclass.end"; //详情页面，我的订阅连续样式滑到底部
	public static final String OBJ_DETAIL_SEQ_CLA_UP = "details_seqclass.up"; //详情页面，我的订阅连续样式上滑
	public static final String OBJ_DETAIL_SEQ_CLA_DOWN = "details_seqclass.down"; //详情页面，我的订阅连续样式下滑
	public static final String OBJ_DETAIL_SEQ_CLA_STOCK = "details_seqclass.stock"; //详情页面，我的订阅连续样式股票动画
	public static final String OBJ_DETAIL_SEQ_CLA_RELATION = "details_seqclass.relation"; //详情页面，我的订阅连续样式点击相关股票
	public static final String OBJ_DETAIL_SEQ_CLA_SHARE = "details_seqclass.share"; //详情页面，我的订阅连续样式分享
	public static final String OBJ_DETAIL_SEQ_CLA_FAV = "details_seqclass.fav"; //详情页面，我的订阅连续样式收藏
	public static final String OBJ_DETAIL_SEQ_CLA_CFAV = "details_seqclass.cfav"; //详情页面，我的订阅连续样式取消收藏
	public static final String OBJ_DETAIL_SEQ_CLA_AFTER = "details_seqclass.after"; //详情页面，我的订阅连续样式到达最后一篇（提示）
	public static final String OBJ_DETAIL_SEQ_CLA_RSS = "details_seqclass.rss"; //详情页面，我的订阅连续样式订阅
	public static final String OBJ_DETAIL_SEQ_CLA_CRSS = "details_seqclass.crss"; //详情页面，我的订阅连续样式取消订阅
	public static final String OBJ_DETAIL_SEQ_CLA_BOTTOM = "details_seqclass.bottom"; //详情页面，连续样式点击底部拉取更多
	public static final String OBJ_DETAIL_SEQ_CLA_CLASS = "details_seqclass.class"; //详情页面，我的订阅连续样式点击样式标签
	public static final String OBJ_DETAIL_SEQ_CLA_PUSH = "details_seqclass.push"; //详情页面，我的订阅连续样式点击Push按钮
	
	
	/**
	 * Sequence numbers written as action_rank, one counter per log kind. Each starts at 1 and is
	 * raised in a finally block once per call to its save method, so a call whose build fails
	 * still uses up a number. Being plain static fields, both start over at 1 whenever the process
	 * restarts.
	 */
	public static int user_action_rank =1;
	public static int network_action_rank = 1;
	/**
	 * Returned by getProgid and written as product_key into both kinds of log map.
	 */
	private static String progid = "YOUR_PRODUCT_KEY";
	
	/**
	 * The three %s slots take, in order, the counter id, the uid and the version name. CURL2 adds
	 * a fourth slot for fid, and CURL3 takes a single seq value.
	 */
	public final static String CURL = "http://stat.10jqka.com.cn/q?ld=mobile&id=%s&uuid=%s&platform=gphone&app=stocknews&ver=%s";
	public final static String CURL2 = "http://stat.10jqka.com.cn/q?ld=mobile&id=%s&uuid=%s&platform=gphone&app=stocknews&ver=%s&fid=%s";
	public final static String CURL3 = "http://stat.10jqka.com.cn/q?id=fixed&ld=client&nopv=1&hotnum=1&pt=25&seq=%s" ;
	
	private static Object lockObj_useract  = new Object();
	private static Object lockObj_networkact  = new Object();
	public static void saveCountToServer(Context ctx,
			String id) {
		// Nothing is sent when the context or the id is missing.
		if (ctx == null || id == null)
			return;
		
		// The version is looked up for a fixed package name rather than ctx.getPackageName(). If
		// that package is not found, versionName stays null and String.format writes the text null
		// into the ver slot, and the request still goes out.
		String versionName = null;
		try {
			versionName = ctx.getPackageManager().getPackageInfo(
					"com.evtanix.stocknews", 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// The failure is printed and not rethrown, so the caller never learns that the version
			// was missing.
			System.out.println("找不到versionName");
			e.printStackTrace();
		}
		
		String url = String.format(CURL, id,
				PushManager.getDefaultUid(ctx, "83"), versionName);
		
		// The request is only queued here, and this method returns before any network traffic
		// happens.
		requestStatistics(url, false);
	}
	
	public static void saveCountToServer(Context ctx,
			String id, String fid) {
		// All three arguments are required. A null fid drops the hit entirely rather than falling
		// back to the shorter CURL form.
		if (ctx == null || id == null || fid == null)
			return;
		
		String versionName = null;
		try {
			versionName  = ctx.getPackageManager().getPackageInfo(
					"com.evtanix.stocknews", 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String url = String.format(CURL2, id,
				PushManager.getDefaultUid(ctx, "83"), versionName, fid);
		
		requestStatistics(url, false);
	}
	
	public static void everyNewsToServer(Context ctx, String stockUrl)
	{
		if(ctx==null || stockUrl==null)
			return;
		
		// The news URL is not sent itself; only the value MD5Util.MD5 returns for it fills the seq
		// slot.
		String url = String.format(CURL3, MD5Util.MD5(stockUrl));
		
		requestStatistics(url, false);
	}
	
	
	/**
	 * Queues one GET on the HexinThreadPool and returns at once. The caller gets no result, and
	 * every failure, timeouts included, is only printed inside the task.
	 */
	public static void requestStatistics(final String url,
			final boolean isNeedCache) {
		
		if (url == null)
			return;
		
		HexinThreadPool.getThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				InputStream is = null;
				try {
					Log.d("HttpClientCount", "request url="+url);
					HttpGet httpRequest = new HttpGet(url);
					HttpParams httpParameters = new BasicHttpParams();
					// The connection must open within 10,000 ms, and a read fails after 15,000 ms
					// without data; both limits are set per request through HttpParams.
					HttpConnectionParams.setConnectionTimeout(httpParameters,
							10000);
					HttpConnectionParams.setSoTimeout(httpParameters, 15000);
					httpRequest.setParams(httpParameters);
					// A new DefaultHttpClient is built for every hit, so no connection or cookie
					// state carries over between counter requests.
					HttpClient httpclient = new DefaultHttpClient();
					HttpResponse httpResponse = httpclient.execute(httpRequest);
					is = httpResponse.getEntity().getContent();
					// Only the fact that the request reached the server matters here. The body is
					// never read, and the stream is closed straight away when there is one.
					if (is != null) {
						is.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**保存用户行为日志到Razor
	 * 1、details_id 详情页面ID
	 * 2、action_type 行为类型，0-展现，1-点击，2-滑动
	 * 3、target_type 内容类型
	 * 4、target_id 目标内容ID
	 * 5、target_title 目标内容标题
	 * 6、share_soft 分享渠道
	 * 行为次序 action_rank 使用全局静态变量，每次调用后递增
	 */

	public static void saveUserAct2Razor(Context context,
			String object, String order,  String details_id,String action_type,
			String target_type, String target_id, String target_title,String share_soft, String ctime) 
	{
		// The JSON object carries exactly one key, logmap, and its value is the flat key:value
		// string from the builder, not nested JSON.
		JSONObject logmap = new JSONObject();
		String uuid = RuntimeManager.getInstance().getUUid();
		String userId = RuntimeManager.getInstance().getUserId();
		// When the user id equals the uuid, the id is blanked. The builder skips only nulls, so
		// the log still contains userid: with an empty value.
		if(userId.equals(uuid)){
			userId ="";
		}
		try {
			// The rank is read here, before the finally block raises it, so the first user-action
			// event of a process carries action_rank:1. The argument order must match the
			// builder's parameter list exactly, because every argument is a String and a swap
			// would still compile.
			logmap.put("logmap", getUserActLogMapObj(object,order,details_id , action_type ,
					String.valueOf(user_action_rank),target_type,  target_id,
					target_title, share_soft,uuid, userId,
					getUserType(context),getClientVer(context),getProgid(),getChannelID(context),
					context.getPackageName(),ctime,getColor(),
					getImei(context),getImsi(context)));

			// EVENT_USER marks this as a user-action event. The client variant below sends
			// EVENT_CLIENT with a different set of fields.
			UmsAgent.onEvent(context, EVENT_USER, logmap);
			Log.d("StatisticalUtil","the logmap is:" + logmap.toString());
		} catch (JSONException e) {
			e.printStackTrace();

			Log.d("GET_LOGMAP", "获取统计数据异常:" + object);
		} finally {
			// Runs after success and after a JSONException alike, so the counter moves once per
			// call whatever the outcome.
			user_action_rank++;
		}
	}
	
	
	/**保存客户行为日志到Razor
	 * 1、net_action_name 开始，wakeup  push等
	 * 2、notice_mode 通知类型
	 * 3、push_id 推送ID
	 * 行为次序 action_rank 使用全局静态变量，每次调用后递增；
	 * ip、网络类型、mac、用户信息、包名、渠道号等在方法内获取
	 */

	public static void saveNetWorkAct2Razor(Context context,
			String net_action_name, String notice_mode,  String push_id) 
	{
		// Follows the same steps as saveUserAct2Razor, including blanking a user id that equals
		// the uuid.
		JSONObject logmap = new JSONObject();
		String uuid = RuntimeManager.getInstance().getUUid();
		String userId = RuntimeManager.getInstance().getUserId();
		if(userId.equals(uuid)){
			userId ="";
		}
		try {
			// Compared with the user-action log, this one adds ip, network type and mac. It leaves
			// out ctime, color and the object, order, details and target fields.
			logmap.put("logmap", getNetWorkActLogMapObj(net_action_name,
					String.valueOf(network_action_rank),notice_mode, push_id,getIp(),getNetworkType(context),getMac(context),
					uuid, userId, getUserType(context),getClientVer(context),getProgid(),getChannelID(context),context.getPackageName(),
					getImei(context),getImsi(context)));

			UmsAgent.onEvent(context, EVENT_CLIENT, logmap);
			Log.d("StatisticalUtil","the logmap is:" + logmap.toString());
		} catch (JSONException e) {
			e.printStackTrace();
			Log.d("GET_LOGMAP", "获取统计数据异常:" + net_action_name);
		} finally {
			// Advances the client counter once per call, independently of user_action_rank.
			network_action_rank++;
		}
	}
	/**
	 * Event names passed to UmsAgent.onEvent by the two save methods.
	 */
	public final static String EVENT_USER = "useractionlog";//事件名称(用户行为事件)
	public final static String EVENT_CLIENT = "clientloginlog";//事件名称(客户行为事件)

	//用户行为日志中的key
	public final static String KEY_OBJECT = "object";
	public final static String KEY_ORDER = "order";
	public final static String KEY_PAGE_ID = "details_id";
	public final static String KEY_ACT_TYPE = "action_type";
	public final static String KEY_ACT_RANK = "action_rank";
	public final static String KEY_TARGET_TYPE = "target_type";
	public final static String KEY_TARGET_ID = "target_id";
	public final static String KEY_TARGET_TITLE = "target_title";
	public final static String KEY_SHARE_SOFT = "share_soft";

	public final static String KEY_UUID = "uuid";//该key公用
	public final static String KEY_USERID = "userid";//该key公用
	public final static String KEY_USER_TYPE = "user_type";
	public final static String KEY_CLIENT_VER = "client_ver";
	public final static String KEY_PROGID = "product_key";

	public final static String KEY_SOURCE_ID = "sourceid";
	public final static String KEY_PACKAGE_NAME = "package_name";
	public final static String KEY_CTIME = "ctime";
	public final static String KEY_THEME = "color";

	public final static String KEY_IMEI = "imei";
	public final static String KEY_IMSI = "imsi";
	//下面是客户行为日志多于用户行为日志的key值
	public final static String KEY_ACT_NAME = "action_name";
	public final static String KEY_NOTICE_MODE = "notice_mode";
	public final static String KEY_PUSH_ID = "push_id";
	public final static String KEY_IP = "ip";
	public final static String KEY_NETWORK = "network";
	public final static String KEY_MAC = "mac";


	/**
	 *用户行为日志
	 *
     * @param object   标签名
     * @param detailsId 详情页ID
     * @param targetId 目标内容ID
     * @param targetTitle 目标内容标题
     * @param shareSoft 分享渠道
	 *
	 * @return 拼接成logmap字符串值，形如 key:value,key:value，值为null的项跳过
	 */

	public static String getUserActLogMapObj(String object,String order, String detailsId, String actionType, String actionRank,
							   String targetType, String targetId,
							   String targetTitle,String shareSoft, String uuid,String userId,
							  String userType, String clientVer,String productCode,String sourceId,
							  String pkgName,String ctime,String color,String imei,String imsi)
	{

		// Fields are appended in fixed parameter order, each as name:value followed by a comma,
		// and a null argument is left out entirely. For example, object=tuijian.show,
		// actionType=1, actionRank=3 with every other argument null gives
		// object:tuijian.show,action_type:1,action_rank:3 once the trailing comma is cut.
		String logmap = "";
		if (object != null) {
			logmap += "object:" + object + ",";
		}
		if (order != null) {
			logmap += "order:" + order + ",";
		}
		if (detailsId != null) {
			logmap += "details_id:" + detailsId + ",";
		}
		if (actionType != null) {
			logmap += "action_type:" + actionType + ",";
		}

		if (actionRank != null) {
			logmap += "action_rank:" + actionRank + ",";
		}
		if (targetType != null) {
			logmap += "target_type:" + targetType + ",";
		}
		if (targetId != null) {
			logmap += "target_id:" + targetId + ",";
		}
		if (targetTitle != null) {
			logmap += "target_title:" + targetTitle + ",";
		}
		if (shareSoft != null) {
			logmap += "share_soft:" + shareSoft + ",";
		}
		if (uuid != null) {
			logmap += "uuid:" + uuid + ",";
		}
		// Only null is skipped: an empty string, such as the blanked userId from
		// saveUserAct2Razor, still produces userid: with nothing after the colon.
		if (userId != null) {
			logmap += "userid:" + userId + ",";
		}
		if (userType != null) {
			logmap += "user_type:" + userType + ",";
		}
		if (clientVer != null) {
			logmap += "client_ver:" + clientVer + ",";
		}
		if (productCode != null) {
			logmap += "product_key:" + productCode + ",";
		}
		if (sourceId != null) {
			logmap += "sourceid:" + sourceId + ",";
		}
		if (pkgName != null) {
			logmap += "package_name:" + pkgName + ",";
		}
		if (ctime != null) {
			logmap += "ctime:" + ctime + ",";
		}
		if (color != null) {
			logmap += "color:" + color + ",";
		}
		if (imei != null) {
			logmap += "imei:" + imei + ",";
		}
		if (imsi != null) {
			logmap += "imsi:" + imsi + ",";
		}

		// Removes the single trailing comma. If every argument was null, nothing was appended and
		// the result is the empty string.
		if (logmap.endsWith(",")) {
			logmap = logmap.substring(0, logmap.length() - 1);
		}

		return logmap;

	}


	/**
	 *客户行为日志
	 *
	 * @param actionName 开始 wakeup push等
	 * @param actionRank 行为次序 这里是连续的
	 * @param noticeMode 通知类型
	 * @param pushId 推送ID
	 * @param ip ip地址
	 * @param network 网络类型，如：WIFI, 2G, 3G, 4G 等
	 * @param mac 设备mac地址
	 * @param sourceId 渠道号
	 *
	 * @return 拼接成logmap字符串值，形如 key:value,key:value，值为null的项跳过
	 */

	public static String getNetWorkActLogMapObj(String actionName, String actionRank,
												 String noticeMode, String pushId,
												 String ip,String network,String mac,
												 String uuid,String userId,
												 String userType, String clientVer,
												 String productCode,String sourceId,
												 String pkgName,String imei,String imsi)
	{

		// Uses the same scheme as the user-action builder, with its own key order starting at
		// action_name. For example, actionName=start, actionRank=1 and network=WIFI with the rest
		// null give action_name:start,action_rank:1,network:WIFI.
		String logmap = "";
		if (actionName != null) {
			logmap += "action_name:" + actionName + ",";
		}
		if (actionRank != null) {
			logmap += "action_rank:" + actionRank + ",";
		}
		if (noticeMode != null) {
			logmap += "notice_mode:" + noticeMode + ",";
		}
		if (pushId != null) {
			logmap += "push_id:" + pushId + ",";
		}
		if (ip != null) {
			logmap += "ip:" + ip + ",";
		}
		if (network != null) {
			logmap += "network:" + network + ",";
		}
		if (mac != null) {
			logmap += "mac:" + mac + ",";
		}
		if (uuid != null) {
			logmap += "uuid:" + uuid + ",";
		}
		if (userId != null) {
			logmap += "userid:" + userId + ",";
		}
		if (userType != null) {
			logmap += "user_type:" + userType + ",";
		}
		if (clientVer != null) {
			logmap += "client_ver:" + clientVer + ",";
		}
		if (productCode != null) {
			logmap += "product_key:" + productCode + ",";
		}
		if (sourceId != null) {
			logmap += "sourceid:" + sourceId + ",";
		}
		if (pkgName != null) {
			logmap += "package_name:" + pkgName + ",";
		}
		if (imei != null) {
			logmap += "imei:" + imei + ",";
		}
		if (imsi != null) {
			logmap += "imsi:" + imsi + ",";
		}


		// Cuts the last comma; an all-null call returns the empty string.
		if (logmap.endsWith(",")) {
			logmap = logmap.substring(0, logmap.length() - 1);
		}

		return logmap;
	}

	/**
	 *获取设备的IMEI
	 *
	 * @return IMEI
	 */

	public static String getImei(Context context) {
		// Whatever TelephMgr returns is passed on unchanged. A null here drops the imei key from
		// the log map rather than writing an empty one.
		return TelephMgr.getIMEI(context);
	}

	/**
	 *获取设备的IMSI
	 *
	 * @return IMSI
	 */

	public static String getImsi(Context context ) {
		// As with the IMEI, a null result leaves imsi out of the log map.
		return TelephMgr.getSubscriberId(context);
	}


	/**
	 *获取设备的ip地址
	 *
	 * @return ip地址
	 */

	public static String getIp() {
		// Takes no context, unlike the other device getters; the value goes into the client-action
		// log only.
		return TelephMgr.getIp();
	}
	/**
	 *获取设备的mac
	 *
	 * @return mac
	 */

	public static String getMac(Context context) {
		// Used only by the client-action log, where a null result leaves out the mac key.
		return TelephMgr.getLocalMacAddress(context);
	}

	/**
	 *获取app的标识(product code)
	 *
	 * @return product key
	 */

	public static String getProgid() {
		// Returns the static progid field unchanged on every call.
		return progid;
	}

	/**
	 *获取Razor的appkey
	 *
	 * @return appkey
	 */

	public static String getSourceid(Context context) {
		// Returns CommonUtil's app key. The sourceid field of both log maps is filled from
		// getChannelID, not from this method.
		return CommonUtil.getAppKey(context);
	}

	/**
	 *获取当前主题颜色
	 *
	 * @return 颜色值
	 */

	public static String getColor() {
		String color;
		// Theme id 0 reports white, and any other theme id reports black.
		if (ThemeManager.getCurrentTheme() == 0) {
			color = "white";
		} else {
			color = "black";
		}
		return color;
	}

	/**
	 *获取用户类型
	 *
	 * @return 用户类型
	 */

	public static String getUserType(Context ctx) {
		// Reads user_type from the hexin_preference store. When nothing is stored, the default -1
		// becomes the string -1, so this method never returns null.
		int userType = SPConfig.getIntSPValue(ctx, "hexin_preference",
				"user_type", -1);
		return String.valueOf(userType);
	}

	/**
	 *获取客户端版本信息
	 *
	 * @return 版本号
	 */

	public static String getClientVer(Context context) {
		// Supplies client_ver for both log maps. The HTTP counter path reads versionName from
		// PackageManager separately instead.
		return CommonUtil.getVersion(context);
	}
	/**
	 *获取网络类型
	 *
	 * @return 网络类型
	 */

	public static String getNetworkType(Context context) {
		// Supplies the network field, which only the client-action log includes.
		return TelephMgr.getNetWorkType(context);
	}

	//从AndroidManifest的meta-data中读取渠道号
	public static String getChannelID(Context context) {
		try {
			PackageManager pm = context.getPackageManager();
			ApplicationInfo ai = null;
			ai = pm.getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (ai != null) {
				// If the application has no meta-data bundle, the exception raised here is caught
				// below and the method returns null.
				String value = ai.metaData.getString("RAZOR_CHANNEL");
				if (value != null) {
					return value.toString();
				} else {
					// Logging happens only when UmsConstants.DebugMode is on; otherwise a missing
					// channel passes silently.
					if (UmsConstants.DebugMode)
						Log.e("UmsAgent",
								"Could not read UMS_APPKEY meta-data from AndroidManifest.xml.");
				}
			}

		} catch (Exception e) {
			if (UmsConstants.DebugMode) {
				Log.e("UmsAgent",
						"Could not read UMS_APPKEY meta-data from AndroidManifest.xml.");
				e.printStackTrace();
			}
		}

		// Reached when the entry is absent or the lookup failed. Both builders then leave sourceid
		// out of their output.
		return null;
	}
}
