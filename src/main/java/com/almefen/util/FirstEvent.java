package com.almefen.util;

/** EventBus 事件: 订单列表刷新 */
public class FirstEvent {
}
