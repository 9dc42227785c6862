// Stand-in for the QQ sign-in SDK: how a sign-in or a query answers.
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
