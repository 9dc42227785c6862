/*
 * Runs WeChat login and token refresh for the app, passing each network result from a pool thread
 * back through one Handler. The login path is: startWeiXinAuth() fetches a state string from the
 * app server, the handler hands that state to startWeiXinAuth(String), which sends the SDK auth
 * request; receiveWeiXinAccessToken(code) then posts the code with that state to the server, and
 * the handler parses the reply and fetches the WeChat user profile. RefreshToken() instead reloads
 * the saved tokens, asks WeChat for new ones and re-sends them to the server through getUserId.
 * Every step reads or writes the shared static wxLoginInfo, so the state step must finish before
 * the code exchange, and the token parse before the profile request.
 */
package com.evtanix.stocknews.loginmanager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.evtanix.android.common.util.HexinThreadPool;
import com.evtanix.stocknews.MyApplication;
import com.evtanix.stocknews.R;
import com.evtanix.stocknews.runtimemanager.RuntimeManager;
import com.evtanix.stocknews.tools.HttpUtil;
import com.evtanix.stocknews.tools.SPConfig;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信登录、获取用户信息等操纵
 * 
 */
public class WeiXinOperationManager {

	private static final  String sTAG = "hk" ; 
	private  static WeiXinOperationManager weiXinOperationManager;
	public static final int ERR_CODE_SUC = 0 ;
	public static final int ERR_CODE_FAIL = -1 ;
	/**
	 * Shared by every step: login and refresh parses fill it, the URL builders and getUserId read
	 * it, and RefreshToken may replace it with the saved copy.
	 */
	private static WXLoginInfo wxLoginInfo = new WXLoginInfo();
	/**
	 * Application context, so the singleton holds no Activity; used for preferences and string
	 * resources.
	 */
	private Context mContext = MyApplication.getInstance().getApplicationContext();
	/**
	 * Values for Message.what, set by the pool-thread tasks and switched on in handleMessage.
	 */
	private static final int HANDLER_TYPE_ACCESS_TOKEN = 1;
	private static final int HANDLER_TYPE_USER_INFO = 2;
	// 访问凭证错误
	private static final int HANDLER_TYPE_ACCESS_FAILED = 3;
	// 用户信息错误
	private static final int HANDLER_TYPE_USER_INFO_FAILED = 4;
	// 其他错误
	private static final int HANDLER_TYPE_OTHER = 5;
	private static final int HANDLER_TYPE_STATE_GET = 6;
	private static final int HANDLER_TYPE_REFRESH_TOKEN = 7;
	private static final int HANDLER_TYPE_REFRESH_COOKIE_SUCCEED = 8;
	/**
	 * Key names read from the app server's login reply; the WeChat refresh reply is read with its
	 * own key names in parseRefreshTokenInfo.
	 */
	public static final String TAG_ERR_CODE = "errorcode"; // int unsigned
															// 错误码
	public static final String TAG_ERR_MSG = "errormsg"; // string
															// 错误提示语
	public static final String TAG_RESULT = "result";
	public static final String USER_ID = "userid";				   // 受访问用户id
	// 获取用户信息
	public static final String WX_USER_INFO_URL = "https://api.weixin.qq.com/sns/userinfo?access_token=ACCESS_TOKEN&openid=OPENID";
	// REFRESH_TOKEN
	public static final String WX_REFRESH_TOKEN_URL = "https://api.weixin.qq.com/sns/oauth2/refresh_token?appid=APPID&grant_type=refresh_token&refresh_token=REFRESH_TOKEN";
	public static final String OPEN_ID = "openid";
	public static final String ACCESS_TOKEN = "token";
	public static final String REFRESH_TOKEN = "refresh_token";
	public static final String EXPIRES = "expires";
	public static final String NICK_NAME = "nickname";
	public static final String HEADIMGURL = "headimgurl";
	
