// Stand-in for Apache Cordova (3.x shape): what the activity hosting a CordovaWebView gives plugins.
package org.apache.cordova;

import android.app.Activity;
import android.content.Intent;

import java.util.concurrent.ExecutorService;

public interface CordovaInterface {
	Activity getActivity();

	ExecutorService getThreadPool();

	void setActivityResultCallback(CordovaPlugin plugin);

	void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode);

	Object onMessage(String id, Object data);
}
