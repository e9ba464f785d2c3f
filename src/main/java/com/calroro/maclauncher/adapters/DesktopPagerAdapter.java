/*
 * Supplies ViewPager pages, each inflated from desktop_viewpager_item, and records each page's
 * DesktopView in views, keyed by position. The page count is read from the host MainActivity's
 * viewPagerCount, so the context must be a MainActivity. While isFirstTimeLaunched is true, the
 * first page instantiated is handed to MainActivity.desktopView and the flag is then cleared, so
 * this happens once.
 */
package com.calroro.maclauncher.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.brightappsdevelopers.macoslauncherpro.R;
import com.calroro.maclauncher.activity.MainActivity;

import desktop.CustomViews.DesktopView;

import java.util.HashMap;

public class DesktopPagerAdapter extends PagerAdapter {
    private final Context context;
    public HashMap<Integer, DesktopView> views = new HashMap<>();
    private final LayoutInflater inflater;
    public boolean isFirstTimeLaunched;

    public DesktopPagerAdapter(Context context, boolean isFirstTimeLaunched) {
        this.context = context;
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.isFirstTimeLaunched = isFirstTimeLaunched;
    }

    @Override
    public int getCount() {
        // This is read on every call, so after viewPagerCount changes the pager only picks up the
        // new count once notifyDataSetChanged is called.
        return ((MainActivity) context).viewPagerCount;
    }

    @Override
    public boolean isViewFromObject(View view, @NonNull Object object) {
        return view == (DesktopView) object;
    }


    @NonNull
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = inflater.inflate(R.layout.desktop_viewpager_item, container, false);
        DesktopView desktopView = view.findViewById(R.id.desktopView);
        // A page instantiated again for the same position replaces the earlier map entry.
        views.put(position, desktopView);

        if (isFirstTimeLaunched) {
            ((MainActivity) context).desktopView = views.get(position);
            isFirstTimeLaunched = false;
        }
        ((ViewPager) container).addView(view);
        return view;
    }


    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        ((ViewPager) container).removeView((DesktopView) object);
    }

}
