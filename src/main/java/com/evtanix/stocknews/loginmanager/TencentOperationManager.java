/*
 * Runs QQ sign-in through the Tencent SDK and then exchanges the saved QQ token with the app's
 * server for a user id. startQQAuth opens SDK login. A successful result saves the token to
 * preferences and posts a message to the handler, which records a timestamp and calls getUserId.
 * getUserId posts the token on a pool thread, parses the reply and posts success or failure back
 * to the handler, which calls the callback. getHXThirdUserInfo separately loads the saved token,
 * fetches the QQ profile and stores it with the last parsed user id. The callback and user id are
 * static, so all instances share them and the latest caller's callback receives every result.
 */
package com.evtanix.stocknews.loginmanager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.evtanix.android.common.util.HexinThreadPool;
import com.evtanix.stocknews.MyApplication;
import com.evtanix.stocknews.R;
import com.evtanix.stocknews.runtimemanager.RuntimeManager;
import com.evtanix.stocknews.tools.CommonUtil;
import com.evtanix.stocknews.tools.HttpUtil;
import com.evtanix.stocknews.tools.SPConfig;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs QQ login in two steps: SDK authorization, then a server request that maps the QQ token to a
 * user id. Request codes sent to the callback: 900 login done, 901/902 authorization or login
 * fail/cancel, 903 user info done, 904/905 user info fail/cancel.
 */
public class TencentOperationManager {
	
	private static final String TAG = "TencentOperationManager";
	
	private static final String TENCENT_QQ_PACKAGENAME = "com.tencent.mobileqq";
	
	/**
	 * Keys read from the QQ profile JSON in parseTencentUserInfo; a missing key yields an empty
	 * string through optString.
	 */
	private static final String NICK_NAME = "nickname";
	private static final String GENDER = "gender";
	private static final String FIGUERURL_QQ = "figureurl_qq_2";
	
	/**
	 * Message codes the handler switches on; the first is posted from the SDK callback, the other
	 * two from the worker thread in getUserId.
	 */
	private static final int HANDLER_TYPE_AUTHOR_FINISH = 0;
	private static final int HANDLER_TYPE_GET_USERID_FINISH = 1;
	private static final int HANDLER_TYPE_GET_USERID_FAILED = 2;
	
	private Context mContext;
	/**
	 * Static and overwritten by each startQQAuth or getHXThirdUserInfo call, so a later call
	 * redirects the results of an earlier request still in flight.
	 */
	private static ThirdLoginCallback mLoginCallBack;
	
	private Tencent mTencent;
	/**
	 * Static; set by parseUserId (null when the last reply had none) and attached to the user info
	 * built later in onComplete.
	 */
	private static String mUserId ;
	
    /**
     * 判断手机是否安装QQ
     * @param context
     * @return
     */
    public static boolean isInstallTencentApk(Context context){
    	return CommonUtil.isAppInstalled(context, TENCENT_QQ_PACKAGENAME);
    }
	
	public TencentOperationManager(Context context){
		mContext = context;
	}

