/*
 * Supplies rows for a list of WallpaperApp entries shown in a dialog layout, each with an icon,
 * name, rating and a progress indicator. Rows are recycled through a WallpaperViewHolder stored in
 * the view's tag. Icons are loaded by Glide with a listener that hides the row's progress bar once
 * the load ends.
 */
package com.calroro.maclauncher.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.brightappsdevelopers.macoslauncherpro.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.calroro.maclauncher.model.WallpaperApp;

import java.util.ArrayList;

public class WallpaperAppsAdapter  extends BaseAdapter {

    /**
     * Public, and read directly by getCount and getView rather than copied.
     */
    public ArrayList<WallpaperApp> wallpaperApps;
    private final Activity mContext;

    public WallpaperAppsAdapter(Activity mContext, ArrayList<WallpaperApp> wallpaperApps) {
        this.mContext = mContext;
        this.wallpaperApps = wallpaperApps;
    }

    @Override
    public int getCount() {
        return wallpaperApps.size();
    }

    @Override
    public Object getItem(int position) {
        return wallpaperApps.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they shift when entries are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        WallpaperViewHolder holder;
        // A new row is inflated only when there is no view to reuse; otherwise its holder is taken
        // back from the tag set at inflation.
        if(convertView == null){
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.wallpaper_apps_item_dialog, parent, false);
            holder = new WallpaperViewHolder();
            holder.progress = convertView.findViewById(R.id.progress);
            holder.app_icon = convertView.findViewById(R.id.app_icon);
            holder.app_name = convertView.findViewById(R.id.app_name);
            holder.app_rating = convertView.findViewById(R.id.app_rating);
            convertView.setTag(holder);
        } else {
            holder = (WallpaperViewHolder) convertView.getTag();
        }

        final WallpaperApp wallpaperApp = wallpaperApps.get(position);
        // With no icon, a recycled row's image and pending load are cleared; the progress bar is
        // left as the row had it.
        if (wallpaperApp.getIcon() != null) {
            // A final copy lets the anonymous listener reach this row's views.
            final WallpaperViewHolder rowHolder = holder;
            Glide.with(mContext).load(wallpaperApp.getIcon()).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    // Progress is hidden on failure as well as on success, so a finished load of
                    // either kind stops the spinner; returning false lets Glide still apply its
                    // own image or error handling.
                    rowHolder.progress.setVisibility(View.GONE);
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    rowHolder.progress.setVisibility(View.GONE);
                    return false;
                }
            }).into(holder.app_icon);
        } else {
            Glide.with(mContext).clear(holder.app_icon);
        }
        // Name and rating are set on every call, overwriting whatever a recycled row showed.
        holder.app_name.setText(wallpaperApp.getName());
        holder.app_rating.setText(wallpaperApp.getRating());
        return convertView;
    }

    /**
     * Static, so it holds no reference to the adapter; it caches the view lookups made once per
     * inflated row.
     */
    private static class WallpaperViewHolder {
        ProgressBar progress;
        ImageView app_icon;
        TextView app_name, app_rating;
    }
}
