/*
 * Shows the user's gold bean log as a paged pull-to-refresh list; each row opens its related
 * article. onActivityCreated finds the views, builds the provider and adapter, binds the adapter,
 * posts the first request and attaches listeners. currentPage is the next page to ask for and is
 * shared by the first load, refresh and load-more. Replies keyed by "getGoldBeanLog" arrive
 * through the ViewActionHandle callbacks: success merges the page, finish stops the spinner, and
 * error ends the loading footer.
 */
package com.belnonex.gameguider.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.belnonex.gameguider.activity.ContextDetailNativeActivity;
import com.belnonex.gameguider.adapter.GoldBeanListAdapter;
import com.belnonex.gameguider.common.ViewActionHandle;
import com.belnonex.gameguider.common.ViewInit;
import com.belnonex.gameguider.model.GoldBeanLog;
import com.belnonex.gameguider.model.GoldBeanLogList;
import com.belnonex.gameguider.net.ProviderClient;
import com.belnonex.gameguider.provider.DataProvider;
import com.belnonex.gameguider.view.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

import mhxy.com.kkp.gl.R;

public class GoldBeanListFragment extends Fragment implements ViewInit, ViewActionHandle {

    private SwipeRefreshLayout swipeRefreshLayout;
    private LoadMoreListView listView;
    private DataProvider provider;
    private Activity mActivity;
    /**
     * Backing list handed to the adapter; it is changed in place so the adapter keeps seeing it.
     */
    private List<GoldBeanLog> list = new ArrayList<>();
    private int currentPage = 1;
    private GoldBeanListAdapter adapter;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_goldbean, container, false);
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViewFromXML();
        initData();
        fillView();
        initListener();
    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = activity;
    }

    public void handleActionStart(String actionName, Object object) {

    }

    public void handleActionFinish(String actionName, Object object) {
        if (actionName.equals("getGoldBeanLog")) {
            // Runs after success or error, so the spinner stops once any reply arrives.
            this.swipeRefreshLayout.setRefreshing(false);
        }
    }

    public void handleActionError(String actionName, Object object) {
        if (actionName.equals("getGoldBeanLog")) {
            // currentPage is unchanged, so the next load-more asks for the same page again.
            this.listView.completeLoadMore();
        }
    }

    public void handleActionSuccess(String actionName, Object object) {
        if (actionName.equals("getGoldBeanLog")) {
            GoldBeanLogList goldBeanLogList = (GoldBeanLogList) object;
            if (!goldBeanLogList.getLog().isEmpty()) {
                // Page 1 replaces the rows and re-enables load-more before the new rows are added.
                if (this.currentPage == 1) {
                    this.list.clear();
                    this.listView.setNoMore(false);
                }
                // getHasnext returns an Integer; a value of 0 marks the last page.
                if (goldBeanLogList.getHasnext().intValue() == 0) {
                    this.listView.noMore();
                } else {
                    this.listView.completeLoadMore();
                }
                // Only non-empty pages advance currentPage; an empty result ends the list.
                this.currentPage += 1;
                this.list.addAll(goldBeanLogList.getLog());
            } else {
                // An empty reply only ends the list; rows already shown stay, even when page 1 was
                // asked for.
                this.listView.noMore();
            }
            this.adapter.notifyDataSetChanged();
        }
    }

    public void initViewFromXML() {
        this.swipeRefreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipeRefreshlayout_fragment_goldbean);
        this.listView = (LoadMoreListView) getView().findViewById(R.id.listview_fragment_goldbean);
    }

    public void initData() {
        this.provider = new DataProvider(this.mActivity, this);
        this.adapter = new GoldBeanListAdapter(this.mActivity, this.list);
    }

    public void fillView() {
        this.listView.setAdapter(this.adapter);
        this.swipeRefreshLayout.post(new Runnable() {
            public void run() {

                // Both calls run in the posted block after the layout is attached; the request is
                // sent for page 1 and then the spinner is shown.
                GoldBeanListFragment.this.provider.getGoldBeanLog( GoldBeanListFragment.this.currentPage);
                GoldBeanListFragment.this.swipeRefreshLayout.setRefreshing(true);
            }
        });
    }

    public void initListener() {
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(GoldBeanListFragment.this.mActivity, ContextDetailNativeActivity.class);
                // The row is read with getItemAtPosition and its aid is sent as text.
                intent.putExtra("aid", "" + ((GoldBeanLog) parent.getItemAtPosition(position)).getAid());
                GoldBeanListFragment.this.startActivity(intent);
            }
        });
        this.swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                // Reset so the reply is handled as page 1 and replaces the list.
                GoldBeanListFragment.this.currentPage = 1;
                // A load-more still pending would be taken for page 1 when it arrives.
                new ProviderClient(GoldBeanListFragment.this.mActivity, GoldBeanListFragment.this, "").cancleAllRequest();
                GoldBeanListFragment.this.provider.getGoldBeanLog(GoldBeanListFragment.this.currentPage);
            }
        });
        this.listView.setOnLoadMoreLister(new LoadMoreListView.LoadMoreListener() {
            public void onLoadMore() {
                // Asks for currentPage, which only non-empty replies advance.
                GoldBeanListFragment.this.provider.getGoldBeanLog(GoldBeanListFragment.this.currentPage);
            }
        });
    }
}
