/*
 * Feeds a grid with the folder pictures listed in the R.array.folder_imgs resource array, one cell
 * per entry. It reuses the recent_apps_grid_items cell layout and hides that layout's name text,
 * so only the picture shows. Cells are recycled through a FolderImageHolder kept in the view tag.
 */
package com.calroro.maclauncher.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brightappsdevelopers.macoslauncherpro.R;

public class FolderImagesAdapter extends BaseAdapter {
    /**
     * Obtained once in the constructor and held for the adapter's lifetime; its length is the
     * number of cells.
     */
    private final TypedArray folder_images;
    private final Activity mcontext;

    public FolderImagesAdapter(Activity context) {
        this.mcontext = context;
        Resources resources = context.getResources();
        folder_images = resources.obtainTypedArray(R.array.folder_imgs);
    }

    @Override
    public int getCount() {
        return folder_images.length();
    }

    @Override
    public Object getItem(int i) {
        // getDrawable loads a new Drawable from the resource on each call, so getItem and getView
        // do not hand out the same instance.
        return folder_images.getDrawable(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        View view = convertView;
        FolderImageHolder holder;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) mcontext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(
                    R.layout.recent_apps_grid_items, viewGroup, false);
            holder = new FolderImageHolder();
            holder.iv_icon = view.findViewById(R.id.iv_icon);
            holder.tv_name = view.findViewById(R.id.tv_name);
            view.setTag(holder);
        } else {
            holder = (FolderImageHolder) view.getTag();
        }

        holder.iv_icon.setImageDrawable(folder_images.getDrawable(i));
        // Hidden on every bind, because the shared cell layout has a name field that folder
        // pictures do not use.
        holder.tv_name.setVisibility(View.GONE);
        return view;
    }

    private static class FolderImageHolder {
        ImageView iv_icon;
        TextView tv_name;
    }
}
