/*
 * Handles a page's request to open another app, using a JSON payload that names a package, an
 * optional activity class and a fallback URL. If the package is installed, a named class is
 * started only when the package manager reports that activity as exported; otherwise the package's
 * launch intent is used. If the package is not installed, the URL is opened with a browsable view
 * intent. A non-empty statId first records the "gsrd_khzh" event in both statistics channels, and
 * malformed JSON ends the call before anything is counted or launched.
 */
package com.evtanix.stocknews.webjs;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.WebView;

import com.evtanix.android.webviewjsinterface.BaseJavaScriptInterface;
import com.evtanix.stocknews.tools.CommonUtil;
import com.evtanix.stocknews.tools.StatisticalUtil;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通知app跳转
 */
public class JumpToOtherApp extends BaseJavaScriptInterface {
    @Override
    public void onEventAction(WebView webview, String callbackid, String data) {
        super.onEventAction(webview,callbackid,data);
        JSONObject params = null;
        try {
            params = new JSONObject(data);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        // optString gives "" for a missing key, so a payload without statId skips the counting
        // below.
        String statId = params.optString("statId");
        if(statId != null && statId.length() != 0){
            StatisticalUtil.saveCountToServer(webview.getContext(), "gsrd_khzh");
            MobclickAgent.onEvent(webview.getContext(), "gsrd_khzh");
        }
        String packageName = params.optString("packageName");
        String url = params.optString("url");
        String className = params.optString("className");
        
        if (url != null && packageName != null) {
            // 获得到要打开应用的包名后，判断应用是否存在
            if (CommonUtil.isAppInstalled(webview.getContext(), packageName)) {// 应用存在
                // An empty className means the app's default entry:
                // {"packageName":"p","className":""} takes the launch-intent branch.
                if(className != null && !"".equals(className)){
                    ComponentName mComponentName = new ComponentName(packageName, className);//参数1：包名，参数2：要打开的页面
                    // Another app's activity that is not exported cannot be started from here, so
                    // the request is dropped silently and no callback is sent.
                    if (!isExportedActivity(webview.getContext().getPackageManager(), mComponentName)) {
                        return;
                    }
                    Intent intent = new Intent();
                    intent.setComponent(mComponentName);
                    webview.getContext().startActivity(intent);
                }else{
                    PackageManager mPackageManager = webview.getContext().getPackageManager();    
                    Intent intent = mPackageManager.getLaunchIntentForPackage(packageName);            
                    webview.getContext().startActivity(intent);
                }
            } else {// 应用未安装
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                // Clearing the component and selector keeps the intent implicit, so it resolves
                // only through the URL and the CATEGORY_BROWSABLE filter.
                intent.setComponent(null);
                intent.setSelector(null);
                webview.getContext().startActivity(intent);
            }
        }
    }

    /**
     * Returns true only when the component resolves to an ActivityInfo whose exported flag is set.
     * An unknown package or class raises NameNotFoundException, which is logged and treated as not
     * exported.
     */
    private static boolean isExportedActivity(PackageManager packageManager, ComponentName componentName) {
        try {
            ActivityInfo info = packageManager.getActivityInfo(componentName, 0);
            return info != null && info.exported;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

}
