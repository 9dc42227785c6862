/*
 * Singleton bridge between JavaScript in a WebView and native handlers. addJavascriptInterface
 * exposes an object named "android" whose onActionEvent forwards to the singleton. onWebviewShow
 * stores the current WebView in a soft reference, and onWebviewPageLoadFinish injects the script
 * from assets. JavaScript sends a JSON array of {handlerName, callbackId, data}. For each entry,
 * the handler name is looked up in mJavaScriptInterfaces to get a class name; that class is
 * created once by reflection, cached under the handler name, and given the WebView. Both page load
 * finish and page removal clear the cache, so handler instances last for a single page.
 */
package com.evtanix.android.webviewjsinterface;

import android.content.Context;
import android.os.Build;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>Description: webview与 javascript 交互类</p>
 */
public class WebviewJavaScriptBridge extends JavaScriptInterfaceFactory
{

    /**
     * js调用本地函数的方法名字
     */
    public final static String NATIVE_ACTION_NAME = "jsBridge";
    
    /**
     * 存放js的asset文件名
     */
    public static final String JSFILE_NAME = "WebViewJavascriptBridge.js";
    
    private static WebviewJavaScriptBridge mWebviewJavaScriptBridge = null;
    
    /**
     * Script text read from assets on the first successful load, then reused on every later page
     * load.
     */
    private String mJsString = null;
    
    /**
     * Private, so the only way to get an instance is getInstance.
     */
    private WebviewJavaScriptBridge()
    {
        
    }
    
    /**
     * 
     * <p>Description: 单例</p>
     * @return
     */
    public synchronized static WebviewJavaScriptBridge getInstance()
    {
        // Created lazily under the class lock taken by synchronized static, so concurrent first
        // calls still get one instance.
        if (mWebviewJavaScriptBridge == null)
        {
            mWebviewJavaScriptBridge = new WebviewJavaScriptBridge();
        }
        return mWebviewJavaScriptBridge;
    }
    
    /**
     * 缓存接口实例，避免重复创建
     */
    private Hashtable<String, JavaScriptInterface> mJSInterfaceMappingCache = new Hashtable<String, JavaScriptInterface>();
    
    /**
     * 软引用持有webview
     */
    private SoftReference<WebView> mWebviewRef = null;
    
    /**
     * 清除各插件缓存
     */
    private void clearInterfaces()
    {
        if (mJSInterfaceMappingCache == null || mJSInterfaceMappingCache.isEmpty())
        {
            return;
        }
        
        for (String key : mJSInterfaceMappingCache.keySet())
        {
            JavaScriptInterface tempJavaScriptInterface = mJSInterfaceMappingCache.get(key);
            if (tempJavaScriptInterface != null)
            {
                // Each cached handler is told it has been removed before the map is emptied. The
                // next message for that handler name creates a fresh instance.
                tempJavaScriptInterface.onInterfaceRemoved();
            }
        }
        mJSInterfaceMappingCache.clear();
    }
    
