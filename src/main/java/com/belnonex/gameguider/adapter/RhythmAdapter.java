/*
 * Builds a row of app icons whose sizes come from the item width set through setItemWidth and from
 * dimension resources. No view is recycled; each call inflates a new item and sizes the item, its
 * inner frame and its icon in turn. Every item starts shifted down by its own width. Item ids are
 * app gids rather than positions.
 */
package com.belnonex.gameguider.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belnonex.gameguider.model.AppInfo;
import com.belnonex.gameguider.net.ImageViewLoader;

import java.util.ArrayList;

import mhxy.com.kkp.gl.R;

public class RhythmAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<AppInfo> appList;
    private float itemWidth;
    private LayoutInflater mInflater;
    private ImageViewLoader imageViewLoader;

    public RhythmAdapter(Context context, ArrayList<AppInfo> appList) {
        this.mContext = context;
        this.appList = new ArrayList<>();
        this.appList.addAll(appList);
        // With a null context the inflater and loader stay null, so getView needs an adapter built
        // with a real context.
        if (context != null) {
            mInflater = LayoutInflater.from(context);
            imageViewLoader = new ImageViewLoader(context);
        }
    }

    @Override
    public int getCount() {
        return appList.size();
    }

    @Override
    public Object getItem(int position) {
        return appList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids come from the app's gid, so two entries with the same gid share an id.
        return appList.get(position).getGid();
    }

    public void addData(ArrayList<AppInfo> list) {
        this.appList.addAll(list);
    }

    /**
     * Must be set before views are built; the default 0 gives items no width.
     */
    public void setItemWidth(float itemWidth) {
        this.itemWidth = itemWidth;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppInfo appInfo = appList.get(position);
        RelativeLayout relativeLayout = (RelativeLayout) mInflater.inflate(R.layout.adapter_rhythm_icon, null);
        // The view id is the row position, so callers can find an item by its position.
        relativeLayout.setId(position);
        relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams((int) itemWidth, mContext.getResources().getDimensionPixelSize(R.dimen.rhythm_item_height)));
        // Shifts each item down by a distance equal to its width.
        relativeLayout.setTranslationY(itemWidth);
        RelativeLayout childRelativeLayout = (RelativeLayout) relativeLayout.getChildAt(0);
        // The inner frame loses the margin on both sides; with itemWidth 200 and margin 10 it is
        // 180 px wide, and the icon below, losing the margin twice again, is 160 px square.
        int relativeLayoutWidth = (int) itemWidth - mContext.getResources().getDimensionPixelSize(R.dimen.rhythm_icon_margin) * 2;
        childRelativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(relativeLayoutWidth, mContext.getResources().getDimensionPixelSize
                (R.dimen.rhythm_item_height) - mContext.getResources().getDimensionPixelSize(R.dimen.rhythm_icon_margin) * 2));

        ImageView imageIcon = (ImageView) relativeLayout.findViewById(R.id.image_icon);
        int iconSize = relativeLayoutWidth - mContext.getResources().getDimensionPixelSize(R.dimen.rhythm_icon_margin) * 2;
        ViewGroup.LayoutParams iconParams = imageIcon.getLayoutParams();
        iconParams.width = iconSize;
        iconParams.height = iconSize;
        imageIcon.setLayoutParams(iconParams);
        imageViewLoader.loadImageFromUrl(imageIcon, appInfo.getLogopic().getIconSmallUrl());

        return relativeLayout;
    }
}
