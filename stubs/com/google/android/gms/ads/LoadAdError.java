/*
 * Stand-in for Google Mobile Ads' LoadAdError (no served play-services-ads has the classes the
 * app uses): the reason an ad load failed.
 */
package com.google.android.gms.ads;

/**
 * Unlike the real class, this offers no getCode(), getMessage() or getDomain(); only toString()
 * shows them.
 */
public class LoadAdError {
    /** The real SDK's code for "the request succeeded but no ad was returned". */
    private static final int ERROR_CODE_NO_FILL = 3;

    private final int code;
    private final String message;

    LoadAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public static LoadAdError noFill() {
        return new LoadAdError(ERROR_CODE_NO_FILL, "No ad is served in this build.");
    }

    @Override
    public String toString() {
        return "LoadAdError(" + code + ", " + message + ")";
    }
}
