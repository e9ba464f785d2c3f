/*
 * Fills a dialog's list with one padded text row per WidgetPackage, reusing a recycled row when it
 * is already a TextView. Each row shows the package label, and a tap closes the dialog the adapter
 * was given, then passes that package's info to the listener. The adapter reads the caller's list
 * directly and never changes it.
 */
package com.calroro.maclauncher.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calroro.maclauncher.model.WidgetPackage;

import java.util.ArrayList;

import listener.WidgetSelectListener;

/** Rows of WidgetPickerDialog's list: a tap hands the provider to the listener and closes the dialog. */
public class WidgetPackageAdapter extends BaseAdapter {
    private final Context context;
    /**
     * The caller's list itself, not a copy, so any later change to it needs notifyDataSetChanged
     * before rows reflect it.
     */
    private final ArrayList<WidgetPackage> packages;
    private final WidgetSelectListener widgetSelectListener;
    /**
     * The dialog that hosts this list; the adapter only ever dismisses it.
     */
    private final AlertDialog dialog;

    public WidgetPackageAdapter(Context context, ArrayList<WidgetPackage> packages,
                                WidgetSelectListener widgetSelectListener, AlertDialog dialog) {
        this.context = context;
        this.packages = packages;
        this.widgetSelectListener = widgetSelectListener;
        this.dialog = dialog;
    }

    @Override
    public int getCount() {
        return packages.size();
    }

    @Override
    public Object getItem(int position) {
        return packages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they are not stable if the list is reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        // 16 dp turned into pixels, e.g. density 2.0 gives 32 px on every side.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        row.setPadding(padding, padding, padding, padding);
        row.setText(packages.get(position).label);
        // Set on every bind, so a recycled row always carries the listener for its current
        // position.
        row.setOnClickListener(v -> {
            // The dialog is closed before the listener runs, so the listener acts with the picker
            // already gone.
            dialog.dismiss();
            widgetSelectListener.onWidgetSelected(packages.get(position).info);
        });
        return row;
    }
}
