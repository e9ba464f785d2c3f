/*
 * Shows a market list of themes, lock screens, apps or games, built from a Firebase Remote Config
 * string whose key arrives as the "url" argument. The "screen" argument picks both the layout and
 * the section of the parsed ThemeConfig that fills the list. newInstance packs the two arguments,
 * and onCreateView creates the adapter over the shared appThems list before starting
 * fetchResponse. The fetch and activate callbacks then hand the JSON string to
 * parseAppThemesResponse, which refills appThems, sets the adapter's base URL and ad count, and
 * notifies the adapter.
 */
package com.calroro.maclauncher.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brightappsdevelopers.macoslauncherpro.R;
import com.calroro.maclauncher.adapters.theme.ThemeAdapter;
import com.calroro.maclauncher.model.firebase.AppTheme;
import com.calroro.maclauncher.model.firebase.ThemeConfig;
import com.calroro.maclauncher.util.LauncherUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;

import decoration.GridSpacingDecoration;

import java.util.ArrayList;
import java.util.List;

public class MarketFragment extends Fragment {
    /**
     * Shared by reference with ThemeAdapter; typed as Object because it can hold both AppTheme
     * entries and NativeAd objects.
     */
    private final ArrayList<Object> appThems = new ArrayList<>();
    private ThemeAdapter adapter;
    private Activity mContext;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    /**
     * Makes the offline toast appear only once per fragment instance.
     */
    private boolean isOfflineShow = true;
    private ProgressDialog pd_progressDialog;
    private AdLoader adLoader;
    /**
     * Number of native ads requested; parseAppThemesResponse overwrites it with the adsCount of
     * the chosen section.
     */
    public int NUMBER_OF_ADS = 5;
    private final List<NativeAd> mNativeAds = new ArrayList<>();


    public MarketFragment() {
        // Required empty public constructor
    }

