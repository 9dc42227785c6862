/*
 * A WebView that configures itself once XML inflation finishes. It enables JavaScript, DOM storage
 * and an application cache in the context's cache directory, and appends the app's version code to
 * the user agent. It exposes a JavaScriptObj to pages as "stocknews" only on API 17 and above, and
 * switches to software rendering on API 11 through 15.
 */
package com.evtanix.stocknews.slide.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.evtanix.stocknews.entity.JavaScriptObj;
import com.evtanix.stocknews.tools.CommonUtil;

public class Browser extends WebView {

    /**
     * onFinishInflate runs only when the view is inflated from XML, so a Browser built with this
     * constructor in code keeps the default WebView settings.
     */
    public Browser(Context context) {
        super(context);
    }

    public Browser(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        WebSettings webSettings = this.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // 8388608 bytes is 8 MiB.
        webSettings.setAppCacheMaxSize(8388608L);
        
        //打开缓存
        String cacheDirPath = getContext().getCacheDir().getAbsolutePath();
        webSettings.setAppCachePath(cacheDirPath);
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);
        // The result is the default agent string followed by " stocknews/", the version code and "
        // (Royal Flush)", so pages can recognise the app and its version.
        final StringBuilder ua = new StringBuilder(webSettings.getUserAgentString());
        ua.append(" stocknews/").append(CommonUtil.getVersionCode(getContext())).append(" (Royal Flush)");
        webSettings.setUserAgentString(ua.toString());
        //4.2以下页面可经反射调用注入的java对象，不注册
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            addJavascriptInterface(new JavaScriptObj(), "stocknews");
        }
        setVerticalScrollBarEnabled(true);
        // setLayerType needs API 11, hence the inner check and the TargetApi annotation; from API
        // 16 on the default layer type is kept.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN ){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
                setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        }
        
    }
    
}
