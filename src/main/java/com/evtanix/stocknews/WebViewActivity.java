/*
 * Base for web screens that expose JavaScript bridge interfaces. A static block maps script-side
 * names to handler class names and copies every entry into
 * JavaScriptInterfaceFactory.mJavaScriptInterfaces when the class loads. The ownPage flag, reset
 * at each page start, gates addOwnPageBridge: its injected object forwards messages only while
 * ownPage is true. isOwnPage supplies the test for that flag by comparing a url's host with the
 * official website's host or matching bundled asset pages.
 */
package com.evtanix.stocknews;

import android.net.Uri;
import android.os.Build;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.evtanix.android.webviewjsinterface.JavaScriptInterfaceFactory;
import com.evtanix.android.webviewjsinterface.WebviewJavaScriptBridge;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class WebViewActivity extends BaseActivity {

    /**
     * Keys are the names pages use, values the fully qualified handler class names; the static
     * block copies each pair into the factory's registry.
     */
    public static final Map<String, String> interfaceNames = new HashMap<String, String>();
    static {
        interfaceNames.put("executeAd", "com.evtanix.stocknews.webjs.ExecuteAd");
        interfaceNames.put("getInfo", "com.evtanix.stocknews.webjs.GetInfo");
        interfaceNames.put("showPic", "com.evtanix.stocknews.webjs.ShowPic");
        interfaceNames.put("jumpToHexinApp", "com.evtanix.stocknews.webjs.JumpToHexinApp");
        interfaceNames.put("showBrowser", "com.evtanix.stocknews.webjs.ShowBrowser");
        interfaceNames.put("jumpToNewsDetailActivity", "com.evtanix.stocknews.webjs.JumpToNewsDetail");
        interfaceNames.put("jse_query", "com.evtanix.stocknews.webjs.JseQuery");
        interfaceNames.put("jse_queryall", "com.evtanix.stocknews.webjs.JseQueryAll");
        interfaceNames.put("jumpToOtherApp", "com.evtanix.stocknews.webjs.JumpToOtherApp");
        interfaceNames.put("jumpToHexinAppBrowser", "com.evtanix.stocknews.webjs.JumpToHexinAppBrowser");
        interfaceNames.put("jumpToColumnDetail", "com.evtanix.stocknews.webjs.JumpToColumnDetail");
        interfaceNames.put("queryOrSetPushStatus", "com.evtanix.stocknews.webjs.QueryOrSetPushStatus");
        interfaceNames.put("saveQuestionAnswers", "com.evtanix.stocknews.webjs.SaveQuestionAnswers");
        interfaceNames.put("savePreSubListIds", "com.evtanix.stocknews.webjs.SavePreSubListIds");
        interfaceNames.put("jumpToMain", "com.evtanix.stocknews.webjs.JumpToMain");
        interfaceNames.put("eventUpDownAndScroll", "com.evtanix.stocknews.webjs.EventUpDownAndScroll");
        interfaceNames.put("eventJumpToRelation", "com.evtanix.stocknews.webjs.EventJumpToRelation");
        // 将上述接口注册到JavaScriptInterfaceFactory
        Iterator<Map.Entry<String, String>> iter = interfaceNames.entrySet().iterator();
        Map.Entry<String, String> entry;
        String name, value;
        while (iter.hasNext()) {
            entry = iter.next();
            name = entry.getKey();
            value = entry.getValue();
            JavaScriptInterfaceFactory.mJavaScriptInterfaces.put(name, value);
        }
    }

    /** 当前页面是否本应用自己的页面：只有它可使用js桥接（页面开始加载时重设） */
    protected volatile boolean ownPage = false;

    /** 与应用服务器同一主机的页面，或应用自带的页面 */
    protected boolean isOwnPage(String url) {
        // The reference host comes from the official_website_url string resource and is compared
        // case-insensitively.
        String host = Uri.parse(getString(R.string.official_website_url)).getHost();
        // A url without a host gives null, which equalsIgnoreCase treats as unequal, so then only
        // asset pages match.
        return url != null && (url.startsWith("file:///android_asset/") || host.equalsIgnoreCase(Uri.parse(url).getHost()));
    }

    /**
     * 注册java和javascript交互桥接类：只应答本应用自己的页面；4.2以下页面可经反射调用注入的对象，不注册。
     * 同名"android"接口：先把桥指回发消息的这个webview（别的页面可能已占用或清掉它），再交给桥
     */
    protected void addOwnPageBridge(final WebView webview) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webview.addJavascriptInterface(new Object() {
                // From API 17 only methods with this annotation are callable from page script.
                @JavascriptInterface
                public void onActionEvent(String message) {
                    // This method runs on the WebView's JavaScript thread rather than the main
                    // thread, which is why ownPage is volatile.
                    if (ownPage) {
                        // Points the bridge at this WebView first, so the message is handled for
                        // the view that sent it.
                        WebviewJavaScriptBridge.getInstance().onWebviewShow(webview);
                        WebviewJavaScriptBridge.getInstance().onActionEvent(message);
                    }
                }
            }, "android");
        }
    }

}
