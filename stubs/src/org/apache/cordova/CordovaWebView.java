// Stand-in for Apache Cordova (3.x shape): a WebView whose page calls a plugin through the JavaScript
// object "cordova": cordova.exec(service, action, argsJson, callbackId). The plugin class named for
// the service in res/xml/config.xml (see Config) is made once per view and runs execute(action,
// args, callbackContext) on the main thread; its answer calls the page's
// cordovaCallback(callbackId, ok, message). The host activity (the view's context) must be a
// CordovaInterface.
package org.apache.cordova;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class CordovaWebView extends WebView {
	private final Handler main = new Handler(Looper.getMainLooper());
	private final Map<String, CordovaPlugin> plugins = new HashMap<String, CordovaPlugin>();

	public CordovaWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getSettings().setJavaScriptEnabled(true);
		addJavascriptInterface(new Bridge(), "cordova");
	}

	public void handleDestroy() {
		// Plugins are dropped without being told, where Cordova calls each plugin's onDestroy.
		loadUrl("about:blank");
		plugins.clear();
	}

	/** Runs js in the page, on the main thread. */
	void sendJavascript(final String js) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			evaluateJavascript(js, null);
		} else {
			main.post(new Runnable() {
				@Override
				public void run() {
					evaluateJavascript(js, null);
				}
			});
		}
	}

	private void exec(String service, String action, String argsJson, String callbackId) {
		CallbackContext callback = new CallbackContext(callbackId, this);
		try {
			CordovaPlugin plugin = plugins.get(service);
			if (plugin == null) {
				String name;
				synchronized (Config.plugins) {
					name = Config.plugins.get(service);
				}
				if (name == null) {
					callback.error("No plugin: " + service);
					return;
				}
				plugin = (CordovaPlugin) Class.forName(name).newInstance();
				plugin.cordova = (CordovaInterface) getContext();
				plugin.webView = this;
				plugins.put(service, plugin);
			}
			if (!plugin.execute(action, new JSONArray(argsJson == null ? "[]" : argsJson), callback)) {
				callback.error("No action: " + action);
			}
		} catch (Exception e) {
			callback.error(e.toString());
		}
	}

	class Bridge {
		@JavascriptInterface
		public void exec(final String service, final String action, final String argsJson, final String callbackId) {
			// Posting to the main thread makes execute run there, whereas Cordova runs it on the
			// bridge's own thread.
			main.post(new Runnable() {
				@Override
				public void run() {
					CordovaWebView.this.exec(service, action, argsJson, callbackId);
				}
			});
		}
	}
}
