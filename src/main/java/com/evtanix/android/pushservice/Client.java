/*
 * Serializable description of one registered app: its appId, uid, tags and where its callbacks go.
 * PushManager caches these fields in preferences and attaches the object to bind broadcasts.
 * ConnectionManager keys it by appId to route server lines.
 */
package com.evtanix.android.pushservice;

import java.io.Serializable;

/**
 * Package: com.evtanix.android.pushservice
 * ClassName: Client
 * Description: 客户端注册信息（appId、uid、标签、接收回调的action和类名）
 */
public class Client implements Serializable {

    /**
     * Fixed so instances carried in intent extras deserialize consistently on the receiving side.
     */
    private static final long serialVersionUID = 1L;

    private String appId;
    private String uid;
    // 逗号分隔的标签
    private String tags;
    /**
     * Intent action used for server-message callbacks. Connect notices use a fixed action instead.
     */
    private String messageReceiverAction;
    /**
     * Full class name of the callback service; when it is null, no callbacks are started.
     */
    private String messageReceiverName;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getMessageReceiverAction() {
        return messageReceiverAction;
    }

    public void setMessageReceiverAction(String messageReceiverAction) {
        this.messageReceiverAction = messageReceiverAction;
    }

    public String getMessageReceiverName() {
        return messageReceiverName;
    }

    public void setMessageReceiverName(String messageReceiverName) {
        this.messageReceiverName = messageReceiverName;
    }
}