	/**
	 * 新用户登录
	 */
	public void startQQAuth(Activity activity, ThirdLoginCallback loginCallBack , boolean is_new_seesion){
        Log.d(TAG," startQQAuth");
        // Kept in mTencent because the listener's onComplete writes this instance's token to
        // preferences after authorization.
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity);
        // With is_new_seesion true, an existing valid session is logged out first so the SDK asks
        // for authorization again instead of reusing it.
        if(is_new_seesion && mTencent.isSessionValid()) {
        	mTencent.logout(activity);
        }
        mLoginCallBack = loginCallBack;
        //qq登录
        TencentUiListener listener = new TencentUiListener(4, null);
        mTencent.login(activity, "all", listener);

	}

	/**
	 * 登出当前QQ账号
	 **/
	public void logoutQQAuth(Activity activity){
		Log.i(TAG," logoutQQAuth");
		Tencent tencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity);
		tencent.logout(activity);
	}

	/**
	 * 获取个人信息
	 */
	public void getHXThirdUserInfo(Activity activity, ThirdLoginCallback loginCallBack){
		Log.i(TAG," getHXThirdUserInfo");
		Tencent tencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity);
		// Returns null when no usable token is stored; the stored entry is then cleared and no
		// callback is made.
		tencent = AccessTokenKeeper.readAccessQQToken(activity, tencent, "sp_tencent_third_login_token");
		if(tencent == null) {
			AccessTokenKeeper.clear(activity, "sp_tencent_third_login_token");
		}else{
			//获取其他用户信息
	        UserInfo userInfo = new UserInfo(activity, tencent.getQQToken());
	        mLoginCallBack = loginCallBack;
	        // Type 3 marks the profile flow; the token is kept so onComplete can copy the access
	        // token, expiry and openid into the result.
	        TencentUiListener listener = new TencentUiListener(3, tencent.getQQToken());
	        userInfo.getUserInfo(listener);
		}
		
	}
	
	/**
	 * Assumes response is a JSONObject; profile fields come from it and credentials from qqToken.
	 * Type 2 is the Tencent code in ThirdUserInfo, so getThirdOpenId returns the openid with the
	 * 0100_ prefix.
	 */
	private ThirdUserInfo parseTencentUserInfo(Object response, QQToken qqToken){
		Log.i(TAG," parseTencentUserInfo");
		ThirdUserInfo thirdUserInfo = new ThirdUserInfo();
        JSONObject json = (JSONObject)response;
        thirdUserInfo.userName = json.optString(NICK_NAME);
        thirdUserInfo.accessToken = qqToken.getAccessToken();
        thirdUserInfo.expiresIn = qqToken.getExpireTimeInSecond();
        thirdUserInfo.gender = json.optString(GENDER);
        thirdUserInfo.profileUrl = json.optString(FIGUERURL_QQ);
        thirdUserInfo.thirdUid = qqToken.getOpenId();
        thirdUserInfo.type = 2;
        return thirdUserInfo;
	}
	
	/**
	 * One listener class serves both flows: mOperationType 4 is login and 3 is profile, and any
	 * other value makes every callback do nothing.
	 */
	public class TencentUiListener implements IUiListener{
		
		QQToken mQQToken;
		int mOperationType;
		public TencentUiListener(int operationType, QQToken qqtoken){
			this.mOperationType = operationType;
			this.mQQToken = qqtoken;
		}
		
		@Override
		public void onCancel() {
			Log.d(TAG," onCancel");
            if(mLoginCallBack != null){
            	if(mOperationType == 4){
            		mLoginCallBack.onThirdSDKRequestCancel(902);
            	}else if(mOperationType == 3){
            		mLoginCallBack.onThirdSDKRequestCancel(905);
            	}	
            }		
		}

		@Override
		public void onComplete(Object response) {
			if(mLoginCallBack != null){
            	if(mOperationType == 4){
            		Log.d("SDK_LOG", "qq_author onComplete");
            		//持久化保存qq token
            		AccessTokenKeeper.writeAccessQQToken(MyApplication.getInstance(), mTencent, "sp_tencent_third_login_token");
            		// Continues through the handler instead of calling getUserId here, so the
            		// chain runs on the handler's thread.
            		Message msg = Message.obtain();
					msg.what = HANDLER_TYPE_AUTHOR_FINISH;
					sendHandlerMessage(msg);
            	}else if(mOperationType == 3){
            		Log.i("SDK_LOG", "qq_getuserinfo onComplete="+response.toString());
            		ThirdUserInfo thirdUserInfo = parseTencentUserInfo(response, mQQToken);
            		// The id comes from the most recent parseUserId; it is null if no login reply
            		// carried one.
            		thirdUserInfo.userId = mUserId;
            		RuntimeManager.getInstance().setUserInfo(thirdUserInfo);
            		if(mLoginCallBack != null){
						mLoginCallBack.onThirdSDKRequestSuccess(903, thirdUserInfo);
					}
            	}		
            }	
		}

		@Override
		public void onError(UiError uiError) {
			Log.i(TAG," onError");
			if(mLoginCallBack != null){
            	if(mOperationType == 4){
            		// 901 is also sent when the server lookup fails, so the caller cannot tell the
            		// two apart by code.
            		mLoginCallBack.onThirdSDKRequestFail(901, uiError.errorMessage);
            	}else if(mOperationType == 3){
            		mLoginCallBack.onThirdSDKRequestFail(904, uiError.errorMessage);
            	}		
            }		
		}
		
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_TYPE_AUTHOR_FINISH:
				//登录成功后要记录当前登录时间
				SPConfig.saveLongSPValue(mContext, "hexin_preference", "the_last_refresh_token_qq_time", System.currentTimeMillis());
				getUserId("qq");
				break;
			case HANDLER_TYPE_GET_USERID_FINISH:
				SPConfig.saveLongSPValue(mContext, "hexin_preference", "login_sp_key_cookie_refresh_time_last", System.currentTimeMillis());
				if (mLoginCallBack != null)
					mLoginCallBack.onThirdSDKRequestSuccess(900, "");
				break;
			case HANDLER_TYPE_GET_USERID_FAILED:
				if (mLoginCallBack != null)
					mLoginCallBack.onThirdSDKRequestFail(901, "登录失败");
				break;
			default:
				break;
			}
		};
		
	};
	
	/**
	 * Every step of the chain posts through here, including the pool thread.
	 */
	private void sendHandlerMessage(Message msg){
		if(handler != null){
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * 获取userid
	 */
	public void getUserId(final String type){
		//必须有网络后，才能请求userid
		if(HttpUtil.isNetworkConnected(mContext)){
			// Offline, nothing runs and no message is posted.
			HexinThreadPool.getThreadPool().execute(new Runnable() {

				@Override
				public void run() {
					String requestUrl = mContext.getString(R.string.third_login_token_login_url);
					// Fills openid, token and expiry from the preference saved after
					// authorization; null when the stored token expired or is missing.
					Tencent tencent = AccessTokenKeeper.readAccessQQToken(mContext, Tencent.createInstance("YOUR_QQ_APP_ID", mContext), "sp_tencent_third_login_token");
					if(tencent != null){
						Map<String, String> parameters = new HashMap<String, String>();
						parameters.put("type", type);
						parameters.put("openid", tencent.getOpenId());
						parameters.put("token", tencent.getAccessToken());
						parameters.put("expires", String.valueOf(tencent.getExpiresIn()));
						parameters.put("appname", "gsrd");
						try {
							String result = HttpUtil.postRequestWithParams(requestUrl, parameters);
							parseUserId(result);
							// Null and empty both count as failure; for example a reply of
							// {"result":{}} gives an empty id from optString and takes the failed
							// branch.
							if(mUserId != null && mUserId.length() > 0){
								Message msg = Message.obtain();
								msg.what = HANDLER_TYPE_GET_USERID_FINISH;
								msg.obj = tencent;
								sendHandlerMessage(msg);
							} else {
								sendHandlerMessage(Message.obtain(handler, HANDLER_TYPE_GET_USERID_FAILED));
							}
						} catch (Exception e) {
							// A failed request is reported to the caller as a failed login.
							e.printStackTrace();
							sendHandlerMessage(Message.obtain(handler, HANDLER_TYPE_GET_USERID_FAILED));
						}
					} else {
						sendHandlerMessage(Message.obtain(handler, HANDLER_TYPE_GET_USERID_FAILED));
					}
				}
			});
			
		}
	}
	
	/**
	 * 解析userid
	 * @param result
	 */
	public void parseUserId(String result) {
		// An id from an earlier reply must not stand for this one.
		mUserId = null;
		if(result != null){
			try {
				// Malformed JSON is caught below and leaves mUserId null, which getUserId treats
				// as failure.
				JSONObject obj = new JSONObject(result);
				// A reply without a result key also leaves mUserId null.
				if (obj.has("result")) {
					JSONObject result_obj = obj.optJSONObject("result");
					mUserId =  result_obj.optString("userid");
					Log.d("SDK_LOG", "qq login get userid = "+ mUserId);
				} 
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

}
