/*
 * Shows a paged list of games with a recommended-games pager and a second header above it, plus a
 * pop-up advert that slides open over the screen. Loading goes through DataProvider calls, and
 * their results come back through handleActionSuccess, handleActionFinish and handleActionError,
 * keyed by the action name. The page field holds the next page number to request. A response for
 * page 1 clears the list and the shared AppInfoManager lists, and each non-empty response adds one
 * to page. A cached first page less than two hours old is shown from a file before any network
 * call. onResume rebuilds the list from AppInfoManager's shared list when its size no longer
 * matches page.
 */
package com.belnonex.gameguider.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.belnonex.gameguider.Constants;
import com.belnonex.gameguider.MainApplication;
import com.belnonex.gameguider.activity.ADDetailActivity;
import com.belnonex.gameguider.activity.GoodGameInfoActivity;
import com.belnonex.gameguider.activity.MainActivity;
import com.belnonex.gameguider.activity.PushGameActivity;
import com.belnonex.gameguider.adapter.GoodGameAdapter;
import com.belnonex.gameguider.adapter.RecommendGameListAdapter;
import com.belnonex.gameguider.common.AppInfoManager;
import com.belnonex.gameguider.common.MyGsonBuilder;
import com.belnonex.gameguider.download.DownloadService;
import com.belnonex.gameguider.helpers.CommonFuncationHelper;
import com.belnonex.gameguider.helpers.FileHelper;
import com.belnonex.gameguider.helpers.PreferenceHelper;
import com.belnonex.gameguider.model.Adv;
import com.belnonex.gameguider.model.GameList;
import com.belnonex.gameguider.net.ImageViewLoader;
import com.belnonex.gameguider.provider.DataProvider;
import com.belnonex.gameguider.view.LoadMoreListView;
import com.belnonex.gameguider.view.MyToast;
import com.belnonex.gameguider.view.PullDoorView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.Map;

import mhxy.com.kkp.gl.R;

