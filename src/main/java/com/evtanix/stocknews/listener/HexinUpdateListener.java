/*
 * Receives Umeng update-check results through one shared instance. getInstance replaces the stored
 * activity and type on each call, so results go to the last caller. An update prompt is shown from
 * the main screens only on every twentieth check with an update. It is always shown from the
 * settings screen. The check count is kept in preferences.
 */
package com.evtanix.stocknews.listener;

import android.app.Activity;
import android.widget.Toast;

import com.evtanix.stocknews.R;
import com.evtanix.stocknews.tools.SPConfig;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class HexinUpdateListener implements UmengUpdateListener {
	/**
	 * 用于主界面 3个Tab页面的检查版本更新结果的调用接口
	 */
	public static int TYPE_MAIN = 0;
	/**
	 * 用于设置界面检查版本更新结果的调用接口
	 */
	public static int TYPE_SETTING = 1;

	/**
	 * Shared across callers; each getInstance call overwrites its context and type.
	 */
	private static HexinUpdateListener hexinUpdateListener = null;
	private Activity mContext = null;
	private int mType = TYPE_MAIN; // 默认为主界面的版本更新结果

	public static HexinUpdateListener getInstance(Activity context, int type) {
		if (hexinUpdateListener == null) {
			hexinUpdateListener = new HexinUpdateListener();
		}
		hexinUpdateListener.setContext(context);
		hexinUpdateListener.setType(type);

		return hexinUpdateListener;
	}

	private HexinUpdateListener() {

	}

	private void setContext(Activity context) {
		this.mContext = context;
	}

	private void setType(int type) {
		this.mType = type;
	}

	@Override
	public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
		// A missing or finishing activity gets no dialog or toast, and the count is left
		// unchanged.
		if (mContext == null || mContext.isFinishing()) {
			return;
		}

		switch (updateStatus) {

		case 0: // has update

			// The count starts at 0, so the first check with an update prompts. Counts 1 to 19
			// stay silent on the main screens, and 20 prompts again.
			int startCount = SPConfig.getIntSPValue(mContext,
					"hexin_preference",
					"start_count", 0);

			/**
			 * 主界面每开启20次弹出一次更新提示,设置界面始终弹出
			 */
			if (startCount % 20 == 0) {
				UmengUpdateAgent.showUpdateDialog(mContext, updateInfo);
			} else if (mType == TYPE_SETTING) {
				UmengUpdateAgent.showUpdateDialog(mContext, updateInfo);
			}
			startCount++;
			SPConfig.saveIntSPValue(mContext,
					"hexin_preference",
					"start_count", startCount);
			break;
		case 1: // has no update

			if (mType == TYPE_SETTING) {
				Toast.makeText(mContext,
						mContext.getResources().getString(R.string.already_new),
						Toast.LENGTH_SHORT).show();
			}
			// With no update the count goes back to 0, so the next update found prompts at once.
			SPConfig.saveIntSPValue(mContext,
					"hexin_preference",
					"start_count", 0);
			break;
		default:
			break;
		}
	}
}
