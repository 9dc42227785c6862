/*
 * Stores the list ids sent by a page as one comma-joined string under "questions_columns" in the
 * "hexin_preference" preferences. A missing "listids" array or bad JSON is logged, and nothing is
 * saved.
 */
package com.evtanix.stocknews.webjs;

import android.webkit.WebView;

import com.evtanix.android.webviewjsinterface.BaseJavaScriptInterface;
import com.evtanix.stocknews.tools.SPConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 保存精品推荐预选样本股栏目id
 */
public class SavePreSubListIds extends BaseJavaScriptInterface {

    /**
     * { "listids":["上证380","上证180","上证50","ETF"] }
     */

    public SavePreSubListIds() {
        super();
    }

    @Override
    public void onEventAction(WebView webview, String callbackid, String data) {
        super.onEventAction(webview,callbackid,data);
        // 执行任务
        JSONArray columns = null;
        try {
            JSONObject jsonObject = new JSONObject(data);
            columns = jsonObject.getJSONArray("listids");
            StringBuffer columnsBuf = new StringBuffer();
            // optString never returns null, so every element, even an empty one, adds a trailing
            // comma: ["A","B"] builds "A,B,".
            for (int i = 0; i < columns.length(); i++) {
                String tempColumn = columns.optString(i);
                if (tempColumn != null) {
                    columnsBuf.append(tempColumn + ",");
                }
            }
            String columnsStr = columnsBuf.toString();
            // "A,B," is trimmed to "A,B" and saved. An empty array gives "" and leaves the stored
            // value unchanged, while a single empty element gives "," and saves "".
            if (columnsStr != null && columnsStr.length() > 1) {
                // 去掉末尾的逗号
                columnsStr = columnsStr.substring(0, columnsStr.length() - 1);
                SPConfig.saveStringSPValue(webview.getContext(), "hexin_preference",
                        "questions_columns", columnsStr);
            } 
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
    }
}
