/*
 * Builds the home screen: an article list whose header holds a looping picture banner, shortcut
 * tiles with unread counts, a rotating notice line and a sign-in button. Home data is loaded
 * through DataProvider, either from a file cache less than two hours old or over the network.
 * Results come back through handleActionSuccess, handleActionFinish and handleActionError, matched
 * by action name. setUpView then rebuilds the shared state (list, advs, bannerPics, noticeList,
 * pageid) and refreshes each adapter. It needs the adapter, notice views and animations that
 * fillView creates, so fillView must run before any home data is applied.
 */
package com.belnonex.gameguider.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.belnonex.gameguider.Constants;
import com.belnonex.gameguider.MainApplication;
import com.belnonex.gameguider.activity.ADDetailActivity;
import com.belnonex.gameguider.activity.ContextDetailNativeActivity;
import com.belnonex.gameguider.activity.MainActivity;
import com.belnonex.gameguider.activity.PushGameActivity;
import com.belnonex.gameguider.activity.SearchActivity;
import com.belnonex.gameguider.activity.base.BaseActivity;
import com.belnonex.gameguider.adapter.HomeFragmentListAdapter;
import com.belnonex.gameguider.adapter.ImageViewPagerAdapter;
import com.belnonex.gameguider.common.MyGsonBuilder;
import com.belnonex.gameguider.helpers.BussinessHelper;
import com.belnonex.gameguider.helpers.FileHelper;
import com.belnonex.gameguider.helpers.PreferenceHelper;
import com.belnonex.gameguider.model.Adv;
import com.belnonex.gameguider.model.Article;
import com.belnonex.gameguider.model.ArticleList;
import com.belnonex.gameguider.model.HomeInfo;
import com.belnonex.gameguider.net.ImageViewLoader;
import com.belnonex.gameguider.provider.DataProvider;
import com.belnonex.gameguider.view.AutoScrollViewPager;
import com.belnonex.gameguider.view.LoadMoreListView;
import com.belnonex.gameguider.view.MarqueeTextView;
import com.belnonex.gameguider.view.MyToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import mhxy.com.kkp.gl.R;

public class HomeFragment extends BaseFragment {

	private DataProvider provider;
	private LoadMoreListView listView;
	private LinearLayout eventLayout;
	private LinearLayout guideLayout;
	private LinearLayout freshmanLayout;
	private SwipeRefreshLayout swipeRefreshLayout;
	private ImageViewLoader imageViewLoader;
	/** header的部分 **/
	private View headView;
	private TextView eventTextView;
	private TextView guiderTextView;
	private TextView freshmanTextView;
	private LinearLayout noticeLayout;

	private AutoScrollViewPager viewPager;
	private RelativeLayout banneRelativeLayout;
	private TextView bannerTextView;
	private LinearLayout dotLayout;
	private View noticeView;
	private ImageView noticeClearImg;
	private MarqueeTextView noticeTextView;

	private ImageView navigationDrawImageView;
	private ImageView searchImageView;
	private ImageView signImageView;
	private ImageView mainBackImageView;

	private HomeInfo homeInfo;
	/**
	 * Rows shown by the list adapter; setUpView replaces them with the home content and each
	 * load-more page is appended.
	 */
	private List<Article> list = new ArrayList<Article>();
	private HomeFragmentListAdapter adapter;
	/**
	 * Banner picture URLs, one per advs entry, plus a wrap-around copy at each end once there are
	 * two or more.
	 */
	private List<String> bannerPics = new ArrayList<String>();
	/**
	 * Banner entries in display order: hot articles first, then the server's advs; banner page p
	 * maps to index p - 1.
	 */
	private List<Adv> advs = new ArrayList<Adv>();
	private ImageViewPagerAdapter imageViewPagerAdapter;
	private View statubar;
	private int width;
	private Animation showAnimation;
	private Animation enterAnimation;
	private Animation exitAnimation;
	private LinearLayout linear_bar;
	/**
	 * Next article page to request on load-more; setUpView resets it to 2, so the first load-more
	 * asks for page 2.
	 */
	private int pageid = 2;

