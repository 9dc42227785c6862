// Stand-in for the Umeng update SDK: there is no update service; a check answers "no update" unless
// a test's own call has set one with setTestResponse.
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;

public class UmengUpdateAgent {
	private static UmengUpdateListener listener;
	private static UpdateResponse testResponse;

	/** For tests: the update the next checks find (null: none). */
	public static void setTestResponse(UpdateResponse response) {
		testResponse = response;
	}

	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	public static void setUpdateListener(UmengUpdateListener updateListener) {
		listener = updateListener;
	}

	public static void forceUpdate(Context context) {
		if (listener != null) {
			listener.onUpdateReturned(testResponse != null ? 0 : 1, testResponse);
		}
	}

	/**
	 * Shows a fixed message with no download, unlike Umeng's dialog built from the response.
	 */
	public static void showUpdateDialog(Context context, UpdateResponse response) {
		new AlertDialog.Builder(context).setMessage("A new version is available.")
				.setPositiveButton(android.R.string.ok, null).show();
	}
}
