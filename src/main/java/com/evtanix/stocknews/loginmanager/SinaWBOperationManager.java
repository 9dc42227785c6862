/*
 * Signs a user in through Sina Weibo and trades the Weibo token for this app's user id.
 * startSINAAuth runs the SDK's SSO authorization. A valid token is saved under TOKEN_FILE and
 * handed to getUserId. getUserId posts it to the login server on a HexinThreadPool thread and
 * posts the outcome back to the main thread through handler. onUserId then stores the user in
 * RuntimeManager and reports code 915, while failures report 916 and cancellation 917.
 * refreshTokenRequest repeats the server exchange with the saved token but never reports to the
 * callback.
 */
package com.evtanix.stocknews.loginmanager;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.evtanix.android.common.util.HexinThreadPool;
import com.evtanix.stocknews.R;
import com.evtanix.stocknews.runtimemanager.RuntimeManager;
import com.evtanix.stocknews.tools.CommonUtil;
import com.evtanix.stocknews.tools.HttpUtil;
import com.evtanix.stocknews.tools.SPConfig;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 新浪微博登录：SDK授权后，用微博token向服务器换取userid。
 * 回调的请求码：915 登录成功，916 失败，917 取消。
 */
public class SinaWBOperationManager {

	private static final String TAG = "SinaWBOperationManager";

	/**
	 * AccessTokenKeeper reads and writes under this same name, so refreshTokenRequest finds the
	 * token that startSINAAuth saved.
	 */
	private static final String TOKEN_FILE = "sp_sina_third_login_token";

	private Context mContext;

	/**
	 * Set only by startSINAAuth when the activity implements ThirdLoginCallback; otherwise it
	 * keeps any earlier value, and while null, results are reported to no one.
	 */
	private ThirdLoginCallback mCallback;

	/**
	 * Bound to the main looper so onUserId and every callback run on the UI thread, even though
	 * the request itself runs on a pool thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	public SinaWBOperationManager(Context context) {
		mContext = context;
	}

	/**
	 * 新用户登录，activity 实现 ThirdLoginCallback 时接收结果
	 */
	public void startSINAAuth(Activity activity, SsoHandler ssoHandler) {
		// Without the Weibo client the method returns after the toast, and no callback is made.
		if (!CommonUtil.isAppInstalled(activity, "com.sina.weibo")) {
			Toast.makeText(activity, "未安装微博客户端", Toast.LENGTH_SHORT).show();
			return;
		}
		if (activity instanceof ThirdLoginCallback) {
			mCallback = (ThirdLoginCallback) activity;
		}
		ssoHandler.authorize(new WeiboAuthListener() {

			@Override
			public void onComplete(Bundle values) {
				Oauth2AccessToken token = Oauth2AccessToken.parseAccessToken(values);
				// A missing or expired token is reported as failure 916 and nothing is saved.
				if (token == null || !token.isSessionValid()) {
					if (mCallback != null) {
						mCallback.onThirdSDKRequestFail(916, "授权失败");
					}
					return;
				}
				// The token and the refresh time are saved before the server call, so
				// refreshTokenRequest can reuse the token even if the exchange below fails.
				AccessTokenKeeper.writeAccessSINAToken(mContext, token, TOKEN_FILE);
				SPConfig.saveLongSPValue(mContext, "hexin_preference", "the_last_refresh_token_sina_time", System.currentTimeMillis());
				getUserId(token, true);
			}

			@Override
			public void onWeiboException(WeiboException e) {
				if (mCallback != null) {
					mCallback.onThirdSDKRequestFail(916, e.getMessage());
				}
			}

			@Override
			public void onCancel() {
				if (mCallback != null) {
					mCallback.onThirdSDKRequestCancel(917);
				}
			}
		});
	}

	/**
	 * 用保存的token刷新登录
	 */
	public void refreshTokenRequest() {
		Oauth2AccessToken token = AccessTokenKeeper.readAccessSINAToken(mContext, TOKEN_FILE);
		// Only a non-empty stored token is sent, with newLogin false, so success merely updates
		// the refresh time and failure is only logged.
		if (token.getToken().length() > 0) {
			getUserId(token, false);
		}
	}

	/**
	 * 向服务器换取userid；newLogin 时设置登录用户并回调
	 */
	private void getUserId(final Oauth2AccessToken token, final boolean newLogin) {
		// When offline, nothing is sent and no callback is made, for new logins as well.
		if (!HttpUtil.isNetworkConnected(mContext)) {
			return;
		}
		HexinThreadPool.getThreadPool().execute(new Runnable() {

			@Override
			public void run() {
				// Form fields for the login server: openid is the Weibo uid and expires is the
				// token's expiry time as a decimal string.
				Map<String, String> params = new HashMap<String, String>();
				params.put("type", "sina");
				params.put("openid", token.getUid());
				params.put("token", token.getToken());
				params.put("expires", String.valueOf(token.getExpiresTime()));
				params.put("appname", "gsrd");
				try {
					String ret = HttpUtil.postRequestWithParams(mContext.getString(R.string.third_login_token_login_url), params);
					JSONObject result = new JSONObject(ret).optJSONObject("result");
					// A response such as {"result":{"userid":"10001"}} gives userId 10001. A
					// missing result object or an empty userid throws, so it ends in the catch
					// below just like a network error.
					final String userId = result == null ? "" : result.optString("userid");
					if (userId.length() == 0) {
						throw new IllegalStateException("no userid in " + ret);
					}
					// Without a username field the Weibo uid is used as the name.
					final String userName = result.optString("username", token.getUid());
					handler.post(new Runnable() {

						@Override
						public void run() {
							onUserId(token, userId, userName, newLogin);
						}
					});
				} catch (Exception e) {
					Log.d(TAG, "get userid failed: " + e);
					// Only a new login reports failure, and it does so on the main thread; refresh
					// failures are just logged.
					if (newLogin && mCallback != null) {
						handler.post(new Runnable() {

							@Override
							public void run() {
								mCallback.onThirdSDKRequestFail(916, "登录出错！");
							}
						});
					}
				}
			}
		});
	}

	private void onUserId(Oauth2AccessToken token, String userId, String userName, boolean newLogin) {
		// Both new and refreshed logins record this time; only a new login goes on to replace the
		// runtime user.
		SPConfig.saveLongSPValue(mContext, "hexin_preference", "login_sp_key_cookie_refresh_time_last", System.currentTimeMillis());
		if (!newLogin) {
			return;
		}
		ThirdUserInfo thirdUserInfo = new ThirdUserInfo();
		thirdUserInfo.userId = userId;
		thirdUserInfo.userName = userName;
		thirdUserInfo.thirdUid = token.getUid();
		thirdUserInfo.accessToken = token.getToken();
		thirdUserInfo.expiresIn = token.getExpiresTime();
		// 1 对应 ThirdUserInfo 的 THIRD_TYPE_WEIBO
		thirdUserInfo.type = 1;
		// The user is stored before the success callback, so the callback already sees it in
		// RuntimeManager.
		RuntimeManager.getInstance().setUserInfo(thirdUserInfo);
		if (mCallback != null) {
			mCallback.onThirdSDKRequestSuccess(915, thirdUserInfo);
		}
	}
}