	/**
	 * Articles cycled through the notice line by fillNotice.
	 */
	private List<Article> noticeList = new ArrayList<Article>();
	public static final int INITDATA_EVENT = 1001;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_home, container, false);
	}

	@Override
	public void initViewFromXML() {
		// Placeholder for the status bar area, shown only on KitKat and later.
		statubar = getView().findViewById(R.id.statubar);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			statubar.setVisibility(View.VISIBLE);
		}

		linear_bar = (LinearLayout) getView().findViewById(R.id.linear_bar);
		// Looked up in the host activity, not this fragment's view, so the background picture
		// lands on the activity's own view.
		mainBackImageView = (ImageView) mActivity.findViewById(R.id.image_topback);
		// Inflated with no parent and attached as a list header, so it scrolls with the rows.
		headView = LayoutInflater.from(mActivity).inflate(R.layout.headview_fragment_home, null);
		navigationDrawImageView = (ImageView) getView().findViewById(R.id.navigation_draw);
		searchImageView = (ImageView) getView().findViewById(R.id.titlebar_search);
		signImageView = (ImageView) getView().findViewById(R.id.titlebar_sign);
		listView = (LoadMoreListView) getView().findViewById(R.id.listview_fragment_home);
		eventTextView = (TextView) headView.findViewById(R.id.text_header_home_event);
		guiderTextView = (TextView) headView.findViewById(R.id.text_header_home_guide);
		freshmanTextView = (TextView) headView.findViewById(R.id.text_header_home_freshman);
		listView.addHeaderView(headView);
		eventLayout = (LinearLayout) getView().findViewById(R.id.linear_fragment_home_event);
		guideLayout = (LinearLayout) getView().findViewById(R.id.linear_fragment_home_guide);
		noticeLayout = (LinearLayout) headView.findViewById(R.id.linear_fragment_home_notice);
		freshmanLayout = (LinearLayout) getView().findViewById(R.id.linear_fragment_home_freshman);
		swipeRefreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipeRefreshlayout_fragment_home);
		viewPager = (AutoScrollViewPager) getView().findViewById(R.id.viewpager_fragment_home_banner);
		banneRelativeLayout = (RelativeLayout) getView().findViewById(R.id.relative_banner_fragment_home);
		bannerTextView = (TextView) getView().findViewById(R.id.textview_fragment_home_banner);
		dotLayout = (LinearLayout) getView().findViewById(R.id.linear_fragment_home_dotcontent);
		ViewGroup.LayoutParams layoutParams = banneRelativeLayout.getLayoutParams();
		// Sizes the banner at full screen width and 16:9; for example, width 1080 gives height
		// 1080 * 9 / 16 = 607 after integer division.
		width = mActivity.getWindowManager().getDefaultDisplay().getWidth();
		layoutParams.width = width;
		layoutParams.height = width * 9 / 16;
		banneRelativeLayout.setLayoutParams(layoutParams);

	}

	@Override
	public void initData() {
		imageViewLoader = ImageViewLoader.getinstance(mActivity);
		// The provider reports results back to this fragment through the handleAction* callbacks
		// below.
		provider = new DataProvider(mActivity, this);
		/** 数据填充 **/
		imageViewPagerAdapter = new ImageViewPagerAdapter(mActivity, bannerPics);
	}

	@Override
	protected void fillCacheData() {
		super.fillCacheData();

		// use the cached home data if it is less than two hours old
		if (System.currentTimeMillis() - PreferenceHelper.getLong("homerefreshtime", 0) < 7200000L) {
			// The cache file name is "getHomeInfo" followed by the current gid, so each gid has
			// its own cached copy.
			String str = FileHelper.getStringFromFile(Constants.ViewDataCachePath,
					"getHomeInfo" + ((MainApplication) mActivity.getApplicationContext()).getGid());
			// When a cached copy exists, it is shown at once and no network request is made.
			if (str != null) {
				Gson gson = new MyGsonBuilder().createGson();
				HomeInfo homeInfo = gson.fromJson(str, HomeInfo.class);
				if (homeInfo != null) {
					setUpView(homeInfo);
				}
				fillBadgeView();
			} else {
				// No cached copy, so a network load is queued with post rather than run inline,
				// and the refresh spinner is turned on first.
				swipeRefreshLayout.post(new Runnable() {

					@Override
					public void run() {
						swipeRefreshLayout.setRefreshing(true);
						provider.getHomeInfo();
					}
				});

			}
		} else {
			// The cache is older than two hours (or no refresh time has been saved yet, default
			// 0), so the home info is fetched again.
			swipeRefreshLayout.post(new Runnable() {

				@Override
				public void run() {
					swipeRefreshLayout.setRefreshing(true);
					provider.getHomeInfo();
				}
			});
		}
	}

	@Override
	public void fillView() {
		// Creates the list adapter that setUpView notifies and starts the banner auto-scroll,
		// changing pages every 5000 ms in a cycle.
		adapter = new HomeFragmentListAdapter(mActivity, list);
		listView.setAdapter(adapter);
		viewPager.setAdapter(imageViewPagerAdapter);
		viewPager.setCycle(true);
		viewPager.setInterval(5000);
		viewPager.startAutoScroll();
		// Turns off the pull gesture; refreshes are started from code in fillCacheData instead.
		swipeRefreshLayout.setEnabled(false);
		fillBadgeView();
		// Creates the notice views and animations that fillNotice needs, so this must come before
		// any setUpView call.
		initNotice();
	}

	@Override
	public void initListener() {
		// Opens the tapped banner entry based on its type: 1 opens a URL, 3 opens an article by
		// id, 2 opens the pushed content. Any other type does nothing.
		imageViewPagerAdapter.setonViewPagerItemClick(new ImageViewPagerAdapter.onViewPagerClickListener() {

			@Override
			public void onClick(View v, int position) {
				Adv adv;
				if (position == 0) {
					adv = advs.get(0);
				} else {
					// Subtracting one skips the leading wrap copy that setUpView puts at the front
					// of bannerPics, so page 1 maps to advs index 0.
					adv = advs.get(position - 1);
				}

				if (adv.getType() == 1) {
					Intent intent = new Intent(mActivity, ADDetailActivity.class);
					intent.putExtra("url", adv.getContent());
					startActivity(intent);
				} else if (adv.getType() == 3) {
					Intent intent = new Intent(mActivity, ContextDetailNativeActivity.class);
					intent.putExtra("aid", adv.getContent());
					startActivity(intent);
				} else if (adv.getType() == 2) {
					Intent intent = new Intent(mActivity, PushGameActivity.class);
					intent.putExtra("push_content", adv.getContent());
					startActivity(intent);
				}
			}
		});
		// Claims the daily sign-in reward for the current gid, logging in first if needed and
		// retrying in the login callback.
		signImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (PreferenceHelper.getBoolean("islogin", false)) {
					provider.signReward(1,
							((MainApplication) mActivity.getApplication()).getGid() + "");
				} else {
					((BaseActivity) mActivity).login(new DataProvider.LoginSucess() {
						@Override
						public void ifSuccessThen() {
							provider.signReward(1,
									((MainApplication) mActivity.getApplication()).getGid() + "");
						}
					});

				}
			}
		});
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int selectedPage) {
				// With n real pictures, bannerPics holds n + 2 entries when n is at least 2.
				// Landing on a wrap copy jumps without animation to the real page it mirrors. For
				// example, with n = 3 (size 5), page 4 jumps to 1 and page 0 jumps to 3.
				if (bannerPics.size() - 2 > 1) {
					int position = selectedPage;
					if (selectedPage == 0) {
						position = bannerPics.size() - 2;
					} else if (selectedPage == bannerPics.size() - 1) {
						position = 1;
					}
					// The jump fires this listener again with the real page, and that second call
					// takes the else branch to update the dots and title.
					if (selectedPage != position) {
						viewPager.setCurrentItem(position, false);
					} else {
						// The dot for page p is child p - 1, because the dot row has no wrap
						// copies.
						for (int i = 0; i < bannerPics.size(); i++) {
							ImageView imageView = (ImageView) dotLayout.getChildAt(i);
							if (imageView != null) {
								if (i == selectedPage - 1) {
									imageView.setImageResource(R.drawable.dot_select);
								} else {
									imageView.setImageResource(R.drawable.dot_nomal);
								}
							}
						}
						bannerTextView.setText(advs.get(selectedPage - 1).getTitle());
					}
				} else {
					// With one picture or none, the pager is held on page 1 and shows the first
					// entry's title.
					viewPager.setCurrentItem(1);
					bannerTextView.setText(advs.get(0).getTitle());
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		listView.setOnScrollChanger(new LoadMoreListView.ScrollChangerListener() {

			@Override
			public void onScrollChanger(int scrollY) {
				// Fades the title bar in as the list scrolls over the banner height. For example,
				// width 1080 gives height 607, and scrollY 300 gives alpha 300 * 255 / 607 = 126.
				int height = width * 9 / 16;
				if (scrollY > 0 && scrollY < (height)) {
					int alpha = scrollY * 255 / height;
					linear_bar.getBackground().setAlpha(alpha);
				} else if (scrollY == 0) {
					linear_bar.getBackground().setAlpha(0);
				} else if (height <= scrollY) {
					linear_bar.getBackground().setAlpha(255);
				}
			}
		});
		listView.setOnLoadMoreLister(new LoadMoreListView.LoadMoreListener() {

			@Override
			public void onLoadMore() {
				// Requests the page at pageid; the result or failure comes back in
				// handleActionSuccess or handleActionError under "getArticleList".
				provider.getArticleList(0, 3, 3, 0, 0, pageid, "");
			}
		});

		searchImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, SearchActivity.class);
				startActivity(intent);
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list is wrapped because of the header view, so position counts the header.
				// Its item is null, which makes header taps do nothing.
				Article article = (Article) parent.getAdapter().getItem(position);
				if (article != null) {
					BussinessHelper.jump2Detail(article, mActivity);
				}

			}
		});
		navigationDrawImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((MainActivity) mActivity).openPane();
			}
		});
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Reloads the home info and re-arms load-more, which an earlier last page may have
				// switched off.
				provider.getHomeInfo();
				listView.setNoMore(false);
			}
		});
		// Each tile switches the content and highlights the same menu index, so the drawer and the
		// shown fragment match.
		eventLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((MainActivity) mActivity).switchFragment(5);
				((MainActivity) mActivity).setMenuSelect(5);
			}
		});
		guideLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((MainActivity) mActivity).switchFragment(3);
				((MainActivity) mActivity).setMenuSelect(3);
			}
		});
		freshmanLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((MainActivity) mActivity).switchFragment(6);
				((MainActivity) mActivity).setMenuSelect(6);
			}
		});
	}

	@Override
	public void handleActionSuccess(String actionName, Object object) {
		super.handleActionSuccess(actionName, object);
		if (actionName.equals("getHomeInfo")) {
			HomeInfo homeInfo = (HomeInfo) object;
			// Saves the load time so fillCacheData uses the cache for the next two hours.
			PreferenceHelper.putLong("homerefreshtime", System.currentTimeMillis());
			if (homeInfo != null) {
				setUpView(homeInfo);
			}
			fillBadgeView();
		} else if (actionName.equals("getArticleList")) {
			ArticleList articleList = (ArticleList) object;
			// An empty page leaves pageid unchanged and ends the list.
			if (!articleList.getArticle().isEmpty()) {
				// A non-empty page with hasnext 0 is still appended, but it stops further
				// load-more calls.
				if (articleList.getHasnext() == 0) {
					listView.noMore();
				} else {
					listView.completeLoadMore();
				}
				// pageid moves forward only after a non-empty page, so an empty reply never skips
				// a page number.
				pageid++;
				list.addAll(articleList.getArticle());
				adapter.notifyDataSetChanged();
			} else {
				listView.noMore();
			}
		}

		// The reply map carries "num", the reward just granted, and "total", the new balance. The
		// toast shows "num" for 1500 ms.
		if (actionName.equals("signReward")) {
			@SuppressWarnings("unchecked")
			Map<String, Integer> map = (Map<String, Integer>) object;
			new MyToast(mActivity, "签到获得金豆" + String.valueOf(map.get("num")), 1500, statubar).show();
			((MainApplication) mActivity.getApplication()).getUserInfo().setGoldenbeannum(map.get("total"));
			// Stores the new balance in both the user info and preferences, so the two agree.
			PreferenceHelper.putInt("loginBeancount", map.get("total"));
			// Hides the button and records the time so initSignView keeps it hidden for the rest
			// of the day.
			signImageView.setVisibility(View.GONE);
			PreferenceHelper.putLong("signedtime", System.currentTimeMillis());
		}
	}

	@Override
	public void handleActionFinish(String actionName, Object object) {
		super.handleActionFinish(actionName, object);
		if (actionName.equals("getHomeInfo")) {
			// Stops the spinner started in fillCacheData or by onRefresh.
			swipeRefreshLayout.setRefreshing(false);
		}
	}

	@Override
	public void handleActionError(String actionName, Object object) {
		super.handleActionError(actionName, object);
		if (actionName.equals("getArticleList")) {
			// Ends the loading state so the list can try the same pageid again.
			listView.completeLoadMore();
		} else if (actionName.equals("signReward")) {
			// A failed claim also hides the button and records the time, so it stays hidden until
			// tomorrow as well.
			signImageView.setVisibility(View.GONE);
			PreferenceHelper.putLong("signedtime", System.currentTimeMillis());
		}
	}

	/**
	 * Rebuilds the list, background, banner and notices from one HomeInfo. It needs adapter,
	 * enterAnimation and the notice views from fillView to exist already.
	 */
	public void setUpView(HomeInfo homeInfo) {
		this.homeInfo = homeInfo;
		// New home content stands in for page 1 of the list, so paging starts again at 2.
		pageid = 2;
		list.clear();
		list.addAll(homeInfo.getContent());
		adapter.notifyDataSetChanged();
		imageViewLoader.loadImageFromUrl(mainBackImageView, homeInfo.getBackgroundpic().getAppAdvUrl());
		bannerPics.clear();
		advs.clear();
		/** 处理幻灯片 **/
		for (Article article : homeInfo.getHotarticle()) {
			// Each hot article becomes a type 3 entry whose content is its aid, so a banner tap
			// opens the article detail.
			Adv adv = new Adv();
			adv.setContent(article.getAid() + "");
			adv.setPicurl(article.getPicsrc());
			adv.setTitle(article.getTitle());
			adv.setType(3);
			advs.add(adv);
		}

		// Server advs follow the hot articles, and bannerPics keeps the same order as advs.
		advs.addAll(homeInfo.getAdv());
		for (Adv adv : advs) {
			bannerPics.add(adv.getPicurl().getAppAdvUrl());
		}

		if (bannerPics.size() > 1) {
			// Wraps the banner ends: for entries A, B, C the list becomes C, A, B, C, A, which
			// lets paging loop in both directions.
			bannerPics.add(0, bannerPics.get(bannerPics.size() - 1));
			bannerPics.add(bannerPics.get(1));
		}

		initBannertag();
		imageViewPagerAdapter.notifyDataSetChanged();
		// Page 1 is the first real entry once the wrap copy sits at index 0.
		viewPager.setCurrentItem(1);

		noticeList.clear();
		noticeList.addAll(homeInfo.getNotice());
		// Starts the notice cycle at the first item, or hides the notice line if notices are
		// switched off or the list is empty.
		fillNotice(0);

		// After 1500 ms, decides whether to show the sign-in button, using the handler inherited
		// from BaseFragment.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				initSignView();
			}
		}, 1500);
	}

	/**
	 * 初始化banner的小点点
	 */
	private void initBannertag() {
		// Dots are added only for two or more real pictures (padded size above 3), one per real
		// picture, with the first selected. With exactly one picture the size stays 1, and the dot
		// row is emptied but its visibility is left as it was.
		dotLayout.removeAllViews();
		if (bannerPics.size() > 1) {
			if (bannerPics.size() - 2 > 1) {
				for (int i = 0; i < bannerPics.size() - 2; i++) {
					ImageView imageView = new ImageView(mActivity);
					if (i == 0) {
						imageView.setImageResource(R.drawable.dot_select);
					} else {
						imageView.setImageResource(R.drawable.dot_nomal);
					}
					imageView.setPadding(5, 5, 5, 5);
					dotLayout.addView(imageView, i);
				}
				dotLayout.setVisibility(View.VISIBLE);
			} else {
				dotLayout.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void messageHand(Message msg) {
		super.messageHand(msg);
	}

	/*****
	 * 创建动态红点
	 ***/
	public void fillBadgeView() {
		// A count is shown on a tile only when its key holds a value above 0; a missing key, zero,
		// or a null map hides it.
		Map<String, Integer> redMap = ((MainApplication) mActivity.getApplicationContext()).getMenuRedPoint();
		if (redMap != null) {
			if (redMap.get("新闻/活动") != null && redMap.get("新闻/活动") > 0) {
				eventTextView.setVisibility(View.VISIBLE);
				eventTextView.setText("" + String.valueOf(redMap.get("新闻/活动")));
			} else {
				eventTextView.setVisibility(View.GONE);
			}
			if (redMap.get("攻略") != null && redMap.get("攻略") > 0) {
				guiderTextView.setVisibility(View.VISIBLE);
				guiderTextView.setText("" + String.valueOf(redMap.get("攻略")));
			} else {
				guiderTextView.setVisibility(View.GONE);
			}
			if (redMap.get("新手") != null && redMap.get("新手") > 0) {
				freshmanTextView.setVisibility(View.VISIBLE);
				freshmanTextView.setText("" + String.valueOf(redMap.get("新手")));
			} else {
				freshmanTextView.setVisibility(View.GONE);
			}
		} else {
			eventTextView.setVisibility(View.GONE);
			guiderTextView.setVisibility(View.GONE);
			freshmanTextView.setVisibility(View.GONE);
		}
	}

	/** 填充滚动公告 **/
	public void fillNotice(final int i) {
		// MainApplication.showNotice is static, so closing the notice keeps it hidden in every
		// later fillNotice call while the process lives.
		if (!MainApplication.showNotice) {
			noticeLayout.setVisibility(View.GONE);
		} else if (noticeList.isEmpty()) {
			noticeLayout.setVisibility(View.GONE);
		} else {
			noticeLayout.setVisibility(View.VISIBLE);
			// i must be a valid index into noticeList; the exit handler below wraps it back to 0
			// after the last item.
			final Article article = noticeList.get(i);
			noticeTextView.setText(article.getTitle());
			noticeTextView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mActivity, ContextDetailNativeActivity.class);
					intent.putExtra("aid", "" + article.getAid());
					startActivity(intent);
				}
			});
			// Closing hides the line and clears the shared flag that fillNotice checks first.
			noticeClearImg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					noticeLayout.setVisibility(View.GONE);
					MainApplication.showNotice = false;
				}
			});
			// Each item plays enter (500 ms slide down), then show (5000 ms hold), then exit (500
			// ms slide up), so it stays about six seconds.
			noticeTextView.setAnimation(enterAnimation);
			enterAnimation.start();

			// The listeners are set again on every call, replacing the previous ones, so each
			// chain uses the current i and article.
			enterAnimation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					noticeTextView.setAnimation(showAnimation);
					showAnimation.start();
				}
			});

			// showAnimation goes from alpha 1 to alpha 1, so it only holds the text still for its
			// duration.
			showAnimation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					noticeTextView.setAnimation(exitAnimation);
					exitAnimation.start();
				}
			});

			// When the exit slide ends, the next item starts, so the cycle runs until the fragment
			// stops animating.
			exitAnimation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					noticeTextView.clearAnimation();
					// Wraps to the start; for example, with three notices, i = 2 moves on to 0.
					if (i + 1 >= noticeList.size()) {
						fillNotice(0);
					} else {
						fillNotice(i + 1);
					}
				}
			});

		}

	}

	public void initNotice() {
		// The notice cell is inflated here and added to the header's noticeLayout, which
		// fillNotice shows or hides.
		noticeView = LayoutInflater.from(mActivity).inflate(R.layout.cell_notice, null);
		noticeClearImg = (ImageView) noticeView.findViewById(R.id.image_cell_notice_close);
		noticeTextView = (MarqueeTextView) noticeView.findViewById(R.id.textview_cell_notice);
		noticeLayout.addView(noticeView);
		showAnimation = new AlphaAnimation(1, 1);
		showAnimation.setDuration(5000);
		// Y goes from -1 to 0 times the view's own height, so the text slides down into place;
		// exitAnimation reverses this and slides it up out of view.
		enterAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0);
		enterAnimation.setDuration(500);
		exitAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1);
		exitAnimation.setDuration(500);

	}

	/** 初始化签到控件的可见性 **/
	public void initSignView() {

		// The default 0 means no sign-in has been recorded, so the button is shown.
		long signtime = PreferenceHelper.getLong("signedtime", 0);
		Calendar calendar = Calendar.getInstance();
		Calendar todayStart = Calendar.getInstance();
		todayStart.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
		todayStart.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
		todayStart.set(Calendar.DATE, calendar.get(Calendar.DATE));
		todayStart.set(Calendar.HOUR_OF_DAY, 0);
		todayStart.set(Calendar.MINUTE, 0);
		todayStart.set(Calendar.SECOND, 0);

		Calendar tomorrowStart = Calendar.getInstance();
		tomorrowStart.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
		tomorrowStart.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
		// Adding one to DATE relies on Calendar being lenient, which rolls over month and year
		// ends; for example, 31 January plus one becomes 1 February.
		tomorrowStart.set(Calendar.DATE, calendar.get(Calendar.DATE) + 1);
		tomorrowStart.set(Calendar.HOUR_OF_DAY, 0);
		tomorrowStart.set(Calendar.MINUTE, 0);
		tomorrowStart.set(Calendar.SECOND, 0);
		// calendar is reused here to hold the sign-in time. The bounds above were already read
		// from it.
		calendar.setTimeInMillis(signtime);
		// Hides the button only when the last sign-in falls between today's and tomorrow's local
		// midnight.
		if (calendar.after(todayStart) && calendar.before(tomorrowStart)) {
			signImageView.setVisibility(View.GONE);
		} else {
			signImageView.setVisibility(View.VISIBLE);
		}
	}

}
