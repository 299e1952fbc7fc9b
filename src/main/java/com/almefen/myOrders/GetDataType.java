package com.almefen.myOrders;

/**
 * 刷新类型
 */
public enum GetDataType {
    /**第一次获取*/
    FIRST_GET,
    /**重新获取*/
    REGET,
    /**加载更多*/
    LOAD_MORE
}
