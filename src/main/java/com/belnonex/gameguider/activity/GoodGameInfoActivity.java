/*
 * Pages through game details in a ViewPager with a RhythmLayout strip kept in step. Moving the
 * strip sets the pager's page, and once a pager swipe settles the strip scrolls to the pager's
 * item. Intent extras pick the start position and the list: type 1 shows the recommended apps, and
 * type 2 shows the full app list and loads more from the server. For type 2, selecting the page
 * third from the end requests the next page through DataProvider. handleActionSuccess appends the
 * results to the AppInfoManager cache, the pager and the strip. handleActionFinish clears the
 * isRunning flag that blocks overlapping requests.
 */
package com.belnonex.gameguider.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnonex.gameguider.MainApplication;
import com.belnonex.gameguider.activity.base.BaseActivity;
import com.belnonex.gameguider.adapter.GoodGameInfoAdapter;
import com.belnonex.gameguider.adapter.RhythmAdapter;
import com.belnonex.gameguider.common.AppInfoManager;
import com.belnonex.gameguider.helpers.CommonFuncationHelper;
import com.belnonex.gameguider.model.AppInfo;
import com.belnonex.gameguider.model.GameList;
import com.belnonex.gameguider.provider.DataProvider;
import com.belnonex.gameguider.view.MyToast;
import com.belnonex.gameguider.view.RhythmLayout;

import java.util.ArrayList;

import mhxy.com.kkp.gl.R;

@SuppressLint("ResourceAsColor")
public class GoodGameInfoActivity extends BaseActivity {

	private GoodGameInfoAdapter vierPagerAdapter;
	private ViewPager viewPager;
	private ImageView backImageView;
	private DataProvider provider;
	private final PageListener pageListener = new PageListener();
	private int currentPosition = 0;
	/**
	 * Next server page number to request for type 2. It is advanced only after a non-empty result.
	 */
	private int page;
	private TextView titleTextView;
	private RhythmLayout rhythmLayout;
	private RhythmAdapter rhythmAdapter;
	private final RhythmChangeListener rhythmChangeListener = new RhythmChangeListener();

	private int type;
	/**
	 * True while a getGoodGames request is outstanding, so onPageSelected starts no second one.
	 */
	private boolean isRunning;

	@Override
	public void initViewFromXML() {
		setContent(R.layout.activity_goodgame);
		setTitelBar(R.layout.titlebar_goodgame);
		setFrontStatuColor(R.color.primary_color);
		backImageView = (ImageView) findViewById(R.id.image_back);
		titleTextView = (TextView) findViewById(R.id.goodgame_title_tv);
		viewPager = (ViewPager) findViewById(R.id.goodgame_pager);
		viewPager.setOnPageChangeListener(pageListener);
		rhythmLayout = (RhythmLayout) findViewById(R.id.box_rhythm);
	}

	@Override
	public void initData() {
		// For a type other than 1 or 2, this stays null and is passed to both adapters as is.
		ArrayList<AppInfo> appList = null;
		Intent intent = this.getIntent();
		currentPosition = intent.getIntExtra("position", 0);
		type = intent.getIntExtra("type", 0);
		if (1 == type) {
			titleTextView.setText("猜你喜欢");
			appList = AppInfoManager.getInstance().getRecommendAppList();
		} else if (2 == type) {
			titleTextView.setText("精品游戏");
			appList = AppInfoManager.getInstance().getAppList();
			int size = appList.size();
			provider = new DataProvider(this, this);
			// Derived from the cached list size: 25 games gives ceil(2.5) = 3, plus 1 = 4, and 20
			// games gives 2 + 1 = 3.
			page = (int) Math.ceil((size / 10.0F)) + 1;
		}
		vierPagerAdapter = new GoodGameInfoAdapter(getSupportFragmentManager(), appList);
		viewPager.setAdapter(vierPagerAdapter);
		viewPager.setCurrentItem(currentPosition);

		rhythmAdapter = new RhythmAdapter(this, appList);
		rhythmLayout.setAdapter(rhythmAdapter);
		rhythmLayout.setOnRhythmChangeListener(rhythmChangeListener);
		// Both the pager and the strip open at the position passed in the intent.
		rhythmLayout.scrollToPosition(currentPosition);
	}

	@Override
	public void fillView() {
	}

	@Override
	public void initListener() {
		backImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				GoodGameInfoActivity.this.finish();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Redraws the pages when the screen comes back to the front.
		if (null != vierPagerAdapter && vierPagerAdapter.getCount() > 0) {
			vierPagerAdapter.notifyDataSetChanged();
		}
		// The count lives on the application object. It is reset to 0 after the toast, so the same
		// reward is announced only once.
		int num = ((MainApplication) this.getApplication()).num;
		if (num > 0) {
			new MyToast(this, "签到获得金豆" + num, CommonFuncationHelper.dip2px(this, 56f), 1500).show();
			((MainApplication) this.getApplication()).num = 0;
		}
	}

	@Override
	public void handleActionSuccess(String actionName, Object object) {
		super.handleActionSuccess(actionName, object);
		if (actionName.equals("getGoodGames")) {
			GameList gameList = (GameList) object;
			// An empty result leaves page unchanged, so the next trigger asks for the same page
			// again.
			if (!gameList.getGames().isEmpty()) {
				page++;
				// 将得到的数据更新本地 AppInfo 缓存
				AppInfoManager appManager = AppInfoManager.getInstance();
				appManager.addAppInfoList(gameList.getGames());
				vierPagerAdapter.addData(gameList.getGames());
				vierPagerAdapter.notifyDataSetChanged();
				rhythmAdapter.addData(gameList.getGames());
				// The strip adds views for the items its adapter has just received.
				rhythmLayout.addItemView();

			}
		}
	}

	@Override
	public void handleActionFinish(String actionName, Object object) {
		super.handleActionFinish(actionName, object);
		// Clearing the flag here lets onPageSelected start another request once this one ends.
		isRunning = false;
	}

	private class RhythmChangeListener implements RhythmLayout.OnRhythmChangeListener {

		// 节奏列表左右切换的回调
		@Override
		public void onPageScrolled(int position) {
			// A strip move drives the pager; the pager's idle callback then scrolls the strip to
			// match.
			viewPager.setCurrentItem(position);
		}
	}

	private class PageListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// Tracks the leftmost visible page during a swipe. Within this class it is otherwise
			// set only from the intent in initData.
			currentPosition = position;
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			// State 0 is idle. The strip only moves once the swipe settles, not on every scroll
			// frame. The pager's own item is used: a page load during the swipe ends it before
			// the last scroll frame is reported.
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				rhythmLayout.scrollToPosition(viewPager.getCurrentItem());
			}
		}

		@Override
		public void onPageSelected(int position) {
			// With 30 pages, index is 27, so selecting page 27 triggers the fetch. The test is
			// exact equality, so jumping past that page sends no request.
			int index = vierPagerAdapter.getCount() - 3;
			// provider is created only for type 2, and isRunning stops a second request while one
			// is pending.
			if (2 == type && null != provider && !isRunning) {
				if (index == position) {
					// 获取更多的数据
					provider.getGoodGames(page);
					isRunning = true;
				}
			}
		}

	}
}
