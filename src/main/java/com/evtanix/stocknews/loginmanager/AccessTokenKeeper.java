/*
 * Stores and reads login tokens for three sign-in providers in a named SharedPreferences file.
 * Each provider uses the same four keys, so the file name passed in keeps them apart. QQ and
 * WeChat writes turn a lifetime in seconds into an absolute expiry in milliseconds. Their reads
 * turn it back into seconds remaining. clear empties a whole file.
 */
package com.evtanix.stocknews.loginmanager;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.tencent.tauth.Tencent;

/**
 * 该类定义了一个用于保存用户授权信息的工具类
 */
public class AccessTokenKeeper {
	/**
	 * These keys are reused by every provider; only the file name separates one provider's data
	 * from another's.
	 */
	private static final String KEY_REFRESH_TOKEN = "refresh_token";
	private static final String KEY_ACCESS_TOKEN = "access_token";
	private static final String KEY_EXPIRES_IN = "expires_in";
	private static final String KEY_UID = "uid";

	/**
	 * 保存Oauth2.0授权信息
	 * 
	 * @param context
	 *            应用程序上下文环境
	 * @param token
	 *            Oauth2.0授权信息
	 * @param fileName
	 */

	public static void writeAccessSINAToken(Context context,
			Oauth2AccessToken token, String fileName) {
		if (null == context || null == token) {
			return;
		}

		SharedPreferences pref = context.getSharedPreferences(fileName,
				Context.MODE_APPEND);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(KEY_UID, token.getUid());
		editor.putString(KEY_ACCESS_TOKEN, token.getToken());
		// The Sina expiry is stored as the token reports it, with no conversion.
		editor.putLong(KEY_EXPIRES_IN, token.getExpiresTime());
		editor.putString(KEY_REFRESH_TOKEN, token.getRefreshToken());
		editor.commit();

		Log.d("SDK_LOG", "SINA_OPENID = " + token.getUid());
		Log.d("SDK_LOG", "SINA_EXPIRES = " + token.getExpiresTime());
	}

	/**
	 * 从 SharedPreferences 中读取存储的Oauth2.0授权信息。
	 * 
	 * @param context
	 *            应用程序上下文环境
	 * @return 返回Oauth2.0授权信息对象
	 */
	public static Oauth2AccessToken readAccessSINAToken(Context context,
			String fileName) {
		// Never returns null; with nothing stored the token holds empty strings and an expiry of
		// 0.
		Oauth2AccessToken token = new Oauth2AccessToken();
		SharedPreferences pref = context.getSharedPreferences(fileName,
				Context.MODE_APPEND);
		token.setUid(pref.getString(KEY_UID, ""));
		token.setToken(pref.getString(KEY_ACCESS_TOKEN, ""));
		token.setExpiresTime(pref.getLong(KEY_EXPIRES_IN, 0));
		token.setRefreshToken(pref.getString(KEY_REFRESH_TOKEN, ""));
		return token;
	}

	/**
	 * TENCENT保存AccessToken信息
	 * 
	 * @param context
	 * @param tencent
	 * @param fileName
	 */
	public static void writeAccessQQToken(Context context, Tencent tencent, String fileName) {
		if (null == context || null == tencent) {
			return;
		}

		SharedPreferences pref = context.getSharedPreferences(fileName,
				Context.MODE_APPEND);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(KEY_UID, tencent.getOpenId());
		editor.putString(KEY_ACCESS_TOKEN, tencent.getAccessToken());
		// Converts lifetime to an absolute time: an expiresIn of 7200 stores now plus 7,200,000
		// ms.
		editor.putLong(KEY_EXPIRES_IN, System.currentTimeMillis() + tencent.getExpiresIn() * 1000L);
		editor.commit();

		Log.d("SDK_LOG", "TENCENT_OPENID = " + tencent.getOpenId());
		Log.d("SDK_LOG", "TENCENT_EXPIRES = " + tencent.getExpiresIn());
	}

