/*
 * Pages through apps two at a time, each page a RecommendGameListFragment given both apps and
 * their list positions. The adapter is passed to each fragment as its click listener and opens
 * GoodGameInfoActivity with the clicked position and type 1. POSITION_NONE makes every notify
 * rebuild all pages.
 */
package com.belnonex.gameguider.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.belnonex.gameguider.activity.GoodGameInfoActivity;
import com.belnonex.gameguider.fragment.RecommendGameListFragment;
import com.belnonex.gameguider.model.AppInfo;

import java.util.ArrayList;

public class RecommendGameListAdapter extends FragmentStatePagerAdapter implements RecommendGameListFragment.OnItemClickListener {
    private ArrayList<AppInfo> list = new ArrayList<>();
    private Context context;

    public RecommendGameListAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        int leftPosition = position * 2;
        int rightPosition = leftPosition + 1;
        // With an odd number of apps the last page has no right app, and the fragment gets null
        // for it.
        AppInfo rightAppInfo = null;
        if (rightPosition < list.size())
            rightAppInfo = list.get(rightPosition);
        return RecommendGameListFragment.newInstance(leftPosition, list.get(leftPosition), rightPosition, rightAppInfo, this);
    }

    @Override
    public int getCount() {
        int size = list.size();
        // Rounds up so a lone last app still gets a page; 5 apps give ceil(2.5) = 3 pages, and
        // page 2 holds position 4 with position 5 out of range.
        return (int) Math.ceil(size / 2f);
    }

    public void addData(ArrayList<AppInfo> list) {
        this.list.addAll(list);
    }

    public void clearData() {
        this.list.clear();
    }

    @Override
    public void onItemClick(int position) {
        Intent intent = new Intent(context, GoodGameInfoActivity.class);
        // This is the app's index in the whole list, as the fragment received leftPosition or
        // rightPosition.
        intent.putExtra("position", position);
        intent.putExtra("type", 1);
        context.startActivity(intent);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