    /**
     * 
     * <p>Description: 解析webView组装的jsbridge队列任务</p>
     * 例如
     * [{"handlerName":"showinputbox","callbackId":"","data":"{\"value\":500,\"inputboxcallbackid\":\"guaguaka_callback_88888\"}"}]
     * @param queueString
     * @return
     */
    private ArrayList<MessageStruct> parseMessageQueue(String queueString)
    {
        // A null string gives null, and onActionEvent treats null the same as an empty list.
        if (queueString == null)
        {
            return null;
        }
        
        ArrayList<MessageStruct> resultList = new ArrayList<MessageStruct>();
        try
        {
            // If the whole string is not a JSON array, nothing is added and the list comes back
            // empty. If one element is not an object, parsing stops there: [{"handlerName":"a"},5]
            // returns only the first entry.
            JSONArray jArray = new JSONArray(queueString);
            for (int i = 0; i < jArray.length(); i++)
            {
                JSONObject tempObj = jArray.getJSONObject(i);
                if (tempObj != null)
                {
                    MessageStruct tempMessageStruct = new MessageStruct();
                    // optString returns "" for a missing key, so an entry with no callbackId or
                    // data gets "" rather than null.
                    tempMessageStruct.methodName = tempObj.optString("handlerName");
                    tempMessageStruct.callbackID = tempObj.optString("callbackId");
                    tempMessageStruct.messageData = tempObj.optString("data");
                    if (tempMessageStruct.methodName != null)
                    {
                        resultList.add(tempMessageStruct);
                    }
                }
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return resultList;
    }
    
    /**
     * 
     * <p>Description: 获取当前各自接口实例</p>
     * @param messageStruct
     * @return
     */
    private JavaScriptInterface getJavaScriptInterface(MessageStruct messageStruct)
    {
        if (messageStruct == null)
        {
            return null;
        }
        // Keyed by handler name, so repeated messages for one handler reuse the same instance
        // until clearInterfaces runs.
        JavaScriptInterface jInterface = mJSInterfaceMappingCache.get(messageStruct.methodName);
        
        if (jInterface == null)
        {
            try
            {
                // The class name is looked up by handler name in mJavaScriptInterfaces. An unknown
                // name passes null to Class.forName, which throws and is caught below.
                Class<JavaScriptInterface> clazz = (Class<JavaScriptInterface>) Class.forName(mJavaScriptInterfaces.get(messageStruct.methodName));
                // 通过newInstance创建对象
                if (clazz == null)
                {
                    return null;
                }
                // newInstance requires an accessible no-argument constructor. If it fails,
                // jInterface stays null and the message is skipped.
                jInterface = clazz.newInstance();
            }
            catch (ClassNotFoundException e)
            {
                e.printStackTrace();
            }
            catch (InstantiationException e)
            {
                e.printStackTrace();
            }
            catch (IllegalAccessException e)
            {
                e.printStackTrace();
            }
            catch (Exception e)
            {
            }
            
            // Failures are not cached, so the same handler name is tried again on the next
            // message.
            if (jInterface == null)
            {
                return null;
            }
            else
            {
                mJSInterfaceMappingCache.put(messageStruct.methodName, jInterface);
            }
        }
        
        return jInterface;
    }
    
    /**
     * 添加交互接口
     * @param webview
     */
    public void addJavascriptInterface(WebView webview)
    {
        if (webview == null)
        {
            return;
        }
        // Visible to page script as window.android. Only the method marked @JavascriptInterface
        // can be called from JavaScript on API 17 and later. It forwards through getInstance,
        // which is the only source of instances.
        webview.addJavascriptInterface(new Object()
        {
            @JavascriptInterface
            public void onActionEvent(String message)
            {
                WebviewJavaScriptBridge.getInstance().onActionEvent(message);
            }
        }, "android");
    }
    
    /**
     * webview 显示
     * 
     * @param webview
     */
    public void onWebviewShow(WebView webview)
    {
        // Only the most recent WebView is tracked; any earlier reference is dropped.
        if (mWebviewRef != null)
        {
            mWebviewRef.clear();
            mWebviewRef = null;
        }
        mWebviewRef = new SoftReference<WebView>(webview);
    }
    
    /**
     * 
     * <p>Description: 在webview加载完成的时候</p>
     */
    public void onWebviewPageLoadFinish()
    {
        if (mWebviewRef == null || mWebviewRef.get() == null)
        {
            return;
        }
        
        Context context = mWebviewRef.get().getContext();
        
        // If reading the asset fails, mJsString stays null and the read is retried on the next
        // page load.
        if (mJsString == null)
        {
            try (InputStream is = context.getAssets().open(JSFILE_NAME))
            {
                byte[] buffer = new byte[is.available()];
                is.read(buffer);
                mJsString = new String(buffer);
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        
        // With no script, the method returns before clearing the cache, so the handlers from the
        // previous page stay cached.
        if (mJsString == null || "".equals(mJsString))
        {
            return;
        }
        // 清除webview的各个插件映射
        clearInterfaces();
        // evaluateJavascript exists only from KITKAT (API 19), so older versions run the script
        // through a javascript: URL instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
        {
            mWebviewRef.get().loadUrl("javascript: " + mJsString);
        }
        else
        {
            mWebviewRef.get().evaluateJavascript(mJsString, null);
        }
    }
    
    /**
     * Clears the handlers and drops the WebView, so onActionEvent returns early until
     * onWebviewShow is called again.
     */
    public void onWebviewPageRemove()
    {
        clearInterfaces();
        if (mWebviewRef != null)
        {
            mWebviewRef.clear();
            mWebviewRef = null;
        }
    }
    
    /**
     * Holds one parsed queue entry. Because it is an inner class, each instance is tied to the
     * bridge.
     */
    class MessageStruct
    {
        /**
         * methodName
         */
        public String methodName;
        /**
         * callbackID
         */
        public String callbackID;
        /**
         * messageData
         */
        public String messageData;
    }
    
    /**
     * js端调用的入口
     * @param messageString json数据，解析为MessageStruct 队列
     */
    @JavascriptInterface
    public void onActionEvent(String messageString)
    {
        if (messageString == null)
        {
            return;
        }
        
        ArrayList<MessageStruct> messageList = parseMessageQueue(messageString);
        // A queue that cannot be parsed or is empty does nothing.
        if (messageList == null || messageList.size() == 0)
        {
            return;
        }
        // 必须webview对象存在（取一次，UI线程可能同时清掉引用）
        SoftReference<WebView> webviewRef = mWebviewRef;
        WebView webview = webviewRef == null ? null : webviewRef.get();
        if (webview == null)
        {
            return;
        }
        
        // Entries run in array order on the thread that called onActionEvent. When JavaScript
        // calls in, this is a background thread rather than the UI thread.
        for (int i = 0; i < messageList.size(); i++)
        {
            MessageStruct tempMessageStruct = messageList.get(i);
            // An unknown or failing handler skips only its own entry; the rest of the queue still
            // runs.
            JavaScriptInterface tempInterface = getJavaScriptInterface(tempMessageStruct);
            if (tempInterface == null)
            {
                continue;
            }
            // A non-empty callbackId selects the three-argument onEventAction. An empty one
            // selects the four-argument form, which also passes the handler name. For example, the
            // sample entry with callbackId "" takes the second branch with methodName
            // "showinputbox".
            if (tempMessageStruct.callbackID != null && !"".equals(tempMessageStruct.callbackID))
            {
                // 含有回调的
                tempInterface.onEventAction(webview, tempMessageStruct.callbackID, tempMessageStruct.messageData);
            }
            else
            {
                // 直接触发，不需回调函数
                tempInterface.onEventAction(webview, tempMessageStruct.callbackID, tempMessageStruct.methodName, tempMessageStruct.messageData);
            }
        }
    }
}
