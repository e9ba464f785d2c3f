/*
 * Builds and drives the pop-up menu for an app icon on the desktop, inflated once from the shared
 * context-menu layout and reused for each item. createMenu binds a DesktopItem and fills the
 * container with five rows whose view tags 0–4 are their positions in getAppMenu. onClick maps a
 * tapped tag back to open, rename, remove, uninstall or icon change, while tag -1 on the header
 * opens the system app-details screen. Every click ends in hideMenu, which clears the rows, so
 * createMenu must run again before the next showMenu. Several actions cast the Context to
 * MainActivity or Activity, so it must be the launcher's MainActivity.
 */
package desktop.Menus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brightappsdevelopers.macoslauncherpro.R;
import com.calroro.maclauncher.activity.MainActivity;
import com.calroro.maclauncher.dialogs.PinDialog;
import com.calroro.maclauncher.dialogs.RenameDialog;
import com.calroro.maclauncher.dialogs.ThemeIconDialog;
import com.calroro.maclauncher.model.AppAttributes;
import com.calroro.maclauncher.model.AppDetail;
import com.calroro.maclauncher.util.AppPrefs;

import desktop.CustomViews.DesktopView;
import database.DesktopItemRecord;
import model.DesktopItem;
import model.MenuItem2;
import listeners.OnViewClickListener;

import java.util.ArrayList;

public class AppItemMenu implements View.OnClickListener {
    private final Context context;
    private final View viewContainer;
    private final LinearLayout menu;
    private final TextView titleTv;
    private final DesktopView desktopView;
    private final OnViewClickListener onViewItemClickListener;
    /**
     * When this is true and the bound item is locked, Remove goes through a PIN dialog with type
     * unlock_app instead of deleting the desktop record.
     */
    private final boolean isLockedAppsFolder;
    /**
     * Set by createMenu and read by every action, so createMenu must run before any row or the
     * header can be clicked.
     */
    private DesktopItem viewItem;

    public AppItemMenu(Context context,
                       boolean isLockedAppsFolder,
                       DesktopView desktopView,
                       OnViewClickListener onViewItemClickListener

    ) {
        this.context = context;
        this.isLockedAppsFolder = isLockedAppsFolder;
        this.desktopView = desktopView;
        this.onViewItemClickListener = onViewItemClickListener;
        // Inflated without a parent, so the view shows nowhere until the caller attaches getMenu()
        // to a container.
        this.viewContainer = LayoutInflater.from(context).inflate(R.layout.contex_menu, null, false);
        this.menu = this.viewContainer.findViewById(R.id.menu_container);
        LinearLayout ll_main = this.viewContainer.findViewById(R.id.ll_main);
        this.titleTv = this.viewContainer.findViewById(R.id.item_lable);
        ll_main.setOnClickListener(this);
        // Tag -1 marks the header that opens the app info screen
        ll_main.setTag(-1);
        // Cleared here and in hideMenu so createMenu always appends to an empty container.
        this.menu.removeAllViews();
    }

    private void changeIcon() {
        // Changing the icon needs an applied theme package and at least one themed icon loaded in
        // MainActivity. Otherwise a long toast asks the user to apply a theme first.
        if (AppPrefs.getPkgName(this.context) != null && ((MainActivity) this.context).themeAppIcons.size() > 0) {
            new ThemeIconDialog(this.context, this.viewItem).showDialog();
        } else {
            Toast.makeText(this.context, this.context.getString(R.string.apply_theme_first), Toast.LENGTH_LONG).show();
        }
    }

    private ArrayList<MenuItem2> getAppMenu() {

        ArrayList<MenuItem2> menuList = new ArrayList<>();
        // Array positions and the i branches below must stay aligned with the onClick switch: 0
        // open, 1 rename, 2 remove, 3 uninstall, 4 change icon.
        int[] menuIcon = {R.drawable.folder_icon, R.drawable.rename, R.drawable.remove, R.drawable.delete, R.drawable.theme_black};
        for (int i = 0; i < 5; i++) {
            MenuItem2 menuItem = new MenuItem2();
            if (i == 0) {
                menuItem.label = this.context.getString(R.string.open);
                menuItem.icon = menuIcon[i];
            } else if (i == 1) {
                menuItem.label = this.context.getString(R.string.rename);
                menuItem.icon = menuIcon[i];
            } else if (i == 2) {
                menuItem.label = this.context.getString(R.string.remove);
                menuItem.icon = menuIcon[i];
            } else if (i == 3) {
                menuItem.label = this.context.getString(R.string.uninstall);
                menuItem.icon = menuIcon[i];
            } else {
                menuItem.label = this.context.getString(R.string.change_foler_icon);
                menuItem.icon = menuIcon[i];
            }
            menuList.add(menuItem);
        }
        return menuList;
    }

    /**
     * Launching goes through MainActivity's item-click path with the item's user, label, package,
     * infoName and lock flags, plus an empty extra string.
     */
    private void open() {
        ((MainActivity) this.context).onItemClickListener(new AppAttributes(viewItem.userId, viewItem.label, true, viewItem.pkg, viewItem.infoName, false, viewItem.isLocked, viewItem.isCurrentUser), "");
    }

