/*
 * Full-screen variant of the URL pager; it changes only the page view and leaves loading, tap
 * handling and the page lifecycle to ImageViewPagerAdapter.
 */
package com.belnonex.gameguider.adapter;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;

import java.util.List;

/** Full-screen image pages: each whole image fitted and centred on black. */
public class IMGViewPagerAdapter extends ImageViewPagerAdapter {

    public IMGViewPagerAdapter(Context context, List<String> urls) {
        super(context, urls);
    }

    @Override
    protected ImageView createImageView(Context context) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setBackgroundColor(Color.BLACK);
        return imageView;
    }
}
