/*
 * Sets the hint texts for pulling, refreshing and releasing on a PullToRefreshListView.
 * getLoadingLayoutProxy(true, false) targets only the top (pull-down) layout, and (false, true)
 * targets only the bottom (pull-up) layout, so each set of labels applies to one end of the list.
 */
package com.almefen.myOrders;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class PullLabelHintTextUtil {
	
	public static void init (PullToRefreshListView mPullToRefreshListView) {
		ILoadingLayout startLabels = mPullToRefreshListView.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉刷新...");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("正在载入...");// 刷新时
		startLabels.setReleaseLabel("放开刷新...");// 下拉达到一定距离时，显示的提示
		ILoadingLayout endLabels = mPullToRefreshListView.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("上拉刷新...");// 刚上拉时，显示的提示
		endLabels.setRefreshingLabel("正在载入...");// 刷新时
		endLabels.setReleaseLabel("放开刷新...");// 上拉达到一定距离时，显示的提示
	}
}
