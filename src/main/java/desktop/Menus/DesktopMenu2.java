/*
 * Builds and runs the desktop's seven-entry context menu inside a view inflated from the shared
 * contex_menu layout. createMenu fills the container with rows tagged by their index, and onClick
 * dispatches on that tag. Entries 0–3 open one of DesktopView's side panels (customize,
 * wallpapers, widgets, pages), and each first hides the other three so only one panel is shown at
 * a time. Entries 4–6 open dialogs and then close this menu. hideMenu removes every row, so
 * createMenu must run again before the next showMenu.
 */
package desktop.Menus;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brightappsdevelopers.macoslauncherpro.R;
import com.calroro.maclauncher.activity.MainActivity;
import com.calroro.maclauncher.dialogs.CreateFolderDialog;
import com.calroro.maclauncher.dialogs.DesktopShortcutDialog;
import com.calroro.maclauncher.dialogs.GridConfirmDialog;
import com.calroro.maclauncher.util.AppPrefs;

import callbacks.OkCallback;
import desktop.CustomViews.DesktopView;
import model.MenuItem2;

import java.util.ArrayList;

public class DesktopMenu2 implements OnClickListener {

    private final Context context;
    private final View viewContainer;
    private final LinearLayout menu;
    private final DesktopView desktopView;
    private final TextView titleTv;
    /**
     * Created once from the default shared preferences and handed to DesktopShortcutDialog
     * together with those preferences.
     */
    public Editor editor;
    private final SharedPreferences sharedPreferences;

    public DesktopMenu2(Context context, DesktopView desktopView) {

        this.desktopView = desktopView;
        this.context = context;

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with no parent; getMenu returns this container so the caller can attach it.
        this.viewContainer = inflater.inflate(R.layout.contex_menu, null, false);
        this.menu = this.viewContainer.findViewById(R.id.menu_container);
        ImageView icon = this.viewContainer.findViewById(R.id.item_info);
        this.titleTv = this.viewContainer.findViewById(R.id.item_lable);
        icon.setOnClickListener(this);
        // Tag -1 marks the header icon so onClick can tell it apart from the rows, which are
        // tagged 0 to 6.
        icon.setTag(-1);
        // Drops any rows that come with the layout so createMenu starts from an empty container.
        this.menu.removeAllViews();

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
    }

    /**
     * Hides the wallpaper, customize and page panels, then builds the widgets panel unless one
     * already exists and is showing.
     */
    private void AddWidgets() {
        if (desktopView.wallpaperMenu != null && desktopView.wallpaperMenu.isWallpaperMenuShowing()) {
            desktopView.wallpaperMenu.hideWallpaperMenu();
        }
        if (desktopView.customizeMenu != null && desktopView.customizeMenu.isCustomizeMenuShowing()) {
            desktopView.customizeMenu.hideCustomizeMenu();
        }
        if (desktopView.desktopPageMenu != null && desktopView.desktopPageMenu.isDesktopPageMenuShowing()) {
            desktopView.desktopPageMenu.hideDesktopPageMenu();
        }
        // Both branches call createWidgetsMenu, so the only skipped case is an existing widgets
        // panel that is already visible, which avoids rebuilding it.
        if (desktopView.widgetsMenu == null) {
            desktopView.createWidgetsMenu();
        } else if (!desktopView.widgetsMenu.isWidgetsMenuShowing()) {
            desktopView.createWidgetsMenu();
        }

    }

    private void CreateFolder() {
        new CreateFolderDialog(context, this.desktopView).showDialog();
    }

    private void DesktopIcons() {
        new DesktopShortcutDialog(context, sharedPreferences, editor).showDialog();
    }

