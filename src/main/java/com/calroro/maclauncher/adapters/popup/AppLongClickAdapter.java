/*
 * Fills the popup shown for a long-clicked app with one row per action, taking labels and icons
 * from two parallel resource arrays at the same index. The constructor changes the text of two
 * entries to match the app's hidden and locked flags. Binding draws each row's icon through Glide.
 * A row click closes the popup and passes both the action's row index and the app's own position
 * to MainActivity, which carries out the action.
 */
package com.calroro.maclauncher.adapters.popup;

import android.app.Activity;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brightappsdevelopers.macoslauncherpro.R;
import com.bumptech.glide.Glide;
import com.calroro.maclauncher.activity.MainActivity;
import com.calroro.maclauncher.model.AppDetail;

public class AppLongClickAdapter extends RecyclerView.Adapter<AppLongClickAdapter.AppLongClickViewHolder> {
    // adapter for the popup that shows when an app is long clicked

    private final Activity context;
    private final PopupWindow shortcutPopup;
    /**
     * Labels share their index with long_click_app_imgs, and the row index is what
     * listLongClickShowPopup receives, so the order of this array decides which action a click
     * means.
     */
    private final String[] long_click_app_options;
    private final TypedArray long_click_app_imgs;
    private final AppDetail appDetail;
    /**
     * Position of the app itself in its own list, kept apart from the row position of the chosen
     * action.
     */
    private final int app_position;

    public AppLongClickAdapter(Activity context,AppDetail appDetail, int app_position, PopupWindow shortcutPopup) {
        this.context = context;
        this.appDetail = appDetail;
        this.app_position = app_position;
        this.shortcutPopup = shortcutPopup;

        // load image and text options
        long_click_app_options = context.getResources().getStringArray(R.array.long_click_app_options);
        long_click_app_imgs = context.getResources().obtainTypedArray(R.array.long_click_app_imgs);

        // certain long click actions change based on whether the app is hidden or locked
        if(appDetail.isHidden)
            long_click_app_options[2] = context.getString(R.string.unhide_app);

        if(appDetail.isLocked)
            long_click_app_options[3] = context.getString(R.string.unlock_app);
    }

    @Override
    public int getItemCount() {
        return long_click_app_options.length;
    }

    @Override
    public void onBindViewHolder(@NonNull AppLongClickViewHolder holder, final int i) {
        holder.tvLabel.setText(long_click_app_options[i]);

        // do not set the icon if the activity is destroyed and finishing
        boolean isActivityDestroyed = context.isDestroyed() && context.isFinishing();

        if(!isActivityDestroyed) {
            // A failure here is only printed, so the row still gets its label and the click
            // listener set below.
            try {
                Glide.with(context)
                        .load(long_click_app_imgs.getDrawable(i))
                        .placeholder(R.drawable.loading)
                        .into(holder.ivIcon);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        // What happens when each long click action is clicked
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // close the app long click popup
                shortcutPopup.dismiss();

                ((MainActivity) context).listLongClickShowPopup(appDetail,holder.getAbsoluteAdapterPosition(), app_position);
            }
        });
    }

    @NonNull
    @Override
    public AppLongClickViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        View view = context.getLayoutInflater().inflate(R.layout.item_app_long_click, parent, false);
        return new AppLongClickViewHolder(view);
    }

    static class AppLongClickViewHolder extends RecyclerView.ViewHolder{
        private final ImageView ivIcon;
        private final TextView tvLabel;

        AppLongClickViewHolder(@NonNull View view) {
            super(view);
            ivIcon = view.findViewById(R.id.ivIcon);
            tvLabel = view.findViewById(R.id.tvLabel);
        }
    }
}
