/*
 * Parcelable value object for a single push message: app id, uid, msg text and extra data. msg is
 * expected to hold JSON. isResultSuccess, getAppIdFromMsg and getPushIdFromMsg parse it again on
 * every call and read the CODE, APPID and ID keys. They return false or null instead of throwing
 * when msg is null, is not JSON, or lacks the key. writeToParcel and CREATOR must use the same
 * field order.
 */
package com.evtanix.android.pushservice.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.evtanix.android.pushservice.util.PushUtils;

import org.json.JSONObject;

/**
 * Package: com.evtanix.android.pushservice.message
 * ClassName: PushMessage
 * Description: 推送消息model，可序列化对象
 */
public class PushMessage implements Parcelable {
    /**
     * appId 
     */
    private String appId;
    /**
     * uid
     */
    private String uid;
    /**
     * 消息内容
     */
    private String msg;

    /**
     * 扩展数据
     */
    private String extraData;

    public PushMessage() {
    }

    /**
     * 获取扩展数据
     * @return
     */
    public String getExtraData() {
        return extraData;
    }

    /**
     * 设置扩展数据
     * @param extraData
     */
    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    /**
     * 消息是否成功
     * @return
     */
    public boolean isResultSuccess() {
        // A null msg gives false without any parsing.
        if (this.msg == null) {
            return false;
        }
        try {
            JSONObject jsonObject = new JSONObject(this.msg);
            // getInt throws when CODE is missing or not a number, which ends in the catch and
            // returns false. For example, {"CODE":0} gives true, while {"CODE":1} or {} gives
            // false.
            int rstCode = jsonObject.getInt("CODE");
            if (rstCode == 0) {
                return true;
            }
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * 获得消息的app id
     * @return
     */
    public String getAppIdFromMsg() {
        // A non-empty appId set via setAppId or read from a parcel takes priority over the one in
        // msg; PushUtils.isNullString decides what counts as empty.
        if (!PushUtils.isNullString(this.appId)) {
            return this.appId;
        }
        if (this.msg == null) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(this.msg);
            String appId = jsonObject.getString("APPID");
            if (!PushUtils.isNullString(appId)) {
                // Stores the parsed APPID in the field, so later calls and getAppId return it
                // without parsing again. For example, msg {"APPID":"56"} leaves appId as "56".
                this.appId = appId;
                return this.appId;
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * 获得推送ID
     * @return
     */
    public String getPushIdFromMsg() {
        if (this.msg == null) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(this.msg);
            // Unlike APPID, the ID value is not stored, so every call parses msg again.
            String pushId = jsonObject.getString("ID");
            if (!PushUtils.isNullString(pushId)) {
                return pushId;
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * 获取appId
     * @return
     */
    public String getAppId() {
        return appId;
    }

    /**
     * 获取uid
     * @return
     */
    public String getUid() {
        return uid;
    }

    /**
     * 获取消息msg
     * @return
     */
    public String getMsg() {
        return msg;
    }

    /**
     * 设置appid
     * @param appId
     */
    public void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * 设置uid
     * @param uid
     */
    public void setUid(String uid) {
        this.uid = uid;
    }
    /**
     * 设置msg
     * @param msg
     */
    public void setMsg(String msg) {
        this.msg = msg;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes appId, uid, msg, extraData in that order. createFromParcel reads them back in the
        // same order, so changing one side without the other mixes up the fields.
        dest.writeString(this.appId);
        dest.writeString(this.uid);
        dest.writeString(this.msg);
        dest.writeString(this.extraData);
    }

    public static final Parcelable.Creator<PushMessage> CREATOR = new Creator<PushMessage>() {

        @Override
        public PushMessage[] newArray(int size) {
            return new PushMessage[size];
        }

        @Override
        public PushMessage createFromParcel(Parcel in) {
            PushMessage pushMessage = new PushMessage();
            pushMessage.appId = in.readString();
            pushMessage.uid = in.readString();
            pushMessage.msg = in.readString();
            pushMessage.extraData = in.readString();
            return pushMessage;
        }
    };
}
