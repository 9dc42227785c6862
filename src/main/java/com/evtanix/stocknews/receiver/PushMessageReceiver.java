/*
 * Turns incoming push messages into status-bar notifications: onReceiveMessage checks a
 * preference, parses the JSON payload, skips ids already stored in the database, then stores the
 * push and posts a notification that opens MainActivity. Connection and binding callbacks are left
 * empty.
 */
package com.evtanix.stocknews.receiver;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.evtanix.android.pushservice.message.PushCallbackReceiveService;
import com.evtanix.android.pushservice.message.PushMessage;
import com.evtanix.stocknews.MainActivity;
import com.evtanix.stocknews.R;
import com.evtanix.stocknews.db.DBOperator;
import com.evtanix.stocknews.runtimemanager.RuntimeManager;
import com.evtanix.stocknews.tools.Log;
import com.evtanix.stocknews.tools.SPConfig;
import com.evtanix.stocknews.tools.StatisticalUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageReceiver extends PushCallbackReceiveService {

	/**
	 * Static and incremented after each notification, so every push gets its own notification id
	 * and PendingIntent request code, 100 then 101 and so on, and earlier notifications are not
	 * replaced.
	 */
	private static int messageNotificationID = 100;
	private DateFormat dateFormat = null;

	private DBOperator operator = null;

	/**
	 * Bind and connect events are ignored; nothing is retried or logged.
	 */
	@Override
	public void onBindAppFaild(int arg0, PushMessage arg1) {

	}

	@Override
	public void onConnectPushServerFaild(int arg0, PushMessage arg1) {

	}

	@Override
	public void onConnectedPushServer() {

	}

	@Override
	public void onReceiveMessage(PushMessage message) {
		// Defaults to true, so pushes are shown unless the setting has been saved as false.
		boolean isRevPush = SPConfig.getBooleanSPValue(getContext(), "hexin_preference", "is_rev_push_all", true);
		if (isRevPush) {
			try {
				operator = new DBOperator(getContext());
				JSONObject json = new JSONObject(message.getMsg());
				String id = json.optString("ID");
				String desc = json.optString("DESC");
				// A message without APPMSG throws JSONException here and is dropped below.
				JSONObject appmsg = json.getJSONObject("APPMSG");
				String url = appmsg.optString("URL");
				// Only a new id is stored and shown; a repeated id is skipped without any
				// notification.
				if (!hasPushInDatabase(operator, id)) {
					SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					String date = dateFormat.format(new Date(System.currentTimeMillis()));
					operator.insertPush(id, desc, url, date, RuntimeManager.getInstance().getUserId());
					// 没有接收过，弹出通知
					sendNotification(getContext(), id, desc, url);
					StatisticalUtil.saveNetWorkAct2Razor(getContext(), "push.receive", "notification", id);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	}

	private boolean hasPushInDatabase(DBOperator operator, String id) {
		// A missing database helper or an empty id counts as already received, so such a message
		// is never stored or shown.
		if ((operator == null) || id == null || "".equals(id))
			return true;
		else
			return operator.isExistPush(id);
	}

	@SuppressLint("SimpleDateFormat")
	private void sendNotification(Context context, String id, String desc, String url) {
		Log.d("PushMessageReceiver", "receiver a push!");
		Notification msg = new Notification(R.drawable.icon_notification, desc, System.currentTimeMillis());
		RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.view_notification);
		view.setTextViewText(R.id.tvContent, desc);
		// The database keeps the full timestamp, while the notification shows only hours and
		// minutes.
		dateFormat = new SimpleDateFormat("HH:mm");
		view.setTextViewText(R.id.tvTime, dateFormat.format(new Date()));
		msg.contentView = view;
		Intent msgIntent = new Intent(context, MainActivity.class);
		msgIntent.putExtra("from", "push");
		msgIntent.putExtra("newsUrl", url);
		msgIntent.putExtra("title", desc);
		msgIntent.putExtra("pic", "");
		// MainActivity gets the URL, the description as title and an empty pic; notification_id is
		// added only when the id is non-empty.
		if (id != null && id.length() > 0) {
			msgIntent.putExtra("notification_id", id);
		}
		// FLAG_CANCEL_CURRENT drops any earlier PendingIntent with this request code, so the
		// extras set above are the ones delivered.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, messageNotificationID, msgIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		msg.contentIntent = pendingIntent;
		// Sound is added to the defaults, and auto-cancel removes the notification once it is
		// tapped.
		msg.defaults |= Notification.DEFAULT_SOUND;
		msg.flags |= Notification.FLAG_AUTO_CANCEL;
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(messageNotificationID++, msg);
	}

}
