/*
 * Stand-in for Google Mobile Ads' banner AdView (no served play-services-ads has the classes the
 * app uses). No ad is ever served: loadAd() reports onAdFailedToLoad (no fill) on the main thread
 * after the call returns, as the real SDK answers asynchronously, so callers that set their
 * listener after loadAd() still hear it. While paused the answer waits for resume(); destroy()
 * drops it.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdListener adListener;
    private boolean paused;
    private boolean destroyed;
    private LoadAdError pendingError;

    public AdView(Context context) {
        super(context);
    }

    /**
     * The attributes go only to FrameLayout; the ad size and ad unit id that the real AdView can
     * read from them are ignored.
     */
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * The real AdView needs the ad size and ad unit id before loadAd(); this stub checks neither
     * and never uses adUnitId.
     */
    public void loadAd(AdRequest adRequest) {
        if (destroyed) {
            return;
        }
        final LoadAdError error = LoadAdError.noFill();
        handler.post(new Runnable() {
            @Override
            public void run() {
                deliver(error);
            }
        });
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
        if (pendingError != null) {
            LoadAdError error = pendingError;
            pendingError = null;
            deliver(error);
        }
    }

    public void destroy() {
        destroyed = true;
        pendingError = null;
        adListener = null;
        handler.removeCallbacksAndMessages(null);
    }

    private void deliver(LoadAdError error) {
        if (destroyed) {
            return;
        }
        if (paused) {
            pendingError = error;
        } else if (adListener != null) {
            adListener.onAdFailedToLoad(error);
        }
    }
}