    /**
     * Same pattern as AddWidgets: hides the other three panels, then creates the wallpaper panel
     * only if it is missing or hidden.
     */
    private void WallPapers() {
        if (desktopView.widgetsMenu != null && desktopView.widgetsMenu.isWidgetsMenuShowing()) {
            desktopView.widgetsMenu.hideWidgetMenu();
        }
        if (desktopView.customizeMenu != null && desktopView.customizeMenu.isCustomizeMenuShowing()) {
            desktopView.customizeMenu.hideCustomizeMenu();
        }
        if (desktopView.desktopPageMenu != null && desktopView.desktopPageMenu.isDesktopPageMenuShowing()) {
            desktopView.desktopPageMenu.hideDesktopPageMenu();
        }
        if (desktopView.wallpaperMenu == null) {
            desktopView.createWallpaperMenu();
        } else if (!desktopView.wallpaperMenu.isWallpaperMenuShowing()) {
            desktopView.createWallpaperMenu();
        }
    }

    /**
     * Hides the widgets, wallpaper and page panels, then creates the customize panel only if it is
     * missing or hidden.
     */
    private void customize() {
        if (desktopView.widgetsMenu != null && desktopView.widgetsMenu.isWidgetsMenuShowing()) {
            desktopView.widgetsMenu.hideWidgetMenu();
        }
        if (desktopView.wallpaperMenu != null && desktopView.wallpaperMenu.isWallpaperMenuShowing()) {
            desktopView.wallpaperMenu.hideWallpaperMenu();
        }
        if (desktopView.desktopPageMenu != null && desktopView.desktopPageMenu.isDesktopPageMenuShowing()) {
            desktopView.desktopPageMenu.hideDesktopPageMenu();
        }
        if (desktopView.customizeMenu == null) {
            desktopView.createCustomizeMenu();
        } else if (!desktopView.customizeMenu.isCustomizeMenuShowing()) {
            desktopView.createCustomizeMenu();
        }
    }

    /**
     * Hides the other three panels, then creates the desktop page panel only if it is missing or
     * hidden.
     */
    private void desktopPageMenu() {
        if (desktopView.widgetsMenu != null && desktopView.widgetsMenu.isWidgetsMenuShowing()) {
            desktopView.widgetsMenu.hideWidgetMenu();
        }
        if (desktopView.wallpaperMenu != null && desktopView.wallpaperMenu.isWallpaperMenuShowing()) {
            desktopView.wallpaperMenu.hideWallpaperMenu();
        }
        if (desktopView.customizeMenu != null && desktopView.customizeMenu.isCustomizeMenuShowing()) {
            desktopView.customizeMenu.hideCustomizeMenu();
        }
        if (desktopView.desktopPageMenu == null) {
            desktopView.createDesktopPageMenu();
        } else if (!desktopView.desktopPageMenu.isDesktopPageMenuShowing()) {
            desktopView.createDesktopPageMenu();
        }
    }

    /**
     * Reads the stored grid position and shows a confirmation; refreshGridSize runs only when the
     * user confirms. The context must be a MainActivity, or the casts fail.
     */
    private void refreshDesktopView() {

        int mGridPos = AppPrefs.getGridPos(context);

        new GridConfirmDialog((Activity) context, mGridPos, "refresh_grid_view_confirmation", new OkCallback() {

            @Override
            public void onOk() {
                ((MainActivity) context).refreshGridSize();
            }
        }).showDialog();
    }

    private void startInfoActivity() {

        Toast.makeText(context, "TODO Item", Toast.LENGTH_LONG).show();
    }

