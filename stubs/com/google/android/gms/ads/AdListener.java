/*
 * Stand-in for Google Mobile Ads' AdListener (no served play-services-ads has the classes the app
 * uses). As in the real SDK, an abstract class whose callbacks do nothing unless overridden.
 */
package com.google.android.gms.ads;

/**
 * Lacks the real SDK's other callbacks, such as those for an ad opened, closed or clicked.
 */
public abstract class AdListener {

    public void onAdLoaded() {
        // Nothing by default; subclasses react to a loaded ad.
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
        // Nothing by default; subclasses react to a failed load.
    }
}
