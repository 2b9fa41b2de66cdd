// Stand-in for the result object of the app's Play in-app billing client (IabHelper design);
// the real client talks to the Play Store, which is not available here.
package com.belveren.enotes.billing2;

public class BillingResult {
    private final int response;
    private final String message;

    public BillingResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    // 0 is BILLING_RESPONSE_RESULT_OK.
    public boolean isSuccess() {
        return response == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }
}
