/*
 * Stand-in for Google Mobile Ads' InterstitialAd (no served play-services-ads has the classes the
 * app uses). No interstitial is ever served: load() reports onAdFailedToLoad (no fill) to the
 * callback once the main thread runs again.
 */
package com.google.android.gms.ads.interstitial;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAd {

    public static void load(Context context, String adUnitId, AdRequest adRequest,
                            final InterstitialAdLoadCallback callback) {
        // Ignores its arguments and always answers no fill, where the real SDK requests an ad.
        new Handler(Looper.getMainLooper()).post(() -> callback.onAdFailedToLoad(LoadAdError.noFill()));
    }
}
