/*
 * Base for handlers that pages call. Each onEventAction records the calling WebView weakly along
 * with the callbackId. A later onActionCallBack wraps the result in a bridge response and runs it
 * in that WebView on the main thread. onInterfaceRemoved forgets both, after which callbacks are
 * skipped. Only the last call's id is kept, so a callback always answers the most recent request.
 */
package com.evtanix.android.webviewjsinterface;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>Description: js接口基类：记住调用它的webview和callbackId，回调页面</p>
 * 回调在UI线程执行 (见 assets/WebViewJavascriptBridge.js):
 * WebViewJavascriptBridge._handleMessageFromNative({"responseId":callbackId,"responseData":结果})
 */
public class BaseJavaScriptInterface implements JavaScriptInterface
{
    /**
     * Weak, so a handler kept alive elsewhere does not keep a discarded WebView alive.
     */
    private WeakReference<WebView> mWebviewRef = null;
    
    private String mCallbackId = null;
    
    public BaseJavaScriptInterface()
    {
    }
    
    @Override
    public void onEventAction(WebView webview, String callbackId, String data)
    {
        mWebviewRef = new WeakReference<WebView>(webview);
        mCallbackId = callbackId;
    }
    
    /**
     * 子类只实现3个参数的方法，这里转给它
     */
    @Override
    public void onEventAction(WebView webview, String callbackId, String methodName, String data)
    {
        // The methodName is dropped; subclasses only see the three-argument form.
        onEventAction(webview, callbackId, data);
    }
    
    @Override
    public void onInterfaceRemoved()
    {
        mWebviewRef = null;
        mCallbackId = null;
    }
    
    public void onActionCallBack(JSONObject json)
    {
        callBack(json);
    }
    
    public void onActionCallBack(JSONArray json)
    {
        callBack(json);
    }
    
    /**
     * 没有callbackId或webview已不在时不回调
     */
    private void callBack(Object responseData)
    {
        final WebView webview = mWebviewRef == null ? null : mWebviewRef.get();
        if (webview == null || mCallbackId == null || "".equals(mCallbackId))
        {
            return;
        }
        JSONObject message = new JSONObject();
        try
        {
            message.put("responseId", mCallbackId);
            // The JSONObject or JSONArray is nested as a value, not as a string. Example: id
            // "cb_1" with {"ok":1} gives {"responseId":"cb_1","responseData":{"ok":1}}.
            message.put("responseData", responseData);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        // The window.WebViewJavascriptBridge guard makes the call a no-op on pages that have not
        // loaded the bridge script.
        final String js = "window.WebViewJavascriptBridge && WebViewJavascriptBridge._handleMessageFromNative("
            + message.toString() + ");";
        // WebView methods must run on the main thread, while callBack may be invoked from any
        // thread.
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                // evaluateJavascript exists only from KITKAT; older versions run the script
                // through a javascript: URL.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
                {
                    webview.loadUrl("javascript:" + js);
                }
                else
                {
                    webview.evaluateJavascript(js, null);
                }
            }
        });
    }
}
