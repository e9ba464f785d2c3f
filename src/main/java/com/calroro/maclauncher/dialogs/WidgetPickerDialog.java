/*
 * Shows the available widgets in a dialog whose only content is a ListView backed by
 * WidgetPackageAdapter. The adapter receives the selection listener and the dialog instance
 * itself. This class keeps no reference to the dialog after showing it.
 */
package com.calroro.maclauncher.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.widget.ListView;

import androidx.appcompat.view.ContextThemeWrapper;

import com.brightappsdevelopers.macoslauncherpro.R;
import com.calroro.maclauncher.adapters.WidgetPackageAdapter;
import com.calroro.maclauncher.model.WidgetPackage;

import java.util.ArrayList;

import listener.WidgetSelectListener;

//Alert dialog to display widget list to pick
public class WidgetPickerDialog {
    /**
     * Stored as a Context, although the constructor accepts only an Activity.
     */
    private final Context mContext;
    private final ArrayList<WidgetPackage> packageMap;
    private final WidgetSelectListener widgetSelectListener;

    public WidgetPickerDialog(Activity mContext, ArrayList<WidgetPackage> packageMap, WidgetSelectListener widgetSelectListener) {
        this.mContext = mContext;
        this.packageMap = packageMap;
        this.widgetSelectListener = widgetSelectListener;
    }

    public void showDialog() {

        // The dialog must be created before the adapter, because the adapter's constructor takes
        // the dialog instance.
        final AlertDialog dialogInform = new AlertDialog.Builder(new ContextThemeWrapper(mContext, R.style.AlertDialogTheme)).create();
        ListView listView = new ListView(mContext);
        WidgetPackageAdapter packageAdapter = new WidgetPackageAdapter(mContext, packageMap, widgetSelectListener, dialogInform);
        listView.setAdapter(packageAdapter);
        dialogInform.setView(listView);
        dialogInform.show();
    }

}