public class GoodGameFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private DataProvider provider;
    private View statubar;
    private ImageView navigationDrawImageView;
    private SwipeRefreshLayout refreshLayout;
    private LoadMoreListView listView;
    private GoodGameAdapter adapter;
    /**
     * Next page number to request. While it is 1, the next non-empty response replaces the list
     * instead of adding to it.
     */
    private int page = 1;
    private RecommendGameListAdapter recommendAdapter;
    private ViewPager pager;
    private PullDoorView pullDoorView;
    private ImageView popImageView;
    private TextView popadvTextView;
    /**
     * Set only when getPopAdv succeeds with a non-null ad, and that happens before
     * pullDoorView.open() is called, so the door's click handler reads it without a null check.
     */
    private Adv mAdv;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_goodgame, container, false);
    }

    @Override
    public void initViewFromXML() {
        statubar = getView().findViewById(R.id.statubar);
        // The status-bar spacer is made visible only from API 19 (KitKat) on; on older versions it
        // keeps the visibility the layout gives it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            statubar.setVisibility(View.VISIBLE);
        }
        navigationDrawImageView = (ImageView) getView().findViewById(R.id.navigation_draw);
        refreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipeRefreshlayout_fragment_goodgame);
        listView = (LoadMoreListView) getView().findViewById(R.id.listview_fragment_goodgame);
        // Two header views are added in this order: the recommend pager first, then
        // header_goodgame. They take the first two list positions, so onItemClick passes the row
        // id rather than the position.
        RelativeLayout recommendLayout = (RelativeLayout) LayoutInflater.from(mActivity).inflate(R.layout
                .header_recommend_game, null);
        listView.addHeaderView(recommendLayout);
        pager = (ViewPager) recommendLayout.findViewById(R.id.header_recommend_game_pager);
        LinearLayout headerLayout = (LinearLayout) LayoutInflater.from(mActivity).inflate(R.layout.header_goodgame,
                null);
        listView.addHeaderView(headerLayout);
        pullDoorView = (PullDoorView) getView().findViewById(R.id.pulldoorview_goodgame);
        popImageView = (ImageView) getView().findViewById(R.id.image_popadv);
        popadvTextView = (TextView) getView().findViewById(R.id.text_popadv);
    }

    @Override
    public void initData() {
        FragmentActivity fragmentActivity = (FragmentActivity) mActivity;
        recommendAdapter = new RecommendGameListAdapter(fragmentActivity.getSupportFragmentManager(), fragmentActivity);
        provider = new DataProvider(fragmentActivity, this);
        // The download service is started as soon as data is initialised, before any list is
        // loaded.
        mActivity.startService(new Intent(mActivity, DownloadService.class));
    }

    @Override
    protected void fillCacheData() {
        super.fillCacheData();

        // Cache is used only if the last fresh page 1 came less than 7,200,000 ms (2 h) ago. With
        // no stored time the default 0 makes the gap huge, so the first run always goes to the
        // network. Relies on fillView having created adapter already.
        if ((System.currentTimeMillis() - PreferenceHelper.getLong("goodgametime", 0)) <
                (2 * 60 * 60 * 1000)) {
            // The cache file name joins "getGoodGames" with the application's gid, so each gid has
            // its own cache.
            String result = FileHelper.getStringFromFile(Constants.ViewDataCachePath,
                    "getGoodGames" + ((MainApplication) mActivity.getApplicationContext()).getGid());
            if (result != null) {
                Gson gson = new MyGsonBuilder().createGson();
                GameList gameList = gson.fromJson(result, GameList.class);
                // With an empty cached list nothing is filled, but the red-point check below still
                // runs.
                if (!gameList.getGames().isEmpty()) {
                    AppInfoManager appManager = AppInfoManager.getInstance();
                    if (page == 1) {
                        adapter.clearData();
                        appManager.clearAppInfo();
                        listView.setNoMore(false);
                    }
                    if (gameList.getHasnext() == 0) {
                        listView.noMore();
                    } else {
                        listView.completeLoadMore();
                    }
                    // After the cached first page, page becomes 2, so the next load-more asks for
                    // page 2.
                    page++;
                    appManager.addAppInfoList(gameList.getGames());
                    adapter.addData(gameList.getGames());
                    adapter.notifyDataSetChanged();

                    recommendAdapter.clearData();
                    recommendAdapter.addData(gameList.getRecommendgames());
                    AppInfoManager appInfoManager = AppInfoManager.getInstance();
                    appInfoManager.clearRecommendAppList();
                    appInfoManager.addRecommendAppList(gameList.getRecommendgames());
                    recommendAdapter.notifyDataSetChanged();
                }
                boolean hasnew = false;
                Map<String, Integer> menuRedPoint = ((MainApplication) mActivity.getApplicationContext())
                        .getMenuRedPoint();
                // A positive red-point count for this menu entry forces a network refresh even
                // when the cache is fresh. A missing map or entry counts as no news.
                if (menuRedPoint != null && menuRedPoint.get("精品推荐") != null && menuRedPoint.get("精品推荐") > 0) {
                    hasnew = true;
                }
                if (hasnew) {
                    // Runs later on the UI thread, after the current step has finished, and shows
                    // the spinner while page 1 is fetched.
                    refreshLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            refreshLayout.setRefreshing(true);
                            // page must be 1 so the success handler replaces the cached page.
                            page = 1;
                            provider.getGoodGames(page);
                        }
                    });
                }
            } else {
                // No cache file: fetch from the network with page still 1.
                refreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(true);
                        provider.getGoodGames(page);
                    }
                });
            }
        } else {
            // Cache older than two hours: fetch from the network with page still 1.
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(true);
                    provider.getGoodGames(page);
                }
            });
        }
    }

    @Override
    public void fillView() {
        pager.setAdapter(recommendAdapter);
        adapter = new GoodGameAdapter(mActivity);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // Disabling the layout turns off the swipe gesture. The spinner appears only when code
        // calls setRefreshing.
        refreshLayout.setEnabled(false);
        // The text fades from alpha 0 to 1 over 1500 ms, then back again, and repeats without end.
        Animation ani = new AlphaAnimation(0.0f, 1.0f);
        ani.setDuration(1500);
        ani.setRepeatMode(Animation.REVERSE);
        ani.setRepeatCount(Animation.INFINITE);
        popadvTextView.startAnimation(ani);
        // The ad is requested at most once per 3,600,000 ms (1 h), 10 s after the view is filled.
        // The time is stored only in the success handler, so a failed request is tried again the
        // next time the view is filled.
        if ((System.currentTimeMillis() - PreferenceHelper.getLong("popadvtime", 0)) > (60 * 60 *
                1000)) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    provider.getPopAdv();

                }
            }, 10 * 1000);
        }

    }

    @Override
    public void initListener() {
        pullDoorView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = null;
                String content = mAdv.getContent();
                if (!TextUtils.isEmpty(content)) {
                    // Type 1 opens the content as a URL in ADDetailActivity, and type 2 passes it
                    // to PushGameActivity. Any other type, or empty content, does nothing.
                    if (mAdv.getType() == 1) {
                        // 打开H5
                        intent = new Intent(mActivity, ADDetailActivity.class);
                        intent.putExtra("url", mAdv.getContent());
                    } else if (mAdv.getType() == 2) {
                        // 打开游戏详情
                        intent = new Intent(mActivity, PushGameActivity.class);
                        intent.putExtra("push_content", mAdv.getContent());
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
            }
        });
        navigationDrawImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((MainActivity) mActivity).openPane();
            }
        });
        listView.setOnLoadMoreLister(new LoadMoreListView.LoadMoreListener() {

            @Override
            public void onLoadMore() {
                // Uses the current value of page, which the previous successful response has
                // already moved past the last loaded page.
                provider.getGoodGames(page);
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                page = 1;
                // A load-more still pending would be taken for page 1 when it arrives.
                cancleAllRequest();
                provider.getGoodGames(page);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Sends the row id as "position" and type 2. Header rows come before the games, so the raw
        // position would be off by two.
        Intent intent = new Intent(mActivity, GoodGameInfoActivity.class);
        intent.putExtra("position", (int) id);
        intent.putExtra("type", 2);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skipped while the adapter does not exist yet or is empty.
        if (adapter != null && adapter.getCount() > 0) {
            AppInfoManager appManager = AppInfoManager.getInstance();
            // Assumes 10 games per page: 25 shared entries give ceil(2.5) + 1 = 4 as the next page
            // to request. If another screen changed the shared list, the adapter is rebuilt from it.
            int currentPage = (int) Math.ceil((float) appManager.getAppList().size() / 10) + 1;
            if (page != currentPage) {
                page = currentPage;
                adapter.clearData();
                adapter.addData(appManager.getAppList());
            }
            // Called even when page matches, so rows redraw with any state another screen changed.
            adapter.notifyDataSetChanged();
        }
        // A positive count stored on the application is shown once in a toast, 56 dp high, for
        // 1500 ms. It is then reset to 0 so the toast does not repeat on the next resume.
        int num = ((MainApplication) mActivity.getApplication()).num;
        if (num > 0) {
            new MyToast(mActivity, "签到获得金豆" + num, CommonFuncationHelper.dip2px(mActivity, 56), 1500).show();
            ((MainApplication) mActivity.getApplication()).num = 0;
        }
    }

    @Override
    public void handleActionSuccess(String actionName, Object object) {
        super.handleActionSuccess(actionName, object);
        if (actionName.equals("getGoodGames")) {
            // Assumes DataProvider delivers a GameList for this action name.
            GameList gameList = (GameList) object;
            // An empty page only ends the list: page stays the same and the list is not cleared,
            // even on a refresh.
            if (gameList.getGames().isEmpty()) {
                listView.noMore();
            } else {
                AppInfoManager appManager = AppInfoManager.getInstance();
                // Only a successful page 1 stores "goodgametime", so the two-hour cache window
                // counts from the last fresh first page, not from load-more calls.
                if (page == 1) {
                    adapter.clearData();
                    appManager.clearAppInfo();
                    listView.setNoMore(false);
                    // 重置自动更新时间
                    PreferenceHelper.putLong("goodgametime", System.currentTimeMillis());
                }
                if (gameList.getHasnext() == 0) {
                    listView.noMore();
                } else {
                    listView.completeLoadMore();
                }
                // For example, a refresh fills page 1 and sets page to 2, and then a load-more
                // fills page 2 and sets page to 3.
                page++;
                appManager.addAppInfoList(gameList.getGames());
                adapter.addData(gameList.getGames());
                adapter.notifyDataSetChanged();

                // The recommend pager and the shared recommend list are replaced by every
                // non-empty page, load-more pages included.
                recommendAdapter.clearData();
                recommendAdapter.addData(gameList.getRecommendgames());
                AppInfoManager appInfoManager = AppInfoManager.getInstance();
                appInfoManager.clearRecommendAppList();
                appInfoManager.addRecommendAppList(gameList.getRecommendgames());
                recommendAdapter.notifyDataSetChanged();
            }
        } else if ("getPopAdv".equals(actionName)) {
            // The time is stored before the null check, so an empty answer also counts toward the
            // hourly limit.
            PreferenceHelper.putLong("popadvtime", System.currentTimeMillis());
            Adv adv = (Adv) object;
            if (adv != null) {
                mAdv = adv;
                // The door opens only after the image has finished loading. A failed or cancelled
                // load leaves it closed and does nothing else.
                ImageViewLoader.getinstance(mActivity).loadImageFromUrlWithSize(popImageView,
                        adv.getPicurl().getAppAdvUrl(), new ImageLoadingListener() {

                            @Override
                            public void onLoadingStarted(String arg0, View arg1) {

                            }

                            @Override
                            public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {

                            }

                            @Override
                            public void onLoadingComplete(String url, View view, Bitmap loadedImage) {
                                popImageView.setImageBitmap(loadedImage);
                                pullDoorView.open();
                            }

                            @Override
                            public void onLoadingCancelled(String arg0, View arg1) {

                            }
                        });
            }
        }
    }

    @Override
    public void handleActionFinish(String actionName, Object object) {
        super.handleActionFinish(actionName, object);
        if ("getGoodGames".equals(actionName)) {
            // The spinner is cleared here rather than in the success or error handler.
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void handleActionError(String actionName, Object object) {
        super.handleActionError(actionName, object);
        if (actionName.equals("getGoodGames")) {
            // Releases the load-more state so the footer can trigger again. page is unchanged, so
            // the same page is asked for again.
            listView.completeLoadMore();
        }
    }
}
