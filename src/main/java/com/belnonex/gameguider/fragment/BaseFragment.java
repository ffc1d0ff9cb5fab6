package com.belnonex.gameguider.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.belnonex.gameguider.activity.base.BaseActivity;
import com.belnonex.gameguider.common.ViewActionHandle;
import com.belnonex.gameguider.common.ViewInit;
import com.belnonex.gameguider.helpers.VolleyErrorHelper;
import com.belnonex.gameguider.net.ProviderClient;
import com.umeng.analytics.MobclickAgent;

/**
 * Base for fragments whose lifecycle calls the ViewInit hooks in a fixed order and which receive
 * DataProvider results through ViewActionHandle.
 */
public abstract class BaseFragment extends Fragment implements ViewInit,
        ViewActionHandle{
    protected Activity mActivity;

    private int titlebarlayout;

    private boolean isChangeTitleBar = true;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // onAttach runs before onCreate, so mActivity is already set when initData runs in
        // subclasses.
        mActivity = activity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: views are looked up first, fillView then attaches adapters, and
        // fillCacheData runs after that because subclasses use listView and the adapter in it.
        initViewFromXML();
        fillView();
        fillCacheData();
        initListener();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onCreateView, so initData must not touch views. It only builds the providers
        // and adapters that the later view steps use.
        initData();
    }



    /**
     * A no-argument Handler is bound to the looper of the thread that creates the fragment. Every
     * message is forwarded to messageHand.
     */
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            messageHand(msg);
        }
    };

    protected void messageHand(Message msg) {

    }

    protected void fillCacheData() {

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Pager adapters call this when a page becomes visible. Only then is the activity title
        // bar switched to this fragment's layout, unless setChangeTitleBar(false) was called. A
        // pager may mark its first page visible before it is attached; no activity, no switch.
        if(isChangeTitleBar && isVisibleToUser && mActivity != null){
            setTitleBar();
        }
    }

    public void initTitleBar(int layout){
        titlebarlayout = layout;
    }

    private void setTitleBar(){
        ((BaseActivity)mActivity).setTitelBar(titlebarlayout);
    }

    public void setChangeTitleBar(boolean isChange){
        isChangeTitleBar = isChange;
    }


    @Override
    public void handleActionError(String actionName, Object object) {
        // Display time grows with message length: under 10 chars 1500, 10–19 is 2500, 20–29 is
        // 3500, 30 and over is 5000. A null message keeps 1500. A toast takes only its two
        // duration flags, so 3500 and up show long and the rest short.
        int time = 1500;
        if (actionName.equals("serverError") || actionName.equals("exception")) {
            // For these actions the payload must be a String or null. Any other type throws
            // ClassCastException.
            String error = (String) object;
            if (error != null && error.length() >= 30) {
                time = 5000;
            } else if (error != null && error.length() >= 20) {
                time = 3500;
            } else if (error != null && error.length() >= 10) {
                time = 2500;
            }
            Toast.makeText(mActivity, error, time >= 3500 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
        }else if(actionName.equals("volleyError")){
            VolleyError volleyError = (VolleyError) object;
            String error = VolleyErrorHelper.getMessage(volleyError);
            if (error != null && error.length() >= 30) {
                time = 5000;
            } else if (error != null && error.length() >= 20) {
                time = 3500;
            } else if (error != null && error.length() >= 10) {
                time = 2500;
            }
            // The default text replaces null only after the duration is chosen, so it is shown
            // short.
            if(error == null){
                error = "网络错误，请稍后再试！";
            }
            Toast.makeText(mActivity, error, time >= 3500 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void handleActionSuccess(String actionName, Object object) {
    }

    @Override
    public void handleActionStart(String actionName, Object object) {

    }

    @Override
    public void handleActionFinish(String actionName, Object object) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every subclass reports under the same page name. Start and end are paired through
        // onResume and onPause.
        MobclickAgent.onPageStart("MainScreen");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MainScreen");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels this fragment's outstanding requests so their callbacks do not arrive after
        // destroy.
        cancleAllRequest();
    }

    public void cancleAllRequest(){
        // Any exception is swallowed, so onDestroy never throws from here.
        try {
            ProviderClient mclient = new ProviderClient(mActivity, this, "");
            mclient.cancleAllRequest();
        }catch(Exception e){

        }

    }

}
