/*
 * Serves a page's push-reminder request for one stock list: tag "0" queries the current state and
 * tag "1" opens the settings screen. A query reads the current user's subscribed list ids from the
 * local database and answers the page through onActionCallBack with pushStatus "1" or "0". A set
 * stores this instance in RuntimeManager, starts PushSettingActivity with the list id as the
 * "listid" extra, and logs the action. The listId field keeps the last requested id on the
 * instance that RuntimeManager holds.
 */
package com.evtanix.stocknews.webjs;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.evtanix.android.webviewjsinterface.BaseJavaScriptInterface;
import com.evtanix.stocknews.PushSettingActivity;
import com.evtanix.stocknews.R;
import com.evtanix.stocknews.db.DBOperator;
import com.evtanix.stocknews.runtimemanager.RuntimeManager;
import com.evtanix.stocknews.tools.StatisticalUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询或设置股票池分类提醒接口
 */
public class QueryOrSetPushStatus extends BaseJavaScriptInterface {

    /**
     * 0表示查询，1表示设置 { "tag":"0", "listId":"中证500" }
     */

    public QueryOrSetPushStatus() {
        super();
    }

    // 查询或订阅
    public static final String KEY_TAG = "tag";
    public static final String KEY_LISTID = "listId";
    public static final String KEY_PUSH_STATUS = "pushStatus";
    public static final String KEY_RES_CODE = "responseCode";

    /**
     * tag 0表示查询 1表示设置
     */
    public static final String TAG_SEARCH = "0";
    public static final String TAG_SET = "1";
    /**
     * pushStatus 0表示关闭推送，1表示开启推送
     */
    public static final String PUSH_STATUS_ON = "1";
    public static final String PUSH_STATUS_OFF = "0";
    /**
     * Overwritten on every call that parses, and set to "" when the payload has no listId.
     */
    public String listId = null;

    @Override
    public void onEventAction(WebView webview, String callbackid, String data) {
        super.onEventAction(webview,callbackid,data);
        // 执行任务
        Intent pushIntent = new Intent(webview.getContext(), PushSettingActivity.class);

        JSONObject params = null;
        try {
            params = new JSONObject(data);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        String tag = params.optString(KEY_TAG);
        listId = params.optString(KEY_LISTID);
        JSONObject json = new JSONObject();
        try {
            // Any tag other than "0" or "1", including a missing one, does nothing and sends no
            // callback to the page.
            if (tag != null && tag.equals(TAG_SEARCH)) {
                // 查询
                DBOperator dbOperator = new DBOperator(webview.getContext());
                String user_id = RuntimeManager.getInstance().getUserId();
                List<String> oldPushOnListID = dbOperator.queryMyPushListId(user_id);
                // The match is on the exact string, so pushStatus is "1" only if the requested id
                // appears as-is among the ids returned for the user.
                if (oldPushOnListID.indexOf(listId) != -1) {
                    json.put(KEY_PUSH_STATUS, PUSH_STATUS_ON);
                } else {
                    json.put(KEY_PUSH_STATUS, PUSH_STATUS_OFF);
                }
                onActionCallBack(json);
            } else if (tag != null && tag.equals(TAG_SET)) {
                // 设置
                // 跳转到设置界面
                RuntimeManager.getInstance().setPushJsInstance(this);
                // With an empty id the settings screen starts without a "listid" extra.
                if (listId != null && listId.length() != 0) {
                    pushIntent.putExtra("listid", listId);
                }
                webview.getContext().startActivity(pushIntent);
                ((Activity) webview.getContext()).overridePendingTransition(R.anim.slide_in_right, R.anim.cataleptic);
                StatisticalUtil.saveUserAct2Razor(webview.getContext(), "details_seqclass.push", null, listId, "1",
                        null, null, null, null, null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