    /**
     * The cache expiration is given in seconds, so 3600 allows fetched values up to an hour old.
     * The outer listener is bound to the activity. On a failed fetch nothing is parsed and the
     * list stays as it was.
     */
    private void fetchResponse(final String url, final String screen) {
        long cacheExpiration = 3600;
        mFirebaseRemoteConfig.fetch(cacheExpiration)
                .addOnCompleteListener(getActivity(), new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            // getString reads the fetched values once activate() has completed.
                            mFirebaseRemoteConfig.activate().addOnCompleteListener(new OnCompleteListener<Boolean>() {
                                @Override
                                public void onComplete(@NonNull Task<Boolean> activated) {
                                    // Runs after activation completes, whether or not it changed
                                    // any values, reading the string stored under the key passed
                                    // as url.
                                    String data = mFirebaseRemoteConfig.getString(url);
                                    parseAppThemesResponse(data, screen);
                                }
                            });
                        }

                    }
                });

    }

    /**
     * Inserts ads at positions 5, 10, 15 and so on, and each insert shifts later items. For
     * example, with themes T0..T9 and ads A and B, A goes before T5 and B lands at index 10, just
     * before T9. ArrayList.add requires the index to be at most the list size, so a list shorter
     * than the next index makes the call throw. It returns early when no ads arrived or
     * NUMBER_OF_ADS is 0.
     */
    private void insertAdsInTheme() {
        if (mNativeAds.size() <= 0 || NUMBER_OF_ADS == 0) {
            return;
        }

        int index = 5;

        for (NativeAd maxAdView : mNativeAds) {
            appThems.add(index, maxAdView);
            index = index + 5;
        }

        adapter.notifyDataSetChanged();
    }


    /**
     * Loaded and failed ads both go through the same check: insertion runs only from a callback
     * that arrives when the loader no longer reports loading in progress, so the whole batch is
     * inserted together.
     */
    private void loadNativeAds() {
        AdLoader.Builder builder = new AdLoader.Builder(mContext, getString(R.string.native_ad_unit_id));
        // Emptied first so that ads from an earlier batch are not inserted again.
        mNativeAds.clear();

        adLoader = builder.forNativeAd(
                new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd nativeAd) {
                        mNativeAds.add(nativeAd);
                        if (!adLoader.isLoading()) {
                            insertAdsInTheme();
                        }

                    }
                })
                .withAdListener(
                        new AdListener() {
                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                Log.e("MainActivity", "The previous native ad failed to load. Attempting to"
                                        + " load another.");
                                if (!adLoader.isLoading()) {
                                    insertAdsInTheme();
                                }
                            }
                        })
                .build();

        // Load the Native ads.
        adLoader.loadAds(new AdRequest.Builder().build(), NUMBER_OF_ADS);
    }


    /**
     * Both values are read back from the arguments in onCreateView.
     */
    public static MarketFragment newInstance(String url, String screen) {
        MarketFragment fragment = new MarketFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("screen", screen);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The list is cleared before the chosen section is added; "themeMarket" also puts an AppTheme
     * named "Default" first. A screen matching no case leaves the list empty. Malformed JSON, a
     * missing section or a non-numeric adsCount throws inside the try, so the list can stay empty
     * or only partly filled.
     */
    private void parseAppThemesResponse(String themesResponse, String screen) {
        final Gson gson = new Gson();
        try {
            ThemeConfig themes = gson.fromJson(themesResponse, ThemeConfig.class);
            appThems.clear();
            switch (screen) {
                case "themeMarket":
                    NUMBER_OF_ADS = Integer.parseInt(themes.getThemesObj().getAdsCount());
                    appThems.add(new AppTheme("Default"));
                    appThems.addAll(themes.getThemesObj().getTheme());
                    adapter.setBaseUrl(themes.getThemesObj().getBaseUrl());
                    break;
                case "lockMarket":
                    NUMBER_OF_ADS = Integer.parseInt(themes.getLockObj().getAdsCount());
                    appThems.addAll(themes.getLockObj().getLock());
                    adapter.setBaseUrl(themes.getLockObj().getBaseUrl());
                    break;
                case "appsMarket":
                    NUMBER_OF_ADS = Integer.parseInt(themes.getApps().getAdsCount());
                    appThems.addAll(themes.getApps().getApps());
                    adapter.setBaseUrl(themes.getApps().getBaseUrl());
                    break;
                case "gamesMarket":
                    NUMBER_OF_ADS = Integer.parseInt(themes.getGames().getAdsCount());
                    appThems.addAll(themes.getGames().getGames());
                    adapter.setBaseUrl(themes.getGames().getBaseUrl());
                    break;
            }

            mContext.getPreferences(Context.MODE_PRIVATE).getBoolean("isAdRemoved", false);
            // Ads are always treated as removed in this build
            boolean isAdRemoved = true;
            if (!isAdRemoved) {
                loadNativeAds();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        // Called outside the try so the adapter sees the cleared or partly filled list even after
        // a parse failure.
        adapter.notifyDataSetChanged();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.theme_fragment_layout, container, false);

        // The dialog uses the AlertDialogCustom style through a ContextThemeWrapper and cannot be
        // cancelled by the user.
        pd_progressDialog = new ProgressDialog(new ContextThemeWrapper(getActivity(),R.style.AlertDialogCustom));
        pd_progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd_progressDialog.setMessage(" Please wait...");
        pd_progressDialog.setCancelable(false);
        pd_progressDialog.setTitle("Loading");

        mContext = getActivity();

        // Without arguments, url stays null and screen stays ""; getString can also return null,
        // hence the null check below.
        String url = null;
        String screen = "";
        Bundle args = getArguments();
        if (args != null) {
            url = args.getString("url");
            screen = args.getString("screen");
        }


        RecyclerView recycler_market = root.findViewById(R.id.recycler);

        if (screen != null) {
            switch (screen) {
                case "gamesMarket":
                    recycler_market.setHasFixedSize(true);
                    int spanCount = 3; // 3 columns
                    // The dimension resource id is passed together with the context, not a pixel
                    // value.
                    int spacing = R.dimen.card_elevation;
                    recycler_market.addItemDecoration(new GridSpacingDecoration(mContext, spacing, spanCount));
                    recycler_market.setLayoutManager(new GridLayoutManager(mContext, spanCount));
                    break;
                default:
                    recycler_market.setLayoutManager(new LinearLayoutManager(mContext));
                    break;
            }
        }

        // The adapter must exist before fetchResponse, because the asynchronous parse calls
        // setBaseUrl and notifyDataSetChanged on it.
        adapter = new ThemeAdapter(getActivity(), appThems, screen);
        recycler_market.setAdapter(adapter);

        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        fetchResponse(url, screen);

        if (!LauncherUtils.isOnline(getActivity(), false) && isOfflineShow) {
            Toast.makeText(getActivity(), "Internet is unavailable", Toast.LENGTH_LONG).show();
            isOfflineShow = false;
        }


        return root;
    }

    @Override
    public void onPause() {
        super.onPause();
        // A dialog still showing is dismissed when the fragment pauses.
        if (pd_progressDialog != null) {
            if (pd_progressDialog.isShowing()) {
                pd_progressDialog.dismiss();
            }
        }
    }

}
