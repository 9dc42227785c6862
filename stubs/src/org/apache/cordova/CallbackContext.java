// Stand-in for Apache Cordova (3.x shape): answers one call from the page by running the page's
// cordovaCallback(callbackId, ok, message) in it.
package org.apache.cordova;

import org.json.JSONObject;

public class CallbackContext {
	private final String callbackId;
	private final CordovaWebView webView;

	public CallbackContext(String callbackId, CordovaWebView webView) {
		this.callbackId = callbackId;
		this.webView = webView;
	}

	public void success(JSONObject message) {
		answer(true, String.valueOf(message));
	}

	public void error(String message) {
		answer(false, JSONObject.quote(message));
	}

	private void answer(boolean ok, String message) {
		webView.sendJavascript("cordovaCallback(" + JSONObject.quote(callbackId) + "," + ok + "," + message + ");");
	}
}
