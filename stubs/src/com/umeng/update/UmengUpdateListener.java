// Stand-in for the Umeng update SDK: the answer of an update check.
package com.umeng.update;

public interface UmengUpdateListener {
	/** updateStatus: 0 an update is there, 1 none. */
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
