/*
 * Test screen that drives the push API from six buttons. onCreate builds one Client with app id
 * "56", the receiver action and class name, uid "1234" and tag "abc". Each click then passes
 * either that Client or the bare app id to a PushManager call. onDestroy hands the same app id to
 * PushManager.destory. The onReceiveMessage, onConnectedPushServer, onConnectPushServerFaild and
 * onBindAppSucess methods have no caller in this class; onConnectedPushServer binds the same
 * Client again.
 */
package com.evtanix.android.push.test;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.evtanix.android.common.logging.Logcat;
import com.evtanix.android.push.R;
import com.evtanix.android.pushservice.Client;
import com.evtanix.android.pushservice.PushManager;
import com.evtanix.android.pushservice.message.PushMessage;

/**
 * Package: com.evtanix.android.push.test
 * ClassName: TestActivity
 * Description: 测试用Acitivity
 */
public class TestActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "TestActivity";
    /**
     * The app id goes into the Client and is also passed directly to unBind, addTags, delTags and
     * destory. Keeping it in one constant keeps all these calls on the same app.
     */
    public static final String THS_APP_ID = "56";
    
    //  接收器的Action
    public static String ACTION_MSG_RECEIVER = "com.evtanix.android.push.action.test1";
    /**
     * This is passed to setMessageReceiverName as a plain string rather than a Class reference, so
     * it has to match the receiver's real package and class name.
     */
    public static String ACTION_MSG_RECEIVER_NAME = "com.evtanix.android.push.test.TestMessageReceiver";
    
    // 开始按钮
    private Button mStartButton = null;
    // 停止按钮
    private Button mStopButton = null;
    
    // 绑定按钮
    private Button mBindButton = null;
    // 解绑定按钮
    private Button mUnbindButton = null;
    
    /**
     * Its click sends the single tag "12" to addTags.
     */
    private Button mAddTagButton = null;
    
    /**
     * Its click sends two tags to delTags as one comma-separated string, "12,34212".
     */
    private Button mDelTagButton = null;
    
    /**
     * 配置信息类
     */
    Client client;
    
    /**
     * The buttons are looked up only after setContentView inflates activity_main. All six share
     * this activity as their listener, which is why onClick tells them apart by reference. The
     * Client is built here, so it is non-null before any click can arrive.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mStartButton = (Button) findViewById(R.id.start);
        mStopButton = (Button) findViewById(R.id.stop);
        mBindButton = (Button) findViewById(R.id.bind);
        mUnbindButton = (Button) findViewById(R.id.unbind);
        mAddTagButton = (Button) findViewById(R.id.addTag);
        mDelTagButton = (Button) findViewById(R.id.deltag);
        
        mStartButton.setOnClickListener(this);
        mStopButton.setOnClickListener(this);
        mBindButton.setOnClickListener(this);
        mUnbindButton.setOnClickListener(this);
        mAddTagButton.setOnClickListener(this);
        mDelTagButton.setOnClickListener(this);
        // 初始化
        client = new Client();
        
        // 设置AppId
        client.setAppId(THS_APP_ID);
        // 设置接收推送消息的Action
        client.setMessageReceiverAction(ACTION_MSG_RECEIVER);
        // 接收推送消息的实现类名
        client.setMessageReceiverName(ACTION_MSG_RECEIVER_NAME);
        //  设置UID
        client.setUid("1234");
        
        // 设置标签
        client.setTags("abc" );
    }
    
    @Override
    public void onClick(View v) {
        // Compares by identity against the fields set in onCreate; any other view matches no
        // branch and is ignored.
        if(v == mStartButton){
            // 开启Push Service服务
            Logcat.d(TAG, "点击了Start");
            // Passes the Client from onCreate, carrying app id "56", the receiver action and class
            // name, uid "1234" and tag "abc".
            PushManager.startWork(this, client);
        }else if (v == mStopButton) {
            // 停止按钮不做处理
        } else if (v == mBindButton) {
            // 绑定到服务
            PushManager.bind(this, client);
        } else if (v == mUnbindButton) {
            // 解绑定
            PushManager.unBind(this, THS_APP_ID);
        }else if(v == mAddTagButton){
            // 添加标签
            PushManager.addTags(this, THS_APP_ID, "12");
        }else if(v == mDelTagButton){
            // 删除标签
               PushManager.delTags(this, THS_APP_ID, "12,34212");
        }
    }
    
    /**
     * 接收到推送消息的回调方法
     * @param pushMessage
     */
    public void onReceiveMessage(PushMessage pushMessage) {
        // Shows the message's raw msg text in a dialog that can be cancelled and has no buttons.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(pushMessage.getMsg());
        builder.setCancelable(true);
        builder.create().show();
    }
    
    @Override
    protected void onDestroy() {
        // On every destroy of this activity, push work for THS_APP_ID is handed to
        // PushManager.destory.
        super.onDestroy();
        // 销毁推送
        PushManager.destory(this, THS_APP_ID);
    };
    
    /**
     * 连上服务器的回调方法
     */
    public void onConnectedPushServer(){
        Toast.makeText(this, "onConnectedPushServer", Toast.LENGTH_SHORT).show();
        // Binds with the same Client after each reported connection, without needing the bind
        // button.
        PushManager.bind(this, client);
    }
    
    /**
     * 连接服务器失败时候的回调方法
     */
    public void onConnectPushServerFaild() {
    }
    
    /**
     * 绑定成功时候的回调方法
     */
    public void onBindAppSucess(){
        Toast.makeText(this, "onBindAppSucess", Toast.LENGTH_SHORT).show();
    }
}
