/*
 * Exposes the current theme name to WebView JavaScript through one annotated method.
 */
package com.evtanix.stocknews.entity;

import android.webkit.JavascriptInterface;

import com.evtanix.stocknews.common.theme.ThemeManager;

public class JavaScriptObj {
	
	@JavascriptInterface
	public String theme() {
		return ThemeManager.getCurrentThemeName();
	}
}
