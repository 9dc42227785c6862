// Stand-in for the UMS (Razor) analytics SDK: device facts as far as a normal app may read them today.
package com.wbtech.ums.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class TelephMgr {
	/** [0] is the device id: the ANDROID_ID ("" when the device has none). */
	public static String[] getToken(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return new String[] { id == null ? "" : id };
	}

	/** Apps may no longer read the IMEI: always "". */
	public static String getIMEI(Context context) {
		return "";
	}

	/** Apps may no longer read the IMSI: always "". */
	public static String getSubscriberId(Context context) {
		return "";
	}

	/** The first IPv4 address that is not a loopback one, or "". */
	public static String getIp() {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress a : Collections.list(ni.getInetAddresses())) {
					if (!a.isLoopbackAddress() && a instanceof Inet4Address) {
						return a.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
		}
		return "";
	}

	/** Android hides the MAC from apps and gives every one this value. */
	public static String getLocalMacAddress(Context context) {
		return "02:00:00:00:00:00";
	}

	/** "WIFI", "2G", "3G", "4G", or "" when there is no network. */
	public static String getNetWorkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return "";
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "WIFI";
		}
		switch (info.getSubtype()) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return "2G";
		case TelephonyManager.NETWORK_TYPE_LTE:
		case TelephonyManager.NETWORK_TYPE_NR:
			return "4G";
		default:
			return "3G";
		}
	}
}
