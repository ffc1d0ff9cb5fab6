/*
 * Shows a paged list of beginner articles for the current game id, under a title bar with a drawer
 * button and a search button. BaseFragment drives setup: initData runs in onCreate and builds the
 * provider and adapter, then onActivityCreated finds the views, binds the adapter and calls
 * fillCacheData, which shows a cached first page or requests page 1. Replies for "getFreshManList"
 * arrive through handleActionSuccess, Finish and Error. Each handler calls super first, so
 * BaseFragment's error toasts still show. pageid is the next page to ask for and is shared by the
 * cache path, load-more and refresh.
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

import mhxy.com.kkp.gl.R;

public class FreshManFragment extends BaseFragment {
    private LoadMoreListView listView;
    private ContextListAdapter contextListAdapter;
    private List<Article> list = new ArrayList<>();
    private SwipeRefreshLayout swipeRefreshLayout;
    private DataProvider provider;
    /**
     * Next page to request; starts at 1 and rises by one for each non-empty page shown.
     */
    private int pageid = 1;
    private ImageView navigationDrawImageView, searchImageView;
    private View statubar;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_freshman, container, false);
    }

    @Override
    public void initViewFromXML() {
        statubar = getView().findViewById(R.id.statubar);
        // The status bar spacer is made visible only on KitKat (API 19) and later; on earlier
        // versions it keeps its layout visibility.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            statubar.setVisibility(View.VISIBLE);
        }
        navigationDrawImageView = (ImageView) getView().findViewById(R.id.navigation_draw);
        searchImageView = (ImageView) getView().findViewById(R.id.titlebar_search);
        swipeRefreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipeRefreshlayout_fragment_freshman);
        listView = (LoadMoreListView) getView().findViewById(R.id.listview_fragment_freshman);
    }

    @Override
    public void initData() {
        provider = new DataProvider(mActivity, this);
        // The display width in pixels is passed to the adapter.
        int width = (mActivity).getWindowManager().getDefaultDisplay().getWidth();
        contextListAdapter = new ContextListAdapter(mActivity, list, false, width);

    }

    @Override
    protected void fillCacheData() {
        super.fillCacheData();
        // 2 * 3600 * 1000 = 7,200,000 ms, two hours. Example: if page 1 last loaded 90 minutes
        // ago, 5,400,000 < 7,200,000 and the cache is used. With no stored time the default 0
        // makes the gap huge, so the page is fetched.
        int allow_time = 2 * 3600 * 1000;
        if (System.currentTimeMillis() - PreferenceHelper.getLong("freshmantime", 0) < allow_time) {
            MainApplication app = (MainApplication) mActivity.getApplicationContext();
            int gid = app.getGid();
            // The cache file name joins the action name and the game id, so each game reads its
            // own copy. A null result falls through to a network request.
            String jsonData = FileHelper.getStringFromFile(Constants.ViewDataCachePath, "getFreshManList" + gid);
            if (jsonData != null) {
                Gson gson = new MyGsonBuilder().createGson();
                ArticleList articleList = gson.fromJson(jsonData, ArticleList.class);
                if (articleList.getHasnext() == 0) {
                    listView.noMore();
                } else {
                    listView.completeLoadMore();
                }
                // The cached page stands in for page 1, so pageid becomes 2 and load-more
                // continues from page 2.
                pageid++;
                list.addAll(articleList.getArticle());
                contextListAdapter.notifyDataSetChanged();
            } else {
                // Posted so the spinner is shown once the layout is attached; the request then
                // asks for page 1.
                swipeRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(true);
                        provider.getFreshManList(pageid);
                    }
                });
            }
        } else {
            swipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(true);
                    provider.getFreshManList(pageid);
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
                Article article = (Article) parent.getAdapter().getItem(position);
                if (article != null) {
                    BussinessHelper.jump2Detail(article, mActivity);
                }
            }
        });
        listView.setOnLoadMoreLister(new LoadMoreListView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Asks for pageid, the page after the last non-empty one shown.
                provider.getFreshManList(pageid);
            }
        });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reset so the reply is handled as page 1 and replaces the list.
                pageid = 1;
                // A load-more still pending would be taken for page 1 when it arrives.
                cancleAllRequest();
                provider.getFreshManList(pageid);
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
    public void handleActionSuccess(String actionName, Object object) {
        super.handleActionSuccess(actionName, object);
        if (actionName.equals("getFreshManList")) {
            ArticleList articleList = (ArticleList) object;
            if(!articleList.getArticle().isEmpty()){
                // An empty page leaves pageid unchanged and ends the list; an empty first page
                // also empties it.
                if(pageid == 1){
                    list.clear();
                    listView.setNoMore(false);
                    // Stamped only when a non-empty page 1 arrives; this is the time fillCacheData
                    // compares against.
                    PreferenceHelper.putLong("freshmantime", System.currentTimeMillis());
                }
                // A hasnext of 0 marks the last page and stops further load-more.
                if (articleList.getHasnext() == 0) {
                    listView.noMore();
                } else {
                    listView.completeLoadMore();
                }
                pageid++;
                list.addAll(articleList.getArticle());
                contextListAdapter.notifyDataSetChanged();
            } else {
                if (pageid == 1) {
                    list.clear();
                    contextListAdapter.notifyDataSetChanged();
                }
                listView.noMore();
            }
        }
    }


    @Override
    public void handleActionFinish(String actionName, Object object) {
        super.handleActionFinish(actionName, object);
        if (actionName.equals("getFreshManList")) {
            // Runs after success or error, so the spinner always stops once a reply arrives.
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void handleActionError(String actionName, Object object) {
        super.handleActionError(actionName, object);
        if (actionName.equals("getFreshManList")) {
            // Ends the loading footer; pageid is unchanged, so the next load-more asks for the
            // same page.
            listView.completeLoadMore();
        }
    }


}
