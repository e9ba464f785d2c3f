/*
 * Pages are whatever fragments the caller adds, in the order added. Fragments should be added
 * before the adapter is set on a pager, because adding one later needs notifyDataSetChanged.
 */
package com.calroro.maclauncher.adapters.theme;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the market screen, in the order they were added. Only the current page is resumed.
 */
public class ThemesPagerAdapter extends FragmentPagerAdapter {
    /**
     * Position i is the i-th added fragment, and the size of this list is the page count.
     */
    private final List<Fragment> fragments = new ArrayList<>();

    public ThemesPagerAdapter(FragmentManager fm) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    public void addFragment(Fragment fragment) {
        fragments.add(fragment);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Returns the same stored instance each time instead of building a new one.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
