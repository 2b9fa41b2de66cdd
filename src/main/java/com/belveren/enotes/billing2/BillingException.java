/*
 * Exception that carries a BillingResult. Every constructor funnels into the last one, which uses
 * the result's message as the exception message and keeps the result for getResult.
 */
package com.belveren.enotes.billing2;

public class BillingException extends Exception {
    BillingResult result;

    public BillingException(int response, String message) {
        this(new BillingResult(response, message));
    }

    public BillingException(int response, String message, Exception cause) {
        this(new BillingResult(response, message), cause);
    }

    public BillingException(BillingResult result) {
        this(result, null);
    }

    public BillingException(BillingResult r, Exception cause) {
        super(r.getMessage(), cause);
        result = r;
    }

    public BillingResult getResult() {
        return result;
    }
}
