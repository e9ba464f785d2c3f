/*
 * Shows a two-entry menu for adding and removing desktop pages and carries out those changes. The
 * isDesktopPageShowing flag is set by showMenu and cleared by both hide methods, and other menus
 * read it through isDesktopPageMenuShowing before rebuilding the panel. removePage keeps the
 * stored page count, the page records and the ViewPager in step. The context must be a
 * MainActivity for the removal path to work.
 */
package desktop.Menus;

import android.app.Activity;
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
import com.calroro.maclauncher.dialogs.ScreenConfirmDialog;
import com.calroro.maclauncher.util.AppPrefs;

import callbacks.OkCallback;
import database.DesktopItemRecord;
import desktop.CustomViews.DesktopView;
import model.MenuItem2;
import app.desktop.DesktopItemUtils;

import java.util.ArrayList;

public class DesktopPageMenu implements OnClickListener {

    private final Context context;
    private final View viewContainer;
    private final LinearLayout menu;
    private final DesktopView desktopView;
    private final TextView titleTv;
    /**
     * True only between showMenu and either hide method.
     */
    private boolean isDesktopPageShowing = false;

    public DesktopPageMenu(Context context, DesktopView desktopView) {

        this.context = context;
        this.desktopView = desktopView;
        LayoutInflater inflater = LayoutInflater.from(context);
        this.viewContainer = inflater.inflate(R.layout.contex_menu, null, false);
        // Makes ll_main invisible while keeping its space, unlike the other menus that use the
        // same layout.
        this.viewContainer.findViewById(R.id.ll_main).setVisibility(View.INVISIBLE);
        this.menu = this.viewContainer.findViewById(R.id.menu_container);
        ImageView icon = this.viewContainer.findViewById(R.id.item_info);
        this.titleTv = this.viewContainer.findViewById(R.id.item_lable);
        icon.setOnClickListener(this);
        icon.setTag(-1);
        this.menu.removeAllViews();
    }

    /**
     * Clears a page view's children and rebuilds its grid; a null view is skipped.
     */
    private void removeDeletedPageViews(DesktopView deletedView) {

        if (deletedView != null) {
            deletedView.removeAllViews();
            deletedView.refreshAppGrid();
        }
    }

    /**
     * When the current page is not the last, this drops the count by one, deletes that page's
     * records and shifts later pages down. For example, with pageCount 4 and CurrentPos 1, pages 2
     * and 3 become 1 and 2.
     */
    private void removePage() {

        int CurrentPos = ((MainActivity) context).view_pager_desktop.getCurrentItem();
        int pageCount = AppPrefs.getPageCount(context);
        // If the current page holds the music widget and the activity has one, the media player is
        // released and the reference cleared before the page goes.
        if (DesktopItemRecord.getPageWidget("Widgets", false, DesktopItemUtils.MUSIC_WIDGET_ID, CurrentPos) != null &&
                ((MainActivity) context).mMusicWidget != null) {
            ((MainActivity) context).mMusicWidget.releaseMediaPlayer();
            ((MainActivity) context).mMusicWidget = null;
        }
        if (((MainActivity) context).view_pager_desktop.getCurrentItem() < (pageCount - 1)) {
            AppPrefs.setPageCount(context, (pageCount - 1));
            DesktopItemRecord.deletePageItems(CurrentPos);
            // Ascending order matters: page i moves to i-1 only after i-1 has been deleted or
            // already moved down, so records never collide.
            for (int i = 0; i < pageCount; i++) {
                if (i > CurrentPos) {
                    DesktopItemRecord.updatePageNo(i, i - 1);
                }
            }
            // The old last index now holds no records after the shift, so its view is cleared and
            // rebuilt.
            removeDeletedPageViews(((MainActivity) context).desktopViewPagerAdapter.views.get(pageCount - 1));

            // When going from two pages to one while the adapter holds three views, the view at
            // index 1 is cleared as well.
            if ((pageCount == 2) && ((MainActivity) context).desktopViewPagerAdapter.views.size() == 3) {
                removeDeletedPageViews(((MainActivity) context).desktopViewPagerAdapter.views.get(1));
            }
            // The view at the current index is rebuilt from the shifted records that now belong to
            // it.
            removeDeletedPageViews(((MainActivity) context).desktopViewPagerAdapter.views.get(CurrentPos));
        } else {
            // The current page is the last one, so no renumbering is needed; the pager moves back
            // one, for example from 2 to 1 when pageCount is 3.
            AppPrefs.setPageCount(context, (pageCount - 1));
            DesktopItemRecord.deletePageItems(CurrentPos);
            removeDeletedPageViews(((MainActivity) context).desktopViewPagerAdapter.views.get(CurrentPos));

            ((MainActivity) context).view_pager_desktop.setCurrentItem((CurrentPos - 1));
        }
        ((MainActivity) context).setViewPagerIsCreated();
        ((MainActivity) context).viewPagerCount = pageCount - 1;
        ((MainActivity) context).desktopViewPagerAdapter.notifyDataSetChanged();
        ((MainActivity) context).view_pager_desktop.setOffscreenPageLimit(pageCount - 1);
    }

