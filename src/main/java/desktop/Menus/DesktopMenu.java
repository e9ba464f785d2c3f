/*
 * Shows the menu for the empty desktop, with four rows that open the themes, more-apps,
 * lock-screen and colors screens. It reuses the item menus' context-menu layout but hides the item
 * header and wires the info button instead. createMenu fills rows tagged 0–3, and onClick
 * dispatches on the tag, then always calls hideMenu, which also tells the DesktopView to hide its
 * menu. isCustomizeMenuShowing records whether showMenu has run since the last hide. Three actions
 * cast the Activity to MainActivity to request an interstitial, so it must be that activity.
 */
package desktop.Menus;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brightappsdevelopers.macoslauncherpro.R;
import com.calroro.maclauncher.activity.ColorsActivity;
import com.calroro.maclauncher.activity.MainActivity;
import com.calroro.maclauncher.activity.ThemesActivity;

import desktop.CustomViews.DesktopView;
import model.MenuItem2;

import java.util.ArrayList;

public class DesktopMenu implements View.OnClickListener {
    private final Activity context;
    private final View viewContainer;
    private final LinearLayout menu;
    private final TextView titleTv;
    private final DesktopView desktopView;
    /**
     * Only showMenu sets this to true, and only the two hide methods set it back to false.
     */
    private boolean isCustomizeMenuShowing = false;

    public DesktopMenu(Activity context, DesktopView desktopView) {
        this.context = context;
        this.desktopView = desktopView;
        this.viewContainer = LayoutInflater.from(context).inflate(R.layout.contex_menu, null, false);
        // The header is made INVISIBLE rather than GONE, so it still takes up layout space above
        // the rows.
        this.viewContainer.findViewById(R.id.ll_main).setVisibility(View.INVISIBLE);
        this.menu = this.viewContainer.findViewById(R.id.menu_container);
        ImageView infoBtn = this.viewContainer.findViewById(R.id.item_info);
        this.titleTv = this.viewContainer.findViewById(R.id.item_lable);
        infoBtn.setOnClickListener(this);
        // Tag -1 marks the info button
        infoBtn.setTag(-1);
        this.menu.removeAllViews();
    }

    private void colors() {
        // Request code 19 identifies the colors result in the activity's onActivityResult. The
        // transition override has to follow the start call to replace the default animation.
        this.context.startActivityForResult(new Intent(this.context, ColorsActivity.class), 19);
        this.context.overridePendingTransition(R.anim.anim_right_in, R.anim.anim_right_out);
    }

    /**
     * Opens ThemesActivity on tab 1 without awaiting a result, unlike themes (tab 0, code 20) and
     * moreApps (tab 2, code 24).
     */
    private void lockScreen() {
        this.context.startActivity(new Intent(this.context, ThemesActivity.class).putExtra("tab_pos", 1));
        this.context.overridePendingTransition(R.anim.anim_right_in, R.anim.anim_right_out);
        ((MainActivity) this.context).requestNewInterstitial(false);
    }

    private void moreApps() {
        this.context.startActivityForResult(new Intent(this.context, ThemesActivity.class).putExtra("tab_pos", 2), 24);
        this.context.overridePendingTransition(R.anim.anim_right_in, R.anim.anim_right_out);
        ((MainActivity) this.context).requestNewInterstitial(false);
    }

    private void startInfoActivity() {
        Toast.makeText(this.context, "TODO Item", Toast.LENGTH_LONG).show();
    }

    private void themes() {
        Intent intent = new Intent(this.context, ThemesActivity.class);
        intent.putExtra("tab_pos", 0);
        this.context.startActivityForResult(intent, 20);
        this.context.overridePendingTransition(R.anim.anim_right_in, R.anim.anim_right_out);
        ((MainActivity) this.context).requestNewInterstitial(false);
    }

    public void createMenu() {
        this.titleTv.setText(R.string.desktopMenu);
        ArrayList<MenuItem2> menuList = new ArrayList<>();
        // The icon order must match the label branches below and the onClick switch: 0 themes, 1
        // more apps, 2 lock screen, 3 colors.
        int[] menuIcon = {R.drawable.theme, R.drawable.more_apps, R.drawable.lock_screen_settings, R.drawable.colors_icon_settings};

        for (int i = 0; i < 4; i++) {
            MenuItem2 menuItem = new MenuItem2();
            if (i == 0) {
                menuItem.label = this.context.getString(R.string.themes);
                menuItem.icon = menuIcon[i];
            } else if (i == 1) {
                menuItem.label = this.context.getString(R.string.more_apps);
                menuItem.icon = menuIcon[i];
            } else if (i == 2) {
                menuItem.label = this.context.getString(R.string.lock_screen);
                menuItem.icon = menuIcon[i];
            } else {
                menuItem.label = this.context.getString(R.string.colors);
                menuItem.icon = menuIcon[i];
            }
            menuList.add(menuItem);
        }

        for (int i = 0; i < menuList.size(); i++) {
            LayoutInflater inflater = LayoutInflater.from(this.context);
            View menuItem;
            // Backgrounds are chosen by position. The first row has its own white layout, middle
            // rows are painted white, and the last row gets a white background with rounded bottom
            // corners. With four rows that means row 0, then rows 1–2, then row 3.
            if (i == 0) {
                menuItem = inflater.inflate(R.layout.first_white_desktop_menu_item, null, false);
            } else if (i < menuList.size() - 1) {
                menuItem = inflater.inflate(R.layout.menu_item, null, false);
                menuItem.findViewById(R.id.rl_main).setBackgroundColor(Color.WHITE);
            } else {
                menuItem = inflater.inflate(R.layout.last_desktop_menu_item, null, false);
                menuItem.findViewById(R.id.rl_main).setBackgroundResource(R.drawable.white_bottom_rounded_corner_bg);
            }
            ((TextView) menuItem.findViewById(R.id.item_text)).setText((menuList.get(i)).label);
            menuItem.findViewById(R.id.item_image).setBackgroundResource((menuList.get(i)).icon);
            this.menu.addView(menuItem);
            // Only the last row hides its divider, so no line is drawn under the bottom edge.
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

    /**
     * Unlike hideMenu, this resets the showing flag without calling desktopView.hideMenu().
     */
    public void hideCustomizeMenu() {
        this.menu.removeAllViews();
        this.viewContainer.setVisibility(View.GONE);
        this.isCustomizeMenuShowing = false;
    }

    public void hideMenu() {
        this.menu.removeAllViews();
        this.desktopView.hideMenu();
        this.viewContainer.setVisibility(View.GONE);
        this.isCustomizeMenuShowing = false;
    }

    public boolean isCustomizeMenuShowing() {
        return this.isCustomizeMenuShowing;
    }

    @Override
    public void onClick(View v) {
        // Tag -1 comes from the info button, and tags 0–3 select a row action. Every path then
        // calls hideMenu.
        if (((Integer) v.getTag()) != -1) {
            switch ((Integer) v.getTag()) {
                case 0:
                    themes();
                    break;
                case 1:
                    moreApps();
                    break;
                case 2:
                    lockScreen();
                    break;
                case 3:
                    colors();
                    break;
            }
        } else {
            startInfoActivity();
        }
        hideMenu();
    }

    /**
     * Shows and positions the container in its parent's coordinates and marks it as showing.
     * createMenu must already have filled the rows.
     */
    public void showMenu(int x, int y) {
        this.viewContainer.setVisibility(View.VISIBLE);
        this.viewContainer.setX((float) x);
        this.viewContainer.setY((float) y);
        this.isCustomizeMenuShowing = true;
    }
}
