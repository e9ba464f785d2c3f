/*
 * Builds a popup panel that shows a folder's desktop items: the constructor inflates and styles
 * the layout and wires the close button and item clicks to one listener, and showMenu places the
 * panel and fills it. Callers attach getMenu() to a parent and must set the listener before any
 * click, since both click paths call it directly.
 */
package desktop.windows;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brightappsdevelopers.macoslauncherpro.R;
import com.calroro.maclauncher.activity.MainActivity;

import app.desktop.DesktopItemUtils;

import desktop.CustomViews.DesktopView;
import desktop.CustomViews.FolderView;

import java.util.ArrayList;

import model.DesktopItem;

import listeners.OnViewClickListener;

public class FolderMenu {
    private View viewContainer;
    private FolderView folderView;
    private ArrayList<DesktopItem> viewItem;
    private OnViewClickListener mOnViewClickListener;
    private String label;
    private Context context;
    private SharedPreferences sharedPreferences = null;

    public FolderMenu(Context context, ArrayList<DesktopItem> viewItems, String label, DesktopView desktopView) {
        this.context = context;
        // The context must be a MainActivity; its taskbar colour tints the title bar below.
        int color = ((MainActivity) context).mTaskbarColor;
        this.viewItem = viewItems;
        this.label = label;

        viewContainer = LayoutInflater.from(context).inflate(R.layout.apps_folder, null, false);
        folderView = viewContainer.findViewById(R.id.folderView);
        folderView.enableShadow = true;
        folderView.desktopView = desktopView;
        folderView.setIconBg(desktopView.getIconBg());
        folderView.setFolderViewScroll(viewContainer.findViewById(R.id.folderViewScroll));
        viewContainer.findViewById(R.id.cross_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close button reports as (0, 0) through the same listener that item clicks
                // use.
                mOnViewClickListener.onItemClick(0, 0);
            }
        });

        ((TextView) viewContainer.findViewById(R.id.item_lable)).setText(label);
        folderView.setOnViewClickListener(new OnViewClickListener() {
            @Override
            public void onItemClick(int resId, int i) {
                mOnViewClickListener.onItemClick(resId, i);
            }
        });

        RelativeLayout menuLyt = viewContainer.findViewById(R.id.folderTitleBar);
        // setColor changes the background drawable in place, so the title bar background must be a
        // GradientDrawable.
        GradientDrawable gd = (GradientDrawable) menuLyt.getBackground();
        gd.setColor(color);
    }

    public View getMenu() {
        return viewContainer;
    }

    public void setOnViewClickListener(OnViewClickListener onViewClickListener) {
        this.mOnViewClickListener = onViewClickListener;
    }

    public void showMenu(int posx, int posy) {
        // Filling is delayed by 100 ms, while the panel is shown and moved at once; setViews
        // returns the list that replaces viewItem, with sizes converted from 65 and 25 dp.
        folderView.postDelayed(new Runnable() {
            @Override
            public void run() {
                viewItem = folderView.setViews(viewItem, DesktopItemUtils.convertDpToPixel(context, 65), DesktopItemUtils.convertDpToPixel(context, 25));
                // Only a folder whose label matches the locked apps string is marked as locked.
                if (label.equals(context.getString(R.string.locked_apps)))
                    folderView.setLockedAppsFolder(true);
                folderView.invalidate();
            }
        }, 100);
        viewContainer.setVisibility(View.VISIBLE);
        viewContainer.setX(posx);
        viewContainer.setY(posy);
    }
}