	/**
	 * Receives success 921, failure 922 or 924, and cancel 925; cleared only by releaseResource,
	 * since setCallBack ignores null.
	 */
	private ThirdLoginCallback callback;
	/**
	 * Created with no Looper argument, so it binds to the Looper of the thread that first builds
	 * the singleton; pool-thread results reach handleMessage on that thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case HANDLER_TYPE_ACCESS_TOKEN:
				 // Parse must run first: it fills the token and openId that getWXUserInfoByToken
				 // reads when it builds its URL below. A reply that stores nothing is a failed login.
				 if (!getAccessToken((String)msg.obj)) {
					 if (callback != null) {
						 callback.onThirdSDKRequestFail(922, "登录出错！");
					 }
					 break;
				 }
				 // Both times are stored only after a reply that parseWXLoginInfo accepted.
				 SPConfig.saveLongSPValue(mContext, "hexin_preference", "login_sp_key_cookie_refresh_time_last", System.currentTimeMillis());
				 SPConfig.saveLongSPValue(mContext,
							"hexin_preference", "the_last_refresh_token_wx_time",
							System.currentTimeMillis());
				 getWXUserInfoByToken();
				 // The callback hears success here and again when the profile reply arrives at
				 // HANDLER_TYPE_USER_INFO.
				 if (callback != null) {
				 callback.onThirdSDKRequestSuccess(921,"登录成功");
				 }
				break;

			// Every failure kind ends in the same 922 report.
			case HANDLER_TYPE_OTHER:
			case HANDLER_TYPE_ACCESS_FAILED:

			case HANDLER_TYPE_USER_INFO_FAILED:
				// 登录错误
				if (callback != null) {
					callback.onThirdSDKRequestFail(922, "登录出错！");
				}
				break;

			case HANDLER_TYPE_USER_INFO:
				Log.d("SDK_LOG", "wx_userinfo is :" + msg.obj);
				// parseWXUserInfo returns null only for a null body or bad JSON, and then no user
				// is stored but success is still reported.
				ThirdUserInfo thirdUserInfo = WeiXinOperationManager.getInstance().parseWXUserInfo((String)msg.obj);
				if (thirdUserInfo != null) {
					// The profile reply carries no app user id, so it comes from the earlier login
					// parse.
					thirdUserInfo.userId = wxLoginInfo.getUserId();
					// type is always 3 from parseWXUserInfo, so this test depends on the user id
					// alone.
					if (thirdUserInfo.userId != null && thirdUserInfo.type > 0)
						RuntimeManager.getInstance().setUserInfo(thirdUserInfo);
				}
				if (callback != null) {
					callback.onThirdSDKRequestSuccess(921, "登录成功");
				}
				break;
			case HANDLER_TYPE_STATE_GET :
				String state = (String)msg.obj;
				// An empty reply from the state request stops the flow here with no callback
				// report.
				if(state != null && !state.equals("")) {
					wxLoginInfo.setState(state);
					WeiXinOperationManager.getInstance().startWeiXinAuth(state);
				}
				break;
			// Saves the new WeChat tokens first, because getUserId sends the token and openId read
			// from wxLoginInfo.
			case HANDLER_TYPE_REFRESH_TOKEN :
				parseRefreshTokenInfo((String)msg.obj);
				getUserId("weixin");
				break;
			// Falls through into default, which only breaks.
			case HANDLER_TYPE_REFRESH_COOKIE_SUCCEED:
				SPConfig.saveLongSPValue(mContext, "hexin_preference", "login_sp_key_cookie_refresh_time_last", System.currentTimeMillis());
			default:
				break;
			}
		}
	};

	private WeiXinOperationManager() {
	}

	/**
	 * Lazily creates the single instance on first call.
	 */
	public static WeiXinOperationManager getInstance() {
		if (null == weiXinOperationManager) {
			weiXinOperationManager = new WeiXinOperationManager();
		}
		return weiXinOperationManager;
	}

	/**
	 * False when context is null; otherwise the SDK's installed check.
	 */
	public boolean isInstallWeiXinApk(Context context) {
		boolean isInstalled = false;
		if (null != context) {
			IWXAPI iwxapi = getWeiXinAPI(context);
			if (null != iwxapi) {
				isInstalled = iwxapi.isWXAppInstalled();
			}
		}

		return isInstalled;
	}

	/**
	 * Builds and registers a new API object on every call instead of caching one.
	 */
	private  IWXAPI getWeiXinAPI(Context context) {

		IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WEIXIN_APP_ID", true);
		api.registerApp("YOUR_WEIXIN_APP_ID");
		return api;
	}

	
	public void setCallBack(ThirdLoginCallback callBack) {
		if (callBack != null) {
			this.callback = callBack;
		}
	}

