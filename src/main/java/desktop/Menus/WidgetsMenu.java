/*
 * Shows a two-row menu for adding a widget: row 0 opens the system widget picker through
 * MainActivity, and row 1 opens the launcher's own widget dialog. Rows are built by createMenu and
 * tagged with their index, and onClick switches on the tag and then calls hideMenu, which clears
 * them. isWidgetsMenuShowing is true from showMenu until either hide method runs.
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
import com.calroro.maclauncher.dialogs.WidgetsDialog;

import desktop.CustomViews.DesktopView;
import model.MenuItem2;

import java.util.ArrayList;

public class WidgetsMenu implements View.OnClickListener {
	private Context context;
	private boolean isWidgetsMenuShowing = false;
	private DesktopView desktopView;
	private View viewContainer;
	/**
	 * Editor for the default shared preferences, created once in the constructor.
	 */
	public SharedPreferences.Editor editor;
	private LinearLayout menu;
	private TextView titleTv;

	public WidgetsMenu(Context contex, DesktopView deskView) {
		this.context = contex;
		desktopView = deskView;
		viewContainer = LayoutInflater.from(contex).inflate(R.layout.contex_menu, null, false);
		// The header is INVISIBLE, not GONE, so it still takes space but its title and info button
		// are not shown.
		viewContainer.findViewById(R.id.ll_main).setVisibility(View.INVISIBLE);
		menu = viewContainer.findViewById(R.id.menu_container);
		ImageView infoBtn = viewContainer.findViewById(R.id.item_info);
		titleTv = viewContainer.findViewById(R.id.item_lable);
		infoBtn.setOnClickListener(this);
		infoBtn.setTag(-1);
		editor = PreferenceManager.getDefaultSharedPreferences(this.context).edit();
		menu.removeAllViews();
	}

	private void launcherWidgets() {
		new WidgetsDialog(context).showDialog();
	}

	/**
	 * Any exception from selectWidget is caught and turned into a toast; the menu is still hidden
	 * afterwards by onClick.
	 */
	private void systemWidgets() {
		try {
			((MainActivity)context).selectWidget();
		} catch (Exception e) {
			Toast.makeText(this.context, "Something went wrong !", Toast.LENGTH_LONG).show();
		}

	}

	public void createMenu() {
		titleTv.setText(R.string.desktopMenu);
		ArrayList<MenuItem2> items = new ArrayList<>();
		// Both rows share one icon, and their order gives the tags: 0 system, 1 launcher.
		int[] icons = new int[]{R.drawable.widget_icon, R.drawable.widget_icon};
		MenuItem2 menuItem;
		int m;

		for(m = 0; m < icons.length; ++m) {
			menuItem = new MenuItem2();
			if (m == 0) {
				menuItem.label = context.getString(R.string.system);
				menuItem.icon = icons[m];
			} else {
				menuItem.label = context.getString(R.string.launcher);
				menuItem.icon = icons[m];
			}
			items.add(menuItem);
		}

		for(m = 0; m < items.size(); ++m) {
			LayoutInflater inflater = LayoutInflater.from(context);
			View itemView;
			// There is no middle-row case, so every row after the first gets the rounded bottom
			// layout; a third row would look like a second bottom.
			if (m == 0) {
				itemView = inflater.inflate(R.layout.first_white_desktop_menu_item, null, false);
			} else {
				itemView = inflater.inflate(R.layout.last_desktop_menu_item, null, false);
				itemView.findViewById(R.id.rl_main).setBackgroundResource(R.drawable.white_bottom_rounded_corner_bg);
			}
			TextView itemText = itemView.findViewById(R.id.item_text);
			itemText.setText(items.get(m).label);
			itemView.findViewById(R.id.item_image).setBackgroundResource(items.get(m).icon);
			menu.addView(itemView);
			if (m == items.size() - 1) {
				itemView.findViewById(R.id.item_divider).setVisibility(View.INVISIBLE);
			}

			itemView.setTag(m);
			itemView.setOnClickListener(this);
		}

	}

	public View getMenu() {
		return viewContainer;
	}

	/**
	 * Differs from hideWidgetMenu only in also calling desktopView.hideMenu.
	 */
	public void hideMenu() {
		menu.removeAllViews();
		desktopView.hideMenu();
		viewContainer.setVisibility(View.GONE);
		isWidgetsMenuShowing = false;
	}

	public void hideWidgetMenu() {
		menu.removeAllViews();
		viewContainer.setVisibility(View.GONE);
		isWidgetsMenuShowing = false;
	}

	public boolean isWidgetsMenuShowing() {
		return isWidgetsMenuShowing;
	}

	/**
	 * The info button, tagged -1, shows a toast instead of running a widget action.
	 */
	public void onClick(View view) {
		if ((Integer)view.getTag() != -1) {
			switch ((Integer) view.getTag()) {
				case 0:
					systemWidgets();
					break;
				case 1:
					launcherWidgets();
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
		isWidgetsMenuShowing = true;
	}

	public void startInfoActivity() {
		Toast.makeText(this.context, "TODO Item", Toast.LENGTH_LONG).show();
	}
}
