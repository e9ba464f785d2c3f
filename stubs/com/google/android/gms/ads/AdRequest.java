/*
 * Stand-in for Google Mobile Ads' AdRequest (no served play-services-ads has the classes the app
 * uses). A request carries nothing here: this build never serves ads.
 */
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    /**
     * Unlike the real builder, this one has no targeting setters.
     */
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
