// Stand-in for the UMS (Razor) analytics SDK: the app key and version it reports.
package com.wbtech.ums.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class CommonUtil {
	/** The UMS_APPKEY meta-data of the manifest, or "" when there is none. */
	public static String getAppKey(Context context) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			String key = ai.metaData == null ? null : ai.metaData.getString("UMS_APPKEY");
			return key == null ? "" : key;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/** The app's versionName, or "" when it can't be read. */
	public static String getVersion(Context context) {
		try {
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return name == null ? "" : name;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
