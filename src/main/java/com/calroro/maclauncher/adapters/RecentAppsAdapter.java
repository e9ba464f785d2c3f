/*
 * Shows recent apps as icon-only grid cells, reusing recent_apps_grid_items with the name hidden.
 * Each icon is found by the item's resId as a drawable in the package named by
 * AppPrefs.getPkgName. It is then converted to a bitmap through DesktopItemUtils before being set
 * on the cell. Cells are recycled through a RecentAppsHolder kept in the view tag.
 */
package com.calroro.maclauncher.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brightappsdevelopers.macoslauncherpro.R;
import com.calroro.maclauncher.model.RecentAppItem;
import com.calroro.maclauncher.util.AppPrefs;

import java.util.ArrayList;

import app.desktop.DesktopItemUtils;

public class RecentAppsAdapter extends BaseAdapter {
    private final ArrayList<RecentAppItem> recentApps;
    private final Context mcontext;

    public RecentAppsAdapter(Context context, ArrayList<RecentAppItem> recentApps) {
        this.mcontext = context;
        this.recentApps = recentApps;
    }

    @Override
    public int getCount() {
        return recentApps.size();
    }

    @Override
    public Object getItem(int position) {
        return recentApps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        View view = convertView;
        RecentAppsHolder holder;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) mcontext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(
                    R.layout.recent_apps_grid_items, viewGroup, false);
            holder = new RecentAppsHolder();
            holder.iv_icon = view.findViewById(R.id.iv_icon);
            holder.tv_name = view.findViewById(R.id.tv_name);
            view.setTag(holder);
        } else {
            holder = (RecentAppsHolder) view.getTag();
        }
        holder.tv_name.setVisibility(View.GONE);
        // resId is resolved against the package returned by AppPrefs, not against this adapter's
        // own resources, so it must be an id that is valid in that package.
        Drawable icon = DesktopItemUtils.getBitmapFromPKG(
                mcontext,
                AppPrefs.getPkgName(mcontext),
                recentApps.get(i).resId
        );
        // The lookup and the bitmap conversion both run on every bind, including for recycled
        // cells, on the thread that calls getView.
        holder.iv_icon.setImageBitmap(
                DesktopItemUtils.drawableToBitmap(
                        mcontext,
                        icon,
                        true
                )
        );
        return view;
    }

    private static class RecentAppsHolder {
        ImageView iv_icon;
        TextView tv_name;
    }
}
