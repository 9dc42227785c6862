/*
 * Process-wide singleton that holds at most one ConnectionManager to the push server. Each
 * connectServer call tears down the previous connection and builds a new one from the Context
 * stored in PushSetting. PushSetting.setContext must therefore run before the first connect.
 */
package com.evtanix.android.common.net;

import com.evtanix.android.pushservice.PushSetting;

/**
 * <p>
 * Description: 推送服务进程的通信管理，持有与推送服务器的连接
 * </p>
 */
public class CommunicationManager {

    private static final CommunicationManager instance = new CommunicationManager();

    private ConnectionManager mConnectionManager;

    public static CommunicationManager getInstance() {
        return instance;
    }

    /**
     * 连接推送服务器（ServerManager.getServerIp():getServerPort()），使用PushSetting的Context
     */
    public void connectServer() {
        // Disconnecting first unregisters the old command receiver and closes its socket, so an
        // old and a new connection never both handle the same broadcast.
        if (mConnectionManager != null) {
            mConnectionManager.disconnectServer();
        }
        mConnectionManager = new ConnectionManager(PushSetting.getInstance().getContext());
        mConnectionManager.connect();
    }

    public ConnectionManager getmConnectionManager() {
        return mConnectionManager;
    }
}
