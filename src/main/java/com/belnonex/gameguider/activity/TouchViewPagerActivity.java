/*
 * Full-screen image pager. The intent's "imageUrlList" and starting "index" feed an
 * IMGViewPagerAdapter, and the title shows the current position as "n/total". initData installs
 * the adapter on the pager, and initListener registers a click listener on that adapter, so
 * initData has to run first.
 */
package com.belnonex.gameguider.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnonex.gameguider.activity.base.BaseActivity;
import com.belnonex.gameguider.adapter.IMGViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import mhxy.com.kkp.gl.R;

@SuppressLint("ResourceAsColor")
public class TouchViewPagerActivity extends BaseActivity {
	private ViewPager viewPager;
	private List<String> imageUrlList = new ArrayList<String>();
	private Bundle bundle;
	private int index;
	private IMGViewPagerAdapter adapter;
	private TextView titleTextView;
	private ImageView backImageView;

	@Override
	public void initViewFromXML() {
		setSwipeBackEnable(false);
		setTitelBar(R.layout.titlebar_touchviewpager);
		setFrontStatuColor(R.color.text_color_one);
		setContent(R.layout.activity_touchviewpager);
		viewPager = (ViewPager) findViewById(R.id.viewpager_activity_touchviewpager);
		titleTextView = (TextView) findViewById(R.id.text_title);
		backImageView = (ImageView) findViewById(R.id.image_back);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void initData() {
		bundle = getIntent().getExtras();
		imageUrlList = (List<String>) bundle.getSerializable("imageUrlList");
		// Without an "index" extra the pager opens on the first image.
		index = bundle.getInt("index", 0);
		adapter = new IMGViewPagerAdapter(TouchViewPagerActivity.this,
				imageUrlList);
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(index);
		// The counter is 1-based: index 2 with five URLs shows "3/5".
		titleTextView.setText((index + 1) + "/" + imageUrlList.size());
	}

	@Override
	public void fillView() {

	}

	@Override
	public void initListener() {
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Same 1-based counter as in initData, updated when a swipe settles on a new page.
				titleTextView.setText((position + 1) + "/"
						+ imageUrlList.size());

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		adapter.setonViewPagerItemClick(new IMGViewPagerAdapter.onViewPagerClickListener() {

			@Override
			public void onClick(View v, int position) {

			}
		});

		backImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}
