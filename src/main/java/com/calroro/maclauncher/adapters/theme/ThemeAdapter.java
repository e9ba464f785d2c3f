/*
 * Feeds a RecyclerView from one mixed list holding theme entries and native ads, choosing row
 * layouts and bindings by the kind of item and by a screen key fixed at construction.
 * getItemViewType sorts each position into ad or theme. onCreateViewHolder inflates the ad layout
 * or, for themes, a simple list row when the key is "gamesMarket" and a coloured card otherwise,
 * and onBindViewHolder fills the row it made. Theme images are fetched with Glide from a base
 * address that setBaseUrl must supply before rows are bound. Taps open an installed package, show
 * an install dialog, or, on the first "themeMarket" row, reset stored look settings and finish the
 * host activity with a result.
 */
package com.calroro.maclauncher.adapters.theme;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.brightappsdevelopers.macoslauncherpro.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.calroro.maclauncher.dialogs.InstallAppDialog;
import com.calroro.maclauncher.model.firebase.AppTheme;
import com.calroro.maclauncher.util.LauncherUtils;
import com.calroro.maclauncher.util.UnifiedNativeAdViewHolder;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.ArrayList;

public class ThemeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Screen key: "gamesMarket" selects the simple row in both create and bind, and "themeMarket"
     * adds the built-in default theme at position 0. Because it is final, the layout chosen in
     * onCreateViewHolder always matches the cast in onBindViewHolder. It must not be null, since a
     * switch on a null String throws.
     */
    private final String whichScreen;
    /**
     * Held by reference, not copied, so edits the caller makes to the list are what the adapter
     * reads by position. Each element must be a NativeAd or an AppTheme, because every non-ad item
     * is cast to AppTheme when bound.
     */
    private final ArrayList<Object> appThems;
    /**
     * An Activity rather than a plain Context because the default-theme button calls setResult and
     * finish on it, and its layout inflater builds every row.
     */
    private final Activity context;
    /**
     * Prefix joined directly to relative image paths with no separator added, so it must end with
     * its own separator and be set before the first bind.
     */
    private String baseUrl;

    /**
     * View-type codes; getItemViewType returns only these two, and onCreateViewHolder treats any
     * other value like THEME_VIEW_TYPE.
     */
    private static final int THEME_VIEW_TYPE = 0;
    private static final int NATIVE_AD_VIEW_TYPE = 1;

    public ThemeAdapter(Activity context, ArrayList<Object> appThems, String whichScreen) {
        this.context=context;
        this.appThems=appThems;
        this.whichScreen=whichScreen;

    }

    private void populateNativeAdView(NativeAd nativeAd,
                                                 NativeAdView adView) {
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        ((TextView)adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        if (nativeAd.getBody() == null || nativeAd.getBody().isEmpty()) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }

        NativeAd.Image icon = nativeAd.getIcon();

        if (icon == null) {
            adView.getIconView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    icon.getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
        }

        if (nativeAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
        }

        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        // Registers the native ad with the populated native ad view.
        adView.setNativeAd(nativeAd);

    }

    @Override
    public int getItemCount() {
        // Ad slots count as rows too, so this is themes plus ads.
        return appThems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only the runtime class decides the type: a NativeAd at position 3 yields 1, and an
        // AppTheme (or anything else) yields 0.
        Object recyclerViewItem = appThems.get(position);
        if (recyclerViewItem instanceof NativeAd) {
            return NATIVE_AD_VIEW_TYPE;
        }
        return THEME_VIEW_TYPE;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        // The type is recomputed from the item itself, so the casts below agree with the holder
        // that onCreateViewHolder made for this position.
        if (viewType != NATIVE_AD_VIEW_TYPE){
            AppTheme appTheme = (AppTheme) appThems.get(position);

            switch (whichScreen) {
                case "gamesMarket":
                    LockScreenItemViewHolder lockScreenHolder = (LockScreenItemViewHolder) holder;

                    // Here the stored image field is appended to baseUrl as is, with no folder or
                    // extension, unlike the card rows further down.
                    Glide.with(context)
                            .load(baseUrl + appTheme.image)
                            .placeholder(R.drawable.loading)
                            .into(lockScreenHolder.image);

                    lockScreenHolder.name.setText(appTheme.name);
                    lockScreenHolder.rl_main.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // Any exception while building or starting the launch intent, such as
                            // the package not being installed, falls to the install dialog; when
                            // pkg is null the tap does nothing.
                            try {
                                if (appTheme.pkg != null) {
                                    context.startActivity(new Intent(context.getPackageManager()
                                            .getLaunchIntentForPackage(appTheme.pkg)));
                                }
                            } catch (Exception exception) {
                                InstallAppDialog installAppDialog = new InstallAppDialog(context, appTheme.pkg,
                                        "transparent", "", false);
                                installAppDialog.showDialog();
                            }
                        }
                    });

                    break;
                default:
                    ThemeViewHolder themeViewHolder = (ThemeViewHolder) holder;
                    // Every property set in this branch is set again in the else branch, because a
                    // recycled holder can move between the default-theme row and ordinary rows.
                    if (whichScreen.equals("themeMarket") && position == 0) {
                        // The first entry of the theme market is the built-in default theme
                        Glide.with(context).load(
                                R.drawable.promo).into(themeViewHolder.banner);
                        Glide.with(context).load(
                                R.mipmap.ic_launcher).into(themeViewHolder.image);
                        // The default row uses local drawables, so there is no banner load to wait
                        // for and the spinner is hidden at once.
                        themeViewHolder.progressBar.setVisibility(View.GONE);
                        themeViewHolder.cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.light_grey_color));
                        themeViewHolder.intallBtn.setText(context.getString(R.string.apply));
                        themeViewHolder.intallBtn.setBackgroundResource(R.drawable.btn_bg_color_black);
                        themeViewHolder.intallBtn.setTextColor(Color.BLACK);

                        themeViewHolder.downloadTxt.setText(appTheme.downloads);
                        themeViewHolder.downloadTxt.setTextColor(Color.BLACK);
                        themeViewHolder.rating.setText(appTheme.rating);
                        themeViewHolder.rating.setTextColor(Color.BLACK);
                        themeViewHolder.rating_image.setColorFilter(Color.BLACK);
                        themeViewHolder.name.setTextColor(Color.BLACK);

                    } else {

                        // shown until the banner is ready; a recycled default-theme row had it gone
                        themeViewHolder.progressBar.setVisibility(View.VISIBLE);
                        themeViewHolder.rating.setText(appTheme.rating);
                        // Color.parseColor throws IllegalArgumentException on an unparseable
                        // string, so txtColor and bgColor must hold valid colours such as
                        // "#FFFFFF" for every theme shown here.
                        themeViewHolder.name.setTextColor(Color.parseColor(appTheme.txtColor));

                        themeViewHolder.rating.setTextColor(Color.parseColor(appTheme.txtColor));
                        themeViewHolder.rating_image.setColorFilter(Color.parseColor(appTheme.txtColor));

                        themeViewHolder.cardView.setCardBackgroundColor(Color.parseColor(appTheme.bgColor));


                        themeViewHolder.downloadTxt.setText(appTheme.downloads);
                        themeViewHolder.downloadTxt.setTextColor(Color.parseColor(appTheme.txtColor));
                        themeViewHolder.intallBtn.setTextColor(Color.parseColor(appTheme.txtColor));
                        // The label reflects install state only at bind time; the click handler
                        // checks again, so a stale label still leads to the right action.
                        if (LauncherUtils.isAppInstalled(context, appTheme.pkg)) {
                            themeViewHolder.intallBtn.setText(context.getString(R.string.open));
                        } else {

                            themeViewHolder.intallBtn.setText(context.getString(R.string.install));

                        }
                        // The match ignores case but not format: "#ffffff" picks the white button,
                        // while "#FFF" or "white" falls to the black one.
                        if (appTheme.txtColor.equalsIgnoreCase("#FFFFFF")) {
                            themeViewHolder.intallBtn.setBackgroundResource(R.drawable.btn_bg_color_white);
                        } else {
                            themeViewHolder.intallBtn.setBackgroundResource(R.drawable.btn_bg_color_black);
                        }

                        // For icon "blue" this loads baseUrl + "small_image/blue.png"; the banner
                        // below follows the same pattern with "big_image/" and ".jpg".
                        Glide.with(context)
                                .load(baseUrl + "small_image/" + appTheme.icon + ".png")
                                .into(themeViewHolder.image);

                        Glide.with(context).
                                load(baseUrl + "big_image/" + appTheme.image + ".jpg")
                                .listener(new RequestListener<Drawable>() {
                                    // Returning false lets Glide handle the failure as usual; the
                                    // spinner stays visible because only a successful load hides
                                    // it.
                                    @Override
                                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                        return false;
                                    }

                                    // Returning false still lets Glide place the drawable into the
                                    // banner; this listener only hides the spinner.
                                    @Override
                                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                                        themeViewHolder.progressBar.setVisibility(View.GONE);
                                        return false;
                                    }
                                })
                                .into(themeViewHolder.banner);
                    }

                    // Set for both branches, so a recycled holder never keeps the previous row's
                    // name.
                    themeViewHolder.name.setText(appTheme.name);

                    themeViewHolder.intallBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The holder's current adapter position is read at tap time, not the
                            // position captured at bind time, which may be stale if items moved
                            // since.
                            if (whichScreen.equals("themeMarket") && holder.getAbsoluteAdapterPosition() == 0) {

                                // Null strings and color_pos -1 are written for the look settings,
                                // giving them the values used for the default theme.
                                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                                editor.putString("taskbar_color", null);
                                editor.putString("startmenu_color", null);
                                editor.putInt("color_pos", -1);
                                editor.putString("taskbar_height", null);
                                editor.apply();
                                // Shown before finish so the notice survives the activity closing.
                                Toast.makeText(context, "Please wait....", Toast.LENGTH_LONG).show();
                                Intent resultIntent = new Intent();
                                resultIntent.putExtra("isApplyDefaultTheme", true);
                                // The caller receives RESULT_OK with isApplyDefaultTheme set to
                                // true.
                                context.setResult(Activity.RESULT_OK, resultIntent);
                                context.finish();
                            } else {
                                // Reached for every row except the default one, including position
                                // 0 on screens other than "themeMarket".
                                if (LauncherUtils.isAppInstalled(context, appTheme.pkg)) {

                                    Intent launchIntent = context.getPackageManager()
                                            .getLaunchIntentForPackage(appTheme.pkg);
                                    // A package without a launchable activity has nothing to open.
                                    if (launchIntent != null) context.startActivity(launchIntent);
                                } else {
                                    InstallAppDialog installAppDialog = new InstallAppDialog(context, appTheme.pkg,
                                            "transparent", "", false);
                                    installAppDialog.showDialog();
                                }
                            }
                        }
                    });

                    break;
            }
        }else {
            // Ad rows are filled through LauncherUtils from the holder's ad view, not through
            // populateNativeAdView in this class.
            UnifiedNativeAdViewHolder unifiedNativeAdViewHolder =
                    (UnifiedNativeAdViewHolder) holder;
            LauncherUtils.populateUnifiedNativeAdView((NativeAd) appThems.get(position), unifiedNativeAdViewHolder.getAdView());
        }
    }



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View mainView;
        LayoutInflater layoutInflater = context.getLayoutInflater();

        // The ad layout is chosen by view type alone; theme rows additionally depend on
        // whichScreen, mirroring the switch in onBindViewHolder.
        switch (viewType) {

            case NATIVE_AD_VIEW_TYPE:
                mainView = layoutInflater.inflate(R.layout.ad_unified, parent, false);
                return new UnifiedNativeAdViewHolder(mainView);

            case THEME_VIEW_TYPE:
            default:
                switch (whichScreen) {
                    // Only this key gets LockScreenItemViewHolder; every other key, including
                    // "themeMarket", gets ThemeViewHolder.
                    case "gamesMarket":
                        mainView = layoutInflater.inflate(R.layout.recycler_view_lock_screen_list_items,
                                parent, false);
                        return new LockScreenItemViewHolder(mainView);
                    default:
                        mainView = layoutInflater.inflate(R.layout.grid_theme_list, parent,
                        false);
                        return new ThemeViewHolder(mainView);
                }
        }


    }


    /**
     * Holder for "gamesMarket" rows: one tappable container, an image and a name, looked up once
     * at creation.
     */
    static class LockScreenItemViewHolder extends RecyclerView.ViewHolder {
        private final RelativeLayout rl_main;
        private final ImageView image;
        private final TextView name;

        /**
         * The ids must exist in recycler_view_lock_screen_list_items, since the bind code uses all
         * three views without null checks.
         */
        LockScreenItemViewHolder(View itemView) {
            super(itemView);
            rl_main = itemView.findViewById(R.id.rl_main);
            name = itemView.findViewById(R.id.launcher_name);
            image = itemView.findViewById(R.id.launcher_icon);
        }
    }


    /**
     * Holder for card rows; fields are package-visible and written by onBindViewHolder on each
     * bind, and the ids must exist in grid_theme_list.
     */
    static class ThemeViewHolder extends RecyclerView.ViewHolder{
        ProgressBar progressBar;
        ImageView image;
        ImageView rating_image;
        CardView cardView;
        ImageView banner;
        TextView name;
        TextView downloadTxt;
        TextView rating;
        TextView intallBtn;

        ThemeViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progress);
            image = itemView.findViewById(R.id.app_icon_theme);
            rating_image=itemView.findViewById(R.id.rating_image);
            cardView=itemView.findViewById(R.id.card_view);
            banner = itemView.findViewById(R.id.app_banner_theme);
            name = itemView.findViewById(R.id.app_name_theme);
            downloadTxt = itemView.findViewById(R.id.downloadsTxt);
            intallBtn = itemView.findViewById(R.id.install_btn);
            rating = itemView.findViewById(R.id.app_rating_theme);
        }
    }

    /**
     * Rows already bound keep their loaded images; only rows bound after this call use the new
     * prefix.
     */
    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }
}
