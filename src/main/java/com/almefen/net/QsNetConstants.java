/*
 * Operation-type strings that the address request builders send as the OPT_TYPE field.
 */
package com.almefen.net;

public class QsNetConstants {
	/**
	 * 向后台提交的操作类型:修改
	 */
	public static String OPT_TYPE_MODIFY = "update";
	/**
	 * 向后台提交的操作类型:删除
	 */
	public static String OPT_TYPE_REMOVE = "delete";
	

	/**
	 * 向后台提交的操作类型:添加
	 */
	public static String OPT_TYPE_ADD = "add";
	



}
