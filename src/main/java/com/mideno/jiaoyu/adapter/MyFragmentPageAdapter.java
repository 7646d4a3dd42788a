package com.mideno.jiaoyu.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * Pages of fragments from a list that the caller fills and changes; after notifyDataSetChanged
 * every page is built again from the list.
 */
public class MyFragmentPageAdapter extends FragmentStatePagerAdapter {
    private final List<Fragment> list;

    public MyFragmentPageAdapter(FragmentManager fm, List<Fragment> list) {
        super(fm);
        // The caller's list is kept as is, not copied, so its changes appear after
        // notifyDataSetChanged.
        this.list = list;
    }

    @Override
    public Fragment getItem(int position) {
        return list.get(position);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged, so
        // fragments replaced in the list are shown.
        return POSITION_NONE;
    }
}
