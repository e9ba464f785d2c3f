/*
 * Shows a palette of hex colour strings as swatches and marks the one whose index is stored under
 * "color_pos" in the default SharedPreferences. Tapping a swatch saves its index, blanks
 * "startmenu_color", and ends the hosting ColorsActivity with RESULT_OK. Because of those casts,
 * the context passed in must be a ColorsActivity, or the click throws ClassCastException.
 */
package com.calroro.maclauncher.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.brightappsdevelopers.macoslauncherpro.R;
import com.calroro.maclauncher.activity.ColorsActivity;

public class ColorsAdapter extends BaseAdapter {

    /**
     * Each entry is hex digits with no leading '#', such as "FF5722" or "80FF5722". Any other form
     * makes Color.parseColor throw IllegalArgumentException when the row is drawn.
     */
    private final String[] colors;
    private final Context mcontext;

    public ColorsAdapter(Activity context, String[] colors) {
        this.mcontext = context;
        this.colors = colors;

    }

    @Override
    public int getCount() {
        return colors.length;
    }

    @Override
    public Object getItem(int i) {
        return colors[i];
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        View view = convertView;
        ColorHolder holder;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) mcontext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(
                    R.layout.color_list_items, viewGroup, false);
            holder = new ColorHolder();
            holder.iv_color = view.findViewById(R.id.iv_color);
            holder.iv_selected_color = view.findViewById(R.id.iv_selected_color);
            view.setTag(holder);
        } else {
            holder = (ColorHolder) view.getTag();
        }
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mcontext);
        final SharedPreferences.Editor editor = sharedPreferences.edit();

        holder.iv_color.setBackgroundColor(Color.parseColor("#" + colors[position]));
        // -1 means no colour has been chosen yet. The choice is stored by index, so reordering the
        // colors array changes which swatch shows as selected.
        int color_pos = sharedPreferences.getInt("color_pos", -1);
        if (color_pos != -1) {
            if (color_pos == position) {
                holder.iv_selected_color.setVisibility(View.VISIBLE);
            } else {
                holder.iv_selected_color.setVisibility(View.GONE);
            }
        } else {
            holder.iv_selected_color.setVisibility(View.GONE);
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // apply writes to disk in the background, but the in-memory preferences change at
                // once, so the next read of color_pos already sees this position.
                editor.putInt("color_pos", position);
                //resetting the start menu color
                editor.putString("startmenu_color", "");
                editor.apply();
                ((ColorsActivity) mcontext).setResult(Activity.RESULT_OK);
                ((ColorsActivity) mcontext).finish();
            }
        });
        return view;
    }

    private static class ColorHolder {
        ImageView iv_color;
        ImageView iv_selected_color;
    }
}
