// Stand-in for Apache Cordova (3.x shape): a native service a page calls by its name in
// res/xml/config.xml.
package org.apache.cordova;

import org.json.JSONArray;
import org.json.JSONException;

public class CordovaPlugin {
	public CordovaInterface cordova;
	public CordovaWebView webView;

	/** Runs action; false when the plugin has no such action. */
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		return false;
	}
}
