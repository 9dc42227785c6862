/*
 * Android service that starts push networking. onCreate gives PushSetting the application context,
 * asks CommunicationManager to connect, and then publishes itself in the static pushService field.
 * onDestroy disconnects, clears both, and kills its own process. onBind returns null, so the
 * service can be started but not bound.
 */
package com.evtanix.android.pushservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.evtanix.android.common.logging.Logcat;
import com.evtanix.android.common.net.CommunicationManager;

/**
 * Package: com.evtanix.android.pushservice
 * ClassName: PushService
 * Description: 推送服务类
 */
public class PushService extends Service {

    private static final String TAG = "PushService";
    //  Push服务
    public static PushService pushService = null;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logcat.d(TAG, "PushService  onCreate()");
        // 设置context并连接服务器
        PushSetting.getInstance().setContext(getApplicationContext());
        CommunicationManager.getInstance().connectServer();
        // Assigned last, so pushService is non-null only after a connect has been requested.
        pushService = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // Disconnects only when both the manager and its connection manager exist.
        if (CommunicationManager.getInstance() != null
                && CommunicationManager.getInstance().getmConnectionManager() != null) {
            CommunicationManager.getInstance().getmConnectionManager()
                    .disconnectServer();
        }
        
        Logcat.d(TAG, "onDestroy");
        pushService = null;
        // Clears the context that onCreate stored.
        PushSetting.getInstance().setContext(null);
        
        //强行停止服务
        android.os.Process.killProcess(android.os.Process.myPid());
        Logcat.d(TAG, "killProcess");
        
        super.onDestroy();
    }
    
    @Override
    public void onLowMemory() {
        Logcat.d(TAG, "onLowMemory");
        super.onLowMemory();
    }

}
