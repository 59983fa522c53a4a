/*
 * Event wrapping an OrderListInfo.Order; the no-arg constructor leaves mOrder null, so receivers
 * should check it.
 */
package com.lantera.qinghua.bean.event;

import com.lantera.qinghua.bean.OrderListInfo;

public class OrderPaySuccEvent {
    public OrderListInfo.Order mOrder;

    public OrderPaySuccEvent() {
    }

    public OrderPaySuccEvent(OrderListInfo.Order order) {
        mOrder = order;
    }
}
