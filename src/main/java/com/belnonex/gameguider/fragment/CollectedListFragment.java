/*
 * Shows the user's saved articles in a pull-to-refresh list. The list is first filled from the
 * local database and then topped up by a server sync. Once the activity exists, the views are
 * looked up and the data provider, database handle and adapter are built; a posted task then loads
 * the DB rows and asks for collections changed since the last sync time kept in preferences.
 * Replies arrive through the ViewActionHandle callbacks, keyed by action name. A long press
 * removes a collection on the server, in the DB and in the shown list.
 */
package com.belnonex.gameguider.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.belnonex.gameguider.activity.ContextDetailNativeActivity;
import com.belnonex.gameguider.adapter.CollectionListAdapter;
import com.belnonex.gameguider.common.ViewActionHandle;
import com.belnonex.gameguider.common.ViewInit;
import com.belnonex.gameguider.helpers.DateHelper;
import com.belnonex.gameguider.helpers.PreferenceHelper;
import com.belnonex.gameguider.model.Collection;
import com.belnonex.gameguider.model.UserCollectionList;
import com.belnonex.gameguider.offlinedown.ContentDowner;
import com.belnonex.gameguider.offlinedown.OfflineImageDownService;
import com.belnonex.gameguider.provider.DBProvider;
import com.belnonex.gameguider.provider.DataProvider;
import com.belnonex.gameguider.view.LoadMoreListView;
import com.belnonex.gameguider.view.MyDialog;

import java.util.ArrayList;
import java.util.List;

import mhxy.com.kkp.gl.R;

