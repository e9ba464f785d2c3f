/*
 * Lists settings search results by name, with no icon or highlight, in the same row layout as the
 * quick access list. A click passes the row's current position in this result list to
 * LauncherSettingsActivity.onItemClick, the same method the quick access list calls.
 */
package com.calroro.maclauncher.adapters.settings;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brightappsdevelopers.macoslauncherpro.R;
import com.calroro.maclauncher.activity.LauncherSettingsActivity;
import com.calroro.maclauncher.model.SettingsSearchItem;

import java.util.ArrayList;

public class SettingsSearchAdapter extends RecyclerView.Adapter<SettingsSearchAdapter.SettingsSearchViewHolder> {
    // this is the adapter for the search settings item in the LauncherSettingsActivity

    private final Activity mcontext;
    /**
     * Kept by reference, so changes made to the passed list show up once the adapter is notified.
     */
    private final ArrayList<SettingsSearchItem> settingsSearchList;
    public SettingsSearchAdapter(Activity mcontext, ArrayList<SettingsSearchItem> settingsSearchItems) {
        this.mcontext = mcontext;
        settingsSearchList = settingsSearchItems;
    }
    @Override
    public int getItemCount() {
        return settingsSearchList.size();
    }

    @Override
    public long getItemId(int i) {
        // Ids equal positions, so a row's id changes whenever the results are reordered or
        // filtered.
        return i;
    }

    @Override
    public void onBindViewHolder(@NonNull SettingsSearchViewHolder holder, final int i) {
        holder.tv_item.setText(settingsSearchList.get(i).name);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LauncherSettingsActivity)mcontext).onItemClick(holder.getAbsoluteAdapterPosition());
            }
        });
    }

    @NonNull
    @Override
    public SettingsSearchViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        // Reuses the quick access row layout, but its left drawable is never set here.
        View view = mcontext.getLayoutInflater().inflate(R.layout.quick_access_list_items, parent, false);
        return new SettingsSearchViewHolder(view);
    }

    public static class SettingsSearchViewHolder extends RecyclerView.ViewHolder{
        TextView tv_item;
        SettingsSearchViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_item = itemView.findViewById(R.id.tv_item);
        }
    }
}
