/*
 * Pager pages built from a list of image URLs. instantiateItem makes a view with createImageView,
 * hands it and its URL to the shared image loader, and adds it to the pager; destroyItem removes
 * it. Subclasses change only how a page's view is set up.
 */
package com.belnonex.gameguider.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belnonex.gameguider.net.ImageViewLoader;

import java.util.List;

/**
 * One ImageView page per URL in the caller's list, which the adapter keeps: after the caller
 * changes the list, notifyDataSetChanged rebuilds every page (getItemPosition is POSITION_NONE).
 * A tap on a page goes to the onViewPagerClickListener with the page position.
 */
public class ImageViewPagerAdapter extends PagerAdapter {
    private final Context context;
    private final List<String> urls;
    private onViewPagerClickListener listener;

    public interface onViewPagerClickListener {
        void onClick(View v, int position);
    }

    public ImageViewPagerAdapter(Context context, List<String> urls) {
        this.context = context;
        this.urls = urls;
    }

    public void setonViewPagerItemClick(onViewPagerClickListener listener) {
        this.listener = listener;
    }

    /** A page's view before its image is loaded; the banner crops to fill. */
    protected ImageView createImageView(Context context) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }

    @Override
    public int getCount() {
        return urls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The object returned by instantiateItem is the page view itself, so an identity test is
        // enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        ImageView imageView = createImageView(context);
        // Setting the image is left entirely to the shared loader; this adapter never handles the
        // bitmap.
        ImageViewLoader.getinstance(context).loadImageFromUrl(imageView, urls.get(position));
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position is fixed when the page is made; pages rebuilt after a data
                    // change get their new positions.
                    listener.onClick(v, position);
                }
            }
        });
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Every data change therefore makes the loader request each page's image again.
        return POSITION_NONE;
    }
}
