/*
 * Builds and shows the desktop's own context menu, with three rows for taking a camera photo,
 * browsing wallpapers and picking from the gallery. createMenu inflates one row per entry and tags
 * each row with its index, and onClick switches on that tag to run the matching action. Every
 * click ends in hideMenu, which clears the rows, so createMenu must run again before each
 * showMenu. The isWallpaperMenuShowing flag is true from showMenu until either hide method runs.
 * The context is cast to Activity and to MainActivity, so it must be that activity.
 */
package desktop.Menus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brightappsdevelopers.macoslauncherpro.R;
import com.calroro.maclauncher.activity.MainActivity;
import com.calroro.maclauncher.background.WallpapersCategoryActivity;
import com.calroro.maclauncher.util.LauncherUtils;
import com.github.dhaval2404.imagepicker.ImagePicker;

import desktop.CustomViews.DesktopView;
import model.MenuItem2;
import pub.devrel.easypermissions.EasyPermissions;

import java.util.ArrayList;

public class DesktopMenu3 implements View.OnClickListener {
	private Context context;
	/**
	 * Lets callers ask whether the menu is open without checking view visibility; only showMenu
	 * sets it and both hide methods clear it.
	 */
	private boolean isWallpaperMenuShowing = false;
	private DesktopView desktopView;
	private View viewContainer;
	private LinearLayout menu;
	private TextView titleTv;

	public DesktopMenu3(Context contex, DesktopView desktopView) {
		this.context = contex;
		this.desktopView = desktopView;
		viewContainer = LayoutInflater.from(contex).inflate(R.layout.contex_menu, null, false);
		// INVISIBLE rather than GONE, so the header with its title and info button is not seen but
		// the layout still reserves its space.
		viewContainer.findViewById(R.id.ll_main).setVisibility(View.INVISIBLE);
		menu = viewContainer.findViewById(R.id.menu_container);
		ImageView infoBtn = viewContainer.findViewById(R.id.item_info);
		titleTv = viewContainer.findViewById(R.id.item_lable);
		infoBtn.setOnClickListener(this);
		// Tag -1 lets onClick tell the info button apart from menu rows, which are tagged 0 and
		// up.
		infoBtn.setTag(-1);
		// The container starts empty; rows exist only after createMenu.
		menu.removeAllViews();
	}

	private void camera() {
		// The picker's result is delivered to the Activity's onActivityResult, not to this class.
		ImagePicker.Companion.with((Activity)context).cameraOnly().start();
	}

	private void gallery() {
		// Without storage permission the gallery is not opened at all; the permission result goes
		// to the Activity under request code 40, and the user must choose the entry again.
		if (!LauncherUtils.hasPermissions(context, MainActivity.STORAGE_PERMISSION)) {
			EasyPermissions.requestPermissions((Activity)context, context.getString(R.string.rationale_gallery_storage), 40, MainActivity.STORAGE_PERMISSION);
		} else {
			LauncherUtils.openGallery((Activity)this.context, 200);
		}
	}

	private void startInfoActivity() {
		Toast.makeText(this.context, "TODO Item", Toast.LENGTH_LONG).show();
	}

	/**
	 * Opens the wallpaper categories for a result under request code 22 and slides it in from the
	 * right; the MainActivity cast throws ClassCastException for any other context.
	 */
	private void wallpaper() {
		((Activity)this.context).startActivityForResult(new Intent(this.context, WallpapersCategoryActivity.class), 22);
		((Activity)this.context).overridePendingTransition(R.anim.anim_right_in, R.anim.anim_right_out);
		((MainActivity)this.context).requestNewInterstitial(false);
	}

	/**
	 * Calling this twice without a hide in between appends a second set of three rows, also tagged
	 * 0 to 2.
	 */
	public void createMenu() {
		this.titleTv.setText(R.string.desktopMenu);
		ArrayList<MenuItem2> items = new ArrayList<>();
		int[] icons = new int[]{R.drawable.camera_menu_icon, R.drawable.wallpaper_icon, R.drawable.gallery_icon};
		MenuItem2 menuItem;
		int m;
		// Loop order fixes each row's tag, and onClick maps 0 to camera, 1 to wallpapers and 2 to
		// gallery, so reordering here means changing the switch too.
		for(m = 0; m < icons.length; ++m) {
			menuItem = new MenuItem2();
			if (m == 0) {
				menuItem.label = context.getString(R.string.camera);
				menuItem.icon = icons[m];
			} else if (m == 1) {
				menuItem.label = context.getString(R.string.wallpapers);
				menuItem.icon = icons[m];
			} else {
				menuItem.label = context.getString(R.string.gallery);
				menuItem.icon = icons[m];
			}
			items.add(menuItem);
		}

		for(m = 0; m < items.size(); ++m) {
			LayoutInflater inflater = LayoutInflater.from(context);
			View itemView;
			// The first row uses the white top layout. Middle rows get an opaque white background.
			// The last row gets the white rounded bottom.
			if (m == 0) {
				itemView = inflater.inflate(R.layout.first_white_desktop_menu_item, null, false);
			} else if (m < items.size() - 1) {
				itemView = inflater.inflate(R.layout.menu_item, null, false);
				itemView.findViewById(R.id.rl_main).setBackgroundColor(Color.WHITE);
			} else {
				itemView = inflater.inflate(R.layout.last_desktop_menu_item, null, false);
				itemView.findViewById(R.id.rl_main).setBackgroundResource(R.drawable.white_bottom_rounded_corner_bg);
			}

			TextView tvText = itemView.findViewById(R.id.item_text);
			tvText.setText(items.get(m).label);
			itemView.findViewById(R.id.item_image).setBackgroundResource(items.get(m).icon);
			menu.addView(itemView);

			// Only the last row (index 2 of 3) loses its divider, so no line shows under the
			// rounded bottom.
			if (m == items.size() - 1) {
				itemView.findViewById(R.id.item_divider).setVisibility(View.INVISIBLE);
			}

			// The boxed Integer m is what onClick unboxes and switches on.
			itemView.setTag(m);
			itemView.setOnClickListener(this);
		}

	}

	public View getMenu() {
		return viewContainer;
	}

	/**
	 * Differs from hideWallpaperMenu only in also calling desktopView.hideMenu.
	 */
	public void hideMenu() {
		menu.removeAllViews();
		desktopView.hideMenu();
		viewContainer.setVisibility(View.GONE);
		isWallpaperMenuShowing = false;
	}

	public void hideWallpaperMenu() {
		menu.removeAllViews();
		viewContainer.setVisibility(View.GONE);
		isWallpaperMenuShowing = false;
	}

	public boolean isWallpaperMenuShowing() {
		return isWallpaperMenuShowing;
	}

	public void onClick(View view) {
		// Unboxing assumes every view wired to this listener carries an Integer tag; a missing tag
		// would throw NullPointerException.
		if ((Integer)view.getTag() != -1) {
			switch ((Integer) view.getTag()) {
				case 0:
					camera();
					break;
				case 1:
					wallpaper();
					break;
				case 2:
					gallery();
					break;
				default:
					break;
			}
		} else {
			startInfoActivity();
		}

		hideMenu();
	}

	/**
	 * Places the container's top-left corner at x, y in its parent's coordinates; nothing here
	 * keeps it inside the screen.
	 */
	public void showMenu(int x, int y) {
		viewContainer.setVisibility(View.VISIBLE);
		viewContainer.setX((float) x);
		viewContainer.setY((float) y);
		isWallpaperMenuShowing = true;
	}
}
