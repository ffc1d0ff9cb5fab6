/*
 * Shows the featured article list, with pull-to-refresh, load-more paging and a two-hour file
 * cache for the first page. fillCacheData either shows the cached page or starts a network
 * request. DataProvider answers requests in handleActionSuccess, handleActionFinish and
 * handleActionError under the tag "getArticleList". pageid is the state they share: it is the next
 * page to ask for, it is reset to 1 by a refresh, and it goes up by one after each non-empty page.
 * A result that arrives while pageid is 1 replaces the list instead of adding to it.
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
import android.widget.AdapterView;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.belnonex.gameguider.Constants;
import com.belnonex.gameguider.MainApplication;
import com.belnonex.gameguider.activity.MainActivity;
import com.belnonex.gameguider.activity.SearchActivity;
import com.belnonex.gameguider.adapter.ContextListAdapter;
import com.belnonex.gameguider.common.MyGsonBuilder;
import com.belnonex.gameguider.helpers.BussinessHelper;
import com.belnonex.gameguider.helpers.FileHelper;
import com.belnonex.gameguider.helpers.PreferenceHelper;
import com.belnonex.gameguider.model.Article;
import com.belnonex.gameguider.model.ArticleList;
import com.belnonex.gameguider.provider.DataProvider;
import com.belnonex.gameguider.view.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import mhxy.com.kkp.gl.R;

public class SelectedFragment extends BaseFragment {
    /**
     * The adapter holds this same list object, so it is cleared and filled in place and never
     * reassigned.
     */
    private List<Article> list = new ArrayList<>();
    private ContextListAdapter contextListAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;

    private DataProvider provider;
    /**
     * Page number of the next request; starts at 1.
     */
    private int pageid = 1;
    private ImageView navigationDrawImageView;
    private LoadMoreListView listView;
    private ImageView searchImageView;
    private View statubar;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_selected, container, false);
    }

    @Override
    public void initViewFromXML() {
        statubar = getView().findViewById(R.id.statubar);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            statubar.setVisibility(View.VISIBLE);
        }
        navigationDrawImageView = (ImageView) getView().findViewById(R.id.navigation_draw);
        searchImageView = (ImageView) getView().findViewById(R.id.titlebar_search);
        swipeRefreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipeRefreshlayout_fragment_selected);
        listView = (LoadMoreListView) getView().findViewById(R.id.listview_fragment_selected);
    }

    @Override
    public void initData() {
        provider = new DataProvider(mActivity, this);
        // The screen width is passed into the adapter when it is built.
        int width = mActivity.getWindowManager().getDefaultDisplay().getWidth();
        contextListAdapter = new ContextListAdapter(mActivity, list, true, width);
    }

    @Override
    protected void fillCacheData() {
        super.fillCacheData();
        long pretime = PreferenceHelper.getLong("selectedtime", 0L);
        // 7200000 ms is two hours; a page saved 90 minutes ago is 5400000 ms old, so the cache is
        // used.
        if (System.currentTimeMillis() - pretime < 7200000L) {//缓存时间
            String str = FileHelper.getStringFromFile(Constants.ViewDataCachePath, "getArticleListselectfragment" + ((MainApplication) mActivity.getApplicationContext()).getGid());
            Gson gson = new MyGsonBuilder().createGson();
            ArticleList oArticleList = gson.fromJson(str, ArticleList.class);
            // This repeats the success handler's page-1 steps but leaves the "selectedtime" stamp
            // as it is, so showing the cache does not extend its two hours.
            if (str != null) {
                if (pageid == 1) {
                    list.clear();
                    listView.setNoMore(false);
                }

                if (oArticleList.getHasnext() == 0) {
                    listView.noMore();
                } else {
                    listView.completeLoadMore();
                }
                // After the cached first page pageid is 2, so a later load-more asks for page 2.
                pageid++;
                list.addAll(oArticleList.getArticle());
                contextListAdapter.notifyDataSetChanged();
                //从后台更新数据
                boolean hasnew = false;
                Map<String, Integer> map = ((MainApplication) mActivity.getApplicationContext()).getMenuRedPoint();
                // A positive red-dot count for the "精选" menu means there is newer content, so the
                // cached page is shown first and then reloaded.
                if (map != null && map.get("精选") != null && map.get("精选").intValue() > 0) {
                    hasnew = true;
                }
                if (hasnew) {
                    swipeRefreshLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            swipeRefreshLayout.setRefreshing(true);
                            // pageid must be 1 so the success handler replaces the cached page.
                            pageid = 1;
                            provider.getArticleList(1, 0, 0, 0, 0, pageid, "selectfragment");
                        }
                    });
                }

            } else {
                // No cache file exists, so the first page comes from the network; pageid is still
                // 1 here.
                swipeRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(true);
                        provider.getArticleList(1, 0, 0, 0, 0, pageid, "selectfragment");
                    }
                });
            }
        } else {//缓存时间过期，直接加载网络数据
            // An expired cache is not read at all; the list stays empty until the request returns.
            swipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(true);
                    provider.getArticleList(1, 0, 0, 0, 0, pageid, "selectfragment");
                }
            });
        }

    }

    @Override
    public void fillView() {
        listView.setAdapter(contextListAdapter);
    }

    @Override
    public void initListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Article oArticle = (Article) parent.getAdapter().getItem(position);
                if (oArticle != null) {
                    BussinessHelper.jump2Detail(oArticle, mActivity);
                }
            }
        });

        listView.setOnLoadMoreLister(new LoadMoreListView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Unlike the first-page requests, this one passes an empty string instead of
                // "selectfragment", the suffix also used in the cache file name.
                provider.getArticleList(1, 0, 0, 0,0, pageid,"");
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageid = 1;
                // A load-more still pending would be taken for page 1 when it arrives.
                cancleAllRequest();
                provider.getArticleList(1, 0, 0, 0, 0, pageid, "selectfragment");
            }
        });

        searchImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, SearchActivity.class);
                startActivity(intent);
            }
        });

        navigationDrawImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) mActivity).openPane();
            }
        });
    }

    @Override
    public void handleActionSuccess(String tag, Object data) {
        super.handleActionSuccess(tag, data);
        // Refresh and load-more share this tag; only the value of pageid tells which one a result
        // belongs to.
        if (tag.equals("getArticleList")) {
            ArticleList oArticleList = (ArticleList) data;
            // An empty page leaves pageid and the list as they are and ends the list.
            if (!oArticleList.getArticle().isEmpty()) {
                if (pageid == 1) {
                    list.clear();
                    listView.setNoMore(false);
                    // The timestamp moves only when page 1 loads from the network, which starts a
                    // new two-hour cache window.
                    PreferenceHelper.putLong("selectedtime", System.currentTimeMillis());
                }

                // A hasnext of 0 marks the last page; for example, a refresh that returns 20
                // articles with hasnext 0 shows those 20 and stops further loading.
                if (oArticleList.getHasnext() == 0) {
                    listView.noMore();
                } else {
                    listView.completeLoadMore();
                }
                pageid++;
                list.addAll(oArticleList.getArticle());
                contextListAdapter.notifyDataSetChanged();
            } else {
                listView.noMore();
            }
        }
    }

    @Override
    public void handleActionFinish(String tag, Object data) {
        super.handleActionFinish(tag, data);
        if (tag.equals("getArticleList")) {
            // Clears the refresh spinner for every article-list request that ends, load-more
            // included.
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void handleActionError(String tag, Object data) {
        super.handleActionError(tag, data);
        if (tag.equals("getArticleList")) {
            // On failure pageid is left unchanged, so the next load-more asks for the same page
            // again.
            listView.completeLoadMore();
        }
    }
}
