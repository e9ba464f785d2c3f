/*
 * Stand-in for Google Mobile Ads' nativead.NativeAd (no served play-services-ads has the classes
 * the app uses). Abstract as in the real SDK; this build never creates one, since no ad is served.
 */
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;

/**
 * Lacks the real class's other members, such as destroy() and getImages().
 */
public abstract class NativeAd {

    public abstract String getHeadline();

    public abstract String getBody();

    public abstract String getCallToAction();

    public abstract Image getIcon();

    public abstract String getPrice();

    public abstract String getStore();

    public abstract Double getStarRating();

    public abstract String getAdvertiser();

    public abstract static class Image {
        public abstract Drawable getDrawable();
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
