/*
 * List-result callback: onSuccess gets all items, or onError gets a TapPaymentException.
 */
package com.tapsdk.payment;

import com.tapsdk.payment.exceptions.TapPaymentException;

import java.util.List;

public interface ListCallback<T> {
    void onSuccess(List<T> result);

    void onError(TapPaymentException e);
}
