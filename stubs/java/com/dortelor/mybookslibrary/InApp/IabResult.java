// Stand-in for the in-app billing result helper. No Play Store service is behind it.
package com.dortelor.mybookslibrary.InApp;

public class IabResult {

    private final int response;

    public IabResult(int response, String message) {
        this.response = response;
    }

    public boolean isSuccess() {
        return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }
}
