/*
 * Shows a context menu for a desktop item, with extra options when that item is the locked-apps
 * folder. createMenu(item) stores the item that later actions work on, then builds three rows
 * (open, remove, unlock all) for the locked-apps folder, recognised by its localized label, or two
 * rows (open, remove) for anything else. onClick switches on the row tag and then hides the menu,
 * so createMenu must run before each showMenu and before any click. Opening, removing and
 * unlocking go through MainActivity.
 */
package desktop.Menus;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brightappsdevelopers.macoslauncherpro.R;
import com.calroro.maclauncher.activity.MainActivity;
import com.calroro.maclauncher.dialogs.PinDialog;
import com.calroro.maclauncher.model.AppAttributes;

import desktop.CustomViews.DesktopView;
import model.DesktopItem;
import model.MenuItem2;
import app.desktop.DesktopItemUtils;

import java.util.ArrayList;

public class LockedAppsMenu implements View.OnClickListener {
	private Context context;
	private DesktopView desktopView;
	/**
	 * Null until createMenu runs; open, remove and the unlock check all read it.
	 */
	private DesktopItem viewItem;
	private View viewContainer;
	private LinearLayout menu;
	private TextView titleTv;
	private ImageView infoBtn;

	public LockedAppsMenu(Context contex, DesktopView deskView) {
		context = contex;
		desktopView = deskView;
		viewContainer = LayoutInflater.from(contex).inflate(R.layout.contex_menu, null, false);
		menu = viewContainer.findViewById(R.id.menu_container);
		infoBtn = viewContainer.findViewById(R.id.item_info);
		titleTv = viewContainer.findViewById(R.id.item_lable);
		infoBtn.setOnClickListener(this);
		infoBtn.setTag(-1);
		menu.removeAllViews();
	}

	private void open() {
		// The locked-apps folder is recognised only by its display label matching the localized
		// string, so another item with that label takes this branch too.
		if (viewItem.label.equals(context.getString(R.string.locked_apps))) {
			desktopView.createFolderWindow(viewItem.label);
		} else {
			((MainActivity)context).onItemClickListener(new AppAttributes(viewItem.label, false, R.drawable.transparent, viewItem.pkg, false), "");
		}
	}

	/**
	 * The shortcut is removed through the Activity first, then the item is blanked locally: type
	 * "AppEmpty", empty label, icon recycled and nulled.
	 */
	private void remove() {
		((MainActivity)context).removeSysIconShortcut(viewItem.label, viewItem.pkg);
		viewItem.type = "AppEmpty";
		viewItem.label = "";
		if (this.viewItem.icon != null) {
			this.viewItem.icon.recycle();
			this.viewItem.icon = null;
		}

	}

	public void createMenu(DesktopItem item) {
		viewItem = item;
		titleTv.setText(R.string.systemMenu);
		ArrayList<MenuItem2> items = new ArrayList<>();
		int icons[];
		String labels[];
		int length;
		MenuItem2 menuItem;
		// Same label test as open, so the menu and the action it leads to stay in step.
		if (item.label.equals(context.getString(R.string.locked_apps))) {
			icons = new int[]{
					R.drawable.folder_icon,
					R.drawable.remove,
					R.drawable.unlocked_icon};
			labels = new String[]{
					context.getString(R.string.open),
					context.getString(R.string.remove),
					context.getString(R.string.unlock_apps)};
			// Must match the array sizes below, or the loop reads past the end.
			length = 3;
		} else {
			icons = new int[]{
					R.drawable.folder_icon,
					R.drawable.remove};
			labels = new String[]{
					context.getString(R.string.open),
					context.getString(R.string.remove)};
			length = 2;
		}

		for(int i = 0; i < length; ++i) {
			menuItem = new MenuItem2();
			menuItem.label = labels[i];
			menuItem.icon = icons[i];
			items.add(menuItem);
		}

		for(int k = 0; k < items.size(); ++k) {
			LayoutInflater inflater = LayoutInflater.from(context);
			View itemView;

			if (k < items.size() - 1) {
				itemView = inflater.inflate(R.layout.menu_item, null, false);
			} else {
				itemView = inflater.inflate(R.layout.last_desktop_menu_item, null, false);
			}
			TextView tvText = itemView.findViewById(R.id.item_text);
			tvText.setText(items.get(k).label);

			itemView.findViewById(R.id.item_image).setBackgroundResource(items.get(k).icon);
			menu.addView(itemView);

			if (k == items.size() - 1) {
				itemView.findViewById(R.id.item_divider).setVisibility(View.INVISIBLE);
			}

			itemView.setTag(k);
			itemView.setOnClickListener(this);
		}
	}

	public View getMenu() {
		return viewContainer;
	}

	public void hideMenu() {
		menu.removeAllViews();
		viewContainer.setVisibility(View.GONE);
	}

	/**
	 * The info button's tag -1 skips the switch, so it only closes the menu.
	 */
	public void onClick(View view) {
		if ((Integer)view.getTag() != -1) {
			switch ((Integer) view.getTag()) {
				case 0:
					open();
					break;
				case 1:
					remove();
					break;
				case 2:
					// Counts the locked apps for this label on the current page; with zero a toast
					// is shown, otherwise the PIN dialog opens in "unlock_all_apps" mode.
					if (DesktopItemUtils.getData(viewItem.label, "ASC", ((MainActivity)context).view_pager_desktop.getCurrentItem()).size() == 0) {
						Toast.makeText(context, "Locked apps not found", Toast.LENGTH_LONG).show();
					} else {
						new PinDialog((Activity)context, "unlock_all_apps").showDialog();
					}
				default:
					break;
			}
		}

		hideMenu();
	}

	public void showMenu(int x, int y) {
		viewContainer.setVisibility(View.VISIBLE);
		viewContainer.setX((float) x);
		viewContainer.setY((float) y);
	}
}
