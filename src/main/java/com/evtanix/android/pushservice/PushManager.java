/*
 * Public entry points for apps. startWork caches the Client in private preferences, starts
 * PushService and sends a bind. Every command is built by send as a flat JSON object and broadcast
 * within this package, where the connection's command receiver writes it to the server. Only bind
 * attaches the Client, so other commands rely on an earlier bind for replies to be routed. The
 * cached client is what the connection rebinds from after reconnecting.
 */
package com.evtanix.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.evtanix.android.common.net.ConnectionManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * Package: com.evtanix.android.pushservice
 * ClassName: PushManager
 * Description: 推送接口。命令以广播发给PushService进程里的连接（见ConnectionManager），
 * 每条命令是发往推送服务器的一行JSON。
 */
public class PushManager {

    private static final String SP_NAME = "push_client";

    /**
     * 保存客户端信息，启动推送服务并绑定
     */
    public static void startWork(Context context, Client client) {
        // commit writes synchronously, so the cache is in place before the service starts and
        // reads it on connect.
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit()
                .putString("appId", client.getAppId()).putString("uid", client.getUid())
                .putString("tags", client.getTags())
                .putString("action", client.getMessageReceiverAction())
                .putString("name", client.getMessageReceiverName()).commit();
        context.startService(new Intent(context, PushService.class));
        // A service that is already connected gets the bind here; a new connection rebinds from the cache.
        bind(context, client);
    }

    public static void bind(Context context, Client client) {
        // org.json leaves out a key whose value is null, so a client without uid or tags sends a
        // bind without those fields.
        send(context, client, "TYPE", "bind", "APPID", client.getAppId(), "UID", client.getUid(),
                "TAGS", client.getTags());
    }

    public static void unBind(Context context, String appId) {
        send(context, null, "TYPE", "unbind", "APPID", appId);
    }

    public static void addTags(Context context, String appId, String tags) {
        send(context, null, "TYPE", "addtags", "APPID", appId, "TAGS", tags);
    }

    public static void delTags(Context context, String appId, String tags) {
        send(context, null, "TYPE", "deltags", "APPID", appId, "TAGS", tags);
    }

    /**
     * 停止推送服务（断开连接，服务器随之解除该连接上的绑定）
     */
    public static void destory(Context context, String appId) {
        context.stopService(new Intent(context, PushService.class));
    }

    /**
     * 消息回执，type如"PR"（已收到）
     */
    public static void feedBack(Context context, String appId, String pushId, String uid, String type) {
        send(context, null, "TYPE", "feedback", "APPID", appId, "ID", pushId, "UID", uid, "KIND", type);
    }

    /**
     * @return startWork保存的客户端信息，没有时为null
     */
    public static Client getClientInfoForCache(Context context) {
        // Returns null only when appId was never saved; the other fields may still be null.
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        if (!sp.contains("appId")) {
            return null;
        }
        Client client = new Client();
        client.setAppId(sp.getString("appId", null));
        client.setUid(sp.getString("uid", null));
        client.setTags(sp.getString("tags", null));
        client.setMessageReceiverAction(sp.getString("action", null));
        client.setMessageReceiverName(sp.getString("name", null));
        return client;
    }

    /**
     * 本设备在该app下的默认uid，首次调用时生成并保存
     */
    public static String getDefaultUid(Context context, String appId) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // The key is per appId, for example "defaultUid_a", so each app gets its own random UUID
        // that stays the same across calls once committed.
        String uid = sp.getString("defaultUid_" + appId, null);
        if (uid == null) {
            uid = UUID.randomUUID().toString();
            sp.edit().putString("defaultUid_" + appId, uid).commit();
        }
        return uid;
    }

    /**
     * keyValues alternate key and value and must have an even length. Example:
     * ("TYPE","unbind","APPID","x") becomes {"TYPE":"unbind","APPID":"x"}.
     */
    private static void send(Context context, Client client, String... keyValues) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < keyValues.length; i += 2) {
                json.put(keyValues[i], keyValues[i + 1]);
            }
        } catch (JSONException e) {
        }
        // setPackage restricts the broadcast to receivers in this app's package.
        Intent intent = new Intent(ConnectionManager.ACTION_COMMAND).setPackage(context.getPackageName())
                .putExtra(ConnectionManager.EXTRA_LINE, json.toString());
        if (client != null) {
            intent.putExtra(ConnectionManager.EXTRA_CLIENT, client);
        }
        context.sendBroadcast(intent);
    }
}
