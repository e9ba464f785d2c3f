/*
 * Lists the seven gestures in GESTURES, each shown with the action label held in the host's
 * gesture_actions map. A tap starts ChooseActionActivity for that gesture with request code 48,
 * and the host GestureSettings receives the result. The adapter reads the map during each bind and
 * never writes to it.
 */
package com.calroro.maclauncher.adapters.gesture;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brightappsdevelopers.macoslauncherpro.R;
import com.calroro.maclauncher.activity.gesture.ChooseActionActivity;
import com.calroro.maclauncher.activity.gesture.GestureSettings;

/**
 * The desktop gestures with the action chosen for each (GestureSettings.gesture_actions). A row
 * opens ChooseActionActivity for the gesture, for result 48.
 */
public class GestureListAdapter extends RecyclerView.Adapter<GestureListAdapter.GestureViewHolder> {

    /** The gestures the desktop reports to LauncherUtils.performGestureAction. */
    public static final String[] GESTURES = {"Swipe down", "Swipe up", "Swipe down (two fingers)",
            "Swipe up (two fingers)", "Double tap", "Pinch in", "Pinch out"};

    /**
     * Typed as GestureSettings because the adapter reads its gesture_actions map and starts the
     * activity for result from it.
     */
    private final GestureSettings mContext;

    public GestureListAdapter(GestureSettings context) {
        this.mContext = context;
    }

    @NonNull
    @Override
    public GestureViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.gesture_list_item, parent, false);
        return new GestureViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final GestureViewHolder holder, int position) {
        String gesture = GESTURES[position];
        holder.tv_gesture_name.setText(gesture);
        // The map is keyed by the same display names as GESTURES.
        String action = mContext.gesture_actions.get(gesture);
        if (action == null) {
            // without a row, a swipe down still opens the notification panel
            action = "Swipe down".equals(gesture) ? GestureFunctionsAdapter.NOTIFICATION_PANEL : "None";
        }
        holder.tv_gesture_action.setText(action);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, because the bound position may be stale once
                // items change.
                int pos = holder.getAbsoluteAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) {
                    return;
                }
                // The gesture's display name travels as the "gesture_name" extra.
                mContext.startActivityForResult(new Intent(mContext, ChooseActionActivity.class)
                        .putExtra("gesture_name", GESTURES[pos]), 48);
                mContext.overridePendingTransition(R.anim.anim_left_in, R.anim.anim_left_out);
            }
        });
    }

    @Override
    public int getItemCount() {
        return GESTURES.length;
    }

    static class GestureViewHolder extends RecyclerView.ViewHolder {
        private final TextView tv_gesture_name;
        private final TextView tv_gesture_action;

        GestureViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_gesture_name = itemView.findViewById(R.id.tv_gesture_name);
            tv_gesture_action = itemView.findViewById(R.id.tv_gesture_action);
        }
    }
}
