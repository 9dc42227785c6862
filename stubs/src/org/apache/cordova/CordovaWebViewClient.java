// Stand-in for Apache Cordova (3.x shape): the web view client a CordovaWebView's host sets; pages
// load in the view itself.
package org.apache.cordova;

import android.webkit.WebViewClient;

public class CordovaWebViewClient extends WebViewClient {
	/**
	 * Both arguments are ignored here.
	 */
	public CordovaWebViewClient(CordovaInterface cordova, CordovaWebView view) {
	}
}
