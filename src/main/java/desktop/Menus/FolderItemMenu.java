/*
 * Shows the menu for a desktop item that offers two rows, open and remove, built on the shared
 * context-menu layout. createMenu binds the item and creates rows tagged 0 and 1. onClick
 * dispatches on the tag, handles -1 from the info button separately, and always hides the menu
 * afterwards, clearing its rows. Remove saves the item's package in default shared preferences
 * under promotionAppPkg, deletes the database record and turns the in-memory item into an AppEmpty
 * placeholder. Open casts the Context to MainActivity, so it must be that activity.
 */
package desktop.Menus;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brightappsdevelopers.macoslauncherpro.R;
import com.calroro.maclauncher.activity.MainActivity;
import com.calroro.maclauncher.model.AppAttributes;

import java.util.ArrayList;

import database.DesktopItemRecord;
import model.DesktopItem;
import model.MenuItem2;

public class FolderItemMenu implements View.OnClickListener {
    /**
     * Set by createMenu; both row actions read it.
     */
    private DesktopItem viewItem;
    private Context context;
    private View viewContainer;
    private LinearLayout menu;
    private TextView titleTv;
    private ImageView infoBtn;


    public FolderItemMenu(Context context) {

        this.context = context;
        this.viewContainer = LayoutInflater.from(context).inflate(R.layout.contex_menu, null, false);
        this.menu = this.viewContainer.findViewById(R.id.menu_container);
        this.infoBtn = this.viewContainer.findViewById(R.id.item_info);
        this.titleTv = this.viewContainer.findViewById(R.id.item_lable);
        this.infoBtn.setOnClickListener(this);
        // Tag -1 marks the info button
        this.infoBtn.setTag(-1);
        this.menu.removeAllViews();
    }

    /**
     * Unlike AppItemMenu's open, this passes the item's url and time into AppAttributes and also
     * hands time to MainActivity as the second argument.
     */
    private void openItem() {
        ((MainActivity) this.context).onItemClickListener(new AppAttributes(this.viewItem.userId, this.viewItem.label, true, this.viewItem.pkg, this.viewItem.url, this.viewItem.time, this.viewItem.isCurrentUser), this.viewItem.time);
    }

    /**
     * The package is queued with apply(), which writes asynchronously, before the record is
     * deleted and the slot emptied.
     */
    private void removeItem() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this.context).edit();
        editor.putString("promotionAppPkg", this.viewItem.pkg);
        editor.apply();
        DesktopItemRecord.deleteItem(this.viewItem);
        this.viewItem.type = "AppEmpty";
        // Recycling and nulling together keep anything from drawing the freed bitmap.
        if (this.viewItem.icon != null) {
            this.viewItem.icon.recycle();
            this.viewItem.icon = null;
        }
    }

    public void createMenu(DesktopItem item) {
        this.viewItem = item;
        // The title is the fixed systemMenu string rather than the item's label.
        this.titleTv.setText(R.string.systemMenu);
        ArrayList<MenuItem2> menuList = new ArrayList<>();
        int[] menuIcon = {R.drawable.folder_icon, R.drawable.remove};
        for (int i = 0; i < 2; i++) {
            MenuItem2 menuItem = new MenuItem2();
            if (i == 0) {
                menuItem.label = this.context.getString(R.string.open);
                menuItem.icon = menuIcon[i];
            } else {
                menuItem.label = this.context.getString(R.string.remove);
                menuItem.icon = menuIcon[i];
            }
            menuList.add(menuItem);
        }
        for (int i = 0; i < menuList.size(); i++) {
            LayoutInflater inflater = LayoutInflater.from(this.context);
            // With two rows, row 0 uses menu_item and row 1, the last, uses last_desktop_menu_item
            // with its divider hidden.
            View menuItem = i < menuList.size() - 1 ? inflater.inflate(R.layout.menu_item, null, false) : inflater.inflate(R.layout.last_desktop_menu_item, null, false);
            ((TextView) menuItem.findViewById(R.id.item_text)).setText(menuList.get(i).label);
            menuItem.findViewById(R.id.item_image).setBackgroundResource(menuList.get(i).icon);
            this.menu.addView(menuItem);
            if (i == menuList.size() - 1) {
                menuItem.findViewById(R.id.item_divider).setVisibility(View.INVISIBLE);
            }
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
        // Tags 0 and 1 are the open and remove rows, and -1 is the info button.
        if (((Integer) v.getTag()) != -1) {
            switch ((Integer) v.getTag()) {
                case 0:
                    openItem();
                    break;
                case 1:
                    removeItem();
                    break;
            }
        } else {
            startInfoActivity();
        }
        hideMenu();
    }

    /**
     * Coordinates are in the parent's pixel space, and createMenu must already have filled the
     * rows.
     */
    public void showMenu(int x, int y) {
        this.viewContainer.setVisibility(View.VISIBLE);
        this.viewContainer.setX((float) x);
        this.viewContainer.setY((float) y);
    }

    public void startInfoActivity() {
        Toast.makeText(this.context, "TODO Item", Toast.LENGTH_LONG).show();
    }
}
