/*
 * Singleton holding the push service process's Context. CommunicationManager reads it on every
 * connect, so setContext has to be called first.
 */
package com.evtanix.android.pushservice;

import android.content.Context;

/**
 * Package: com.evtanix.android.pushservice
 * ClassName: PushSetting
 * Description: 推送服务进程的全局设置，保存服务的Context
 */
public class PushSetting {

    private static final PushSetting instance = new PushSetting();

    /**
     * Null until setContext is called.
     */
    private Context mContext;

    public static PushSetting getInstance() {
        return instance;
    }

    public Context getContext() {
        return mContext;
    }

    public void setContext(Context context) {
        mContext = context;
    }
}