public class CollectedListFragment extends Fragment implements ViewInit, ViewActionHandle {
    private SwipeRefreshLayout swipeRefreshLayout;
    private LoadMoreListView listView;
    private DataProvider provider;
    /**
     * Backing list handed to the adapter at construction; it is changed in place, never replaced,
     * so the adapter keeps seeing the same rows after each notifyDataSetChanged.
     */
    private List<Collection> list = new ArrayList<>();
    /**
     * Page counter read only by the getUserCollect reply branch; page 1 clears the list before the
     * new rows are added.
     */
    private int currentPage = 1;
    private CollectionListAdapter adapter;
    private Activity mActivity;
    private DBProvider dbProvider;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_collectedlist,container,false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: views first, then provider and adapter, so fillView binds a built adapter
        // and initListener attaches to found views; running fillView before initData would bind a
        // null adapter.
        initViewFromXML();
        initData();
        fillView();
        initListener();
    }



    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // mActivity is set before onActivityCreated runs, so initData can build the provider, DB
        // handle and adapter on it.
        mActivity = activity;
    }

    @Override
    public void initViewFromXML() {
        // getView returns the layout inflated in onCreateView; it is null before that, which is
        // why lookups run from onActivityCreated.
        swipeRefreshLayout = (SwipeRefreshLayout)getView().findViewById(R.id.swipeRefreshlayout_fragment_collect);
        listView = (LoadMoreListView)getView().findViewById(R.id.listview_fragment_collect);
    }

    @Override
    public void initData() {
        provider = new DataProvider(mActivity,this);
        dbProvider = DBProvider.getinstance(mActivity);
        adapter = new CollectionListAdapter(mActivity,list);
        // Started on each view creation; a sync success later asks the same service to update
        // through actionUpDate.
        OfflineImageDownService.actionStart(mActivity);
    }

    @Override
    public void fillView() {

        listView.setAdapter(adapter);
        // The block is posted to the UI thread and runs after the current pass, once the layout is
        // attached, so setRefreshing(true) can take effect.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                // DB rows are shown at once. The sync result later adds only the items the DB does
                // not yet hold. The list outlives the view, so a recreated view starts it afresh.
                list.clear();
                list.addAll(dbProvider.getAllCollections());

                adapter.notifyDataSetChanged();


                // Sends the last sync time, stored in milliseconds under synccolletiontime and
                // formatted by DateHelper; with no stored value the default 0 is formatted and
                // sent. The spinner is turned off just after the request is sent, and
                // handleActionFinish clears it again when the reply arrives.
                provider.syncCollection(DateHelper.formatDate(PreferenceHelper.getLong("synccolletiontime",0)));
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void initListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A null item resolves to no collection, so the tap opens nothing.
                Collection collection = (Collection)parent.getAdapter().getItem(position);
                if(collection != null){

                    Intent intent = new Intent(mActivity, ContextDetailNativeActivity.class);
                    // The aid is sent as text by appending an empty string.
                    intent.putExtra("aid", collection.getAid()+ "");
                    intent.putExtra("isCache",true);
                    startActivity(intent);
                }
            }
        });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Runs the same incremental sync as the first load, from the time stored by the
                // last successful sync; handleActionFinish stops the spinner.
                provider.syncCollection(DateHelper.formatDate(PreferenceHelper.getLong("synccolletiontime",0)));
            }
        });
        listView.setOnLoadMoreLister(new LoadMoreListView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // No further page is fetched here; each load-more request ends the loading footer
                // at once.
                listView.completeLoadMore();
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                final Collection collection = (Collection)parent.getAdapter().getItem(position);
                MyDialog.Builder builder = new MyDialog.Builder(mActivity);
                builder.setMessage("取消收藏   "+ collection.getTitle() + "?");
                builder.setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // The server request goes out first; the local row is removed only
                                // if the DB holds it. The item then leaves the shown list whatever
                                // the server later returns.
                                provider.collectArticle(collection.getAid(),2);
                                if(dbProvider.findCollection(collection.getAid())) {
                                    dbProvider.cancleCollection(collection.getAid());
                                }
                                list.remove(collection);
                                adapter.notifyDataSetChanged();
                            }
                        });

                builder.setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                MyDialog dialog = builder.create();
                // The dialog closes only through its two buttons.
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();

                // Returning true consumes the long press, so the item click listener does not also
                // fire.
                return true;
            }
        });
    }

    @Override
    public void handleActionStart(String actionName, Object object) {

    }

    @Override
    public void handleActionFinish(String actionName, Object object) {
        // Only the sync action stops the spinner here.
        if(actionName.equals("syncCollection")){
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void handleActionError(String actionName, Object object) {
        if(actionName.equals("getUserCollect")){
            // Ends the loading footer; currentPage is unchanged, so the same page is asked for
            // next time.
            listView.completeLoadMore();
        }
    }

    @Override
    public void handleActionSuccess(String actionName, Object object) {
        if(actionName.equals("getUserCollect")){


            UserCollectionList userCollectionList = (UserCollectionList)object;
            // An empty page adds nothing and leaves currentPage unchanged; only the adapter
            // refresh runs.
            if(!userCollectionList.getCollection().isEmpty()){
                if(currentPage == 1){
                    list.clear();
                    listView.setNoMore(false);
                }
                if(userCollectionList.getHasnext() == 0){
                    listView.noMore();
                }else {
                    listView.completeLoadMore();
                }
                currentPage ++;
                list.addAll(userCollectionList.getCollection());
            }
            adapter.notifyDataSetChanged();
        }else if(actionName.equals("syncCollection")){
//看看同步回来有没有新增了得，有就放到列表前面
            PreferenceHelper.putLong("synccolletiontime",System.currentTimeMillis());
            // Items the DB lacks get a content download and are inserted at index 0 one by one.
            // Example: if the sync returns new items A then B, the list starts B, A and then the
            // older rows.
            List<Collection> syncedCollections = (List<Collection>)object;
            for(Collection collection : syncedCollections){
                if(!dbProvider.findCollection(collection.getAid())){
                    ContentDowner contentDowner = new ContentDowner(mActivity);
                    contentDowner.start(collection.getAid());
                    list.add(0,collection);
                }
            }
            // The Handler is tied to the current thread's looper, so the image service update runs
            // after this callback returns and after the content downloads have been started.
            Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    OfflineImageDownService.actionUpDate(mActivity);
                }
            });
            adapter.notifyDataSetChanged();
        }
    }
}
