package com.evtanix.stocknews.loginmanager;

/**
 * requestType tells the listener which step finished, using codes 900 to 905.
 */
public interface ThirdLoginCallback {
	
	/**
	 * 第三方登录成功的回调接口
	 * @param requestType
	 * @param object
	 */
    public void onThirdSDKRequestSuccess(int requestType, Object object);

    /**
	 * 第三方登录失败的回调接口
	 * @param requestType
	 * @param errorMsg
	 */
    public void onThirdSDKRequestFail(int requestType, String errorMsg);

    /**
	 * 第三方登录取消的回调接口
	 * @param requestType
	 */
    public void onThirdSDKRequestCancel(int requestType);
}
