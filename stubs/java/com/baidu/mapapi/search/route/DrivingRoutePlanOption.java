/*
 * Stand-in for the Baidu route search SDK (com.baidu.mapapi.search), which no registry serves: a
 * plain stand-in; the two ends of a driving route search.
 */
package com.baidu.mapapi.search.route;

public class DrivingRoutePlanOption {

	PlanNode from;
	PlanNode to;

	public DrivingRoutePlanOption from(PlanNode from) {
		this.from = from;
		return this;
	}

	public DrivingRoutePlanOption to(PlanNode to) {
		this.to = to;
		return this;
	}
}
