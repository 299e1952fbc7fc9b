/*
 * Stand-in for the old WeChat SDK (com.tencent.mm.sdk), which no registry serves: a plain stand-in;
 * an answer from WeChat (none comes here: WeChat is not installed).
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_USER_CANCEL = -2;
		int ERR_AUTH_DENIED = -4;
	}

	public int errCode;
	public String openId;

	public abstract int getType();
}
