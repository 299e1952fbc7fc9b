/*
 * Stand-in for the Baidu route search SDK (com.baidu.mapapi.search), which no registry serves: a
 * plain stand-in; the base of every search result.
 */
package com.baidu.mapapi.search.core;

public class SearchResult {

	/**
	 * Only three of the Baidu SDK's error codes; the SDK has many more.
	 */
	public enum ERRORNO {
		NO_ERROR, RESULT_NOT_FOUND, AMBIGUOUS_ROURE_ADDR
	}

	public ERRORNO error = ERRORNO.NO_ERROR;
}
