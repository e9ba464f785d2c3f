/*
 * Fills three kinds of small popup menus, chosen by the which_popup string: app taskbar options,
 * file operations and the file browser's "more" menu. Each constructor loads a label array and a
 * parallel icon array. The first constructor serves the taskbar case for an app, and the second
 * serves the two file browser cases for a fragment. Binding puts the icon at each label's left,
 * and a click dismisses the popup before sending the row position to MainActivity or to the
 * fragment, chosen by the same string.
 */
package com.calroro.maclauncher.adapters.popup;

import android.app.Activity;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brightappsdevelopers.macoslauncherpro.R;
import com.calroro.maclauncher.activity.FileBrowserFragment;
import com.calroro.maclauncher.activity.MainActivity;
import com.calroro.maclauncher.model.AppDetail;
import com.calroro.maclauncher.util.LauncherUtils;

public class PopupAdapter extends RecyclerView.Adapter<PopupAdapter.PopupViewHolder> {

    private final Activity mContext;
    /**
     * Decides both which arrays were loaded and where clicks go, so it must match the constructor
     * used: appDetail is set only by the first constructor and fragment only by the second.
     */
    private final String which_popup;
    private AppDetail appDetail;
    private final PopupWindow popupWindow;
    private String[] popup_options;
    private TypedArray popup_img_options;
    /**
     * Passed back on click so the fragment knows whether row 4 of the more menu meant select all
     * or unselect all.
     */
    private boolean selectedAll;
    private FileBrowserFragment fragment;

    public PopupAdapter(Activity mContext, AppDetail appDetail,String which_popup, PopupWindow popupWindow) {
        this.mContext = mContext;
        this.appDetail = appDetail;
        this.which_popup = which_popup;
        this.popupWindow = popupWindow;

        // Loads the taskbar option arrays whatever which_popup holds; the click path for them
        // casts mContext to MainActivity.
        popup_options = mContext.getResources().getStringArray(R.array.change_app_taskbar_options);
        popup_img_options = mContext.getResources().obtainTypedArray(R.array.change_app_popup_img_options);
    }

    public PopupAdapter(Activity mContext, FileBrowserFragment fragment, String which_popup,
                        PopupWindow popupWindow, EditText etAddress,boolean selectedAll) {
        this.mContext = mContext;
        this.fragment = fragment;
        this.which_popup = which_popup;
        this.popupWindow = popupWindow;
        this.selectedAll = selectedAll;

        // Only "file_operations_popup" and "more_popup" load arrays in this constructor.
        switch (which_popup){
            case "file_operations_popup":
                popup_options = mContext.getResources().getStringArray(R.array.file_operation_popup_options);
                popup_img_options = mContext.getResources().obtainTypedArray(R.array.file_operation_popup_img_options);
                break;

            case "more_popup":
                // options depend on whether the address field shows a path other than home
                if(etAddress!=null && !etAddress.getText().toString().equals(mContext.getString(R.string.home))){
                    popup_options = mContext.getResources().getStringArray(R.array.more_popup_all_options);
                    popup_img_options = mContext.getResources().obtainTypedArray(R.array.more_popup_all_img_options);

                    // if all is selected then show unselect all, else select all
                    if(selectedAll)
                        popup_options[4] = mContext.getString(R.string.unselect_all);
                    else
                        popup_options[4] = mContext.getString(R.string.select_all);
                }
                else{
                    // else show these options if we are on home path
                    popup_options = mContext.getResources().getStringArray(R.array.more_popup_hidden_options);
                    popup_img_options = mContext.getResources().obtainTypedArray(R.array.more_popup_hidden_img_options);
                }
                break;
        }
    }

    @Override
    public int getItemCount() {
        return popup_options.length;
    }

    @Override
    public void onBindViewHolder(@NonNull PopupViewHolder holder, final int i) {
        switch (which_popup){
            case "file_operations_popup":
            case "change_app_taskbar_popup":
            case "more_popup":
                // set the drawable icon for each item
                holder.tvLabel.setCompoundDrawablesWithIntrinsicBounds(popup_img_options.getDrawable(i), null, null, null);
                // The gap between icon and text comes from the 5 dp value passed to
                // LauncherUtils.convertDpToPixel and cast to int, which drops any fraction.
                holder.tvLabel.setCompoundDrawablePadding((int) LauncherUtils.convertDpToPixel(5.0f, mContext));
                break;
        }

        holder.tvLabel.setText(popup_options[i]);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss the popup after an item is clicked
                popupWindow.dismiss();

                // The index sent is the row's current adapter position, so each receiver maps it
                // back to the order of the option array loaded in the constructor.
                switch (which_popup){
                    case "file_operations_popup":
                        fragment.fileOperationsPopupClickListener(holder.getAbsoluteAdapterPosition());
                        break;

                    case "change_app_taskbar_popup":
                        ((MainActivity) mContext).changeAppPopupClickListener(appDetail,
                                holder.getAbsoluteAdapterPosition(),true);
                        break;

                    case "more_popup":
                        fragment.morePopupClickListener(holder.getAbsoluteAdapterPosition(),selectedAll);
                        break;
                }
            }
        });
    }

    @NonNull
    @Override
    public PopupViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        // All three popup kinds share one row layout that holds only a label.
        View view = mContext.getLayoutInflater().inflate(R.layout.more_popup_item, parent, false);
        return new PopupViewHolder(view);
    }

    static class PopupViewHolder extends RecyclerView.ViewHolder{

        private final TextView tvLabel;

        PopupViewHolder(@NonNull View view) {
            super(view);
            tvLabel = view.findViewById(R.id.tvLabel);
        }
    }
}
