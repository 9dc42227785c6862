/*
 * Keeps one TCP connection to the push server and bridges it with local app components. connect
 * registers a receiver for ACTION_COMMAND broadcasts, whose lines go out through a single writer
 * thread, and starts a pool thread that opens the socket and reads lines. Each received line is
 * posted to the main thread, parsed, matched to a bound client by APPID and delivered by
 * startService to that client's receiver class. disconnectServer is one-shot: afterwards incoming
 * lines are ignored and the instance cannot connect again.
 */
package com.evtanix.android.common.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.evtanix.android.common.logging.Logcat;
import com.evtanix.android.common.util.HexinThreadPool;
import com.evtanix.android.pushservice.Client;
import com.evtanix.android.pushservice.PushManager;
import com.evtanix.android.pushservice.message.PushMessage;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * <p>
 * Description: 与推送服务器的TCP连接。协议：双方每行发送一个JSON对象（UTF-8），用"TYPE"区分。
 * 客户端发 bind(APPID,UID,TAGS) / unbind(APPID) / addtags、deltags(APPID,TAGS) / feedback(APPID,ID,UID,KIND)；
 * 服务器回 bind、addtags、deltags(APPID,CODE)，推送 pushmsg(ID,APPID,CODE,DESC,APPMSG{URL})。
 * PushManager的命令以广播ACTION_COMMAND送到这里；服务器发来的行以startService交给客户端的接收类
 * （"callbackaction"、"callbackmsg"，见PushCallbackReceiveService）。
 * </p>
 */
public class ConnectionManager {

    public static final String ACTION_COMMAND = "com.evtanix.android.push.action.COMMAND";
    public static final String EXTRA_LINE = "line";
    public static final String EXTRA_CLIENT = "client";
    private static final String ACTION_CALLBACKALL = "com.evtanix.android.push.action.CALLBACKALL";
    private static final String TAG = "ConnectionManager";

    private final Context mContext;
    /**
     * Main-thread handler. Parsing, client lookups and callbacks all run here, on the same thread
     * as the command receiver, so mClients is only touched from one thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * A single thread keeps outgoing lines in call order and off the main thread; it is shut down
     * in disconnectServer.
     */
    private final ExecutorService mWriter = Executors.newSingleThreadExecutor();
    // 本连接上绑定过的客户端，按appId
    private final Map<String, Client> mClients = new HashMap<String, Client>();
    /**
     * Volatile because the reader thread writes these and the writer thread or disconnectServer
     * reads them from other threads.
     */
    private volatile Socket mSocket;
    private volatile Writer mOut;
    /**
     * Once true it stays true; read() and onReceive both check it so a closed instance does no
     * more work.
     */
    private volatile boolean mClosed;