    /**
     * Builds two rows: Add page uses the first-row layout, and Remove page uses the last-row
     * layout with a white bottom-rounded background.
     */
    public void createMenu() {
        this.titleTv.setText(R.string.desktopMenu);
        ArrayList<MenuItem2> list = new ArrayList<MenuItem2>();

        int[] icons;

        icons = new int[]{R.drawable.add_page, R.drawable.remove_page};

        for (int i = 0; i < 2; i++) {
            MenuItem2 item = new MenuItem2();
            if (i == 0) {
                item.label = context.getString(R.string.add_page);
                item.icon = icons[i];
            } else {
                item.label = context.getString(R.string.remove_page);
                item.icon = icons[i];
            }

            list.add(item);
        }

        for (int i = 0; i < list.size(); i++) {

            LayoutInflater inflater = LayoutInflater.from(context);
            View v;
            if (i == 0) {
                v = inflater.inflate(R.layout.first_white_desktop_menu_item, null, false);

            } else {
                v = inflater.inflate(R.layout.last_desktop_menu_item, null, false);

                v.findViewById(R.id.rl_main).setBackgroundResource(R.drawable.white_bottom_rounded_corner_bg);

            }

            TextView tv = v.findViewById(R.id.item_text);
            tv.setText(list.get(i).label);

            v.findViewById(R.id.item_image).setBackgroundResource(list.get(i).icon);

            this.menu.addView(v);
            if (i == (list.size() - 1)) {
                v.findViewById(R.id.item_divider).setVisibility(View.INVISIBLE);
            }
            v.setTag(i);
            v.setOnClickListener(this);
        }
    }

    public View getMenu() {
        return this.viewContainer;
    }

    public void hideDesktopPageMenu() {

        this.menu.removeAllViews();
        this.viewContainer.setVisibility(View.GONE);
        isDesktopPageShowing = false;
    }

    public void hideMenu() {

        this.menu.removeAllViews();
        this.desktopView.hideMenu();
        this.viewContainer.setVisibility(View.GONE);
        isDesktopPageShowing = false;
    }

    public boolean isDesktopPageMenuShowing() {
        return isDesktopPageShowing;
    }

    /**
     * Every tap hides the menu right away. For removal, this happens before the confirmation is
     * answered, and removePage runs later in the callback.
     */
    @Override
    public void onClick(View v) {

        if ((int) v.getTag() != -1) {
            switch ((int) v.getTag()) {

                case 0:
                    DesktopItemUtils.addPage((Activity) context);
                    break;
                case 1:
                    // At least one page must remain, so removal is offered only when more than one
                    // exists.
                    if (AppPrefs.getPageCount(context) > 1) {
                        new ScreenConfirmDialog((Activity) context, "delete_page_confirmation", 0, new OkCallback() {

                            @Override
                            public void onOk() {
                                removePage();
                            }
                        }).showDialog();
                    } else {
                        Toast.makeText(context, "Minimum desktop page limit reached", Toast.LENGTH_LONG).show();
                    }

                    break;
            }
        } else {
            // The header icon, tagged -1, takes this branch.
            startInfoActivity();
        }
        hideMenu();
    }

    public void showMenu(int x, int y) {

        this.viewContainer.setVisibility(View.VISIBLE);
        this.viewContainer.setX(x);
        this.viewContainer.setY(y);
        isDesktopPageShowing = true;
    }

    public void startInfoActivity() {

        Toast.makeText(context, "TODO Item", Toast.LENGTH_LONG).show();
    }
}
