/*
 * Lets the user switch six built-in widgets on or off for the desktop page currently shown. Each
 * widget has a checkbox in a custom layout that has its own OK and Cancel views. The checkboxes
 * start from the widgets stored for that page, and the AlreadyAdded flags record that starting
 * state. On OK each checkbox is compared with its flag, so only changes are acted on: newly
 * checked widgets are added through MainActivity.addWidgetViews, and newly unchecked ones are
 * removed from the database. The desktop's widgets are then refreshed once. The context must be a
 * MainActivity.
 */
package com.calroro.maclauncher.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import androidx.appcompat.view.ContextThemeWrapper;

import com.brightappsdevelopers.macoslauncherpro.R;
import com.calroro.maclauncher.activity.MainActivity;

import database.DesktopItemRecord;
import app.desktop.DesktopItemUtils;
import model.DesktopItem;

import java.util.ArrayList;

public class WidgetsDialog {

    private final Context context;
    /**
     * Filled in showDialog with the page's stored widgets and used only to set the starting
     * checkbox states.
     */
    private final ArrayList<DesktopItem> desktopItems = new ArrayList<>();
    /**
     * Baseline flags: set from stored data in showDialog and never cleared here; the OK handler
     * compares each checkbox against them.
     */
    private boolean isSearchWidgetAlreadyAdded = false;
    private boolean isClockWidgetAlreadyAdded = false;
    private boolean isBatteryWidgetAlreadyAdded = false;
    private boolean isStorageWidgetAlreadyAdded = false;
    private boolean isRAMWidgetAlreadyAdded = false;
    private boolean isMusicWidgetAlreadyAdded = false;

    public WidgetsDialog(Context context) {
        this.context = context;
    }