	public static Tencent readAccessQQToken(Context context, Tencent tencent, String fileName) {

		if (null == tencent) {
			return null;
		}
		SharedPreferences pref = context.getSharedPreferences(fileName,
				Context.MODE_APPEND);
		// With no stored expiry, 120 minus the current millis is negative, so the read below
		// yields null.
		long expires_in = pref.getLong(KEY_EXPIRES_IN, 120);
		String openId = pref.getString(KEY_UID, null);
		String accessToken = pref.getString(KEY_ACCESS_TOKEN, null);
		// Milliseconds left are turned into whole seconds; an expired entry gives a negative
		// value.
		long readExpires = (expires_in - System.currentTimeMillis()) / 1000;
		if (readExpires < 0 || openId == null || accessToken == null) {
			tencent = null;
		} else {
			// The remaining seconds, not the original lifetime, are handed back to the Tencent
			// object.
			tencent.setAccessToken(accessToken, String.valueOf(readExpires));
			tencent.setOpenId(openId);
		}

		return tencent;
	}

	/**
	 * 微信保存token，包括token、Expires、refreshToken、openId
	 * @param context
	 * @param fileName
	 */
	public static void writeAccessWXToken(Context context,
			WXLoginInfo wxLoginInfo, String fileName) {
		if (null == context || null == wxLoginInfo) {
			return;
		}
		Log.d("Login", "writeAccessWXToken: wxLoginInfo=" + wxLoginInfo.toString());
		SharedPreferences pref = context.getSharedPreferences(fileName,
				Context.MODE_APPEND);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(KEY_UID, wxLoginInfo.getOpenId());
		editor.putString(KEY_ACCESS_TOKEN, wxLoginInfo.getToken());
		// Same conversion as for QQ: seconds of lifetime become an absolute expiry in
		// milliseconds.
		editor.putLong(KEY_EXPIRES_IN, System.currentTimeMillis() + wxLoginInfo.getExpires() * 1000L);
		editor.putString(KEY_REFRESH_TOKEN, wxLoginInfo.getRefreshToken());
		editor.commit();

	}

	public static WXLoginInfo readAccessWXToken(Context context, String fileName) {
		WXLoginInfo wxLoginInfo = new WXLoginInfo();
		SharedPreferences pref = context.getSharedPreferences(fileName,
				Context.MODE_APPEND);
		// An expired access token is still read: the refresh needs its refresh token.
		long expires_in = pref.getLong(KEY_EXPIRES_IN, -1);
		String openId = pref.getString(KEY_UID, null);
		String accessToken = pref.getString(KEY_ACCESS_TOKEN, null);
		String refreshToken = pref.getString(KEY_REFRESH_TOKEN, null);
		// May be negative for an expired token; it is passed on as is and not checked here.
		long readExpires = (expires_in - System.currentTimeMillis()) / 1000;
		// All three strings must be present. A missing refresh token alone also yields null.
		if (openId == null || accessToken == null
				|| refreshToken == null) {
			wxLoginInfo = null;
		} else {
			wxLoginInfo.setToken(accessToken);
			wxLoginInfo.setRefreshToken(refreshToken);
			wxLoginInfo.setExpires(readExpires);
			wxLoginInfo.setOpenId(openId);
			Log.d("Login", "readAccessWXToken : wxLoginInfo=" + wxLoginInfo.toString());
		}
		return wxLoginInfo;
	}

	/**
	 * 清除用户授权信息。
	 * 
	 * @param context
	 *            应用程序上下文环境
	 */
	public static void clear(Context context, String fileName) {
		if (context != null) {
			SharedPreferences pref = context.getSharedPreferences(fileName,
					Context.MODE_APPEND);
			SharedPreferences.Editor editor = pref.edit();
			// Removes every key in the file, not just the token entries.
			editor.clear();
			editor.commit();
		}
	}
}
