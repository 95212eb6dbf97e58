// Stand-in for Facebook Audience Network's com.facebook.ads.AdError (not rebuilt here): the error
// that every load reports through AdListener.onError, since no ad is ever served.
package com.facebook.ads;

public class AdError {

    static final AdError NO_FILL = new AdError(1001, "No fill: no ads are served in this build");

    private final int errorCode;
    private final String errorMessage;

    AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return errorCode + ": " + errorMessage;
    }
}
