/*
 * Binds a list of AppDetail entries to RecyclerView rows, each showing an icon, a black label and,
 * when isSelectable is set, a checkbox. Ticking a checkbox writes isSelected straight onto the
 * AppDetail in the list the caller passed in, so the caller reads the selection back from that
 * same list. Icons load through a Picasso owned by this adapter, whose AppIconBitmapHandler is
 * given the user and package maps passed to the constructor. Row clicks go to the optional
 * OnItemClickListener along with the row's adapter position.
 */
package com.calroro.maclauncher.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brightappsdevelopers.macoslauncherpro.R;
import com.calroro.maclauncher.model.AppDetail;
import com.squareup.picasso.Picasso;

import iconloader.AppIconBitmapHandler;
import iconloader.UserProfile;

import java.util.HashMap;
import java.util.List;

public class AppsListAdapter extends RecyclerView.Adapter<AppsListAdapter.AppViewHolder> {
    private final LayoutInflater mInflater;
    private final List<AppDetail> apps;
    /**
     * When false the checkbox is hidden, but its checked listener is still attached and the stored
     * isSelected is still applied to it.
     */
    private final boolean isSelectable;

    private Picasso.Builder builder;
    private Picasso mPicasso;

    private AppsListAdapter.OnItemClickListener mClickListener;

    // data is passed into the constructor
    public AppsListAdapter(Activity context, List<AppDetail> apps, boolean isSelectable, HashMap<String, UserProfile> userIdsMap, HashMap<String, AppDetail> pkgsMap) {
        this.mInflater = LayoutInflater.from(context);
        this.apps = apps;
        this.isSelectable = isSelectable;

        // Both fields start null in a new instance, so each adapter builds its own Picasso whose
        // handler resolves icons through userIdsMap and pkgsMap; it is shut down when the list
        // lets the adapter go.
        if (builder == null) {
            builder = new Picasso.Builder(context);
            builder.addRequestHandler(new AppIconBitmapHandler(context,
                    userIdsMap, pkgsMap));
        }
        if (mPicasso == null)
            mPicasso = builder.build();
    }


    @Override
    public int getItemCount() {
        return apps.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so it does not stay with an item if the list is
        // reordered.
        return position;
    }

    @Override
    public void onBindViewHolder(@NonNull final AppViewHolder holder, final int pos) {
        if (isSelectable) {
            holder.cb_apps.setVisibility(View.VISIBLE);
        } else {
            holder.cb_apps.setVisibility(View.GONE);
        }
            // The new listener is attached before setChecked so that, on a recycled row, restoring
            // this item's state cannot fire the previous item's listener and overwrite that item's
            // isSelected.
            holder.cb_apps.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    apps.get(pos).isSelected = b;
                }
            });
            holder.cb_apps.setChecked(apps.get(pos).isSelected);
        holder.tv_app_name.setTextColor(Color.BLACK);

            // The request key joins label, userId and pkg with no separator, so "Mail", 0 and
            // "com.x.mail" give "Mail0com.x.mail", which getUri turns into the URI that the added
            // handler is set up to resolve.
            mPicasso.load(AppIconBitmapHandler.getUri(apps.get(pos).label + apps.get(pos).userId + apps.get(pos).pkg))
                    .into((holder).iv_icon);

        holder.tv_app_name.setText(apps.get(pos).label);
    }

    @NonNull
    @Override
    public AppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.apps_list_item_entry, parent, false);
        return new AppViewHolder(view);
    }

    //view holder class for an app entry
    public class AppViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView tv_app_name;
        ImageView iv_icon;
        CheckBox cb_apps;

        AppViewHolder(View view) {
            super(view);
            tv_app_name = view.findViewById(R.id.tv_app_name);
            iv_icon = view.findViewById(R.id.iv_icon);
            cb_apps = view.findViewById(R.id.cb_apps);

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAbsoluteAdapterPosition returns RecyclerView.NO_POSITION (-1) while a row is
            // being removed or is not yet laid out, so a listener can receive -1.
            if (mClickListener != null) mClickListener.onItemClick(view, getAbsoluteAdapterPosition());
        }
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        mPicasso.shutdown();
    }

    // allows clicks events to be caught
    public void setClickListener(AppsListAdapter.OnItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // callback for click events on list items
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
