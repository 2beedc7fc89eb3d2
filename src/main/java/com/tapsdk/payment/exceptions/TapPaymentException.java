/*
 * Copies the cause's message into this exception; a null cause throws NullPointerException during
 * construction.
 */
package com.tapsdk.payment.exceptions;

/**
 * Wraps any failure of a payment call for the Callback and ListCallback receivers.
 */
public class TapPaymentException extends Exception {
    public TapPaymentException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
