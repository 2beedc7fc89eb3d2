/*
 * Single-result callback: onSuccess gets the value, or onError gets a TapPaymentException.
 */
package com.tapsdk.payment;

import com.tapsdk.payment.exceptions.TapPaymentException;

public interface Callback<T> {
    void onSuccess(T result);

    void onError(TapPaymentException e);
}
