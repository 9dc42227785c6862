// Stand-in for the QQ sign-in SDK: a failure (the stand-in reports none).
package com.tencent.tauth;

public class UiError {
	public String errorMessage;
}