	/**
	 * 获取state后开始微信授权
	 * */
	public void startWeiXinAuth() {
		// The request runs on the pool; with no network nothing is sent and the callback is not
		// told.
		HexinThreadPool.getThreadPool().execute(new Runnable(){

			@Override
			public void run() {
				String state = "";
				Context context = MyApplication.getInstance()
						.getApplicationContext();
				String getStateUrl = context
						.getString(R.string.third_login_state_get_url);
				if (HttpUtil.isNetworkConnected(context)) {
					try {
						state = HttpUtil.postRequestWithNoParam(getStateUrl);
						Log.d("SDK_LOG" , "THE state is :" + state);
						Message msg = handler.obtainMessage();
						msg.what = HANDLER_TYPE_STATE_GET;
						msg.obj = state;
						sendHandlerMessage(msg);
					} catch (ClientProtocolException e) {
						Log.d("SDK_LOG" , "WX_ClientProtocolException");
						e.printStackTrace();
						sendHandlerMessage(Message.obtain(handler, HANDLER_TYPE_OTHER));
					} catch (IOException e) {
						Log.d("SDK_LOG" , "WX_IOException");
						e.printStackTrace();
						sendHandlerMessage(Message.obtain(handler, HANDLER_TYPE_OTHER));
					} catch (Exception e) {
						Log.d("SDK_LOG" , "WX_Exception");
						e.printStackTrace();
						sendHandlerMessage(Message.obtain(handler, HANDLER_TYPE_OTHER));
					} finally {
						Log.d(sTAG, "the state is: " + state);
					}
				}

			}
		});
	}
	
	/**
	 * Sends an auth request with scope snsapi_userinfo and the server-issued state; if WeChat is
	 * missing or too old, it only logs and the callback hears nothing.
	 */
	public void startWeiXinAuth(String state) {
		Context context = MyApplication.getInstance().getApplicationContext();
		IWXAPI api = getWeiXinAPI(context);
		if (null == api) {
			Log.d(sTAG, "wxapi实例为空");
		} else if (!(api.isWXAppInstalled() && api.isWXAppSupportAPI())) {
			Log.d(sTAG, "未按装微信客户端");
		} else {
			SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			req.state = state;
			api.sendReq(req);
		}
	}

