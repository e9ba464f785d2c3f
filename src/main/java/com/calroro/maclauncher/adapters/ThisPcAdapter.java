/*
 * Fills the This PC grid of a FileBrowserFragment with entries from AppAttributes, each cell
 * showing the entry's name and its imageid picture. Tapping a cell passes that entry's name to the
 * fragment's quickAccessClickListener, so the fragment decides what the name opens.
 */
package com.calroro.maclauncher.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brightappsdevelopers.macoslauncherpro.R;
import com.calroro.maclauncher.activity.FileBrowserFragment;
import com.calroro.maclauncher.model.AppAttributes;

import java.util.ArrayList;

public class ThisPcAdapter extends BaseAdapter {

    /**
     * This field is static, so each new adapter overwrites it with an inflater from its own
     * fragment's mcontext, and every instance then uses the latest one.
     */
    private static LayoutInflater inflater = null;
    private final ArrayList<AppAttributes> attributes;
    private final FileBrowserFragment context;

    public ThisPcAdapter(FileBrowserFragment context,
                         ArrayList<AppAttributes> attributes) {
        this.context = context;
        this.attributes = attributes;
        inflater = (LayoutInflater) context.mcontext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return attributes.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position boxed as an Integer, not the AppAttributes entry.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh holder is built on each call and the views are looked up again, since nothing is
        // stored in the view tag.
        ThisPcHolder holder = new ThisPcHolder();
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.this_pc_grid_items,
                    parent, false);
        }
        holder.tv = convertView.findViewById(R.id.textView1);
        holder.img = convertView.findViewById(R.id.imageView1);
        holder.tv.setText(attributes.get(position).name);

        holder.img.setImageResource(attributes.get(position).imageid);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String fileName = attributes.get(position).name;

                context.quickAccessClickListener(fileName);

            }
        });
        return convertView;
    }

    public static class ThisPcHolder {
        TextView tv;
        ImageView img;

    }
}