    public void createMenu() {

        this.titleTv.setText(R.string.desktopMenu);

        ArrayList<MenuItem2> list = new ArrayList<MenuItem2>();

        // Icon order matches the row index and the onClick cases: 0 customize, 1 wallpapers, 2
        // widgets, 3 pages, 4 icons, 5 folder, 6 refresh.
        int[] icons = new int[]{R.drawable.customize, R.drawable.background_icon, R.drawable.widget_icon, R.drawable.desktop_menu, R.drawable.desktop_icon, R.drawable.folder_icon, R.drawable.refresh_desktop};

        // The count 7 matches icons.length. A new entry needs an icon, a label branch and an
        // onClick case.
        for (int i = 0; i < 7; i++) {
            MenuItem2 item = new MenuItem2();

            if (i == 0) {
                item.label = context.getString(R.string.customize);
                item.icon = icons[i];
            } else if (i == 1) {
                item.label = context.getString(R.string.wallpapers);
                item.icon = icons[i];
            } else if (i == 2) {
                item.label = context.getString(R.string.add_widgets);
                item.icon = icons[i];
            } else if (i == 3) {
                item.label = context.getString(R.string.desktop_pages);
                item.icon = icons[i];
            } else if (i == 4) {
                item.label = context.getString(R.string.desktop_icons);
                item.icon = icons[i];
            } else if (i == 5) {
                item.label = context.getString(R.string.create_folder);
                item.icon = icons[i];
            } else {
                // The else branch covers index 6, refresh desktop.
                item.label = context.getString(R.string.refresh_desktop);
                item.icon = icons[i];
            }

            list.add(item);
        }

        // Only the final row uses last_desktop_menu_item. With seven items, rows 0–5 use menu_item
        // and row 6 uses the last-row layout.
        for (int i = 0; i < list.size(); i++) {

            LayoutInflater inflater = LayoutInflater.from(context);
            View v;
            if (i < (list.size() - 1)) {
                v = inflater.inflate(R.layout.menu_item, null, false);
            } else {
                v = inflater.inflate(R.layout.last_desktop_menu_item, null, false);
            }

            TextView tv = v.findViewById(R.id.item_text);
            tv.setText(list.get(i).label);

            v.findViewById(R.id.item_image).setBackgroundResource(list.get(i).icon);

            // The arrow shows only on rows 0–3, the same rows that onClick keeps open because they
            // lead to a submenu.
            if (i == 0 || i == 1 || i == 2 || i == 3) {
                v.findViewById(R.id.iv_right_arrow).setVisibility(View.VISIBLE);
            } else {
                v.findViewById(R.id.iv_right_arrow).setVisibility(View.GONE);
            }


            this.menu.addView(v);
            // The last row's divider is hidden, leaving its space in place, so nothing is drawn
            // below the final entry.
            if (i == (list.size() - 1)) {
                v.findViewById(R.id.item_divider).setVisibility(View.INVISIBLE);
            }
            // The tag is the list index that onClick switches on.
            v.setTag(i);
            v.setOnClickListener(this);
        }
    }

    public View getMenu() {
        return this.viewContainer;
    }

    /**
     * Clears the rows and asks desktopView to hide, then hides the container; the menu must be
     * rebuilt with createMenu before it is shown again.
     */
    public void hideMenu() {

        this.menu.removeAllViews();
        this.desktopView.hideMenu();
        this.viewContainer.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {

        // The header icon's tag -1 skips the switch, and because -1 is not 0–3 the menu still
        // closes below.
        if ((int) v.getTag() != -1) {

            switch ((int) v.getTag()) {
                case 0:
                    customize();
                    break;
                case 1:
                    WallPapers();
                    break;
                case 2:
                    AddWidgets();
                    break;
                case 3:
                    desktopPageMenu();
                    break;
                case 4:
                    DesktopIcons();
                    break;
                case 5:
                    CreateFolder();
                    break;
                case 6:
                    refreshDesktopView();
                    break;
            }
        }

        // Items that open a submenu keep this menu visible
        if ((int) v.getTag() != 0 && (int) v.getTag() != 1 && (int) v.getTag() != 2 && (int) v.getTag() != 3) {
            hideMenu();
        }
    }

    /**
     * Makes the container visible and places it at the given x and y within its parent.
     */
    public void showMenu(int x, int y) {

        this.viewContainer.setVisibility(View.VISIBLE);
        this.viewContainer.setX(x);
        this.viewContainer.setY(y);
    }
}
