/*
 * Test receiver for push callbacks. Only delivered messages do anything: their text is shown as a
 * long toast. Bind failure, connect failure and connected callbacks are left empty here.
 */
package com.evtanix.android.push.test;

import android.widget.Toast;

import com.evtanix.android.pushservice.message.PushCallbackReceiveService;
import com.evtanix.android.pushservice.message.PushMessage;

/**
 * Package: com.evtanix.android.push.test
 * ClassName: TestMessageReceiver
 * Description: 测试页面（TestActivity）的推送回调接收类；重启后的重新绑定由父类完成
 */
public class TestMessageReceiver extends PushCallbackReceiveService {

    @Override
    public void onReceiveMessage(PushMessage message) {
        // ConnectionManager sets the message text to the full JSON line received from the server.
        Toast.makeText(this, message.getMsg(), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onBindAppFaild(int errorCode, PushMessage message) {
    }

    @Override
    public void onConnectPushServerFaild(int errorCode, PushMessage message) {
    }

    @Override
    public void onConnectedPushServer() {
    }
}
