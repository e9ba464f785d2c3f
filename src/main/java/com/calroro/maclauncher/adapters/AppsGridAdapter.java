/*
 * Shows the launcher's app list as a RecyclerView grid, one tile per AppDetail with its label, an
 * icon and hidden/locked badges. Icons come from a Picasso instance built for each adapter with an
 * AppIconHandler, which resolves URIs made from each app's label, user id and package. A tap
 * either opens a PinDialog for a locked app or passes the position to MainActivity. A long press
 * opens LauncherUtils' popup with the app's UserProfile. The hosting Activity must be a
 * MainActivity, because the click path and the icon size lookup both cast to it.
 */
package com.calroro.maclauncher.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brightappsdevelopers.macoslauncherpro.R;
import com.calroro.maclauncher.activity.MainActivity;
import com.calroro.maclauncher.dialogs.PinDialog;
import com.calroro.maclauncher.model.AppAttributes;
import com.calroro.maclauncher.model.AppDetail;
import com.calroro.maclauncher.util.AppPrefs;
import com.calroro.maclauncher.util.LauncherUtils;
import com.squareup.picasso.Picasso;

import iconloader.AppIconHandler;
import iconloader.UserProfile;

import java.util.ArrayList;
import java.util.HashMap;

public class AppsGridAdapter extends RecyclerView.Adapter<AppsGridAdapter.AppViewHolder> {

    private final ArrayList<AppDetail> appsList;
    private final Activity mContext;
    /**
     * Keyed by user id; shared with the icon handler and read on long press to find an app's
     * UserProfile.
     */
    private final HashMap<String, UserProfile> userManagerHashMap;
    private final LayoutInflater mInflater;
    private final Picasso mPicasso;
    private AppsGridAdapter.OnItemClickListener mClickListener;
    private Picasso.Builder builder;

    /**
     * Icon edge in dp; the 55 default is overwritten by setIv_width during construction.
     */
    private int iv_width=55;

    public AppsGridAdapter(Activity mContext, ArrayList<AppDetail> appsList, HashMap<String, UserProfile> userManagerHashMap, HashMap<String, AppDetail> appsHashMap) {
        this.mContext = mContext;
        this.mInflater = LayoutInflater.from(mContext);
        this.appsList = appsList;
        this.userManagerHashMap = userManagerHashMap;
        if (builder == null) {
            builder = new Picasso.Builder(mContext);
        }

        setIv_width();

        // The handler is added before build(), so the built Picasso can answer the AppIconHandler
        // URIs requested in onBindViewHolder; appsHashMap is used only here.
        builder.addRequestHandler(new AppIconHandler(mContext, userManagerHashMap, appsHashMap));
        mPicasso = builder.build();
    }

    @Override
    public int getItemCount() {
        return appsList.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an item's id changes when it moves in appsList.
        return position;
    }

    @Override
    public void onBindViewHolder(AppViewHolder holder, int position) {
        holder.tv_app_name.setText(appsList.get(position).label);

        // Width and height are set on every bind, so a recycled tile always takes the current
        // iv_width.
        holder.iv_icon.getLayoutParams().height = (int) LauncherUtils.convertDpToPixel(iv_width, mContext);
        holder.iv_icon.getLayoutParams().width = (int) LauncherUtils.convertDpToPixel(iv_width, mContext);

        // The key joins label, user id and package with no separator, e.g. "Clock" + "0" +
        // "com.example.clock" gives "Clock0com.example.clock".
        mPicasso.load(AppIconHandler.getUri(appsList.get(position).label + appsList.get(position).userId + appsList.get(position).pkg))
                .into(holder.iv_icon);

        // Each badge is set in both branches because a recycled holder may still show the previous
        // app's badge.
        if (appsList.get(position).isHidden) {
            holder.iv_hidden_icon.setVisibility(View.VISIBLE);
        } else
            holder.iv_hidden_icon.setVisibility(View.INVISIBLE);

        if (appsList.get(position).isLocked) {
            holder.iv_locked_icon.setVisibility(View.VISIBLE);
        } else
            holder.iv_locked_icon.setVisibility(View.INVISIBLE);

    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.start_apps_grid_items, parent, false);
        return new AppViewHolder(view);
    }

    public class AppViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        ImageView iv_icon, iv_hidden_icon, iv_locked_icon;
        TextView tv_app_name;

        AppViewHolder(View itemView) {
            super(itemView);
            iv_icon = itemView.findViewById(R.id.iv_icon);
            tv_app_name = itemView.findViewById(R.id.tv_app_name);

            iv_hidden_icon = itemView.findViewById(R.id.iv_hidden_icon);
            iv_locked_icon = itemView.findViewById(R.id.iv_locked_icon);
            iv_icon.setOnClickListener(this);
            iv_icon.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
           // If the holder is no longer bound this is RecyclerView.NO_POSITION (-1), so
           // appsList.get throws and the catch below swallows it.
           int position = getAbsoluteAdapterPosition();
                    try {
                        // On the unlocked path MainActivity handles the tap, then its counter is
                        // incremented and stored under "adCount" with apply(), which writes
                        // asynchronously.
                        AppAttributes appAttribs = new AppAttributes(appsList.get(position).userId,
                                appsList.get(position).label, true,
                                appsList.get(position).pkg,
                                appsList.get(position).activityInfoName,
                                appsList.get(position).isHidden, appsList.get(position).isLocked,
                                appsList.get(position).isCurrentUser);
                        // Locked apps ask for the PIN before launching
                        if (appsList.get(position).isLocked)
                            new PinDialog(mContext, appAttribs, position, "app_pin_start_menu").showDialog();
                        else{
                            ((MainActivity)mContext).listClickListener(position);
                            ((MainActivity)mContext).count++;
                            ((MainActivity)mContext).editor.putInt("adCount", ((MainActivity)mContext).count);
                            ((MainActivity)mContext).editor.apply();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
            // Runs after the launch attempt, whether or not that attempt threw.
            if (mClickListener != null)
                mClickListener.onItemClick(view, getAbsoluteAdapterPosition());
        }


        @Override
        public boolean onLongClick(View view) {
            try {
                if (appsList.size() > getAbsoluteAdapterPosition()) {
                    // Null when the user id has no entry in the map; it is passed on as is.
                    UserProfile userProfile = userManagerHashMap.get(appsList.get(getAbsoluteAdapterPosition()).userId);
                    LauncherUtils.showPopup(mContext, appsList.get(getAbsoluteAdapterPosition()), getAbsoluteAdapterPosition(), view, userProfile);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The long press is consumed, so the view does not also deliver a click when the
            // finger lifts.
            return true;
        }


    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    // Icon size follows the app drawer grid setting
    public void setIv_width() {
        // The stored grid position indexes MainActivity's size array, so it must lie within that
        // array's bounds.
        int gridPos = AppPrefs.getAppDrawerGridPos(mContext);
        this.iv_width = ((MainActivity)mContext).iv_width_array[gridPos];
    }
}
