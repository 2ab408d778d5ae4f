/*
 * Flattens an order or a subscription into a purchase date, a description and a price for display.
 * A subscription supplies its billed date and name, and its price stays null.
 */
package com.garlavo.lidom.bean;

import com.garlavo.services.bean.NLSOrder;
import com.garlavo.services.bean.NLSPrice;
import com.garlavo.services.bean.NLSSubscription;

import java.io.Serializable;

public class OrderWrapper implements Serializable {

    private String purchaseDate;
    private String description;
    private NLSPrice price;

    public OrderWrapper(NLSOrder order) {
        this.purchaseDate = order.getPurchaseDate();
        this.description = order.getDescription();
        this.price = order.getPrice();
    }

    public OrderWrapper(NLSSubscription subscription){
        this.purchaseDate = subscription.getBilledDate();
        this.description = subscription.getName();
    }

    public String getPurchaseDate() {
        return purchaseDate;
    }

    public String getDescription() {
        return description;
    }

    public NLSPrice getPrice() {
        return price;
    }

}
