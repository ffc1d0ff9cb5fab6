/*
 * Shows a paged list of game guide articles under a strip of article categories and a row of sort
 * options, all fetched through a DataProvider whose results come back through the handleAction
 * callbacks. The fields pageid, acid, order and needgoldbean make up the parameters of every
 * request, and pageid also decides whether a result replaces the list or is appended to it. Each
 * filter change or refresh resets pageid to 1, and each successful page advances it. On start,
 * fillCacheData shows a saved copy of the first page if it is under two hours old; otherwise it
 * requests page 1. fillCacheData uses the provider and adapters, so it depends on initData having
 * run first.
 */
package com.belnonex.gameguider.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.belnonex.gameguider.Constants;
import com.belnonex.gameguider.MainApplication;
import com.belnonex.gameguider.activity.MainActivity;
import com.belnonex.gameguider.activity.SearchActivity;
import com.belnonex.gameguider.adapter.ContextListAdapter;
import com.belnonex.gameguider.adapter.GuiderHListviewAdapter;
import com.belnonex.gameguider.adapter.OrderHListviewAdapter;
import com.belnonex.gameguider.common.MyGsonBuilder;
import com.belnonex.gameguider.helpers.BussinessHelper;
import com.belnonex.gameguider.helpers.CommonFuncationHelper;
import com.belnonex.gameguider.helpers.FileHelper;
import com.belnonex.gameguider.helpers.PreferenceHelper;
import com.belnonex.gameguider.model.Article;
import com.belnonex.gameguider.model.ArticleCategory;
import com.belnonex.gameguider.model.ArticleList;
import com.belnonex.gameguider.provider.DataProvider;
import com.belnonex.gameguider.view.HorizontalListView;
import com.belnonex.gameguider.view.ImprovedSwipeLayout;
import com.belnonex.gameguider.view.LoadMoreListView;
import com.belnonex.gameguider.view.notifyingListView.NotifyingListView;
import com.belnonex.gameguider.view.notifyingListView.QuickReturnListViewOnScrollListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import mhxy.com.kkp.gl.R;

public class GuideFragment extends BaseFragment {

	private NotifyingListView listView;
	private View statubar;
	private HorizontalListView hListView;
	private RadioGroup radioGroup1;
	
	private ImprovedSwipeLayout swipeRefreshLayout;
	
	private ImageView searchImageView;
	private ImageView navigationDrawImageView;
	/**
	 * 中部栏的布局
	 */
	private LinearLayout radioParent;
	private ImageView downArrowImage;
	private TextView titleTextView;
	
	/**
	 * Shared with contextListAdapter and changed only in place, so the adapter keeps seeing it
	 * after each notifyDataSetChanged.
	 */
	private List<Article> list=new ArrayList<Article>();
	private ContextListAdapter contextListAdapter;
	
	private List<Map<String, Object>> ordercondition=new ArrayList<Map<String,Object>>();
	private OrderHListviewAdapter orderAdapter;
	
	private DataProvider provider;
	
	/**
	 * Number of the next page to request: 1 means the next result replaces the list, and each
	 * successful page adds one.
	 */
	private int pageid=1;
	/**
	 * Category id sent with every request; it stays 0 until a category in the strip is tapped.
	 */
	private int acid=0;
	
	//查询的排序方式
	private int order=1;
	/**
	 * Set to 1 only by the fourth sort option, together with order 0; the other options set it
	 * back to 0.
	 */
	private int needgoldbean=0;
	
	/**
	 * Shared with hListviewAdapter and refilled in place for the same reason as list.
	 */
	private List<ArticleCategory> articleCategories=new ArrayList<ArticleCategory>();
	private GuiderHListviewAdapter hListviewAdapter;
	
