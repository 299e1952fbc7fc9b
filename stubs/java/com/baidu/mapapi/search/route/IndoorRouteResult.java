/*
 * Stand-in for the Baidu route search SDK (com.baidu.mapapi.search), which no registry serves: a
 * plain stand-in; RoutePlanSearch makes no indoor search, so it never gives one.
 */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class IndoorRouteResult extends SearchResult {
}
