/*
 * Shows used and total RAM in gigabytes, read from ActivityManager once at construction and again
 * whenever memoryInfo is called. The instance registers on the hosting MainActivity so it can be
 * refreshed, and its background is tinted from saved preferences.
 */
package desktop.widgets;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.brightappsdevelopers.macoslauncherpro.R;
import com.calroro.maclauncher.activity.MainActivity;

import java.text.NumberFormat;

public class RamWidget {

    private TextView tv_usedRam;
    private TextView tv_totalRam;
    private View viewContainer;

    public RamWidget(final Context context) {
        viewContainer = LayoutInflater.from(context).inflate(R.layout.ram_widget, null, false);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int colorPos = prefs.getInt("color_pos", -1);
        // -1 means no saved palette position, so the taskbar colour without its '#' is used.
        if (colorPos != -1) {
            viewContainer.findViewById(R.id.ll_bg).setBackground(((MainActivity) context).createWidgetBg(((MainActivity) context).colors[(colorPos)]));
        } else {
            String color = prefs.getString("taskbar_color", "#343434").substring(1);
            viewContainer.findViewById(R.id.ll_bg).setBackground(((MainActivity) context).createWidgetBg(color));
        }

        tv_usedRam = viewContainer.findViewById(R.id.tv_usedRam);
        tv_totalRam = viewContainer.findViewById(R.id.tv_totalRam);

        ((MainActivity) context).ramWidget = this;

        memoryInfo(context);
    }

    public View getViewContainer() {
        return viewContainer;
    }

    public void memoryInfo(Context context) {
        // Always two fraction digits in the device locale, so some locales show a comma, as in
        // "2,50".
        NumberFormat nf = NumberFormat.getNumberInstance();
        nf.setMinimumFractionDigits(2);
        nf.setMaximumFractionDigits(2);

        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Without an ActivityManager, both labels keep their layout text.
        if (activityManager != null) {
            activityManager.getMemoryInfo(mi);
            // Used memory is total minus available, divided by 1024³. With 4294967296 total and
            // 1610612736 available, 2684354560 / 1073741824 gives "2.50 GB".
            tv_usedRam.setText(nf.format((mi.totalMem - mi.availMem) / (1024.0f * 1024.0f * 1024.0f)) + " GB");
            tv_totalRam.setText(nf.format(mi.totalMem / (1024.0f * 1024.0f * 1024.0f)) + " GB");
        }
    }
}
