/*
 * Shows the three functions from FUNCTIONS as fixed rows. A tap maps the row's current position to
 * a stored type and saves it through the hosting ChooseActionActivity, which is then finished.
 * Notification Panel and Quick Settings save at once. Control Center is saved only when the
 * fragment reports the app installed and a package can be read from remote config; otherwise a
 * ScreenConfirmDialog is shown instead.
 */
package com.calroro.maclauncher.adapters.gesture;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brightappsdevelopers.macoslauncherpro.R;
import com.calroro.maclauncher.activity.gesture.ChooseActionActivity;
import com.calroro.maclauncher.dialogs.ScreenConfirmDialog;
import com.calroro.maclauncher.fragment.ThemesFragment;
import com.calroro.maclauncher.model.firebase.ThemeConfig;
import com.calroro.maclauncher.util.LauncherUtils;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * The functions a gesture can run (LauncherUtils.performGestureAction): the notification panel,
 * the quick-settings panel, and the Control Center app. A missing Control Center app is offered
 * for install first.
 */
public class GestureFunctionsAdapter extends RecyclerView.Adapter<GestureFunctionsAdapter.FunctionViewHolder> {

    /**
     * These labels are shown in rows, used as switch keys and saved as the gesture's label, so
     * renaming one changes all three.
     */
    public static final String NOTIFICATION_PANEL = "Notification Panel";
    public static final String QUICK_SETTINGS = "Quick Settings";
    public static final String CONTROL_CENTER = "Control Center";
    /**
     * The array order fixes the row positions; getItemCount is its length.
     */
    private static final String[] FUNCTIONS = {NOTIFICATION_PANEL, QUICK_SETTINGS, CONTROL_CENTER};

    private final Activity mContext;
    private final ThemesFragment fragment;

    public GestureFunctionsAdapter(Activity context, ThemesFragment fragment) {
        this.mContext = context;
        this.fragment = fragment;
    }

    @NonNull
    @Override
    public FunctionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.gesture_function_item, parent, false);
        return new FunctionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final FunctionViewHolder holder, int position) {
        holder.tv_function_name.setText(FUNCTIONS[position]);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The holder's current position is read at click time, because the bound position
                // may be stale; NO_POSITION means the row is being removed.
                int pos = holder.getAbsoluteAdapterPosition();
                if (pos != RecyclerView.NO_POSITION) {
                    chooseFunction(FUNCTIONS[pos]);
                }
            }
        });
    }

    private void chooseFunction(String function) {
        switch (function) {
            case NOTIFICATION_PANEL:
                // Panel functions store no package; only Control Center saves one.
                save("notifications", function, null);
                break;
            case QUICK_SETTINGS:
                save("quick_settings", function, null);
                break;
            case CONTROL_CENTER:
                // Remote config is read only when the fragment says the app is installed; a
                // missing app or a null package both lead to the confirmation dialog.
                String pkg = fragment.isControlCenterInstalled ? controlCenterPackage() : null;
                if (pkg != null) {
                    save("app", function, pkg);
                } else {
                    new ScreenConfirmDialog(mContext, "open_control_center_confirmation", fragment, 0).showDialog();
                }
                break;
        }
    }

    /** The Control Center package named in the market config ("appMarket2"), or null. */
    private String controlCenterPackage() {
        try {
            // Gson returns null for an empty config string; only a JsonParseException is caught
            // here, so other exceptions propagate.
            ThemeConfig config = new Gson().fromJson(FirebaseRemoteConfig.getInstance().getString("appMarket2"),
                    ThemeConfig.class);
            return LauncherUtils.getControlCenterPackage(config);
        } catch (JsonParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Replaces the gesture's row with this function and closes ChooseActionActivity. */
    private void save(String type, String label, String pkg) {
        ChooseActionActivity activity = (ChooseActionActivity) mContext;
        activity.gestureDataDAO.deleteItemByGesture(activity.gesture_name);
        // Functions never store an activity name, unlike app rows in GestureAppsAdapter.
        activity.gestureDataDAO.save(activity.gesture_name, type, label, pkg, null);
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    @Override
    public int getItemCount() {
        return FUNCTIONS.length;
    }

    static class FunctionViewHolder extends RecyclerView.ViewHolder {
        private final TextView tv_function_name;

        FunctionViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_function_name = itemView.findViewById(R.id.tv_function_name);
        }
    }
}
