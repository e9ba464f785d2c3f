/*
 * Supplies ChooseActionActivity's three tabs: app list, shortcuts and functions. getItem builds a
 * new fragment for each position the pager asks for, and the length of TITLES fixes the tab count.
 * Every position past 1 returns ThemesFragment.
 */
package com.calroro.maclauncher.adapters.gesture;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.calroro.maclauncher.fragment.AppListFragment;
import com.calroro.maclauncher.fragment.AppsFragment;
import com.calroro.maclauncher.fragment.ThemesFragment;

/**
 * The tabs of ChooseActionActivity: open an app, open an app shortcut, or run a function.
 */
public class GesturePagerAdapter extends FragmentPagerAdapter {

    private static final String[] TITLES = {"Apps", "Shortcuts", "Functions"};

    public GesturePagerAdapter(FragmentManager fm) {
        // Only the visible tab is moved to the resumed state; the others stay started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                // FragmentPagerAdapter calls getItem only when it has no fragment for that
                // position yet, so a new instance here is expected.
                return new AppListFragment();
            case 1:
                return new AppsFragment();
            default:
                return new ThemesFragment();
        }
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TITLES[position];
    }
}
