/*
 * Receives WeChat SDK callbacks: onCreate hands the launching intent to the API, which then calls
 * onReq or onResp. Only authorization responses are acted on; they forward the code to
 * WeiXinOperationManager or report a failure with a code and message. Every response finishes the
 * activity.
 */
package com.evtanix.stocknews.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.evtanix.stocknews.loginmanager.WeiXinOperationManager;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 这个Activity的包名和类名是固定写法，因为微信是通过包名和类名来向app发送消息 该包名为应用程序的包名，不可修改。
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	private static final String TAG = "WXEntryActivity";
	private IWXAPI api;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//微信发请求  
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);  
		// This must use the intent that started this activity, because without it neither onReq
		// nor onResp is called.
		api.handleIntent(getIntent(), this);
	}
	// 微信发送请求到第三方应用时，会回调到该方法
	@Override
	public void onReq(BaseReq req) {
		// Requests are only logged, and unlike responses they do not finish the activity.
		switch (req.getType()) {
		case 3: // COMMAND_GETMESSAGE_FROM_WX
			Log.d(TAG, "COMMAND_GETMESSAGE_FROM_WX");
			break;
		default:
			break;
		}
	}
	// app发送消息给微信，处理返回消息的回调
	@Override
	public void onResp(BaseResp resp) {
		// Responses that are not SendAuth.Resp, including null, skip straight to finish.
		if(resp != null && resp instanceof SendAuth.Resp) {
			SendAuth.Resp newResp = (SendAuth.Resp) resp;
			switch(newResp.errCode){
				case BaseResp.ErrCode.ERR_OK:
					// 拿到了微信返回的code,立马再去请求access_token
					String code = newResp.code;
					String state = newResp.state;
					Log.d("SDK_LOG", "WX_onResp received code, and the state is :" + state);
					// A success needs both code and state. If either is missing, it is reported
					// with the same 924 failure as an unrecognised errCode.
					if (null != code && null != state) {
						WeiXinOperationManager.getInstance().receiveWeiXinAccessToken(code);
					} else {
						WeiXinOperationManager.getInstance().weiXinAuthFailed(924, "登录失败");
					}
					break;

				case BaseResp.ErrCode.ERR_USER_CANCEL:
					WeiXinOperationManager.getInstance().weiXinAuthFailed(925, "用户取消");
					break;
				default:
					WeiXinOperationManager.getInstance().weiXinAuthFailed(924, "登录失败");
					break;
			}
		}
		
		// Reached for every response, so the activity lives for a single callback.
		finish();
		
	}
}
