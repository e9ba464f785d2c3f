/*
 * Lists an app's launcher shortcuts in one of two modes fixed at construction. With a PopupWindow
 * it launches the tapped shortcut; without one it records the shortcut as the action for a gesture
 * in ChooseActionActivity. Icons come from LauncherUtils.getShortcutIcon and load through Glide,
 * and labels need API 25 because ShortcutInfo.getShortLabel does. Gesture mode shrinks each row,
 * and after a pick it replaces the gesture's stored entry and finishes the activity with
 * RESULT_OK.
 */
package com.calroro.maclauncher.adapters.popup;

import android.app.Activity;
import android.content.Context;
import android.content.pm.LauncherApps;
import android.content.pm.ShortcutInfo;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brightappsdevelopers.macoslauncherpro.R;
import com.bumptech.glide.Glide;
import com.calroro.maclauncher.activity.gesture.ChooseActionActivity;
import com.calroro.maclauncher.util.LauncherUtils;

import java.util.List;

public class ShortcutAdapter extends RecyclerView.Adapter<ShortcutAdapter.ShortcutViewHolder> {
    // adapter listing an app's shortcuts, either in a popup or when choosing a gesture action

    private final Activity mContext;
    /**
     * Obtained from the system service in both constructors and passed to the icon and launch
     * helpers.
     */
    private final LauncherApps launcherApps;
    private final List<ShortcutInfo> shortcutInfos;
    /**
     * Null marks gesture mode; only the first constructor sets it.
     */
    private PopupWindow shortcutPopup;
    /**
     * Icon side in pixels for gesture mode, from 25 dp; it stays 0 in popup mode, where it is
     * never read.
     */
    private int size;

    public ShortcutAdapter(Activity context, List<ShortcutInfo> shortcutInfos, PopupWindow shortcutPopup) {
        this.mContext = context;
        this.shortcutInfos = shortcutInfos;
        this.shortcutPopup = shortcutPopup;

        launcherApps = (LauncherApps) context.getSystemService(Context.LAUNCHER_APPS_SERVICE);
    }

    public ShortcutAdapter(Activity context, List<ShortcutInfo> shortcutInfos) {
        this.mContext = context;
        this.shortcutInfos = shortcutInfos;
        launcherApps = (LauncherApps) context.getSystemService(Context.LAUNCHER_APPS_SERVICE);

        this.size = (int) LauncherUtils.convertDpToPixel(25.0f,context);
    }

    @Override
    public int getItemCount() {
        return shortcutInfos.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ShortcutViewHolder holder, int i) {
        Glide.with(mContext)
                .load(LauncherUtils.getShortcutIcon(mContext,launcherApps,shortcutInfos.get(i)))
                .placeholder(R.drawable.loading)
                .into(holder.ivIcon);
        // Below API 25 the label text is left as the layout gives it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1){
            holder.tvLabel.setText(shortcutInfos.get(i).getShortLabel());
        }

        // smaller items when not shown in a popup
        if(shortcutPopup == null){
            holder.ivIcon.getLayoutParams().width = size;
            holder.ivIcon.getLayoutParams().height = size;
            holder.tvLabel.setTextSize(9.0f);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looks the shortcut up by the holder's current position rather than by the bound
                // index i.
                ShortcutInfo shortcutInfo = shortcutInfos.get(holder.getAbsoluteAdapterPosition());

                // shown in a popup: launch the selected shortcut
                if(shortcutPopup!=null){
                    shortcutPopup.dismiss();
                    // Launching also needs API 25; below it the tap only closes the popup.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                        LauncherUtils.launchShortcut(launcherApps,shortcutInfo.getPackage(),
                                shortcutInfo.getId(),"",null);
                    }
                }else{
                    // choosing a gesture action
                    // delete previous database entry
                    ((ChooseActionActivity) mContext).gestureDataDAO.
                            deleteItemByGesture(((ChooseActionActivity) mContext).gesture_name);

                    // save to database
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                        ((ChooseActionActivity) mContext).gestureDataDAO.save(
                                ((ChooseActionActivity) mContext).gesture_name,
                                "shortcut",
                                shortcutInfo.getShortLabel().toString(),
                                shortcutInfo.getPackage(),
                                shortcutInfo.getId());
                    }

                    // go back to the previous activity
                    mContext.setResult(Activity.RESULT_OK);
                    // Runs after the delete and the save, so the calling screen gets RESULT_OK
                    // once the gesture's stored row has been replaced; the save step runs only on
                    // API 25 and above.
                    mContext.finish();
                }
            }
        });
    }

    @NonNull
    @Override
    public ShortcutViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        // One row layout serves both modes; gesture mode resizes its icon at bind time.
        View view = mContext.getLayoutInflater().inflate(R.layout.item_shortcut, parent, false);
        return new ShortcutViewHolder(view);
    }

    static class ShortcutViewHolder extends RecyclerView.ViewHolder{
        private final ImageView ivIcon;
        private final TextView tvLabel;

        ShortcutViewHolder(@NonNull View itemView) {
            super(itemView);

            ivIcon = itemView.findViewById(R.id.ivIcon);
            tvLabel = itemView.findViewById(R.id.tvLabel);
        }
    }
}
