/*
 * Wraps the list of refunded order ids as given, without copying it.
 */
package com.sf.sdk.data;

import java.util.List;

/**
 * 退款检查结果: the ids of the user's refunded orders.
 */
public class SFRefund {

    private final List<String> orderIds;

    public SFRefund(List<String> orderIds) {
        this.orderIds = orderIds;
    }

    public List<String> getOrderIds() {
        return orderIds;
    }

    public boolean hasRefund() {
        // True when at least one id is listed.
        return !orderIds.isEmpty();
    }
}
