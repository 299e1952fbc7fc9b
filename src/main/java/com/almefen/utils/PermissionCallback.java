/*
 * Callback telling whether a runtime permission request succeeded.
 */
package com.almefen.utils;

/** 运行时权限申请的结果 */
public interface PermissionCallback {

	void OnPermissionCallback(boolean isSuccess);
}