	/**
	 * 微信登陆失败错误处理
	 * 
	 * @param errorType
	 *            ErrCode错误类型
	 * @param errorMsg
	 *            错误信息
	 * */
	public void weiXinAuthFailed(int errorType, String errorMsg) {
		// Only 924 (failure with message) and 925 (cancel) reach the callback; any other code is
		// ignored.
		switch (errorType) {
		case 924 :
			if(callback != null) {
				callback.onThirdSDKRequestFail(924, errorMsg);
			}
			break;
		case 925 :
			if(callback != null) {
				callback.onThirdSDKRequestCancel(925);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * After releaseResource sets handler to null, results from requests still running are dropped
	 * here.
	 */
	private void sendHandlerMessage(Message msg) {
		if (handler != null) {
			handler.sendMessage(msg);
		}
	}

	/**
	 * 使用微信回传的Code换取AccessToken
	 * 
	 * @param code
	 *            Code
	 * */
	public void receiveWeiXinAccessToken(final String code) {
		// A null code does nothing, so no callback fires.
		Log.d("SDK_LOG", "WX_code received: " + (code != null));
		if (code != null) {
			final String url = MyApplication.getInstance().getApplicationContext().getString(R.string.third_login_code_login_url);
			HexinThreadPool.getThreadPool().execute(new Runnable(){

				@Override
				public void run() {
					String resultJsonString = null;
					 Map<String,String> params = new HashMap<String,String>();
					 params.put("type", "weixin");
					 params.put("code", code);
					 // The state saved by the HANDLER_TYPE_STATE_GET step; calling this before
					 // that step finishes sends whatever state wxLoginInfo holds.
					 params.put("state", wxLoginInfo.getState());
					 params.put("appname", "gsrd");
						try {
							resultJsonString = HttpUtil.postRequestWithParams(url, params);
							Message msg = Message.obtain();
							// A null body or an exception reports a failure to the callback.
							if (resultJsonString != null) {
								msg.what = HANDLER_TYPE_ACCESS_TOKEN;
								msg.obj = resultJsonString;
							} else {
								msg.what = HANDLER_TYPE_ACCESS_FAILED;
							}
							sendHandlerMessage(msg);
							Log.d("hk", "receiveWeiXinAccessToken resultJsonString received: " + (resultJsonString != null));
						} catch (Exception e) {
							e.printStackTrace();
							sendHandlerMessage(Message.obtain(handler, HANDLER_TYPE_ACCESS_FAILED));
						}
				}
			});
		}
	}
   
    /**
     * 销毁活动之前，释放资源
     * */
    public void releaseResource() {
    	// Pending messages are removed and the handler cleared, so later results are never
    	// delivered; the instance keeps the null handler.
    	callback = null;
    	if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
    }

	/**
	 * 解析登录返回的用户Token
	 * @return whether the token was stored
	 * */
	public boolean getAccessToken(String jsonString) {
		// Goes through getInstance, which is this same object since the constructor is private.
		boolean stored = WeiXinOperationManager.getInstance().parseWXLoginInfo(jsonString);
		Log.d("SDK_LOG", "getAccessToken" );
		return stored;
	}

	/**
	 * 获取微信用户信息
	 * */
	public void getWXUserInfoByToken() {
		Log.d("SDK_LOG", "getWXUserInfoByToken" );
		// The URL is built now on the handler thread, from the token and openId the login parse
		// just stored.
		final String userInfoUrl = getWXUserInfoUrl();
		HexinThreadPool.getThreadPool().execute(new Runnable(){

			@Override
			public void run() {
				String  jsonString = null;
				 if (HttpUtil.isNetworkConnected(MyApplication.getInstance()
							.getApplicationContext())) {
					 try {
						 jsonString = HttpUtil.getRequest(userInfoUrl);
						 // An empty or null body, an exception, or no network ends the flow
						 // silently; the callback already got success at the token step.
						 if(jsonString !=null && jsonString.length() > 0) {
							Message msg = Message.obtain();
							msg.what = HANDLER_TYPE_USER_INFO;
							msg.obj = jsonString;
							sendHandlerMessage(msg);
						 }
					 } catch (ClientProtocolException e) {
						 e.printStackTrace();
					 } catch (IOException e) {
						 e.printStackTrace();
					 } catch (Exception e) {
						e.printStackTrace();
					 } finally {
						Log.d("hk", "WeiXin userInfo jsonString is:" + jsonString);
					 }
				 }
			}
		});
	}

	
	/**
	 * 刷新Token
	 * 
	 */
	
	public void RefreshToken() {
		// Replaces the shared login info with the stored copy; if nothing is stored it stays as
		// it was and no request is sent.
		WXLoginInfo storedInfo = AccessTokenKeeper.readAccessWXToken(mContext, "sp_wx_thir_login_token");
		if (storedInfo != null) {
			wxLoginInfo = storedInfo;
			// Built on the calling thread from the saved refresh token, before the task runs.
			final String url = getWXRefreshTokenUrl();
			HexinThreadPool.getThreadPool().execute(new Runnable(){

				@Override
				public void run() {
					String jsonString = null;
					if (HttpUtil.isNetworkConnected(MyApplication.getInstance()
							.getApplicationContext())) {
						try {
							jsonString = HttpUtil.getRequest(url);
							if (jsonString != null) {
								Message msg = Message.obtain();
								msg.what = HANDLER_TYPE_REFRESH_TOKEN;
								msg.obj = jsonString;
								sendHandlerMessage(msg);
							}
						} catch (ClientProtocolException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							Log.d("hk", "the refreshToken result received: " + (jsonString != null));
						}
					
					}

				}
			});
		}
	}

	/**
	 * 获取微信用户信息URL
	 * */
	public String getWXUserInfoUrl() {
		// Fills the placeholders in the template; for token "abc" and openId "o1" the result ends
		// in "access_token=abc&openid=o1".
		String url = WX_USER_INFO_URL.replace("ACCESS_TOKEN",
				wxLoginInfo.getToken());
		url = url.replace("OPENID", wxLoginInfo.getOpenId());
		return url;
	}

	/**
	 * 获取Refresh Token URL
	 * */
	public String getWXRefreshTokenUrl() {
		// Substitutes the app id and the current refresh token; the grant_type part stays fixed.
		String url = WX_REFRESH_TOKEN_URL.replace("APPID",
				"YOUR_WEIXIN_APP_ID");
		url = url.replace("REFRESH_TOKEN", wxLoginInfo.getRefreshToken());
		return url;
	}

	public WXLoginInfo getWxLoginInfo() {
		return wxLoginInfo;
	}

	public void setWxLoginInfo(WXLoginInfo wxLoginInfo) {
		WeiXinOperationManager.wxLoginInfo = wxLoginInfo;
	}

	/**
	 * 解析微信登录返回值
	 * @return whether the token was stored
	 * */
	public boolean parseWXLoginInfo(String json) {
		// Returns true only when errorcode is 0 and a result object is present; then the fields
		// are stored and saved under "sp_wx_thir_login_token".
		try {
			JSONObject jsonObj = new JSONObject(json);
			// A missing or non-numeric errorcode throws JSONException, which is caught and gives
			// false.
			int errCode = jsonObj.getInt(TAG_ERR_CODE);
			if (errCode == ERR_CODE_SUC) {
				// For {"errorcode":0} with no result, this is null and the method returns false.
				JSONObject jsonInfo = jsonObj.optJSONObject(TAG_RESULT);
				if (jsonInfo != null) {
					wxLoginInfo.setUserId(jsonInfo.optString(USER_ID));
					wxLoginInfo.setToken(jsonInfo.optString(ACCESS_TOKEN));
					wxLoginInfo.setRefreshToken(jsonInfo.optString(REFRESH_TOKEN));
					wxLoginInfo.setOpenId(jsonInfo.optString(OPEN_ID));
					// Missing keys give "" for strings and 0 for expires, and those values are
					// still saved.
					wxLoginInfo.setExpires(jsonInfo.optInt(EXPIRES));
					AccessTokenKeeper.writeAccessWXToken(mContext, wxLoginInfo, "sp_wx_thir_login_token");
					return true;
				}
			} else {
			    Log.d("hk","WeiXin login get token failed");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 解析Refresh Token 返回信息
	 * */
	public void parseRefreshTokenInfo(String json) {
		try {
			// Unlike the login parse there is no error-code check: a WeChat error reply has none
			// of these keys and so writes "" tokens and 0 expiry, which are then saved.
			JSONObject jsonObj = new JSONObject(json);
			if (jsonObj != null) {
				// WeChat names these fields access_token and expires_in, not token and expires.
				wxLoginInfo.setToken(jsonObj.optString("access_token"));
				wxLoginInfo.setRefreshToken(jsonObj.optString(REFRESH_TOKEN));
				wxLoginInfo.setOpenId(jsonObj.optString(OPEN_ID));
				wxLoginInfo.setExpires(jsonObj.optInt("expires_in"));
				AccessTokenKeeper.writeAccessWXToken(mContext,
						wxLoginInfo, "sp_wx_thir_login_token");
			}

		} catch (JSONException e) {
			e.printStackTrace();
			Log.d("hk", "WeiXin Refresh Token failed");
		}

	}

	/**
	 * 解析微信用户信息
	 * */
	public ThirdUserInfo parseWXUserInfo(String json) {
		if (json != null) {
			try {
				ThirdUserInfo info = new ThirdUserInfo();
				JSONObject jsonObj = new JSONObject(json);
				String nickName = jsonObj.optString(NICK_NAME);
				String headImgUrl = jsonObj.optString(HEADIMGURL);
				info.userName = nickName;
				info.profileUrl = headImgUrl;
				// Any value above 0 passes the handler's check before the user is stored.
				info.type = 3;
				return info;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;

	}
	
	/**
	 * With no network nothing is sent; otherwise it posts the current WeChat openId, token and
	 * expiry to the server's token login URL.
	 */
	public void getUserId(final String type) {
		if (HttpUtil.isNetworkConnected(mContext)) {
			HexinThreadPool.getThreadPool().execute(new Runnable() {
				public void run() {
			        final String getUserIdUrl = mContext.getString(R.string.third_login_token_login_url);
					// The saved QQ token object goes into the message, but the
					// HANDLER_TYPE_REFRESH_COOKIE_SUCCEED case reads no obj.
					Tencent tencent = Tencent.createInstance("YOUR_QQ_APP_ID",mContext);
					tencent = AccessTokenKeeper.readAccessQQToken(mContext, tencent, "sp_tencent_third_login_token");
					Map<String,String> params = new HashMap<String,String>();
					params.put("type", type);
					params.put("openid", wxLoginInfo.getOpenId());
					params.put("token",  wxLoginInfo.getToken());
					params.put("expries", String.valueOf(wxLoginInfo.getExpires()));
					params.put("appname", "gsrd");
					try {
						String ret = HttpUtil.postRequestWithParams(getUserIdUrl, params);
						// Any non-null body counts as success and only refreshes the cookie time;
						// exceptions are swallowed with no callback.
						if (ret != null) {
							Message msg = Message.obtain();
							msg.what = HANDLER_TYPE_REFRESH_COOKIE_SUCCEED;
							msg.obj = tencent;
							sendHandlerMessage(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

}
