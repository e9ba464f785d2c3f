/*
 * Hosts four market tabs in a ViewPager tied to a bottom navigation bar. Tapping a nav item moves
 * the pager. Every page change, by swipe or tap, checks the matching nav item and swaps icons so
 * only the current tab shows its active drawable. The start tab comes from the "tab_pos" extra.
 * Each tab is a MarketFragment with the same "url" argument and its own "screen" value.
 */
package com.calroro.maclauncher.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.brightappsdevelopers.macoslauncherpro.R;
import com.calroro.maclauncher.adapters.theme.ThemesPagerAdapter;
import com.calroro.maclauncher.fragment.MarketFragment;
import com.calroro.maclauncher.util.LauncherUtils;
import com.google.android.material.bottomnavigation.BottomNavigationView;

public class ThemesActivity extends AppCompatActivity {

    private ViewPager viewPager;
    private BottomNavigationView navigation;
    /**
     * The nav item checked on the last page change; null until the first change.
     */
    private MenuItem prevMenuItem;
    /**
     * The bar's menu, kept so page changes can swap the icons.
     */
    private Menu menu;
    /**
     * Maps nav items to pager indexes 0 to 3: theme, lock screen, apps, games. These must match
     * the order tabs are added in setupViewPager. Returning true lets the bar show the item as
     * selected. An unknown id returns false, leaving the selection unchanged.
     */
    private final BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.theme_menu:
                    viewPager.setCurrentItem(0);
                    return true;
                case R.id.lock_screen_menu:
                    viewPager.setCurrentItem(1);
                    return true;
                case R.id.app_menu:
                    viewPager.setCurrentItem(2);
                    return true;
                case R.id.games_menu:
                    viewPager.setCurrentItem(3);
                    return true;
            }
            return false;
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.anim_left_in, R.anim.anim_left_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.theme_activity);

        // Start tab index, defaulting to 0. ViewPager clamps out-of-range values, so 7 opens tab 3
        // and -2 opens tab 0.
        int tabPos = getIntent().getIntExtra("tab_pos", 0);

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.anim_left_in, R.anim.anim_left_out);
            }
        });
        viewPager = findViewById(R.id.pager);
        navigation = findViewById(R.id.navigation);
        // A null tint keeps the drawables' own colors, which the active and normal icon pairs rely
        // on.
        navigation.setItemIconTintList(null);
        // Icons are set here for tab 0 because ViewPager fires no onPageSelected when page 0 is
        // already current. Other start tabs get their icons from the listener.
        menu = navigation.getMenu();
        // default tab active
        menu.findItem(R.id.theme_menu).setIcon(R.drawable.theme_active);
        menu.findItem(R.id.lock_screen_menu).setIcon(R.drawable.lock_normal);
        menu.findItem(R.id.app_menu).setIcon(R.drawable.apps_normal);
        menu.findItem(R.id.games_menu).setIcon(R.drawable.games_normal);

        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        // Added before setupViewPager so that a non-zero start tab reaches onPageSelected.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                // On the first change nothing is recorded yet, so item 0, which is checked by
                // default, is unchecked instead.
                if (prevMenuItem != null) {
                    prevMenuItem.setChecked(false);
                } else {
                    navigation.getMenu().getItem(0).setChecked(false);
                }
                Log.d("page", "onPageSelected: " + position);
                // getItem picks by menu position, so the menu must list its items in pager order.
                navigation.getMenu().getItem(position).setChecked(true);
                prevMenuItem = navigation.getMenu().getItem(position);

                // Each case sets all four icons, so no tab keeps an active drawable from an
                // earlier page.
                switch (position) {
                    case 0:
                        menu.findItem(R.id.theme_menu).setIcon(R.drawable.theme_active);
                        menu.findItem(R.id.app_menu).setIcon(R.drawable.apps_normal);
                        menu.findItem(R.id.lock_screen_menu).setIcon(R.drawable.lock_normal);
                        menu.findItem(R.id.games_menu).setIcon(R.drawable.games_normal);
                        break;
                    case 1:
                        menu.findItem(R.id.lock_screen_menu).setIcon(R.drawable.lock_active);
                        menu.findItem(R.id.app_menu).setIcon(R.drawable.apps_normal);
                        menu.findItem(R.id.theme_menu).setIcon(R.drawable.theme_normal);
                        menu.findItem(R.id.games_menu).setIcon(R.drawable.games_normal);
                        break;
                    case 2:
                        menu.findItem(R.id.app_menu).setIcon(R.drawable.apps_active);
                        menu.findItem(R.id.theme_menu).setIcon(R.drawable.theme_normal);
                        menu.findItem(R.id.lock_screen_menu).setIcon(R.drawable.lock_normal);
                        menu.findItem(R.id.games_menu).setIcon(R.drawable.games_normal);
                        break;
                    case 3:
                        menu.findItem(R.id.theme_menu).setIcon(R.drawable.theme_normal);
                        menu.findItem(R.id.app_menu).setIcon(R.drawable.apps_normal);
                        menu.findItem(R.id.lock_screen_menu).setIcon(R.drawable.lock_normal);
                        menu.findItem(R.id.games_menu).setIcon(R.drawable.games_active);
                        break;
                }

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

        });


        // Being offline only shows a toast; the tabs are still set up.
        if (!LauncherUtils.isOnline(this, false)) {
            Toast.makeText(this, "Internet is unavailable", Toast.LENGTH_LONG).show();
        }
        setupViewPager(viewPager, tabPos);

    }

    private void setupViewPager(ViewPager viewPager, int curItem) {
        // Tabs are added in pager order 0 to 3. All share the "appMarket2" url and differ only in
        // "screen".
        ThemesPagerAdapter adapter = new ThemesPagerAdapter(getSupportFragmentManager());
        Fragment tab1 = new MarketFragment();
        Bundle bundle1 = new Bundle();
        bundle1.putString("url", "appMarket2");
        bundle1.putString("screen", "themeMarket");
        tab1.setArguments(bundle1);
        adapter.addFragment(tab1);
        Fragment tab2 = new MarketFragment();
        Bundle bundle2 = new Bundle();
        bundle2.putString("url", "appMarket2");
        bundle2.putString("screen", "lockMarket");
        tab2.setArguments(bundle2);
        adapter.addFragment(tab2);
        Fragment tab3 = new MarketFragment();
        Bundle bundle3 = new Bundle();
        bundle3.putString("url", "appMarket2");
        bundle3.putString("screen", "appsMarket");
        tab3.setArguments(bundle3);
        adapter.addFragment(tab3);
        Fragment tab4 = new MarketFragment();
        Bundle bundle4 = new Bundle();
        bundle4.putString("url", "appMarket2");
        bundle4.putString("screen", "gamesMarket");
        tab4.setArguments(bundle4);
        adapter.addFragment(tab4);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(curItem);
    }
}
