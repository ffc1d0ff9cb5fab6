/*
 * Builds the person centre through the ViewInit steps: a ViewPager of two child fragments under a
 * pair of text tabs, and a header filled from SharedPreferences and the application's UserInfo.
 * Tabs and pager stay in step both ways, since a tab tap sets the page and every page change
 * restyles the tabs. The header is repainted on each onResume. While the fragment is resumed, a
 * change to either of two preference keys also repaints it, because the listener is registered in
 * onResume and removed in onPause.
 */
package com.belnonex.gameguider.fragment;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnonex.gameguider.MainApplication;
import com.belnonex.gameguider.activity.MainActivity;
import com.belnonex.gameguider.adapter.FragmentViewPagerAdapter;
import com.belnonex.gameguider.helpers.PicPattern;
import com.belnonex.gameguider.helpers.PreferenceHelper;
import com.belnonex.gameguider.model.UserInfo;
import com.belnonex.gameguider.net.ImageViewLoader;
import com.belnonex.gameguider.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import mhxy.com.kkp.gl.R;

/**
 * Person centre: the signed-in user's avatar, nick and bean count above two tabbed pages, the
 * gold bean log and the collections.
 */
public class PersonCenterFragment extends BaseFragment {

	/**
	 * Full-opacity ARGB text colours for the selected tab and the others, applied by selectTab.
	 */
	private static final int TAB_SELECT_COLOR = 0xffcc4d4d;
	private static final int TAB_NOMAL_COLOR = 0xff999999;

	private View statubar;
	private ImageView navigationDrawImageView;
	private CircleImageView userlogo;
	private TextView nickTextView;
	private TextView goldBeanCountTextView;
	/**
	 * Tab i belongs to pager page i; fillView and selectTab rely on this order matching the
	 * fragments list.
	 */
	private TextView[] tabs;
	private ViewPager viewPager;

	private ImageViewLoader imageViewLoader;
	private FragmentViewPagerAdapter pagerAdapter;

	/**
	 * Repaints the header when the user data or the bean count changes while the page is shown.
	 * It only reads the "refreshUserInfo" flag's change and never resets it, so MainActivity's own
	 * listener still sees the flag.
	 */
	private SharedPreferences.OnSharedPreferenceChangeListener prefListener =
			new SharedPreferences.OnSharedPreferenceChangeListener() {
				@Override
				public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
					// Other keys are ignored, so unrelated preference writes cause no repaint.
					if ("refreshUserInfo".equals(key) || "loginBeancount".equals(key)) {
						showUserInfo();
					}
				}
			};

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_personcenter, container, false);
	}

	@Override
	public void initViewFromXML() {
		statubar = getView().findViewById(R.id.statubar);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			//如果SDK大于等于19，需要加上一个透明栏的高度
			statubar.setVisibility(View.VISIBLE);
		}
		navigationDrawImageView = (ImageView) getView().findViewById(R.id.navigation_draw);
		userlogo = (CircleImageView) getView().findViewById(R.id.image_fragment_personcenter_userlogo);
		nickTextView = (TextView) getView().findViewById(R.id.text_fragment_personcenter_nick);
		goldBeanCountTextView = (TextView) getView().findViewById(R.id.text_fragment_personcenter_beancount);
		tabs = new TextView[] {
				(TextView) getView().findViewById(R.id.text_fragment_personcenter_tab_goldbean),
				(TextView) getView().findViewById(R.id.text_fragment_personcenter_tab_collect) };
		viewPager = (ViewPager) getView().findViewById(R.id.viewpager_fragment_personcenter);
	}

	@Override
	public void initData() {
		imageViewLoader = ImageViewLoader.getinstance(mActivity);
		List<Fragment> fragments = new ArrayList<Fragment>();
		fragments.add(new GoldBeanListFragment());
		fragments.add(new CollectedListFragment());
		List<String> titles = new ArrayList<String>();
		titles.add("金豆记录");
		titles.add("我的收藏");
		// The pages live inside this fragment, so they belong to its child fragment manager.
		pagerAdapter = new FragmentViewPagerAdapter(getChildFragmentManager(), fragments, titles);
	}

	@Override
	public void fillView() {
		for (int i = 0; i < tabs.length; i++) {
			// Titles come from the adapter, so the tab text and the page titles share one source.
			tabs[i].setText(pagerAdapter.getPageTitle(i));
		}
		viewPager.setAdapter(pagerAdapter);
		// Highlights whichever page the pager starts on, without waiting for a page change.
		selectTab(viewPager.getCurrentItem());
	}

	@Override
	public void initListener() {
		navigationDrawImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainActivity) mActivity).openPane();
			}
		});
		for (int i = 0; i < tabs.length; i++) {
			// Copied into a final local so that each listener keeps its own index.
			final int position = i;
			tabs[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A real page change restyles the tabs through onPageSelected; tapping the
					// current tab changes nothing, and it is already styled.
					viewPager.setCurrentItem(position);
				}
			});
		}
		// Covers both tab taps and swipes.
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Repainted on every return, since the detail screens change the bean count.
		showUserInfo();
		// Registered only while resumed and removed in onPause, so no repaint reaches a paused
		// screen; the showUserInfo call above covers changes made while away.
		PreferenceHelper.registerOnPrefChangeListener(prefListener);
	}

	@Override
	public void onPause() {
		super.onPause();
		PreferenceHelper.unregisterOnPrefChangeListener(prefListener);
	}

	private void showUserInfo() {
		// Guards against a call with no view, for example a preference change arriving outside the
		// view's lifetime.
		if (getView() == null) {
			return;
		}
		// Shows 0 when the key was never written; the int is turned into text because setText(int)
		// would look it up as a resource id.
		goldBeanCountTextView.setText(PreferenceHelper.getInt("loginBeancount", 0) + "");
		UserInfo userInfo = ((MainApplication) mActivity.getApplicationContext()).getUserInfo();
		// With no signed-in user only the bean count is updated, and the nick and avatar keep what
		// they last showed.
		if (userInfo != null) {
			nickTextView.setText(userInfo.getNick());
			imageViewLoader.loadImageFromUrl(userlogo, PicPattern.displayUrl(userInfo.getPicsrc(), PicPattern.UserLogo));
		}
	}

	private void selectTab(int position) {
		for (int i = 0; i < tabs.length; i++) {
			// Both the selected state and the colour are set on every tab, so exactly one tab is
			// highlighted at a time.
			tabs[i].setSelected(i == position);
			tabs[i].setTextColor(i == position ? TAB_SELECT_COLOR : TAB_NOMAL_COLOR);
		}
	}
}
