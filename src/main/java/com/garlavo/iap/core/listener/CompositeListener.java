package com.garlavo.iap.core.listener;

/**
 * Generic callback interface.
 */
public interface CompositeListener extends PurchaseListener, QueryListener, SetupListener {
}
