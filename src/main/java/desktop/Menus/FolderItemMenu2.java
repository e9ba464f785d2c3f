/*
 * Shows the context menu for a folder on the desktop, with five actions: open, rename, remove, add
 * apps and change the folder icon. createMenu builds one row per action tagged with its index, and
 * onClick runs the tagged action and then hideMenu, which clears the rows. Both constructors do
 * the same view setup; only the four-argument one stores a listener that is told before the folder
 * window opens. Removing, adding apps and changing the icon cast the context to MainActivity, so
 * the menu must be built on that activity.
 */
package desktop.Menus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brightappsdevelopers.macoslauncherpro.R;
import com.calroro.maclauncher.activity.AppsListActivity;
import com.calroro.maclauncher.activity.MainActivity;
import com.calroro.maclauncher.dialogs.RenameDialog;

import desktop.CustomViews.DesktopView;
import database.DesktopItemRecord;
import model.DesktopItem;
import model.MenuItem2;
import listeners.OnViewClickListener;
import app.desktop.DesktopItemUtils;

import java.util.ArrayList;
import java.util.List;

public class FolderItemMenu2 implements View.OnClickListener {
	private Context context;
	private DesktopView desktopView;
	private DesktopItem viewItem;
	private View viewContainer;
	private LinearLayout menu;
	private TextView titleTv;
	/**
	 * Stays null when the three-argument constructor is used; openItem checks for that.
	 */
	private OnViewClickListener mOnViewClickListener;

	public FolderItemMenu2(Context contex, DesktopItem viewItem, DesktopView desktopView) {
		this.viewItem = viewItem;
		this.desktopView = desktopView;
		this.context = contex;
		viewContainer = LayoutInflater.from(contex).inflate(R.layout.contex_menu, null, false);
		menu = viewContainer.findViewById(R.id.menu_container);

		ImageView infoBtn = viewContainer.findViewById(R.id.item_info);
		titleTv = viewContainer.findViewById(R.id.item_lable);
		infoBtn.setOnClickListener(this);
		infoBtn.setTag(-1);
		menu.removeAllViews();
	}

	/**
	 * Same setup as the other constructor, plus the listener that openItem notifies.
	 */
	public FolderItemMenu2(Context contex, DesktopItem viewItem, DesktopView desktopView, OnViewClickListener lis) {
		this.viewItem = viewItem;
		this.desktopView = desktopView;
		this.context = contex;
		mOnViewClickListener = lis;
		viewContainer = LayoutInflater.from(contex).inflate(R.layout.contex_menu, null, false);
		menu = viewContainer.findViewById(R.id.menu_container);

		ImageView infoBtn = viewContainer.findViewById(R.id.item_info);
		titleTv = viewContainer.findViewById(R.id.item_lable);
		infoBtn.setOnClickListener(this);
		infoBtn.setTag(-1);
		menu.removeAllViews();
	}

	/**
	 * Counts the items stored under this folder's label on the current pager page; with N items
	 * the picker opens only while N is below MAX_FOLDER_APPS, and at N equal to it a toast is
	 * shown instead.
	 */
	private void addApps() {
		// a folder holds at most 20 apps
		if (DesktopItemUtils.getData(viewItem.label, "ASC", ((MainActivity)context).view_pager_desktop.getCurrentItem()).size() < AppsListActivity.MAX_FOLDER_APPS) {
			Intent addAppsIntent = new Intent(context, AppsListActivity.class);
			// These extras tell the app picker to add its choices into this named folder rather
			// than elsewhere.
			addAppsIntent.putExtra("isAddApps", true);
			addAppsIntent.putExtra("folderName", viewItem.label);
			// This is the same page whose folder contents were counted above, so the limit check
			// and the picker agree. Results come back to the Activity under REQUEST_ADD_APPS.
			addAppsIntent.putExtra("pageNo", ((MainActivity)context).view_pager_desktop.getCurrentItem());
			((Activity)context).startActivityForResult(addAppsIntent, MainActivity.REQUEST_ADD_APPS);
		} else {
			Toast.makeText(context, R.string.shortcut_limit_reached, Toast.LENGTH_SHORT).show();
		}
	}

	private void changeIcon() {
		((MainActivity)context).changeFolderIconDialog(viewItem);
	}

	/**
	 * The listener always receives (0, 0), and it runs before the folder window is created.
	 */
	private void openItem() {
		if (mOnViewClickListener != null) {
			mOnViewClickListener.onItemClick(0, 0);
		}
		desktopView.createFolderWindow(viewItem.label);
	}

