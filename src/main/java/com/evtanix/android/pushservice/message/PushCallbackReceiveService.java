/*
 * Receives push-service callbacks as start commands and routes them to the abstract hooks a
 * subclass implements. Each start reads the intent action and its callbackaction extra. The
 * broadcast-wide action carries the connect and restart events, and any other action carries the
 * bind, tag and message events. All hooks run on the service's main thread, and the service cannot
 * be bound.
 */
package com.evtanix.android.pushservice.message;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.evtanix.android.common.logging.Logcat;
import com.evtanix.android.pushservice.Client;
import com.evtanix.android.pushservice.PushManager;

/**
 * service用于接收来自push服务的回调
 * 客户端通过继承此类并在清单文件中申明来接收push服务的回调
 * 注意这里的回调都是在service的主线程中，
 * 如有耗时操作请在client回调后进行异步处理（比如开启一个线程）
 */
 
public abstract class PushCallbackReceiveService extends Service {
    protected static final String TAG = "PCReceiveService";
    /**
     * Set to the service itself in onCreate, so getContext returns null only before the service
     * has been created.
     */
    private Context mContext = null;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can only start this service and never bind to it, so every
        // callback arrives through onStartCommand.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The extra names the callback kind, and the intent action only selects which group of
        // kinds is checked, so an auth value sent under any other action is ignored.
        String action = intent.getStringExtra("callbackaction");
        if ("com.evtanix.android.push.action.CALLBACKALL".equals(intent.getAction())) {
            if ("callbackaction_auth".equals(action)) {
                Logcat.d(TAG, "PCReceiveService_onReceive:info=push服务启动成功");
                this.onConnectedPushServer();
            } else if ("callbackaction_restart".equals(action)) {
                Logcat.d(TAG, "PCReceiveService_onReceive:info=收到启动服务或重新重启服务消息");
                // On a restart the client reloads its own info from the cache and binds again.
                // When nothing is cached, no bind happens and no hook is called.
                Client cinfo = PushManager.getClientInfoForCache(this);
                if (cinfo != null) {
                    PushManager.bind(this, cinfo);
                    Logcat.d(TAG, "客户端从sp读取自己的信息重新绑定");
                }
            }
        } else {
            if ("callbackaction_bind".equals(action)) {
                Logcat.d(TAG, "PCReceiveService_onReceive:info=应用注册失败");
                // The error code is fixed at 1 here, and the message comes from the callbackmsg
                // extra.
                this.onBindAppFaild(1, intent
                        .getParcelableExtra("callbackmsg"));
            } else if ("callbackaction_addtags".equals(action)) {
                // Tag additions and removals are only logged, and no subclass hook is called for
                // them.
                Logcat.d(TAG, "PCReceiveService_onReceive:info=增加TAG成功");
            } else if ("callbackaction_deltags".equals(action)) {
                Log.d(TAG, "PCReceiveService_onReceive:info=删除TAG成功");
            } else if ("callbackaction_pushmsg".equals(action)) {
                PushMessage msg = intent
                        .getParcelableExtra("callbackmsg");
                Logcat.d(TAG, "客户端push接收   pushid = " + msg.getPushIdFromMsg());
                // Receipt is acknowledged with the PR status before the message is handed to the
                // subclass, so the feedback is sent even if the hook throws.
                PushManager.feedBack(this, msg.getAppId(), msg.getPushIdFromMsg(), msg
                        .getUid(), "PR");
                this.onReceiveMessage(msg);
            }

        }
        // START_NOT_STICKY means that if the process is killed, the system does not restart the
        // service until a new start intent arrives.
        return Service.START_NOT_STICKY;
    }

    /**
     * 在此方法中进行应用push服务收到系统推送的广播
     *
     * @param message push消息
     */
    public abstract void onReceiveMessage(PushMessage message);

    /**
     * 在此方法中进行app注册绑定失败的回调实现
     *
     * @param errorCode 错误码
     * @param message   push消息
     */
    public abstract void onBindAppFaild(int errorCode, PushMessage message);

    /**
     * 在此方法中进行服务连接失败的回调实现
     *
     * @param errorCode 错误码
     * @param message   push消息
     */
    public abstract void onConnectPushServerFaild(int errorCode, PushMessage message);

    /**
     * 在此方法中进行服务连接成功的回调实现
     */
    public abstract void onConnectedPushServer();

    /**
     * get context
     *
     * @return Context
     */
    public Context getContext() {
        return mContext;
    }

}
