/*
 * Receives one integer result code when a purchase flow reports back.
 */
package com.tapsdk.payment;

public interface PurchaseCallback {
    public void onPurchaseUpdated(int code);
}
