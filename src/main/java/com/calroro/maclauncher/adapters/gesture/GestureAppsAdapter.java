/*
 * Binds a list of apps for ChooseActionActivity, where each element is either an AppDetail or an
 * AppWithShortcuts. Each row shows the label and an icon that Picasso loads through an
 * AppIconHandler built from the two maps given to the constructor. A row with shortcuts shows a
 * nested list and is not clickable itself, while a plain app row saves a gesture row and finishes
 * the activity. The adapter only works when its Activity is a ChooseActionActivity, because
 * saveApp casts it.
 */
package com.calroro.maclauncher.adapters.gesture;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brightappsdevelopers.macoslauncherpro.R;
import com.calroro.maclauncher.activity.gesture.ChooseActionActivity;
import com.calroro.maclauncher.adapters.popup.ShortcutAdapter;
import com.calroro.maclauncher.model.AppDetail;
import com.calroro.maclauncher.model.AppWithShortcuts;
import com.squareup.picasso.Picasso;

import iconloader.AppIconHandler;
import iconloader.UserProfile;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Apps to bind to a gesture in ChooseActionActivity. The list holds AppDetail rows (a tap binds
 * the app) or AppWithShortcuts rows (the app's shortcuts are listed under it, and a tap on one
 * binds that shortcut through ShortcutAdapter). Icons load through AppIconHandler.
 */
public class GestureAppsAdapter extends RecyclerView.Adapter<GestureAppsAdapter.AppViewHolder> {

    private final Activity mContext;
    /**
     * Any element that is neither AppDetail nor AppWithShortcuts fails with a ClassCastException
     * in onBindViewHolder.
     */
    private final ArrayList<?> items;
    private final Picasso mPicasso;

    /**
     * @param items AppDetail or AppWithShortcuts elements
     */
    public GestureAppsAdapter(Activity context, ArrayList<?> items, HashMap<String, UserProfile> userManagerHashMap,
                              HashMap<String, AppDetail> appDetailHashMap) {
        this.mContext = context;
        this.items = items;
        // One Picasso instance per adapter, whose request handler resolves icon URIs using the
        // user-profile and app-detail maps.
        this.mPicasso = new Picasso.Builder(context)
                .addRequestHandler(new AppIconHandler(context, userManagerHashMap, appDetailHashMap))
                .build();
    }

    @NonNull
    @Override
    public AppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.gesture_app_item, parent, false);
        return new AppViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final AppViewHolder holder, int position) {
        Object item = items.get(position);
        final AppDetail app = item instanceof AppWithShortcuts ? ((AppWithShortcuts) item).appDetail : (AppDetail) item;
        holder.tv_app_name.setText(app.label);
        // The icon key joins label, userId and pkg, so the same package under two profiles gets
        // two keys.
        mPicasso.load(AppIconHandler.getUri(app.label + app.userId + app.pkg)).into(holder.iv_app_icon);

        if (item instanceof AppWithShortcuts) {
            holder.rv_shortcuts.setVisibility(View.VISIBLE);
            holder.rv_shortcuts.setAdapter(new ShortcutAdapter(mContext, ((AppWithShortcuts) item).shortcutInfos));
            // Holders are recycled, so the listener and clickability left from an earlier
            // plain-app binding are cleared here.
            holder.itemView.setOnClickListener(null);
            holder.itemView.setClickable(false);
        } else {
            holder.rv_shortcuts.setVisibility(View.GONE);
            // Dropping the adapter releases any shortcut list left from an earlier binding of this
            // holder.
            holder.rv_shortcuts.setAdapter(null);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveApp(app);
                }
            });
        }
    }

    /** Binds the app to the gesture (type "app", its activity in the shortcut id) and closes. */
    private void saveApp(AppDetail app) {
        // The cast ties this adapter to ChooseActionActivity, whose DAO and gesture name it uses.
        ChooseActionActivity activity = (ChooseActionActivity) mContext;
        // The gesture's old row is deleted first, so each gesture keeps a single saved action.
        activity.gestureDataDAO.deleteItemByGesture(activity.gesture_name);
        activity.gestureDataDAO.save(activity.gesture_name, "app", app.label, app.pkg, app.activityInfoName);
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class AppViewHolder extends RecyclerView.ViewHolder {
        private final ImageView iv_app_icon;
        private final TextView tv_app_name;
        private final RecyclerView rv_shortcuts;

        AppViewHolder(@NonNull View itemView) {
            super(itemView);
            iv_app_icon = itemView.findViewById(R.id.iv_app_icon);
            tv_app_name = itemView.findViewById(R.id.tv_app_name);
            rv_shortcuts = itemView.findViewById(R.id.rv_shortcuts);
            // The layout manager is set once per holder; onBindViewHolder only swaps the adapter.
            rv_shortcuts.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
        }
    }
}
