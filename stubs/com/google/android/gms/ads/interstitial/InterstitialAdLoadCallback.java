/*
 * Stand-in for Google Mobile Ads' InterstitialAdLoadCallback (no served play-services-ads has the
 * classes the app uses): told whether an interstitial loaded; with the stand-in it never does.
 */
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAdLoadCallback {
    public void onAdLoaded(InterstitialAd interstitialAd) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