	private Animation upAnimation;
	private Animation downAnimation;
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The view is not attached here (false); the fragment returns it for the framework to
		// attach.
		return inflater.inflate(R.layout.fragment_guide,container,false);
	}

	@Override
	public void initViewFromXML() {
		statubar=getView().findViewById(R.id.statubar);
		
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
			//如果SDK大于等于19，需要加上一个透明栏的高度
			statubar.setVisibility(View.VISIBLE);
		}
		
		navigationDrawImageView=(ImageView)getView().findViewById(R.id.navigation_draw);
		searchImageView=(ImageView)getView().findViewById(R.id.titlebar_search);
		titleTextView=(TextView)getView().findViewById(R.id.titlebar_title);
		
		swipeRefreshLayout=(ImprovedSwipeLayout)getView().findViewById(R.id.swipeRefreshlayout_fragment_guide);
		listView=(NotifyingListView)getView().findViewById(R.id.listview_fragment_guide);
		hListView=(HorizontalListView)getView().findViewById(R.id.HListview_fragment_guide_type);
		radioGroup1=(RadioGroup)getView().findViewById(R.id.rg_fragment_guide_1);
		
		downArrowImage=(ImageView)getView().findViewById(R.id.image_titlebar_arrow_down);
		radioParent=(LinearLayout)getView().findViewById(R.id.linear_fragment_guide_radioparent);
		
		// This empty 112dp header pushes the first article below the title and option bars that
		// sit over the list. It also shifts positions by one, so item clicks go through the
		// wrapping adapter, whose getItem returns null for this header.
		View headView=new View(mActivity);
		headView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, CommonFuncationHelper.dip2px(mActivity, 112)));
		listView.addHeaderView(headView);
	}
	
	@Override
	protected void fillCacheData() {
		super.fillCacheData();
		
		//如果在两个小时内，读取缓存，如果缓存丢失，刷新下
		if (System.currentTimeMillis()-PreferenceHelper.getLong("guidetime", 0)<2*60*60*1000) {
			// The file name ends with the current gid, so each gid value reads its own cached
			// page.
			String result=FileHelper.getStringFromFile(Constants.ViewDataCachePath, "getArticleListguidefragment"+((MainApplication)(mActivity.getApplicationContext())).getGid());
			if (result==null) {
				// Posting to the layout's queue starts the spinner and request after the current
				// pass instead of inside it.
				swipeRefreshLayout.post(new Runnable() {
					@Override
					public void run() {
						swipeRefreshLayout.setRefreshing(true);
						// Only the first-page requests here and in pull-to-refresh pass the
						// "guidefragment" tag; load-more and filter changes pass an empty one.
						provider.getArticleList(0, 3, order, needgoldbean, acid, pageid,"guidefragment");
					}
				});
			}
			else {
				Gson gson=new MyGsonBuilder().createGson();
				ArticleList articleList=gson.fromJson(result,ArticleList.class);
				
				// The cached page is applied like a fresh page 1, so pageid goes from 1 to 2 and
				// the next load-more asks for page 2.
				if (articleList.getHasnext()==0) {//最后一页
					listView.noMore();
				}
				else {
					listView.completeLoadMore();
				}
				
				pageid++;
				list.addAll(articleList.getArticle());
				contextListAdapter.notifyDataSetChanged();
				
				// Categories are replaced only when the page brings some, so a page without any
				// keeps the current strip.
				if (!articleList.getArticlecategory().isEmpty()) {
					articleCategories.clear();
					articleCategories.addAll(articleList.getArticlecategory());
					hListviewAdapter.notifyDataSetChanged();
				}
				
				// A positive count under the menu key means there is new content, so page 1 is
				// fetched even though the cache is still valid.
				boolean hasnew=false;
				Map<String, Integer> menuRedPoint =((MainApplication)(mActivity.getApplicationContext())).getMenuRedPoint();
				if (menuRedPoint!=null&&menuRedPoint.get("攻略")!=null&&menuRedPoint.get("攻略")>0) {
					hasnew=true;
				}
				if (hasnew) {
					
					swipeRefreshLayout.post(new Runnable() {
						@Override
						public void run() {
							swipeRefreshLayout.setRefreshing(true);
							// pageid has just been advanced to 2 by the cached page, so it must go
							// back to 1 or the response would be appended after the cached entries
							// instead of replacing them.
							pageid=1;
							provider.getArticleList(0, 3, order, needgoldbean, acid, pageid,"guidefragment");
						}
					});
				}
			}
		}
		else {
			swipeRefreshLayout.post(new Runnable() {
				@Override
				public void run() {
					swipeRefreshLayout.setRefreshing(true);
					provider.getArticleList(0, 3, order, needgoldbean, acid, pageid,"guidefragment");
				}
			});
		}
	}

	@Override
	public void initData() {
		// Both rotations turn about the image centre over 200 ms, and fillAfter keeps the end
		// angle when they finish.
		upAnimation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		upAnimation.setFillAfter(true);
		upAnimation.setInterpolator(new DecelerateInterpolator());
		upAnimation.setDuration(200);
		
		downAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		downAnimation.setFillAfter(true);
		downAnimation.setInterpolator(new DecelerateInterpolator());
		downAnimation.setDuration(200);
		
		provider=new DataProvider(mActivity, this);
		// Screen width in pixels, which the list adapter receives.
		int width=mActivity.getWindowManager().getDefaultDisplay().getWidth();
		contextListAdapter=new ContextListAdapter(mActivity, list, true, width);
		
		orderAdapter=new OrderHListviewAdapter(mActivity, ordercondition);
		
		hListviewAdapter=new GuiderHListviewAdapter(mActivity, articleCategories);
	}

	@Override
	public void fillView() {
		listView.setAdapter(contextListAdapter);
		hListView.setAdapter(hListviewAdapter);
		
		// This fires no request when order is already 1, because the option 1 branch only acts
		// when order differs.
		radioGroup1.check(R.id.rb_fragment_guider_1);
	}

	@Override
	public void initListener() {
		// As the list scrolls, the option bar slides up by at most 52dp and comes back when the
		// list is scrolled back.
		final QuickReturnListViewOnScrollListener listener=new QuickReturnListViewOnScrollListener
				.Builder(QuickReturnListViewOnScrollListener.QuickReturnViewType.HEADER)
        		.header(radioParent)
        		.minHeaderTranslation(-(CommonFuncationHelper.dip2px(mActivity, 52)))
        		.build();
		
		listView.setOnScrollListener(listener);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object item=parent.getAdapter().getItem(position);
				if (item!=null) {
					Article article=(Article)item;

					BussinessHelper.jump2Detail(article, mActivity);
				}
			}
		});
		listView.setOnLoadMoreLister(new LoadMoreListView.LoadMoreListener() {
			@Override
			public void onLoadMore() {
				// pageid already points at the next page here, because each success advances it.
				provider.getArticleList(0, 3, order, needgoldbean, acid, pageid,"");
			}
		});
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The reset comes before the request so that handleActionSuccess clears the list
				// when page 1 returns.
				pageid=1;
				// A load-more still pending would be taken for page 1 when it arrives.
				cancleAllRequest();
				provider.getArticleList(0, 3, order, needgoldbean, acid, pageid,"guidefragment");
			}
		});
		searchImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(mActivity, SearchActivity.class);
				startActivity(intent);
			}
		});
		navigationDrawImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainActivity)mActivity).openPane();
			}
		});
		hListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping the category that is already selected does nothing.
				if (hListviewAdapter.getSelect()==position) {
					return;
				}
				Object item=parent.getAdapter().getItem(position);
				if (item!=null) {
					ArticleCategory articleCategory=(ArticleCategory)item;
					acid=articleCategory.getAcid();
					pageid=1;
					// The old articles stay visible until the response arrives, because the list
					// is only cleared in handleActionSuccess.
					provider.getArticleList(0, 3, order, needgoldbean, acid, pageid,"");
					showRefreshDrawable();
					hListviewAdapter.setSelect(position);
					hListviewAdapter.notifyDataSetChanged();
					titleTextView.setText(articleCategory.getName());
				}
			}
		});
		radioGroup1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Options one to three send order 1, 2 or 3 without the paid flag; option four
				// sends order 0 with needgoldbean 1.
				switch (checkedId) {
				case R.id.rb_fragment_guider_1:
					if (order!=1) {
						order=1;
						needgoldbean=0;
						pageid=1;
						provider.getArticleList(0, 3, order, needgoldbean, acid, pageid,"");
						showRefreshDrawable();
					}
					
					break;
				case R.id.rb_fragment_guider_2:
					if (order!=2) {
						order=2;
						needgoldbean=0;
						pageid=1;
						provider.getArticleList(0, 3, order, needgoldbean, acid, pageid,"");
						showRefreshDrawable();
					}
					break;
				case R.id.rb_fragment_guider_3:
					if (order!=3) {
						order=3;
						needgoldbean=0;
						pageid=1;
						provider.getArticleList(0, 3, order, needgoldbean, acid, pageid,"");
						showRefreshDrawable();
					}
					break;
				case R.id.rb_fragment_guider_4:
					// Option four is skipped when the paid filter is already active, so it is not
					// requested twice.
					if (order==0||needgoldbean==1) {//当前已经是付费的
						break;
					}
					
					order=0;
					needgoldbean=1;
					pageid=1;
					provider.getArticleList(0, 3, order, needgoldbean, acid, pageid,"");
					showRefreshDrawable();
					break;

				default:
					break;
				}
			}

		});
	}
	
	@Override
	public void handleActionSuccess(String actionName, Object object) {
		super.handleActionSuccess(actionName, object);
		if (actionName.equals("getArticleList")) {
			ArticleList articleList=(ArticleList)object;
			// When a fresh query returns, the old rows are dropped, load-more is turned back on,
			// and "guidetime" is stamped for fillCacheData's two-hour check.
			if (pageid==1) {
				list.clear();
				listView.setNoMore(false);
				PreferenceHelper.putLong("guidetime", System.currentTimeMillis());
			}
			if (articleList.getHasnext()==0) {//最后一页
				listView.noMore();
			}
			else {
				listView.completeLoadMore();
			}
			// The page number only moves on after a success, so a failed load-more leaves it on
			// the same page.
			pageid++;
			list.addAll(articleList.getArticle());
			contextListAdapter.notifyDataSetChanged();
			
			if (!articleList.getArticlecategory().isEmpty()) {
				articleCategories.clear();
				articleCategories.addAll(articleList.getArticlecategory());
				hListviewAdapter.notifyDataSetChanged();
			}
		}
	}
	
	@Override
	public void handleActionFinish(String actionName, Object object) {
		super.handleActionFinish(actionName, object);
		if (actionName.equals("getArticleList")) {
			// The spinner started by a refresh, a filter change or fillCacheData is turned off
			// only here.
			swipeRefreshLayout.setRefreshing(false);
		}
	}
	
	@Override
	public void handleActionError(String actionName, Object object) {
		super.handleActionError(actionName, object);
		if (actionName.equals("getArticleList")) {
			// Only the load-more footer is reset; pageid is unchanged, so the next load-more asks
			// for the same page again.
			listView.completeLoadMore();

		}
	}
	/**
	 * This only shows the spinner; handleActionFinish hides it when the request ends.
	 */
	private void showRefreshDrawable(){
		swipeRefreshLayout.setRefreshing(true);
	}

}
