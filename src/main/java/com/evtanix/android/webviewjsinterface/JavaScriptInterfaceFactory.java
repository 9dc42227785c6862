/*
 * Shared registry mapping a handler name to the full class name of its handler. Hashtable makes
 * individual reads and writes synchronized.
 */
package com.evtanix.android.webviewjsinterface;

import java.util.Hashtable;
import java.util.Map;

/**
 * <p>Description: js接口注册表：handlerName -> 处理类的完整类名（WebViewActivity填写）</p>
 */
public class JavaScriptInterfaceFactory
{
    public static final Map<String, String> mJavaScriptInterfaces = new Hashtable<String, String>();
}
