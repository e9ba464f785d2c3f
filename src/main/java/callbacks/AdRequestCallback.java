/*
 * Callback that receives the AdRequest to load once ads may be requested.
 */
package callbacks;

import com.google.android.gms.ads.AdRequest;

/**
 * Receives the ad request once ads may be requested.
 */
public interface AdRequestCallback {
    void onSuccess(AdRequest request);
}
