/*
 * Mutable payment result holding order, product and result strings, all null until set.
 */
package com.sf.sdk.data;

import java.io.Serializable;

/**
 * 支付结果
 */
public class SFOrderResult implements Serializable {

    /**
     * A constant value, so serialized results stay compatible across builds while the fields keep
     * their types.
     */
    private static final long serialVersionUID = 1L;

    private String orderID;
    private String productID;
    private String realProductID;
    private String orderResult;

    public String getOrderID() {
        return orderID;
    }

    public String getProductID() {
        return productID;
    }

    public String getRealProductID() {
        return realProductID;
    }

    public String getOrderResult() {
        return orderResult;
    }

    public void setOrderID(String val) {
        orderID = val;
    }

    public void setProductID(String val) {
        productID = val;
    }

    public void setRealProductID(String val) {
        realProductID = val;
    }

    public void setOrderResult(String val) {
        orderResult = val;
    }
}
