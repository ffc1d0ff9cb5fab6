/*
 * Pages through apps, one GoodGameInfoFragment per AppInfo, over its own copy of the given list.
 * getItemPosition returns POSITION_NONE for every page, so each notifyDataSetChanged drops and
 * rebuilds the pages and appended apps show up.
 */
package com.belnonex.gameguider.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.belnonex.gameguider.fragment.GoodGameInfoFragment;
import com.belnonex.gameguider.model.AppInfo;

import java.util.ArrayList;

public class GoodGameInfoAdapter extends FragmentStatePagerAdapter {
    private ArrayList<AppInfo> list = new ArrayList<>();

    public GoodGameInfoAdapter(FragmentManager fm, ArrayList<AppInfo> list) {
        super(fm);
        // Copies the entries, so later changes to the caller's list don't reach the pager; only
        // addData grows it.
        this.list.addAll(list);
    }

    @Override
    public Fragment getItem(int position) {
        return GoodGameInfoFragment.newInstance(list.get(position));
    }

    @Override
    public int getCount() {
        return list.size();
    }

    public void addData(ArrayList<AppInfo> list) {
        this.list.addAll(list);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