    /**
     * Any item that is not both locked and in the locked-apps folder is deleted from the database.
     * Its in-memory slot then becomes an AppEmpty placeholder with its rename cleared, before the
     * listener's onItemClick is called with (0, 0).
     */
    private void removeItem() {
        if (viewItem.isLocked && isLockedAppsFolder)
            removeLockedApp("unlock_app", new AppDetail(viewItem.mID, viewItem.userId, viewItem.label, viewItem.pkg, viewItem.infoName, viewItem.isHidden, viewItem.isLocked, viewItem.isCurrentUser, viewItem.pageNo));
        else {
            DesktopItemRecord.deleteItem(this.viewItem);
            this.viewItem.type = "AppEmpty";
            this.viewItem.rename = "";
            // Recycling frees the bitmap's pixels, and nulling the field keeps later drawing from
            // touching a recycled bitmap.
            if (this.viewItem.icon != null) {
                this.viewItem.icon.recycle();
                this.viewItem.icon = null;
            }
            this.onViewItemClickListener.onItemClick(0, 0);
        }
    }

    /**
     * The type string tells the PIN dialog which action is being requested, and the position
     * argument is fixed at -1.
     */
    private void removeLockedApp(String type, AppDetail lockedApp) {
        new PinDialog((Activity) this.context, lockedApp, -1, type, onViewItemClickListener).showDialog();
    }

    private void rename() {
        new RenameDialog((Activity) this.context, this.viewItem, this.desktopView, false).showDialog();
    }

    /**
     * If starting the details screen throws, for example when no activity handles that action, the
     * general application-settings list is opened instead.
     */
    private void startInfoActivity(String pkg) {
        try {
            Intent appIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
            appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appIntent.setData(Uri.parse("package:" + pkg));
            this.context.startActivity(appIntent);
        } catch (Exception e) {
            this.context.startActivity(new Intent("android.settings.MANAGE_APPLICATIONS_SETTINGS"));
        }
    }

    /**
     * An unlocked app is stored on MainActivity as appToBeDeleted before uninstallApp is called
     * with the listener. A locked app first goes through the PIN dialog with type uninstall_app.
     */
    private void unInstallApp() {
        AppDetail appDetail = new AppDetail(viewItem.mID, viewItem.userId, viewItem.label, viewItem.pkg, viewItem.infoName, viewItem.isHidden, viewItem.isLocked, viewItem.isCurrentUser, viewItem.pageNo);
        if (!viewItem.isLocked) {
            ((MainActivity) this.context).appToBeDeleted = appDetail;
            ((MainActivity) this.context).uninstallApp(viewItem.pkg, onViewItemClickListener);
        } else
            removeLockedApp("uninstall_app", appDetail);
    }

    public void createMenu(DesktopItem viewItem) {
        this.viewItem = viewItem;
        // A non-empty custom name takes precedence in the title, and a null or empty one falls
        // back to the app label.
        if (viewItem.rename != null && !viewItem.rename.isEmpty())
            this.titleTv.setText(viewItem.rename);
        else {
            this.titleTv.setText(viewItem.label);
        }

        ArrayList<MenuItem2> menuList = getAppMenu();
        for (int i = 0; i < menuList.size(); i++) {
            LayoutInflater inflater = LayoutInflater.from(this.context);
            // The last row uses its own layout and has its divider hidden. With five rows, rows
            // 0–3 use menu_item and row 4 uses last_desktop_menu_item.
            View menuItem = i < menuList.size() - 1 ? inflater.inflate(R.layout.menu_item, null, false) : inflater.inflate(R.layout.last_desktop_menu_item, null, false);
            ((TextView) menuItem.findViewById(R.id.item_text)).setText(menuList.get(i).label);
            menuItem.findViewById(R.id.item_image).setBackgroundResource(menuList.get(i).icon);
            this.menu.addView(menuItem);
            if (i == menuList.size() - 1) {
                menuItem.findViewById(R.id.item_divider).setVisibility(View.INVISIBLE);
            }
            // The row index becomes the tag that onClick switches on.
            menuItem.setTag(i);
            menuItem.setOnClickListener(this);
        }


    }

    public View getMenu() {
        return this.viewContainer;
    }

    public void hideMenu() {
        this.menu.removeAllViews();
        this.viewContainer.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Tags are boxed Integers. Only the header carries -1, and a tag outside 0–4 runs no
        // action but still hides the menu.
        if (((Integer) v.getTag()) != -1) {
            switch ((Integer) v.getTag()) {
                case 0:
                    open();
                    break;
                case 1:
                    rename();
                    break;
                case 2:
                    removeItem();
                    break;
                case 3:
                    unInstallApp();
                    break;
                case 4:
                    changeIcon();
                    break;
            }
        } else {
            startInfoActivity(this.viewItem.pkg);
        }
        hideMenu();
    }

    /**
     * X and Y are set on the view itself, so the coordinates are in its parent's pixel space.
     */
    public void showMenu(int x, int y) {
        this.viewContainer.setVisibility(View.VISIBLE);
        this.viewContainer.setX((float) x);
        this.viewContainer.setY((float) y);
    }


}
