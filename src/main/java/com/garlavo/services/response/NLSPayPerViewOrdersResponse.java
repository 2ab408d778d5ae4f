/*
 * Wraps a list of pay-per-view orders; getOrders returns the stored list itself.
 */
package com.garlavo.services.response;

import com.garlavo.services.BaseResponse;
import com.garlavo.services.bean.NLSOrder;

import java.util.List;

public class NLSPayPerViewOrdersResponse extends BaseResponse {

    private List<NLSOrder> orders;

    public List<NLSOrder> getOrders() {
        return orders;
    }
}
