/*
 * Holds permission-name strings as constants in a nested class for other code to reference.
 */
package com.almefen;

/**
 * 维护一个引用文档，内含各个声明在清单文件中的权限。
 */
public final class Manifest {

	public static final class permission {
		
		public static final String almefen = "baidu.push.permission.WRITE_PUSHINFOPROVIDER.com.almefen";
		public static final String JPUSH_MESSAGE = "com.almefen.permission.JPUSH_MESSAGE";
	}
}
