/*
 * Single-method callback that passes on the chosen widget provider's info.
 */
package listener;

import android.appwidget.AppWidgetProviderInfo;

/** Told which AppWidget provider the user picked in WidgetPickerDialog. */
public interface WidgetSelectListener {
    void onWidgetSelected(AppWidgetProviderInfo info);
}