    public void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AlertDialogCustom));
        LayoutInflater inflater = LayoutInflater.from(context);
        final View dialogView = inflater.inflate(R.layout.widgets_dialog_layout, null);
        builder.setCancelable(false);
        builder.setView(dialogView);
        // Created before the listeners are attached, so the OK and Cancel handlers can close it.
        final AlertDialog alertDialog = builder.create();

        final CheckBox cb_search_widget = dialogView.findViewById(R.id.cb_search_widget);
        final CheckBox cb_time_widget = dialogView.findViewById(R.id.cb_time_widget);
        final CheckBox cb_battery_widget = dialogView.findViewById(R.id.cb_battery_widget);
        final CheckBox cb_storage_widget = dialogView.findViewById(R.id.cb_storage_widget);
        final CheckBox cb_ram_widget = dialogView.findViewById(R.id.cb_ram_widget);
        final CheckBox cb_music_widget = dialogView.findViewById(R.id.cb_music_widget);

        // The page is read once; later removals use this index even if the pager moves while the
        // dialog is open.
        final int page = ((MainActivity) context).view_pager_desktop.getCurrentItem();
        desktopItems.addAll(DesktopItemUtils.getWidgetsData(page));

        // Widget ids: 10006 search, 10001 clock, 10002 battery, 10003 storage, 10005 RAM, 10007 music
        for (int i = 0; i < desktopItems.size(); i++) {
            if (desktopItems.get(i).widgetId == DesktopItemUtils.SEARCH_WIDGET_ID) {
                cb_search_widget.setChecked(true);
                isSearchWidgetAlreadyAdded = true;
            } else if (desktopItems.get(i).widgetId == DesktopItemUtils.CLOCK_WIDGET_ID) {
                cb_time_widget.setChecked(true);
                isClockWidgetAlreadyAdded = true;
            } else if (desktopItems.get(i).widgetId == DesktopItemUtils.BATTERY_WIDGET_ID) {
                cb_battery_widget.setChecked(true);
                isBatteryWidgetAlreadyAdded = true;
            } else if (desktopItems.get(i).widgetId == DesktopItemUtils.STORAGE_WIDGET_ID) {
                cb_storage_widget.setChecked(true);
                isStorageWidgetAlreadyAdded = true;
            } else if (desktopItems.get(i).widgetId == DesktopItemUtils.RAM_WIDGET_ID) {
                cb_ram_widget.setChecked(true);
                isRAMWidgetAlreadyAdded = true;
            } else if (desktopItems.get(i).widgetId == DesktopItemUtils.MUSIC_WIDGET_ID) {
                cb_music_widget.setChecked(true);
                isMusicWidgetAlreadyAdded = true;
            }
        }

        // Cancel leaves the database and views untouched.
        dialogView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        dialogView.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each widget has three outcomes: checked but not yet added means add; unchecked
                // but previously added means remove; no change means do nothing. Example: a clock
                // widget that was present and stays checked hits neither branch.
                if (cb_search_widget.isChecked() && !isSearchWidgetAlreadyAdded) {
                    ((MainActivity) context).addWidgetViews(20, DesktopItemUtils.SEARCH_WIDGET_ID, false);
                } else if (!cb_search_widget.isChecked() && isSearchWidgetAlreadyAdded) {
                    DesktopItemRecord.removeWidget(DesktopItemUtils.SEARCH_WIDGET_ID, page);
                }

                if (cb_time_widget.isChecked() && !isClockWidgetAlreadyAdded) {
                    ((MainActivity) context).addWidgetViews(63, DesktopItemUtils.CLOCK_WIDGET_ID, false);
                } else if (!cb_time_widget.isChecked() && isClockWidgetAlreadyAdded) {
                    DesktopItemRecord.removeWidget(DesktopItemUtils.CLOCK_WIDGET_ID, page);
                }

                // Battery and music widgets may only exist once across all pages
                if (cb_battery_widget.isChecked() && !isBatteryWidgetAlreadyAdded) {
                    // Adding goes ahead only when getWidget returns null; otherwise only the toast
                    // appears, and the box stays checked without a widget being added.
                    if (DesktopItemRecord.getWidget("Widgets", false, DesktopItemUtils.BATTERY_WIDGET_ID, "ASC") == null) {
                        ((MainActivity) context).addWidgetViews(136, DesktopItemUtils.BATTERY_WIDGET_ID, false);
                    } else {
                        Toast.makeText(context, "Battery Widget is already present on one of the pages.", Toast.LENGTH_LONG).show();
                    }
                } else if (!cb_battery_widget.isChecked() && isBatteryWidgetAlreadyAdded) {
                    // Besides the database row, MainActivity's batteryWidget reference is cleared;
                    // search and clock removals clear no field.
                    DesktopItemRecord.removeWidget(DesktopItemUtils.BATTERY_WIDGET_ID, page);
                    ((MainActivity) context).batteryWidget = null;
                }

                if (cb_storage_widget.isChecked() && !isStorageWidgetAlreadyAdded) {
                    ((MainActivity) context).addWidgetViews(209, DesktopItemUtils.STORAGE_WIDGET_ID, false);
                } else if (!cb_storage_widget.isChecked() && isStorageWidgetAlreadyAdded) {
                    DesktopItemRecord.removeWidget(DesktopItemUtils.STORAGE_WIDGET_ID, page);
                    ((MainActivity) context).storageWidget = null;
                }

                if (cb_ram_widget.isChecked() && !isRAMWidgetAlreadyAdded) {
                    ((MainActivity) context).addWidgetViews(282, DesktopItemUtils.RAM_WIDGET_ID, false);
                } else if (!cb_ram_widget.isChecked() && isRAMWidgetAlreadyAdded) {
                    DesktopItemRecord.removeWidget(DesktopItemUtils.RAM_WIDGET_ID, page);
                    ((MainActivity) context).ramWidget = null;
                }

                if (cb_music_widget.isChecked() && !isMusicWidgetAlreadyAdded) {
                    if (DesktopItemRecord.getWidget("Widgets", false, DesktopItemUtils.MUSIC_WIDGET_ID, "ASC") == null) {
                        ((MainActivity) context).addWidgetViews(355, DesktopItemUtils.MUSIC_WIDGET_ID, false);
                    } else {
                        Toast.makeText(context, "Music Widget is already present on one of the pages.", Toast.LENGTH_LONG).show();
                    }
                } else if (!cb_music_widget.isChecked() && isMusicWidgetAlreadyAdded) {
                    DesktopItemRecord.removeWidget(DesktopItemUtils.MUSIC_WIDGET_ID, page);
                    // The music widget's media player is released before the reference is dropped,
                    // and the null check covers a widget object that was never created.
                    if (((MainActivity) context).mMusicWidget != null) {
                        ((MainActivity) context).mMusicWidget.releaseMediaPlayer();
                        ((MainActivity) context).mMusicWidget = null;
                    }
                }

                ((MainActivity) context).desktopView.refreshWidgets();
                // Reached after all six checks, so the dialog closes even when a toast reported a
                // widget as already present.
                alertDialog.dismiss();
            }
        });
        // Skips showing the window while the activity is finishing, since a dialog cannot be shown
        // for an activity that is closing.
        if (!((MainActivity) context).isFinishing())
            alertDialog.show();

        // Set after show(); it still runs when OK or Cancel later dismisses the dialog.
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (MainActivity.getMainActivityContext() != null) {
                    ((MainActivity) MainActivity.getMainActivityContext()).setFlags();
                }
            }
        });
    }

}
