/*
 * The constructor wires every part of the ad view once per holder. Binding an ad later only fills
 * views that are already registered, and getAdView exposes that same ad view for the binding.
 */
package com.calroro.maclauncher.util;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.brightappsdevelopers.macoslauncherpro.R;
import com.google.android.gms.ads.nativead.NativeAdView;

/**
 * Row of a native ad, over R.layout.ad_unified (whose root is the NativeAdView): registers each
 * part's view on the ad view so LauncherUtils.populateUnifiedNativeAdView can fill them.
 */
public class UnifiedNativeAdViewHolder extends RecyclerView.ViewHolder {
    private final NativeAdView adView;

    public UnifiedNativeAdViewHolder(View view) {
        super(view);
        // The cast throws ClassCastException if the root of the inflated row is not a
        // NativeAdView.
        adView = (NativeAdView) view;
        // A part missing from the layout is registered as null, because findViewById returns null
        // for an absent id.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
    }

    public NativeAdView getAdView() {
        return adView;
    }
}
