/*
 * Paged article search for the "keyword" extra. pageid holds the next page to request. Page 1 is
 * loaded on open and on pull-to-refresh, and each non-empty reply advances pageid so that the
 * load-more footer asks for the following page. handleActionSuccess replaces the list for page 1
 * and appends for later pages, while the finish and error callbacks reset the refresh spinner and
 * the load-more footer.
 */
package com.belnonex.gameguider.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.belnonex.gameguider.activity.base.BaseActivity;
import com.belnonex.gameguider.adapter.ContextListSmallAdapter;
import com.belnonex.gameguider.helpers.BussinessHelper;
import com.belnonex.gameguider.model.Article;
import com.belnonex.gameguider.model.SearchResultList;
import com.belnonex.gameguider.net.ProviderClient;
import com.belnonex.gameguider.provider.DataProvider;
import com.belnonex.gameguider.view.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

import mhxy.com.kkp.gl.R;

public class SearchResultActivity extends BaseActivity {
	private LoadMoreListView listView;
	private List<Article> list = new ArrayList<>();
	private ContextListSmallAdapter adapter;
	private String keyword = "";
	/**
	 * Next page to request, starting at 1; only a reply with articles advances it.
	 */
	private int pageid = 1;
	private DataProvider provider;
	private SwipeRefreshLayout swipeRefreshLayout;
	private ImageView backImageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@SuppressLint("ResourceAsColor")
	@Override
	public void initViewFromXML() {
		setContent(R.layout.activity_searchresult);
		setTitelBar(R.layout.titlebar_searchresult);
		setFrontStatuColor(R.color.primary_color);
		backImageView = (ImageView) findViewById(R.id.image_back);
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshlayout_activity_searchresult);
		listView = (LoadMoreListView) findViewById(R.id.listview_activity_searchresult);
	}

	@SuppressLint("NewApi")
	@Override
	public void initData() {
		adapter = new ContextListSmallAdapter(this, list);
		provider = new DataProvider(this, this);
		// Falls back to an empty string when the extras have no "keyword".
		keyword = getIntent().getExtras().getString("keyword", "");
	}

	@Override
	public void fillView() {
		listView.setAdapter(adapter);
		// Posting the first request queues it behind pending layout work, so the swipe layout can
		// show its spinner when it starts.
		swipeRefreshLayout.post(new Runnable() {

			@Override
			public void run() {
				swipeRefreshLayout.setRefreshing(true);
				provider.searchArtcile(keyword, pageid);
			}
		});
	}

	@Override
	public void initListener() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Article for the tapped row; the null check skips positions that have none.
				final Article item = (Article) parent.getAdapter().getItem(position);
				if (item != null) {
					BussinessHelper.jump2Detail(item, SearchResultActivity.this);
				}
			}
		});

		listView.setOnLoadMoreLister(new LoadMoreListView.LoadMoreListener() {

			@Override
			public void onLoadMore() {
				provider.searchArtcile(keyword, pageid);
			}
		});
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Going back to page 1 makes the next reply replace the list instead of appending
				// to it.
				pageid = 1;
				// A load-more still pending would be taken for page 1 when it arrives.
				new ProviderClient(SearchResultActivity.this, SearchResultActivity.this, "")
						.cancleAllRequest();
				provider.searchArtcile(keyword, pageid);
			}
		});
		backImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void handleActionSuccess(String actionName, Object object) {
		super.handleActionSuccess(actionName, object);
		if (actionName.equals("searchArtcile")) {
			SearchResultList searchResultList = (SearchResultList) object;
			if (!searchResultList.getArticle().isEmpty()) {
				// A page 1 reply drops the old results and turns loading more back on, which an
				// earlier noMore() may have switched off.
				if (pageid == 1) {
					list.clear();
					listView.setNoMore(false);
				}
				// For example, after a refresh a reply with 10 articles and hasnext 1 leaves those
				// 10 in the list and the footer ready, and pageid becomes 2 so the next load-more
				// asks for page 2; hasnext 0 would mark the end instead.
				if (searchResultList.getHasnext() == 0) {
					listView.noMore();
				} else {
					listView.completeLoadMore();
				}
				pageid++;
				list.addAll(searchResultList.getArticle());
				adapter.notifyDataSetChanged();
			} else {
				// An empty page marks the end and leaves pageid unchanged; on page 1 the previous
				// results stay on screen.
				listView.noMore();
			}
		}
	}

	@Override
	public void handleActionFinish(String actionName, Object object) {
		super.handleActionFinish(actionName, object);
		if (actionName.equals("searchArtcile")) {
			// The spinner is stopped whatever the outcome.
			swipeRefreshLayout.setRefreshing(false);
		}
	}

	@Override
	public void handleActionError(String actionName, Object object) {
		super.handleActionError(actionName, object);
		if (actionName.equals("searchArtcile")) {
			// Ends the load-more state after a failure; pageid is unchanged, so the next load-more
			// asks for the same page again.
			listView.completeLoadMore();
		}
	}
}
