/*
 * Serves ViewPager pages from a list of fragments, taking each tab title from a second list at the
 * same index.
 */
package com.belnonex.gameguider.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class FragmentViewPagerAdapter extends FragmentPagerAdapter {

    /**
     * These empty defaults leave the page count at 0 when the one-argument constructor is used.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();
    private List<String> tabStrings = new ArrayList<String>();

    public FragmentViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public FragmentViewPagerAdapter(FragmentManager fm, List<Fragment> fragments, List<String> tabStrings) {
        super(fm);
        this.fragments = fragments;
        this.tabStrings = tabStrings;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Every fragment position needs a title; a title list shorter than the fragment list
        // throws IndexOutOfBoundsException here.
        return tabStrings.get(position);
    }
}
