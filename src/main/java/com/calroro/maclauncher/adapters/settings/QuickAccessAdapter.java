/*
 * Shows the settings quick access entries, each a label with an icon at its left, and tints the
 * row at selectedPos. A click hands the row position to LauncherSettingsActivity.onItemClick and
 * then redraws the row at selectedPos; setSelectedPos changes which row is tinted.
 */
package com.calroro.maclauncher.adapters.settings;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.brightappsdevelopers.macoslauncherpro.R;
import com.calroro.maclauncher.activity.LauncherSettingsActivity;
import com.calroro.maclauncher.model.QuickAccessItem;

import java.util.ArrayList;

public class QuickAccessAdapter extends RecyclerView.Adapter<QuickAccessAdapter.QuickAccessViewHolder> {
    // adapter for the quick access list in the settings screen
    private final ArrayList<QuickAccessItem> quickAccessList;
    private final Activity mcontext;
    /**
     * Starts at 0, so the first row is highlighted until setSelectedPos is called.
     */
    int selectedPos = 0;
    public QuickAccessAdapter(Activity mcontext, ArrayList<QuickAccessItem> quickAccessList) {
        this.mcontext = mcontext;
        this.quickAccessList = quickAccessList;
    }

    @Override
    public int getItemCount() {
        return quickAccessList.size();
    }

    @Override
    public long getItemId(int i) {
        // Ids equal positions, so they follow a row's place rather than its item.
        return i;
    }

    @Override
    public void onBindViewHolder(@NonNull QuickAccessViewHolder holder, final int i) {

        // highlight the selected item
        holder.itemView.setBackgroundColor((selectedPos == i) ? ContextCompat.getColor(mcontext,R.color.list_selector_color) : Color.TRANSPARENT);

        holder.tv_item.setCompoundDrawablesWithIntrinsicBounds(quickAccessList.get(i).image,
                null, null, null);

        holder.tv_item.setText(quickAccessList.get(i).name);

        // when you click on quick access item
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LauncherSettingsActivity)mcontext).onItemClick(holder.getAbsoluteAdapterPosition());
                // The holder is no longer bound to an item.
                if(holder.getAbsoluteAdapterPosition()==RecyclerView.NO_POSITION)
                    return;
                // Rebinds the row at selectedPos as it stands after onItemClick returns, so a
                // selection change made during that call is redrawn here.
                notifyItemChanged(selectedPos);
            }
        });
    }

    @NonNull
    @Override
    public QuickAccessViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {

        // The same row layout that SettingsSearchAdapter uses.
        View view = mcontext.getLayoutInflater().inflate(R.layout.quick_access_list_items, parent, false);
        return new QuickAccessViewHolder(view);
    }

    public static class QuickAccessViewHolder extends RecyclerView.ViewHolder{
        /**
         * The label also carries the item's icon as its left drawable.
         */
        TextView tv_item;
        QuickAccessViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_item = itemView.findViewById(R.id.tv_item);
        }
    }
    public void setSelectedPos(int position){
        // Only stores the index; no row is redrawn until notifyItemChanged or a similar call
        // rebinds the rows.
        selectedPos = position;
    }
}