	/**
	 * Deletes the stored folder for this label and page, then turns the in-memory item into an
	 * empty slot; the bitmap is recycled and then nulled so nothing later draws a recycled bitmap.
	 */
	private void removeItem() {
		DesktopItemRecord.deleteAppFolder(viewItem.label, viewItem.pageNo);
		viewItem.type = "AppEmpty";
		if (viewItem.icon != null) {
			viewItem.icon.recycle();
			viewItem.icon = null;
		}
		// Only for a folder nested in another folder and only while a folder window is open: that
		// window is removed and the parent folder's window rebuilt, so it no longer shows the
		// removed folder.
		if (desktopView != null && ((MainActivity)context).desktopView.appFolderWindow != null && !viewItem.parentFolder.equals("Desktop")) {
			((MainActivity)this.context).desktopView.removeView(((MainActivity)this.context).desktopView.appFolderWindow.getMenu());
			((MainActivity)this.context).desktopView.createFolderWindow(viewItem.parentFolder);
		}
	}

	private void renameItem() {
		new RenameDialog((Activity)this.context, this.viewItem, this.desktopView, true).showDialog();
	}

	/**
	 * Row order is the tag onClick switches on: 0 open, 1 rename, 2 remove, 3 add apps, 4 change
	 * icon.
	 */
	public void createMenu() {
		titleTv.setText(R.string.systemMenu);
		List<MenuItem2> items = new ArrayList<>();
		int[] icons = new int[]{R.drawable.folder_icon, R.drawable.rename_icon, R.drawable.remove, R.drawable.add_apps_icon, R.drawable.theme_black};
		MenuItem2 menuItem;

		for(int m = 0; m < icons.length; ++m) {
			menuItem = new MenuItem2();
			if (m == 0) {
				menuItem.label = context.getString(R.string.open);
				menuItem.icon = icons[m];
			} else if (m == 1) {
				menuItem.label = context.getString(R.string.rename);
				menuItem.icon = icons[m];
			} else if (m == 2) {
				menuItem.label = context.getString(R.string.remove);
				menuItem.icon = icons[m];
			} else if (m == 3) {
				menuItem.label = context.getString(R.string.add_apps);
				menuItem.icon = icons[m];
			} else {
				menuItem.label = context.getString(R.string.change_foler_icon);
				menuItem.icon = icons[m];
			}
			items.add(menuItem);
		}

		for(int i = 0; i < items.size(); ++i) {
			LayoutInflater inflater = LayoutInflater.from(context);
			View itemView;

			// All rows but the last use the plain layout with no white background, and only the
			// last uses the bottom layout.
			if (i < items.size() - 1) {
				itemView = inflater.inflate(R.layout.menu_item, null, false);
			} else {
				itemView = inflater.inflate(R.layout.last_desktop_menu_item, null, false);
			}

			TextView itemText = itemView.findViewById(R.id.item_text);
			itemText.setText(items.get(i).label);

			itemView.findViewById(R.id.item_image).setBackgroundResource(items.get(i).icon);
			menu.addView(itemView);

			if (i == items.size() - 1) {
				itemView.findViewById(R.id.item_divider).setVisibility(View.INVISIBLE);
			}

			itemView.setTag(i);
			itemView.setOnClickListener(this);
		}

	}

	public View getMenu() {
		return viewContainer;
	}

	/**
	 * Unlike the desktop menu, this does not call desktopView.hideMenu and keeps no showing flag.
	 */
	public void hideMenu() {
		menu.removeAllViews();
		viewContainer.setVisibility(View.GONE);
	}

	/**
	 * Every action, and the info button too, is followed by hideMenu, so createMenu must run again
	 * before the next showMenu.
	 */
	public void onClick(View view) {
		if ((Integer)view.getTag() != -1) {
			switch ((Integer) view.getTag()) {
				case 0:
					openItem();
					break;
				case 1:
					renameItem();
					break;
				case 2:
					removeItem();
					break;
				case 3:
					addApps();
					break;
				case 4:
					changeIcon();
					break;
				default:
					break;
			}
		} else {
			startInfoActivity();
		}

		hideMenu();
	}

	public void showMenu(int x, int y) {
		viewContainer.setVisibility(View.VISIBLE);
		viewContainer.setX((float) x);
		viewContainer.setY((float) y);
	}

	public void startInfoActivity() {
		Toast.makeText(context, "TODO Item", Toast.LENGTH_LONG).show();
	}
}
