/*
 * Lists QuickAccessItem entries as text rows, each with its image drawn to the left of its name.
 * Rows are recycled through a QuickAccessHolder stored in the view tag. The list is read directly
 * rather than copied, so changes the caller makes show once the list view is told to refresh.
 */
package com.calroro.maclauncher.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brightappsdevelopers.macoslauncherpro.R;
import com.calroro.maclauncher.model.QuickAccessItem;

import java.util.ArrayList;

public class QuickAccessAdapter extends BaseAdapter {

    private final ArrayList<QuickAccessItem> quickAccessList;
    private final Activity mcontext;

    public QuickAccessAdapter(Activity context, ArrayList<QuickAccessItem> quickAccessList) {
        this.mcontext = context;
        this.quickAccessList = quickAccessList;
    }

    @Override
    public int getCount() {
        return quickAccessList.size();
    }

    @Override
    public Object getItem(int i) {
        return quickAccessList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        View view = convertView;
        QuickAccessHolder holder;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) mcontext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(
                    R.layout.quick_access_list_items, viewGroup, false);
            holder = new QuickAccessHolder();
            holder.tv_item = view.findViewById(R.id.tv_item);
            view.setTag(holder);
        } else {
            // A reused row already carries its holder, so recycled views skip findViewById.
            holder = (QuickAccessHolder) view.getTag();
        }

        holder.tv_item.setText(quickAccessList.get(i).name);
        // The drawable's own intrinsic size sets its bounds, and a null image leaves the row with
        // text only.
        holder.tv_item.setCompoundDrawablesWithIntrinsicBounds(quickAccessList.get(i).image, null, null, null);
        return view;
    }

    private static class QuickAccessHolder {
        TextView tv_item;
    }
}
