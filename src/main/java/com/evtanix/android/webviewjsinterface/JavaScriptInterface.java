package com.evtanix.android.webviewjsinterface;

import android.webkit.WebView;

/**
 * <p>Description: 一个js接口（handlerName对应的处理类）</p>
 */
public interface JavaScriptInterface
{
    /**
     * 页面带callbackId调用
     */
    void onEventAction(WebView webview, String callbackId, String data);
    
    /**
     * 页面不带callbackId调用
     */
    void onEventAction(WebView webview, String callbackId, String methodName, String data);
    
    /**
     * 页面重新加载或webview移除时，实例被丢弃
     */
    void onInterfaceRemoved();
}
