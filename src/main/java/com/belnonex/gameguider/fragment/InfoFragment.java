/*
 * Shows a paged list of articles with pull-to-refresh, load-more and three radio tabs that pick
 * the article type sent to the DataProvider. On start, fillCacheData reuses a file-cached JSON
 * page if the "infotime" preference is under two hours old; otherwise it requests page 1. Replies
 * come back through handleActionSuccess, handleActionFinish and handleActionError under the action
 * name "getArticleList". The shared fields pageid and type drive every request: pageid is the next
 * page to ask for, and a success while pageid is 1 replaces the list instead of appending to it.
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
import android.widget.RadioGroup;

import com.google.gson.Gson;
import com.belnonex.gameguider.Constants;
import com.belnonex.gameguider.MainApplication;
import com.belnonex.gameguider.activity.MainActivity;
import com.belnonex.gameguider.activity.SearchActivity;
import com.belnonex.gameguider.adapter.ContextListAdapter;
import com.belnonex.gameguider.adapter.GuiderHListviewAdapter;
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

/**
 * 新闻/活动
 */
public class InfoFragment extends BaseFragment {
    private LoadMoreListView listView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ContextListAdapter contextListAdapter;
    private GuiderHListviewAdapter hListviewAdapter;
    /**
     * Backing data of contextListAdapter, so every change to it must be followed by
     * notifyDataSetChanged.
     */
    private List<Article> list = new ArrayList<>();
    private ImageView navigationDrawImageView;
    private ImageView searchImageView;
    private DataProvider provider;
    private RadioGroup radioGroup1;
    /**
     * Next page to request; it starts at 1 and each successful or cached page moves it up by one.
     */
    private int pageid = 1;
    /**
     * Article type sent with every request; the initial 100 matches the first radio button checked
     * in fillView.
     */
    private int type = 100;
    private View statubar;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_info, container, false);
    }

    @Override
    public void initViewFromXML() {
        statubar = getView().findViewById(R.id.statubar);
        // The status bar view keeps its layout visibility below KitKat.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            statubar.setVisibility(View.VISIBLE);
        }
        navigationDrawImageView = (ImageView) getView().findViewById(R.id.navigation_draw);
        searchImageView = (ImageView) getView().findViewById(R.id.titlebar_search);
        swipeRefreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipeRefreshlayout_fragment_info);
        listView = (LoadMoreListView) getView().findViewById(R.id.listview_fragment_info);
        radioGroup1 = (RadioGroup) getView().findViewById(R.id.rg_fragment_info);
    }

    @Override
    public void initData() {
        provider = new DataProvider(mActivity, this);
        // The display width is handed to the adapter at construction, so it is read once and not
        // updated on rotation.
        int screenWidth = mActivity.getWindowManager().getDefaultDisplay().getWidth();
        contextListAdapter = new ContextListAdapter(mActivity, list, true, screenWidth);
    }

    @Override
    protected void fillCacheData() {
        super.fillCacheData();
        long interval = System.currentTimeMillis() - PreferenceHelper.getLong("infotime", 0L);
        // cached list is used for up to two hours
        if (interval < 7200000L) {
            // The cache key joins the action name, the "infofragment" tag and the application's
            // gid, so each gid has its own cached page.
            String key = "getArticleList" + "infofragment" + (((MainApplication) mActivity.getApplicationContext()).getGid());
            String value = FileHelper.getStringFromFile(Constants.ViewDataCachePath, key);
            if (value != null) {
                Gson gson = new MyGsonBuilder().createGson();
                ArticleList articleList = gson.fromJson(value, ArticleList.class);
                if (articleList.getHasnext() == 0) {
                    listView.noMore();
                } else {
                    listView.completeLoadMore();
                }
                // The cached page counts as page 1, so pageid goes from 1 to 2 and the next
                // load-more asks for page 2.
                ++pageid;
                list.addAll(articleList.getArticle());
                contextListAdapter.notifyDataSetChanged();
                // Key looked up in the application's menu red-point map; a count above zero there
                // triggers a fresh fetch over the cached list.
                String temp = "\u65b0\u95fb/\u6d3b\u52a8";
                boolean hasnew = false;
                Map<String, Integer> menuRedPoint = (((MainApplication) mActivity.getApplicationContext()).getMenuRedPoint());
                // The map and its entry are both checked for null before the Integer is unboxed
                // and compared, which would otherwise throw.
                if (menuRedPoint != null && menuRedPoint.get(temp) != null && menuRedPoint.get(temp) > 0) {
                    hasnew = true;
                }
                if (hasnew) {
                    // Posting defers the spinner and the request to the layout's message queue
                    // instead of running them during setup.
                    swipeRefreshLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            swipeRefreshLayout.setRefreshing(true);
                            // pageid must be 1 so the success handler replaces the cached page.
                            pageid = 1;
                            provider.getArticleList(0, type, 0, 0, 0, pageid, "infofragment");
                        }
                    });
                }
            } else {
                // No cached file: pageid is still 1 here, so the reply fills an empty list.
                swipeRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(true);
                        provider.getArticleList(0, type, 0, 0, 0, pageid, "infofragment");
                    }

                });
            }
        } else {
            // Cache older than two hours, or "infotime" never stored (default 0): fetch page 1
            // without showing cached data.
            swipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(true);
                    provider.getArticleList(0, type, 0, 0, 0, pageid, "infofragment");
                }

            });
        }
    }

    @Override
    public void fillView() {
        listView.setAdapter(contextListAdapter);
        // Because type already starts at 100, the guard in the tab listener keeps this check from
        // causing a second fetch.
        radioGroup1.check(R.id.rb_fragment_info_1);
    }

    @Override
    public void initListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item comes from the list's own adapter; positions that yield null are
                // ignored.
                Article article = (Article) parent.getAdapter().getItem(position);
                if (article != null) {
                    BussinessHelper.jump2Detail(article, mActivity);
                }
            }
        });
        listView.setOnLoadMoreLister(new LoadMoreListView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // pageid already holds the next page, because each success increments it after
                // appending.
                provider.getArticleList(0, type, 0, 0, 0, pageid, "");
            }
        });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageid = 1;
                // A load-more still pending would be taken for page 1 when it arrives.
                cancleAllRequest();
                provider.getArticleList(0, type, 0, 0, 0, pageid, "infofragment");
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
        radioGroup1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_fragment_info_1:
                        // Each case only acts when the type actually changes, so tapping the
                        // selected tab again does not refetch.
                        if (type != 100) {
                            type = 100;
                            pageid = 1;
                            provider.getArticleList(0, type, 0, 0, 0, pageid, "");
                            // The spinner is turned off again in handleActionFinish.
                            showRefreshDrawable();
                        }
                        break;
                    case R.id.rb_fragment_info_2:
                        if (type != 1) {
                            type = 1;
                            pageid = 1;
                            provider.getArticleList(0, type, 0, 0, 0, pageid, "");
                            showRefreshDrawable();
                        }
                        break;
                    case R.id.rb_fragment_info_3:
                        if (type != 5) {
                            type = 5;
                            pageid = 1;
                            provider.getArticleList(0, type, 0, 0, 0, pageid, "");
                            showRefreshDrawable();
                        }
                        break;
                }
            }
        });
    }

    @Override
    public void handleActionSuccess(String actionName, Object object) {
        super.handleActionSuccess(actionName, object);
        if (actionName.equals("getArticleList")) {
            ArticleList articleList = (ArticleList) object;
            // Page 1 means a refresh, a tab switch or a first load, so old rows are dropped and
            // the no-more state is cleared.
            if (pageid == 1) {
                list.clear();
                listView.setNoMore(false);
                // Type 100 stamps all three times; "infotime" is the value fillCacheData compares
                // against its two-hour limit.
                if (type == 100) {
                    PreferenceHelper.putLong("infotime", System.currentTimeMillis());
                    PreferenceHelper.putLong("newstime", System.currentTimeMillis());
                    PreferenceHelper.putLong("eventtime", System.currentTimeMillis());
                } else if (type == 1) {
                    PreferenceHelper.putLong("newstime", System.currentTimeMillis());
                } else if (type == 5) {
                    PreferenceHelper.putLong("eventtime", System.currentTimeMillis());
                }
            }
            // A hasnext of 0 marks the last page and stops further load-more calls; any other
            // value re-arms the footer.
            if (articleList.getHasnext() == 0) {
                listView.noMore();
            } else {
                listView.completeLoadMore();
            }
            // Example: a page 1 reply sets pageid to 2, a page 2 reply sets it to 3.
            ++pageid;
            list.addAll(articleList.getArticle());
            contextListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void handleActionFinish(String actionName, Object object) {
        super.handleActionFinish(actionName, object);
        if (actionName.equals("getArticleList")) {
            // Runs after success or error, so the spinner from refresh, tab switch or startup is
            // always cleared.
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void handleActionError(String actionName, Object object) {
        super.handleActionError(actionName, object);
        if (actionName.equals("getArticleList")) {
            // pageid is not incremented on error, so the next load-more retries the same page.
            listView.completeLoadMore();
        }
    }

    private void showRefreshDrawable() {
        swipeRefreshLayout.setRefreshing(true);
    }
}
