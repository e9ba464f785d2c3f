/*
 * Shows a non-cancelable information dialog with a fixed title, the remove-ads message and an
 * image set into the custom layout. Only its Done button closes it. When it closes, the dismiss
 * listener calls setFlags on the main activity, if MainActivity.getMainActivityContext returns
 * one.
 */
package com.calroro.maclauncher.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.view.ContextThemeWrapper;

import com.brightappsdevelopers.macoslauncherpro.R;
import com.calroro.maclauncher.activity.MainActivity;

public class RemoveAdsInfoDialog {

    private final Activity context;

    public RemoveAdsInfoDialog(Activity context) {
        this.context = context;
    }

    public void showDialog() {
        // Uses the Activity's own inflater, so the inflated layout picks up the activity's theme.
        LayoutInflater inflater = context.getLayoutInflater();
        View view = inflater.inflate(R.layout.custom_info_alert_dialog_layout, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AlertDialogCustom));
        // The image view is looked up in the inflated layout before that layout is handed to the
        // builder; the image itself is set a few lines later.
        ImageView iv_info_regarding = view.findViewById(R.id.iv_usernameInfo);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setView(view);
        alertDialogBuilder.setTitle("Remove Ads Info");
        alertDialogBuilder.setMessage(R.string.you_can_remove_ads_later);
        iv_info_regarding.setImageResource(R.drawable.remove_ads_info);
        // Done is registered as the negative button; it only cancels, and the dismiss listener
        // does the follow-up.
        alertDialogBuilder.setNegativeButton("Done", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
        // Set after show(), which is still in time, because dismissal can only come later through
        // the button.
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
