/*
 * Builds the clock view for the desktop: it registers itself on the hosting MainActivity, inflates
 * the clock layout and tints the time panel from saved preferences; the class itself never sets
 * any text.
 */
package desktop.widgets;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;

import com.brightappsdevelopers.macoslauncherpro.R;
import com.calroro.maclauncher.activity.MainActivity;

public class ClockWidget {

    private View viewContainer;

    public ClockWidget(Context context) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        ((MainActivity)context).clockWidget = this;
        viewContainer = layoutInflater.inflate(R.layout.clock_widget, null, false);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int colorPos = prefs.getInt("color_pos", -1);
        // -1 marks no saved palette position. The fallback taskbar colour has its leading '#' cut
        // off, so "#343434" reaches createWidgetBg as "343434".
        if (colorPos != -1) {
            viewContainer.findViewById(R.id.ll_time).setBackground(((MainActivity) context).createWidgetBg(((MainActivity) context).colors[(colorPos)]));
        } else {
            String color = prefs.getString("taskbar_color", "#343434").substring(1);
            viewContainer.findViewById(R.id.ll_time).setBackground(((MainActivity) context).createWidgetBg(color));
        }
    }

    public View getViewContainer() {
        return viewContainer;
    }
}
