/*
 * Shows free and total internal storage, each formatted by LauncherUtils.formatSize with " GB"
 * appended, in a view tinted from saved preferences. The instance registers on the hosting
 * MainActivity, and updateStorageWidget refreshes both labels, looking the text views up on each
 * call instead of keeping them in fields.
 */
package desktop.widgets;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.brightappsdevelopers.macoslauncherpro.R;
import com.calroro.maclauncher.activity.MainActivity;
import com.calroro.maclauncher.util.LauncherUtils;

public class StorageWidget {

    private View viewContainer;

    public StorageWidget(final Context context) {
        viewContainer = LayoutInflater.from(context).inflate(R.layout.storage_widget, null, false);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int colorPos = prefs.getInt("color_pos", -1);
        // -1 marks no saved palette position. The fallback taskbar colour loses its '#', so
        // "#343434" becomes "343434".
        if (colorPos != -1) {
            viewContainer.findViewById(R.id.ll_bg).setBackground(((MainActivity) context).createWidgetBg(((MainActivity) context).colors[(colorPos)]));
        } else {
            String color = prefs.getString("taskbar_color", "#343434").substring(1);
            viewContainer.findViewById(R.id.ll_bg).setBackground(((MainActivity) context).createWidgetBg(color));
        }
        ((MainActivity) context).storageWidget = this;
        // Fills both labels once, as soon as the view is built.
        updateStorageWidget();
    }

    public View getViewContainer() {
        return viewContainer;
    }

    /**
     * Display storage information
     */
    public void updateStorageWidget() {
        ((TextView) viewContainer.findViewById(R.id.tv_free_space)).setText(LauncherUtils.formatSize(LauncherUtils.getFreeInternalMemorySize()) + " GB");
        ((TextView) viewContainer.findViewById(R.id.tv_total_space)).setText(LauncherUtils.formatSize(LauncherUtils.getTotalInternalMemorySize()) + " GB");
    }
}
