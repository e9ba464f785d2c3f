/*
 * Shows a two-entry context menu (Open and Remove) for one desktop item. createMenu stores the
 * item in viewItem, which both actions read, so it must run before any row is clicked. The
 * constructors differ only in the optional OnViewClickListener that is notified on Open. Both
 * actions cast the context to MainActivity.
 */
package desktop.Menus;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brightappsdevelopers.macoslauncherpro.R;
import com.calroro.maclauncher.activity.MainActivity;
import com.calroro.maclauncher.model.AppAttributes;

import database.DesktopItemRecord;
import desktop.CustomViews.DesktopView;
import listeners.OnViewClickListener;
import model.DesktopItem;
import model.MenuItem2;

import java.util.ArrayList;

public class ItemMenu implements OnClickListener {

    private final Context context;
    private final View viewContainer;
    private final LinearLayout menu;
    private final DesktopView desktopView;
    private final TextView titleTv;
    /**
     * Null until createMenu; openItem and removeItem dereference it.
     */
    private DesktopItem viewItem;
    /**
     * Set only by the three-argument constructor; when null, openItem skips it.
     */
    private OnViewClickListener mOnViewClickListener;

    public ItemMenu(Context context, DesktopView desktopView) {

        this.context = context;
        this.desktopView = desktopView;
        LayoutInflater inflater = LayoutInflater.from(context);
        this.viewContainer = inflater.inflate(R.layout.contex_menu, null, false);
        this.menu = this.viewContainer.findViewById(R.id.menu_container);
        ImageView icon = this.viewContainer.findViewById(R.id.item_info);
        this.titleTv = this.viewContainer.findViewById(R.id.item_lable);
        icon.setOnClickListener(this);
        icon.setTag(-1);
        this.menu.removeAllViews();
    }

    public ItemMenu(Context context, DesktopView desktopView, OnViewClickListener onViewClickListener) {

        this.desktopView = desktopView;
        this.context = context;
        this.mOnViewClickListener = onViewClickListener;
        LayoutInflater inflater = LayoutInflater.from(context);
        this.viewContainer = inflater.inflate(R.layout.contex_menu, null, false);
        this.menu = this.viewContainer.findViewById(R.id.menu_container);
        ImageView icon = this.viewContainer.findViewById(R.id.item_info);
        this.titleTv = this.viewContainer.findViewById(R.id.item_lable);
        icon.setOnClickListener(this);
        icon.setTag(-1);
        this.menu.removeAllViews();
    }

    /**
     * Notifies the listener with (0, 0), then asks MainActivity to open an AppAttributes built
     * from the item's label and pkg with dir_icon.
     */
    private void openItem() {
        if (this.mOnViewClickListener != null) {
            this.mOnViewClickListener.onItemClick(0, 0);
        }
        ((MainActivity) context).onItemClickListener(new AppAttributes(viewItem.label, false, R.drawable.dir_icon, viewItem.pkg, false), "");
    }

    /**
     * Deletes the stored record and marks the item as "AppEmpty". The icon is recycled and its
     * reference cleared so it is not used after release.
     */
    private void removeItem() {

        DesktopItemRecord.deleteItem(viewItem);
        viewItem.type = "AppEmpty";
        if (viewItem.icon != null) {
            viewItem.icon.recycle();
            viewItem.icon = null;
        }
        // Rebuild the open folder window so the removed item disappears from it
        if (this.desktopView != null && ((MainActivity) this.context).desktopView.appFolderWindow != null) {
            // Items whose parentFolder is "Desktop" need no rebuild; parentFolder must be non-null
            // here.
            if (!viewItem.parentFolder.equals("Desktop")) {
                ((MainActivity) this.context).desktopView.removeView(((MainActivity) this.context).desktopView.appFolderWindow.getMenu());
                ((MainActivity) this.context).desktopView.createFolderWindow(viewItem.parentFolder);
            }
        }
    }

    public void createMenu(DesktopItem viewItem) {

        this.viewItem = viewItem;
        this.titleTv.setText(R.string.systemMenu);
        ArrayList<MenuItem2> list = new ArrayList<MenuItem2>();

        int[] icons = new int[]{R.drawable.folder_icon, R.drawable.remove};

        for (int i = 0; i < 2; i++) {
            MenuItem2 item = new MenuItem2();
            if (i == 0) {
                item.label = context.getString(R.string.open);
                item.icon = icons[i];
            } else {
                item.label = context.getString(R.string.remove);
                item.icon = icons[i];
            }
            list.add(item);
        }

        // With two items, row 0 uses menu_item and row 1 uses the last-row layout.
        for (int i = 0; i < list.size(); i++) {

            LayoutInflater inflater = LayoutInflater.from(context);
            View view;
            if (i < (list.size() - 1)) {
                view = inflater.inflate(R.layout.menu_item, null, false);
            } else {
                view = inflater.inflate(R.layout.last_desktop_menu_item, null, false);
            }

            TextView tv = view.findViewById(R.id.item_text);
            tv.setText(list.get(i).label);

            view.findViewById(R.id.item_image).setBackgroundResource(list.get(i).icon);

            // The divider is hidden on the last row after it is added.
            this.menu.addView(view);
            if (i == (list.size() - 1)) {
                view.findViewById(R.id.item_divider).setVisibility(View.INVISIBLE);
            }
            view.setTag(i);
            view.setOnClickListener(this);
        }
    }

    public View getMenu() {
        return this.viewContainer;
    }

    /**
     * Unlike the other menus, this only clears the rows and hides the container; desktopView is
     * not told to hide.
     */
    public void hideMenu() {

        this.menu.removeAllViews();
        this.viewContainer.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {

        // The header icon, tagged -1, shows the toast instead; every tap then closes the menu.
        if ((int) v.getTag() != -1) {
            switch ((int) v.getTag()) {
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

    public void showMenu(int x, int y) {

        this.viewContainer.setVisibility(View.VISIBLE);
        this.viewContainer.setX(x);
        this.viewContainer.setY(y);
    }

    public void startInfoActivity() {

        Toast.makeText(context, "TODO Item", Toast.LENGTH_LONG).show();
    }
}
