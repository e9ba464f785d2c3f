/*
 * Builds the battery status view for the desktop. It inflates the layout, tints the background
 * from saved preferences and registers the instance on the hosting MainActivity, so batteryInfo
 * can be called again when new battery data arrives. If the activity already holds a battery
 * intent, that intent is shown at once; otherwise the labels keep their layout text until the
 * first update. The context must be a MainActivity, since the constructor casts to it throughout.
 */
package desktop.widgets;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brightappsdevelopers.macoslauncherpro.R;
import com.calroro.maclauncher.activity.MainActivity;
import com.calroro.maclauncher.util.LauncherUtils;

public class BatteryWidget {

    private TextView tv_battery;
    private TextView tv_battery_info;
    private ImageView iv_battery;
    private View viewContainer;

    public BatteryWidget(final Context context) {
        viewContainer = LayoutInflater.from(context).inflate(R.layout.battery_widget, null, false);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int colorPos = prefs.getInt("color_pos", -1);
        // A saved palette position of -1 means none was chosen, so the taskbar colour string is
        // used instead.
        if (colorPos != -1) {
            viewContainer.findViewById(R.id.ll_bg).setBackground(((MainActivity) context).createWidgetBg(((MainActivity) context).colors[(colorPos)]));
        } else {
            // substring(1) drops the leading '#', so the default "#343434" reaches createWidgetBg
            // as "343434".
            String color = prefs.getString("taskbar_color", "#343434").substring(1);
            viewContainer.findViewById(R.id.ll_bg).setBackground(((MainActivity) context).createWidgetBg(color));
        }

        iv_battery = viewContainer.findViewById(R.id.iv_battery);
        tv_battery = viewContainer.findViewById(R.id.tv_battery);
        tv_battery_info = viewContainer.findViewById(R.id.tv_battery_info);

        ((MainActivity) context).batteryWidget = this;

        if (((MainActivity) context).batteryIntent != null)
            batteryInfo(((MainActivity) context).batteryIntent);
    }

    public View getViewContainer() {
        return viewContainer;
    }

    public void batteryInfo(Intent batteryIntent) {

        int status = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
        // A full battery that is still on power reports STATUS_FULL, so it is grouped with
        // charging and shows the charging icon.
        boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                status == BatteryManager.BATTERY_STATUS_FULL;

        // A missing level extra reads as 0 and is shown as "0%". The value is printed as it comes,
        // with no scaling.
        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);

        tv_battery.setText(String.valueOf(level) + "%");

        if (isCharging) {
            iv_battery.setImageResource(R.drawable.charging);
            // While charging, level 100 shows "Battery Full" even if the status is still CHARGING.
            if (level < 100) {
                tv_battery_info.setText("Charging");
            } else {
                tv_battery_info.setText("Battery Full");
            }
        } else {
            // Off power, the icon choice is left to LauncherUtils.levels with the same intent.
            LauncherUtils.levels(batteryIntent, iv_battery, true);
            tv_battery_info.setText("Discharging");
        }
    }
}