    private final BroadcastReceiver mCommandReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only bind commands carry a Client. Storing it by appId lets later server lines with
            // that APPID reach its receiver, and a second bind for the same appId replaces the
            // first entry.
            Client client = (Client) intent.getSerializableExtra(EXTRA_CLIENT);
            if (client != null) {
                mClients.put(client.getAppId(), client);
            }
            send(intent.getStringExtra(EXTRA_LINE));
        }
    };

    public ConnectionManager(Context context) {
        mContext = context;
    }

    void connect() {
        IntentFilter filter = new IntentFilter(ACTION_COMMAND);
        // From API 33 an export flag can be passed; RECEIVER_NOT_EXPORTED limits delivery to
        // broadcasts from this app, matching PushManager's setPackage.
        if (Build.VERSION.SDK_INT >= 33) {
            mContext.registerReceiver(mCommandReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(mCommandReceiver, filter);
        }
        // Socket creation and blocking reads run on the shared pool because network I/O is not
        // allowed on the main thread.
        HexinThreadPool.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                read();
            }
        });
    }

    private void read() {
        try {
            // Connecting blocks. If disconnectServer ran meanwhile, mSocket was still null when it
            // tried to close it, so mSocket is stored first and the flag check below closes the
            // new socket itself.
            Socket socket = new Socket(ServerManager.getServerIp(), ServerManager.getServerPort());
            mSocket = socket;
            if (mClosed) {
                socket.close();
                return;
            }
            mOut = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
            // Posted before any received line, so the handler queue guarantees auth and restart
            // reach the client before any server message.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // 连上后通知客户端：auth 表示服务已连上，restart 让客户端从缓存重新绑定
                    Client client = PushManager.getClientInfoForCache(mContext);
                    // The cached client is null when startWork never ran; callback then does
                    // nothing.
                    callback(client, ACTION_CALLBACKALL, "callbackaction_auth", null);
                    callback(client, ACTION_CALLBACKALL, "callbackaction_restart", null);
                }
            });
            String line;
            // readLine returns null at end of stream, ending the loop; a socket closed by
            // disconnectServer surfaces as the IOException caught below.
            while ((line = in.readLine()) != null) {
                final String received = line;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onReceive(received);
                    }
                });
            }
        } catch (IOException e) {
            Logcat.d(TAG, "connection closed: " + e);
        }
    }

    /**
     * Example: {"TYPE":"pushmsg","APPID":"a"} for a bound client "a" becomes
     * callbackaction_pushmsg, with the whole line as the message text. A line whose APPID was
     * never bound is dropped.
     */
    private void onReceive(String line) {
        if (mClosed) {
            return;
        }
        try {
            JSONObject json = new JSONObject(line);
            String type = json.optString("TYPE");
            Client client = mClients.get(json.optString("APPID"));
            // 绑定的回执只在失败时交给客户端（callbackaction_bind 即绑定失败）
            if (client == null || ("bind".equals(type) && json.optInt("CODE") == 0)) {
                return;
            }
            PushMessage msg = new PushMessage();
            msg.setAppId(client.getAppId());
            msg.setUid(client.getUid());
            msg.setMsg(line);
            // Server messages use the client's own receiver action; only the connect notices use
            // ACTION_CALLBACKALL.
            callback(client, client.getMessageReceiverAction(), "callbackaction_" + type, msg);
        } catch (JSONException e) {
            Logcat.d(TAG, "bad line: " + line);
        }
    }

    private void callback(Client client, String action, String callbackAction, PushMessage msg) {
        // Without a receiver class name there is no service to start, so the callback is skipped.
        if (client == null || client.getMessageReceiverName() == null) {
            return;
        }
        Intent intent = new Intent(action).setClassName(mContext, client.getMessageReceiverName())
                .putExtra("callbackaction", callbackAction);
        if (msg != null) {
            intent.putExtra("callbackmsg", msg);
        }
        mContext.startService(intent);
    }

    /**
     * 向服务器发送一行；未连上时丢弃（连上后客户端会从缓存重新绑定）
     */
    public void send(final String line) {
        // Each line gets a trailing newline because the server reads one JSON object per line, and
        // it is flushed at once. A line sent before the socket is open, while mOut is still null,
        // is dropped.
        mWriter.execute(new Runnable() {
            @Override
            public void run() {
                Writer out = mOut;
                if (out == null) {
                    Logcat.d(TAG, "not connected, dropped: " + line);
                    return;
                }
                try {
                    out.write(line + "\n");
                    out.flush();
                } catch (IOException e) {
                    Logcat.d(TAG, "send failed: " + e);
                }
            }
        });
    }

    /**
     * Idempotent. The flag stops a second unregisterReceiver, which Android would reject. Closing
     * the socket makes the blocked readLine throw, which ends the reader thread.
     */
    public void disconnectServer() {
        if (mClosed) {
            return;
        }
        mClosed = true;
        mContext.unregisterReceiver(mCommandReceiver);
        mWriter.shutdown();
        try {
            if (mSocket != null) {
                mSocket.close();
            }
        } catch (IOException e) {
        }
    }
}
